/*
 * Exposes native actions to JavaScript running in a WebView, where each public
 * @JavascriptInterface method is one call the page can make. Calls arrive on the WebView's bridge
 * thread. Most methods start a new Thread and post UI work through handler, which runs on the
 * thread that built this object. Results go back to the page as a script string of the form
 * callback("value"); passed to WebHelper.CallJs, with the value escaped by JSONObject.quote. All
 * methods share context, which they cast to Activity, BlankActivity, BlankScrollActivity or
 * BaseActivity as needed, so the interface must be built with the hosting activity.
 */
package com.torvetor.fxynapp.zft.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torvetor.fxynapp.MyApplication;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.zft.BlankActivity;
import com.torvetor.fxynapp.zft.BlankScrollActivity;
import com.torvetor.fxynapp.zft.DeviceHelper;
import com.torvetor.fxynapp.zft.Local_user;
import com.torvetor.fxynapp.zft.ServerHelper;
import com.torvetor.fxynapp.zft.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface {

    /**
     * Cast without a check in several methods, so a context of another type throws
     * ClassCastException at the call.
     */
    Context context;
    WebView webView;

    MyApplication app;
    /**
     * Handler() binds to the looper of the constructing thread, so UI work posted here is correct
     * only when the constructor runs on the UI thread.
     */
    Handler handler;

    public WebAppInterface(Context c, WebView wv){
        this.context = c;
        this.webView = wv;
        // The application object must be a MyApplication or the constructor throws.
        this.app = (MyApplication) c.getApplicationContext();
        this.handler = new Handler();
    }

    @JavascriptInterface
    public String GetJs(){
        String s = null;
        if(this.webView instanceof MeansWebview){
            MeansWebview webView = (MeansWebview)this.webView;
            webView = null;
            if(webView != null){
                s= webView.toString();
            }
        }
        return s;
    }

    @JavascriptInterface
    public String getLocalImageBase64Str(final String imagePath){
        // A null bitmap (missing file or undecodable data) gives an empty string rather than an
        // error.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if(bitmap == null) return "";
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Output is always JPEG at quality 90, whatever the source format; Base64.DEFAULT wraps
        // the text with line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        String imageStr = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
        return imageStr;
    }

    @JavascriptInterface
    public void share(final String content, final String url){
          new Thread(new Runnable(){
            @Override
            public void run() {
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        final Activity context = (Activity) WebAppInterface.this.context;
                    }
                });
            }
        }).start();
    }

    @JavascriptInterface
    public void ChatWithUser(final String userId){
    }

    @JavascriptInterface
    public void OpenBlankWindow(final String url, final String defaultBackText, final String defaultTitle, final String titleColor, final boolean isRemote){
        new Thread(new Runnable(){
            @Override
            public void run() {
                // The activity is started from the worker thread, and the page gets no result
                // back.
                WebAppInterface.openBlankWindow(context, url, defaultBackText, defaultTitle, titleColor, isRemote);
            }
        }).start();
    }

    @JavascriptInterface
    public void OpenBlankWindow(final String url, final String defaultBackText, final String defaultTitle, final boolean isRemote){
        new Thread(new Runnable(){
            @Override
            public void run() {
                // Same as the overload above, without a title colour extra.
                WebAppInterface.openBlankWindow(context, url, defaultBackText, defaultTitle, isRemote);
            }
        }).start();
    }

    @JavascriptInterface
    public void OpenBlankWindowForResult(final String url, final String defaultBackText, final String defaultTitle, final boolean isRemote, final int requestCode, final String titleColor, final String callBackFunctionName){
        // Only 1000 to 1999 inclusive pass: 999 and 2000 both take the alert branch.
        if(requestCode<1000||requestCode>=2000){
            WebHelper.CallJs(webView, "alert('请求代码必须在1000-1999之间')");
        }else{
            new Thread(new Runnable(){
                @Override
                public void run() {
                }
            }).start();
        }

    }

    @JavascriptInterface
    public void OpenBlankWindowForResult(final String url, final String defaultBackText, final String defaultTitle, final boolean isRemote, final int requestCode, final String callBackFunctionName){
        if(requestCode<1000||requestCode>=2000){
            WebHelper.CallJs(webView, "alert('请求代码必须在1000-1999之间')");
        }else{
            new Thread(new Runnable(){
                @Override
                public void run() {
                }
            }).start();
        }

    }

    @JavascriptInterface
    public void ResultBlankWindow(String args){
        // Alias that forwards to ResultBlankActivity with the same argument.
        ResultBlankActivity(args);
    }

    @JavascriptInterface
    public void ResultBlankActivity(final String args){
        new Thread(new Runnable(){
            @Override
            public void run() {
                // BlankScrollActivity is checked first; any other context must be a BlankActivity,
                // since the cast below is unchecked and result() runs on this worker thread.
                if(WebAppInterface.this.context instanceof BlankScrollActivity){
                    ((BlankScrollActivity) WebAppInterface.this.context).result(args);
                    return;
                }
                BlankActivity bAct = (BlankActivity) WebAppInterface.this.context;
                bAct.result(args);
            }
        }).start();
    }

    /**
     * Finishes the hosting activity straight from the bridge thread, with no posting.
     */
    @JavascriptInterface
    public void CloseWindow(){
        ((Activity) this.context).finish();
    }

    @JavascriptInterface
    public void SetOrientation(int x){
        // Only 1 selects landscape; 0 and every other value give portrait.
        if(x==1){
            ((Activity)this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            ((Activity)this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @JavascriptInterface
    public int SetFullscreen(final boolean fullscreen){
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Height is read on the bridge thread before the posted flag change runs, so it reflects
        // the display at the time of the call.
        int height = metric.heightPixels;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                Activity act = (Activity) context;
                if(fullscreen){
                    act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }else{
                    act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
            }
        });
        return height;
    }

    @JavascriptInterface
    public void SetBrightness(final int value){
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Window mWindow = ((Activity) context).getWindow();
                    WindowManager.LayoutParams mParams = mWindow.getAttributes();
                    // Maps 0..255 to 0..1: for example 128 gives about 0.502 and 255 gives 1.0;
                    // values outside the range are passed through unscaled.
                    float f = value / 255.0F;
                    mParams.screenBrightness = f;
                    mWindow.setAttributes(mParams);
                    // Also writes the system-wide brightness setting; any exception is swallowed,
                    // so a failure here leaves the window brightness above already applied.
                    android.provider.Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
                } catch (Exception e) { }
            }
        });
    }

    @JavascriptInterface
    public void SetBackEnable(final boolean enable){
        new Thread(new Runnable(){
            @Override
            public void run() {
                // Contexts other than BlankActivity are ignored silently; the field is written
                // from a worker thread.
                if(context instanceof BlankActivity){
                    BlankActivity act = (BlankActivity)context;
                    act.enableBack = enable;
                }
            }
        }).start();
    }

    @JavascriptInterface
    public void RegBackKeyListener(final String functionName){
        new Thread(new Runnable(){
            @Override
            public void run() {
                // Stores the page's function name on a BlankActivity; other activities ignore it.
                if(context instanceof BlankActivity){
                    BlankActivity act = (BlankActivity)context;
                    act.backKeyJsListener = functionName;
                }
            }
        }).start();
    }

    @JavascriptInterface
    public void SetFlingEnable(final boolean enable){
        new Thread(new Runnable(){
            @Override
            public void run() {
                // Same pattern as SetBackEnable, applied to the fling flag.
                if(context instanceof BlankActivity){
                    BlankActivity act = (BlankActivity)context;
                    act.enableFling = enable;
                }
            }
        }).start();
    }

    @JavascriptInterface
    public void ShowScrollbar(final boolean enable){
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted because view setters must run on the UI thread.
                webView.setVerticalScrollBarEnabled(enable);
            }
        });
    }

    @JavascriptInterface
    public void ChangeTitle(final String title){
        new Thread(new Runnable(){
            @Override
            public void run() {
                // The worker thread only posts; the title change itself runs on the handler's
                // thread and only for a BlankActivity.
                WebAppInterface.this.handler.post(new Runnable(){
                    @Override
                    public void run() {
                        Activity activity = ((Activity)context);
                        if(activity instanceof BlankActivity){
                            BlankActivity act = (BlankActivity)activity;
                            act.changeTitle(title);
                        }
                    }
                });


            }
        }).start();
    }

    @JavascriptInterface
    public void RegMoreMenu(final String menusJson){
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    // Expects an array of objects, each with string keys text and jsStatement; a
                    // missing key throws JSONException.
                    JSONArray arr = new JSONArray(menusJson);
                    final ArrayList<Map<String, Object>> moreMenuList = new ArrayList<Map<String, Object>>();
                    Map<String, Object> temp_map = null;
                    JSONObject temp_obj = null;
                    for(int i=0;i<arr.length();i++){
                        temp_obj = (JSONObject) arr.get(i);
                        temp_map = new HashMap<String, Object>();
                        Integer icon = null;

                        // The img entry is always null here.
                        temp_map.put("img", icon);
                        temp_map.put("text", temp_obj.getString("text"));

                        // Captured per item, so each menu entry runs its own statement.
                        final String jsStatement = temp_obj.getString("jsStatement");
                        View.OnClickListener onClick = new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                // Runs the statement as a javascript: url, which MeansWebview does
                                // not record as its realUrl.
                                webView.loadUrl("javascript:"+jsStatement);
                            }
                        };
                        temp_map.put("onClick", onClick);
                        moreMenuList.add(temp_map);
                    }
                    WebAppInterface.this.handler.post(new Runnable(){
                        @Override
                        public void run() {
                        }
                    });
                } catch (JSONException e) {
                    // The toast is posted through ShowToast, so it shows on the handler's thread
                    // even though this is a worker thread.
                    WebAppInterface.this.ShowToast("参数格式不正确");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @JavascriptInterface
    public void OpenUserSelector(String title, String ids, String limitIds, int requestCode, String callbackFunction){
        BaseActivity context = (BaseActivity) this.context;
    }

    @JavascriptInterface
    public void OpenUserSelector(String title, String ids, String limitIds, int requestCode, boolean showSelf, String callbackFunction){
        BaseActivity context = (BaseActivity) this.context;
    }

    @JavascriptInterface
    public void DateTimeDialog(final String defaultStr, final String onOk, final String onCancel, final String onClean){
    }

    @JavascriptInterface
    public void OpenRecorder(){
    }

    @JavascriptInterface
    public void BarcodeScanner(){
    }

    @JavascriptInterface
    public void CatchPicture(boolean isCompress){
    }

    @JavascriptInterface
    public void SelectorPhoto(int maxSize, boolean isCompress){
    }

    @JavascriptInterface
    public void SelectorFile(){
    }

    @JavascriptInterface
    public void SelectorFiles(boolean allowMultiple){
    }

    @JavascriptInterface
    public void OpenFile(final String filePath){
        new Thread(new Runnable(){
            @Override
            public void run() {
            }
        }).start();
    }

    @JavascriptInterface
    public void OpenUrlWithSystemBrowser(final String url){
        new Thread(new Runnable(){
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                // Any url string is accepted; Uri.parse does not check it.
                intent.setData(content_url);
                try {
                    // With no activity able to handle the url, the exception is printed and the
                    // page gets no notice.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @JavascriptInterface
    public void UploadAttach(String appCode, String filePath, String fileCode, int recodeId, final boolean onlyOne){
        boolean isBlank = this.context instanceof BlankActivity;

    }

    @JavascriptInterface
    public String GetAttachPath(String fileCode, String fileName){
        // The cache dir string is joined directly to attach/ with no separator added, then
        // fileCode and fileName as path segments.
        String filePath = app.getCurrentUser(false).getCacheDir()+"attach/"+fileCode+"/"+fileName;
        File file = new File(filePath);
        // An empty string means no such file exists, so the page must check for it rather than for
        // null.
        if(!file.exists()) filePath = "";
        return filePath;
    }

    @JavascriptInterface
    public void DownloadAttachByCode(String fileCode, String fileName, String appCode, int recordId){
        boolean isBlank = this.context instanceof BlankActivity;
    }

    @JavascriptInterface
    public void ShowKeyboard(){
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    // Waits 200 ms on a worker thread before asking for the keyboard; an interrupt
                    // only cuts the wait short.
                    Thread.currentThread().sleep(200);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                InputMethodManager mgr = (InputMethodManager) ((Activity) WebAppInterface.this.context).getSystemService(Context.INPUT_METHOD_SERVICE);
                // Targets whichever child of the WebView holds focus after the delay.
                mgr.showSoftInput(webView.findFocus(), InputMethodManager.SHOW_IMPLICIT);
            }
        }).start();
    }

    @JavascriptInterface
    public void SetKeyboardAble(boolean keyboardAble){
        try{
            // A WebView that is not a MeansWebview fails this cast, and the exception is printed
            // and ignored.
            MeansWebview mwv =(MeansWebview)webView;
            mwv.keyboardAble = keyboardAble;
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void HideKeyboard(){
        // Runs on the bridge thread with whatever context this object holds.
        Utility.hideInputForce(this.context);
    }

    @JavascriptInterface
    public void GetOperatorName(final String callBackFunction){
        new Thread(new Runnable(){
            @Override
            public void run() {
            }
        }).start();
    }

    @JavascriptInterface
    public void GetNetState(final String callBackFunction){
        new Thread(new Runnable(){
            @Override
            public void run() {
                // Read on the worker thread, and only the script call is posted to the handler.
                final String netState = DeviceHelper.GetNetState(WebAppInterface.this.context);
                WebAppInterface.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a callback named cb and a state abc produce cb("abc");, and
                        // the function name is inserted unescaped.
                        WebHelper.CallJs(webView, callBackFunction+"("+JSONObject.quote(netState)+");");
                    }
                });
            }
        }).start();
    }

    @JavascriptInterface
    public void GetDeviceId(final String callBackFunction){
        new Thread(new Runnable(){
            @Override
            public void run() {
            }
        }).start();
    }

    @JavascriptInterface
    public void SendTextMsg(final String groupType, final String groupId, final String groupName, final String otherId, final String content){
        new Thread(new Runnable(){
            @Override
            public void run() {
            }
        }).start();
    }

    @JavascriptInterface
    public void CancelNotification(String tag, int id){
    }

    @JavascriptInterface
    public void NativeBroadcast(final String name, final String args){
        new Thread(new Runnable(){
            @Override
            public void run() {
            }
        }).start();
    }

    @JavascriptInterface
    public void ShowToast(final String msg){
        new Thread(new Runnable(){
            @Override
            public void run() {
                WebAppInterface.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WebAppInterface.this.context, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    @JavascriptInterface
    public void requestService(final int serviceId, final String appName, final String serviceName, final String args){
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebAppInterface.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                String res = "";
                String callbackFunction = "";
                try {
                    // Runs the blocking request on this worker thread; any exception switches to
                    // the failure callback and sends its message instead.
                    res = ServerHelper.RequestService(appName, serviceName, args, WebAppInterface.this.app);
                    callbackFunction = "serviceSuccessCallback";
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackFunction = "serviceFailCallback";
                    res = e.getMessage();
                }
                final String finalRes = res;
                // For example, serviceId 7 and result abc give serviceSuccessCallback(7,"abc");,
                // which is called directly from the worker thread rather than through handler.
                WebHelper.CallJs(WebAppInterface.this.webView, callbackFunction+"("+serviceId+","+JSONObject.quote(finalRes)+");");
                WebAppInterface.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }).start();

    }


    @JavascriptInterface
    public String GetRealUrl(){
        // For a MeansWebview this is the last non-script url given to loadUrl, query string
        // included.
        String url = this.webView.getUrl();
        return url;
    }

    @JavascriptInterface
    public void OpenMap(double longitude, double latitude, String from){
    }

    @JavascriptInterface
    public void LocationAsync(final String successCallbackFunction, final String failCallbackFunction, boolean showLoading){
        new Thread(new Runnable(){
            @Override
            public void run() {
                WebAppInterface.this.handler.post(new Runnable(){
                    @Override
                    public void run() {
                    }
                });
            }
        }).start();
    }

    @JavascriptInterface
    public void GetSessionId(final String successCallbackFunction, final String failCallbackFunction){
        new Thread(new Runnable(){
            @Override
            public void run() {
                // The success callback is always used, and failCallbackFunction is never called.
                String callbackFunction = successCallbackFunction;
                String msg = WebAppInterface.this.app.getSessionId();
                final String finalCallbackFunction = callbackFunction;
                final String finalMsg = msg;
                WebAppInterface.this.handler.post(new Runnable(){
                    @Override
                    public void run() {
                        WebHelper.CallJs(webView, finalCallbackFunction+"("+JSONObject.quote(finalMsg)+");");
                    }
                });
            }
        }).start();
    }

    @JavascriptInterface
    public void GetCurrentUser(final String successCallbackFunction, final String failCallbackFunction){
        new Thread(new Runnable(){
            @Override
            public void run() {
                Gson gson = new GsonBuilder().create();
                String msg = "";
                String callbackFunction = "";
                Local_user cu = WebAppInterface.this.app.getCurrentUser(false);
                if(null!=cu){
                    // Server url and session id are set on the user object before serialising, so
                    // the page receives them in the same JSON.
                    cu.setServerUrl(WebAppInterface.this.app.getServerUrl());
                    cu.setSessionId(WebAppInterface.this.app.getSessionId());
                    String cuJson = gson.toJson(cu);
                    msg = cuJson;
                    callbackFunction = successCallbackFunction;
                }else{
                    // A null user sends a fixed message to the failure callback.
                    callbackFunction = failCallbackFunction;
                    msg = "当前用户为空";
                }
                final String finalCallbackFunction = callbackFunction;
                final String finalMsg = msg;
                WebAppInterface.this.handler.post(new Runnable(){
                    @Override
                    public void run() {
                        WebHelper.CallJs(webView, finalCallbackFunction+"("+JSONObject.quote(finalMsg)+");");
                    }
                });
            }
        }).start();
    }

    @JavascriptInterface
    public void GetOrgInfo(String successCallbackFunction, String failCallbackFunction){
        new Thread(new Runnable(){
            @Override
            public void run() {
            }
        }).start();
    }

    /**
     * Starts BlankActivity with the url, back text, title and remote flag as extras; the caller's
     * context must be able to start activities.
     */
    public static void openBlankWindow(Context context, String url, String defaultBackText, String defaultTitle, boolean isRemote){
        Intent intent = new Intent();
        intent.setClass(context, BlankActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("defaultBackText", defaultBackText);
        intent.putExtra("defaultTitle", defaultTitle);
        intent.putExtra("isRemote", isRemote);
        context.startActivity(intent);
    }

    public static void openBlankWindow(Context context, String url, String defaultBackText, String defaultTitle, String titleColor, boolean isRemote){
        Intent intent = new Intent();
        intent.setClass(context, BlankActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("defaultBackText", defaultBackText);
        intent.putExtra("defaultTitle", defaultTitle);
        intent.putExtra("titleColor", defaultTitle);
        intent.putExtra("isRemote", isRemote);
        // The later put replaces any earlier value under the same key, so the extra ends up
        // holding titleColor.
        intent.putExtra("titleColor", titleColor);
        context.startActivity(intent);
    }

}
