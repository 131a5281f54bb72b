/*
 * Performs one HTTP fetch per instance against a URL string and reports the outcome through hooks
 * meant to be overridden. Callers build the URL with setUrlRoot and addCgiPari, then run
 * downloadImg, downloadFile or cgiRequest. On a 200 reply these call doResult(InputStream) or
 * doResult(), on another status doConnFail, and on a thrown exception doException. Text bodies are
 * collected into the shared buffer sb, which getResult reads, so getResult is only meaningful
 * after a text download has filled it. The base hooks do nothing except doException, which logs
 * and prints the trace.
 */
package com.galmevo.linkage.data.http;

import com.ixnezo.utils.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {
	private String url;
	private StringBuffer sb;
	/**
	 * Decides whether the next parameter opens the query with '?' or continues it with '&'.
	 */
	private boolean firstParam = true;

	public HttpUtil(String url) {
		this.url = url;
	}

	public void doResult() {
	}

	public void doConnFail(HttpURLConnection urlConnection) {
	}
	
	public void doResult(InputStream is) {
	}

	public void doException(Exception e) {
		Log.Http.e("http down " + this.url + " failed");
		e.printStackTrace();
	}

	public void setUrlRoot(String url) {
		this.url = url;
	}

	/**
	 * Appends key=value without any encoding: for a root r, adding a=1 and then b=2 gives
	 * r?a=1&b=2. If url is null, nothing is added and firstParam stays true.
	 */
	public void addCgiPari(String key, String value) {
		if (this.url != null) {
			if (firstParam == true) {
				this.url = this.url + "?" + key + "=" + value;
				firstParam = false;
			} else {
				this.url = this.url + "&" + key + "=" + value;
			}
		}
	}

	/**
	 * sb stays null until downloadFile or cgiRequest has read a body, so calling this earlier
	 * throws a NullPointerException.
	 */
	public String getResult() {
		return this.sb.toString();
	}
	
	public void downloadImg() {
		try {
			URL url = new URL(this.url);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The open stream is handed over unread and unclosed, so the overriding hook owns
				// reading and closing it.
				doResult(urlConn.getInputStream());
			}else {
				doConnFail(urlConn);
			}
		} catch (Exception e) {
			doException(e);
		}
	}
	
	public void downloadFile() {
		try {
			URL url = new URL(this.url);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				
				InputStream inputStream = urlConn.getInputStream();
				
				BufferedReader reader = new BufferedReader( new InputStreamReader(inputStream));
				String line;
				this.sb = new StringBuffer();
				while((line = reader.readLine()) != null)
				{
					// readLine strips line terminators, so the lines are joined with no separators
					// between them.
					this.sb.append(line);
				}
				urlConn.disconnect();
				reader.close();
				inputStream.close();
				
				// Runs only after the buffer is complete and the streams are closed, so the hook
				// can read getResult.
				doResult();
			} else {
				doConnFail(urlConn);
			}
		} catch (Exception e) {
			doException(e);
		}
	}

	public void cgiRequest() {
		try {

			HttpGet httpGet = new HttpGet(this.url);
			HttpClient httpClient = new DefaultHttpClient();
			// The status code is not checked, so the body of any reply goes on to
			// processCgiResponse.
			HttpResponse response = httpClient.execute(httpGet);
			processCgiResponse(response);
			// Releases the connection once the body has been consumed.
			httpGet.abort();

		} catch (Exception e) {
			doException(e);
		}
	}

	private void processCgiResponse(HttpResponse response) {
		if (response != null) {
			
			HttpEntity entity = response.getEntity();
			try {
				InputStream inputStream = entity.getContent();
				BufferedReader reader = new BufferedReader( new InputStreamReader(inputStream));
				String line;
				this.sb = new StringBuffer();
				while((line = reader.readLine()) != null)
				{
					this.sb.append(line);
				}
				inputStream.close();
				reader.close();
				
				doResult();
			} catch (Exception e) {
				// A read failure is only logged: doException is not called and no hook runs.
				Log.Http.e("http get " + this.url + " response failed");
			}
		}
		return;
	}

}
