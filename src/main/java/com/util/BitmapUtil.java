package com.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {

	/**
	 * Scales the bitmap to the given size. A size of 0 on one side keeps the aspect ratio from the
	 * other side, so (bitmap, 1080, 0) gives a bitmap 1080 wide with the height scaled alike.
	 */
	public static Bitmap setImgSize(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Both scales are worked out before the check, so a side given as 0 has scale 0 here until
		// it is replaced. For a bitmap 2000 wide with newWidth 1080 and newHeight 0, both scales
		// become 0.54.
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		if (newWidth <= 0) {
			scaleWidth = scaleHeight;
		} else if (newHeight <= 0) {
			scaleHeight = scaleWidth;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// The last argument, true, filters the bitmap so the scaled image is smoothed.
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}
}
