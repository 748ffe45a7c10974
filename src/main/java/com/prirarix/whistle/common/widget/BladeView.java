/*
 * Draws the 27 index letters evenly down its height and maps touch positions to letters. The
 * listener hears a letter once each time the touch enters it, not on every move.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The side bar of letters A to Z and "#"; touching or sliding over a letter tells the listener.
 */
public class BladeView extends View {

	public enum TextColor {
		BLACK(Color.BLACK), WHITE(Color.WHITE);

		final int color;

		TextColor(int color) {
			this.color = color;
		}
	}

	public interface OnLetterSelectedListener {
		void onLetterSelected(String letter);
	}

	static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	public TextColor textColor = TextColor.BLACK;
	public OnLetterSelectedListener letterSelectedListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int selected = -1;

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each letter gets an equal slice of the height, and the text size is 80% of the slice or
		// of the width, whichever is smaller, so the letters fit both ways.
		float cell = (float) getHeight() / LETTERS.length;
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		paint.setColor(textColor.color);
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline sits at the bottom of slice i, raised by half the spare room. For
			// example, a 20px slice with 16px text puts letter 0 at y = 20 − 2 = 18.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - (cell - paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Resetting lets the next touch report the same letter again.
			selected = -1;
			return true;
		}
		// Y is scaled to a slice index and clamped, so a finger dragged past either end still
		// picks A or #. For example, y = 100 on a 540px view gives 100×27/540 = 5, which is F.
		int index = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() * LETTERS.length / getHeight())));
		if (index != selected && letterSelectedListener != null) {
			letterSelectedListener.onLetterSelected(LETTERS[index]);
		}
		selected = index;
		return true;
	}
}
