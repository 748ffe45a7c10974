/*
 * Pairs a page of org users, the member count and the group announcement with the caller's paging
 * and search values. offset, limit and searchStr have setters only; the other fields have getters
 * only.
 */
package com.prirarix.whistle.common.entity;

import java.util.ArrayList;
import java.util.List;

public class OrgTreeBean {
    /**
     * Created empty, so getUser returns a list until the field is replaced.
     */
    private List<OrgUserBean> user = new ArrayList<>();
    private int userMemberCount;
    private String groupAnnounce;
    private int offset;
    private int limit;
    private String searchStr;

    public List<OrgUserBean> getUser() { return user; }
    public int getUserMemberCount() { return userMemberCount; }
    public String getGroupAnnounce() { return groupAnnounce; }
    public void setOffset(int offset) { this.offset = offset; }
    public void setLimit(int limit) { this.limit = limit; }
    public void setSearchStr(String searchStr) { this.searchStr = searchStr; }
}
