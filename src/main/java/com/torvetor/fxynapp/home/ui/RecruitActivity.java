/*
 * Lists recruitment postings fetched from the server and opens a chosen one in
 * BlankScrollActivity. onCreate sets up the title bar and list before calling getData, so the
 * callback has an adapter to fill. The same listData feeds the adapter and backs the click
 * handler, so list positions map straight to entries.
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
import com.torvetor.fxynapp.zft.BlankScrollActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecruitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created empty in initView; getData appends to it, and onItemClick indexes into it by list
     * position.
     */
    private List<ExhibitionEntity> listData;
    private ExhibitionAdapter adapter;
    private ListView list_exhibition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibition);
        initView();
        getData();
    }

    private void initView() {
        listData = new ArrayList<ExhibitionEntity>();
        // Passing this as the click listener routes the left title-bar view to onClick.
        initTitleBar("人才招聘", null, 1, null, -1, this, this);
        list_exhibition = (ListView) findViewById(R.id.list_exhibition);
        adapter = new ExhibitionAdapter(this);
        list_exhibition.setAdapter(adapter);
        list_exhibition.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到详情并传值
                Intent i = new Intent();
                i.setClass(RecruitActivity.this, BlankScrollActivity.class);
                // The position indexes listData directly, which holds because the adapter is given
                // this same list in the same order.
                i.putExtra("url", listData.get(position).getUrl());
                i.putExtra("defaultTitle", listData.get(position).getTitle());
                i.putExtra("from_flag", 1);
                i.putExtra("recruit_phone", listData.get(position).getAttrPhone());
                startActivity(i);
            }
        });
    }

    private void getData() {
        MainManager.getInstance().getSupplyAndDataManager().getRecruitInfo(this, new ResultHandler<JsonObject>() {

            @Override
            public void handleResult(Result<JsonObject> result) {
                // Drops the response if the user has already left the screen.
                if (isFinishing()) {
                    return;
                }

                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty(result.getData().toString())) {
                        JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                        // On any status other than "200", or on a failed request, the list stays
                        // empty.
                        if (res.getStatus().equals("200")) {
                            Type type = new TypeToken<List<ExhibitionEntity>>() {
                            }.getType();
                            // Appends rather than replaces, so each successful response adds to
                            // what is shown; setData then hands the updated list to the adapter.
                            listData.addAll((List<ExhibitionEntity>) JsonUtil.fromJsonType(JsonUtil.toJson(res.getData()), type));
                            adapter.setData(listData);
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // The left title-bar view, wired through initTitleBar, closes the screen.
            case R.id.rl_title_bar_left:
                finish();
                break;
            default:
                break;
        }
    }
}
