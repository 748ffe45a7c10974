/*
 * Holds an immutable year, month and day. CalendarView adds one to java.util.Calendar's zero-based
 * month when it builds one and subtracts one going back.
 */
package com.prirarix.baselib.widget.calendarview;

/**
 * A day of the calendar widget; the month counts from 1.
 */
public class Calendar {

	private final int year;
	private final int month;
	private final int day;

	public Calendar(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
