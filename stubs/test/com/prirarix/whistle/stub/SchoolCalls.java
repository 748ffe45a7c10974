// Stand-in for the school web service's calls that HttpApiClient makes: notices, users, apps and cards,
// organisation and custom groups, the cloud index and school configuration, gifts and the QR code.
// Every answer is computed from the request and the data seeded from school.json; "me" is the signed-in user.
package com.prirarix.whistle.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.prirarix.whistle.stub.SchoolService.ApiException;
import com.prirarix.whistle.stub.SchoolService.Handler;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.function.Predicate;

final class SchoolCalls {

	private final SchoolService s;

	private SchoolCalls(SchoolService s) {
		this.s = s;
	}

	static void register(SchoolService service) {
		new SchoolCalls(service).register();
	}

	private void on(String m, String a, Handler handler) {
		s.on(m, a, (p, sv) -> {
			synchronized (sv.data) {
				return handler.handle(p, sv);
			}
		});
	}

	private void register() {
		// notices
		on("authority", "sendAuthMsgInfo", (p, sv) -> {
			String receivers = p.getOrDefault("recv_auth_user_list", "");
			if (receivers.isEmpty()) {
				throw new ApiException(40001, "no receiver");
			}
			users(numbers(receivers), "id");
			String sendTime = p.getOrDefault("send_time", "");
			JsonObject n = obj("msg_id", String.valueOf(5001 + list("notices").size()),
					"msg_type", "notice".equals(p.get("type")) ? 1 : 2, "send_uid", p.get(""),
					"title", p.getOrDefault("title", ""), "msg_content", p.getOrDefault("msg_content", ""),
					"send_time", sendTime.matches("\\d+") ? Long.parseLong(sendTime) : now(), "create_time", now(),
					"is_receipt", number(p.get("is_receipt")), "receipt_opt_json", p.getOrDefault("receipt_opt_json", ""),
					"is_authoritative", number(p.get("is_authoritative")), "receivers", numbers(receivers),
					"read_users", new JsonArray(), "fail_sms", new JsonArray());
			list("notices").add(n);
			return msgInfo(n);
		});
		on("orginfo", "getMsgInfo", (p, sv) -> msgInfo(find("notices", "msg_id", p.get("msg_id"))));
		on("orginfo", "setMsgReadState", (p, sv) -> {
			JsonArray read = find("notices", "msg_id", p.get("msg_id")).getAsJsonArray("read_users");
			if (!read.contains(s.data.get("me"))) {
				read.add(s.data.get("me"));
			}
			return read.size();
		});
		on("notice", "getFailSMSList", (p, sv) ->
				tree(users(find("notices", "msg_id", p.get("msg_id")).getAsJsonArray("fail_sms"), "id"), p, null));
		// users
		on("user", "setClientId", (p, sv) -> {
			JsonObject user = find("users", "student_number", p.get("student_number"));
			user.addProperty("client_id", p.get("client_id"));
			user.addProperty("os_type", p.get("os_type"));
			return p.get("client_id");
		});
		on("orginfo", "getUserInfo", (p, sv) -> {
			return obj("user_info", find("users", "id", p.get("otheraid")), "my_info", me());
		});
		on("orginfo", "setUserInfo", (p, sv) -> {
			JsonObject changes = JsonParser.parseString(p.get("param")).getAsJsonObject();
			for (String key : changes.keySet()) {
				if (!Arrays.asList("name", "head", "sex").contains(key)) {
					throw new ApiException(40002, "cannot change " + key);
				}
				me().add(key, changes.get(key));
			}
			return String.join(",", changes.keySet());
		});
		on("orginfo", "reSendMsgInfo", (p, sv) -> {
			for (String key : new String[]{"client_id", "client_id_ex", "ip_addr", "ap_bssid", "os_type"}) {
				me().addProperty(key, p.get(key));
			}
			return obj("unread", filter(list("notices"), n -> n.getAsJsonArray("receivers").contains(s.data.get("me"))
					&& !n.getAsJsonArray("read_users").contains(s.data.get("me"))).size());
		});
		on("user", "checkCasService", (p, sv) -> {
			JsonObject user = find("users", "student_number", p.get("student_number"));
			JsonArray tickets = new JsonArray();
			for (JsonElement service : list("cas_services")) {
				tickets.add(obj("service", service, "tgt", "TGT-" + next("tgt_seq") + "-" + p.get("student_number")));
			}
			user.add("tgtinfo", tickets);
			return obj("tgtinfo", tickets, "pword", user.get("pword"));
		});
		// apps
		on("app", "detail", (p, sv) -> find("apps", "app_id", p.get("app_id")));
		on("collection", "list", (p, sv) -> {
			long begin = Long.parseLong(p.get("begin_time"));
			return obj("collection", obj("main_data", page(apps(list("favorites")), p),
					"list_data", filter(list("apps"), a -> a.get("add_time").getAsLong() <= begin)));
		});
		on("comment", "list", (p, sv) -> {
			find("apps", "app_id", p.get("app_id"));
			JsonArray all = filter(list("comments"), c -> c.get("app_id").getAsString().equals(p.get("app_id")));
			return obj("list", page(all, p), "total", all.size());
		});
		on("app", "search", (p, sv) -> {
			String type = p.getOrDefault("list_type", "");
			JsonArray found = filter(list("apps"), a -> a.get("app_name").getAsString().contains(p.get("name"))
					&& (type.isEmpty() || "0".equals(type) || a.get("category").getAsString().equals(type)));
			return obj("main_data", filter(found, a -> list("favorites").contains(a.get("app_id"))), "list_data", found);
		});
		on("app", "setAppPV", (p, sv) -> {
			JsonObject app = find("apps", "app_id", p.get("app_id"));
			if (app.has("disabled")) {
				throw new ApiException(60082, "app disabled");
			}
			app.addProperty("pv", (app.has("pv") ? app.get("pv").getAsInt() : 0) + 1);
			return obj("pv", app.get("pv"), "notice", app.get("ip_notice"));
		});
		on("app", "collectCard", (p, sv) -> {
			JsonArray cards = list("cards").deepCopy();
			cards.asList().sort(Comparator.comparingInt(c -> c.getAsJsonObject().get("sort").getAsInt()));
			for (JsonElement card : cards) {
				card.getAsJsonObject().add("app", find("apps", "app_id", card.getAsJsonObject().get("app_id").getAsString()));
			}
			return obj("card_list", cards);
		});
		on("app", "addCard", (p, sv) -> {
			find("apps", "app_id", p.get("app_id"));
			list("cards").asList().removeIf(c -> c.getAsJsonObject().get("app_id").getAsString().equals(p.get("app_id")));
			list("cards").add(obj("app_id", p.get("app_id"), "sort", number(p.get("sort"))));
			return null;
		});
		on("app", "delCard", (p, sv) -> {
			list("cards").remove(find("cards", "app_id", p.get("app_id")));
			return null;
		});
		// organisation and groups
		on("orginfo", "getOrgInfo", (p, sv) -> {
			find("orgs", "id", p.get("parent_id"));
			return tree(filter(list("users"), u -> u.get("org").getAsString().equals(p.get("parent_id"))), p, null);
		});
		on("imInfo", "getGroupUserInfo", (p, sv) -> {
			JsonObject group = find("im_groups", "group_id", p.get("group_id"));
			JsonArray members = users(group.getAsJsonArray("members"), "id");
			for (JsonElement member : members) {
				JsonElement id = member.getAsJsonObject().get("id");
				member.getAsJsonObject().addProperty("groupManager", id.equals(group.get("owner"))
						|| group.has("admins") && group.getAsJsonArray("admins").contains(id));
			}
			return tree(members, p, group.get("announce"));
		});
		on("authority", "getUsrAuthority", (p, sv) -> {
			return obj("list", filter(list("authorities"), a -> a.get("type").getAsString().equals(p.get("type"))));
		});
		on("authority", "setCustomAuthorityGroupInfo", (p, sv) -> {
			users(numbers(p.get("group_num")), "student_number");
			JsonObject group = obj("group_id", "g" + next("group_seq"), "group_name", p.get("group_name"),
					"group_num", p.get("group_num"));
			list("custom_groups").add(group);
			return group;
		});
		on("authority", "getAuthCustomGroupInfoLimit", (p, sv) -> tree(users(numbers(
				find("custom_groups", "group_id", p.get("group_id")).get("group_num").getAsString()), "student_number"), p, null));
		on("authority", "optCustomAuthorityGroupInfo", (p, sv) -> {
			JsonObject group = find("custom_groups", "group_id", p.get("group_id"));
			if ("1".equals(p.get("type"))) {
				users(numbers(p.get("group_num")), "student_number");
				group.addProperty("group_name", p.get("group_name"));
				group.addProperty("group_num", p.get("group_num"));
			} else if ("2".equals(p.get("type"))) {
				list("custom_groups").remove(group);
			} else {
				throw new ApiException(40003, "unknown type " + p.get("type"));
			}
			return null;
		});
		on("orginfo", "getCustomGroupList", (p, sv) -> {
			return obj("group_info", list("custom_groups"));
		});
		on("kidsclass", "getClassInfo", (p, sv) -> {
			for (JsonElement c : list("classes")) {
				JsonObject members = c.getAsJsonObject().getAsJsonObject("members");
				if (members.has(s.data.get("me").getAsString())
						&& members.get(s.data.get("me").getAsString()).getAsString().equals(p.get("identity"))) {
					return tree(users(numbers(String.join(",", members.keySet())), "id"),
							p, c.getAsJsonObject().get("name"));
				}
			}
			throw new ApiException(40004, "no class for " + p.get("identity"));
		});
		// school configuration
		on("cloudIndex", "getServiceAddress", (p, sv) -> {
			if (!list("environments").contains(new JsonPrimitive(p.getOrDefault("env", "")))) {
				throw new ApiException(40005, "unknown env " + p.get("env"));
			}
			return s.url("").replaceAll("/$", "");
		});
		on("school", "getSchoolInfo", (p, sv) -> find("schools", "domain", p.get("domain")));
		on("school", "getSchoolList", (p, sv) -> obj("list", list("schools")));
		on("user", "userVersionOpt", (p, sv) -> {
			find("schools", "domain", p.get("school"));
			JsonObject latest = s.data.getAsJsonObject("latest_version").deepCopy();
			latest.addProperty("need_update", compare(latest.get("version").getAsString(), p.get("app_version")) > 0 ? 1 : 0);
			latest.addProperty("url", s.url("files/whistle-" + latest.get("version").getAsString() + ".apk"));
			return latest;
		});
		// gifts and codes
		on("gift", "getScoreList", (p, sv) -> {
			JsonArray all = filter(list("scores"), e -> e.get("type").getAsString().equals(p.get("type")));
			return obj("list", page(all, p), "total", all.size());
		});
		on("gift", "getScore", (p, sv) -> {
			int score = 0;
			for (JsonElement e : list("scores")) {
				int points = e.getAsJsonObject().get("score").getAsInt();
				score += "1".equals(e.getAsJsonObject().get("type").getAsString()) ? points : -points;
			}
			return obj("score", score);
		});
		on("confInfo", "getQRCode", (p, sv) -> {
			JsonObject answer = s.data.getAsJsonObject("wx_service").deepCopy();
			answer.addProperty("qrcode_url", s.url("files/" + answer.get("qrcode").getAsString()));
			return answer;
		});
	}

