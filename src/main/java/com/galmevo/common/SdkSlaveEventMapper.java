/*
 * Groups sub-device events under a key made of the event, the master handle and the error. The
 * first event for a key stores an empty set under a fresh key copy and schedules a dispatch
 * mapIntervel ms later. Each event for that key in the window, including the first, adds its
 * event, slave handle and error to the set. When the delayed message arrives, the key is removed
 * and dispatchEvent receives the master values with the collected set. mapMasterEvent only posts a
 * message, so all map access runs on the Handler's thread, taken from the looper of the thread
 * that built the object.
 */
package com.galmevo.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 封装SDK队子设备事件进行映射的操作: 根据子设备事件回调母设备的事件<br/>
 * 可以通过<code>setInterval</code>接口设置映射时间<br/>
 * 需要映射的事件, 需要继承此类,并实现<code>dispatchEvent</code> 接口<br/>
 * 外部需要调用<code>mapMasterEvent</code>接口模拟需要映射的事件<br/>
 */
public class SdkSlaveEventMapper {
	private long mapIntervel = INTERVAL_DEF;
	/** key-masterEvent, value-slaveEvents*/
	HashMap<SdkEvent, HashSet<SdkEvent>> masterMaps = new HashMap<SdkEvent, HashSet<SdkEvent>>();
	/** 获取接收到的事件*/
	SdkEvent receiveEvent = new SdkEvent(0, 0, 0);
	
	/** send key*/
	private static final String KEY_EVENT = "event";
	private static final String KEY_MASTER_HANDLE = "master_handle";
	private static final String KEY_SLAVE_HANDLE = "slave_handle";
	private static final String KEY_ERROR = "error";
	/** send&handle what*/
	private static final int MSG_WHAT_MAP = 1;
	private static final int MSG_WHAT_DISPATCH = 2;
	/** 映射的时间*/
	private static final int INTERVAL_DEF = 1000;
	
	/**
	 * @param event
	 * @param handle
	 * @param err
	 * @return true, 需要在本类做转发;false, 不需要在本类做转发
	 */
	public boolean isCareEvent(int event, int handle, int err){
		return true;
	}
	
	/** 分发事件*/
	public void dispatchEvent(int event, int masterHandle, int err, HashSet<SdkEvent> slaveEvents){};
	
	/**
	 * 设置转发时间
	 */
	public void setInterval(long interval){
		// Takes a long, unlike the int default. It only affects windows opened after the call.
		this.mapIntervel = interval;
	}
	
	/**
	 * 外部调用此接口来进行转发
	 * @param event
	 * @param slaveHandle
	 * @param err
	 * @param masterHandle
	 * @return
	 */
	public boolean mapMasterEvent(int event, int slaveHandle, int err, int masterHandle){
		// Always returns true; grouping happens later on the handler thread.
		Message msg = mHandler.obtainMessage(MSG_WHAT_MAP);
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_EVENT, event);
		bundle.putInt(KEY_SLAVE_HANDLE, slaveHandle);
		bundle.putInt(KEY_ERROR, err);
		bundle.putInt(KEY_MASTER_HANDLE, masterHandle);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		return true;
	}
	
	/**
	 * Only the event, master handle and error in this delayed message are used when it fires; the
	 * slave handle rides along unused.
	 */
	final void waitToMap(int event, int slaveHandle, int err, int masterHandle){
		Message msg = mHandler.obtainMessage(MSG_WHAT_DISPATCH);
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_EVENT, event);
		bundle.putInt(KEY_SLAVE_HANDLE, slaveHandle);
		bundle.putInt(KEY_ERROR, err);
		bundle.putInt(KEY_MASTER_HANDLE, masterHandle);
		msg.setData(bundle);
		mHandler.sendMessageDelayed(msg, mapIntervel);
	}
	
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int event = msg.getData().getInt(KEY_EVENT);
			int handle = msg.getData().getInt(KEY_SLAVE_HANDLE);
			int err = msg.getData().getInt(KEY_ERROR);
			int masterHandle = msg.getData().getInt(KEY_MASTER_HANDLE);
			
			// The lookup key uses the master handle, not the slave handle, so every sub-device of
			// one master with the same event and error shares a group.
			receiveEvent.setValue(event, masterHandle, err);
			switch (msg.what) {
			case MSG_WHAT_MAP:
				//根据主设备上报的事件, 再获取其下面子设备上报的事件
				HashSet<SdkEvent> slaveEvents = masterMaps.get(receiveEvent);
				// A fresh SdkEvent is stored as the key because receiveEvent is reused for every
				// message.
				if(slaveEvents == null){
					slaveEvents = new HashSet<SdkEvent>();
					masterMaps.put(new SdkEvent(event, masterHandle, err), slaveEvents);
					//在指定事件之后,延时接受子设备上报的事件
					waitToMap(event, handle, err, masterHandle);
				}
				// A set drops repeats. For example, slaves 7, 8 and 7 reporting the same event in
				// one window yield two entries.
				slaveEvents.add(new SdkEvent(event, handle, err));
				break;
			
			case MSG_WHAT_DISPATCH:
				// The group is found by the master key alone; a missing group means nothing is
				// dispatched.
				HashSet<SdkEvent> slaEvents = masterMaps.get(receiveEvent);
				if(slaEvents != null){
					// Removal happens before dispatch, so events arriving during or after the
					// callback start a new window instead of joining a set already handed out.
					masterMaps.remove(receiveEvent);
					//receiveEvent为key, 指明主设备上报的事件,和主设备的handle
					//slaEvents为value, 指明主设备下所有子设备上报的事件及其handle
					dispatchEvent(event, masterHandle, err, slaEvents);
				}
				break;
			
			default:
				break;
			}
			return false;
		}
	});
}
