/*
 * Plain mutable holder for one saved login record. Every field has a getter and setter with no
 * checks, so a new instance holds null strings and zero numbers until they are set.
 */
package com.tech.struct;

/**
 * 登录账号结构体，对应数据库中的一条账号记录
 */
public class StructAccount {
    private String account; // 显示的账号名
    private String id;      // 登录用户ID
    private String psw;
    private int remember;   // 是否记住密码
    /**
     * Stored as given; no value range is checked here.
     */
    private int type;
    private String ip;
    /**
     * Kept as an int beside the ip string, and zero until set.
     */
    private int port;
    private String uid;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public int getRemember() {
        return remember;
    }

    public void setRemember(int remember) {
        this.remember = remember;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
