package syvomex.shangdao.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import syvomex.shangdao.utils.Globe;

/**
 * Restores the repeating poll after boot while notifications are on ("onof", as the settings keep it,
 * is true when they are off).
 */
public class BootReceiver extends BroadcastReceiver {
	// 开机监听接收者
	private PendingIntent mAlarmSender;
	private SharedPreferences sp;

	@Override
	public void onReceive(Context context, Intent intent) {
		sp = context.getSharedPreferences(Globe.APPDATA, Context.MODE_PRIVATE);
		boolean onoff = !sp.getBoolean("onof", false);
		if (onoff) {
			mAlarmSender = PendingIntent.getService(context, 0, new Intent(context, NotificationService.class), 0);
			long firstTime = SystemClock.elapsedRealtime();
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// Cancelling before scheduling keeps at most one repeating alarm for this
			// PendingIntent.
			am.cancel(mAlarmSender);
			// The interval is 1000 * 60 * 2 = 120000 ms, which is two minutes. The first run fires
			// immediately.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 1000 * 60 * 2, mAlarmSender);// 两分钟执行一次
		}
	}
}
