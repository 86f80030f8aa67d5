package com.seldeto.api;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.tech.struct.StructNetInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the camera side of the native NetCore library (libNetCore with its P2P client libraries) and for
 * the IP cameras behind it. ShadowNetCore forwards the NA* (P2P net manager), VP* (video player), VS* (DorvoBex
 * video player) and TB* (talkback) natives here, one method each, same name and signature.
 *
 * The cameras are those of the data file /cameras.json (stubs/cameras.json on the classpath): each logs in with its
 * user id and password (a wrong one fails), answers the LAN search when online on the LAN, keeps its Wi-Fi
 * parameters (a Set stores what a later Get returns) and the time ranges recorded on its SD card. A camera is
 * reached directly when it is on the LAN (P2P mode) or else through a P2P server that is an address of this
 * machine (literal loopback address or "localhost"; other names are not looked up); otherwise it is unreachable.
 * A type 7 handle (the DorvoBex network) knows only the DorvoBex cameras (Did ending IHZNE), each by its serial,
 * the middle part of the Did, as the DorvoBex screens address them.
 *
 * Everything is answered as the library does: NA replies through the registered object's NACallBack(byte[])
 * (32 bytes of NUL-padded device id followed by bare XML, or for a type 7 handle a 0x55AA header with length
 * 0xFFFF when a request times out), play state through VPCallBack(int,int) (0 wait, 1 frame with its second of
 * the day, 3 time now, 4 length, 6 progress percent, 7 end of file/recording), talkback through
 * TBCallBack(int,int) (1 occupied, 10 opened, 11 closed). Callbacks are posted on the main looper. Frames are
 * plain pictures of the camera's colour (no renderer is involved): a screenshot writes one as a real JPEG at the
 * path given (a directory path gets a file named after the camera and the time); a recording is a ".264" file
 * (the extension RecordFileManage lists) holding one frame per second as a 4-byte big-endian length followed by
 * the JPEG, which local play reads back.
 */
public class CameraStandIn
{
    private static final String SEARCH_ID = "0000-000000-00000";
    private static final int ID_SIZE = 32;
    private static final int TICK_MS = 1000;
    private static final int TIMEOUT_MS = 5000;
    private static final int PAGE_SIZE = 10;

    private static final int MODE_NONE = 0;
    private static final int MODE_LIVE = 1;
    private static final int MODE_REPLAY = 2;
    private static final int MODE_LOCAL = 3;

    private static final int LOGIN_NONE = 0;
    private static final int LOGIN_OK = 1;
    private static final int LOGIN_FAILED = 2;

    private static long s_s64NextHandle = 0x100;
    private static Map<String, Camera> s_mapCamera;
    private static final Map<Long, NetManage> s_mapNa = new HashMap<Long, NetManage>();
    private static final Map<Long, Player> s_mapPlayer = new HashMap<Long, Player>();
    private static final Map<Long, Talk> s_mapTalk = new HashMap<Long, Talk>();
    private static Handler s_handler;

    /** One camera of the data file, with the state it keeps. */
    private static class Camera
    {
        String did;
        String name;
        String userId;
        String password;
        int userNo;
        boolean online;
        boolean lan;
        String ip;
        String mask;
        String gate;
        int port;
        String mac;
        int devType;
        int devStatus;
        int version;
        int channels;
        int videoStatus;
        int width;
        int height;
        int color;
        LinkedHashMap<String, String> wifi = new LinkedHashMap<String, String>();
        int days;
        List<int[]> ranges = new ArrayList<int[]>(); // {ch, type, ts, te}
        int ptzCommand;
        int ptzSpeed;
        byte[] frame;
    }

    /** Fields of a StructNetInfo record as the app serialises it. */
    private static class NetInfo
    {
        String name;
        String domain;
        int port;
        String id;
        String psw;
        String did;
        int ch;
        int type;
    }

    private static class Device
    {
        String did;
        String id;
        String psw;
        int login = LOGIN_NONE;
        boolean keepAlive;
    }

    /** An NA handle: a P2P net manager with the devices added to it. */
    private static class NetManage
    {
        int type;
        Object callBack;
        boolean init;
        boolean running;
        boolean searching;
        String server;
        NetInfo netInfo;
        Map<String, Device> devices = new LinkedHashMap<String, Device>();
    }

    /** A VP or VS handle. */
    private static class Player
    {
        Object callBack;
        NetInfo netInfo;
        long na;
        long cm;
        int mode = MODE_NONE;
        int session;
        boolean paused;
        boolean audio;
        boolean fast;
        boolean mainStream;
        boolean nsx;
        boolean surfaceNormal;
        int width;
        int height;
        int drawn;
        float zoom = 1f;
        float moveX;
        float moveY;
        int frames;
        int pos;
        int length;
        int replayDay;
        int replayCh;
        byte[] localFrame;
        File record;
    }

    private static class Talk
    {
        Object callBack;
        NetInfo netInfo;
        long na;
        boolean playing;
        boolean silent;
        boolean fullDuplex;
    }

    /** Forgets every handle and reloads the cameras from the data file (between tests). */
    public static synchronized void reset()
    {
        s_mapNa.clear();
        s_mapPlayer.clear();
        s_mapTalk.clear();
        s_mapCamera = null;
        s_handler = null;
    }

    // ------------------------------------------------------------------ NA: P2P net manager

    public static synchronized long NAOpenHandle(int type)
    {
        NetManage n = new NetManage();
        n.type = type;
        long h = s_s64NextHandle++;
        s_mapNa.put(h, n);
        return h;
    }

    public static synchronized long NACloseHandle(long laNet)
    {
        return s_mapNa.remove(laNet) != null ? 0 : -1;
    }

    public static synchronized boolean NAIsRunning(long laNet)
    {
        NetManage n = s_mapNa.get(laNet);
        return n != null && n.running;
    }

    public static synchronized boolean NAIsConnected(long laNet, String xmlData)
    {
        NetManage n = s_mapNa.get(laNet);
        return n != null && isLoggedIn(n, xmlData) && route(n, camera(n, xmlData)) != 0;
    }

    public static synchronized boolean NAIsP2pMode(long laNet, String devAddr)
    {
        NetManage n = s_mapNa.get(laNet);
        return n != null && isLoggedIn(n, devAddr) && route(n, camera(n, devAddr)) == 1;
    }

    public static synchronized int NAInit(long laNet)
    {
        NetManage n = s_mapNa.get(laNet);
        if(n == null)
        {
            return -1;
        }
        n.init = true;
        return 0;
    }

    public static synchronized int NAStartRun(long laNet)
    {
        NetManage n = s_mapNa.get(laNet);
        if(n == null)
        {
            return -1;
        }
        n.running = true;
        return 0;
    }

