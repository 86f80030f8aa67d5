/*
 * Turns a circular fisheye camera frame into corrected views, using a native helper class for all
 * pixel work. init samples one frame, finds the usable image region, sizes the output buffers and
 * builds the cos/sin lookup tables; nothing else runs until it has set the init flag. Each frame
 * then goes through imageProc. That method picks a still view, a full panorama, or a moving view
 * from the direction fields, the camera direction and the cruise flag. Moving views read the frame
 * into a native image, shift the view position (_nx, _ny, angle), then redraw into a bitmap that
 * is reused for every call.
 */
package com.zenratro.yuyan;

import android.graphics.Bitmap;
import android.util.Log;

public class YuYanOperate {
	// 移动方向
	public static final int MOVE_DIRECTION_DOWN = 0x00000010; 
	public static final int MOVE_DIRECTION_UP = 0x00000001; 
	public static final int MOVE_DIRECTION_LEFT = 0x00000100; 
	public static final int MOVE_DIRECTION_RIGHT = 0x00001000; 
	public static final int MOVE_DIRECTION_NONE = 0x00010000;
	public static final int MOVE_DIRECTION_ALL = 0x00100000;
	
	// 下 前
	public static final int CAM_DIRECTION_DWON = 1; 
	public static final int CAM_DIRECTION_FORWARD = 2; 
	
	// 每次平移大小
	public static final int UPDOWN_SIZE = 25;
	public static final float LEFTRIGHT_SIZE = 3.5f;
	public static final double Angle_SIZE = 1.0;

	// 单例
	private static YuYanOperate mInstance=null;
    // 单例接口
    public static YuYanOperate getInstance() {
        // Lazily creates one shared instance; the public constructor still allows separate
        // instances with their own state.
        if (mInstance==null){
        	mInstance=new YuYanOperate();
        }
        return mInstance;
    }
	// 构造函数
    public YuYanOperate() {
	}
    
	private Bitmap m_corBitMap;
	private int[] m_pixels;
	private int[] m_rect;
	private int[] m_roi;
	/**
	 * Handle to the native effective image; 0 means none. release frees it only when it is
	 * positive.
	 */
	private long m_effImg = 0;
	private int[] m_rgbaDst;
	/**
	 * View position for the forward camera, boxed so the object itself goes to the native move
	 * functions along with its current int value.
	 */
	private Long _nx;
	private Long _ny;
	/**
	 * Boxed holders passed to createTable2 and later to allCorrection, so the tables made in init
	 * are reused by every panorama frame.
	 */
	private Long m_cosTable;
	private Long m_sinTable;
	/**
	 * Move size per frame in pixels. It starts at 25, and in mode-2 cruise it falls by 1 per move
	 * until it reaches 15, ten moves later.
	 */
	private int step;
	private float angleStep;
	
	private int m_w,m_h;														// 采集到的图像大小
	private final String TAG="YuYanOperate";	// log输出的tag
	private float y2xRatio;														// y坐标轴的系数
	private int m_corWidth;		// 校正后的图像宽度
	private int m_corHeight;	// 校正后的图像高度
	
	/**
	 * Comes from getEffectiveImgSize and feeds every size function and the up/left boundary calls.
	 */
	private int m_length;		// 标定图像中心矩形超过其外接圆外切正方形的长度
    private int m_camDirection; 	// 车载环视成像方向  1为向下成像 2为斜前方成像 
    
    /**
     * Only one axis is active at a time: setDirection clears the other field, except for ALL and
     * NONE, which set both.
     */
    private int m_moveDirectRightOrLeft = MOVE_DIRECTION_NONE;		//控制移动方向的变量
    private int m_moveDirectUpOrDown = MOVE_DIRECTION_NONE;		//控制移动方向的变量
    
    private boolean bIsInit=false;
    
    /**
     * Viewing angle for the downward camera, passed to left/right both as the input and as the
     * output argument.
     */
    private Float angle;

