/*
 * A dialog anchored to the bottom of the screen that shows an optional title and a stack of text
 * rows, with an optional cancel row below. The configuration setters only store values. show()
 * clears the row container, and prepareShowRes rebuilds the title, rows and dividers from the
 * stored title, items and colors, then sets the content view and the window width. Row heights are
 * limited so that all rows fit in half the display height measured in initDialog. Clicking a row
 * passes the dialog, the row's text and its position, counting the title as row 0, to the
 * ItemOnClickListener.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class StripDialog extends Dialog{
    
    private View parent;
    private boolean showBottomCancel = true;
    private String title;
    private String[] items;
    private int devHandle;
    private int[] itemColors;
    private int textSize;
    private int textColor = DEF_TEXT_COLOR;
    /**
     * Only the initial value of textColor; every constructor replaces it with the strip_text color
     * resource.
     */
    private static int DEF_TEXT_COLOR = 0xFF027AFF;
    private int titleColor = DEF_TITLE_COLOR;
    private static int DEF_TITLE_COLOR = 0xFFC5C5C9;
    private int horizontalMargin;
    /**
     * Row height in pixels. It is 0 until measureSize first fills it with 48dp, and afterwards it
     * is only ever reduced to fit, so a smaller value carries over to later shows.
     */
    private int itemHeight;
    /**
     * Half the display height, from initDialog; measureSize shares it out among the rows.
     */
    private int maxHeight;
    private int maxWidth;
    private Window window;
    private static int HORIZONTAL_MARGIN = 8;
    private static int DEF_ITEM_HEIGHT = 48;
    private static int DEF_TEXT_SIZE = 18;
    private static float HEIGHT_RATE = .5f;
    private LinearLayout itemsContainer;
    private View cancelSpace;
    private TextView bottomCancel;
    ItemOnClickListener clickListener;
    
    public StripDialog(Activity context) {
        this(context, R.style.CustomDialogStyle);
    }

    public StripDialog(Activity context, int theme) {
        super(context, theme);
        Resources res = context.getResources();
        textColor = res.getColor( R.color.strip_text);
        
        initDialog(context);
    }
    
    /**
     * Passing false hides the cancel row and its margin view when the dialog is shown.
     */
    public StripDialog(Activity context, boolean cancelable) {
        super(context, R.style.CustomDialogStyle);
        showBottomCancel = cancelable;
        Resources res = context.getResources();
        textColor = res.getColor( R.color.strip_text);
        
        initDialog(context);
    }
    
    public void setDevHandle(int handle) {
        devHandle = handle;
    }
    
    public int getDevHandle() {
        return devHandle;
    }
    
    public void setStripTitle(String title) {
        this.title = title;
    }
    
    public void setStripTitle(String title, int titleColor) {
        this.title = title;
        this.titleColor = titleColor;
    }
    
    public void setItems(String[] items) {
        this.items = items;
    }
    
    public void setItems(String[] items, int[] itemColors) {
        this.items = items;
        this.itemColors = itemColors;
    }
    
    /**
     * This can be called before show, because the constructor inflates the layout and finds
     * bottomCancel.
     */
    public void setCancelButtonTextColor(int color) {
        bottomCancel.setTextColor(color);
    }
    
    public void setOnClickListener(ItemOnClickListener l) {
        clickListener = l;
    }
    
    /**
     * The listener gets the index in the items array; the dialog closes before it is called.
     */
    public void setOnClickListener(final I_StripDialog l) {
        clickListener = new ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialg, String item, int which) {
                dismiss();
                l.onClick(title == null ? which : which - 1);
            }
        };
    }
    
    @Override
    public void show() {
        // Rows are rebuilt in every call, so itemsContainer is cleared before they are added.
        itemsContainer.removeAllViews();
        prepareShowRes();
        super.show();
    }
    
    /**
     * Splits maxHeight evenly over all rows, with the title counted as one. With maxHeight 960, a
     * title and 3 items, each row may be at most 240 pixels, so the 48dp default is kept unless it
     * is larger. textSize 18 is later passed to TextView.setTextSize, which reads it as sp.
     */
    private void measureSize() {
        if (title != null || items != null) {
            int itemsSize = items == null ? 0 : items.length;
            if (title != null) {
                itemsSize++;
            }
            int minItemHeight = maxHeight / itemsSize;
            if (itemHeight == 0) {
                itemHeight = ScreenUtil.dp2px(getContext(), DEF_ITEM_HEIGHT);
            }
            itemHeight = (itemHeight <= minItemHeight ? itemHeight : minItemHeight);
            if (horizontalMargin == 0) {
                horizontalMargin = ScreenUtil.dp2px(getContext(), HORIZONTAL_MARGIN);
            }
            if (textSize == 0) {
                textSize = DEF_TEXT_SIZE;
            }
        }
    }
    
    /**
     * Called on every show while the cancel row is visible; each call replaces the previous
     * listener.
     */
    private void setCancelClickListener() {
        bottomCancel.setClickable(true);
        bottomCancel.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dismiss();
            }} );
    }
    
    /**
     * With no items, the title gets the rect_corner_stroke_none background on its own. Above
     * items, it gets the top-corner selector followed by a 1-pixel divider.
     */
    private void prepareTitle() {
        if (title != null) {
            TextView titleTv = new TextView(getContext());
            titleTv.setText(title);
            titleTv.setTextColor(titleColor);
            titleTv.setTextSize(textSize);
            titleTv.setGravity(Gravity.CENTER);
            if (items == null || items.length == 0) {
                titleTv.setBackgroundDrawable( getContext().getResources().getDrawable(R.drawable.rect_corner_stroke_none) );
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
                itemsContainer.addView( titleTv, lp );
            }else {
                titleTv.setBackgroundDrawable( getContext().getResources().getDrawable(R.drawable.selector_rect_top_corner) );
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
                itemsContainer.addView( titleTv, lp );
                View divider = new View(getContext());
                LayoutParams lpDivider = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                divider.setBackgroundDrawable( getContext().getResources().getDrawable(R.color.strip_dialog_seperator) );
                itemsContainer.addView(divider, lpDivider);
            }
        }
    }
    
    private void prepareShowRes() {
        if (showBottomCancel) {
            bottomCancel.setVisibility(View.VISIBLE);
            cancelSpace.setVisibility(View.VISIBLE);
            setCancelClickListener();
        }else {
            bottomCancel.setClickable(false);
            bottomCancel.setVisibility(View.GONE);
            cancelSpace.setVisibility(View.GONE);
        }
        if (title != null || items != null) {
            measureSize();
        }else {
            // With neither title nor items the method returns before measuring, so no rows are
            // added and the window content and width are not set here.
            return;
        }
        prepareTitle();
        int count = items == null ? 0 : items.length;
        for ( int i=0; i<count; ++i ) {
            TextView tv = new TextView(getContext());
            tv.setText( items[i]);
            // itemColors is indexed like items, so it has to be at least as long as items.
            if (itemColors != null) {
                tv.setTextColor(itemColors[i]);
            }else {
                tv.setTextColor(textColor);
            }
            tv.setTextSize(textSize);
            tv.setGravity(Gravity.CENTER);
            // Background by position: a lone item with no title gets all corners; with no title
            // the first row takes the top corners; the last row takes the bottom corners, which
            // also covers a single item under a title, since i==0==count-1; middle rows take the
            // plain press selector.
            if (title == null && count == 1) {
                tv.setBackgroundDrawable( getContext().getResources().getDrawable(R.drawable.selector_rect_corner_press_gray) );
            }else if (title == null && i == 0) {
                tv.setBackgroundDrawable( getContext().getResources().getDrawable(R.drawable.selector_rect_top_corner) );
            }else if (i == count-1) {
                tv.setBackgroundDrawable( getContext().getResources().getDrawable(R.drawable.selector_rect_bottom_corner) );
            }else {
                tv.setBackgroundDrawable( getContext().getResources().getDrawable(R.drawable.selector_rect_press_gray) );
            }
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            itemsContainer.addView( tv, lp );
            // Dividers go only between rows, never after the last one.
            if (i != count-1) {
                View divider = new View(getContext());
                LayoutParams lpDivider = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                divider.setBackgroundDrawable( getContext().getResources().getDrawable(R.color.strip_dialog_seperator) );
                itemsContainer.addView(divider, lpDivider);
            }
            final String item = items[i];
            // With a title present, item 0 is reported as position 1.
            final int itemPos = (title==null ? i : i+1);
            tv.setOnClickListener( new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(StripDialog.this, item, itemPos);
                    }
                }} );
        }
        window.setContentView( parent );
        
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window width is the display width less 8dp on each side; the height wraps the rows.
        lp.width = maxWidth - ScreenUtil.dp2px(getContext(), 8.0f)*2;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
    
    public interface ItemOnClickListener {
        public void onItemClick( StripDialog dialg, String item, int which );
    }
    
    public interface I_StripDialog {
        public void onClick(int position);
    }
    
    private void initDialog(Activity context) {
        // The display is measured only here, so maxHeight and maxWidth keep the size from
        // construction time.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        maxHeight = (int) (dm.heightPixels*HEIGHT_RATE);
        maxWidth = dm.widthPixels;
        window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        
        parent = context.getLayoutInflater().inflate( R.layout.strip_dialog, null );
        itemsContainer = (LinearLayout)parent.findViewById(R.id.items_container);
        bottomCancel = (TextView)parent.findViewById(R.id.bottom_cancel);
        cancelSpace = parent.findViewById(R.id.cancel_top_margin);
        // Tapping the gap above the cancel row closes the dialog.
        cancelSpace.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dismiss();
            }} );
    }
}
