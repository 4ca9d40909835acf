/*
 * Part of the backend replacement (see BackendServer): the calls under /agro/index.php on address
 * B, picture and file uploads, questions and the avatar.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import backend.BackendServer.Method;
import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import static backend.BackendServer.bean;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

class AgroPages {

	private static final String BASE = "/agro/index.php";

	private final BackendServer server;

	AgroPages(BackendServer server) {
		this.server = server;
	}

	void register(Map<String, Method> endpoints) {
		endpoints.put(BASE + "/mob/saying/uploadPicture", this::upload);
		endpoints.put(BASE + "/core/file/uploadPicture", this::upload);
		endpoints.put(BASE + "/core/file/uploadFile", this::upload);
		endpoints.put(BASE + "/core/file/uploadAvatar", this::uploadAvatar);
		endpoints.put(BASE + "/mob/question/doSendQuestion", this::doSendQuestion);
		endpoints.put(BASE + "/app/user/saveAvatar", this::saveAvatar);
	}

	/** Keeps every file sent; the reply lists each one's id and address. */
	private Reply upload(Request r) {
		JsonArray data = new JsonArray();
		for (List<byte[]> sent : r.files.values()) {
			for (byte[] file : sent) {
				JsonObject stored = new JsonObject();
				String id = server.storeFile(file);
				stored.addProperty("id", id);
				stored.addProperty("path", server.fileUrl(id));
				data.add(stored);
			}
		}
		return data.size() == 0 ? fail("没有上传文件") : ok(data);
	}

	/** Keeps the picture for user uid; the reply is {"file": {"path": ...}}. */
	private Reply uploadAvatar(Request r) {
		byte[] file = r.file("file");
		if (file == null) {
			return fail("没有上传文件");
		}
		JsonObject stored = new JsonObject();
		stored.addProperty("path", server.saveFile(file));
		JsonObject data = new JsonObject();
		data.add("file", stored);
		return ok(data);
	}

	/** Makes path the avatar of the user whose session the T cookie names. */
	private Reply saveAvatar(Request r) {
		String uid = r.cookie == null ? null : server.sessions.get(r.cookie.replaceAll(".*T=([^;]*).*", "$1"));
		JsonObject user = uid == null ? null : server.users.get(uid);
		if (user == null) {
			return fail("请先登录");
		}
		user.addProperty("avatar", r.get("path"));
		return ok(bean(user));
	}

	private Reply doSendQuestion(Request r) {
		JsonObject question = new JsonObject();
		for (String field : new String[]{"content", "type", "attach_ids"}) {
			question.addProperty(field, r.get(field));
		}
		server.questions.add(question);
		return ok(null);
	}
}
