/*
 * Groups ad-network banner, interstitial and rewarded-video references that a subclass creates
 * into instances keyed by name or ad unit id, and relays their events to NativeBridge. The
 * subclass supplies the per-activity references through the abstract Load, Reload, Show, Hide and
 * Unload methods. The banner and interstitial instances listen to activity lifecycle events and
 * create, move or unload references as activities are created, resumed and destroyed, keeping a
 * load state for each reference. Events the subclass reports, such as OnBannerLoaded or
 * OnInterstitialHidden, go to the first listed instance that owns the reference; that instance
 * updates its state and calls the matching private ...Native method. Banner sizes are kept in
 * density-independent units and converted with _displayDensity, which Initialize(String) sets
 * before the subclass initializes.
 */
package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdModuleBridgeHelper
{
	/**
	 * Receives the activity that Initialize(String) found usable, after _displayDensity has been
	 * set; the boolean returned here becomes that method's result.
	 */
	public abstract boolean Initialize(@NonNull android.app.Activity activity, @NonNull String params);
	/**
	 * By default any params are accepted and success is reported; subclasses override this when
	 * they read configuration.
	 */
	public boolean LoadConfig(@NonNull String params) { return true; }
	
	public void RenderDebug() { }
	
	////////////////////////////////////////
	//// BANNER
	////////////////////////////////////////
	
	public static abstract class BannerAdInstance extends FrameLayout implements PlatformHelper.IvoryActivityLifecycleListener
	{
		/**
		 * Load state of one banner reference. Reload and the resume-time state replay in the
		 * subclasses decide what to do from these three values; the enclosing BannerAdInstance is
		 * a FrameLayout container that hosts the platform banner views.
		 */
		public enum LoadState { Loading, Loaded, LoadFailed }
		/**
		 * One candidate ad unit: its id, its size in density-independent units and an optional
		 * bidder. The constructor builds one per array index, and GetCurrentAdUnitData picks one
		 * by _adUnitDataIndex.
		 */
		public static class AdUnitData
		{
			public String _adUnitId;
			public float _width;
			public float _height;
			public String _bidderName;
			/**
			 * Null when no params string was given, when it was empty, or when it failed to parse.
			 */
			public JSONObject _bidderParamsJSON;
			
			public AdUnitData(@NonNull String adUnitId, float width, float height, @Nullable String bidderName, @Nullable JSONObject bidderParamsJSON)
			{
				_adUnitId = adUnitId;
				_width = width;
				_height = height;
				_bidderName = bidderName;
				_bidderParamsJSON = bidderParamsJSON;
			}
		}
		protected final AdModuleBridgeHelper _adModuleBridgeHelper;
		private String _name;
		private float _width;
		private float _height;
		/**
		 * Read by the posted resume runnables, UpdateOrientation and UpdateBannerLayout; while it
		 * is false the container is never re-parented automatically.
		 */
		protected boolean _autoAttachToRootView = false;
		/**
		 * Starts at the first entry, so an instance built with no ad unit ids throws from
		 * GetCurrentAdUnitData, which reads the list with ArrayList.get.
		 */
		private int _adUnitDataIndex = 0;
		private ArrayList<AdUnitData> _adUnitDatas = new ArrayList<AdUnitData>();
		
		/**
		 * adUnitWidths, adUnitHeights, bidderNames and bidderParamsJSONs are indexed in parallel
		 * with adUnitIds, so each must be at least as long as it; individual entries of
		 * bidderParamsJSONs may be null.
		 */
		public BannerAdInstance(@NonNull AdModuleBridgeHelper adModuleBridgeHelper, @NonNull String name, float width, float height, String[] adUnitIds, float[] adUnitWidths, float[] adUnitHeights, String[] bidderNames, String[] bidderParamsJSONs)
		{
			// The view is built on the application context rather than on an activity, which lets
			// AttachToRootView move the same container between activities' content frames.
			super(PlatformHelper.Instance.GetApplication());
			_adModuleBridgeHelper = adModuleBridgeHelper;
			_name = name;
			_width = width;
			_height = height;
			
			for (int i = 0; i < adUnitIds.length; ++i)
			{
				JSONObject bidderParamsJSON = null;
				// Null or empty strings skip parsing. A parse failure is only printed, so this
				// unit ends up without bidder params instead of aborting the constructor.
				if (bidderParamsJSONs[i] != null && !bidderParamsJSONs[i].isEmpty())
				{
					try
					{
						bidderParamsJSON = JSONHelper.JsonStringToJson(bidderParamsJSONs[i], false);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				_adUnitDatas.add(new AdUnitData(adUnitIds[i], adUnitWidths[i], adUnitHeights[i], bidderNames[i], bidderParamsJSON));
			}
			
			// A width of 0 or less fills the parent; the height is always scaled by the density
			// current at construction. Example: width 320 and height 50 at density 2.75 give 880
			// by 137 pixels, because the int cast truncates 137.5.
			setLayoutParams(new FrameLayout.LayoutParams(_width > 0 ? (int)(_width * adModuleBridgeHelper._displayDensity) : ViewGroup.LayoutParams.MATCH_PARENT, (int)(_height * adModuleBridgeHelper._displayDensity)));
			
			// Registering here means every subclass receives lifecycle events from construction
			// on; Destroy must run to unregister.
			PlatformHelper.Instance.AddIvoryActivityLifecycleListener(this);
		}
		
		/**
		 * Only changes which unit later loads use. Existing references keep their unit until
		 * DestroyBannerReferences and CreateBannerReferences run again. There is no bounds check,
		 * so an out-of-range index shows up as IndexOutOfBoundsException at the next
		 * GetCurrentAdUnitData.
		 */
		private void SetAdUnitIndex(int adUnitIndex) { _adUnitDataIndex = adUnitIndex; }
		public @NonNull AdUnitData GetCurrentAdUnitData() { return _adUnitDatas.get(_adUnitDataIndex); }
		
		public void Destroy()
		{
			PlatformHelper.Instance.RemoveIvoryActivityLifecycleListener(this);
		}
		
		public void SetAutoAttachToRootView(boolean autoAttach)
		{
			_autoAttachToRootView = autoAttach;
		}
		
		public boolean GetAutoAttachToRootView()
		{
			return _autoAttachToRootView;
		}
		
		/**
		 * Puts the container into the activity's content frame and positions it. Three cases
		 * apply. With no parent, the container is simply added. A parent from another context, or
		 * one that is not the content frame, is left first, because a View that already has a
		 * parent cannot be added elsewhere. A content frame of this same activity is kept, and the
		 * container is only repositioned.
		 */
		public void AttachToRootView(@NonNull android.app.Activity activity)
		{
			ViewGroup viewGroup = (ViewGroup)this.getParent();
			if (viewGroup == null)
			{
				viewGroup = activity.getWindow().getDecorView().findViewById(android.R.id.content);
				viewGroup.addView(this);
			}
			else if (!viewGroup.getContext().equals(activity) || viewGroup.getId() != android.R.id.content)
			{
				viewGroup.removeView(this);
				viewGroup = activity.getWindow().getDecorView().findViewById(android.R.id.content);
				viewGroup.addView(this);
			}
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.getLayoutParams();
			// Sizes are passed to BannerComputePosition in density-independent units. A
			// MATCH_PARENT width is -1, which is not above 0, so the parent width is used instead.
			// Example at density 2 with a 1080x1920 pixel parent and a 640x100 pixel banner: the
			// arguments are 320, 50, 540 and 960.
			float[] position = _adModuleBridgeHelper.BannerComputePosition(this, (layoutParams.width > 0 ? layoutParams.width : viewGroup.getWidth()) / _adModuleBridgeHelper._displayDensity, layoutParams.height / _adModuleBridgeHelper._displayDensity, viewGroup.getWidth() / _adModuleBridgeHelper._displayDensity, viewGroup.getHeight() / _adModuleBridgeHelper._displayDensity);
			// The returned position is in dp and is turned back into pixel margins; {0, 910} at
			// density 2 gives margins 0 and 1820. setLayoutParams is called again so that the new
			// margins request a layout pass.
			layoutParams.leftMargin = (int)(position[0] * _adModuleBridgeHelper._displayDensity);
			layoutParams.topMargin = (int)(position[1] * _adModuleBridgeHelper._displayDensity);
			this.setLayoutParams(layoutParams);
		}
		
		/**
		 * Only a content-frame parent is left, so a container the app placed inside its own layout
		 * stays where it is.
		 */
		public void DetachFromRootView()
		{
			ViewGroup viewGroup = (ViewGroup)this.getParent();
			if (viewGroup != null && viewGroup.getId() == android.R.id.content)
				viewGroup.removeView(this);
		}
		
		/**
		 * Subclass contract: create and destroy the platform references, say whether a reference
		 * belongs to this instance so events can be routed, and report aggregate state. The On...
		 * methods return true when this instance owns the reference, which stops the dispatch
		 * loop.
		 */
		public abstract void CreateBannerReferences();
		public abstract void DestroyBannerReferences();
		public abstract boolean HandlesBannerReference(BannerReference bannerReference);
		public abstract boolean Reload(boolean reloadIfLoadFailed);
		public abstract boolean Show();
		public abstract boolean Hide();
		public abstract boolean IsLoading();
		public abstract boolean IsLoaded();
		public abstract boolean HasLoadFailed();
		public abstract boolean IsShown();
		public abstract boolean OnBannerViewLoaded(@NonNull BannerReference bannerReference);
		public abstract boolean OnBannerViewLoadFailed(@NonNull BannerReference bannerReference, @NonNull String errorMessage);
		
		/**
		 * Empty defaults let a subclass override only the lifecycle events it uses.
		 */
		@Override public void OnActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) { }
		@Override public void OnActivityStarted(@NonNull Activity activity) { }
		@Override public void OnActivityResumed(@NonNull Activity activity) { }
		@Override public void OnActivityPaused(@NonNull Activity activity) { }
		@Override public void OnActivityStopped(@NonNull Activity activity) { }
		@Override public void OnActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }
		@Override public void OnActivityDestroyed(@NonNull Activity activity) { }
	}
	
	/**
	 * Keeps one banner reference per live activity, so each activity has its own preloaded banner.
	 * Only the focused activity's view sits inside the container, and only its load events are
	 * reported to NativeBridge.
	 */
	public static class ActivityBannerAdInstance extends BannerAdInstance
	{
		/**
		 * Last resumed activity, or the first created one when none was set. OnActivityDestroyed
		 * clears it only when the destroyed activity owned no reference in the map.
		 */
		private Activity _focusedActivity = null;
		/**
		 * Maps each reference to its load state. A reference's activity is the context of its
		 * banner view, which is how every lifecycle method finds the entry for an activity.
		 */
		private HashMap<BannerReference, LoadState> _bannerReferences = new HashMap<BannerReference, LoadState>();
		
		public ActivityBannerAdInstance(@NonNull AdModuleBridgeHelper adModuleBridgeHelper, @NonNull String name, float width, float height, String[] adUnitIds, float[] adUnitWidths, float[] adUnitHeights, String[] bidderNames, String[] bidderParamsJSONs)
		{
			super(adModuleBridgeHelper, name, width, height, adUnitIds, adUnitWidths, adUnitHeights, bidderNames, bidderParamsJSONs);
			
			// The focus must be set before CreateBannerReferences runs, because that method adds
			// only the focused activity's view to the container.
			_focusedActivity = PlatformHelper.Instance.GetActivity();
			CreateBannerReferences();
		}
		
		@Override
		public void CreateBannerReferences()
		{
			// Finishing activities, and references the subclass declined to create (null), are
			// skipped, so the map can end up empty.
			for (Activity activity : PlatformHelper.Instance.GetActivities())
			{
				if (activity.isFinishing())
					continue;
				BannerReference bannerReference = _adModuleBridgeHelper.LoadBanner(activity, GetCurrentAdUnitData()._adUnitId, GetCurrentAdUnitData()._width, GetCurrentAdUnitData()._height, GetCurrentAdUnitData()._bidderName, GetCurrentAdUnitData()._bidderParamsJSON);
				if (bannerReference == null)
					continue;
				_bannerReferences.put(bannerReference, LoadState.Loading);
				if (activity.equals(_focusedActivity))
					this.addView(bannerReference.GetBannerView());
			}
		}
		
		@Override
		public void DestroyBannerReferences()
		{
			// Views are taken out before unloading, so the container never holds the view of an
			// unloaded reference.
			removeAllViews();
			for (BannerReference bannerReference : _bannerReferences.keySet())
				_adModuleBridgeHelper.UnloadBanner(bannerReference);
			_bannerReferences.clear();
		}
		
		@Override
		public boolean HandlesBannerReference(BannerReference bannerReference)
		{
			return _bannerReferences.containsKey(bannerReference);
		}
		
		@Override
		public void Destroy()
		{
			// The instance unregisters first, so no lifecycle event recreates references during
			// teardown. It then leaves whatever parent it has, not only the content frame.
			super.Destroy();
			ViewGroup viewGroup = (ViewGroup)getParent();
			if (viewGroup != null)
				viewGroup.removeView(this);
			DestroyBannerReferences();
		}
		
		@Override
		public boolean Reload(boolean reloadIfLoadFailed)
		{
			// With reloadIfLoadFailed false, only LoadFailed entries reload; with true, every
			// entry that is not Loading reloads, Loaded ones included. The result is true only
			// when a reload was accepted for the focused activity's banner; other activities
			// reload without reporting.
			boolean value = false;
			for (Map.Entry<BannerReference, LoadState> bannerEntry : _bannerReferences.entrySet())
			{
				if ((reloadIfLoadFailed && bannerEntry.getValue() != LoadState.Loading) || bannerEntry.getValue() == LoadState.LoadFailed)
				{
					if (_adModuleBridgeHelper.ReloadBanner(bannerEntry.getKey()))
					{
						// The state moves to Loading as soon as the subclass accepts the reload,
						// without waiting for a load callback.
						bannerEntry.setValue(LoadState.Loading);
						if (_focusedActivity != null && _focusedActivity.equals(bannerEntry.getKey().GetBannerView().getContext()))
						{
							_adModuleBridgeHelper.OnBannerLoadingNative(this);
							value = true;
						}
					}
				}
			}
			return value;
		}
		
		@Override
		public boolean Show()
		{
			// ORs the results, so the method is true if any reference was shown and false for an
			// empty map.
			boolean value = false;
			for (BannerReference bannerReference : _bannerReferences.keySet())
				value |= _adModuleBridgeHelper.ShowBanner(bannerReference);
			return value;
		}
		
		@Override
		public boolean Hide()
		{
			// Starts true and ANDs the results, so it is true only if every hide succeeded, and
			// also true for an empty map.
			boolean value = true;
			for (BannerReference bannerReference : _bannerReferences.keySet())
				value &= _adModuleBridgeHelper.HideBanner(bannerReference);
			return value;
		}
		
		@Override
		public boolean IsShown()
		{
			for (BannerReference bannerReference : _bannerReferences.keySet())
				if (_adModuleBridgeHelper.IsBannerShown(bannerReference))
					return true;
			return false;
		}
		
		@Override
		public boolean IsLoading()
		{
			for (LoadState loadState : _bannerReferences.values())
				if (loadState == LoadState.Loading)
					return true;
			return false;
		}
		
		@Override
		public boolean IsLoaded()
		{
			// True only when every reference is Loaded; with no references the loop never runs and
			// true is returned.
			for (LoadState loadState : _bannerReferences.values())
				if (loadState != LoadState.Loaded)
					return false;
			return true;
		}
		
		@Override
		public boolean HasLoadFailed()
		{
			for (LoadState loadState : _bannerReferences.values())
				if (loadState == LoadState.LoadFailed)
					return true;
			return false;
		}
		
		@Override
		public boolean OnBannerViewLoaded(@NonNull BannerReference bannerReference)
		{
			// Unknown references return false so that OnBannerLoaded keeps looking in other
			// instances. For background activities the state is still recorded here, to be
			// replayed when they resume.
			if (_bannerReferences.containsKey(bannerReference))
			{
				_bannerReferences.put(bannerReference, LoadState.Loaded);
				if (_focusedActivity != null && _focusedActivity.equals(bannerReference.GetBannerView().getContext()))
					_adModuleBridgeHelper.OnBannerLoadedNative(this);
				return true;
			}
			return false;
		}
		
		@Override
		public boolean OnBannerViewLoadFailed(@NonNull BannerReference bannerReference, @NonNull String errorMessage)
		{
			if (_bannerReferences.containsKey(bannerReference))
			{
				_bannerReferences.put(bannerReference, LoadState.LoadFailed);
				if (_focusedActivity != null && _focusedActivity.equals(bannerReference.GetBannerView().getContext()))
					_adModuleBridgeHelper.OnBannerLoadFailedNative(this, errorMessage);
				return true;
			}
			return false;
		}
		
		@Override
		public void OnActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState)
		{
			// An activity created while no focus exists becomes the focus, so its first load is
			// reported.
			if (_focusedActivity == null)
				_focusedActivity = activity;
			// Each activity gets at most one reference: if a banner view already belongs to this
			// activity, the method stops here.
			for (BannerReference bannerReference : _bannerReferences.keySet())
				if (activity.equals(bannerReference.GetBannerView().getContext()))
					return;
			BannerReference bannerReference = _adModuleBridgeHelper.LoadBanner(activity, GetCurrentAdUnitData()._adUnitId, GetCurrentAdUnitData()._width, GetCurrentAdUnitData()._height, GetCurrentAdUnitData()._bidderName, GetCurrentAdUnitData()._bidderParamsJSON);
			if (bannerReference != null)
			{
				// IsShown is checked before the new reference is added, so it reflects the
				// existing banners, and a new activity inherits their shown state.
				if (IsShown())
					_adModuleBridgeHelper.ShowBanner(bannerReference);
				_bannerReferences.put(bannerReference, LoadState.Loading);
				if (activity.equals(_focusedActivity))
					_adModuleBridgeHelper.OnBannerLoadingNative(this);
			}
		}
		
		@Override
		public void OnActivityResumed(@NonNull final Activity activity)
		{
			// isFocusActivity is true only when focus moves to a different activity; resuming the
			// focused activity again skips the state replay.
			boolean isFocusActivity = false;
			if (!activity.equals(_focusedActivity))
			{
				_focusedActivity = activity;
				isFocusActivity = true;
			}
			if (_autoAttachToRootView)
			{
				// The attach is posted to the content view, so it runs after the current message
				// on its queue. The flag is checked again inside the runnable because
				// DisableBannerAutoPosition may have run in between.
				activity.getWindow().getDecorView().findViewById(android.R.id.content).post(new Runnable()
				{
					@Override
					public void run()
					{
						if (_autoAttachToRootView)
							AttachToRootView(activity);
					}
				});
			}
			// Finds this activity's reference and puts its view in the container. A view still
			// parented elsewhere is removed first, because addView rejects a child that already
			// has a parent.
			for (Map.Entry<BannerReference, LoadState> bannerEntry : _bannerReferences.entrySet())
			{
				if (activity.equals(bannerEntry.getKey().GetBannerView().getContext()))
				{
					ViewGroup viewGroup = (ViewGroup)bannerEntry.getKey().GetBannerView().getParent();
					if (viewGroup != this)
					{
						if (viewGroup != null)
							viewGroup.removeView(bannerEntry.getKey().GetBannerView());
						this.addView(bannerEntry.getKey().GetBannerView());
					}
					// On a focus change the stored state is replayed, so NativeBridge sees the new
					// activity's banner status, and a background failure is reported with a fixed
					// message. The break after the first match relies on each activity having one
					// reference.
					if (isFocusActivity)
					{
						switch (bannerEntry.getValue())
						{
							case Loading: _adModuleBridgeHelper.OnBannerLoadingNative(this); break;
							case Loaded: _adModuleBridgeHelper.OnBannerLoadedNative(this); break;
							case LoadFailed: _adModuleBridgeHelper.OnBannerLoadFailedNative(this, "Has failed to load in background"); break;
						}
					}
					break;
				}
			}
		}
		
		@Override
		public void OnActivityPaused(@NonNull Activity activity)
		{
			// Takes the paused activity's view out of the container; OnActivityResumed puts the
			// next activity's view in.
			for (BannerReference bannerReference : _bannerReferences.keySet())
				if (activity.equals(bannerReference.GetBannerView().getContext()))
				{
					this.removeView(bannerReference.GetBannerView());
					break;
				}
		}
		
		@Override
		public void OnActivityStopped(@NonNull Activity activity)
		{
			// Only a stop of the focused activity detaches the container from its content frame.
			// The auto-attach flag is left unchanged, so the next resume attaches the container
			// again when the flag is on.
			if (activity.equals(_focusedActivity))
			{
				DetachFromRootView();
			}
		}

		@Override
		public void OnActivityDestroyed(@NonNull Activity activity)
		{
			// The remove inside the for-each is followed by return, so the iterator never advances
			// over the changed map, which would throw ConcurrentModificationException. The focus
			// is cleared only when the activity owned no reference.
			for (BannerReference bannerReference : _bannerReferences.keySet())
			{
				if (activity.equals(bannerReference.GetBannerView().getContext()))
				{
					_bannerReferences.remove(bannerReference);
					_adModuleBridgeHelper.UnloadBanner(bannerReference);
					return;
				}
			}
			if (activity.equals(_focusedActivity))
			{
				_focusedActivity = null;
			}
		}
	}
	
	/**
	 * Holds at most one banner reference, created for the activity that is current at construction
	 * or at CreateBannerReferences. Every event is reported without a focus check, and lifecycle
	 * events only re-attach the container.
	 */
	public static class SingleBannerAdInstance extends BannerAdInstance
	{
		/**
		 * Null when no activity was usable or the subclass returned null; every query then returns
		 * false.
		 */
		BannerReference _bannerReference = null;
		/**
		 * Starts as Loading even when no reference exists. CreateBannerReferences and Destroy set
		 * it back to Loading.
		 */
		LoadState _state = LoadState.Loading;
		
		public SingleBannerAdInstance(@NonNull AdModuleBridgeHelper adModuleBridgeHelper, @NonNull String name, float width, float height, String[] adUnitIds, float[] adUnitWidths, float[] adUnitHeights, String[] bidderNames, String[] bidderParamsJSONs)
		{
			super(adModuleBridgeHelper, name, width, height, adUnitIds, adUnitWidths, adUnitHeights, bidderNames, bidderParamsJSONs);
			CreateBannerReferences();
		}
		
		@Override
		public void CreateBannerReferences()
		{
			Activity activity = PlatformHelper.Instance.GetActivity();
			if (activity == null || activity.isFinishing())
				return;
			_bannerReference = _adModuleBridgeHelper.LoadBanner(activity, GetCurrentAdUnitData()._adUnitId, GetCurrentAdUnitData()._width, GetCurrentAdUnitData()._height, GetCurrentAdUnitData()._bidderName, GetCurrentAdUnitData()._bidderParamsJSON);
			// The state is reset even when the load returned null; the getters all require a
			// reference, so they still report false.
			_state = LoadState.Loading;
			if (_bannerReference != null)
				this.addView(_bannerReference.GetBannerView());
		}
		
		@Override
		public void DestroyBannerReferences()
		{
			removeAllViews();
			if (_bannerReference != null)
				_adModuleBridgeHelper.UnloadBanner(_bannerReference);
			_bannerReference = null;
		}
		
		@Override
		public boolean HandlesBannerReference(BannerReference bannerReference)
		{
			// Compares by identity, so only the exact object the subclass returned from LoadBanner
			// matches.
			return (_bannerReference != null && _bannerReference == bannerReference);
		}
		
		@Override
		public void Destroy()
		{
			super.Destroy();
			_state = LoadState.Loading;
			DestroyBannerReferences();
		}
		
		@Override
		public boolean Reload(boolean reloadIfLoadFailed)
		{
			// Follows the same rule as the activity variant: with the flag false only a failed
			// load is retried, with it true anything not Loading is reloaded. Here _state is not
			// set to Loading; it changes with the next load callback, while Loading is reported to
			// NativeBridge right away.
			if (_bannerReference != null && ((reloadIfLoadFailed && _state != LoadState.Loading) || _state == LoadState.LoadFailed))
			{
				if (_adModuleBridgeHelper.ReloadBanner(_bannerReference))
				{
					_adModuleBridgeHelper.OnBannerLoadingNative(this);
					return true;
				}
			}
			return false;
		}
		
		@Override
		public boolean Show()
		{
			return (_bannerReference != null && _adModuleBridgeHelper.ShowBanner(_bannerReference));
		}
		
		@Override
		public boolean Hide()
		{
			return (_bannerReference != null && _adModuleBridgeHelper.HideBanner(_bannerReference));
		}
		
		@Override
		public boolean IsShown()
		{
			return (_bannerReference != null && _adModuleBridgeHelper.IsBannerShown(_bannerReference));
		}
		
		@Override
		public boolean IsLoading()
		{
			return (_bannerReference != null && _state == LoadState.Loading);
		}
		
		@Override
		public boolean IsLoaded()
		{
			return (_bannerReference != null && _state == LoadState.Loaded);
		}
		
		@Override
		public boolean HasLoadFailed()
		{
			return (_bannerReference != null && _state == LoadState.LoadFailed);
		}
		
		@Override
		public boolean OnBannerViewLoaded(@NonNull BannerReference bannerReference)
		{
			// There is no focus check: every load event of the single reference is reported.
			if (_bannerReference != null && _bannerReference == bannerReference)
			{
				_state = LoadState.Loaded;
				_adModuleBridgeHelper.OnBannerLoadedNative(this);
				return true;
			}
			return false;
		}
		
		@Override
		public boolean OnBannerViewLoadFailed(@NonNull BannerReference bannerReference, @NonNull String errorMessage)
		{
			if (_bannerReference != null && _bannerReference == bannerReference)
			{
				_state = LoadState.LoadFailed;
				_adModuleBridgeHelper.OnBannerLoadFailedNative(this, errorMessage);
				return true;
			}
			return false;
		}
		
		@Override
		public void OnActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState)
		{
			
		}
		
		/**
		 * Uses the same posted re-attach as the activity variant. The single reference's view
		 * never moves between containers, so only the container itself is re-parented.
		 */
		@Override
		public void OnActivityResumed(@NonNull final Activity activity)
		{
			if (_autoAttachToRootView)
			{
				activity.getWindow().getDecorView().findViewById(android.R.id.content).post(new Runnable()
				{
					@Override
					public void run()
					{
						if (_autoAttachToRootView)
							AttachToRootView(activity);
					}
				});
			}
		}
		
		@Override
		public void OnActivityPaused(@NonNull Activity activity)
		{
			
		}
		
		@Override
		public void OnActivityStopped(@NonNull Activity activity)
		{
			
		}

		@Override
		public void OnActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState)
		{
			
		}

		@Override
		public void OnActivityDestroyed(@NonNull Activity activity)
		{
			
		}
	}
	
	/**
	 * Every banner instance created through LoadBanner(name, ...). The On... dispatchers scan it
	 * in order, so an event is only reported while its owning instance is still listed here.
	 */
	private final ArrayList<BannerAdInstance> _bannerAdInstances = new ArrayList<BannerAdInstance>();
	/**
	 * Factory the subclass implements; it decides which banner instance type a new name gets.
	 */
	public abstract BannerAdInstance CreateBannerAdInstance(@NonNull String name, float width, float height, String[] adUnitIds, float[] adUnitWidths, float[] adUnitHeights, String[] bidderNames, String[] bidderParamsJSONs);
	
	/**
	 * The impression data reaches NativeBridge as a JSON string.
	 */
	public final void OnAdImpressionTracked(@NonNull JSONObject impressionData)
	{
		OnAdImpressionTrackedNative(impressionData.toString());
	}
	
	public final void OnBannerLoaded(@NonNull BannerReference bannerReference)
	{
		// Stops at the first instance that claims the reference; if none does, the event is
		// dropped.
		for (BannerAdInstance bannerAdInstance : _bannerAdInstances)
			if (bannerAdInstance.OnBannerViewLoaded(bannerReference))
				return;
	}
	
	public final void OnBannerLoadFailed(@NonNull BannerReference bannerReference, String errorMessage)
	{
		for (BannerAdInstance bannerAdInstance : _bannerAdInstances)
			if (bannerAdInstance.OnBannerViewLoadFailed(bannerReference, errorMessage))
				return;
	}

	/**
	 * Shown, hidden and modal events change no state. They are forwarded for the owning instance
	 * without any focus check, whatever activity its reference belongs to.
	 */
	public final void OnBannerShown(@NonNull BannerReference bannerReference)
	{
		for (BannerAdInstance bannerAdInstance : _bannerAdInstances)
		{
			if (bannerAdInstance.HandlesBannerReference(bannerReference))
			{
				OnBannerShownNative(bannerAdInstance);
				break;
			}
		}
	}
	
	public final void OnBannerHidden(@NonNull BannerReference bannerReference)
	{
		for (BannerAdInstance bannerAdInstance : _bannerAdInstances)
		{
			if (bannerAdInstance.HandlesBannerReference(bannerReference))
			{
				OnBannerHiddenNative(bannerAdInstance);
				break;
			}
		}
	}
	
	public final void OnBannerModalShown(@NonNull BannerReference bannerReference)
	{
		for (BannerAdInstance bannerAdInstance : _bannerAdInstances)
		{
			if (bannerAdInstance.HandlesBannerReference(bannerReference))
			{
				OnBannerModalShownNative(bannerAdInstance);
				break;
			}
		}
	}
	
	public final void OnBannerModalHidden(@NonNull BannerReference bannerReference)
	{
		for (BannerAdInstance bannerAdInstance : _bannerAdInstances)
		{
			if (bannerAdInstance.HandlesBannerReference(bannerReference))
			{
				OnBannerModalHiddenNative(bannerAdInstance);
				break;
			}
		}
	}
	
	public final void OnBannerModalClicked(@NonNull BannerReference bannerReference)
	{
		for (BannerAdInstance bannerAdInstance : _bannerAdInstances)
		{
			if (bannerAdInstance.HandlesBannerReference(bannerReference))
			{
				OnBannerModalClickedNative(bannerAdInstance);
				break;
			}
		}
	}
	
	/**
	 * Resolves the current activity and returns false when none is usable, before the subclass
	 * sees the call.
	 */
	private boolean Initialize(@NonNull String params)
	{
		Activity activity = PlatformHelper.Instance.GetActivity();
		if (activity == null || activity.isFinishing())
			return false;
		
		// Update the _displayDensity.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// The density is read before the subclass initializes, so banners created afterwards are
		// sized with the real scale. Until this runs, _displayDensity is 1 and dp equal pixels.
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		_displayDensity = displayMetrics.density;
		
		return Initialize(activity, params);
	}
	
	private void UpdateOrientation()
	{
		Activity activity = PlatformHelper.Instance.GetActivity();
		if (activity == null || activity.isFinishing())
			return;
		
		// Banners are repositioned when the activity info can't be read.
		boolean hasOrientationChange = true;
		try
		{
			android.content.pm.ActivityInfo activityInfo = activity.getApplicationContext().getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
			// An activity that declares orientation in configChanges is kept across a rotation, so
			// nothing else moves its banners, and they are repositioned here for the new parent
			// size. Without that flag the activity is recreated, and OnActivityResumed re-attaches
			// auto-attached banners.
			hasOrientationChange = ((activityInfo.configChanges & android.content.pm.ActivityInfo.CONFIG_ORIENTATION) != 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		if (!hasOrientationChange)
			return;
		for (BannerAdInstance bannerAdInstance : _bannerAdInstances)
		{
			// Only auto-attached banners are moved; the others stay wherever the app put them.
			if (!bannerAdInstance.GetAutoAttachToRootView())
				continue;
			bannerAdInstance.AttachToRootView(activity);
		}
	}
	
	/**
	 * The instance argument is not forwarded: the position depends only on the four dp sizes.
	 */
	private float[] BannerComputePosition(@NonNull BannerAdInstance bannerAdInstance, float adWidth, float adHeight, float parentWidth, float parentHeight) { return NativeBridge.BannerComputePosition(adWidth, adHeight, parentWidth, parentHeight); }
	
	/**
	 * Banner instances are keyed by name. A repeat call returns the existing instance, reloading
	 * it only after a failed load, and ignores the new sizes, ad units and bidders.
	 */
	private BannerAdInstance LoadBanner(@NonNull String name, float width, float height, String[] adUnitIds, float[] adUnitWidths, float[] adUnitHeights, String[] bidderNames, String[] bidderParamsJSONs)
	{
		for (BannerAdInstance bannerAdInstance : _bannerAdInstances)
		{
			if (bannerAdInstance._name.equals(name))
			{
				bannerAdInstance.Reload(false);
				return bannerAdInstance;
			}
		}
		BannerAdInstance bannerAdInstance = CreateBannerAdInstance(name, width, height, adUnitIds, adUnitWidths, adUnitHeights, bidderNames, bidderParamsJSONs);
		_bannerAdInstances.add(bannerAdInstance);
		return bannerAdInstance;
	}
	
	@Nullable
	public abstract BannerReference LoadBanner(@NonNull Activity activity, @NonNull String adUnitId, float width, float height, @Nullable String bidderName, @Nullable JSONObject bidderParamsJSON);
	
	/**
	 * Requests a reload of every reference that is not currently loading, loaded ones included.
	 */
	private boolean ReloadBanner(@NonNull BannerAdInstance bannerAdInstance)
	{
		return bannerAdInstance.Reload(true);
	}
	
	public abstract boolean ReloadBanner(@NonNull BannerReference bannerReference);
	
	/**
	 * Destroy runs before removal, so the instance stops listening and unloads its references.
	 * Once it is removed, late events for those references find no owner and are dropped.
	 */
	private void UnloadBanner(@NonNull BannerAdInstance bannerAdInstance)
	{
		bannerAdInstance.Destroy();
		_bannerAdInstances.remove(bannerAdInstance);
	}
	
	public abstract void UnloadBanner(@NonNull BannerReference bannerReference);

	private boolean ShowBanner(@NonNull BannerAdInstance bannerAdInstance)
	{
		return bannerAdInstance.Show();
	}
	
	public abstract boolean ShowBanner(@NonNull BannerReference bannerReference);
	
	private boolean HideBanner(@NonNull BannerAdInstance bannerAdInstance)
	{
		return bannerAdInstance.Hide();
	}
	
	public abstract boolean HideBanner(@NonNull BannerReference bannerReference);
	
	/**
	 * Returns false without setting the flag when no usable activity exists.
	 */
	private boolean EnableBannerAutoPosition(@NonNull BannerAdInstance bannerAdInstance)
	{
		Activity activity = PlatformHelper.Instance.GetActivity();
		if (activity == null || activity.isFinishing())
			return false;
		// The flag is set before attaching, so the posted resume runnables and UpdateOrientation
		// keep the banner attached afterwards.
		bannerAdInstance.SetAutoAttachToRootView(true);
		bannerAdInstance.AttachToRootView(activity);
		return true;
	}
	
	private void DisableBannerAutoPosition(@NonNull BannerAdInstance bannerAdInstance)
	{
		// Clearing the flag first also makes any attach runnable that was already posted skip its
		// work.
		bannerAdInstance.SetAutoAttachToRootView(false);
		bannerAdInstance.DetachFromRootView();
	}
	
	private boolean IsBannerAutoPositionEnabled(@NonNull BannerAdInstance bannerAdInstance)
	{
		// The answer comes from the current parent, not from the flag. While the focused activity
		// is stopped, or before a posted attach has run, it reports false even with auto-attach
		// on.
		ViewGroup viewGroup = (ViewGroup)bannerAdInstance.getParent();
		return (viewGroup != null && viewGroup.getId() == android.R.id.content);
	}
	
	private boolean IsBannerShown(@NonNull BannerAdInstance bannerAdInstance)
	{
		return bannerAdInstance.IsShown();
	}
	
	/**
	 * Default check of the view's own visibility flag; the visibility of its ancestors is not
	 * considered.
	 */
	public boolean IsBannerShown(@NonNull BannerReference bannerReference)
	{
		return (bannerReference.GetBannerView().getVisibility() == View.VISIBLE);
	}
	
	private void CreateBannerReferences(@NonNull BannerAdInstance bannerAdInstance)
	{
		bannerAdInstance.CreateBannerReferences();
	}
	
	private void DestroyBannerReferences(@NonNull BannerAdInstance bannerAdInstance)
	{
		bannerAdInstance.DestroyBannerReferences();
	}
	
	private void SetAdUnitIndex(@NonNull BannerAdInstance bannerAdInstance, int adUnitIndex)
	{
		bannerAdInstance.SetAdUnitIndex(adUnitIndex);
	}
	
	/**
	 * Re-runs AttachToRootView, so BannerComputePosition is consulted again for the current sizes;
	 * this is skipped when auto-attach is off.
	 */
	private void UpdateBannerLayout(@NonNull BannerAdInstance bannerAdInstance)
	{
		Activity activity = PlatformHelper.Instance.GetActivity();
		if (activity == null || activity.isFinishing() || !bannerAdInstance.GetAutoAttachToRootView())
			return;
		
		bannerAdInstance.AttachToRootView(activity);
	}
	
	////////////////////////////////////////
	//// INTERSTITIAL
	////////////////////////////////////////
	
	public static abstract class InterstitialAdInstance
	{
		/**
		 * Lifecycle of one interstitial reference: Loading, then Loaded or LoadFailed, Expired
		 * when the ad expires, Showing from will-show until hidden, then ReadyToLoad again. Reload
		 * picks which references to request again from these values.
		 */
		public enum State { ReadyToLoad, Loading, Loaded, LoadFailed, Expired, Showing }
		protected final AdModuleBridgeHelper _adModuleBridgeHelper;
		/**
		 * LoadInterstitial(adUnitId, ...) finds existing instances by this field.
		 */
		protected final String _adUnitId;
		protected final String _bidderName;
		protected final JSONObject _bidderParamsJSON;
		
		public InterstitialAdInstance(@NonNull AdModuleBridgeHelper adModuleBridgeHelper, @NonNull String adUnitId, @Nullable String bidderName, @Nullable JSONObject bidderParamsJSON)
		{
			_adModuleBridgeHelper = adModuleBridgeHelper;
			_adUnitId = adUnitId;
			_bidderName = bidderName;
			_bidderParamsJSON = bidderParamsJSON;
		}
		/**
		 * The reference is an opaque Object from the subclass. The On... methods return true when
		 * this instance owns it, which stops the dispatch loop.
		 */
		public abstract void Destroy();
		public abstract boolean Reload(boolean reloadIfLoadFailed);
		public abstract boolean Show();
		public abstract boolean IsLoaded();
		public abstract boolean OnInterstitialReferenceLoading(@NonNull Object interstitialReference);
		public abstract boolean OnInterstitialReferenceLoaded(@NonNull Object interstitialReference);
		public abstract boolean OnInterstitialReferenceLoadFailed(@NonNull Object interstitialReference, @NonNull String errorMessage);
		public abstract boolean OnInterstitialReferenceWillShow(@NonNull Object interstitialReference);
		public abstract boolean OnInterstitialReferenceShown(@NonNull Object interstitialReference);
		public abstract boolean OnInterstitialReferenceWillHide(@NonNull Object interstitialReference);
		public abstract boolean OnInterstitialReferenceHidden(@NonNull Object interstitialReference);
		public abstract boolean OnInterstitialReferenceExpired(@NonNull Object interstitialReference);
		public abstract boolean OnInterstitialReferenceClicked(@NonNull Object interstitialReference);
	}
	
	/**
	 * Keeps one interstitial reference per live activity, so each activity has its own preloaded
	 * ad. Show and IsLoaded consult only the focused activity's reference, while events for other
	 * activities only update the stored state.
	 */
	public static final class ActivityInterstitialAdInstance extends InterstitialAdInstance implements PlatformHelper.IvoryActivityLifecycleListener
	{
		/**
		 * Owning activity and last known state; the event methods change the state in place.
		 */
		public static final class InterstitialReferenceInfo
		{
			final Activity activity;
			InterstitialAdInstance.State state;
			public InterstitialReferenceInfo(Activity activity, InterstitialAdInstance.State state)
			{
				this.activity = activity;
				this.state = state;
			}
		}
		
		private Activity _focusedActivity = null;
		private final HashMap<Object, InterstitialReferenceInfo> _interstitialReferences = new HashMap<Object, InterstitialReferenceInfo>();
		
		public ActivityInterstitialAdInstance(@NonNull AdModuleBridgeHelper adModuleBridgeHelper, @NonNull String adUnitId, @Nullable String bidderName, @Nullable JSONObject bidderParamsJSON)
		{
			super(adModuleBridgeHelper, adUnitId, bidderName, bidderParamsJSON);
			
			PlatformHelper platformHelper = PlatformHelper.Instance;
			_focusedActivity = platformHelper.GetActivity();
			// One reference is requested for each non-finishing activity; the listener is
			// registered only after the map is filled.
			for (Activity activity : platformHelper.GetActivities())
			{
				if (activity.isFinishing())
					continue;
				Object interstitialReference = _adModuleBridgeHelper.LoadInterstitial(activity, _adUnitId, _bidderName, _bidderParamsJSON);
				if (interstitialReference == null)
					continue;
				_interstitialReferences.put(interstitialReference, new InterstitialReferenceInfo(activity, InterstitialAdInstance.State.Loading));
			}
			
			PlatformHelper.Instance.AddIvoryActivityLifecycleListener(this);
		}
		
		@Override
		public void Destroy()
		{
			for (Object interstitialReference : _interstitialReferences.keySet())
				_adModuleBridgeHelper.UnloadInterstitial(interstitialReference);
			_interstitialReferences.clear();
			
			PlatformHelper.Instance.RemoveIvoryActivityLifecycleListener(this);
		}
		
		@Override
		public boolean Reload(boolean reloadIfLoadFailed)
		{
			boolean value = false;
			// With the flag false, ReadyToLoad, LoadFailed and Expired entries reload; with it
			// true, everything except Loading reloads, including Loaded and Showing. No state
			// changes here; it moves when the subclass reports loading. The result is true if any
			// reload was accepted.
			for (Map.Entry<Object, InterstitialReferenceInfo> bannerEntry : _interstitialReferences.entrySet())
			{
				InterstitialReferenceInfo info = bannerEntry.getValue();
				if ((reloadIfLoadFailed && info.state != InterstitialAdInstance.State.Loading) || (info.state == InterstitialAdInstance.State.ReadyToLoad || info.state == InterstitialAdInstance.State.LoadFailed || info.state == InterstitialAdInstance.State.Expired))
					value |= _adModuleBridgeHelper.ReloadInterstitial(bannerEntry.getKey());
			}
			return value;
		}
		
		@Override
		public boolean Show()
		{
			// Shows the first reference whose activity is the focused one. Creation in
			// OnActivityCreated and OnActivityResumed skips activities that already have a
			// reference, so at most one matches. No usable focus means false.
			if (_focusedActivity != null && !_focusedActivity.isFinishing())
				for (Map.Entry<Object, InterstitialReferenceInfo> interstitialEntry : _interstitialReferences.entrySet())
				{
					InterstitialReferenceInfo info = interstitialEntry.getValue();
					if (_focusedActivity.equals(info.activity))
						return _adModuleBridgeHelper.ShowInterstitial(interstitialEntry.getKey());
				}
			return false;
		}
		
		@Override
		public boolean IsLoaded()
		{
			if (_focusedActivity != null && !_focusedActivity.isFinishing())
				for (Map.Entry<Object, InterstitialReferenceInfo> interstitialEntry : _interstitialReferences.entrySet())
				{
					InterstitialReferenceInfo info = interstitialEntry.getValue();
					if (_focusedActivity.equals(info.activity))
						return _adModuleBridgeHelper.IsInterstitialLoaded(interstitialEntry.getKey());
				}
			return false;
		}
		
		@Override
		public boolean OnInterstitialReferenceLoading(@NonNull Object interstitialReference)
		{
			// The reference counts as claimed even if its info is null, so dispatch stops at this
			// instance either way.
			if (_interstitialReferences.containsKey(interstitialReference))
			{
				InterstitialReferenceInfo info = _interstitialReferences.get(interstitialReference);
				if (info != null)
				{
					info.state = InterstitialAdInstance.State.Loading;
					if (info.activity.equals(_focusedActivity))
						_adModuleBridgeHelper.OnInterstitialLoadingNative(this);
				}
				return true;
			}
			return false;
		}
		
		@Override
		public boolean OnInterstitialReferenceLoaded(@NonNull Object interstitialReference)
		{
			if (_interstitialReferences.containsKey(interstitialReference))
			{
				InterstitialReferenceInfo info = _interstitialReferences.get(interstitialReference);
				if (info != null)
				{
					info.state = InterstitialAdInstance.State.Loaded;
					if (info.activity.equals(_focusedActivity))
						_adModuleBridgeHelper.OnInterstitialLoadedNative(this);
				}
				return true;
			}
			return false;
		}
		
		@Override
		public boolean OnInterstitialReferenceLoadFailed(@NonNull Object interstitialReference, @NonNull String errorMessage)
		{
			if (_interstitialReferences.containsKey(interstitialReference))
			{
				InterstitialReferenceInfo info = _interstitialReferences.get(interstitialReference);
				if (info != null)
				{
					info.state = InterstitialAdInstance.State.LoadFailed;
					if (info.activity.equals(_focusedActivity))
						_adModuleBridgeHelper.OnInterstitialLoadFailedNative(this, errorMessage);
				}
				return true;
			}
			return false;
		}
		
		@Override
		public boolean OnInterstitialReferenceWillShow(@NonNull Object interstitialReference)
		{
			if (_interstitialReferences.containsKey(interstitialReference))
			{
				InterstitialReferenceInfo info = _interstitialReferences.get(interstitialReference);
				if (info != null)
				{
					info.state = InterstitialAdInstance.State.Showing;
					if (info.activity.equals(_focusedActivity))
						_adModuleBridgeHelper.OnInterstitialWillShowNative(this);
				}
				return true;
			}
			return false;
		}
		
		@Override
		public boolean OnInterstitialReferenceShown(@NonNull Object interstitialReference)
		{
			// Shown, will-hide and clicked leave the state at Showing; only
			// OnInterstitialReferenceHidden moves it on.
			if (_interstitialReferences.containsKey(interstitialReference))
			{
				InterstitialReferenceInfo info = _interstitialReferences.get(interstitialReference);
				if (info != null && info.activity.equals(_focusedActivity))
					_adModuleBridgeHelper.OnInterstitialShownNative(this);
				return true;
			}
			return false;
		}
		
		@Override
		public boolean OnInterstitialReferenceWillHide(@NonNull Object interstitialReference)
		{
			if (_interstitialReferences.containsKey(interstitialReference))
			{
				InterstitialReferenceInfo info = _interstitialReferences.get(interstitialReference);
				if (info != null && info.activity.equals(_focusedActivity))
					_adModuleBridgeHelper.OnInterstitialWillHideNative(this);
				return true;
			}
			return false;
		}
		
		@Override
		public boolean OnInterstitialReferenceHidden(@NonNull Object interstitialReference)
		{
			if (_interstitialReferences.containsKey(interstitialReference))
			{
				InterstitialReferenceInfo info = _interstitialReferences.get(interstitialReference);
				if (info != null)
				{
					// Back to ReadyToLoad, which Reload(false) treats as needing a new load.
					info.state = InterstitialAdInstance.State.ReadyToLoad;
					if (info.activity.equals(_focusedActivity))
						_adModuleBridgeHelper.OnInterstitialHiddenNative(this);
				}
				return true;
			}
			return false;
		}
		
		@Override
		public boolean OnInterstitialReferenceExpired(@NonNull Object interstitialReference)
		{
			if (_interstitialReferences.containsKey(interstitialReference))
			{
				InterstitialReferenceInfo info = _interstitialReferences.get(interstitialReference);
				if (info != null)
				{
					info.state = InterstitialAdInstance.State.Expired;
					if (info.activity.equals(_focusedActivity))
						_adModuleBridgeHelper.OnInterstitialExpiredNative(this);
				}
				return true;
			}
			return false;
		}
		
		@Override
		public boolean OnInterstitialReferenceClicked(@NonNull Object interstitialReference)
		{
			if (_interstitialReferences.containsKey(interstitialReference))
			{
				InterstitialReferenceInfo info = _interstitialReferences.get(interstitialReference);
				if (info != null && info.activity.equals(_focusedActivity))
					_adModuleBridgeHelper.OnInterstitialClickedNative(this);
				return true;
			}
			return false;
		}
		
		@Override
		public void OnActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState)
		{
			// As in the banner variant, the first activity created while no focus exists becomes
			// the focus.
			if (_focusedActivity == null)
				_focusedActivity = activity;

			// Skip if this Activity already has an interstitial.
			for (Map.Entry<Object, InterstitialReferenceInfo> interstitialEntry : _interstitialReferences.entrySet())
				if (activity.equals(interstitialEntry.getValue().activity))
					return;

			// Create an interstitial for this new Activity.
			Object interstitialReference = _adModuleBridgeHelper.LoadInterstitial(activity, _adUnitId, _bidderName, _bidderParamsJSON);
			if (interstitialReference != null)
			{
				_interstitialReferences.put(interstitialReference, new InterstitialReferenceInfo(activity, InterstitialAdInstance.State.Loading));
				// Loading is reported only when the new activity is the focus.
				if (activity.equals(_focusedActivity))
					_adModuleBridgeHelper.OnInterstitialLoadingNative(this);
			}
		}
		
		@Override
		public void OnActivityResumed(@NonNull Activity activity)
		{
			// Check if the Activity changed its focus.
			boolean isFocusActivity = false;
			if (!activity.equals(_focusedActivity))
			{
				_focusedActivity = activity;
				isFocusActivity = true;
			}
			// Resuming the already focused activity does nothing; only a focus change replays
			// state or creates a reference.
			if (!isFocusActivity)
				return;

			boolean alreadyLoaded = false;
			for (Map.Entry<Object, InterstitialReferenceInfo> interstitialEntry : _interstitialReferences.entrySet())
			{
				InterstitialReferenceInfo info = interstitialEntry.getValue();
				if (!activity.equals(info.activity))
					continue;

				// Event based on the current state of that interstitial.
				alreadyLoaded = true;
				// ReadyToLoad is replayed as hidden and Showing as will-show, so NativeBridge's
				// picture matches the new activity's reference. The break that follows relies on
				// each activity having one reference.
				switch (info.state)
				{
					case ReadyToLoad: _adModuleBridgeHelper.OnInterstitialHiddenNative(this); break;
					case Loading: _adModuleBridgeHelper.OnInterstitialLoadingNative(this); break;
					case Loaded: _adModuleBridgeHelper.OnInterstitialLoadedNative(this); break;
					case LoadFailed: _adModuleBridgeHelper.OnInterstitialLoadFailedNative(this, "Has failed to load in background"); break;
					case Expired: _adModuleBridgeHelper.OnInterstitialExpiredNative(this); break;
					case Showing: _adModuleBridgeHelper.OnInterstitialWillShowNative(this); break;
				}
				break;
			}

			// If the interstitial has not been already created for this Activity, then create it.
			if (!alreadyLoaded)
			{
				Object interstitialReference = _adModuleBridgeHelper.LoadInterstitial(activity, _adUnitId, _bidderName, _bidderParamsJSON);
				if (interstitialReference != null)
				{
					_interstitialReferences.put(interstitialReference, new InterstitialReferenceInfo(activity, InterstitialAdInstance.State.Loading));
					// Unlike OnActivityCreated, loading is always reported here, because this
					// activity has just become the focus.
					_adModuleBridgeHelper.OnInterstitialLoadingNative(this);
				}
			}
		}
		
		@Override
		public void OnActivityStarted(@NonNull Activity activity) { /* Nothing to do here. */ }
		@Override
		public void OnActivityPaused(@NonNull Activity activity) { /* Nothing to do here. */ }
		@Override
		public void OnActivityStopped(@NonNull Activity activity) { /* Nothing to do here. */ }
		@Override
		public void OnActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { /* Nothing to do here. */ }
		
		@Override
		public void OnActivityDestroyed(@NonNull Activity activity)
		{
			// The remove is followed straight by return, so the for-each iterator is never
			// advanced over the changed map. The focus is cleared only when no reference belonged
			// to the activity.
			for (Map.Entry<Object, InterstitialReferenceInfo> interstitial : _interstitialReferences.entrySet())
				if (activity.equals(interstitial.getValue().activity))
				{
					Object interstitialReference = interstitial.getKey();
					_interstitialReferences.remove(interstitialReference);
					_adModuleBridgeHelper.UnloadInterstitial(interstitialReference);
					return;
				}
			if (activity.equals(_focusedActivity))
				_focusedActivity = null;
		}
	}
	
	/**
	 * Holds one reference loaded in whichever activity was current. It listens to lifecycle events
	 * only until a load has been attempted, so that it can retry when no activity was usable at
	 * construction.
	 */
	public static class SingleInterstitialAdInstance extends InterstitialAdInstance implements PlatformHelper.IvoryActivityLifecycleListener
	{
		/**
		 * Null until a load succeeds; while it is null, Show, IsLoaded and Reload return false.
		 */
		Object _interstitialReference = null;
		/**
		 * Stays ReadyToLoad until the subclass reports an event for the reference; the constructor
		 * sets Loading when its own load succeeds.
		 */
		State _state = State.ReadyToLoad;
		
		public SingleInterstitialAdInstance(@NonNull AdModuleBridgeHelper adModuleBridgeHelper, @NonNull String adUnitId, @Nullable String bidderName, @Nullable JSONObject bidderParamsJSON)
		{
			super(adModuleBridgeHelper, adUnitId, bidderName, bidderParamsJSON);
			
			PlatformHelper platformHelper = PlatformHelper.Instance;
			Activity activity = platformHelper.GetActivity();
			// Without a usable activity, or when the subclass returns null, the instance registers
			// and retries on the next resume. A successful load here never registers, so the
			// instance then receives no lifecycle events.
			if (activity == null || activity.isFinishing())
			{
				platformHelper.AddIvoryActivityLifecycleListener(this);
			}
			else
			{
				_interstitialReference = _adModuleBridgeHelper.LoadInterstitial(activity, _adUnitId, _bidderName, _bidderParamsJSON);
				if (_interstitialReference == null)
				{
					platformHelper.AddIvoryActivityLifecycleListener(this);
				}
				else
				{
					_state = State.Loading;
				}
			}
		}
		
		@Override
		public void Destroy()
		{
			// The listener is registered only while no reference has been obtained, so it is
			// removed in that branch; otherwise the reference is unloaded and cleared.
			_state = State.ReadyToLoad;
			if (_interstitialReference == null)
			{
				PlatformHelper.Instance.RemoveIvoryActivityLifecycleListener(this);
			}
			else
			{
				_adModuleBridgeHelper.UnloadInterstitial(_interstitialReference);
				_interstitialReference = null;
			}
		}
		
		@Override
		public boolean Reload(boolean reloadIfLoadFailed)
		{
			// Applies the same reload rule as the activity variant to the single reference.
			if (_interstitialReference != null && ((reloadIfLoadFailed && _state != State.Loading) || (_state == State.ReadyToLoad || _state == State.LoadFailed || _state == State.Expired)))
				return _adModuleBridgeHelper.ReloadInterstitial(_interstitialReference);
			return false;
		}
		
		@Override
		public boolean Show()
		{
			return (_interstitialReference != null && _adModuleBridgeHelper.ShowInterstitial(_interstitialReference));
		}
		
		@Override
		public boolean IsLoaded()
		{
			return (_interstitialReference != null && _adModuleBridgeHelper.IsInterstitialLoaded(_interstitialReference));
		}
		
		@Override
		public boolean OnInterstitialReferenceLoading(@NonNull Object interstitialReference)
		{
			if (_interstitialReference != null && _interstitialReference == interstitialReference)
			{
				_state = State.Loading;
				_adModuleBridgeHelper.OnInterstitialLoadingNative(this);
				return true;
			}
			return false;
		}
		
		@Override
		public boolean OnInterstitialReferenceLoaded(@NonNull Object interstitialReference)
		{
			if (_interstitialReference != null && _interstitialReference == interstitialReference)
			{
				_state = State.Loaded;
				_adModuleBridgeHelper.OnInterstitialLoadedNative(this);
				return true;
			}
			return false;
		}
		
		@Override
		public boolean OnInterstitialReferenceLoadFailed(@NonNull Object interstitialReference, @NonNull String errorMessage)
		{
			if (_interstitialReference != null && _interstitialReference == interstitialReference)
			{
				_state = State.LoadFailed;
				_adModuleBridgeHelper.OnInterstitialLoadFailedNative(this, errorMessage);
				return true;
			}
			return false;
		}
		
		@Override
		public boolean OnInterstitialReferenceWillShow(@NonNull Object interstitialReference)
		{
			if (_interstitialReference != null && _interstitialReference == interstitialReference)
			{
				_state = State.Showing;
				_adModuleBridgeHelper.OnInterstitialWillShowNative(this);
				return true;
			}
			return false;
		}
		
		@Override
		public boolean OnInterstitialReferenceShown(@NonNull Object interstitialReference)
		{
			if (_interstitialReference != null && _interstitialReference == interstitialReference)
			{
				_adModuleBridgeHelper.OnInterstitialShownNative(this);
				return true;
			}
			return false;
		}
		
		@Override
		public boolean OnInterstitialReferenceWillHide(@NonNull Object interstitialReference)
		{
			if (_interstitialReference != null && _interstitialReference == interstitialReference)
			{
				_adModuleBridgeHelper.OnInterstitialWillHideNative(this);
				return true;
			}
			return false;
		}
		
		@Override
		public boolean OnInterstitialReferenceHidden(@NonNull Object interstitialReference)
		{
			if (_interstitialReference != null && _interstitialReference == interstitialReference)
			{
				_state = State.ReadyToLoad;
				_adModuleBridgeHelper.OnInterstitialHiddenNative(this);
				return true;
			}
			return false;
		}
		
		@Override
		public boolean OnInterstitialReferenceExpired(@NonNull Object interstitialReference)
		{
			if (_interstitialReference != null && _interstitialReference == interstitialReference)
			{
				_state = State.Expired;
				_adModuleBridgeHelper.OnInterstitialExpiredNative(this);
				return true;
			}
			return false;
		}
		
		@Override
		public boolean OnInterstitialReferenceClicked(@NonNull Object interstitialReference)
		{
			if (_interstitialReference != null && _interstitialReference == interstitialReference)
			{
				_adModuleBridgeHelper.OnInterstitialClickedNative(this);
				return true;
			}
			return false;
		}
		
		@Override
		public void OnActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) { }
		
		@Override
		public void OnActivityStarted(@NonNull Activity activity) { }
		
		@Override
		public void OnActivityResumed(@NonNull Activity activity)
		{
			// Reacts only while no reference exists. The listener is removed whatever
			// LoadInterstitial returns, so a null result here is not retried on later resumes, and
			// _state keeps its value until the subclass reports loading.
			if (_interstitialReference == null)
			{
				// Unregister the listener later on the UI thread.
				final SingleInterstitialAdInstance adInstance = this;
				activity.runOnUiThread(() -> PlatformHelper.Instance.RemoveIvoryActivityLifecycleListener(adInstance));
				_interstitialReference = _adModuleBridgeHelper.LoadInterstitial(activity, _adUnitId, _bidderName, _bidderParamsJSON);
			}
		}
		
		@Override
		public void OnActivityPaused(@NonNull Activity activity) { }
		
		@Override
		public void OnActivityStopped(@NonNull Activity activity) { }
		
		@Override
		public void OnActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }
		
		@Override
		public void OnActivityDestroyed(@NonNull Activity activity) { }
	}
	
	/**
	 * Interstitial instances created by LoadInterstitial(adUnitId, ...), scanned in order by the
	 * On... dispatchers.
	 */
	private final ArrayList<InterstitialAdInstance> _interstitialAdInstances = new ArrayList<InterstitialAdInstance>();
	
	/**
	 * Subclass hook that returns an opaque reference for the activity, or null when it cannot
	 * create one; every caller skips null.
	 */
	public abstract Object LoadInterstitial(@NonNull Activity activity, @NonNull String adUnitId, @Nullable String bidderName, @Nullable JSONObject bidderParamsJSON);
	@NonNull
	private InterstitialAdInstance LoadInterstitial(@NonNull String adUnitId, @Nullable String bidderName, @Nullable String bidderParamsJSONString)
	{
		// Instances are keyed by ad unit id. A repeat call returns the existing instance,
		// reloading only failed, expired or hidden references, and ignores the new bidder
		// arguments.
		for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances)
		{
			if (interstitialAdInstance._adUnitId.equals(adUnitId))
			{
				interstitialAdInstance.Reload(false);
				return interstitialAdInstance;
			}
		}
		
		JSONObject bidderParamsJSON = null;
		// Bidder params are parsed only when a bidder name is given. A parse failure is printed,
		// and the instance is created without params.
		if (bidderName != null && bidderParamsJSONString != null)
		{
			try
			{
				bidderParamsJSON = new JSONObject(bidderParamsJSONString);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		// This path always builds the single variant, whatever the subclass is.
		SingleInterstitialAdInstance interstitialAdInstance = new SingleInterstitialAdInstance(this, adUnitId, bidderName, bidderParamsJSON);
		_interstitialAdInstances.add(interstitialAdInstance);
		return interstitialAdInstance;
	}
	
	public abstract boolean ReloadInterstitial(@NonNull Object interstitialReference);
	
	/**
	 * Reload(true) requests again every reference that is not currently loading.
	 */
	private boolean ReloadInterstitial(@NonNull InterstitialAdInstance interstitialAdInstance)
	{
		return interstitialAdInstance.Reload(true);
	}
	
	public abstract void UnloadInterstitial(@NonNull Object interstitialReference);
	
	/**
	 * Destroy runs first, then removal, so late events for the reference find no owner.
	 */
	private void UnloadInterstitial(@NonNull InterstitialAdInstance interstitialAdInstance)
	{
		interstitialAdInstance.Destroy();
		_interstitialAdInstances.remove(interstitialAdInstance);
	}
	
	public abstract boolean ShowInterstitial(@NonNull Object interstitialReference);
	
	private boolean ShowInterstitial(@NonNull InterstitialAdInstance interstitialAdInstance)
	{
		return interstitialAdInstance.Show();
	}
	
	public abstract boolean IsInterstitialLoaded(@NonNull Object interstitialReference);
	
	private boolean IsInterstitialLoaded(@NonNull InterstitialAdInstance interstitialAdInstance)
	{
		return interstitialAdInstance.IsLoaded();
	}
	
	/**
	 * Each interstitial dispatcher stops at the first instance that claims the reference;
	 * unclaimed events are dropped.
	 */
	public final void OnInterstitialLoading(@NonNull Object interstitialReference)
	{
		for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances)
			if (interstitialAdInstance.OnInterstitialReferenceLoading(interstitialReference))
				return;
	}
	
	public final void OnInterstitialLoaded(@NonNull Object interstitialReference)
	{
		for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances)
			if (interstitialAdInstance.OnInterstitialReferenceLoaded(interstitialReference))
				return;
	}
	
	public final void OnInterstitialLoadFailed(@NonNull Object interstitialReference, String errorMessage)
	{
		for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances)
			if (interstitialAdInstance.OnInterstitialReferenceLoadFailed(interstitialReference, errorMessage))
				return;
	}
	
	public final void OnInterstitialWillShow(@NonNull Object interstitialReference)
	{
		for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances)
			if (interstitialAdInstance.OnInterstitialReferenceWillShow(interstitialReference))
				return;
	}
	
	public final void OnInterstitialShown(@NonNull Object interstitialReference)
	{
		for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances)
			if (interstitialAdInstance.OnInterstitialReferenceShown(interstitialReference))
				return;
	}
	
	public final void OnInterstitialWillHide(@NonNull Object interstitialReference)
	{
		for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances)
			if (interstitialAdInstance.OnInterstitialReferenceWillHide(interstitialReference))
				return;
	}
	
	public final void OnInterstitialHidden(@NonNull Object interstitialReference)
	{
		for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances)
			if (interstitialAdInstance.OnInterstitialReferenceHidden(interstitialReference))
				return;
	}
	
	public final void OnInterstitialExpired(@NonNull Object interstitialReference)
	{
		for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances)
			if (interstitialAdInstance.OnInterstitialReferenceExpired(interstitialReference))
				return;
	}
	
	public final void OnInterstitialClicked(@NonNull Object interstitialReference)
	{
		for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances)
			if (interstitialAdInstance.OnInterstitialReferenceClicked(interstitialReference))
				return;
	}
	
	////////////////////////////////////////
	//// REWARDED VIDEO
	////////////////////////////////////////
	
	public abstract Object LoadRewardedVideo(@NonNull String adUnitId);
	/**
	 * Rewarded videos have no instance tracking here: the subclass owns their references and
	 * reports through the public rewarded-video callbacks below.
	 */
	public abstract void UnloadRewardedVideo(@NonNull Object rewardedVideoReference);
	public abstract boolean ShowRewardedVideo(@NonNull Object rewardedVideoReference);
	public abstract boolean IsRewardedVideoLoaded(@NonNull Object rewardedVideoReference);
	public abstract boolean ReloadRewardedVideo(@NonNull Object rewardedVideoReference);
	
	////////////////////////////////////////
	//// FIELDS
	////////////////////////////////////////
	
	protected float _displayDensity = 1;
	
	////////////////////////////////////////
	//// NATIVE METHODS
	////////////////////////////////////////
	// The native core is not served: these hand on to its stand-in, NativeBridge.
	
	public void OnInitializedNative() { NativeBridge.Callback(this, "OnInitializedNative"); }
	/**
	 * Each callback passes this helper, its own method name as a literal string and its arguments
	 * to NativeBridge.Callback, so renaming a method does not change the name that is sent.
	 * Initialization and rewarded-video callbacks are public for subclasses; banner and
	 * interstitial ones are reached only through this class and its instances.
	 */
	public void OnInitializeFailedNative(@NonNull String errorMessage) { NativeBridge.Callback(this, "OnInitializeFailedNative", errorMessage); }
	private void OnAdImpressionTrackedNative(@NonNull String impressionData) { NativeBridge.Callback(this, "OnAdImpressionTrackedNative", impressionData); }
	/**
	 * Banner callbacks send the BannerAdInstance, not the subclass reference, so NativeBridge sees
	 * one object per named banner whichever activity loaded it.
	 */
	private void OnBannerLoadingNative(@NonNull BannerAdInstance bannerAdInstance) { NativeBridge.Callback(this, "OnBannerLoadingNative", bannerAdInstance); }
	private void OnBannerLoadedNative(@NonNull BannerAdInstance bannerAdInstance) { NativeBridge.Callback(this, "OnBannerLoadedNative", bannerAdInstance); }
	private void OnBannerLoadFailedNative(@NonNull BannerAdInstance bannerAdInstance, String errorMessage) { NativeBridge.Callback(this, "OnBannerLoadFailedNative", bannerAdInstance, errorMessage); }
	private void OnBannerShownNative(@NonNull BannerAdInstance bannerAdInstance) { NativeBridge.Callback(this, "OnBannerShownNative", bannerAdInstance); }
	private void OnBannerHiddenNative(@NonNull BannerAdInstance bannerAdInstance) { NativeBridge.Callback(this, "OnBannerHiddenNative", bannerAdInstance); }
	private void OnBannerModalShownNative(@NonNull BannerAdInstance bannerAdInstance) { NativeBridge.Callback(this, "OnBannerModalShownNative", bannerAdInstance); }
	private void OnBannerModalHiddenNative(@NonNull BannerAdInstance bannerAdInstance) { NativeBridge.Callback(this, "OnBannerModalHiddenNative", bannerAdInstance); }
	private void OnBannerModalClickedNative(@NonNull BannerAdInstance bannerAdInstance) { NativeBridge.Callback(this, "OnBannerModalClickedNative", bannerAdInstance); }
	/**
	 * Interstitial callbacks likewise send the instance, one per ad unit id, rather than a
	 * per-activity reference.
	 */
	private void OnInterstitialLoadingNative(@NonNull InterstitialAdInstance interstitialAdInstance) { NativeBridge.Callback(this, "OnInterstitialLoadingNative", interstitialAdInstance); }
	private void OnInterstitialLoadedNative(@NonNull InterstitialAdInstance interstitialAdInstance) { NativeBridge.Callback(this, "OnInterstitialLoadedNative", interstitialAdInstance); }
	private void OnInterstitialLoadFailedNative(@NonNull InterstitialAdInstance interstitialAdInstance, String errorMessage) { NativeBridge.Callback(this, "OnInterstitialLoadFailedNative", interstitialAdInstance, errorMessage); }
	private void OnInterstitialWillShowNative(@NonNull InterstitialAdInstance interstitialAdInstance) { NativeBridge.Callback(this, "OnInterstitialWillShowNative", interstitialAdInstance); }
	private void OnInterstitialShownNative(@NonNull InterstitialAdInstance interstitialAdInstance) { NativeBridge.Callback(this, "OnInterstitialShownNative", interstitialAdInstance); }
	private void OnInterstitialWillHideNative(@NonNull InterstitialAdInstance interstitialAdInstance) { NativeBridge.Callback(this, "OnInterstitialWillHideNative", interstitialAdInstance); }
	private void OnInterstitialHiddenNative(@NonNull InterstitialAdInstance interstitialAdInstance) { NativeBridge.Callback(this, "OnInterstitialHiddenNative", interstitialAdInstance); }
	private void OnInterstitialExpiredNative(@NonNull InterstitialAdInstance interstitialAdInstance) { NativeBridge.Callback(this, "OnInterstitialExpiredNative", interstitialAdInstance); }
	private void OnInterstitialClickedNative(@NonNull InterstitialAdInstance interstitialAdInstance) { NativeBridge.Callback(this, "OnInterstitialClickedNative", interstitialAdInstance); }
	/**
	 * Rewarded-video callbacks send the subclass reference itself, because there is no instance
	 * wrapper for them.
	 */
	public void OnRewardedVideoLoadingNative(@NonNull Object rewardedVideoReference) { NativeBridge.Callback(this, "OnRewardedVideoLoadingNative", rewardedVideoReference); }
	public void OnRewardedVideoLoadedNative(@NonNull Object rewardedVideoReference) { NativeBridge.Callback(this, "OnRewardedVideoLoadedNative", rewardedVideoReference); }
	public void OnRewardedVideoLoadFailedNative(@NonNull Object rewardedVideoReference, @NonNull String errorMessage) { NativeBridge.Callback(this, "OnRewardedVideoLoadFailedNative", rewardedVideoReference, errorMessage); }
	public void OnRewardedVideoWillShowNative(@NonNull Object rewardedVideoReference) { NativeBridge.Callback(this, "OnRewardedVideoWillShowNative", rewardedVideoReference); }
	public void OnRewardedVideoShownNative(@NonNull Object rewardedVideoReference) { NativeBridge.Callback(this, "OnRewardedVideoShownNative", rewardedVideoReference); }
	public void OnRewardedVideoWillHideNative(@NonNull Object rewardedVideoReference) { NativeBridge.Callback(this, "OnRewardedVideoWillHideNative", rewardedVideoReference); }
	public void OnRewardedVideoHiddenNative(@NonNull Object rewardedVideoReference) { NativeBridge.Callback(this, "OnRewardedVideoHiddenNative", rewardedVideoReference); }
	public void OnRewardedVideoRewardedNative(@NonNull Object rewardedVideoReference, @NonNull String rewardItem) { NativeBridge.Callback(this, "OnRewardedVideoRewardedNative", rewardedVideoReference, rewardItem); }
	public void OnRewardedVideoPlayFailedNative(@NonNull Object rewardedVideoReference, @NonNull String errorMessage) { NativeBridge.Callback(this, "OnRewardedVideoPlayFailedNative", rewardedVideoReference, errorMessage); }
	public void OnRewardedVideoExpiredNative(@NonNull Object rewardedVideoReference) { NativeBridge.Callback(this, "OnRewardedVideoExpiredNative", rewardedVideoReference); }
	public void OnRewardedVideoClickedNative(@NonNull Object rewardedVideoReference) { NativeBridge.Callback(this, "OnRewardedVideoClickedNative", rewardedVideoReference); }
	
	@Nullable
	public String GetAdNetworkIdValue(@NonNull String adNetworkClassName, @NonNull String key) { return NativeBridge.GetAdNetworkIdValue(adNetworkClassName, key); }
	
	/**
	 * Static, so network adapters can check and mark initialization without a helper instance;
	 * both results come from NativeBridge.
	 */
	public static boolean TrySettingAdNetworkInitialized(@NonNull String adNetworkClassName) { return NativeBridge.TrySettingAdNetworkInitialized(adNetworkClassName); }
	public static boolean IsAdNetworkInitialized(@NonNull String adNetworkClassName) { return NativeBridge.IsAdNetworkInitialized(adNetworkClassName); }
}
