/*
 * Positions a slider view along a bar to show progress from 0 to 100 by changing the slider's top
 * margin. initWrapper must run after the bar is laid out and before setProgress, which uses the
 * cached layout params. ObjectAnimators in the game scene call setProgress and getProgress through
 * the property name progress.
 */
package com.jallevan.caterpillarontanktrack;

import android.view.View;
import android.widget.RelativeLayout;

public class HoldTimeIndicatorWrapper {

    public static final int PROGRESS_MIN = 0;
    public static final int PROGRESS_MAX = 100;

    public int progress;
    private int mBarHeight;
    private int mBarTop;
    private RelativeLayout.LayoutParams mSliderLayoutParams;
    private View mBar;
    private View mSlider;

    public HoldTimeIndicatorWrapper(View slider, View bar) {
        mSlider = slider;
        mBar = bar;
    }

    public void initWrapper() {
        mSliderLayoutParams = (RelativeLayout.LayoutParams) mSlider.getLayoutParams();
        mBarTop = mBar.getTop();
        mBarHeight = mBar.getHeight();
        mSliderLayoutParams.topMargin = mBarTop;
        mSlider.requestLayout();
    }

    public void setProgress(int newProgress) {
        // Out-of-range values are ignored and leave the slider where it was; a bar height of 300
        // with progress 50 puts the slider 150 px below the bar top.
        if (newProgress>=PROGRESS_MIN && newProgress<=PROGRESS_MAX) {
            this.progress = newProgress;
            int topMargin = Math.round((mBarHeight/(float)PROGRESS_MAX) * progress);
            mSliderLayoutParams.topMargin = mBarTop + topMargin;
            mSlider.requestLayout();
        }
    }

    public int getProgress() {
        return progress;
    }
}
