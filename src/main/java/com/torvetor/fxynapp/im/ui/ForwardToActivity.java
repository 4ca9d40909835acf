/*
 * Lets the user choose where to forward a message: to a chat contact or to a group. The message id
 * arrives in the "forward_msg_id" extra and is passed on unchanged to ChatContactListActivity or
 * MyGroupListActivity. When the id is missing or empty, both rows do nothing.
 */
package com.torvetor.fxynapp.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.main.ui.BaseActivity;

public class ForwardToActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_chat;
    private RelativeLayout rl_group;
    private String forward_msg_id;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_forward_to);
        initView();
        initData();
    }


    private void initView() {
        // Title bar with no right-side text; this activity handles its clicks.
        initTitleBar("转发到", null, 1, null, -1, this, this);
        rl_chat = (RelativeLayout) findViewById(R.id.rl_chat);
        rl_chat.setOnClickListener(this);
        rl_group = (RelativeLayout) findViewById(R.id.rl_group);
        rl_group.setOnClickListener(this);
    }

    private void initData() {
        // Only a non-empty id is stored. Otherwise forward_msg_id stays null, and onClick checks
        // for that.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("forward_msg_id"))) {
            forward_msg_id = getIntent().getStringExtra("forward_msg_id");
        }
    }


    @Override
    public void onClick(View v) {
        // Each row starts its target screen with the same id and leaves this screen on the back
        // stack.
        switch (v.getId()) {
            case R.id.rl_chat:
                if (!TextUtils.isEmpty(forward_msg_id)) {
                    Intent intent1 = new Intent(ForwardToActivity.this, ChatContactListActivity.class);
                    intent1.putExtra("forward_msg_id", forward_msg_id);
                    startActivity(intent1);
                }
                break;
            case R.id.rl_group:
                if (!TextUtils.isEmpty(forward_msg_id)) {
                    Intent intent2 = new Intent(ForwardToActivity.this, MyGroupListActivity.class);
                    intent2.putExtra("forward_msg_id", forward_msg_id);
                    startActivity(intent2);
                }
                break;
            default:
                break;
        }
    }

}
