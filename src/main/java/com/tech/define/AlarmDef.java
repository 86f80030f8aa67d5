/*
 * Builds a lookup table from four-digit alarm code strings to Android string resource IDs, so a
 * received code becomes localized text with a single get. The static initializer fills the table
 * once, when the class is first used.
 */
package com.tech.define;

import com.cyrevik.R;

import java.util.HashMap;
import java.util.Map;

public class AlarmDef {
	/**
	 * Keys are strings rather than ints so leading zeros survive, as in "0000". A code missing
	 * from the table makes get return null, and unboxing that null to int throws
	 * NullPointerException, so check for it before using the result as a resource ID.
	 */
	public static Map<String, Integer> ALARM = new HashMap<String, Integer>();
	static {
		// Each key appears once here; putting the same key again would silently replace its
		// earlier resource ID.
		ALARM.put("0000", R.string.alarm_0000);
		ALARM.put("1100", R.string.alarm_1100);
		ALARM.put("1101", R.string.alarm_1101);
		ALARM.put("1110", R.string.alarm_1110);
		ALARM.put("1113", R.string.alarm_1113);
		ALARM.put("1120", R.string.alarm_1120);
		ALARM.put("1121", R.string.alarm_1121);
		ALARM.put("1122", R.string.alarm_1122);
		ALARM.put("1131", R.string.alarm_1131);
		ALARM.put("1132", R.string.alarm_1132);
		ALARM.put("1133", R.string.alarm_1133);
		ALARM.put("1134", R.string.alarm_1134);
		ALARM.put("1137", R.string.alarm_1137);
		ALARM.put("1151", R.string.alarm_1151);
		ALARM.put("1154", R.string.alarm_1154);
		ALARM.put("1301", R.string.alarm_1301);
		ALARM.put("1302", R.string.alarm_1302);
		ALARM.put("1306", R.string.alarm_1306);
		ALARM.put("1321", R.string.alarm_1321);
		ALARM.put("1350", R.string.alarm_1350);
		ALARM.put("1351", R.string.alarm_1351);
		ALARM.put("1370", R.string.alarm_1370);
		ALARM.put("1381", R.string.alarm_1381);
		ALARM.put("1384", R.string.alarm_1384);
		ALARM.put("1401", R.string.alarm_1401);
		ALARM.put("1406", R.string.alarm_1406);
		ALARM.put("1455", R.string.alarm_1455);
		ALARM.put("1570", R.string.alarm_1570);
		ALARM.put("1601", R.string.alarm_1601);
		ALARM.put("1602", R.string.alarm_1602);
		ALARM.put("3100", R.string.alarm_3100);
		ALARM.put("3110", R.string.alarm_3110);
		ALARM.put("3120", R.string.alarm_3120);
		ALARM.put("3122", R.string.alarm_3122);
		ALARM.put("3131", R.string.alarm_3131);
		ALARM.put("3132", R.string.alarm_3132);
		ALARM.put("3133", R.string.alarm_3133);
		ALARM.put("3134", R.string.alarm_3134);
		ALARM.put("3137", R.string.alarm_3137);
		ALARM.put("3301", R.string.alarm_3301);
		ALARM.put("3302", R.string.alarm_3302);
		ALARM.put("3321", R.string.alarm_3321);
		ALARM.put("3350", R.string.alarm_3350);
		ALARM.put("3351", R.string.alarm_3351);
		ALARM.put("3370", R.string.alarm_3370);
		ALARM.put("3381", R.string.alarm_3381);
		ALARM.put("3384", R.string.alarm_3384);
		ALARM.put("3401", R.string.alarm_3401);
		ALARM.put("3441", R.string.alarm_3441);
		ALARM.put("3570", R.string.alarm_3570);
		ALARM.put("9988", R.string.alarm_9988);
		ALARM.put("9994", R.string.alarm_9994);
		ALARM.put("9995", R.string.alarm_9995);
		ALARM.put("9997", R.string.alarm_9997);
		ALARM.put("9999", R.string.alarm_9999);
	}
}
