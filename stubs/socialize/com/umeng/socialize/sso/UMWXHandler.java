/*
 * Stand-in for the social share SDK, which no registry serves: sharing to these networks is a
 * sign-in service and is not rebuilt. Written from this app's calls only; nothing is sent anywhere.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMWXHandler extends UMSsoHandler {
	public UMWXHandler(SHARE_MEDIA platform, String appId, String url) {
		super(platform);
	}

	/** No effect: nothing is sent to the network. */
	public void setCircleTitle(String title) {
	}
}
