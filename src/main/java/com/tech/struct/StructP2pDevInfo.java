/*
 * Holds the state of one camera device as a mutable bean: its identity (did, name, password,
 * serial number, user id), type, status, version, channel and video status, plus flags and
 * counters. The fields have package access, so classes in com.tech.struct can read them without
 * going through the accessors. noticeCnt is the one value that logic changes rather than a plain
 * setter: updateNotice adds one on each call, and setNoticeCnt overwrites it.
 */
package com.tech.struct;

/**
 * 设备类
 *
 */
public class StructP2pDevInfo {

    /**
     * These codes are the values expected in m_s32DevStatus through setDevStatus; nothing here
     * checks that a stored status is one of them.
     */
    public static final int STA_ONLINE = 0;
    public static final int STA_OFFLINE = 1;
    public static final int STA_LOGIN_OK = 2;
    public static final int STA_LOGIN_FAIL = 3;

    int m_s32DevType;//设备类型
    int m_s32DevStatus; //设备状态：（0：在线；1：离线；2：登录成功；3：登录失败）
    int m_s32Version;//版本
    int m_s32Ch;//设备通道
    int m_s32VideoStatus;//视频流状态

    /**
     * name and psw start as empty strings, while tel, did, userId, zone and enable start as null,
     * so callers that read those must allow for null.
     */
    String name = "";//Camera名
    String tel;
    String did;//Camera DID
    String psw = "";
    /**
     * runFlag starts at 1, while every other int field starts at 0.
     */
    int runFlag=1;
    boolean isDefense = false; //判断是否支持视频分析 0-不支持，1-支持
    boolean isShare = false; //判断是否为分享的设备
    int devNum;//序列号
    int type; //0-真实设备；1-模拟设备；2-在线升级项；3-离线升级项
    int userNum;
    int noticeCnt;

    String userId, zone, enable;

    public int getDevNum() {
        return devNum;
    }

    public void setDevNum(int devNum) {
        this.devNum = devNum;
    }

    public int getDevStatus() {
        return m_s32DevStatus;
    }

    public void setDevStatus(int m_s32DevStatus) {
        this.m_s32DevStatus = m_s32DevStatus;
    }

    public int getDevType() {
        return m_s32DevType;
    }

    public void setDevType(int m_s32DevType) {
        this.m_s32DevType = m_s32DevType;
    }

    public int getVersion() {
        return m_s32Version;
    }

    public void setVersion(int m_s32Version) {
        this.m_s32Version = m_s32Version;
    }

    /**
     * The video channel accessors read and write m_s32Ch, the field described as the device
     * channel.
     */
    public int getVideoCh() {
        return m_s32Ch;
    }

    public void setVideoCh(int m_s32Ch) {
        this.m_s32Ch = m_s32Ch;
    }

    public int getVideoStatus() {
        return m_s32VideoStatus;
    }

    public void setVideoStatus(int m_s32VideoStatus) {
        this.m_s32VideoStatus = m_s32VideoStatus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public int getRunFlag() {
        return runFlag;
    }

    public void setRunFlag(int runFlag) {
        this.runFlag = runFlag;
    }

    public boolean isDefense() {
        return isDefense;
    }

    public void setDefense(boolean defense) {
        isDefense = defense;
    }

    public boolean isShare() {
        return isShare;
    }

    public void setShare(boolean share) {
        isShare = share;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserNum() {
        return userNum;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }

    /**
     * Increments with no upper bound, so past Integer.MAX_VALUE the count wraps to a negative
     * number.
     */
    public void updateNotice() {
        noticeCnt++;
    }

    public int getNoticeCnt() {
        return noticeCnt;
    }

    public void setNoticeCnt(int noticeCnt) {
        this.noticeCnt = noticeCnt;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
