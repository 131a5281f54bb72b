/*
 * Collapses repeats of the same event, handle and error triple into one delayed dispatchEvent
 * call. mergeEvent posts the values to a Handler. The first copy is stored in penddingEvents and a
 * dispatch is scheduled mergeIntervel ms later, and copies that arrive while it is pending are
 * dropped. All set access happens on the Handler's thread, which is the looper of the thread that
 * built the object.
 */
package com.galmevo.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashSet;

/**
 * 封装SDK事件合并操作
 * 需要合并的事件, 需要继承此类,并实现<code>dispatchEvent</code> 接口
 * 外部需要调用<code>mergeEvent</code>接口模拟需要转储的事件,内部会合并&分发
 */
 public class SdkEventMerge {
	/**
	 * Read when each dispatch is scheduled, so a change only affects windows opened afterwards.
	 */
	private long mergeIntervel = INTERVAL_DEF;
	/** 暂存器*/
	HashSet<SdkEvent> penddingEvents = new HashSet<SdkEvent>();
	/** 获取接收到的事件*/
	SdkEvent receiveEvent = new SdkEvent(0, 0, 0);
	
	/** send key*/
	private static final String KEY_EVENT = "event";
	private static final String KEY_HANDLE = "handle";
	private static final String KEY_ERROR = "error";
	/** send&handle what*/
	private static final int WHAT_MERGE = 1;
	private static final int WHAT_DISPATCH = 2;
	/** 多久发送一次事件*/
	private static final long INTERVAL_DEF = 1000;
	/**
	 * @param event
	 * @param handle
	 * @param err
	 * @return true, 需要在本类做合并;false, 不需要在本类做合并
	 */
	public boolean isCareEvent(int event, int handle, int err){
		return err == 0;
	}
	
	/** 分发事件*/
	public void dispatchEvent(SdkEvent event){};
	
	/**
	 * 设置合并时间
	 * @param interval
	 */
	public void setMergeIntervel(int interval){
		this.mergeIntervel = interval;
	}
	
	
	/**
	 * 合并事件
	 * 外面调用的事件会经过这个方法,在本类内部做合并操作后再dispatchEvent到外部使用者处
	 * @param event
	 * @param handle
	 * @param err
	 * @return true 被合并
	 */
	public boolean mergeEvent(int event, int handle, int err){
		// Always returns true; the merge decision happens later on the handler thread.
		Message msg = mHandler.obtainMessage(WHAT_MERGE);
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_EVENT, event);
		bundle.putInt(KEY_HANDLE, handle);
		bundle.putInt(KEY_ERROR, err);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		return true;
	}
	
	final void waitToMerge(SdkEvent event){
		Message msg = mHandler.obtainMessage(WHAT_DISPATCH);
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_EVENT, event.event);
		bundle.putInt(KEY_HANDLE, event.handle);
		bundle.putInt(KEY_ERROR, event.error);
		msg.setData(bundle);
		mHandler.sendMessageDelayed(msg, mergeIntervel);
	}
	
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int event = msg.getData().getInt(KEY_EVENT);
			int handle = msg.getData().getInt(KEY_HANDLE);
			int err = msg.getData().getInt(KEY_ERROR);
			
			receiveEvent.setValue(event, handle, err);
			switch (msg.what) {
			case WHAT_MERGE:
				// receiveEvent is one scratch object reused for every message, so a fresh copy
				// goes into the set rather than the shared instance.
				if(!penddingEvents.contains(receiveEvent)){
					SdkEvent ev = new SdkEvent(event, handle, err);
					penddingEvents.add(ev);
					// The values are copied into the message bundle, so it does not matter that
					// receiveEvent is overwritten before the delay ends.
					waitToMerge(receiveEvent);
				}
				break;
			
			case WHAT_DISPATCH:
				//remove first
				penddingEvents.remove(receiveEvent);
				dispatchEvent(receiveEvent);
				break;
			
			default:
				break;
			}
			return false;
		}
	});
}
