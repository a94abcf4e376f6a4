/*
 * Stand-in for the social share SDK, which no registry serves: sharing to these networks is a
 * sign-in service and is not rebuilt. Written from this app's calls only; nothing is sent anywhere.
 */
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class SocializeConfig {
	private List<SHARE_MEDIA> mOrder = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));
	private final Set<SHARE_MEDIA> mRemoved = EnumSet.noneOf(SHARE_MEDIA.class);

	public UMWXHandler supportWXPlatform(Context context, String appId, String url) {
		return new UMWXHandler(SHARE_MEDIA.WEIXIN, appId, url);
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String url) {
		return new UMWXHandler(SHARE_MEDIA.WEIXIN_CIRCLE, appId, url);
	}

	public void supportQQPlatform(Activity activity, String appId, String appKey, String url) {
		mRemoved.remove(SHARE_MEDIA.QQ);
	}

	public void setSsoHandler(UMSsoHandler handler) {
		mRemoved.remove(handler.getPlatform());
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		mRemoved.addAll(Arrays.asList(platforms));
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		mOrder = new ArrayList<SHARE_MEDIA>(Arrays.asList(platforms));
	}

	/** The platforms in the order set, less the removed ones. */
	public List<SHARE_MEDIA> getPlatforms() {
		List<SHARE_MEDIA> list = new ArrayList<SHARE_MEDIA>(mOrder);
		list.removeAll(mRemoved);
		return list;
	}
}
