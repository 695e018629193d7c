/*
 * Wraps one partial wake lock, created from the application context, that keeps the CPU running
 * while the screen is off. Acquire and release both check isHeld first, so repeated acquires leave
 * at most one hold, and a release without a hold does nothing.
 */
package io.mitara.batterycalibration.Service;

import android.app.Service;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class ManagerWakeLock {


    private final String TAG = getClass().getSimpleName();


    private boolean Debug = true;

    private void log(String s) {
        if (Debug) {
            Log.i(TAG, s);
        }
    }

    Context mContext;
    PowerManager.WakeLock wakeLock;

    public ManagerWakeLock(Service mService) {
        super();
        this.mContext = mService.getApplication().getApplicationContext();
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StateWorkout.WORKOUT_IN_PROGGRESS");
    }

    public void wakeLockAcquire() {
        if (!wakeLock.isHeld()) {
            log("Acquiring wakelock");
            wakeLock.acquire();
        }
    }

    public void wakeLockRelease() {
        if (wakeLock.isHeld()) {
            log("Releasing wakelock");
            wakeLock.release();
        }
    }


}
