package com.zenratro.yuyan;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for com.zenratro.yuyan.ImageProc, the native fish-eye ("yuyan") correction library
 * that YuYanOperate calls (it cannot be had). Plain Java with the same calls:
 * getEffectiveRect finds the lit circle of a fish-eye picture (bounding box of the pixels that are
 * not near black, {left, top, width, height}); getEffectiveImgSize makes the square around it
 * ({left, top, side, side} into roi) and returns its side; getEffectiveImg copies that square into
 * an image kept under a handle (the "Mat"); the corrections unroll the circle: allCorrection to a
 * panorama (angle across, radius down), reversePartCorrection to the sector around an angle (down
 * looking camera), reversePartCorrection2 to a window of the square (forward looking camera).
 * The moves return whether a step stays inside the picture. Boxed Long/Float arguments cannot be
 * written back from Java as the native library does through JNI: the stand-in keeps the lookup
 * tables with the image and reads positions from the int arguments.
 */
public class ImageProc {
	private static final int DARK = 24;

	/** An effective image: a square of pixels, and the sine/cosine tables of a panorama width. */
	private static class Mat {
		int side;
		int[] pixels;
		float[] cos;
		float[] sin;
	}

	private static final Map<Long, Mat> s_mats = new HashMap<Long, Mat>();
	private static long s_nNextHandle = 1;

	public static void getEffectiveRect(int[] pixels, int w, int h, int[] rect) {
		int left = w, top = h, right = -1, bottom = -1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = pixels[y * w + x];
				if (((p >> 16) & 0xFF) > DARK || ((p >> 8) & 0xFF) > DARK || (p & 0xFF) > DARK) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (right < 0) {
			left = 0;
			top = 0;
			right = w - 1;
			bottom = h - 1;
		}
		rect[0] = left;
		rect[1] = top;
		rect[2] = right - left + 1;
		rect[3] = bottom - top + 1;
	}

	public static int getEffectiveImgSize(int[] rect, int[] roi) {
		int side = Math.max(rect[2], rect[3]);
		roi[0] = rect[0] + rect[2] / 2 - side / 2;
		roi[1] = rect[1] + rect[3] / 2 - side / 2;
		roi[2] = side;
		roi[3] = side;
		return side;
	}

	public static synchronized long getEffectiveImg(int[] pixels, int w, int h, long effImg, int[] rect, int length, int[] roi) {
		Mat mat = s_mats.get(effImg);
		long handle = effImg;
		if (mat == null || mat.side != length) {
			mat = new Mat();
			mat.side = length;
			mat.pixels = new int[length * length];
			handle = s_nNextHandle++;
			s_mats.remove(effImg);
			s_mats.put(handle, mat);
		}
		for (int y = 0; y < length; y++) {
			int sy = roi[1] + y;
			for (int x = 0; x < length; x++) {
				int sx = roi[0] + x;
				mat.pixels[y * length + x] = (sx >= 0 && sx < w && sy >= 0 && sy < h) ? pixels[sy * w + sx] : 0xFF000000;
			}
		}
		return handle;
	}

	public static synchronized void releaseMat(long effImg) {
		s_mats.remove(effImg);
	}

	public static int getPartCorImgWidth(int length) {
		return Math.max(1, length);
	}

	public static int getPartCorImgHeight(int length, float y2xRatio) {
		return Math.max(1, Math.round(getPartCorImgWidth(length) * y2xRatio));
	}

	/** A quarter of the circle's outline. */
	public static int getPartCorImgWidth2(int length) {
		return Math.max(1, (int) Math.round(Math.PI * length / 4));
	}

	public static int getPartCorImgHeight2(int length, float y2xRatio) {
		return Math.max(1, Math.round(getPartCorImgWidth2(length) * y2xRatio));
	}

	/** The whole outline across, the radius down. */
	public static int getAllCorWidth2(int length) {
		return Math.max(1, (int) Math.round(Math.PI * length));
	}

	public static int getAllCorHeight2(int length) {
		return Math.max(1, length / 2);
	}

