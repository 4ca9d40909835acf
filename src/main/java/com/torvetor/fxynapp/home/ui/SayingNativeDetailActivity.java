/*
 * Shows one post, picked by the "weiboId" intent extra, as a header row above a pull-to-refresh,
 * paged list of its comments, and lets the user comment or reply, like, favorite and play the
 * post's video. onCreate runs initView to build the title, the input bar, the list, the adapter
 * and the header, then initData to request the post detail and the first comment page in parallel.
 * Each server reply comes back through a ResultHandler inner class. The detail handler replaces
 * entity and redraws the header through setUIWithData, and the comments handler replaces or
 * appends to listData depending on PAGE_INDEX. Most actions that succeed request the detail again,
 * so counts and icons come from the server. Back or the title-bar back button returns the latest
 * entity to the caller.
 */
package com.torvetor.fxynapp.home.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.fxynapp.widget.EaseAlertDialog;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.DateUtil;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.home.adapter.SayingCommentListAdapter;
import com.torvetor.fxynapp.home.model.SayingCommentEntity;
import com.torvetor.fxynapp.home.model.SayingEntity;
import com.torvetor.fxynapp.im.ui.ChatActivity;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.main.utils.Utils;
import com.torvetor.fxynapp.main.widget.NineGridChildLayout;
import com.torvetor.fxynapp.main.widget.NoDoubleClickListener;
import com.torvetor.fxynapp.main.widget.XListView;
import com.torvetor.fxynapp.user.ui.ModiUserInfoActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the title bar, the send button and most header views. Like and
 * favorite go through NoDoubleListener instead.
 */
