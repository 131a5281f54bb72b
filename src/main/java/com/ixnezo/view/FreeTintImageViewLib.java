/*
 * Image view that tints every drawable it shows with a ColorStateList, taken from the stateTintLib
 * attribute or set in code, by passing the drawable through ViewUtils.tintDrawable inside
 * setImageDrawable.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixnezo.utils.ViewUtils;
import com.galmevo.airplug.R;

public class FreeTintImageViewLib extends ImageView
{
    private ColorStateList mColorList;

    public FreeTintImageViewLib(Context context)
    {
        this(context, null);
    }

    public FreeTintImageViewLib(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FreeTintImageViewLib(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FreeTintImageViewLib);
        mColorList = a.getColorStateList(R.styleable.FreeTintImageViewLib_stateTintLib);
        a.recycle();

        // The layout's drawable was set during the super constructor, before mColorList was read,
        // so it is set again here to get the tint.
        Drawable drawable = getDrawable();
        if(drawable != null) {
            setImageDrawable(drawable);
        }
    }

    public void setColorStateList(ColorStateList colorList) {
        // Only drawables set after this call get the new tint; the one already shown is left as it
        // is.
        this.mColorList = colorList;
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        if(mColorList != null) {
            drawable = ViewUtils.tintDrawable(drawable, mColorList);
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId)
    {
        // A zero id clears the image without touching the tint.
        if(resId == 0) {
            super.setImageDrawable(null);
            return;
        }
        // Loads the drawable here and passes it through setImageDrawable, so resource images are
        // tinted too.
        setImageDrawable(getResources().getDrawable(resId));
    }
}
