/*
 * Lists the timers of one RF slave device and lets the user add, edit, delete and switch them on
 * or off. getAndRefreshDev looks up the slave by handle and builds a virtual DevInfo from it. It
 * drops constant-temperature timers into commTimers and then either feeds the adapter through
 * getTimerList or shows the empty panel. It runs from onCreate, onResume, callback event 4,
 * failure callbacks and the delayed refresh. Toggling a row's checkbox sends ClRfTimerSet and
 * blocks refreshes for five seconds through isCanRefreshUI and postHandler. Row taps and the add
 * button open an edit page, and onActivityResult patches the edited timer in place.
 */
package com.galmevo.rf.heating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtHv;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Collections;

public class HeatingTimerListActivity extends BaseActivity implements OnClickListener {
    /**
     * Library handle of the slave, read from the "handle" extra with default 0; it is passed to
     * every CLib call and forwarded to the edit page.
     */
    int handle;
    private DevInfo dev = null;
    private ListView lv_timer_list;
    /**
     * Count of listed timers, compared against maxTimerNum before an add; reset from commTimers on
     * each refresh and incremented on an edit result of 1.
     */
    private int timerCount = 0;
    private TextView tvNoContent;
    private RelativeLayout rlNoContent;
    /**
     * Timer info taken from the slave; stays null until a slave is found, and row taps do nothing
     * while it is null.
     */
    CommTimerInfo rfTimerInfo;
    /**
     * While true, onClick ignores the add button and empty panel; onActivityResult resets it for
     * ADD_TIMER_REQUEST_CODE results.
     */
    private boolean addClicked = false;      //是否按下添加按钮
    private boolean showTitle = true;
    public static final int ADD_TIMER_REQUEST_CODE = 255;
    private ArrayList<CommTimer> commTimers;   // 分时段
    private RFTimerListAdapter rfTimerListAdapter;
    /**
     * Default limit of 32, replaced in getAndRefreshDev by max_timer_count - 1 when the device
     * reports a positive count, e.g. 10 gives 9.
     */
    private int maxTimerNum = 32;
    /**
     * When false, getAndRefreshDev returns at once, so the list keeps what the user last toggled
     * until refreshRunnable or a failure callback sets it back.
     */
    boolean isCanRefreshUI = true;
    private View topPad;

    /**
     * Removing the pending runnable before posting restarts the window, so toggles at 0s and 3s
     * delay the refresh until 8s rather than 5s.
     */
    final void setPostHandlerRun() {
        postHandler.removeCallbacks(refreshRunnable);
        postHandler.postDelayed(refreshRunnable, 5 * 1000);
        isCanRefreshUI = false;
    }

