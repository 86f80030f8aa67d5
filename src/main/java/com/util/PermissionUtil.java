package com.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.MaApplication;

public class PermissionUtil {

	/** 录音权限 */
	public static boolean isHasAudioPermission() {
		// Checked against the application context, so no activity is needed.
		return isPermissionGranted(MaApplication.getContext(), Manifest.permission.RECORD_AUDIO);
	}

	/** 存储权限 */
	public static boolean isHasStoragePermission(Activity activity) {
		// From Android 13 on this is true without a check, since isPermissionNeeded is false for
		// storage there.
		return !isPermissionNeeded(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				|| isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	static boolean isPermissionGranted(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * From Android 13 on, the storage permissions are never granted to an app targeting it: they
	 * are no longer asked for, access to the app's own files needs none.
	 */
	static boolean isPermissionNeeded(String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return !Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
					&& !Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission);
		}
		return true;
	}
}
