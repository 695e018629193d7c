/*
 * Runs a bound Android service that drives a battery calibration run through a two-level state
 * machine and reports each change to one client over a Messenger. A client binds, sends
 * MSG_CLIENT_REGISTER with its replyTo Messenger, then MSG_REQUEST_START. On IN_PROGRESS, stateSet
 * takes a wake lock, goes foreground and registers PowerConnectionReceiver for battery broadcasts.
 * The receiver sets the secondary state from plug, health, level and charging status. At 100
 * percent it starts a Timer that counts past 100 and then records the run in Prefs_. Changes are
 * pushed through statePublish to sendMessage, which is called from both the main thread and the
 * Timer thread.
 */
package io.mitara.batterycalibration.Service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import io.mitara.batterycalibration.Tools.Prefs_;

import java.util.Timer;
import java.util.TimerTask;

public class BatteryService extends Service {

    private final String TAG = getClass().getSimpleName();

    Prefs_ prefs;

    public void log(String log) {
        Log.d(TAG, log);
    }

    boolean isDebug = true;

    public static final int MSG_REQUEST_STATE = 400;
    public static final int MSG_REQUEST_START = 410;
    public static final int MSG_REQUEST_END = 420;

    /**
     * These are what codes for IncomingHandler. MSG_STATE_CHANGED is the code this service sends
     * back, with arg1 carrying the primary state and arg2 the secondary state.
     */
    public static final int MSG_CLIENT_REGISTER = 10;
    public static final int MSG_CLIENT_UNREGISTER = 20;
    public static final int MSG_STATE_CHANGED = 100;

    /**
     * These are bundle keys in the MSG_STATE_CHANGED data. sendMessage overwrites the two state
     * keys with the current fields just before sending, so a bundle built earlier still carries
     * the latest states.
     */
    public static final String EXTRA_STATE_PRIMARY = "EXTRA_STATE_PRIMARY";
    public static final String EXTRA_STATE_SECONDARY = "EXTRA_STATE_SECONDARY";
    public static final String EXTRA_PERCENTAGE = "EXTRA_PERCENTAGE";
    public static final String EXTRA_CHARGING_ERROR = "EXTRA_CHARGING_ERROR";
    public static final String EXTRA_DAMAGE = "EXTRA_DAMAGE";

    /**
     * This is a boolean extra on a start intent; when it is true, onStartCommand begins a run
     * without a bound client asking for one.
     */
    public static final String REQUEST_AUTOMATIC_CALIBRATION = "REQUEST_AUTOMATIC_CALIBRATION";

    //// STATES

    public static final int STATE_READY = 700;
    /**
     * These are the primary states: READY after onCreate, IN_PROGRESS once a run starts, then DONE
     * or END_BY_USER, each of which calls stopSelf. stateSet decides which moves are allowed.
     */
    public static final int STATE_IN_PROGRESS = 710;
    public static final int STATE_DONE = 720;
    public static final int STATE_END_BY_USER = 730;

    /**
     * These are the secondary states, set only by PowerConnectionReceiver and the calibration
     * timer. They tell where the run is within IN_PROGRESS and choose the notification text.
     */
    public static final int STATE_SUB_PLUG = 800;
    public static final int STATE_SUB_CHARGING = 810;
    public static final int STATE_SUB_CHARGING_ERROR = 820;
    public static final int STATE_SUB_DAMAGE = 830;
    public static final int STATE_SUB_CALIBRATING = 840;
    public static final int STATE_SUB_DONE = 850;

    /**
     * The same id is used for startForeground and the later notify calls, so each state
     * notification replaces the foreground one instead of adding another.
     */
    public static final int NOTIFICATION_ID = 968;

    /**
     * Both start at 0 in onCreate, a value matching no state constant, so the first
     * stateSet(STATE_READY) passes its duplicate check.
     */
    int statePrimary;
    int stateSecondary;


    ManagerWakeLock mManagerWakeLock;
    PowerConnectionReceiver powerConnectionReceiver;