    // 巡航模式
	private boolean m_bIsCruise;
	/**
	 * Angle step used only in cruise. It starts at 3.5 and loses 0.02 per sideways move while
	 * above 1.85, about 83 moves in all, so cruise turns slow down over time.
	 */
	private float cruiseAngleStep;
	private float my_winwidth;
	private float my_winheight;

    //-------------------------全景展开------------------------//
	private Bitmap m_corBitMapAll;
    private int m_corWidthAll;		// 校正后的图像宽度
	private int m_corHeightAll;	// 校正后的图像高度
	private int[] m_rgbaDstAll;
	
	// 设置y坐标的变化系数
	public void setY2xRatio(float y2xRatio) {
		this.y2xRatio = y2xRatio;
		
		// Recomputes only the window size. _ny, m_corHeight and the buffers keep the values set in
		// init until init runs again.
		my_winwidth=m_w*y2xRatio;
		my_winheight=m_h*y2xRatio;
	}

	// 初始化标定 并输入视频流参数图像参数
    public void init(Bitmap bitmap,Bitmap.Config config ,int camDirect,float y2xRatio) {
    	//-------内存清除--------//
    	// 资源释放
    	release();
    	
    	//-------新内存分配----//
    	// 设置y2x系数
    	this.y2xRatio=y2xRatio;
    	// release has already freed the native image from any earlier init, so init can be called
    	// again with a new frame size.
    	Log.e(TAG, "y2xRatio="+y2xRatio);
    	
    	this.m_camDirection=camDirect;
        
    	// 搜索有效区域矩形
    	m_w = bitmap.getWidth();	//预览宽
    	m_h = bitmap.getHeight();	//预览高
    	
    	my_winwidth=m_w*y2xRatio;
    	my_winheight=m_h*y2xRatio;
    	
    	m_pixels = new int[m_w * m_h];
    	m_rect = new int[4];
    	m_roi = new int[4];
    	
    	// 先搜一遍
    	bitmap.getPixels(m_pixels, 0, m_w, 0, 0, m_w, m_h);
    	// Fills m_rect from the pixels. getEffectiveImgSize then derives m_roi and m_length from
    	// that rectangle.
    	ImageProc.getEffectiveRect(m_pixels, m_w, m_h, m_rect);
    	
    	// 得到外圈圆外切正方形外的两个长方形中较长的一个长度
    	m_length=ImageProc.getEffectiveImgSize(m_rect,m_roi);
    	
    	Log.e(TAG, "init m_w = "+m_w+",m_h = "+m_h);
        // Passes 0 as the existing handle so a new native image is created. Later calls pass the
        // stored handle and keep whatever it returns.
        m_effImg = 0;
        // 正式取出有效图像
    	m_effImg = ImageProc.getEffectiveImg(m_pixels, m_w, m_h, m_effImg,m_rect, m_length,m_roi);
    	
    	// 正式计算校正后的图像大小
    	if(m_camDirection == CAM_DIRECTION_FORWARD){
    		// The forward camera uses one pair of size functions and the down camera another. Both
    		// start _nx at the full corrected width and _ny at half the window height: with
    		// m_h=480 and ratio 1.0, _ny starts at 240.
    		m_corWidth = ImageProc.getPartCorImgWidth(m_length);
    		m_corHeight = ImageProc.getPartCorImgHeight(m_length,y2xRatio);
    		
    		_nx = new Long(m_corWidth);
    		_ny = new Long((long) (my_winheight/2));
		} else {
			m_corWidth = ImageProc.getPartCorImgWidth2(m_length);
			m_corHeight = ImageProc.getPartCorImgHeight2(m_length,y2xRatio);
			
			_nx = new Long(m_corWidth);
			_ny = new Long((long) (my_winheight/2));
		}
    	
    	// 创建校正后图像存储的地方
    	m_rgbaDst = new int[m_corWidth * m_corHeight];
    	
    	//-------------以下是初始化查找表-------------

    	// 需要将查找表的变量地址传递
    	m_cosTable = new Long(0);
		// Both holders start at 0 and are filled by createTable2 from the effective image.
		m_sinTable = new Long(0);
		
		// 创建查找表
		ImageProc.createTable2(m_effImg,m_cosTable,m_sinTable);

		//-------------以上是初始化查找表-------------
		
		// 创建校正后的图像位图
    	m_corBitMap = Bitmap.createBitmap(m_corWidth, m_corHeight, config);

    	
    	//-------------以下是全景展开------------------//
    	// 创建展开成全景图的大小
    	m_corWidthAll=ImageProc.getAllCorWidth2(m_length);
    	// The panorama size depends only on m_length, not on y2xRatio or the camera direction.
    	m_corHeightAll=ImageProc.getAllCorHeight2(m_length);
    	
    	// 创建内存
    	m_rgbaDstAll = new int[m_corWidthAll * m_corHeightAll];
    	
    	// 创建位图
    	m_corBitMapAll = Bitmap.createBitmap(m_corWidthAll, m_corHeightAll, config);
    	
		//-------------以上是全景展开------------------//
    	
    	// 初始化角度
    	angle=new Float(1.0);
    	// Both angle steps start at 3.5; only cruiseAngleStep changes later.
    	angleStep=LEFTRIGHT_SIZE;
    	cruiseAngleStep=LEFTRIGHT_SIZE;
    	
    	// 初始化巡航步长
    	step=UPDOWN_SIZE;
    	
    	// 巡航为假
    	m_bIsCruise=false;
    	
    	Log.e(TAG, "yuyan init");
    	// Set last, so the frame paths stay off while any init step is still running.
    	bIsInit=true;
    }	
    
    
    // 重置巡航角度步长
    public void setCruiseAngleStep() {
    	// Restores the cruise turn speed after imagProc_CamCruise has lowered it.
    	cruiseAngleStep=LEFTRIGHT_SIZE;
	}



