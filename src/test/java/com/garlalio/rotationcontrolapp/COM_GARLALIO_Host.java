package com.garlalio.rotationcontrolapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * The host's part that Robolectric leaves to the caller: the manifest's lifecycle provider, and
 * waiting out the splash's download and its 4 s.
 */
class COM_GARLALIO_Host {

    static void createLifecycleProvider() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.garlalio.rotationcontrolapp.lifecycle-process");
    }

    /** Runs the main thread until the splash has called next(), then lets its 4 s pass. */
    static Intent awaitSplash(Activity splash) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // next() posts the main screen's start 4000 ms ahead; nothing else is posted that far.
        while (shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() < SystemClock.uptimeMillis() + 3000
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shadowOf(splash).getNextStartedActivity();
    }
}
