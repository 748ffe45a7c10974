// Stand-in for the school service's save of my apps' order (m=collection&a=sort, sort =
// [{"app_id":[...]}]): the ids become the "favorites" that the next favourites list returns.
package com.prirarix.whistle.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

final class AppCenterService {

	static void register(SchoolService school) {
		school.on("collection", "sort", (params, service) -> {
			JsonArray ids = JsonParser.parseString(params.get("sort")).getAsJsonArray().get(0).getAsJsonObject()
					.getAsJsonArray("app_id");
			synchronized (service.data) {
				for (JsonElement id : ids) {
					if (!known(service, id)) {
						throw new SchoolService.ApiException(40004, "unknown app_id " + id.getAsString());
					}
				}
				service.data.add("favorites", ids);
			}
			return null;
		});
	}

	private static boolean known(SchoolService service, JsonElement id) {
		for (JsonElement app : service.data.getAsJsonArray("apps")) {
			if (app.getAsJsonObject().get("app_id").getAsString().equals(id.getAsString())) {
				return true;
			}
		}
		return false;
	}
}
