/*
 * Shows a set of camera RealView objects one at a time in a paging view. The set can wrap around.
 * It starts, stops, records, captures and switches audio and talkback for whichever camera is
 * selected. setReal must run before onActivityCreated, because ThreadAdd reads m_realView. That
 * thread fills m_listViews and posts message 0. The handler then attaches the adapter, jumps to
 * the selected item and may start playback. Each page change stops the old camera and starts
 * DisappearThread, which posts message 1 after 500 ms to swap borders and play the new camera.
 * m_bIsCanOpenVideo gates every playback start, and m_s32VolumeNum is shared between preview audio
 * and talkback.
 */
package com.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.cyrevik.R;
import com.tech.custom.CallBackResultListener;
import com.tech.struct.StructNetInfo;
import com.util.FileUtil;
import com.util.FixedSpeedScroller;
import com.view.RealView;
import com.view.TalkBack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 单屏预览
 */
public class MaMySingleRealFragMent extends Fragment {
    private List<View> m_listViews;
    private ScrollViewPager m_viewPager;
    private RealView[] m_realView;
    private AdapterViewPager m_adapterViewPager;
    private LinearLayout m_layoutVideo;
    /**
     * Flipped on every call to setPtzCtrl(boolean, int) whatever its argument, so it only tracks
     * how many times that method has been called, odd or even.
     */
    private boolean m_bIsPtzCtrl;                    //判断是否点击转动按钮
    private FixedSpeedScroller m_fixedSpeedScroller; //滑动时间
    private boolean m_bIsLandScape;
    /**
     * Index into m_realView, not a pager position; the pager position is reduced modulo the view
     * count before it is stored here.
     */
    private int m_s32Select;                    //选中第几个视频
    private int m_s32PlayType;          //播放视频格式
    /**
     * Playback gate: each playback start sets it false, and stopping a view, finishing setup or
     * the 500 ms click timer sets it true again, so one stop allows one start.
     */
    private boolean m_bIsCanOpenVideo;  //等待页面加载完成，再打开视频
    private TalkBack m_talkBack;
    private String m_strDid;

    public MaMySingleRealFragMent() {

    }

    private int m_s32VolumeNum = -1;                    //打开音频的视频序号，-1 表示未打开

