/*
 * Hosts the calendar agenda screen: a month calendar, an agenda list bounded to a date window, an
 * optional week-view panel, and a quick-create button that also opens a hold-to-talk voice entry.
 * Date changes arrive as EventBus events and update the month title, while the today and refresh
 * actions post the current date back out. The list shows a window that runs from today's midnight
 * to 31 days later, set once when the view is built. The week panel is added or removed by
 * toggleListFragment, and weekMode tracks which state is showing. Voice entry runs from the long
 * press through the touch release to the ripple listener, which share voiceInputActive and the
 * SpreadView state.
 */
package com.prirarix.calendar.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.prirarix.baselib.permission.PermissionActivity;
import com.prirarix.baselib.util.EventBusUtil;
import com.prirarix.baselib.util.TimeUtils;
import com.prirarix.baselib.widget.RippleView;
import com.prirarix.baselib.widget.SpreadView;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.baselib.widget.calendarview.CalendarView;
import com.prirarix.calendar.R;
import com.prirarix.calendar.model.AgendaBean;
import com.prirarix.calendar.util.CalendarTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Registers this fragment with ARouter under the path "/calendar/main" so it can be built by route
 * rather than by class.
 */
@Route(path = "/calendar/main")
public class AgendaListFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Holds the 1-based month from the last calendar-widget event, not a java.util.Calendar month
     * index.
     */
    private int month;

    private CheckBox titleCheckBox;
    private IconicsImageView dayButton;
    private View todayView;

    /**
     * Formats the title as four-digit year, a dot, and two-digit month, so March is shown with
     * ".03".
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy.MM");

    private CalendarListFragment listFragment;
    private CalendarPanelFragment monthFragment;
    private CalendarView calendarView;
    private View listContainer;

    /**
     * True while the week panel is attached. It is flipped only in toggleListFragment, after the
     * transaction is committed.
     */
    private boolean weekMode;

    /**
     * LinkedHashMap keeps keys in insertion order, so iterating these maps returns entries in the
     * order they were added.
     */
    private Map<String, List<AgendaBean>> dayAgendas = new LinkedHashMap<>();
    private Map<String, List<AgendaBean>> monthAgendas = new LinkedHashMap<>();

    /**
     * The last factor is a long literal, so the product 30*24*3600 = 2,592,000 is widened before
     * multiplying by 1000, giving 2,592,000,000. Done wholly in int, that would exceed
     * 2,147,483,647 and wrap.
     */
    private long windowMillis = 30 * 24 * 3600 * 1000L;

    private long startTime;
    private long endTime;

    /**
     * A flag set from outside the fragment. It is consumed once in onShow to jump back to today.
     */
    public boolean pendingRefresh;

    IconicsImageView quickCreateButton;

    RelativeLayout voiceInputLayout;
    RelativeLayout voiceWordingLayout;
    RippleView voiceRipple;
    SpreadView voiceSpread;

    /**
     * Set when the voice overlay opens after a granted long press. The touch handler reads it on
     * release to tear the overlay down, then clears it.
     */
    boolean voiceInputActive;
    boolean permissionGranted;

    /**
     * Requested as one group before voice input can start, both for the first check and for the
     * second request that opens the overlay.
     */
    protected final String[] permissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.calendar_activity_calendar_list, null);

        initViews();

        rootView.findViewById(R.id.ll_agenda_list_title);

        titleCheckBox = (CheckBox)rootView.findViewById(R.id.cb_calendar_list_title);

        dayButton = (IconicsImageView)rootView.findViewById(R.id.iv_agenda_list_day);
        dayButton.setOnClickListener(this);
        rootView.findViewById(R.id.iv_agenda_list_filter).setOnClickListener(this);

        todayView = rootView.findViewById(R.id.tv_calendar_list_today);
        todayView.setOnClickListener(this);

        // The list fragment is declared in the layout, so it must already exist in the child
        // manager here. Its listener hides the quick-create button whenever the list reports it is
        // hidden.
        listFragment = (CalendarListFragment)getChildFragmentManager().findFragmentById(R.id.calendar_list_fragment);
        listFragment.listener = new CalendarListFragment.Listener() {
            @Override
            public void onListStateChanged(boolean hidden) {
                quickCreateButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
        };

        listContainer = rootView.findViewById(R.id.ll_calendar_list_fragment);

        calendarView = (CalendarView)rootView.findViewById(R.id.calendarView);

        quickCreateButton = (IconicsImageView)rootView.findViewById(R.id.iv_quick_create_agenda);
        quickCreateButton.setImageDrawable(buildIcon(WhistleIconFont.Icon.ico_calendar_create));
        quickCreateButton.setOnClickListener(this);
        quickCreateButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.requestPermission(permissions, new PermissionActivity.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        permissionGranted = true;
                    }

                    @Override
                    public void onDenied(Context context, List<String> deniedPermissions) {
                        super.onDenied(context, deniedPermissions);
                        permissionGranted = false;
                    }
                });

                if (permissionGranted) {
                    activity.requestPermission(permissions, new PermissionActivity.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            startVoiceInput();
                            voiceInputActive = true;
                            voiceInputLayout.setVisibility(View.VISIBLE);
                            voiceRipple.toggle();
                        }

                        @Override
                        public void onDenied(Context context, List<String> deniedPermissions) {
                            super.onDenied(context, deniedPermissions);
                            permissionGranted = false;
                        }
                    });
                }

                return true;
            }
        });
        quickCreateButton.setOnTouchListener(new View.OnTouchListener() {
            private float downY;
            // Measured in raw pixels, not dp.
            private int touchSlop = 150;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each new press clears the long-press, pending-release and swipe flags and
                // records the start height. This stops an earlier gesture from deciding how this
                // one is handled.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressedLong = false;
                    pendingRelease = false;
                    swipeUp = false;

                    downY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (voiceInputActive) {
                        // The fade-out ends by toggling the ripple back, and the ripple listener
                        // then hides the overlay and stops the voice controller.
                        ObjectAnimator anim_dismiss = ObjectAnimator.ofFloat(voiceWordingLayout, "alpha", 255f, 0f);
                        anim_dismiss.setDuration(200L);
                        anim_dismiss.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                voiceRipple.toggle();
                            }
                        });
                        anim_dismiss.start();
                        // Resets the spread animation to one ring with width 0 and alpha 255, then
                        // invalidates so the next draw starts from that state.
                        if (voiceSpread.spreading) {
                            voiceSpread.spreading = false;
                            voiceSpread.spreadWidths.clear();
                            voiceSpread.alphas.clear();
                            voiceSpread.spreadWidths.add(0);
                            voiceSpread.alphas.add(255);
                            voiceSpread.invalidate();
                        }
                        stopVoiceSpread();

                        // releasing after sliding up past touchSlop does not submit the input
                        float upY = event.getRawY();
                        // Raw Y grows downward, so a finger pressed at 900 and released at 700
                        // gives 200 > 150, and swipeUp is true.
                        swipeUp = downY - upY > touchSlop;

                        // Input is submitted only on a long press released without a swipe up.
                        // Every other release just marks pendingRelease.
                        if (pressedLong && !swipeUp) {
                            submitVoiceInput();
                        } else {
                            pendingRelease = true;
                        }

                        voiceInputActive = false;
                    }
                }

                // Returning false leaves the event unconsumed, so the view's own click and
                // long-click handling still runs.
                return false;
            }
        });
        voiceInputLayout = (RelativeLayout)rootView.findViewById(R.id.rl_voice_input);
        voiceRipple = (RippleView)rootView.findViewById(R.id.rv_anim);
        voiceWordingLayout = (RelativeLayout)rootView.findViewById(R.id.rl_voice_input_wording);
        voiceSpread = (SpreadView)rootView.findViewById(R.id.list_spreadView_voice);

        voiceRipple.rippleListener = new RippleView.OnRippleListener() {
            @Override
            public void onStateChanged(boolean show) {
                // On show, the wording fades in, the button switches to its pressed icon, the
                // spread starts unless it is already running, and recognition begins. On hide, the
                // overlay and icon are restored and the voice controller is stopped.
                if (show) {
                    ObjectAnimator anim_show = ObjectAnimator.ofFloat(voiceWordingLayout, "alpha", 0f, 255f);
                    anim_show.setDuration(200L);
                    anim_show.start();
                    quickCreateButton.setImageDrawable(buildIcon(WhistleIconFont.Icon.ico_calendar_create_pre));

                    if (!voiceSpread.spreading) {
                        voiceSpread.spreading = true;
                        voiceSpread.invalidate();
                    }
                    startVoiceRecognition();
                    com.prirarix.baselib.util.StatUtil.onEvent(statPage, "118", com.prirarix.baselib.util.StatUtil.toParams(statPage.getStatInfo()));
                } else {
                    voiceInputLayout.setVisibility(View.GONE);
                    quickCreateButton.setImageDrawable(buildIcon(WhistleIconFont.Icon.ico_calendar_create));
                    voiceController.stop();
                }
            }
        };

        // Created once and reused, so each toggle adds or removes the same instance and the fields
        // set on it persist.
        monthFragment = new CalendarPanelFragment();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        startTime = calendar.getTimeInMillis();
        // Calendar is lenient, so an overflowing day rolls into the next month. Set on January 20,
        // the date 51 becomes February 20.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 31);
        endTime = calendar.getTimeInMillis();
        listFragment.setTimeRange(startTime, endTime);

        return rootView;
    }

    @Subscribe
    public void onMonthChange(com.prirarix.baselib.widget.calendarview.Calendar calendar) {
        month = calendar.getMonth();
        Calendar shownMonth = Calendar.getInstance();
        shownMonth.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
        titleCheckBox.setText(monthFormat.format(shownMonth.getTime()));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_agenda_list_day) {
            toggleListFragment();
        } else if (view.getId() == R.id.iv_agenda_list_filter) {
            Postcard postcard = ARouter.getInstance().build("/app/calendar/calendarSetting");
            postcard.navigation();

            com.prirarix.baselib.util.StatUtil.onEvent(statPage, "121", com.prirarix.baselib.util.StatUtil.toParams(statPage.getStatInfo()));
        } else if (view.getId() == R.id.tv_calendar_list_today) {
            Calendar calendar = Calendar.getInstance();
            // Broadcasts the current date so subscribers can move to today. The week panel is then
            // scrolled directly, with 1 added to convert the month back to the widget's 1-based
            // form.
            EventBusUtil.getInstance().post(calendar);

            if (monthFragment != null && monthFragment.weekView != null) {
                if (monthFragment.isWeekMode()) {
                    monthFragment.weekView.updateCurrentDate();
                }

                Calendar shownMonth = Calendar.getInstance();
                monthFragment.weekView.scrollToCalendar(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH) + 1, shownMonth.get(Calendar.DATE));
            }
        } else if (view.getId() == R.id.iv_quick_create_agenda) {
            long start;
            if (calendarView != null && listContainer.getVisibility() != View.GONE) {    // 如果界面不是默认状态
                // The start time comes from the week panel's selection in week mode, or from the
                // month calendar otherwise. When the list container is gone, the rounded current
                // time is used instead.
                start = CalendarTimeUtils.getSelectedTime(weekMode ? monthFragment.weekView : calendarView);
            } else {
                start = TimeUtils.roundTime(System.currentTimeMillis());
            }
            Postcard postcard = ARouter.getInstance().build("/app/calendar/createAgenda").withLong("key_calender_start_time", start);
            postcard.navigation();

            com.prirarix.baselib.util.StatUtil.onEvent(statPage, "117", com.prirarix.baselib.util.StatUtil.toParams(statPage.getStatInfo()));
        }
    }

    /**
     * The button is made visible first, whatever state the list last reported. Leaving week mode
     * scrolls the month calendar to the day picked in the week panel before removing it. Entering
     * week mode seeds the panel with the month calendar's selected day.
     */
    private void toggleListFragment() {
        quickCreateButton.setVisibility(View.VISIBLE);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        if (weekMode) {
            com.prirarix.baselib.widget.calendarview.Calendar calendar = monthFragment.weekView.getSelectedCalendar();
            calendarView.scrollToCalendar(calendar.getYear(), calendar.getMonth(), calendar.getDay());

            fragmentTransaction.remove(monthFragment);
            com.prirarix.baselib.util.StatUtil.onEvent(statPage, "120", com.prirarix.baselib.util.StatUtil.toParams(statPage.getStatInfo()));
        } else {
            fragmentTransaction.add(R.id.ll_calendar_list_fragment, monthFragment);
            monthFragment.initialDate = calendarView.getSelectedCalendar();
            com.prirarix.baselib.util.StatUtil.onEvent(statPage, "119", com.prirarix.baselib.util.StatUtil.toParams(statPage.getStatInfo()));
        }

        fragmentTransaction.commit();

        // Flipped after commit so the branch above always acts on the state being left. The day
        // button's selected look mirrors the new mode.
        weekMode = !weekMode;
        dayButton.setSelected(weekMode);
    }

    IconicsDrawable buildIcon(WhistleIconFont.Icon icon) {
        // The tint comes from the theme color state list, so the icon follows the view's state,
        // drawn at 58 dp.
        return new IconicsDrawable(activity).color(getResources().getColorStateList(R.color.app_theme_color)).sizeDp(58).icon(icon);
    }

    @Override
    public final void onShow() {
        super.onShow();

        // A "refresh" string is posted each time the fragment is shown, whether or not a jump to
        // today is pending.
        EventBusUtil.getInstance().post("refresh");

        if (pendingRefresh) {
            pendingRefresh = false;
            refreshToday();
        }
    }

    public final void refreshToday() {
        // Leaves week mode first, so the today event lands on the month calendar rather than the
        // removed week panel.
        if (weekMode) {
            toggleListFragment();
        }

        Calendar calendar = Calendar.getInstance();
        EventBusUtil.getInstance().post(calendar);
    }
}
