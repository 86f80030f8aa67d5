/*
 * A video tile widget that inflates a layout holding a spinner, play button, border, channel text,
 * seek bar, time labels and four direction arrows, and creates a VideoSurfaceVS inside the
 * real-video layout only when playback first needs it. Public methods and the surface's callback
 * both change the UI through setView, which posts messages to m_handler, so visibility and text
 * updates run on the thread that built the view. Touches are either read here as pinch-zoom and
 * drag-pan, or handed to a GestureDetector whose flings become pan-tilt commands. Each pan-tilt
 * command is followed by a timer that hides the arrow and sends a stop. Device info and the two
 * manager handles are cached, so their setters may be called before or after the surface exists.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenratro.VideoBaseView;
import com.cyrevik.R;
import com.tech.struct.StructNetInfo;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnGestureListener so the detector built in the constructor with this as listener
 * reports taps, long presses and flings back into this class.
 */
public class VideoView extends VideoBaseView implements GestureDetector.OnGestureListener
{
	private Context m_context;
	private ProgressBar m_progressBar;											//进度条
	private LinearLayout m_layoutReal, m_layoutTime;							//显示框
	private Button m_btnPlay;													//播放按钮
	private ImageView m_ivBox;													//方框
	private PlaySeekBar m_seekBar;												//进度条
	private TextView m_textView;												//文字显示
	private TextView m_tvTimeStart, m_tvTimeEnd;								//时间戳显示
	private ImageView m_ivLeft, m_ivRight, m_ivTop, m_ivBottom;					//云台控制按钮
	private GestureDetector m_detector;											//手势
	public static final int MAX_PTZ_STEP = 5000;								//云台最大遥控值
	/**
	 * Delay in milliseconds handed to Timer.schedule by setHiddenTime, so each direction command
	 * runs about 200 ms before HiddenTask sends the stop.
	 */
	public static final int PTZ_ROTATION_TIME = 200;							//云台转动时间
	/**
	 * A fling must travel more than 240 pixels along one axis, measured from its first to its last
	 * event, before onFling sends a direction.
	 */
	public static final int PTZ_SCREEN_DISTANCE = 240;							//判定云台滑动的距离
	/**
	 * These constants are msg.what codes for m_handler. They must stay distinct from each other
	 * and from the bare codes 0, 1, 3, 4 and 6 the handler also switches on, because a duplicate
	 * case label does not compile.
	 */
	public static final int TEXT_SHOW_CH = 71;									//显示通道
	public static final int TEXT_SHOW_CLEAR = 70;								//清除显示
	public static final int PROGRESS_BAR_VISIBLE = 65;							//显示加载中
	public static final int PROGRESS_BAR_GONE = 66;								//清除加载
	public static final int BUTTON_PLAY_VISIBLE = 68;							//显示播放按钮
	public static final int BUTTON_PLAY_GONE = 67;								//清除播放按钮
	public static final int IMAGE_BOX_VISIBLE = 72;								//显示边框
	public static final int IMAGE_BOX_GONE = 73;								//清除边框
	public static final int VIDEO_NO_SOURCE = 69;								//视频无信号 
	public static final int IMAGE_ALL_GONE = 20;								//清除视频方框
	public static final int IMAGE_LEFT_SHOW = 21;								//显示向左
	public static final int IMAGE_RIGHT_SHOW = 22;								//显示向右
	public static final int IMAGE_TOP_SHOW = 23;								//显示向上
	public static final int IMAGE_BOTTOM_SHOW = 24;								//显示向下
	public static final int PLAY_SUB = 74;										//子码流播放
	public static final int PLAY_MAIN = 75;										//主码流播放
	
