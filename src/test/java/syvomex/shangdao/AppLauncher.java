/*
 * Drives a full start of the app under Robolectric and captures what it shows. It builds the
 * launcher activity and replays the intent that activity started into MainActivity. It then waits
 * until the feed and the column list have rows and the first article image is decoded. Next it
 * prints the shown texts and saves a PNG of the main screen, then of the left menu, then of the
 * right menu. Every screenshot draws the same decor view, so each one shows whatever the sliding
 * menu reveals at that moment.
 */
package syvomex.shangdao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

import syvomex.shangdao.view.MainActivity;

/**
 * The start: launches the app from its launcher against the stand-in server, prints what the first
 * screens show and saves screenshots under target/screens. Run by name (see the README); the default
 * test run does not pick it up.
 */
public class AppLauncher extends AppTestBase {

	@Test
	public void start() throws Exception {
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		// AppStart is only set up, never clicked; the intent it started is popped from its shadow
		// and handed to launch, so MainActivity opens exactly as the launcher asked.
		Intent next = shadowOf(start).getNextStartedActivity();
		MainActivity main = launch(MainActivity.class, next);
		ListView feed = (ListView) main.findViewById(R.id.today_thinktank_listview);
		ListView columns = (ListView) main.findViewById(R.id.colum_listview);
		// Both adapters stay null until their data arrives, so the null checks keep getCount from
		// being called too early.
		waitFor("the feed and the columns", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0
				&& columns.getAdapter() != null && columns.getAdapter().getCount() > 1);
		// Feed rows tag their image views with the image URL, so the first article's image is
		// looked up by that URL.
		android.widget.ImageView image = (android.widget.ImageView) main.getWindow().getDecorView()
				.findViewWithTag("http://localhost:18088/img/article.png?a=a1");
		// A BitmapDrawable 64 pixels wide is what marks the server's image as decoded and set.
		waitFor("the images", () -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
		View screen = main.getWindow().getDecorView();
		System.out.println("== main screen: " + texts(screen));
		save(screen, "main");
		main.findViewById(R.id.main_title_left_btn).performClick();
		waitFor("the left menu", () -> main.getSlidingMenu().isMenuShowing());
		System.out.println("== left menu: " + texts(main.findViewById(R.id.main_left_fragment)));
		save(screen, "left-menu");
		main.findViewById(R.id.main_title_rgiht_btn).performClick();
		// The right button opens the secondary menu, so it is checked with isSecondaryMenuShowing
		// rather than isMenuShowing.
		waitFor("the right menu", () -> main.getSlidingMenu().isSecondaryMenuShowing());
		System.out.println("== right menu: " + texts(main.findViewById(R.id.main_right_fragment)));
		save(screen, "right-menu");
	}

	/**
	 * Forces a measure and layout at the view's current size before drawing, so a menu that has
	 * just slid is drawn where it now stands; createBitmap throws if either size is zero.
	 */
	private static void save(View view, String name) throws Exception {
		view.requestLayout();
		view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getWidth(), view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory of the test run.
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== saved target/screens/" + name + ".png");
	}
}
