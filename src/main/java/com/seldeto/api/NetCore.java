/*
 * Declares the Java entry points of a native networking and video SDK. Every method here is a
 * static native stub with no Java body, so all behaviour lives in the shared libraries that the
 * static initializer loads. The methods form prefix families (CM, TB, VP, VS, NM, SD, NA, NC).
 * Most families open a long handle that the rest of the family takes as its first argument. TB, VP
 * and VS also take a second long through their SetNetManage calls. The Java side holds no state of
 * its own, so the handles passed back and forth are the only shared state, and no Java code
 * enforces any call order.
 */
package com.seldeto.api;

public class NetCore {

    /**
     * These are compile-time constants, so javac copies their values into every class that reads
     * them. Changing one here has no effect on callers until they are recompiled. The values skip
     * 2 and 5, so they cannot serve as a dense array index.
     */
    public static final int VIDEO_WAIT = 0;
    public static final int VIDEO_PLAYING = 1;
    public static final int VIDEO_TIME_START = 3;
    public static final int VIDEO_TIME_END = 4;
    public static final int VIDEO_TIME_NOW = 6;
    public static final int VIDEO_FILE_END = 7;

    /**
     * The same inlining rule applies to this group. Its values are sparse (0, 4, 5, 7, 15 to 17,
     * 45), so code that switches on them must list each value rather than test ranges. A new code
     * that reused one of these numbers could not be told apart from the old one by any caller
     * comparing against it.
     */
    public static final int NET_CORE_LOCAL = 0;
    public static final int NET_CORE_XML = 4;
    public static final int NET_CORE_TAP = 5;
    public static final int NET_CORE_CALLBACK_UP_START = 15;
    public static final int NET_CORE_CALLBACK_UP_PER = 16;
    public static final int NET_CORE_CALLBACK_UP_END = 17;
    public static final int NET_CORE_EN_ZHI = 7;
    public static final int NET_CORE_AUTO = 45;


    static {
        // The libraries load in this order when the class is first initialized, before any native
        // method can run. If one is missing or fails to link, System.loadLibrary throws
        // UnsatisfiedLinkError and the class is marked erroneous. Every later use of NetCore in
        // the process then fails with NoClassDefFoundError. NetCore itself loads last, after the
        // other five are already in the process.
        System.loadLibrary("parse_sdk");
        System.loadLibrary("p2p_client");
        System.loadLibrary("p2p_client_sdk");
        System.loadLibrary("utility");
        System.loadLibrary("cloud_client_sdk");
        System.loadLibrary("NetCore");
    }

    // Public Functions Naming With CM (Net Manage)
    public static native long CMOpenHandle();

    /**
     * Each native declaration resolves on first call to a function in the loaded libraries that
     * matches its name and signature. Renaming a method, changing a parameter type or moving the
     * class to another package breaks that match, and the call then throws UnsatisfiedLinkError.
     * The Java side keeps no record of open handles, so tracking which values are still open falls
     * to the caller.
     */
    public static native int CMCloseHandle(long result);

    public static native boolean CMIsRunning(long result);

    public static native int CMStartRun(long result);

    public static native int CMStopRun(long result);

    /**
     * The para array and paraLen arrive as separate arguments. Nothing on the Java side checks
     * that para is non-null or that paraLen is within para.length. The same array-plus-length
     * pattern recurs in every family below.
     */
    public static native int CMSetNetInfo(long result, byte[] para, int paraLen);

    /**
     * The callback is typed as Object, so the compiler accepts any object and no interface here
     * pins down which methods it has.
     */
    public static native int CMSetCallBack(long result, Object ObjectCallBack);

    public static native int CMKeepAlive(long result, boolean keepAlive);

    /**
     * The XML request calls take raw bytes rather than a String. The caller therefore chooses the
     * text encoding when turning XML into bytes, and xmlLen counts bytes, not characters.
     */
    public static native int CMReqXml(long result, byte[] xmlData, int xmlLen);

    public static native int CMReqXmlLogin(long result, byte[] xmlData, int xmlLen);

    public static native int CMReqXmlUnLogin(long result);

    // Public Functions Naming With TB (Audio Send)

    public static native long TBOpenHandle(int userId);

    /**
     * TBOpenHandle takes an int user id where CMOpenHandle takes none. The handle it returns is
     * what every TB call below expects as its first argument.
     */
    public static native int TBCloseHandle(long result);

    public static native boolean TBIsPlay(long result);

    public static native int TBStartPlay(long result);

    public static native int TBStopPlay(long result);

