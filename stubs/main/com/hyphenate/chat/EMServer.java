/*
 * Stand-in for the Hyphenate IM SDK's server, kept in memory (no such class in the SDK): the
 * users, the groups and the signed-in user's messages. seed() loads them from JSON for tests and
 * tries; deliver(), destroyGroup() and removeUserFromGroup() are what other users do, arriving on
 * the main thread; setConnected(false) makes calls that reach the server fail.
 *
 * Seed JSON (every key but "from"/"to" of a message, "id"/"owner" of a group may be left out):
 * {
 *   "currentUser": "u1",                      the signed-in user
 *   "users": ["u1", "u2", "admin"],           who may be sent to
 *   "groups": [{"id": "g1", "name": "Class 1", "owner": "u2", "admins": ["u3"], "members": ["u1"]}],
 *   "messages": [{
 *     "id": "m1", "from": "u2", "to": "u1",   a group id as "to" makes it a group message
 *     "time": 1700000000000,                   ms; default now
 *     "type": "TXT",                           TXT (default), IMAGE or VOICE
 *     "text": "hello",                         TXT
 *     "localUrl": "/path", "remoteUrl": "http://127.0.0.1/x.png",   IMAGE, VOICE
 *     "thumbnail": "/path/thumb.png",          IMAGE
 *     "length": 12,                            VOICE, seconds
 *     "status": "SUCCESS",                     SUCCESS (default), FAIL, INPROGRESS, CREATE
 *     "unread": true, "acked": false, "listened": false,   unread defaults to true when received
 *     "attributes": {"msg_type": 0, "user_info": {"name": "Li"}, "action_info": [...]}
 *   }]
 * }
 * A message is sent when "from" is the current user, else received; messages that neither come
 * from nor go to the current user or one of their groups are not kept. deliver() takes one
 * message in the same form.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EMServer {
    static final int NETWORK_ERROR = 2;
    static final int USER_NOT_FOUND = 204;
    static final int MESSAGE_INVALID = 500;
    static final int GROUP_INVALID_ID = 600;
    static final int GROUP_PERMISSION_DENIED = 603;

    private static final Set<String> users = new HashSet<>();
    private static final Map<String, EMGroup> groups = new HashMap<>();
    private static volatile boolean connected = true;

    private EMServer() {
    }

    /** Replaces the users, groups, conversations and current user with the JSON's. */
    public static void seed(InputStream json) throws IOException {
        EMClient client = EMClient.getInstance();
        try {
            JSONObject root = new JSONObject(new String(json.readAllBytes(), StandardCharsets.UTF_8));
            clear();
            client.currentUser = root.optString("currentUser", null);
            users.addAll(strings(root.optJSONArray("users")));
            JSONArray groupArray = root.optJSONArray("groups");
            for (int i = 0; groupArray != null && i < groupArray.length(); i++) {
                JSONObject g = groupArray.getJSONObject(i);
                EMGroup group = new EMGroup(g.getString("id"), g.optString("name", ""), g.getString("owner"),
                        strings(g.optJSONArray("admins")), strings(g.optJSONArray("members")));
                groups.put(group.getGroupId(), group);
                if (group.has(client.currentUser)) {
                    client.groupManager().localGroups.put(group.getGroupId(), group.copy());
                }
            }
            JSONArray messageArray = root.optJSONArray("messages");
            for (int i = 0; messageArray != null && i < messageArray.length(); i++) {
                EMMessage message = parse(messageArray.getJSONObject(i));
                if (concernsCurrentUser(message)) {
                    client.chatManager().store(message);
                }
            }
        } catch (JSONException e) {
            throw new IOException("bad IM seed: " + e.getMessage(), e);
        }
    }

    /** Forgets all data and the registered listeners. */
    public static void reset() {
        clear();
        EMClient.getInstance().chatManager().listeners.clear();
        EMClient.getInstance().groupManager().listeners.clear();
    }

    public static void setConnected(boolean isConnected) {
        connected = isConnected;
    }

    /**
     * A message (in the seed's form) arrives: when it is for the current user or one of their
     * groups, it is stored and the message listeners are told, on the main thread.
     */
    public static void deliver(String json) {
        final EMMessage message;
        try {
            message = parse(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad IM message: " + e.getMessage(), e);
        }
        EMClient.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!concernsCurrentUser(message)) {
                    return;
                }
                EMChatManager chatManager = EMClient.getInstance().chatManager();
                chatManager.store(message);
                for (EMMessageListener listener : chatManager.listeners) {
                    listener.onMessageReceived(Collections.singletonList(message));
                }
            }
        });
    }

    /** The group's owner destroys it; on the main thread its members' listeners are told. */
    public static void destroyGroup(final String groupId) {
        EMClient.runOnMain(new Runnable() {
            @Override
            public void run() {
                EMGroup group = groups.remove(groupId);
                EMGroupManager groupManager = EMClient.getInstance().groupManager();
                groupManager.localGroups.remove(groupId);
                if (group != null && group.has(EMClient.getInstance().getCurrentUser())) {
                    for (EMGroupChangeListener listener : groupManager.listeners) {
                        listener.groupDestroyed(groupId, group.getGroupName());
                    }
                }
            }
        });
    }

    /** An admin removes a member or admin; on the main thread, when it is the current user, the listeners are told. */
    public static void removeUserFromGroup(final String groupId, final String user) {
        EMClient.runOnMain(new Runnable() {
            @Override
            public void run() {
                EMGroup group = groups.get(groupId);
                if (group == null || !group.has(user) || group.getOwner().equals(user)) {
                    return;
                }
                group.remove(user);
                EMGroupManager groupManager = EMClient.getInstance().groupManager();
                EMGroup local = groupManager.localGroups.get(groupId);
                if (local != null) {
                    local.remove(user);
                }
                if (user.equals(EMClient.getInstance().getCurrentUser())) {
                    groupManager.localGroups.remove(groupId);
                    for (EMGroupChangeListener listener : groupManager.listeners) {
                        listener.userRemoved(groupId, group.getGroupName());
                    }
                }
            }
        });
    }

    static void checkConnected() throws HyphenateException {
        if (!connected) {
            throw new HyphenateException(NETWORK_ERROR, "not connected to the IM server");
        }
    }

    static EMGroup group(String groupId) throws HyphenateException {
        checkConnected();
        EMGroup group = groups.get(groupId);
        if (group == null) {
            throw new HyphenateException(GROUP_INVALID_ID, "no group " + groupId);
        }
        return group;
    }

    /** Takes a sent message when its receiver is a known user, or a group its sender belongs to. */
    static void accept(EMMessage message) throws HyphenateException {
        if (message.chatType == EMMessage.ChatType.GroupChat) {
            if (!group(message.to).has(message.from)) {
                throw new HyphenateException(GROUP_PERMISSION_DENIED, message.from + " is not in group " + message.to);
            }
        } else {
            checkConnected();
            if (!users.contains(message.to)) {
                throw new HyphenateException(USER_NOT_FOUND, "no user " + message.to);
            }
        }
    }

    private static void clear() {
        EMClient client = EMClient.getInstance();
        users.clear();
        groups.clear();
        connected = true;
        client.currentUser = null;
        client.chatManager().conversations.clear();
        client.groupManager().localGroups.clear();
    }

    private static boolean concernsCurrentUser(EMMessage message) {
        String user = EMClient.getInstance().getCurrentUser();
        if (message.chatType == EMMessage.ChatType.GroupChat) {
            EMGroup group = groups.get(message.to);
            return group != null && group.has(user);
        }
        return user != null && (user.equals(message.from) || user.equals(message.to));
    }

    private static EMMessage parse(JSONObject json) throws JSONException {
        String from = json.getString("from");
        EMMessage.Type type = EMMessage.Type.valueOf(json.optString("type", "TXT"));
        boolean sent = from.equals(EMClient.getInstance().getCurrentUser());
        EMMessage message = new EMMessage(type, sent ? EMMessage.Direct.SEND : EMMessage.Direct.RECEIVE);
        message.msgId = json.optString("id", message.msgId);
        message.from = from;
        message.to = json.getString("to");
        message.chatType = groups.containsKey(message.to) ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat;
        message.msgTime = json.optLong("time", message.msgTime);
        message.status = EMMessage.Status.valueOf(json.optString("status", "SUCCESS"));
        message.unread = json.optBoolean("unread", !sent);
        message.acked = json.optBoolean("acked");
        message.listened = json.optBoolean("listened");
        String localUrl = json.optString("localUrl", "");
        String remoteUrl = json.optString("remoteUrl", "");
        if (type == EMMessage.Type.TXT) {
            message.addBody(new EMTextMessageBody(json.optString("text", "")));
        } else if (type == EMMessage.Type.IMAGE) {
            message.addBody(new EMImageMessageBody(localUrl, remoteUrl, json.optString("thumbnail", "")));
        } else {
            message.addBody(new EMVoiceMessageBody(localUrl, remoteUrl, json.optInt("length")));
        }
        JSONObject attributes = json.optJSONObject("attributes");
        if (attributes != null) {
            for (Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                message.ext().put(key, attributes.get(key));
            }
        }
        return message;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> strings = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            strings.add(array.getString(i));
        }
        return strings;
    }
}
