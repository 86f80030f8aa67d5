package com.tech.struct;

import android.util.Log;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * 发送数据的头结构
 *
 */
public class StructHeader {

    /**
     * Each header is eight bytes on the wire: head, length, type, channel, command.
     */
    private final String TAG = "Struct_" + getClass().getSimpleName();

    /**
     * Every header starts with the marker 0xAA55 unless setHead replaces it.
     */
    private char head = 0xAA55;    /* 2个字节 */
    private char length = 0;        /* 2个字节 */
    private byte type = 0;            /* 1个字节 */
    private byte channel = 0;            /* 1个字节 */
    private char command = 0;        /* 2个字节 */

    /**
     * Gets head.
     *
     * @return the head
     */
    public char getHead() {
        return head;
    }

    /**
     * Sets head.
     *
     * @param head the head
     */
    public void setHead(char head) {
        this.head = head;
    }

    /**
     * Gets length.
     *
     * @return the length
     */
    public char getLength() {
        return length;
    }

    /**
     * Sets length.
     *
     * @param length the length
     */
    public void setLength(char length) {
        this.length = length;
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public byte getType() {
        return type;
    }

    /**
     * Sets type.
     *
     * @param type the type
     */
    public void setType(byte type) {
        this.type = type;
    }

    /**
     * Gets channel.
     *
     * @return the channel
     */
    public byte getChannel() {
        return channel;
    }

    /**
     * Sets channel.
     *
     * @param channel the channel
     */
    public void setChannel(byte channel) {
        this.channel = channel;
    }

    /**
     * Gets command.
     *
     * @return the command
     */
    public char getCommand() {
        return command;
    }

    /**
     * Sets command.
     *
     * @param command the command
     */
    public void setCommand(char command) {
        this.command = command;
    }

    /**
     * Write object.
     *
     * @param out the out
     * @throws IOException the io exception
     */
    public void writeObject(DataOutput out) throws IOException {
        out.writeShort(this.head);
        out.writeShort(this.length);
        out.writeByte(this.type);
        out.writeByte(this.channel);
        out.writeShort(this.command);
    }

    /**
     * Read object.
     *
     * @param in the in
     * @throws IOException the io exception
     */
    public void readObject(DataInput in) throws IOException {
        // readChar gives each 16-bit field as an unsigned value, so a head of 0xAA55 reads back as
        // 43605 and not as a negative short.
        head = in.readChar();
        length = in.readChar();
        type = in.readByte();
        channel = in.readByte();
        command = in.readChar();

        // Every received header is logged, so this runs once per incoming packet.
        Log.d(TAG, "Recv : " + this.toString());
    }

    @Override
    public String toString() {
        return "Header{" +
                " head = " + "0x" + Integer.toHexString(head) +
                ", length = " + (int)length +
                ", type = " + type +
                ", channel = " + channel +
                ", command = " + "0x" + Integer.toHexString(command) +
                " }";
    }
}
