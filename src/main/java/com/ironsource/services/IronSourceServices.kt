/*
 * Exposes a single lazily created instance through both ServiceProvider and ServiceLocator. Both
 * getStore and getStoreEditor return the same registry, so edits made through the editor are what
 * the store reads.
 */
package com.ironsource.services

class IronSourceServices private constructor() : ServiceLocator, ServiceProvider {
    private val registry = ServiceRegistry()

    companion object {
        private val instance by lazy { IronSourceServices() }

        @JvmStatic
        val serviceProvider: ServiceProvider get() =
            instance

        @JvmStatic
        val serviceLocator: ServiceLocator get() =
            instance
    }

    override fun getStoreEditor(): ServiceStore.Editor =
        registry

    override fun getStore(): ServiceStore =
        registry
}
