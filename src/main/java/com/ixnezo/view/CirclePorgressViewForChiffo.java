/*
 * Draws a 240-degree progress ring, with a grey full-length track and a red arc for the current
 * value, and places its first child inside the ring. onMeasure picks a square size, and
 * setUnitSize derives from it the ring radius, the stroke widths, the arc bounds and the child's
 * rectangle, so measuring has to happen before layout and drawing. Touches near the ring go
 * through moved, which turns the touch position into an angle. setAngle and setProgress keep
 * angle, percent and progress in step and notify the listener, and CALLED_FROM_ANGLE stops them
 * from calling each other back.
 */
package com.ixnezo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galmevo.airplug.R;

/**
 * 圆弧形进度控件，中间可放置一个子控件。
 */
public class CirclePorgressViewForChiffo extends ViewGroup
{

	private float spaceLeft = 0; // 间距
	private float spaceTop = 10;
	private float spaceRight = 0;
	private float spaceBottom = 10;

	private float ringStrokeWidth; // 圆环的宽度
	private float slideCircleR; // 滑动图片的外半径
	private float endCIrcleR;

	private float smallCirleStrokeWidth = 3; // 滑动图片边界线的宽度

	/**
	 * Degrees as Canvas.drawArc takes them, clockwise from the 3 o'clock direction: the track runs
	 * from 150 to 390 (that is, 30), which leaves a 120-degree gap centred at the bottom.
	 */
	private int startAngle = 150; // 起始弧线
	private int sweepAngle = 240; // 弧线的弧线长度
	private int colorOffSweep = Color.LTGRAY; // 圆环背景色(未完成)
	private int colorMain = R.color.main_color; // 圆环主色
	private RectF rect = new RectF(); // 绘制的的区域

	private float innerCircleR; // 大圆即绘制进度条的圆形区域的内半径

	private Paint paintSlideCircle; // 绘制滑动图标的画笔
	private Paint paintEndCircle;
	private Paint paintSweepRadian; // 绘制 sweep弧的
	private Paint paintOffSweepRadian; // 绘制offSweep弧的画笔
	/**
	 * Progress runs from 0 to maxProgress, and setAngle maps the 0..sweepAngle angle range onto
	 * it.
	 */
	private int maxProgress = 50;
	private int progress = 30; // 进度
	private float scaleItemAngle; // 一个小刻度 的弧度

	private float markPointX, markPointY; // 标记位置信息

	/**
	 * Pixel tolerance in moved: a touch counts only when its distance from the centre lies between
	 * innerCircleR + ringStrokeWidth - slideBias and innerCircleR + slideBias.
	 */
	private float slideBias = 100; // 有效按动点位进度条偏移距离

	private boolean isPressed = false;

	private Context context;

	private int width;
	private int height;
    private int drawHeight;
    private int drawWidth;
    
	private float ciewCenterX;
	private float ciewCenterY;
	private Rect centerChildViewArea ; //中间子控件区域

	public CirclePorgressViewForChiffo(Context context)
	{
		super(context);
		this.context = context;
		init(context, null);
	}

