package com.view;

/**
 * Events of a video surface to its view: s32Event is one of the RealView constants (for example
 * RealView.TIME_SEC_NOW), s32Result its value.
 */
public interface VideoListener {
	/**
	 * Can arrive on the player's thread, so UI work has to be posted.
	 */
	void onVideoCallBack(int s32Event, int s32Result);
}
