/*
 * Binds lock entries to rows in one of two modes fixed at construction. In add mode the delete
 * button is hidden and a row shows a tick when the entry's is_close_stat_reminder flag is set. In
 * edit mode the tick is hidden and the delete button passes the row's entry to the registered
 * OnDeleteListener. setCurrentUserIndex chooses which entries, by index, have their delete button
 * hidden in edit mode.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.utils.AppStyleManager;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.List;

public class HutlonLockAddEditAdapter extends BaseListAdapter<HtlUserManageStat>
{
	public static final int TYPE_ADD = 1;
	public static final int TYPE_EDIT = 2;
	
	private int mType = 0;
	private int mCurIndex = -1;
	
	public void setOnDeleteListener(OnDeleteListener listener) {
		mDeleteListener = listener;
	}
	OnDeleteListener mDeleteListener = null;
	public interface OnDeleteListener {
		public void onDelete(HtlUserManageStat user);
	}
	
	public void setCurrentUserIndex(int curIndex){
		this.mCurIndex = curIndex;
	}

    public HutlonLockAddEditAdapter(Context context, List<HtlUserManageStat> locks, int type)
    {
        super(context, locks);
        mType = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_htl_add_edit_lcok, null);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_htl_item_name);
            holder.btnDelete = (Button) convertView.findViewById(R.id.btn_htl_item_delete);
            holder.imgVTick = (ImageView) convertView.findViewById(R.id.imgV_htl_item_tick);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        final HtlUserManageStat lock = mDataSource.get(position);
        
        holder.txtName.setText(HtlHelper.getLockDesc(mContext, lock.create_id));
        
        // A type other than TYPE_ADD or TYPE_EDIT leaves the tick and delete button as the layout
        // inflated them.
        if(mType == TYPE_ADD){
        	holder.btnDelete.setVisibility(View.GONE);
        	if(lock.is_close_stat_reminder == true){
        		holder.imgVTick.setVisibility(View.VISIBLE);
        	}else{
        		holder.imgVTick.setVisibility(View.GONE);
        	}
        	AppStyleManager.setMenuItemClickSelectorStyle(mContext, convertView);
        }else if(mType == TYPE_EDIT){
        	holder.imgVTick.setVisibility(View.GONE);
            //把当前用户解绑状态改为不可见
            if(lock.index == mCurIndex){
            	// INVISIBLE rather than GONE keeps the button's space in the row layout.
            	holder.btnDelete.setVisibility(View.INVISIBLE);
            }else{
            	holder.btnDelete.setVisibility(View.VISIBLE);
            }
            
            
            // A new listener is set on every bind, so a recycled row deletes the entry it now
            // shows rather than the one it showed first. With no listener registered, clicks do
            // nothing.
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mDeleteListener != null){
						mDeleteListener.onDelete(lock);
					}
				}
			});
        }

        
        return convertView;
    }

    class ViewHolder
    {
        public TextView txtName = null;
        public Button btnDelete = null;
        public ImageView imgVTick = null;
    }

    

}