    public static native int TBSetNetInfo(long result, byte[] para, int paraLen);

    /**
     * SetNetManage and SetNetManageAll both pass a second long beside the family's own handle.
     * This file gives no rule for which handle that second value must come from.
     */
    public static native int TBSetNetManage(long result, long netManage);

    public static native int TBSetNetManageAll(long result, long netManage);

    public static native int TBSetCallBack(long result, Object ObjectCallBack);

    public static native int TBSetSilent(long result, boolean bSilent);

    public static native int TBSetFullDuplex(long result, boolean duplex);

    // Public Functions Naming With VP (Video Play)
    public static native long VPOpenHandle(int userId);

    /**
     * Boolean queries such as VPIsPlay return only a yes or no. The int-returning calls hand back
     * whatever int the native function returns, and no Java code here interprets it.
     */
    public static native int VPCloseHandle(long result);

    public static native boolean VPIsPlay(long result);

    public static native boolean VPIsPause(long result);

    public static native int VPStartPlayReal(long result);

    public static native int VPStartPlayRealPre(long result);

    public static native int VPStopPlayReal(long result);

    public static native int VPPausePlay(long result);

    public static native int VPContinuePlay(long result);

    public static native boolean VPIsRecord(long result);

    /**
     * Paths travel as Java Strings, while XML payloads elsewhere are byte arrays. Converting a
     * String to native text is left to the JNI side.
     */
    public static native int VPStartRecordVideo(long result, String recFile);

    public static native int VPStopRecordVideo(long result);

    public static native boolean VPIsAudio(long result);

    public static native int VPStartAudio(long result);

    public static native int VPStopAudio(long result);

    public static native int VPSetNetInfo(long result, byte[] para, int paraLen);

    public static native int VPSetNetManage(long result, long netManage);

    public static native int VPSetNetManageAll(long result, long netManage);

    public static native int VPSetCallBack(long result, Object ObjectCallBack);

    public static native int VPSetPtz(long result, int ptzCommand);

    public static native int VPSetPtzEx(long result, int ptzCommand, int ptzSpeed);

    public static native int VPShotScreen(long result, String picFile);

    /**
     * The caller allocates screenData and passes bufLen beside it. The Java side neither sizes the
     * buffer from VPGetWidth and VPGetHeight nor checks bufLen against screenData.length.
     */
    public static native int VPGetShotScreenYUV(long result, byte[] screenData, int bufLen);

    public static native int VPGetShotScreenBGR(long result, byte[] screenData, int bufLen);

    public static native int VPSetPtzPreset(long result, int presetIndex);

    /**
     * VPGetPtzPreset receives bufLen but no array, so any preset data it produces can only come
     * back as the returned int or through the callback.
     */
    public static native int VPGetPtzPreset(long result, int bufLen);

    public static native int VPSetTimeToPlay(long result, int dataTime);

    public static native int VPSetFastMode(long result);

    public static native int VPSetNormalMode(long result);

    public static native boolean VPIsFastMode(long result);

    public static native int VPGetWidth(long result);

    public static native int VPGetHeight(long result);

    /**
     * The OnNdk calls carry sizes only, not a surface object. Whatever drawing state they act on
     * is held by the native side against the handle.
     */
    public static native int VPOnNdkSurfaceChanged(long result, int width, int height);

    public static native int VPOnNdkSurfaceCreated(long result);

    public static native int VPOnNdkDrawFrame(long result);

    public static native int VPStartDownLoadVideoFile(long result, int index, String saveFile);

    public static native int VPStartDownLoadCloudVideoFile(long result, int index, String saveFile);

    public static native int VPStopDownLoadVideoFile(long result);

    public static native int VPStartPlayback(long result, String file);

    public static native int VPStopPlayback(long result);

    public static native int VPReqXmlStartPlayback(long result, byte[] xmlData, int xmlLen);

    public static native int VPReqXmlPausePlayback(long result);

    public static native int VPReqXmlStopPlayback(long result, byte[] xmlData, int xmlLen);

    public static native int VPStartReplay(long result, byte[] xmlData, int xmlLen);

    public static native int VPStopReplay(long result);

    public static native int VPStartPlayLocalFile(long result, String picFile);

    public static native int VPStopPlayLocalFile(long result);


    // Public Functions Naming With VS (Video Play Single)
    public static native long VSOpenHandle();

    /**
     * VS works on a handle named laVideo and adds members VP lacks: hard decoding, noise and gain
     * switches, a fish-eye surface setup, and Rotate, Scale, Move, Zoom and Trans calls that take
     * float arguments.
     */
    public static native long VSCloseHandle(long laVideo);

