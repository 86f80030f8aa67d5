/*
 * Implements DataInput over a wrapped DataInputStream, reading multi-byte numbers least
 * significant byte first. Booleans, single bytes, byte arrays, skips and readLine pass straight to
 * the wrapped stream. Shorts, chars and ints are assembled here from unsigned bytes. Floats and
 * doubles build on readInt and readLong, and readUTF builds on readUnsignedShort. Every read
 * advances the shared wrapped stream, so fields must be read in the order they were written.
 */
package com.tech.io;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 小端序读取：设备发来的数值是低字节在前，这里把多字节数值按小端解析，单字节与字节数组原样读出。
 * Reads only as many bytes as each call asks for, so the wrapped stream can be read on afterwards.
 */
public class ReverseDataInput implements DataInput {

    private DataInputStream m_dis;

    public ReverseDataInput(DataInputStream dis) {
        m_dis = dis;
    }

    @Override
    public void readFully(byte[] b) throws IOException {
        m_dis.readFully(b);
    }

    @Override
    public void readFully(byte[] b, int off, int len) throws IOException {
        m_dis.readFully(b, off, len);
    }

    @Override
    public int skipBytes(int n) throws IOException {
        return m_dis.skipBytes(n);
    }

    @Override
    public boolean readBoolean() throws IOException {
        return m_dis.readBoolean();
    }

    @Override
    public byte readByte() throws IOException {
        return m_dis.readByte();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return m_dis.readUnsignedByte();
    }

    @Override
    public short readShort() throws IOException {
        return (short) readUnsignedShort();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        // Bytes 0x34 then 0x12 give (0x12 << 8) | 0x34 = 0x1234; readShort casts this to short, so
        // 0xFF 0xFF comes back as -1.
        int low = m_dis.readUnsignedByte();
        int high = m_dis.readUnsignedByte();
        return (high << 8) | low;
    }

    @Override
    public char readChar() throws IOException {
        return (char) readUnsignedShort();
    }

    @Override
    public int readInt() throws IOException {
        int b0 = m_dis.readUnsignedByte();
        int b1 = m_dis.readUnsignedByte();
        int b2 = m_dis.readUnsignedByte();
        int b3 = m_dis.readUnsignedByte();
        // Each byte is unsigned 0..255, so the ORs never sign-extend; the top bit of b3 becomes
        // the sign bit of the result.
        return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
    }

    @Override
    public long readLong() throws IOException {
        // Masking with 0xFFFFFFFFL stops a negative low int from sign-extending into the high 32
        // bits before the OR.
        long low = readInt() & 0xFFFFFFFFL;
        long high = readInt() & 0xFFFFFFFFL;
        return (high << 32) | low;
    }

    @Override
    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    /** 单字节文本行，原样交给底层流 */
    @Override
    @SuppressWarnings("deprecation")
    public String readLine() throws IOException {
        return m_dis.readLine();
    }

    /** 长度前缀为小端的2字节，其后是modified UTF-8字节 */
    @Override
    public String readUTF() throws IOException {
        int len = readUnsignedShort();
        // The length is rebuilt as a big-endian prefix in front of the payload so
        // DataInputStream.readUTF can decode it; len is at most 65535 since it comes from an
        // unsigned short.
        byte[] buf = new byte[len + 2];
        buf[0] = (byte) (len >> 8);
        buf[1] = (byte) len;
        m_dis.readFully(buf, 2, len);
        return DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(buf)));
    }
}
