/*
 * Shows the battery percentage during the charging step. A Stop item in the options menu asks for
 * confirmation before calling MainActivity.end(). The percentage comes from the last bundle given
 * to setData, applied immediately when the view exists and otherwise in onAfterViews.
 */
package io.mitara.batterycalibration.UI;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.TextView;

import io.mitara.batterycalibration.MainActivity;
import io.mitara.batterycalibration.R;
import io.mitara.batterycalibration.Service.BatteryService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_calibration_step_02_charging)
@OptionsMenu(R.menu.menu_charging)
public class FragmentCalibrationStepCharging extends Fragment{
    private final String TAG = this.getClass().getSimpleName();

    @ViewById(R.id.calibration_step_02_tv_charge)
    TextView textView;

    Bundle lastBundle;

    AlertDialog alertDialogStopCallibration;

    boolean isDebug = true;

    public FragmentCalibrationStepCharging(){

    }

    public void log(String log){
        Log.d(TAG, log);
    }

    @AfterViews
    void onAfterViews(){
        // Covers data that arrived through setData before the views were bound.
        if(lastBundle != null){
            textView.setText(lastBundle.getInt(BatteryService.EXTRA_PERCENTAGE,0) + "%");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OptionsItem(R.id.action_callibration_stop)
    void onMenuItemClicked(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        // Not cancelable, so the dialog closes only through its two buttons, each of which
        // dismisses it and clears the field.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(getString(R.string.dialogCalibration_title));
        alertDialogBuilder.setMessage(getString(R.string.dialogCalibration_content));

        // The negative button calls end() on the host, which must be a MainActivity for the cast,
        // then dismisses the dialog.
        alertDialogBuilder.setNegativeButton(getString(R.string.dialogCalibration_btn_stop),new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) getActivity()).end();
                alertDialogStopCallibration.dismiss();
                alertDialogStopCallibration = null;
            }
        });
        // Cancel only closes the dialog and leaves the step as it was.
        alertDialogBuilder.setNeutralButton(getString(R.string.dialogCalibration_btn_cancel),new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialogStopCallibration.dismiss();
                alertDialogStopCallibration = null;
            }
        });

        alertDialogStopCallibration = alertDialogBuilder.create();

        alertDialogStopCallibration.show();
    }


    public void setData(Bundle bundle){
        lastBundle = bundle;
        // Once views exist, lastBundle must be non-null here, since the percentage is read without
        // a check.
        if(textView != null){
            textView.setText(lastBundle.getInt(BatteryService.EXTRA_PERCENTAGE,0) + "%");
        }
    }

}
