/*
 * Models a three-part caterpillar (head, body, tail) as ImageViews on the game field. The player
 * drags it, and otherwise it rides a track leftward, around a wheel and down until it drops out of
 * sight. The constructor reads scene geometry once, scaled by resizePrcnt, then builds the parts.
 * Each updatePosition call accelerates it through the wheels view and, when it is on the track and
 * not held, advances every part through three movement intervals. A touch down picks it up, and
 * either a delayed task or the touch up drops it, animating a fall when it was lifted off the
 * track. Listener callbacks report pick, fall, release, tail smash and death.
 */
package com.jallevan.caterpillarontanktrack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Управление гусеницей
 */

public class Caterpillar {
    public FragmentGameScene mScene;
    public float resizePrcnt;
    /**
     * Negative, so the track moves parts leftward. speedUp subtracts mBoost until mSpeed is no
     * longer above mMaxSpeed. With resizePrcnt 1, going from -7 to -35 takes 28/0.04 = 700 calls.
     */
    public float mSpeed = -7;
    /**
     * Shared by all parts. Each part that enters the wheel overwrites it with mSpeed divided by
     * its own mRadius.
     */
    public float mAngleSpeed; // который не в G, а в R
    public float mMaxSpeed = -35;
    public float mBoost = 0.04f;
    /**
     * Divides every part size and overlap offset, so parts are drawn at 1/1.6 of their scaled
     * dimension.
     */
    public float resizeAmount = 1.6f;
    /**
     * isOnTrack is set by the last clamped drag position and set back to true when a fall
     * animation ends.
     */
    public boolean isPicked, isOnTrack = true, isDead, isTailSmashed;

    public RelativeLayout mGameField;


    public Caterpillar(FragmentGameScene game_scene) {
        mScene = game_scene;

        resizePrcnt = mScene.resizePrcnt;
        mSpeed *= resizePrcnt;
        mMaxSpeed *= resizePrcnt;
        mBoost *= resizePrcnt;

        mGameField = mScene.mGameField;

        // Данные о колесе, на которое упадет гусеница
        View wheel = mScene.mMiddleWheel1;
        // The radius is half the wheel width plus a margin of 65 scaled pixels. For example, width
        // 200 with resizePrcnt 1 gives 165, so centerX = left + 165.
        middleWheel1Radius = (wheel.getWidth()/2f) + 65*resizePrcnt;
        middleWheel1Left = Utils.getRelativeLeft(wheel, R.id.scene_flipper);
        middleWheel1CenterX = middleWheel1Left + middleWheel1Radius;
        middleWheel1CenterY = Utils.getRelativeTop(wheel, R.id.scene_flipper) + middleWheel1Radius;

        // Ограничитель движения гусеницы
        View limiter = mGameField.findViewById(R.id.caterpillar_drag_field);
        // Ordered left, top, right, bottom, measured relative to scene_flipper.
        dragLimiter = new float[4];
        dragLimiter[0] = Utils.getRelativeLeft(limiter, R.id.scene_flipper);
        dragLimiter[1] = Utils.getRelativeTop(limiter, R.id.scene_flipper);
        dragLimiter[2] = dragLimiter[0] + limiter.getWidth();
        dragLimiter[3] = dragLimiter[1] + limiter.getHeight();

        // Ограничения для перемещения частей гусеницы во время перетаскивания
        View drag_field = mGameField.findViewById(R.id.caterpillar_drag_field);
        // Left is measured relative to the root layout, while top comes from getTop, which is
        // relative to the view's parent.
        dragFieldLeft = Utils.getRelativeLeft(drag_field, R.id.game_scene_root_linear_layout);
        dragFieldTop = drag_field.getTop();
        dragFieldRight = dragFieldLeft + drag_field.getWidth();
        // The bottom is extended by 4*resizePrcnt/resizeAmount, which is 2.5 px when resizePrcnt
        // is 1.
        dragFieldBot = dragFieldTop + drag_field.getHeight() + (4*resizePrcnt)/resizeAmount;

        View tankTrackHold = mGameField.findViewById(R.id.img_track_line);
        // The bottom edge of the track-line image. A part that descends past it stops and is
        // hidden.
        deathY = tankTrackHold.getHeight() +
                Utils.getRelativeTop(tankTrackHold, R.id.game_scene_root_linear_layout);

        // Анимация при приземлении гусеницы
        afterFallAnim = new ScaleAnimation(1, 1, 1, 0.7f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 6f);
        afterFallAnim.setInterpolator(new DecelerateInterpolator());
        afterFallAnim.setDuration(150);
        afterFallAnim.setRepeatMode(Animation.REVERSE);
        afterFallAnim.setRepeatCount(1);

        // Must come last, because part construction reads the geometry fields set above.
        initParts();
    }

