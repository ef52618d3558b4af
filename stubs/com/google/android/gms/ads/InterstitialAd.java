// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad service is reached.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that shows nothing: loadAd marks it loaded, show() uses the loaded ad up and
 * closes it at once through the listener's onAdClosed.
 */
public class InterstitialAd {

    private AdListener listener;
    private AdRequest request;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public boolean isLoaded() {
        return request != null;
    }

    /** The request of the ad loaded now, so a caller can tell a new one from one already shown. */
    public AdRequest getRequest() {
        return request;
    }

    public void show() {
        request = null;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
