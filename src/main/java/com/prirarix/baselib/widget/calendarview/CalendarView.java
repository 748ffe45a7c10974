/*
 * Keeps the selection in selected and today. onDraw and onTouchEvent both lay out cells from
 * firstCell(), so a tapped cell index maps back to the day drawn there. scrollToCalendar is the
 * one place the selection changes, and it posts on the bus when the month changes. Bus
 * registration follows window attachment.
 */
package com.prirarix.baselib.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prirarix.baselib.util.EventBusUtil;
import com.prirarix.whistle.R;

import org.greenrobot.eventbus.Subscribe;

/**
 * A month grid (or, in {@link #weekMode}, the week of the selected day). A tap selects a day, a
 * horizontal swipe moves by a month (a week); each change of month is posted on the bus as the
 * selected {@link Calendar}. A {@link java.util.Calendar} posted on the bus scrolls the view to it.
 */
public class CalendarView extends View {

	/**
	 * Read while measuring and drawing; after changing it, requestLayout() is needed to measure
	 * the height again.
	 */
	public boolean weekMode;
	private Calendar selected;
	private Calendar today;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX;
	private final int themeColor = getResources().getColor(R.color.app_theme_color);

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		updateCurrentDate();
		selected = today;
	}

	public void scrollToCalendar(int year, int month, int day) {
		// Compared before selected is replaced, so moving within one month posts nothing.
		boolean monthChanged = selected.getYear() != year || selected.getMonth() != month;
		selected = new Calendar(year, month, day);
		invalidate();
		if (monthChanged) {
			EventBusUtil.getInstance().post(selected);
		}
	}

	public Calendar getSelectedCalendar() {
		return selected;
	}

	public void updateCurrentDate() {
		java.util.Calendar now = java.util.Calendar.getInstance();
		// java.util.Calendar counts months from 0, hence the + 1.
		today = new Calendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DATE));
		invalidate();
	}

	@Subscribe
	public void onScrollTo(java.util.Calendar calendar) {
		scrollToCalendar(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1, calendar.get(java.util.Calendar.DATE));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBusUtil.getInstance().register(this);
		// Posting the selection on attach tells subscribers the starting month.
		EventBusUtil.getInstance().post(selected);
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBusUtil.getInstance().unregister(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Cells are square and use integer division: a width of 1080 px gives rows of 154 px, so
		// six rows take 924 px.
		setMeasuredDimension(width, width / 7 * (weekMode ? 1 : 6));
	}

	/** The first day shown: the Sunday that starts the selected week, or the month's first row. */
	private java.util.Calendar firstCell() {
		java.util.Calendar first = java.util.Calendar.getInstance();
		first.clear();
		first.set(selected.getYear(), selected.getMonth() - 1, weekMode ? selected.getDay() : 1);
		// DAY_OF_WEEK is 1 for Sunday, so a Wednesday (4) steps back 3 days to the Sunday that
		// starts its week.
		first.add(java.util.Calendar.DATE, 1 - first.get(java.util.Calendar.DAY_OF_WEEK));
		return first;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getWidth() / 7f;
		paint.setTextSize(cell / 3);
		java.util.Calendar day = firstCell();
		// Six rows of 7, 42 cells, cover any month and spill into the months around it.
		for (int i = 0; i < (weekMode ? 7 : 42); i++, day.add(java.util.Calendar.DATE, 1)) {
			int y = day.get(java.util.Calendar.YEAR), m = day.get(java.util.Calendar.MONTH) + 1, d = day.get(java.util.Calendar.DATE);
			float cx = (i % 7 + 0.5f) * cell, cy = (i / 7 + 0.5f) * cell;
			boolean isSelected = y == selected.getYear() && m == selected.getMonth() && d == selected.getDay();
			if (isSelected) {
				paint.setColor(themeColor);
				canvas.drawCircle(cx, cy, cell / 2.5f, paint);
			}
			boolean isToday = y == today.getYear() && m == today.getMonth() && d == today.getDay();
			// Colour priority: white on the selected circle, the theme colour for today, dark for
			// days of the selected month, grey for other days.
			paint.setColor(isSelected ? 0xFFFFFFFF : isToday ? themeColor : m == selected.getMonth() ? 0xFF333333 : 0xFFBBBBBB);
			// Moves the baseline by half of ascent plus descent, so the digits centre vertically
			// on cy.
			canvas.drawText(String.valueOf(d), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float cell = getWidth() / 7f;
			java.util.Calendar day = firstCell();
			// A horizontal travel of more than one cell width counts as a swipe; a shorter one is
			// a tap.
			if (Math.abs(event.getX() - downX) > cell) {
				day.set(selected.getYear(), selected.getMonth() - 1, selected.getDay());
				// Swiping left moves forward by a month, or by 7 days in week mode. Adding a month
				// clamps the day, so the 31st becomes the last day of a shorter month.
				day.add(weekMode ? java.util.Calendar.DATE : java.util.Calendar.MONTH, (event.getX() < downX ? 1 : -1) * (weekMode ? 7 : 1));
			} else {
				// A tap selects the day that is row × 7 + column days after the first cell; x at
				// 2.3 cells and y at 1.5 cells gives 9 days.
				day.add(java.util.Calendar.DATE, (int) (event.getY() / cell) * 7 + (int) (event.getX() / cell));
			}
			scrollToCalendar(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH) + 1, day.get(java.util.Calendar.DATE));
		}
		// ACTION_DOWN must be consumed for ACTION_UP to arrive.
		return true;
	}
}
