/*
 * Displays the battery percentage during the calibrating step. Once a bundle reports the DONE
 * sub-state, it runs a completion sequence: the percentage text slides below tvPrimary, the image
 * iv fades in, and a tap on the root calls MainActivity.end(). Data arrives through setData and is
 * shown at once if views exist, otherwise after layout from onAfterViews. canCLick gates the tap
 * and also stops the sequence from starting again once it has finished.
 */
package io.mitara.batterycalibration.UI;

import android.animation.Animator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.mitara.batterycalibration.MainActivity;
import io.mitara.batterycalibration.R;
import io.mitara.batterycalibration.Service.BatteryService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_calibration_step_03_calibrating)
public class FragmentCalibrationStepCalibrating extends Fragment{

    boolean canCLick;

    Bundle lastBundle;

    private final String TAG = this.getClass().getSimpleName();

    boolean isDebug = true;

    public FragmentCalibrationStepCalibrating(){

    }

    public void log(String log){
        Log.d(TAG, log);
    }

    @ViewById(R.id.calibration_step_02_tv_charge)
    TextView textView;

    @ViewById(R.id.calibration_step_03_iv)
    ImageView iv;

    @ViewById(R.id.calibration_step_02_tv)
    TextView tvPrimary;

    @AfterViews
    void onAfterViews(){
        canCLick = false;

        // The image stays hidden until the DONE sequence fades it in.
        iv.setVisibility(View.GONE);

        // Posted so showData runs after layout, when tvPrimary has a real Y and height for the
        // animation target.
        if(lastBundle != null){
            textView.post(new Runnable() {
                @Override
                public void run() {
                    showData();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setData(Bundle bundle){
        log("setData() lastBundle " + bundle );
        lastBundle = bundle;
        // Before views are bound the bundle is only stored; onAfterViews shows it later.
        if(textView != null){
            showData();
        }
    }

    private void showData(){
        log("showData()");
        log("EXTRA_PERCENTAGE " + lastBundle.getInt(BatteryService.EXTRA_PERCENTAGE,0));
        log("EXTRA_STATE_PRIMARY " + lastBundle.getInt(BatteryService.EXTRA_STATE_PRIMARY,0));
        log("EXTRA_STATE_SECONDARY " + lastBundle.getInt(BatteryService.EXTRA_STATE_SECONDARY,0));

        // A missing percentage shows as 0%.
        textView.setText(lastBundle.getInt(BatteryService.EXTRA_PERCENTAGE,0) + "%");

        // Runs only while canCLick is false, that is, only until the sequence has finished.
        if(!canCLick && lastBundle.getInt(BatteryService.EXTRA_STATE_SECONDARY,0) == BatteryService.STATE_SUB_DONE){
            textView.setText("100%");
            // The target y is tvPrimary's top plus 1.5 times its height; with top 200 and height
            // 40, the text moves to 260.
            textView.animate().y((float) (tvPrimary.getY() + tvPrimary.getHeight()*1.5)).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    iv.setAlpha(0f);
                    iv.setVisibility(View.VISIBLE);
                    iv.animate().alpha(1).start();
                    canCLick = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    @Click(R.id.calibration_root)
    void onCLickRoot(){

        if(canCLick)
        {
            // Cleared first so a second tap cannot call end() again.
            canCLick = false;
            ((MainActivity) getActivity()).end();
        }
    }

}
