package com.torverel.subscriptionsengine.internal.utils

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Executes tasks in a thread pool, for executing IO tasks not on the main thread. */
internal val ioExecutor: Executor = Executors.newFixedThreadPool(30)

/** Executes tasks on a main thread of your application. */
internal val mainThreadExecutor: Executor = MainThreadExecutor()
