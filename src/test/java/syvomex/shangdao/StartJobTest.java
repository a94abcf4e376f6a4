/*
 * Follows the launcher path. AppStart starts NotificationService, opens MainActivity and finishes;
 * the main screen then loads the feed, logs in with the stored account and opens and closes its
 * two side menus. A NOTIFICATION extra on MainActivity must open the article screen with that
 * link.
 */
package syvomex.shangdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import syvomex.shangdao.service.NotificationService;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.view.ArticleThinkTankScreen;
import syvomex.shangdao.view.MainActivity;

public class StartJobTest extends AppTestBase {

	@Test
	public void launcherOpensTheMainScreenWithFeedMenusAndStoredLogin() {
		// The account and password are stored in advance so the main screen logs in on its own;
		// the test later waits for Globe.isLogin.
		RuntimeEnvironment.getApplication().getSharedPreferences(Globe.APPDATA, 0).edit()
				.putString(Globe.KEY_ACOUNT, "13800000000").putString(Globe.KEY_SERCET, "123456").commit();
		// setup() takes the activity through create, start and resume, so AppStart's launch work
		// has already run.
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		assertEquals(NotificationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		MainActivity main = launch(MainActivity.class, next);
		ListView feed = (ListView) main.findViewById(R.id.today_thinktank_listview);
		waitFor("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0);
		assertEquals("今日智库", ((TextView) main.findViewById(R.id.main_title_text)).getText().toString());
		waitFor("the stored account's login", () -> Globe.isLogin);

		main.findViewById(R.id.main_title_left_btn).performClick();
		// The left button opens the primary menu, which holds the column list, and the back key
		// must close it rather than leave the screen.
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(main.findViewById(R.id.colum_listview).isShown());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.getSlidingMenu().isMenuShowing());
		main.findViewById(R.id.main_title_rgiht_btn).performClick();
		// The right button opens the secondary menu, where the settings entry shows and the column
		// list does not.
		assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
		assertTrue(main.findViewById(R.id.right_menu_setting).isShown());
		assertFalse(main.findViewById(R.id.colum_listview).isShown());
	}

	@Test
	public void notificationLinkOpensItsArticle() {
		String url = "http://localhost:18088/article/a1.html";
		MainActivity main = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("NOTIFICATION", url));
		// The article screen is started while MainActivity launches, and the link is passed on in
		// the extra "A".
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleThinkTankScreen.class.getName(), article.getComponent().getClassName());
		assertEquals(url, article.getStringExtra("A"));
	}
}
