package syvomex.shangdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import syvomex.shangdao.view.MainActivity;

public class StartJobTest extends AppTestBase {

	@Test
	public void launcherOpensTheMainScreenWithTheTodayFeed() {
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = launch(MainActivity.class, next);
		final ListView feed = (ListView) main.findViewById(R.id.today_thinktank_listview);
		waitFor("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0);
		assertEquals("今日智库", ((TextView) main.findViewById(R.id.main_title_text)).getText().toString());
		System.out.println(texts(main.getWindow().getDecorView()));
	}
}
