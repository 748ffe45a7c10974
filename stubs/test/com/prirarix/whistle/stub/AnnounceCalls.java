// Stand-in for the school web service's group announcements (list, create, detail) and image upload:
// announcements live in the seeded "announces" list; an uploaded image is kept with the served files
// and its address under /files/ returned.
package com.prirarix.whistle.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prirarix.whistle.stub.SchoolService.ApiException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

final class AnnounceCalls {

	static void register(SchoolService service) {
		final JsonArray announces = service.data.getAsJsonArray("announces");
		// A group's announcements, newest first.
		service.on("announce", "list", (params, s) -> {
			List<JsonElement> list = new ArrayList<>();
			synchronized (announces) {
				for (JsonElement announce : announces) {
					if (announce.getAsJsonObject().get("group_id").getAsString().equals(params.get("group_id"))) {
						list.add(announce);
					}
				}
			}
			list.sort((a, b) -> b.getAsJsonObject().get("create_time").getAsString()
					.compareTo(a.getAsJsonObject().get("create_time").getAsString()));
			return list;
		});
		// A new announcement of a group the service knows; its id is answered.
		service.on("announce", "create", (params, s) -> {
			boolean known = false;
			for (JsonElement group : s.data.getAsJsonArray("im_groups")) {
				known |= group.getAsJsonObject().get("group_id").getAsString().equals(params.get("group_id"));
			}
			if (!known) {
				throw new ApiException(1, "群组不存在");
			}
			JsonObject announce = new JsonObject();
			synchronized (announces) {
				announce.addProperty("id", String.valueOf(announces.size() + 1));
				for (String key : new String[]{"group_id", "title", "content", "image"}) {
					announce.addProperty(key, params.get(key));
				}
				announce.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				announces.add(announce);
			}
			return announce.get("id");
		});
		service.on("announce", "detail", (params, s) -> {
			synchronized (announces) {
				for (JsonElement announce : announces) {
					if (announce.getAsJsonObject().get("id").getAsString().equals(params.get("id"))) {
						return announce;
					}
				}
			}
			throw new ApiException(1, "公告不存在");
		});
		// The image (base64 in "file") stored under a new name and served at the answered address.
		service.on("upload", "image", (params, s) -> {
			String name = "upload_" + s.files.size() + "_" + params.get("name");
			s.files.put(name, Base64.getDecoder().decode(params.get("file")));
			return s.url("files/" + name);
		});
	}
}