    public static native boolean VSIsPlay(long laVideo);

    public static native boolean VSIsPause(long laVideo);

    public static native int VSStartPlayReal(long laVideo);

    public static native int VSStopPlayReal(long laVideo);

    public static native int VSPausePlay(long laVideo);

    public static native int VSContinuePlay(long laVideo);

    public static native boolean VSIsRecord(long laVideo);

    public static native int VSStartRecordVideo(long laVideo, String recFile);

    public static native int VSStopRecordVideo(long laVideo);

    public static native int VSStartPlayRealMain(long laVideo);

    public static native boolean VSIsAudio(long laVideo);

    public static native int VSStartAudio(long laVideo);

    /**
     * VSStartAudioEx adds an int index. No constant in this class names its valid values.
     */
    public static native int VSStartAudioEx(long laVideo, int index);

    public static native int VSSetSilent(long laVideo, boolean bSilent);

    public static native int VSStopAudio(long laVideo);

    public static native int VSSetNetInfo(long laVideo, byte[] para, int paraLen);

    public static native int VSSetNetManage(long laVideo, long netManage);

    public static native int VSSetNetManageAll(long laVideo, long netManage);

    public static native int VSSetCallBack(long laVideo, Object ObjectCallBack);

    public static native int VSSetPtz(long laVideo, int ptzCommand);

    public static native int VSSetPtzEx(long laVideo, int ptzCommand, int ptzSpeed);

    public static native int VSShotScreen(long laVideo, String picFile);

    public static native int VSShotScreenJpeg(long laVideo, String picFile);

    public static native int VSGetShotScreenYUV(long laVideo, byte[] screenData, int bufLen);

    public static native int VSGetShotScreenBGR(long laVideo, byte[] screenData, int bufLen);

    public static native int VSSetPtzPreset(long laVideo, int presetIndex);

    public static native int VSGetPtzPreset(long laVideo, int bufLen);

    public static native int VSSetTimeToPlay(long laVideo, int dataTime);

    public static native int VSSetFastMode(long laVideo);

    public static native int VSSetNormalMode(long laVideo);

    public static native boolean VSIsFastMode(long laVideo);

    public static native int VSGetWidth(long laVideo);

    public static native int VSGetHeight(long laVideo);

    public static native int VSOnNdkSurfaceChanged(long laVideo, int width, int height);

    public static native int VSOnNdkSurfaceCreated(long laVideo);

    public static native int VSOnNdkDrawFrame(long laVideo);

    /**
     * The boolean switches here and in VSSetAgc and VSSetSurfaceNormal take a flag each time. They
     * keep no Java-side state, so callers wanting the current setting must remember it themselves.
     */
    public static native int VSSetNsx(long laVideo, boolean bPriority);

    public static native int VSSetHardDecode(long laVideo, boolean bHardDecode);

    public static native int VSStartDownLoadVideoFile(long laVideo, int commandId, String saveFile);

    public static native int VSStartDownLoadCloudVideoFile(long laVideo, int commandId, String saveFile);

    public static native int VSStopDownLoadVideoFile(long laVideo);

    public static native int VSStartPlayback(long laVideo, String playBackFile);

    public static native int VSStopPlayback(long laVideo);

    public static native int VSStartPlayLocalFile(long laVideo, String saveFile);

    public static native int VSStopPlayLocalFile(long laVideo);

    public static native int VSOnNdkSurfaceCreatedFishEye(long laVideo);

    public static native boolean VSIsFirstExpand(long laVideo);

    /**
     * rotateType is a plain int, and no constant in this class names its valid values. rotateValue
     * and the other gesture floats pass through unchanged.
     */
    public static native int VSRotateByPoint(long laVideo, int rotateType, float rotateValue);

    public static native int VSScaleByFloat(long laVideo, float scaleValue);

    public static native int VSMove(long laVideo, float dx, float dy);

    public static native int VSZoom(long laVideo, float zoom);

    public static native int VSTransByPoint(long laVideo, float x, float y);

    /**
     * VSProcessCmd takes an int screen_x together with a float ev. As with rotateType, no constant
     * here lists the accepted command values.
     */
    public static native int VSProcessCmd(long laVideo, int command, int screen_x, float ev);

    public static native int VSReqXmlStartPlayback(long laVideo, byte[] xmlCmd, int cmdLen);

    public static native int VSReqXmlPausePlayback(long laVideo);

