/*
 * Carries the notice from an app visit; needShowAlert is false when it is null or empty.
 */
package com.prirarix.whistle.common.entity;

public class AppPVBean {
    private String notice;

    public String getNotice() { return notice; }

    /** The service sends a notice only when the visit is refused (e.g. the ip is not allowed); it is shown as an alert. */
    public boolean needShowAlert() { return notice != null && notice.length() > 0; }
}
