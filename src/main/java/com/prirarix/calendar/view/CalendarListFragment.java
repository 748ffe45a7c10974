/*
 * Lists the agendas between startTime and endTime as "MM-dd HH:mm  title" rows, and rebuilds the
 * list whenever the range is set or the string "refresh" arrives on the event bus. The fragment
 * joins the bus in onCreate and leaves it in onDestroy, so a refresh can reach it while it has no
 * view. In that case load returns at once, because the adapter only exists after onCreateView. The
 * rule that drops agendas already begun is read again from CalendarSettingActivity on every load.
 */
package com.prirarix.calendar.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prirarix.baselib.util.EventBusUtil;
import com.prirarix.calendar.model.AgendaBean;

import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The agendas of a time range, reloaded on each "refresh" on the bus; the setting screen's filter
 * can leave out those already begun.
 */
public class CalendarListFragment extends Fragment {

    public interface Listener {
        void onListStateChanged(boolean hidden);
    }

    /**
     * Told when the fragment manager shows or hides this fragment; it may stay null.
     */
    public Listener listener;
    private ArrayAdapter<String> adapter;
    /**
     * Millisecond bounds passed to AgendaBean.load; both stay 0 until setTimeRange is called.
     */
    private long startTime;
    private long endTime;
    private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtil.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // A setTimeRange made before the view existed only stored the range, so the new adapter is
        // filled here.
        load();
        return listView;
    }

    @Override
    public void onDestroy() {
        EventBusUtil.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Safe to call before the view exists: the range is kept and the load in onCreateView shows
     * it.
     */
    public void setTimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        load();
    }

    @Subscribe
    public void onRefresh(String event) {
        // Any other string posted on the bus is ignored.
        if ("refresh".equals(event)) {
            load();
        }
    }

    private void load() {
        if (adapter == null) {
            return;
        }
        boolean hidePast = CalendarSettingActivity.hidePast(getContext());
        long now = System.currentTimeMillis();
        // Cleared first, so each load replaces the rows instead of adding to them.
        adapter.clear();
        for (AgendaBean agenda : AgendaBean.load(getContext(), startTime, endTime)) {
            // An agenda is kept when the filter is off or when it starts at or after now. At 10:00
            // with the filter on, a 09:30 agenda is dropped and a 10:00 one is kept.
            if (!hidePast || agenda.startTime >= now) {
                adapter.add(format.format(new Date(agenda.startTime)) + "  " + agenda.title);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (listener != null) {
            listener.onListStateChanged(hidden);
        }
    }
}
