/*
 * Builds the services screen from two grids, recommended apps and third-party apps, each filled by
 * its own asynchronous store request made in initView. A tap on a recommended app opens
 * BlankActivity with the app's URL and name, or places a call when the URL starts with "tel:". A
 * tap on a third-party app is handed to the store manager. The third-party list is also saved to
 * the local database. The right title button opens AppActivity with the current third-party list,
 * and when that screen returns result code 0x65 the grid is rebuilt from the database copy.
 */
package com.torvetor.fxynapp.server.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.fxynapp.widget.EaseExpandGridView;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.login.model.UserInfo;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.MyDBManager;
import com.torvetor.fxynapp.main.ui.BaseFragment;
import com.torvetor.fxynapp.server.adapter.AppAdapter;
import com.torvetor.fxynapp.server.domain.AppData;
import com.torvetor.fxynapp.zft.BlankActivity;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ServiceFragment extends BaseFragment implements View.OnClickListener{

	private List<String> listData;
	private RelativeLayout rootLayout;

	private EaseExpandGridView appGrid;
	private EaseExpandGridView thirdGrid;
	private AppAdapter appAdapter;
	private AppAdapter thirdAppAdapter;
	/**
	 * Replaced by each server response, and read by position in the recommended grid's click
	 * handler.
	 */
	private List<AppData> appData;
	/**
	 * Starts as an empty list and is later replaced by the server list or the database copy.
	 * onClick forwards whatever it holds at that moment.
	 */
	private List<AppData> thirdAppData;
    private TextView thirdHint;
	private UserInfo curUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_service, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	private void initView(){
		// This fragment is passed as the click listener, so the right title bar button reaches
		// onClick.
		initTitleBar(getView(), "服务", null, -1, "应用商店", -1, this, this);
		//官方应用
		thirdGrid=(EaseExpandGridView)getView().findViewById(R.id.third_app);
		appGrid=(EaseExpandGridView)getView().findViewById(R.id.official_app);
		thirdHint =(TextView)getView().findViewById(R.id.third_hint_text);
		// Hidden until the third-party response or a database reload yields at least one app.
		thirdHint.setVisibility(View.INVISIBLE);
		//推荐服务跳转点击事件
		appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String name = appData.get(position).getName();
				String url = appData.get(position).getUrl();
				Intent intent = new Intent();
				intent.setClass(getActivity(), BlankActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("defaultTitle", name);
				// Telephone URLs go straight to the dialer as a call intent; the BlankActivity
				// intent built above is used only for other URLs.
				if(url.startsWith("tel:")){
					Intent intents=new Intent("android.intent.action.CALL");
					Uri data = Uri.parse(url);
					intents.setData(data);
					startActivity(intents);
				}else{
					getActivity().startActivity(intent);
				}
			}
		});

		//第三方应用
		thirdGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String name = thirdAppData.get(position).getName();
				String url = thirdAppData.get(position).getUrl();
				String logo = thirdAppData.get(position).getLogourl();
				startServiceActivity(name, url, logo);
			}
		});

		// Both lists are non-null before either request answers. A tap on the store button before
		// the response therefore passes an empty list, not null.
		appData=new ArrayList<>();
		thirdAppData = new ArrayList<>();
		curUser = MainManager.getInstance().getLoginManager().getCurrentUser();
		// 获取官方推荐应用
		MainManager.getInstance().getStoreManager().getApp(getActivity(), "1", new ResultHandler<JsonObject>() {
			@Override
			public void handleResult(Result<JsonObject> result) {
				// Drops the response once the host activity is finishing, so no toast or adapter
				// is applied to a closing screen.
				if(!mActivity.isFinishing()) {
					if (result.isSuccess()) {
						// The response JSON is turned back into text and parsed into the
						// status/msg/data envelope; only status "200" is treated as valid data,
						// and any other status shows the server's message.
						if (!TextUtils.isEmpty(result.getData().toString())) {
							JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
							if (res.getStatus().equals("200")) {
								Type type = new TypeToken<List<AppData>>() {
								}.getType();
								// The envelope's data field is written back to JSON and read again
								// as a typed List<AppData>. The TypeToken subclass keeps the
								// generic element type that a plain class literal would lose.
								String json = JsonUtil.toJson(res.getData());
								appData = JsonUtil.fromJsonType(json, type);
                                // A null or empty list leaves the grid without an adapter, so the
                                // grid shows nothing.
                                if (appData != null && appData.size() > 0) {
                                    appAdapter = new AppAdapter(getActivity(), appData);
                                    appGrid.setAdapter(appAdapter);
                                }
							} else {
								Toast.makeText(getActivity(), res.getMsg(), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(), "应用数据获取失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), "应用数据获取失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		//获取第三方应用
		MainManager.getInstance().getStoreManager().getThirdApp(getActivity(), "1", new ResultHandler<JsonObject>() {
			@Override
			public void handleResult(Result<JsonObject> result) {
				if(!mActivity.isFinishing()) {
					if (result.isSuccess()) {
						if (!TextUtils.isEmpty(result.getData().toString())) {
							JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
							if (res.getStatus().equals("200")) {
								Type type = new TypeToken<List<AppData>>() {
								}.getType();
								String json = JsonUtil.toJson(res.getData());
								thirdAppData = JsonUtil.fromJsonType(json, type);
								if (thirdAppData != null && thirdAppData.size() > 0) {
                                    thirdHint.setVisibility(View.VISIBLE);
									// Persisted so onActivityResult can reload the list after the
									// store screen changes it.
									MyDBManager.getInstance().saveAppList(thirdAppData);
									thirdAppAdapter = new AppAdapter(getContext(), thirdAppData);
									thirdGrid.setAdapter(thirdAppAdapter);
								}
							} else {
								Toast.makeText(getActivity(), res.getMsg(), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(), "应用数据获取失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), "应用数据获取失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_bar_right:
			Intent intent = new Intent(getContext(), AppActivity.class);
			intent.putExtra("appData", (Serializable) thirdAppData);
			// The result is handled in onActivityResult, which checks only the result code, not
			// this request code.
			startActivityForResult(intent, 0x02);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 0x65) {
			// The database copy replaces the in-memory list.
			thirdAppData = MyDBManager.getInstance().getAppList();
			if (thirdAppData != null && thirdAppData.size() > 0) {
				thirdHint.setVisibility(View.VISIBLE);
			}else{
				thirdHint.setVisibility(View.INVISIBLE);
			}
			// The adapter is set even when the list is empty or null, so the grid is rebuilt to
			// match the database.
			thirdAppAdapter = new AppAdapter(getContext(), thirdAppData);
			thirdGrid.setAdapter(thirdAppAdapter);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * 加载服务的activity
	 * @param title
	 * @param url
	 * @param logoUrl
	 */
	private void startServiceActivity(final String title, String url,String logoUrl) {
		// Third-party launches pass the logo URL as well, unlike recommended apps, which open
		// BlankActivity directly.
		MainManager.getInstance().getStoreManager().startServiceAcvitiy(getContext(),title,url,logoUrl);
	}
}
