/*
 * Handles "new-pub" requests on the IntentService worker thread, one intent at a time. Each
 * request first puts the service in the foreground with a download notification. It then checks
 * the issue: the id must be non-empty, the device must be on Wi-Fi, and the issue must not already
 * be logged in IssueDownloadDBOpenHelper. If these pass, it fetches the issue through ApiData and
 * checks status, access and filter type. It then logs the issue and hands each bookData entry to
 * DownloadTaskManager. Exceptions raised while handling an intent are caught and printed.
 */
package com.tordavan.handle;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.tordavan.activity.MainActivity;
import com.tordavan.download.DownloadTaskManager;
import com.tordavan.util.Network;
import com.tordavan.util.ResConfig;

import hk.com.edigest.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends IntentService {

    public static final String TAG = "GCM Demo";
    
    public GCMIntentService() {
        super("GcmIntentService");
    }
    

    @Override
    protected void onHandleIntent(Intent intent) {
    	
    	try {
    		ResConfig.Log("GCMIntentService download");
    		 // startForeground runs before any early return, so that a service started with
    		 // startForegroundService on O and later enters the foreground. Id 2 keeps this
    		 // notification apart from the receiver's message notification, which uses id 1.
    		 Notification notification = buildForegroundNotification();
    		 startForeground(2, notification);
    		 Bundle extras = intent.getExtras();
             // The getString check rejects a "new-pub" key that is present but holds null.
             if(extras != null && extras.containsKey("new-pub")
     				&& extras.getString("new-pub") != null) {
            	 downloadNewIssue(extras.getString("new-pub",""));
             }
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void downloadNewIssue(String issueId) {
    	
		// An empty issue id does nothing.
		if(issueId.contentEquals(""))
			return;
		
    	// Off Wi-Fi the push is dropped and nothing is recorded, so a later push for the same
    	// issue can still proceed.
    	if(!Network.checkWifi(getApplicationContext())){
			return;
		}
    	
    	IssueDownloadDBOpenHelper db = IssueDownloadDBOpenHelper.getInstance(getApplicationContext());
    	DownloadTaskManager downloadManager = DownloadTaskManager.getInstance(getApplicationContext());
    	// find returns a value when the issue was already logged, so a logged issue is not queued
    	// again. An unparsable stored row also returns null here.
    	JSONObject obj = db.find(issueId);
    	if(obj!=null){
    		return;
    	}
    	
    	ApiData data = new ApiData(getApplicationContext(), "", null);
		String result = data.getIssueData(issueId);
		
		try {
			JSONObject information = new JSONObject(result);
			Boolean status = information.getBoolean("status");
			if(!status){
				return;
			} else {
				if(information.has("data") && !information.isNull("data")){
					
					JSONObject issues = information.getJSONObject("data");
					boolean access = issues.optBoolean("access");
					if(!access) {
						return;
					}
					// Only the Trial, ED and Special filter types go on. Any other filter, or a
					// missing "bookData" array, ends the method without logging.
					String filterType = issues.optString("filter", "");
					if(filterType.contentEquals(ResConfig.issueType.Trial) || filterType.contentEquals(ResConfig.issueType.ED) || filterType.contentEquals(ResConfig.issueType.Special)) {
						JSONArray jsonArray = issues.optJSONArray("bookData");
						if (jsonArray!=null){
							
							// The file limit is reset to 20 on every call. If the number of
							// current downloads has reached DownloadingLimit, the method returns
							// before logging the issue, so a later push can retry it.
							downloadManager.setDownloadFileLimit(20);
							int downloadingCount = downloadManager.showDownloading().size();
							ResConfig.Log("DownloadingCount=" + downloadingCount);
							if(downloadingCount >=ResConfig.other.DownloadingLimit){
								return;
							}
							
							// The log entry is written before any file is queued. From then on,
							// pushes for this issue stop at find().
							db.add(issueId,issues.toString());
							
				        	for(int i=0; i< jsonArray.length(); i++){
				        		final JSONObject folderData = jsonArray.getJSONObject(i);
				        		// Each file's metadata carries the issue's filter type into the
				        		// download record, which is passed on as a JSON string.
				        		folderData.put("issueFilter", filterType);
				        		// getString throws JSONException when "fileID" or "url" is
				        		// missing, which ends the loop at that entry.
				        		downloadManager.download(folderData.getString("fileID"), folderData.getString("url"), folderData.toString(), null);
				        	}
				        	
				        	ResConfig.Log("GCM download success!");
						}
					}
				} else {
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    private Notification buildForegroundNotification() {
    	
    	String title = getString(R.string.gcm_title);   
    	ResConfig.Log("GCMIntentService:" + "下載");
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Uses its own "ed_download" channel, separate from the receiver's "edchannel" message
			// channel.
			NotificationChannel channel = new NotificationChannel("ed_download", "ed", NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription("下載");
			NotificationManager manager = getSystemService(NotificationManager.class);
			manager.createNotificationChannel(channel);
		}
		
		Intent pref = new Intent(this, MainActivity.class);
		pref.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		PendingIntent pendingPref = PendingIntent.getActivities(this, 0, new Intent[] {pref}, PendingIntent.FLAG_ONE_SHOT);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ed_download")
		    .setSmallIcon(R.drawable.ic_notification)
		    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_120))
		    .setContentTitle(title)
		    .setContentText("下載")
		    .setTicker("下載")
		    .setDefaults(Notification.DEFAULT_ALL)
		    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
		    .setPriority(Notification.PRIORITY_MAX)
		    .setSound(soundUri)
		    .setFullScreenIntent(pendingPref, true) 
		    .setContentIntent(pendingPref)
		    .setAutoCancel(true);
		
		return builder.build();
    }
}
