/*
 * Stores the running Application in a static field during onCreate; getAppInstance returns null
 * before that.
 */
package syvomex.shangdao;

import android.app.Application;

public class BaseApplication extends Application {
	
	private static BaseApplication sApp = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		sApp = this;
	}
	
	public static BaseApplication getAppInstance() {
		return sApp;
	}
}
