/*
 * Logs in to Facebook through the SDK's LoginManager, asking for photo read permission, and caches
 * the resulting access token. A connect call either reports an existing token at once, or
 * registers a login callback on the application-wide callback manager and starts the login. In
 * that second case the outcome reaches the caller only through the callback. A successful login is
 * reported after a follow-up profile request completes, and the first authorization error per
 * connector triggers a logout and a delayed retry. isLoggedIn fills the cached token from the
 * SDK's current token when none is cached.
 */
package com.dordaren.picstitch.grabbers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dordaren.picstitch.PicStitchApplication;
import com.dordaren.picstitch.R;
import com.dordaren.picstitch.utils.AppUtils;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FacebookConnector extends ServiceConnector
{
	/**
	 * Cached token; set on login success or by isLoggedIn from the SDK, and cleared on disconnect.
	 */
	public AccessToken fbAccessToken = null;
	ServiceConnectorProtocol.ConnectorCompleteCallback _completeCallback = null;
	private boolean retryFBLogin;
	
	public FacebookConnector(Activity activity, String controllerName) 
	{
		super(activity, controllerName);
	}
	
	@Override
	public void connectWithConnectionIsCompleteBlock(final ServiceConnectorProtocol.ConnectorCompleteCallback completeCallback,
			final ServiceConnectorProtocol.ConnectorErrorCallback errorCallback) 
	{
		if (!AppUtils.isOnline(_activity))
		{
			ToastMessage(R.string.no_internet_connection, Toast.LENGTH_LONG);
			if (completeCallback != null)
				completeCallback.callback(false);
			return;
		}
		
		if (isLoggedIn()) 
			completeCallback.callback(true);
		else
		{
			List<String> permissionNeeds = Arrays.asList("user_photos");
			
			// The login result is delivered through the callback manager held by the application,
			// not through handleActivityResult, which does nothing here.
			LoginManager.getInstance().registerCallback(PicStitchApplication.callbackManager,
					new FacebookCallback<LoginResult>() 
					{
			    @Override
			    public void onSuccess(LoginResult loginResult) 
			    {
			    	fbAccessToken = loginResult.getAccessToken();
			    	Log.v("", "Facebook login succeeded");
			    	// Success is reported only after this profile request for id, name and link
			    	// completes, whatever its response contains.
			    	GraphRequest request = GraphRequest.newMeRequest(fbAccessToken, new GraphRequest.GraphJSONObjectCallback()
					{
					    @Override
					    public void onCompleted(JSONObject user, GraphResponse response) 
					    {
					        Log.v("", "Response=" + response.getRawResponse());
					        if (completeCallback != null)
					        	completeCallback.callback(true);
					    }
					});
					Bundle parameters = new Bundle();
					parameters.putString("fields", "id,name,link");
					request.setParameters(parameters);
					request.executeAsync();
					return;
			    }

			    @Override
			    public void onCancel() 
			    {
			    	// With no callback, a cancelled login shows no toast either.
			    	if (completeCallback != null)
			    	{
			    		ToastMessage(R.string.facebook_loginfail, Toast.LENGTH_LONG);
			    		completeCallback.callback(false);
			    	}
			    }

			    @Override
			    public void onError(FacebookException exception) 
			    {
			    	exception.printStackTrace();
			    	// An authorization error while online causes one logout and one retry after
			    	// 100 ms. retryFBLogin is never reset, so only the first such error per
			    	// connector is retried. Other errors show a toast and report failure to
			    	// completeCallback.
			    	if (AppUtils.isOnline(_activity) &&
			    			exception.getClass().getSimpleName().equals("FacebookAuthorizationException") &&
			    			!retryFBLogin)
			    	{
			    		retryFBLogin = true;
			    		// Log out and retry the login once after a short delay
			    		LoginManager.getInstance().logOut();
			    		final Timer timer = new Timer();
			    		timer.schedule(new TimerTask()
			    		{
							@Override
							public void run() 
							{
								// Cancelling the timer inside its only run ends its thread; the
								// retry re-runs the whole connect path, registering a fresh login
								// callback.
								timer.cancel();
								connectWithConnectionIsCompleteBlock(completeCallback, errorCallback);
							}
			    		}, 100);

			    	}
			    	else
			    	{
			    		ToastMessage(R.string.facebook_loginfail, Toast.LENGTH_LONG);
			    		if (completeCallback != null)
			    			completeCallback.callback(false);
			    	}
			    }
			});
			
			LoginManager.getInstance().logInWithReadPermissions(_activity, permissionNeeds);
		}
	}

	@Override
	public void disconnectWithDisconnectionIsCompleteBlock(ServiceConnectorProtocol.ConnectorCompleteCallback completeCallback,
			ServiceConnectorProtocol.ConnectorErrorCallback errorCallback) 
	{
		LoginManager.getInstance().logOut();
		// Clearing the cache is needed, because isLoggedIn returns true from any cached token.
		fbAccessToken = null;
		if (completeCallback != null)
			completeCallback.callback(true);

	}

	@Override
	public void isConnected(ServiceConnectorProtocol.ConnectorCompleteCallback completeCallback,
			ServiceConnectorProtocol.ConnectorErrorCallback errorCallback) 
	{
		if (completeCallback != null)
			completeCallback.callback(isLoggedIn());
		
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode,
			Intent data) 
	{
		//NOOP
	}

	public boolean isLoggedIn() 
	{
		// Offline always reports false, even with a cached token, and shows a toast.
		if (!AppUtils.isOnline(_activity))
		{
			ToastMessage(R.string.no_internet_connection, Toast.LENGTH_LONG);
			return false;
		}
		else if (fbAccessToken != null)
			return(true);
		else
		{
			// Picks up a token the SDK already holds, so a later connect can skip the interactive
			// login.
			fbAccessToken = AccessToken.getCurrentAccessToken();
			if (fbAccessToken != null)
				return(true);
		}
		return(false);
	}

	@Override
	public void handleResume() 
	{
	}
}
