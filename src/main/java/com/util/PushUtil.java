/*
 * Posts the app's system notifications and checks or opens the app's notification settings, all
 * through the application context from MaApplication. notifyMessage and notifyAlarmMessage each
 * build a notification whose tap opens MaRestartAppActivity with a TARGET_ACTIVITY extra. Both
 * post under the same id 65296, so each post replaces whatever the other one last showed, and on
 * API 26 and above both use the "ff10" channel. isAlarmCid decides which alarm codes get the raw
 * alarm sound and the video target. isNotificationEnable reports whether posting is allowed,
 * goToSetNotification opens the screen where the user can change that, and getAlarmInfo turns
 * alarm extras carried by an Intent into a StructAlarmInfo.
 */
package com.util;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.MaApplication;
import com.activity.MaRestartAppActivity;
import com.zenratro.StructAlarmInfo;
import com.cyrevik.R;
import com.tech.define.AlarmDef;
import com.tech.util.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class PushUtil
{
    /**
     * 检测应用进程是否已不在运行列表中
     */
    public static boolean isDestroyMainActivity()
    {
        ActivityManager activityManager = (ActivityManager) MaApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = MaApplication.getContext().getPackageName();

        // getRunningAppProcesses can return null, and that case is reported as not destroyed
        // (false) rather than destroyed.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
        {
            return false;
        }

        // Any entry whose process name equals the package name means the app process is still
        // listed, so the result is false; true comes back only when the loop finds no such entry.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
        {
            if (appProcess.processName.equals(packageName))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The ticker is applied only on the pre-O path; on API 26 and above it is not set.
     */
    public static void notifyMessage( String ticker, String title, String content)
    {
        LogUtil.e("notifyMessage");
        NotificationManager manager = (NotificationManager) MaApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(MaApplication.getContext(), MaRestartAppActivity.class);
        intent.putExtra("TARGET_ACTIVITY", "MAIN_ACTIVITY");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and the same target class make this PendingIntent match the ones built in
        // notifyAlarmMessage, so FLAG_UPDATE_CURRENT overwrites their extras: after any later
        // call, tapping an older notification follows the newest TARGET_ACTIVITY and ZONE.
        PendingIntent pIntent = PendingIntent.getActivity(MaApplication.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Below API 26 there are no channels, so sound, vibration and priority come from the
        // builder's defaults and priority settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MaApplication.getContext());
                  builder.setSmallIcon(R.drawable.ic_launcher)
                      .setLargeIcon(BitmapFactory.decodeResource(MaApplication.getContext().getResources(), R.drawable.ic_launcher))
                      .setContentTitle(title)
                      .setContentText(content)
                      .setTicker(ticker)
                      .setOngoing(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_LOW)
                    .setAutoCancel(true);
            builder.setContentIntent(pIntent);
            // Posting again with the same id replaces the notification already shown under it
            // instead of adding a second one.
            manager.notify(65296, builder.build());
        }
        else
        {
            // On API 26 and above the channel's IMPORTANCE_HIGH, not the builder priority, decides
            // how the notification is presented; re-creating an existing id keeps that channel and
            // only updates its name, here to the latest title.
            NotificationChannel channel = new NotificationChannel("ff10", title, NotificationManager.IMPORTANCE_HIGH);
            try
            {
                manager.createNotificationChannel(channel);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MaApplication.getContext(), "ff10");
            builder
                  .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true);
            builder.setContentIntent(pIntent);
            manager.notify(65296, builder.build());
        }
    }

    /**
     * Zone text example: zone number 3 with name "Door" gives alarm_zone + "Door(3)", while an
     * empty name gives alarm_zone + "3".
     */
    public static void notifyAlarmMessage(int strZoneNum, String strZoneName, String strAlarmNum, String devAlias)
    {
        String zone;
        if(!TextUtils.isEmpty(strZoneName))
        {
            zone = MaApplication.getContext().getString(R.string.alarm_zone) + strZoneName + "(" + String.valueOf(strZoneNum)+ ")";
        }
        else
        {
            zone = MaApplication.getContext().getString(R.string.alarm_zone) + String.valueOf(strZoneNum);
        }

        // Starts at alarm_wrong so that any exception from the lookup below leaves that string in
        // place.
        int alarmName = R.string.alarm_wrong;
        try
        {
            alarmName = AlarmDef.ALARM.get(strAlarmNum);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.e( "No this type strAlarmNum = " + strAlarmNum);
        }
        // The title is all_alarm_status followed by the alarm name; the body is the alarm name, a
        // space and the zone text built above.
        String strAlarmTitle = MaApplication.getContext().getString(R.string.all_alarm_status) + MaApplication.getContext().getString(alarmName);
        String strAlarmStatus =  MaApplication.getContext().getString(alarmName)+ " " + zone;

        NotificationManager notificationManager = (NotificationManager) MaApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MaApplication.getContext());
            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(MaApplication.getContext().getResources(), R.drawable.ic_launcher))
                    .setContentTitle(strAlarmTitle)
                    .setContentText(strAlarmStatus)
                    .setTicker(strAlarmTitle)
                    .setOngoing(true)
                    .setDefaults(-2)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_LOW)
                    .setAutoCancel(true);

            Intent intent = new Intent(MaApplication.getContext(), MaRestartAppActivity.class);
            // Both API paths repeat this branch: codes accepted by isAlarmCid get the raw alarm
            // sound and open the video target with the zone number; every other code opens the
            // main target with system defaults.
            if (isAlarmCid(strAlarmNum))
            {
                LogUtil.e("isAlarmCid");
                Uri uri = Uri.parse("android.resource://" + MaApplication.getContext().getPackageName() + "/" + R.raw.alarm);
                builder.setSound(uri);
                intent.putExtra("TARGET_ACTIVITY", "VIDEO_ACTIVITY");
                intent.putExtra("ZONE",strZoneNum);
            }
            else
            {
                LogUtil.e("not isAlarmCid");
                intent.putExtra("TARGET_ACTIVITY", "MAIN_ACTIVITY");
                // Replaces the defaults set on the builder above, so only alarm codes keep those
                // earlier defaults together with the custom sound.
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(MaApplication.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            // Uses the same id as notifyMessage, so an alarm replaces any notification that method
            // posted, and the reverse.
            notificationManager.notify(65296, builder.build());
        } else
        {
            // Here the channel name is the zone name, or the title when the zone name is empty. It
            // uses the same "ff10" id as notifyMessage.
            NotificationChannel channel = new NotificationChannel("ff10",
                    TextUtils.isEmpty(strZoneName) ? strAlarmTitle : strZoneName,
                    NotificationManager.IMPORTANCE_HIGH);
            try
            {
                notificationManager.createNotificationChannel(channel);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MaApplication.getContext(), "ff10");
            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(strAlarmTitle)
                    .setContentText(strAlarmStatus)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true);
            Intent intent = new Intent(MaApplication.getContext(), MaRestartAppActivity.class);
            if (isAlarmCid(strAlarmNum))
            {
                LogUtil.e( "isAlarmCid");
                Uri uri = Uri.parse("android.resource://" + MaApplication.getContext().getPackageName() + "/" + R.raw.alarm);
                // On API 26 and above the channel's sound settings decide what plays, not this
                // builder call.
                builder.setSound(uri);
                intent.putExtra("TARGET_ACTIVITY", "VIDEO_ACTIVITY");
                intent.putExtra("ZONE",strZoneNum);
            } else
            {
                LogUtil.e( "not isAlarmCid");
                intent.putExtra("TARGET_ACTIVITY", "MAIN_ACTIVITY");
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(MaApplication.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            notificationManager.notify(65296, builder.build());
        }
    }
    /**
     * Exact string match against eight fixed codes; null or empty gives false, and a padded form
     * such as " 1100" does not match.
     */
    private static boolean isAlarmCid(String cid)
    {
        if(TextUtils.isEmpty(cid))
            return false;
        return (cid.equals("1100") || cid.equals("1101") ||
                cid.equals("1110") || cid.equals("1120")||
                cid.equals("1131") || cid.equals("1132")||
                cid.equals("1133") || cid.equals("1134"));

    }

    /**
     * 设置中查看消息通知是否允许
     */
    public static boolean isNotificationEnable()
    {
        // Stays true below API 19, and also on the API 19 to 23 path if any reflective step
        // throws.
        boolean notification = true;
        Context context = MaApplication.getContext();
        if (Build.VERSION.SDK_INT >= 19)
        { // 4.4 以上版本
            if (Build.VERSION.SDK_INT >= 24)
            { // 7.0以上版本
                NotificationManagerCompat manager = NotificationManagerCompat.from(context);
                // From API 24 the support library answers directly, so no reflection is needed.
                notification = manager.areNotificationsEnabled();
            }
            else
            {
                // 4.4 to 6.0
                final String CHECK_OP_NO_THROW = "checkOpNoThrow";
                final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

                AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

                ApplicationInfo appInfo = context.getApplicationInfo();

                String pkg = context.getApplicationContext().getPackageName();

                int uid = appInfo.uid;

                Class<?> appOpsClass = null;

                try
                {
                    appOpsClass = Class.forName(AppOpsManager.class.getName());

                    // noinspection JavaReflectionMemberAccess
                    Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);

                    Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

                    // OP_POST_NOTIFICATION is a static field, so the object passed to get is
                    // ignored and the class value is read.
                    int value = (int) opPostNotificationValue.get(Integer.class);

                    // Enabled only when the returned mode equals MODE_ALLOWED; any other mode
                    // gives false.
                    notification = ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return notification;
    }

    /**
     * 跳到设置中推送开关页面
     */
    public static void goToSetNotification(Context context)
    {
        Intent intent;
        // API 26 and above opens the app's notification settings page directly; older versions
        // fall back to the app details page, where notifications can be switched.
        if (Build.VERSION.SDK_INT >= 26)
        {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID", context.getApplicationInfo().uid);
        }
        else if (Build.VERSION.SDK_INT >= 19)
        {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // On API 19 to 25 the package is passed as a "package:" URI string; below 19 the same
            // URI is built with Uri.fromParts.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        else
        {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        try
        {
            // startActivity throws when no activity can handle the intent; the exception is only
            // printed, so the caller gets no signal that nothing opened.
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The zone defaults to -1 when absent. An unknown alarm code falls back to alarm_wrong, as in
     * notifyAlarmMessage.
     */
    public static StructAlarmInfo getAlarmInfo(Intent data)
    {
        StructAlarmInfo alarmInfo = new StructAlarmInfo();
        // The alarm's device id is taken from the logged-in user id, not from the Intent.
        alarmInfo.alarmDevId = SharedPreferencesUtil.getLoginUserId();
        alarmInfo.relateIpcId = data.getStringExtra("IT_DEV_ID");
        alarmInfo.zoneNum = data.getIntExtra("ALARM_ZONE",-1);
        // Assigned to an Integer and checked for null, so a missing code falls back without
        // throwing, unlike the int assignment in notifyAlarmMessage.
        Integer alarmName = AlarmDef.ALARM.get(data.getStringExtra("ALARM_CID"));
        alarmInfo.alarmCodeName = MaApplication.getContext().getString(alarmName != null ? alarmName : R.string.alarm_wrong);
        alarmInfo.alarmTime = data.getStringExtra("ALARM_TIME");
        alarmInfo.alarmSubDevAlias = data.getStringExtra("ALARM_ZONE_NAME");
        return  alarmInfo;
    }
}
