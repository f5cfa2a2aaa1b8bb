/*
 * Serializes event lists to and from the JSON file se.json with Gson; EventsHistory calls store
 * from its IO task and retrieve while loading. Failures are logged rather than thrown.
 */
package com.torverel.subscriptionsengine.internal

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torverel.subscriptionsengine.Event
import com.torverel.subscriptionsengine.internal.utils.readJsonFile
import com.torverel.subscriptionsengine.internal.utils.writeJsonFile

internal object EventsStorage {

    fun store(context: Context, events: List<Event>) {
        var eventsJson: String? = null
        try {
            // The TypeToken keeps the List<Event> element type, which a plain class literal would
            // lose to erasure.
            val entityType = object : TypeToken<List<Event>>() {}.type
            eventsJson = Gson().toJson(events, entityType)
        } catch (t: Throwable) {
            Log.e("EventsStorage", "Error storing user actions", t)
        }
        // If serialization threw, nothing is written and the previous file stays as it was.
        eventsJson?.let {
            writeJsonFile(context, "se.json", it)
        }
        Log.d("EventsStorage", "store: end: userActions: ${events.size}")
    }

    fun retrieve(context: Context): List<Event> {
        val events = mutableListOf<Event>()
        try {
            val entityType = object : TypeToken<List<Event>>() {}.type
            val events0 = readJsonFile<List<Event>?>(
                context = context,
                fileName = "se.json",
                gson = Gson(),
                type = entityType
            )
            // A null read leaves the list empty, and any exception also yields an empty list, so
            // callers get an empty history rather than an error.
            events0?.let { events.addAll(it) }
        } catch (t: Throwable) {
            Log.e("EventsStorage", "Error retrieving user actions", t)
        }
        Log.d("EventsStorage", "retrieve: parsed: ${events.size}")
        return events
    }

}
