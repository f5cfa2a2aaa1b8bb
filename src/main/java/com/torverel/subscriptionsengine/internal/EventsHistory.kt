/*
 * Keeps an in-memory history of events, persists it through EventsStorage, and answers counting
 * and recency queries over it. load must run first: until its main-thread step finishes, addEvent
 * buffers events in tempEvents, and saveTemp then merges them into the loaded list. Each save
 * copies the list and writes it on the IO executor, dropping events older than 180 days. Queries
 * walk events in insertion order and bound timestamps by the current time.
 */
package com.torverel.subscriptionsengine.internal

import android.content.Context
import android.util.Log
import com.torverel.subscriptionsengine.Event
import com.torverel.subscriptionsengine.EventCategory
import com.torverel.subscriptionsengine.Events
import com.torverel.subscriptionsengine.internal.utils.ioExecutor
import com.torverel.subscriptionsengine.internal.utils.mainThreadExecutor
import com.torverel.subscriptionsengine.internal.utils.millisecondsToDays
import com.torverel.subscriptionsengine.internal.utils.timeDaysAgo

/**
 * USER ACTIONS HISTORY
 */
internal class EventsHistory {

    /**
     * Both flags send addEvent to the buffer, and only load clears isLoading and sets
     * isInitialized, so without a load every event stays buffered and unsaved.
     */
    private var isLoading = false
    private var isInitialized = false
    private val tempEvents = mutableListOf<Event>()
    private val events = mutableListOf<Event>()

    @Synchronized
    fun addEvent(context : Context, event: Event) {
        if (isLoading || !isInitialized) {
            Log.d("UserActionsHistory", "Subscriptions engine addEvent to temp")
            tempEvents.add(event)
        } else {
            Log.d("UserActionsHistory", "Subscriptions engine add action: ${event.name}")
            events.add(event)
            save(context)
        }
    }

    fun save(context: Context) {
        // The snapshot is taken on the calling thread, so the IO task filters a fixed list even if
        // events changes meanwhile.
        val eventsCopy = events.toList()
        ioExecutor.execute {
            // Only the stored file is trimmed to 180 days; the in-memory list keeps every event.
            val days = 180
            val timeThreshold = timeDaysAgo(days)
            val eventsFiltered = mutableListOf<Event>()
            for (event in eventsCopy) {
                if (event.time > timeThreshold) {
                    eventsFiltered.add(event)
                }
            }
            EventsStorage.store(context, eventsFiltered)
        }
    }

    fun load(context: Context, onLoaded: (() -> Unit)?) {
        this.isLoading = true
        ioExecutor.execute {
            val storedEvents = EventsStorage.retrieve(context)

            // The stored events replace the list first and saveTemp runs afterwards, so buffered
            // events land after the stored ones.
            mainThreadExecutor.execute {
                this.events.clear()
                this.events.addAll(storedEvents)
                this.isLoading = false
                this.isInitialized = true
                saveTemp(context)
                onLoaded?.invoke()
            }
        }
    }

    /**
     * Buffered events are appended and saved once, then the buffer is cleared; an empty buffer
     * triggers no write.
     */
    fun saveTemp(context: Context) {
        if (tempEvents.isNotEmpty()) {
            events.addAll(tempEvents)
            save(context)
            tempEvents.clear()
        }
    }

    /**
     * 计算最近 days 天内发生了多少次事件类型为 eventCategory 的日常。
     */
    fun count(eventCategory: EventCategory, days: Int) : Int {
        return count(listOf(eventCategory), days)
    }

    /**
     * 计算最近 days 天内发生了多少次事件类型属于 eventCategory 的日常。
     */
    @JvmName("countCategories")
    fun count(eventCategory: List<EventCategory>, days: Int) : Int {
        val timeThreshold = timeDaysAgo(days)
        val currentTime = System.currentTimeMillis()
        var count = 0
        for (event in events) {
            for (filter in eventCategory) {
                // Future timestamps fall outside the range, and an event is counted once per
                // matching entry, so listing a category twice counts its events twice.
                if (event.time in timeThreshold..currentTime && event.category == filter) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * 计算最近 days 天内发生了多少次事件 event 的日常。（和 count(listOf(event), days) 等价）
     */
    fun count(event: Event, days: Int) : Int {
        return count(listOf(event), days)
    }

    /**
     * 计算最近 days 天内发生了多少次事件 events 的日常。（如果 events 里面包含参数不同的 event 也算作同一个）
     */
    fun count(events: List<Event>, days: Int) : Int {
        val timeThreshold = timeDaysAgo(days)
        val currentTime = System.currentTimeMillis()
        var count = 0
        for (event in this.events) {
            for (filter in events) {
                if (event.time in timeThreshold..currentTime && event.name == filter.name) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * Returns the valid sessions (an active event followed by an inactive event) of the last days.
     */
    fun sessions(days: Int) : List<AppSession> {
        val timeThreshold = timeDaysAgo(days)
        val currentTime = System.currentTimeMillis()
        val sessions = mutableListOf<AppSession>()
        // A newer active event overwrites the pending one, and an inactive event that fails
        // isValid leaves the session open, so the next inactive event replaces it. Example: active
        // at 0, inactive at 1000, inactive at 5000 yields one session of 5000 ms.
        var session = AppSession()
        for (event in events) {
            if (event.time in timeThreshold..currentTime) {
                if (event.name == Events.appActive().name) {
                    session.setEventActive(event)
                } else if (event.name == Events.appInactive().name) {
                    session.setEventInactive(event)
                    if (session.isValid()) {
                        sessions += session
                        session = AppSession()
                    }
                }
            }
        }
        return sessions
    }

    /**
     * 计算距离最后一次不间断发生的日常 eventTypeCheck 过去了多少天（返回的单位是天）。
     * eventsTypes 用来指定计算时使用的日常事件分类。
     * 事件按名称匹配；找不到时返回 null。
     */
    fun daysSinceActiveUninterrupted(eventTypeCheck: Event, eventsTypes: List<EventCategory>) : Int? {
        // Get the history which are relevant to this event type
        val dailyActions = mutableListOf<Event>()
        for (action in events) {
            if (!eventsTypes.contains(action.category)) {
                continue
            }
            val timestamp = action.time
            if (timestamp > System.currentTimeMillis()) {
                continue
            }
            dailyActions += action
        }

        // Walk the daily actions backwards to find uninterrupted sequence
        val reversedDailyActions = dailyActions.reversed()
        // index runs one ahead, so reversedDailyActions[index] is the next older event; the first
        // match whose older neighbour has another name or is absent is the oldest of the newest
        // uninterrupted run. Example: newest-first A, A, B, A returns the days since the second A.
        var index = 0
        for (action in reversedDailyActions) {
            index++
            if (action.name == eventTypeCheck.name) {
                if (index >= reversedDailyActions.size || reversedDailyActions[index].name != eventTypeCheck.name) {
                    // This was the last of the active sequence, return days since it happened
                    return millisecondsToDays(System.currentTimeMillis() - action.time)
                }
            }
        }

        return null
    }

    /**
     * 返回最后一次发生的某些事件分类（来自 events）。
     */
    fun lastEvent(eventsCategories: List<EventCategory>) : Event? {
        // The result is the last matching event in insertion order, not necessarily the one with
        // the greatest time; future-dated events are skipped.
        val events = mutableListOf<Event>()
        for (event in this.events) {
            if (!eventsCategories.contains(event.category)) {
                continue
            }
            if (event.time > System.currentTimeMillis()) {
                continue
            }
            events += event
        }
        return events.lastOrNull()
    }

    companion object

}
