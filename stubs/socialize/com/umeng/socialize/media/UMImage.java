/*
 * Stand-in for the social share SDK, which no registry serves: sharing to these networks is a
 * sign-in service and is not rebuilt. Written from this app's calls only; nothing is sent anywhere.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	private final String mSource;
	private String mTitle = "";
	private String mTargetUrl = "";

	public UMImage(Context context, String url) {
		mSource = url;
	}

	public UMImage(Context context, Bitmap bitmap) {
		mSource = bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	@Override
	public String toString() {
		return mTitle + " " + mSource + " " + mTargetUrl;
	}
}
