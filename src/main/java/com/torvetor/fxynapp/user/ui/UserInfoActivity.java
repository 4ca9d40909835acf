/*
 * Shows the logged-in user's profile and lets the user edit it. On creation it fetches the user
 * from the server through the user manager, caches the result in ConfigDao and the login manager,
 * and fills the text views and avatar. Tapping a row opens a dialog with an EditText. Confirmed
 * non-empty input is sent to the server and, when the response status is "200", written back to
 * the matching view. The avatar path chains activities through onActivityResult: camera or
 * gallery, then a square crop, then the cropped bitmap is saved to a cache file and uploaded.
 */
package com.torvetor.fxynapp.user.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.BitmapUtils;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.common.utils.UploadUtil;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.model.UserInfo;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.main.widget.RoundImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 用户信息
 * 
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The UPDATE_ constants are passed as the type argument through uploadUserConfig and
	 * updateUserConfig. They choose the dialog title, the validation message, the server field and
	 * the view that gets updated.
	 */
	private static final int UPDATE_ADDRESS = 0;
	private static final int UPDATE_TYPE = 1;
	private static final int UPDATE_ACREAGE = 2;
	/**
	 * Request codes for startActivityForResult. onActivityResult uses them to move from a gallery
	 * pick or camera shot to the crop, and from the crop to the upload.
	 */
	private static final int REQUESTCODE_CUTTING = 2;
	private static final int REQUESTCODE_PICK = 1;
	private static final int TAKE_PICTURE = 3;

	/**
	 * One progress dialog shared by the nickname and avatar uploads. Each upload replaces the
	 * reference, and its callback dismisses whatever dialog is stored at that moment.
	 */
	private ProgressDialog dialog;
	/**
	 * Row containers that receive clicks; the matching TextViews below only display values.
	 */
	private View rl_user_image;
	private View rl_user_nick;
	private View rl_user_number;
	private View rl_user_code;
	private View rl_user_address;
	private View rl_plant_type;
	private View rl_plant_acreage;

	private RoundImageView user_image;
	private TextView user_nick;
	private TextView user_number;
	private TextView user_address;
	private TextView plant_type;
	private TextView plant_acreage;
	/**
	 * Wraps the address, variety and acreage rows, which apply only to non-operator users.
	 */
	private LinearLayout antherInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because initView looks up every view by id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		initTitleBar(R.string.user_info, R.drawable.em_mm_title_back, -1, this,
				null);

		rl_user_image = findViewById(R.id.rl_user_image);
		rl_user_nick = findViewById(R.id.rl_user_nick);
		rl_user_number = findViewById(R.id.rl_user_number);
		rl_user_code = findViewById(R.id.rl_user_code);
		rl_user_address = findViewById(R.id.rl_user_address);
		rl_plant_type  = findViewById(R.id.rl_plant_type);
		rl_plant_acreage  = findViewById(R.id.rl_plant_acreage);

		user_image = (RoundImageView) findViewById(R.id.user_image);
		user_nick = (TextView) findViewById(R.id.user_nick);
		user_number = (TextView) findViewById(R.id.user_number);
		user_address = (TextView) findViewById(R.id.user_address);
		plant_type  = (TextView) findViewById(R.id.plant_type);
		plant_acreage  = (TextView) findViewById(R.id.plant_acreage);
		
		antherInfo = (LinearLayout) findViewById(R.id.anther_info);
		// Operators get the extra rows made INVISIBLE, so they still take layout space, and those
		// rows get no click listeners. Operators can therefore edit only the avatar and the
		// nickname.
		if(MainManager.getInstance().getLoginManager().getCurrentUser().isOperator()){
			antherInfo.setVisibility(View.INVISIBLE);
		}else{
			antherInfo.setVisibility(View.VISIBLE);
			rl_user_address.setOnClickListener(this);
			rl_plant_type.setOnClickListener(this);
			rl_plant_acreage.setOnClickListener(this);
		}

		rl_user_image.setOnClickListener(this);
		rl_user_nick.setOnClickListener(this);

		// The load starts only after every view is bound, because its callback writes to those
		// views through setUiWithData.
		getUserInfo();

	}

	/**
	 * Requests the current user's record by id. The response body is a JSON envelope parsed into
	 * JsonResultEntity, and only the status "200" counts as success. In that case the envelope's
	 * data is serialised again and parsed into UserInfo.
	 */
	private void getUserInfo() {
		MainManager
				.getInstance()
				.getUserManager()
				.getUser(
						this,
						MainManager.getInstance().getLoginManager()
								.getCurrentUser().getUserBean().getUserId(),
						false, 1, new ResultHandler<JsonObject>() {

							@Override
							public void handleResult(Result<JsonObject> result) {
								// The callback can arrive after the activity has started
								// finishing; returning early avoids touching its views.
								if (isFinishing()) {
									return;
								}

								if (result.isSuccess()) {
									if(!TextUtils.isEmpty(result.getData().toString())){
										JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
										if(res.getStatus().equals("200")){
											UserInfo entity = JsonUtil.fromJsonType(JsonUtil.toJson(res.getData()), UserInfo.class);
											// The user id, bean and current user are stored before
											// the second finishing check, so the caches are
											// refreshed even if the screen closes meanwhile.
											ConfigDao.getInstance().setUserId(entity.getUserId());
											ConfigDao.getInstance().setUserInfo(entity.getUserBean());
											MainManager.getInstance().getLoginManager().setCurrentUser(entity);

											if (isFinishing()) {
												return;
											}
											setUiWithData(entity);
										}else{
											Toast.makeText(UserInfoActivity.this, res.getMsg(), Toast.LENGTH_SHORT).show();
										}
									}

								} else {
									// Falls back to a fixed message when the result carries no
									// info text.
									Toast.makeText(
											UserInfoActivity.this,
											result == null
													|| TextUtils.isEmpty(result
															.getInfo()) ? "获取数据失败！"
													: result.getInfo(),
											Toast.LENGTH_SHORT).show();

								}
							}
						});
	}

	/**
	 * A null user or bean leaves every view unchanged. The avatar is loaded as a bitmap, with the
	 * launcher icon as the placeholder.
	 */
	protected void setUiWithData(UserInfo user) {

		if (user == null || user.getUserBean() == null) {
			return;
		}
		user_address.setText(user.getUserBean().getAddress());
		plant_type.setText(user.getUserBean().getVariety());
		plant_acreage.setText(user.getUserBean().getAreaSize());
		
		Glide.with(this)
				.load(user.getUserBean().getAvatar()).asBitmap().placeholder(R.drawable.ic_launcher).into(user_image);
		user_nick.setText(user.getUserBean().getNickName());
		user_number.setText(user.getUserBean().getMobile());
	}

	/**
	 * Title-bar back handler; it closes the screen without sending anything.
	 */
	@Override
	public void back(View v) {
		finish();
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		// The address, variety and acreage ids arrive here only for non-operators, because only
		// then are their listeners set.
		switch (v.getId()) {
		case R.id.rl_user_image:// 用户头像
			uploadHeadPhoto();
			break;
		case R.id.rl_user_nick:// 用户昵称
			uploadNickName();
			break;

		case R.id.rl_user_address:// 居住地址
			uploadUserConfig(UPDATE_ADDRESS);
			break;
		case R.id.rl_plant_type:// 种植品种
			uploadUserConfig(UPDATE_TYPE);
			break;
		case R.id.rl_plant_acreage:// 种植面积
			uploadUserConfig(UPDATE_ACREAGE);
			break;
		case R.id.rl_title_bar_left:
			finish();
			break;
		}

	}

	/**
	 * 修改用户详细信息
	 * @param type 修改类型
	 */
	private void uploadUserConfig(final int type){
		// Prefills the EditText with the field's current text and puts the cursor at its end. An
		// unknown type leaves the title empty and the box unfilled.
		String title = "";
		final EditText editText = new EditText(this);
		switch (type) {
		case UPDATE_ADDRESS:
			title = "修改居住地址";
			if(!TextUtils.isEmpty(user_address.getText().toString())){
				editText.setText(user_address.getText().toString());
				editText.setSelection(user_address.getText().toString().length());
			}
			break;
		case UPDATE_TYPE:
			title = "修改种植品种";
			if(!TextUtils.isEmpty(plant_type.getText().toString())){
				editText.setText(plant_type.getText().toString());
				editText.setSelection(plant_type.getText().toString().length());
			}
			break;
		case UPDATE_ACREAGE:
			title = "修改种植面积";
			if(!TextUtils.isEmpty(plant_acreage.getText().toString())){
				editText.setText(plant_acreage.getText().toString());
				editText.setSelection(plant_acreage.getText().toString().length());
			}
			break;

		default:
			break;
		}

		new AlertDialog.Builder(this)
		.setTitle(title)
		.setView(editText)
		.setPositiveButton(R.string.dl_ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						// Empty input shows a message for its field and returns without sending.
						// The AlertDialog button still closes the dialog, so the user has to
						// reopen it.
						String contentString = editText
								.getText().toString();
						switch (type) {
						case UPDATE_ADDRESS:

							if (TextUtils.isEmpty(contentString)) {
								Toast.makeText(
										UserInfoActivity.this, "请填写居住地具体内容",
										Toast.LENGTH_SHORT)
										.show();
								return;
							}
							
							break;
						case UPDATE_TYPE:

							if (TextUtils.isEmpty(contentString)) {
								Toast.makeText(
										UserInfoActivity.this, "请填写种植品种具体内容",
										Toast.LENGTH_SHORT)
										.show();
								return;
							}
							
							break;
						case UPDATE_ACREAGE:

							if (TextUtils.isEmpty(contentString)) {
								Toast.makeText(
										UserInfoActivity.this, "请填写地块大小具体内容",
										Toast.LENGTH_SHORT)
										.show();
								return;
							}
							
							break;

						default:
							break;
						}
						
						// Reached for any non-empty text, and for an unknown type, which has no
						// validation case.
						updateUserConfig(contentString,type);
					}
				}).setNegativeButton(R.string.dl_cancel, null)
				.show();
	}
	
	/**
	 * 修改用户详细信息到服务器
	 * @param message 修改内容
	 * @param type 修改类型
	 */
	private void updateUserConfig(final String message, final int type) {

		// The same type code tells the server which field to change. On "200" only the matching
		// view gets the typed text. Unlike the nickname path, ConfigDao and the cached current
		// user are not written here.
		MainManager
				.getInstance()
				.getUserManager()
				.updateUserConfig(this, message,type,
						new ResultHandler<JsonObject>() {

							@Override
							public void handleResult(Result<JsonObject> result) {

								if (result.isSuccess()) {
									if(!TextUtils.isEmpty(result.getData().toString())){
										JsonResultEntity e = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
										if(e.getStatus().equals("200")){
											switch (type) {
											case UPDATE_ADDRESS:
												Toast.makeText(
														UserInfoActivity.this, "居住地修改成功",
														Toast.LENGTH_SHORT).show();
												user_address.setText(message);
												break;
											case UPDATE_TYPE:
												Toast.makeText(
														UserInfoActivity.this, "种植品种修改成功",
														Toast.LENGTH_SHORT).show();
												plant_type.setText(message);
												break;
											case UPDATE_ACREAGE:
												Toast.makeText(
														UserInfoActivity.this, "地块大小修改成功",
														Toast.LENGTH_SHORT).show();
												plant_acreage.setText(message);
												break;

											default:
												break;
											}

										}else{
											Toast.makeText(UserInfoActivity.this, e.getMsg(), Toast.LENGTH_SHORT).show();
										}
									}

								} else {
									Toast.makeText(UserInfoActivity.this,
											result.getInfo(), Toast.LENGTH_SHORT)
											.show();

								}

							}
						});

	}

	/**
	 * 修改昵称
	 */
	private void uploadNickName() {

		// Prefills the current nickname with the cursor at its end, the same way as
		// uploadUserConfig.
		final EditText editText = new EditText(this);
		if(!TextUtils.isEmpty(user_nick.getText().toString())){
			editText.setText(user_nick.getText().toString());
			editText.setSelection(user_nick.getText().toString().length());
		}
		new android.app.AlertDialog.Builder(this)
				.setTitle(R.string.setting_nickname)
				.setView(editText)
				.setPositiveButton(R.string.dl_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								String nickString = editText.getText()
										.toString();
								// Empty input gets its own message. Otherwise the length must be 2
								// to 32 characters (length > 1 and < 33). For example, "A" is
								// rejected, "Ab" goes to updateRemoteNick, and a 33-character name
								// is rejected with the same message as a short one.
								if (TextUtils.isEmpty(nickString)) {
									Toast.makeText(
											UserInfoActivity.this,
											getString(R.string.toast_nick_not_isnull),
											Toast.LENGTH_SHORT).show();
								} else if (nickString.length() > 1
										&& nickString.length() < 33) {
									updateRemoteNick(nickString);
								} else {
									Toast.makeText(UserInfoActivity.this, "昵称字数不够", Toast.LENGTH_SHORT).show();

								}
							}
						}).setNegativeButton(R.string.dl_cancel, null).show();

	}

	/**
	 * 修改昵称到服务器端
	 * 
	 * @param nickName 新昵称
	 */
	private void updateRemoteNick(final String nickName) {
		// The progress dialog opens before the request, and the callback dismisses it first,
		// before it checks the result.
		dialog = ProgressDialog.show(this,
				getString(R.string.dl_update_nick),
				getString(R.string.dl_waiting));
		MainManager
				.getInstance()
				.getUserManager()
				.updateNickName(this, nickName,
						new ResultHandler<JsonObject>() {
 
							@Override
							public void handleResult(Result<JsonObject> result) {
								dialog.dismiss();
								if (result.isSuccess()) {
									if(!TextUtils.isEmpty(result.getData().toString())){
										JsonResultEntity e = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
										if(e.getStatus().equals("200")){
											Toast.makeText(UserInfoActivity.this, "昵称修改成功", Toast.LENGTH_SHORT).show();
											user_nick.setText(nickName);
											// On success the new nickname goes to three places:
											// the view, ConfigDao and the in-memory current user.
											// Code that reads either store then sees the new name.
											ConfigDao.getInstance().setNick(nickName);
											MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().setNickName(nickName);

										}else{
											Toast.makeText(UserInfoActivity.this, e.getMsg(), Toast.LENGTH_SHORT).show();
										}
									}

								} else {

									Toast.makeText(
											UserInfoActivity.this,
											getString(R.string.toast_updatenick_fail),
											Toast.LENGTH_SHORT).show();

								}

							}
						});

	}

	/**
	 * 头像
	 */
	private void uploadHeadPhoto() {
		// Item 0 takes a photo and item 1 picks from the gallery. Both go through
		// startActivityForResult and continue in onActivityResult.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dl_title_upload_photo);
		builder.setItems(new String[] {
				getString(R.string.dl_msg_take_photo),
				getString(R.string.dl_msg_local_upload) },
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							takePhoto();
							break;
						case 1:
							// Gallery pick limited to image types from external media; the chosen
							// item's Uri comes back in data.getData().
							Intent pickIntent = new Intent(Intent.ACTION_PICK,
									null);
							pickIntent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(pickIntent, REQUESTCODE_PICK);
							break;
						}
					}
				});
		builder.create().show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Cancelled or failed results are ignored for every request code and only passed on to
		// super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_PICK:// 如果是直接从相册获取

				// A missing Uri returns before the super call at the end of the method.
				if (data != null && data.getData() != null) {
					startPhotoZoom(data.getData());
				} else {
					return;
				}

				break;
			case REQUESTCODE_CUTTING:// 取得裁剪后的图片
				if (data != null) {
					setPicToView(data);
				}
				break;

			// The camera writes to the file given by EXTRA_OUTPUT and may return no data, so the
			// cameraUri stored by takePhoto is cropped instead.
			case TAKE_PICTURE:
				startPhotoZoom(cameraUri);
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri 待裁剪图片
	 */
	public void startPhotoZoom(Uri uri) {

		// Uses the crop action with extras that ask for a 1:1 selection scaled to 300x300. The
		// bitmap comes back inline in the result's "data" extra, which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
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

	/**
	 * Set by takePhoto and read when the TAKE_PICTURE result arrives. It holds the file the camera
	 * was told to write.
	 */
	private Uri cameraUri;

	/**
	 * 拍照获取图片
	 */
	public void takePhoto() {

		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File vFile = BitmapUtils.createCacheFile(this, "");
		cameraUri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void setPicToView(Intent picdata) {
		// The cropped bitmap is read from the "data" extra that return-data asked for. It is saved
		// to a cache file, shown at once, then uploaded. With no extras, nothing happens.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			File file = BitmapUtils.saveCacheBitmap(this, photo, "");
			// Display is skipped while finishing, but the upload below still starts.
			if (!isFinishing()) {
				Glide.with(this)
						.load(Uri.fromFile(file)).asBitmap().placeholder(R.drawable.ic_launcher).into(user_image);
			}
			uploadUserAvatarImg(file);
		}
	}
	
	/**
	 * 修改头像到服务器端
	 *
	 */
	private void uploadUserAvatarImg(File file) {
		
		dialog = ProgressDialog.show(UserInfoActivity.this,
				getString(R.string.dl_update_photo),
				getString(R.string.dl_waiting));
		dialog.show();
		MainManager.getInstance().getUserManager()
		.updateAvatar(this, file, new ResultHandler<JsonObject>() {

					@Override
					public void handleResult(Result<JsonObject> result) {
						dialog.dismiss();
						// On "200" the response's data string is stored as the new avatar value in
						// ConfigDao and on the current user. The view already shows the local
						// file, so it is not reloaded. An empty body and a failed result both show
						// the same failure message.
						if (result.isSuccess()) {
							if(!TextUtils.isEmpty(result.getData().toString())){
								JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
								if(res.getStatus().equals("200")){
									ConfigDao.getInstance().setUserImage(res.getData().toString());
									MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().setAvatar(res.getData().toString());
								}else{
									Toast.makeText(UserInfoActivity.this, res.getMsg(), Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(UserInfoActivity.this,"头像更新失败",Toast.LENGTH_SHORT).show();
							}

						} else {

							Toast.makeText(UserInfoActivity.this,"头像更新失败",Toast.LENGTH_SHORT).show();

						}

					}
				});
	}
	
	/**
	 * 修改头像到服务器端
	 * @param data 头像图片数据
	 */
	private void uploadUserAvatar(byte[] data) {

		dialog = ProgressDialog.show(UserInfoActivity.this,
				getString(R.string.dl_update_photo),
				getString(R.string.dl_waiting));
		dialog.show();
		// The raw bytes are wrapped as a stream and uploaded under the current user's id.
		// AvatarResultHandler then saves the returned path. The progress dialog stays open until
		// SaveResultHandler finishes or the upload fails.
		InputStream avatarStream = new ByteArrayInputStream(data);
		UploadUtil.uploadAvatar(
				this,
				MainManager.getInstance().getLoginManager()
						.getCurrentUser().getUserId(), avatarStream, new AvatarResultHandler());
	}
	
	/**
	 * First step of a two-step chain. On upload success the stored file path is read from the
	 * response and passed to saveAvatar. Only the failure branch dismisses the dialog here; on
	 * success SaveResultHandler dismisses it.
	 */
	public class AvatarResultHandler implements ResultHandler<JsonObject>{

		@Override
		public void handleResult(Result<JsonObject> result) {
			if(result.isSuccess()){

				// Expects a response shaped like {"data":{"file":{"path":"..."}}} and takes the
				// path string.
				String path = result.getData().get("data").getAsJsonObject().get("file").getAsJsonObject().get("path").getAsString();
				MainManager.getInstance().getUserManager()
				.saveAvatar(UserInfoActivity.this, path, new SaveResultHandler());
			}else{
				Toast.makeText(UserInfoActivity.this, "失败", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		}
		
	}

	/**
	 * Replaces the current user's bean with the returned one when it is non-null, shows a message,
	 * and dismisses the shared progress dialog on both success and failure.
	 */
	public class SaveResultHandler implements ResultHandler<UserBean>{

		@Override
		public void handleResult(Result<UserBean> result) {

			if(result.isSuccess()){
				UserBean bean = result.getData();
				if(bean != null){
					MainManager.getInstance().getLoginManager().getCurrentUser().setUserBean(bean);
				}
				Toast.makeText(UserInfoActivity.this, "成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(UserInfoActivity.this, "失败", Toast.LENGTH_SHORT).show();
			}
			dialog.dismiss();
		}
	}
	
	/**
	 * Bitmap类型转数组类型
	 * @param bm 待转换的图片
	 * @return PNG 格式的字节数组
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		// PNG is lossless, so compress ignores the quality value of 100. The whole encoded image
		// is held in memory before the array is returned.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
