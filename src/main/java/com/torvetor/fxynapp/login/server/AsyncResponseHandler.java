/*
 * Turns an HTTP reply into a Result<String> that carries only the status code and, for a 302, the
 * redirect location, then hands it to the ResultHandler given at construction. The success and
 * failure callbacks build the result the same way, so callers tell outcomes apart by the code
 * alone. The pre- and post-process hooks only log the status code and the header count.
 */
package com.torvetor.fxynapp.login.server;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.torvetor.fxynapp.login.utils.CookieUtil;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class AsyncResponseHandler extends AsyncHttpResponseHandler {
	private String TAG = "ResultResponse";
	private Type clzz;
	private ResultHandler<String> resultHandler;
	private Result<String> result;
	private Context context;

	public AsyncResponseHandler(ResultHandler<String> resultHandler,
			Type clzz, Context context) {
		super();
		this.resultHandler = resultHandler;
		this.clzz = clzz;
		this.context = context;
	}

	@Override
	public void onPostProcessResponse(
			ResponseHandlerInterface instance, HttpResponse response) {
		super.onPostProcessResponse(instance, response);
		Log.d(TAG,"onPostProcessResponse code==>"+response.getStatusLine().getStatusCode());
	}

	@Override
	public void onPreProcessResponse(ResponseHandlerInterface instance,
			HttpResponse response) {
		super.onPreProcessResponse(instance, response);
		Header[] headers = response.getAllHeaders();
		Log.d(TAG,"onPreProcessResponse code ==>"+response.getStatusLine().getStatusCode());
		Log.d(TAG,headers.length+"");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		Log.d(TAG,"onFailure code==>"+statusCode);
		Log.d(TAG,"==>"+responseBody);
		 
		// A new Result is made for each callback and stored in the shared field, replacing any
		// earlier one. Only a 302 gets data: the Location that CookieUtil reads from the headers.
		result = new Result<String>();
		result.setCode(statusCode);
		if (statusCode == 302) {
			String location = CookieUtil.getRedirectLocation(headers);
			result.setData(location);
		}
		resultHandler.handleResult(result);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		Log.d(TAG,"onSuccess code==>"+statusCode);
		Log.d(TAG,"==>"+responseBody);
		
		// This mirrors onFailure, so a 302 delivered through either callback gives the handler the
		// same code and location.
		result = new Result<String>();
		result.setCode(statusCode);
		if (statusCode == 302) {
			String location = CookieUtil.getRedirectLocation(headers);
			result.setData(location);
		}
		resultHandler.handleResult(result);
	}
}
