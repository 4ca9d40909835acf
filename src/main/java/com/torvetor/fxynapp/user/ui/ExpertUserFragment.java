/*
 * Shows the signed-in user's own profile page: a header with avatar, name, level badges, counters
 * and up to four group tiles sits above a paged, pull-to-refresh list of that user's sayings. Each
 * resume, and each pull, sends two server requests keyed by the user id: one for the profile and
 * one for a page of sayings. Their handlers unwrap a JSON envelope whose status must be "200",
 * then either fill the header through setUIWithData or replace or extend listData, which the list
 * adapter shows. The like, favourite, delete and detail-screen results all change rows of listData
 * in place by position and then redraw the adapter. initView must run before any response arrives,
 * because every handler writes to the views and the adapter that it creates.
 */
package com.torvetor.fxynapp.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.fxynapp.widget.EaseAlertDialog;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.home.adapter.SayingListAdapter;
import com.torvetor.fxynapp.home.model.GroupEntity;
import com.torvetor.fxynapp.home.model.SayingEntity;
import com.torvetor.fxynapp.home.ui.GroupVerfyActivity;
import com.torvetor.fxynapp.home.ui.SayingAddActivity;
import com.torvetor.fxynapp.home.ui.SayingListFragment;
import com.torvetor.fxynapp.home.ui.SayingNativeDetailActivity;
import com.torvetor.fxynapp.im.adapter.GroupGridAdapter;
import com.torvetor.fxynapp.im.ui.ChatActivity;
import com.torvetor.fxynapp.im.ui.ChatContactListActivity;
import com.torvetor.fxynapp.im.ui.GroupsGridActivity;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.main.ui.BaseFragment;
import com.torvetor.fxynapp.main.utils.Utils;
import com.torvetor.fxynapp.main.widget.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Each view registered with setOnClickListener(this) is sent to the onClick override at the end of
 * the class.
 */
public class ExpertUserFragment extends BaseFragment {
	private ImageView iv_head;
	private TextView tv_name, tv_user_leaval, tv_motto, tv_special_leaval,
			tv_state;
	private LinearLayout ll_bottom;
	private RelativeLayout rl_follow, rl_chat, rl_user_level;
	private TextView tv_follow, tv_chat;
	private View headerView;
	private RelativeLayout rl_all_groups_txt, rl_fan;
	private LinearLayout ll_groups;
	private GridView grid_group;
	private ImageView iv_back, iv_set, iv_add, iv_title_back, iv_title_set,
			iv_title_add;
	private RelativeLayout rl_title;
	private TextView tv_title_middle;
	private RelativeLayout rl_all_arty_txt;
	private TextView tv_fan_count, tv_text_count, tv_read_count,
			tv_support_count;
	private XListView mListView;
	private SayingListAdapter mAdapter;

	private List<SayingEntity> listData;
	/**
	 * The current user's id, read once in initView. Every request and the full group screen use
	 * it, and while it is empty initData sends nothing.
	 */
	private String specId;
	/**
	 * The profile from the last successful info response. It stays null until then, and
	 * setUIWithData, setGroup, setFollow and GridItemListener all read it.
	 */
	private UserBean entity;
	private int PAGE_SIZE = 10;
	/**
	 * PAGE_INDEX is an item offset, not a page number, and every request shares it. The list
	 * handler reads its value when the answer arrives to choose between replacing and appending.
	 */
	private int PAGE_INDEX = 0;
	private GroupGridAdapter gridAdapter;
	/**
	 * Row of listData whose detail screen was opened last. onActivityResult writes the returned
	 * counts into this row. It is -1 until a row has been opened.
	 */
	private int currentPosi = -1;

