/*
 * Runs the app as one activity whose ViewFlipper holds the start, game and end scenes, each a
 * FragmentScene found by id in onCreate. A scene change hides the shown scene, moves the flipper,
 * then shows the new one; pause and resume send the same two calls with the flag set to true. Back
 * goes to the current scene first, and the banner loader follows the activity's resume, pause and
 * destroy.
 */
package com.jallevan.caterpillarontanktrack;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ViewFlipper;

/**
 * Holds the start, game and end scenes in one ViewFlipper, shows them in turn, and keeps the ads.
 */
public class SceneControllerActivity extends Activity {

    /**
     * Passed to the loader when the end scene shows; the tests advance the main looper by this
     * many milliseconds before they expect the ad dialog.
     */
    public static final int INTERSTITIAL_DELAY = 1000;

    public FragmentGameScene mSceneGame;
    public Sharer mSharer;
    private FragmentScene mSceneEnd;
    private ViewFlipper mSceneFlipper;
    /**
     * Indexed by the flipper's displayed child, so its order must match the children of
     * scene_flipper.
     */
    private FragmentScene[] mScenes;
    private AdmobLoader mAdmobLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_controller);
        mSceneFlipper = findViewById(R.id.scene_flipper);
        // The scenes stand in the flipper in the order of its children.
        FragmentManager fm = getFragmentManager();
        mSceneGame = (FragmentGameScene) fm.findFragmentById(R.id.scene_game);
        mSceneEnd = (FragmentScene) fm.findFragmentById(R.id.scene_end);
        mScenes = new FragmentScene[]{(FragmentScene) fm.findFragmentById(R.id.scene_start), mSceneGame, mSceneEnd};
        mSharer = new Sharer(this);
        mAdmobLoader = new AdmobLoader(true).loadAd(this, R.id.ad_view, false);
    }

    private FragmentScene getCurrentScene() {
        // Example: with the game scene showing, getDisplayedChild() is 1, which gives mSceneGame.
        return mScenes[mSceneFlipper.getDisplayedChild()];
    }

    public void showNextScene() {
        getCurrentScene().onSceneHide(false);
        // ViewFlipper wraps past its last child: called from the end scene (index 2), this shows
        // the start scene (index 0).
        mSceneFlipper.showNext();
        getCurrentScene().onSceneShow(false);
        if (getCurrentScene() == mSceneEnd) mAdmobLoader.showInterstitialDelayed(INTERSTITIAL_DELAY);
    }

    @Override
    public void onBackPressed() {
        // The current scene decides whether back may leave it.
        if (!getCurrentScene().onBackPressed()) return;
        // At the first child the default back handling finishes the activity, so back never wraps
        // round to the end scene.
        if (mSceneFlipper.getDisplayedChild() == 0) {
            super.onBackPressed();
        } else {
            getCurrentScene().onSceneHide(false);
            mSceneFlipper.showPrevious();
            getCurrentScene().onSceneShow(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getCurrentScene().onSceneShow(true);
        mAdmobLoader.onResume();
    }

    @Override
    protected void onPause() {
        // The scene is hidden before super.onPause, with true to mark a pause rather than a scene
        // change.
        getCurrentScene().onSceneHide(true);
        mAdmobLoader.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mAdmobLoader.onDestroy();
        super.onDestroy();
    }

    /**
     * One scene of the flipper; onLayoutInflated runs once, after the scene's first layout with a
     * width, so a scene not yet shown is not measured.
     */
    public static abstract class FragmentScene extends Fragment {
        public SceneControllerActivity mActivity;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Any host other than a SceneControllerActivity throws ClassCastException here.
            mActivity = (SceneControllerActivity) context;
        }

        @Override
        public void onViewCreated(final View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A layout pass with zero width keeps the listener, so it fires again on the
                    // next pass.
                    if (view.getWidth() > 0) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        onLayoutInflated();
                    }
                }
            });
        }

        public abstract void onSceneShow(boolean isResuming);

        public void onSceneHide(boolean isPausing) {
        }

        public boolean onBackPressed() {
            return true;
        }

        public void onLayoutInflated() {
        }

        public float getDimen(int id) {
            return getResources().getDimension(id);
        }

        public View findViewById(int id) {
            // Works only while the fragment has a view, and searches this scene's views, not the
            // whole activity.
            return getView().findViewById(id);
        }
    }
}
