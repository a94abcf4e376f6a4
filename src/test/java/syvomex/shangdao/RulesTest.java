/*
 * Exercises separate rules of the app under Robolectric: JSON parsing, key-value storage, the
 * choice of cache directory, the pull gestures on the feed, how a failed registration is reported,
 * and how list rows are reused. The UI tests open screens through AppTestBase's launch helper.
 * Results that arrive asynchronously are polled for with waitFor. Work posted to the main thread
 * is run on demand with shadowOf(Looper.getMainLooper()).idle(), so the asserts that follow see
 * the settled state.
 */
package syvomex.shangdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import syvomex.shangdao.adapter.ColumAdapter;
import syvomex.shangdao.adapter.ThinkTank_CollectAdapter;
import syvomex.shangdao.adapter.ThinkTank_RecommendAdapter;
import syvomex.shangdao.adapter.ThinkTank_SearchAdapter;
import syvomex.shangdao.adapter.ThinkTank_TopicAdapter;
import syvomex.shangdao.bean.ColumThinkTankVo;
import syvomex.shangdao.bean.ColumnVo;
import syvomex.shangdao.bean.NoticifationVo;
import syvomex.shangdao.db.RmsAdapter;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.utils.JsonUtil;
import syvomex.shangdao.view.MainActivity;
import syvomex.shangdao.view.RegistThinkTankScreen;
import syvomex.shangdao.widget.NewsPullDownView;
import syvomex.shangdao.widget.ScrollerLinearLayout;

public class RulesTest extends AppTestBase {

	@Test
	public void jsonParsersKeepTheirFieldRules() throws Exception {
		// checkKeys counts the literal text "null" and a value of blanks as absent, so both must
		// give false, and only a real value gives true.
		assertFalse(JsonUtil.checkKeys("a", new JSONObject("{\"a\":\"null\"}")));
		assertFalse(JsonUtil.checkKeys("a", new JSONObject("{\"a\":\"  \"}")));
		assertTrue(JsonUtil.checkKeys("a", new JSONObject("{\"a\":\"x\"}")));
		// An empty "a" field must come back as a null column parameter, not as an empty string, as
		// the assert two lines down requires.
		List<ColumnVo> columns = JsonUtil.parseColumData("[{\"n\":\"宏观\",\"a\":\"\"}]");
		assertEquals("宏观", columns.get(0).getColumName());
		assertNull(columns.get(0).getColumPara());
		// A group that lacks its "ns" array must make the whole parse throw rather than return a
		// partial list, and any exception type passes.
		try {
			JsonUtil.parseTodayThinkTankData("[{\"n\":\"宏观\"}]");
			fail("a group without ns must abort the parse");
		} catch (Exception expected) {
		}
		// The notification fields n, c, t and a map to the value object, and the article link in
		// "a" is read back through getInfo.
		List<NoticifationVo> notes = JsonUtil.parseNoticfationData("[{\"n\":\"标题\",\"c\":\"内容\",\"t\":\"08:00\",\"a\":\"http://x/a.html\"}]");
		assertEquals("内容", notes.get(0).getContent());
		assertEquals("http://x/a.html", notes.get(0).getInfo());
		// A hot-key array of bare strings must turn each string into an object whose keyName is
		// that string.
		assertEquals("八", JsonUtil.parseHotKeyData("[\"八\"]").get(0).getKeyName());
	}

	@Test
	public void storedValuesAreReplacedAndReadBack() {
		RmsAdapter rms = RmsAdapter.get();
		// The second put under the same key replaces the first, so the read gives "2", not both
		// values.
		rms.put("k", "1");
		rms.put("k", "2");
		assertEquals("2", rms.getString("k"));
		rms.put("n", 5);
		assertEquals(5, rms.getInt("n"));
		// getInt with a default returns that default for an absent key, while getString without
		// one returns null.
		assertEquals(7, rms.getInt("missing", 7));
		assertNull(rms.getString("missing"));
		// An array is stored as a single string, and for this input {"a","b"} it reads back as
		// "a|b$".
		rms.put("arr", new String[] { "a", "b" });
		assertEquals("a|b$", rms.getString("arr"));
		rms.close();
	}

