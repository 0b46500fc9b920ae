// Stand-in for the ad service's listener: the callbacks the app overrides, doing nothing here.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
