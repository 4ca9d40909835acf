/*
 * Wraps the app's server calls for users, contacts, follows, friends, groups and specialist
 * profiles as asynchronous HTTP POSTs. Each method gets a new AsyncHttpClient from the login
 * manager, fills RequestParams and posts them with a ResultResponseHandler that wraps the caller's
 * ResultHandler and a target class, so results reach the caller only through that handler and no
 * method returns a value. Apart from saveAvatar, all requests go to one endpoint and are told
 * apart by their method parameter. Many methods read the logged-in user's id from the login
 * manager at call time, so they assume a current user is already set.
 */
package com.torvetor.fxynapp.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.torvetor.fxynapp.env.EnvConstants;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.login.server.ResultResponseHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Holds no state besides one constant, so one instance can serve any number of calls, and each
 * request is independent of the others.
 */
public class UserManager {

	/**
	 * Suffix added to the default server address to form the single endpoint shared by all methods
	 * except saveAvatar; the server picks the action from the method parameter, not from the path.
	 */
	private static final String ACTION= "UserAction";
	/**
	 * 保存用户头像
	 * @param context
	 */
	public void saveAvatar(Context context,String path, ResultHandler<UserBean> rHandler){

		// Unlike the other methods, builds the URL from MainManager's server URL plus a fixed path
		// and sends no method parameter, so the path alone selects the action.
		String url= MainManager.getInstance().getServerURL()+"user/saveAvatar";
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient(context);
		RequestParams params= new RequestParams();
		params.put("path", path);
		// The result is mapped to UserBean rather than JsonObject, so rHandler must be typed for
		// UserBean.
		client.post(context, url, params, new ResultResponseHandler<UserBean>(rHandler, UserBean.class, context));
	}

