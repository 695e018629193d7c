/*
 * Checks what the app does when the power-connected broadcast arrives, depending on stored
 * preferences. With automatic calibration on and its period passed, it starts BatteryService in a
 * run. Otherwise it may post a charging notification. Each test writes preferences through Prefs_,
 * sends the broadcast and idles the main looper via Host, then inspects the started service,
 * Host.service and the notification posted under id 607. freshProcess resets Host's static state
 * first, so a service or singleton left by an earlier test cannot leak into the next.
 */
package io.mitara.batterycalibration.Battery;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.mitara.batterycalibration.Host;
import io.mitara.batterycalibration.Service.BatteryService;
import io.mitara.batterycalibration.Tools.Prefs_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BatteryStateReceiver_ from the manifest on ACTION_POWER_CONNECTED. */
@RunWith(RobolectricTestRunner.class)
public class PowerConnectedTest {

    /**
     * Milliseconds in one day, used to place the last successful calibration a whole number of
     * days in the past.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context app = RuntimeEnvironment.getApplication();
    private final Prefs_ prefs = new Prefs_(app);

    @Before
    public void freshProcess() throws Exception {
        Host.resetStatics();
    }

    private void powerConnected() {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // The receiver and any service it starts do their work through the main looper, so their
        // effects are only visible after idling.
        Host.idle();
    }

    private Notification chargingNotification() {
        return Host.notification(607);
    }

    @Test
    public void automaticCalibrationStartsTheServiceInProgress() {
        prefs.settingsCalibrationAutomatic().put(true);
        powerConnected();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(started.getBooleanExtra(BatteryService.REQUEST_AUTOMATIC_CALIBRATION, false));
        // A run in progress shows up as the service's foreground notification, and in that case no
        // separate charging notification is posted.
        assertNotNull(shadowOf(Host.service).getLastForegroundNotification());
        assertNull(chargingNotification());
    }

    @Test
    public void automaticCalibrationWaitsForItsPeriod() {
        prefs.settingsCalibrationAutomatic().put(true);
        // A period of -1 matches none of the seekbar positions (0 to 3) checked in
        // MenuScreensTest, and with it even a week-old success starts nothing.
        prefs.settingsCalibrationPeriod().put(-1);
        prefs.calibrationLastSuccessfullOccurence().put(System.currentTimeMillis() - 7 * DAY);
        powerConnected();
        assertNull(Host.service);

        prefs.settingsCalibrationPeriod().put(0);
        // Period 0 is the "Every week" position: six days since the last success is too soon, and
        // seven days starts the service.
        prefs.calibrationLastSuccessfullOccurence().put(System.currentTimeMillis() - 6 * DAY);
        powerConnected();
        assertNull(Host.service);

        prefs.calibrationLastSuccessfullOccurence().put(System.currentTimeMillis() - 7 * DAY);
        powerConnected();
        assertNotNull(Host.service);
    }

    @Test
    public void withoutAutomaticCalibrationTheChargingNotificationFollowsItsSetting() {
        // Automatic calibration is never switched on here, so only the charging switch decides
        // whether the notification is posted, and the service is not started either way.
        prefs.settingsNotificationCharging().put(false);
        powerConnected();
        assertNull(chargingNotification());

        prefs.settingsNotificationCharging().put(true);
        powerConnected();
        assertEquals("Tap here to start calibration", chargingNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(Host.service);
    }
}
