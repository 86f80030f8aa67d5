package glnk.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for glnk.client.GlnkClient of the Goolink P2P SDK (a library that cannot be had): the
 * client of the Goolink network. The cameras reachable over that network, with their login, are
 * read by init() from the classpath file /glnk-cameras.properties (stubs/glnk-cameras.properties):
 * one line per camera, the app's Did (head-number-KNLG) = user,password. A DataChannel names a
 * camera by its Goolink number (the middle part of the Did, as MaIpcListActivity passes it on) or
 * by the whole Did. Nothing goes over the network.
 */
public class GlnkClient {
	private static final String CAMERAS_FILE = "/glnk-cameras.properties";
	private static GlnkClient s_instance;

	/** Goolink number and whole Did -> {Did, user, password}. */
	private final Map<String, String[]> m_mapCameras = new HashMap<String, String[]>();

	public static synchronized GlnkClient getInstance() {
		if (s_instance == null) {
			s_instance = new GlnkClient();
		}
		return s_instance;
	}

	/** Loads the cameras of the network; returns how many, or -1 when the list cannot be read. */
	public synchronized int init() {
		Properties props = new Properties();
		InputStream in = GlnkClient.class.getResourceAsStream(CAMERAS_FILE);
		if (in == null) {
			return -1;
		}
		try {
			props.load(in);
		} catch (IOException e) {
			return -1;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		m_mapCameras.clear();
		for (String did : props.stringPropertyNames()) {
			String[] login = props.getProperty(did).split(",", 2);
			String[] camera = new String[] {did, login[0].trim(), login.length > 1 ? login[1].trim() : ""};
			m_mapCameras.put(did, camera);
			String[] parts = did.split("-");
			if (parts.length == 3) {
				m_mapCameras.put(parts[1], camera);
			}
		}
		return props.size();
	}

	/** {Did, user, password} of a camera on the network, null when there is none of that name. */
	synchronized String[] findCamera(String name) {
		return m_mapCameras.get(name);
	}
}
