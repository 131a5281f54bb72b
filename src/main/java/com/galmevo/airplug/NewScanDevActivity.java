/*
 * Lists the new devices returned by DevUtils so the user can bind one, and hands off to the
 * smart-config page when there are none. Each resume asks DevUtils for the current devices, copies
 * them into a list shared with the inner adapter, and then either creates the adapter or tells it
 * to redraw. The adapter sizes every row from a height derived from the screen size. Its bind
 * button calls addScanDev, which either warns that the device is in another community or opens the
 * add-device page with the handle and the formatted serial. The handle from the launching intent
 * is passed unchanged to whichever page comes next.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;

import java.util.ArrayList;
import java.util.List;

public class NewScanDevActivity extends BaseActivity{
    /**
     * At most this many rows share the space below the title, because getItemHeight divides the
     * free height by this value.
     */
    private static int LIST_ITEM_SHOW_NUM = 5;
    /**
     * Upper limit for a row's height in dp, applied after the screen-based split.
     */
    private static int LIST_ITEM_DP = 72;
    /**
     * The adapter is built with this same list object, so refreshData refills it in place and the
     * adapter sees the new contents on notifyDataSetChanged.
     */
    private ArrayList<DevInfo> mListData = new ArrayList<DevInfo>();

    private ListView mLvDevList;
    private Button mBtnContinue;
    /**
     * Handle from the launching intent, or 0 when there are no extras. It is forwarded to the
     * smart-config and add-device pages.
     */
    private int mHandle = 0;
    private ScanDevListAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_new_scan_dev);
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            mHandle = bundle.getInt("handle");
    }

    @Override
    protected void initSubView() {
        setTitle(R.string.add_new_air);

        mLvDevList = (ListView) findViewById(R.id.lv_new_scan_dev_list);

        mBtnContinue = (Button) findViewById(R.id.btn_new_scan_dev_continue);
        setSubViewOnClickListener(mBtnContinue);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // Continue skips binding: it opens smart config with the same handle and finishes this
        // page, so Back does not return here.
        if(v.getId() == R.id.btn_new_scan_dev_continue){
            UIHelper.showSmartConfigPage(this, mHandle);
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because the list is refreshed on every resume, returning from another page re-reads the
        // devices, and an empty result redirects at once.
        refreshData();
    }

    private void refreshData() {
        ArrayList<DevInfo> newList = DevUtils.getNewS3GwDevs();
        // With nothing to bind, this page is skipped: smart config opens and this activity
        // finishes before any adapter is created or updated.
        if(newList == null || newList.isEmpty()){
            UIHelper.showSmartConfigPage(this, mHandle);
            this.finish();
            return;
        }

        mListData.clear();
        mListData.addAll(newList);

        // The first call creates and attaches the adapter. Later calls only notify it, since it
        // already holds mListData.
        if(mAdapter == null){
            mAdapter = new ScanDevListAdapter(this, mListData);
            mLvDevList.setAdapter(mAdapter);
        }else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public int getListPostion(){
        // Pixel height taken up above the list: the sum of two dimension resources, each converted
        // to whole pixels by getDimensionPixelSize.
        return getResources().getDimensionPixelSize(R.dimen.control_width_env)
                        + getResources().getDimensionPixelSize(R.dimen.custom_title_size);

    }

    /**
     * Splits the height left below getListPostion into LIST_ITEM_SHOW_NUM equal rows in pixels.
     * For example, 1000 px of free height gives 200 px per row. If 200 px is more than 72 dp on
     * this screen, the row is cut back to 72 dp converted to pixels; otherwise 200 px is kept.
     */
    public float getItemHeight(){
        float h = (float)(height - getListPostion()) / LIST_ITEM_SHOW_NUM;
        float dp = ScreenUtil.px2dp(this, h);
        if(dp > LIST_ITEM_DP){
            h = ScreenUtil.dp2px(this, LIST_ITEM_DP);
        }

        return h;
    }

    /**
     * 绑定设备
     */
    final void addScanDev(DevInfo dev) {
        // A device already in another community is not bound: only an alert is shown and this page
        // stays open.
        if (dev.isJoinedOtherCommunity()) {	
            AlertToast.showAlert(this, getString(R.string.linage_dev_in_other_community));
        } else {
            Intent it = new Intent();
            Bundle bd = new Bundle();
            bd.putInt("handle", mHandle);
            // The add-device page receives the handle and the serial reformatted by
            // MyUtils.FormatSn, and then this page finishes.
            bd.putString("scansn", MyUtils.FormatSn(dev.sn));
            it.setClass(this, PhoneAddDeviceActivity.class);
            it.putExtras(bd);
            this.startActivity(it);
            this.finish();
        }
    }

    //------------------------------ list -------------------------------------
    class ScanDevListAdapter extends ArrayAdapter<DevInfo> {
        /**
         * All ratios below are fractions of the row height, except the bind area's width and right
         * margin, which are fractions of width.
         */
        private final static float IMG_RATE = 0.65f;
        private final static float IMG_LEFT_MARGIN_RATE = 0.167f;
        private final static float IMG_RIGHT_MARGIN_RATE = 0.167f;
        private final static float TITLE_TEXT_RATE = 0.233f;// 标题字大小
        private final static float DESC_TEXT_RATE = 0.183f;// 描述字大小
        private final static float TOP_PADDING_RATE = 0.25f;
        private final static float BOTTOM_PADDING_RATE = 0.25f;
        private final static float BIND_BTN_W_RATE = 0.146f; //width
        private final static float BIND_BTN_MARGIN_RATE = 0.049f;
        private final static float BIND_BTN_H_RATE = 0.388f; //height

        public ScanDevListAdapter(Context context, List<DevInfo> objects) {
            super(context, R.layout.layout_scan_new_dev_list_item, objects);
            getActivitySize();
            // Row sizes are computed once here, so every row shares one height for the adapter's
            // lifetime.
            itemHeight = getItemHeight();
            // 比例由上面的标题/描述字大小与上下边距比例推算
            titlePaddingTop = itemHeight * 0.19175f;
            descPaddingBottom = itemHeight * 0.20425001f;
            titlePx = itemHeight * 0.29125f;
            descPx = itemHeight * 0.22874999f;
            // The pixel text heights are truncated to int and passed to ScreenUtil.getTextSp, and
            // the results feed setTextSize below.
            titleSp = ScreenUtil.getTextSp((int) titlePx);
            descSP = ScreenUtil.getTextSp((int) descPx);
        }

        private float itemHeight;
        private float titlePaddingTop;
        private float descPaddingBottom;
        private float titlePx;
        private float descPx;
        private float titleSp;
        private float descSP;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Sizing and layout rules are applied only when a row is first inflated. Recycled rows
            // keep these layout params and only get new data further down.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_scan_new_dev_list_item, parent,
                        false);
                holder = new ViewHolder();
                holder.img = (BaseButton) convertView.findViewById(R.id.img_scan_new_dev_item_defualt);
                holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_scan_new_dev_item_desp1);
                holder.mTvDesc = (TextView) convertView.findViewById(R.id.tv_scan_new_dev_item_desp2);
                holder.mBtnBind = (LinearLayout) convertView.findViewById(R.id.ll_scan_new_dev_item_bind);

                AbsListView.LayoutParams ll = (AbsListView.LayoutParams) convertView.getLayoutParams();
                // If the inflated row has no params, a full-width row of itemHeight is created.
                // Existing params get itemHeight and a WRAP_CONTENT width.
                if (ll == null) {
                    ll = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)itemHeight);
                }else {
                    ll.height = (int)itemHeight;
                    ll.width = AbsListView.LayoutParams.WRAP_CONTENT;
                }
                convertView.setLayoutParams(ll);

                // 图标
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.img
                        .getLayoutParams();
                // The icon is square at 65% of the row height, with 16.7% margins on each side.
                // For example, a 144 px row gives a 93 px icon and 24 px margins after truncation.
                lp.height = (int) (itemHeight * IMG_RATE);
                lp.width = lp.height;
                float leftMargin = itemHeight * IMG_LEFT_MARGIN_RATE;
                lp.leftMargin = (int)leftMargin;
                float rightMargin = itemHeight * IMG_RIGHT_MARGIN_RATE;
                lp.rightMargin = (int)rightMargin;
                lp.addRule(RelativeLayout.CENTER_VERTICAL);

                holder.img.setLayoutParams(lp);
                holder.img.setShape(3);
                holder.img.setStyle(2);
                holder.img.setClickable(false);

                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) holder.mTvTitle
                        .getLayoutParams();
                // The title sits right of the icon, and its top margin comes from titlePaddingTop.
                lp2.addRule(RelativeLayout.RIGHT_OF, R.id.img_scan_new_dev_item_defualt);
                lp2.topMargin = (int)titlePaddingTop;
                holder.mTvTitle.setLayoutParams(lp2);
                holder.mTvTitle.setTextSize(titleSp);

                RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) holder.mTvDesc
                        .getLayoutParams();
                rlp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The description is pinned to the row bottom and left-aligned with the title, so
                // the two line up whatever the icon size.
                rlp1.addRule(RelativeLayout.ALIGN_LEFT, R.id.tv_scan_new_dev_item_desp1);
                rlp1.bottomMargin = (int)descPaddingBottom;
                holder.mTvDesc.setLayoutParams(rlp1);
                holder.mTvDesc.setTextSize(descSP);

                // 绑定按钮
                RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) holder.mBtnBind
                        .getLayoutParams();
                // The bind area's width and right margin scale with width, while its height scales
                // with the row. For example, a width of 1080 gives 157 px wide and a 52 px margin.
                llp.width = (int) (width * BIND_BTN_W_RATE);
                llp.height = (int) (itemHeight * BIND_BTN_H_RATE);
                llp.rightMargin = (int) (width * BIND_BTN_MARGIN_RATE);
                holder.mBtnBind.setLayoutParams(llp);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Data binding runs on every call, for new and recycled rows alike. When no type class
            // matches the item, the icon and title are not set.
            final DevInfo item = getItem(position);
            WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(item);
            if (dev != null) {
                holder.img.setImageRid(dev.getDevIconRid());
                holder.mTvTitle.setText(dev.getDevListItemTitle(NewScanDevActivity.this, item));
            }
            // A new listener is set on every bind, so a recycled row acts on the item now shown at
            // its position.
            holder.mBtnBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    addScanDev(item);
                    // The finish call only happens when addScanDev did not stop at the community
                    // alert.
                    if (!item.isJoinedOtherCommunity()) {
                        NewScanDevActivity.this.finish();
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            BaseButton img;
            TextView mTvTitle;
            TextView mTvDesc;
            LinearLayout mBtnBind;
        }
    }
}
