/*
 * Lets the user pick tags from a list fetched from the server and hands the picks back to the
 * calling screen. onCreate sets up the title bar and flow layout, then requests the tag list; when
 * it arrives, each tag becomes a TextView in the TagFlowLayout and positions passed in under
 * "selposi" are preselected. The select listener replaces selectPosList on every change, so it
 * holds positions into listData. Tapping the right title button calls save, which joins the chosen
 * codes and names with commas and returns them, with the positions, through setResult.
 */
package com.torvetor.fxynapp.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.login.model.TagEntity;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.main.widget.FlowLayout;
import com.torvetor.fxynapp.main.widget.TagAdapter;
import com.torvetor.fxynapp.main.widget.TagFlowLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApplyExpertTagsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Built only after a non-empty tag list is parsed, so it stays null until the server answers
	 * with tags.
	 */
	private TagAdapter<TagEntity> mAdapter;
	private TagFlowLayout   mFlowLayout;
	private LayoutInflater  mInflater;
	/**
	 * Positions into listData: first taken from the starting intent, then replaced on each
	 * selection change.
	 */
	private List<Integer> selectPosList;

	private List<TagEntity> listData;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_expert_tags);
		initView();

		initData();

	}

	private void initView(){
		initTitleBar("标签",null,1,"保存",-1,this,this);
		mFlowLayout = (TagFlowLayout) findViewById(R.id.flowlayout);
		mInflater = LayoutInflater.from(this);

		mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
			@Override
			public void onSelected(Set<Integer> selectPosSet) {
				// A fresh list is built from the set on every change, so its order follows the
				// set's iteration order, not the order of taps.
				selectPosList = new ArrayList<Integer>(selectPosSet);
			}
		});

	}

	private void initData() {
		// Read before the request so the response handler can preselect these positions; null when
		// the caller passes nothing.
		selectPosList= (List<Integer>) getIntent().getSerializableExtra("selposi");
		listData = new ArrayList<TagEntity>();
		MainManager.getInstance().getUserManager().getLabel(this,new ResultHandler<JsonObject>() {

			@Override
			public void handleResult(Result<JsonObject> result)
			{
				// The response can arrive after the user has left; views of a finishing activity
				// are not touched.
				if(isFinishing())
					return;

				if(result.isSuccess()){

					if(!TextUtils.isEmpty(result.getData().toString())) {
						final JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);

						if(res.getStatus().equals("200")) {
							Type type = new TypeToken<List<TagEntity>>(){}.getType();
							// res.getData() is turned back into JSON and parsed again as a
							// TagEntity list, replacing the empty list made above.
							listData = JsonUtil.fromJsonType(JsonUtil.toJson(res.getData()), type);
							if(listData != null && listData.size()>0){
							    mAdapter = new TagAdapter<TagEntity>(listData)
							    {
							        @Override
							        public View getView(FlowLayout parent, int position, TagEntity t)
							        {
							            // attachToRoot is false because the flow layout adds the
							            // returned view itself.
							            TextView tv = (TextView) mInflater.inflate(R.layout.item_tv,
							                mFlowLayout, false);
							            tv.setText(t.getName());
							            return tv;
							        }
							    };
							    
							    mFlowLayout.setAdapter(mAdapter);
							    // Preselection is applied after setAdapter so the tag views exist;
							    // positions [0, 2] mark the first and third tags.
							    if(selectPosList != null && selectPosList.size()>0){
								    HashSet<Integer> set = new HashSet<Integer>(selectPosList);
								    mAdapter.setSelectedList(set);
							    }
							}
						}else {
							// The server answered but with a status other than "200"; its message
							// is shown.
							Toast.makeText(ApplyExpertTagsActivity.this, res.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(ApplyExpertTagsActivity.this, result!=null && !TextUtils.isEmpty(result.getInfo())?result.getInfo():"获取数据失败！", Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_bar_left:
			finish();
			break;
		case R.id.rl_title_bar_right:
			save();
			break;
		}
		
	}

	/**
	 * 保存标签
	 */
	private void save() {
		// Covers no tap yet, every tag deselected again, and tags not loaded yet (or none parsed),
		// when positions passed in by the caller have no tag to name.
		if(selectPosList == null || selectPosList.size() == 0 || listData == null || listData.isEmpty()){
			Toast.makeText(this, "请选择标签", Toast.LENGTH_LONG).show();
		}else{
			String lable = "";
			String lableName = "";
			// A single position gives the bare code and name with no separator.
			if(selectPosList.size() == 1){
				lable = listData.get(selectPosList.get(0)).getCode();
				lableName = listData.get(selectPosList.get(0)).getName();
			}else{
				for(int i = 0; i < selectPosList.size(); i++){
					// The last item gets no trailing comma: positions [1, 3] over codes
					// "a","b","c","d" give "b,d".
					if(i == selectPosList.size() - 1){
						lable = lable + listData.get(selectPosList.get(i)).getCode();
						lableName = lableName + listData.get(selectPosList.get(i)).getName();
					}else{
						lable = lable + listData.get(selectPosList.get(i)).getCode()+",";
						lableName = lableName + listData.get(selectPosList.get(i)).getName()+",";
					}
				}
			}
			Intent intent = new Intent();
			intent.putExtra("lable", lable);
			intent.putExtra("lableName", lableName);
			// Sent back under the same "selposi" key read in initData, so reopening the screen
			// with it restores the selection.
			intent.putIntegerArrayListExtra("selposi", (ArrayList<Integer>) selectPosList);
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}

}
