/*
 * Works out the maker's ROM by reading system properties through reflection on the
 * SystemProperties class, then reports its name and version. The plain Android release is the
 * fallback.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/** Which maker's system the phone runs, told by the system property that system sets. */
public class OSUtils {

	public enum ROM_TYPE {
		EMUI("emui", "ro.build.version.emui"), MIUI("miui", "ro.miui.ui.version.name"),
		FLYME("flyme", "ro.flyme.published"), OTHER("android", null);

		private final String name;
		private final String versionProperty;

		ROM_TYPE(String name, String versionProperty) {
			this.name = name;
			this.versionProperty = versionProperty;
		}

		public String getName() {
			return name;
		}
	}

	private static ROM_TYPE rom() {
		for (ROM_TYPE type : ROM_TYPE.values()) {
			// Types are tried in declaration order, and OTHER, declared last with no property,
			// matches whenever no earlier type's property is set.
			if (type.versionProperty == null || !TextUtils.isEmpty(property(type.versionProperty))) {
				return type;
			}
		}
		return ROM_TYPE.OTHER;
	}

	public static String getRomType(Context context) {
		return rom().getName();
	}

	public static String getRomVersion(Context context) {
		ROM_TYPE type = rom();
		// OTHER gives the platform release string, and every other type gives the value of its own
		// property.
		return type.versionProperty == null ? Build.VERSION.RELEASE : property(type.versionProperty);
	}

	public static String getRomBuildNumber(Context context) {
		return Build.DISPLAY;
	}

	private static String property(String key) {
		// Any reflection failure becomes an empty string, which rom() reads as the property not
		// being set.
		try {
			return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
		} catch (Exception e) {
			return "";
		}
	}
}
