// Stand-in for the ad service's listener (com.google.android.gms.ads.AdListener): the five
// callbacks AdBanner overrides, none of which the stand-in AdView ever calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
