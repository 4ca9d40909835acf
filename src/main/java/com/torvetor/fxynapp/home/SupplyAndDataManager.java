/*
 * Sends POST requests for supply-and-demand records and for home-screen store content, following
 * the same pattern each time. A client is built through the login manager, a RequestParams names
 * the server operation under "method", and ResultResponseHandler parses the reply into a
 * JsonObject for the caller's handler. saveSadInfo is the only call that can finish without any
 * network request: it reports a failed result directly when its files cannot be attached.
 */
package com.torvetor.fxynapp.home;

import android.content.Context;

import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.torvetor.fxynapp.env.EnvConstants;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.login.server.ResultResponseHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Two server areas are used. Supply-and-demand calls go to ACTION under adminBaseUrl, and
 * home-screen store calls go to STORE_ACTION under agroBaseUrl.
 */
public class SupplyAndDataManager {
    private static final String ACTION = "SupplyAndDemandDataAction";
    private static final String STORE_ACTION = "AppStoreAction";
    /**
     * Both base URLs are public and are read at call time by every method, so reassigning them on
     * an instance redirects later requests.
     */
    public String adminBaseUrl = EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/fx-admin/";
    public String agroBaseUrl = EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/fx-agro/";

    /**
     * Asks the supply-and-demand action for its data with no arguments beyond the method name.
     */
    public void getData(Context context, final ResultHandler<JsonObject> handler){
        String url = adminBaseUrl+ ACTION;
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "getData");
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    /**
     * Numbers are sent as strings by concatenation. For example, type 2 becomes "2", lat 30.5
     * becomes "30.5", and a null lat or lon becomes "null". The user id here is the stored login
     * phone, not the current user's id.
     */
    public void saveSadInfo(Context context, String name,String user,String phone,String addr,String desc,int type,Double lat,Double lon,File[] files,final ResultHandler<JsonObject> handler){
        String url = adminBaseUrl+ ACTION;
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "saveSadInfo");
        params.put("productName", name);
        params.put("contact", user);
        params.put("phone", phone);
        params.put("addr", addr);
        params.put("remark", desc);
        params.put("type", type+"");
        params.put("latitude", lat+"");
        params.put("longitude", lon+"");
        params.put("userid", ConfigDao.getInstance().getLoginPhone());
        // A missing file ends the call with a failed result; nothing is posted.
        try {
            params.put("file", files);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The handler runs synchronously on the caller's thread with code -1 and the exception
            // message, before this method returns.
            Result<JsonObject> result = new Result<JsonObject>();
            result.setCode(-1);
            result.setInfo(e.getMessage());
            handler.handleResult(result);
            return;
        }
        // Reached only when every file was attached; the reply reaches the handler asynchronously.
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    /**
     * Like the store calls below it, sends only a method name to the store action and hands the
     * raw JsonObject reply to the handler.
     */
    public void getTopBanner(Context context, final ResultHandler<JsonObject> handler){
        String url = agroBaseUrl+ STORE_ACTION;
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "getTopBanner");
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    public void getWeatherInfo(Context context, final ResultHandler<JsonObject> handler){
        String url = agroBaseUrl+ STORE_ACTION;
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "getWeatherInfo");
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    public void getExhibitionInfo(Context context, final ResultHandler<JsonObject> handler){
        String url = agroBaseUrl+ STORE_ACTION;
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "getExhibitionInfo");
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    public void getRecruitInfo(Context context, final ResultHandler<JsonObject> handler){
        String url = agroBaseUrl+ STORE_ACTION;
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "getRecruitInfo");
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }
    /**
     * Same store request shape, asking for the "getHotKindInfo" content.
     */
    public void getHotKindInfo(Context context, final ResultHandler<JsonObject> handler){
        String url = agroBaseUrl+ STORE_ACTION;
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "getHotKindInfo");
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

}
