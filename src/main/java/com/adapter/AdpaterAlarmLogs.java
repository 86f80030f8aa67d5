/*
 * Binds alarm log rows from a cursor into three text views: formatted time, alarm content and
 * alarm type name. The from array is read by position: from[0] is the type, from[1] the time, and
 * from[2] and from[3] two content columns. They map onto to[0] for time, to[1] for content and
 * to[2] for type.
 */
package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.cyrevik.R;
import com.tech.define.AlarmDef;
import com.util.StringUtil;

/** 
* 类描述：报警消息列表的适配器 
*/
public class AdpaterAlarmLogs extends SimpleCursorAdapter
{
    /** 成员-from */
    private String[] m_from;
    private int[] m_to;
    private int m_layout;
    private Context m_context;

    public AdpaterAlarmLogs(Context context, int layout, Cursor c, String[] from, int[] to)
    {
        super(context, layout, c, from, to);
        this.m_from = from;
        this.m_layout = layout;
        this.m_to = to;
        m_context = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        View layout = null;
        if (view == null)
        {
            layout = LayoutInflater.from(m_context).inflate(m_layout, null);
        }
        else
        {
            layout = view;
        }

        TextView tv = (TextView)layout.findViewById(m_to[0]);
        String strTime = cursor.getString(cursor.getColumnIndex(m_from[1]));
        strTime = StringUtil.formatDateTime(strTime);
        tv.setText(strTime);
        
        TextView tvAlarmContent = (TextView)layout.findViewById(m_to[1]);
        String strAlarm = cursor.getString(cursor.getColumnIndex(m_from[2]));
        String strAlarmOld = cursor.getString(cursor.getColumnIndex(m_from[3]));
        // The from[3] column wins when it is non-empty. Otherwise the from[2] text is shown, even
        // if that is empty too.
        if(!TextUtils.isEmpty(strAlarmOld))
        {
            tvAlarmContent.setText(strAlarmOld);
        }
        else
        {
            tvAlarmContent.setText(strAlarm);
        }
        
        TextView tvAlarmType = (TextView)layout.findViewById(m_to[2]);
        try
        {
            String strType = cursor.getString(cursor.getColumnIndex(m_from[0]));
            String strAlarmID = null;
            // The type string is looked up in AlarmDef.ALARM to get a string resource id. A null
            // type or an unknown key shows the alarm_wrong text instead.
            if(strType != null && AlarmDef.ALARM.get(strType) != null)
            {
                int m_alarm = AlarmDef.ALARM.get(strType);
                strAlarmID = m_context.getString(m_alarm);
                tvAlarmType.setText(strAlarmID);
            }
            else
            {
                tvAlarmType.setText(m_context.getString(R.string.alarm_wrong));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            tvAlarmType.setText(m_context.getString(R.string.alarm_wrong));
        }
    }
}