    //录像相关变量
    private boolean m_bIsAutoRecord;                    //点击预览，是否自动录像
    private boolean m_bIsRecording;                    //是否正在录像
    private Timer m_autoRecordTimer;                    //录像定时器
    private int m_s32RecordChannel = -1;                //正在录像的通道
    private static final int RECORD_TIME_SECOND = 60;          //录像时间60秒
    /**
     * The handler plays only when this is true; setIsAutoPlay sets it, while resetData and
     * onDestroyView clear it.
     */
    private boolean m_bIsAutoPlay;                      //自动播放，因为预览要延时等待view加载完成
    private boolean m_bIsViewCreated;                  //view是否加载完成
    /**
     * Holds the index from setSelect until the first onPageSelected, so the callback caused by the
     * handler's own setCurrentItem does not stop the camera it is about to show.
     */
    private int m_s32FirstSelect = -1;
    private int m_s32TakePicCount;                      //记录抓拍第几张图片
    private CallBackResultListener m_callBackResultListener;    //回调接口
    private int m_s32Timer = 60;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fregment_ma_single_video, container, false);
        m_layoutVideo = (LinearLayout) view.findViewById(R.id.layout_video);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        m_listViews = new ArrayList<View>();
        // The pager is created in code and added to layout_video rather than inflated, so
        // ScrollViewPager can be used.
        m_viewPager = new ScrollViewPager(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        m_viewPager.setLayoutParams(params);
        m_adapterViewPager = new AdapterViewPager();
        m_layoutVideo.addView(m_viewPager);

        try {
            // Reflection swaps ViewPager's private scroller for FixedSpeedScroller; if the field
            // lookup or set fails, the exception is only printed and the default scroller stays.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            m_fixedSpeedScroller = new FixedSpeedScroller(m_viewPager.getContext(), new AccelerateInterpolator());
            mField.set(m_viewPager, m_fixedSpeedScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Captured before m_s32Select is overwritten, so message 1 can carry both the old
                // and the new index.
                int previous = m_s32Select;
                // Marker unset means a real swipe, so the camera on screen, and any recording it
                // has, is stopped and the gate reopened; a set marker means the handler's initial
                // jump, which only clears the marker.
                if (m_s32FirstSelect == -1) {
                    if (m_realView[m_s32Select].isPlay()) {
                        m_realView[m_s32Select].stopPlayReal();
                        if (m_realView[m_s32Select].isRecord()) {
                            m_realView[m_s32Select].stopRecordVideo();
                        }
                    }

                    m_bIsCanOpenVideo = true;
                } else {
                    m_s32FirstSelect = -1;
                }

                // Maps the virtual pager position back to a camera; for example with 4 views,
                // position 203 gives 203 % 4 = 3.
                m_s32Select = position % m_realView.length;

                int next = m_s32Select;
                m_realView[m_s32Select].refresh();

                //延迟更新边框并打开新选中的视频
                Thread thread = new Thread(new DisappearThread(previous, next));
                thread.start();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        m_bIsViewCreated = true;
        // m_bIsViewCreated is set before ThreadAdd starts, because the handler drops messages
        // while it is false.
        new ThreadAdd().start();
        m_bIsCanOpenVideo = true;

    }

    /**
     * 设置回调接口
     *
     * @param callBackListener
     */
    public void setCallBackListener(CallBackResultListener callBackListener) {
        m_callBackResultListener = callBackListener;
    }

    /**
     * Must be called before message 0 is handled, so the first onPageSelected is recognised as the
     * initial jump.
     */
    public void setSelect(int s32Select) {
        m_s32FirstSelect = s32Select;
        m_s32Select = m_s32FirstSelect;
    }

    /**
     * Each view is detached from any earlier parent so the adapter can add it to the pager, and
     * all borders start hidden.
     */
    public void setReal(RealView[] realView, int s32PlayType) {
        m_s32PlayType = s32PlayType;

        m_realView = realView;

        for (int i = 0; i < m_realView.length; i++) {
            m_realView[i].setShowBorder(false);
            if (m_realView[i].getParent() != null) {
                ((ViewGroup) m_realView[i].getParent()).removeView(m_realView[i]);
            }
        }
    }

    /**
     * Only returns the selected index; it stops nothing.
     */
    public int setStop() {
        return m_s32Select;
    }

    /**
     * Message 0 comes from ThreadAdd, since what defaults to 0; message 1 comes from
     * DisappearThread with arg1 as the previous index and arg2 as the next index.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            //页面没有加载完成 退出视频预览
            if (!m_bIsViewCreated || m_callBackResultListener == null || m_callBackResultListener.onResultCallBack(0, 0, null) != 0) {
                return;
            }

            // Both message kinds need a created view, a registered listener and a callback result
            // of 0; any other result drops the message.
            if (msg.what != 1) {
                m_viewPager.setAdapter(m_adapterViewPager);
                // When paging wraps, starts far from position 0 so the user can swipe left as well
                // as right. Example: with 4 views and m_s32Select 2, item 4*50+2 = 202, and
                // 202 % 4 = 2 keeps the same camera selected.
                int s32Item = m_listViews.size() > 2 ? m_listViews.size() * 50 + m_s32Select : m_s32Select;
                // The pager sends no onPageSelected for the item it already shows, so the
                // first-select marker is cleared here.
                if (m_viewPager.getCurrentItem() == s32Item) {
                    m_s32FirstSelect = -1;
                }
                m_viewPager.setCurrentItem(s32Item);

                // Starts playback only if auto play is on, and uses up the gate so a later message
                // cannot start it twice.
                if (m_bIsCanOpenVideo && m_bIsAutoPlay) {
                    playThread(m_s32Select);
                    m_bIsCanOpenVideo = false;
                }
            } else {
                // As written, the border goes on the previous index and is hidden on the new one,
                // and playback starts on the new one (arg2).
                m_realView[msg.arg1].setShowBorder(true);
                m_realView[msg.arg2].setShowBorder(false);

                if (m_bIsCanOpenVideo && m_bIsAutoPlay) {
                    playThread(msg.arg2);
                    m_bIsCanOpenVideo = false;
                }
            }
        }
    };

    /**
     * 点击预览
     *
     * @param s32Index    未使用
     * @param s32Select   选择哪个视频
     * @param s32PlayType 播放类型
     */
    public void onClickView(int s32Index, int s32Select, int s32PlayType) {
        // If the clicked camera is already playing, it is left alone and only the gate reopens
        // after 500 ms on a Timer thread; otherwise it plays at once if the gate is open.
        m_s32PlayType = s32PlayType;
        if (m_realView[s32Select].isPlay()) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    m_bIsCanOpenVideo = true;
                }
            }, 500);
        } else {
            if (m_bIsCanOpenVideo) {
                playThread(s32Select);
                m_bIsCanOpenVideo = false;
            }
        }


    }


    /**
     * 播放视频线程
     *
     * @param s32Num 选择哪个视频
     */
    public void playThread(final int s32Num) {
        // The start call runs on a background thread; an index outside m_realView does nothing,
        // and when auto record is on the pre-record variant is started instead of plain playback.
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                if (s32Num >= 0 && s32Num < m_realView.length) {
                    if (!m_bIsAutoRecord) {
                        m_realView[s32Num].startRealPlay();
                    } else {
                        //预先录像
                        m_realView[s32Num].startRealPreRecordPlay();
                    }
                }
                return null;
            }
        };
        task.execute();
    }

    @Override
    public void onDestroyView() {
        // Clearing m_bIsViewCreated makes the handler ignore any message still queued from
        // ThreadAdd or DisappearThread.
        m_layoutVideo.removeAllViewsInLayout();
        m_listViews.clear();
        m_bIsViewCreated = false;
        m_bIsAutoPlay = false;
        m_bIsAutoRecord = false;
        m_bIsRecording = false;
        super.onDestroyView();
    }

    /**
     * Detaches every camera view from the pager and layout and drops the adapter and list, so the
     * RealView objects can be attached elsewhere.
     */
    public void onStopBackGroundRun() {
        m_viewPager.removeAllViewsInLayout();
        m_layoutVideo.removeAllViewsInLayout();
        m_listViews.clear();
        m_adapterViewPager = null;
    }


    /**
     * Copies m_realView into m_listViews in array order, then posts message 0; the pager adapter
     * reads that list.
     */
    class ThreadAdd extends Thread {
        @Override
        public void run() {
            for (int i = 0; i < m_realView.length; i++) {
                m_listViews.add(m_realView[i]);
            }

            handler.sendMessage(new Message());
        }
    }

    public void setLandScape(boolean bIsLandScape) {
        this.m_bIsLandScape = bIsLandScape;
    }


    /**
     * Serves the same few RealView objects for every position; destroyItem does nothing, so pages
     * are never detached when they scroll away.
     */
    private class AdapterViewPager extends PagerAdapter {
        public AdapterViewPager() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            // With one or two views the pages do not wrap; any other size reports
            // Integer.MAX_VALUE, so position % size cycles through the cameras without end.
            if (m_listViews.size() == 1 || m_listViews.size() == 2) {
                return m_listViews.size();
            } else {
                return Integer.MAX_VALUE;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // One view backs many positions, so it is removed from wherever it currently sits
            // before being added at index 0.
            if (m_listViews.get(position % m_listViews.size()).getParent() != null) {
                ((ViewGroup) m_listViews.get(position % m_listViews.size()).getParent()).removeView((View) m_listViews.get(position % m_listViews.size()));
            }
            ((ViewPager) container).addView(m_listViews.get(position % m_listViews.size()), 0);
            return m_listViews.get(position % m_listViews.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, which is why instantiateItem returns the view.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }

    /**
     * Lets the fragment switch off swiping, for example while the PTZ joystick is in use, by
     * refusing both touch handling and touch interception.
     */
    public class ScrollViewPager extends ViewPager {
        private boolean m_bIsCanScroll = true;

        public ScrollViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ScrollViewPager(Context context) {
            super(context);
        }

        public void setIsCanScroll(boolean isCanScroll) {
            this.m_bIsCanScroll = isCanScroll;
        }

        @Override
        public void scrollTo(int x, int y) {
            super.scrollTo(x, y);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Returning false with scrolling off lets the touch reach the child RealView instead
            // of moving the page.
            if (m_bIsCanScroll) {
                return super.onTouchEvent(ev);
            }
            return false;
        }

        @Override
        public void setCurrentItem(int item, boolean smoothScroll) {
            super.setCurrentItem(item, smoothScroll);
        }

        @Override
        public void setCurrentItem(int item) {
            super.setCurrentItem(item);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (m_bIsCanScroll) {
                return super.onInterceptTouchEvent(ev);
            }
            return false;
        }
    }

    /**
     * Carries the old and new camera index to the handler after a delay, so the new page has
     * settled before its border changes and playback starts.
     */
    public class DisappearThread implements Runnable {
        int m_s32Previous;
        int m_s32Next;

        public DisappearThread(int previous, int next) {
            m_s32Previous = previous;
            m_s32Next = next;
        }

        @Override
        public void run() {
            try {
                // An interrupt during the wait is printed and no message is sent, so that page
                // change gets no border swap or playback.
                Thread.sleep(500);
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = m_s32Previous;
                msg.arg2 = m_s32Next;
                handler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopVideo() {
        // Stops the selected camera and any recording on it, then reopens the gate so the next
        // play request is allowed.
        m_realView[m_s32Select].stopPlayReal();
        if (m_realView[m_s32Select].isRecord()) {
            m_realView[m_s32Select].stopRecordVideo();
        }
        m_bIsCanOpenVideo = true;
    }

    public void setTalkBack(TalkBack talkBack, int s32VolumeNum) {
        // Stores which camera's audio is open, or -1 for none, so clickTalkBack knows what to
        // close before talkback.
        this.m_talkBack = talkBack;
        this.m_s32VolumeNum = s32VolumeNum;
        this.m_talkBack.setTalkBackListener(new TalkBack.TalkBackListener() {
            @Override
            public void onTalkBackCallBack(int s32Value, int s32Bit) {
            }
        });
    }

    public void setTalkBackNetInfo() {
    }

    public int getVolumeNum() {
        // Returns -1 when no preview audio is open.
        return m_s32VolumeNum;
    }


    public void setIsAutoPlay(boolean isAutoPlay) {
        m_bIsAutoPlay = isAutoPlay;
    }

    public void setDeviceId(String strDeviceId) {
        this.m_strDid = strDeviceId;
    }

    /**
     * 对讲开关，对讲与视频音频共用，打开对讲前先关闭音频
     *
     * @param stopTalkBtn
     */
    public void clickTalkBack(View stopTalkBtn) {
        // m_s32VolumeNum -1 means no preview audio is open; talkback and preview audio share the
        // audio path, so with audio open it is closed first, and talkback starts only once that
        // view's audio is closed.
        if (m_s32VolumeNum == -1) {
            // With no preview audio open, the button toggles talkback, and the icon changes only
            // when play or stop reports success and a button was given.
            if (!m_talkBack.isPlay()) {
                StructNetInfo netInfo = new StructNetInfo();
                netInfo.setDid(m_strDid);
                m_talkBack.setNetInfo(netInfo);
                if (m_talkBack.play() && stopTalkBtn != null) {
                    stopTalkBtn.setBackgroundResource(R.drawable.video_talkback_open);
                }
            } else {
                if (m_talkBack.stop() && stopTalkBtn != null) {
                    stopTalkBtn.setBackgroundResource(R.drawable.video_talkback_close);
                }
            }
        } else {
            // If the view's audio is already off, or closing it succeeds, the index is cleared and
            // talkback starts; if closing fails, nothing else happens.
            if (!m_realView[m_s32VolumeNum].isAudio() || m_realView[m_s32VolumeNum].closeAudio()) {
                m_s32VolumeNum = -1;
                StructNetInfo netInfo = new StructNetInfo();
                netInfo.setDid(m_strDid);
                m_talkBack.setNetInfo(netInfo);
                if (m_talkBack.play() && stopTalkBtn != null) {
                    stopTalkBtn.setBackgroundResource(R.drawable.video_talkback_open);
                }
            }

        }
    }

    /**
     * 截屏
     */
    public void shotSreen() {
        // FileUtil.getImage runs only when the capture on the selected camera reports success.
        if (m_realView[m_s32Select].shotScreen()) {
            //保存图片
            FileUtil.getImage();
        }
    }


    /**
     * 录像
     *
     * @param video
     * @return 是否开始录像
     */
    public boolean recordVideo(View video) {
        // Returns true only when a new recording starts with result 0; stopping an active
        // recording, or a failed start, returns false.
        boolean bIsRecord = false;
        //判断视频是否正在录制，没有则录制 有则停止
        if (m_realView[m_s32Select].isRecord()) {
            m_realView[m_s32Select].stopRecordVideo();
        } else {
            int result = m_realView[m_s32Select].startRecordVideo();
            if (result == 0) {
                bIsRecord = true;
            }
        }

        return bIsRecord;
    }

    /**
     * 预览页面音频设置
     *
     * @param audio
     */
    public void setAudio(View audio) {
        //判断是否在对讲
        if (!m_talkBack.isPlay()) {
            //判断是否已打开音频
            if (!m_realView[m_s32Select].isAudio()) {
                //判断播放音频成功
                if (m_realView[m_s32Select].openAudio()) {
                    // The icon follows the result, not the request, so a failed open keeps the
                    // open-audio icon.
                    if (audio != null)
                        audio.setBackgroundResource(R.drawable.video_mode_close_audio);
                    // Recording the index lets clickTalkBack close exactly this camera's audio
                    // later.
                    m_s32VolumeNum = m_s32Select;
                } else {
                    if (audio != null)
                        audio.setBackgroundResource(R.drawable.video_mode_open_audio);
                }

            } else {
                //是否关闭音频
                if (m_realView[m_s32Select].closeAudio()) {
                    if (audio != null)
                        audio.setBackgroundResource(R.drawable.video_mode_open_audio);
                    m_s32VolumeNum = -1;
                } else {
                    if (audio != null)
                        audio.setBackgroundResource(R.drawable.video_mode_close_audio);
                }
            }
        } else {
            // While talkback is playing it is stopped first, since both share the audio path; the
            // camera's audio is then opened, and a failed open leaves the icon unchanged.
            if (m_talkBack != null) {
                m_talkBack.stop();
            }
            if (!m_realView[m_s32Select].isAudio()) {
                if (m_realView[m_s32Select].openAudio()) {
                    if (audio != null)
                        audio.setBackgroundResource(R.drawable.video_mode_close_audio);
                    m_s32VolumeNum = m_s32Select;
                }
            }
        }
    }

    /**
     * 单屏预览 音频图标设置
     *
     * @param audio
     */
    public void setAudioIcon(View audio) {
        //判断是否在对讲
        if (!m_talkBack.isPlay()) {
            //判断是否已打开音频
            if (!m_realView[m_s32Select].isAudio()) {
                //判断播放音频成功
                if (m_realView[m_s32Select].openAudio()) {
                    // Same open/close logic as setAudio, but with the index_qqgroup drawables used
                    // on this screen.
                    if (audio != null)
                        audio.setBackgroundResource(R.drawable.index_qqgroup);
                    m_s32VolumeNum = m_s32Select;
                } else {
                    if (audio != null)
                        audio.setBackgroundResource(R.drawable.index_qqgroup_off);
                }

            } else {
                //是否关闭音频
                if (m_realView[m_s32Select].closeAudio()) {
                    if (audio != null)
                        audio.setBackgroundResource(R.drawable.index_qqgroup_off);
                    m_s32VolumeNum = -1;
                } else {
                    if (audio != null)
                        audio.setBackgroundResource(R.drawable.index_qqgroup);
                }
            }
        } else {
            // Talkback is stopped before preview audio is opened, as in setAudio.
            if (m_talkBack != null) {
                m_talkBack.stop();
            }
            if (!m_realView[m_s32Select].isAudio()) {
                if (m_realView[m_s32Select].openAudio()) {
                    if (audio != null)
                        audio.setBackgroundResource(R.drawable.index_qqgroup);
                    m_s32VolumeNum = m_s32Select;
                }
            }
        }
    }

    /**
     * @param bIsCanScroll 是否启用摇杆，启用时禁止页面滑动
     * @param s32Type      摇杆方式
     * @return
     */
    public boolean setPtzCtrl(boolean bIsCanScroll, int s32Type) {
        // The return value comes from this toggle, not from bIsCanScroll, so callers get the
        // alternating state.
        m_bIsPtzCtrl = !m_bIsPtzCtrl;
        for (int i = 0; i < m_realView.length; i++) {
            m_realView[i].setPtzCtrl(bIsCanScroll, s32Type);
        }
        if (m_viewPager != null) {
            // Pager swiping is off while the joystick is on, so dragging on the video moves the
            // camera and not the page.
            m_viewPager.setIsCanScroll(!bIsCanScroll);
        }
        return m_bIsPtzCtrl;
    }

    /**
     * 设备pt方向变化
     *
     * @param s32Param
     * @return
     */
    public boolean setPtzCtrl(int s32Param) {
        // Only the selected camera gets the direction change; the return value is the stored
        // toggle.
        m_realView[m_s32Select].setPtz(s32Param);
        return m_bIsPtzCtrl;
    }

    public void resetData() {
        // Stops later handler messages from starting playback until setIsAutoPlay is called again.
        m_bIsAutoPlay = false;
    }


    private void stopAutoRecord() {
        // An index outside the array, including -1, stops nothing, and only a camera that is
        // recording is stopped.
        if (m_s32RecordChannel >= 0 && m_s32RecordChannel < m_realView.length) {
            if (m_realView[m_s32RecordChannel].isRecord()) {
                m_realView[m_s32RecordChannel].stopRecordVideo();
            }
        }
    }
}
