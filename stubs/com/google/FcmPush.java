/* Stand-in for the app's FCM client (com.google.FcmPush around Firebase Cloud Messaging). FCM cannot be had here,
   so this keeps the part the app relies on: a registration token, made once and kept through
   SharedPreferencesUtil.savePushToken (XmlServer.login and XmlDevice.getTokenServer send it), dropped again on
   unRegister; a new token is announced to the app with ACTION_UPDATE_PUSH. No message ever arrives through it; alarms come through PushService. */
package com.google;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.util.IntentUtil;
import com.util.SharedPreferencesUtil;

import java.security.SecureRandom;

public class FcmPush
{
    /** 105 random bytes give a 140-character URL-safe token, the length of an FCM token. */
    private static final int TOKEN_BYTES = 105;

    /** Registers: keeps the token already held, or makes a new one. */
    public static void init(Context context)
    {
        if (TextUtils.isEmpty(SharedPreferencesUtil.getPushToken()))
        {
            newToken(context);
        }
    }

    /** FCM issues a new token (first registration or a later rotation): it is kept and, as the app's
        onNewToken does, announced with ACTION_UPDATE_PUSH so a logged-in app syncs it to the server. */
    public static void newToken(Context context)
    {
        byte[] bytes = new byte[TOKEN_BYTES];
        new SecureRandom().nextBytes(bytes);
        SharedPreferencesUtil.savePushToken(
                Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        context.sendBroadcast(new Intent(IntentUtil.ACTION_UPDATE_PUSH).setPackage(context.getPackageName()));
    }

    /** Unregisters: the token is no longer valid, so it is dropped. */
    public static void unRegister()
    {
        SharedPreferencesUtil.savePushToken("");
    }
}