public class SayingNativeDetailActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView mIvHead, iv_video;
    private TextView tv_state, tv_read, mTvName, tv_recommend, mTvTime, mTvContent, tv_right;
    private RelativeLayout mRlLiked, mRlComment, mRlCollect, rl_video;
    private TextView mTvLiked, mTvComment, mTvCollect;
    private XListView mListComments;
    private NineGridChildLayout mLayoutNineGrid;
    private EditText et_input;
    private TextView tv_send;
    /**
     * Comments asked for per request. A reply shorter than this turns load-more off.
     */
    private int PAGE_SIZE = 10;
    /**
     * This is an item offset, not a page number. Zero tells the comments handler to replace
     * listData rather than append to it.
     */
    private int PAGE_INDEX = 0;
    private String weiboId;
    private List<SayingCommentEntity> listData;
    private SayingCommentListAdapter mAdapter;
    private SayingEntity entity;
    /**
     * When both reply fields are null, a sent comment is a top-level comment on the post itself.
     */
    private String currentReplyId = null;
    private String currentReplyUid = null;
    private int page = 0;
    /**
     * The "from" extra. A nonzero value picks the comment title and makes the first loaded page
     * scroll the list to position 2.
     */
    private int from_flag = 0;
    /**
     * Set on the first pull-to-refresh and never cleared, so the from_flag auto-scroll only
     * happens before the user pulls.
     */
    private boolean is_refresh=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById call depends on it.
        setContentView(R.layout.activity_saying_native_detail);
        initView();
        // listData is created here, after initView. The adapter callbacks read it only later, when
        // rows are tapped.
        initData();
    }

    private void initView() {
        // Defaults to 0 when the extra is absent, which selects the detail title.
        from_flag = getIntent().getIntExtra("from", 0);
        if (from_flag != 0) {
            initTitleBar(getResources().getString(R.string.saying_comment), null, 1, null, -1,this, this);
        } else {
            initTitleBar(getResources().getString(R.string.saying_detail), null, 1, null, -1,this, this);
        }
        et_input = (EditText) findViewById(R.id.et_input);
        // Keeps the send button enabled, with white text, only while the input holds at least one
        // character. When empty it is disabled and gray.
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    tv_send.setEnabled(true);
                    tv_send.setTextColor(getResources().getColor(android.R.color.white));
                } else {
                    tv_send.setEnabled(false);
                    tv_send.setTextColor(getResources().getColor(R.color.text_gray1));
                }
            }
        });
        // tv_send is looked up after the watcher is attached. The watcher only runs on later
        // edits, by which point this field is set.
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);
        mListComments = (XListView) findViewById(R.id.list_comments);
        // Load-more starts off. GetCommentsDataHandler turns it on once a full page arrives.
        mListComments.setPullLoadEnable(false);
        mListComments.setPullRefreshEnable(true);
        mListComments.setXListViewListener(ixListViewListener);
        // The reply callback's position is used as an index into listData. The stored id and uid
        // stay set until a comment is sent or rl_comment clears them, and tv_send sends whatever is stored.
        mAdapter = new SayingCommentListAdapter(this, new ReplyComment() {
            @Override
            public void replyComment(int position) {
                currentReplyId = listData.get(position).getId();
                currentReplyUid = listData.get(position).getUid();
                et_input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's state, so a keyboard that is already open
                // may close here instead.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // The hint names the author of the tapped comment, so the user can see the reply
                // target.
                et_input.setHint("回复评论@" + listData.get(position).getNickName());
            }
        }, new DelComment() {
            @Override
            public void delComment(int position) {
            }
        }, new CopyComment() {
			@Override
			public void copyComment(int position) {
				// The copy callback also uses the row position as an index into listData.
				copyTxt("复制评论内容？", listData.get(position).getContent());
			}
		});
        mListComments.setAdapter(mAdapter);
        // The post is shown as a list header row, so it scrolls together with the comments.
        initHeader();
    }

    private void initHeader() {
        // Reuses the list-item layout for the post so the header looks like a feed row. Its bottom
        // divider is hidden below.
        View view = View.inflate(this, R.layout.item_saying_list, null);
        mIvHead = (ImageView) view.findViewById(R.id.iv_head);
        mIvHead.setOnClickListener(this);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvName.setOnClickListener(this);
        mTvTime = (TextView) view.findViewById(R.id.tv_time);
        mTvContent = (TextView) view.findViewById(R.id.tv_content);
        // Lifts the line limit and the ellipsis so the full post text is shown, not a feed-style
        // preview.
        mTvContent.setMaxLines(1000000);
        mTvContent.setEllipsize(null);
        // A long press offers to copy the whole post text through copyTxt.
        mTvContent.setOnLongClickListener(new LongClickLstener());
        //必须调用此方法，否则ClickableSpan点击无效
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tv_state = (TextView) view.findViewById(R.id.tv_state);
        tv_read = (TextView) view.findViewById(R.id.tv_read);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_recommend = (TextView) view.findViewById(R.id.tv_recommend);
        tv_recommend.setOnClickListener(this);
        rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
        rl_video.setOnClickListener(this);
        iv_video = (ImageView) view.findViewById(R.id.iv_video);
        mLayoutNineGrid = (NineGridChildLayout) view
                .findViewById(R.id.layout_nine_grid);
        mLayoutNineGrid.setContext(this);
        mRlCollect = (RelativeLayout) view.findViewById(R.id.rl_collect);
        // Collect and like taps go to NoDoubleListener.onNoDoubleClick, not to onClick.
        mRlCollect.setOnClickListener(new NoDoubleListener() );
        mTvCollect = (TextView) view.findViewById(R.id.tv_collect);
        mRlComment = (RelativeLayout) view.findViewById(R.id.rl_comment);
        mRlComment.setOnClickListener(this);
        mTvComment = (TextView) view.findViewById(R.id.tv_comment);
        mRlLiked = (RelativeLayout) view.findViewById(R.id.rl_liked);
        mRlLiked.setOnClickListener(new NoDoubleListener());
        mTvLiked = (TextView) view.findViewById(R.id.tv_liked);
        view.findViewById(R.id.divider_bottom).setVisibility(View.GONE);
        mListComments.addHeaderView(view);
    }

    /**
     * index is an item offset. The PAGE_SIZE parameter hides the field of the same name. The reply
     * is handled by GetCommentsDataHandler.
     */
    private void getData(int index, int PAGE_SIZE) {
        MainManager.getInstance()
                .getSayingManager()
                .getCommentList(this, weiboId, index, PAGE_SIZE,
                        new GetCommentsDataHandler());
    }

    private void initData() {
        // Read from the intent here but not used by any other shown method.
        page = getIntent().getIntExtra("page", 0);
        weiboId = getIntent().getStringExtra("weiboId");
        listData = new ArrayList<SayingCommentEntity>();
        // With an empty weiboId nothing is requested and entity stays null. The handlers that
        // check entity then do nothing.
        if (!TextUtils.isEmpty(weiboId)) {
            // The detail and comment requests go out together, so either reply may arrive first.
            getSayingDetail();
            getData(0, PAGE_SIZE);
        }
    }

    private void getSayingDetail() {
        MainManager
                .getInstance()
                .getSayingManager()
                .getSayingDetail(this, weiboId, new GetSayingDetailDataHandler());
    }

    public void setUIWithData() {
        // Server replies can arrive after the activity starts finishing. This guard keeps them
        // from updating its views.
        if (!isFinishing()) {
            if (entity != null) {
                et_input.setHint("回复@" + entity.getfNickName());
                Glide.with(this).load(entity.getAvatar()).asBitmap().placeholder(R.drawable.ico_default_avatar).into(mIvHead);
                mTvName.setText(entity.getfNickName());
                // createTime arrives as a string and is parsed as a long. A value that is not
                // numeric throws NumberFormatException.
                mTvTime.setText(DateUtil.calendarToPostMMDDHHMM(Long.parseLong(entity.getCreateTime())));
                // There are four layouts. Pictures with a video show the grid and a video link
                // appended to the text. Pictures alone show the grid and plain text. A video alone
                // shows the thumbnail tile. Neither shows plain text only.
                if (entity.getPictureLlist() != null && entity.getPictureLlist().size() > 0) {
                    mLayoutNineGrid.setVisibility(View.VISIBLE);
                    mLayoutNineGrid.setUrlList(entity.getPictureLlist());
                    if (!TextUtils.isEmpty(entity.getVideoPath())) {
                        rl_video.setVisibility(View.GONE);
                        // The marker is appended after a space. setTV turns it into a clickable
                        // link with an icon, since the video tile stays hidden when pictures are
                        // shown.
                        setTV(mTvContent, entity.getContent() + " &^视频链接", "&^视频链接");
                    } else {
                        mTvContent.setText(entity.getContent());
                        rl_video.setVisibility(View.GONE);
                    }
                } else {
                    mLayoutNineGrid.setVisibility(View.GONE);
                    mTvContent.setText(entity.getContent());
                    if (!TextUtils.isEmpty(entity.getVideoPath())) {
                        rl_video.setVisibility(View.VISIBLE);
                        Glide.with(this).load(entity.getVideoImgPath()).asBitmap().placeholder(R.drawable.default_img).into(iv_video);
                    } else {
                        rl_video.setVisibility(View.GONE);
                    }
                }
                Drawable drawable = null;
                // Only the exact string "0" counts as not favorited. Any other value, including
                // null, shows the green favorited state.
                if ("0".equals(entity.getIsFavorite())) {
                    drawable = getResources().getDrawable(R.drawable.profile_favorite);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvCollect.setCompoundDrawables(drawable, null, null, null);
                    mTvCollect.setTextColor(getResources().getColor(R.color.gray4));
                } else {
                    drawable = getResources().getDrawable(R.drawable.profile_favorited);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvCollect.setCompoundDrawables(drawable, null, null, null);
                    mTvCollect.setTextColor(getResources().getColor(R.color.common_text_color_green));
                }
                // The like state follows the same rule: only "0" shows the gray, not-liked icon.
                if ("0".equals(entity.getIsLike())) {
                    drawable = getResources().getDrawable(R.drawable.ico_support);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvLiked.setCompoundDrawables(drawable, null, null, null);
                    mTvLiked.setTextColor(getResources().getColor(R.color.gray4));
                } else {
                    drawable = getResources().getDrawable(R.drawable.ico_supported);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvLiked.setCompoundDrawables(drawable, null, null, null);
                    mTvLiked.setTextColor(getResources().getColor(R.color.common_text_color_green));
                }
                // Recommend and follow/chat are hidden on this screen no matter what the post data
                // says.
                tv_recommend.setVisibility(View.GONE);
                tv_right.setVisibility(View.INVISIBLE);
                mTvCollect.setText(entity.getFavoriteCount() + "");
                mTvComment.setText(entity.getCommentCount() + "");
                mTvLiked.setText(entity.getSupportCount() + "");
                tv_state.setVisibility(View.GONE);
                // The read count is capped for display. For example, "12000" shows as "9999+",
                // "850" shows as is, and empty shows 0. A value that is not numeric throws.
                if (TextUtils.isEmpty(entity.getReadCount())) {
                    tv_read.setText("阅读：0");
                } else {
                    if (Integer.parseInt(entity.getReadCount()) > 9999) {
                        tv_read.setText("阅读：9999+");
                    } else {
                        tv_read.setText("阅读：" + entity.getReadCount());
                    }
                }
            }
        }
    }


    //点赞
    private void support() {
        // The like reply goes to SupportSayingDataHandler, which requests the detail again to
        // refresh the count and icon.
        MainManager.getInstance().getSayingManager()
                .sayingSupport(this, weiboId, new SupportSayingDataHandler());
    }

    //收藏
    private void favor() {
        // Favorites by weiboId. The reply goes to FavorSayingDataHandler, which requests the
        // detail again.
        MainManager.getInstance().getSayingManager()
                .sayingFavor(this, weiboId, new FavorSayingDataHandler());
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_head:
            case R.id.tv_name:
                if (entity != null) {
                    // Tapping your own avatar or name opens the profile screen without extras. For
                    // anyone else, their nickname, avatar and userId are passed.
                    if (entity.getUid().equals(MainManager.getInstance().getLoginManager().getCurrentUser().getUserId())) {
                        startActivity(new Intent(SayingNativeDetailActivity.this, ModiUserInfoActivity.class));
                    } else {
                        startActivity(new Intent(SayingNativeDetailActivity.this, ModiUserInfoActivity.class)
                                .putExtra("nickName", entity.getfNickName())
                                .putExtra("avatar", entity.getAvatar())
                                .putExtra("userId", entity.getUid()));
                    }
                }
                break;
            case R.id.tv_send:
                // Sending needs a loaded post and non-empty text. The reply fields may be null,
                // which makes a top-level comment. AddSayingCommentDataHandler dismisses the
                // progress dialog.
                if (entity != null && !TextUtils.isEmpty(et_input.getText().toString())) {
                    initProgressDialog("提交中，请稍后", true);
                    showProgressDialog();
                    MainManager.getInstance().getSayingManager().addSayingComment(this, et_input.getText().toString(), entity.getId(), currentReplyUid, currentReplyId, new AddSayingCommentDataHandler());
                }
                break;
            case R.id.rl_video:
                // With no network only a toast is shown. When currentNettype returns true the
                // video opens at once. Otherwise a dialog about mobile data asks for confirmation
                // first.
                if (Utils.currentNetState(this)) {
                    if (Utils.currentNettype(this)) {
                        // ACTION_VIEW on the video URL lets the system pick an app to open it.
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getVideoPath()));
                        startActivity(webIntent);
                    } else {
                        new EaseAlertDialog(this, "提示", "移动网络下播放会消耗较多流量，确定播放？", new Bundle(), new EaseAlertDialog.AlertDialogUser() {
                            @Override
                            public void onResult(boolean confirmed, Bundle bundle) {
                                if (confirmed) {
                                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getVideoPath()));
                                    startActivity(webIntent);
                                }
                            }
                        }, true).show();
                    }
                } else {
                    Toast.makeText(this, "网络不可用，请检查", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_title_bar_left:
                // Does the same as onBackPressed, returning the current entity so the caller gets
                // the latest counts and states.
                Intent i = new Intent();
                i.putExtra("SayingEntity", entity);
                setResult(RESULT_OK, i);
                finish();
                break;
            case R.id.tv_recommend:
                updateRecommend(weiboId);
                break;
            case R.id.tv_right:
                // "0" starts a follow. Any other value opens a chat with the author. Unlike other
                // cases, entity is not null-checked here.
                if ("0".equals(entity.getIsFollow())) {
                    followExpert();
                } else {
                    startActivity(new Intent(SayingNativeDetailActivity.this, ChatActivity.class)
                            .putExtra("nickName", entity.getfNickName())
                            .putExtra("avatar", entity.getAvatar())
                            .putExtra("userId", entity.getUid()));
                }
                break;
            case R.id.rl_comment:
                if (entity != null) {
                    et_input.requestFocus();
                    // Tapping the comment icon resets the reply target to the post, undoing any
                    // earlier comment-reply selection.
                    currentReplyId = null;
                    currentReplyUid = null;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    et_input.setHint("回复@" + entity.getfNickName());
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // entity is whatever the last detail reply held. It is null if no detail ever loaded.
        intent.putExtra("SayingEntity", entity);
        setResult(RESULT_OK, intent);
        Log.d("TAG","calling==>"+ getCallingActivity());
        finish();
    }

    //取消收藏
    private void unFavor() {
        // Unfavorites by entity.getId(), while favor uses weiboId. entity must be loaded, and the
        // collect click checks that it is.
        MainManager.getInstance().getSayingManager()
                .UnSayingFavor(this, entity.getId(), new UnFavorSayingDataHandler());
    }

    private void followExpert() {
        // On status "200" this marks the author as followed locally and relabels the button "私聊",
        // without requesting the detail again.
        MainManager.getInstance().getUserManager()
                .follow(this, entity.getUid(), new ResultHandler<JsonObject>() {
                    @Override
                    public void handleResult(Result<JsonObject> result) {
                        if (!isFinishing()) {
                            if (result.isSuccess()) {
                                // result.isSuccess() covers the request itself. The "200" status
                                // inside the JSON body is the server's own verdict. Both must
                                // pass.
                                if (!TextUtils.isEmpty(result.getData().toString())) {
                                    JsonResultEntity e = JsonUtil.fromJson(result.getData()
                                            .toString(), JsonResultEntity.class);
                                    if (e.getStatus().equals("200")) {
                                        Toast.makeText(SayingNativeDetailActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                                        entity.setIsFollow("1");
                                        tv_right.setText("私聊");
                                    } else {
                                        Toast.makeText(SayingNativeDetailActivity.this, e.getMsg(), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            } else {
                                Toast.makeText(SayingNativeDetailActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    private void updateRecommend(String weiboId) {
        // Only toasts the outcome. No screen state changes after a recommendation.
        MainManager.getInstance().getSayingManager()
                .updateRecommend(this, weiboId, new ResultHandler<JsonObject>() {
                    @Override
                    public void handleResult(Result<JsonObject> result) {
                        if (!isFinishing()) {
                            if (result.isSuccess()) {
                                if (!TextUtils.isEmpty(result.getData().toString())) {
                                    JsonResultEntity e = JsonUtil.fromJson(result.getData()
                                            .toString(), JsonResultEntity.class);
                                    if (e.getStatus().equals("200")) {
                                        Toast.makeText(SayingNativeDetailActivity.this, "推荐成功，请到推荐列表查看",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(SayingNativeDetailActivity.this, e.getMsg(),
                                                Toast.LENGTH_SHORT).show();
                                    }

                                }
                            } else {
                                Toast.makeText(SayingNativeDetailActivity.this, result.getInfo(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any RESULT_OK return from a started activity, whatever the requestCode, reloads the post
        // detail.
        if (resultCode == RESULT_OK) {
            getSayingDetail();
        }
    }

    /**
     * Holds the favorite and like taps. Favorite toggles between favor and unFavor. Like only adds
     * a like, and a repeat tap just shows a toast.
     */
    public class NoDoubleListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.rl_collect:
                    if (entity != null) {
                        if ("0".equals(entity.getIsFavorite())) {
                            favor();
                        } else {
                            unFavor();
                        }
                    }
                    break;
                case R.id.rl_liked:
                    if (entity != null) {
                        // There is no unlike path: a liked post only shows a toast.
                        if ("0".equals(entity.getIsLike())) {
                            support();
                        } else {
                            Toast.makeText(SayingNativeDetailActivity.this, "亲，您已经支持过我了！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The adapter calls these with a row position that the activity uses as an index into
     * listData.
     */
    public interface ReplyComment {
        void replyComment(int position);
    }

    public interface DelComment {
        void delComment(int position);
    }
    
    public interface CopyComment {
        void copyComment(int position);
    }

    /**
     * On success the offset is reset and both the post and the first comment page are reloaded, so
     * counts and the list match the server. The notice goes to the replied-to user, or to the post
     * author for a top-level comment.
     */
    public class AddSayingCommentDataHandler implements ResultHandler<JsonObject> {
        @Override
        public void handleResult(Result<JsonObject> result) {
            if (result.isSuccess()) {
                // The progress dialog is dismissed on both the success and failure paths, so it
                // never stays on screen after a reply.
                dismissProgressDialog();
                if (!TextUtils.isEmpty(result.getData().toString())) {
                    JsonResultEntity e = JsonUtil.fromJsonType(JsonUtil.toJson(result.getData()), JsonResultEntity.class);
                    if (e.getStatus().equals("200")) {
                        Toast.makeText(SayingNativeDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                        hideSoftKeyboard();
                        et_input.setText("");
                        getSayingDetail();
                        PAGE_INDEX = 0;
                        getData(0, PAGE_SIZE);
                        // The notice must be sent before currentReplyUid is cleared below.
                        // Clearing it first would always notify the post author.
                        if (TextUtils.isEmpty(currentReplyUid)) {
                            sendCMDMsg(entity.getUid(), "comment");
                        } else {
                            sendCMDMsg(currentReplyUid, "comment");
                        }
                        currentReplyId = null;
                        currentReplyUid = null;
                    } else {
                        Toast.makeText(SayingNativeDetailActivity.this, e.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                }
            } else {
                dismissProgressDialog();
                Toast.makeText(SayingNativeDetailActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each successful reply replaces entity as a whole, discarding local changes such as the
     * follow flag set in followExpert.
     */
    public class GetSayingDetailDataHandler implements ResultHandler<JsonObject> {
        @Override
        public void handleResult(Result<JsonObject> result) {
            if (!isFinishing()) {
                // On a pull with no comments loaded, onRefresh requests only the post, and no
                // comments reply comes to stop the refresh. This call is therefore what ends the
                // spinner in that case.
                if (listData.size() <= 0) {
                    mListComments.stopRefresh();
                }
                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty(result.getData().toString())) {
                        JsonResultEntity e = JsonUtil.fromJsonType(JsonUtil.toJson(result.getData()), JsonResultEntity.class);
                        if (e.getStatus().equals("200")) {
                            // If parsing yields null, entity becomes null and the header keeps its
                            // old contents.
                            entity = JsonUtil.fromJsonType(JsonUtil.toJson(e.getData()), SayingEntity.class);
                            if (entity != null)
                                setUIWithData();
                        } else {
                            Toast.makeText(SayingNativeDetailActivity.this, e.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    Toast.makeText(SayingNativeDetailActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Applies one page of comments: it stops the refresh and load spinners, sets load-more by page
     * size, then replaces or appends listData.
     */
    public class GetCommentsDataHandler implements ResultHandler<JsonObject> {
        @Override
        public void handleResult(Result<JsonObject> result) {
            if (!isFinishing()) {
                // Whatever the reply, the pull or load that asked for it is over.
                mListComments.stopRefresh();
                mListComments.stopLoadMore();
                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty(result.getData().toString())) {
                        JsonResultEntity e = JsonUtil.fromJson(result.getData()
                                .toString(), JsonResultEntity.class);
                        if (e.getStatus().equals("200")) {
                            Type type = new TypeToken<List<SayingCommentEntity>>() {
                            }
                                    .getType();
                            List<SayingCommentEntity> list = JsonUtil
                                    .fromJsonType(JsonUtil.toJson(e.getData()), type);
                            if (list != null) {
                                // With PAGE_SIZE 10, a reply of 10 items enables load-more. A
                                // reply of 7 disables it, treating the list as complete.
                                if (list.size() < PAGE_SIZE) {
                                    mListComments.setPullLoadEnable(false);
                                } else {
                                    mListComments.setPullLoadEnable(true);

                                }
                            } else {
                                mListComments.setPullLoadEnable(false);
                            }
                            // On an empty or null page neither branch runs, and listData keeps
                            // its previous contents.
                            if (list != null && list.size() > 0) {
                                // PAGE_INDEX 0 means a first load or a reload, so old rows are
                                // dropped. Any other offset appends the page to the end.
                                if (PAGE_INDEX == 0) {
                                    listData.clear();
                                    listData.addAll(list);
                                    mAdapter.setData(listData);
                                } else {
                                    listData.addAll(list);
                                    mAdapter.setData(listData);
                                }
                                // From a comment entry point, the first page scrolls to position 2
                                // so the comments come into view. This stops after the first pull.
                                if (from_flag != 0 && !is_refresh)
                                    mListComments.setSelection(2);
                            }
                        } else {
                            Toast.makeText(SayingNativeDetailActivity.this, e.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    Toast.makeText(SayingNativeDetailActivity.this,
                            result != null && (!TextUtils.isEmpty(result.getInfo())) ? result
                                    .getInfo() : "获取数据失败！", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    //收藏
    public class FavorSayingDataHandler implements ResultHandler<JsonObject> {
        @Override
        public void handleResult(Result<JsonObject> result) {
            if (result.isSuccess()) {
                if (!TextUtils.isEmpty(result.getData().toString())) {
                    JsonResultEntity e = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                    if (e.getStatus().equals("200")) {
                        Toast.makeText(SayingNativeDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                        getSayingDetail();
                    } else {
                        Toast.makeText(SayingNativeDetailActivity.this, e.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                }
            } else {
                Toast.makeText(SayingNativeDetailActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //取消收藏
    public class UnFavorSayingDataHandler implements ResultHandler<JsonObject> {
        @Override
        public void handleResult(Result<JsonObject> result) {
            if (!isFinishing()) {
                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty(result.getData().toString())) {
                        JsonResultEntity e = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                        if (e.getStatus().equals("200")) {
                            Toast.makeText(SayingNativeDetailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                            getSayingDetail();
                        } else {
                            Toast.makeText(SayingNativeDetailActivity.this, e.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    Toast.makeText(SayingNativeDetailActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //点赞
    public class SupportSayingDataHandler implements ResultHandler<JsonObject> {
        @Override
        public void handleResult(Result<JsonObject> result) {
            if (result.isSuccess()) {
                if (!TextUtils.isEmpty(result.getData().toString())) {
                    JsonResultEntity e = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                    if (e.getStatus().equals("200")) {
                        Toast.makeText(SayingNativeDetailActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
                        getSayingDetail();
                    } else {
                        Toast.makeText(SayingNativeDetailActivity.this, e.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                }
            } else {
                Toast.makeText(SayingNativeDetailActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On success, reloads the post for its comment count and reloads the first comment page from
     * offset zero. It checks getData() for null rather than for empty text.
     */
    public class CommentDelDataHandler implements ResultHandler<JsonObject> {
        @Override
        public void handleResult(Result<JsonObject> result) {
            if (result.isSuccess()) {
                if (result.getData() != null) {
                    JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                    if (res.getStatus().equals("200")) {
                        Toast.makeText(SayingNativeDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        getSayingDetail();
                        PAGE_INDEX = 0;
                        getData(0, PAGE_SIZE);
                    } else {
                        Toast.makeText(SayingNativeDetailActivity.this, res.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(SayingNativeDetailActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true, which consumes the long press. Reading entity.getContent() assumes the post
     * detail has loaded.
     */
    private class LongClickLstener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.tv_content:
                	copyTxt("复制文章内容？", entity.getContent());
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            is_refresh=true;
            // With comments already shown, both the post and the first page are reloaded.
            // Otherwise only the post is, and its handler stops the spinner.
            if (listData.size() > 0) {
                PAGE_INDEX = 0;
                getData(PAGE_INDEX, PAGE_SIZE);
                getSayingDetail();
            } else {
                PAGE_INDEX = 0;
                getSayingDetail();
            }
        }

        @Override
        public void onLoadMore() {
            // The next offset is the number of comments held. For example, with 20 loaded, the
            // request starts at item 20.
            PAGE_INDEX = mAdapter.getCount();
            getData(PAGE_INDEX, PAGE_SIZE);
        }
    };

    /**
     * Finds the first occurrence of current in txt. That range becomes a blue clickable link, and
     * its first two characters are drawn as a video icon.
     */
    public void setTV(TextView tv, final String txt, String current) {
        int startIndex = 0;
        int endIndex = 0;
        SpannableStringBuilder style = new SpannableStringBuilder(txt);
        // If the marker is missing, both indices stay 0. The click span is then empty, and the
        // icon covers the first two characters of txt.
        if (txt.contains(current)) {
            startIndex = txt.indexOf(current);
            // For example, "Hi &^视频链接" puts the marker at 3 with length 6, giving link 3..9 and
            // icon 3..5 over "&^", so "视频链接" shows as the link.
            endIndex = startIndex + current.length();
        }
        ClickableSpan click = new ClickableSpan() {
            @Override
            public void onClick(View tv) {
                //点击
                if (Utils.currentNetState(SayingNativeDetailActivity.this)) {
                    if (Utils.currentNettype(SayingNativeDetailActivity.this)) {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getVideoPath()));
                        startActivity(webIntent);
                    } else {
                        new EaseAlertDialog(SayingNativeDetailActivity.this, "提示", "移动网络下播放会消耗较多流量，确定播放？", new Bundle(), new EaseAlertDialog.AlertDialogUser() {
                            @Override
                            public void onResult(boolean confirmed, Bundle bundle) {
                                if (confirmed) {
                                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getVideoPath()));
                                    startActivity(webIntent);
                                }
                            }
                        }, true).show();
                    }
                } else {
                    Toast.makeText(SayingNativeDetailActivity.this, "网络不可用，请检查", Toast.LENGTH_SHORT).show();
                }
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn in the app's blue with no underline, so it looks unlike an
                // ordinary web link.
                ds.setColor(getResources().getColor(R.color.blue));// 点击文本颜色
                ds.setUnderlineText(false);// 去掉下划线，设为true会出现下划线
            }
        };
        style.setSpan(click, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The icon bitmap is decoded again on each call. ALIGN_BASELINE sits it on the text
        // baseline.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ico_video_little);
        ImageSpan imgSpan = new ImageSpan(this,bm,ImageSpan.ALIGN_BASELINE);
        style.setSpan(imgSpan, startIndex, startIndex + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(style);
    }

    /**
     * Sends a Hyphenate command message carrying the action to the given user id. It attaches the
     * current user's nickname as "attr_nickname" so the receiver can name the sender.
     */
    private void sendCMDMsg(String id, String action) {
        //创建command类型消息，这是消息的TYPE属性为CMD。
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        /** 设置消息body */
        String action1 = action;//action可以自定义
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action1);
        //接收方username
        String toUsername = id;
        cmdMsg.setTo(toUsername);
        cmdMsg.addBody(cmdBody);
        cmdMsg.setAttribute("attr_nickname", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getNickName());
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    private void copyTxt(String msg, final String content) {
		// Copies only after the user confirms, and only when clipboard is non-null. Cancelling
		// leaves the clipboard unchanged.
		new EaseAlertDialog(SayingNativeDetailActivity.this, "提示", msg, new Bundle(), new EaseAlertDialog.AlertDialogUser() {
		    @Override
		    public void onResult(boolean confirmed, Bundle bundle) {
		        if (confirmed ) {
		        	if (clipboard != null) {
		        		clipboard.setText(content);
		        		Toast.makeText(SayingNativeDetailActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
					}
		        }
		    }
		}, true).show();
    }
}
