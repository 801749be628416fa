/*
 * Stand-in for the Google Mobile Ads SDK's AdView (an ad service, not rebuilt). loadAd posts
 * onAdLoaded, or onAdFailedToLoad(1) for an empty unit id; a loaded banner shows as one solid
 * placeholder of its size, and a click on it reports onAdOpened then onAdLeftApplication.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String mAdUnitId = "";
    private AdSize mAdSize = null;
    private AdListener mAdListener = new AdListener() {
    };
    private AdRequest mLastRequest = null;
    private boolean mPaused = false;
    private boolean mDestroyed = false;

    public AdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdListener.onAdOpened();
                mAdListener.onAdLeftApplication();
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public AdRequest getLastRequest() {
        return mLastRequest;
    }

    /**
     * Unlike the SDK, which fetches an ad over the network and can fail in several ways, this stub
     * always succeeds after one looper turn, except for an empty unit id or a destroyed view.
     */
    public void loadAd(AdRequest request) {
        mLastRequest = request;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (mAdUnitId == null || mAdUnitId.isEmpty()) {
                    mAdListener.onAdFailedToLoad(1);
                    return;
                }
                View placeholder = new View(getContext());
                placeholder.setBackgroundColor(Color.rgb(0x33, 0x66, 0xCC));
                removeAllViews();
                addView(placeholder, new LayoutParams(mAdSize.getWidthInPixels(getContext()), mAdSize.getHeightInPixels(getContext())));
                mAdListener.onAdLoaded();
            }
        });
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public void destroy() {
        mDestroyed = true;
    }
}
