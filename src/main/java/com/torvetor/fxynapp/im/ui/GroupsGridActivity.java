/*
 * Shows the groups of one specialist in a grid; the specialist id comes from the launching
 * intent's specId extra. Each time the screen resumes it asks the user manager for that
 * specialist's details. GetSpecialistInfoHandler turns the JSON reply into a UserBean whose group
 * list becomes both listData and the adapter's data. Tapping a group the user has not joined opens
 * the verification screen, and any other tap opens a group chat.
 */
package com.torvetor.fxynapp.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.home.model.GroupEntity;
import com.torvetor.fxynapp.home.ui.GroupVerfyActivity;
import com.torvetor.fxynapp.im.adapter.GroupGridAdapter;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组的grid显示
 */
public class GroupsGridActivity extends BaseActivity implements View.OnClickListener {
	private GridView grid_group;
	private GroupGridAdapter adapter;
	private List<GroupEntity> listData;
	private UserBean entity;
	/**
	 * Stays null or empty when the extra is absent; initData then sends no request and the grid
	 * stays empty.
	 */
	private String specId;// 专家id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups_grid);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so the specialist request goes out twice on first
		// display and again on every return to this screen, reloading each group's join state.
		initData();
	}

	private void initView() {
		initTitleBar("所有群", null, R.drawable.ico_commen_back, null, -1, this, this);
		grid_group = (GridView) findViewById(R.id.grid_group);
		adapter = new GroupGridAdapter(this);
		grid_group.setAdapter(adapter);
		grid_group.setOnItemClickListener(new GridItemListener());
		listData = new ArrayList<GroupEntity>();
		specId = getIntent().getStringExtra("specId");
	}

	private void initData() {
		// 获得专家详情
		if (!TextUtils.isEmpty(specId)) {
			getSpecialistInfo();
		}
	}

	private void getSpecialistInfo() {
		MainManager.getInstance().getUserManager()
				.getSpecialistInfo(this, specId, new GetSpecialistInfoHandler());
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

	class GridItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Only the exact string "0" counts as not joined, so any other value, including null,
			// opens the chat. position indexes listData, which the handler sets from the same
			// group list the adapter is given.
			if ("0".equals(listData.get(position).getIsJoin())) {
				Intent intent = new Intent(GroupsGridActivity.this,
						GroupVerfyActivity.class);
				intent.putExtra("groupId", listData.get(position).getGroupId());
				startActivity(intent);
			} else {
				Intent intent = new Intent(GroupsGridActivity.this,
						ChatActivity.class);
				// it's group chat
				intent.putExtra("chatType", 2);
				intent.putExtra("userId", listData.get(position).getGroupId());
				intent.putExtra("extra_group_avatar",
						listData.get(position).getgLogo());
				startActivity(intent);
			}
		}

	}

	/**
	 * 获得专家详情
	 */
	public class GetSpecialistInfoHandler implements
			ResultHandler<JsonObject> {
		@Override
		public void handleResult(Result<JsonObject> result) {
			// Drops the reply if the activity is closing, so no toast or adapter update happens
			// for a screen that is going away.
			if (isFinishing()) {
				return;
			}
			if (result.isSuccess()) {
				if (!TextUtils.isEmpty(result.getData().toString())) {

					// The payload is serialised back to JSON and parsed again to turn the generic
					// JsonObject into typed objects. The same round trip turns the inner data into
					// a UserBean.
					JsonResultEntity jResult = JsonUtil.fromJsonType(
							JsonUtil.toJson(result.getData()),
							JsonResultEntity.class);
					if (jResult.getStatus().equals("200")) {
						entity = JsonUtil.fromJsonType(
								JsonUtil.toJson(jResult.getData()),
								UserBean.class);

						if (null != entity) {
							listData = entity.getGroupList();
							setUIWithData();
						}
					} else {
						Toast.makeText(GroupsGridActivity.this,
								jResult.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(GroupsGridActivity.this,
						result.getInfo(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void setUIWithData() {
		if (null != listData) {
			adapter.setData(entity.getGroupList());
		}
	}
}