    // Данные о колесе, на которое упадет гусеница
    public float middleWheel1Radius, middleWheel1Left, middleWheel1CenterX, middleWheel1CenterY;
    // Ограниченный диапазон чисел, по которому может двигаться гусеница
    public float[] dragLimiter;
    public float dragFieldLeft, dragFieldTop, dragFieldRight, dragFieldBot;
    public float deathY;
    // Анимация при приземлении гусеницы на дорожку
    public Animation afterFallAnim;

    // Начальные настройки деталей гусеницы
    public abstract class CaterpillarPart {
        /**
         * Each view is tagged with its part, so the shared touch listener maps a touched view back
         * to its part. currMoveInterval runs 0 (straight), 1 (around the wheel), 2 (descending).
         * hasStopped is set once the part passes deathY.
         */
        protected ImageView mPart;
        public float mWidth, mHeight, mRadius;
        public float[] mStartPos = new float[2];
        public float[] mDragLimits = new float[4];
        protected int currMoveInterval;
        protected boolean hasStopped;

        public CaterpillarPart(int part_img_id, int part_width_id, int part_height_id){
            mPart = mScene.createImageView(part_img_id);
            mPart.setTag(this);
            // For example, a dimension of 80 with resizePrcnt 1 gives 80*1/1.6 = 50.
            mWidth = getDimen(part_width_id) * resizePrcnt / resizeAmount;
            mHeight = getDimen(part_height_id) * resizePrcnt / resizeAmount;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Utils.fToInt(mWidth),Utils.fToInt(mHeight));
            // Inserted at index 1, above the game field's first child.
            mGameField.addView(mPart, 1, params);
            mPart.setPivotX(mWidth/2);
            mPart.setPivotY(mHeight/2);
            // Runs inside the superclass constructor. The body's and tail's versions read the
            // previous part's start position, so parts must be created head, body, tail.
            initStartPosition();
        }

        public abstract void initStartPosition();
        public abstract void initDragLimits();
        public abstract void dragStep(float[] correctXY);

        /**
         * Clamps the array in place and returns it. isOnTrack becomes true only when y ends
         * exactly on the bottom limit: with a bottom limit of 500, y 520 clamps to 500 and counts
         * as on track, while y 499 does not.
         */
        public float[] checkDragLimits(float[] pos){
            if (pos[0] < mDragLimits[0]) {
                pos[0] = mDragLimits[0];
            } else if (pos[0] > mDragLimits[2]) {
                pos[0] = mDragLimits[2];
            }
            if (pos[1] < mDragLimits[1]) {
                pos[1] = mDragLimits[1];
            } else if (pos[1] > mDragLimits[3]) {
                pos[1] = mDragLimits[3];
            }
            if (pos[1] == mDragLimits[3]) {
                isOnTrack = true;
            } else {
                isOnTrack = false;
            }
            return pos;
        }
        public void movePartToPosition(float x, float y){
            mPart.setX(x);
            mPart.setY(y);
        }
        public void movePartToPosition(float[] pos) {
            // Skips setX/setY when the coordinate is unchanged.
            if (pos[0] != mPart.getX()) {
                mPart.setX(pos[0]);
            }
            if (pos[1] != mPart.getY()) {
                mPart.setY(pos[1]);
            }
        }

