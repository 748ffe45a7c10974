/*
 * Animates rings from a loop inside onDraw. spreadWidths and alphas are parallel lists with one
 * entry per ring; each frame they are updated while spreading, and the view is redrawn every 40
 * ms.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prirarix.whistle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings spreading from the centre while {@link #spreading}: each ring widens and fades, a new one
 * starts when the last has spread a third of the way.
 */
public class SpreadView extends View {

	/**
	 * Setting this does not redraw the view by itself; the next invalidate() starts the frame
	 * loop.
	 */
	public boolean spreading;
	public List<Integer> spreadWidths = new ArrayList<>();
	public List<Integer> alphas = new ArrayList<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SpreadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.app_theme_color));
		spreadWidths.add(0);
		alphas.add(255);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The base radius is a quarter of the smaller side; max, its rounded value, is how far a
		// ring spreads before it has faded out.
		float radius = Math.min(getWidth(), getHeight()) / 4f;
		int max = Math.round(radius);
		for (int i = 0; i < spreadWidths.size(); i++) {
			paint.setAlpha(alphas.get(i));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius + spreadWidths.get(i), paint);
			// max is 0 before layout, and the alpha step below divides by it.
			if (spreading && max > 0) {
				int width = spreadWidths.get(i) + 2;
				spreadWidths.set(i, width);
				// Alpha falls linearly with width: with max 100, a width of 50 gives 255 - 127 =
				// 128.
				alphas.set(i, Math.max(0, 255 - 255 * width / max));
			}
		}
		if (spreading && max > 0) {
			if (spreadWidths.get(spreadWidths.size() - 1) >= max / 3) {
				spreadWidths.add(0);
				alphas.add(255);
			}
			// At most one ring, the oldest, is dropped per frame, once it is fully transparent.
			if (alphas.get(0) == 0) {
				spreadWidths.remove(0);
				alphas.remove(0);
			}
			postInvalidateDelayed(40);
		}
	}
}
