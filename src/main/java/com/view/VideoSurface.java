/*
 * Wraps one native video player handle in an OpenGL ES 2.0 surface for live view, local file
 * playback, remote playback, download, recording, snapshots, audio and PTZ. Both constructors open
 * the handle with type 4, bind it to the shared NetManageAll instance and register this view as
 * the target of native callbacks. The native side reports events through VPCallBack, which
 * forwards them to the VideoListener as listener codes and requests a redraw when a frame is
 * ready. The surface renders only on demand, so frames appear only after requestRender. Start
 * failures are posted to m_handler, which shows a tip on the main thread.
 */
package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.MaApplication;
import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManageAll;
import com.cyrevik.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.FileUtil;
import com.util.RecordFileManage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoSurface extends GLSurfaceView
{
	/**
	 * Forwards the GL surface lifecycle and draw calls into the native player, locking on this
	 * view.
	 */
	private SceneRenderer	m_Renderer;
	/**
	 * Native player handle; zero means closed or never opened, and every native call is guarded
	 * against zero, either directly or through isPlay.
	 */
	private long			m_hVideoPlayer;

	/**
	 * Receives translated player events; VPCallBack calls it without a null check, so it must be
	 * set before playback starts.
	 */
	private VideoListener	m_videoListener;

	public VideoSurface(Context context)
	{
		super(context);
		m_hVideoPlayer = NetCore.VPOpenHandle(4);
		NetCore.VPSetNetManageAll(m_hVideoPlayer, NetManageAll.getSingleton().getManageAll());
		NetCore.VPSetCallBack(m_hVideoPlayer, this);
		setEGLContextClientVersion(2);
		// Requests an RGBA 8-8-8-8 buffer with a 16-bit depth buffer and no stencil; the alpha
		// bits go with the translucent holder format below.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		m_Renderer = new SceneRenderer();
		setRenderer(m_Renderer);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		// Set after setRenderer. A frame is drawn only when requestRender is called, either from
		// VPCallBack type 1 or from refresh.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public VideoSurface(Context context, int nChannel)
	{
		super(context);
		m_hVideoPlayer = NetCore.VPOpenHandle(4);
		NetCore.VPSetNetManageAll(m_hVideoPlayer, NetManageAll.getSingleton().getManageAll());
		NetCore.VPSetCallBack(m_hVideoPlayer, this);
		setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		m_Renderer = new SceneRenderer();
		setRenderer(m_Renderer);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public void setVideoListener(VideoListener listener)
	{
		m_videoListener = listener;
	}

	/**
	 * Makes listener code 25 fire once, on the first frame; it is set only in VPCallBack and never
	 * cleared in this class.
	 */
	private boolean m_IsPrePlayed;

	public void setNetInfo(StructNetInfo structNetInfo)
	{
		try
		{
			ByteArrayOutputStream BAOS;
			BAOS = structNetInfo.getByteArrayOutputStream();
			if(m_hVideoPlayer != 0)
			{
				NetCore.VPSetNetInfo(m_hVideoPlayer, BAOS.toByteArray(), BAOS.size());
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	public boolean isPlay()
	{
		if(m_hVideoPlayer == 0)
		{
			return false;
		}

		boolean bIsPlay;
		bIsPlay = NetCore.VPIsPlay(m_hVideoPlayer);
		return bIsPlay;
	}

	public boolean isAudio()
	{
		if(m_hVideoPlayer == 0)
		{
			return false;
		}

		boolean bIsAudio;
		bIsAudio = NetCore.VPIsAudio(m_hVideoPlayer);
		return bIsAudio;
	}

	/**
	 * Resumes only when not playing: continuePlay runs first, then live playback starts.
	 */
	public void continueSubVideo(int nChannel)
	{
		if(isPlay())
		{
			return;
		}

		continuePlay();
		startPlayReal(nChannel);
	}

	/**
	 * Mirror of continueSubVideo: it acts only while playing, pausing first and then stopping live
	 * playback.
	 */
	public void pauseSubVideo(int nChannel)
	{
		if(isPlay() == false)
		{
			return;
		}

		pausePlay();
		stopPlayReal(nChannel);
	}

	public void startPlayLocalFile(String sFileFullName)
	{
		// Stops any running local playback before a new file starts.
		stopPlayLocalFile();

		File file = new File(sFileFullName);
		// Nothing happens for a missing file or a closed handle. A nonzero native result posts
		// arg1 = 1, which shows the connect-fail tip.
		if(m_hVideoPlayer != 0 && file.exists())
		{
			int nRet = NetCore.VPStartPlayLocalFile(m_hVideoPlayer, sFileFullName);
			if(nRet != 0)
			{
				Message msg = new Message();
				msg.arg1 = 1;
				m_handler.sendMessage(msg);
			}
		}
	}

	public void stopPlayLocalFile()
	{
		if(m_hVideoPlayer != 0)
		{
			NetCore.VPStopPlayLocalFile(m_hVideoPlayer);
		}
	}

	public void pausePlay()
	{
		if(m_hVideoPlayer != 0)
		{
			NetCore.VPPausePlay(m_hVideoPlayer);
		}
	}

	public void pausePlayback()
	{
		if(m_hVideoPlayer != 0)
		{
			NetCore.VPReqXmlPausePlayback(m_hVideoPlayer);
		}
	}

	public void continuePlay()
	{
		if(m_hVideoPlayer != 0)
		{
			NetCore.VPContinuePlay(m_hVideoPlayer);
		}
	}

	public boolean isPause()
	{
		if(m_hVideoPlayer == 0)
		{
			return false;
		}

		boolean bIsPause;
		bIsPause = NetCore.VPIsPause(m_hVideoPlayer);
		return bIsPause;
	}

	public boolean isRecord()
	{
		if(m_hVideoPlayer == 0)
		{
			return false;
		}

		boolean bIsRecord;
		bIsRecord = NetCore.VPIsRecord(m_hVideoPlayer);
		return bIsRecord;
	}

	public void startDownLoadVideoFile(int nClusterStart)
	{
		if(m_hVideoPlayer != 0)
		{
			// The target file is the local video path, then the cluster number, then
			// "Replay.h264"; cluster 12 gives "...12Replay.h264". On failure the message keeps
			// arg1 = 0, so the handler shows the download-fail tip.
			int nRet = NetCore.VPStartDownLoadVideoFile(m_hVideoPlayer, nClusterStart, MaApplication.getLocalVideoPath() + nClusterStart + "Replay.h264");
			if(nRet != 0)
			{
				Message msg = new Message();
				m_handler.sendMessage(msg);
			}
		}
	}

	public void startDownLoadCloudVideoFile(int nClusterStart)
	{
		if(m_hVideoPlayer != 0)
		{
			NetCore.VPStartDownLoadCloudVideoFile(m_hVideoPlayer, nClusterStart, MaApplication.getLocalVideoPath() + "Replay.h264");
		}
	}

	public void stopDownLoadVideoFile()
	{
		if(m_hVideoPlayer != 0)
		{
			NetCore.VPStopDownLoadVideoFile(m_hVideoPlayer);
		}
	}

	/**
	 * Returns the native result when recording is attempted. Returns 0 when not playing (after a
	 * tip) or when the memory check fails (without a tip).
	 */
	public int startRecordVideo()
	{
		if(isPlay())
		{
			if(RecordFileManage.checkRecordMemory())
			{
				int nRet = NetCore.VPStartRecordVideo(m_hVideoPlayer, MaApplication.getLocalVideoPath());
				if(nRet == 0)
				{
					ToastUtil.showToastTips(R.string.video_take_video_success);
				}

				return nRet;
			}
			else
			{
				return 0;
			}
		}
		else
		{
			ToastUtil.showToastTips(R.string.video_open_please);
		}

		return 0;
	}

	public void stopRecordVideo()
	{
		if(m_hVideoPlayer != 0)
		{
			NetCore.VPStopRecordVideo(m_hVideoPlayer);
		}
		ToastUtil.showToastTips(R.string.video_take_video_finish);
	}

	public boolean shotScreen()
	{
		if(isPlay())
		{
			// Starts at 1 so that a closed handle counts as failure.
			int nRet = 1;
			if(m_hVideoPlayer != 0)
			{
				nRet = NetCore.VPShotScreen(m_hVideoPlayer, FileUtil.getPicPath2());
			}

			return nRet == 0 ? true : false;
		}
		else
		{
			ToastUtil.showToastTips(R.string.video_open_please);
			return false;
		}
	}

	/**
	 * Same capture as shotScreen, but it shows no tip when nothing is playing.
	 */
	public boolean shotScreenEx()
	{
		if(isPlay())
		{
			int nRet = 1;
			if(m_hVideoPlayer != 0)
			{
				nRet = NetCore.VPShotScreen(m_hVideoPlayer, FileUtil.getPicPath2());
			}
			return nRet == 0 ? true : false;
		}
		else
		{
			return false;
		}
	}

	public void refresh()
	{
		requestRender();
	}

	/**
	 * Translates native callback types to listener codes: 0 becomes 2 (only while playing), 3
	 * becomes 15, 4 becomes 16, 6 becomes 17 and 7 becomes 18. Types 2 and 5, and any unknown
	 * type, are ignored.
	 */
	public void VPCallBack(int nCbType, int nCbParaNum)
	{
		if(nCbType == 0)
		{
			if(isPlay())
			{
				m_videoListener.onVideoCallBack(2, 0);
			}
		}
		else if(nCbType == 1)
		{
			// A new frame sends code 1 and then code 27 with the native parameter, and a redraw is
			// requested.
			m_videoListener.onVideoCallBack(1, 0);
			m_videoListener.onVideoCallBack(27, nCbParaNum);

			requestRender();
			if(m_IsPrePlayed == false)
			{
				m_videoListener.onVideoCallBack(25, 0);
				m_IsPrePlayed = true;
			}
		}
		else if(nCbType == 2)
		{
		}
		else if(nCbType == 3)
		{
			m_videoListener.onVideoCallBack(15, nCbParaNum);
		}
		else if(nCbType == 4)
		{
			m_videoListener.onVideoCallBack(16, nCbParaNum);
		}
		else if(nCbType == 6)
		{
			m_videoListener.onVideoCallBack(17, nCbParaNum);
		}
		else if(nCbType == 7)
		{
			m_videoListener.onVideoCallBack(18, 0);
		}
	}

	public void startPlayReal(int nChannel)
	{
		// Live playback needs both the player handle and the shared network manager to be open. On
		// failure the default arg1 = 0 message shows the download-fail tip, and the listener, if
		// set, gets codes 1 and 4.
		if(m_hVideoPlayer != 0 && NetManageAll.getSingleton().getManageAll() != 0)
		{
			int nRet = NetCore.VPStartPlayReal(m_hVideoPlayer);
			if(nRet != 0)
			{
				Message msg = new Message();
				m_handler.sendMessage(msg);
				if(m_videoListener != null)
				{
					m_videoListener.onVideoCallBack(1, 0);
					m_videoListener.onVideoCallBack(4, 0);
				}
			}
		}
	}

	/**
	 * 预录像
	 */
	public void startRealPreRecordPlay(int nChannel)
	{
		// Same flow as startPlayReal, but it starts pre-record playback.
		if(m_hVideoPlayer != 0 && NetManageAll.getSingleton().getManageAll() != 0)
		{
			int nRet = NetCore.VPStartPlayRealPre(m_hVideoPlayer);
			if(nRet != 0)
			{
				Message msg = new Message();
				m_handler.sendMessage(msg);
				if(m_videoListener != null)
				{
					m_videoListener.onVideoCallBack(1, 0);
					m_videoListener.onVideoCallBack(4, 0);
				}
			}
		}
	}

	public void stopPlayReal(int nChannel)
	{
		// The isPlay check also covers a closed handle, because isPlay returns false for zero.
		if(isPlay() == false)
		{
			return;
		}

		if(NetManageAll.getSingleton().getManageAll() != 0)
		{
			NetCore.VPStopPlayReal(m_hVideoPlayer);
		}
	}

	/**
	 * Created on the constructing thread, so tips posted from native callback threads show on that
	 * thread's looper. Any arg1 other than 1 shows the download-fail tip.
	 */
	private Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msgOut)
		{
			// execute the task
			if(msgOut.arg1 == 1)
			{
				ToastUtil.showToastTips(R.string.real_connect_fail);
			}
			else
			{
				ToastUtil.showToastTips(R.string.real_download_fail);
			}
		}
	};

	/**
	 * The handle is cleared only when VPCloseHandle returns 0. After a failed close, the handle is
	 * kept and later calls still reach the native player. The renderer callbacks hold the same
	 * lock, so none of them uses a handle that is being closed.
	 */
	public synchronized void finalClose()
	{
		if(m_hVideoPlayer != 0)
		{
			if(NetCore.VPCloseHandle(m_hVideoPlayer) == 0)
			{
				m_hVideoPlayer = 0;
			}
		}
	}

	public boolean openAudio(int nChannel)
	{
		// Returns false when nothing is playing or audio is already on, so a repeated call does
		// not start audio twice.
		if(isPlay() == false || isAudio() == true)
		{
			return false;
		}

		NetCore.VPStartAudio(m_hVideoPlayer);
		return true;
	}

	/**
	 * Returns false when nothing is playing or audio is already off.
	 */
	public boolean closeAudio(int nChannel)
	{
		if(isPlay() == false || isAudio() == false)
		{
			return false;
		}

		NetCore.VPStopAudio(m_hVideoPlayer);
		return true;
	}

	public void setPtz(int nType)
	{
		if(m_hVideoPlayer != 0)
		{
			NetCore.VPSetPtz(m_hVideoPlayer, nType);
		}
	}

	public void setPtzEx(int nType, int nPtzPara)
	{
		if(m_hVideoPlayer != 0)
		{
			NetCore.VPSetPtzEx(m_hVideoPlayer, nType, nPtzPara);
		}
	}

	public boolean isFast()
	{
		if(m_hVideoPlayer == 0)
		{
			return false;
		}

		boolean bIsFast;
		bIsFast = NetCore.VPIsFastMode(m_hVideoPlayer);
		return bIsFast;
	}

	public void setFast()
	{
		if(m_hVideoPlayer != 0)
		{
			NetCore.VPSetFastMode(m_hVideoPlayer);
		}
	}

	public void setNormal()
	{
		if(m_hVideoPlayer != 0)
		{
			NetCore.VPSetNormalMode(m_hVideoPlayer);
		}
	}

	public void startPlayback(String sValue, int nFilesize)
	{
		// The open request is built even when the handle is closed, but it is sent only when the
		// handle is open.
		byte[] byXmlReqStartPlayback = XmlDevice.playbackOpen(sValue, nFilesize);

		if(m_hVideoPlayer != 0)
		{
			NetCore.VPReqXmlStartPlayback(m_hVideoPlayer, byXmlReqStartPlayback, byXmlReqStartPlayback.length);
		}
	}

	public void stopPlayback()
	{
		byte[] byXmlReqStartPlayback = XmlDevice.playbackClose();

		if(m_hVideoPlayer != 0)
		{
			NetCore.VPReqXmlStopPlayback(m_hVideoPlayer, byXmlReqStartPlayback, byXmlReqStartPlayback.length);
		}
	}

	public void setWaitReplayTime(HashMap<String, String> map)
	{
		byte[] byXmlReqStartPlayback;

		// Builds a Client/PlaybackTime parameter block from the map, using the labels in
		// PlaybackTimeLabel, and sends it as a start-playback request.
		byXmlReqStartPlayback = XmlDevice.setSimpleParaNoPrefix("Client", "PlaybackTime", map, R.array.PlaybackTimeLabel);

		try
		{
			if(m_hVideoPlayer != 0)
			{
				NetCore.VPReqXmlStartPlayback(m_hVideoPlayer, byXmlReqStartPlayback, byXmlReqStartPlayback.length);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void stopTimeBarReplay(HashMap<String, String> map)
	{
		// Sends the same PlaybackTime block as setWaitReplayTime, but as a stop-playback request.
		byte[] byXmlReqStartPlayback = XmlDevice.setSimpleParaNoPrefix("Client", "PlaybackTime", map, R.array.PlaybackTimeLabel);
		try
		{
			if(m_hVideoPlayer != 0)
			{
				NetCore.VPReqXmlStopPlayback(m_hVideoPlayer, byXmlReqStartPlayback, byXmlReqStartPlayback.length);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// 实现GLSurfaceView.Renderer接口
	private class SceneRenderer implements GLSurfaceView.Renderer
	{
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			// Locks the outer view, the same monitor finalClose holds, so the zero check and the
			// native call cannot interleave with a close.
			synchronized (VideoSurface.this)
			{
				if(m_hVideoPlayer != 0)
				{
					NetCore.VPOnNdkSurfaceCreated(m_hVideoPlayer);
				}
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			synchronized (VideoSurface.this)
			{
				if(m_hVideoPlayer != 0)
				{
					NetCore.VPOnNdkSurfaceChanged(m_hVideoPlayer, width, height);
				}
			}
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			synchronized (VideoSurface.this)
			{
				if(m_hVideoPlayer != 0)
				{
					NetCore.VPOnNdkDrawFrame(m_hVideoPlayer);
				}
			}
		}
	}
}
