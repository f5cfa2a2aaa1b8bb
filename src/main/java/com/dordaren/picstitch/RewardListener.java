/*
 * Turns video-ad events into app actions and analytics. It holds two pairs of ICommand slots, one
 * pair for layout rewards and one for the borders trial. A ready command runs when an ad is
 * playable, either right away when set or on a later onAdPlayableChanged(true). Redeem commands
 * run at every onAdEnd. Each ad callback also logs an event in the VIDAD analytics category.
 */
package com.dordaren.picstitch;

import android.util.Log;

import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class RewardListener implements EventListener {
	/**
	 * The shared publisher instance is read once here and asked by the ready setters whether an ad
	 * can be played right now.
	 */
	VunglePub vunglePub = VunglePub.getInstance();
	ICommand layoutRewardRedeemCommand = null;
	ICommand layoutRewardReadyCommand = null;
	ICommand bordersTrialRedeemCommand = null;
	ICommand bordersTrialReadyCommand = null;

	public void setLayoutRewardRedeemCommand(ICommand redeemCommand){
		if(layoutRewardRedeemCommand != null){
			layoutRewardRedeemCommand = null;
		}
		// Passing null clears the slot, so onAdEnd skips that command.
		layoutRewardRedeemCommand = redeemCommand;
	}

	public void setBordersTrialRedeemCommand(ICommand redeemCommand){
		if(bordersTrialRedeemCommand != null){
			bordersTrialRedeemCommand = null;
		}
		bordersTrialRedeemCommand = redeemCommand;
	}

	public void setLayoutRewardReadyCommand(ICommand command) {
		if(layoutRewardReadyCommand != null){
			layoutRewardReadyCommand = null;
		}

		layoutRewardReadyCommand = command;
		// Runs the command at once when an ad is already playable; otherwise it waits for
		// onAdPlayableChanged(true).
		if(layoutRewardReadyCommand != null && vunglePub.isAdPlayable()) {
			layoutRewardReadyCommand.execute();
		}
	}

	public void setBordersTrialReadyCommand(ICommand command) {
		if(bordersTrialReadyCommand != null){
			bordersTrialReadyCommand = null;
		}

		bordersTrialReadyCommand = command;
		if(bordersTrialReadyCommand != null && vunglePub.isAdPlayable()) {
			bordersTrialReadyCommand.execute();
		}
	}

	@Override
	public void onAdEnd(boolean wasCallToActionClicked) {
		// A click is logged only when the call-to-action was used; the end of the ad itself is
		// only logged to the console.
		if(wasCallToActionClicked){
			AnalyticsLogger.logEvent(AnalyticsEvent.Category.VIDAD.toString(), AnalyticsEvent.Action.CLICKED.toString());
		}
		Log.d("Unique", "onAdEnd");
		// Both redeem commands run on every ad end, however much was watched, and stay set, so
		// they run again after the next ad unless replaced or cleared.
		if(layoutRewardRedeemCommand != null) {
			layoutRewardRedeemCommand.execute();
		}
		if(bordersTrialRedeemCommand != null) {
			bordersTrialRedeemCommand.execute();
		}
	}

	@Override
	public void onAdStart() {
		AnalyticsLogger.logEvent(AnalyticsEvent.Category.VIDAD.toString(), AnalyticsEvent.Action.SHOWN.toString());
		Log.d("Unique", "onAdStart");
	}

	@Override
	public void onAdUnavailable(String reason) {
		// The failure label is the error label with the reason text appended directly after it.
		AnalyticsLogger.logEvent(AnalyticsEvent.Category.VIDAD.toString(), AnalyticsEvent.Action.FAILED.toString(), AnalyticsEvent.Label.VUNGLE_ERROR.toString() + reason);
		Log.d("Unique", "onAdUnavailable");
	}

	@Override
	public void onAdPlayableChanged(boolean isAdPlayable) {
		Log.d("Unique", "onAdPlayableChanged to " + isAdPlayable);
		if(isAdPlayable){
			AnalyticsLogger.logEvent(AnalyticsEvent.Category.VIDAD.toString(), AnalyticsEvent.Action.LOADED.toString());
		} else {
			AnalyticsLogger.logEvent(AnalyticsEvent.Category.VIDAD.toString(), AnalyticsEvent.Action.FAILED.toString(), AnalyticsEvent.Label.VUNGLE_ERROR.toString() + "; onAdPlayableChanged false");
		}
		// Ready commands run on each change to playable, in addition to any run at set time, so
		// one command can run more than once.
		if(isAdPlayable && layoutRewardReadyCommand != null) {
			layoutRewardReadyCommand.execute();
		}

		if(isAdPlayable && bordersTrialReadyCommand != null) {
			bordersTrialReadyCommand.execute();
		}
	}

	@Override
	public void onVideoView(boolean wasSuccessfulView, int watchedMillis, int videoDurationMillis) {
		Log.d("Unique", "onVideoView");
	}
}
