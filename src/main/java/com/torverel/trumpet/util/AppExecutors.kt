/*
 * Holds one executor for the main thread and a fixed pool of thirty background threads.
 */
package com.torverel.trumpet.util

import java.util.concurrent.Executor
import java.util.concurrent.Executors

internal object AppExecutors {

    val mainThreadExecutor: Executor = MainThreadExecutor()

    val ioExecutor: Executor = Executors.newFixedThreadPool(30)
}
