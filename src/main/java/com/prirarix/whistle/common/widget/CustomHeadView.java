package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

/**
 * A user's head image: loaded from the user's head URL, the default head when there is none.
 */
public class CustomHeadView extends ImageView {

	public CustomHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setUser(UserBean user) {
		ImageLoader.getInstance().displayImage(user.getHead(), this, ImageLoaderUtils.avatarOptions);
	}

	public void setHeadResource(int resId) {
		ImageLoader.getInstance().cancelDisplayTask(this);
		setImageResource(resId);
	}
}