        public void trackStep(){
            // The interval is updated before moving, so a snap at a boundary is followed by a step
            // in the new mode in the same call.
            changeIntervalIfNeed();
            float x = mPart.getX();
            float y = mPart.getY();
            switch (currMoveInterval){
                case 0:
                    // Едем до колеса
                    mPart.setX(x + mSpeed);
                    break;
                case 1:
                    // Едем по поворотной части колеса
                    float diffX = x - middleWheel1CenterX, diffY = y - middleWheel1CenterY;
                    double cos = Math.cos(mAngleSpeed), sin = Math.sin(mAngleSpeed);
                    float newX = (float) (middleWheel1CenterX + diffX * cos - diffY * sin);
                    float newY = (float) (middleWheel1CenterY + diffX * sin + diffY * cos);
                    mPart.setX(newX);
                    mPart.setY(newY);
                    mPart.setRotation(mPart.getRotation() + Utils.rToG(mAngleSpeed));
                    break;
                case 2:
                    // Едем до дна
                    mPart.setX(x - mSpeed * 0.75f);
                    mPart.setY(y - mSpeed);
                    break;
                default:
            }
        }
        private void changeIntervalIfNeed(){
            switch (currMoveInterval){
                case 0:
                    // The part enters the wheel once x passes left + 0.3*radius, and x snaps to
                    // that point. For example, left 100 and radius 165 give a threshold of 149.5.
                    if (mPart.getX() < middleWheel1Left + middleWheel1Radius*0.3f){
                        mPart.setX(middleWheel1Left + middleWheel1Radius*0.3f);
                        currMoveInterval = 1;
                        // Вычисление радиуса вращения и скорости этого вращения
                        mRadius = middleWheel1CenterY - mPart.getY();
                        if (this == mParts[mParts.length-1]){
                            mRadius *= 1.3f;
                        }
                        mAngleSpeed = mSpeed/mRadius;
                    }
                    break;
                case 1:
                    // Called on every step in this interval. For the body it disables all parts,
                    // ending dragging.
                    onPartMoveIntervalChange(this);
                    // Leaves the wheel below center + 1.5*radius, snapping y there and fixing the
                    // rotation at -125 degrees.
                    if (mPart.getY() > middleWheel1CenterY + (middleWheel1Radius*1.5f)){
                        mPart.setY(middleWheel1CenterY + (middleWheel1Radius*1.5f));
                        currMoveInterval = 2;
                        mPart.setRotation(-125);
                    }
                    break;
                case 2:
                    if (mPart.getY() > deathY){
                        hasStopped = true;
                        mPart.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
            }
        }
        /**
         * Does not clear hasStopped; the outer moveToStartPosition does that.
         */
        public CaterpillarPart moveToStartPosition(){
            mPart.setVisibility(View.VISIBLE);
            currMoveInterval = 0;
            mPart.setRotation(0);
            movePartToPosition(mStartPos[0], mStartPos[1]);
            return this;
        }
    }


