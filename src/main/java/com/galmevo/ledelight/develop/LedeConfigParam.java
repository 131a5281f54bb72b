/*
 * Holds one light configuration and converts it to and from a fixed 20-byte packet. toObject and
 * toBytes walk the same field order, so a layout change must be made in both. Offsets are subcmd
 * 0, resv 1, 8 and 15, r 2, g 3, b 4, W 5, C 6, power 7, org_wc_l 9, org_r to org_C 10 to 14, and
 * zero bytes at 16 to 19.
 */
package com.galmevo.ledelight.develop;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class LedeConfigParam {
	public  byte subcmd=0;
	private byte resv = 0; // not use now
	public  byte r=0;
	public  byte g=0;
	public  byte b=0;
	public  byte W=0;
	public  byte C=0;
	public  byte power=0;  //开关状态
	public  byte org_wc_l = 0; // brightness,0-100
	public  byte org_r = 0;
	public  byte org_g = 0;
	public  byte org_b = 0;
	public  byte org_rgb_L = 0;
	public  byte org_C = 0;
	
	
	public boolean toObject(byte[] data)
	{
		boolean ret = false;
		// Null or any length other than 20 returns false and leaves every field unchanged.
		if(data!=null && data.length==20)
		{
			ret = true;
			ByteBuffer buffer = ByteBuffer.wrap(data);
			subcmd = buffer.get();
			resv = buffer.get();
			r = buffer.get();
			g = buffer.get();
			b = buffer.get();
			W = buffer.get();
			C = buffer.get();
			power = buffer.get();
			resv = buffer.get();
			org_wc_l = buffer.get();
			org_r = buffer.get();
			org_g = buffer.get();
			org_b = buffer.get();
			org_rgb_L = buffer.get();
			org_C = buffer.get();
			// resv is read three times, so only the byte at offset 15 is kept, and toBytes writes
			// that one value back at offsets 1, 8 and 15.
			resv = buffer.get();
			buffer.getInt(); //skip 4bytes
		}
		return ret;
	}
	
	public byte[] toBytes()
	{
		ByteBuffer buffer = ByteBuffer.allocate(20);
		buffer.put(subcmd);
		buffer.put(resv);
		buffer.put(r);
		buffer.put(g);
		buffer.put(b);
		buffer.put(W);
		buffer.put(C);
		buffer.put(power);
		buffer.put(resv);
		buffer.put(org_wc_l);
		buffer.put(org_r);
		buffer.put(org_g);
		buffer.put(org_b);
		buffer.put(org_rgb_L);
		buffer.put(org_C);
		buffer.put(resv);
		buffer.put(new byte[]{0,0,0,0}); //skip 4bytes
		((Buffer) buffer).flip();
		return buffer.array();
	}

	@Override
	public String toString() {
		return "LedeConfigParam{" +
				"subcmd=" + subcmd +
				", resv=" + resv +
				", r=" + r +
				", g=" + g +
				", b=" + b +
				", W=" + W +
				", C=" + C +
				", power=" + power +
				", org_wc_l=" + org_wc_l +
				", org_r=" + org_r +
				", org_g=" + org_g +
				", org_b=" + org_b +
				", org_rgb_L=" + org_rgb_L +
				", org_C=" + org_C +
				'}';
	}
}
