/*
 * Robolectric tests of the app's flows through its real screens: the app-open ad cycle, the splash
 * downloading ad ids and storing them, and the main screen's ads, help, exit, scaling, grant
 * requests, service switch and more row. Ids live both in static fields of the splash and in the
 * bdcPref store, so each test resets the statics first, and serve points the splash at a
 * MockWebServer through config_url. Robolectric only records the activities a screen starts, so
 * each next screen is built here from the recorded intent, and the main looper is idled by hand to
 * run posted work.
 */
package com.garlalio.rotationcontrolapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.github.ybq.android.spinkit.style.Wave;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class COM_GARLALIO_AppTest {
    /**
     * Config body in the format the splash parses: entries split by '#', each a key and a value
     * split by '$'; the four values are what the tests expect stored.
     */
    private static final String IDS = "banner_fb_Help$b1#fullscreen_fb_main$m1#fullscreen_fb_exit$e1#nativeid_fb_main$n1";
    /**
     * The store page of the app's package, expected both at the end of the share text and as the
     * rate intent's data.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.garlalio.rotationcontrolapp";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The splash reads config_url from this store and writes the downloaded ids to it, as the
     * tests below check.
     */
    private final SharedPreferences bdcPref = app.getSharedPreferences("bdcPref", 0);
    /**
     * Set only by serve; stays null in tests that serve nothing, which stopServer allows for.
     */
    private MockWebServer server;

    @Before
    public void resetIds() {
        // The ids are static and outlive a test.
        COM_GARLALIO_SplashActivity.appopen = "11";
        COM_GARLALIO_SplashActivity.banner_fb_Help = "11";
        COM_GARLALIO_SplashActivity.fullscreen_fb_main = "11";
        COM_GARLALIO_SplashActivity.fullscreen_fb_exit = "11";
        COM_GARLALIO_SplashActivity.nativeid_fb_main = "11";
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) server.shutdown();
    }

    /**
     * One queued response for the single request the splash makes; the url is committed before the
     * splash is built, since the splash reads it when it starts.
     */
    private void serve(MockResponse response) throws Exception {
        server = new MockWebServer();
        server.enqueue(response);
        server.start();
        bdcPref.edit().putString("config_url", server.url("/").toString()).commit();
    }

    /**
     * Runs every task due now on the paused main looper; tasks posted for later stay queued.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Builds the splash, checks its spinner and scaled width, waits until it starts the main
     * screen and finishes, then builds that main screen from the same intent and idles its posted
     * work.
     */
    private COM_GARLALIO_MainActivity splashToMain() throws Exception {
        COM_GARLALIO_SplashActivity splash = Robolectric.buildActivity(COM_GARLALIO_SplashActivity.class).setup().get();
        ProgressBar progress = splash.findViewById(R.id.progress_bar);
        assertTrue(progress.getIndeterminateDrawable() instanceof Wave);
        // The screen is 720 px wide (360dp at xhdpi) and a 334-unit width out of 1080 is scaled to
        // it: 720 * 334 = 240480, / 1080 = 222 after integer division.
        assertEquals(720 * 334 / 1080, progress.getLayoutParams().width);
        Intent next = COM_GARLALIO_Host.awaitSplash(splash);
        assertEquals(COM_GARLALIO_MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        COM_GARLALIO_MainActivity main = Robolectric.buildActivity(COM_GARLALIO_MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /**
     * Pops the next recorded start of the given activity and checks its target class; callers
     * build that screen from the returned intent.
     */
    private static Intent nextStarted(android.app.Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The drawable resource an ImageView was set from, so tests can tell the pressed and unpressed
     * images apart.
     */
    private static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void everyStartShowsTheAppOpenAdOverTheActivityInFront() {
        // The only test that creates the lifecycle provider: ProcessLifecycleOwner keeps the first.
        COM_GARLALIO_SplashActivity.appopen = "a1";
        // Registers ProcessLifecycleOwner, so activity starts reach MyApplication's ON_START
        // observer.
        COM_GARLALIO_Host.createLifecycleProvider();
        MyApplication application = (MyApplication) app;
        // The first activity start is the app's first foreground start: no ad is held yet, so
        // onMoveToForeground starts a load, which has completed after idle.
        ActivityController<COM_GARLALIO_PolicyAct> screen = Robolectric.buildActivity(COM_GARLALIO_PolicyAct.class).setup();
        idle();
        assertNotNull("the first start loads an ad", application.appOpenAd);

        // Stopping the only activity and waiting a second lets ProcessLifecycleOwner dispatch its
        // delayed stop, so the following start counts as a new foreground start.
        screen.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.start();
        assertTrue("the next start shows it", application.isShowingAd);
        // Idling delivers the dismissal, which clears the ad and the flag and starts the next
        // load.
        idle();
        assertFalse(application.isShowingAd);
        assertNotNull("and loads the one after", application.appOpenAd);
    }

    @Test
    public void servedIdsAreStoredAndReachTheNativeAdHelpBannerAndExitAd() throws Exception {
        serve(new MockResponse().setBody(IDS));
        COM_GARLALIO_MainActivity main = splashToMain();
        // The splash requests one fixed file name under the configured base url.
        assertEquals("/com.garlalio.rotationcontrolappnew.txt", server.takeRequest().getPath());
        // Each served id is stored under its own key, for later starts.
        assertEquals("b1", bdcPref.getString("banner_fb_Help", null));
        assertEquals("m1", bdcPref.getString("fullscreen_fb_main", null));
        assertEquals("e1", bdcPref.getString("fullscreen_fb_exit", null));
        assertEquals("n1", bdcPref.getString("nativeid_fb_main", null));

        // The native ad takes the logo's slot, with its texts, AdChoices and clickable title.
        ViewGroup container = main.findViewById(R.id.native_ad_container);
        assertEquals(1, container.getChildCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.logos).getVisibility());
        TextView title = main.findViewById(R.id.native_ad_title);
        assertFalse(title.getText().toString().isEmpty());
        assertTrue(title.hasOnClickListeners());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.ad_choices_container)).getChildCount());

        // Help first shows a progress dialog and starts the help screen only once the full-screen
        // ad step ends, which idle lets happen.
        main.findViewById(R.id.helps).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertNull("help waits for the ad", shadowOf(main).getNextStartedActivity());
        idle();
        assertFalse(progress.isShowing());
        COM_GARLALIO_HelpActivity help = Robolectric.buildActivity(COM_GARLALIO_HelpActivity.class, nextStarted(main, COM_GARLALIO_HelpActivity.class)).setup().get();
        idle();
        // The banner is the container's first child and carries the downloaded placement id; a
        // loaded banner has one child view.
        AdView banner = (AdView) ((ViewGroup) help.findViewById(R.id.banner_container)).getChildAt(0);
        assertEquals("b1", banner.getPlacementId());
        assertEquals("the banner loaded", 1, banner.getChildCount());

        // Back on the main screen opens the exit question, after idle, instead of closing the app.
        main.onBackPressed();
        idle();
        COM_GARLALIO_ExitActivity exit = Robolectric.buildActivity(COM_GARLALIO_ExitActivity.class, nextStarted(main, COM_GARLALIO_ExitActivity.class)).setup().get();
        // No finishes only the exit screen; the main screen stays open.
        exit.findViewById(R.id.btn_no).performClick();
        assertTrue(exit.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void withoutServedIdsTheAdsFailAndEveryScreenStillOpens() throws Exception {
        // No config_url: the default address does not answer here.
        COM_GARLALIO_MainActivity main = splashToMain();
        // A failed download stores nothing.
        assertFalse(bdcPref.contains("nativeid_fb_main"));
        // Without a native ad id the logo stays visible and the ad container stays empty.
        assertEquals(View.VISIBLE, main.findViewById(R.id.logos).getVisibility());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.native_ad_container)).getChildCount());

        // Help still opens when its ad fails: after idle the dialog is closed and the help screen
        // started.
        main.findViewById(R.id.helps).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        COM_GARLALIO_HelpActivity help = Robolectric.buildActivity(COM_GARLALIO_HelpActivity.class, nextStarted(main, COM_GARLALIO_HelpActivity.class)).setup().get();
        idle();
        // The banner view is still added, but with no ad loaded it has no children.
        assertEquals(0, ((AdView) ((ViewGroup) help.findViewById(R.id.banner_container)).getChildAt(0)).getChildCount());

        main.onBackPressed();
        idle();
        COM_GARLALIO_ExitActivity exit = Robolectric.buildActivity(COM_GARLALIO_ExitActivity.class, nextStarted(main, COM_GARLALIO_ExitActivity.class)).setup().get();
        // Yes calls finishAffinity, which finishes the exit screen together with the other screens
        // of its task.
        exit.findViewById(R.id.btn_yes).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void configKeepsKnownKeysLetsTheLastEntryWinAndStoresAllFour() throws Exception {
        // A stored value that the served body must not overwrite.
        bdcPref.edit().putString("banner_fb_Help", "b0").commit();
        // A known key without a value is passed over.
        serve(new MockResponse().setBody("nativeid_fb_main$n1#fullscreen_fb_main$#other$x#banner_fb_Help#nativeid_fb_main$n2\n"));
        splashToMain();
        // The static field and the store both take the winning value.
        assertEquals("n2", COM_GARLALIO_SplashActivity.nativeid_fb_main);
        assertEquals("n2", bdcPref.getString("nativeid_fb_main", null));
        // The stored b0 survives, while fullscreen_fb_main and fullscreen_fb_exit, never stored
        // before, are written with their static value, so all four keys exist after the download.
        assertEquals("b0", bdcPref.getString("banner_fb_Help", null));
        assertEquals("11", bdcPref.getString("fullscreen_fb_main", null));
        assertEquals("11", bdcPref.getString("fullscreen_fb_exit", null));
        assertFalse(bdcPref.contains("other"));
    }

    @Test
    public void aBadHttpCodeKeepsTheStoredIds() throws Exception {
        bdcPref.edit().putString("nativeid_fb_main", "n0").commit();
        // A 500 status with a valid body: the body is ignored.
        serve(new MockResponse().setResponseCode(500).setBody(IDS));
        splashToMain();
        // The stored id still reaches the static field though the download failed, while the
        // unstored one keeps its reset value.
        assertEquals("n0", COM_GARLALIO_SplashActivity.nativeid_fb_main);
        assertEquals("11", COM_GARLALIO_SplashActivity.banner_fb_Help);
    }

    @Test
    public void offlineTheSplashSkipsTheDownloadAndTheMainScreenShowsTheLogo() throws Exception {
        serve(new MockResponse().setBody(IDS));
        // No active network: the zero request count below shows the splash does not try the
        // server.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        COM_GARLALIO_MainActivity main = splashToMain();
        assertEquals(0, server.getRequestCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.logos).getVisibility());
    }

    @Test
    public void mainScreenIsFullScreenScaledAndAsksOnlyForMissingGrants() {
        COM_GARLALIO_MainActivity main = Robolectric.buildActivity(COM_GARLALIO_MainActivity.class).setup().get();
        // The main window asks for full screen.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // 1080x1920 design units on a 720x1280 screen.
        LinearLayout.LayoutParams help = (LinearLayout.LayoutParams) main.findViewById(R.id.helps).getLayoutParams();
        // Each value is two thirds of its design size, the ratio 720/1080 of screen width to
        // design width, which 1280/1920 matches for height.
        assertEquals(345, help.width);
        assertEquals(160, help.height);
        assertEquals(16, help.topMargin);
        // With both grants present the main screen starts nothing.
        assertNull("both grants are there", shadowOf(main).getNextStartedActivity());

        // The overlay grant reads as given under Robolectric; the write-settings grant can be taken.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(23, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // A new main screen checks the grants on setup and starts the system's write-settings
        // screen for this package.
        main = Robolectric.buildActivity(COM_GARLALIO_MainActivity.class).setup().get();
        Intent writeSettings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", writeSettings.getAction());
        assertEquals("package:com.garlalio.rotationcontrolapp", writeSettings.getDataString());
    }

    private void runService() {
        // The host's part: Android runs the started service, lists it as running and binds to it.
        COM_GARLALIO_RotationControlService service = Robolectric.buildService(COM_GARLALIO_RotationControlService.class).create().get();
        ComponentName name = new ComponentName(app, COM_GARLALIO_RotationControlService.class);
        // bindService for this component now connects to the service's own binder, so the main
        // screen's connection reaches the real service.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(null));
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = name;
        // The running-services list that decides whether the main screen shows the switch as on.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
    }

    @Test
    public void switchStartsAndBindsTheServiceThenStopsIt() {
        COM_GARLALIO_MainActivity main = Robolectric.buildActivity(COM_GARLALIO_MainActivity.class).setup().get();
        SharedPreferences sp = app.getSharedPreferences("sp", 0);
        View swt = main.findViewById(R.id.swt_rotation);
        runService();
        // Turning on starts the service with ACTION 1, binds after idle, stores advance as "1" and
        // shows the pressed image.
        swt.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(COM_GARLALIO_RotationControlService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("ACTION", -1));
        idle();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals("1", sp.getString("advance", null));
        assertEquals(R.drawable.check_presed, imageOf(swt));

        // Turning off reverses each step: unbind, stop, advance "0" and the unpressed image.
        swt.performClick();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals("0", sp.getString("advance", null));
        assertEquals(R.drawable.check_unpresed, imageOf(swt));
    }

    @Test
    public void reopenedMainShowsWhetherTheServiceRunsAndRebinds() {
        // The stored flag alone does not turn the switch on: the first screen shows unpressed
        // because the service is not listed as running.
        app.getSharedPreferences("sp", 0).edit().putString("advance", "1").commit();
        COM_GARLALIO_MainActivity main = Robolectric.buildActivity(COM_GARLALIO_MainActivity.class).setup().get();
        assertEquals("not running", R.drawable.check_unpresed, imageOf(main.findViewById(R.id.swt_rotation)));

        runService();
        main = Robolectric.buildActivity(COM_GARLALIO_MainActivity.class).setup().get();
        idle();
        assertEquals(R.drawable.check_presed, imageOf(main.findViewById(R.id.swt_rotation)));
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void moreRowOffersShareRateAndPolicyAndClosesAfterEach() {
        COM_GARLALIO_MainActivity main = Robolectric.buildActivity(COM_GARLALIO_MainActivity.class).setup().get();
        View more = main.findViewById(R.id.moreapp);
        View row = main.findViewById(R.id.layout_more);
        // The more button toggles the row between visible and gone.
        more.performClick();
        assertEquals(View.VISIBLE, row.getVisibility());
        more.performClick();
        assertEquals(View.GONE, row.getVisibility());

        // Each option below is tapped with the row opened first, and each leaves it gone.
        more.performClick();
        main.findViewById(R.id.shareapp).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_URL));
        assertEquals(View.GONE, row.getVisibility());

        more.performClick();
        main.findViewById(R.id.rateapp).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE_URL, rate.getDataString());
        assertEquals(View.GONE, row.getVisibility());

        more.performClick();
        main.findViewById(R.id.policyapp).performClick();
        assertEquals(View.GONE, row.getVisibility());
        COM_GARLALIO_PolicyAct policy = Robolectric.buildActivity(COM_GARLALIO_PolicyAct.class, nextStarted(main, COM_GARLALIO_PolicyAct.class)).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // The policy text from the string resource appears in exactly one view.
        policy.getWindow().getDecorView().findViewsWithText(found, policy.getString(R.string.policy_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }
}
