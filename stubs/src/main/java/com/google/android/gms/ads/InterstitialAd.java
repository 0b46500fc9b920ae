// Stand-in for the ad service's full-screen ad: no ad is ever loaded, so isLoaded() stays false
// and the app takes its no-ad paths.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /**
     * The listener is dropped, so onAdClosed never fires, unlike the real ad.
     */
    public void setAdListener(AdListener listener) {
    }
}