	@Test
	public void cachePathsFollowTheStorageStateAndPagesResolveAgainstTheServer() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// With external storage mounted, which is the state at the start of this test, cache files
		// go under <external storage>/shangdao/cache/.
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/shangdao/cache/x.json", FileUtil.SdCard(app, "x.json"));
		// Once storage reports unmounted, the same name must move to the app's private data
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("/data/data/syvomex.shangdao/shangdao/cache/x.json", FileUtil.SdCard(app, "x.json"));
		assertEquals("http://other.example/p.html", FileUtil.charge(app, "http://other.example/p.html"));
		assertEquals("http://localhost:18088/help.html", FileUtil.charge(app, "/help.html"));
	}

	@Test
	public void pullGesturesRefreshAndPageTheFeedAndScrollersTakeTheirTouch() {
		MainActivity main = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		ListView feed = (ListView) main.findViewById(R.id.today_thinktank_listview);
		// The test waits for the first page so that the pull acts on a loaded list rather than
		// racing the initial load.
		waitFor("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0);
		NewsPullDownView pull = (NewsPullDownView) main.findViewById(R.id.today_thinktank_pd_view);
		TextView notice = (TextView) main.findViewById(R.id.ui_head_tv_notice);
		long t = SystemClock.uptimeMillis();
		// These are the y positions of one drag: a press at 100, then moves every 20 ms down to
		// 380, a 280 px pull.
		int[] ys = { 100, 120, 160, 220, 300, 380 };
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
		// The loading text must show as soon as the finger lifts, before the refresh ends, and the
		// header returns to "下拉刷新" when the refresh completes.
		assertEquals("正在加载…", notice.getText().toString());
		waitFor("the refresh to complete", () -> "下拉刷新".equals(notice.getText().toString()));

		// pulled up at the end, the list moves up by the footer's height while it loads
		feed.setSelection(feed.getCount() - 1);
		// Running the main looper applies the selection, so the list really sits at its end before
		// the upward drag starts.
		shadowOf(Looper.getMainLooper()).idle();
		t = SystemClock.uptimeMillis();
		// The same positions in reverse: a press at 380, then moves to 300, 220, 160, 120 and 100
		// at t+40 through t+120 ms, and a release at 100.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[5], 0));
		for (int i = 4; i >= 0; i--) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + (6 - i) * 20, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, ys[0], 0));
		// While the next page loads, child 1 is shifted up by exactly the dip50 footer height and
		// child 2's bottom meets the container's bottom edge.
		int footer = main.getResources().getDimensionPixelSize(R.dimen.dip50);
		assertEquals(-footer, pull.getChildAt(1).getTop());
		assertEquals(pull.getHeight(), pull.getChildAt(2).getBottom());
		// When the page has arrived, child 1 is back at top 0.
		waitFor("the next page", () -> pull.getChildAt(1).getTop() == 0);

		// a layout that scrolls its header away takes a touch that none of its children takes
		ScrollerLinearLayout scroller = new ScrollerLinearLayout(main, null);
		// A childless ScrollerLinearLayout must still return true for ACTION_DOWN, because Android
		// delivers the rest of a gesture only to a view that accepted its DOWN.
		assertTrue(scroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
	}

	@Test
	public void registeringWithAWrongCodeShowsTheServersReason() {
		RegistThinkTankScreen regist = launch(RegistThinkTankScreen.class, new Intent());
		((TextView) regist.findViewById(R.id.regist_layout_phoneed)).setText("13700000002");
		regist.findViewById(R.id.regist_layout_submit).performClick();
		// The toast must carry the server's own reason text, not a generic failure message.
		waitFor("the reason", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idle();
		// After the queued main-thread work has run, the screen must still be open so the user can
		// correct the code.
		assertFalse(regist.isFinishing());
	}

	/**
	 * Builds a feed item whose like count and selection count share one string, so an empty string
	 * or a null URL leaves that row's fields blank.
	 */
	private static ColumThinkTankVo item(int type, String title, String text, String count, String url) {
		ColumThinkTankVo vo = new ColumThinkTankVo();
		vo.setItemType(type);
		vo.setArticleTitle(title);
		vo.setArticle(text);
		vo.setZanNum(count);
		vo.setSelectNum(count);
		vo.setImageUrl(url);
		return vo;
	}

	/** The texts of every TextView under the view, shown or hidden. */
	private static List<String> allTexts(View view) {
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		// The condition rechecks instanceof on each pass, so a view that is not a ViewGroup yields
		// only its own text and never gets cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnItem() {
		// The test sets the static flag itself, which the load-image checkbox clears when
		// unchecked, so the adapters run the same way whatever an earlier test left.
		Globe.loadturnof = false;
		Context context = RuntimeEnvironment.getApplication();
		ListView list = new ListView(context);
		String url = "http://localhost:18088/img/article.png?a=a1";
		// Item 0 has a title, a count of "5" and no image. Item 1 is blank with an image. Item 2
		// has a title and body. Item 3 is blank and shares item 2's image URL.
		List<ColumThinkTankVo> items = Arrays.asList(item(1, "标题", "", "5", null), item(1, "", "", "", url),
				item(2, "标题二", "正文", "", url + "2"), item(2, "", "", "", url + "2"));
		BaseAdapter[] adapters = { new ThinkTank_CollectAdapter(context, items, list),
				new ThinkTank_RecommendAdapter(context, items, list), new ThinkTank_SearchAdapter(context, items, list),
				new ThinkTank_TopicAdapter(context, items, list) };
		for (BaseAdapter adapter : adapters) {
			View row = null;
			for (int i = 0; i < items.size(); i++) {
				// One row view is passed back in for every position, across both item types, so
				// the final row has shown items 0 to 3 in turn.
				row = adapter.getView(i, row, list);
			}
			String name = adapter.getClass().getSimpleName();
			for (String old : new String[] { "标题", "5", "标题二", "正文" }) {
				// The last item is blank, so no title, count or body from an earlier item may
				// still appear in any TextView, shown or hidden.
				assertFalse(name + " still shows " + old, allTexts(row).contains(old));
			}
			// Item 3 uses the URL with "2" appended, so a view still tagged with item 1's URL
			// would be left over from an earlier item.
			assertNull(name + " left the hidden image tagged", row.findViewWithTag(url));
		}

		ColumAdapter columns = new ColumAdapter(context, Arrays.asList(new ColumnVo(), new ColumnVo()), list);
		View row = columns.getView(0, null, list);
		ImageView icon = (ImageView) row.findViewById(R.id.colum_item_icon);
		Bitmap loaded = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		// The bitmap stands in for an icon already loaded for column 0.
		icon.setImageBitmap(loaded);
		columns.getView(1, row, list);
		// Reusing the row for column 1 must replace that drawable, and the cast also requires the
		// new drawable to be a BitmapDrawable.
		assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap() != loaded);
	}
}
