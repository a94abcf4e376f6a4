/*
 * Exercises MainActivity's content area and menus against the BackendServer that AppTestBase
 * starts. The tests cover the day feed's paging and taps, the feed cache used when the server is
 * down, the left menu's downloads and column switching, the startup notice dialogs, and a column
 * list with its rotating banner. Each test first sets how the server behaves: delays, availability
 * or a notice. It then drives the screen by clicks, or by calling the fragment's
 * OnLoadListener.load in place of the pull gesture. Work the app posts to the main thread runs
 * inside waitFor or idle before anything is asserted.
 */
package syvomex.shangdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import syvomex.shangdao.fragment.ColumThinkTankFragment;
import syvomex.shangdao.fragment.TodayThinkTankFragment;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.view.ArticleThinkTankScreen;
import syvomex.shangdao.view.MainActivity;
import syvomex.shangdao.view.TopicThinkTankScreen;
import syvomex.shangdao.widget.NewsPullDownView;
import syvomex.shangdao.widget.ViewFlow;

public class FeedJobsTest extends AppTestBase {

	/**
	 * Opens MainActivity with an explicit intent, skipping the launcher screen, so each call gives
	 * a fresh MainActivity that makes its own first requests.
	 */
	private MainActivity startMain() {
		return launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/**
	 * Counts adapter rows, which the tests call groups: 3 for today's page, then 6 once
	 * yesterday's page is appended. A missing adapter counts as 0, so waits can poll before the
	 * first answer arrives.
	 */
	private static int groups(MainActivity main) {
		ListView feed = (ListView) main.findViewById(R.id.today_thinktank_listview);
		return feed.getAdapter() == null ? 0 : feed.getAdapter().getCount();
	}

	/**
	 * Only a BitmapDrawable 48 pixels high counts as the row image; any other drawable, a null one
	 * included, gives false.
	 */
	private static boolean showsImage(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == 48;
	}

	/**
	 * Reads the title on the banner page that ViewFlow has selected; it throws while nothing is
	 * selected, which is why callers first wait for getSelectedView.
	 */
	private static String bannerTitle(ViewFlow banner) {
		return ((TextView) banner.getSelectedView().findViewById(R.id.thinktank_adver_title)).getText().toString();
	}

	/** Every shown feed row's image, by the URL its row tags it with. */
	private static List<ImageView> rowImages(View view) {
		List<ImageView> out = new ArrayList<ImageView>();
		// Hidden views and image views without a String tag are left out, so only the rows' tagged
		// images are collected.
		if (view instanceof ImageView && view.isShown() && view.getTag() instanceof String) {
			out.add((ImageView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(rowImages(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/**
	 * Today feed checks: the first page gives three groups, and a bottom load appends three more
	 * for six. A second bottom load only shows the last-page toast, and a top load goes back to
	 * three. Taps on an article, a topic and a column then check the screen or fragment each one
	 * opens.
	 */
	@Test
	public void todayFeedShowsGroupsPagesToTheEndAndOpensItems() {
		// images that come after the rows are laid out are found by the tags the rows hold then
		server.setImageDelay(300);
		MainActivity main = startMain();
		waitFor("today's groups", () -> groups(main) == 3);
		View root = main.getWindow().getDecorView();
		assertTrue(texts(root).contains("2026年经济展望：稳中求进"));
		List<ImageView> images = rowImages(main.findViewById(R.id.today_thinktank_listview));
		// The four images are counted as shown image views, not adapter rows, and the list is
		// captured now, so the wait below checks these same views once their delayed images
		// arrive.
		assertEquals(4, images.size());
		waitFor("every row's image", () -> images.stream().allMatch(FeedJobsTest::showsImage));

		// The fragment in content_frame is cast to the pull view's OnLoadListener, so calling load
		// here takes the place of the gesture.
		NewsPullDownView.OnLoadListener feed = (NewsPullDownView.OnLoadListener) main.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		feed.load(NewsPullDownView.LOAD_BOTTOM);
		waitFor("yesterday's groups", () -> groups(main) == 6);
		feed.load(NewsPullDownView.LOAD_BOTTOM);
		// The third page changes no count, so the wait keys on the toast text instead.
		waitFor("the last-page notice", () -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));
		feed.load(NewsPullDownView.LOAD_TOP);
		waitFor("the refreshed first page", () -> groups(main) == 3);

		clickText(root, "货币政策的新取向");
		// getNextStartedActivity removes the intent it returns, so each check reads only the
		// activity that the click just before it started.
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleThinkTankScreen.class.getName(), article.getComponent().getClassName());
		assertEquals("http://localhost:18088/article/a2.html", article.getStringExtra("A"));
		clickText(root, "数字经济：新动能与新挑战");
		Intent topic = shadowOf(main).getNextStartedActivity();
		assertEquals(TopicThinkTankScreen.class.getName(), topic.getComponent().getClassName());
		assertEquals("t1", topic.getStringExtra("A"));
		clickText(root, "宏观经济");
		assertEquals("宏观经济", main.getmTitle());
		// A column tap sets the title and puts the column's id into Globe.UPDATE.
		assertEquals("c1", Globe.UPDATE);
		// The fragment swap runs on the main looper, hence the idle before content_frame is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ColumThinkTankFragment);
	}

	@Test
	public void cachedFeedShowsFirstWhenTheServerIsDown() {
		// with no cache and the server down, a pull brings the feed once the server is back
		server.setAvailable(false);
		// On the first start there is neither cache nor server, so only the failure toast shows;
		// the top load after the server returns is what fills the feed and writes the today file.
		MainActivity first = startMain();
		waitFor("the request notice", () -> "网络请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		server.setAvailable(true);
		((NewsPullDownView.OnLoadListener) first.getSupportFragmentManager().findFragmentById(R.id.content_frame))
				.load(NewsPullDownView.LOAD_TOP);
		waitFor("today's groups", () -> groups(first) == 3);
		String image = "http://localhost:18088/img/article.png?a=a1";
		waitFor("the item images", () -> showsImage((ImageView) first.getWindow().getDecorView().findViewWithTag(image)));
		// The file named by Globe.TODAYTHINKTANK under FileUtil.SdCard proves the first start
		// stored the feed.
		assertTrue(new File(FileUtil.SdCard(first, Globe.TODAYTHINKTANK)).exists());
		server.setAvailable(false);
		MainActivity second = startMain();
		waitFor("the request notice", () -> "网络请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// No wait comes before this count, so the cached groups must already be in the list by the
		// time the failure toast shows.
		assertEquals(3, groups(second));
		assertTrue(showsImage((ImageView) second.getWindow().getDecorView().findViewWithTag(image)));
	}

	/**
	 * The left menu fills four column rows once its resources arrive. It writes them under
	 * Globe.fileCachePath on the external storage that AppTestBase mounted, and stores the update
	 * time in the APPDATA preferences.
	 */
	@Test
	public void leftMenuLoadsAssetsAndSwitchesColumns() throws Exception {
		MainActivity main = startMain();
		ListView columns = (ListView) main.findViewById(R.id.colum_listview);
		waitFor("the columns", () -> columns.getAdapter() != null && columns.getAdapter().getCount() == 4);
		File cache = new File(android.os.Environment.getExternalStorageDirectory(), Globe.fileCachePath);
		assertTrue(new File(cache, Globe.COLUM_RESOURSE).exists());
		assertTrue(FileUtil.ReadFile(new File(cache, Globe.HOTKEY_RESOURSE).getPath()).contains("新能源汽车"));
		assertTrue(FileUtil.ReadFile(new File(cache, Globe.APPABOUT).getPath()).contains("关于我们"));
		assertEquals("20261201", main.getSharedPreferences(Globe.APPDATA, 0).getString(Globe.UPDATETIME, ""));

		main.findViewById(R.id.main_title_left_btn).performClick();
		// Child index 2 and position 2 name the same row only while the list shows its top rows;
		// together they select the third column.
		columns.performItemClick(columns.getChildAt(2), 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("产业观察", main.getmTitle());
		assertEquals("c2", Globe.UPDATE);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ColumThinkTankFragment);
		// Choosing a column also closes the sliding menu.
		assertTrue(!main.getSlidingMenu().isMenuShowing());
		ListView column = (ListView) main.findViewById(R.id.column_thinktank_listview);
		waitFor("the column", () -> column.getAdapter() != null && column.getAdapter().getCount() > 1);
		// Position 0 switches back to the today feed fragment.
		columns.performItemClick(columns.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("今日智库", main.getmTitle());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TodayThinkTankFragment);
	}

	/**
	 * Each case row holds a notice type, the expected action and the expected value. Type 3
	 * expects a VIEW intent for the download URL, type 4 the login screen, and type 6 a DIAL
	 * intent.
	 */
	@Test
	public void helloNoticesThatKeepTheAppOpenOfferTheirAction() {
		String[][] cases = { { "3", Intent.ACTION_VIEW, "http://localhost:18088/download/shangdao.apk" },
				{ "4", null, "syvomex.shangdao.view.LoginThinkTankScreen" }, { "6", Intent.ACTION_DIAL, "tel:4000-000-000" } };
		for (String[] c : cases) {
			server.setNotice(Integer.parseInt(c[0]), "通知" + c[0]);
			MainActivity main = startMain();
			waitFor("the notice dialog", () -> android.app.AlertDialog.class.isInstance(
					org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
					&& org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
			android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("通知" + c[0], shadowOf(dialog).getMessage().toString());
			dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(main).getNextStartedActivity();
			// When the action is null the component's class name is compared, otherwise the data
			// URI; the action itself is not asserted.
			assertEquals(c[2], c[1] == null ? next.getComponent().getClassName() : next.getDataString());
			// Clearing the latest dialog keeps the next case's wait from matching this case's
			// dialog.
			org.robolectric.shadows.ShadowAlertDialog.reset();
		}
		// a notice that comes after the main screen closed shows nowhere
		server.setNotice(3, "通知");
		// The 2000 ms answer delay outlasts the activity, which is built and destroyed at once.
		// The 2500 ms wait keeps the looper running until after the answer arrives.
		server.setAnswerDelay(2000);
		org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		long late = System.currentTimeMillis() + 2500;
		waitFor("the late notice", () -> System.currentTimeMillis() > late);
		assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null);
	}

	/**
	 * Globe.UPDATE is set before the switch so the column fragment requests column c1; the list
	 * holds 6 rows after the first page and 8 after the second.
	 */
	@Test
	public void columnShowsItsItemsAndARunningBanner() throws Exception {
		Globe.UPDATE = "c1";
		MainActivity main = startMain();
		main.switchContent(new ColumThinkTankFragment(), "宏观经济");
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.column_thinktank_listview);
		waitFor("the column's first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		ViewFlow banner = (ViewFlow) main.findViewById(R.id.colum_headview_viewflow);
		waitFor("the banner", () -> banner.getSelectedView() != null);
		// the fourth item's view is first made once the banner knows its four items, so only the
		// loader's callback can show its image
		ImageView image = (ImageView) banner.getChildAt(3).findViewById(R.id.thinktank_adver_img);
		// A banner image 120 pixels wide marks the loader's bitmap as set.
		waitFor("the banner image", () -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 120);
		assertEquals("2026年经济展望：稳中求进", bannerTitle(banner));
		// Moving the looper clock 3100 ms must advance the banner from the first title to the
		// next, so its timer fires within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals("数字经济：新动能与新挑战", bannerTitle(banner));

		Fragment column = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		((NewsPullDownView.OnLoadListener) column).load(NewsPullDownView.LOAD_BOTTOM);
		waitFor("the column's second page", () -> list.getAdapter().getCount() == 8);
		// the banner keeps advancing after its header has scrolled out and back
		String shown = bannerTitle(banner);
		// Selecting row 7 scrolls the header that holds the banner out of the list and detaches
		// it; the assertion confirms the detach before scrolling back.
		list.setSelection(7);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!banner.isAttachedToWindow());
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertTrue(!shown.equals(bannerTitle(banner)));
		((NewsPullDownView.OnLoadListener) column).load(NewsPullDownView.LOAD_TOP);
		waitFor("the refreshed first page", () -> list.getAdapter().getCount() == 6);
		// After the refresh, the cache file named after the column holds a JSON array of five
		// entries, and a file with the adv suffix sits beside it.
		assertEquals(5, new org.json.JSONArray(FileUtil.ReadFile(FileUtil.SdCard(main, "宏观经济.json"))).length());
		assertTrue(new File(FileUtil.SdCard(main, "宏观经济adv.json")).exists());

		// a column left before its answer comes lets the answer go
		main.switchContent(new ColumThinkTankFragment(), "产业观察");
		// Switching away at once leaves the c2 request unanswered in a detached fragment; the
		// second of running the looper that follows lets that answer arrive, and the test goes on
		// only if nothing throws.
		main.switchContent(new TodayThinkTankFragment(), "今日智库");
		shadowOf(Looper.getMainLooper()).idle();
		long late = System.currentTimeMillis() + 1000;
		waitFor("the left column's answer", () -> System.currentTimeMillis() > late);
		// a column whose first load failed fills on the next pull
		server.setAvailable(false);
		// c2 is set before the switch so the new fragment requests that column.
		Globe.UPDATE = "c2";
		main.switchContent(new ColumThinkTankFragment(), "产业观察");
		shadowOf(Looper.getMainLooper()).idle();
		waitFor("the request notice", () -> "网络请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		server.setAvailable(true);
		((NewsPullDownView.OnLoadListener) main.getSupportFragmentManager().findFragmentById(R.id.content_frame))
				.load(NewsPullDownView.LOAD_TOP);
		// The list is looked up again because the new fragment has its own views; the earlier
		// reference belongs to the replaced fragment.
		ListView second = (ListView) main.findViewById(R.id.column_thinktank_listview);
		waitFor("the second column", () -> second.getAdapter() != null && second.getAdapter().getCount() > 1);
	}
}
