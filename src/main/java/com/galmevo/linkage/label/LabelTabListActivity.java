/*
 * Shows every label of the current community as a tab page. Swiping a row offers edit or delete,
 * and tapping a row opens that label's device list. The list is reloaded from LinkageManager on
 * every resume and on certain callback events. For a 3-second window after a delete, isDeleteDelay
 * stops those event reloads so the label removed locally stays gone until the delayed reload runs.
 * Entries are the manager's own objects, not copies, and the back key sends the page to the
 * background instead of finishing it.
 */
package com.galmevo.linkage.label;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.util.ArrayList;
import java.util.List;

public class LabelTabListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, BaseSwipeAdapter.OnSwipeItemClickListener<LnkgLabelExport> {

    /**
     * Delay in milliseconds before the list is reloaded after a delete.
     */
    private static final int DELETE_DELAY_REFRESH_TIME = 3000;
    private SwipeListView mSwipList = null;

    private LabelTabListAdapter mLabelAdapter = null;
    /**
     * Set while a post-delete reload is pending. While it is set, events 4 and 2102 do not reload
     * the list.
     */
    boolean isDeleteDelay = false;
    /**
     * Created with the activity, so posted tasks run on the thread that created the activity.
     */
    private Handler mHandler = new Handler();

    private RelativeLayout mRlEmptyView = null;
    private TextView mTxtEmptyTips = null;
    private TextView mTxtEmptyDesc = null;
    private ImageView mImgVEmptyIcon = null;

    private List<LnkgLabelExport> mLabelList = new ArrayList<LnkgLabelExport>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_list);
        setTitleVisibility(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means changes made on the edit or device-list screens show up when this
        // page returns.
        refreshUI();
    }

    final void refreshUI() {
        if(initData()) {
            notifyDataChanged();
        }
    }

    private boolean initData() {
        mLabelList.clear();
        ArrayList<LnkgLabelExport> labelArray = LinkageManager.getInstance().getCurCommunityLabels();
        if(labelArray != null && !labelArray.isEmpty()) {
            mLabelList.addAll(labelArray);
        }

        return true;
    }

    private void notifyDataChanged() {
        if (mLabelAdapter == null) {
            mLabelAdapter = new LabelTabListAdapter(LabelTabListActivity.this, mLabelList);
            mLabelAdapter.setSwipeListView(mSwipList);
            // The non-scrolling position is reset to the item count on every refresh, so it
            // follows additions and deletions.
            mLabelAdapter.setUnScrollPos(mLabelAdapter.getAllItemCount());
            mLabelAdapter.setOnChildSwipeItemClickListener(this);
            mSwipList.setAdapter(mLabelAdapter);
        } else {
            mLabelAdapter.setUnScrollPos(mLabelAdapter.getAllItemCount());
            mLabelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mSwipList = (SwipeListView) subFindViewById(R.id.SwipeListView_label_list);
        //初始化空视图
        mRlEmptyView = (RelativeLayout) subFindViewById(R.id.rl_label_empty_view);
        mTxtEmptyTips = (TextView) subFindViewById(R.id.txt_label_empty_tip);
        mTxtEmptyDesc = (TextView) subFindViewById(R.id.txt_label_empty_desc);
        mImgVEmptyIcon = (ImageView) subFindViewById(R.id.imgv_label_empty_icon);

        mImgVEmptyIcon.setImageResource(R.drawable.ic_no_history);

        mImgVEmptyIcon.setColorFilter(getResources().getColor(R.color.label_search_icon));
        //设置空视图
        mTxtEmptyTips.setText(getString(R.string.label_not_add_label));
        mTxtEmptyDesc.setText(getString(R.string.label_not_add_label_desc));
        mSwipList.setEmptyView(mRlEmptyView);
        mSwipList.setOnChildClickListener(this);
        // Tapping the empty view opens the create-label page.
        mRlEmptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UIHelper.showCreateLabelPage(LabelTabListActivity.this);
            }
        });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // If a row is still swiped open, a tap only closes the swipe and does not open the label.
        if (mSwipList.isPreSwiped()) {
            mSwipList.cancelSwipe();
        } else {
            LnkgLabelExport lnkgLabel = mLabelList.get(childPosition);
            Log.Activity.i("zzzz label item click,label Name:" + lnkgLabel.name + " ,id=" + lnkgLabel.id);
            Intent intent = new Intent(this, LabelDevListActivity.class);
            intent.putExtra("model", LabelDevListAdapter.MODEL_LABEL_DEV_LIST);
            intent.putExtra("label_id", lnkgLabel.id);
            intent.putExtra("label_name", lnkgLabel.name);
            intent.putExtra("title", lnkgLabel.name);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onItemClick(final LnkgLabelExport lnkgLabel, int position, String operate) {
        mSwipList.cancelSwipe();
        Log.Activity.i("zzz label tab slide,label Id:" + lnkgLabel.id + ",label Name :" + lnkgLabel.name+",Operate:" + operate);
        // operate is compared against localized strings, so the adapter must pass exactly the edit
        // and delete texts from these resources.
        if (getString(R.string.common_edit).equals(operate)) {
            Intent intent = new Intent(this, LabelCreateOrEditActivity.class);
            intent.putExtra("type", LabelCreateOrEditActivity.TYPE_EDIT_LABLE_NAME);
            intent.putExtra("from", LabelCreateOrEditActivity.FROM_LABEL_TAB);
            intent.putExtra("label_id", lnkgLabel.id);
            intent.putExtra("label_name", lnkgLabel.name);
            startActivity(intent);
        } else if (getString(R.string.common_del_dev).equals(operate)) {

            // The delete is requested and the row is removed locally at once. The outcome arrives
            // later as event 2142 or 2143.
            LinkageManager.getInstance().delLableOfCurCommunity(lnkgLabel.id);
            mLabelList.remove(lnkgLabel);
            notifyDataChanged();
            isDeleteDelay = true;
            // After the delay, the flag is cleared and the list is reloaded from the manager.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDeleteDelay = false;
                       refreshUI();
                }
            }, DELETE_DELAY_REFRESH_TIME);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event sends the page to the background. Repeat events go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            gotoBackground();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);

        switch (event) {
            // Events 4 and 2102 reload the list unless a post-delete reload is still pending.
            case 4:
            case 2102:
                if (!isDeleteDelay) {
                    refreshUI();

                }
                break;
            case 2142:
                AlertToast.showAlert(LabelTabListActivity.this, getString(R.string.label_delete_success));
                break;
            // On delete failure the list is reloaded straight away, even inside the delay window,
            // so the label removed locally comes back from manager data.
            case 2143:
                AlertToast.showAlert(LabelTabListActivity.this, getString(R.string.label_delete_fail));
                refreshUI();
                break;
            default:
                break;
        }
    }

}
