// Stand-in for the Tencent X5 document reader (com.tencent.smtt.sdk.TbsReaderView): a plain view
// that shows the opened file's name and, for TXT, its text.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class TbsReaderView extends LinearLayout {

	public interface ReaderCallback {
		void onCallBackAction(Integer action, Object arg1, Object arg2);
	}

	private static final List<String> TYPES = Arrays.asList("pdf", "txt", "doc", "docx", "ppt", "pptx", "xls", "xlsx");
	private final TextView nameView;
	private final TextView textView;

	/**
	 * This stub never keeps or calls the callback, unlike the X5 reader, which reports actions
	 * through it.
	 */
	public TbsReaderView(Context context, ReaderCallback callback) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		nameView = new TextView(context);
		nameView.setTextSize(16);
		nameView.setPadding(24, 24, 24, 24);
		textView = new TextView(context);
		textView.setPadding(24, 0, 24, 24);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(textView);
		addView(nameView);
		addView(scroll, new LayoutParams(-1, 0, 1));
	}

	/** Whether this reader can show files of the extension. */
	public boolean preOpen(String extension, boolean download) {
		// The download flag is ignored and a fixed list decides, unlike the X5 reader, which
		// checks for its plugin and may download it.
		return TYPES.contains(extension.toLowerCase());
	}

	/** Shows the file named by the bundle's "filePath". */
	public void openFile(Bundle bundle) {
		File file = new File(bundle.getString("filePath"));
		nameView.setText(file.getName());
		if (file.getName().toLowerCase().endsWith(".txt")) {
			try {
				textView.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			} catch (IOException e) {
				textView.setText(e.toString());
			}
		}
	}

	public void onStop() {
		textView.setText(null);
	}
}
