/*
 * Shows the app store list, where the user turns third-party apps on or off. On creation it takes
 * the apps already in use from the launching intent and fetches the other apps from the server. It
 * builds one row map per app: in-use ones first with flag "1", fetched ones after with flag "0".
 * The adapter shares that list and calls onAdd or onDel when a switch changes. These bind or
 * unbind the app on the server and, on a 200 status, save it to or delete it from the local
 * database. Leaving by the back key or the title-bar button returns result code 101.
 */
package com.torvetor.fxynapp.server.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.login.model.UserInfo;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.MyDBManager;
import com.torvetor.fxynapp.main.dialog.LoadDialog;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.server.adapter.ThirdAppAdapter;
import com.torvetor.fxynapp.server.domain.AppData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppActivity extends BaseActivity implements ThirdAppAdapter.OnAppClickListener, View.OnClickListener {
    private Dialog dialog;
    private List<AppData> appData;
    private ThirdAppAdapter appAdapter;
    private ListView listView;
    /**
     * Row maps shared with ThirdAppAdapter, which writes each row's flag back into them; onAdd and
     * onDel look up apps here by position.
     */
    private List<HashMap<String, Object>> newData;
    private UserInfo curUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        initTitleBar("应用商店", null, 1, null, -1, this, this);
        dialog = LoadDialog.getInstance(this, "正在处理");
        // Apps in use, passed by the caller. This may be null, in which case only fetched apps are
        // listed.
        appData = (List<AppData>) getIntent().getSerializableExtra("appData");
        listView = (ListView) findViewById(R.id.appListView);
        newData = new ArrayList<>();
        curUser = MainManager.getInstance().getLoginManager().getCurrentUser();
        // The flag "0" is sent as given to getThirdApp. The adapter is created only when this
        // request succeeds with status "200", so on any failure the list stays empty and a toast
        // is shown.
        MainManager.getInstance().getStoreManager().getThirdApp(this, "0", new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(Result<JsonObject> result) {
                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty(result.getData().toString())) {
                        // The reply is parsed again into a JsonResultEntity to read its status and
                        // message; status is compared as the string "200".
                        JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                        if (res.getStatus().equals("200")) {
                            Type clzz = new TypeToken<List<AppData>>() {
                            }.getType();
                            // Serializing the entity's data back to JSON and parsing it with the
                            // list TypeToken turns it into AppData objects.
                            List<AppData> listData = JsonUtil.fromJsonType(JsonUtil.toJson(res.getData()), clzz);
                            // Rows are appended in order. For example, two in-use apps and three
                            // fetched apps give positions 0 and 1 switched on and positions 2 to 4
                            // switched off.
                            if (appData != null && appData.size() > 0) {
                                for (AppData app :
                                        appData) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("flag", "1");
                                    map.put("appData", app);
                                    newData.add(map);
                                }
                            }
                            if (listData != null && listData.size() > 0) {
                                for (AppData app :
                                        listData) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("flag", "0");
                                    map.put("appData", app);
                                    newData.add(map);
                                }
                            }
                            appAdapter = new ThirdAppAdapter(AppActivity.this, newData, AppActivity.this);
                            listView.setAdapter(appAdapter);
                        } else {
                            Toast.makeText(AppActivity.this, res.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AppActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AppActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same effect as the back key in onKeyDown: result code 101 with an empty intent, then finish.
     */
    public void uiBack() {
        Intent intent = new Intent();
        setResult(101, intent);
        finish();
    }

    @Override
    public void onAdd(int loction) {
        // The dialog covers the request and is dismissed first thing in the callback, on success
        // and on failure alike.
        dialog.show();
        // Captured before the request, so the callback saves the same app the user switched on.
        final AppData app = (AppData) newData.get(loction).get("appData");
        MainManager.getInstance().getStoreManager().bondApp(AppActivity.this, app.getId(), new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(Result<JsonObject> result) {
                dialog.dismiss();
                // Any failure only shows a toast; the switch and the row's flag keep their new
                // state.
                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty(result.getData().toString())) {
                        JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                        if (res.getStatus().equals("200")) {
                            MyDBManager.getInstance().saveThirdApp(app);
                        } else {
                            Toast.makeText(AppActivity.this, "error", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(AppActivity.this, "error", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AppActivity.this, "error", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onDel(final int loction) {
        dialog.show();
        // Unlike onAdd, this looks the app up in newData again inside the callback to get its id
        // for the local delete.
        MainManager.getInstance().getStoreManager().unBondApp(AppActivity.this, ((AppData) newData.get(loction).get("appData")).getId(), new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(Result<JsonObject> result) {
                dialog.dismiss();
                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty(result.getData().toString())) {
                        JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                        if (res.getStatus().equals("200")) {
                            MyDBManager.getInstance().deleteThirdApp(((AppData) newData.get(loction).get("appData")).getId());
                        } else {
                            Toast.makeText(AppActivity.this, "error", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(AppActivity.this, "error", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AppActivity.this, "error", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercepts back so the caller gets result code 101 instead of the default canceled
        // result.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Intent intent = new Intent();
            setResult(101, intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left title-bar button acts; any other click is ignored.
        switch (v.getId()) {
            case R.id.rl_title_bar_left:
                uiBack();
                break;
            default:
                break;
        }
    }
}
