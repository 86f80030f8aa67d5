/*
 * Keeps app settings and the login, push and P2P connection parameters as key-value entries in one
 * preferences file, named from the application package name plus a fixed suffix. Each getter opens
 * that file through the application context and returns the stored value, or a fixed default when
 * the key has never been written. Each saver writes one key and commits it synchronously, so a
 * getter called afterwards in the same process reads the new value. Nothing is cached in fields:
 * every call looks the preferences file up again. Only the alarm switch saver does more than
 * store, since it also broadcasts the new value.
 */
package com.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.MaApplication;

/**
 * The key constants are public, so other code can read or write these entries directly by name in
 * the same file and bypass the typed getters and their defaults.
 */
public class SharedPreferencesUtil {

	/**
	 * Despite its name, this key holds the auto-login flag used by isAutoLogin and saveAutoLogin.
	 */
	public static final String SP_IS_LOGIN = "SP_IS_LOGIN";
    public static final String SP_IS_DOUBLE_PUSH = "SP_IS_DOUBLE_PUSH";
	public static final String SP_LOGIN_IP = "SP_LOGIN_IP";
	public static final String SP_LOGIN_PORT = "SP_LOGIN_PORT";
	/**
	 * Holds the int read by getLoginDbKeyId and written by saveLoginDbKeyId, so search by the
	 * constant rather than by the method name.
	 */
	public static final String SP_LOGIN_ID = "SP_LOGIN_ID";
	public static final String SP_LOGIN_USER_ID = "SP_LOGIN_USER_ID";
	public static final String SP_LOGIN_USER_PWD = "SP_LOGIN_USER_PWD";
	public static final String SP_LOGIN_MODE = "SP_LOGIN_MODE";
	public static final String SP_LOGIN_P2P_ADDR = "SP_LOGIN_P2P_ADDR";
	public static final String SP_LOGIN_P2P_FLAG = "SP_LOGIN_P2P_FLAG";
	public static final String SP_DEVICE_UUID = "SP_DEVICE_UUID";
	public static final String SP_LOGIN_DEV_VERSION = "SP_LOGIN_DEV_VERSION";
	/**
	 * The stored device type also steers StringUtil.matchLocalStr, which numbers repeated DE
	 * entries only when this value is 2.
	 */
	public static final String SP_LOGIN_DEV_TYPE = "SP_LOGIN_DEV_TYPE";
	
	public static final String SP_PUSH_IP = "SP_PUSH_IP";
	public static final String SP_PUSH_PORT = "SP_PUSH_PORT";
	public static final String SP_PUSH_ID = "SP_PUSH_ID";
	public static final String SP_PUSH_TOKEN = "SP_PUSH_TOKEN";
	public static final String SP_LOGIN_DEV = "SP_LOGIN_DEV";
	
	public static final String SP_CMS_IP = "SP_CMS_IP";
	public static final String SP_ALARM_SWITCH = "SP_ALARM_SWITCH";
	public static final String SP_ALARM_SOUND = "SP_ALARM_SOUND";
	public static final String SP_GESTURELOCK_SWITCH = "SP_GESTURELOCK_SWITCH";
	/**
	 * The string itself is the key on disk, so changing its spelling would make every previously
	 * saved gesture password unreadable.
	 */
	public static final String SP_GESTRUELOCK_PWD = "SP_GESTRUELOCK_PWD";

	
	/** 获取配置文件名 */
	public static String getPreferencesName() {
		// Every method below passes this name, so all keys share one file; changing the suffix
		// would leave already stored values behind in the old file.
		return MaApplication.getAppPackageName()+"_preferences";
	}
	
	/** 存储手势解锁密码 */
	public static void saveGestureLockPwd(String pwd) {		
		// Only the two gesture password methods open the file with MODE_MULTI_PROCESS; all the
		// others use MODE_PRIVATE on the same file name.
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		Editor editor = sharedPreferences.edit();
		editor.putString(SP_GESTRUELOCK_PWD, pwd);
		// commit blocks until the value is written and returns only then, which is why reads
		// issued straight after a save see the new value.
		editor.commit();
	}
	
