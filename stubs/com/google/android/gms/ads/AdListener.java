// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad service is reached.
package com.google.android.gms.ads;

/** Told when a shown interstitial is closed. */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
