package com.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.MaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Paths of the local pictures and recordings, and file deletion.
 */
public class FileUtil {

	private static final int ZOOM_PICTURE_WIDTH_DP = 120; // 缩略图宽度

	/** 删除文件, a directory with everything in it */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are removed first, since File.delete does not remove a directory that still has
		// entries.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					deleteFile(child);
				}
			}
		}
		// The result is not checked, so a file that cannot be removed stays without notice.
		file.delete();
	}

	/** 截图目录, ending with "/" since callers append the file name */
	public static String getPicPath() {
		return getDir("/Picture/");
	}

	/** 截图缩略图目录, ending with "/"; a thumbnail has the name of its picture */
	public static String getZoomPicture() {
		return getDir("/ZoomPicture/");
	}

	/** 新截图的文件路径, for example .../Picture/20240305142301123.jpg */
	public static String getPicPath2() {
		// Time to the millisecond. Locale.US keeps the digits ASCII whatever the phone language.
		// Two pictures in the same millisecond get the same path.
		String strName = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		return getPicPath() + strName + ".jpg";
	}

	/** 本地录像目录, the one RecordFileManage manages */
	public static String getLocalVideoPath() {
		return MaApplication.getLocalVideoPath();
	}

	/**
	 * Brings the thumbnails up to date: every picture of getPicPath() that has no thumbnail yet gets
	 * one in getZoomPicture(), ZOOM_PICTURE_WIDTH_DP wide. Files that do not decode are skipped.
	 */
	public static void getImage() {
		String strReadDir = getPicPath();
		String strWriteDir = getZoomPicture();
		// Null when the directory cannot be read.
		String[] arrayName = new File(strReadDir).list();
		if (arrayName == null) {
			return;
		}
		for (String strName : arrayName) {
			File fileZoom = new File(strWriteDir + strName);
			// A picture that already has a thumbnail is skipped, even if the picture has changed
			// since.
			if (fileZoom.exists()) {
				continue;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(strReadDir + strName);
			if (bitmap == null) {
				continue;
			}
			// The width is given in dp and converted to pixels. Height 0 keeps the aspect ratio.
			Bitmap bitmapZoom = BitmapUtil.setImgSize(bitmap, ViewUtil.dp2px(ZOOM_PICTURE_WIDTH_DP), 0);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(fileZoom);
				bitmapZoom.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (Exception e) {
				e.printStackTrace();
				// Removes a partly written thumbnail, so the next run makes it again.
				fileZoom.delete();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private static String getDir(String strSubDir) {
		String strPath = MaApplication.getRootPath() + strSubDir;
		File dir = new File(strPath);
		if (!dir.exists()) {
			// The result of mkdirs is not checked.
			dir.mkdirs();
		}
		return strPath;
	}
}