	/**
	 * 保存用户设置
	 * @param context
	 * @param message  1 notAgreeIds 多个用“，”分割记录好友Id
	 *                 2 disturb  值为yes和no 值为yes表示开启免打扰功能
	 *                 3  value 为置顶的FriendId
	 * @param type   1 为屏蔽用户，2为免打扰，3为置顶联系人。
	 */
	public void updateUserConfig(Context context,String message, int type, ResultHandler<JsonObject> rHandler){
		// The server reads message differently for each type, so the caller must pair them as the
		// Javadoc lists; nothing here checks that type is 1, 2 or 3.
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient(context);
		RequestParams params= new RequestParams();
		params.put("method", "updateUserConfig");
		params.put("message", message);
		// Converted to text by appending an empty string, so type 2 is sent as "2".
		params.put("type", type+"");
		// Dereferences the current user and its bean before sending, so calling this with no
		// logged-in user fails here and no request goes out.
		params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
		client.post(context, url, params,new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));

	}

	/**
	 * 获取用户信息
	 * @param isSync
	 * @param type  0 为由服务端点击进入  其他是由客户端点击进入
	 */
	public void getUser(Context context,String uid,boolean isSync,int type, ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		// The isSync flag is passed on to the client factory, so the caller decides how this
		// client is built; getContactList and getGroupInfo pass it on the same way.
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient(context, isSync);
		RequestParams params= new RequestParams();
		// Type 0 and every other value call different server methods: 0 sends getUserInfo with
		// optional cookies, anything else sends getUser with no extra header.
		if(type==0){
			//从服务端点击进入，需要在请求头加上cookies
			if(!TextUtils.isEmpty(ConfigDao.getInstance().getReToken())&&!TextUtils.isEmpty(ConfigDao.getInstance().getToken())){
				// With a token "a" and a refresh token "b" the header becomes "T=a;R=b", with no
				// space after the semicolon.
				client.addHeader("cookie", "T="+ConfigDao.getInstance().getToken()+";R="+ConfigDao.getInstance().getReToken());
			}
			params.put("method", "getUserInfo");
		}else{
			params.put("method", "getUser");
		}
		// Unlike most methods, the target uid comes from the caller, not the logged-in user, so
		// any user's profile can be requested.
		params.put("uid", uid);
		client.post(context, url, params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}

	/**
	 * 获取联系人列表
	 * @param isSync
	 * @param  type 类型 1 农民 2  专家 3   全部类型 4好友、关注的人和专家 5获取全部农民和专家 6 专家和好友
	 */
	public void getContactList(Context context,int type, ResultHandler<JsonObject> rHandler, boolean isSync){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context), isSync);
		RequestParams params= new RequestParams();
		params.put("method", "getContactList");
		params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
		// Passed as an int, unlike type in updateUserConfig, which is sent as a string; both reach
		// the server as form text.
		params.put("userType", type);
		client.post(context, url, params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}

	/**
	 * 获取专家分类
	 */
	public void getSpeciaList(Context context, ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		params.put("method", "getSpeciaList");
		params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
		// Writes the current user's id to the debug log under a tag of dashes before the request
		// is sent.
		Log.d("---------", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId()+"");
		client.post(context, url, params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}

	/**
	 * 获取粉丝列表
	 */
	public void getFansList(Context context, ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		// Fans and follows share one pattern: only the current user's id is sent, and the method
		// name selects which list comes back.
		params.put("method", "getFansList");
		params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
		client.post(context, url, params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}

	/**
	 * 获取关注列表
	 */
	public void getFollowList(Context context, ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		params.put("method", "getFollowList");
		params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
		client.post(context, url, params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}
	/**
	 * 关注
	 */
	public void follow(Context context,String fuid, ResultHandler<JsonObject> rHandler){

		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		params.put("method", "follow");
		params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
		// fuid is the user being followed; uid, read from the current login, is the follower.
		params.put("fuid", fuid);
		client.post(context, url,params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}
	/**
	 * 取消关注
	 */
	public void unFollow(Context context,String fuid, ResultHandler<JsonObject> rHandler){

		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		// The method value is all lower case, unlike the camel-case follow counterpart's name in
		// Java; the server key must match this exact spelling.
		params.put("method", "unfollow");
		params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
		params.put("fuid", fuid);
		client.post(context, url,params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}

	/**
	 * 修改用户昵称
	 */
	public void updateNickName(Context context,String nickname,ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		params.put("method", "updateNickName");
		// The new nickname is sent as given, with no length or empty check on this side.
		params.put("nickName", nickname);
		params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
		client.post(context, url, params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}

	/**
	 * 修改用户头像
	 */
	public void updateAvatar(Context context,File file,ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		params.put("method", "updateAvatar");
		params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
		try {
			// RequestParams.put with a File throws FileNotFoundException when the file is missing;
			// the catch only prints the trace, and the request is still posted without the file
			// part.
			params.put("file",file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// fileName is taken from the same File object, so it is sent even when the file part above
		// was not added.
		params.put("fileName", file.getName());
		client.post(context, url, params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}
	/**
	 * 通过手机好查询
	 */
	public void findUserByMobile(Context context,String mobile,ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		params.put("method", "findUserByMobile");
		// Sends only the mobile number, with no uid, so the lookup does not depend on who is
		// logged in.
		params.put("mobile", mobile);
		client.post(context, url, params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}

	/**
	 * 添加好友
	 */
	public void addFriend(Context context,String friendUid,ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		// Passes true for the flag that other methods take as isSync; deleteFriend and
		// groupAddMember do the same.
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context), true);
		RequestParams params= new RequestParams();
		params.put("method", "addFriend");
		params.put("friendUid", friendUid);
		// Reads the id from the current user object itself, not from its UserBean as most other
		// methods do.
		params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserId());
		client.post(context, url,params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}
	/**
	 * 删除好友
	 */
	public void deleteFriend(Context context,String friendUid,ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context), true);
		RequestParams params= new RequestParams();
		params.put("method", "deleteFriend");
		params.put("friendUid", friendUid);
		params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserId());
		client.post(context, url,params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}
	/**
	 * 建群添加人
	 */
	public void groupAddMember(Context context,String groupId,String uid,ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context), true);
		RequestParams params= new RequestParams();
		params.put("method", "groupAddMember");
		params.put("groupId", groupId);
		// uid here is the member being added and comes from the caller, not from the current
		// login.
		params.put("uid", uid);
		client.post(context, url,params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}

	/**
	 * 建群添加人
	 */
	public void groupAddMembers(Context context,String groupId,String memberId,ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		params.put("method", "groupAddMembers");
		params.put("groupId", groupId);
		// Sends a memberId string instead of a single uid, and builds its client without the flag
		// used by groupAddMember.
		params.put("memberId", memberId);
		client.post(context, url,params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}
	/**
	 *获取专家信息
	 */
	public void getSpecialistInfo(Context context,String speId,ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		params.put("method", "getSpecialistInfo");
		// speId names the specialist to fetch, while uid identifies the requesting user, so the
		// server gets both.
		params.put("speId", speId);
		params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
		client.post(context, url,params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}

	/**
	 *获取群列表
	 */
	public void getGroupList(Context context,ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		params.put("method", "getGroupList");
		params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
		client.post(context, url,params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}

	/**
	 *获取群详情
	 */
	public void getGroupInfo(Context context,String gid,boolean isSync,ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		// isSync is forwarded so the caller can pick how the client is built, as in getUser and
		// getContactList.
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context),isSync);
		RequestParams params= new RequestParams();
		params.put("method", "getGroupInfo");
		params.put("gid", gid);
		params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
		client.post(context, url,params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}

	/**
	 *创建群组
	 */
	public void createGroup(Context context,String groupName,String groupContent,
			String members,File logo,ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		params.put("method", "createGroup");
		params.put("groupName", groupName);
		params.put("groupContent", groupContent);
		params.put("members", members);
		try {
			// If the logo file is missing, the trace is printed and the group is still created
			// without a logo part.
			params.put("file",logo);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The owner is always the logged-in user; the members list is sent as one string in
		// whatever format the caller built.
		params.put("ownerId", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
		client.post(context, url,params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}

	/**
	 *更新群组
	 */
	public void updateGroup(Context context,String groupName,String groupContent,
							   String groupId, String gid,ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		params.put("method", "updateGroup");
		params.put("groupName", groupName);
		params.put("groupContent", groupContent);
		// Both groupId and gid are sent exactly as passed; the server decides which one it uses.
		params.put("groupId", groupId);
		params.put("gid", gid);
		client.post(context, url,params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}

	/**
	 *删除群成员
	 */
	public void groupDelMembers(Context context,String groupId,String memberId,
			ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		params.put("method", "groupDelMembers");
		params.put("groupId", groupId);
		// memberId is forwarded unchanged, so the caller controls which members are removed and in
		// what format.
		params.put("memberId", memberId);
		client.post(context, url,params, new ResultResponseHandler<JsonObject>(rHandler, JsonObject.class, context));
	}

	/**
	 *获取我的群组
	 */
	public void getMyGroup(Context context,	ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		params.put("method", "getMyGroup");
		params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
		client.post(context, url,params, new ResultResponseHandler<JsonObject>(rHandler,JsonObject.class, context));
	}

	/**
	 *删除群组
	 */
	public void deleteGroup(Context context,String groupId,	ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		params.put("method", "deleteGroup");
		// Only the group id is sent, with no uid, so this request carries no check of who is
		// deleting.
		params.put("groupId", groupId);
		client.post(context, url,params, new ResultResponseHandler<JsonObject>(rHandler,JsonObject.class, context));
	}

	/**
	 *获取专家标签
	 */
	public void getLabel(Context context,ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		// Takes no arguments beyond the method name, so every caller receives the same label list.
		params.put("method", "getLabel");
		client.post(context, url,params, new ResultResponseHandler<JsonObject>(rHandler,JsonObject.class, context));
	}

	/**
	 *上传专家信息
	 */
	public void uploadAuthInfo(Context context,String realName,String motto,String label,File frontPath,
	File backPath,ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		params.put("method", "uploadAuthInfo");
		params.put("realName", realName);
		params.put("motto", motto);
		params.put("label", label);
		params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
		try {
			// Both image files share one try block: if frontPath is missing, backPath is never
			// added, and the upload continues without either file.
			params.put("frontPath",frontPath);
			params.put("backPath",backPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// The text fields and uid are already in params, so the request still carries them even
		// when both file parts failed.
		client.post(context, url,params, new ResultResponseHandler<JsonObject>(rHandler,JsonObject.class, context));
	}

	/**
	 *获取专家个人资料
	 */
	public void getAuthInfo(Context context,ResultHandler<JsonObject> rHandler){
		String url= EnvConstants.DEFAULT_SERVER_ADDR+ACTION;
		AsyncHttpClient client= MainManager.getInstance().getLoginManager().buildHttpClient((context));
		RequestParams params= new RequestParams();
		params.put("method", "getAuthInfo");
		// Fetches the profile of the logged-in user only; to read another specialist's data, use
		// getSpecialistInfo with a speId.
		params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
		client.post(context, url,params, new ResultResponseHandler<JsonObject>(rHandler,JsonObject.class, context));
	}

}
