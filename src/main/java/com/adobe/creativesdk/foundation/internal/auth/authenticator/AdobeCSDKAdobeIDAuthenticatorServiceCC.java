package com.adobe.creativesdk.foundation.internal.auth.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Service exposing the AdobeID CC authenticator to the account framework.
public class AdobeCSDKAdobeIDAuthenticatorServiceCC extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        initializeAuthenticatorService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new authenticator is made on every bind, so its fields are not shared between
        // bindings.
        AdobeCSDKAdobeIDAuthenticatorCC authenticator = new AdobeCSDKAdobeIDAuthenticatorCC(this);
        return authenticator.getIBinder();
    }

    public final void initializeAuthenticatorService() {
        /// We do not do anything here now
    }

}
