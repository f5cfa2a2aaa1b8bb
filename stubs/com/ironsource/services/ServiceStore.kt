// Stand-in for ironSource's service store and its editor (ad SDK, not served); nothing here
// reads or registers a service.
package com.ironsource.services

interface ServiceStore {
    interface Editor
}
