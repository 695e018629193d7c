/*
 * Builds the notifications the calibration service posts; each one opens the main activity and
 * follows the sound setting in Prefs_. getNotification makes the ongoing foreground notice used
 * when a run starts. getNotificationForState makes one per secondary state, which BatteryService
 * posts under the same id so it replaces the previous one. getNotificationChargingStarted makes a
 * dismissible prompt to start a run. Each method reads preferences and builds a new notification
 * on every call, keeping no state.
 */
package io.mitara.batterycalibration.Service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import io.mitara.batterycalibration.MainActivity_;
import io.mitara.batterycalibration.R;
import io.mitara.batterycalibration.Tools.Prefs_;

public class ManagerNotification {

/*
* Ondoing notification shown in forgreund service
*/
    public static Notification getNotification(Context mContext ) {
        Prefs_ prefs = new Prefs_(mContext);

        boolean isSoundEnabled = prefs.settingsNotificationSound().get();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        // CLEAR_TOP with SINGLE_TOP reuses a running main activity, clearing the activities above
        // it and delivering the intent to onNewIntent instead of stacking a new copy.
        Intent notificationIntent = MainActivity_.intent(mContext).get();
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and flags 0, later calls with a matching intent get back the same
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

        String textContent = "Calibration in Progress";
        // The notification is ongoing, so it cannot be swiped away while the service is in the
        // foreground; DEFAULT_SOUND is used only when the sound setting is on.
        builder
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(textContent)
                .setSmallIcon(R.drawable.ic_launcher_140)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(isSoundEnabled? Notification.DEFAULT_SOUND : 0)
                .setOngoing(true)
        ;

        return builder.build();
    }
    public static Notification getNotificationForState(Context mContext, int stateSub) {
        Prefs_ prefs = new Prefs_(mContext);

        boolean isSoundEnabled = prefs.settingsNotificationSound().get();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        Intent notificationIntent = MainActivity_.intent(mContext).get();
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);


        String textTitle = mContext.getString( R.string.notification_calibration_title);
        // textContent stays null for a code outside the six sub-states, which gives a notification
        // with no body text.
        String textContent = null;
         switch (stateSub){
             case BatteryService.STATE_SUB_PLUG:
                 textContent = mContext.getString( R.string.notification_calibration_plug);
                 break;
             case BatteryService.STATE_SUB_CHARGING:
                 textContent = mContext.getString( R.string.notification_calibration_charging);
                 break;
             case BatteryService.STATE_SUB_CHARGING_ERROR:
                 textContent = mContext.getString( R.string.notification_calibration_charging_error);
                 break;
             case BatteryService.STATE_SUB_DAMAGE:
                 textContent = mContext.getString( R.string.notification_calibration_damage);
                 break;
             case BatteryService.STATE_SUB_CALIBRATING:
                 textContent = mContext.getString( R.string.notification_calibration_progress);
                 break;
             case BatteryService.STATE_SUB_DONE:
                 textContent = mContext.getString( R.string.notification_calibration_completed);
                 break;
         }

        // Sound is skipped for CHARGING only. The vibration pattern {0, 300} means no delay, then
        // 300 ms of vibration.
        builder
                .setContentTitle(textTitle)
                .setContentText(textContent)
                .setSmallIcon(R.drawable.ic_launcher_140)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults((isSoundEnabled && stateSub != BatteryService.STATE_SUB_CHARGING) ? Notification.DEFAULT_SOUND : 0)
                .setVibrate(new long[]{0, 300})
                .setOngoing(true)
        ;
        return builder.build();
    }

    /**
     * Unlike the other two, this one is not ongoing and auto-cancels, so tapping it opens the
     * activity and removes the notification.
     */
    public static Notification getNotificationChargingStarted (Context mContext) {
        Prefs_ prefs = new Prefs_(mContext);

        boolean isSoundEnabled = prefs.settingsNotificationSound().get();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        Intent notificationIntent = MainActivity_.intent(mContext).get();
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("",true);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
         String textTitle = "Tap here to start calibration" ;
         String textContent = "Can be automatic for Premium owners" ;
        builder.setContentTitle(textTitle).setContentText(textContent).setSmallIcon(R.drawable.ic_launcher_140).setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true).setDefaults(isSoundEnabled ? Notification.DEFAULT_SOUND : 0).setVibrate(new long[]{0, 300}).setOngoing(false);
        return builder.build();
    }

}
