/*
 * Settings screen that opens local-media, Wi-Fi, gesture-lock and about screens, saves the alarm
 * switch, and sends reboot, factory-reset and logout requests through CtrlManage. Replies come
 * back on m_handler as message 41222 and are told apart by the document's last label. Logout with
 * auto-login on sends reqUnLogin, shows the wait dialog and arms m_timeoutHandler to exit after
 * TIMEOUT_TIME; a HostUnLogin reply or cancelling the wait dialog removes that pending message.
 * exitApp clears notifications and the auto-login and double-push flags, then finishes. The back
 * key moves the task to the background instead of closing the screen.
 */
package com.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.MaApplication;
import com.miledor.SettingAboutVersionActivity;
import com.tech.define.MsgDef;
import com.zenratro.MaIpcAcousticCommunicationExActivity;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;
import com.util.ViewUtil;
import com.view.LoadingDialog;
import com.view.SlipButton;

import java.util.HashMap;

public class MaSettingActivity extends MaBaseActivity
{
    private LoadingDialog  m_dialogWait;
    /**
     * Milliseconds to wait for the logout reply before exiting anyway; 30000 is 30 seconds.
     */
    private final int TIMEOUT_TIME = 30000;
    /**
     * The only what posted to m_timeoutHandler, so removeMessages with it cancels the pending
     * forced exit.
     */
    private final int HANDLE_WHAT = 100;

