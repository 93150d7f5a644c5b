/*
 * Schedules local notifications through AlarmManager so that AlarmReceiver gets a broadcast at a
 * given wall-clock time. The three register methods differ only in their extras: none, raw image
 * bytes, or an image URL. Every registration adds its notifyID to a JSON array stored in Prefs
 * under "LocalNotificationHistory", which CancelAllNotify reads to cancel each alarm. notifyID is
 * also the PendingIntent request code, so registering the same id again replaces the earlier
 * alarm, and CancelNotify can rebuild a matching PendingIntent from the id alone.
 */
package com.pribevan.mars.LocalNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalNotificationPlugin {
    private static LocalNotificationPlugin _instance = null;
    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static LocalNotificationPlugin Instance() {
        if (_instance == null) {
            _instance = new LocalNotificationPlugin();
        }
        return _instance;
    }

    // register
    public void RegisterNotify(String iconName, int notifyID, String title, String msg, long time) {
        // save notifyID
        RecordNotifyID(notifyID);

        Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);

        intent.putExtra("notifyID", notifyID);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        // The icon is looked up by name among the drawable resources and passed on as a resource
        // id.
        intent.putExtra("iconID", UjTools.GetResourceId("drawable", iconName)); // drawable/

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same id.
        PendingIntent pending = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //create alarm
        AlarmManager alarmManager = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(MarsMain.Instance().GetContext().ALARM_SERVICE);
        // RTC_WAKEUP treats time as epoch milliseconds and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pending);
    }

    //取消通知
    public void CancelNotify(int notifyID) {
        Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);
        // PendingIntent matching ignores extras, so a bare intent with the same target class and
        // request code matches the registered one.
        PendingIntent pending = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, intent, 0);
        AlarmManager alarmManager = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(MarsMain.Instance().GetContext().ALARM_SERVICE);
        // Cancels only the pending alarm; the id stays in the history and a notification already
        // shown is not removed.
        alarmManager.cancel(pending);
    }

    //取消所有通知
    public void CancelAllNotify() {

        // An empty value means no id has ever been recorded.
        String cacheNotifyIDStr = Prefs.Instance().GetValue("LocalNotificationHistory", "");

        if (cacheNotifyIDStr.equals("") == false) {
            List<Integer> historyArray = new ArrayList();

            try {
                JSONArray ja = new JSONArray(cacheNotifyIDStr);
                for (int i = 0; i < ja.length(); i++) {
                    historyArray.add(ja.getInt(i));
                }
            } catch (JSONException j) {
                // On a parse error, ids read before the bad entry are still cancelled below.
                UjLog.LogWarn(j.getMessage());
            }

            // The history is not cleared afterwards, so ids remain after cancellation.
            for (int i = 0; i < historyArray.size(); i++) {
                CancelNotify(historyArray.get(i));
            }
        }
    }


    // 大圖註冊
    public void RegisterNotifyWithImage(String iconName, int notifyID, String title, String msg, long time, byte[] image) {

        // save notifyID
        RecordNotifyID(notifyID);

        Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);

        intent.putExtra("notifyID", notifyID);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        // The bytes travel inside the alarm intent, and AlarmReceiver decodes them as the big
        // picture.
        intent.putExtra("image", image);
        intent.putExtra("iconID", UjTools.GetResourceId("drawable", iconName)); // drawable/


        PendingIntent pending = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //create alarm
        AlarmManager alarmManager = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(MarsMain.Instance().GetContext().ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pending);
    }

    public void RegisterNotifyWithURL(String iconName, int notifyID, String title, String msg, long time, String url) {

        // save notifyID
        RecordNotifyID(notifyID);

        Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);

        intent.putExtra("notifyID", notifyID);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        // AlarmReceiver downloads the image from this URL when the alarm fires, not at
        // registration.
        intent.putExtra("url", url);
        intent.putExtra("iconID", UjTools.GetResourceId("drawable", iconName)); // drawable/


        PendingIntent pending = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //create alarm
        AlarmManager alarmManager = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(MarsMain.Instance().GetContext().ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pending);
    }

    /**
     * Reads, adds to and rewrites the stored array without duplicates: stored "[3,7]" with id 7
     * stays "[3,7]", and with id 9 becomes "[3,7,9]".
     */
    private void RecordNotifyID(int notifyID) {
        String cacheNotifyIDStr = Prefs.Instance().GetValue("LocalNotificationHistory", "");
        List<Integer> historyArray = new ArrayList();
        if (cacheNotifyIDStr.equals("") == false) {
            try {
                JSONArray ja = new JSONArray(cacheNotifyIDStr);
                for (int i = 0; i < ja.length(); i++) {
                    historyArray.add(ja.getInt(i));
                }
            } catch (JSONException j) {
                // After a parse error, entries past the bad one are dropped when the list is
                // written back below.
                UjLog.LogWarn(j.getMessage());
            }
        }

        if (historyArray.contains(notifyID) == false) {
            historyArray.add(notifyID);
        }

        JSONArray newja = new JSONArray(historyArray);
        Prefs.Instance().SetValue("LocalNotificationHistory", newja.toString());
    }
}
