/*
 * Runs a step-by-step network check and shows each finding as a list row, writing the same
 * findings to a log helper. After a 1.5 s delay it branches on network type: no network ends at
 * once, Wi-Fi first lists probed LAN devices, and Wi-Fi and mobile then check the helper's host
 * list one host at a time. For each host the name is resolved, every resolved address is echoed,
 * and the host's row is rewritten with a grade from the rounded loss rate. Helper callbacks are
 * moved to the UI thread, and each finished host calls nextcheckSpecialHost, so hosts are checked
 * strictly in sequence. When the list runs out, the count of distinct addresses and the average
 * loss pick the final state text.
 */
package com.galmevo.airplug.detect;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.devtype.WuDev;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DetectActivity extends BaseActivity {
	private ListView mLvContent = null;
	
	/**
	 * Status texts indexed by mCurStep: 0 start, 1 server check, 2 normal, 3 limited, 4 no
	 * network; each goto method sets its matching index.
	 */
	private String[] mDetectStates = null;
	private int mCurStep = 0;
	
	// 当前域名
	Set<String> mDomainSets = new HashSet<String>();
	
	/**
	 * Backing list shared with mAdapter; rows are appended at the end and some are later rewritten
	 * by their distance from the end, so row order matters.
	 */
	private List<DetectResult> mDataSouce = null; // 检测结果集合
	private DetectResultAdapter mAdapter = null;
	/**
	 * Hosts to check, in order, read once in initData; mCurDetectStep is the index of the next
	 * one.
	 */
	private String[] mDetectICE = null;
	private int mCurDetectStep = 0;
	
	DetectLogHelper mDetectLogFileHelper = null;
	
	/**
	 * Sum of each host's loss percentage weighted by its address count; divided by echoServerCount
	 * at the end to give a per-address average.
	 */
	float avgLostPktRate = 0f; // 平均丢包率
	int echoServerCount = 0;
	
	private TextView mTxtState = null;
	
	private ImageView mImgvRound = null;
	
	private RotateAnimation rotateAnimation = null;
	
	/**
	 * Cleared in onDestroy so a callback that arrives after the screen is gone does not start the
	 * next host.
	 */
	private boolean isRunChcek = true; // 是否检测网络状态
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_detect);
		
		// initData binds the adapter to mLvContent, so the views must already be looked up by
		// initSubView before this call.
		initData();
		
		setTitle(getString(R.string.detect_network_state));
		
		// 刷新域名
		EchoDomainDetectHelper.getInstance().refreshDomainName();
		startCheckNetwork();
	}
	
	final void addContentToListViw(DetectResult result) {
		// Rows with no main text are dropped; otherwise the list scrolls to the new last row.
		if (result != null && !TextUtils.isEmpty(result.mainDesc)) {
			mDataSouce.add(result);
			mAdapter.notifyDataSetChanged();
			mLvContent.setSelection(mDataSouce.size() - 1);
		}
	}
	
	/**
	 * Puts every counter and collection back to its start so a repeat run, started by tapping the
	 * status text, does not mix in earlier results.
	 */
	private void resetValue() {
		// 重置参量
		mCurStep = 0;
		mDomainSets.clear();
		avgLostPktRate = 0f;
		echoServerCount = 0;
		
		mDataSouce.clear();
		mAdapter.notifyDataSetChanged();
		
		mCurDetectStep = 0;
		isRunChcek = true;
	}
	
	final void startCheckNetwork() {
		// 重置参量
		resetValue();
		
		// 首先，提示第一次检测环境
		mTxtState.setText(mDetectStates[mCurStep]);
		mImgvRound.startAnimation(rotateAnimation);
		mImgvRound.setClickable(true);
		mImgvRound.setFocusable(true);
		
		// Off while a run is in progress; each ending state turns it back on so the user can
		// restart.
		mTxtState.setClickable(false);
		// 首先，做当前环境的检查，如果无法连通【直接提示】
		// 如果是Wifi检查局域网设备，其它情况，则检查服务访问质量
		final EchoDomainDetectHelper.NetType netType = EchoDomainDetectHelper.getInstance().getNetType(DetectActivity.this);
		// The network type is read now but reported after 1500 ms; posting on the view runs the
		// branch on the UI thread.
		mTxtState.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mDetectLogFileHelper.append("Detect the current network type :" + String.valueOf(netType));
				
				if (netType == EchoDomainDetectHelper.NetType.MOBILE) {
					addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_current_state) 
							, getString(R.string.detect_net_state_gprs)));
					gotoCheckServerAccess();
				} else if (netType == EchoDomainDetectHelper.NetType.WIFI) {
					addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_current_state) 
							, getString(R.string.detect_net_state_wifi)));
					handleNetworkWiFi();
				} else {
					addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_current_state) 
							, getString(R.string.detect_net_state_none)));
					gotoNetworkNone();
				}
			}
		}, 1500);
	}
	
	final void handleNetworkWiFi() {
		// 1.如果是wifi环境，检查局域网设备
		LanDevInfo[] devInfos = CLib.ClGetProbeList();
		if (devInfos != null && devInfos.length > 0) {
			addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_lan_dev_num) 
					, String.valueOf(devInfos.length)));
			mDetectLogFileHelper.append("There is " + devInfos.length
					 + " the scanning LAN device.");
			for (LanDevInfo info:devInfos) {
				if (checkLanDevValid(info)) {
					StringBuilder builder = new StringBuilder();
					String devName = WuDev.getDeviceName(info.dev_type, info.ext_type);
					if (TextUtils.isEmpty(devName)) {
						devName = getString(R.string.detect_dev_unkonw);
					}
					builder.append(devName);
					// Type codes print as two upper-case hex digits, e.g. dev_type 10 gives
					// [0x0A,...].
					builder.append("[0x").append(getHexStr((byte)info.dev_type));
					builder.append(",0x").append(getHexStr((byte)info.ext_type));
					builder.append("]");
					
					addContentToListViw(DetectResult.buildOnlyTextItem(builder.toString()
							, String.valueOf(info.dev_sn)));
					
					mDetectLogFileHelper.append("Current scanning LAN device:"
							 + builder.toString() + " ,SN:" + info.dev_sn);
				}
			}
		} else {
			addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_lan_dev_num) 
					, getString(R.string.detect_lan_dev_none)));
			mDetectLogFileHelper.append("There is no the scanning LAN device.");
		}
		
		// 2.检查
		gotoCheckServerAccess();
	}
	
	/**
	 * The byte cast keeps the low 8 bits and the mask reads them unsigned: -1 becomes 255 and
	 * prints FF, 5 prints 05.
	 */
	private String getHexStr(byte dev) {
		// 按无符号字节输出两位十六进制
		int value = dev & 0xFF;
		if (value <= 0x0F) {
			return "0" + Integer.toHexString(value).toUpperCase(Locale.getDefault());
		} else {
			return Integer.toHexString(value).toUpperCase(Locale.getDefault());
		}
	}
	
	/**
	 * Only devices running in master or independent mode are listed.
	 */
	private boolean checkLanDevValid(LanDevInfo info) {
		return info.dev_run_mode == DevInfo.DR_MODE_MASTER 
				|| info.dev_run_mode == DevInfo.DR_MODE_INDPD;
	}
	
	/**
	 * Overwrites the row perCount places from the end: 1 is the last row, 2 the one before it;
	 * does nothing when the list is shorter than perCount.
	 */
	final void updateLastItem(int perCount, DetectResult result) {
		if (result != null) {
			int lastIndex = mDataSouce.size() - perCount;
			if (lastIndex >= 0) {
				DetectResult lastItem = mDataSouce.get(lastIndex);
				lastItem.checkState = result.checkState;
				lastItem.itemStyle = result.itemStyle;
				lastItem.mainDesc = result.mainDesc;
				lastItem.progressDesc = result.progressDesc;
				
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 检测域名
	 */
	private void checkSpecialHost(final String host) {
		// The host's state row goes in first; later results reach it by its distance from the end.
		addContentToListViw(DetectResult.buildOnlyStateItem(EchoDomainDetectHelper.getInstance()
				.getHostName(host), true));
		
		EchoDomainDetectHelper.getInstance().parseDomainName(host
				, new EchoDomainDetectHelper.onEchoDomainCallback<String[]>() {

					@Override
					public void onResult(boolean isSuccess, final String url, final String[] desc,
							int errCode) {
						// The list and adapter are UI objects, so the result is handled on the UI
						// thread whatever thread delivers it.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Success needs the answer to be for this host and to carry at
								// least one address.
								if (host.equals(url) && desc != null && desc.length > 0) {
									addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_parse_domain_name) 
											, getString(R.string.detect_domain_success)));
									
									mDetectLogFileHelper.append("Parse domain name["
											 + url + "] successfully:" + Arrays.toString(desc));
									
									// A set, so an address returned by two hosts counts once in
									// the final verdict.
									mDomainSets.addAll(Arrays.asList(desc));
									
									// 2.检测当前服务器
									checkDomainName(host, desc);
								} else {
									addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_parse_domain_name) 
											, getString(R.string.detect_domain_fail)));
									
									mDetectLogFileHelper.append("Parse domain name["
											 + url + "] failed.");
									
									// Rows now end [host, parse failed], so offset 2 reaches the
									// host row, which is marked worst before moving on.
									updateLastItem(2, DetectResult.buildOnlyTextItem(
											EchoDomainDetectHelper.getInstance()
											.getHostName(host), getString(R.string.detect_badest)));
									
									nextcheckSpecialHost();
								}
							}
						});
					}
		});
	}
	
	/**
	 * Grades a loss percentage into five bands with bounds 10, 30, 60 and 80; e.g. 25 gives
	 * detect_best. Rows end [host, parse, loss], hence offset 3 for the host row.
	 */
	final void updateCurrentServer(String hostName, float rate) {
		String shortHostName = EchoDomainDetectHelper.getInstance().getHostName(hostName);
		
		if (rate < 10) {
			updateLastItem(3, DetectResult.buildOnlyTextItem(shortHostName, getString(R.string.detect_bestest)));
		} else if (rate < 30) {
			updateLastItem(3, DetectResult.buildOnlyTextItem(shortHostName, getString(R.string.detect_best)));
		} else if (rate < 60) {
			updateLastItem(3, DetectResult.buildOnlyTextItem(shortHostName, getString(R.string.detect_center)));
		} else if (rate < 80) {
			updateLastItem(3, DetectResult.buildOnlyTextItem(shortHostName, getString(R.string.detect_bad)));
		} else {
			updateLastItem(3, DetectResult.buildOnlyTextItem(shortHostName, getString(R.string.detect_badest)));
		}
	}
	
	/**
	 * Addresses of the current host whose echo has finished; reset for each host.
	 */
	int mCurEchoFinishCount = 0;
	
	final void checkDomainName(final String hostName, final String[] hosts) {
		mCurEchoFinishCount = 0;
		// The progress total counts 60 echo steps per address, e.g. 2 addresses show 0/120.
		final int TotalCount = hosts.length * 60;
		addContentToListViw(DetectResult.buildOnlyTextItem(getString(R.string.detect_lost_rate_network)
				, "0" + "/" + TotalCount));
		
		mDetectLogFileHelper.append("Prepare to ECHO Server:" + Arrays.toString(hosts));
		
		EchoDomainDetectHelper.onEchoDomainCallback<String> callBack = new EchoDomainDetectHelper.onEchoDomainCallback<String>() {

			@Override
			public void onResult(boolean isSuccess, String url,
					final String desc, final int curEchoCount) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Integer.MIN_VALUE 表示该服务器ECHO结束
						if (curEchoCount == Integer.MIN_VALUE) {
							// Counted for this host and for the whole run; the run total later
							// divides avgLostPktRate.
							++mCurEchoFinishCount;
							++echoServerCount;
						} else {
							// Any other count is progress and rewrites the loss row, which is the
							// last one.
							updateLastItem(1, DetectResult.buildOnlyTextItem(getString(R.string.detect_lost_rate_network)
									, curEchoCount + "/" + TotalCount));
						}
						
						// Once every address of this host has finished, desc is read as the
						// reachable percentage, e.g. "87.66" gives a loss of 12.34.
						if (mCurEchoFinishCount >= hosts.length) {
							float lostPktRate = 100 - Float.valueOf(desc);
							mDetectLogFileHelper.append("Finish to ECHO Server,The reachable Rate is " + desc + "%");
							
							// Rounds to one decimal: 12.34 * 10 + 0.5 = 123.9, cut to 123, giving
							// 12.3.
							lostPktRate = (int)(lostPktRate * 10 + 0.5f) / 10f;
							// Weighted by address count to match echoServerCount: 12.3 over 2
							// addresses adds 24.6 here and 2 to the counter.
							avgLostPktRate += lostPktRate * hosts.length;
							if (lostPktRate > 0) {
								updateLastItem(1, DetectResult.buildOnlyTextItem(getString(R.string.detect_lost_rate_network)
										, lostPktRate + "%"));
							} else {
								// Zero loss shows the same text as an empty LAN list rather than
								// 0%.
								updateLastItem(1, DetectResult.buildOnlyTextItem(getString(R.string.detect_lost_rate_network)
										, getString(R.string.detect_lan_dev_none)));
							}
							
							// 更新当前的服务名字
							updateCurrentServer(hostName, lostPktRate);
							
							// 3.开始检测下一个服务器
							nextcheckSpecialHost();
						}
					}
				});
				
			}
		};
		// All addresses are echoed at once through one shared callback, which tells their finishes
		// apart only by the finish marker.
		for (int i = 0; i < hosts.length; i++) {
			EchoParam param = new EchoParam();
			param.url = hosts[i];
			mDetectLogFileHelper.append("Start to ECHO Server:" + hosts[i]);
			EchoDomainDetectHelper.getInstance().handleEchoServer(param, callBack);
		}
	}
	
	final void nextcheckSpecialHost() {
		if (isRunChcek) {
			// mCurDetectStep advances by one per call, so hosts are visited in array order, one at
			// a time.
			if (mCurDetectStep >= 0 && mCurDetectStep < mDetectICE.length) {
				String host = mDetectICE[mCurDetectStep++];
				mDetectLogFileHelper.append("Start to Check the Server of " + host + ".");
				checkSpecialHost(host);
			} else {
				mDetectLogFileHelper.append("Curent domain name :" + mDomainSets.toString());
				
				// E.g. sums of 24.6 and 10 over 3 addresses give about 11.5.
				avgLostPktRate = avgLostPktRate / echoServerCount;
				// 3.检测结束，提示用户网络状况
				if (mDomainSets.size() > 1
						&& !(avgLostPktRate > 40)) {
					gotoNetworkNormal();
				} else {
					gotoNetworkLimit(avgLostPktRate);
				}
				
			}
		}
	}
	
	/**
	 * The host loop starts at mCurDetectStep, which resetValue set to zero.
	 */
	final void gotoCheckServerAccess() {
		mCurStep = 1;
		mTxtState.setText(mDetectStates[mCurStep]);
		
		// Resolved addresses are collected from this point on.
		mDomainSets.clear();
		mDetectLogFileHelper.append("Now,goto Check the Server reachable.");
		nextcheckSpecialHost();
	}
	
	/**
	 * Ends the run with no server checks; the ring stops and the status text can be tapped again.
	 */
	final void gotoNetworkNone() {
		mCurStep = 4;
		mTxtState.setText(mDetectStates[mCurStep]);
		cancelAnimation();
		mTxtState.setClickable(true);
		
		mDetectLogFileHelper.append("Finish to check the server reachable,but the network of app is unreachable.");
	}
	
	private void gotoNetworkLimit(float lostRate) {
		mCurStep = 3;
		mTxtState.setText(mDetectStates[mCurStep]);
		cancelAnimation();
		mTxtState.setClickable(true);
		mDetectLogFileHelper.append("Finish to check the server reachable,but the average rate of lost is " + lostRate);
	}
	
	/**
	 * Cancels only the animation still attached to the ring image, if there is one.
	 */
	private void cancelAnimation() {
		Animation animate = mImgvRound.getAnimation();
		if (animate != null) {
			animate.cancel();
		}
	}
	
	private void gotoNetworkNormal() {
		mCurStep = 2;
		mTxtState.setText(mDetectStates[mCurStep]);
		cancelAnimation();
		mTxtState.setClickable(true);
		
		mDetectLogFileHelper.append("Finish to check the server reachable,the network of app works well.");
	}
	
	private void initData() {
		mDetectStates = new String[] {
			getString(R.string.detect_network_state), getString(R.string.detect_network_lost_pkt)
			, getString(R.string.detect_network_normal), getString(R.string.detect_network_limit)
			, getString(R.string.detect_network_none)
		};
		
		mDataSouce = new ArrayList<DetectResult>();
		mAdapter = new DetectResultAdapter(this, mDataSouce);
		mLvContent.setAdapter(mAdapter);
		
		// Read once here, so later restarts reuse the same host list.
		mDetectICE = EchoDomainDetectHelper.getInstance().getDomainName();
		
		mDetectLogFileHelper = DetectLogHelper.getInstance(this);
		mDetectLogFileHelper.setDebug(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Set so that pending callbacks stop the chain at nextcheckSpecialHost.
		isRunChcek = false;
		
		EchoDomainDetectHelper.getInstance().release();
	
		mDetectLogFileHelper.release();
	}

	@Override
	protected void initSubView() {
		mTxtState = (TextView) subFindViewById(R.id.txt_detect_main_state);
		mLvContent = (ListView) subFindViewById(R.id.lv_detect_content);
		mImgvRound = (ImageView) subFindViewById(R.id.imgv_detect_round);
		
		mTxtState.setText(getString(R.string.detect_start));
		
		// Turns 0 to 359 degrees about the image centre, repeating forever at an even speed of one
		// turn per 2 s.
		rotateAnimation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(2000);
		
		mTxtState.setClickable(true);
		// Tapping the status text starts a new run; it is unclickable while a run is in progress.
		mTxtState.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 启动
				mDetectLogFileHelper.append("Click 'Start' to check netwrok state.");
				startCheckNetwork();
			}
		});
	}

}
