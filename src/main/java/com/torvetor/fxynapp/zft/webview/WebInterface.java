/*
 * Methods the page calls through the "TMAndroidClient" bridge, each working on the context, view
 * and application object captured at construction. Scripts can cancel a notification, read the
 * session id and the per-user cache directory, close the host activity or block its back
 * navigation, and fetch a local image as Base64 JPEG text. showUserPicker decodes a JSON argument
 * object in which every key is optional.
 */
package com.torvetor.fxynapp.zft.webview;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torvetor.fxynapp.MyApplication;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.zft.BlankActivity;
import com.torvetor.fxynapp.zft.Utility;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class WebInterface
{
	Context context;
	WebView  webView;
	MyApplication app;
	Handler handler;

	public WebInterface(Context c, WebView wv)
	{
		context = c;
		webView = wv;
		// The cast requires the application object to be a MyApplication. Otherwise construction
		// throws ClassCastException.
		app = (MyApplication) c.getApplicationContext();
		// The handler is bound to the looper of the thread that builds this object.
		handler = new Handler();
	}

	@JavascriptInterface
	public void cancelNotification(String tag, int id)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(tag,id);
	}

	@JavascriptInterface
	public String getSessionId()
	{
		return app.getSessionId();
	}


	@JavascriptInterface
	public String getUserDir()
	{
		// The user id is concatenated with "" to form the string key for the cache directory.
		return MyApplication.getCacheDir(app.getCurrentUser(false).getUser_id() + "");
	}

	@JavascriptInterface
	public void showUserPicker(String args)
	{
		// args must be a JSON object. Missing keys keep their defaults: null title and callback,
		// range "", and both flags false.
		HashMap<String, Object> argsMap = Utility.CreateGson().fromJson(args, app.mapTypeToken);

		String title = null;
		String defaultValue = null;
		boolean canSelectSelf = false;
		boolean isMutiSelect = false;
		String callback = null;
		int requestCode;
		String range="";

		if (argsMap.containsKey("title"))
		{
			title = argsMap.get("title").toString();
		}

		if (argsMap.containsKey("defaultValue"))
		{
			defaultValue = argsMap.get("defaultValue").toString();
		}

		if (argsMap.containsKey("range"))
		{
			range = argsMap.get("range").toString();
		}

		if (argsMap.containsKey("canSelectSelf"))
		{
			// parseBoolean gives true only for "true" in any letter case. Any other text gives
			// false.
			canSelectSelf = Boolean.parseBoolean(argsMap.get("canSelectSelf").toString());
		}
		if (argsMap.containsKey("isMutiSelect"))
		{
			isMutiSelect = Boolean.parseBoolean(argsMap.get("isMutiSelect").toString());
		}
		if (argsMap.containsKey("callback"))
		{
			callback = argsMap.get("callback").toString();
		}
		if (argsMap.containsKey("requestCode"))
		{
			requestCode = Integer.parseInt(argsMap.get("requestCode").toString());
		}
		BaseActivity activity = (BaseActivity) context;
	}

	public void showDepPicker()
	{

	}

	public void showDateTimePicker()
	{

	}

	@JavascriptInterface
	public void close()
	{
		((Activity) context).finish();
	}

	@JavascriptInterface
	public void disableGoBack()
	{
		// Only BlankActivity reads this flag. On any other host the call does nothing.
		if (context instanceof BlankActivity)
		{
			BlankActivity act = (BlankActivity) context;
			act.enableBack = false;
		}
	}
	
	
	@JavascriptInterface
	public String getLocalImageBase64Str(String imagePath) {
		
		Bitmap bm = BitmapFactory.decodeFile(imagePath);  
		// An unreadable or missing file returns "" instead of throwing.
		if (bm == null) return "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();    
        bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);    
        byte[] b = baos.toByteArray();    
        
        // The image is JPEG at quality 90. DEFAULT Base64 inserts a line break every 76 output
        // characters.
        String imagestr =  Base64.encodeToString(b, Base64.DEFAULT);  
		
        return imagestr;
    
	}
}
