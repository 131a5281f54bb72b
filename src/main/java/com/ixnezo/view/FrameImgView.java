/*
 * Shows an image cropped to a circle with an optional stroke ring, a translucent pressed highlight
 * and a small text badge at the top right. onMeasure fixes a square size and its center. Each
 * onDraw first runs prepareBitmap to size the draw rect and load the image and the white-oval
 * mask, then draws image, ring, highlight and badge in that order. The mask is kept in the
 * BitmapUtils cache under KEY_SAVE_TO_CACHE, so instances reuse it and stretch it to their own
 * rect. onTouchEvent drives the pressed state and calls performClick on release.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixnezo.utils.BitmapUtils;

/*****************************
 * <浏览图片的视图>
 *
 ****************************************/
public class FrameImgView extends View {
    private static final String TAG = "FrameImgView";
    private static final boolean DEBUG = true;

    /**
     * Cache key for the white oval mask; the one cached bitmap is shared by every FrameImgView.
     */
    public static final String KEY_SAVE_TO_CACHE = "com.ixnezo.view.frameImgView";

    private static final int DEF_STROKE_SIZE = 4;                /*默认边缘线宽*/
    private static final int TOUCH_OFFSET = 5;                  /*触摸偏移，产生高亮后逃出事件触发区域*/

    public static final int OVL_STYLE = 1;
    public static final int RECT_STYLE = 2;
    public static final int NO_STYLE = 3;
    private int style = OVL_STYLE;

    private Bitmap imgBitmap;                                   /*显示的实际图片*/
    private BitmapUtils bitmapUtils;
    private int resId;
    private Rect bitmapRect;                                    /*图片的保存区域*/
    /**
     * Target decode size, set to imgSize by onMeasure so resource bitmaps are decoded at the
     * view's size.
     */
    private BitmapUtils.DecodeBitmapSize dSize;

    /**
     * Reused for the image rect, the progress wedge and the badge rect, so each draw step sets it
     * before use.
     */
    private RectF rectF;
    private Bitmap mDstB;
    /**
     * MULTIPLY combines the image with the white oval: inside the oval the image keeps its colors,
     * outside it the mask is transparent, so the result is a round crop.
     */
    private PorterDuffXfermode xfermode;

    private PaintFlagsDrawFilter pFlagDrawFilter;              /*画布的滤波模式*/

    private Paint paint;

    private int imgSize;                                        /*实际图片的尺寸*/
    /**
     * Half of imgSize; the ring and highlight circles are drawn around (center, center).
     */
    private int center;

    /*缩略图的选中状态*/
    private int selectedStrokeSize;                             /*缩略图被选择的线宽*/
    private int selectedStrokeColor = 0xffd0ab8d;               /*缩略图被选中的描边颜色*/
    private int normalStrokeSize;                               /*普通状态下图片的外框线宽*/
    private int normalStrokeColor = 0xffd0ab8d;               /*普通状态下图片的外框颜色*/
    private int touchOffsetPix;                                 /*缩略图选中状态下触摸事件越界的象素值*/
    private boolean selected = false;                           /*缩略图的选中状态*/
    private boolean touched = false;                            /*通知是否处于按下状态，用于表现触摸效果*/
    /**
     * X of the ACTION_DOWN, compared against later moves.
     */
    private float offsetX;                                      /*手指移动位置时相对于原始点的偏移*/

    private int cornerTextBackgroundColor;                                   /*扩展状态的背景色*/
    private int cornerTextColor;                                /*扩展状态字体的颜色*/
    private String cornerText;                                  /*扩展状态的文本*/
    private int cornerTextSize;                                 /*扩展状态的文本字号*/
    private boolean showCornerText;                             /*是否显示扩展状态的文本*/
    private Paint cornerPaint;
    private Paint cornerProcessPaint;
    private TextPaint textPaint;
    private int cornerProcessColor = 0x33000000;               /*扩展状态的进度背景色*/
    private boolean is_show_process=true;

    public FrameImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FrameImgView(Context context) {
        super(context);
        init(context, null);
    }

    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                //关闭硬件加速
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        bitmapUtils = BitmapUtils.getInstance(context);
        // 4 dp in pixels, e.g. 8 px at density 2; touchOffsetPix below is 5 dp the same way.
        selectedStrokeSize = (int) (DEF_STROKE_SIZE * context.getResources().getDisplayMetrics().density);

