package com.dordaren.reusable.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses JSON text into a JSONObject, or null when it is missing or malformed.
 */
public class JSONParser {

    public JSONParser() {
    }

    public JSONObject getJSONFromString(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Log.e("JSONParser", "Error parsing data " + e.toString());
            return null;
        }
    }
}
