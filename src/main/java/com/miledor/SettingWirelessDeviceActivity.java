/*
 * Lists the wireless remotes, sensors or switches stored on the host, loads them page by page, and
 * sends edits back. The device type in the launching intent picks the Get/Set label pair and the
 * title. onCreate requests the first page, and each reply arrives on m_handler, which appends rows
 * to m_list and to the accumulated m_stMuxData and ends the loading state. A pull on the list
 * calls onLoad, which requests the next page only when no request is pending. Tapping a row opens
 * an editor; onActivityResult checks the returned value, updates that row and sends the matching
 * Set request.
 */
package com.miledor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;
import com.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingWirelessDeviceActivity extends MaBaseActivity implements
		PullableLoadMoreListView.OnLoadListener {
	// 加载状态
	private static final int LOADING_FINISHED = 0;
	private static final int LOADING = 1;

	// 数据变量
	private List<StructXmlParam> m_list;
	private AdapterXmlParam m_simpleTextAdapter;
	private PullableLoadMoreListView m_lvSettingRemote;
	/**
	 * Holds everything received so far across pages, plus the total the host reported. Type-2
	 * logins store label maps here and others store plain strings. The end-of-list check and
	 * onLoad both compare against its total.
	 */
	private StructMuxList m_stMuxData;
	private String[] m_arraySendLabel;
	/**
	 * Set when a list request is sent, and cleared by a timeout or by any Get or Set reply. onLoad
	 * sends no further page request while it is true.
	 */
	private boolean m_bIsLoading; // 正在刷新或者加载
	private final int DEV_TPYE_REMOTE = 0x00; // 遥控器
	private final int DEV_TPYE_SENSOR = 0x01; // 传感器
	private final int DEV_TPYE_SWITCH = 0x02; // 开关
	private int m_s32DevType; // 设备类型
	private String m_strPreTitle;
	private boolean m_bIsMaxHost; // MAX 主机

	/**
	 * The last label of each reply is matched against this pair to tell list replies from set
	 * acknowledgements. onCreate replaces both by device type.
	 */
	private String m_thirdLabelGet = "GetRemote"; //查
	private String m_thirdLabelSet = "SetRemote"; // 改

	// 动画控件
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);
		this.setBackButton();

		// 控件
		m_lvSettingRemote = (PullableLoadMoreListView) this
				.findViewById(R.id.lv_list);

		// A missing extra defaults to 0, the remote type.
		m_s32DevType = getIntent().getIntExtra("TYPE", 0);

		if (m_s32DevType == DEV_TPYE_REMOTE) {
			// Login device type 2 switches to the Ex labels and to the Ln-list parsing path in the
			// handler.
			if (SharedPreferencesUtil.getLoginDevType() == 2) { // MAX 主机登录
				m_bIsMaxHost = true;
				m_thirdLabelGet = "GetRemoteEx";
				m_thirdLabelSet = "SetRemoteEx";
			} else { // 普通主机
				m_thirdLabelGet = "GetRemote";
				m_thirdLabelSet = "SetRemote";
			}
			m_strPreTitle = getString(R.string.wireless_remote);
		} else if (m_s32DevType == DEV_TPYE_SENSOR) {
			m_thirdLabelGet = "GetSensor";
			m_thirdLabelSet = "SetSensor";
			m_strPreTitle = getString(R.string.wireless_sensor);
		} else if (m_s32DevType == DEV_TPYE_SWITCH) {
			m_thirdLabelGet = "GetSwitch";
			m_thirdLabelSet = "SetSwitch";
			m_strPreTitle = getString(R.string.wireless_switch);
		} else {
			// finish() only schedules closing, so the remaining setup below still runs.
			finish();
		}
		setTitle(m_strPreTitle);
		// These labels are used only for the plain Set request in onActivityResult.
		m_arraySendLabel = this.getResources().getStringArray(
				R.array.SetWirelessLabel);

		m_lvSettingRemote.setOnLoadListener(this);

		// 数据与适配器
		m_list = new ArrayList<StructXmlParam>();
		m_stMuxData = new StructMuxList();
		m_simpleTextAdapter = new AdapterXmlParam(this, m_list);
		m_lvSettingRemote.setAdapter(m_simpleTextAdapter);
		m_lvSettingRemote.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("TITLE", m_list.get(position).getOptionName());
				intent.putExtra("PARA", m_list.get(position).getXmlVal());
				intent.putExtra("TYPE", m_s32DevType);

				// A row has an area only when the type-2 path parsed a 4-character Area or an edit
				// stored one. Only those rows open the area editor.
				String strArea = m_list.get(position).getDevArea();

				if (!TextUtils.isEmpty(strArea)) {
					intent.putExtra("AREA", strArea);
					intent.setClass(SettingWirelessDeviceActivity.this,
							SettingEditParaMaxAreaActivity.class);
				} else {
					intent.setClass(SettingWirelessDeviceActivity.this,
							SettingEditParaActivity.class);
				}

				// The list position is passed as the request code, so onActivityResult can find
				// the row to update.
				SettingWirelessDeviceActivity.this.startActivityForResult(
						intent, position);
			}
		});

		// 动画
		m_loadingView = (ImageView) this.findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		// 初始化
		CtrlManage.getSingleton().reqListbyName(m_handler, 0, m_thirdLabelGet);

		// The first page request is now pending, so onLoad ignores pulls until its reply or a
		// timeout clears m_bIsLoading.
		changeState(LOADING);
		m_bIsLoading = true;
	}

	/**
	 * Runs on the thread that created the activity, so it can touch the list and adapter directly.
	 * Returning false lets the plain Handler's own handleMessage run as well, and that method is
	 * empty.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDef.CMD_TIME_OUT: // 网络超时
				Toast.makeText(SettingWirelessDeviceActivity.this,
						getString(R.string.all_network_timeout),
						Toast.LENGTH_SHORT).show();
				m_bIsLoading = false;
				changeState(LOADING_FINISHED);
				break;
			case 41222: // XML 返回
				StructDocument structDocument = (StructDocument) msg.obj;
				Document document = structDocument.getDocument();
				String[] arrayLabel = structDocument.getArrayLabels();
				// Only the last label of the reply decides whether it answers a list or a set
				// request. Replies with other labels are ignored.
				String lastLabel = arrayLabel[arrayLabel.length - 1];
				if (m_thirdLabelGet.equals(lastLabel)) {
					m_bIsLoading = false; // 刷新完成
					changeState(LOADING_FINISHED);
					if (m_bIsMaxHost) {
						// MAX 协议
						HashMap<String, Object> mapList = XmlDevice
								.parseLnListLabel(document, arrayLabel);
						// A reply without an Ln list ends paging and returns early, so the adapter
						// is not refreshed and the total is not checked.
						if (mapList.containsKey("Ln")
								&& mapList.get("Ln") != null) {
							List<HashMap<String, String>> listStringData = (List<HashMap<String, String>>) mapList
									.get("Ln");
							m_stMuxData.setTotal(XmlDevice
									.getS32Value((String) mapList
											.get("Total")));
							for (int i = 0; i < listStringData.size(); i++) {
								HashMap<String, String> mapData = (HashMap<String, String>) listStringData
										.get(i);
								StructXmlParam stTextItem = new StructXmlParam();
								stTextItem.setXmlVal(mapData.get("Code"));
								// Row numbers continue from items already received. With 10
								// earlier entries, the third item of this page (i = 2) is named
								// title + 13.
								stTextItem.setOptionName(m_strPreTitle
										+ (m_stMuxData.getLabelData().size()
												+ i + 1));
								stTextItem.setSelPosition(i);
								stTextItem.setLabel("Code");
								String strArea = XmlDevice
										.getStrResult(mapData.get("Area"));
								// Only a 4-character Area becomes the row's area, which later
								// routes a tap to the area editor.
								if (strArea.length() == 4) {
									stTextItem.setDevArea(strArea);
								}
								m_list.add(stTextItem);
							}
							// This is appended after the loop, so the numbering above used the
							// count from before this page.
							m_stMuxData.getLabelData().addAll(listStringData);
						} else {
							m_lvSettingRemote.finishAllLoading();
							return false;
						}
					} else {
						// Other logins read plain strings under Host and the Get label. A null
						// result means there is nothing more to load.
						StructMuxList structMuxData = XmlDevice
								.parseListDataThirdLabel(document, "Host",
										m_thirdLabelGet);
						if (null == structMuxData) {
							m_lvSettingRemote.finishAllLoading(); // 全部加载完毕
							return false;
						}
						if (null != structMuxData.getStringData()) {
							List<String> listStringData = structMuxData
									.getStringData();
							for (int i = 0; i < listStringData.size(); i++) {
								LogUtil.d(i + "="
										+ (String) listStringData.get(i));
								String strSetParam = XmlDevice
										.getStrResult(listStringData.get(i));
								StructXmlParam stTextItem = new StructXmlParam();
								// Switch codes are converted by disposeParaGet before display.
								// onActivityResult reverses this with disposeParaSet before
								// sending.
								if (m_s32DevType == DEV_TPYE_SWITCH)
									strSetParam = disposeParaGet(strSetParam);
								stTextItem.setXmlVal(XmlDevice
										.setStrValue(strSetParam));
								// Numbering continues as on the other path: 5 stored strings and i
								// = 0 give the title, two tabs, then 6.
								stTextItem.setOptionName(m_strPreTitle
										+ "\t\t"
										+ (m_stMuxData.getStringData()
												.size() + 1 + i));
								stTextItem.setLabel("Code");
								m_list.add(stTextItem);
							}
						}
						m_stMuxData.getStringData().addAll(
								structMuxData.getStringData());
						m_stMuxData.setTotal(structMuxData.getTotal());
						m_stMuxData.setOffset(structMuxData.getOffset());
					}

					m_simpleTextAdapter.notifyDataSetChanged();

					// Once the rows shown reach the host's total, loading more is turned off. For
					// example, a total of 12 with 12 rows shown ends paging.
					if (m_list.size() >= m_stMuxData.getTotal()) {
						m_lvSettingRemote.finishAllLoading(); // 全部加载完毕
					}

				} else if (m_thirdLabelSet.equals(lastLabel)) {
					m_bIsLoading = false; // 刷新完成
					changeState(LOADING_FINISHED);
					// A set acknowledgement only shows a result toast, because the row was already
					// updated locally in onActivityResult.
					XmlDevice.showXmlResultToastTips(document);
				}
				break;
			default:
				LogUtil.e("CMD = " + msg.what);
				break;
			}
			return false;
		}
	});

	/**
	 * Reverses disposeParaGet on a 9-character code by subtracting 0x70 from the middle three
	 * digits, modulo 256, and padding back to three digits. For example, "001132003" gives 132 -
	 * 112 = 20, so the result is "001020003". Any other length yields an empty string, and a
	 * non-numeric middle makes parseInt throw.
	 */
	private static String disposeParaSet(String s) {
		if (s == null || s.length() != 9) {
			return "";
		}

		String strPre = s.substring(0, 3);
		String strMiddle = s.substring(3, 6);
		String strEnd = s.substring(6, 9);

		int s32HandleMiddle = Integer.parseInt(strMiddle);
		int s32Middle = getUnsignedChar(s32HandleMiddle - 0x70);
		String strMiddleTemp;

		// Padding to three digits keeps the 9-character layout.
		if (s32Middle > 99) {
			strMiddleTemp = s32Middle + "";
		} else if (s32Middle > 9) {
			strMiddleTemp = "0" + s32Middle;
		} else {
			strMiddleTemp = "00" + s32Middle;
		}

		return strPre + strMiddleTemp + strEnd;
	}

	/**
	 * Adds 0x70 to the middle three digits, wrapping at 256, and keeps the outer digits. For
	 * example, "001020003" gives 20 + 112 = 132, so "001132003", and "001200003" gives 312 & 0xFF
	 * = 56, so "001056003". Any other length returns an empty string.
	 */
	private static String disposeParaGet(String s) {
		if (s == null || s.length() != 9) {
			return "";
		}

		String strPre = s.substring(0, 3);
		String strMiddle = s.substring(3, 6);
		String strEnd = s.substring(6, 9);

		int s32HandleMiddle = Integer.parseInt(strMiddle);
		int s32Middle = getUnsignedChar(s32HandleMiddle + 0x70);
		String strMiddleTemp;

		if (s32Middle > 99) {
			strMiddleTemp = s32Middle + "";
		} else if (s32Middle > 9) {
			strMiddleTemp = "0" + s32Middle;
		} else {
			strMiddleTemp = "00" + s32Middle;
		}

		return strPre + strMiddleTemp + strEnd;
	}

	// 获取8位的无符的值
	private static int getUnsignedChar(int data) {
		// Keeps the low 8 bits, so negative results wrap as well: 10 - 112 = -102 becomes 154.
		return data & 0xFF;
	}

	/**
	 * Handles the editor's result, where requestCode is the tapped row's index and is also sent as
	 * Pos. The value must pass isWirelessCodeCorrect before anything changes; a bad code only
	 * shows a toast.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void
			onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A RESULT_OK return is expected to carry extras that include PARA.
			Bundle bundle = data.getExtras();
			String strSetParam = bundle.getString("PARA");
			String strResult = XmlDevice.getLabelResult(strSetParam);
			if (!StringUtil.isWirelessCodeCorrect(strResult)) {
				ToastUtil.showToastTips(R.string.all_set_format_err);
				return;
			}

			// The row shows the new value at once, before the host replies.
			m_list.get(requestCode).setXmlVal(strSetParam);
			m_simpleTextAdapter.notifyDataSetChanged();

			String strParam = strSetParam;

			// Rows for switches hold the displayed form, so the value sent is converted back with
			// disposeParaSet and wrapped again with setStrValue.
			if (m_s32DevType == DEV_TPYE_SWITCH) {
				strParam = XmlDevice
						.setStrValue(disposeParaSet(XmlDevice
								.getStrResult(strSetParam)));
			}

			// 区域号码
			String strAreaNo = data.getExtras().getString("Area");
			// 发送修改
			if (!TextUtils.isEmpty(strAreaNo) && m_bIsMaxHost) {
				// On the type-2 path with an area, the row keeps the new area. Sensors stop here
				// without sending a request. Other types send Pos, Code and Area, ordered by
				// SetWirelessExLabel.
				m_list.get(requestCode).setDevArea(
						XmlDevice.getStrResult(strAreaNo));
				if (m_s32DevType != DEV_TPYE_SENSOR) {
					HashMap ma = new HashMap();
					// Pos is the fixed prefix followed by "|" and the row index, e.g.
					// "S32,0,255|3" for the fourth row.
					ma.put("Pos", "S32,0,255" + "|"
							+ requestCode);
					ma.put("Code", strParam);
					ma.put("Area", strAreaNo);
					byte[] message = XmlDevice.setSimpleParaOrderly(
							"Host", m_thirdLabelSet, ma,
							R.array.SetWirelessExLabel);

					CtrlManage.getSingleton().reqSimpleSet(m_handler, message);
				}
			} else {
				// Without an area, or for other logins, only Pos and Code are sent, using
				// m_arraySendLabel.
				HashMap controlItem = new HashMap();
				controlItem.put("Pos", "S32,0,255" + "|"
						+ requestCode);
				controlItem.put("Code", strParam);
				CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host",
						m_thirdLabelSet, controlItem, m_arraySendLabel);
			}

			// Starts the loading animation, which is stopped by the Set reply or a timeout.
			changeState(LOADING);
		}
	}

	// 根据加载状态更改组件状态
	private void changeState(int state) {
		// LOADING_FINISHED also tells the list its current load is done. LOADING puts the list in
		// state 1 and shows the spinner.
		switch (state) {
		case LOADING_FINISHED:
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_lvSettingRemote.finishLoading();
			break;
		case LOADING:
			m_lvSettingRemote.changeState(1);
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}

	// 上拉加载数据的回调
	@SuppressLint("HandlerLeak")
	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		// The next page starts at the number of rows shown, since each received item adds exactly
		// one row.
		int offset = m_list.size();
		// Skips the request while one is pending, or once every item has been loaded.
		if (!m_bIsLoading && offset < m_stMuxData.getTotal()) // 不在加载中
		{
			CtrlManage.getSingleton().reqListbyName(m_handler, offset,
					m_thirdLabelGet);
			changeState(LOADING);
			m_bIsLoading = true;
		}
	}
}
