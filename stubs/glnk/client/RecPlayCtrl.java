package glnk.client;

/**
 * Stand-in for glnk.client.RecPlayCtrl of the Goolink P2P SDK (a library that cannot be had):
 * direction of a playback speed change (GlnkPlayer.setCtrlToJni).
 */
public enum RecPlayCtrl {
	Play_Ctrl_Plus,
	Play_Ctrl_Minus
}
