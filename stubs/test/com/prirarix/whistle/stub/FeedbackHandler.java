// Stand-in for the school service's feedback on AI service answers: m=intelligence&a=feedback
// keeps the choice ("1" like, "2" dislike) for the answer es_id under data "feedback".
package com.prirarix.whistle.stub;

import com.google.gson.JsonObject;

import java.util.Map;

class FeedbackHandler implements SchoolService.Handler {
	@Override
	public Object handle(Map<String, String> params, SchoolService service) throws SchoolService.ApiException {
		String esId = params.get("es_id");
		String value = params.get("feedback");
		if (esId == null || esId.isEmpty() || !("1".equals(value) || "2".equals(value))) {
			throw new SchoolService.ApiException(400, "bad feedback");
		}
		synchronized (service.data) {
			if (!service.data.has("feedback")) {
				service.data.add("feedback", new JsonObject());
			}
			service.data.getAsJsonObject("feedback").addProperty(esId, value);
		}
		return new JsonObject();
	}
}
