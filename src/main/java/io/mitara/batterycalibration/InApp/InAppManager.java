/*
 * Runs in-app billing for a single premium upgrade as one app-wide instance. Construction starts
 * billing setup asynchronously, and a successful setup queries owned items; if the premium SKU is
 * among them, two preference flags are turned on. buy() checks the flags set by that setup
 * callback, then starts the purchase flow. Its result comes back through handleActivityResult()
 * and the purchase listener. Outcomes reach the rest of the app as preference writes, Otto bus
 * events, toasts and Answers events, and handlectivityBeingDestroyed() releases the helper.
 */
package io.mitara.batterycalibration.InApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import io.mitara.batterycalibration.InApp.util.IabHelper;
import io.mitara.batterycalibration.InApp.util.IabResult;
import io.mitara.batterycalibration.InApp.util.Inventory;
import io.mitara.batterycalibration.InApp.util.Purchase;
import io.mitara.batterycalibration.Otto.Events.InApp.EventInAppBillingNotSetup;
import io.mitara.batterycalibration.Otto.Events.InApp.EventInAppBillingUnaviliable;
import io.mitara.batterycalibration.Otto.Events.InApp.EventInAppPurchaseCompleted;
import io.mitara.batterycalibration.Otto.Otto;
import io.mitara.batterycalibration.Tools.Prefs_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Singleton scope lets the InAppManager_ subclass build and cache one instance, which
 * getInstance() then reuses.
 */
@EBean(scope = EBean.Scope.Singleton)
public class InAppManager {
    // Debug tag, for logging
    private static String TAG = "InAppManager";
    /**
     * Cache for the instance returned by getInstance(); once it is set, later context arguments
     * are ignored.
     */
    private static InAppManager ourInstance;

    /**
     * Only item code buy() accepts; any other value makes buy() throw.
     */
    public static final int BUY_PREMIUM = 100;

    // SKUs for our products: the premium upgrade (non-consumable)

