/*
 * Turns an image URI into a file path and decodes that file into a bitmap sampled down to about a
 * requested size. convertImageUriToFile only wraps getPath, which tries three sources in turn: a
 * file URI's own path, then the media store's data column, and only then a copy of the content
 * stream. Every copy goes to the same cache file, so each call that copies overwrites the last
 * copy.
 */
package com.zalnotor.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ImageUtils {

	public static File convertImageUriToFile(Uri uri, Context context) throws IOException {
		return new File(getPath(context, uri));
	}

	/**
	 * The file behind a camera or gallery URI; a content URI that names no file is copied into
	 * the cache.
	 */
	public static String getPath(Context context, Uri uri) throws IOException {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// The query asks only for the data column, and a null cursor or a row with no value falls
		// through to the copy below.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		if (cursor != null) {
			try {
				int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null) {
					return cursor.getString(column);
				}
			} finally {
				cursor.close();
			}
		}
		// The copy always has the same name, so a path returned earlier now points at the newest
		// copy; REPLACE_EXISTING lets it overwrite the old file.
		File copy = new File(context.getCacheDir(), "background_image");
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
		return copy.getAbsolutePath();
	}

	/** The image scaled down by a power of two to about width by height. */
	public static Bitmap decodeFile(File file, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int scale = 1;
		// The first pass reads only the bounds, and the loop doubles the sample size while both
		// halved sides still reach the target. For a 4000x3000 image and a 1000x700 target, scale
		// becomes 2 (2000x1500) and then 4 (1000x750), and stops there because 500 is below 1000.
		while (options.outWidth / (scale * 2) >= width && options.outHeight / (scale * 2) >= height) {
			scale *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
