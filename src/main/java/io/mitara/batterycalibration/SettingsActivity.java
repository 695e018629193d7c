/*
 * Edits notification and automatic-calibration settings stored in prefs. onAfterViews first loads
 * each control from prefs and only then installs listeners, choosing one of two sets. With premium
 * unlocked, the listeners write changes back. Without it, the automatic switch and the period
 * seekbar snap back to the stored value and start a purchase. getTimeValue turns a seekbar
 * position from 0 to 3 into a period code, and getStringForCalibrationPeriod turns that code into
 * a label. While resumed the activity listens on the Otto bus for billing events, and a completed
 * purchase reruns onAfterViews.
 */
package io.mitara.batterycalibration;

import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import io.mitara.batterycalibration.ADS.AdsManagerUnity;
import io.mitara.batterycalibration.InApp.InAppManager_;
import io.mitara.batterycalibration.Otto.Events.InApp.EventInAppBillingNotSetup;
import io.mitara.batterycalibration.Otto.Events.InApp.EventInAppBillingUnaviliable;
import io.mitara.batterycalibration.Otto.Events.InApp.EventInAppPurchaseCompleted;
import io.mitara.batterycalibration.Otto.Otto;
import io.mitara.batterycalibration.Tools.Prefs_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_settings)
public class SettingsActivity extends AppCompatActivity {


    /**
     * Period codes returned by getTimeValue and matched by getStringForCalibrationPeriod. Any
     * other code, such as -1 or 99, falls through to the disabled label.
     */
    public static final int CALIBRATION_EVERY_CHARGING = 0;
    public static final int CALIBRATION_EVERY_DAY = 1;
    public static final int CALIBRATION_3_days = 3;
    public static final int CALIBRATION_WEEK = 7;

    @ViewById(R.id.settings_switch_notification_sound)
    SwitchCompat mSwitchNotificationSound;
    @ViewById(R.id.settings_switch_notification_charging)
    SwitchCompat mSwitchNotificationCharging;
    @ViewById(R.id.settings_switch_calibration_automatic)
    SwitchCompat mSwitchCalibrationAutomatic;
    @ViewById(R.id.settings_tv_calibration_period)
    TextView mTvCalibration;
    @ViewById(R.id.settings_seekbar_calibration_period)
    AppCompatSeekBar mSeekbarCalibration;
    @Pref
    Prefs_ prefs;

    private final String TAG = this.getClass().getSimpleName();
    boolean isDebug = true;

    public void log(String log) {
        Log.d(TAG, log);
    }

    @AfterViews
    void onAfterViews() {
        log("onAfterViews()");
        // Values are loaded into the controls before any listener is installed, so on the first
        // run setting them does not write prefs back or start a purchase.
        printDebugData();

        //inti views with right values
        mSwitchNotificationSound.setChecked(prefs.settingsNotificationSound().get());

        mSwitchNotificationCharging.setChecked(prefs.settingsNotificationCharging().get());
        // The charging notification switch can be used only while automatic calibration is off;
        // the premium listener keeps this in step.
        mSwitchNotificationCharging.setEnabled(!prefs.settingsCalibrationAutomatic().get());

        mSwitchCalibrationAutomatic.setChecked(prefs.settingsCalibrationAutomatic().get());

        // Prefs hold the raw seekbar position from 0 to 3, not the period code; getTimeValue
        // converts it whenever a label is needed.
        mSeekbarCalibration.setProgress(prefs.settingsCalibrationPeriod().get());
        mSeekbarCalibration.setEnabled(prefs.settingsCalibrationAutomatic().get());
        // Example: stored position 1 with automatic on gives getTimeValue(1) = 3, so the 3-days
        // label is shown. With automatic off the label uses 99, which matches no case and shows
        // disabled.
        if(prefs.settingsCalibrationAutomatic().get())
            mTvCalibration.setText(
                    getStringForCalibrationPeriod(
                            getTimeValue(
                                    prefs.settingsCalibrationPeriod().get())));
        else mTvCalibration.setText(getStringForCalibrationPeriod(99));


        //check if purchace is done and set labels
        boolean isPremiumEnabled = prefs.inAppUnlockedPremium().get();
        if(isPremiumEnabled)
            handlePremium();
        else
            handleNonePremium();

    }


    @Override
    public void onResume() {
        super.onResume();

        Otto.getInstance().register(this);

        AdsManagerUnity.getInstance(this).changeActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Otto.getInstance().unregister(this);

    }

