package com.jallevan.caterpillarontanktrack;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Drives the app as a user would: launch, time passing on the main looper, taps and touches. */
final class Scenes {

    static ActivityController<SceneControllerActivity> launch() {
        // Frames then come only as the main looper is advanced, so animators run step by step.
        ShadowChoreographer.setPaused(true);
        // setup runs create, start, resume and makes the activity visible.
        return Robolectric.buildActivity(SceneControllerActivity.class).setup();
    }

    /** Lets ms pass in slices of one move step. */
    static void advance(long ms) {
        // Always whole 10 ms steps, so an ms that is not a multiple of 10 rounds up: advance(15)
        // lets 20 ms pass.
        for (long t = 0; t < ms; t += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Start, then a tap on the starter once the game scene is laid out. */
    static FragmentGameScene startGame(SceneControllerActivity activity) {
        activity.findViewById(R.id.but_start).performClick();
        // 100 ms lets the game scene get its first layout with a width before the tap.
        advance(100);
        activity.findViewById(R.id.game_starter).performClick();
        return activity.mSceneGame;
    }

    /** Plays without touching the caterpillar until the end scene shows. */
    static void playUntilEnd(SceneControllerActivity activity) {
        startGame(activity);
        // Capped at 10 s; if the end scene never shows, this returns without failing.
        for (int t = 0; t < 10000 && !activity.findViewById(R.id.save_time_result).isShown(); t += 10) advance(10);
    }

    static void touch(SceneControllerActivity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time equals event time, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        // The event must not be used once recycled.
        event.recycle();
    }
}
