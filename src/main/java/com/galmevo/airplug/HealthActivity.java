/*
 * Shows the health-tracking family members of one device, found by the integer handle passed in
 * the launching Intent. onCreate reads the handle and the ShowTitle flag and looks up the DevInfo.
 * Each onResume calls init, which asks CLib to query the member list. The result comes back later
 * through CallbackHandler event 1101, which fetches the array into the shared member field and
 * refreshes the adapter; the adapter and its click listeners read that same field directly.
 * Long-press actions send changes through CLib.ClMemberConfig, and events 1103 and 4 then run init
 * again to reload the list.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HealthMemberInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public  class HealthActivity extends BaseActivity{
	private AreaListAdapter myAreaAdapter;
	/**
	 * Null until the first get_member_list call, which replaces a missing or empty result with a
	 * zero-length array.
	 */
	HealthMemberInfo  [] member;
	/**
	 * Stays 0 when the Intent has no extras, so CLib.DevLookup is then called with 0.
	 */
	int handle=0;
	private ListView list;
	private TextView tex_menbers;
	DevInfo dev = null ;
	private Bundle Extras;
	private TextView text_alarm_num;
	private ImageView image_alarm_icon;
	/**
	 * True means the activity title bar is shown and the in-page banner layout is hidden.
	 */
	private boolean ShowTitle=true;
	private LinearLayout env_lin;
	private RelativeLayout layout_no_content;
	private RelativeLayout rel_banner_bg;
	private RelativeLayout layout_title_bg;
	private TextView tex_no_content;
	private TextView text_no_content;
	
	@Override
	protected void initSubView()
	{
		list=(ListView)findViewById(R.id.list);
		env_lin=(LinearLayout)findViewById(R.id.LinearLayout_page_equipment_list_envinfo);
		rel_banner_bg=(RelativeLayout)findViewById(R.id.RelativeLayout_page_list);
		
		layout_no_content= (RelativeLayout) findViewById(R.id.RelativeLayout_page_list_no_content);
		text_no_content=(TextView) findViewById(R.id.TextView_page_list_no_content);
		text_alarm_num=(TextView) findViewById(R.id.TextView_page_list_alarm_num);
		image_alarm_icon=(ImageView)findViewById(R.id.ImageView_page_list_alert);
		// Looks up the same id as rel_banner_bg, so both fields refer to one banner layout;
		// tex_no_content and text_no_content also share one id.
		layout_title_bg = (RelativeLayout)findViewById(R.id.RelativeLayout_page_list);
		tex_menbers = (TextView)findViewById(R.id.bin_phone_tip);
		tex_no_content=(TextView) findViewById(R.id.TextView_page_list_no_content);
	
		setSubViewOnClickListener(image_alarm_icon);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);

		setTitle(this.getString(R.string.health));
		
		// The adapter is attached while member is still null; getCount returns 0 until the list
		// arrives.
		myAreaAdapter = new AreaListAdapter(this);
        list.setAdapter(myAreaAdapter);
        
		Extras=getIntent().getExtras();
		if(Extras!=null) {
			handle=Extras.getInt("handle", 0);
			ShowTitle=Extras.getBoolean("ShowTitle", true);
		}
		dev=CLib.DevLookup(handle);
        // The title add button is created only for devices with has_belter; otherwise the
        // placeholder text is set here, and init later makes the placeholder visible.
        if(dev!=null&&dev.has_belter) {
        	initAddButton();
        }else{
        	layout_title_bg.setVisibility(View.VISIBLE);
        	tex_no_content.setText(this.getString(R.string.health_unsurport_health));
        }
        this.setTitleVisibility(ShowTitle);
        if(ShowTitle) layout_title_bg.setVisibility(View.GONE);
        else layout_title_bg.setVisibility(View.VISIBLE);
    }
	
	 @Override
	 protected void onStart() {
		 super.onStart();
		 // Uses the dev found in onCreate, so the alarm badge shows the unread count from that
		 // lookup.
		 showAlarmMsg();
	 }
	 
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so the list reloads after returning from the add, edit or chart
		// screens.
		init();
		if(ShowTitle==false&&dev!=null){
				initEnvInfo(rel_banner_bg,env_lin, handle, MyUtils.FormatSn(dev.sn), dev.vendor_id);
		}
	}
	
	/**
	 * Swaps between the list and the placeholder. When showing the placeholder, a null info keeps
	 * the earlier text; when hiding it, info is ignored.
	 */
	private void showLayoutNoContent(boolean isShow,String info){
		if (isShow) {
			list.setVisibility(View.GONE);
			layout_no_content.setVisibility(View.VISIBLE);
			if (info != null) {
				 text_no_content.setText(info);
			}
		} else {
			list.setVisibility(View.VISIBLE);
			layout_no_content.setVisibility(View.GONE);
		}
	}
	 @Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v==null) return;
		switch(v.getId()){
	    case R.id.ImageView_page_list_alert:
	    	onClickAlarm(v);
	    	break;
		}
    }
	
	/**
	 * 报警记录
	 */
	public void onClickAlarm(View v){
        Intent i=new Intent();
        i.setClass(this, AlarmLogDetailListActivity.class);
        i.putExtra("handle", handle);
        startActivity(i);
    }
	
	/**
	 * Both badge views are hidden first, so a stale badge disappears when dev is null or the count
	 * drops to 0.
	 */
	private void showAlarmMsg(){
		image_alarm_icon.setVisibility(View.GONE);
		text_alarm_num.setVisibility(View.GONE);
		if(dev==null) return;
		if(dev.unreadLogs>0){
			image_alarm_icon.setVisibility(View.VISIBLE);
			text_alarm_num.setVisibility(View.VISIBLE);
			// Counts above 99 are capped: 150 shows "99+", while 7 shows "7".
			text_alarm_num.setText(""+(dev.unreadLogs>99?"99+":dev.unreadLogs)); // 叹号是报警日志的记录
		}
	}
	
	private void initAddButton() {
		addTitleButton(R.drawable.controls_com_add_button_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: login type, then online state, then member capacity. The
				// capacity check is skipped while member is still null. For example, with a limit
				// of 8 and 8 members loaded, the toast is shown.
				if(!DevInfo.checkLoginType(handle, HealthActivity.this,HealthActivity.this.getBaseContext())) return;
				if(dev==null||dev.is_online==false) {
					AlertToast.showAlert(HealthActivity.this, HealthActivity.this.getString(R.string.sys_dev_offline));
					return;
				} 
				if(member!=null&&member.length>=HealthActivity.this.ConfigUtils.getCLibInfo().limit.max_belter_user){
					AlertToast.showAlert(HealthActivity.this, HealthActivity.this.getString(R.string.health_full_member));
					return;
				}
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				// Action 1 opens the member screen in add mode; the edit path sends 2.
				bundle.putInt("action", 1);
				bundle.putInt("handle", handle);
                intent.putExtras(bundle);
                intent.setClass(HealthActivity.this, HealthMemberAddActivity.class);
                startActivity(intent);

			}
		});
	}
	
	public void init() {	
		// Resets to the list view first, then looks up dev again so the online and support checks
		// use current state. If dev is null, the list stays visible with whatever data it had.
		showLayoutNoContent(false,"");
		dev=CLib.DevLookup(handle);
		if(dev!=null){
			if(!dev.is_online) showLayoutNoContent(true,this.getString(R.string.sys_dev_offline));
			else if (!dev.has_belter) showLayoutNoContent(true,this.getString(R.string.health_unsurport_health)); 
			else CLib.ClFamilyListQuery(handle);
		}
	}
	public void get_member_list() {
		member=CLib.ClFamilyListGet(handle);
		if(member==null||member.length==0){
			// Normalizing to an empty array keeps getCount and the add-button capacity check
			// working on length 0.
			member=new HealthMemberInfo[0];
			tex_menbers.setVisibility(View.GONE);
			showLayoutNoContent(true,HealthActivity.this.getString(R.string.health_no_member));
		}else {
			tex_menbers.setVisibility(View.VISIBLE);
			// Substitutes the count for the "X" placeholder in the string, e.g. 3 members turns
			// "X" into "3".
			tex_menbers.setText(this.getString(R.string.health_menber).replace("X",member.length+""));
		}
		myAreaAdapter.notifyDataSetChanged();
	}
	
	@SuppressLint("InflateParams")
	class AreaListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private final Context mContext;

		private AreaListAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return member==null?0:member.length;
		}

		@Override
		public Object getItem(int position) {
			// Valid only for positions below getCount, which is the range the ListView asks for.
			return member[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is offered; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_main, null);
				holder = new ViewHolder();
				holder.initViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			 
			// Recycled rows may carry GONE from an earlier position, so visibility is reset before
			// binding.
			holder.health_info.setVisibility(View.VISIBLE);
			holder.next_measure.setVisibility(View.VISIBLE);
			HealthMemberInfo member_tmp=member[position];
			if(member_tmp!=null){
				if(member_tmp.name!=null&&!member_tmp.name.isEmpty()){
					holder.title.setText(member[position].name); 
				}else holder.title.setText(HealthActivity.this.getString(R.string.appli_airheater_mode_no));
				int age=member_tmp.get_old();
				String info="";
				// Sex 0 takes the male branch and any other value the female one. Age picks the
				// icon: below 1, below 18, below 50, otherwise the oldest icon. For example, age
				// 17 with sex 0 gives health_boy.
				if(member_tmp.sex==0) {
					info+=HealthActivity.this.getString(R.string.health_man);
					if(age<1) holder.img.setImageResource(R.drawable.health_baby);
					else if(age<18) holder.img.setImageResource(R.drawable.health_boy);
					else if(age<50) holder.img.setImageResource(R.drawable.health_man);
					else holder.img.setImageResource(R.drawable.health_grandepa);
				}
				else {
					info+=HealthActivity.this.getString(R.string.health_woman);
					if(age<1) holder.img.setImageResource(R.drawable.health_baby);
					else if(age<18) holder.img.setImageResource(R.drawable.health_girl);
					else if(age<50) holder.img.setImageResource(R.drawable.health_woman);
					else holder.img.setImageResource(R.drawable.health_grandma);
				}
				info+="  "+member_tmp.get_old()+HealthActivity.this.getString(R.string.health_old);
				info+="  ";
				info+=member_tmp.height+"cm";
				info+="  ";
				// Weight is kept in tenths of a kilogram, so 655 shows as 65.5kg; height is shown
				// as-is in cm.
				info+=member_tmp.weight/10.0f+"kg";
				holder.health_info.setText(info);
				boolean is_current=member_tmp.is_current==1;
				if(is_current){
					holder.next_measure.setVisibility(View.VISIBLE);
					holder.next_measure.setText(HealthActivity.this.getString(R.string.health_next));
				}else holder.next_measure.setVisibility(View.GONE);
				
				// Listeners are attached again on every bind, so a recycled row acts on its
				// current position.
				addClickListener(holder,position);
				addLongClickListener(holder,position);
			}
			return convertView;
		}
		private void addClickListener(ViewHolder holder, final int position) {
			
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(HealthActivity.this,HealthMeasurCharActivity.class);
					Bundle bundle=new Bundle();
					// Reads the member array when the click happens, not when the row was bound.
					HealthMemberInfo dev_tmp=member[position];
					bundle.putInt("id", dev_tmp.id);
					bundle.putInt("handle", handle);
					bundle.putString("name", dev_tmp.name);
					bundle.putInt("height", dev_tmp.height);
					bundle.putInt("age", dev_tmp.get_old());
					// Sent as a boolean: true for any nonzero sex, which is the female branch
					// above.
					bundle.putBoolean("sex", dev_tmp.sex!=0);
					intent.putExtras(bundle);
					HealthActivity.this.startActivity(intent);
					
				}
			});
		}

		private void addLongClickListener(ViewHolder holder, final int position) {
			holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					CustomDialog mdialog;
					// The dialog items are matched by their label text, so the three strings must
					// stay distinct.
					mdialog = new CustomDialog(HealthActivity.this)
							.setTitle(member[position].name+"")
							.setCancelable(true)
							.setItems(
									new String[]{HealthActivity.this.getString(R.string.health_edit),
											HealthActivity.this.getString(R.string.health_set_next),
											HealthActivity.this.getString(R.string.health_delete)},
									new CustomDialogInterface.OnClickListener() {
										@Override
										public void onClick(CustomDialogInterface dialog, int which,
												CharSequence item) {
											HealthMemberInfo  member_tmp =member[position];
											if (item.equals(HealthActivity.this.getString(R.string.health_delete))) {
												 // Action 3 asks CLib to delete the member; the list
												 // only changes once a later event triggers init and
												 // the reload.
												 member_tmp.action=3;
												 CLib.ClMemberConfig(handle, member_tmp);
											}else if(item.equals(HealthActivity.this.getString(R.string.health_edit))){
									        	Intent intent=new Intent();
												Bundle bundle=new Bundle();
												bundle.putString("name", member_tmp.name);
												bundle.putInt("sex", member_tmp.sex);
												bundle.putInt("year", member_tmp.bd_year);
												// Bundle keys are used exactly as spelled here, so
												// the member screen must read the same strings.
												bundle.putInt("moth", member_tmp.bd_month);
												bundle.putInt("hight", member_tmp.height);
												bundle.putInt("weight", member_tmp.weight);
												bundle.putInt("id", member_tmp.id);
												bundle.putInt("current", member_tmp.is_current);
												bundle.putInt("action", 2);
												bundle.putInt("handle", handle);
												intent.putExtras(bundle);
												intent.setClass(HealthActivity.this, HealthMemberAddActivity.class);
												HealthActivity.this.startActivity(intent);
									        }else if (item.equals(HealthActivity.this.getString(R.string.health_set_next))) {
									        	boolean is_current=member_tmp.is_current!=0;
									        	// The update is sent only when the member is not
									        	// already current, setting action 2 together with
									        	// is_current 1.
									        	if(!is_current){
										        	member_tmp.is_current=1;
										        	member_tmp.action=2;
										        	CLib.ClMemberConfig(handle, member_tmp);
									        	}
									        } 
											// The dialog closes after any item, including when
											// set-next sends nothing.
											dialog.dismiss();
										}
									})
									.show();
							// Returning true consumes the long press, so the normal
							// click does not fire after the dialog opens.
							return true;
				}
				});
		}
	}
	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
		// The object handle is logged in 8-digit hex.
		Log.CLib.i(String.format("Recv message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		// The base class handles the event before the screen-specific cases below.
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.i("Recv a mesage, event = " + event);
		switch (event) {
			case 2:
				// Event 2 shows the offline placeholder, and event 3 hides it again.
				showLayoutNoContent(true,this.getString(R.string.sys_dev_offline));
				break;
			case 3:
				showLayoutNoContent(false,"");
				break;
			// Event 1103 shows a success toast and then continues into the event 4 code,
			// re-running init and so starting a fresh member query.
			case 1103:
				AlertToast.showAlert(this, this.getString(R.string.common_success));
				// falls through to refresh
			case 4:
	        	init();
				break;
			case 30:
				// Looks up dev again before rebuilding the environment banner; nothing happens if
				// the handle no longer resolves.
				dev=CLib.DevLookup(handle);
				if(dev!=null)
					initEnvInfo(rel_banner_bg,env_lin, handle, MyUtils.FormatSn(dev.sn), dev.vendor_id);
			break;
			case 502:
				// Event 502 refreshes only the alarm badge, using the current dev.
				showAlarmMsg();
				break;
			case 1101:
	            // Event 1101 is where the queried member list is actually read and shown.
	            get_member_list();
				break;
			case 1104:
				AlertToast.showAlert(this, this.getString(R.string.common_fail));
			break;
			default:
				break;
		}
	}
	
    @Override
    public void onStop()  {
          // Only passes the call to the base class.
          super.onStop();
    }
   
	/**
	 * Holds the five row views found once per inflated row; if it is given a null view, every
	 * field stays null.
	 */
	public class ViewHolder {
		RelativeLayout bar;
        TextView title,health_info,next_measure;
        ImageView img;
        public void initViewHolder(View view)
    	{
    		if(view == null)
    		{
    			return;
    		}
    		title=(TextView) view.findViewById(R.id.txt_list_defualt_desp1);//标题
    		health_info=(TextView) view.findViewById(R.id.txt_list_defualt_desp2);
    		next_measure=(TextView) view.findViewById(R.id.txt_list_defualt_state);//状态，如下次测量
			img=(ImageView) view.findViewById(R.id.img_list_defualt);
			bar=(RelativeLayout) view.findViewById(R.id.rel_list_defualt);
    	  }
    }
}
