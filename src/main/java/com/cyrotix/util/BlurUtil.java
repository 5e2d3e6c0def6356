package com.cyrotix.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps in memory.
 */
public class BlurUtil {

	/**
	 * Returns a blurred copy of the bitmap (the source is left as it is): a box blur of the given
	 * radius, run once across the rows and once down the columns. A radius below 1 gives a plain
	 * copy.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		boxBlur(pixels, temp, w, h, radius, true);
		boxBlur(temp, pixels, w, h, radius, false);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel with its neighbours up to radius away along a row (horizontal) or a
	 * column, per channel; the window is clipped at the edges.
	 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			int a = 0, r = 0, g = 0, b = 0, count = 0;
			// Fill the window for position 0: indexes 0..radius.
			for (int i = 0; i <= radius && i < length; i++) {
				int p = in[index(line, i, w, horizontal)];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
				count++;
			}
			for (int i = 0; i < length; i++) {
				out[index(line, i, w, horizontal)] = ((a / count) << 24) | ((r / count) << 16)
						| ((g / count) << 8) | (b / count);
				int leaving = i - radius;
				if (leaving >= 0) {
					int p = in[index(line, leaving, w, horizontal)];
					a -= p >>> 24;
					r -= (p >> 16) & 0xff;
					g -= (p >> 8) & 0xff;
					b -= p & 0xff;
					count--;
				}
				int entering = i + radius + 1;
				if (entering < length) {
					int p = in[index(line, entering, w, horizontal)];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					count++;
				}
			}
		}
	}

	private static int index(int line, int i, int w, boolean horizontal) {
		return horizontal ? line * w + i : i * w + line;
	}
}
