// Replacement for SpinKit's Wave (a library no registry here serves): a Drawable of five bars that
// grow and shrink one after another while it runs. Written for this app from its one call, new Wave().
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class Wave extends Drawable implements Animatable, Runnable {
    private static final int BARS = 5;
    private static final long CYCLE_MS = 1200;
    private static final long BAR_DELAY_MS = 100;
    private static final long FRAME_MS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private long startTime;

    public Wave() {
        paint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float slot = bounds.width() / (float) (BARS * 2 - 1);
        long elapsed = running ? SystemClock.uptimeMillis() - startTime : 0;
        for (int i = 0; i < BARS; i++) {
            // Each bar runs the same cycle, BAR_DELAY_MS after the one before it: 40% height at
            // rest, full height at the middle of its stretch.
            float phase = ((elapsed + CYCLE_MS - i * BAR_DELAY_MS) % CYCLE_MS) / (float) CYCLE_MS;
            float stretch = phase < 0.4f ? (float) Math.sin(phase / 0.4f * Math.PI) : 0f;
            float half = bounds.height() * (0.4f + 0.6f * stretch) / 2f;
            float left = bounds.left + i * 2 * slot;
            canvas.drawRect(left, bounds.exactCenterY() - half, left + slot, bounds.exactCenterY() + half, paint);
        }
    }

    @Override
    public void start() {
        if (running) return;
        running = true;
        startTime = SystemClock.uptimeMillis();
        scheduleSelf(this, startTime + FRAME_MS);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        invalidateSelf();
        if (running) scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