    public static native int VSReqXmlStopPlayback(long laVideo, byte[] xmlCmd, int cmdLen);

    public static native int VSStartReplay(long laVideo, byte[] xmlCmd, int cmdLen);

    public static native int VSStopReplay(long laVideo);

    public static native boolean VSIsCircle(long laVideo);

    /**
     * The Ex variant matches VSReqXmlStartPlayback but adds downLoadPath as a String after the
     * byte-array command.
     */
    public static native int VSReqXmlStartPlaybackEx(long laVideo, byte[] xmlCmd, int cmdLen, String downLoadPath);

    public static native int VSSetAgc(long laVideo, boolean bStart);

    public static native int VSSetSurfaceNormal(long laVideo, boolean bNormal);

    // Public Functions Naming With NM (Net Manage)
    public static native long NMOpenHandle(int UserId);

    /**
     * NM handles open with a user id. Unlike CM, NM has separate NMInit, NMUnInit and NMIsInit
     * calls beside NMStartRun and NMStopRun. The Java side enforces no order among these calls.
     */
    public static native long NMCloseHandle(long laNet);

    public static native boolean NMIsRunning(long laNet);

    public static native boolean NMIsInit(long laNet);

    public static native int NMInit(long laNet);

    public static native int NMUnInit(long laNet);

    public static native int NMStartRun(long laNet);

    public static native int NMStopRun(long laNet);

    public static native int NMSetNetInfo(long laNet, byte[] para, int paraLen);

    public static native int NMSetCallBack(long laNet, Object ObjectCallBack);

    public static native int NMKeepAlive(long laNet, boolean keepAlive);

    public static native int NMLogin(long laNet);

    public static native int NMReqXmlLogin(long laNet, byte[] xmlData, int xmlLen);

    public static native int NMReqXml(long laNet, byte[] xmlData, int xmlLen);

    public static native int NMReqDeviceXml(long laNet, byte[] xmlData, int xmlLen);

    public static native int NMSetAlarmStatus(long laNet, int alarmId);

    public static native int NMGetAlarmStatus(long laNet);

    public static native int NMSendReceivingAlarm(long laNet, String alarmCode);


    public static native int NMGetRandCode(long laNet, String userName);

    public static native int NMGetPermiss(long laNet);

    public static native int NMGetAreaInfoID(long laNet);

    public static native int NMGetPlayBackList(long laNet, byte[] xmlCmd, int cmdLen);

    /**
     * dataType is a plain int with no matching constant in this class, so its values are whatever
     * the caller and native side agree on.
     */
    public static native int NMGetData(long laNet, int dataType, byte[] xmlCmd, int cmdLen);

    public static native int NMGetPlayBackFileName(long laNet, byte[] xmlCmd, int cmdLen);

    public static native int NMReboot(long laNet);

    public static native int NMGetDeviceType(long laNet);

    public static native int NMGetNetworkPara(long laNet);

    public static native int NMSetNetworkPara(long laNet, byte[] para, int paraLen);

    public static native int NMGetWifiNetworkPara(long laNet);

    public static native int NMSetWifiNetworkPara(long laNet, byte[] para, int paraLen);

    public static native int NMGetAlarmCode(long laNet, byte[] xmlCmd, int cmdLen);

    public static native int NMGetCmsAttribute(long laNet);

    public static native int NMGetOnlineDev(long laNet);

    public static native int NMGetDevInfo(long laNet);

    public static native int NMSetDeviceInfo(long laNet, String para);

    public static native int NMFromatHdd(long laNet);

    public static native int NMGetEventLog(long laNet, byte[] xmlCmd, int cmdLen);

    public static native int NMGetAlarmData(long laNet, int dataType, byte[] xmlCmd, int cmdLen);

    public static native int NMGetSwitchStatus(long laNet, int nDeviceID);

    public static native int NMSetSwitchStatus(long laNet, int nDeviceID, int nSwitchStatus);

    public static native int NMGetUnReadAlarmCount(long laNet, byte[] xmlCmd, int cmdLen);

    /**
     * channelIndex and nPage pass through unchanged after the command bytes. No bound on either is
     * checked here.
     */
    public static native int NMGetUnReadAlarmInfo(long laNet, byte[] xmlCmd, int cmdLen, int channelIndex, int nPage);

    public static native int NMGetUnReadAlarmZoneInfo(long laNet, byte[] xmlCmd, int cmdLen, int nZoneNumber,
                                                      int alarmType);

    public static native int NMSetAllReadAlarmInfo(long laNet, byte[] xmlCmd, int cmdLen);

