// Stand-in for MobileFuse's privacy preferences (ad service, not rebuilt).
package com.mobilefuse.sdk.privacy;

/**
 * Privacy settings fixed when built: the nested Builder collects the COPPA, do-not-track and US
 * privacy values, and build() copies them in.
 */
public class MobileFusePrivacyPreferences {
    private final boolean subjectToCoppa;
    private final boolean doNotTrack;
    private final String usPrivacyConsentString;

    private MobileFusePrivacyPreferences(Builder builder) {
        subjectToCoppa = builder.subjectToCoppa;
        doNotTrack = builder.doNotTrack;
        usPrivacyConsentString = builder.usPrivacyConsentString;
    }

    public static class Builder {
        private boolean subjectToCoppa;
        private boolean doNotTrack;
        private String usPrivacyConsentString;

        public Builder setSubjectToCoppa(boolean value) { subjectToCoppa = value; return this; }
        public Builder setDoNotTrack(boolean value) { doNotTrack = value; return this; }
        public Builder setUsPrivacyConsentString(String value) { usPrivacyConsentString = value; return this; }
        public MobileFusePrivacyPreferences build() { return new MobileFusePrivacyPreferences(this); }
    }
}
