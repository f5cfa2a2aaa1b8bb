// Stand-in for the Ivory SDK core's JSONHelper (native SDK, not served): the two conversions its
// bridges call, done with org.json.
package com.torverel.ivorysdk.core;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONHelper
{
	/**
	 * Parses a JSON object string. An empty string gives an empty object only when allowEmpty is
	 * set; otherwise, like any malformed text, it throws.
	 */
	@NonNull
	public static JSONObject JsonStringToJson(String json, boolean allowEmpty) throws JSONException
	{
		if (allowEmpty && (json == null || json.isEmpty())) return new JSONObject();
		if (json == null) throw new JSONException("null JSON string");
		return new JSONObject(json);
	}

	/**
	 * Parses a JSON object string into a map; nested objects become maps and arrays lists.
	 */
	@NonNull
	public static Map<String, Object> JsonStringToMap(String json, boolean allowEmpty) throws JSONException
	{
		return ToMap(JsonStringToJson(json, allowEmpty));
	}

	private static Map<String, Object> ToMap(JSONObject json) throws JSONException
	{
		Map<String, Object> map = new HashMap<>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			map.put(key, ToValue(json.get(key)));
		}
		return map;
	}

	private static Object ToValue(Object value) throws JSONException
	{
		if (value instanceof JSONObject) return ToMap((JSONObject)value);
		if (value instanceof JSONArray)
		{
			JSONArray array = (JSONArray)value;
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < array.length(); ++i) list.add(ToValue(array.get(i)));
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
