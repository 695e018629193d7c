/*
 * Shows the battery health reported in a data bundle and, on a tap, moves the main activity to the
 * done state. The bundle can arrive through setData before or after the views are bound, so both
 * setData and onAfterViews render the text from whichever side runs last. The canCLick flag stays
 * false until the posted runnable runs after layout, and it is cleared again on the first accepted
 * tap.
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

@EFragment(R.layout.fragment_calibration_step_03_damage)
public class FragmentCalibrationStepDamage extends Fragment {

    private final String TAG = getClass().getSimpleName();
    boolean isDebug = true;

    public void log(String log) {
        Log.d(TAG, log);
    }

    @ViewById(R.id.calibration_step_02_tv_charge_secondary)
    TextView textView;

    Bundle lastBundle;
    /**
     * Gates onCLickRoot so that it only acts after the layout post has run, and only acts once,
     * because it is cleared again when a tap is accepted.
     */
    boolean canCLick;


    public FragmentCalibrationStepDamage() {
    }

    @AfterViews
    void onAfterViews() {
        canCLick = false;

        // If setData ran before the views were bound, its bundle is rendered here; if it has not
        // run yet, setData will render the text later.
        if (lastBundle != null) {

            // A bundle without the damage extra yields 0, which getStringForBatteryDamage maps to
            // the "unknown" text.
            textView.setText(getStringForBatteryDamage(lastBundle.getInt(BatteryService.EXTRA_DAMAGE, 0)));
        } else {
            log("lastBundle == null");
        }
        // clicks are accepted only after the view has been laid out
        textView.post(new Runnable() {
            @Override
            public void run() {
                canCLick = true;
            }
        });
    }


    public void setData(Bundle bundle) {

        this.lastBundle = bundle;

        // Before view binding textView is null, so the text is left for onAfterViews to set from
        // lastBundle.
        if (textView != null) {
            textView.setText(getStringForBatteryDamage(lastBundle.getInt(BatteryService.EXTRA_DAMAGE, 0)));
        } else {
            log("textView == null");
        }
    }

    /**
     * Maps the dead, failure, overheat, over-voltage and unknown BatteryManager health codes to
     * text, with 0 also treated as unknown; any other code, such as BATTERY_HEALTH_GOOD, throws
     * UnknownError to the caller.
     */
    private String getStringForBatteryDamage(int damage) {
        String damageStr;

        boolean healthDead = damage == BatteryManager.BATTERY_HEALTH_DEAD;
        boolean healthUnknown = damage == BatteryManager.BATTERY_HEALTH_UNKNOWN;
        boolean healthFailure = damage == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE;
        boolean healthOverVoltage = damage == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE;
        boolean healthOverHeat = damage == BatteryManager.BATTERY_HEALTH_OVERHEAT;

        if (healthDead)
            damageStr = "Battery is Dead";
        else if (healthFailure)
            damageStr = "Battery failure";
        else if (healthOverHeat)
            damageStr = "Battery overheat";
        else if (healthOverVoltage)
            damageStr = "Battery over voltage";
        else if (healthUnknown || damage == 0)
            damageStr = "Battery health unknown";
        else
            throw new UnknownError(" health state is unknown " + damage);
        return damageStr;
    }


    @Click(R.id.calibration_step_02_root)
    void onCLickRoot() {


        if (canCLick) {
            // The flag is cleared before notifying the activity, so a second tap cannot report
            // STATE_DONE twice.
            canCLick = false;
            ((MainActivity) getActivity()).onServiceStatePrimaryChanged(BatteryService.STATE_DONE);
        }

    }


}