	// 取出校正后图像的高度
	public int getCoreHeigth(){
		return m_corHeight;
	}
	
	// 取出校正后图像的宽度
	public int getCoreWidth(){
		return m_corWidth;
	}
	
	// 取出全景展开后图像的高度
	public int getCoreHeigthAll(){
		return m_corHeightAll;
	}
	
	// 取出全景展开后图像的宽度
	public int getCoreWidthAll(){
		return m_corWidthAll;
	}
	
	// 返回是否已初始化
	public boolean isInit() {
		return bIsInit;
	}


	// 释放内存
	public void release(){
    	// 资源回收
        if(m_effImg>0){
            // Resetting to 0 prevents a second release of the same handle. A later getEffectiveImg
            // call would then start a new native image.
            ImageProc.releaseMat(m_effImg);
            m_effImg = 0;
        	Log.e(TAG, "yuyan release");
        }
	}
	
	// 设置巡航标志
	public void setCruiseFlag(boolean isAuto) {
		// Also resets step to 25, so each new cruise, or return to manual mode, starts at full
		// speed.
		m_bIsCruise=isAuto;
		
		// 设置巡航步长
    	step=UPDOWN_SIZE;
	}


	// 获取左右移动方向
	public int getDirection(){
		return m_moveDirectRightOrLeft;
	}


