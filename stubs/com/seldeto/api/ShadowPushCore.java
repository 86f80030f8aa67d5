package com.seldeto.api;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * Stand-in for the native PushCore library (libPushCore) and the push server behind its XP
 * functions: the alarm server on this machine (ShadowNetCore keeps its accounts and panels).
 * Robolectric shadow of {@link PushCore}: the static initializer no longer loads the library.
 * A connection registers an account id with Pair/Push (queued until XPStartRun, as the native
 * layer sends it once the link is up); the server accepts ids of its accounts. Alarms of a panel
 * (ShadowNetCore.triggerZone, arm changes) are pushed to every running registration of an account
 * of that panel, through the callback object's XPCallBack(byte[]) on the main looper: 32 header
 * bytes (the registered id, NUL-padded) followed by the XML. A connection to an address that is
 * not this machine, or to a port the server does not serve, never registers and receives nothing.
 */
@Implements(PushCore.class)
@DoNotInstrument
public class ShadowPushCore {

    private static final Map<Long, PushLink> s_links = new HashMap<Long, PushLink>();
    private static long s_nextHandle = 0x5B000001L;

    /** One push connection: its server address, its receiver, its registration. */
    private static class PushLink {
        Object callBack;
        boolean reachable;
        boolean running;
        String registeredId;
        final List<byte[]> pending = new ArrayList<byte[]>();
    }

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded; this class answers in its place
    }

    @Implementation
    protected static long XPOpenHandle() {
        synchronized (ShadowNetCore.LOCK) {
            long handle = s_nextHandle++;
            s_links.put(handle, new PushLink());
            return handle;
        }
    }

    @Implementation
    protected static int XPCloseHandle(long laXp) {
        synchronized (ShadowNetCore.LOCK) {
            return s_links.remove(laXp) != null ? 0 : -1;
        }
    }

    @Implementation
    protected static int XPSetNetInfo(long laXp, byte[] para, int length) {
        synchronized (ShadowNetCore.LOCK) {
            PushLink link = s_links.get(laXp);
            String[] hostPort = link == null || para == null ? null : ShadowNetCore.parseNetInfo(para, length);
            if (hostPort == null) {
                return -1;
            }
            link.reachable = ShadowNetCore.isServed(hostPort[0], Integer.parseInt(hostPort[1]));
            link.registeredId = null;
            return 0;
        }
    }

    @Implementation
    protected static int XPSetCallBack(long laXp, Object ObjectCallBack) {
        synchronized (ShadowNetCore.LOCK) {
            PushLink link = s_links.get(laXp);
            if (link == null) {
                return -1;
            }
            link.callBack = ObjectCallBack;
            return 0;
        }
    }

    @Implementation
    protected static int XPReqXml(long laXp, byte[] xmlData, int xmlLen) {
        synchronized (ShadowNetCore.LOCK) {
            PushLink link = s_links.get(laXp);
            if (link == null || xmlData == null) {
                return -1;
            }
            byte[] copy = new byte[Math.min(xmlLen, xmlData.length)];
            System.arraycopy(xmlData, 0, copy, 0, copy.length);
            link.pending.add(copy);
            if (link.running) {
                sendPending(link);
            }
            return 0;
        }
    }

    @Implementation
    protected static int XPStartRun(long laXp) {
        synchronized (ShadowNetCore.LOCK) {
            PushLink link = s_links.get(laXp);
            if (link == null) {
                return -1;
            }
            link.running = true;
            sendPending(link);
            return 0;
        }
    }

    @Implementation
    protected static int XPStopRun(long laXp) {
        synchronized (ShadowNetCore.LOCK) {
            PushLink link = s_links.get(laXp);
            if (link == null) {
                return -1;
            }
            link.running = false;
            return 0;
        }
    }

    @Resetter
    public static void reset() {
        synchronized (ShadowNetCore.LOCK) {
            s_links.clear();
        }
    }

    /** The server pushes an alarm (bare XML) to the running registrations of these account ids. */
    static void push(Set<String> accountIds, String xml) {
        synchronized (ShadowNetCore.LOCK) {
            for (PushLink link : s_links.values()) {
                if (link.running && link.reachable && accountIds.contains(link.registeredId)) {
                    ShadowNetCore.callBack(link.callBack, frame(link.registeredId, xml));
                }
            }
        }
    }

    /** The queued requests go out once the link runs; a Pair/Push registration is answered. */
    private static void sendPending(PushLink link) {
        List<byte[]> requests = new ArrayList<byte[]>(link.pending);
        link.pending.clear();
        if (!link.reachable) {
            return; // the server is never reached: nothing is registered, nothing comes back
        }
        for (byte[] request : requests) {
            Object[] parsed = ShadowNetCore.parseRequest(request, request.length);
            if (parsed == null || !"Pair".equals(parsed[0]) || !"Push".equals(parsed[1])) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Map<String, String> labels = (Map<String, String>) parsed[2];
            String id = ShadowNetCore.result(labels.get("Id"));
            JSONObject account = ShadowNetCore.findAccount(id);
            link.registeredId = account != null ? id : null;
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, String> label : labels.entrySet()) {
                if (!"Err".equals(label.getKey())) {
                    reply.put(label.getKey(), label.getValue());
                }
            }
            reply.put("Err", account != null ? "ERR|00" : "ERR|01");
            ShadowNetCore.callBack(link.callBack, frame(id, ShadowNetCore.buildXml("Pair", "Push", reply)));
        }
    }

    /** 32 header bytes (the id, NUL-padded) followed by the XML. */
    private static byte[] frame(String id, String xml) {
        byte[] header = new byte[32];
        try {
            byte[] idBytes = (id == null ? "" : id).getBytes("ISO-8859-1");
            System.arraycopy(idBytes, 0, header, 0, Math.min(idBytes.length, 31));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        byte[] body = xml.getBytes(Charset.forName("UTF-8"));
        byte[] data = new byte[header.length + body.length];
        System.arraycopy(header, 0, data, 0, header.length);
        System.arraycopy(body, 0, data, header.length, body.length);
        return data;
    }
}