	/**
	 * Together with m_bIsZoomEn, this flag decides in onTouchEvent whether touches go straight to
	 * the gesture detector.
	 */
	private boolean m_bIsCanPtz = false;										//是否可操作ptz
	private boolean m_bIsShowBorder = false;									//是否显示边框
	/**
	 * Set by stopPlayReal and cleared by both start methods; message 1 checks it so a late success
	 * message cannot hide the play button after a stop.
	 */
	private boolean m_bIsStopVideo = false;										//是否手动停止
	private StructNetInfo m_stNetInfo;											//设备信息
	/**
	 * Baseline for drag panning; it is moved to the latest point after each pan step, so movement
	 * is measured incrementally.
	 */
	private float m_fTouchDownX = 0f;											//单击第一个手指X值
	private float m_fTouchDownY = 0f; 											//单击第一个手指Y值
	/**
	 * Baseline finger spacing; it is reset after every zoom step, so each further step needs
	 * another 20 pixels of change.
	 */
	private float m_fDownDistance = 0f;											//双指按下时两指间的距离
	/**
	 * True from the second finger going down until ACTION_UP or ACTION_CANCEL; while set, moves
	 * are treated as pinches.
	 */
	private boolean m_bIsZoom = false; 											//是否是双击
	private boolean m_bIsZoomEn = true;											//是否可以缩放
	/**
	 * Null until initSurface runs, which is why most delegating methods check it first.
	 */
	private VideoSurfaceVS m_videoSurface; 										//视频
	private OnVideoClickListener m_onVideoClickListener; 						//视频监听
	private int m_s32VideoListenerIndex; 										//视频类型
	/**
	 * At most one hide task and its timer are pending; setHiddenTime replaces them, and the task
	 * clears both fields itself when it runs.
	 */
	private HiddenTask m_task; 													//定时隐藏控件
	private Timer m_timer;														//定时器
	/**
	 * Both handles are kept so initSurface can pass them to a surface created after the setters
	 * were called.
	 */
	private long m_s64NetManage;												//内存管理器
	private long m_s64NetManageAll;												//公共内存管理器
	
