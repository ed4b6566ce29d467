/*
 * Schedules local notifications from JSON requests and shows them when the alarm fires. SetMessage
 * reads an id and a delay in seconds, then sets an RTC_WAKEUP alarm whose broadcast returns to
 * this receiver with the JSON in an extra. It also records the id in shared preferences. onReceive
 * parses the same JSON again and posts a notification under that id. cancelAll, also run from
 * init, removes shown notifications and every recorded alarm, so all three paths need the static
 * activity set by init.
 */
package org.brabetra.cfish;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NotificationClass extends BroadcastReceiver{

    public static void Init()
    {

    }

    /**
     * Shared context for scheduling, showing and cancelling. onReceive does nothing while it is
     * null, for example when the receiver runs before init.
     */
    static Activity activity;
    public static void init(Activity act)
    {
        activity = act;
        // Clearing at start drops alarms still pending from an earlier run, found through the ids
        // saved in preferences.
        cancelAll();
    }


    public static void SetMessage(String json)
    {
        int id;
        long time;

        Map<String, Object> mapData = SDKHandleClass.getAttachParamDic(json);
        id = (Integer)mapData.get("id");
        // time is a delay in seconds from now. Reading it through Number accepts any numeric type
        // the parser produced.
        time =  ((Number)mapData.get("time")).longValue();

        AlarmManager alarmMgr; PendingIntent alarmIntent;
        alarmMgr = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, NotificationClass.class);
        intent.putExtra("NotificationClass_param", json);
        // The id is the request code, so a second message with the same id updates the same
        // PendingIntent and replaces the earlier alarm instead of adding another.
        alarmIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The id is saved so cancelAll can rebuild the matching PendingIntent later, even after
        // the process restarts.
        pendingAlarmIds.add(String.valueOf(id));
        SharedPreferences sp = activity.getSharedPreferences(SHARE_PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(KEY_ALARM_ID, new HashSet<>(pendingAlarmIds)); // 注意這裡 不能只放 pendingAlarmIds (否則刪除元素後不會改變)
        editor.commit();

        if(Build.VERSION.SDK_INT>=23){
            // Example: time 90 gives a trigger 90000 ms after the current wall-clock time, and
            // RTC_WAKEUP wakes the device for it.
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(time*1000), alarmIntent);
        }
        else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(time*1000), alarmIntent);
        }
    }


    static NotificationChannel channel;
    static final String sID = "channel_1";
    static final String sName = "Notification";
    public void onReceive(Context context, Intent intent) {

        if(intent == null || activity == null) return;

        String notificationJson = null;
        int id = 0;
        String title = null;
        String message = null;
        long time = 0;
        notificationJson = intent.getStringExtra("NotificationClass_param");
        if(notificationJson == null || notificationJson.isEmpty()) return;

        Map<String, Object> mapData = SDKHandleClass.getAttachParamDic(notificationJson);
        // Fields come from the same JSON that SetMessage put in the extra. id also serves as the
        // notification id, so a repeated id replaces the shown notification.
        id = (Integer)mapData.get("id");
        title = (String)mapData.get("title");
        message = (String) mapData.get("message");
        time = ((Number)mapData.get("time")).longValue();

        NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = activity.getIntent();
        // Tapping reopens the activity with the intent it was started with. Request code 1 is
        // shared by every notification, so each one updates this single PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The channel is created once per process and cached in the static field. Android O
            // and later need the channel id passed to the builder.
            if(channel == null)
            {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                channel = new NotificationChannel(sID, sName, importance);
                manager.createNotificationChannel(channel);
                channel.enableVibration(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            }

            builder = new Notification.Builder(activity,sID );
        }
        else
        {
            builder = new Notification.Builder(activity);
        }

        Notification nt =	builder.setContentTitle(title)
                .setContentText(message)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.notification)
                .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.app_icon))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setNumber(1)
                .build();

        manager.notify(id, nt);
    }

    public static void CancelAll()
    {
        cancelAll();
    }

    static final String SHARE_PREFERENCE_NOTIFICATION = "SHARE_PREFERENCE_NOTIFICATION";
    static final String KEY_ALARM_ID = "KEY_ALARM_ID";
    static Set<String> pendingAlarmIds = new HashSet<>();
    static void cancelAll()
    {
        NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Shown notifications are cleared first. Alarms below are matched only by component and
        // request code, so a bare intent without the JSON extra still finds them.
        manager.cancelAll();

        AlarmManager alarmMgr = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences sp = activity.getSharedPreferences(SHARE_PREFERENCE_NOTIFICATION, Context.MODE_PRIVATE);

        Set<String> idSet = sp.getStringSet(KEY_ALARM_ID, null);
        if (idSet != null) {
            for (String id_str : idSet) {
                Intent intent = new Intent(activity, NotificationClass.class);
                PendingIntent p = PendingIntent.getBroadcast(activity,
                        Integer.valueOf(id_str), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmMgr.cancel(p);
            }
        }
        // The in-memory set and the stored set are both emptied so the two stay in step.
        pendingAlarmIds.clear();
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(KEY_ALARM_ID, new HashSet<>(pendingAlarmIds)); // 不能把 pendingAlarmIds 傳進去ＲＡＷ (不會更改）
        editor.commit();
    }
}
