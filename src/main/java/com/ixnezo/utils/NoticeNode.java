/*
 * Converts a native NotifyMsg into a NoticeNode with plain public fields for display. Null text
 * fields become empty strings, the seconds timestamp becomes a formatted local date, and the
 * details link is URL-decoded as UTF-8.
 */
package com.ixnezo.utils;

import android.annotation.SuppressLint;

import com.ixnezo.clib.NotifyMsg;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class NoticeNode {
	public static final int NOT_READ = 0;
	public static final int IS_READ = 1;
    public int id; //ID
    public int read = NOT_READ; //是否已读
    public String receiptTime;//消息收到的时间
    public long sn; //设备编码
    public long reportId; //消息id
    public String username;
    public int noticeType; //消息类型
    public String notice;//消息内容
    public String detailsUrl;//详情连接
    public int noticeFormat; //消息格式
	public static NoticeNode toNoticeNode(NotifyMsg msg){
		NoticeNode node=new NoticeNode();
		// Fills in the empty string on the passed-in message itself, so the caller's NotifyMsg is
		// changed as well.
		if (null==msg.msg) msg.msg="";
		if (null==msg.content) msg.content="";
		node.notice=msg.content;
		node.reportId=msg.report_id;
		node.sn=msg.dev_sn;
		node.noticeType=msg.msg_type;
		node.noticeFormat=msg.msg_format;
		node.receiptTime = getStrTime(msg.msg_time);
		try {
			// If the string has a malformed % escape, the IllegalArgumentException branch keeps
			// the raw string; after an UnsupportedEncodingException, detailsUrl stays null.
			node.detailsUrl=URLDecoder.decode(msg.msg,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e){
			node.detailsUrl =msg.msg;
			e.printStackTrace();
		}
		return node;
	}
	/**
	 * Takes seconds since the epoch and formats them in the device's default time zone; for
	 * example, 0 gives 1970-01-01 00:00:00 under UTC.
	 */
	private static String getStrTime(int cc_time) {
        String re_StrTime = null;
        // HH is the 24-hour clock, so 01:00 and 13:00 format differently.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Converts to long before multiplying by 1000; in int arithmetic, a time such as
        // 2,000,000,000 seconds would overflow.
        long lcc_time = Long.valueOf(cc_time);
        re_StrTime = sdf.format(new Date(lcc_time * 1000L));
 
        return re_StrTime;
    }
}
