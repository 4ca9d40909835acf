/*
 * Lets the user write a reply to a comment and send it to the server. The comment being answered
 * arrives as the serializable intent extra "replyEntity". When the server's status is "200", the
 * screen notifies that comment's author with a command message whose action is "comment", then
 * closes. The send button sits on the right of the title bar. It starts disabled and a text
 * watcher on the input turns it on and off. Both title bar sides are handled in onClick.
 */
package com.torvetor.fxynapp.home.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.home.model.SupportsEntity;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;

public class ReplyCommentActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_content;
    private TextView tv_title_bar_right;
    /**
     * The comment being replied to. Its source id, uid and id go into the request, and its uid is
     * the receiver of the command message.
     */
    private SupportsEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_comment);
        initView();
        // Runs after initView because it sets a hint on et_content, which initView looks up.
        initData();
    }

    private void initView() {
        initTitleBar("回复评论",null,1,"发送",-1, this, this);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_title_bar_right = (TextView) findViewById(R.id.tv_title_bar_right);
        // Starts disabled with the idle style until the input holds text.
        tv_title_bar_right.setEnabled(false);
        tv_title_bar_right.setBackgroundResource(R.drawable.bg_title_txt_normal);
        tv_title_bar_right.setTextColor(getResources().getColorStateList(R.color.red4));
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character, whitespace included, enables sending, so onClick checks the
                // trimmed text again.
                if (s.toString().length() > 0) {
                    tv_title_bar_right.setEnabled(true);
                    tv_title_bar_right.setBackgroundResource(R.drawable.bg_white_white);
                    tv_title_bar_right.setTextColor(getResources().getColorStateList(R.color.commen_red));
                } else {
                    tv_title_bar_right.setEnabled(false);
                    tv_title_bar_right.setBackgroundResource(R.drawable.bg_title_txt_normal);
                    tv_title_bar_right.setTextColor(getResources().getColorStateList(R.color.red4));
                }
            }
        });
    }

    private void initData() {
        // If the extra is missing, entity is null and the hint line below throws.
        entity = (SupportsEntity) getIntent().getSerializableExtra("replyEntity");
        et_content.setHint("回复"+entity.getNickName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_bar_left:
                finish();
                break;
            case R.id.rl_title_bar_right:
                // Input made only of spaces shows a toast. Otherwise the untrimmed text is sent.
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    Toast.makeText(this, "请填写评论内容", Toast.LENGTH_LONG).show();
                } else {
                    // Passes the text, source id, uid and id with a handler that runs when the
                    // request ends.
                    MainManager.getInstance().getSayingManager().addSayingComment(this, et_content.getText().toString(), entity.getSourceComWeiboId(), entity.getUid(), entity.getId(), new AddSayingCommentDataHandler());
                }
                break;
            default:
                break;
        }
    }


    /**
     * 回复评论数据请求后处理
     */
    public class AddSayingCommentDataHandler implements ResultHandler<JsonObject> {
        @Override
        public void handleResult(Result<JsonObject> result) {
            if (result.isSuccess()) {
                // An empty data string ends the handler with no message to the user.
                if (!TextUtils.isEmpty(result.getData().toString())) {
                    // Turns the JsonObject into a string, then parses it as a JsonResultEntity to
                    // read status and msg.
                    JsonResultEntity entity = JsonUtil.fromJsonType(JsonUtil.toJson(result.getData()), JsonResultEntity.class);
                    // The status is compared as the string "200". Any other value shows the
                    // server's msg and keeps the screen open.
                    if (entity.getStatus().equals("200")) {
                        Toast.makeText(ReplyCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                        hideSoftKeyboard();
                        // Clearing the text makes the watcher disable the send button again.
                        et_content.setText("");
                        // 环信透传 说说评论
                        sendCMDMsg(ReplyCommentActivity.this.entity.getUid(), "comment");
                        finish();
                    } else {
                        Toast.makeText(ReplyCommentActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(ReplyCommentActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 发送cmd类型的消息
     */
    private void sendCMDMsg(String id,String associatedCMDActionKey) {
        // 定义CMD消息
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        // The action string is the key passed in, which is "comment" for a reply.
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(associatedCMDActionKey);
        // 设置接收人
        String toUsername = id;
        cmdMsg.setTo(toUsername);
        cmdMsg.addBody(cmdBody);
        // Adds the current user's nickname under "attr_nickname" so the receiver can show who
        // replied.
        cmdMsg.setAttribute("attr_nickname",  MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getNickName());
        // 环信透传
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }
}
