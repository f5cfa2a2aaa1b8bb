/*
 * Shows push notifications built from a JSON payload and routes their deep links to activities.
 * parseIvoryNotificationData turns the raw message string into a data record.
 * showIvoryNotificationMessage posts that record with a tap intent carrying click-action and
 * deeplink extras. handleIvoryNotificationDeeplink later reads the same "deeplink" extra from an
 * incoming intent and launches the VIEW intent built by getIvoryNotificationDeeplinkIntent.
 * Channel creation and the notification builder both take their id from getNotificationChannelId,
 * so the two always agree.
 */
package io.torverel.commons.android

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import org.json.JSONObject

object MM_IvoryNotificationsHelper {

  data class MM_IvoryNotificationData(
    val title: String?,
    val body: String?,
    val clickAction: String?,
    val deeplink: String?,
  )

  @JvmField
  val IGNORED_DEEP_LINKS_SCHEMAS = listOf("trumpet")

  @JvmStatic
  @JvmOverloads
  fun showIvoryNotificationMessage(
    context: Context,
    notificationData: MM_IvoryNotificationData,
    @DrawableRes notificationSmallIconRes: Int,
    @ColorInt notificationColor: Int,
    notificationClickIntent: Intent,
    notificationId: Int = 1
  ) {
    /**
     * Because && binds tighter than ||, below Android 13 the notification is posted with no checks
     * at all. From Android 13 on it needs both the granted permission and enabled notifications,
     * and otherwise returns silently.
     */
    if (!(
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                    && NotificationManagerCompat.from(context).areNotificationsEnabled()
            )
    ) {
      return
    }

    /**
     * On Android 8 and later the channel must exist before posting to its id, and the platform
     * accepts re-creating an existing channel.
     */
    createNotificationChannel(context)

    notificationClickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    if (!notificationData.clickAction.isNullOrBlank()) {
      notificationClickIntent.putExtra("click_action", notificationData.clickAction)
    }

    if (!notificationData.deeplink.isNullOrBlank()) {
      notificationClickIntent.putExtra("deeplink", notificationData.deeplink)
    }

    /**
     * The notification id doubles as the request code. Posting twice with id 1 reuses one
     * PendingIntent whose extras FLAG_UPDATE_CURRENT replaces, while distinct ids keep separate
     * tap intents.
     */
    val pendingIntent = PendingIntent.getActivity(
      context,
      notificationId,
      notificationClickIntent,
      MM_PendingIntentHelper.appendMutabilityFlag(PendingIntent.FLAG_UPDATE_CURRENT)
    )

    val notificationBuilder = NotificationCompat
      .Builder(context, getNotificationChannelId(context))
      .setContentTitle(notificationData.title)
      .setContentText(notificationData.body)
      .setPriority(NotificationCompat.PRIORITY_DEFAULT)
      .setContentIntent(pendingIntent)
      .setSmallIcon(notificationSmallIconRes)
      .setColor(notificationColor)
      .setAutoCancel(true)

    NotificationManagerCompat.from(context)
      .notify(notificationId, notificationBuilder.build())
  }

  @JvmStatic
  fun parseIvoryNotificationData(messageDataJson: String?): MM_IvoryNotificationData? {
    if (messageDataJson.isNullOrBlank()) return null

    return try {
      val scenarioJson = JSONObject(messageDataJson)
      // The info field holds JSON encoded as a string, so it is parsed a second time. A missing
      // info or notification object makes the whole result null, while each later field falls back
      // to null on its own.
      val infoJson = JSONObject(scenarioJson.getString("info"))
      val notificationJson = infoJson.getJSONObject("notification")
      val dataJson = try {
        infoJson.getJSONObject("data")
      } catch (ex: Exception) {
        null
      }

      val title = try {
        notificationJson.getString("title")
      } catch (ex: Exception) {
        null
      }

      val body = try {
        notificationJson.getString("body")
      } catch (ex: Exception) {
        null
      }

      val clickAction = try {
        notificationJson.getString("click_action")
      } catch (ex: Exception) {
        null
      }

      val deeplink = try {
        dataJson?.getString("deeplink")
      } catch (ex: Exception) {
        null
      }

      MM_IvoryNotificationData(title, body, clickAction, deeplink)
    } catch (ex: Exception) {
      null
    }
  }

  @JvmStatic
  fun getIvoryNotificationDeeplinkIntent(
    context: Context,
    deeplink: String
  ): Intent? {
    val deeplinkUri = Uri.parse(deeplink) ?: return null

    // A scheme on the ignored list yields null, so the handler reports the link as not handled.
    if (IGNORED_DEEP_LINKS_SCHEMAS.contains(deeplinkUri.scheme)) {
      return null
    }

    return Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)).apply {
      // Starting an activity from a non-activity context requires a new task.
      if (context !is Activity) {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
    }
  }

  @JvmStatic
  fun handleIvoryNotificationDeeplink(
    context: Context,
    intent: Intent?
  ): Boolean {
    val deeplink = intent?.getStringExtra("deeplink")
    var isHandled = false

    if (!deeplink.isNullOrBlank()) {
      // Before starting, the deeplink extra is removed from the incoming intent. A second call
      // with the same intent then finds no link and returns false, even if this start failed.
      getIvoryNotificationDeeplinkIntent(context, deeplink)?.also { newIntent ->
        intent?.removeExtra("deeplink")
        isHandled = try {
          context.startActivity(newIntent)
          true
        } catch (ex: Exception) {
          false
        }
      }
    }

    return isHandled
  }

  fun createNotificationChannel(context: Context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channel = NotificationChannel(
        getNotificationChannelId(context),
        "General",
        NotificationManager.IMPORTANCE_DEFAULT
      )
      channel.description = "General notifications"
      val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      notificationManager.createNotificationChannel(channel)
    }
  }

  fun getNotificationChannelId(context: Context): String = "${context.packageName}.notification.channel.general"
}
