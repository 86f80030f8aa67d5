package shadow.glnk;

import android.os.SystemClock;

import glnk.media.GlnkPlayer;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the native player of the Goolink library (GlnkPlayer's natives; the library
 * cannot be had). native_setup gives the player its context, under which GlnkDataSource and
 * AViewRenderer bind to it; prepare() opens the bound source's channel; between _start and _stop
 * every frame of the source is decoded (glnk.client.DataChannel's frame layout) and drawn by the
 * bound renderer. Player events go back through GlnkPlayer.postEventFromNative on the main looper:
 * MEDIA_PREPARED with the first frame, MEDIA_SET_VIDEO_SIZE when the size changes. Natives of
 * playback and local files (pause, resume, seek, duration, player type, speed, decoding type) are
 * not stood in for: nothing in the app plays files through GlnkPlayer, and Robolectric leaves an
 * unshadowed native a no-op returning 0/false/null.
 */
@Implements(GlnkPlayer.class)
public class ShadowGlnkPlayer {
	private static final int MEDIA_PREPARED = 1;
	private static final int MEDIA_SET_VIDEO_SIZE = 5;

	private static final Map<Long, ShadowGlnkPlayer> s_players = new HashMap<Long, ShadowGlnkPlayer>();
	private static long s_nNextCtx = 1;

	@RealObject
	private GlnkPlayer m_real;
	private Object m_weakThis;
	private long m_ctx;
	ShadowGlnkDataSource m_source;
	ShadowAViewRenderer m_renderer;
	private boolean m_bPlaying;
	private boolean m_bPrepared;
	private long m_startTime;
	private int m_nWidth;
	private int m_nHeight;
	private int m_nShownFrames;

	static ShadowGlnkPlayer get(long ctx) {
		return s_players.get(ctx);
	}

	@Implementation
	protected void native_setup(Object weakThis) {
		m_weakThis = weakThis;
		m_ctx = s_nNextCtx++;
		s_players.put(m_ctx, this);
		ReflectionHelpers.setField(m_real, "mNativeContext", m_ctx);
	}

	@Implementation
	public void prepare() {
		if (m_source != null) {
			m_source.open();
		}
	}

	@Implementation
	protected void _start() {
		m_bPlaying = true;
		m_startTime = SystemClock.uptimeMillis();
	}

	@Implementation
	protected void _stop() {
		m_bPlaying = false;
	}

	@Implementation
	public boolean isPlaying() {
		return m_bPlaying && m_source != null && m_source.isStreaming();
	}

	@Implementation
	protected int native_getCurrentPosition() {
		return m_bPlaying ? (int) (SystemClock.uptimeMillis() - m_startTime) : 0;
	}

	@Implementation
	protected void _release() {
		m_bPlaying = false;
		if (m_source != null) {
			m_source.m_player = null;
			m_source = null;
		}
		m_renderer = null;
		s_players.remove(m_ctx);
		ReflectionHelpers.setField(m_real, "mNativeContext", 0L);
	}

	/** Frames shown since the last call (GlnkDataSource's app frame rate). */
	int takeShownFrames() {
		int n = m_nShownFrames;
		m_nShownFrames = 0;
		return n;
	}

	/** Decodes one frame of the source and has the renderer show it. */
	void onFrame(byte[] frame) {
		if (!m_bPlaying || m_renderer == null) {
			return;
		}
		ByteBuffer buf = ByteBuffer.wrap(frame);
		byte[] magic = new byte[4];
		buf.get(magic);
		if (magic[0] != 'G' || magic[1] != 'L' || magic[2] != 'N' || magic[3] != 'K') {
			return;
		}
		int w = buf.getShort();
		int h = buf.getShort();
		int seq = buf.getInt();
		long time = buf.getLong();
		byte[] name = new byte[buf.get()];
		buf.get(name);
		if (!m_bPrepared) {
			m_bPrepared = true;
			post(MEDIA_PREPARED, 0, 0);
		}
		if (w != m_nWidth || h != m_nHeight) {
			m_nWidth = w;
			m_nHeight = h;
			post(MEDIA_SET_VIDEO_SIZE, w, h);
		}
		m_renderer.show(w, h, seq, time, new String(name, Charset.defaultCharset()));
		m_nShownFrames++;
	}

	private void post(int what, int arg1, int arg2) {
		if (((WeakReference<?>) m_weakThis).get() == null) {
			return;
		}
		ReflectionHelpers.callStaticMethod(GlnkPlayer.class, "postEventFromNative",
				ClassParameter.from(Object.class, m_weakThis),
				ClassParameter.from(int.class, what),
				ClassParameter.from(int.class, arg1),
				ClassParameter.from(int.class, arg2),
				ClassParameter.from(Object.class, null));
	}
}
