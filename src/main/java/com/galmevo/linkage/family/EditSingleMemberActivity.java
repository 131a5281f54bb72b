/*
 * Screen for editing one member of a linkage family: choosing an avatar, renaming, and deleting
 * the member, exiting, or deleting the whole family. onCreate reads the extras, adds the OK title
 * button and fills the views from the community data held by LinkageManager; initData relies on
 * the views found in initSubView already being set. Each action first records its kind in
 * mOperateType and then calls LinkageManager. The outcome arrives later through CallbackHandler,
 * which uses mOperateType to choose a *Finish method that returns an OpType result to the caller
 * or shows a message.
 */
package com.galmevo.linkage.family;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CircleImageView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditSingleMemberActivity extends BaseActivity {
	
	/**
	 * Set from the "CommunityId" extra, or from the current community when opened from the left
	 * menu.
	 */
	int mCommunityId;
	private int mMemberId;
	LinkageCommunityMemberExport mMemberInfo;
	LinkageCommunityExport mCommunity;
	/**
	 * True when the viewer is the first entry in the community's member list; this chooses the
	 * super-user delete dialog.
	 */
	private boolean isSuperUser = false;
	/**
	 * True when the edited member is the viewer's own entry.
	 */
	boolean isMyself = false;
	private boolean mIsFromMenu;
	
	ViewPager mHeadPager;
	LinearLayout mPagerContainer;
	ClearableLinedEditText mEtName;
	private TextView mTvJoinTime;
	private Button mBtnDel;
	
	/**
	 * Pager page index, which doubles as the role id sent with an edit, so page order must match
	 * the order of LinkageCommunityUtils.getAllHeadResId().
	 */
	int mSelectedRoleId;
	/**
	 * Latest valid text from the name box, seeded with the member's current name so that OK with
	 * no edits resubmits it.
	 */
	String mInputName;
	/**
	 * Kind of the last operation started; CallbackHandler reads it to decide which finish handler
	 * a server event belongs to.
	 */
	int mOperateType = FamilyMemberListActivity.OP_TYPE_NULL;
	
	private Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkage_edit_single_member);

		mContext = this;
		getExtras();
		addTitleBtn();
		boolean initSuccess = initData();
		if (!initSuccess) {
			AlertToast.showAlertCenter(this, getString(R.string.linkage_family_mem_no_info));
			finish();
		}
	}
	
	private void getExtras() {
		mCommunityId = getIntent().getIntExtra("CommunityId", 0);
		mMemberId = getIntent().getIntExtra("MemberId", 0);
		mIsFromMenu = getIntent().getBooleanExtra("IsFromLinkageLeftMenu", false);
		
		// From the menu the viewer edits their own entry in the current community, so the member
		// id comes from LinkageManager rather than the extras.
		if (mIsFromMenu) {
			mCommunityId = LinkageManager.getInstance().getCurrentCommunityId();
			LinkageCommunityMemberExport member = LinkageManager.getInstance().getMemberInfoOfMe(mCommunityId);
			if (member == null) {	// 当前账号中没有自己的成员信息
				// Without the viewer's own member info there is nothing to edit, so an edit result
				// flagged IsNoMyInfo is returned instead.
				Intent intent = new Intent();
				intent.putExtra("OpType", FamilyMemberListActivity.OP_TYPE_EDIT_MEM);
				intent.putExtra("EditMemSuccess", false);
				intent.putExtra("IsNoMyInfo", true);
				setResult(RESULT_OK, intent);
				finish();
			}
			else {
				mMemberId = member.id;
			}
		}
	}
	
	protected void addTitleBtn() {
		View.OnClickListener editListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name is rejected locally and no request is sent.
				if (mInputName.isEmpty()) {
					String failMsg = getString(R.string.linkage_family_mem_name_empty);
					AlertToast.showAlertCenter(EditSingleMemberActivity.this, failMsg);
				} else {
					// Set before the request so the later success or failure event is routed to
					// editMemberFinish.
					mOperateType = FamilyMemberListActivity.OP_TYPE_EDIT_MEM;
					// The role id is cast to byte for the call. A nonzero return means the request
					// was not accepted and no completion event should be expected.
					int ret = LinkageManager.getInstance()
							.communityShareEdit(mCommunity.handle, 
									mMemberInfo.id, (byte)mSelectedRoleId, mInputName);
					if (ret != 0) {
						AlertToast.showAlert(EditSingleMemberActivity.this, getString(R.string.common_fail));
					}
				}
			}
		} ;
		this.addTitleButton(getString(R.string.common_ok), editListener);
	}
	
	protected void initSubView () {
		super.initSubView();
		setTitle(R.string.linkage_page_title_edit_family_mem);
		mTvJoinTime = (TextView) findViewById(R.id.tv_linkage_edit_family_mem_join_time);
		mBtnDel = (Button) findViewById(R.id.btn_linkage_edit_family_mem_del);
		mPagerContainer = (LinearLayout) findViewById(R.id.ll_edit_list_container);
		mHeadPager = (ViewPager) findViewById(R.id.vp_edit_list_item_heads);
		mEtName = (ClearableLinedEditText) findViewById(R.id.clearable_text_edit_list_item_name);
		// Keeps the length counter and clear button on screen at all times.
		mEtName.setAlwaysShowLenAndClear(true);
		
		mHeadPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		setSubViewOnClickListener(mBtnDel);
		// Forwards touches on the container to the pager, so swipes outside the pager's own square
		// still change the avatar.
		mPagerContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mHeadPager.dispatchTouchEvent(event);
			}
		});
		mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
			@SuppressLint("NewApi")
			@Override
			public void onTextChange(String newStr, boolean isvalid) {
				// Invalid text is ignored, leaving mInputName at the last valid name. Valid text
				// switches from the 40% preset colour to the 85% one.
				if (isvalid) {
					mEtName.getEditText().setTextColor(getResources().getColor(
							R.color.linkage_black_transparent_85));
					mInputName = newStr; 
				}
			}
		});
		
		mHeadPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// State 0 is idle; the container is redrawn so the zoomed neighbouring pages show
				// correctly.
				if (state == 0) { // 滑动完毕
					Log.Activity.d("invalidate");
					mPagerContainer.invalidate();
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int index) {
				mSelectedRoleId = index;
			}
		});
		
		ViewSizeUtils screen = ViewSizeUtils.getInstance();
		
		// Sizes are scaled from design values through ViewSizeUtils. The pager uses
		// getDesiredWidth for both sides to stay square on any screen ratio.
		LinearLayout.LayoutParams pagerParams = (LinearLayout.LayoutParams) mHeadPager.getLayoutParams();
		pagerParams.topMargin = screen.getDesiredHeight(180);
		pagerParams.width = screen.getDesiredWidth(360);
		pagerParams.height = screen.getDesiredWidth(360);
		mHeadPager.setLayoutParams(pagerParams);
		
		LinearLayout.LayoutParams editPamarsm = (LinearLayout.LayoutParams) mEtName.getLayoutParams();
		editPamarsm.topMargin = screen.getDesiredHeight(108);
		mEtName.setLayoutParams(editPamarsm);
		// 获得名字输入框参数
		EditText editText = mEtName.getEditText();
		editText.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		popInputMethod(editText);
		
		
		ImageView iv = mEtName.getClearImageView();// 清除按钮布图
		RelativeLayout.LayoutParams ivParam = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		ivParam.width = screen.getDesiredWidth(96);
		ivParam.height = screen.getDesiredWidth(96);
		iv.setLayoutParams(ivParam);
		
		View lineView = mEtName.getUnderLineView();
		RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
		lineParams.topMargin = screen.getDesiredHeight(64);
		// Fixed 2 px underline, not scaled like the other sizes.
		lineParams.height = 2;
		lineView.setLayoutParams(lineParams);
		lineView.setBackgroundColor(getResources().getColor(
				R.color.linkage_black_transparent_10));
		mEtName.adjustEditTextPosition();
	}

	/**
	 * 延时弹出输入法
	 */
	private void popInputMethod(final EditText editText) {
		// The keyboard is requested 500 ms later, after the screen has been laid out.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = 
		                (InputMethodManager)editText.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(editText, 0);
			}
		}, 500);
	}
	
	// 初始化头像列表和成员信息, 找不到成员信息时返回false
	@SuppressLint("NewApi") 
	private boolean initData() {
		boolean isSuccess = false;
		
		List<View> headResList = new ArrayList<View>();
		int[] headIds = LinkageCommunityUtils.getAllHeadResId();
		// One inflated page per avatar resource, shrunk to 70%; ZoomOutPageTransformer then
		// changes the scale of pages as they scroll.
		for (int i = 0; i < headIds.length; ++i) {
			View headResView = LayoutInflater.from(this)
					.inflate(R.layout.layout_linkage_family_mem_head, null);
			CircleImageView imgHead = (CircleImageView) headResView.findViewById(R.id.civ_linkage_family_mem_head);
			imgHead.setImageResource(headIds[i]);
			headResView.setScaleX(0.7f);
			headResView.setScaleY(0.7f);
			headResList.add(headResView);
		}
				
		FamilyEditListAdapter.FamilyMemHeadPagerAdapter pagerAdapter = new FamilyEditListAdapter.FamilyMemHeadPagerAdapter(headResList);
		mHeadPager.setAdapter(pagerAdapter);
		mHeadPager.setOffscreenPageLimit(headResList.size());	// 预加载全部头像页
		mHeadPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.space_main_mid));
		mHeadPager.setPageTransformer(true, new ZoomOutPageTransformer());
		
		mCommunity = LinkageManager.getInstance().findCommmunityById(mCommunityId);
		// Returns false when the community, the viewer's own member info or the member with
		// mMemberId cannot be found. onCreate then shows a toast and finishes.
		if (mCommunity != null) {
			LinkageCommunityMemberExport myMemberInfo = LinkageCommunityUtils.getMyMemberInfo();
			if (myMemberInfo != null) {
				for (int i = 0; i < mCommunity.members.size(); ++i) {// 遍历获取默认账号
					LinkageCommunityMemberExport member = mCommunity.members.get(i);
					// Only the member at index 0 is compared with the viewer to set isSuperUser.
					// For example, members [7, 12] with viewer id 7 give isSuperUser true.
					if (i == 0) {
						if (member.id == myMemberInfo.id) {
							isSuperUser = true;
						}
					}
					if (member.id == mMemberId) {
						mMemberInfo = member;
						if (myMemberInfo.id == mMemberId) {
							isMyself = true;
						}
					}
				}
				if (mMemberInfo == null) {
					return isSuccess;
				}
				// The delete button is made visible here only for the first member or for the
				// viewer's own entry.
				if (isSuperUser || isMyself) {
					mBtnDel.setVisibility(View.VISIBLE);
				}
				
				String joinTimeLabel = getString(R.string.linkage_family_mem_join_time);
				String joinTime = null;
				// The Chinese date pattern is used if either the app's configured language or the
				// device locale is "zh"; otherwise the English style "MMM dd, yyyy" is used.
				if ("zh".equals(ConfigUtils.getLanguage())
						|| "zh".equals(Locale.getDefault().getLanguage())) {
					joinTime = TimeUtils.getDateBySec(mMemberInfo.joinTime, "yyyy年MM月dd日");
				} else {
					joinTime = TimeUtils.getDateBySec(mMemberInfo.joinTime, "MMM dd, yyyy");
				}
				mTvJoinTime.setText(String.format(joinTimeLabel, joinTime));
				mEtName.setText(mMemberInfo.desc);
				// Using roleId as the page index keeps the shown avatar and mSelectedRoleId in
				// step.
				mHeadPager.setCurrentItem(mMemberInfo.roleId, true);	// 平滑滚动到指定item
				mInputName = new String(mMemberInfo.desc);
				mSelectedRoleId = mMemberInfo.roleId;
				isSuccess = true;
			}
		}
		return isSuccess;
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_linkage_edit_family_mem_del) {
			// A super user gets a dialog that deletes either the family or another member. Anyone
			// else can only leave the family.
			if (isSuperUser) {
				showSuperUserDelDialog();
			} else { // 退出账号
				showDelMemberDialog();
			}
		}
	}
	
	/** 默认联动账户弹出的对话框*/
	private void showSuperUserDelDialog() {
		FamilyDialogHelper.showSuperUserDelDialog(mContext, isMyself, 
				mCommunity.name, mMemberInfo.desc,
				new FamilyDialogHelper.OnPositiveClickListener() {
			@Override
			public void onPositiveClick() {
				// A super user deleting their own entry deletes the whole community rather than
				// one member.
				if (isMyself) {
					mOperateType = FamilyMemberListActivity.OP_TYPE_DEL_FAMILY;
					int ret = LinkageManager.getInstance().communityDel(mCommunityId);
					Log.Activity.d("communityDel ret:" + ret);
					// Return code 5 gets its own message shown for 3000 ms; any other nonzero code
					// shows the generic failure text.
					if (ret == 5) {
						String failMsg = getString(R.string.linkage_del_def_family_failed);
						AlertToast.showCenterTips(EditSingleMemberActivity.this, failMsg, 3000);
					} else if (ret != 0) {
						AlertToast.showCenterTips(EditSingleMemberActivity.this, 
								getString(R.string.common_fail));
					}
				} else {
					mOperateType = FamilyMemberListActivity.OP_TYPE_DEL_MEM;
					int ret = LinkageManager.getInstance()
							.communityShareDel(mCommunity.handle, mMemberInfo.id);
					Log.Activity.d("communityShareDel ret:" + ret);
					if (ret != 0) {
						AlertToast.showCenterTips(EditSingleMemberActivity.this, 
								getString(R.string.common_fail));
					}
				}
			}
		});
	}
	
	/** 删除成员弹出的对话框*/
	private void showDelMemberDialog() {
		FamilyDialogHelper.showMemberDelDialog(mContext, mCommunity.name,
				new FamilyDialogHelper.OnPositiveClickListener() {
			@Override
			public void onPositiveClick() {
				// Leaving is sent as a share delete of the viewer's own member id, but tagged as
				// an exit so the completion is handled by exitFamilyFinish.
				mOperateType = FamilyMemberListActivity.OP_TYPE_EXIT_FAMILY;
				int ret = LinkageManager.getInstance()
						.communityShareDel(mCommunity.handle, mMemberInfo.id);
				Log.Activity.d("communityShareDel ret:" + ret);
			}
		});
	}
	
	@Override
	protected void CallbackHandler(int event, final int arg1, final int arg2) {
		super.CallbackHandler(event, arg1, arg2);
		Log.Activity.d("family event:" + event);
		// Events are handled only if mOperateType names one of the four kinds in handleChange;
		// while it is still OP_TYPE_NULL, success and failure events do nothing here.
		switch (event) {
		// 操作成功
		case 2101:
		case 2102:
		case 2105:
			handleChange(mOperateType, true);
			break;
			
		// 操作失败
		case 2103:
		case 2108:
		case 2109:
			handleChange(mOperateType, false);
			break;
			
		case 2118:
			// arg2 carries the id of the deleted community.
			handleDeleted(arg2);
			break;
		}
	}
	
	private void handleChange(int opType, boolean isSuccess) {
		switch (opType) {
		case FamilyMemberListActivity.OP_TYPE_DEL_MEM:
			delMemberFinish(isSuccess);
			break;
			
		case FamilyMemberListActivity.OP_TYPE_DEL_FAMILY:
			delFamilyFinish(isSuccess);
			break;
			
		case FamilyMemberListActivity.OP_TYPE_EXIT_FAMILY:
			exitFamilyFinish(isSuccess);
			break;
			
		case FamilyMemberListActivity.OP_TYPE_EDIT_MEM:
			editMemberFinish(isSuccess);
			break;
		}
	}
	
	/**
	 * Returns the result and closes whether or not the deletion succeeded; the caller reads
	 * DelFamilySuccess.
	 */
	private void delFamilyFinish(boolean isSuccess) {
		Intent intent = new Intent();
		intent.putExtra("OpType", FamilyMemberListActivity.OP_TYPE_DEL_FAMILY);
		intent.putExtra("DelFamilySuccess", isSuccess);
		intent.putExtra("FamilyName", mCommunity.name);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void delMemberFinish(boolean isSuccess) {
		// On failure the screen stays open with a message so the user can try again.
		if (isSuccess) {
			Intent intent = new Intent();
			intent.putExtra("OpType", FamilyMemberListActivity.OP_TYPE_DEL_MEM);
			intent.putExtra("DelMemberSuccess", isSuccess);
			intent.putExtra("FamilyName", mCommunity.name);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			String failMsg = getString(R.string.linkage_del_family_member_failed);
			AlertToast.showCenterTips(mContext, failMsg);
		}
	}
	
	private void exitFamilyFinish(boolean isSuccess) {
		Log.Activity.d("exitFamilyFinish success: " + isSuccess);
		// If the exited family was the current one, the current community moves to the first
		// remaining one, or to 0 when none are left.
		if (isSuccess) {
			LinkageManager manager = LinkageManager.getInstance();
			int curComId = manager.getCurrentCommunityId();
			if (mCommunityId == curComId) {
				// 当前联动账号被退出
				if (manager.getCommunityNum() > 0) {
					manager.setCurrentCommunity(manager.getFirstCommunityId());
				} else {
					manager.setCurrentCommunity(0);
				}
			}
		}
		Intent intent = new Intent();
		intent.putExtra("OpType", FamilyMemberListActivity.OP_TYPE_EXIT_FAMILY);
		intent.putExtra("ExitFamilySuccess", isSuccess);
		intent.putExtra("FamilyName", mCommunity.name);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Returns EditMemSuccess either way and closes.
	 */
	private void editMemberFinish(boolean isSuccess) {
		Intent intent = new Intent();
		intent.putExtra("OpType", FamilyMemberListActivity.OP_TYPE_EDIT_MEM);
		intent.putExtra("EditMemSuccess", isSuccess);
		intent.putExtra("FamilyName", mCommunity.name);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
	private void handleDeleted(int comId) {
		LinkageManager manager = LinkageManager.getInstance();
		int currentCommunityId = manager.getCurrentCommunityId();
		if (currentCommunityId == comId) {	// 当前所在账号被删除
			// 自己退出的账号按退出处理, 否则返回被创建者删除的结果
			if (mOperateType == FamilyMemberListActivity.OP_TYPE_EXIT_FAMILY) {
				exitFamilyFinish(true);
			} else {
				Intent intent = new Intent();
				intent.putExtra("IsDelByCreator", true);
				intent.putExtra("DelComId", comId);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else {	// 不在所删账号内
			// A deletion of some other community only shows a tip; this screen stays open.
			FamilyDialogHelper.showDeletedTip(mContext, comId);
		}
	}
}
