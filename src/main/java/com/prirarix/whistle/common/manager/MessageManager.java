/*
 * Static helpers around the IM chat manager: one adds the sender's user JSON to a message, one
 * builds an announcement text message for a group, and one sends a message.
 */
package com.prirarix.whistle.common.manager;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.WhistleUtils;

/** Builds and sends the app's own chat messages. */
public class MessageManager {

	/** Puts the sender's own info ("user_info") on a message, so the receiver can show who sent it. */
	public static void fillMessageAttributes(EMMessage message) {
		// The current user is serialised to JSON with the shared Gson; a null user yields the text
		// "null".
		message.setAttribute("user_info", WhistleUtils.gson.toJson(WhistleApplication.getInstance().getCurrentUser()));
	}

	/** A group chat message telling the group about a new announcement: its title and text, with its id. */
	public static EMMessage createAnnounceMessage(String announceId, String title, String content, String groupId) {
		// The body is the title, a newline, then the content, e.g. "Exam" and "Bring pens" give
		// "Exam\nBring pens"; groupId is the receiver.
		EMMessage message = EMMessage.createTxtSendMessage(title + "\n" + content, groupId);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setAttribute("announce_id", announceId);
		return message;
	}

	public static void sendMessage(EMMessage message) {
		// Sends the message as given, without adding user_info; call fillMessageAttributes first
		// when that attribute is wanted.
		EMClient.getInstance().chatManager().sendMessage(message);
	}
}
