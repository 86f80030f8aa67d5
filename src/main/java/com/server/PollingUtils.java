/*
 * Schedules and cancels repeating AlarmManager alarms that start a Service. Every PendingIntent
 * uses request code 0 and FLAG_UPDATE_CURRENT, so a second start with a matching intent replaces
 * the first alarm's intent rather than adding another. stopPollingService cancels an alarm when
 * its class and action match.
 */
package com.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 轮询的工具类
 *
 */
public class PollingUtils {
    /**
     * The interval is given in seconds and passed to setRepeating as seconds * 1000 milliseconds,
     * starting at triggerAtTime.
     */
    public static void startPollingService(Context context, int seconds,
                                           Class<?> cls, String action) {
        // 获取AlarmManager系统服务
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // 包装需要执行Service的Intent
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 触发服务的起始时间
        long triggerAtTime = SystemClock.elapsedRealtime();

        // 使用AlarmManger的setRepeating方法设置定期执行的时间间隔（seconds秒）和需要执行的Service
        manager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, seconds * 1000, pendingIntent);
    }

    /**
     * Uses the caller's intent as given, so its component and action decide which alarm a later
     * cancel matches.
     */
    public static void startPollingService(Context context, Intent intent, int seconds, Class<?> cls) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerAtTime = SystemClock.elapsedRealtime();
        manager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, seconds * 1000, pIntent);
    }

    /**
     * Rebuilds an intent with the same class and action so the PendingIntent lookup finds the
     * scheduled alarm to cancel.
     */
    public static void stopPollingService(Context context, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(pendingIntent);
    }
}
