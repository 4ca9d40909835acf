/*
 * Parses a JSON reply into T with Gson, using the Type given at construction, and wraps it in a
 * Result for the ResultHandler. parseResponse runs first and yields null for failures or empty
 * bodies. onSuccess turns that null into a code -1 result with the info "response null". A
 * non-null reply is then checked against the status field of the raw JSON. A status of -1 sends
 * the app back to MainActivity with a logout action and finishes the current screen instead of
 * calling the handler. Any other status saves the reply's cookies before the result is delivered.
 * Failures reach the handler as code -1 with the exception message.
 */
package com.torvetor.fxynapp.login.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.login.utils.CookieUtil;
import com.torvetor.fxynapp.main.ui.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class ResultResponseHandler<T> extends BaseJsonHttpResponseHandler<T> {
	private String TAG = "ResultResponse";
	private Type clzz;
	private Context context;
	private ResultHandler<T> resultHandler;

	public ResultResponseHandler(ResultHandler<T> resultHandler, Type clzz, Context context) {
		super();
		this.resultHandler = resultHandler;
		this.clzz = clzz;
		this.context = context;
	}

	@Override
	public void onPreProcessResponse(
			ResponseHandlerInterface instance, HttpResponse response) {
		super.onPreProcessResponse(instance, response);
		Header[] headers = response.getAllHeaders();
		Log.d(TAG,response.getStatusLine().getStatusCode()+"<==");
		Log.d(TAG,headers.length+"");
	}
	/**
	 * Reads the whole entity as UTF-8 and joins the lines with their line breaks dropped, so a
	 * body "a\nb" comes back as "ab".
	 */
	public static String inputStream2String(HttpResponse resp) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(resp.getEntity().getContent(), "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData, T errorResponse) {
		// With a null handler the failure is dropped without any result.
		if (resultHandler!=null) {
			Result<T> result = new Result<T>();
			result.setCode(-1);
			result.setInfo(throwable.getMessage());
			resultHandler.handleResult(result);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
			T response) {
		if (resultHandler!=null) {
			if (response!=null) {
				final Result<T> result = new Result<T>();
				result.setData(response);
				Log.d(TAG,result.getData().toString()+"<==");
				Log.d(TAG,result.getCode()+"");
				Log.d(TAG,result.getInfo()+"");
				//判断返回的 status 是不是 -1，-1 表示会话失效，要重新登陆
				JsonResultEntity res = JsonUtil.fromJson(rawJsonResponse, JsonResultEntity.class);
				if ("-1".equals(res.getStatus())) {
					//回到主界面并登出
					Intent intent = new Intent(context, MainActivity.class);
					// CLEAR_TOP removes the activities above an existing MainActivity, so the
					// logout action lands on it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setAction("logout");
					// context must be an Activity here, because the next step casts it and
					// finishes it after starting MainActivity.
					context.startActivity(intent);
					((Activity) context).finish();
				} else {
					// Cookies are saved only for replies whose status is not -1, and before the
					// handler runs.
					CookieUtil.saveCookie(headers);
					resultHandler.handleResult(result);
				}
			} else {
				final Result<T> result = new Result<T>();
				result.setCode(-1);
				result.setInfo("response null");
				resultHandler.handleResult(result);
			}
		}
	}

	@Override
	protected T parseResponse(String rawJsonData, boolean isFailure)
			throws Throwable {
		//解析 数据
		T result = null;
		// Failures and null or empty bodies yield null, which onSuccess reports as code -1
		// "response null".
		if (!isFailure && rawJsonData != null && !rawJsonData.isEmpty()) {
			Gson gson = new Gson();
			result = gson.fromJson(rawJsonData, clzz);
		}
		return result;
	}

}
