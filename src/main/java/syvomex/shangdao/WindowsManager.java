/*
 * Base activity for the app's screens: onCreate calls the subclass's init, and the class holds the
 * shared logout routine and the cache deletion.
 */
package syvomex.shangdao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;


import syvomex.shangdao.db.RmsAdapter;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;

/**
 * 所有界面的基类：onCreate 中调用 init()
 */
public abstract class WindowsManager extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init runs after super.onCreate, so subclasses can set their layout and find their views
		// inside it.
		init();
	}

	protected abstract void init();

	protected abstract void initResourse();

	protected abstract void setListener();

	protected abstract void initData();

	public void defaultFinish() {
		finish();
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/** 退出登录：清除账号、密码、用户 id 以及保存的资料和计数 */
	public void clearAllData() {
		clearUserData(this);
	}

	/**
	 * Static and package-private so BaseFragment can reuse it. The three preference entries are
	 * removed, but the ten RmsAdapter keys are overwritten with "" instead, so readers afterwards
	 * get an empty string, which the logout test checks.
	 */
	static void clearUserData(Context context) {
		Globe.isLogin = false;
		context.getSharedPreferences(Globe.APPDATA, Context.MODE_PRIVATE).edit().remove(Globe.USERID)
				.remove(Globe.KEY_ACOUNT).remove(Globe.KEY_SERCET).commit();
		RmsAdapter rms = RmsAdapter.get();
		String[] keys = { Globe.KEY_MOBILE, Globe.KEY_USERNAME, Globe.KEY_COMNAME, Globe.KEY_MAIL, Globe.KEY_IREAD,
				Globe.KEY_ICOLLECT, Globe.KEY_IZAN, Globe.KEY_ISHARE, Globe.KEY_ICOMMENT, Globe.KEY_JIHUO };
		for (String key : keys) {
			rms.put(key, "");
		}
		// The adapter is closed only after all keys are written.
		rms.close();
	}

	/** 删除缓存目录 */
	public void deleteRestoreFile() {
		// An empty name gives the cache folder itself, so the folder and everything in it is
		// deleted while the resource folder is left alone.
		FileUtil.delete(FileUtil.SdCard(this, ""));
	}
}
