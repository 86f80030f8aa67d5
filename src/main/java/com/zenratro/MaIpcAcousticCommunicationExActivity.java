/*
 * Encodes a Wi-Fi SSID and password as sound and plays it, while also listening for sound-encoded
 * data. onCreate builds one frequency table and gives it to both a VoicePlayer and a
 * VoiceRecognizer. Their callbacks only post messages to MyHandler, which updates the tip text,
 * progress bar and config button on the UI thread. A broadcast receiver and onResume keep the SSID
 * field, and a picker list of scanned networks, in step with the phone's Wi-Fi. The config button
 * checks the input, encodes it with DataEncoder and plays it. The recognizer runs between onResume
 * and onPause.
 */
package com.zenratro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.cyrevik.R;
import com.util.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import voice.SSIDWiFiInfo;
import voice.decoder.DataDecoder;
import voice.decoder.VoiceRecognizer;
import voice.decoder.VoiceRecognizerListener;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

/**
 * 声音识别配置WiFi扩展Activity
 */
public class MaIpcAcousticCommunicationExActivity extends MaBaseActivity
{

	static
	{
		// Loads the native library once, when the class is initialized, before onCreate constructs
		// any voice objects.
		System.loadLibrary("voiceRecog");
	}

	// 识别消息
	private static final int		MSG_RECG_TEXT		= 1;
	/**
	 * The message codes posted to m_handler only need to be distinct. MSG_RECG_START and
	 * MSG_PLAY_STEP are accepted but change nothing.
	 */
	private static final int		MSG_RECG_START		= 2;
	private static final int		MSG_PLAY_START		= 3;
	private static final int		MSG_PLAY_END		= 4;
	private static final int		MSG_PLAY_STEP		= 5;
	private VoicePlayer				m_voicePlayer;
	private VoiceRecognizer			m_voiceRecognizer;
	/**
	 * Assigned by the MyHandler constructor, not directly in onCreate.
	 */
	private TextView				m_tvPlayButtonTips;

	// UI控件
	private EditText				m_etSsid;
	private EditText				m_etPsw;
	private ListView				m_lvSsid;
	private LinearLayout			m_llListSsid;
	private ProgressBar				m_progressConfig;
	/**
	 * SSIDs from the latest non-empty scan, in list-row order; null until a scan returns results.
	 */
	private String[]				m_aryStrSsid;

	// 消息提示音
	private ToneGenerator			m_toneGenerator;

	private Handler					m_handler;

	// 配置按钮
	private Button					m_btnConfig;

	// 系统广播接收器
	BroadcastReceiver				m_broadcastReceiver	= new BroadcastReceiver()
														{
															@Override
															public void onReceive(Context context, Intent intent)
															{
																String action = intent.getAction();
																// These literals equal
																// SUPPLICANT_CONNECTION_CHANGE_ACTION and
																// NETWORK_STATE_CHANGED_ACTION. The other two
																// registered actions reach neither branch and have
																// no effect.
																if ("android.net.wifi.supplicant.CONNECTION_CHANGE".equals(action))
																{
																	// 监听wifi是开启还是关闭
																	boolean isWifiConnect = intent.getBooleanExtra(
																								WifiManager.EXTRA_SUPPLICANT_CONNECTED,
																								false);

																	// Losing the supplicant connection clears the SSID
																	// field.
																	if (!isWifiConnect)
																	{
																		m_etSsid.setText("");
																	}
																}
																else if ("android.net.wifi.STATE_CHANGE".equals(action))
																{
																	// 监听网络是否连接
																	NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
																	NetworkInfo.DetailedState state = info
																											.getDetailedState();
																	// Only the fully connected state fills the field;
																	// every other detailed state leaves it as it is.
																	if (state == NetworkInfo.DetailedState.CONNECTED)
																	{

																		// 连接成功，配置界面
																		NetworkManager nm = new NetworkManager(
																				MaIpcAcousticCommunicationExActivity.this);
																		String ssid = nm.getCurrentSSID();
																		m_etSsid.setText(ssid);
																		// 添加可点击性,wifi连接点击状态，使ssid的editText能允许编辑
																		m_etSsid.setEnabled(true);
																		m_etSsid.setFocusable(true);
																		m_etSsid.setFocusableInTouchMode(true);
																	}
																}
															}
														};

