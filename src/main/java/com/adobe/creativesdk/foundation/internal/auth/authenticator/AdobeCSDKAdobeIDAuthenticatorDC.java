package com.adobe.creativesdk.foundation.internal.auth.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adobe.creativesdk.foundation.auth.R;
import com.adobe.creativesdk.foundation.internal.auth.AdobeCSDKAuthSharedDeviceTokenAESKeyMgr;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

/**
 * Account authenticator for this account type. Every request must come from an app signed with the
 * same certificate, and the access token is kept as the account's password.
 */
public class AdobeCSDKAdobeIDAuthenticatorDC extends AbstractAccountAuthenticator {

    public final Context mContext;
    public Handler handler;
    public boolean _shouldAllowAccountRemovalInNextCall = false;

    public static void LogText(String log) {
        Log.d("AdobeIdDCAuthenticator", log);
    }


    /**
     * True only when PackageManager.checkSignatures reports SIGNATURE_MATCH between this app's uid
     * and the caller's. Any other result, such as an unknown uid, gives false.
     */
    public final boolean doesCallerUidSignatureMatchWithThisAuthenticator(int callerUid) {
        boolean flag = false;
        PackageManager pm = mContext.getPackageManager();
        if (pm.checkSignatures(mContext.getApplicationInfo().uid, callerUid) == PackageManager.SIGNATURE_MATCH) {
            flag = true;
        }
        return flag;
    }


    /**
     * Rejects null options and options without "callerUid". Since -1 marks the key as absent, a
     * caller uid of -1 is also rejected.
     */
    public final boolean checkCallerPermission(Bundle optionsReceivedByAuthSDK) {
        boolean flag = false;
        int callerUid;
        if (optionsReceivedByAuthSDK != null) {
            callerUid = optionsReceivedByAuthSDK.getInt("callerUid", -1);
            if (callerUid != -1) {
                flag = doesCallerUidSignatureMatchWithThisAuthenticator(callerUid);
            }
        }
        return flag;
    }


    public AdobeCSDKAdobeIDAuthenticatorDC(Context context) {
        super(context);
        this.mContext = context;
        this.handler = new Handler(Looper.getMainLooper());
    }


    /**
     * addAccount() will be called by the authentication framework when the module calls the public API
     * to add an account. The framework calls this API with the bundle received from the Auth module.
     * functionality:
     * We try to add the account using the account manager and return the Auth Token back.
     *
     * If the caller is not permitted or the request is incomplete, an error code is returned in the bundle.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {

        AccountManager mAccountManager;
        String accessToken;
        String accountName;
        boolean canAddAccountAfterCheck;
        Account aNewAccount;

        LogText("in addAccount : Trying adding account ");
        final Bundle result = new Bundle();
        // The caller's signature must match, and both the Adobe ID and the token must be present.
        // Otherwise the request fails.
        if (checkCallerPermission(options) && options != null && options.containsKey("adbAuth_adobeId") && options.containsKey("adbAuth_authtoken")) {
            accountName = options.getString("adbAuth_adobeId");
            accessToken = options.getString("adbAuth_authtoken");
            canAddAccountAfterCheck = true;
            aNewAccount = new Account(accountName, accountType);
            mAccountManager = AccountManager.get(mContext);

            // Only the first existing account is looked at. The same name, ignoring case, reuses
            // it instead of adding a duplicate. A different name is removed first, so the new
            // account replaces it.
            Account[] accounts = mAccountManager.getAccountsByType("com.adobe.creativesdk.foundation.auth.adobeID.DC");

            if (accounts != null && accounts.length > 0 ) {
                LogText("in addAccount : more than one account - remove the existing one");
                if (accountName.equalsIgnoreCase(accounts[0].name)) {
                    LogText("in addAccount : existing one same as the new one - so just udpate");
                    canAddAccountAfterCheck = false;
                    aNewAccount = accounts[0];
                } else {
                    removeAdobeIDAccount(accounts[0]);
                }
            }

            if (canAddAccountAfterCheck) {
                LogText("in addAccount : everything Ok . adding account to Account Manager " + accountName);
                // The account is created with no password or user data. The token is written as
                // its password right after.
                String dummyPwd = null;
                Bundle dummyUserData = null;
                boolean addAccountExplicitlyResult = mAccountManager.addAccountExplicitly(aNewAccount, dummyPwd, dummyUserData);
                LogText("in addAccount : Adding Account Manager  returned " + Boolean.toString(addAccountExplicitlyResult));
            }

            // The token is stored even when the account already existed
            storeAuthTokenInPreference(aNewAccount, accessToken);
            // The name echoed back comes from options, not from the stored account. When an
            // existing account is reused, the two can differ in letter case.
            result.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
            result.putString(AccountManager.KEY_AUTHTOKEN, accessToken);
        } else {
            LogText("in addAccount : Permission Denied Or Bad Request - FAIL ");
            // Every rejected request reports a cancel, whatever the cause, and also shows a toast.
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_CANCELED);
            showToast(mContext.getResources().getString(R.string.adobe_csdk_account_operation_not_supported));
        }
        return result;
    }


    public final void showToast(final String message) {
        // Posted to the main looper so the toast can be shown while the framework calls in on a
        // binder thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }


    public final void removeAdobeIDAccount(Account account) {
        LogText("in getAuthToken : Remove AdobeId account request - removing the account");
        // The flag is set before the removal below, and stays set even if that removal throws.
        this._shouldAllowAccountRemovalInNextCall = true;
        try {
            removeAuthTokenInPreference(account);
            // Removal runs with no callback. Any exception is only logged, so the caller goes on
            // as if it succeeded.
            AccountManager.get(mContext).removeAccount(account, null, null);
        } catch (Exception e) {
            AdobeLogger.log(Level.ERROR, e.getClass().getSimpleName(), e.getMessage(), e);
        }
    }


    /*
     * Get the auth token for an existing account on the AccountManager
     * @param account The account to fetch an existing auth token for.
     * @return The existing access token or NULL
     */
    public final String getAuthTokenFromPreference(Account account) {
        // The token lives in the account password. This gives null when none was stored or it was
        // cleared.
        return AccountManager.get(mContext).getPassword(account);
    }


