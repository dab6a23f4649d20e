package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.os.Handler;
import android.os.Looper;

/** Runs a blink step on the main thread at a fixed period from start() until stop(). */
public class BlinkController {
    private static final long PERIOD_MILLIS = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable step;
    private final Runnable tick = new Runnable() {
        public void run() {
            step.run();
            handler.postDelayed(this, PERIOD_MILLIS);
        }
    };
    private boolean running;

    public BlinkController(Runnable step) {
        this.step = step;
    }

    /** Starting while running changes nothing. */
    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, PERIOD_MILLIS);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
