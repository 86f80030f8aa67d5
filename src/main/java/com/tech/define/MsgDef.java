/*
 * Holds the 16-bit command and message codes as named constants, so senders and receivers compare
 * against a name instead of a literal. All but one are char, which is unsigned, so codes above
 * 0x7FFF keep their positive value. Each field is a compile-time constant, so it can label a
 * switch case and is copied into the code that reads it; a changed value reaches callers only
 * after they are recompiled.
 */
package com.tech.define;

public class MsgDef {
	/**
	 * Keep every new code distinct from all existing values, since two equal constants used as
	 * labels in one switch fail to compile.
	 */
	public static final char CP_MSG_ONLINE = 0x3000;
	public static final char CMD_REQ_LOGIN = 0X9A00; // 請求用戶登入
	public static final char CMD_PING = 0x9001;
	public static final char CMD_ALARM_UPDATE = 0x9010;

	/**
	 * The read code 0x9100 and the set code CMD_S_DEV_PARA 0xA100 differ only in the high byte,
	 * and the part variants 0x9101 and 0xA101 follow the same pattern.
	 */
	public static final char CMD_R_DEV_PARA = 0X9100; // 獲取設備配置
	public static final char CMD_R_DEV_PART_PARA = 0X9101;
	public static final char CMD_SEND_SPEED = 0X9020; // 發送錄像備份文件下載的網絡流量

	public static final char CMD_START_VIDEO = 0X9002;
	public static final char CMD_STOP_VIDEO = 0X9003;

	public static final char CMD_R_AUTOSW_STATUS = 0X9B01;

	public static final char CMD_R_LOG = 0X9700; // 獲取日誌列表

	// talk
	public static final char CMD_TALK_OFF = 0x9007;
	/**
	 * Audio and talk on and off run from 0x9004 to 0x9007, followed by talk data at 0x9008; the
	 * CMS talk codes 0x7006 and 0x7007 reuse the same low bytes.
	 */
	public static final char CMD_TALK_ON = 0x9006;
	public static final char CMD_AUDIO_OFF = 0x9005;
	public static final char CMD_AUDIO_ON = 0x9004;
	public static final char CMD_TALK_DATA = 0x9008; // 發送對講數據

	public static final char CMD_DECIVE_TYPE = 0X9009;

	public static final char CMD_JSON = 0X1235;
	public static final char CMD_XML = 0X1234;
	public static final char CMD_TIME_OUT = 0X2FFF;
	public static final char CMD_P2P_INIT_FINISHED = 0X2FFD;
	/**
	 * 0xAA55 is 43605, beyond the signed 16-bit range, so char matters here: stored as a short it
	 * would read -21931.
	 */
	public static final char ALL_HEAD = 0xAA55;

	public static final char CMD_OPEN_DOOR = 0x90A5;
	public static final char CMD_R_DEV_PIC_SIZE = 0xAB00;
	public static final char CMD_S_PANEL_RESTORE = 0Xa755; // 回復主機出廠

	public static final char CMD_S_CHN_ANA = 0xa10f;

	/**
	 * The scene mode read and set codes share low byte 0x07, while the HOME scene pair 0x8021 and
	 * 0x8031 pairs by adding 0x10 instead.
	 */
	public static final char CMD_R_SCENE_MODE = 0X9B07;
	public static final char CMD_S_SCENE_MODE = 0XA907;

	public static final char CMD_R_DEV_INFO = 0X9800; // 獲取設備信息，包括類型
	/**
	 * The only int constant here; 0x413 is 1043 and still compares equal to a char holding the
	 * same code through numeric promotion.
	 */
	public static final int CMD_REPLAY_DAYTLINE_RES = 0X413;

	public static final char CMD_R_PANEL_INFO = 0X9810; // 獲取主機信息

	public static final char CMD_R_ALARMINFO = 0X9600; // 獲取報警配置信息

	public static final char CMD_S_PANEL_STAT = 0XA800; // 設置系統狀態，布防，模式

	public static final char HOME_REQ_SYSTEM = 0X8000; // 請求系統信息，包括布防，模式，告警，在線狀態等
	public static final char HOME_R_SYS_OPT = 0X8001; // 請求系統選項，包括語言等
	public static final char HOME_R_UPDATE_FLAG = 0X8002; // 請求獲取更新標志

	public static final char HOME_R_USER_PARA = 0X8010; // 請求用戶參數
	public static final char HOME_S_USER_PARA = 0X8011; // 設置用戶參數

