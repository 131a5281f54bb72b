/*
 * Heating step settings: a temperature and a time.
 */
package com.ixnezo.clib;

public class QianpaPbjHotInfo {
    public int temp;
    public int time;
}
