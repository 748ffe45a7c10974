/*
 * Singleton that gives the chat UI the application context, which BaseApplication stores in its
 * onCreate; before that the context is null.
 */
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.prirarix.baselib.BaseApplication;

/**
 * The chat UI kit's entry: the application context it works in.
 */
public class EaseUI {
    private static final EaseUI instance = new EaseUI();

    public static EaseUI getInstance() {
        return instance;
    }

    public Context getContext() {
        return BaseApplication.getContext();
    }
}
