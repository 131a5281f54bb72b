/*
 * Walks the user through learning one remote-control key on a device in two steps: step 0 shows a
 * start button, and step 1 shows a stop button while learning runs. onCreate reads the handle,
 * remote id, key id and user-versus-fixed flag from the intent, then loads the step texts and
 * images and calls enterStep(0). Button clicks call into CLib to start or stop learning. The
 * screen moves on only when CallbackHandler gets the device's events. Success needs the "learning
 * succeeded" event first, then a device update whose key record has a code; reaching step stepNum
 * closes the screen.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RcFixedKeyInfo;
import com.ixnezo.clib.RcUserKeyInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;

public class KeyLearningActivity extends BaseActivity{
	/**
	 * Each of these lists holds one entry per step, filled in initSubView in step1, step2 order,
	 * so index i matches learnStep i.
	 */
	private ArrayList<RelativeLayout> rlSteps = new ArrayList<RelativeLayout>();
	private ArrayList<TextView> tvSteps = new ArrayList<TextView>();
	private ArrayList<ImageView> ivSteps = new ArrayList<ImageView>();
	private TextView tvStepContent;
	private ImageView ivStepContent;
	private Button btStep;
	/**
	 * contents and titles are indexed by step number, so each needs at least stepNum entries.
	 */
	private String[] contents;
	private String[] titles;
	/**
	 * Indexed by the value from fixKeyIdNameIndex; unmatched keys fall back to entry 0.
	 */
	private String[] fixKeyNames;
	/**
	 * Index 0 is the start label, shown at step 0, and index 1 is the stop label, shown at step 1.
	 */
	private ArrayList<String> btText = new ArrayList<String>();
	private ArrayList<Integer> ivContentRid = new ArrayList<Integer>();
	private int handle = 0;
	private byte rcId = 0;
	private byte keyId = 0;
	private boolean fixKey = false;
	/**
	 * 0 means waiting for the user to start and 1 means a learning session is running; any value
	 * at or above stepNum closes the screen.
	 */
	private int learnStep =0;
	private int stepNum = 2;
	/**
	 * Set by the "learning succeeded" event and checked when the next device update arrives.
	 */
	private boolean success = false;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Extras and resources are loaded before the layout and enterStep, because enterStep
	    // indexes contents, ivContentRid and btText.
	    getIntenData();
	    initData();
	    setContentView(R.layout.page_key_learning);
	    DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
	    if(dev!=null && dev.airPlug!=null){
	    	if(!fixKey){
	    		RcUserKeyInfo keyinfo = dev.airPlug.findUserKey(rcId, keyId);
	    		if(keyinfo!=null && keyinfo.name!=null) setTitle(keyinfo.name);
	    	}else{
	    		setTitle(fixKeyNames[fixKeyIdNameIndex(rcId,keyId)]);
	    	}
	    }
	    enterStep(0);
    }
    
    /**
     * Chooses the STB or TV mapping by comparing d_id against each descriptor, checking STB first;
     * for example, an STB id with key 0x15 gives index 4, and a d_id matching neither gives 0.
     */
    int fixKeyIdNameIndex(int d_id, int key_id){
    	int ret = 0;
    	DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
    	if(dev!=null && dev.airPlug!=null && dev.airPlug.priv_rc!=null){
    		if(dev.airPlug.priv_rc.stb_info!=null && dev.airPlug.priv_rc.stb_info.d_id==d_id){
    			ret = fixStbKeyIdNameIndex(key_id);
    		}else if(dev.airPlug.priv_rc.tv_info!=null && dev.airPlug.priv_rc.tv_info.d_id==d_id){
    			ret = fixTvKeyIdNameIndex(key_id);
    		}
    	}
    	return ret;
    }
    
    /**
     * TV key id to fixKeyNames index; ids not listed give 0.
     */
    int fixTvKeyIdNameIndex(int key_id){
    	int ret = 0;
    	switch(key_id){
    	case 0x00:
    		ret = 3;
    		break;
    	case 0x21:
    		ret = 11;
    		break;
    	case 0x22:
    		ret = 12;
    		break;
    	case 0x25:
    		ret = 15;
    		break;
    	case 0x1f:
    		ret = 16;
    		break;
    	}
    	return ret;
    }
    
    /**
     * STB key id to fixKeyNames index; ids not listed give 0.
     */
    int fixStbKeyIdNameIndex(int key_id){
    	int ret = 0;
    	switch(key_id){
    	case 0x17:
    		ret = 1;
    		break;
    	case 0x2e:
    		ret = 2;
    		break;
    	case 0x0c:
    		ret = 3;
    		break;
    	case 0x15:
    		ret = 4;
    		break;
    	case 0x13:
    		ret = 5;
    		break;
    	case 0x11:
    		ret = 6;
    		break;
    	case 0x14:
    		ret = 7;
    		break;
    	case 0x12:
    		ret = 8;
    		break;
    	case 0x1d:
    		ret = 9;
    		break;
    	case 0x1e:
    		ret = 10;
    		break;
    	case 0x0f:
    		ret = 11;
    		break;
    	case 0x10:
    		ret = 12;
    		break;
    	case 0x0d:
    		ret = 13;
    		break;
    	case 0x0e:
    		ret = 14;
    		break;
    	}
    	return ret;
    }
    
    /**
     * Only step 1 has an active session, so leaving from step 0 sends no stop call.
     */
    private void stopLearning(){
    	if(learnStep ==1){
    		CLib.ClRcStopLearn(handle, rcId, keyId);
    	}
    }
    @Override
    protected void onBackBtnClick() {
    	super.onBackBtnClick();
    	stopLearning();
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	stopLearning();
    }
    
    @Override
    protected void initSubView() {
    	super.initSubView();
    	rlSteps.add((RelativeLayout)findViewById(R.id.rl_step1));
    	rlSteps.add((RelativeLayout)findViewById(R.id.rl_step2));
    	ivSteps.add((ImageView)findViewById(R.id.iv_step1));
    	ivSteps.add((ImageView)findViewById(R.id.iv_step2));
    	tvSteps.add((TextView)findViewById(R.id.tv_step1));
    	tvSteps.add((TextView)findViewById(R.id.tv_step2));
    	tvStepContent = (TextView)findViewById(R.id.tv_step_content);
    	ivStepContent = (ImageView)findViewById(R.id.iv_step_content);
    	btStep = (Button)findViewById(R.id.step_btn);
    	// Sets one title per step view; the titles array must already be loaded by initData.
    	for(int i=0;i<tvSteps.size();++i){
    		tvSteps.get(i).setText(titles[i]);
    	}
    	setOnClickListner(btStep);
    }
    
    private void getIntenData(){
    	Bundle b = getIntent().getExtras();
    	// finish() does not return early, so onCreate goes on with handle, rcId and keyId left at
    	// 0.
    	if(b==null )finish();
    	else{
    		handle = b.getInt("handle");
    		rcId = b.getByte("rc_id");
    		keyId = b.getByte("key_id");
    		fixKey = b.getBoolean("fix_key");
    	}
    }
    
    private void initData(){
    	contents = getResources().getStringArray(R.array.wk_eh_learn_steps_content);
    	titles = getResources().getStringArray(R.array.wk_eh_learn_steps_title);
    	fixKeyNames = getResources().getStringArray(R.array.wk_eh_fix_keys);
    	btText.add(getString(R.string.keylearn_action_start));
    	btText.add(getString(R.string.keylearn_action_stop));
    	
    	ivContentRid.add(R.drawable.wukong_eh_learn_step1);
    	ivContentRid.add(R.drawable.wukong_eh_learn_step2);
    }
    
    /**
     * Example: at step 1, both step layouts are visible, the image of step 0 shows and the image
     * of step 1 is hidden; at step 0, only the first layout shows and no step images show.
     */
    private void enterStep(int step){
    	learnStep = step;
    	// The timeout and success paths pass stepNum to close the screen.
    	if(learnStep>=stepNum){
    		finish(); 
    	}else{
    		for(int i=0;i<rlSteps.size();++i){
    			if(i<=step){
    				rlSteps.get(i).setVisibility(View.VISIBLE);
    			}else{
    				rlSteps.get(i).setVisibility(View.GONE);
    			}
    		}
    		for(int i=0;i<ivSteps.size();++i){
    			if(i<step){
    				ivSteps.get(i).setVisibility(View.VISIBLE);
    			}else{
    				ivSteps.get(i).setVisibility(View.GONE);
    			}
    		}
    		tvStepContent.setText(contents[step]);
    		ivStepContent.setImageResource(ivContentRid.get(step));
    		btStep.setText(btText.get(step));
    	}
    }
    
	private void onClickStep(){
    	// From step 0, a click only asks CLib to start; the step moves to 1 only when the
    	// "learning started" event arrives. From step 1, a click stops learning and returns to
    	// step 0.
    	switch(learnStep+1){
    	case 1:
    		CLib.ClRcStartLearn(handle, rcId, keyId);
    		break;
    	case 2:
    		CLib.ClRcStopLearn(handle, rcId, keyId);
    		enterStep(0);
    		break;
    	
    	}
    }
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
    	super.baseViewOnClickListerCallBack(v);
    	if(v.getId() == R.id.step_btn){
    		onClickStep();
    	}
    }
    
    private boolean checkRcData(DevInfo dev){
    	return (dev!=null && dev.airPlug!=null && dev.airPlug.priv_rc!=null && (dev.airPlug.priv_rc.stb_info!=null || dev.airPlug.priv_rc.tv_info!=null));
    }
    
    /**
     * True only when the key record (user or fixed, chosen by fixKey) exists and has_code is set.
     */
    private boolean checkLearnResult(DevInfo dev){
    	boolean ret = true;
    	if(!checkRcData(dev)) ret = false;
    	else{
    		if(!fixKey){
    			RcUserKeyInfo rcKeyInfo = dev.airPlug.findUserKey(rcId, keyId);
    			if(rcKeyInfo==null || !rcKeyInfo.has_code) ret = false;
    		}else{
    			RcFixedKeyInfo fixinfo_ = dev.airPlug.findFixKey(rcId, keyId);
    			if(fixinfo_==null || !fixinfo_.has_code) ret = false;
    		}
    	}
    	return ret;
    }
    
    @Override
    protected void CallbackHandler(int evt, int arg1, int arg2) {
    	Log.Activity.d("xxxddd key learn event = " + evt);
    	switch(evt){
    	case 1265: // learning started
    		enterStep(1);
    		break;
    	// Returning to step 0 shows the start label again so the user can retry.
    	case 1266: // learning busy
			AlertToast.showAlert(this,getString(R.string.airplug_learn_key_busy));
    		enterStep(0);
    		break;
    	case 1298: // learning failed
			AlertToast.showAlert(this,getString(R.string.airplug_learn_key_fail));
    		enterStep(0);
    		break;
    	case 1267: // learning timed out
			AlertToast.showAlert(this,getString(R.string.airplug_learn_key_timeout));
			// Passing stepNum makes enterStep close the screen.
			enterStep(stepNum);
    		break;
    	case 1268: // learning succeeded, wait for the device update
    		// The result is confirmed only when the device update arrives and the key record shows
    		// a code.
    		success = true;
    		break;
    	case 4: // device info updated
    		// The device is looked up again because this event means its data has changed.
    		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
    		checkStatus(evt, arg1, dev);
    		// checkRcData accepts a device that has either STB info or TV remote info.
    		if(success && checkLearnResult(dev)){
    			AlertToast.showAlert(this,getString(R.string.airplug_learn_key_success));
        		enterStep(stepNum);
    		}
    		break;
    	}	
    }
}
