/*
 * Acts as the app-wide entry point: it keeps the application context and shared flags in statics,
 * starts and stops push delivery, and plays the alarm sound and vibration. onCreate must run
 * first, because every static helper reads m_context. In the main process, onCreate also reads the
 * alarm switch from preferences and registers a broadcast receiver. The receiver sends push
 * messages to processNewNotify. Arm, disarm and stay codes become a notification plus an
 * ARM_STATUS_CHANGED broadcast. Any other code opens an alarm screen through popupAlarmNormal and
 * starts looping sound and vibration, which a timer stops after ten seconds.
 */
package com;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;

import com.activity.MaAlarmVideoActivity;
import com.activity.MaDeviceAlarmDialogActivity;
import com.database.MaDataBase;
import com.dorvobex.MaAlarmIpcVideoDorvoBexActivity;
import com.zenratro.MaAlarmIpcVideoGlnkActivity;
import com.google.FcmPush;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetProcess;
import com.server.PollingUtils;
import com.cyrevik.PushService;
import com.cyrevik.R;
import com.tech.util.LogUtil;
import com.util.IntentUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.ContextUtils;

public class MaApplication extends Application
{
    /**
     * Set once in onCreate. Every static helper below dereferences it, so they can only be called
     * after the Application has been created.
     */
    private static Context m_context;
    public static  boolean m_bIsSetPara = false;
    public static  boolean m_bIsSettingPage = false;
    /**
     * Alarm switch. It is loaded from preferences at startup and then changed only by
     * ACTION_SETTING_PARAM broadcasts. It gates push notifications and, for alarm codes, the whole
     * popup and sound path.
     */
    private static boolean m_bIsSetPushAlarm = false;
    private static boolean m_bIsInitGlnk = false;
    /**
     * Changed from outside through setIsAppOnForeground. The receiver clears it when the screen
     * turns off while CtrlManage is running.
     */
    private static boolean m_bIsAppOnForeground = false;//app主线是否在前台

    private KeyguardManager.KeyguardLock m_keyguardLock;

    /**
     * One shared player. playAlarmVoice may swap it for a fresh instance from MediaPlayer.create,
     * so callers must always read the field rather than keep their own reference.
     */
    private static MediaPlayer m_mediaPlay;
    private static Vibrator m_vibrator;

    /**
     * The timer and task are cancelled and recreated on each alarm, so only the most recent alarm
     * schedules the automatic stop.
     */
    public static Timer m_timer;
    public static TimerTask m_task;

    @Override
    public void onCreate()
    {
        super.onCreate();
        m_context = getApplicationContext();
        LogUtil.setCustomTagPrefix(getAppPackageName());
        // Created before the process check, so every process has a non-null player before
        // playAlarmVoice calls reset on it.
        m_mediaPlay = new MediaPlayer();
        //App在主进程初始化一些必要资源，比如Push
        if(isMainProcess())
        {
            // Runs only in the main process, so the push setup and the receiver below exist once
            // and broadcasts are not handled twice by secondary processes.
            ContextUtils.initialize(m_context);
            initPush(m_context);
            // Seeds the alarm switch from stored settings. Later updates arrive through
            // processSetParam.
            m_bIsSetPushAlarm = SharedPreferencesUtil.getAlarmSwitch();
            registerBoradcastReceiver();
            initSystemScreenLockResources();

            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            m_keyguardLock = km.newKeyguardLock("KeyguardLock");
        }
    }

    /**
     * App初始化Push函数
     * @param context
     */
    public static void initPush(Context context)
    {
        FcmPush.init(context);
    }
    /**
     * Tears down both delivery paths: the app's own PushService together with its polling
     * registration, then FCM.
     */
    public static void destroyPushService(Context context){
        //停止美安Push服务
        stopMeianPush();
        //停止配置的Push
        FcmPush.unRegister();

    }
    /**
     * 停止美安Push
     */
    public static void stopMeianPush()
    {
        m_context.stopService(new Intent(m_context, PushService.class));
        // Also removes the polling registration, so stopService alone is not undone by the poller
        // starting the service again.
        PollingUtils.stopPollingService(m_context, PushService.class, null);
    }
    /**
     * App拉起Push
     */
    public static void setupPushService()
    {
        LogUtil.d("setupPushService");
        // Starts the app's own PushService; startMeiAnPush does nothing unless auto-login is
        // enabled.
        startMeiAnPush();
        LogUtil.d("setupPushService PUSH_MODE_FCM");
    }

