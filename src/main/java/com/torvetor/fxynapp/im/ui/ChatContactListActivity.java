/*
 * Shows the people the signed-in user can start a private chat with, in a follows list and,
 * depending on the launch extra and the stored user type, a fans list, and opens ChatActivity for
 * the tapped person. onCreate builds the views and adapters in initView, then initData starts the
 * network fetches. Each fetch callback parses the reply into a UserBean list, stores it in the
 * field that the item click listener reads, and hands it to that list's adapter. Typing in the
 * search box filters the same adapters that initData loaded, and an optional forward_msg_id from
 * the launching intent is passed on to every chat opened.
 */
package com.torvetor.fxynapp.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.im.adapter.FanAdapter;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.main.ui.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChatContactListActivity extends BaseActivity implements View.OnClickListener {
    private ListView fan_list, follow_list;
    private TextView tv_fan, tv_follow;
    private FanAdapter fanAdapter, followAdapter;
    private EditText query;
    private ImageButton search_clear;
    private String forward_msg_id;
    private List<UserBean> listFans = new ArrayList<>();
    private List<UserBean> listFollows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_contact);
        // Keeps the keyboard from opening on the search field when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // initView must run first because initData's callbacks and filter use the adapters created
        // there.
        initView();
        initData();
    }

    private void initView() {
        initProgressDialog("加载中，请稍后", true);

        // A "from" extra of "1" selects the fans-only mode; the same check below shows only the
        // fans section.
        if ("1".equals(getIntent().getStringExtra("from"))) {
            initTitleBar("粉丝", null, 1, null, -1, this, this);
        } else {
            initTitleBar("私聊", null, 1, null, -1, this, this);
        }

        query = (EditText) findViewById(R.id.query);
        search_clear = (ImageButton) findViewById(R.id.search_clear);
        search_clear.setOnClickListener(this);

        tv_follow = (TextView) findViewById(R.id.tv_follow);
        follow_list = (ListView) findViewById(R.id.follow_list);

        tv_fan = (TextView) findViewById(R.id.tv_fan);
        fan_list = (ListView) findViewById(R.id.fan_list);

        if ("1".equals(getIntent().getStringExtra("from"))) {
            tv_fan.setVisibility(View.VISIBLE);
            fan_list.setVisibility(View.VISIBLE);
            tv_follow.setVisibility(View.GONE);
            follow_list.setVisibility(View.GONE);
        } else {
            // Without that extra, user type "1" hides the fans section, which matches initData
            // fetching only the follows list for that type.
            if ("1".equals(ConfigDao.getInstance().getUserType())) {
                tv_fan.setVisibility(View.GONE);
                fan_list.setVisibility(View.GONE);
            } else {
                tv_fan.setVisibility(View.VISIBLE);
                fan_list.setVisibility(View.VISIBLE);
            }
        }


        // Both adapters are always created, even for a hidden list, so the fetch callbacks and
        // filter can call them without null checks.
        fanAdapter = new FanAdapter(ChatContactListActivity.this);
        fan_list.setAdapter(fanAdapter);
        followAdapter = new FanAdapter(ChatContactListActivity.this);
        follow_list.setAdapter(followAdapter);


        fan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads from listFans, which getFansList replaces on each successful reply; for
                // fans the chat partner id comes from getFansId, and forward_msg_id is null unless
                // the intent supplied one.
                startActivity(new Intent(ChatContactListActivity.this, ChatActivity.class).putExtra("nickName", listFans.get(i).getNickName()).putExtra("avatar", listFans.get(i).getAvatar()).putExtra("forward_msg_id", forward_msg_id).putExtra("userId", listFans.get(i).getFansId()));
            }
        });

        follow_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Followed users take their chat id from getUid instead of getFansId.
                startActivity(new Intent(ChatContactListActivity.this, ChatActivity.class).putExtra("nickName", listFollows.get(i).getNickName()).putExtra("avatar", listFollows.get(i).getAvatar()).putExtra("forward_msg_id", forward_msg_id).putExtra("userId", listFollows.get(i).getUid()));
            }
        });


        query.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Refilters on every keystroke; the clear button shows only while there is text,
                // and INVISIBLE keeps its space in the layout.
                filter(s.toString());
                if (s.length() > 0) {
                    search_clear.setVisibility(View.VISIBLE);
                } else {
                    search_clear.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });


    }

    private void initData() {
        // forward_msg_id stays null when the extra is missing or empty.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("forward_msg_id"))) {
            forward_msg_id = getIntent().getStringExtra("forward_msg_id");
        }

        // User type "1" loads only follows; any other type sends both requests, each showing the
        // progress dialog, and the first reply to arrive dismisses it.
        if ("1".equals(ConfigDao.getInstance().getUserType())) {
            getFollowList();
        } else {
            getFansList();
            getFollowList();
        }
    }

    private void getFansList() {
        showProgressDialog();
        MainManager.getInstance().getUserManager().getFansList(ChatContactListActivity.this, new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(Result<JsonObject> result) {
                // The dialog is dismissed before the isFinishing check so it is not left open on a
                // closing screen.
                dismissProgressDialog();
                if (isFinishing()) {
                    return;
                }
                if (result.isSuccess()) {
                    // The body is parsed into JsonResultEntity, and only status "200" counts as
                    // success.
                    if (!TextUtils.isEmpty(result.getData().toString())) {
                        JsonResultEntity jre = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                        if (jre.getStatus().equals("200")) {//请求成功
                            // A TypeToken is needed because the generic element type of
                            // List<UserBean> is erased at runtime; the data part is re-serialized
                            // and parsed again as that list type.
                            Type listType = new TypeToken<List<UserBean>>() {
                            }.getType();
                            listFans = JsonUtil.fromJsonType(JsonUtil.toJson(jre.getData()), listType);
                            // A null or empty list leaves the adapter showing whatever it had
                            // before, although the field itself has already been replaced.
                            if (listFans != null && listFans.size() > 0) {
                                fanAdapter.setFlag(2);
                                fanAdapter.setData(listFans);
                            }
                        } else {//请求失败
                            Toast.makeText(ChatContactListActivity.this, jre.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Uses the server's info text when present, otherwise a fixed failure
                        // message; a failed result shows nothing.
                        Toast.makeText(ChatContactListActivity.this, result != null && !TextUtils.isEmpty(result.getInfo()) ? result.getInfo() : "获取数据失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void getFollowList() {
        showProgressDialog();
        MainManager.getInstance().getUserManager().getFollowList(ChatContactListActivity.this, new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(Result<JsonObject> result) {
                dismissProgressDialog();
                if (isFinishing()) {
                    return;
                }
                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty(result.getData().toString())) {
                        JsonResultEntity jre = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                        if (jre.getStatus().equals("200")) {//请求成功
                            Type listType = new TypeToken<List<UserBean>>() {
                            }.getType();
                            // Same parsing as getFansList, but fills listFollows and
                            // followAdapter.
                            listFollows = JsonUtil.fromJsonType(JsonUtil.toJson(jre.getData()), listType);
                            if (listFollows != null && listFollows.size() > 0) {
                                followAdapter.setFlag(2);
                                followAdapter.setData(listFollows);
                            }
                        } else {//请求失败
                            Toast.makeText(ChatContactListActivity.this, jre.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ChatContactListActivity.this, result != null && !TextUtils.isEmpty(result.getInfo()) ? result.getInfo() : "获取数据失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    /**
     * Mirrors the user-type rule in initData, so only adapters that were loaded get filtered.
     */
    public void filter(String content) {
        if ("1".equals(ConfigDao.getInstance().getUserType())) {
            followAdapter.getFilter().filter(content);
        } else {
            fanAdapter.getFilter().filter(content);
            followAdapter.getFilter().filter(content);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear:
                // Clearing the text fires onTextChanged, which refilters with an empty string and
                // hides this button.
                query.getText().clear();
                hideSoftKeyboard();
                break;
            // The title bar's left area was given this listener in initView and closes the screen.
            case R.id.rl_title_bar_left:
                finish();
                break;

        }
    }
}
