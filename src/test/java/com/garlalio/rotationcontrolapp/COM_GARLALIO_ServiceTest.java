/*
 * Robolectric tests of the rotation service: it is created and started with ACTION 1, and
 * notification taps are replayed as the intents Android would deliver. State is checked in three
 * places: the overlay views the service adds through WindowManager, the system settings for
 * auto-rotate and user rotation, and the default preferences that keep orientation, guard and
 * notification priority across starts. With guard on, the held overlay's screenOrientation sets
 * the orientation; with guard off the service writes the system settings instead, except for the
 * sensor modes, which bring an overlay back.
 */
package com.garlalio.rotationcontrolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class COM_GARLALIO_ServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
    private COM_GARLALIO_RotationControlService service;

    /**
     * Creates the service and delivers one start with ACTION 1, the same extra the main screen's
     * switch sends.
     */
    private void create() {
        Intent intent = new Intent(app, COM_GARLALIO_RotationControlService.class).putExtra("ACTION", 1);
        service = Robolectric.buildService(COM_GARLALIO_RotationControlService.class, intent).create().startCommand(0, 1).get();
    }

    private Notification notification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    /**
     * Inflates the notification's RemoteViews into a throwaway parent, so tests can read its
     * images and click its buttons.
     */
    private View content() {
        return notification().contentView.apply(app, new FrameLayout(app));
    }

    /** The overlay windows that the service holds. */
    private List<View> overlays() {
        // The shadow lists each view the service has added and not removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(WindowManager.class))).getViews();
    }

    /**
     * Requires exactly one overlay and returns the orientation it asks for.
     */
    private int overlayOrientation() {
        assertEquals(1, overlays().size());
        return ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).screenOrientation;
    }

    /** Taps a notification button; Android delivers its PendingIntent to the service. */
    private void click(int buttonId) {
        content().findViewById(buttonId).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        // Every button's intent carries ACTION 2, the button path of onStartCommand.
        assertEquals(2, intent.getIntExtra("ACTION", -1));
        // Android keeps a copy of the Intent in each button's PendingIntent (request code: the
        // button id); Robolectric keeps the one Intent that the service reuses, holding the last id.
        assertNotNull(PendingIntent.getService(app, buttonId, intent, PendingIntent.FLAG_NO_CREATE));
        service.onStartCommand(new Intent(intent).putExtra("BUTTON_ID", buttonId), 0, 2);
    }

    private static int imageOf(View content, int id) {
        return shadowOf(((ImageView) content.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int system(String name) {
        // -1 when the setting was never written.
        return Settings.System.getInt(resolver, name, -1);
    }

    @Test
    public void createAppliesTheSystemOrientationAndPostsTheEightButtonNotification() {
        // System auto-rotate is on before create.
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        create();
        // Auto-rotate with guard on: the zero-sized overlay asks for the full sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, overlayOrientation());
        assertEquals(0, overlays().get(0).getLayoutParams().width);

        Notification notification = notification();
        // The status icon and the highlighted auto button follow the current mode; the other
        // buttons show their plain icon.
        assertEquals(R.drawable.ic_stat_notify_auto, notification.icon);
        assertEquals(Notification.PRIORITY_DEFAULT, notification.priority);
        View content = content();
        int[] buttons = {R.id.btn_guard, R.id.btn_auto, R.id.btn_portrait, R.id.btn_portrait_reverse, R.id.btn_portrait_sensor,
                R.id.btn_landscape, R.id.btn_landscape_reverse, R.id.btn_landscape_sensor};
        for (int id : buttons) {
            assertTrue(content.findViewById(id).hasOnClickListeners());
        }
        assertEquals(R.drawable.p_autorotation_presed, imageOf(content, R.id.btn_auto));
        assertEquals(R.drawable.ic_stat_notify_portrait, imageOf(content, R.id.btn_portrait));
    }

    @Test
    public void savedStateAndPriorityAreRestoredOnCreateAndKeptOnRestart() {
        // Stored landscape, guard off and priority "0" before create.
        pref.edit().putInt("default_orientation", COM_GARLALIO_RotationControlService.ORIENTATION_LANDSCAPE)
                .putBoolean("default_guard", false).putString("notification_priority", "0").commit();
        create();
        assertTrue("guard off: no overlay", overlays().isEmpty());
        // With guard off, create writes the settings: auto-rotate off and a user rotation for
        // landscape.
        assertEquals(0, system(Settings.System.ACCELEROMETER_ROTATION));
        // Robolectric's display is portrait-natural: landscape is one step from it.
        assertEquals(1, system("user_rotation"));
        assertEquals(R.drawable.ic_stat_notify_landscape, notification().icon);
        // The stored priority "0" is posted as PRIORITY_MAX.
        assertEquals(Notification.PRIORITY_MAX, notification().priority);

        // A null intent, as a sticky service gets when the system restarts it, keeps the stored
        // orientation and icon.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
        assertEquals(COM_GARLALIO_RotationControlService.ORIENTATION_LANDSCAPE, pref.getInt("default_orientation", 0));
        assertEquals(R.drawable.ic_stat_notify_landscape, notification().icon);
    }

    @Test
    public void aButtonSetsSavesAndShowsItsOrientation() {
        create();
        // With nothing stored the service starts in portrait with guard on.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, overlayOrientation());
        click(R.id.btn_landscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, overlayOrientation());
        // The chosen orientation is saved for the next create.
        assertEquals(COM_GARLALIO_RotationControlService.ORIENTATION_LANDSCAPE, pref.getInt("default_orientation", 0));
        assertEquals(R.drawable.ic_stat_notify_landscape, notification().icon);
        View content = content();
        // Only the chosen button shows its pressed image; auto falls back to its plain icon.
        assertEquals(R.drawable.p_landscape_mode_presed, imageOf(content, R.id.btn_landscape));
        assertEquals(R.drawable.ic_stat_notify_auto, imageOf(content, R.id.btn_auto));
    }

    @Test
    public void guardOffWritesUserRotationExceptForTheSensorModes() {
        create();
        // Guard off removes the overlay, saves the flag and switches to the system settings.
        click(R.id.btn_guard);
        assertTrue(overlays().isEmpty());
        assertEquals(false, pref.getBoolean("default_guard", true));
        assertEquals(0, system(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals("portrait is the natural rotation", 0, system("user_rotation"));
        click(R.id.btn_portrait_reverse);
        // User rotation counts quarter turns from the natural rotation: portrait reverse is 2 and
        // landscape reverse is 3.
        assertEquals(2, system("user_rotation"));
        click(R.id.btn_landscape_reverse);
        assertEquals(3, system("user_rotation"));

        // With guard still off, a sensor mode holds an overlay again.
        click(R.id.btn_landscape_sensor);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, overlayOrientation());
        // Auto drops the overlay and turns system auto-rotate on.
        click(R.id.btn_auto);
        assertTrue(overlays().isEmpty());
        assertEquals(1, system(Settings.System.ACCELEROMETER_ROTATION));
    }
}