	public CirclePorgressViewForChiffo(Context context, AttributeSet attrs)
	{

		super(context, attrs);
		this.context = context;
		init(context, attrs);
	}

	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4)
	{
		// Only the first child is measured and placed, exactly into centerChildViewArea, which
		// setUnitSize fills during onMeasure; further children are neither measured nor laid out.
		if (this.getChildCount() > 0)
		{
			this.getChildAt(0).measure(
					MeasureSpec.makeMeasureSpec(centerChildViewArea.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(centerChildViewArea.height(), MeasureSpec.EXACTLY));
			this.getChildAt(0).layout(centerChildViewArea.left, centerChildViewArea.top,
					centerChildViewArea.right, centerChildViewArea.bottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSize = measureWidth(widthMeasureSpec);
		int heightSize = measureHeight(heightMeasureSpec);
		// The view is always square, and because the helpers return 0 for an UNSPECIFIED spec, the
		// size then becomes 0.
		final int size = Math.min(widthSize, heightSize);
		setUnitSize(size);
		setMeasuredDimension(size, size);
	}


	//计算各个矩形区域的位置等
	private void setUnitSize(int size) {
		
		this.width = size;
		this.height = size;
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		int widthScreen = wm.getDefaultDisplay().getWidth();	
		// Example for size 400: drawWidth = 400 - 0 - 50 = 350, innerCircleR = 350 / 2 = 175 by
		// integer division, ringStrokeWidth = 175 / 15 ≈ 11.67, slideCircleR ≈ 46.67 and
		// endCIrcleR = 35.
		drawWidth = (int) (width - ( spaceLeft + spaceRight) - width/8);
		drawHeight = (int) (height - ( spaceTop + spaceBottom )- height/8);
		ciewCenterX = width / 2;
		ciewCenterY = width / 2;
		innerCircleR = Math.min(drawWidth, drawWidth) / 2;
		ringStrokeWidth = ((innerCircleR)/15) ;
		slideCircleR = ringStrokeWidth*4 ;
		endCIrcleR = ringStrokeWidth*3 ;
		
		// The child square's half side is innerCircleR minus slideCircleR, truncated: 175 - 46.67
		// gives 128, so for size 400 the child spans 72..328 on both axes while the arc bounds
		// span 25..375.
		int 可移动的Halfwidth = (int)(innerCircleR- slideCircleR);
		centerChildViewArea.set((int)(ciewCenterX - 可移动的Halfwidth),  (int)(ciewCenterY - 可移动的Halfwidth),  (int)(ciewCenterX + 可移动的Halfwidth),  (int)(ciewCenterY + 可移动的Halfwidth));
		rect.set((ciewCenterX - innerCircleR),
				(ciewCenterY - innerCircleR),
				(ciewCenterX + innerCircleR),
				(ciewCenterY + innerCircleR));
		// The paints are rebuilt on every measure because their stroke widths depend on
		// ringStrokeWidth.
		initPaints();
		calPrcoess();
	}

	// 计算刻度
	private void calPrcoess()
	{

		// Both operands are int, so 240 / 50 yields 4 before the value is stored as a float.
		scaleItemAngle = sweepAngle / maxProgress;
		
	}

	// 测量宽高
	private int measureWidth(int widthMeasureSpec)
	{
		// The spec size is kept for AT_MOST and EXACTLY, and 0 is returned for UNSPECIFIED.
		int height = MeasureSpec.getMode(widthMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);

		switch (height)
		{
		case MeasureSpec.AT_MOST:

			break;

		case MeasureSpec.EXACTLY:

			break;
		default:
			size = 0;
			break;
		}
		return size;
	}

	private int measureHeight(int heightMeasureSpec)
	{

		int h = MeasureSpec.getMode(heightMeasureSpec);
		int size = MeasureSpec.getSize(heightMeasureSpec);
		switch (h)
		{
		case MeasureSpec.AT_MOST:

			break;
		case MeasureSpec.EXACTLY:

			break;
		default:
			size = 0;
		}

		return size;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init(Context context, AttributeSet attrs)
	{
		// A do-nothing listener by default lets setProgress notify it without a null check.
		mListener=new OnSeekChangeListener()
		{
			
			@Override
			public void onProgressChange(CirclePorgressViewForChiffo view, int progress)
			{
			
			}
		};
		centerChildViewArea = new Rect();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			// On API 11 and above, drawing goes through a software layer.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * 初始化画笔
	 */
	private void initPaints()
	{
		paintSlideCircle = new Paint();
		paintSlideCircle.setColor( colorMain);
		paintSlideCircle.setStrokeWidth(smallCirleStrokeWidth);
		paintSlideCircle.setAntiAlias(true);
		paintSlideCircle.setStyle(Paint.Style.STROKE);
		
		// The end-circle paint is the same object as the slide-circle paint, so a change to one
		// shows in both.
		paintEndCircle = paintSlideCircle;

		paintSweepRadian = new Paint();
		paintSweepRadian.setColor(Color.RED);
		paintSweepRadian.setStrokeWidth(ringStrokeWidth);
		paintSweepRadian.setAntiAlias(true);
		paintSweepRadian.setStyle(Paint.Style.STROKE);

		paintOffSweepRadian = new Paint();
		paintOffSweepRadian.setColor(colorOffSweep);
		paintOffSweepRadian.setStrokeWidth(ringStrokeWidth);
		paintOffSweepRadian.setAntiAlias(true);
		paintOffSweepRadian.setStyle(Paint.Style.STROKE);

	}

	protected void dispatchDraw(Canvas canvas)
	{
		canvas.save();
		canvas.translate((canvas.getWidth() / 2), (canvas.getHeight() / 2));
		canvas.restore();
		// The arcs are drawn before super.dispatchDraw, so the centre child is painted on top of
		// them.
		drawBackground(canvas);
		drawPoress(canvas);
		super.dispatchDraw(canvas);

	}

	// draw background ring draw
	private void drawBackground(Canvas canvas)
	{

		// The full track in colorOffSweep is drawn first, then the red arc of angle degrees from
		// the same start is drawn over it; with angle 0 only the track shows.
		canvas.drawArc(rect, startAngle, sweepAngle, false, paintOffSweepRadian);

		canvas.drawArc(rect, startAngle, angle, false, paintSweepRadian);

	}

	
	private void drawPoress(Canvas canvas)
	{
	}
	
	
	
	
	/**
	 * Degrees of the filled arc; it is written only by setAngle, which caps it at sweepAngle.
	 */
	private int angle = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final float x = event.getX();
		final float y = event.getY();

		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:	
			moved(x,y);
			break;
		case MotionEvent.ACTION_UP:
			moved(x,y);
			break;
		case MotionEvent.ACTION_MOVE:
			moved(x,y);
			break;
		default:
			break;
		
		}
		// Returning true for every event keeps the gesture, so MOVE and UP events keep reaching
		// this view, and all three update the position in the same way.
		return true;
	}

	public void setAngle(int angle)
	{
		this.angle = Math.min(angle, sweepAngle);
		// The angle is mapped to a share of the sweepAngle arc. For angle 120: percent = 50 and
		// absoluteValue = 25 with maxProgress 50.
		float percent = (((float) this.angle / sweepAngle)) * 100;
		float absoluteValue = (percent / 100) * maxProgress;
		setProgressPercent(Math.round(percent));
		// The flag stops setProgress from turning the progress back into an angle and calling
		// setAngle again.
		CALLED_FROM_ANGLE = true;
		setProgress(Math.round(absoluteValue));
		CALLED_FROM_ANGLE = false;
	}

	public void setProgressPercent(int percent)
	{
		this.percent = percent;
	}
	private void moved(float x,float y)
	{

		// 手指按的点位到原点的距离
		float distanceFormWQ = (float) Math.sqrt(Math.pow(x - ciewCenterX, 2) + Math.pow(y - ciewCenterY, 2));
		if (distanceFormWQ < (innerCircleR + slideBias)
				&& distanceFormWQ > (innerCircleR + ringStrokeWidth - slideBias))
		{
			isPressed = true;

			// Projects the touch onto the ring's centre line, at radius innerCircleR +
			// ringStrokeWidth / 2, along the direction from the centre to the touch.
			markPointX = (float) (ciewCenterX+(innerCircleR+ringStrokeWidth / 2)*Math.cos(Math.atan2(x-ciewCenterX,ciewCenterY-y) - Math.PI / 2));
			markPointY = (float) (ciewCenterX+(innerCircleR+ringStrokeWidth / 2)*Math.sin(Math.atan2(x-ciewCenterX,ciewCenterY-y) - Math.PI / 2));

			// atan2(dx, centreY - y) gives the touch angle clockwise from straight up, and adding
			// 360 - startAngle before % 360 keeps it within 0..360. A touch straight right of the
			// centre gives 90 + 210 = 300, which setAngle caps to 240; a touch straight up gives
			// 210.
			float degrees = ((float) (Math.toDegrees(Math.atan2(x -ciewCenterX, ciewCenterY-y)) +360 - startAngle) % 360);
			System.out.println("---degrees: "+degrees);
			setAngle(Math.round(degrees < 0 ? (float) (degrees + 2 * Math.PI) : degrees));
			invalidate();
		}
		else
		{
			isPressed = false;
		}
	
	}


	
	
	
	
	/**
	 * Set by setAngle around its setProgress call and cleared again in setProgress; it marks that
	 * the progress came from an angle.
	 */
	private boolean CALLED_FROM_ANGLE = false;
	private int percent;
	

	/**
	 * 设置进度
	 * 
	 * @param progress
	 */
	public void setProgress(int progress)
	{
		// Only a change is handled. Called from outside with 20, this gives percent 40 and angle
		// 96; setAngle then recomputes progress 20, so its nested call stops at this check. A
		// value above maxProgress is not rejected but ends clamped: 60 gives angle 288, which is
		// capped to 240 and writes back progress 50.
		if (this.progress != progress)
		{
			this.progress = progress;
			if (!CALLED_FROM_ANGLE)
			{
				// 反过来计算
				int percent = (this.progress * 100) / maxProgress;
				int angle = (percent * sweepAngle) / 100;
				this.setAngle(angle);
				this.setProgressPercent(percent);
			}
			invalidate();
			// The listener receives the stored progress after the redraw has been requested.
			this.mListener.onProgressChange(this, this.getProgress());
			CALLED_FROM_ANGLE = false;
			
		}
	}

	public int getProgress()
	{
		return this.progress;
	}
	private OnSeekChangeListener mListener;
	public static interface OnSeekChangeListener
	{

		void onProgressChange(CirclePorgressViewForChiffo view, int newProgress);
	
	}

}
