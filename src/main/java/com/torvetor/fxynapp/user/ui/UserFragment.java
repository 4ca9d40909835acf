/*
 * Shows the signed-in user's avatar and nickname, and routes taps on its menu rows to other
 * screens, the dialer, a help web page or a share sheet. onCreateView inflates the layout and
 * wires each row to the fragment's single onClick, which switches on the view id. onResume reloads
 * the avatar through Glide and the nickname from the current user bean each time the fragment
 * resumes, so a name saved in another screen appears on return. Two overlay guides, chained
 * through ConfigDao flags, are added with addLayer and removed when confirmed. Sharing copies a
 * bundled asset into app storage, inserts it into the system gallery and sends the resulting
 * content Uri through a chooser.
 */
package com.torvetor.fxynapp.user.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.home.ui.FavorSayingActivity;
import com.torvetor.fxynapp.home.ui.MapActivity;
import com.torvetor.fxynapp.im.ui.ChatContactListActivity;
import com.torvetor.fxynapp.im.ui.MyGroupListActivity;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.main.ui.BaseFragment;
import com.torvetor.fxynapp.main.widget.RoundImageView;
import com.torvetor.fxynapp.zft.BlankActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UserFragment extends BaseFragment implements View.OnClickListener {
	private RoundImageView userImage;// 头像
	private TextView userNameView;// 名字
	private RelativeLayout rl_group;// 群组入口
	private RelativeLayout rl_follow;// 通讯录
	private RelativeLayout rl_set;// 设置
	private RelativeLayout rl_tel;// 拨打电话
	private RelativeLayout rl_favorite;// 收藏
	private RelativeLayout rl_apply_expert;// 申请专家
	/**
	 * These rows carry no inline label: the service row only shows a toast, and the help, supplier
	 * and share rows are handled in onClick by their view ids.
	 */
	private RelativeLayout rl_server;
	private RelativeLayout rl_help;
	private RelativeLayout rl_supply;
	private RelativeLayout rl_share;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params on the root of fragment_user are not
		// applied against the container.
		View mainView = inflater.inflate(R.layout.fragment_user, null);
		initView(mainView);
		return mainView;
	}

	/**
	 * CutPasteId is suppressed because of the long run of findViewById calls. Each call here uses
	 * a distinct id.
	 */
	@SuppressLint("CutPasteId")
	private void initView(View mainView) {
		userImage = (RoundImageView) mainView.findViewById(R.id.userRoundImage);// 头像
		userImage.setOnClickListener(this);
		userNameView = (TextView) mainView.findViewById(R.id.user_name);// 名字
		rl_favorite = (RelativeLayout) mainView.findViewById(R.id.rl_favorite);// 收藏
		rl_favorite.setOnClickListener(this);
		rl_apply_expert = (RelativeLayout) mainView.findViewById(R.id.rl_apply_expert);// 申请专家
		rl_apply_expert.setOnClickListener(this);
		rl_server = (RelativeLayout) mainView.findViewById(R.id.rl_server);// 我的服务
		rl_server.setOnClickListener(this);
		rl_set = (RelativeLayout) mainView.findViewById(R.id.rl_set);// 设置
		rl_set.setOnClickListener(this);
		rl_group = (RelativeLayout) mainView.findViewById(R.id.rl_group);// 群组
		rl_group.setOnClickListener(this);
		rl_follow= (RelativeLayout) mainView.findViewById(R.id.rl_follow);// 通讯录
		rl_follow.setOnClickListener(this);
		rl_tel= (RelativeLayout) mainView.findViewById(R.id.rl_tel);// 拨打电话
		rl_tel.setOnClickListener(this);
		rl_help= (RelativeLayout) mainView.findViewById(R.id.rl_help);// 帮助中心
		rl_help.setOnClickListener(this);
		rl_supply= (RelativeLayout) mainView.findViewById(R.id.rl_supply);// 供应商
		rl_supply.setOnClickListener(this);
		rl_share= (RelativeLayout) mainView.findViewById(R.id.rl_share);// 分享
		rl_share.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped while the host activity is finishing, so no image load or text update is started
		// for a closing screen.
		if (!mActivity.isFinishing()) {
			// The avatar URL comes from the current user each time, and the placeholder is shown
			// until the bitmap arrives.
			Glide.with(mActivity)
					.load(MainManager.getInstance().getLoginManager().getCurrentUser().getAvatarUrl()).asBitmap()
					.placeholder(R.drawable.ico_default_avatar).into(userImage);
			userNameView.setText(MainManager.getInstance().getLoginManager()
					.getCurrentUser().getUserBean().getNickName());
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	private void layerModiInfo() {
		// Each guide is shown while its ConfigDao flag is true, and confirming it clears the flag.
		// If the first flag is already false, control falls straight through to the apply-expert
		// guide. The two guides therefore appear in order, one at a time.
		if (ConfigDao.getInstance().getModiInfoIndex()) {
			final View view = LayoutInflater.from(getContext())
					.inflate(R.layout.layout_index, null);
			// 拦截点击，避免穿透到下层
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			RelativeLayout rl_bg = (RelativeLayout) view
					.findViewById(R.id.rl_bg);
			rl_bg.setBackgroundResource(R.drawable.bg_info_index);
			TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
			tv_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is cleared before the layer is removed, so the next layerModiInfo
					// call skips straight to layerApplyExpert.
					ConfigDao.getInstance().setModiInfoIndex(false);
					removeLayer(getActivity(), view);
					layerApplyExpert();
				}
			});
			addLayer(getActivity(), view);

		} else {
			layerApplyExpert();
		}
	}

	private void layerApplyExpert() {
		if (ConfigDao.getInstance().getApplyExpertIndex()) {
			final View view = LayoutInflater.from(getContext())
					.inflate(R.layout.layout_index, null);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			RelativeLayout rl_bg = (RelativeLayout) view
					.findViewById(R.id.rl_bg);
			rl_bg.setBackgroundResource(R.drawable.bg_applyexpert_index);
			TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
			// Reuses the first guide's layout but moves the confirm button. The cast assumes
			// tv_sure's parent is a RelativeLayout, and the rules pin the button bottom-centre,
			// 150 px above the bottom edge.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv_sure
					.getLayoutParams();
			lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			lp.setMargins(0, 0, 0, 150);
			tv_sure.setLayoutParams(lp);
			tv_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ConfigDao.getInstance().setApplyExpertIndex(false);
					removeLayer(getActivity(), view);
				}
			});
			addLayer(getActivity(), view);
		}
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_follow:
			Intent intent_contact=new Intent(getContext(), ChatContactListActivity.class);
			startActivity(intent_contact);
			break;
		case R.id.rl_favorite:
			Intent intent2 = new Intent(mActivity, FavorSayingActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_set:
			Intent intent = new Intent(mActivity, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_tel:
			//拨打电话
			Intent i=new Intent(Intent.ACTION_DIAL);
			// ACTION_DIAL opens the dialer with the number filled in and needs no permission
			// (ACTION_CALL throws SecurityException until CALL_PHONE is granted at runtime).
			Uri data=Uri.parse("tel:12316");
			i.setData(data);
			startActivity(i);
			break;
		case R.id.rl_group:
			Intent intent1 = new Intent(mActivity,
					MyGroupListActivity.class);
			startActivity(intent1);
			break;
		case R.id.userRoundImage:
			Intent intent3 = new Intent(mActivity,
					ModiUserInfoActivity.class);
			startActivity(intent3);
			break;
		case R.id.rl_apply_expert:
			Intent intent5 = new Intent(mActivity,
					ApplyExpertActivity.class);
			startActivity(intent5);
			break;
		case R.id.rl_server:
			Toast.makeText(mActivity, "该功能暂未开放，敬请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_supply:
			Intent intent4=new Intent(getContext(), MapActivity.class);
			startActivity(intent4);
			break;
		case R.id.rl_help:
			// Passes the page address as the "url" extra and the title as "defaultTitle", and
			// starts the activity from the host activity.
			Intent intent_help = new Intent();
			intent_help.setClass(getActivity(), BlankActivity.class);
			intent_help.putExtra("url", "http://203.0.113.10/jeecms/bzzx/index.jhtml");
			intent_help.putExtra("defaultTitle", "帮助中心");
			mActivity.startActivity(intent_help);
			break;
		case R.id.rl_share:
			shareToWeChat();
			break;
		default:
			break;
		}
	}

	//分享到微信功能
	private void shareToWeChat(){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		// The asset is copied once into the app's files directory and reused on later shares.
		// insertImage takes a file path, not an asset stream.
		String path = getContext().getFilesDir().getAbsolutePath() + "/app_linkdown.png";
		File f = new java.io.File(path);
		if (!f.exists()) {
			try {
				// createNewFile first makes an empty file, which inputStreamToFile then fills from
				// the asset.
				f.createNewFile();
				InputStream is = getContext().getAssets().open("app_linkdown.png");
				inputStreamToFile(is, f);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Each share inserts the file into the gallery again, and the returned content Uri string
		// becomes the shared stream.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(insertImageToSystem(getContext(), path)));
		// The custom "Kdescription" key carries the caption text and is seen only by a receiver
		// that reads that key.
		intent.putExtra("Kdescription", "扫码下载和农业app");
		startActivity(Intent.createChooser(intent, "分享到"));
	}

	private String insertImageToSystem(Context context, String imagePath) {
		String url = "";
		try {
			// Returns "" when the file cannot be opened or the gallery does not take it.
			url = MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath,"app_linkdown.png","和农业app二维码");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Maps a null result from insertImage to "", so this method never returns null to
		// Uri.parse.
		return url == null ? "" : url;
	}

	/**
	 * Copies the stream to the file in chunks of up to 1024 bytes, writing only the count each
	 * read returns; e.g. a 2500-byte asset goes as 1024, 1024 and 452. Both streams are closed in
	 * finally, including the caller's input stream, so the caller must not reuse it. Errors are
	 * printed and not rethrown.
	 */
	private void inputStreamToFile(InputStream inputStream, File file) {
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			int data = -1;
			byte[] buffer = new byte[1024];
			while ((data = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, data);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
