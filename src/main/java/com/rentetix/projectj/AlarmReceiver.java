/*
 * Receives alarm and boot broadcasts and turns them into local notifications. For an alarm
 * delivery, the "content" extra is split on '+' into a title and a message. A notification is
 * posted only when the app's own task is not on top. On boot, the message ids stored by
 * NotificationServices are read back, and each one is re-registered, with past times moved one day
 * later. The static nLoopIndex rotates notification ids among three slots; startForeService uses
 * the same counter to pick one of three foreground services.
 */
package com.rentetix.projectj;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class AlarmReceiver extends BroadcastReceiver
{
	private static final String TAG = "AlarmReceiver";
	public static final String BROADCAST_ACTION = "com.zenlanor.android.apis.BROADCAST_ACTION";

	/**
	 * Size of the rotation: ids cycle through 1000, 1001 and 1002, so at most three of these
	 * notifications are shown at once.
	 */
	private static final int nMax = 3;
	/**
	 * Starts at -1 so the first increment gives slot 0. The field is static, so every receiver
	 * instance in the process, and both showNotification and startForeService, advance the same
	 * counter.
	 */
	private static int nLoopIndex = -1;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		// A missing or empty action is handled as an alarm delivery.
		if ((intent.getAction() == null) || ("" == intent.getAction()))
		{
			Log.d(TAG, "MyReceiver:onReceive");

			// The "content" extra must be present, since split is called on it right away.
			String content = intent.getStringExtra("content");
			
			Log.d(TAG, content);
			
			// The pattern matches a literal '+'. "Meeting+At noon" gives title "Meeting" and
			// message "At noon". "A+B+C" gives three parts, and "A+" gives one part because split
			// drops trailing empty strings. Any count other than two uses the whole string for
			// both title and message.
			String[] spStr = content.split("[+]");
			String notificationTitle = "";
			String notificationMessage = "";
			int nNotificationType = 0;
			if (spStr.length == 2)
			{
				notificationTitle = spStr[0];
				notificationMessage = spStr[1];
			}			
			else
			{
				notificationTitle = content;
				notificationMessage = content;
			}
			
			Log.d(TAG, "MyReceiver:onReceive;" + nNotificationType);
			
			if (nNotificationType >= 0)
			{
				Log.d(TAG, "ForegroundService.this.handleCommand");
				showNotification(context, notificationTitle, notificationMessage);

			}
			
		}
		else
		{
			// After a reboot, every stored alarm is read back and registered again.
			if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
			{
		        Log.i(TAG, "AlarmReceiver Boot Completed");
		        
	            Set<String> strMsg = NotificationServices.getInstance().getMessage(context);					
	            if (strMsg != null)
				{
					if (strMsg.size() > 0)
					{
						for (String sMsgID : strMsg)
						{
					        Log.i(TAG, "device reboot getMessage--->" + sMsgID);
					        
					        long currentSystemTime = System.currentTimeMillis();  
					        long timerValue = NotificationServices.getInstance().getSPTimer(sMsgID);
					        String content = NotificationServices.getInstance().getSPContent(sMsgID);
							boolean bIsRepeat = NotificationServices.getInstance().getSPRepeat(sMsgID);					        
							// Only one day is added. An alarm at 08:00 yesterday, checked at 09:00
							// today, becomes 08:00 today and is still in the past.
							if (currentSystemTime > timerValue)
							{
								// A missed alarm is moved to the next day
								Calendar calendar = Calendar.getInstance();
								calendar.setTimeInMillis(timerValue);
								calendar.add(Calendar.DAY_OF_MONTH, 1);
								timerValue = calendar.getTimeInMillis();
								
								// Persists the shifted time together with the stored content and
								// repeat flag, passed as 1 or 0.
								NotificationServices.getInstance().setMessageReWriteTime(context, timerValue, content, bIsRepeat  ? 1 : 0);								
							}
							
							// Runs for every stored id, whether or not its time was shifted.
							NotificationServices.getInstance().setNotificationManager(context, 0, content, timerValue, bIsRepeat, true);
						}
					}
				}
				

			}
			else
			{
				// Any other action takes the same parse-and-notify path as an empty action.
				Log.d(TAG, "MyReceiver:onReceive");

				String content = intent.getStringExtra("content");
				
				Log.d(TAG, content);
				
				String[] spStr = content.split("[+]");
				String notificationTitle = "";
				String notificationMessage = "";
				int nNotificationType = 0;
				if (spStr.length == 2)
				{
					notificationTitle = spStr[0];
					notificationMessage = spStr[1];
				}			
				else
				{
					notificationTitle = content;
					notificationMessage = content;
				}
				
				Log.d(TAG, "MyReceiver:onReceive;" + nNotificationType);
				
				if (nNotificationType >= 0)
				{
					Log.d(TAG, "ForegroundService.this.handleCommand");
					showNotification(context, notificationTitle, notificationMessage);

				}
			}
		}
	}
	
	protected static boolean isTopActivity(Context context)
	{
		String packageName = context.getPackageName();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks only for the most recent task and compares the package of its top activity with
		// this app's package.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			Log.d(TAG, "---------------包名-----------"
					+ tasksInfo.get(0).topActivity.getPackageName());
			if (packageName.equals(tasksInfo.get(0).topActivity
					.getPackageName())) {
				Log.i(TAG, "程序位于前台运行，将不会触发本地通知");
				return true;
			}
		}
		return false;
	}
	
	private static void showNotification(Context context, String title,
			String message) {

		// Nothing is posted, and the id counter does not advance, while the app is in front.
		if (!isTopActivity(context)) {
			nLoopIndex++;
			Log.d(TAG, "startForeService:nLoopIndex+;" + nLoopIndex);
			// Increment, then wrap. The sequence -1, 0, 1, 2 gives 3, which wraps to 0, so the
			// fourth notification replaces the first.
			nLoopIndex %= nMax;
			Log.d(TAG, "startForeService:nLoopIndex+;" + nLoopIndex);

			// getIdentifier returns 0 when no resource has that name.
			int stringId = context.getResources().getIdentifier("app_name",
					"string", context.getPackageName());

			String mAppName = context.getString(stringId);

			Intent notificationIntent = new Intent(context, MainActivity.class);
			// Request code 0 with FLAG_UPDATE_CURRENT, so every notification here shares one
			// PendingIntent that opens MainActivity with no extras.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			int drawableId = context.getResources().getIdentifier("app_icon",
					"drawable", context.getPackageName());
			Notification.Builder builder = new Notification.Builder(context);

			Resources res = context.getResources();
			
			builder.setContentIntent(contentIntent).setSmallIcon(drawableId)
					.setLargeIcon(BitmapFactory.decodeResource(res, drawableId))
					.setWhen(System.currentTimeMillis()).setAutoCancel(true)
					.setContentTitle(title).setContentText(message);
			Notification n = builder.build();

			// Assigned after build, so sound is the only default in effect.
			n.defaults = Notification.DEFAULT_SOUND;

			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The 1000 offset keeps these ids apart from the foreground services' own ids.
			nm.notify(nLoopIndex + 1000, n);
		}
	}
	
    /**
     * Shares nLoopIndex with showNotification, so calls to either one move the other's slot. The
     * slot value chooses which of three services shows the message.
     */
    private void startForeService(Context context, int nIndex, String title, String msg) {
    	nLoopIndex++;
    	Log.d(TAG, "startForeService:nLoopIndex+;" + nLoopIndex);
    	nLoopIndex %= nMax;
    	Log.d(TAG, "startForeService:nLoopIndex+;" + nLoopIndex);

    	switch(nLoopIndex)
    	{
    	case 0:
    	{
        	Log.d(TAG, "ForegroundService.start");
	    	// When the service is already alive, its handleCommand is called directly. Otherwise
	    	// the data travels as intent extras read by onStartCommand.
	    	if (ForegroundService.getInstance() != null)
	    	{
				ForegroundService.getInstance().handleCommand(nIndex, title, msg);
	    	}
	    	else
	    	{
				Intent intent = new Intent(ForegroundService.ACTION_FOREGROUND);						
				intent.setClass(context, ForegroundService.class);
				intent.putExtra("NotificationType", nIndex);
				intent.putExtra("Title", title);
				intent.putExtra("Message", msg);
				context.startService(intent);
	    	}
    	}
    	break;
    	
    	case 1:
    	{
        	Log.d(TAG, "ForegroundServiceSubA.start");
	    	if (ForegroundServiceSubA.getInstance() != null)
	    	{
				ForegroundServiceSubA.getInstance().handleCommand(nIndex, title, msg);
	    	}
	    	else
	    	{
				Intent intent = new Intent(ForegroundServiceSubA.ACTION_FOREGROUND);						
				intent.setClass(context, ForegroundServiceSubA.class);
				intent.putExtra("NotificationType", nIndex);
				intent.putExtra("Title", title);
				intent.putExtra("Message", msg);
				context.startService(intent);
	    	}
    	}		
    	break;
    	
    	case 2:
    	{
        	Log.d(TAG, "ForegroundServiceSubB.start");
	    	if (ForegroundServiceSubB.getInstance() != null)
	    	{
				ForegroundServiceSubB.getInstance().handleCommand(nIndex, title, msg);
	    	}
	    	else
	    	{
				Intent intent = new Intent(ForegroundServiceSubB.ACTION_FOREGROUND);						
				intent.setClass(context, ForegroundServiceSubB.class);
				intent.putExtra("NotificationType", nIndex);
				intent.putExtra("Title", title);
				intent.putExtra("Message", msg);
				context.startService(intent);
	    	}
    	}		
    	break;
    	}
    }
	
}
