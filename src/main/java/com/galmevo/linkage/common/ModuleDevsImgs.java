/*
 * Plain holder for a list of image path strings with a total count and an index, filled and read
 * by callers.
 */
package com.galmevo.linkage.common;

import java.util.ArrayList;

public class ModuleDevsImgs {
	public int devImgsTotal;
	public int devImgsindex;
	public ArrayList<String> imgPaths;
}
