/*
 * Immutable holder for one trending popup setup: an enabled flag, a session threshold, an image
 * address, a layout id and three texts already picked for the device language. Every field is set
 * once in the constructor and only read through getters.
 */
package com.dordaren.picstitch.trending;

public class TrendingPopupConfig {
    private final boolean enabled;
    /**
     * The number of launches that must pass since the last display before the popup may show
     * again.
     */
    private final int threshold;
    private final String image;
    private final int layoutId;
    private final String title;
    private final String subtitle;
    private final String button;

    public TrendingPopupConfig(boolean enabled, int threshold, String image, int layoutId, String title, String subtitle, String button) {
        this.enabled = enabled;
        this.threshold = threshold;
        this.image = image;
        this.layoutId = layoutId;
        this.title = title;
        this.subtitle = subtitle;
        this.button = button;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getThreshold() {
        return threshold;
    }

    public String getImage() {
        return image;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getButton() {
        return button;
    }
}