    public static synchronized int NAStopRun(long laNet)
    {
        NetManage n = s_mapNa.get(laNet);
        if(n == null)
        {
            return -1;
        }
        n.running = false;
        n.searching = false;
        return 0;
    }

    public static synchronized int NASetNetInfo(long laNet, byte[] para, int paraLen)
    {
        NetManage n = s_mapNa.get(laNet);
        NetInfo info = parseNetInfo(para, paraLen);
        if(n == null || info == null)
        {
            return -1;
        }
        n.netInfo = info;
        return 0;
    }

    public static synchronized int NASetCallBack(long laNet, Object ObjectCallBack)
    {
        NetManage n = s_mapNa.get(laNet);
        if(n == null)
        {
            return -1;
        }
        n.callBack = ObjectCallBack;
        return 0;
    }

    public static synchronized int NAKeepAlive(long laNet, String devAddr, boolean keepAlive)
    {
        NetManage n = s_mapNa.get(laNet);
        Device d = n == null ? null : n.devices.get(key(devAddr));
        if(d == null)
        {
            return -1;
        }
        d.keepAlive = keepAlive;
        return 0;
    }

    public static synchronized int NAAddDev(long laNet, byte[] xmlData, int xmlLen)
    {
        NetManage n = s_mapNa.get(laNet);
        NetInfo info = parseNetInfo(xmlData, xmlLen);
        if(n == null || info == null || info.did.length() == 0)
        {
            return -1;
        }
        Device d = n.devices.get(key(info.did));
        if(d == null)
        {
            d = new Device();
            d.did = info.did;
            n.devices.put(key(info.did), d);
        }
        d.id = info.id;
        d.psw = info.psw;
        return 0;
    }

    public static synchronized int NADelDev(long laNet, String xmlData)
    {
        NetManage n = s_mapNa.get(laNet);
        if(n == null || xmlData == null)
        {
            return -1;
        }
        return n.devices.remove(key(xmlData)) != null ? 0 : -1;
    }

    public static synchronized int NAReqDeviceXmlLogin(long laNet, String devAddr, byte[] xmlData, int xmlLen)
    {
        return deviceRequest(laNet, devAddr, xmlData, xmlLen, true);
    }

    public static synchronized int NAReqDeviceXml(long laNet, String devAddr, byte[] xmlData, int xmlLen)
    {
        return deviceRequest(laNet, devAddr, xmlData, xmlLen, false);
    }

    /** One LAN search: the cameras online on the LAN answer, gathered in one Ndk/SdOnlineDev reply. */
    public static synchronized int NASearchOnce(long laNet)
    {
        NetManage n = s_mapNa.get(laNet);
        if(n == null || !n.running)
        {
            return -1;
        }
        postNa(laNet, SEARCH_ID, searchXml(), 0);
        return 0;
    }

    public static synchronized int NASetServer(long laNet, String xmlData)
    {
        NetManage n = s_mapNa.get(laNet);
        if(n == null)
        {
            return -1;
        }
        n.server = xmlData;
        return 0;
    }

