/*
 * Wraps a single interstitial ad. The constructor starts loading it and registers a listener.
 * adShow displays the ad only once loading has finished, and it logs an analytics content-view
 * event whether or not the ad was shown. Closing a shown ad notifies the caller through
 * adInterface. The ad is held in a static field, so each new instance replaces the one that every
 * instance reads.
 */
package io.mitara.batterycalibration.ADS;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsManager {

  private final String TAG = getClass().getSimpleName();
  boolean isDebug = true;

  private adInterface mAdInterface;

  private static AdListenerInterstitial mAdListenerInterestial ;

  /**
   * Static, so isAdLoaded and adShow on any instance act on the ad from the most recent
   * constructor call.
   */
  private static InterstitialAd mAdInterstitial;
  AdRequest mAdRequestInterstitial;
  private static final String AD_UNIT_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000000";

  public AdsManager(final Context context , final AdsManager.adInterface adInterface) {
    mAdInterface = adInterface;

    mAdListenerInterestial = new AdListenerInterstitial();
    mAdRequestInterstitial = new AdRequest.Builder().build();

    mAdInterstitial = new InterstitialAd(context);
    mAdInterstitial.setAdUnitId(AD_UNIT_INTERSTITIAL);
    // Loading is asynchronous, so isLoaded stays false until it completes, and adShow called right
    // after construction returns false.
    mAdInterstitial.loadAd(mAdRequestInterstitial);

    mAdInterstitial.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        super.onAdClosed();
        // The callback is optional; with a null adInterface, closing the ad notifies no one.
        if (mAdInterface != null) {
          mAdInterface.onAdReturned();
        }
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
      }

      @Override
      public void onAdLeftApplication() {
        super.onAdLeftApplication();
      }

      @Override
      public void onAdOpened() {
        super.onAdOpened();
      }

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
      }
    });
  }


  /**
   *
   * @param log message
   */
  public void log(String log) {
    Log.d(TAG, log);
  }

  /**
   *
   * @return Status of Ad
   */
  public boolean isAdLoaded(){
    return mAdInterstitial.isLoaded();
  }


  /**
   * shows the interstitial if it is loaded
   * @return whether the ad was loaded and shown
   */
  public boolean adShow() {

    boolean isAdLoaded = false;
    // When the ad is not loaded, nothing is shown and false is returned, so the caller must
    // continue its own flow.
    if (mAdInterstitial.isLoaded()) {

      isAdLoaded = true;

      Answers.getInstance().logContentView(new ContentViewEvent().putContentName("AD Interstitial"));
      mAdInterstitial.show();

    } else {
      Answers.getInstance().logContentView(new ContentViewEvent().putContentName("AD Interstitial - not loaded"));
    }

    return isAdLoaded;
  }


  /**
   * when the ad is returned
   */
  public static interface adInterface {
    /**
     * Fires only after a shown ad is closed, never when loading fails.
     */
    public void onAdReturned();
  }


}
