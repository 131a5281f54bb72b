/*
 * Shows a paged grid of icon cells with optional labels, using a ViewPager for the pages and a dot
 * indicator below it. setGridNum and a setArrayResource overload fill the parallel icon and label
 * lists, and initializeDataSetFinish then splits them into GridPageView pages of horN*verN cells
 * that the inner adapter hands to the pager. Each cell's image carries its global index as a tag,
 * which click handling, selection and corner badges use to find the page and the cell.
 * notifySetDataChanged rebuilds every page only when the data differs, while addGridItem and
 * removeGridItem change the last page in place.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.upperclass.GridItem;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class CustomGridView extends ViewGroup {
	private static final String TAG = "CustomGridView";
	private static final boolean DEBUG = true;
	/**
	 * Milliseconds for one full turn of the rotation built by getRotaAnim; the turn repeats
	 * without end.
	 */
	private static final int ANIM_DUR_NORMAL = 1500;
	/**圆点指示*/
	private PagerPoint pagerPointView;
	private ViewPager viewPager;
	private ViewPagerChangePoint viewPagerPointListener;
	/**资源数组*/
	private ArrayList<Integer> mDrawableRes;
	/**文本资源数组*/
	private ArrayList<String> mTxtStrings;
	/**每页显示的格子视图1个*/
	private ArrayList<GridPageView> pages;
	/**
	 * Cells per page horizontally and vertically; their product is the page size used by every
	 * index-to-page mapping, so both must be above zero before pages are built.
	 */
	private int horN ;
	private int verN;
	/**
	 * 整个gridview的宽高
	 */
	private int width,height;
	/**每页最多个数*/
	private int pageTotalItems;
	/**视图选择事件*/
	OnGridItemClickListener onlickListner;
	/**新的事件，回调中带有GridItem*/
	GridItemClickListener gridItemClickListener;
	/**
	 * Item objects behind GridItemClickListener callbacks and id lookups; only the GridItem[]
	 * overload of setArrayResource sets them, including the add item when it is shown.
	 */
	GridItem[] mGridItems;
	private PageItemChangeListener pageChangeListener;
	/**页面适配器*/
	private PagerAdapter adapter;
	private boolean singleChoose = true;
	/**
	 * Set by a full refresh and never cleared here, so pages built after the first refresh skip
	 * the layout animation.
	 */
	private boolean isNotifyRefresh = false;
	/**是否是有动画的*/
	private boolean isAnimValid = true;
	/**是否显示添加子项*/
	private boolean isShowAdd = false;
	/**
	 * Remembered cell in single-choice mode so the next selection can clear it; a full refresh
	 * drops it because the old views are discarded.
	 */
	private FrameImgView currentSelectedView;
	/**已选中图片边框颜色*/
	private int selectedStrokeColor = -3101811;
	/**未选中图片边框颜色*/
	private int normalStrokeColor = -3101811;
	private PagerAdapter setAdapter;
	private GridItem gridItemAdd;
	
	/**
	 * Reads the Integer tag set in buildGridPageItem and fires both listener kinds; the GridItem
	 * callback runs only when the index exists in mGridItems.
	 */
	private OnClickListener mListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if(obj != null && (obj instanceof Integer)){
				int position = (Integer)obj;
				if(onlickListner != null){
					onlickListner.onGridItemClickListener(CustomGridView.this, position);
				}
				if((gridItemClickListener != null) && mGridItems != null && position < mGridItems.length){
					gridItemClickListener.onGridItemClickListener(CustomGridView.this, mGridItems[position] , position);
				}
			}
		}
	};
	

	
	/**
	 * 网格点击事件,这里加入了GridItem参数给调用者用
	 * @see com.ixnezo.view.CustomGridView.OnGridItemClickListener
	 * @param newlistener
	 */
	public void setGridItemClickListener(GridItemClickListener newlistener){
		gridItemClickListener = newlistener;
	}


	public interface OnGridItemClickListener{
		public void onGridItemClickListener(CustomGridView gridView,int positon);
	}
	
	public interface GridItemClickListener{
		public void onGridItemClickListener(CustomGridView gridView, GridItem item,int positon);
	}
	
	public interface PageItemChangeListener{
		public void onPageChangeListener(int curItem);
	}
	
	public CustomGridView(Context context,AttributeSet attr){
		super(context,attr);
		init(context,attr);
	}
	
	public CustomGridView(Context context){
		super(context);
		init(context,null);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		
		if(widthMode == MeasureSpec.EXACTLY){
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		if(heightMode == MeasureSpec.EXACTLY){
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Child 0 is the pager and gets the top fraction of the height; with height 600 and
		// getPositionY() 0.8 it is 480 px tall. Child 1, the dot view, is measured at that height
		// but laid out over the whole area.
		if((width != 0) && (height != 0)){
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec((int)(height * pagerPointView.getPositionY()), MeasureSpec.EXACTLY));
				if(i == 0){
					child.layout(0, 0, width, (int)(height * pagerPointView.getPositionY()));
				}else{
					child.layout(0, 0, width, height);
				}
			}
		}
	}
	
	private void init(Context context,AttributeSet attr){
		// Pager at index 0 and dots at index 1 must keep that order, because onLayout sizes
		// children by index.
		viewPager = new SmoothViewPager(context);
		adapter = new ViewPagerAdapter();
		viewPagerPointListener = new ViewPagerChangePoint();
		pagerPointView = new PagerPoint(context);
		pagerPointView.setNormalColor(context.getResources().getColor(R.color.main_color_light));
		pagerPointView.setSelectedColor(context.getResources().getColor(R.color.main_color));
		setNormalStokeColor(context.getResources().getColor(R.color.main_color_light));
		setSelectedStrokeColor(context.getResources().getColor(R.color.main_color));
		// Page changes drive the selected dot and the optional PageItemChangeListener.
		viewPager.setOnPageChangeListener(viewPagerPointListener);
		addView(viewPager, 0);
		addView(pagerPointView, 1);
	}
	
	
	/**
	 * Null or empty input is ignored and the old data stays. The add item is appended last to the
	 * icons, the labels and mGridItems so all three keep the same indexes. Pages are not rebuilt
	 * here; call setShowAdd first.
	 */
	public void setArrayResource(GridItem[] items){
		if(items == null || items.length == 0)return ;
		mDrawableRes = new ArrayList<Integer>();
		mTxtStrings = new ArrayList<String>();
		for (int i = 0; i < items.length; i++) {
			mDrawableRes.add(items[i].img_res);
			mTxtStrings.add(items[i].img_name);
		}
		if(isShowAdd && gridItemAdd != null){
			mDrawableRes.add(gridItemAdd.img_res);
			mTxtStrings.add(gridItemAdd.img_name);
			mGridItems = new GridItem[items.length + 1];
			for (int i = 0; i < items.length; i++) {
				mGridItems[i] = items[i];
			}
			mGridItems[items.length] = gridItemAdd;
		}else{
			mGridItems = items;
		}
	}
	
	/**
	 * 需要 textRes 为 null 或 textRes.length == draRes.length
	 * @param draRes
	 * @param textRes
	 */
	public void setArrayResource(int[] draRes,int[] textRes){
		mDrawableRes = new ArrayList<>();
		copyIntArray(draRes, mDrawableRes);
		if(textRes != null){
			mTxtStrings = new ArrayList<>();
			for (int i = 0; i < textRes.length; i++) {
				// Label ids are resolved now, so later comparisons work on strings; lengths are
				// checked only in initSetArrayResource.
				mTxtStrings.add(getResources().getString(textRes[i]));
			}
		}else{
			mTxtStrings = null;
		}
		
	}
	
	public void setArrayResource(int[] draRes,String[] txtRes){
		mDrawableRes = new ArrayList<Integer>();
		copyIntArray(draRes,mDrawableRes);
		if(txtRes != null){
			mTxtStrings = new ArrayList<String>();
			copyStringArray(txtRes, mTxtStrings);
		}else{
			mTxtStrings = null;
		}
	}
	
	private void copyStringArray(String[] srcRes,ArrayList<String> desRes){
		// Clearing first makes the list hold exactly the source array.
		desRes.clear();
		for (int i = 0; i < srcRes.length; i++) {
			desRes.add(srcRes[i]);
		}
	}
	
	private void copyIntArray(int[] srcRes,ArrayList<Integer> desRes){
		desRes.clear();
		for (int i = 0; i < srcRes.length; i++) {
			desRes.add(srcRes[i]);
		}
	}
	
	public void setGridNum(int horNum,int verNum){
		// Example: 4 by 2 gives pageTotalItems 8. Call this before initializeDataSetFinish and
		// before adding or removing cells.
		horN = horNum;
		verN = verNum;
		pageTotalItems = horN * verN;
	}
	
	public void setOnGridItemClickListner(OnGridItemClickListener listener){
		onlickListner = listener;
	}
	
	public void setPageChangeListener(PageItemChangeListener listener){
		pageChangeListener = listener;
	}
	
	public boolean initializeDataSetFinish(){
		// Builds all pages from the stored data; false means no icons, mismatched labels or an
		// unset grid size.
		return initSetArrayResource();
	}
	
	/**
	 * 需要传递资源的时候需要重载这个函数
	 */
	public void setResourceAdapter(){
		
	}
	
	/**
	 * 不需要重新填充数据，只刷新数据的时候调用此函数
	 */
	public void notifyDataChanged(){
		// Only signals setAdapter when one is set; the pages themselves are not rebuilt.
		if(setAdapter != null){
			setAdapter.notifyDataSetChanged();
		}
	}
	
	//------------------------------------------------------------------

	public void notifySetDataChanged(GridItem[] items){
		if(items == null || items.length == 0)return ;
		// Any difference in count, id, name or image from the stored items triggers a full
		// rebuild; identical input leaves the current views alone.
		boolean isChanged = false;
		if(mGridItems == null){
			isChanged = true;
		}else{
			if(mGridItems.length != items.length){
				isChanged = true;
			}else{
				for (int i = 0; i < items.length; i++) {
					if(items[i].id != mGridItems[i].id || items[i].img_name != mGridItems[i].img_name || items[i].img_res != mGridItems[i].img_res){
						isChanged = true;
						break;
					}
				}
			}
		}
		
		if(isChanged){
			setArrayResource(items);
			startRefreshAllView();
		}
	}
	
	public void notifySetDataChanged(int[] newResource){
		// A null label array means cells without text, and it also clears any labels held now.
		notifySetDataChanged(newResource, (String[]) null);
	}
	
	public void notifySetDataChanged(int[] newResource,int[] textRes){
		String[] strings = null;
		if(textRes != null){
			strings = new String[textRes.length];
			Resources res = getResources();
			// Resolves every label id up front so the String overload can compare texts.
			for (int i = 0; i < textRes.length; i++) {
				strings[i] = res.getString(textRes[i]);
			}
		}
		notifySetDataChanged(newResource, strings);
	}
	
	/**
	 * 通用的设置数据，在新增，减少，替换时调用
	 */
	public void notifySetDataChanged(int[] newResource,String[] textRes) {
		// Nothing happens when the icon array is null, or before the adapter exists.
		if(newResource == null)return ;
		if(adapter == null)return ;
		// Icons are checked first, by count and then value by value through unboxing; labels are
		// compared only when the icons all match.
		boolean isDifferent = false;
		if(mDrawableRes != null){
			if(mDrawableRes.size() != newResource.length){
				isDifferent = true;
			}else{
				for (int i = 0; i < newResource.length; i++) {
					if(newResource[i] != mDrawableRes.get(i)){
						isDifferent = true;
						break;
					}
				}
			}
		}else{
			isDifferent = true;
		}
		
		if(!isDifferent){
			if(textRes == null){
				// With the same icons, dropping labels still counts as a change when labels exist
				// now.
				isDifferent = mTxtStrings != null;
			}else if(mTxtStrings == null || (mTxtStrings != null && mTxtStrings.size() != textRes.length)){
				isDifferent = true;
			}else{
				for (int i = 0; i < textRes.length; i++) {
					if(!textRes[i].equals(mTxtStrings.get(i))){
						isDifferent = true;
						break;
					}
				}
			}
		}
		if(isDifferent){
			setArrayResource(newResource, textRes);
			startRefreshAllView();
		}
	}
	
	/**
	 * The full rebuild path: forget the selection, stop page animations, detach the old pages,
	 * rebuild the list and tell the adapter, whose counter then makes the pager recreate every
	 * page.
	 */
	private void startRefreshAllView(){
		//移除选中项
		currentSelectedView = null;
		isNotifyRefresh = true;
		//去掉所有的子项
		viewPager.removeAllViews();
		initSetArrayResource();
		adapter.notifyDataSetChanged();
	}
	//------------------
	
	private boolean initSetArrayResource(){
		if(mDrawableRes == null || mDrawableRes.size() < 1){
			Log.e(TAG, "没有图标");
			return false;
		}
		if(mTxtStrings != null && mTxtStrings.size() != mDrawableRes.size()){
			Log.e(TAG, "文字资源有误");
			return false;
		}
		if(horN <= 0 || verN <= 0){
			Log.e(TAG, "竖直或水平方向个数未设置");
			return false;
		}
		//一共几项
		int totalItems = mDrawableRes.size();
		//一共几页
		int pageItem = horN * verN;
		// Ceiling division: 10 items with 8 per page gives 10/8 = 1, plus 1 for the remainder 2,
		// so 2 pages covering indexes 0 to 7 and 8 to 9.
		int totalPageNum = totalItems/pageItem;
		if(totalItems%pageItem != 0){
			totalPageNum++;
		}
		
		LayoutInflater inflater = null;
		
		Log.d(TAG, "totalItem=" + totalItems + "  pageItem=" + pageItem + "  totalPageNum=" + totalPageNum);
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(pages == null){
			pages = new ArrayList<GridPageView>(5);
		}else{
			pages.clear();
		}
		
		// The dot count must match the page count before the pager shows the new pages.
		pagerPointView.setTotalPointNum(totalPageNum);
		
		for (int j = 0; j < totalPageNum; j++) {

			int leftItem;
			// The last page ends at totalItems and the others at the next page boundary; the end
			// index is exclusive.
			if(j+1 == totalPageNum){
				leftItem = totalItems;
			}else{
				leftItem = ((j+1)*pageItem);
			}
			GridPageView pageLayout = buildGridPageGroup(j*pageItem, leftItem,inflater);
			pages.add(pageLayout);

		}
		
		// The adapter is attached only once; later rebuilds rely on notifyDataSetChanged.
		if(viewPager.getAdapter() == null){
			viewPager.setAdapter(adapter);
		}
		return true;
	}
	
	/**
	 * 
	 * @param firstItem
	 * @param onePageLastItem 不包含
	 * @param inflater
	 * @return
	 */
	private GridPageView buildGridPageGroup(int firstItem,int onePageLastItem,LayoutInflater inflater){
		GridPageView pageLayout = new GridPageView(getContext());
		pageLayout.setVerItem(verN);
		pageLayout.setHorItem(horN);
		if(!isNotifyRefresh && isAnimValid){
			pageLayout.showLayoutAnimation();
		}
		View gridItem = null;
		String textStr = null;
		int i;
		for (i = firstItem; i < onePageLastItem; i++) {
			// When there are no labels, textStr stays null and the cell's text is left unset.
			if(mTxtStrings != null && mTxtStrings.size() > 0){
				textStr = mTxtStrings.get(i);
			}
			gridItem = buildGridPageItem(mDrawableRes.get(i),textStr,i,inflater,pageLayout);
			pageLayout.addView(gridItem);
		}
		return pageLayout;
	}
	
	private View buildGridPageItem(int resId,String text,int tag,LayoutInflater inflater,ViewGroup root){
		// Inflated with the page as root so it gets layout params, but not attached; the caller
		// adds it.
		View gridItem = inflater.inflate(R.layout.custom_grid_item, root,false);
		FrameImgView imgView = (FrameImgView) gridItem.findViewById(R.id.view_item_img);
		imgView.setImgResource(resId);
		if(text != null){
			TextView textv = (TextView) gridItem.findViewById(R.id.txtv_item_txt);
			textv.setText(text);
		}
		imgView.setNormalStrokeColor(normalStrokeColor);;
		imgView.setSelectedStrokeColor(selectedStrokeColor);
		// The global index read by mListener when the image is clicked.
		imgView.setTag(tag);
		imgView.setOnClickListener(mListener);
		return gridItem;
	}
	
	private Animation builGridItemShowAnim(){
		return AnimationUtils.loadAnimation(getContext(), R.anim.grid_def_item_in_anim);
	}
	
	private Animation buildGriItemDisaAnim(){
		return AnimationUtils.loadAnimation(getContext(), R.anim.grid_def_item_out_anim);
	}
	
	/**
	 * Serves the prebuilt pages by position; the stored page is both the added view and the key
	 * object, so identity decides isViewFromObject.
	 */
	private class ViewPagerAdapter extends PagerAdapter{
		private int mChildCount = 0;
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = null;
			// Returns null when no pages exist.
			if(pages != null && pages.size() > 0){
				container.addView((View)pages.get(position));
				obj = pages.get(position);
			}
			return obj;
		}

		@Override
		public int getCount() {
			return pages == null?0:pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		/**
		 * Records the page count so that the next getItemPosition calls report POSITION_NONE once
		 * per page, which makes the pager destroy and recreate each page instead of keeping stale
		 * views.
		 */
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		};
		
		public int getItemPosition(Object object) {
			
			 if (mChildCount > 0) {
	                mChildCount --;
	                return POSITION_NONE;
	            }
			 // Once the counter reaches zero, the default position answer applies again.
			 return super.getItemPosition(object);
		};
		
	}
	
	private class ViewPagerChangePoint implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int position) {
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			if(pagerPointView != null){
				pagerPointView.setSelectedPoint(position);
				if(pageChangeListener != null){
					pageChangeListener.onPageChangeListener(position);
				}
			}
		}
		
		
	}
	
	public void setNormalStokeColor(int normalColor){
		normalStrokeColor = normalColor;
	}
	
	public void setSelectedStrokeColor(int selectColor){
		selectedStrokeColor = selectColor;
	}
	
	/**
	 * An icon id of 0 is ignored. The label is kept only when the grid already has labels, so
	 * cells stay consistent. Pages must exist already, because the last page is read directly.
	 */
	public void addGridItem(int resId,String txt){
		if(resId == 0)return ;
		if(mDrawableRes != null){
			mDrawableRes.add(resId);
		}
		if(mTxtStrings != null){
			mTxtStrings.add(txt);
		}else{
			txt = null;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		int lastPageIndex = pages.size() - 1;
		GridPageView lastPageGroup = pages.get(lastPageIndex);
		if(lastPageGroup.isGroupFull()){
			// 新页的第一项紧接在已满的最后一页之后
			int firstPageItem = (lastPageIndex + 1) * pageTotalItems;
			GridPageView pageLayout = buildGridPageGroup(firstPageItem, firstPageItem + 1, inflater);
			pages.add(pageLayout);
			pagerPointView.setTotalPointNum(pages.size());
			adapter.notifyDataSetChanged();
			viewPager.setCurrentItem(pages.size(), true);
		}else{
			// Example: last page 1 holding 3 cells gives the new cell index 1*8+3 = 11.
			int childCount = lastPageGroup.getChildCount();
			
			View gridItem = buildGridPageItem(resId, txt, lastPageIndex * pageTotalItems + childCount, inflater, lastPageGroup);
			
			gridItem.setAnimation(builGridItemShowAnim());

			lastPageGroup.addView(gridItem);
		}
	}
	
	public void setPointSelectedColor(int color){
		if(pagerPointView!=null){
			pagerPointView.setSelectedColor(color);
			pagerPointView.invalidate();
		}
	}

	public void setPointNormalColor(int color){
		if(pagerPointView!=null){
			pagerPointView.setNormalColor(color);
			pagerPointView.invalidate();
		}
	}
	
	public void addGridItem(int resId,int txtRes){
		// A label id of 0 means the cell gets no text.
		String string = null;
		if(txtRes != 0){
			string = getResources().getString(txtRes);
		}
		addGridItem(resId,string);
	}
	
	public int getGridItemNum(){
		return mDrawableRes == null?0:mDrawableRes.size();
	}
	
	public void addGridItem(int resId){
		addGridItem(resId, 0);
	}
	
	/**
	 * 移除最后一项
	 * @return true 可以移除
	 */
	public boolean removeGridItem(){
		if(pages == null || pages.size() == 0)return false;
		return removeGridItem(getLastItemPostion());
	}
	
	/**
	 * 移除某个位置
	 * @param index 在数据数组中的位置（从0开始）
	 */
	private boolean removeGridItem(int index){
		if(!isDataAvalid() || index < 0){
			return false;
		}
		int pageIndex = index/(verN * horN);
		int gridIndex = index % (verN * horN);
		GridPageView pageView = pages.get(pageIndex);
		if(pageView == null)return false;
		if(gridIndex != 0){
			View view = pageView.getChildAt(gridIndex);
			view.setAnimation(buildGriItemDisaAnim());
			pageView.removeViewAt(gridIndex);
		}else{
			pageView.removeViewAt(gridIndex);
		}
		mDrawableRes.remove(index);
		// Labels are removed only when the grid has labels, keeping them aligned with the icons.
		if(mTxtStrings != null && mTxtStrings.size() > 0){
			mTxtStrings.remove(index);
		}
		if(pageView.getChildCount() == 0){
			removeGridPage(pageIndex);
		}
		return true;
	}
	
	/**
	 * Example: 3 pages of 8 with 2 cells on the last gives 2*8+2-1 = 17.
	 */
	private int getLastItemPostion(){
		int lastIndex = pages.size() - 1;
		GridPageView pageView = pages.get(lastIndex);
		return lastIndex * verN * horN + pageView.getChildCount() - 1;
	}
	
	/**
	 * Page 0 is kept even when empty. For other pages the pager first moves back one page, then
	 * the page and its dot are removed.
	 */
	private void removeGridPage(int index){
		if(index != 0){
			viewPager.setCurrentItem(index - 1, true);
			pages.remove(index);
			pagerPointView.setTotalPointNum(pages.size());
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Takes over the touch once the X position moves more than 5 px between two events. Smaller
	 * moves only reset the reference, so a slow drift is not added up: a down at 100, then 103,
	 * then 109 is taken over at the last step.
	 */
	private class SmoothViewPager extends ViewPager{
		private float offsetX;
		public SmoothViewPager(Context context){
			super(context);
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			if(ev.getAction() == MotionEvent.ACTION_DOWN){
				offsetX = ev.getX();
			}else{
				if(Math.abs(ev.getX() - offsetX) > 5){
					return true;
				}
				else{
					offsetX = ev.getX();
				}
			}
			return super.onInterceptTouchEvent(ev);
		}
	}
	
	/**
	 * 设置是否是有动画的
	 * @param isAnim
	 */
	public void setAnimValid(boolean isAnim){
		isAnimValid = isAnim;
	}
	
	public void setSingleChoose(boolean choose){
		singleChoose = choose;
	}
	
	/**
	 * Takes effect at the next call to setArrayResource with GridItem objects.
	 */
	public void setShowAdd(boolean showAdd,GridItem item){
		isShowAdd = showAdd;
		gridItemAdd = item;
	}
	
	/**
	 * True only when pages exist and both grid sizes are positive; the index mappings divide by
	 * their product.
	 */
	private boolean isDataAvalid(){
		if(pages == null || pages.size() < 1){
			return false;
		}
		if(verN <= 0 || horN <= 0)return false;
		return true;
	}
	
	/**
	 * 设置选中项
	 * @param index 地址索引(从0开始)
	 */
	public void setSelectedViewPosition(int index){
		setSelected(index);
	}
	
	/* 设置完图片选中状态后继续设置边框色
	 * @param index 地址索引(从0开始)
	 * @param strokeColor 边框颜色，仅在该项处于选中状态时设置
	 */
	public void setSelectedViewPosition(int index,int strokeColor){
		// The colour is applied only if the cell is selected after the toggle done by setSelected.
		FrameImgView targetView = setSelected(index);
		if((targetView != null) && (targetView.getSelected())){
			targetView.setSelectedStrokeColor(strokeColor);
		}
	}
	
	/**
	 * 判断item是否选中 
	 * @param position 在item数组中的位置(从0开始)
	 * @return
	 */
	public boolean isPositionItemSelected(int position){
		// Out-of-range positions and an unbuilt grid both report not selected.
		boolean isSelected = false;
		FrameImgView itemView = getFrameImgViewItem(position);
		if(itemView == null){
			return false;
		}else{
			isSelected = itemView.getSelected();
		}
		return isSelected;
	}
	
	/**
	 * 
	 * @param position item位置 从0开始
	 */
	private View getViewItem(int position){
		if(!isDataAvalid()){
			return null;
		}
		
		int pageIndex = position/(verN * horN);
		int gridIndex = position % (verN * horN);
		ViewGroup pageView;
		View targetView = null;
		if(pages == null || pages.size() <= pageIndex){
			targetView = null;
		}else{
			pageView = pages.get(pageIndex);
			pageView = (ViewGroup)pageView.getChildAt(gridIndex);
			if(pageView == null){
				targetView = null;
			}else{
				targetView = pageView.getChildAt(0);
			}
		}
		return targetView;
	}
	
	/**
	 * 根据位置 获得FrameImgView
	 * @param position
	 * @return
	 */
	private FrameImgView getFrameImgViewItem(int position){
		View targetView;
		targetView = getViewItem(position);
		if(targetView == null){
			return null;
		}
		return (FrameImgView)targetView.findViewById(R.id.view_item_img);
	}
	
	/**
	 * In single-choice mode, picking the current cell toggles it, and picking another clears the
	 * old one and selects the new. Example: select 2 then 5, and 2 is off while 5 is on; select 5
	 * again and it turns off but stays remembered. Multi-choice mode just toggles.
	 */
	private FrameImgView setSelected(int index){
		FrameImgView imgView = getFrameImgViewItem(index);
		if(imgView == null){
			return null;
		}
		if(singleChoose){
			if(currentSelectedView != null){
				//取消或者选中自己
				if(imgView == currentSelectedView){
					boolean isSelected = currentSelectedView.getSelected();
					currentSelectedView.setSelected(isSelected?false:true);
				}else{
					currentSelectedView.setSelected(false);
					imgView.setSelected(true);
				}
			}else{
				imgView.setSelected(true);
			}
			currentSelectedView = imgView;
		}else{
			imgView.setSelected(imgView.getSelected()?false:true);
		}
		return imgView;
	}
	
	
	private ImageView getImgViewItem(int position){
		View targetView;
		targetView = getViewItem(position);
		if(targetView == null){
			return null;
		}
		return (ImageView)targetView.findViewById(R.id.img_item);
	}
	
	/**
	 * Shows the cell's img_item image and starts it spinning.
	 */
	private void setSelectedAnim(int postion){
		ImageView imageView = getImgViewItem(postion);
		imageView.setVisibility(View.VISIBLE);
		imageView.startAnimation(getRotaAnim());
	}
	
	private RotateAnimation getRotaAnim(){
		// Spins about its own centre, one linear turn per ANIM_DUR_NORMAL, repeating without end.
		RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setFillEnabled(false);
		animation.setDuration(ANIM_DUR_NORMAL);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		return animation;
	}
	
	/**
	 * 从数组中找到的位置item选中,用在GriItem中
	 * @param item
	 * @param strokeColor
	 */
	public void setSelectedViewPosition(GridItem item,int strokeColor){
		// Finds the cell by item id, selects it with the given stroke colour and starts the
		// spinner; unknown items are ignored.
		int postion = getPostionByGridItem(item);
		if(postion >= 0){
			setSelectedViewPosition(postion, strokeColor);
			setSelectedAnim(postion);
		}
	}
	
	private int getPostionByGridItem(GridItem item){
		// Returns the first index whose id matches, or -1 when there are no items, the item is
		// null or nothing matches.
		if(mGridItems == null || item == null){
			return -1;
		}
		for (int i = 0; i < mGridItems.length; i++) {
			if(mGridItems[i].id == item.id)return i;
		}
		return -1;
	}
	
	/**
	 * 给某个item设置角标，角标只能是文字,且文字长度短
	 * @param item
	 * @param message 信息
	 * @param textColor 字体颜色
	 * @param backColor 背景色
	 * @param showOrNot 是否显示角标
	 */
	public void setConerSignView(GridItem item,String message,int textColor,int backColor, boolean showOrNot){
		// Resolves the item by id and delegates; items not in the grid are ignored.
		int postion = getPostionByGridItem(item);
		if(postion >= 0){
			setConerSignView(postion, message, textColor, backColor, showOrNot);
		}
	}
	
	/**
	 * 给某个item设置角标，角标不带文字
	 * @param item
	 * @param showOrNot
	 */
	public void setConerSignView(GridItem item,boolean showOrNot){
		// Same lookup as above, for a badge without text.
		int postion = getPostionByGridItem(item);
		if(postion >= 0){
			setConerSignView(postion, showOrNot);
		}
	}
	
	public void setConerSignView(int postion,String message,int textColor,int backColor, boolean showOrNot){
		// Position-based form; positions without a cell are ignored.
		FrameImgView frameImgView = getFrameImgViewItem(postion);
		if(frameImgView != null){
			frameImgView.setCornerText(message, textColor, backColor, showOrNot);
		}
	}
	
	public void setConerSignView(int postion,boolean showOrNot){
		// Shows or hides the badge only when the position maps to a built cell.
		FrameImgView frameImgView = getFrameImgViewItem(postion);
		if(frameImgView != null){
			frameImgView.showCornerSign(showOrNot);
		}
	}
}
