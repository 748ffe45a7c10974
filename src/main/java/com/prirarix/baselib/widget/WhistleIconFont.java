/*
 * Registers the icon font with the Iconics library. Each Icon constant pairs a name with its
 * character and reports the single static font instance as its typeface. That instance loads the
 * font file once and caches it.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;

/**
 * The app's icon font: each icon is one glyph of the font in assets/fonts/WhistleIconFont.ttf.
 */
public class WhistleIconFont implements ITypeface {

	/**
	 * Shared by all Icon constants, so they all resolve to one typeface object.
	 */
	private static final WhistleIconFont font = new WhistleIconFont();
	/**
	 * Loaded on the first request and kept for the life of the process, whichever context asks.
	 */
	private static Typeface typeface;

	public enum Icon implements IIcon {
		ico_menu_more_big('\u22ee'),
		ico_icon_search('\u26b2'),
		ico_calendar_create('\u2295'),
		ico_calendar_create_pre('\u271a'),
		ico_teacher_flag('\u2605');

		public final char character;

		Icon(char character) {
			this.character = character;
		}

		@Override
		public String getFormattedName() {
			// Gives the name in braces, for example "{ico_icon_search}".
			return "{" + name() + "}";
		}

		@Override
		public String getName() {
			return name();
		}

		@Override
		public char getCharacter() {
			return character;
		}

		@Override
		public ITypeface getTypeface() {
			return font;
		}
	}

	@Override
	public Typeface getTypeface(Context context) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/WhistleIconFont.ttf");
		}
		return typeface;
	}

	@Override
	public IIcon getIcon(String key) {
		// Icon.valueOf throws IllegalArgumentException for a name that is not a constant.
		return Icon.valueOf(key);
	}

	@Override
	public HashMap<String, Character> getCharacters() {
		// Builds a fresh map from the constants on each call; getIcons returns its key set.
		HashMap<String, Character> characters = new HashMap<>();
		for (Icon icon : Icon.values()) {
			characters.put(icon.name(), icon.character);
		}
		return characters;
	}

	@Override
	public String getMappingPrefix() {
		// Matches the "ico" prefix that every constant name starts with.
		return "ico";
	}

	@Override
	public String getFontName() {
		return "WhistleIconFont";
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public int getIconCount() {
		return Icon.values().length;
	}

	@Override
	public Collection<String> getIcons() {
		return getCharacters().keySet();
	}

	@Override
	public String getAuthor() {
		return "";
	}

	@Override
	public String getUrl() {
		return "";
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public String getLicense() {
		return "";
	}

	@Override
	public String getLicenseUrl() {
		return "";
	}
}
