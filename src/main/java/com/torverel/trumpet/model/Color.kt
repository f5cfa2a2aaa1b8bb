package com.torverel.trumpet.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

/**
 * A colour as the server sends it, a string such as "#RRGGBB" or "#AARRGGBB".
 */
@JsonAdapter(Color.Deserializer::class)
data class Color(val value: String) {
    val colorInt: Int
        get() = android.graphics.Color.parseColor(value)

    internal class Deserializer : JsonDeserializer<Color> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Color {
            return Color(json.asString)
        }
    }
}
