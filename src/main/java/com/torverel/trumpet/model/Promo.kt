/*
 * Models one promo of inbox_v3.json as Gson reads it, with its nested target app, filters,
 * expanded screen and message. Nullable fields may be absent from the JSON. FilterDate keeps the
 * raw date text and only turns it into epoch milliseconds when getDateLong is called.
 */
package com.torverel.trumpet.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * One message of inbox_v3.json.
 */
data class Promo(
    val id: String,
    val contentType: ContentType,
    val templateId: Template,
    val targetAppAndroid: TargetApp?,
    val title: Text,
    val subtitle: Text?,
    val backgroundImage: String?,
    val icon: String?,
    val ctaButton: CTAButton?,
    val androidAction: CTAAction?,
    val filters: Filters?,
    val expanded: Expanded
) {
    data class TargetApp(
        val packageName: String?,
        val name: String?,
        val tagline: String?
    )

    /**
     * Every filter is nullable, so a missing key reads as null rather than as an empty list or
     * false.
     */
    data class Filters(
        val active: Boolean?,
        val platform: List<String>?,
        val includeInApps: List<String>?,
        val excludeFromApps: List<String>?,
        val includeInCountries: List<String>?,
        val excludeFromCountries: List<String>?,
        val startAt: FilterDate?,
        val endAt: FilterDate?
    )

    data class Expanded(
        val backgroundImage: String?,
        val title: Text?,
        val subtitle: Text?,
        val icon: String?,
        val ctaButton: CTAButton?,
        val message: Message,
        val footerAdUrl: String?
    )

    data class Message(
        val url: String?,
        val text: String,
        val textColor: Color?
    )

    /**
     * A date as the server sends it, an ISO 8601 string such as "2026-12-01T00:00:00Z".
     */
    @JsonAdapter(FilterDate.Deserializer::class)
    data class FilterDate(val value: String) {
        /** Milliseconds since the epoch, or 0 when the string is not a date. */
        fun getDateLong(): Long {
            // A new formatter is made on each call, since SimpleDateFormat is not thread-safe. XXX
            // accepts "Z" or an offset such as "+02:00", so "2026-12-01T00:00:00Z" gives
            // 1796083200000. Fractional seconds such as "00:00:00.000Z" fail to parse and give 0.
            return try {
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(value)?.time ?: 0
            } catch (e: ParseException) {
                0
            }
        }

        internal class Deserializer : JsonDeserializer<FilterDate> {
            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): FilterDate {
                // Takes the JSON value as text; nothing is parsed until getDateLong.
                return FilterDate(json.asString)
            }
        }
    }
}
