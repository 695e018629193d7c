/*
 * Wraps a single AdMob interstitial. Construction builds a request, sets the ad unit, starts
 * loading and attaches a listener that logs lifecycle events and records when an ad was closed.
 * getInstance hands out one shared manager. Callers can check isAdLoaded before adShow, which
 * shows the ad only when loading has finished and logs an Answers content-view event either way.
 * isShowedAd reports whether a shown ad has been closed since construction.
 */
package io.mitara.batterycalibration.ADS;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsManagerAdmob {
    private final String TAG = this.getClass().getSimpleName();

    boolean isDebug = true;

    private static final String AD_UNIT_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Static, so all instances share it; each constructor call replaces it with a fresh ad.
     */
    private static InterstitialAd mAdInterstitial;
    AdRequest mAdRequestInterstitial;

    private static AdsManagerAdmob ourInstance;
    private boolean showedAd;

   public AdsManagerAdmob(Context context) {

       mAdRequestInterstitial = new AdRequest.Builder()
               .build();

       mAdInterstitial = new InterstitialAd(context);
        {

            mAdInterstitial.setAdUnitId(AD_UNIT_INTERSTITIAL);
            mAdInterstitial.loadAd(mAdRequestInterstitial);
            mAdInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    log("onAdClosed()");
                    // Set only on close and never reset, so once one ad is dismissed isShowedAd
                    // stays true for the life of this instance.
                    showedAd = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    log("onAdFailedToLoad() " + errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    log("onAdLeftApplication()");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    log("onAdOpened()");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    log("onAdLoaded()");
                }
            });
        }
    }


    public void log(String log){
        Log.d(TAG, log);
    }

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static AdsManagerAdmob getInstance(Context context) {
        if( ourInstance == null){ ourInstance = new AdsManagerAdmob(context);
            return ourInstance;
        }else{
            return ourInstance;
        }
    }

    public boolean isAdLoaded(){
       if (mAdInterstitial.isLoaded()){
            return true;
        }else{
            return false;
       }
    }

    public boolean isShowedAd(){
       return showedAd;
    }

    /**
     * True only means show() was called; it does not wait for the ad to appear or be closed, which
     * the listener reports through showedAd.
     */
    public boolean adShow(){

        boolean isShown = false;
        if(mAdInterstitial.isLoaded()) {
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName("AD ADMOB"));
            mAdInterstitial.show();
            isShown = true;
        }else{
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName("AD ADMOB - not loaded"));
            isShown = false;
        }
        return isShown;
    }
}