    private Handler postHandler = new Handler();
    /**
     * The flag must be restored before calling getAndRefreshDev, otherwise that call would return
     * without redrawing.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            isCanRefreshUI = true;
            getAndRefreshDev();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commTimers = new ArrayList<CommTimer>();
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no handle to work with, so the page closes before any layout is
        // set.
        if (bundle == null) {
            AlertToast.showAlert(this, getString(R.string.error_param));
            Log.CLib.e("SmartSocketTimerListActivity---> devInfo==null");
            finish();
        } else {
            handle = bundle.getInt("handle", 0);
            // ShowTitle defaults to true; when false the title bar is hidden and status-error
            // full-screen mode is enabled, and CallbackHandler skips its status checks.
            showTitle = bundle.getBoolean("ShowTitle", true);
            setContentView(R.layout.plug_timer_list);
            setTitle(getString(R.string.air_timer));
            setTitleVisibility(showTitle);
            if (!showTitle) setStatusErrFullScreenEnabled(true);
            initClick();
            getAndRefreshDev();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Asks the library to refresh the slave's timers, then redraws at once from the data
        // currently held for the slave.
        CLib.ClRfTimerRefresh(handle);
        getAndRefreshDev();
        checkStatus(0, handle, dev);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        lv_timer_list = (ListView) findViewById(R.id.lv_timer_list);
        rlNoContent = (RelativeLayout) findViewById(R.id.rel_no_content);
        tvNoContent = (TextView) findViewById(R.id.txt_no_content);
        topPad = findViewById(R.id.top_pad);
        // The top padding view is always hidden on this page.
        topPad.setVisibility(View.GONE);
        // Tapping the error status bar closes the page.
        setErrStausClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initClick() {
        // The title add button and the empty panel share this activity's onClick, so both open the
        // add page.
        addTitleButton(R.drawable.com_title_add, this);
        rlNoContent.setOnClickListener(this);
    }

    /**
     * Rebuilds commTimers from the slave's current timer info and switches between the list and
     * the empty panel. If the slave lookup fails, dev and rfTimerInfo keep their previous values.
     * The page closes only when no DevInfo was ever built or the device is offline.
     */
    final void getAndRefreshDev() {
        if (!isCanRefreshUI)
            return;
        // Clearing first is needed because the adapter holds this same list, so the rebuilt
        // contents replace the old rows instead of adding to them.
        commTimers.clear();
        Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
        if (slave != null) {
            dev = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
            rfTimerInfo = slave.comm_timer;
        }
        if (dev == null) {
            AlertToast.showAlert(this, getString(R.string.error_param));
            Log.CLib.e("SmartSocketTimerListActivity---> devInfo==null");
            finish();
        } else if (!dev.is_online) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        } else {
            if (rfTimerInfo != null) {
                if (rfTimerInfo.max_timer_count > 0)
                    maxTimerNum = rfTimerInfo.max_timer_count - 1;
                if (rfTimerInfo.timers != null && rfTimerInfo.timers.size() != 0) {
                    for (CommTimer timer : rfTimerInfo.timers) {
                        // Constant-temperature timers are kept out of the list and out of
                        // timerCount, so they do not count towards the add limit.
                        if (timer.type != CommTimerExtHv.UT_TIMER_HT_CONST_TMP) {
                            commTimers.add(timer);
                        }
                    }
                }

            }
            Log.Activity.e("commTimers " + this.commTimers);
            if (commTimers != null)
                timerCount = commTimers.size();
            // A non-empty list shows the rows through getTimerList, and an empty one shows the
            // tappable empty panel that also leads to the add page.
            if (commTimers != null && commTimers.size() > 0) {
                rlNoContent.setVisibility(View.GONE);
                lv_timer_list.setVisibility(View.VISIBLE);
                getTimerList();
            } else {
                if (dev.is_online) {
                    lv_timer_list.setVisibility(View.GONE);
                    rlNoContent.setVisibility(View.VISIBLE);
                    tvNoContent.setText(getString(R.string.air_timer_no_content));
                } else {
                    lv_timer_list.setVisibility(View.GONE);
                    rlNoContent.setVisibility(View.VISIBLE);
                    tvNoContent.setText(getString(R.string.sys_dev_offline));
                }
            }
        }
    }


    /**
     * Creates the adapter on first use only, then sorts commTimers in place by CommTimer's natural
     * ordering. Because the adapter holds the same list reference, the sort reorders the rows
     * before notifyDataSetChanged redraws them.
     */
    protected void getTimerList() {
        if (rfTimerListAdapter == null) {
            rfTimerListAdapter = new RFTimerListAdapter(this);
            rfTimerListAdapter.setData(commTimers);
            lv_timer_list.setAdapter(rfTimerListAdapter);
        }
        if (commTimers != null)
            Collections.sort(commTimers);
        rfTimerListAdapter.setData(commTimers);
        rfTimerListAdapter.notifyDataSetChanged();
    }


    /**
     * Adapter over the activity's commTimers list; it holds a reference rather than a copy, so
     * positions index straight into the list the activity clears and refills.
     */
    class RFTimerListAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;
        ArrayList<CommTimer> commtimers;

        public RFTimerListAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(mContext);
        }

        public void setData(ArrayList<CommTimer> commtimers) {
            this.commtimers = commtimers;
        }


        @Override
        public int getCount() {
            return commtimers == null ? 0 : commtimers.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty or unset list instead of throwing.
            return commtimers == null || commtimers.size() == 0 ? null : commtimers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A ViewHolder keeps references to children views to avoid
            // unneccessary calls
            // to findViewById() on each row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.liststyle_smart_socket_timer_item, null);
                holder = new ViewHolder();
                holder.initSubView(convertView);
                AppStyleManager.setListItemClickSelectorStyle(HeatingTimerListActivity.this, holder.bar);
                convertView.setTag(holder);
            } else {
                // 利用Tag属性重用之前的实例
                holder = (ViewHolder) convertView.getTag();
            }
            // Every listed timer must be a CommTimerExtHv, otherwise this cast throws a
            // ClassCastException.
            CommTimerExtHv commTimer = (CommTimerExtHv) this.commtimers.get(position);
            // An on-only timer shows just its start time and on label and hides all end-time
            // views, including the cross-day marker.
            if (commTimer.type == CommTimer.UT_TYPE_ON) {
                //只设置开
                holder.tvBeginOnOff.setVisibility(View.VISIBLE);
                holder.tvbeginTime.setVisibility(View.VISIBLE);
                holder.tvEndTime.setVisibility(View.GONE);
                holder.tvEndOnOff.setVisibility(View.GONE);
                holder.tvEndCrossDay.setVisibility(View.GONE);
                holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
                holder.tvbeginTime.setText(commTimer.getTimerDesc(HeatingTimerListActivity.this));
                holder.tvBeginOnOff.setText(commTimer.getListTimerOnDesc(HeatingTimerListActivity.this));
            } else if (commTimer.type == CommTimer.UT_TYPE_PERIOD_ONOFF) {
                //分时段
                holder.tvBeginOnOff.setVisibility(View.VISIBLE);
                holder.tvbeginTime.setVisibility(View.VISIBLE);
                holder.tvEndTime.setVisibility(View.VISIBLE);
                holder.tvEndOnOff.setVisibility(View.VISIBLE);
                holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
                holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
                holder.tvbeginTime.setText(commTimer.getTimerDesc(HeatingTimerListActivity.this));
                holder.tvEndTime.setText(commTimer.getOffTimeDesc(HeatingTimerListActivity.this));
                holder.tvBeginOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                holder.tvEndOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                holder.tvBeginOnOff.setText(commTimer.getListTimerOnDesc(HeatingTimerListActivity.this));
                holder.tvEndOnOff.setText(commTimer.getListTimerOffDesc(HeatingTimerListActivity.this));
                // The cross-day marker appears only when the off time falls on the following day,
                // as reported by isCrossDay.
                if (commTimer.isCrossDay()) {
                    holder.tvEndCrossDay.setVisibility(View.VISIBLE);
                    holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
                } else {
                    holder.tvEndCrossDay.setVisibility(View.GONE);
                }
            }

            // The weekday text is hidden when TimeUtils returns null or an empty string, for
            // example for a one-time timer.
            String week = TimeUtils.getWeek(commTimer.week, HeatingTimerListActivity.this);
            if (week != null && week.length() != 0) {
                holder.week.setVisibility(View.VISIBLE);
                holder.week.setText(week);
            } else {
                holder.week.setVisibility(View.GONE);
            }
            // setChecked does not fire the OnClickListener set below, so drawing the row never
            // sends a timer update.
            holder.enable.setChecked(commTimer.enable);
            setTextColor(holder, commTimer);
            addClickListener(holder, position);
            return convertView;
        }


        /**
         * Opens the edit page for an existing timer, passing the handle, the timer id and its type
         * under "style". The result comes back through onActivityResult under
         * ADD_TIMER_REQUEST_CODE.
         */
        final void timerListItemToEditPage(int position) {
            CommTimer commtimer = commtimers.get(position);
            Intent intent = new Intent();
            intent.setClass(HeatingTimerListActivity.this, HeatingTimerEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("handle", handle);
            bundle.putInt("id", commtimer.id);
            bundle.putInt("style", commtimer.type);
            intent.putExtras(bundle);
            HeatingTimerListActivity.this.startActivityForResult(intent, ADD_TIMER_REQUEST_CODE);
        }


        /**
         * Rows are recycled, so the listeners are reinstalled on every getView to capture the
         * row's current position. Each handler checks the position against the list size again,
         * because the list may have shrunk since the row was drawn.
         */
        private void addClickListener(final ViewHolder holder, final int position) {
            holder.bar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkLoginType must pass before a tap may open the edit page.
                    if (DevInfo.checkLoginType(handle, HeatingTimerListActivity.this, getBaseContext())) {
                        if (commtimers != null && position < commtimers.size()) {
                            if (rfTimerInfo != null) {
                                timerListItemToEditPage(position);
                            }
                        }
                    }
                }
            });
            holder.bar.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the row click does not also
                    // open the edit page after the delete dialog is shown.
                    if (commtimers != null && position < commtimers.size()) {
                        // A long press offers a single delete item in a slide dialog.
                        final CustomSlidDialog dialog = new CustomSlidDialog(HeatingTimerListActivity.this);
                        dialog.setDialogBackgound(getResources().getDrawable(android.R.color.white));
                        dialog.setImageFilterColor(getResources().getColor(R.color.dialog_text_grayer));
                        dialog.setItemTextColor(getResources().getColor(R.color.dialog_text_grayer));
                        dialog.setCancelable(true);
                        String[] items = {getString(R.string.common_del_dev)};
                        int[] icons = {R.drawable.air_plug_list_del_dev};
                        dialog.setIconItems(items, icons, new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {

                            @Override
                            public void onItemClick(CustomSlidDialog dialog, String itemText, int position2) {
                                // The chosen item is matched by its text, so the label here must
                                // stay identical to the one put in items.
                                if (itemText.equals(getString(R.string.common_del_dev))) {
                                    if (commtimers != null && position < commtimers.size()) {
                                        // Deletion is sent to the library by timer id; the local
                                        // list is not changed here, and a nonzero return code
                                        // shows a failure toast.
                                        int rc = CLib.ClRfTimerDel(handle, commtimers.get(position).id, 0);
                                        if (rc != 0) {
                                            AlertToast.showAlert(HeatingTimerListActivity.this, getString(R.string.v3_board_del_timer_failed));
                                        }
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    return true;
                }
            });

            holder.enable.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The toggle writes enable straight into the shared CommTimer, recolours the
                    // row, and sends the whole timer with ClRfTimerSet. It then starts the
                    // five-second refresh block whether or not the send succeeded.
                    if (DevInfo.checkLoginType(handle, HeatingTimerListActivity.this, getBaseContext())) {
                        if (commtimers != null && position < commtimers.size()) {

                            CommTimer commTimer = commtimers.get(position);
                            commTimer.enable = holder.enable.isChecked();
                            setTextColor(holder, commTimer);
                            int rc = CLib.ClRfTimerSet(handle, commTimer, 0);
                            setPostHandlerRun();
                            if (rc != 0) {
                                AlertToast.showAlert(HeatingTimerListActivity.this, getString(R.string.common_fail));

                            }
                        }
                    }
                }
            });

        }

    }

    /**
     * Enabled timers show dark text on white, disabled ones gray text on the timer background
     * colour. Every text view and the row bar are recoloured so that a recycled row shows no
     * leftover colours.
     */
    final void setTextColor(ViewHolder holder, CommTimer timer) {
        if (holder != null && timer != null) {
            int timeTextColor;
            int timerColor;
            if (timer.enable) {
                timeTextColor = getResources().getColor(R.color.dark);
                timerColor = getResources().getColor(R.color.white);

            } else {
                timeTextColor = getResources().getColor(R.color.timer_gray);
                timerColor = getResources().getColor(R.color.timer_background);
            }
            holder.week.setTextColor(timeTextColor);
            holder.tvbeginTime.setTextColor(timeTextColor);
            holder.tvBeginOnOff.setTextColor(timeTextColor);
            holder.tvEndTime.setTextColor(timeTextColor);
            holder.tvEndOnOff.setTextColor(timeTextColor);
            holder.tvEndCrossDay.setTextColor(timeTextColor);
            holder.bar.setBackgroundColor(timerColor);
        }
    }


    /**
     * Holds the views of one row; the two cached sizes are computed per holder on first use, with
     * 0 meaning not yet computed.
     */
    public class ViewHolder {
        RelativeLayout bar;
        public TextView tvbeginTime;
        public TextView tvEndTime;
        public TextView tvBeginOnOff;
        public TextView tvEndOnOff;
        public TextView tvEndCrossDay;
        public ImageView imgvListIcon;
        public TextView week;
        CheckBox enable;

        private float periodTextSize = 0;
        private int periodPaddingSize = 0;

        public void initSubView(View convertView) {
            tvbeginTime = (TextView) convertView.findViewById(R.id.text_main_title);
            tvBeginOnOff = (TextView) convertView.findViewById(R.id.text_sub_title);
            tvEndTime = (TextView) convertView.findViewById(R.id.text_main_title2);
            tvEndCrossDay = (TextView) convertView.findViewById(R.id.text_sub_title4);
            tvEndOnOff = (TextView) convertView.findViewById(R.id.text_sub_title2);
            week = (TextView) convertView.findViewById(R.id.text_sub_title3);
            enable = (CheckBox) convertView.findViewById(R.id.check_box);
            bar = (RelativeLayout) convertView.findViewById(R.id.rl_list_bar);
            imgvListIcon = (ImageView) convertView.findViewById(R.id.imgv_timer_icon);
        }


        /**
         * getDimension returns pixels, while TextView.setTextSize(float) takes sp, so the value is
         * converted with px2sp before it is cached.
         */
        public float getPeriodTextSize() {
            if (periodTextSize == 0) {
                float textSize = getResources().getDimension(R.dimen.text_size_period_timer_list);
                periodTextSize = ScreenUtil.px2sp(HeatingTimerListActivity.this, textSize);
            }
            return periodTextSize;
        }

        /**
         * Converts the padding resource with dp2px and caches the result for this holder.
         */
        public int getPeriodPaddingSize() {
            if (periodPaddingSize == 0) {
                float padSize = getResources().getDimension(R.dimen.period_timer_list_text_pad);
                periodPaddingSize = ScreenUtil.dp2px(HeatingTimerListActivity.this, padSize);
            }
            return periodPaddingSize;
        }
    }

    /**
     * Reacts to library events for this handle. Events 1, 2, 3 and 11 only run checkStatus, and
     * only while the title is shown. Event 4 rebuilds the list first and then checks status the
     * same way.
     */
    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        super.CallbackHandler(event, obj_handle, callback_handle);
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));

        switch (event) {
            case 1:
            case 2:
            case 3:
            case 11:
                if (showTitle) {
                    checkStatus(event, obj_handle, dev);
                }
                break;
            case 4:
                getAndRefreshDev();
                if (showTitle) {
                    checkStatus(event, obj_handle, dev);
                }
                break;
            // Events 1298, 2002 and 2003 show a failure toast and clear the refresh block at once,
            // so the list redraws from device data. Any pending refreshRunnable still runs later.
            case 1298:
            case 2002:
            case 2003:
                AlertToast.showAlert(HeatingTimerListActivity.this, getString(R.string.common_fail));
                isCanRefreshUI = true;
                getAndRefreshDev();
                break;
            // Event 2004 only shows a conflict toast, with no refresh.
            case 2004:
                AlertToast.showAlert(HeatingTimerListActivity.this, getString(R.string.common_timer_conflict));
                break;
            default:
                break;
        }
    }

    /**
     * Handles the add button and the empty panel. Once timerCount reaches maxTimerNum it shows a
     * toast instead, e.g. with 9 timers and a limit of 9 the text is formatted with 9. Otherwise
     * it opens the add page with id 0, using the device type's edit page class when one is found
     * and null when it is not.
     */
    @Override
    public void onClick(View v) {
        if (addClicked)
            return;
        if (DevInfo.checkLoginType(handle, this, getBaseContext())) {
            if (timerCount >= maxTimerNum) {
                AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
            } else {
                WuDev devInfo = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                if (devInfo != null) {
                    UIHelper.showHeatingTimerEditPage(this, handle, 0, devInfo.getTimerEditPageClass());
                } else {
                    UIHelper.showHeatingTimerEditPage(this, handle, 0, null);
                }
            }
        }
    }

    public void setAddClicked(boolean addClicked) {
        this.addClicked = addClicked;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the edit page count here; addClicked is reset for any result code.
        if (requestCode == ADD_TIMER_REQUEST_CODE) {
            setAddClicked(false);
            // A result code of 1 raises timerCount even when no data comes back, so the add limit
            // counts the new timer before the next refresh.
            if (resultCode == 1) {
                timerCount++;
                if (data == null)
                    return;
                Bundle bundle = data.getExtras();
                // Missing extras read as 0 from getByte and getShort, and the id is compared with
                // each timer's id to pick the entry to patch in place.
                byte id = bundle.getByte("id");
                byte hour = bundle.getByte("hour");
                byte min = bundle.getByte("min");
                byte week = bundle.getByte("week");
                short duration = bundle.getShort("duration");
                if (commTimers != null && commTimers.size() != 0) {
                    for (int i = 0; i < commTimers.size(); i++) {
                        if (commTimers.get(i).id == id) {
                            commTimers.get(i).hour = hour;
                            commTimers.get(i).min = min;
                            commTimers.get(i).week = week;
                            commTimers.get(i).duration = duration;
                            // Re-sorts and redraws after each matching timer so the new time takes
                            // its place in the order without waiting for a refresh.
                            getTimerList();
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
