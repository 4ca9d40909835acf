/*
 * Lets the user pick fans to either create a new group or add to an existing one, depending on the
 * "from" extra. initData reads the mode and its extras, then getFansList fetches the fans into
 * FanAdapter, which tracks selection; in add mode the adapter also gets the current member list.
 * The search box filters through the adapter's Filter. Confirming in the title bar copies the
 * selected ids into selIds, and createGroup or groupAddMembers sends them as a comma-separated
 * string behind a progress dialog. On a "200" status the screen returns RESULT_OK and finishes.
 */
package com.torvetor.fxynapp.im.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.fxynapp.widget.EaseAlertDialog;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.im.adapter.FanAdapter;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FansListActivity extends BaseActivity implements View.OnClickListener {

    private EditText query;
    private ImageButton search_clear;
    private ListView fan_list;
    private FanAdapter adapter;
    /**
     * Set from the "from" extra in initData. Any value other than 0 or 1 leaves the adapter
     * without data and makes the confirm action do nothing.
     */
    private int flag;// 0=为创建，1=为添加
    /**
     * Name, content and avatar path are read only in create mode; groupId is read only in add
     * mode.
     */
    private String groupContent;
    private String groupName;
    private String groupAvatar;
    private String groupId;
    /**
     * Created anew for each submit and dismissed in that request's callback.
     */
    private ProgressDialog progressDialog;
    /**
     * Existing members passed in by the caller in add mode; null if the extra is absent.
     */
    private List<UserBean> memberList;

    @Override
    protected void onCreate(Bundle bunble) {
        super.onCreate(bunble);
        setContentView(R.layout.activity_fans_list);
        // Opens with the keyboard hidden rather than raised for the search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        initData();
    }

    private void initView() {
        // Title bar with a confirm action on the right; its taps arrive in onClick.
        initTitleBar("粉丝", null, 1, "确定", -1, this, this);
        query = (EditText) findViewById(R.id.query);
        search_clear = (ImageButton) findViewById(R.id.search_clear);
        search_clear.setOnClickListener(this);
        fan_list = (ListView) findViewById(R.id.fan_list);
        adapter = new FanAdapter(this);
        fan_list.setAdapter(adapter);
        query.addTextChangedListener(new TextWatcher() {
            // Each change reruns the adapter filter, and the clear button shows only while there
            // is text.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString());
                if (s.length() > 0) {
                    search_clear.setVisibility(View.VISIBLE);
                } else {
                    search_clear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initData() {
        // A missing "from" extra defaults to 0, which is create mode.
        flag = getIntent().getIntExtra("from", 0);
        if (flag == 0) {
            groupName = getIntent().getStringExtra("groupName");
            groupContent = getIntent().getStringExtra("groupContent");
            groupAvatar = getIntent().getStringExtra("groupAvatar");
        } else if (flag == 1) {
            groupId = getIntent().getStringExtra("groupId");
            // Unchecked cast of the serialized extra. A null or empty list is skipped by the check
            // below.
            memberList = (List<UserBean>) getIntent().getSerializableExtra("memberList");
            if (memberList != null && memberList.size() > 0) {
                for (int i = 0; i < memberList.size(); i++) {
                    // Collects the uid of every existing member.
                    memberid.add(memberList.get(i).getUid());
                }
            }
        }
        getFansList();
    }

    private void getFansList() {
        MainManager.getInstance().getUserManager().getFansList(this, new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(Result<JsonObject> result) {
                // Drops the result if the activity is already finishing, so no views or toasts are
                // touched.
                if (isFinishing()) {
                    return;
                }
                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty((result.getData().toString()))) {
                        JsonResultEntity resultEntity = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                        if (resultEntity.getStatus().equals("200")) {
                            Type type = new TypeToken<List<UserBean>>() {
                            }.getType();
                            // Replaces the empty initial list with the parsed result, which is
                            // null-checked below.
                            listData = JsonUtil.fromJsonType(JsonUtil.toJson(resultEntity.getData()), type);
                            // An empty result leaves the adapter as it was.
                            if (listData != null && listData.size() > 0) {
                                if (flag == 0) {
                                    adapter.setFlag(0);
                                    adapter.setData(listData);
                                } else if (flag == 1) {
                                    // In add mode the adapter also receives the current members
                                    // alongside the fans.
                                    adapter.setFlag(1);
                                    adapter.setMemberList(memberList);
                                    adapter.setData(listData);
                                }
                            }
                        } else {
                            Toast.makeText(FansListActivity.this, resultEntity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(FansListActivity.this, result != null && !TextUtils.isEmpty(result.getInfo()) ? result.getInfo() : "获取数据失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private List<UserBean> listData = new ArrayList<UserBean>();
    /**
     * Refilled from the adapter on every confirm tap.
     */
    List<String> selIds = new ArrayList<String>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear:
                query.getText().clear();
                hideSoftKeyboard();
                break;
            case R.id.rl_title_bar_left:
                finish();
                break;
            case R.id.rl_title_bar_right:
                if (flag == 0) {
                    // Cleared first so that repeated confirm taps do not pile up ids from earlier
                    // taps.
                    selIds.clear();
                    selIds.addAll(adapter.getSelData());
                    if (selIds == null || selIds.size() == 0) {
                        // With nothing selected an alert is shown and no request is sent.
                        new EaseAlertDialog(this, R.string.Group_member_cannot_be_empty).show();
                        return;
                    }

                    createGroup();
                } else if (flag == 1) {
                    selIds.clear();
                    selIds.addAll(adapter.getSelData());
                    if (selIds == null || selIds.size() == 0) {
                        new EaseAlertDialog(this, R.string.Group_member_cannot_be_empty).show();
                        return;
                    }
                    groupAddMembers();
                }
                break;
        }
    }

    private void groupAddMembers() {
        // Shows a progress dialog that a touch outside cannot dismiss, joins selIds with commas,
        // and sends them with groupId. Example: ids "u1", "u2", "u3" give "u1,u2,u3", and a single
        // id is sent unchanged.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("添加中，请稍后");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        String members = "";
        if (selIds != null && selIds.size() > 0) {
            if (selIds.size() == 1) {
                members = selIds.get(0);
            } else {
                for (int i = 0; i < selIds.size(); i++) {
                    if (i != selIds.size() - 1) {
                        members = members + selIds.get(i) + ",";
                    } else {
                        members = members + selIds.get(i);
                    }
                }
            }
        }
        MainManager.getInstance().getUserManager().groupAddMembers(this, groupId, members, new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(Result<JsonObject> result) {
                // Dismissed before the result is inspected, so the dialog closes on every outcome.
                progressDialog.dismiss();
                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty((result.getData().toString()))) {
                        JsonResultEntity resultEntity = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                        if (resultEntity.getStatus().equals("200")) {
                            Toast.makeText(FansListActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                            // RESULT_OK tells a caller that started this screen for a result that
                            // members were added.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(FansListActivity.this, resultEntity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // On failure the result's info text is shown.
                    Toast.makeText(FansListActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same joining as groupAddMembers. Sends the group name, description, member ids and the
     * avatar path from the intent, wrapped as a File.
     */
    private void createGroup() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("创建中，请稍后");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        String members = "";
        if (selIds != null && selIds.size() > 0) {
            if (selIds.size() == 1) {
                members = selIds.get(0);
            } else {
                for (int i = 0; i < selIds.size(); i++) {
                    if (i != selIds.size() - 1) {
                        members = members + selIds.get(i) + ",";
                    } else {
                        members = members + selIds.get(i);
                    }
                }
            }
        }
        MainManager.getInstance().getUserManager().createGroup(this, groupName, groupContent, members, new File(groupAvatar), new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(Result<JsonObject> result) {
                progressDialog.dismiss();
                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty((result.getData().toString()))) {
                        JsonResultEntity resultEntity = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                        if (resultEntity.getStatus().equals("200")) {
                            Toast.makeText(FansListActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
                            // RESULT_OK tells the caller that the group was created.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(FansListActivity.this, resultEntity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(FansListActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Delegates to the adapter's Filter, which runs the filtering asynchronously and publishes the
     * matches back to the list.
     */
    public void filter(String s) {
        adapter.getFilter().filter(s);
    }

    /**
     * uids of the existing members, filled in add mode by initData.
     */
    private List<String> memberid = new ArrayList<String>();
}
