/*
 * Drives whole calibration runs through MainActivity_ as a user would: taps, menu items and dialog
 * buttons on the activity, battery states sent as sticky broadcasts by Host.battery, and the
 * service's timed count waited out with Host.idleUntil. Host.startMain resets static state and
 * sets CALIBRATION_INTERVAL to 1 ms, so a count to 100 ends quickly. Assertions read the
 * activity's statePrimary, the fragment in main_container (screen) or calibration_content (step),
 * view texts, the service notification and Prefs_ counters. startRun, calibrateToFull and
 * finishSuccessfulRun chain these steps so a test can begin after a finished run.
 */
package io.mitara.batterycalibration;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import io.mitara.batterycalibration.Service.BatteryService;
import io.mitara.batterycalibration.Tools.Prefs_;
import io.mitara.batterycalibration.UI.FragmentBatteryCalibration_;
import io.mitara.batterycalibration.UI.FragmentCalibrationStepCalibrating_;
import io.mitara.batterycalibration.UI.FragmentCalibrationStepChargingError_;
import io.mitara.batterycalibration.UI.FragmentCalibrationStepCharging_;
import io.mitara.batterycalibration.UI.FragmentCalibrationStepDamage_;
import io.mitara.batterycalibration.UI.FragmentCalibrationStepDone_;
import io.mitara.batterycalibration.UI.FragmentCalibrationStepPlug_;
import io.mitara.batterycalibration.UI.FragmentStart_;

