/*
 * Loads one group by the groupId intent extra and shows its logo, name, motto and a second avatar
 * and nickname, then routes the action button either to the join request screen or into the group
 * chat. onCreate binds the views, and initData reads the id and starts the server request. The
 * callback stores the parsed GroupEntity in the entity field, which setUIWithData and onClick both
 * read. The isJoin value decides both the button label and where a tap goes.
 */
package com.torvetor.fxynapp.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.home.model.GroupEntity;
import com.torvetor.fxynapp.im.ui.ChatActivity;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;

/**
 * 用户群简介页面
 */
public class GroupSummaryActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private ImageView iv_group_head;
    private TextView tv_group_name;
    private TextView tv_group_motto;
    private ImageView iv_head;
    private TextView tv_name;
    private RelativeLayout rl_apply;
    private TextView tv_apply;
    /**
     * Taken as-is from the launching intent; sent to the server and passed on to the join screen.
     */
    private String groupId;
    /**
     * Stays null until a reply parses; until then taps on the action button do nothing.
     */
    private GroupEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_summary);
        initView();
        initData();
    }

    private void initView() {
        iv_group_head = (ImageView)findViewById(R.id.iv_group_head);
        tv_group_name = (TextView)findViewById(R.id.tv_group_name);
        tv_group_motto = (TextView)findViewById(R.id.tv_group_motto);
        iv_head = (ImageView)findViewById(R.id.iv_head);
        tv_name = (TextView)findViewById(R.id.tv_name);
        rl_apply = (RelativeLayout)findViewById(R.id.rl_apply);
        // The activity handles both the action row and the back icon in onClick, switching on view
        // id.
        rl_apply.setOnClickListener(this);
        tv_apply = (TextView)findViewById(R.id.tv_apply);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    private void initData() {
        groupId=getIntent().getStringExtra("groupId");
        getGroupInfo();
    }
    private void getGroupInfo() {
        // The request result comes back through this handler; there is no progress dialog on this
        // screen.
        MainManager.getInstance().getUserManager().getGroupInfo(this, groupId, false, new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(Result<JsonObject> result) {
                // Replies for a closing activity are ignored so no view or toast is touched after
                // finish.
                if (GroupSummaryActivity.this.isFinishing()) return;
                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty(result.getData().toString())) {
                        // The JsonObject is turned into JSON text and parsed as the common status,
                        // message and data wrapper; its data part is parsed the same way as a
                        // GroupEntity below.
                        JsonResultEntity entity = JsonUtil.fromJsonType(JsonUtil.toJson(result.getData()), JsonResultEntity.class);
                        if(entity.getStatus().equals("200")){
                            GroupSummaryActivity.this.entity= JsonUtil.fromJsonType(JsonUtil.toJson(entity.getData()), GroupEntity.class);
                            // The views are filled only when parsing produced an entity; otherwise
                            // the screen keeps its layout defaults.
                            if(GroupSummaryActivity.this.entity!=null){
                                setUIWithData();
                            }
                        }else{
                            Toast.makeText(GroupSummaryActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A failed request shows the result's info text as a toast.
                    Toast.makeText(GroupSummaryActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    protected void setUIWithData() {
        // The placeholder drawable is shown while the logo loads.
        Glide.with(GroupSummaryActivity.this).load(entity.getgLogo()).asBitmap()
                .placeholder(R.drawable.ico_group_avatar).into(iv_group_head);
        tv_group_name.setText(entity.getgName());
        tv_group_motto.setText(entity.getgContent());
        Glide.with(GroupSummaryActivity.this).load(entity.getAvatar()).asBitmap()
                .placeholder(R.drawable.ico_default_avatar).into(iv_head);
        tv_name.setText(entity.getNickName());
        // An isJoin of "0" labels the button as a join request; any other value, null included,
        // labels it as entering the chat, since the literal is on the left of equals.
        if("0".equals(entity.getIsJoin())){
            tv_apply.setText("申请加入");
        }else{
            tv_apply.setText("进入群聊");
        }
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case(R.id.iv_back):
                finish();
                break;
            case(R.id.rl_apply):
                if(entity!=null){
                    // Uses the same isJoin test as setUIWithData, so the label and the action
                    // always agree.
                    if("0".equals(entity.getIsJoin())){
                        // The join screen gets the groupId from the intent, not the one in the
                        // entity.
                        Intent intent=new Intent(this,GroupVerfyActivity.class);
                        intent.putExtra("groupId",groupId);
                        startActivity(intent);
                    }else{
                        // The chat screen receives the group id under the userId key together with
                        // chatType 2 and the group logo.
                        Intent intent = new Intent(this, ChatActivity.class);
                        intent.putExtra("chatType", 2);
                        intent.putExtra("userId", entity.getGroupId());
                        intent.putExtra("extra_group_avatar",entity.getgLogo());
                        startActivity(intent);
                    }
                }
                break;
        }
    }
}
