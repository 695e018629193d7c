/*
 * Reacts to power-connected broadcasts by choosing between an automatic calibration run and a
 * charging notification, reading its settings from preferences on each broadcast. With automatic
 * calibration on, it compares whole days since the last successful calibration against the
 * configured period. When a calibration is due and BatteryService is not running, it starts the
 * service with the automatic-calibration extra. With automatic calibration off, it posts the
 * charging-started notification if that setting allows. Disconnect broadcasts are only logged.
 */
package io.mitara.batterycalibration.Battery;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.mitara.batterycalibration.R;
import io.mitara.batterycalibration.Service.BatteryService;
import io.mitara.batterycalibration.Service.ManagerNotification;
import io.mitara.batterycalibration.Tools.Prefs_;
import io.mitara.batterycalibration.Tools.Tools;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EReceiver
public class BatteryStateReceiver extends BroadcastReceiver {
    private final String TAG = this.getClass().getSimpleName();
    boolean isDebug = true;

    @SuppressWarnings("unused")
    @Pref
    Prefs_ prefs;

    /**
     * Fixed id, so a repeated charging notification replaces the earlier one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 607;

    public void log(String log){
        Log.d(TAG, log);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        log("onReceive() - START");
        // The @Pref field is overwritten here from the broadcast's context before any setting is
        // read.
        prefs = new Prefs_(context);

        String action = intent.getAction();

        if(action.equals(Intent.ACTION_POWER_CONNECTED)){
            log("ACTION_POWER_CONNECTED");
            if (prefs.settingsCalibrationAutomatic().get()){

                log("Entering automatic calibration settingsCalibrationAutomatic(): " + prefs.settingsCalibrationAutomatic().get());
                long lastCalibration = prefs.calibrationLastSuccessfullOccurence().get();
                final long currentTime = System.currentTimeMillis();
                log("lastCalibration: " + lastCalibration);
                // Both times are truncated to whole epoch days before subtracting, so this counts
                // UTC calendar days rather than elapsed 24-hour spans: a calibration at 23:00 and
                // a plug-in at 01:00 the next UTC day gives 1.
                final int daysSinceLastCalibration = (int) (currentTime/1000/60/60/24) - (int) (lastCalibration /1000/60/60/24);
                // The stored setting is a choice index that getTimeValue turns into days; for
                // example, index 1 gives 3 days.
                final int daysBeetweenCalibrations = getTimeValue(prefs.settingsCalibrationPeriod().get());


                log("lastCalibration: " + lastCalibration );
                log("currentTime: " + currentTime );
                log("daysSinceLastCalibration: " + daysSinceLastCalibration );
                log("daysBeetweenCalibrations: " + daysBeetweenCalibrations
                        + " translates to: " + getStringForCalibrationPeriod(context, daysBeetweenCalibrations));


                // A disabled period (-1) never passes. A period of 0 passes whenever daysSince is
                // zero or more, and a lastCalibration of 0 means none recorded and always passes.
                if(daysBeetweenCalibrations >= 0 && (daysSinceLastCalibration >= daysBeetweenCalibrations || lastCalibration == 0)) {

                    // The full service class name is checked first, so a calibration service that
                    // is already running is not sent a second start intent.
                    if(!Tools.isServiceRunning(context, "io.mitara.batterycalibration.Service.BatteryService")){
                        log("BatteryService is not running - starting it");

                        final Intent serviceIntent = new Intent(context, BatteryService.class);
                        serviceIntent.putExtra(BatteryService.REQUEST_AUTOMATIC_CALIBRATION, true);
                        context.startService(serviceIntent);
                    }else{
                        log("BatteryService is already running");
                    }
                }else {
                    log("daysBeetweenCalibrations != getTimeValue() ");
                }
                // Returns whether or not calibration was due, so the charging notification is
                // never shown while automatic calibration is enabled, and the end log is skipped.
                return;

            }else {
            if(prefs.settingsNotificationCharging().get()){
                notificationShow(context);
            }else {
                log("Returning settingsNotificationCharging(): " + prefs.settingsNotificationCharging().get());
                return;
            }
            }

        }else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)){
            log("ACTION_POWER_DISCONNECTED");
        }
        log("onReceive() - END");
    }

    private void notificationShow(Context context){
        log("notificationShow()");
        final NotificationManager mNotificationManager = getNotManager(context);
        mNotificationManager.notify(NOTIFICATION_ID, ManagerNotification.getNotificationChargingStarted(context));
    }

    private void NotificationHide(){

    }

    private NotificationManager getNotManager(Context context){
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Labels a day count for logging only; 3 and 7 have their own labels, and -1 or any unlisted
     * value falls back to the disabled label.
     */
    private String getStringForCalibrationPeriod(Context context, int days){
        String out;
        switch (days) {
            case -1:
                out = getString(context, R.string.settings_calibration_period_disabled);
                break;
            case 0:
                out = getString(context, R.string.settings_calibration_period_every_charging);
                break;
            case 1:
                out = getString(context, R.string.settings_calibration_period_every_day);
                break;
            case 3:
                out = getString(context, R.string.settings_calibration_period_days);
                break;
            case 7:
                out = getString(context, R.string.settings_calibration_period_week);
                break;
            default:
                out = getString(context, R.string.settings_calibration_period_disabled);
        }
        return out;
    }

    /**
     * Maps a settings index to days between calibrations: 0 gives 7, 1 gives 3, 2 gives 1 and 3
     * gives 0 (every charge); any other index gives -1, which onReceive treats as disabled.
     */
    private int getTimeValue(final int time){
        switch (time){
            case 0:
                return 7;
            case 1:
                return 3;
            case 2:
                return 1;
            case 3:
                return 0;
        }
        return -1;
    }

    private String getString(Context context, final int resId){
        return context.getString(resId);
    }
}
