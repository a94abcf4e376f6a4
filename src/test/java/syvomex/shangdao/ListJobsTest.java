/*
 * Checks the list screens: favourites, recommended reading, and search with its history and
 * results. Each test stores a user id in the APPDATA preferences and sets Globe.isLogin where
 * needed. It then builds the screen and calls load with LOAD_TOP or LOAD_BOTTOM directly to
 * refresh or page. Rows are tapped with performItemClick, and the intent each tap started is
 * popped from the activity's shadow.
 */
package syvomex.shangdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.view.ArticleThinkTankScreen;
import syvomex.shangdao.view.CollectThinkTankScreen;
import syvomex.shangdao.view.RecommendThinkTankScreen;
import syvomex.shangdao.view.SearchArticleThinkTankScreen;
import syvomex.shangdao.view.SearchThinkTankScreen;
import syvomex.shangdao.view.TopicThinkTankScreen;
import syvomex.shangdao.widget.NewsPullDownView;

public class ListJobsTest extends AppTestBase {

	/**
	 * A list whose adapter is not yet set counts as 0, so waits can poll before the first answer.
	 */
	private static int count(Activity activity, int list) {
		ListView view = (ListView) activity.findViewById(list);
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
	}

	/**
	 * The same number serves as child index and adapter position, so this only works for rows laid
	 * out from the top. It returns null if the tap started nothing.
	 */
	private static Intent open(Activity activity, int list, int position) {
		ListView view = (ListView) activity.findViewById(list);
		view.performItemClick(view.getChildAt(position), position, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * commit writes the user id before returning, so screens built right after read it; the Globe
	 * flag is set as well as the stored id.
	 */
	private static void logIn(String user) {
		RuntimeEnvironment.getApplication().getSharedPreferences(Globe.APPDATA, 0).edit().putString(Globe.USERID, user).commit();
		Globe.isLogin = true;
	}

	/**
	 * User u1 has six favourites over pages of five, giving 5 rows and then 6; user u2 has one.
	 * Unfavouring that last one must empty the list and show the empty toast.
	 */
	@Test
	public void favouritesPageAndUnfavouringTheLastEmptiesTheList() {
		logIn("u1");
		ActivityController<CollectThinkTankScreen> mine = Robolectric.buildActivity(CollectThinkTankScreen.class).setup();
		CollectThinkTankScreen collect = mine.get();
		waitFor("the first page", () -> count(collect, R.id.thinktank_collect_listview) == 5);
		assertEquals("我的收藏", ((TextView) collect.findViewById(R.id.custom_title_text)).getText().toString());
		collect.load(NewsPullDownView.LOAD_BOTTOM);
		waitFor("the second page", () -> count(collect, R.id.thinktank_collect_listview) == 6);
		Intent first = open(collect, R.id.thinktank_collect_listview, 0);
		assertEquals("http://localhost:18088/article/a1.html", first.getStringExtra("A"));
		// ISSELECT true opens the article as already favoured, so its title button unfavours it.
		assertTrue(first.getBooleanExtra("ISSELECT", false));
		// unfavoured elsewhere, then a pull-down: a tap opens the row shown, not the dropped one
		launch(ArticleThinkTankScreen.class, first).findViewById(R.id.custom_title_rgiht_btn).performClick();
		waitFor("the unfavour", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		collect.load(NewsPullDownView.LOAD_TOP);
		waitFor("the refreshed list", () -> count(collect, R.id.thinktank_collect_listview) == 5);
		assertEquals("http://localhost:18088/article/a3.html", open(collect, R.id.thinktank_collect_listview, 0).getStringExtra("A"));
		// coming back after that pull reloads the whole list and stops the title's progress bar
		mine.pause().resume();
		waitFor("the reload", () -> collect.findViewById(R.id.custom_title_progressBar).getVisibility() != android.view.View.VISIBLE);

		logIn("u2");
		ActivityController<CollectThinkTankScreen> controller = Robolectric.buildActivity(CollectThinkTankScreen.class).setup();
		CollectThinkTankScreen only = controller.get();
		waitFor("the only favourite", () -> count(only, R.id.thinktank_collect_listview) == 1);
		Intent last = open(only, R.id.thinktank_collect_listview, 0);
		// Pausing before the article opens makes the later resume a return to the list. Waiting on
		// Globe.isLast lets the unfavour finish before that resume.
		controller.pause();
		ArticleThinkTankScreen article = launch(ArticleThinkTankScreen.class, last);
		article.findViewById(R.id.custom_title_rgiht_btn).performClick();
		waitFor("the unfavour", () -> Globe.isLast);
		controller.resume();
		waitFor("the emptied list", () -> count(only, R.id.thinktank_collect_listview) == 0
				&& "暂无收藏".equals(ShadowToast.getTextOfLatestToast()));

		// opened empty, the list fills on a pull after a favourite is added
		CollectThinkTankScreen none = Robolectric.buildActivity(CollectThinkTankScreen.class).setup().get();
		// Waiting for the title progress bar to hide marks the empty first load as finished before
		// a favourite is added.
		waitFor("the empty load", () -> none.findViewById(R.id.custom_title_progressBar).getVisibility() != android.view.View.VISIBLE);
		// ISSELECT false opens the article as not favoured, so the title button favours it again.
		launch(ArticleThinkTankScreen.class, new Intent().putExtra("A", last.getStringExtra("A")).putExtra("ISSELECT", false))
				.findViewById(R.id.custom_title_rgiht_btn).performClick();
		waitFor("the favour", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		none.load(NewsPullDownView.LOAD_TOP);
		waitFor("the pulled favourite", () -> count(none, R.id.thinktank_collect_listview) == 1);
	}

	/**
	 * Recommended reading gives 5 rows, then 7 after the second page; row 0 opens an article while
	 * row 6, the last, opens topic t1.
	 */
	@Test
	public void recommendedItemsPageAndOpenArticlesOrTopics() {
		RecommendThinkTankScreen recommend = launch(RecommendThinkTankScreen.class, new Intent());
		waitFor("the first page", () -> count(recommend, R.id.thinktank_recommend_listview) == 5);
		assertEquals("推荐阅读", ((TextView) recommend.findViewById(R.id.custom_title_text)).getText().toString());
		pullDown(recommend, R.id.thinktank_recommend_pd_view, recommend);
		recommend.load(NewsPullDownView.LOAD_BOTTOM);
		waitFor("the second page", () -> count(recommend, R.id.thinktank_recommend_listview) == 7);
		assertEquals(ArticleThinkTankScreen.class.getName(),
				open(recommend, R.id.thinktank_recommend_listview, 0).getComponent().getClassName());
		Intent topic = open(recommend, R.id.thinktank_recommend_listview, 6);
		assertEquals(TopicThinkTankScreen.class.getName(), topic.getComponent().getClassName());
		assertEquals("t1", topic.getStringExtra("A"));
	}

	/**
	 * startMainWithAssets runs first so the hot words the search buttons show are already cached.
	 * Eleven searches, 词0 to 词10, go into ten history slots: 词0 drops out, leaving 词1 in slot 0
	 * and 词10 in slot 9.
	 */
	@Test
	public void searchShowsHotWordsKeepsTenHistorySlotsAndFindsMatches() {
		startMainWithAssets();
		SearchThinkTankScreen search = launch(SearchThinkTankScreen.class, new Intent());
		Button hot = (Button) search.findViewById(R.id.hot_btn0);
		assertTrue(hot.isShown());
		assertEquals("经济展望", hot.getText().toString());
		search.findViewById(R.id.search_layout_btn).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i <= 10; i++) {
			((EditText) search.findViewById(R.id.search_layout_searched)).setText("词" + i);
			search.findViewById(R.id.search_layout_btn).performClick();
		}
		assertEquals("词1", Globe.history[0]);
		assertEquals("词10", Globe.history[9]);
		// Only the earliest of the started intents is popped and checked.
		Intent results = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchArticleThinkTankScreen.class.getName(), results.getComponent().getClassName());

		// The results screen is launched directly with its PARAM extra: 5 rows, then 10 after the
		// second page.
		SearchArticleThinkTankScreen found = launch(SearchArticleThinkTankScreen.class,
				new Intent().putExtra("PARAM", "的"));
		waitFor("the first page", () -> count(found, R.id.thinktank_search_listview) == 5);
		assertEquals("搜索结果", ((TextView) found.findViewById(R.id.custom_title_text)).getText().toString());
		pullDown(found, R.id.thinktank_search_pd_view, found);
		found.load(NewsPullDownView.LOAD_BOTTOM);
		waitFor("the second page", () -> count(found, R.id.thinktank_search_listview) == 10);
		// Idling lets the list lay out its new rows, so child 9 exists before it is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("t2", open(found, R.id.thinktank_search_listview, 9).getStringExtra("A"));
	}
}