    /**
     * Only one client is held at a time; a new MSG_CLIENT_REGISTER replaces the previous one. The
     * field is volatile because the Timer thread reads it in sendMessage.
     */
    volatile Messenger mClient;
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * This is the last payload for statePublish. It stays null until the first battery broadcast,
     * and until then messages go out with no data.
     */
    Bundle batteryBundle;
    /**
     * Both are null except while the count runs; the task sets them back to null itself when it
     * reaches the end.
     */
    Timer timer;
    TimerTask calibrationTask;
    /**
     * This is the number of milliseconds between count ticks. onCreate sets it to 500, so the
     * 101st tick runs 100 + 100 × 500 = 50,100 ms after 100 percent is seen.
     */
    public static int CALIBRATION_INTERVAL = 1000;
    /**
     * The count goes from 0 up to 101 and resets each time 100 percent is reached; the values 1 to
     * 100 are sent as EXTRA_PERCENTAGE.
     */
    int calibrationPercentage = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        log("onCreate()");
        CALIBRATION_INTERVAL = 500;
        prefs = new Prefs_(getApplicationContext());
        statePrimary = 0;
        stateSecondary = 0;
        mManagerWakeLock = new ManagerWakeLock(this);

        // READY is published at once, before any client has registered; a client receives the
        // state again when it registers.
        stateSet(STATE_READY);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("onStartCommand()");
        // A null intent takes the else branch. START_REDELIVER_INTENT has the system restart the
        // service with this same intent if it is killed, so the run is requested again.
        if (intent != null && intent.getBooleanExtra(REQUEST_AUTOMATIC_CALIBRATION, false)) {

            stateSet(STATE_IN_PROGRESS);

            return START_REDELIVER_INTENT;
        } else {
            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy()");
        // This does nothing when no run was started, since ManagerWakeLock releases the lock only
        // when it is held.
        mManagerWakeLock.wakeLockRelease();
        // The receiver is non-null only once a run has started, which is when it gets registered.
        if (powerConnectionReceiver != null) {
            getApplicationContext().unregisterReceiver(powerConnectionReceiver);
        }
        // A calibration count still running stops with the service.
        final Timer running = timer;
        if (running != null) {
            running.cancel();
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        log("onBind()");
        return mMessenger.getBinder();
    }

    /**
     * arg1 and arg2 carry the given states, while the bundle gets the service's current fields;
     * statePublish passes the same values for both. A RemoteException means the client's process
     * is gone, so the client is dropped and later sends are skipped.
     */
    public void sendMessage(int type, int statePrimary, int stateSecondary, Bundle data) {
        log("sendMessage  type: " + type + " value1: " + statePrimary + "  value2: " + stateSecondary);
        // The timer thread sends too, so the client is read once: an unregister on the main thread
        // cannot null it between the check and the send.
        final Messenger client = mClient;
        if (client != null) {
            try {
                Message message = Message.obtain(null, type, statePrimary, stateSecondary);

                if (data != null) {
                    data.putInt(EXTRA_STATE_PRIMARY, this.statePrimary);
                    data.putInt(EXTRA_STATE_SECONDARY, this.stateSecondary);
                    message.setData(data);
                }
                client.send(message);

            } catch (RemoteException e) {
                e.printStackTrace();
                mClient = null;
            }
        } else {
            log("not sending message as client is dead");

        }
    }


    /**
     * Moves the primary state and publishes at the end unless it throws. Allowed moves: READY from
     * anything but READY; IN_PROGRESS unless the state is already IN_PROGRESS or DONE; DONE and
     * END_BY_USER only from IN_PROGRESS or END_BY_USER. Any other move, or an unknown code, throws
     * UnknownError, which is not caught here.
     */
    public void stateSet(int state) {
        switch (state) {
            case STATE_IN_PROGRESS:

                if (statePrimary == STATE_IN_PROGRESS) {
                    throw new UnknownError("statePrimary  already equals STATE_IN_PROGRESS ");
                } else if (statePrimary == STATE_DONE) {
                    throw new UnknownError("statePrimary   equals STATE_DONE ");
                } else {

                    statePrimary = STATE_IN_PROGRESS;
                    // Keeps the CPU running while the screen is off; onDestroy releases it.
                    mManagerWakeLock.wakeLockAcquire();

                    // Put to forgeround notification
                    startForeground(NOTIFICATION_ID, ManagerNotification.getNotification(getApplicationContext()));

                    if (powerConnectionReceiver == null) {
                        powerConnectionReceiver = new PowerConnectionReceiver();
                    }
                    // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the
                    // current battery state straight away and onReceive runs without waiting for a
                    // change.
                    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    getApplicationContext().registerReceiver(powerConnectionReceiver, ifilter);


                }

                break;
            case STATE_READY:
                if (statePrimary == STATE_READY) {
                    throw new UnknownError("statePrimary  already equals STATE_READY ");

                } else {
                    statePrimary = STATE_READY;
                }

                break;

            case STATE_DONE:
                if (statePrimary == STATE_READY) {
                    throw new UnknownError("statePrimary  a equals STATE_READY should be STATE_IN_PROGRESS ");
                } else if (statePrimary == STATE_DONE) {
                    throw new UnknownError("statePrimary already  equals STATE_DONE ");
                } else {
                    // The client gets this state published here and once more after the switch.
                    // stopSelf ends a service that is still bound only after its clients unbind.
                    statePrimary = STATE_DONE;
                    statePublish();
                    stopSelf();
                }
                break;

            case STATE_END_BY_USER:
                if (statePrimary == STATE_READY) {
                    throw new UnknownError("statePrimary  a equals STATE_READY should be STATE_IN_PROGRESS ");
                } else if (statePrimary == STATE_DONE) {
                    throw new UnknownError("statePrimary already  equals STATE_DONE ");
                } else {
                    statePrimary = STATE_END_BY_USER;
                    // Ending by the user stops a count still running, so it cannot finish the run.
                    final Timer running = timer;
                    if (running != null) {
                        running.cancel();
                    }
                    statePublish();
                    stopSelf();
                }
                break;
            default:
                throw new UnknownError("you want to switch in to incorrect state: " + state + " current state is: " + statePrimary);
        }

        statePublish();
    }


    /**
     * Publish current state,
     * Dont use it of there are some other reasons to send message than just returning secondary state
     */

    public void statePublish() {
        sendMessage(MSG_STATE_CHANGED, statePrimary, stateSecondary, batteryBundle);
    }

    /**
     * The handler is built during construction with no Looper argument, so it runs on the main
     * thread. Client requests therefore never overlap each other or the battery receiver.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            log("handleMessage");
            switch (msg.what) {

                /**
                 * Requesting current state
                 */
                case MSG_CLIENT_REGISTER:
                    log("Received message MSG_CLIENT_REGISTER  state: " + statePrimary);
                    // replyTo is the client's own Messenger. The state is published right away, so
                    // a client that binds mid-run sees it without waiting for a broadcast.
                    mClient = msg.replyTo;
                    statePublish();
                    break;
                /**
                 * Requesting unregister as Observer to service
                 */
                case MSG_CLIENT_UNREGISTER:
                    log("Received message MSG_CLIENT_UNREGISTER");
                    mClient = null;
                    // Only a service that never started a run stops when its client leaves; during
                    // or after a run it keeps going.
                    if (statePrimary == STATE_READY) {
                        log("statePrimary == STATE_READY -   stopSelf()");
                        stopSelf();
                    }
                    break;
                case MSG_REQUEST_START:
                    log("Received message MSG_REQUEST_START");
                    stateSet(STATE_IN_PROGRESS);

                    break;
                case MSG_REQUEST_END:
                    log("Received message MSG_REQUEST_END");
                    // Ending after the count has finished is a completed run (DONE); ending at any
                    // earlier sub-state is END_BY_USER.
                    if (stateSecondary != STATE_SUB_DONE) {
                        stateSet(STATE_END_BY_USER);
                    } else {
                        stateSet(STATE_DONE);
                    }

                    break;

                default:
                    super.handleMessage(msg);
            }
        }


    }

    /**
     * Reacts to each battery broadcast while a run is in progress. Once the count has started
     * (CALIBRATING) or finished (DONE), a broadcast only republishes the state, so unplugging or a
     * level drop no longer changes it.
     */
    public class PowerConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
            log("onReceive        xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");

            if (stateSecondary == STATE_SUB_CALIBRATING) {
                log("Returning state == calibrating");


            } else if (stateSecondary == STATE_SUB_DONE) {

                log("Returning state == STATE_SUB_DONE");

            } else {

                // return values from intent
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // FULL counts as charging, so a device reporting a full battery stays on the
                // charging path.
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;

                int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                boolean chargeUsb = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
                boolean chargeAc = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
                boolean chargeWireless = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;

                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
                boolean healthGood = health == BatteryManager.BATTERY_HEALTH_GOOD;
                boolean healthCold = health == BatteryManager.BATTERY_HEALTH_COLD;


                // The defaults of 0 and 100 give 0 percent when the extras are missing.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // The result equals level when scale is 100: level 80, scale 100 gives 80. With
                // another scale the value is offset, not scaled: level 45 of scale 50 gives 95.
                int percentage = 100 - (scale - level);

                // Logging
                log("health          : " + health);
                log("status          : " + status);
                log("isCharging      : " + isCharging);
                log("chargeUsb       : " + chargeUsb);
                log("chargeAc        : " + chargeAc);
                log("chargeWireless  : " + chargeWireless);

                log("level           : " + level);
                log("scale           : " + scale);
                log("percentage      : " + percentage);


                // A new bundle is made for each broadcast, so values from an earlier broadcast or
                // from the count do not carry over.
                batteryBundle = new Bundle();
                batteryBundle.putInt(EXTRA_STATE_PRIMARY, statePrimary);
                batteryBundle.putInt(EXTRA_STATE_SECONDARY, stateSecondary);
                batteryBundle.putInt(EXTRA_PERCENTAGE, percentage);

                // The checks run in order: no power source, then bad health, then a full battery,
                // then charging status. The first one that matches sets the sub-state.
                if (!chargeUsb && !chargeAc && !chargeWireless) {
                    showNotification(STATE_SUB_PLUG);
                    stateSecondary = STATE_SUB_PLUG;
                } else if (!healthGood && !healthCold) {
                    log("health: " + health);
                    showNotification(STATE_SUB_DAMAGE);
                    stateSecondary = STATE_SUB_DAMAGE;
                    batteryBundle = new Bundle();
                    batteryBundle.putInt(EXTRA_DAMAGE, health);


                    statePublish();
                    return;

                } else if (percentage == 100) {
                    showNotification(STATE_SUB_CALIBRATING);
                    stateSecondary = STATE_SUB_CALIBRATING;
                    calibrationPercentage = 0;

                    //Start timer when state == calibration

                    timer = new Timer();
                    calibrationTask = new TimerTask() {
                        // This runs on the Timer's own thread, and the fields it changes are plain
                        // fields shared with main-thread code.
                        @Override
                        public void run() {
                            log("calibrationTask() " + calibrationPercentage);
                            calibrationPercentage++;
                            // Tick 101 ends the count: ticks 1 to 100 publish their number as the
                            // percentage, and the next tick records the run.
                            if (calibrationPercentage > 100) {

                                showNotification(STATE_SUB_DONE);
                                stateSecondary = STATE_SUB_DONE;

                               // Both counters are read and written back one higher; the saved
                               // time is wall-clock milliseconds.
                               prefs.calibrationNumber().put(prefs.calibrationNumber().get() + 1);
                                    prefs.calibrationIsFirst().put(prefs.calibrationIsFirst().get() + 1);
                                long calibrationLastSuccessfullOccurence = System.currentTimeMillis();
                                log("calibrationLastSuccessfullOccurence: " + calibrationLastSuccessfullOccurence);
                                prefs.calibrationLastSuccessfullOccurence().put(calibrationLastSuccessfullOccurence);

                                log("Saved occurence: " + prefs.calibrationLastSuccessfullOccurence().get());
                                log("Is automatic calibration enabled: " + prefs.settingsCalibrationAutomatic().get());




                                // This publishes with the bundle from tick 100, so the client gets
                                // percentage 100 with sub-state DONE. A later MSG_REQUEST_END then
                                // ends the run as STATE_DONE.
                                statePublish();


                                // Cancelling from inside run() stops later executions of this
                                // task and ends the timer's thread.
                                calibrationTask.cancel();
                                timer.cancel();
                                timer.purge();
                                calibrationTask = null;
                                timer = null;

                            } else {
                                batteryBundle = new Bundle();
                                batteryBundle.putInt(EXTRA_PERCENTAGE, calibrationPercentage);
                                statePublish();
                            }

                        }
                    };
                    // The first tick runs after 100 ms, then one every CALIBRATION_INTERVAL.
                    timer.schedule(calibrationTask, 100, CALIBRATION_INTERVAL);
                    statePublish();
                    return;

                } else if (isCharging) {
                    showNotification(STATE_SUB_CHARGING);
                    stateSecondary = STATE_SUB_CHARGING;
                } else {
                    // The device is plugged but reports neither charging nor full, for example
                    // BATTERY_STATUS_NOT_CHARGING; the raw status code is sent to the client.
                    showNotification(STATE_SUB_CHARGING_ERROR);
                    stateSecondary = STATE_SUB_CHARGING_ERROR;
                    batteryBundle.putInt(EXTRA_CHARGING_ERROR, status);
                    statePublish();
                    return;
                }
            }

            statePublish();
        }

        /**
         * Notifies only when the sub-state changes, so repeated broadcasts in the same state do
         * not sound or vibrate again. Callers set stateSecondary after this call for that reason.
         */
        private void showNotification(int stateSub) {
            if (stateSecondary != stateSub) {
                getNotManager().notify(NOTIFICATION_ID, ManagerNotification.getNotificationForState(getApplicationContext(), stateSub));
            }

        }

        private NotificationManager getNotManager() {
            return (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        }

        private String getStringForStatus() {
            return " not finished ";
        }
    }
}