	/** 获取手势解锁密码 */
	public static String getGestureLockPwd() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		// An empty string means no gesture password has been saved yet.
		return sharedPreferences.getString(SP_GESTRUELOCK_PWD, "");
	}
	
	/** 存储报警开关 */
	public static void saveAlarmSwitch(boolean flag) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(SP_ALARM_SWITCH, flag);
		// The value is committed before the broadcast goes out, so a receiver that calls
		// getAlarmSwitch while handling it already reads the new value.
		editor.commit();
		
		// 发送广播，通知控制报警开关
		Intent intent = new Intent(IntentUtil.ACTION_SETTING_PARAM);
		// SETTING_WHAT names the changed setting, and the extra keyed by that same name carries
		// its value; both use SETTING_ISALARM here, so the two strings must stay equal.
		intent.putExtra("SETTING_WHAT", "SETTING_ISALARM");
		intent.putExtra("SETTING_ISALARM", flag);
		MaApplication.getContext().sendBroadcast(intent);
	}
	
	/** 获取报警开关 */
	public static boolean getAlarmSwitch() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// Defaults to true: alarms count as enabled until a false value is saved.
		return sharedPreferences.getBoolean(SP_ALARM_SWITCH, true);
	}
	
	/** 存储手势解锁开关 */
	public static void saveGestureSwitch(boolean flag) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(SP_GESTURELOCK_SWITCH, flag);
		editor.commit();
	}
	
	/** 获取手势解锁开关 */
	public static boolean getGestureSwitch() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// Defaults to false, so the gesture lock is off until saveGestureSwitch(true) is called.
		return sharedPreferences.getBoolean(SP_GESTURELOCK_SWITCH, false);
	}
	
	/** 存储报警铃声自定义路径 */
	public static void saveAlarmSoundPath(String path) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(SP_ALARM_SOUND, path);
		editor.commit();
	}
	
	/** 获取报警铃声自定义路径 */
	public static String getAlarmSoundPath() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// An empty string means no custom alarm sound path has been saved.
		return sharedPreferences.getString(SP_ALARM_SOUND, "");
	}
	
	/** 获取登录方式 */
	public static boolean getLoginMode() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// Stored as a boolean, so only two login modes can be recorded; before the first save this
		// returns false.
		return sharedPreferences.getBoolean(SP_LOGIN_MODE, false);
	}
	
	/** 存储登录方式 */
	public static void saveLoginMode(boolean flag) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(SP_LOGIN_MODE, flag);
		editor.commit();
	}
	
	/** 获取自动登陆标志 */
	public static boolean isAutoLogin() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// Returns false until saveAutoLogin(true) has been called.
		return sharedPreferences.getBoolean(SP_IS_LOGIN, false);
	}
	
	/** 存储自动登陆标志 */
	public static void saveAutoLogin(boolean flag) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(SP_IS_LOGIN, flag);
		editor.commit();
	}

    /**
     * Reads the double-push flag, which is false until setIsDoublePush stores true.
     */
    public static boolean isDoublePush() {
        SharedPreferences sharedPreferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(SP_IS_DOUBLE_PUSH, false);
    }

    /**
     * Named set rather than save, unlike the other writers, but it commits synchronously in the
     * same way.
     */
    public static void setIsDoublePush(boolean isDouble) {
        SharedPreferences sharedPreferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(SP_IS_DOUBLE_PUSH, isDouble);
        editor.commit();
    }
	
	/** 获取服务器IP */
	public static String getLoginIp() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        // Falls back to a built-in server address when no IP has been saved; getPushIp uses the
        // same fallback under its own key.
        return sharedPreferences.getString(SP_LOGIN_IP, "203.0.113.10");
	}
	
	/** 存储服务器IP */
	public static void saveLoginIp(String ip) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(SP_LOGIN_IP, ip);
		editor.commit();
	}

	/** 获取登录服务器端口 */
	public static int getLoginPort() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// Defaults to 18034, the same default as getPushPort, so login and push use one port until
		// either is saved separately.
		return sharedPreferences.getInt(SP_LOGIN_PORT, 18034);
	}
	
	/** 存储登录服务器端口 */
	public static void saveLoginPort(int port) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(SP_LOGIN_PORT, port);
		editor.commit();
	}
	
	/** 获取登录id index*/
	public static int getLoginDbKeyId() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// Returns 0 when no index has been saved yet.
		return sharedPreferences.getInt(SP_LOGIN_ID, 0);
	}
	
	/** 存储登录id index*/
	public static void saveLoginDbKeyId(int id) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(SP_LOGIN_ID, id);
		editor.commit();
	}
	
	/** 获取用户名 */
	public static String getLoginUserId() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// 默认用户名为admin
		return sharedPreferences.getString(SP_LOGIN_USER_ID, "admin");
	}
	
	/** 存储用户名 */
	public static void saveLoginUserId(String userId) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(SP_LOGIN_USER_ID, userId);
		editor.commit();
	}
	
	/** 获取用户密码 */
	public static String getLoginUserPwd() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// Falls back to a fixed built-in password when none has been saved.
		return sharedPreferences.getString(SP_LOGIN_USER_PWD, "012345");
	}
	
	/** 存储用户密码 */
	public static void saveLoginUserPwd(String userPwd) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(SP_LOGIN_USER_PWD, userPwd);
		editor.commit();
	}
	
	/** 获取P2P地址 */
	public static String getLoginP2pAddr() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// An empty string means no P2P address is stored.
		return sharedPreferences.getString(SP_LOGIN_P2P_ADDR, "");
	}
	
	/** 存储P2P地址 */
	public static void saveLoginP2pAddr(String addr) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(SP_LOGIN_P2P_ADDR, addr);
		editor.commit();
	}
	
	/** 获取P2P认证码 */
	public static String getLoginP2pFlag() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// An empty string means no P2P authentication code is stored.
		return sharedPreferences.getString(SP_LOGIN_P2P_FLAG, "");
	}
	
	/** 存储P2P认证码 */
	public static void saveLoginP2pFlag(String flag) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(SP_LOGIN_P2P_FLAG, flag);
		editor.commit();
	}
	
	/** 获取UUID */
	public static String getDeviceUuid() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// An empty string means no UUID has been saved yet.
		return sharedPreferences.getString(SP_DEVICE_UUID, "");
	}
	
	/** 存储UUID */
	public static void saveDeviceUuid(String uuid) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(SP_DEVICE_UUID, uuid);
		editor.commit();
	}
	
	/** 获取登录设备版本 */
	public static int getLoginDevVersion() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// Returns -1 when no device version has been recorded.
		return sharedPreferences.getInt(SP_LOGIN_DEV_VERSION, -1);
	}
	
	/** 存储登录设备版本 */
	public static void saveLoginDevVersion(int version) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(SP_LOGIN_DEV_VERSION, version);
		editor.commit();
	}
	
	/** 获取登录设备类型 */
	public static int getLoginDevType() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// Returns -1 when no device type has been recorded, which takes the plain naming branch in
		// StringUtil.matchLocalStr rather than the type 2 branch.
		return sharedPreferences.getInt(SP_LOGIN_DEV_TYPE, -1);
	}
	
	/** 存储登录设备类型 */
	public static void saveLoginDevType(int type) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(SP_LOGIN_DEV_TYPE, type);
		editor.commit();
	}
	
	/** 获取推送服务器IP */
	public static String getPushIp() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// The push IP key is separate from the login IP key, so saving one leaves the other at its
		// stored value or its default.
		return sharedPreferences.getString(SP_PUSH_IP, "203.0.113.10");
	}
	
	/** 存储推送服务器IP */
	public static void savePushIp(String ip) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(SP_PUSH_IP, ip);
		editor.commit();
	}
	
	/** 获取推送服务器端口 */
	public static int getPushPort() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// Same default port as getLoginPort, read from a separate key.
		return sharedPreferences.getInt(SP_PUSH_PORT, 18034);
	}
	
	/** 存储推送服务器端口 */
	public static void savePushPort(int port) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(SP_PUSH_PORT, port);
		editor.commit();
	}
	
	/** 获取pushid */
	public static String getPushId() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// An empty string means no push id has been saved.
		return sharedPreferences.getString(SP_PUSH_ID, "");
	}
	
	/** 存储pushid */
	public static void savePushId(String pushid) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(SP_PUSH_ID, pushid);
		editor.commit();
	}
	
	/** 获取pushtoken */
	public static String getPushToken() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// An empty string means no push token has been saved.
		return sharedPreferences.getString(SP_PUSH_TOKEN, "");
	}
	
	/** 存储pushtoken */
	public static void savePushToken(String token) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(SP_PUSH_TOKEN, token);
		editor.commit();
	}
	
	/** 获取push登录的dev */
	public static String getLoginDev() {
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		// An empty string means no push login device has been saved.
		return sharedPreferences.getString(SP_LOGIN_DEV, "");
	}
	
	/** 存储push登录的dev */
	public static void saveLoginDev(String loginDev) {		
		SharedPreferences sharedPreferences = 
				MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(SP_LOGIN_DEV, loginDev);
		editor.commit();
	}

}
