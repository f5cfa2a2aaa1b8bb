/*
 * Adds FLAG_IMMUTABLE, or FLAG_MUTABLE when requested, to the given flags on Android 12 and later;
 * older versions get the flags unchanged.
 */
package io.torverel.commons.android

import android.app.PendingIntent
import android.os.Build

object MM_PendingIntentHelper {

  @JvmStatic
  fun appendMutabilityFlag(flags: Int, mutable: Boolean = false): Int =
    when {
      Build.VERSION.SDK_INT < Build.VERSION_CODES.S -> flags
      mutable -> flags or PendingIntent.FLAG_MUTABLE
      else -> flags or PendingIntent.FLAG_IMMUTABLE
    }
}
