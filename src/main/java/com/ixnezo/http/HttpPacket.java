/*
 * Base for request packets. A subclass is created by name through clone, fills params and url in
 * makeSendBuffer, and SendRequest hands them to AsyncRunner together with Listener. The listener's
 * callbacks set errNo and errMsg and let the subclass parse the body in processResult. They then
 * post the data Bundle, now also carrying errno and errmsg, to handler as a Message with what 0.
 * The same bundle is reused for every send of an instance, so keys from an earlier reply stay
 * until overwritten.
 */
package com.ixnezo.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public abstract class HttpPacket {
	protected Context context = null;
	protected Bundle data = null;
	protected int errNo = 0;
	protected String errMsg = null;
	protected Handler handler;

	protected AsyncRunner AsyncRunner;
	protected HttpParameters params;
	protected String url;
	/**
	 * When false, I/O failures are logged but never reported to the handler.
	 */
	protected boolean recv_IOException;

	public void setContext(Context context) {
		this.context = context;
		// Relies on AsyncRunner having been created by the constructor.
		this.AsyncRunner.setContext(this.context);
	}

    public HttpPacket() {
		data = new Bundle();
		AsyncRunner = new AsyncRunner(this);
		params = new HttpParameters();
	}

	protected String getTime(long time) {
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		return format.format(date);
	}

	/**
	 * Loads type as a simple class name in this package, such as "GetShareData", through its
	 * public no-arg constructor. Returns null if the class can't be found or instantiated, and the
	 * exceptions are only printed.
	 */
	static public HttpPacket clone(Context context, String type, Handler handler) {
		String packetPkg = HttpPacket.class.getPackage().getName();
		HttpPacket entity = null;

		try {
			entity = (HttpPacket) Class.forName(packetPkg + "." + type)
					.newInstance();
			entity.setHandler(handler);
			entity.setContext(context);
			entity.recv_IOException = false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return entity;
	}
	
	static public HttpPacket clone(Context context, String type, Handler handler, boolean isReturn) {
		HttpPacket entity = clone(context, type, handler);
		entity.recv_IOException = isReturn;
		return entity;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	abstract public int makeSendBuffer(final Bundle data);

	abstract protected void processResult(String result) throws IOException,
			DsProtocolException, JSONException;

	public String request(Context context, String url,
			HttpParameters postParams, String httpMethod)
			throws DsProtocolException, IOException {
		return Utility.openUrl(context, url, httpMethod, postParams);
	}

	protected void fail(Exception e) {
		errMsg = e.getClass().getName() + ": " + e.getMessage();
		e.printStackTrace();
	}

	/**
	 * makeSendBuffer must have run first, otherwise url is still null and params are empty.
	 */
	public void SendRequest(String httpMethod) {
		AsyncRunner.request(url, params, httpMethod, Listener);
	}

	protected AsyncRunner.RequestListener Listener = new AsyncRunner.RequestListener() {
		private void sendResult() {
			Message msg = new Message();
			msg.what = 0;
			data.putInt("errno", errNo);
			data.putString("errmsg", errMsg);
			msg.setData(data);
			handler.sendMessage(msg);
		}

		public void onIOException(IOException e) {
			errNo = 8;
			fail(e);
			if (handler != null&&recv_IOException) {
				sendResult();
			}
		}

		@Override
		public void onError(DsProtocolException e) {
			errNo = e.getStatus();

			// Non-zero statuses pass through unchanged, and a status of 0 becomes 8, so the
			// handler never sees errno 0 for an error.
			if (e.getStatus() == 3) {
				errNo = 3;
			} else if (errNo == 0) {
				errNo = 8;
			}
			fail(e);
			if (handler != null) {
				sendResult();
			}
		}

		public void onComplete(String response) {
			// Reset before parsing so that a success reports errno 0 and an empty message. Entries
			// that processResult put before throwing remain in data.
			errNo = 0;
			errMsg = "";

			try {
				processResult(response);
			} catch (IOException e) {
				errNo = 8;
				fail(e);
			} catch (DsProtocolException e) {
				errNo = e.getStatus() != 0 ? e.getStatus() : 8;
				errMsg = e.getMessage();
				e.printStackTrace();
			} catch (JSONException e) {
				errNo = 8;
				fail(e);
			}

			if (handler != null) {
				sendResult();
			}
		}
	};
}
