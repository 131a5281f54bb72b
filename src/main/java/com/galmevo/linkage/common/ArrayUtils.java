/*
 * Converts between ArrayList<Integer> and int[] and copies int arrays element by element, and each
 * helper returns null when its input is null.
 */
package com.galmevo.linkage.common;

import java.util.ArrayList;

public class ArrayUtils {

	/**
	 * Unboxes each element in list order, so a null element in the list throws a
	 * NullPointerException.
	 */
	public static int[] listToArrayInt(ArrayList<Integer> input) {
		int output[];
		if (null == input) {
			output = null;
		} else {
			output = new int[input.size()];
			for (int i = 0; i < input.size(); i++) {
				output[i] = input.get(i);
			}
		}
		return output;
	}

	static public ArrayList<Integer> ArrayTolistInt(int[] input) {
		ArrayList<Integer> output = null;
		if (null == input) {
			output = null;
		} else {
			output = new ArrayList<Integer>();
			for (int i = 0; i < input.length; i++) {
				output.add(input[i]);
			}
		}
		return output;
	}
	
	/**
	 * @Title: intArrayDeepCopy 
	 * @Description: copy int[] array
	 * @param array
	 * @return int[]   
	 */
	static public int[] intArrayDeepCopy(int[] array) {
		// The copy is a new array, so later writes to the result do not change the caller's array.
		int[] output = null;
		if (null == array) {
			return null;
		} else {
			output = new int[array.length];
		}
		for (int i = 0; i < array.length; i++) {
			output[i] = array[i];
		}
		return output;
	}
}
