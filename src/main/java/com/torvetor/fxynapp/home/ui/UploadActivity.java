/*
 * Screen that runs multipart uploads to the server and prints each outcome as colored text rows in
 * a response layout. Buttons start an avatar upload or a two-file upload through UploadUtil, or a
 * picture upload posted directly with an AsyncHttpClient from the login manager. Files are read
 * from, or random temp files are written into, an agro directory on external storage. Response
 * handlers and the three ResultHandler inner classes pass status codes, bodies and errors to the
 * debug helpers, which log them and append views through addView. A successful avatar upload goes
 * on to save the returned path on the user record.
 */
package com.torvetor.fxynapp.home.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.UploadUtil;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

public class UploadActivity extends BaseActivity {
    private static final String LOG_TAG = "UploadActivity";
    /**
     * Row background colors: green for response bodies, red for stack traces, blue for status
     * lines.
     */
    protected static final int LIGHTGREEN = Color.parseColor("#00FF66");
    protected static final int LIGHTRED = Color.parseColor("#FF3300");
    protected static final int YELLOW = Color.parseColor("#FFFF00");
    protected static final int LIGHTBLUE = Color.parseColor("#99CCFF");

    /**
     * Holds the output rows; addView fills it and clearOutputs empties it, so it must be bound in
     * onCreate before any upload callback runs.
     */
    private LinearLayout responseLayout;
    private Button mAvatarButton;
    private View mPictureButton;
    private View mFileButton;
    private LinearLayout mBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        mBackButton = (LinearLayout) findViewById(R.id.backButton);

        mAvatarButton = (Button) findViewById(R.id.avatarButton);
        mPictureButton = (Button) findViewById(R.id.pictureButton);
        mFileButton = (Button) findViewById(R.id.fileButton);
        this.responseLayout = (LinearLayout) findViewById(R.id.layout_response);