	// 设置移动方向
	public void setDirection(int dir){
	      // Unknown values fall through every branch and leave both axis fields as they were.
	      if(dir == MOVE_DIRECTION_ALL){
	    	  m_moveDirectRightOrLeft = MOVE_DIRECTION_ALL;
	    	  m_moveDirectUpOrDown = MOVE_DIRECTION_ALL;
	      }
	      else if (dir == MOVE_DIRECTION_NONE) {
	    	  m_moveDirectRightOrLeft = MOVE_DIRECTION_NONE;
	    	  m_moveDirectUpOrDown = MOVE_DIRECTION_NONE;
		}
          else if( dir == MOVE_DIRECTION_LEFT ){
        	  m_moveDirectRightOrLeft = MOVE_DIRECTION_LEFT;
        	  m_moveDirectUpOrDown = MOVE_DIRECTION_NONE;
          }
          else if( dir == MOVE_DIRECTION_RIGHT ){
        	  m_moveDirectRightOrLeft = MOVE_DIRECTION_RIGHT;
        	  m_moveDirectUpOrDown = MOVE_DIRECTION_NONE;
          }
          else if( dir ==MOVE_DIRECTION_UP ){
        	  m_moveDirectUpOrDown = MOVE_DIRECTION_UP;
        	  m_moveDirectRightOrLeft = MOVE_DIRECTION_NONE;
          }
          else if( dir ==MOVE_DIRECTION_DOWN ){
        	  m_moveDirectUpOrDown = MOVE_DIRECTION_DOWN;
        	  m_moveDirectRightOrLeft = MOVE_DIRECTION_NONE;
          }
	}
	
	
	// 进行扭曲校正
	// 输入原图像，返回平移后的图像
    public Bitmap imageProc(Bitmap in){
    	// 未初始化则返回原图
    	if(!bIsInit){
    		// Without init the pixel buffer and bitmaps don't exist, so the input frame is
    		// returned as is.
    		Log.e(TAG, "is not init return ");
			return in;
    	}
    	// With no movement the frame is still corrected, but the view position stays the same.
    	if ((m_moveDirectUpOrDown == MOVE_DIRECTION_NONE)&&(m_moveDirectRightOrLeft == MOVE_DIRECTION_NONE)) {
    		// 不移动
			return imagProcStop(in);
		}
    	
    	// ALL is set on both axes only by setDirection(MOVE_DIRECTION_ALL).
    	if ((m_moveDirectUpOrDown == MOVE_DIRECTION_ALL)&&(m_moveDirectRightOrLeft == MOVE_DIRECTION_ALL)) {
			// 全景图
    		return imgProc_allCorrection(in);
		}
    	 
		// 普通转动
    	if(m_camDirection == CAM_DIRECTION_FORWARD){
    		// The cruise flag chooses between automatic bouncing and one step per frame in the
    		// held direction.
    		if(m_bIsCruise){
    			// 巡航模式
    			return cruiseCamForward(in);
    		}
    		else{
    			// 操作模式
    			return imagProc_CamForwardMov(in);
    		}
		} else {
	    	// A camera direction that is neither 1 nor 2 returns the previous bitmap, or an empty
	    	// one right after init.
	    	if(m_camDirection == CAM_DIRECTION_DWON){
	    		if(m_bIsCruise){
	    			// 巡航模式
	    			return cruiseCamDown(in);
	    		}
	    		else{
	    			// 操作模式
	    			return imagProc_CamDownMov(in);
	    		}
			}
	    	else {
	    		// 输出校正图
	    		return m_corBitMap;
			}
		}
    	    	
    }
    
    
    // 全景展开
    public Bitmap imagPorcStopAll(Bitmap in){
    	// 取出有效图像块
        in.getPixels(m_pixels, 0, m_w, 0,0,m_w,m_h);
        // The frame path is the same as imgProc_allCorrection, but without the init check.
        m_effImg = ImageProc.getEffectiveImg(m_pixels, m_w, m_h, m_effImg,m_rect, m_length,m_roi);
        
		// 扭曲校正
		ImageProc.allCorrection(m_effImg, m_corWidthAll, m_corHeightAll, m_rgbaDstAll,
				m_cosTable, m_sinTable);
		
		// 设置校正后的图像到出口
		m_corBitMapAll.setPixels(m_rgbaDstAll, 0, m_corWidthAll, 0,0,m_corWidthAll, m_corHeightAll); 		
    	return m_corBitMapAll;
    	
    }
    
