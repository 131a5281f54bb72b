/*
 * Animates two sliding layers, a "screen" and a "curtain", over a fixed background on a dedicated
 * draw thread, and reports their travel as a percentage. surfaceCreated runs init, which decodes
 * the bitmaps, derives scales, base matrices, the travel distance and the step size, and then
 * starts run. Public commands only set flags and target percentages. Each frame, calScreenPosition
 * and calCurtainPosition advance the layer distances by one step and translate their matrices.
 * Progress is posted back to the UI thread for the listener. The command flags, distances and
 * matrices are shared between the caller's thread and the draw thread, and only mDrawing is
 * volatile. surfaceDestroyed stops and joins the thread before recycling the bitmaps.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class CurtainView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable{
	/**
	 * LEFT_RIGHT pushes the left half left and the right half right by the same distance; UP_DOWN
	 * moves a single sheet upward.
	 */
	public static enum CurtainType{
		UP_DOWN,
		LEFT_RIGHT
	}
	
	/**
	 * Callbacks run on the UI thread through post(). The percent is distance divided by
	 * mTotalDistance times 100, truncated. The *Change variants fire while a run flag is still
	 * set, and the *Stop variants fire once it is cleared.
	 */
	public interface OnCurtainChangeListener{
		void onCurtainChange(int percent);
		void onCurtainStop(int percent);
		void onScreenChange(int percent);
		void onScreenStop(int percent);
	}
	
	/**
	 * Sentinel stored in mCurtainPercent and mScreenPercent meaning no target is pending. In that
	 * case the cal*Position methods run the plain open/close branch.
	 */
	private static final int INVALID_POSITION=-1;
	private static final int ANIM_STEP=10;
	private static final int ANIM_DURATION=3000;
	/**
	 * Pixels subtracted from the scaled background width to get the LEFT_RIGHT travel distance.
	 */
	private static final int ANIM_OFFSET=45;
	/**
	 * Pause after each frame. With the step set in init, a full travel takes 50 frames, so at
	 * least 50 × 30 ms = 1.5 s plus drawing time.
	 */
	private static final short SLEEP_TIME = 30;	// 延时时间
	/**背景*/
	private Bitmap mBg;
	/**左半边屏幕*/
	private Bitmap mLeftScreen;
	/**右半边屏幕*/
	private Bitmap mRightScreen;
	/**左半边帘*/
	private Bitmap mLeftCurtain;
	/**右半边帘*/
	private Bitmap mRightCurtain;
	/**顶部*/
	private Bitmap mTop;
	/**上下帘*/
	private Bitmap mUpDownCurtain;
	/**上下帘幕布*/
	private Bitmap mUpDownScreen;
	private Canvas mCanvas  = null ;
	private Rect mScreenRect = null ;
	/**
	 * Each matrix is built as scale, then a horizontal centering translate; animation adds
	 * postTranslate offsets on top of that base.
	 */
	private Matrix mBgMatrix = new Matrix();
	private Matrix mLeftScreenMatrix = new Matrix();
	private Matrix mRightScreenMatrix = new Matrix();
	private Matrix mLeftCurtainMatrix = new Matrix();
	private Matrix mRightCurtainMatrix = new Matrix();
	private Matrix mTopMatrix = new Matrix();
	private Matrix mUpDownCurtainMatrix = new Matrix();
	private Matrix mUpDownScreenMatrix = new Matrix();
	/**
	 * Filled by initScale from getScale; the default 1 is only used before init runs.
	 */
	private float mBgScale=1;
	private float mLsScale=1;
	private float mRsScale=1;
	private float mLcScale=1;
	private float mRcScale=1;
	private float mTopScale=1;
	private float mUdcScale=1;
	private float mUdsScale=1;
	
	/**
	 * Full travel for a layer, shared by screen and curtain, so both move at the same rate and
	 * over the same range.
	 */
	float mTotalDistance=0;	// 左右帘拉开的总距离
	float mScreenDis=0;		// 幕布拉开的距离
	private int mTotalStep=0;	// 一个动作动画被分成的步数
	/**
	 * Pixels added to or removed from a distance per frame; recomputed in init from
	 * mTotalDistance.
	 */
	private float mAnimStep=ANIM_STEP;	// 每步大小
	private int mSleepTime=SLEEP_TIME;	// 每步动画的延时时间
	private int backgroundColor=Color.parseColor("#FF28AAE5");
	float mCurtainDis=0;	// 帘布拉开的距离
	private SurfaceHolder mSurfaceHolder = null ;
	private Paint mPaint = null ;
	private Thread mDrawThread ;
	private volatile boolean mDrawing = false ;
	private int mScreenHeight = 0 ;
	private int mScreenWidth = 0 ;
	/**
	 * Set by the public commands and cleared by the draw thread when a move finishes or by pause*.
	 */
	boolean isCurtainRun = false ;  //帘布改变线程 数据获取运行标示
	boolean isScreenRun = false ;	// 幕布改变线程 数据获取运行标示
	private boolean isOpenCurtain=true;
	private boolean isOpenScreen=true;
	/**
	 * Either 0..100 (a pending target) or INVALID_POSITION.
	 */
	private int mCurtainPercent=0; //帘布拉开百分比  
	private int mScreenPercent=0; //幕布拉开百分比
	OnCurtainChangeListener mCurtainListener;
	/**
	 * When false the layer is neither drawn nor advanced, because cal*Position is only called
	 * inside the matching visibility check.
	 */
	private boolean mShowCurtain=false;
	private boolean mShowScreen=false;
	private CurtainType mCurtainType=CurtainType.LEFT_RIGHT;

	/**
	 * Only registers for surface callbacks; sizes and bitmaps are not known yet, so all geometry
	 * waits for surfaceCreated.
	 */
	public CurtainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSurfaceHolder = this.getHolder();    
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT); 
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}
	
	public CurtainView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CurtainView(Context context) {
		this(context, null);
	}
	
	/**
	 * Must run once the view has a size, because every scale and translation reads
	 * getWidth/getHeight. Order matters: bitmaps feed scales, scales feed matrices, and matrices
	 * and scales feed recoverDis.
	 */
	private void init(){
		backgroundColor=CLibApplication.getAppContext().getResources().getColor(R.color.main_color);
		mScreenHeight = this.getHeight();
		mScreenWidth = this.getWidth();
		mScreenRect = new Rect(0, 0, mScreenWidth, mScreenHeight);
		initBitmap();
		initScale();
		initBgAndTop();
		initScreenMatrixs();
		initCurtainMatrixs();
		// 初始化拉开距离
		recoverDis();
		// 整个动画分成100步
		mTotalStep=100;
		// Example: a 600 px background at scale 1 gives 600-45 = 555 travel, and 555/100*2 = 11.1
		// px per frame, i.e. 50 frames end to end.
		mAnimStep=mTotalDistance/mTotalStep*2;
	}
	
	private void initBitmap(){
		mBg=BitmapFactory.decodeResource(getResources(), R.drawable.curtain_bg);
		mLeftScreen=BitmapFactory.decodeResource(getResources(), R.drawable.curtain_screen_left);
		mRightScreen=BitmapFactory.decodeResource(getResources(), R.drawable.curtain_screen_right);
		mLeftCurtain=BitmapFactory.decodeResource(getResources(), R.drawable.curtain_left);
		mRightCurtain=BitmapFactory.decodeResource(getResources(), R.drawable.curtain_right);
		mTop=BitmapFactory.decodeResource(getResources(), R.drawable.curtain_top);
		mUpDownCurtain=BitmapFactory.decodeResource(getResources(), R.drawable.curtain_up_down);
		mUpDownScreen=BitmapFactory.decodeResource(getResources(), R.drawable.curtain_screen_up_down);
	}
	
	/**
	 * Scales about the origin, then shifts right so the scaled image is horizontally centered with
	 * its top at y=0. Example: view 1080 wide, bitmap 800 at scale 0.74 gives 540 - 296 = 244.
	 */
	private void initBgAndTop(){
		int screenW = getWidth();
		mBgMatrix.setScale(mBgScale, mBgScale);
		mBgMatrix.postTranslate(screenW/2-mBg.getWidth()*mBgScale/2, 0);
		mTopMatrix.setScale(mTopScale, mTopScale);
		mTopMatrix.postTranslate(screenW/2-mTop.getWidth()*mTopScale/2 , 0);
	}
	
	/**
	 * Needs every bitmap decoded, since getScale dereferences them.
	 */
	private void initScale(){
		mBgScale=getScale(mBg);
		mTopScale=getScale(mTop);
		mLsScale=getScale(mLeftScreen);
		mRsScale=getScale(mRightScreen);
		mLcScale=getScale(mLeftCurtain);
		mRcScale=getScale(mRightCurtain);
		mUdcScale=getScale(mUpDownCurtain);
		mUdsScale=getScale(mUpDownScreen);
	}
	
	/**
	 * Resets both layers to closed and drops any pending targets. If the bitmaps were recycled by
	 * surfaceDestroyed, it reloads them before measuring. It does not touch the matrices, so
	 * callers reset those separately.
	 */
	private void recoverDis(){
		if(mBg==null){
			initBitmap();
			initScale();
            initBgAndTop();
		}
		if(mCurtainType==CurtainType.LEFT_RIGHT){
			// LEFT_RIGHT travels horizontally over the scaled background width minus the offset;
			// UP_DOWN travels vertically over its scaled height.
			mTotalDistance =(mBg.getWidth()*mBgScale-ANIM_OFFSET);
		}else{
			mTotalDistance=mBg.getHeight()*mBgScale;
		}
		mCurtainDis=0;
		mScreenDis=0;
		// No target percentage is pending after a reset.
		mScreenPercent=INVALID_POSITION;
		mCurtainPercent=INVALID_POSITION;
	}
	
	/**
	 * Leaves the matrices at identity; init*Matrixs must follow to restore the centered base
	 * placement.
	 */
	private void resetScreenMatrixs(){
		mLeftScreenMatrix.reset();
		mRightScreenMatrix.reset();
		mUpDownScreenMatrix.reset();
	}
	
	private void resetCurtainMatrixs(){
		mLeftCurtainMatrix.reset();
		mRightCurtainMatrix.reset();
		mUpDownCurtainMatrix.reset();
	}
	
	private void initScreenMatrixs(){
		int screentW = getWidth();
		mLeftScreenMatrix.setScale(mLsScale, mLsScale);
		// Reloads if any layer bitmap was recycled, since the translations below read their
		// widths.
		if (mLeftScreen == null || mRightScreen == null || mUpDownScreen == null) {
            initBitmap();
            initScale();
            initBgAndTop();
        }
		mLeftScreenMatrix.postTranslate(screentW/2-mLeftScreen.getWidth()*mLsScale/2, 0);
		mRightScreenMatrix.setScale(mRsScale, mRsScale);
		mRightScreenMatrix.postTranslate(screentW/2-mRightScreen.getWidth()*mRsScale/2, 0);
		mUpDownScreenMatrix.setScale(mUdsScale, mUdsScale);
		mUpDownScreenMatrix.postTranslate(screentW/2-mUpDownScreen.getWidth()*mUdsScale/2, 0);
	}
	
	private void initCurtainMatrixs(){
		int screentW = getWidth();
        if (mLeftCurtain == null || mRightCurtain == null || mUpDownCurtain == null) {
            initBitmap();
            initScale();
            initBgAndTop();
        }
		mLeftCurtainMatrix.setScale(mLcScale, mLcScale);
		mLeftCurtainMatrix.postTranslate(screentW/2-mLeftCurtain.getWidth()*mLcScale/2, 0);
		mRightCurtainMatrix.setScale(mRcScale, mRcScale);
		mRightCurtainMatrix.postTranslate(screentW/2-mRightCurtain.getWidth()*mRcScale/2, 0);
		mUpDownCurtainMatrix.setScale(mUdcScale, mUdcScale);
		mUpDownCurtainMatrix.postTranslate(screentW/2-mUpDownCurtain.getWidth()*mUdcScale/2, 0);
	}
	
    /**
     * Ratio of bitmap width to the view's shorter side. When above 1, it is inverted so the result
     * never exceeds 1. Example: 1440 on a 1080-wide view gives 1.333, so 0.75, drawn 1080 wide.
     * 540 gives 0.5, drawn 270 wide. A zero-size view divides by 0, giving infinity and then a
     * scale of 0.
     */
    private float getScale(Bitmap bitmap) {
        int screenW = getWidth();
        int screenH = getHeight();
        float scale = bitmap.getWidth() * 1.0f / Math.min(screenW, screenH);
        return scale > 1f ? 1 / scale : scale;
    }

	/**
	 * Draw loop runs on its own thread. It exits when mDrawing is cleared or lockCanvas returns null. Each frame
	 * redraws all layers in a fixed order, from back to front: background, screen, curtain, top.
	 */
	@Override
	public void run() {
		while (mDrawing) {
			// A null canvas means the surface is gone, which ends the thread without touching
			// mDrawing.
			mCanvas = mSurfaceHolder.lockCanvas(mScreenRect);
			if (mCanvas == null) {
				return;
			}
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			mCanvas.drawColor(backgroundColor);
			mCanvas.drawBitmap(mBg, mBgMatrix, mPaint);
			if(mShowScreen){
				// Positions are advanced right before drawing, so every drawn frame moves a
				// running layer by exactly one step.
				calScreenPosition();
				if(mCurtainType==CurtainType.LEFT_RIGHT){
					mCanvas.drawBitmap(mLeftScreen, mLeftScreenMatrix, mPaint);
					mCanvas.drawBitmap(mRightScreen, mRightScreenMatrix, mPaint);
				}else{
					mCanvas.drawBitmap(mUpDownScreen, mUpDownScreenMatrix, mPaint);
				}
			}
			if(mShowCurtain){
				calCurtainPosition();
				if(mCurtainType==CurtainType.LEFT_RIGHT){
					mCanvas.drawBitmap(mLeftCurtain, mLeftCurtainMatrix, mPaint);
					mCanvas.drawBitmap(mRightCurtain, mRightCurtainMatrix, mPaint);
				}else{
					mCanvas.drawBitmap(mUpDownCurtain, mUpDownCurtainMatrix, mPaint);
				}
			}
			mCanvas.drawBitmap(mTop, mTopMatrix, mPaint);
			mSurfaceHolder.unlockCanvasAndPost(mCanvas);
			// Paces the animation; step size is per frame, not per unit of time.
			SystemClock.sleep(mSleepTime);
		}
	}
	
	/**
	 * Target mode moves toward mScreenPercent and then snaps; open/close mode moves to an end,
	 * then reports. When the distance already equals the truncated target, neither branch runs and
	 * the request stays pending. Example: total 555, target 40 %, so targetPosition 222; at 11.1
	 * per frame the 20th frame reaches about 222 and snaps to 555*0.40.
	 */
	private void calScreenPosition(){
		if(isScreenRun){
			if (mScreenPercent!=INVALID_POSITION) {
				// 手动设置
				// 目标position
				int targetPosition = (int) (mTotalDistance * (mScreenPercent * 1.f / 100));
				if (mScreenDis < targetPosition) {
					// 当前position小于目标position，再加一步动作的距离，然后比较
					mScreenDis += mAnimStep;
					if (mScreenDis < targetPosition) {
						// 当前没执行到位，增加一步
						openScreenByStep();
					} else {
						// 加一步动作的距离之后执行到位
						if(mScreenPercent==100){
							// Places the layer at full travel directly rather than summing float
							// steps.
							openScreenFull();
							mScreenDis=mTotalDistance;
						}else{
							mScreenDis =mTotalDistance*(mScreenPercent*1f/100);
							applyScreenDis();
						}
						mScreenPercent=INVALID_POSITION;
						isScreenRun = false;
					}
				} else if (mScreenDis > targetPosition) {
					// 当前position大于目标position，减一步动作的距离，然后比较
					mScreenDis -= mAnimStep;
					if (mScreenDis > targetPosition) {
						// 当前没执行到位，减少一步
						closeScreenByStep();
					} else {
						// 减一步动作的距离之后执行到位
						if(mScreenPercent==0){
							// 0 % means fully closed, which is exactly the base matrices.
							resetScreenMatrixs();
							initScreenMatrixs();
							mScreenDis=0;
						}else{
							// Snaps the distance value and rebuilds the matrices at that position.
							mScreenDis =mTotalDistance*(mScreenPercent*1f/100);
							applyScreenDis();
						}
						mScreenPercent=INVALID_POSITION;
						isScreenRun = false;
					}
				}
			} else {
				// 字面操作
				// 判断当前是走到头还是退到底，没有走到头或者退到底则步进一次，否则停止
				if (isOpenScreen) {
					mScreenDis += mAnimStep;
					if (mScreenDis < mTotalDistance) {
						openScreenByStep();
					} else {
						openScreenFull();
						mScreenDis = mTotalDistance;
						isScreenRun = false;
						reportScreenProgress();
					}
				} else {
					mScreenDis -= mAnimStep;
					if (mScreenDis > 0) {
						closeScreenByStep();
					} else {
						mScreenDis = 0;
						isScreenRun = false;
						resetScreenMatrixs();
						initScreenMatrixs();
						reportScreenProgress();
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds the base placement, then applies the full travel in one translate.
	 */
	private void openScreenFull(){
		// 先复位
		resetScreenMatrixs();
		initScreenMatrixs();
		if(mCurtainType==CurtainType.LEFT_RIGHT){
			mLeftScreenMatrix.postTranslate(-mTotalDistance, 0);
			mRightScreenMatrix.postTranslate(mTotalDistance, 0);
		}else{
			mUpDownScreenMatrix.postTranslate(0, -mTotalDistance);
		}
	}
	
	/**
	 * Absolute placement from mScreenDis, replacing whatever offset the incremental steps had
	 * accumulated.
	 */
	private void applyScreenDis(){
		resetScreenMatrixs();
		initScreenMatrixs();
		if(mCurtainType==CurtainType.LEFT_RIGHT){
			mLeftScreenMatrix.postTranslate(-mScreenDis, 0);
			mRightScreenMatrix.postTranslate(mScreenDis, 0);
		}else{
			mUpDownScreenMatrix.postTranslate(0, -mScreenDis);
		}
	}
	
	/**
	 * Adds one relative step to the current matrices, capped at the distance left to
	 * mTotalDistance.
	 */
	private void openScreenByStep(){
		final float mDis;
		if(mTotalDistance-mScreenDis>=mAnimStep){
			mDis=mAnimStep;
		}else{
			mDis=mTotalDistance-mScreenDis;
		}
		
		if(mCurtainType==CurtainType.LEFT_RIGHT){
			mLeftScreenMatrix.postTranslate(-mDis, 0);
			mRightScreenMatrix.postTranslate(mDis, 0);
		}else{
			mUpDownScreenMatrix.postTranslate(0, -mDis);
		}
	}
	
	/**
	 * Moves the layer back toward its base by one step, in the opposite direction to
	 * openScreenByStep.
	 */
	private void closeScreenByStep(){
		final float mDis;
		if(mScreenDis-mAnimStep<0){
			mDis=mAnimStep-mScreenDis;
		}else{
			mDis=mAnimStep;
		}
		
		if(mCurtainType==CurtainType.LEFT_RIGHT){
			mLeftScreenMatrix.postTranslate(mDis, 0);
			mRightScreenMatrix.postTranslate(-mDis, 0);
		}else{
			mUpDownScreenMatrix.postTranslate(0, mDis);
		}
	}
	
	/**
	 * The listener is only touched on the UI thread; the runnable reads the distance and flag when
	 * it runs, not when posted.
	 */
	private void reportScreenProgress(){
		if(mCurtainListener!=null){
			post(mScreenRunnable);
		}
		Log.Activity.i("curtainView--reportScreenProgress");
	}
	
	private Runnable mScreenRunnable=new Runnable() {
		
		@Override
		public void run() {
			// Example: distance 222 of 555 gives (int)(40.0) = 40.
			final int percent=(int) (mScreenDis*1.f/mTotalDistance*100);
			if(isScreenRun){
				mCurtainListener.onScreenChange(percent);
			}else{
				mCurtainListener.onScreenStop(percent);
			}
		}
	};
	
	/**
	 * Same state machine as calScreenPosition, driven by the curtain fields and matrices.
	 */
	private void calCurtainPosition(){
		if(isCurtainRun){
			if (mCurtainPercent!=INVALID_POSITION) {
				// 手动设置
				// 目标position
				int targetPosition = (int) (mTotalDistance * (mCurtainPercent * 1.f / 100));
				if (mCurtainDis < targetPosition) {
					// 当前position小于目标position，再加一步动作的距离，然后比较
					mCurtainDis += mAnimStep;
					if (mCurtainDis < targetPosition) {
						// 当前没执行到位，增加一步
						openCurtainByStep();
					} else {
						// 加一步动作的距离之后执行到位
						if(mCurtainPercent==100){
							openCurtainFull();
							mCurtainDis=mTotalDistance;
						}else{
							mCurtainDis =mTotalDistance*(mCurtainPercent*1f/100);
							applyCurtainDis();
						}
						mCurtainPercent=INVALID_POSITION;
						isCurtainRun = false;
					}
				} else if (mCurtainDis > targetPosition) {
					// 当前position大于目标position，减一步动作的距离，然后比较
					mCurtainDis -= mAnimStep;
					if (mCurtainDis > targetPosition) {
						// 当前没执行到位，减少一步
						closeCurtainByStep();
					} else {
						// 减一步动作的距离之后执行到位
						if(mCurtainPercent==0){
							resetCurtainMatrixs();
							initCurtainMatrixs();
							mCurtainDis=0;
						}else{
							mCurtainDis =mTotalDistance*(mCurtainPercent*1f/100);
							applyCurtainDis();
						}
						mCurtainPercent=INVALID_POSITION;
						isCurtainRun = false;
					}
				}
			} else {
				// 字面操作
				// 判断当前是走到头还是退到底，没有走到头或者退到底则步进一次，否则停止
				if (isOpenCurtain) {
					mCurtainDis += mAnimStep;
					if (mCurtainDis < mTotalDistance) {
						openCurtainByStep();
					} else {
						openCurtainFull();
						mCurtainDis = mTotalDistance;
						isCurtainRun = false;
						reportCurtainProgress();
					}
				} else {
					mCurtainDis -= mAnimStep;
					if (mCurtainDis > 0) {
						closeCurtainByStep();
					} else {
						mCurtainDis = 0;
						resetCurtainMatrixs();
						initCurtainMatrixs();
						isCurtainRun = false;
						reportCurtainProgress();
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds the curtain base, then applies full travel in one translate.
	 */
	private void openCurtainFull(){
		// 先复位
		resetCurtainMatrixs();
		initCurtainMatrixs();
		if(mCurtainType==CurtainType.LEFT_RIGHT){
			mLeftCurtainMatrix.postTranslate(-mTotalDistance, 0);
			mRightCurtainMatrix.postTranslate(mTotalDistance, 0);
		}else{
			mUpDownCurtainMatrix.postTranslate(0, -mTotalDistance);
		}
	}
	
	/**
	 * Absolute curtain placement from mCurtainDis.
	 */
	private void applyCurtainDis(){
		resetCurtainMatrixs();
		initCurtainMatrixs();
		if(mCurtainType==CurtainType.LEFT_RIGHT){
			mLeftCurtainMatrix.postTranslate(-mCurtainDis, 0);
			mRightCurtainMatrix.postTranslate(mCurtainDis, 0);
		}else{
			mUpDownCurtainMatrix.postTranslate(0, -mCurtainDis);
		}
	}
	
	/**
	 * Relative curtain step, capped at the distance left.
	 */
	private void openCurtainByStep(){
		final float mDis;
		if(mTotalDistance-mCurtainDis>=mAnimStep){
			mDis=mAnimStep;
		}else{
			mDis=mTotalDistance-mCurtainDis;
		}
		
		if(mCurtainType==CurtainType.LEFT_RIGHT){
			mLeftCurtainMatrix.postTranslate(-mDis, 0);
			mRightCurtainMatrix.postTranslate(mDis, 0);
		}else{
			mUpDownCurtainMatrix.postTranslate(0, -mDis);
		}
	}
	
	/**
	 * Relative curtain step back toward the base.
	 */
	private void closeCurtainByStep(){
		final float mDis;
		if(mCurtainDis-mAnimStep<0){
			mDis=mAnimStep-mCurtainDis;
		}else{
			mDis=mAnimStep;
		}
		
		if(mCurtainType==CurtainType.LEFT_RIGHT){
			mLeftCurtainMatrix.postTranslate(mDis, 0);
			mRightCurtainMatrix.postTranslate(-mDis, 0);
		}else{
			mUpDownCurtainMatrix.postTranslate(0, mDis);
		}
	}
	
	/**
	 * Posts mCurtainRunnable to the UI thread when a listener is set.
	 */
	private void reportCurtainProgress(){
		if(mCurtainListener!=null){
			post(mCurtainRunnable);
		}
		Log.Activity.i("curtainView--reportCurtainProgress");
	}
	
	private Runnable mCurtainRunnable=new Runnable() {
		
		@Override
		public void run() {
			final int percent=(int) (mCurtainDis*1.f/mTotalDistance*100);
			if(isCurtainRun){
				mCurtainListener.onCurtainChange(percent);
			}else{
				mCurtainListener.onCurtainStop(percent);
			}
		}
	};
	
	/**
	 * Runs every time a surface appears, and reloads everything because surfaceDestroyed recycles
	 * the bitmaps. mDrawing is set before start so the loop body is entered.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.Activity.d("surfaceCreated.");
		init();
		mDrawThread= new Thread(this);
		mDrawing=true;
		mDrawThread.start();
	}

	/**
	 * Size changes are not applied; geometry stays as computed in surfaceCreated.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.Activity.d("surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.Activity.d("surfaceDestroyed");
		// This clears the calling thread's interrupt flag only. The draw thread stops when
		// mDrawing is cleared, and is joined before the bitmaps are recycled.
		Thread.interrupted();
		mDrawing=false;
		try {
			mDrawThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if(mBg!=null){
			// Recycled after the draw thread has finished.
			mBg.recycle();
			mBg=null;
		}
		// Fields are set to null so that recoverDis and init*Matrixs reload them on next use.
		if(mLeftScreen!=null){
			mLeftScreen.recycle();
			mLeftScreen=null;
		}
		if(mRightScreen!=null){
			mRightScreen.recycle();
			mRightScreen=null;
		}
		if(mLeftCurtain!=null){
			mLeftCurtain.recycle();
			mLeftCurtain=null;
		}
		if(mRightCurtain!=null){
			mRightCurtain.recycle();
			mRightCurtain=null;
		}
		if(mTop!=null){
			mTop.recycle();
			mTop=null;
		}
		if(mUpDownCurtain!=null){
			mUpDownCurtain.recycle();
			mUpDownCurtain=null;
		}
		if(mUpDownScreen!=null){
			mUpDownScreen.recycle();
			mUpDownScreen=null;
		}
	}
	
	/**
	 * Clears any target so the plain open branch runs; the draw thread picks it up on the next
	 * frame. The return value is always 0.
	 */
	public int openCurtain(){
		isCurtainRun=true;
		isOpenCurtain=true;
		mCurtainPercent=INVALID_POSITION;
		Log.Activity.i("curtainView--openCurtain");
		return 0;
	}
	
	/**
	 * Out-of-range percentages change nothing. Direction in target mode comes from comparing the
	 * distance with the target, so isOpenCurtain only matters if the target is later cleared.
	 */
	public int setCurtain(int percent,boolean isForce){
		if(percent>=0 && percent<=100){
			mCurtainPercent=percent;
			isCurtainRun=true;
			isOpenCurtain=true;
		}
		Log.Activity.i("curtainView--setCurtain");
		return 0;
	}
	
	public int closeCurtain(){
		isCurtainRun=true;
		isOpenCurtain=false;
		mCurtainPercent=INVALID_POSITION;
		Log.Activity.i("curtainView--closeCurtain");
		return 0;
	}
	
	/**
	 * Freezes the curtain at its current distance and reports onCurtainStop with that percent.
	 */
	public int pauseCurtain(){
		isCurtainRun=false;
		mCurtainPercent=INVALID_POSITION;
		reportCurtainProgress();
		return 0;
	}
	
	public int openScreen(){
		isScreenRun=true;
		isOpenScreen=true;
		mScreenPercent=INVALID_POSITION;
		Log.Activity.i("curtainView--openScreen");
		return 0;
	}
	
	/**
	 * Same rules as setCurtain, applied to the screen.
	 */
	public int setScreen(int percent,boolean isForce){
		if(percent>=0 && percent<=100){
			this.mScreenPercent=percent;
			isScreenRun=true;
			isOpenScreen=true;
		}
		Log.Activity.i("curtainView--setScreen");
		return 0;
	}
	
	public int closeScreen(){
		isScreenRun=true;
		isOpenScreen=false;
		mScreenPercent=INVALID_POSITION;
		Log.Activity.i("curtainView--closeScreen");
		return 0;
	}
	
	/**
	 * Freezes the screen and reports onScreenStop with its current percent.
	 */
	public int pauseScreen(){
		isScreenRun=false;
		mScreenPercent=INVALID_POSITION;
		reportScreenProgress();
		return 0;
	}
	
	public void setOnCurtainChangeListener(OnCurtainChangeListener listener){
		this.mCurtainListener=listener;
	}
	
	/**
	 * Hiding also halts the curtain's animation until it is shown again.
	 */
	public void setCurtainVisible(boolean visible){
		this.mShowCurtain=visible;
	}
	
	public void setScreenVisible(boolean visible){
		this.mShowScreen=visible;
	}
	
	/**
	 * Recomputes travel for the new axis, returns both layers to their closed base and drops
	 * targets. The run flags are left as they are, so a running move restarts from 0 along the new
	 * axis.
	 */
	public void setCurtainType(CurtainType type){
		Log.Activity.d("call setCurtainType. type:"+type.name());
		this.mCurtainType=type;
		recoverDis();
		resetScreenMatrixs();
		resetCurtainMatrixs();
		initScreenMatrixs();
		initCurtainMatrixs();
	}
}
