/*
 * Runs an HttpPacket request on a new background thread and reports the outcome through a
 * RequestListener. The context given to setContext is passed into every request, so it must be set
 * before request is called. Every request made through one runner shares the single packet given
 * to the constructor.
 */
package com.ixnezo.http;

import android.content.Context;

import java.io.IOException;

/**
 * 
 * 异步线程,传送HTTP请求消息
 *
 */
public class AsyncRunner {

	/**
	 * 传送HTTP请求消息对象
	 */
	HttpPacket mPacket;
	
	Context context;
	
	/**
	 * 构造方法
	 * @param packet
	 */
	public AsyncRunner(HttpPacket packet) {
		mPacket = packet;
	}
	
	/**
	 * 设置上下文环境
	 * @param c 上下文环境
	 */
	public void setContext(Context c)
	{
		context = c;
	}

	/**
	 * 发送HTTP请求
	 * @param urlString		HTTP地址
	 * @param params		参数
	 * @param httpMethod	GET或DELETE或POST或PUT
	 * @param listener		回调监听器
	 */
	public void request(final String urlString,final HttpParameters params,final String httpMethod,final RequestListener listener) {


		// Each call starts its own thread. The listener methods run on that thread, not on the
		// caller's, so any UI work done in a callback has to be posted back.
		Thread thread = new Thread() {

			@Override
			public void run() {
				// Only DsProtocolException and IOException reach the listener. Any other exception
				// ends the thread without a callback.
				try {
					String result = mPacket.request(context,urlString,params,httpMethod);					
					listener.onComplete(result);
				} catch (DsProtocolException e) {
					listener.onError(e);
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}

		};
		thread.start();
		
	}
	
	/**
	 * 获得服务器响应回来的信息监听器
	 *
	 */
	public interface RequestListener {	
		
		/**
		 * 请求成功的回调方法
		 * @param response 服务器响应回来的信息
		 */
		void onComplete(String  response);
		
		/**
		 * 请求失败的回调方法
		 * @param e 异常
		 */
		void onError(DsProtocolException e);
		
		/**
		 * IO异常的回调方法
		 * @param e 异常
		 */
		void onIOException(IOException e);

	}
}
