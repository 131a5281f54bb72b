/*
 * Lists the phones already bound to a handle. onResume asks the library for a bind query, and the
 * answer comes back through CallbackHandler: event 21 makes initData read the list into bind_info
 * and refresh the adapter, while event 4 starts the query again. BindListAdapter reads bind_info
 * directly, so the list shows no rows until a list has been read. Each row keeps a ViewHolder in
 * the recycled view's tag.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.BindPhoneItem;
import com.ixnezo.clib.CLib;

public class BindPhoneListActivity extends BaseActivity {

	RelativeLayout venv_bg;
	TextView bin_phone_tip;
	
	private Bundle Extras;
	private int handle = 0;
	private BindListAdapter bind_phone_adapter;
	private ListView list_bind;
	BindPhone bind_phone;
	/**
	 * Shared by initData and the adapter; null means no list has been read yet, which getCount
	 * reports as zero rows.
	 */
	private BindPhoneItem[] bind_info = null;
	@Override
	protected void initSubView() {
		venv_bg =(RelativeLayout) findViewById(R.id.RelativeLayout_page_list);
		bin_phone_tip = (TextView) findViewById(R.id.bin_phone_tip);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		this.setTitleVisibility(false);
		
		Extras =getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
		
		initViews();
	}

	
	protected void onStart() {
		super.onStart();
		
	}
	
	protected void onResume() {
		super.onResume();
		BaseActivity.showBindTip = true;
		// Each resume starts a fresh query; the rows only change once event 21 reaches
		// CallbackHandler.
		CLib.ClUserBindPhoneQuery(handle);
	}
	
	private void initViews()
	{
		// Hides the page_list layout's own container and shows the tip text instead.
		venv_bg.setVisibility(View.GONE);
		bin_phone_tip.setVisibility(View.VISIBLE);
		list_bind= (ListView) findViewById(R.id.list);
		list_bind.setBackgroundResource(R.drawable.com_bank_bg);
		list_bind.setDivider(null);
		bind_phone_adapter = new BindListAdapter(this);
		list_bind.setAdapter(bind_phone_adapter);
	}
	
	private void initData()
	{
		bind_phone = CLib.ClUserGetBindPhoneList(handle);
		// If the library returns no list or no items, the previous bind_info is kept, but the
		// adapter is still notified.
		if(bind_phone!=null && bind_phone.items!=null)
		{
			bind_info = bind_phone.items;
		}
		bind_phone_adapter.notifyDataSetChanged();
	}
	
	
	class BindListAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;


		private BindListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			return bind_info == null ? 0 : bind_info.length;
		}

		@Override
		public Object getItem(int pos) {
			return bind_info[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null)
			{
				// Inflated without a parent; the holder is stored as the view's tag so that
				// recycled rows skip the findViewById lookups.
				convertView = mInflater.inflate(R.layout.liststyle_bind_phone,null);
				holder = new ViewHolder();
				holder.initSubView(convertView);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			final BindPhoneItem bind_tmp = bind_info[position];
			// Null entries skip both the text and the listener setup.
			if(bind_tmp!=null)
			{
				String mesg = "";
				// The number line is added only when it is not blank, so a row reads number, model
				// and time on separate lines, or just model and time.
				if(bind_tmp.phone_number!=null && !bind_tmp.phone_number.trim().equals(""))
				{
					mesg = getString(R.string.phone_number)  +bind_tmp.phone_number +"\n";
				}
				mesg = mesg+ getString(R.string.bind_apply_mode) +bind_tmp.phone_model.trim() +"\n";
				mesg = mesg + getString(R.string.bind_apply_time) + bind_tmp.timestamp.trim();
				holder.tv_liststyle_bind_modle.setText(bind_tmp.bind_name.trim());
				holder.tv_liststyle_bind_mesg.setText(mesg);
				addClickListener(holder,position,bind_tmp);
				addLongClickListener(holder, position, bind_tmp);
			}
			return convertView;
		}
		

		private void addClickListener(final ViewHolder holder,final int position,final BindPhoneItem bind_tmp)
		{
			holder.bar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}
			});
		}
		
		private void addLongClickListener(final ViewHolder holder,final int position,final BindPhoneItem bind_tmp)
		{
			holder.bar.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		}
	}
	
	/**
	 * Caches a row's views; bar is the element that receives the click listeners.
	 */
	public class ViewHolder {
		View bar;
		TextView tv_liststyle_bind_modle;
		TextView tv_liststyle_bind_mesg;
		ImageView img_choose;
		public void initSubView(View view) {
			bar = view.findViewById(R.id.bind_item);
			tv_liststyle_bind_modle = (TextView) view.findViewById(R.id.tv_liststyle_bind_modle);
			tv_liststyle_bind_mesg = (TextView) view.findViewById(R.id.tv_liststyle_bind_mesg);
			img_choose = (ImageView) view.findViewById(R.id.img_item_choose);
		}
	}

	@Override
	public void CallbackHandler(int event_type, int obj_handle, int callback_handle)
	{
		super.CallbackHandler(event_type, obj_handle, callback_handle);
		switch (event_type)
		{
			// Event 4 starts another query; event 21 reads the current list from the library into
			// the adapter.
			case 4:
				CLib.ClUserBindPhoneQuery(handle);
				break;
			case 21:
				initData();
				break;
		}
	}
}
