/*
 * Image viewer built on PhotoView that also works as a colour picker. A tap or drag on the
 * displayed image is mapped to a pixel of srcBitmap, that colour goes to a ColorPickedListener,
 * and a thumb drawable with a swatch circle moves to the touch point. The attacher's matrix
 * listener keeps imgRect, the image's on-screen bounds, current, and imgRect links screen
 * coordinates to bitmap coordinates. When canZoom() is true, touches go to PhotoView and picking
 * happens only on taps; otherwise dispatchTouchEvent does its own down/move/up picking. An
 * optional caption is drawn in a rounded box near the top.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ixnezo.utils.BitmapUtils;
import com.galmevo.airplug.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureScanView extends PhotoView {
    /**
     * Matched with equals, so the check is case-sensitive and expects no leading dot.
     */
    public static String[] supportedFormatsArr = new String[] { "jpg", "jpeg", "png" };

    public static interface ColorPickedListener {
        /**
         * finished is false while a finger is still moving, and true on a tap or when the finger
         * lifts.
         */
        public void onColorPickedListener(int color, boolean finished);
    }

    private Drawable colorPointThumb;
    private Bitmap srcBitmap;
    private Paint mPaint;
    private String descTxt;
    /**
     * Bounds of the thumb drawable in view coordinates; moveToNewPoint shifts it so the offset
     * (colorPointX, colorPointY) inside it lands on the picked spot.
     */
    private Rect colorPointRect;
    /** 颜色选择指示点的左上角坐标(单位: px) */
    private int colorPointX = 30;
    private int colorPointY = 93;
    /** 颜色选择指示点的右下角与左上角距离（y的偏移-x的偏移始终是0） */
    private int rightBottomPositionOffsetY = 12;
    /** 颜色选择指示点的颜色区域中心坐标x,y值(单位: px) */
    private int displayPointX = 30;
    private int displayPointY = 30;
    /** 颜色选择指示点的颜色区域半径(单位: px) */
    private int displayRadius = 22;
    /** 取色指示器上方提示字详情 */
    private RectF roundTextRect;
    private int roundBackgroundColor = 0x66000000;
    private int roundStrokeColor = 0x33FFFFFF;
    private int strokeSize = 1;//dp
    /**
     * Set on the first draw; before that, each matrix change re-centres the thumb on the image.
     */
    private boolean isShown;
    private float drawTxtWidth;//字显示的宽度
    private float roundRadius = 22.5f;//dp
    private float roundTop = 109;

    private float lastPointX;
    private float lastPointY;
    /**
     * 0 also means nothing has been picked yet, so a pixel that reads as 0 hides the thumb as
     * well.
     */
    private int lastPickColor;
    private ColorPickedListener cPickedListener;
    private int textSize = 18;//dp
    /**
     * Screen bounds of the displayed image, copied on each matrix change; while it is null,
     * ACTION_DOWN starts no pick.
     */
    private RectF imgRect;
    private PhotoViewAttacher mAttacher;

    private int width;
    private int height;
    private int topPadding;//颜色选取的时候给顶部留出的padding

    public PictureScanView(Context context) {
        this(context, null);
    }

    @SuppressLint("NewApi")
    public PictureScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Reached only when canZoom() is true, since otherwise dispatchTouchEvent never passes events
     * to the superclass.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            System.out.println("tap click x=" + x + ",y=" + y);

            if (srcBitmap != null && cPickedListener != null) {
                // x and y are fractions of the image: on a 400x300 bitmap, a tap at (0.5, 0.25)
                // reads pixel (200, 75).
                int px = (int) (srcBitmap.getWidth() * x);
                int py = (int) (srcBitmap.getHeight() * y);
                lastPickColor = srcBitmap.getPixel(px, py);
                cPickedListener.onColorPickedListener(lastPickColor, true);
                lastPointX = imgRect.left + imgRect.width() * x;
                lastPointY = imgRect.top + imgRect.height() * y;
                moveToNewPoint((int) lastPointX, (int) lastPointY);
                view.invalidate();
            }
        }

    }

    /**
     * Keeps imgRect in step with zoom and pan; until the first draw, it also moves the thumb to
     * the image centre.
     */
    private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
        @Override
        public void onMatrixChanged(RectF rect) {
            imgRect = new RectF(rect);
            if (!isShown) {
                moveToNewPoint((int) imgRect.centerX(), (int) imgRect.centerY());
            }
        }

    }

    private void init(final Context context, final AttributeSet attrs) {
        // The listeners registered here drive both tap picking and the imgRect updates that touch
        // mapping depends on.
        mAttacher = (PhotoViewAttacher) getIPhotoViewImplementation();
        mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
        mAttacher.setOnPhotoTapListener(new PhotoTapListener());

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        colorPointRect = new Rect();
        roundTextRect = new RectF();
        //由于保存的才尺寸都是pix，需要给旋转改为实际需要显示的尺寸
        float density = getResources().getDisplayMetrics().density;
        // The +0.5f rounds to the nearest pixel; with density 2.0, 30 becomes 60 px.
        colorPointX = (int) (colorPointX * density + 0.5f);
        colorPointY = (int) (colorPointY * density + 0.5f);
        displayPointX = (int) (displayPointX * density + 0.5f);
        displayPointY = (int) (displayPointY * density + 0.5f);
        displayRadius = (int) (displayRadius * density + 0.5f);
        rightBottomPositionOffsetY = (int) (rightBottomPositionOffsetY * density + 0.5f);
        roundRadius = roundRadius * density;
        roundTop = roundTop * density;
        textSize = (int) (textSize * density + 0.5f);
        mPaint.setTextSize(textSize);
        strokeSize = (int) (strokeSize * density + 0.5f);
        // The thumb box is 60x105 dp; the swatch centre and anchor offsets fall inside it, with
        // the anchor at the horizontal middle near the bottom.
        colorPointRect.set(0, 0, (int) (60 * density + 0.5f), (int) (105 * density + 0.5f));
        colorPointThumb = getResources().getDrawable(R.drawable.lede_pickture_color_pick_thumb);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // After this, matrix changes no longer pull the thumb back to the image centre.
        isShown = true;
        drawCurrentColor(canvas);
        drawDescTxt(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = true;
        // In picking mode every event is consumed and true is returned without reaching the
        // superclass.
        if (canZoom()) {
            handled = super.dispatchTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float x = ev.getX();
                    float y = ev.getY();
                    // A gesture counts only if it starts on the image; later moves outside it are
                    // ignored rather than clamped.
                    effectDownEvent = imgRect != null && imgRect.contains(x, y);
                    if (effectDownEvent) {
                        checkAndMoveToNewPoint(x, y, false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    x = ev.getX();
                    y = ev.getY();
                    if (effectDownEvent && imgRect.contains(x, y)) {
                        checkAndMoveToNewPoint(x, y, false);
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                    effectDownEvent = false;
                    break;

                case MotionEvent.ACTION_UP:
                    if (effectDownEvent) {
                        x = ev.getX();
                        y = ev.getY();
                        if (imgRect.contains(x, y)) {
                            checkAndMoveToNewPoint(x, y, true);
                        } else {
                            // Lifting outside the image re-reports the last point that produced a
                            // colour, with finished=true, so the listener still gets a final
                            // value.
                            checkAndMoveToNewPoint(lastPointX, lastPointY, true);
                        }
                    }
                    effectDownEvent = false;
                    break;
            }
        }
        return handled;
    }

    /**
     * True from an ACTION_DOWN on the image until that gesture ends or is cancelled.
     */
    private boolean effectDownEvent;

    /**
     * 需要检查当前点是否在图片上，否则取色的结果不对；
     * 检查了之后，需要及时保存好触摸点，在ACTION_UP的时候如果不在图片上，使用此保存的点再次返回颜色值
     * @param x
     * @param y
     */
    private void checkAndMoveToNewPoint(float x, float y, boolean upEvent) {
        if (srcBitmap != null) {
            // Screen position to bitmap pixel: if imgRect starts at 100 and is 200 wide on an 800
            // px bitmap, x=150 gives 0.25 and pixel 200.
            float widthPercentOffset = (x - imgRect.left) / imgRect.width();
            float heightPercentOffset = (y - imgRect.top) / imgRect.height();
            int picPointX = (int) (widthPercentOffset * srcBitmap.getWidth());
            int picPointY = (int) (heightPercentOffset * srcBitmap.getHeight());
            lastPickColor = srcBitmap.getPixel(picPointX, picPointY);
            callListener(upEvent, lastPickColor);
            // The point is saved only after a pixel was read, which is what the ACTION_UP fallback
            // relies on.
            lastPointX = x;
            lastPointY = y;
            moveToNewPoint((int) x, (int) y);
        }
    }

    private void callListener(boolean upEvent, int lastPickColor) {
        if (cPickedListener != null) {
            cPickedListener.onColorPickedListener(lastPickColor, upEvent);
        }
    }

    private void drawCurrentColor(final Canvas canvas) {
        if (lastPickColor != 0) {
            colorPointThumb.setBounds(colorPointRect);
            canvas.save();
            //小于标题栏高度，则旋转底部图标向下，只有点被提上去时才可能旋转
            if (colorPointRect.top < topPadding) {
                canvas.rotate(180, lastPointX, lastPointY);
            }
            colorPointThumb.draw(canvas);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(lastPickColor);
            // The swatch circle sits at a fixed offset inside the thumb and takes its rotation.
            canvas.drawCircle(colorPointRect.left + displayPointX, colorPointRect.top + displayPointY, displayRadius, mPaint);
            canvas.restore();
        }
    }

    private void drawDescTxt(final Canvas canvas) {
        if (!TextUtils.isEmpty(descTxt)) {
            // The box is the text width plus one radius on each side, with height twice the
            // radius, so its ends are semicircles: width 1080, text 200 and radius 45 give 395 to
            // 685.
            roundTextRect.set(width / 2 - drawTxtWidth / 2 - roundRadius, roundTop, width / 2 + drawTxtWidth / 2 + roundRadius, roundTop + roundRadius * 2);
            mPaint.setColor(roundBackgroundColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(roundTextRect, roundRadius, roundRadius, mPaint);

            mPaint.setStyle(Paint.Style.STROKE); //border
            mPaint.setColor(roundStrokeColor);
            mPaint.setStrokeWidth(strokeSize);
            canvas.drawRoundRect(roundTextRect, roundRadius, roundRadius, mPaint);

            Paint.FontMetricsInt fontMetricsInt = mPaint.getFontMetricsInt();
            // Centres the glyphs vertically: half of the leftover box height above the text
            // height, minus top, which is negative.
            int baseline = (int) (roundTextRect.top + (roundTextRect.bottom - roundTextRect.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(descTxt, roundTextRect.centerX(), baseline, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Taken straight from the specs, so under AT_MOST or UNSPECIFIED these can differ from the
        // measured size.
        this.width = MeasureSpec.getSize(widthMeasureSpec);
        this.height = MeasureSpec.getSize(heightMeasureSpec);
    }

    public void setPickerTopPadding(int padding) {
        this.topPadding = padding;
    }

    public void setDescText(final String descText) {
        this.descTxt = descText;
        if (!TextUtils.isEmpty(descTxt)) {
            // Measured once with the text size set in init; the caption box is rebuilt from it on
            // each draw.
            drawTxtWidth = mPaint.measureText(descTxt);
        }
        this.invalidate();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Only BitmapDrawables are accepted, because picking needs a bitmap to sample; any other
        // drawable is neither shown nor stored.
        if (drawable instanceof BitmapDrawable) {
            srcBitmap = ((BitmapDrawable) drawable).getBitmap();
            super.setImageDrawable(drawable);
            if (mAttacher != null) {
                // Makes the attacher recompute its matrix for the new image, which lets the matrix
                // listener refresh imgRect.
                mAttacher.update();
            }
        }

    }

    @Override
    public void setImageResource(int resId) {
        // Decoded here so that the displayed bitmap and the sampled bitmap are the same object.
        srcBitmap = BitmapFactory.decodeResource(getResources(), resId);
        setImageBitmap(srcBitmap);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    /**
     * @param imagePath 图片路径
     */
    public void setImagePath(String imagePath) {
        BitmapUtils.DecodeBitmapSize decodeSize = new BitmapUtils.DecodeBitmapSize();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        decodeSize.width = dm.widthPixels;
        // The decode is bounded by the screen size, so sampling uses the decoded bitmap's
        // dimensions rather than the file's.
        decodeSize.height = dm.heightPixels;
        srcBitmap = BitmapUtils.getInstance(getContext())
                .decodeOptionBitmap(imagePath, decodeSize);
        setImageBitmap(srcBitmap);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    public void setOnColorPickedListener(final ColorPickedListener cPickedListener) {
        this.cPickedListener = cPickedListener;
    }

    /**
     * 移动指示点到新的目标位置
     * @param x
     * @param y
     */
    private void moveToNewPoint(int x, int y) {
        int offsetY = y - colorPointY;
        int offsetX = x - colorPointX;
        // With the scaled anchor at (60, 186), a touch at (300, 400) puts the thumb's top-left at
        // (240, 214).
        colorPointRect.offsetTo(offsetX,offsetY);
    }

    @Override
    public void setImageURI(Uri uri) {}

    /**
     * 判断图片类型是否支持
     * @param fileExtension
     * @return true：支持 false：不支持
     */
    public static boolean supportedFormat(String fileExtension) {
        // A null or empty extension is reported as unsupported.
        if (TextUtils.isEmpty(fileExtension)) {
            return false;
        }
        for (int i = 0; i < supportedFormatsArr.length; i++) {
            if (supportedFormatsArr[i].equals(fileExtension)) {
                return true;
            }
        }
        return false;
    }

}
