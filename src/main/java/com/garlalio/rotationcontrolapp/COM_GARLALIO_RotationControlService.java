/*
 * Runs a foreground service that lets the user fix the screen orientation from buttons in a custom
 * notification. onCreate reads the current rotation and display size, then the saved state,
 * applies the result with setOrientation and posts the notification. Each button tap comes back as
 * a service start intent carrying the button id. onClickButton updates screenOrientation, canGuard
 * and pressedIndex, then calls setOrientation, updatePreferences and updateNotification in that
 * order. An orientation is enforced in one of two ways: an invisible overlay view whose layout
 * params request it (guard mode and the sensor modes), or writes to the system
 * accelerometer-rotation and user-rotation settings.
 */
package com.garlalio.rotationcontrolapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class COM_GARLALIO_RotationControlService extends Service {

    private SharedPreferences pref;

    private WindowManager windowManager;
    private View view;

    /**
     * Holds one of the ORIENTATION_* constants. It is persisted under prefkey_default_orientation,
     * and every other method branches on it.
     */
    private int screenOrientation;
    /**
     * When true, setOrientation enforces the orientation through the overlay view instead of the
     * system rotation settings. It is toggled by the guard button and persisted under
     * prefkey_default_guard.
     */
    private boolean canGuard;
    /**
     * The device's natural orientation, derived only in updateOrientationFromSystemSettings and
     * set only to Portrait or Landscape. setOrientation uses it to turn a requested orientation
     * into a user_rotation step count.
     */
    private Mode defaultOrientation;

    /**
     * Indexed by the notification-priority preference, whose stored string is parsed as 0 to 4.
     * The default "2" selects PRIORITY_DEFAULT. Any index outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] PRIORITIES = {Notification.PRIORITY_MAX, Notification.PRIORITY_HIGH, Notification.PRIORITY_DEFAULT, Notification.PRIORITY_LOW, Notification.PRIORITY_MIN};
    private int priority;

    /**
     * Both are built once by createNotification and then changed in place by updateNotification.
     * updateNotification therefore needs createNotification to have run first.
     */
    private Notification notification;
    private RemoteViews notificationContent;

    private final String TAG = "RotationControlService";

    private final IBinder binder = new RotationControlServiceBinder();
    /**
     * These values are stored in preferences, so renumbering them changes the meaning of saved
     * state. ORIENTATION_NONE (0) also serves as the "nothing saved" marker in
     * updateOrientationFromPreferences.
     */
    public static final int ORIENTATION_NONE = 0;
    public static final int ORIENTATION_AUTO = 1;
    public static final int ORIENTATION_PORTRAIT = 2;
    public static final int ORIENTATION_PORTRAIT_REVERSE = 3;
    public static final int ORIENTATION_PORTRAIT_SENSOR = 4;
    public static final int ORIENTATION_LANDSCAPE = 5;
    public static final int ORIENTATION_LANDSCAPE_REVERSE = 6;
    public static final int ORIENTATION_LANDSCAPE_SENSOR = 7;

    /**
     * Only ACTION_CLICK_BUTTON triggers any work in onStartCommand. ACTION_RESTART stands for a
     * null intent, and ACTION_NONE for an intent without the extra.
     */
    public static final int ACTION_RESTART = -2;
    public static final int ACTION_NONE = -1;
    public static final int ACTION_INIT = 1;
    public static final int ACTION_CLICK_BUTTON = 2;

    public static final String INTENT_ACTION = "ACTION";
    public static final String INTENT_CLICKED_BUTTON_ID = "BUTTON_ID";

    /**
     * Every id here gets its own click PendingIntent and has its background cleared on each
     * redraw. The guard button comes first, so these indices sit one above those of
     * orientation_btn.
     */
    private final int[] IDS_BUTTON = {
            R.id.btn_guard,
            R.id.btn_auto,
            R.id.btn_portrait,
            R.id.btn_portrait_reverse,
            R.id.btn_portrait_sensor,
            R.id.btn_landscape,
            R.id.btn_landscape_reverse,
            R.id.btn_landscape_sensor
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Callers that bind in the same process can reach the service instance through
        // RotationControlServiceBinder.getService.
        return this.binder;
    }

    @Override
    public void onCreate() {
        this.notification = null;
        this.notificationContent = null;

        // windowManager and pref must be assigned before the calls below, because those calls read
        // both.
        this.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        this.pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        this.canGuard = true;
        // Restores the pressed-image index that onClickButton saved under "ky" in the separate
        // "sp" preferences file.
        this.pressedIndex = this.get_INT("ky", 0);
        // The order matters. The system-derived values are computed first, and any saved
        // orientation then overrides them. defaultOrientation comes only from the system step.
        this.updateOrientationFromSystemSettings();
        this.updateOrientationFromPreferences();
        this.setOrientation();
        // The priority has to be set before createNotification, because the builders read
        // this.priority.
        this.priority = this.PRIORITIES[Integer.valueOf(this.pref.getString(this.getString(R.string.prefkey_notification_priority), "2"))];

        this.createNotification();
        this.updateNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent is what the system delivers when it recreates a START_STICKY service after
        // killing it.
        int action = (intent == null) ? ACTION_RESTART : intent.getIntExtra(INTENT_ACTION, ACTION_NONE);

        // If the button id extra is missing, onClickButton receives -1. That value takes the
        // default branch, which still saves "ky" again.
        if (action == ACTION_CLICK_BUTTON) {
            // ボタンを押したら
            this.onClickButton(intent.getIntExtra(INTENT_CLICKED_BUTTON_ID, -1));
        }
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes the foreground notification and detaches the overlay view, so no window keeps
        // requesting an orientation. The system rotation settings written earlier stay as they
        // are.
        this.stopForeground(true);

        if ((this.view != null)) {
            this.windowManager.removeView(this.view);
            this.view = null;
        }
        this.pref = null;
        this.windowManager = null;
        this.notificationContent = null;
        this.notification = null;
    }

    //初期状態の取得
    private void updateOrientationFromSystemSettings() {
        // The rotation is measured from the natural orientation, so combining it with the current
        // size reveals that natural orientation. Example: the display is wider than tall and
        // rotation is ROTATION_90, so the device is turned 90 degrees from portrait and
        // defaultOrientation becomes Portrait.
        int rotation = this.windowManager.getDefaultDisplay().getRotation();
        Point size = new Point();
        this.windowManager.getDefaultDisplay().getSize(size);
        if (size.x > size.y)
            switch (rotation) {
                case Surface.ROTATION_0:
                    screenOrientation = ORIENTATION_LANDSCAPE;
                    defaultOrientation = Mode.Landscape;
                    break;
                case Surface.ROTATION_90:
                    screenOrientation = ORIENTATION_LANDSCAPE;
                    defaultOrientation = Mode.Portrait;
                    break;
                case Surface.ROTATION_180:
                    screenOrientation = ORIENTATION_LANDSCAPE_REVERSE;
                    defaultOrientation = Mode.Landscape;
                    break;
                case Surface.ROTATION_270:
                    screenOrientation = ORIENTATION_LANDSCAPE_REVERSE;
                    defaultOrientation = Mode.Portrait;
                    break;
                default:
                    break;
            }
        else
            switch (rotation) {
                case Surface.ROTATION_0:
                    screenOrientation = ORIENTATION_PORTRAIT;
                    defaultOrientation = Mode.Portrait;
                    break;
                case Surface.ROTATION_90:
                    screenOrientation = ORIENTATION_PORTRAIT;
                    defaultOrientation = Mode.Landscape;
                    break;
                case Surface.ROTATION_180:
                    screenOrientation = ORIENTATION_PORTRAIT_REVERSE;
                    defaultOrientation = Mode.Portrait;
                    break;
                case Surface.ROTATION_270:
                    screenOrientation = ORIENTATION_PORTRAIT_REVERSE;
                    defaultOrientation = Mode.Landscape;
                    break;
                default:
                    break;
            }

        // If auto-rotate is on, the mode reported is AUTO. If the setting is missing, the -1
        // default keeps the orientation derived above.
        if (Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1) == 1)
            screenOrientation = ORIENTATION_AUTO;
    }

    //前回起動時の状態の取得
    private void updateOrientationFromPreferences() {
        boolean defaultGuard = this.pref.getBoolean(this.getString(R.string.prefkey_default_guard), true);
        int savedOrientation = this.pref.getInt(this.getString(R.string.prefkey_default_orientation), 0);

        // A saved 0 means nothing has been stored yet. The system-derived orientation is then
        // kept, and canGuard stays true as set in onCreate.
        if (savedOrientation != ORIENTATION_NONE) {
            this.canGuard = defaultGuard;
            this.screenOrientation = savedOrientation;
        }
    }

    //状態を保存
    private void updatePreferences() {
        SharedPreferences.Editor editor = this.pref.edit();
        editor.putBoolean(this.getString(R.string.prefkey_default_guard), this.canGuard);
        editor.putInt(this.getString(R.string.prefkey_default_orientation), this.screenOrientation);
        // commit writes synchronously, so the state is on disk before the notification is redrawn.
        editor.commit();
    }

    /**
     * On Oreo and later, the notification is rebuilt on every call. Below Oreo, it is built only
     * while this.notification is still null.
     */
    public void createNotification() {

        // SDK が Oreo 以上かどうかで処理を分ける
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // create android channel
            startMyOwnForeground();
        } else {
            if (this.notification == null) {

                Context context = this.getApplicationContext();
                final RemoteViews content = new RemoteViews(context.getPackageName(), R.layout.com_garlalio_notification);

                // Tapping the notification body outside the buttons opens
                // COM_GARLALIO_MainActivity.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, COM_GARLALIO_MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

                Intent intent = new Intent(context, COM_GARLALIO_RotationControlService.class);

                // One Intent is reused for all buttons, and each PendingIntent uses the button id
                // as its request code. Intents that differ only in extras would otherwise match
                // one shared PendingIntent, and FLAG_UPDATE_CURRENT would overwrite the button id
                // of the earlier buttons.
                intent.putExtra(INTENT_ACTION, ACTION_CLICK_BUTTON);
                for (int id : this.IDS_BUTTON) {
                    intent.putExtra(INTENT_CLICKED_BUTTON_ID, id);
                    Log.e("HHH", "Id: " + id);
                    content.setOnClickPendingIntent(id, PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                }

                this.notificationContent = content;
                this.notification = new Notification.Builder(this.getApplicationContext())
                        .setContent(content)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.ic_stat_notify_auto)
                        .setPriority(this.priority)
                        .build();
            }
        }

    }

    private void startMyOwnForeground() {
        // The package name doubles as the channel id, so the builder below must use the same
        // string.
        String NOTIFICATION_CHANNEL_ID = this.getApplicationContext().getPackageName();

        String channelName = "My BG Service";
        // The channel is created with IMPORTANCE_NONE, and its lock-screen visibility is private.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        Context context = this.getApplicationContext();
        final RemoteViews content = new RemoteViews(context.getPackageName(), R.layout.com_garlalio_notification);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, COM_GARLALIO_MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intent = new Intent(context, COM_GARLALIO_RotationControlService.class);

        intent.putExtra(INTENT_ACTION, ACTION_CLICK_BUTTON);
        // Each button gets a distinct PendingIntent through its request code, as in the pre-Oreo
        // branch. Otherwise all buttons would share the last id written into the extras.
        for (int id : this.IDS_BUTTON) {
            intent.putExtra(INTENT_CLICKED_BUTTON_ID, id);

            content.setOnClickPendingIntent(id, PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        this.notificationContent = content;
        this.notification = new NotificationCompat.Builder(this.getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setContent(content)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_stat_notify_auto)
                .setPriority(this.priority)
                .build();

    }

    /**
     * Redraws the notification without removing it first.
     */
    public void updateNotification() {
        this.updateNotification(false);
    }

    /**
     * Requires notificationContent from createNotification. The method resets all button
     * backgrounds, highlights guard when active, picks the button and status icon for
     * screenOrientation, and swaps in the pressed image. It then reposts through startForeground.
     * With recreate set, the foreground notification is removed before being posted again.
     */
    public void updateNotification(boolean recreate) {
        RemoteViews content = this.notificationContent;

        for (int id : this.IDS_BUTTON) {
            // Every background is cleared first, so a highlight left from the previous state never
            // lingers.
            content.setInt(id, "setBackgroundResource", android.R.color.transparent);
        }

        // The guard button is highlighted whenever isProtective is true. That includes the sensor
        // orientations even while canGuard is off.
        if (this.isProtective()) {
            content.setInt(R.id.btn_guard, "setBackgroundResource", R.drawable.btnback_active);
            content.setInt(R.id.btn_guard, "setColorFilter", android.R.color.transparent);
        }

        // These defaults cover ORIENTATION_NONE and any unknown value, which are shown as auto.
        int buttonId = R.id.btn_auto;
        int iconId = R.drawable.ic_stat_notify_auto;

        switch (this.screenOrientation) {
            case ORIENTATION_NONE:
                buttonId = R.id.btn_auto;
                iconId = R.drawable.ic_stat_notify_auto;
                break;

            case ORIENTATION_AUTO:
                buttonId = R.id.btn_auto;
                iconId = R.drawable.ic_stat_notify_auto;
                break;

            case ORIENTATION_PORTRAIT:
                buttonId = R.id.btn_portrait;
                iconId = R.drawable.ic_stat_notify_portrait;
                break;

            case ORIENTATION_PORTRAIT_REVERSE:
                buttonId = R.id.btn_portrait_reverse;
                iconId = R.drawable.ic_stat_notify_portrait_reverse;
                break;

            case ORIENTATION_PORTRAIT_SENSOR:
                buttonId = R.id.btn_portrait_sensor;
                iconId = R.drawable.ic_stat_notify_portrait_sensor;
                break;
            case ORIENTATION_LANDSCAPE:
                buttonId = R.id.btn_landscape;
                iconId = R.drawable.ic_stat_notify_landscape;
                break;

            case ORIENTATION_LANDSCAPE_REVERSE:
                buttonId = R.id.btn_landscape_reverse;
                iconId = R.drawable.ic_stat_notify_landscape_reverse;
                break;

            case ORIENTATION_LANDSCAPE_SENSOR:
                buttonId = R.id.btn_landscape_sensor;
                iconId = R.drawable.ic_stat_notify_landscape_sensor;
                break;
            default:
                break;
        }
        // The pressed image comes from index "ky" in the "sp" file, which onClickButton writes. It
        // is an index into orientation_btn, not an orientation constant.
        selectedPRESS(content, this.get_INT("ky", 0));
        // buttonId follows screenOrientation, while the pressed image above follows the saved "ky"
        // index. Both are normally written by the same click.
        content.setInt(buttonId, "setColorFilter", android.R.color.transparent);


        // The status-bar icon tracks the current orientation. Changing these fields affects only
        // the next startForeground call below.
        this.notification.icon = iconId;
        this.notification.priority = this.priority;

        if (recreate)
            this.stopForeground(true);

        // Posting again under the same id 1 replaces the notification already shown instead of
        // adding a second one.
        this.startForeground(1, this.notification);
    }

    /**
     * unsel_btn, sel_btn and orientation_btn are parallel arrays and must keep the same order.
     * orientation_btn has no guard button, so its indices are one lower than those in IDS_BUTTON.
     */
    int[] unsel_btn = new int[]{
            R.drawable.ic_stat_notify_auto,
            R.drawable.ic_stat_notify_portrait,
            R.drawable.ic_stat_notify_portrait_reverse,
            R.drawable.ic_stat_notify_portrait_sensor,
            R.drawable.ic_stat_notify_landscape,
            R.drawable.ic_stat_notify_landscape_reverse,
            R.drawable.ic_stat_notify_landscape_sensor
    };

    /**
     * The pressed images, in the same order as unsel_btn and orientation_btn.
     */
    int[] sel_btn = new int[]{
            R.drawable.p_autorotation_presed,
            R.drawable.p_poratrait_presed,
            R.drawable.p_poratrait_reseve_presed,
            R.drawable.p_portrait_sensor_presed,
            R.drawable.p_landscape_mode_presed,
            R.drawable.p_landscape_reserve_presed,
            R.drawable.p_landscape_sensor_presed
    };
    int[] orientation_btn = new int[]{
            R.id.btn_auto,
            R.id.btn_portrait,
            R.id.btn_portrait_reverse,
            R.id.btn_portrait_sensor,
            R.id.btn_landscape,
            R.id.btn_landscape_reverse,
            R.id.btn_landscape_sensor
    };

    /**
     * selected must be 0 to 6. All images are reset before the chosen one is swapped in.
     */
    public void selectedPRESS(RemoteViews rv, int selected) {
        rv.setInt(orientation_btn[0], "setImageResource", unsel_btn[0]);
        rv.setInt(orientation_btn[1], "setImageResource", unsel_btn[1]);
        rv.setInt(orientation_btn[2], "setImageResource", unsel_btn[2]);
        rv.setInt(orientation_btn[3], "setImageResource", unsel_btn[3]);
        rv.setInt(orientation_btn[4], "setImageResource", unsel_btn[4]);
        rv.setInt(orientation_btn[5], "setImageResource", unsel_btn[5]);
        rv.setInt(orientation_btn[6], "setImageResource", unsel_btn[6]);
        // Example: selected 3 gives btn_portrait_sensor the image p_portrait_sensor_presed, and
        // the other six get their normal icons back.
        rv.setInt(orientation_btn[selected], "setImageResource", sel_btn[selected]);
    }

    /**
     * getMode and onClickButton compare against these values. defaultOrientation only ever holds
     * Portrait or Landscape.
     */
    private enum Mode {
        Auto, Portrait, PortraitReverse, Landscape, LandscapeReverse, GuardAuto, GuardPortrait, GuardPortraitReverse, GuardPortraitSensor, GuardLandscape, GuardLandscapeReverse, GuardLandscapeSensor, Nothing,
    }

    class RotationControlServiceBinder extends Binder {

        COM_GARLALIO_RotationControlService getService() {
            return COM_GARLALIO_RotationControlService.this;
        }
    }

    /**
     * With guard off, the two sensor orientations still map to their Guard modes, matching
     * isProtective. ORIENTATION_NONE or any unknown value gives Nothing.
     */
    private Mode getMode() {
        if (!this.canGuard)
            switch (this.screenOrientation) {
                case ORIENTATION_AUTO:
                    return Mode.Auto;
                case ORIENTATION_PORTRAIT:
                    return Mode.Portrait;
                case ORIENTATION_PORTRAIT_REVERSE:
                    return Mode.PortraitReverse;
                case ORIENTATION_LANDSCAPE_SENSOR:
                    return Mode.GuardLandscapeSensor;
                case ORIENTATION_PORTRAIT_SENSOR:
                    return Mode.GuardPortraitSensor;
                case ORIENTATION_LANDSCAPE:
                    return Mode.Landscape;
                case ORIENTATION_LANDSCAPE_REVERSE:
                    return Mode.LandscapeReverse;

                default:
                    break;
            }

        // This switch is reached when guard is on, or when the first switch found no match.
        // ORIENTATION_NONE falls through both and yields Nothing.
        switch (this.screenOrientation) {
            case ORIENTATION_AUTO:
                return Mode.GuardAuto;
            case ORIENTATION_PORTRAIT:
                return Mode.GuardPortrait;
            case ORIENTATION_PORTRAIT_REVERSE:
                return Mode.GuardPortraitReverse;
            case ORIENTATION_PORTRAIT_SENSOR:
                return Mode.GuardPortraitSensor;
            case ORIENTATION_LANDSCAPE:
                return Mode.GuardLandscape;
            case ORIENTATION_LANDSCAPE_REVERSE:
                return Mode.GuardLandscapeReverse;
            case ORIENTATION_LANDSCAPE_SENSOR:
                return Mode.GuardLandscapeSensor;
            default:
                break;
        }

        return Mode.Nothing;
    }

    /**
     * pressedIndex persists between clicks and starts from the saved "ky" for each new instance. A
     * guard click or an unknown id saves the previous value again.
     */
    int pressedIndex;

    /**
     * The id is a layout id from the notification. Example: tapping btn_landscape sets
     * pressedIndex to 4 and screenOrientation to ORIENTATION_LANDSCAPE (5), then saves "ky" as 4.
     * Each orientation case assigns the same value in both branches.
     */
    private void onClickButton(int id) {
        Mode mode = this.getMode();
        boolean handled = false;
        switch (id) {
            case R.id.btn_auto:
                pressedIndex = 0;
                if ((mode != Mode.Auto) && (mode != Mode.GuardAuto)) {
                    handled = true;
                    this.screenOrientation = ORIENTATION_AUTO;
                } else {
                    this.screenOrientation = ORIENTATION_AUTO;
                    handled = true;
                }
                break;

            case R.id.btn_portrait:
                pressedIndex = 1;
                if ((mode != Mode.Portrait) && (mode != Mode.GuardPortrait)) {
                    this.screenOrientation = ORIENTATION_PORTRAIT;
                    handled = true;
                } else {
                    handled = true;
                    this.screenOrientation = ORIENTATION_PORTRAIT;
                }
                break;

            case R.id.btn_portrait_reverse:
                pressedIndex = 2;
                if ((mode != Mode.PortraitReverse) && (mode != Mode.GuardPortraitReverse)) {
                    this.screenOrientation = ORIENTATION_PORTRAIT_REVERSE;
                    handled = true;
                } else {
                    handled = true;
                    this.screenOrientation = ORIENTATION_PORTRAIT_REVERSE;
                }
                break;

            case R.id.btn_portrait_sensor:
                pressedIndex = 3;
                if ((mode != Mode.GuardPortraitSensor)) {
                    this.screenOrientation = ORIENTATION_PORTRAIT_SENSOR;
                    handled = true;
                } else {
                    handled = true;
                    this.screenOrientation = ORIENTATION_PORTRAIT_SENSOR;
                }
                break;

            case R.id.btn_landscape:
                pressedIndex = 4;
                if ((mode != Mode.Landscape) && (mode != Mode.GuardLandscape)) {
                    this.screenOrientation = ORIENTATION_LANDSCAPE;
                    handled = true;
                } else {
                    handled = true;
                    this.screenOrientation = ORIENTATION_LANDSCAPE;
                }
                break;

            case R.id.btn_landscape_reverse:
                pressedIndex = 5;
                if ((mode != Mode.LandscapeReverse) && (mode != Mode.GuardLandscapeReverse)) {
                    this.screenOrientation = ORIENTATION_LANDSCAPE_REVERSE;
                    handled = true;
                } else {
                    handled = true;
                    this.screenOrientation = ORIENTATION_LANDSCAPE_REVERSE;
                }
                break;

            case R.id.btn_landscape_sensor:
                pressedIndex = 6;
                if ((mode != Mode.GuardLandscapeSensor)) {
                    this.screenOrientation = ORIENTATION_LANDSCAPE_SENSOR;
                    handled = true;
                } else {
                    handled = true;
                    this.screenOrientation = ORIENTATION_LANDSCAPE_SENSOR;
                }
                break;
            case R.id.btn_guard:
                // Only the guard flag changes; the orientation stays. setOrientation then switches
                // the same orientation between the overlay path and the settings path.
                this.canGuard = !this.canGuard;
                handled = true;
                break;

            default:
                break;
        }
        // "ky" is saved before updateNotification runs, because updateNotification reads the
        // pressed image back from that key.
        save_INT("ky", pressedIndex);

        // Every known button sets handled, so each click re-applies the orientation, saves it and
        // redraws the notification.
        if (handled) {
            this.setOrientation();
            this.updatePreferences();
            this.updateNotification();
        }
    }

    /**
     * Writes to a private preferences file named "sp", separate from the default preferences that
     * updatePreferences uses. It returns the result of commit.
     */
    public boolean save_INT(String tag, int value) {
        // data 저장방법

        SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(tag, value);
        return editor.commit();

    }

    /**
     * Returns the given default when the key has never been written. onCreate and
     * updateNotification both pass 0, which shows the auto button as pressed.
     */
    public int get_INT(String tag, int value) {
        // data 불러오기
        return getSharedPreferences("sp", MODE_PRIVATE).getInt(tag, value); //두번째 인자는 값이 없을떄 가져오는 값이다.
    }

    /**
     * Guarded or sensor orientations attach or update a zero-sized overlay whose layout params
     * request the orientation. Unguarded AUTO turns auto-rotate on. The four fixed orientations
     * turn auto-rotate off and write user_rotation. The non-overlay paths end by detaching any
     * overlay.
     */
    private void setOrientation() {
        ContentResolver resolver = this.getContentResolver();

        if (this.isProtective()) {
            int windowParam;
            switch (this.screenOrientation) {
                case ORIENTATION_AUTO:
                    windowParam = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                    break;

                case ORIENTATION_PORTRAIT:
                    windowParam = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;  // 1
                    break;

                case ORIENTATION_PORTRAIT_REVERSE:
                    windowParam = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;    //9
                    break;

                case ORIENTATION_PORTRAIT_SENSOR:
                    windowParam = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                    break;

                case ORIENTATION_LANDSCAPE:
                    windowParam = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;   // 0
                    break;

                case ORIENTATION_LANDSCAPE_REVERSE:
                    windowParam = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;    // 8
                    break;

                case ORIENTATION_LANDSCAPE_SENSOR:
                    windowParam = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    break;

                default:
                    // An unknown value leaves the settings and any existing overlay as they are.
                    Log.e(TAG, "RotationCotrolService#setOrientation: " +
                            this.screenOrientation + " is invalid 'screenOrientation'");
                    return;
            }

            Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);

            // From Oreo on, overlays must use TYPE_APPLICATION_OVERLAY, which needs the
            // draw-over-other-apps permission. Older versions use TYPE_PHONE.
            int viewType = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            COM_GARLALIO_SetViewParam params = new COM_GARLALIO_SetViewParam(viewType, windowParam);

            // A newly created view is not attached yet, so removeView throws here. The catch block
            // is where the view is actually added with params.
            if (this.view == null) {
                this.view = new View(getApplicationContext());
                try {
                    this.windowManager.removeView(this.view);
                } catch (Exception e) {
                    this.windowManager.addView(this.view, params);
                }
            } else {
                // If an overlay already exists, only its params change. Switching between guarded
                // orientations therefore never adds a second view.
                this.windowManager.updateViewLayout(this.view, params);
            }
            // Returning here skips the removal at the end, so the overlay keeps enforcing the
            // orientation.
            return;

        } else if (this.screenOrientation == ORIENTATION_AUTO) { // 1
            Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        } else {
            // 自動回転を切り、user_rotation で向きを固定する

            if (this.defaultOrientation == Mode.Portrait &&
                    (this.screenOrientation != ORIENTATION_PORTRAIT && this.screenOrientation != ORIENTATION_PORTRAIT_REVERSE && this.screenOrientation != ORIENTATION_LANDSCAPE && this.screenOrientation != ORIENTATION_LANDSCAPE_REVERSE)) {
                return;
            }

            int userRotation;
            // user_rotation takes rotation steps of 90 degrees from the natural orientation, 0 to 3.
            // For example, ORIENTATION_LANDSCAPE writes 0 on a landscape-natural device and 1 on a
            // portrait-natural one.
            switch (this.screenOrientation) {
                case ORIENTATION_PORTRAIT: //2
                    userRotation = (this.defaultOrientation == Mode.Portrait) ? 0 : 1;
                    break;

                case ORIENTATION_PORTRAIT_REVERSE: //3
                    userRotation = (this.defaultOrientation == Mode.Portrait) ? 2 : 3;
                    break;

                case ORIENTATION_LANDSCAPE: //5
                    userRotation = (this.defaultOrientation == Mode.Portrait) ? 1 : 0;
                    break;

                case ORIENTATION_LANDSCAPE_REVERSE: //6
                    userRotation = (this.defaultOrientation == Mode.Portrait) ? 3 : 2;
                    break;

                default:
                    return;
            }

            // Auto-rotate is switched off before user_rotation is written, so the fixed rotation
            // is the one applied. Writing Settings.System values requires the write-settings
            // permission.
            Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
            Settings.System.putInt(resolver, Settings.System.USER_ROTATION, userRotation);
        }

        // Leaving guard mode detaches the overlay, so its requested orientation no longer competes
        // with the system setting.
        if (this.view != null) {
            this.windowManager.removeView(this.view);
            this.view = null;
        }
    }

    /**
     * The sensor orientations always count as protective. user_rotation holds only the four fixed
     * rotations, so these modes can only be requested through the overlay.
     */
    private boolean isProtective() {
        return this.canGuard || ((this.screenOrientation == ORIENTATION_PORTRAIT_SENSOR) || (this.screenOrientation == ORIENTATION_LANDSCAPE_SENSOR));
    }

    /**
     * Takes an index from 0 to 4 into PRIORITIES. Only the field changes; the shown notification
     * picks it up at the next updateNotification.
     */
    public void setPriority(int priorityIndex) {
        this.priority = this.PRIORITIES[priorityIndex];
    }
}
