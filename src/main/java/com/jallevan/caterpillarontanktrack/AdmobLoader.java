/*
 * Wraps one banner ad view and one interstitial ad for an activity. loadAd does nothing unless ads
 * are enabled and Google Play services reports success. In that case it creates the interstitial,
 * reloads it after every close, can schedule a first show, and loads the banner. The lifecycle
 * methods forward to the banner. Every delayed show runs on one shared Handler, which onDestroy
 * clears.
 */
package com.jallevan.caterpillarontanktrack;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AdmobLoader {
    private AdView mAdView;
    /**
     * Read only inside loadAd, so changing it later neither loads nor removes ads.
     */
    public boolean isAdEnabled;
    private InterstitialAd mInterstitial;
    /**
     * A Handler built with no Looper binds to the thread that constructs this object, so
     * construction must happen on a thread that has a Looper.
     */
    private final Handler adShow = new Handler();

    public AdmobLoader(boolean isAdEnabled){
        this.isAdEnabled = isAdEnabled;
    }

    /**
     * The context must be an Activity whose layout contains ad_view_id, because the banner is
     * found through a cast to Activity. Returns this so calls can be chained.
     */
    public AdmobLoader loadAd(Context context, int ad_view_id, boolean show_interstitial_at_start){
        if (isAdEnabled) {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                mInterstitial = new InterstitialAd(context);
                mInterstitial.setAdUnitId(context.getString(R.string.banner_id_interstitial));

                // The same request object is reused for the first load and for every reload after
                // a close.
                final AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Starts the next load right after a close, so a later showInterstitial
                        // finds a ready ad.
                        mInterstitial.loadAd(adRequest);
                    }
                });
                mInterstitial.loadAd(adRequest);

                if (show_interstitial_at_start) {
                    // Показываем рекламу, как только она загрузится, проверяя каждые 2 секунды
                    // Polls every 2000 ms until the interstitial is loaded, starting 5000 ms after
                    // loadAd; it keeps polling for as long as the ad stays unloaded, until onDestroy.
                    Runnable runAd = new Runnable() {
                        @Override
                        public void run() {
                            if (mInterstitial.isLoaded())
                                mInterstitial.show();
                            else
                                adShow.postDelayed(this, 2000);
                        }
                    };
                    // Первая задержка до показа
                    adShow.postDelayed(runAd, 5000);
                }

                mAdView = ((Activity)context).findViewById(ad_view_id);

                mAdView.loadAd(new AdRequest.Builder().build());
            }
        }
        // When ads are disabled or services are unavailable, mAdView and mInterstitial stay null,
        // and the lifecycle methods and showInterstitial then do nothing.
        return this;
    }

    protected void onDestroy() {
        // Drops the pending interstitial shows, so none comes up after the activity is gone.
        adShow.removeCallbacksAndMessages(null);
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    public void onResume(){
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    public void onPause(){
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    /**
     * The delay is in milliseconds. If the ad is not loaded when the delay ends, the show is
     * skipped and not retried.
     */
    public void showInterstitialDelayed(int delay) {
        adShow.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitial();
            }
        }, delay);
    }

    public void showInterstitial() {
        if (mInterstitial != null && mInterstitial.isLoaded()) {
            mInterstitial.show();
        }
    }
}
