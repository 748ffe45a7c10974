/*
 * Keeps one boolean, "hide_past", in the private "calendar_setting" preferences. The checkbox here
 * edits it and hidePast reads it, and both default to false. Agendas are therefore shown in full
 * until the box is first checked.
 */
package com.prirarix.calendar.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prirarix.calendar.R;

/**
 * The agenda list's filter: whether agendas that have already begun are left out.
 */
@Route(path = "/app/calendar/calendarSetting")
public class CalendarSettingActivity extends Activity {

    private static final String PREFS = "calendar_setting";
    private static final String KEY_HIDE_PAST = "hide_past";

    /**
     * Package-private reader that the agenda list calls on every load. A change shows at the
     * list's next load, not at once.
     */
    static boolean hidePast(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_HIDE_PAST, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_activity_setting);
        final SharedPreferences preferences = getSharedPreferences(PREFS, MODE_PRIVATE);
        CheckBox hidePast = (CheckBox) findViewById(R.id.cb_calendar_hide_past);
        // The check state is set before the listener is attached, so the initial setChecked does
        // not write back.
        hidePast.setChecked(preferences.getBoolean(KEY_HIDE_PAST, false));
        hidePast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply writes to disk in the background, but the in-memory preferences change at
                // once, so the next hidePast already sees the new value.
                preferences.edit().putBoolean(KEY_HIDE_PAST, isChecked).apply();
            }
        });
    }
}
