/*
 * Robolectric tests of the account screens: login, the two-page registration, the profile screen
 * and the main screen's right-hand menu. Each test drives real views through the type and click
 * helpers and waits for background requests with waitFor. It then checks toasts, dialogs, started
 * activities and what was written to the preference file and RmsAdapter.
 */
package syvomex.shangdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import syvomex.shangdao.db.RmsAdapter;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.view.AboutThinkTankScreen;
import syvomex.shangdao.view.LoginThinkTankScreen;
import syvomex.shangdao.view.MainActivity;
import syvomex.shangdao.view.RegistDeal_ThinkTankScreen;
import syvomex.shangdao.view.RegistThinkTankScreen;
import syvomex.shangdao.view.SearchThinkTankScreen;
import syvomex.shangdao.view.SettingThinkTankScreen;
import syvomex.shangdao.view.UserInfoThinkTankScreen;

public class AccountJobsTest extends AppTestBase {

	/**
	 * Same file and mode as the app (0 is MODE_PRIVATE), so the test sees what the screens wrote.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Globe.APPDATA, 0);
	}

	/**
	 * The field is focused and also recorded as the activity's current focus before the text is
	 * set, matching the state of a user typing into it.
	 */
	private static void type(Activity activity, int id, String text) {
		EditText edit = (EditText) activity.findViewById(id);
		edit.requestFocus();
		shadowOf(activity).setCurrentFocus(edit);
		edit.setText(text);
	}