	/**
	 * Device status read 0x8020 and set 0x8030 follow the same plus 0x10 step as the HOME scene
	 * mode pair.
	 */
	public static final char HOME_R_DEV_STATUS = 0X8020; // 請求設備狀態
	public static final char HOME_S_DEV_STATUS = 0X8030; // 設置設備狀態

	public static final char HOME_R_SCENE_MODE = 0X8021; // 請求場景模式
	public static final char HOME_S_SCENE_MODE = 0X8031; // 設置場景模式

	/**
	 * The all-item reads are not in code order: video is 0x8062 while all info is 0x8064, so refer
	 * to them by name.
	 */
	public static final char HOME_R_ALL_AREA = 0X8060; // 獲取所有防區
	public static final char HOME_R_ALL_DEVICE = 0X8061; // 獲取所有設備
	public static final char HOME_R_ALL_SENSOR = 0X8063; // 獲取所有傳感器
	public static final char HOME_R_ALL_INFO = 0X8064; // 獲取所有信息
	public static final char HOME_R_ALL_VIDEO = 0X8062; // 獲取所有視頻
	public static final char HOME_R_AREA_DEV = 0X8065; // 獲取區域設備

	/**
	 * Add codes 0x8070 to 0x8073 and edit codes 0x8090 to 0x8093 use low digit 0 for area, 1
	 * device, 2 video and 3 sensor. Delete codes use 1 for device and 3 for sensor but 6 for area
	 * and 7 for video, so no delete code can be derived by arithmetic.
	 */
	public static final char HOME_ADD_AREA = 0X8070; // 添加防區
	public static final char HOME_DEL_AREA = 0X8086; // 刪除防區
	public static final char HOME_EDIT_AREA = 0X8090; // 編輯防區

	public static final char HOME_ADD_DEVICE = 0X8071; // 添加設備
	public static final char HOME_DEL_DEVICE = 0X8081; // 刪除設備
	public static final char HOME_EDIT_DEVICE = 0X8091; // 編輯設備

	public static final char HOME_ADD_SENSOR = 0X8073; // 添加傳感器
	public static final char HOME_DEL_SENSOR = 0X8083; // 刪除傳感器
	public static final char HOME_EDIT_SENSOR = 0X8093; // 編輯傳感器

	public static final char HOME_ADD_VIDEO = 0X8072; // 添加視頻
	public static final char HOME_DEL_VIDEO = 0X8087; // 刪除視頻
	public static final char HOME_EDIT_VIDEO = 0X8092; // 編輯視頻

	/**
	 * Login and heartbeat each have a plain and an EX code: 0x1000 and 0x1008, then 0x1002 and
	 * 0x1006.
	 */
	public static final char MSG_CLIENT_LOGIN = 0x1000;
	public static final char MSG_CLIENT_LOGIN_EX = 0x1008;

	public static final char MSG_CLIENT_HEARTBEAT = 0x1002;
	public static final char MSG_CLIENT_HEARTBEAT_EX = 0x1006;

	public static final char MSG_CLIENT_GET_ONLINE_DEV = 0x1003;

	public static final char MSG_CLIENT_GET_PERMISS_BY_ID = 0x1021; // 根據用戶ID獲取權限

	/** 獲取MESSAGEPUSHINFO日志數量 */
	public static final char MSG_CLIENT_GET_MESSAGE_PUSH_LOG_COUNT = 0x10a2;
	/** 獲取MESSAGEPUSHINFO日志信息 */
	public static final char MSG_CLIENT_GET_MESSAGE_PUSH_LOG = 0x10a3;
	/** 根據ID刪除消息推送日志 */
	public static final char MSG_CLIENT_READ_MESSAGE_PUSH_LOG_BYID = 0x10a4;
	/** 根據推送主機用户和用户刪除所屬消息推送日志 */
	public static final char MSG_CLIENT_READ_MESSAGE_PUSH_LOG_BYPUSHUSERID = 0x10a9;

	/** 獲取告警文本信息 */
	public static final char MSG_CLIENT_GET_PUSH_LOG = 0x0007;
	/** 獲取所有告警信息數量 */
	public static final char MSG_CLIENT_GET_ALL_ALARM_COUNT = 0x1091;

	/** 獲取所有告警信息 */
	public static final char MSG_CLIENT_GET_ALL_ALARM_INFO = 0x1090;

	/** 獲取未讀告警信息數量 */
	public static final char MSG_CLIENT_GET_ALL_UNREAD_ALARM_COUNT = 0x1185;
	/** 獲取所有未讀告警信息 */
	public static final char MSG_CLIENT_GET_ALL_UNREAD_ALARM_INFO = 0x1186;

