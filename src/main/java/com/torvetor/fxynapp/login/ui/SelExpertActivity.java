/*
 * Shows a list of experts fetched from the server, lets the user tick some or all of them, and
 * sends the ticked ones to be followed before opening MainActivity. onCreate builds the views and
 * adapter first, then starts the fetch, which fills the adapter when the response arrives.
 * isSelAll and the right title-bar text are changed from two sides: by the title-bar toggle, and
 * by the AllTrue/AllFalse callbacks handed to the adapter. Skipping through the dialog and a
 * successful follow both start MainActivity and finish this screen.
 */
package com.torvetor.fxynapp.login.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.login.adapter.SelExpertAdapter;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.main.ui.MainActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**选择专家界面*/
public class SelExpertActivity extends BaseActivity implements View.OnClickListener{
	private ListView mExpertList;
	private Button btn_jump,btn_sure;
	private TextView tv_title_bar_right;
	/**
	 * Starts true to match the initial right title-bar text "取消", so the first press of that item
	 * clears all ticks.
	 */
	private boolean isSelAll=true;
	private SelExpertAdapter mAdapter;
	private List<UserBean> listData;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_selexpert);
		initView();
		initData();
	}
	
	private void initView(){
		//设置标题
		initTitleBar(R.string.register_sel_expert,R.drawable.em_mm_title_back, "取消",
                this, this);
		tv_title_bar_right=(TextView)findViewById(R.id.tv_title_bar_right);
		btn_sure=(Button)findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		btn_jump=(Button)findViewById(R.id.btn_jump);
		btn_jump.setOnClickListener(this);
		mExpertList=(ListView)findViewById(R.id.expert_list);
		// The adapter's allTrue and allFalse callbacks reset isSelAll and the right-hand text, so
		// the next toggle press acts on the state the adapter last reported.
		mAdapter=new SelExpertAdapter(SelExpertActivity.this,new AllTrue(){
			@Override
			public void allTrue() {
				isSelAll=true;
				tv_title_bar_right.setText("取消");
			}},new AllFalse(){
			@Override
			public void allFalse() {
				isSelAll=false;
				tv_title_bar_right.setText("全选");
			}
		});
		mExpertList.setAdapter(mAdapter);
	}
	
	private void initData(){
		// Starts empty so listData is not null before a response replaces it.
		listData=new ArrayList<UserBean>();
		getSpeciaList();
	}
	
	/**
	 * 获取专家列表
	 */
	private void getSpeciaList(){
		MainManager.getInstance().getUserManager().getSpeciaList(SelExpertActivity.this, new ResultHandler<JsonObject>() {
			@Override
			public void handleResult(Result<JsonObject> result) {
				// A response that arrives after the activity began finishing is ignored, so no
				// toast or adapter update reaches a closing screen.
				if (!isFinishing()) {
					if(result.isSuccess()){
						// Only a successful result is read; a failed result shows nothing, and a
						// successful one with empty data shows the result info or a fallback
						// message.
						if(!TextUtils.isEmpty(result.getData().toString())){//数据为空的情况
							JsonResultEntity entity=JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
							// A status of "200" inside the JSON body marks success; any other
							// status shows the server's message instead.
							if(entity.getStatus().equals("200")){
								// The TypeToken keeps the generic List<UserBean> type so Gson can
								// build UserBean elements; the data field is first turned back
								// into JSON and then parsed as that type.
								Type type=new TypeToken<List<UserBean>>(){}.getType();
								listData=JsonUtil.fromJsonType(JsonUtil.toJson(entity.getData()), type);
								mAdapter.setData(listData);
							}else{
								Toast.makeText(SelExpertActivity.this,entity.getMsg(),Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(SelExpertActivity.this,result != null && !TextUtils.isEmpty(result.getInfo())?result.getInfo():"获取数据失败！",Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left title-bar item has no break and falls through, so it behaves exactly like the
		// skip button.
		case R.id.rl_title_bar_left://跳过
		case R.id.btn_jump:
			jump();
			break;
		case R.id.btn_sure:
			follow();
			break;
		case R.id.rl_title_bar_right:
			// Flips between clearing every tick and ticking every expert, and sets the text to the
			// action the next press will take.
			if(isSelAll){
				isSelAll=false;
				tv_title_bar_right.setText("全选");
				mAdapter.cancelAll();
			}else{
				isSelAll=true;
				tv_title_bar_right.setText("取消");
				mAdapter.setAll();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The back key opens the same confirmation as skipping instead of closing the screen at once.
	 */
	@Override
	public void onBackPressed() {
		jump();
	}
	
	/**
	 * 提示弹窗
	 */
	public void jump(){
		// Only the positive button starts MainActivity and finishes this activity, so going back
		// from the main screen does not return here; the negative button just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(SelExpertActivity.this);
		builder.setTitle("提示")
		.setMessage("确定要跳过这一步，直接进入应用首页么？")
		.setPositiveButton("确定",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				Intent intent=new Intent();
				intent.setClass(SelExpertActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		})
		.setNegativeButton("取消",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		AlertDialog dialog=builder.create();
		dialog.show();
	}
	
	/**
	 * 关注
	 */
	private void follow(){
		// An empty check list means nothing is ticked, so a hint is shown and no request is sent.
		if(TextUtils.isEmpty(mAdapter.getCheckList())){
			Toast.makeText(SelExpertActivity.this,"请选择专家",Toast.LENGTH_LONG).show();
		}else{
			MainManager.getInstance().getUserManager().follow(SelExpertActivity.this, mAdapter.getCheckList(), new ResultHandler<JsonObject>() {
				@Override
				public void handleResult(Result<JsonObject> result) {
					if(result.isSuccess()){
						if(!TextUtils.isEmpty(result.getData().toString())){//数据为空的情况
							JsonResultEntity entity=JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
							// On a "200" status the user is taken to MainActivity and this screen
							// finishes; other statuses show the server message, and an empty data
							// body shows nothing.
							if(entity.getStatus().equals("200")){
								Toast.makeText(SelExpertActivity.this,"关注成功",Toast.LENGTH_SHORT).show();
								Intent intent=new Intent();
								intent.setClass(SelExpertActivity.this, MainActivity.class);
								startActivity(intent);
								finish();
							}else{
								Toast.makeText(SelExpertActivity.this,entity.getMsg(),Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						Toast.makeText(SelExpertActivity.this,result.getInfo(),Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * Handed to SelExpertAdapter; when the adapter calls it, the activity switches to the
	 * all-selected state.
	 */
	public interface AllTrue{
		public void allTrue();
	}
	
	/**
	 * Handed to SelExpertAdapter; when the adapter calls it, the activity switches to the
	 * not-all-selected state.
	 */
	public interface AllFalse{
		public void allFalse();
	}
}
