/*
 * Opens the About and Settings activities the way the start screen's menu does. openFromMenu
 * starts MainActivity_ through Host.startMain, clicks the item and builds the target from the
 * intent the click started. The settings tests flip switches and move the calibration-period
 * seekbar, checking both the view and the Prefs_ value it writes. Without premium, the automatic
 * switch and the seekbar snap back, and the purchase attempt ends with a toast. Both screens are
 * checked to navigate up to MainActivity_ and finish, which Host.UpNavigation makes observable.
 */
package io.mitara.batterycalibration;

import android.content.Intent;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.mitara.batterycalibration.Tools.Prefs_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The About and Settings screens opened from the start screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private final Prefs_ prefs = new Prefs_(RuntimeEnvironment.getApplication());
    private SettingsActivity_ settings;

    /**
     * Returns the intent the menu click started; startMain also resets statics, so each opened
     * screen starts from a fresh process state.
     */
    private Intent openFromMenu(int item) throws Exception {
        MainActivity_ main = Host.startMain();
        shadowOf(main).clickMenuItem(item);
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertGoesUpToMain(android.app.Activity activity) {
        // Under Host.UpNavigation the up button starts the parent and finishes this activity, and
        // the two assertions check each half.
        activity.findViewById(R.id.home).performClick();
        assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private void openSettings() throws Exception {
        settings = Robolectric.buildActivity(SettingsActivity_.class, openFromMenu(R.id.action_settings)).setup().get();
    }

    private SwitchCompat toggle(int id) {
        SwitchCompat view = (SwitchCompat) settings.findViewById(id);
        view.performClick();
        return view;
    }

    private AppCompatSeekBar seekbar() {
        return (AppCompatSeekBar) settings.findViewById(R.id.settings_seekbar_calibration_period);
    }

    private String periodLabel() {
        return ((TextView) settings.findViewById(R.id.settings_tv_calibration_period)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndGoesUp() throws Exception {
        AboutActivity_ about = Robolectric.buildActivity(AboutActivity_.class, openFromMenu(R.id.action_about)).setup().get();

        assertEquals("Version 1.5", ((TextView) about.findViewById(R.id.about_tv_version)).getText().toString());
        assertGoesUpToMain(about);
    }

    @Test
    public void settingsWithoutPremiumSaveTheSwitchesAndSnapBackThePremiumControls() throws Exception {
        openSettings();
        // Without premium the period reads "Disabled", and the seekbar sits disabled at position
        // 1.
        assertEquals("Disabled", periodLabel());
        assertEquals(1, seekbar().getProgress());
        assertFalse(seekbar().isEnabled());

        // Each switch writes its checked state: both notification switches turn off on the first
        // click, and the stored values follow.
        assertFalse(toggle(R.id.settings_switch_notification_sound).isChecked());
        assertFalse(prefs.settingsNotificationSound().get());
        assertFalse(toggle(R.id.settings_switch_notification_charging).isChecked());
        assertFalse(prefs.settingsNotificationCharging().get());

        // Without premium, clicking the automatic switch leaves it unchecked and its preference
        // false.
        assertFalse(toggle(R.id.settings_switch_calibration_automatic).isChecked());
        assertFalse(prefs.settingsCalibrationAutomatic().get());
        // Moving the seekbar without premium snaps it back to 1. The purchase that follows is
        // answered unpaid, shown as the "Purchase canceled" toast once the looper has idled.
        seekbar().setProgress(3);
        assertEquals(1, seekbar().getProgress());
        Host.idle();
        assertEquals("Purchase canceled", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.inAppUnlockedPremium().get());

        assertGoesUpToMain(settings);
    }

    @Test
    public void settingsWithPremiumSaveThePeriodAndSwitchTheDependentControls() throws Exception {
        prefs.inAppUnlockedPremium().put(true);
        openSettings();

        // With premium one click turns automatic calibration on. That enables the seekbar,
        // disables the charging-notification switch and labels position 1 "Every 3 days".
        assertTrue(toggle(R.id.settings_switch_calibration_automatic).isChecked());
        assertTrue(prefs.settingsCalibrationAutomatic().get());
        assertTrue(seekbar().isEnabled());
        assertFalse(settings.findViewById(R.id.settings_switch_notification_charging).isEnabled());
        assertEquals("Every 3 days", periodLabel());

        String[] labels = {"Every week", "Every 3 days", "Every day", "Every charging"};
        // Walking from 3 down to 0 checks each position's label and that the position number
        // itself is what settingsCalibrationPeriod stores.
        for (int position = 3; position >= 0; position--) {
            seekbar().setProgress(position);
            assertEquals(labels[position], periodLabel());
            assertEquals(position, (int) prefs.settingsCalibrationPeriod().get());
        }

        // Turning automatic calibration off reverses both dependent controls and shows "Disabled"
        // again.
        toggle(R.id.settings_switch_calibration_automatic);
        assertFalse(prefs.settingsCalibrationAutomatic().get());
        assertFalse(seekbar().isEnabled());
        assertTrue(settings.findViewById(R.id.settings_switch_notification_charging).isEnabled());
        assertEquals("Disabled", periodLabel());
    }
}
