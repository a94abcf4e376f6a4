/*
 * Stand-in for the social share SDK, which no registry serves: sharing to these networks is a
 * sign-in service and is not rebuilt. Written from this app's calls only; nothing is sent anywhere.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

import java.util.List;

public class UMSocialService {
	private final SocializeConfig mConfig = new SocializeConfig();
	private String mShareContent = "";
	private Object mShareMedia;

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void setShareMedia(Object media) {
		mShareMedia = media;
	}

	/** The share panel as a plain dialog: the text and media last set, then the platforms. */
	public void openShare(Activity activity, boolean forceLogin) {
		List<SHARE_MEDIA> platforms = mConfig.getPlatforms();
		String[] names = new String[platforms.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = platforms.get(i).toString();
		}
		TextView media = new TextView(activity);
		media.setText(mShareMedia == null ? "" : mShareMedia.toString());
		new AlertDialog.Builder(activity).setTitle(mShareContent).setView(media)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picking a platform only closes the dialog, whereas the SDK shares to it.
						dialog.dismiss();
					}
				}).show();
	}
}
