/*
 * Shows a list of lamp lighting scenes for one device and sends the chosen scene to the lamp.
 * onCreate reads the device handle and builds a full-screen list. onResume and library callbacks
 * re-fetch the device info, take the lamp state from it and mark the row that matches its mode.
 * Each row is a ScenceListHolder whose bar is painted by ScenceItemDrawable, and tapping it calls
 * sendCom with the row index plus one. The parallel arrays desc, barColors and icColor share row
 * indexes, and a grid adapter with animated items sends the same commands.
 */
package com.galmevo.ledelight;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.GifMovieView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class LedeScenceActivity extends BaseActivity {
    /**
     * Row background colour; onCreate also uses it as the list selector, so a pressed row shows no
     * visible highlight beyond the bar's own drawable.
     */
    private int listBGColor = 0xFF191919;
    
    private DevInfo devInfo;
    private LedeLampInfo lampInfo;
    /**
     * Device handle from the launching intent (0 if absent); used for lookups, status checks and
     * every command sent.
     */
    private int handle;
    private GridView gridView;
    private ListView listView;
    private LightScenceAdapter scenceAdapter;
    private MyGridViewAdapter adapter;
    private SoundUtls soundUtls;

    /**
     * Zero-based index of the row matching the lamp's current mode, or -1 when no row should look
     * selected.
     */
    private int curSelectedItem = -1;

    /**
     * One gradient per scene row; each row needs at least two colours for LinearGradient, so solid
     * bars repeat the same colour twice.
     */
    private int[][] barColors;
    /**
     * Lamp icon tint per row, indexed in step with barColors and desc.
     */
    private int[] icColor;

    private int[] imgs;
    private String[] desc;
    private List<GridData> gridDatas;

    private int selectedColor;
    private int cornorSize;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle t = getIntent().getExtras();
        // Read before initRes and the views, since every lookup and command below depends on it.
        handle = t.getInt("handle", 0);
        initRes();
        
        FrameLayout fLayout = new FrameLayout(this);
        fLayout.setBackgroundColor(0xFF000000);
        
        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // Using the background colour as the selector keeps the list's own press highlight
        // invisible, leaving feedback to ScenceItemDrawable.
        listView.setSelector(new ColorDrawable(listBGColor));
        listView.setBackgroundColor(listBGColor);
        fLayout.addView(listView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        
        setImmerseAdjustEnable(true);
        setTabImmerseStyle(true);
        setContentView(fLayout);
        setStatusErrFullScreenEnabled(true);
        setTitle(getString(R.string.lede_panel_title));
        setTitleVisibility(t.getBoolean("ShowTitle", true));
        
        soundUtls = new SoundUtls();
        soundUtls.initEplugSoundPool(this);
        // Sound and vibration flags are applied here and again in onStart, so changes made while
        // the screen was hidden take effect.
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    private void initRes() {
        // desc must have exactly nine entries: the loop below reads desc[i] for each of the nine
        // images, and LightScenceAdapter uses desc.length as the count while indexing the
        // nine-entry icColor and barColors.
        desc = getResources().getStringArray(R.array.lede_light_scence);
        imgs = new int[] {
                R.drawable.airplug_rf_light_sc_cool,
                R.drawable.airplug_rf_light_sc_hart,
                R.drawable.airplug_rf_light_sc_bright,
                R.drawable.airplug_rf_light_sc_read,
                R.drawable.airplug_rf_light_sc_cute,
                R.drawable.airplug_rf_light_sc_cold,
                R.drawable.airplug_rf_light_sc_bright,
                R.drawable.airplug_rf_light_sc_bright,
                R.drawable.airplug_rf_light_sc_warm,
        };
        gridDatas = new ArrayList<GridData>();
        // Each GridData decodes its animation on construction, so all nine are decoded here, on
        // the main thread, during onCreate.
        for (int i = 0; i < imgs.length; i++) {
            GridData tmp = new GridData(imgs[i], desc[i], false);
            gridDatas.add(tmp);
        }
        
        selectedColor = getResources().getColor(R.color.warm_yellow);
        cornorSize = getResources().getDimensionPixelSize(R.dimen.space_main_mid);
        barColors = new int[][] {
                {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF},
                {0xFF000000, 0xFFFF00FF},
                {0xFF000000, 0xFF84C1FF},
                {0xFF331400, 0xFF331400},
                {0XFFFE0000, 0XFFFE0000},
                {0XFF90FF9F, 0XFF90FF9F},
                {0XFF0000FE, 0XFF0000FE},
                {0XFFB0CFC9, 0XFFB0CFC9},
                {0XFFFF7F00, 0XFFFF7F00},
        };

        icColor = new int[] {
                0xFFFF0000, 0xFFFF00FF,
                0xFF84C1FF,
                0xFF331400,
                0XFFFE0000,
                0XFF90FF9F,
                0XFF0000FE,
                0XFFB0CFC9,
                0XFFFF7F00,
        };

    }

    @Override
    protected void onStart() {
        super.onStart();
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDevInfo();
        // Command 0 is passed on resume; the callbacks below pass the library's command code
        // instead.
        checkStatus(0, handle, devInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundUtls != null) {
            soundUtls.release();
        }
    }
    /**
     * In the phone-user branch devInfo is replaced by whatever the lookup returns; in the other
     * branch it is left unchanged when no user matches. lampInfo and the selected row change only
     * when the device info holds a LedeLampInfo.
     */
    private void refreshDevInfo() {
        if ( isPhoneUser ) {
            devInfo = CLib.DevLookup(handle);
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if ( user != null ) {
                devInfo = user.getMasterDeviceInfo();
            }
        }
        if ( devInfo != null ) {
            if ( devInfo.com_udp_info != null 
                    &&  devInfo.com_udp_info.device_info != null 
                    && devInfo.com_udp_info.device_info instanceof LedeLampInfo ) {
                lampInfo = (LedeLampInfo)devInfo.com_udp_info.device_info;
                refreshUI();
            }
        }
    }

    private void refreshUI() {
        int item = -1;
        if (lampInfo != null) {
            // modeId is 1-based to match sendCom: mode 3 selects row 2. A modeId of 0 with the
            // read flag set still selects row 5, the row sendCom(6) marks as the read scene.
            item = lampInfo.modeId - 1;
            if (item == -1 && lampInfo.isReadScence()) {
                item = 5; 
            }
        } else {
            item = -1;
        }
        curSelectedItem = item;

        // The adapter is created in initSubView; if it does not exist yet, its rows pick up
        // curSelectedItem when first built.
        if (scenceAdapter != null) {
            scenceAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Paints one scene bar: a horizontal gradient with a light top band and a drop shadow, plus a
     * translucent rounded halo when the host view is selected.
     */
    public static class ScenceItemDrawable extends Drawable {
        private int height;
        private int width;
        private int[] colors;
        private Paint mPaint;
        private RectF rectF;
        private RectF rectTop;
        private RectF rectBottom;
        
        /**
         * Sizes in dp that attachView converts to pixels; strokeWidth is the inset between the
         * halo and the bar.
         */
        private int shadowOffset = 1;
        private int strokeWidth = 3;
        private RectF rectTemp;
        
        private int pressed = android.R.attr.state_pressed;
        private int selected = android.R.attr.state_selected;
        /**
         * Holds 0, state_pressed or state_selected as chosen by setState; draw only treats the
         * selected value differently.
         */
        private int curState = 0;
        
      public ScenceItemDrawable(int[] colors) {
          this.colors = colors;
          mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
          mPaint.setAntiAlias(true);
          mPaint.setStyle(Paint.Style.FILL);
          
          rectF = new RectF();
          rectTop = new RectF();
          rectBottom = new RectF();
          rectTemp = new RectF();
      }
      
      @TargetApi(Build.VERSION_CODES.HONEYCOMB)
      public void attachView(View v) {
          // Shadow layers on shapes draw only in software, so the host view is switched to a
          // software layer.
          if ( android.os.Build.VERSION.SDK_INT >= 11 ) {
              v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
          }
          // convert to px base on mdpi
          float scale = v.getContext().getResources().getDisplayMetrics().density;
          // Multiplies the current value by density, e.g. strokeWidth 3 at density 2.0 becomes 6
          // px; each holder creates a fresh drawable before calling this, so the scaling happens
          // once per instance.
          shadowOffset = Math.round(shadowOffset * scale); 
          strokeWidth = Math.round(strokeWidth * scale); 
          
          v.setBackgroundDrawable(this);
      }
      
        @Override
        public void draw(Canvas canvas) {
            // Size is taken from the canvas once and cached; rectTemp is inset by strokeWidth on
            // every side so the halo drawn over rectF shows as a rim around the bar.
            if ( width == 0 || height == 0 ) {
                width = canvas.getWidth();   
                height = canvas.getHeight();
                rectF.set(0, 0, width, height);
                rectTemp.set(strokeWidth, strokeWidth, (width - strokeWidth), (height - strokeWidth));
            }
            
            // background 
            if ( curState == selected ) { // selected
                mPaint.setAlpha(255);
                // Corner radius is 20% of the height, e.g. a 100 px tall view gets 20 px corners.
                float round = rectF.height() * 0.2f;
                mPaint.setColor(0x55FFFFFF);
                canvas.drawRoundRect(rectF, round, round, mPaint);
            }
            
            // item
            drawItem(canvas, rectTemp, colors);
        }


    /**
     * Splits rect into a top part and a bottom strip of 1.2 corner radii: for a 100 px tall rect
     * the radius is 20 and the bottom strip is the lowest 24 px. The gradient fills the whole
     * rect, a translucent white overlay is clipped to the top part, and the top part is redrawn
     * with a downward shadow clipped to the bottom strip, so only its shadow shows there.
     */
    private void drawItem(Canvas canvas, RectF rect, int[] colors) {
        float round = rect.height() * 0.2f;
        rectTop.set(rect.left, rect.top, rect.right, rect.bottom - round * 1.2f);
        rectBottom.set(rectTop.left, rectTop.bottom, rectTop.right, rect.bottom);
        
        // color bar
        mPaint.setAlpha(255);
        mPaint.setShader(buildShader(colors));
        canvas.drawRoundRect(rect, round, round, mPaint);
        
        // texture
        canvas.save();
        canvas.clipRect(rectTop);
        // The shader is cleared so the overlay uses the plain colour; it stays null afterwards, so
        // the selected halo in draw is also a plain colour.
        mPaint.setShader(null);
        mPaint.setColor(0xBBFFFFFF);
        canvas.drawRoundRect(rect, round, round, mPaint);
        canvas.restore();
        
        // shadow
        canvas.save();
        canvas.clipRect(rectBottom);
        mPaint.setShadowLayer(1, 0, shadowOffset, 0x26000000);
        canvas.drawRect(rectTop, mPaint);
        mPaint.clearShadowLayer();
        canvas.restore();
    }
      

        /**
         * Gradient runs left to right across the full bounds at a fixed y; with a null positions
         * array the colours are spaced evenly, and CLAMP holds the end colours past the edges.
         */
        private Shader buildShader(int[] barColors) {
            // linear :
            return new LinearGradient(rectF.left, rectF.top, rectF.right, rectF.top, barColors, null, Shader.TileMode.CLAMP);
        }
        
        @Override
        public void setAlpha(int alpha) {
            
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            
        }

        @Override
        public int getOpacity() {
            return 0;
        }
        
        @Override
        public boolean isStateful() {
            return true;
        }
        
        /**
         * Any non-null state counts as a change and triggers a redraw; only the first element is
         * read.
         */
        @Override
        protected boolean onStateChange(int[] state) {
            boolean result = false;
            if ( state != null ) {
                curState = state[0];
                invalidateSelf();
                result = true;
            }
            return result;
        }
         
        @Override
        public boolean setState(int[] stateSet) {
            // default state is normal
            int[] newState = new int[]{0};
            if ( stateSet != null ) {
                for ( int i = 0; i < stateSet.length; ++i ) {
                    if ( StateSet.stateSetMatches(new int[]{selected}, stateSet) ) {
                        newState[0] = selected;
                        break;
                    } else if ( StateSet.stateSetMatches(new int[]{pressed}, stateSet) ) {
                        newState[0] = pressed;
                        break;
                    }
                }
            }
            return onStateChange(newState);
        }
    }
    
    
    /**
     * Builds one list row in code: a padded frame holding a bar with the scene title on the left
     * and a tinted lamp icon on the right. The bar gets the click listener and the selected state.
     */
    public static class ScenceListHolder {
        private Context context;
        private View rootView;
        private ImageView imgView;
        private TextView txtTitle;
        private View clickBar;

        /**
         * Heights and paddings in dp, converted in the constructor; the frame's 91 dp minus 7 dp
         * top and 2 dp bottom padding leaves exactly the 82 dp content height.
         */
        private int itemHeight = 91;
        private int contentHeight = 82;
        private int innerHeight = 64;
        private int padding = 13;
        private int paddingTop = 7;
        private int paddingBottom = 2;

        private int innerPaddingLeft = 23;
        private int innerPaddingRight = 18;
        private int innerPaddingTop = 3;

        /**
         * Not scaled with the others because setTextSize is given COMPLEX_UNIT_DIP.
         */
        private int txtSize = 18;
        private int imgSize = 30;
        private int listBGColor = 0xFF191919;

        public ScenceListHolder(Activity activity) {
            this.context = activity;
            float scale = this.context.getResources().getDisplayMetrics().density;
            itemHeight = Math.round(itemHeight * scale);
            contentHeight = Math.round(contentHeight * scale);
            innerHeight = Math.round(innerHeight * scale);
            padding = Math.round(padding * scale);
            paddingTop = Math.round(paddingTop * scale);
            paddingBottom = Math.round(paddingBottom * scale);
            innerPaddingLeft = Math.round(innerPaddingLeft * scale);
            innerPaddingRight = Math.round(innerPaddingRight * scale);
            innerPaddingTop = Math.round(innerPaddingTop * scale);
            imgSize = Math.round(imgSize * scale);

            FrameLayout rootLayout = new FrameLayout(context);
            rootLayout.setBackgroundColor(listBGColor);
            AbsListView.LayoutParams rootLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
            
            FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, contentHeight);
            RelativeLayout innerLayout = new RelativeLayout(context);
            innerLayout.setGravity(Gravity.CENTER_VERTICAL);
            // Bottom padding of contentHeight minus innerHeight (18 dp) keeps the title and icon
            // within the upper 64 dp and clear of the bar's shadow strip.
            innerLayout.setPadding(innerPaddingLeft, innerPaddingTop, innerPaddingRight, contentHeight - innerHeight);
            
            RelativeLayout.LayoutParams txtLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            txtLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(imgSize, imgSize);
            imgLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            txtTitle = new TextView(context);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
            
            imgView = new ImageView(context);
            imgView.setBackgroundResource(R.drawable.lede_sc_lamp_shadow);
            imgView.setImageResource(R.drawable.lede_sc_lamp);
            
            rootLayout.addView(innerLayout, contentLp);
            rootLayout.setPadding(padding, paddingTop, padding, paddingBottom);
            rootLayout.setLayoutParams(rootLp);
            innerLayout.addView(txtTitle, txtLp);
            innerLayout.addView(imgView, imgLp);
            
            clickBar = innerLayout;
            rootView = rootLayout;
        }
        
        /**
         * @param imgColor  icon fill color
         * @param barColors clickBar color
         * @param desc      title text
         */
        public void initContent (int imgColor, int[] barColors, String desc) {
            // A new drawable is attached each time, so the bar background is replaced rather than
            // shared between rows.
            ScenceItemDrawable barDrawable = new ScenceItemDrawable(barColors);
            barDrawable.attachView(clickBar);
            imgView.setColorFilter(imgColor);
            if ( imgColor == 0xFFFFFFFF) {
                // hide the lamp icon for white
                imgView.setAlpha(0x00);
            }
            txtTitle.setText(desc);
        }
        
        public void setItemClickListener(OnClickListener listener) {
            clickBar.setOnClickListener(listener);
        }
        
        public void setSelected(boolean selected) {
            // Selecting the bar changes its drawable state, which ScenceItemDrawable turns into
            // the halo.
            clickBar.setSelected(selected);
        }
        
        public View getRootView() {
            return rootView;
        }

    }
    
    /**
     * Grid variant of the scene picker using GridData entries and GridHolder views; tapping an
     * item sends the same 1-based scene number as the list.
     */
    class MyGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gridDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return gridDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildItem(parent, position);
        }
        
        private View buildItem(ViewGroup parent, final int position) {
            GridHolder holder = null;
            // A GridHolder is reused only when the parent carries one as its tag; otherwise a
            // fresh one is built. Either way its bar view is returned, with its listener replaced.
            if ( parent != null ) {
                holder = (GridHolder) parent.getTag();
            }
            if ( holder == null ) {
                holder = new GridHolder();
            }
            holder.setHolderDada(gridDatas.get(position));
            onItemClickListener(holder.bar, position);
            return holder.bar;
        }
        private void onItemClickListener(View v, final int position) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCom(position + 1);
                }
            });
        }
    }
    
    /**
     * Feeds the scene list; row count comes from desc, and the row index also selects the icon
     * tint and bar colours.
     */
    class LightScenceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return desc.length;
        }

        @Override
        public Object getItem(int position) {
            return desc[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is not reused: every call builds a new row and drawable, so each row
            // reflects the current curSelectedItem.
            ScenceListHolder holder = new ScenceListHolder(LedeScenceActivity.this);
            // content
            holder.initContent(icColor[position], barColors[position], desc[position]);
            // selected
            holder.setSelected(curSelectedItem == position);
            holder.setItemClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows are 0-based and scene numbers 1-based, so row 0 sends scene 1.
                    sendCom(position + 1);
                }
            });
            
            return holder.getRootView();
        }
    }
    

    /**
     * lampInfo is only ever set from devInfo, but a later lookup may leave devInfo null, so both
     * are checked.
     * The local model is updated before the command is sent. On a nonzero return code the error is
     * shown, but the model keeps the new values until the next refresh.
     */
    final void sendCom(int sc) {
        // Commands are sent only while the device reports itself online; otherwise an offline
        // toast is shown and the model stays untouched.
        if (lampInfo != null && devInfo != null && devInfo.is_online) {
            lampInfo.modeId = sc;
            lampInfo.onoff = true;
            if (sc == 6) {
                // mark the read scence
                lampInfo.setReadScence();
            }
            // send command to device
            int ret = lampInfo.LEDECtrState(handle);
            if ( ret != 0 ) {
                CLib.showRSErro(getBaseContext(), ret);
            } else {
                // Sound index 1 plays only when the command returned 0.
                soundUtls.playSound(1);
            }
        } else {
            AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
        }
    }

    // gif grid items
    private class GridData {
        public int imgRes;
        public String desc;
        public boolean selected;
        public Movie mMovie;
        
        
        public GridData(int res, String desc, boolean selected) {
            this.imgRes = res;
            this.desc = desc;
            this.selected = selected;
            mMovie = Movie.decodeStream(getResources().openRawResource(res));
        }    
    }
    
    /**
     * Builds one grid cell: a vertical layout with the animation above a centred caption. Its
     * background starts as a state list and is replaced by setHolderDada.
     */
    private class GridHolder {
        public GifMovieView gifMovieView;
        public TextView txtView;
        public ViewGroup bar;
        
        public GridHolder() {
            LinearLayout layout = new LinearLayout(LedeScenceActivity.this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            layout.setGravity(Gravity.CENTER);
            gifMovieView = new GifMovieView(LedeScenceActivity.this);
            txtView = new TextView(LedeScenceActivity.this);
            txtView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            txtView.setGravity(Gravity.CENTER);
            
            layout.addView(gifMovieView);
            layout.addView(txtView);
            
            layout.setBackgroundDrawable(buildFameBg());
            bar = layout;
        }
        
        public void setHolderDada(GridData data) {
            gifMovieView.setMovie(data.mMovie);
            txtView.setText(data.desc);
            // Selected entries get a fixed stroke frame; others get no background, which drops the
            // state-list background set in the constructor.
            if (data.selected) {
                bar.setBackgroundDrawable(buildSelectedFameBg());
            } else {
                bar.setBackgroundDrawable(null);
            }
            bar.setSelected(data.selected);
            // The holder tags its own bar view with itself.
            bar.setTag(this);
        }
    }

    /**
     * Passes the same stroke frame for the two middle states of ViewUtils.buildStateListDrawable
     * and null for the other two.
     */
    private Drawable buildFameBg() {
        return ViewUtils.buildStateListDrawable(null, 
                ViewUtils.buildShapeStrokeDrawable(selectedColor, selectedColor, 1, cornorSize), 
                ViewUtils.buildShapeStrokeDrawable(selectedColor, selectedColor, 1, cornorSize), 
                null);
    }

    private Drawable buildSelectedFameBg() {
        return ViewUtils.buildShapeStrokeDrawable(selectedColor, selectedColor, 1, cornorSize);
    }
    

    @Override
    protected void CallbackHandler(int Command, int hHandler,int Param) {
        super.CallbackHandler(Command, hHandler, Param);
        // Commands 1, 2, 3, 11 and 4 all re-read the device and pass the command on to
        // checkStatus; other commands are ignored here.
        switch ( Command ) {
        case 1:
        case 2:
        case 3:
        case 11:
            refreshDevInfo();
            checkStatus(Command, hHandler, devInfo);
            break;
        case 4:
            refreshDevInfo();
            checkStatus(Command, hHandler, devInfo);
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void initSubView() {
        super.initSubView();
        // Tapping the error status bar closes the screen.
        setErrStausClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridView = (GridView) findViewById(R.id.gv_rf_scence);
        // The list adapter is created and attached here, which is what refreshUI later checks
        // before notifying it.
        scenceAdapter = new LightScenceAdapter();
        listView.setAdapter(scenceAdapter);
    }

}
