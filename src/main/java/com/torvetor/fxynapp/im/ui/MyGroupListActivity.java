/*
 * Lists the groups the current user belongs to, with a search box that filters the list as the
 * user types. Every onResume resets the data and reloads it from the user manager behind a
 * progress dialog, and a non-empty reply replaces the adapter's data. When the screen was opened
 * with a forward_msg_id extra, a tap passes that id on to the group chat it opens, together with
 * the group id and logo.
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
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.home.adapter.GroupListAdapter;
import com.torvetor.fxynapp.home.model.GroupEntity;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的群列表
 */
public class MyGroupListActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText query;
	private ImageButton search_clear;
	private ListView group_list;
	private List<GroupEntity> listData;
	private GroupListAdapter adapter;
	/**
	 * Null unless the launching intent carries a non-empty forward_msg_id extra; it is passed to
	 * the chat either way.
	 */
	private String forward_msg_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygroup_list);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The load happens here rather than in onCreate, so the list is rebuilt on every return to
		// this screen.
		initData();
	}

	private void initView() {
		initProgressDialog("加载中，请稍后", true);
		initTitleBar("我的群", null, 1, null, -1, this, this);
		query = (EditText) findViewById(R.id.query);
		search_clear = (ImageButton) findViewById(R.id.search_clear);
		search_clear.setOnClickListener(this);
		group_list = (ListView) findViewById(R.id.group_list);
		adapter = new GroupListAdapter(this);
		group_list.setAdapter(adapter);
		group_list.setOnItemClickListener(new ItemClickListener());
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtering runs on every change, so clearing the field with the clear button also
				// resets the filter and hides the button.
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
		// 转发
		if (getIntent() != null
				&& !TextUtils.isEmpty(getIntent().getStringExtra(
						"forward_msg_id"))) {
			forward_msg_id = getIntent().getStringExtra("forward_msg_id");
		}
	}

	private void initData() {
		// The adapter is emptied with listData, so a tapped row always indexes the list shown.
		listData = new ArrayList<GroupEntity>();
		adapter.setData(listData);
		getGroupList();
	}

	private void getGroupList() {
		// Dismissed in the callback unless the activity is finishing by then.
		showProgressDialog();
		MainManager.getInstance().getUserManager()
				.getMyGroup(this, new ResultHandler<JsonObject>() {
					@Override
					public void handleResult(Result<JsonObject> result) {
						if (isFinishing()) {
							return;
						}
						dismissProgressDialog();
						if (result.isSuccess()) {
							if (!TextUtils.isEmpty(result.getData().toString())) {

								JsonResultEntity jResult = JsonUtil.fromJson(
										result.getData().toString(),
										JsonResultEntity.class);
								if (jResult.getStatus().equals("200")) {
									// The TypeToken captures List<GroupEntity> so Gson builds
									// typed elements instead of generic maps.
									Type type = new TypeToken<List<GroupEntity>>() {
									}.getType();
									listData = JsonUtil.fromJsonType(JsonUtil.toJson(jResult.getData()), type);
									// A null or empty list leaves the adapter on the empty
									// list set in initData.
									if (null != listData && listData.size() > 0) {
										adapter.setData(listData);
									}
								} else {
									Toast.makeText(MyGroupListActivity.this,
											jResult.getMsg(), Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								// Reached when the success payload is empty: shows the result's
								// info, or a fixed message when there is none. A failed result
								// only closes the dialog and shows nothing.
								Toast.makeText(
										MyGroupListActivity.this,
										result != null
												&& !TextUtils.isEmpty(result
														.getInfo()) ? result
												.getInfo() : "获取数据失败！",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}
	/**
	 * Hands the query to the adapter's Filter exactly as typed, with no trimming.
	 */
	public void filter(String s) {
		adapter.getFilter().filter(s);
	}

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
		default:
			break;
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(MyGroupListActivity.this,
					ChatActivity.class);
			// it's group chat
			intent.putExtra("chatType", 2);
			// The row position is looked up in listData, the list last given to the adapter.
			// chatType 2 marks a group chat, as in the other group screens.
			intent.putExtra("userId", listData.get(position).getGroupId());
			intent.putExtra("extra_group_avatar",
					listData.get(position).getgLogo());
			intent.putExtra("forward_msg_id", forward_msg_id);
			startActivity(intent);
		}
	}
}
