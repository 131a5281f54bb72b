/*
 * Lists the infrared equipment attached to one slave of a device and opens an item when its row is
 * tapped. onCreate reads the device handle, slave handle and title from the extras, builds the
 * list in initViews, and fills eqs_irs in initData. initData looks up the device through CLib and
 * keeps equipment of types 50 to 53 whose slave handle matches. EqAdapter reads eqs_irs directly,
 * so every reload is followed by notifyDataSetChanged. Library event 4 triggers a reload that
 * restores the scroll position saved by the scroll listener.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.utils.UserDefinedIconManager;

import java.util.ArrayList;

public class IRReporterListActivity extends BaseActivity{
	private RelativeLayout layout_no_content;
	private TextView text_no_content;
	private int handle = 0;
	private int slave_handle = 0;
	/**
	 * The device from the last successful lookup; it stays null until one succeeds.
	 */
	DevInfo dev;

	private String name;

	private Bundle Extras;
	private EqAdapter eq_adapter;
	ArrayList<Equipment> eqs_irs = new ArrayList<Equipment>();
	ListView list_eq;
	private UserDefinedIconManager udiManager;

    private View venv_bg;
    /**
     * scrollPos is the first visible row and scrollTop is that row's top offset in pixels.
     * initData restores both.
     */
    int scrollPos;
    int scrollTop;

	@Override
	protected void initSubView() {
        venv_bg = findViewById(R.id.RelativeLayout_page_list);
        list_eq = (ListView) findViewById(R.id.list);
        layout_no_content = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list_no_content);
        text_no_content = (TextView) findViewById(R.id.TextView_page_list_no_content);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.page_list);
		this.setTitleVisibility(true);

		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			slave_handle = Extras.getInt("slave_handle", 0);
			name = Extras.getString("name");
		}
		this.setTitle(name);
		
		this.initViews();
		this.initData();
		
		// Created after the first initData. getView falls back to Equipment.getEqImg when this is
		// null.
		udiManager = UserDefinedIconManager.getInstance(this, handle);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		venv_bg.setVisibility(View.GONE);
		list_eq.setBackgroundResource(R.drawable.com_bank_bg);
		
        list_eq.setDivider(null);
		
		eq_adapter = new EqAdapter(this);
		list_eq.setAdapter(eq_adapter);
		
		// 监听滚动事件
        list_eq.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            	// The position is saved only once scrolling stops, but the offset is refreshed on
            	// every state change. The offset is 0 when no child row exists.
            	if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
            		scrollPos = list_eq.getFirstVisiblePosition();
                }
                if(eqs_irs != null){
                	View v = list_eq.getChildAt(0);
                    scrollTop = (v == null)? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
		
	}
	
	private void showLayoutNoContent(boolean isShow, String des) {
        if (isShow) {
            list_eq.setVisibility(View.GONE);
            layout_no_content.setVisibility(View.VISIBLE);
            if (des != null) {
                text_no_content.setText(des);
            }

        } else {
            list_eq.setVisibility(View.VISIBLE);
            layout_no_content.setVisibility(View.GONE);
        }
    }
	
	private void initData(){
	    // The list is shown before the lookup. If the device is not found or has no objs, the list
	    // stays visible with its previous contents.
	    showLayoutNoContent(false, "");
		DevInfo found = CLib.DevLookup(handle);
        if (found != null) {
            dev = found;
            if (dev.objs != null) {
                if(eqs_irs != null){
                	eqs_irs.clear();
                }
                // Scans the device's equipment slice of objs. For example, idx_equipment 5 and
                // num_equipment 3 visit indices 5, 6 and 7, and each slot is cast to Equipment.
                for (int i = dev.idx_equipment; i < dev.idx_equipment + dev.num_equipment; i++) {
                	Equipment equipment = (Equipment) dev.objs[i];
                    if((equipment.dev_type >= 50 && equipment.dev_type <= 53)
                    		&& (equipment.infr_slave_handle == slave_handle)){
                    	eqs_irs.add(equipment);
                    }
                }
                
                if(eqs_irs == null || eqs_irs.size() == 0){
					this.showLayoutNoContent(true, getString(R.string.info_no_ir_equipment));
				}else {
					showLayoutNoContent(false, "");
					// The saved position is reapplied before notifyDataSetChanged, so a reload
					// from event 4 keeps the user's place.
					list_eq.setSelectionFromTop(scrollPos, scrollTop);
					eq_adapter.notifyDataSetChanged();
				}
            }
        }
	}

	@Override
	public void CallbackHandler(int event, int objHandle, int cbHandle) {
		super.CallbackHandler(event, objHandle, cbHandle);
		switch (event) {
		// reload the equipment list
		case 4:
			initData();
			break;
		default:
			break;
		}
	}
	
	
	@SuppressLint("InflateParams")
	class EqAdapter extends BaseAdapter {
	    private final LayoutInflater mInflater;
	    private final Context mContext;

	    private EqAdapter(Context context) {
	        this.mContext = context;
	        mInflater = LayoutInflater.from(mContext);
	    }

	    public int getCount() {
	        // A null list counts as empty.
	        return (eqs_irs == null) ? 0 : eqs_irs.size();
	    }

	    public Object getItem(int position) {
	        return eqs_irs.get(position);
	    }

	    /**
	     * The row position is the id, so ids are not stable across reloads.
	     */
	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {

	        ViewHolder holder;

	        // Only a new row is inflated and given a ViewHolder; recycled rows reuse the holder
	        // stored in their tag.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.liststyle_main, null);
	            holder = new ViewHolder();
	            holder.initViewHolder(convertView);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        final Equipment equipment = eqs_irs.get(position);
	        if (udiManager != null) {
				udiManager.setHolderImage(holder.img, equipment);
			}else {
				holder.img.setImageResource(Equipment.getEqImg(equipment.dev_type));
			}

	        holder.txt_desp_line1.setText(equipment.name);
	        addChildListener(holder, equipment);
	        return convertView;
	    }
	    
	    private void addChildListener(ViewHolder holder, final Equipment equipment){
	    	// The listener is replaced on every bind, so a recycled row always opens the equipment
	    	// it currently shows.
	    	holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(equipment != null){
						// Uses the device handle from the last successful lookup, not the one from the
						// extras.
						equipment.onClickEquipment(dev.handle, equipment, getBaseContext());
					}
				}
			});
	    }
	}
	
	/**
	 * Caches a row's child views so getView can fill a recycled row without searching the layout
	 * again.
	 */
	public class ViewHolder {
		/** 行条目父布局 */
		View bar;
		/** 左边图标 */
        ImageView img;
        /** 条目描述文本框1 */
        TextView txt_desp_line1;
        /** 条目描述文本框2 */ 
        TextView txt_desp_line2;
        /** 选择图标 */
        ImageView img_choose;
	    /**
	     * 初始化VIEW
	     * @param view listView 的行view对象
	     */
	    public void initViewHolder(View view) {
	    	// With a null view all fields stay null.
	    	if(view == null) {
	    		return;
	    	}
	    	bar = view.findViewById(R.id.rel_list_defualt);
	    	img = (ImageView) view.findViewById(R.id.img_list_defualt);
	    	txt_desp_line1 = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
	    	txt_desp_line2 = (TextView) view.findViewById(R.id.txt_list_defualt_desp2);
	    	img_choose = (ImageView) view.findViewById(R.id.img_item_choose);
	    }
	}
	
}
