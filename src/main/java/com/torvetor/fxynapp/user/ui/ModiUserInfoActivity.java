/*
 * Shows a user's avatar and nickname in one of two modes, chosen by whether a non-empty userId
 * extra is present. Without userId it shows the logged-in user: the avatar can be replaced from
 * the camera or gallery, then cropped to 300x300 and uploaded, and the nickname row opens
 * UpdateNickActivity. With userId it shows the passed avatar and nickname read-only and may offer
 * a chat button. Photo results flow through onActivityResult to startPhotoZoom, then to
 * setPicToView, then to uploadUserAvatarImg. initData redraws the screen on every onResume and
 * after a successful upload.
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
import android.view.ViewGroup;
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
import com.torvetor.fxynapp.im.ui.ChatActivity;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.main.ui.BaseActivity;

import java.io.File;

public class ModiUserInfoActivity extends BaseActivity implements View.OnClickListener{
    private  ImageView iv_back,iv_camera,userRoundImage,iv_favor_arrow;
    private TextView tv_chat,tv_nick;
    private RelativeLayout rl_nick,rl_sure;
    /**
     * The camera output Uri, set by takePhoto and read back in the TAKE_PICTURE branch to start
     * cropping.
     */
    private Uri cameraUri;
    /**
     * The three request codes must differ, since onActivityResult routes camera, gallery and crop
     * results by code alone.
     */
    private static final int REQUESTCODE_CUTTING = 0x2;// 结果
    private static final int REQUESTCODE_PICK = 0x1; // 相册选图标记
    private static final int TAKE_PICTURE = 0x3;
    /**
     * A non-empty value means another user's profile is being viewed; when it is null or empty,
     * the logged-in user's profile is shown and can be edited.
     */
    private String userId;
    private String avatar;
    private String nickName;
    private int from_flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modi_user);
        initView();
        // Back from a camera that outlived this activity: the Uri that takePhoto set.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume rather than onCreate means a nickname changed in
        // UpdateNickActivity shows when the user returns.
        initData();
    }

    private void initView() {
        // All three extras are read only when userId is non-empty; otherwise they all stay null
        // and the own-profile branches run.
        if(getIntent()!=null&&!TextUtils.isEmpty(getIntent().getStringExtra("userId"))) {
            userId = getIntent().getStringExtra("userId");
            avatar = getIntent().getStringExtra("avatar");
            nickName = getIntent().getStringExtra("nickName");
        }
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_chat = (TextView) findViewById(R.id.tv_chat);
        tv_chat.setOnClickListener(this);
        userRoundImage = (ImageView) findViewById(R.id.userRoundImage);
        userRoundImage.setOnClickListener(this);
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        iv_camera.setOnClickListener(this);
        rl_nick = (RelativeLayout) findViewById(R.id.rl_nick);
        rl_nick.setOnClickListener(this);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        iv_favor_arrow = (ImageView) findViewById(R.id.iv_favor_arrow);
        rl_sure = (RelativeLayout) findViewById(R.id.rl_sure);
        rl_sure.setOnClickListener(this);
        
        // In read-only mode, the edit affordances are hidden and the avatar and nickname rows are
        // disabled, so onClick never opens the picker or nickname screen.
        if(!TextUtils.isEmpty(userId)){
            iv_camera.setVisibility(View.GONE);
            iv_favor_arrow.setVisibility(View.GONE);
            userRoundImage.setEnabled(false);
            rl_nick.setEnabled(false);
            // A missing from_flag defaults to 0, so the chat button shows unless the caller passes
            // a positive value.
            if(getIntent()!=null&&getIntent().getIntExtra("from_flag",0)>0) {
                tv_chat.setVisibility(View.GONE);
            }else{
                tv_chat.setVisibility(View.VISIBLE);
            }
            rl_sure.setVisibility(View.GONE);
        }else{
            tv_chat.setVisibility(View.GONE);
            rl_sure.setVisibility(View.VISIBLE);
        }
    }
    
    private void initData(){
        if(isFinishing()) {
            return;
        }else{
            // The own profile is read from the current user on every call, so values stored by the
            // upload callback or the nickname screen appear.
            if(TextUtils.isEmpty(userId)) {
                Glide.with(ModiUserInfoActivity.this)
                        .load(MainManager.getInstance().getLoginManager().getCurrentUser().getAvatarUrl())
                        .asBitmap()
                        .placeholder(R.drawable.ico_default_avatar)
                        .into(userRoundImage);
                tv_nick.setText(MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getNickName());
            }else{
                Glide.with(ModiUserInfoActivity.this)
                        .load(avatar)
                        .asBitmap()
                        .placeholder(R.drawable.ico_default_avatar)
                        .into(userRoundImage);
                tv_nick.setText(nickName);
            }
        }
    }

    /**处理拍照、相册选图和裁剪的返回结果**/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The cropped bitmap comes back in the result's extras, so a null data Intent
                // gives nothing to save.
                case REQUESTCODE_CUTTING:
                   if (data != null) {
                        setPicToView(data);
                   }
                    break;
                case REQUESTCODE_PICK:
                    // Nothing picked: the method returns here, before super.onActivityResult.
                    if (data == null ||data.getData() == null) {
                        return;
                    }else{
                        startPhotoZoom(data.getData());
                    }
                    break;

                case TAKE_PICTURE:
                    // The camera wrote its shot to cameraUri, and that file is sent on to the crop
                    // step.
                    startPhotoZoom(cameraUri);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoom(Uri uri) {
        // Asks for a 1:1 crop scaled to 300x300 pixels. With return-data set, the bitmap comes
        // back in the result extras under "data", which is where setPicToView reads it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", true);
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        // 关闭人脸识别
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }
    public void takePhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File cacheFile = BitmapUtils.createCacheFile(this, "");
        // The Uri is stored before launch because the camera's result Intent does not carry it,
        // and onSaveInstanceState keeps it if the activity is recreated.
        cameraUri = Uri.fromFile(cacheFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // The cropped bitmap is written to a cache file, because both the preview and the
            // upload take a file.
            Bitmap photo = extras.getParcelable("data");
            File file = BitmapUtils.saveCacheBitmap(this, photo, "");
            // Only the preview is skipped when finishing; the upload below still starts.
            if (!isFinishing()) {
                Glide.with(this)
                        .load(Uri.fromFile(file))
                        .asBitmap()
                        .placeholder(R.drawable.ic_launcher)
                        .into(userRoundImage);
            }
            uploadUserAvatarImg(file);
        }
    }
    /**
     * 上传头像
     */
    private void uploadUserAvatarImg(File file) {
        // The dialog opens before the request and closes first in the callback, whatever the
        // outcome.
        initProgressDialog(getString(R.string.dl_update_photo), true);
        showProgressDialog();
        MainManager.getInstance().getUserManager().updateAvatar(this, file, new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(Result<JsonObject> result) {
                dismissProgressDialog();
                if(result.isSuccess()){
                    // Three outcomes show a toast instead of updating: a failed result, an empty
                    // body, or a non-200 status. Only the last uses the server's message.
                    if(!TextUtils.isEmpty(result.getData().toString())) {
                        JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                        // Only status "200" counts as success. The returned data is then stored
                        // both in ConfigDao and on the current user bean, and shown again, since
                        // onResume may have put the old avatar back over the preview. Any other
                        // status shows the server message.
                        if(res.getStatus().equals("200")){
                            ConfigDao.getInstance().setUserImage(res.getData().toString());
                            MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().setAvatar(res.getData().toString());
                            initData();
                        }else {
                            Toast.makeText(ModiUserInfoActivity.this, res.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(ModiUserInfoActivity.this, "头像更新失败", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(ModiUserInfoActivity.this, "头像更新失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_chat:
                // Passes the viewed user's nickname, avatar and userId on to ChatActivity.
                startActivity(new Intent(this, ChatActivity.class).putExtra("nickName",nickName)
                                                                  .putExtra("avatar",avatar)
                                                                  .putExtra("userId",userId));
                break;
            case R.id.rl_nick:
                startActivity(new Intent(this, UpdateNickActivity.class));
                break;
            // The avatar and the camera icon both open the picker; in read-only mode, initView
            // disables one and hides the other.
            case R.id.userRoundImage:
            case R.id.iv_camera:
                new PopupWindows(this,userRoundImage);
                break;
            // Confirm only closes the screen, since the avatar is uploaded as soon as it is
            // cropped.
            case R.id.rl_sure:
                finish();
                break;
        }
    }
    /**
     * The class is non-static, so its handlers call takePhoto and startActivityForResult on this
     * activity. Constructing it shows it at once.
     */
    public class PopupWindows extends PopupWindow {
        @SuppressWarnings("deprecation")
        public PopupWindows(Context mContext, View parent) {
            View view = View
                    .inflate(mContext, R.layout.picker_item_popupwindow, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.picker_fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.picker_push_bottom_in_2));
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            View rlVideo = view.findViewById(R.id.rl_video);
            rlVideo.setVisibility(View.GONE);
            Button bt4 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The camera result comes back as TAKE_PICTURE and then goes to cropping.
                    takePhoto();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, null); // 从相册选取，即可以自己拍的，也可以是从一些分享平台下载的，不一定是相机拍的
                    // pickIntent设置数据和类型，在文件系统中图像，类型为”image/*”进行筛选。
                    pickIntent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(pickIntent, REQUESTCODE_PICK);
                    dismiss();
                }
            });

            bt4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
