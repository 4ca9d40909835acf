/*
 * Shows one saying, fetched by the id in the launching intent, with its author, time, text,
 * picture grid and comment list, and lets the user post a comment or reply to an existing one.
 * Loading goes through getSayingDetail, whose handler parses the response into entity and calls
 * setUIWithData, which fills the header views and passes the comment list to the adapter. Comments
 * are sent through addComment, and a successful post clears the input, closes the reply popup and
 * fetches the saying again, so new comments appear by reloading rather than by local insertion.
 * entity is shared by the click handlers, the reply popup and the copy callback, which all read
 * comments by list position. Leaving by the back key or the title-bar back button returns
 * RESULT_OK with the comment count from the last load.
 */
package com.torvetor.fxynapp.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.DateUtil;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.home.adapter.SayingCommentListAdapter;
import com.torvetor.fxynapp.home.model.SayingCommentEntity;
import com.torvetor.fxynapp.home.model.SayingEntity;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.main.widget.ListviewInScroll;
import com.torvetor.fxynapp.main.widget.NineGridChildLayout;
import com.torvetor.fxynapp.user.ui.ModiUserInfoActivity;
import com.torvetor.fxynapp.user.ui.UserInfoActivity;

public class SayingCommentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Id of the saying, read again from the "weiboId" extra on each initData call and sent with
     * both the detail request and every new comment.
     */
    private String weiboId;
    //发布说说
    private ImageView mIvHead;
    private TextView mTvName;
    private TextView mTvTime;
    private TextView mTvContent;
    private NineGridChildLayout mLayoutNineGrid;

    private NineGridChildLayout mLayoutNineGridTrans;
    //评论
    private SwipeRefreshLayout mSwipeLayout;
    private ListviewInScroll mListComments;
    //转发
    private LinearLayout mLlTrans;
    private LinearLayout mLayoutSayingTrans;
    private TextView mTvTransmitUser;
    private TextView mTvTransContent;
    //评论栏
    private CheckBox mCheck;
    //输入框
    private EditText mEtComment;
    private RelativeLayout mRltitle;
    private RelativeLayout mRlSure;
    private LinearLayout mLlBar;
    /**
     * Reply dialog from the latest showRePlyPopupWindow call, replaced by a new window on each
     * call; kept as a field so the comment handler can dismiss it after a reply is posted.
     */
    private PopupWindow replayPopupWindow;
    private SayingCommentListAdapter mAdapter;
    /**
     * Last successfully loaded saying; null until the first detail response arrives, which is why
     * the click handlers check it before acting.
     */
    SayingEntity entity;
    /**
     * Size of the comment list from the last load, zero before any load; handed back to the caller
     * as "comment_count".
     */
    private int commentCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saying_comment);
        // initView has to run first, because the detail response writes into the views and the
        // adapter created there.
        initView();
        initData();
    }
    private void initView(){
        initTitleBar(R.string.saying_comment, R.drawable.em_mm_title_back, R.drawable.ico_saying_xin, this, null);
        mRltitle = (RelativeLayout) findViewById(R.id.titlebar_saying);
        mIvHead = (ImageView) findViewById(R.id.iv_head);

        mIvHead.setOnClickListener(this);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvName.setOnClickListener(this);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        // A huge line limit and no ellipsis let the full text show untruncated; selectable so the
        // user can copy from it.
        mTvContent.setMaxLines(1000000);
        mTvContent.setEllipsize(null);
        mTvContent.setTextIsSelectable(true);

        mLayoutNineGrid = (NineGridChildLayout) findViewById(R.id.layout_nine_grid);
        mLayoutNineGrid.setContext(this);


        mEtComment = (EditText) findViewById(R.id.et_comment);
        mCheck= (CheckBox)findViewById(R.id.check);
        mRlSure = (RelativeLayout) findViewById(R.id.rl_sure);
        mRlSure.setOnClickListener(this);

        mLlBar = (LinearLayout) findViewById(R.id.ll_bar);
        mLlBar.setVisibility(View.GONE);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        // Pull-to-refresh re-runs initData, which re-reads the id and fetches again; the spinner
        // is turned off by the detail handler one second after a response with status "200".
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });

        mLayoutSayingTrans = (LinearLayout) findViewById(R.id.layout_saying_trans);
        mListComments = (ListviewInScroll) findViewById(R.id.list_comments);
        // Both callbacks get a row position and index entity's comment list with it, so they rely
        // on the adapter's rows being that same list, as set in setComment. Reply opens the popup
        // for that comment; copy puts that comment's text on the clipboard.
        mAdapter = new SayingCommentListAdapter(this, new SayingNativeDetailActivity.ReplyComment() {
            @Override
            public void replyComment(int position) {
                showRePlyPopupWindow(position);
            }
        }, null, new SayingNativeDetailActivity.CopyComment() {
            @Override
            public void copyComment(int position) {
                clipboard.setText(entity.getCommentList().get(position).getContent());
            }
        });
        mListComments.setAdapter(mAdapter);

    }

    private void initData(){
        weiboId = getIntent().getStringExtra("weiboId");
        // With no or an empty "weiboId" extra no request is made and the views keep their layout
        // defaults.
        if(!TextUtils.isEmpty(weiboId)){
            getSayingDetail();
        }
    }

    private void getSayingDetail(){
        // The request runs asynchronously; its outcome arrives in
        // GetSayingDetailDataHandler.handleResult.
        MainManager.getInstance().getSayingManager().getSayingDetail(this, weiboId, new GetSayingDetailDataHandler());
    }

    public void setUIWithData() {
        if (entity != null) {

            // Runs on every load, including the reload after a comment is posted, so the checkbox
            // is reset each time.
            mCheck.setChecked(false);
            Glide.with(this).load(entity.getAvatar()).asBitmap().placeholder(R.drawable.ic_launcher).into(mIvHead);
            mTvName.setText(entity.getfNickName());
            // createTime arrives as text and must hold a decimal long, or Long.parseLong throws
            // NumberFormatException.
            mTvTime.setText(DateUtil.calendarToPostMMDDHHMM(Long.parseLong(entity.getCreateTime())));
            mTvContent.setText(entity.getContent());
            //photo
            if (entity.getPictureLlist() != null && entity.getPictureLlist().size() >= 0) {
                mLayoutNineGrid.setVisibility(View.VISIBLE);
                mLayoutNineGrid.setUrlList(entity.getPictureLlist());
            } else {
                mLayoutNineGrid.setVisibility(View.GONE);
            }

            //转发说说
            if (TextUtils.isEmpty(entity.getType()) || !entity.getType().equals("repost")) {
                mLayoutSayingTrans.setVisibility(View.GONE);
            }

            setComment();
        }
    }


    private void setComment(){
        if(entity.getCommentList()!=null&&entity.getCommentList().size()>=0){
            // When the list is null, both the count and the adapter keep their previous values.
            commentCount = entity.getCommentList().size();
            mAdapter.setData(entity.getCommentList());
        }
    }
    //评论操作
    private void addComment(String replycomment, SayingCommentEntity commentEntity, CheckBox check) {
        // Two modes. With a target comment (from the reply popup) the text comes from replycomment
        // and the target's uid and id are sent; this path also needs a non-null check box, or
        // nothing is sent. Without one (main send button) the text comes from mEtComment and the
        // reply uid and id are null. Empty text only shows a toast in either mode.
        if (commentEntity != null) {
            if (TextUtils.isEmpty(replycomment)) {
                Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
            } else if (check != null) {
                check.isChecked();
                MainManager.getInstance().getSayingManager().addSayingComment(this, replycomment, weiboId,
                        commentEntity.getUid(), commentEntity.getId(), new AddSayingCommentDataHandler());
            }
        } else if (TextUtils.isEmpty(mEtComment.getText().toString())) {
            Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
        } else {
            mCheck.isChecked();
            MainManager.getInstance().getSayingManager().addSayingComment(this, mEtComment.getText().toString(), weiboId,
                    null, null, new AddSayingCommentDataHandler());
        }
    }

    private void showRePlyPopupWindow(final int position) {
        View mainView = LayoutInflater.from(this).inflate(R.layout.layout_comment_reply, null);
        // Full-screen and focusable, so the popup takes input until it is cancelled or dismissed
        // after a successful post.
        replayPopupWindow = new PopupWindow(mainView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        RelativeLayout rl_cancel = (RelativeLayout) mainView.findViewById(R.id.rl_cancel);

        RelativeLayout rl_sure = (RelativeLayout) mainView.findViewById(R.id.rl_sure);
        final EditText et_comment = (EditText) mainView.findViewById(R.id.et_comment);
        // The hint addresses the nickname of the comment at this position, in the form
        // 回复@nickname:.
        et_comment.setHint("回复@" + entity.getCommentList().get(position).getNickName() + ":");

        final CheckBox check = (CheckBox) mainView.findViewById(R.id.check);
        rl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replayPopupWindow.dismiss();
            }
        });

        rl_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the popup's own text and check box, with the comment at the captured
                // position as the reply target.
                addComment(et_comment.getText().toString(), entity.getCommentList().get(position), check);
            }
        });
        replayPopupWindow.setTouchable(true);
        replayPopupWindow.showAsDropDown(mRltitle);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
            case R.id.tv_name:
                // Tapping the avatar or name of one's own saying opens the own-info screen. Anyone
                // else's opens their card, with their uid, nick and avatar. Nothing opens before
                // the saying has loaded.
                if (entity == null) {
                    break;
                }
                if (entity.getUid().equals(MainManager.getInstance().getLoginManager().getCurrentUser().getUserId())) {
                    Intent i = new Intent(this, UserInfoActivity.class);
                    startActivity(i);
                } else {

                    Intent i = new Intent(this, ModiUserInfoActivity.class);
                    i.putExtra("userId",entity.getUid());
                    i.putExtra("nickName",entity.getfNickName());
                    i.putExtra("avatar",entity.getAvatar());
                    startActivity(i);
                }
                break;
            case R.id.rl_sure:
                // Passing empty text and nulls selects addComment's main-input branch, which reads
                // mEtComment itself; nothing is sent before the saying has loaded.
                if (entity != null) {
                    addComment("", null, null);
                }
                break;

            // Same exit as the back key: the caller gets the comment count.
            case R.id.rl_title_bar_left:
                Intent intent =new Intent();
                intent.putExtra("comment_count",commentCount);
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }



    @Override
    public void onBackPressed() {

        // setResult must come before finish so the caller's onActivityResult receives
        // comment_count.
        Intent intent =new Intent();
        intent.putExtra("comment_count",commentCount);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Handles both new comments and replies. Success needs the call to succeed and the body's
     * status to be "200"; a call failure shows result.getInfo(), a non-"200" status shows the
     * body's msg, and empty data shows nothing.
     */
    public class AddSayingCommentDataHandler implements ResultHandler<JsonObject>{

        @Override
        public void handleResult(Result<JsonObject> result) {
            if (result.isSuccess()){
                if (!TextUtils.isEmpty(result.getData().toString())){
                    JsonResultEntity e;
                    e= JsonUtil.fromJsonType(JsonUtil.toJson(result.getData()),JsonResultEntity.class);
                    if(e.getStatus().equals("200")){
                        Toast.makeText(SayingCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                        mEtComment.setText("");
                        if (replayPopupWindow != null) {
                            replayPopupWindow.dismiss();
                        }
                        // Reloads the saying so the new comment and the updated commentCount come
                        // from the server.
                        getSayingDetail();
                    }else{
                        Toast.makeText(SayingCommentActivity.this, e.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

            }else{
                Toast.makeText(SayingCommentActivity.this,result.getInfo(), Toast.LENGTH_SHORT).show();
            }
        }
    }
    public class GetSayingDetailDataHandler implements ResultHandler<JsonObject>{

        @Override
        public void handleResult(Result<JsonObject> result) {
            // The response can arrive after the activity has started finishing; returning here
            // keeps it from touching views of a closing screen.
            if(isFinishing()){
                return;
            }
            if (result.isSuccess()){
                if (!TextUtils.isEmpty(result.getData().toString())){
                    JsonResultEntity e;
                    e= JsonUtil.fromJsonType(JsonUtil.toJson(result.getData()),JsonResultEntity.class);
                    if(e.getStatus().equals("200")){
                        // Clears the pull-to-refresh spinner after a one-second delay.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mSwipeLayout.setRefreshing(false);
                            }
                        }, 1000);
                        // The body's data field is serialized back to JSON and parsed as a
                        // SayingEntity, replacing the previous entity; the UI is only refilled if
                        // parsing gave an object.
                        entity= JsonUtil.fromJsonType(JsonUtil.toJson(e.getData()), SayingEntity.class);
                        if(entity!=null) {
                            setUIWithData();
                        }

                    }else{
                        Toast.makeText(SayingCommentActivity.this, e.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                Toast.makeText(SayingCommentActivity.this,result.getInfo(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles a delete response: data is parsed from its toString form, and on status "200" a
     * toast is shown and the saying is reloaded so the deleted comment disappears from the list.
     */
    public class CommentDelDataHandler implements ResultHandler<JsonObject>{
        @Override
        public void handleResult(Result<JsonObject> result) {
            if (result.isSuccess()){
                if (result.getData() != null){
                    JsonResultEntity res=JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                    if(res.getStatus().equals("200")){

                        Toast.makeText(SayingCommentActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        getSayingDetail();

                    }else {
                        Toast.makeText(SayingCommentActivity.this, res.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }else {

                Toast.makeText(SayingCommentActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