	/**
	 * The surface is not created here, only the overlay controls; playback starts later through
	 * PLAY_SUB, PLAY_MAIN or the replay and local-file methods.
	 */
	public VideoView(final Context context)
	{
		super(context);
		this.m_context = context;
		this.m_detector = new GestureDetector(this.m_context, this);
		
		//实例化
        View view = LayoutInflater.from(m_context).inflate(R.layout.view_real, null);
        m_progressBar = (ProgressBar)view.findViewById(R.id.pb_wait);
        m_layoutReal = (LinearLayout)view.findViewById(R.id.layout_real);
        m_layoutTime = (LinearLayout)view.findViewById(R.id.layout_time);
        m_btnPlay = (Button)view.findViewById(R.id.btn_play);
        m_ivBox = (ImageView)view.findViewById(R.id.iv_box);
        m_seekBar = (PlaySeekBar)view.findViewById(R.id.sb_time);
        m_textView = (TextView)view.findViewById(R.id.tv_show);
        m_tvTimeStart = (TextView)view.findViewById(R.id.tv_timeStart);
		m_tvTimeEnd = (TextView)view.findViewById(R.id.tv_timeEnd);
        m_ivLeft = (ImageView)view.findViewById(R.id.iv_left);
        m_ivRight = (ImageView)view.findViewById(R.id.iv_right);
        m_ivTop = (ImageView)view.findViewById(R.id.iv_top);
        m_ivBottom = (ImageView)view.findViewById(R.id.iv_bottom);
        
        // A tap on the play button reports code 1 with this tile's index to the listener, then
        // broadcasts DATA_VIDEO_PLAY as true.
        m_btnPlay.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				if(m_onVideoClickListener != null)
				{
					//1：单击
					m_onVideoClickListener.setOnClick(1, 
							m_s32VideoListenerIndex);
				}
				sendBroadcast(true);
			}
		});
        
        // Returning true consumes the long press, so the click handler does not also fire.
        m_btnPlay.setOnLongClickListener(new OnLongClickListener()
        {
			@Override
			public boolean onLongClick(View v)
			{
				if(m_onVideoClickListener != null)
				{
					//2：长按
					m_onVideoClickListener.setOnClick(2,
							m_s32VideoListenerIndex);
				}
				return true;
			}
		});
        
        this.addView(view, new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, 
        		LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Bound to the looper of the constructing thread; every queued UI change in this class is
	 * applied here in the order it was sent.
	 */
	@SuppressLint("HandlerLeak")
	Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Codes without a named constant (0, 1, 3, 4, 6) can arrive through the surface
			// callback set in initSurface, which forwards any code it receives.
			case 0:
			case PROGRESS_BAR_VISIBLE:
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			// Hides the spinner and play button only while no manual stop is in effect.
			case 1:
				//播放成功
				if(!m_bIsStopVideo)
				{
					m_progressBar.setVisibility(View.GONE);
					m_btnPlay.setVisibility(View.GONE);
				}
				break;
			case PROGRESS_BAR_GONE:	
				m_progressBar.setVisibility(View.GONE);
				break;
			case BUTTON_PLAY_VISIBLE:
				m_btnPlay.setVisibility(View.VISIBLE);
				break;
			case BUTTON_PLAY_GONE:
				m_btnPlay.setVisibility(View.GONE);
				break;
			case IMAGE_BOX_VISIBLE:
				m_ivBox.setVisibility(View.VISIBLE);
				break;
			case IMAGE_BOX_GONE:
				m_ivBox.setVisibility(View.GONE);
				break;
			case TEXT_SHOW_CH:
				m_textView.setVisibility(View.VISIBLE);
				break;
			case TEXT_SHOW_CLEAR:
				m_textView.setVisibility(View.GONE);
				break;
			case IMAGE_ALL_GONE:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_LEFT_SHOW:
				m_ivLeft.setVisibility(View.VISIBLE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_RIGHT_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.VISIBLE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_TOP_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.VISIBLE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_BOTTOM_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.VISIBLE);
				break;
			// Turns arg1 seconds into HH:MM:SS: 3725 gives hour 1, min (3725-3600)/60 = 2, sec
			// 3725%60 = 5, shown as "01:02:05"; hours are not capped at 24.
			case 3:
				//开始时间显示
				int hour = msg.arg1 / 3600;
				int min = (msg.arg1 - hour * 3600) / 60;
				int sec = msg.arg1 % 60;
				m_tvTimeStart.setText(String.format("%02d:%02d:%02d", hour, min, sec));
				break;
			// Same seconds-to-HH:MM:SS split as the start label, written to the end label.
			case 4:
				//结束时间显示
				int hourend = msg.arg1 / 3600;
				int minend = (msg.arg1 - hourend * 3600) / 60;
				int secend = msg.arg1 % 60;
				m_tvTimeEnd.setText(String.format("%02d:%02d:%02d", hourend, minend, secend));
				break;
			case 6:
				//更新进度条
				m_seekBar.setProgress(msg.arg1);
				break;
			// Creates the surface on this thread if needed and starts the sub stream. The label
			// shows the channel one-based, so channel 0 shows "CH1"; m_stNetInfo must already be
			// set.
			case PLAY_SUB:
				initSurface();
				m_videoSurface.startPlayReal();
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				int n = m_stNetInfo.getCh() + 1;
				m_textView.setText("CH" + n);
				break;
			// Same as PLAY_SUB, but starts the main stream; control then reaches the default
			// branch, which only breaks.
			case PLAY_MAIN:
				initSurface();
				m_videoSurface.startPlayRealMain();
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				int m = m_stNetInfo.getCh() + 1;
				m_textView.setText("CH" + m);
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	//设置点击方法监听
	@Override
	public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener, int s32ListenerIndex)
	{
		this.m_onVideoClickListener = onVideoClickListener;
		this.m_s32VideoListenerIndex = s32ListenerIndex;
	}
	
	
	//设置显示
	public void setView(int what)
	{
        // obtainMessage plus sendToTarget only queues the message, so this can be called from any
        // thread and takes effect asynchronously.
        Message message =  m_handler.obtainMessage();
        message.what = what;
        message.sendToTarget();
	}
	
	public void setView(int what, int arg1)
	{
		Message msg = m_handler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.sendToTarget();
	}
	
	public void refresh()
	{
		if(m_videoSurface != null)
		{
			m_videoSurface.refresh();
		}
	}
	
	//初始化设备信息
	@Override
	public void setNetInfo(StructNetInfo stNetInfo)
	{
		this.m_stNetInfo = stNetInfo;
		if(m_videoSurface != null)
		{
			m_videoSurface.setNetInfo(m_stNetInfo);
		}
	}
	
	@Override
	public void setNetManage(long s64NetManage)
	{
		this.m_s64NetManage = s64NetManage;
		if(m_videoSurface != null)
		{
			m_videoSurface.setNetManage(m_s64NetManage);
		}
	}
	
	@Override
	public void setNetManageAll(long s64NetManage)
	{
		this.m_s64NetManageAll = s64NetManage;
		if(m_videoSurface != null)
		{
			m_videoSurface.setNetManageAll(m_s64NetManageAll);
		}
		
	}
	
	//获取通道号
	public int getCh()
	{
		// Requires setNetInfo to have been called first.
		return m_stNetInfo.getCh();
	}
	
	//开始实时视频
	@Override
	public void startRealPlay()
	{
		// m_s32VideoStream is inherited; 0 here and 1 in startRealPlayMain record which stream was
		// requested. The first start goes through PLAY_SUB so the surface is created by the
		// handler. Later starts queue the UI changes and call the surface directly.
		m_s32VideoStream = 0;
		//停止播放false
		m_bIsStopVideo = false;
		if(m_videoSurface == null)
		{
			setView(PLAY_SUB);
		}
		else
		{
			setView(PROGRESS_BAR_VISIBLE);//显示进度条
			setView(BUTTON_PLAY_GONE);
			m_videoSurface.startPlayReal();
		}
	}
	
	@Override
	public void startRealPlayMain()
	{
		m_s32VideoStream = 1;
		//停止播放false
		m_bIsStopVideo = false;
		if(m_videoSurface == null)
		{
			setView(PLAY_MAIN);
		}
		else
		{
			setView(PROGRESS_BAR_VISIBLE);//显示进度条
			setView(BUTTON_PLAY_GONE);
			m_videoSurface.startPlayRealMain();
		}
	}
	
	//是否正在播放
	@Override
	public boolean isPlay()
	{
		if(m_videoSurface == null)
		{
			return false;
		}
		return m_videoSurface.isPlay();
	}
	
	//是否有音频
	@Override
	public boolean isAudio()
	{
		if(m_videoSurface == null)
		{
			return false;
		}
		return m_videoSurface.isAudio();
	}
	
	//打开音频
	@Override
	public boolean openAudio()
	{
		if(m_videoSurface == null)
		{
			return false;
		}
		return m_videoSurface.openAudio();
	}
	
	//关闭音频
	@Override
	public boolean closeAudio()
	{
		if(m_videoSurface == null)
		{
			return false;
		}
		return m_videoSurface.closeAudio();
	}
	
	//停止实时视频
	@Override
	public void stopPlayReal()
	{
		//从上一级停止
		m_bIsStopVideo = true;
		
		if(m_videoSurface != null && m_videoSurface.isPlay())
		{
			m_videoSurface.stopPlayReal();
			setView(PROGRESS_BAR_GONE);
			setView(BUTTON_PLAY_VISIBLE);
			setView(TEXT_SHOW_CH);
		}
	}

	//设置是否显示边框
	@Override
	public void setShowBorder(boolean bIsShowBorder)
	{
		this.m_bIsShowBorder = bIsShowBorder;
		if(m_bIsShowBorder)
		{
			setView(IMAGE_BOX_VISIBLE);
		}
		else
		{
			setView(IMAGE_BOX_GONE);
		}
	}
	
	public void setHidText()
	{
		setView(TEXT_SHOW_CLEAR);
	}
	
	//设置是否显示播放按钮
	public void setShowPlayButton(boolean bIsShowByButton)
	{
		if(bIsShowByButton)
		{
			setView(BUTTON_PLAY_VISIBLE);
		}
		else
		{
			setView(BUTTON_PLAY_GONE);
		}
	}

	//获取是否显示边框
	public boolean isShowBorder()
	{
		return m_bIsShowBorder;
	}
	
	//是否正在录像
	@Override
	public boolean isRecord()
	{
		if(m_videoSurface != null)
		{
			return m_videoSurface.isRecord();
		}
		return false;
	}	
	
	/**处理触屏事件*/
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		//先判断是否可操作PTZ，是否可缩放
		if(m_bIsCanPtz || !m_bIsZoomEn)
		{
			return m_detector.onTouchEvent(event);
		}
		
		//获取多点触控
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			//单点按下
			m_fTouchDownX = event.getX();
			m_fTouchDownY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			//多点按下
			m_fDownDistance = getDistance(event);
			m_bIsZoom = true;
			break;
		case MotionEvent.ACTION_MOVE:
			//单点或多点移动
			if(m_bIsZoom)
			{
				//多点移动（双击）
				float fDistance = 0;
				//捕捉错误数据
				try
				{
					fDistance = getDistance(event);
				} catch (Exception e)
				{
					e.printStackTrace();
					return true;
				}
				
				// Fingers closing by more than 20 px zooms by -0.02; opening by more than 20 px
				// zooms by +0.02. For example, a baseline of 300 and a current spacing of 275
				// gives 25 > 20, so -0.02 is applied and the baseline becomes 275.
				if(m_fDownDistance - fDistance > 20)
				{
					//+缩放
					setZoom(-0.02f);
					m_fDownDistance = fDistance;
					return true;
				}
				else if(m_fDownDistance - fDistance < -20)
				{
					//-缩放
					setZoom(0.02f);
					m_fDownDistance = fDistance;
					return true;
				}
				// A pinch change under 20 px falls through to the detector without zooming.
				break;
			}
			else
			{
				//单点移动
				float fMoveX = event.getX();
				float fMoveY = event.getY(); 
				// Deltas are baseline minus current. Past 10 px on either axis, the surface moves
				// by (-dx, dy): a drag of 15 right and 12 down gives dx=-15, dy=-12, so
				// setMove(15, -12) is called, with y opposite to screen direction.
				float fDistanceX = m_fTouchDownX - fMoveX;
				float fDistanceY = m_fTouchDownY - fMoveY;
				
				if(fDistanceX > 10 || fDistanceX < -10 || fDistanceY > 10 || fDistanceY < -10)
				{
					setMove(-fDistanceX, fDistanceY);
					m_fTouchDownX = fMoveX;
					m_fTouchDownY = fMoveY;
					return true;
				}
				break;
			}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			//结束
			m_bIsZoom = false;
			break;
		}
		return m_detector.onTouchEvent(event);
	}
	
	/**获取两指间距离*/
	private float getDistance(MotionEvent event)
	{
		// Euclidean distance between pointers 0 and 1; for example, points (0,0) and (30,40) give
		// 50.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);

		//平方和开根
		return (float)Math.sqrt(x * x + y * y);
	}
	

	//长按
	@Override
	public void onLongPress(MotionEvent e)
	{
		// Reports code 2, the same code the play button uses for a long click.
		if(m_onVideoClickListener != null)
		{
			m_onVideoClickListener.setOnClick(2,
					m_s32VideoListenerIndex);
		}
	}
	
	//点击
	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		// Reports code 1 and returns false.
		if(m_onVideoClickListener != null)
		{
			m_onVideoClickListener.setOnClick(1,
					m_s32VideoListenerIndex);
		}
		
		return false;
	}
	
	@Override
	public boolean onDown(MotionEvent e)
	{
		// Returning true on the down event claims the gesture, so the detector keeps receiving the
		// rest of it and can report taps and flings.
		return true;
	}

	//当打出
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		// Acts only when a surface exists and pan-tilt is on while zoom is off. Horizontal travel
		// is tested before vertical, so a diagonal fling past 240 px on both axes moves left or
		// right. For example, a start x of 500 and an end x of 200 gives 300 > 240, so it pans
		// left.
		if(m_videoSurface != null)
		{
			//测试移动
			if(m_bIsCanPtz && !m_bIsZoomEn)
			{
				if(e1.getX() - e2.getX() > PTZ_SCREEN_DISTANCE)
				{
					setPtzLeft();
					return true;
				}
				else if(e1.getX() - e2.getX() < -PTZ_SCREEN_DISTANCE)
				{
					setPtzRight();
					return true;
				}
				else if(e1.getY() - e2.getY() > PTZ_SCREEN_DISTANCE)
				{
					setPtzTop();
					return true;
				}
				else if(e1.getY() - e2.getY() < -PTZ_SCREEN_DISTANCE)
				{
					setPtzBottom();
					return true;
				}
			}
		}
		return false;
	}

	//按住不动
	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	//滚动（好像不能用)
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		// Returning false leaves scroll events unhandled; dragging is handled in onTouchEvent
		// instead.
		return false;
	}
	
	//向左移动
	@Override
	public void setPtzLeft()
	{
		// Each direction method sends a command, shows only its own arrow and restarts the 200 ms
		// stop timer, so repeated flings extend the motion instead of stacking stops.
		setPtz(1);
		setView(IMAGE_LEFT_SHOW);
		setHiddenTime(PTZ_ROTATION_TIME);
	}
	
	//向右移动
	@Override
	public void setPtzRight()
	{
		setPtz(2);
		setView(IMAGE_RIGHT_SHOW);
		setHiddenTime(PTZ_ROTATION_TIME);
	}
	
	//向上移动
	@Override
	public void setPtzTop()
	{
		setPtz(3);
		setView(IMAGE_TOP_SHOW);
		setHiddenTime(PTZ_ROTATION_TIME);
	}
	
	//向下移动
	@Override
	public void setPtzBottom()
	{
		setPtz(4);
		setView(IMAGE_BOTTOM_SHOW);
		setHiddenTime(PTZ_ROTATION_TIME);
	}
	
	/**
	 * Type-5 devices get the code as is, including the 0 sent by HiddenTask. Other devices get
	 * remapped codes (1→4, 2→1, 3→2, 4→3) with 200 as the second argument, so code 0 matches no
	 * case and sends nothing to them. The surface must exist.
	 */
	private void setPtz(int s32Ope)
	{
		if(m_stNetInfo.getType() == 5)
		{
			m_videoSurface.setPtz(s32Ope);
		}
		else
		{
			switch (s32Ope)
			{
			case 1:
				m_videoSurface.setPtzEx(4, 200);
				break;
			case 2:
				m_videoSurface.setPtzEx(1, 200);
				break;
			case 3:
				m_videoSurface.setPtzEx(2, 200);
				break;
			case 4:
				m_videoSurface.setPtzEx(3, 200);
				break;
			default:
				break;
			}
		}
	}
	
	/**定时隐藏控件*/
	private class HiddenTask extends TimerTask
	{
		@Override
		public void run()
		{
			//清除画面方向控制
			setView(IMAGE_ALL_GONE);
			
			//停止云台转动
			setPtz(0);
			
			if (m_task != null)
			{
				m_task.cancel();
				m_task = null;
			}
			if (m_timer != null)
			{
				m_timer.cancel();
				m_timer = null;
			}
		}
	}
	
	/**
	 * Cancels any pending task and timer before scheduling, so only the latest command's stop
	 * runs. Timer(true) makes a daemon thread, and the task runs once after s32Delay milliseconds.
	 */
	private void setHiddenTime(int s32Delay)
	{
		if (m_task != null)
		{
			m_task.cancel();
			m_task = null;
		}
		if (m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
		m_task = new HiddenTask();
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32Delay);
	}
	
	//ptz控制
	@Override
	public void setPtzCtrl(boolean bIsCanPtz)
	{
		this.m_bIsCanPtz = bIsCanPtz;
	}
	
	//发送广播
	private void sendBroadcast(boolean bIsPlay)
	{
		Intent intent = new Intent();
		intent.putExtra("DATA_VIDEO_PLAY", bIsPlay);
		intent.setAction(BROADCAST_FLAG);
		m_context.sendBroadcast(intent);
	}

	@Override
	public void destroy()
	{
		if(m_videoSurface != null)
		{
			m_videoSurface.destroy();
		}
	}
	
	//初始化画面
	public void initSurface()
	{
		if(m_videoSurface == null)
		{
			m_videoSurface = new VideoSurfaceVS(m_context);
			if(m_stNetInfo != null)
			{
				m_videoSurface.setNetInfo(m_stNetInfo);
			}
			m_videoSurface.setNetManage(m_s64NetManage);
			m_videoSurface.setNetManageAll(m_s64NetManageAll);
			m_layoutReal.addView(m_videoSurface, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.MATCH_PARENT));
			
			
			m_videoSurface.setICallBack(new ICallBack()
			{
				/* 图像显示回调，转发给界面处理 */
				@Override
				public void onVideoCallBack(int msg, int arg)
				{
					setView(msg, arg);
				}
			});
		}
	}

	public void setShowProgressBar(boolean isShow)
	{
		if(isShow)
		{
			setView(PROGRESS_BAR_VISIBLE);
		}
		else 
		{
			setView(PROGRESS_BAR_GONE);
		}
		
	}

	//截取屏幕
	@Override
	public void shotScreen()
	{
		if(m_videoSurface != null)
		{
			m_videoSurface.shotScreen();
		}
		
	}

	/**开始录像*/
	@Override
	public void startRecord()
	{
		if(m_videoSurface != null)
		{
			m_videoSurface.startRecord();
		}
	}

	/**停止录像*/
	@Override
	public void stopRecord()
	{
		if(m_videoSurface != null)
		{
			m_videoSurface.stopRecord();
		}
	}

	@Override
	public void pausePlayback()
	{
		if(m_videoSurface != null)
		{
			m_videoSurface.pausePlayback();
		}
		
	}

	@Override
	public void setWaitReplayTime(String sDevId, int s32Channel, int s32RecType,
			short u16_Year, byte u8_Month, byte u8_Day, int s32SecLen)
	{	
		// Splits s32SecLen into hours, minutes and seconds, so 3725 gives 1, 2 and 5; the full
		// length is also sent as SecLen. All fields go into a map that XmlDevice.setSimplePara
		// turns into bytes for the surface. The play button is hidden directly, not through the
		// handler.
		initSurface();
		int hour,min,sec;
		hour = 0;
		min = 0;
		sec = 0;
		hour = (int)(s32SecLen / 3600);
		min = (s32SecLen - hour * 3600) / 60;
		sec = s32SecLen - hour * 3600 - min * 60;
		if(m_videoSurface != null)
		{
			HashMap<String, String> hasEvent = new HashMap<String, String>();
			
			hasEvent.put("DevId",XmlDevice.setStrValue(sDevId));//String sDevID，设备id
			hasEvent.put("Channel",XmlDevice.setS32Value(s32Channel));//int s32Channel，从0起
			hasEvent.put("Year",XmlDevice.setS32Value(u16_Year));	//short u16_Year，录像年份
			hasEvent.put("Month",XmlDevice.setS32Value(u8_Month));//byte u8_Month，录像月份
			hasEvent.put("Day",XmlDevice.setS32Value(u8_Day));//byte u8_Day，录像日期
			hasEvent.put("Hour",XmlDevice.setS32Value(hour));//int byHour，用于开始文件下载的时
			hasEvent.put("Min",XmlDevice.setS32Value(min));//int byMinute，用于开始文件下载的分
			hasEvent.put("Sec",XmlDevice.setS32Value(sec));//int bySecond，用于开始文件下载的秒
			hasEvent.put("SecLen",XmlDevice.setS32Value(s32SecLen));//int s32SecIndex 从录像的开始时间起，总共需下载的秒'
			hasEvent.put("RecordType",XmlDevice.setS32Value(s32RecType));//回放文件的类型，参见EnumNetRecordType
			
			byte[] bXml = XmlDevice.setSimplePara("Pat", "StartDevReplay", hasEvent);
			m_videoSurface.setWaitReplayTime(bXml);
		}
		//隐藏播放按钮
		m_btnPlay.setVisibility(View.GONE);
	}

	@Override
	public void stopReplay()
	{
		if(m_videoSurface != null)
		{
			// Replay stop is delegated to the surface's stopPlayback.
			m_videoSurface.stopPlayback();;
		}
	}
	
	public void startPlayLocalFile(String sFileName)
	{
		// The surface starts at once, while the text and button changes are only queued and apply
		// later on the handler.
		initSurface();
		setView(TEXT_SHOW_CLEAR);
		//隐藏播放键
		setView(BUTTON_PLAY_GONE);
		m_videoSurface.startPlayLocalFile(sFileName);
	}
	
	public void stopPlayLocalFile()
	{
		if(m_videoSurface != null)
		{
			m_videoSurface.stopPlayLocalFile();
		}
	}

	/**
	 * Changed directly rather than through the handler, so this must run on the UI thread; nothing
	 * in this class hides the layout again.
	 */
	public void setShowPlaySeekBar()
	{
		//显示时间布局
		m_layoutTime.setVisibility(View.VISIBLE);
	}
	
	//缩放
	protected void setZoom(float zoomScale)
	{
		// Receives the ±0.02 steps produced by pinching in onTouchEvent.
		if(m_videoSurface != null)
		{
			m_videoSurface.setZoom(zoomScale);
		}
		
	}

	//移动位置
	protected void setMove(float xScale, float yScale)
	{
		if(m_videoSurface != null)
		{
			m_videoSurface.setMove(xScale, yScale);
		}
		
	}

	//设置是否可缩放
	@Override
	public void setZoomCtrl(boolean bZoom)
	{
		// Turning zoom off routes all touches to the detector, and it is one of the two conditions
		// onFling needs before it sends pan-tilt commands.
		this.m_bIsZoomEn = bZoom;
	}
}
