/*
 * Start screen whose tap either shows an ad or starts the calibration through MainActivity after a
 * short delay. Each tap increments the adDaysSinceLastAd preference, and an ad is chosen only when
 * that count, both ad managers, the premium flag and calibrationIsFirst all allow it. When neither
 * ad network can show an ad, calibration starts instead. While the fragment is resumed it is
 * registered on the Otto bus to toast billing events. The options menu opens the about and
 * settings screens or starts a premium purchase, and showGateDialog offers a choice between buying
 * premium, watching an ad and cancelling.
 */
package io.mitara.batterycalibration.UI;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;
import com.squareup.otto.Subscribe;

import io.mitara.batterycalibration.ADS.AdsManagerAdmob;
import io.mitara.batterycalibration.ADS.AdsManagerUnity;
import io.mitara.batterycalibration.AboutActivity_;
import io.mitara.batterycalibration.InApp.InAppManager_;
import io.mitara.batterycalibration.MainActivity;
import io.mitara.batterycalibration.Otto.Events.InApp.EventInAppBillingNotSetup;
import io.mitara.batterycalibration.Otto.Events.InApp.EventInAppBillingUnaviliable;
import io.mitara.batterycalibration.Otto.Otto;
import io.mitara.batterycalibration.R;
import io.mitara.batterycalibration.SettingsActivity_;
import io.mitara.batterycalibration.Tools.Prefs_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_start)
@OptionsMenu(R.menu.menu_main)
public class FragmentStart extends Fragment {


    @Pref
    Prefs_ prefs;

    /**
     * Cached in onAfterViews and tried first by the gate dialog's purchase button, before the
     * current getActivity() result.
     */
    Activity activity;

    private final static String URL = "https://play.google.com/store/apps/details?id=io.mitara.batterycalibration";
    /**
     * Passed together with URL to PlusOneButton.initialize on every resume.
     */
    private static final int PLUS_ONE_REQUEST_CODE = 0;
    @ViewById(R.id.plus_one_button)
    PlusOneButton mPlusOneButton;




    private final String TAG = getClass().getSimpleName();

    /** ------------------------------------------- Lifecycle methods ----------------------------------------- */

    Handler handler;

    public FragmentStart() {
    }

    @AfterViews
    void onAfterViews() {
        // Reset every time the views are bound, so a recreated view accepts the start tap again.
        clicked = false;
        // Created while onAfterViews runs on the main thread, so the CalibrationRunnable posted
        // through it also runs on that thread.
        handler = new Handler();
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Registration in onResume is paired with unregistering in onPause, so the billing toasts
        // below appear only while this screen is in the foreground.
        Otto.getInstance().register(this);

        // The button is initialised again on each resume rather than once, so its state is set
        // again whenever the screen returns.
        mPlusOneButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        Otto.getInstance().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The stop-calibration entry from the shared main menu is not offered on this screen.
        menu.removeItem(R.id.action_stop_calibration);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_about) {
            AboutActivity_.intent(getContext()).start();
            return true;
        } else if (id == R.id.action_settings) {
            SettingsActivity_.intent(getContext()).start();
            return true;
        } else if (id == R.id.action_premium) {
            // A new purchase starts only when none is in progress, so repeated taps do not open
            // parallel purchase flows; the item is reported as handled either way.
            if (!InAppManager_.getInstance_(getContext()).isPurchaseInProgress())
                InAppManager_.getInstance(getContext()).buy(activity, 100);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * ----------------------------------- logic ------------------------------------------
     */

    boolean clicked;

    /**
     * Casts the host to MainActivity when it runs, so the fragment must still be attached to a
     * MainActivity 200 ms after the tap.
     */
    class CalibrationRunnable implements Runnable {

        @Override
        public void run() {
            ((MainActivity) getActivity()).start();

        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so it closes only through one of
     * its three buttons, each of which calls dialogHide to dismiss it and drop the reference.
     */
    private void showGateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.dialogGate_title));
        builder.setMessage(getString(R.string.dialogGate_content));
        builder.setPositiveButton(getString(R.string.dialogGate_btn_premium), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which){
                Activity tmpActivity = getActivity();
                // Uses the cached activity first and then the current one; if both are null, only
                // a toast is shown, but the dialog is still hidden.
                if (activity!= null) InAppManager_.getInstance(getContext()).buy(activity, 100);
                else if (tmpActivity != null) InAppManager_.getInstance(getContext()).buy(tmpActivity, 100);
                else Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                dialogHide();
            }

        });
        builder.setNegativeButton(getString(R.string.dialogGate_btn_ad), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The dialog is hidden before showAd, which may start the calibration directly
                // when no ad is available.
                dialogHide();
                showAd();
            }
        });
        builder.setNeutralButton(getString(R.string.dialogGate_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialogHide();
            }
        });
        alertDialogGate = builder.create();
        alertDialogGate.show();

    }

    AlertDialog alertDialogGate;
    @Click(R.id.calibration_step_02_root)
    void onClickRoot() {
        // The counter rises on every tap, including taps after calibration has started. From 0,
        // the first tap stores 1 and skips the ad, and the second stores 2, which meets the
        // threshold below.
        prefs.adDaysSinceLastAd().put(prefs.adDaysSinceLastAd().get()+1);
        if (!clicked) {

            // All five conditions must hold for an ad; if any fails, the calibration starts at
            // once.
            if (prefs.adDaysSinceLastAd().get()>=2
                    && !AdsManagerUnity.getInstance(getActivity()).isShowedAd()
                    && !AdsManagerAdmob.getInstance(getActivity()).isShowedAd()
                    && !prefs.inAppUnlockedPremium().get()
                    && prefs.calibrationIsFirst().get()>0){
                        showAd();
            }else{
                startCalibration();
            }
        }
    }
    /**
     * Unity is tried first, and AdMob only if Unity's adShow returns false; when either shows an
     * ad, calibration is not started here.
     */
    private void showAd(){
        // falls back to starting the calibration when neither ad network has an ad
        if (!AdsManagerUnity.getInstance(getActivity()).adShow())
            if (!AdsManagerAdmob.getInstance(getContext()).adShow()) {
                Toast.makeText(getContext(),getString(R.string.dialogGate_no_ad), Toast.LENGTH_SHORT).show();
                startCalibration();
            }

    }
    /**
     * A dialog that is no longer showing is not dismissed, but the reference is cleared in both
     * branches, so the next showGateDialog starts from null.
     */
    private void dialogHide(){
        if (alertDialogGate!= null) {
            if (!alertDialogGate.isShowing()) alertDialogGate = null;
            else {
                alertDialogGate.dismiss();
                alertDialogGate = null;
            }
        }
    }
    private void startCalibration(){
        // Set before the delayed post, so taps during the 200 ms delay and any taps after it are
        // ignored by onClickRoot.
        clicked = true;
        handler.postDelayed(new CalibrationRunnable(), 200);
    }


    /**
     * Delivered only between onResume and onPause, while the fragment is registered on the bus.
     */
    @Subscribe
    public void event_InAppBillingUnaviliable(EventInAppBillingUnaviliable event) {

        Toast.makeText(getContext(), "In App purchases are not aviliable on this device", Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void event_InAppBillingNotSetup(EventInAppBillingNotSetup event) {

        Toast.makeText(getContext(), "In App purchases setup is in progress, please try again later", Toast.LENGTH_LONG).show();
    }


}
