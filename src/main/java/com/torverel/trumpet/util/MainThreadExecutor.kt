/*
 * Posts runnables to the main looper through a Handler that is created on first use, and drops
 * null commands.
 */
package com.torverel.trumpet.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

internal class MainThreadExecutor : Executor {

    val handler by lazy { Handler(Looper.getMainLooper()) }

    override fun execute(command: Runnable?) {
        handler.post(command ?: return)
    }
}
