/*
 * Runs the app's main screen, where one toggle image starts, stops and binds to
 * COM_GARLALIO_RotationControlService. The toggle's image and the v_flg string track whether that
 * service is running. On create it asks for write-settings and overlay permission, finds views,
 * sizes them against a 1080 by 1920 reference, attaches click handlers and creates the ad objects.
 * The help button and a back press each show a progress dialog, load an interstitial, and open the
 * next screen when the ad is dismissed or fails. A native ad takes the logo's place when it loads,
 * and the connection to the service follows onStart and onStop.
 */
package com.garlalio.rotationcontrolapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen. A toggle starts and stops COM_GARLALIO_RotationControlService. Help and back presses
 * go through an interstitial ad, and a native ad fills the logo slot.
 */
public class COM_GARLALIO_MainActivity extends Activity {

    /**
     * Filled by init, then used by ReSize, changeStatus and clickListener, so init must run before
     * any of them.
     */
    ImageView swt_rotate,HELP,LOGO,TXT_LOGO,rateapp,shareapp,policy,moreapp;
    LinearLayout layout_btn,layout_bottum,layout_more;
    public boolean isfirsttime = false;
    /**
     * Holds "0" or "1" and mirrors the "advance" preference; the toggle's click handler reads it
     * to decide whether to start or stop the service.
     */
    private String v_flg;
    /**
     * Replaced by each DisplayProgress call, so ad callbacks dismiss the most recently shown
     * dialog.
     */
    ProgressDialog progress;

    /**
     * The same connection object is passed to bindService and unbindService; its callbacks set
     * service and serviceBounded.
     */
    private ServiceConnection conn = new CheckService();
    private COM_GARLALIO_RotationControlService service;
    /**
     * Becomes true only in onServiceConnected; bind checks it to avoid binding twice, and unbind
     * checks it so it never unbinds a connection that was not made.
     */
    boolean serviceBounded = false;

    /*FB Ads*/
    private InterstitialAd interstitialAdFB;
    /**
     * A separate instance for the back press, so its load and listener never mix with the help
     * button's interstitial.
     */
    private InterstitialAd interstitialAdFBExit;


    /**
     * Kept so onDestroy can release it and onAdLoaded can check that a callback belongs to this
     * instance.
     */
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adViewFBNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_garlalio_activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both permission checks may open a system settings screen over this activity before the
        // views are set up.
        settingPermission();
        checkoverlay();
        // Must come before ReSize, changeStatus and clickListener, which all dereference the view
        // fields it assigns.
        init();
        ReSize();

        changeStatus();
        clickListener();

        // loadNativeAdFB, called just after, hides the logo again when it starts, and the native
        // ad's onError shows it again.
        if (!isNetworkAvailable()){
            LOGO.setVisibility(View.VISIBLE);
        }

        // Only creates the interstitial objects; loading happens on each click, so they must exist
        // before the help button or back press is used.
        loadInterstitialFB();
        loadNativeAdFB();

