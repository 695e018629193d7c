package io.mitara.batterycalibration;

import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.mitara.batterycalibration.Service.BatteryService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the OS's part under Robolectric: creates BatteryService and hands its onBind binder to
 * every bindService, then starts the launcher activity.
 */
public final class Host {

    private Host() {
    }

    public static BatteryService bindService() {
        BatteryService service = Robolectric.setupService(BatteryService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BatteryService.class),
                service.onBind(null));
        return service;
    }

    public static MainActivity_ startMain() {
        bindService();
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
