/*
 * Stand-in for the ad SDK's banner view, which no package registry here serves: it loads no ad
 * and shows only its background; it keeps what it was asked, so the app's calls can be seen.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdRequest mAdRequest;
    public boolean isPaused, isDestroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored; the real one fetches ads.
     */
    public void loadAd(AdRequest adRequest) {
        mAdRequest = adRequest;
    }

    public void pause() {
        isPaused = true;
    }

    public void resume() {
        isPaused = false;
    }

    public void destroy() {
        isDestroyed = true;
    }
}
