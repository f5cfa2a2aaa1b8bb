/*
 * Defines three enums of event names, Category, Action and Label, and each constant carries the
 * text that analytics receives. Each toString() returns that text rather than the constant name,
 * so converting a constant with concatenation or String.valueOf gives, for example, "Browse
 * Albums" for ALBUMS. Each enum ends with a NULL constant whose text is empty.
 */
package com.dordaren.picstitch.analytics;

/**
 * Only holds the nested enums; it has no fields or methods of its own.
 */
public class AnalyticsEvent {

    /**
     * Event categories. The text, not the constant name, becomes the category string, so ALBUMS
     * reads "Browse Albums" and IAD reads "Interstitial Ad".
     */
    public enum Category {
        NEWSFEED("Newsfeed"),
        COLLAGE("Collage"),
        PACKS("Packs"),
        BUY("Buy"),
        ALBUMS("Browse Albums"),
        PROJECTS("Projets"),
        SHARE("Share"),
        SETTINGS("Settings"),
        ERROR("Error"),
        INAPPURCHASE_ERROR("InAppPurchase Error"),
        BANNERAD("Banner Ad"),
        IAD("Interstitial Ad"),
        VIDAD("Vid Ad"),
        PROMO("Promo"),
        DOWNLOAD_PSCLASSIC("DownloadPicStitch"),
        OPEN_PSCLASSIC("OpenPicStitch"),
        RESTORE("Restore"),
        IMAGE_EDITOR("Image Editor"),
        VIDEO_EDITOR("Video Editor"),
        /**
         * Its text is empty, so converting NULL gives "" rather than the word NULL.
         */
        NULL("");

        /**
         * Set once by the constructor and never changed, because each enum constant is a single
         * shared instance.
         */
        private final String text;

        private Category(final String text) {
            this.text = text;
        }

        /**
         * Overrides Enum.toString(), which would otherwise return the constant name. name() still
         * gives "COLLAGE" while toString() gives "Collage".
         */
        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Event actions, mostly in title case with spaces. The LAUNCH* group names editor tools in the
     * form "Launch <Tool>".
     */
    public enum Action {
        OPEN("Open"),
        CLICKED("Clicked"),
        LAUNCHEDITOR("LaunchEditor"),
        CUSTOM_LAYOUT("Custom Layout"),
        CREATED("Created"),
        EXPORT_FORMAT("Export Format"),
        EXPORT_IMAGE("Export Image"),
        LOADED("Loaded"),
        LOAD_IMAGE("Load Image"),
        CAMERA("Camera"),
        INAPPPURCHASE("InAppPurchase"),
        MANAGE("Manage"),
        NEW("New"),
        FAILED("Failed"),
        SHOWN("Shown"),
        ADDONPACK("AddonPack"),
        FREEFRAME("FreeFrame"),
        FRAMESPACK("FramesPack"),
        FREEBORDERS("FreeBorders"),
        BORDERSPACK("BordersPack"),
        PSPROMO("PicStitchPromo"),
        MOSAIC("Mosaic"),
        PATH("Path"),
        IMAGE("Image"),
        SHOP("Shop"),
        OTHER("Other"),
        TWITTER("Twitter"),
        FACEBOOK("Facebook"),
        EMAIL("Email"),
        SMS("SMS"),
        DROPBOX("Dropbox"),
        PICASA("Picasa"),
        FLICKR("Flickr"),
        TUMBLR("Tumblr"),
        INSTAGRAM("Instagram"),
        FBMESSENGER("Facebook Messenger"),
        WHATSAPP("WhatsApp"),
        WECHAT("WeChat"),
        PINTEREST("Pinterest"),
        DEVICE("Device"),
        PHOTOALBUM("PhotoAlbum"),
        WALGREENS("Walgreens"),
        NOTIFICATION("Notification"),
        PLACEMENTBAR("PlacementBar"),
        SHOWDETAIL("Show Detail"),
        REMOVE("Remove"),
        AUDIO("Audio"),
        FILTER("Filter"),
        MEME("Meme"),
        WATERMARK("Watermark"),
        LAUNCHAUDIO("Launch Audio"),
        LAUNCHBLUR("Launch Blur"),
        LAUNCHCROP("Launch Crop"),
        LAUNCHCUTOUT("Launch Cutout"),
        LAUNCHDRAW("Launch Draw"),
        LAUNCHENHANCE("Launch Enhance"),
        LAUNCHFILTER("Launch Filter"),
        LAUNCHFOCUS("Launch Focus"),
        LAUNCHFRAMES("Launch Frames"),
        LAUNCHMEME("Launch Meme"),
        LAUNCHOVERLAYS("Launch Overlays"),
        LAUNCHREDEYE("Launch Redeye"),
        LAUNCHROTATE("Launch Rotate"),
        LAUNCHSPEED("Launch Speed"),
        LAUNCHSPLASH("Launch Splash"),
        LAUNCHSTICKER("Launch Sticker"),
        LAUNCHTEXT("Launch Text"),
        LAUNCHTRIM("Launch Trim"),
        LAUNCHWATERMARK("Launch Watermark"),
        LAUNCHWHITEN("Launch Whiten"),
        /**
         * The actions below are logged alone, as single event names (AnalyticsLogger.logEvent(String)).
         */
        UPGRADE_SCREEN_DISPLAYED("upgrade_screen_displayed"),
        /**
         * Like UPGRADE_SCREEN_DISPLAYED, these texts are lower case with underscores, not the
         * title case used above.
         */
        PAYWALL("paywall"),
        PAYWALL_PURCHASE("paywall_purchase"),
        PAYWALL_CLOSED("paywall_closed"),
        TRENDING_POP_UP("trending_pop_up"),
        TRENDING_POP_UP_CTA("trending_pop_up_cta"),
        NULL("");

        private final String text;

        private Action(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * An optional third part of an event. It covers export formats, user choices, ad networks and
     * error descriptions.
     */
    public enum Label {
        PNG("PNG"),
        JPG("JPG"),
        POPUP("Popup"),
        USER_CLICKED("User Clicked"),
        INITIATED("Initiated"),
        COMPLETED("Completed"),
        DISABLE("Disable"),
        ENABLE("Enable"),
        ADMOB("AdMob"),
        VUNGLE("Vungle"),
        MOPUB("MoPub"),
        /**
         * The error labels end in a colon and a space, so appending a detail string gives "MoPub
         * Error: " followed by that detail in one label.
         */
        MOPUB_ERROR("MoPub Error: "),
        ADMOB_ERROR("Admob Error: "),
        VUNGLE_ERROR("Vungle Error: "),
        UPLOAD_ERROR("Upload Error: "),
        APPSTORE_ERROR("App Store Error: "),
        EXCEPTION_INAPPBILLINGHELPER("InAppBillingHelper Exception: "),
        NO_RESPONSE("No response"),
        NO_CONNECTION("No internet"),
        OUT_OF_MEMORY("Out of memory"),
        START_CUSTOM("Start Custom Layout"),
        SAVE_CUSTOM("Save Custom Layout"),
        TAKE_PHOTO("Take Photo"),
        ALLOW("Allow"),
        DENY("Deny"),
        /**
         * Its text is empty. AnalyticsLogger treats an empty label as no label when it builds
         * Flurry event names.
         */
        NULL("");

        private final String text;

        private Label(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
