/*
 * Logs each interstitial ad lifecycle callback under one tag, then defers to the base AdListener.
 */
package io.mitara.batterycalibration.ADS;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

public class AdListenerInterstitial extends AdListener {
    String TAG = "AdListenerInterstitial";

    @Override
    public void onAdClosed() {
        Log.d(TAG, "interstitial: onAdClosed");
        super.onAdClosed();
    }

    @Override
    public void onAdLeftApplication() {
        Log.d(TAG, "interstitial: onAdLeftApplication");
        super.onAdLeftApplication();
    }

    @Override
    public void onAdLoaded() {
        Log.d(TAG, "interstitial: onAdLoaded");
        super.onAdLoaded();
    }

    @Override
    public void onAdOpened() {
        // This message lacks the "interstitial:" prefix the other callbacks use, so a log filter
        // on that prefix misses it.
        Log.d(TAG, "onAdOpened: ");
        super.onAdOpened();
    }
}
