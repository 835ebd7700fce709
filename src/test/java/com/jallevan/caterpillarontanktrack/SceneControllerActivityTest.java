/*
 * Checks the launch path without pausing the choreographer as Scenes.launch does. After
 * setupActivity, the start scene and the ad banner must be shown, and Start must hide the start
 * scene.
 */
package com.jallevan.caterpillarontanktrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as a user would: the launcher activity, its start scene, then Start. */
@RunWith(RobolectricTestRunner.class)
public class SceneControllerActivityTest {

    @Test
    public void launchShowsStartSceneThenStartOpensGame() {
        SceneControllerActivity activity = Robolectric.setupActivity(SceneControllerActivity.class);
        View start = activity.findViewById(R.id.but_start);
        assertTrue(start.isShown());
        assertTrue(activity.findViewById(R.id.but_more).isShown());
        assertTrue(activity.findViewById(R.id.ad_view) instanceof AdView);
        assertTrue(activity.findViewById(R.id.ad_view).isShown());

        start.performClick();
        assertTrue(activity.findViewById(R.id.game_starter).isShown());
        // ViewFlipper makes the children it does not display GONE, so a start scene that has been
        // left shows as GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.scene_start).getVisibility());
    }
}
