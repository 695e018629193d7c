/*
 * Hosts one child fragment per calibration sub-state inside calibration_content and forwards the
 * latest data bundle to it. Callers drive it with setNewState and setData. After the first state,
 * a change fades the container out, swaps the child in the fade-end callback, then fades back in;
 * during the fade, setData only stores the bundle. The fields state, fragmentLast, bundle and
 * animationInProgress carry this between calls and the callback. Non-premium users who have
 * already seen an ad are also offered a premium purchase through a snackbar.
 */
package io.mitara.batterycalibration.UI;

import android.animation.Animator;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import io.mitara.batterycalibration.ADS.AdsManagerAdmob;
import io.mitara.batterycalibration.ADS.AdsManagerUnity;
import io.mitara.batterycalibration.InApp.InAppManager_;
import io.mitara.batterycalibration.R;
import io.mitara.batterycalibration.Service.BatteryService;
import io.mitara.batterycalibration.Tools.Prefs_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_battery_calibration)
public class FragmentBatteryCalibration  extends Fragment{


    private final String TAG = this.getClass().getSimpleName();

    /**
     * Current sub-state; 0, the field default, is treated as no state received yet.
     */
    int state;
    int stateSecondary;

    /**
     * Child fragment currently placed in calibration_content, or null before the first swap and
     * after onPause.
     */
    Fragment fragmentLast;

    Bundle bundle;

    @ViewById(R.id.calibration_content)
    FrameLayout content;

    /**
     * True while the fade-out runs; setData holds back forwarding during it so data does not go to
     * the fragment about to be replaced.
     */
    boolean animationInProgress;

    Snackbar snackbar;

    @Pref
    Prefs_ prefs;

    boolean isDebug = true;

    public FragmentBatteryCalibration(){

    }

    public void log(String log){
        Log.d(TAG, log);
    }

    @AfterViews
    void onAfterViews(){
        animationInProgress = false;

        // The snackbar appears only for users without the premium unlock, and only when either ad
        // manager reports having shown an ad.
        if(!prefs.inAppUnlockedPremium().get()) {

            if ( AdsManagerUnity.getInstance(getActivity()).isShowedAd() || AdsManagerAdmob.getInstance(getActivity()).isShowedAd()) {
                snackbar = Snackbar
                        .make(getView(), getString(R.string.premium_snackbar), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.dialogGate_btn_premium), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (snackbar != null) {
                                    snackbar.dismiss();
                                }

                                // A purchase starts only if none is already in progress, so
                                // repeated taps do not open a second flow.
                                if(!InAppManager_.getInstance_(getContext()).isPurchaseInProgress()) {
                                    InAppManager_.getInstance(getContext()).buy(FragmentBatteryCalibration.this.getActivity(), 100);
                                }
                            }
                        });
                snackbar.show();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause");
        // With the child cleared, the next state change creates its fragment directly, without the
        // fade.
        fragmentLast = null;
    }

    public void setNewState(int newState){
        log("setNewState: " + newState);

        // The first state is always built below. For later states, a DONE value keeps the current
        // child and only re-sends the stored bundle to it.
        if(state == 0){
            state = newState;
        }else{
            state = newState;
            if(newState == BatteryService.STATE_SUB_DONE){
                if(bundle != null){
                    setData(bundle);
                }
                return;
            }
        }

        // With a child already showing, the swap waits for the fade-out. Before views are bound,
        // content is null and the new fragment is created without animation.
        if(fragmentLast != null && content != null) {
            animationInProgress = true;

             content.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    log("onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    log("onAnimationEnd");

                    // Reads the field rather than newState, so a state set while fading is the one
                    // created.
                    createFragment(state);

                    animationInProgress = false;

                    // Delivers the bundle that setData stored during the fade, now to the new
                    // child.
                    setData(bundle);

                    content.animate().alpha(1).setListener(null).start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();

        }else{
            createFragment(newState);

            // The commit is asynchronous, so the new child usually has no views yet; each step
            // fragment that takes data keeps the bundle and shows it once its views are bound.
            setData(bundle);

        }

    }

    private void createFragment(int newState) {
        // Without a FragmentManager nothing is created, and fragmentLast keeps its old value.
        if(getFragmentManager() == null){
            log("createFragment Returning getFragmentManager = null");
            return;
        }

        // Each recognised sub-state replaces the container's content with a fresh instance of its
        // generated step fragment; any other value leaves the current child in place.
        if(newState == BatteryService.STATE_SUB_PLUG){
            fragmentLast = new FragmentCalibrationStepPlug_();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.calibration_content, fragmentLast);
            fragmentTransaction.commit();

        }else if(newState == BatteryService.STATE_SUB_DAMAGE){
            fragmentLast = new FragmentCalibrationStepDamage_();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.calibration_content, fragmentLast);
            fragmentTransaction.commit();

        }else if(newState == BatteryService.STATE_SUB_CHARGING){ //charging
            fragmentLast = new FragmentCalibrationStepCharging_();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.calibration_content, fragmentLast);
            fragmentTransaction.commit();

        }else if(newState == BatteryService.STATE_SUB_CHARGING_ERROR){
            fragmentLast = new FragmentCalibrationStepChargingError_();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.calibration_content, fragmentLast);
            fragmentTransaction.commit();

        }else if(newState == BatteryService.STATE_SUB_CALIBRATING){//calibration.
            fragmentLast = new FragmentCalibrationStepCalibrating_();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.calibration_content, fragmentLast);
            fragmentTransaction.commit();

        }else if(newState == BatteryService.STATE_SUB_DONE && fragmentLast == null){//calibration.
            fragmentLast = new FragmentCalibrationStepCalibrating_();
            if(getFragmentManager() != null) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.calibration_content, fragmentLast);
                fragmentTransaction.commit();
            }else{
                log("getFragmentManager == null");
            }
        }

    }

    public void setData(Bundle bundle){
        this.bundle = bundle;

        // The Plug step receives no data; a null bundle is stored but not forwarded.
        if(!animationInProgress){
            if(fragmentLast instanceof FragmentCalibrationStepCharging_ && bundle != null){
                ((FragmentCalibrationStepCharging_)fragmentLast).setData(bundle);
            } else if(fragmentLast instanceof FragmentCalibrationStepChargingError_ && bundle != null){
                ((FragmentCalibrationStepChargingError_)fragmentLast).setData(bundle);
            } else if(fragmentLast instanceof FragmentCalibrationStepDamage_ && bundle != null){
                ((FragmentCalibrationStepDamage_)fragmentLast).setData(bundle);
            }else if(fragmentLast instanceof FragmentCalibrationStepCalibrating_ && bundle != null){
                ((FragmentCalibrationStepCalibrating_)fragmentLast).setData(bundle);
            }
        }


    }
}
