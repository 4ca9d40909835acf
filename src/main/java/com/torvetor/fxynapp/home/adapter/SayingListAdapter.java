/*
 * Binds a list of SayingEntity posts to rows of a ListView-style list, each showing the author,
 * time, text, media, read count and favorite/comment/support counters. getView recycles rows
 * through ViewHolder and stores the row position as a tag on every clickable child view. The
 * shared click, long-click and no-double-click listeners read that tag back to find the post, then
 * either open an activity directly or call one of the SayingListFragment callbacks, which hold the
 * actual actions. Data is replaced only through setData, which also redraws the list.
 */
package com.torvetor.fxynapp.home.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.hyphenate.easeui.fxynapp.widget.EaseAlertDialog;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.DateUtil;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.home.model.SayingEntity;
import com.torvetor.fxynapp.home.ui.SayingListFragment;
import com.torvetor.fxynapp.im.ui.ChatActivity;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.utils.Utils;
import com.torvetor.fxynapp.main.widget.NineGridChildLayout;
import com.torvetor.fxynapp.main.widget.NoDoubleClickListener;
import com.torvetor.fxynapp.user.ui.ModiUserInfoActivity;

import java.util.List;

public class SayingListAdapter extends BaseAdapter {

	private Context context;
	private Activity activity;
	private List<SayingEntity> list;
	private SayingListFragment.SayingComment mSayingComment;
	private SayingListFragment.SayingSupport mSayingSupport;
	private SayingListFragment.SayingFavor mSayingFavor;
	private SayingListFragment.SayingDetail mSayingDetail;
	private SayingListFragment.Follow mFollow;
	private SayingListFragment.UnSayingFavor mUnSayingFavor;
	private SayingListFragment.SayingDel mSayingDel;
	private boolean isShowRight = true;
	private int page = 0;

	public SayingListAdapter(Context context) {
		this.context = context;
		// The cast requires an Activity context, otherwise construction fails with a
		// ClassCastException. All callbacks stay null with this constructor, so row clicks that
		// reach them would throw.
		this.activity = (Activity) context;
	}

	/**
	 * Takes the seven fragment callbacks the listeners call by position; each row action relies on
	 * its matching callback being non-null.
	 */
	public SayingListAdapter(Context context, SayingListFragment.SayingComment mSayingComment, SayingListFragment.SayingSupport mSayingSupport, SayingListFragment.SayingFavor mSayingFavor,
			SayingListFragment.SayingDetail mSayingDetail, SayingListFragment.Follow mFollow, SayingListFragment.UnSayingFavor mUnSayingFavor, SayingListFragment.SayingDel mSayingDel) {
		this.context = context;
		this.activity = (Activity) context;
		this.mSayingComment = mSayingComment;
		this.mSayingSupport = mSayingSupport;
		this.mSayingFavor = mSayingFavor;
		this.mSayingDetail = mSayingDetail;
		this.mFollow = mFollow;
		this.mUnSayingFavor = mUnSayingFavor;
		this.mSayingDel = mSayingDel;

	}

	public void setData(List<SayingEntity> list) {
		// Keeps the caller's list reference, so the listeners index into whatever list was set
		// last.
		this.list = list;
		notifyDataSetChanged();
	}