import static android.os.BatteryManager.BATTERY_HEALTH_DEAD;
import static android.os.BatteryManager.BATTERY_HEALTH_GOOD;
import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static android.os.BatteryManager.BATTERY_STATUS_NOT_CHARGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A calibration run driven from MainActivity_ with BatteryService joined by Host. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {

    /**
     * Assigned by startRun or Host.startMain; every helper below reads views from it, so none may
     * run before it is set.
     */
    private MainActivity_ activity;
    /**
     * Writes the same shared preferences the app reads, so values put here before startRun steer
     * the run (ad gate, rating dialog), and the counters it stores can be checked afterwards.
     */
    private final Prefs_ prefs = new Prefs_(RuntimeEnvironment.getApplication());

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Idling lets the click's messages to the service, and the fragment changes they cause,
        // finish before the caller asserts.
        Host.idle();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * The inner step inside the calibration screen. It changes with each battery broadcast while
     * the outer screen stays FragmentBatteryCalibration_.
     */
    private Fragment step() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.calibration_content);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String notificationText() {
        // Fails with a NullPointerException if nothing is posted under NOTIFICATION_ID, so it is
        // only called while a run is active.
        return Host.notification(BatteryService.NOTIFICATION_ID).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void assertEndedByUserOnTheStartScreen() {
        // Shared by the paths that end without a completed count (stop from the menu, charge
        // error, damage): each leaves STATE_END_BY_USER and the start screen.
        assertEquals(BatteryService.STATE_END_BY_USER, activity.statePrimary);
        assertTrue(screen() instanceof FragmentStart_);
    }

    /** Starts the app and taps the start screen, which starts a run when no ad is due. */
    private void startRun() throws Exception {
        activity = Host.startMain();
        // The same view id is the tap target on the start screen, the damage step and the done
        // screen, which is why later taps reuse it.
        tap(R.id.calibration_step_02_root);
    }

    /** Charges to 100% and idles until the count has reached 100 and the screen takes a tap. */
    private void calibrateToFull() throws Exception {
        Host.battery(BATTERY_PLUGGED_AC, BATTERY_STATUS_FULL, BATTERY_HEALTH_GOOD, 100);
        // idleUntil stops after 2000 rounds without failing, so a count that never ends is caught
        // by the assertions that follow, not here.
        Host.idleUntil(() -> activity.findViewById(R.id.calibration_step_03_iv).isShown());
    }

    private void finishSuccessfulRun() throws Exception {
        startRun();
        calibrateToFull();
        // The first tap ends the finished run and opens the done screen; the second, on the done
        // screen, returns to the start screen in STATE_READY.
        tap(R.id.calibration_root);
        tap(R.id.calibration_step_02_root);
    }

    @Test
    public void tapOnTheStartScreenStartsARun() throws Exception {
        startRun();

        assertEquals(BatteryService.STATE_IN_PROGRESS, activity.statePrimary);
        assertTrue(screen() instanceof FragmentBatteryCalibration_);
    }

    @Test
    public void adGateShowsTheUnityAdAfterTheFirstCalibrationUnlessPremium() throws Exception {
        // calibrationIsFirst at 1 is what a successful run stores. With it, the start tap shows
        // the ad instead of starting, so the state stays READY until a second tap.
        prefs.calibrationIsFirst().put(1);
        startRun();
        assertEquals(BatteryService.STATE_READY, activity.statePrimary);

        tap(R.id.calibration_step_02_root);
        assertEquals(BatteryService.STATE_IN_PROGRESS, activity.statePrimary);

        // With premium, the ad gate is skipped even though calibrationIsFirst is still 1, and a
        // single tap starts the run.
        prefs.inAppUnlockedPremium().put(true);
        startRun();
        assertEquals(BatteryService.STATE_IN_PROGRESS, activity.statePrimary);
    }

    @Test
    public void batteryBroadcastsGiveEachStepWithItsNotification() throws Exception {
        startRun();
        // The wake lock is taken as soon as the run starts and, as checked further down, is still
        // held after the count completes.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Unplugged gives the Plug step. Plugged and charging gives the Charging step, with the
        // level shown over scale 100, so 87 reads "87%".
        Host.battery(0, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, 40);
        assertTrue(step() instanceof FragmentCalibrationStepPlug_);
        assertEquals(activity.getString(R.string.notification_calibration_plug), notificationText());

        Host.battery(BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING, BATTERY_HEALTH_GOOD, 87);
        assertTrue(step() instanceof FragmentCalibrationStepCharging_);
        assertEquals("87%", text(R.id.calibration_step_02_tv_charge));
        assertEquals(activity.getString(R.string.notification_calibration_charging), notificationText());

        // A 10 ms interval instead of startMain's 1 ms slows the count enough for the label to be
        // caught below 100% while it runs.
        BatteryService.CALIBRATION_INTERVAL = 10;
        Host.battery(BATTERY_PLUGGED_AC, BATTERY_STATUS_FULL, BATTERY_HEALTH_GOOD, 100);
        assertTrue(step() instanceof FragmentCalibrationStepCalibrating_);
        assertEquals(activity.getString(R.string.notification_calibration_progress), notificationText());
        // At full charge the label first reads 100% from the broadcast, then the count takes it
        // over. Any other text means the count has started, shown as one or two digits.
        Host.idleUntil(() -> !text(R.id.calibration_step_02_tv_charge).equals("100%"));
        assertTrue(text(R.id.calibration_step_02_tv_charge).matches("[0-9]{1,2}%"));

        Host.idleUntil(() -> activity.findViewById(R.id.calibration_step_03_iv).isShown());
        assertEquals("100%", text(R.id.calibration_step_02_tv_charge));
        assertEquals(activity.getString(R.string.notification_calibration_completed), notificationText());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // One more second of looper time lets the image's animation finish, so its opacity and its
        // place below the charge label are checked at their final values.
        Host.idle();
        ImageView image = activity.findViewById(R.id.calibration_step_03_iv);
        assertEquals(255, image.getImageAlpha());
        assertEquals(1f, image.getAlpha(), 0f);
        TextView charge = activity.findViewById(R.id.calibration_step_02_tv_charge);
        assertTrue(image.getY() >= charge.getY() + charge.getHeight());
    }

    @Test
    public void successfulRunEndsOnTheDoneScreenAndStoresItsCounters() throws Exception {
        startRun();
        calibrateToFull();
        tap(R.id.calibration_root);

        assertEquals(BatteryService.STATE_DONE, activity.statePrimary);
        assertTrue(screen() instanceof FragmentCalibrationStepDone_);
        assertEquals("Battery calibration - successful", text(R.id.calibration_step_04_done_tv_primary));
        // A successful run sets calibrationNumber to 1 and calibrationIsFirst to 1, which arms the
        // ad gate for the next start, and records the time of success.
        assertEquals(1, (int) prefs.calibrationNumber().get());
        assertEquals(1, (int) prefs.calibrationIsFirst().get());
        assertTrue(prefs.calibrationLastSuccessfullOccurence().get() > 0);

        tap(R.id.calibration_step_02_root);
        assertTrue(screen() instanceof FragmentStart_);
        assertEquals(BatteryService.STATE_READY, activity.statePrimary);
        // Back on the start screen the wake lock is released, and no rating dialog appears because
        // the count is 1, below the 5 that showDialogRating needs.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void secondRunStartsAfterASuccessfulOne() throws Exception {
        finishSuccessfulRun();

        // After a success, calibrationIsFirst is 1, so the first tap goes to the ad and only the
        // second starts the next run.
        tap(R.id.calibration_step_02_root);
        tap(R.id.calibration_step_02_root);

        assertEquals(BatteryService.STATE_IN_PROGRESS, activity.statePrimary);
        assertTrue(screen() instanceof FragmentBatteryCalibration_);
    }

    @Test
    public void ratingDialogFromTheFifthSuccessRateOpensTheStore() throws Exception {
        // Starting at 4, the finished run brings calibrationNumber to 5, the first count at which
        // the rating dialog opens on return to the start screen.
        prefs.calibrationNumber().put(4);
        finishSuccessfulRun();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        Intent market = shadowOf(activity).getNextStartedActivity();
        // The positive button opens the store page for the app's package and marks the app as
        // rated.
        assertEquals("market://details?id=io.mitara.batterycalibration", market.getDataString());
        assertTrue(prefs.ratingRated().get());
    }

    @Test
    public void ratingDialogRules() throws Exception {
        activity = Host.startMain();
        prefs.calibrationSuccesfull().put(true);
        prefs.calibrationNumber().put(4);
        // showDialogRating needs calibrationSuccesfull and a count of at least 5: at 4 it returns
        // false. At 5 it shows the dialog and clears the flag.
        assertFalse(activity.showDialogRating());

        prefs.calibrationNumber().put(5);
        assertTrue(activity.showDialogRating());
        assertFalse(prefs.calibrationSuccesfull().get());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        // Postponing sets ratingPostponed and resets the count to 1. The threshold then becomes
        // 10: 9 gives false and 10 shows the dialog again.
        assertTrue(prefs.ratingPostponed().get());
        assertEquals(1, (int) prefs.calibrationNumber().get());

        prefs.calibrationSuccesfull().put(true);
        prefs.calibrationNumber().put(9);
        assertFalse(activity.showDialogRating());
        prefs.calibrationNumber().put(10);
        assertTrue(activity.showDialogRating());
    }

    @Test
    public void stopMenuOfTheChargingStepAsksFirst() throws Exception {
        startRun();
        Host.battery(BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING, BATTERY_HEALTH_GOOD, 50);

        // The stop item asks first. The neutral button leaves the run and its Charging step
        // unchanged, and the negative button ends the run.
        shadowOf(activity).clickMenuItem(R.id.action_callibration_stop);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle();
        assertEquals(BatteryService.STATE_IN_PROGRESS, activity.statePrimary);
        assertTrue(step() instanceof FragmentCalibrationStepCharging_);

        shadowOf(activity).clickMenuItem(R.id.action_callibration_stop);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEndedByUserOnTheStartScreen();
    }

    @Test
    public void chargeErrorShowsTheStatusThenTheDoneScreen() throws Exception {
        startRun();
        Host.battery(BATTERY_PLUGGED_AC, BATTERY_STATUS_NOT_CHARGING, BATTERY_HEALTH_GOOD, 50);
        assertTrue(step() instanceof FragmentCalibrationStepChargingError_);
        // Plugged but NOT_CHARGING selects the charging-error step, which puts the status text in
        // the charge label in place of a level.
        assertEquals("Battery is not charging", text(R.id.calibration_step_02_tv_charge));
        assertEquals(activity.getString(R.string.notification_calibration_charging_error), notificationText());

        tap(R.id.calibration_root);
        assertEquals("Charge error", text(R.id.calibration_step_04_done_tv_primary));
        // The error path ends on the done screen with "Charge error" and leaves
        // calibrationSuccesfull false; the next tap ends the run as by user.
        assertFalse(prefs.calibrationSuccesfull().get());

        tap(R.id.calibration_step_02_root);
        assertEndedByUserOnTheStartScreen();
    }

    @Test
    public void batteryDamageShowsTheHealthThenTheDoneScreen() throws Exception {
        startRun();
        // Health DEAD selects the damage step even though the status is charging, and the health
        // text goes to the secondary label.
        Host.battery(BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING, BATTERY_HEALTH_DEAD, 50);
        assertTrue(step() instanceof FragmentCalibrationStepDamage_);
        assertEquals("Battery is Dead", text(R.id.calibration_step_02_tv_charge_secondary));
        assertEquals(activity.getString(R.string.notification_calibration_damage), notificationText());

        tap(R.id.calibration_step_02_root);
        assertEquals("Battery damage", text(R.id.calibration_step_04_done_tv_primary));

        tap(R.id.calibration_step_02_root);
        assertEndedByUserOnTheStartScreen();
    }
}
