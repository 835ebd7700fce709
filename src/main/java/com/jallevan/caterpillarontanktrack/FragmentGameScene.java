/*
 * Runs the play screen: a survival clock that adds 1000 ms per second, a 10 ms motion loop that
 * advances the caterpillar, and a hold indicator and death splash driven by caterpillar callbacks.
 * Views are found in onCreateView, while the parts that depend on layout (resizePrcnt, wheels, the
 * Caterpillar and the splash) are built in onLayoutInflated. A fresh onSceneShow resets the score
 * and positions. Hiding stops both loops, and resuming shows the Continue button to restart them.
 * A tail smash sets the dead flag and scales the splash, then moves to the next scene.
 */
package com.jallevan.caterpillarontanktrack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FragmentGameScene extends SceneControllerActivity.FragmentScene {

    //TIME--------------------------------------------------------------------------------------------------------------------------

    public long mSurviveTime; //sum time of surviving

    /**
     * The first tick fires a full second after start, and stopTimer discards the pending tick, so
     * part of a second is lost on pause; pausing at 2.6 s of play leaves mSurviveTime at 2000.
     */
    public void startTimer() {
        mTimer.postDelayed(mTimerTask, 1000);
    }

    public void stopTimer() {
        mTimer.removeCallbacks(mTimerTask);
    }

    public Handler mTimer = new Handler();
    /**
     * Reschedules itself after each increment, so it keeps counting until stopTimer removes it.
     */
    public Runnable mTimerTask = new Runnable() {

        @Override
        public void run() {
            mSurviveTime += 1000;
            mTimer.postDelayed(this, 1000);
        }
    };

    // ON CREATE VIEW-------------------------------------------------------------------------------------------------------------

    public RelativeLayout mGameField;
    public Caterpillar mCaterpillar;
    public ImageButton mContinue;
    public ImageView mDeathSplash;
    public TextView mStarter;
    public HoldTimeIndicatorWrapper mHoldIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_game_scene, container, false);
        mGameField = (RelativeLayout) v;
        mWheelsView = v.findViewById(R.id.wheels_view);

        //lets continue...
        mContinue = v.findViewById(R.id.but_continue);
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue restarts the caterpillar, the motion loop and the clock that
                // onSceneHide stopped.
                v.setVisibility(View.GONE);
                mCaterpillar.setEnabled(true);
                startMoveTimer();
                startTimer();
            }
        });

        //initialize Hold Time Indicator...
        mHoldIndicator = new HoldTimeIndicatorWrapper(v.findViewById(R.id.slider), v.findViewById(R.id.holdtimebar));

        // initialize game starter...
        mStarter = v.findViewById(R.id.game_starter);
        mStarter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCaterpillar.setEnabled(true);
                v.setVisibility(View.GONE);
                v.setEnabled(false);

                // The motion loop may already be running, so it is started only when the flag is
                // off; this keeps a second self-posting task from doubling the tick rate.
                if (!isMoveTimerWorks) {
                    startMoveTimer();
                }
                startTimer();

            }
        });

        // initialize back button
        v.findViewById(R.id.but_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        return v;
    }

    public WheelsView mWheelsView;

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWheelsView.releaseBitmaps();
    }

    //MOTION---------------------------------------------------------------------------------------------------------------------------------------------

    public void startMoveTimer() {
        // The flag is set before posting because mMoveTask checks it on every tick; the first tick
        // runs without delay.
        isMoveTimerWorks = true;
        mMoveHandler.post(mMoveTask);
        mWheelsView.startRotation();
    }

    public void stopMoveTimer() {
        // Clearing the flag as well as removing the callbacks stops a tick that is already running
        // from rescheduling itself.
        isMoveTimerWorks = false;
        mMoveHandler.removeCallbacks(mMoveTask);
        mWheelsView.stopRotation();
    }

    public boolean isMoveTimerWorks;
    public final long moveTimerInterval = 10;
    public Handler mMoveHandler = new Handler();
    public Runnable mMoveTask = new Runnable() {

        @Override
        public void run() {
            if (isMoveTimerWorks) {
                // Position only changes while the caterpillar reports being on the track; the loop
                // keeps ticking every moveTimerInterval ms either way.
                if (mCaterpillar.isOnTrack) mCaterpillar.updatePosition();
                mMoveHandler.postDelayed(this, moveTimerInterval);
            }
        }
    };

    //ON SCENE SHOW and ON SCENE HIDE----------------------------------------------------------------------------------------------------------------

    public View[] mWheels;
    public ImageView mMiddleWheel1;
    boolean isCaterpillarDead;

    @Override
    public void onSceneShow(boolean isResuming) {
        if (isResuming) {
            // onSceneHide stopped both timers, so if play had begun (starter hidden) the Continue
            // button is shown; before the first start, the starter alone is enough.
            if (mStarter.getVisibility() != View.VISIBLE) mContinue.setVisibility(View.VISIBLE);
        } else {
            mSurviveTime = 0;
            isCaterpillarDead = false;

            // mDeathSplash and mCaterpillar are created in onLayoutInflated, so they stay null
            // until that has run.
            if (mDeathSplash != null) {
                mDeathSplash.setVisibility(View.INVISIBLE);
                mDeathSplash.setScaleX(1f);
                mDeathSplash.setScaleY(1f);
            }
            mStarter.setVisibility(View.VISIBLE);
            mStarter.setEnabled(true);

            if (mCaterpillar != null) {
                mCaterpillar.moveToStartPosition();
                // Speed scales with the track, so resizePrcnt 0.75 gives -5.25.
                mCaterpillar.mSpeed = -7 * resizePrcnt;
            }
        }
    }

    @Override
    public void onSceneHide(boolean isPausing) {
        stopMoveTimer();
        stopTimer();
    }

    @Override
    public boolean onBackPressed() {
        // True only after playDeathSplashAnim has run in the current round; a fresh onSceneShow
        // resets it.
        return isCaterpillarDead;
    }


    //track, wheels and death splash-------------------------------------------------------------------------------------------------------------------------------------------
    public float resizePrcnt;  // ratio of the current track width to the source track width

    @Override
    public void onLayoutInflated() {
        View track = getView().findViewById(R.id.img_track_line);
        // Reads the laid-out width, so the view must already be measured. A width of 540 over a
        // source width of 720 gives 0.75, which initWheels, initDeathSplash and the speed in
        // onSceneShow all scale by.
        float currTrackWidth = track.getWidth();
        float sourceTrackWidth = getDimen(R.dimen.track_source_width);
        resizePrcnt = currTrackWidth / sourceTrackWidth;

        mWheelsView.initWheelView();
        initWheels();

        mHoldIndicator.initWrapper();
        // Animates the wrapper's progress property through its setProgress and getProgress,
        // filling from min to max over Caterpillar.FALL_DELAY ms.
        final ObjectAnimator seekDownAnim = ObjectAnimator.ofInt(mHoldIndicator, "progress", HoldTimeIndicatorWrapper.PROGRESS_MIN, HoldTimeIndicatorWrapper.PROGRESS_MAX);
        // Gets its range and duration only when onFall or onRelease set them, in both cases from
        // the current progress back to PROGRESS_MIN.
        final ObjectAnimator seekUpAnim = new ObjectAnimator();

        seekUpAnim.setTarget(mHoldIndicator);
        seekUpAnim.setPropertyName("progress");
        seekDownAnim.setDuration(Caterpillar.FALL_DELAY);
        // Built after resizePrcnt is known and before initDeathSplash, which reads its deathY.
        mCaterpillar = new Caterpillar(this);
        mCaterpillar.setOnPickListener(new Caterpillar.CaterpillarListener() {
            @Override
            public void onPick() {

                // A pick during the return animation snaps the indicator to min, so the fill
                // restarts from zero.
                if (seekUpAnim.isRunning()) {
                    seekUpAnim.cancel();
                    mHoldIndicator.setProgress(HoldTimeIndicatorWrapper.PROGRESS_MIN);
                }
                seekDownAnim.start();
            }

            @Override
            public void onFall(int fallDur) {
                seekDownAnim.cancel();
                // Returns over the fall duration reported by the caterpillar, starting where the
                // fill stopped.
                seekUpAnim.setDuration(fallDur);
                seekUpAnim.setIntValues(mHoldIndicator.getProgress(), HoldTimeIndicatorWrapper.PROGRESS_MIN);
                seekUpAnim.start();
            }

            @Override
            public void onRelease() {
                seekDownAnim.cancel();
                // A release drains the indicator quickly, in 100 ms.
                seekUpAnim.setDuration(100);
                seekUpAnim.setIntValues(mHoldIndicator.getProgress(), HoldTimeIndicatorWrapper.PROGRESS_MIN);
                seekUpAnim.start();
            }

            @Override
            public void onDie() {
                // Death only stops the survival clock; the scene change waits for onTailSmash.
                stopTimer();
            }

            @Override
            public void onTailSmash() {
                playDeathSplashAnim();
            }

        });

        initDeathSplash();
    }

    private void initDeathSplash() {
        mDeathSplash = createImageView(R.drawable.green_splash);
        mDeathSplash.setVisibility(View.INVISIBLE);
        float sourceWH = getDimen(R.dimen.death_splash_source_wh);
        // The square side is scaled, so a 200 source at 0.75 gives 150; the pivot at the bottom
        // centre makes the later scale grow upward and sideways from the base.
        int size = Utils.fToInt(sourceWH * resizePrcnt);
        mDeathSplash.setPivotX(size / 2);
        mDeathSplash.setPivotY(size);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        // The splash's top edge sits 70 percent of its height above deathY, which is 105 px for
        // size 150; its left edge aligns with the right edge of the left layout.
        lp.topMargin = Utils.fToInt(mCaterpillar.deathY - size * 0.7f);
        lp.leftMargin = findViewById(R.id.left_relative_layout).getRight();
        mGameField.addView(mDeathSplash, lp);
    }

    private void playDeathSplashAnim() {
        // The dead flag is set at once, so onBackPressed reports true while the animation runs.
        isCaterpillarDead = true;
        mDeathSplash.setVisibility(View.VISIBLE);
        ObjectAnimator scale = new ObjectAnimator();
        scale.setTarget(mDeathSplash);
        PropertyValuesHolder postX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f);
        PropertyValuesHolder postY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f);
        scale.setValues(postX, postY);
        scale.setDuration(1500);
        scale.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The next scene is shown only after the 1.5 s scale finishes.
                mActivity.showNextScene();
            }
        });
        scale.start();
    }

    private void initWheels() {
        // These sizes are source dimensions already multiplied by resizePrcnt, and addWheel takes
        // them as final sizes.
        float bigWheelWH = getDimen(R.dimen.wheel_big_soure_wh) * resizePrcnt;
        float midWheelWH = getDimen(R.dimen.wheel_midd_soure_wh) * resizePrcnt;
        float smallWheelWH = getDimen(R.dimen.wheel_small_soure_wh) * resizePrcnt;
        RelativeLayout trackPartsRoot = (RelativeLayout) findViewById(R.id.track_parts_root);

        mWheels = new ImageView[9];

        // The middle wheel is kept both in slot 4 of mWheels and in mMiddleWheel1, and it starts
        // hidden.
        mWheels[4] = mMiddleWheel1 = (ImageView) addWheel(trackPartsRoot, R.drawable.wheel_midle, midWheelWH, R.dimen.wheel_midd1_ident_left, R.dimen.wheel_midd_ident_top);

        mMiddleWheel1.setVisibility(View.INVISIBLE);
    }

    private View addWheel(RelativeLayout trackPartsRoot, int draw, float width, int leftDimen, int topDimen) {
        View wheel = createImageView(draw);
        wheel.setLayoutParams(createWheelLP(width, width, getDimen(leftDimen), getDimen(topDimen)));
        // Inserted at child index 1, so it draws above the first child of the parts root and below
        // the rest.
        trackPartsRoot.addView(wheel, 1);
        return wheel;
    }

//--------------------------------------------------------------------------------------------------------------------------------------

    public RelativeLayout.LayoutParams createWheelLP(float width, float height, float left, float top) {
        // Only left and top are scaled here; width and height must arrive already scaled, as
        // initWheels passes them.
        left *= resizePrcnt;
        top *= resizePrcnt;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.fToInt(width), Utils.fToInt(height));
        lp.leftMargin = Utils.fToInt(left);
        lp.topMargin = Utils.fToInt(top);
        return lp;
    }

    public ImageView createImageView(int srcImg) {
        ImageView iv = new ImageView(getActivity());
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // Decodes the resource into a new bitmap on each call; FIT_XY stretches it to whatever
        // layout params the caller sets.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), srcImg);
        iv.setImageBitmap(bm);
        return iv;
    }
}
