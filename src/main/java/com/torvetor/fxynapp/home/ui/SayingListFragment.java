/*
 * Fragment that shows one kind of saying list, picked by the "flag" argument, and loads it page by
 * page from the saying manager. Pull-to-refresh, load-more, a refresh broadcast and some
 * detail-screen results each set PAGE_INDEX and call getData. GetSayingDataHandler then replaces
 * or appends rows in listData, based on PAGE_INDEX at the time the reply arrives. Row actions come
 * in through adapter callbacks. Their network handlers patch the matching listData row in place
 * and notify the adapter, so no reload is needed. listData, PAGE_INDEX and currentPosi are shared
 * between these handlers and onActivityResult.
 */
package com.torvetor.fxynapp.home.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.fxynapp.widget.EaseAlertDialog;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.home.adapter.SayingListAdapter;
import com.torvetor.fxynapp.home.model.SayingEntity;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseFragment;
import com.torvetor.fxynapp.main.widget.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SayingListFragment extends BaseFragment {
    private XListView mListView;
    private SayingListAdapter mAdapter;
    private List<SayingEntity> listData;
    /**
     * List kind read from the arguments, 0 if none is given. It picks the request in getData, goes
     * to the adapter through setPage, is passed to the detail screen as "page", and a value of 4
     * makes a successful unfavor remove the row.
     */
    private int flag = 0;
    /**
     * A reply shorter than this turns load-more off, because it is taken to be the last page.
     */
    private int PAGE_SIZE = 10;//每页显示条数
    /**
     * 0 means the next reply replaces the list; load-more sets it to the adapter's row count, so
     * with 20 rows loaded the next request starts at 20.
     */
    private int PAGE_INDEX = 0;//加载的起始位置
    /**
     * Kept up to date by the scroll listener; a REQ_ADD result reloads only while this is 0, that
     * is while the top row is visible.
     */
    private int firstItem;//第一行的索引
    /**
     * Row whose detail or comment screen was opened last; onActivityResult copies returned counts
     * into this row, and it stays -1 until a row is opened.
     */
    private int currentPosi = -1;//当前点击项的索引
    /**
     * Null until the first onResume; the non-null check in regiserRefreshReceiver keeps it to a
     * single registration.
     */
    private RefreshReceiver refreshReceiver;
    private static final int REQ_COMMENT = 1005;
    private static final int REQ_DETAIL = 1004;
    private static final int REQ_ADD = 1006;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity must be set before initView and initData, because the adapter, the requests
        // and the handlers all use it.
        mActivity = getActivity();
        View mainView = inflater.inflate(R.layout.fragment_saying_list, null);
        initView(mainView);
        initData();
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        regiserRefreshReceiver();
    }

    private void initView(View mainView) {
        mListView = (XListView) mainView.findViewById(R.id.list_saying);
        // Load-more stays off until a reply holds a full page.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(ixListViewListener);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
            }
        });

        // The adapter gets one callback per row action, and each gets the row position, which
        // indexes listData directly.
        mAdapter = new SayingListAdapter(mActivity, new SayingComment() {
            @Override
            public void sayingComment(int position) {
                currentPosi = position;
                // The comment path uses the fragment's own startActivityForResult, so its
                // REQ_COMMENT result comes back to this fragment's onActivityResult.
                Intent intent = new Intent(mActivity, SayingNativeDetailActivity.class);
                intent.putExtra("weiboId", listData.get(position).getId());
                intent.putExtra("from", 1);
                intent.putExtra("page", flag);
                startActivityForResult(intent, REQ_COMMENT);
            }
        }, new SayingSupport() {
            @Override
            public void sayingSupport(int position) {
                support(position);
            }
        }, new SayingFavor() {
            @Override
            public void sayingFavor(int position) {
                favor(position);
            }
        }, new SayingDetail() {
            @Override
            public void sayingDetail(int position) {
                currentPosi = position;
                Intent intent = new Intent(mActivity, SayingNativeDetailActivity.class);
                intent.putExtra("weiboId", listData.get(position).getId());
                intent.putExtra("from", 0);
                intent.putExtra("page", flag);
                // Started through the host activity, so the result reaches the activity's
                // onActivityResult with request code REQ_DETAIL; this fragment's REQ_DETAIL branch
                // runs only if that result is passed on to it.
                getActivity().startActivityForResult(intent, REQ_DETAIL);
            }
        }, new Follow() {
            @Override
            public void follow(int position) {
                followExpert(position);
            }
        }, new UnSayingFavor() {
            @Override
            public void unSayingFavor(int position) {
                UnFavor(position);
            }
        }, new SayingDel() {
            @Override
            public void sayingDel(int position) {
                sayingDelete(position);
            }
        });
        mListView.setAdapter(mAdapter);

        mListView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }


    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            flag = bundle.getInt("flag");
        }
        // listData must exist before the first reply arrives, since the handler clears it and adds
        // to it.
        listData = new ArrayList<>();
        getData(PAGE_INDEX, PAGE_SIZE);

    }

    /**
     * Flags 0 to 3 send the same request with the flag as the type argument, along with the
     * current user's id. Flag 4 sends the favorites request, which takes no user id. Any other
     * flag sends nothing, so no handler runs.
     */
    private void getData(int pageIndex, int pageSize) {
        switch (flag) {

            case 0:
                MainManager.getInstance().getSayingManager().getSayingData(mActivity, MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId(), 0, pageIndex, pageSize, new GetSayingDataHandler());
                break;
            case 1:
                MainManager.getInstance().getSayingManager().getSayingData(mActivity, MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId(), 1, pageIndex, pageSize, new GetSayingDataHandler());
                break;
            case 2:
                MainManager.getInstance().getSayingManager().getSayingData(mActivity, MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId(), 2, pageIndex, pageSize, new GetSayingDataHandler());
                break;
            case 3:
                MainManager.getInstance().getSayingManager().getSayingData(mActivity, MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId(), 3, pageIndex, pageSize, new GetSayingDataHandler());
                break;
            case 4://我的收藏
                MainManager.getInstance().getSayingManager().getFavorSayingData(mActivity, pageIndex, pageSize, new GetSayingDataHandler());
                break;
        }

    }

    /**
     * Shared by every list request; it does nothing once the host activity is finishing. A status
     * of "200" in the parsed body counts as success, and any other status shows the server's
     * message.
     */
    public class GetSayingDataHandler implements ResultHandler<JsonObject> {

        @Override
        public void handleResult(com.torvetor.fxynapp.login.server.Result<JsonObject> result) {
            if (mActivity.isFinishing()) {
                return;
            }
            // Whatever the reply, the pull or load that asked for it is over.
            mListView.stopRefresh();
            mListView.stopLoadMore();

            if (result.isSuccess()) {
                if (!TextUtils.isEmpty(result.getData().toString())) {
                    JsonResultEntity e = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                    if (e.getStatus().equals("200")) {
                        // TypeToken keeps the generic List<SayingEntity> type, so Gson can build
                        // SayingEntity elements from the re-serialized data.
                        Type type = new TypeToken<List<SayingEntity>>() {
                        }.getType();
                        List<SayingEntity> list = JsonUtil.fromJsonType(JsonUtil.toJson(e.getData()), type);
                        // A null list or a short page ends paging. For example, 7 rows against a
                        // page size of 10 turns load-more off. Exactly 10 rows keeps it on, even
                        // if the next page then comes back empty.
                        if (list == null) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            if (list.size() < PAGE_SIZE) {
                                mListView.setPullLoadEnable(false);
                            } else {
                                mListView.setPullLoadEnable(true);
                            }
                        }
                        // A null list leaves the rows already shown untouched.
                        if (list != null) {
                            mAdapter.setPage(flag);
                            // PAGE_INDEX 0 means a refresh, so the list is replaced (an empty page
                            // empties it). Any other value means a load-more, so the page is
                            // appended.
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
                        Toast.makeText(mActivity, e.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                }
            } else {
                // Falls back to a fixed message when the result carries no info text.
                Toast.makeText(mActivity, result != null && !TextUtils.isEmpty(result.getInfo()) ? result.getInfo() : "获取数据失败！", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void setUIWithData() {

        // The size check passes for any list, so only a null listData is filtered out.
        if (listData != null && listData.size() >= 0) {
            mAdapter.setData(listData);
        }
    }

    /**
     * Refresh always restarts at offset 0. Load-more uses the adapter's row count as the offset,
     * so three full pages give 30.
     */
    private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            PAGE_INDEX = 0;
            getData(PAGE_INDEX, PAGE_SIZE);
        }

        @Override
        public void onLoadMore() {
            PAGE_INDEX = mAdapter.getCount();
            getData(PAGE_INDEX, PAGE_SIZE);
        }
    };

    /**
     * Callbacks the adapter invokes with a row position, which each implementation uses as an
     * index into listData.
     */
    public interface SayingSupport {
        void sayingSupport(int position);
    }

    public interface SayingFavor {
        void sayingFavor(int position);
    }

    public interface UnSayingFavor {
        void unSayingFavor(int position);
    }

    public interface SayingComment {
        void sayingComment(int position);
    }

    //跳转到微语详情页面
    public interface SayingDetail {
        void sayingDetail(int position);
    }

    public interface Follow {
        void follow(int position);
    }

    public interface SayingDel {
        void sayingDel(int position);
    }

    private void support(int position) {
        // The handler keeps the position from the time of the request and applies the reply to
        // that index.
        MainManager.getInstance().getSayingManager().sayingSupport(mActivity, listData.get(position).getId(), new SupportSayingDataHandler(position));
    }

    /**
     * On success it updates the row locally instead of refetching: the like count goes up by one
     * and isLike is set to "1". A "support" command message then goes to the saying's author.
     */
    public class SupportSayingDataHandler implements ResultHandler<JsonObject> {
        int posi;

        public SupportSayingDataHandler(int position) {
            posi = position;
        }

        @Override
        public void handleResult(com.torvetor.fxynapp.login.server.Result<JsonObject> result) {
            if (mActivity.isFinishing()) {
                return;
            }

            if (result.isSuccess()) {
                if (!TextUtils.isEmpty(result.getData().toString())) {
                    JsonResultEntity e = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                    if (e.getStatus().equals("200")) {
                        Toast.makeText(mActivity, "点赞成功", Toast.LENGTH_SHORT).show();
                        listData.get(posi).setSupportCount(listData.get(posi).getSupportCount() + 1);
                        listData.get(posi).setIsLike("1");
                        mAdapter.notifyDataSetChanged();
                        // Sent only after the server confirms the like, so a failed like notifies
                        // no one.
                        sendCMDMsg(posi, "support");
                    } else {
                        Toast.makeText(mActivity, e.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                }
            } else {
                Toast.makeText(mActivity, result.getInfo(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void favor(int position) {
        MainManager.getInstance().getSayingManager().sayingFavor(mActivity, listData.get(position).getId(), new FavorSayingDataHandler(position));
    }

    /**
     * Same pattern as a like, but it bumps the favorite count, sets isFavorite to "1" and sends no
     * command message.
     */
    public class FavorSayingDataHandler implements ResultHandler<JsonObject> {
        int posi;

        public FavorSayingDataHandler(int position) {
            posi = position;
        }

        @Override
        public void handleResult(com.torvetor.fxynapp.login.server.Result<JsonObject> result) {
            if (mActivity.isFinishing()) {
                return;
            }

            if (result.isSuccess()) {
                if (!TextUtils.isEmpty(result.getData().toString())) {
                    JsonResultEntity e = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                    if (e.getStatus().equals("200")) {
                        Toast.makeText(mActivity, "收藏成功", Toast.LENGTH_SHORT).show();
                        listData.get(posi).setFavoriteCount(listData.get(posi).getFavoriteCount() + 1);
                        listData.get(posi).setIsFavorite("1");
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mActivity, e.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                }
            } else {
                Toast.makeText(mActivity, result.getInfo(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void UnFavor(int position) {
        MainManager.getInstance().getSayingManager().UnSayingFavor(mActivity, listData.get(position).getId(), new UnFavorSayingDataHandler(position));
    }

    /**
     * In the favorites list (flag 4) a successful unfavor removes the row. In any other list it
     * lowers the favorite count by one and sets isFavorite to "0".
     */
    public class UnFavorSayingDataHandler implements ResultHandler<JsonObject> {
        int posi;

        public UnFavorSayingDataHandler(int position) {
            posi = position;
        }

        @Override
        public void handleResult(com.torvetor.fxynapp.login.server.Result<JsonObject> result) {
            if (mActivity.isFinishing()) {
                return;
            }

            if (result.isSuccess()) {
                if (!TextUtils.isEmpty(result.getData().toString())) {
                    JsonResultEntity e = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                    if (e.getStatus().equals("200")) {
                        Toast.makeText(mActivity, "取消收藏成功", Toast.LENGTH_SHORT).show();
                        if (flag == 4) {
                            listData.remove(posi);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            listData.get(posi).setFavoriteCount(listData.get(posi).getFavoriteCount() - 1);
                            listData.get(posi).setIsFavorite("0");
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(mActivity, e.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                }
            } else {
                Toast.makeText(mActivity, result.getInfo(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "sayinglistfragment==>" + resultCode);
        // Only RESULT_OK results are handled; a cancelled screen changes nothing.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case REQ_DETAIL:
                    // With PAGE_INDEX 0 the first page is simply fetched again. Past the first
                    // page it patches row currentPosi from the returned "SayingEntity" extra
                    // instead, copying seven counters and flags, so the rows already loaded and
                    // the scroll position are kept.
                    if (PAGE_INDEX == 0) {
                        getData(PAGE_INDEX, PAGE_SIZE);
                    } else {
                        SayingEntity entity = (SayingEntity) data.getSerializableExtra("SayingEntity");
                        // A missing entity extra leaves the row as it is.
                        if (entity != null) {
                            listData.get(currentPosi).setCommentCount(entity.getCommentCount());
                            listData.get(currentPosi).setSupportCount(entity.getSupportCount());
                            listData.get(currentPosi).setIsLike(entity.getIsLike());
                            listData.get(currentPosi).setFavoriteCount(entity.getFavoriteCount());
                            listData.get(currentPosi).setIsFavorite(entity.getIsFavorite());
                            listData.get(currentPosi).setRepostCount(entity.getRepostCount());
                            listData.get(currentPosi).setIsFollow(entity.getIsFollow());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case REQ_COMMENT:
                    if (PAGE_INDEX == 0) {
                        getData(PAGE_INDEX, PAGE_SIZE);
                    } else {
                        SayingEntity entity = (SayingEntity) data.getSerializableExtra("SayingEntity");
                        if (entity != null) {
                            listData.get(currentPosi).setCommentCount(entity.getCommentCount());
                            listData.get(currentPosi).setSupportCount(entity.getSupportCount());
                            listData.get(currentPosi).setIsLike(entity.getIsLike());
                            listData.get(currentPosi).setFavoriteCount(entity.getFavoriteCount());
                            listData.get(currentPosi).setIsFavorite(entity.getIsFavorite());
                            listData.get(currentPosi).setRepostCount(entity.getRepostCount());
                            listData.get(currentPosi).setIsFollow(entity.getIsFollow());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case REQ_ADD:
                    Log.d("TAG", "getSelectedItemPosition()==>" + firstItem);
                    // The list reloads from the top only when the user is already looking at the
                    // top row, so a user scrolled further down is not moved.
                    if (firstItem == 0) {
                        PAGE_INDEX = 0;
                        getData(PAGE_INDEX, PAGE_SIZE);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Follows the author of the saying at this position, through the user manager.
     */
    private void followExpert(int position) {
        MainManager.getInstance().getUserManager().follow(mActivity, listData.get(position).getUid(), new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(com.torvetor.fxynapp.login.server.Result<JsonObject> result) {
                if (!mActivity.isFinishing()) {
                    if (result.isSuccess()) {
                        if (!TextUtils.isEmpty(result.getData().toString())) {
                            JsonResultEntity e = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                            if (e.getStatus().equals("200")) {
                                Toast.makeText(mActivity, "关注成功", Toast.LENGTH_SHORT).show();


                                // One author can own several rows, so every row whose uid matches
                                // the followed author is marked with isFollow "1", not just the
                                // tapped one.
                                for (int i = 0; i < listData.size(); i++) {
                                    if (listData.get(position).getUid().equals(listData.get(i).getUid())) {
                                        listData.get(i).setIsFollow("1");
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(mActivity, e.getMsg(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    } else {
                        Toast.makeText(mActivity, result.getInfo(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    protected void sayingDelete(final int position) {
        // Deletion is offered only for the current user's own sayings, matched by uid; for anyone
        // else's saying the call does nothing.
        if (listData.get(position).getUid().equals(MainManager.getInstance().getLoginManager().getCurrentUser().getUserId())) {

            new EaseAlertDialog(mActivity, "提示", "确定要删除这篇文章 ？", new Bundle(),
                    new EaseAlertDialog.AlertDialogUser() {
                        @Override
                        public void onResult(boolean confirmed, Bundle bundle) {
                            // The delete request goes out only after the dialog is confirmed.
                            if (confirmed) {
                                deleteWeibo(position);
                            }
                        }
                    }, true).show();
        } else {
            return;
        }
    }

    protected void deleteWeibo(final int position) {
        MainManager.getInstance().getSayingManager().deleteWeibo(mActivity, listData.get(position).getId(), new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(com.torvetor.fxynapp.login.server.Result<JsonObject> result) {
                if (!mActivity.isFinishing()) {
                    if (result.isSuccess()) {
                        if (!TextUtils.isEmpty(result.getData().toString())) {
                            JsonResultEntity e = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                            if (e.getStatus().equals("200")) {
                                Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
                                // The row is removed locally by the position captured when
                                // deletion was requested, with no reload.
                                listData.remove(position);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(mActivity, e.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(mActivity, result.getInfo(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    /**
     * Public entry point to reload from the first page, with the same effect as a pull-to-refresh.
     */
    public void refresh() {
        PAGE_INDEX = 0;
        getData(PAGE_INDEX, PAGE_SIZE);
    }

    /**
     * Builds a command message whose action is the given string, such as "support". It is
     * addressed to the uid of the saying's author at pos and carries the current user's nickname
     * as "attr_nickname", then goes out through the EMClient chat manager.
     */
    private void sendCMDMsg(int pos, String action) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
        String toUsername = listData.get(pos).getUid();//发送给某个人
        cmdMsg.setTo(toUsername);
        cmdMsg.addBody(cmdBody);
        cmdMsg.setAttribute("attr_nickname", MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getNickName());
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);

    }

    private void regiserRefreshReceiver() {
        // 只注册一次，避免每次 onResume 重复注册
        if (refreshReceiver != null) {
            return;
        }
        refreshReceiver = new RefreshReceiver();
        // Only broadcasts with exactly this action reach the receiver. It is registered on the
        // host activity, so it stays active until onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.torvetor.superapp.refresh");
        mActivity.registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * Each matching broadcast reloads the first page, the same way a pull-to-refresh does.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PAGE_INDEX = 0;
            getData(PAGE_INDEX, PAGE_SIZE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in regiserRefreshReceiver, so the activity holds no
        // receiver after this fragment is gone.
        mActivity.unregisterReceiver(refreshReceiver);

    }
}
