/*
 * Plain data record for one alarm: device ID and alias, alarm type name, time, related camera ID
 * and channel, sub-device alias and zone number. Each value has a public field plus a getter and
 * setter. MaAlarmVideoInfoFragment reads one of these for each list row.
 */
package com.zenratro;

public class StructAlarmInfo
{
	/** 报警设备ID */
	public String	alarmDevId;

	/** 报警设备别名 */
	public String	alarmDevAlias;

	/** 报警类型 */
	public String	alarmCodeName;

	/** 报警时间 */
	public String	alarmTime;

	/** 关联摄像头ID */
	public String	relateIpcId;

	/** 关联通道 */
	public int	relateCh;
	
	/** 子设备别名 */
	public String alarmSubDevAlias;
	
	/** 防区 -1表示不使用该属性*/
	public int zoneNum = -1;

	public String getAlarmDevId()
	{
		return alarmDevId;
	}

	public void setAlarmDevId(String alarmDevId)
	{
		this.alarmDevId = alarmDevId;
	}

	public String getAlarmDevAlias()
	{
		return alarmDevAlias;
	}

	public void setAlarmDevAlias(String alarmDevAlias)
	{
		this.alarmDevAlias = alarmDevAlias;
	}

	public String getAlarmCodeName()
	{
		return alarmCodeName;
	}

	public void setAlarmCodeName(String alarmCodeName)
	{
		this.alarmCodeName = alarmCodeName;
	}

	public String getAlarmTime()
	{
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime)
	{
		this.alarmTime = alarmTime;
	}

	public String getRelateIpcId()
	{
		return relateIpcId;
	}

	public void setRelateIpcId(String relateIpcId)
	{
		this.relateIpcId = relateIpcId;
	}

	public int getRelateCh()
	{
		return relateCh;
	}

	public void setRelateCh(int relateCh)
	{
		this.relateCh = relateCh;
	}

	/**
	 * A null or empty alias hides the sub-device row in the alarm list.
	 */
	public String getAlarmSubDevAlias() {
		return alarmSubDevAlias;
	}

	public void setAlarmSubDevAlias(String alarmSubDevAlias) {
		this.alarmSubDevAlias = alarmSubDevAlias;
	}


	/**
	 * The alarm list hides the zone row when this returns -1, so only a real zone set through
	 * setZoneNum is shown.
	 */
	public int getZoneNum() {
		return zoneNum;
	}

	public void setZoneNum(int zoneNum) {
		this.zoneNum = zoneNum;
	}
}
