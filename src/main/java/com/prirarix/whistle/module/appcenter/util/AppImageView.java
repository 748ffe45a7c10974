/*
 * An ImageView that catches any exception thrown while drawing and logs it, so a bad draw is
 * skipped rather than crashing the screen.
 */
package com.prirarix.whistle.module.appcenter.util;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;

import com.prirarix.whistle.common.utils.LogUtils;

public class AppImageView extends AppCompatImageView {
    private static final String TAG = AppImageView.class.getSimpleName();

    public AppImageView(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception e) {
            // 捕获ImageView draw时的异常
            LogUtils.e(TAG, "image view draw exception : " + e.getMessage());
        }
    }
}
