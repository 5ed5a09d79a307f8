/*
 * Stand-in for the Google Mobile Ads SDK (AdMob, not served by a registry): only the members this
 * app calls. The stand-in InterstitialAd calls onAdFailedToLoad on every load.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