    public static String SKU_PREMIUM_01 = "premium_01";
    public static final String SKU_TEST_PURCHASED = "android.test.purchased";
    public static final String SKU_TEST_CANCELED = "android.test.canceled";
    public static final String SKU_TEST_REFUNDED = "android.test.refunded";
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    Activity mActivity;
    AlertDialog alertDialogGate;
    /**
     * Gates log(), and therefore every complain() message as well.
     */
    private boolean isDebugEnabled = true;
    private Context mContext;
    /**
     * Written only by the setup callback: true after a successful setup with a live helper, false
     * otherwise; buy() requires it.
     */
    private boolean isSetupCompleted;
    /**
     * Starts false and turns true only on successful setup, so buy() reports billing unavailable
     * both before setup finishes and after it fails.
     */
    private boolean isBillingAviliable;
    /**
     * True from the start of buy() until the purchase listener or handleActivityResult() clears
     * it; buy() also clears it itself when it does not launch a flow.
     */
    private boolean isPurchaseInProgress;
    // The helper object
    private IabHelper mHelper;
    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener
            mGotInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                // Runs after the inventory query started by the setup callback; on success it only
                // ever sets the premium flags and never clears them.
                @Override
                public void onQueryInventoryFinished(
                        IabResult result,
                        Inventory inventory) {

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // Is it a failure?
                    if (result.isFailure()) {
                        // A failed query is only logged, so the prefs keep whatever values they
                        // held before.
                        complain("Failed to query inventory: " + result);
                        return;
                    }

                    log("\tQuery inventory was successful.");
                    log("!!! result.getMessage(): " + result.getMessage());

                    // Only the premium SKU is looked up; a non-null purchase turns both prefs on
                    // together.
                    Purchase tmp = inventory.getPurchase(SKU_PREMIUM_01);
                    if (tmp != null) {
                        log("Received data indicate that we bought " + SKU_PREMIUM_01);
                        prefs.adDisabled().put(true);
                        prefs.inAppUnlockedPremium().put(true);
                    }

                    log("Initial inventory query finished;");
                }
            };
    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                // Receives the outcome of the flow started in buy(); every failure returns early,
                // and only code 7 is treated as a completed purchase.
                @Override
                public void onIabPurchaseFinished(
                        IabResult result,
                        Purchase purchase) {
                    Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
                    // Cleared before the helper check, so the flag resets even when this method
                    // returns early.
                    isPurchaseInProgress = false;
                    // if we were disposed of in the meantime, quit.
                    if (mHelper == null) return;

                    if (result.isFailure()) {
                        // -1005: purchase canceled by the user
                        if (result.getResponse() == -1005) {
                            Toast.makeText(mContext, "Purchase canceled", Toast.LENGTH_LONG).show();
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                            .putContentName("INAPP-CANCELED-already-owned")
                            );
                        // 7: item already owned
                        } else if (result.getResponse() == 7) {
                            log("Item already owned - purchase: " + purchase);
                            prefs.adDisabled().put(true);
                            prefs.inAppUnlockedPremium().put(true);
                            // Only this branch posts EventInAppPurchaseCompleted; the success path
                            // below only writes the prefs.
                            Otto.getInstance().post(new EventInAppPurchaseCompleted());

                            Toast.makeText(mContext, "Purchased Premium", Toast.LENGTH_LONG).show();

                            return;
                        } else {
                            complain("Error purchasing: " + result);
                            Toast.makeText(mContext, "Your purchase has been canceled", Toast.LENGTH_LONG).show();
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                            .putContentName("INAPP-CANCELED")
                            );
                        }
                        return;
                    }
                    // Reached only for successful results; a false return here stops before any
                    // prefs are written.
                    if (!verifyDeveloperPayload(purchase)) {
                        Toast.makeText(mContext, "Error purchasing. Authenticity verification failed", Toast.LENGTH_LONG).show();
                        complain("Error purchasing. Authenticity verification failed.");
                        return;
                    }

                    Log.d(TAG, "Purchase successful.");

                    // Substring match: a SKU of "premium_01" passes, and so would any SKU that
                    // contains it; any other SKU leaves the prefs unchanged.
                    if (purchase.getSku().contains(SKU_PREMIUM_01)) {
                        prefs.adDisabled().put(true);
                        prefs.inAppUnlockedPremium().put(true);

                        Toast.makeText(mContext, "Disabling ADS", Toast.LENGTH_LONG).show();

                        return;
                    }
                }
            };
    @Pref
    Prefs_ prefs;

    /**
     * Protected so the InAppManager_ subclass builds it; setup is asynchronous, so both flags stay
     * false until the callback runs.
     */
    protected InAppManager(Context context) {
        prefs = new Prefs_(context);

        mContext = context;
        // Public licence key of the app, base64 encoded
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        Log.d(TAG, "Creating IAB helper.");
        // The only place the helper is created; after dispose, this instance never gets a new one.
        mHelper = new IabHelper(context, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup posts EventInAppBillingUnaviliable so listeners can react, and it
                // leaves both flags false.
                if (!result.isSuccess()) {
                    isSetupCompleted = false;
                    log("Setup finished.");
                    complain("Problem setting up in-app billing: " + result);
                    Otto.getInstance().post(new EventInAppBillingUnaviliable());
                    isBillingAviliable = false;
                    return;
                }


                // Guards against a callback that arrives with no helper; the flags stay false, so
                // buy() keeps refusing.
                if (mHelper == null) {
                    isSetupCompleted = false;
                    return;
                }
                isSetupCompleted = true;
                isBillingAviliable = true;
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Runs only after a successful setup; its listener is what restores the premium
                // prefs from the store.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    /**
     * Delegates creation to InAppManager_.getInstance_, which builds the instance from the
     * application context.
     */
    public static InAppManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = InAppManager_.getInstance_(context);
        }
        return ourInstance;
    }

    private void log(String log) {
        if (isDebugEnabled) Log.d(TAG, log);
    }

    public boolean isPurchaseInProgress() {
        return isPurchaseInProgress;
    }

    /**
     * Errors go through log(), so they are dropped when isDebugEnabled is false.
     */
    private void complain(String message) {
        log("!!!!**** IN APP Error: " + message);
    }

    private void dataSave() {
    }

    public void dataLoad() {
    }

    /**
     * Checks billing availability before helper state, so a call before setup finishes gets
     * EventInAppBillingUnaviliable rather than EventInAppBillingNotSetup.
     */
    public void buy(Activity activity, int whatToBuy) {
        log("buy() " + whatToBuy + " activity: " + activity);

        if (!isBillingAviliable) {
            log("buy() not continuing with purchase as billing is unaviliable");
            Otto.getInstance().post(new EventInAppBillingUnaviliable());
            return;
        }

        // Also refuses while the helper reports an async operation in progress or when no activity
        // is given; each refusal posts EventInAppBillingNotSetup and leaves isPurchaseInProgress
        // false.
        if (mHelper == null || !isSetupCompleted || mHelper.isDisposed() || mHelper.isAsyncInProgress() || mPurchaseFinishedListener == null || activity == null) {
            log("buy() not continuing with purchase as mhelper has not been initialized yet or setup has not yet completed");
            Otto.getInstance().post(new EventInAppBillingNotSetup());
            return;
        }

        // Set before the switch, so any branch that does not launch a flow must reset it itself.
        isPurchaseInProgress = true;

        String payload = "";

        switch (whatToBuy) {
            case BUY_PREMIUM:
                // When the prefs already say premium, the flow is skipped entirely, and no event
                // or toast tells the caller.
                if (prefs.inAppUnlockedPremium().getOr(false)) {
                    log("Not!!! Launching purchase flow for PREMIUM, data in prefs say we already have it");
                    isPurchaseInProgress = false;
                } else {
                    log("Launching purchase flow for PREMIUM");
                    // RC_REQUEST identifies this flow's activity result; the outcome arrives in
                    // mPurchaseFinishedListener.
                    mHelper.launchPurchaseFlow(activity, SKU_PREMIUM_01, RC_REQUEST,
                            mPurchaseFinishedListener, payload);

                    Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName("INAPP-VIEWED")
                    );
                }
                break;

            default:
                isPurchaseInProgress = false;
                // UnknownError is a java.lang.Error, so a catch of Exception will not stop it.
                throw new UnknownError("Unknown purchase item");
        }
    }

    /**
     * With a null or disposed helper, this returns before clearing isPurchaseInProgress.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        log("handleActivityResult()");
        if (mHelper == null || mHelper.isDisposed()) return;
        mHelper.handleActivityResult(requestCode, resultCode, data);
        // Cleared after the helper runs, whatever the request code was.
        isPurchaseInProgress = false;
    }

    /**
     * Disposes the helper but does not null it, so later buy() calls post
     * EventInAppBillingNotSetup through isDisposed() and handleActivityResult() returns early.
     */
    public void handlectivityBeingDestroyed() {
        if (mHelper != null) {
            mHelper.dispose();
        }
    }

    /**
     * Reads the developer payload of a purchase; every purchase is accepted.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        return true;
    }

    public void showPremiumDialog(Activity activity) {
    }

    /**
     * Resolves a string resource through the stored context.
     */
    private String getString(int id) {
        return mContext.getString(id);
    }
}
