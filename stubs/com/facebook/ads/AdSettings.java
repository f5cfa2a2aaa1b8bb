// Stand-in for Meta Audience Network's settings (ad service, not rebuilt): holds the data
// processing options.
package com.facebook.ads;

public class AdSettings {
    private static String[] dataProcessingOptions = {};
    private static int country;
    private static int state;

    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options;
        AdSettings.country = country;
        AdSettings.state = state;
    }

}
