/*
 * Hosts the onboarding guide. initSubView builds five guide fragments once, and MyAdapter serves
 * them to a full-screen ViewPager with a PagerPoint row of dots drawn over it. initView, run from
 * onResume, attaches the adapter, restores the saved page and listens for page changes, which
 * update the dots and start that page's animations. The current page index is kept in ihomePref
 * under CURRENTPOSTION: written on pause, read on resume and reset to 0 on destroy.
 */
package com.galmevo.guidenew;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.PagerPoint;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class NewGuideMainActivity extends BaseActivity
{
	
	/**
	 * Preference key holding the index of the last shown page.
	 */
	public static final String CURRENTPOSTION = "CurrentPostion";
	
	/**
	 * Design canvas size. The dot measurements in initView are fractions of this height.
	 */
	public static float height = 2560f;
	public static float width = 1440f;
	
	
	
	private ViewPager pager;
	private RelativeLayout relGuide;
	int curPage;
	
	PagerPoint pagerPointView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		System.gc();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Resetting to 0 makes a new launch start at the first page, while pause and resume within
		// one run keep the position.
		ihomePref.edit().putInt(CURRENTPOSTION, 0).commit();
		System.gc();
		pager = null;
		list.clear();
		list = null;
	}
	
	@Override
	protected void initSubView()
	{
		super.initSubView();
		relGuide = (RelativeLayout) subFindViewById(R.id.rel_guide);
		guide1 = new NewFragmentGuide1();
		guide2 = new NewFragmentGuide2();
		guide3 = new NewFragmentGuide3();
		guide4 = new NewFragmentGuide4();
		guide5 = new NewFragmentGuide5();
		
		pager = (ViewPager) findViewById(R.id.middle_pager);
		list = new ArrayList<Fragment>();
		// The order of this list fixes page positions 0 to 4, which onPageSelected maps back to
		// guide1 through guide5 by index.
		list.add(guide1);
		list.add(guide2);
		list.add(guide3);
		list.add(guide4);
		list.add(guide5);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		curPage = ihomePref.getInt(CURRENTPOSTION, 0);
		// The layout is set only after the saved page is read. initView then builds the adapter
		// and the dots on it.
		setContentView(R.layout.page_new_guide);
		setTitleVisibility(false);
		initView();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		ihomePref.edit().putInt(CURRENTPOSTION, curPage).commit();
	}
	
	
	NewFragmentGuide1 guide1;
	NewFragmentGuide2 guide2;
	NewFragmentGuide3 guide3;
	NewFragmentGuide4 guide4;
	NewFragmentGuide5 guide5;
	ArrayList<Fragment> list;
	
	private void initView()
	{
		
		adapter = new MyAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// The listener is attached after this call, so restoring the page is not reported to
		// onPageSelected and starts no animation through it.
		pager.setCurrentItem(curPage);
		pager.setOnPageChangeListener(new OnPageChangeListener()
		{
			
			@Override
			public void onPageSelected(int position)
			{
				curPage = position;
				// The dots are hidden on the last page, index 4 of five. Elsewhere they are shown
				// with the current dot highlighted.
				if (pagerPointView == null || position == list.size() - 1)
				{
					pagerPointView.setVisibility(View.GONE);
				}
				else
				{
					pagerPointView.setVisibility(View.VISIBLE);
					pagerPointView.setSelectedPoint(position);
				}
				// Only the selected page's animations start. Positions outside 0 to 4 match no
				// case.
				switch (position)
				{
				case 0:
					guide1.startAnims();
					break;
				case 1:
					guide2.startAnims();
					break;
				case 2:
					guide3.startAnims();
					break;
				case 3:
					guide4.startAnims();
					break;
				case 4:
					guide5.startAnims();
					break;
				
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		
		// Example for a screen height of 1920: point 15*1920/2560 = 11 px, spacing 18 px, stroke 1
		// px. pointPositionY stays a fraction of about 0.94 and is passed unscaled to
		// setPositionY.
		float pointPositionY = 2409f / height;
		float pointSize = 15 / height;
		float spaceSize = 24 / height;
		float strokeSize = 2 / height;
		
		pagerPointView = new PagerPoint(this);
		pagerPointView.setNormalColor(getResources().getColor(R.color.transparent));
		pagerPointView.setSelectedColor(Color.parseColor("#ff99C3D4"));
		pagerPointView.setNormalStrokeColor(Color.parseColor("#ff99C3D4"));
		pagerPointView.setStrokeSize((int) (strokeSize * ScreenUtil.getScreenHeight()));
		pagerPointView.setPointSize((int) (pointSize * ScreenUtil.getScreenHeight()));
		pagerPointView.setSpaceSize((int) (spaceSize * ScreenUtil.getScreenHeight()));
		pagerPointView.setPositionY(pointPositionY);
		relGuide.addView(pagerPointView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// One dot per fragment in list.
		pagerPointView.setTotalPointNum(list.size());
		pagerPointView.setSelectedPoint(curPage);
		
	}
	
	private MyAdapter adapter;
	
	public class MyAdapter extends FragmentStatePagerAdapter
	{
		public MyAdapter(FragmentManager fm)
		{
			super(fm);
		}
		
		@Override
		public int getCount()
		{
			return list.size();
		}
		
		@Override
		public Fragment getItem(int position)
		{
			// Returns the prebuilt instances from list instead of creating new ones. The fragments
			// the pager shows are therefore the same objects held in guide1 to guide5, whose
			// startAnims is called.
			return list.get(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position)
		{
			return "";
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Logs the position, then leaves removal to the default behaviour.
			System.out.println("---position: " + position);
			super.destroyItem(container, position, object);
		}
	}
}
