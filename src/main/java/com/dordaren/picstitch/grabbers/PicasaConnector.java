package com.dordaren.picstitch.grabbers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.utils.AppUtils;
import com.google.android.gms.common.AccountPicker;

/**
 * Signs in with a Google account chosen through AccountPicker and gets an auth token from
 * AccountManager. The token and account name persist through AppUtils.
 */
public class PicasaConnector extends ServiceConnector {
	
	Account selectedAccount;
	String selectedAccountName;

	AccountManager am;
	Account[] list;
	
	/**
	 * These codes tell the two results apart in handleActivityResult. They must not clash with
	 * other request codes used by the same activity.
	 */
	private final int PICK_ACCOUNT_REQUEST = 89;
	private final int REQUEST_AUTHENTICATE = 90;
	/**
	 * Same value as Activity.RESULT_OK.
	 */
	private final int RESULT_OK = -1;

	public String _authToken = null;
	ServiceConnectorProtocol.ConnectorCompleteCallback _completeCallback = null;

	public PicasaConnector(Activity activity, String grabberType) {
		super(activity, grabberType);
	}

	@Override
	public void connectWithConnectionIsCompleteBlock(ServiceConnectorProtocol.ConnectorCompleteCallback completeCallback, ServiceConnectorProtocol.ConnectorErrorCallback errorCallback) {

		if(_activity==null) {
			if (completeCallback != null)
				completeCallback.callback(false); // login is not successful
			return;		
		}

		// Check Network connectivity
		if(!AppUtils.isOnline(_activity)) {
			ToastMessage(R.string.no_internet_connection, Toast.LENGTH_LONG);

			if (completeCallback != null)
				completeCallback.callback(false); // login is not successful
			return;
		}
		
		// A stored token counts as logged in without being checked against the server.
		if (isLoggedIn()) {
			// Service requires login, execute callback
			if (completeCallback != null)
				completeCallback.callback(true);			
		} else {
			// show account picker to Pick Account
	        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);

	        // Kept so that handleActivityResult and the token callbacks can report the outcome
	        // later.
	        _completeCallback = completeCallback;
	        _activity.startActivityForResult(intent, PICK_ACCOUNT_REQUEST);
		}
	}
	
	/**
	 * Fetched lazily on first use and cached.
	 */
	public AccountManager getAccountManager() {
		if (am == null)
			am = (AccountManager) _activity.getSystemService(Context.ACCOUNT_SERVICE);

		return am;	
	}

	@Override
	public void disconnectWithDisconnectionIsCompleteBlock(ServiceConnectorProtocol.ConnectorCompleteCallback completeCallback, ServiceConnectorProtocol.ConnectorErrorCallback errorCallback) {

		// The token is cleared from the AccountManager cache as well as from storage, so the next
		// sign-in gets a fresh one. Disconnecting always reports success.
		getAccountManager().invalidateAuthToken("com.google", _authToken);
		AppUtils.removeGooglePlusToken(_activity);
		AppUtils.removeGooglePlusAccount(_activity);
		_authToken = null;
		selectedAccountName = null;
		
		if (completeCallback != null)
			completeCallback.callback(true);
	}

	@Override
	public void isConnected(ServiceConnectorProtocol.ConnectorCompleteCallback completeCallback, ServiceConnectorProtocol.ConnectorErrorCallback errorCallback) {

		if (completeCallback != null)
			completeCallback.callback(isLoggedIn());
	}
	
    /**
     * Offline it returns false even when a token is stored, and shows a toast as a side effect.
     * Otherwise a token in memory wins; a stored token counts only together with a stored account
     * name.
     */
    public boolean isLoggedIn() {

		// Check Network connectivity
		if(!AppUtils.isOnline(_activity)) {
			ToastMessage(R.string.no_internet_connection, Toast.LENGTH_LONG);
			return false;
		}

    	// Check whether stored authToken exists
    	if (_authToken == null) {
    		_authToken = AppUtils.getGooglePlusToken(_activity);

    		if (_authToken != null) {
        		selectedAccountName = AppUtils.getGooglePlusAccount(_activity);
        		
        		if (selectedAccountName != null)
        			return true;
        		_authToken = null;
    		}
    	} else {
    		// _authToken exists locally
    		return true;
    	}
		
		return false;
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PICK_ACCOUNT_REQUEST:
			// receiving a result from the AccountPicker
			if (resultCode == RESULT_OK) {

				// Whenever the user-selected account changes, invalidate the previous auth token
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			    
		        Log.i("FragmentLoadImage", "Selected Account " + accountName );

		        // Reset so that a name not found on the device leaves selectedAccount null.
		        selectedAccount = null;
		        list = getAccountManager().getAccounts();
		        for (Account account : list) {
		        	if (account.name.equals(accountName)) {
		        		selectedAccount = account;
		        		break;
		        	}
		        }

		        // Save to local variable for reference if user log in successfully
		        selectedAccountName = accountName;

		        // instruct the accountManager to retrieve the auth token
		        // which will be received in the OnTokenAcquired Class.
		        // invalidate the token just in case
		        getAccountManager().invalidateAuthToken("com.google", AppUtils.getGooglePlusToken(_activity));
		        AppUtils.removeGooglePlusToken(_activity);

				// The result arrives later in OnTokenAcquired; failures are posted to
				// OnTokenError.
				tokenFuture = getAccountManager().getAuthToken(selectedAccount, "lh2", 
						null, _activity, new OnTokenAcquired(), new Handler(new OnTokenError()));

			} else {
				// display alert view to say log on fail
				if (_completeCallback != null) {
					ToastMessage(R.string.loginfail, Toast.LENGTH_LONG);
					_completeCallback.callback(false); // login is not successful
				}
			}
			break;
	
		// Reached after the user answers the consent screen launched from OnTokenAcquired; the
		// token is then requested again.
		case REQUEST_AUTHENTICATE:
			// receiving a result from the authentication request
			if (resultCode == RESULT_OK) {

		        // invalidate the token just in case
		        getAccountManager().invalidateAuthToken("com.google", null);
		        AppUtils.removeGooglePlusToken(_activity);

		        // instruct the accountManager to retrieve the auth token
		        // which will be received in the OnTokenAcquired Class.
		        tokenFuture = getAccountManager().getAuthToken(selectedAccount, "lh2", null, _activity, new OnTokenAcquired(), new Handler(new OnTokenError()));

			} else {
				// display alert view to say log on fail
				if (_completeCallback != null) {
					ToastMessage(R.string.loginfail, Toast.LENGTH_LONG);

					_completeCallback.callback(false); // login is not successful
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Kept only so that handleResume can log when it completes.
	 */
	public AccountManagerFuture<Bundle> tokenFuture;
	@Override
	public void handleResume() {
		// Check if the token future completed
		if (tokenFuture!=null) {
			boolean cancelled = tokenFuture.isCancelled();
			boolean done = tokenFuture.isDone();
			if (cancelled || done) {
				Log.v( "FragmentLoadImage", "tokenFuture completed");			
			}
		}
	}

	/**
	 * Three outcomes: a consent intent is launched and the callback is deferred; a token is stored
	 * and true is reported; anything else reports false.
	 */
	private class OnTokenAcquired implements AccountManagerCallback<Bundle> {
		@Override
		public void run(AccountManagerFuture<Bundle> result) {
			try {
				Bundle b = result.getResult();
				if (b.containsKey(AccountManager.KEY_INTENT)) {
					// This can happen when the permission has not been granted for the access
					Intent intent = (Intent) b.getParcelable(AccountManager.KEY_INTENT);
					int flags = intent.getFlags();
					// With NEW_TASK set, startActivityForResult gets a cancelled result at once,
					// so the flag is cleared to receive the real answer.
					flags &= ~Intent.FLAG_ACTIVITY_NEW_TASK;
					intent.setFlags(flags);
					_activity.startActivityForResult(intent, REQUEST_AUTHENTICATE);
					return;
				} 
				if (b.containsKey(AccountManager.KEY_AUTHTOKEN)) {
				    _authToken = b.getString(AccountManager.KEY_AUTHTOKEN);

				    // Store _authToken and account for future reference
				    AppUtils.setGooglePlusToken(_activity, _authToken);
				    AppUtils.setGooglePlusAccount(_activity, selectedAccountName);

			    	Log.i("FragmentLoadImage", "Auth token acquired");
			    	
		    		if (_completeCallback != null) {
		    			//callback
		    			_completeCallback.callback(true);
		    		}
					return;
				}
			} catch (OperationCanceledException e) {
				e.printStackTrace();
			} catch (AuthenticatorException e) {
				e.printStackTrace();
				AppUtils.showAlert(_activity, _activity.getResources().getString(R.string.authenticate_alert));
			} catch (Exception e) {
				e.printStackTrace();
			} 
    		// Reached when the bundle has neither key or an exception was thrown.
    		if (_completeCallback != null) {
    			//callback
    			_completeCallback.callback(false);
    		}
		}
	}
	
	private class OnTokenError implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			Log.e("onError", "ERROR");
    		if (_completeCallback != null) {
    			//callback
    			_completeCallback.callback(false);
    		}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	}

}
