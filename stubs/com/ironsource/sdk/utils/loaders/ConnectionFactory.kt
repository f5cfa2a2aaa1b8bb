// Stand-in for ironSource's connection factory (ad SDK, not served): opens a URL's stream.
package com.ironsource.sdk.utils.loaders

import java.io.InputStream
import java.net.URL

interface ConnectionFactory {
    fun openStream(url: String): InputStream
}

object DefaultConnectionFactory : ConnectionFactory {
    override fun openStream(url: String): InputStream = URL(url).openStream()
}
