/*
 * Connects to Dropbox through the client2 SDK and keeps the app's OAuth2 token in storage handled
 * by AppUtils. A connect call builds the session from any stored token and reports success at once
 * when a token exists. Otherwise it saves the callback and starts the SDK's OAuth2 login. That
 * login reports back only through handleResume, so the hosting activity has to forward its resume
 * events here. handleResume finishes the login, stores the token and fires the saved callback
 * once, and isLoggedIn backs every entry point while showing an offline toast as a side effect.
 */
package com.dordaren.picstitch.grabbers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.utils.AppUtils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;

public class DropboxConnector extends ServiceConnector
{
	/**
	 * Replaced on each connect call and null until the first one; any stored token is applied to
	 * its session at that point.
	 */
	public DropboxAPI<AndroidAuthSession> mDBApi;
	/**
	 * Holds the caller's callback only while an OAuth2 login is pending; handleResume clears it
	 * before calling it, so it fires at most once.
	 */
	ServiceConnectorProtocol.ConnectorCompleteCallback _completeCallback = null;
	
	public DropboxConnector(Activity activity, String controllerName) 
	{
		super(activity, controllerName);
	}
	
	@Override
	public void connectWithConnectionIsCompleteBlock(ServiceConnectorProtocol.ConnectorCompleteCallback completeCallback,
			ServiceConnectorProtocol.ConnectorErrorCallback errorCallback) 
	{
		if (!AppUtils.isOnline(_activity))
		{
			ToastMessage(R.string.no_internet_connection, Toast.LENGTH_LONG);
			if (completeCallback != null)
				completeCallback.callback(false);
			return;
		}
		
		AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
	    AndroidAuthSession session = new AndroidAuthSession(appKeys);

	    // A token saved by an earlier handleResume lets the session skip the interactive login.
	    String oauth2Token = AppUtils.getDropboxToken(_activity);
	    if (oauth2Token != null) 
	    	session.setOAuth2AccessToken(oauth2Token);

	    mDBApi = new DropboxAPI<AndroidAuthSession>(session);

		if (isLoggedIn()) 
			completeCallback.callback(true);
		else if (oauth2Token == null) 
		{
			// Saved because the login result arrives later through handleResume, not through this
			// call.
			_completeCallback = completeCallback;
			mDBApi.getSession().startOAuth2Authentication(_activity);
		} 
		else
			completeCallback.callback(true);
	}

	@Override
	public void disconnectWithDisconnectionIsCompleteBlock(ServiceConnectorProtocol.ConnectorCompleteCallback completeCallback,
			ServiceConnectorProtocol.ConnectorErrorCallback errorCallback) 
	{
		// The stored token is removed first so that isLoggedIn's fallback to storage no longer
		// reports a login.
		AppUtils.removeDropboxToken(_activity);
		if (mDBApi != null)
			mDBApi.getSession().unlink();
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
	}

	/**
	 * Offline always gives false, even with a token; otherwise true if either the current session
	 * or storage holds a token.
	 */
	public boolean isLoggedIn() 
	{
		if (!AppUtils.isOnline(_activity))
		{
			ToastMessage(R.string.no_internet_connection, Toast.LENGTH_LONG);
			return false;
		}
		else if ((mDBApi != null) && (mDBApi.getSession().getOAuth2AccessToken() != null))
			return true;
		else
		{
			String oauth2Token = AppUtils.getDropboxToken(_activity);
			if (oauth2Token != null)
				return true;
			return false;
		}

	}
	
    @Override
    public void handleResume() 
    {
        // Runs the finishing steps only when the SDK reports that the login activity succeeded;
        // any other resume falls through to the failure check below.
        if ((mDBApi != null) && (mDBApi.getSession() != null) && (mDBApi.getSession().authenticationSuccessful())) 
        {
            try {
                // Required to complete auth, sets the access token on the session
                mDBApi.getSession().finishAuthentication();

                String accessToken = mDBApi.getSession().getOAuth2AccessToken();
                AppUtils.setDropboxToken(_activity, accessToken);
                ServiceConnectorProtocol.ConnectorCompleteCallback callback = _completeCallback;
                _completeCallback = null;
                if (callback != null)
                	callback.callback(true);
                return;
            } catch (IllegalStateException e) {
                Log.i("DbAuthLog", "Error authenticating", e);
            }
        }
		// Reached when the login did not succeed or finishing it threw; a pending callback then
		// gets false once, while resumes with nothing pending do nothing.
		if (_completeCallback != null)
		{
			ServiceConnectorProtocol.ConnectorCompleteCallback callback = _completeCallback;
			_completeCallback = null;
			ToastMessage(R.string.loginfail, Toast.LENGTH_LONG);
			callback.callback(false);
		}
    }

}
