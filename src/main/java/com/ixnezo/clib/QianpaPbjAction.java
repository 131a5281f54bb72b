/*
 * One scene step, holding a data_type plus both the mix and the heat info.
 */
package com.ixnezo.clib;

public class QianpaPbjAction {
    public int data_type;
    public QianpaPbjMixInfo m_info;
    public QianpaPbjHotInfo h_info;
}
