package glnk.client;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * Stand-in for glnk.client.DataChannel of the Goolink P2P SDK (a library that cannot be had):
 * the link to one Goolink camera, with the camera itself behind it. setMetaData names the camera
 * (its Goolink number or Did), the login and the stream; connect() (called by the native side of
 * glnk.media, here the shadows in stubs/shadow/glnk) runs the link on the main looper:
 * connecting; after LINK_DELAY_MS connected to a camera that GlnkClient knows, or disconnected
 * with ERR_DEVICE_OFFLINE when the time-out runs out; then the camera checks the login
 * (authorized, or refused and disconnected with ERR_AUTH_FAILED) and sends FRAME_RATE frames a
 * second of a live stream. Stream types: 0 main stream (1280x720), 1 sub stream (640x360).
 * A frame is: "GLNK", width (short), height (short), sequence (int), camera time in ms (long),
 * length and bytes of the camera name (its on-screen text), then the picture data.
 */
public class DataChannel {
	/** What the native side receives through Callback.onEvent (GlnkDataSource's message codes). */
	public static final int EVENT_CONNECTING = 1;
	public static final int EVENT_CONNECTED = 2;
	public static final int EVENT_DISCONNECTED = 3;
	public static final int EVENT_AUTHORIZED = 5;
	public static final int EVENT_TALKING_RESP = 9;

	/** Reasons of EVENT_DISCONNECTED. */
	public static final int ERR_CLOSED = 0;
	public static final int ERR_DEVICE_OFFLINE = -10;
	public static final int ERR_AUTH_FAILED = -20;

	public static final int MODE_P2P = 1;
	public static final int PERMISSION_ALL = 0xFFFF;
	public static final int FRAME_RATE = 10;
	public static final int LINK_DELAY_MS = 500;
	public static final byte[] FRAME_MAGIC = {'G', 'L', 'N', 'K'};

	/** Receives what the camera sends; called on the main looper. */
	public interface Callback {
		void onEvent(int what, int arg1, int arg2, Object obj);
		void onFrame(byte[] frame);
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_AUTHORIZING = 2;
	private static final int STATE_AUTHORIZED = 3;

	private final GlnkClient m_client;
	private final int m_nAppId;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private Callback m_callback;
	private int m_nState = STATE_IDLE;

	private String m_strDevName = "";
	private String m_strUser = "";
	private byte[] m_password = new byte[0];
	private int m_nPort;
	private int m_nStreamType;
	private int m_nTimeout;
	private int m_nLongConn;

	private String[] m_camera;
	private boolean m_bStreaming;
	private int m_nChannel;
	private int m_nFrameSeq;
	private boolean m_bTalking;

	public DataChannel(GlnkClient client, int appId) {
		m_client = client;
		m_nAppId = appId;
	}

	public int setMetaData(byte[] devName, byte[] userName, byte[] password, int port, int streamingType, int timeout) {
		m_strDevName = new String(devName, Charset.defaultCharset()).trim();
		m_strUser = new String(userName, Charset.defaultCharset());
		m_password = password == null ? new byte[0] : password;
		m_nPort = port;
		m_nStreamType = streamingType;
		m_nTimeout = timeout;
		return 0;
	}

	/** For a user of a cloud account (proUserName): the key stands in for the password. */
	public int setMetaData2(String proUserName, int proAuthority, byte[] devName, byte[] key, int port, int streamingType, int timeout) {
		return setMetaData(devName == null ? new byte[0] : devName,
				(proUserName == null ? "" : proUserName).getBytes(), key, port, streamingType, timeout);
	}

	/** Opens the link; events and frames go to callback until release(). */
	public void connect(Callback callback) {
		if (m_nState != STATE_IDLE) {
			return;
		}
		m_callback = callback;
		m_nState = STATE_CONNECTING;
		send(EVENT_CONNECTING, 0, 0, null);
		m_camera = m_client.findCamera(m_strDevName);
		if (m_camera == null) {
			// Nobody answers: the attempt ends with the time-out (seconds) of setMetaData.
			m_handler.postDelayed(m_offline, Math.max(1, m_nTimeout) * 1000L);
			return;
		}
		m_handler.postDelayed(m_answer, LINK_DELAY_MS);
	}

	private final Runnable m_offline = new Runnable() {
		@Override
		public void run() {
			close(ERR_DEVICE_OFFLINE);
		}
	};

