/*
 * Shows the user's groups in a list, refetches them from the server every time the fragment
 * resumes, and opens a group's summary screen when a row is tapped. onCreateView binds the list
 * and its adapter and starts listData empty. onResume calls getGroupList, whose callback parses
 * the reply and hands the same list both to listData and to the adapter. The click listener reads
 * listData by the clicked position, and filter passes typed text to the adapter's own filter.
 */
package com.torvetor.fxynapp.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.torvetor.fxynapp.main.ui.BaseFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 *  群列表页面
 */
public class GroupListFragment extends BaseFragment {

    private ListView group_list;
    private GroupListAdapter adapter;
    /**
     * Rows from the last successful reply; the click listener indexes this list directly by
     * position.
     */
    private List<GroupEntity> listData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout is not attached here; the fragment manager
        // attaches the returned view.
        View mainView = inflater.inflate(R.layout.fragment_group_list, null);
        initView(mainView);
        initData();
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume means returning from the summary or join screens shows the
        // current membership.
        getGroupList();
    }

    private void initView(View mainView){
        // The dialog is only created here; getGroupList shows it and the server callback dismisses
        // it.
        initProgressDialog("加载中，请稍后",true);
        group_list= (ListView)mainView.findViewById(R.id.group_list);
        adapter=new GroupListAdapter(getActivity());
        group_list.setAdapter(adapter);
        group_list.setOnItemClickListener(new ItemClickListener());
    }

    private void initData(){
        listData =new ArrayList<>();
    }
    private void getGroupList() {
        showProgressDialog();
        MainManager.getInstance().getUserManager().getGroupList(mActivity, new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(Result<JsonObject> result) {
                // A reply that arrives while the host activity is closing is dropped before the
                // dialog or any view is touched.
                if (mActivity.isFinishing()) return;
                dismissProgressDialog();
                // On a failed result the dialog has already been dismissed and nothing else
                // happens.
                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty(result.getData().toString())) {
                        JsonResultEntity entity = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                        if(entity.getStatus().equals("200")){
                            Type listType = new TypeToken<List<GroupEntity>>(){}.getType();
                            // The data part is serialized back to JSON and parsed again; the
                            // TypeToken keeps the List<GroupEntity> element type at runtime.
                            listData = JsonUtil.fromJsonType(JsonUtil.toJson(entity.getData()), listType);
                            // A null or empty list empties the rows, so clicks and rows stay
                            // in step.
                            if(listData==null){
                                listData=new ArrayList<>();
                            }
                            adapter.setData(listData);
                        }else {
                            Toast.makeText(mActivity, entity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Reached when the reply body is empty; the result's info text is shown,
                        // or a fixed failure message if it has none.
                        Toast.makeText(mActivity, (result != null && !TextUtils.isEmpty(result.getInfo())) ?
                                result.getInfo() : "获取数据失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    public void filter(String filterText){
        // Filtering happens inside the adapter; listData itself is left unchanged.
        adapter.getFilter().filter(filterText);
    }

    /**
     * listView itemClick
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's group id goes to the summary screen as the groupId extra, the key
            // GroupSummaryActivity reads.
            startActivity(new Intent(mActivity,GroupSummaryActivity.class)
                            .putExtra("groupId", listData.get(position).getGroupId())
            );
        }
    }
}
