// Stand-in for Android-Iconics' IconicsDrawable (com.mikepenz.iconics), with the short method names
// the app calls: draws one glyph of WhistleIconFont's font in the given colour and size.
package com.mikepenz.iconics;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.prirarix.baselib.widget.WhistleIconFont;

public class IconicsDrawable extends Drawable {

	private final Context context;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ColorStateList colors = ColorStateList.valueOf(Color.BLACK);
	private String glyph = "";
	private int size = -1;

	public IconicsDrawable(Context context) {
		this.context = context;
		paint.setTypeface(WhistleIconFont.getTypeface(context));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public IconicsDrawable(Context context, WhistleIconFont.Icon icon) {
		this(context);
		a(icon);
	}

	/** The icon. */
	public IconicsDrawable a(WhistleIconFont.Icon icon) {
		glyph = String.valueOf(icon.character);
		invalidateSelf();
		return this;
	}

	/** The colour, following the drawable's state. */
	public IconicsDrawable a(ColorStateList colors) {
		this.colors = colors;
		paint.setColor(colors.getColorForState(getState(), colors.getDefaultColor()));
		invalidateSelf();
		return this;
	}

	/** The colour from a colour resource. */
	public IconicsDrawable b(int colorRes) {
		return a(context.getResources().getColorStateList(colorRes));
	}

	/** The size in dp. */
	public IconicsDrawable e(int sizeDp) {
		size = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
		setBounds(0, 0, size, size);
		invalidateSelf();
		return this;
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		paint.setTextSize(Math.min(bounds.width(), bounds.height()));
		canvas.drawText(glyph, bounds.exactCenterX(), bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
	}

	@Override
	public boolean isStateful() {
		return colors.isStateful();
	}

	@Override
	protected boolean onStateChange(int[] state) {
		int color = colors.getColorForState(state, colors.getDefaultColor());
		if (color == paint.getColor()) {
			return false;
		}
		paint.setColor(color);
		invalidateSelf();
		return true;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
