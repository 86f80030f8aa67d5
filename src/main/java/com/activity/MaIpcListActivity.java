/*
 * Lists the stored IPCs and leads the user to viewing, adding, editing or deleting one. A tap
 * picks the video screen from the third dash-separated part of the DID. A long tap records the row
 * in m_s32OperateIndex and opens a popup menu whose entries act on the device at that index. The
 * top-right button opens MaIpcEditActivity in add mode. Delete goes through a confirmation dialog
 * that sends an IpcDel request, m_handler handles the reply and redraws the list on success, and
 * the mask view is shown while the popup is open and dismisses it when tapped.
 */
package com.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.adapter.AdapterIpc;
import com.dorvobex.MaIpcVideoDorvoBexActivity;
import com.zenratro.MaIpcVideoGlnkActivity;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.cyrevik.R;
import com.tech.custom.CustomDialog;
import com.tech.custom.PopupView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.ViewUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* IPC列表 */
public class MaIpcListActivity extends MaBaseActivity
{
    private Context m_context;                                  /* Context */
    private View m_viewMask;                                    /* 遮罩 */
    private LoadingDialog m_dialogWait;                         /* 等待框 */
    /**
     * Row position from the last long tap; the popup's edit and delete actions read the device at
     * this index from NetManageAll.
     */
    private int m_s32OperateIndex;                              /* 操作的索引 */
    private PopupView m_popupView;                              /* Popup */
    private AdapterIpc m_adapterIpc;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_context = this;

        setContentView(R.layout.activity_setting_system);
        setTitle(R.string.all_ipc);
        setBackButton();

        ListView listView = (ListView)findViewById(R.id.lv_setting_system);

        initPopupView();

        m_adapterIpc = new AdapterIpc(this);
        listView.setAdapter(m_adapterIpc);
        listView.setOnItemClickListener(m_onItenClickListener);
        listView.setOnItemLongClickListener(m_onItemLongClickListener);

        // The iv_more view serves as the add button and is shown with the add icon.
        ImageView imvEdit = (ImageView)ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        imvEdit.setImageResource(R.drawable.all_add);
        imvEdit.setVisibility(View.VISIBLE);