    public static native int NMGetAllReadAlarmInfo(long laNet, byte[] xmlCmd, int cmdLen);

    public static native int NMGetDevRegInfoUnReadInfo(long laNet);

    public static native int NMGetComUserBasicInfo(long laNet, String comUserId);

    public static native int NMModifyComUserBasicInfo(long laNet, byte[] xmlCmd, int cmdLen);

    public static native int NMDeleteComUserBasicInfo(long laNet, byte[] xmlCmd, int cmdLen);

    public static native int NMRegisterComUserBasicInfo(long laNet, byte[] xmlCmd, int cmdLen);

    public static native int NMGetPassword(long laNet, String comUserId);

    public static native int NMGetOperatorInfo(long laNet, String comUserId);

    public static native int NMModifyOperatorInfo(long laNet, byte[] xmlCmd, int cmdLen);

    public static native int NMRegisterOperator(long laNet, byte[] xmlCmd, int cmdLen);

    public static native int NMRegisterPhoneOperator(long laNet, byte[] xmlCmd, int cmdLen);

    public static native int NMGetAlarmAlive(long laNet, byte[] xmlCmd, int cmdLen);

    public static native int NMGetCloudPlayBackList(long laNet, byte[] xmlCmd, int cmdLen, int dataType);

    public static native int NMGetCloudPlayBackCount(long laNet, byte[] xmlCmd, int cmdLen);

    public static native int NMGetCameraVdaPara(long laNet);

    public static native int NMSetCameraVdaPara(long laNet, byte[] xmlCmd, int cmdLen);

    public static native int NMGetMainPanelPara(long laNet);

    public static native int NMSetMainPanelPara(long laNet, byte[] xmlCmd, int cmdLen);

    public static native int NMGetFtpInfo(long laNet);

    // Public Functions Naming With SD (Search Device)
    public static native int SIDomainToIp(byte[] ip, String domain);

    /**
     * SDOpenHandle returns an int, while SDCloseHandle and the other SD calls take a long. Java
     * widens int to long implicitly, so the opened value can be passed straight back without a
     * cast.
     */
    public static native int SDOpenHandle();

    public static native int SDCloseHandle(long laMa);

    public static native int SDSetCallBack(long laMa, Object ObjectCallBack);

    public static native int SDStart(long laMa);

    public static native int SDGetData(long laMa, byte[] xmlData, int len);

    public static native int SDModify(long laMa, byte[] xmlData, int len);

    // For NA
    public static native long NAOpenHandle(int type);

    /**
     * NAOpenHandle takes an int type rather than a user id. Most NA calls also take a String
     * devAddr beside laNet, so requests for different devices on one handle are told apart only by
     * that string.
     */
    public static native long NACloseHandle(long laNet);

    public static native boolean NAIsRunning(long laNet);

    public static native boolean NAIsConnected(long laNet, String xmlData);

    public static native boolean NAIsP2pMode(long laNet, String devAddr);

    public static native int NAInit(long laNet);

    public static native int NAUnInit(long laNet);

    public static native int NAStartRun(long laNet);

    public static native int NAStopRun(long laNet);

    public static native int NASetNetInfo(long laNet, byte[] para, int paraLen);

    public static native int NASetCallBack(long laNet, Object ObjectCallBack);

    public static native int NAKeepAlive(long laNet, String devAddr, boolean keepAlive);

    public static native int NAAddDev(long laNet, byte[] xmlData, int xmlLen);

    /**
     * NAAddDev takes bytes with a length, while NADelDev takes a String. Data prepared for one
     * cannot be passed to the other without conversion.
     */
    public static native int NADelDev(long laNet, String xmlData);

    public static native int NAReqDeviceXmlLogin(long laNet, String devAddr, byte[] xmlData, int xmlLen);

    public static native int NAReqDeviceXml(long laNet, String devAddr, byte[] xmlData, int xmlLen);

    public static native int NASetDownloadPath(long laNet, String devAddr, String xmlData);

    public static native int NASearchOnce(long laNet);

    public static native int NASetServer(long laNet, String xmlData);

    public static native int NAStartSearchInfo(long laNet);

    public static native int NAStopSearchInfo(long laNet);

    public static native int NAReqReplayDayTimeLine(long laNet, String devAddr, byte[] xmlData, int xmlLen);

    /**
     * NCSdkInit and NCSdkUnInit take no handle, so, unlike the handle-taking calls, nothing in
     * their signatures ties them to an opened object.
     */
    public static native int NCSdkInit();

    public static native int NCSdkUnInit();
}
