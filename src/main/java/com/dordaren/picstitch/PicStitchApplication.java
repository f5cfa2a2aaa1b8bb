package com.dordaren.picstitch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.picstitch.emailcollection.EmailCollectionHelper;
import com.dordaren.picstitch.iab.UpgradeHelper;
import com.dordaren.picstitch.trumpet.TrumpetHelper;
import com.dordaren.reusable.remoteconfig.RemoteConfig;

import com.dordaren.picstitch.model.Textures;
import com.facebook.CallbackManager;

/**
 * The app's start: sets up the libraries the screens rely on, and tracks whether a screen of the app
 * is in the foreground (a push then shows in the home screen instead of as a notification).
 */
public class PicStitchApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public static boolean isForeground;
    public static Textures texturesObj = new Textures();
    public static CallbackManager callbackManager = CallbackManager.Factory.create();

    private int resumed;

    @Override
    public void onCreate() {
        super.onCreate();
        // A new process has no screen shown yet.
        isForeground = false;
        registerActivityLifecycleCallbacks(this);
        RemoteConfig.init();
        AnalyticsLogger.getGATracker(this, getString(R.string.ga_property_id), false);
        TrumpetHelper.initialize(this);
        UpgradeHelper.initialize(this);
        EmailCollectionHelper.initialize(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
        isForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed--;
        isForeground = resumed > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AnalyticsLogger.flurryStartSession(activity, getString(R.string.flurry_api_key));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AnalyticsLogger.flurryEndSession(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
