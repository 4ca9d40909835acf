/*
 * Sends JSON requests to a single server endpoint and returns its reply, resending once after a
 * fresh login when the server reports code 501. The map and string overloads write the app code,
 * service code and current session id into the arguments, post them through the three-argument
 * RequestService and inspect the reply. The map-returning RequestService also parses the reply and
 * rejects it when it is missing or has no "code" key. createArgsMap builds the usual starting
 * argument map.
 */
package com.torvetor.fxynapp.zft;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.torvetor.fxynapp.MyApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

public class ServerHelper {
	public static final String AppCode_UserHead = "sys.userHead";
	/**
	 * Throws when the reply is null or does not parse into a map, or when it lacks "code". Any
	 * code value, error codes included, is returned for the caller to check.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> RequestService(String appCode, String serviceCode, 
			HashMap<String, Object> argsMap, MyApplication app) throws Exception{
		String resStr = RequestServiceString(appCode, serviceCode, argsMap, app);
		Gson gson = Utility.CreateGson();
		HashMap<String, Object> resMap = null;
		if(resStr != null) resMap = gson.fromJson(resStr, app.mapTypeToken);
		if(resMap == null){
			throw new Exception("与服务器通讯失败");
		}else{
			if(!resMap.containsKey("code"))
				throw new Exception(	"无效的服务器响应");
		}
		return resMap;
	}
	
	@SuppressWarnings("unchecked")
	public static String RequestServiceString(String appCode, String serviceCode, 
			HashMap<String, Object> argsMap, MyApplication app) throws Exception{
		// The caller's map is changed in place: these three keys overwrite any existing entries
		// and remain after the call.
		argsMap.put("app", appCode);
		argsMap.put("service", serviceCode);
		argsMap.put("sessionId", app.getSessionId());
		Gson gson = Utility.CreateGson();
		String args = gson.toJson(argsMap, argsMap.getClass());
		String result = RequestService(app.getServerUrl(), args, app);
		HashMap<String, Object> resMap = null;
		try{
			if(result != null) resMap = gson.fromJson(result, app.mapTypeToken);
			// When result is null, resMap stays null and this line throws inside the try, so the
			// catch below absorbs it and null is returned.
			if(resMap.containsKey("code")){
				int code = Integer.parseInt(resMap.get("code").toString());
				switch(code){
				// Except for sys/quit itself, this logs in again with the stored organisation
				// code, login name and password, waits 2 s, then resends once with the new session
				// id. The second reply is returned whatever its code, so this never loops.
				case 501://会话过期
					if(appCode.equals("sys") && serviceCode.equals("quit")) break;
					//尝试登录
					Local_user currentUser = app.getCurrentUser(false);
					app.login(currentUser.getOrg_code(), currentUser.getLoginname(), currentUser.getPassword(), null, null, null);
					Thread.sleep(2000);
					//重试一次
					argsMap.put("sessionId", app.getSessionId());
					result = RequestService(app.getServerUrl(), gson.toJson(argsMap, argsMap.getClass()), app);
					break;
				}
			}
		}catch(Exception ex){
			// Any failure here, including a failed re-login, is printed, and the latest result
			// obtained is returned.
			ex.printStackTrace();
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public static String RequestService(String appCode, String serviceCode, String args, MyApplication app) throws Exception{
		Gson gson = Utility.CreateGson();
		HashMap<String, Object> argsMap = gson.fromJson(args, app.mapTypeToken);
		argsMap.put("app", appCode);
		argsMap.put("service", serviceCode);
		argsMap.put("sessionId", app.getSessionId());
		String argsJson= gson.toJson(argsMap, argsMap.getClass());
		String result = RequestService(app.getServerUrl(), argsJson, app);
		
		HashMap<String, Object> resMap = null;
		try{
			if(result != null) resMap = gson.fromJson(result, app.mapTypeToken);
			if(resMap.containsKey("code")){
				int code = Integer.parseInt(resMap.get("code").toString());
				switch(code){
				case 501://会话过期
					if(serviceCode.equals("quit")) break;
					//尝试登录
					Local_user currentUser = app.getCurrentUser(false);
					app.login(currentUser.getOrg_code(), currentUser.getLoginname(), currentUser.getPassword(), null, null, null);
					Thread.sleep(2000);
					//重试一次
					argsMap.put("sessionId", app.getSessionId());
					result = RequestService(app.getServerUrl(), gson.toJson(argsMap, argsMap.getClass()), app);
					break;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Posts args as a UTF-8 JSON body to servicePath plus "TaskMsgService" and returns the reply
	 * lines joined without line breaks; null or empty args are sent as "{}". The no-network
	 * exception is not an IOException, so it passes out with its own message, while every
	 * IOException becomes the generic connection-failure exception.
	 */
	public static String RequestService(String servicePath, String args, MyApplication app) throws Exception {
		try{
			if(DeviceHelper.GetNetState(app.getApplicationContext()).equals("no")){
				throw new Exception("请开启网络！");
			}
			
			URL url = new URL(servicePath + "TaskMsgService");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setUseCaches(false);
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			con.setRequestProperty("Charset", "utf-8");

			con.connect();
			try {
				DataOutputStream os = new DataOutputStream(con.getOutputStream());

				if (TextUtils.isEmpty(args))
					args = "{}";
				os.write(args.getBytes("UTF-8"));
				os.flush();
				os.close();

				String ret = "";
				BufferedReader br = new BufferedReader(new InputStreamReader(
						con.getInputStream()));
				String readline = "";
				while ((readline = br.readLine()) != null) {
					ret = ret + readline;
				}
				br.close();

				return ret;
			} finally {
				// Runs after success and after a write or read failure alike.
				con.disconnect();
			}
		} catch (IOException e) {
			throw new Exception("网络连接失败，请稍后再试！");
		}
	}
	
	/**
	 * The device clock shifted by the current user's stored timeDiff; for example, a timeDiff of
	 * 3000 ms gives a time 3 s ahead of the device. Requires a current user.
	 */
	public static Date GetServerTime(MyApplication app) {
		Date now = new Date();
		now.setTime(now.getTime() + app.getCurrentUser(false).getTimeDiff());
		return now; 
	}
	
	/**
	 * A simple map holds only sessionId; otherwise the version code, "androidphone" and the
	 * current network state are added.
	 */
	public static HashMap<String, Object> createArgsMap(MyApplication app, boolean isSimple){
		HashMap<String, Object> argsMap = new HashMap<String, Object>();
		argsMap.put("sessionId", app.getSessionId());
		if(!isSimple){
			argsMap.put("clientVersion", app.getVersionCode());
			argsMap.put("clientType", "androidphone");
			argsMap.put("netType", DeviceHelper.GetNetState(app.getApplicationContext()));
		}
		return argsMap;
	}
}