    //------------------以下是前视-------------------
  	// 不移动，直接校正
      public Bitmap imagProcStop(Bitmap in){
      	// 取出有效图像块
          in.getPixels(m_pixels, 0, m_w, 0,0,m_w,m_h);
          // The still view uses the same correction call as the moving paths, only with no shift
          // beforehand.
          m_effImg = ImageProc.getEffectiveImg(m_pixels, m_w, m_h, m_effImg,m_rect, m_length,m_roi);
      	
      	// 统一校正
  		if(m_camDirection == CAM_DIRECTION_DWON){
  			// 对图像进行依次扭曲校正
  			ImageProc.reversePartCorrection(m_effImg, m_rgbaDst, _ny.intValue(),angle,y2xRatio);
  		}
  		else {
  			// flag 0 is the up/down or no-movement mode of reverseBitmap2.
  			ImageProc.reversePartCorrection2(m_effImg, m_rgbaDst, _nx.intValue(),_ny.intValue(),0,y2xRatio);
		}
  		
  		// 设置校正后的图像到出口
  		m_corBitMap.setPixels(m_rgbaDst, 0, m_corWidth, 0,0,m_corWidth, m_corHeight); 		
      	return m_corBitMap;
      	
      }
      
  	// 取出有效图像块
  	public void preProc(Bitmap in){		
          // Must run before any reverseBitmap call so the correction reads the current frame, not
          // the one from an earlier call.
          in.getPixels(m_pixels, 0, m_w, 0,0,m_w,m_h);
          m_effImg = ImageProc.getEffectiveImg(m_pixels, m_w, m_h, m_effImg,m_rect, m_length,m_roi);
  	}
  	
  	/**
  	 * Draws the downward camera view from the current _ny and angle into m_rgbaDst, then copies it
  	 * into m_corBitMap.
  	 */
  	public void reverseBitmap(){
  	// 移动之后统一校正
		// 对图像进行依次扭曲校正
			ImageProc.reversePartCorrection(m_effImg, m_rgbaDst, _ny.intValue(),angle,y2xRatio);
		
		// 设置校正后的图像到出口
		m_corBitMap.setPixels(m_rgbaDst, 0, m_corWidth, 0,0,m_corWidth, m_corHeight); 		
  	}
  	
  	// flag=1 是左右移动 flag=0 是上下移动或不移动
  	public void reverseBitmap2(int flag){
  		// 移动之后统一校正
  		ImageProc.reversePartCorrection2(m_effImg, m_rgbaDst, _nx.intValue(),_ny.intValue(),flag,y2xRatio);
  		
  		// 设置校正后的图像到出口
  		m_corBitMap.setPixels(m_rgbaDst, 0, m_corWidth, 0,0,m_corWidth, m_corHeight); 		
  	}
	// 车载模式1  模拟相机
	public Bitmap imagProc_CamDownMov(Bitmap incamera){
		
		// 如果没有初始化，则直接退出
    	if(!bIsInit){
			return incamera;
    	}
    	
    	// 取出有效图像块
    	preProc(incamera);
    	// 对图像进行依次移动
    	if(m_moveDirectUpOrDown == MOVE_DIRECTION_UP){
    		Log.e(TAG, "MOVE_DIRECTION_UP");
    		// Up is checked before left/right. Since setDirection clears the other axis, only one
    		// branch applies per frame.
    		ImageProc.up(_ny,step,m_length,m_corHeight,_ny.intValue());
    	}
    	else if( m_moveDirectUpOrDown == MOVE_DIRECTION_DOWN){
    		Log.e(TAG, "MOVE_DIRECTION_DOWN");
    		ImageProc.down(_ny,step,_ny.intValue());
    	}
    	else if(m_moveDirectRightOrLeft == MOVE_DIRECTION_LEFT){
    		Log.e(TAG, "MOVE_DIRECTION_LEFT angle = "+angle+",angleStep = "+angleStep);
    		// angleStep stays at 3.5 in manual mode, unlike cruiseAngleStep.
    		ImageProc.left(angle,angleStep,angle);
    	}
    	else if( m_moveDirectRightOrLeft == MOVE_DIRECTION_RIGHT){
    		Log.e(TAG, "MOVE_DIRECTION_RIGHT angle = "+angle+",angleStep = "+angleStep);
    		ImageProc.right(angle,angleStep,angle);
    	}
		
    	reverseBitmap();
    	return m_corBitMap;
	}

	
	
