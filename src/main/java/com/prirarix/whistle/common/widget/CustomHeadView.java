/*
 * Shows a user's head, loaded through ImageLoader2 into a Glide target, with the default head in
 * the meantime. The view's tag holds the URL it currently wants, so a late load does not overwrite
 * a newer head.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prirarix.baselib.image.ImageLoader2;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.UserBean;

/**
 * A user's head: the default head, then the user's picture once it has loaded.
 */
public class CustomHeadView extends AppCompatImageView {

	public CustomHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUser(UserBean user) {
		final String head = user.getHead();
		setTag(head);
		setContentDescription(user.getName());
		setImageResource(R.drawable.default_head);
		if (!TextUtils.isEmpty(head)) {
			ImageLoader2.loadBitmap(getContext(), head, new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					// The tag is checked because the view may have been given another user, or a
					// fixed resource that clears the tag, since the load began. Only a matching
					// URL is shown.
					if (head.equals(getTag())) {
						setImageBitmap(resource);
					}
				}
			});
		}
	}

	/** Shows the resource instead of any head still loading. */
	public void setHeadResource(int resId) {
		setTag(null);
		setImageResource(resId);
	}
}
