/*
 * Logs and calls MaApplication.startMeiAnPush on every broadcast it receives, without checking the
 * intent's action or extras.
 */
package com.cyrevik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.MaApplication;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent ii) {
        Log.i("c2dm", "Fcm bootReceiveron receive");
        MaApplication.startMeiAnPush();
    }
}