    SlipButton.OnChangedListener m_changedListener = new SlipButton.OnChangedListener()
    {
        @Override
        public void OnChanged(View v, boolean bIsOpen)
        {
            // 保存报警开关状态
            SharedPreferencesUtil.saveAlarmSwitch(bIsOpen);
        }
    };
    
    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Each screen-opening case uses the same slide animation right after startActivity.
            switch (v.getId())
            {
            case R.id.layout_record: // 本地录像
                Intent intent = new Intent(MaSettingActivity.this, MaLocalVideoActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.layout_picture: // 本地截图
                Intent intent_picture = new Intent(MaSettingActivity.this, MaLocalShotScreenActivity.class);
                startActivity(intent_picture);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.layout_wifi:
                Intent intent_wifi = new Intent(MaSettingActivity.this, MaIpcAcousticCommunicationExActivity.class);
                startActivity(intent_wifi);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.layout_gesturelock: // 手势密码
                Intent intent_gesture = new Intent(MaSettingActivity.this, MaGestureLockManageActivity.class);
                startActivity(intent_gesture);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.layout_alarmSound: // 报警铃声设置
                Intent intent_alarmSound = new Intent(MaSettingActivity.this, MaSettingAlarmSoundActivity.class);
                intent_alarmSound.putExtra("LOG_TYPE", 1);
                startActivity(intent_alarmSound);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.layout_device_info: // 关于设备
                Intent intent_device_info = new Intent(MaSettingActivity.this, SettingAboutVersionActivity.class);
                startActivity(intent_device_info);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.layout_reboot: // 重新启动
                showUserDialog(1);
                break;
            // Factory reset needs two steps: a confirmation dialog, then the login password.
            case R.id.layout_factory: // 恢复出厂
                showFactoryResetDialog();
                break;
            case R.id.layout_quit: // 退出
                // When not on the settings page and the parameter-set flag is on, the flag is
                // cleared and ProgramFinish is sent before the quit dialog opens, whether or not
                // the user then confirms.
                if(!MaApplication.isSettingPage() && MaApplication.isSetPara())
                {
                    MaApplication.setIsSetPara(false);
                    reqProgramFinish();
                }
                showUserDialog(0);
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Any message reaching this handler forces an exit; only the logout path posts one, delayed by
     * TIMEOUT_TIME.
     */
    Handler m_timeoutHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            exitApp();
            return false;
        }
    });

    Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 41222:
                StructDocument stDocument = (StructDocument) msg.obj;
                // The constant goes first in equals, so a document with no last label skips every
                // branch instead of throwing.
                if ("Reset".equals(stDocument.getLastLabel()))
                {
                    if (m_dialogWait.isShowing())
                    {
                        m_dialogWait.dismiss();
                    }
                    // Reboot success is judged from the Host/Reset part of the reply.
                    if (XmlDevice.parseSetIsSuccess(stDocument.getDocument(), "Host",
                            "Reset"))
                    {
                        ToastUtil.showToastTips(R.string.setting_reboot_success);
                    } else
                    {
                        ToastUtil.showToastTips(R.string.all_ctrl_fail);
                    }
                }else if("HostUnLogin".equals(stDocument.getLastLabel()))
                {
                    if(m_dialogWait.isShowing())
                    {
                        // cancel, unlike dismiss, fires the OnCancelListener, which also removes
                        // the timeout; the removeMessages call below covers the case where the
                        // dialog was not showing.
                        m_dialogWait.cancel();
                    }
                    m_timeoutHandler.removeMessages(HANDLE_WHAT);
                    exitApp();
                } else if ("FactoryReset".equals(stDocument.getLastLabel()))
                {
                    if (m_dialogWait.isShowing())
                    {
                        m_dialogWait.dismiss();
                    }
                    // On failure the screen stays open after the toast.
                    if (!XmlDevice.parseSetIsSuccess(stDocument.getDocument(), "Host",
                            "FactoryReset"))
                    {
                        ToastUtil.showToastTips(R.string.all_ctrl_fail);
                        break;
                    }
                    ToastUtil.showToastTips(R.string.setting_factory_success);
                    // With auto-login on, logout is sent and push stopped, but exitApp runs right
                    // away without waiting for the HostUnLogin reply.
                    if(SharedPreferencesUtil.isAutoLogin())
                    {
                        CtrlManage.getSingleton().reqUnLogin(m_handler);
                        MaApplication.destroyPushService(MaSettingActivity.this);
                    }
                    exitApp();
                }
                break;
            case MsgDef.CMD_TIME_OUT:
                ToastUtil.showToastTips(R.string.all_network_timeout);
                break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_setting);
        
        m_dialogWait = new LoadingDialog(this);
        // Touching outside cannot cancel it, but the back key can, and cancelling disarms the
        // logout timeout, so the screen then stays open.
        m_dialogWait.setCanceledOnTouchOutside(false);
        m_dialogWait.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialog)
            {
                if(m_timeoutHandler != null)
                {
                    m_timeoutHandler.removeMessages(HANDLE_WHAT);
                }
            }
        });

        SlipButton slipButton = (SlipButton) findViewById(R.id.sbtn_alarmSwitch);
        // The switch starts from MaApplication.isAlarm(), while changes are written through
        // SharedPreferencesUtil.
        slipButton.setCheck(MaApplication.isAlarm());
        slipButton.setOnChangedListener(m_changedListener);

        ((TextView) findViewById(R.id.tv_version)).setText(getVersionName());

        ViewUtil.setViewListener(this, R.id.layout_record, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.layout_picture, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.layout_gesturelock, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.layout_wifi, m_onClickListener);
        // A long press on imageView1 shows the stored push token in a dialog.
        ViewUtil.setViewLongListener(this, R.id.imageView1, new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                AlertDialog.Builder  builder = new AlertDialog.Builder(MaSettingActivity.this); 
                builder.setMessage("PushToken:" + SharedPreferencesUtil.getPushToken() + "\nPem:26");
                builder.setTitle(R.string.all_tips);
                builder.setPositiveButton(R.string.all_sure,
                         new DialogInterface.OnClickListener()
                         {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                         });
                builder.create().show();
                return false;
            }
        });
        // These rows get the listener but are hidden at once, so the user cannot reach them.
        ViewUtil.setViewListener(this, R.id.layout_alarm, m_onClickListener).setVisibility(View.GONE);
        ViewUtil.setViewListener(this, R.id.layout_alarmSound, m_onClickListener).setVisibility(View.GONE);
        ViewUtil.setViewListener(this, R.id.layout_device_info, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.layout_reboot, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.layout_factory, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.layout_quit, m_onClickListener);

        // The version row is hidden; the version text is shown through tv_version instead.
        ViewUtil.setViewListener(this, R.id.layout_version, m_onClickListener);
        findViewById(R.id.layout_version).setVisibility(View.GONE);
    }

    /**
     * 弹出恢复出厂提示框
     */
    private void showFactoryResetDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(MaSettingActivity.this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(R.string.setting_factory_reset);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                // 弹出编辑框
                showInputDialog();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, null);// 取消
        builder.create().show();
    }

    /**
     * 输入密码弹窗
     */
    private void showInputDialog()
    {
        final EditText editText = new EditText(this);
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(MaSettingActivity.this);
        inputDialog.setTitle(R.string.setting_title_gesture_draw).setView(editText);
        inputDialog.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String strResult = editText.getText().toString();
                String strPwd = SharedPreferencesUtil.getLoginUserPwd();
                if (strPwd.equals(strResult)) // 密码正确恢复出厂设置
                {
                    CtrlManage.getSingleton().reqFactoryReset(m_handler);
                    m_dialogWait.setText(R.string.all_please_wait);
                    m_dialogWait.show();
                } else
                {
                    ToastUtil.showToastTips(R.string.setting_title_gesture_err);
                }
            }
        }).show();
    }
    

    
    /**
     * 获取app版本号
     */
    private String getVersionName()
    {
        PackageManager pmManager = getPackageManager();
        PackageInfo packageInfo;
        try
        {
            packageInfo = pmManager.getPackageInfo(getPackageName(), 0);
            return "V" + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 通知停止互动
     */
    private void reqProgramFinish()
    {
        HashMap<String, String> map = new HashMap<String, String>();
        CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "ProgramFinish",
                map, null);
    }

    /**
     * 系统设置弹窗 0 退出 1 重启
     */
    public void showUserDialog(int who)
    {
        CustomDialog.Builder builder = new CustomDialog.Builder(MaSettingActivity.this);
        if (who == 1)
        {
            builder.setTitle(R.string.all_tips);
            builder.setMessage(R.string.setting_reboot_check);
            builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            // 确定
            builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                    // The reply arrives with the Reset label and is reported by a toast in
                    // m_handler.
                    CtrlManage.getSingleton().reqReboot(m_handler);
                    m_dialogWait.setText(R.string.all_please_wait);
                    m_dialogWait.show();
                }
            });
        } else if (who == 0)
        {
            builder.setTitle(R.string.all_tips);
            builder.setMessage(R.string.all_decided_to_quit);
            // 取消
            builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            // 确定
            builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                    // With auto-login on, the exit waits for the HostUnLogin reply or the
                    // 30-second timeout, whichever comes first; otherwise it exits at once.
                    if(SharedPreferencesUtil.isAutoLogin())
                    {
                        CtrlManage.getSingleton().reqUnLogin(m_handler);
                        MaApplication.destroyPushService(MaSettingActivity.this);
                        m_dialogWait.show();
                        m_timeoutHandler.sendEmptyMessageDelayed(HANDLE_WHAT, TIMEOUT_TIME);
                    }else
                    {
                        exitApp();   
                    }
                }
            });
        }
        builder.create().show();
    }

    @Override
    public void onDestroy()
    {
        // Dismissing before the activity is destroyed keeps the dialog's window from outliving it.
        if (m_dialogWait.isShowing())
        {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }
    
    @SuppressLint("NewApi")
	private void exitApp()
    {
        NotificationManager mgr = (NotificationManager)MaSettingActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26, so older systems cancel two notification ids
        // instead of deleting the channel.
        if (Build.VERSION.SDK_INT < 26)
        {
            mgr.cancel(65296);
            mgr.cancel(32768);
        } else
        {
            mgr.deleteNotificationChannel("ff10");
        }
        // Both flags are cleared before finish, so they are off from here on.
        SharedPreferencesUtil.saveAutoLogin(false);    
        SharedPreferencesUtil.setIsDoublePush(false);
        finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The first back press, with no repeat, sends the task to the background and skips super,
        // so the activity is kept rather than finished.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        { // 按返回键
            moveTaskToBack(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
