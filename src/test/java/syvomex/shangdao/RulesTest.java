package syvomex.shangdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import syvomex.shangdao.bean.ColumnVo;
import syvomex.shangdao.bean.NoticifationVo;
import syvomex.shangdao.db.RmsAdapter;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.JsonUtil;
import syvomex.shangdao.view.MainActivity;
import syvomex.shangdao.view.RegistThinkTankScreen;
import syvomex.shangdao.widget.NewsPullDownView;

public class RulesTest extends AppTestBase {

	@Test
	public void jsonParsersKeepTheirFieldRules() throws Exception {
		assertFalse(JsonUtil.checkKeys("a", new JSONObject("{\"a\":\"null\"}")));
		assertFalse(JsonUtil.checkKeys("a", new JSONObject("{\"a\":\"  \"}")));
		assertTrue(JsonUtil.checkKeys("a", new JSONObject("{\"a\":\"x\"}")));
		List<ColumnVo> columns = JsonUtil.parseColumData("[{\"n\":\"宏观\",\"a\":\"\"}]");
		assertEquals("宏观", columns.get(0).getColumName());
		assertNull(columns.get(0).getColumPara());
		try {
			JsonUtil.parseTodayThinkTankData("[{\"n\":\"宏观\"}]");
			fail("a group without ns must abort the parse");
		} catch (Exception expected) {
		}
		List<NoticifationVo> notes = JsonUtil.parseNoticfationData("[{\"n\":\"标题\",\"c\":\"内容\",\"t\":\"08:00\",\"a\":\"http://x/a.html\"}]");
		assertEquals("内容", notes.get(0).getContent());
		assertEquals("http://x/a.html", notes.get(0).getInfo());
		assertEquals("八", JsonUtil.parseHotKeyData("[\"八\"]").get(0).getKeyName());
	}

	@Test
	public void storedValuesAreReplacedAndReadBack() {
		RmsAdapter rms = RmsAdapter.get();
		rms.put("k", "1");
		rms.put("k", "2");
		assertEquals("2", rms.getString("k"));
		rms.put("n", 5);
		assertEquals(5, rms.getInt("n"));
		assertEquals(7, rms.getInt("missing", 7));
		assertNull(rms.getString("missing"));
		rms.put("arr", new String[] { "a", "b" });
		assertEquals("a|b$", rms.getString("arr"));
		rms.close();
	}

	@Test
	public void cachePathsFollowTheStorageStateAndPagesResolveAgainstTheServer() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/shangdao/cache/x.json", FileUtil.SdCard(app, "x.json"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("/data/data/syvomex.shangdao/shangdao/cache/x.json", FileUtil.SdCard(app, "x.json"));
		assertEquals("http://other.example/p.html", FileUtil.charge(app, "http://other.example/p.html"));
		assertEquals("http://localhost:18088/help.html", FileUtil.charge(app, "/help.html"));
	}

	@Test
	public void pullingTheFeedDownRefreshesIt() {
		MainActivity main = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		ListView feed = (ListView) main.findViewById(R.id.today_thinktank_listview);
		waitFor("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0);
		NewsPullDownView pull = (NewsPullDownView) main.findViewById(R.id.today_thinktank_pd_view);
		TextView notice = (TextView) main.findViewById(R.id.ui_head_tv_notice);
		long t = SystemClock.uptimeMillis();
		int[] ys = { 100, 120, 160, 220, 300, 380 };
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
		assertEquals("正在加载…", notice.getText().toString());
		waitFor("the refresh to complete", () -> "下拉刷新".equals(notice.getText().toString()));
	}

	@Test
	public void registeringWithAWrongCodeShowsTheServersReason() {
		RegistThinkTankScreen regist = launch(RegistThinkTankScreen.class, new Intent());
		((TextView) regist.findViewById(R.id.regist_layout_phoneed)).setText("13700000002");
		regist.findViewById(R.id.regist_layout_submit).performClick();
		waitFor("the reason", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(regist.isFinishing());
	}
}
