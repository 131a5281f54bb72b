/*
 * A configurable Android button built on RelativeLayout that arranges an optional icon and label
 * in one of four layouts and paints a shaped background that changes color when pressed.
 * Constructors build the child views for the current style and then install the background. Each
 * style change discards and recreates the children, so text, image and color settings must be
 * applied after setStyle. Color, stroke and shape setters all rebuild the background from the
 * current fields, so they can be called in any order.
 */
package com.ixnezo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class BaseButton extends RelativeLayout {

    /**
     * Layout styles chosen through setStyle; ITEM_STYLE_MAX is one past the last valid style (5),
     * usable as an exclusive upper bound.
     */
    public final static int TEXT_ONLY = 1;
    public final static int IMG_ONLY = 2;
    public final static int IMG_LEFT_TEXT_RIGHT = 3;
    public final static int IMG_TOP_TEXT_BOTTOM = 4;
    public final static int ITEM_STYLE_DEF = TEXT_ONLY;
    public final static int ITEM_STYLE_MAX = IMG_TOP_TEXT_BOTTOM + 1;

    /**
     * Background shapes read by getBgDrawable; SHAPE_MAX (4) is likewise one past the last valid
     * shape.
     */
    public final static int SHAPE_DEF = 1;
    public final static int SHAPE_RECT = 1;
    public final static int SHAPE_RECT_CORNER = 2;
    public final static int SHAPE_OVAL = 3;
    public final static int SHAPE_MAX = SHAPE_OVAL + 1;

    /**
     * Corner radius in pixels for SHAPE_RECT_CORNER, and the image padding in pixels on every
     * side.
     */
    private final static float CORNER_RADIUS = 10;
    private final static int IMAGE_PADDING = 5;

    /**
     * Child view ids referenced by RelativeLayout rules such as ABOVE and RIGHT_OF, so they must
     * differ from one another within this layout.
     */
    private final static int ID_IMAGE = 1;
    private final static int ID_TEXT = 2;
    private final static int ID_CENTER = 3;

    private int itemStyle = ITEM_STYLE_DEF;
    private int shape = SHAPE_DEF;

    private ImageView imageView;
    private TextView textView;

    /**
     * These initializers run after the superclass constructor returns but before initViews, so the
     * first background already has these colors.
     */
    private int filtColor = getResources().getColor(R.color.main_color);
    private int highlightColor = getResources().getColor(R.color.main_color_light);
    private int colorWhite = getResources().getColor(android.R.color.white);
    /**
     * The stroke takes the fill color by default, and a size of 0 gives the stroke no width.
     */
    private int strokColor = filtColor;
    private int strokSize = 0;
    /**
     * Records whether onDraw has already shifted the text for IMG_TOP_TEXT_BOTTOM; setStyle clears
     * it so the shift is recomputed for the new views.
     */
    private boolean adjustPos = false;

    private GradientDrawable bgDrawable;

    public BaseButton(Context context) {
        super(context);
        initViews(context);
    }

    public BaseButton(Context cn, AttributeSet ats) {
        super(cn, ats);
        initViews(cn);
    }

    public BaseButton(Context cn, AttributeSet ats, int defStyle) {
        super(cn, ats, defStyle);
        initViews(cn);
    }


    //关联VIEW
    public void setText(String txt) {
        // textView and imageView exist only for styles that include them, so with IMG_ONLY
        // textView is null and with TEXT_ONLY imageView is null.
        textView.setText(txt);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }


    public void setTextPadding(int left, int top, int right, int bottom) {
        textView.setPadding(left, top, right, bottom);
    }

    public void setTextMaxLine(int maxLine) {
        // initText turns on single-line mode, so it is switched off first and the line limit is
        // applied afterward.
        textView.setSingleLine(false);
        textView.setMaxLines(maxLine);
    }

    public void setImgFiltColor(int color) {
        imageView.setColorFilter(color);
    }

    public void setImageRid(int rid) {
        imageView.setImageResource(rid);
    }

    public void setImageDrawable(Drawable dr) {
        imageView.setImageDrawable(dr);
    }

    //set the background color
    public void setColors(int mainc, int subc) {
        // Besides storing the colors, setFilterColorEffect forces the text and image tint to white
        // so they stay readable on the fill.
        filtColor = mainc;
        highlightColor = subc;
        setFilterColorEffect();
    }

    //set the background color
    public void setColor(int mainc) {
        filtColor = mainc;
        setFilterColorEffect();
    }

    //set high light color
    public void setHighlightColor(int color) {
        highlightColor = color;
        setHighlightColorEffect();
    }

    //set stroke color and width
    public void setStrok(int strokColor, int strokSize) {
        this.strokColor = strokColor;
        this.strokSize = strokSize;
        setStateEffect();
    }

    /**
     * Takes sp units, while getTextSize below returns pixels, so passing its result back here
     * changes the size on screens whose scale is not 1.
     */
    public void setTextSize(float size)//sp
    {
        textView.setTextSize(size);
    }

    public void setShape(int shape) {
        this.shape = shape;
        setStateEffect();
    }

    public float getTextSize() {
        return textView.getTextSize();
    }


    /**
     * Rebuilds every child view, dropping any text, image, tint or text size set before this call.
     */
    public void setStyle(int style) {
        this.itemStyle = style;
        adjustPos = false;
        doSetStyle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs once per style and only for the stacked layout, because child heights are known
        // only after layout.
        if (itemStyle != IMG_TOP_TEXT_BOTTOM || adjustPos) {
            return;
        }
        adjustPos = true;
        // Centers the label under the icon's midpoint; an image 60 px tall and text 20 px tall
        // give 30 - 10 = 20 px of top padding.
        int padding = imageView.getHeight() / 2 - textView.getHeight() / 2;
        if (textView != null) {
            textView.setPadding(0, padding, 0, 0);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setAppearance() {
        // Builds the drawable from the current shape only on first use, so later shape changes do
        // not reach it.
        if (bgDrawable == null) bgDrawable = getBgDrawable();
        bgDrawable.setColor(filtColor);
        // setBackground exists from API 16; older releases fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(bgDrawable);
        } else {
            this.setBackgroundDrawable(bgDrawable);
        }

    }

    private GradientDrawable getBgDrawable() {
        GradientDrawable bg = new GradientDrawable();
        // An unknown shape leaves GradientDrawable at its default rectangle with no corner radius.
        switch (shape) {
            case SHAPE_OVAL:
                bg.setShape(GradientDrawable.OVAL);
                break;
            case SHAPE_RECT_CORNER:
                bg.setShape(GradientDrawable.RECTANGLE);
                bg.setCornerRadius(CORNER_RADIUS);
                break;
            case SHAPE_RECT:
                bg.setShape(GradientDrawable.RECTANGLE);
                break;
            default:
        }
        return bg;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setStateEffect() {
        StateListDrawable drawable = new StateListDrawable();

        // Matches an enabled button that is not pressed; a disabled, unpressed button matches
        // neither entry.
        int[] dis_drawable = {
                android.R.attr.state_enabled,
                -android.R.attr.state_pressed
        };

        // Pressed entry; the earlier entry requires "not pressed", so the two never overlap and
        // entry order does not decide the pressed color.
        int[] drawable2 = {
                android.R.attr.state_pressed
        };

        GradientDrawable d1 = getBgDrawable();
        d1.setStroke(strokSize, strokColor);
        d1.setColor(filtColor);
        drawable.addState(dis_drawable, d1);

        GradientDrawable d2 = getBgDrawable();
        d2.setStroke(strokSize, strokColor);
        d2.setColor(highlightColor);
        drawable.addState(drawable2, d2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            this.setBackgroundDrawable(drawable);
        }
    }

    private void initViews(Context context) {
        // Children are created before the background is set, so the first state list matches the
        // initial style.
        doSetStyle();
        setStateEffect();
    }

    private void doSetStyle() {
        cleanViews();
        switch (itemStyle) {
            case TEXT_ONLY:
                setLayoutTextOnly();
                break;
            case IMG_ONLY:
                setLayoutImgOnly();
                break;
            case IMG_LEFT_TEXT_RIGHT:
                setLayoutImgLeftTextRight();
                break;
            case IMG_TOP_TEXT_BOTTOM:
                setLayoutImgTopTextBottom();
                break;
            default:
        }
    }

    private void cleanViews() {
        // Clearing the references lets null checks elsewhere tell which children the current style
        // has.
        removeAllViews();
        textView = null;
        imageView = null;
    }

    private void initImg() {
        imageView = new ImageView(getContext());
        imageView.setId(ID_IMAGE);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setPadding(IMAGE_PADDING, IMAGE_PADDING, IMAGE_PADDING, IMAGE_PADDING);
    }

    private void initText() {
        textView = new TextView(getContext());
        textView.setId(ID_TEXT);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }


    private void setLayoutImgOnly() {
        initImg();
        // The image fills the whole button and CENTER_INSIDE scales it down to fit, leaving
        // IMAGE_PADDING around it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(imageView, params);
    }

    private void setLayoutTextOnly() {
        initText();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setGravity(Gravity.CENTER);
        addView(textView, params);
    }

    private void setLayoutImgTopTextBottom() {
        initText();
        initImg();
        // An invisible 1x1 pixel view at the center acts as an anchor: the image sits above it and
        // the text below it, so the pair straddles the button's middle.
        View view = new View(getContext());
        view.setId(ID_CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(view, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, view.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(imageView, params);


        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, view.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(textView, params);

    }


    private void setLayoutImgLeftTextRight() {
        initText();
        initImg();
        // The same center anchor splits the row, with the image ending at the midpoint and the
        // text starting right after it.
        View view = new View(getContext());
        view.setId(ID_CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(view, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.LEFT_OF, view.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(imageView, params);


        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, view.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(textView, params);

    }

    private void setFilterColorEffect() {
        // Text and image are recolored only when the current style created them.
        if (textView != null) textView.setTextColor(colorWhite);
        if (imageView != null) imageView.setColorFilter(colorWhite);
        setStateEffect();

    }

    private void setHighlightColorEffect() {
        setStateEffect();
    }
}
