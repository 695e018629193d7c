/*
 * Final result screen that picks one of three title and detail text pairs from the errorType
 * fragment argument and stores success or failure in preferences. A charging error or a damage
 * error records false and shows its cause list. Any other value records true and shows
 * battery-life tips. A tap ends the flow for the two error cases and opens the calibration summary
 * otherwise. setData only keeps the bundle it is given.
 */
package io.mitara.batterycalibration.UI;

import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.TextView;

import io.mitara.batterycalibration.MainActivity;
import io.mitara.batterycalibration.R;
import io.mitara.batterycalibration.Service.BatteryService;
import io.mitara.batterycalibration.Tools.Prefs_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_calibration_step_04_done)
public class FragmentCalibrationStepDone extends Fragment {

    private final String TAG = getClass().getSimpleName();
    boolean isDebug = true;

    public void log(String log) {
        Log.d(TAG, log);
    }

    @ViewById(R.id.calibration_step_04_done_tv_primary)
    TextView tvPrimary;

    @ViewById(R.id.calibration_step_04_done_tv_secondary)
    TextView tvSecondary;

    Bundle lastBundle;

    @Pref
    Prefs_ prefs;

    String stringChargingPrimary = "Charge error";
    String stringChargingSecondary = "Charge error might be caused by:\n- time - battery might be old \n" +
            "- damaged usb port \n- damaged usb cable \n- damaged charger \n- to weak energy source \n- cheap 'chinese' charger";
    String stringBatteryPrimary = "Battery damage";
    String stringBatterySecondary = "Battery damage might be caused by:\n- time - battery might be old \n" +
            "- damaged usb cable \n- damaged charger \n- to strong energy source \n- cheap 'chinese' charger ";
    String stringCalibrationPrimary = "Battery calibration - successful";
    String stringCalibrationSecondary = "Tips for longer battery life\n" + "- uninstall facebook \n" +
            "(its running in the background gathering data about you) \n" +
            "- disable gps when you are not using it \n" +
            "- lower screen brightness when in building\n" +
            "- use caching service if yor browser supports such feature\n" +
            "- use adblock if you are using samsung browser";

    /**
     * Injected from the fragment arguments and compared against
     * BatteryService.STATE_SUB_CHARGING_ERROR and STATE_SUB_DAMAGE; every other value is handled
     * as a successful calibration.
     */
    @FragmentArg
    int errorType;

    public FragmentCalibrationStepDone() {
    }

    @AfterViews
    void onAfterViews() {

        // The success preference is written each time the views are bound, so a recreated fragment
        // writes the same value again.
        if (errorType == BatteryService.STATE_SUB_CHARGING_ERROR) {
            prefs.calibrationSuccesfull().put(false);
            tvPrimary.setText(stringChargingPrimary);
            tvSecondary.setText(stringChargingSecondary);
        } else if (errorType == BatteryService.STATE_SUB_DAMAGE) {
            prefs.calibrationSuccesfull().put(false);
            tvPrimary.setText(stringBatteryPrimary);
            tvSecondary.setText(stringBatterySecondary);
        } else {
            // Success is the fallback branch, so a calibrationSuccesfull of true is stored for any
            // errorType that is not one of the two error constants.
            prefs.calibrationSuccesfull().put(true);
            tvPrimary.setText(stringCalibrationPrimary);
            tvSecondary.setText(stringCalibrationSecondary);
        }
    }

    public void setData(Bundle bundle) {
        log("setData");
        this.lastBundle = bundle;
    }

    @Click(R.id.calibration_step_02_root)
    void onCLickRoot() {
        MainActivity mainActivity = (MainActivity) getActivity();
        // The same two error constants that chose the failure texts decide the exit path here, so
        // the text shown and the button action stay consistent.
        if (errorType == BatteryService.STATE_SUB_DAMAGE ||
                errorType == BatteryService.STATE_SUB_CHARGING_ERROR)
            mainActivity.end();
        else
            mainActivity.showCalibrationSummaryScreen();
    }

    /**
     * Maps the discharging, not-charging and unknown BatteryManager status codes to text; any
     * other code, for example BATTERY_STATUS_CHARGING, falls into the try block and still returns
     * "Battery status unknown", so the method never throws to its caller.
     */
    private String getStringForChargingError(int status) {
        String statusStr;

        boolean statusDischarging = status == BatteryManager.BATTERY_STATUS_DISCHARGING;
        boolean statusNotCharging = status == BatteryManager.BATTERY_STATUS_NOT_CHARGING;
        boolean statusUnknown = status == BatteryManager.BATTERY_STATUS_UNKNOWN;

        if (statusDischarging)
            statusStr = "Battery is discharging";
        else if (statusNotCharging)
            statusStr = "Battery is not charging";
        else if (statusUnknown)
            statusStr = "Battery status unknown";
        else
            try {
                // The error is caught straight away below, so its only effect is the printed stack
                // trace before the fallback text is chosen.
                throw new UnknownError(" Battery status is unknown " + status);
            } catch (UnknownError unknownError) {
                unknownError.printStackTrace();

                statusStr = "Battery status unknown";

            }
        return statusStr;
    }

}
