// Stand-in for InMobi's SDK (ad service, not rebuilt): holds the publisher-provided ids.
package com.inmobi.sdk;

import org.json.JSONObject;

public class InMobiSdk {
    private static JSONObject publisherProvidedUnifiedId = new JSONObject();

    public static void setPublisherProvidedUnifiedId(JSONObject ids) {
        publisherProvidedUnifiedId = ids;
    }
}
