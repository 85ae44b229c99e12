/*
 * Keeps at most one app-open ad and shows it each time the process comes to the foreground, over
 * the activity started last. The lifecycle observer calls showAdIfAvailable, which either shows
 * the held ad or starts a load for the next start. loadAd, its callbacks and the dismiss callback
 * share appOpenAd, isLoadingAd and isShowingAd, so loads never overlap and a shown ad is dropped
 * and replaced.
 */
package com.garlalio.rotationcontrolapp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * The application. It observes ProcessLifecycleOwner, so that on every app start
 * MyApplication_LifecycleAdapter calls onMoveToForeground, which shows the app-open ad over the
 * activity in front, or loads one for the next start when none is ready.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Null until a load succeeds and again after each dismissal; non-null means an ad is ready to
     * show.
     */
    AppOpenAd appOpenAd;
    /**
     * True from the request until either load callback, so a second start during a slow load does
     * not request again.
     */
    boolean isLoadingAd = false;
    boolean isShowingAd = false;
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onMoveToForeground() {
        showAdIfAvailable(currentActivity);
    }

    private void loadAd() {
        if (isLoadingAd || appOpenAd != null) {
            return;
        }
        isLoadingAd = true;
        AppOpenAd.load(this, COM_GARLALIO_SplashActivity.appopen, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                isLoadingAd = false;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                isLoadingAd = false;
            }
        });
    }

    /**
     * A missing ad or a null activity turns the call into a load for a later start; while an ad is
     * on screen the call does nothing.
     */
    private void showAdIfAvailable(Activity activity) {
        if (isShowingAd) {
            return;
        }
        if (appOpenAd == null || activity == null) {
            loadAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // An ad is shown once; the next start shows a new one.
                appOpenAd = null;
                isShowingAd = false;
                loadAd();
            }
        });
        // Set before show, so onActivityStarted, called for the ad's own activity, keeps the app's
        // activity as currentActivity.
        isShowingAd = true;
        appOpenAd.show(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The activity in front, unless it is the ad's own.
        if (!isShowingAd) {
            currentActivity = activity;
        }
    }

    /**
     * The interface requires these callbacks; only the start of an activity is used.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
