/*
 * Lists pending requests from other phones to bind to the account behind handle, and lets the user
 * open or accept each one. Every onResume attaches a fresh adapter over the shared bind_apply_list
 * field and asks the native library to query the requests. The answer arrives later through
 * CallbackHandler, where event 20 pulls the list and refreshes the adapter. A row tap opens
 * BindPhoneInforActivity with the item's fields, and the allow button sends an accept operation.
 * Its outcome comes back as event 22, which re-queries the list and reports the stored result in a
 * dialog or toast.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.BindPhoneItem;
import com.ixnezo.clib.BindPhoneResult;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class BindPhoneApplyListActivity extends BaseActivity{
	private BindPhoneAdapter bind_adapter;
    ListView list_bind_phone;
    int handle = 0;
    BindPhone bindInfo;
    BindPhoneItem bind_apply_list[];
    RelativeLayout venv_bg;
    private Bundle Extras;

	@Override
	protected void initSubView() {
		venv_bg = (RelativeLayout)findViewById(R.id.RelativeLayout_page_list);
		list_bind_phone = (ListView) findViewById(R.id.list);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		setTitleVisibility(false);
		// onCreate uses venv_bg right after setContentView, so the lookups in initSubView must
		// have bound the views by that point.
		venv_bg.setVisibility(View.GONE);
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			// Without extras or the key, handle stays 0 and is passed unchanged to every CLib
			// call.
			handle = Extras.getInt("handle", 0);
		}
		if(CLib.DevLookup(handle) == null){
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// showBindTip is cleared while this page is in front and set back to true in onStop.
		showBindTip = false;
		super.onResume();
		 list_bind_phone.setBackgroundResource(R.drawable.com_bank_bg);
	     list_bind_phone.setDivider(null);
	     // The adapter is rebuilt on each resume but reads the same bind_apply_list, so the
	     // previous entries stay visible until the query answer replaces them.
	     bind_adapter = new BindPhoneAdapter(this);
	     list_bind_phone.setAdapter(bind_adapter);
	     CLib.ClUserBindPhoneRequestQuery(handle);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		showBindTip = true;
	}
	
	public void getBindList(){
		// On a null result the previous array is kept, and the adapter is notified either way.
		bindInfo = CLib.ClUserGetBindPhoneRequestList(handle);
		if(bindInfo!=null)
		{
			bind_apply_list = bindInfo.items;
		}
        bind_adapter.notifyDataSetChanged();
	}
	
	class BindPhoneAdapter extends BaseAdapter{
        private final Context mContext;
        private final LayoutInflater mInflater;

        private BindPhoneAdapter(Context context)
        {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }
        
		@Override
		public int getCount() {
			// A null list counts as empty, so the adapter can be attached before the first answer
			// arrives. getItem and getView assume the position is below this count.
			return bind_apply_list == null? 0:bind_apply_list.length;
		}

		@Override
		public Object getItem(int position) {
			return bind_apply_list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
		    // Recycled rows keep their ViewHolder in the view tag. Listeners are attached again on
		    // every bind, so they refer to the item at the current position.
		    if (convertView == null) {
		        convertView = mInflater.inflate(R.layout.liststyle_main, null);
		        holder = new ViewHolder();
		        holder.initSubView(convertView);
		        convertView.setTag(holder);
		    } else {
		        holder = (ViewHolder) convertView.getTag();
		    }
		    final BindPhoneItem item = bind_apply_list[position];
		    String phone_name = item.bind_name.trim();
		    holder.txt_desp_line1.setText(phone_name);
		    holder.img.setImageResource(R.drawable.bind_phone_incon);
		    holder.txt_desp_line2.setVisibility(View.VISIBLE);
		    holder.allow_btn.setVisibility(View.VISIBLE);
		    holder.txt_desp_line2.setText(item.phone_model.trim());
		    addClickListener(holder,position,item);
		    return convertView;
		}

		private void addClickListener(ViewHolder holder,final int index,final BindPhoneItem item) {
			holder.bar.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes handle plus every field of the request as separate extras for the
					// detail page.
					Intent intent = new Intent(BindPhoneApplyListActivity.this,BindPhoneInforActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("handle", handle);
					bundle.putString("bind_name", item.bind_name);
					bundle.putString("bind_uuid", item.bind_uuid);
					bundle.putString("bind_message", item.bind_message);
					bundle.putString("timestamp", item.timestamp);
					bundle.putString("phone_number", item.phone_number);
					bundle.putString("phone_model", item.phone_model);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			holder.allow_btn.setOnClickListener ( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the item bound to the row, so a list replaced after binding does not
					// change which entry is accepted.
					int ret = CLib.ClUserBindPhoneOperation(handle, BindPhone.BIND_PHONE_ACCEPT, item.bind_uuid.trim());//允许某条请求
					Log.CLib.i(String.format("允许操作： ret=%d, handle=0x%08x, action=%d", ret, handle, BindPhone.BIND_PHONE_ACCEPT));
				}
			});
		}
	}
	
	public class ViewHolder {
		View bar;
		ImageView img;
		TextView txt_desp_line1;
		TextView txt_desp_line2;
		Button allow_btn;

        public void initSubView(View view)
        {
        	bar = view.findViewById(R.id.rel_list_defualt);
        	img = (ImageView)view.findViewById(R.id.img_list_defualt);
            txt_desp_line1= (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
            txt_desp_line2 = (TextView) view.findViewById(R.id.txt_list_defualt_desp2);
            allow_btn = (Button)view.findViewById(R.id.btn_defaut_butt);
        }
    }
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch( event )
        {
		// Each case keys on the raw event code from the native callback; codes not listed here get
		// only the base class handling.
		case 20: 
			getBindList();
			break;
		case 0:  
			AlertToast.showAlert(this, getString(R.string.common_success));
			break;
		case 22://比如  "xxx"已经添加  "xxx"请求已经拒绝
			// When exactly one request is shown, it is cleared locally at once: a list of length 1
			// becomes length 0 and getCount returns 0. Longer lists keep showing until the
			// re-query's event 20 replaces them.
			if(bind_apply_list != null && bind_apply_list.length == 1)
			{
				bind_apply_list = new BindPhoneItem[0];
				bind_adapter.notifyDataSetChanged();
			}
			// The new list arrives later through event 20, while the operation result is read
			// directly on the next line.
			CLib.ClUserBindPhoneRequestQuery(handle);
			BindPhoneResult bindStatus = CLib.ClUserGetBindPhoneOpResult(handle);
			if(bindStatus!=null)
			{
				Log.CLib.i(String.format("批准操作返回值： err_code=%d", bindStatus.err_code));
				//比如绑定满
				if(bindStatus.err_code == 6)
				{
					new CustomDialog(this).setTitle(getString(R.string.common_prompt))
					.setMessage(getString(R.string.bin_apply_full))
					.setPositiveButton(getString(R.string.common_ok),null)
					.show();
				}else if(bindStatus.err_code == 7)
				{
					// Error code 7 shows who bound and when, taken from the result's bind_name and
					// timestamp.
					String info = getString(R.string.bind_apply_name) + bindStatus.bind_name+"\n" 
							+ getString(R.string.bind_apply_time) + bindStatus.timestamp;
					new CustomDialog(this).setTitle(getString(R.string.bind_done))
					.setMessage(info)
					.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
						@Override
						public void onClick(CustomDialogInterface dialog, int which,
								CharSequence info) {
							dialog.dismiss();
						}
					})
					.show();
					
				}else if(bindStatus.err_code == 0)
				{
					AlertToast.showAlert(this, getString(R.string.common_success));
				}else
				{
					AlertToast.showAlert(this, getString(R.string.common_fail));
				}
			}
			break;
        case 4:  
        	// Event 4 only triggers a fresh query; the list itself changes on the following event
        	// 20.
        	CLib.ClUserBindPhoneRequestQuery(handle);
        	break;
        }
		
	}

}
