/*
 * Shows the lock's managed users in a ViewPager, PAGE_SIZE users per page, with a row of dots
 * below or a "current/total" text once the page count reaches MAX_DOT_SIZE. refreshUI runs on
 * resume and on some device events: initDevInfo re-reads the slave by handle and filters and sorts
 * its user list, and initViews rebuilds the page count, the indicator and the fragments only when
 * that list changed or the HtlHelper force flag is set. Each page is a HutlonUserFragment fed by
 * getCurPageUsers. Picking a user opens UserDetailsActivity. mCurPageIndex is shared by the page
 * listener, the indicator setup and refreshUI, which restores it.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HutlonUserManageActivity extends BaseActivity implements HutlonUserFragment.OnUserSelectedListener
{
    /* 每页显示用户信息个数 */
    public static int PAGE_SIZE = 6;
    /* 最大标识个数，达到此个数，则显示为"1/13"提示信息方式 */
    private static final int MAX_DOT_SIZE = 10;
    
    /**
     * Slave for handle, set again by initDevInfo and CallbackHandler; its sn is passed to every
     * page fragment.
     */
    private Obj obj;
    /**
     * Device handle from the "handle" extra, 0 when the extra is absent.
     */
    private int handle = 0;
    private boolean isNeedDot = true;
    
    /**
     * Non-null only in text mode; onPageSelected and initDotViewData use this null check to choose
     * between text and dots.
     */
    TextView mTxtPageInfo = null;
    /**
     * Mirrors the ImageViews added to dotContainer in dot mode, so the dot count can be compared
     * with the page count.
     */
    List<ImageView> mDots = new ArrayList<ImageView>();
    /**
     * Filtered and sorted users now shown; replaced in place only when new data differs, so this
     * list object is never swapped.
     */
    private List<HtlUserManageStat> users = new ArrayList<HtlUserManageStat>();
    
    private ViewPager vpUsers;
    LinearLayout dotContainer;
    
    /**
     * ceil(users / PAGE_SIZE), which is 0 when there are no users.
     */
    int mTotalPageSize = 1;
    
    /**
     * Starts true so the first refresh that finds user data builds the pages.
     */
    private boolean isDataChange = true;
    
    /**
     * Last selected page, saved by the listener, clamped in dot mode and reapplied by refreshUI.
     */
    int mCurPageIndex = 0;
    
    private MyPagerAdapter mViewPagerAdapter = null;
    /**
     * One fragment per page, rebuilt by initViewPageData; the adapter reads pages straight from
     * this list.
     */
    private List<HutlonUserFragment> mViewPagerData = new ArrayList<HutlonUserFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reads the handle from the intent extras before the layout is set.
        getExtasData();
        setContentView(R.layout.page_user_manage);
        setTitleVisibility(false);
    }
    
    @Override
    protected void initSubView()
    {
        super.initSubView();
        vpUsers = (ViewPager)subFindViewById(R.id.users_manage_viewpager);
        dotContainer = (LinearLayout)findViewById(R.id.users_dot_container);
        
        /* 左右各缓存2页 */
        vpUsers.setOffscreenPageLimit(2);
        // The offscreen limit of 2 set above holds only until initViewPageData sets it to page
        // count minus one.
        vpUsers.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // Saves the position so a later refresh returns to this page, then updates
                // whichever indicator is active.
                mCurPageIndex = position;
                int size = mDots.size();
                if (mTxtPageInfo != null)
                {
                    // For example, position 2 of 13 pages shows "3/13".
                    mTxtPageInfo.setText((mCurPageIndex + 1) + "/" + mTotalPageSize);
                }
                else
                {
                    // Bounded by both mDots and the container's children, so the casts and indexes
                    // stay in range even if the two counts differ.
                    for (int i = 0;i < size && i < dotContainer.getChildCount();i++)
                    {
                        if (i == position)
                        {
                            ImageView iv = (ImageView)dotContainer.getChildAt(i);
                            iv.setSelected(true);
                        }
                        else
                        {
                            ImageView iv = (ImageView)dotContainer.getChildAt(i);
                            iv.setSelected(false);
                        }
                    }
                }
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
    
    private void getExtasData()
    {
        // Extras can be null, in which case handle keeps its default 0.
        Bundle ext = getIntent().getExtras();
        if (ext != null)
        {
            /* 当前设备handle */
            handle = ext.getInt("handle", 0);                     
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // The force flag is a static in HtlHelper, so other screens can set it to demand a rebuild
        // here.
        Log.Activity.i("current force refresh = "+HtlHelper.is_need_force_refresh_user);
        /* 刷新用户列表数据 */
        refreshUI(HtlHelper.is_need_force_refresh_user);
        
        // Cleared after use, so only the first resume after it is set forces a rebuild.
        HtlHelper.is_need_force_refresh_user = false;
    }
    
    private void refreshUI(boolean force)
    {
        // initDevInfo must run first because it refreshes users and isDataChange; when it returns
        // false nothing is rebuilt, even with force set.
        if (initDevInfo() && (force||isDataChange))
        {
            initViews();
        }
        // obj was just set by initDevInfo and may be null when no slave matches the handle.
        if (obj != null)
        {
            /* 主动获取设备状态 */
            checkStatus(0, handle, obj);
        }
        
        // Reapplies the saved page after a rebuild, which replaces every page.
        vpUsers.setCurrentItem(mCurPageIndex);
    }
    
    private boolean initDevInfo()
    {
        boolean ret = false;
        HtlUserManageStat[] tempUsers = null;
        // isPhoneUser comes from BaseActivity and is passed on to the lookup.
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if(null != obj && obj instanceof Slave){
            Slave sl = (Slave)obj;
            // Only a slave with rfdev, private data and dev_type 13 has a user list; otherwise
            // tempUsers stays null and the method returns false.
            if( null != sl.rfdev && null != sl.rfdev.dev_priv_data &&
                    sl.rfdev.dev_type == 13 ){
                HtlLockInfo hutlonInfo = (HtlLockInfo)sl.rfdev.dev_priv_data;
                tempUsers = hutlonInfo.user_manage;
            }
            if (tempUsers != null)
            {
                List<HtlUserManageStat> tempLists = new ArrayList<>();
                for (int i = 0; i < tempUsers.length; i++)
                {
                    // Keeps only entries with a non-zero create_id whose pindex equals their own
                    // index.
                    if (tempUsers[i].create_id != 0 && tempUsers[i].pindex == tempUsers[i].index) {
                        tempLists.add(tempUsers[i]);
                    }
                }
                /* 由小到大排序 */
                Collections.sort(tempLists);
                
                // When equal, the current pages are kept; otherwise users takes the new contents
                // and pages are rebuilt.
                if (HtlHelper.isEquals(users, tempLists))
                {
                    isDataChange = false;
                }
                else
                {
                    isDataChange = true;
                    users.clear();
                    users.addAll(tempLists);
                }
                Log.Activity.d("user size = " + users.size() + " ,isDataChange = " + isDataChange);
                // True even for an empty filtered list, so removing the last user still rebuilds
                // with zero pages.
                ret = true;
            }
        }
        return ret;
    }
    
    private void initViews()
    {
        // For example, 13 users with PAGE_SIZE 6 gives 13 / 6 = 2.17, rounded up to 3 pages; 0
        // users gives 0 pages.
        mTotalPageSize = (int) (Math.ceil(users.size() * 1.0f / PAGE_SIZE));
        /* 动态添加标识 */
        initDotViewData();
        /* 加载用户信息数据 */
        initViewPageData();
    }
    
    @SuppressLint("InflateParams")
    private void initViewPageData()
    {
        // Fragments are rebuilt from scratch every time, one per page.
        mViewPagerData.clear();
        for (int i = 0; i < mTotalPageSize;i++)
        {
            // obj is non-null here because initDevInfo returns true only after finding a slave.
            mViewPagerData.add(new HutlonUserFragment(getCurPageUsers(i), obj.sn, this));
        }
        // The first build attaches the adapter; later builds rely on getItemPosition returning
        // POSITION_NONE so notifyDataSetChanged recreates every page.
        if (mViewPagerAdapter == null)
        {
            mViewPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
            vpUsers.setAdapter(mViewPagerAdapter);
        }
        else
        {
            mViewPagerAdapter.notifyDataSetChanged();
        }
        // Keeps all pages alive, for example a limit of 2 with 3 pages; with 0 or 1 page the value
        // passed is 0.
        int size = 0;
        if (!mViewPagerData.isEmpty())
        {
            size = mViewPagerData.size() - 1;
        }
        vpUsers.setOffscreenPageLimit(size);
    }
    
    /**
     * Returns users[start, end) clamped to the list size, or an empty list when pageIndex is past
     * the last page. For example, with 13 users page 2 gives start 12 and end 18 but returns only
     * user 12.
     */
    public List<HtlUserManageStat> getCurPageUsers(int pageIndex)
    {
        List<HtlUserManageStat> temp = new ArrayList<>();
        if (pageIndex < mTotalPageSize)
        {
            int start = pageIndex * PAGE_SIZE, 
                    end = start + PAGE_SIZE;
            for (int i = start; i < users.size() && i < end; i++)
            {
                temp.add(users.get(i));
            }
        }
        return temp;
    }
    
    private void initDotViewData()
    {
        // With 0 or 1 page no indicator is shown.
        if (mTotalPageSize <= 1)
        {
            dotContainer.removeAllViews();
            mDots.clear();
            Log.Activity.d("init dot view data....size <= 1");
        }
        else if (mTotalPageSize < MAX_DOT_SIZE)
        {
            // Switching from text mode to dots clears the text view before dots are added.
            if (null != mTxtPageInfo)
            {
                dotContainer.removeAllViews();
                mDots.clear();
                mTxtPageInfo = null;
            }
            int dotSize = mDots.size();
            Log.Activity.d("dotSize = "+dotSize+" ,mTotalPageSize = "+mTotalPageSize);
            // Adds only the missing dots and keeps existing ones.
            if (dotSize < mTotalPageSize)
            {
                for (int i = dotSize;i < mTotalPageSize;i++)
                {
                    ImageView imageView = new ImageView(this);
                    imageView.setBackgroundResource(R.drawable.page_indiator);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10, 10, 10, 10);
                    imageView.setLayoutParams(params);
                    dotContainer.addView(imageView);
                    mDots.add(imageView);
                    Log.Activity.d("add dot view....");
                }
            }
            else if (dotSize > mTotalPageSize)
            {
                List<ImageView> temp = new ArrayList<>();
                temp.addAll(mDots.subList(0, mTotalPageSize));
                mDots.clear();
                dotContainer.removeAllViews();
                for (ImageView view : temp)
                {
                    dotContainer.addView(view);
                    mDots.add(view);
                }
                Log.Activity.d("delete view,mDots.size = "+mDots.size());
            }
            int dotSize2 = mDots.size();
            // Clamps the saved page to the last dot; for example, index 3 with 3 pages becomes 2.
            if (mCurPageIndex >= dotSize2)
            {
                mCurPageIndex = dotSize2-1;
            }
            mDots.get(mCurPageIndex).setSelected(true);
        }
        else
        {
            // Text mode clears the container each time and reuses the TextView once it exists.
            dotContainer.removeAllViews();
            if (mTxtPageInfo == null)
            {
                mTxtPageInfo = new TextView(this);
                mTxtPageInfo.setTextColor(0xffffffff);
                mTxtPageInfo.setTextSize(15.0f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mTxtPageInfo.setLayoutParams(params);
            }
            // For example, page index 0 of 13 shows "1/13".
            mTxtPageInfo.setText((mCurPageIndex + 1) + "/" + mTotalPageSize);
            dotContainer.addView(mTxtPageInfo);
        }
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
                obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
                if (null!=obj)
                    checkStatus(event, obj_handle, obj);
                break;
            // These two events rerun refreshUI without force, so pages are rebuilt only if the
            // filtered user list differs.
            case 4:
            case 1297: {
                refreshUI(false);
                break;
            }
        }
    }

    @Override
    public void onSelected(HtlUserManageStat user)
    {
        // Passes the user's index and create_id with this activity's handle, so the details screen
        // can find the same device.
        Intent intent = new Intent(HutlonUserManageActivity.this, UserDetailsActivity.class);
        intent.putExtra("index", user.index);
        intent.putExtra("createId", user.create_id);
        intent.putExtra("handle", handle);
        startActivity(intent);
    }

    /**
     * Serves the prebuilt fragments in mViewPagerData and has every page recreated on each data
     * change.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter{

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            // Returns the fragment already built for that position instead of creating one.
            return mViewPagerData.get(arg0);
        }

        @Override
        public int getCount() {
            return mViewPagerData.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            // A page restored with a recreated activity comes from the no-argument constructor,
            // without users or listener, so it is dropped for the one built for this position.
            if (page != mViewPagerData.get(position)) {
                // destroyItem empties that slot, so the second super call takes the fragment from
                // getItem.
                destroyItem(container, position, page);
                page = super.instantiateItem(container, position);
            }
            return page;
        }
        
        @Override
        public int getItemPosition(Object object) {
            // The super result is ignored; POSITION_NONE makes notifyDataSetChanged discard and
            // recreate every page.
            super.getItemPosition(object);
            return POSITION_NONE;
        }
    }
}
