// Stand-in for the Hyphenate IM SDK: a message with its body, its extra attributes and its state.
// Parcelled by its id: the copy read back is the message the chat manager holds under that id.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Parcelable {
    /**
     * This stub has no ChatRoom type, which the SDK's ChatType also has, so every message here is
     * either a one-to-one chat or a group chat.
     */
    public enum ChatType {
        Chat, GroupChat
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    /**
     * Only three types exist in this stub, while the SDK's Type also has others such as VIDEO,
     * LOCATION, FILE and CMD, so messages of those kinds cannot be built or seeded here.
     */
    public enum Type {
        TXT, IMAGE, VOICE
    }

    private static final int ATTRIBUTE_NOT_FOUND = 1;

    String msgId = UUID.randomUUID().toString();
    final Type type;
    EMMessageBody body;
    String from;
    String to;
    Direct direct;
    ChatType chatType = ChatType.Chat;
    volatile Status status = Status.CREATE;
    long msgTime = System.currentTimeMillis();
    boolean acked;
    boolean listened;
    boolean unread;
    EMCallBack callback;
    private final Map<String, Object> attributes = new HashMap<>();

    EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMClient.getInstance().getCurrentUser();
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage message = createSendMessage(Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.setTo(to);
        return message;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The other side of a one-to-one chat: the receiver of a sent message, else the sender. */
    public String getUserName() {
        return direct == Direct.SEND ? to : from;
    }

    String conversationId() {
        return chatType == ChatType.GroupChat ? to : getUserName();
    }

    public Direct direct() {
        return direct;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Status status() {
        return status;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public boolean isAcked() {
        return acked;
    }

    public void setAcked(boolean acked) {
        this.acked = acked;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    /** The extra attributes themselves, e.g. to copy them onto a forwarded message. */
    public Map<String, Object> ext() {
        return attributes;
    }

    /**
     * This stub has setters only for int and String values, while the SDK also has setAttribute
     * overloads for boolean, long, JSONObject and JSONArray, so JSON values get into the map here
     * only through ext() or a seeded message.
     */
    public void setAttribute(String name, int value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public int getIntAttribute(String name) throws HyphenateException {
        Object value = attributes.get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        throw notFound(name, "int");
    }

    public int getIntAttribute(String name, int defaultValue) {
        try {
            return getIntAttribute(name);
        } catch (HyphenateException e) {
            return defaultValue;
        }
    }

    public String getStringAttribute(String name) throws HyphenateException {
        Object value = attributes.get(name);
        if (value instanceof String) {
            return (String) value;
        }
        throw notFound(name, "string");
    }

    public String getStringAttribute(String name, String defaultValue) {
        try {
            return getStringAttribute(name);
        } catch (HyphenateException e) {
            return defaultValue;
        }
    }

    /** A JSON object, also when it was stored as its text. */
    public JSONObject getJSONObjectAttribute(String name) throws HyphenateException {
        Object value = attributes.get(name);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        try {
            if (value instanceof String) {
                return new JSONObject((String) value);
            }
        } catch (JSONException e) {
            // not JSON text: reported as not found below
        }
        throw notFound(name, "JSON object");
    }

    /** A JSON array, also when it was stored as its text. */
    public JSONArray getJSONArrayAttribute(String name) throws HyphenateException {
        Object value = attributes.get(name);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        try {
            if (value instanceof String) {
                return new JSONArray((String) value);
            }
        } catch (JSONException e) {
            // not JSON text: reported as not found below
        }
        throw notFound(name, "JSON array");
    }

    private HyphenateException notFound(String name, String kind) {
        return new HyphenateException(ATTRIBUTE_NOT_FOUND, "no " + kind + " attribute " + name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
    }

    public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel source) {
            return EMClient.getInstance().chatManager().getMessage(source.readString());
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
