/*
 * Shows a message explaining why the battery is not charging, and a tap on the root reports the
 * DONE primary state to MainActivity. getStringForChargingError turns the bundle's
 * EXTRA_CHARGING_ERROR status into that text. The text is applied at once if views exist, or later
 * in onAfterViews.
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_calibration_step_02_charging_error)
public class FragmentCalibrationStepChargingError extends Fragment{

    boolean canCLick;

    Bundle lastBundle;

    private final String TAG = this.getClass().getSimpleName();

    boolean isDebug = true;

    public FragmentCalibrationStepChargingError(){

    }

    public void log(String log){
        Log.d(TAG, log);
    }

    @ViewById(R.id.calibration_step_02_tv_charge)
    TextView textView;

    @AfterViews
    void onAfterViews(){
        canCLick = false;
        if(lastBundle != null){
            textView.setText(getStringForChargingError(lastBundle.getInt(BatteryService.EXTRA_CHARGING_ERROR, 0)));
        }
        // canCLick becomes true only when this posted runnable runs after the view's queued work,
        // so a tap delivered before then is ignored.
        textView.post(new Runnable() {

            @Override
            public void run() {
                canCLick = true;
            }
        });

    }

    public void setData(Bundle bundle){
        lastBundle = bundle;
        if(textView != null){
            textView.setText(getStringForChargingError(lastBundle.getInt(BatteryService.EXTRA_CHARGING_ERROR, 0)));
        }
    }

    /**
     * Only DISCHARGING, NOT_CHARGING and UNKNOWN get their own text; any other value, including 0
     * when the extra is missing, goes to the last branch.
     */
    private String getStringForChargingError(int status){
        String toDisplay = "";
        boolean statusDischarging = status == BatteryManager.BATTERY_STATUS_DISCHARGING;
        boolean statusNotCharging = status == BatteryManager.BATTERY_STATUS_NOT_CHARGING;
        boolean statusUnknown = status == BatteryManager.BATTERY_STATUS_UNKNOWN;


        if (statusDischarging) {
            toDisplay= "Battery is discharging";
        } else if (statusNotCharging) {
            toDisplay = "Battery is not charging";
        } else if (statusUnknown) {
            toDisplay = "Battery status unknown";
        } else {
            // The error is thrown and caught at once only to print a stack trace naming the
            // status; the user still sees the unknown-status text.
            try {
                throw new UnknownError(" Battery status is unknown " + status);
            } catch (UnknownError e) {
                e.printStackTrace();
                toDisplay = "Battery status unknown";
            }

        }

        return toDisplay;
    }

    @Click(R.id.calibration_root)
    void onCLickRoot(){

        if(canCLick)
        {
            // Cleared before the call so the DONE state is reported once per tap window.
            canCLick = false;
            ((MainActivity) getActivity()).onServiceStatePrimaryChanged(BatteryService.STATE_DONE);
        }
    }
}
