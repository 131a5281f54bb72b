/*
 * Shows the user names a device has been shared with, and lets a tap on a row cancel that share.
 * The name list from the launch intent backs the adapter directly, so removing an entry changes
 * the rows once the adapter is notified. A row tap sets the name and device serial on the shared
 * FansBoxHttpConnect instance, sends a request tagged 1004, stores the row index and shows a
 * progress dialog. The handler then closes the dialog and toasts the outcome. On success it drops
 * the stored row, and it closes the screen when no rows remain.
 */
package com.galmevo.airplug;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.http.FansBoxHttpConnect;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;

public class ShareDeviceListActivity extends BaseActivity {

	FansBoxHttpConnect fbConnect;
	private ListView listView;	
	ArrayList<String> dataList;
	MyAdapter adapter;
	Handler handler;
	Context context;
	ProgressDialog pDialog;
	String device_sn;
	/**
	 * Row index of the latest cancel request; written on each tap and read when a success reply
	 * arrives.
	 */
	int currentPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.shared_devices_for_me);
		context = this;
		init();
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		listView = (ListView)findViewById(R.id.common_list);
	}
	
	public void init() {
		fbConnect = FansBoxHttpConnect.getInstance();
		Intent intent = getIntent();
		dataList = intent.getStringArrayListExtra("data");
		// Without the data extra the screen toasts and closes; the return skips adapter and
		// handler setup, leaving both null.
		if (dataList == null) {
			AlertToast.showAlert(this,getString(R.string.fail_receive));
			finish();
			return;
		}
		device_sn = intent.getStringExtra("title");
		setTitle(getString(R.string.device)+":"+device_sn);
		adapter = new MyAdapter(this, dataList);
		listView.setAdapter(adapter);
		
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what==1004) {
					pDialog.dismiss();
					Bundle bundle = msg.getData();
					String str = bundle.getString("result");
					// A missing result and any value other than fail or success both show the
					// generic failure text; fail shows the server's errormsg instead.
					if (str==null) {
						AlertToast.showAlert(context,getString(R.string.cancel_sharing_fail));
					} else if (str.equals("fail")) {
						AlertToast.showAlert(context,bundle.getString("errormsg"));
					} else if (str.equals("success")) {
						// For example, with rows [a, b, c] and a tap on b, currentPosition is 1
						// and success leaves [a, c].
						dataList.remove(currentPosition);
						AlertToast.showAlert(context,getString(R.string.cancel_sharing_success));
						if (dataList.size()==0) {
							finish();
						}
						adapter.notifyDataSetChanged();
					} else {
						AlertToast.showAlert(context,getString(R.string.cancel_sharing_fail));
					}
				}
				return false;
			}
		});
	}
	
	public class MyAdapter extends BaseAdapter{

		Context context;
		ArrayList<String> arrayList;
		private LayoutInflater inflater;
		
		public MyAdapter(Context context,ArrayList<String> arrayList) {
			this.context = context;
			this.arrayList = arrayList;
			inflater = (LayoutInflater)context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the ViewHolder stored in its tag; a new row is inflated and
			// gets one. Both label the row with the already-shared prefix plus the user name.
			if (convertView!=null) {
				ViewHolder viewHolder = (ViewHolder)(convertView.getTag());
				viewHolder.textView.setText(getString(R.string.already_shared_to_user)+arrayList.get(position));
			} else {
				ViewHolder holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.share_devices_item, null);
				holder.textView = (TextView)convertView.findViewById(R.id.share_device_sn);
				holder.textView.setText(getString(R.string.already_shared_to_user)+arrayList.get(position));
				convertView.setTag(holder);
			}
			// The listener is attached again on every bind so the captured position matches the
			// row currently shown.
			convertView.findViewById(R.id.share_device_item_linear_layout).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The name and serial are set on the shared instance before the send call.
					fbConnect.setUsername(arrayList.get(position));
					fbConnect.setDevice_sn(device_sn);
					fbConnect.sendPostRequest(context, handler, 1004, 3);
					currentPosition = position;
					pDialog = ProgressDialog.show(context, "", getString(R.string.handling));
					pDialog.setCancelable(true);
				}
				
			});
			return convertView;
		}
	}
	
	public class ViewHolder{
		TextView textView;
	}

}
