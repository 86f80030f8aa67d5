/*
 * Holds network registration settings (name, server domain and port, id, password, did, uuid,
 * channel and type) and writes them as a fixed-width binary record. getByteArrayOutputStream
 * builds the record in memory through a ReverseDataOutput wrapper, while writeObject writes the
 * same field sequence to a DataOutput the caller supplies, so the two write lists must stay
 * identical. No method here reads the record back.
 */
package com.tech.struct;

import android.util.Log;

import com.tech.io.ReverseDataOutput;
import com.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 网络信息结构体
 *
 */
public class StructNetInfo {

    private final String TAG = "Struct_" + this.getClass().getSimpleName();

    public static final int TYPE_LOCAL = 0;
    public static final int TYPE_CMS = 1;

    public  static final int ERROR_NO = 0;
    public  static final int ERROR_PASSWORD = 112;
    public  static final int ERROR_USER = 117;
    public  static final int ERROR_DATE = -3;
    public  static final int ERROR_NET = -10; // 端口版本等网络错误

    /**
     * ch and type are chars, but they are written with DataOutput.write, which keeps only the low
     * eight bits. Values above 255 therefore do not survive; for example, 300 goes out as 44.
     */
    private char ch = 0;
    private char type = TYPE_CMS;

    /**
     * These widths set how many bytes each string takes in the record and are passed to StreamUtil
     * on every write. They are plain instance fields with initializers, so editing a value here
     * changes the layout for every object.
     */
    private int STR_SIZE_NAME = 64;
    private String name = "IPC";

    private int STR_SIZE_DOMAIN = 128;
    private String domain = "203.0.113.10";
    private int port = 8000;

    private int STR_SIZE_ID = 32;
    private String id = "";

    private int STR_SIZE_PSW = 16;
    private String psw = "";

    private int STR_SIZE_DID = 32;
    private String did = "";

    private int STR_SIZE_UUID = 16;
    private String uuid = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getCh() {
        return ch;
    }

    /**
     * The int is narrowed to a char and keeps only its low 16 bits; setType does the same.
     */
    public void setCh(int ch) {
        this.ch = (char)ch;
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

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = (char)type;
    }

    public String getTAG() {
        return TAG;
    }

    /**
     * Each call returns a new stream that holds the full record. It also logs the field values,
     * with the password masked by toString.
     */
    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutput out = new ReverseDataOutput(new DataOutputStream(bos));

        StreamUtil.writeString(out, name, STR_SIZE_NAME);
        StreamUtil.writeString(out, domain, STR_SIZE_DOMAIN);
        out.writeInt(port);
        StreamUtil.writeString8859(out, id, STR_SIZE_ID);
        StreamUtil.writeString8859(out, psw, STR_SIZE_PSW);
        StreamUtil.writeString8859(out, did, STR_SIZE_DID);
        StreamUtil.writeString8859(out, uuid, STR_SIZE_UUID);
        // Field widths add up to 64+128+4+32+16+32+16+1+1 = 294 bytes, the value that getSize
        // returns, so a size change has to be checked against both.
        out.write(ch);
        out.write(type);

        Log.d(TAG, "Send : " + this.toString());
        return bos;
    }

    /**
     * Field order and widths must match getByteArrayOutputStream. Unlike that method, any wrapping
     * of the output comes from the DataOutput the caller passes.
     */
    public void writeObject(DataOutput out) throws IOException {
        StreamUtil.writeString(out, name, STR_SIZE_NAME);
        StreamUtil.writeString(out, domain, STR_SIZE_DOMAIN);
        out.writeInt(port);
        StreamUtil.writeString8859(out, id, STR_SIZE_ID);
        StreamUtil.writeString8859(out, psw, STR_SIZE_PSW);
        StreamUtil.writeString8859(out, did, STR_SIZE_DID);
        StreamUtil.writeString8859(out, uuid, STR_SIZE_UUID);
        out.write(ch);
        out.write(type);

        Log.d(TAG, "Send : " + this.toString());
    }

    @Override
    public String toString() {
        // 密码不输出，避免写入日志
        return "{" +
                "name  = '" + name + '\'' +
                ", domain  = '" +domain + '\'' +
                ", port = " +port +
                ", id = '" + id + '\'' +
                ", psw = '" + "***" + '\'' +
                ", did = '" + did + '\'' +
                ", uuid = '" + uuid + '\'' +
                ", ch = " +(int)ch +
                ", type = " +(int)type +
                '}';
    }

    /**
     * The size is a static constant, so it does not follow the STR_SIZE fields; after any width
     * change, this value needs the same edit.
     */
    public static  int getSize() {
        return 294;
    }
}
