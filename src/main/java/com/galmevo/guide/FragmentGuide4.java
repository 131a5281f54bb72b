/*
 * Builds the last guide page: it decodes two square images at the full guide screen width plus a
 * full-screen background, and wires an enter button that leaves the guide. The first click turns
 * off the show-guide setting in Config and goes through gotoLocalListPage. There, phone users are
 * routed by gotoPhoneUserLoginPage to registration, account switching or login, and any other user
 * goes to the list page; in both cases the hosting activity is finished. startAnims fades in the
 * button and the 9in image with animations loaded in initSubview, so it needs onCreateView to have
 * run. Bitmaps are fragment fields recycled in onDetach.
 */
package com.galmevo.guide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.PhoneInputNumActivity;
import com.galmevo.airplug.PhoneLoginActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SwitchAccountActivity;

public class FragmentGuide4 extends Fragment{
	private Button btn_enter;
	private ImageView img_guide4_9in;
	private ImageView img_guide4_phone;
	private View lin_guide4_bg;
	/**
	 * Cleared after the first tap and never set back to true, so the page leaves at most once for
	 * each fragment instance.
	 */
	boolean clickable = true;
	
	private Animation alphaAnimation = null;
	/**
	 * A separate instance from alphaAnimation so the button and the 9in image can fade with
	 * different durations.
	 */
	private Animation alphaAnimation_9in = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_guide4, container, false);
		System.gc();
		initSubview(view);
		
		return view;
	}
	
	private void initSubview(View view){
		initAnims();
		btn_enter = (Button)view.findViewById(R.id.btn_guide4_enter);
		img_guide4_9in = (ImageView)view.findViewById(R.id.img_guide4_9in);
		img_guide4_phone = (ImageView)view.findViewById(R.id.img_guide4_phone);
		lin_guide4_bg = view.findViewById(R.id.lin_guide4_bg);
		
		BitmapUtils.DecodeBitmapSize size = new BitmapUtils.DecodeBitmapSize();
		// Square at the full width: on a 1080-wide screen, both the 9in and phone images are
		// decoded for 1080 by 1080.
		size.width = (int)(MyUtils.getGuideScreenWidth()*1.0f);
		size.height = size.width;
		bitmap_9in = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide4_9in, size);
		img_guide4_9in.setImageBitmap(bitmap_9in);
		bitmap_phone = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide4_img, size);
		// A fresh size object holds the full screen height for the background, so the square one
		// used by the two images is not changed.
		size = new BitmapUtils.DecodeBitmapSize();
		size.width = (int)(MyUtils.getGuideScreenWidth()*1.0f);
		size.height = (int)(MyUtils.getGuideScreenHeight()*1.0f);
		bitmap_bg = BitmapUtils.getInstance(getActivity()).decodeOptionBitmap(R.drawable.guide4_bg, size);
		
		
		img_guide4_phone.setImageBitmap(bitmap_phone);
		lin_guide4_bg.setBackgroundDrawable(new BitmapDrawable(bitmap_bg));
		// The listener is attached last, after the views and bitmaps are in place.
		addStartClick();
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
		System.out.println("-----4---onDetach");
		
		// Each of the three bitmaps is released only if present and not yet recycled, then nulled,
		// so a second detach frees nothing twice.
		if(bitmap_9in != null && !bitmap_9in.isRecycled()){
			bitmap_9in.recycle();
			bitmap_9in = null; 
		}
		if(bitmap_phone != null && !bitmap_phone.isRecycled()){
			bitmap_phone.recycle();
			bitmap_phone = null;
		}
		if(bitmap_bg != null && !bitmap_bg.isRecycled()){
			bitmap_bg.recycle();
			bitmap_bg = null;
		}
		
		System.gc();
	}
	
	/**
	 * The three Runnables recycle their bitmap without clearing the field; the isRecycled guard
	 * makes repeated runs harmless.
	 */
	private Runnable runnable_recycle_9in = new Runnable(){
		@Override
		public void run() {
			if(bitmap_9in != null && !bitmap_9in.isRecycled()){
				bitmap_9in.recycle();
			}
		}	
	};
	 
	private Runnable runnable_recycle_phone = new Runnable(){
		@Override
		public void run() {
			if(bitmap_phone != null && !bitmap_phone.isRecycled()){
				bitmap_phone.recycle();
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
	
	Bitmap bitmap_9in;
	Bitmap bitmap_phone;
	Bitmap bitmap_bg;
	
	
	/**
	 * Posts each recycle Runnable, with a 50 ms delay, on the view that shows that bitmap,
	 * skipping views that were not found.
	 */
	private void RecycleBitmaps(){
		if(img_guide4_phone != null){
			img_guide4_phone.postDelayed(runnable_recycle_phone, 50);
		}
		if(img_guide4_9in != null){
			img_guide4_9in.postDelayed(runnable_recycle_9in, 50);
		}
		if(lin_guide4_bg != null){
			lin_guide4_bg.postDelayed(runnable_recycle_bg, 50);
		}
		
	}
	
    private void addStartClick(){
    	btn_enter.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// only the first click leaves the guide
				if(clickable)
				{
					// The show-guide setting is cleared before any navigation begins.
					Config.getInstance(FragmentGuide4.this.getActivity()).setShowGuide(false);
					gotoLocalListPage();
				}
				// Set outside the if, so the flag is false after any click, whether or not that
				// click navigated.
				clickable = false;
				
										
			}    		
    	});
    }
    protected void gotoLocalListPage() {
    	// Branches on the phone-user flag stored in Config; the current user is passed on as read,
    	// and a null user sends the person to the plain phone login page.
    	if(Config.getInstance(getActivity()).getAirPlugIsPhoneUser()){
    		UserInfo userinfo = SQLiteHelper.getInstance().get_current_user(getActivity());
    		gotoPhoneUserLoginPage(userinfo);
    	}else{
            UIHelper.showWujiaListPage(getActivity(), 0, false);
    	}
        // Runs on both branches after the next page has been requested, closing the activity that
        // hosts the guide.
        ActivityManagement.getInstance().finishActivity(getActivity());
    }
    
    private void gotoPhoneUserLoginPage(UserInfo userinfo){
    	Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		String not_first_login = "not_first_login";
		// Reads the not_first_login flag from a private preferences file; contains plus getBoolean
		// with a default of false means a missing key counts as a first login.
		SharedPreferences prs = getActivity().getSharedPreferences("i+Home",
				Context.MODE_PRIVATE);
		// first login goes to registration, later ones to the login pages
		if (prs.contains(not_first_login)
				&& prs.getBoolean(not_first_login, false)) {
			// A known current user has its username and password passed to SwitchAccountActivity;
			// without one, the phone login page opens with an empty bundle.
			if (userinfo != null) {
				bundle.putString("username", userinfo.username);
				bundle.putString("password", userinfo.password);
				intent.setClass(getActivity(), SwitchAccountActivity.class);
			} else {
				intent.setClass(getActivity(), PhoneLoginActivity.class);
			}

		} else {
			// On a first login the registration flow opens with isRegister set to true.
			bundle.putBoolean("isRegister", true);
			intent.setClass(getActivity(), PhoneInputNumActivity.class);
		}
		// The bundle is attached on every branch, even when it is empty.
		intent.putExtras(bundle);
		startActivity(intent);
    }
	
	public void startAnims(){
		// Both fades start together: the button finishes after 1000 ms and the 9in image after
		// 3000 ms.
		btn_enter.startAnimation(alphaAnimation);
		img_guide4_9in.startAnimation(alphaAnimation_9in);
	}
	
	private void initAnims(){
		alphaAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_alpha_in);
		alphaAnimation.setDuration(1000);
		alphaAnimation_9in = AnimationUtils.loadAnimation(getActivity(), R.anim.push_alpha_in);
		// These durations replace the one in the shared push_alpha_in resource, which is loaded
		// twice so that each view gets its own timing.
		alphaAnimation_9in.setDuration(3000);
	}
}
