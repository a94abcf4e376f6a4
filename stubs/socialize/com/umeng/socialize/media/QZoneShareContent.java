/*
 * Stand-in for the social share SDK, which no registry serves: sharing to these networks is a
 * sign-in service and is not rebuilt. Written from this app's calls only; nothing is sent anywhere.
 */
package com.umeng.socialize.media;

public class QZoneShareContent {
	private String mContent = "";
	private String mTargetUrl = "";
	private String mTitle = "";
	private UMImage mImage;

	public void setShareContent(String content) {
		mContent = content;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setShareImage(UMImage image) {
		mImage = image;
	}

	@Override
	public String toString() {
		return mTitle + "\n" + mContent + "\n" + mTargetUrl + (mImage == null ? "" : "\n" + mImage);
	}
}
