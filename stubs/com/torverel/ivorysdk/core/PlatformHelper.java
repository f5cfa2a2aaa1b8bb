// Stand-in for the Ivory SDK core's PlatformHelper (native SDK, not served): the application, the
// activities it tracks through lifecycle callbacks, manifest values and persistent data.
package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class PlatformHelper
{
	public interface IvoryActivityLifecycleListener
	{
		void OnActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState);
		void OnActivityStarted(@NonNull Activity activity);
		void OnActivityResumed(@NonNull Activity activity);
		void OnActivityPaused(@NonNull Activity activity);
		void OnActivityStopped(@NonNull Activity activity);
		void OnActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState);
		void OnActivityDestroyed(@NonNull Activity activity);
	}

	public static final PlatformHelper Instance = new PlatformHelper();

	private static final String PREFS_NAME = "com.torverel.ivorysdk.core.persistent";

	private Application _application;
	private Activity _activity;
	private boolean _launched;
	private final List<Activity> _activities = new ArrayList<>();
	private final List<IvoryActivityLifecycleListener> _listeners = new ArrayList<>();

	private PlatformHelper() { }

	/**
	 * The core starts the first time it is used in a process (the app's start-up touches it in
	 * Application.onCreate): from then on the activities are tracked, and the first one created
	 * counts as a launch.
	 */
	private void Start(@NonNull Application application)
	{
		_application = application;
		Ivory_Java.Instance.Start();
		_activity = null;
		_launched = false;
		_activities.clear();
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
		{
			@Override
			public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState)
			{
				if (!_launched) Ivory_Java.Instance.Metrics.OnLaunch();
				_launched = true;
				_activities.add(activity);
				_activity = activity;
				for (IvoryActivityLifecycleListener listener : Listeners()) listener.OnActivityCreated(activity, savedInstanceState);
			}

			@Override
			public void onActivityStarted(@NonNull Activity activity)
			{
				for (IvoryActivityLifecycleListener listener : Listeners()) listener.OnActivityStarted(activity);
			}

			@Override
			public void onActivityResumed(@NonNull Activity activity)
			{
				_activity = activity;
				for (IvoryActivityLifecycleListener listener : Listeners()) listener.OnActivityResumed(activity);
			}

			@Override
			public void onActivityPaused(@NonNull Activity activity)
			{
				for (IvoryActivityLifecycleListener listener : Listeners()) listener.OnActivityPaused(activity);
			}

			@Override
			public void onActivityStopped(@NonNull Activity activity)
			{
				for (IvoryActivityLifecycleListener listener : Listeners()) listener.OnActivityStopped(activity);
			}

			@Override
			public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState)
			{
				for (IvoryActivityLifecycleListener listener : Listeners()) listener.OnActivitySaveInstanceState(activity, outState);
			}

			@Override
			public void onActivityDestroyed(@NonNull Activity activity)
			{
				_activities.remove(activity);
				if (_activity == activity) _activity = _activities.isEmpty() ? null : _activities.get(_activities.size() - 1);
				for (IvoryActivityLifecycleListener listener : Listeners()) listener.OnActivityDestroyed(activity);
			}
		});
	}

	private List<IvoryActivityLifecycleListener> Listeners()
	{
		synchronized (_listeners)
		{
			return new ArrayList<>(_listeners);
		}
	}

	public Application GetApplication()
	{
		Application current = CurrentApplication();
		if (current != null && current != _application) Start(current);
		return _application;
	}

	@Nullable
	private static Application CurrentApplication()
	{
		try
		{
			return (Application)Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		}
		catch (ReflectiveOperationException e)
		{
			return null;
		}
	}

	/** The activity resumed last (or created last, before any resume); null when none is alive. */
	@Nullable
	public Activity GetActivity()
	{
		GetApplication();
		return _activity;
	}

	/** The activities created and not yet destroyed, oldest first. */
	@NonNull
	public Iterable<Activity> GetActivities()
	{
		GetApplication();
		return new ArrayList<>(_activities);
	}

	public void AddIvoryActivityLifecycleListener(@NonNull IvoryActivityLifecycleListener listener)
	{
		synchronized (_listeners)
		{
			if (!_listeners.contains(listener)) _listeners.add(listener);
		}
	}

	public void RemoveIvoryActivityLifecycleListener(@NonNull IvoryActivityLifecycleListener listener)
	{
		synchronized (_listeners)
		{
			_listeners.remove(listener);
		}
	}

	/** A meta-data value of the manifest's application element, as text; "" when absent. */
	@NonNull
	public String GetManifestValue(@NonNull String name)
	{
		try
		{
			Application application = GetApplication();
			ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
			Object value = info.metaData != null ? info.metaData.get(name) : null;
			return value != null ? value.toString() : "";
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	public String GetPersistentData(@NonNull String key, String defaultValue)
	{
		return Prefs().getString(key, defaultValue);
	}

	public long GetPersistentData(@NonNull String key, long defaultValue)
	{
		return Prefs().getLong(key, defaultValue);
	}

	void SetPersistentData(@NonNull String key, String value)
	{
		Prefs().edit().putString(key, value).apply();
	}

	void SetPersistentData(@NonNull String key, long value)
	{
		Prefs().edit().putLong(key, value).apply();
	}

	private SharedPreferences Prefs()
	{
		return GetApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
