/*
 * Keeps one static DevTypeHelper for the whole process; the getter returns the last value set, or
 * null before any set.
 */
package com.ixnezo.devtype;

public class ShareData
{
    private static DevTypeHelper devTypeCallback;

    public static DevTypeHelper getDevTypeCallback()
    {
        return devTypeCallback;
    }

    public static void setDevTypeCallback(DevTypeHelper devTypeCallback)
    {
        ShareData.devTypeCallback = devTypeCallback;
    }
}
