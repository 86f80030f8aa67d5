package com.util;

/**
 * Broadcast action names shared by the senders and the receivers of the app.
 */
public class IntentUtil {

	/** 摄像机上线, extra "Did" (NetManageAll -> MaAlarmVideoActivity) */
	public static final String ACTION_DEVICE_ONLINE = "com.cyrevik.ACTION_DEVICE_ONLINE";

	/** 设置参数, extras "SETTING_WHAT" and its value (SharedPreferencesUtil -> MaApplication) */
	public static final String ACTION_SETTING_PARAM = "com.cyrevik.ACTION_SETTING_PARAM";

	/** 新的推送报警, extras "ALARM_CID", "ALARM_ZONE", "ALARM_ZONE_NAME", "ALARM_TIME" (PushService -> MaApplication) */
	public static final String ACTION_PUSH_NAME = "com.cyrevik.ACTION_PUSH_NAME";

	/** 推送令牌已更新, the panel must be given the new token (-> MaApplication) */
	public static final String ACTION_UPDATE_PUSH = "com.cyrevik.ACTION_UPDATE_PUSH";

	/** 屏幕关闭, the app pauses its network (-> MaApplication) */
	public static final String ACTION_SCREEN = "com.cyrevik.ACTION_SCREEN";
}
