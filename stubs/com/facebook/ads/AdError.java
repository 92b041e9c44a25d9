// Stand-in for the ad SDK (there is no ad network here): only what the app calls.
package com.facebook.ads;

/** Why an ad failed; this stand-in never fails. */
public class AdError {
}
