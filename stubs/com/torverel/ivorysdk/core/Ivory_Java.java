// Stand-in for the Ivory SDK core's Java face Ivory_Java (native SDK, not served). It does the
// work its callers rely on: system events, remote configs read from the JSON file that the
// manifest setting "com.torverel.ivorysdk.remote_configs_file" names (an asset), consents and
// ids kept in persistent data, metrics such as the launch count, user profile flags and ad
// tokens. There is no consent dialog, ImGui debug overlay or ad-token server here: ImGui calls
// draw nothing, and no token is ever renewing.
package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Ivory_Java
{
	private static final String TAG = "Ivory";

	public static final Ivory_Java Instance = new Ivory_Java();

	public enum SystemEvents
	{
		REMOTE_CONFIGS_Initialized,
		REMOTE_CONFIGS_Applied,
		CONSENTS_SdkConsentChanged,
		AD_TOKENS_TOKEN_ValueChanged,
		AD_TOKENS_TOKEN_RenewCompleted,
	}

	public enum ConsentCategory { Targeting, Performance }

	public enum ConsentStatus { NotSet, ConsentGiven, ConsentDenied }

	/** The consent regime that applies: None needs no choice, GDPR asks first, CPRA lets users opt out. */
	public enum ConsentUIType { None, GDPR, CPRA }

	public static final class SystemMetrics
	{
		public static final String APPLICATION_LaunchCount = "APPLICATION_LaunchCount";
	}

	public interface SystemEventListener
	{
		void Invoke(@NonNull String eventName, @NonNull String eventData);
	}

	/** Returns true to be removed. */
	public interface RemovableSystemEventListener
	{
		boolean Invoke(@NonNull String eventName, @NonNull String eventData);
	}

	public final EventsModule Events = new EventsModule();
	public final RemoteConfigsModule RemoteConfigs = new RemoteConfigsModule();
	public final MetricsModule Metrics = new MetricsModule();
	public final ConsentsModule Consents = new ConsentsModule();
	public final DebugModule Debug = new DebugModule();
	public final UserProfileModule UserProfile = new UserProfileModule();
	public final AdTokensModule AdTokens = new AdTokensModule();

	private Ivory_Java() { }

	/** Called by PlatformHelper when the core starts in a process: it starts with no listeners or applied configs. */
	void Start()
	{
		Events._listeners.clear();
		RemoteConfigs._values = new JSONObject();
		NativeBridge.Start();
	}

	public static final class EventsModule
	{
		private final Map<SystemEvents, List<RemovableSystemEventListener>> _listeners = new EnumMap<>(SystemEvents.class);

		public void AddSystemEventListener(@NonNull SystemEvents event, @NonNull SystemEventListener listener)
		{
			SystemAddRemovableListener(event, (name, data) -> { listener.Invoke(name, data); return false; });
		}

		public void AddOneTimeListener(@NonNull SystemEvents event, @NonNull SystemEventListener listener)
		{
			SystemAddRemovableListener(event, (name, data) -> { listener.Invoke(name, data); return true; });
		}

		public void SystemAddRemovableListener(@NonNull SystemEvents event, @NonNull RemovableSystemEventListener listener)
		{
			PlatformHelper.Instance.GetApplication();
			Add(event, listener);
		}

		private synchronized void Add(@NonNull SystemEvents event, @NonNull RemovableSystemEventListener listener)
		{
			List<RemovableSystemEventListener> listeners = _listeners.get(event);
			if (listeners == null) _listeners.put(event, listeners = new ArrayList<>());
			listeners.add(listener);
		}

		/** Calls the event's listeners on this thread, in the order added; those returning true are dropped. */
		void SystemEmit(@NonNull SystemEvents event, @NonNull String data)
		{
			PlatformHelper.Instance.GetApplication();
			List<RemovableSystemEventListener> listeners;
			synchronized (this)
			{
				List<RemovableSystemEventListener> registered = _listeners.get(event);
				if (registered == null) return;
				listeners = new ArrayList<>(registered);
			}
			for (RemovableSystemEventListener listener : listeners)
			{
				if (listener.Invoke(event.name(), data))
				{
					synchronized (this)
					{
						List<RemovableSystemEventListener> registered = _listeners.get(event);
						if (registered != null) registered.remove(listener);
					}
				}
			}
		}
	}

	public static final class RemoteConfigsModule
	{
		public static final String FILE_SETTING = "com.torverel.ivorysdk.remote_configs_file";

		private volatile JSONObject _values = new JSONObject();

		public void Initialize()
		{
			Instance.Events.SystemEmit(SystemEvents.REMOTE_CONFIGS_Initialized, "");
		}

		/**
		 * Reads the file the setting names and applies its values. When the setting or the file is
		 * missing or the file is no JSON object, the values stay as they were and no applied event
		 * is raised.
		 */
		public void DownloadAndApplyRemoteConfig()
		{
			String file = PlatformHelper.Instance.GetManifestValue(FILE_SETTING);
			if (file.isEmpty())
			{
				Instance.Debug.AddError("No remote configs file set in the manifest (" + FILE_SETTING + ")", false);
				return;
			}
			try (InputStream input = PlatformHelper.Instance.GetApplication().getAssets().open(file))
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int count; (count = input.read(buffer)) > 0; ) bytes.write(buffer, 0, count);
				_values = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
			}
			catch (IOException | JSONException e)
			{
				Instance.Debug.AddError("Remote configs file " + file + " not applied: " + e.getMessage(), false);
				return;
			}
			Instance.Events.SystemEmit(SystemEvents.REMOTE_CONFIGS_Applied, "");
		}

		/** The value as text (objects and arrays as JSON); "" when absent. */
		@NonNull
		public String GetStringValue(@NonNull String key)
		{
			Object value = _values.opt(key);
			return value == null || value == JSONObject.NULL ? "" : value.toString();
		}

		public long GetLongValue(@NonNull String key, long defaultValue)
		{
			return _values.optLong(key, defaultValue);
		}

		public boolean GetBooleanValue(@NonNull String key, boolean defaultValue)
		{
			return _values.optBoolean(key, defaultValue);
		}
	}

	public static final class MetricsModule
	{
		/** The metric's count; 0 when never counted. */
		@NonNull
		public Long GetValueLong(@NonNull String metric)
		{
			return PlatformHelper.Instance.GetPersistentData(metric, 0L);
		}

		void OnLaunch()
		{
			PlatformHelper.Instance.SetPersistentData(SystemMetrics.APPLICATION_LaunchCount, GetValueLong(SystemMetrics.APPLICATION_LaunchCount) + 1);
		}
	}

	public static final class ConsentsModule
	{
		public static final String UI_TYPE_SETTING = "com.torverel.ivorysdk.consent_ui_type";

		/** True once the core has started in this process (consents are read from persistent data). */
		public boolean IsReady()
		{
			return PlatformHelper.Instance.GetApplication() != null;
		}

		/** The regime named by the manifest setting; None when unset or unknown. */
		@NonNull
		public ConsentUIType GetConsentUIType()
		{
			try
			{
				return ConsentUIType.valueOf(PlatformHelper.Instance.GetManifestValue(UI_TYPE_SETTING));
			}
			catch (IllegalArgumentException e)
			{
				return ConsentUIType.None;
			}
		}

		/**
		 * The user's stored choice. Without one, consent counts as given where no prior choice is
		 * required (None, CPRA) and as not set under GDPR.
		 */
		@NonNull
		public ConsentStatus GetUserConsentStatus(@NonNull ConsentCategory category)
		{
			String stored = PlatformHelper.Instance.GetPersistentData("consent_status_" + category.name(), "");
			if (!stored.isEmpty()) return ConsentStatus.valueOf(stored);
			return GetConsentUIType() == ConsentUIType.GDPR ? ConsentStatus.NotSet : ConsentStatus.ConsentGiven;
		}

		/** Stores the user's choice (what a consent dialog does) and raises CONSENTS_SdkConsentChanged. */
		public void SetUserConsentStatus(@NonNull ConsentCategory category, @NonNull ConsentStatus status)
		{
			PlatformHelper.Instance.SetPersistentData("consent_status_" + category.name(), status.name());
			Instance.Events.SystemEmit(SystemEvents.CONSENTS_SdkConsentChanged, category.name());
		}

		/** Records an id that an SDK holds for this user, for consent requests about it. */
		public void SetConsentId(@NonNull String name, @NonNull String id)
		{
			PlatformHelper.Instance.SetPersistentData("consent_id_" + name, id);
		}

		/** A script that hands the user's consents to a web page as window.ivoryConsents. */
		@NonNull
		public String GetConsentJSForWebView()
		{
			JSONObject consents = new JSONObject();
			try
			{
				for (ConsentCategory category : ConsentCategory.values())
					consents.put(category.name(), GetUserConsentStatus(category) == ConsentStatus.ConsentGiven);
				consents.put("uiType", GetConsentUIType().name());
			}
			catch (JSONException e)
			{
				throw new IllegalStateException(e);
			}
			return "window.ivoryConsents = " + consents + ";";
		}
	}

	public static final class ConsentHelper
	{
		public static final String PRIVACY_POLICY_URL_KEY = "ivory_privacy_policy_url";
		private static final String DEFAULT_PRIVACY_POLICY_URL = "https://publisher.example/privacy";

		/** The privacy policy address from the remote configs, else the publisher's default. */
		@NonNull
		public static String GetPrivacyPolicyURL()
		{
			String url = Instance.RemoteConfigs.GetStringValue(PRIVACY_POLICY_URL_KEY);
			return url.isEmpty() ? DEFAULT_PRIVACY_POLICY_URL : url;
		}

		/** Opens the privacy policy in the browser, from the current activity when there is one. */
		public static void ShowPrivacyPolicyWebView()
		{
			Activity activity = PlatformHelper.Instance.GetActivity();
			Context context = activity != null ? activity : PlatformHelper.Instance.GetApplication();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GetPrivacyPolicyURL()));
			if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static final class DebugModule
	{
		/** Keywords that a tester set for ad requests; "" when none. */
		@NonNull
		public String GetDebugKeywords()
		{
			return PlatformHelper.Instance.GetPersistentData("debug_keywords", "");
		}

		public void AddWarning(@NonNull String message, boolean showToUser)
		{
			Log.w(TAG, message);
		}

		public void AddError(@NonNull String message, boolean showToUser)
		{
			Log.e(TAG, message);
		}

		// The debug overlay is not drawn here: nothing is shown, nothing is clicked.
		public void ImGuiText(@NonNull String text) { }
		public void ImGuiTextWrapped(@NonNull String text) { }
		public boolean ImGuiButton(@NonNull String label) { return false; }
		public boolean ImGuiCheckbox(@NonNull String label, boolean value) { return value; }
		public boolean ImGuiCollapsingHeader(@NonNull String label) { return false; }
	}

	public static final class UserProfileModule
	{
		public void SetDebugFlagActive(@NonNull String flag, boolean active)
		{
			PlatformHelper.Instance.SetPersistentData("debug_flag_" + flag, active ? 1 : 0);
		}

		public boolean IsDebugFlagActive(@NonNull String flag, boolean defaultValue)
		{
			return PlatformHelper.Instance.GetPersistentData("debug_flag_" + flag, defaultValue ? 1 : 0) != 0;
		}
	}

	public static final class AdTokensModule
	{
		/** The stored token of that provider (e.g. "UID2", "ATS", "ID5"); "" when none was ever received. */
		@NonNull
		public String GetAdToken(@NonNull String provider)
		{
			return PlatformHelper.Instance.GetPersistentData("ad_token_" + provider, "");
		}

		/** No token server is reached here, so no renewal is ever under way. */
		public boolean IsRenewingTokens()
		{
			return false;
		}
	}
}
