package glnk.media;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Where a GlnkPlayer shows its video (AViewRenderer, AViewRenderer2, ASurfaceRenderer).
 * GlnkPlayer.setDisplay takes the renderer with lockRenderer (only a first lock, result 1, is
 * accepted), binds it with setPlayerRenderer and hands it the fish-eye permission; release gives
 * it back with unlockRenderer.
 */
public abstract class VideoRenderer {

	/** Told when the size of the decoded video changes. */
	public interface OnVideoSizeChangedListener {
		public void onVideoSizeChanged(VideoRenderer renderer, int width, int height);
	}

	private final Object m_lock = new Object();
	private int m_nLocker = 0;
	private int m_nYuyanAuth = 0;

	public VideoRenderer() {
	}

	/** Takes the renderer for a player; returns the number of holders, 1 for the first. */
	int lockRenderer() {
		synchronized (m_lock) {
			return ++m_nLocker;
		}
	}

	int unlockRenderer() {
		synchronized (m_lock) {
			return --m_nLocker;
		}
	}

	abstract int setPlayerRenderer(long player);

	/**
	 * Checks a frame pushed by the application (length bytes of data for live port livePort);
	 * the subclass then hands it to its decoder.
	 */
	public void drawData(byte[] data, int length, int livePort) {
		if (data == null || length < 0 || length > data.length) {
			throw new IllegalArgumentException("bad frame: length " + length
					+ " of " + (data == null ? "null" : data.length + " bytes"));
		}
	}

	/** 0: the camera has no 360 degree fish-eye lens, 1: it has one. */
	public void setYuyanAuth(int auth) {
		m_nYuyanAuth = auth;
	}

	public boolean isSupportYuyan() {
		return m_nYuyanAuth == 1;
	}

	public abstract int start();

	public abstract void stop();

	public abstract void release();

	public abstract void clearScreen();

	public abstract Bitmap getFrame();

	public abstract int getVideoWidth();

	public abstract int getVideoHeight();

	public abstract View getView();

	public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
}
