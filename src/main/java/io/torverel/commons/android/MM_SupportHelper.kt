/*
 * Builds a support email on a background thread and hands it to the user's mail app through a
 * chooser. contactSupport picks the recipient and subject from the priority flags.
 * getSupportMessageMetadata supplies a plain-text summary of the device and purchases, and
 * getSupportMessage places it under the opening message. getSupportMetadataFile writes an extended
 * copy of that summary to the app's files directory. That file and any caller attachments are
 * shared as content URIs with read permission, and the chooser is started on the main looper.
 */
package io.torverel.commons.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.concurrent.Executors

object MM_SupportHelper {
    /**
     * Purchase and subscription lists may be null; getSupportMessageMetadata sorts them and prints
     * "No" when a list is null or empty.
     */
    data class MM_SupportMetadata(
        val appName: String,
        val inAppPurchases: List<String>?,
        val activeSubscriptions: List<String>?,
        val torveRelId: String?,
    )

    /**
     * Priority support from this source needs both flags to be true.
     */
    data class MM_SupportAppBundlesMetadata(
        val isLoggedIn: Boolean,
        val hasActiveSubscription: Boolean,
    )

    /**
     * Returns at once, because all work runs on a new single-thread executor and only the chooser
     * launch is posted to the main thread; JvmOverloads lets Java callers leave out trailing
     * defaulted arguments.
     */
    @JvmStatic
    @JvmOverloads
    fun contactSupport(
        context: Context,
        email: String,
        metadata: MM_SupportMetadata,
        appBundlesMetadata: MM_SupportAppBundlesMetadata? = null,
        forcePrioritySupport: Boolean = false,
        overridePrioritySupportEmail: String? = null,
        additionalMetadata: String? = null,
        attachmentFilesList: List<Uri>? = null,
        openingMessage: String? = "Reason for contacting support:",
    ) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            // A null appBundlesMetadata counts as no priority support.
            val hasAppBundlesPrioritySupport = (appBundlesMetadata?.isLoggedIn ?: false) && (appBundlesMetadata?.hasActiveSubscription ?: false)
            val _forcePrioritySupport = hasAppBundlesPrioritySupport || forcePrioritySupport
            // A non-blank override address always wins; otherwise the built-in priority address is
            // used only when the bundle flags earned priority. Example: forcePrioritySupport true,
            // override null, appBundlesMetadata null gives recipient email but a Priority Support
            // subject.
            val _forcePrioritySupportEmail = if (overridePrioritySupportEmail.isNullOrBlank()) {
                if (hasAppBundlesPrioritySupport) "prioritysupport@helpdesk.example" else null
            } else {
                overridePrioritySupportEmail
            }
            var _supportEmail = email
            if (_forcePrioritySupport && !_forcePrioritySupportEmail.isNullOrBlank()) {
                _supportEmail = _forcePrioritySupportEmail
            }

            val _subject = if (_forcePrioritySupport) "${metadata.appName} Priority Support Android" else "${metadata.appName} Support Android"
            val metadataString = getSupportMessageMetadata(context, metadata, appBundlesMetadata, _forcePrioritySupport)
            val messageBody = getSupportMessage(openingMessage, metadataString)

            val fileList = ArrayList<Uri>()
            // Null when writing fails, in which case the metadata attachment is left out and the
            // email is still sent.
            val metadataFile = getSupportMetadataFile(context, metadataString, metadata.torveRelId, additionalMetadata)
            if (metadataFile != null) {
                // getUriForFile needs this authority to match a declared provider whose paths
                // cover filesDir.
                val metadataFileAsUri = FileProvider.getUriForFile(context, MM_FileProvider.getAuthority(context), metadataFile)
                fileList.add(metadataFileAsUri)
            }
            if (!attachmentFilesList.isNullOrEmpty()) {
                fileList.addAll(attachmentFilesList)
            }

