/*
 * Lets the user choose which devices or gateway groups fire a linkage rule, then opens the screen
 * for the rule's actions. onCreate reads the intent extras and loads the rule into the static
 * linkageRuleExport: an empty rule when creating, a copy when editing. It then adds header views,
 * and refreshUI rebuilds three parallel lists from the rule's triggers and hands them to
 * ListItemAdapter. Selections are written straight into the trigger objects, so the static rule
 * carries them until finish clears it. Device events in CallbackHandler rebuild the list, and
 * onActivityResult writes returned values into trigger config items.
 */
package com.galmevo.linkage.modules;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;
import com.galmevo.linkage.common.ModuleDevsImgs;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgGwGroup;
import com.galmevo.linkage.datas.LnkgGwGroupExport;
import com.galmevo.linkage.datas.LnkgModuleConfigExport;
import com.galmevo.linkage.datas.LnkgRuleExport;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置联动条件，设置条件
 */
public class SetModulesTrigerActivity extends BaseActivity {

	/**
	 * Null when the activity starts without extras; moduleId and ruleId then stay 0 and isCreate
	 * stays true.
	 */
	private Bundle Extras;
    private int moduleId, ruleId;//模块id和联动id
    /**
     * Static, so it outlives this instance until finish nulls it. Every group built here points
     * into its triggers, so selection edits change this rule in place.
     */
    public static LnkgRuleExport linkageRuleExport;
    public static LnkgModuleConfigExport lnkgModuleConfigExport;

	private boolean isCreate=true;//创建联动还是编辑联动（false 编辑）

	private BitmapUtils bitmapUtil;

	/**
	 * Index i of groupData, devChildeData and extraChildData always refers to trigger i of the
	 * rule.
	 */
	private ListItemAdapter listAdapter;
    private AnimatedExpandableListView listDev;
	private ArrayList<GroupInfo> groupData;
	private ArrayList<ArrayList<DevChildInfo>> devChildeData;
	private ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData;
	/**
	 * Every account device, each followed by a virtual linkage device for each of its RF slaves;
	 * rebuilt on every refresh.
	 */
	private ArrayList<DevInfo> devList;
	/**
	 * Reset to an empty list in onCreate and set to null in finish.
	 */
	public static ArrayList<RfGwdLightGroup> thenRfLightGroups = null;
	private  ArrayList<RfGwdLightGroup> ifRfLightGroups = null;
	/**
	 * Number of trigger images per row in the header.
	 */
	public static final  int LINE_DEV_MAX = 5;
	/**
	 * Rule description cut at the first delimiter into at most two parts; only part 0 is shown.
	 */
	private  String[] moduleDesc;
	EditText txvModulesTitle;
	private ImageView imvDelModulesName;

	/**
	 * True while the "no devices" footer is shown; the Next button ignores clicks then.
	 */
	boolean isNoneDev = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before initView, because getModulesData chooses between create and edit from
		// isCreate and the ids.
		getIntentData();
		bitmapUtil=BitmapUtils.getInstance(this);
		groupData = new ArrayList<>();
		devChildeData = new ArrayList<>();
		extraChildData = new ArrayList<>();
		thenRfLightGroups = new ArrayList<>();
		ifRfLightGroups = new ArrayList<>();
		setContentView(R.layout.page_set_modules_dev_activity);
		setTitleVisibility(true);
		setTitle(getString(R.string.set_triger_condition));
		// initView loads the rule and adds the headers before refreshUI builds the groups. The
		// adapter is still null during that first refreshUI, so initListView builds it from the
		// filled lists and expands the groups itself.
		initView();
		refreshUI();
		initListView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows so they show any changes made to the shared rule objects while another
		// screen was on top.
		if(listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The statics are dropped after closing so the next opening of this screen starts from a
		// newly loaded rule.
		linkageRuleExport =null;
		thenRfLightGroups=null;
		lnkgModuleConfigExport=null;
	}

