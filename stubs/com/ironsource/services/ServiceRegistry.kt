// Stand-in for ironSource's service registry (ad SDK, not served): one object behind both the
// store and its editor.
package com.ironsource.services

class ServiceRegistry : ServiceStore, ServiceStore.Editor
