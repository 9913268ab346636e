/*
 * Checks the tab frame of DictionaryActivity. The tests show that the four tabs open on their
 * first screens, that back or finish pops a pushed screen and destroys it, and that broadcasts,
 * preference changes and activity results reach a screen pushed above a tab's first screen. They
 * also show that text shared into the app is trimmed and looked up at launch.
 * RecordingViewController is pushed as that extra screen and logs each callback as a string, so
 * each test compares the whole log in one assertion.
 */
package com.ar.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DictionaryActivityTest extends AppHarness {

	/** A screen that records what reaches it. */
	static class RecordingViewController extends AbstractViewController {
		/**
		 * Events are kept in arrival order, so the toString comparisons also check order.
		 */
		final List<String> events = new ArrayList<String>();

		RecordingViewController(AbstractTabRootManager tabRootManager) {
			// Any existing layout will do here, because these tests never look at this screen's
			// views.
			super(tabRootManager, R.layout.tab_indicator);
		}

		@Override
		public void onDestroy() {
			events.add("destroyed");
		}

		@Override
		public void broadcastMessageReceived(String key, String message) {
			events.add(key + "=" + message);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			events.add("changed " + key);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			events.add("result " + requestCode + " " + data.getStringExtra("answer"));
		}
	}

	@Test
	public void startsOnTheDictionaryWithEachTabOnItsFirstScreen() {
		start();
		assertEquals(0, activity.getCurrentTab());
		assertTrue(top(0) instanceof WordDetailsViewController);
		assertTrue(top(1) instanceof FavoritesViewController);
		assertTrue(top(2) instanceof GamesViewController);
		assertTrue(top(3) instanceof OthersViewController);
		activity.setCurrentTab(2);
		assertEquals(2, activity.getCurrentTab());
		// isShown is true only if the tab's view group and all its ancestors are visible, so this
		// shows the switch really displayed tab 2.
		assertTrue(activity.getTabRootManager(2).getAnimatedViewGroup().isShown());
	}

	@Test
	public void backAndFinishPopAPushedScreen() {
		start();
		activity.setCurrentTab(1);
		RecordingViewController pushed = new RecordingViewController(activity.getTabRootManager(1));
		top(1).pushViewController(pushed);
		assertSame(pushed, top(1));
		activity.onBackPressed();
		assertTrue(top(1) instanceof FavoritesViewController);
		// Popping must call onDestroy exactly once and nothing else.
		assertEquals("[destroyed]", pushed.events.toString());

		RecordingViewController again = new RecordingViewController(activity.getTabRootManager(1));
		top(1).pushViewController(again);
		// A screen that finishes itself must leave the tab the same way the back key does.
		again.finish();
		assertTrue(top(1) instanceof FavoritesViewController);
		assertEquals("[destroyed]", again.events.toString());
	}

	@Test
	public void broadcastsAndPreferenceChangesReachLiveScreens() {
		start();
		RecordingViewController games = new RecordingViewController(activity.getTabRootManager(2));
		top(2).pushViewController(games);
		// The broadcast is sent through tab 0's root manager yet reaches a screen on tab 2, so
		// messages go to screens on every tab.
		top(0).getTabRootManager().sendBroadcastMessage("KEY_TEST", "hello");
		top(0).getSharedPreferences().edit().putBoolean("KEY_AUTO_SEARCH_ON_OFF", false).commit();
		// A preference committed from any screen reaches the recorder through
		// onSharedPreferenceChanged, after the broadcast.
		assertEquals("[KEY_TEST=hello, changed KEY_AUTO_SEARCH_ON_OFF]", games.events.toString());
	}

	@Test
	public void anActivityResultReachesTheScreenThatAsked() {
		start();
		RecordingViewController asking = new RecordingViewController(activity.getTabRootManager(3));
		top(3).pushViewController(asking);
		Intent request = new Intent(Intent.ACTION_PICK);
		asking.startActivityForResult(request, 77);
		// The result goes to the activity, which must pass request code 77 and the data on to the
		// screen that asked.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("answer", "42"));
		assertEquals("[result 77 42]", asking.events.toString());
	}

	@Test
	public void sharedTextIsLookedUp() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictionaryActivity.class);
		intent.setAction(Intent.ACTION_SEND);
		// The surrounding spaces check that shared text is trimmed before it fills the input
		// field.
		intent.putExtra(Intent.EXTRA_TEXT, " قلم ");
		start(intent);
		assertEquals("قلم", ((TextView) find(top(0), R.id.input_text_view)).getText().toString());
		assertEquals("क़लम", ((TextView) find(top(0), R.id.output_view)).getText().toString());
	}
}