	private void getIntentData()
	{
		Extras =this.getIntent().getExtras();
		if (Extras !=null)
		{
			moduleId =Extras.getInt("moduleId",0);
			ruleId = Extras.getInt("ruleId",0);
			isCreate=Extras.getBoolean("isCreate",true);
		}

	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		listDev=(AnimatedExpandableListView) findViewById(R.id.list_dev);
		// Next only proceeds when at least one candidate exists for every real-device trigger;
		// gotoNextActivity does the finer check.
		addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isNoneDev){
					gotoNextActivity();
				}
			}
		});
		setRightContainerPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.config_dev_list_item_text_size), 0);
	}

	private void initView() {
		// An exception leaves linkageRuleExport unchanged, and the null check below then closes
		// the screen.
		try{
			getModulesData();
		}catch (Exception e){
			e.printStackTrace();
		}
		if(linkageRuleExport == null || linkageRuleExport.config == null || linkageRuleExport.config.triggers == null){
			AlertToast.showAlert(this, getString(R.string.link_data_null));
			finish();
		}else{
			if(linkageRuleExport.config.desc != null && linkageRuleExport.config.desc_delimiter != null){
				// Split takes a regex and limit 2. With desc "When A, then B" and delimiter ",",
				// the parts are "When A" and " then B".
				moduleDesc = linkageRuleExport.config.desc.split(linkageRuleExport.config.desc_delimiter,2);
			}
			// Header order: trigger images and description, editable rule name, then the trigger
			// hint.
			listDev.addHeaderView(getHeaderView());
			listDev.addHeaderView(getModulesNameView());
			listDev.addHeaderView(getTrigerDescView());
		}
	}

	private void refreshUI() {
		refreshGroupData();
		if(footerView != null) {
			// The old footer is removed first so repeated refreshes never stack footers.
			listDev.removeFooterView(footerView);
		}
		// The footer is shown when there are no triggers, or when any real-device trigger has no
		// candidate device.
		if(isShowFooterView()) {
			setNoneDev(true);
			footerView = getNoneDevView();
			listDev.addFooterView(footerView);
			// Cleared only after getNoneDevView has read groupData to list the missing devices'
			// names and images; the list then shows only headers and the footer.
			groupData.clear();
			devChildeData.clear();
			extraChildData.clear();
		}else {
			setNoneDev(false);
		}
		if (listAdapter != null){
			listAdapter.refreshData(groupData,devChildeData,extraChildData,ifRfLightGroups);
			listAdapter.notifyDataSetChanged();
			// Groups are expanded on every refresh because the group click handler below stops the
			// user from toggling them.
			for(int i = 0;i<groupData.size();i++){
				listDev.expandGroup(i);
			}
		}
	}

	private void initListView()
	{

		listAdapter = new ListItemAdapter(groupData,devChildeData,extraChildData,ifRfLightGroups,true);
		listDev.setAdapter(listAdapter);
		listDev.setDivider(null);
		listDev.setGroupIndicator(null);
		listDev.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				// Returning true consumes the click, so groups cannot be collapsed.
				return true;
			}
		});
		if(listAdapter != null){
			for(int i = 0;i<groupData.size();i++){
				listDev.expandGroup(i);
			}
		}
	}

	/**
	 * Builds the names of real-device triggers that have neither a selected serial nor a group.
	 * For "Lamp" and "Door" this gives "Lamp、Door、"; the trailing separator is cut and the result
	 * fills [@] in the alert. Only when no trigger is missing are the edited name saved into the
	 * rule and the next page opened. The rule itself is not put in the bundle.
	 */
	final void gotoNextActivity() {
		if(linkageRuleExport == null || linkageRuleExport.config == null || linkageRuleExport.config.triggers == null){
			return;
		}
		String showName = "";
		for (LnkgModuleConfigExport item : linkageRuleExport.config.triggers) {
			if (item != null && item.isRealDevice()) {
				if ((item.selectDevcieSn == null || item.selectDevcieSn.size() <= 0) && (item.group == null || item.group.size() <= 0)) {
					showName += item.deviceName + "、";
				}
			}
		}
		// showName is never null here; an empty string means every real-device trigger has a
		// selection.
		if (showName == null || showName.isEmpty()) {
			linkageRuleExport.config.module_name = txvModulesTitle.getText().toString();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isCreate", isCreate);
			UIHelper.showPage(this, SetModulesExecutiveActivity.class, bundle);
		} else {
			AlertToast.showAlert(this, getString(R.string.ple_select_linkage_dev).replace("[@]",showName.substring(0, showName.length() -1)));
		}
	}


	private void refreshGroupData(){
		groupData.clear();
		devChildeData.clear();
		extraChildData.clear();
		// devList must be rebuilt first, because getDevAndConfigDate passes it to
		// getSupportLinkDev.
		getAllDevInfoVirtual();
		if(linkageRuleExport != null && linkageRuleExport.config != null) {
			getDevAndConfigDate(linkageRuleExport.config.triggers);
		}
	}

	private void getDevAndConfigDate(ArrayList<LnkgModuleConfigExport> triggers){
		if (triggers == null){
			return;
		}

		// One entry per RF gateway with at least one group user, holding the gateway and the
		// master device info of each group. It is used to preselect and to validate group
		// conditions.
		ArrayList<GwdGrourp> gwdGroups = new ArrayList<GwdGrourp>();
		ArrayList<DevInfo> rfDevList = UserManager.sharedUserManager().getAllRFDevInfo();

		for (int i = 0; i < (rfDevList!=null?rfDevList.size():0); ++i) {
			List<UserInfo> uidlist = RFDevGwInfo.buildGroupUserInfo(rfDevList.get(i));
			if (uidlist != null && uidlist.size()>0) {
				GwdGrourp gwdg = new GwdGrourp();
				gwdg.dev = rfDevList.get(i);
				gwdg.devGrourp = new ArrayList<>();
				for(int j=0;j<uidlist.size();++j){
					gwdg.devGrourp.add(uidlist.get(j).getMasterDeviceInfo());
				}
				gwdGroups.add(gwdg);
			}
		}

		for (int i = 0; i < triggers.size(); ++i) {
			// When label is set, group preselection is skipped while creating.
			boolean isNoLimitType = triggers.get(i).label;
			// A trigger counts as a group condition only when selectType is 2 and its group list
			// exists.
			boolean isGroupCond = triggers.get(i).group!=null && triggers.get(i).selectType == 2;
			GroupInfo groupInfo = new GroupInfo();
			groupInfo.linExport = triggers.get(i);
			groupData.add(groupInfo);
			devChildeData.add(getSupportLinkDev(triggers.get(i), devList, i));
			// An empty config list hides the options when a trigger has no configs, or when it is
			// a real device with no candidates. Otherwise the trigger's own list is used, so
			// values set via onActivityResult land in the rule.
			if (triggers.get(i).configs == null || (groupData.get(i).linExport.isRealDevice() && devChildeData.get(i).size() <= 0)){
				extraChildData.add(new ArrayList<LnkgConfigItemExport>());
			}else {
				extraChildData.add(triggers.get(i).configs);
			}

			if(linkageRuleExport.config.if_image != null && linkageRuleExport.config.if_image.size() > i) {
				groupInfo.imgPath = linkageRuleExport.config.if_image.get(i);
			}

			// devNum decides whether the "no devices" footer is shown.
			groupInfo.devNum = devChildeData.get(i).size();
			// A null selection list is replaced so the isEmpty, clear and remove calls below
			// cannot hit null.
			if(groupData.get(i).linExport.selectDevcieSn == null){
				groupData.get(i).linExport.selectDevcieSn = new ArrayList<Long>();
			}
			// When creating and nothing is chosen yet, the first candidate is preselected: the first gateway's first group
			// for a group condition, otherwise the first listed device. Only gateway 0 and group 0
			// are ever chosen here.
			if(isCreate){
				if(isGroupCond && !isNoLimitType){

					if(groupData.get(i).linExport.group.isEmpty() && gwdGroups.size()>0 && gwdGroups.get(0)!=null && gwdGroups.get(0).dev!=null
							&& gwdGroups.get(0).devGrourp!=null && gwdGroups.get(0).devGrourp.size()>0
									&& gwdGroups.get(0).devGrourp.get(0)!=null){
						LnkgGwGroup gdg = new LnkgGwGroup();
						gdg.gwsn = gwdGroups.get(0).dev.sn;
						gdg.gid = new ArrayList<>();
						gdg.gid.add(Integer.valueOf(gwdGroups.get(0).devGrourp.get(0).group_id));
						LnkgGwGroupExport lgg = new LnkgGwGroupExport(gdg);
						groupData.get(i).linExport.group.add(lgg);
					}
				}else {
					if(groupData.get(i).linExport.selectDevcieSn.isEmpty() && devChildeData.get(i).size()>0 && devChildeData.get(i).get(0)!=null
							&& devChildeData.get(i).get(0).devInfo!=null){
						groupData.get(i).linExport.selectDevcieSn.clear();
						devChildeData.get(i).get(0).isSelect = true;
						groupData.get(i).linExport.selectDevcieSn.add(devChildeData.get(i).get(0).devInfo.sn);
					}
				}
			}else {
				// In edit mode, selected serials no longer among the candidates are dropped. With
				// selected [11, 22] and candidates 22 and 33, 11 is removed and 22 kept.
				if (devChildeData.get(i) == null || devChildeData.get(i).size() <= 0) {
					groupData.get(i).linExport.selectDevcieSn.clear();
				} else {
					ArrayList<Long> linSnList = new ArrayList<>();
					// The loop walks a copy because removing from the list it iterates would throw
					// ConcurrentModificationException.
					linSnList.addAll(groupData.get(i).linExport.selectDevcieSn);
					for(long linSn : linSnList){
						int k = 0;
						for (k = 0; k < (devChildeData.get(i) != null ? devChildeData.get(i).size() : 0); ++k) {
							//拿规则中的sn对比账号中当前存在的dev的sn，如果相同有效,否则无效
							if (devChildeData.get(i).get(k).devInfo.sn == linSn) {
								break;
							}
						}
						// k reaches the size only when the inner loop found no matching serial.
						if (k >= devChildeData.get(i).size()) {
							// Long.valueOf makes remove match by value instead of treating the
							// number as an index.
							groupData.get(i).linExport.selectDevcieSn.remove(Long.valueOf(linSn));
						}
					}
				}

				// Each saved gateway group must still exist by gateway serial, and each of its
				// group ids must still be among that gateway's groups. With gateway 5 holding
				// groups 1 and 2, saved ids [1, 4] shrink to [1]. A gateway left with no ids, or
				// one that is absent, is removed entirely.
				if(isGroupCond) {
					if (gwdGroups.size() <= 0) {
						groupData.get(i).linExport.group.clear();
					}else{
						ArrayList<LnkgGwGroupExport> lgwgList = new ArrayList<>();
						lgwgList.addAll(groupData.get(i).linExport.group);
						for(LnkgGwGroupExport lgge : lgwgList){
							int k = 0;
							for(k = 0; k < gwdGroups.size(); ++k){
								if (gwdGroups.get(k).dev.sn == lgge.gwsn){
									// A copy of the id list is iterated so ids can be removed
									// safely.
									for(int gid : new ArrayList<>(lgge.gid)){
										int kk;
										for (kk = 0; kk < (gwdGroups.get(k).devGrourp != null ? gwdGroups.get(k).devGrourp.size() : 0); ++kk) {
											//拿规则中的组id对比网关中当前存在的组id，如果相同有效,否则无效
											if (gwdGroups.get(k).devGrourp.get(kk).group_id == gid) {
												break;
											}
										}
										if(kk >= gwdGroups.get(k).devGrourp.size()){
											// Integer.valueOf removes the id by value; remove(int)
											// would remove by position.
											lgge.gid.remove(Integer.valueOf(gid));
										}
									}

									if(lgge.gid == null || lgge.gid.size() <= 0){
										groupData.get(i).linExport.group.remove(lgge);
									}
									break;
								}
							}
							// The loop ran out without the break, so the saved gateway is no
							// longer present.
							if (k >= gwdGroups.size()) {
								groupData.get(i).linExport.group.remove(lgge);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A device with 2 slaves gives 3 entries: the device, then one virtual linkage device per
	 * slave. The first num_slave entries of objs are cast to Slave.
	 */
	private void getAllDevInfoVirtual(){
		devList = new ArrayList<>();
		ArrayList<DevInfo> tempDev = UserManager.getAllDevInfo(false);
		if (tempDev!=null){
			Log.Activity.e("xxxxddddd------dev_num = "+tempDev.size());
			for (DevInfo dev : tempDev) {
				devList.add(dev);
				if(dev.num_slave > 0) {
					Log.Activity.e("xxxxddddd------rf num_slave = "+dev.num_slave);
				}
				for (int j = 0;j<dev.num_slave;j++){
					Slave s = (Slave)dev.objs[j];
					devList.add(dev.buildRFSlaveVirtualLkDev(s));
				}
			}
			Log.Activity.e("xxxxddddd------devList = "+devList.size());
		}
	}

	/**
	 * A non-slave device is kept only if it is online and supports linkage. A slave is kept only
	 * if its obj_status is 2 and both it and the main device found through main_handle support
	 * linkage.
	 */
	private ArrayList<DevChildInfo> getSupportLinkDev(LnkgModuleConfigExport export, List<DevInfo> devList, int index){
		ArrayList<DevChildInfo> allDev;
		ArrayList<DevChildInfo> childInfos = new ArrayList<>();
		if (export!=null&&export.deviceTypes!=null){
			allDev = getAllDevByType(export, devList, index);
			Log.Activity.e("xxxxddddd------support dev num = "+allDev.size());
			for(DevChildInfo dc : allDev){
				Log.Activity.e("xxxxddddd------isSupportLa = "+dc.devInfo.isSupportLa());
				if(dc.devInfo != null && !dc.devInfo.is_slave && dc.devInfo.is_online && dc.devInfo.isSupportLa()){
					childInfos.add(dc);
				}else if(dc.devInfo != null && dc.devInfo.is_slave && dc.devInfo.obj_status == 2
						&& dc.devInfo.isSupportLa() && MyUtils.getDevByHandle(dc.devInfo.main_handle, isPhoneUser).isSupportLa()){
					childInfos.add(dc);
				}
			}
			Log.Activity.e("xxxxddddd------linkage dev num = "+childInfos.size());
		}
		return childInfos;
	}

	/**
	 * A device matches when its sub_type is a key in deviceTypes and the listed ext types are
	 * null, empty or contain its ext_type. With {10: [1, 3]}, sub 10 with ext 3 matches and ext 2
	 * does not; with {10: []}, every sub 10 device matches.
	 */
	private ArrayList<DevChildInfo> getAllDevByType(LnkgModuleConfigExport export, List<DevInfo> devList,int index){
		ArrayList<DevChildInfo> info = new ArrayList<>();
		for (DevInfo dev : devList)
		{
			if (export.deviceTypes.containsKey(dev.sub_type)){
				ArrayList<Integer> values=export.deviceTypes.get(dev.sub_type);
				if((values!=null && values.size()>0 && values.contains(dev.ext_type)) || values==null
						|| (values!=null && values.size()<=0)) {
					if (dev.is_slave){
						// Slaves with obj_status 0 or 1 are left out of the candidates.
						if (dev.obj_status == 0
								|| dev.obj_status == 1){
							continue;
						}
					}
					DevChildInfo childInfo = new DevChildInfo();
					childInfo.devInfo = dev;
					// Every candidate of a trigger shows that trigger's image, the one at the same
					// index in if_image.
					if(linkageRuleExport.config.if_image != null && linkageRuleExport.config.if_image.size() > index){
						childInfo.imgPath = linkageRuleExport.config.if_image.get(index);
					}
					// Devices already in the rule's selection start checked.
					if(export.selectDevcieSn!=null && export.selectDevcieSn.contains(dev.sn)){
						childInfo.isSelect=true;
					}
					info.add(childInfo);
				}
			}
		}
		return info;
	}

	private void getModulesData() {
		if (isCreate){
			// Create mode starts from an empty rule for the module; edit mode works on a copy of
			// the stored rule.
			linkageRuleExport = LinkageManager.getInstance().generateEmptyRule(moduleId);
		}else{
			linkageRuleExport = LinkageManager.getInstance().getRuleCopy(ruleId);
		}
	}


	private View getHeaderView(){
		View headerView = LayoutInflater.from(SetModulesTrigerActivity.this).inflate(R.layout.rule_header_view, listDev, false);
		LinearLayout barLayout = (LinearLayout) headerView.findViewById(R.id.lin_bar);
		LinearLayout topLayout = (LinearLayout) headerView.findViewById(R.id.linTop1);
		TextView desTxv = (TextView) headerView.findViewById(R.id.centertxt_module_des);
		if(linkageRuleExport != null){
			barLayout.setBackgroundColor(main_color);
			if(moduleDesc != null && moduleDesc.length > 0){
				// The \p{P}$ pattern strips one trailing punctuation character, so "When the door
				// opens," shows as "When the door opens".
				desTxv.setText(moduleDesc[0].trim().replaceAll("\\p{P}$", ""));
			}else{
				desTxv.setText(getString(R.string.module_des_if));
			}
			desTxv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			setImgShow(topLayout, linkageRuleExport);
		}
		return headerView;
	}

	private View getModulesNameView(){
		View footerView = LayoutInflater.from(this).inflate(R.layout.rule_name_layout, listDev, false);
		RelativeLayout barLayout = (RelativeLayout) footerView.findViewById(R.id.bar);
		// Kept in a field because gotoNextActivity reads the edited name from it.
		txvModulesTitle = (EditText) footerView.findViewById(R.id.txv_title);
		imvDelModulesName = (ImageView) footerView.findViewById(R.id.imv_del);
		barLayout.setBackgroundColor(main_color);
		txvModulesTitle.setText(linkageRuleExport.config.module_name);
		imvDelModulesName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				txvModulesTitle.setText("");
			}
		});
		return footerView;
	}

	private View getTrigerDescView(){
		View footerView = LayoutInflater.from(this).inflate(R.layout.rule_triger_desc_layout, listDev, false);
		final TextView titleView = (TextView) footerView.findViewById(R.id.txv_title);
		// post runs after layout, once getLineCount is known: multi-line text is left-aligned and
		// a single line is centred.
		titleView.post(new Runnable() {
			@Override
			public void run() {
				if(titleView.getLineCount() > 1){
					titleView.setGravity(Gravity.LEFT);
				} else {
					titleView.setGravity(Gravity.CENTER);
				}
			}
		});
		return footerView;
	}

	@Override
	public void CallbackHandler(int event, int handle, int msg) {
		super.CallbackHandler(event, handle, msg);
		System.out.println("-----xxxddd devone-obj_handle: "
				+ Integer.toHexString(handle) + ", event: " + event);
		// Events 2105 and 2118 rebuild the list from current devices; 2133 shows an alert and
		// closes the screen.
		switch (event) {
			case 2105:
			case 2118:
				refreshUI();
				break;
			case 2133:
				AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getExtras() != null){
			Bundle bundle = data.getExtras();
			// The two positions locate the config item the child screen edited; missing keys read
			// as 0.
			int groupPosition = bundle.getInt("groupPosition");
			int childPosition = bundle.getInt("childPosition");
			// The bounds and null checks stop a stale or wrong position from reaching get.
			if (extraChildData.size() > groupPosition && extraChildData.get(groupPosition).size() > childPosition
				&& extraChildData.get(groupPosition).get(childPosition) != null){
				// The returned list replaces setValue, and since the item belongs to the trigger's
				// configs, the change lands in the rule.
				extraChildData.get(groupPosition).get(childPosition).setValue = bundle.getIntegerArrayList("value");
			}
			if(listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}

	}

	private void setImgShow(LinearLayout topLayout, LnkgRuleExport linkageRuleExport){
		// Images are square, and a quarter of their side becomes extra width in addDevImgs.
		int imgWidthHeight = LinkageViewByScreenUtils.getModulesStaggItemIfImgWidith();
		setDevImgs(topLayout, LINE_DEV_MAX, linkageRuleExport.config.if_image, imgWidthHeight, imgWidthHeight/4);
	}

	/**
	 * With 7 images and 5 per row, line_num is 1 and overplu is 2, giving a row of 5 then a row of
	 * 2. A null list leaves the layout untouched.
	 */
	private void setDevImgs(LinearLayout devImg, int lineDevMax, ArrayList<String> imgArrayList, int imgWidthHeight, int imgWidth){
		if (imgArrayList == null){
			return;
		}
		// Old rows are removed so calling this again does not duplicate images.
		devImg.removeAllViews();
		int dev_num = imgArrayList.size();
		int line_num = dev_num/lineDevMax;
		int overplu = dev_num%lineDevMax;
		for (int i = 0; i < line_num; i++){
			LinearLayout linsLayout = new LinearLayout(SetModulesTrigerActivity.this);
			ModuleDevsImgs lineImg = new ModuleDevsImgs();
			lineImg.imgPaths = new ArrayList<>();
			for (int j= 0; j < lineDevMax; j++){
				lineImg.imgPaths.add(imgArrayList.get(i*lineDevMax+j));
				addDevImgs(linsLayout, lineImg.imgPaths.get(j),imgWidthHeight,imgWidth);
			}
			devImg.addView(linsLayout);
		}
		if (overplu > 0){
			LinearLayout linslayout = new LinearLayout(SetModulesTrigerActivity.this);
			ModuleDevsImgs lineimg = new ModuleDevsImgs();
			lineimg.imgPaths = new ArrayList<>();
			for (int j= 0; j < overplu; j++){
				lineimg.imgPaths.add(imgArrayList.get(line_num*lineDevMax+j));
				addDevImgs(linslayout, lineimg.imgPaths.get(j),imgWidthHeight,imgWidth);
			}
			devImg.addView(linslayout);
		}
	}

	/**
	 * Each image is side + 2 × (side / 4) wide and side tall; a side of 80 gives 120 × 80. The
	 * row's layout params are set again with the same values for every image.
	 */
	private void addDevImgs(LinearLayout linslayout, String imgPath, int imgWidthHeight, int imgWidth){
		LinearLayout.LayoutParams linslayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linslayoutParams.height = imgWidthHeight;
		linslayoutParams.width = imgWidthHeight + imgWidth*2;
		linslayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView img = new ImageView(SetModulesTrigerActivity.this);
		bitmapUtil.display(img, imgPath);
		img.setLayoutParams(linslayoutParams);
		// A white filter tints every device image the same way.
		img.setColorFilter(getResources().getColor(R.color.white));
		linslayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linslayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linslayout.addView(img);
	}

	/**
	 * Same test as the footer decision in refreshUI: true when there are no groups at all or any
	 * real-device group has devNum 0.
	 */
	private boolean isShowFooterView() {
		if(groupData.size() > 0) {
			for(int i = 0; i < groupData.size(); i++) {
				if(groupData.get(i) != null && groupData.get(i).devNum == 0 && groupData.get(i).linExport.isRealDevice()) {
					return true;
				}
			}
			return false;
		}else {
			return true;
		}
	}

	private void setNoneDev(boolean isNoneDev) {
		this.isNoneDev = isNoneDev;
		int textNextNorColor = getResources().getColor(R.color.white);
		int textNextDisColor = getResources().getColor(R.color.white_60);
		// The Next text turns white_60 while no devices are available and white otherwise.
		textNextNorColor = isNoneDev ? textNextDisColor : textNextNorColor;
		textBtn2.setTextColor(textNextNorColor);
	}

	/**
	 * The footer currently attached, so refreshUI can remove it before adding a new one.
	 */
	private View footerView = null;
	private View getNoneDevView() {
		View noneDevView = LayoutInflater.from(this).inflate(R.layout.rule_none_dev_footer_view, listDev, false);
		LinearLayout noneDevLayout = (LinearLayout) noneDevView.findViewById(R.id.lin_none_dev);
		TextView noneDevDesp = (TextView) noneDevView.findViewById(R.id.tv_none_dev_desp);

		// Without a rule the footer is returned with no text and no icons.
		if(linkageRuleExport == null || linkageRuleExport.config == null || linkageRuleExport.config.triggers == null){
			return noneDevView;
		} else {
			int dev_num = setNoneDevsName(noneDevDesp);
			initNoneDevLayout(noneDevLayout, dev_num);
		}
		return noneDevView;
	}

	/**
	 * Joins the missing devices' names with "、" as gotoNextActivity does and returns how many
	 * there are; the count sizes the icon grid.
	 */
	private int setNoneDevsName(TextView noneDevDesp) {
		int dev_num = 0;
		String showName = "";
		for (int i = 0; i < groupData.size(); i++) {
			if(groupData.get(i) != null && groupData.get(i).devNum == 0 && groupData.get(i).linExport.isRealDevice()) {
				showName += groupData.get(i).linExport.deviceName + "、";
				dev_num++;
			}
		}
		// With nothing missing, the description is set to the empty string.
		if (showName == null || showName.isEmpty()) {
			noneDevDesp.setText(showName);
		} else {
			noneDevDesp.setText(getString(R.string.linage_likely_miss).replace("[@]",showName.substring(0, showName.length() -1)));
		}
		return dev_num;
	}

	private void initNoneDevLayout(LinearLayout noneDevLayout, int dev_num) {
		if (noneDevLayout != null || dev_num > 0){
			int line_dev_max = 4;
			int lineNum = 0;
			LinearLayout deviceLinerLayout;
			LinearLayout.LayoutParams deviceLinerLayoutParam;
			int imgPadding = 0;
			ImageView imvImg;
			LinearLayout imgLayout;
			LinearLayout.LayoutParams linAddLayoutParam;
			int imgLayoutWidth;
			int linAddImgWidth;
			List<String> imgPaths = new ArrayList<>();
			// Four icons per row, so 5 missing devices give ceil(5 / 4) = 2 rows of 4 and 1; 0
			// devices add no rows.
			lineNum = (int) Math.ceil((float) dev_num / line_dev_max);
			imgLayoutWidth = MyUtils.dip2px(getApplicationContext(), 48);
			imgPadding = MyUtils.dip2px(getApplicationContext(), 12);
			linAddImgWidth = MyUtils.dip2px(getApplicationContext(), 30);

			// A path is collected only when the trigger has an image at its index, so imgPaths can
			// be shorter than dev_num.
			for( int m = 0; m < groupData.size(); m++) {
				if(groupData.get(m) != null && groupData.get(m).devNum == 0 && groupData.get(m).linExport.isRealDevice() &&
						linkageRuleExport.config.if_image != null && linkageRuleExport.config.if_image.size() > m) {
					imgPaths.add(linkageRuleExport.config.if_image.get(m));
				}
			}

			for (int j = 0; j < lineNum; j++) {
				deviceLinerLayout = new LinearLayout(this);
				deviceLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
				deviceLinerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				deviceLinerLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				deviceLinerLayout.setLayoutParams(deviceLinerLayoutParam);
				// Row j covers indices j*4 up to but not including min(dev_num, j*4 + 4).
				for (int i = j * line_dev_max; i < dev_num && i < line_dev_max + j * line_dev_max; i++) {
					imgLayout = new LinearLayout(this);
					imgLayout.setGravity(Gravity.CENTER);
					linAddLayoutParam = new LinearLayout.LayoutParams(imgLayoutWidth, imgLayoutWidth);
					linAddLayoutParam.setMargins(imgPadding, 0, imgPadding, imgPadding);
					imgLayout.setLayoutParams(linAddLayoutParam);
					imgLayout.setBackgroundResource(R.drawable.shape_circle_full_grey_color);
					imvImg = new ImageView(this);
					imvImg.setScaleType(ImageView.ScaleType.FIT_XY);
					// Circles without a matching path stay grey and empty.
					if(imgPaths.size() > i) {
						bitmapUtil.display(imvImg, imgPaths.get(i));
					}

					imvImg.setColorFilter(Color.WHITE);
					imvImg.setLayoutParams(new LinearLayout.LayoutParams(linAddImgWidth, linAddImgWidth));
					imgLayout.addView(imvImg);
					deviceLinerLayout.addView(imgLayout);
				}
				noneDevLayout.addView(deviceLinerLayout);
			}
		}
	}
}
