/*
 * Device picker for one label, reached in MODEL_LABEL_DEV_SELECT mode, whose Complete title button
 * saves the label with the devices currently selected. The label is looked up by the inherited
 * mLabelId when positive, otherwise by the name from the extras, and a new label is built when
 * neither lookup finds one. Saving goes through LinkageManager behind a loading dialog, and the
 * result comes back as event 2140 or 2141 in CallbackHandler, where success finishes the page with
 * RESULT_OK for the calling page.
 */
package com.galmevo.linkage.label;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class LabelDevListActivity extends BaseDevListActivity {

    private LoadingDialog mLoadingDialog = null;
    private String mLabelName = null;
    private boolean isEditLabel = false;//是否是修改标签

    @Override
    protected void initTitleView(int model) {
        setTitleVisibility(true);
        if (model == LabelDevListAdapter.MODEL_LABEL_DEV_SELECT) {
            addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickMakeSure();
                }
            });
        }
    }


    @Override
    protected void takeBundleParams(Bundle b) {
        mLabelName = b.getString("label_name");
        // A missing "is_edit" extra reads as false, so the loading and toast texts then use the
        // create wording.
        isEditLabel = b.getBoolean("is_edit");
    }

    /**
     * 获取当前要使用的空页面提示语
     */
    @Override
    protected String obtainEmptyViewTips() {
        if (1 == mItemModel) {
            //选择设备
            return getString(R.string.label_no_device_select);
        } else {
            //选择控制联动设备
            return getString(R.string.label_not_add_device);
        }
    }

    /**
     * 获取当前要使用的空页面点击了之后提示语
     */
    @Override
    protected String obtainEmptyViewDesc() {
        if (1 == mItemModel) {
            //选择设备
            return "";
        } else {
            //选择控制联动设备
            return getString(R.string.label_not_add_device_desc);
        }
    }

    /**
     * 获取当前要使用的空页面图标ID
     */
    @Override
    protected int obtainEmptyViewIconRid() {
        return R.drawable.ic_no_history;
    }

    @Override
    protected String obtainTopTips() {
        return null;
    }

    @Override
    protected List<DevInfo> obtainShowDevs() {
        return null;
    }

    @Override
    protected List<Long> obtainSeletedSn() {
        return null;
    }

    /**
     * 获取当前要使用的空页面点击事件, 返回拦截状态
     * 如果true表示处理拦截本次点击, false表示不处理拦截本次点击
     */
    @Override
    protected boolean handleEmptyViewClick(View v) {
        // Only a label with a positive id opens a fresh select page for it; this page keeps
        // showing and gets no result from that page because it is started with startActivity.
        if (0 < mLabelId) {
            //已有标签时,跳到该标签的设备选择页
            Intent intent = new Intent(LabelDevListActivity.this, LabelDevListActivity.class);
            intent.putExtra("model", LabelDevListAdapter.MODEL_LABEL_DEV_SELECT);
            intent.putExtra("label_name", mLabelName);
            intent.putExtra("label_id", mLabelId);
            intent.putExtra("is_edit", true);
            startActivity(intent);
            return true;
        }
        return false;
    }

    final void onClickMakeSure() {
        LnkgLabelExport label = null;
        if (0 < mLabelId) {
            label = LabelHelper.getInstance().getCurCommunityLabelById(mLabelId);
        } else {
            label = LabelHelper.getInstance().getCurCommunityLabelByName(mLabelName);
        }
        // A label found by id keeps its id, so the save is a change; a label built here has none,
        // so the save creates it.
        if (null == label) {
            //找不到label时新建一个
            label = new LnkgLabelExport();
        }
        label.name = mLabelName;
        // The selection replaces the whole member list, so devices left unselected are dropped
        // from the label.
        label.devMembers = getAllSelectedSN();

        //为空也要创建
        if (null == label.devMembers) {
            // A null selection becomes an empty list, so a label with no devices is still saved.
            label.devMembers = new ArrayList<>();
        }
        //立即发送创建或修改动作
        int ret = LinkageManager.getInstance().setLabelOfCurCommunity(label);
        // The return value is only logged, and the dialog is shown either way; success or failure
        // is known only from CallbackHandler.
        Log.Activity.i("zzzz setLabelOfCurCommunity ret : " + ret);

        if (null == mLoadingDialog) {
            mLoadingDialog = LoadingDialog.getInstance(this);
            // The loading text is set only when the dialog is first fetched, and it stays until
            // onBackPressed clears the reference.
            if (isEditLabel) {
                mLoadingDialog.setLoadingTxt(R.string.label_edit_loading_tip);
            } else {
                mLoadingDialog.setLoadingTxt(R.string.label_create_loading_tip);
            }
        }
        mLoadingDialog.show(getBaseView());
    }

    @Override
    public void onBackPressed() {
        // Back first closes this page's own dialog and drops the reference, so the next save
        // fetches the dialog again and resets its text.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        } else if (LoadingDialog.getInstance(this).isShowing()) {
            setHandler();
            LoadingDialog.getInstance(this).dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 处理消息
     * @param what 消息参数，网络返回属于哪种动作类型
     * @param ret 消息返回值，对象句柄或其他
     * @param msgObj 返回值的附属
     */
    @Override
    protected void CallbackHandler(int what, int ret, int msgObj) {
        Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                what, ret, msgObj));
        super.CallbackHandler(what, ret, msgObj);
        switch (what) {
            case 2140:
                if (isEditLabel) {
                    AlertToast.showAlert(this, getString(R.string.label_edit_success));
                } else {
                    AlertToast.showAlert(this, getString(R.string.label_create_success));
                }
                if (null != mLoadingDialog) {
                    mLoadingDialog.dismiss();
                }
                // RESULT_OK lets LabelCreateOrEditActivity close itself in onActivityResult, so
                // both pages close together.
                setResult(RESULT_OK);
                finish();
                break;
            // On failure the page stays open with the selection unchanged, so Complete can be
            // pressed again.
            case 2141:
                if (isEditLabel) {
                    AlertToast.showAlert(this, getString(R.string.label_edit_fail));
                } else {
                    AlertToast.showAlert(this, getString(R.string.label_create_fail));
                }
                if (null != mLoadingDialog) {
                    mLoadingDialog.dismiss();
                }
                break;
        default:
            break;
        }
    }
}