    /** Searches again every few seconds until NAStopSearchInfo. */
    public static synchronized int NAStartSearchInfo(final long laNet)
    {
        NetManage n = s_mapNa.get(laNet);
        if(n == null || !n.running)
        {
            return -1;
        }
        if(!n.searching)
        {
            n.searching = true;
            final NetManage manage = n;
            handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized(CameraStandIn.class)
                    {
                        if(s_mapNa.get(laNet) != manage || !manage.searching)
                        {
                            return;
                        }
                        postNa(laNet, SEARCH_ID, searchXml(), 0);
                        handler().postDelayed(this, 3 * TICK_MS);
                    }
                }
            });
        }
        return 0;
    }

    public static synchronized int NAStopSearchInfo(long laNet)
    {
        NetManage n = s_mapNa.get(laNet);
        if(n == null)
        {
            return -1;
        }
        n.searching = false;
        return 0;
    }

    // ------------------------------------------------------------------ TB: talkback

    public static synchronized long TBOpenHandle(int userId)
    {
        long h = s_s64NextHandle++;
        s_mapTalk.put(h, new Talk());
        return h;
    }

    public static synchronized int TBCloseHandle(long result)
    {
        return s_mapTalk.remove(result) != null ? 0 : -1;
    }

    public static synchronized boolean TBIsPlay(long result)
    {
        Talk t = s_mapTalk.get(result);
        return t != null && t.playing;
    }

    public static synchronized int TBStartPlay(long result)
    {
        Talk t = s_mapTalk.get(result);
        if(t == null)
        {
            return -1;
        }
        if(t.playing)
        {
            return 0;
        }
        NetManage n = s_mapNa.get(t.na);
        String did = t.netInfo == null ? null : t.netInfo.did;
        if(n == null || !isLoggedIn(n, did) || route(n, camera(n, did)) == 0)
        {
            postCall(s_mapTalk, result, t.callBack, "TBCallBack", 11, 0);
            return -1;
        }
        for(Talk other : s_mapTalk.values())
        {
            if(other != t && other.playing && key(did).equals(key(other.netInfo.did)))
            {
                postCall(s_mapTalk, result, t.callBack, "TBCallBack", 1, 0);
                return -1;
            }
        }
        t.playing = true;
        postCall(s_mapTalk, result, t.callBack, "TBCallBack", 10, 0);
        return 0;
    }

    public static synchronized int TBStopPlay(long result)
    {
        Talk t = s_mapTalk.get(result);
        if(t == null || !t.playing)
        {
            return -1;
        }
        t.playing = false;
        return 0;
    }

    public static synchronized int TBSetNetInfo(long result, byte[] para, int paraLen)
    {
        Talk t = s_mapTalk.get(result);
        NetInfo info = parseNetInfo(para, paraLen);
        if(t == null || info == null)
        {
            return -1;
        }
        t.netInfo = info;
        return 0;
    }

    public static synchronized int TBSetNetManageAll(long result, long netManage)
    {
        Talk t = s_mapTalk.get(result);
        if(t == null)
        {
            return -1;
        }
        t.na = netManage;
        return 0;
    }

    public static synchronized int TBSetCallBack(long result, Object ObjectCallBack)
    {
        Talk t = s_mapTalk.get(result);
        if(t == null)
        {
            return -1;
        }
        t.callBack = ObjectCallBack;
        return 0;
    }

    public static synchronized int TBSetSilent(long result, boolean bSilent)
    {
        Talk t = s_mapTalk.get(result);
        if(t == null)
        {
            return -1;
        }
        t.silent = bSilent;
        return 0;
    }

    public static synchronized int TBSetFullDuplex(long result, boolean duplex)
    {
        Talk t = s_mapTalk.get(result);
        if(t == null)
        {
            return -1;
        }
        t.fullDuplex = duplex;
        return 0;
    }

    // ------------------------------------------------------------------ VP: video player

    public static synchronized long VPOpenHandle(int userId)
    {
        long h = s_s64NextHandle++;
        s_mapPlayer.put(h, new Player());
        return h;
    }

    public static synchronized int VPCloseHandle(long result)
    {
        Player p = s_mapPlayer.remove(result);
        if(p == null)
        {
            return -1;
        }
        stop(p);
        return 0;
    }

    public static synchronized boolean VPIsPlay(long result)
    {
        Player p = s_mapPlayer.get(result);
        return p != null && p.mode != MODE_NONE;
    }

    public static synchronized boolean VPIsPause(long result)
    {
        Player p = s_mapPlayer.get(result);
        return p != null && p.mode != MODE_NONE && p.paused;
    }

    public static synchronized int VPStartPlayReal(long result)
    {
        return startLive(result, false);
    }

    /** Pre-recording start: the same live stream. */
    public static synchronized int VPStartPlayRealPre(long result)
    {
        return startLive(result, false);
    }

    public static synchronized int VPStopPlayReal(long result)
    {
        return stopMode(result, MODE_LIVE);
    }

    public static synchronized int VPPausePlay(long result)
    {
        return setPaused(result, true);
    }

    public static synchronized int VPContinuePlay(long result)
    {
        return setPaused(result, false);
    }

    public static synchronized boolean VPIsRecord(long result)
    {
        Player p = s_mapPlayer.get(result);
        return p != null && p.record != null;
    }

    public static synchronized int VPStartRecordVideo(long result, String recFile)
    {
        return startRecord(result, recFile);
    }

    public static synchronized int VPStopRecordVideo(long result)
    {
        return stopRecord(result);
    }

    public static synchronized boolean VPIsAudio(long result)
    {
        Player p = s_mapPlayer.get(result);
        return p != null && p.audio;
    }

    public static synchronized int VPStartAudio(long result)
    {
        return setAudio(result, true);
    }

    public static synchronized int VPStopAudio(long result)
    {
        return setAudio(result, false);
    }

    public static synchronized int VPSetNetInfo(long result, byte[] para, int paraLen)
    {
        return setPlayerNetInfo(result, para, paraLen);
    }

    public static synchronized int VPSetNetManageAll(long result, long netManage)
    {
        Player p = s_mapPlayer.get(result);
        if(p == null)
        {
            return -1;
        }
        p.na = netManage;
        return 0;
    }

    public static synchronized int VPSetCallBack(long result, Object ObjectCallBack)
    {
        Player p = s_mapPlayer.get(result);
        if(p == null)
        {
            return -1;
        }
        p.callBack = ObjectCallBack;
        return 0;
    }

    public static synchronized int VPSetPtz(long result, int ptzCommand)
    {
        return setPtz(result, ptzCommand, 0);
    }

    public static synchronized int VPSetPtzEx(long result, int ptzCommand, int ptzSpeed)
    {
        return setPtz(result, ptzCommand, ptzSpeed);
    }

    public static synchronized int VPShotScreen(long result, String picFile)
    {
        return shotScreen(result, picFile);
    }

    public static synchronized int VPSetFastMode(long result)
    {
        Player p = s_mapPlayer.get(result);
        if(p == null)
        {
            return -1;
        }
        p.fast = true;
        return 0;
    }

    public static synchronized int VPSetNormalMode(long result)
    {
        Player p = s_mapPlayer.get(result);
        if(p == null)
        {
            return -1;
        }
        p.fast = false;
        return 0;
    }

    public static synchronized boolean VPIsFastMode(long result)
    {
        Player p = s_mapPlayer.get(result);
        return p != null && p.fast;
    }

    public static synchronized int VPOnNdkSurfaceChanged(long result, int width, int height)
    {
        return surfaceChanged(result, width, height);
    }

    public static synchronized int VPOnNdkSurfaceCreated(long result)
    {
        return surfaceChanged(result, 0, 0);
    }

    public static synchronized int VPOnNdkDrawFrame(long result)
    {
        return drawFrame(result);
    }

    /** Downloads the index-th recording of the camera's SD card (all days, oldest first) into saveFile. */
    public static synchronized int VPStartDownLoadVideoFile(long result, int index, String saveFile)
    {
        Player p = s_mapPlayer.get(result);
        Camera c = p == null ? null : connectedCamera(p.na, p.netInfo);
        if(c == null || saveFile == null)
        {
            return -1;
        }
        int count = 0;
        for(int day = c.days - 1; day >= 0; day--)
        {
            for(int[] range : c.ranges)
            {
                if(count++ == index)
                {
                    return writeRecording(new File(saveFile), frame(c), range[3] - range[2]) ? 0 : -1;
                }
            }
        }
        return -1;
    }

    /** The cameras keep no cloud recordings, so there is nothing to download. */
    public static synchronized int VPStartDownLoadCloudVideoFile(long result, int index, String saveFile)
    {
        return -1;
    }

    public static synchronized int VPStopDownLoadVideoFile(long result)
    {
        return s_mapPlayer.containsKey(result) ? 0 : -1;
    }

    /** Client/PlaybackTime with Ctrl Open: plays the SD card from DateTime on channel Ch. */
    public static synchronized int VPReqXmlStartPlayback(long result, byte[] xmlData, int xmlLen)
    {
        Player p = s_mapPlayer.get(result);
        Element[] req = parseRequest(xmlData, xmlLen);
        Camera c = p == null ? null : connectedCamera(p.na, p.netInfo);
        if(c == null || req == null || req[2] == null || !"PlaybackTime".equals(req[2].getNodeName()))
        {
            return -1;
        }
        // DTA,19|yyyy.MM.dd.HH.mm.ss
        String[] dt = result(child(req[2], "DateTime")).split("\\.");
        if(dt.length != 6)
        {
            return -1;
        }
        stop(p);
        int day = daysAgo(toInt(dt[0]), toInt(dt[1]), toInt(dt[2]));
        int ch = toInt(result(child(req[2], "Ch")));
        int sec = toInt(dt[3]) * 3600 + toInt(dt[4]) * 60 + toInt(dt[5]);
        p.mode = MODE_REPLAY;
        p.session++;
        p.replayDay = day;
        p.replayCh = ch;
        p.pos = nextRecorded(c, day, ch, sec);
        postCall(s_mapPlayer, result, p.callBack, "VPCallBack", 0, 0);
        schedule(result, p, 0);
        return 0;
    }

    public static synchronized int VPReqXmlPausePlayback(long result)
    {
        Player p = s_mapPlayer.get(result);
        if(p == null || (p.mode != MODE_REPLAY && p.mode != MODE_LOCAL))
        {
            return -1;
        }
        p.paused = true;
        return 0;
    }

    public static synchronized int VPReqXmlStopPlayback(long result, byte[] xmlData, int xmlLen)
    {
        return stopMode(result, MODE_REPLAY);
    }

    public static synchronized int VPStartPlayLocalFile(long result, String picFile)
    {
        return startLocal(result, picFile);
    }

    public static synchronized int VPStopPlayLocalFile(long result)
    {
        return stopMode(result, MODE_LOCAL);
    }

    // ------------------------------------------------------------------ VS: DorvoBex video player

    public static synchronized long VSOpenHandle()
    {
        long h = s_s64NextHandle++;
        s_mapPlayer.put(h, new Player());
        return h;
    }

    public static synchronized long VSCloseHandle(long laVideo)
    {
        return VPCloseHandle(laVideo);
    }

    public static synchronized boolean VSIsPlay(long laVideo)
    {
        return VPIsPlay(laVideo);
    }

    public static synchronized boolean VSIsAudio(long laVideo)
    {
        return VPIsAudio(laVideo);
    }

    public static synchronized boolean VSIsRecord(long laVideo)
    {
        return VPIsRecord(laVideo);
    }

    public static synchronized int VSStartPlayReal(long laVideo)
    {
        return startLive(laVideo, false);
    }

    public static synchronized int VSStartPlayRealMain(long laVideo)
    {
        return startLive(laVideo, true);
    }

    public static synchronized int VSStopPlayReal(long laVideo)
    {
        return stopMode(laVideo, MODE_LIVE);
    }

    public static synchronized int VSStartRecordVideo(long laVideo, String recFile)
    {
        return startRecord(laVideo, recFile);
    }

    public static synchronized int VSStopRecordVideo(long laVideo)
    {
        return stopRecord(laVideo);
    }

    public static synchronized int VSStartAudio(long laVideo)
    {
        return setAudio(laVideo, true);
    }

    public static synchronized int VSStopAudio(long laVideo)
    {
        return setAudio(laVideo, false);
    }

    public static synchronized int VSSetNetInfo(long laVideo, byte[] para, int paraLen)
    {
        return setPlayerNetInfo(laVideo, para, paraLen);
    }

    /** The panel's CM handle; video goes through the NA handle of VSSetNetManageAll. */
    public static synchronized int VSSetNetManage(long laVideo, long netManage)
    {
        Player p = s_mapPlayer.get(laVideo);
        if(p == null)
        {
            return -1;
        }
        p.cm = netManage;
        return 0;
    }

    public static synchronized int VSSetNetManageAll(long laVideo, long netManage)
    {
        return VPSetNetManageAll(laVideo, netManage);
    }

    public static synchronized int VSSetCallBack(long laVideo, Object ObjectCallBack)
    {
        return VPSetCallBack(laVideo, ObjectCallBack);
    }

    public static synchronized int VSSetPtz(long laVideo, int ptzCommand)
    {
        return setPtz(laVideo, ptzCommand, 0);
    }

    public static synchronized int VSSetPtzEx(long laVideo, int ptzCommand, int ptzSpeed)
    {
        return setPtz(laVideo, ptzCommand, ptzSpeed);
    }

    public static synchronized int VSShotScreenJpeg(long laVideo, String picFile)
    {
        return shotScreen(laVideo, picFile);
    }

    public static synchronized int VSOnNdkSurfaceChanged(long laVideo, int width, int height)
    {
        return surfaceChanged(laVideo, width, height);
    }

    public static synchronized int VSOnNdkSurfaceCreated(long laVideo)
    {
        return surfaceChanged(laVideo, 0, 0);
    }

    public static synchronized int VSOnNdkDrawFrame(long laVideo)
    {
        return drawFrame(laVideo);
    }

    public static synchronized int VSSetNsx(long laVideo, boolean bPriority)
    {
        Player p = s_mapPlayer.get(laVideo);
        if(p == null)
        {
            return -1;
        }
        p.nsx = bPriority;
        return 0;
    }

    public static synchronized int VSSetSurfaceNormal(long laVideo, boolean bNormal)
    {
        Player p = s_mapPlayer.get(laVideo);
        if(p == null)
        {
            return -1;
        }
        p.surfaceNormal = bNormal;
        return 0;
    }

    /** One pinch step (VideoView sends +/-0.02 a step): the picture is enlarged by the sum, never below 1. */
    public static synchronized int VSZoom(long laVideo, float zoom)
    {
        Player p = s_mapPlayer.get(laVideo);
        if(p == null)
        {
            return -1;
        }
        p.zoom = Math.max(1f, p.zoom + zoom);
        return 0;
    }

    /** One drag step: the enlarged picture is shifted by the sum of the steps. */
    public static synchronized int VSMove(long laVideo, float dx, float dy)
    {
        Player p = s_mapPlayer.get(laVideo);
        if(p == null)
        {
            return -1;
        }
        p.moveX += dx;
        p.moveY += dy;
        return 0;
    }

    public static synchronized int VSReqXmlPausePlayback(long laVideo)
    {
        return VPReqXmlPausePlayback(laVideo);
    }

    public static synchronized int VSReqXmlStopPlayback(long laVideo, byte[] xmlCmd, int cmdLen)
    {
        return stopMode(laVideo, MODE_REPLAY);
    }

    public static synchronized int VSStartPlayLocalFile(long laVideo, String saveFile)
    {
        return startLocal(laVideo, saveFile);
    }

    public static synchronized int VSStopPlayLocalFile(long laVideo)
    {
        return stopMode(laVideo, MODE_LOCAL);
    }

    // ------------------------------------------------------------------ device requests (NA)

    private static int deviceRequest(long laNet, String did, byte[] xmlData, int xmlLen, boolean login)
    {
        NetManage n = s_mapNa.get(laNet);
        Element[] req = parseRequest(xmlData, xmlLen);
        if(n == null || !n.running || did == null || req == null)
        {
            return -1;
        }
        Device d = n.devices.get(key(did));
        Camera c = camera(n, did);
        if(d == null)
        {
            return -1;
        }
        if(route(n, c) == 0)
        {
            unreachable(laNet, n, did);
            return 0;
        }
        if(req[1] == null)
        {
            // a bare Root is the keep-alive answer; the device answers it the same way
            postNa(laNet, did, "<Root></Root>", 0);
            return 0;
        }
        if(req[2] == null)
        {
            return -1;
        }
        String main = req[1].getNodeName();
        String sub = req[2].getNodeName();
        if(login || "Login".equals(sub))
        {
            String user = result(child(req[2], "UserId"));
            String psw = result(child(req[2], "UserPsw"));
            StringBuilder sb = new StringBuilder();
            if(!c.userId.equals(user))
            {
                d.login = LOGIN_FAILED;
                tag(sb, "Err", "ERR|" + StructNetInfo.ERROR_USER);
            }
            else if(!c.password.equals(psw))
            {
                d.login = LOGIN_FAILED;
                tag(sb, "Err", "ERR|" + StructNetInfo.ERROR_PASSWORD);
            }
            else
            {
                d.login = LOGIN_OK;
                tag(sb, "DevStatus", "S32,0,3|" + c.devStatus);
                tag(sb, "DevType", "S32,0,255|" + c.devType);
                tag(sb, "Version", "S32,0,65535|" + c.version);
                tag(sb, "Ch", "S32,1,64|" + c.channels);
                tag(sb, "VideoStatus", "S32,0,1|" + c.videoStatus);
                tag(sb, "DevName", "STR,32|" + c.name);
                tag(sb, "UserNo", "S32,0,65535|" + c.userNo);
                tag(sb, "Err", "ERR|00");
            }
            postNa(laNet, did, reply(main, sub, sb), 0);
            return 0;
        }
        if(d.login != LOGIN_OK)
        {
            return -1;
        }
        StringBuilder sb = new StringBuilder();
        if("GetWiFiPara".equals(sub) || "SetWiFiPara".equals(sub))
        {
            if("SetWiFiPara".equals(sub))
            {
                for(Node e = req[2].getFirstChild(); e != null; e = e.getNextSibling())
                {
                    String value = e.getTextContent();
                    if(c.wifi.containsKey(e.getNodeName()) && value != null && value.length() > 0)
                    {
                        c.wifi.put(e.getNodeName(), value);
                    }
                }
            }
            for(Map.Entry<String, String> entry : c.wifi.entrySet())
            {
                tag(sb, entry.getKey(), entry.getValue());
            }
        }
        else if("SetAlarmStatus".equals(sub) || "CurrentStatus".equals(sub))
        {
            // the camera's own arm state (DevStatus of its login reply): a Set keeps it, both answer it
            String status = result(child(req[2], "DevStatus"));
            if("SetAlarmStatus".equals(sub) && toInt(status) >= 0)
            {
                c.devStatus = toInt(status);
            }
            tag(sb, "DevStatus", "S32,0,3|" + c.devStatus);
        }
        else if("GetPlaybackTime".equals(sub))
        {
            String date = child(req[2], "Date");
            String[] ymd = result(date).split("\\.");
            int ch = toInt(result(child(req[2], "Ch")));
            int type = toInt(result(child(req[2], "RecordType")));
            int offset = toInt(result(child(req[2], "Offset")));
            int day = ymd.length == 3 ? daysAgo(toInt(ymd[0]), toInt(ymd[1]), toInt(ymd[2])) : -1;
            List<int[]> found = new ArrayList<int[]>();
            if(day >= 0 && day < c.days)
            {
                for(int[] range : c.ranges)
                {
                    if(range[0] == ch && (type == 0 || range[1] == type))
                    {
                        found.add(range);
                    }
                }
            }
            int ln = Math.max(0, Math.min(PAGE_SIZE, found.size() - offset));
            tag(sb, "Date", date);
            tag(sb, "Ch", "S32,0,65535|" + ch);
            tag(sb, "Total", "S32,0,65535|" + found.size());
            tag(sb, "Offset", "S32,0,65535|" + offset);
            tag(sb, "Ln", "S32,0," + PAGE_SIZE + "|" + ln);
            for(int i = 0; i < ln; i++)
            {
                int[] range = found.get(offset + i);
                sb.append("<L").append(i).append('>');
                tag(sb, "Ts", "S32,0,86400|" + range[2]);
                tag(sb, "Te", "S32,0,86400|" + range[3]);
                tag(sb, "Type", "S32,0,255|" + range[1]);
                sb.append("</L").append(i).append('>');
            }
        }
        else
        {
            return -1;
        }
        tag(sb, "Err", "ERR|00");
        postNa(laNet, did, reply(main, sub, sb), 0);
        return 0;
    }

    /**
     * Nobody answers for a device that cannot be reached: the P2P server (type 4) reports it offline;
     * the DorvoBex manager (type 7) reports the request timed out.
     */
    private static void unreachable(final long laNet, NetManage n, String did)
    {
        if(n.type == 7)
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0x55);
            out.write(0xAA);
            out.write(0xFF);    // length 0xFFFF: time-out
            out.write(0xFF);
            out.write(0);       // type
            out.write(0);       // channel
            out.write(0);       // command (little-endian)
            out.write(0);
            byte[] id = idBytes(did);
            out.write(id, 0, id.length);
            post(s_mapNa, laNet, n.callBack, "NACallBack", new Class<?>[] {byte[].class},
                    new Object[] {out.toByteArray()}, TIMEOUT_MS);
        }
        else
        {
            postNa(laNet, did, "<NmxOffline><Did>STR,32|" + escape(did) + "</Did></NmxOffline>", 0);
        }
    }

    private static String searchXml()
    {
        StringBuilder list = new StringBuilder();
        int count = 0;
        for(Camera c : cameras().values())
        {
            if(c.online && c.lan)
            {
                list.append("<L").append(count).append('>');
                tag(list, "Did", "STR,32|" + c.did);
                tag(list, "DevType", "S32,0,255|" + c.devType);
                tag(list, "Ip", "IPA|" + c.ip);
                tag(list, "Mask", "IPA|" + c.mask);
                tag(list, "Gate", "IPA|" + c.gate);
                tag(list, "Mac", "MAC|" + c.mac);
                tag(list, "Port", "S32,1,65535|" + c.port);
                tag(list, "Ver", "S32,0,65535|" + c.version);
                list.append("</L").append(count).append('>');
                count++;
            }
        }
        StringBuilder sb = new StringBuilder();
        tag(sb, "Total", "S32,0,65535|" + count);
        tag(sb, "Offset", "S32,0,65535|0");
        tag(sb, "Ln", "S32,0,65535|" + count);
        sb.append(list);
        tag(sb, "Err", "ERR|00");
        return reply("Ndk", "SdOnlineDev", sb);
    }

    private static String reply(String main, String sub, StringBuilder body)
    {
        return "<Root><" + main + "><" + sub + ">" + body + "</" + sub + "></" + main + "></Root>";
    }

    private static boolean isLoggedIn(NetManage n, String did)
    {
        Device d = did == null ? null : n.devices.get(key(did));
        return d != null && d.login == LOGIN_OK;
    }

    /** 0 unreachable, 1 directly on the LAN (P2P mode), 2 through a P2P server on this machine. */
    private static int route(NetManage n, Camera c)
    {
        if(c == null || !c.online)
        {
            return 0;
        }
        if(c.lan)
        {
            return 1;
        }
        return isLocalAddress(n.server) ? 2 : 0;
    }

    private static boolean isLocalAddress(String server)
    {
        if(server == null)
        {
            return false;
        }
        String host = server.trim();
        if(host.indexOf(':') == host.lastIndexOf(':') && host.indexOf(':') > 0)
        {
            host = host.substring(0, host.indexOf(':'));
        }
        if(!host.equalsIgnoreCase("localhost") && !host.matches("[0-9.]+") && !host.contains(":"))
        {
            return false;   // a name: not looked up, no traffic
        }
        try
        {
            InetAddress address = InetAddress.getByName(host);
            return address.isLoopbackAddress();
        }
        catch(IOException e)
        {
            return false;
        }
    }

    // ------------------------------------------------------------------ players

    private static Camera connectedCamera(long na, NetInfo info)
    {
        NetManage n = s_mapNa.get(na);
        String did = info == null ? null : info.did;
        Camera c = camera(n, did);
        if(n == null || route(n, c) == 0 || !isLoggedIn(n, did))
        {
            return null;
        }
        return c;
    }

    private static int startLive(long h, boolean main)
    {
        Player p = s_mapPlayer.get(h);
        if(p == null)
        {
            return -1;
        }
        if(p.mode == MODE_LIVE)
        {
            return 0;
        }
        NetManage n = s_mapNa.get(p.na);
        String did = p.netInfo == null ? null : p.netInfo.did;
        Device d = n == null || did == null ? null : n.devices.get(key(did));
        if(d == null || d.login == LOGIN_FAILED || route(n, camera(n, did)) == 0)
        {
            return -1;
        }
        stop(p);
        p.mode = MODE_LIVE;
        p.mainStream = main;
        p.session++;
        postCall(s_mapPlayer, h, p.callBack, "VPCallBack", 0, 0);
        schedule(h, p, 0);
        return 0;
    }

    private static int startLocal(long h, String file)
    {
        Player p = s_mapPlayer.get(h);
        if(p == null || file == null)
        {
            return -1;
        }
        List<byte[]> frames = readRecording(new File(file));
        if(frames == null || frames.isEmpty())
        {
            return -1;
        }
        stop(p);
        p.mode = MODE_LOCAL;
        p.session++;
        p.pos = 0;
        p.length = frames.size();
        p.localFrame = frames.get(0);
        postCall(s_mapPlayer, h, p.callBack, "VPCallBack", 4, p.length);
        postCall(s_mapPlayer, h, p.callBack, "VPCallBack", 3, 0);
        schedule(h, p, 0);
        return 0;
    }

    private static int stopMode(long h, int mode)
    {
        Player p = s_mapPlayer.get(h);
        if(p == null || p.mode != mode)
        {
            return -1;
        }
        stop(p);
        return 0;
    }

    private static void stop(Player p)
    {
        p.mode = MODE_NONE;
        p.session++;
        p.paused = false;
        p.audio = false;
        p.record = null;
        p.frames = 0;
        p.localFrame = null;
    }

    private static int setPaused(long h, boolean paused)
    {
        Player p = s_mapPlayer.get(h);
        if(p == null || p.mode == MODE_NONE)
        {
            return -1;
        }
        p.paused = paused;
        return 0;
    }

    private static int setAudio(long h, boolean on)
    {
        Player p = s_mapPlayer.get(h);
        if(p == null || (on && p.mode == MODE_NONE))
        {
            return -1;
        }
        p.audio = on;
        return 0;
    }

    private static int setPlayerNetInfo(long h, byte[] para, int paraLen)
    {
        Player p = s_mapPlayer.get(h);
        NetInfo info = parseNetInfo(para, paraLen);
        if(p == null || info == null)
        {
            return -1;
        }
        p.netInfo = info;
        return 0;
    }

    private static int setPtz(long h, int command, int speed)
    {
        Player p = s_mapPlayer.get(h);
        Camera c = p == null ? null : connectedCamera(p.na, p.netInfo);
        if(c == null)
        {
            return -1;
        }
        c.ptzCommand = command;
        c.ptzSpeed = speed;
        return 0;
    }

    private static int surfaceChanged(long h, int width, int height)
    {
        Player p = s_mapPlayer.get(h);
        if(p == null)
        {
            return -1;
        }
        p.width = width;
        p.height = height;
        return 0;
    }

    private static int drawFrame(long h)
    {
        Player p = s_mapPlayer.get(h);
        if(p == null)
        {
            return -1;
        }
        if(p.frames > 0)
        {
            p.drawn++;
        }
        return 0;
    }

    private static int startRecord(long h, String path)
    {
        Player p = s_mapPlayer.get(h);
        if(p == null || path == null || (p.mode != MODE_LIVE && p.mode != MODE_REPLAY) || p.frames == 0)
        {
            return -1;
        }
        if(p.record != null)
        {
            return 0;
        }
        File file = target(path, p.netInfo.did, ".264");
        if(!writeRecording(file, frame(camera(s_mapNa.get(p.na), p.netInfo.did)), 1))
        {
            return -1;
        }
        p.record = file;
        return 0;
    }

    private static int stopRecord(long h)
    {
        Player p = s_mapPlayer.get(h);
        if(p == null || p.record == null)
        {
            return -1;
        }
        p.record = null;
        return 0;
    }

    /** Writes the frame on show; nothing is on show before the first frame. */
    private static int shotScreen(long h, String path)
    {
        Player p = s_mapPlayer.get(h);
        if(p == null || path == null || p.mode == MODE_NONE || p.frames == 0)
        {
            return -1;
        }
        byte[] jpeg = p.mode == MODE_LOCAL ? p.localFrame : frame(camera(s_mapNa.get(p.na), p.netInfo.did));
        String name = p.netInfo == null || p.netInfo.did.length() == 0 ? "local" : p.netInfo.did;
        File file = target(path, name, ".jpg");
        try
        {
            write(file, jpeg, false);
            return 0;
        }
        catch(IOException e)
        {
            return -1;
        }
    }

    private static void schedule(final long h, final Player p, int delay)
    {
        final int session = p.session;
        handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized(CameraStandIn.class)
                {
                    if(s_mapPlayer.get(h) != p || p.session != session)
                    {
                        return;
                    }
                    tick(h, p);
                    if(p.session == session)
                    {
                        // fast mode plays recordings at double speed
                        handler().postDelayed(this, p.fast && p.mode != MODE_LIVE ? TICK_MS / 2 : TICK_MS);
                    }
                }
            }
        }, delay);
    }

    /** One second of play: a frame (with its second of the day), recording appended, end reported. */
    private static void tick(long h, Player p)
    {
        if(p.paused)
        {
            return;
        }
        if(p.mode == MODE_LOCAL)
        {
            if(p.pos >= p.length)
            {
                postCall(s_mapPlayer, h, p.callBack, "VPCallBack", 7, 0);
                stop(p);
                return;
            }
            p.frames++;
            postCall(s_mapPlayer, h, p.callBack, "VPCallBack", 1, p.pos);
            postCall(s_mapPlayer, h, p.callBack, "VPCallBack", 3, p.pos);
            postCall(s_mapPlayer, h, p.callBack, "VPCallBack", 6, (p.pos + 1) * 100 / p.length);
            p.pos++;
            return;
        }
        Camera c = connectedCamera(p.na, p.netInfo);
        if(c == null)
        {
            postCall(s_mapPlayer, h, p.callBack, "VPCallBack", 0, 0);
            return;
        }
        int second;
        if(p.mode == MODE_REPLAY)
        {
            if(p.pos >= 0)
            {
                p.pos = nextRecorded(c, p.replayDay, p.replayCh, p.pos);
            }
            if(p.pos < 0)
            {
                postCall(s_mapPlayer, h, p.callBack, "VPCallBack", 7, 0);
                stop(p);
                return;
            }
            second = p.pos++;
        }
        else
        {
            Calendar now = Calendar.getInstance();
            second = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        }
        p.frames++;
        postCall(s_mapPlayer, h, p.callBack, "VPCallBack", 1, second);
        if(p.record != null && !writeRecording(p.record, frame(c), 1))
        {
            p.record = null;
        }
    }

    /** The first recorded second at or after sec on that day and channel, or -1. */
    private static int nextRecorded(Camera c, int day, int ch, int sec)
    {
        if(day < 0 || day >= c.days)
        {
            return -1;
        }
        int best = -1;
        for(int[] range : c.ranges)
        {
            if(range[0] != ch || range[3] <= sec)
            {
                continue;
            }
            int start = Math.max(sec, range[2]);
            if(best < 0 || start < best)
            {
                best = start;
            }
        }
        return best;
    }

    /** Days between the date and today (0 today), -1 for a date in the future. */
    private static int daysAgo(int year, int month, int day)
    {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, day);
        Calendar now = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        today.clear();
        today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        long days = Math.round((today.getTimeInMillis() - date.getTimeInMillis()) / 86400000.0);
        return days < 0 ? -1 : (int) Math.min(days, Integer.MAX_VALUE);
    }

    // ------------------------------------------------------------------ files

    /** A plain frame of the camera's picture size and colour, as a JPEG. */
    private static byte[] frame(Camera c)
    {
        if(c.frame == null)
        {
            Bitmap bitmap = Bitmap.createBitmap(c.width, c.height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(c.color);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            bitmap.recycle();
            c.frame = out.toByteArray();
        }
        return c.frame;
    }

    /** The path itself, or for a directory (existing, or ending with a separator) a new file named after the time. */
    private static File target(String path, String name, String extension)
    {
        File file = new File(path);
        if(!path.endsWith(File.separator) && !file.isDirectory())
        {
            return file;
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File candidate = new File(file, name + "_" + stamp + extension);
        for(int i = 1; candidate.exists(); i++)
        {
            candidate = new File(file, name + "_" + stamp + "_" + i + extension);
        }
        return candidate;
    }

    /** Appends count frames (one a second) to a recording file. */
    private static boolean writeRecording(File file, byte[] jpeg, int count)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for(int i = 0; i < count; i++)
            {
                out.writeInt(jpeg.length);
                out.write(jpeg);
            }
            out.flush();
            write(file, bytes.toByteArray(), true);
            return true;
        }
        catch(IOException e)
        {
            return false;
        }
    }

    /** The frames of a recording file, or null when the file is missing or not a recording. */
    private static List<byte[]> readRecording(File file)
    {
        if(!file.isFile())
        {
            return null;
        }
        List<byte[]> frames = new ArrayList<byte[]>();
        DataInputStream in = null;
        try
        {
            in = new DataInputStream(new FileInputStream(file));
            long left = file.length();
            while(left > 0)
            {
                int length = in.readInt();
                if(length <= 0 || length > left - 4)
                {
                    return null;
                }
                byte[] jpeg = new byte[length];
                in.readFully(jpeg);
                frames.add(jpeg);
                left -= 4 + length;
            }
            return frames;
        }
        catch(IOException e)
        {
            return null;
        }
        finally
        {
            close(in);
        }
    }

    private static void write(File file, byte[] data, boolean append) throws IOException
    {
        File dir = file.getParentFile();
        if(dir != null && !dir.isDirectory() && !dir.mkdirs())
        {
            throw new IOException("cannot create " + dir);
        }
        FileOutputStream out = new FileOutputStream(file, append);
        try
        {
            out.write(data);
        }
        finally
        {
            out.close();
        }
    }

    private static void close(InputStream in)
    {
        if(in != null)
        {
            try
            {
                in.close();
            }
            catch(IOException e)
            {
                // nothing left to read
            }
        }
    }

    // ------------------------------------------------------------------ data file

    /**
     * The camera an NA handle reaches under did. The DorvoBex network (type 7 handle) knows only the DorvoBex
     * cameras (Did ending IHZNE, as the app tells them apart), each by its serial, the middle part of its Did;
     * the other handles know every camera by its whole Did.
     */
    private static Camera camera(NetManage n, String did)
    {
        if(did == null)
        {
            return null;
        }
        if(n == null || n.type != 7)
        {
            return cameras().get(key(did));
        }
        for(Camera c : cameras().values())
        {
            String[] part = c.did.split("-");
            if(part.length == 3 && "IHZNE".equals(part[2]) && part[1].equals(did.trim()))
            {
                return c;
            }
        }
        return null;
    }

    private static String key(String did)
    {
        return did == null ? "" : did.trim().toUpperCase(Locale.US);
    }

    private static Map<String, Camera> cameras()
    {
        if(s_mapCamera == null)
        {
            s_mapCamera = load();
        }
        return s_mapCamera;
    }

    private static Map<String, Camera> load()
    {
        InputStream in = CameraStandIn.class.getResourceAsStream("/cameras.json");
        if(in == null)
        {
            throw new IllegalStateException("cameras.json is not on the classpath");
        }
        try
        {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for(int n = in.read(buf); n > 0; n = in.read(buf))
            {
                text.write(buf, 0, n);
            }
            JSONArray array = new JSONObject(text.toString("UTF-8")).getJSONArray("cameras");
            Map<String, Camera> map = new LinkedHashMap<String, Camera>();
            for(int i = 0; i < array.length(); i++)
            {
                JSONObject o = array.getJSONObject(i);
                Camera c = new Camera();
                c.did = o.getString("did");
                c.name = o.getString("name");
                c.userId = o.getString("userId");
                c.password = o.getString("password");
                c.userNo = o.getInt("userNo");
                c.online = o.getBoolean("online");
                c.lan = o.getBoolean("lan");
                c.ip = o.getString("ip");
                c.mask = o.getString("mask");
                c.gate = o.getString("gate");
                c.port = o.getInt("port");
                c.mac = o.getString("mac");
                c.devType = o.getInt("devType");
                c.devStatus = o.getInt("devStatus");
                c.version = o.getInt("version");
                c.channels = o.getInt("channels");
                c.videoStatus = o.getInt("videoStatus");
                JSONObject video = o.getJSONObject("video");
                c.width = video.getInt("width");
                c.height = video.getInt("height");
                c.color = Color.parseColor(video.getString("color"));
                JSONObject wifi = o.getJSONObject("wifi");
                for(Iterator<String> it = wifi.keys(); it.hasNext(); )
                {
                    String name = it.next();
                    c.wifi.put(name, wifi.getString(name));
                }
                JSONObject playback = o.getJSONObject("playback");
                c.days = playback.getInt("days");
                JSONArray ranges = playback.getJSONArray("ranges");
                for(int r = 0; r < ranges.length(); r++)
                {
                    JSONObject range = ranges.getJSONObject(r);
                    c.ranges.add(new int[] {range.getInt("ch"), range.getInt("type"),
                            range.getInt("ts"), range.getInt("te")});
                }
                map.put(key(c.did), c);
            }
            return map;
        }
        catch(Exception e)
        {
            throw new IllegalStateException("cameras.json cannot be read", e);
        }
        finally
        {
            close(in);
        }
    }

    // ------------------------------------------------------------------ wire formats

    /** A StructNetInfo record: name 64, domain 128, port 4 (little-endian), id 32, psw 16, did 32, uuid 16, ch, type. */
    private static NetInfo parseNetInfo(byte[] data, int length)
    {
        if(data == null || length < 294 || length > data.length)
        {
            return null;
        }
        NetInfo info = new NetInfo();
        info.name = string(data, 0, 64, "UTF-8");
        info.domain = string(data, 64, 128, "UTF-8");
        info.port = (data[192] & 0xff) | (data[193] & 0xff) << 8 | (data[194] & 0xff) << 16 | (data[195] & 0xff) << 24;
        info.id = string(data, 196, 32, "ISO-8859-1");
        info.psw = string(data, 228, 16, "ISO-8859-1");
        info.did = string(data, 244, 32, "ISO-8859-1");
        info.ch = data[292] & 0xff;
        info.type = data[293] & 0xff;
        return info;
    }

    private static String string(byte[] data, int offset, int size, String charset)
    {
        int end = offset;
        while(end < offset + size && data[end] != 0)
        {
            end++;
        }
        try
        {
            return new String(data, offset, end - offset, charset).trim();
        }
        catch(IOException e)
        {
            return "";
        }
    }

    /** The request's Root, its first child and that child's first child; framed requests (@ieM...) are unwrapped. */
    private static Element[] parseRequest(byte[] data, int length)
    {
        if(data == null || length <= 0 || length > data.length)
        {
            return null;
        }
        try
        {
            String text = new String(data, 0, length, "UTF-8");
            int start = text.indexOf('<');
            int end = text.lastIndexOf('>');
            if(start < 0 || end < start)
            {
                return null;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document doc = factory.newDocumentBuilder().parse(
                    new ByteArrayInputStream(text.substring(start, end + 1).getBytes("UTF-8")));
            Element root = doc.getDocumentElement();
            Element main = firstElement(root);
            return new Element[] {root, main, main == null ? null : firstElement(main)};
        }
        catch(Exception e)
        {
            return null;
        }
    }

    private static Element firstElement(Element parent)
    {
        for(Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if(n.getNodeType() == Node.ELEMENT_NODE)
            {
                return (Element) n;
            }
        }
        return null;
    }

    private static String child(Element parent, String name)
    {
        for(Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if(n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
            {
                return n.getTextContent();
            }
        }
        return null;
    }

    /** The value part of TYPE[,meta]|value. */
    private static String result(String value)
    {
        if(value == null || value.indexOf('|') < 0)
        {
            return "";
        }
        return value.substring(value.indexOf('|') + 1);
    }

    private static int toInt(String value)
    {
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch(NumberFormatException e)
        {
            return -1;
        }
    }

    private static void tag(StringBuilder sb, String name, String value)
    {
        sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] idBytes(String id)
    {
        byte[] out = new byte[ID_SIZE];
        byte[] bytes = id.getBytes(java.nio.charset.Charset.forName("ISO-8859-1"));
        System.arraycopy(bytes, 0, out, 0, Math.min(bytes.length, ID_SIZE));
        return out;
    }

    // ------------------------------------------------------------------ callbacks

    private static Handler handler()
    {
        if(s_handler == null)
        {
            s_handler = new Handler(Looper.getMainLooper());
        }
        return s_handler;
    }

    /** An NA reply: 32 bytes of NUL-padded id, then the XML. */
    private static void postNa(long laNet, String id, String xml, int delay)
    {
        byte[] head = idBytes(id);
        byte[] body = xml.getBytes(java.nio.charset.Charset.forName("UTF-8"));
        byte[] packet = new byte[head.length + body.length];
        System.arraycopy(head, 0, packet, 0, head.length);
        System.arraycopy(body, 0, packet, head.length, body.length);
        NetManage n = s_mapNa.get(laNet);
        post(s_mapNa, laNet, n == null ? null : n.callBack, "NACallBack", new Class<?>[] {byte[].class},
                new Object[] {packet}, delay);
    }

    private static void postCall(Map<Long, ?> owners, long handle, Object target, String method, int type, int para)
    {
        post(owners, handle, target, method, new Class<?>[] {int.class, int.class}, new Object[] {type, para}, 0);
    }

    /** Calls target.method(args) on the main looper, if the handle is still open then. */
    private static void post(final Map<Long, ?> owners, final long handle, final Object target, final String method,
            final Class<?>[] types, final Object[] args, int delay)
    {
        if(target == null)
        {
            return;
        }
        final Object owner = owners.get(handle);
        handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized(CameraStandIn.class)
                {
                    if(owners.get(handle) != owner)
                    {
                        return;
                    }
                }
                invoke(target, method, types, args);
            }
        }, delay);
    }

    private static void invoke(Object target, String name, Class<?>[] types, Object[] args)
    {
        for(Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
        {
            Method method;
            try
            {
                method = c.getDeclaredMethod(name, types);
            }
            catch(NoSuchMethodException e)
            {
                continue;
            }
            method.setAccessible(true);
            try
            {
                method.invoke(target, args);
            }
            catch(InvocationTargetException e)
            {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
            }
            catch(IllegalAccessException e)
            {
                throw new IllegalStateException(e);
            }
            return;
        }
        throw new IllegalStateException(target.getClass().getName() + " has no " + name);
    }
}
