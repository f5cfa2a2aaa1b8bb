/*
 * Wires the AppsFlyer SDK into the consent system and reports how its start went to the native
 * side. Analytics_Initialize runs only with Performance consent. It initializes AppsFlyer with a
 * listener that only logs, applies the advertising-identifier flag from Targeting consent,
 * subscribes to consent changes and then starts the SDK asynchronously. _startState is shared by
 * the start callbacks, the consent listener and Analytics_Disable, and moves from none to
 * starting, then to started, stopped or back to none.
 */
package com.torverel.ivorysdk.appsflyer;

import android.app.Activity;
import android.content.ContextWrapper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.JSONHelper;
import com.torverel.ivorysdk.core.NativeBridge;
import com.torverel.ivorysdk.core.PlatformHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

///
/// AppsFlyer specific stuff
///
/*[SDK-OMIT-BEGIN]*/
public final class AppsFlyerModuleBridgeHelper
{
	///
	/// Register to CMP
	///

	public enum AppsFlyerStartState
	{
		none,
		starting,
		started,
		stopped,
	}
	/**
	 * Only the started value lets a consent change refresh ids or stop the SDK, so every stop path
	 * sets stopped to avoid stopping twice.
	 */
	private AppsFlyerStartState _startState = AppsFlyerStartState.none;

