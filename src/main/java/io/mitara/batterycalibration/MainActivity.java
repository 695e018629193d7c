/*
 * Hosts the calibration screens in one container and swaps between a start, an in-progress and a
 * done fragment as the battery service reports its primary state. The secondary state and its data
 * bundle are cached in lastState and lastBundle and forwarded to the in-progress fragment. The
 * done screen reads the cached state as its error type. lastFragment is cleared on resume and
 * pause, so nothing is forwarded until the next primary state sets it again. The summary path
 * rebinds the service and may show a rating dialog gated by stored counters.
 */
package io.mitara.batterycalibration;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LevelEndEvent;
import com.crashlytics.android.answers.LevelStartEvent;
import com.crashlytics.android.answers.RatingEvent;

import io.mitara.batterycalibration.ADS.AdsManagerAdmob;
import io.mitara.batterycalibration.ADS.AdsManagerUnity;
import io.mitara.batterycalibration.Coustom.ActivityWithBinder;
import io.mitara.batterycalibration.InApp.InAppManager_;
import io.mitara.batterycalibration.Service.BatteryService;
import io.mitara.batterycalibration.Tools.Prefs_;
import io.mitara.batterycalibration.UI.FragmentBatteryCalibration;
import io.mitara.batterycalibration.UI.FragmentBatteryCalibration_;
import io.mitara.batterycalibration.UI.FragmentCalibrationStepDone_;
import io.mitara.batterycalibration.UI.FragmentStart_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public class MainActivity extends ActivityWithBinder {

    @Pref
    Prefs_ prefs;

    @ViewById(R.id.main_container)
    FrameLayout content;


    Toolbar toolbar;
    AppBarLayout appBarLayout;
    FloatingActionButton fab;
    boolean animationInProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        log("onCreate");

        // Created with the application context, so the billing helper is not tied to this
        // activity's lifetime.
        InAppManager_.getInstance(getApplicationContext());
        log("calibrationLastSuccessfullOccurence(): " + prefs.calibrationLastSuccessfullOccurence().get());
        log("settingsNotificationSound(): " + prefs.settingsNotificationSound().get());



        // Points the Unity ads helper at this activity; onResume repeats the call because another
        // activity may have taken it over meanwhile.
        AdsManagerUnity.getInstance(this).changeActivity(this);
        AdsManagerAdmob.getInstance(this);

        // The theme must be set before setContentView, because the layout is inflated with
        // whatever theme is active at that moment.
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_main);



        appBarLayout = findViewById(R.id.app_bar_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {

        //not sure if any fragment is displayed so reset it here to prevent any errors
        //will be set again in onServiceStatePrimaryChanged
        lastFragment = null;

        super.onResume();
        log("onResume");
        log("calibrationLastSuccessfullOccurence(): " + prefs.calibrationLastSuccessfullOccurence().get());
        log("settingsNotificationSound(): " + prefs.settingsNotificationSound().get());

        // Cleared on each resume and set again in onSaveInstanceState, so it is true only between
        // saving state and the next resume.
        isInstanceStateSaved = false;

        AdsManagerUnity.getInstance(this).changeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops secondary updates from reaching a fragment while the activity is not in the
        // foreground.
        lastFragment = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        log("onSaveInstanceState");
        isInstanceStateSaved = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        log("onRestoreInstanceState");


    }

    /**
     * Latest secondary state from the service; it is kept even when no fragment can take it, so a
     * screen created later can be given it.
     */
    int lastState;
    /**
     * Latest data bundle from the service; it may be null, and it is replayed to a freshly created
     * in-progress fragment.
     */
    Bundle lastBundle;
    boolean isInstanceStateSaved;
    /**
     * The fragment most recently placed in main_container, or null after pause, resume or a
     * primary change that arrived while paused.
     */
    Fragment lastFragment;

    @Override
    public void onServiceStatePrimaryChanged(int newState) {
        log("onServiceStatePrimaryChanged: " + newState);

        // While paused no fragment transaction is made, and the reference is dropped so later
        // secondary updates are only cached.
        if(isPaused)
        {
            lastFragment = null;
            return;
        }
        //use states from service to display correct fragment (ready, or ended by the user)
        else if(newState==BatteryService.STATE_READY || newState==BatteryService.STATE_END_BY_USER)
        {

            // END_BY_USER also calls bindOrCreate before the start screen is shown.
            if(newState==BatteryService.STATE_END_BY_USER)
            {
                bindOrCreate();
            }

            log("state STATE_READY");
            // The container is replaced with a new FragmentStart_, whatever was shown before.
            lastFragment= new FragmentStart_();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, lastFragment);
            transaction.commit();




        }
        else if(newState==BatteryService.STATE_IN_PROGRESS)
        {
            log("state STATE_IN_PROGRESS");
            // A new in-progress fragment replaces the container. The cached secondary state and
            // bundle are replayed right away, so it starts with the latest values instead of
            // waiting for the next service update.
            lastFragment= new FragmentBatteryCalibration_();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, lastFragment);
            transaction.commit();

            onServiceStateSecondaryChanged(this.lastState);
            onServiceStateSecondaryChangedData(this.lastBundle);
            // Brings the container back to full opacity and clears any listener left from an
            // earlier animation.
            content.animate().alpha(1f).setListener(null).start();
        }
        else if(newState==BatteryService.STATE_DONE)
        {
            log("state STATE_DONE");
            // The done screen uses the last cached secondary state as its error type, so that
            // state must arrive before primary state DONE.
            lastFragment= FragmentCalibrationStepDone_.builder().errorType(lastState).build();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, lastFragment);
            transaction.commit();

            // Replays the cached values to match the in-progress path; the done fragment is not a
            // FragmentBatteryCalibration, so both calls only re-cache them.
            onServiceStateSecondaryChanged(lastState);
            onServiceStateSecondaryChangedData(lastBundle);
            content.animate().alpha(1f).setListener(null).start();
        }
        else
        {
            log("state is not handled");
        }

        // Once bound, the whole fragment back stack is popped, so Back leaves the activity instead
        // of stepping through earlier screens.
        if(isBound())
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }

    @Override
    public void onServiceStateSecondaryChanged(int newState) {
        log("onServiceStateSecondaryChanged: " + newState);

        // Cached before the fragment check, so an update that arrives while paused or before any
        // fragment exists is not lost.
        lastState =newState;

        if(lastFragment != null)
        {
            // Only the calibration fragment takes live updates; the AndroidAnnotations subclass
            // created for STATE_IN_PROGRESS passes this check.
            if(lastFragment instanceof FragmentBatteryCalibration)
            {
                FragmentBatteryCalibration frag =(FragmentBatteryCalibration) lastFragment;
                frag.setNewState(newState);
            }
        }
    }

    @Override
    public void onServiceStateSecondaryChangedData(Bundle newBundle) {
        // Stored even when null, so a later replay hands the fragment exactly what the service
        // sent last.
        lastBundle = newBundle;
        log("onServiceStateSecondaryChangedData lastBundle " + lastBundle );
        if(lastBundle!= null)
        {
            // Each extra is read with 0 as the default, so a missing key logs as 0.
            log("EXTRA_PERCENTAGE " + lastBundle.getInt(BatteryService.EXTRA_PERCENTAGE,0));
            log("EXTRA_STATE_PRIMARY " + lastBundle.getInt(BatteryService.EXTRA_STATE_PRIMARY,0));
            log("EXTRA_STATE_SECONDARY " + lastBundle.getInt(BatteryService.EXTRA_STATE_SECONDARY,0));
        }

        if(lastFragment != null)
        {
            if(lastFragment instanceof FragmentBatteryCalibration)
            {
                FragmentBatteryCalibration frag =(FragmentBatteryCalibration) lastFragment;
                frag.setData(newBundle);
            }
        }
    }

    @Override
    public void onServiceStatsChangedString() {

    }

    @Override
    public void onServiceStatsChangedInteger() {

    }

    /**
     * Logs a start event to Answers, then asks the service to begin. The fragment changes only
     * once the service reports its new primary state.
     */
    public void start()
    {
        Answers.getInstance().logLevelStart(new LevelStartEvent()
                .putLevelName("Calibration Start"));




        messageSend(BatteryService.MSG_REQUEST_START);
    }

    /**
     * Asks the service to stop; the screen change follows from the state callbacks.
     */
    public void end()
    {
        messageSend(BatteryService.MSG_REQUEST_END);
    }

    public void showCalibrationSummaryScreen() {



        // Returns to the start screen, then unbinds so the stopped service ends and rebinds
        // through bindOrCreate, which starts a fresh one.
        lastFragment= new FragmentStart_();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container, lastFragment);
        transaction.commit();

        animationInProgress = false;
        // The unbind must come before bindOrCreate, otherwise the existing binding would be kept.
        doUnbindService();
        bindOrCreate();

        // Read before showDialogRating, which sets calibrationSuccesfull to false whenever it
        // shows the dialog.
        final boolean calibrationSuccesfull = prefs.calibrationSuccesfull().getOr(false);
        showDialogRating();


        // The success flag sent with the end event is the value read before showDialogRating ran.
        Answers.getInstance()
                .logLevelEnd(new LevelEndEvent()
                        .putLevelName("Calibration End")
                        .putSuccess(calibrationSuccesfull));

    }



    /**
     * Non-null while the rating dialog is on screen. Both button handlers reset it to null, and
     * the dialog cannot be cancelled any other way, so it also guards against showing a second
     * dialog.
     */
    AlertDialog alertDialogRating ;

    /**
     * Checks the gates in order and returns true only when it actually shows the dialog. The
     * dialog needs a successful last calibration, rating still enabled and not yet rated. It also
     * needs a calibration count of at least 5, or at least 10 once the user chose Later. Example:
     * postponed with count 7 returns false at the postponed check. Not postponed with count 4
     * returns false at the threshold check, and count 5 shows the dialog.
     */
    public boolean showDialogRating()
    {
        log("showDialogRating()");

        if(alertDialogRating != null)
        {
            log("Returning alertDialogRating !=null");
            //already displyed
            return false;
        }
        if(!prefs.calibrationSuccesfull().getOr(false))
        {
            log("Returning last calibration is not successful");
            //dont spawn if calibration was not happy path
            return false;
        }
        if(!prefs.ratingEnabled().getOr(true))
        {
            log("Returning rating is disabled");
            return false;
        }
        if(prefs.ratingRated().getOr(false))
        {
            log("Returning already rated");
            return false;
        }

        if(prefs.ratingPostponed().getOr(false))
        {
            log("calibration is postponed checking numbers");
            //dont show until 10 calibrations after postponing
            if(prefs.calibrationNumber().getOr(0) < 10)
            {
                log("returning calibration is postponed ");
                return false;
            }
        }

        if(prefs.calibrationNumber().getOr(0) < 5)
        {
            //dont spawn rating dialog as calibration istn enoguh
            log("Returning calibration number bellow threshold: " + prefs.calibrationNumber().getOr(0) + "/5");

            return false;
        }


        log("Showing rating dialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancellable, so the dialog closes only through a button, and each button clears
        // alertDialogRating.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.dialogRating_title));
        builder.setMessage(getString(R.string.dialogRating_content));
        builder.setPositiveButton(getString(R.string.dialogRating_btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Answers.getInstance().logRating(new RatingEvent()
                        .putContentName("Proceed to market")
                        .putRating(1));

                // Marks the app as rated before leaving, so the ratingRated gate stops any later
                // dialog even if the store cannot be opened.
                prefs.ratingRated().put(true);

                alertDialogRating = null;

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market URI is built from this app's package name, so the store opens this
                // app's own page.
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException exception)
                {
                    // Thrown when no app on the device handles market URIs; the user gets a toast
                    // instead of a crash.
                    Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.dialogRating_btn_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Answers.getInstance()
                        .logRating(new RatingEvent()
                                .putRating(3)
                                .putContentName("Later"));

                // Postponing resets the count to 1. Together with the postponed gate, the dialog
                // then waits until the count reads at least 10 again.
                prefs.ratingPostponed().put(true);
                prefs.calibrationNumber().put(1);

                alertDialogRating = null;
            }
        });
        //prevent display of false positive
        prefs.calibrationSuccesfull().put(false);
        alertDialogRating = builder.create();
        alertDialogRating.show();
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results are passed to the in-app manager first; this activity does not handle
        // the request itself.
        InAppManager_.getInstance(getApplicationContext()).handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Main activity", "onActivityResult: ");
    }

}
