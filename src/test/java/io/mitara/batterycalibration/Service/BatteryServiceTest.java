/*
 * Tests BatteryService on its own, without MainActivity_. Messages go to a Messenger built from
 * the service's onBind binder, with replyTo set to a main-looper Messenger as a client would, and
 * stateSet is called directly to check the state machine. stateSet throws UnknownError for a
 * transition it refuses, and refused() turns a missing error into a failure. Host.idle after each
 * send lets the service handle the message, and tests that reach the count set
 * CALIBRATION_INTERVAL to 1 ms.
 */
package io.mitara.batterycalibration.Service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.mitara.batterycalibration.Host;

import static android.os.BatteryManager.BATTERY_HEALTH_GOOD;
import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static io.mitara.batterycalibration.Service.BatteryService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The service protocol, driven through the service's Messenger as a client would. */
@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {

    /**
     * Built directly by Robolectric rather than through Host's startService, so Host.service is
     * not involved.
     */
    private final BatteryService service = Robolectric.setupService(BatteryService.class);
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()));

    private void send(int what) throws Exception {
        Message message = Message.obtain(null, what);
        message.replyTo = client;
        // A new Messenger wraps the service's binder for each message, and the idle lets the
        // service handle it and any reply reach the main-looper client.
        new Messenger(service.onBind(null)).send(message);
        Host.idle();
    }

    private void refused(int state) {
        try {
            service.stateSet(state);
            fail("stateSet(" + state + ") from " + service.statePrimary);
        } catch (UnknownError expected) {
        }
    }

    @Test
    public void stateSetAllowsAndRefusesTransitions() {
        // From READY only IN_PROGRESS is accepted. IN_PROGRESS is refused again but accepts
        // END_BY_USER and DONE, END_BY_USER accepts IN_PROGRESS again, and DONE accepts only
        // READY.
        assertEquals(STATE_READY, service.statePrimary);
        refused(STATE_READY);
        refused(STATE_DONE);
        refused(STATE_END_BY_USER);
        refused(STATE_SUB_PLUG);

        service.stateSet(STATE_IN_PROGRESS);
        refused(STATE_IN_PROGRESS);
        service.stateSet(STATE_END_BY_USER);
        service.stateSet(STATE_IN_PROGRESS);
        service.stateSet(STATE_DONE);
        refused(STATE_IN_PROGRESS);
        refused(STATE_DONE);
        refused(STATE_END_BY_USER);
        service.stateSet(STATE_READY);
        assertEquals(STATE_READY, service.statePrimary);
    }

    @Test
    public void unregisterStopsTheServiceOnlyWhileReady() throws Exception {
        // A client unregistering during a run does not stop the service. A fresh service still
        // READY stops itself on unregister, even without any earlier register.
        send(MSG_CLIENT_REGISTER);
        send(MSG_REQUEST_START);
        send(MSG_CLIENT_UNREGISTER);
        assertFalse(shadowOf(service).isStoppedBySelf());

        BatteryService ready = Robolectric.setupService(BatteryService.class);
        new Messenger(ready.onBind(null)).send(Message.obtain(null, MSG_CLIENT_UNREGISTER));
        Host.idle();
        assertTrue(shadowOf(ready).isStoppedBySelf());
    }

    @Test
    public void requestEndIsEndByUserBeforeTheCountEndsAndDoneAfter() throws Exception {
        // Ending before the count completes gives END_BY_USER and stops the service. Ending after
        // stateSecondary reaches SUB_DONE gives DONE.
        send(MSG_REQUEST_START);
        send(MSG_REQUEST_END);
        assertEquals(STATE_END_BY_USER, service.statePrimary);
        assertTrue(shadowOf(service).isStoppedBySelf());

        // The same object starts a second run after END_BY_USER, in line with the END_BY_USER to
        // IN_PROGRESS transition allowed above.
        send(MSG_REQUEST_START);
        CALIBRATION_INTERVAL = 1;
        Host.battery(BATTERY_PLUGGED_AC, BATTERY_STATUS_FULL, BATTERY_HEALTH_GOOD, 100);
        Host.idleUntil(() -> service.stateSecondary == STATE_SUB_DONE);
        send(MSG_REQUEST_END);
        assertEquals(STATE_DONE, service.statePrimary);
    }

    @Test
    public void endingOrDestroyingTheServiceStopsTheCount() throws Exception {
        // Two services see the same full-charge broadcast: one is ended by message and the other
        // destroyed, both right after their counts could begin.
        BatteryService destroyed = Robolectric.setupService(BatteryService.class);
        CALIBRATION_INTERVAL = 1;
        send(MSG_REQUEST_START);
        destroyed.stateSet(STATE_IN_PROGRESS);
        Host.battery(BATTERY_PLUGGED_AC, BATTERY_STATUS_FULL, BATTERY_HEALTH_GOOD, 100);
        send(MSG_REQUEST_END);
        destroyed.onDestroy();

        // A second of real time at a 1 ms interval would carry a live count well past calibrating.
        // Both services still in SUB_CALIBRATING, with no calibration stored, show their counts
        // stopped.
        Thread.sleep(1000);
        assertEquals(STATE_SUB_CALIBRATING, service.stateSecondary);
        assertEquals(STATE_SUB_CALIBRATING, destroyed.stateSecondary);
        assertEquals(0, (int) service.prefs.calibrationNumber().get());
    }
}
