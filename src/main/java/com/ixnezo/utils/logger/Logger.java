/*
 * Wraps android.util.Log so that each message is prefixed with the calling file, method and line,
 * and is dropped when the logger is disabled. The enabled state is computed once in the
 * constructor from the global switch in LoggerConfig and the per-instance flag. Every public level
 * method checks it before calling buildMessage, so no stack walk happens while logging is off.
 */
package com.ixnezo.utils.logger;

import android.util.Log;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

public class Logger
{

    private boolean DEBUG = true;
    private String TAG;

    public Logger(String TAG, boolean DEBUG)
    {
        this.TAG = TAG;
        // Both switches must be true. DEBUG_ALL is read only here, so a later initLogger call
        // changes only loggers created after it.
        this.DEBUG = LoggerConfig.DEBUG_ALL && DEBUG;
    }
    public void v(String msg)
    {
        if (DEBUG)
        {
            Log.v(TAG, buildMessage(msg) );
        }
    }
    public void v(String msg, Throwable tr)
    {
        if (DEBUG)
        {
            Log.v(TAG, buildMessage(msg), tr);
        }
    }

    public void d(String msg)
    {
        if (DEBUG)
        {
            Log.d(TAG, buildMessage(msg));
        }
    }

    public void d(String msg, Throwable tr)
    {
        if (DEBUG)
        {
            Log.d(TAG, buildMessage(msg), tr);
        }
    }
    public void i(String msg)
    {
        if (DEBUG)
        {
            Log.i(TAG, buildMessage(msg));
        }
    }
    public void i(String msg, Throwable tr)
    {
        if (DEBUG)
        {
            Log.i(TAG, buildMessage(msg), tr);
        }
    }
    public void e(String msg)
    {
        if (DEBUG)
        {
            Log.e(TAG, buildMessage(msg));
        }
    }
    public void w(String msg)
    {
        if (DEBUG)
        {
            Log.w(TAG, buildMessage(msg));
        }
    }
    public void w(String msg, Throwable tr)
    {
        if (DEBUG)
        {
            Log.w(TAG, buildMessage(msg), tr);
        }
    }
    public void w(Throwable tr)
    {
        if (DEBUG)
        {
            // With an empty message the text is only the location prefix ending in a colon, e.g.
            // "Foo.bar(10):".
            Log.w(TAG, buildMessage(""), tr);
        }
    }
    public void e(String msg, Throwable tr)
    {
        if (DEBUG)
        {
            Log.e(TAG, buildMessage(msg), tr);
        }
    }

    private SimpleDateFormat dateFormat = null;
	private FileOutputStream fileOutputStream = null;
	
    /**
     * 拼写调用者的文件名、方法名和调用打印方法的行数
     */
    protected String buildMessage(String log)
    {
        // Index 4 skips a fixed number of frames (the stack-walking calls, buildMessage and the
        // public level method) to reach the code that called the logger; any extra call layer
        // between that code and buildMessage shifts which frame is read.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];// 得到上一级的方法栈
        String fileName = caller.getFileName();
        fileName = fileName.replace(".java", "");

        String methodName = caller.getMethodName();
        int lineNumber = caller.getLineNumber();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(fileName).append(".").append(methodName).append("(").append(lineNumber).append("):")
                .append(log);

        return stringBuilder.toString();
    }
}
