/*
 * Lets the user choose which labels a single device belongs to, with the device identified by the
 * "sn" extra, and then submits that choice through LinkageManager.bindDevToLabels. Labels are read
 * from the manager's current-community list and default labels are skipped. Each remaining label
 * is wrapped in a new LnkgLabelExport, so taps change only these local objects. mSelectedLabel
 * holds the chosen label ids and carries the choice across reloads: initData fills it on the first
 * load and reapplies it on later callback reloads. The bind result arrives later through
 * CallbackHandler, which closes the loading dialog and, on success, finishes the page.
 */
package com.galmevo.linkage.label;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LabelListActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener {

    private Button mBtnSure = null;

    private SwipeListView mSwipeListView = null;
    private RelativeLayout mRlEmptyView = null;
    private TextView mTxtEmptyTips = null;
    private TextView mTxtEmptyDesc = null;
    private ImageView mImgVEmptyIcon = null;

    /**
     * Request code for the create-label screen; onActivityResult acts only on results that carry
     * this code.
     */
    private static final int REQUEST_CODE_CREATE_LABEL = 0xFF;

    private LabelListAdapter mLabelAdapter = null;
    private List<LnkgLabelExport> mLabelList = new ArrayList<LnkgLabelExport>();
    /**
     * Ids of the labels currently chosen for the device. Being a set, repeated adds during seeding
     * or toggling leave one entry per id.
     */
    private Set<Short> mSelectedLabel = new HashSet<Short>();
    private LoadingDialog mLoadingDialog = null;
    /**
     * Stays 0 when the launching intent carries no extras.
     */
    private long mSn = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before refreshUI(false) below, because seeding the selection compares each
        // label's members against mSn.
        getExtraData();
        setContentView(R.layout.activity_label_list);
        setTitle(getString(R.string.label_edit));
        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoCreateLabelPage();
            }
        });
        // false means this is the first load, so the selection is seeded from the labels' current
        // members rather than reapplied.
        refreshUI(false);
    }

    final void gotoCreateLabelPage() {
        Intent intent = new Intent(this, LabelCreateOrEditActivity.class);
        // 传递sn参
        intent.putExtra("sn", mSn);
        // 区分自己是否需要编辑
        intent.putExtra("from", LabelCreateOrEditActivity.FROM_LABEL_LIST);
        // An empty name together with the create type asks the edit screen for a new label rather
        // than a rename.
        intent.putExtra("label_name", "");
        intent.putExtra("type", LabelCreateOrEditActivity.TYPE_CREATE_LABLE_NAME);
        // 采用回调返回结果
        startActivityForResult(intent, REQUEST_CODE_CREATE_LABEL);
    }

    @Override
    public void onClick(View v) {
        // Sized to the whole label list as an upper bound. j counts the labels that actually
        // contain the device.
        short[] idArray = new short[mLabelList.size()];
        int j = 0;
        for (LnkgLabelExport lnkgLabel : mLabelList) {
            if (lnkgLabel.devMembers != null && lnkgLabel.devMembers.contains(mSn)) {
                idArray[j++] = lnkgLabel.id;
            }
        }
        // Only the first j slots are sent. For example, with 4 labels of which 2 contain mSn, j
        // ends at 2 and a 2-element id array is passed.
        int ret = LinkageManager.getInstance().bindDevToLabels(mSn, Arrays.copyOfRange(idArray, 0, j));
        Log.Activity.i("zzzz bindDevToLabels ret : " + ret);
        // The dialog is created once, on the first confirm, and reused on later confirms.
        if (mLoadingDialog == null){
            mLoadingDialog = LoadingDialog.getInstance(this);
            mLoadingDialog.setLoadingTxt(R.string.label_bind_loading_tip);
        }
        mBtnSure.setEnabled(true);
        mLoadingDialog.show(getBaseView());
    }

    private  boolean existSnInSelectedLabel() {
        return true;
    }

    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mSn = bundle.getLong("sn");
        }
    }

    @Override
    public void onBackPressed() {
        // While the bind dialog is showing, back only closes the dialog and leaves the page open.
        if(mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
        else
            super.onBackPressed();
    }

    private boolean initData(boolean isCallBack) {
        // The list is rebuilt from scratch on every call. Because it is refilled in place, the
        // adapter, which was given this list object, keeps seeing the current entries.
        mLabelList.clear();
        ArrayList<LnkgLabelExport> labelArray = LinkageManager.getInstance().getCurCommunityLabels();
        if (labelArray != null && !labelArray.isEmpty()) {
            //获取构建需要的label list,防止数据被修改
            for (LnkgLabelExport lnkgLabel : labelArray) {
                // Default labels are never offered for binding.
                if (lnkgLabel.isDefaultLabel()) {
                    continue;
                }
                LnkgLabelExport nLabel = new LnkgLabelExport(lnkgLabel);
                // On the first load, membership fills mSelectedLabel. On a callback reload,
                // mSelectedLabel is applied to the fresh copies, so toggles the user has not yet
                // submitted survive the reload.
                if (!isCallBack) {
                    if (nLabel.devMembers.contains(mSn)) {
                        mSelectedLabel.add(nLabel.id);
                    }
                } else {
                    if (mSelectedLabel.contains(nLabel.id)) {
                        if (!nLabel.devMembers.contains(mSn)) {
                            nLabel.devMembers.add(mSn);
                        }
                    } else {
                        // mSn is a long, and List has no remove(long), so it is boxed to Long and
                        // remove(Object) runs; it is not an index removal.
                        nLabel.devMembers.remove(mSn);
                    }
                }
                mLabelList.add(nLabel);
            }
            // Sorts by descending id; the shorts are promoted to int, so the subtraction cannot
            // overflow. For example, ids 3 and 7 give 3 - 7 = -4, so 7 is placed first.
            Collections.sort(mLabelList, new Comparator<LnkgLabelExport>() {
                @Override
                public int compare(LnkgLabelExport label1, LnkgLabelExport label2) {
                    return label2.id - label1.id;
                }
            });
        }
        return true;
    }

    private void refreshUI(boolean isCallBack) {
        if (initData(isCallBack)) {
            notifyDataChanged();
        }
    }

    private void notifyDataChanged() {
        // The first call creates the adapter on mLabelList. Later calls only notify it, because
        // initData refills that same list object.
        if (mLabelAdapter == null) {
            mLabelAdapter = new LabelListAdapter(this, mLabelList);
            mLabelAdapter.setSwipeListView(mSwipeListView);
            mLabelAdapter.setUnScrollPos(0);
            mLabelAdapter.setCurrentSn(mSn);
            mSwipeListView.setAdapter(mLabelAdapter);
        } else {
            mLabelAdapter.notifyDataSetChanged();
        }
        // The confirm button is hidden when there are no labels and shown again as soon as any
        // label appears.
        if (mLabelAdapter.isEmpty()) {
            mBtnSure.setVisibility(View.GONE);
        } else {
            mBtnSure.setVisibility(View.VISIBLE);
            mBtnSure.setEnabled(existSnInSelectedLabel());
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mBtnSure = (Button) subFindViewById(R.id.btn_label_sure);
        mBtnSure.setOnClickListener(this);
        mSwipeListView = (SwipeListView) subFindViewById(R.id.SwipeListView_label_list);
        // 初始化空视图
        mRlEmptyView = (RelativeLayout) subFindViewById(R.id.rl_label_empty_view);
        mTxtEmptyTips = (TextView) subFindViewById(R.id.txt_label_empty_tip);
        mTxtEmptyDesc = (TextView) subFindViewById(R.id.txt_label_empty_desc);
        mImgVEmptyIcon = (ImageView) subFindViewById(R.id.imgv_label_empty_icon);

        mImgVEmptyIcon.setImageResource(R.drawable.label_icon_search_nothing);
        mImgVEmptyIcon.setColorFilter(getResources().getColor(R.color.label_search_icon));
        // 设置空视图
        mSwipeListView.setEmptyView(mRlEmptyView);
        mTxtEmptyTips.setText(getString(R.string.label_not_add_label));
        mTxtEmptyDesc.setText(getString(R.string.label_not_add_label_desc));
        mSwipeListView.setOnChildClickListener(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // childPosition indexes mLabelList directly. This matches the adapter, which reads only
        // the first child group.
        LnkgLabelExport lnkgLabel = mLabelList.get(childPosition);
        // Labels built elsewhere may have no member list, so one is created before toggling.
        if (lnkgLabel.devMembers == null) {
            lnkgLabel.devMembers = new ArrayList<Long>();
        }
        // Tapping flips both the label's member list and the selection set, keeping the row's
        // checkbox and mSelectedLabel in step.
        if (lnkgLabel.devMembers.contains(mSn)) {
            lnkgLabel.devMembers.remove(mSn);
            mSelectedLabel.remove(lnkgLabel.id);
        } else {
            lnkgLabel.devMembers.add(mSn);
            mSelectedLabel.add(lnkgLabel.id);
        }
        notifyDataChanged();
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is closed whenever the page stops, so it does not outlive the visible screen.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_CREATE_LABEL == requestCode) {
            if (RESULT_OK == resultCode && data != null) {
                String labelName = data.getStringExtra("label_name");
                if (!TextUtils.isEmpty(labelName)) {
                    // If a label with the returned name already exists in the community, a new
                    // object is built from it. Otherwise a fresh label with an empty member list
                    // is built.
                    LnkgLabelExport lnkgLabel = LabelHelper.getInstance().getCurCommunityLabelByName(labelName);
                    if (lnkgLabel == null) {
                        lnkgLabel = new LnkgLabelExport();
                        lnkgLabel.name = labelName;
                        lnkgLabel.devMembers = new ArrayList<Long>();
                    } else {
                        lnkgLabel = new LnkgLabelExport(lnkgLabel);
                    }
                    // A newly created label is selected for the device straight away.
                    lnkgLabel.devMembers.add(mSn);
                    mSelectedLabel.add(lnkgLabel.id);
                    // Inserted at the top without re-sorting. The next initData call puts it back
                    // in id order.
                    mLabelList.add(0, lnkgLabel);
                    notifyDataChanged();
                }
            }
        }

    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);

        switch (event) {
            // Event 2102 reloads the labels while keeping the user's pending selection.
            case 2102:
                refreshUI(true);
                break;
            // Event 2144 shows the bind-success message, closes the dialog and leaves the page.
            case 2144:
                AlertToast.showAlert(LabelListActivity.this, getString(R.string.label_bind_success));
                mLoadingDialog.dismiss();
                finish();
                break;
            // Event 2145 re-enables confirm, shows the bind-failure message and closes the dialog,
            // leaving the page open for another try.
            case 2145:
                mBtnSure.setEnabled(true);
                AlertToast.showAlert(LabelListActivity.this, getString(R.string.label_bind_fail));
                mLoadingDialog.dismiss();
            default:
                break;
        }
    }
}
