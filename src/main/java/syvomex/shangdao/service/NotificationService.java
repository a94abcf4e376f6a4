/*
 * Polls the server for notification items every thirty minutes from a long-lived thread and shows
 * each returned item in the status bar. Each poll runs on its own thread: it builds the request
 * from Gson-serialized common parameters with the device id spliced in as the data part, then
 * hands the parsed list to a Handler on the main thread. onDestroy sets threadDisable to stop the
 * loop, and Globe.notification_index gives each notification its own id and PendingIntent request
 * code.
 */
package syvomex.shangdao.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import syvomex.shangdao.AppStart;
import syvomex.shangdao.bean.NoticifationVo;
import syvomex.shangdao.net.HttpUtils;
import syvomex.shangdao.utils.BaseUtils;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.utils.InterfaceAddress;
import syvomex.shangdao.utils.JsonUtil;

/**
 * 
 * 消息推送服务
 * 
 */
public class NotificationService extends Service {

	private Gson gson;
	private SharedPreferences sp;
	private volatile boolean threadDisable;// 是否停止轮询线程
	private NotificationManager manager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sp = getSharedPreferences(Globe.APPDATA, Context.MODE_PRIVATE);// 获取sharedpreference数据
		gson = new Gson();// GSON
		// The sleep comes before the poll, so the first poll happens thirty minutes after
		// onCreate. A loop that is sleeping when onDestroy runs still polls once more before it
		// sees the flag.
		new Thread(new Runnable() {
			public void run() {
				// threadDisable is volatile, so the thread sees the change made in onDestroy.
				while (!threadDisable) {
					try {
						Thread.sleep(1800000);// 30分钟执行一次
					} catch (InterruptedException ex) {
					}
					initThread();
				}
			}
		}).start();

	}

	public void initThread() {
		new Thread() {

			@Override
			public void run() {
				super.run();
				Map<String, String> param = new HashMap<String, String>();
				param.put(InterfaceAddress.KEY_I, sp.getString(Globe.USERID, ""));
				param.put(InterfaceAddress.KEY_X, sp.getString(Globe.DEVICEID, ""));
				param.put(InterfaceAddress.KEY_A, Globe.APPID);
				param.put(InterfaceAddress.KEY_V, BaseUtils.getVersionName(getApplicationContext()));
				param.put(InterfaceAddress.KEY_T, Globe.SEARCHCODE);
				param.put(InterfaceAddress.KEY_M, InterfaceAddress.NOTIFICATION);
				String params = gson.toJson(param);
				// The data part is an object whose "t" member is the device id, which is also sent
				// under KEY_X.
				String notic_params = params.substring(0, params.length() - 1) + InterfaceAddress.KEY_D + "{\"t\":\"" + sp.getString(Globe.DEVICEID, "") + "\"}}";
				String notic_result = HttpUtils.sendPost(InterfaceAddress.MAIN_PATH, Globe.REQUEST + "=" + notic_params);
				// Failure is reported by the Globe.REQUEST_ERROR string; in that case nothing is
				// posted and the next loop simply tries again.
				if (!notic_result.trim().equals(Globe.REQUEST_ERROR)) {
					try {
						JSONObject object = new JSONObject(notic_result);
						if (object.getInt("t") == 100) {
							List<NoticifationVo> noticList = JsonUtil.parseNoticfationData(object.getJSONObject("d").getString("ns"));
							Message msg = mHandler.obtainMessage();
							msg.obj = noticList;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<NoticifationVo> dataList = (List<NoticifationVo>) msg.obj;
			// Globe.turnof is checked when the list arrives, so items fetched while it is false
			// are dropped, not kept for later.
			if (Globe.turnof) {// 接受通知
				for (int i = 0; i < dataList.size(); i++) {
					// The argument order swaps the fields: the item's content becomes the
					// notification text, and its info becomes the NOTIFICATION extra passed to
					// AppStart.
					showNotification(dataList.get(i).getContent(), dataList.get(i).getTitle(), dataList.get(i).getTime(),dataList.get(i).getInfo());
				}
			}
		}
	};

	// 状态栏通知
	private void showNotification(String info, String title, String time, String content) {
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		int icon = FileUtil.getNotiResourseId(this.getApplicationContext());
		Notification notification = new Notification(icon, title, System.currentTimeMillis());
		Intent intent = new Intent(this, AppStart.class);// 点击通知栏从哪里跳转
		intent.putExtra("NOTIFICATION", content);
		// A distinct request code for each notification keeps the PendingIntents separate. With
		// flags 0, a matching request code would reuse an existing intent along with its old
		// extra.
		PendingIntent appIntent = PendingIntent.getActivity(this, Globe.notification_index, intent, 0);
		notification.setLatestEventInfo(getApplicationContext(), title, info, appIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		manager.notify(Globe.notification_index, notification);
		// The counter lives in Globe, so ids keep rising across polls for as long as the process
		// runs.
		Globe.notification_index++;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		threadDisable = true;// 操作线程标志
		if (manager != null) {
			// Removes every notification this app has posted, including ones the user has not
			// opened.
			manager.cancelAll();
		}
	}
}