        // Created once and shown while a delete request is pending.
        m_dialogWait = new LoadingDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a child screen, whatever its request code, makes the adapter redraw
        // the list.
        if (resultCode == RESULT_OK)
        {
            m_adapterIpc.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener m_onItenClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            /* 单击打开视频播放设置界面 */
            StructP2pDevInfo devInfo = (StructP2pDevInfo)parent.getAdapter().getItem(position);
            String strIpcDID = devInfo.getDid();
            // The limit -1 keeps empty trailing parts, so "ABC-123-" still splits into three parts
            // with an empty suffix; a DID with any other number of parts is reported as offline.
            String subStr[] = strIpcDID.split("-", -1);
            if(subStr.length == 3)
            {
            	/* 根据DID后缀选择播放界面 */
            	if("KNLG".equals(subStr[2]))
            	{
            		Intent intent = new Intent(m_context, MaIpcVideoGlnkActivity.class);
	                intent.putExtra("IT_DEV_ID", subStr[1]);
	                startActivity(intent);
            	}
            	else if("IHZNE".equals(subStr[2]))
            	{
            		Intent intent = new Intent(m_context, MaIpcVideoDorvoBexActivity.class);
	                intent.putExtra("IT_DEV_ID", subStr[1]);
	                intent.putExtra("DID_PWD", devInfo.getPsw());
	                startActivity(intent);
            	}
            	else 
            	{
			        // Other suffixes use the run flag: any non-zero value up to 2, negatives
			        // included, is reported as offline, while 0 or anything above 2 goes on to the
			        // channel check.
			        int s32RunFlag = devInfo.getRunFlag();
			        if(s32RunFlag != 0 && s32RunFlag <= 2)
			        {
			            ToastUtil.showToastTips(R.string.all_offline);
			        }
			        else
			        {
			            int s32Ch = devInfo.getVideoCh();
			            // A positive video channel count opens the multi-device view with the full
			            // DID; otherwise a "no channel" tip is shown.
			            if(s32Ch > 0)
			            {
			                Intent intent = new Intent(m_context, MaVideoManageMultiDevActivity.class);
			                intent.putExtra("DID", strIpcDID);
			                startActivity(intent);
			            }
			            else
			            {
			            	ToastUtil.showToastTips(getString(R.string.all_no)+" "+getString(R.string.select_ch));
			            }
			        }
                }
            }
			else
			{
                ToastUtil.showToastTips(R.string.all_offline);
            }
        }
    };

    private AdapterView.OnItemLongClickListener m_onItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            /* 长安弹出菜单 */
            m_s32OperateIndex = position;
            m_popupView.show();
            // Returning true consumes the long tap, so the item click listener does not also fire
            // for it.
            return true;
        }
    };

    private View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
            case R.id.iv_more:
                Intent addIpcIntent = new Intent(m_context, MaIpcEditActivity.class);
                addIpcIntent.putExtra("FROM", "ADD");
                addIpcIntent.putExtra("TITLE", getString(R.string.all_ipc));
                // Request code 100; onActivityResult checks only the result code.
                startActivityForResult(addIpcIntent, 100);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;

            case R.id.view_mask:
                // The mask is visible only while the popup is shown, and tapping it closes the
                // popup.
                if (m_popupView.isShow())
                {
                    m_popupView.dismiss();
                }
                break;
            }
        }
    };

    /**
     * Asks for confirmation before deleting; only the confirm button sends the request.
     */
    public void showUserDialog(final String strDid)
    {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(R.string.all_tips);
        customBuilder.setMessage(getString(R.string.setting_del_dialog_message));
        customBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                HashMap<String, String> devMap = new HashMap<String, String>();
                // The DID is wrapped through XmlDevice.setStrValue and sent as the only field of
                // an IpcDel request to Host, with the reply going to m_handler.
                devMap.put("Did", XmlDevice.setStrValue(strDid));
                CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "IpcDel", devMap,
                                                       new String[] { "Did" });
                // The wait dialog stays up until m_handler receives a 41222 message.
                m_dialogWait.show();
            }
        });

        customBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        CustomDialog dialog = customBuilder.create();
        dialog.show();
    }

    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // The wait dialog is dismissed for any 41222 reply, but only a reply whose last label
            // is IpcDel leads to a result tip.
            case 41222:
                m_dialogWait.dismiss();

                StructDocument structDoc = (StructDocument)msg.obj;
                if (structDoc == null || structDoc.getLastLabel() == null)
                {
                    return false;
                }

                if (structDoc.getLastLabel().equals("IpcDel"))
                {
                    if (XmlDevice.parseReqIsSuccess(structDoc.getDocument()))
                    {
                        ToastUtil.showToastTips(R.string.all_ctrl_success);
                        // On success the adapter is told to redraw the list.
                        m_adapterIpc.notifyDataSetChanged();
                    }
                    else
                    {
                        /* 控制失败 */
                        ToastUtil.showToastTips(R.string.all_ctrl_fail);
                    }
                }
                break;

            // Other message codes are only logged.
            default:
                LogUtil.e("CMD = " + msg.what);
                break;
            }

            return false;
        }
    });

    /**
     * Builds the long-tap menu inside layout_popup and wires up the mask; the menu rows are Edit,
     * Delete and Cancel, at positions 0, 1 and 2 in the click switch below.
     */
    private void initPopupView()
    {
        m_viewMask = findViewById(R.id.view_mask);
        LinearLayout layContent = (LinearLayout)findViewById(R.id.layout_popup);
        m_popupView = new PopupView(this, R.layout.popup_listview);
        LinearLayout.LayoutParams layPopupView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        m_popupView.setLayoutParams(layPopupView);
        layContent.addView(m_popupView);

        ViewUtil.setViewListener(this, R.id.view_mask, m_onClickListener);

        ListView listView = (ListView)m_popupView.getView().findViewById(R.id.lv_list);

        List<Map<String, Object>> simpleData = new ArrayList<Map<String, Object>>();

        /* 编辑 */
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("name", getString(R.string.all_edit));
        simpleData.add(item);

        /* 删除 */
        Map<String, Object> item2 = new HashMap<String, Object>();
        item2.put("name", getString(R.string.all_del));
        simpleData.add(item2);

        /* 取消 */
        Map<String, Object> item3 = new HashMap<String, Object>();
        item3.put("name", getString(R.string.all_cancel));
        simpleData.add(item3);

        listView.setAdapter(new SimpleAdapter(this, simpleData, R.layout.item_simple_text,
                                              new String[] { "name" }, new int[] { R.id.tv_name }));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The popup is dismissed first for every row, so Cancel at position 2 needs no
                // case of its own.
                m_popupView.dismiss();
                switch (position)
                {
                case 0:
                    // Edit opens MaIpcEditActivity in edit mode with the DID of the long-tapped
                    // device; it is started with startActivity, so onActivityResult here is not
                    // called for it.
                    Intent editIpcIntent = new Intent(m_context, MaIpcEditActivity.class);
                    editIpcIntent.putExtra("FROM", "EDIT");
                    editIpcIntent.putExtra("TITLE", getString(R.string.all_ipc));
                    editIpcIntent.putExtra("DID",
                            NetManageAll.getSingleton().getIpcInfo(m_s32OperateIndex).getDid());
                    startActivity(editIpcIntent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;

                case 1:
                    String strDid = NetManageAll.getSingleton().getIpcInfo(m_s32OperateIndex).getDid();
                    // An empty or null DID skips the confirmation dialog, so nothing is deleted.
                    if (!TextUtils.isEmpty(strDid))
                    {
                        showUserDialog(strDid);
                    }
                    break;
                }
            }
        });

        // Ties the mask's visibility to the popup's own show and dismiss events.
        m_popupView.setOnStatusListener(new PopupView.onStatusListener()
        {
            @Override
            public void onShow()
            {
                m_viewMask.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDismiss()
            {
                m_viewMask.setVisibility(View.GONE);
            }
        });
    }
}
