/*
 * Builds and sends the app store's HTTP requests and opens store apps in a web view screen. Each
 * request method gets a client from the login manager, packs its query parameters and issues an
 * asynchronous GET. It hands the reply to ResultResponseHandler together with the type to decode
 * into, so results reach the caller's ResultHandler later. The first four requests use path
 * segments under the main server URL. The last four all hit one action URL on the default server
 * address and pick the operation with a method parameter.
 */
package com.torvetor.fxynapp.server;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.torvetor.fxynapp.env.EnvConstants;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.login.server.ResultResponseHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.server.domain.AppData;
import com.torvetor.fxynapp.server.ui.ServiceRunActivity;

import java.lang.reflect.Type;
import java.util.List;

public class StoreManager {
    /**
     * Path suffix appended to the default server address; getApp, getThirdApp, bondApp and
     * unBondApp all share this one URL.
     */
    private static final String ACTION = "AppStoreAction";
    /**
     * Cached icon base; null until getAppIconBaseAddr first runs.
     */
    private static String iconBaseAddr = null;

    /**
     * Builds the icon URL prefix from the connection's server address on the first call and
     * returns the same string afterwards, so a server address set later is not reflected here.
     * Callers append an icon file name to it.
     */
    public static String getAppIconBaseAddr() {
        if (iconBaseAddr == null) {
            iconBaseAddr = MainManager.getInstance().getLoginManager()
                    .getConnectionConfig().getServerAddr() + "/agro/Uploads/AppIcon/";
        }
        return iconBaseAddr;
    }

    /**
     * Unlike the icon base, this and getOuterAppBase are rebuilt from the current server address
     * on every call.
     */
    private static String getInnerAppBase() {
        return MainManager.getInstance().getLoginManager().getConnectionConfig()
                .getServerAddr() + "/agro/index.php/AppStore/";
    }

    private static String getOuterAppBase() {
        return MainManager.getInstance().getLoginManager().getConnectionConfig()
                .getServerAddr() + "/agro_appstore/";
    }
    /**
     * Asks for the built-in apps of user uid. The TypeToken subclass keeps the generic
     * List<AppData> type, which List.class would lose to erasure, so the reply can be decoded into
     * a list of AppData.
     */
    public void getBuiltInApps(Context context, int uid, ResultHandler<List<AppData>> handler) {
        String url = MainManager.getInstance().getServerURL() + "store/getBuiltInApps";
        AsyncHttpClient client = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("user_id", uid);

        Type clzz = new TypeToken<List<AppData>>() {
        }.getType();
        client.get(context, url, params, new ResultResponseHandler<List<AppData>>(handler, clzz, context));
    }
    /**
     * Same pattern as getBuiltInApps, adding the used value, sent as given.
     */
    public void getThirdPartApps(Context context, int uid, int used, ResultHandler<List<AppData>> handler) {
        String url = MainManager.getInstance().getServerURL() + "store/getThirdPartApps";
        AsyncHttpClient client = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("user_id", uid);
        params.put("used", used);

        Type clzz = new TypeToken<List<AppData>>() {
        }.getType();
        client.get(context, url, params, new ResultResponseHandler<List<AppData>>(handler, clzz, context));
    }
    /**
     * Sends user_id and app_id to the useApp path; the reply is decoded as a list of AppData, like
     * the list requests.
     */
    public void useApps(Context context, int uid, int aid, ResultHandler<List<AppData>> handler) {
        String url = MainManager.getInstance().getServerURL() + "store/useApp";
        AsyncHttpClient client = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("user_id", uid);
        params.put("app_id", aid);

        Type clzz = new TypeToken<List<AppData>>() {
        }.getType();
        client.get(context, url, params, new ResultResponseHandler<List<AppData>>(handler, clzz, context));
    }
    public void unUseApps(Context context, int uid, int aid, ResultHandler<List<AppData>> handler) {
        String url = MainManager.getInstance().getServerURL() + "store/unUseApp";
        AsyncHttpClient client = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("user_id", uid);
        params.put("app_id", aid);

        Type clzz = new TypeToken<List<AppData>>() {
        }.getType();
        client.get(context, url, params, new ResultResponseHandler<List<AppData>>(handler, clzz, context));
    }
    public void startServiceAcvitiy(Context context,String title,String openUrl, String logo) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        if (!TextUtils.isEmpty(openUrl)) {
            if (openUrl.startsWith("iapp://")) {
                openUrl = openUrl.substring(7);
                openUrl = getInnerAppBase() + openUrl;
            } else if (openUrl.startsWith("oapp://")) {
                openUrl = openUrl.substring(7);
                openUrl = getOuterAppBase() + openUrl;
            }
            intent.putExtra("url", openUrl);
            intent.putExtra("logo", logo);
            intent.setClass(context, ServiceRunActivity.class);
            context.startActivity(intent);
        }
    }
    /**
     * Sends method=getApp and flag to the shared action URL; the reply is kept as a raw JsonObject
     * for the caller to interpret.
     */
    public void getApp(Context context, String flag, ResultHandler<JsonObject> handler) {
        String url = EnvConstants.DEFAULT_SERVER_ADDR + ACTION;
        AsyncHttpClient client = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "getApp");
        params.put("flag", flag);
        client.get(context, url, params, new ResultResponseHandler<JsonObject>(handler, JsonObject.class, context));
    }
    /**
     * Like getApp, but it also sends the logged-in user's id, read at call time rather than passed
     * in; bondApp and unBondApp do the same.
     */
    public void getThirdApp(Context context, String flag, ResultHandler<JsonObject> handler) {
        String url = EnvConstants.DEFAULT_SERVER_ADDR + ACTION;
        AsyncHttpClient client = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "getThirdApp");
        params.put("flag", flag);
        params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserId());
        client.get(context, url, params, new ResultResponseHandler<JsonObject>(handler, JsonObject.class, context));
    }
    /**
     * Asks the server to link appId to the current user. Here appId is a string, unlike the int
     * app id that useApps takes.
     */
    public void bondApp(Context context, String appId, ResultHandler<JsonObject> handler) {
        String url = EnvConstants.DEFAULT_SERVER_ADDR + ACTION;
        AsyncHttpClient client = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "bondApp");
        params.put("appId", appId);
        params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserId());
        client.get(context, url, params, new ResultResponseHandler<JsonObject>(handler, JsonObject.class, context));
    }
    public void unBondApp(Context context, String appId, ResultHandler<JsonObject> handler) {
        String url = EnvConstants.DEFAULT_SERVER_ADDR + ACTION;
        AsyncHttpClient client = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "unBondApp");
        params.put("appId", appId);
        params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserId());
        client.get(context, url, params, new ResultResponseHandler<JsonObject>(handler, JsonObject.class, context));
    }
}
