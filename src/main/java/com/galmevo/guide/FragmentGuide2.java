/*
 * Builds the second guide page by decoding a square foreground image at 60% of the guide screen
 * width and a full-screen background, then binding them to the page's image view and background
 * view. initSubview loads the slide-in animation but does not start it; it plays only when
 * startAnims is called, which needs onCreateView to have run so the view and the animation exist.
 * The bitmaps are fragment-owned fields released in onDetach, and two Runnables can recycle them
 * after a delay.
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

public class FragmentGuide2 extends Fragment{
	private ImageView img_guide2_dev;
	private View lin_guide2_bg;
	private Animation translateAnimation = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_guide2, container, false);
		System.gc();
		initSubview(view);
		
		return view;
	}
	
	private void initSubview(View view){
		initAnims();
		img_guide2_dev = (ImageView)view.findViewById(R.id.img_guide2_dev);
		lin_guide2_bg = view.findViewById(R.id.lin_guide2_bg);
		
		BitmapUtils.DecodeBitmapSize size = new BitmapUtils.DecodeBitmapSize();
		// With a guide width of 1000 this gives (int)(1000 * 0.6f) = 600, so the foreground is
		// decoded for 600 by 600.
		size.width = (int)(MyUtils.getGuideScreenWidth()*0.6f);
		size.height = size.width;
		bitmap_dev = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide2_img, size);
		// The square size object has already been used for the foreground decode, so a fresh one
		// with the full screen width and height is built for the background.
		size = new BitmapUtils.DecodeBitmapSize();
		size.width = (int)(MyUtils.getGuideScreenWidth()*1.0f);
		size.height = (int)(MyUtils.getGuideScreenHeight()*1.0f);
		bitmap_bg = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide2_bg, size);
		
		img_guide2_dev.setImageBitmap(bitmap_dev);
		lin_guide2_bg.setBackgroundDrawable(new BitmapDrawable(bitmap_bg));
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
		System.out.println("--2--onDetach");
		
		// Guarded release: a null or already recycled bitmap is skipped, and the field is nulled
		// afterwards, so a repeated detach finds nothing to free.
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
	 * Each Runnable is posted, 50 ms later, on the view that shows its bitmap; a view that was
	 * never found skips its post.
	 */
	private void RecycleBitmaps(){
		if(img_guide2_dev != null){
			img_guide2_dev.postDelayed(runnable_recycle_dev, 50);
		}
		if(lin_guide2_bg != null){
			lin_guide2_bg.postDelayed(runnable_recycle_bg, 50);
		}
		
	}
	
	/**
	 * Needs onCreateView to have run first, since both the image view and the animation are set
	 * there.
	 */
	public void startAnims(){
		img_guide2_dev.startAnimation(translateAnimation);
	}
	
	private void initAnims(){
		translateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_anim_in_from_left);
		// 1000 ms, replacing the duration given in the resource.
		translateAnimation.setDuration(1000);
	}
}
