/*
 * Robolectric tests for local notifications. doStartPush, doStartPushOne and the doStopPush calls
 * reach NotificationServices' alarms through SDKService. A boot broadcast sets kept messages
 * again, TDNotification handles its scheduling and notification 110, and the three foreground
 * services hold notifications 100 to 102. Alarms are read from the shadow AlarmManager and fired
 * by sending their PendingIntent, then draining the main looper. Posted notifications are read
 * back from the shadow NotificationManager, so each test sees the state its own calls left.
 */
package com.rentetix.projectj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

    private static final long HOUR = 3600000L;

    private MainActivity activity;
    private SDKService sdk;
    private AlarmManager alarmManager;
    private NotificationManager notificationManager;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read after setup, since the activity's onCreate is where an SDKService is built.
        sdk = SDKService.getInstance();
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    private List<Long> alarmTimes() {
        List<Long> times = new ArrayList<Long>();
        for (ScheduledAlarm alarm : alarms()) {
            times.add(alarm.triggerAtTime);
        }
        return times;
    }

    private static String push(String title, String message, long time, int interval) {
        // Builds the JSON that doStartPush takes, with Time in epoch millis; values are not
        // escaped, so test strings avoid quotes. For example, push("Gift","Ready",5,1) gives
        // {"Title":"Gift","Message":"Ready","Time":5,"Interval":1}. Interval 1 is expected to give
        // a daily alarm and 0 a single one.
        return "{\"Title\":\"" + title + "\",\"Message\":\"" + message + "\",\"Time\":" + time + ",\"Interval\":" + interval + "}";
    }

    /** Fires the alarm and returns the rotating AlarmReceiver notification it posted. */
    private Notification fire(ScheduledAlarm alarm) throws Exception {
        // Snapshot taken before firing, so a notification that was already posted under 1000..1002
        // is not returned again. fire returns null when nothing new appears under those ids.
        List<Notification> before = shadowOf(notificationManager).getAllNotifications();
        alarm.operation.send();
        // send() queues the broadcast, and the receiver runs only when the main looper is drained.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id = 1000; id <= 1002; id++) {
            Notification n = shadowOf(notificationManager).getNotification(id);
            if (n != null && !before.contains(n)) {
                return n;
            }
        }
        return null;
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into "null", so a failing assertion shows a
        // readable value rather than throwing NullPointerException.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void startPushSetsAnAlarmThatShowsTheNotification() throws Exception {
        long time = System.currentTimeMillis() + HOUR;
        sdk.jniCall("doStartPush", push("Gift", "Ready", time, 1));
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        // Interval 1 must become a wake-up alarm at exactly the given time, repeating every
        // INTERVAL_DAY.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(time, alarm.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        Notification n = fire(alarm);
        assertEquals("Gift", title(n));
        assertEquals("Ready", text(n));
    }

    @Test
    public void emptyTitleUsesTheMessageForBothAndIntervalZeroIsOnce() throws Exception {
        sdk.jniCall("doStartPush", push("", "Ready", System.currentTimeMillis() + HOUR, 0));
        ScheduledAlarm alarm = alarms().get(0);
        // Interval 0 gives a one-shot alarm, which the shadow reports with interval 0.
        assertEquals(0, alarm.interval);
        Notification n = fire(alarm);
        // An empty title makes the notification use the message for both its title and its text.
        assertEquals("Ready", title(n));
        assertEquals("Ready", text(n));
    }

    @Test
    public void bootSetsKeptMessagesAgainAndMovesPastOnesOneDay() {
        long future = System.currentTimeMillis() + HOUR;
        long past = System.currentTimeMillis() - HOUR;
        sdk.jniCall("doStartPush", push("A", "a", future, 1));
        sdk.jniCall("doStartPush", push("B", "b", past, 0));

        // The boot broadcast makes AlarmReceiver set every kept message again from the "LOH"
        // preferences.
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Calendar moved = Calendar.getInstance();
        moved.setTimeInMillis(past);
        // The expected past time moves forward one calendar day, keeping its clock time. For
        // example, past = now minus 1 hour becomes about now plus 23 hours. Calendar.add handles
        // days that are not exactly 24 hours long.
        moved.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(2, alarms().size());
        assertTrue(alarmTimes().contains(future));
        assertTrue(alarmTimes().contains(moved.getTimeInMillis()));
        NotificationServices kept = NotificationServices.getInstance();
        List<Long> keptTimes = new ArrayList<Long>();
        for (String id : kept.getMessage(activity)) {
            keptTimes.add(kept.getSPTimer(id));
        }
        // The kept time is rewritten to the moved time, and the old past time is no longer stored,
        // so a second reboot would not move it again.
        assertTrue(keptTimes.contains(moved.getTimeInMillis()));
        assertFalse(keptTimes.contains(past));
    }

    @Test
    public void stopPushCancelsEveryAlarmAndForgetsTheMessages() {
        sdk.jniCall("doStartPush", push("A", "a", System.currentTimeMillis() + HOUR, 1));
        sdk.jniCall("doStartPush", push("B", "b", System.currentTimeMillis() + 2 * HOUR, 1));
        assertEquals(2, alarms().size());
        sdk.jniCall("doStopPush", "");
        assertTrue(alarms().isEmpty());
        // doStopPush must also empty the kept messages, or the next boot would set them again.
        assertTrue(activity.getSharedPreferences("LOH", 0).getAll().isEmpty());
    }

    @Test
    public void pushOneIdsCancelOneAloneOrAllTogether() {
        long time = System.currentTimeMillis() + HOUR;
        sdk.jniCall("doStartPush", push("Daily", "d", time, 1));
        // Each doStartPushOne returns a new id even though the time is the same; the +1 and +2 ms
        // offsets let each alarm be told apart by its trigger time.
        String first = sdk.doStartPushOne(push("One", "1", time + 1, 0));
        String second = sdk.doStartPushOne(push("Two", "2", time + 2, 0));
        assertFalse(first.isEmpty());
        assertNotEquals(first, second);
        assertEquals(3, alarms().size());

        sdk.jniCall("doStopPushOne", first);
        // Stopping one id cancels only that alarm; the daily push and the second one-shot remain.
        assertEquals(2, alarms().size());
        assertFalse(alarmTimes().contains(time + 1));

        sdk.jniCall("doStopPushAll", "");
        // doStopPushAll removes the remaining doStartPushOne alarms but leaves the one set by
        // doStartPush, as the remaining trigger time shows.
        assertEquals(1, alarms().size());
        assertEquals(time, alarms().get(0).triggerAtTime);
    }

    @Test
    public void tdNotificationRegistersFiresAndUnregisters() throws Exception {
        // A zone where it is now 12:xx, so that 14:00 and 20:00 are later today and 9:00 is past.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks a GMT offset of 12 minus the UTC hour, so local time is 12:xx. For example, UTC
        // hour 3 gives "GMT+09:00" and UTC hour 20 gives "GMT-08:00". The %+03d format always
        // writes a sign and two digits.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
        try {
            TDNotification.InitContext(activity, activity);
            TDNotification.RegisterNotification(11, 14, 0, 0, "Late", "x");
            TDNotification.RegisterNotification(-1, 14, 0, 0, "Late", "x");
            TDNotification.RegisterNotification(2, 9, 0, 0, "Past", "x");
            // Ids 11 and -1, and a 9:00 time already past today, are each expected to set no
            // alarm.
            assertTrue(alarms().isEmpty());

            TDNotification.RegisterNotification(3, 14, 30, 0, "Tea", "Drink");
            TDNotification.RegisterNotification(10, 20, 0, 0, "Night", "Sleep");
            assertEquals(2, alarms().size());
            // The 14:30 alarm triggers before the 20:00 one, so the earlier trigger time
            // identifies Tea whatever order the shadow lists them in.
            ScheduledAlarm tea = alarms().get(0).triggerAtTime < alarms().get(1).triggerAtTime ? alarms().get(0) : alarms().get(1);
            Notification n = fire(tea);
            assertEquals("Tea", title(n));
            assertEquals("Drink", text(n));

            TDNotification.UnRegisterNotification();
            // UnRegisterNotification must cancel every alarm that RegisterNotification set.
            assertTrue(alarms().isEmpty());
        } finally {
            // Restored in finally, so a failed assertion does not leave later tests in the shifted
            // zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void tdNotificationSendsAndCleansNotification110() {
        TDNotification.InitContext(activity, activity);
        TDNotification.SendNotification(4, "Title", "Body");
        // SendNotification posts at once under id 110, with no alarm in between.
        Notification n = shadowOf(notificationManager).getNotification(110);
        assertEquals("Title", title(n));
        // The content intent must open MainActivity and carry the message and notification type
        // through as extras.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Body", opens.getStringExtra("Message"));
        assertEquals(4, opens.getIntExtra("NotificationType", -1));

        TDNotification.CleanNotification();
        assertNull(shadowOf(notificationManager).getNotification(110));
    }

    @Test
    public void foregroundServicesHoldAndDropTheirNotification() {
        // Each row holds the class, start action, stop action and expected foreground id. The last
        // row spells out the action strings, so a change to those constants would fail the test.
        Object[][] services = {
                {ForegroundService.class, ForegroundService.ACTION_FOREGROUND, ForegroundService.ACTION_BACKGROUND, 100},
                {ForegroundServiceSubA.class, ForegroundServiceSubA.ACTION_FOREGROUND, ForegroundServiceSubA.ACTION_BACKGROUND, 101},
                {ForegroundServiceSubB.class, "com.zenlanor.android.apis.FOREGROUNDSUBB", "com.zenlanor.android.apis.BACKGROUNDSUBB", 102}};
        for (Object[] s : services) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) s[0];
            Intent start = new Intent((String) s[1]).putExtra("Title", "Guard").putExtra("Message", "On duty");
            // startCommand calls onStartCommand with the start intent, whose action makes the
            // service go foreground.
            Service service = Robolectric.buildService(cls, start).create().startCommand(0, 1).get();
            assertEquals(s[3], shadowOf(service).getLastForegroundNotificationId());
            assertEquals("Guard", title(shadowOf(service).getLastForegroundNotification()));

            if (service instanceof ForegroundServiceSubB) {
                // getInstance is non-null after create, and the last action was foreground, so
                // handleCommand rebuilds the notification with the new text.
                ForegroundServiceSubB.getInstance().handleCommand(1, "Update", "New");
                assertEquals("Update", title(shadowOf(service).getLastForegroundNotification()));
            }
            // A start command with the background action changes the stored action, which drops
            // the foreground state.
            service.onStartCommand(new Intent((String) s[2]), 0, 2);
            assertTrue(shadowOf(service).isForegroundStopped());
        }
    }

    @Test
    public void foregroundNotificationsOpenTheAppWithTheirLatestTextUntilTheServiceIsDestroyed() throws Exception {
        TDNotification.InitContext(activity, activity);
        TDNotification.SendNotification(4, "Title", "Body");
        ForegroundService first = Robolectric.buildService(ForegroundService.class,
                new Intent(ForegroundService.ACTION_FOREGROUND).putExtra("Title", "Guard")).create().startCommand(0, 1).get();
        ForegroundServiceSubA second = Robolectric.buildService(ForegroundServiceSubA.class,
                new Intent(ForegroundServiceSubA.ACTION_FOREGROUND).putExtra("Title", "Watch")).create().startCommand(0, 1).get();
        second.onStartCommand(new Intent(ForegroundServiceSubA.ACTION_FOREGROUND).putExtra("Title", "Patrol"), 0, 2);
        ForegroundService.getInstance().handleCommand(1, "Update", "New");

        // Each service class keeps its own text. The update through ForegroundService changes its
        // own notification but not SubA's "Patrol" or notification 110's "Body".
        assertEquals("Update", shadowOf(shadowOf(first).getLastForegroundNotification().contentIntent).getSavedIntent().getStringExtra("Title"));
        assertEquals("Patrol", shadowOf(shadowOf(second).getLastForegroundNotification().contentIntent).getSavedIntent().getStringExtra("Title"));
        assertEquals("Body", shadowOf(shadowOf(notificationManager).getNotification(110).contentIntent).getSavedIntent().getStringExtra("Message"));

        first.onDestroy();
        second.onDestroy();
        // onDestroy clears the static instance, so getInstance returns null after destruction.
        assertNull(ForegroundService.getInstance());
        assertNull(ForegroundServiceSubA.getInstance());
    }
}
