// Stand-in for the ad SDK (there is no ad network here): only what the app calls.
package com.facebook.ads;

/** Callbacks of an interstitial ad. */
public interface InterstitialAdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
