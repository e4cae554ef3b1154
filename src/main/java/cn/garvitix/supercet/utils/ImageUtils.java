/*
 * Builds a grayscale copy of a bitmap pixel by pixel, keeping each pixel's alpha unchanged.
 */
package cn.garvitix.supercet.utils;

import android.graphics.Bitmap;

public class ImageUtils {

	/**
	 * 获取灰度图片
	 */
	public static Bitmap getImageGray(Bitmap bitmap) {
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();

		Bitmap bit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				int col = bitmap.getPixel(i, j);
				bit.setPixel(i, j, filterRGB(col));
			}
		}
		return bit;
	}

	public static int filterRGB(int col) {
		// 获取RGB
		int a = col & 0xff000000;
		int r = (col & 0xff0000) >> 16;
		int g = (col & 0x00ff00) >> 8;
		int b = (col & 0x0000ff);
		// 转换成灰度
		int gray = (r * 30 + g * 59 + b * 11 + 50) / 100;

		// Weights are 30, 59 and 11 percent, and adding 50 before dividing by 100 rounds to
		// nearest: pure red 255 gives (7650+50)/100 = 77, written to all three channels.
		col = a | (gray << 16) | (gray << 8) | gray;
		return col;
	}
}