	public void setIsShowRight(boolean isShowRight) {
		this.isShowRight = isShowRight;
	}

	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public int getCount() {
		// A null list, before setData is first called, yields an empty list instead of a crash.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the SayingEntity; callers must index list on their own.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with a null parent means the row root's layout params from XML are not
			// applied by the inflater.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_saying_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Skips the avatar load while the activity is finishing, so Glide is not started against
		// an activity on its way out.
		if (!activity.isFinishing()) {
			Glide.with(activity)
			.load(list.get(position).getAvatar()).asBitmap().placeholder(R.drawable.ico_default_avatar).into(holder.iv_head);
		}

		// Tags are keyed by each view's own id and rewritten on every bind, because recycled rows
		// would otherwise keep a stale position from an earlier item.
		holder.iv_head.setTag(R.id.iv_head, position);
		holder.iv_head.setOnClickListener(new Listener());
		holder.tv_name.setText(list.get(position).getfNickName());
		holder.tv_name.setTag(R.id.tv_name, position);
		holder.tv_name.setOnClickListener(new Listener());
		// createTime must be a numeric string; a non-number makes parseLong throw and breaks the
		// bind.
		holder.tv_time.setText(DateUtil.calendarToPostMMDDHHMM(Long.parseLong(list.get(position).getCreateTime())));
		holder.tv_collect.setText(list.get(position).getFavoriteCount() + "");
		holder.tv_comment.setText(list.get(position).getCommentCount() + "");
		holder.tv_liked.setText(list.get(position).getSupportCount() + "");
		// Only the exact string "0" counts as not favorited; null or any other value shows the
		// green favorited icon and color.
		if ("0".equals(list.get(position).getIsFavorite())) {
			Drawable img = context.getResources().getDrawable(R.drawable.profile_favorite);
			// setCompoundDrawables draws nothing unless the drawable has bounds, hence the
			// explicit bounds from its intrinsic minimum size.
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			holder.tv_collect.setCompoundDrawables(img, null, null, null);
			holder.tv_collect.setTextColor(context.getResources().getColor(R.color.gray4));
		} else {
			Drawable img = context.getResources().getDrawable(R.drawable.profile_favorited);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			holder.tv_collect.setCompoundDrawables(img, null, null, null);
			holder.tv_collect.setTextColor(context.getResources().getColor(R.color.common_text_color_green));
		}
		// Same "0" rule as the favorite state, here choosing the support icon and color.
		if ("0".equals(list.get(position).getIsLike())) {
			Drawable img = context.getResources().getDrawable(R.drawable.ico_support);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			holder.tv_liked.setCompoundDrawables(img, null, null, null);
			holder.tv_liked.setTextColor(context.getResources().getColor(R.color.gray4));
		} else {
			Drawable img = context.getResources().getDrawable(R.drawable.ico_supported);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			holder.tv_liked.setCompoundDrawables(img, null, null, null);
			holder.tv_liked.setTextColor(context.getResources().getColor(R.color.common_text_color_green));
		}
		//分析多媒体
		holder.tv_content.setText(list.get(position).getContent());
		// Media layout has three cases: pictures plus video show the grid and a text video link;
		// pictures only show just the grid; no pictures but a video show the thumbnail block
		// rl_video.
		if(list.get(position).getPictureLlist() != null && list.get(position).getPictureLlist().size() > 0) {
			holder.layout_nine_grid.setVisibility(View.VISIBLE);
			holder.layout_nine_grid.setUrlList(list.get(position).getPictureLlist());
			// With a picture grid present the video is reached through the text link instead of a
			// second image block.
			if(!TextUtils.isEmpty(list.get(position).getVideoPath())) {
				holder.rl_video.setVisibility(View.GONE);
				holder.tv_video_link.setVisibility(View.VISIBLE);
				holder.tv_video_link.setTag(R.id.tv_video_link, position);
				holder.tv_video_link.setOnClickListener(new Listener());
			} else {
				holder.tv_content.setText(list.get(position).getContent());
				holder.rl_video.setVisibility(View.GONE);
				holder.tv_video_link.setVisibility(View.GONE);
			}
				
		} else {
			holder.layout_nine_grid.setVisibility(View.GONE);
			holder.tv_content.setText(list.get(position).getContent());
			// Without pictures the video thumbnail fills the media slot and is itself the click
			// target.
			if(!TextUtils.isEmpty(list.get(position).getVideoPath())) {
				holder.rl_video.setVisibility(View.VISIBLE);
				Glide.with(activity)
				.load(list.get(position).getVideoImgPath()).asBitmap().placeholder(R.drawable.default_img).into(holder.iv_video);
				holder.rl_video.setTag(R.id.rl_video, position);
				holder.rl_video.setOnClickListener(new Listener());
				holder.tv_video_link.setVisibility(View.GONE);
			} else {
				holder.rl_video.setVisibility(View.GONE);
				holder.tv_video_link.setVisibility(View.GONE);
			}
		}
		// readCount must be empty or an integer string; for example "12345" exceeds 9999 and shows
		// the capped "9999+", while "87" is shown as is.
		if(TextUtils.isEmpty(list.get(position).getReadCount())) {
			holder.tv_read.setText("阅读：0");
		} else if (Integer.parseInt(list.get(position).getReadCount()) > 9999) {
			holder.tv_read.setText("阅读：9999+");
		} else {
			holder.tv_read.setText("阅读：" + list.get(position).getReadCount());
		}

		// State, recommend and right-hand labels are hidden for every row, so their click cases
		// below are not wired from this bind.
		holder.tv_state.setVisibility(View.GONE);

		holder.tv_recommend.setVisibility(View.GONE);

		holder.tv_right.setVisibility(View.GONE);
		holder.ll_item.setTag(R.id.ll_item, position);
		holder.ll_item.setOnClickListener(new Listener());
		holder.ll_item.setTag(R.id.ll_item, position);
		// A long press on the row body goes to the delete callback; the short click on the same
		// view opens details.
		holder.ll_item.setOnLongClickListener(new LongClickLstener());
		holder.rl_collect.setTag(R.id.rl_collect, position);
		// Favorite and support toggles go through NoDoubleClickListener rather than the plain
		// Listener.
		holder.rl_collect.setOnClickListener(new NoDoubleListener());
		holder.rl_comment.setTag(R.id.rl_comment, position);
		holder.rl_comment.setOnClickListener(new Listener());
		holder.rl_liked.setTag(R.id.rl_liked, position);
		holder.rl_liked.setOnClickListener(new NoDoubleListener());

		return convertView;
	}

