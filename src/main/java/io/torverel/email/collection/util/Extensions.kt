/*
 * Context helpers plus a formatter that turns paired marker tokens in text into styled spans.
 */
package io.torverel.email.collection.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle

/**
 * Walks down ContextWrapper layers until it finds an Activity; returns null if the chain ends at a
 * non-wrapper context.
 */
internal tailrec fun Context.toActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.toActivity()
    else -> null
}

/**
 * Text between each pair of tokens[i] gets every style in styles[i], and the markers are removed;
 * styles needs at least as many entries as tokens.
 */
internal fun CharSequence.setMultiSpansBetweenTokens(
    tokens: Array<String>,
    styles: Array<out Array<CharacterStyle>>,
): CharSequence {

    val builder = SpannableStringBuilder(this)

    tokens.forEachIndexed { i, token ->
        var firstPos = -1
        var secondPos = -1

        fun updateFirstSecond() {
            firstPos = builder.indexOf(token).apply { secondPos = plus(token.length) }
            secondPos = builder.indexOf(token, secondPos)
        }

        updateFirstSecond()

        while (firstPos > -1 && secondPos > -1) {
            for (style in styles[i]) {
                // wrap gives each range its own span object, because one style instance can only
                // be attached once.
                builder.setSpan(CharacterStyle.wrap(style), firstPos + token.length, secondPos, 0)
            }
            // The closing marker is deleted first so firstPos stays valid. For "a *b* c" with "*",
            // firstPos is 2 and secondPos is 4, the span covers "b", and the result is "a b c". An
            // unpaired marker is left in the text.
            builder.delete(secondPos, secondPos + token.length)
            builder.delete(firstPos, firstPos + token.length)

            updateFirstSecond()
        }
    }

    return builder
}
