/*
 * Part of the backend replacement (see BackendServer): the app store (/fx-agro/AppStoreAction),
 * the official apps of the service tab and the third-party apps each user binds or unbinds.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import backend.BackendServer.Method;
import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

class AppStoreAction {

	private final BackendServer server;

	/** The third-party apps by id, in the data file's order. */
	private final Map<String, JsonObject> thirdApps = new LinkedHashMap<String, JsonObject>();

	AppStoreAction(BackendServer server) {
		this.server = server;
		for (JsonElement e : server.seed.getAsJsonArray("thirdApps")) {
			thirdApps.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
		}
		for (Map.Entry<String, JsonElement> e : server.seed.getAsJsonObject("boundApps").entrySet()) {
			for (JsonElement id : e.getValue().getAsJsonArray()) {
				boundOf(e.getKey()).add(id.getAsString());
			}
		}
	}

	void register(Map<String, Method> methods) {
		methods.put("getApp", this::getApp);
		methods.put("getThirdApp", this::getThirdApp);
		methods.put("bondApp", this::bondApp);
		methods.put("unBondApp", this::unBondApp);
	}

	private Set<String> boundOf(String uid) {
		return server.boundApps.computeIfAbsent(uid, k -> Collections.synchronizedSet(new LinkedHashSet<String>()));
	}

	/** The official apps with the given flag (1: shown on the service tab). */
	private Reply getApp(Request r) {
		JsonArray apps = new JsonArray();
		for (JsonElement e : server.seed.getAsJsonArray("apps")) {
			if (e.getAsJsonObject().get("flag").getAsString().equals(r.get("flag"))) {
				apps.add(e);
			}
		}
		return ok(apps);
	}

	/** flag 1: the user's bound apps, in the order bound; flag 0: the others. */
	private Reply getThirdApp(Request r) {
		if (!server.users.containsKey(String.valueOf(r.get("uid")))) {
			return fail("用户不存在");
		}
		Set<String> bound = boundOf(r.get("uid"));
		JsonArray apps = new JsonArray();
		if ("1".equals(r.get("flag"))) {
			synchronized (bound) {
				for (String id : bound) {
					apps.add(thirdApps.get(id));
				}
			}
		} else {
			for (JsonObject app : thirdApps.values()) {
				if (!bound.contains(app.get("id").getAsString())) {
					apps.add(app);
				}
			}
		}
		return ok(apps);
	}

	private Reply bondApp(Request r) {
		if (!server.users.containsKey(String.valueOf(r.get("uid")))) {
			return fail("用户不存在");
		}
		if (!thirdApps.containsKey(String.valueOf(r.get("appId")))) {
			return fail("应用不存在");
		}
		boundOf(r.get("uid")).add(r.get("appId"));
		return ok(null);
	}

	private Reply unBondApp(Request r) {
		if (!server.users.containsKey(String.valueOf(r.get("uid")))) {
			return fail("用户不存在");
		}
		boundOf(r.get("uid")).remove(r.get("appId"));
		return ok(null);
	}
}
