/*
 * Lets the user pick unbound lock entries of one kind and bind them to a user. The handle, kind
 * and user index arrive as intent extras. Each resume and each event 4 rebuild mLockList from the
 * slave's lock data, and because that same list instance backs the adapter, refilling it and
 * notifying updates the rows. Selection is kept by create_id in mSelectCreateId and mirrored into
 * each entry's is_close_stat_reminder flag, which the adapter draws as a tick. Save binds every
 * selected entry through CLib and then closes.
 */
package com.galmevo.rf.hutlon.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageBindParam;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 添加锁界面
 *
 */
public class HutlonLockAddActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	
	private ListView mLvAddLock = null;
	private List<HtlUserManageStat> mLockList = new ArrayList<HtlUserManageStat>();
	
	private HutlonLockAddEditAdapter mAdapter = null;
	
	/**
	 * Selected create_ids, kept across rebuilds so a refreshed list can mark the same entries
	 * again.
	 */
	Set<Integer> mSelectCreateId = new HashSet<Integer>();
	
	private int handle = 0;
	private int type = 0;

	private int mCurUserIndex = 0;

	private Obj obj = null;
	/**
	 * True while the Save title button is present, so it is added once rather than on every click.
	 */
	private boolean isAddSaveBtn = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.activity_htl_add_edit_lock);
        setTitleVisibility(true);
        setTitle(getString(R.string.common_add));
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        refreshUI();
    }
    
    private View.OnClickListener mSaveListener = new View.OnClickListener()
    { 
        @Override
        public void onClick(View v)
        {
        	if(mSelectCreateId.isEmpty()){
        		AlertToast.showAlertCenter(HutlonLockAddActivity.this, getString(R.string.htl_user_bind_no_select));
        		return;
        	}
            saveSelectedLockAndFinish();
        }
    };
    
    final void saveSelectedLockAndFinish()
    {
        // Each selected create_id binds at most one entry, because the break stops at the first
        // match. An id no longer in the list binds nothing.
        for(int createId:mSelectCreateId){
			for(HtlUserManageStat lock:mLockList){
				if(createId == lock.create_id){
					//给用户绑上锁的index
					HtlUserManageBindParam param = new HtlUserManageBindParam();
					// The lock entry's index goes into cindex and the user's index into index. A
					// nonzero return is only logged, so the loop still tries the remaining entries
					// and the activity closes either way.
					param.cindex = lock.index;
					param.index = (short) mCurUserIndex;
					int errCode = CLib.ClHtlUserManageSetBind(handle,param);
					if(0 != errCode){
						Log.Activity.e("hutlon bind fail ,errCode : "+errCode+",createId = "+createId);
					}
					Log.Activity.e("hutlon bind ,index = "+mCurUserIndex+",lock_index = "+(int)lock.index);
					break;
				}
			}
		}
        finish();
    }

	private void getExtraData() {
		Bundle extra = getIntent().getExtras();
		if(null != extra){
			// Bundle.getInt returns 0 for a missing key, so absent extras leave handle, type and
			// user index at 0.
			handle = extra.getInt("handle");
			type = extra.getInt("type");
			mCurUserIndex = extra.getInt("userIndex");
		}
	}   
    
    private void refreshUI()
    {
    	//刷新用户管理
        obj = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
        if(null != obj){
        	checkStatus(0, handle, obj);
        }
        // Sorting and adapter work run only after a successful rebuild. The first pass creates the
        // adapter and the click listener; later passes just notify it.
        if(getAndFilterLock()){
        	Collections.sort(mLockList, HtlHelper.createIdCompator);
        	if(null == mAdapter){
        		mAdapter = new HutlonLockAddEditAdapter(this, mLockList, HutlonLockAddEditAdapter.TYPE_ADD);
            	mLvAddLock.setAdapter(mAdapter);
            	mLvAddLock.setOnItemClickListener(this);
        	}else{
        		mAdapter.notifyDataSetChanged();
        	}
        }
        
    }
    
    private boolean getAndFilterLock(){
    	boolean stat = false;
    	obj = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
    	if(null != obj && obj instanceof Slave){
    		Slave slave = (Slave) obj;
    		HtlUserManageStat[] userManage = null;
    		// 13: rf device type of the hutlon lock
    		if(null!= slave && null != slave.rfdev && null != slave.rfdev.dev_priv_data && 
    				slave.rfdev.dev_type == 13){
    			HtlLockInfo lockinfo = (HtlLockInfo) slave.rfdev.dev_priv_data;
    			userManage = lockinfo.user_manage;
    		}
    		if(null != userManage){
    			// The list is cleared only when lock data exists, so a missing slave or another
    			// device type leaves the previous rows in place.
    			mLockList.clear();
    			for(int i=0;i<userManage.length;i++){
    				HtlUserManageStat tmp = userManage[i];
    				// Kept entries have a nonzero create_id, are their own parent (pindex equals
    				// index) and have no name. They also carry the requested kind in the bits
    				// above the low twelve: for example, create_id 0x2005 shifted right by 12
    				// gives 2, so it is kept when type is 2.
    				if(tmp.create_id != 0
    						&& tmp.pindex == tmp.index 
    						&& TextUtils.isEmpty(tmp.name)
    						&& (tmp.create_id >> 12) == type){
    					
    					// Sets the tick flag from the saved selection so each rebuild shows the
    					// same choices.
    					if(mSelectCreateId.contains((int)tmp.create_id)){
    						tmp.is_close_stat_reminder = true;
    					}else{
    						tmp.is_close_stat_reminder = false;
    					}
    					
    					mLockList.add(tmp);
                        
    				}
    			}
    			stat = true;
    		}
    	}
    	return stat;
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        mLvAddLock = (ListView) subFindViewById(R.id.lv_add_edit_lock);
        mLvAddLock.setEmptyView(findViewById(R.id.ll_htl_add_edit_empty));
    }
    
    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no)
    {
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
        super.CallbackHandler(event, obj_handle, err_no);
        switch(event)
        {
        // Events 1, 2, 3 and 11 only rerun checkStatus on the slave; event 4 rebuilds the list.
        case 1:
        case 2:
        case 3:
        case 11:
        	obj = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
            if(null != obj){
            	checkStatus(event, obj_handle, obj);
            }
            break;
        case 4:
        	refreshUI();
        	break;
        default:
            break;
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 HtlUserManageStat lock = (HtlUserManageStat) mAdapter.getItem(position);
         // Toggles the entry's flag and its create_id in the selection set together, keeping the
         // two in step.
         if(lock.is_close_stat_reminder == true){
         	//取消绑定
         	lock.is_close_stat_reminder = false;
         	mSelectCreateId.remove((int)lock.create_id);
         }else{
         	//绑定
         	lock.is_close_stat_reminder = true;
         	mSelectCreateId.add((int)lock.create_id);
         }
         // An empty selection removes the title buttons and resets the flag, so the next pick adds
         // Save again.
         if(mSelectCreateId.isEmpty()){
        	 cleranTitleButton();
        	 isAddSaveBtn = false;
         }else{
        	 if(!isAddSaveBtn){
                 addTitleButton(getString(R.string.common_save), mSaveListener);
                 isAddSaveBtn = true;
        	 }
         }
         mAdapter.notifyDataSetChanged();
	}

   

}
