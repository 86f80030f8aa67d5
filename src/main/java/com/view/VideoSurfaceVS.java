/*
 * Wraps one native stream player handle in an OpenGL ES 2.0 surface that is also its own renderer.
 * The constructor opens the handle, enables the Nsx and surface-normal options and registers this
 * view for native callbacks. Before playback, callers attach network info and manager handles. The
 * native side reports events through VPCallBack, which passes them to an ICallBack and requests
 * on-demand redraws. The renderer callbacks and destroy share m_objPlayerLock. Because destroy
 * clears the handle under that lock and closes it on a separate thread, no draw runs against a
 * handle being torn down.
 */
package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.zenratro.VideoBaseView;
import com.seldeto.api.NetCore;
import com.cyrevik.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoSurfaceVS extends GLSurfaceView implements GLSurfaceView.Renderer
{
	/**
	 * Volatile, so the zero that destroy writes is seen by the GL thread and by callers on other
	 * threads; zero means destroyed.
	 */
	private volatile long	m_s64VideoPlayer;

	/**
	 * Guards the renderer callbacks against destroy clearing the handle in the middle of a call.
	 */
	private final Object	m_objPlayerLock = new Object();

	private VideoBaseView.ICallBack	m_iCallBack;

	public VideoSurfaceVS(Context context)
	{
		super(context);
		m_s64VideoPlayer = NetCore.VSOpenHandle();
		NetCore.VSSetNsx(m_s64VideoPlayer, true);
		NetCore.VSSetCallBack(m_s64VideoPlayer, this);
		NetCore.VSSetSurfaceNormal(m_s64VideoPlayer, true);
		setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setRenderer(this);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		// The check runs inside the lock, so a destroy that has already run makes the frame a
		// no-op instead of a native call.
		synchronized(m_objPlayerLock)
		{
			if(m_s64VideoPlayer != 0)
			{
				NetCore.VSOnNdkDrawFrame(m_s64VideoPlayer);
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		synchronized(m_objPlayerLock)
		{
			if(m_s64VideoPlayer != 0)
			{
				NetCore.VSOnNdkSurfaceChanged(m_s64VideoPlayer, width, height);
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		synchronized(m_objPlayerLock)
		{
			if(m_s64VideoPlayer != 0)
			{
				NetCore.VSOnNdkSurfaceCreated(m_s64VideoPlayer);
			}
		}
	}

	public void setICallBack(VideoBaseView.ICallBack iCallBack)
	{
		m_iCallBack = iCallBack;
	}

	public void setNetInfo(StructNetInfo structNetInfo)
	{
		try
		{
			ByteArrayOutputStream BAOS;
			BAOS = structNetInfo.getByteArrayOutputStream();
			if(m_s64VideoPlayer != 0)
			{
				NetCore.VSSetNetInfo(m_s64VideoPlayer, BAOS.toByteArray(), BAOS.size());
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	public void setNetManage(long s64NetManageBase)
	{
		NetCore.VSSetNetManage(m_s64VideoPlayer, s64NetManageBase);
	}

	public void setNetManageAll(long s64NetManageAll)
	{
		NetCore.VSSetNetManageAll(m_s64VideoPlayer, s64NetManageAll);
	}

	public boolean isPlay()
	{
		if(m_s64VideoPlayer == 0)
		{
			return false;
		}

		return NetCore.VSIsPlay(m_s64VideoPlayer);
	}

	public boolean isAudio()
	{
		if(m_s64VideoPlayer == 0)
		{
			return false;
		}

		return NetCore.VSIsAudio(m_s64VideoPlayer);
	}

	public boolean isRecord()
	{
		if(m_s64VideoPlayer == 0)
		{
			return false;
		}

		return NetCore.VSIsRecord(m_s64VideoPlayer);
	}

	public void refresh()
	{
		requestRender();
	}

	/**
	 * Forwards native types 0, 1, 3, 4, 6 and 7 under the same code; types 0 and 7 drop the
	 * parameter. Without a callback every event is dropped, including the redraw for type 1.
	 */
	public void VPCallBack(int nCbType, int nCbParaNum)
	{
		if(m_iCallBack == null)
		{
			return;
		}
		switch(nCbType)
		{
	  	case 0:
	  		m_iCallBack.onVideoCallBack(0, 0);
			break;
        case 1:
        	m_iCallBack.onVideoCallBack(1, nCbParaNum);
			// The view renders only when dirty, so each new frame needs this request.
			requestRender();
			break;
        case 2:
			break;
        case 3:
        	m_iCallBack.onVideoCallBack(3, nCbParaNum);
			break;
        case 4:
        	m_iCallBack.onVideoCallBack(4, nCbParaNum);
			break;
        case 6:
        	m_iCallBack.onVideoCallBack(6, nCbParaNum);
			break;
        case 7:
        	m_iCallBack.onVideoCallBack(7, 0);
			break;
        default:
			break;
		}
	}

	public void startPlayReal()
	{
		if(m_s64VideoPlayer != 0)
		{
			NetCore.VSStartPlayReal(m_s64VideoPlayer);
		}
	}

	public void startPlayRealMain()
	{
		if(m_s64VideoPlayer != 0)
		{
			NetCore.VSStartPlayRealMain(m_s64VideoPlayer);
		}
	}

	public void stopPlayReal()
	{
		if(m_s64VideoPlayer != 0)
		{
			NetCore.VSStopPlayReal(m_s64VideoPlayer);
		}
	}

	/**
	 * Returns false when nothing is playing or audio is already on; otherwise it returns true
	 * after starting audio.
	 */
	public boolean openAudio()
	{
		if(isPlay() == false)
		{
			return false;
		}
		if(isAudio() == true)
		{
			return false;
		}

		if(m_s64VideoPlayer != 0)
		{
			NetCore.VSStartAudio(m_s64VideoPlayer);
		}
		return true;
	}

	public boolean closeAudio()
	{
		if(isPlay() == false)
		{
			return false;
		}
		if(isAudio() == false)
		{
			return false;
		}

		if(m_s64VideoPlayer != 0)
		{
			NetCore.VSStopAudio(m_s64VideoPlayer);
		}
		return true;
	}

	public void shotScreen()
	{
		// Starts at 1 so a destroyed handle shows the failure tip. The image is saved as a JPEG
		// under FileUtil.getPicPath().
		int nRet = 1;
		if(m_s64VideoPlayer != 0)
		{
			nRet = NetCore.VSShotScreenJpeg(m_s64VideoPlayer, FileUtil.getPicPath());
		}
		if(nRet == 0)
		{
			ToastUtil.showToastTips(R.string.video_shot_screen_success);
		}
		else
		{
			ToastUtil.showToastTips(R.string.video_shot_screen_fail);
		}
	}

	public void startRecord()
	{
		if(m_s64VideoPlayer != 0)
		{
			NetCore.VSStartRecordVideo(m_s64VideoPlayer, FileUtil.getLocalVideoPath());
		}
	}

	public void stopRecord()
	{
		if(m_s64VideoPlayer != 0)
		{
			NetCore.VSStopRecordVideo(m_s64VideoPlayer);
		}
	}

	public void setWaitReplayTime(byte[] byXmlReqStartPlayback)
	{
		// Intentionally does nothing for this player.
	}

	public void pausePlayback()
	{
		if(m_s64VideoPlayer != 0)
		{
			NetCore.VSReqXmlPausePlayback(m_s64VideoPlayer);
		}
	}

	public void stopPlayback()
	{
		if(m_s64VideoPlayer != 0)
		{
			// The stop request carries no XML body: null with length 0.
			NetCore.VSReqXmlStopPlayback(m_s64VideoPlayer, null, 0);
		}
	}

	public void startPlayLocalFile(String sFileFullName)
	{
		if(m_s64VideoPlayer != 0)
		{
			NetCore.VSStartPlayLocalFile(m_s64VideoPlayer, sFileFullName);
		}
	}

	public void stopPlayLocalFile()
	{
		if(m_s64VideoPlayer != 0)
		{
			NetCore.VSStopPlayLocalFile(m_s64VideoPlayer);
		}
	}

	public void setPtz(int nType)
	{
		if(m_s64VideoPlayer != 0)
		{
			NetCore.VSSetPtz(m_s64VideoPlayer, nType);
		}
	}

	public void setPtzEx(int nType, int nPtzPara)
	{
		if(m_s64VideoPlayer != 0)
		{
			NetCore.VSSetPtzEx(m_s64VideoPlayer, nType, nPtzPara);
		}
	}

	/**
	 * Captures the handle, hands it to a background thread for closing and zeroes the field while
	 * still under the lock. Later calls then become no-ops. Repeated calls are harmless, because
	 * the second one sees zero and starts no thread.
	 */
	public void destroy()
	{
		synchronized(m_objPlayerLock)
		{
			if(m_s64VideoPlayer != 0)
			{
				new ThreadDestroy(m_s64VideoPlayer).start();
			}
			m_s64VideoPlayer = 0;
		}
	}

	public void setZoom(float fScaleFactor)
	{
		if(m_s64VideoPlayer != 0)
		{
			NetCore.VSZoom(m_s64VideoPlayer, fScaleFactor);
		}
	}

	public void setMove(float fShiftX, float fShiftY)
	{
		if(m_s64VideoPlayer != 0)
		{
			NetCore.VSMove(m_s64VideoPlayer, fShiftX, fShiftY);
		}
	}

	/**
	 * Closes the player handle passed in by destroy off the calling thread. The field holds that
	 * player handle despite its name.
	 */
	class ThreadDestroy extends Thread
	{
		long	m_s64NetManageBase;

		ThreadDestroy(long s64NetManageBase)
		{
			this.m_s64NetManageBase = s64NetManageBase;
		}

		@Override
		public void run()
		{
			NetCore.VSCloseHandle(m_s64NetManageBase);
		}
	}
}
