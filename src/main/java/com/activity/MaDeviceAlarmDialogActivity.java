/*
 * Shows one alarm's zone, time and status as a three-row list built from intent extras. Both the
 * Done button and the back key stop the alarm sound through MaApplication before closing.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.cyrevik.R;
import com.tech.define.AlarmDef;
import com.tech.util.LogUtil;

import java.util.ArrayList;

public class MaDeviceAlarmDialogActivity extends Activity {

	private Button m_btnOk;
	private ArrayList<String> m_arrayInfos;
	@Override
	public void onBackPressed() {
		// The back key stops the alarm sound as well as the Done button.
		MaApplication.stopPlaySound();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alarm_info_normal);
		int zone = 0;
		String strZoneName;
		String strAlarmTime;
		String strAlarmNum;
		int alarmResId;
		Intent intent = getIntent();
		// The zone is -1 when the extra is missing.
		zone = intent.getIntExtra("ALARM_ZONE", -1);
		strZoneName = intent.getStringExtra("ALARM_ZONE_NAME");
		strAlarmNum = intent.getStringExtra("ALARM_CID");
		strAlarmTime = intent.getStringExtra("ALARM_TIME");
		
		
		m_btnOk = (Button) findViewById(R.id.done_button);
        ListView listView=(ListView) findViewById(R.id.lv_list);
        m_arrayInfos = new ArrayList<String>();
        // With a zone name, the row reads the label plus "Door(3)" for name "Door" and zone 3;
        // without a name, it reads the label plus "3".
        if (strZoneName != null && !strZoneName.equals("")) {
        	m_arrayInfos.add(getString(R.string.alarm_zone) + strZoneName + "(" + String.valueOf(zone) + ")");
        } else {
        	m_arrayInfos.add(getString(R.string.alarm_zone) + String.valueOf(zone));
        }
        
        m_arrayInfos.add(getString(R.string.alarm_time) + strAlarmTime);
        
        // Any exception from the lookup falls back to the alarm_wrong text and logs the unknown
        // code.
        try {
        	alarmResId = AlarmDef.ALARM.get(strAlarmNum);
        } catch (Exception e) {
        	e.printStackTrace();
        	alarmResId = R.string.alarm_wrong;
        	LogUtil.d("No this type strAlarmNum = " + strAlarmNum);
        }
        m_arrayInfos.add(getString(R.string.all_alarm_status) + getString(alarmResId));
        
        LogUtil.d("m_arrayInfos=" + m_arrayInfos.size());  
        // getView is overridden to force black text on every row, whatever the theme's default
        // color.
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,m_arrayInfos)  
        { 
                @Override  
                public View getView(int position, View convertView, ViewGroup parent)  
                {  
                    TextView tv=(TextView) super.getView(position,convertView,parent);  
                    tv.setTextColor(Color.BLACK);
                    return tv;  
                }  
        };  
        listView.setAdapter(adapter);  
        

        m_btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sound is stopped by this button and by the back key.
				MaApplication.stopPlaySound();
				finish();
			}
		});
		
	}

}
