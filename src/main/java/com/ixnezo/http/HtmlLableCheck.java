/*
 * Downloads a page once on a background thread and pulls the text of given markup labels out of
 * it, reporting through the Handler passed to the constructor. startCheckHtml starts the worker,
 * which fetches the page with getHtml (a blocking GET that reads through readStream) and then
 * calls getLableValues for each label. The result arrives as one Message whose what is the success
 * or failed code and whose Bundle maps each found label to its text. clearThread interrupts a
 * worker that is still running.
 */
package com.ixnezo.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HtmlLableCheck {

    public static final int HTML_CALL_BACK_MSG_WHAT_SUCCESS = 0x1001;
    public static final int HTML_CALL_BACK_MSG_WHAT_FAILED = 0x1002;

    Handler mHandler;
    private Thread mThread;

    public HtmlLableCheck(@NonNull Handler handler) {
        mHandler = handler;
    }

    /**
     * Fetches the page in a background thread and reports the values of the given labels to the handler.
     */
    public boolean startCheckHtml(final String[] labels, final String url) {

        if (labels == null || labels.length == 0) {
            return false;
        }

        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    String html = getHtml(url);
                    // No message is sent when the server answers with anything but 200 or when an
                    // exception is thrown, so a caller waiting on the handler gets no reply in
                    // those cases.
                    if (html != null) {
                        Message msg = mHandler.obtainMessage();
                        Bundle data = new Bundle();
                        String tmp;
                        // Stops at the first label that can't be found, so the Bundle holds only
                        // the labels before it. Duplicate labels collapse into one Bundle key,
                        // which also makes the size check below report failure.
                        for (int i=0; i< labels.length; i++) {
                            tmp = getLableValues(html, labels[i]);
                            if (tmp == null) {
                                break;
                            }
                            data.putString(labels[i], tmp);
                        }
                        msg.setData(data);
                        if (data.size() != labels.length) {
                            msg.what = HTML_CALL_BACK_MSG_WHAT_FAILED;
                        } else {
                            msg.what = HTML_CALL_BACK_MSG_WHAT_SUCCESS;
                        }
                        mHandler.sendMessage(msg);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Only one worker runs per instance, and further calls return false while mThread is set.
        // clearThread resets it only if the thread is still alive.
        if (mThread == null) {
            mThread = new Thread(run);
            mThread.start();
            return true;
        }

        return false;
    }

    /**
     * Takes the last occurrence of lable, then the text from the next ">" up to the next "</". For
     * "<b>x</b><b>y</b>" and "<b", the last match is at 8, ">" is at 10 and "</" is at 12, giving
     * "y". Returns null when any of the three is missing.
     */
    public static String getLableValues(String html, String lable) {

        int index_start = html.lastIndexOf(lable);
        int index_end = -1;
        if (index_start >= 0) {
            index_start = html.indexOf(">", index_start);
            index_end = html.indexOf("</", index_start);
        }

        if (index_start >= 0 && index_end >= 0) {
            return html.substring(index_start+1, index_end);
        }

        return null;
    }

    public void clearThread() {
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
            mThread = null;
        }
    }

    /**
     * Reads in 1024-byte chunks until end of stream, then closes the input stream even though the
     * caller opened it.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        inStream.close();
        outStream.close();
        return outStream.toByteArray();
    }


    public static String getHtml(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        // Only a 200 response is read. The body is decoded with the platform default charset.
        if (conn.getResponseCode() == 200) {
            InputStream inStream = conn.getInputStream();
            byte[] data = readStream(inStream);
            String html = new String(data);
            return html;
        } else {
            return null;
        }
    }

}