        /*手指的按下区域和移动事件的越界区域*/
        touchOffsetPix = (int) (TOUCH_OFFSET * context.getResources().getDisplayMetrics().density);
        normalStrokeSize = 0;

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);/* 用于做图像的叠加处理 */
        bitmapRect = new Rect();
        rectF = new RectF();
        dSize = new BitmapUtils.DecodeBitmapSize();
        // Turns on anti-aliasing and bitmap filtering for the scaled mask and image.
        pFlagDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        cornerProcessPaint=new Paint();
        cornerProcessPaint.setStyle(Paint.Style.FILL);
        cornerProcessPaint.setAntiAlias(true);
        cornerProcessPaint.setColor(cornerProcessColor);
        cornerProcessPaint.setStrokeWidth(10);
    }

    public void setImgBitmap(Bitmap bmp) {
        // Clearing resId keeps onMeasure from swapping this bitmap for a resource decode.
        resId = 0;
        imgBitmap = bmp;
        invalidate();
    }

    public void setImgResource(int resId) {
        this.resId = resId;
        // Decoded without a target size and with no invalidate, so it shows on the next draw;
        // because resId is set, onMeasure later decodes it again at imgSize.
        imgBitmap = bitmapUtils.resBitmapCacheManager(resId, null);
    }

    public void setImgResource(int resId, BitmapUtils.DecodeBitmapSize size) {
        // This overload leaves resId as it was, so onMeasure does not decode this image again at
        // the view size.
        imgBitmap = bitmapUtils.resBitmapCacheManager(resId, size);
    }

    /**
     * 获得当前的显示风格
     *
     * @return
     */
    public int getStyle() {
        return style;
    }

    /**
     * 设置显示风格
     *
     * @param style
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * 获得选中图片的边线大小
     *
     * @return
     */
    public int getSelectedStrokeSize() {
        return selectedStrokeSize;
    }

    /**
     * 设置被选中状态的边线大小
     *
     * @param selectedStrokeSize
     */
    public void setSelectedStrokeSize(int selectedStrokeSize) {
        this.selectedStrokeSize = selectedStrokeSize;
        invalidate();

    }

    /**
     * 获得选中图片的边线颜色
     *
     * @return
     */
    public int getSelectedStrokeColor() {
        return selectedStrokeColor;
    }

    /**
     * 设置被选中状态的边线颜色
     *
     * @param selectedStrokeColor
     */
    public void setSelectedStrokeColor(int selectedStrokeColor) {
        this.selectedStrokeColor = selectedStrokeColor;
        invalidate();
    }

    /**
     * 获得图片边线的大小
     *
     * @return
     */
    public int getNormalStrokeSize() {
        return normalStrokeSize;
    }

    /**
     * 设置普通状态的边线大小
     *
     * @param normalStrokeSize
     */
    public void setNormalStrokeSize(int normalStrokeSize) {
        this.normalStrokeSize = normalStrokeSize;
        invalidate();
    }

    /**
     * 获得普通直接下的边框线颜色
     *
     * @return
     */
    public int getNormalStrokeColor() {
        return normalStrokeColor;
    }

    /**
     * 设置普通状态的边线颜色
     *
     * @param normalStrokeColor
     */
    public void setNormalStrokeColor(int normalStrokeColor) {
        this.normalStrokeColor = normalStrokeColor;
        invalidate();
    }

    /**
     * 获得当前View的选中状态
     *
     * @return
     */
    public boolean getSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    /**
     * 设置扩展状态的文本
     *
     * @param text
     */
    public void setCornerText(String text) {
        cornerText = text;
        invalidate();
    }

    /**
     * 获得扩展状态的文本
     *
     * @return
     */
    public String getCornerText() {
        return cornerText;
    }

    /**
     * 设置扩展状态的背景色
     *
     * @param textBackgroundColor
     */
    public void setCornerTextBackgroundColor(int textBackgroundColor) {
        this.cornerTextBackgroundColor = textBackgroundColor;
        invalidate();
    }

    /**
     * 设置扩展状态的文刀颜色
     *
     * @param textColor
     */
    public void setCornerTextColor(int textColor) {
        this.cornerTextColor = textColor;
        invalidate();
    }

    /**
     * 设置扩展状态内容
     *
     * @param text            扩展状态的文本
     * @param textBkColor   扩展状态的背景色
     * @param textColor        扩展状态的文字颜色
     * @param showCornerText       是否显示扩展状态位
     */
    public void setCornerText(String text, int textBkColor, int textColor, boolean showCornerText) {
        this.cornerText = text;
        this.cornerTextBackgroundColor = textBkColor;
        this.cornerTextColor = textColor;
        // Badge text may take up to 40% of the radius; before the first measure center is 0, the
        // size calculation returns early, and onMeasure does it again.
        calculateCornerTextSize((int) (center * 0.4));
        showCornerSign(showCornerText);
    }

    /**
     * 设置是否显示扩展状态位
     *
     * @param showCornerText
     */
    public void showCornerSign(boolean showCornerText) {
        this.showCornerText = showCornerText;
        invalidate();
    }

    /**
     * Grows the size by 1 from 10 until cornerText measures at least textMaxWidth, keeping the
     * last size tried, which also stays set on textPaint for drawCornerSign. E.g. if sizes 10 to
     * 13 are narrower and 14 reaches the width, textsize ends at 15 and cornerTextSize is 14.
     */
    private void calculateCornerTextSize(int textMaxWidth) {
        if (textMaxWidth <= 0 || TextUtils.isEmpty(cornerText))
            return;
        int textsize = 10;
        int textw = 0;
        do {
            textPaint.setTextSize(textsize++);
            textw = (int) (textPaint.measureText(cornerText));
        } while (textw < textMaxWidth);
        if (textsize != 10) {
            cornerTextSize = textsize - 1;
        } else {
            cornerTextSize = textsize - 2;
        }
    }

    /**
     * 绘制目标图像
     *
     * @param r     图像显示区域
     * @param color 要绘制的颜色
     * @return
     */
    @SuppressLint("NewApi")
    private Bitmap makeDst(RectF r, int color) {
        // Draws a filled oval of the given color on a transparent ARGB bitmap the size of r; r
        // needs a nonzero width and height for createBitmap to succeed.
        Bitmap bm = Bitmap.createBitmap((int) r.width(), (int) r.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        p.setColor(color);
        c.drawOval(r, p);
        return bm;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs on every draw so the rect follows the current selected state and stroke size.
        prepareBitmap();
        canvas.save();

        drawFramImg(canvas);
        drawNormalStroke(canvas);
        drawSelectedStroke(canvas);
        drawTouchStatu(canvas);
        drawCornerSign(canvas);

        canvas.restore();
    }

    /**
     * Draws a pie wedge in translucent black starting at 12 o'clock and sweeping process degrees,
     * e.g. 90 covers the top-right quarter.
     */
    private void drawProcess(Canvas canvas){
        if (is_show_process){
            rectF.set(0, 0, imgSize,imgSize);
            canvas.drawArc(rectF,-90, process, true, cornerProcessPaint);
        }
    }
    int process = 40;
    final Runnable processRunner = new Runnable() {
        @Override
        public void run() {
            // Steps process by one degree every 20 ms; past 360 it wraps to 0, so the while
            // condition stays true and the loop keeps cycling.
            while (process<361){
                process++;
                if(process>360) {
                    process=0;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private void prepareBitmap() {
        // When selected, the image shrinks by the stroke width to sit inside the ring, e.g.
        // imgSize 100 and stroke 8 give a 92 px rect.
        int rect_st = imgSize;
        if (selected)
            rect_st = imgSize - selectedStrokeSize;
        rectF.set(0, 0, rect_st, rect_st);
        bitmapRect.set(0, 0, rect_st, rect_st);
        if (imgBitmap == null) {
            // Falls back to decoding resId at dSize, then to a solid blue oval when nothing
            // decodes.
            imgBitmap = bitmapUtils.resBitmapCacheManager(resId, dSize);
            if (imgBitmap == null) {
                imgBitmap = makeDst(rectF, 0xFF0080FF);
            }
        }
        // Reads the shared mask from the cache and rebuilds and re-caches it if it is missing.
        mDstB = bitmapUtils.getBitmapFromCache(KEY_SAVE_TO_CACHE);
        if (mDstB == null) {
            mDstB = makeDst(rectF, Color.WHITE);
            bitmapUtils.saveBitmapToCache(KEY_SAVE_TO_CACHE, mDstB);

        }
    }

    private void drawFramImg(Canvas canvas) {
        canvas.save();
        if (selected)
            canvas.translate(selectedStrokeSize / 2, selectedStrokeSize / 2);
        canvas.setDrawFilter(pFlagDrawFilter);
        // The mask must be drawn before the image, since MULTIPLY combines the image with what is
        // already on the canvas; the mode is cleared right after so later draws with paint are
        // plain.
        canvas.drawBitmap(mDstB, null, bitmapRect, paint);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(imgBitmap, null, bitmapRect, paint);
        paint.setXfermode(null);
        canvas.restore();
    }

    private void drawSelectedStroke(Canvas canvas) {
        if (selected) {
            cornerPaint.setColor(selectedStrokeColor);
            cornerPaint.setAlpha(255);
            cornerPaint.setStrokeWidth(selectedStrokeSize);
            cornerPaint.setStyle(Paint.Style.STROKE);
            // Radius minus half the stroke width keeps the whole ring inside the view, since a
            // stroke is centered on its path.
            canvas.drawCircle(center, center, center - selectedStrokeSize / 2, cornerPaint);
        }
    }

    private void drawNormalStroke(Canvas canvas) {
        if (!selected) {
            cornerPaint.setColor(normalStrokeColor);
            cornerPaint.setAlpha(255);
            cornerPaint.setStrokeWidth(normalStrokeSize);
            cornerPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(center, center, center - normalStrokeSize / 2, cornerPaint);
        }
    }

    private void drawTouchStatu(Canvas canvas) {
        if (touched) {
            cornerPaint.setColor(Color.WHITE);
            cornerPaint.setAlpha(128);
            cornerPaint.setStyle(Paint.Style.FILL);
            // Half-transparent white disc over the whole circle while a finger is down.
            canvas.drawCircle(center, center, center, cornerPaint);
        }
    }

    private void drawCornerSign(Canvas canvas) {
        if (showCornerText && !TextUtils.isEmpty(cornerText)) {
            // Badge is center/2 wide and 0.75 of that high; e.g. center 100 gives w 50 and a rect
            // of -25..25 by -18.75..18.75, moved to (175, 18.75), so it spans x 150..200 and y
            // 0..37.5.
            int w = center / 2;
            int textw = w * 4 / 5;
            rectF.set(-w / 2f, -w * 0.75f / 2f, w / 2f, w * 0.75f / 2f);
            canvas.save();
            canvas.translate(center * 1.75f, rectF.bottom);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(cornerTextBackgroundColor);
            canvas.drawRoundRect(rectF, rectF.right / 2, rectF.right / 2, textPaint);
            textPaint.setColor(cornerTextColor);
            // Text starts at -textw/2, with textw at 80% of the badge width, and its baseline sits
            // half the text size below the badge's middle.
            canvas.drawText(cornerText, -textw / 2, cornerTextSize / 2, textPaint);
            if (DEBUG) Log.d(TAG, "textw=" + textw + "  center=" + center + "  textSize=" + cornerTextSize);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning touched as true on ACTION_DOWN claims the gesture, so the later events arrive
        // here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touched = true;
            offsetX = event.getX();
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touched) {
                // Only a move to the left by more than touchOffsetPix drops the highlight; a later
                // UP then finds touched false and makes no click.
                if (offsetX - event.getX() > touchOffsetPix) {
                    touched = false;
                    invalidate();
                }

            }

        } else if (touched) {
            touched = false;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                performClick();
            }
            invalidate();
        }
        return touched;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size of each spec whatever its mode; e.g. 200 by 150 gives imgSize 150, center
        // 75 and a badge text width of 30.
        int w = getMeasureExactlySize(widthMeasureSpec);
        int h = getMeasureExactlySize(heightMeasureSpec);
        // With a zero side the default View measuring is used, and imgSize and center keep their
        // previous values.
        if (w == 0 || h == 0)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else {
            imgSize = Math.min(w, h);
            center = imgSize / 2;
            setMeasuredDimension(imgSize, imgSize);
            dSize.width = imgSize;
            dSize.height = imgSize;
            if (resId != 0 && imgBitmap != null) {
                // Re-decodes a resource image at the new size; a bitmap set by setImgBitmap has
                // resId 0 and is kept.
                imgBitmap = bitmapUtils.resBitmapCacheManager(resId, dSize);
            }
            calculateCornerTextSize((int) (center * 0.4));
        }

    }

    private int getMeasureExactlySize(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }

}
