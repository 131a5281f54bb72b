/*
 * Shows the first guide page: it decodes a foreground image sized to a square 60% of the guide
 * screen width and a full-screen background, binds them to the page's views, and slides the
 * foreground in. initSubview runs once the layout is inflated and calls initAnims before
 * startAnims, because startAnims plays the animation that initAnims loads. The decoded bitmaps are
 * fields owned by this fragment and are recycled and cleared in onDetach, while the two Runnables
 * give a delayed recycle path that leaves the fields set.
 */
package com.galmevo.guide;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class FragmentGuide1 extends Fragment{
	private ImageView img_guide1_dev;
	private View lin_guide1_bg;
	private Animation translateAnimation = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_guide1, container, false);
		System.gc();
		initSubview(view);
		
		return view;
	}
	
	private void initSubview(View view){
		initAnims();
		img_guide1_dev = (ImageView)view.findViewById(R.id.img_guide1_dev);
		lin_guide1_bg = view.findViewById(R.id.lin_guide1_bg);
		
		BitmapUtils.DecodeBitmapSize size = new BitmapUtils.DecodeBitmapSize();
		// Square target for the foreground: with a guide width of 1080, (int)(1080 * 0.6f) gives
		// 648, so the image is decoded for 648 by 648.
		size.width = (int)(MyUtils.getGuideScreenWidth()*0.6f);
		size.height = size.width;
		BitmapUtils.DecodeBitmapSize size1 = new BitmapUtils.DecodeBitmapSize();
		// The background target is the whole guide screen; the 1.0f factors leave width and height
		// unchanged.
		size1.width = (int)(MyUtils.getGuideScreenWidth()*1.0f);
		size1.height = (int)(MyUtils.getGuideScreenHeight()*1.0f);
		bitmap_dev = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide1_img, size);
		bitmap_bg = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide1_bg, size1);
		
		img_guide1_dev.setImageBitmap(bitmap_dev);
		lin_guide1_bg.setBackgroundDrawable(new BitmapDrawable(bitmap_bg));
		
		startAnims();
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
		System.out.println("--1--onDetach");
		
		// Each bitmap is freed at most once here: the null and isRecycled checks skip one already
		// released, and nulling the field marks it gone for later checks.
		if(bitmap_dev != null && !bitmap_dev.isRecycled()){
			bitmap_dev.recycle();
			bitmap_dev = null;
		}
		if(bitmap_bg != null && !bitmap_bg.isRecycled()){
			bitmap_bg.recycle();
			bitmap_bg = null;
		}
		
		System.gc();
	}
	
	/**
	 * Recycles the foreground bitmap without clearing the field; the isRecycled guard makes a
	 * second run do nothing.
	 */
	private Runnable runnable_recycle_dev = new Runnable(){
		@Override
		public void run() {
			if(bitmap_dev != null && !bitmap_dev.isRecycled()){
				bitmap_dev.recycle();
			}
		}	
	};
	 
	private Runnable runnable_recycle_bg = new Runnable(){
		@Override
		public void run() {
			if(bitmap_bg != null && !bitmap_bg.isRecycled()){
				bitmap_bg.recycle();
			}
		}
	};
	
	Bitmap bitmap_dev;
	Bitmap bitmap_bg;
	
	/**
	 * Schedules both recycle Runnables 50 ms later on the foreground view's message queue, only
	 * when that view was found.
	 */
	private void RecycleBitmaps(){
		if(img_guide1_dev != null){
			img_guide1_dev.postDelayed(runnable_recycle_dev, 50);
		}
		if(img_guide1_dev != null){
			img_guide1_dev.postDelayed(runnable_recycle_bg, 50);
		}	
		
	}
	
	public void startAnims(){
		img_guide1_dev.startAnimation(translateAnimation);
	}
	
	private void initAnims(){
		// The duration set here replaces the one in the animation resource, so the slide lasts
		// 2000 ms.
		translateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_anim_in_from_top);
		translateAnimation.setDuration(2000);
	}
}
