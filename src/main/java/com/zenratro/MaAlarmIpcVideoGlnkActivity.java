package com.zenratro;

import android.os.Bundle;
import android.widget.TextView;

import com.cyrevik.R;
import com.util.PushUtil;

/**
 * Video of the Goolink camera tied to an alarm zone (started by MaApplication.popupAlarmNormal
 * with IT_DEV_ID, ALARM_ZONE, ALARM_ZONE_NAME, ALARM_CID, ALARM_TIME): the live view of
 * MaIpcVideoGlnkActivity under the alarm's zone name, kind and time.
 */
public class MaAlarmIpcVideoGlnkActivity extends MaIpcVideoGlnkActivity
{
    private TextView m_tvAlarmInfo;

    @Override
    protected int getLayoutId()
    {
        // Replaces the parent's layout, so it must hold the parent's views as well as
        // tv_alarm_info.
        return R.layout.activity_ma_alarm_ipc_video_glnk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate, which sets the content view from getLayoutId.
        m_tvAlarmInfo = (TextView) findViewById(R.id.tv_alarm_info);
        showAlarm(PushUtil.getAlarmInfo(getIntent()));
    }

    private void showAlarm(StructAlarmInfo alarmInfo)
    {
        setTitle(getString(R.string.dialog_device_alarm_please_note));
        m_tvAlarmInfo.setText(getString(R.string.glnk_alarm_info, alarmInfo.getAlarmSubDevAlias(),
                alarmInfo.getAlarmCodeName(), alarmInfo.getAlarmTime()));
    }
}
