/*
 * Loads a Drawable from an https URL by reading the connection factory's stream, or treats any
 * other string as a local file path, and wraps every outcome in a Result. load catches exceptions
 * from either path and returns them as failures instead of throwing them.
 */
package com.ironsource.sdk.utils.loaders

import android.graphics.drawable.Drawable
import android.webkit.URLUtil
import java.io.File

class DrawableLoader(
    private val connectionFactory: ConnectionFactory = DefaultConnectionFactory
) : ContentLoader<Drawable> {
    private fun loadFromFile(url: String) =
        File(url).let {
            if (!it.exists()) {
                Result.failure(Exception("file does not exists"))
            } else {
                Drawable.createFromPath(it.path)?.let { drawable ->
                    Result.success(drawable)
                } ?: Result.failure(Exception("failed to create a drawable"))
            }
        }

    private fun loadFromStream(url: String) =
        connectionFactory.openStream(url).use {
            Drawable.createFromStream(it, File(url).name)?.let { drawable ->
                Result.success(drawable)
            } ?: Result.failure(Exception("failed to create a drawable"))
        }

    private fun isHttpsUrl(url: String) =
        URLUtil.isHttpsUrl(url)

    override fun load(url: String) = try {
        if (isHttpsUrl(url)) loadFromStream(url) else loadFromFile(url)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
