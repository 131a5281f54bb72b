/*
 * Offers the built-in portraits from HtlHelper.icons, skipping entry 0, in a grid with one entry
 * checked at a time, starting from the "pic_id" extra. Tapping a cell moves the check. Save sends
 * the chosen entry's pos to the device through CLib as the user's picture id and returns it as the
 * result code, or 65535 if CLib fails. Back, or saving with nothing checked, returns the original
 * pic_id. onResume and some device events make checkStatus re-check the slave.
 */
package com.galmevo.rf.hutlon.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlUserManagePicParam;
import com.ixnezo.clib.Obj;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.List;

public class UserIconChooseactivity extends BaseActivity
{
    private Bundle Extras = null;
    /**
     * Picture id from the extra, default 0; it picks the first checked entry and is the result
     * when nothing changes.
     */
    byte pic_id;
    /**
     * User index sent with the new picture id.
     */
    short index;
    int handle = 0;
    private GridView gvUserIcons;
    IconChooseAdapter adapter;
    /**
     * One entry per icon index from 1 up, shared by the adapter and by the selection methods.
     */
    private List<HeadPortrait> mPortraits = new ArrayList<HeadPortrait>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_icon_choose);
        getExtas();
        initResources();
        setTitleVisibility(true);
        setTitle(getResources().getString(R.string.icon_choose));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if(null!= obj){
            checkStatus(0, handle, obj);
        }
    }
    
    @Override
    protected void initSubView()
    {
        super.initSubView();
        gvUserIcons = (GridView)subFindViewById(R.id.user_icon_choose);
        adapter = new IconChooseAdapter(mPortraits);
        gvUserIcons.setAdapter(adapter);
        gvUserIcons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /* 修改选中效果 */
                chosePortraitItem(position);
                // Redraws the grid so the check marks follow the new selection.
                adapter.notifyDataSetChanged();
            }
            
        });
        
        addTitleButton(getResources().getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeadPortrait portrait = getCheckItem();
                // Nothing is checked only when pic_id matched no entry and was not 0, for example
                // a value at or past the icon count.
                if (portrait == null) {
                    setResult(Integer.valueOf(pic_id));
                    finish();
                } else {
                    Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
                    // Drops the entry HtlHelper keeps for this serial and the old pic_id before
                    // the new id is set.
                    if(null!= obj)
                        HtlHelper.removeProtraitUrl(obj.sn,pic_id);
                    // The new id is set first and replaced by 65535 if CLib returns non-zero; the
                    // activity finishes either way.
                    setResult(Integer.valueOf(portrait.pos));
                    HtlUserManagePicParam pic_param = new HtlUserManagePicParam();
                    pic_param.index =index;
                    pic_param.pic_id = (byte)portrait.pos;
                    if(0!= CLib.ClHtlUserManageSetPic(handle,pic_param)){
                        setResult(65535);
                        AlertToast.showAlert(UserIconChooseactivity.this, getResources().getString(R.string.icon_change_fail));
                    }
                    UserIconChooseactivity.this.finish();
                }
            }
        });
    }
    
    /**
     * 获取当前选中的头像
     * @return 选中的头像，没有则返回null
     */
    final HeadPortrait getCheckItem() {
        for (HeadPortrait portrait : mPortraits) {
            if(portrait.isCheck) {
                return portrait;
            }
        }
        
        return null;
    }
    
    /**
     * Clears every check, then checks the one at the tapped grid position, which matches its list
     * index.
     */
    final void chosePortraitItem(final int index) {
        for (HeadPortrait portrait : mPortraits) {
            portrait.isCheck = false;
        }
        HeadPortrait item = mPortraits.get(index);
        item.isCheck = true;
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no)
    {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
        switch (event) 
        {
            // For these event codes the slave is fetched again and passed to checkStatus with the
            // event.
            case 1:
            case 2:
            case 3:
            case 11:
                /* 更新改动到的设备 */
                Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
                if (null!=obj)
                    checkStatus(event, obj_handle, obj);
                break;
        }
    }
    
    /**
     * icon is a drawable resource from HtlHelper.icons and pos is its index there, which is also
     * the picture id sent to the device.
     */
    public class HeadPortrait {
        public int icon;
        public boolean isCheck;
        public int pos;
    }
    
    private void getExtas()
    {
        Extras = getIntent().getExtras();
        if (Extras != null)
        {
            handle = Extras.getInt("handle", 0);
            index = Extras.getShort("index");
            // A missing "pic_id" extra gives 0.
            pic_id = Extras.getByte("pic_id", (byte)0);
        }
    }

    @Override
    protected void onBackBtnClick()
    {
        // Back returns the original picture id, leaving the choice unchanged.
        setResult(Integer.valueOf(pic_id));
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            onBackBtnClick();
        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    private void initResources()
    {
        int len = HtlHelper.icons.length;
        // Starts at 1, so list position p has pos p + 1; for example, pic_id 3 checks list entry
        // 2.
        for (int i = 1;i < len;i++)
        {
            HeadPortrait portrait = new HeadPortrait();
            portrait.icon = HtlHelper.icons[i];
            if (pic_id == i)
            {
                portrait.isCheck = true;
            }
            portrait.pos = i;
            mPortraits.add(portrait);
        }
        // pic_id 0 checks the first entry, pos 1, so something is selected by default.
        if (pic_id == 0 && mPortraits.size() > 0)
        {
            mPortraits.get(0).isCheck = true;
        }
    }
    
    public class IconChooseAdapter extends BaseListAdapter<HeadPortrait>{

        public IconChooseAdapter(List<HeadPortrait> iconsList) {
            super(iconsList);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (null == convertView)
            {
                // Row layout is inflated once per new cell; recycled cells reuse their holder from
                // the tag.
                convertView = UserIconChooseactivity.this.getLayoutInflater().inflate(R.layout.item_htl_user_icon, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HeadPortrait portrait = mDataSource.get(position);
            holder.ivIcon.setImageResource(portrait.icon);
            // Shows the check or no-check image from the entry's isCheck flag, so
            // notifyDataSetChanged is enough to move the check.
            holder.ivCheck.setImageResource(portrait.isCheck?R.drawable.hutlon_check:R.drawable.hutlon_no_check);
            return convertView;
        }
    }
    
    /**
     * Caches the icon and check image views of one grid cell.
     */
    public class ViewHolder{
        ImageView ivIcon, ivCheck;
        
        public ViewHolder(View contentView) {
            ivIcon = (ImageView)contentView.findViewById(R.id.user_icon_choose_icon);
            ivCheck = (ImageView)contentView.findViewById(R.id.user_icon_choose_check);
        }
    }
}
