/*
 * Shows the alarm phone numbers stored on the device picked by the "handle" extra, labelled with
 * matching names from the phone's contacts, and lets the user remove them or open a contact picker
 * to add more. Every onStart runs an async contacts query; when it finishes, a number-to-name map
 * is rebuilt and the device's list is reloaded into rows. CallbackHandler reloads the rows on flag
 * 4 and shows failure toasts on flag 10. Each reload puts the list back at the scroll offset saved
 * by the scroll listener.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 设备报警短信界面
 */
public class AlarmPhoneManagementActivity extends BaseActivity {

	ListView list_phone;
	private Bundle Extras;
	
	int slave_handle;
	DevInfo dev;
	
	private RelativeLayout venv_bg;
	/**
	 * Number-to-display-name map from the last contacts query; keys have spaces and a leading +86
	 * removed so they can match the device's numbers.
	 */
	private Map<String, Object> ContactsData = new HashMap<String, Object>();
	/**
	 * One map per row, keyed phone_num and text_contacts, rebuilt by initData.
	 */
	List<Map<String, Object>> mData = new ArrayList<Map<String,Object>>();

	private PhoneListAdapter adapter;

	/**
	 * Together these let a reload put the list back where the user left it: scrollPos is the first
	 * visible row, scrollTop that row's pixel offset.
	 */
	int scrollTop;
	int scrollPos;
	

	/**
	 * The device's number list as last read; the adapter's count and the duplicate check in
	 * showAddPhone use it.
	 */
	String[] phone_list;
	
