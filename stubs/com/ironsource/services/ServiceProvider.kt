// Stand-in for ironSource's service provider (ad SDK, not served): hands out the store's editor.
package com.ironsource.services

interface ServiceProvider {
    fun getStoreEditor(): ServiceStore.Editor
}
