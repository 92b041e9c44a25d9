// Stand-in for the ad SDK (there is no ad network here): only what the app calls.
package com.facebook.ads;

/** An ad. */
public interface Ad {
}