	private void UpdateCMPFlags()
	{
		// Advertising identifiers stay disabled for every Targeting status other than
		// ConsentGiven.
		AppsFlyerLib.getInstance().setDisableAdvertisingIdentifiers(Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) != Ivory_Java.ConsentStatus.ConsentGiven);
	}
	private void UpdateCMPIds()
	{
		String Id = com.appsflyer.AppsFlyerLib.getInstance().getAppsFlyerUID(PlatformHelper.Instance.GetApplication());
		// A missing AppsFlyer UID is published as the literal text null, so the consent id is
		// always set to a non-null string.
		if (Id == null) Id = "null";
		Ivory_Java.Instance.Consents.SetConsentId("appsflyer_uid", Id);
	}

	///
	/// Initialize
	///

	private boolean Analytics_Initialize(@NonNull String analyticsKey)
	{
		Ivory_Java ivory = Ivory_Java.Instance;

		// If Consents is not ready, only a warning is raised, and the consent check below still
		// uses whatever status the module reports.
		if (!ivory.Consents.IsReady())
		{
			ivory.Debug.AddWarning("AppsFlyer Analytics_Initialize is called but Consents modules is not initialized.", false);
		}

		// Verify consent
		if (ivory.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) != Ivory_Java.ConsentStatus.ConsentGiven)
		{
			OnInitializeFailedNative("User has not given consent to Performance consent category");
			return false;
		}

		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener()
		{
			public void onConversionDataSuccess(Map<String, Object> conversionData)
			{
				for (String attrName : conversionData.keySet())
					Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
			}

			public void onConversionDataFail(String errorMessage)
			{
				Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
			}

			public void onAppOpenAttribution(Map<String, String> conversionData)
			{
				for (String attrName : conversionData.keySet())
					Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
			}

			public void onAttributionFailure(String errorMessage)
			{
				Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
			}
		};
		PlatformHelper platform = PlatformHelper.Instance;
		ContextWrapper application = platform.GetApplication();
		AppsFlyerLib.getInstance().init(analyticsKey, conversionListener, application);

		UpdateCMPFlags();

		// On each consent change, the advertising-id flag is reapplied, ids are refreshed once
		// started, and a started SDK is stopped if Performance consent is withdrawn; a start still
		// in flight is handled by the onSuccess check instead.
		ivory.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, (sender, data) ->
		{
			UpdateCMPFlags();

			if (_startState == AppsFlyerStartState.started)
			{
				UpdateCMPIds();
			}

			if (Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) != Ivory_Java.ConsentStatus.ConsentGiven)
			{
				if (_startState == AppsFlyerStartState.started)
				{
					_startState = AppsFlyerStartState.stopped;

					Activity activity = PlatformHelper.Instance.GetActivity();
					ContextWrapper context = activity != null ? activity : PlatformHelper.Instance.GetApplication();
					AppsFlyerLib.getInstance().stop(true, context);
				}
			}
			return false;
		});

		// Set before start, so a consent change during the asynchronous start does not treat the
		// SDK as started.
		_startState = AppsFlyerStartState.starting;

		Activity activity = platform.GetActivity();
		ContextWrapper context = activity != null ? activity : application;

		AppsFlyerLib.getInstance().start(context, analyticsKey, new AppsFlyerRequestListener()
		{
			@Override
			public void onSuccess()
			{
				UpdateCMPIds();

				Ivory_Java ivory = Ivory_Java.Instance;

				// Verify consent
				if (ivory.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven)
				{
					_startState = AppsFlyerStartState.started;
					OnInitializedNative();
				}
				else
				{
					ivory.Debug.AddWarning("User has not given consent to Performance consent category", false);

					_startState = AppsFlyerStartState.stopped;
					Activity activity = PlatformHelper.Instance.GetActivity();
					ContextWrapper context = activity != null ? activity : PlatformHelper.Instance.GetApplication();
					AppsFlyerLib.getInstance().stop(true, context);

					OnInitializedNative();
				}
			}
			@Override
			public void onError(final int i, @NonNull final String s)
			{
				// Resetting to none means later consent changes neither refresh ids nor stop the
				// SDK.
				_startState = AppsFlyerStartState.none;
				OnInitializeFailedNative(s);
			}
		});

		return true;
	}

	private void Analytics_Disable()
	{
		_startState = AppsFlyerStartState.stopped;

		Activity activity = PlatformHelper.Instance.GetActivity();
		ContextWrapper application = activity != null ? activity : PlatformHelper.Instance.GetApplication();
		AppsFlyerLib.getInstance().stop(true, application);
	}

	private void Analytics_RenderDebug()
	{
		Ivory_Java ivory = Ivory_Java.Instance;
		ivory.Debug.ImGuiText("IsStopped:" + (AppsFlyerLib.getInstance().isStopped() ? "true" : "false"));
		ivory.Debug.ImGuiText("_startState:" + _startState.toString());
	}

	///
	/// Analytics
	///

	private void SetUserId(@NonNull String userId)
	{
		AppsFlyerLib.getInstance().setCustomerUserId(userId);
		Ivory_Java.Instance.Consents.SetConsentId("appsflyer_user_id", userId);
	}

	private void SetUserProperty(@NonNull String key, @NonNull String value)
	{
		HashMap<String, Object> param = new HashMap<>();
		param.put(key, value);
		AppsFlyerLib.getInstance().setAdditionalData(param);
	}

	private void LogEvent(@NonNull String name)
	{
		AppsFlyerLib.getInstance().logEvent(PlatformHelper.Instance.GetApplication(), name, null);
	}

	private void LogEvent(@NonNull String name, @NonNull String paramsJson)
	{
		try
		{
			PlatformHelper platform = PlatformHelper.Instance;
			// If paramsJson is malformed, the exception is only printed, so the event is not
			// logged and the caller is not told.
			AppsFlyerLib.getInstance().logEvent(platform.GetApplication(), name, JSONHelper.JsonStringToMap(paramsJson, false));
		}
		catch (JSONException exception)
		{
			exception.printStackTrace();
		}
	}

	private void LogTrackedEvent(@NonNull String currency, @NonNull String value)
	{
		try
		{
			PlatformHelper platform = PlatformHelper.Instance;
			// currency is used as the logEvent name, and value must be a JSON object string that
			// becomes the event parameters; if parsing fails, the event is dropped.
			AppsFlyerLib.getInstance().logEvent(platform.GetApplication(), currency, JSONHelper.JsonStringToMap(value, false));
		}
		catch (JSONException exception)
		{
			exception.printStackTrace();
		}
	}

	private void OnInitializedNative() { NativeBridge.Callback(this, "OnInitializedNative"); }
	private void OnInitializeFailedNative(@NonNull String errorMessage) { NativeBridge.Callback(this, "OnInitializeFailedNative", errorMessage); }
}
/*[SDK-OMIT-END]*/
