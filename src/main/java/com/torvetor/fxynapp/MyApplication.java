/*
 * Starts the crash handler, the app managers and the map SDK, and holds session-wide login state.
 * The instance and context are kept in static fields set in onCreate, so getInstance and
 * applicationContext are null until the application is created. login runs the server call on a
 * background thread, fills sessionId, loginResultMsg and the current user, then posts a success or
 * failure callback to the given handler. getDir and getCacheDir map relative paths onto a 'zft'
 * folder on external storage and create it on demand.
 */
package com.torvetor.fxynapp;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.reflect.TypeToken;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.utils.MyHelper;
import com.torvetor.fxynapp.zft.Local_user;
import com.torvetor.fxynapp.zft.SecurityHelper;
import com.torvetor.fxynapp.zft.ServerHelper;
import com.torvetor.fxynapp.zft.Utility;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class MyApplication extends Application {

	public static Context applicationContext;
	
	public static String currentUserNick = "";
	// login user name
	public final String PREF_USERNAME = "username";
	
	private String sessionId = null;
	
	private String loginResultMsg;
	
	/**
	 * Gson needs an anonymous TypeToken subclass to keep the generic type HashMap<String, Object>
	 * when parsing JSON into maps.
	 */
	public Type mapTypeToken=new TypeToken<HashMap<String, Object>>() {}.getType();
	
	@Override
	public void onCreate() {
		super.onCreate();
		applicationContext = this;
		instance = this;
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		// The crash handler is installed before the other managers and the map SDK start, so
		// uncaught exceptions they throw later reach it.
		CrashHandler.getInstance().init(this);
		MyHelper.getInstance().init(applicationContext);
		MainManager.getInstance().init(applicationContext);
		SDKInitializer.initialize(this);
		SDKInitializer.setCoordType(CoordType.BD09LL);
	}
	
	public static MyApplication getInstance() {
		return instance;
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
	
	private static MyApplication instance;
    
	public void login(final String orgCode,final String loginName,final String password,final Handler handler,final Runnable onSuccess,final Runnable onFail){
		// Earlier results are cleared before the request starts, so readers see null until this
		// attempt finishes.
		this.sessionId=null;
		this.loginResultMsg = null;
		new Thread(new Runnable(){
			public void run() {
				try{
					HashMap<String,Object> reqMap = ServerHelper.createArgsMap(MyApplication.this,false);
					reqMap.put("orgcode", orgCode);
					reqMap.put("loginname", loginName);
					// The password is sent only as the hash from EncryptMD5_L32, while the plain
					// value is kept on the Local_user below.
					reqMap.put("password", SecurityHelper.EncryptMD5_L32(password));
					reqMap.put("clientType", clientType);
					String resStr = ServerHelper.RequestServiceString("sys", "login", reqMap,MyApplication.this);
					// The raw response is stored before parsing, so on failure callers can read
					// the server's reply from getLoginResultMsg.
					setLoginResultMsg(resStr);
					JSONObject jsonObj = new JSONObject(resStr);
					// Success needs code 0 and both a 'user' and an 'org' object; anything else
					// falls through to the failure path below.
					if(jsonObj!=null && jsonObj.optInt("code",-1)==0){
						JSONObject userObj = jsonObj.optJSONObject("user");
						if(userObj!=null){
							JSONObject orgObj = jsonObj.optJSONObject("org");
							if(orgObj!=null){
								MyApplication.this.sessionId = jsonObj.optString("sessionId");
								Local_user cu=new Local_user();
								cu.setId(Utility.GetGUID());
								cu.setLoginname(userObj.optString("loginname"));
								cu.setOrg_code(orgObj.optString("code"));
								cu.setOrg_id(orgObj.optInt("id"));
								cu.setUser_id(userObj.optInt("id"));
								cu.setUser_code(userObj.optString("code"));
								cu.setName(userObj.optString("name"));
								cu.setPassword(password);
								MyApplication.this.setCurrentUser(cu);
								if(handler!=null && onSuccess!=null){
									// Callbacks are posted, not run, so they execute on the
									// handler's thread; with a null handler or callback nothing is
									// signalled.
									handler.post(onSuccess);
								}
								return;
							}
						}
					}
					MyApplication.this.sessionId = null;
					if(handler!=null && onFail!=null){
						handler.post(onFail);
					}
				}catch(Exception e){
					e.printStackTrace();
					MyApplication.this.sessionId = null;
					// After an exception, the message becomes JSON-like text with code -1 that
					// holds the exception's message.
					MyApplication.this.setLoginResultMsg("{code:-1,message:\""+e.getMessage()+"\"}");
					if(handler!=null && onFail!=null){
						handler.post(onFail);
					}
				}
			}
		}).start();
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	public String getLoginResultMsg() {
		return loginResultMsg;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public void setLoginResultMsg(String loginResultMsg) {
		this.loginResultMsg = loginResultMsg;
	}
	private Local_user currentUser=null;
	public final String clientType="androidphone";
	public String getVersionCode(){
		// A fixed version string, separate from the package's own version code.
		return "0.2.011";
	}
	public static String SERVER_URL = "http://203.0.113.10:6005/";
	public String getServerUrl(){
		return SERVER_URL;
	}
	public Local_user getCurrentUser(boolean allowLoadInDb) {
		return getCurrentUser(allowLoadInDb,true);
	}
	/**
	 * Returns the user held in memory by setCurrentUser, or null before a successful login.
	 */
	public Local_user getCurrentUser(boolean allowLoadInDb, boolean onNullLoadDb) {
		return currentUser;
	}
	
	public void setCurrentUser(Local_user currentUser) {
		this.currentUser = currentUser;
		if(currentUser!=null){
			// Example: user id 42 gives getCacheDir("42/"), which is '<external
			// storage>/zft/cache/42/' and is created if missing.
			currentUser.setCacheDir(getCacheDir(currentUser.getUser_id()+"/"));
			// The stored hash is derived from the plain password, so the password must be set on
			// the user before it is passed here.
			currentUser.setEncryptPassword( SecurityHelper.EncryptMD5_L32(currentUser.getPassword()));
		}
	}
	
	public static String getCacheDir(String path) {
		String thePath = "cache/";
		if (path != null) {
			thePath += path;
		}
		// A null path gives the shared '<external storage>/zft/cache/' directory.
		return getDir(thePath);
	}

	public static String getDir(String path) {
		String result = Environment.getExternalStorageDirectory().getPath()
				+ "/zft/";
		if (path != null) {
			result = result + path;
		}
		File dir = new File(result);
		// mkdirs also creates any missing parent folders; the path string is returned whether or
		// not the directory existed before.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return result;
	}

	
}
