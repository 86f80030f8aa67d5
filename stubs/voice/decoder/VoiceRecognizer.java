/* Stand-in for the sound-wave Wi-Fi SDK (voice.* jar with its native voiceRecog library), which cannot be had.
   Listens on AudioRecord at the given rate for the tone code of voice.encoder.VoicePlayer: 50 ms blocks at
   freqs[symbol], 0-15 nibbles, 16 start, 17 end, 18 previous nibble again, last byte a checksum (sum).
   Each quarter block is matched to the table with a Goertzel filter; a symbol counts once it holds for two
   quarters in a row, so blocks need not line up with the reads. */
package voice.decoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class VoiceRecognizer
{
	/** onRecognizeEnd error codes: the checksum or length did not match; the end marker never came. */
	private static final int				ERROR_CHECKSUM	= 1;
	private static final int				ERROR_TIMEOUT	= 2;

	private static final int				TONE_MS			= 50;
	private static final int				SYMBOL_START	= 16;
	private static final int				SYMBOL_END		= 17;
	private static final int				SYMBOL_REPEAT	= 18;
	private static final double				MIN_RMS			= 100;
	private static final double				MIN_PURITY		= 0.3;

	private final int						m_sampleRate;
	private final int						m_window;
	private int[]							m_freqs;
	private volatile VoiceRecognizerListener	m_listener;
	private volatile Thread					m_thread;

	// Recognition state, used on the recognizer thread only
	private int								m_prevSymbol;
	private int								m_accepted;
	private int								m_silentWindows;
	private ByteArrayOutputStream			m_nibbles;
	private float							m_volumeDB;

	public VoiceRecognizer(int sampleRate)
	{
		m_sampleRate = sampleRate;
		m_window = sampleRate * TONE_MS / 1000 / 4;
	}

	/** The player's table: at least 19 frequencies (Hz, below half the sample rate). */
	public void setFreqs(int[] freqs)
	{
		if (freqs == null || freqs.length <= SYMBOL_REPEAT)
		{
			throw new IllegalArgumentException("need " + (SYMBOL_REPEAT + 1) + " frequencies");
		}
		m_freqs = freqs.clone();
	}

	public void setListener(VoiceRecognizerListener listener)
	{
		m_listener = listener;
	}

	/** Starts listening on its own thread; does nothing while already listening. */
	public synchronized void start()
	{
		if (m_thread != null)
		{
			return;
		}
		if (m_freqs == null)
		{
			throw new IllegalStateException("setFreqs first");
		}
		Thread thread = new Thread("VoiceRecognizer")
		{
			@Override
			public void run()
			{
				listen(this);
			}
		};
		thread.setDaemon(true);
		m_thread = thread;
		thread.start();
	}

	/** Stops listening and waits briefly for the microphone to be released. */
	public void stop()
	{
		Thread thread;
		synchronized (this)
		{
			thread = m_thread;
			m_thread = null;
		}
		if (thread != null && thread != Thread.currentThread())
		{
			try
			{
				thread.join(1000);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
	}

	private void listen(Thread self)
	{
		int minBuf = AudioRecord.getMinBufferSize(m_sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, m_sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuf, m_window * 2 * 8));
		try
		{
			if (record.getState() != AudioRecord.STATE_INITIALIZED)
			{
				return;
			}
			record.startRecording();
			m_prevSymbol = -1;
			m_accepted = -1;
			m_nibbles = null;
			byte[] buf = new byte[m_window * 2];
			double[] samples = new double[m_window];
			while (m_thread == self)
			{
				int got = 0;
				while (got < buf.length && m_thread == self)
				{
					int n = record.read(buf, got, buf.length - got);
					if (n < 0)
					{
						return;
					}
					got += n;
				}
				for (int i = 0; i < m_window; ++i)
				{
					samples[i] = (short) ((buf[2 * i] & 0xFF) | (buf[2 * i + 1] << 8));
				}
				onWindow(detect(samples));
			}
		}
		finally
		{
			if (record.getState() == AudioRecord.STATE_INITIALIZED)
			{
				record.stop();
			}
			record.release();
		}
	}

	/** Table index of the tone filling this window, or -1 for silence or noise; sets m_volumeDB. */
	private int detect(double[] x)
	{
		double energy = 0;
		for (double v : x)
		{
			energy += v * v;
		}
		m_volumeDB = (float) (10 * Math.log10(energy / x.length + 1));
		if (Math.sqrt(energy / x.length) < MIN_RMS)
		{
			return -1;
		}
		int best = -1;
		double bestPower = 0;
		for (int f = 0; f <= SYMBOL_REPEAT; ++f)
		{
			// Goertzel filter: power of x at m_freqs[f]
			double coeff = 2 * Math.cos(2 * Math.PI * m_freqs[f] / m_sampleRate);
			double s1 = 0, s2 = 0;
			for (double v : x)
			{
				double s0 = v + coeff * s1 - s2;
				s2 = s1;
				s1 = s0;
			}
			double power = s1 * s1 + s2 * s2 - coeff * s1 * s2;
			if (power > bestPower)
			{
				bestPower = power;
				best = f;
			}
		}
		// A pure tone gives power = energy * N / 2
		return bestPower / (energy * x.length / 2) < MIN_PURITY ? -1 : best;
	}

	private void onWindow(int symbol)
	{
		if (symbol >= 0 && symbol == m_prevSymbol && symbol != m_accepted)
		{
			m_accepted = symbol;
			onSymbol(symbol);
		}
		else if (symbol < 0 && m_prevSymbol < 0)
		{
			m_accepted = -1;
		}
		m_prevSymbol = symbol;

		m_silentWindows = symbol < 0 ? m_silentWindows + 1 : 0;
		if (m_nibbles != null && m_silentWindows > 8)
		{
			m_nibbles = null;
			end(ERROR_TIMEOUT, null);
		}
	}

	private void onSymbol(int symbol)
	{
		VoiceRecognizerListener listener = m_listener;
		if (symbol == SYMBOL_START)
		{
			m_nibbles = new ByteArrayOutputStream();
			if (listener != null)
			{
				listener.onRecognizeStart(m_volumeDB);
			}
		}
		else if (m_nibbles == null)
		{
			return;
		}
		else if (symbol == SYMBOL_END)
		{
			byte[] nibbles = m_nibbles.toByteArray();
			m_nibbles = null;
			int len = nibbles.length / 2 - 1;
			if (nibbles.length % 2 != 0 || len < 0)
			{
				end(ERROR_CHECKSUM, null);
				return;
			}
			byte[] data = new byte[len];
			int sum = 0;
			for (int i = 0; i < len; ++i)
			{
				data[i] = (byte) (nibbles[2 * i] << 4 | nibbles[2 * i + 1]);
				sum += data[i] & 0xFF;
			}
			if ((sum & 0xFF) != (nibbles[2 * len] << 4 | nibbles[2 * len + 1]))
			{
				end(ERROR_CHECKSUM, null);
				return;
			}
			end(0, new String(data, Charset.forName("UTF-8")));
		}
		else if (symbol == SYMBOL_REPEAT)
		{
			byte[] sofar = m_nibbles.toByteArray();
			if (sofar.length > 0)
			{
				m_nibbles.write(sofar[sofar.length - 1]);
			}
		}
		else
		{
			m_nibbles.write(symbol);
		}
	}

	private void end(int errorCode, String data)
	{
		VoiceRecognizerListener listener = m_listener;
		if (listener != null)
		{
			listener.onRecognizeEnd(m_volumeDB, errorCode, data);
		}
	}
}
