/*
 * Loads the host's list of phone numbers (plus a repeat count) and lets the user edit each entry.
 * The list is requested once in onCreate. m_handler turns the reply into StructXmlParam rows for
 * AdapterXmlParam. Tapping a row opens an editor activity with the row position as its request
 * code, and onActivityResult uses that position to update the row and send a set request. Every
 * request calls changeState(1), which starts a loading animation and a 15-second timer. Replies
 * and timeouts call changeState(0) to stop them.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.MaApplication;
import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class SettingPhoneActivity extends MaBaseActivity {
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam	m_simpleTextAdapter;
	/**
	 * When the login device type is 2, onCreate appends "Ex" to this label and to m_thirdLabelSet.
	 * This happens before the first request, so requests and reply matching both use the suffixed
	 * names.
	 */
	private String m_thirdLabelGet = "GetPhone";		//GETLIST的三级标题名	//MaX 扩展菜单为GetPhoneEx  其他为GetPhone
	private String m_thirdLabelSet = "SetPhone";		//SETLIST的三级标题名	//MaX 扩展菜单为SetPhoneEx  其他为SetPhone
	private boolean m_bIsMaxHost = false;				//是否为MaX  扩展菜单

	/**
	 * Read from the timer thread in startTimer's task, and written on the main thread by
	 * changeState.
	 */
	private int m_s32State;								//设置界面等待请求超时   0-无请求  1-有请求	
	private Timer m_timer;
	private TimerTask m_task;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setTitle(R.string.setting_phone);
        setBackButton();

        ListView lvSystemSetting = (ListView)findViewById(R.id.lv_setting_system);
        m_loadingView = (ImageView)findViewById(R.id.iv_more);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable)m_loadingView.getBackground();
        m_listXmlParam = new ArrayList<StructXmlParam>();
        
        m_simpleTextAdapter = new AdapterXmlParam(SettingPhoneActivity.this, m_listXmlParam);
		m_simpleTextAdapter.setIsNumberPage(true);
        lvSystemSetting.setAdapter(m_simpleTextAdapter);
        
        lvSystemSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        		Intent intent = new Intent();
        		intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
        		// The editor receives the row's current value under "PARA" and returns the edited
        		// value under the same key.
        		intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
        		String area = m_listXmlParam.get(position).getDevArea();
        		//MaX 扩展菜单
        		if(!TextUtils.isEmpty(area) && m_bIsMaxHost) {
        			// Rows with a non-empty area open the area-aware editor only when the host is
        			// the extended type. Otherwise the type check below decides.
        			intent.putExtra("AREA", area);
        			intent.setClass(SettingPhoneActivity.this, SettingEditParaMaxAreaActivity.class);
        			// The request code is the row position, which onActivityResult uses to find
        			// the row again.
        			startActivityForResult(intent, position);
        		}
        		else {
	        		// Only rows of type 1 open SettingEditParaActivity. Any other row that skips
	        		// the area branch does nothing when clicked.
	        		if(m_listXmlParam.get(position).getType() == 1) {
	            		intent.setClass(SettingPhoneActivity.this, SettingEditParaActivity.class);
	            		startActivityForResult(intent, position);
	        		}
        		}
		    }
        });
        
        //MaX 扩展菜单
        if(SharedPreferencesUtil.getLoginDevType() == 2) {
        	m_bIsMaxHost = true;
        	m_thirdLabelGet += "Ex";
        	m_thirdLabelSet += "Ex";
        }

        // Asks for the list from offset 0 under "Host" with the chosen third label, and also asks
        // for the "RepeatCnt" value.
        CtrlManage.getSingleton().reqListbyName(m_handler, 0, "Host", m_thirdLabelGet, new String[]{"RepeatCnt"});
        changeState(1);
    }

	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);
		// The requestCode is checked against the current list size so an index is not used after
		// the list has been rebuilt by a newer reply.
		if(resultCode == RESULT_OK && requestCode < m_listXmlParam.size()) {
			Bundle extras = data.getExtras();
			String str = extras.getString("PARA");
			m_listXmlParam.get(requestCode).setXmlVal(str);
			m_simpleTextAdapter.notifyDataSetChanged();
			// The repeat-count row is recognised by its label, not its position, because it is
			// appended after however many number rows the reply contained.
			if("RepeatCnt".equals(m_listXmlParam.get(requestCode).getLabel())) {
				HashMap<String, String> hm = new HashMap<String, String>();
				// The "Type" and "Pos" values are preformatted strings passed to
				// XmlDevice.setSimpleParaOrderly unchanged. The resource array supplies the order
				// of the labels.
				hm.put("Type", "TYP,F|0");
				hm.put("RepeatCnt", str);
		        byte[] sendData = XmlDevice.setSimpleParaOrderly("Host", m_thirdLabelSet, hm, R.array.SetPhoneFormatLabel);
				CtrlManage.getSingleton().reqSimpleSet(m_handler, sendData); 
			}
			else {
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("Type", "TYP,L|1");
				// The row index is appended to the fixed prefix. For example, editing the third
				// number (requestCode 2) sends "S32,0,255|2".
				hm.put("Pos", "S32,0,255|" + requestCode);
				hm.put("Num", str);
				String area = extras.getString("Area");
				byte[] sendData = null;
				if(!TextUtils.isEmpty(area) && m_bIsMaxHost) {
					// The row keeps the area in the form returned by XmlDevice.getStrResult, while
					// the raw area string is what goes into the request.
					m_listXmlParam.get(requestCode).setDevArea(XmlDevice.getStrResult(area));
					hm.put("Area", area);
					sendData = XmlDevice.setSimpleParaOrderly("Host", m_thirdLabelSet, hm, R.array.SetPhoneListExLabel);
				}
				else {
					sendData = XmlDevice.setSimpleParaOrderly("Host", m_thirdLabelSet, hm, R.array.SetPhoneListLabel);
				}
				CtrlManage.getSingleton().reqSimpleSet(m_handler, sendData); 
			}
			// If a request is already pending, this does not restart the timer, because
			// changeState(1) is ignored while m_s32State is 1.
			changeState(1);
		}  
	}
	
	/**
	 * State 0 stops the animation, hides the indicator and cancels the timer. State 1 shows it and
	 * starts one timer. Any other value does nothing.
	 */
	private void changeState(int state) {
		switch(state) {
			case 0:
				m_s32State = 0;
				m_loadAnim.stop();
				m_loadingView.setVisibility(View.INVISIBLE);
				stopTimer();
				break;
			case 1:
				// Guarding here keeps at most one timer alive. Without it, a second startTimer
				// would overwrite m_timer and leave the first timer unreachable by stopTimer.
				if(m_s32State == 1) {
					break;
				}
				m_s32State = 1;
				m_loadingView.setVisibility(View.VISIBLE);
				m_loadAnim.start();
				startTimer();
				break;
		}
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
		        case MsgDef.CMD_TIME_OUT://超时
		        	changeState(0);
		        	ToastUtil.showToastTips(R.string.all_network_timeout);
		            break;
		        case 41222: {
		        	StructDocument xmlObj = (StructDocument) msg.obj;
		            Document document = xmlObj.getDocument();
		            String[] arrayLabel = xmlObj.getArrayLabels();
		            // The last label of the reply decides whether this is the answer to the list
		            // request or to a set request.
		            String lastLabel = arrayLabel[arrayLabel.length - 1];

		            if(m_thirdLabelGet.equals(lastLabel)) {
		            	// The wait state ends before parsing, so the timeout is cancelled even if
		            	// the reply reports failure.
		            	changeState(0);
				        if(XmlDevice.parseReqIsSuccess(document)) {
				        	 //初始化List<HashMap<String, String>>  这个MAP存放了所有的L号码
				        	m_listXmlParam.clear();
				        	 HashMap<String, Object> listLabel = XmlDevice.parseLnListLabel(document, arrayLabel);
				             // Rows are only rebuilt when the reply has a non-null "Ln" entry.
				             // Otherwise the list stays cleared and the adapter is not notified.
				             if(listLabel.containsKey("Ln") && listLabel.get("Ln") != null) {
				            	List<HashMap<String,String>> list = (List<HashMap<String,String>>)listLabel.get("Ln");
				            	int loop = list.size();
		             			//如果是MAX扩展菜单，带区号
		            	    	if(m_bIsMaxHost) {
		            	    		for(int i = 0; i < loop; i ++) {
		            	    			HashMap<String,String> hm = list.get(i);
		            	    			StructXmlParam struct = new StructXmlParam();
		            	    			struct.setXmlVal(hm.get("Num"));
		            	    			// Row names are numbered from 1. For example, i = 0 gives
		            	    			// the phone-number string followed by "1:".
		            	    			struct.setOptionName(getString(R.string.setting_phone_telnum) + (i + 1) + ":");
		            	    			struct.setSelPosition(i);
		            	    			struct.setLabel("Num");
		            	    			String area = XmlDevice.getStrResult(hm.get("Area"));
		            	    			// An area is stored only when the converted string is
		            	    			// exactly 4 characters long. Other lengths leave the row
		            	    			// without an area, so its click goes to the plain editor.
		            	    			if(area.length() == 4) {
		            	    				struct.setDevArea(area);
		            	    			}
		            	    			m_listXmlParam.add(struct);
		            	    		}
		            	    	}
		            	    	//Max以及其它主机  不带区号分支
		            	    	else {
			            	    	// The count comes from the "Ln" list, but each value is read
			            	    	// from a top-level key "L" + i. For example, i = 1 reads "L1".
			            	    	for (int i = 0; i < loop; i++) {
				            	     	StructXmlParam eachItem = new StructXmlParam();
						            	 eachItem.setXmlVal((String) listLabel.get("L" + i));
						            	 eachItem.setOptionName(getString(R.string.setting_phone_telnum) + (i + 1) + ":");
						            	 eachItem.setSelPosition(i);
						            	 eachItem.setLabel("Num");
						            	 m_listXmlParam.add(eachItem);
				            	    }
		            	    	}
				             	// The repeat count is appended after all the number rows, so its
				             	// position equals the number of phone rows.
				             	if (listLabel.containsKey("RepeatCnt") && listLabel.get("RepeatCnt") != null) {
				            	 	StructXmlParam struct = new StructXmlParam();
				            	 	struct.setXmlVal((String) listLabel.get("RepeatCnt"));
				            	 	struct.setOptionName((getString(R.string.setting_phone_repeat_cnt)));
				            	 	struct.setLabel("RepeatCnt");
				            	 	m_listXmlParam.add(struct);
				             	}
				             	m_simpleTextAdapter.notifyDataSetChanged();
				             }
				             else {
				             	LogUtil.d("Ln is null !");
				             }
				        }
				        else {
				        	LogUtil.d(m_thirdLabelGet + " is fail !");
				        }
		            }
		            else if(m_thirdLabelSet.equals(lastLabel)) {
		            	changeState(0);
			            // Marks application-wide that a parameter was set. The result toast comes
			            // from the reply document.
			            MaApplication.setIsSetPara(true);
		            	XmlDevice.showXmlResultToastTips(document);
		            }
		            break;
		        }
		        default:
		        	// Any other message code is only logged as an error.
		        	LogUtil.e("CMD = " + msg.what);
		        	break;
			}
		    return false;
		}
	});

	/**
	 * 停止定时器
	 */
	private void stopTimer() {
		// Both fields are nulled after cancelling, so calling stopTimer again, or before any timer
		// exists, does nothing.
		if(m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		if(m_task != null) {
			m_task.cancel();
			m_task = null;
		}
	}

	/**
	 * 开始定时器
	 */
	private void startTimer() {
		// Each call makes a fresh Timer. changeState only calls this when no timer is pending.
		m_timer = new Timer();
		m_task = new TimerTask() {		
			@Override
			public void run() {
				// This runs on the timer thread. If a reply has already reset the state to 0, no
				// timeout is posted. Otherwise the message is handled on the handler's thread.
				if(m_s32State == 1) {
					m_handler.sendEmptyMessage(MsgDef.CMD_TIME_OUT);
				}
			}
		};
		// The timeout fires once, 15000 ms (15 seconds) after the request.
		m_timer.schedule(m_task, 15000);
	}

    @Override
    protected void onDestroy() {
    	// Cancels any pending timeout so no new timeout message is posted after the activity is
    	// destroyed.
    	stopTimer();//停止定时器
        super.onDestroy();
    }
}
