package glnk.media;

/**
 * A source of media for a GlnkPlayer (GlnkDataSource, GlnkVodDataSource, AliOSSDataSource,
 * AliOSSDataSource3). GlnkPlayer binds it with setPlayerDataSource and setPlayer and then drives
 * it through these methods. The audio, talk and track settings below are kept here for a source
 * that has no native control of its own; stream control, seeking and speed are not offered by
 * such a source and answer ERR_UNSUPPORTED.
 */
public abstract class BaseDataSource {
	/** Returned by the operations that this source does not offer. */
	public static final int ERR_UNSUPPORTED = -1;

	/**
	 * Null until GlnkPlayer calls setPlayer.
	 */
	private GlnkPlayer m_player = null;
	/**
	 * -1 until setTrackType is called.
	 */
	private int m_nTrackType = -1;
	/**
	 * Speaker and microphone both start muted.
	 */
	private boolean m_bSpeakerMute = true;
	private boolean m_bMicrophoneMute = true;
	private boolean m_bTalkFlag = false;
	private boolean m_bTrackFlag = false;

	public BaseDataSource() {
	}

	public abstract int start();

	public abstract void stop();

	public abstract void release();

	/** Binds the source to the native player context; returns the native result. */
	abstract int setPlayerDataSource(long player);

	/** 0 and 1: live streams, which cannot be paused; 2: playback. */
	abstract int getStreamingType();

	public void setPlayer(GlnkPlayer player) {
		m_player = player;
	}

	protected GlnkPlayer getPlayer() {
		return m_player;
	}

	public void setTrackType(int type) {
		m_nTrackType = type;
	}

	protected int getTrackType() {
		return m_nTrackType;
	}

	/**
	 * The default answers ERR_UNSUPPORTED; a subclass with stream control overrides it.
	 */
	public int startStream(int type, int chn, int level) {
		return ERR_UNSUPPORTED;
	}

	public int stopStream() {
		return ERR_UNSUPPORTED;
	}

	/**
	 * Unlike the other unsupported operations, this throws instead of returning ERR_UNSUPPORTED.
	 */
	void seekTo(int msec) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " cannot seek");
	}

	/** Length in ms, -1 when the source has no length (as GlnkPlayer answers without a source). */
	int getDuration() {
		return -1;
	}

	boolean isSpeakerMute() {
		return m_bSpeakerMute;
	}

	/**
	 * Only stored here; always returns 0.
	 */
	int setSpeakerMute(boolean mute) {
		m_bSpeakerMute = mute;
		return 0;
	}

	boolean isMicrophoneMute() {
		return m_bMicrophoneMute;
	}

	int setMicrophoneMute(boolean mute) {
		m_bMicrophoneMute = mute;
		return 0;
	}

	public int setTalkFlag(boolean flag) {
		m_bTalkFlag = flag;
		return 0;
	}

	public boolean getTalkFlag() {
		return m_bTalkFlag;
	}

	public int setTrackFlag(boolean flag) {
		m_bTrackFlag = flag;
		return 0;
	}

	public boolean getTrackFlag() {
		return m_bTrackFlag;
	}

	/**
	 * Unsupported by default, like stream control.
	 */
	int speed(int mode, int value) {
		return ERR_UNSUPPORTED;
	}
}
