/*
 * Shows the scenes of one device as a checkbox list and links at most one of them to an alarm
 * equipment object. onCreate reads handle and eq_handle from the extras, and initViews attaches
 * the adapter before initData fills scenes and scene_id. A row is checked when its scene_handle
 * equals scene_id. A checkbox click calls ClEqLinkageSceneSet or ClEqLinkageSceneDel, updates
 * scene_id and redraws the list, and every library callback reruns initData.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AlarmInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Scene;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;

public class SecurityLinkScene  extends BaseActivity{
	private Bundle Extras;
	private ListView list_scene;
	private DevInfo dev;
	SceneAdapter scene_adapter;
	/**
	 * Handle of the scene linked to the alarm, read from AlarmInfo.scene; set to 0 after an
	 * unlink.
	 */
	int scene_id;
	int eq_handle;
	RelativeLayout air_tip;
	private UserDefinedIconManager udiManager;
	private int handle =0;
	/**
	 * Stays null until DevLookup finds the device; getCount then reports 0 rows, so getView is
	 * never asked for an index.
	 */
	Scene [] scenes =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		setTitle(getString(R.string.scene_link));
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			eq_handle = Extras.getInt("eq_handle", 0);
		}
		udiManager = UserDefinedIconManager.getInstance(this, handle);
		initViews();
		initData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
    }
	
	@Override
	protected void initSubView() {
		super.initSubView();
		air_tip = (RelativeLayout)findViewById(R.id.RelativeLayout_page_list);
	}
	/**
	 * air_tip is assigned in initSubView, so that must have run before this method hides it.
	 */
	private void initViews() {
		findViewById(R.id.RelativeLayout_page_list).setVisibility(View.VISIBLE);
		list_scene = (ListView)findViewById(R.id.list);
		list_scene.setBackgroundResource(R.drawable.com_bank_bg);
		list_scene.setDivider(null);
		scene_adapter = new SceneAdapter(this);
		list_scene.setAdapter(scene_adapter);
		air_tip.setVisibility(View.GONE);
	}
	private void initData() {
		// The scene list is refreshed before the equipment lookup, so scenes still update when the
		// alarm lookup fails and returns early.
		dev =CLib.DevLookup(handle);
		if(dev!=null){
					scenes = dev.scenes;
					scene_adapter.notifyDataSetChanged();
		}
		Equipment eq;
		AlarmInfo alarm_info;
		eq = (Equipment)CLib.ObjLookupByHandle(eq_handle);
		if(eq==null){
			AlertToast.showAlert(this, getString(R.string.alarm_not_found));
			return;
		}
		alarm_info = eq.alarm_info;
		if (alarm_info==null){
			AlertToast.showAlert(this, getString(R.string.alarm_not_found));
			return;
		}
		scene_id = alarm_info.scene;
	}
	/**
	 * Opens the scene editor for this device with scene_action set to 1 in the same bundle.
	 */
	public void AddToSceneEdit(){
		Intent intent = new Intent(this,SceneEditActivity.class);
		Bundle  add_bundle= new Bundle();
		add_bundle.putInt("handle", handle);
		add_bundle.putInt("scene_action",1);
		intent.putExtras(add_bundle);
		this.startActivity(intent);
	}
	
	@Override
	public void CallbackHandler(final int event, final int arg0, final int arg1) {
		super.CallbackHandler(event,arg0,arg1);
		// Reloads on every callback, whatever event it carries.
		initData();
	}
	class SceneAdapter extends BaseAdapter{
		private final LayoutInflater mInflater;
		private final Context mContext;

		private SceneAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		public int getCount() {
			return scenes == null ? 0 : scenes.length;
		}
		
		public Object getItem(int position) {
			return scenes[position];
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.liststyle_main, null);
                holder = new ViewHolder();
                holder.bar = (View)convertView.findViewById(R.id.rel_list_defualt);
                holder.img = (ImageView) convertView.findViewById(R.id.img_list_defualt);
                holder.txt_desp_line1 = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp1);
				holder.txt_desp_line2 = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp2);
				holder.check_box = (CheckBox)convertView.findViewById(R.id.check_box);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }   
            // The custom icon manager takes priority; the default image from img_resv is used only
            // when getInstance returned null.
            Scene remote = scenes[position];
            if(udiManager != null){
            	udiManager.setHolderImage(holder.img, remote);
            }else{
            	holder.img.setImageResource(Scene.getDefaultSceneImg(remote.img_resv));
            }
            holder.txt_desp_line1.setText(remote.scene_name);
            holder.check_box.setVisibility(View.VISIBLE);
            // Both branches set the state because a recycled row keeps its old check mark. For
            // example, with scene_id 0x12 only the row whose scene_handle is 0x12 shows checked.
            if(scene_id==scenes[position].scene_handle)
				holder.check_box.setChecked(true);
			else
				holder.check_box.setChecked(false);
            addClickListener(holder, position, remote);
            addLongClickListener(holder, position, remote);
           
			return convertView;
		}
		/**
		 * The listener is attached again on every bind, so a recycled row acts on its current
		 * position rather than the one it was first built for.
		 */
		private void addClickListener(final ViewHolder holder, final int position, Scene scene){
			holder.check_box.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					int ret,scene_handle;
					// isChecked already reflects the state after the click. Checking a row
					// replaces scene_id, so after the redraw the previously linked row shows
					// unchecked.
					if(holder.check_box.isChecked()){
						scene_id = scenes[position].scene_handle;
						ret = CLib.ClEqLinkageSceneSet(eq_handle, scene_id);
						Log.CLib.i(String.format("关联情景：ret=%d, scene_handle=0x%08x", ret, scene_id));
					}
					else{
						// Unlinking sends the current scene_id, which equals the clicked row's
						// handle when that row was the checked one.
						scene_handle=scene_id;
						ret = CLib.ClEqLinkageSceneDel(eq_handle, scene_id);
						Log.CLib.i(String.format("取消关联情景：ret=%d, scene_handle=0x%08x", ret, scene_handle));
						scene_id = 0;
					}
					// A return of 0 means success. Only then is the list redrawn from the new
					// scene_id.
					if(ret == 0){
						scene_adapter.notifyDataSetChanged();
						AlertToast.showAlert(SecurityLinkScene.this, getString(R.string.common_success));
					}else{
						AlertToast.showAlert(SecurityLinkScene.this, getString(R.string.common_fail));
					}
				}
			});
		}
		private void addLongClickListener(ViewHolder holder, final int position, Scene scene){
			holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning false leaves the long click unconsumed, so normal click handling
					// still applies.
					return false;
				}
			});
		}
	}
	public class ViewHolder {
		View bar;
		TextView txt_desp_line1;
		TextView txt_desp_line2;
		ImageView img;	
		CheckBox check_box;
	}
	
}
