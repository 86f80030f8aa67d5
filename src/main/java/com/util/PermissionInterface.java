package com.util;

/**
 * Implemented by a screen that asks for runtime permissions through PermissionHelper.
 */
public interface PermissionInterface {

	/** 需要的权限 */
	String[] getPermissions();

	/** 请求码, the one onRequestPermissionsResult gets back */
	int getPermissionsRequestCode();

	/** 所有权限已授予 */
	void requestPermissionsSuccess();

	/** 有权限被拒绝 */
	void requestPermissionsFail();
}