	/**
	 * The comment and detail request codes keep the two launches apart, but onActivityResult
	 * handles both the same way.
	 */
	private static final int REQ_COMMENT = 1005;// 评论
	private static final int REQ_DETAIL = 1004;// 详情

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.activity_expert_detail, null);

		// The views must exist before onResume runs initData, because its response handlers write
		// straight into them.
		initView(mainView);

		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the profile and the first page on every resume. The avatar and nickname from
		// the login session show at once, and setUIWithData replaces them when the profile
		// arrives.
		initData();
		// Skips the session avatar and name once the host activity is finishing.
		if (!mActivity.isFinishing()) {
			Glide.with(mActivity)
					.load(MainManager.getInstance().getLoginManager()
							.getCurrentUser().getAvatarUrl()).asBitmap()
					.placeholder(R.drawable.ico_default_avatar).into(iv_head);
			tv_name.setText(MainManager.getInstance().getLoginManager()
					.getCurrentUser().getUserBean().getNickName());
		}
	}

	private void initView(View mainView) {
		// Read only here. Every later request goes out for this id until the view is created
		// again.
		specId = MainManager.getInstance().getLoginManager().getCurrentUser()
				.getUserId();
		listData = new ArrayList<SayingEntity>();
		mListView = ((XListView) mainView.findViewById(R.id.list_view));
		// Load-more stays off until the list handler gets a full page and turns it on.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(ixListViewListener);
		// 底部
		rl_follow = ((RelativeLayout) mainView.findViewById(R.id.rl_follow));
		rl_follow.setOnClickListener(this);
		tv_follow = (TextView) mainView.findViewById(R.id.tv_follow);
		rl_chat = ((RelativeLayout) mainView.findViewById(R.id.rl_chat));
		rl_chat.setOnClickListener(this);
		tv_chat = (TextView) mainView.findViewById(R.id.tv_chat);
		ll_bottom = (LinearLayout) mainView.findViewById(R.id.ll_bottom);
		// The bottom bar stays hidden, yet setFollow still sets its label and enabled state.
		ll_bottom.setVisibility(View.GONE);

		// title
		rl_title = ((RelativeLayout) mainView.findViewById(R.id.rl_title));

		iv_title_back = (ImageView) mainView.findViewById(R.id.iv_title_back);
		iv_title_back.setOnClickListener(this);
		// The floating title bar mirrors the header's own back, settings and add icons: back is
		// hidden, and settings and add are shown and go to the same onClick cases.
		iv_title_back.setVisibility(View.GONE);

		iv_title_set = (ImageView) mainView.findViewById(R.id.iv_title_set);
		iv_title_set.setOnClickListener(this);
		iv_title_set.setVisibility(View.VISIBLE);

		iv_title_add = (ImageView) mainView.findViewById(R.id.iv_title_add);
		iv_title_add.setOnClickListener(this);
		iv_title_add.setVisibility(View.VISIBLE);

		tv_title_middle = (TextView) mainView.findViewById(R.id.tv_title_middle);

		// Every callback gets a row position that indexes listData directly. The comment and
		// detail callbacks open the same screen, with "from" set to 1 or 0 under different request
		// codes, and they store currentPosi first so the result can be matched back to the row.
		mAdapter = new SayingListAdapter(mActivity, new SayingListFragment.SayingComment() {
			@Override
			public void sayingComment(int position) {
				currentPosi = position;
				Intent intent = new Intent(mActivity,
						SayingNativeDetailActivity.class);
				intent.putExtra("weiboId", listData.get(position).getId());
				intent.putExtra("from", 1);
				startActivityForResult(intent, REQ_COMMENT);
			}
		}, new SayingListFragment.SayingSupport() {
			@Override
			public void sayingSupport(int position) {

				support(position);

			}
		}, new SayingListFragment.SayingFavor() {
			@Override
			public void sayingFavor(int position) {
				favor(position);
			}
		}, new SayingListFragment.SayingDetail() {
			@Override
			public void sayingDetail(int position) {
				currentPosi = position;

				Intent intent = new Intent(mActivity,
						SayingNativeDetailActivity.class);
				intent.putExtra("weiboId", listData.get(position).getId());
				intent.putExtra("from", 0);
				startActivityForResult(intent, REQ_DETAIL);

			}
		}, null, new SayingListFragment.UnSayingFavor() {
			@Override
			public void unSayingFavor(int position) {
				unFavor(position);
			}
		}, new SayingListFragment.SayingDel() {
			@Override
			public void sayingDel(int position) {

				sayingDelete(position);

			}
		});
		mAdapter.setIsShowRight(false);
		mListView.setAdapter(mAdapter);
		// Shows the floating title bar only after the header has scrolled more than 120dp above
		// the list top. For example, on a screen where 120dp is 360px, a header top of -400 gives
		// h = 400 > 360, so the bar is shown. A top of 0 or more leaves the bar as it was.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int top = headerView.getTop();

				if (top < 0) {
					int h = Math.abs(top);
					Log.d("TAG", "HHHHHH==>" + h);
					if (h > Utils.dip2px(mActivity, 120.0F)) {// 大于这个空，就显示出来
						rl_title.setVisibility(View.VISIBLE);
					} else {// 小于这个空，就不见了
						rl_title.setVisibility(View.GONE);
					}
				}
			}
		});

		// initHeader needs mListView already set, because it adds the header to it. The guide
		// layer is added last, over the finished page.
		initHeader();
		layerExpertInfo();

	}

	private void initHeader() {
		// The header is inflated without a parent and then added to the list, so it scrolls with
		// the rows. The onScroll listener depends on this when it measures its top.
		headerView = View.inflate(mActivity, R.layout.layout_expert_detail_head,
				null);

		iv_back = (ImageView) headerView.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_back.setVisibility(View.GONE);

		iv_set = (ImageView) headerView.findViewById(R.id.iv_set);
		iv_set.setOnClickListener(this);
		iv_set.setVisibility(View.VISIBLE);

		iv_add = (ImageView) headerView.findViewById(R.id.iv_add);
		iv_add.setOnClickListener(this);
		iv_add.setVisibility(View.VISIBLE);

		iv_head = ((ImageView) headerView.findViewById(R.id.iv_head));
		iv_head.setOnClickListener(this);
		tv_name = ((TextView) headerView.findViewById(R.id.tv_name));

		rl_user_level = (RelativeLayout) headerView
				.findViewById(R.id.rl_user_level);
		tv_user_leaval = ((TextView) headerView.findViewById(R.id.tv_user_leaval));
		tv_special_leaval = ((TextView) headerView
				.findViewById(R.id.tv_special_leaval));

		tv_state = ((TextView) headerView.findViewById(R.id.tv_state));

		tv_motto = ((TextView) headerView.findViewById(R.id.tv_motto));

		rl_fan = (RelativeLayout) headerView.findViewById(R.id.rl_fan);
		rl_fan.setOnClickListener(this);

		tv_fan_count = ((TextView) headerView.findViewById(R.id.tv_fan_count));

		tv_text_count = ((TextView) headerView.findViewById(R.id.tv_text_count));

		tv_read_count = ((TextView) headerView.findViewById(R.id.tv_read_count));

		tv_support_count = ((TextView) headerView
				.findViewById(R.id.tv_support_count));

		rl_all_groups_txt = (RelativeLayout) headerView
				.findViewById(R.id.rl_all_groups_txt);
		ll_groups = (LinearLayout) headerView.findViewById(R.id.ll_groups);

		grid_group = (GridView) headerView.findViewById(R.id.grid_group);
		gridAdapter = new GroupGridAdapter(mActivity);
		grid_group.setAdapter(gridAdapter);

		// Tile clicks depend on how setGroup built the grid. See GridItemListener.
		grid_group.setOnItemClickListener(new GridItemListener());

		rl_all_arty_txt = (RelativeLayout) headerView
				.findViewById(R.id.rl_all_arty_txt);

		mListView.addHeaderView(headerView);
	}

	private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// A refresh always restarts at offset 0, so the list handler replaces the list. When
			// nothing is loaded yet, the first page is asked for too (sayings may have been
			// written meanwhile), and the profile handler also ends the refresh because onlyInfo
			// is true. Either way the list handler stops the refresh when its answer arrives.
			PAGE_INDEX = 0;
			if (listData.size() > 0) {
				getWeiboListByOwner(PAGE_INDEX, PAGE_SIZE);
				getSpecialistInfo(false);
			} else {
				getWeiboListByOwner(PAGE_INDEX, PAGE_SIZE);
				getSpecialistInfo(true);
			}
		}

		@Override
		public void onLoadMore() {
			// The offset is the number of rows already held, so with 10 rows loaded the next
			// request starts at item 10 and the handler appends because the offset is not 0.
			PAGE_INDEX = mAdapter.getCount();
			getWeiboListByOwner(PAGE_INDEX, PAGE_SIZE);
		}
	};

	private void initData() {
		// Nothing is requested without a user id. Each resume reloads from the first page, which
		// replaces the list.
		if (!TextUtils.isEmpty(specId)) {
			PAGE_INDEX = 0;
			getSpecialistInfo(false);
			getWeiboListByOwner(PAGE_INDEX, PAGE_SIZE);
		}
	}

	/**
	 * 点赞
	 * 
	 * @param posi
	 */
	private void support(int posi) {
		// The handler keeps the position so the success branch updates the same listData row.
		MainManager
				.getInstance()
				.getSayingManager()
				.sayingSupport(mActivity, listData.get(posi).getId(),
						new SupportSayingDataHandler(posi));
	}

	/**
	 * 收藏
	 * 
	 * @param posi
	 */
	private void favor(int posi) {
		// Same flow as support: on success the handler adds one to the row's favourite count.
		MainManager
				.getInstance()
				.getSayingManager()
				.sayingFavor(mActivity, listData.get(posi).getId(),
						new FavorSayingDataHandler(posi));

	}

	/**
	 * 取消收藏
	 * 
	 * @param posi
	 */

	private void unFavor(int posi) {
		// On success the handler takes one from the row's favourite count and marks the row as not
		// favoured.
		MainManager
				.getInstance()
				.getSayingManager()
				.UnSayingFavor(mActivity, listData.get(posi).getId(),
						new UnFavorSayingDataHandler(posi));

	}

	/**
	 * 获取信息
	 * 
	 * @param onlyInfo
	 */
	private void getSpecialistInfo(boolean onlyInfo) {
		// onlyInfo only decides whether this response also ends the pull-to-refresh.
		MainManager
				.getInstance()
				.getUserManager()
				.getSpecialistInfo(mActivity, specId,
						new GetSpecialistInfoHandler(onlyInfo));
	}

	protected void getWeiboListByOwner(int pageIndex, int pageCount) {
		// pageIndex is an item offset, and pageCount is the most rows to return.
		MainManager
				.getInstance()
				.getSayingManager()
				.getWeiboListByOwner(mActivity, specId, pageIndex, pageCount,
						new GetWeiboListByOwnerHandler());

	}

	public class GetSpecialistInfoHandler implements ResultHandler<JsonObject> {

		private boolean onlyInfo;

		public GetSpecialistInfoHandler(boolean onlyInfo) {
			this.onlyInfo = onlyInfo;
		}

		@Override
		public void handleResult(Result<JsonObject> result) {
			// Responses that arrive after the host activity starts finishing are dropped.
			if (!mActivity.isFinishing()) {

				if (onlyInfo) {
					// Stopped before the result is checked, so a failed request also ends the
					// pull.
					mListView.stopRefresh();
				}
				if (result.isSuccess()) {
					// The response is a two-level envelope: transport success first, then a status
					// field that must be "200". An empty body is ignored without a message.
					if (!TextUtils.isEmpty(result.getData().toString())) {
						// The data is turned back into JSON and parsed again, first into the
						// envelope and then its inner data into UserBean.
						JsonResultEntity e = JsonUtil.fromJsonType(
								JsonUtil.toJson(result.getData()),
								JsonResultEntity.class);

						if (e.getStatus().equals("200")) {
							entity = JsonUtil.fromJsonType(JsonUtil.toJson(e
									.getData()), UserBean.class);
							// If parsing gives null, the header keeps the session avatar and name
							// set in onResume, but entity itself is now null.
							if (entity != null) {

								setUIWithData();
							}

						} else {
							Toast.makeText(mActivity, e.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(mActivity, result.getInfo(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 刷新界面
	 */
	private void setUIWithData() {
		// Unlike onResume, this load is tied to the fragment's lifecycle, and it replaces the
		// session avatar with the profile one.
		Glide.with(this).load(entity.getAvatar()).asBitmap()
				.placeholder(R.drawable.ico_default_avatar).into(iv_head);
		tv_name.setText(entity.getNickName());

		tv_title_middle.setText(entity.getNickName());

		// The level badge shows only when a level is present, with "LV" in front, so "5" becomes
		// "LV5".
		if (!TextUtils.isEmpty(entity.getUserLv())) {
			rl_user_level.setVisibility(View.VISIBLE);
			tv_user_leaval.setText("LV" + entity.getUserLv());
		} else {
			rl_user_level.setVisibility(View.GONE);
		}

		// 1：首席专家，2：高级专家，3：普通专家
		if ("1".equals(entity.getSpecialistLv())) {
			tv_special_leaval.setVisibility(View.VISIBLE);
			tv_special_leaval.setText("首席专家");
			tv_special_leaval.setBackgroundResource(R.drawable.bg_state_yellow);
		} else if ("2".equals(entity.getSpecialistLv())) {
			tv_special_leaval.setVisibility(View.VISIBLE);
			tv_special_leaval.setText("高级专家");
			tv_special_leaval.setBackgroundResource(R.drawable.bg_state_red);
		} else if ("3".equals(entity.getSpecialistLv())) {
			tv_special_leaval.setVisibility(View.VISIBLE);
			tv_special_leaval.setText("普通专家");
			tv_special_leaval.setBackgroundResource(R.drawable.bg_state_blue);
		} else {
			tv_special_leaval.setVisibility(View.GONE);
		}

		tv_motto.setText(entity.getMotto());

		// Each counter shows "0" when its value is null or empty.
		tv_fan_count.setText(TextUtils.isEmpty(entity.getFansCount()) ? "0"
				: entity.getFansCount());
		tv_text_count.setText(TextUtils.isEmpty(entity.getWeiboCount()) ? "0"
				: entity.getWeiboCount());
		tv_read_count.setText(TextUtils.isEmpty(entity.getReadCount()) ? "0"
				: entity.getReadCount());
		tv_support_count.setText(TextUtils.isEmpty(entity.getLikeCount()) ? "0"
				: entity.getLikeCount());

		// 关注
		setFollow();

		// 机构
		setGroup();

	}

	private void setGroup() {
		// With more than four groups the grid shows the first three plus a made-up tile flagged as
		// more, for four tiles in all. Six groups give g0, g1, g2 and more. Four or fewer groups
		// are shown as they are.
		List<GroupEntity> listGroups = new ArrayList<GroupEntity>();

		GroupEntity e = new GroupEntity();
		e.setMore(1);
		e.setgName("更多");

		// With no groups the section is hidden, and the grid adapter keeps whatever data it had
		// before.
		if (entity.getGroupList() != null && entity.getGroupList().size() > 0) {
			rl_all_groups_txt.setVisibility(View.VISIBLE);
			ll_groups.setVisibility(View.VISIBLE);

			if (entity.getGroupList().size() > 4) {
				listGroups.add(entity.getGroupList().get(0));
				listGroups.add(entity.getGroupList().get(1));
				listGroups.add(entity.getGroupList().get(2));
				listGroups.add(e);
			} else {
				listGroups.addAll(entity.getGroupList());
			}

			gridAdapter.setData(listGroups);
		} else {
			rl_all_groups_txt.setVisibility(View.GONE);
			ll_groups.setVisibility(View.GONE);
		}

	}

	private void setFollow() {
		// Only "0" counts as not followed; then the red follow label is shown and the bar is
		// clickable. Any other value, null included, shows the followed label in gray and disables
		// the bar.
		if ("0".equals(entity.getIsFollow())) {
			tv_follow.setText("+关注");
			tv_follow.setTextColor(getResources()
					.getColor(R.color.commen_red));
			rl_follow.setEnabled(true);
		} else {
			tv_follow.setText("已关注");
			tv_follow.setTextColor(getResources().getColor(
					R.color.text_gray2));
			rl_follow.setEnabled(false);
		}
	}

	class GridItemListener implements android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Uses the same more-than-four rule as setGroup, so position 3 is the more tile only
			// in that case. It opens the full group grid for specId. Positions 0 to 2 match
			// getGroupList entries in order, so indexing the list directly is right.
			if (entity != null && entity.getGroupList() != null
					&& entity.getGroupList().size() > 4) {
				if (position == 3) {
					Intent intent = new Intent(mActivity, GroupsGridActivity.class);
					intent.putExtra("specId", specId);
					startActivity(intent);
				} else {
					// isJoin "0" opens the join-verification screen. Any other value opens a group
					// chat with chatType 2, with the group id passed under "userId" and the group
					// logo as its avatar.
					if ("0".equals(entity.getGroupList().get(position)
							.getIsJoin())) {
						Intent intent = new Intent(mActivity,
								GroupVerfyActivity.class);
						intent.putExtra("groupId", entity.getGroupList()
								.get(position).getGroupId());
						startActivity(intent);
					} else {
						Intent intent = new Intent(mActivity, ChatActivity.class);
						intent.putExtra("chatType", 2);
						intent.putExtra("userId",
								entity.getGroupList().get(position).getGroupId());
						intent.putExtra("extra_group_avatar", entity
								.getGroupList().get(position).getgLogo());
						startActivity(intent);
					}
				}
			} else {
				// With four or fewer groups each tile is one group at the same index, and the same
				// join-or-chat rule applies.
				if ("0".equals(entity.getGroupList().get(position).getIsJoin())) {
					Intent intent = new Intent(mActivity, GroupVerfyActivity.class);
					intent.putExtra("groupId", entity.getGroupList().get(position)
							.getGroupId());
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity, ChatActivity.class);
					intent.putExtra("chatType", 2);
					intent.putExtra("userId", entity.getGroupList()
							.get(position).getGroupId());
					intent.putExtra("extra_group_avatar", entity
							.getGroupList().get(position).getgLogo());
					startActivity(intent);
				}
			}
		}

	}

	public class GetWeiboListByOwnerHandler implements ResultHandler<JsonObject> {

		@Override
		public void handleResult(Result<JsonObject> result) {
			if (!mActivity.isFinishing()) {
				// Ends the pull that asked for this page whatever the answer; neither call does
				// anything when that pull is not running.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (result.isSuccess()) {
					if (!TextUtils.isEmpty(result.getData().toString())) {
						JsonResultEntity e = JsonUtil.fromJson(result.getData()
								.toString(), JsonResultEntity.class);
						if (e.getStatus().equals("200")) {
							// The anonymous TypeToken subclass keeps the generic element type so
							// Gson builds SayingEntity objects rather than plain maps.
							Type type = new TypeToken<List<SayingEntity>>() {
							}.getType();
							List<SayingEntity> list = JsonUtil.fromJsonType(
									JsonUtil.toJson(e.getData()), type);

							if (list != null) {
								// Load-more is on only after a full page. Ten rows turn it on and
								// seven or a null list turn it off. If the last page holds exactly
								// ten rows it stays on, and the next empty answer turns it off.
								if (list.size() < PAGE_SIZE) {
									mListView.setPullLoadEnable(false);
								} else {
									mListView.setPullLoadEnable(true);
								}
							} else {
								mListView.setPullLoadEnable(false);
							}

							if (list != null && list.size() > 0) {
								// Offset 0 means the loaded page replaces listData. Any other
								// offset appends the page. An empty or missing first page empties
								// listData; a later one leaves it unchanged.
								if (PAGE_INDEX == 0) {
									listData.clear();
									listData.addAll(list);
									mAdapter.setData(listData);
								} else {
									listData.addAll(list);
									mAdapter.setData(listData);
								}
							} else if (PAGE_INDEX == 0) {
								listData.clear();
								mAdapter.setData(listData);
							}

						} else {
							Toast.makeText(mActivity, e.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// Falls back to a fixed failure text when the result carries no info.
					Toast.makeText(
							mActivity,
							(result != null && !TextUtils.isEmpty(result
									.getInfo())) ? result.getInfo() : "获取数据失败！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public class SupportSayingDataHandler implements ResultHandler<JsonObject> {
		int posi;

		public SupportSayingDataHandler(int position) {
			this.posi = position;
		}

		@Override
		public void handleResult(Result<JsonObject> result) {
			if (!mActivity.isFinishing()) {
				if (result.isSuccess()) {
					if (!TextUtils.isEmpty(result.getData().toString())) {
						JsonResultEntity e = JsonUtil.fromJson(result.getData()
								.toString(), JsonResultEntity.class);
						if (e.getStatus().equals("200")) {
							// Only after the server agrees, the row's like count goes up by one,
							// it is marked liked with "1", and the adapter redraws.
							Toast.makeText(mActivity, "点赞成功", Toast.LENGTH_SHORT)
									.show();
							listData.get(posi).setSupportCount(
									listData.get(posi).getSupportCount() + 1);
							listData.get(posi).setIsLike("1");
							mAdapter.notifyDataSetChanged();

							// 发送CMD到对方
							sendCMDMsg(posi, "support");
						} else {
							Toast.makeText(mActivity, e.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(mActivity, result.getInfo(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public class FavorSayingDataHandler implements ResultHandler<JsonObject> {
		int posi;

		public FavorSayingDataHandler(int position) {
			this.posi = position;
		}

		@Override
		public void handleResult(Result<JsonObject> result) {
			if (!mActivity.isFinishing()) {
				if (result.isSuccess()) {
					if (!TextUtils.isEmpty(result.getData().toString())) {
						JsonResultEntity e = JsonUtil.fromJson(result.getData()
								.toString(), JsonResultEntity.class);
						if (e.getStatus().equals("200")) {
							Toast.makeText(mActivity, "收藏成功", Toast.LENGTH_SHORT)
									.show();
							// On success the row's favourite count goes up by one and isFavorite
							// becomes "1"; failures leave the row unchanged.
							listData.get(posi).setFavoriteCount(
									listData.get(posi).getFavoriteCount() + 1);
							listData.get(posi).setIsFavorite("1");
							mAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(mActivity, e.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(mActivity, result.getInfo(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public class UnFavorSayingDataHandler implements ResultHandler<JsonObject> {
		int posi;

		public UnFavorSayingDataHandler(int position) {
			this.posi = position;
		}

		@Override
		public void handleResult(Result<JsonObject> result) {
			if (!mActivity.isFinishing()) {
				if (result.isSuccess()) {
					if (!TextUtils.isEmpty(result.getData().toString())) {
						JsonResultEntity e = JsonUtil.fromJson(result.getData()
								.toString(), JsonResultEntity.class);
						if (e.getStatus().equals("200")) {
							Toast.makeText(mActivity, "取消收藏成功", Toast.LENGTH_SHORT)
									.show();
							// On success the row's favourite count goes down by one and isFavorite
							// becomes "0".
							listData.get(posi).setFavoriteCount(
									listData.get(posi).getFavoriteCount() - 1);
							listData.get(posi).setIsFavorite("0");
							mAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(mActivity, e.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(mActivity, result.getInfo(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are used, and both request codes read the updated saying from the
		// "SayingEntity" extra.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQ_COMMENT:

				SayingEntity entity = (SayingEntity) data
						.getSerializableExtra("SayingEntity");

				// Copies comment, like, favourite and repost state onto the row opened last, so
				// the list matches what changed on the detail screen. A missing extra leaves the
				// row as it was.
				if (entity != null) {
					listData.get(currentPosi).setCommentCount(
							entity.getCommentCount());

					listData.get(currentPosi)
							.setSupportCount(entity.getSupportCount());

					listData.get(currentPosi).setIsLike(entity.getIsLike());

					listData.get(currentPosi).setFavoriteCount(
							entity.getFavoriteCount());

					listData.get(currentPosi).setIsFavorite(
							entity.getIsFavorite());

					listData.get(currentPosi).setRepostCount(
							entity.getRepostCount());

					mAdapter.notifyDataSetChanged();
				}

				break;
			case REQ_DETAIL:

				SayingEntity e = (SayingEntity) data
						.getSerializableExtra("SayingEntity");
				// Same copy as the comment case, into the row stored in currentPosi.
				if (e != null) {
					listData.get(currentPosi).setCommentCount(
							e.getCommentCount());

					listData.get(currentPosi)
							.setSupportCount(e.getSupportCount());

					listData.get(currentPosi).setIsLike(e.getIsLike());

					listData.get(currentPosi).setFavoriteCount(
							e.getFavoriteCount());

					listData.get(currentPosi).setIsFavorite(e.getIsFavorite());

					listData.get(currentPosi).setRepostCount(
							e.getRepostCount());
					mAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 给帖子作者发送CMD透传消息
	 * 
	 * @param position
	 * @param action
	 */
	private void sendCMDMsg(int position, String action) {
		// Builds a Hyphenate command message whose action is the given string, here "support". It
		// is addressed to the saying's author uid and carries the current user's nickname in
		// "attr_nickname".
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
		String toUsername = listData.get(position).getUid();
		cmdMsg.setTo(toUsername);
		cmdMsg.addBody(cmdBody);
		cmdMsg.setAttribute(
				"attr_nickname",
				MainManager.getInstance().getLoginManager().getCurrentUser()
						.getUserBean().getNickName());
		// No status callback is attached, so the result of the send is not checked here.
		EMClient.getInstance().chatManager().sendMessage(cmdMsg);
	}

	/**
	 * 删除帖子
	 * 
	 * @param position
	 */
	protected void sayingDelete(final int position) {
		// Only the saying's own author gets the confirm dialog. For anyone else the tap does
		// nothing.
		if (listData
				.get(position)
				.getUid()
				.equals(MainManager.getInstance().getLoginManager()
						.getCurrentUser().getUserId())) {

			new EaseAlertDialog(
					mActivity,
					"提示",
					"确定要删除这篇文章 ？",
					new Bundle(),
					new EaseAlertDialog.AlertDialogUser() {
						@Override
						public void onResult(boolean confirmed, Bundle bundle) {
							// The delete request goes out only when the user confirms the dialog.
							if (confirmed) {
								deleteWeibo(position);
							}
						}
					}, true).show();

		}
	}

	protected void deleteWeibo(final int position) {

		MainManager.getInstance().getSayingManager()
				.deleteWeibo(mActivity, listData.get(position).getId(), new ResultHandler<JsonObject>() {
					@Override
					public void handleResult(Result<JsonObject> result) {
						if (!mActivity.isFinishing()) {
							if (result.isSuccess()) {
								if (!TextUtils.isEmpty(result.getData().toString())) {
									JsonResultEntity e = JsonUtil.fromJson(result.getData().toString(),
											JsonResultEntity.class);
									if (e.getStatus().equals("200")) {
										Toast.makeText(mActivity, "删除成功",
												Toast.LENGTH_SHORT).show();
										// Removes by the position captured when the delete was
										// asked for, then redraws. The server's count fields in
										// the header stay as they were until the next profile
										// load.
										listData.remove(position);
										mAdapter.notifyDataSetChanged();

									} else {
										Toast.makeText(mActivity, e.getMsg(),
												Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								Toast.makeText(mActivity, result.getInfo(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}



	/**
	 * 首次进入时显示的引导层
	 */
	private void layerExpertInfo() {
		// The guide layer appears only while the config flag is true. Tapping the confirm button
		// clears the flag, so the layer is not shown again.
		if (ConfigDao.getInstance().getExpertModiIndex()) {
			final View view = LayoutInflater.from(getContext()).inflate(
					R.layout.layout_index,
					null);

			// An empty click listener makes the layer consume taps, so the page underneath gets
			// none while the guide is shown.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			RelativeLayout rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
			rl_bg.setBackgroundResource(R.drawable.bg_expertinfo_index);
			TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
			tv_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConfigDao.getInstance().setExpertModiIndex(false);
					removeLayer(getActivity(), view);
				}
			});

			addLayer(getActivity(), view);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Header and title icons share cases, so add and settings work the same from either bar.
		// Any other registered view falls to default and does nothing here.
		switch (v.getId()) {

		case R.id.iv_head:
			intent = new Intent(mActivity, ModiUserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_add:
		case R.id.iv_title_add:
			intent = new Intent(mActivity, SayingAddActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_set:
		case R.id.iv_title_set:
			intent = new Intent(mActivity, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_fan:
			intent = new Intent(getContext(), ChatContactListActivity.class);
			// The fans entry opens the contact list with "from" set to the string "1".
			intent.putExtra("from", "1");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
