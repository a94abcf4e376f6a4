/*
 * Startup screen for each launch. It makes sure a device id exists in the shared preferences and
 * starts the notification service unless the user turned it off. It then opens MainActivity and
 * closes itself.
 */
package syvomex.shangdao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

import syvomex.shangdao.service.NotificationService;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.view.MainActivity;

/**
 * 启动界面：生成设备号，开启推送服务，进入首页（带上推送内容）
 */
public class AppStart extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getSharedPreferences(Globe.APPDATA, MODE_PRIVATE);
		// A new id is generated only when the stored value is missing or empty, so the same id is
		// kept across launches; commit writes it before anything else reads it.
		if (sp.getString(Globe.DEVICEID, "").length() == 0) {
			sp.edit().putString(Globe.DEVICEID, UUID.randomUUID().toString()).commit();
		}
		// "onof" 为 true 表示关闭了消息通知
		if (!sp.getBoolean("onof", false)) {
			startService(new Intent(this, NotificationService.class));
		}
		Intent intent = new Intent(this, MainActivity.class);
		// Passes on the launching intent's notification text, which is null on a normal launch.
		intent.putExtra("NOTIFICATION", getIntent().getStringExtra("NOTIFICATION"));
		startActivity(intent);
		// Finishing takes this screen off the back stack, so Back from MainActivity does not
		// return here.
		finish();
	}
}