	/**
	 * Caches child view lookups once per inflated row so rebinding a recycled row avoids repeated
	 * findViewById calls.
	 */
	class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_state;
		TextView tv_time;
		TextView tv_content;
		TextView tv_right;
		TextView tv_recommend;
		NineGridChildLayout layout_nine_grid;
		TextView tv_read;
		RelativeLayout rl_collect;
		TextView tv_collect;
		RelativeLayout rl_comment;
		TextView tv_comment;
		RelativeLayout rl_liked;
		TextView tv_liked;
		LinearLayout ll_item;
		RelativeLayout rl_video;
		TextView tv_video_link;
		ImageView iv_video;

		public ViewHolder(View view) {
			iv_head = (ImageView) view.findViewById(R.id.iv_head);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_state = (TextView) view.findViewById(R.id.tv_state);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_content = (TextView) view.findViewById(R.id.tv_content);
			// Content text is made non-selectable so taps on it are not treated as text selection.
			tv_content.setTextIsSelectable(false);
			tv_right = (TextView) view.findViewById(R.id.tv_right);
			tv_recommend = (TextView) view.findViewById(R.id.tv_recommend);
			layout_nine_grid = (NineGridChildLayout) view.findViewById(R.id.layout_nine_grid);
			// The nine-grid layout is handed the context before setUrlList is ever called on it in
			// getView.
			layout_nine_grid.setContext(context);
			tv_read = (TextView) view.findViewById(R.id.tv_read);
			rl_collect = (RelativeLayout) view.findViewById(R.id.rl_collect);
			tv_collect = (TextView) view.findViewById(R.id.tv_collect);
			rl_comment = (RelativeLayout) view.findViewById(R.id.rl_comment);
			tv_comment = (TextView) view.findViewById(R.id.tv_comment);
			rl_liked = (RelativeLayout) view.findViewById(R.id.rl_liked);
			tv_liked = (TextView) view.findViewById(R.id.tv_liked);
			ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
			rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
			tv_video_link = (TextView) view.findViewById(R.id.tv_video_link);
			iv_video = (ImageView) view.findViewById(R.id.iv_video);
		}
	}

	/**
	 * One handler for all plain clicks, dispatched on the clicked view's id; each case reads the
	 * position from the tag stored under that same id.
	 */
	public class Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_head:
				// The post's uid is compared with the logged-in user's id; uid must be non-null or
				// equals throws.
				if(list.get((Integer)v.getTag(R.id.iv_head)).getUid()
						.equals(MainManager.getInstance().getLoginManager()
								.getCurrentUser().getUserId())) {
					// For the user's own post the profile screen opens with no extras; other
					// authors get nickName, avatar and userId passed along.
					context.startActivity(new Intent(context, ModiUserInfoActivity.class));
				} else {
					context.startActivity(new Intent(context, ModiUserInfoActivity.class)
						.putExtra("nickName", list.get((Integer)v.getTag(R.id.iv_head)).getfNickName())
						.putExtra("avatar", list.get((Integer)v.getTag(R.id.iv_head)).getAvatar())
							.putExtra("userId", list.get((Integer)v.getTag(R.id.iv_head)).getUid()));
				}
				break;
			case R.id.tv_name:
				if(list.get((Integer)v.getTag(R.id.tv_name)).getUid()
						.equals(MainManager.getInstance().getLoginManager()
								.getCurrentUser().getUserId())) {
					context.startActivity(new Intent(context, ModiUserInfoActivity.class));
				} else {
					context.startActivity(new Intent(context, ModiUserInfoActivity.class)
						.putExtra("nickName", list.get((Integer)v.getTag(R.id.tv_name)).getfNickName())
						.putExtra("avatar", list.get((Integer)v.getTag(R.id.tv_name)).getAvatar())
						.putExtra("userId", list.get((Integer)v.getTag(R.id.tv_name)).getUid()));
				}
				break;
			case R.id.rl_video:
				showVideo(list.get((Integer)v.getTag(R.id.rl_video)).getVideoPath());
				
				break;
			case R.id.tv_recommend:
				updateRecommend(list.get((Integer) v.getTag(R.id.tv_recommend)).getId());
				break;
			case R.id.ll_item:
				// Opening details is delegated entirely to the fragment callback with the row
				// position.
				mSayingDetail.sayingDetail((Integer) v.getTag(R.id.ll_item));
				break;
			case R.id.tv_right:
				// Only "0" counts as not followed and triggers the follow callback; any other
				// value opens a chat with that author instead.
				if ("0".equals(list.get((Integer) v.getTag(R.id.tv_right)).getIsFollow())) {
					mFollow.follow((Integer) v.getTag(R.id.tv_right));
				} else {
					context.startActivity(new Intent(context, ChatActivity.class)
						.putExtra("nickName", list.get((Integer)v.getTag(R.id.tv_right)).getfNickName())
						.putExtra("avatar", list.get((Integer)v.getTag(R.id.tv_right)).getAvatar())
						.putExtra("userId", list.get((Integer)v.getTag(R.id.tv_right)).getUid()));
				}
				break;
			case R.id.tv_video_link:
				showVideo(list.get((Integer)v.getTag(R.id.tv_video_link)).getVideoPath());
				break;
			case R.id.rl_comment:
				mSayingComment.sayingComment((Integer) v.getTag(R.id.rl_comment));
				break;
			default:
				break;
			}

		}

	}
	
	/**
	 * Returning true consumes the long press, so the row's normal click does not also fire after a
	 * delete request.
	 */
	private class LongClickLstener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			switch(v.getId()) {
			case R.id.ll_item:
				mSayingDel.sayingDel((Integer) v.getTag(R.id.ll_item));
				break;
			default:
				break;
				
			}
			
			return true;
		}
		
	}
	
	private class NoDoubleListener extends NoDoubleClickListener {

		@Override
		public void onNoDoubleClick(View v) {
			switch(v.getId()) {
			case R.id.rl_collect:
				// Acts as a toggle: "0" asks the fragment to favorite, anything else asks it to
				// unfavorite.
				if ("0".equals(list.get((Integer) v.getTag(R.id.rl_collect)).getIsFavorite())) {
					mSayingFavor.sayingFavor((Integer) v.getTag(R.id.rl_collect));
				} else {
					mUnSayingFavor.unSayingFavor((Integer) v.getTag(R.id.rl_collect));
				}
				break;
			case R.id.rl_liked:
				// Support works one way only; an already supported post just shows a toast instead
				// of calling a callback.
				if ("0".equals(list.get((Integer) v.getTag(R.id.rl_liked)).getIsLike())) {
					mSayingSupport.sayingSupport((Integer) v.getTag(R.id.rl_liked));
				} else {
					Toast.makeText(context, "亲，您已经支持过我了！", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * Sends a recommend request for the given post id through the saying manager and reports the
	 * outcome in a toast.
	 */
	private void updateRecommend(String weiboId) {
		MainManager.getInstance().getSayingManager()
				.updateRecommend(context, weiboId, new ResultHandler<JsonObject>() {
					
					@Override
					public void handleResult(Result<JsonObject> result) {
						// Skips all toasts once the activity is finishing.
						if (!activity.isFinishing()) {
							if (result.isSuccess()) {
								// A successful result with empty data produces no feedback at all;
								// otherwise its data is parsed as a JsonResultEntity.
								if (!TextUtils.isEmpty(result.getData().toString())) {
									JsonResultEntity e = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
									// Only status "200" counts as success; any other status shows
									// the server's msg text.
									if (e.getStatus().equals("200")) {
										Toast.makeText(activity, "推荐成功，请到推荐列表查看", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(activity, e.getMsg(), Toast.LENGTH_SHORT).show();
									}
								}
								
							} else {
								// A failed request shows the Result's info text instead of parsing
								// any data.
								Toast.makeText(activity, result.getInfo(), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}
	
	/**
	 * 带超链接的TextView
	 * 
	 * @param view
	 * @param txt
	 * @param currentStr
	 * @param position
	 */
	public void setTV(TextView view, String txt, String currentStr, final int position) { // 设置部分文字点击事件,下方为设置部分文件颜色
		// Both offsets stay 0 when currentStr is absent, so the clickable span becomes empty and
		// the icon lands on the first two characters.
		int start = 0;
		int end = 0;
		SpannableStringBuilder style = new SpannableStringBuilder(txt);
		if (txt.contains(currentStr)) {
			// Example: txt "watch video now" with currentStr "video" gives start 6 and end 11,
			// making only "video" clickable.
			start = txt.indexOf(currentStr);
			end = start + currentStr.length();
		}
		style.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				// Same network checks and confirmation flow as showVideo, but the path is read
				// from the post at the captured position when tapped.
				if (Utils.currentNetState(context)) {
					if(Utils.currentNettype(context)) {
						Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(list.get(position).getVideoPath()));
						context.startActivity(intent);
					} else {
						new EaseAlertDialog(context, "提示", "移动网络下播放会消耗较多流量，确定播放？", new Bundle(), new EaseAlertDialog.AlertDialogUser() {
							
							@Override
							public void onResult(boolean confirmed, Bundle bundle) {
								if(confirmed) {
									Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(list.get(position).getVideoPath()));
									context.startActivity(intent);
								}
								
							}
						}, true).show();
					}
				} else {
					Toast.makeText(context, "网络不可用，请检查", Toast.LENGTH_SHORT).show();
				}

			}

			@SuppressLint("ResourceAsColor")
			@Override
			public void updateDrawState(TextPaint ds) {
				// After the default link styling, the color is overridden to blue and the
				// underline turned off.
				super.updateDrawState(ds);
				ds.setColor(context.getResources().getColor(R.color.blue));
				ds.setUnderlineText(false);
			}
		}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The bitmap is decoded again on every call, not cached.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_video_little);
		ImageSpan imgSpan = new ImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_BASELINE);
		// The image span covers two characters from start and replaces how they are drawn, e.g.
		// "vi" at 6–8 above; txt must have at least start+2 characters or setSpan throws.
		style.setSpan(imgSpan, start, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(style);
	}
	
	/**
	 * Opens the video URL with an ACTION_VIEW intent so another installed app plays it.
	 */
	private void showVideo(final String path) {
		// With no network according to Utils.currentNetState, only a toast is shown and nothing
		// opens.
		if (Utils.currentNetState(context)) {
			// When Utils.currentNettype reports true the video opens at once; otherwise a dialog
			// warning about mobile data use asks first.
			if(Utils.currentNettype(context)) {
				Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(path));
				context.startActivity(intent);
			} else {
				new EaseAlertDialog(context, "提示", "移动网络下播放会消耗较多流量，确定播放？", new Bundle(), new EaseAlertDialog.AlertDialogUser() {
					
					@Override
					public void onResult(boolean confirmed, Bundle bundle) {
						// Only a confirmed dialog opens the video; cancelling does nothing.
						if(confirmed) {
							Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(path));
							context.startActivity(intent);
						}
						
					}
				}, true).show();
			}
		} else {
			Toast.makeText(context, "网络不可用，请检查", Toast.LENGTH_SHORT).show();
		}
	}
}