	private JsonArray list(String name) {
		return s.data.getAsJsonArray(name);
	}

	private JsonObject me() throws ApiException {
		return find("users", "id", s.data.get("me").getAsString());
	}

	/** The entry of a list whose key is value; an unknown value is a not-ok answer. */
	private JsonObject find(String name, String key, String value) throws ApiException {
		for (JsonElement e : list(name)) {
			if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		throw new ApiException(40004, "unknown " + key + " " + value);
	}

	private JsonArray filter(JsonArray items, Predicate<JsonObject> test) {
		JsonArray out = new JsonArray();
		for (JsonElement e : items) {
			if (test.test(e.getAsJsonObject())) {
				out.add(e);
			}
		}
		return out;
	}

	private JsonObject obj(Object... keysAndValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.add((String) keysAndValues[i], s.gson.toJsonTree(keysAndValues[i + 1]));
		}
		return o;
	}

	/** Items cut to the request's offset and limit. */
	private static JsonArray page(JsonArray items, Map<String, String> p) {
		int offset = Math.min(number(p.get("offset")), items.size());
		long limit = p.containsKey("limit") ? Long.parseLong(p.get("limit")) : items.size();
		JsonArray out = new JsonArray();
		for (int i = offset; i < items.size() && i - offset < limit; i++) {
			out.add(items.get(i));
		}
		return out;
	}

