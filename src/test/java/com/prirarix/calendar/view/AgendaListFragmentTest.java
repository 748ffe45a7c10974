/*
 * Drives the calendar's agenda list through Robolectric, starting from the app's launch intent.
 * start builds LauncherActivity and finds AgendaListFragment as the content fragment. Helpers read
 * the month title, the list rows and the next started activity, and resume pauses and resumes the
 * launcher so the fragment's resume path runs again. Tests cover switching between month and week
 * view, the today button with a pending refresh, the 31-day list window, quick create, the
 * hide-past filter and voice input. The main looper is idled explicitly wherever posted work has
 * to run.
 */
package com.prirarix.calendar.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.prirarix.baselib.widget.calendarview.CalendarView;
import com.prirarix.calendar.R;
import com.prirarix.calendar.model.AgendaBean;
import com.prirarix.whistle.LauncherActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AgendaListFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<LauncherActivity> launcher;
	private AgendaListFragment fragment;

	private void start() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails early if the launch intent does not point at LauncherActivity.
		assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
		launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
		// The cast fails if the activity's content fragment is not an AgendaListFragment.
		fragment = (AgendaListFragment) launcher.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private <T extends View> T view(int id) {
		return launcher.get().findViewById(id);
	}

	private static void idle() {
		// Runs the tasks queued on the paused main looper, which Robolectric does not run on its
		// own.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with metaState 0.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private String title() {
		return ((CheckBox) view(R.id.cb_calendar_list_title)).getText().toString();
	}

	private Calendar day(int days) {
		Calendar c = Calendar.getInstance();
		// Midnight of today shifted by days, so day(0) is the start of today and day(31) is the
		// start of the 31st day after it.
		c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, days);
		return c;
	}

	private String listText() {
		ListView list = (ListView) fragment.getChildFragmentManager().findFragmentById(R.id.calendar_list_fragment).getView();
		StringBuilder s = new StringBuilder();
		// Joins each adapter item's toString with ';', so two rows read as "a;b;".
		for (int i = 0; i < list.getAdapter().getCount(); i++) s.append(list.getAdapter().getItem(i)).append(';');
		return s.toString();
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	private void resume() {
		// Pausing and then resuming runs the fragment's resume path again, and idle lets posted
		// work finish.
		launcher.pause().resume();
		idle();
	}

	@Test
	public void startsOnTheMonthThenTheDayButtonSwitchesToTheWeekAndBackHandingOverTheDate() {
		start();
		// The title starts as the current month in yyyy.MM form.
		assertEquals(new SimpleDateFormat("yyyy.MM").format(day(0).getTime()), title());
		CalendarView month = view(R.id.calendarView);
		// scrollToCalendar takes the month 1-based here, and date() reports this selection as
		// "2024-2-29".
		month.scrollToCalendar(2024, 2, 29);
		view(R.id.iv_agenda_list_day).performClick();
		idle();
		CalendarView week = panel().weekView;
		assertEquals("2024-2-29", date(week));
		assertEquals(View.GONE, month.getVisibility());
		// A 200 px swipe to the left on the week view moves one week forward, from "2024-2-29" to
		// "2024-3-7", so the title becomes "2024.03".
		touch(week, MotionEvent.ACTION_DOWN, 250, 20);
		touch(week, MotionEvent.ACTION_UP, 50, 20);
		assertEquals("2024.03", title());
		view(R.id.iv_agenda_list_day).performClick();
		idle();
		// Switching back removes the week panel fragment and hands its date to the month view.
		assertNull(panel());
		assertEquals(View.VISIBLE, month.getVisibility());
		assertEquals("2024-3-7", date(month));
	}

	private CalendarPanelFragment panel() {
		for (Object f : fragment.getChildFragmentManager().getFragments()) if (f instanceof CalendarPanelFragment) return (CalendarPanelFragment) f;
		return null;
	}

	private static String date(CalendarView v) {
		com.prirarix.baselib.widget.calendarview.Calendar c = v.getSelectedCalendar();
		return c.getYear() + "-" + c.getMonth() + "-" + c.getDay();
	}

	@Test
	public void todayScrollsBothViewsAndAPendingRefreshReturnsToToday() {
		start();
		Calendar now = Calendar.getInstance();
		// Built as year-month-day without padding to match date(). Calendar.MONTH is 0-based,
		// hence the + 1.
		String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE);
		CalendarView month = view(R.id.calendarView);
		month.scrollToCalendar(2020, 1, 1);
		view(R.id.iv_agenda_list_day).performClick();
		idle();
		CalendarView week = panel().weekView;
		week.scrollToCalendar(2020, 5, 5);
		view(R.id.tv_calendar_list_today).performClick();
		assertEquals(today, date(week));
		assertEquals(today, date(month));

		week.scrollToCalendar(2020, 5, 5);
		// pendingRefresh makes this resume leave the week view and select today. The second
		// resume, without the flag, leaves the month on "2020-1-1".
		fragment.pendingRefresh = true;
		resume();
		assertNull(panel());
		assertEquals(today, date(month));
		month.scrollToCalendar(2020, 1, 1);
		resume();
		assertEquals("2020-1-1", date(month));
	}

	@Test
	public void listShowsTodayOnFor31DaysAndHidingItHidesQuickCreate() {
		// Four agendas sit at the edges of the window: 1 ms before today, the start of today, 1 ms
		// before day 31 and the start of day 31. Only the middle two may appear.
		new AgendaBean("before", day(0).getTimeInMillis() - 1).save(app);
		new AgendaBean("first", day(0).getTimeInMillis()).save(app);
		new AgendaBean("last", day(31).getTimeInMillis() - 1).save(app);
		new AgendaBean("after", day(31).getTimeInMillis()).save(app);
		start();
		// Each row may carry text before its title, but there must be exactly two rows, "first"
		// followed by "last".
		assertTrue(listText(), listText().matches("[^;]*first;[^;]*last;"));
		View quickCreate = view(R.id.iv_quick_create_agenda);
		android.support.v4.app.Fragment list = fragment.getChildFragmentManager().findFragmentById(R.id.calendar_list_fragment);
		// commitNow applies the hide at once, so visibility can be checked without idling.
		fragment.getChildFragmentManager().beginTransaction().hide(list).commitNow();
		assertEquals(View.GONE, quickCreate.getVisibility());
		fragment.getChildFragmentManager().beginTransaction().show(list).commitNow();
		assertEquals(View.VISIBLE, quickCreate.getVisibility());
	}

	@Test
	public void quickCreateOnTheSelectedDaySavesAnAgendaTheListShows() {
		start();
		// Two days ahead. Calendar.MONTH is 0-based while scrollToCalendar takes the month
		// 1-based, hence the + 1 below.
		Calendar target = day(2);
		((CalendarView) view(R.id.calendarView)).scrollToCalendar(target.get(Calendar.YEAR), target.get(Calendar.MONTH) + 1, target.get(Calendar.DATE));
		view(R.id.iv_quick_create_agenda).performClick();
		Intent intent = nextStarted();
		assertEquals(CreateAgendaActivity.class.getName(), intent.getComponent().getClassName());
		Calendar start = Calendar.getInstance();
		// The start-time extra must fall on the chosen day at minute 0.
		start.setTimeInMillis(intent.getLongExtra("key_calender_start_time", 0));
		assertEquals(target.get(Calendar.DATE), start.get(Calendar.DATE));
		assertEquals(0, start.get(Calendar.MINUTE));

		// The captured intent is replayed into a fresh CreateAgendaActivity, since Robolectric
		// only records started activities and does not launch them.
		Activity create = Robolectric.buildActivity(CreateAgendaActivity.class, intent).setup().get();
		((EditText) create.findViewById(R.id.et_agenda_title)).setText("周会");
		create.findViewById(R.id.btn_agenda_save).performClick();
		// Saving finishes the create screen. After resume, the new title must be the last row.
		assertTrue(create.isFinishing());
		resume();
		assertTrue(listText(), listText().endsWith("周会;"));
	}

	@Test
	public void filterSettingLeavesOutAgendasAlreadyBegun() {
		// "begun" starts at today's midnight, so it has already begun and the hide-past setting
		// removes it, leaving "tomorrow".
		new AgendaBean("begun", day(0).getTimeInMillis()).save(app);
		new AgendaBean("tomorrow", day(1).getTimeInMillis()).save(app);
		start();
		view(R.id.iv_agenda_list_filter).performClick();
		Intent intent = nextStarted();
		assertEquals(CalendarSettingActivity.class.getName(), intent.getComponent().getClassName());
		Activity setting = Robolectric.buildActivity(CalendarSettingActivity.class, intent).setup().get();
		// Tapping the checkbox toggles the hide-past setting, and the next resume applies it.
		setting.findViewById(R.id.cb_calendar_hide_past).performClick();
		resume();
		assertTrue(listText(), listText().matches("[^;]*tomorrow;"));
	}

	@Test
	public void voiceLongPressSubmitsTheWordsUnlessSlidUpMoreThan150px() {
		// Grants up front the runtime permissions listed in a throwaway instance's permissions
		// field.
		shadowOf(app).grantPermissions(new AgendaListFragment().permissions);
		start();
		View button = view(R.id.iv_quick_create_agenda);
		View voiceLayout = view(R.id.rl_voice_input);
		// Released at y 800 after a press at y 900 is a 100 px slide up, within 150 px, so the
		// words are submitted as the title.
		voice(button, "明天开会", 800);
		Intent intent = nextStarted();
		assertEquals("明天开会", intent.getStringExtra(CreateAgendaActivity.KEY_TITLE));
		// The voice layout stays up after release and is gone 300 ms later.
		assertEquals(View.VISIBLE, voiceLayout.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.GONE, voiceLayout.getVisibility());

		// Released at y 700 is a 200 px slide up, beyond 150 px, so no activity is started.
		voice(button, "取消", 700);
		assertNull(nextStarted());
	}

	private void voice(View button, String words, float upY) {
		touch(button, MotionEvent.ACTION_DOWN, 20, 900);
		// A one-second hold makes a long press, which must open the voice input layout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, view(R.id.rl_voice_input).getVisibility());
		// hear supplies the recognized words before the finger is lifted.
		fragment.voiceController.hear(words);
		touch(button, MotionEvent.ACTION_UP, 20, upY);
	}
}