    /*
     * Remove the existing authToken for an account on the AccountManager
     * @param account The account whose auth token is removed.
     */
    public final void removeAuthTokenInPreference(Account account) {
        AccountManager am = AccountManager.get(mContext);
        am.invalidateAuthToken(account.type, null);
        // With the password cleared, getAuthToken answers ERROR_CODE_BAD_AUTHENTICATION for this
        // account.
        am.setPassword(account, null);
    }

    /*
     * Stores the authToken for an existing account on the AccountManager
     * @param account The account for which we will save the auth token
     * @param authToken The auth token to save
     */
    public final void storeAuthTokenInPreference(Account account, String authToken) {
        AccountManager am = AccountManager.get(mContext);
        am.setPassword(account, authToken);
    }


    /**
     * Evaluate whether this authenticator supports the requested features (we do not do that yet,
     * just return false all the time)
     */
    @Override
    public Bundle hasFeatures(
            AccountAuthenticatorResponse response,
            Account account, String[] features
    ) throws NetworkErrorException {
        final Bundle bundle = new Bundle();
        // Always false, whatever features are asked for.
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return mContext.getResources().getString(R.string.adobe_csdk_id_authenticator_accesslabel);
    }


    @Override
    public Bundle confirmCredentials(
            AccountAuthenticatorResponse response,
            Account account, Bundle options
    ) throws NetworkErrorException {
        // Not supported. Returns null.
        return null;
    }


    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }


    @Override
    public Bundle updateCredentials(
            AccountAuthenticatorResponse response,
            Account account, String authTokenType, Bundle options
    ) throws NetworkErrorException {
        return null;
    }


    /**
     * getAuthToken() will be called by the authentication framework when the module asks for
     * the auth token of an account. Functionality:
     *  - checks the caller's permission and the requested token type
     *  - returns the stored token together with the shared device token AES key and this
     *  authenticator's uid, or an error code
     */
    @Override
    public Bundle getAuthToken(
            AccountAuthenticatorResponse response,
            Account account, String authTokenType, Bundle options
    ) throws NetworkErrorException {
        LogText("in getAuthToken : fetch token");
        boolean callerPermissionCheckPassed = checkCallerPermission(options);
        // The token type must equal "AdobeID access" exactly, including letter case.
        if (callerPermissionCheckPassed && authTokenType.equals("AdobeID access")) {
            String authToken;
            final Bundle result = new Bundle();
            LogText("in getAuthToken : Try getting authtoken from preference");

            // No need to go to cloud anywhere
            authToken = getAuthTokenFromPreference(account);
            // A null or empty stored token gives ERROR_CODE_BAD_AUTHENTICATION. No refresh is
            // tried.
            if (!TextUtils.isEmpty(authToken)) {
                LogText("in getAuthToken : seems to have a Valid Token");
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
                // Along with the token, the caller receives the shared device token AES key and
                // this authenticator's uid.
                result.putString("adbAuth_device_token_aes_key", AdobeCSDKAuthSharedDeviceTokenAESKeyMgr.getInstance().getDeviceTokenSharedAESKey());
                result.putInt("adbAuth_authenticator_uid", mContext.getApplicationInfo().uid);
                return result;
            } else {
                LogText("in getAuthToken : auth Token not present in preference");
                result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
                return result;
            }
        } else {
            LogText("in getAuthToken : FAILING due to permission check");
            final Bundle errorBundle = new Bundle();
            errorBundle.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_ARGUMENTS);
            // When both checks fail, the message names the caller check.
            errorBundle.putString(AccountManager.KEY_ERROR_MESSAGE, ((callerPermissionCheckPassed ? "invalid authTokenType" : "caller UID Different")));
            return errorBundle;
        }
    }
}
