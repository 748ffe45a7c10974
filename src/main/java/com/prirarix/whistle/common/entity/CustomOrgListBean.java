/*
 * Wraps a list of GroupInfo, which declares no fields; the list is null until filled.
 */
package com.prirarix.whistle.common.entity;

import java.util.List;

public class CustomOrgListBean {
    private List<GroupInfo> group_info;

    public List<GroupInfo> getGroup_info() { return group_info; }

    public static class GroupInfo {
    }
}
