/*
 * Requests version information from the host once, on creation, and shows the returned fields as a
 * list. onCreate starts a loading animation and sends a GetVersion request through CtrlManage,
 * with m_handler as the reply target. The handler stops the animation on timeout or on reply. A
 * reply is accepted only when its last label is GetVersion and its Err field resolves to "00", and
 * only the first such reply fills the list, guarded by m_isRecvFinshed.
 */
package com.miledor;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingAboutVersionActivity extends MaBaseActivity {
    /** 静态变量-一级菜单名 */
    private static String secondLabel = "Host";
    /** 静态变量-二级菜单名 */
    private static String thirdLabelGet = "GetVersion";
    /** 成员-选项名称数组 */
    private String[] m_arrayOption;
    /** 成员-ListView */
    private ListView m_lvAboutVersion;
    /**
     * Bound to m_list. The handler edits m_list in place and then notifies this adapter, so the
     * list reference must stay the same.
     */
    private AdapterXmlParam m_adapterSetting;
	/**
	 * Holds the tags parsed from the latest GetVersion reply, keyed by tag name.
	 */
	private HashMap<String, String> m_mapLabel;
    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;   
    
    /** 成员-列表数据 */
    private List<StructXmlParam> m_list;
    /** 成员-命令-显示 */
    private String[] DisplayGetVersionLabel;
    
    /**
     * Becomes true once the first accepted reply fills the list, and later replies are then
     * ignored.
     */
    private boolean m_isRecvFinshed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_system);
		setTitle(R.string.all_know);
		setBackButton();
	    m_loadingView = (ImageView)findViewById(R.id.iv_more);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable)m_loadingView.getBackground();

        // m_arrayOption and DisplayGetVersionLabel are parallel by index. Entry i of the label
        // array names the reply tag, and entry i of the option array gives its title on screen.
        // Both arrays need the same order, and the option array must be at least as long.
        m_arrayOption = this.getResources().getStringArray(R.array.GetVersionOption);
        DisplayGetVersionLabel = this.getResources().getStringArray(
                R.array.DisplayGetVersionLabel);
        m_list = new ArrayList<StructXmlParam>();
        
        m_lvAboutVersion = (ListView)findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(SettingAboutVersionActivity.this, m_list);
        m_adapterSetting.setTextDisplayFull(true);
        m_lvAboutVersion.setAdapter(m_adapterSetting);
        
        // The reply reaches m_handler through this thread's message queue, so changeState(1) and
        // the reset of m_isRecvFinshed still run before any reply is handled.
        CtrlManage.getSingleton().reqSimpleGetParam(m_handler, secondLabel,
                thirdLabelGet, R.array.GetVersionLabel);
        changeState(1);
        m_isRecvFinshed = false;
	}
	
    /** 
    * 方法描述：Handler消息处理 
    */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            LogUtil.d("m_handler 0x"+Integer.toHexString(msg.what));
            switch (msg.what)
            {
            // 接收超时
            case MsgDef.CMD_TIME_OUT:
                changeState(0);
                ToastUtil.showToastTips(R.string.all_network_timeout);
                break;
            // This case reads msg.obj as the parsed StructDocument. A null document or null label
            // ends the case with the animation already stopped.
            case 41222:
                changeState(0);
                // 获取xml解析
                StructDocument structDocument = (StructDocument)msg.obj;
                if (structDocument == null || structDocument.getLastLabel() == null)
                    break;
                
                // 解析GetVersion参数
                if (structDocument.getLastLabel()
                        .equals(thirdLabelGet))
                {
                	m_mapLabel = XmlDevice.parseThird(structDocument.getDocument());
            		final String strKey = "Err";
            		// Only an Err result of "00" fills the list. A null result or any other value
            		// leaves the list as it was.
            		if(XmlDevice.getLabelResult(m_mapLabel.get(strKey)) != null &&
            				XmlDevice.getLabelResult(m_mapLabel.get(strKey)).equals("00"))
            		{
            			if(!m_isRecvFinshed)
            			{
                            m_list.clear();
                            // Tags that are missing from the reply or mapped to null are skipped,
                            // so the list can hold fewer rows than the label array. For example,
                            // the list has 2 rows out of 3 labels if one tag is absent.
                            for (int i = 0; i < DisplayGetVersionLabel.length; i++)
                            {
                                if(m_mapLabel.containsKey(DisplayGetVersionLabel[i]))
                                {
                                    if(m_mapLabel.get(DisplayGetVersionLabel[i]) != null)
                                    {
                                        StructXmlParam structEditItem = new StructXmlParam();
                                        structEditItem.setXmlVal(m_mapLabel.get(DisplayGetVersionLabel[i]));
                                        structEditItem.setOptionName(m_arrayOption[i]);
                                        m_list.add(structEditItem);
                                    }
                                }
                            }
                            m_adapterSetting.notifyDataSetChanged();
                            m_isRecvFinshed = true;
            			}
            		}
                }
                break;
            default:
                break;
            }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });

    /** 
    * 方法描述：等待时动画
    * @param state 0 停止等待动画   1 开始等待动画
    */
    private void changeState(int state)
    {
        // 0 stops and hides the loading image, 1 shows and starts it, and other values do nothing.
        // The view becomes INVISIBLE rather than GONE, so the layout keeps its space.
        switch (state)
        {
        case 0:
            m_loadAnim.stop();
            m_loadingView.setVisibility(View.INVISIBLE);
            break;
        case 1:
            m_loadingView.setVisibility(View.VISIBLE);
            m_loadAnim.start();
            break;
        default:
            break;
        }
    }
}
