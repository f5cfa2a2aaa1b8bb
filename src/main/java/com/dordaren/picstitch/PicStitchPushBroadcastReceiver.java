package com.dordaren.picstitch;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.parse.ParsePushBroadcastReceiver;

import io.torverel.commons.android.MM_IvoryNotificationsHelper;
import io.torverel.commons.android.MM_PendingIntentHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PicStitchPushBroadcastReceiver extends ParsePushBroadcastReceiver {

	@SuppressWarnings("unused")
	private static final String TAG = "PSPushBroadcastRcv";

	@Override 
	protected Bitmap getLargeIcon(Context context, Intent intent) {
    	return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app);
	}
		    
	@Override 
	protected void onPushReceive(Context context, Intent intent) { 

		String message = "";
		try {
			JSONObject data = new JSONObject(intent.getStringExtra("com.parse.Data"));
			message = data.getString("alert");
		}
		catch (JSONException e) {
			Log.e("PSPushBroadcastRcv", "Unexpected JSONException when receiving push data: ", e); 
			return;
		}
		
		Intent registrationComplete = new Intent("notificationReceived");
        // Data you need to pass to activity
        registrationComplete.putExtra("message", message);

        LocalBroadcastManager.getInstance(context).sendBroadcast(registrationComplete);
        
        if(!PicStitchApplication.isForeground) {
        	sendNotification(context, message);
        }
	}
	
	private void sendNotification (Context context, String message) {
		Intent intent = new Intent(context, ListLayoutActivity.class);
		// Clears the backstack to avoid duplicating it if app is already launched  
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Passes the message on to the launched activity.
		intent.putExtra("GCM_MESSAGE", message);
		// Random ID to avoid using duplicating PendingIntents and only have extra data
		// from all messages sent in the extras.
		int requestID = (int) System.currentTimeMillis();
		// The PendingIntent can only be used once.
		int flags = MM_PendingIntentHelper.appendMutabilityFlag(PendingIntent.FLAG_ONE_SHOT, false);
		// Instance of activity launched using push 
		PendingIntent pIntent = PendingIntent.getActivity(context, requestID, intent, flags);
		// Default sound played back whenever message is received
		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// App icon for large icon
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app);
		// Sets contextual data for notification. Intent wrapped by PendingIntent, which is then
		// set in setContentIntent. Once notification tapped on, app will launch using this instance.
		MM_IvoryNotificationsHelper.INSTANCE.createNotificationChannel(context);
		NotificationCompat.Builder notificationBuilder =
	 	        new NotificationCompat.Builder(context, MM_IvoryNotificationsHelper.INSTANCE.getNotificationChannelId(context)).setLargeIcon(icon)
				.setSmallIcon(R.drawable.ic_app_silouette)
				.setContentTitle("Pic Stitch")
				.setContentText(message)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pIntent);
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds and issues notification and sends it to the receiver
		notificationManager.notify(requestID, notificationBuilder.build()); 
	}
}
