/*
 * A UserBean plus an org name, a title and whether the user manages the group.
 */
package com.prirarix.whistle.common.entity;

public class OrgUserBean extends UserBean {
    private String org_name;
    private String title;
    private boolean groupManager;

    public String getOrg_name() { return org_name; }
    public String getTitle() { return title; }
    public boolean isGroupManager() { return groupManager; }
}
