/*
 * Part of the backend replacement (see BackendServer): the task-message service of the zft
 * platform, POST /TaskMsgService. The body is JSON {app, service, sessionId, ...args}; the reply
 * is JSON with a code: 0 done, 501 no such session (the app then logs in again), -1 refused.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

class TaskMsgService {

	/** The platform's organisations by code, and its users by org code and login name. */
	private final Map<String, JsonObject> orgs = new HashMap<String, JsonObject>();
	private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();

	/** Open sessions: session id to user. */
	private final Map<String, JsonObject> sessions = new ConcurrentHashMap<String, JsonObject>();

	TaskMsgService(JsonObject seed) {
		for (JsonElement e : seed.getAsJsonArray("zftOrgs")) {
			orgs.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("zftUsers")) {
			JsonObject user = e.getAsJsonObject();
			users.put(user.get("orgcode").getAsString() + "/" + user.get("loginname").getAsString(), user);
		}
	}

	Reply handle(Request request) {
		JsonObject args = JsonParser.parseString(request.body).getAsJsonObject();
		String service = text(args, "app") + "." + text(args, "service");
		if (service.equals("sys.login")) {
			return login(args);
		}
		String sessionId = text(args, "sessionId");
		if (sessionId == null || !sessions.containsKey(sessionId)) {
			return code(501, "会话已过期，请重新登录");
		}
		if (service.equals("sys.quit")) {
			sessions.remove(sessionId);
			return code(0, "已退出");
		}
		return code(-1, "没有这个服务：" + service);
	}

	/** The password comes as its MD5 (32 lowercase hex digits). */
	private Reply login(JsonObject args) {
		JsonObject user = users.get(text(args, "orgcode") + "/" + text(args, "loginname"));
		if (user == null || !md5(user.get("password").getAsString()).equals(text(args, "password"))) {
			return code(-1, "用户名或密码错误");
		}
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sessionId, user);
		Reply reply = code(0, "登录成功");
		reply.body.addProperty("sessionId", sessionId);
		JsonObject bean = user.deepCopy();
		bean.remove("password");
		reply.body.add("user", bean);
		reply.body.add("org", orgs.get(user.get("orgcode").getAsString()));
		return reply;
	}

	private static Reply code(int code, String message) {
		JsonObject body = new JsonObject();
		body.addProperty("code", code);
		body.addProperty("message", message);
		return new Reply(body);
	}

	private static String text(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
