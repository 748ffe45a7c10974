/*
 * Compares app ids by length first, then lexically. For digit strings without leading zeros this
 * equals numeric order: "9" against "10" gives -1 from the length step alone.
 */
package com.prirarix.whistle.module.appcenter.util;

import com.prirarix.whistle.common.entity.AppBean;

import java.util.Comparator;

/**
 * Orders apps by id, shorter ids first so that "9" comes before "10" (the order the school lists
 * them in), so an app taken out of my apps goes back to its place among the others.
 */
public final class AppSortComparator implements Comparator<AppBean> {
    @Override
    public int compare(AppBean a, AppBean b) {
        int byLength = Integer.compare(a.getApp_id().length(), b.getApp_id().length());
        return byLength != 0 ? byLength : a.getApp_id().compareTo(b.getApp_id());
    }
}
