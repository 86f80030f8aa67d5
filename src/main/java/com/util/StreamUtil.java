/*
 * Reads and writes fixed-size binary fields through DataInput and DataOutput. Byte arrays are
 * carried as int arrays holding unsigned values, and strings use fixed-length byte fields that are
 * zero-padded or truncated to fit. Each read consumes exactly the requested number of bytes, so
 * the field sizes used for writing and reading must match.
 */
package com.util;

import android.text.TextUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StreamUtil {

	/** DataOutput写入int[]方法 */
	public static void writeIntToByte(DataOutput dataOutput, int[] intArr)
			throws IOException {
		for (int i = 0; i < intArr.length; i++) {
			// writeByte keeps only the low 8 bits, so 256 is written as 0 and -1 as 0xff.
			dataOutput.writeByte(intArr[i]);
		}
	}
	
	/** DataOutput写入int[][]方法*/
	public static void writeIntIntToByte(DataOutput dataOutput, int[][] intArrays)
			throws IOException {
		for (int i = 0; i < intArrays.length; i++) {
			for (int j = 0; j < intArrays[i].length; j++) {
				dataOutput.writeByte(intArrays[i][j]);
			}
		}
	}

	/** DataInput读取为int[]方法 */
	public static int[] readByteToInt(DataInput dataInput, int count)
			throws IOException {
		int[] intArr = new int[count];
		for (int i = 0; i < intArr.length; i++) {
			// Masking with 0xff turns the signed byte into 0..255, so a stored 0xff reads back as
			// 255 rather than -1.
			intArr[i] = dataInput.readByte() & 0xff;
		}
		return intArr;
	}
	
	/** DataInput读取为int[][]方法 */
	public static int[][] readByteToIntInt(DataInput dataInput, int count,
			int count1) throws IOException {
		// Consumes count times count1 bytes, filling the array row by row.
		int[][] intArrays = new int[count][count1];
		for (int i = 0; i < intArrays.length; i++) {
			for (int j = 0; j < intArrays[i].length; j++) {
				intArrays[i][j] = dataInput.readByte() & 0xff;
			}
		}
		return intArrays;
	}

	/** DataInput读取为字符串方法 */
	public static String readString8859(DataInput dataInput, int count) throws IOException {
		// trim removes the trailing zero bytes left by the padding writers, because it strips
		// every character at or below U+0020, including NUL.
		return readString(dataInput, count, "ISO-8859-1").trim();
	}
	
	/** DataInput读取gbk方式的字符串方法 */
	public static String readStringGbk(DataInput dataInput, int count) throws IOException {
		return readString(dataInput, count, "GBK").trim();
	}
	
	public static String readString(DataInput dataInput, int count, String charset) throws IOException {
		byte[] buf = new byte[count];
		// readFully blocks until all count bytes have arrived, and throws EOFException if the
		// stream ends first.
		dataInput.readFully(buf);				
		return new String(buf, charset);	
	}

	/** DataOutput写入字符串方法 */
	public static void writeString(DataOutput dataOutput, String str, int length) 
			throws IOException {
		byte[] buf = new byte[length];
		// getBytes without a charset uses the platform default, unlike the ISO-8859-1 and GBK
		// variants below.
		byte[] data = str.getBytes();
		// The new buffer starts zeroed, so short data is zero-padded and long data is cut to
		// length; for example, "abc" in a 5-byte field is written as a, b, c, 0, 0.
		System.arraycopy(data, 0, buf, 0, Math.min(data.length, length));
		dataOutput.write(buf);
	}
	
	/** DataOutput写入字符串方法 */
	public static void writeString8859(DataOutput dataOutput, String str, int length) 
			throws IOException {
		// A null or empty string is written as length zero bytes.
		if (null == str || TextUtils.isEmpty(str)) {
			str = "";
		}
		byte[] buf = new byte[length];
		byte[] data = str.getBytes("ISO-8859-1");
		System.arraycopy(data, 0, buf, 0, Math.min(data.length, length));
		dataOutput.write(buf);
	}
	/** DataOutput写入字符串方法 */
	public static void writeStringGbk(DataOutput dataOutput, String str, int length) 
			throws IOException {
		byte[] buf = new byte[length];
		byte[] data = str.getBytes("GBK");
		System.arraycopy(data, 0, buf, 0, Math.min(data.length, length));
		dataOutput.write(buf);
	}
	
}
