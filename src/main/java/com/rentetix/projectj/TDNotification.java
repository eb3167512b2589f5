/*
 * Schedules local notifications through AlarmManager and posts or clears an immediate
 * notification, using a context and activity stored once by InitContext. RegisterNotification sets
 * a one-shot wake-up alarm for a clock time later today that broadcasts to AlarmReceiver, keyed by
 * notification type. UnRegisterNotification cancels every type slot. SendNotification shows a
 * notification at once that opens MainActivity, and CleanNotification removes it.
 */
package com.rentetix.projectj;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zenlanor.miniguardians.R;

import java.util.Calendar;

public class TDNotification {

	// constant number
	private static final int NOTIFICATION_BASE_NUMBER = 110;
	private static final int NOTIFICATION_TYPE_MIN = 0;
	/**
	 * Inclusive bounds: types 0 through 10, eleven values, each also used as the alarm's
	 * PendingIntent request code.
	 */
	private static final int NOTIFICATION_TYPE_MAX = 10;
	
	// main activity
	private static Context mContext = null;
	/**
	 * Set by InitContext and read by each other method, so InitContext must run first, or the
	 * service lookups below throw NullPointerException.
	 */
	private static Activity mMainActivity = null;
	
	// init context
	public static void InitContext(Context context, Activity activity){
		mContext = context;
		mMainActivity = activity;
	}

	// register notification to system
	public static void RegisterNotification(int notificationType, int hour, int minute, int second, String title, String msg) {

		// check parameter
		if (notificationType < NOTIFICATION_TYPE_MIN || notificationType > NOTIFICATION_TYPE_MAX){
			Log.e("Unity_Plug", "notificationType is invalid; notificationType: "+ notificationType);
			return;
		}

		// get calendar instance
		Calendar calendar = Calendar.getInstance();
		// clear calendar
		calendar.clear();
		// set time
		calendar.setTimeInMillis(System.currentTimeMillis());
		// set alarm time
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		// Only hour, minute and second are replaced, so the date and current millisecond stay and
		// the trigger is that clock time today.
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		// info out
		Log.v("Unity_Plug", "register notification:"+notificationType + ";" + hour + ";;" +
				minute + ";;" + second + ";;" + calendar.getTimeInMillis() + ";;" +
				System.currentTimeMillis() + ";;" + title + ";;" + msg);

		// if time early to now, don't register
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()){
			// Past times are dropped, not moved to tomorrow: at 14:30 a request for 9:00:00
			// returns here with nothing scheduled.
			return;
		}
		
		// set
		AlarmManager alarmManager 	= (AlarmManager)mMainActivity.getSystemService(Context.ALARM_SERVICE);
		Intent 		 intent 		= new Intent(mContext, AlarmReceiver.class);
		intent.putExtra("NotificationType", notificationType);
		intent.putExtra("Title", title);
		intent.putExtra("Message", msg);
		// AlarmReceiver builds its notification from "content" alone, split at '+'.
		intent.putExtra("content", title + "+" + msg);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The type is the request code, so registering the same type again replaces its pending
		// alarm, and FLAG_UPDATE_CURRENT swaps in the new extras.
		PendingIntent pendingIntent 		= PendingIntent.getBroadcast(mContext, notificationType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		
		Log.v("Unity_Plug", "register notification ok!");
	}

	// unregister notification 
	public static void UnRegisterNotification() {
		
		Log.v("Unity_Plug", "UnRegisterNotification!");
		
		// set
		AlarmManager alarmManager = (AlarmManager)mMainActivity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mContext,AlarmReceiver.class);
		
		// PendingIntent matching ignores extras, so this bare intent with codes 0 to 10 matches
		// any alarm RegisterNotification can create.
		for(int i = NOTIFICATION_TYPE_MIN; i <= NOTIFICATION_TYPE_MAX; i ++){
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pendingIntent);
		}
	}

	// send notification
	public static void SendNotification(int notificationType, String title, String msg) {

		Log.v("Unity_Plug", "SendNotification:"+ notificationType + ";" + title + ";;" + msg);

		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra("NotificationType", notificationType);
		intent.putExtra("Title", title);
		intent.putExtra("Message", msg);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// One fixed ID, 110, for both this PendingIntent and the notification, so each call
		// replaces the notification already shown instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, NOTIFICATION_BASE_NUMBER, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder notifBuilder = new Notification.Builder(mContext); 
		notifBuilder.setContentIntent(pendingIntent) 
		.setSmallIcon(R.drawable.app_icon) 
		.setLargeIcon(BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.app_icon)) 
		.setTicker(title) 
		.setWhen(System.currentTimeMillis()) 
		.setAutoCancel(true) 
		.setContentTitle(title) 
		.setContentText(msg) 
		.setDefaults(Notification.DEFAULT_SOUND) 
		.setVibrate(new long[] {100,250,100,500});

		NotificationManager notificationmanager = (NotificationManager)mMainActivity.getSystemService(Context.NOTIFICATION_SERVICE); 
		notificationmanager.notify(NOTIFICATION_BASE_NUMBER, notifBuilder.build());
	}

	// clean notification
	public static void CleanNotification() {

		Log.v("Unity_Plug", "CleanNotification!");
		
		NotificationManager notificationmanager = (NotificationManager)mMainActivity.getSystemService(Context.NOTIFICATION_SERVICE); 
		// Removes only ID 110, what SendNotification posted; alarms set by RegisterNotification
		// stay scheduled.
		notificationmanager.cancel(NOTIFICATION_BASE_NUMBER);
	}
}