	/** An organisation tree answer: the users of one page and how many there are. */
	private JsonObject tree(JsonArray users, Map<String, String> p, JsonElement announce) {
		return obj("user", page(users, p), "userMemberCount", users.size(), "groupAnnounce", announce);
	}

	/** Copies of the users whose key is each of values; an unknown one is a not-ok answer. */
	private JsonArray users(JsonArray values, String key) throws ApiException {
		JsonArray out = new JsonArray();
		for (JsonElement value : values) {
			out.add(find("users", key, value.getAsString()).deepCopy());
		}
		return out;
	}

	private JsonArray apps(JsonArray ids) throws ApiException {
		JsonArray out = new JsonArray();
		for (JsonElement id : ids) {
			out.add(find("apps", "app_id", id.getAsString()));
		}
		return out;
	}

	private static JsonArray numbers(String list) {
		JsonArray out = new JsonArray();
		for (String number : list.split(",")) {
			out.add(number.trim());
		}
		return out;
	}

	private JsonObject msgInfo(JsonObject notice) {
		JsonObject n = notice.deepCopy();
		for (String key : new String[]{"title", "msg_content", "receipt_opt_json"}) {
			n.addProperty(key, URLEncoder.encode(n.get(key).getAsString(), StandardCharsets.UTF_8));
		}
		JsonArray info = new JsonArray();
		info.add(n);
		return obj("msg_info", info);
	}

	private long next(String counter) {
		long value = s.data.has(counter) ? s.data.get(counter).getAsLong() + 1 : 1;
		s.data.addProperty(counter, value);
		return value;
	}

	private static int number(String value) {
		return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? number(x[i]) : 0) - (i < y.length && y[i].matches("\\d+") ? number(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
