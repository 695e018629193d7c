/*
 * Exercises the premium purchase paths through InAppManager: the menu item, the settings switch,
 * the snackbar on the calibration screen, and the inventory query at startup.
 * IabHelper.recordOwnedSku marks the premium SKU as owned, so a purchase or inventory query
 * unlocks premium; otherwise a purchase ends with the "Purchase canceled" toast. Host.resetStatics
 * clears the owned SKUs and the Otto bus's handlers, so tests that skip startMain call it
 * themselves before building an activity. Billing events posted on the bus show toasts on
 * whichever screen is registered.
 */
package io.mitara.batterycalibration;

import android.support.v7.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.mitara.batterycalibration.InApp.InAppManager;
import io.mitara.batterycalibration.InApp.util.IabHelper;
import io.mitara.batterycalibration.Otto.Events.InApp.EventInAppBillingNotSetup;
import io.mitara.batterycalibration.Otto.Events.InApp.EventInAppBillingUnaviliable;
import io.mitara.batterycalibration.Otto.Otto;
import io.mitara.batterycalibration.Tools.Prefs_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The premium purchase through InAppManager and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Toast texts exactly as the app spells them, since the assertions compare whole strings.
     */
    private static final String UNAVAILABLE = "In App purchases are not aviliable on this device";
    private static final String NOT_SET_UP = "In App purchases setup is in progress, please try again later";

    private final Prefs_ prefs = new Prefs_(RuntimeEnvironment.getApplication());

    @Test
    public void premiumMenuStartsThePurchaseAndTheUnpaidAnswerShowsItsToast() throws Exception {
        MainActivity_ activity = Host.startMain();
        shadowOf(activity).clickMenuItem(R.id.action_premium);
        Host.idle();

        assertEquals("Purchase canceled", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.inAppUnlockedPremium().get());
    }

    @Test
    public void secondPurchaseIsNotStartedWhileOneIsInProgress() throws Exception {
        MainActivity_ activity = Host.startMain();
        // Both clicks land before idling, so the second arrives while the first purchase is
        // pending and starts nothing; only one toast is shown.
        shadowOf(activity).clickMenuItem(R.id.action_premium);
        shadowOf(activity).clickMenuItem(R.id.action_premium);
        Host.idle();

        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Purchase canceled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownedPremiumUnlocksAtTheInventoryQuery() throws Exception {
        // Statics are reset by hand because startMain is not used. The SKU must be recorded after
        // the reset, which clears it, and before setup runs the inventory query.
        Host.resetStatics();
        IabHelper.recordOwnedSku(InAppManager.SKU_PREMIUM_01);
        Robolectric.buildActivity(MainActivity_.class).setup();

        assertTrue(prefs.inAppUnlockedPremium().get());
    }

    @Test
    public void alreadyOwnedPurchaseSetsPremiumAndRefreshesTheOpenSettings() throws Exception {
        MainActivity_ main = Host.startMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Ownership is recorded after settings opened, so the purchase started by the switch, not
        // the startup query, finds it.
        IabHelper.recordOwnedSku(InAppManager.SKU_PREMIUM_01);
        SwitchCompat automatic = (SwitchCompat) settings.findViewById(R.id.settings_switch_calibration_automatic);

        // The click starts the purchase and leaves the switch unchecked. The purchase completes on
        // idling with "Purchased Premium", and only a second click turns the switch on.
        automatic.performClick();
        assertFalse(automatic.isChecked());
        Host.idle();
        assertEquals("Purchased Premium", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.inAppUnlockedPremium().get());

        automatic.performClick();
        assertTrue(prefs.settingsCalibrationAutomatic().get());
    }

    @Test
    public void snackbarOnTheCalibrationScreenStartsThePurchaseAfterAnAd() throws Exception {
        // With calibrationIsFirst at 1, the first tap shows the ad and the second starts the run.
        // On the calibration screen the snackbar's action then starts the purchase.
        prefs.calibrationIsFirst().put(1);
        MainActivity_ activity = Host.startMain();
        activity.findViewById(R.id.calibration_step_02_root).performClick();
        activity.findViewById(R.id.calibration_step_02_root).performClick();
        Host.idle();

        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Host.idle();
        assertEquals("Purchase canceled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billingEventsShowTheirToastsOnTheStartScreenAndInSettingsOnceInThreeSeconds() throws Exception {
        Host.startMain();
        Otto.getInstance().post(new EventInAppBillingUnaviliable());
        assertEquals(UNAVAILABLE, ShadowToast.getTextOfLatestToast());
        Otto.getInstance().post(new EventInAppBillingNotSetup());
        assertEquals(NOT_SET_UP, ShadowToast.getTextOfLatestToast());

        // Resetting clears the bus's handlers, so only the settings activity built next receives
        // the events.
        Host.resetStatics();
        Robolectric.buildActivity(SettingsActivity_.class).setup();
        Otto.getInstance().post(new EventInAppBillingUnaviliable());
        Otto.getInstance().post(new EventInAppBillingNotSetup());
        Otto.getInstance().post(new EventInAppBillingNotSetup());
        // Two toasts came from the start screen, so of the three events posted in settings only
        // two produce toasts, the last being the not-set-up one.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(NOT_SET_UP, ShadowToast.getTextOfLatestToast());
    }
}
