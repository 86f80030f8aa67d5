package glnk.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for glnk.client.DataChannelProvider of the Goolink P2P SDK (a library that cannot be
 * had). provide() gives the context under which the native side of glnk.media (here the
 * Robolectric shadows in stubs/shadow/glnk) finds the DataChannel it plays.
 */
public abstract class DataChannelProvider {
	private static final Map<Long, DataChannel> s_channels = new HashMap<Long, DataChannel>();
	private static long s_nNextCtx = 1;

	protected long provide(DataChannel channel) {
		synchronized (s_channels) {
			for (Map.Entry<Long, DataChannel> entry : s_channels.entrySet()) {
				if (entry.getValue() == channel) {
					return entry.getKey();
				}
			}
			long ctx = s_nNextCtx++;
			s_channels.put(ctx, channel);
			return ctx;
		}
	}

	/** The channel behind a context from provide(), null once the channel is released. */
	public static DataChannel getChannel(long ctx) {
		synchronized (s_channels) {
			return s_channels.get(ctx);
		}
	}

	static void forget(DataChannel channel) {
		synchronized (s_channels) {
			s_channels.values().remove(channel);
		}
	}
}
