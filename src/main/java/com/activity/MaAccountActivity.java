/*
 * Lists the saved login accounts from MaDataBase and lets the user add, edit or delete them. Each
 * list click opens MaCreateActivity with two extras: ACCOUNT_EDIT, which is 0 for a new account or
 * the record id for an edit, and ACCOUNT_TYPE. onResume queries the table again each time, so
 * changes made in MaCreateActivity show up on return. A long press opens a delete confirmation,
 * which removes the row and swaps a fresh cursor into the adapter.
 */
package com.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterAccount;
import com.database.MaDataBase;
import com.cyrevik.R;
import com.util.ButtonUtil;
import com.tech.custom.CustomDialog;

public class MaAccountActivity extends Activity
{
	private ListView m_lvAccount;
	private AdapterAccount m_adapterAccount;
	
	private MaDataBase m_dataBase;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_account);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		m_dataBase = new MaDataBase(this);
		// The table is created here so that the query in onResume always has a table to read.
		if(!m_dataBase.isTableExist(MaDataBase.TABLE_ACCOUNT))
		{
			m_dataBase.createTableAccount();
		}
		m_lvAccount = (ListView) findViewById(R.id.lv_account);
		m_lvAccount.setOnItemClickListener(m_onItemClickListener);
		m_lvAccount.setOnItemLongClickListener(m_onItemLongListener);
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_onClickListener);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.login_title_account);
		Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		btnRight.setText(R.string.account_add);
		btnRight.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// This runs on every resume, not just once, so the list picks up accounts added or edited
		// in MaCreateActivity.
		Cursor cursor = m_dataBase.fetchAllAccountData();
		// A non-null cursor never has a negative count, so in effect this only skips a null
		// cursor; an empty table still gets an empty adapter.
		if(cursor != null && cursor.getCount() >= 0)
		{
			String[] from = {MaDataBase.KEY_USER_TYPE, MaDataBase.KEY_USER_ACCOUNT};
			m_adapterAccount = new AdapterAccount(this,
					R.layout.item_common_h, cursor, from,
					new int[] {R.id.iv_icon, R.id.tv_name});
			m_lvAccount.setAdapter(m_adapterAccount);
		}
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				break;
			case R.id.btn_right://跳转到添加账号页面
				Intent intent = new Intent(MaAccountActivity.this,
						MaCreateActivity.class);
				intent.putExtra("ACCOUNT_EDIT", 0);	// 0 - 为添加, 否则为编辑(为ID值)
				// The title-bar add button always asks for account type 1.
				intent.putExtra("ACCOUNT_TYPE", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		}
	};
	
	private final int DIALOG_DEL = 0;
	AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			// These branches check the ids of other lists, not lv_account; any other list falls
			// through to the edit branch below.
			if (parent.getId() == R.id.lv_menu)
			{
				Intent intent = new Intent(MaAccountActivity.this,
						MaCreateActivity.class);
				intent.putExtra("ACCOUNT_EDIT", 0);	// 0 - 为添加, 否则为编辑(为ID值)
				intent.putExtra("ACCOUNT_TYPE", position);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
			else if (parent.getId() == R.id.lv_list)
			{
				m_Dialog.dismiss();
				
				Intent intent = new Intent(MaAccountActivity.this,
						MaCreateActivity.class);
				intent.putExtra("ACCOUNT_EDIT", 0);	// 0 - 为添加, 否则为编辑(为ID值)
				// Rows in lv_list are shifted by one, so row 0 asks for type 1 and row 2 asks for
				// type 3. The popup holding that list is closed first.
				intent.putExtra("ACCOUNT_TYPE", position + 1);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
			else 
			{
				// Each account row is backed by a cursor moved to that row. Its id and stored type
				// open the editor in edit mode.
				Cursor cursor = (Cursor) ((ListView) parent).getItemAtPosition(position);
				int accountId = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID));
				int userType = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_TYPE));
				Intent intent = new Intent(MaAccountActivity.this,
						MaCreateActivity.class);
				intent.putExtra("ACCOUNT_EDIT", accountId);	// 0 - 为添加, 否则为编辑(为ID值)
				intent.putExtra("ACCOUNT_TYPE", userType);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		}
	};
	
	AdapterView.OnItemLongClickListener m_onItemLongListener = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			Cursor cursor = (Cursor) ((ListView) parent).getItemAtPosition(position);
			CreatDialog(DIALOG_DEL, cursor);
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}
	};
	
	private CustomDialog m_Dialog;
	
	/**
	 * The record id is read from the cursor only when the user confirms, so the cursor must still
	 * be on the same row at that moment.
	 */
	public void CreatDialog(Cursor cursor)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.all_del) + cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
		builder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						int recordId = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID));
						m_dataBase.deleteAccountData(recordId);
						Cursor newCursor = m_dataBase.fetchAllAccountData();
						m_adapterAccount.changeCursor(newCursor);
						m_adapterAccount.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Only DIALOG_DEL fills in a title, message and buttons. The record id is copied into a final
	 * local before the dialog opens, so later moves of the list cursor cannot change which account
	 * gets deleted.
	 */
	public void CreatDialog(int type, Cursor cursor)
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		switch (type)
		{
		case DIALOG_DEL:
			final int recordId = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID));
			builder.setTitle(R.string.all_tips);
			builder.setMessage(getString(R.string.all_del) + cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
			builder.setPositiveButton(R.string.all_sure,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// After the delete, the table is queried again and the new cursor
							// replaces the adapter's cursor, so the row vanishes without
							// rebuilding the adapter.
							m_dataBase.deleteAccountData(recordId);
							Cursor newCursor = m_dataBase.fetchAllAccountData();
							m_adapterAccount.changeCursor(newCursor);
							m_adapterAccount.notifyDataSetChanged();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.all_cancel,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
			break;
		}
		// The dialog is kept in m_Dialog so that the lv_list click branch can close it.
		m_Dialog = builder.create();
		m_Dialog.show();
		WindowManager.LayoutParams p = m_Dialog.getWindow().getAttributes();// 获取对话框当前的参数值
		// The window attributes are changed after show(). The dialog width becomes 80% of the
		// screen width, for example 1080 px gives 864 px.
		p.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		m_Dialog.getWindow().setAttributes(p);
	}
}
