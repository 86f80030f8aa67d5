package com.cyrevik;

/**
 * 宏定义
 *
 */
public class AppDef {

    public static final String DEFAULT_USER_ID = "admin";
    public static final String DEFAULT_USER_PWD = "012345";
    /**
     * Lock password; an empty string here is compared elsewhere, so keep the type a String.
     */
    public static final String CONFIG_LOCK_PSW = "";               // set the configure pssword, " " for not off screen.
    public static final int NOTIFICATION_ID = 0x8000;
    public static final int NOTIFICATION_ALARM_ID = 0xff10;
    public static final String NOTIFICATION_PUSH_CHANNEL_ID = "ff10";
    /**
     * Double push makes PushService drop alarms without an Aid or with an Aid already stored.
     */
    public static final boolean IS_CONFIG_DOUBLE_PUSH = true;     // set if use double push, true for yes, false for no,
    public static final boolean IS_CONFIG_IPC = true;
    public static final boolean IS_CONFIG_PRE = false;
    public static final boolean IS_CONFIG_LOCK = false;
    public static final boolean IS_CONFIG_PTZ_MIRROR = false;

    /**
     * Refers to PUSH_MODE_FCM below; the legal values are the PUSH_MODE_ constants 0 to 3.
     */
    public static final int PUSH_MODE_SELECT = AppDef.PUSH_MODE_FCM;    // set the push mode, xinge: 2, jiguang: 1, mei an: 0
    public static final String IPC_PREFIX = "NTIP";                     // the IPC prefixal, DS_, 2_, NTIP_

    public static final int PUSH_MODE_MEIAN = 0;
    public static final int PUSH_MODE_JIGUANG = 1;
    public static final int PUSH_MODE_XINGE = 2;
    public static final int PUSH_MODE_FCM = 3;
    public static final String SERVER_IP = "203.0.113.10";         // sever ip for push
    public static final int SERVER_PORT = 18034;                   // push server port

    /**
     * Derived from the port: 18034 - 18008 gives 26, so changing SERVER_PORT changes this number
     * too.
     */
    public static final int APP_PUSH_NUM = SERVER_PORT - 18008;
}
