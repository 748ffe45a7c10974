// Stand-in for the Hyphenate IM SDK: the signed-in user's local copies of their groups, fetching
// groups from the in-memory server (EMServer), and the listeners told of group events.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    final Map<String, EMGroup> localGroups = new HashMap<>();
    final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    /** The local copy of a group the user belongs to, or null. */
    public EMGroup getGroup(String groupId) {
        return localGroups.get(groupId);
    }

    /** The server's group; the local copy is renewed with it when the user belongs to it. */
    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        EMGroup group = EMServer.group(groupId).copy();
        if (group.has(EMClient.getInstance().getCurrentUser())) {
            localGroups.put(groupId, group);
        }
        return group;
    }

    /**
     * Up to pageSize of the group's members (owner and admins not among them) that follow the
     * member named by cursor, from the first when cursor is empty.
     */
    public List<String> fetchGroupMembers(String groupId, String cursor, int pageSize) throws HyphenateException {
        List<String> members = EMServer.group(groupId).getMembers();
        int start = cursor == null || cursor.isEmpty() ? 0 : members.indexOf(cursor) + 1;
        return members.subList(start, Math.min(members.size(), start + pageSize));
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }
}
