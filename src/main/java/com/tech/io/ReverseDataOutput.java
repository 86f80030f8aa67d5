/*
 * Implements DataOutput over a wrapped DataOutputStream, writing multi-byte numbers least
 * significant byte first so ReverseDataInput reads them back. Byte-level writes pass through
 * unchanged. writeShort and writeInt emit one byte at a time, and the long, float, double, char
 * and string writers are built from them.
 */
package com.tech.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 小端序写入：多字节数值低字节在前写出，单字节与字节数组原样写出，与ReverseDataInput对应。
 */
public class ReverseDataOutput implements DataOutput {

    private DataOutputStream m_dos;

    public ReverseDataOutput(DataOutputStream dos) {
        m_dos = dos;
    }

    @Override
    public void write(int b) throws IOException {
        m_dos.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        m_dos.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        m_dos.write(b, off, len);
    }

    @Override
    public void writeBoolean(boolean v) throws IOException {
        m_dos.writeBoolean(v);
    }

    @Override
    public void writeByte(int v) throws IOException {
        m_dos.writeByte(v);
    }

    @Override
    public void writeShort(int v) throws IOException {
        m_dos.write(v & 0xFF);
        // Only the low 16 bits of v are written; 0x12345 writes 0x45 then 0x23.
        m_dos.write((v >> 8) & 0xFF);
    }

    @Override
    public void writeChar(int v) throws IOException {
        writeShort(v);
    }

    @Override
    public void writeInt(int v) throws IOException {
        m_dos.write(v & 0xFF);
        m_dos.write((v >> 8) & 0xFF);
        m_dos.write((v >> 16) & 0xFF);
        m_dos.write((v >> 24) & 0xFF);
    }

    @Override
    public void writeLong(long v) throws IOException {
        // Low word first: the cast keeps the low 32 bits, and the shift brings the high 32 down.
        writeInt((int) v);
        writeInt((int) (v >> 32));
    }

    @Override
    public void writeFloat(float v) throws IOException {
        writeInt(Float.floatToIntBits(v));
    }

    @Override
    public void writeDouble(double v) throws IOException {
        writeLong(Double.doubleToLongBits(v));
    }

    /** 每个字符只写低8位，原样交给底层流 */
    @Override
    public void writeBytes(String s) throws IOException {
        m_dos.writeBytes(s);
    }

    @Override
    public void writeChars(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            writeChar(s.charAt(i));
        }
    }

    /** 长度前缀为小端的2字节，其后是modified UTF-8字节 */
    @Override
    public void writeUTF(String s) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // DataOutputStream.writeUTF emits a 2-byte big-endian length and then the modified UTF-8
        // bytes, and throws UTFDataFormatException when the encoded form exceeds 65535 bytes, so
        // in that case nothing reaches the wrapped stream.
        new DataOutputStream(bos).writeUTF(s);
        byte[] buf = bos.toByteArray();
        // The big-endian prefix of buf is skipped and replaced by the same length written
        // little-endian.
        writeShort(buf.length - 2);
        m_dos.write(buf, 2, buf.length - 2);
    }
}