	public static synchronized void createTable2(long effImg, Long cosTable, Long sinTable) {
		Mat mat = s_mats.get(effImg);
		if (mat == null) {
			return;
		}
		int width = getAllCorWidth2(mat.side);
		mat.cos = new float[width];
		mat.sin = new float[width];
		for (int x = 0; x < width; x++) {
			double a = 2 * Math.PI * x / width;
			mat.cos[x] = (float) Math.cos(a);
			mat.sin[x] = (float) Math.sin(a);
		}
	}

	private static int sample(Mat mat, double r, double cos, double sin) {
		int c = mat.side / 2;
		int x = (int) Math.round(c + r * cos);
		int y = (int) Math.round(c + r * sin);
		if (x < 0 || y < 0 || x >= mat.side || y >= mat.side) {
			return 0xFF000000;
		}
		return mat.pixels[y * mat.side + x];
	}

	public static synchronized void allCorrection(long effImg, int width, int height, int[] dst, Long cosTable, Long sinTable) {
		Mat mat = s_mats.get(effImg);
		if (mat == null) {
			return;
		}
		if (mat.cos == null || mat.cos.length != width) {
			createTable2(effImg, cosTable, sinTable);
		}
		double radius = mat.side / 2.0;
		for (int x = 0; x < width && x < mat.cos.length; x++) {
			for (int y = 0; y < height; y++) {
				dst[y * width + x] = sample(mat, radius * (1 - (double) y / height), mat.cos[x], mat.sin[x]);
			}
		}
	}

	/** Sector of a quarter circle around angle (degrees); ny moves the view towards the centre. */
	public static synchronized void reversePartCorrection(long effImg, int[] dst, int ny, Float angle, float y2xRatio) {
		Mat mat = s_mats.get(effImg);
		if (mat == null) {
			return;
		}
		int width = getPartCorImgWidth2(mat.side);
		int height = dst.length / width;
		double radius = mat.side / 2.0;
		double start = Math.toRadians(angle) - Math.PI / 4;
		for (int x = 0; x < width; x++) {
			double a = start + (Math.PI / 2) * x / width;
			double cos = Math.cos(a), sin = Math.sin(a);
			for (int y = 0; y < height; y++) {
				double r = radius * (1 - (double) (y + ny - height / 2) / Math.max(1, height));
				dst[y * width + x] = sample(mat, Math.max(0, Math.min(radius, r)), cos, sin);
			}
		}
	}

	/** Window of the square with its right edge at nx and its middle row at ny. */
	public static synchronized void reversePartCorrection2(long effImg, int[] dst, int nx, int ny, int flag, float y2xRatio) {
		Mat mat = s_mats.get(effImg);
		if (mat == null) {
			return;
		}
		int width = getPartCorImgWidth(mat.side);
		int height = dst.length / width;
		for (int y = 0; y < height; y++) {
			int sy = Math.max(0, Math.min(mat.side - 1, y + ny - height / 2));
			for (int x = 0; x < width; x++) {
				int sx = Math.max(0, Math.min(mat.side - 1, x + nx - width));
				dst[y * width + x] = mat.pixels[sy * mat.side + sx];
			}
		}
	}

	public static void up(Long ny, int step, int length, int corHeight, int cur) {
		up2(ny, step, length, corHeight, cur);
	}

	public static void down(Long ny, int step, int cur) {
		down2(ny, step, cur);
	}

	public static void left(Float angle, float step, Float out) {
		turn(angle, -step);
	}

	public static void right(Float angle, float step, Float out) {
		turn(angle, step);
	}

	private static float turn(Float angle, float step) {
		return (angle + step + 360f) % 360f;
	}

	/** 1 when the row cur + step stays inside the picture, 0 at its edge. */
	public static int up2(Long ny, int step, int length, int corHeight, int cur) {
		return cur + step <= length - corHeight / 2 ? 1 : 0;
	}

	public static int down2(Long ny, int step, int cur) {
		return cur - step >= 0 ? 1 : 0;
	}

	public static int left2(Long nx, int step, int length, int corWidth, int cur) {
		return cur + step <= length + corWidth ? 1 : 0;
	}

	public static int right2(Long nx, int step, int cur) {
		return cur - step >= 0 ? 1 : 0;
	}
}