    private void handleNonePremium()
    {
        log("handleNonePremium()");
        // Sound and charging notifications stay editable without premium; only the automatic
        // calibration controls are locked.
        mSwitchNotificationSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                log("onCheckedChanged() mSwitchNotificationSound: " + isChecked);
                prefs.settingsNotificationSound().put(isChecked);
            }
        });
        mSwitchNotificationCharging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                log("onCheckedChanged() mSwitchNotificationCharging: " + isChecked);
                prefs.settingsNotificationCharging().put(isChecked);
            }
        });
        mSwitchCalibrationAutomatic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                log("onCheckedChanged() mSwitchCalibrationAutomatic: " + isChecked);
                //revert the change and offer the premium purchase
                mSwitchCalibrationAutomatic.setChecked(prefs.settingsCalibrationAutomatic().get());
                notifyUser();

            }
        });

        // Any progress change is undone by resetting the bar to the stored position and then
        // offering the purchase, so the stored period never changes without premium.
        mSeekbarCalibration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mSeekbarCalibration.setProgress(prefs.settingsCalibrationPeriod().get());
                notifyUser();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void handlePremium()
    {
        log("handlePremium()");
        mSwitchNotificationSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                log("onCheckedChanged() mSwitchNotificationSound: " + isChecked);
                prefs.settingsNotificationSound().put(isChecked);
            }
        });
        mSwitchNotificationCharging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                log("onCheckedChanged() mSwitchNotificationCharging: " + isChecked);
                prefs.settingsNotificationCharging().put(isChecked);
            }
        });
        mSwitchCalibrationAutomatic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                log("onCheckedChanged() mSwitchCalibrationAutomatic: " + isChecked);
                // Keeps the seekbar, the period label and the charging switch enabled state
                // consistent with the new automatic setting, as onAfterViews does on load.
                prefs.settingsCalibrationAutomatic().put(isChecked);
                mSeekbarCalibration.setEnabled(isChecked);
                mTvCalibration.setEnabled(isChecked);
                mSwitchNotificationCharging.setEnabled(!isChecked);


                //reset text to proper one
                if(isChecked)
                    mTvCalibration.setText(getStringForCalibrationPeriod(getTimeValue( prefs.settingsCalibrationPeriod().get())));
                else mTvCalibration.setText(getStringForCalibrationPeriod(99));

            }
        });

        mSeekbarCalibration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                log("onProgressChanged() " + progress );
                log("onProgressChanged() calculated period: " + getTimeValue(progress));
                // Example: progress 3 gives getTimeValue(3) = 0, the every-charging code. The raw
                // 3 is stored, not the 0.
                mTvCalibration.setText(getStringForCalibrationPeriod(getTimeValue(progress)));
                prefs.settingsCalibrationPeriod().put(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Maps a period code to its label; any value outside 0, 1, 3 and 7 gives the disabled text.
     */
    private String getStringForCalibrationPeriod(int period)
    {
        switch (period)
        {
            case CALIBRATION_EVERY_CHARGING:
                return getString(R.string.settings_calibration_period_every_charging);
            case CALIBRATION_EVERY_DAY:
                return getString(R.string.settings_calibration_period_every_day);
            case CALIBRATION_3_days:
                return getString(R.string.settings_calibration_period_days);
            case CALIBRATION_WEEK:
                return getString(R.string.settings_calibration_period_week);
            default:
                return getString(R.string.settings_calibration_period_disabled);
        }


    }
    /**
     * Example: position 2 gives CALIBRATION_EVERY_DAY (1). Anything outside 0 to 3 gives -1, which
     * getStringForCalibrationPeriod shows as disabled.
     */
    private int getTimeValue(int value)
    {
        //seekbar position 0..3 maps to week, 3 days, every day, every charging
        switch (value)
        {
            case 0:
                return CALIBRATION_WEEK;
            case 1:
                return CALIBRATION_3_days;
            case 2:
                return CALIBRATION_EVERY_DAY;
            case 3:
                return CALIBRATION_EVERY_CHARGING;
            default:
                return -1;
        }

    }

    private void printDebugData()
    {
        log("settingsNotificationSound: " + prefs.settingsNotificationSound().get());
        log("settingsCalibrationAutomatic: " + prefs.settingsCalibrationAutomatic().get());
        log("settingsCalibrationPeriod: " + prefs.settingsCalibrationPeriod().get());
    }

    private void notifyUser()
    {
        // Starts the purchase flow from this activity. The result returns through
        // onActivityResult, which hands it to the same manager.
        InAppManager_.getInstance(getApplicationContext()).buy(this, 100);
    }

    /**
     * Time of the last unavailable-billing toast in milliseconds. It starts at 0, so the first
     * event after launch always shows a toast.
     */
    long lastTimeBilingAviability;
    @Subscribe
    public void event_InAppBillingUnaviliable(EventInAppBillingUnaviliable event) {
        // Toast.LENGTH_LONG is 1, so the window is 3000 ms. Example: a toast at t=10000 and
        // another event at t=12000 gives 13000 < 12000, which is false, so the second toast is
        // suppressed.
        if(lastTimeBilingAviability + Toast.LENGTH_LONG*3000 <System.currentTimeMillis())
        {
            Toast.makeText(getApplicationContext(), "In App purchases are not aviliable on this device", Toast.LENGTH_LONG).show();
            lastTimeBilingAviability = System.currentTimeMillis();
        }
    }


    /**
     * Same throttle as above, kept separately so the two billing messages do not suppress each
     * other.
     */
    long lastTimeBilingSetup;
    @Subscribe
    public void event_InAppBillingNotSetup(EventInAppBillingNotSetup event) {
        if(lastTimeBilingSetup + Toast.LENGTH_LONG*3000 <System.currentTimeMillis())
        {
            Toast.makeText(getApplicationContext(), "In App purchases setup is in progress, please try again later", Toast.LENGTH_LONG).show();
            lastTimeBilingSetup = System.currentTimeMillis();
        }
    }

    @Subscribe
    public void event_InAppPurchaseCompleted(EventInAppPurchaseCompleted event) {
        // Reruns the full setup so the controls reload from prefs and the listener set is chosen
        // again from inAppUnlockedPremium.
        onAfterViews();
    }

    @Click(R.id.home)
    void onClick_upButton() {
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results are passed to the in-app manager before the superclass, which lets the
        // purchase flow started by notifyUser finish.
        InAppManager_.getInstance(getApplicationContext()).handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Main activity", "onActivityResult: ");
    }


}
