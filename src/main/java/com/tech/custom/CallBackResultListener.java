package com.tech.custom;

/**
 * Like CallBackListener, but the screen answers with a result the caller acts on.
 */
public interface CallBackResultListener {
	/**
	 * The caller receives this return value and acts on it.
	 */
	int onResultCallBack(int nCmdId, int nParam, String strParam);
}
