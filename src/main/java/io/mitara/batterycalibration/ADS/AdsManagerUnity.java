/*
 * Wraps the Unity Ads SDK behind one lazily created instance that is also the SDK's callback
 * listener. The constructor initializes the SDK with the app id and the first activity, and
 * changeActivity passes a newer activity to the SDK. adShow shows a video when the SDK reports one
 * ready and logs an Answers event either way. onVideoCompleted later records whether that video
 * ran to the end, which isShowedAd exposes.
 */
package io.mitara.batterycalibration.ADS;

import android.app.Activity;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class AdsManagerUnity implements IUnityAdsListener {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Gates both the log helper and the extra diagnostic dump in the constructor and in adShow;
     * being public static, it can be switched for all callers at once.
     */
    public static boolean isDebugEnabled = true;

    public static String UNITY_AD_ID = "0000000";

    private static AdsManagerUnity ourInstance;
    private boolean showedAd;

    /**
     * Private, so instances come only from getInstance.
     */
    private AdsManagerUnity(Activity activity) {
        log("AdsManagerUnity - CONSTRUCTOR - START");
        UnityAds.init(activity, UNITY_AD_ID, this);

        if(isDebugEnabled){
            UnityAds.setDebugMode(false);
            UnityAds.setTestMode(false);
            showDebugData();
        }
        log("AdsManagerUnity - CONSTRUCTOR - END");
    }

    /**
     * Later calls ignore their activity argument; changeActivity is the way to hand the SDK a new
     * activity.
     */
    public static AdsManagerUnity getInstance(Activity activity) {
        if( ourInstance == null) { ourInstance = new AdsManagerUnity(activity);
            return ourInstance;
        }else{
            return ourInstance;
        }
    }

    public void changeActivity(Activity activity){
        UnityAds.changeActivity(activity);
        log("changeActivity()");
    }

    private void log(String log){
        if (isDebugEnabled)
        Log.d(TAG, log);
    }

    private void showDebugData() {
            log("is supported: " + UnityAds.isSupported());
            log("can show ads: " + UnityAds.canShowAds());
            log("can show    : " + UnityAds.canShow());
            log("get zone    : " + UnityAds.getZone());
    }

    /**
     * True means show() was requested, not that the video was watched; that outcome arrives later
     * through onVideoCompleted.
     */
    public boolean adShow(){

        if(isDebugEnabled){
            showDebugData();
        }
        boolean isShown;
        if (UnityAds.canShow()) {
            UnityAds.show();
            isShown = true;
            Answers.getInstance().logContentView(new ContentViewEvent().putContentName("AD UNITY"));
        } else {
            isShown = false;
            Answers.getInstance().logContentView(new ContentViewEvent().putContentName("AD UNITY - not loaded"));
        }
        log("adShow() " + isShown);
        return isShown;
    }

    /**
     * False until the first video completion callback; after that it reflects only the latest
     * video.
     */
    public boolean isShowedAd(){
        return showedAd;
    }

    @Override
    public void onHide() {
        log("onHide");
    }

    @Override
    public void onShow() {
        log("onShow");
    }

    @Override
    public void onVideoStarted() {
        log("onVideoStarted");
    }

    /**
     * Invoked when a video completes or the skip button is pressed. Indicates the state
     * of the video play before it was terminated.
     */
    @Override
    public void onVideoCompleted(String zone, boolean skipped) {
        log("onVideoCompleted zone: " + zone + "    skipped: " + skipped);
        // showedAd becomes the negation of skipped, so each completion overwrites the previous result.
        if(!skipped){
         showedAd = true;
        }else {
            showedAd = false;
        }
    }


    /**
     * Invoked when the video has been fetched and is ready to be shown.
     */
    @Override
    public void onFetchCompleted() {
        log("onFetchCompleted");
    }

    @Override
    public void onFetchFailed() {
        log("onFetchFailed");
    }

}
