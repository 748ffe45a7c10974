/*
 * File helpers: opening a file in another app, extension and icon lookup, size in megabytes, and
 * type detection from the leading bytes.
 */
package com.prirarix.whistle.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.prirarix.baselib.widget.ToastHelper;
import com.prirarix.whistle.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

	/** Hands the file to another app that views its type. */
	public static void openFile(Context context, File file) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()).toLowerCase());
		// The content Uri comes from the FileProvider with authority package name + ".provider",
		// so the file must lie under a path that provider shares. NEW_TASK lets a non-activity
		// context start the viewer.
		Intent intent = new Intent(Intent.ACTION_VIEW)
				.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file),
						type == null ? "*/*" : type)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no installed app handles the type, the user gets a toast instead of a crash.
			ToastHelper.showRes(context, R.string.no_app_to_open_file);
		}
	}

	/** The text after the last dot of the name's last segment; "" when there is none. */
	public static String getExtension(String name) {
		if (name == null) {
			return "";
		}
		int dot = name.lastIndexOf('.');
		// A dot before the last slash belongs to a folder: "a.tar.gz" gives "gz", while
		// "dir.v2/readme" and "readme" give "".
		return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1);
	}

	public static int getFileIcon(String extension) {
		// Case-sensitive, so it expects a lowercase extension; "PDF" gets the other icon.
		switch (extension) {
			case "pdf":
				return R.drawable.file_icon_pdf;
			case "txt":
				return R.drawable.file_icon_txt;
			case "doc": case "docx": case "xls": case "xlsx": case "ppt": case "pptx":
				return R.drawable.file_icon_office;
			default:
				return R.drawable.file_icon_other;
		}
	}

	/** Bytes as megabytes, two decimals. */
	public static float formatSize(long bytes) {
		// 1048576 is 1024 × 1024. For example, 1572864 bytes gives 1.5, and 1000000 gives 0.95.
		return Math.round(bytes / 1048576f * 100) / 100f;
	}

	/** The suffix the file's first bytes show (".pdf", ".zip"), or "" when they show none. */
	public static String getFileSuffix(File file) {
		byte[] head = new byte[4];
		try (FileInputStream in = new FileInputStream(file)) {
			int n = in.read(head);
			// ISO-8859-1 maps each byte to one char, so the check compares raw bytes; an empty
			// file reads -1 and gives "".
			String magic = new String(head, 0, Math.max(n, 0), "ISO-8859-1");
			// Newer Office files such as docx are zip archives and also start with PK, so they
			// come back as .zip.
			return magic.startsWith("%PDF") ? ".pdf" : magic.startsWith("PK") ? ".zip" : "";
		} catch (IOException e) {
			return "";
		}
	}
}
