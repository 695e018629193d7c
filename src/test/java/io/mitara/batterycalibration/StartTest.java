/*
 * Robolectric test that starts the main activity through Host and checks the first screen: the
 * activity's primary state is the battery service's ready state, and its main container holds the
 * start fragment.
 */
package io.mitara.batterycalibration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.mitara.batterycalibration.Service.BatteryService;
import io.mitara.batterycalibration.UI.FragmentStart_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsOnTheStartScreen() throws Exception {
        MainActivity_ activity = Host.startMain();

        assertEquals(BatteryService.STATE_READY, activity.statePrimary);
        // The instanceof check also fails when the container holds no fragment, since
        // findFragmentById then returns null.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof FragmentStart_);
    }
}
