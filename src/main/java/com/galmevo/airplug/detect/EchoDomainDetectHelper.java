/*
 * Probes a fixed set of echo hosts over UDP and resolves host names, reporting results through
 * onEchoDomainCallback from background threads. A lazily created singleton holds a static ordered
 * map from host name to a display string read from app resources. getDomainName returns the map's
 * keys in insertion order, and getHostName looks one up. parseDomainName starts a thread that
 * resolves all addresses of a host, while handleEchoServer starts an EchoThread that sends tagged
 * datagrams to two port ranges, counts replies naming the host until a receive fails, then reports
 * a final rate. Starting a new job of either kind interrupts or stops the previous one, and
 * release signals both.
 */
package com.galmevo.airplug.detect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class EchoDomainDetectHelper {
	public enum NetType {
		NONE,
		MOBILE,
		WIFI,
	}
	
	private static EchoDomainDetectHelper sInstance = null;
	/**
	 * Static and insertion-ordered, so getDomainName lists hosts in the order refreshDomainName
	 * adds them, and the entries outlive any one instance.
	 */
	private static final Map<String, String> sDomainNameMap = new LinkedHashMap<>();
	private EchoThread mCurEchoThread = null;
	private Thread mCurParseDomainThread = null;

	/**
	 * Pause after each probe datagram; with the default EchoParam of 20 ports and 3 rounds, this
	 * spaces 60 sends over about 3 seconds.
	 */
	private static final int DELAY_SEND_DETECT_PKG_MS = 50;
	
	/**
	 * Fills the map only when it is empty, since it is static and may already hold entries.
	 */
	private EchoDomainDetectHelper() {
		if (sDomainNameMap.isEmpty()) {
			refreshDomainName(); 
		}
	}

	private static String getString(int resId) {
		return CLibApplication.getAppContext().getString(resId);
	}
	
	/**
	 * Lazy creation with a double check; the first call needs CLibApplication's context to be
	 * ready, because the constructor reads string resources.
	 */
	public static EchoDomainDetectHelper getInstance() {
		if (sInstance == null) {
			synchronized (EchoDomainDetectHelper.class) {
				if (sInstance == null) {
					sInstance = new EchoDomainDetectHelper();
				}
			}
		}
		
		return sInstance;
	}
	
	/**
	 * Returns null for a host that is not a key of the map.
	 */
	public String getHostName(String url) {
		return sDomainNameMap.get(url);
	}
	
	public String[] getDomainName() {
		Set<String> keySet = sDomainNameMap.keySet();
		return keySet.toArray(new String[keySet.size()]);
	}
	
	/**
	 * Maps the active network's legacy type to NetType: the four mobile types give MOBILE, Wi-Fi
	 * and WiMAX give WIFI, and no active network or any other type gives NONE.
	 */
	public NetType getNetType(Context context) {
		NetType netType = NetType.NONE;

		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();    
		if (networkInfo != null) {
			switch (networkInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
				netType = NetType.MOBILE;
				break;
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_WIMAX:
				netType = NetType.WIFI;
				break;
			default:
				netType = NetType.NONE;
				break;
			}
		}
		
		return netType;
	}
	
	/**
	 * Returns false without starting anything when host is empty or callback is null. Results
	 * arrive on the worker thread with isParseDomain true and recvDataCount 0, and a failed lookup
	 * reports a null result.
	 */
	public boolean parseDomainName(final String host, final onEchoDomainCallback<String[]> callback) {
		boolean ret = false;
		
		if (!TextUtils.isEmpty(host) && (callback != null)) {	
			if (mCurParseDomainThread != null) {
				mCurParseDomainThread.interrupt();
			}
			
			mCurParseDomainThread = new Thread() {
				public void run() {
					try {
						InetAddress[] inetAddresses = InetAddress.getAllByName(host);
						if ((inetAddresses != null) && (inetAddresses.length > 0)) {
							// The set drops duplicate address strings, so the order of the
							// resulting array is not defined.
							Set<String> tempSet = new HashSet<>();
							for (InetAddress inetAddr : inetAddresses) {
								tempSet.add(inetAddr.getHostAddress());
							}
							
							callback.onResult(true, host, tempSet.toArray(new String[tempSet.size()]), 0);
						} else {
							callback.onResult(true, host, null, 0);
						}
					} catch (UnknownHostException e) {
						e.printStackTrace();
						callback.onResult(true, host, null, 0);
					} 
				}
			};
			
			mCurParseDomainThread.start();
			
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Returns false when the parameters or callback are missing; otherwise it replaces any running
	 * EchoThread, and the new thread delivers its callbacks on itself with isParseDomain false.
	 */
	public boolean handleEchoServer(EchoParam echoParam, onEchoDomainCallback<String> callback) {
		boolean ret = false;
		
		if ((echoParam != null) && !TextUtils.isEmpty(echoParam.url)
				&& (callback != null)) {
			if (mCurEchoThread != null) {
				mCurEchoThread.stopEcho();
			}
			
			mCurEchoThread = new EchoThread(echoParam, callback);
			mCurEchoThread.start();
			
			ret = true;
		}
		
		return ret;
	}
	
	public void refreshDomainName() {
		// Clearing first keeps the key order fixed by the put calls below.
		sDomainNameMap.clear();
		sDomainNameMap.put("cn.ice.echo-server.example", getString(R.string.ice_server_cn));
		sDomainNameMap.put("ie.ice.echo-server.example", getString(R.string.ice_server_ie));
		sDomainNameMap.put("de.ice.echo-server.example", getString(R.string.ice_server_de));
		sDomainNameMap.put("us.ice.echo-server.example", getString(R.string.ice_server_us));
		sDomainNameMap.put("jp.ice.echo-server.example", getString(R.string.ice_server_jp));
		sDomainNameMap.put("sg.ice.echo-server.example", getString(R.string.ice_server_sg));
		sDomainNameMap.put("br.ice.echo-server.example", getString(R.string.ice_server_br));
		sDomainNameMap.put("au.ice.echo-server.example", getString(R.string.ice_server_au));
	}
	
	/**
	 * Clears each reference after signalling its worker; exceptions raised while stopping are only
	 * logged.
	 */
	public void release() {
		try {
			if ((mCurParseDomainThread != null) && !mCurParseDomainThread.isInterrupted()) {
				mCurParseDomainThread.interrupt();
				mCurParseDomainThread = null;
			}
			
			if (mCurEchoThread != null) {
				mCurEchoThread.stopEcho();
				mCurEchoThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public interface onEchoDomainCallback<T> {
		/**
		 * isParseDomain tells a lookup result from an echo result; recvDataCount is the running
		 * reply count, 0 for lookups and Integer.MIN_VALUE for the final echo report.
		 */
		void onResult(boolean isParseDomain, String host, T result, int recvDataCount);
	}
	
	public class EchoThread extends Thread {
		
		private onEchoDomainCallback<String> mSendRecvCallback = null;
		private EchoParam mEchoParam = null;
		private boolean mEchoRun = true;
		private DatagramSocket mUdpSocket = null;
		private InetAddress mInetAddress = null;
		private DatagramPacket mSendPacket = null;
		private DatagramPacket mRecvPacket = null;
		/**
		 * Replies longer than 1024 bytes are cut to this buffer.
		 */
		private byte[] mRecvBuffer = new byte[1024];
		/**
		 * Counts datagrams actually sent, so the final rate divides replies by sends.
		 */
		private int mTotalPktSize = 0;
		
		/**
		 * Throws IllegalArgumentException on missing input. Socket or lookup failures are only
		 * logged and leave mUdpSocket or mInetAddress null, which run treats as a reason to skip
		 * sending and receiving.
		 */
		public EchoThread(EchoParam echoParam, onEchoDomainCallback<String> callback) {
			if ((echoParam == null) || TextUtils.isEmpty(echoParam.url)
					|| (callback == null)) {
				throw new IllegalArgumentException("Echo param is empty");
			}
			
			try {

				mEchoParam = echoParam;
				mSendRecvCallback = callback;
				mUdpSocket = new DatagramSocket();
				// Each receive waits at most 3 seconds; the resulting timeout exception is what
				// ends the receive loop in run.
				mUdpSocket.setSoTimeout(3000);
				mInetAddress = InetAddress.getByName(echoParam.url);
			
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * One round covers ports lowPort to lowPort+lowPortCount-1 and then the high range in the
		 * same way; with the defaults that is 1000 to 1009 and 52300 to 52309. Each payload is the
		 * host, a colon and the port, which the receive side matches by host. Any send failure
		 * ends the round early.
		 */
		private void sendEchoPacket() {
			try {
				for (int port = mEchoParam.lowPort; port < (mEchoParam.lowPort + mEchoParam.lowPortCount); ++port) {
					byte[] buffer = (mEchoParam.url + ":" + port).getBytes();
					mSendPacket = new DatagramPacket(buffer, buffer.length, mInetAddress, port);
					mUdpSocket.send(mSendPacket);
					
					mTotalPktSize += 1;
					
					SystemClock.sleep(DELAY_SEND_DETECT_PKG_MS);
				}
				
				for (int port = mEchoParam.hightPort; port < (mEchoParam.hightPort + mEchoParam.hightPortCount); ++port) {
					byte[] buffer = (mEchoParam.url + ":" + port).getBytes();
					mSendPacket = new DatagramPacket(buffer, buffer.length, mInetAddress, port);
					mUdpSocket.send(mSendPacket);
					
					mTotalPktSize += 1;
					
					SystemClock.sleep(DELAY_SEND_DETECT_PKG_MS);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		public void stopEcho() {
			// Clearing the flag makes the send and receive loops stop at their next check; a
			// receive that is already waiting still runs until its 3-second timeout.
			mEchoRun = false;
			interrupted();
		}
		
		public void run() {
			int recvDataCount = 0;
			// Without a socket or an address nothing is sent or received, but the final report
			// still follows.
			if ((mUdpSocket == null) || (mInetAddress == null)) {
				mEchoRun = false;
			}
			
			for (int i = 0; (i < mEchoParam.echoCount) && mEchoRun; ++i) {
				sendEchoPacket();
			}
			
			// Runs until a receive fails, usually by timing out 3 seconds after the last reply, or
			// until stopEcho.
			while (mEchoRun) {
				try {
					// Zeroing first lets trim drop the unused tail, since the string is built from
					// the whole buffer.
					Arrays.fill(mRecvBuffer, (byte)0x00);
					mRecvPacket = new DatagramPacket(mRecvBuffer, mRecvBuffer.length);
					mUdpSocket.receive(mRecvPacket);
					
					String url = new String(mRecvPacket.getData()).trim();
					Log.Activity.v("DetectNetwork Current Url :" + mEchoParam.url + ",Recv Data :" + url);
 					// Only replies that contain the probed host are counted; others are logged and
 					// ignored.
 					if (!TextUtils.isEmpty(url) && url.contains(mEchoParam.url)) {
						recvDataCount += 1;
						mSendRecvCallback.onResult(false, mEchoParam.url, url, recvDataCount);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mEchoRun = false;
				}
			}
			
			// Percentage of sent packets that were echoed back, one decimal place
			float lossRate = ((int)(recvDataCount * 1000.f / mTotalPktSize + 0.5f)) / 10.0f;
			if (mUdpSocket != null) {
				// The socket is closed here after the loop ends, not in stopEcho.
				mUdpSocket.close();
			}
			// The rate goes out as a string, with recvDataCount Integer.MIN_VALUE marking the
			// final report; for example, 57 replies out of 60 sends gives (int)(950.0 + 0.5) / 10
			// = 95.0.
			mSendRecvCallback.onResult(false, mEchoParam.url, String.valueOf(lossRate), Integer.MIN_VALUE);
		}
	}
}
