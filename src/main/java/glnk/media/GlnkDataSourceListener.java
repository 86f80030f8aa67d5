package glnk.media;

/**
 * Channel events of a GlnkDataSource / GlnkVodDataSource, delivered on the looper the source was
 * built on (see their EventHandler for which message brings which call).
 */
public interface GlnkDataSourceListener {
	/** The channel starts connecting to the device. */
	public void onConnecting();
	/** Connected: mode of the link, address and port of the device. */
	public void onConnected(int mode, String ip, int port);
	/** The link is gone; errcode says why. */
	public void onDisconnected(int errcode);
	/** The link mode changed (e.g. direct to relayed). */
	public void onModeChanged(int mode, String ip, int port);
	/** Result of the login on the device. */
	public void onAuthorized(int result);
	/** Permissions granted by the device after login. */
	public void onPermision(int permision);
	/** Bytes per second received on the channel. */
	public void onDataRate(int bytesPersecond);
	/**
	 * The channel is connecting again.
	 */
	public void onReConnecting();
	/** Answer of the device to a talk request. */
	public void onTalkingResp(int result);
	/**
	 * type tells how data is to be read.
	 */
	public void onIOCtrl(int type, byte[] data);
	public void onIOCtrlByManu(byte[] data);
	public void onJsonDataRsp(byte[] data);
	public void onGetFwdAddr(int result, String ip, int port);
	/**
	 * fileCount and fileSize come with the result of a remote file request.
	 */
	public void onRemoteFileResp(int result, int fileCount, int fileSize);
	public void onRemoteFileCtrlResp2(int result, int value);
	public void onEndOfFileCtrl(int value);
	public void onRemoteFileEOF();
	/**
	 * duration comes with the result of opening a local file.
	 */
	public void onLocalFileOpenResp(int result, int duration);
	/**
	 * Current playing position of the local file.
	 */
	public void onLocalFilePlayingStamp(int stamp);
	public void onLocalFileEOF();
	public void onOpenVideoProcess(int nProcess);
	/** Frames per second received from the device. */
	public void onVideoFrameRate(int frameRate);
	/** Frames per second shown by the player. */
	public void onAppVideoFrameRate(int frameRate);
}