	// 摄像头模式2  模拟汽车
    public Bitmap imagProc_CamForwardMov(Bitmap incamera) {
    	// 如果没有初始化，则直接退出
    	if(!bIsInit){
			return incamera;
    	}
    	
    	// 取出有效图像块
    	preProc(incamera);
    	// 对图像进行依次移动
    	int flag=0;
    	// Vertical moves leave flag at 0 and horizontal ones set it to 1. reverseBitmap2 passes it
    	// on to tell the two modes apart.
    	if(m_moveDirectUpOrDown == MOVE_DIRECTION_UP){
    		ImageProc.up2(_ny,step,m_length,m_corHeight,_ny.intValue());
    	}
    	else if( m_moveDirectUpOrDown == MOVE_DIRECTION_DOWN){
    		ImageProc.down2(_ny,step,_ny.intValue());
    	}
    	else if( m_moveDirectRightOrLeft == MOVE_DIRECTION_LEFT ){
    		flag=1;
    		ImageProc.left2(_nx,step,m_length,m_corWidth,_nx.intValue());
    	}
    	else if( m_moveDirectRightOrLeft == MOVE_DIRECTION_RIGHT){
    		Log.e(TAG, "imagProc_CamMov2 MOVE_DIRECTION_RIGHT");
    		flag=1;
    		ImageProc.right2(_nx,step,_nx.intValue());
    	}
    	
    	reverseBitmap2(flag);
	return m_corBitMap;
	}
	
    // 摄像头模式1  巡航移动
     public void imagProc_CamCruise(Bitmap incamera) {
  		// 如果没有初始化，则直接退出
      	if(!bIsInit){
  			// Moves the view only. The caller must run preProc before this and reverseBitmap after
  			// it, as cruiseCamDown does.
  			return;
      	}
          
      	// 对图像进行依次移动，左右移动时逐步减小角度步长
      	if(m_moveDirectUpOrDown == MOVE_DIRECTION_UP){
      		ImageProc.up(_ny,step,m_length,m_corHeight,_ny.intValue());
      	}
      	else if( m_moveDirectUpOrDown == MOVE_DIRECTION_DOWN){
      		ImageProc.down(_ny,step,_ny.intValue());
      	}
      	else if(m_moveDirectRightOrLeft == MOVE_DIRECTION_LEFT){
      		ImageProc.left(angle,cruiseAngleStep,angle);
            // The step shrinks only after it has been used, and the floor check uses the step
            // before it shrinks: at 1.86 it falls to 1.84 and then stays there.
            if(cruiseAngleStep > (LEFTRIGHT_SIZE-1.65) ){
          	  cruiseAngleStep = (float)(cruiseAngleStep-0.02);
            }
      	}
      	else if( m_moveDirectRightOrLeft == MOVE_DIRECTION_RIGHT){
      		ImageProc.right(angle,cruiseAngleStep,angle);
            if(cruiseAngleStep > (LEFTRIGHT_SIZE-1.65) ){
          	  cruiseAngleStep = (float)(cruiseAngleStep-0.02);
            }
      	}

 	}
     
     // 巡航模式1 车载模式
     public Bitmap cruiseCamDown(Bitmap incamera){
    	// 如果没有初始化，则直接退出
     	if(!bIsInit){
 			return incamera;
     	}
     	     	
     	Log.e(TAG, "cruiseCamDown");
     	
     	preProc(incamera);
     	imagProc_CamCruise(incamera);
     	reverseBitmap();
     	return m_corBitMap;
     	
     }

