package com.dordaren.picstitch.utils;

import com.dordaren.picstitch.R;

/**
 * The app's own constants on top of the shared ones (AspectRatio, borders, project names).
 * The addresses of outside servers are settings: a system property names each one, and by
 * default it points at this machine.
 */
public class Constants extends com.dordaren.reusable.utils.Constants {

    /** The photo sources of the picker; a spinner row's position is its type's ordinal. */
    public enum GrabberType {
        CAMERA,
        DEVICE,
        DROPBOX,
        PICASA,
        FACEBOOK
    }

    /** The picker spinner's rows (string ids), in GrabberType order. */
    public static final Integer[] grabberSources = {
            R.string.import_button_camera,
            R.string.import_button_photo_album,
            R.string.import_button_dropbox,
            R.string.import_button_picasa,
            R.string.import_button_facebook
    };

    /** JSON {"nodes": [...]} of the in-app news feed. Setting: picstitch.newsfeed.url */
    public static String NEWSFEED_URL = setting("picstitch.newsfeed.url", "http://localhost:8080/picstitch/newsfeed.json");

    /** JSON {"packs": [...]} of the background pack shop. Setting: picstitch.backgroundpacks.url */
    public static String BACKGROUNDPACKS_URL = setting("picstitch.backgroundpacks.url", "http://localhost:8080/picstitch/backgroundpacks.json");

    /** The print service's environment: 0 is its test (sandbox) environment. */
    public static final int ENVIRONMENT_TYPE = 0;

    /** Store product id of the borders and backgrounds pack. */
    public static String getTexturesPurchase() {
        return "com.dordaren.picstitch.textures";
    }

    /**
     * The store's public key for checking purchases. None ships with the app: it is a setting
     * (picstitch.iap.key), empty by default, so no purchase checks out against it.
     */
    public static String getGoogleIAPBillingKey() {
        return setting("picstitch.iap.key", "");
    }

    private static String setting(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }
}
