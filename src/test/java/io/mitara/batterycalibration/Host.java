package io.mitara.batterycalibration;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.squareup.otto.Bus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import io.mitara.batterycalibration.ADS.AdsManagerAdmob;
import io.mitara.batterycalibration.ADS.AdsManagerUnity;
import io.mitara.batterycalibration.InApp.InAppManager;
import io.mitara.batterycalibration.InApp.InAppManager_;
import io.mitara.batterycalibration.InApp.util.IabHelper;
import io.mitara.batterycalibration.Otto.Otto;
import io.mitara.batterycalibration.Service.BatteryService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the OS's part for BatteryService under Robolectric (registered in robolectric.properties):
 * startService creates the service if none runs and hands the intent to onStartCommand,
 * bindService hands its onBind binder to the connection, and a service that stopped itself is
 * destroyed once no connection is bound to it. resetStatics() starts each test as a fresh process
 * would.
 */
@Implements(className = "android.app.ContextImpl")
public class Host extends ShadowContextImpl {

    public static BatteryService service;
    static final Set<ServiceConnection> connections = new HashSet<>();

    @Implementation
    protected ComponentName startService(Intent intent) {
        super.startService(intent);
        running().onStartCommand(intent, 0, 1);
        return intent.getComponent();
    }

    @Implementation
    protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        final IBinder binder = running().onBind(intent);
        connections.add(connection);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connection.onServiceConnected(intent.getComponent(), binder);
            }
        });
        return true;
    }

    @Implementation
    protected void unbindService(ServiceConnection connection) {
        connections.remove(connection);
    }

    private static BatteryService running() {
        if (service != null && shadowOf(service).isStoppedBySelf() && connections.isEmpty()) {
            service.onDestroy();
            service = null;
        }
        if (service == null) service = Robolectric.setupService(BatteryService.class);
        return service;
    }

    /** The OS's part of up navigation: the parent comes to the front and this activity ends. */
    @Implements(Activity.class)
    public static class UpNavigation extends ShadowActivity {
        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            realActivity.startActivity(upIntent);
            realActivity.finish();
            return true;
        }
    }

    /** Clears what a process keeps in static fields: the service, singletons, owned SKUs, the bus. */
    public static void resetStatics() throws Exception {
        service = null;
        connections.clear();
        field(AdsManagerUnity.class, "ourInstance").set(null, null);
        field(AdsManagerAdmob.class, "ourInstance").set(null, null);
        field(InAppManager.class, "ourInstance").set(null, null);
        field(InAppManager_.class, "instance_").set(null, null);
        ((Set<?>) field(IabHelper.class, "ownedSkus").get(null)).clear();
        ((Map<?, ?>) field(Bus.class, "handlersByType").get(Otto.getInstance())).clear();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static MainActivity_ startMain() throws Exception {
        resetStatics();
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        idle();
        // onCreate sets the 500 ms tick; 1 ms lets a run count to 100 at once.
        BatteryService.CALIBRATION_INTERVAL = 1;
        return activity;
    }

    /** Delivers the battery state as the sticky ACTION_BATTERY_CHANGED broadcast. */
    public static void battery(int plugged, int status, int health, int level) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_HEALTH, health);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
        idle();
    }

    /** The notification the app has posted under this id, or null. */
    public static Notification notification(int id) {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Runs the main looper one second on, which finishes posted work and animations. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Idles until the service's timer thread has brought the condition about. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(5);
            idle();
        }
    }
}
