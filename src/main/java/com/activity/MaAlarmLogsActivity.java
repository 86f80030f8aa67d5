/*
 * Shows the stored alarm log entries sorted by time and offers a button that deletes all of them
 * after confirmation. On open it also clears the pending alarm notification. The list adapter is
 * rebuilt from a new query in both onCreate and onResume, so entries written while the screen was
 * hidden appear on return.
 */
package com.activity;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdpaterAlarmLogs;
import com.database.MaDataBase;
import com.cyrevik.R;
import com.tech.custom.CustomDialog;

public class MaAlarmLogsActivity extends MaBaseActivity
{
	private ListView m_lvPushMsg;
	private AdpaterAlarmLogs m_adapter;
	private Button m_btnSave;
	private MaDataBase m_db;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Clear the pending alarm push notification
		int notifyID = 0xff10;
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Before API 26 the notification with id 0xff10 is cancelled. On 26 and later the whole
		// notification channel "ff10" is deleted instead.
		if (Build.VERSION.SDK_INT < 26)
		{
			notificationManager.cancel(notifyID);
		}
		else
		{
			String channelId = "ff10";
			notificationManager.deleteNotificationChannel(channelId);
		}
		
		// This reuses the system-settings layout. Its right title button becomes the delete-all
		// button.
		setContentView(R.layout.activity_setting_system);
		((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.alarm_push_title));
		m_lvPushMsg = (ListView) findViewById(R.id.lv_setting_system);
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_del);
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		m_btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				creatDialog();
			}
		});
		
		m_db = new MaDataBase(this);
		updateAdapter();
	}
	
	public void updateAdapter()
	{
		// The alarm-log table is created if it does not exist, so the query below always has a
		// table to read.
		if (!m_db.isTableExist(MaDataBase.TABLE_ALARM_LOG))
		{
			m_db.createTableAlarmLog();
		}
		Cursor cursor = m_db.fetchAllAlarmLogsDataSortByTime();
		if (cursor != null && cursor.getCount() >= 0)
		{
			String[] from = {MaDataBase.KEY_ALARM_CID, MaDataBase.KEY_ALARM_TIME, MaDataBase.KEY_ALARM_ZONE,
					MaDataBase.KEY_ALARM_ZONE_NAME};
			// The previous adapter's cursor is cleared before a new adapter with a new cursor
			// replaces it.
			if (m_adapter != null)
			{
				m_adapter.changeCursor(null);
			}
			m_adapter = new AdpaterAlarmLogs(this, R.layout.item_alarm_log, cursor, from,
					new int[] {R.id.tv_log_time, R.id.tv_log_title, R.id.tv_log_content});
			m_lvPushMsg.setAdapter(m_adapter);
		}
	}
	
	@Override
	protected void onResume()
	{
		updateAdapter();
		super.onResume();
	}
	
	public void creatDialog()
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.alarm_push_delete_all));
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				m_db.deleteAlarmLogsData();
				// The table is empty after the delete, so the unsorted query is enough to refresh
				// the list.
				Cursor cursor = m_db.fetchAllAlarmLogsData();
				if (m_adapter != null)
				{
					m_adapter.changeCursor(cursor);
					m_adapter.notifyDataSetChanged();
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
