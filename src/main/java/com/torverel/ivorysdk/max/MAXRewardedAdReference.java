/*
 * Wraps one MAX rewarded ad and forwards its listener events to the bridge's rewarded video
 * callbacks, each with this reference. Unlike the interstitial, it reports loading at
 * construction. It also turns a display failure into a play failure rather than a hide. The reward
 * reaches the bridge as a JSON string built from MAX's label and amount.
 */
package com.torverel.ivorysdk.max;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One MAX rewarded ad; its ad events go to the bridge's rewarded video callbacks, the reward as
 * JSON ({"label": ..., "amount": ...}).
 */
public class MAXRewardedAdReference implements MaxRewardedAdListener {
    private final MaxRewardedAd _rewardedAd;
    private final MAXAdModuleBridgeHelper _bridgeHelper;

    public MAXRewardedAdReference(@NonNull MaxRewardedAd rewardedAd, @NonNull MAXAdModuleBridgeHelper bridgeHelper) {
        _rewardedAd = rewardedAd;
        _bridgeHelper = bridgeHelper;
        rewardedAd.setListener(this);
        // Loading is reported once, from the constructor, whether or not a load has started.
        bridgeHelper.OnRewardedVideoLoading(this);
    }

    public MaxRewardedAd GetRewardedAd() {
        return _rewardedAd;
    }

    @Override public void onAdLoaded(MaxAd ad) { _bridgeHelper.OnRewardedVideoLoaded(this); }
    @Override public void onAdLoadFailed(String adUnitId, MaxError error) { _bridgeHelper.OnRewardedVideoLoadFailed(this, error.getMessage()); }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        _bridgeHelper.OnRewardedVideoWillShow(this);
        _bridgeHelper.OnRewardedVideoShown(this);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        _bridgeHelper.OnRewardedVideoWillHide(this);
        _bridgeHelper.OnRewardedVideoHidden(this);
    }

    @Override public void onAdClicked(MaxAd ad) { _bridgeHelper.OnRewardedVideoClicked(this); }
    @Override public void onAdDisplayFailed(MaxAd ad, MaxError error) { _bridgeHelper.OnRewardedVideoPlayFailed(this, error.getMessage()); }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        JSONObject rewardJSON = new JSONObject();
        try {
            // For a reward labelled "coins" worth 10, the string sent is
            // {"label":"coins","amount":10}.
            rewardJSON.put("label", reward.getLabel());
            rewardJSON.put("amount", reward.getAmount());
        } catch (JSONException e) {
            // A JSON error is only logged. The bridge still gets the reward with whatever fields
            // were set.
            e.printStackTrace();
        }
        _bridgeHelper.OnRewardedVideoRewarded(this, rewardJSON.toString());
    }
}
