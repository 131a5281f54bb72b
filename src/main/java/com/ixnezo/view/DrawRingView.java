/*
 * Animates a ripple of two concentric rings that grow from the view center toward its corners,
 * widening and fading as they go. startAnim sets the geometry and starts a Timer that every 15 ms
 * decides whether the idle ring should start, then advances both rings; onDraw draws each live
 * ring and calls invalidate so frames keep coming until stopAnim. The ring fields are written on
 * the timer thread and read on the UI thread in onDraw. A radius of 0 marks an idle ring, and the
 * two take turns: one starts when the other has passed two thirds of the way out.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class DrawRingView extends ImageView {
    private static final float DEFAULT_RING_WIDTH = 9.0f;// dp
    private static final int DEFAULT_STYLE = 0;
    /**
     * Timer tick, also the divisor that turns a round time in milliseconds into ticks.
     */
    private static final int FPS_TIME = 15;// ms

    private int alphaFir;
    private float alphaSec;
    private float circleDrawRadiuFir;// 绘制第一圆大小
    private float ringDrawWidthFir;// 绘制第一圆环大小
    private float circleDrawRadiuSec;// 绘制第二圆大小
    private float ringDrawWidthSec;// 绘制第二圆环大小

    private float centerX;// 圆心X
    private float centerY;// 圆心Y
    private float maxR;// 波的最大半径
    /**
     * Ticks a ring takes to go from the center to maxR; 120 ticks of 15 ms is 1.8 s.
     */
    private float waveLifeTime = 120;// 波的生命周期
    private float innerCircleFir;// 第一圆环目前半径
    private float ringWidthFir;// 第一圆环目前宽度
    private float innerCircleSec;// 第二圆环目前半径
    private float ringWidthSec;// 第二圆环目前宽度
    private float t_radiu;// 每次绘制变化的半径大小
    private float t_width;// 每次绘制变化的宽度大小

    /**
     * Ring color channels, default 0, 170, 200; alpha is animated separately.
     */
    private int R = 0;
    private int G = 170;
    private int B = 200;
    boolean isExistTwoWave = false;

    private float cirticalPoint;// 波能在圆内同时存在的临界点，2/3
    private float cirticalLowPoint;// 波能在圆内同时存在的临界点，1/3
    /**
     * Alpha drop per tick.
     */
    private float counter = 1;

    private float ringWidth;// 圆环的宽度

    private Timer timer;
    private boolean isStop = true;

    private final Handler animHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 0 runs the same step as the timer task and then redraws.
            if (msg.what == 0) {
                if (existTwoWave()) {
                    isExistTwoWave = true;
                } else {
                    isExistTwoWave = false;
                }

                handleFirRing();
                handleSecRing();

                invalidate();
                return true;
            }
            return false;
        }
    });

    private final Paint paintFir = new Paint();
    private final Paint paintSec;
    private final float scale;

    public DrawRingView(Context context) {
        this(context, null);
    }

    public DrawRingView(Context context, AttributeSet attrs) {
        this(context, attrs, DEFAULT_STYLE);
    }

    public DrawRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paintFir.setAntiAlias(true);
        paintFir.setStyle(Paint.Style.STROKE);

        paintSec = new Paint();
        paintSec.setAntiAlias(true);
        paintSec.setStyle(Paint.Style.STROKE);
        // Converts the 9 dp default ring width to pixels by screen density.
        scale = context.getResources().getDisplayMetrics().density;
        ringWidth = DEFAULT_RING_WIDTH * scale;

        clearData();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isStop)
            return;
        // An idle ring, radius 0, is not drawn.
        if (innerCircleFir > 0) {
            paintFir.setARGB(alphaFir, R, G, B);
            paintFir.setStrokeWidth(ringWidthFir);
            canvas.drawCircle(centerX, centerY, innerCircleFir, paintFir);
        }

        if (innerCircleSec > 0) {
            paintSec.setARGB((int) alphaSec, R, G, B);
            paintSec.setStrokeWidth(ringWidthSec);
            canvas.drawCircle(centerX, centerY, innerCircleSec, paintSec);
        }
        // Requests the next frame at once, so drawing continues while the animation runs.
        invalidate();
    }

    public void setRingWidth(float width) {
        ringWidth = width;
    }

    public void setRoundTime(int time) {
        // Integer division turns milliseconds into ticks, e.g. 1800 ms gives 120.
        waveLifeTime = time / FPS_TIME;
    }

    public void setRingColor(int color) {
        // Keeps only RGB, e.g. 0xff00aac8 gives 0, 170, 200; alpha bits are dropped because alpha
        // is animated.
        R = (color & 0x00ff0000) >> 16;
        G = (color & 0x0000ff00) >> 8;
        B = (color & 0x000000ff) >> 0;
    }

    public void startAnim() {
        if (timer != null)
            timer.cancel();

        // Uses the current size, so call after layout; a 300x400 view gives center (150, 200) and
        // maxR 250, the distance to a corner.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        maxR = (float) Math.sqrt(centerX * centerX + centerY * centerY);
        // Per-tick growth, e.g. 250 / 120 ≈ 2.08 px of radius; width grows by ringWidth /
        // waveLifeTime, so it doubles by the time a ring reaches maxR.
        t_radiu = maxR / waveLifeTime;

        t_width = ringWidth / waveLifeTime;

        // Thresholds for starting the other ring, rounded to two decimals, e.g. 166.67 and 83.33
        // for maxR 250.
        cirticalPoint = formatFloatAccuracy(maxR * 2 / 3, 2);
        cirticalLowPoint = formatFloatAccuracy(maxR / 3, 2);

        // Only the first ring starts here; the second starts once existTwoWave sees the first past
        // two thirds.
        innerCircleFir = 1;
        isStop = false;

        timer = new Timer();
        // Runs on the timer's own thread, not the UI thread; onDraw's invalidate loop shows the
        // updated state.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (existTwoWave()) {
                    isExistTwoWave = true;
                } else {
                    isExistTwoWave = false;
                }

                handleFirRing();
                handleSecRing();
            }
        }, 0, FPS_TIME);
        invalidate();
    }

    public void stopAnim() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // With the rings reset and isStop set, onDraw draws nothing and stops requesting frames.
        clearData();
        isStop = true;
    }

    private void clearData() {
        // Ring widths come from the current ringWidth, so setRingWidth changes the starting width
        // after the next reset and the growth rate after the next startAnim.
        timer = null;

        innerCircleFir = 0;
        ringWidthFir = ringWidth;
        circleDrawRadiuFir = 0;
        ringDrawWidthFir = ringWidth;
        alphaFir = 255;

        innerCircleSec = 0;
        ringWidthSec = ringWidth;
        circleDrawRadiuSec = 0;
        ringDrawWidthSec = ringWidth;
        alphaSec = 255;
    }

    final void handleFirRing() {
        // A live ring loses counter alpha per tick, floored at 0, and grows by t_radiu in radius
        // and t_width in width; alpha 255 falls to 135 over 120 ticks.
        if (innerCircleFir > 0) {
            alphaFir -= counter;
            alphaFir = (alphaFir >= 0) ? alphaFir : 0;
            circleDrawRadiuFir += t_radiu;
            ringDrawWidthFir += t_width;
            innerCircleFir = circleDrawRadiuFir;
            ringWidthFir = ringDrawWidthFir;
        }

        if (innerCircleFir == 0 && isExistTwoWave) {
            // 1 only marks the ring as live; next tick the radius becomes circleDrawRadiuFir,
            // which starts from 0 + t_radiu.
            innerCircleFir = 1;
        }

        // Past maxR the ring returns to idle with full alpha and base width; it restarts only when
        // existTwoWave is true again.
        if (innerCircleFir > maxR) {
            innerCircleFir = 0;
            ringWidthFir = ringWidth;
            circleDrawRadiuFir = 0;
            ringDrawWidthFir = ringWidth;
            alphaFir = 255;
        }
    }

    final void handleSecRing() {
        // Same steps as handleFirRing, for the second ring.
        if (innerCircleSec > 0) {
            alphaSec -= counter;
            alphaSec = (alphaSec >= 0) ? alphaSec : 0;
            circleDrawRadiuSec += t_radiu;
            ringDrawWidthSec += t_width;
            innerCircleSec = circleDrawRadiuSec;
            ringWidthSec = ringDrawWidthSec;
        }

        if (innerCircleSec == 0 && isExistTwoWave) {
            innerCircleSec = 1;
        }

        if (innerCircleSec > maxR) {
            innerCircleSec = 0;
            ringWidthSec = ringWidth;
            circleDrawRadiuSec = 0;
            ringDrawWidthSec = ringWidth;
            alphaSec = 255;
        }
    }

    final boolean existTwoWave() {
        // True when one ring is beyond two thirds of maxR and the other is inside one third, which
        // includes the idle radius 0.
        return ((innerCircleFir > cirticalPoint) && (innerCircleSec < cirticalLowPoint))
                || ((innerCircleSec > cirticalPoint) && (innerCircleFir < cirticalLowPoint));

    }

    private float formatFloatAccuracy(float f, int accuracy) {
        BigDecimal big = new BigDecimal(f);
        // Rounds half up to the given number of decimals, e.g. 166.66667 becomes 166.67 at 2.
        big = big.setScale(accuracy, BigDecimal.ROUND_HALF_UP);
        return big.floatValue();
    }
}
