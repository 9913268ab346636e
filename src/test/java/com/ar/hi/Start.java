package com.ar.hi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app under Robolectric (its host here), prints the texts that the
 * dictionary screen shows and writes a picture of it to target/screen.png. A word given as
 * argument (or as the system property word) is handed to the app as shared text, as another app would share it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppHarness {

	/**
	 * Several arguments are joined with single spaces into one word or phrase.
	 */
	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("word", String.join(" ", args));
		}
		// Robolectric loads this class again in its sandbox, so the word travels as a property.
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		// The exit code is 0 only if the run passed, so scripts can check it.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void show() throws Exception {
		// Blank or missing means a plain launch with no shared text.
		String word = System.getProperty("word", "").trim();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictionaryActivity.class);
		if (!word.isEmpty()) {
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, word);
		}
		start(intent);
		View screen = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 720×1280. The views then have bounds,
		// and the picture below has the same size.
		screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 720, 1280);
		printTexts(screen);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/screen.png");
	}

	/**
	 * Prints the non-empty text of visible TextViews, depth-first in child order. A view that is
	 * not VISIBLE is skipped together with all its children.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
