package com.seldeto.api;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the native NetCore library (libNetCore and the libraries it loads) and for what
 * stands behind its CM functions: the alarm server on this machine and the alarm panels bound to
 * its accounts. Robolectric shadow of {@link NetCore}: the static initializer no longer loads the
 * libraries; CM*, SIDomainToIp and NCSdkInit/NCSdkUnInit are answered here; the camera natives
 * (NA*, VP*, TB*, VS*) are handed to {@link CameraStandIn}.
 *
 * The server and panels keep their state in memory, loaded from the classpath resource
 * /standin.json (stubs/standin.json): the accounts that may log in, the P2P server address, and
 * per panel its parameters per command ("params", keyed by the command name without Get/Set), its
 * lists ("lists", keyed by the Get command that pages them; a list with "join" is derived from
 * others), and the wireless devices in radio
 * range ("radio": what a study hears, the sirens that learn the panel's alarm code). "commands"
 * says which list a command acts on where the name does not tell.
 * Requests are parsed from their frames (@ieM/@naP + length + packet number + 0000 + XML + packet
 * number); replies are built from the request's labels and the state and reach the object given to
 * CMSetCallBack through its XPCallBack(byte[]), on the main looper, as the native thread would
 * deliver them. The server only answers on an address of this machine and a port it serves; any
 * other address behaves as an unreachable server: requests go out and nothing comes back.
 */
@Implements(NetCore.class)
@DoNotInstrument
public class ShadowNetCore {

    private static final String ERR_OK = "ERR|00";
    private static final String ERR_FAIL = "ERR|01";
    private static final String ERR_REFUSED = "ERR|02";
    private static final String ERR_UNKNOWN = "ERR|03";

    /** Guards the server state; ShadowPushCore takes it too. */
    static final Object LOCK = new Object();

    /** The whole data file as loaded; panels are copied out of it on load and on FactoryReset. */
    private static JSONObject s_data;
    private static Map<String, JSONObject> s_panels;
    private static final Map<Long, Session> s_sessions = new HashMap<Long, Session>();
    private static long s_nextHandle = 0x5A000001L;
    private static int s_sdkInit;
    private static int s_alarmSeq;

    /** One connection of the CM group: where it points, who receives replies, who logged in. */
    private static class Session {
        Object callBack;
        String host;
        int port;
        boolean reachable;
        boolean running;
        boolean keepAlive;
        JSONObject account;
    }

    @Implementation
    protected static void __staticInitializer__() {
        // the native libraries are not loaded; this class answers in their place
    }

    // ---------------------------------------------------------------- CM (alarm server link)

    @Implementation
    protected static long CMOpenHandle() {
        synchronized (LOCK) {
            long handle = s_nextHandle++;
            s_sessions.put(handle, new Session());
            return handle;
        }
    }

    @Implementation
    protected static int CMCloseHandle(long result) {
        synchronized (LOCK) {
            return s_sessions.remove(result) != null ? 0 : -1;
        }
    }

    @Implementation
    protected static boolean CMIsRunning(long result) {
        synchronized (LOCK) {
            Session session = s_sessions.get(result);
            return session != null && session.running;
        }
    }

    @Implementation
    protected static int CMStartRun(long result) {
        synchronized (LOCK) {
            Session session = s_sessions.get(result);
            if (session == null) {
                return -1;
            }
            session.running = true;
            return 0;
        }
    }

    @Implementation
    protected static int CMStopRun(long result) {
        synchronized (LOCK) {
            Session session = s_sessions.get(result);
            if (session == null) {
                return -1;
            }
            session.running = false;
            return 0;
        }
    }

    @Implementation
    protected static int CMSetNetInfo(long result, byte[] para, int paraLen) {
        synchronized (LOCK) {
            Session session = s_sessions.get(result);
            if (session == null || para == null) {
                return -1;
            }
            String[] hostPort = parseNetInfo(para, paraLen);
            if (hostPort == null) {
                return -1;
            }
            session.host = hostPort[0];
            session.port = Integer.parseInt(hostPort[1]);
            session.reachable = isServed(session.host, session.port);
            session.account = null;
            return 0;
        }
    }

    @Implementation
    protected static int CMSetCallBack(long result, Object ObjectCallBack) {
        synchronized (LOCK) {
            Session session = s_sessions.get(result);
            if (session == null) {
                return -1;
            }
            session.callBack = ObjectCallBack;
            return 0;
        }
    }

    @Implementation
    protected static int CMKeepAlive(long result, boolean keepAlive) {
        synchronized (LOCK) {
            Session session = s_sessions.get(result);
            if (session == null) {
                return -1;
            }
            session.keepAlive = keepAlive;
            return 0;
        }
    }

    @Implementation
    protected static int CMReqXml(long result, byte[] xmlData, int xmlLen) {
        return request(result, xmlData, xmlLen);
    }

    @Implementation
    protected static int CMReqXmlLogin(long result, byte[] xmlData, int xmlLen) {
        return request(result, xmlData, xmlLen);
    }

    @Implementation
    protected static int CMReqXmlUnLogin(long result) {
        synchronized (LOCK) {
            Session session = s_sessions.get(result);
            if (!isConnected(session)) {
                return -1;
            }
            if (session.account == null) {
                return 0;
            }
            session.account = null;
            LinkedHashMap<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("Err", ERR_OK);
            deliver(session, buildXml("Pair", "HostUnLogin", reply));
            return 0;
        }
    }

    // ---------------------------------------------------------------- SI / NC

    /** Resolves the domain and writes its IPv4 text, NUL-terminated, into ip. */
    @Implementation
    protected static int SIDomainToIp(byte[] ip, String domain) {
        if (ip == null || domain == null || domain.length() == 0) {
            return -1;
        }
        try {
            for (InetAddress address : InetAddress.getAllByName(domain)) {
                if (address instanceof Inet4Address) {
                    byte[] text = address.getHostAddress().getBytes("ISO-8859-1");
                    if (text.length >= ip.length) {
                        return -1;
                    }
                    System.arraycopy(text, 0, ip, 0, text.length);
                    ip[text.length] = 0;
                    return 0;
                }
            }
        } catch (IOException e) {
            // unresolvable: the caller keeps the domain
        }
        return -1;
    }

    @Implementation
    protected static int NCSdkInit() {
        synchronized (LOCK) {
            s_sdkInit++;
            return 0;
        }
    }

    @Implementation
    protected static int NCSdkUnInit() {
        synchronized (LOCK) {
            if (s_sdkInit == 0) {
                return -1;
            }
            s_sdkInit--;
            return 0;
        }
    }

    // ---------------------------------------------------------------- panel sensors (tests, runs)

    /**
     * A sensor of zone {@code zone} (1-based, as the zone list counts) of the panel bound to the
     * account {@code userId} goes off. The panel raises an alarm when the zone is not bypassed and
     * the panel is armed, or the zone's type is always active (data "events.alwaysActive"); the
     * alarm is logged in the panel's event log, marked on the zone, and the server pushes it to
     * every push connection registered with an account of that panel.
     *
     * @return true if the panel raised an alarm
     */
    public static boolean triggerZone(String userId, int zone) {
        synchronized (LOCK) {
            JSONObject account = findAccount(userId);
            if (account == null) {
                return false;
            }
            JSONObject panel = panelOf(account);
            JSONArray zones = listItems(panel, "GetZone");
            if (panel == null || zones == null || zone < 1 || zone > zones.length()) {
                return false;
            }
            JSONObject zoneItem = zones.optJSONObject(zone - 1);
            if (zoneItem == null) {
                return false;
            }
            JSONArray byWay = listItems(panel, "GetByWay");
            int byWayBits = byWay != null && zone <= byWay.length() ? toInt(result(byWay.optString(zone - 1)), 0) : 1;
            if ((byWayBits & 4) != 0) {
                return false; // bypassed
            }
            JSONObject events = s_data.optJSONObject("events");
            String zoneType = zoneTypeName(panel, zoneItem);
            boolean always = contains(events.optJSONArray("alwaysActive"), zoneType);
            if (!always && !isArmed(panel)) {
                return false;
            }
            JSONObject zoneCid = events.optJSONObject("zoneCid");
            String cid = zoneCid.optString(zoneType, zoneCid.optString("default"));
            if (byWay != null && zone <= byWay.length()) {
                put(byWay, zone - 1, withResult(byWay.optString(zone - 1), String.valueOf(byWayBits | 2)));
            }
            String areas = result(zoneItem.optString("Area", null));
            // area flags run from the highest area down: the last character is area 1
            int area = areas == null || areas.indexOf('1') < 0 ? 1 : areas.length() - areas.lastIndexOf('1');
            panelEvent(panel, cid, zone, area, zoneItem.optString("Name", null));
            return true;
        }
    }

    @Resetter
    public static void reset() {
        synchronized (LOCK) {
            s_data = null;
            s_panels = null;
            s_sessions.clear();
            s_sdkInit = 0;
            s_alarmSeq = 0;
        }
        CameraStandIn.reset();
    }

    // ---------------------------------------------------------------- server side, shared with ShadowPushCore

    /** Host and port out of a StructNetInfo record: name 64, domain 128, port (little-endian). */
    static String[] parseNetInfo(byte[] para, int paraLen) {
        int length = Math.min(paraLen, para.length);
        if (length < 196) {
            return null;
        }
        int end = 64;
        while (end < 192 && para[end] != 0) {
            end++;
        }
        String host = new String(para, 64, end - 64, Charset.forName("UTF-8")).trim();
        int port = (para[192] & 0xFF) | (para[193] & 0xFF) << 8 | (para[194] & 0xFF) << 16 | (para[195] & 0xFF) << 24;
        return new String[]{host, String.valueOf(port)};
    }

    /** True when host is an address of this machine and the server listens on port. */
    static boolean isServed(String host, int port) {
        if (host == null || host.length() == 0) {
            return false;
        }
        JSONArray ports = data().optJSONObject("server").optJSONArray("ports");
        if (!contains(ports, String.valueOf(port))) {
            return false;
        }
        try {
            InetAddress address = InetAddress.getByName(host);
            return address.isLoopbackAddress() || address.isAnyLocalAddress()
                    || NetworkInterface.getByInetAddress(address) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /** The push token the server holds for the account (sent with its login or a token sync), or null. */
    public static String tokenOf(String userId) {
        synchronized (LOCK) {
            JSONObject account = findAccount(userId);
            return account == null ? null : result(account.optString("Token", null));
        }
    }

    /** The account with this id that may log in, or null. */
    static JSONObject findAccount(String userId) {
        JSONArray accounts = data().optJSONArray("accounts");
        for (int i = 0; userId != null && i < accounts.length(); i++) {
            if (userId.equals(accounts.optJSONObject(i).optString("Id"))) {
                return accounts.optJSONObject(i);
            }
        }
        return null;
    }

    /** The value part of a protocol value: "STR,5|hello" gives "hello"; null without '|'. */
    static String result(String value) {
        if (value == null) {
            return null;
        }
        int bar = value.indexOf('|');
        return bar < 0 ? null : value.substring(bar + 1);
    }

    /** Posts the callback's XPCallBack(byte[]) on the main looper, as the native thread would. */
    static void callBack(final Object target, final byte[] data) {
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method method = target.getClass().getMethod("XPCallBack", byte[].class);
                    method.invoke(target, (Object) data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** Parses a request body (framed or bare) into [main, sub, labels]; null if it is not XML. */
    static Object[] parseRequest(byte[] xmlData, int xmlLen) {
        if (xmlData == null) {
            return null;
        }
        String text = new String(xmlData, 0, Math.min(xmlLen, xmlData.length), Charset.forName("UTF-8"));
        int start = text.indexOf('<');
        int end = text.lastIndexOf('>');
        if (start < 0 || end < start) {
            return null;
        }
        if (start > 0 && !(text.startsWith("@ieM") || text.startsWith("@naP"))) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document doc = factory.newDocumentBuilder().parse(
                    new java.io.ByteArrayInputStream(text.substring(start, end + 1).getBytes("UTF-8")));
            Element main = firstElement(doc.getDocumentElement());
            Element sub = firstElement(main);
            if (main == null || sub == null) {
                return null;
            }
            LinkedHashMap<String, String> labels = new LinkedHashMap<String, String>();
            for (Node node = sub.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    String value = node.getTextContent();
                    labels.put(node.getNodeName(), value == null || value.length() == 0 ? null : value);
                }
            }
            return new Object[]{main.getNodeName(), sub.getNodeName(), labels};
        } catch (Exception e) {
            return null;
        }
    }

    /** Bare reply XML: Root/main/sub with the given children, no whitespace between tags. */
    static String buildXml(String main, String sub, Map<String, Object> children) {
        StringBuilder sb = new StringBuilder();
        sb.append("<Root><").append(main).append("><").append(sub).append('>');
        appendChildren(sb, children);
        sb.append("</").append(sub).append("></").append(main).append("></Root>");
        return sb.toString();
    }

    // ---------------------------------------------------------------- request handling

    private static int request(long handle, byte[] xmlData, int xmlLen) {
        synchronized (LOCK) {
            Session session = s_sessions.get(handle);
            if (session == null || !session.running) {
                return -1;
            }
            if (!session.reachable) {
                return 0; // sent into a connection that never comes up
            }
            Object[] req = parseRequest(xmlData, xmlLen);
            if (req == null) {
                return -1;
            }
            String main = (String) req[0];
            String sub = (String) req[1];
            @SuppressWarnings("unchecked")
            LinkedHashMap<String, String> labels = (LinkedHashMap<String, String>) req[2];
            String reply;
            if ("Pair".equals(main)) {
                reply = serverCommand(session, sub, labels);
            } else if (session.account != null) {
                reply = panelCommand(panelOf(session.account), main, sub, labels);
            } else {
                reply = null; // the server relays nothing before a login
            }
            if (reply != null) {
                deliver(session, reply);
            }
            return 0;
        }
    }

    private static boolean isConnected(Session session) {
        return session != null && session.running && session.reachable;
    }

    private static void deliver(final Session session, String xml) {
        callBack(session.callBack, xml.getBytes(Charset.forName("UTF-8")));
    }

    /** Pair/Client (login), Pair/P2p (P2P server address), Pair/Sync (push token). */
    private static String serverCommand(Session session, String sub, LinkedHashMap<String, String> labels) {
        LinkedHashMap<String, Object> reply = new LinkedHashMap<String, Object>();
        if ("Client".equals(sub) || "Sync".equals(sub)) {
            JSONObject account = findAccount(result(labels.get("Id")));
            String err = ERR_OK;
            if (account == null) {
                err = ERR_FAIL;
            } else if (!account.optString("Pwd").equals(result(labels.get("Pwd")))) {
                err = ERR_REFUSED;
            }
            if ("Client".equals(sub)) {
                session.account = ERR_OK.equals(err) ? account : null;
            }
            if (ERR_OK.equals(err) && labels.get("Token") != null) {
                put(account, "Token", labels.get("Token"));
            }
            JSONObject panelLogin = ERR_OK.equals(err) ? params(panelOf(account), sub, false) : null;
            for (Map.Entry<String, String> label : labels.entrySet()) {
                String name = label.getKey();
                if ("Err".equals(name)) {
                    continue;
                }
                if ("Pwd".equals(name)) {
                    reply.put(name, null);
                } else if (panelLogin != null && panelLogin.has(name)) {
                    reply.put(name, panelLogin.optString(name));
                } else {
                    reply.put(name, label.getValue());
                }
            }
            JSONObject extra = account == null ? null : account.optJSONObject("reply");
            if (ERR_OK.equals(err) && extra != null) {
                for (Iterator<String> it = extra.keys(); it.hasNext(); ) {
                    String name = it.next();
                    reply.put(name, extra.optString(name));
                }
            }
            reply.put("Err", err);
        } else if ("P2p".equals(sub)) {
            if (session.account == null) {
                return null;
            }
            JSONObject p2p = data().optJSONObject("server").optJSONObject("p2p");
            for (String name : labels.keySet()) {
                reply.put(name, "Err".equals(name) ? ERR_OK : p2p.optString(name, null));
            }
        } else {
            return null;
        }
        return buildXml("Pair", sub, reply);
    }

    /**
     * A command for the panel, answered from its state. Which kind of answer is derived from the
     * request: a list page when it asks for Ln; an item of a list when a Set names a position (Pos)
     * in the list its Get pages, or when "commands" names a list and a key label; otherwise the
     * panel's parameters for the command name without Get/Set: a Get answers the labels asked, a
     * Set stores the labels it carries.
     */
    private static String panelCommand(JSONObject panel, String main, String sub, LinkedHashMap<String, String> labels) {
        if (panel == null) {
            return null;
        }
        JSONObject config = data().optJSONObject("commands").optJSONObject(sub);
        if (config == null) {
            config = new JSONObject();
        }
        String op = config.optString("op");
        LinkedHashMap<String, Object> reply;
        if (labels.containsKey("Ln")) {
            reply = listPage(panel, sub, labels, config);
        } else if ("learn".equals(op)) {
            reply = learn(panel, labels, config);
        } else if ("enroll".equals(op)) {
            reply = enroll(panel, labels, config);
        } else if ("teach".equals(op)) {
            reply = teach(panel, labels, config);
        } else if ("restore".equals(op)) {
            restorePanel(panel);
            reply = echo(labels, null, ERR_OK);
        } else if (config.has("key")) {
            reply = keyedItem(panel, sub, labels, config);
        } else {
            String listName = config.optString("list", sub.startsWith("Set") ? "Get" + stem(sub) : "");
            String index = config.optString("index", "Pos");
            if (listItems(panel, listName) != null && result(labels.get(index)) != null) {
                reply = indexedItem(panel, listName, index, labels, config);
            } else if (sub.startsWith("Get")) {
                reply = getParams(panel, sub, labels);
            } else {
                reply = setParams(panel, sub, labels, config);
            }
        }
        return reply == null ? null : buildXml(main, sub, reply);
    }

    /** One page of a list: Total, Offset, Ln, L0..Ln-1, with any other label from the parameters. */
    private static LinkedHashMap<String, Object> listPage(JSONObject panel, String sub, LinkedHashMap<String, String> labels, JSONObject config) {
        String listName = config.optString("list", sub);
        JSONObject list = panel.optJSONObject("lists").optJSONObject(listName);
        if (list == null) {
            return echo(labels, null, ERR_FAIL);
        }
        JSONArray items = list.has("join") ? joined(panel, list.optJSONObject("join")) : list.optJSONArray("items");
        int total = items.length();
        int pageSize = list.optInt("page", 10);
        int offset = Math.max(0, toInt(result(labels.get("Offset")), 0));
        int count = Math.max(0, Math.min(pageSize, total - offset));
        JSONObject values = params(panel, sub, false);
        LinkedHashMap<String, Object> reply = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, String> label : labels.entrySet()) {
            String name = label.getKey();
            if ("Total".equals(name)) {
                reply.put(name, "S32,0,65535|" + total);
            } else if ("Offset".equals(name)) {
                reply.put(name, "S32,0,65535|" + offset);
            } else if ("Ln".equals(name)) {
                reply.put(name, "S32,0," + pageSize + "|" + count);
                for (int i = 0; i < count; i++) {
                    reply.put("L" + i, items.opt(offset + i));
                }
            } else if ("Err".equals(name)) {
                reply.put(name, ERR_OK);
            } else {
                reply.put(name, values != null && values.has(name) ? values.optString(name) : label.getValue());
            }
        }
        if (!reply.containsKey("Err")) {
            reply.put("Err", ERR_OK);
        }
        return reply;
    }

    /** A Set naming a position in a list: updates that item (fields, the value, or a mapped bit). */
    private static LinkedHashMap<String, Object> indexedItem(JSONObject panel, String listName, String index,
                                                             LinkedHashMap<String, String> labels, JSONObject config) {
        JSONObject list = panel.optJSONObject("lists").optJSONObject(listName);
        JSONArray items = list.optJSONArray("items");
        int pos = toInt(result(labels.get(index)), -1);
        if (pos < 0 || pos >= items.length()) {
            return echo(labels, null, ERR_FAIL);
        }
        JSONObject map = config.optJSONObject("map");
        String event = config.optString("event", null);
        Object item = items.opt(pos);
        LinkedHashMap<String, Object> reply;
        if (item instanceof JSONObject) {
            JSONObject record = (JSONObject) item;
            if (event != null && isClear(labels.get(event))) {
                clearAlarms(panel);
                return echo(labels, record, ERR_OK);
            }
            String before = record.optString(event == null ? "" : event, null);
            if (map != null) {
                for (Iterator<String> it = map.keys(); it.hasNext(); ) {
                    String from = it.next();
                    String to = map.optString(from);
                    if (labels.get(from) != null) {
                        put(record, to, convert(labels.get(from), record.optString(to, null)));
                    }
                }
            } else {
                for (Map.Entry<String, String> label : labels.entrySet()) {
                    String name = label.getKey();
                    if (!name.equals(index) && label.getValue() != null && record.has(name)) {
                        put(record, name, label.getValue());
                    }
                }
            }
            reply = echo(labels, record, ERR_OK);
            if (map != null) {
                for (Iterator<String> it = map.keys(); it.hasNext(); ) {
                    String to = map.optString(it.next());
                    reply.remove("Err");
                    reply.put(to, record.optString(to, null));
                    reply.put("Err", ERR_OK);
                }
            }
            if (event != null) {
                armEvent(panel, before, record.optString(event, null), pos + 1);
            }
        } else {
            String value = (String) item;
            String valueLabel = config.optString("value", null);
            if (map != null) {
                for (Iterator<String> it = map.keys(); it.hasNext(); ) {
                    String from = it.next();
                    String to = map.optString(from);
                    if (labels.get(from) != null && to.startsWith("#")) {
                        int bit = toInt(to.substring(1), 0);
                        int bits = toInt(result(value), 0);
                        bits = isTrue(result(labels.get(from))) ? (bits | bit) : (bits & ~bit);
                        value = withResult(value, String.valueOf(bits));
                    } else if (labels.get(from) != null) {
                        value = convert(labels.get(from), value);
                    }
                }
            } else {
                if (valueLabel == null) {
                    valueLabel = pickValueLabel(labels, index, value);
                }
                String carried = valueLabel == null ? null : labels.get(valueLabel);
                if (carried == null) {
                    return echo(labels, null, ERR_FAIL);
                }
                String empty = list.optString("empty", null);
                value = (result(carried) == null || result(carried).length() == 0) && empty != null ? empty : carried;
            }
            put(items, pos, value);
            reply = echo(labels, null, ERR_OK);
            if (valueLabel != null) {
                reply.put(valueLabel, value);
            }
        }
        return reply;
    }

    /** Items found by a key label ("commands": list + key): get, set, upsert, add, delete. */
    private static LinkedHashMap<String, Object> keyedItem(JSONObject panel, String sub, LinkedHashMap<String, String> labels, JSONObject config) {
        String listName = config.optString("list");
        String key = config.optString("key");
        String op = config.optString("op");
        JSONObject list = panel.optJSONObject("lists").optJSONObject(listName);
        if (list == null) {
            return echo(labels, null, ERR_FAIL);
        }
        JSONArray items = list.optJSONArray("items");
        String keyValue = result(labels.get(key));
        if (keyValue == null || keyValue.length() == 0) {
            return echo(labels, null, ERR_FAIL);
        }
        int found = -1;
        for (int i = 0; i < items.length() && found < 0; i++) {
            JSONObject record = items.optJSONObject(i);
            if (record != null && keyValue.equals(result(record.optString(key, null)))) {
                found = i;
            }
        }
        if ("add".equals(op)) {
            if (found >= 0) {
                return echo(labels, null, ERR_REFUSED);
            }
            JSONObject record = new JSONObject();
            for (Map.Entry<String, String> label : labels.entrySet()) {
                if (!"Err".equals(label.getKey()) && label.getValue() != null) {
                    put(record, label.getKey(), label.getValue());
                }
            }
            items.put(record);
            return echo(labels, record, ERR_OK);
        }
        if (found < 0 && !"upsert".equals(op)) {
            return echo(labels, null, ERR_FAIL);
        }
        if ("del".equals(op)) {
            JSONObject record = items.optJSONObject(found);
            items.remove(found);
            return echo(labels, record, ERR_OK);
        }
        if (sub.startsWith("Get")) {
            return echo(labels, items.optJSONObject(found), ERR_OK);
        }
        JSONObject record = found >= 0 ? items.optJSONObject(found) : new JSONObject();
        for (Map.Entry<String, String> label : labels.entrySet()) {
            if (!"Err".equals(label.getKey()) && label.getValue() != null) {
                put(record, label.getKey(), label.getValue());
            }
        }
        if (found < 0) {
            items.put(record);
        }
        return echo(labels, record, ERR_OK);
    }

    private static LinkedHashMap<String, Object> getParams(JSONObject panel, String sub, LinkedHashMap<String, String> labels) {
        JSONObject values = params(panel, sub, false);
        if (values == null) {
            return echo(labels, null, ERR_FAIL); // a command this panel does not have
        }
        return echo(labels, values, ERR_OK);
    }

    private static LinkedHashMap<String, Object> setParams(JSONObject panel, String sub, LinkedHashMap<String, String> labels, JSONObject config) {
        JSONObject values = params(panel, sub, true);
        String event = config.optString("event", null);
        if (event != null && isClear(labels.get(event))) {
            clearAlarms(panel);
            return echo(labels, values, ERR_OK);
        }
        String before = event == null ? null : values.optString(event, null);
        for (Map.Entry<String, String> label : labels.entrySet()) {
            if (!"Err".equals(label.getKey()) && label.getValue() != null) {
                put(values, label.getKey(), label.getValue());
            }
        }
        if (event != null) {
            armEvent(panel, before, values.optString(event, null), 1);
        }
        return echo(labels, values, ERR_OK);
    }

    /**
     * Study: the panel listens for the first device in radio range that it has not enrolled. WlsStudy
     * answers Err 01 when it hears none, 02 when its list has no free place, 03 for a kind it keeps no list for.
     */
    private static LinkedHashMap<String, Object> learn(JSONObject panel, LinkedHashMap<String, String> labels, JSONObject config) {
        String switchLabel = config.optString("switch", null);
        if (switchLabel != null && !isTrue(result(labels.get(switchLabel)))) {
            return echo(labels, null, ERR_OK); // study stopped
        }
        JSONArray radio = panel.optJSONObject("radio").optJSONArray(config.optString("radio"));
        JSONArray into = config.optJSONArray("into");
        String target = config.optString("into");
        for (int i = 0; radio != null && i < radio.length(); i++) {
            JSONObject device = radio.optJSONObject(i);
            String listName = into != null ? into.optString(toInt(result(device.optString("Type")), -1), null) : target;
            JSONArray items = listItems(panel, listName);
            LinkedHashMap<String, Object> reply = new LinkedHashMap<String, Object>();
            if (items == null && into != null) {
                copyInto(device, reply);
                reply.put("Err", ERR_UNKNOWN); // a kind of device this panel keeps no list for
                return reply;
            }
            if (items == null || isEnrolled(items, result(device.optString("Code")))) {
                continue;
            }
            if (config.optBoolean("enroll")) {
                JSONObject record = new JSONObject();
                copyInto(device, record);
                int num = 0;
                for (int j = 0; j < items.length(); j++) {
                    num = Math.max(num, toInt(result(items.optJSONObject(j).optString("Num")), -1) + 1);
                }
                put(record, "Num", "S32,0,99|" + num);
                items.put(record);
                copyInto(record, reply);
                reply.put("Status", "S32,0,2|0"); // the study's result: a device was learned
            } else {
                String empty = panel.optJSONObject("lists").optJSONObject(listName).optString("empty");
                int slot = -1;
                for (int j = 0; j < items.length() && slot < 0; j++) {
                    if (empty.equals(items.optString(j))) {
                        slot = j;
                    }
                }
                if (slot < 0) {
                    return echo(labels, null, ERR_REFUSED); // no free place for this kind
                }
                copyInto(device, reply);
                reply.put("Num", "S32,0,255|" + slot);
            }
            reply.put("Err", ERR_OK);
            return reply;
        }
        if (config.optBoolean("enroll")) {
            LinkedHashMap<String, Object> reply = echo(labels, null, ERR_OK);
            reply.remove("Err");
            reply.put("Status", "S32,0,2|1"); // nothing heard before the study time ran out
            reply.put("Err", ERR_OK);
            return reply;
        }
        return echo(labels, null, ERR_FAIL); // the study time ran out: nothing new heard
    }

    /**
     * ConfigWlWaring: the panel sends its alarm code; every device of the radio kind in range learns it
     * ("Learned" turns true). Err 01 when no such device is in range.
     */
    private static LinkedHashMap<String, Object> teach(JSONObject panel, LinkedHashMap<String, String> labels, JSONObject config) {
        JSONArray radio = panel.optJSONObject("radio").optJSONArray(config.optString("radio"));
        if (radio == null || radio.length() == 0) {
            return echo(labels, null, ERR_FAIL);
        }
        for (int i = 0; i < radio.length(); i++) {
            put(radio.optJSONObject(i), "Learned", "BOL|T");
        }
        return echo(labels, null, ERR_OK);
    }

    /** WlsSave: stores a learned code at its place in the list of its kind. */
    private static LinkedHashMap<String, Object> enroll(JSONObject panel, LinkedHashMap<String, String> labels, JSONObject config) {
        JSONArray into = config.optJSONArray("into");
        String listName = into.optString(toInt(result(labels.get("Type")), -1), null);
        JSONArray items = listItems(panel, listName);
        int num = toInt(result(labels.get("Num")), -1);
        String code = labels.get("Code");
        if (items == null || num < 0 || num >= items.length() || result(code) == null) {
            return echo(labels, null, ERR_FAIL);
        }
        if (isEnrolled(items, result(code))) {
            return echo(labels, null, ERR_REFUSED);
        }
        put(items, num, withResult(items.optString(num), result(code)));
        return echo(labels, null, ERR_OK);
    }

    /** Arm state of an area changed by a Set: logged and pushed with the CID the data file gives the state. */
    private static void armEvent(JSONObject panel, String before, String after, int area) {
        String state = result(after);
        if (state == null || state.equals(result(before))) {
            return;
        }
        String cid = s_data.optJSONObject("events").optJSONObject("arm").optString(state, null);
        if (cid != null) {
            panelEvent(panel, cid, 0, area, null);
        }
    }

    private static boolean isClear(String value) {
        return value != null && result(value) != null
                && result(value).equals(s_data.optJSONObject("events").optString("clear"));
    }

    /** Clearing alarms resets the alarm mark of every zone; the arm state stays as it is. */
    private static void clearAlarms(JSONObject panel) {
        JSONArray byWay = listItems(panel, "GetByWay");
        for (int i = 0; byWay != null && i < byWay.length(); i++) {
            put(byWay, i, withResult(byWay.optString(i), String.valueOf(toInt(result(byWay.optString(i)), 0) & ~2)));
        }
    }

    private static boolean isArmed(JSONObject panel) {
        JSONArray armed = s_data.optJSONObject("events").optJSONArray("armed");
        JSONObject status = panel.optJSONObject("params").optJSONObject("AlarmStatus");
        if (status != null && contains(armed, result(status.optString("DevStatus", null)))) {
            return true;
        }
        JSONArray areas = listItems(panel, "GetArea");
        for (int i = 0; areas != null && i < areas.length(); i++) {
            if (contains(armed, result(areas.optJSONObject(i).optString("Status", null)))) {
                return true;
            }
        }
        return false;
    }

    private static String zoneTypeName(JSONObject panel, JSONObject zoneItem) {
        JSONArray types = listItems(panel, "GetZoneType");
        int type = toInt(result(zoneItem.optString("Type", null)), -1);
        return types != null && type >= 0 && type < types.length() ? result(types.optString(type)) : "";
    }

    /** An event of the panel: first in its log, then pushed to the accounts bound to it. */
    private static void panelEvent(JSONObject panel, String cid, int zone, int area, String zoneName) {
        String time = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss", Locale.US).format(new Date());
        JSONArray log = listItems(panel, "GetLog");
        if (log != null) {
            JSONObject last = log.optJSONObject(0);
            JSONObject entry = new JSONObject();
            if (last != null) {
                copyInto(last, entry);
            }
            put(entry, "Time", withResult(entry.optString("Time", "STR,19|"), time));
            put(entry, "Event", withResult(entry.optString("Event", "STR,4|"), cid));
            put(entry, "Zone", withResult(entry.optString("Zone", "S32,0,999|"), String.valueOf(zone)));
            if (entry.has("Area")) {
                put(entry, "Area", withResult(entry.optString("Area"), String.valueOf(area)));
            }
            JSONArray updated = new JSONArray();
            updated.put(entry);
            for (int i = 0; i < log.length(); i++) {
                updated.put(log.opt(i));
            }
            put(panel.optJSONObject("lists").optJSONObject("GetLog"), "items", updated);
        }
        s_alarmSeq++;
        String aid = panel.optString("id") + "-" + System.currentTimeMillis() + "-" + s_alarmSeq;
        LinkedHashMap<String, Object> alarm = new LinkedHashMap<String, Object>();
        alarm.put("Aid", "STR," + aid.length() + "|" + aid);
        alarm.put("Cid", "STR," + cid.length() + "|" + cid);
        alarm.put("Zone", "S32,0,999|" + zone);
        if (result(zoneName) != null) {
            // the push carries the name as hex of its bytes, tagged with the charset (UTF: UTF-8, GBA: GB2312)
            StringBuilder hex = new StringBuilder();
            for (byte b : result(zoneName).getBytes(Charset.forName("UTF-8"))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            alarm.put("ZoneName", "UTF," + hex.length() / 2 + "|" + hex);
        }
        alarm.put("Time", "STR,19|" + time);
        Set<String> ids = new HashSet<String>();
        JSONArray accounts = s_data.optJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            if (panel == panelOf(account)) {
                ids.add(account.optString("Id"));
            }
        }
        ShadowPushCore.push(ids, buildXml("Host", "Alarm", alarm));
    }

    // ---------------------------------------------------------------- state

    private static JSONObject data() {
        if (s_data == null) {
            s_data = loadData();
            s_panels = new HashMap<String, JSONObject>();
            for (Iterator<String> it = s_data.optJSONObject("panels").keys(); it.hasNext(); ) {
                String name = it.next();
                s_panels.put(name, loadPanel(name));
            }
        }
        return s_data;
    }

    private static JSONObject loadData() {
        InputStream in = ShadowNetCore.class.getResourceAsStream("/standin.json");
        if (in == null) {
            throw new IllegalStateException("standin.json is not on the classpath");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(new String(out.toByteArray(), "UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("standin.json: " + e.getMessage(), e);
        }
    }

    /** A fresh copy of a panel from the data file; "base" names a panel it starts from. */
    private static JSONObject loadPanel(String name) {
        try {
            JSONObject source = s_data.optJSONObject("panels").getJSONObject(name);
            JSONObject panel = source.has("base") ? loadPanel(source.getString("base"))
                    : new JSONObject("{\"params\":{},\"lists\":{},\"radio\":{}}");
            JSONObject params = source.optJSONObject("params");
            for (Iterator<String> it = params == null ? new ArrayList<String>().iterator() : params.keys(); it.hasNext(); ) {
                String command = it.next();
                JSONObject values = panel.getJSONObject("params").optJSONObject(command);
                if (values == null) {
                    values = new JSONObject();
                    panel.getJSONObject("params").put(command, values);
                }
                copyInto(new JSONObject(params.getJSONObject(command).toString()), values);
            }
            for (String section : new String[]{"lists", "radio"}) {
                JSONObject part = source.optJSONObject(section);
                for (Iterator<String> it = part == null ? new ArrayList<String>().iterator() : part.keys(); it.hasNext(); ) {
                    String key = it.next();
                    panel.getJSONObject(section).put(key, new JSONObject("{\"v\":" + part.get(key).toString() + "}").get("v"));
                }
            }
            panel.put("id", name);
            return panel;
        } catch (JSONException e) {
            throw new IllegalStateException("standin.json panel " + name + ": " + e.getMessage(), e);
        }
    }

    /** FactoryReset: the panel's parameters and lists go back to the data file's. */
    private static void restorePanel(JSONObject panel) {
        JSONObject fresh = loadPanel(panel.optString("id"));
        for (String section : new String[]{"params", "lists", "radio"}) {
            put(panel, section, fresh.optJSONObject(section));
        }
    }

    private static JSONObject panelOf(JSONObject account) {
        data();
        return account == null ? null : s_panels.get(account.optString("panel"));
    }

    private static JSONArray listItems(JSONObject panel, String listName) {
        JSONObject list = panel == null || listName == null ? null : panel.optJSONObject("lists").optJSONObject(listName);
        return list == null ? null : list.optJSONArray("items");
    }

    /** The items of a list the panel derives from others: per field, "List" (its items) or "List.Field". */
    private static JSONArray joined(JSONObject panel, JSONObject join) {
        JSONArray items = new JSONArray();
        for (Iterator<String> it = join.keys(); it.hasNext(); ) {
            String field = it.next();
            String[] source = join.optString(field).split("\\.");
            JSONArray from = listItems(panel, source[0]);
            for (int i = 0; from != null && i < from.length(); i++) {
                if (items.optJSONObject(i) == null) {
                    put(items, i, new JSONObject());
                }
                put(items.optJSONObject(i), field, source.length > 1 ? from.optJSONObject(i).opt(source[1]) : from.opt(i));
            }
        }
        return items;
    }

    /** The parameters of a command (name without Get/Set); created for a Set when missing. */
    private static JSONObject params(JSONObject panel, String command, boolean create) {
        if (panel == null) {
            return null;
        }
        JSONObject all = panel.optJSONObject("params");
        JSONObject values = all.optJSONObject(stem(command));
        if (values == null && create) {
            values = new JSONObject();
            put(all, stem(command), values);
        }
        return values;
    }

    private static String stem(String command) {
        return command.startsWith("Get") || command.startsWith("Set") ? command.substring(3) : command;
    }

    // ---------------------------------------------------------------- helpers

    /** The request's labels in order, filled from the record where it has them; Err last. */
    private static LinkedHashMap<String, Object> echo(LinkedHashMap<String, String> labels, JSONObject record, String err) {
        LinkedHashMap<String, Object> reply = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, String> label : labels.entrySet()) {
            String name = label.getKey();
            if (!"Err".equals(name)) {
                reply.put(name, record != null && record.has(name) ? record.optString(name) : label.getValue());
            }
        }
        reply.put("Err", err);
        return reply;
    }

    /** Which carried label gives a single-value item its new value: the only one, or the one of the item's type. */
    private static String pickValueLabel(LinkedHashMap<String, String> labels, String index, String item) {
        List<String> carried = new ArrayList<String>();
        for (Map.Entry<String, String> label : labels.entrySet()) {
            if (!label.getKey().equals(index) && !"Err".equals(label.getKey()) && label.getValue() != null) {
                carried.add(label.getKey());
            }
        }
        if (carried.size() == 1) {
            return carried.get(0);
        }
        for (String name : carried) {
            if (typeTag(labels.get(name)).equals(typeTag(item))) {
                return name;
            }
        }
        return null;
    }

    /** A carried value written into a field of another type: BOL T/F becomes 1/0 for numbers. */
    private static String convert(String carried, String target) {
        if (target == null || target.indexOf('|') < 0 || typeTag(carried).equals(typeTag(target))) {
            return carried;
        }
        String value = result(carried);
        if ("BOL".equals(typeTag(carried))) {
            value = isTrue(value) ? "1" : "0";
        }
        return withResult(target, value);
    }

    private static String typeTag(String value) {
        if (value == null) {
            return "";
        }
        int end = value.length();
        for (char c : new char[]{',', '|'}) {
            int at = value.indexOf(c);
            if (at >= 0 && at < end) {
                end = at;
            }
        }
        return value.substring(0, end);
    }

    private static String withResult(String template, String value) {
        int bar = template.indexOf('|');
        return (bar < 0 ? template : template.substring(0, bar)) + "|" + value;
    }

    private static boolean isTrue(String value) {
        return "T".equals(value) || "1".equals(value);
    }

    private static boolean isEnrolled(JSONArray items, String code) {
        for (int i = 0; code != null && i < items.length(); i++) {
            Object item = items.opt(i);
            String value = item instanceof JSONObject ? ((JSONObject) item).optString("Code", null) : (String) item;
            if (code.equals(result(value))) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && value != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static int toInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void copyInto(JSONObject from, JSONObject to) {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            put(to, key, from.opt(key));
        }
    }

    private static void copyInto(JSONObject from, Map<String, Object> to) {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            to.put(key, from.opt(key));
        }
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONArray array, int index, Object value) {
        try {
            array.put(index, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Element firstElement(Element parent) {
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) node;
            }
        }
        return null;
    }

    private static void appendChildren(StringBuilder sb, Map<String, Object> children) {
        for (Map.Entry<String, Object> child : children.entrySet()) {
            appendChild(sb, child.getKey(), child.getValue());
        }
    }

    private static void appendChild(StringBuilder sb, String name, Object value) {
        sb.append('<').append(name).append('>');
        if (value instanceof JSONObject) {
            JSONObject record = (JSONObject) value;
            for (Iterator<String> it = record.keys(); it.hasNext(); ) {
                String key = it.next();
                appendChild(sb, key, record.opt(key));
            }
        } else if (value != null && value != JSONObject.NULL) {
            String text = value.toString();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '<') {
                    sb.append("&lt;");
                } else if (c == '>') {
                    sb.append("&gt;");
                } else if (c == '&') {
                    sb.append("&amp;");
                } else {
                    sb.append(c);
                }
            }
        }
        sb.append("</").append(name).append('>');
    }

    // ---------------------------------------------------------------- camera natives (CameraStandIn)

    @Implementation
    protected static long TBOpenHandle(int userId) {
        return CameraStandIn.TBOpenHandle(userId);
    }

    @Implementation
    protected static int TBCloseHandle(long result) {
        return CameraStandIn.TBCloseHandle(result);
    }

    @Implementation
    protected static boolean TBIsPlay(long result) {
        return CameraStandIn.TBIsPlay(result);
    }

    @Implementation
    protected static int TBStartPlay(long result) {
        return CameraStandIn.TBStartPlay(result);
    }

    @Implementation
    protected static int TBStopPlay(long result) {
        return CameraStandIn.TBStopPlay(result);
    }

    @Implementation
    protected static int TBSetNetInfo(long result, byte[] para, int paraLen) {
        return CameraStandIn.TBSetNetInfo(result, para, paraLen);
    }

    @Implementation
    protected static int TBSetNetManageAll(long result, long netManage) {
        return CameraStandIn.TBSetNetManageAll(result, netManage);
    }

    @Implementation
    protected static int TBSetCallBack(long result, Object ObjectCallBack) {
        return CameraStandIn.TBSetCallBack(result, ObjectCallBack);
    }

    @Implementation
    protected static int TBSetSilent(long result, boolean bSilent) {
        return CameraStandIn.TBSetSilent(result, bSilent);
    }

    @Implementation
    protected static int TBSetFullDuplex(long result, boolean duplex) {
        return CameraStandIn.TBSetFullDuplex(result, duplex);
    }

    @Implementation
    protected static long VPOpenHandle(int userId) {
        return CameraStandIn.VPOpenHandle(userId);
    }

    @Implementation
    protected static int VPCloseHandle(long result) {
        return CameraStandIn.VPCloseHandle(result);
    }

    @Implementation
    protected static boolean VPIsPlay(long result) {
        return CameraStandIn.VPIsPlay(result);
    }

    @Implementation
    protected static boolean VPIsPause(long result) {
        return CameraStandIn.VPIsPause(result);
    }

    @Implementation
    protected static int VPStartPlayReal(long result) {
        return CameraStandIn.VPStartPlayReal(result);
    }

    @Implementation
    protected static int VPStartPlayRealPre(long result) {
        return CameraStandIn.VPStartPlayRealPre(result);
    }

    @Implementation
    protected static int VPStopPlayReal(long result) {
        return CameraStandIn.VPStopPlayReal(result);
    }

    @Implementation
    protected static int VPPausePlay(long result) {
        return CameraStandIn.VPPausePlay(result);
    }

    @Implementation
    protected static int VPContinuePlay(long result) {
        return CameraStandIn.VPContinuePlay(result);
    }

    @Implementation
    protected static boolean VPIsRecord(long result) {
        return CameraStandIn.VPIsRecord(result);
    }

    @Implementation
    protected static int VPStartRecordVideo(long result, String recFile) {
        return CameraStandIn.VPStartRecordVideo(result, recFile);
    }

    @Implementation
    protected static int VPStopRecordVideo(long result) {
        return CameraStandIn.VPStopRecordVideo(result);
    }

    @Implementation
    protected static boolean VPIsAudio(long result) {
        return CameraStandIn.VPIsAudio(result);
    }

    @Implementation
    protected static int VPStartAudio(long result) {
        return CameraStandIn.VPStartAudio(result);
    }

    @Implementation
    protected static int VPStopAudio(long result) {
        return CameraStandIn.VPStopAudio(result);
    }

    @Implementation
    protected static int VPSetNetInfo(long result, byte[] para, int paraLen) {
        return CameraStandIn.VPSetNetInfo(result, para, paraLen);
    }

    @Implementation
    protected static int VPSetNetManageAll(long result, long netManage) {
        return CameraStandIn.VPSetNetManageAll(result, netManage);
    }

    @Implementation
    protected static int VPSetCallBack(long result, Object ObjectCallBack) {
        return CameraStandIn.VPSetCallBack(result, ObjectCallBack);
    }

    @Implementation
    protected static int VPSetPtz(long result, int ptzCommand) {
        return CameraStandIn.VPSetPtz(result, ptzCommand);
    }

    @Implementation
    protected static int VPSetPtzEx(long result, int ptzCommand, int ptzSpeed) {
        return CameraStandIn.VPSetPtzEx(result, ptzCommand, ptzSpeed);
    }

    @Implementation
    protected static int VPShotScreen(long result, String picFile) {
        return CameraStandIn.VPShotScreen(result, picFile);
    }

    @Implementation
    protected static int VPSetFastMode(long result) {
        return CameraStandIn.VPSetFastMode(result);
    }

    @Implementation
    protected static int VPSetNormalMode(long result) {
        return CameraStandIn.VPSetNormalMode(result);
    }

    @Implementation
    protected static boolean VPIsFastMode(long result) {
        return CameraStandIn.VPIsFastMode(result);
    }

    @Implementation
    protected static int VPOnNdkSurfaceChanged(long result, int width, int height) {
        return CameraStandIn.VPOnNdkSurfaceChanged(result, width, height);
    }

    @Implementation
    protected static int VPOnNdkSurfaceCreated(long result) {
        return CameraStandIn.VPOnNdkSurfaceCreated(result);
    }

    @Implementation
    protected static int VPOnNdkDrawFrame(long result) {
        return CameraStandIn.VPOnNdkDrawFrame(result);
    }

    @Implementation
    protected static int VPStartDownLoadVideoFile(long result, int index, String saveFile) {
        return CameraStandIn.VPStartDownLoadVideoFile(result, index, saveFile);
    }

    @Implementation
    protected static int VPStartDownLoadCloudVideoFile(long result, int index, String saveFile) {
        return CameraStandIn.VPStartDownLoadCloudVideoFile(result, index, saveFile);
    }

    @Implementation
    protected static int VPStopDownLoadVideoFile(long result) {
        return CameraStandIn.VPStopDownLoadVideoFile(result);
    }

    @Implementation
    protected static int VPReqXmlStartPlayback(long result, byte[] xmlData, int xmlLen) {
        return CameraStandIn.VPReqXmlStartPlayback(result, xmlData, xmlLen);
    }

    @Implementation
    protected static int VPReqXmlPausePlayback(long result) {
        return CameraStandIn.VPReqXmlPausePlayback(result);
    }

    @Implementation
    protected static int VPReqXmlStopPlayback(long result, byte[] xmlData, int xmlLen) {
        return CameraStandIn.VPReqXmlStopPlayback(result, xmlData, xmlLen);
    }

    @Implementation
    protected static int VPStartPlayLocalFile(long result, String picFile) {
        return CameraStandIn.VPStartPlayLocalFile(result, picFile);
    }

    @Implementation
    protected static int VPStopPlayLocalFile(long result) {
        return CameraStandIn.VPStopPlayLocalFile(result);
    }

    @Implementation
    protected static long VSOpenHandle() {
        return CameraStandIn.VSOpenHandle();
    }

    @Implementation
    protected static long VSCloseHandle(long laVideo) {
        return CameraStandIn.VSCloseHandle(laVideo);
    }

    @Implementation
    protected static boolean VSIsPlay(long laVideo) {
        return CameraStandIn.VSIsPlay(laVideo);
    }

    @Implementation
    protected static int VSStartPlayReal(long laVideo) {
        return CameraStandIn.VSStartPlayReal(laVideo);
    }

    @Implementation
    protected static int VSStopPlayReal(long laVideo) {
        return CameraStandIn.VSStopPlayReal(laVideo);
    }

    @Implementation
    protected static boolean VSIsRecord(long laVideo) {
        return CameraStandIn.VSIsRecord(laVideo);
    }

    @Implementation
    protected static int VSStartRecordVideo(long laVideo, String recFile) {
        return CameraStandIn.VSStartRecordVideo(laVideo, recFile);
    }

    @Implementation
    protected static int VSStopRecordVideo(long laVideo) {
        return CameraStandIn.VSStopRecordVideo(laVideo);
    }

    @Implementation
    protected static int VSStartPlayRealMain(long laVideo) {
        return CameraStandIn.VSStartPlayRealMain(laVideo);
    }

    @Implementation
    protected static boolean VSIsAudio(long laVideo) {
        return CameraStandIn.VSIsAudio(laVideo);
    }

    @Implementation
    protected static int VSStartAudio(long laVideo) {
        return CameraStandIn.VSStartAudio(laVideo);
    }

    @Implementation
    protected static int VSStopAudio(long laVideo) {
        return CameraStandIn.VSStopAudio(laVideo);
    }

    @Implementation
    protected static int VSSetNetInfo(long laVideo, byte[] para, int paraLen) {
        return CameraStandIn.VSSetNetInfo(laVideo, para, paraLen);
    }

    @Implementation
    protected static int VSSetNetManage(long laVideo, long netManage) {
        return CameraStandIn.VSSetNetManage(laVideo, netManage);
    }

    @Implementation
    protected static int VSSetNetManageAll(long laVideo, long netManage) {
        return CameraStandIn.VSSetNetManageAll(laVideo, netManage);
    }

    @Implementation
    protected static int VSSetCallBack(long laVideo, Object ObjectCallBack) {
        return CameraStandIn.VSSetCallBack(laVideo, ObjectCallBack);
    }

    @Implementation
    protected static int VSSetPtz(long laVideo, int ptzCommand) {
        return CameraStandIn.VSSetPtz(laVideo, ptzCommand);
    }

    @Implementation
    protected static int VSSetPtzEx(long laVideo, int ptzCommand, int ptzSpeed) {
        return CameraStandIn.VSSetPtzEx(laVideo, ptzCommand, ptzSpeed);
    }

    @Implementation
    protected static int VSShotScreenJpeg(long laVideo, String picFile) {
        return CameraStandIn.VSShotScreenJpeg(laVideo, picFile);
    }

    @Implementation
    protected static int VSOnNdkSurfaceChanged(long laVideo, int width, int height) {
        return CameraStandIn.VSOnNdkSurfaceChanged(laVideo, width, height);
    }

    @Implementation
    protected static int VSOnNdkSurfaceCreated(long laVideo) {
        return CameraStandIn.VSOnNdkSurfaceCreated(laVideo);
    }

    @Implementation
    protected static int VSOnNdkDrawFrame(long laVideo) {
        return CameraStandIn.VSOnNdkDrawFrame(laVideo);
    }

    @Implementation
    protected static int VSSetNsx(long laVideo, boolean bPriority) {
        return CameraStandIn.VSSetNsx(laVideo, bPriority);
    }

    @Implementation
    protected static int VSStartPlayLocalFile(long laVideo, String saveFile) {
        return CameraStandIn.VSStartPlayLocalFile(laVideo, saveFile);
    }

    @Implementation
    protected static int VSStopPlayLocalFile(long laVideo) {
        return CameraStandIn.VSStopPlayLocalFile(laVideo);
    }

    @Implementation
    protected static int VSMove(long laVideo, float dx, float dy) {
        return CameraStandIn.VSMove(laVideo, dx, dy);
    }

    @Implementation
    protected static int VSZoom(long laVideo, float zoom) {
        return CameraStandIn.VSZoom(laVideo, zoom);
    }

    @Implementation
    protected static int VSReqXmlPausePlayback(long laVideo) {
        return CameraStandIn.VSReqXmlPausePlayback(laVideo);
    }

    @Implementation
    protected static int VSReqXmlStopPlayback(long laVideo, byte[] xmlCmd, int cmdLen) {
        return CameraStandIn.VSReqXmlStopPlayback(laVideo, xmlCmd, cmdLen);
    }

    @Implementation
    protected static int VSSetSurfaceNormal(long laVideo, boolean bNormal) {
        return CameraStandIn.VSSetSurfaceNormal(laVideo, bNormal);
    }

    @Implementation
    protected static long NAOpenHandle(int type) {
        return CameraStandIn.NAOpenHandle(type);
    }

    @Implementation
    protected static long NACloseHandle(long laNet) {
        return CameraStandIn.NACloseHandle(laNet);
    }

    @Implementation
    protected static boolean NAIsRunning(long laNet) {
        return CameraStandIn.NAIsRunning(laNet);
    }

    @Implementation
    protected static boolean NAIsConnected(long laNet, String xmlData) {
        return CameraStandIn.NAIsConnected(laNet, xmlData);
    }

    @Implementation
    protected static boolean NAIsP2pMode(long laNet, String devAddr) {
        return CameraStandIn.NAIsP2pMode(laNet, devAddr);
    }

    @Implementation
    protected static int NAInit(long laNet) {
        return CameraStandIn.NAInit(laNet);
    }

    @Implementation
    protected static int NAStartRun(long laNet) {
        return CameraStandIn.NAStartRun(laNet);
    }

    @Implementation
    protected static int NAStopRun(long laNet) {
        return CameraStandIn.NAStopRun(laNet);
    }

    @Implementation
    protected static int NASetNetInfo(long laNet, byte[] para, int paraLen) {
        return CameraStandIn.NASetNetInfo(laNet, para, paraLen);
    }

    @Implementation
    protected static int NASetCallBack(long laNet, Object ObjectCallBack) {
        return CameraStandIn.NASetCallBack(laNet, ObjectCallBack);
    }

    @Implementation
    protected static int NAKeepAlive(long laNet, String devAddr, boolean keepAlive) {
        return CameraStandIn.NAKeepAlive(laNet, devAddr, keepAlive);
    }

    @Implementation
    protected static int NAAddDev(long laNet, byte[] xmlData, int xmlLen) {
        return CameraStandIn.NAAddDev(laNet, xmlData, xmlLen);
    }

    @Implementation
    protected static int NADelDev(long laNet, String xmlData) {
        return CameraStandIn.NADelDev(laNet, xmlData);
    }

    @Implementation
    protected static int NAReqDeviceXmlLogin(long laNet, String devAddr, byte[] xmlData, int xmlLen) {
        return CameraStandIn.NAReqDeviceXmlLogin(laNet, devAddr, xmlData, xmlLen);
    }

    @Implementation
    protected static int NAReqDeviceXml(long laNet, String devAddr, byte[] xmlData, int xmlLen) {
        return CameraStandIn.NAReqDeviceXml(laNet, devAddr, xmlData, xmlLen);
    }

    @Implementation
    protected static int NASearchOnce(long laNet) {
        return CameraStandIn.NASearchOnce(laNet);
    }

    @Implementation
    protected static int NASetServer(long laNet, String xmlData) {
        return CameraStandIn.NASetServer(laNet, xmlData);
    }

    @Implementation
    protected static int NAStartSearchInfo(long laNet) {
        return CameraStandIn.NAStartSearchInfo(laNet);
    }

    @Implementation
    protected static int NAStopSearchInfo(long laNet) {
        return CameraStandIn.NAStopSearchInfo(laNet);
    }
}
