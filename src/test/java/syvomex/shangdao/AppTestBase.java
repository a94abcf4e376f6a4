package syvomex.shangdao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendServer;
import syvomex.shangdao.utils.Globe;

/** Starts the stand-in server, mounts external storage and puts the app's shared state back as at launch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	protected BackendServer server;

	@Before
	public void startApp() throws Exception {
		// reset runs before every test, so each test starts from the server's reset state whatever
		// an earlier test set on it.
		server = BackendServer.start();
		server.reset();
		// The app caches files on external storage, and the cache checks in the tests read files
		// there, so it must report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Globe's fields are static and outlive a single test, so they are set back to their
		// launch values here. The search test relies on history holding exactly ten fresh slots.
		Globe.UPDATE = "";
		Globe.isLogin = Globe.isRegist = Globe.isExit = Globe.isExits = Globe.isLast = false;
		Globe.turnof = Globe.loadturnof = true;
		Globe.history = new String[10];
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is wall-clock time, not looper time. The condition is checked before the
		// deadline, so it gets one last check even after a slow batch of tasks.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// bounded, so that a screen that floods its own queue fails here instead of hanging
			for (int i = 0; i < 1000 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, which is the only way out of the loop besides the condition
				// holding.
				fail("timed out waiting for " + what);
			}
			try {
				// The short sleep gives server and loader threads time to answer between rounds on
				// the main looper.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Pulls the list down as the gesture does, showing the pull view's head, and waits for the refresh to close it. */
	protected static void pullDown(Activity activity, int pullView, syvomex.shangdao.widget.NewsPullDownView.OnLoadListener screen) {
		// Child 0 of the pull view is taken as its head. The gesture is imitated by showing the
		// head and calling load(LOAD_TOP) directly. A refresh that never sets the head to GONE
		// makes this time out.
		View head = ((ViewGroup) activity.findViewById(pullView)).getChildAt(0);
		head.setVisibility(View.VISIBLE);
		screen.load(syvomex.shangdao.widget.NewsPullDownView.LOAD_TOP);
		waitFor("the refresh", () -> head.getVisibility() == View.GONE);
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		// setup() takes the activity through create, start and resume, so its first requests are
		// already under way on return.
		return controller.setup().get();
	}

	/** Starts the main screen and waits for its left menu to fetch and cache the resources. */
	protected static syvomex.shangdao.view.MainActivity startMainWithAssets() {
		syvomex.shangdao.view.MainActivity main = launch(syvomex.shangdao.view.MainActivity.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), syvomex.shangdao.view.MainActivity.class));
		android.widget.ListView columns = (android.widget.ListView) main.findViewById(R.id.colum_listview);
		// Four column rows mean the left menu has its resources; the tests that read cached files
		// start from here.
		waitFor("the columns", () -> columns.getAdapter() != null && columns.getAdapter().getCount() == 4);
		return main;
	}

	/** Clicks the nearest clickable ancestor of the shown TextView with that text. */
	protected static void clickText(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			fail("no view shows " + text);
		}
		// The text must sit under a view with a click listener. Otherwise the walk passes the
		// root, and the cast of a parent that is not a View fails.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		// Only shown views match, so the same text in a hidden view is skipped. The search is
		// depth-first, and the first match in child order wins.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of every TextView shown under the view. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// Buttons and edit boxes are TextViews too, so their texts are listed; empty texts are
		// kept as empty strings.
		if (view instanceof TextView && view.isShown()) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
