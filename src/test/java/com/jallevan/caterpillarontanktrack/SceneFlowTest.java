/*
 * Tests moves between scenes and the activity's lifecycle, each test starting from Scenes.launch
 * and driving time through Scenes.advance. It covers when back may leave the game, the reset after
 * the end scene, pause and continue, the more-games link with and without a store app, and how ads
 * load, show and are torn down.
 */
package com.jallevan.caterpillarontanktrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SceneFlowTest {

    @Test
    public void backLeavesTheGameOnlyOnceTheCaterpillarIsDead() {
        SceneControllerActivity activity = Scenes.launch().get();
        View start = activity.findViewById(R.id.but_start);
        FragmentGameScene game = Scenes.startGame(activity);
        // Start is disabled once the game starts, and it must be enabled again on the way back.
        assertFalse(start.isEnabled());
        activity.findViewById(R.id.but_back).performClick();
        // Neither the game's back button nor the system back leaves a living run, so the wheels
        // stay shown.
        activity.onBackPressed();
        assertTrue(activity.findViewById(R.id.wheels_view).isShown());

        while (!game.mCaterpillar.isDead) Scenes.advance(10);
        // The button is looked up in the game scene's own view, so the one pressed belongs to that
        // scene.
        game.getView().findViewById(R.id.but_back).performClick();
        assertTrue(start.isShown());
        assertTrue(start.isEnabled());

        // Back on the start scene, the first child, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromTheEndSceneResetsTheGameForANewRun() {
        SceneControllerActivity activity = Scenes.launch().get();
        Scenes.playUntilEnd(activity);
        FragmentGameScene game = activity.mSceneGame;
        Caterpillar.CaterpillarPart head = game.mCaterpillar.mParts[0];
        // The button is looked up inside the end scene, so its own back button is the one pressed.
        activity.findViewById(R.id.scene_end).findViewById(R.id.but_back).performClick();

        // Stepping back from the end scene shows the game scene, which must look like a fresh run.
        assertTrue(game.mStarter.isShown());
        assertEquals(0, game.mSurviveTime);
        assertEquals(head.mStartPos[0], head.mPart.getX(), 0f);
        assertEquals(View.INVISIBLE, game.mDeathSplash.getVisibility());
    }

    @Test
    public void pauseStopsTheRunAndContinueGoesOn() {
        ActivityController<SceneControllerActivity> controller = Scenes.launch();
        SceneControllerActivity activity = controller.get();
        FragmentGameScene game = Scenes.startGame(activity);
        Scenes.advance(200);
        View head = game.mCaterpillar.mParts[0].mPart;

        // Pausing calls onSceneHide(true) on the game scene; the 1500 ms that follow must not move
        // the head, the timer or the wheels.
        controller.pause();
        float pausedX = head.getX();
        long pausedTime = game.mSurviveTime;
        float rotation = game.mWheelsView.wheelRotation;
        Scenes.advance(1500);
        assertEquals(pausedX, head.getX(), 0f);
        assertEquals(pausedTime, game.mSurviveTime);
        assertEquals(rotation, game.mWheelsView.wheelRotation, 0f);

        // Resuming calls onSceneShow(true), which leaves the run waiting on the continue button.
        controller.resume();
        assertTrue(game.mContinue.isShown());
        game.mContinue.performClick();
        assertFalse(game.mContinue.isShown());
        Scenes.advance(100);
        assertTrue(head.getX() < pausedX);
    }

    @Test
    public void moreGamesOpensTheStoreOrTheWebWithoutIt() {
        SceneControllerActivity activity = Scenes.launch().get();
        activity.findViewById(R.id.but_more).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market", market.getData().getScheme());

        // Without a store app only the browser takes the link.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Example Studio"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With this set, Robolectric's startActivity throws for any intent that no activity
        // resolves, so the store link fails and only the browser entry resolves the web link.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.but_more).setEnabled(true);
        activity.findViewById(R.id.but_more).performClick();
        // The started intent must carry the web address registered above, which is the fallback
        // after the store link fails.
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void adsLoadOnLaunchShowAtTheEndSceneAndFollowTheActivity() {
        ActivityController<SceneControllerActivity> controller = Scenes.launch();
        SceneControllerActivity activity = controller.get();
        AdView banner = (AdView) activity.findViewById(R.id.ad_view);
        // The banner received an ad request during onCreate.
        assertNotNull(banner.mAdRequest);

        Scenes.playUntilEnd(activity);
        // No dialog shows right as the end scene appears, because the interstitial waits
        // INTERSTITIAL_DELAY ms.
        assertEquals(null, ShadowDialog.getLatestDialog());
        Scenes.advance(SceneControllerActivity.INTERSTITIAL_DELAY);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        controller.pause();
        // The banner's pause, resume and destroy follow the activity's lifecycle calls.
        assertTrue(banner.isPaused);
        controller.resume();
        assertFalse(banner.isPaused);
        controller.pause().stop().destroy();
        assertTrue(banner.isDestroyed);
    }

    @Test
    public void noInterstitialShowsAfterTheActivityIsDestroyed() {
        ActivityController<SceneControllerActivity> controller = Scenes.launch();
        SceneControllerActivity activity = controller.get();
        Scenes.playUntilEnd(activity);
        // A second loader with its last argument set to true is destroyed right after the
        // activity.
        AdmobLoader atStart = new AdmobLoader(true).loadAd(activity, R.id.ad_view, true);

        controller.pause().stop().destroy();
        atStart.onDestroy();
        Scenes.advance(5000);
        // The test passes only if neither destroyed loader shows an interstitial in the 5000 ms
        // after destruction.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
