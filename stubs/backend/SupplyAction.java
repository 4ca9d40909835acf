/*
 * Part of the backend replacement (see BackendServer): the supply and demand entries of the map
 * (/fx-admin/SupplyAndDemandDataAction).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Method;
import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

class SupplyAction {

	private final BackendServer server;

	SupplyAction(BackendServer server) {
		this.server = server;
		for (JsonElement e : server.seed.getAsJsonArray("supplies")) {
			server.supplies.add(e.getAsJsonObject());
		}
	}

	void register(Map<String, Method> methods) {
		methods.put("getData", r -> ok(server.supplies));
		methods.put("saveSadInfo", this::saveSadInfo);
	}

	/** type 1 is a want (求购), 2 an offer (供应); the pictures come as the parts "file". */
	private Reply saveSadInfo(Request r) {
		List<byte[]> pictures = r.files.get("file");
		if (pictures == null) {
			return fail("请至少上传一张图片");
		}
		JsonObject entry = new JsonObject();
		for (String field : new String[]{"productName", "contact", "phone", "addr", "remark", "latitude", "longitude", "userid"}) {
			entry.addProperty(field, r.get(field));
		}
		entry.addProperty("type", "1".equals(r.get("type")) ? "求购" : "供应");
		entry.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		JsonArray urls = new JsonArray();
		for (byte[] picture : pictures) {
			urls.add(server.saveFile(picture));
		}
		entry.add("pictures", urls);
		server.supplies.add(entry);
		return ok(null);
	}
}