        // Listeners are attached only after every view lookup, so by the time a click starts an
        // upload, responseLayout is bound for its callbacks.
        mAvatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadAvatar();
            }
        });
        mPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPicture();
            }
        });
        mFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadFileByUtil();
            }
        });
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    protected void onDestory() {
    }

    /**
     * Posts f1.jpg from the agro directory as the "picture" part to the uploadPicture endpoint. If
     * the file is missing, RequestParams.put throws FileNotFoundException; that is only logged, so
     * nothing is posted and no row appears.
     */
    public void uploadPicture() {
        String serviceUrl = getServiceUrl();
        String url = serviceUrl + "uploadPicture";

        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(this);
        try {
            RequestParams params = new RequestParams();
            params.put("picture", new File(getDir(), "f1.jpg"));
            httpClient.post(this, url, params, getJsonResponseHandler());
        } catch (FileNotFoundException fnfException) {
            Log.e(LOG_TAG, "failed with FileNotFoundException", fnfException);
        }
    }

    /**
     * Writes two random files of 1020 and 1030 bytes and hands them to UploadUtil keyed by part
     * name; UtilResultHandler clears the output before showing the outcome.
     */
    public void uploadFileByUtil() {
        Map<String, File> files = new HashMap<String, File>();
        files.put("fileOne", createTempFile("fileOne", 1020));
        files.put("fileTwo", createTempFile("fileTwo", 1030));

        UploadUtil.uploadFiles(this, files, new UtilResultHandler());
    }

    /**
     * Sends the same two random files as uploadFileByUtil, but posts them directly to the
     * uploadFile endpoint with the JSON handler.
     */
    public void uploadFile() {
        String serviceUrl = getServiceUrl();
        String url = serviceUrl + "uploadFile";

        AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(this);
        try {
            RequestParams params = new RequestParams();
            // Sets an explicit octet-stream type for both parts, while uploadPicture leaves the
            // type to the library default.
            params.put("fileOne", createTempFile("fileOne", 1020), "application/octet-stream");
            params.put("fileTwo", createTempFile("fileTwo", 1030), "application/octet-stream");
            httpClient.post(this, url, params, getJsonResponseHandler());
        } catch (FileNotFoundException fnfException) {
            Log.e(LOG_TAG, "failed with FileNotFoundException", fnfException);
        }
    }

    /**
     * Reads the prefix from the connection config on every call, so a changed server address
     * applies to the next upload; callers append the action name, e.g. "uploadPicture".
     */
    private String getServiceUrl() {
        return MainManager
                .getInstance()
                .getLoginManager()
                .getConnectionConfig()
                .getServerAddr()
                + "/agro/index.php/core/file/";
    }

    // SD卡根目录下的 agro 目录，不存在时创建
    private File getDir() {
        File dir = new File("/sdcard/agro");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * Picks black or white text by weighted brightness (299, 587 and 114 per mille of red, green
     * and blue); the sum is divided in integer arithmetic before becoming a double. Example:
     * LIGHTGREEN (0,255,102) gives (0+149685+11628)/1000 = 161, at least 128, so black; LIGHTRED
     * (255,51,0) gives 106182/1000 = 106, so white.
     */
    public static int getContrastColor(int color) {
        double y = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return y >= 128 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Builds a full-width, wrap-height text row whose text contrasts with bgColor; it uses
     * LinearLayout params because rows go into responseLayout.
     */
    protected View getColoredView(int bgColor, String msg) {
        TextView tv = new TextView(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(params);
        tv.setText(msg);
        tv.setBackgroundColor(bgColor);
        tv.setPadding(10, 10, 10, 10);
        tv.setTextColor(getContrastColor(bgColor));

        return tv;
    }

    protected final void addView(View v) {
        responseLayout.addView(v);
    }

    protected final void clearOutputs() {
        responseLayout.removeAllViews();
    }

    /**
     * Returns the full printed stack trace, including causes, or null for a null throwable.
     */
    protected static String throwableToString(Throwable t) {
        if (t == null)
            return null;
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Skips null throwables, so callbacks can pass whatever the library delivers without checking.
     */
    protected final void debugThrowable(String TAG, Throwable t) {
        if (t != null) {
            Log.e(TAG, "AsyncHttpClient returned error", t);
            this.addView(this.getColoredView(LIGHTRED, throwableToString(t)));
        }
    }

    /**
     * Adds nothing for a null response; each non-null one is logged line by line and shown as a
     * green row.
     */
    protected final void debugResponse(String TAG, String response) {
        if (response != null) {
            Log.d(TAG, "Response data:");
            Log.d(TAG, response);
            this.addView(this.getColoredView(LIGHTGREEN, response));
        }
    }

    /**
     * Always adds a blue row; Locale.US keeps the number formatting independent of the device
     * locale.
     */
    protected final void debugStatusCode(String TAG, int statusCode) {
        String msg = String.format(Locale.US, "Return Status Code: %d", statusCode);
        Log.d(TAG, msg);
        this.addView(this.getColoredView(LIGHTBLUE, msg));
    }

    /**
     * Writes byteSize random bytes to a new, uniquely named .dat file in the agro directory. Any
     * failure, whether creating the file or writing it, is logged and returns null instead of
     * throwing.
     */
    public File createTempFile(String namePart, int byteSize) {
        File result = null;
        try {
            result = File.createTempFile(namePart, ".dat", getDir());
            FileOutputStream fos = new FileOutputStream(result);
            Random r = new Random();
            byte[] buffer = new byte[byteSize];
            r.nextBytes(buffer);
            fos.write(buffer);
            fos.flush();
            fos.close();
        } catch (Throwable t) {
            Log.e(LOG_TAG, "createTempFile failed", t);
            result = null;
        }
        return result;
    }

    /**
     * Handler for raw byte responses. Both outcomes add a status row, and a failure also adds its
     * stack trace and any body; unlike the JSON handler, its onStart keeps earlier output.
     */
    public ResponseHandlerInterface getResponseHandler() {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(
                    int statusCode,
                    Header[] headers,
                    byte[] errorResponse,
                    Throwable e) {
                UploadActivity.this.debugStatusCode(LOG_TAG, statusCode);
                UploadActivity.this.debugThrowable(LOG_TAG, e);
                if (errorResponse != null) {
                    UploadActivity.this.debugResponse(LOG_TAG, new String(errorResponse));
                }
            }

            @Override
            public void onSuccess(int httpStatus, Header[] headers, byte[] responseBody) {
                UploadActivity.this.debugStatusCode(LOG_TAG, httpStatus);
                UploadActivity.this.debugResponse(LOG_TAG, new String(responseBody));
            }
        };
    }

    /**
     * Handler that clears the output when a request starts. It then shows the status plus either
     * the parsed JSON on success or the raw text on failure.
     */
    public ResponseHandlerInterface getJsonResponseHandler() {
        return new BaseJsonHttpResponseHandler<JsonObject>() {
            @Override
            public void onStart() {
                clearOutputs();
            }

            @Override
            public void onSuccess(
                    int statusCode,
                    Header[] headers,
                    String rawJsonResponse,
                    JsonObject response) {
                UploadActivity.this.debugStatusCode(LOG_TAG, statusCode);
                // The response is null when parseResponse skipped parsing, and debugResponse then
                // adds no body row.
                UploadActivity.this.debugResponse(LOG_TAG, response == null ? null : response.toString());
            }

            @Override
            public void onFailure(
                    int statusCode,
                    Header[] headers,
                    Throwable throwable,
                    String rawJsonData,
                    JsonObject errorResponse) {
                UploadActivity.this.debugStatusCode(LOG_TAG, statusCode);
                UploadActivity.this.debugThrowable(LOG_TAG, throwable);
                UploadActivity.this.debugResponse(LOG_TAG, rawJsonData);
            }

            // Failure bodies, null bodies and empty bodies give null instead of being parsed, so a
            // successful empty reply shows only the status row.
            @Override
            protected JsonObject parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return (isFailure || rawJsonData == null || rawJsonData.isEmpty()) ? null :
                        new Gson().fromJson(rawJsonData, JsonObject.class);
            }
        };
    }


    /**
     * Uploads a1.png from the agro directory through UploadUtil with the fixed "104" argument;
     * AvatarResultHandler receives the outcome.
     */
    public void uploadAvatar() {
        UploadUtil.uploadAvatar(this, "104", new File(getDir(), "a1.png"), new AvatarResultHandler());
    }

    /**
     * Clears earlier rows, then shows either the returned JSON or the failure info carried by the
     * Result.
     */
    public class UtilResultHandler implements ResultHandler<JsonObject> {
        @Override
        public void handleResult(Result<JsonObject> result) {
            clearOutputs();

            if (result.isSuccess()) {
                UploadActivity.this.debugResponse(LOG_TAG, result.getData().toString());
            } else {
                UploadActivity.this.debugResponse(LOG_TAG, "上传失败！ " + result.getInfo());
            }
        }
    }

    public class AvatarResultHandler implements ResultHandler<JsonObject> {
        @Override
        public void handleResult(Result<JsonObject> result) {
            clearOutputs();

            if (result.isSuccess()) {
                UploadActivity.this.debugResponse(LOG_TAG, result.getData().toString());

                // Expects a success body shaped as data.file.path; Gson's get returns null for a
                // missing key, so any other shape stops here before the save is attempted.
                String path = result.getData().get("data").getAsJsonObject()
                        .get("file").getAsJsonObject()
                        .get("path").getAsString();

                // SaveResultHandler appends without clearing, so the upload response row stays
                // above the save result.
                MainManager.getInstance().getUserManager().saveAvatar(UploadActivity.this, path, new SaveResultHandler());
            } else {
                UploadActivity.this.debugResponse(LOG_TAG, "上传失败！ " + result.getInfo());
            }
        }
    }

    public class SaveResultHandler implements ResultHandler<UserBean> {
        @Override
        public void handleResult(Result<UserBean> result) {
            if (result.isSuccess()) {
                UploadActivity.this.debugResponse(LOG_TAG, result.getData().toString());
            } else {
                UploadActivity.this.debugResponse(LOG_TAG, "保存头像失败！ " + result.getInfo());
            }
        }
    }

}
