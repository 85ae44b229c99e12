/*
 * Shows a full-screen splash with a scaled logo, text and wave spinner, then tries to refresh four
 * string settings from a remote text file before opening COM_GARLALIO_MainActivity. onCreate sizes
 * the views and calls getOnlineIds, which loads the last saved values from the bdcPref preferences
 * and, if a network is connected, fetches the file with OkHttp, parses it, and saves the results
 * back. The no-network, request-failure, bad-status and success paths each end in next, which
 * waits four seconds on the main thread before switching screens.
 */
package com.garlalio.rotationcontrolapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.github.ybq.android.spinkit.style.Wave;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class COM_GARLALIO_SplashActivity extends Activity {
    /**
     * Public static so the values outlive this activity and can be read by class name; this class
     * assigns only the four *_fb_* strings, and the rest keep their initial value here.
     */
    public static String appopen = "11";
    public static String banner_Help = "11";
    public static String banner_fb_Help = "11";
    public static String fullscreen_exit = "11";
    public static String fullscreen_fb_exit = "11";
    public static String fullscreen_fb_main = "11";
    public static String fullscreen_main = "11";
    public static boolean isFromPlayStore = false;
    public static boolean isLoaded = false;
    public static String nativeid_fb_main = "11";
    public static String nativeid_main = "11";
    public static String pubid = "11";

    SharedPreferences.Editor editor;
    int[] images = {R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4};
    ProgressBar progressBar;
    int progressvalue = 0;
    SharedPreferences sharedpreferences;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_garlalio_activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ProgressBar bar = findViewById(R.id.progress_bar);
        // Sizes are given for a 1080x1920 reference screen and scaled per axis with integer
        // division; on a 720x1280 screen the bar becomes 720*334/1080 = 222 by 1280*50/1920 = 33
        // pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 334) / 1080, (getResources().getDisplayMetrics().heightPixels * 50) / 1920);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.setLayoutParams(layoutParams);
        setLinearUI(findViewById(R.id.logo), 887, 887);
        setLinearUI(findViewById(R.id.text), 985, 146);
        bar.setIndeterminateDrawable(new Wave());
        bar.setProgress(this.progressvalue);
        onSuccess();
    }

    public void setLinearUI(View view, int WIDTH, int HEIGHT) {
        // Scales like the bar and adds a top margin of 100 reference pixels; the 887x887 logo on a
        // 720x1280 screen becomes 591x591 with a 66-pixel margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * WIDTH) / 1080, (getResources().getDisplayMetrics().heightPixels * HEIGHT) / 1920);
        layoutParams.setMargins(0, (getResources().getDisplayMetrics().heightPixels * 100) / 1920, 0, 0);
        view.setLayoutParams(layoutParams);
    }

    public void onSuccess() {
        getOnlineIds();
    }

    private void getOnlineIds() {
        this.sharedpreferences = getSharedPreferences("bdcPref", MODE_PRIVATE);
        this.editor = this.sharedpreferences.edit();
        // Values saved by an earlier successful fetch are loaded first, so if the request fails
        // the statics keep them, or "11" when nothing was saved yet.
        banner_fb_Help = this.sharedpreferences.getString("banner_fb_Help", "11");
        fullscreen_fb_main = this.sharedpreferences.getString("fullscreen_fb_main", "11");
        fullscreen_fb_exit = this.sharedpreferences.getString("fullscreen_fb_exit", "11");
        nativeid_fb_main = this.sharedpreferences.getString("nativeid_fb_main", "11");
        if (isNetworkAvailable()) {
            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                // The URL is the stored config_url, or a built-in default, with the package name
                // and new.txt appended directly; enqueue returns at once and the callbacks run on
                // an OkHttp worker thread.
                okHttpClient.newCall(new Request.Builder().url(this.sharedpreferences.getString("config_url", "https://config.example/") + getPackageName() + "new.txt").build()).enqueue(new Callback() {
                    public void onFailure(Call call, IOException e) {
                        // next posts to a Handler built without a Looper argument, which uses the
                        // calling thread's Looper, so each callback path hops to the main thread
                        // first.
                        COM_GARLALIO_SplashActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                COM_GARLALIO_SplashActivity.this.next();
                            }
                        });
                    }

                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            Headers responseHeaders = response.headers();
                            for (int i = 0; i < responseHeaders.size(); i++) {
                                System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                            }
                            // Body is a '#'-separated list of "key$value" entries
                            String[] split = response.body().string().trim().split("#");
                            // Unknown keys and entries without a value are ignored; if a key
                            // repeats, the last entry wins.
                            for (int i2 = 0; i2 < split.length; i2++) {
                                // The split is on a literal dollar sign, escaped because $ is a
                                // regex anchor; String.split drops trailing empty pieces, so
                                // "nativeid_fb_main$" gives one piece and is skipped below.
                                String str = split[i2].split("\\$")[0].trim();
                                if (split[i2].split("\\$").length < 2) continue;
                                switch (str) {
                                    case "fullscreen_fb_exit":
                                        // Only the piece after the first dollar sign is kept:
                                        // "fullscreen_fb_exit$x$y" stores "x".
                                        COM_GARLALIO_SplashActivity.fullscreen_fb_exit = split[i2].split("\\$")[1].trim();
                                        break;
                                    case "fullscreen_fb_main":
                                        COM_GARLALIO_SplashActivity.fullscreen_fb_main = split[i2].split("\\$")[1].trim();
                                        break;
                                    case "banner_fb_Help":
                                        COM_GARLALIO_SplashActivity.banner_fb_Help = split[i2].split("\\$")[1].trim();
                                        break;
                                    case "nativeid_fb_main":
                                        COM_GARLALIO_SplashActivity.nativeid_fb_main = split[i2].split("\\$")[1].trim();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // All four keys are written back, including any the file did not
                            // mention, so those keep the value loaded at the start.
                            COM_GARLALIO_SplashActivity.this.editor.putString("banner_fb_Help", COM_GARLALIO_SplashActivity.banner_fb_Help);
                            COM_GARLALIO_SplashActivity.this.editor.putString("fullscreen_fb_main", COM_GARLALIO_SplashActivity.fullscreen_fb_main);
                            COM_GARLALIO_SplashActivity.this.editor.putString("fullscreen_fb_exit", COM_GARLALIO_SplashActivity.fullscreen_fb_exit);
                            COM_GARLALIO_SplashActivity.this.editor.putString("nativeid_fb_main", COM_GARLALIO_SplashActivity.nativeid_fb_main);
                            // commit blocks until written, and this runs on the worker thread
                            // rather than the UI thread; the next launch reads these values first.
                            COM_GARLALIO_SplashActivity.this.editor.commit();
                            COM_GARLALIO_SplashActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    COM_GARLALIO_SplashActivity.this.next();
                                }
                            });
                            return;
                        }
                        // Still leave the splash screen; the thrown exception does not reach onFailure
                        COM_GARLALIO_SplashActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                COM_GARLALIO_SplashActivity.this.next();
                            }
                        });
                        // Closes the unread body before the IOException is raised.
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                });
            } catch (Exception e) {
                next();
            }
        } else {
            next();
        }
    }

    void next() {
        goToMain();
    }

    public void goToMain() {
        // The four-second delay applies to each caller of next, so the splash stays at least that
        // long even when the fetch was quick or never started.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // If isLoaded is true when the delay ends, nothing is started and the splash stays
                // open; otherwise finish removes it so Back from the main screen does not return
                // here.
                if (!COM_GARLALIO_SplashActivity.isLoaded) {
                    COM_GARLALIO_SplashActivity.this.startActivity(new Intent(COM_GARLALIO_SplashActivity.this, COM_GARLALIO_MainActivity.class));
                    COM_GARLALIO_SplashActivity.this.finish();
                }
            }
        }, 4000);
    }

    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
