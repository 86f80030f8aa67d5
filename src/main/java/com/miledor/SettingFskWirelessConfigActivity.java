/*
 * Lists the wireless devices learned by the panel and lets the user add one through learning mode,
 * open one for its status, or delete one with a long press. onCreate asks for the first page of
 * "GetWlsList". The handler turns each reply into rows and asks for the next offset while the
 * reply says more follow. When paging ends it shows the list and enables adding. Learning and
 * delete requests go through CtrlManage with m_handler as the reply target, and each reply is
 * routed by its last label. m_listStructMainPanelParaMux is the shared row list that the adapter
 * shows and the click handlers index by list position.
 */
package com.miledor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaDeviceConfigAdapter;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.CustomDialog;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructFskWirelessDev;
import com.tech.struct.StructMainPanelParaMux;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.ButtonUtil;
import com.util.ViewUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** 
 * @Description:本地无线报警配置项界面
 * 
 */
public class SettingFskWirelessConfigActivity extends MaBaseActivity {
	
	private final int DIALOG_TYPE_WAIT = 0;			//学习提示
	private final int DIALOG_TYPE_CHECK = 1;
	private final int DIALOG_TYPE_WRONG = 2;		//配置时请勿重复操作配置...
	private final int DIALOG_TYPE_TIMEOUT = 3;		//配置超时
	private final int DIALOG_TYPE_REMOTE = 4;
	private final int DIALOG_TYPE_DELETE = 5;		//删除无线配置项需要确认
	
	
	/**
	 * Device position of the long-pressed row, passed to the delete request as its zoneType.
	 */
	private int m_devPosition;						//位置信息
	/**
	 * Stays false until list paging ends or a later reply sets it, so the add button does nothing
	 * while loading.
	 */
	private boolean m_bIsAdd;						//是否可以添加
	/**
	 * List index removed when a successful delete reply arrives, so it must still point at the
	 * same row when that reply comes back.
	 */
	private int m_delPos;							//对应长按删除的position
	/**
	 * Device type names indexed by type code; the last entry serves for type 0 and for any code
	 * outside the array.
	 */
	private String[] m_devTypes;
	private Button m_btnAdd;						//配置用
	private ListView m_lvList;
	private MaDeviceConfigAdapter m_adapter;
	private ImageView m_loadingView;				//自定义加载动画
	private AnimationDrawable m_loadAnim;			//帧动画
	/**
	 * Collects every raw entry across pages, including ones skipped as rows; its size only decides
	 * whether the adapter is refreshed when paging ends.
	 */
	private StructFskWirelessDev m_stFskWirelessDev;
	private ArrayList<StructMainPanelParaMux> m_listStructMainPanelParaMux;		//list接口,用于传递信息到adapter
	private LoadingDialog m_dialogWait;				//删除时的等待框
	private Dialog m_dialog;
	private CustomDialog.Builder m_dialogBuilder;
	private static final String m_deleteLabel = "DelWlsDev";//删除本地无线配置项
	private boolean isDeleting;						//防重复删除标识
	/**
	 * Filled only while paging the list; learned devices are deduplicated by filtedByRepeatCode
	 * instead.
	 */
	private Set<String> mIdSets;					//已添加的编码集合，用于去重
	
