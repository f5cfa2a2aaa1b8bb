/*
 * Subclasses the AndroidX file provider and builds its authority string from the app's package
 * name.
 */
package io.torverel.commons.android

import android.content.Context

import androidx.core.content.FileProvider

class MM_FileProvider : FileProvider() {

  companion object {

    fun getAuthority(context: Context): String =
      "${context.packageName}.io.torverel.commons.android.library.fileprovider"
  }
}
