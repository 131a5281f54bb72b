/*
 * Plain data holder pairing a province name with its city names.
 */
package com.ixnezo.clib;

/**
 * A province and its cities.
 */
public class EnvProvinceInfo {
	public String[] cityArray;
	public String provinceName;
}
