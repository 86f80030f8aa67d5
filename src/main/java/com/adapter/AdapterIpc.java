/*
 * Lists IPC devices as rows of an icon plus a name. The constructor copies the device list from
 * the NetManageAll singleton into a private list, and every notifyDataSetChanged call copies it
 * again. Each row shows the device name, or its DID when the name is empty.
 */
package com.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.manage.NetManageAll;
import com.cyrevik.R;
import com.tech.struct.StructP2pDevInfo;

import java.util.ArrayList;
import java.util.List;

public class AdapterIpc extends BaseAdapter
{

	/** 对象-LayoutInflater */
	private LayoutInflater	m_inflater;
	/** 对象-IPC设备列表 */
	private List<StructP2pDevInfo> m_listIpcInfo;
	
	public AdapterIpc(Context con)
	{
		
		m_inflater=LayoutInflater.from(con);
		m_listIpcInfo = new ArrayList<StructP2pDevInfo>();
		List<StructP2pDevInfo> listTemp = NetManageAll.getSingleton().getIpcInfoList();
		m_listIpcInfo.addAll(listTemp);
	}
	
	@Override
	public int getCount()
	{
		return m_listIpcInfo.size();
	}

	@Override
	public StructP2pDevInfo getItem(int position)
	{
		return m_listIpcInfo.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view= null;
		// A new row is inflated on every call and convertView is not used, so no view state
		// carries over between positions.
		view=m_inflater.inflate(R.layout.item_common_h, null);
		ImageView iv=(ImageView) view.findViewById(R.id.iv_icon);
		TextView tvName=(TextView) view.findViewById(R.id.tv_name);
		iv.setBackgroundResource(R.drawable.index_module_ipc);
		
   		StructP2pDevInfo structP2pDevInfo = getItem(position);
   		String strDid = structP2pDevInfo.getDid();
   		String strName = structP2pDevInfo.getName();
   		// TextUtils.isEmpty treats null and "" the same, so a device with no name falls back to
   		// its DID.
   		if(TextUtils.isEmpty(strName))
   		{
   		    tvName.setText(strDid);
   		}
   		else
   		{
   		    tvName.setText(strName);
   		}
   		
		return view;
	}
   @Override
    public void notifyDataSetChanged()
    {
        m_listIpcInfo.clear();
        // Changes to the singleton list only appear here after this reload, and the reload happens
        // before observers are told to redraw.
        List<StructP2pDevInfo> listTemp = NetManageAll.getSingleton().getIpcInfoList();
        m_listIpcInfo.addAll(listTemp);
        super.notifyDataSetChanged();
    }
}
