/*
 * Screen for one device's firmware upgrade, selected by the "dev_upgrade_handle" extra. onCreate
 * loads the layout and DevUpgradeInfo. init then looks up the device, its update handle and its
 * upgrade state, and upgrade_way fills the views for one of three cases: unknown device, upgrade
 * offered, or already current. Confirming the dialog asks CLib to set the update. CallbackHandler
 * then moves the progress dialog through the library's later messages, ending with a toast; on
 * success it also resets the stored state and closes the screen.
 */
package com.galmevo.airplug;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.DevUpgradeInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.Arrays;
import java.util.List;

public class DevControlledUpgradeActivity  extends BaseActivity{

	DevInfo dev;
	
	 ImageView ivUpgradeDev;
	 TextView tvDevType;
	 TextView tvVersion;
     TextView tvPublishTime;
     LinearLayout llDevDetail;
     TextView devDetailTitle;
     TextView tvNonsupportAutoUpgrade;
     Button btUpgradeSubmit;
     ProgressDialog pDialog;
    
	/**
	 * Read from the intent; 0 when the extra is absent.
	 */
	private int devHandle = 0;
	/**
	 * The handle passed to ClSetDevUpdate and ClDevUpdateNow, obtained from DevUpgradeInfo for
	 * devHandle.
	 */
	int devSlaveHandle = 0;
	
