package com.rentetix.projectj;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Local push messages. Each message has an id, which is also its alarm's request code; its alarm
 * broadcasts AlarmReceiver.BROADCAST_ACTION with the "content" extra to AlarmReceiver. Messages
 * are kept in the "LOH" preferences (id list, time, content, repeat) so that AlarmReceiver can set
 * them again after a reboot. The ids of the alarms set are kept apart from "LOH", which
 * doStopPush and doStopPushAll clear before cancelling.
 */
public class NotificationServices {
	private static final String TAG = "NotificationServices";
	private static final String MESSAGES = "LOH";
	private static final String ALARMS = "NotificationServicesAlarms";
	private static final String KEY_IDS = "ids";
	private static final String KEY_NEXT_ID = "nextId";
	/** Alarm groups: set through setNotificationManager, or through setNotificationManagerOne. */
	private static final String GROUP_PUSH = "push";
	private static final String GROUP_ONE = "one";

	private static NotificationServices instance = null;

	/** Set by getMessage, read by the getSP* methods that follow it. */
	private SharedPreferences mMessages = null;

	public static synchronized NotificationServices getInstance() {
		if (instance == null) {
			instance = new NotificationServices();
		}
		return instance;
	}

	/**
	 * Sets the alarm for this content at timeMillis, daily when bIsRepeat. A message with the same
	 * content that is already kept keeps its id, so its alarm is replaced, not doubled. Unless
	 * bRestore (AlarmReceiver setting kept messages again after a reboot), the message is kept.
	 */
	public void setNotificationManager(Context context, int nType, String content, long timeMillis,
			boolean bIsRepeat, boolean bRestore) {
		String id = findMessage(context, content);
		if (id == null) {
			id = newId(context);
		}
		// A kept message set by setNotificationManagerOne stays in that group after a reboot.
		String group = getIds(alarms(context), GROUP_ONE).contains(id) ? GROUP_ONE : GROUP_PUSH;
		setAlarm(context, group, id, nType, content, timeMillis, bIsRepeat);
		if (!bRestore) {
			keepMessage(context, id, content, timeMillis, bIsRepeat);
		}
	}

	/**
	 * As setNotificationManager, but each call is a message of its own. Returns its id, which
	 * cancelNotification takes.
	 */
	public String setNotificationManagerOne(Context context, int nType, String content,
			long timeMillis, boolean bIsRepeat, boolean bRestore) {
		String id = newId(context);
		setAlarm(context, GROUP_ONE, id, nType, content, timeMillis, bIsRepeat);
		if (!bRestore) {
			keepMessage(context, id, content, timeMillis, bIsRepeat);
		}
		return id;
	}

	/** Cancels the alarm of one id and forgets its message. An unknown id does nothing. */
	public void cancelNotification(Context context, String id) {
		SharedPreferences alarms = alarms(context);
		for (String group : new String[] { GROUP_ONE, GROUP_PUSH }) {
			if (getIds(alarms, group).contains(id)) {
				cancelGroup(context, group, id);
				SharedPreferences messages = context.getSharedPreferences(MESSAGES, 0);
				Set<String> ids = getIds(messages, KEY_IDS);
				ids.remove(id);
				messages.edit().putStringSet(KEY_IDS, ids).remove(id + "_time")
						.remove(id + "_content").remove(id + "_repeat").commit();
			}
		}
	}

	/** Cancels every alarm set through setNotificationManager. */
	public void cancelNotificationManager(Context context) {
		cancelGroup(context, GROUP_PUSH, null);
	}

	/** Cancels every alarm set through setNotificationManagerOne. */
	public void cancelNotificationManagerOne(Context context) {
		cancelGroup(context, GROUP_ONE, null);
	}

	/** The ids of the kept messages. */
	public Set<String> getMessage(Context context) {
		mMessages = context.getSharedPreferences(MESSAGES, 0);
		return getIds(mMessages, KEY_IDS);
	}

	public long getSPTimer(String id) {
		return mMessages.getLong(id + "_time", 0);
	}

	public String getSPContent(String id) {
		return mMessages.getString(id + "_content", "");
	}

	public boolean getSPRepeat(String id) {
		return mMessages.getBoolean(id + "_repeat", false);
	}

	/** Saves a new time for the kept message with this content (nRepeat 1 or 0). */
	public void setMessageReWriteTime(Context context, long timeMillis, String content, int nRepeat) {
		String id = findMessage(context, content);
		if (id != null) {
			keepMessage(context, id, content, timeMillis, nRepeat == 1);
		}
	}

	private void setAlarm(Context context, String group, String id, int nType, String content,
			long timeMillis, boolean bIsRepeat) {
		Log.d(TAG, "setAlarm " + group + ":" + id + ";" + timeMillis + ";" + bIsRepeat + ";" + content);
		Intent intent = alarmIntent(context);
		intent.putExtra("NotificationType", nType);
		intent.putExtra("content", content);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (bIsRepeat) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeMillis, AlarmManager.INTERVAL_DAY,
					pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
		}
		SharedPreferences alarms = alarms(context);
		Set<String> ids = getIds(alarms, group);
		ids.add(id);
		alarms.edit().putStringSet(group, ids).commit();
	}

	/** Cancels the alarm of one id of the group, or of all of them when onlyId is null. */
	private void cancelGroup(Context context, String group, String onlyId) {
		SharedPreferences alarms = alarms(context);
		Set<String> ids = getIds(alarms, group);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (String id : new HashSet<String>(ids)) {
			if (onlyId == null || onlyId.equals(id)) {
				Log.d(TAG, "cancel " + group + ":" + id);
				// Matching ignores extras, so the bare intent finds the alarm of this request code.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id),
						alarmIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.cancel(pendingIntent);
				pendingIntent.cancel();
				ids.remove(id);
			}
		}
		alarms.edit().putStringSet(group, ids).commit();
	}

	private static Intent alarmIntent(Context context) {
		Intent intent = new Intent(AlarmReceiver.BROADCAST_ACTION);
		intent.setClass(context, AlarmReceiver.class);
		return intent;
	}

	private void keepMessage(Context context, String id, String content, long timeMillis,
			boolean bIsRepeat) {
		SharedPreferences messages = context.getSharedPreferences(MESSAGES, 0);
		Set<String> ids = getIds(messages, KEY_IDS);
		ids.add(id);
		messages.edit().putStringSet(KEY_IDS, ids).putLong(id + "_time", timeMillis)
				.putString(id + "_content", content).putBoolean(id + "_repeat", bIsRepeat).commit();
	}

	/** The id of the kept message with this content, or null. */
	private String findMessage(Context context, String content) {
		SharedPreferences messages = context.getSharedPreferences(MESSAGES, 0);
		for (String id : getIds(messages, KEY_IDS)) {
			if (content.equals(messages.getString(id + "_content", null))) {
				return id;
			}
		}
		return null;
	}

	private String newId(Context context) {
		SharedPreferences alarms = alarms(context);
		int id = alarms.getInt(KEY_NEXT_ID, 1);
		alarms.edit().putInt(KEY_NEXT_ID, id + 1).commit();
		return String.valueOf(id);
	}

	private static SharedPreferences alarms(Context context) {
		return context.getSharedPreferences(ALARMS, 0);
	}

	/** A copy, since the set that SharedPreferences returns must not be changed. */
	private static Set<String> getIds(SharedPreferences prefs, String key) {
		return new HashSet<String>(prefs.getStringSet(key, new HashSet<String>()));
	}
}
