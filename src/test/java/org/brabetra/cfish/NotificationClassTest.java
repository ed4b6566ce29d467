/*
 * Checks that NotificationClass turns a JSON message into one exact RTC_WAKEUP alarm per id, shows
 * the notification when that alarm fires, and cancels alarms and shown notifications. It also
 * checks that init cancels alarms whose ids survive only in SharedPreferences. setUp empties the
 * static channel and id set before init, so every test starts with a fresh channel and no known
 * ids.
 */
package org.brabetra.cfish;

import static org.brabetra.cfish.SDKHandleClassTest.runMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationClassTest
{
	Activity activity;
	AlarmManager alarms;
	NotificationManager notifications;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		alarms = activity.getSystemService(AlarmManager.class);
		notifications = activity.getSystemService(NotificationManager.class);
		NotificationClass.channel = null;
		NotificationClass.pendingAlarmIds.clear();
		NotificationClass.init(activity);
	}

	/**
	 * The time is in seconds: message(5, 120) must give an alarm 120_000 ms ahead.
	 */
	static String message(int id, int time)
	{
		return "{\"id\":" + id + ",\"time\":" + time + ",\"title\":\"Fish are biting\",\"message\":\"Come back\"}";
	}

	@Test
	public void oneExactAlarmPerIdShowsTheNotificationWhenItFires() throws Exception
	{
		long before = System.currentTimeMillis();
		NotificationClass.SetMessage(message(5, 60));
		// A second message with the same id replaces the first alarm, so only the 120 s one
		// remains.
		NotificationClass.SetMessage(message(5, 120));

		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, scheduled.size());
		ScheduledAlarm alarm = scheduled.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// A window of 0 means the alarm is exact, not batched.
		assertEquals(0, alarm.getWindowLengthMs());
		// The clock is read before and after scheduling, so the trigger time is bounded on both
		// sides.
		assertTrue(alarm.getTriggerAtMs() >= before + 120_000);
		assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 120_000);

		alarm.operation.send();
		// Firing the PendingIntent by hand needs the main looper run before the notification,
		// keyed by the message id 5, can be seen.
		runMainLooper(0);
		Notification shown = shadowOf(notifications).getNotification(5);
		assertEquals("Fish are biting", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.mipmap.notification, shown.getSmallIcon().getResId());
	}

	@Test
	public void cancelAllAndALaterInitCancelTheSavedAlarmsAndTheShownNotifications()
	{
		NotificationClass.SetMessage(message(1, 60));
		NotificationClass.SetMessage(message(2, 90));
		// A notification posted directly shows that CancelAll clears shown notifications as well
		// as alarms.
		notifications.notify(1, new Notification.Builder(activity, "channel_1")
				.setSmallIcon(R.mipmap.notification).build());
		NotificationClass.CancelAll();
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(0, shadowOf(notifications).size());

		// a later run knows the ids only from SharedPreferences
		NotificationClass.SetMessage(message(3, 60));
		// Emptying the in-memory set before init leaves only the saved id 3 to find and cancel.
		NotificationClass.pendingAlarmIds.clear();
		NotificationClass.init(activity);
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}
}
