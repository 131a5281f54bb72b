/*
 * Registers a Handler with CLib while the activity lives and turns each message it receives into a
 * developCallBack call, which subclasses override to handle packets. The Handler is built in
 * onCreate with the no-argument constructor, so it runs on that thread's looper. onDestroy clears
 * the registration by passing null.
 */
package com.galmevo.ledelight.develop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;

import java.util.Arrays;

public class BaseDevelopActivity extends BaseActivity {
	private DevelopHandler mDevelopHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDevelopHandler = new DevelopHandler();
		CLib.setDevelopHandler(mDevelopHandler);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CLib.setDevelopHandler(null);
	}

	/**
	 * 收到透传数据包时会回调此方法
	 * @param type 透传包类型
	 * @param ident 发送端sn
	 * @param buffer 数据内容
	 */
	protected void developCallBack(int type, long ident, byte[] buffer){
		Log.Activity.e("zzzz developCallBack ,ident = " + ident + ",buffer = " + Arrays.toString(buffer));
	}
	
	class DevelopHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			Log.Activity.i("zzzz receive handle package ,bundle = " + b);
			if(b!=null){
				// Keys missing from the Bundle read back as 0 or null, so developCallBack can
				// receive a null buffer.
				int type = b.getInt("type");
				long ident = b.getLong("ident");
				byte[] data = b.getByteArray("data");
				developCallBack(type, ident, data);
			}
		}
	}
}
