package com.dordaren.picstitch.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.databinding.AdBannerContainerBinding;

/**
 * A banner slot with a "remove ads" button. There is no ad network: the slot shows a plain house
 * banner, and premium users (AdsManager.canShowAds false) see nothing.
 */
public class AdBannerContainerView extends FrameLayout {

    private final AdBannerContainerBinding binding;

    public AdBannerContainerView(Context context) {
        this(context, null);
    }

    public AdBannerContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = AdBannerContainerBinding.inflate(LayoutInflater.from(context), this);
        TextView banner = new TextView(context);
        banner.setText(R.string.ad_placeholder);
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.LTGRAY);
        binding.adBannerBox.addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        invalidateAd();
    }

    public void setOnRemoveAdsClickListener(View.OnClickListener listener) {
        binding.removeAdsButton.setOnClickListener(listener);
    }

    /**
     * Shows or hides the banner for the current premium state.
     */
    public void invalidateAd() {
        setVisibility(AdsManager.canShowAds(getContext()) ? View.VISIBLE : View.GONE);
    }
}
