/*
 * Displays a list of image paths one at a time. onCreate reads the list and the start index from
 * the intent. Each tap on the image advances index and calls showImage, which updates the counter,
 * shows a placeholder and loads the bitmap asynchronously through ImageLoader2.
 */
package com.prirarix.whistle.module.chat.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prirarix.baselib.image.ImageLoader2;
import com.prirarix.whistle.R;

import java.util.ArrayList;

/**
 * The images of a chat, one at a time (local files or URLs): a tap shows the next, the last goes
 * back to the first.
 */
public class ImageBrowseActivity extends Activity {
	public static final String EXTRA_IMAGES = "images";
	public static final String EXTRA_INDEX = "index";

	private ArrayList<String> images;
	private int index;
	private ImageView imageView;
	private TextView positionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browse);
		imageView = (ImageView) findViewById(R.id.image);
		positionView = (TextView) findViewById(R.id.tv_position);
		images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
		// A missing index extra starts at the first image.
		index = getIntent().getIntExtra(EXTRA_INDEX, 0);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index wraps around. With 3 images, index 2 becomes (2 + 1) % 3 = 0.
				index = (index + 1) % images.size();
				showImage();
			}
		});
		showImage();
	}

	private void showImage() {
		final String path = images.get(index);
		// The counter is 1-based, so index 0 of 5 images shows "1/5".
		positionView.setText((index + 1) + "/" + images.size());
		// The placeholder hides the previous image while the new one loads.
		imageView.setImageResource(R.drawable.chat_img_loading);
		ImageLoader2.loadBitmap(this, path, new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
				// Taps can outrun loading. A bitmap is shown only if its path is still the current
				// one, so a late result for an earlier image cannot cover a newer one.
				if (path.equals(images.get(index))) {
					imageView.setImageBitmap(resource);
				}
			}
		});
	}
}
