// Stand-in for ironSource's content loader type (ad SDK, not served).
package com.ironsource.sdk.utils.loaders

interface ContentLoader<T> {
    fun load(url: String): Result<T>
}
