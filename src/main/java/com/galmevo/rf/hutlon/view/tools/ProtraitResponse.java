/*
 * Holds a JSON reply mapped through fastjson JSONField names: a result string, error text, a URL
 * and a file timestamp, plus a toString for logging.
 */
package com.galmevo.rf.hutlon.view.tools;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ProtraitResponse implements Serializable{
	private static final long serialVersionUID = 1L;
	@JSONField(name="result")
	public String result=null;
	@JSONField(name="error")
	public String errorDesc=null;
	@JSONField(name="url")
	public String url=null;
	@JSONField(name="file_stamptime")
	public long timeStamp=0;
	@Override
	public String toString() {
		return "ProtraitResponse [result=" + result + ", errorDesc="
				+ errorDesc + ", url=" + url + ", timeStamp=" + timeStamp + "]";
	}
	
}
