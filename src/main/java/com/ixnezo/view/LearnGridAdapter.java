/*
 * Holds a list of user-defined keys and supplies one square button per cell to a grid-style list
 * view, plus an extra "add" cell when requested. The caller passes the view size and column count,
 * then calls finishLayout, which stores the context and derives the cell width, height and row
 * count that getView uses to size each inflated cell. Clicks and long clicks are forwarded by key
 * id to a ClickGridListener.
 */
package com.ixnezo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.ixnezo.clib.RcUserKeyInfo;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class LearnGridAdapter extends BaseAdapter {
    ClickGridListener clickGridListener;
    ArrayList<RcUserKeyInfo> gridInfo = new ArrayList<RcUserKeyInfo>();
    private Context ctx;
    private boolean addKey = false;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int gridColum = 0;
    private int gridRow = 0;
    private float gridWidth = 0;
    private float gridHeight = 0;

    private static final float GRID_HEIGHT_RATE = 0.9f;
    private static final float GRID_BUTTON_RATE = 0.6f;

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setColum(int g) {
        gridColum = g;
    }

    /**
     * Call after setViewSize and setColum, and before the adapter is attached: getView needs ctx
     * to inflate, and every cell size comes from this calculation.
     */
    public void finishLayout(Context context) {
        ctx = context.getApplicationContext();
        calcGridSize();
    }

    /**
     * Appends without clearing, so calling it twice keeps earlier keys, and each call with add
     * true adds another placeholder.
     */
    public void setKeyData(ArrayList<RcUserKeyInfo> info, boolean add) {
        gridInfo.addAll(info);
        addKey = add;
        if (addKey) {
            // Placeholder entry (key_id -1) rendered as the "add key" button
            RcUserKeyInfo tmp = new RcUserKeyInfo();
            // Casting 0xFF to a signed byte yields -1, which the checks in refreshGrid and
            // setKeyClickListener compare against.
            tmp.key_id = (byte) 0xFF;
            gridInfo.add(tmp);
        }
    }

    public void setClickListener(ClickGridListener l) {
        clickGridListener = l;
    }

    public int getGridRow() {
        return gridRow;
    }

    /**
     * viewWidth / gridColum is integer division, so it truncates before widening to float and
     * throws if the column count is zero. For example, width 1000 with 3 columns gives 333, height
     * 299.7, and a view height of 900 gives 3 rows.
     */
    private void calcGridSize() {
        gridWidth = viewWidth / gridColum;
        gridHeight = gridWidth * GRID_HEIGHT_RATE;
        gridRow = (int) (viewHeight / gridHeight);
    }

    @Override
    public int getCount() {
        return gridInfo.size();
    }

    @Override
    public RcUserKeyInfo getItem(int position) {
        return gridInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Widens the byte key id to long, so the placeholder reports -1.
        return gridInfo.get(position).key_id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Cells are sized only when first inflated, but text, image and listeners are reapplied on
        // every call because a recycled view may have shown a different position.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.self_define_key, null);
            holder = new ViewHolder();
            holder.initView(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.refreshGrid(position);
        holder.setKeyClickListener(position);
        return convertView;
    }

    class ViewHolder {
        View bar;
        BaseButton key;

        public void initView(View v, int position) {
            key = (BaseButton) v.findViewById(R.id.panel_key);
            bar = v.findViewById(R.id.container);
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) bar.getLayoutParams();
            if (params == null) {
                // The cell height is truncated to whole pixels, for example 299.7 becomes 299.
                params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) gridHeight);
            } else {
                params.height = (int) gridHeight;
            }
            bar.setLayoutParams(params);
            initKeyView(position);
        }

        private void initKeyView(int position) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) key.getLayoutParams();
            // The button is a square 0.6 of the cell width, for example 333 × 0.6 = 199.8,
            // truncated to 199.
            params.width = (int) (gridWidth * GRID_BUTTON_RATE);
            params.height = (int) (gridWidth * GRID_BUTTON_RATE);
            key.setLayoutParams(params);
            int stroke = ctx.getResources().getColor(R.color.white);
            int bg = ctx.getResources().getColor(R.color.panel_bg);
            int color = AppStyleManager.getStyleRGBColor(ctx);
            key.setColors(bg, color);
            key.setStrok(stroke, 2);
            key.setShape(3);
        }

        private void refreshGrid(int position) {
            if (gridInfo.get(position).key_id != -1) {
                key.setStyle(1);
                key.setTextMaxLine(2);
                // Padding is 10dp on the left and right only, leaving room for the two text lines.
                int p = ScreenUtil.dp2px(ctx, 10);
                key.setTextPadding(p, 0, p, 0);
                key.setTextColor(ctx.getResources().getColor(R.color.white));
                key.setText(gridInfo.get(position).name);
            } else {
                key.setStyle(2);
                key.setImageRid(R.drawable.learn_add_btn);
            }
        }

        public void setKeyClickListener(final int position) {
            key.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the cells are built
                    // still receives clicks. The placeholder also reports its -1 id here.
                    if (clickGridListener != null) {
                        clickGridListener.onClickGrid(gridInfo.get(position).key_id);
                    }

                }
            });
            if (gridInfo.get(position).key_id != -1) {
                key.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (clickGridListener != null) {
                            clickGridListener.onLongClickGrid(gridInfo.get(position).key_id);
                        }
                        // Returning true consumes the long press, so the click does not also fire.
                        return true;
                    }
                });
            } else {
                // Clears any long-click handler left on a recycled view by a real key, so the add
                // cell never reports a long click.
                key.setOnLongClickListener(null);
            }
        }
    }

    public interface ClickGridListener {
        void onClickGrid(byte key_id);

        void onLongClickGrid(byte key_id);
    }

}
