package com.prirarix.baselib.widget;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's icon font: each icon is one glyph of the font in assets/fonts/WhistleIconFont.ttf.
 */
public class WhistleIconFont {

	private static Typeface typeface;

	public enum Icon {
		ico_menu_more_big('\u22ee'),
		ico_icon_search('\u26b2'),
		ico_calendar_create('\u2295'),
		ico_calendar_create_pre('\u271a'),
		ico_teacher_flag('\u2605');

		public final char character;

		Icon(char character) {
			this.character = character;
		}
	}

	public static Typeface getTypeface(Context context) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/WhistleIconFont.ttf");
		}
		return typeface;
	}
}
