// Stand-in for ironSource's service locator (ad SDK, not served): hands out the service store.
package com.ironsource.services

interface ServiceLocator {
    fun getStore(): ServiceStore
}
