/*
 * Base class for the Robolectric tests. It launches DictionaryActivity through the full activity
 * lifecycle and gives helpers that act on the top screen of a tab. The @Before hook makes
 * AsyncTask work run inline, and settle() then drains the main looper. Together these let a test
 * click something and check the result on the next line, and @After tears the activity down.
 */
package com.ar.hi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.custom.tab.AbstractViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as its launcher does and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected ActivityController<DictionaryActivity> controller;
	protected DictionaryActivity activity;

	@Before
	public void runBackgroundWorkInPlace() {
		// With an inline executor, background work finishes inside the call that starts it, and
		// only its posts to the main thread are left for settle() to run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stop() {
		if (controller != null) {
			// The controller is null when a test never called start(), so nothing is torn down for
			// that test.
			controller.pause().stop().destroy();
		}
	}

	protected DictionaryActivity start() {
		return start(new Intent(RuntimeEnvironment.getApplication(), DictionaryActivity.class));
	}

	protected DictionaryActivity start(Intent intent) {
		// setup() drives create, start, post-create and resume before the screens are read.
		controller = Robolectric.buildActivity(DictionaryActivity.class, intent).setup();
		activity = controller.get();
		settle();
		return activity;
	}

	/** Runs what the screens posted. */
	protected void settle() {
		// Idling the paused main looper runs every task queued so far, including what an inline
		// AsyncTask posted back.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected AbstractViewController top(int tab) {
		return activity.getTabRootManager(tab).getTopViewController();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T find(AbstractViewController viewController, int id) {
		return (T) viewController.getView().findViewById(id);
	}

	/** The rows of the screen's list. */
	protected int count(AbstractViewController screen) {
		// This counts the adapter's rows and not the rows laid out on screen, so it works without
		// any measuring or layout.
		return ((ListView) find(screen, R.id.list_view)).getAdapter().getCount();
	}

	protected void click(AbstractViewController viewController, int id) {
		// Settling right after the click lets callers assert on the click's full effect at once.
		find(viewController, id).performClick();
		settle();
	}
}
