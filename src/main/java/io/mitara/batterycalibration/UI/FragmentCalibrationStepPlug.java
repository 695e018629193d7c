package io.mitara.batterycalibration.UI;

import android.support.v4.app.Fragment;

import io.mitara.batterycalibration.R;

import org.androidannotations.annotations.EFragment;

/**
 * Plug step screen, shown for state 800 until a charger is connected.
 */
@EFragment(R.layout.fragment_calibration_step_01_plug)
public class FragmentCalibrationStepPlug extends Fragment {

    public FragmentCalibrationStepPlug() {
    }
}
