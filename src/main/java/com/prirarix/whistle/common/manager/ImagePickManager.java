/*
 * Each pick clears earlier callbacks, stores one of three callback kinds and the item limit, then
 * adds a headless PickFragment that launches a GET_CONTENT chooser. The fragment sends its result
 * to the application's imagePickManager, so a pick must start on that instance for its callback to
 * be reached. onResult turns each returned Uri into a LocalImageInfo holding a file path, caps the
 * list at maxCount, and calls whichever callback is set. Callbacks stay set after the result until
 * the next pick or reset.
 */
package com.prirarix.whistle.common.manager;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.LocalImageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Picks images with the system's picker and hands their local paths to the waiting callback.
 * A picked content Uri is copied into the cache folder so that callers always get a file path.
 */
public class ImagePickManager {

	/** "mode_only_image" offers images only, any other mode any file */
	public String mode = "mode_only_image";
	private SinglePickCallback singleCallback;
	private MultiPickCallback multiCallback;
	private OnImagePickListener pickListener;
	private String taskId;
	/**
	 * Set by each pick; caps how many returned items onResult keeps.
	 */
	private int maxCount;

	public interface SinglePickCallback {
		void onPicked(boolean cancel, String filePath);
	}

	public interface MultiPickCallback {
		void onPicked(boolean cancel, ArrayList<LocalImageInfo> localImageList);
	}

	public interface OnImagePickListener {
		void onImagePicked(String taskId, ArrayList<LocalImageInfo> selectedPicList);
	}

	public void pickSingleImage(Activity activity, SinglePickCallback callback) {
		reset();
		singleCallback = callback;
		// A limit of 1 also keeps EXTRA_ALLOW_MULTIPLE off.
		start(activity, 1);
	}

	public void pickImages(Activity activity, int maxCount, MultiPickCallback callback) {
		reset();
		multiCallback = callback;
		start(activity, maxCount);
	}

	public void pickImage(Activity activity, int maxCount, int taskId, OnImagePickListener listener) {
		reset();
		pickListener = listener;
		// Handed back as a string with the picked list, so the listener can tell picks apart.
		this.taskId = String.valueOf(taskId);
		start(activity, maxCount);
	}

	/** Drops the waiting callbacks. */
	public void reset() {
		singleCallback = null;
		multiCallback = null;
		pickListener = null;
		taskId = null;
	}

	private void start(Activity activity, int maxCount) {
		this.maxCount = maxCount;
		// mode is read here at each start, so a change affects only later picks.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
				.setType("mode_only_image".equals(mode) ? "image/*" : "*/*")
				.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
		PickFragment fragment = new PickFragment();
		Bundle args = new Bundle();
		args.putParcelable("intent", intent);
		fragment.setArguments(args);
		// commitAllowingStateLoss lets the pick start even after the activity has saved its state.
		// executePendingTransactions attaches the fragment now, so the picker launches right away.
		activity.getFragmentManager().beginTransaction().add(fragment, "image_pick").commitAllowingStateLoss();
		activity.getFragmentManager().executePendingTransactions();
	}

	void onResult(Context context, Intent data) {
		ArrayList<LocalImageInfo> list = new ArrayList<>();
		if (data != null) {
			ClipData clip = data.getClipData();
			// A multi-select result arrives as ClipData. Only successful copies count toward the
			// cap, e.g. maxCount 3 with 5 picked keeps the first 3 that copy.
			for (int i = 0; clip != null && i < clip.getItemCount() && list.size() < maxCount; i++) {
				addImage(context, list, clip.getItemAt(i).getUri());
			}
			// The intent's data is used as a single pick only when there is no ClipData.
			if (clip == null && data.getData() != null) {
				addImage(context, list, data.getData());
			}
		}
		// Nothing usable counts as cancel, whether the picker was cancelled or every copy failed;
		// the single callback then gets a null path.
		boolean cancel = list.isEmpty();
		if (singleCallback != null) {
			singleCallback.onPicked(cancel, cancel ? null : list.get(0).getImagePath());
		}
		if (multiCallback != null) {
			multiCallback.onPicked(cancel, list);
		}
		if (pickListener != null) {
			// The listener gets no cancel flag; an empty list means nothing was picked.
			pickListener.onImagePicked(taskId, list);
		}
	}

	private static void addImage(Context context, ArrayList<LocalImageInfo> list, Uri uri) {
		String path = uri.getPath();
		// file Uris are used as they are; every other scheme goes through the copy below.
		if (!"file".equals(uri.getScheme())) {
			// The name is pick_, the current millis, the list index and the Uri's last segment.
			// For example, index 2 and path /images/media/42 give pick_<millis>_2_42; the index
			// keeps names apart within one millisecond.
			File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + "_" + list.size()
					+ "_" + new File(path).getName());
			try (InputStream in = context.getContentResolver().openInputStream(uri);
				 OutputStream out = new FileOutputStream(file)) {
				IoUtils.copyStream(in, out, null);
			} catch (IOException | NullPointerException e) {
				// An item that cannot be opened or copied is skipped, and the rest of the pick
				// goes on.
				return;
			}
			path = file.getAbsolutePath();
		}
		LocalImageInfo info = new LocalImageInfo();
		info.setImagePath(path);
		list.add(info);
	}

	/** Starts the system's picker for its activity and receives the result. */
	public static class PickFragment extends Fragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Runs only on first creation: a fragment recreated from saved state is already
			// waiting for its result and must not launch the picker again.
			if (savedInstanceState == null) {
				startActivityForResult((Intent) getArguments().getParcelable("intent"), 1);
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The fragment removes itself first, so a pick leaves no fragment behind. The request
			// code is not checked because this fragment starts only one request.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			// Any result other than RESULT_OK is passed as null data, which onResult reports as
			// cancel.
			WhistleApplication.getInstance().imagePickManager.onResult(getActivity(),
					resultCode == Activity.RESULT_OK ? data : null);
		}
	}
}
