/*
 * Shows the finished run's survival time and lets the player go back, save a rendered result image
 * to the gallery, or share it with text through the activity's sharer. onSceneShow reads the game
 * scene's mSurviveTime and fills both the visible score and share_text, so it has to run before
 * any button is clicked. Every save or share click then renders a fresh off-screen image through
 * takeScreenShot.
 */
package com.jallevan.caterpillarontanktrack;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragmentEndScene extends SceneControllerActivity.FragmentScene implements View.OnClickListener {

    private TextView mScoreTextView;
    private String mSurviveTimeText;
    private String share_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_end_scene, container, false);
        mScoreTextView = v.findViewById(R.id.save_time_result);
        initButtons(v);
        return v;
    }

    @Override
    public void onSceneShow(boolean isResuming) {
        // Integer division drops partial seconds, so 12000 ms becomes 12; the game clock only adds
        // whole 1000 ms steps anyway.
        long sec = mActivity.mSceneGame.mSurviveTime / 1000;
        mSurviveTimeText = sec + " "+ getString(R.string.sec);
        mScoreTextView.setText(mSurviveTimeText);

        // rebuild from the template each time so the current score is used
        String url = getString(R.string.share_url);
        // Every "*" in the template becomes the time text and every "$" becomes the URL, because
        // String.replace swaps all matches and not just the first.
        share_text = getString(R.string.share_string).replace("*", mSurviveTimeText).replace("$", url);
    }

    private void initButtons(View root) {
        root.findViewById(R.id.but_back).setOnClickListener(this);
        root.findViewById(R.id.but_save).setOnClickListener(this);
        root.findViewById(R.id.but_insta).setOnClickListener(this);
        root.findViewById(R.id.but_tw).setOnClickListener(this);
        root.findViewById(R.id.but_vk).setOnClickListener(this);
        root.findViewById(R.id.but_othere).setOnClickListener(this);
    }

    //screenshot-----------------------------------------------------------------------------------------
    public Bitmap takeScreenShot() {
        // Inflates a separate share layout, not the visible view, so the image holds only the
        // score card; the parent is passed for layout params, but the view is never attached.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.share_layout, (ViewGroup) getView(), false);
        ((TextView) v.findViewById(R.id.share_layout_score)).setText(mSurviveTimeText);
        // Measuring is unspecified, but layout then forces a fixed 720 by 720 pixel box, so the
        // bitmap size does not depend on the screen.
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        v.layout(0, 0, 720, 720);
        return new ScreenShotTaker().takeViewScreenShot(v);
    }


    //buttons-----------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Each save and share branch calls takeScreenShot anew, so every click renders its own
        // bitmap with the current score text.
        switch (v.getId()) {
            case R.id.but_back:
                mActivity.onBackPressed();
                break;
            case R.id.but_save:
                GalleryImageSaver.saveImageToGallery(mActivity, R.string.result_folder, R.string.saved_img, takeScreenShot());
                break;
            case R.id.but_tw:
                mActivity.mSharer.shareTwitter("", share_text, "", "", takeScreenShot());
                break;
            case R.id.but_insta:
                mActivity.mSharer.shareInstagram("", share_text, "", "", takeScreenShot());
                break;
            case R.id.but_vk:
                mActivity.mSharer.shareVk("", share_text, "", "", takeScreenShot());
                break;
            case R.id.but_othere:
                mActivity.mSharer.shareImage("", share_text, "", "", takeScreenShot());
                break;
        }
    }
}
