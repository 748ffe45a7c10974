/*
 * showApps replaces both lists at once, showToast shows a message, and onSaved signals a finished
 * save.
 */
package com.prirarix.whistle.module.appcenter.view;

import com.prirarix.whistle.common.entity.AppBean;

import java.util.List;

/**
 * What MyAppManagerPresenter and SaveCallback drive: the two app lists, toasts and the end of a save.
 */
public interface AppCenterView {
    void showApps(List<AppBean> mainApps, List<AppBean> otherApps);

    void showToast(String text);

    void onSaved();
}
