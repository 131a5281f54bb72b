/*
 * Lets the user pick which devices carry out the "then" part of a linkage rule, then submits the
 * rule. The rule and the RF light groups come from static fields of SetModulesTrigerActivity, and
 * edits made here change those same objects. onCreate reads the intent first, then addHeadView
 * loads the shared rule and builds the header. refreshUI fills three lists that stay in step by
 * index (module, matched devices, extra config items), and initListView binds them to the adapter.
 * On create, default selections are made; on edit, saved selections that no longer match a device
 * or group are dropped. Some device callbacks rebuild the whole list through refreshUI.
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.BitmapUtils;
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
import com.galmevo.linkage.muduleslist.ModulesListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置执行内容
 * 
 */
public class SetModulesExecutiveActivity extends BaseActivity{
	/**数据连接键*/
	private Bundle Extras;
	/**判断当前是创建还是修改*/
	private boolean isCreate = true;
	/**图片读取类**/
	private BitmapUtils bitmapUtil;
	
	
	/**
	 * Assigned in initSubView; addHeadView and refreshUI add header and footer views to it, so it
	 * must be set before they run.
	 */
	private AnimatedExpandableListView listDev;
	private ListItemAdapter listAdapter;
	
	/**
	 * One entry per executive module. Index i here, in devChildeData and in extraChildData always
	 * refers to the same module.
	 */
	private ArrayList<GroupInfo> groupData;
	private ArrayList<ArrayList<DevChildInfo>> devChildeData;
	private ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData;
	private ArrayList<DevInfo> devList;
	/**
	 * The same object held in SetModulesTrigerActivity.linkageRuleExport, so selections written
	 * into its modules are what finishSetModules submits.
	 */
	private LnkgRuleExport linkageRuleExport;
	/**刷光组分组信息*/
	private ArrayList<RfGwdLightGroup> rfLightGroups;

	/**
	 * Rule description split into at most two parts; only the second part is shown in the header.
	 */
	private String[] moduleDesc = null;
	
	/**
	 * While true, the complete button is dimmed and its click does nothing.
	 */
	boolean isNoneDev = false;
	
	private View footerView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: isCreate must be read before refreshUI uses it, the lists must exist
		// before refreshUI fills them, and addHeadView must load linkageRuleExport first. finish()
		// inside addHeadView does not stop the steps that follow, so those steps must cope with a
		// null rule.
		super.onCreate(savedInstanceState);
		//获取数据
		getIntentData();
		bitmapUtil = BitmapUtils.getInstance(this);

		groupData = new ArrayList<GroupInfo>();
		devChildeData = new ArrayList<ArrayList<DevChildInfo>>();
		extraChildData = new ArrayList<ArrayList<LnkgConfigItemExport>>();
		setContentView(R.layout.page_set_modules_dev_activity);
		setTitleVisibility(true);
		setTitle(getString(R.string.set_executive_condition));
		