	private final Runnable m_answer = new Runnable() {
		@Override
		public void run() {
			m_nState = STATE_AUTHORIZING;
			send(EVENT_CONNECTED, MODE_P2P, m_nPort, "127.0.0.1");
			boolean bOk = m_camera[1].equals(m_strUser)
					&& m_camera[2].equals(new String(m_password, Charset.defaultCharset()));
			send(EVENT_AUTHORIZED, bOk ? 1 : 0, bOk ? PERMISSION_ALL : 0, null);
			if (!bOk) {
				close(ERR_AUTH_FAILED);
				return;
			}
			m_nState = STATE_AUTHORIZED;
			if (m_nStreamType == 0 || m_nStreamType == 1) {
				startStream(m_nStreamType, 0, 0);
			}
		}
	};

	private final Runnable m_frameSender = new Runnable() {
		@Override
		public void run() {
			if (!m_bStreaming || m_callback == null) {
				return;
			}
			m_callback.onFrame(makeFrame());
			m_handler.postDelayed(this, 1000 / FRAME_RATE);
		}
	};

	/** The camera's picture: a key frame every FRAME_RATE frames, smaller frames in between. */
	private byte[] makeFrame() {
		int w = m_nStreamType == 0 ? 1280 : 640;
		int h = m_nStreamType == 0 ? 720 : 360;
		byte[] name = m_camera[0].getBytes(Charset.defaultCharset());
		int seq = m_nFrameSeq++;
		int dataLen = (seq % FRAME_RATE == 0 ? w * h / 16 : w * h / 96) + (seq * 37) % 512;
		ByteBuffer buf = ByteBuffer.allocate(4 + 2 + 2 + 4 + 8 + 1 + name.length + dataLen);
		buf.put(FRAME_MAGIC).putShort((short) w).putShort((short) h).putInt(seq)
				.putLong(System.currentTimeMillis()).put((byte) name.length).put(name);
		for (int i = 0; i < dataLen; i++) {
			buf.put((byte) (seq * 31 + i * 7 + m_nChannel));
		}
		return buf.array();
	}

	public int startStream(int type, int chn, int level) {
		if (m_nState != STATE_AUTHORIZED) {
			return -1;
		}
		m_nStreamType = type;
		m_nChannel = chn;
		m_handler.removeCallbacks(m_frameSender);
		m_bStreaming = true;
		m_handler.post(m_frameSender);
		return 0;
	}

	public int stopStream() {
		if (!m_bStreaming) {
			return -1;
		}
		m_bStreaming = false;
		m_handler.removeCallbacks(m_frameSender);
		return 0;
	}

	/** Asks the camera to take (or end) talk from the phone; it answers with EVENT_TALKING_RESP. */
	public int requestTalk(boolean talk) {
		if (m_nState != STATE_AUTHORIZED) {
			return -1;
		}
		if (talk) {
			send(EVENT_TALKING_RESP, m_bTalking ? -1 : 0, 0, null);
			m_bTalking = true;
		} else {
			m_bTalking = false;
		}
		return 0;
	}

	public HashMap<String, Object> getDeviceInfo() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("devName", m_strDevName);
		map.put("appId", m_nAppId);
		map.put("connected", m_nState == STATE_AUTHORIZED);
		map.put("streamType", m_nStreamType);
		map.put("channel", m_nChannel);
		map.put("longConn", m_nLongConn);
		if (m_camera != null) {
			map.put("did", m_camera[0]);
		}
		return map;
	}

	public void setLongConnFlag(int flag) {
		m_nLongConn = flag;
	}

	public boolean isStreaming() {
		return m_bStreaming;
	}

	public void release() {
		m_callback = null;
		close(ERR_CLOSED);
		DataChannelProvider.forget(this);
	}

	private void close(int reason) {
		m_handler.removeCallbacks(m_offline);
		m_handler.removeCallbacks(m_answer);
		m_bStreaming = false;
		m_bTalking = false;
		m_handler.removeCallbacks(m_frameSender);
		m_nState = STATE_IDLE;
		send(EVENT_DISCONNECTED, reason, 0, null);
	}

	private void send(int what, int arg1, int arg2, Object obj) {
		if (m_callback != null) {
			m_callback.onEvent(what, arg1, arg2, obj);
		}
	}
}
