/*
 * Builds each screen as a vertical column, with the title bar above a content frame.
 * setContentView is rerouted into that frame, so subclasses set their layout as usual after
 * super.onCreate.
 */
package com.prirarix.baselib.view;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prirarix.baselib.permission.PermissionActivity;
import com.prirarix.baselib.widget.IphoneTitleBar;

/**
 * A screen with a title bar above its content. The left and right views of the bar come from
 * {@link #createLeftView()} and {@link #createRightView()}.
 */
public class TitleBarActivity extends PermissionActivity {

	protected IphoneTitleBar titleBar;
	protected FrameLayout contentLayout;
	private View contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		titleBar = new IphoneTitleBar(this);
		titleBar.setLeftView(createLeftView());
		titleBar.setRightView(createRightView());
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the bar spans the full width and takes the
		// height of its own content.
		root.addView(titleBar, -1, -2);
		contentLayout = new FrameLayout(this);
		// Zero height with weight 1 lets the content frame take all the height left under the bar.
		root.addView(contentLayout, new LinearLayout.LayoutParams(-1, 0, 1));
		// The superclass method is needed here; the override below would try to put root inside
		// contentLayout.
		super.setContentView(root);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating against contentLayout gives the layout its params without attaching it; the
		// override below does the attaching.
		setContentView(getLayoutInflater().inflate(layoutResID, contentLayout, false));
	}

	@Override
	public void setContentView(View view) {
		// Replaces the previous content; index 0 keeps anything else added to contentLayout drawn
		// above it.
		contentLayout.removeView(contentView);
		contentView = view;
		contentLayout.addView(view, 0);
	}

	/**
	 * Called during onCreate, before a subclass's own onCreate body runs; null leaves that side
	 * empty.
	 */
	protected View createLeftView() {
		return null;
	}

	protected View createRightView() {
		return null;
	}

	public int getTitleHeight() {
		// This is 0 until the bar has been laid out.
		return titleBar.getHeight();
	}
}
