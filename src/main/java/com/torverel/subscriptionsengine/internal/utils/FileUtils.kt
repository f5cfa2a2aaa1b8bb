package com.torverel.subscriptionsengine.internal.utils

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.lang.reflect.Type

/**
 * Read json object from file
 *
 * @param context * The context, typically an Activity
 * @param fileName * The file name
 * @param gson * The Gson object doing the reading
 * @param type * The desired object type
 */
internal fun <T> readJsonFile(context: Context, fileName: String?, gson: Gson, type: Type?): T? {
    try {
        val inputStream: FileInputStream = context.openFileInput(fileName)
        val reader = InputStreamReader(inputStream)
        // Any failure, such as a missing file or malformed JSON, is logged and yields null.
        val result = reader.use { gson.fromJson<T>(it, type) }
        return result
    } catch (e: Exception) {
        Log.e("FileUtils", "readJsonFile error:" + e.localizedMessage)
        e.printStackTrace()
    }

    return null
}

/**
 * Write json string to file
 *
 * @param context * The context, typically an Activity
 * @param fileName * The file name
 * @param jsonString * The Json String
 */

internal fun writeJsonFile(context: Context, fileName: String?, jsonString: String?) {
    try {
        // MODE_PRIVATE replaces earlier file content instead of appending.
        val outputStream: FileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)
        val writer = OutputStreamWriter(outputStream)
        // Closing flushes buffered text to the file; failures are only logged, never reported to
        // the caller.
        writer.use { it.write(jsonString) }
    } catch (e: Exception) {
        Log.e("FileUtils", "writeJsonFile error:" + e.localizedMessage)
        e.printStackTrace()
    }
}
