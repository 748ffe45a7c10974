// Stand-in for Android-Iconics' IconicsImageView (com.mikepenz.iconics.view): an ImageView that
// shows an IconicsDrawable.
package com.mikepenz.iconics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IconicsImageView extends ImageView {

	public IconicsImageView(Context context) {
		super(context);
	}

	public IconicsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
