/*
 * Sends POST requests to a single server action that manages a feed of posts and their comments:
 * listing, liking, favoriting, posting or reposting with media, commenting and deleting. Each
 * method gets an HTTP client from the login manager through the MainManager singleton and fills a
 * RequestParams whose "method" entry tells the server which operation to run. It then posts to the
 * action URL, and the reply is parsed into a JsonObject by ResultResponseHandler and handed to the
 * caller's handler. Calls return at once, and results arrive later through that handler. Most
 * methods add the signed-in user's id as "uid", read at call time.
 */
package com.torvetor.fxynapp.home;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.torvetor.fxynapp.env.EnvConstants;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.login.server.ResultResponseHandler;
import com.torvetor.fxynapp.main.MainManager;

import java.io.File;
import java.io.FileNotFoundException;

public class SayingManager {
    private static final String ACTION = "WeiboAction";
    /**
     * Computed once per instance. From getWeiboListByOwner onward, methods build a local url with
     * the same value instead, so changing this field only redirects the methods above them.
     */
    public String url = EnvConstants.DEFAULT_SERVER_ADDR + ACTION;

    /**
     * Lists posts one page at a time. createUserId, not the signed-in user, is sent as "uid", and
     * listType is passed through unchanged. pageNum travels as "pageCount".
     */
    public void getSayingData(Context context,String createUserId, int listType, int pageIndex, int pageNum, final ResultHandler<JsonObject> handler){
        // A new client is built for every request through the login manager, so whatever that
        // builder attaches applies to each call.
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "getWeiboList");
        params.put("pageIndex", pageIndex);
        params.put("pageCount", pageNum);
        params.put("uid", createUserId);
        params.put("listType", listType);
        // Returns immediately; the handler is invoked later with the reply parsed as a JsonObject.
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    /**
     * Sends a "like" for the post with the given id on behalf of the current user.
     */
    public void sayingSupport(Context context, String id, final ResultHandler<JsonObject> handler) {
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "like");
        params.put("weiboId", id);
        // The chain dereferences the current user with no checks, so a user must be logged in
        // before this is called.
        params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    /**
     * Adds the post to the current user's favorites; UnSayingFavor sends the matching "unfavorite"
     * request.
     */
    public void sayingFavor(Context context, String id, final ResultHandler<JsonObject> handler) {
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "favorite");
        params.put("weiboId", id);
        params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    /**
     * Same parameters as sayingFavor; only the method name differs.
     */
    public void UnSayingFavor(Context context, String id, final ResultHandler<JsonObject> handler) {
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "unfavorite");
        params.put("weiboId", id);
        params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    /**
     * One request covers both new posts and reposts, chosen by type. For example, type "repost"
     * with empty content sends the fixed default text and adds commentFlag=flag. Any other type,
     * including null, sends content as given and drops flag.
     */
    public void sayingRepostAndAdd(Context context, String sourceId,String id,String content,String type,File[] imgFiles,File[] largeFiles,String largeFileIndexes,int flag,String videoPath,String videoTopImg,final ResultHandler<JsonObject> handler) {
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "addWeibo");
        // Only the exact string "repost" takes this branch.
        if(!TextUtils.isEmpty(type) && "repost".equals(type)){
            if(TextUtils.isEmpty(content)){
                params.put("content","转发");
            }else {
                params.put("content",content);
            }
            params.put("commentFlag", flag);
        }else {
            params.put("content", content);
        }
        // A null array is skipped. If a file is missing, the exception is only printed and the
        // request is still sent.
        if(imgFiles != null) {
            try {
                params.put("file", imgFiles);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if(largeFiles != null) {
            try {
                // The "index" value is sent only together with largeFiles, as the caller's string
                // unchanged.
                params.put("largeFile", largeFiles);
                params.put("index",largeFileIndexes);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Video and cover image share one try block, so if the video file is missing, videoImg is
        // not attached either.
        try {
            if(!TextUtils.isEmpty(videoPath)){
                params.put("video",new File(videoPath));
            }
            if(!TextUtils.isEmpty(videoTopImg)){
                params.put("videoImg",new File(videoTopImg));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // type, uid, sourceId and weiboId go out for both new posts and reposts.
        params.put("type", type);
        params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
        params.put("sourceId", sourceId);
        params.put("weiboId", id);

        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    // 动态详情信息
    public void getSayingDetail(Context context, String id, final ResultHandler<JsonObject> handler){
        // Fetches a single post by weiboId, with the current user's uid so the server can answer
        // for that user.
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "getWeiboDetail");
        params.put("weiboId", id);
        params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    /**
     * Deletes a comment identified by its own id plus the id of the post it belongs to; no uid is
     * sent.
     */
    public void delSayingComment(Context context, String id,String weiboId, final ResultHandler<JsonObject> handler) {
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "deleteComment");
        params.put("commentId", id);
        params.put("weiboId", weiboId);
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    /**
     * sourceId is sent as the post's "weiboId". A null or empty target becomes "0": a top-level
     * comment with no toMember or toCommentId sends toMemberId=0 and toCommentId=0, while a reply
     * sends both ids.
     */
    public void addSayingComment(Context context, String content,String sourceId,String toMember,String toCommentId,final ResultHandler<JsonObject> handler) {
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "addComment");
        params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
        params.put("content", content);
        params.put("weiboId", sourceId);
        if(!TextUtils.isEmpty(toMember)) {
            params.put("toMemberId", toMember);
        }else {
            params.put("toMemberId", "0");
        }
        if(!TextUtils.isEmpty(toCommentId)) {
            params.put("toCommentId", toCommentId);
        }else {
            params.put("toCommentId", "0");
        }

        httpClient.post(context, url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    /**
     * Pages through the current user's favorited posts.
     */
    public void getFavorSayingData(Context context,  int pageIndex, int pageNum, final ResultHandler<JsonObject> handler){
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "getFavoriteList");
        params.put("pageIndex", pageIndex);
        params.put("pageCount", pageNum);
        params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    /**
     * Pages through the comments of one post; unlike most calls, no uid is sent.
     */
    public void getCommentList(Context context,String sourceId, int pageIndex, int pageNum, final ResultHandler<JsonObject> handler){
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "getCommentList");
        params.put("pageIndex", pageIndex);
        params.put("pageCount", pageNum);
        params.put("weiboId", sourceId);
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    /**
     * The local url shadows the field with the same value. speId is passed through unchanged next
     * to the current uid.
     */
    public void getWeiboListByOwner(Context context,String speId, int pageIndex, int pageNum, final ResultHandler<JsonObject> handler){
        String url = EnvConstants.DEFAULT_SERVER_ADDR + ACTION;
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "getWeiboListByOwner");
        params.put("speId", speId);
        params.put("pageIndex", pageIndex);
        params.put("pageCount", pageNum);
        params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    /**
     * Pages through comments tied to the current user, read from uid.
     */
    public void getMyComment(Context context,   int pageIndex, int pageNum, final ResultHandler<JsonObject> handler){
        String url = EnvConstants.DEFAULT_SERVER_ADDR + ACTION;
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "getMyComment");
        params.put("pageIndex", pageIndex);
        params.put("pageCount", pageNum);
        params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    /**
     * Pages through posts the current user has liked.
     */
    public void getMyLikeList(Context context, int pageIndex, int pageNum, final ResultHandler<JsonObject> handler){
        String url = EnvConstants.DEFAULT_SERVER_ADDR + ACTION;
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "getMyLikeList");
        params.put("pageIndex", pageIndex);
        params.put("pageCount", pageNum);
        params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    /**
     * Sends only the post id, so the server decides the change without knowing the caller's uid.
     */
    public void updateRecommend(Context context, String weiboId,final ResultHandler<JsonObject> handler){
        String url = EnvConstants.DEFAULT_SERVER_ADDR + ACTION;
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "updateRecommend");
        params.put("weiboId", weiboId);
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

    /**
     * Deletes the post with the given id, sending the current uid along with it.
     */
    public void deleteWeibo(Context context, String weiboId,final ResultHandler<JsonObject> handler){
        String url = EnvConstants.DEFAULT_SERVER_ADDR + ACTION;
        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("method", "deleteWeibo");
        params.put("weiboId", weiboId);
        params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId());
        httpClient.post(context,url, params,
                new ResultResponseHandler(handler, JsonObject.class, context));
    }

}
