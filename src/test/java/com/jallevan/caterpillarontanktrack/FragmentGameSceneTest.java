/*
 * Plays the game scene on a paused choreographer, moving time in 10 ms steps through
 * Scenes.advance, and checks the scene's public fields. One test lets the caterpillar walk until
 * it dies and compares the frozen timer with the end scene's text. The other drags the
 * caterpillar's middle part twice and checks that all the parts stop, stay within limits and
 * return to the track.
 */
package com.jallevan.caterpillarontanktrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentGameSceneTest {

    @Test
    public void caterpillarWalksDiesAtTheWheelAndTheEndSceneShowsTheTime() {
        SceneControllerActivity activity = Scenes.launch().get();
        FragmentGameScene game = Scenes.startGame(activity);
        Caterpillar caterpillar = game.mCaterpillar;
        float startX = caterpillar.mParts[0].mPart.getX();
        float startSpeed = caterpillar.mSpeed;
        Scenes.advance(300);
        // The walk goes leftward, so the head's x falls; the speed value is expected to drop over
        // the same 300 ms.
        assertTrue(caterpillar.mParts[0].mPart.getX() < startX);
        assertTrue(caterpillar.mSpeed < startSpeed);
        assertNotEquals(0f, game.mWheelsView.wheelRotation, 0f);

        long timeAtDeath = -1;
        // The loop ends as soon as the end scene's time shows, or after 10000 simulated ms.
        for (int t = 0; t < 10000 && !activity.findViewById(R.id.save_time_result).isShown(); t += 10) {
            Scenes.advance(10);
            // The timeAtDeath < 0 check keeps the time from the first frame of death only.
            if (caterpillar.isDead && timeAtDeath < 0) {
                timeAtDeath = game.mSurviveTime;
                assertEquals(View.VISIBLE, game.mDeathSplash.getVisibility());
            }
        }
        assertTrue(timeAtDeath >= 1000);
        // The timer stopped at death, though the end scene came 1.5 s later.
        assertEquals(timeAtDeath, game.mSurviveTime);
        // The time shows as whole seconds, cut down: 3456 ms would show as 3, then a space and the
        // sec string.
        assertEquals(timeAtDeath / 1000 + " " + activity.getString(R.string.sec),
                ((android.widget.TextView) activity.findViewById(R.id.save_time_result)).getText().toString());
    }

    @Test
    public void draggedCaterpillarStopsAndFallsBackOnReleaseOrAfterTheHoldTime() {
        SceneControllerActivity activity = Scenes.launch().get();
        FragmentGameScene game = Scenes.startGame(activity);
        Scenes.advance(200);
        Caterpillar.CaterpillarPart[] parts = game.mCaterpillar.mParts;
        View slider = activity.findViewById(R.id.slider);
        int sliderTop = slider.getTop();
        // These are the track heights of the first three parts, taken before any touch.
        float[] trackY = {parts[0].mPart.getY(), parts[1].mPart.getY(), parts[2].mPart.getY()};
        View body = parts[1].mPart;

        for (boolean release : new boolean[]{true, false}) {
            float x = body.getX() + body.getWidth() / 2f, y = body.getY() + body.getHeight() / 2f;
            Scenes.touch(activity, MotionEvent.ACTION_DOWN, x, y);
            Scenes.touch(activity, MotionEvent.ACTION_MOVE, x, y - 80);
            // A move of 80 px up must lift all three parts by over 60 px, so the parts follow the
            // held one together.
            for (int i = 0; i < 3; i++) assertTrue(parts[i].mPart.getY() < trackY[i] - 60);
            // Dragged far beyond the field, the held part stops at its limits.
            Scenes.touch(activity, MotionEvent.ACTION_MOVE, x + 2000, y - 2000);
            // Moving right and up, x ends at mDragLimits[2] and y ends at mDragLimits[1].
            assertEquals(parts[1].mDragLimits[2], body.getX(), 0f);
            assertEquals(parts[1].mDragLimits[1], body.getY(), 0f);
            float heldX = parts[0].mPart.getX();
            Scenes.advance(300);
            assertEquals(heldX, parts[0].mPart.getX(), 0f);
            assertTrue(slider.getTop() > sliderTop);

            if (release) Scenes.touch(activity, MotionEvent.ACTION_UP, x, y - 80);
            // Without a release the hold ends on its own within 900 ms; after a release, 500 ms
            // are enough.
            Scenes.advance(release ? 500 : 900);
            for (int i = 0; i < 3; i++) {
                assertEquals(trackY[i], parts[i].mPart.getY(), 0.5f);
                assertTrue(parts[i].mPart.isEnabled());
            }
            assertFalse(game.mCaterpillar.isPicked);
            assertEquals(sliderTop, slider.getTop());
        }
    }
}
