/*
 * Plain holder of a skin's name and path, both set once by the constructor.
 */
package com.ixnezo.skin;

/**
 * A skin package: its file name and where its apk lies on the device.
 */
public class Skin {
	public String Name;
	public String Path;

	public Skin(String name, String path) {
		this.Name = name;
		this.Path = path;
	}
}
