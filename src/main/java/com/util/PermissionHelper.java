package com.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions of a PermissionInterface that are not granted yet and reports the
 * outcome back to it.
 */
public class PermissionHelper {

	private Activity m_activity;
	private PermissionInterface m_permissionInterface;

	public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
		m_activity = activity;
		m_permissionInterface = permissionInterface;
	}

	/**
	 * With everything granted, requestPermissionsSuccess runs at once; otherwise the missing
	 * permissions are requested and the result arrives through requestPermissionsResult.
	 */
	public void requestPermissions() {
		String[] deniedPermissions = getDeniedPermissions(m_permissionInterface.getPermissions());
		if (deniedPermissions.length > 0) {
			ActivityCompat.requestPermissions(m_activity, deniedPermissions,
					m_permissionInterface.getPermissionsRequestCode());
		} else {
			m_permissionInterface.requestPermissionsSuccess();
		}
	}

	/**
	 * Returns true when the result belongs to this helper's request code and has been handled.
	 * An empty result (the request was interrupted) counts as refused.
	 */
	public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A result for another request code is left to the caller, with false.
		if (requestCode != m_permissionInterface.getPermissionsRequestCode()) {
			return false;
		}
		// Starts false for an empty result, so an interrupted request reports
		// requestPermissionsFail and never success.
		boolean bIsAllGranted = grantResults.length > 0;
		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				bIsAllGranted = false;
				break;
			}
		}
		if (bIsAllGranted) {
			m_permissionInterface.requestPermissionsSuccess();
		} else {
			m_permissionInterface.requestPermissionsFail();
		}
		return true;
	}

	/**
	 * Keeps only permissions that apply on this Android version and are not granted yet. A null
	 * list gives an empty array, so requestPermissions reports success at once.
	 */
	private String[] getDeniedPermissions(String[] permissions) {
		List<String> listDenied = new ArrayList<String>();
		if (permissions != null) {
			for (String permission : permissions) {
				if (PermissionUtil.isPermissionNeeded(permission)
						&& !PermissionUtil.isPermissionGranted(m_activity, permission)) {
					listDenied.add(permission);
				}
			}
		}
		return listDenied.toArray(new String[listDenied.size()]);
	}
}
