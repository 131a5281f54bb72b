/*
 * Page for naming a family, in create or edit mode as set by the launching intent. onCreate reads
 * the extras, adds the OK title button and fills the field with a default; initSubView styles the
 * shared input view and opens the keyboard. OK sends a create or rename request to LinkageManager,
 * and on an accepted request mClickedOk blocks further presses. The page then waits for a callback
 * event, and a success or failure event returns a result intent and finishes.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.ViewSizeUtils;

/**
 * 创建/编辑家庭名字页面
 * */
public class CreateFamilyActivity extends BaseActivity{

    /**
     * Any value other than create or edit, including OP_TYPE_NULL, starts with an empty field and
     * makes OK send no request.
     */
    public final static int OP_TYPE_NULL = 0;
    public final static int OP_TYPE_CREATE = 1;
    public final static int OP_TYPE_EDIT = 2;

    ClearableLinedEditText mEtName;
    /** 用户输入的家庭名称 */
    String mName = "";
    /** 操作类型 */
    int mOpType = OP_TYPE_CREATE;
    /** 家庭句柄 */
    private int mCommunityHandle;
    /** 家庭名称 */
    private String mCommunityName;
    /** 创建前社区数量, 用于检测是否创建成功 */
    private int mBeforeCreateCnt = 0;
    /** 标记是否是本页面操作导致的事件 */
    boolean mClickedOk = false;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_create_family);

        // Extras come first because the OK handler and initData branch on mOpType.
        getExtras();

        addTitleBtn();

        // initData writes into mEtName, so initSubView must have assigned it by now.
        initData();
    }

    /**
     * 获取数据
     */
    private void getExtras() {
        // Missing extras give create mode, handle 0 and a null name.
        mOpType = getIntent().getIntExtra("OperationType", OP_TYPE_CREATE);
        mCommunityHandle = getIntent().getIntExtra("CommunityHandle", 0);
        mCommunityName = getIntent().getStringExtra("CommunityName");
    }

    @Override
    protected void initSubView() {
        setTitle(R.string.linkage_page_title_create_family);
        mEtName = (ClearableLinedEditText) findViewById(R.id.clearable_create_family_name);
        // Pinned visible, so onTextChanged never hides the counter or clear button on this page.
        mEtName.setAlwaysShowLenAndClear(true);
        mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String newText, boolean isFormInput) {
                // Only user edits switch to the darker color, so the prefilled default keeps the
                // lighter color set below until the user types.
                if(isFormInput){
                    mEtName.getEditText().setTextColor(getResources().getColor(R.color.linkage_black_transparent_85));
                }
                // Holds trimmed text, so a name of only spaces counts as empty when OK is pressed.
                mName = newText;
            }
        });

        // 布局调整
        ViewSizeUtils viewSizeUtils = ViewSizeUtils.getInstance();
        ImageView clearIv = mEtName.getClearImageView();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)clearIv.getLayoutParams();
        // The clear button gets a 96 by 96 size and a 48 right margin through ViewSizeUtils.
        params.rightMargin = viewSizeUtils.getDesiredWidth(48);
        params.height = viewSizeUtils.getDesiredHeight(96);
        params.width = viewSizeUtils.getDesiredWidth(96);
        clearIv.setLayoutParams(params);

        TextView tv = mEtName.getLenTextView();
        tv.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        params = (RelativeLayout.LayoutParams)tv.getLayoutParams();
        params.rightMargin = viewSizeUtils.getDesiredWidth(24);
        tv.setLayoutParams(params);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mEtName.getLayoutParams();
        lp.topMargin = viewSizeUtils.getDesiredHeight(232);
        mEtName.setLayoutParams(lp);

        EditText editTv = mEtName.getEditText();
        tv.setLayoutParams(params);
        editTv.setTextColor(getResources().getColor(R.color.linkage_black_transparent_60));
        editTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        View line = mEtName.getUnderLineView();
        params = (RelativeLayout.LayoutParams)line.getLayoutParams();
        params.topMargin = viewSizeUtils.getDesiredWidth(48);
        params.height = 2;
        line.setLayoutParams(params);
        line.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_10));

        // Must come after the size and margin changes above, since the posted padding reads the
        // counter and clear button params.
        mEtName.adjustEditTextPosition();

        // 弹出软键盘
        popInputMethod(editTv);
    }

    /**
     * 增加确定按钮
     */
    protected void addTitleBtn() {
        addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores presses while an accepted request awaits its result event.
                if(mClickedOk) return;
                if(mName == null || mName.isEmpty()){
                    AlertToast.showAlert(CreateFamilyActivity.this, getString(R.string.linkage_family_name_empty_tip));
                    return;
                }

                if(OP_TYPE_CREATE == mOpType){
                    createFamily();
                } else if(OP_TYPE_EDIT == mOpType){
                    editFamilyName();
                }
            }
        });
    }

    /**
     * 初始化数据
     * */
    private void initData() {
        String def = "";
        if(OP_TYPE_CREATE == mOpType){
            // Create mode offers the last name saved by createFamily, or the default name when
            // none is saved.
            def = ConfigUtils.getLastInputCommunityName();
            if(def.isEmpty()){
                def = getString(R.string.linkage_create_family_def_name);
            }
        } else if(OP_TYPE_EDIT == mOpType){
            def = mCommunityName;
            setTitle(R.string.linkage_edit_family_name);
        }
        mEtName.setText(def);
        // Counted before any create so handleChange can tell whether a new community appeared.
        mBeforeCreateCnt = LinkageManager.getInstance().getCommunityNum();
    }

    /**
     * 创建一个家庭
     */
    final void createFamily(){

        // Saved before the request, so the name is offered next time even if creation fails.
        ConfigUtils.setLastInputCommunityName(mName);

        int err = LinkageManager.getInstance().communityCreate(mName);
        Log.Activity.d("communityCreate ret:"+err);
        // A non-zero code shows a toast and leaves mClickedOk false, so OK can be pressed again.
        if(err != 0){
            if(4 == err){
                // 链接断开, 创建失败
                String sp = "";
                // The two messages are joined with a comma and space in Chinese and with a single
                // space otherwise.
                if(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)){
                    sp = ", ";
                }else{
                    sp = " ";
                }
                String message = getString(R.string.linage_err_session_offline) + sp + getString(R.string.linkage_create_family_failed);
                AlertToast.showAlert(this, message);
            } else {
                AlertToast.showAlert(this, getString(R.string.common_fail));
            }
        }else {
            // 设置本页面操作标记
            // 等待家庭变化通知
            mClickedOk = true;
        }
    }

    /**
     * 编辑家庭信息
     */
    final void editFamilyName() {
        // Uses the handle from the intent, 0 if it was missing.
        int err = LinkageManager.getInstance().communityNameEdit(mCommunityHandle, mName);
        if(err != 0){
           AlertToast.showAlert(this, getString(R.string.common_fail));
        }else {
            // 设置本页面操作标记
            // 等待家庭变化通知
            mClickedOk = true;
        }
    }

    /** 弹出软键盘 */
    private void popInputMethod(final EditText edittext) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) edittext.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edittext, 0);
            }
        }, 500);
    }

    //================================== 事件监听 ======================================

    @Override
    protected void CallbackHandler(int eventid, int arg0, int arg1) {
        super.CallbackHandler(eventid, arg0, arg1);
        Log.Activity.d("family event:"+eventid);
        // For deletions arg1 carries the community id; other arguments are not used here.
        switch (eventid) {
            // 家庭操作成功
            case 2101:
            case 2102:
                // handleChange acts only when mClickedOk is set, so events this page did not cause
                // are ignored.
                handleChange(true);
                break;
            // 家庭操作失败
            case 2110:
            case 2116:
                handleChange(false);
                // Reset after handleChange, so further events produce no second result while the
                // page closes.
                mClickedOk = false;
                break;
            // 家庭被删除
            case 2118:
                handleDeleted(arg1);
                break;
            default:
                break;
        }
    }

    // 处理添加/编辑事件
    private void handleChange(boolean isSuccess){
        if(mClickedOk){
            Intent intent = new Intent();
            // Create results carry the typed name and a success flag; edit results carry only
            // EditSuccess.
            if(OP_TYPE_CREATE == mOpType){
                intent.putExtra("NewCreateFamily", mName);
                if(isSuccess){
                    intent.putExtra("CreateFamilySuccess", true);

                    // 检测当前社区数量, 如果大于创建前的数量, 则说明创建成功
                    if(LinkageManager.getInstance().getCommunityNum() > mBeforeCreateCnt){
                        // 设置当前社区为最新的一个社区(刚创建完成的)
                        int newComId = LinkageManager.getInstance().getLastCommunityId();
                        // With 2 communities counted in initData and 3 now, the last community
                        // becomes current; if the count is still 2 the current community is left
                        // as it was.
                        LinkageManager.getInstance().setCurrentCommunity(newComId);
                    }

                }else{
                    intent.putExtra("CreateFamilySuccess", false);
                }
            } else if(OP_TYPE_EDIT == mOpType){
                intent.putExtra("EditSuccess", isSuccess);
            }

            // RESULT_OK is also sent after failure events, so callers read the extras to learn the
            // outcome.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /** 处理家庭刪除事件 */
    private void handleDeleted(int cmdId){
        int curComId = LinkageManager.getInstance().getCurrentCommunityId();
        // Deletions are ignored in create mode.
        if(OP_TYPE_EDIT == mOpType){

            // Compared with the current community id, not mCommunityHandle; a match returns the id
            // with IsDelByCreator and closes the page, any other deletion only shows a tip.
            if(cmdId == curComId){
                Intent intent = new Intent();
                intent.putExtra("IsDelByCreator", true);
                intent.putExtra("DelComId", cmdId);
                setResult(RESULT_OK, intent);
                finish();
            }else{
                FamilyDialogHelper.showDeletedTip(this, cmdId);
            }

        }
    }
}
