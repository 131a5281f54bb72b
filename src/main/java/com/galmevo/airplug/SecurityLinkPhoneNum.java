/*
 * Lists the device's phone numbers, each with a check box, so the user can choose which ones this
 * equipment's alarm links to. getConectPhoneList reads the linked numbers from the equipment's
 * alarm_info. getPhoneList reads every number from the device, builds isChecked by string matching
 * and refreshes the adapter. Ticking a box rebuilds connect_phone_list from isChecked and sends it
 * with ClEqSetAlarmPhones. CallbackHandler reloads both lists on library events 4, 9, 10 and 606.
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

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;

public class SecurityLinkPhoneNum extends BaseActivity
{
    int handle = 0;
    int eq_handle;
    private Bundle Extras;
    
    private SceneAdapter phone_adapter;
    /**
     * All numbers on the device; its length sets the adapter's row count.
     */
    String[] phone_number_list = null;
    /**
     * Numbers linked to the alarm; a check box click replaces it locally before sending.
     */
    String[] connect_phone_list = null;
    /**
     * Parallel to phone_number_list: entry i tells whether number i is linked.
     */
    boolean[] isChecked = null;

    ListView list_phone;
    RelativeLayout air_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_list);
        setTitle( getString(R.string.equip_link_phone_num) );

        Extras = getIntent().getExtras();
        if( Extras != null ) {
            handle = Extras.getInt("handle", 0);
            eq_handle = Extras.getInt("eq_handle", 0);
        }
        
        initViews();
        
        // Linked numbers must load first, because getPhoneList compares against them.
        getConectPhoneList();
        getPhoneList();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void initSubView() {
    	super.initSubView();

    	air_tip =  (RelativeLayout) this.findViewById( R.id.RelativeLayout_page_list);
        list_phone = (ListView)this.findViewById(R.id.list);
    }    
    
    private void initViews()
    {
        list_phone.setBackgroundResource(R.drawable.com_bank_bg );
        list_phone.setDivider(null);
        
        phone_adapter = new SceneAdapter(this);
        list_phone.setAdapter( phone_adapter );

        setTitle( R.string.safe_link_phone );
        this.air_tip.setVisibility(View.GONE);

        // The add button passes only the device handle, not eq_handle, to the contact picker.
        this.addTitleButton( R.drawable.controls_com_add_button_selector, new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra( "handle", handle );
                intent.setClass(SecurityLinkPhoneNum.this, AlarmPhoneSelectContactActivity.class);
                startActivity(intent);
            }
        } );
    }
    
    /**
     * If the equipment or its alarm_info is missing, connect_phone_list keeps its old value.
     */
    private void getConectPhoneList()
    {
    	Equipment eq = (Equipment)CLib.ObjLookupByHandle( eq_handle );
		if( null!=eq && null!=eq.alarm_info ) {
			// eq.alarm_info is only read once it has been loaded.
			this.connect_phone_list = eq.alarm_info.phone_list;
		}    	
    }
    
    private void getPhoneList()
    {
    	// If the device or its list is missing, nothing is rebuilt and the adapter is not
    	// refreshed.
    	DevInfo dev = CLib.DevLookup(handle);
        if (null != dev) {
            this.phone_number_list = dev.phone_list;
            if( phone_number_list != null ) {
            	// Each entry is set from the linked list here, so rows not yet drawn keep their state.
            	this.isChecked = new boolean[this.phone_number_list.length];
            	// For example, device numbers [A, B, C] with linked [C] give isChecked [false,
            	// false, true].
            	for( int i=0; i<this.isChecked.length; i++ ) {
            		this.isChecked[i] = false;
            		for( int j=0; connect_phone_list!=null && j<connect_phone_list.length; j++ ) {
            			if( connect_phone_list[j].toString().equals(phone_number_list[i].toString() ) ) {
            				this.isChecked[i] = true;
            				break;
            			}
            		}
            	}
            	
                // An empty list still refreshes the adapter, which then shows no rows.
                if( phone_number_list.length == 0 ) {
                	AlertToast.showAlert( SecurityLinkPhoneNum.this, this.getString(R.string.alarm_no_phone) );
                }
                phone_adapter.notifyDataSetChanged();
            }
        }
    }
    
    public void AddToSceneEdit()
    {  
        Intent intent = new Intent(this, SceneEditActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle );
        bundle.putInt("scene_action", 1 );

        intent.putExtras(bundle);
        startActivity(intent);  
    }

    /**
     * Reads the activity's arrays directly. getCount is 0 until getPhoneList sets
     * phone_number_list.
     */
    class SceneAdapter extends BaseAdapter
    {
        private final LayoutInflater mInflater;
        private final Context mContext;

        private SceneAdapter(Context c)
        {
            mContext = c;
            mInflater = LayoutInflater.from(mContext);
        }

        public int getCount()
        {
        	return phone_number_list == null ? 0 : phone_number_list.length;
        }

        public Object getItem(int position)
        {
            return phone_number_list[position];
        }

        public long getItemId(int position)
        {
            return position;
        }
        
        /**
         * Recycled rows reuse the ViewHolder stored in their tag instead of inflating again.
         */
        public View getView(final int position, View convertView, ViewGroup parent)
        {
        	ViewHolder holder;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.liststyle_main, null);
                holder = new ViewHolder();
                holder.bar = (View)convertView.findViewById(R.id.rel_list_defualt);
                holder.img = (ImageView)convertView.findViewById(R.id.img_list_defualt);
                holder.txt_desp_line1 = (TextView)convertView.findViewById(R.id.txt_list_defualt_desp1);
                holder.txt_desp_line2 = (TextView)convertView.findViewById(R.id.txt_list_defualt_desp2);
                holder.check_box = (CheckBox)convertView.findViewById(R.id.check_box);
        
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder)convertView.getTag();
            

            holder.txt_desp_line1.setText(phone_number_list[position]);
            holder.check_box.setVisibility(View.VISIBLE);
            
            if( null!=phone_number_list ) {
            	boolean isBind = false;
            	// The box state comes from connect_phone_list, not from isChecked, and the result
            	// is copied back into isChecked.
            	for( int i=0; connect_phone_list!=null && i<connect_phone_list.length; i++ ) {
            		if( connect_phone_list[i].toString().equals(phone_number_list[position].toString() ) ) {
            			isBind = true;
            			break;
            		}
            	}
        		
                holder.check_box.setChecked( isBind );
                
                bitmapUtils.display( holder.img, R.drawable.bind_phone_incon );
            	
        		// isChecked is filled for all rows in getPhoneList and refreshed here as rows are drawn.
        		isChecked[ position ] = isBind;
            }
            // The listener is set again on every bind, so a recycled box reports the position it
            // now shows.
            addClickListener( holder, position );
            
            return convertView;
        }
        
        /**
         * When onClick runs, the box already shows its new state, so the click is recorded as that
         * state.
         */
        private void addClickListener(final ViewHolder holder, final int position )
        {
        	holder.check_box.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isChecked[position] = holder.check_box.isChecked();
					
					int bind_count = 0;
					for( int i=0; i<isChecked.length; i++ ) {
						if( isChecked[i] )
							bind_count++;
					}
					
					// With nothing ticked, the library gets a null list and a count of 0.
					if( bind_count==0 ) {
						connect_phone_list = null;
						CLib.ClEqSetAlarmPhones(eq_handle, connect_phone_list, 0);
					} else {
						connect_phone_list = new String[bind_count];
						int index=0;
						for( int i=0; i<isChecked.length; i++ ){
							if( isChecked[i] ) {
								// Numbers are trimmed before sending. isChecked [true, false,
								// true] sends entries 0 and 2 with bind_count 2.
								connect_phone_list[index] = phone_number_list[i].trim();
								index++;
							}
						}
						
						int ret = CLib.ClEqSetAlarmPhones(eq_handle, connect_phone_list, bind_count);
						
						 // ret is only logged here, not shown to the user.
						 Log.CLib.i(String.format("关联电话号码：ret=%d, 个数=%d,设备handle = %d",ret, bind_count,eq_handle));
					}
					
				}
			});
        }

    }
    
    /**
     * Caches a row's child views, so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder 
    {      
        View bar;
        ImageView img;
        TextView txt_desp_line1;
        TextView txt_desp_line2;
        CheckBox check_box;
    } 

	@Override
	public void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
    	switch(what)
    	{
	    	// Case 9 has no break: it shows success, then runs the case 4 reload.
	    	case 9:
	    		AlertToast.showAlert( SecurityLinkPhoneNum.this, this.getString(R.string.common_success) );
	    	case 4:
	    		getConectPhoneList();
	    		getPhoneList();
	    		break;
	    	// Codes 10 and 606 show failure and reload, so the boxes are redrawn from the linked
	    	// list the library holds.
	    	case 10:
	    	case 606:
	    		AlertToast.showAlert( SecurityLinkPhoneNum.this, this.getString(R.string.common_fail) );
	    		getConectPhoneList();
	    		getPhoneList();
	    		break;
	    	// 605 shows success without reloading.
	    	case 605:
	    		AlertToast.showAlert( SecurityLinkPhoneNum.this, this.getString(R.string.common_success) );
	    		break;
	    	default:
	    		break;
    	}
	}    
}
