/*
 * Shows one family community's member list, lets the user rename it, and lets the user remove
 * members, delete the family or leave it. Each resume reloads the community and the current user's
 * own member record from LinkageManager, then rebuilds the list, the per-row swipe actions and a
 * fixed list height. The user's own record matching the first member marks the creator, which
 * decides between deleting the family and leaving it. A LinkageManager call that returns 0 only
 * starts the change: mOperateType is recorded first, and CallbackHandler later reads it to turn a
 * generic success or failure event into the right finish, refresh or tip.
 */
package com.galmevo.linkage.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class FamilyMemberListActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, ClearableLinedEditText.OnTextChangeListener {

    /**
     * Request codes for child screens, compared in onActivityResult; only the single-member code
     * is started from here, by onItemClick.
     */
    private static final int REQ_CODE_EDIT_FAMILY = 0x461F;
    private static final int REQ_CODE_EDIT_SINGLE_MEMBER = 0x4620;
    /**
     * Result code reported when the community, its members or the user's own record cannot be
     * found, so the caller knows no page could be shown.
     */
    public static final int RESULT_NO_MEMBER_INFO = 0x4621;

    /**
     * Pending-operation kinds, stored in mOperateType before a LinkageManager call and also
     * compared against the OpType extra returned by EditSingleMemberActivity.
     */
    public static final int OP_TYPE_NULL = 0;
    public static final int OP_TYPE_DEL_MEM = 1;
    public static final int OP_TYPE_DEL_FAMILY = 2;
    public static final int OP_TYPE_EXIT_FAMILY = 3;
    public static final int OP_TYPE_EDIT_MEM = 4;
    public static final int OP_TYPE_EDIT_FAMILY_NAME = 5;

    /**
     * Last operation the user started; CallbackHandler events carry no operation kind, so this
     * value alone decides how they are handled.
     */
    int mOperateType = OP_TYPE_NULL;

    /**
     * Bit indexes into each row's BitSet in mActionList; SLIDE_ACTION_MAX is the BitSet size hint,
     * and getActionList only ever sets the delete bit.
     */
    private static final int SLIDE_ACTION_EDIT = 0;
    private static final int SLIDE_ACTION_DEL = 1;
    private static final int SLIDE_ACTION_MAX = 2;

    private Activity mContext;

    /**
     * 家庭名称
     */
    ClearableLinedEditText mEtFamilyName;
    /**
     * 家庭成员列表
     */
    SwipeList mLvFamily;
    /**
     * 删除家庭按键
     */
    private Button mBtnExit;
    /**
     * mActionList holds one BitSet per entry of mListData, same index, and is rebuilt together
     * with it in initMemList.
     */
    private FamilyMemberListAdapter mAdapter;
    // 家庭成员列表数据
    List<LinkageCommunityMemberExport> mListData = new ArrayList<LinkageCommunityMemberExport>();
    // 滑动链表数据
    private List<BitSet> mActionList = new ArrayList<BitSet>();
    LinkageCommunityExport mCommunity;
    private Bundle Extras;
    /**
     * Community id taken from the "SelectedCommunityId" extra; it stays 0 when the intent has no
     * extras.
     */
    int mCommunityId;
    LinkageCommunityMemberExport mMyMemberInfo;
    /**
     * True only when the first member in the list is the current user; refreshed by initMemList.
     */
    boolean isSuperUser = false;
    /**
     * Latest text from the name field, set only through onTextChange and read by editFamilyName.
     */
    private String mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_family_mem_list);

        this.mContext = this;
        initExtras();
        addTitleBtn();
        setTitle(getString(R.string.linkage_page_title_edit_cur_family));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so changes made in child screens or reported by events show when
        // the user returns.
        initData();

        // The Handler is bound to the main thread, so hiding the keyboard runs 50 ms later, after
        // this resume pass has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.tryHideSoftInput(FamilyMemberListActivity.this,
                        mEtFamilyName.getEditText());
            }
        }, 50);
    }

    private void initExtras() {
        this.Extras = getIntent().getExtras();
        // Without extras mCommunityId keeps 0, which is then looked up like any other id.
        if (Extras != null) {
            mCommunityId = Extras.getInt("SelectedCommunityId", 0);
        }
    }

    @Override
    protected void initSubView() {
        mEtFamilyName = (ClearableLinedEditText) findViewById(R.id.clearable_text_edit_family_name);
        mLvFamily = (SwipeList) findViewById(R.id.swipe_list_family);
        mBtnExit = (Button) findViewById(R.id.btn_exit_family);

        // Sizes below come from ViewSizeUtils desired units (96 for the clear icon, 24 for the
        // length margin), so the field scales like the rest of the layout.
        mEtFamilyName.setAlwaysShowLenAndClear(true);
        mEtFamilyName.setOnTextChangeListener(this);

        mLvFamily.setOnItemClickListener(this);
        mLvFamily.setOverScrollMode(View.OVER_SCROLL_NEVER);
        setSubViewOnClickListener(mBtnExit);

        ViewSizeUtils vs = ViewSizeUtils.getInstance();

        ImageView imageView = mEtFamilyName.getClearImageView();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        lp.height = vs.getDesiredHeight(96);
        lp.width = vs.getDesiredWidth(96);
        imageView.setLayoutParams(lp);

        TextView textView = mEtFamilyName.getLenTextView();
        textView.setTextColor(getResources().getColor(R.color.linkage_white_transparent_20));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        lp.rightMargin = vs.getDesiredWidth(24);
        textView.setLayoutParams(lp);

        EditText editText = mEtFamilyName.getEditText();
        textView.setLayoutParams(lp);
        editText.setTextColor(getResources().getColor(R.color.linkage_white_transparent_40));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        mEtFamilyName.getUnderLineView().setBackgroundColor(getResources().getColor(R.color.linkage_white_transparent_60));

        // Called last, after the text size and margins are set.
        mEtFamilyName.adjustEditTextPosition();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        switch (v.getId()) {
            case R.id.btn_exit_family:
                // The same button deletes the family for the creator, using position 0 (the
                // creator's own row) for the dialog text, and leaves the family for anyone else.
                if (isSuperUser) {
                    createtorDelDialog(true, 0);
                } else {
                    memberDelDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false only for an empty name. An unchanged name just closes the page with no call. A
     * changed name that LinkageManager accepts (returns 0) leaves the page open until an event
     * reaches handleChange, which calls editFamilyNameFinish.
     */
    final boolean editFamilyName() {
        if (mName == null || mName.isEmpty()) {
            AlertToast.showAlert(this, getString(R.string.linkage_family_name_empty_tip));
            return false;
        }
        // Set before the call so the following success or failure event is routed to
        // editFamilyNameFinish.
        mOperateType = OP_TYPE_EDIT_FAMILY_NAME;
        if (!mName.equals(mCommunity.name)) {
            int ret = LinkageManager.getInstance().communityNameEdit(mCommunity.handle, mName);
            Log.Activity.d("communityNameEdit ret:" + ret);
            if (ret != 0) {
                AlertToast.showAlert(this, getString(R.string.common_fail));
                return true;
            }
        } else {
            finish();
        }


        return true;
    }

    protected void addTitleBtn() {
        // Clears any existing title buttons first so repeated calls leave a single OK button.
        cleranTitleButton();
        addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editFamilyName();
            }
        });
    }

    private void initData() {
        // initCommunityData may already have called finish(), but execution continues here; the
        // list is built only when it returned true.
        if (initCommunityData()) {
            mEtFamilyName.setText(mCommunity.name);
            initMemList();
        }
        if (isSuperUser) {
            mBtnExit.setText(R.string.linkage_del_cur_family);
        }
    }

    private boolean getIsSuperUser() {
        // Creator status is by position: if the user's own id equals the id of element 0, they are
        // treated as the creator, so this depends on the order of mCommunity.members.
        return mListData != null && mListData.size() > 0 && mMyMemberInfo != null && mListData.get(0).id == mMyMemberInfo.id;
    }

    /**
     * 初始化家庭信息
     */
    private boolean initCommunityData() {
        boolean ret = true;
        // Each of the three failure cases (no community, zero members, no record for the current
        // user) ends the page with RESULT_NO_MEMBER_INFO.
        mCommunity = LinkageManager.getInstance().findCommmunityById(mCommunityId);
        if (mCommunity == null) {
            noMemerInfoExit();
            ret = false;
        } else {
            // A null name is replaced with an empty string so later setText, equals and string
            // building get a value.
            if (mCommunity.name == null) {
                mCommunity.name = "";
            }
            // Guarantees initMemList only runs with at least one member, so index 0 and the
            // divider count in setListViewHeightBasedOnChildren have a row to work with.
            if (mCommunity.members.size() == 0) {
                noMemerInfoExit();
                ret = false;
            } else {
                mMyMemberInfo = LinkageManager.getInstance().getMemberInfoOfMe(mCommunityId);
                if (mMyMemberInfo == null) {
                    noMemerInfoExit();
                    ret = false;
                }
            }
        }

        return ret;
    }

    private void noMemerInfoExit() {
        setResult(RESULT_NO_MEMBER_INFO);
        finish();
    }

    /**
     * Builds one action set per member. Example with three members seen by the creator: row 0 gets
     * an empty set and rows 1 and 2 get {DEL}. A non-creator gets empty sets for every row.
     */
    private void getActionList() {
        mActionList.clear();
        BitSet set;
        LinkageCommunityMemberExport memberInfo;
        for (int i = 0; i < mListData.size(); i++) {
            memberInfo = mListData.get(i);
            set = new BitSet(SLIDE_ACTION_MAX);
            // 仅创建者可删除除自己以外的成员
            if (isSuperUser && i != 0) {
                set.set(SLIDE_ACTION_DEL);
            }
            mActionList.add(set);
        }
    }

    private void initMemList() {
        // Copies the members into the list the adapter holds, so isSuperUser and the action sets
        // are computed from this fresh copy.
        mListData.clear();
        mListData.addAll(mCommunity.members);
        // Must come after the list is filled and before getActionList, which reads isSuperUser.
        isSuperUser = getIsSuperUser();
        getActionList();
        mAdapter = new FamilyMemberListAdapter(this, mListData, mMyMemberInfo);
        mAdapter.setCancelSwipeListener(new FamilyMemberListAdapter.CancelSwipeListener() {
            @Override
            public void onCancel() {
                mLvFamily.cancelSwipe();
            }
        });

        mAdapter.setOnSwipeClickListener(new FamilyMemberListAdapter.OnSwipeClickListener() {
            @Override
            public void onEdit(int position) {
            }

            @Override
            public void onDelete(int position) {
                // 判断该操作是否为家庭创建者
                if (isSuperUser) {
                    createtorDelDialog(0 == position, position);
                } else {
                    // 普通成员点击删除等效于退出家庭
                    memberDelDialog();
                }
            }

            @Override
            public void onSwipe(int position) {
                // Tapping the swipe control toggles it: an open swipe is closed, otherwise the
                // right-side actions are shown.
                if (mLvFamily.isSwiped()) {
                    mLvFamily.cancelSwipe();
                } else {
                    mLvFamily.showRight();
                }

            }
        });

        mLvFamily.setAdapter(mAdapter);

        // Each set action bit adds one item width to a row's slide width. With 300 desired units
        // per item, a row with {DEL} slides 1 × 300 and a row with no bits gets 0, so it cannot be
        // swiped open.
        int itemWidth = ViewSizeUtils.getInstance().getDesiredWidth(300);

        for (int i = 0; i < mListData.size(); ++i) {
            BitSet set = mActionList.get(i);
            int right = set.cardinality();
            mLvFamily.setSlideWidth(i, right * itemWidth);
        }

        setListViewHeightBasedOnChildren(mLvFamily);
    }

    /**
     * Sets the ListView height so all rows show without scrolling inside the page. Each row counts
     * as a fixed 368 desired-height units, whatever its measured size, plus one divider between
     * each pair of rows. Example: 3 rows, divider 2 px, row height h → 3h + 2 × 2.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        ViewSizeUtils vs = ViewSizeUtils.getInstance();
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 计算所有子项的高度
            totalHeight += vs.getDesiredHeight(368);

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * `deleted` chooses the action the dialog confirms. With true the whole community is deleted
     * and `position` is only used for the name shown. With false the member at `position` is
     * removed, so `position` must be a valid index into mListData.
     */
    final void createtorDelDialog(final boolean deleted, final int position) {
        String name = mListData.get(position).desc;
        FamilyDialogHelper.showSuperUserDelDialog(this, deleted,
                mCommunity.name, name, new FamilyDialogHelper.OnPositiveClickListener() {

                    @Override
                    public void onPositiveClick() {
                        if (deleted) {
                            // Set before the call so the success event goes to delFamilyFinish. A
                            // return of 0 shows nothing here and leaves the outcome to
                            // CallbackHandler.
                            mOperateType = OP_TYPE_DEL_FAMILY;
                            int ret = LinkageManager.getInstance().communityDel(mCommunityId);
                            Log.Activity.d("communityDel ret:" + ret);
                            // Return code 5 gets its own centred tip shown for 3000 ms. Any other
                            // non-zero code gets the generic failure alert.
                            if (ret == 5){
                                String tips = getString(R.string.linkage_del_def_family_failed);
                                AlertToast.showCenterTips(FamilyMemberListActivity.this, tips, 3000);
                            } else if (ret != 0) {
                                AlertToast.showAlert(FamilyMemberListActivity.this, getString(R.string.common_fail));
                            }
                        } else {
                            mOperateType = OP_TYPE_DEL_MEM;
                            // Removes the chosen member by community handle and member id. On
                            // success the later event makes handleChange call initData, which
                            // redraws the list.
                            int ret = LinkageManager.getInstance().communityShareDel(mCommunity.handle, mListData.get(position).id);
                            if (ret != 0) {
                                AlertToast.showAlert(FamilyMemberListActivity.this, getString(R.string.common_fail));
                            }
                        }
                    }
                });
    }

    final void memberDelDialog() {
        FamilyDialogHelper.showMemberDelDialog(mContext, mCommunity.name, new FamilyDialogHelper.OnPositiveClickListener() {
            @Override
            public void onPositiveClick() {
                // Leaving the family removes the user's own member record, so it uses the same
                // call as removing a member, with mMyMemberInfo's id.
                mOperateType = OP_TYPE_EXIT_FAMILY;
                int ret = LinkageManager.getInstance().communityShareDel(mCommunity.handle, mMyMemberInfo.id);
                if (ret != 0) {
                    AlertToast.showAlert(FamilyMemberListActivity.this, getString(R.string.common_fail));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and each branch reads its outcome from named boolean
        // extras in `data`.
        if (RESULT_OK == resultCode) {
            if (REQ_CODE_EDIT_FAMILY == requestCode) {
                // 处理编辑家庭相关操作返回
                boolean modifySuccess = data.getBooleanExtra("EditSuccess", false);
                // 返回的结果可能是家庭名称修改完毕，也可能是创建者删除此家庭
                boolean isDelByCreator = data.getBooleanExtra("IsDelByCreator", false);
                if (isDelByCreator) {
                    // A family deletion reported by a child screen is handled the same way as the
                    // deletion event in CallbackHandler.
                    int delComId = data.getIntExtra("DelComId", 0);
                    handleDeleted(delComId);
                    return;
                }
                // 针对家庭名称进行处理
                String tip = modifySuccess ? getString(R.string.linkage_edit_family_success) : getString(R.string.linkage_edit_family_failed);
                // Reloads before showing the tip so the list and name reflect whatever the rename
                // did.
                initData();
                AlertToast.showCenterTips(FamilyMemberListActivity.this, tip, 3000);
            } else if (REQ_CODE_EDIT_SINGLE_MEMBER == requestCode) {
                // 可能是编辑成员信息，也可能是删除成员信息
                int opType = data.getIntExtra("OpType", OP_TYPE_NULL);
                boolean isDelByCreator = data.getBooleanExtra("IsDelByCreator", false);
                if (isDelByCreator) {
                    int delComId = data.getIntExtra("DelComId", 0);
                    handleDeleted(delComId);
                } else if (OP_TYPE_EDIT_MEM == opType) {
                    boolean modifySuccess = data.getBooleanExtra("EditMemSuccess", false);
                    String tip = modifySuccess ? getString(R.string.linkage_edit_family_member_success) : getString(R.string.linkage_edit_family_member_failed);
                    AlertToast.showCenterTips(FamilyMemberListActivity.this, tip, 3000);
                } else if (OP_TYPE_DEL_FAMILY == opType) {
                    // 家庭创建者删除成功的家庭相关处理
                    boolean delFamilySuccess = data.getBooleanExtra("DelFamilySuccess", false);
                    if (delFamilySuccess) {
                        // 家庭已删除，退出当前两级页，并刷新表现层
                        delFamilyFinish(true);
                    } else {
                        AlertToast.showCenterTips(FamilyMemberListActivity.this,
                                mCommunity.name + getString(R.string.linkage_del_family_failed), 3000);
                    }
                } else if (OP_TYPE_DEL_MEM == opType) {
                    // 家庭创建者删除成员成功相关处理
                    boolean delMemSuccess = data.getBooleanExtra("DelMemberSuccess", false);
                    // A removed member needs no action here, because onResume reloads the list
                    // when this page comes back into view.
                    if (delMemSuccess) {
                    }
                } else if (OP_TYPE_EXIT_FAMILY == opType) {
                    // 普通成员退出家庭成功后相关处理
                    boolean exitFamilySuccess = data.getBooleanExtra("ExitFamilySuccess", false);
                    if (exitFamilySuccess) {
                        // 家庭已删除，退出当前两级页，并刷新表现层
                        exitFamilyFinish(true);
                    } else {
                        AlertToast.showCenterTips(FamilyMemberListActivity.this,
                                String.format(getString(R.string.linkage_exit_family_failed), mCommunity.name), 3000);
                    }
                }

            }
        }
    }

    @Override
    protected void CallbackHandler(int event, int arg1, int arg2) {
        super.CallbackHandler(event, arg1, arg2);
        Log.Activity.d("family event:" + event);
        switch (event) {
            case 2101:
            case 2102:
                handleChange(mOperateType);
                break;
            case 2103:
            case 2104:
            case 2106:
            case 2108:
            case 2109:
            case 2110:
            case 2116:
                handleFailed(mOperateType);
                break;
            case 2118:
                // 非普通成员删除了此家庭
                int delComId = arg2;
                handleDeleted(delComId);
                break;

            default:
                break;
        }
    }

    /**
     * Finishes with the result that fits the pending operation. A removed member or no pending
     * operation reloads the list and keeps the page open.
     */
    private void handleChange(int opType) {
        Log.Activity.d("opType:" + opType);
        if (OP_TYPE_DEL_FAMILY == opType) {
            delFamilyFinish(true);
        } else if (OP_TYPE_DEL_MEM == opType) {
            Log.Activity.d("OP_TYPE_DEL_MEM:");
            initData();
        } else if (OP_TYPE_EXIT_FAMILY == opType) {
            exitFamilyFinish(true);
        } else if (OP_TYPE_EDIT_FAMILY_NAME == opType) {
            editFamilyNameFinish(true);
        } else {
            initData();
        }

    }

    /**
     * Mirrors handleChange for failure. A failed member removal reloads the list and shows a tip,
     * while other pending operations finish with a false outcome.
     */
    private void handleFailed(int opType) {
        if (OP_TYPE_DEL_FAMILY == opType) {
            delFamilyFinish(false);
        } else if (OP_TYPE_DEL_MEM == opType) {
            initData();
            String tip = getString(R.string.linkage_del_family_member_failed);
            AlertToast.showCenterTips(FamilyMemberListActivity.this, tip, 3000);
        } else if (OP_TYPE_EXIT_FAMILY == opType) {
            exitFamilyFinish(false);
        } else if (OP_TYPE_EDIT_FAMILY_NAME == opType) {
            editFamilyNameFinish(false);
        } else {
            initData();
        }

    }

    /**
     * 删除完家庭之后的表现层处理
     */
    private void delFamilyFinish(boolean delSuccess) {
        // The parent reads "DeleteSuccess" and "FamilyName" from this RESULT_OK intent.
        Intent intent = new Intent();
        intent.putExtra("DeleteSuccess", delSuccess);
        intent.putExtra("FamilyName", mCommunity.name);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 退出此家庭之后的表现层处理
     */
    private void exitFamilyFinish(boolean exitSuccess) {
        Log.Activity.d("exitFamilyFinish success: " + exitSuccess);
        // After leaving the community that is currently selected, selection moves to the first
        // remaining community, or to 0 when none remain. A failed exit leaves the selection
        // unchanged.
        if (exitSuccess) {
            LinkageManager instance = LinkageManager.getInstance();
            final int currentCommunityId = instance.getCurrentCommunityId();
            if (mCommunityId == currentCommunityId) {
                if (instance.getCommunityNum() > 0) {
                    instance.setCurrentCommunity(instance.getFirstCommunityId());
                } else {
                    instance.setCurrentCommunity(0);
                }
            }
        }

        Intent intent = new Intent();
        intent.putExtra("ExitFamilySuccess", exitSuccess);
        intent.putExtra("FamilyName", mCommunity.name);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Opens the member's own edit screen. Its result comes back in onActivityResult under
        // REQ_CODE_EDIT_SINGLE_MEMBER.
        Intent intent = new Intent(this, EditSingleMemberActivity.class);
        intent.putExtra("CommunityId", mCommunityId);
        intent.putExtra("MemberId", mListData.get(i).id);
        startActivityForResult(intent, REQ_CODE_EDIT_SINGLE_MEMBER);
    }

    /**
     * 家庭被删除的消息处理
     */
    private void handleDeleted(int delComId) {
        Log.Activity.d("del_com_id: " + delComId);
        Log.Activity.d("cur_com_id: " + mCommunityId);
        // 当前家庭被家庭创建者删除，退出当前两级页，并刷新表现层
        if (delComId == mCommunityId) {
            // If the user was leaving this family themselves, the deletion notice confirms their
            // exit. Otherwise the family was removed by someone else and the parent is told via
            // "IsDeletedByCreator".
            if (OP_TYPE_EXIT_FAMILY == mOperateType) {
                // 手动退出家庭成功
                exitFamilyFinish(true);
            } else {
                // 被动的删除家庭
                Intent intent = new Intent();
                intent.putExtra("IsDeletedByCreator", true);
                intent.putExtra("DelComId", delComId);
                intent.putExtra("FamilyName", mCommunity.name);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            // 非当前家庭被家庭删除，显示被删除信息
            FamilyDialogHelper.showDeletedTip(FamilyMemberListActivity.this, delComId);
        }
    }

    public void editFamilyNameFinish(boolean modifySuccess) {
        // Success simply closes the page. Failure keeps it open with a 3000 ms tip so the user can
        // retry.
        if (modifySuccess) {
            finish();
        } else {
            String tip = getString(R.string.linkage_edit_family_failed);
            AlertToast.showCenterTips(FamilyMemberListActivity.this, tip, 3000);
        }
    }

    @Override
    public void onTextChange(String s, boolean changed) {
        // Stores the latest text. The `changed` flag is not used, so mName always follows the
        // field.
        mName = s;
    }

}
