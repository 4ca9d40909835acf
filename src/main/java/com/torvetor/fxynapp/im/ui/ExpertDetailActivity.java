/*
 * Shows a user's profile page. A header holds the avatar, level badges, counters, up to four group
 * tiles and follow/chat buttons, and below it is a paged list of that user's sayings. The profile
 * id arrives as the "specId" extra. initView builds the list, the header and the adapter
 * callbacks, and initData then starts two independent requests: one for the profile and one for
 * the first page of sayings. Each response handler returns early if the activity is finishing,
 * parses a JsonResultEntity, acts only on status "200" and otherwise shows a toast. listData is
 * the shared backing list, which handlers, onActivityResult and deletion change by position before
 * refreshing mAdapter.
 */
package com.torvetor.fxynapp.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.torvetor.fxynapp.home.ui.SayingListFragment;
import com.torvetor.fxynapp.home.ui.SayingNativeDetailActivity;
import com.torvetor.fxynapp.im.adapter.GroupGridAdapter;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.main.utils.Utils;
import com.torvetor.fxynapp.main.widget.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ExpertDetailActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Request codes for SayingNativeDetailActivity. onActivityResult handles both the same way,
	 * copying the returned counters into the row at currentPosi.
	 */
	private static final int REQ_DETAIL = 1004;
	private static final int REQ_COMMENT = 1005;
	
    /**
     * Pull-to-refresh list. The profile header is added as its first row, and the adapter supplies
     * the saying rows.
     */
    private XListView mListView;
    
    private View headerView;
    
    private SayingListAdapter mAdapter;
    
    private ImageView iv_head;
    private TextView tv_name;
    private RelativeLayout rl_user_level;
    private TextView tv_user_leaval;
    private TextView tv_special_leaval;
    private TextView tv_state;
    private TextView tv_motto;
    private TextView tv_fan_count;
    private TextView tv_text_count;
    private TextView tv_read_count;
    private TextView tv_support_count;
    
    private GridView grid_group;
    private GroupGridAdapter gridAdapter;
    
    private ImageView iv_back;
    
    private RelativeLayout rl_title;
    private ImageView iv_title_back;
    private ImageView iv_title_set;
    private TextView tv_title_middle;
    
    private RelativeLayout rl_follow;
    private TextView tv_follow;
    
    private RelativeLayout rl_chat;
    private TextView tv_chat;
    
    /**
     * Backing list for mAdapter, created in initData. Positions passed by the adapter callbacks
     * are used as indices into this list.
     */
    private List<SayingEntity> listData;
    
    /**
     * Id of the profile being shown. When it is empty, initData sends no request and the page
     * stays blank.
     */
    private String specId;
    
    /**
     * Profile from the last successful info request. It is null until that request returns, which
     * is why the click handlers check it first.
     */
    private UserBean entity;
    
    private LinearLayout ll_bottom;
    
    private RelativeLayout rl_all_groups_txt;
    
    private RelativeLayout rl_all_arty_txt;
    
    private LinearLayout ll_groups;
    
    
    /**
     * PAGE_INDEX is the offset sent with each list request, and the list handler also reads it to
     * choose between replacing and appending. onRefresh resets it to 0, and onLoadMore sets it to
     * mAdapter.getCount().
     */
    private  int PAGE_SIZE = 10;
    private  int PAGE_INDEX = 0;
    
    /**
     * Row opened in SayingNativeDetailActivity, kept so onActivityResult can write the returned
     * counters back to that row. It is -1 until a row is opened.
     */
    private int currentPosi = -1;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_detail);
		// Views, adapter and header are created before initData starts requests whose handlers
		// write into them.
		initView();
		initData();
	}
	
    private void initView() {
    	
    	// Read first because the own-profile check below and both requests in initData depend on
    	// it.
    	specId = getIntent().getStringExtra("specId");
    	
    	mListView = (XListView) findViewById(R.id.list_view);
    	// Load-more stays off until a page arrives. GetWeiboListByOwnerHandler enables it only
    	// when a page holds PAGE_SIZE or more items.
    	mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(ixListViewListener);
		
		rl_follow = (RelativeLayout) findViewById(R.id.rl_follow);
		rl_follow.setOnClickListener(this);
		tv_follow = (TextView) findViewById(R.id.tv_follow);
		
		rl_chat = (RelativeLayout) findViewById(R.id.rl_chat);
		rl_chat.setOnClickListener(this);
		tv_chat = (TextView) findViewById(R.id.tv_chat);
		
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
    	iv_title_back.setOnClickListener(this);
    	
		iv_title_set = (ImageView) findViewById(R.id.iv_title_set);
		iv_title_set.setOnClickListener(this);
		
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
    	
		// The follow/chat bar is hidden when the page shows the logged-in user's own profile.
		if(TextUtils.equals(specId, MainManager.getInstance().getLoginManager().getCurrentUser().getUserId()))
			ll_bottom.setVisibility(View.GONE);

		// The adapter reports row actions by position, and each callback resolves that position
		// against listData. The fifth callback slot is passed null.
		mAdapter = new SayingListAdapter(this,
				new SayingListFragment.SayingComment(){

					@Override
					public void sayingComment(int position) {
				
						// Saved before launching so the result can be written back to this same
						// row.
						currentPosi = position;
						
						Intent intent = new Intent(ExpertDetailActivity.this,
								SayingNativeDetailActivity.class);
						intent.putExtra("weiboId", listData.get(position).getId());
						// The comment entry sends from=1 with REQ_COMMENT. The detail entry below
						// sends from=0 with REQ_DETAIL.
						intent.putExtra("from", 1);
						startActivityForResult(intent, REQ_COMMENT);
					}
			
		}, new SayingListFragment.SayingSupport(){

			@Override
			public void sayingSupport(int position) {
					
					support(position);
			}
			
		},
		new SayingListFragment.SayingFavor() {
			
			@Override
			public void sayingFavor(int position) {
				favor(position);
			}
		},
		new SayingListFragment.SayingDetail() {
			
			@Override
			public void sayingDetail(int position) {
				
				currentPosi = position;
				
				Intent intent = new Intent(ExpertDetailActivity.this,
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
		},
		new SayingListFragment.SayingDel() {
			
			@Override
			public void sayingDel(final int position) {
				
				sayingDelete(position);
			}
		});
		mAdapter.setIsShowRight(false);
		mListView.setAdapter(mAdapter);
		// Shows the compact title bar once the header has scrolled more than 120dp above the list
		// top. getTop() of the header is negative by the scrolled distance, so a top of -400px
		// with 120dp equal to 360px shows the bar. When top is 0 or more, the visibility is left
		// as it was.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				int top = headerView.getTop();
				if (top < 0) {
					int h = Math.abs(top);//向上滚动的距离
					Log.d("TAG", "HHHHHH==>" + h);
					if(h > Utils.dip2px(ExpertDetailActivity.this,120.0f)){
						rl_title.setVisibility(View.VISIBLE);
					}else {
						rl_title.setVisibility(View.GONE);
					}
				}
			}
		});
    	initHeader();
    }

    /**
     * Inflates the header layout and stores its views for setUIWithData and setGroup. The header
     * is then added to the list, and its getTop() drives the title-bar logic in the scroll
     * listener.
     */
    private void initHeader() {
		headerView = View.inflate(this, R.layout.layout_expert_detail_head, null);
		iv_back = (ImageView) headerView.findViewById(R.id.iv_back);
    	iv_back.setOnClickListener(this);
		iv_head = (ImageView) headerView.findViewById(R.id.iv_head);
		tv_name = (TextView) headerView.findViewById(R.id.tv_name);
		rl_user_level = (RelativeLayout) headerView.findViewById(R.id.rl_user_level);
		tv_user_leaval = (TextView) headerView.findViewById(R.id.tv_user_leaval);
		tv_special_leaval = (TextView) headerView.findViewById(R.id.tv_special_leaval);
		tv_state = (TextView) headerView.findViewById(R.id.tv_state);
		tv_motto = (TextView) headerView.findViewById(R.id.tv_motto);
		tv_fan_count = (TextView) headerView.findViewById(R.id.tv_fan_count);
		tv_text_count = (TextView) headerView.findViewById(R.id.tv_text_count);
		tv_read_count = (TextView) headerView.findViewById(R.id.tv_read_count);
		tv_support_count = (TextView) headerView.findViewById(R.id.tv_support_count);
		
		rl_all_groups_txt = (RelativeLayout) headerView.findViewById(R.id.rl_all_groups_txt);
		ll_groups = (LinearLayout) headerView.findViewById(R.id.ll_groups);
		
		grid_group = (GridView) headerView.findViewById(R.id.grid_group);
				
		gridAdapter = new GroupGridAdapter(this);
		
		grid_group.setAdapter(gridAdapter);
		// Tile clicks are mapped back to entity's group list by GridItemListener, which depends on
		// the tile order that setGroup builds.
		grid_group.setOnItemClickListener(new GridItemListener());
		rl_all_arty_txt = (RelativeLayout) headerView.findViewById(R.id.rl_all_arty_txt);
		
		mListView.addHeaderView(headerView);
    }
    
    
    /**
     * The two requests run independently, and their handlers may finish in either order.
     */
    private void initData() {
		listData = new ArrayList<SayingEntity>();
		if(!TextUtils.isEmpty(specId)){
			getSpecialistInfo(false);
			getWeiboListByOwner(PAGE_INDEX, PAGE_SIZE);
		}	
	}
    
    private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {

		// Both the list and the profile are reloaded, and the list handler ends the refresh
		// animation. With no sayings loaded, passing true makes the profile handler end it too.
		@Override
		public void onRefresh() {
			PAGE_INDEX = 0;
			if(listData.size()>0){
				getWeiboListByOwner(PAGE_INDEX, PAGE_SIZE);
				getSpecialistInfo(false);
			}else{
				getWeiboListByOwner(PAGE_INDEX, PAGE_SIZE);
				getSpecialistInfo(true);
			}
		}
		
	
		@Override
		public void onLoadMore() {
			// A nonzero index makes the handler append the page. If the adapter is empty, the
			// index is 0 and the result replaces the list instead.
			PAGE_INDEX = mAdapter.getCount();
			getWeiboListByOwner(PAGE_INDEX, PAGE_SIZE);
		}
	};

	/**
	 * Sends a like for the row's saying id. The handler keeps the position so it can update that
	 * same row when the response arrives.
	 */
	private void support(int position) {
		MainManager
				.getInstance()
				.getSayingManager()
				.sayingSupport(this, listData.get(position).getId(),
						new SupportSayingDataHandler(position));
	}
	
	/**
	 * Sends a favorite request for the row's saying id. The position is kept for the local update.
	 */
	private void favor(int position) {
		MainManager
				.getInstance()
				.getSayingManager()
				.sayingFavor(this, listData.get(position).getId(),
						new FavorSayingDataHandler(position));
	}
	
	/**
	 * Sends an unfavorite request for the row's saying id. The position is kept for the local
	 * update.
	 */
	private void unFavor(int position) {
		MainManager
				.getInstance()
				.getSayingManager()
				.UnSayingFavor(this, listData.get(position).getId(),
						new UnFavorSayingDataHandler(position));
	}
	
	
	/**
	 * On status "200", applies the favorite locally without reloading. The row's favorite count
	 * goes up by one (4 becomes 5) and its flag becomes "1", then the adapter redraws.
	 */
	public  class FavorSayingDataHandler implements ResultHandler<JsonObject>{

		int posi;
		
		public FavorSayingDataHandler(int position) {
			posi = position;
		}
		
		@Override
		public void handleResult(Result<JsonObject> result) {
			if (isFinishing()) {
				return;
			}
			if (result.isSuccess()) {
				// An empty payload string ends handling without any message.
				if (!TextUtils.isEmpty(result.getData().toString())) {
					JsonResultEntity e = JsonUtil.fromJson(result.getData()
							.toString(), JsonResultEntity.class);
					if(e.getStatus().equals("200")){
						
						Toast.makeText(ExpertDetailActivity.this,"收藏成功", Toast.LENGTH_SHORT).show();
						
						listData.get(posi).setFavoriteCount(listData.get(posi).getFavoriteCount()+1);
						listData.get(posi).setIsFavorite("1");
						
						mAdapter.notifyDataSetChanged();
						
					}else {
						Toast.makeText(ExpertDetailActivity.this, e.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(ExpertDetailActivity.this, result.getInfo(),Toast.LENGTH_SHORT).show();
			}
		
		}
	  
	}
	
	/**
	 * Counterpart of the favorite handler. The count goes down by one (5 becomes 4) and the flag
	 * becomes "0".
	 */
	public  class UnFavorSayingDataHandler implements ResultHandler<JsonObject>{

		int posi;
		
		public UnFavorSayingDataHandler(int position) {
			posi = position;
		}
		
		@Override
		public void handleResult(Result<JsonObject> result) {
			if (isFinishing()) {
				return;
			}
			if (result.isSuccess()) {
				if (!TextUtils.isEmpty(result.getData().toString())) {
					JsonResultEntity e = JsonUtil.fromJson(result.getData()
							.toString(), JsonResultEntity.class);
					if(e.getStatus().equals("200")){
						
						Toast.makeText(ExpertDetailActivity.this,"取消收藏成功", Toast.LENGTH_SHORT).show();
						
						listData.get(posi).setFavoriteCount(listData.get(posi).getFavoriteCount()-1);
						listData.get(posi).setIsFavorite("0");
						
						mAdapter.notifyDataSetChanged();
						
					}else {
						Toast.makeText(ExpertDetailActivity.this, e.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(ExpertDetailActivity.this, result.getInfo(),Toast.LENGTH_SHORT).show();
			}
		
		}
	  
	}
	
	/**
	 * On status "200", adds one to the row's like count and sets its like flag to "1". It then
	 * sends a "support" command message to the saying's author through sendCMDMsg.
	 */
	public  class SupportSayingDataHandler implements ResultHandler<JsonObject>{

		int posi;
		
		public SupportSayingDataHandler(int position) {
			posi = position;
		}
		
		@Override
		public void handleResult(Result<JsonObject> result) {
			if (isFinishing()) {
				return;
			}
			if (result.isSuccess()) {
				if (!TextUtils.isEmpty(result.getData().toString())) {
					JsonResultEntity e = JsonUtil.fromJson(result.getData()
							.toString(), JsonResultEntity.class);
					if(e.getStatus().equals("200")){
						
						Toast.makeText(ExpertDetailActivity.this,"点赞成功", Toast.LENGTH_SHORT).show();
						
						listData.get(posi).setSupportCount(listData.get(posi).getSupportCount()+1);
						listData.get(posi).setIsLike("1");
						
						mAdapter.notifyDataSetChanged();
						//发送相应的cmd消息
						sendCMDMsg(posi,"support");
					}else {
						Toast.makeText(ExpertDetailActivity.this, e.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(ExpertDetailActivity.this, result.getInfo(),Toast.LENGTH_SHORT).show();
			}
		
		}
	  
	}

	
	/**
	 * onlyInfo tells the handler to stop the refresh animation. onRefresh passes true only when
	 * listData is empty.
	 */
	private void getSpecialistInfo(boolean onlyInfo) {
		MainManager
				.getInstance()
				.getUserManager()
				.getSpecialistInfo(this,specId,
						new GetSpecialistInfoHandler(onlyInfo));
	}
	
	/**
	 * Parses the profile into entity and fills the header through setUIWithData.
	 */
	public class GetSpecialistInfoHandler implements ResultHandler<JsonObject> {
		
		private  boolean onlyInfo;
		
		
		public GetSpecialistInfoHandler(boolean onlyInfo) {
			super();
			this.onlyInfo = onlyInfo;
		}

		@Override
		public void handleResult(Result<JsonObject> result) {
			if (isFinishing()) {
				return;
			}
			// Runs before the success check, so the animation also stops when the request fails.
			if(onlyInfo)
				mListView.stopRefresh();
			if (result.isSuccess()) {
				if (!TextUtils.isEmpty(result.getData().toString())) {
					JsonResultEntity e = JsonUtil.fromJsonType(
							JsonUtil.toJson(result.getData()),
							JsonResultEntity.class);
					if (e.getStatus().equals("200")) {
						
						// The data part is serialized again and parsed as a UserBean. If that
						// parse gives null, entity becomes null and the header keeps its previous
						// content.
						entity = JsonUtil
								.fromJsonType(
										JsonUtil.toJson(e.getData()),
										UserBean.class);
						
						if (entity != null) {
							setUIWithData();
						}
					}else {
						Toast.makeText(ExpertDetailActivity.this,e.getMsg(),Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(ExpertDetailActivity.this, result.getInfo(),Toast.LENGTH_SHORT).show();
			}
		}
	}
    
	
	/**
	 * Requests one page of the owner's sayings starting at pageIndex. The handler decides between
	 * replace and append from the PAGE_INDEX field, not from this argument.
	 */
	protected void getWeiboListByOwner(int pageIndex,int pageSize) {
		MainManager
				.getInstance()
				.getSayingManager()
				.getWeiboListByOwner(this,specId, pageIndex, pageSize,
						new GetWeiboListByOwnerHandler());
	}
	
	
	/**
	 * Handles every list page, whether it comes from the first load, a refresh or load-more.
	 */
	public class GetWeiboListByOwnerHandler implements
	ResultHandler<JsonObject> {
		@Override
		public void handleResult(Result<JsonObject> result) {
			if (isFinishing())
				return;
			// The indicators are stopped before the success check, so they also end on a failure.
			mListView.stopRefresh();
			mListView.stopLoadMore();
			if (result.isSuccess()) {
				if (!TextUtils.isEmpty(result.getData().toString())) {
					JsonResultEntity e = JsonUtil
							.fromJson(result.getData().toString(),JsonResultEntity.class);
					if(e.getStatus().equals("200")){
						
						// A TypeToken is needed so the JSON parses into a List of SayingEntity,
						// since a plain List class would lose the element type.
						Type type = new TypeToken<List<SayingEntity>>() {}.getType();
						
						List<SayingEntity> list = JsonUtil.fromJsonType(
								JsonUtil.toJson(e.getData()), type);
						
						
						/**
						 * 当加载的条目小于 PAGE_SIZE 时 就不让上拉加载更多了
						 */
						if(null != list){
							// For example, 7 items with a PAGE_SIZE of 10 disable load-more, while
							// exactly 10 items enable it even if no further items exist.
							if(list.size() < PAGE_SIZE) 
								mListView.setPullLoadEnable(false);
							else 
								mListView.setPullLoadEnable(true);
						}else{
							mListView.setPullLoadEnable(false);	
						}
						
						// A null page leaves listData and the adapter unchanged. An empty one on a
						// refresh empties the list.
						if(null != list){

							// An index of 0 means a first load or a refresh, so the list contents
							// are replaced. Any other index appends the page to what is already
							// loaded.
							if (PAGE_INDEX == 0) {
								mListView.stopRefresh();
								listData.clear();
								listData.addAll(list);
								mAdapter.setData(listData);
							} else {
								mListView.stopLoadMore();
								listData.addAll(list);
								mAdapter.setData(listData);
							}
						}
						
					}else {
						Toast.makeText(ExpertDetailActivity.this,e.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// Falls back to a fixed message when the result carries no info text.
				Toast.makeText(
						ExpertDetailActivity.this,
						result != null && !TextUtils.isEmpty(result.getInfo()) ? result.getInfo() : "获取数据失败！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	/**
	 * Copies entity into the header and the title bar. It is called only after a successful
	 * profile parse that gives a non-null entity.
	 */
	private void setUIWithData() {
		// The avatar is loaded as a bitmap, with the default avatar drawable shown until it
		// arrives.
		Glide.with(this)
		.load(entity.getAvatar())
		.asBitmap()
		.placeholder(R.drawable.ico_default_avatar)
		.into(iv_head);
		
		tv_name.setText(entity.getNickName());
		tv_title_middle.setText(entity.getNickName());
		
		// An empty user level hides the badge. Otherwise the value is prefixed with "LV", so "3"
		// shows as LV3.
		if(!TextUtils.isEmpty(entity.getUserLv())){
			rl_user_level.setVisibility(View.VISIBLE);
			tv_user_leaval.setText("LV" + entity.getUserLv());
		}else {
			rl_user_level.setVisibility(View.GONE);
		}
		
		// Specialist levels "1", "2" and "3" each pick their own label and background drawable.
		// Any other value, including null, hides the badge.
		if("1".equals(entity.getSpecialistLv())){
			tv_special_leaval.setVisibility(View.VISIBLE);
			tv_special_leaval.setText("首席专家");
			tv_special_leaval.setBackgroundResource(R.drawable.bg_state_yellow);
		}else if("2".equals(entity.getSpecialistLv())){
			tv_special_leaval.setVisibility(View.VISIBLE);
			tv_special_leaval.setText("高级专家");
			tv_special_leaval.setBackgroundResource(R.drawable.bg_state_red);
		}else if("3".equals(entity.getSpecialistLv())){
			tv_special_leaval.setVisibility(View.VISIBLE);
			tv_special_leaval.setText("普通专家");
			tv_special_leaval.setBackgroundResource(R.drawable.bg_state_blue);
		}else {
			tv_special_leaval.setVisibility(View.GONE);
		}
		
		tv_motto.setText(entity.getMotto());
		
		// Counters that are null or empty are shown as "0".
		tv_fan_count.setText(TextUtils.isEmpty(entity.getFansCount()) ? "0" : entity.getFansCount());
		tv_text_count.setText(TextUtils.isEmpty(entity.getWeiboCount()) ? "0" : entity.getWeiboCount());
		tv_read_count.setText(TextUtils.isEmpty(entity.getReadCount()) ? "0" : entity.getReadCount());
		tv_support_count.setText(TextUtils.isEmpty(entity.getLikeCount()) ? "0" : entity.getLikeCount());
		
		setFollow();
		setGroup();
	}
	
	/**
	 * Fills the grid with at most four tiles. With more than four groups, it shows the first three
	 * plus a separate tile marked setMore(1), so 6 groups give groups 0 to 2 and that tile. With
	 * one to four groups, it shows all of them. With none or null, the group section is hidden.
	 */
	private void setGroup() {
		List<GroupEntity> listGroups = new ArrayList<GroupEntity>();
		GroupEntity e = new GroupEntity();
		e.setMore(1);
		e.setgName("更多");
		if(entity.getGroupList() != null && entity.getGroupList().size()>0){
			rl_all_groups_txt.setVisibility(View.VISIBLE);
			ll_groups.setVisibility(View.VISIBLE);
			if(entity.getGroupList().size() > 4){
				listGroups.add(entity.getGroupList().get(0));
				listGroups.add(entity.getGroupList().get(1));
				listGroups.add(entity.getGroupList().get(2));
				listGroups.add(e);
			}else {
				listGroups.addAll(entity.getGroupList());
			}
			gridAdapter.setData(listGroups);
		}else {
			rl_all_groups_txt.setVisibility(View.GONE);
			ll_groups.setVisibility(View.GONE);
		}
	}


	/**
	 * An isFollow of "0" shows the follow label, and any other value, including null, shows the
	 * unfollow label. The text color is the same in both cases.
	 */
	private void setFollow() {
		if("0".equals(entity.getIsFollow())){
			tv_follow.setText("+关注");
			tv_follow.setTextColor(getResources().getColorStateList(R.color.text_color_grey_red));
		}else {
			tv_follow.setText("取消关注");
			tv_follow.setTextColor(getResources().getColorStateList(R.color.text_color_grey_red));
		}
	}

	
	/**
	 * Handles only RESULT_OK. The returned SayingEntity's counters and flags are copied into the
	 * existing row at currentPosi rather than replacing the object.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case REQ_DETAIL://从详情页返回，同步状态
			{
				SayingEntity e = (SayingEntity) data.getSerializableExtra("SayingEntity");
				if (e != null){
					listData.get(currentPosi).setCommentCount(e.getCommentCount());
					listData.get(currentPosi).setSupportCount(e.getSupportCount());
					listData.get(currentPosi).setIsLike(e.getIsLike());
					listData.get(currentPosi).setFavoriteCount(e.getFavoriteCount());
					listData.get(currentPosi).setIsFavorite(e.getIsFavorite());
					listData.get(currentPosi).setRepostCount(e.getRepostCount());
					
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
			case REQ_COMMENT://从评论页返回，同步状态
			{
				SayingEntity e = (SayingEntity) data.getSerializableExtra("SayingEntity");
				if (e != null) {
					listData.get(currentPosi).setCommentCount(e.getCommentCount());
					listData.get(currentPosi).setSupportCount(e.getSupportCount());
					listData.get(currentPosi).setIsLike(e.getIsLike());
					listData.get(currentPosi).setFavoriteCount(e.getFavoriteCount());
					listData.get(currentPosi).setIsFavorite(e.getIsFavorite());
					listData.get(currentPosi).setRepostCount(e.getRepostCount());
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
			}
		}
	}
	
	/**
	 * Builds a Hyphenate command message whose body is the action. It is addressed to the saying
	 * author's uid and carries the current user's nickname as attr_nickname.
	 */
	private void sendCMDMsg(int position,String action) {
		
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
		String toUsername = listData.get(position).getUid();// 发送给某个人
		cmdMsg.setTo(toUsername);
		
		cmdMsg.addBody(cmdBody);
		
		cmdMsg.setAttribute("attr_nickname", MainManager.getInstance().getLoginManager()
				.getCurrentUser().getUserBean().getNickName());
		
		EMClient.getInstance().chatManager().sendMessage(cmdMsg);
	}

	
	/**
	 * Grid positions map straight onto entity's group list because setGroup keeps the same order.
	 * When there are more than four groups, position 3 is the extra tile and opens
	 * GroupsGridActivity for the full list. A group with isJoin "0" opens GroupVerfyActivity, and
	 * any other group opens a group chat with chatType 2 and the group id passed as userId.
	 */
	class GridItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(entity != null && entity.getGroupList() != null && entity.getGroupList().size() > 4){
				if (position == 3) {
					Intent intent = new Intent(ExpertDetailActivity.this,
							GroupsGridActivity.class);
					intent.putExtra("specId", specId);
					startActivity(intent);
				} else {
					if("0".equals(entity.getGroupList().get(position).getIsJoin())){
						Intent intent = new Intent(ExpertDetailActivity.this,
								GroupVerfyActivity.class);
						intent.putExtra("groupId", entity.getGroupList().get(position).getGroupId());
						startActivity(intent);
					}else {
						Intent intent = new Intent(ExpertDetailActivity.this,
								ChatActivity.class);
						intent.putExtra("chatType", 2);
						intent.putExtra("userId",entity.getGroupList().get(position).getGroupId());
						intent.putExtra("extra_group_avatar", entity.getGroupList().get(position).getgLogo());
						startActivity(intent);
					}
				}
		    }else {
		    	if("0".equals(entity.getGroupList().get(position).getIsJoin())){
					Intent intent = new Intent(ExpertDetailActivity.this,
							GroupVerfyActivity.class);
					intent.putExtra("groupId", entity.getGroupList().get(position).getGroupId());
					startActivity(intent);
				}else {
					Intent intent = new Intent(ExpertDetailActivity.this,
							ChatActivity.class);
					intent.putExtra("chatType", 2);
					intent.putExtra("userId",entity.getGroupList().get(position).getGroupId());
					intent.putExtra("extra_group_avatar", entity.getGroupList().get(position).getgLogo());
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * The row is removed from listData only after the server returns status "200". The position is
	 * the one captured when the dialog was shown.
	 */
	protected void deleteWeibo(final int position) {
		MainManager
				.getInstance()
				.getSayingManager()
				.deleteWeibo(this, listData.get(position).getId(),
						new ResultHandler<JsonObject>() {

							@Override
							public void handleResult(
									Result<JsonObject> result) {
								if (isFinishing()) {
									return;
								}
								if (result.isSuccess()) {
									if (!TextUtils.isEmpty(result.getData()
											.toString())) {
										JsonResultEntity e = JsonUtil
												.fromJson(
														result.getData()
																.toString(),
														JsonResultEntity.class);
										if (e.getStatus().equals("200")) {
											
											Toast.makeText(ExpertDetailActivity.this,"删除成功", Toast.LENGTH_SHORT).show();
											listData.remove(position);
											mAdapter.notifyDataSetChanged();
										}else {
											Toast.makeText(ExpertDetailActivity.this, e.getMsg(), Toast.LENGTH_SHORT).show();
										}
									}
								} else {
									Toast.makeText(ExpertDetailActivity.this, result.getInfo(),Toast.LENGTH_SHORT).show();
								}

							}
						});
	}
	
	/**
	 * One click handler serves the header, title bar and bottom bar buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.rl_follow:
			// Follow and unfollow are chosen from the current isFollow flag, and nothing happens
			// before the profile has loaded.
			if(entity != null){
				if("0".equals(entity.getIsFollow())){
					followExpert();
				}else {
					unFollowExpert();
				}
			}
			break;
		case R.id.rl_chat:
			// Private chat is allowed only when isFollow is not "0". The expert's uid is passed as
			// the chat userId, along with the nickname and avatar.
			if(entity != null){
				if("0".equals(entity.getIsFollow())){
					Toast.makeText(this, "关注后才可以私聊",Toast.LENGTH_SHORT).show();
				}else {
					startActivity(new Intent(this, ChatActivity.class).putExtra("nickName", entity.getNickName())
							.putExtra("avatar", entity.getAvatar()).putExtra("userId", entity.getUid()));
				}
			}
			break;
		case R.id.rl_title_bar_left:
			finish();
			break;
						
		}
	}

	/**
	 * On success the flag is set to "1", the button is redrawn, and the
	 * "com.torvetor.superapp.refresh" broadcast is sent for other screens listening for it.
	 */
	private void followExpert() {
		MainManager.getInstance().getUserManager()
				.follow(ExpertDetailActivity.this, entity.getUid(), new ResultHandler<JsonObject>() {
					@Override
					public void handleResult(Result<JsonObject> result) {
						if (isFinishing()) {
							return;
						}
						if (result.isSuccess()) {
							if (!TextUtils.isEmpty(result.getData().toString())) {
								JsonResultEntity e = JsonUtil.fromJson(result
										.getData().toString(), JsonResultEntity.class);
								if(e.getStatus().equals("200")){
									Toast.makeText(ExpertDetailActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
									entity.setIsFollow("1");
									setFollow();
									sendBroadcast(new Intent("com.torvetor.superapp.refresh"));
								}else {
									Toast.makeText(ExpertDetailActivity.this, e.getMsg(), Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(ExpertDetailActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * On status "200", sets isFollow to "0" and redraws the button. It then clears the chat with
	 * the expert through clearConversion before sending the same refresh broadcast that
	 * followExpert sends.
	 */
	private void unFollowExpert() {
		MainManager.getInstance().getUserManager()
				.unFollow(ExpertDetailActivity.this, entity.getUid(), new ResultHandler<JsonObject>() {
					@Override
					public void handleResult(Result<JsonObject> result) {
						if (isFinishing()) {
							return;
						}
						if (result.isSuccess()) {
							if (!TextUtils.isEmpty(result.getData().toString())) {
								JsonResultEntity e = JsonUtil.fromJson(result
										.getData().toString(), JsonResultEntity.class);
								if(e.getStatus().equals("200")){
									Toast.makeText(ExpertDetailActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
									entity.setIsFollow("0");
									setFollow();
									clearConversion(entity.getUid(), "unfollow");
									sendBroadcast(new Intent("com.torvetor.superapp.refresh"));
								}else {
									Toast.makeText(ExpertDetailActivity.this, e.getMsg(), Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(ExpertDetailActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * deleteConversation with true removes the local conversation with this id along with its
	 * messages. A command message carrying the action is then sent to the same id, with the
	 * current user id set as the sender.
	 */
	private void clearConversion(String id, String action) {
		EMClient.getInstance().chatManager().deleteConversation(id, true);
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
		String toUsername = id;// 发送给某个人
		cmdMsg.setTo(toUsername);
		cmdMsg.setFrom(MainManager.getInstance().getLoginManager().getCurrentUser().getUserId());
		cmdMsg.addBody(cmdBody);
		EMClient.getInstance().chatManager().sendMessage(cmdMsg);
	}
	
	/**
	 * Deletion is offered only for sayings whose uid equals the logged-in user's id, and for any
	 * other saying the callback does nothing. deleteWeibo runs only when the dialog is confirmed.
	 */
	protected void sayingDelete(final int position) {
		if(listData.get(position).getUid().equals(MainManager.getInstance().getLoginManager()
				.getCurrentUser().getUserId())){
			new EaseAlertDialog(this, "提示", "确定要删除这篇文章 ？", new Bundle(),
					new EaseAlertDialog.AlertDialogUser() {

						@Override
						public void onResult(boolean confirmed, Bundle bundle) {
							if (confirmed) {
								deleteWeibo(position);
							}
						}
					}, true).show();
		}
	}
	
}
