package com.prirarix.whistle.module.appcenter.util;

import com.prirarix.whistle.common.entity.AppBean;

import java.util.Comparator;

/**
 * Orders apps by their numeric id, the order the school lists them in, so an app taken out of my
 * apps goes back to its place among the others.
 */
public final class AppSortComparator implements Comparator<AppBean> {
    @Override
    public int compare(AppBean a, AppBean b) {
        return Long.compare(Long.parseLong(a.getApp_id()), Long.parseLong(b.getApp_id()));
    }
}
