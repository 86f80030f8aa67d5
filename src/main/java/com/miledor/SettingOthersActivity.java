/*
 * Shows a two-row settings list: the first row opens SettingAboutVersionActivity, and the second
 * row asks the user to confirm a reboot. On confirmation, a reboot request goes out through the
 * CtrlManage singleton with m_handler as the reply target, and m_dialogWait is shown. m_handler
 * then dismisses that dialog on a timeout or on the reply whose last label is "Reset". After the
 * reply, it shows a success or failure toast based on what XmlDevice reads from the returned
 * document.
 */
package com.miledor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.CustomDialog;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingOthersActivity extends MaBaseActivity {
	private ListView 					m_lvSettingCenter;
	private List<StructEditItem>	 	m_list;
	private MaSimpleEditAdapter 		m_simpleTextAdapter;
	private HashMap<String, Class<?>> 	m_hmGoToClass;
	private LoadingDialog 				m_dialogWait;

	/**
	 * Both labels are passed to XmlDevice.parseSetIsSuccess when the reply is checked.
	 * thirdLabelSet is also what the reply's last label must equal before it is handled.
	 */
	private static String secondLabel = "Host"; //主机
	private static String thirdLabelSet = "Reset"; //重启
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setTitle(R.string.setting_network);
        setBackButton();

        m_lvSettingCenter = (ListView)findViewById(R.id.lv_setting_system);
        // Maps a list position, written as a string, to the screen that position opens. Only
        // position 0 ("0") gets an entry, so only the first row navigates.
        m_hmGoToClass = new HashMap<String, Class<?>>();
        m_list = new ArrayList<StructEditItem>();
        
        m_list.add(new StructEditItem(getString(R.string.all_know), null, 7));
        m_hmGoToClass.put(String.valueOf(0), SettingAboutVersionActivity.class);
        // Row order matters: the click listener treats position 0 as the first item and position 1
        // as this reboot row.
        m_list.add(new StructEditItem(getString(R.string.setting_reboot), null, 7));

        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
        m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
        m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	if(position == 0) {
		    		Intent intent = new Intent();
		    		// Looks up the target class by the clicked position as a string, so position 0
		    		// becomes the key "0" that was put in the map above.
		    		intent.setClass(SettingOthersActivity.this, m_hmGoToClass.get(String.valueOf(position)));
		            startActivity(intent);
		    		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		    	}
		    	else if(position == 1) {
		    		showUserDialog();
		    	}
		    }
        });
        // Created after the listener is set. Clicks and handler callbacks can only run after
        // onCreate returns, so the dialog already exists when they use it.
        m_dialogWait = new LoadingDialog(this);
    }

	/**
     * 显示重启确认对话框
     */
    public void showUserDialog() {
        // The button whose listener sends the request is the one labelled R.string.all_sure. The
        // other button only closes the dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.setting_reboot_check));
        builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                //执行 重启
            	CtrlManage.getSingleton().reqReboot(m_handler);
                // The request is sent before the dialog is shown. The handler's callback runs on
                // the same main thread as this click, so a reply cannot be processed before show()
                // has run.
                m_dialogWait.show();
            }
        });
        builder.create().show();
    }

    //设置参数 设置管理响应的函数
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every incoming message code is logged in hex before it is dispatched.
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
		        // A timeout shows a toast and dismisses m_dialogWait if it is showing.
		        case MsgDef.CMD_TIME_OUT://超时
		        	if(m_dialogWait != null && m_dialogWait.isShowing()) {
		        		m_dialogWait.dismiss();
		        	}
		        	ToastUtil.showToastTips(R.string.all_network_timeout);
		            break;
		        // Other message codes fall through the switch without any action.
		        case 41222: {
		        	StructDocument xmlObj = (StructDocument) msg.obj;
		        	// Replies whose last label is not "Reset" are ignored, so among replies the wait
		        	// dialog is only cleared by the reboot reply.
		        	if(xmlObj.getLastLabel() != null && xmlObj.getLastLabel().equals(thirdLabelSet)) {
		        		//如果正在显示等待界面, 则取消之 
		                if(m_dialogWait != null && m_dialogWait.isShowing()) {
		                	m_dialogWait.dismiss();
		                }
		        		//复位
		            	if(XmlDevice.parseSetIsSuccess(xmlObj.getDocument(), secondLabel, thirdLabelSet)) {
			                // The toast text depends only on what XmlDevice.parseSetIsSuccess
			                // finds under the "Host" and "Reset" labels in the returned document.
			                ToastUtil.showToastTips(R.string.setting_reboot_success);
		            	}
		            	else {
			                ToastUtil.showToastTips(R.string.all_ctrl_fail);
		            	}
		            }

		            break;
		        }
			}
		    // Returning false leaves the message unconsumed, so the Handler's own handleMessage is
		    // called after this callback.
		    return false;
		}
	});
}