	private DevStateInfo devStateInfo;
	private SlaveStatInfo slaveinfo;
	private DevUpgradeInfo devUpgradeInfo;
	@Override
	protected void initSubView()
	{
		ivUpgradeDev=(ImageView)findViewById(R.id.ready_to_upgrade_dev);
		tvDevType=(TextView)findViewById(R.id.dev_type);
		tvVersion= (TextView) findViewById(R.id.version);
	    tvPublishTime= (TextView) findViewById(R.id.publish_time);
	    llDevDetail = (LinearLayout) findViewById(R.id.dev_detail_layout);
	    devDetailTitle = (TextView) findViewById(R.id.dev_detail_title);
	    tvNonsupportAutoUpgrade = (TextView) findViewById(R.id.nonsupport_auto_upgrade);
	    btUpgradeSubmit = (Button) findViewById(R.id.dev_upgrade_submit);
	}
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
	    setContentView(R.layout.dev_controlled_upgrade);
	    // Requires the intent to carry extras; a missing handle key falls back to 0.
	    devHandle = getIntent().getExtras().getInt("dev_upgrade_handle", 0); 
	    devUpgradeInfo=DevUpgradeInfo.getInstance(this);
	    init();
    }
	
	public void init(){
		
		devDetailTitle.setText(getString(R.string.firmware_feature));
			
		dev = CLib.DevLookup(devHandle);
		devSlaveHandle= devUpgradeInfo.getUpgradeDevObjhandle(devHandle);
		devStateInfo=devUpgradeInfo.getUpgradeDevInfo(devHandle);
		
		StringBuffer sb = new StringBuffer();
		// The title reads " nickname - upgrade text" when the device has a non-empty nickname, and
		// just the upgrade text otherwise.
		if(dev!= null&&!dev.nickname.equals("")){
			sb.append(" ").append(dev.nickname).append(" ").append("-").append(" ").append(getString(R.string.dev_firmware_upgrade));
		}else{
			sb.append(getString(R.string.dev_firmware_upgrade));	
		}
		if(dev!= null&& dev.objs!=null){
			// The installed version comes from the slave at idx_slave and is shown when no upgrade
			// is offered.
			slaveinfo= CLib.clLookupSlaveStatInfo(((Slave)dev.objs[dev.idx_slave]).handle);	
		}

		setTitle(sb.toString());
		upgrade_way();
	}
	
	public void upgrade_way(){
		if(dev!=null){
			ivUpgradeDev.setBackgroundResource(DevInfo.getDevImg(dev.sub_type));
			tvDevType.setText(getDevType(dev.sub_type));
			// An upgrade is offered only when state exists with can_update set and the device is
			// online and logged in. Otherwise the installed version, or nothing, is shown along
			// with the "latest version" text.
			if(devStateInfo!=null&&devStateInfo.can_update&&dev.is_online&&dev.is_login){
				tvVersion.setText(getString(R.string.version_num)+devStateInfo.new_version);
				tvPublishTime.setText(getString(R.string.publish_time)+devStateInfo.release_date);	
				addDevNewFeature();
				// With auto update the button starts the upgrade flow; without it the button only
				// closes the screen, and the notice text explains why.
				if(devStateInfo.can_auto_update){
					tvNonsupportAutoUpgrade.setVisibility(View.GONE);
					btUpgradeSubmit.setText(getString(R.string.advlevel));
				}else{
					tvNonsupportAutoUpgrade.setText(getString(R.string.can_not_auto_upgrade));
					btUpgradeSubmit.setText(getString(R.string.known));
				}
				setAutoUpgradeOnclikListener(btUpgradeSubmit,devStateInfo.can_auto_update);
			}else{
				if(slaveinfo!= null){
					tvVersion.setText(getString(R.string.version_num)+slaveinfo.softVersion);
				}else{
					tvVersion.setVisibility(View.GONE);
				}				
				tvPublishTime.setText(getString(R.string.is_last_version));
				llDevDetail.setVisibility(View.GONE);
				btUpgradeSubmit.setVisibility(View.GONE);
				tvNonsupportAutoUpgrade.setVisibility(View.GONE);
			}
		}else{
			ivUpgradeDev.setBackgroundResource(R.drawable.device_unknown);
			tvDevType.setText(getString(R.string.upgrade_unknown_dev));
			tvVersion.setVisibility(View.GONE);
			tvPublishTime.setVisibility(View.GONE);
			llDevDetail.setVisibility(View.GONE);
			btUpgradeSubmit.setVisibility(View.GONE);
			tvNonsupportAutoUpgrade.setVisibility(View.GONE);
		}
	}
	
	private void addDevNewFeature()
	{
		if(devStateInfo == null) {
			return;
		}
		
		// The detail area is made visible before the description checks, so its title shows even
		// when there are no feature lines.
		llDevDetail.setVisibility(View.VISIBLE);
		devDetailTitle.setVisibility(View.VISIBLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		String strDesc = devStateInfo.release_desc;
		if(strDesc == null ||strDesc.equals("")) {
			return ;
		}
		
		List<String> descList = makeFeature(strDesc);
		if(descList == null || descList.size() <= 0) {
			return;
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each line of the release description becomes its own inflated row, with a 16 dp top
		// margin.
		lp.topMargin = MyUtils.dip2px(this, 16);
		int size = descList.size();
		for(int i = 0; i < size; i++) {
			TextView tv = (TextView) inflater.inflate(R.layout.dev_info_item, null);
			tv.setText(descList.get(i));
			llDevDetail.addView(tv, lp);
		}
	}
	/**
	 * 按换行拆分特性描述
	 * @param desc  数据
	 * @return 
	 */
	private List<String> makeFeature(String desc){
		// split removes trailing empty strings but keeps inner ones, so "a\n\nb" gives three rows
		// with a blank middle one. "\n" alone gives an empty list, which makes this return null.
		List<String> descList = Arrays.asList(desc.split("\n"));
		if(descList.size() <= 0) {
			return null;
		} 
		
		return descList;
	}
		
	private void setAutoUpgradeOnclikListener(View view, boolean flag){
		
		if(flag){
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unbound devices only get a toast; all others get the confirmation dialog.
					if(dev.login_type==DevInfo.LT_UNBIND){
						AlertToast.showAlert(DevControlledUpgradeActivity.this,
				    			getString(R.string.bind_phone_authority_tip));
					}else{
		    			showDialog();
					}
				}
			});
		}else{
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
	final void showDialog() {
		
		new CustomDialog(this)
				.setTitle(getString(R.string.warn))
				.setMessage(getString(R.string.warn_content))
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface cdi,
							int which, CharSequence msg) {
						// A zero return means the request was accepted; a cancelable progress
						// dialog then waits for the library callbacks.
						if (CLib.ClSetDevUpdate(devSlaveHandle) == 0) {
							cdi.dismiss();
							pDialog = ProgressDialog.show(
									DevControlledUpgradeActivity.this, "",
									getString(R.string.notice_server));
							pDialog.setCancelable(true);
						} else {
							AlertToast.showAlert(
									DevControlledUpgradeActivity.this,
									getString(R.string.command_error));
						}
					}
				})
				.setNegativeButton(getString(R.string.common_cancle), new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface cdi,
							int which, CharSequence msg) {
						cdi.dismiss();
					}
				}).show();
	}
	
	/**
	 * Maps known sub_type codes to model names; any other code gives the unknown-device string.
	 */
	private String getDevType(int sub_type)
	{
		if (sub_type == 1) {
		return "i+001e";	
		}else if (sub_type == 8) {
			return "i+008";
		}else if (sub_type == 0) {			
			return "i+007";
		}else if (sub_type == 3) {
			return "i+003";
		}else if (sub_type == 6) {
			return "i+006";
		}else if (sub_type == 9) {
			return "i+807";
		}else if (sub_type == 51) {
			return "i+Aircleaner"; 
		}else if (sub_type == 52) {
			return "i+ElectricFan"; 
		}else if (sub_type == 49) {
			return "i+Waterheater"; 
		}else if (sub_type == 50) {
			return "i+Airheater"; 
		}else if (sub_type == 48) {
			return "i+AirCondition"; 
		}else{
			return getString(R.string.upgrade_unknown_dev);
		}
	}
	private void stopPDialog(){
		if((pDialog != null) &&pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
	@Override
	protected void CallbackHandler(int msg, int para1, int para2)
	{
		super.CallbackHandler(msg,para1,para2);
		
		switch (msg) {
		// Continues only while the progress dialog is showing, so cancelling the dialog stops the
		// flow here. The message is changed and ClDevUpdateNow is called; a non-zero return
		// cancels the dialog and reports an error.
		case 35:
			if(pDialog!=null && pDialog.isShowing()){
				pDialog.setMessage(getString( R.string.notice_device));
				if (CLib.ClDevUpdateNow(devSlaveHandle) != 0) {
					pDialog.cancel();
					AlertToast.showAlert(DevControlledUpgradeActivity.this,
							getString(R.string.command_error));	
				}	
			}
			
			break;
		// Cases 36 and 38 close the dialog and show a failure toast, leaving the screen open.
		case 36:
			stopPDialog();
			AlertToast.showAlert(DevControlledUpgradeActivity.this,
					getString(R.string.fail_notice_server));
			break;
		// Closes the dialog, resets the stored upgrade state for devHandle, and finishes the
		// screen.
		case 37:
			stopPDialog();
			AlertToast.showAlert(DevControlledUpgradeActivity.this,
					getString(R.string.begin_upgrade));
			devUpgradeInfo.resetDevStateInfos(devHandle);
			finish();
			break;
		case 38:
			stopPDialog();
			AlertToast.showAlert(DevControlledUpgradeActivity.this,
					getString(R.string.fail_notice_device));
			break;
		default:
			break;
		}
	}
	
	
}
