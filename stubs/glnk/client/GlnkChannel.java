package glnk.client;

import glnk.media.GlnkDataSource;

/**
 * Stand-in for glnk.client.GlnkChannel of the Goolink P2P SDK (a library that cannot be had):
 * the command side of a DataChannel, tied to the data source that plays it.
 */
public class GlnkChannel {
	private final DataChannel m_channel;
	private GlnkDataSource m_source;

	public GlnkChannel(DataChannel channel) {
		m_channel = channel;
	}

	public void setGlnkSource(GlnkDataSource source) {
		m_source = source;
	}
}
