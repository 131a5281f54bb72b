/*
 * Plain data holder for integer fields describing one flash block.
 */
package com.ixnezo.clib;

public class FlashBlock
{
	public int flash_addr;
	public int crc;
	public int soft_ver;
	public int len;
	public int run;
	public int valid;
	public int svn;
}
