/*
 * Fetches exhibition entries once when the screen opens and shows them in a plain ListView;
 * tapping a row opens BlankActivity with that entry's url and title as extras. initView creates
 * listData before getData starts the request. The reply handler appends the parsed entries to
 * listData and hands it to the adapter, so click positions index the same list the rows were built
 * from.
 */
package com.torvetor.fxynapp.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.home.adapter.ExhibitionAdapter;
import com.torvetor.fxynapp.home.model.ExhibitionEntity;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.zft.BlankActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 展会信息列表
 */
public class ExhibitionActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView list_exhibition;
	private List<ExhibitionEntity> listData;
	private ExhibitionAdapter adapter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_exhibition);
		initView();
		getData();
	}

	private void initView() {
		listData = new ArrayList<ExhibitionEntity>();
		initTitleBar("展会信息", null, 1, null, -1, this, this);
		list_exhibition = (ListView) findViewById(R.id.list_exhibition);
		adapter = new ExhibitionAdapter(this);
		list_exhibition.setAdapter(adapter);
		list_exhibition
				.setOnItemClickListener(new ListView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes listData, the list last handed to the adapter.
						Intent i=new Intent();
						i.setClass(ExhibitionActivity.this, BlankActivity.class);
						i.putExtra("url", listData.get(position).getUrl());
						i.putExtra("defaultTitle", listData.get(position).getTitle());
						startActivity(i);
					}
				});

	}

	private void getData() {
		MainManager.getInstance().getSupplyAndDataManager()
				.getExhibitionInfo(this, new ResultHandler<JsonObject>() {
					@Override
					public void handleResult(Result<JsonObject> result) {
						// A reply that arrives while the activity is finishing is ignored.
						if (isFinishing()) {
							return;
						}
						// A failed request, an empty body or a status other than "200" leaves the
						// list empty and shows no message.
						if (result.isSuccess()) {
							if (!TextUtils.isEmpty(result.getData().toString())) {
								JsonResultEntity entity = JsonUtil.fromJson(
										result.getData().toString(),
										JsonResultEntity.class);
								if (entity.getStatus().equals("200")) {
									Type type = new TypeToken<List<ExhibitionEntity>>() {
									}.getType();
									// Entries are appended rather than replacing the list; getData
									// runs only from onCreate, so the list is still empty when
									// this load lands.
									listData.addAll((List<ExhibitionEntity>) JsonUtil
											.fromJsonType(
													JsonUtil.toJson(entity
															.getData()), type));
									adapter.setData(listData);
								}
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_bar_left:
			ExhibitionActivity.this.finish();
			break;
		}
	}

}
