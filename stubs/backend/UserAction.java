/*
 * Part of the backend replacement (see BackendServer): the calls to UserAction, on users,
 * accounts, follows and fans, friends, and the groups one is in.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import backend.BackendServer.Method;
import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import static backend.BackendServer.bean;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

class UserAction {

	private final BackendServer server;

	/** The last code sent to each phone; the SMS gateway is this server's output. */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();

	private final Random random = new Random();

	UserAction(BackendServer server) {
		this.server = server;
	}

	void register(Map<String, Method> methods) {
		methods.put("login", this::login);
		methods.put("getVerificationCode", this::getVerificationCode);
		methods.put("register", this::register);
		methods.put("forgetPassword", this::forgetPassword);
		methods.put("updateNickName", this::updateNickName);
		methods.put("getUser", this::getUser);
		methods.put("updateUserConfig", this::updateUserConfig);
		methods.put("updatePassword", this::updatePassword);
		methods.put("logout", this::logout);
		methods.put("getSpeciaList", this::getSpeciaList);
		methods.put("follow", this::follow);
		methods.put("unfollow", this::unfollow);
		methods.put("getSpecialistInfo", this::getSpecialistInfo);
		methods.put("updateAvatar", this::updateAvatar);
		methods.put("getLabel", r -> ok(server.seed.get("labels")));
		methods.put("uploadAuthInfo", this::uploadAuthInfo);
		methods.put("getAuthInfo", r -> ok(server.applications.getOrDefault(r.get("uid"), new JsonObject())));
		methods.put("getFollowList", this::getFollowList);
		methods.put("getFansList", this::getFansList);
		methods.put("getContactList", this::getContactList);
		methods.put("findUserByMobile", this::findUserByMobile);
		methods.put("addFriend", this::addFriend);
		methods.put("deleteFriend", this::deleteFriend);
		methods.put("getMyGroup", this::getMyGroup);
		methods.put("getGroupList", this::getGroupList);
		methods.put("getGroupInfo", this::getGroupInfo);
		methods.put("createGroup", this::createGroup);
		methods.put("groupAddMembers", this::groupAddMembers);
		methods.put("groupDelMembers", this::groupDelMembers);
		methods.put("updateGroup", this::updateGroup);
		methods.put("deleteGroup", this::deleteGroup);
	}

	/** The reply of login and register: the user, with the session cookies. */
	private Reply session(JsonObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		server.sessions.put(token, user.get("userId").getAsString());
		JsonObject data = new JsonObject();
		data.add("userBean", bean(user));
		return ok(data).cookie("T", token).cookie("R", UUID.randomUUID().toString().replace("-", ""));
	}

	private Reply login(Request r) {
		JsonObject user = server.userByMobile(r.get("mobile"));
		if (user == null) {
			return fail("该手机号尚未注册");
		}
		if (!user.get("password").getAsString().equals(r.get("password"))) {
			return fail("密码错误");
		}
		return session(user);
	}

	/** Type 0 for registering a new phone, 1 for a forgotten password (the reply holds the code). */
	private Reply getVerificationCode(Request r) {
		String mobile = r.get("mobile");
		boolean forgot = "1".equals(r.get("type"));
		if (forgot == (server.userByMobile(mobile) == null)) {
			return fail(forgot ? "该手机号尚未注册" : "该手机号已注册");
		}
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": 验证码 " + code);
		return ok(forgot ? code : null);
	}

	private Reply register(Request r) {
		String mobile = r.get("mobile");
		if (server.userByMobile(mobile) != null) {
			return fail("该手机号已注册");
		}
		String code = codes.get(mobile);
		if (code == null || !code.equals(r.get("random"))) {
			return fail("验证码错误");
		}
		codes.remove(mobile);
		JsonObject user = new JsonObject();
		String id = server.newId();
		user.addProperty("userId", id);
		user.addProperty("mobile", mobile);
		user.addProperty("password", r.get("password"));
		user.addProperty("hxPassword", UUID.randomUUID().toString().substring(0, 8));
		user.addProperty("type", r.get("userType"));
		user.addProperty("nickName", "");
		user.addProperty("avatar", "");
		server.users.put(id, user);
		return session(user);
	}

	private Reply forgetPassword(Request r) {
		JsonObject user = server.userByMobile(r.get("mobile"));
		if (user == null) {
			return fail("该手机号尚未注册");
		}
		user.addProperty("password", r.get("newPassword"));
		return ok(null);
	}

	private Reply updateNickName(Request r) {
		JsonObject user = server.users.get(r.get("uid"));
		if (user == null) {
			return fail("用户不存在");
		}
		user.addProperty("nickName", r.get("nickName"));
		return ok(null);
	}

	/** The user as login gives it. */
	private Reply getUser(Request r) {
		JsonObject user = server.users.get(r.get("uid"));
		if (user == null) {
			return fail("用户不存在");
		}
		JsonObject data = new JsonObject();
		data.add("userBean", bean(user));
		return ok(data);
	}

	/** The profile's farm fields, by the type the profile screen sends: 0 address, 1 variety, 2 acreage. */
	private Reply updateUserConfig(Request r) {
		JsonObject user = server.users.get(r.get("uid"));
		String type = r.get("type");
		String field = "0".equals(type) ? "address" : "1".equals(type) ? "variety" : "2".equals(type) ? "areaSize" : null;
		if (user == null || field == null) {
			return fail("修改失败");
		}
		user.addProperty(field, r.get("message"));
		return ok(null);
	}

	private Reply updatePassword(Request r) {
		JsonObject user = server.users.get(r.get("uid"));
		if (user == null || !user.get("password").getAsString().equals(r.get("oldPassword"))) {
			return fail("原密码错误");
		}
		user.addProperty("password", r.get("newPassword"));
		return ok(null);
	}

	/** Ends the session the T cookie names. */
	private Reply logout(Request r) {
		if (r.cookie != null) {
			server.sessions.remove(r.cookie.replaceAll(".*T=([^;]*).*", "$1"));
		}
		return ok(null);
	}

	/** The experts, each marked with whether uid follows them. */
	private Reply getSpeciaList(Request r) {
		JsonArray list = new JsonArray();
		for (JsonObject user : server.users.values()) {
			if ("2".equals(user.get("type").getAsString())) {
				JsonObject expert = bean(user);
				expert.addProperty("isFollow", server.followsOf(r.get("uid")).contains(user.get("userId").getAsString()) ? "1" : "0");
				list.add(expert);
			}
		}
		return ok(list);
	}

	/** fuid may name several users, comma separated. */
	private Reply follow(Request r) {
		for (String id : r.get("fuid").split(",")) {
			if (!server.users.containsKey(id)) {
				return fail("用户不存在");
			}
		}
		for (String id : r.get("fuid").split(",")) {
			server.followsOf(r.get("uid")).add(id);
		}
		return ok(null);
	}

	private Reply unfollow(Request r) {
		if (!server.followsOf(r.get("uid")).remove(r.get("fuid"))) {
			return fail("您还没有关注");
		}
		return ok(null);
	}

	/**
	 * The expert speId as uid sees them: whether uid follows them, their fans, posts, the reads
	 * and likes of those posts, and the groups they own (isJoin: whether uid is in one).
	 */
	private Reply getSpecialistInfo(Request r) {
		String speId = r.get("speId");
		String uid = r.get("uid");
		JsonObject user = server.users.get(speId);
		if (user == null) {
			return fail("用户不存在");
		}
		JsonObject info = bean(user);
		info.addProperty("uid", speId);
		info.addProperty("isFollow", server.followsOf(uid).contains(speId) ? "1" : "0");
		int fans = 0;
		for (Set<String> followed : server.follows.values()) {
			fans += followed.contains(speId) ? 1 : 0;
		}
		int posts = 0;
		int reads = 0;
		int likes = 0;
		for (JsonObject weibo : server.weibos.values()) {
			if (weibo.get("uid").getAsString().equals(speId)) {
				posts++;
				reads += weibo.get("readCount").getAsInt();
				likes += weibo.getAsJsonArray("likes").size();
			}
		}
		info.addProperty("fansCount", String.valueOf(fans));
		info.addProperty("weiboCount", String.valueOf(posts));
		info.addProperty("readCount", String.valueOf(reads));
		info.addProperty("likeCount", String.valueOf(likes));
		List<JsonObject> owned = new ArrayList<JsonObject>();
		for (JsonObject group : server.groups.values()) {
			if (new JsonPrimitive(speId).equals(group.get("ownerId"))) {
				JsonObject g = group.deepCopy();
				g.remove("members");
				g.addProperty("isJoin", group.getAsJsonArray("members").contains(new JsonPrimitive(uid)) ? "1" : "0");
				owned.add(g);
			}
		}
		owned.sort(Comparator.comparing(g -> g.get("id").getAsString()));
		JsonArray groupList = new JsonArray();
		owned.forEach(groupList::add);
		info.add("groupList", groupList);
		return ok(info);
	}

	/** Keeps the picture and makes it the user's avatar; the reply is its address. */
	private Reply updateAvatar(Request r) {
		JsonObject user = server.users.get(r.get("uid"));
		byte[] file = r.file("file");
		if (user == null || file == null) {
			return fail("头像上传失败");
		}
		String url = server.saveFile(file);
		user.addProperty("avatar", url);
		return ok(url);
	}

	/** An application to become an expert, pending review (status "9"). */
	private Reply uploadAuthInfo(Request r) {
		JsonObject user = server.users.get(r.get("uid"));
		byte[] front = r.file("frontPath");
		byte[] back = r.file("backPath");
		if (user == null || front == null || back == null) {
			return fail("请上传身份证照片");
		}
		JsonObject application = new JsonObject();
		application.addProperty("status", "9");
		application.addProperty("avatar", user.get("avatar").getAsString());
		application.addProperty("realName", r.get("realName"));
		application.addProperty("motto", r.get("motto"));
		application.addProperty("label", r.get("label"));
		application.addProperty("frontPath", server.saveFile(front));
		application.addProperty("backPath", server.saveFile(back));
		server.applications.put(r.get("uid"), application);
		return ok(null);
	}
	/** The users uid follows, each with its id as uid. */
	private Reply getFollowList(Request r) {
		JsonArray list = new JsonArray();
		for (String id : server.followsOf(r.get("uid"))) {
			JsonObject user = server.users.get(id);
			if (user != null) {
				JsonObject follow = bean(user);
				follow.addProperty("uid", id);
				list.add(follow);
			}
		}
		return ok(list);
	}

	/** The users who follow uid, each with its id as fansId. */
	private Reply getFansList(Request r) {
		JsonArray list = new JsonArray();
		for (Map.Entry<String, Set<String>> e : server.follows.entrySet()) {
			JsonObject user = server.users.get(e.getKey());
			if (user != null && e.getValue().contains(r.get("uid"))) {
				JsonObject fan = bean(user);
				fan.addProperty("fansId", e.getKey());
				list.add(fan);
			}
		}
		return ok(list);
	}

	/**
	 * uid's contacts are its friends and the users it follows. userType: 1 the farmers among them,
	 * 2 the experts, 3 all of them, 4 them and every expert, 5 every farmer and expert, 6 every
	 * expert and uid's friends.
	 */
	private Reply getContactList(Request r) {
		String uid = r.get("uid");
		Set<String> friends = server.friendsOf(uid);
		JsonArray list = new JsonArray();
		for (JsonObject user : server.users.values()) {
			String id = user.get("userId").getAsString();
			boolean expert = "2".equals(user.get("type").getAsString());
			boolean contact = friends.contains(id) || server.followsOf(uid).contains(id);
			boolean listed;
			switch (String.valueOf(r.get("userType"))) {
			case "1": listed = contact && !expert; break;
			case "2": listed = contact && expert; break;
			case "3": listed = contact; break;
			case "4": listed = contact || expert; break;
			case "5": listed = true; break;
			case "6": listed = expert || friends.contains(id); break;
			default: listed = false;
			}
			if (listed && !id.equals(uid)) {
				list.add(bean(user));
			}
		}
		return ok(list);
	}

	private Reply findUserByMobile(Request r) {
		JsonObject user = server.userByMobile(r.get("mobile"));
		return user == null ? fail("查无此人") : ok(bean(user));
	}

	/** Makes uid and friendUid friends of each other. */
	private Reply addFriend(Request r) {
		String uid = r.get("uid");
		String friendUid = r.get("friendUid");
		if (!server.users.containsKey(uid) || !server.users.containsKey(friendUid) || uid.equals(friendUid)) {
			return fail("用户不存在");
		}
		server.friendsOf(uid).add(friendUid);
		server.friendsOf(friendUid).add(uid);
		return ok(null);
	}

	private Reply deleteFriend(Request r) {
		if (!server.friendsOf(r.get("uid")).remove(r.get("friendUid"))) {
			return fail("不是好友");
		}
		server.friendsOf(r.get("friendUid")).remove(r.get("uid"));
		return ok(null);
	}

	/** The groups uid is a member of. */
	private Reply getMyGroup(Request r) {
		JsonArray list = new JsonArray();
		for (JsonObject group : server.groups.values()) {
			if (group.getAsJsonArray("members").contains(new JsonPrimitive(r.get("uid")))) {
				JsonObject mine = group.deepCopy();
				mine.remove("members");
				list.add(mine);
			}
		}
		return ok(list);
	}

	/** The group whose chat-service id is groupId; null if there is none. */
	private JsonObject groupByChatId(String groupId) {
		for (JsonObject group : server.groups.values()) {
			if (group.get("groupId").getAsString().equals(groupId)) {
				return group;
			}
		}
		return null;
	}

	/** A group as the app reads it: isJoin "1" or "0" for uid, the owner's nickName and avatar. */
	private JsonObject groupEntity(JsonObject group, String uid) {
		JsonObject entity = group.deepCopy();
		entity.addProperty("isJoin", ((JsonArray) entity.remove("members")).contains(new JsonPrimitive(uid)) ? "1" : "0");
		JsonElement ownerId = group.get("ownerId");
		JsonObject owner = ownerId == null ? null : server.users.get(ownerId.getAsString());
		if (owner != null) {
			entity.add("nickName", owner.get("nickName"));
			entity.add("avatar", owner.get("avatar"));
		}
		return entity;
	}

	/** Every group, each marked with whether uid is in it. */
	private Reply getGroupList(Request r) {
		JsonArray list = new JsonArray();
		for (JsonObject group : server.groups.values()) {
			list.add(groupEntity(group, r.get("uid")));
		}
		return ok(list);
	}

	/** One group by its chat id (sent as gid), with its members. */
	private Reply getGroupInfo(Request r) {
		JsonObject group = groupByChatId(r.get("gid"));
		if (group == null) {
			return fail("群组不存在");
		}
		JsonObject entity = groupEntity(group, r.get("uid"));
		JsonArray memberList = new JsonArray();
		for (JsonElement id : group.getAsJsonArray("members")) {
			JsonObject user = server.users.get(id.getAsString());
			if (user != null) {
				JsonObject member = new JsonObject();
				member.add("uid", id);
				member.add("nickName", user.get("nickName"));
				member.add("avatar", user.get("avatar"));
				memberList.add(member);
			}
		}
		entity.add("memberList", memberList);
		return ok(entity);
	}

	/**
	 * A new group of its owner and the members, with its logo.
	 */
	private Reply createGroup(Request r) {
		String owner = r.get("ownerId");
		if (owner == null || !server.users.containsKey(owner)) {
			return fail("用户不存在");
		}
		JsonObject group = new JsonObject();
		String id = server.newId();
		group.addProperty("id", id);
		group.addProperty("groupId", server.newId());
		group.addProperty("gName", r.get("groupName"));
		group.addProperty("gContent", r.get("groupContent"));
		byte[] logo = r.file("file");
		group.addProperty("gLogo", logo == null ? "" : server.saveFile(logo));
		group.addProperty("ownerId", owner);
		JsonArray members = new JsonArray();
		members.add(owner);
		group.add("members", members);
		server.groups.put(id, group);
		addMembers(group, r.get("members"));
		return ok(null);
	}

	/** Adds the users of a comma list that exist and are not in the group yet. */
	private void addMembers(JsonObject group, String ids) {
		JsonArray members = group.getAsJsonArray("members");
		for (String id : ids.split(",")) {
			if (server.users.containsKey(id) && !members.contains(new JsonPrimitive(id))) {
				members.add(id);
			}
		}
	}

	private Reply groupAddMembers(Request r) {
		JsonObject group = groupByChatId(r.get("groupId"));
		if (group == null) {
			return fail("群组不存在");
		}
		addMembers(group, r.get("memberId"));
		return ok(null);
	}

	private Reply groupDelMembers(Request r) {
		JsonObject group = groupByChatId(r.get("groupId"));
		if (group == null || !group.getAsJsonArray("members").remove(new JsonPrimitive(r.get("memberId")))) {
			return fail("不是群成员");
		}
		return ok(null);
	}

	/** Renames the group and sets its intro: gid is its server id, groupId its chat id. */
	private Reply updateGroup(Request r) {
		JsonObject group = server.groups.get(r.get("gid"));
		if (group == null || !group.get("groupId").getAsString().equals(r.get("groupId"))) {
			return fail("群组不存在");
		}
		group.addProperty("gName", r.get("groupName"));
		group.addProperty("gContent", r.get("groupContent"));
		return ok(null);
	}

	private Reply deleteGroup(Request r) {
		JsonObject group = groupByChatId(r.get("groupId"));
		if (group == null) {
			return fail("群组不存在");
		}
		server.groups.remove(group.get("id").getAsString());
		return ok(null);
	}
}
