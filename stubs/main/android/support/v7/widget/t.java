// Stand-in for the support library's DividerItemDecoration under the short name the app's files
// call (android.support.v7.widget.t): a vertical list's divider, the drawable in field a, drawn
// below each item.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class t extends RecyclerView.ItemDecoration {

	public Drawable a;

	public t(Context context) {
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, 0, a == null ? 0 : a.getIntrinsicHeight());
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; a != null && i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int top = child.getBottom() + Math.round(child.getTranslationY());
			a.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + a.getIntrinsicHeight());
			a.draw(canvas);
		}
	}
}
