// Stand-in for the Ivory SDK core's BannerReference (native SDK, not served): the handle an ad
// bridge gives for one loaded banner view.
package com.torverel.ivorysdk.core;

import android.view.View;

import androidx.annotation.Nullable;

public abstract class BannerReference
{
	/** The banner's view, or null while the network has none. */
	@Nullable
	public abstract View GetBannerView();
}