    // 巡航模式2 模拟车模式
    // 到达边界后反向移动，步长逐步减小
    // 返回: 0 为上下移动或不移动，1 为左右移动，未初始化为 -1
     public int imagProc_CamCruise2(Bitmap incamera){
  		// 如果没有初始化，则直接退出
      	if(!bIsInit){
      		// The -1 result tells cruiseCamForward to return the raw frame.
      		return -1;
      	}
          
      	int ret=0;
      	int flag=0;
      	// 对图像进行依次移动
      	if(m_moveDirectUpOrDown == MOVE_DIRECTION_UP){
      		// A result of 0 counts as reaching the edge: the axis field flips so the next frame
      		// moves the other way, which makes cruise bounce back and forth.
      		ret=ImageProc.up2(_ny,step,m_length,m_corHeight,_ny.intValue());
      		// 到达边界后反向
      		if(ret==0){
          		m_moveDirectUpOrDown=MOVE_DIRECTION_DOWN;	
      		}

      		// Shrinks from 25 down to 15 over ten moves in any direction; setCruiseFlag sets it
      		// back to 25.
      		if(step>(UPDOWN_SIZE-10)){
      			step--;
      		}
      	}
      	else if( m_moveDirectUpOrDown == MOVE_DIRECTION_DOWN){
      		ret=ImageProc.down2(_ny,step,_ny.intValue());
      		// 到达边界后反向
      		if(ret==0){
          		m_moveDirectUpOrDown=MOVE_DIRECTION_UP;	
      		}

      		if(step>(UPDOWN_SIZE-10)){
      			step--;
      		}
      		
      	}
      	else if(m_moveDirectRightOrLeft == MOVE_DIRECTION_LEFT){
      		ret=ImageProc.left2(_nx,step,m_length,m_corWidth,_nx.intValue());
      		// 到达边界后反向
      		if(ret==0){
          		m_moveDirectRightOrLeft=MOVE_DIRECTION_RIGHT;
      		}

      		if(step>(UPDOWN_SIZE-10)){
      			step--;
      		}
      		// Marks a horizontal move so the redraw uses left/right mode.
      		flag=1;
      	}
      	else if( m_moveDirectRightOrLeft == MOVE_DIRECTION_RIGHT){
      		ret=ImageProc.right2(_nx,step,_nx.intValue());
      		// 到达边界后反向
      		if(ret==0){
          		m_moveDirectRightOrLeft=MOVE_DIRECTION_LEFT;
      		}

      		if(step>(UPDOWN_SIZE-10)){
      			step--;
      		}
      		flag=1;
      	}
    	// Returns flag, not the boundary result ret, so callers only learn which axis moved.
    	return flag;
  	}

    // 巡航模式2 模拟车模式
    public Bitmap cruiseCamForward(Bitmap incamera) {
        // 如果没有初始化，则直接退出
      	if(!bIsInit){
  			return incamera;
      	}
		
     	preProc(incamera);
     	int ret=imagProc_CamCruise2(incamera);
        
      	// Any value of 0 or above is a valid flag for reverseBitmap2.
      	if (ret>=0) {
      		reverseBitmap2(ret);
      		return m_corBitMap;
		}
      	else {
      		return incamera;
		}
    	
	}	
	//  -------------以上是前视-----------------------

	//------------------全景图展开-------------------
    
	// 进行全景展开
	// 输入原图像，返回展开后的图像
    public Bitmap imgProc_allCorrection(Bitmap incamera){
    	// 如果没有初始化，则直接退出
    	if(!isInit()){
			return incamera;
    	}

    	// 取出有效图像块
        incamera.getPixels(m_pixels, 0, m_w, 0, 0, m_w, m_h);
        // Stores the returned handle, since the native side may give back a different image than
        // the one passed in.
        m_effImg = ImageProc.getEffectiveImg(m_pixels, m_w, m_h, m_effImg,
        		m_rect, m_length,m_roi);
        
		// 扭曲校正
		ImageProc.allCorrection(m_effImg, m_corWidthAll, m_corHeightAll, m_rgbaDstAll,
				m_cosTable, m_sinTable);
		
		// 设置校正后的图像到出口
		m_corBitMapAll.setPixels(m_rgbaDstAll, 0, m_corWidthAll, 0,0,m_corWidthAll, m_corHeightAll); 		
    	// The same bitmap object comes back each call, so a caller that keeps an earlier result
    	// will see it overwritten.
    	return m_corBitMapAll;
    	
    }

}
