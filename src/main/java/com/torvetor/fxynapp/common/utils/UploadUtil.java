/*
 * Sends files to the server as multipart POST requests, each going to one endpoint under the
 * configured server address. Every public method builds the endpoint URL, gets an HTTP client from
 * the login manager, and adds each file as an octet-stream part. It then posts asynchronously, and
 * a ResultResponseHandler parses the reply into a JsonObject for the caller's ResultHandler.
 * Exceptions raised while building the request are only logged, so the caller hears nothing in
 * that case. The stream overload of uploadAvatar first copies the stream into a temporary file in
 * the cache directory.
 */
package com.torvetor.fxynapp.common.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.login.server.ResultResponseHandler;
import com.torvetor.fxynapp.main.MainManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UploadUtil {
	
	
	private static final String LOG_TAG = "UploadUtil";
	private static final int BUFF_SIZE = 1024;
	
	private static String getServiceUrl() {
		return new StringBuilder(String.valueOf(
				MainManager.getInstance().getLoginManager().getConnectionConfig().getServerAddr()))
					.append("/agro/index.php").toString();
	}
	
	/**
	 * Sends one file under the form field name "uploadfile".
	 */
	public static void uploadFile(Context context, File file, ResultHandler<JsonObject> resultHandler) throws RuntimeException {
		Map<String, File> map = new HashMap<String, File>();
		map.put("uploadfile", file);
		uploadFiles(context, map, resultHandler);
	}
	
	/**
	 * Each map entry becomes one multipart part whose field name is the key, and an empty map
	 * still posts a request with no file parts.
	 */
	public static void uploadFiles(Context context, Map<String, File> files, ResultHandler<JsonObject> resultHandler) throws RuntimeException {
		try {
			String url = new StringBuilder(getServiceUrl()).append("/core/file/uploadFile").toString();
			AsyncHttpClient client = MainManager.getInstance().getLoginManager().buildHttpClient(context);
			RequestParams params = new RequestParams();
			Iterator<Map.Entry<String, File>> iter = files.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, File> item = iter.next();
				params.put(item.getKey(), item.getValue(), "application/octet-stream");
			}
			// The post returns at once, and the parsed JsonObject reaches resultHandler later
			// through ResultResponseHandler.
			client.post(context, url, params, new ResultResponseHandler(resultHandler, JsonObject.class, context));
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception", e);
		} 
	}
	
	/**
	 * Pictures use the field name "file", not "uploadfile", and a different endpoint.
	 */
	public static void uploadPicture(Context context, File file, ResultHandler<JsonObject> resultHandler) throws RuntimeException {
		Map<String, File> map = new HashMap<String, File>();
		map.put("file", file);
		uploadPictures(context, map, resultHandler);
	}
	
	public static void uploadPictures(Context context, Map<String, File> files, ResultHandler<JsonObject> resultHandler) throws RuntimeException {
		try {
			String url = new StringBuilder(getServiceUrl()).append("/mob/saying/uploadPicture").toString();
			AsyncHttpClient client = MainManager.getInstance().getLoginManager().buildHttpClient(context);
			RequestParams params = new RequestParams();
			Iterator<Map.Entry<String, File>> iter = files.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, File> item = iter.next();
				params.put(item.getKey(), item.getValue(), "application/octet-stream");
			}
			client.post(context, url, params, new ResultResponseHandler(resultHandler, JsonObject.class, context));
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception", e);
		} 
	}
	
	/**
	 * If copying the stream fails, createTempFile returns null and that null is what the File
	 * overload receives.
	 */
	public static void uploadAvatar(Context context, String uid, InputStream inStream, ResultHandler<JsonObject> resultHandler) throws RuntimeException {
		
		// 创建临时png文件
		File tempFile = createTempFile(context, "u" + uid, ".png", inStream);
		
		UploadUtil.uploadAvatar(context, uid, tempFile, resultHandler);
		
	}
	
	/**
	 * File.createTempFile adds random characters between prefix and suffix and needs a prefix of
	 * at least three characters, so an empty uid gives prefix "u" and fails. That exception is
	 * caught and the method returns null.
	 */
	private static File createTempFile(Context context, String prefix, String suffix, InputStream inStream) {
		try {
			File tempFile = File.createTempFile(prefix, suffix, context.getCacheDir());
			FileOutputStream output = new FileOutputStream(tempFile);
			byte[] imgData = new byte[BUFF_SIZE];
	        
		    int len;
		    // Copies the stream in chunks of up to 1024 bytes and stops when read returns -1 at
		    // end of stream, or 0.
		    while ((len = inStream.read(imgData)) > 0) {
		    	output.write(imgData, 0, len);
		    }
		    
		    // inStream is left open, so the caller still owns it and must close it.
		    output.flush();
		    output.close();
		    
		    return tempFile;
		    
		} catch (Throwable e) {
			Log.e(LOG_TAG, "createTempFile failed", e);
		}
		
		return null;
	}
	
	public static void uploadAvatar(Context context, String uid, File file, ResultHandler<JsonObject> resultHandler) throws RuntimeException {
		try {
			// uid is appended as given, so uid "42" gives
			// ".../index.php/core/file/uploadAvatar?uid=42".
			String url = new StringBuilder(getServiceUrl()).append("/core/file/uploadAvatar?uid=").append(uid).toString();
			AsyncHttpClient client = MainManager.getInstance().getLoginManager().buildHttpClient(context);
			RequestParams params = new RequestParams();
			params.put("file", file, "application/octet-stream");
			client.post(context, url, params, new ResultResponseHandler(resultHandler, JsonObject.class, context));
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception", e);
		} 
	}
	
}