	private AsyncQueryHandler asyncQuery ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		setTitleVisibility(true);
        Extras = getIntent().getExtras();
        if (Extras != null) {
            // Without extras slave_handle stays 0 and dev stays null, so the add button does
            // nothing.
            slave_handle = Extras.getInt("handle", 0);
            dev = CLib.DevLookup(slave_handle);
        }
		initViews();
		asyncQuery =new MyAsyncQueryHandler(getContentResolver());
	}

    @Override
    protected void initSubView() {
        super.initSubView();
        list_phone = (ListView) findViewById(R.id.list);
        venv_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list);
    }
	@Override
	protected void onStart() {
		super.onStart();
		Uri uri = Phone.CONTENT_URI;
		String[] projection = {Phone._ID,Phone.DISPLAY_NAME,Phone.NUMBER,Phone.SORT_KEY_PRIMARY,Phone.CONTACT_ID};
		// Runs on every start, so names stay current after returning from the contact picker. The
		// projection order fixes the column indexes 1 (name) and 2 (number) read in
		// onQueryComplete.
		asyncQuery.startQuery(0, null, uri, projection, null,null, "sort_key COLLATE LOCALIZED asc");
	}

	
	private void initViews() {
		setTitle(getString(R.string.alarm_phone_management));
		venv_bg.setVisibility(View.GONE);
		adapter = new PhoneListAdapter();
		list_phone.setDivider(null);
		list_phone.setAdapter(adapter);
		list_phone.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// Updated only when scrolling stops, while scrollTop below is updated on every
					// state change.
					scrollPos = list_phone.getFirstVisiblePosition();
				}
				// 如果当前listview没有数据的话，跳出
	            if (mData == null) {
	                return;
	            }
	            // 得到当前界面，可见区域的第一个条目的view
	            View topChildView =  list_phone.getChildAt(0);
	            scrollTop = (topChildView == null) ? 0 : topChildView.getTop();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		addTitleButton(R.drawable.controls_com_add_button_selector, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Adding is blocked unless the login type allows editing; nothing happens while dev
                // has not been looked up.
                if(dev == null || DevInfo.checkLoginType(dev.handle, AlarmPhoneManagementActivity.this, getBaseContext()) == false)
                    return;
				Intent intent = new Intent();
				// The picker gets the same handle, so it adds numbers to this device.
				intent.putExtra("handle", slave_handle);
				intent.setClass(AlarmPhoneManagementActivity.this, AlarmPhoneSelectContactActivity.class);
				startActivity(intent);
			}
		});
	}

	
	/**
	 * Clears mData and refills one row per number, or leaves it empty for a null list; then
	 * refreshes the adapter and restores the saved scroll position.
	 */
	private void initData(String[] phoneList) {
		if (mData != null) {
            mData.clear();
        } else {
            mData = new ArrayList<Map<String, Object>>();
        }
		if (phoneList == null) {
			adapter.notifyDataSetChanged();
			list_phone.setSelectionFromTop(scrollPos, scrollTop);
			return;
		}
	        for (int i = 0; i < phoneList.length; i++) {
	            Map<String, Object> map = new HashMap<String, Object>();
	            map.put("phone_num", phoneList[i]);
	            // A number with no matching contact gets an empty label, which getView hides.
	            if (ContactsData != null && ContactsData.containsKey(phoneList[i])) 
	            	map.put("text_contacts", ContactsData.get(phoneList[i]));
	            else 
	            	map.put("text_contacts", "");
	            mData.add(map);
	        }
	        adapter.notifyDataSetChanged();
	        list_phone.setSelectionFromTop(scrollPos, scrollTop);
	}
	
	
	
	private void showAddPhone() {
		View v = getLayout(R.layout.input_alarm_phone);
		final EditText text = (EditText) v.findViewById(R.id.EditText_input_alarm_phone);
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(getString(R.string.add_alarm_phone)).setView(v)
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
					public void onClick(CustomDialogInterface dialog, int which, CharSequence msg) {
						String phone_name = text.getText().toString().trim();
						if (MyUtils.isPhoneNumber(phone_name)) {
							if (MyUtils.containPhoneNumber(phone_name, phone_list)) {
								AlertToast.showAlert(AlarmPhoneManagementActivity.this, getString(R.string.alarm_same_phone));
							} else {								
								if (dev != null) {
									CLib.ClUserAddAlarmPhone(dev.handle, phone_name);
								}
							}
						} else {
							AlertToast.showAlert(AlarmPhoneManagementActivity.this, getString(R.string.err_input_phone_err));
						}
					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();

	}
	
	/**
	 * Builds the prompt by replacing X in the message with the number plus the name in brackets;
	 * for phone 1234 and contact Home it inserts 1234(Home), and with no contact just 1234.
	 */
	final void showDeletePhone(final String phone, final String contacts) {
		String msg = getString(R.string.info_delete_alarm_phone);
		String text  = phone;
		if (contacts.length()>0)
			text += "("+contacts+")";
		msg = msg.replace("X", text);

		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(getString(R.string.slave_input_name)).setMessage(msg)
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
					public void onClick(CustomDialogInterface dialog, int which, CharSequence msg) {
						if (dev != null) {
							// The rows are not changed here; they are rebuilt only when
							// CallbackHandler gets flag 4 or a contacts query completes.
							CLib.ClUserDelAlarmPhone(dev.handle, phone);
							
						}
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}
	
	
	
	@Override
	public void CallbackHandler(int flag, int err, int msg_id) {
		super.CallbackHandler(flag, err, msg_id);
		switch (flag) {
		// Looks the device up again and reloads its numbers; a null lookup leaves the rows as they
		// were.
		case 4:
			dev = CLib.DevLookup(slave_handle);
			if(dev != null)
			{
				phone_list = dev.phone_list;
				initData(phone_list);
			}
			break;
		case 10:
			// msg_id 40 gets the err_alarm_phone_exceed text; any other failure gets the generic
			// one.
			if (msg_id == 40) {
				AlertToast.showAlert(this, getString(R.string.err_alarm_phone_exceed));
			} else {
				AlertToast.showAlert(this, getString(R.string.common_fail));
			}
			break;
		default:
			break;

		}
	}
	

	class PhoneListAdapter extends BaseAdapter {
		private PhoneListAdapter() {
		}

		/**
		 * The count comes from phone_list while rows come from mData; initData fills mData from
		 * the same array right after phone_list is set, so their lengths agree.
		 */
		public int getCount() {
			if (phone_list == null) 
				return 0;
			return phone_list.length;
		}

		public Object getItem(int position) {
				return phone_list[position];
		}

		
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayout(R.layout.liststyle_main);
				holder = new ViewHolder();
				holder.initHolderView(convertView);
                convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}	
			bitmapUtils.display(holder.image, R.drawable.bind_phone_greem);
			Map<String, Object> mmap = mData.get(position);
			holder.title.setText((String) mmap.get("phone_num"));			
			if (((String) mmap.get("text_contacts")).length()>0) {
				holder.desp.setText((String) mmap.get("text_contacts"));
				holder.desp.setVisibility(View.VISIBLE);
			} else {
				holder.desp.setText((String) mmap.get(""));	
				holder.desp.setVisibility(View.GONE);		
			}
			holder.img_delete.setVisibility(View.VISIBLE);
			holder.img_delete.setClickable(true);
			bitmapUtils.display(holder.img_delete, R.drawable.com_navigation_del);	
		    addClickListener(holder);				
			return convertView;
		}

	  private  void addClickListener(ViewHolder vh){
		  	// The values are read back from this row's views after they are filled, and each bind
		  	// sets a new listener, so a recycled row deletes its current number, not an old one.
		  	final String phone = vh.title.getText().toString().trim();
		  	final String contacts = vh.desp.getText().toString().trim();
			vh.img_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    if(DevInfo.checkLoginType(slave_handle, AlarmPhoneManagementActivity.this, getBaseContext()) == false)
                        return;
                    showDeletePhone(phone,contacts);
				}
			});
	  }
	}

	
	public class ViewHolder {
		ImageView image;
		TextView title;
		TextView desp;
		ImageView img_delete;
		View bar;

		public void initHolderView(View v) {
			image = (ImageView) v.findViewById(R.id.img_list_defualt);
			title = (TextView) v.findViewById(R.id.txt_list_defualt_desp1);
			desp = (TextView) v.findViewById(R.id.txt_list_defualt_desp2);
			img_delete = (ImageView) v.findViewById(R.id.img_item_choose);
			bar = v.findViewById(R.id.rel_list_defualt);
		}
	}
	

    @SuppressLint("HandlerLeak")
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
    		if(ContactsData!=null)
    			ContactsData.clear();
    		else 
    			ContactsData = new HashMap<String, Object>();
        	if (cursor != null && cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			for (int i = 0; i < cursor.getCount(); i++) {
    				cursor.moveToPosition(i);
    				String name = cursor.getString(1);
    				// For example "+86 12 34" becomes "+861234", and the prefix check below stores
    				// it under "1234".
    				String number = cursor.getString(2).replaceAll(" ", "");
    		        if (number.startsWith("+86")) {
    		        	ContactsData.put(number.substring(3), name);
    		        } else {
    		        	ContactsData.put(number, name);
    		        }
    			}
    		} 
    		if (cursor != null) {
    			// The cursor is closed here once read, since nothing else uses it.
    			cursor.close();
    		}
    		dev = CLib.DevLookup(slave_handle);
    		if(dev != null) {
    			phone_list = dev.phone_list;
    			initData(phone_list);
    		}
        }
    }
	
}
