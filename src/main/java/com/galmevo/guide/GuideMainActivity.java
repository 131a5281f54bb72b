/*
 * Shows a full-screen four-page guide in a ViewPager, with one indicator dot that slides under the
 * pages. initSubView builds the fragment list, and the inner adapter serves pages from it by
 * index. When a page is selected, the listener slides the dot from the previous position to the
 * new one and starts that page's animations. The dot's width, read on each pre-draw pass into
 * offset, is the step between indicator positions. curPos holds the last selected page, so the
 * next slide starts from there.
 */
package com.galmevo.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * 新手引导1
 *
 */
public class GuideMainActivity extends BaseActivity {

    private ViewPager pager;
    private MyAdapter adapter;
    private ArrayList<Fragment> list;
    /**
     * Indicator dot, moved only by view animation, so its layout position stays at page 0.
     */
    ImageView curDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        System.gc();
        setContentView(R.layout.page_guide);
        setTitleVisibility(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        // Drops references after the base teardown; list must already have been created by
        // initSubView here.
        pager=null;
        list.clear();
        list=null;
    }


    /**
     * Builds the four guide pages and the page-indicator dot. The page listener below asks the
     * adapter for the instance it shows at the selected position, so it also reaches fragments
     * restored by the fragment manager.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        final FragmentGuide1 guide1 = new FragmentGuide1();
        final FragmentGuide2 guide2 = new FragmentGuide2();
        final FragmentGuide3 guide3 = new FragmentGuide3();
        final FragmentGuide4 guide4 = new FragmentGuide4();

        pager = (ViewPager) findViewById(R.id.middle_pager);
        curDot=(ImageView)findViewById(R.id.cur_dot);
        list = new ArrayList<Fragment>();
        list.add(guide1);
        list.add(guide2);
        list.add(guide3);
        list.add(guide4);

        adapter = new MyAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        curDot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){

               @Override
               public boolean onPreDraw() {
                //获取宽度
                   offset=curDot.getWidth();
                return true;
               }});
        pager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // Must run before curPos is updated, because the slide starts from curPos.
                moveCursorTo(pos);

                curPos = pos;
                // Positions follow the order of list, so each cast targets the class added at that
                // index.
                switch (pos) {
                    case 0:
                        ((FragmentGuide1) adapter.instantiateItem(pager, pos)).startAnims();
                        break;
                    case 1:
                        ((FragmentGuide2) adapter.instantiateItem(pager, pos)).startAnims();
                        break;
                    case 2:
                        ((FragmentGuide3) adapter.instantiateItem(pager, pos)).startAnims();
                        break;
                    case 3:
                        ((FragmentGuide4) adapter.instantiateItem(pager, pos)).startAnims();
                        break;
                    default:
                        break;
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

    /**
     * Slides the dot from offset*curPos to offset*itemIndex over 300 ms, and fillAfter keeps it at
     * the end point. For example, a 20-pixel dot going from page 1 to page 3 moves from x=20 to
     * x=60, measured from its layout position.
     */
    final void moveCursorTo(int itemIndex) {
        TranslateAnimation translateAnim = new TranslateAnimation(
                Animation.ABSOLUTE, offset * curPos, Animation.ABSOLUTE,
                offset * itemIndex, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        translateAnim.setDuration(300);
        translateAnim.setFillAfter(true);

        curDot.startAnimation(translateAnim);
    }

    /**
     * Page last selected; starts at 0 to match the dot's layout position.
     */
    int curPos = 0;
    int offset;

    /**
     * Serves the prebuilt fragments by index; as a FragmentStatePagerAdapter it can destroy pages
     * far from the current one and rebuild their views when they come back.
     */
    public class MyAdapter extends FragmentStatePagerAdapter {


        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int pos) {
            return list.get(pos);
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return "";
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            System.out.println("---position: " + position);
            super.destroyItem(container, position, object);
        }
    }

}
