/*
 * Holds static helpers: a debug logger under the tag "Tools", and a check of whether a service
 * with a given class name appears among the services that ActivityManager reports as running.
 */
package io.mitara.batterycalibration.Tools;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public class Tools {

    private static final String TAG = "Tools";

    boolean isDebug = true;

    public static void log(String log){
            Log.d(TAG, log);
    }

    public Tools(){

    }

    public static boolean isServiceRunning(Context ctx, String serviceName) {

        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every reported service; serviceName must be the fully
        // qualified class name, since that is what getClassName returns.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            log("This service is running: " + service.service.getClassName());
            if (serviceName.equals(service.service.getClassName())) {
                log("Service " + serviceName + " is running");
                return true;
            }
        }
        log("Service " + serviceName + " is not running");
        return false;
    }

    public static void BatteryStateParser() {

    }

}
