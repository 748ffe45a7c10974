/*
 * Every read and save goes through all(), which parses the whole stored list. load() filters and
 * sorts a copy of it, and save() appends this agenda and writes the whole list back.
 */
package com.prirarix.calendar.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An agenda kept on the device: the list of all agendas is stored as JSON in preferences.
 */
public class AgendaBean {

    private static final String PREFS = "calendar_agendas";
    private static final String KEY = "agendas";

    public String title;
    public long startTime;

    public AgendaBean(String title, long startTime) {
        this.title = title;
        this.startTime = startTime;
    }

    private static List<AgendaBean> all(SharedPreferences preferences) {
        // A missing key reads as "[]", an empty list, so the first save starts from nothing.
        return new Gson().fromJson(preferences.getString(KEY, "[]"), new TypeToken<List<AgendaBean>>() {}.getType());
    }

    /** The agendas starting in [from, to), earliest first. */
    public static List<AgendaBean> load(Context context, long from, long to) {
        List<AgendaBean> agendas = new ArrayList<>();
        for (AgendaBean agenda : all(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE))) {
            // The range is half-open: with from = 1000 and to = 2000, a start of 1000 is taken and
            // a start of 2000 is not.
            if (agenda.startTime >= from && agenda.startTime < to) {
                agendas.add(agenda);
            }
        }
        // Collections.sort is stable, so agendas with the same start time keep their stored order.
        Collections.sort(agendas, new Comparator<AgendaBean>() {
            @Override
            public int compare(AgendaBean a, AgendaBean b) {
                return Long.compare(a.startTime, b.startTime);
            }
        });
        return agendas;
    }

    public void save(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        List<AgendaBean> agendas = all(preferences);
        // Appends without looking for an equal entry, so saving the same agenda twice stores two
        // copies.
        agendas.add(this);
        preferences.edit().putString(KEY, new Gson().toJson(agendas)).apply();
    }
}
