package com.prirarix.whistle.common.manager;

import com.hyphenate.chat.EMMessage;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.WhistleUtils;

/** The app's side of IM messages. */
public class MessageManager {

	/** Puts the sender's own info ("user_info") on a message, so the receiver can show who sent it. */
	public static void fillMessageAttributes(EMMessage message) {
		message.setAttribute("user_info", WhistleUtils.gson.toJson(WhistleApplication.getInstance().getCurrentUser()));
	}
}
