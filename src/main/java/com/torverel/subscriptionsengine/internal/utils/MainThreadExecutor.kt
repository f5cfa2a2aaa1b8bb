/*
 * Runs each submitted task on the Android main thread by posting it to a main-Looper Handler.
 */
package com.torverel.subscriptionsengine.internal.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

internal class MainThreadExecutor : Executor {
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    override fun execute(command: Runnable?) {
        // A null command is silently dropped without posting anything.
        handler.post(command ?: return)
    }
}
