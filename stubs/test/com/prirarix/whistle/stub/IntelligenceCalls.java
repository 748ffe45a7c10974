// Stand-in for the school service's intelligence (AI service) calls, computed from the seeded
// "intelligence" data: get delivers the welcome text, tips lists the questions whose text holds the
// term, search (by term) and answer (by answerId) deliver the matching question's answer to the user
// as a knowledge card message from "admin" through the IM stand-in.
package com.prirarix.whistle.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMServer;

import java.util.Locale;

final class IntelligenceCalls {

	static void register(SchoolService s) {
		s.on("intelligence", "get", (p, sv) -> {
			deliver(text(sv.data.getAsJsonObject("intelligence").get("welcome").getAsString()));
			return new JsonObject();
		});
		s.on("intelligence", "tips", (p, sv) -> {
			JsonArray tips = new JsonArray();
			for (JsonElement q : questions(sv)) {
				if (matches(q, p.get("term"))) {
					JsonObject tip = new JsonObject();
					tip.add("id", q.getAsJsonObject().get("id"));
					tip.add("standard_question", q.getAsJsonObject().get("standard_question"));
					tips.add(tip);
				}
			}
			return tips;
		});
		s.on("intelligence", "search", (p, sv) -> {
			for (JsonElement q : questions(sv)) {
				if (matches(q, p.get("term"))) {
					return card(q.getAsJsonObject());
				}
			}
			throw new SchoolService.ApiException(404, "no answer for " + p.get("term"));
		});
		s.on("intelligence", "answer", (p, sv) -> {
			for (JsonElement q : questions(sv)) {
				if (q.getAsJsonObject().get("id").getAsString().equals(p.get("answerId"))) {
					return card(q.getAsJsonObject());
				}
			}
			throw new SchoolService.ApiException(404, "no question " + p.get("answerId"));
		});
	}

	private static JsonArray questions(SchoolService sv) {
		return sv.data.getAsJsonObject("intelligence").getAsJsonArray("questions");
	}

	private static boolean matches(JsonElement question, String term) {
		return term != null && !term.isEmpty() && question.getAsJsonObject().get("standard_question").getAsString()
				.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT));
	}

	private static JsonObject text(String text) {
		JsonObject message = new JsonObject();
		message.addProperty("from", "admin");
		message.addProperty("to", EMClient.getInstance().getCurrentUser());
		message.addProperty("text", text);
		return message;
	}

	/** Delivers the question's answer as a knowledge card; the data is its es_id. */
	private static String card(JsonObject question) {
		JsonObject message = text(question.get("standard_question").getAsString());
		JsonObject attributes = new JsonObject();
		attributes.add("action_info", question.get("answer"));
		attributes.addProperty("feedback", 1);
		attributes.addProperty("es_id", "es_" + question.get("id").getAsString());
		message.add("attributes", attributes);
		deliver(message);
		return "es_" + question.get("id").getAsString();
	}

	private static void deliver(JsonObject message) {
		EMServer.deliver(message.toString());
	}
}
