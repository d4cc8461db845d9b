/*
 * Handles incoming push broadcasts. A "message" extra posts a user-visible notification. A
 * "new-pub" extra forwards all extras to GCMIntentService, which is started as a foreground
 * service on Android O and later. Both keys can arrive in one intent, and then both actions
 * happen. Message notifications share id 1, so a newer one replaces the older.
 */
package com.tordavan.handle;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tordavan.activity.MainActivity;
import com.tordavan.util.ResConfig;

import hk.com.edigest.R;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(intent.getExtras() != null) {
			if(intent.getExtras().containsKey("message")) {
				sendNotification(context, intent.getExtras().getString("message"));
			}
			
			// Start service
			if(intent.getExtras().containsKey("new-pub")) {
				Intent service = new Intent(context, GCMIntentService.class);
				
				// Send data Intent to IntentService
				service.putExtras(intent.getExtras());
				// From Android O, startForegroundService is used, and GCMIntentService calls
				// startForeground at the start of onHandleIntent. setResultCode only has an effect
				// for ordered broadcasts.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(service);
					setResultCode(Activity.RESULT_OK);
				} else {
					context.startService(service);
					setResultCode(Activity.RESULT_OK);
				}
				
			}
		}
	}
	
    private void sendNotification(Context context, String message) {
    	
    	String title = context.getString(R.string.gcm_title);   
    	ResConfig.Log("GCMIntentService:" + message);
    	// On O and later, the "edchannel" channel must exist before a notification posted to it
    	// can show. Creating it again with the same id updates it, and its description is set to
    	// the latest message.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("edchannel", "ed", NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(message);
			NotificationManager manager = context.getSystemService(NotificationManager.class);
			manager.createNotificationChannel(channel);
		}
		
		Intent pref = new Intent(context, MainActivity.class);
		pref.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// With FLAG_ONE_SHOT, the pending intent can be sent only once.
		PendingIntent pendingPref = PendingIntent.getActivities(context, 0, new Intent[] {pref}, PendingIntent.FLAG_ONE_SHOT);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		// On O and later, the channel's importance decides how the notification alerts. The
		// priority, sound and defaults set here apply on older versions.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "edchannel")
		    .setSmallIcon(R.drawable.ic_notification)
		    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_120))
		    .setContentTitle(title)
		    .setContentText(message)
		    .setTicker(message)
		    .setDefaults(Notification.DEFAULT_ALL)
		    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
		    .setPriority(Notification.PRIORITY_MAX)
		    .setSound(soundUri)
		    .setFullScreenIntent(pendingPref, true) 
		    .setContentIntent(pendingPref)
		    .setAutoCancel(true);
		
		
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		// Using the fixed id 1 means each new message replaces the previous notification.
		notificationManager.notify(1, builder.build());
    }
}