	/**
	 * 扩展Handler，增加刷新识别内容和按钮事件处理
	 * 
	 */
	class MyHandler extends Handler
	{
		/**
		 * Besides building the handler, this stores the tip view in the activity field that the
		 * click and touch listeners use. Handler's no-arg constructor binds to the creating
		 * thread's looper, here the main thread, so handleMessage may touch views.
		 */
		public MyHandler(TextView tvPlayButtonTips)
		{
			m_tvPlayButtonTips = tvPlayButtonTips;
		}

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == MSG_RECG_TEXT)
			{

				String text = (String) msg.obj;

				// Empty text means recognition failed, because onRecognizeEnd leaves text empty on
				// a nonzero error code, so no beep sounds. Any non-empty text, even the
				// unknown-data string, gives the same success tip; the decoded content itself is
				// not displayed.
				if (!TextUtils.isEmpty(text))
				{
					// 响铃提示用户
					m_toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
					m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.black));
					m_tvPlayButtonTips.setText(R.string.sound_recognition_ok);
					m_progressConfig.setVisibility(View.INVISIBLE);
				}
			}
			else if (msg.what == MSG_RECG_START)
			{
				// nothing
			}
			else if (msg.what == MSG_PLAY_START)
			{
				// 播放控制
				m_btnConfig.setClickable(false);
				m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.black));
				m_tvPlayButtonTips.setText(R.string.sound_recognition_play_in);
			}
			else if (msg.what == MSG_PLAY_STEP)
			{
				String task = (String) msg.obj;
				// nothing
			}
			else if (msg.what == MSG_PLAY_END)
			{
				// Re-enables the button that MSG_PLAY_START disabled, so a new playback can't be
				// started while one is playing.
				m_btnConfig.setClickable(true);
				m_tvPlayButtonTips.setText("");
				m_progressConfig.setVisibility(View.INVISIBLE);
			}

			super.handleMessage(msg);
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ipc_acoustic_communication_ex);
		setBackButton();
		setTitle(R.string.sound_recognition_wifi);

		// 初始化频率
		int[] freqs = new int[19];
		// Builds 19 frequencies 150 apart: 4000, 4150 … up to 4000 + 18 × 150 = 6700. The same
		// array goes to the player and the recognizer so both use one table.
		for (int i = 0; i < freqs.length; ++i)
			freqs[i] = 4000 + i * 150;

		// Volume 100 is the top of ToneGenerator's 0–100 scale. The tone plays on the system
		// stream and serves only as the success beep.
		m_toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
		m_voicePlayer = new VoicePlayer();
		m_voicePlayer.setFreqs(freqs);
		m_voicePlayer.setListener(new VoicePlayerListener()
		{

			@Override
			public void onPlayEnd(VoicePlayer voicePlayer)
			{
				// m_handler is assigned later in onCreate, but before the recognizer starts and
				// before any click can start playback, so it is set when these callbacks run.
				m_handler.sendMessage(m_handler.obtainMessage(MSG_PLAY_END));
			}

			@Override
			public void onPlayStart(VoicePlayer voicePlayer)
			{
				m_handler.sendMessage(m_handler.obtainMessage(MSG_PLAY_START));
			}

		});

		m_voiceRecognizer = new VoiceRecognizer(16000);
		m_voiceRecognizer.setFreqs(freqs);
		m_voiceRecognizer.setListener(new VoiceRecognizerListener()
		{

			@Override
			public void onRecognizeStart(float volumnDB)
			{

				m_handler.sendMessage(m_handler.obtainMessage(MSG_RECG_START));
			}

			@Override
			public void onRecognizeEnd(float volumnDB, int errorCode, String data)
			{

				/** 这里使用MSG_RECG_TEXT标记直接显示，根据errorCode可以进行不同的处理 */
				String text = "";

				// A nonzero errorCode skips decoding and leaves text empty, which the handler then
				// ignores.
				if (errorCode == 0)
				{
					// String.getBytes uses the platform default charset.
					byte[] bs = data.getBytes();
					int infoType = DataDecoder.decodeInfoType(bs);
					// 3：字符串信息，1：WiFi信息
					if (infoType == 3)
					{
						text = DataDecoder.decodeString(errorCode, bs);
					}
					else if (infoType == 1)
					{
						SSIDWiFiInfo wifiInfo = DataDecoder.decodeSSIDWiFi(errorCode, bs);
						text = "ssid:" + wifiInfo.ssid + ",pwd:" + wifiInfo.pwd;
					}
					else
					{
						text = (String) getText(R.string.all_unknown_data);
					}
				}
				m_handler.sendMessage(m_handler.obtainMessage(MSG_RECG_TEXT, text));
			}
		});

		// Must run before the listeners below are used, since they read m_tvPlayButtonTips, which
		// this constructor sets.
		m_handler = new MyHandler(((TextView) findViewById(R.id.btn_play_tips)));

		// 初始化控件
		m_etSsid = ((EditText) findViewById(R.id.et_ssid));
		m_etPsw = ((EditText) findViewById(R.id.et_psd));
		m_lvSsid = ((ListView) findViewById(R.id.lv_list));
		m_llListSsid = ((LinearLayout) findViewById(R.id.layout_list_ssid));
		m_progressConfig = ((ProgressBar) findViewById(R.id.config_progress));
		m_btnConfig = ((Button) findViewById(R.id.btn_play_voice));

		// 下拉框选择wifi
		final ImageButton ibtnWifiIcon = (ImageButton) findViewById(R.id.ibtn_wifi_icon);

		// 注册系统广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		registerReceiver(m_broadcastReceiver, filter);

		ibtnWifiIcon.setTag(ibtnWifiIcon);
		ibtnWifiIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_tvPlayButtonTips.setText("");

				ibtnWifiIcon.setBackgroundResource(R.drawable.all_down);

				// 隐藏软键盘
				final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(m_etPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// With no scan results the list stays hidden; otherwise each click toggles the
				// list and swaps the arrow icon to match.
				if (m_aryStrSsid == null || m_aryStrSsid.length <= 0)
				{
					m_llListSsid.setVisibility(View.GONE);
					ibtnWifiIcon.setBackgroundResource(R.drawable.dev_item_arrow);
				}
				else if (m_llListSsid.isShown())
				{
					m_llListSsid.setVisibility(View.GONE);
					ibtnWifiIcon.setBackgroundResource(R.drawable.dev_item_arrow);
				}
				else
				{
					m_llListSsid.setVisibility(View.VISIBLE);
					ibtnWifiIcon.setBackgroundResource(R.drawable.all_down);
				}
			}
		});

		// 控制密码控件和SSID文本控件
		m_etPsw.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				m_tvPlayButtonTips.setText("");// 清空按键下的提示语
				return false;
			}
		});
		m_etSsid.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				m_tvPlayButtonTips.setText("");// 清空按键下的提示语
				return false;
			}
		});

		m_btnConfig.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 隐藏软键盘
				final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(),
						0);
				String ssid = m_etSsid.getText().toString();
				String psw = m_etPsw.getText().toString();

				// SSID and password are both required; an empty field shows a red tip and stops
				// before anything is encoded.
				if (TextUtils.isEmpty(ssid))
				{
					m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.red));
					m_tvPlayButtonTips.setText(R.string.sound_recognition_ssid_empty);
					return;
				}
				else if (TextUtils.isEmpty(psw))
				{
					m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.red));
					m_tvPlayButtonTips.setText(R.string.sound_recognition_ssid_empty);
					return;
				}

				// Each field may hold at most 24 characters: a 24-character password passes, a
				// 25-character one is rejected.
				if (ssid.length() > 24 || psw.length() > 24)
				{
					m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.red));
					m_tvPlayButtonTips.setText(R.string.sound_recognition_psd_and_ssid_length);
					return;
				}

				byte[] buf = DataEncoder.encodeSSIDWiFi(ssid, psw);
				// Plays on the music stream, whose volume autoSetAudioVolumn sets; the third
				// argument is passed through as given.
				m_voicePlayer.play(buf, AudioManager.STREAM_MUSIC, 1500);

				// The bar stays visible until MSG_PLAY_END or a successful recognition hides it.
				m_progressConfig.setVisibility(View.VISIBLE);// 点击发送的时候才显示配置进度条
			}
		});

		// Sets the playback volume before the recognizer starts.
		autoSetAudioVolumn();

		m_voiceRecognizer.start();
	}

	/** 自动设置音量——把音量设置为最大音量的60% */
	public void autoSetAudioVolumn()
	{
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		final double rate = 0.6;
		// The level is truncated to an int: a maximum of 15 gives 9, a maximum of 7 gives 4.2, so
		// 4. Flag 0 changes the volume without showing system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * rate), 0);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Recognition stops while the activity is not in the foreground; onResume starts it again.
		m_voiceRecognizer.stop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_voiceRecognizer.start();

		NetworkManager nm = new NetworkManager(MaIpcAcousticCommunicationExActivity.this);
		// The SSID is filled only when Wi-Fi is both enabled and connected.
		if (nm.getWifiManager().isWifiEnabled() && isWifiConnect())
		{
			// ssid显示当前连接的wifi名称
			String ssid = nm.getCurrentSSID();
			m_etSsid.setText(ssid);
		}

		List<ScanResult> listScanResult = nm.getWifiManager().getScanResults();

		// 把当前搜索到的ssid放到m_aryStrSsid数组
		int nTotal = listScanResult.size();

		// An empty scan leaves m_aryStrSsid untouched, so the list from an earlier resume stays.
		if (nTotal > 0)
		{
			m_aryStrSsid = new String[nTotal];

			for (int i = 0; i < nTotal; ++i)
			{
				ScanResult sr = listScanResult.get(i);
				m_aryStrSsid[i] = sr.SSID;
			}
		}

		// 绑定m_aryStrSsid到m_lvSsid
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();

		// The adapter is rebuilt on each resume. Each SSID becomes a map under key "ssid", which
		// SimpleAdapter binds to tv_title.
		if (m_aryStrSsid != null && m_aryStrSsid.length > 0)
		{
			for (String ssidSingle : m_aryStrSsid)
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("ssid", ssidSingle);
				data.add(map);
			}

			SimpleAdapter adapterTmp = new SimpleAdapter(this, data, R.layout.item_wifi_ssid_name, new String[] { "ssid" }, new int[] { R.id.tv_title });
			m_lvSsid.setAdapter(adapterTmp);

			m_lvSsid.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					m_llListSsid.setVisibility(View.GONE);
					// Picking a network hides the list, clears the password and fills the SSID;
					// the bound check guards the array index.
					m_etPsw.setText("");

					if (position < m_aryStrSsid.length)
						m_etSsid.setText(m_aryStrSsid[position]);
				}

			});
		}
	}

	public boolean isWifiConnect()
	{
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Reports whether the Wi-Fi network info is currently connected.
		return wifiInfo.isConnected();
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with the registerReceiver call in onCreate.
		if (m_broadcastReceiver != null)
		{
			// 取消注册系统广播
			unregisterReceiver(m_broadcastReceiver);
		}

		super.onDestroy();
	}
}
