// Stand-in for the Hyphenate IM SDK: a group with its owner, admins and other members.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub keeps only the id, name, owner, admins and members, while the SDK's EMGroup also gives
 * a description, a member count and other settings.
 */
public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final String owner;
    private final List<String> adminList;
    private final List<String> members;

    EMGroup(String groupId, String groupName, String owner, List<String> adminList, List<String> members) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
        this.adminList = new ArrayList<>(adminList);
        this.members = new ArrayList<>(members);
    }

    EMGroup copy() {
        return new EMGroup(groupId, groupName, owner, adminList, members);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getAdminList() {
        return new ArrayList<>(adminList);
    }

    /** The members who are neither the owner nor an admin. */
    public List<String> getMembers() {
        return new ArrayList<>(members);
    }

    boolean has(String user) {
        return owner.equals(user) || adminList.contains(user) || members.contains(user);
    }

    void remove(String user) {
        adminList.remove(user);
        members.remove(user);
    }
}