	/** 根據用戶ID獲取其關聯的組信息列表 */
	public static final char MSG_CLIENT_GET_COM_USER_REG_INFO_BY_ID = 0x1048;
	/** 接收告警返回命令 */
	public static final char MSG_CLIENT_SEND_RECEIVING_ALARM = 0x1018;

	/** 根據條件獲取告警日誌VIDEO信息 */
	public static final char MSG_CLIENT_GET_LOG_FILE_VIDEO = 0X111C;
	/** 根據條件獲取告警日誌VIDEO數量 */
	public static final char MSG_CLIENT_GET_LOG_FILE_VIDEO_COUNT = 0X111D;

	/** 獲取所有新的文本告警信息 */
	public static final char MSG_CLIENT_GET_NEW_TEXT_ALARM = 0X1098;

	/**
	 * These codes sit below the 0x1000 client block, alongside MSG_CLIENT_GET_PUSH_LOG at 0x0007.
	 */
	public static final char MSG_DVR_ONLINE_INFO = 0x0005;
	public static final char MSG_DVR_HOST_STATUS_INFO = 0x000B;
	public static final char MSG_SERVER_NEW_MESSAGEPUSH_INFO = 0x0008;

	/**
	 * Reboot 0xA400 and update 0xA500 each have an OK code with the same high byte and low byte
	 * 0xFF.
	 */
	public static final char CMD_S_REBOOT_OK = 0xa4ff;
	public static final char CMD_S_UPDATE_OK = 0xa5ff;
	public static final char CMD_S_TICK_SYN = 0xA655;
	public static final char CMD_S_FROMAT_HDD = 0xa43a;
	public static final char CMD_S_NTP = 0XA600; // 系統時鐘
	public static final char CMD_S_REBOOT = 0XA400; // 重啟設備
	public static final char CMD_S_UPDATE = 0XA500; // 升級主CPU
	public static final char CMD_S_UPDATEMCU = 0XA501; // 升級從MCU
	public static final char CMD_S_PTZ = 0XA300; // 云台控制
	public static final char CMD_S_DEV_PARA = 0XA100; // 設置設備配置
	public static final char CMD_S_CHN_ANALOG = 0xA110;
	public static final char CMD_G_CHN_ANALOG = 0xA111;
	public static final char CMD_S_DEV_PART_PARA = 0XA101;
	public static final char CMD_S_RESTORE = 0XA700;
	public static final char CMD_S_AUTOSWCTL = 0Xa900;
	public static final char CMD_S_MOTION_ALARM = 0Xa901;
	public static final char CMD_S_LOCK_DVR = 0Xaa0a;

	public static final char CMD_S_3GCTL = 0Xaa00;
	public static final char CMD_S_3G_REPOWER = 0Xaa05;

	public static final char CMD_R_3G_INFO = 0X9b00;
	public static final char CMD_R_SEARCH_PLAYLIST = 0X9900;
	public static final char CMD_R_MONTH_FILETYPE = 0X9907; // 查日歷

	/**
	 * The CMS video codes form a 0x7000 block: request 0x7000, stop 0x7001, playback start 0x7002
	 * and stop 0x7008, sub-stream start 0x7003 and stop 0x7004.
	 */
	public static final char CMD_CMS_REQUEST_VIDEO = 0X7000;
	public static final char CMD_CMS_START_PLAYBACK = 0X7002;
	public static final char CMD_CMS_STOP_PLAYBACK = 0X7008;
	public static final char CMD_CMS_TALK_ON = 0X7006;
	public static final char CMD_CMS_TALK_OFF = 0X7007;
	public static final char CMD_CMS_STOP_VIDEO = 0X7001;
	public static final char CMD_CMS_NTP = 0X7005;
	public static final char CMD_CMS_AUDIO_ON = 0X7009;

	public static final char CMD_PLAYBACK_PLAY = 0X9903;
	public static final char CMD_PLAYBACK_STOP = 0X9905;

	/**
	 * 0x8080 and 0x8082 fall between the HOME delete codes 0x8081 and 0x8083, so groups share this
	 * range.
	 */
	public static final char MAPP_CMD_COMPLEX = 0x8080;
	public static final char MAPP_CMD_COMPLEX_EXIT = 0x8082;
	public static final char CMD_START_SUBVIDEO = 0x90a2;
	public static final char CMD_CMS_START_SUBVIDEO = 0X7003;
	public static final char CMD_CMS_STOP_SUBVIDEO = 0X7004;

	/**
	 * Despite the CMS prefix, 0xa106 lies outside the 0x7000 block, near the 0xA1xx set codes.
	 */
	public static final char CMD_CMS_SMART_CMD = 0Xa106;
}
