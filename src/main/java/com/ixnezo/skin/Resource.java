package com.ixnezo.skin;

import android.content.Context;

/**
 * Names an app resource by a uri of the form local://id, which the bitmap cache keys by and
 * BitmapUtils decodes from the resources.
 */
public class Resource {
	public static final String LOCAL_URI = "local://";

	public static String getResourceUri(Context context, int resId) {
		return LOCAL_URI + resId;
	}
}