	private static void click(Activity activity, int id) {
		// Idling the main looper runs whatever the click posted, so the checks that follow see its
		// immediate effects; work on other threads still needs waitFor.
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForToast(String text) {
		// Polls until the most recent toast has exactly this text.
		waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginRefusesEmptyFieldsShowsTheReasonAndStoresTheAccount() {
		LoginThinkTankScreen login = launch(LoginThinkTankScreen.class, new Intent());
		// The empty-account check runs before any request, so the toast is asserted at once
		// without waiting.
		type(login, R.id.login_acount_ed, "");
		click(login, R.id.login_login_btn);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		// text past the limit that an input method adds away from the cursor is what is taken out
		EditText password = (EditText) login.findViewById(R.id.login_password_ed);
		password.setText("12345678901234567890");
		password.setSelection(0);
		password.getText().append("x");
		assertEquals("12345678901234567890", password.getText().toString());
		type(login, R.id.login_acount_ed, "13800000000");
		// A password containing a double quote and a backslash ends in the wrong-password toast
		// and leaves the user logged out.
		type(login, R.id.login_password_ed, "12\"34\\56");
		click(login, R.id.login_login_btn);
		waitForToast("密码错误");
		assertFalse(Globe.isLogin);

		// With the correct password, the user id and password are stored in the preference file,
		// and the profile and counts are stored in RmsAdapter. JIHUO "0" means the account is not
		// activated, and the activation dialog appears.
		type(login, R.id.login_password_ed, "123456");
		click(login, R.id.login_login_btn);
		waitFor("the activation dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(Globe.isLogin);
		assertEquals("u1", prefs().getString(Globe.USERID, ""));
		assertEquals("123456", prefs().getString(Globe.KEY_SERCET, ""));
		RmsAdapter rms = RmsAdapter.get();
		assertEquals("张三", rms.getString(Globe.KEY_USERNAME));
		assertEquals("6", rms.getString(Globe.KEY_ICOLLECT));
		// The four counts are joined with spaces so one assertion checks them all.
		assertEquals("25 4 3 2", rms.getString(Globe.KEY_IREAD) + " " + rms.getString(Globe.KEY_IZAN) + " "
				+ rms.getString(Globe.KEY_ISHARE) + " " + rms.getString(Globe.KEY_ICOMMENT));
		assertEquals("0", rms.getString(Globe.KEY_JIHUO));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("账号尚未激活，请输入激活码或联系客服", shadowOf(dialog).getMessage().toString());
		// The negative button opens the profile screen with the NEEDJIHUO extra.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(UserInfoThinkTankScreen.class.getName(), next.getComponent().getClassName());
		assertEquals("needjihuo", next.getStringExtra("NEEDJIHUO"));
	}

	@Test
	public void registrationChecksEachPageRegistersAndTheLoginScreenLogsIn() {
		RegistThinkTankScreen regist = launch(RegistThinkTankScreen.class, new Intent());
		// Each first-page check gives its toast at once: an empty number, a 7-digit number, and
		// then a valid 11-digit number whose code request runs in the background.
		click(regist, R.id.regist_layout_get);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.regist_layout_phoneed, "1370000");
		click(regist, R.id.regist_layout_get);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.regist_layout_phoneed, "13700000001");
		click(regist, R.id.regist_layout_get);
		waitForToast("验证码已发送");

		click(regist, R.id.regist_layout_next);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// Uses the code that server holds for this number.
		type(regist, R.id.regist_layout_yzmed, server.codeFor("13700000001"));
		type(regist, R.id.regist_layout_pwded, "abc123");
		// Each refusal is tested with only one thing wrong: first the password confirmation, then
		// the agreement box.
		type(regist, R.id.regist_layout_pwdsed, "abc124");
		click(regist, R.id.regist_layout_next);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.regist_layout_pwdsed, "abc123");
		((CheckBox) regist.findViewById(R.id.regist_layout_agree_checkbox)).setChecked(false);
		click(regist, R.id.regist_layout_next);
		assertEquals("请先阅读并同意注册协议", ShadowToast.getTextOfLatestToast());
		// The agreement link opens the terms screen even while the box is unchecked.
		click(regist, R.id.regist_layout_deal);
		assertEquals(RegistDeal_ThinkTankScreen.class.getName(),
				shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
		((CheckBox) regist.findViewById(R.id.regist_layout_agree_checkbox)).setChecked(true);
		click(regist, R.id.regist_layout_next);
		// Passing every check moves the ViewFlipper to its second page, index 1.
		assertEquals(1, ((ViewFlipper) regist.findViewById(R.id.regist_layout_viewflipper)).getDisplayedChild());

		type(regist, R.id.regist_layout_usernameed, "王五");
		// The "&" in the company name and the "+" in the mail address are read back unchanged
		// after the login below.
		type(regist, R.id.regist_layout_comnameed, "王&李公司");
		type(regist, R.id.regist_layout_mailed, "w+w@example.com");
		click(regist, R.id.regist_layout_submit);
		// Registration closes the screen and stores the new mobile number as the account.
		waitFor("the registration", () -> regist.isFinishing());
		assertEquals("13700000001", prefs().getString(Globe.KEY_ACOUNT, ""));

		launch(LoginThinkTankScreen.class, new Intent());
		// A fresh login screen logs in by itself with the stored account, with no typing; the new
		// user id is "u3".
		waitFor("the login of the new account", () -> Globe.isLogin && ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("u3", prefs().getString(Globe.USERID, ""));
		assertEquals("w+w@example.com 王&李公司", RmsAdapter.get().getString(Globe.KEY_MAIL) + " " + RmsAdapter.get().getString(Globe.KEY_COMNAME));
		// that was the registration's one login: opened again, the login screen waits for the user
		LoginThinkTankScreen again = launch(LoginThinkTankScreen.class, new Intent());
		assertFalse(again.findViewById(R.id.login_layout_progress).isShown());
	}

	@Test
	public void registrationCodeForARegisteredMobileEndsInTheServersNotice() {
		RegistThinkTankScreen regist = launch(RegistThinkTankScreen.class, new Intent());
		type(regist, R.id.regist_layout_phoneed, "13800000000");
		click(regist, R.id.regist_layout_get);
		waitFor("the notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该手机号已注册", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(regist.isFinishing());
	}

	@Test
	public void profileShowsEditsChecksRefusesActivationAndLogsOut() {
		// Seeds a logged-in, unactivated account directly instead of going through login.
		prefs().edit().putString(Globe.USERID, "u1").putString(Globe.KEY_ACOUNT, "13800000000")
				.putString(Globe.KEY_SERCET, "123456").commit();
		Globe.isLogin = true;
		RmsAdapter rms = RmsAdapter.get();
		rms.put(Globe.KEY_MOBILE, "13800000000");
		rms.put(Globe.KEY_USERNAME, "张三");
		rms.put(Globe.KEY_MAIL, "zhangsan@example.com");
		rms.put(Globe.KEY_JIHUO, "0");
		UserInfoThinkTankScreen info = launch(UserInfoThinkTankScreen.class, new Intent());
		// The seeded values appear in the form, and JIHUO "0" keeps the activation panel visible.
		assertEquals("13800000000", ((TextView) info.findViewById(R.id.userinfo_layout_phoneed)).getText().toString());
		assertEquals("张三", ((TextView) info.findViewById(R.id.userinfo_layout_usernameed)).getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.userinfo_layout_jihuo).getVisibility());

		type(info, R.id.userinfo_layout_usernameed, "");
		click(info, R.id.userinfo_layout_fixuserinfo);
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(info, R.id.userinfo_layout_usernameed, "张三丰");
		click(info, R.id.userinfo_layout_fixuserinfo);
		waitForToast("修改成功");
		assertEquals("张三丰", rms.getString(Globe.KEY_USERNAME));

		// The wrong current password is refused at once, so the toast is asserted without waitFor.
		type(info, R.id.userinfo_layout_curpwded, "000000");
		click(info, R.id.userinfo_layout_fixpwd);
		assertEquals("当前密码不正确", ShadowToast.getTextOfLatestToast());
		type(info, R.id.userinfo_layout_curpwded, "123456");
		type(info, R.id.userinfo_layout_pwded, "abcdef");
		type(info, R.id.userinfo_layout_pwdsed, "abcdef");
		// The reset stops the earlier "修改成功" toast from the name change from satisfying the wait
		// below before the password change finishes.
		ShadowToast.reset();
		click(info, R.id.userinfo_layout_fixpwd);
		waitForToast("修改成功");
		assertEquals("abcdef", prefs().getString(Globe.KEY_SERCET, ""));

		type(info, R.id.userinfo_layout_jihuocodeed, "888888");
		click(info, R.id.userinfo_layout_jihuobtn);
		// An invalid code leaves the activation panel visible.
		waitForToast("激活码无效");
		assertEquals(View.VISIBLE, info.findViewById(R.id.userinfo_layout_jihuo).getVisibility());

		// The title-bar exit button logs out: the login flag, the user id and the profile values
		// are cleared, and the screen closes.
		click(info, R.id.custom_title_exit_btn);
		assertFalse(Globe.isLogin);
		assertEquals("", prefs().getString(Globe.USERID, ""));
		assertEquals("", rms.getString(Globe.KEY_MOBILE));
		assertTrue(info.isFinishing());
	}

	@Test
	public void rightMenuOffersLoginOrCountsAndOpensItsScreens() {
		// setup() takes MainActivity through create, start and resume, so its views are ready.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.main_title_rgiht_btn).performClick();
		assertTrue(main.findViewById(R.id.right_menu_loginbtn).isShown());
		assertFalse(main.findViewById(R.id.right_menu_nums).isShown());
		// Pairs of menu item id and expected screen. While logged out, collect, recommend and the
		// user head lead to the login screen.
		Object[][] links = { { R.id.right_menu_collect, LoginThinkTankScreen.class },
				{ R.id.right_menu_recommend, LoginThinkTankScreen.class }, { R.id.right_menu_userhead, LoginThinkTankScreen.class },
				{ R.id.right_menu_search, SearchThinkTankScreen.class }, { R.id.right_menu_setting, SettingThinkTankScreen.class },
				{ R.id.right_menu_about, AboutThinkTankScreen.class } };
		for (Object[] link : links) {
			click(main, (Integer) link[0]);
			assertEquals(((Class<?>) link[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		click(main, R.id.right_menu_share);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("推荐一款智库阅读应用，下载地址：http://www.share-portal.example/al", shadowOf(share).getTitle().toString());

		Globe.isLogin = true;
		RmsAdapter.get().put(Globe.KEY_ICOLLECT, "6");
		// After a pause and resume the menu shows the login state and count that were set after
		// the activity was created.
		controller.pause().resume();
		assertTrue(main.findViewById(R.id.right_menu_nums).isShown());
		assertEquals("6", ((TextView) main.findViewById(R.id.ringht_menu_collect_tv)).getText().toString());
		// Once logged in, the user head opens the profile instead of the login screen.
		click(main, R.id.right_menu_userhead);
		assertEquals(UserInfoThinkTankScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
