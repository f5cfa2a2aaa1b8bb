/*
 * Lets a debug keyword setting override a bidder's keywords and gate its mediator callbacks;
 * subclasses supply the hooks.
 */
package com.torverel.ivorysdk.core;

import androidx.annotation.NonNull;

/*[SDK-OMIT-BEGIN]*/
public abstract class AdModuleBidderHelper
{
	public abstract void LoadBidderAd();
	
	public abstract void InternalSetKeywords(@NonNull String text);
	public abstract void InternalOnMediatorAdLoaded();
	public abstract void InternalOnMediatorAdLoadFailed(@NonNull String errorText);
	
	@NonNull
	public abstract String GetDebugKeywordsName();

	/**
	 * Empty debug keywords allow every bidder; otherwise only bidders whose GetDebugKeywordsName()
	 * appears in them pass.
	 */
	public final Boolean CanOverwriteKeywords()
	{
		String keywords = Ivory_Java.Instance.Debug.GetDebugKeywords();
		return keywords.isEmpty() || keywords.contains(GetDebugKeywordsName());
	}

	public void SetKeywords(@NonNull String text)
	{
		if (CanOverwriteKeywords()) InternalSetKeywords(text);
	}

	public final void OnMediatorAdLoaded()
	{
		String keywords = Ivory_Java.Instance.Debug.GetDebugKeywords();
		// Debug keywords are applied before the check, even when empty; the result is passed on
		// only if CanOverwriteKeywords passes.
		InternalSetKeywords(keywords);
		if (CanOverwriteKeywords()) InternalOnMediatorAdLoaded();
	}

	public final void OnMediatorAdLoadFailed(@NonNull String errorText)
	{
		String keywords = Ivory_Java.Instance.Debug.GetDebugKeywords();
		InternalSetKeywords(keywords);
		if (CanOverwriteKeywords()) InternalOnMediatorAdLoadFailed(errorText);
	}
}
/*[SDK-OMIT-END]*/
