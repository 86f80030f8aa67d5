package shadow.glnk;

import android.os.Handler;
import android.os.Looper;

import glnk.client.DataChannel;
import glnk.client.DataChannelProvider;
import glnk.media.GlnkDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the native data source of the Goolink library (GlnkDataSource's natives; the
 * library cannot be had). native_setup finds the DataChannel behind the provider's context; the
 * player's prepare() opens it. What the camera sends comes back through
 * GlnkDataSource.postEventFromNative on the main looper, so the app's GlnkDataSourceListener runs:
 * connecting, connected, authorized, disconnected, talk answers as the channel reports them, and
 * once a second while connected the data rate (bytes/s), the received and the shown frame rate.
 * Frames go to the bound player and, while recording, to the record file. Audio modes (speaker,
 * microphone, talk, track) are kept per type; talk is asked of the camera. Natives of remote and
 * local file playback, volumes, phone model and track type are not stood in for (a live view does
 * not use them; Robolectric leaves an unshadowed native a no-op returning 0/false/null).
 */
@Implements(GlnkDataSource.class)
public class ShadowGlnkDataSource {
	private static final int EVENT_DATA_RATE = 6;
	private static final int EVENT_VIDEO_FRAME_RATE = 70;
	private static final int EVENT_APP_VIDEO_FRAME_RATE = 71;
	private static final int AUDIO_TALK = 2;

	@RealObject
	private GlnkDataSource m_real;
	private DataChannel m_channel;
	ShadowGlnkPlayer m_player;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, Integer> m_mapAudioMode = new HashMap<Integer, Integer>();
	private final Set<Integer> m_setTalking = new HashSet<Integer>();
	private FileOutputStream m_record;
	private int m_nBytes;
	private int m_nFrames;

	@Implementation
	protected void native_setup(long ctx) {
		m_channel = DataChannelProvider.getChannel(ctx);
		ReflectionHelpers.setField(m_real, "mNativeContext", ctx);
	}

	@Implementation
	protected int native_setPlayerDataSource(long playerCtx) {
		m_player = ShadowGlnkPlayer.get(playerCtx);
		if (m_player == null) {
			return -1;
		}
		m_player.m_source = this;
		return 0;
	}

	/** Opens the channel (the player prepares). */
	void open() {
		if (m_channel == null) {
			return;
		}
		m_channel.connect(new DataChannel.Callback() {
			@Override
			public void onEvent(int what, int arg1, int arg2, Object obj) {
				if (what == DataChannel.EVENT_AUTHORIZED && arg1 == 1) {
					m_handler.postDelayed(m_rateReporter, 1000);
				} else if (what == DataChannel.EVENT_DISCONNECTED) {
					stopSession();
				}
				post(what, arg1, arg2, obj);
			}

			@Override
			public void onFrame(byte[] frame) {
				m_nBytes += frame.length;
				m_nFrames++;
				writeRecord(frame);
				if (m_player != null) {
					m_player.onFrame(frame);
				}
			}
		});
	}

	boolean isStreaming() {
		return m_channel != null && m_channel.isStreaming();
	}

	private final Runnable m_rateReporter = new Runnable() {
		@Override
		public void run() {
			post(EVENT_DATA_RATE, m_nBytes, 0, null);
			post(EVENT_VIDEO_FRAME_RATE, m_nFrames, 0, null);
			post(EVENT_APP_VIDEO_FRAME_RATE, m_player == null ? 0 : m_player.takeShownFrames(), 0, null);
			m_nBytes = 0;
			m_nFrames = 0;
			m_handler.postDelayed(this, 1000);
		}
	};

	private void stopSession() {
		m_handler.removeCallbacks(m_rateReporter);
		m_setTalking.clear();
		native_stopRecording(1);
	}

	@Implementation
	protected int native_getAudioMode(int audioType) {
		Integer mode = m_mapAudioMode.get(audioType);
		return mode == null ? 0 : mode;
	}

	@Implementation
	protected int native_setAudioMode(int audioType, int mode) {
		m_mapAudioMode.put(audioType, mode);
		return 0;
	}

	@Implementation
	protected int native_startRecording(String path, int type) {
		if (!isStreaming() || m_record != null) {
			return -1;
		}
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			m_record = new FileOutputStream(file);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Implementation
	protected boolean native_isRecording(int recordType) {
		return m_record != null;
	}

	@Implementation
	protected void native_stopRecording(int recordType) {
		if (m_record != null) {
			try {
				m_record.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_record = null;
		}
	}

	private void writeRecord(byte[] frame) {
		if (m_record == null) {
			return;
		}
		try {
			m_record.write(frame);
		} catch (IOException e) {
			e.printStackTrace();
			native_stopRecording(1);
		}
	}

	@Implementation
	protected int native_startTalking(int audioType) {
		if (m_channel == null) {
			return -1;
		}
		if (audioType == AUDIO_TALK) {
			int ret = m_channel.requestTalk(true);
			if (ret != 0) {
				return ret;
			}
		} else if (!isStreaming()) {
			return -1;
		}
		m_setTalking.add(audioType);
		return 0;
	}

	@Implementation
	protected boolean native_isTalking(int audioType) {
		return m_setTalking.contains(audioType);
	}

	@Implementation
	protected int native_stopTalking(int audioType) {
		if (!m_setTalking.remove(audioType)) {
			return -1;
		}
		if (audioType == AUDIO_TALK && m_channel != null) {
			m_channel.requestTalk(false);
		}
		return 0;
	}

	@Implementation
	protected void native_release() {
		stopSession();
		if (m_player != null) {
			m_player.m_source = null;
			m_player = null;
		}
		m_channel = null;
	}

	private void post(int what, int arg1, int arg2, Object obj) {
		ReflectionHelpers.callStaticMethod(GlnkDataSource.class, "postEventFromNative",
				ClassParameter.from(Object.class, m_real),
				ClassParameter.from(int.class, what),
				ClassParameter.from(int.class, arg1),
				ClassParameter.from(int.class, arg2),
				ClassParameter.from(Object.class, obj));
	}
}
