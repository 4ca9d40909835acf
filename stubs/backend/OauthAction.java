/*
 * Part of the backend replacement (see BackendServer): the integration platform's OAuth
 * endpoint, /oauth/oauth/accessToken?appId&appSecret. For a known app and a logged-in user (the
 * T cookie) it issues an access token and redirects (HTTP 302) to the app's page with it.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import static backend.BackendServer.fail;

class OauthAction {

	private static final Pattern TOKEN = Pattern.compile("(?:^|;)\\s*T=([^;]*)");

	private final BackendServer server;

	/** The apps that may ask for tokens, by app id. */
	private final Map<String, JsonObject> apps = new HashMap<String, JsonObject>();

	/** Issued access tokens to the user ids they stand for. */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	OauthAction(BackendServer server, JsonObject seed) {
		this.server = server;
		for (JsonElement e : seed.getAsJsonArray("oauthApps")) {
			apps.put(e.getAsJsonObject().get("appId").getAsString(), e.getAsJsonObject());
		}
	}

	Reply accessToken(Request r) {
		JsonObject app = apps.get(r.get("appId"));
		if (app == null || !app.get("appSecret").getAsString().equals(r.get("appSecret"))) {
			return fail("应用未注册");
		}
		Matcher m = TOKEN.matcher(r.cookie == null ? "" : r.cookie);
		String uid = m.find() ? server.sessions.get(m.group(1)) : null;
		if (uid == null) {
			return fail("请先登录");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, uid);
		Reply reply = new Reply(new JsonObject());
		reply.location = server.getAddress() + app.get("url").getAsString() + "?accessToken=" + token;
		return reply;
	}
}