    // Начальные настройки деталей гусеницы
    public CaterpillarPart[] mParts = new CaterpillarPart[3];
    private void initParts() {
        // Overlap offsets between neighboring parts, scaled like the part sizes.
        final float identXCoordinate = getDimen(R.dimen.catt_ident_width)*resizePrcnt/resizeAmount;
        final float identYCoordinate = getDimen(R.dimen.catt_ident_height)*resizePrcnt/resizeAmount;
        // Head
        mParts[0] = new CaterpillarPart(R.drawable.caterpillar_forvard,
                R.dimen.catt_head_source_width,
                R.dimen.catt_head_source_height) {
            @Override
            public void initStartPosition() {
                // The head starts at 1/1.4 of the field width plus half its own width. Every
                // part's bottom sits on dragFieldBot.
                mStartPos[0] = mGameField.getWidth()/1.4f + mWidth/2;
                mStartPos[1] = dragFieldBot - mHeight;
            }

            @Override
            public void initDragLimits(){
                // The leftmost head position leaves room for the body and tail minus their
                // overlaps, so the whole chain stays inside the field.
                mDragLimits[0] = dragFieldLeft + mParts[2].mWidth + mParts[1].mWidth - 2*identXCoordinate;
                mDragLimits[1] = dragFieldTop + identYCoordinate;
                mDragLimits[2] = dragFieldRight - mWidth;
                mDragLimits[3] = dragFieldBot - mHeight;
            }
            @Override
            public void dragStep(float[] correctXY) {
                // checkDragLimits mutates correctXY in place, so the other two parts are placed
                // from the clamped position.
                movePartToPosition(checkDragLimits(correctXY));
                mParts[1].mPart.setX(correctXY[0] - mParts[1].mWidth + identXCoordinate);
                mParts[1].mPart.setY(correctXY[1] - identYCoordinate);
                mParts[2].mPart.setX(correctXY[0] - mParts[1].mWidth - mParts[2].mWidth + identXCoordinate*2);
                mParts[2].mPart.setY(correctXY[1]);
            }
        }.moveToStartPosition();
        // Body
        mParts[1] = new CaterpillarPart(R.drawable.caterpillar_middle,
                R.dimen.catt_body_source_width,
                R.dimen.catt_body_source_height) {
            @Override
            public void initStartPosition() {
                mStartPos[0] = mParts[0].mStartPos[0] - mWidth + identXCoordinate;
                mStartPos[1] = dragFieldBot - mHeight;
            }

            @Override
            public void initDragLimits(){
                mDragLimits[0] = dragFieldLeft + mParts[2].mWidth - identXCoordinate;
                mDragLimits[1] = dragFieldTop;
                mDragLimits[2] = dragFieldRight - mParts[0].mWidth - mWidth + identXCoordinate;
                mDragLimits[3] = dragFieldBot - mHeight;
            }
            @Override
            public void dragStep(float[] correctXY) {
                movePartToPosition(checkDragLimits(correctXY));
                mParts[0].mPart.setX(correctXY[0] + mParts[1].mWidth - identXCoordinate);
                mParts[0].mPart.setY(correctXY[1] + identYCoordinate);
                mParts[2].mPart.setX(correctXY[0] - mParts[2].mWidth + identXCoordinate);
                mParts[2].mPart.setY(correctXY[1] + identYCoordinate);
            }
        }.moveToStartPosition();
        // Tail
        mParts[2] = new CaterpillarPart(R.drawable.caterpillar_back,
                R.dimen.catt_tail_source_width,
                R.dimen.catt_tail_source_height) {
            @Override
            public void initStartPosition() {
                mStartPos[0] = mParts[1].mStartPos[0] - mWidth + identXCoordinate;
                mStartPos[1] = dragFieldBot - mHeight;
            }

            @Override
            public void initDragLimits(){
                mDragLimits[0] = dragFieldLeft;
                mDragLimits[1] = dragFieldTop + identYCoordinate;
                mDragLimits[2] = dragFieldRight - mParts[0].mWidth - mParts[1].mWidth - mWidth + 2*identXCoordinate;
                mDragLimits[3] = dragFieldBot - mHeight;
            }
            @Override
            public void dragStep(float[] correctXY) {
                movePartToPosition(checkDragLimits(correctXY));
                mParts[0].mPart.setX(correctXY[0] + mParts[2].mWidth + mParts[1].mWidth - identXCoordinate*2);
                mParts[0].mPart.setY(correctXY[1]);
                mParts[1].mPart.setX(correctXY[0] + mParts[2].mWidth - identXCoordinate);
                mParts[1].mPart.setY(correctXY[1] - identYCoordinate);
            }
        }.moveToStartPosition();

        // OnTouch logic
        final View.OnTouchListener trackCaterpillarTouch = new View.OnTouchListener() {
            float tapX, tapY;
            boolean isRotationZero;
            float[] xyTransform = new float[2];

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        this.tapX = event.getX();
                        this.tapY = event.getY();
                        isPicked = true;
                        // Schedules an automatic drop after FALL_DELAY ms. Once that drop clears
                        // isPicked, later moves in the same gesture are ignored.
                        delayedFall(FALL_DELAY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isPicked) {
                            // The first move of each drag resets the interval and rotation of the
                            // body and tail.
                            if (!isRotationZero) {
                                zeroRotation();
                                isRotationZero = true;
                            }
                            this.xyTransform[0] = v.getX() + event.getX() - this.tapX;
                            this.xyTransform[1] = v.getY() + event.getY() - this.tapY;
                            CaterpillarPart vPart = (CaterpillarPart) v.getTag();
                            vPart.dragStep(this.xyTransform);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isRotationZero = false;
                        // Cancels the pending automatic drop. letFall does nothing if that drop
                        // already ran, since isPicked is then false.
                        fallDelayHandler.removeCallbacks(fallDelayTask);
                        letFall();
                        break;
                }
                // Consuming every event keeps the move and up events coming to this view.
                return true;
            }
        };

