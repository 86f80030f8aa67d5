/*
 * Shows the wireless switches known to the host by MAC address and lets the user start a new scan.
 * onCreate fetches SwList from offset 0. Each list reply adds numbered rows, then either requests
 * the next page while the host says to continue or, on the last page, fills each row with its MAC.
 * The add button sends a scan and shows a wait dialog, and a successful SwScan reply clears both
 * lists and fetches again from the start. m_bIsAdd gates the button, and m_bIsRecvFinished marks
 * that the next list reply replaces the old rows.
 */
package com.miledor;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructSettingWireless;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SettingWirelessSwitchScanActivity
 * @Description: 无线开关扫描
 */
public class SettingWirelessSwitchScanActivity extends MaBaseActivity {
	// 加载状态
	private static final int LOADING_FINISHED = 0;
	private static final int LOADING = 1;

	private final String GET_NAME = "SwList";
	private final String SCAN_NAME = "SwScan";
	/**
	 * Used only as the second label when checking the scan reply.
	 */
	private static String secondLabel = "Host";

	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;

	private Button m_btnAdd; // 添加按钮
	private List<StructEditItem> m_listStructEditItem;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private StructSettingWireless m_stSwitch;
	/**
	 * Starts false, and is set true when a list fetch ends by last page, failure or timeout. Only
	 * then does the add button start a scan.
	 */
	private boolean m_bIsAdd; // 可以开始添加
	/**
	 * Set after the last page arrives. The next list reply then clears the old rows before adding
	 * its own, so a repeated fetch replaces the list instead of appending to it.
	 */
	private boolean m_bIsRecvFinished; // 接收完毕
	private LoadingDialog m_dialogWait;// 加载等待

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_setting_system);

		this.setTitle(R.string.wireless_scan_switch);
		this.setBackButton();

		// 控件
		m_btnAdd = (Button) this.findViewById(R.id.btn_right); // 添加按钮
		m_btnAdd.setBackgroundResource(R.drawable.all_add);
		ListView lvSettingSetRecord =
				(ListView) SettingWirelessSwitchScanActivity.this.findViewById(R.id.lv_setting_system);

		m_loadingView = (ImageView) this.findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		// 数据与适配器
		m_listStructEditItem = new ArrayList<StructEditItem>();
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructEditItem);
		lvSettingSetRecord.setAdapter(m_simpleTextAdapter);

		m_btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (m_bIsAdd) {
					CtrlManage.getSingleton().reqScanWirelessSwitch(
							m_handler);
					// The dialog stays up until a timeout, a failed scan, the final list page or a
					// failing list reply dismisses it.
					m_dialogWait.show();
				}
			}
		});

		m_stSwitch = new StructSettingWireless();
		m_dialogWait = new LoadingDialog(this);

		CtrlManage.getSingleton().reqListbyName(m_handler, 0, GET_NAME);
		changeState(LOADING);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDef.CMD_TIME_OUT: // 网络超时
				ToastUtil.showToastTips(R.string.all_network_timeout);
				m_bIsAdd = true;
				changeState(LOADING_FINISHED);
				if (m_dialogWait != null && m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}
				break;
			case 41222: // XML 返回
				StructDocument structDocument = (StructDocument) msg.obj;
				// Replies without a last label are dropped.
				if (null == structDocument.getLastLabel()) {
					return false;
				}

				if (structDocument.getLastLabel().equals(GET_NAME)) {
					StructSettingWireless stSwitch =
							XmlDevice.parseWireless(structDocument
									.getDocument(), GET_NAME, true);
					// The fetch ends on a parse failure, a host error, or a continuing reply whose
					// offset is smaller than the rows already held. For example, 20 rows held and
					// offset 10 ends it.
					if (null == stSwitch || stSwitch.getErrNo() != 0 || (stSwitch.isReqContinue() && m_listStructEditItem.size() > stSwitch.getOffset())) {
						if (stSwitch != null && stSwitch.getErrNo() != 0) {
							// 无记录
							ToastUtil.showToastTips(R.string.wireless_not_found);
						}

						m_bIsAdd = true;
						changeState(LOADING_FINISHED);
						if (m_dialogWait != null && m_dialogWait.isShowing()) {
							m_dialogWait.dismiss();
						}
						break;
					}

					if (m_bIsRecvFinished) {
						m_bIsRecvFinished = false;
						m_listStructEditItem.clear();
						m_stSwitch.getWifiSwitchList().clear();
						m_simpleTextAdapter.notifyDataSetChanged();
					}
					// Rows are numbered after the switches already held, so 8 held and i = 0 gives
					// switch 9. MAC text is filled in only after the last page.
					for (int i = 0; i < stSwitch.getWifiSwitchList().size(); i++) {
						StructEditItem stItem =
								new StructEditItem(
										getString(R.string.wireless_switch)
												+ (m_stSwitch
														.getWifiSwitchList()
														.size() + 1 + i)
												+ ":", "", 10);
						m_listStructEditItem.add(stItem);
					}
					m_stSwitch.getWifiSwitchList().addAll(
							stSwitch.getWifiSwitchList());
					m_stSwitch.setIsReqContinue(stSwitch.isReqContinue());
					m_stSwitch.setOffset(stSwitch.getOffset());
					m_stSwitch.setTotal(stSwitch.getTotal());

					// While the host reports more, the next page is requested from its offset,
					// chained reply by reply without user action.
					if (stSwitch.isReqContinue()) {
						CtrlManage.getSingleton().reqListbyName(m_handler,
								stSwitch.getOffset(), GET_NAME);
					} else {
						// Rows and switches were appended in step, so index i pairs each row with
						// its switch.
						for (int i = 0; i < m_listStructEditItem.size(); i++) {
							m_listStructEditItem.get(i).setContent(
									m_stSwitch.getWifiSwitchList().get(i)
											.getMac());
						}
						m_simpleTextAdapter.notifyDataSetChanged();
						changeState(LOADING_FINISHED);
						m_bIsAdd = true;
						m_bIsRecvFinished = true;
						if (m_dialogWait != null && m_dialogWait.isShowing()) {
							m_dialogWait.dismiss();
						}
					}
				} else if (structDocument.getLastLabel().equals(SCAN_NAME)) {
					boolean bResult =
							XmlDevice.parseSetIsSuccess(structDocument
									.getDocument(), secondLabel, SCAN_NAME);
					// After a scan succeeds, the list is fetched again from offset 0 and both
					// lists are emptied. The wait dialog stays open until the last page arrives or the
					// list reply fails.
					if (bResult) {
						CtrlManage.getSingleton().reqListbyName(
								m_handler, 0, GET_NAME);
						m_stSwitch.getWifiSwitchList().clear();
						m_listStructEditItem.clear();
						m_simpleTextAdapter.notifyDataSetChanged();
					} else {
						if (m_dialogWait != null && m_dialogWait.isShowing()) {
							m_dialogWait.dismiss();
						}
						ToastUtil.showToastTips(R.string.wireless_not_found);
					}
				}

				break;
			}
			return false;
		}
	});

	// 根据加载状态更改组件状态
	private void changeState(int state) {
		// The add button is hidden while loading and shown again when loading ends.
		switch (state) {
		case LOADING_FINISHED:
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnAdd.setVisibility(View.VISIBLE);
			break;
		case LOADING:
			m_btnAdd.setVisibility(View.INVISIBLE);
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		// Dismisses the wait dialog whenever the activity stops, even if a scan is still pending.
		if (m_dialogWait != null) {
			m_dialogWait.dismiss();
		}
		super.onStop();
	}
}
