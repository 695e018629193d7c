// Stand-in for the Unity Ads 1.x SDK (ad service, not served here): no network and no UI. After init
// an ad can be shown; show() plays it through the listener at once, never skipped.
package com.unity3d.ads.android;

import android.app.Activity;

public final class UnityAds {

    private static final String DEFAULT_ZONE = "defaultZone";

    private static Activity activity;
    private static String gameId;
    private static IUnityAdsListener listener;
    private static boolean debugMode;
    private static boolean testMode;

    private UnityAds() {
    }

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.activity = activity;
        UnityAds.gameId = gameId;
        UnityAds.listener = listener;
        listener.onFetchCompleted();
    }

    public static void changeActivity(Activity activity) {
        UnityAds.activity = activity;
    }

    public static void setDebugMode(boolean debugMode) {
        UnityAds.debugMode = debugMode;
    }

    public static void setTestMode(boolean testMode) {
        UnityAds.testMode = testMode;
    }

    public static boolean isSupported() {
        return listener != null;
    }

    public static boolean canShowAds() {
        return listener != null;
    }

    public static boolean canShow() {
        return listener != null;
    }

    public static String getZone() {
        return DEFAULT_ZONE;
    }

    public static boolean show() {
        if (!canShow()) return false;
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted(getZone(), false);
        listener.onHide();
        return true;
    }
}
