/*
 * Lets the current user fill in and submit an expert application: avatar, real name, front and
 * back ID-card photos, a motto and tags. On creation it shows the logged-in user's avatar, then
 * fetches any existing application; its status decides whether the form is locked read-only or
 * left open for editing. Each field row opens a child screen under request code 101 to 104, and
 * onActivityResult copies the returned extras into the views and fields that uploadAuthInfo later
 * checks and sends. The avatar runs its own chain: camera or gallery, then a crop intent, then an
 * upload whose success stores the server value in ConfigDao, which submission checks.
 */
package com.torvetor.fxynapp.user.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.BitmapUtils;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.login.model.ApplyExpertEntity;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.main.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * 申请成为专家
 */
public class ApplyExpertActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_head;
	private RelativeLayout rl_name;
	private TextView tv_name;
	private TextView tv_tag_txt;
	private TextView tv_motto_txt;

	private ImageView iv_front;
	private ImageView iv_back;

	private RelativeLayout rl_bottom,rl_idcard,rl_motto,rl_tag;
	private TextView tv_bottom;
	/**
	 * Request codes 1 to 3 drive the avatar chain, while the field screens use the literal codes
	 * 101 to 104, so new codes must not collide with either set.
	 */
	private static final int REQUESTCODE_PICK = 1;
	private static final int REQUESTCODE_CUTTING = 2;
	private static final int TAKE_PICTURE = 3;
	/**
	 * frontPath and backPath are local file paths returned by the ID-card screen and later sent as
	 * files; lableName is the tag text that gets submitted, while lable is stored but not sent by
	 * the code shown.
	 */
	private String frontPath, backPath, lable, lableName;
	/**
	 * Set by takePhoto just before the camera opens and read back when TAKE_PICTURE returns,
	 * because that branch ignores the returned Intent and relies on this field to locate the
	 * photo.
	 */
	private Uri cameraUri;
	/**
	 * Null until getAuthInfo gets a success with body status "200" and the data parses;
	 * initUiWithData is only called once it is non-null.
	 */
	private ApplyExpertEntity entity;
	private ImageView iv_head_arrow,iv_name_arrow,iv_idcard_arrow,iv_motto_arrow,iv_tag_arrow;
	/**
	 * Selected tag positions, replaced by each tag-screen result and passed back on the next
	 * launch so that screen can show the earlier choice.
	 */
	private List<Integer> lablePosi = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_expert);
		initView();
		initData();
	}

	private void initView() {
		initTitleBar("申请成为专家", null, 1, null, -1, this,
				this);

		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_head.setOnClickListener(this);
		iv_head_arrow=(ImageView) findViewById(R.id.iv_head_arrow);

		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		rl_name.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_name_arrow=(ImageView) findViewById(R.id.iv_name_arrow);
		
		rl_idcard = (RelativeLayout) findViewById(R.id.rl_idcard);
		rl_idcard.setOnClickListener(this);
		iv_front = (ImageView) findViewById(R.id.iv_front);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_idcard_arrow=(ImageView) findViewById(R.id.iv_idcard_arrow);
		
		rl_motto = (RelativeLayout) findViewById(R.id.rl_motto);
		rl_motto.setOnClickListener(this);
		tv_motto_txt = (TextView) findViewById(R.id.tv_motto_txt);
		iv_motto_arrow=(ImageView) findViewById(R.id.iv_motto_arrow);
		
		rl_tag = (RelativeLayout) findViewById(R.id.rl_tag);
		rl_tag.setOnClickListener(this);
		tv_tag_txt = (TextView) findViewById(R.id.tv_tag_txt);
		tv_tag_txt.setOnClickListener(this);
		iv_tag_arrow=(ImageView) findViewById(R.id.iv_tag_arrow);
		
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		rl_bottom.setOnClickListener(this);
		tv_bottom = (TextView) findViewById(R.id.tv_bottom);

		// Skips the Glide load when the activity is already finishing, since Glide cannot bind an
		// image to a finishing or destroyed activity.
		if (isFinishing()) {
			return;
		}

		Glide.with(this)
				.load(MainManager.getInstance().getLoginManager()
						.getCurrentUser().getAvatarUrl()).asBitmap()
				.placeholder(R.drawable.ico_default_avatar).into(iv_head);
	}

	private void initData() {
		// 获取授权信息
		getAuthInfo();
	}

	private void getAuthInfo() {
		MainManager.getInstance().getUserManager()
				.getAuthInfo(this, new ResultHandler<JsonObject>() {

					@Override
					public void handleResult(Result<JsonObject> result) {
						// There are two levels of success: result.isSuccess is the request
						// outcome, and the body's status string must equal "200"; any other body
						// status shows the server message instead.
						if (result.isSuccess()) {
							if (!TextUtils.isEmpty(result.getData().toString())) {
								JsonResultEntity res = JsonUtil.fromJson(
										result.getData().toString(),
										JsonResultEntity.class);
								if (res.getStatus().equals("200")) {
									// The generic data object is serialised back to JSON and
									// parsed again, which turns it into the typed
									// ApplyExpertEntity.
									entity = JsonUtil.fromJsonType(
											JsonUtil.toJson(res.getData()),
											ApplyExpertEntity.class);
									if (entity != null) {
										initUiWithData();
									}

								} else {
									Toast.makeText(ApplyExpertActivity.this, res.getMsg(), Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(ApplyExpertActivity.this, result
									.getInfo().toString(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	protected void initUiWithData() {
		// Status "9" means submitted and pending, and "1" means approved; any other value,
		// including null because equals is called on the literal, falls to the last branch and
		// leaves the form editable.
		if ("9".equals(entity.getStatus())) { // 已经申请,但未审核通过
			setUI();
			if (!isFinishing()) {
				Glide.with(this).load(entity.getAvatar()).asBitmap()
						.placeholder(R.drawable.ico_default_avatar)
						.into(iv_head);
				Glide.with(this).load(entity.getFrontPath()).asBitmap()
						.placeholder(R.drawable.default_img).into(iv_front);
				Glide.with(this).load(entity.getBackPath()).asBitmap()
						.placeholder(R.drawable.default_img).into(iv_back);

				
			}
			tv_name.setText(entity.getRealName());
			tv_motto_txt.setText(entity.getMotto());
			tv_tag_txt.setText(entity.getLabel());

			// The submit row is disabled so a pending application cannot be sent twice; setUI has
			// already disabled every field row.
			rl_bottom.setEnabled(false);
			tv_bottom.setText("审核中,请等待");

		} else if ("1".equals(entity.getStatus())) {// 已经申请，已经审核通过
			setUI();
			if (!isFinishing()) {
				Glide.with(this).load(entity.getAvatar()).asBitmap()
						.placeholder(R.drawable.ico_default_avatar)
						.into(iv_head);
				Glide.with(this).load(entity.getFrontPath()).asBitmap()
						.placeholder(R.drawable.default_img).into(iv_front);
				Glide.with(this).load(entity.getBackPath()).asBitmap()
						.placeholder(R.drawable.default_img).into(iv_back);
			}
			tv_name.setText(entity.getRealName());
			tv_motto_txt.setText(entity.getMotto());
			tv_tag_txt.setText(entity.getLabel());

			rl_bottom.setEnabled(false);
			tv_bottom.setText("申请成功，请重新登录");

		} else {// 未申请或者申请失败
			// In this branch the stored values are not copied into the fields, so frontPath,
			// backPath and lableName stay unset and the user must pick them again before
			// uploadAuthInfo will accept the form.
			rl_bottom.setEnabled(true);
			tv_bottom.setText("申请失败，请重新申请");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a child screen closed with back leaves every field
		// unchanged.
		if (resultCode == RESULT_OK) { // 此处的RESULT_OK是系统自定义得一个常量
			switch (requestCode) {

			case 101:// 修改昵称
				tv_name.setText(data.getStringExtra("name"));
				break;

			// The ID-card paths are kept for submission and are also passed back when the row is
			// tapped again, so that screen can show the current photos.
			case 102:
				frontPath = data.getStringExtra("front_path");
				backPath = data.getStringExtra("back_path");

				Glide.with(this).load(Uri.fromFile(new File(frontPath)))
						.asBitmap().placeholder(R.drawable.ic_launcher)
						.into(iv_front);
				Glide.with(this).load(Uri.fromFile(new File(backPath)))
						.asBitmap().placeholder(R.drawable.ic_launcher)
						.into(iv_back);
				break;
			case 103: // 修改简介
				tv_motto_txt.setText(data.getStringExtra("motto"));
				break;

			case 104: // 选择标签
				lable = data.getStringExtra("lable");
				lableName = data.getStringExtra("lableName");
				// The list replaces the earlier selection and is handed back to the tag screen on
				// its next launch.
				lablePosi = (List<Integer>) data
						.getSerializableExtra("selposi");
				tv_tag_txt.setText(lableName);
				break;

			case REQUESTCODE_PICK:
				// A gallery result without a content Uri ends handling here, and no crop is
				// started.
				if (data == null || data.getData() == null) {
					return;
				}
				startPhotoZoom(data.getData()); // 开始对图片进行裁剪处理
				break;

			case REQUESTCODE_CUTTING:
				if (data != null) {
					setPicToView(data); // 处理裁剪的图片
				}
				break;

			// The camera wrote its image to cameraUri through EXTRA_OUTPUT, so that saved Uri, not
			// the returned Intent, is what gets cropped.
			case TAKE_PICTURE: // 相机获取图片返回
				startPhotoZoom(cameraUri);
				break;

			}
		}
	}

	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square 1:1 crop scaled to 300 by 300 pixels, with return-data
		// set so the bitmap comes back in the result's "data" extra, which setPicToView reads
		// under REQUESTCODE_CUTTING.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	public void takePhoto() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Creates a cache file for the camera to write into and remembers its Uri, because the
		// TAKE_PICTURE result is matched back to this file only through cameraUri.
		File cacheFile = BitmapUtils.createCacheFile(ApplyExpertActivity.this,
				"");
		cameraUri = Uri.fromFile(cacheFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	// 将进行剪裁后的图片显示到UI界面上
	private void setPicToView(Intent picdata) {
		// Takes the cropped bitmap from the "data" extra, writes it to a cache file and uploads
		// that file; if the result has no extras, nothing happens.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			File file = BitmapUtils.saveCacheBitmap(ApplyExpertActivity.this,
					photo, "");
			uploadUserAvatarImg(file);
		}
	}

	private void uploadUserAvatarImg(final File file) {
		// The progress dialog opened here is dismissed as the first step of the callback, so it
		// closes on every outcome.
		initProgressDialog(getString(R.string.dl_update_photo), true);
		showProgressDialog();

		MainManager.getInstance().getUserManager()
				.updateAvatar(this, file, new ResultHandler<JsonObject>() {

					@Override
					public void handleResult(Result<JsonObject> result) {
						dismissProgressDialog();
						if (result.isSuccess()) {
							if (!TextUtils.isEmpty(result.getData().toString())) {
								JsonResultEntity res = JsonUtil.fromJson(
										result.getData().toString(),
										JsonResultEntity.class);
								if (res.getStatus().equals("200")) {
									// On status "200" the response data is the stored avatar
									// value; it is saved both in ConfigDao, which uploadAuthInfo
									// checks before submitting, and on the current user's bean.
									ConfigDao.getInstance().setUserImage(
											res.getData().toString());
									MainManager
											.getInstance()
											.getLoginManager()
											.getCurrentUser()
											.getUserBean()
											.setAvatar(res.getData().toString());

									// The avatar value is saved before this check, so it is kept
									// even if the screen closes before the response arrives; only
									// the image refresh is skipped.
									if (isFinishing()) {
										return;
									}

									// The view shows the local cropped file rather than the server
									// value, so no extra download is needed.
									Glide.with(ApplyExpertActivity.this)
											.load(Uri.fromFile(file))
											.asBitmap()
											.placeholder(
													R.drawable.ico_default_avatar)
											.into(iv_head);
								} else {
									Toast.makeText(ApplyExpertActivity.this,
											res.getMsg(), Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								// 更新头像失败
								Toast.makeText(ApplyExpertActivity.this,
										"头像更新失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							// 更新头像失败
							Toast.makeText(ApplyExpertActivity.this, "头像更新失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Each field row opens a child screen prefilled with the current value, and its result
		// arrives in onActivityResult under the request code used here.
		switch (v.getId()) {
		case R.id.rl_bottom: // 申请提交
			uploadAuthInfo();
			break;

		case R.id.iv_head: // 头像
			// The popup shows itself in its constructor, so no reference to it is kept.
			new PopupWindows(ApplyExpertActivity.this, iv_head);
			break;

		case R.id.rl_name: // 姓名
			// The returned "name" extra fills tv_name under request code 101.
			startActivityForResult(new Intent(this, UpdateNickActivity.class)
					.putExtra("from", 1), 101);
			break;

		case R.id.rl_idcard: // 身份证照片
			startActivityForResult(
					new Intent(this, IDCardActivity.class).putExtra(
							"front_path", frontPath).putExtra("back_path",
							backPath), 102);
			break;

		case R.id.rl_motto: // 简介
			startActivityForResult(
					new Intent(this, ApplyExpertMottoActivity.class).putExtra(
							"motto", tv_motto_txt.getText().toString().trim()),
					103);
			break;

		case R.id.rl_tag:
		case R.id.tv_tag_txt: // 标签
			startActivityForResult(
					new Intent(this, ApplyExpertTagsActivity.class)
							.putIntegerArrayListExtra("selposi", (ArrayList<Integer>) lablePosi),
					104);
			break;

		case R.id.rl_title_bar_left:
			finish();
			break;

		default:
			break;
		}
	}

	private void uploadAuthInfo() {
		// Checks run in a fixed order (avatar, name, front photo, back photo, motto, tag), and the
		// first one missing shows a toast and stops. The avatar check reads ConfigDao, not
		// iv_head, so any avatar value ConfigDao already holds passes.
		if (TextUtils.isEmpty(ConfigDao.getInstance().getUserImage())) {
			Toast.makeText(ApplyExpertActivity.this, "请上传头像",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(tv_name.getText().toString().trim())) {
			Toast.makeText(ApplyExpertActivity.this, "请填写真实姓名",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(frontPath)) {
			Toast.makeText(ApplyExpertActivity.this, "请上传身份证正面照",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(backPath)) {
			Toast.makeText(ApplyExpertActivity.this, "请上传身份证背面照",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(tv_motto_txt.getText().toString().trim())) {
			Toast.makeText(ApplyExpertActivity.this, "请填写简介",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(lableName)) {
			Toast.makeText(ApplyExpertActivity.this, "请选择标签",
					Toast.LENGTH_SHORT).show();
			return;
		}

		initProgressDialog("正在上传...", true);
		showProgressDialog();
		// Sends the trimmed name and motto, the tag text and both ID-card images as File objects
		// built from the stored paths.
		MainManager
				.getInstance()
				.getUserManager()
				.uploadAuthInfo(this, tv_name.getText().toString().trim(),
						tv_motto_txt.getText().toString().trim(), lableName,
						new File(frontPath), new File(backPath),
						new ResultHandler<JsonObject>() {

							@Override
							public void handleResult(Result<JsonObject> result) {
								dismissProgressDialog();
								if (result.isSuccess()) {
									if (!TextUtils.isEmpty(result.getData()
											.toString())) {
										JsonResultEntity res = JsonUtil
												.fromJson(result.getData()
														.toString(),
														JsonResultEntity.class);
										if (res.getStatus().equals("200")) {
											Toast.makeText(
													ApplyExpertActivity.this,
													"申请成功，请耐心等待审核",
													Toast.LENGTH_SHORT).show();
											// On success the form is locked into the same pending
											// state that status "9" produces, without fetching the
											// auth info again.
											setUI();
											rl_bottom.setEnabled(false);
											tv_bottom.setText("审核中,请等待");
										} else {
											Toast.makeText(
													ApplyExpertActivity.this,
													res.getMsg(),
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(
												ApplyExpertActivity.this,
												"申请失败，请稍后再试",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(ApplyExpertActivity.this,
											"申请失败，请稍后再试",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
	}

	/**
	 * Makes the form read-only by hiding the row arrows and disabling each row and the tag text;
	 * the submit row is left to each caller, which sets its own enabled state and label.
	 */
	private void setUI() {
		iv_head_arrow.setVisibility(View.INVISIBLE);
		iv_name_arrow.setVisibility(View.INVISIBLE);
		iv_idcard_arrow.setVisibility(View.INVISIBLE);
		iv_motto_arrow.setVisibility(View.INVISIBLE);
		iv_tag_arrow.setVisibility(View.INVISIBLE);

		iv_head.setEnabled(false);
		rl_name.setEnabled(false);
		rl_idcard.setEnabled(false);
		rl_motto.setEnabled(false);
		rl_tag.setEnabled(false);
		tv_tag_txt.setEnabled(false);
	}

	/**
	 * Full-screen popup shown from the bottom, offering camera, gallery or cancel, with the video
	 * row hidden; its camera and gallery buttons start the avatar chain and then close the popup.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.picker_item_popupwindow, null);

			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.picker_fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.picker_push_bottom_in_2));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// A background drawable is set so that touches outside the content can dismiss the
			// popup, together with setOutsideTouchable and setFocusable.
			setBackgroundDrawable(new BitmapDrawable());
			setOutsideTouchable(true);
			setFocusable(true);

			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			view.findViewById(R.id.rl_video).setVisibility(View.GONE);

			Button bt4 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);

			// 拍照
			bt1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					takePhoto();
					dismiss();
				}
			});

			// 从相册中选择
			bt2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The gallery result comes back under REQUESTCODE_PICK and is sent on to
					// startPhotoZoom for cropping.
					Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
					pickIntent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(pickIntent, REQUESTCODE_PICK);
					dismiss();
				}
			});

			bt4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		}

	}

	/***************** 弹窗结束 ***************/

}
