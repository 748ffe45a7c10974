/*
 * Lets the user name an agenda at a given start time and saves it as an AgendaBean. The start time
 * comes from the "key_calender_start_time" extra. Without that extra, the current time passed
 * through TimeUtils.roundTime is used. A prefilled title can come from KEY_TITLE.
 */
package com.prirarix.calendar.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prirarix.baselib.util.TimeUtils;
import com.prirarix.calendar.R;
import com.prirarix.calendar.model.AgendaBean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A new agenda: a title for the start time it was opened with.
 */
@Route(path = "/app/calendar/createAgenda")
public class CreateAgendaActivity extends Activity {

    /**
     * Extra that holds a title to prefill; when it is absent the field starts empty.
     */
    public static final String KEY_TITLE = "key_calender_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_activity_create_agenda);
        // Final, so the save listener uses the same start time that the screen shows.
        final long startTime = getIntent().getLongExtra("key_calender_start_time", TimeUtils.roundTime(System.currentTimeMillis()));
        final EditText titleView = (EditText) findViewById(R.id.et_agenda_title);
        titleView.setText(getIntent().getStringExtra(KEY_TITLE));
        ((TextView) findViewById(R.id.tv_agenda_start_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(startTime)));
        findViewById(R.id.btn_agenda_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleView.getText().toString().trim();
                // A blank or whitespace-only title does nothing: nothing is saved and the screen
                // stays open.
                if (!title.isEmpty()) {
                    new AgendaBean(title, startTime).save(CreateAgendaActivity.this);
                    // Closes after saving without setting a result.
                    finish();
                }
            }
        });
    }
}
