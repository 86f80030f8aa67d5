/*
 * Declares native stubs for two handle-based families, XP and AP, whose bodies live in the
 * PushCore library loaded when the class initializes. Each family opens a long handle that its
 * other calls take first. Settings and XML travel as byte arrays with separate lengths.
 */
package com.seldeto.api;

public class PushCore {

    static {
        // If this library fails to load, the UnsatisfiedLinkError leaves PushCore unusable for the
        // rest of the process.
        System.loadLibrary("PushCore");
    }

    // Public Functions Naming With XP (Xml Send Push)
    public static native long XPOpenHandle();

    public static native int XPCloseHandle(long laXp);

    public static native boolean XPIsRunning(long laXp);

    public static native int XPStartRun(long laXp);

    public static native int XPStopRun(long laXp);

    public static native int XPSetNetInfo(long laXp, byte[] para, int length);

    public static native int XPSetXmlInfo(long laXp, byte[] para, int length);

    public static native int XPSetCallBack(long laXp, Object ObjectCallBack);

    public static native int XPReqXml(long laXp, byte[] xmlData, int xmlLen);

    // Public Functions Naming With APPush(Audio Push Play)
    public static native long APOpenHandle();

    public static native int APCloseHandle(long laAPPush);

    public static native boolean APIsRunning(long laAPPush);

    public static native int APStartRun(long laAPPush);

    public static native int APStopRun(long laAPPush);

    public static native int APSetNetInfo(long laAPPush, byte[] infoData, int infoLen);

    public static native int APSetCallBack(long laAPPush, Object ObjectCallBack);
}