    /**
     * 开启美安Push
     */
    public static void startMeiAnPush()
    {
        //自动登录时才启动
        if(SharedPreferencesUtil.isAutoLogin())
        {
            // Scans the running services for PushService belonging to this package, so that a
            // second start is skipped while one is already alive.
            boolean bIsRunning = false;
            ActivityManager manager = (ActivityManager)m_context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            for(ActivityManager.RunningServiceInfo service : services)
            {
                if(PushService.class.getName().equals(service.service.getClassName()) && m_context.getPackageName().equals(service.service.getPackageName()))
                {
                    bIsRunning = true;
                    break;
                }
            }
            if(!bIsRunning)
            {
                Intent intent = new Intent(m_context, PushService.class);

                // The service gets the login server IP, port and user id from preferences, as the
                // extras IP, PORT and ID.
                intent.putExtra("IP", SharedPreferencesUtil.getLoginIp());
                intent.putExtra("PORT", SharedPreferencesUtil.getLoginPort());
                intent.putExtra("ID", SharedPreferencesUtil.getLoginUserId());

                // An exception from either start call is printed and swallowed, so a failed start
                // leaves no service running and nothing is reported to the caller.
                try{
                    m_context.startService(intent);
                    PollingUtils.startPollingService(m_context, intent, 60, PushService.class);
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Context getContext()
    {
        return m_context;
    }
    public static boolean isAlarm()
    {
        return m_bIsSetPushAlarm;
    }

    public static void setIsSetPara(boolean isSetPara)
    {
        m_bIsSetPara = isSetPara;
    }
    public static boolean isSetPara()
    {
        return m_bIsSetPara;
    }
    public static void setIsSettingPage(boolean isSettingPage)
    {
        m_bIsSettingPage = isSettingPage;
    }
    public static boolean isSettingPage()
    {
        return m_bIsSettingPage;
    }

    /**
     * Acts only when SETTING_WHAT is "SETTING_ISALARM". If the boolean extra is absent, it falls
     * back to false and turns alarms off.
     */
    private void processSetParam(Intent intent)
    {
        String strSettingWhat = intent.getStringExtra("SETTING_WHAT");
        if (strSettingWhat != null && strSettingWhat.equals("SETTING_ISALARM"))
            m_bIsSetPushAlarm = intent.getBooleanExtra("SETTING_ISALARM", false);
    }
    /**
     * The filter covers push messages, push-token updates, screen on and off, and setting changes,
     * and onReceive dispatches on these actions.
     */
    public void registerBoradcastReceiver() {
        IntentFilter filter = new IntentFilter();
        //动作、类别、数据
        filter.addAction(IntentUtil.ACTION_PUSH_NAME);
        filter.addAction(IntentUtil.ACTION_UPDATE_PUSH);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(IntentUtil.ACTION_SETTING_PARAM);//设置Push的动作
        // From API 33 the receiver is registered as not exported, so only broadcasts sent inside
        // this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(m_broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(m_broadcastReceiver, filter);
        }
    }

    /**
     * Handles each action on the main thread and hands the work off to the helpers below. It must
     * stay short, as is required of any BroadcastReceiver.
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(final Context context, Intent intent)
        {
            String action = intent.getAction();
            if(action.equals(IntentUtil.ACTION_PUSH_NAME))
            {
                LogUtil.d("ACTION_PUSH_NAME");
                processNewNotify(intent);
            }
            else if(action.equals(IntentUtil.ACTION_SCREEN))
            {
                LogUtil.d("ACTION_SCREEN");
                IntentFilter mScreenOnFilter = new IntentFilter();
                registerReceiver(m_broadcastReceiver,mScreenOnFilter);
                if(m_bIsAppOnForeground) {
                    m_bIsAppOnForeground = false;
                    //app暂停
                    NetProcess.destroy(m_context);
                }

            }else if(action.equals(Intent.ACTION_SCREEN_ON)){
                LogUtil.d("Screen on");
            }
            else if(action.equals(Intent.ACTION_SCREEN_OFF)){
                LogUtil.d("Screen off");
                // Re-enables the keyguard on screen off. The lock object comes from onCreate, so
                // in non-main processes it stays null.
                if(m_keyguardLock!=null){
                    m_keyguardLock.reenableKeyguard();
                }
                //锁屏时
                if(getIsAppForeground()&&CtrlManage.getSingleton().getManage()!=0&&CtrlManage.getSingleton().isRunning()){
                    CtrlManage.getSingleton().stopRun();
                    setIsAppOnForeground(false);
                }
            }
            else if(action.equals(IntentUtil.ACTION_SETTING_PARAM))
            {
                LogUtil.d("ACTION_SETTING_PARAM");
                processSetParam(intent);
            }
            else if(action.equals(IntentUtil.ACTION_UPDATE_PUSH)){
                LogUtil.d("ACTION_UPDATE_PUSH");
                // Token sync uses the same three conditions, so a token update that arrives while
                // the app is backgrounded or idle is ignored here.
                if(getIsAppForeground()&&CtrlManage.getSingleton().getManage()!=0&&CtrlManage.getSingleton().isRunning()){
                    CtrlManage.getSingleton().syncToken();
                }
            }
        }
    };
    /**
     * Each push carries a 4-character CID, a zone number, an optional zone name and a time. Any
     * other CID length is dropped at once. If the zone text does not parse, the zone stays -1.
     */
    private void processNewNotify(Intent intent)
    {
        //传递的参数收集
        String strAlarmCID = intent.getStringExtra("ALARM_CID");
        String strAlarmZone = intent.getStringExtra("ALARM_ZONE");
        String strAlarmZoneName = intent.getStringExtra("ALARM_ZONE_NAME");
        String strAlarmTime = intent.getStringExtra("ALARM_TIME");
        if(strAlarmCID==null||strAlarmCID.length()!=4){
            return;
        }
        strAlarmTime = StringUtil.formatDateTime(strAlarmTime);

        int iAlarmZone = -1;
        try
        {
            iAlarmZone = Integer.parseInt(strAlarmZone);
        }catch(NumberFormatException e)
        {
            e.printStackTrace();
        }

        String strTitle = null, strTicker = null, strContent = null;

        // Status values are 0 for arm, 1 for disarm and 2 for stay; -1 never leaves this branch,
        // because the outer test guarantees one of the three codes. Example: CID "1401", zone "3",
        // empty name gives the alarm_1401 title, content of the form "<time> <zone label>3 <disarm
        // text>", and status 1.
        int nArmStatus = -1;//布撤防返回给前台刷新
        if(strAlarmCID.equals("3441") || strAlarmCID.equals("1401") || strAlarmCID.equals("3401"))//留守，撤防，布防
        {
            String strInfo;
            if(TextUtils.isEmpty(strAlarmZoneName))
            {
                strInfo = getString(R.string.alarm_zone) + iAlarmZone;
            }
            else
            {
                strInfo = getString(R.string.alarm_zone) + strAlarmZoneName + "(" + iAlarmZone + ")";
            }

            if(strAlarmCID.equals("3441")) //留守布防
            {
                strTitle = getString(R.string.alarm_3441);
                strTicker = getString(R.string.alarm_3441);
                strContent = strAlarmTime + " " + strInfo + " " + getString(R.string.all_system_stay);
                nArmStatus = 2;
            }
            else if(strAlarmCID.equals("1401"))
            {
                strTitle = getString(R.string.alarm_1401);
                strTicker = getString(R.string.alarm_1401);
                strContent = strAlarmTime + " " + strInfo + " " + getString(R.string.all_system_disarm);
                nArmStatus = 1;
            }
            else if(strAlarmCID.equals("3401"))
            {
                strTitle = getString(R.string.alarm_3401);
                strTicker = getString(R.string.alarm_3401);
                strContent = strAlarmTime + " " + strInfo + " " + getString(R.string.all_system_arm);
                nArmStatus = 0;
            }

            // Only the notification depends on the alarm switch. The device status update and the
            // broadcast below happen even when alarms are off.
            if(m_bIsSetPushAlarm)
                PushUtil.notifyMessage(strTitle, strTicker, strContent);

            //刷新界面
            if(CtrlManage.getSingleton().getManage()!=0) {
                CtrlManage.getSingleton().setDevStatus(nArmStatus);

                }
            sendBoradcastReceiver(nArmStatus);
        }
        else //报警
        {
            if(m_bIsSetPushAlarm)
            {
                popupAlarmNormal(iAlarmZone, strAlarmZoneName, strAlarmCID, strAlarmTime);
                PushUtil.notifyAlarmMessage(iAlarmZone, strAlarmZoneName, strAlarmCID, strAlarmTime);
            }
        }
    }
    /**
     * Sends an implicit broadcast so that open screens can refresh the arm state from the
     * ARM_STATUS extra.
     */
    public void sendBoradcastReceiver(int nArmStatus)
    {
        Intent intent = new Intent();
        intent.setAction("ARM_STATUS_CHANGED");
        intent.putExtra("ARM_STATUS", nArmStatus);
        m_context.sendBroadcast(intent);
    }
    /**
     * Starts sound and vibration first, then looks up the camera DID linked to the zone and
     * chooses which screen to open. Always returns 0.
     */
    public static int popupAlarmNormal(int iAlarmZone, String strAlarmZoneName, String strAlarmCID, String strAlarmTime)
    {
        playAlarmVoice();

        MaDataBase dataBase = new MaDataBase(m_context);
        String strDevDid = dataBase.fetchIpcDidWithZone(iAlarmZone + "");


        Intent intent;
        if(!TextUtils.isEmpty(strDevDid))
        {
            intent = new Intent();

            // A DID of the form "a-b-KNLG" (three dash-separated parts) opens the Glnk video
            // screen with IT_DEV_ID "b". A DID ending in "IHZNE" opens the DorvoBex screen. Any
            // other shape goes to the generic video activity with the whole DID.
            String[] strInfo = strDevDid.split("-");
            if(strInfo.length == 3 && "KNLG".equals(strInfo[2])) //消息推送 跳入不同界面
            {
                intent.setClass(m_context, MaAlarmIpcVideoGlnkActivity.class);

                intent.putExtra("IT_DEV_ID", strInfo[1]);

                intent.putExtra("ALARM_ZONE", iAlarmZone);
                intent.putExtra("ALARM_ZONE_NAME", strAlarmZoneName);
                intent.putExtra("ALARM_CID", strAlarmCID);
                intent.putExtra("ALARM_TIME", strAlarmTime);
            }
            else if(strInfo.length == 3 && "IHZNE".equals(strInfo[2]))
            {
                intent.setClass(m_context, MaAlarmIpcVideoDorvoBexActivity.class);

                intent.putExtra("IT_DEV_ID", strInfo[1]);

                intent.putExtra("ALARM_ZONE", iAlarmZone);
                intent.putExtra("ALARM_ZONE_NAME", strAlarmZoneName);
                intent.putExtra("ALARM_CID", strAlarmCID);
                intent.putExtra("ALARM_TIME", strAlarmTime);
            }
            else
            {
                intent.setClass(m_context, MaAlarmVideoActivity.class);
                intent.putExtra("DID", strDevDid);
                intent.putExtra("FROM_ACTIVITY", "ALARM");
            }
            // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
            // context, not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            m_context.startActivity(intent);
        }
        else
        {
            // When no camera is linked to the zone, a plain alarm dialog shows the same zone,
            // name, CID and time extras.
            intent = new Intent(m_context, MaDeviceAlarmDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ALARM_ZONE", iAlarmZone);
            intent.putExtra("ALARM_ZONE_NAME", strAlarmZoneName);
            intent.putExtra("ALARM_CID", strAlarmCID);
            intent.putExtra("ALARM_TIME", strAlarmTime);
            m_context.startActivity(intent);
        }

        return 0;
    }
    /**
     * Silences any earlier alarm and cancels its pending auto-stop, then loads the sound. It plays
     * the sound looping with a vibration pattern, and schedules stopPlaySound for ten seconds
     * later.
     */
    public static void playAlarmVoice()
    {
        stopPlaySound();

        if(m_timer!=null)
        {
            m_timer.cancel();
        }

        if(m_task!=null)
        {
            m_task.cancel();
        }

        m_vibrator = (Vibrator)m_context.getSystemService(Context.VIBRATOR_SERVICE);

        try {
            // reset puts the reused player back into its idle state; setDataSource would fail on a
            // player that has already been prepared or started.
            m_mediaPlay.reset(); //重置为初始状态

            String soundPath = SharedPreferencesUtil.getAlarmSoundPath();
            if(!TextUtils.isEmpty(soundPath))
            {
                m_mediaPlay.setDataSource(soundPath);
                m_mediaPlay.prepare();
            }
            else
            {
                // With no custom path, the field is replaced by a new player already prepared with
                // the bundled beep. The old instance is not released on this path.
                m_mediaPlay = MediaPlayer.create(m_context, R.raw.beep);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in reset, setDataSource or prepare releases the broken player and falls
            // back to the bundled beep, so start below always has a prepared player to use.
            m_mediaPlay.release();
            m_mediaPlay = MediaPlayer.create(m_context, R.raw.beep);
        }

        m_mediaPlay.setLooping(true);
        m_mediaPlay.start();

        long[] pattern = { 100, 10, 100, 1000 }; // 停止 开启 停止 开启
        // A repeat index of 1 keeps the vibration running until stopPlaySound cancels it.
        m_vibrator.vibrate(pattern, 1); // 从下标1开始循环重复
        m_timer = new Timer();
        m_task = new TimerTask() {
            public void run() {
                stopPlaySound();
            }
        };

        // 10 * 1000 ms gives ten seconds. The task runs on the Timer's own background thread, not
        // on the main thread.
        m_timer.schedule(m_task, 10 * 1000);
    }

    /*停止铃声**/
    public static void stopPlaySound()
    {
        // The player is stopped but not released, so playAlarmVoice can reset and reuse it. Errors
        // thrown by isPlaying or stop on a player in a bad state are printed and ignored.
        if(m_mediaPlay!=null)
        {
            try {
                if(m_mediaPlay.isPlaying())
                    m_mediaPlay.stop();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if(m_vibrator!=null)
        {
            m_vibrator.cancel();
        }
    }

    public void initSystemScreenLockResources(){
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        m_keyguardLock = km.newKeyguardLock("unLock");
    }
    /**
     * 获取当前进程名称
     * */
    public static String getCurProcessName(Context context)
    {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        for(RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses())
        {
            if(appProcess.pid == pid)
            {
                return appProcess.processName;
            }
        }
        return null;
    }
    public static boolean getIsAppForeground(){
        return m_bIsAppOnForeground;
    }
    public static void setIsAppOnForeground(boolean value) {
        m_bIsAppOnForeground = value;
    }

    /**
     * 是否处于前台
     * @return
     */
    public static boolean isAppMainThreadOnForeground() {

        ActivityManager activityManager = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (RunningAppProcessInfo appProcess : appProcesses) {

            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static String getDataFilePath()
    {
        return m_context.getFilesDir().toString();
    }

    /**
     * Uses "<external storage root>/<package>" when external storage is mounted, and the internal
     * files directory otherwise. The directory is created if missing, and the result of mkdirs is
     * not checked.
     */
    public static String getRootPath()
    {
        String strRoot = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard根目录
            strRoot = sdCardDir.getAbsolutePath() + "/" + getAppPackageName();
        }
        else
        {
            strRoot = getDataFilePath();
        }
        File root_dir = new File(strRoot);
        if(!root_dir.exists())
        {
            root_dir.mkdirs();
        }
        return strRoot;
    }

    /**
     * Only a false argument has an effect, which is to silence the alarm. Passing true does
     * nothing.
     */
    public static void setIsRunning(boolean bIsRunning)
    {
        //主动关闭正在播放的闹钟
        if(!bIsRunning)
            stopPlaySound();
    }
    /**
     * 用来判断是否为主进程
     * **/
    public static boolean isMainProcess()
    {
        String packageName = m_context.getPackageName();
        String processName = getCurProcessName(m_context);
        if (processName != null)
        {
            boolean isMain = -1 == processName.indexOf(packageName + ":");
            return isMain;
        }
        return false;
    }


    /**
     * 检测主应用进程是否在运行
     */
    public static boolean checkMainAppIsRunning()
    {
        boolean isAppRunning = false;
        String packageName = m_context.getPackageName();
        ActivityManager am = (ActivityManager)m_context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (RunningAppProcessInfo i : list)//遍历应用进程
        {
            if (i.processName != null && packageName != null && packageName.equals(i.processName))//主进程正在运行
            {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    /**
     * 获取本App包名
     */
    public static String getAppPackageName()
    {
        return m_context.getPackageName();
    }


    /**
     * Builds "<root path>/Local" on top of getRootPath and creates it if missing.
     */
    public static String getLocalVideoPath()
    {
        String strPath = getRootPath() + "/Local";
        File root_dir = new File(strPath);
        if(!root_dir.exists())
        {
            root_dir.mkdirs();
        }
        return strPath;
    }

    /**
     * The flag is only stored and returned here; callers decide when to set it.
     */
    public static boolean isInitGlnk()
    {
        return  m_bIsInitGlnk;
    }

    public static void setIsInitGlnk(boolean bIsInitGlnk)
    {
         m_bIsInitGlnk = bIsInitGlnk;
    }

}
