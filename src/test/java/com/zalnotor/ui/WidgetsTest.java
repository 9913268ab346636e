/*
 * Checks the app's own SlidingDrawer and NumberPicker views, built inside a plain Robolectric
 * activity, by clicking them and recording each listener call in a list.
 */
package com.zalnotor.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.ar.hi.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Test
	public void switchingSidesTellsTheMatchingListener() {
		// The drawer switches between its two child views, and the first is shown at the start.
		SlidingDrawer drawer = new SlidingDrawer(activity, null);
		drawer.addView(new TextView(activity));
		drawer.addView(new TextView(activity));
		final List<String> events = new ArrayList<String>();
		drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				events.add("opened");
			}
		});
		drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				events.add("closed");
			}
		});
		// Each click flips to the other child: the first opens and the second closes.
		drawer.performClick();
		assertEquals(1, drawer.getDisplayedChild());
		drawer.performClick();
		assertEquals(0, drawer.getDisplayedChild());
		// Setting the shown child directly tells no listener, so only the two clicks appear in the
		// events.
		drawer.setDisplayedChild(1);
		assertEquals("[opened, closed]", events.toString());
	}

	@Test
	public void pickerButtonsStepWithinTheRangeAndReportChanges() {
		NumberPicker picker = new NumberPicker(activity, null);
		// The values run from 5 to 7, shown with the given labels, so 5 displays as 50.
		picker.setRange(5, 7, new String[] { "50", "60", "70" });
		picker.setCurrent(7);
		final List<String> changes = new ArrayList<String>();
		picker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			public void onChanged(NumberPicker p, int oldVal, int newVal) {
				changes.add(oldVal + ">" + newVal);
			}
		});
		// Increment at the top value, 7, neither moves the picker nor reports a change.
		picker.findViewById(R.id.increment).performClick();
		// Three decrements from 7 stop at 5, and the third reports nothing.
		for (int i = 0; i < 3; i++) {
			picker.findViewById(R.id.decrement).performClick();
		}
		assertEquals("[7>6, 6>5]", changes.toString());
		// The text field shows the label for 5, not the number itself.
		assertEquals("50", ((TextView) picker.findViewById(R.id.timepicker_input)).getText().toString());
	}
}
