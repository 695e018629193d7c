/*
 * Stores each bundle passed to setData and calls showData, whose body is empty, so the view
 * displays nothing from the data.
 */
package io.mitara.batterycalibration.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import io.mitara.batterycalibration.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_battery_stats)
public class FragmentBatteryStats extends Fragment{

    Bundle lastBundle;

    private final String TAG = this.getClass().getSimpleName();

    boolean isDebug = true;

    public FragmentBatteryStats(){

    }

    public void log(String log){
        Log.d(TAG, log);
    }

    public void setData(Bundle bundle){
        log("setData() lastBundle " + bundle );
        lastBundle = bundle;
        showData();
    }

    private void showData(){
    }
}
