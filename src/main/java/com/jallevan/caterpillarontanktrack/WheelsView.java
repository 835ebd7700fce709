/*
 * Draws nine wheel bitmaps in three sizes, all turned by one shared angle. initWheelView must run
 * before the view first draws, because onDraw reads all nine wheel entries. It takes the scale
 * factor from the game scene, builds the three scaled bitmaps and places each wheel's square.
 * startRotation animates wheelRotation through setWheelRotation, which triggers a redraw; speedUp
 * shortens the loop's period and stopRotation cancels it.
 */
package com.jallevan.caterpillarontanktrack;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WheelsView extends View{
	private Paint mPaint = new Paint();
	/**
	 * Entries 0-2 use the small image, 3-4 the middle one and 5-8 the big one; a wheel's imgIndex
	 * picks both its side length in mWH and its bitmap.
	 */
	private Wheel[] mWheels = new Wheel[9];

	private ObjectAnimator mRotator;

	public float wheelRotation;
	int[] mWH = new int[3]; //图片大小小中大
	float resizePrcnt;
	
	private Bitmap[] wheelBitmaps = new Bitmap[3];
	
	public WheelsView(Context context) {
		super(context);
	}

	public WheelsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * ObjectAnimator finds this setter through the property name "wheelRotation", so the name must
	 * match.
	 */
	public void setWheelRotation(float angle){
		wheelRotation = angle;
		invalidate();
	}

	public void startRotation(){
		// Runs linearly from 0 to -360 degrees every 2000 ms and repeats forever, so each wheel
		// keeps turning counterclockwise at a steady rate.
		mRotator = ObjectAnimator.ofFloat(this, "wheelRotation", 0.0f, -360f);
		mRotator.setInterpolator(new LinearInterpolator());
		mRotator.setDuration(2000);
		mRotator.setRepeatCount(ObjectAnimator.INFINITE);
		mRotator.start();
	}

	/** 根据速度调整轮子旋转速度 */
	public void speedUp(float speed, Caterpillar cat){
		if(null == mRotator) return;
		float prcnt = speed / cat.mMaxSpeed;
		// The period shrinks linearly with speed: at half of mMaxSpeed it is 2000 - 850 = 1150 ms,
		// and at full speed it is 300 ms.
		long dur = Utils.fToInt(2000 - (1700 * prcnt));
		mRotator.setDuration(dur);
	}

	public void stopRotation(){
		if(null != mRotator) mRotator.cancel();
	}

	public void initWheelView(){
		FragmentGameScene gs = ((SceneControllerActivity)getContext()).mSceneGame;
		resizePrcnt = gs.resizePrcnt;
		// Sizes come from dimension resources scaled by the scene's factor; loadBitmaps and
		// getNewWheel both read mWH, so it is filled first.
		mWH[0] = Math.round(getDimen(R.dimen.wheel_small_soure_wh) * resizePrcnt);
		mWH[1] = Math.round(getDimen(R.dimen.wheel_midd_soure_wh) * resizePrcnt);
		mWH[2] = Math.round(getDimen(R.dimen.wheel_big_soure_wh) * resizePrcnt);

		loadBitmaps();
		
		mWheels[0] = getNewWheel(0, R.dimen.wheel_small1_ident_left, R.dimen.wheel_small_ident_top);
		mWheels[1] = getNewWheel(0, R.dimen.wheel_small2_ident_left, R.dimen.wheel_small_ident_top);
		mWheels[2] = getNewWheel(0, R.dimen.wheel_small3_ident_left, R.dimen.wheel_small_ident_top);
		
		mWheels[3] = getNewWheel(1, R.dimen.wheel_midd1_ident_left, R.dimen.wheel_midd_ident_top);
		mWheels[4] = getNewWheel(1, R.dimen.wheel_midd2_ident_left, R.dimen.wheel_midd_ident_top);
		
		mWheels[5] = getNewWheel(2, R.dimen.wheel_big1_ident_left, R.dimen.wheel_big_ident_top);
		mWheels[6] = getNewWheel(2, R.dimen.wheel_big2_ident_left, R.dimen.wheel_big_ident_top);
		mWheels[7] = getNewWheel(2, R.dimen.wheel_big3_ident_left, R.dimen.wheel_big_ident_top);
		mWheels[8] = getNewWheel(2, R.dimen.wheel_big4_ident_left, R.dimen.wheel_big_ident_top);

	}
	
	/**
	 * Each wheel gets a square box whose side is the scaled size of its image; for example, left
	 * 10 and size 40 give right 50.
	 */
	private Wheel getNewWheel(int imgIndex, int lId, int tId){
		int l = Math.round(getDimen(lId) * resizePrcnt);
		int t = Math.round(getDimen(tId) * resizePrcnt);
		int r = l + mWH[imgIndex];
		int b = t + mWH[imgIndex];
		return new Wheel(imgIndex, l, t, r, b);
	}
	
	private void loadBitmaps(){
		Bitmap wheelSmallTmp = BitmapFactory.decodeResource(getResources(), R.drawable.wheel);
		Bitmap wheelMidTmp = BitmapFactory.decodeResource(getResources(), R.drawable.wheel_midle);
		Bitmap wheelBigTmp = BitmapFactory.decodeResource(getResources(), R.drawable.wheel_big);
		wheelBitmaps[0] = Bitmap.createScaledBitmap(wheelSmallTmp, mWH[0], mWH[0], true);
		wheelBitmaps[1] = Bitmap.createScaledBitmap(wheelMidTmp, mWH[1], mWH[1], true);
		wheelBitmaps[2] = Bitmap.createScaledBitmap(wheelBigTmp, mWH[2], mWH[2], true);
		// createScaledBitmap can return the source itself when no resize is needed, so the source
		// is recycled only if a separate copy was made.
		if(wheelSmallTmp != wheelBitmaps[0]) wheelSmallTmp.recycle();
		if(wheelMidTmp != wheelBitmaps[1]) wheelMidTmp.recycle();
		if(wheelBigTmp != wheelBitmaps[2]) wheelBigTmp.recycle();
	}
	
	/**
	 * After this runs, initWheelView must run again before the view draws.
	 */
	public void releaseBitmaps(){
		for(int i=0; i<3; i++){
			if(wheelBitmaps[i] != null){
				wheelBitmaps[i].recycle();
				wheelBitmaps[i] = null;
			}
		}
	}

	public float getDimen(int id){
		return getResources().getDimension(id);
	}

	@Override
	public void onDraw(Canvas canvas) {
		for(int i=0; i<9; i++){
			mWheels[i].draw(canvas);
		}
	}
	
	private class Wheel{
		int imgIndex;
		int left;
		int top;
		int right;
		int bottom;
		int pivotX;//旋转中心X
		int pivotY;
		
		public Wheel(int imgIndex, int left, int top, int right, int bottom){
			this.imgIndex = imgIndex;
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			// The pivot is the centre of the box; with left 10 and right 50 it is 30.
			pivotX = (right - left) / 2 + left;
			pivotY = (bottom - top) / 2 + top;
		}
		
		public void draw(Canvas canvas){
			// Saving and restoring the canvas around the rotation keeps each wheel's turn from
			// adding to the next wheel's.
			canvas.save();
			canvas.rotate(wheelRotation, pivotX, pivotY);
			canvas.drawBitmap(wheelBitmaps[imgIndex], left, top, mPaint);
			canvas.restore();
		}
		
	}
	
	


}
