/*
 * Checks the web-view screens for article, comment, about and help, and the topic list screen. A
 * page counts as loaded by the URL its WebView shadow last recorded, and cookies are read back
 * from CookieManager for that URL. In-page links use the app's own schemes. links() reads them
 * from the server's HTML and hands them straight to the WebViewClient's shouldOverrideUrlLoading.
 * The test then checks the intent that started or the latest dialog.
 */
package syvomex.shangdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.view.AboutThinkTankScreen;
import syvomex.shangdao.view.ArticleThinkTankScreen;
import syvomex.shangdao.view.CommentThinkTankScreen;
import syvomex.shangdao.view.FeedBackThinkTankScreen;
import syvomex.shangdao.view.LoginThinkTankScreen;
import syvomex.shangdao.view.TopicThinkTankScreen;
import syvomex.shangdao.widget.NewsPullDownView;

public class PageJobsTest extends AppTestBase {
	/**
	 * Article a3's page, used for loading, for the cookie lookup and as the source of the link
	 * list.
	 */
	private static final String ARTICLE = "http://localhost:18088/article/a3.html";

	private static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/**
	 * Waits only until some URL has been loaded and returns the WebView; callers compare the URL
	 * themselves.
	 */
	private static WebView loaded(android.app.Activity activity, int id) {
		WebView web = (WebView) activity.findViewById(id);
		waitFor("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
		return web;
	}

	/** The app's link schemes in the server's page, in the order they stand. */
	private static List<String> links(String url) throws Exception {
		// The page is fetched with a plain URL stream, outside the WebView, so the server has to
		// be running.
		String html = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
		List<String> out = new ArrayList<String>();
		// Keeps href values whose scheme is sd plus one lowercase letter, such as
		// sdt:4000-000-000. Page order fixes the indexes the tests use: 0 comment, 1 share, 2 a
		// link that needs login, 3 call.
		Matcher m = Pattern.compile("href=\"(sd[a-z]:[^\"]*)\"").matcher(html);
		while (m.find()) {
			out.add(m.group(1));
		}
		return out;
	}

	/**
	 * Removes and returns the earliest intent the activity started.
	 */
	private static Intent next(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void articleLoadsWithCookiesFavoursAfterLoginAndFollowsItsLinks() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences(Globe.APPDATA, 0).edit()
				.putString(Globe.USERID, "u1").putString(Globe.DEVICEID, "dev-1").commit();
		ArticleThinkTankScreen article = launch(ArticleThinkTankScreen.class, intent(ArticleThinkTankScreen.class)
				.putExtra("A", ARTICLE).putExtra("ISSELECT", false));
		WebView web = loaded(article, R.id.article_WebView);
		assertEquals(ARTICLE, shadowOf(web).getLastLoadedUrl());
		String cookies = CookieManager.getInstance().getCookie(ARTICLE);
		// The cookies carry the stored USERID and DEVICEID values, plus the fixed sda and sdv
		// pairs.
		for (String c : new String[] { "sdi=u1", "sdx=dev-1", "sda=1001", "sdv=1.0" }) {
			assertTrue(cookies, cookies.contains(c));
		}

		// While Globe.isLogin is false the first tap opens login instead of favouring; setting the
		// flag afterwards lets the next taps reach the server.
		article.findViewById(R.id.custom_title_rgiht_btn).performClick();
		assertEquals(LoginThinkTankScreen.class.getName(), next(article).getComponent().getClassName());
		Globe.isLogin = true;
		article.findViewById(R.id.custom_title_rgiht_btn).performClick();
		waitFor("the favour answer", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		article.findViewById(R.id.custom_title_rgiht_btn).performClick();
		waitFor("the unfavour answer", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		// after a failed request the next tap does what the icon shows
		server.setAvailable(false);
		// The failed tap must leave the favour state as it was, so the tap after the server
		// returns still favours.
		article.findViewById(R.id.custom_title_rgiht_btn).performClick();
		waitFor("the request notice", () -> "网络请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		server.setAvailable(true);
		article.findViewById(R.id.custom_title_rgiht_btn).performClick();
		waitFor("the favour answer", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		List<String> links = links(ARTICLE);
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, links.get(0));
		Intent comment = next(article);
		assertEquals(CommentThinkTankScreen.class.getName(), comment.getComponent().getClassName());
		assertEquals("http://localhost:18088/comment/a3.html", comment.getStringExtra("A"));
		client.shouldOverrideUrlLoading(web, links.get(1));
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		// The share dialog's title joins the article title and its URL with one space, above eight
		// share items.
		assertEquals("制造业采购经理指数回升 " + ARTICLE, shadowOf(share).getTitle().toString());
		assertTrue(shadowOf(share).getItems().length == 8);
		// With Globe.isLogin false, link 2 leads to the login screen.
		Globe.isLogin = false;
		client.shouldOverrideUrlLoading(web, links.get(2));
		assertEquals(LoginThinkTankScreen.class.getName(), next(article).getComponent().getClassName());
		client.shouldOverrideUrlLoading(web, links.get(3));
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨打客服电话咨询本文", shadowOf(call).getMessage().toString());
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the button's work, so the DIAL intent has started before it is popped.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:4000-000-000", next(article).getDataString());
		// a call link without a message dials its number
		client.shouldOverrideUrlLoading(web, "sdt:4000-000-000");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:4000-000-000", next(article).getDataString());
	}

	/**
	 * With Globe.isLogin reset to false by AppTestBase, the comment page's first app link opens
	 * login.
	 */
	@Test
	public void commentPageLoadsWithCookiesAndOffersLogin() throws Exception {
		String url = "http://localhost:18088/comment/a3.html";
		CommentThinkTankScreen comment = launch(CommentThinkTankScreen.class, intent(CommentThinkTankScreen.class).putExtra("A", url));
		WebView web = loaded(comment, R.id.comment_WebView);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie(url).contains("sda=1001"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links(url).get(0));
		assertEquals(LoginThinkTankScreen.class.getName(), next(comment).getComponent().getClassName());
	}

	/**
	 * The title comes from the topic's data, not the NAME extra: the extra says 宏观经济, yet the
	 * title shows 数字经济专题. The list holds 6 rows, then 8; the header image is 96 pixels wide; row 7
	 * opens article a1.
	 */
	@Test
	public void topicShowsItsHeaderAndPagesItsArticles() {
		TopicThinkTankScreen topic = launch(TopicThinkTankScreen.class,
				intent(TopicThinkTankScreen.class).putExtra("A", "t1").putExtra("NAME", "宏观经济"));
		ListView list = (ListView) topic.findViewById(R.id.thinktank_topic_listview);
		waitFor("the topic's first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		TextView header = (TextView) topic.findViewById(R.id.topic_headview_title);
		waitFor("the header", () -> "数字经济：新动能与新挑战".equals(header.getText().toString()));
		ImageView image = (ImageView) topic.findViewById(R.id.topic_headview_viewflow);
		assertTrue(image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);
		assertEquals("数字经济专题", ((TextView) topic.findViewById(R.id.custom_title_text)).getText().toString());
		pullDown(topic, R.id.thinktank_topic_pd_view, topic);
		topic.load(NewsPullDownView.LOAD_BOTTOM);
		waitFor("the topic's second page", () -> list.getAdapter().getCount() == 8);
		list.performItemClick(list.getChildAt(7), 7, 0);
		Intent article = next(topic);
		assertEquals(ArticleThinkTankScreen.class.getName(), article.getComponent().getClassName());
		assertEquals("http://localhost:18088/article/a1.html", article.getStringExtra("A"));

		server.setAvailable(false);
		TopicThinkTankScreen other = launch(TopicThinkTankScreen.class,
				intent(TopicThinkTankScreen.class).putExtra("A", "t2").putExtra("NAME", "宏观经济"));
		waitFor("the request notice", () -> "网络请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the adapter stays null rather than empty.
		assertEquals(null, ((ListView) other.findViewById(R.id.thinktank_topic_listview)).getAdapter());
		// a pull once the server is back brings the topic
		server.setAvailable(true);
		other.load(NewsPullDownView.LOAD_TOP);
		waitFor("the pulled topic", () -> ((ListView) other.findViewById(R.id.thinktank_topic_listview)).getAdapter() != null);
	}

	/**
	 * startMainWithAssets caches the about page first. Globe.AboutUrl ends with the cache path and
	 * the APPABOUT name, so the WebView loads the local copy.
	 */
	@Test
	public void aboutShowsTheCachedAboutPage() throws Exception {
		startMainWithAssets();
		AboutThinkTankScreen about = launch(AboutThinkTankScreen.class, intent(AboutThinkTankScreen.class));
		WebView web = (WebView) about.findViewById(R.id.about_layout_webview);
		assertEquals(Globe.AboutUrl, shadowOf(web).getLastLoadedUrl());
		assertTrue(Globe.AboutUrl.endsWith("/" + Globe.fileCachePath + "/" + Globe.APPABOUT));
		String cached = android.os.Environment.getExternalStorageDirectory() + "/" + Globe.fileCachePath + "/" + Globe.APPABOUT;
		assertTrue(FileUtil.ReadFile(cached).contains("商道智库汇集"));
	}

	@Test
	public void helpPageLoadsTheNamedPageUnderItsTitle() {
		// The URL and TITLE extras choose the page and the title; Globe.url_helpcenter points at
		// help.html on the test server.
		FeedBackThinkTankScreen help = launch(FeedBackThinkTankScreen.class, intent(FeedBackThinkTankScreen.class)
				.putExtra("URL", Globe.url_helpcenter).putExtra("TITLE", "帮助中心"));
		WebView web = loaded(help, R.id.feedback_WebView);
		assertEquals("http://localhost:18088/help.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("帮助中心", ((TextView) help.findViewById(R.id.custom_title_text)).getText().toString());
		assertTrue(CookieManager.getInstance().getCookie(Globe.url_helpcenter).contains("sda=1001"));
	}
}
