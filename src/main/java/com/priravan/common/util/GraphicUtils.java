package com.priravan.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * 图像处理工具
 */
public class GraphicUtils {

	/**
	 * drawable转Bitmap<br/>
	 * 
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap.Config config = Bitmap.Config.ARGB_4444;
		// The bitmap takes the drawable's intrinsic size (1 pixel where it has none, as a colour
		// has) and uses ARGB_4444, 16 bits per pixel.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must match the bitmap, or draw() paints at whatever bounds the drawable had
		// before.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 获取可重复显示的图片<br/>
	 * @param resources Resources对象
	 * @param drawableResId 图片资源id
	 * @return 可重复显示的图片
	 */
	public static Drawable getRepeatDrawble(Resources resources, int drawableResId) {
		Drawable destDrawable = resources.getDrawable(drawableResId);
		if (destDrawable instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) destDrawable;
			// Both axes are set to REPEAT unless both already repeat. A non-bitmap drawable is
			// returned unchanged.
			if (bd.getTileModeX() == Shader.TileMode.REPEAT && bd.getTileModeY() == Shader.TileMode.REPEAT) {
				// noop
			} else {
				bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			}
			destDrawable = bd;
		}
		return destDrawable;
	}

	/**
	 * 获取可重复显示的图片<br/>
	 * @param d 原图
	 * @return 可重复显示的图片
	 */
	public static Drawable getRepeatDrawble(Drawable d) {
		if (d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) d;
			// Same rule as the resource overload: repeat on both axes unless both already repeat.
			if (bd.getTileModeX() == Shader.TileMode.REPEAT && bd.getTileModeY() == Shader.TileMode.REPEAT) {
				// noop
			} else {
				bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			}
			d = bd;
		}
		return d;
	}
	
	/**
	 * Bitmap转byte[]
	 * @param bmp
	 * @return
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		byte [] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