	/** 统一控件点击按键 */
	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_sure:
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_right:
				if (m_bIsAdd) {
					// Asks the device to enter learning; the result arrives later as a "FskStudy"
					// reply, which closes the tip shown next.
					CtrlManage.getSingleton().reqFskWirelessStudy(m_handler, true);
					showCodeDialog(DIALOG_TYPE_WAIT, null, null, 0);
				}
				break;
			}
		}
	};
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_device_config);
		setBackButton();
		
		//控件设置
		m_lvList = (ListView) findViewById(R.id.lv_list);
		mIdSets = new HashSet<String>();
		m_adapter = new MaDeviceConfigAdapter(this, null);
		m_lvList.setAdapter(m_adapter);
		
		//长按删除本地无线配置项
		m_lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While a delete is pending, long presses are consumed with no action, so m_delPos
				// is not overwritten before the reply uses it.
				if(isDeleting){
					return true;
				}
				m_delPos = position;
				StructMainPanelParaMux mParaMux = m_listStructMainPanelParaMux.get(position);
				// The panel identifies the device by the row's stored position, not by its list
				// index.
				m_devPosition = mParaMux.getPosition();
				showCodeDialog(DIALOG_TYPE_DELETE, null, null, m_devPosition); 
				return true;
			}
		});
		//点击事件
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				StructMainPanelParaMux stParaMux = m_listStructMainPanelParaMux.get(position);
				Intent intent = new Intent();
				intent.putExtra("POSITION", stParaMux.getPosition());
				intent.putExtra("CODE", stParaMux.getZoneID());
				intent.setClass(SettingFskWirelessConfigActivity.this, SettingFskSingleStatusActivity.class);
				// Passes the row's position and zone code so the status screen can address that
				// one device.
				startActivityForResult(intent, 1);
				
			}
		});
		
		//设置监听
		ViewUtil.setViewListener(this, R.id.btn_sure, m_onClickListener);
		m_btnAdd = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		// The right-hand button becomes an icon-only add button.
		m_btnAdd.setBackgroundResource(R.drawable.all_add);
		m_btnAdd.setText("");
		m_btnAdd.setVisibility(View.VISIBLE);
		
		m_listStructMainPanelParaMux = new ArrayList<StructMainPanelParaMux>();
		m_stFskWirelessDev = new StructFskWirelessDev();
		m_devTypes = getResources().getStringArray(R.array.FskWirelessDevType);
		m_loadingView = (ImageView)findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable)m_loadingView.getBackground();
		// Requests the first page from offset 0; changeState(1) then hides the add button and runs
		// the animation until paging ends or a timeout arrives.
		CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetWlsList");
		changeState(1);
		m_dialogWait = new LoadingDialog(this);
	}

	/** 对话框 */
	public void showCodeDialog(int type, String title, String msg, final int zoneType){
		// Builds a new dialog on each call and keeps it in m_dialog so the learning reply, delete
		// reply and timeout can close it. title and msg are not read, and zoneType is used only by
		// the delete confirmation. Any other type value yields a dialog with just the tips title.
		m_dialogBuilder = new CustomDialog.Builder(SettingFskWirelessConfigActivity.this);
		m_dialogBuilder.setTitle(R.string.all_tips);
		if(type == DIALOG_TYPE_WAIT){
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_tips));
			m_dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}else if(type == DIALOG_TYPE_WRONG){
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_worng));
			m_dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}else if(type == DIALOG_TYPE_TIMEOUT){
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_timeout));
			m_dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}else if(type == DIALOG_TYPE_DELETE)	{
			
			m_dialogBuilder.setTitle(R.string.setting_device_del);
			m_dialogBuilder.setMessage(getString(R.string.setting_del_dialog_message));
			m_dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// zoneType here is the device position taken from the long-pressed row.
					CtrlManage.getSingleton().deleteFskWirelessDev(m_handler,zoneType);
					// Set after the request is issued; cleared by the delete reply or by a
					// network timeout.
					isDeleting = true;
					dialog.cancel();
					m_dialogWait.show();
				}
			});
			m_dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		m_dialog = m_dialogBuilder.create();
		m_dialog.show();
	}

	/** Handler接口 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
			case 0xA106: //XML解析结果
				
				StructDocument stDocument = (StructDocument)msg.obj;
				LogUtil.d("stDocument.getLabel() = " + stDocument.getLastLabel());
				// Pages of the device list: each reply is turned into rows, and the next page is
				// requested until the reply says no more follow.
				if (stDocument.getLastLabel() != null && stDocument.getLastLabel().equals("GetWlsList")) {
					StructSettingWirelessAutoCode stCode = null;//创建临时进行图表数据处理
					StructFskWirelessDev stWDev = XmlDevice.parseFskWirelessDevList(stDocument.getDocument());
					if (stWDev != null) {
						for (int i = 0; i < stWDev.getList().size(); i++) {
							stCode = stWDev.getList().get(i);
							if (stCode != null && stCode.getCode() != null) {
								String mZoneID = stCode.getCode();
								// Empty codes and codes already seen are skipped, so a repeated
								// entry across pages never adds a second row.
								if (mZoneID.equals("")) {
									continue;
								}
								if (mIdSets.contains(mZoneID)) {
									continue;
								}
								mIdSets.add(mZoneID);
								StructMainPanelParaMux mMainPanelParaMux = new StructMainPanelParaMux();
								mMainPanelParaMux.setDevType(1);
								String mDeviceName = null;
								int j = 0;
								// Type to name: a code t from 1 to length-1 picks m_devTypes[t].
								// Type 0, or any code the loop never matches, falls to the last
								// entry. With five names, t=3 gives m_devTypes[3], while t=0 or
								// t=7 gives m_devTypes[4].
								for(; j < m_devTypes.length; j++){
									int t = stCode.getType();
									if(t == j){
										if(t > 0){
											mDeviceName = m_devTypes[t];
										}else{
											mDeviceName = m_devTypes[m_devTypes.length-1];
										}
										break;
									}
								}
								if (j == m_devTypes.length) {
									mDeviceName = m_devTypes[m_devTypes.length-1];
								}
								mMainPanelParaMux.setZoneName(mDeviceName);
								mMainPanelParaMux.setZoneID(mZoneID);
								mMainPanelParaMux.setPosition(stCode.getPosition());
								m_listStructMainPanelParaMux.add(mMainPanelParaMux);
							}
						}
						// The raw list keeps every entry from the reply, even the ones skipped
						// above.
						m_stFskWirelessDev.getList().addAll(stWDev.getList());
						// More pages remain, so the next request starts at the offset the reply
						// reports, and the loading state stays on.
						if (stWDev.isbReqContinue()) {
							CtrlManage.getSingleton().reqListbyName(m_handler, stWDev.getS32ReqOffset(), "GetWlsList");
						} else {
							// Both branches end loading and enable adding; only a non-empty result
							// pushes rows to the adapter.
							if (m_stFskWirelessDev.getList().size() > 0) {
								m_adapter.updateData(m_listStructMainPanelParaMux);
								m_adapter.notifyDataSetChanged();
								m_bIsAdd = true;
								changeState(0);
							} else {
								m_bIsAdd = true;
								changeState(0);
							}
						}
					}
				} else if (stDocument.getLastLabel() != null && stDocument.getLastLabel().equals("FskStudy")) {
					// The learning reply closes the learning tip dialog whatever its outcome.
					if (m_dialog != null) {
						m_dialog.cancel();
					}
					StructSettingWirelessAutoCode mCode = null;
					mCode = XmlDevice.parseFskWlsStudy(stDocument.getDocument());
					if (mCode != null && mCode.getErrNo() == 0) {
						// Status 0 adds the learned device as a row, status 1 reports a network
						// timeout, and any other status, parse failure or non-zero error reports
						// failure.
						if (mCode.getStatus() == 0) {
							StructMainPanelParaMux mParaMux = new StructMainPanelParaMux();
							mParaMux.setDevType(1);
							mParaMux.setZoneID(mCode.getCode());
							mParaMux.setPosition(mCode.getPosition());
							int j=0;
							for(; j < m_devTypes.length; j++){
								int t = mCode.getType();
								if(t == j){
									String mDeviceName = null;
									if(t > 0){
										mDeviceName = m_devTypes[t];
									}else{
										mDeviceName = m_devTypes[m_devTypes.length-1];
									}
									mParaMux.setZoneName(mDeviceName);
									break;
								}
							}
							if(j == m_devTypes.length){
								mParaMux.setZoneName(m_devTypes[m_devTypes.length-1]);
							}
							m_listStructMainPanelParaMux.add(mParaMux);
							// If the learned code is already listed, this removes the new row and
							// keeps the earlier one.
							filtedByRepeatCode();
							m_adapter.updateData(m_listStructMainPanelParaMux);
							m_adapter.notifyDataSetChanged();
							ToastUtil.showToastTips(R.string.all_ctrl_success);
						}  else if (mCode.getStatus() == 1) {
							ToastUtil.showToastTips(R.string.all_network_timeout);
						}  else {
							ToastUtil.showToastTips(R.string.all_ctrl_fail);
						}
					} else {
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}else if(stDocument.getLastLabel() != null && stDocument.getLastLabel().equals(m_deleteLabel)){
					// Delete reply: the confirmation and wait dialogs are closed and isDeleting
					// cleared before the result is checked, so a failed delete still unlocks long
					// presses.
					if(m_dialog != null){
						m_dialog.dismiss();
					}
					if(m_dialogWait != null){
						if(m_dialogWait.isShowing()){
							m_dialogWait.dismiss();
						}
					}
					isDeleting = false;
					HashMap<String, String> mMap = XmlDevice.parseThird(stDocument.getDocument());
					// Only an Err result of "00" counts as success; any other value leaves the
					// list unchanged.
					if(XmlDevice.getLabelResult(mMap.get("Err")) != null && XmlDevice.getLabelResult(mMap.get("Err")).equals("00")){
						// Removes by the index saved at long-press time, not by position or code.
						m_listStructMainPanelParaMux.remove(m_delPos);
						m_adapter.updateData(m_listStructMainPanelParaMux);
						m_adapter.notifyDataSetChanged();
						ToastUtil.showToastTips(R.string.all_ctrl_success);
					}else{
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
					
				}
				break;
			case MsgDef.CMD_TIME_OUT: //网络超时
				// A timeout ends loading, closes both dialogs and clears isDeleting.
				changeState(0);
				isDeleting = false;
				if (m_dialog != null) {
					m_dialog.cancel();
				}
				if(m_dialogWait != null){
					m_dialogWait.cancel();
				}
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			}
			// Returning false reports the message as unhandled by this callback.
			return false;
		}
	});
	
	/** 过滤掉重复的编码 */
	private void filtedByRepeatCode() {
		//循环控制相互删除
		ArrayList<StructMainPanelParaMux> mL = new ArrayList<StructMainPanelParaMux>();
		// Iterates a snapshot so removals from the live list do not shift the outer loop. For each
		// entry, every devType 1 entry with the same zone ID after the first match is removed, so
		// the earliest one survives. Example: IDs A, B, A — outer A matches index 0 (count 1) and
		// index 2 (count 2, removed), leaving A, B.
		mL.clear();
		mL.addAll(m_listStructMainPanelParaMux);
		for(int i = 0;i < mL.size();i++){
			StructMainPanelParaMux stLeft = mL.get(i);
			int count = 0;
			for(int j = 0;j < m_listStructMainPanelParaMux.size();j++){
				StructMainPanelParaMux stRight = m_listStructMainPanelParaMux.get(j);
				if(stLeft !=null && stRight != null){
					if(stRight.getDevType() == stLeft.getDevType()){
						if(stRight.getDevType() == 1){
							if(stRight.getZoneID() != null && stLeft.getZoneID() != null){
								if (stLeft.getZoneID().equals(stRight.getZoneID())) {
									count++;
									if(count > 1){
										m_listStructMainPanelParaMux.remove(j);
										// Steps back so the element that slid into slot j is still
										// compared.
										j--;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/** 切换加载动画与加号按钮的显示 */
	private void changeState(int type) {
		// 1 shows the loading animation in place of the add button; 0 reverses it. Other values
		// change nothing.
		switch (type) {
		case 1: //加载中
			m_btnAdd.setVisibility(View.INVISIBLE);
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;

		case 0: //加载完成
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnAdd.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	protected void onStop() {
		// Closes the delete wait dialog when the screen leaves view.
		if (m_dialogWait != null) {
			m_dialogWait.dismiss();
		}
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaving the screen with Back tells the device to stop learning. Deferring to super keeps
		// normal back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			CtrlManage.getSingleton().reqFskWirelessStudy(m_handler, false);
		}
		return super.onKeyDown(keyCode, event);
	}
}
