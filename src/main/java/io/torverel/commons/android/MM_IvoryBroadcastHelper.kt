/*
 * Packs an event name and an optional bundle into JSON and sends it as a string extra on a
 * broadcast. newJsonMap builds the object and send serializes it.
 */
package io.torverel.commons.android

import android.content.Context
import android.content.Intent
import android.os.Bundle

import org.json.JSONObject

object MM_IvoryBroadcastHelper {

  @JvmStatic
  fun send(
    context: Context,
    event: String,
    params: Bundle? = null
  ) {
    val intent = Intent("com.torverel.ivorysdk.SEND")
    intent.putExtra("arguments", newJsonMap(event, params).toString())
    context.sendBroadcast(intent)
  }

  fun newJsonMap(event: String, params: Bundle?): JSONObject =
    JSONObject().apply {
      put("action", event)
      // A null or empty bundle leaves out the parameters key entirely. JSONObject.wrap turns
      // collections, arrays and maps into JSON types.
      if (params != null && !params.isEmpty) {
        val paramsJson = JSONObject()
        params.keySet().forEach { key ->
          paramsJson.put(key, JSONObject.wrap(params.get(key)))
        }
        put("parameters", paramsJson)
      }
    }
}
