package com.tech.custom;

/**
 * Callback from a view or adapter to its screen: a command id, an int parameter (mostly a row
 * index) and a string value.
 */
public interface CallBackListener {
	/**
	 * What nParam and strParam mean depends on the command id.
	 */
	void onVideoCallBack(int nCmdId, int nParam, String strParam);
}