		addHeadView();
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
		// Redraws the rows after returning from another screen, because onActivityResult may have
		// changed config values.
		if(listAdapter != null){
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		listDev = (AnimatedExpandableListView) findViewById(R.id.list_dev);
		addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignored when no module has any usable device (footer state).
				if(!isNoneDev){
					finishSetModules();
				}
				
			}
		});
		setRightContainerPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.config_dev_list_item_text_size), 0);
	}
	/**
	 * 获取页面跳转所传参数
	 */
	private void getIntentData(){
		Extras = getIntent().getExtras();
		if(Extras != null){
			// Defaults to create mode when the extra is missing.
			isCreate = Extras.getBoolean("isCreate", true);
		}
	}
	
	/**添加头部布局*/
	private void addHeadView(){
		linkageRuleExport = SetModulesTrigerActivity.linkageRuleExport;
		rfLightGroups = SetModulesTrigerActivity.thenRfLightGroups;
		if(linkageRuleExport != null && linkageRuleExport.config != null && linkageRuleExport.config.executives != null){
			if(linkageRuleExport.config.desc != null && linkageRuleExport.config.desc_delimiter != null){
				// The delimiter is used as a regex. For example, desc "If door opens, turn on
				// light" with delimiter "," gives ["If door opens", " turn on light"].
				moduleDesc = linkageRuleExport.config.desc.split(linkageRuleExport.config.desc_delimiter, 2);
			}
			listDev.addHeaderView(getHeaderView());
		}else{
			// Without a rule that has executives there is nothing to show, so the screen closes.
			AlertToast.showAlert(SetModulesExecutiveActivity.this, getString(R.string.link_data_null));
			finish();
		}
	}
	/**刷新UI*/
	private void refreshUI(){
		refreshGroupData();
		// The old footer is removed first so that repeated refreshes from callbacks do not stack
		// several footers.
		if (footerView != null) {
			listDev.removeFooterView(footerView);
		}
		if(isShowFooterView()){
			setNoneDev(true);
			footerView = getNoneDevView();
			listDev.addFooterView(footerView);
			// With no device in any module, the groups are emptied so only the footer explains
			// what is missing. The footer text is built before this clear.
			groupData.clear();
			devChildeData.clear();
			extraChildData.clear();
		} else {
			setNoneDev(false);
		}
		
		// Null on the first call from onCreate, because initListView creates the adapter
		// afterwards and expands the groups itself.
		if(listAdapter != null){
			listAdapter.refreshData(groupData, devChildeData, extraChildData, rfLightGroups);
			listAdapter.notifyDataSetChanged();
			for(int i=0; i<groupData.size(); i++){
				listDev.expandGroup(i);
			}
		}
	}
	/**初始化布局*/
	private void initListView(){
		listAdapter = new ListItemAdapter(groupData,devChildeData,extraChildData,rfLightGroups,false);
		listDev.setAdapter(listAdapter);
		listDev.setDivider(null);
		listDev.setGroupIndicator(null);
		listDev.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Consuming the click keeps every group expanded; groups cannot be collapsed.
				return true;
			}
		});
		//展开
		if(listAdapter != null){
			for(int i=0; i<groupData.size(); i++){
				listDev.expandGroup(i);
			}	
		}
	}
	/**完成设备设置*/
	final void finishSetModules(){
		if(linkageRuleExport != null && linkageRuleExport.config != null && 
				linkageRuleExport.config.triggers != null && linkageRuleExport.config.executives != null){
			// Counts selected device serials plus gateway group entries over all modules. For
			// example, one module with 2 serials and another with 1 group gives 3; zero shows a
			// prompt instead of saving.
			int selectCount = 0;
			for(LnkgModuleConfigExport lnkgModuleConfigExport: linkageRuleExport.config.executives){
				if(lnkgModuleConfigExport != null && lnkgModuleConfigExport.selectDevcieSn != null){
					selectCount += lnkgModuleConfigExport.selectDevcieSn.size();
				}
				if(lnkgModuleConfigExport != null && lnkgModuleConfigExport.group != null){
					selectCount += lnkgModuleConfigExport.group.size();
				}
			}
			if(selectCount > 0){
				LinkageManager.getInstance().communityRuleSet(linkageRuleExport);
				// Clears the shared statics so the next rule starts fresh, then closes this screen
				// and the trigger screen.
				SetModulesTrigerActivity.linkageRuleExport = null;
	            SetModulesTrigerActivity.thenRfLightGroups = null;
	            SetModulesTrigerActivity.lnkgModuleConfigExport = null;
				finish();
				ActivityManagement.getInstance().finishActivity(SetModulesTrigerActivity.class);
				ArrayList<LnkgRuleExport> ruleList = LinkageManager.getInstance().getRules();
				if(ruleList != null && ruleList.size() > 0){
					// The module list is closed only when LinkageManager already reports at least
					// one rule.
					ActivityManagement.getInstance().finishActivity(ModulesListActivity.class);
				}
			}else{
				AlertToast.showAlert(SetModulesExecutiveActivity.this, getString(R.string.ple_select_then_dev));
			}
		}
	}
	/**更新GroupData数据*/
	private void refreshGroupData(){
		groupData.clear();
		devChildeData.clear();
		extraChildData.clear();
		// devList is rebuilt first because getDevAndConfigDate matches every module against it.
		getAllDevInfoVirtual();
		if(linkageRuleExport != null && linkageRuleExport.config != null){
			getDevAndConfigDate(linkageRuleExport.config.executives);
		}
	}
	
	/**获取分组默认数据*/
	private void getDevAndConfigDate(ArrayList<LnkgModuleConfigExport> lnkgModuleConfigExports){
		boolean isChecked = false;
		boolean isGroup = false;
		if(lnkgModuleConfigExports != null){
			GwdGrourp gwdGrourp = null;
			ArrayList<GwdGrourp> gwdGrourps = new ArrayList<GwdGrourp>();
			//设备列表，统计刷光组的组信息
			ArrayList<DevInfo> allrfDevInfo = UserManager.sharedUserManager().getAllRFDevInfo();
			int rfDevGrourpSize = 0;
			if(allrfDevInfo != null){
				rfDevGrourpSize = allrfDevInfo.size();
			}
			// Collects, for each RF device whose buildGroupUserInfo gives entries, the master
			// device info of every entry. Their group_id values are the valid light groups for
			// that gateway.
			for (int i = 0; i < rfDevGrourpSize; i++) {
				List<UserInfo> buildGroupUserInfo = RFDevGwInfo.buildGroupUserInfo(allrfDevInfo.get(i));
				if(buildGroupUserInfo !=null && buildGroupUserInfo.size() > 0){
					gwdGrourp = new GwdGrourp();
					gwdGrourp.dev = allrfDevInfo.get(i);
					gwdGrourp.devGrourp = new ArrayList<DevInfo>();
					for (int j = 0; j < buildGroupUserInfo.size(); j++) {
						gwdGrourp.devGrourp.add(buildGroupUserInfo.get(j).getMasterDeviceInfo());
					}
					gwdGrourps.add(gwdGrourp);
				}
			}
			for(int i=0; i<lnkgModuleConfigExports.size(); i++){
				//是否为虚拟设备
				isChecked = lnkgModuleConfigExports.get(i).label;
				// Treated as a group module only when the group list exists and selectType is 2.
				isGroup = lnkgModuleConfigExports.get(i).group != null && lnkgModuleConfigExports.get(i).selectType == 2;
				// 设备条件数据
				GroupInfo groupinfo = new GroupInfo();
				groupinfo.linExport = lnkgModuleConfigExports.get(i);
				groupData.add(groupinfo);
				devChildeData.add(getAllDevByType(lnkgModuleConfigExports.get(i), devList, i));
				
				// Config items are shown for virtual modules, or for real ones with at least one
				// matching device. Otherwise an empty list keeps the indexes aligned.
				if(lnkgModuleConfigExports.get(i).configs != null && (!groupData.get(i).linExport.isRealDevice() || devChildeData.get(i).size() > 0)){
					extraChildData.add(lnkgModuleConfigExports.get(i).configs);
				}else{
					extraChildData.add(new ArrayList<LnkgConfigItemExport>());
				}
				//图片资源
				if(linkageRuleExport.config.then_image != null && linkageRuleExport.config.then_image.size() > i){
					groupinfo.imgPath = linkageRuleExport.config.then_image.get(i);
				}
				groupinfo.devNum = devChildeData.get(i).size();
				
				//默认选中设备处理
				if(groupData.get(i).linExport.selectDevcieSn == null){
					groupData.get(i).linExport.selectDevcieSn = new ArrayList<Long>();
				}
				if(isCreate){
					//虚拟设备,或适用设备类型包含刷光灯，组数据只能有一个，直接选中即可
					if(isGroup && !isChecked){
						//处理组
						if (groupData.get(i).linExport.group.isEmpty() && gwdGrourps.size() > 0 && gwdGrourps.get(0) != null && gwdGrourps.get(0).dev != null &&
								gwdGrourps.get(0).devGrourp != null && gwdGrourps.get(0).devGrourp.size() > 0 &&
								gwdGrourps.get(0).devGrourp.get(0) != null){
							LnkgGwGroup lnkgGwGroup = new LnkgGwGroup();
							lnkgGwGroup.gwsn = gwdGrourps.get(0).dev.sn;
							lnkgGwGroup.gid = new ArrayList<Integer>();
							lnkgGwGroup.gid.add(Integer.valueOf(gwdGrourps.get(0).devGrourp.get(0).group_id));
							LnkgGwGroupExport export = new LnkgGwGroupExport(lnkgGwGroup);
							groupData.get(i).linExport.group.add(export);
						}
					}else{
						//当设备列表为空时，处理设备
						if(groupData.get(i).linExport.selectDevcieSn.size() <= 0){
							if(devChildeData.get(i).size() > 0 && devChildeData.get(i).get(0) != null && devChildeData.get(i).get(0).devInfo != null){
								groupData.get(i).linExport.selectDevcieSn.clear();
								devChildeData.get(i).get(0).isSelect = true;
								groupData.get(i).linExport.selectDevcieSn.add(devChildeData.get(i).get(0).devInfo.sn);
							}
						}else{
							//设备列表不为空时
							setSelectDevSn(i);
						}
					}
				}else{
					// Edit mode: drops selected serials that no longer match a device in this
					// module.
					setSelectDevSn(i);
					if(isGroup){
						// No gateway has groups any more, so every saved group selection is
						// dropped.
						if(gwdGrourps.size() <= 0){
							groupData.get(i).linExport.group.clear();
						}else{
							ArrayList<LnkgGwGroupExport> groupExports = new ArrayList<LnkgGwGroupExport>();
							// Iterates over a copy (and a copy of gid below) so entries can be
							// removed from the real lists inside the loop.
							groupExports.addAll(groupData.get(i).linExport.group);
							for(LnkgGwGroupExport export: groupExports){
								int j = 0;
								for (j = 0; j < gwdGrourps.size(); j++) {
									if(gwdGrourps.get(j).dev.sn == export.gwsn){
										for(int gid: new ArrayList<Integer>(export.gid)){
											int k = 0;
											for (k = 0; k < (gwdGrourps.get(j).devGrourp != null ?gwdGrourps.get(j).devGrourp.size(): 0); k++) {
												if(gid == (gwdGrourps.get(j).devGrourp.get(k).group_id)){
													break;
												}
											}
											// The group id was not found among the gateway's
											// current groups, so it is removed. An entry left with
											// no ids is removed as a whole.
											if(k >= gwdGrourps.get(j).devGrourp.size()){
												export.gid.remove(Integer.valueOf(gid));
											}
										}
										if(export.gid == null || export.gid.size() <= 0){
											groupData.get(i).linExport.group.remove(export);
										}
										break;
									}	
								}
								if(j >= devChildeData.get(i).size()){
									groupData.get(i).linExport.group.remove(export);
								}
							}
						}
					}
				}
			}
		}
	}
	/**设置设备选项是否选中*/
	private void setSelectDevSn(int i){
		// Keeps only selected serials found among this module's devices. For example, selected
		// [10, 20] with devices [10, 30] becomes [10]; no devices clears the list.
		if (devChildeData.get(i).size() <= 0) {
			groupData.get(i).linExport.selectDevcieSn.clear();
		} else {
			ArrayList<Long> deletSn = new ArrayList<Long>();
			deletSn.addAll(groupData.get(i).linExport.selectDevcieSn);
			for (long dSn : deletSn) {
				int j = 0;
				for (j = 0; j < devChildeData.get(i).size(); j++) {
					if (devChildeData.get(i).get(j).devInfo.sn == dSn) {
						break;
					}
				}
				if (j >= devChildeData.get(i).size()) {
					// The cast makes remove(Object) run instead of remove(int index).
					groupData.get(i).linExport.selectDevcieSn.remove((Long)dSn);
				}
			}
		}
	}
	/**获取设备信息列表，把刷光设备转换为虚拟信息*/
	private void getAllDevInfoVirtual(){
		devList = new ArrayList<DevInfo>();
		ArrayList<DevInfo> allDevInfo = UserManager.getAllDevInfo(false);
		if(allDevInfo != null){
			for(DevInfo info: allDevInfo){
				devList.add(info);
				// After each device, adds one virtual entry per slave, taken from the first
				// num_slave elements of objs.
				for(int i=0; i< info.num_slave; i++){
					Slave slave = (Slave) info.objs[i];
					devList.add(info.buildRFSlaveVirtualLkDev(slave));
				}
			}
		}
	}
	
	/**根据配置获取对应的设备信息*/
	private ArrayList<DevChildInfo> getAllDevByType(LnkgModuleConfigExport moduleConfigExport,List<DevInfo> devinfolist, int index){
		// Matches a device when its sub_type is a key of deviceTypes and the key's ext list is
		// null, empty, or contains its ext_type. For example, {5: [1,2]} accepts sub_type 5 with
		// ext_type 2 and rejects ext_type 3.
		ArrayList<DevChildInfo> list = new ArrayList<DevChildInfo>();
		if (moduleConfigExport != null && moduleConfigExport.deviceTypes != null) {
			for (DevInfo info : devinfolist) {
				if (moduleConfigExport.deviceTypes.containsKey(info.sub_type)) {
					ArrayList<Integer> ext_list = moduleConfigExport.deviceTypes.get(info.sub_type);
					if (((ext_list != null && ext_list.size() > 0 && ext_list.contains(info.ext_type)) || ext_list == null
							|| (ext_list != null && ext_list.size() <= 0))) { // 筛选子模块中不需要的设备类型
						// 排除没有安装取证和正在安装取证的子设备
						if (info.is_slave && (info.obj_status == 0 || info.obj_status == 1)) {
							continue;
						}
						DevChildInfo childdata = new DevChildInfo();
						childdata.devInfo = info;
						if(linkageRuleExport.config.then_image != null && linkageRuleExport.config.then_image.size() > index){
							childdata.imgPath = linkageRuleExport.config.then_image.get(index);
						}
						//设备是否选中
						if(moduleConfigExport.selectDevcieSn != null && moduleConfigExport.selectDevcieSn.contains(info.sn)){
							childdata.isSelect = true;
						}
						list.add(childdata);
					}
				}
			}
		}
		return list;
	}

	/**
	 * 获取View 头，用于 适配ListView
	 * @return
	 */
	private View getHeaderView(){
		View view = LayoutInflater.from(this).inflate(R.layout.rule_header_view, listDev, false);
		LinearLayout linBar = (LinearLayout) view.findViewById(R.id.lin_bar);
		LinearLayout linTop1 = (LinearLayout) view.findViewById(R.id.linTop1);
		TextView centertxt_module_des = (TextView) view.findViewById(R.id.centertxt_module_des);
		if (null != linkageRuleExport) {
			linBar.setBackgroundColor(main_color);
			if(null != moduleDesc && moduleDesc.length > 1){
				// Trims the text and removes one trailing punctuation character, so " turn on
				// light." shows as "turn on light".
				centertxt_module_des.setText(moduleDesc[1].trim().replaceAll("\\p{P}$", ""));
			}else{
				centertxt_module_des.setText(getString(R.string.module_des_then));
			}
			centertxt_module_des.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			setImgShow(linTop1, linkageRuleExport);
		}
		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null && data.getExtras() != null){
			Bundle extras = data.getExtras();
			// Missing position extras read as 0. Both positions are bounds-checked before the
			// returned value list is stored on the config item.
			int groupPosition = extras.getInt("groupPosition");
			int childPosition = extras.getInt("childPosition");
			if((extraChildData.size() > groupPosition) &&
					(extraChildData.get(groupPosition).size() > childPosition) && 
					extraChildData.get(groupPosition).get(childPosition) != null){
				extraChildData.get(groupPosition).get(childPosition).setValue = extras.getIntegerArrayList("value");
			}
			if(listAdapter != null){
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 设置设备图片
	 * @param linTop
	 * @param rule
	 */
	private void setImgShow(LinearLayout linTop, LnkgRuleExport rule) {
		// Five images per row, with side spacing of a quarter of the image size.
		int imgRow = 5;
		int height = LinkageViewByScreenUtils.getModulesStaggItemIfImgWidith();
		int spac = height/4;
		
		setDevImgs(linTop, imgRow, rule.config.then_image, height, spac);
	}

	private void setDevImgs(LinearLayout linTop, int imgRow, ArrayList<String> imgPaths, int width, int spac) {
		if (null == imgPaths)
			return;
		
		linTop.removeAllViews();
		// For example, 12 paths give rowCount 2 and residue 2: two full rows of five, then a row
		// of two.
		int rowCount = imgPaths.size() / imgRow;
		int residue = imgPaths.size() % imgRow;

		for (int i = 0; i < rowCount; i++) {
			LinearLayout linContent = new LinearLayout(this);
			ModuleDevsImgs modulesDevImgs = new ModuleDevsImgs();
			modulesDevImgs.imgPaths = new ArrayList<String>();
			for (int j = 0; j < imgRow; j++) {
				int index = i * imgRow + j;
				String path = imgPaths.get(index);
				modulesDevImgs.imgPaths.add(path);
				addDevImgs(linContent, modulesDevImgs.imgPaths.get(j), width, spac);
			}
			linTop.addView(linContent);
		}

		if (residue > 0) {
			LinearLayout linContent = new LinearLayout(this);
			ModuleDevsImgs modulesDevImgs = new ModuleDevsImgs();
			modulesDevImgs.imgPaths = new ArrayList<String>();
			for (int m = 0; m < residue; m++) {
				int index = rowCount * imgRow + m;
				String path = imgPaths.get(index);
				modulesDevImgs.imgPaths.add(path);
				addDevImgs(linContent, modulesDevImgs.imgPaths.get(m), width, spac);
			}
			linTop.addView(linContent);
		}
	}
	/**添加设备图片*/
	private void addDevImgs(LinearLayout linContent, String imgPath, int width, int space) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.height = width;
		// Each image is square at width, and its slot is widened by space on both sides.
		params.width = width + space * 2;
		params.gravity = Gravity.CENTER_HORIZONTAL;

		ImageView imageView = new ImageView(this);
		bitmapUtil.display(imageView, imgPath);
		imageView.setLayoutParams(params);
		// Tints every image white to fit the header bar.
		imageView.setColorFilter(getResources().getColor(R.color.white));
		// 设备图片布局 居中
		linContent.setGravity(Gravity.CENTER_HORIZONTAL);
		linContent.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		linContent.addView(imageView);
	}

	/**所有模块都没有可用设备时显示脚布局*/
	private boolean isShowFooterView(){
		// True when every module has no devices, and also when there are no modules at all.
		for(int i=0; i<devChildeData.size(); i++){
			if(devChildeData.get(i).size() != 0){
				return false;
			}
		}
		return true;
	}
	
	/**设置无设备状态及完成按钮颜色*/
	private void setNoneDev(boolean isNoneDev){
		this.isNoneDev = isNoneDev;
		// The complete button is shown at reduced opacity while no devices exist.
		int nextColor = getResources().getColor(R.color.white);
		if(isNoneDev){
			nextColor = getResources().getColor(R.color.white_60);
		}
		textBtn2.setTextColor(nextColor);
	}
	
	/**获取脚布局*/
	private View getNoneDevView(){
		View view = LayoutInflater.from(this).inflate(R.layout.rule_none_dev_footer_view, listDev, false);
		LinearLayout lin_none_dev = (LinearLayout) view.findViewById(R.id.lin_none_dev);
		TextView desp = (TextView) view.findViewById(R.id.tv_none_dev_desp);
		// The list of missing devices is built only when the rule has triggers.
		if(linkageRuleExport != null && linkageRuleExport.config != null && linkageRuleExport.config.triggers != null){
			initNoneDevLayout(lin_none_dev, setNoneDevsName(desp));
		}
		return view;
	}
	
	/**设置无设备名*/
	private int setNoneDevsName(TextView textView){
		// Joins the names of real-device modules with no devices, separated by "、". The last
		// separator is dropped before the list replaces "[@]" in the template. Returns how many
		// names were added.
		String name = "";
		int countDev = 0;
		for(int i=0; i<groupData.size(); i++){
			if (groupData.get(i) != null
					&& groupData.get(i).devNum == 0
					&& groupData.get(i).linExport.isRealDevice()) {
				name = name + groupData.get(i).linExport.deviceName + "、";
				countDev++;
			}
		}
		if(name != null && !name.isEmpty()){
			name = getString(R.string.linage_likely_miss).replace("[@]", name.substring(0, name.length() - 1));
		}
		textView.setText(name);
		return countDev;
	}
	
	/**初始化NoneDevLayout*/
	private void initNoneDevLayout(LinearLayout linear,int countDev){
		if(linear != null || countDev > 0){
			int imgRow = 4;//图标列数
			// Four icons per row. For example, 6 missing devices give ceil(6/4) = 2 rows, with 4
			// and 2 icons.
			int linearDevRows = (int) Math.ceil(countDev/(float)imgRow);
			int linBacSize = MyUtils.dip2px(getApplicationContext(), 48f);
			int imgIconSize = MyUtils.dip2px(getApplicationContext(), 38f);
			ArrayList<String> imgPaths = new ArrayList<String>();
			for(int i=0; i<groupData.size(); i++){
				// Images are picked with the same test as setNoneDevsName, so the icons follow the
				// order of the names.
				if(groupData.get(i) != null && groupData.get(i).devNum == 0 &&
						groupData.get(i).linExport.isRealDevice() && linkageRuleExport.config.then_image != null && linkageRuleExport.config.then_image.size() > i){
					imgPaths.add(linkageRuleExport.config.then_image.get(i));
				}
			}

			for (int i = 0; i < linearDevRows; i++) {
				LinearLayout linearDev = new LinearLayout(this);
				linearDev.setOrientation(LinearLayout.HORIZONTAL);
				linearDev.setGravity(Gravity.CENTER_HORIZONTAL);
				linearDev.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
				for (int j = i * imgRow; (j < countDev) && (j < (i + 1) * imgRow); j++) {
					LinearLayout linearBac = new LinearLayout(this);
					linearBac.setGravity(Gravity.CENTER);
					
					LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(linBacSize, linBacSize);
					int mTopButtomMagin = MyUtils.dip2px(getApplicationContext(), 12f);
					params.setMargins(mTopButtomMagin, 0, mTopButtomMagin, mTopButtomMagin);
					linearBac.setLayoutParams(params);
					linearBac.setBackgroundResource(R.drawable.shape_circle_full_grey_color);

					ImageView imgView = new ImageView(this);
					imgView.setScaleType(ImageView.ScaleType.FIT_XY);
					// An icon whose image is missing stays an empty grey circle.
					if(imgPaths.size() > j){
						bitmapUtil.display(imgView, imgPaths.get(j));
					}
					imgView.setColorFilter(Color.WHITE);
					imgView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(imgIconSize, imgIconSize));
					linearBac.addView(imgView);
					
					linearDev.addView(linearBac);
				}
				linear.addView(linearDev);
			}
		}
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int result) 
	{
		super.CallbackHandler(event, obj_handle, result);

		System.out.println("-----xxxddd tester-" + "obj_handle: "+ Integer.toHexString(obj_handle) + ", event: " + event);
		
		// Events 2105 and 2118 rebuild the lists from the current device data; event 2133 shows a
		// message and closes the screen.
		switch (event) 
		{
			case 2105:
			case 2118:
				refreshUI();
				break;
			case 2133:
				AlertToast.showAlert(SetModulesExecutiveActivity.this, getString(R.string.linage_scanqr_nolink_server));
				finish();
				break;
		}
	}
}
