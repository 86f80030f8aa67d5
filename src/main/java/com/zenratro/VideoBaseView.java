/*
 * Abstract FrameLayout base for video panels. It fixes the command codes and stream constants that
 * callers exchange with a panel, and it declares the playback, border, PTZ and audio-state
 * operations each subclass must supply. Optional features such as zoom, audio, capture, recording
 * and network setup get no-op, false or -1 defaults, so a subclass overrides only what it
 * supports.
 */
package com.zenratro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.MaApplication;
import com.tech.struct.StructNetInfo;

/**
 * 描述: 视频类基类
 */
public abstract class VideoBaseView extends FrameLayout {

    /**
     * Built from the application's package name, so it differs between installed apps.
     */
    public static final String BROADCAST_FLAG = MaApplication.getAppPackageName() + ".VideoBaseView";

    /**
     * Command codes; nothing in the base class sends them.
     */
    public static final int CMD_PLAY_CLICK = 1;//回放模式播放一个视频
    public static final int CMD_LONG_CLICK = 2;//长按
    public static final int CMD_REMOTELY_CLICK = 3;//远程监控
    public static final int CMD_LOCAL_CLICK = 4;//本地回放

    //字符串常量数据
    public static final String DATA_VIDEO_PLAY = "DATA_VIDEO_PLAY";//视频播放事件

    /**
     * Values for the public m_s32VideoStream, which getVideoStreamMode returns. It is not set
     * here, so it reads 0, low definition, until a subclass or caller changes it.
     */
    public static final int CMD_VIDEO_STREAM_LD = 0;//低清
    public static final int CMD_VIDEO_STREAM_HD = 1;//高清

    //当前视频流状态：0低清1高清
    public int m_s32VideoStream;

    public VideoBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoBaseView(Context context) {
        super(context);
    }

    /**
     * 切换高清低清【该方法无效】
     */
    public void changeMode(int s32Type) {
    }

    /**
     * 添加回调
     */
    public void setICallBack(ICallBack iCallBack) {
    }

    /**
     * Callers register it through setICallBack, which the base class ignores, so events come only
     * from subclasses that override it.
     */
    public interface ICallBack {
        void onVideoCallBack(int s32ViewIndex, int s32CMD);
    }

    /**暂停播放*/
    public abstract void pausePlayback();

    /**
     * 设置是否显示边框
     * @param bIsShow true显示
     * */
    public abstract void setShowBorder(boolean bIsShow);

    /**
     * 视频实时播放
     */
    public abstract void startRealPlayMain();

    /**
     * 设置回放时间
     *
     * @param baseID      设备信息
     * @param s32Channel  通道
     * @param s32Stream   码流
     * @param s16Filetype 文件类型
     * @param byPlayHour  播放时间
     * @param byHour      小时
     * @param s8MinStart  开始分钟
     */

    public abstract void setWaitReplayTime(String baseID, int s32Channel, int s32Stream, short s16Filetype, byte byPlayHour, byte byHour, int s8MinStart);

    //获取视频流的状态
    public int getVideoStreamMode() {
        return m_s32VideoStream;
    }

    public abstract void startRealPlay();

    public abstract boolean isPlay();

    public abstract void stopReplay();

    public abstract void stopPlayReal();

    /**
     * 设置云台
     */
    public abstract void setPtzCtrl(boolean bIsPtzCtrl);

    /**
     * 放大缩小
     */
    public void setZoomCtrl(boolean bIsZoomCtrl) {
    }

    /**
     * 打开音频
     */
    public boolean openAudio() {
        // Reports failure by default, as closeAudio does.
        return false;
    }

    /**
     * 关闭音频
     */
    public boolean closeAudio() {
        return false;
    }

    /**
     * 云台向左
     */
    public void setPtzLeft() {
    }

    /**
     * 云台向右
     */
    public void setPtzRight() {
    }

    /**
     * 云台向下
     */
    public void setPtzBottom() {
    }

    /**
     * 云台向上
     */
    public void setPtzTop() {
    }


    /**
     * 是否静音
     */
    public void setSilent(boolean isSilent) {
    }

    /**
     *获取音频开启状态
     */
    public abstract boolean isAudio();

    /**
     * 截屏
     */
    public void shotScreen() {
    }

    /**
     * Like the other empty methods here, a no-op unless a subclass overrides it.
     */
    public void destroy() {
    }

    public void startRecord() {
    }

    public void stopRecord() {
    }

    /**
     * Reports not recording unless overridden.
     */
    public boolean isRecord() {
        return false;
    }

    public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener , int viewNumberCount) {
    }

    /**
     * Returns -1 by default and starts no recording.
     */
    public int startRecordVideo() {
        return -1;
    }

    public void stopRecordVideo() {
    }

    /**
     * 监听回调
     */
    public interface OnVideoClickListener {
        void setOnClick(int i,int isVideoExtendView);
    }

    public void setNetInfo(StructNetInfo structNetInfo) {
    }

    /**
     * 设置网络句柄
     *
     * @param lP2PHandle
     */
    public void setNetManage(final long lP2PHandle) {
    }

    /**
     * No-op by default, like setNetManage and setNetInfo.
     */
    public void setNetManageAll(final long lP2PHandle) {
    }
}
