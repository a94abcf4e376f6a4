/*
 * Stand-in for the social share SDK, which no registry serves: sharing to these networks is a
 * sign-in service and is not rebuilt. Written from this app's calls only; nothing is sent anywhere.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, WEIXIN_CIRCLE, QZONE, WEIXIN, RENREN, SMS, EMAIL, QQ
}
