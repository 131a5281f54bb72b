/*
 * Sets up the third guide page with two square images, each decoded at 60% of the guide screen
 * width, over a full-screen background, and fades the 4in image in through startAnims.
 * onCreateView inflates the layout and calls initSubview, which loads the fade animation before
 * looking up the views so that startAnims can use it later. The decoded bitmaps live in fields:
 * onDetach recycles the dev and background ones, and three Runnables can each recycle one of the
 * three bitmaps after a delay.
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

public class FragmentGuide3 extends Fragment{
	private ImageView img_guide3_dev;
	private ImageView img_guide3_4in;
	private View lin_guide3_bg;
	private Animation alphaAnimation = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_guide3, container, false);
		System.gc();
		initSubview(view);
		
		return view;
	}
	
	private void initSubview(View view){
		initAnims();
		img_guide3_4in = (ImageView)view.findViewById(R.id.img_guide3_4in);
		img_guide3_dev = (ImageView)view.findViewById(R.id.img_guide3_dev);
		lin_guide3_bg = view.findViewById(R.id.lin_guide3_bg);
		
		// Both square images share this size object, so on a 720-wide guide screen each is decoded
		// for (int)(720 * 0.6f) = 432 by 432.
		BitmapUtils.DecodeBitmapSize size = new BitmapUtils.DecodeBitmapSize();
		size.width = (int)(MyUtils.getGuideScreenWidth()*0.6f);
		size.height = size.width;
		bitmap_dev = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide3_img_bg, size);
		// The dev image is attached as soon as it is decoded; the 4in and background images are
		// attached after every decode has finished.
		img_guide3_dev.setImageBitmap(bitmap_dev);
		bitmap_4in = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide3_img_4in, size);
		// A fresh size object holds the full screen width and height for the background, so the
		// square one is not changed.
		size = new BitmapUtils.DecodeBitmapSize();
		size.width = (int)(MyUtils.getGuideScreenWidth()*1.0f);
		size.height = (int)(MyUtils.getGuideScreenHeight()*1.0f);
		bitmap_bg = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide3_bg, size);
		
		img_guide3_4in.setImageBitmap(bitmap_4in);
		lin_guide3_bg.setBackgroundDrawable(new BitmapDrawable(bitmap_bg));
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
		System.out.println("--3--onDetach");
		
		// Each release is guarded so a null or already recycled bitmap is skipped, and the field
		// is nulled afterwards so a repeated detach finds nothing to free.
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
	
	private Runnable runnable_recycle_dev = new Runnable(){
		@Override
		public void run() {
			if(bitmap_dev != null && !bitmap_dev.isRecycled()){
				bitmap_dev.recycle();;
			}
		}	
	};
	 
	private Runnable runnable_recycle_bg = new Runnable(){
		@Override
		public void run() {
			if(bitmap_bg != null && !bitmap_bg.isRecycled()){
				bitmap_bg.recycle();;
			}
		}
	};
	
	/**
	 * The same guarded recycle for the 4in bitmap; like the other two Runnables, it leaves the
	 * field pointing at the recycled bitmap.
	 */
	private Runnable runnable_recycle_4in = new Runnable(){
		@Override
		public void run() {
			if(bitmap_4in != null && !bitmap_4in.isRecycled()){
				bitmap_4in.recycle();;
			}
		}
	};
	
	Bitmap bitmap_dev;
	Bitmap bitmap_4in;
	Bitmap bitmap_bg;
	
	/**
	 * Posts each Runnable, with a 50 ms delay, on the view that shows its bitmap, and skips any
	 * view that was not found.
	 */
	private void RecycleBitmaps(){
		if(img_guide3_dev != null){
			img_guide3_dev.postDelayed(runnable_recycle_dev, 50);
		}
		if(lin_guide3_bg != null){
			lin_guide3_bg.postDelayed(runnable_recycle_bg, 50);
		}
		if(img_guide3_4in != null){
			img_guide3_4in.postDelayed(runnable_recycle_4in, 50);
		}
		
	}
	
	public void startAnims(){
		// Requires onCreateView to have run, because both the view and the animation are null
		// until then.
		img_guide3_4in.startAnimation(alphaAnimation);
	}
	
	private void initAnims(){
		
		alphaAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_alpha_in);
		// A 2000 ms fade, replacing the duration given in the resource.
		alphaAnimation.setDuration(2000);
	}
}
