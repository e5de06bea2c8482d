/*
 * Runs the game on one worker thread: resume schedules run every TICK_MS ms, and each tick calls
 * Game.init once, then Game.update with the elapsed milliseconds and Game.paint into an offscreen
 * bitmap. onDraw stretches that bitmap over the view, and onTouchEvent maps touches back into
 * bitmap coordinates for GLLib.touch. resume, pause, run and onDraw share the engine's lock, so a
 * tick, a pause and a redraw never overlap.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.GAND.GloftWAMP.R;
import com.solsatra.android.wrapper.AndroidWrapper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import a.a.b.af;
import platform.micro.ui.DisplayProvider;

/**
 * The game's view and loop. Each tick on the worker runs Game.update and Game.paint into an
 * offscreen frame of the game's screen size, which the view draws scaled; touches go to GLLib.
 */
public final class GameEngine extends View implements Runnable
{
    static final int TICK_MS = 40;

    static ScheduledExecutorService worker;
    /** The sound pool; its one placeholder sound is soundId. */
    static SoundPool soundPool;
    static int soundId;

    private final Bitmap frame;
    private final af graphics;
    private ScheduledFuture<?> task;
    private long lastTick;
    private boolean initDone;

    public GameEngine(GloftWAMP app, DisplayProvider display) {
        super(AndroidWrapper.getContext());
        frame = Bitmap.createBitmap(Config.screenWidth, Config.screenHeight, Bitmap.Config.ARGB_8888);
        graphics = new af(new Canvas(frame));
        // This is one thread, so fixed-rate ticks never run at the same time, even when one
        // overruns.
        worker = Executors.newSingleThreadScheduledExecutor();
        soundPool = new SoundPool.Builder().setMaxStreams(4).build();
        soundId = soundPool.load(getContext(), R.raw.sound, 1);
        display.setCurrent(this);
    }

    /**
     * Starts the loop; the first tick builds the world.
     */
    final synchronized void resume() {
        if (task == null) {
            lastTick = System.nanoTime() / 1000000;
            task = worker.scheduleAtFixedRate(this, 0, TICK_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Stops the loop; a tick under way ends first.
     */
    final synchronized void pause() {
        if (task != null) {
            // Passing false lets a running tick finish; pause holds run's lock, so it waits for
            // that tick before clearing task.
            task.cancel(false);
            task = null;
        }
    }

    @Override
    public final synchronized void run() {
        // A tick already queued when pause cleared task does nothing.
        if (task == null) {
            return;
        }
        if (!initDone) {
            Game.init();
            initDone = true;
            // Restarting the clock after Game.init keeps init's time out of the first update.
            lastTick = System.nanoTime() / 1000000;
        }
        long now = System.nanoTime() / 1000000;
        Game.update((int)(now - lastTick));
        lastTick = now;
        Game.paint(graphics);
        postInvalidate();
    }

    /**
     * The last finished frame, for whoever shows or saves the screen.
     */
    final Bitmap getFrame() {
        return frame;
    }

    @Override
    protected final synchronized void onDraw(Canvas canvas) {
        // A null source rect takes the whole bitmap, stretched to fill the view.
        canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // With a 1600-wide view and an 800-wide frame, x 400 becomes 200; Math.max(1, ...) avoids
        // dividing by zero before the view is laid out.
        int x = (int)(event.getX() * frame.getWidth() / Math.max(1, getWidth()));
        int y = (int)(event.getY() * frame.getHeight() / Math.max(1, getHeight()));
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // The second argument is the phase: 0 down, 1 move, 2 up or cancel.
            GLLib.touch(0, 0, x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            GLLib.touch(0, 1, x, y);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            GLLib.touch(0, 2, x, y);
            break;
        }
        return true;
    }
}
