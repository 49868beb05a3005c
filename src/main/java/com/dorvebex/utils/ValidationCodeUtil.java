/*
 * Makes a four-character picture code. createBitmap picks new random characters, stores them in
 * the shared code field and draws them on a gray 200 by 80 picture. getCode returns the characters
 * of the last picture drawn, so a check against typed input must come after createBitmap.
 */
package com.dorvebex.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码：随机生成四位字符并画成图片
 */
public class ValidationCodeUtil {

	private static final String CHARS = "0123456789abcdefghijkmnpqrstuvwxyz";
	private static final int WIDTH = 200, HEIGHT = 80, LENGTH = 4;

	private static ValidationCodeUtil instance;
	private final Random random = new Random();
	private String code = "";

	public static synchronized ValidationCodeUtil getInstance() {
		if (instance == null) {
			instance = new ValidationCodeUtil();
		}
		return instance;
	}

	/**
	 * 生成新的验证码并返回其图片
	 */
	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			// Each position is drawn independently from the 34 characters, so repeats can occur;
			// there are 34^4 = 1,336,336 possible codes.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		code = sb.toString();
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(230, 230, 230));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(50);
		paint.setFakeBoldText(true);
		for (int i = 0; i < LENGTH; i++) {
			// Each channel stays below 150, so every glyph is darker than the 230-gray background.
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			// Glyphs start at x = 20 and step 45 px, so the fourth starts at x = 155 on the 200-px
			// width; each baseline falls between 55 and 69 on the 80-px height.
			canvas.drawText(String.valueOf(code.charAt(i)), 20 + i * 45, 55 + random.nextInt(15), paint);
		}
		return bitmap;
	}

	/**
	 * 当前图片上的验证码文字
	 */
	public String getCode() {
		return code;
	}
}
