/* Stand-in for the sound-wave Wi-Fi SDK (voice.* jar with its native voiceRecog library), which cannot be had.
   Tone code (read back by voice.decoder.VoiceRecognizer): 16000 Hz 16-bit mono PCM; every symbol is a 50 ms
   sine block at freqs[symbol]: 0-15 a nibble (high nibble first), 16 start, 17 end, 18 "previous nibble again"
   (sent instead of a nibble equal to the symbol just sent, so neighbouring blocks always differ).
   Frame: start, nibbles of the data and of one checksum byte (sum of the data bytes), end, then silence. */
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioTrack;

public class VoicePlayer
{
	private static final int			SAMPLE_RATE		= 16000;
	private static final int			TONE_MS			= 50;
	private static final int			SYMBOL_START	= 16;
	private static final int			SYMBOL_END		= 17;
	private static final int			SYMBOL_REPEAT	= 18;

	private int[]						m_freqs;
	private volatile VoicePlayerListener	m_listener;
	private volatile Thread				m_thread;

	/** Needs at least 19 frequencies (Hz, below 8000): 16 nibbles, start, end, repeat. */
	public void setFreqs(int[] freqs)
	{
		if (freqs == null || freqs.length <= SYMBOL_REPEAT)
		{
			throw new IllegalArgumentException("need " + (SYMBOL_REPEAT + 1) + " frequencies");
		}
		m_freqs = freqs.clone();
	}

	public void setListener(VoicePlayerListener listener)
	{
		m_listener = listener;
	}

	/**
	 * Plays data as tones on its own thread, followed by muteInterval ms of silence; a new play ends the one
	 * before. The listener hears onPlayStart and onPlayEnd from that thread.
	 */
	public void play(byte[] data, final int streamType, int muteInterval)
	{
		if (m_freqs == null)
		{
			throw new IllegalStateException("setFreqs first");
		}
		final byte[] pcm = encodeTones(data, Math.max(0, muteInterval));
		Thread thread = new Thread("VoicePlayer")
		{
			@Override
			public void run()
			{
				playPcm(this, pcm, streamType);
			}
		};
		m_thread = thread;
		thread.start();
	}

	private void playPcm(Thread self, byte[] pcm, int streamType)
	{
		VoicePlayerListener listener = m_listener;
		if (listener != null)
		{
			listener.onPlayStart(this);
		}
		int minBuf = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		int chunk = SAMPLE_RATE * TONE_MS / 1000 * 2;
		AudioTrack track = new AudioTrack(streamType, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuf, chunk * 4), AudioTrack.MODE_STREAM);
		try
		{
			if (track.getState() == AudioTrack.STATE_INITIALIZED)
			{
				track.play();
				// Bytes, not shorts: the same PCM a recognizer reads back
				for (int off = 0; off < pcm.length && m_thread == self; off += chunk)
				{
					if (track.write(pcm, off, Math.min(chunk, pcm.length - off)) < 0)
					{
						break;
					}
				}
				track.stop();
			}
		}
		finally
		{
			track.release();
			listener = m_listener;
			if (listener != null)
			{
				listener.onPlayEnd(this);
			}
		}
	}

	private byte[] encodeTones(byte[] data, int muteInterval)
	{
		int[] symbols = new int[data.length * 2 + 4];
		int n = 0;
		int sum = 0;
		symbols[n++] = SYMBOL_START;
		for (int i = 0; i <= data.length; ++i)
		{
			int b = i < data.length ? data[i] & 0xFF : sum & 0xFF;
			sum += b;
			for (int nibble : new int[] { b >> 4, b & 0x0F })
			{
				symbols[n] = nibble == symbols[n - 1] ? SYMBOL_REPEAT : nibble;
				++n;
			}
		}
		symbols[n++] = SYMBOL_END;

		int block = SAMPLE_RATE * TONE_MS / 1000;
		byte[] pcm = new byte[(n * block + SAMPLE_RATE * muteInterval / 1000) * 2];
		for (int s = 0; s < n; ++s)
		{
			double step = 2 * Math.PI * m_freqs[symbols[s]] / SAMPLE_RATE;
			for (int i = 0; i < block; ++i)
			{
				short v = (short) (Math.sin(step * i) * 16000);
				int pos = (s * block + i) * 2;
				pcm[pos] = (byte) v;
				pcm[pos + 1] = (byte) (v >> 8);
			}
		}
		return pcm;
	}
}
