// Stand-in for Alibaba ARouter's launcher: the routes are read from @Route on the app's classes
// (found in the class folder that holds the application's class) when init runs.
package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class ARouter {

	private static final ARouter instance = new ARouter();
	private static final byte[] ROUTE = ("L" + Route.class.getName().replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8);
	private static final Map<String, Class<?>> routes = new HashMap<>();
	private static Context context;

	/**
	 * Returns the instance even before init, where ARouter throws; navigation then fails on the
	 * null context.
	 */
	public static ARouter getInstance() {
		return instance;
	}

	/**
	 * Reads routes only from plain class files beside the application's class; ARouter loads the
	 * tables its annotation processor generated instead.
	 */
	public static void init(Application application) {
		context = application;
		ClassLoader loader = application.getClassLoader();
		String name = application.getClass().getName().replace('.', '/') + ".class";
		URL url = loader.getResource(name);
		if (url == null || !"file".equals(url.getProtocol())) {
			return;
		}
		String file = url.getFile();
		scan(new File(file.substring(0, file.length() - name.length())), "", loader);
	}

	private static void scan(File dir, String pkg, ClassLoader loader) {
		File[] files = dir.listFiles();
		for (File f : files == null ? new File[0] : files) {
			String name = pkg + f.getName();
			if (f.isDirectory()) {
				scan(f, name + ".", loader);
			} else if (name.endsWith(".class") && contains(f)) {
				try {
					Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, loader);
					Route route = c.getAnnotation(Route.class);
					if (route != null) {
						routes.put(route.path(), c);
					}
				} catch (Throwable e) {
					Log.w("ARouter", "skipped " + name, e);
				}
			}
		}
	}

	private static boolean contains(File f) {
		try {
			byte[] b = Files.readAllBytes(f.toPath());
			outer:
			for (int i = 0; i <= b.length - ROUTE.length; i++) {
				for (int j = 0; j < ROUTE.length; j++) {
					if (b[i + j] != ROUTE[j]) {
						continue outer;
					}
				}
				return true;
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	public Postcard build(String path) {
		return new Postcard(path);
	}

	public Object navigation(Postcard postcard) {
		Class<?> target = routes.get(postcard.getPath());
		if (target == null) {
			Log.w("ARouter", "no route for " + postcard.getPath());
			return null;
		}
		if (android.app.Activity.class.isAssignableFrom(target)) {
			context.startActivity(new Intent(context, target).putExtras(postcard.getExtras()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return null;
		}
		try {
			Object instance = target.newInstance();
			if (instance instanceof Fragment) {
				((Fragment) instance).setArguments(postcard.getExtras());
			}
			return instance;
		} catch (Exception e) {
			// ARouter logs this and returns null instead.
			throw new RuntimeException("cannot create " + target, e);
		}
	}
}
