/*
 * Wraps a native talkback handle from NetCore: the constructor opens and configures it, play and
 * stop toggle playback, and destroy closes it. Native status reports arrive through TBCallBack
 * and, like play and stop, become Handler messages whose arg1 picks a toast, so user feedback runs
 * on the handler's thread.
 */
package com.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManageAll;
import com.cyrevik.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TalkBack {
	private TalkBackListener m_talkBackoListener;
	private static final int TB_OP_OPEN = 1;
	private static final int TB_OP_CLOSE = 2;
	
	private static final int TB_STATUS_OPEN = 3;
	private static final int TB_STATUS_CLOSE = 4;
	private static final int TB_STATUS_OCCUPIED = 5;
	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that constructs
	 * TalkBack; a TB_STATUS_CLOSE message also reports (0, 0) to the listener when one is set.
	 */
	private Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == TB_OP_OPEN) {
				ToastUtil.showToastTips(R.string.talkback_open);
			}
			else if (msg.arg1 == TB_OP_CLOSE) {
				ToastUtil.showToastTips(R.string.talkback_close);
			}
			else if (msg.arg1 == TB_STATUS_OPEN) {
				ToastUtil.showToastTips(R.string.talkback_open_success);
			}
			else if (msg.arg1 == TB_STATUS_CLOSE) {
				ToastUtil.showToastTips(R.string.talkback_open_fail);
				if (m_talkBackoListener != null) {
					m_talkBackoListener.onTalkBackCallBack(0, 0);
				}
			}
			else if (msg.arg1 == TB_STATUS_OCCUPIED) {
				ToastUtil.showToastTips(R.string.talkback_ocuppied);
			}
		}
	};
	
	public interface TalkBackListener{
		public void onTalkBackCallBack(int iType, int iValue);
	}
	
	private long m_ndkHandle;
	
	public void setTalkBackListener(TalkBackListener listener){
		this.m_talkBackoListener = listener;
	}
	
	public TalkBack(Context context) {
		m_ndkHandle = NetCore.TBOpenHandle(4);
		// Registers this object as the native callback target, then enables full duplex and hands
		// over the shared network manager before the handle is returned for use.
		NetCore.TBSetCallBack(m_ndkHandle, this);
		
		boolean bFullDuplex = true;
		NetCore.TBSetFullDuplex(m_ndkHandle, bFullDuplex);
		NetCore.TBSetNetManageAll(m_ndkHandle, NetManageAll.getSingleton().getManageAll());
		
	}
	public void setNetInfo(StructNetInfo netInfo){
		try {
			// Sends the serialized net info together with its byte length; on IOException nothing
			// is sent.
			ByteArrayOutputStream outputStream = netInfo.getByteArrayOutputStream();
			NetCore.TBSetNetInfo(m_ndkHandle,outputStream.toByteArray(),outputStream.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Called from native code with the talkback state
	public void TBCallBack(int msgID, int msgParam) {
		Message msg = new Message();

		// Native IDs 1, 10 and 11 map to the occupied, open-success and talkback_open_fail toasts;
		// any other ID is ignored.
		switch (msgID) {
		case 1:
			msg.arg1 = TB_STATUS_OCCUPIED;
			m_handler.sendMessage(msg);
			break;
		case 10:
			msg.arg1 = TB_STATUS_OPEN;
			m_handler.sendMessage(msg);
			break;
		case 11:
			msg.arg1 = TB_STATUS_CLOSE;
			m_handler.sendMessage(msg);
			break;
		default:
			break;
		}
	}
	
	public boolean isPlay(){
		return NetCore.TBIsPlay(m_ndkHandle);
	}
	
	public boolean play(){
		// Returns true only when playback was not already running, after starting it and queueing
		// the open toast.
		if(!isPlay()){
			NetCore.TBStartPlay(m_ndkHandle);
			Message msg = new Message();
			msg.arg1 =TB_OP_OPEN;
			m_handler.sendMessage(msg);
			return true;
		}
		return false;
	}
	public boolean stop(){
		// Mirror of play: stops and queues the close toast only when playing.
		if(isPlay()){
			NetCore.TBStopPlay(m_ndkHandle);
			Message msg = new Message();
			msg.arg1 = TB_OP_CLOSE;
			m_handler.sendMessage(msg);
			return true;
		}
		return false;
	}
	public void destroy(){
		NetCore.TBCloseHandle(m_ndkHandle);
	}
	/********设置是否双链接**********************************/
	public void setFullDuplex(boolean bIsFullDuplex){
		// A zero handle skips the native call.
		if (m_ndkHandle != 0) {
			NetCore.TBSetFullDuplex(m_ndkHandle, bIsFullDuplex);
		}
	}
	
	/*************设置只是接受对讲功能******************************/
	public void setSilent(boolean bIsSilen) {
		if (m_ndkHandle != 0) {
			NetCore.TBSetSilent(m_ndkHandle, bIsSilen);
		}
	}

}
