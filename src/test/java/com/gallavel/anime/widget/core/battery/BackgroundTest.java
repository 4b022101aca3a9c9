/*
 * Robolectric tests of the app's background work. They cover the foreground MainService, its
 * redraw of both widget providers when the battery changes, the charging screen it opens on power
 * connect, and the boot receiver with its repeating one-minute alarm. redraws() collects the
 * explicit UPDATE_WIDGET broadcasts that the shadow application recorded, and providers() gives
 * the expected targets in order. Each check compares the two lists, so order and count both
 * matter.
 */
package com.gallavel.anime.widget.core.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.BatteryManager;
import android.os.Looper;

import com.gallavel.anime.widget.SplashLaunchTest;
import com.gallavel.anime.widget.core.widget.MySmallWidgetProvider;
import com.gallavel.anime.widget.core.widget.MyWidgetProvider;
import com.gallavel.anime.widget.view.activity.charging.ChargingScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** Background service, receivers and alarm. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * Broadcasts are sent through this application, and the started activities and services are
     * read from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void serviceRedrawsOnBatteryChangeAndOpensChargingScreenOnPower() throws Exception {
        // Robolectric creates the service, which is then expected to be running in the foreground.
        MainService service = Robolectric.setupService(MainService.class);
        // A foreground notification must have been posted.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The type passed to startForeground is one the manifest declares for the service.
        int declared = app.getPackageManager().getServiceInfo(new ComponentName(app, MainService.class), 0).getForegroundServiceType();
        // The AND keeps only the bits present both in the running type and in the manifest. The
        // special-use bit must survive it.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE, service.getForegroundServiceType() & declared);

        // A 40 % discharging battery change, which the running service reacts to.
        SplashLaunchTest.battery(app, 40, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // One redraw for each provider, normal first, then small.
        assertEquals(providers(), redraws());

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // Unplugging opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent charging = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargingScreen.class.getName(), charging.getComponent().getClassName());
        // The activity is started from a non-activity context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, charging.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void bootAndAlarmTickStartServiceAndRedraw() {
        // Idling the main looper delivers the boot broadcast to its receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The first scheduled alarm, which the boot handling set.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm repeats every 60 000 ms, i.e. one minute.
        assertEquals(60 * 1000, alarm.interval);
        // Boot also starts MainService.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(providers(), redraws());

        // Drops the broadcasts from boot, so the next redraws() sees only what the alarm tick
        // caused.
        shadowOf(app).clearBroadcastIntents();
        // fireAlarm sends the alarm's pending intent, as if the minute had passed.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(providers(), redraws());
    }

    /**
     * Expected redraw targets in broadcast order: normal provider, then small.
     */
    private static List<String> providers() {
        List<String> names = new ArrayList<>();
        names.add(MyWidgetProvider.class.getName());
        names.add(MySmallWidgetProvider.class.getName());
        return names;
    }

    /** Providers the redraw broadcast went to. */
    private List<String> redraws() {
        // Only UPDATE_WIDGET intents count. Each one is addressed to a provider class by its
        // component.
        List<String> names = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.gallavel.anime.widget.action.UPDATE_WIDGET".equals(intent.getAction())) {
                names.add(intent.getComponent().getClassName());
            }
        }
        return names;
    }
}