        for (int i=0; i < mParts.length; i++) {
            mParts[i].mPart.setOnTouchListener(trackCaterpillarTouch);
            // Android calls an OnTouchListener only for enabled views, so parts cannot be dragged
            // until something calls setEnabled(true), such as the end of a fall animation.
            mParts[i].mPart.setEnabled(false);
            // Deferred until all three parts exist, because each part's limits read the other
            // parts' widths.
            mParts[i].initDragLimits();
        }
    }



    /* Реакция на взаимодействие со слушателем */

    interface CaterpillarListener{
        void onPick();
        void onFall(int fallDur);
        void onRelease();
        void onDie();
        void onTailSmash();
    }
    private CaterpillarListener mPickListener;
    public void setOnPickListener(CaterpillarListener listener) {
        mPickListener = listener;
    }

    public void delayedFall(long fallDelay) {
        notifyPick();
        fallDelayHandler.postDelayed(fallDelayTask, fallDelay);
    }
    /**
     * Off the track, the caterpillar is disabled, falls, and reports the shortest part fall
     * duration. On the track, it only reports a release.
     */
    public void letFall() {
        if (isPicked) {
            isPicked = false;
            if (!isOnTrack) {
                setEnabled(false);
                int fall_dur = startFall();
                notifyFall(fall_dur);
            } else {
                notifyRelease();
            }
        }
    }

    private void notifyFall(int fall_dur) {
        if (mPickListener != null) {
            mPickListener.onFall(fall_dur);
        }
    }
    private void notifyDie() {
        isDead = true;
        if (mPickListener != null) {
            mPickListener.onDie();
        }
    }
    private void notifyTailSmash() {
        isTailSmashed = true;
        if (mPickListener != null) {
            mPickListener.onTailSmash();
        }
    }
    private void notifyPick() {
        if (mPickListener != null) {
            mPickListener.onPick();
        }
    }
    private void notifyRelease() {
        if (mPickListener != null) {
            mPickListener.onRelease();
        }
    }


    /* Работа с Caterpillar */

    private float getDimen(int r_dimen_id){
        return mScene.getDimen(r_dimen_id);
    }

    public void zeroRotation(){
        // Index 0, the head, is skipped.
        for (int i=mParts.length-1; i>=1; i--) {
            mParts[i].currMoveInterval = 0;
            mParts[i].mPart.setRotation(0);
        }
    }

    public void setEnabled(boolean setEnabledTo) {
        for (int i=0; i < mParts.length; i++) {
            mParts[i].mPart.setEnabled(setEnabledTo);
        }
    }

    public void moveToStartPosition() {
        isOnTrack = true;
        isPicked = false;
        isDead = false;
        isTailSmashed = false;
        for (int i = 0; i < mParts.length; i++) {
            mParts[i].moveToStartPosition();
            mParts[i].mPart.setEnabled(false);
            mParts[i].hasStopped = false;
        }
    }

    public void updatePosition(){
        // speedUp runs even while the caterpillar is held or off the track. The parts move only
        // when it is on the track and not held.
        if (!isDead) {
            speedUp();
            if (isOnTrack) {
                if (!isPicked) {
                    trackStep();
                }
            }
        }
    }

    // Дополнительные методы верхнего слоя Caterpillar
    public void onPartMoveIntervalChange(CaterpillarPart part) {
        if (part == mParts[1]) {
            setEnabled(false);
        }
    }

    // Связь с колесами:
    public void speedUp(){
        // Через Caterpillar ускорим колеса, которые ускорят обратно гусеницу
        // Caterpillar -> Wheels -> Caterpillar
        if (mSpeed > mMaxSpeed) {
            mSpeed -= mBoost;
        }
        // Passes the current speed and this caterpillar to the wheels view.
        mScene.mWheelsView.speedUp(mSpeed, this);
    }
    public void trackStep(){
        // Двигаем все части по дорожке
        int stoppedCnt = 0;
        for (int i=0; i<mParts.length; i++){
            if (!mParts[i].hasStopped){
                mParts[i].trackStep();
            } else {
                stoppedCnt++;
            }
        }
        // One stopped part triggers the tail-smash notice once, and three stopped parts trigger
        // death once. The flags keep repeated calls from re-notifying.
        if (stoppedCnt == 1 && !isTailSmashed){
            notifyTailSmash();
        }
        if (stoppedCnt == 3 && !isDead) {
            notifyDie();
        }
    }
    // Анимация падения с Caterpillar
    public int startFall(){
        // Падение к нижнему уровню начиная с текущего; возвращает минимальную длительность
        int fall_dur = Integer.MAX_VALUE;
        for (int i=0; i < mParts.length; i++) {
            final View v = mParts[i].mPart;
            float goToY = dragFieldBot - mParts[i].mHeight;
            float diffY = goToY - v.getY();
            // The duration scales with the remaining drop. For example, with goToY 500 and y 200,
            // (300*300)/500 gives 180 ms.
            int part_fall_dur = Utils.fToInt((diffY * 300) / goToY);
            ObjectAnimator anim = ObjectAnimator.ofFloat(v, "y", v.getY(), goToY);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setDuration(part_fall_dur);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // When the animation ends, the caterpillar counts as back on the track, and
                    // the view is re-enabled and plays the landing squash.
                    isOnTrack = true;
                    for (int i = 0; i < mParts.length; i++) {
                        v.setEnabled(true);
                        v.startAnimation(afterFallAnim);
                    }
                }
            });
            anim.start();
            // Keeps the smallest per-part duration as the value reported to onFall.
            fall_dur = Math.min(fall_dur, part_fall_dur);
        }
        return fall_dur;
    }
    // Задержка перед падением
    public static final int FALL_DELAY = 700;
    /**
     * Bound to the looper of the thread that constructs the caterpillar.
     */
    public Handler fallDelayHandler = new Handler();
    public Runnable fallDelayTask = new Runnable() {
        @Override
        public void run() {
            letFall();
        }
    };
}
