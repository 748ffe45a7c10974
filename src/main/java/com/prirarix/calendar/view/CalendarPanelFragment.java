/*
 * Shows a white CalendarView in week mode, scrolled to initialDate, and hides the container's
 * first child for as long as this view exists. initialDate has to be set before the view is
 * created; the hidden view is made visible again in onDestroyView.
 */
package com.prirarix.calendar.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirarix.baselib.widget.calendarview.Calendar;
import com.prirarix.baselib.widget.calendarview.CalendarView;

/**
 * The week of {@link #initialDate}, shown in place of the month view it is added over.
 */
public class CalendarPanelFragment extends Fragment {

    public CalendarView weekView;
    /**
     * Read only in onCreateView; if it is null, the week view keeps its own starting position.
     */
    public Calendar initialDate;
    private View covered;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        weekView = new CalendarView(getContext());
        weekView.weekMode = true;
        weekView.setBackgroundColor(Color.WHITE);
        if (initialDate != null) {
            weekView.scrollToCalendar(initialDate.getYear(), initialDate.getMonth(), initialDate.getDay());
        }
        // Whatever is the container's first child at the moment this view is created is the view
        // that gets hidden.
        covered = container.getChildAt(0);
        covered.setVisibility(View.GONE);
        return weekView;
    }

    @Override
    public void onDestroyView() {
        covered.setVisibility(View.VISIBLE);
        super.onDestroyView();
    }

    /**
     * Needs weekView, so it may only be called after onCreateView.
     */
    public boolean isWeekMode() {
        return weekView.weekMode;
    }
}