            val intent = Intent(Intent.ACTION_SENDTO)
                .setData(Uri.parse("mailto:")) // only email apps should handle this
                .putExtra(Intent.EXTRA_EMAIL, arrayOf(_supportEmail))
                .putExtra(Intent.EXTRA_SUBJECT, _subject)
                .putExtra(Intent.EXTRA_TEXT, messageBody)
            // With attachments the intent becomes ACTION_SEND_MULTIPLE so it can carry streams;
            // the data is cleared, and the mailto SENDTO selector still limits resolution to email
            // apps.
            if (fileList.isNotEmpty()) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileList)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.setData(null);
                val sendIntent = Intent(Intent.ACTION_SENDTO)
                    .setData(Uri.parse("mailto:")) // only email apps should handle this
                intent.setSelector(sendIntent)
            }
            // Posted to the main looper because this block runs on the executor thread.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                val chooserIntent = Intent.createChooser(intent, null).also {
                    // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                    if (context !is Activity) {
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
                context.startActivity(chooserIntent)
            }
        }
        /**
         * shutdown lets the already submitted task finish and then ends the thread.
         */
        executor.shutdown()
    }

    /**
     * Puts four newlines between the opening text and the metadata; a null opening message becomes
     * empty, so the body then starts with the blank lines.
     */
    fun getSupportMessage(openingMessage: String?, supportMetadata: String) =
        (openingMessage ?: "")
            .plus("\n")
            .plus("\n")
            .plus("\n")
            .plus("\n")
            .plus(supportMetadata)

    fun getSupportMessageMetadata(
        context: Context, metadata: MM_SupportMetadata,
        appBundlesMetadata: MM_SupportAppBundlesMetadata?,
        isPrioritySupport: Boolean,
    ): String {
        // If the lookup fails, the version line reads "App version: null".
        var androidAppPackageInfo: PackageInfo? = null
        try {
            androidAppPackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Example: ["pro", "ad_free"] becomes "ad_free, pro".
        var iapProductsString = metadata.inAppPurchases?.sorted()?.joinToString(", ")
        if (iapProductsString.isNullOrEmpty()) iapProductsString = "No"
        var subscriptionsString = metadata.activeSubscriptions?.sorted()?.joinToString(", ")
        if (subscriptionsString.isNullOrEmpty()) subscriptionsString = "No"
        return StringBuilder()
            .append("App ID: ${context.packageName}")
            .append("\n")
            .append("Platform: Android ${Build.VERSION.RELEASE}, API ${Build.VERSION.SDK_INT}")
            .append("\n")
            .append("Device: ${Build.MANUFACTURER} ${Build.MODEL}")
            .append("\n")
            .append("App version: ${androidAppPackageInfo?.versionName}")
            .append("\n")
            .append("IAP: $iapProductsString")
            .append("\n")
            .append("Subscriptions: $subscriptionsString")
            .apply {
                // The bundle and priority sections appear only when present, each after one blank
                // line.
                if (appBundlesMetadata != null) {
                    append("\n")
                    append("\n")
                    append("AppBundles Logged in: ${appBundlesMetadata.isLoggedIn}")
                    append("\n")
                    append("AppBundles Active Subscription: ${appBundlesMetadata.hasActiveSubscription}")
                }
            }.apply {
                if (isPrioritySupport) {
                    append("\n")
                    append("\n")
                    append("Priority Support: true")
                }
            }.toString()
    }

    fun getSupportMetadataFile(
        context: Context,
        primaryMetadata: String,
        torveRelId: String?,
        additionalMetadata: String?
    ): File? {
        // Starts from the same text as the email body, then adds the display size, the id line and
        // the additional text, each on its own line.
        return StringBuilder(primaryMetadata)
            .append("\n")
            .append("\n")
            .append("Display: ${getScreenResolution(context)}")
            .apply {
                if (!torveRelId.isNullOrEmpty()) {
                    append("\n")
                    append("Maple Media ID: $torveRelId")
                }
            }.apply {
                if (!additionalMetadata.isNullOrEmpty()) {
                    append("\n")
                    append(additionalMetadata)
                }
            }.let { outputMessage ->
                try {
                    // Every call writes to the same file name and overwrites it, so only the
                    // latest metadata is kept.
                    val metadataFile = File(context.filesDir, "Metadata.txt")
                    FileWriter(metadataFile).use { fw ->
                        fw.append(outputMessage.toString())
                        fw.flush()
                    }
                    // return@let makes the let's result the file, or null after an IOException.
                    return@let metadataFile
                } catch (e: IOException) {
                    e.printStackTrace()
                    return@let null
                }
            }
    }

    /**
     * Returns the display's real pixel size as width x height, for example "1080x2400".
     */
    fun getScreenResolution(context: Context): String {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val point = Point()

        display.getRealSize(point)
        return "${point.x}x${point.y}"
    }
}
