/*
 * Ordered map of string parameters. mKeys keeps insertion order and mParameters holds the values,
 * so callers can walk the parameters by position with size, getKey and getValue.
 */
package com.ixnezo.http;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class HttpParameters {
	private Bundle mParameters;
	private List<String> mKeys;

	public HttpParameters() {
		mParameters = new Bundle();
		mKeys = new ArrayList<String>();
	}

	/**
	 * Re-adding a key replaces its value but keeps its original position, so adding a, b and then
	 * a again leaves the order a, b.
	 */
	public void add(String key, String value) {
		if (mKeys.contains(key)) {
			mParameters.putString(key, value);
		} else {
			mKeys.add(key);
			mParameters.putString(key, value);
		}
	}

	public void remove(String key) {
		mKeys.remove(key);
		mParameters.remove(key);
	}

	public void remove(int location) {
		String key = mKeys.get(location);
		mParameters.remove(key);
		mKeys.remove(key);
	}

	public int getLocation(String key) {
		if (mKeys.contains(key)) {
			return mKeys.indexOf(key);
		} else {
			return -1;
		}
	}

	/**
	 * Out-of-range positions give "" here, while getValue(int) and remove(int) let List.get throw
	 * IndexOutOfBoundsException.
	 */
	public String getKey(int location) {
		if (location >= 0 && location < mKeys.size()) {
			return mKeys.get(location);
		} else {
			return "";
		}
	}

	public String getValue(String key) {
		return mParameters.getString(key);
	}

	public String getValue(int location) {
		String key = mKeys.get(location);
		return mParameters.getString(key);
	}

	public int size() {
		return mKeys.size();
	}

	/**
	 * Copies in the other set's order. Keys already present keep their position and take the new
	 * value.
	 */
	public void addAll(HttpParameters parameters) {
		for (int loc = 0; loc < parameters.size(); loc++) {
			add(parameters.getKey(loc), parameters.getValue(loc));
		}
	}

	public void clear() {
		mKeys.clear();
		mParameters.clear();
	}
}
