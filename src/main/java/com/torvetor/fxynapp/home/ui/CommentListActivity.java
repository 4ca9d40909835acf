/*
 * Lists comments in a pull-to-refresh XListView, loading them a page at a time through the saying
 * manager. initData creates listData and asks for the first page. Pulling down resets PAGE_INDEX
 * to 0 and asks again, while loading more sets PAGE_INDEX to the number of rows the adapter
 * already holds. GetMyCommentHandler parses the reply, replaces the rows when PAGE_INDEX is 0 and
 * appends them otherwise, and turns load-more on only when a full page came back. A row's copy
 * action opens a confirm dialog that copies that comment's text.
 */
package com.torvetor.fxynapp.home.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.fxynapp.widget.EaseAlertDialog;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.home.adapter.CommentsAllListAdapter;
import com.torvetor.fxynapp.home.model.SupportsEntity;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.main.widget.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有评论列表
 */
public class CommentListActivity extends BaseActivity implements
		View.OnClickListener {

	private XListView mListView;
	private CommentsAllListAdapter mAdapter;
	/**
	 * Shared by the copy callback and the reply handler; copyComment reads rows from it by
	 * position, so it must stay in step with what the adapter was last given.
	 */
	private List<SupportsEntity> listData;

	// 每页请求条目数
	private int PAGE_SIZE = 10;
	/**
	 * Offset sent with each request and read again by the handler to choose between replacing and
	 * appending; it counts rows, not pages.
	 */
	private int PAGE_INDEX = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);

		initView();
		initData();
	}

	private void initView() {
		initTitleBar("所有评论", null, 1, null, -1, this, this);
		mListView = (XListView) findViewById(R.id.list_comments);
		// Load-more stays off until a reply returns a full page.
		mListView.setPullLoadEnable(false);// 上拉加载
		mListView.setPullRefreshEnable(true);// 下拉刷新
		mListView.setXListViewListener(ixListViewListener);
		mAdapter = new CommentsAllListAdapter(this, new SayingNativeDetailActivity.CopyComment() {
			
			@Override
			public void copyComment(int postion) {
				// The position indexes listData, the same list the handler hands to the adapter.
				copyTxt("复制评论内容？", listData.get(postion).getContent());
			}
		});
		mListView.setAdapter(mAdapter);
	}

	private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			PAGE_INDEX = 0;
			getMyComment(PAGE_INDEX, PAGE_SIZE);
		}

		@Override
		public void onLoadMore() {
			// Example: if the adapter reports 20 rows, the next request asks for 10 rows starting
			// at offset 20.
			PAGE_INDEX = mAdapter.getCount();
			getMyComment(PAGE_INDEX, PAGE_SIZE);

		}
	};

	private void initData() {
		listData = new ArrayList<SupportsEntity>();
		// Passes 0 directly; PAGE_INDEX also starts at 0, so the handler treats this first reply
		// as a refresh.
		getMyComment(0, PAGE_SIZE);
	}

    private void getMyComment(int pageIndex,int pageSize){
        // A new handler is made per request, and replies carry no offset of their own, so the
        // handler reads PAGE_INDEX as it is when the reply arrives.
        MainManager.getInstance().getSayingManager().getMyComment(this, pageIndex, pageSize,new GetMyCommentHandler());
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_title_bar_left:
				this.finish();
				break;
		}
	}
	private void copyTxt(String title, final String content){

		EaseAlertDialog.AlertDialogUser listener = new EaseAlertDialog.AlertDialogUser() {
			@Override
			public void onResult(boolean isOkByUser, Bundle reason) {
				// Cancelling the dialog copies nothing.
				if (!isOkByUser) {
					return;
				}
				// clipboard comes from the base class; when it is null, the copy and its toast are
				// both skipped.
				if (clipboard!=null) {
					clipboard.setText(content);
					Toast.makeText(CommentListActivity.this,"已复制到剪贴板",Toast.LENGTH_SHORT).show();
				}
			}
		};
		EaseAlertDialog dialog = new EaseAlertDialog(this, "提示", title, new Bundle(), listener, true);
		dialog.show();
	}
    public class GetMyCommentHandler implements ResultHandler<JsonObject>{

        @Override
        public void handleResult(Result<JsonObject> result) {
            // Replies arriving while the activity is finishing are dropped before any view is
            // touched.
            if (isFinishing()) {// Activity Destoryed !
                return;
            }
            // Whatever the reply, the pull or load that asked for it is over.
            mListView.stopRefresh();
            mListView.stopLoadMore();
            if (result.isSuccess()) {
                if(!TextUtils.isEmpty(result.getData().toString())){
                    JsonResultEntity entity = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                    // A status other than "200" shows the server's message and leaves the rows and
                    // the load-more setting as they were.
                    if(entity.getStatus().equals("200")){
                        Type type = new TypeToken<List<SupportsEntity>>() {}.getType();
                        List<SupportsEntity> supportsEntities=JsonUtil.fromJsonType(JsonUtil.toJson(entity.getData()), type);

                        if (supportsEntities != null) {
                            // Example: with PAGE_SIZE 10, a page of 7 rows turns load-more off,
                            // and a page of exactly 10 turns it on even if no further rows exist.
                            if (supportsEntities.size() < PAGE_SIZE) {
                                mListView.setPullLoadEnable(false);
                            } else {
                                mListView.setPullLoadEnable(true);
                            }
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                        // A null page leaves listData as it is. An empty refresh empties the list.
                        if(supportsEntities!=null){
                            if (PAGE_INDEX == 0) {
                                listData.clear();
                                listData.addAll(supportsEntities);
                                mAdapter.setData(listData);
                            } else {
                                listData.addAll(supportsEntities);
                                mAdapter.setData(listData);
                            }
                        }
                    }else{
                        Toast.makeText(CommentListActivity.this,entity.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // A failed request shows the server's info text, or a fixed message when that text
                // is empty.
                Toast.makeText(
                        CommentListActivity.this,
                        (result == null || TextUtils.isEmpty(result.getInfo())) ? "获取数据失败！"
                                : result.getInfo(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
