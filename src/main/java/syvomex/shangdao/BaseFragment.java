/*
 * Base class for the app's fragments: toast and activity-start shortcuts, and logout through the
 * same static routine WindowsManager uses, so both clear the same data.
 */
package syvomex.shangdao;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

/**
 * 所有 Fragment 的基类
 */
public abstract class BaseFragment extends Fragment {

	protected abstract void initResourse(View view);

	protected abstract void setListener();

	protected abstract void initData();

	public void showShortToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}

	/** 退出登录，同 WindowsManager.clearAllData */
	public void clearAllData() {
		// Uses the host activity as the context, so call it only while the fragment is attached.
		WindowsManager.clearUserData(getActivity());
	}
}
