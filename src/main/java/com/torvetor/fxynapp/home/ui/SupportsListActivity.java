/*
 * Lists SupportsEntity rows in a pull-to-refresh XListView, fetching them page by page through the
 * saying manager. A refresh asks for offset 0, while loading more asks from the adapter's current
 * row count; both store the offset in PAGE_INDEX. GetMyLikeListHandler parses each reply, replaces
 * the rows when PAGE_INDEX is 0 and appends them otherwise. Loading more is enabled only after a
 * full page arrives.
 */
package com.torvetor.fxynapp.home.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.home.adapter.SupportsAllListAdapter;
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

public class SupportsListActivity extends BaseActivity implements
        View.OnClickListener {

	private XListView mListView;
	private SupportsAllListAdapter mAdapter;
	private List<SupportsEntity> listData;

	private int PAGE_SIZE = 10;// 每页显示多少条数据
	private int PAGE_INDEX = 0; // 请求的起始位置（已加载的条数）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supports_list);
		initView();
		initData();
	}

	private void initView() {
		initTitleBar("赞", null, 1, null, -1, this, this);

		mListView = (XListView) findViewById(R.id.list_comments);
		// Loading more stays off until a reply brings a full page.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(ixListViewListener);
		mAdapter = new SupportsAllListAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	private void initData() {
		listData = new ArrayList<SupportsEntity>();
		// This first fetch uses offset 0 while PAGE_INDEX is still 0, so the handler treats it as
		// a refresh.
		getMyLikeList(0, PAGE_SIZE);
	}

	private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			PAGE_INDEX = 0;
			getMyLikeList(PAGE_INDEX, PAGE_SIZE);
		}

		@Override
		public void onLoadMore() {
			// The offset is the number of rows already shown; for example, with 20 rows loaded,
			// the next request starts at 20.
			PAGE_INDEX = mAdapter.getCount();
			getMyLikeList(PAGE_INDEX, PAGE_SIZE);
		}
	};

	private void getMyLikeList(int pageIndex, int pageSize) {
		MainManager.getInstance().getSayingManager()
				.getMyLikeList(this, pageIndex, pageSize, new GetMyLikeListHandler());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_title_bar_left:
			finish();
			break;
		default:
			break;
		}
	}

	public class GetMyLikeListHandler implements ResultHandler<JsonObject> {

		@Override
		public void handleResult(Result<JsonObject> result) {
			// A reply that arrives while the activity is closing is dropped, so no views are
			// touched.
			if (isFinishing()) {
				return;
			}
			// Whatever the reply, the pull or load that asked for it is over.
			mListView.stopRefresh();
			mListView.stopLoadMore();

			if (result.isSuccess()) {
				if (!TextUtils.isEmpty(result.getData().toString())) {
					JsonResultEntity entity = JsonUtil.fromJson(result.getData()
							.toString(), JsonResultEntity.class);
					// The status is compared as the string "200"; any other status shows the
					// server's message instead.
					if (entity.getStatus().equals("200")) {
						Type listType = new TypeToken<List<SupportsEntity>>() {
						}.getType();
						List<SupportsEntity> list = JsonUtil.fromJsonType(
								JsonUtil.toJson(entity.getData()), listType);

						if (list != null) {
							// A short page means no more rows: with PAGE_SIZE 10, a reply of 7
							// rows turns loading more off, and a reply of 10 leaves it on.
							if (list.size() < PAGE_SIZE) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
						} else {
							mListView.setPullLoadEnable(false);
						}

						// PAGE_INDEX is read when the reply arrives, so it reflects the most
						// recent refresh or load-more request.
						if (list != null) {
							// An offset of 0 marks a refresh, so the rows are replaced (an empty
							// page empties the list). Any other offset appends.
							if (PAGE_INDEX == 0) {
								listData.clear();
								listData.addAll(list);
								mAdapter.setData(listData);

							} else {
								listData.addAll(list);
								mAdapter.setData(listData);
							}
						}
					} else {
						Toast.makeText(SupportsListActivity.this,
								entity.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// Falls back to a fixed failure message when the result carries no info text.
				Toast.makeText(
						SupportsListActivity.this,
						result != null && !TextUtils.isEmpty(result.getInfo()) ? result
								.getInfo() : "获取数据失败！", Toast.LENGTH_SHORT).show();

			}
		}

	}

}
