/*
 * Screen for typing a label name, either to create a new label or to rename an existing one, with
 * the mode and the calling page read from intent extras before the view is built. As the user
 * types, the name is checked against a copy of the current community's labels, which is reloaded
 * on every onStart, to enable the button and show the duplicate tip. The button either saves the
 * name at once through LinkageManager and waits behind a loading dialog, or opens
 * LabelDevListActivity to pick devices. Save outcomes arrive as events 2140 and 2141 in
 * CallbackHandler, and an OK result from the device page closes this screen as well.
 */
package com.galmevo.linkage.label;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class LabelCreateOrEditActivity extends BaseActivity {

    /**还没有从标签列表过来的标签,即从标签页创建标签*/
    public static final int FROM_LABEL_TAB = 255;
    /**从标签列表进来的标签，主要用于联动设备选择页和标签列表页之间来回跳转*/
    public static final int FROM_LABEL_LIST = 238;

    public static final int TYPE_CREATE_LABLE_NAME = 1;
    public static final int TYPE_EDIT_LABLE_NAME = 2;

    public static final int TYPE_UNKNOW = 0;
    private static final int ID_NONE = 0;
    private static final int REQUEST_CODE_DEVICE_SELECT = 0x88;

    private ClearableLinedEditText mClEtName = null;
    Button mBtnNextOrOk = null;
    TextView mTxtLabelTips = null;
    private List<LnkgLabelExport> mCurLabelList = new ArrayList<>();
    private String mCurLabelName = "";
    private long mSn = 0;
    /**正在修改的标签id*/
    private short mLabelId = ID_NONE;
    /**当前是新建还是修改标签名*/
    private int mType = TYPE_UNKNOW;
    //当前从哪个页面过来的
    private int mFrom = FROM_LABEL_TAB;
    /**加载对话框*/
    private LoadingDialog mLoadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read first so mType and mFrom are already set whenever initSubView runs
        // initView, which picks the title and the button text from them.
        getExtrasData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lable_create_edit);
    }


    @Override
    protected void onStart() {
        super.onStart();
        refreshUI();
    }


    /**
     * Exact, case-sensitive match against the cached list; for example, renaming "Kitchen" while
     * "Kitchen" is still typed returns false, but "Hall" returns true if another label is already
     * called "Hall".
     */
    final boolean labelExist(String name) {
        //修改标签时，名称未变不算重复
        if (TYPE_EDIT_LABLE_NAME == mType && mCurLabelName.equals(name)) {
            return false;
        }
        for (LnkgLabelExport label : mCurLabelList) {
            if (label.name.equals(name)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Always returns true; a null or empty result from LinkageManager just leaves the cached list
     * empty, so no name counts as a duplicate.
     */
    private boolean initData() {
        mCurLabelList.clear();
        List<LnkgLabelExport> labelExports = LinkageManager.getInstance().getCurCommunityLabels();
        if (null != labelExports && !labelExports.isEmpty()) {
            mCurLabelList.addAll(labelExports);
        }
        return true;
    }


    private void initView() {
        mClEtName.setHint(getString(R.string.label_hint));
        mClEtName.setTextSize(16);
        mClEtName.setLengthLimitEnable(true);
        mClEtName.setAlwaysShowLenAndClear(true);
        // Names are capped at 24 characters, and the length counter stays visible next to the
        // clear button.
        mClEtName.setMaxLength(24);
        mClEtName.setTextLenVisible(true);
        mClEtName.setTextLenColor(getResources().getColor(R.color.label_create_limit_length));

        EditText textEdit = mClEtName.getEditText();
        textEdit.setTextColor(getResources().getColor(R.color.black_60));
        textEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        mClEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String newStr, boolean isClear) {
                // An empty name disables the button, while a duplicate name only shows the tip and
                // leaves the button enabled; onClickNext repeats the duplicate check on click.
                boolean enable = true;
                if (TextUtils.isEmpty(newStr)) {
                    enable = false;
                }
                mBtnNextOrOk.setEnabled(enable);
                if (labelExist(newStr)) {
                    mTxtLabelTips.setVisibility(View.VISIBLE);
                } else {
                    mTxtLabelTips.setVisibility(View.INVISIBLE);
                }
            }
        });

        if (TYPE_CREATE_LABLE_NAME == mType) {
            setTitle(getString(R.string.label_create));
            mClEtName.setText("");
        } else if (TYPE_EDIT_LABLE_NAME == mType) {
            setTitle(getString(R.string.label_edit));
            mClEtName.setText(mCurLabelName);
        } else {
            // An unknown type, which is also what a missing "type" extra gives, closes the screen
            // at once.
            finish();
        }
        // A "from" value matching neither constant leaves the button with the text set by the
        // layout.
        if (FROM_LABEL_TAB == mFrom) {
            mBtnNextOrOk.setText(getString(R.string.common_next));
        } else if (FROM_LABEL_LIST == mFrom) {
            mBtnNextOrOk.setText(getString(R.string.common_ok));
        }
    }

    private void refreshUI() {
        // On every onStart the label list is reloaded, the typed text is trimmed and the cursor is
        // moved to its end.
        if (initData()) {
            EditText textEdit = mClEtName.getEditText();
            String strNoSpace = textEdit.getText().toString().trim();
            textEdit.setText(strNoSpace);
            textEdit.setSelection(textEdit.getText().length());
        }
    }

    private void getExtrasData() {
        // Missing keys give Bundle defaults of 0 or null; with no extras at all the fields keep
        // their initial values, TYPE_UNKNOW and FROM_LABEL_TAB.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mSn = b.getLong("sn");
            mType = b.getInt("type");
            mFrom = b.getInt("from");
            mLabelId = b.getShort("label_id");
            mCurLabelName = b.getString("label_name");
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes a showing loading dialog and leaves the screen open.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mClEtName = (ClearableLinedEditText)subFindViewById(R.id.clearable_create_label_name);
        mBtnNextOrOk = (Button)subFindViewById(R.id.btn_label_next_or_ok);
        mTxtLabelTips = (TextView)subFindViewById(R.id.txt_label_name_tips);
        initView();
        setOnClickListner(mBtnNextOrOk);
    }

    private void goBackToLabelList() {
        Intent intent = new Intent();
        // Hands the saved name back to the label list page as the result.
        intent.putExtra("label_name", mCurLabelName);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 跳转到联动设置设备添加页面
     */
    private void gotoDeviceSelect() {
        // Looked up by name, so this finds the label only after it has been saved; before that no
        // "label_id" extra is sent.
        LnkgLabelExport curCommunityLabel = LabelHelper.getInstance()
                                         .getCurCommunityLabelByName(mCurLabelName);
        Intent intent = new Intent(this, LabelDevListActivity.class);
        intent.putExtra("model", LabelDevListAdapter.MODEL_LABEL_DEV_SELECT);
        intent.putExtra("label_name", mCurLabelName);
        if (null != curCommunityLabel) {
            //新建标签时不传id，因为刚创建还没有id
            intent.putExtra("label_id", curCommunityLabel.id);
        }
        startActivityForResult(intent, REQUEST_CODE_DEVICE_SELECT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the shared dialog instance so it does not stay shown once the screen is no longer
        // visible.
        LoadingDialog.getInstance(this).dismiss();
    }

    private void onClickNext() {
        String newLabelName = mClEtName.getEditText().getText().toString().trim();
        if (labelExist(newLabelName)) {
            AlertToast.showAlert(this, getString(R.string.label_create_exist));
        } else {
            // The trimmed name becomes the current name before either saving or opening device
            // selection, so later steps use it.
            mCurLabelName = newLabelName;

            LnkgLabelExport label = new LnkgLabelExport();
            label.name = mCurLabelName;
            if (TYPE_EDIT_LABLE_NAME == mType) {
                label.id = mLabelId;
                // A rename keeps the label's devices, as the save sends the whole member list.
                LnkgLabelExport curLabel = LabelHelper.getInstance().getCurCommunityLabelById(mLabelId);
                if (null != curLabel) {
                    label.devMembers.addAll(curLabel.devMembers);
                }
            }
            // From the label list the label is saved directly, and the 2140 or 2141 event in
            // CallbackHandler ends the wait.
            if (FROM_LABEL_LIST == mFrom) {
                //从标签列表进来，仅仅修改或新建标签名称后保存
                LinkageManager.getInstance().setLabelOfCurCommunity(label);
                if (null == mLoadingDialog) {
                    mLoadingDialog = LoadingDialog.getInstance(this);
                    mLoadingDialog.setLoadingTxt(R.string.label_create_loading_tip);
                }
                mLoadingDialog.show(getBaseView());
            } else if (FROM_LABEL_TAB == mFrom) {
                //修改已有标签
                if (TYPE_EDIT_LABLE_NAME == mType) {
                    Intent intent = new Intent(this, LabelDevListActivity.class);
                    intent.putExtra("model", LabelDevListAdapter.MODEL_LABEL_DEV_SELECT);
                    intent.putExtra("label_name", mCurLabelName);
                    //从标签修改进来
                    LnkgLabelExport curLabel
                            = LabelHelper.getInstance().getCurCommunityLabelById(mLabelId);
                    // If the label being edited is not found by id, a label carrying only the name
                    // is saved; since mType is an edit, the 2140 event then just shows the toast
                    // and the screen stays open.
                    if (null == curLabel) {
                        //找不到该标签时，先创建标签
                        LnkgLabelExport newLabelExport = new LnkgLabelExport();
                        newLabelExport.name = mCurLabelName;
                        LinkageManager.getInstance().setLabelOfCurCommunity(newLabelExport);
                        if (null == mLoadingDialog) {
                            mLoadingDialog = LoadingDialog.getInstance(this);
                            mLoadingDialog.setLoadingTxt(R.string.label_create_loading_tip);
                        }
                        mLoadingDialog.show(getBaseView());
                        return;
                    }
                    //已有id，跳转设备选择页面
                    intent.putExtra("label_id", mLabelId);
                    intent.putExtra("is_edit", true);
                    startActivityForResult(intent, REQUEST_CODE_DEVICE_SELECT);
                } else if (TYPE_CREATE_LABLE_NAME == mType) {
                    //创建标签
                    gotoDeviceSelect();
                }
            }
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_label_next_or_ok) {
            onClickNext();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DEVICE_SELECT && resultCode == RESULT_OK) {
            // A successful save on the device page finishes that page with RESULT_OK, and this
            // screen then closes too, so the user returns past both pages.
            finish();
        }
    }

    @Override
    protected void CallbackHandler(int what, int ret, int msgObj) {
        Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                what, ret, msgObj));
        super.CallbackHandler(what, ret, msgObj);
        switch (what) {
            case 2140:
                AlertToast.showAlert(this, getString(R.string.label_create_success));
                if (null != mLoadingDialog) {
                    mLoadingDialog.dismiss();
                }
                // Only creates move on after success: from the list the name is returned to it,
                // from the tab the device page opens and can now find the new label's id by name;
                // after an edit the screen stays open.
                if (TYPE_CREATE_LABLE_NAME == mType) {
                    //新建标签
                    if (FROM_LABEL_LIST == mFrom) {
                        goBackToLabelList();
                    } else {
                        gotoDeviceSelect();
                    }
                }
                break;
            case 2141:
                if (null != mLoadingDialog) {
                    mLoadingDialog.dismiss();
                }
                AlertToast.showAlert(this, getString(R.string.label_create_fail));
                break;
            default:
                break;
        }
    }
}