        loadInterstitialFBExit();

    }

    /**
     * The image picked from the stored "advance" value is always overwritten by the
     * running-service check. For example, a stored "1" with no running service ends with the
     * unpressed image and v_flg "0".
     */
    private void changeStatus() {

        v_flg = get_STRING("advance", "0");
        if (v_flg.equals("0")){
            swt_rotate.setImageResource(R.drawable.check_unpresed);
        }else {
            swt_rotate.setImageResource(R.drawable.check_presed);
        }

        if (isServiceStarted()){
            swt_rotate.setImageResource(R.drawable.check_presed);
        }else {
            swt_rotate.setImageResource(R.drawable.check_unpresed);
        }


        // The click handler toggles on whether the service runs, as the image chosen above shows.
        v_flg = isServiceStarted() ? "1" : "0";


    }

    /**
     * Attaches handlers to six views; share, rate and policy also hide the more-apps panel after
     * launching their screen.
     */
    private void clickListener() {
        HELP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog cannot be cancelled and stays up until the listener dismisses it on
                // load or on error.
                DisplayProgress();

                // A new listener is built on each click and attached to the load started at the
                // end of this handler.
                InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                        // Posts to the UI thread, then swaps the shown ad for a fresh, unloaded
                        // instance for the next click.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(COM_GARLALIO_MainActivity.this, COM_GARLALIO_HelpActivity.class));
                                loadInterstitialFB();
                            }
                        });
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // If the ad fails to load, the help screen still opens, so navigation
                        // never depends on the ad.
                        progress.dismiss();
                        startActivity(new Intent(COM_GARLALIO_MainActivity.this, COM_GARLALIO_HelpActivity.class));
                        loadInterstitialFB();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        progress.dismiss();
                        // Shown as soon as it loads; the help screen opens only after the user
                        // dismisses it.
                        interstitialAdFB.show();

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };

                // Every click starts a new load on interstitialAdFB with the listener built above.
                InterstitialAd.InterstitialLoadAdConfig interstitialLoadAdConfig = interstitialAdFB.buildLoadAdConfig().withAdListener(interstitialAdListener).build();
                interstitialAdFB.loadAd(interstitialLoadAdConfig);

            }
        });


        moreapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the more-apps panel between visible and gone on each tap.
                if (layout_more.getVisibility() == View.VISIBLE){
                    layout_more.setVisibility(View.GONE);
                }else {
                    layout_more.setVisibility(View.VISIBLE);
                }

            }
        });

        shareapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store link is built from the package name, so it points to whichever package
                // this build runs as.
                String shareBody ="Hey I am Using This Wonderful Screen Rotation Control Ultimate App\nScreen Rotation Control App" +
                        "\nif you want to Download then You can Using Below Link" +
                        "\nhttps://play.google.com/store/apps/details?id="+getPackageName();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
                layout_more.setVisibility(View.GONE);
            }
        });

        rateapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName())));
                layout_more.setVisibility(View.GONE);
            }
        });

        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(COM_GARLALIO_MainActivity.this, COM_GARLALIO_PolicyAct.class));
                layout_more.setVisibility(View.GONE);
            }
        });


        // Changes the image first, then starts or stops the service, then saves the preference,
        // and only then flips v_flg, so the next tap goes the other way.
        swt_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (v_flg.equals("0")) {
                    swt_rotate.setImageResource(R.drawable.check_presed);
                    start();
                    save_STRING("advance", "1");
                    v_flg = "1";
                } else {
                    swt_rotate.setImageResource(R.drawable.check_unpresed);
                    stop();
                    save_STRING("advance", "0");
                    v_flg = "0";
                }

            }
        });
    }

    /**
     * Destroys any earlier instance before creating a new one with the ad unit id held by
     * COM_GARLALIO_SplashActivity; nothing is loaded here.
     */
    public void loadInterstitialFB(){
        if (interstitialAdFB != null) interstitialAdFB.destroy();
        interstitialAdFB = new InterstitialAd(this,COM_GARLALIO_SplashActivity.fullscreen_fb_main);
    }

    public void loadInterstitialFBExit(){
        if (interstitialAdFBExit != null) interstitialAdFBExit.destroy();
        interstitialAdFBExit = new InterstitialAd(this,COM_GARLALIO_SplashActivity.fullscreen_fb_exit);
    }


    //progress Diloag
    private void DisplayProgress() {
        progress = new ProgressDialog(this);
        progress.setMessage("Showing Ads...");
        progress.setCancelable(false);
        progress.show();
    }
    //progress Diloag

    private void ReSize() {
        // Each call scales design sizes to the screen. On a 720 by 1280 display, HELP gets a width
        // of 518*720/1080 = 345 and a height of 240*1280/1920 = 160. Its top margin is
        // 25*1280/1920 = 16, because integer division drops the fraction.
        setLinearUI(HELP, 518, 240,25);
        setLinearUI(TXT_LOGO, 992, 136,90);
        setLinearUI(swt_rotate, 427, 180,0);
        setLinearUI(LOGO, 1009, 908,0);

        setLinearUI(rateapp, 71, 76,0);
        setLinearUI(moreapp, 124, 124,0);

        setLinearUI(layout_btn, 1080,556,28);
        setLinearUI(layout_bottum, 1080,1048,0);

        setLinearUI(layout_more, 547, 133,0);

    }

    private void init() {
        swt_rotate = findViewById(R.id.swt_rotation);
        HELP = findViewById(R.id.helps);
        LOGO = findViewById(R.id.logos);
        TXT_LOGO = findViewById(R.id.txtlogo);

        rateapp = findViewById(R.id.rateapp);
        shareapp = findViewById(R.id.shareapp);
        moreapp = findViewById(R.id.moreapp);
        policy = findViewById(R.id.policyapp);

        layout_btn = findViewById(R.id.layout_btn);
        layout_bottum = findViewById(R.id.layout_bottum);

        layout_more = findViewById(R.id.layout_more);
    }

    /**
     * Same width and height scaling as setLinearUI, but with RelativeLayout params and no margin.
     */
    public void setRelativeUI(View v, int WIDTH, int HEIGHT) {

        int w = (getResources().getDisplayMetrics().widthPixels * WIDTH) / 1080;
        int h = (getResources().getDisplayMetrics().heightPixels * HEIGHT) / 1920;
        v.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
    }

    /**
     * Multiplies before dividing, so integer division loses only the final fraction. The new
     * params replace any set in the layout XML and assume a LinearLayout parent.
     */
    public void setLinearUI(View v, int WIDTH, int HEIGHT, int t) {

        int w = (getResources().getDisplayMetrics().widthPixels * WIDTH) / 1080;
        int h = (getResources().getDisplayMetrics().heightPixels * HEIGHT) / 1920;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        int topMargin = (getResources().getDisplayMetrics().heightPixels * t) / 1920;
        lp.setMargins(0, topMargin, 0, 0);
        v.setLayoutParams(lp);


    }

    /**
     * Opens the overlay permission screen whenever the check returns false, including when the
     * reflective check throws.
     */
    public void checkoverlay(){
        if (!canDrawOverlaysUsingReflection(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        }
    }

    /**
     * Calls AppOpsManager's non-public checkOp(int, int, String) by reflection. Any exception
     * yields false: below KitKat clazz stays null and getMethod throws a NullPointerException,
     * which the catch turns into false.
     */
    public static boolean canDrawOverlaysUsingReflection(Context context) {

        try {

            AppOpsManager manager = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            }
            Class clazz = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                clazz = AppOpsManager.class;
            }
            Method dispatchMethod = clazz.getMethod("checkOp", new Class[] { int.class, int.class, String.class });
            // 24 is the value of the hidden AppOpsManager.OP_SYSTEM_ALERT_WINDOW.
            int mode = (Integer) dispatchMethod.invoke(manager, new Object[] { 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName() });
            // Only MODE_ALLOWED counts as granted; every other mode returns false.
            return AppOpsManager.MODE_ALLOWED == mode;

        } catch (Exception e) {
            return false;
        }

    }

    public void settingPermission(){

        // Settings.System.canWrite exists only from API 23, so older devices skip the request
        // entirely.
        if(Build.VERSION.SDK_INT >= 23) {

            if (!Settings.System.canWrite(this.getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + this.getPackageName()));
                // The package: URI opens the write-settings page for this app only.
                this.startActivityForResult(intent, 200);
            }
        }
    }

    /**
     * Writes to the private "sp" preferences file; commit writes synchronously and returns whether
     * the write succeeded.
     */
    public boolean save_STRING(String kname, String values) {

        SharedPreferences.Editor edt = getSharedPreferences("sp", MODE_PRIVATE).edit();
        edt.putString(kname, values);
        return edt.commit();

    }

    /**
     * Returns dvalue when the key has never been saved, which is how "advance" defaults to "0".
     */
    public String get_STRING(String kname, String dvalue) {
        return getSharedPreferences("sp", MODE_PRIVATE).getString(kname, dvalue);
    }


    /**
     * Releases both interstitials and the native ad, all three of which onCreate creates.
     */
    @Override
    protected void onDestroy() {
        interstitialAdFB.destroy();
        interstitialAdFBExit.destroy();
        nativeAd.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reconnects when the screen returns while the service is still running.
        if (isServiceStarted()) {
            bind();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbind();
        // Cleared here because an explicit unbind does not trigger onServiceDisconnected.
        service = null;
    }
    /**
     * Starts the service with an ACTION extra of 1, then tries to bind; bind itself checks that
     * the service is listed as running.
     */
    private void start() {
        Intent i = new Intent(getApplicationContext(), COM_GARLALIO_RotationControlService.class);
        i.putExtra("ACTION", 1);
        startService(i);
        bind();
    }

    /**
     * Unbinds before stopping, so this activity holds no connection when stopService is called.
     */
    private void stop() {
        unbind();
        Intent i = new Intent(getApplicationContext(), COM_GARLALIO_RotationControlService.class);
        stopService(i);
    }

    /**
     * Flags of 0 mean binding never creates the service; the guard returns early if the service is
     * not running or is already bound.
     */
    private void bind() {
        if (!isServiceStarted() || serviceBounded)
            return;
        Intent i = new Intent(this, COM_GARLALIO_RotationControlService.class);
        bindService(i, conn, 0);
    }

    private void unbind() {
        if (serviceBounded) {
            unbindService(conn);
            serviceBounded = false;
        }
    }

    /**
     * Scans running services for this exact class name and returns on the first match.
     */
    private boolean isServiceStarted() {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (COM_GARLALIO_RotationControlService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the service field and serviceBounded in step with the connection's state.
     */
    class CheckService implements ServiceConnection {

        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the binder that COM_GARLALIO_RotationControlService returns from
            // binding.
            COM_GARLALIO_RotationControlService.RotationControlServiceBinder binder = (COM_GARLALIO_RotationControlService.RotationControlServiceBinder) service;
            COM_GARLALIO_MainActivity.this.service = binder.getService();
            serviceBounded = true;

        }

        /**
         * The system calls this when the service's connection is lost, not on a normal unbind, so
         * both fields are reset here.
         */
        public void onServiceDisconnected(ComponentName name) {
            serviceBounded = false;
            COM_GARLALIO_MainActivity.this.service = null;
        }
    }

    /**
     * Does not call super, so the back press never finishes this activity directly. The exit
     * screen opens only once the ad is dismissed or fails to load.
     */
    @Override
    public void onBackPressed() {


        DisplayProgress();

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(COM_GARLALIO_MainActivity.this,COM_GARLALIO_ExitActivity.class));
                        // Replaces the shown exit ad with a fresh instance, so a later back press
                        // can load again.
                        loadInterstitialFBExit();
                    }
                });
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                progress.dismiss();
               // Like the help flow, a failed load still opens the exit screen.
               startActivity(new Intent(COM_GARLALIO_MainActivity.this,COM_GARLALIO_ExitActivity.class));
                loadInterstitialFBExit();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                progress.dismiss();
                interstitialAdFBExit.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        InterstitialAd.InterstitialLoadAdConfig interstitialLoadAdConfig = interstitialAdFBExit.buildLoadAdConfig().withAdListener(interstitialAdListener).build();
        interstitialAdFBExit.loadAd(interstitialLoadAdConfig);


    }


    /**
     * Hides the logo while the ad loads. On success the ad is inflated into its container, and on
     * error the logo is shown again.
     */
    private void loadNativeAdFB() {

        LOGO.setVisibility(View.INVISIBLE);

        nativeAd = new NativeAd(this, COM_GARLALIO_SplashActivity.nativeid_fb_main);
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                LOGO.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks that do not belong to the current nativeAd instance.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                LOGO.setVisibility(View.INVISIBLE);
                inflateAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }

    /**
     * Clears earlier view registrations, inflates the ad layout into native_ad_container, adds the
     * options view, fills in the text fields, and registers the views for clicks.
     */
    private void inflateAd(NativeAd nativeAd) {
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdLayout = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        adViewFBNative = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdLayout, false);
        // Inflated with attachToRoot false, so it is added here by hand, placing one more child in
        // the container on each call.
        nativeAdLayout.addView(adViewFBNative);

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
        // Cleared first so the container holds exactly one options view.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        MediaView nativeAdIcon = adViewFBNative.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adViewFBNative.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adViewFBNative.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adViewFBNative.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adViewFBNative.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adViewFBNative.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adViewFBNative.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE, so the button still takes up its space when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adViewFBNative,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo returns null then,
     * and also when a network exists but is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
