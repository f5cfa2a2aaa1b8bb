// Stand-in for AppLovin's SDK settings (ad service, not rebuilt): holds what is set.
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {
    private final Map<String, String> extraParameters = new HashMap<>();
    private boolean verboseLogging;
    private boolean muted;
    private boolean locationCollectionEnabled;
    private boolean creativeDebuggerEnabled;

    /**
     * Setters only store values here; nothing in this stub acts on them.
     */
    public void setVerboseLogging(boolean verboseLogging) { this.verboseLogging = verboseLogging; }
    public void setMuted(boolean muted) { this.muted = muted; }
    public boolean isMuted() { return muted; }
    public void setLocationCollectionEnabled(boolean enabled) { locationCollectionEnabled = enabled; }
    public void setCreativeDebuggerEnabled(boolean enabled) { creativeDebuggerEnabled = enabled; }
    public void setExtraParameter(String key, String value) { extraParameters.put(key, value); }
}
