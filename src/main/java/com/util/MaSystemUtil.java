package com.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Free space of the storages the recordings are written to.
 */
public class MaSystemUtil {

	/** 外部存储可用空间(字节), -1 when no external storage is mounted */
	public static long getAvailableExternalMemorySize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return -1;
		}
		return getAvailableSize(Environment.getExternalStorageDirectory());
	}

	/** 内部存储可用空间(字节) */
	public static long getAvailableInternalMemorySize() {
		return getAvailableSize(Environment.getDataDirectory());
	}

	private static long getAvailableSize(File path) {
		StatFs stat = new StatFs(path.getPath());
		// The long versions avoid int overflow on large storage: 1,000,000 blocks of 4096 bytes is
		// 4,096,000,000 bytes. They need API 18.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
