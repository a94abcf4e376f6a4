/*
 * Drives the settings screen, the notification poll service, the main screen's own notification
 * posting and the boot receiver, and reads every outcome from Robolectric shadows: toasts,
 * dialogs, started or stopped activities and services, posted notifications and scheduled alarms.
 * The confirm helper clicks a view, accepts the dialog that click must open, and returns the
 * activity started as a result. The notification tests store a device id first, and each expects
 * two new notifications for it from the server at localhost:18088.
 */
package syvomex.shangdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import syvomex.shangdao.service.BootReceiver;
import syvomex.shangdao.service.NotificationService;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.view.AboutThinkTankScreen;
import syvomex.shangdao.view.FeedBackThinkTankScreen;
import syvomex.shangdao.view.MainActivity;
import syvomex.shangdao.view.SettingThinkTankScreen;

public class SettingsJobsTest extends AppTestBase {
	/**
	 * JUnit builds a new instance for each test method, so this field is read again for every
	 * test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The click must open an AlertDialog, or the next line fails. Idling runs what the positive
	 * button posted, and the method returns null when nothing was started.
	 */
	private Intent confirm(SettingThinkTankScreen setting, int view) {
		setting.findViewById(view).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(setting).getNextStartedActivity();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void settingsShowAndClearTheCacheSwitchNotificationsAndImagesAndOpenTheirPages() {
		// 1572864 characters is 1.5 × 1024 × 1024, and 'x' takes one byte in UTF-8, so the file
		// alone should show as "1.5M".
		String big = new String(new char[1572864]).replace('\0', 'x');
		// The file is written before the screen launches so that the first measurement counts it.
		FileUtil.CreatColumJsonFile(app, "big.json", big);
		SettingThinkTankScreen setting = launch(SettingThinkTankScreen.class, new Intent());
		assertEquals("1.0", ((TextView) setting.findViewById(R.id.setting_layout_versiontv)).getText().toString());
		TextView size = (TextView) setting.findViewById(R.id.setting_layout_cachetv);
		waitFor("the cache size", () -> "1.5M".equals(size.getText().toString()));
		// measured once per resume: a file added now shows only on the next resume
		FileUtil.CreatColumJsonFile(app, "more.json", big);
		long later = System.currentTimeMillis() + 300;
		// After about 300 ms of wall time, the main looper must have nothing pending and the label
		// must be unchanged; a screen that kept re-measuring would show 3.0M here.
		waitFor("a while", () -> System.currentTimeMillis() > later);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		assertEquals("1.5M", size.getText().toString());

		confirm(setting, R.id.setting_layout_clear_cacheview);
		waitFor("the cleared cache", () -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
		// After the confirmed clear, the label reads "0.0M" and the file written earlier is gone.
		assertEquals("0.0M", size.getText().toString());
		assertFalse(new File(FileUtil.SdCard(app, "big.json")).exists());

		((CheckBox) setting.findViewById(R.id.setting_layout_notice_checkbox)).setChecked(false);
		// Unchecking stops the service by its action name. The stored "onof" flag then becomes
		// true, so true there means notifications are off, and Globe.turnof turns false.
		assertEquals("syvomex.shangdao.service.NotificationService", shadowOf(app).getNextStoppedService().getAction());
		assertTrue(app.getSharedPreferences(Globe.APPDATA, 0).getBoolean("onof", false));
		assertFalse(Globe.turnof);
		((CheckBox) setting.findViewById(R.id.setting_layout_notice_checkbox)).setChecked(true);
		// Checking the box again starts the same service.
		assertEquals("syvomex.shangdao.service.NotificationService", shadowOf(app).getNextStartedService().getAction());
		((CheckBox) setting.findViewById(R.id.setting_layout_loadimg_checkbox)).setChecked(false);
		assertFalse(Globe.loadturnof);

		setting.findViewById(R.id.setting_layout_check_updateview).performClick();
		waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发现新版本 1.1".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the offer opens the download address as the intent's data.
		assertEquals("http://localhost:18088/download/shangdao.apk", shadowOf(setting).getNextStartedActivity().getDataString());

		// The help phone entry asks for confirmation first, and only then starts a tel: intent.
		assertEquals("tel:4000-000-000", confirm(setting, R.id.setting_layout_help_phoneview).getDataString());
		setting.findViewById(R.id.setting_layout_help_centerview).performClick();
		Intent help = shadowOf(setting).getNextStartedActivity();
		assertEquals(FeedBackThinkTankScreen.class.getName(), help.getComponent().getClassName());
		assertEquals("帮助中心", help.getStringExtra("TITLE"));
		// Both help entries open the same screen and differ only in their TITLE and URL extras.
		assertEquals(Globe.url_helpcenter, help.getStringExtra("URL"));
		setting.findViewById(R.id.setting_layout_help_suggessview).performClick();
		assertEquals(Globe.url_suggess, shadowOf(setting).getNextStartedActivity().getStringExtra("URL"));
		setting.findViewById(R.id.setting_layout_aboutus_view).performClick();
		assertEquals(AboutThinkTankScreen.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pollPostsEachNewNotificationWhoseTapOpensItsArticle() {
		// The device id is stored where the poll reads it. The next test uses dev-7, and each test
		// expects two new notifications.
		app.getSharedPreferences(Globe.APPDATA, 0).edit().putString(Globe.DEVICEID, "dev-9").commit();
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		// The poll is started explicitly with initThread after create().
		service.initThread();
		waitFor("the notifications", () -> notifications().size() == 2);
		Notification first = notifications().get(0);
		// The tap opens AppStart rather than MainActivity, with the article URL in the
		// NOTIFICATION extra, and AppStart must pass that extra on unchanged.
		Intent tap = shadowOf(first.contentIntent).getSavedIntent();
		assertEquals(AppStart.class.getName(), tap.getComponent().getClassName());
		assertEquals("http://localhost:18088/article/a1.html", tap.getStringExtra("NOTIFICATION"));
		AppStart start = launch(AppStart.class, tap);
		Intent main = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("http://localhost:18088/article/a1.html", main.getStringExtra("NOTIFICATION"));
		service.onDestroy();
	}

	@Test
	public void mainScreenPostsTheDevicesNewNotifications() {
		app.getSharedPreferences(Globe.APPDATA, 0).edit().putString(Globe.DEVICEID, "dev-7").commit();
		launch(MainActivity.class, new Intent(app, MainActivity.class));
		waitFor("the notifications", () -> notifications().size() == 2);
		// Unlike the service's notifications, the ones posted by the main screen open MainActivity
		// directly when tapped.
		assertEquals(MainActivity.class.getName(),
				shadowOf(notifications().get(1).contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void bootSchedulesThePollOnlyWhileNotificationsAreOn() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		app.getSharedPreferences(Globe.APPDATA, 0).edit().putBoolean("onof", true).commit();
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// With "onof" true, meaning notifications are off, boot schedules nothing.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		app.getSharedPreferences(Globe.APPDATA, 0).edit().putBoolean("onof", false).commit();
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		// With notifications on, boot schedules one repeating alarm every 120000 ms, which is two
		// minutes.
		assertEquals(120000, shadowOf(alarms).getScheduledAlarms().get(0).getIntervalMs());
	}
}
