/*
 * Part of the backend replacement (see BackendServer): the calls to WeiboAction, on the posts of
 * the 农友圈 feed, their likes, favourites and comments. A post is kept as the seed writes it:
 * uid, content, createTime (epoch seconds), pictures [{path, largePath}] naming stored files,
 * likes and favorites (user ids), readCount, recommend, comments [{id, uid, content, createTime,
 * toMemberId, toCommentId}], oldest first.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import backend.BackendServer.Method;
import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

class WeiboAction {

	private final BackendServer server;

	/** Deleted posts, by id: their comments and likes still name them. */
	private final Map<String, JsonObject> deleted = new ConcurrentHashMap<String, JsonObject>();

	/** When each like was given ("weiboId:uid"); the seed's likes have none. */
	private final Map<String, String> likeTimes = new ConcurrentHashMap<String, String>();

	WeiboAction(BackendServer server, JsonArray seed) {
		this.server = server;
		for (JsonElement e : seed) {
			JsonObject weibo = e.getAsJsonObject();
			server.weibos.put(weibo.get("id").getAsString(), weibo);
			for (JsonElement picture : weibo.getAsJsonArray("pictures")) {
				String name = picture.getAsJsonObject().get("path").getAsString();
				server.files.computeIfAbsent(name, WeiboAction::seedPicture);
			}
		}
	}

	/** The seed's pictures lie beside this class, under pics/. */
	static byte[] seedPicture(String name) {
		try (InputStream in = WeiboAction.class.getResourceAsStream("pics/" + name)) {
			return BackendServer.readAll(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	void register(Map<String, Method> methods) {
		methods.put("getWeiboList", this::getWeiboList);
		methods.put("getFavoriteList", this::getFavoriteList);
		methods.put("getWeiboListByOwner", r -> list(r, w -> w.get("uid").getAsString().equals(r.get("speId")), (a, b) -> 0));
		methods.put("getWeiboDetail", this::getWeiboDetail);
		methods.put("like", this::like);
		methods.put("favorite", this::favorite);
		methods.put("unfavorite", this::unfavorite);
		methods.put("deleteWeibo", this::deleteWeibo);
		methods.put("updateRecommend", this::updateRecommend);
		methods.put("getCommentList", this::getCommentList);
		methods.put("addComment", this::addComment);
		methods.put("deleteComment", this::deleteComment);
		methods.put("addWeibo", this::addWeibo);
		methods.put("getMyComment", this::getMyComment);
		methods.put("getMyLikeList", this::getMyLikeList);
	}

	private static boolean has(JsonObject weibo, String list, String uid) {
		return weibo.getAsJsonArray(list).contains(new JsonPrimitive(uid));
	}

	private static int count(JsonObject weibo, String list) {
		return weibo.getAsJsonArray(list).size();
	}

	private static long time(JsonObject o) {
		return Long.parseLong(o.get("createTime").getAsString());
	}

	private String nickName(String uid) {
		JsonObject user = server.users.get(uid);
		return user == null ? "" : user.get("nickName").getAsString();
	}

	private String avatar(String uid) {
		JsonObject user = server.users.get(uid);
		return user == null ? "" : user.get("avatar").getAsString();
	}

	/** A post as the app reads it (SayingEntity), seen by the user uid. */
	private JsonObject entity(JsonObject weibo, String uid) {
		String author = weibo.get("uid").getAsString();
		JsonObject e = new JsonObject();
		for (String field : new String[] {"id", "uid", "content", "createTime", "type"}) {
			e.add(field, weibo.get(field));
		}
		e.addProperty("fNickName", nickName(author));
		e.addProperty("avatar", avatar(author));
		e.addProperty("videoPath", weibo.has("video") ? server.fileUrl(weibo.get("video").getAsString()) : "");
		e.addProperty("videoImgPath", weibo.has("videoImg") ? server.fileUrl(weibo.get("videoImg").getAsString()) : "");
		e.addProperty("readCount", weibo.get("readCount").getAsString());
		e.addProperty("isLike", has(weibo, "likes", uid) ? "1" : "0");
		e.addProperty("isFavorite", has(weibo, "favorites", uid) ? "1" : "0");
		e.addProperty("isFollow", server.followsOf(uid).contains(author) ? "1" : "0");
		e.addProperty("supportCount", count(weibo, "likes"));
		e.addProperty("favoriteCount", count(weibo, "favorites"));
		e.addProperty("commentCount", count(weibo, "comments"));
		e.addProperty("repostCount", 0);
		JsonArray pictures = new JsonArray();
		for (JsonElement p : weibo.getAsJsonArray("pictures")) {
			String large = p.getAsJsonObject().get("largePath").getAsString();
			JsonObject picture = new JsonObject();
			picture.addProperty("path", server.fileUrl(p.getAsJsonObject().get("path").getAsString()));
			picture.addProperty("largePath", large.isEmpty() ? "" : server.fileUrl(large));
			pictures.add(picture);
		}
		e.add("pictureLlist", pictures);
		return e;
	}

	/** A comment as the app reads it (SayingCommentEntity). */
	private JsonObject comment(JsonObject c) {
		String uid = c.get("uid").getAsString();
		String to = c.get("toMemberId").getAsString();
		JsonObject e = new JsonObject();
		for (String field : new String[] {"id", "uid", "content", "createTime"}) {
			e.add(field, c.get(field));
		}
		e.addProperty("nickName", nickName(uid));
		e.addProperty("avatar", avatar(uid));
		e.addProperty("sourceComUid", to);
		e.addProperty("sourceComNickName", "0".equals(to) ? "" : nickName(to));
		e.addProperty("sourceComAvatar", "0".equals(to) ? "" : avatar(to));
		return e;
	}

	/** The rows from offset pageIndex, at most pageCount of them. */
	private static <T> List<T> page(List<T> all, Request r) {
		int from = Math.min(all.size(), Integer.parseInt(r.get("pageIndex")));
		return all.subList(from, Math.min(all.size(), from + Integer.parseInt(r.get("pageCount"))));
	}

	/** The posts that pass, newest first (or as ordered), a page of them as uid sees them. */
	private Reply list(Request r, Predicate<JsonObject> filter, Comparator<JsonObject> order) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject weibo : server.weibos.values()) {
			if (filter.test(weibo)) {
				all.add(weibo);
			}
		}
		all.sort(order.thenComparing(Comparator.comparingLong(WeiboAction::time).reversed()));
		JsonArray data = new JsonArray();
		for (JsonObject weibo : page(all, r)) {
			data.add(entity(weibo, r.get("uid")));
		}
		return ok(data);
	}

	/** listType 0 all, 1 by the users uid follows, 2 recommended, 3 hot: liked or commented, most first. */
	private Reply getWeiboList(Request r) {
		String uid = r.get("uid");
		Comparator<JsonObject> none = (a, b) -> 0;
		switch (r.get("listType")) {
		case "1":
			return list(r, w -> server.followsOf(uid).contains(w.get("uid").getAsString()), none);
		case "2":
			return list(r, w -> w.get("recommend").getAsBoolean(), none);
		case "3":
			Comparator<JsonObject> heat = Comparator.comparingInt(w -> count(w, "likes") + count(w, "comments"));
			return list(r, w -> count(w, "likes") + count(w, "comments") > 0, heat.reversed());
		default:
			return list(r, w -> true, none);
		}
	}

	private Reply getFavoriteList(Request r) {
		return list(r, w -> has(w, "favorites", r.get("uid")), (a, b) -> 0);
	}

	/** Reading a post counts a read; the reply holds its comments too. */
	private Reply getWeiboDetail(Request r) {
		JsonObject weibo = server.weibos.get(r.get("weiboId"));
		if (weibo == null) {
			return fail("该文章已删除");
		}
		weibo.addProperty("readCount", weibo.get("readCount").getAsInt() + 1);
		JsonObject e = entity(weibo, r.get("uid"));
		JsonArray comments = new JsonArray();
		for (JsonElement c : weibo.getAsJsonArray("comments")) {
			comments.add(comment(c.getAsJsonObject()));
		}
		e.add("commentList", comments);
		return ok(e);
	}

	/** Adds uid to a post's likes or favorites; refused when there already or the post is gone. */
	private Reply mark(Request r, String list, String already) {
		JsonObject weibo = server.weibos.get(r.get("weiboId"));
		if (weibo == null) {
			return fail("该文章已删除");
		}
		if (has(weibo, list, r.get("uid"))) {
			return fail(already);
		}
		weibo.getAsJsonArray(list).add(r.get("uid"));
		return ok(null);
	}

	private Reply like(Request r) {
		Reply reply = mark(r, "likes", "亲，您已经支持过我了！");
		if ("200".equals(reply.body.get("status").getAsString())) {
			likeTimes.put(r.get("weiboId") + ":" + r.get("uid"), String.valueOf(System.currentTimeMillis() / 1000));
		}
		return reply;
	}

	private Reply favorite(Request r) {
		return mark(r, "favorites", "您已经收藏过了");
	}

	private Reply unfavorite(Request r) {
		JsonObject weibo = server.weibos.get(r.get("weiboId"));
		if (weibo == null || !weibo.getAsJsonArray("favorites").remove(new JsonPrimitive(r.get("uid")))) {
			return fail("您还没有收藏");
		}
		return ok(null);
	}

	/** Only the author deletes a post. */
	private Reply deleteWeibo(Request r) {
		JsonObject weibo = server.weibos.get(r.get("weiboId"));
		if (weibo == null) {
			return fail("该文章已删除");
		}
		if (!weibo.get("uid").getAsString().equals(r.get("uid"))) {
			return fail("只能删除自己的文章");
		}
		deleted.put(r.get("weiboId"), server.weibos.remove(r.get("weiboId")));
		return ok(null);
	}

	private Reply updateRecommend(Request r) {
		JsonObject weibo = server.weibos.get(r.get("weiboId"));
		if (weibo == null) {
			return fail("该文章已删除");
		}
		weibo.addProperty("recommend", true);
		return ok(null);
	}

	/** Newest first. */
	private Reply getCommentList(Request r) {
		JsonObject weibo = server.weibos.get(r.get("weiboId"));
		if (weibo == null) {
			return fail("该文章已删除");
		}
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement c : weibo.getAsJsonArray("comments")) {
			all.add(0, c.getAsJsonObject());
		}
		JsonArray data = new JsonArray();
		for (JsonObject c : page(all, r)) {
			data.add(comment(c));
		}
		return ok(data);
	}

	/** toMemberId and toCommentId name the user and comment replied to, "0" for none. */
	private Reply addComment(Request r) {
		JsonObject weibo = server.weibos.get(r.get("weiboId"));
		if (weibo == null) {
			return fail("该文章已删除");
		}
		if (r.get("content") == null || r.get("content").trim().isEmpty()) {
			return fail("评论内容不能为空");
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", server.newId());
		c.addProperty("uid", r.get("uid"));
		c.addProperty("content", r.get("content"));
		c.addProperty("createTime", String.valueOf(System.currentTimeMillis() / 1000));
		c.addProperty("toMemberId", r.get("toMemberId"));
		c.addProperty("toCommentId", r.get("toCommentId"));
		weibo.getAsJsonArray("comments").add(c);
		return ok(null);
	}

	private Reply deleteComment(Request r) {
		JsonObject weibo = server.weibos.get(r.get("weiboId"));
		if (weibo != null) {
			for (JsonElement c : weibo.getAsJsonArray("comments")) {
				if (c.getAsJsonObject().get("id").getAsString().equals(r.get("commentId"))) {
					weibo.getAsJsonArray("comments").remove(c);
					return ok(null);
				}
			}
		}
		return fail("该评论已删除");
	}

	/**
	 * A new post: its pictures are the parts "file"; a larger copy of the pictures at the positions
	 * "index" names comes as the parts "largeFile"; a video as "video" with its cover "videoImg".
	 */
	private Reply addWeibo(Request r) {
		String uid = r.get("uid");
		if (!server.users.containsKey(uid)) {
			return fail("用户不存在");
		}
		JsonObject weibo = new JsonObject();
		weibo.addProperty("id", server.newId());
		weibo.addProperty("uid", uid);
		weibo.addProperty("content", r.get("content"));
		weibo.addProperty("createTime", String.valueOf(System.currentTimeMillis() / 1000));
		weibo.addProperty("type", r.get("type"));
		JsonArray pictures = new JsonArray();
		for (byte[] file : r.files.getOrDefault("file", new ArrayList<byte[]>())) {
			JsonObject picture = new JsonObject();
			picture.addProperty("path", server.storeFile(file));
			picture.addProperty("largePath", "");
			pictures.add(picture);
		}
		List<byte[]> large = r.files.getOrDefault("largeFile", new ArrayList<byte[]>());
		String index = r.get("index");
		for (int i = 0; index != null && !index.isEmpty() && i < large.size(); i++) {
			pictures.get(Integer.parseInt(index.split(",")[i])).getAsJsonObject()
					.addProperty("largePath", server.storeFile(large.get(i)));
		}
		weibo.add("pictures", pictures);
		if (r.file("video") != null) {
			weibo.addProperty("video", server.storeFile(r.file("video")));
			weibo.addProperty("videoImg", server.storeFile(r.file("videoImg")));
		}
		weibo.add("likes", new JsonArray());
		weibo.add("favorites", new JsonArray());
		weibo.add("comments", new JsonArray());
		weibo.addProperty("readCount", 0);
		weibo.addProperty("recommend", false);
		server.weibos.put(weibo.get("id").getAsString(), weibo);
		return ok(null);
	}

	/** uid's posts, the deleted ones too. */
	private List<JsonObject> postsOf(String uid) {
		List<JsonObject> posts = new ArrayList<JsonObject>();
		for (Map<String, JsonObject> store : Arrays.asList(server.weibos, deleted)) {
			for (JsonObject weibo : store.values()) {
				if (uid.equals(weibo.get("uid").getAsString())) {
					posts.add(weibo);
				}
			}
		}
		return posts;
	}

	/** A row of my comments or likes (SupportsEntity): who did it, when, and on which post. */
	private JsonObject row(JsonObject weibo, String uid, String time) {
		JsonObject user = server.users.get(uid);
		String id = weibo.get("id").getAsString();
		JsonArray pictures = weibo.getAsJsonArray("pictures");
		JsonObject row = new JsonObject();
		row.addProperty("uid", uid);
		row.addProperty("nickName", nickName(uid));
		row.addProperty("avatar", avatar(uid));
		row.addProperty("userType", user == null ? "" : user.get("type").getAsString());
		row.addProperty("createTime", time);
		row.addProperty("weiboId", id);
		row.addProperty("sourceComWeiboId", id);
		row.addProperty("weiboContent", weibo.get("content").getAsString());
		row.addProperty("weiboNickName", nickName(weibo.get("uid").getAsString()));
		row.addProperty("weiboAvatar", pictures.size() > 0
				? server.fileUrl(pictures.get(0).getAsJsonObject().get("path").getAsString()) : avatar(weibo.get("uid").getAsString()));
		row.addProperty("status", deleted.containsKey(id) ? "-1" : "1");
		return row;
	}

	private static Reply newestFirst(List<JsonObject> rows, Request r) {
		rows.sort(Comparator.comparing((JsonObject o) -> Long.parseLong(o.get("createTime").getAsString())).reversed());
		JsonArray data = new JsonArray();
		for (JsonObject row : page(rows, r)) {
			data.add(row);
		}
		return ok(data);
	}

	/** Others' comments on uid's posts, each with the comment it answers. */
	private Reply getMyComment(Request r) {
		String uid = r.get("uid");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject weibo : postsOf(uid)) {
			for (JsonElement e : weibo.getAsJsonArray("comments")) {
				JsonObject c = e.getAsJsonObject();
				if (uid.equals(c.get("uid").getAsString())) {
					continue;
				}
				JsonObject row = row(weibo, c.get("uid").getAsString(), c.get("createTime").getAsString());
				for (String field : new String[] {"id", "content", "toCommentId", "toMemberId"}) {
					row.add(field, c.get(field));
				}
				for (JsonElement f : weibo.getAsJsonArray("comments")) {
					JsonObject source = f.getAsJsonObject();
					if (source.get("id").equals(c.get("toCommentId"))) {
						String by = source.get("uid").getAsString();
						row.add("sourceComId", source.get("id"));
						row.addProperty("sourceComUid", by);
						row.addProperty("sourceComNickName", nickName(by));
						row.addProperty("sourceComAvatar", avatar(by));
						row.add("sourceComContent", source.get("content"));
						row.add("sourceComCreateTime", source.get("createTime"));
						row.addProperty("type", server.users.containsKey(by) ? server.users.get(by).get("type").getAsString() : "");
					}
				}
				rows.add(row);
			}
		}
		return newestFirst(rows, r);
	}

	/** Others' likes on uid's posts. */
	private Reply getMyLikeList(Request r) {
		String uid = r.get("uid");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject weibo : postsOf(uid)) {
			for (JsonElement e : weibo.getAsJsonArray("likes")) {
				String by = e.getAsString();
				if (!uid.equals(by)) {
					String id = weibo.get("id").getAsString();
					JsonObject row = row(weibo, by, likeTimes.getOrDefault(id + ":" + by, weibo.get("createTime").getAsString()));
					row.addProperty("id", id + ":" + by);
					rows.add(row);
				}
			}
		}
		return newestFirst(rows, r);
	}
}
