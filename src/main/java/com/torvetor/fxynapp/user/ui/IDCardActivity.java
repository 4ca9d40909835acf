/*
 * Lets the user supply a photo of each side of an ID card, taken with the camera or picked from
 * the gallery, shows each as a preview and returns both file paths to the caller. The field
 * current (0 for front, anything else for back) is set by the button that opens the picker popup.
 * It later decides which slot the camera or gallery result fills in onActivityResult. The slots
 * can start filled from the front_path and back_path extras, and the delete icons empty them. The
 * confirm action returns both paths with RESULT_OK, but only when both are filled.
 */
package com.torvetor.fxynapp.user.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.BitmapUtils;
import com.torvetor.fxynapp.main.ui.BaseActivity;

import java.io.File;

public class IDCardActivity extends BaseActivity implements View.OnClickListener {
    private  ImageView iv_id_front,iv_front_del,iv_id_back,iv_back_del;
    private RelativeLayout rl_id_back,rl_id_front;
    private Button btn_id_front,btn_id_back;
    private File  frontFile;
    private File backFile;
    /**
     * Holds the image Uri for the front slot: either the camera output file from takePhoto or the
     * gallery content Uri. The TAKE_PICTURE branch reads it back, and the delete icon nulls it.
     */
    private Uri cameraFrontUri;
    private  Uri cameraBacktUri;
    /**
     * Starts at 0, so the front slot is the default; onClick sets it to 0 or 1 before the popup
     * opens, and every result handler reads it to pick a slot.
     */
    private int current;
    /**
     * The file paths sure() hands back; an empty or null value means that side has no photo yet.
     */
    private String frontPath;
    private String backPath;
    /**
     * The two request codes must differ because onActivityResult uses them to tell a gallery pick
     * from a camera shot.
     */
    private static final int REQUESTCODE_PICK = 0x1; // 相册选图标记
    private static final int TAKE_PICTURE = 0x2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card);
        // initView must run first because initData writes to the views that initView looks up.
        initView();
        initData();
        // Back from a camera that outlived this activity: the slot and Uri that takePhoto set.
        if (savedInstanceState != null) {
            current = savedInstanceState.getInt("current");
            cameraFrontUri = savedInstanceState.getParcelable("cameraFrontUri");
            cameraBacktUri = savedInstanceState.getParcelable("cameraBacktUri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreate; without these keys a recreated activity would reset
        // current to 0 and lose the camera Uri.
        outState.putInt("current", current);
        outState.putParcelable("cameraFrontUri", cameraFrontUri);
        outState.putParcelable("cameraBacktUri", cameraBacktUri);
    }

    private void initView() {
        initTitleBar("身份证",null, 1, "确定", -1, this,this);
        btn_id_front =(Button) findViewById(R.id.btn_id_front);
        btn_id_front.setOnClickListener(this);
        rl_id_front = (RelativeLayout) findViewById(R.id.rl_id_front);
        iv_id_front = (ImageView) findViewById(R.id.iv_id_front);
        iv_front_del = (ImageView) findViewById(R.id.iv_front_del);
        iv_front_del.setOnClickListener(this);
        btn_id_back = (Button) findViewById(R.id.btn_id_back);
        btn_id_back.setOnClickListener(this);
        rl_id_back = (RelativeLayout) findViewById(R.id.rl_id_back);
        iv_id_back = (ImageView) findViewById(R.id.iv_id_back);
        iv_back_del = (ImageView) findViewById(R.id.iv_back_del);
        iv_back_del.setOnClickListener(this);
    }
    private void initData(){
        // These are the same keys sure() puts in its result, so paths returned earlier can be
        // passed back in to prefill both slots.
        frontPath = getIntent().getStringExtra("front_path");
        backPath = getIntent().getStringExtra("back_path");
        if(!TextUtils.isEmpty(frontPath)){
            rl_id_front.setVisibility(View.VISIBLE);
            // The preview decodes straight from the file path, and the launcher icon shows until
            // the bitmap is ready.
            Glide.with(this)
                    .load(Uri.fromFile(new File(frontPath)))
                    .asBitmap()
                    .placeholder(R.drawable.ic_launcher)
                    .into(iv_id_front);
        }
        if(!TextUtils.isEmpty(backPath)){
            rl_id_back.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(Uri.fromFile(new File(backPath)))
                    .asBitmap()
                    .placeholder(R.drawable.ic_launcher)
                    .into(iv_id_back);
        }
    }

    /**
     * The camera writes to the EXTRA_OUTPUT file and its result Intent carries no image. That is
     * why the file and Uri are stored now, and the TAKE_PICTURE branch takes the path and reloads
     * the preview from the stored Uri; a cancelled shot leaves the slot as it was.
     */
    public void takePhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file returned by BitmapUtils.createCacheFile becomes the camera's output target
        // through EXTRA_OUTPUT.
        File cacheFile = BitmapUtils.createCacheFile(this, "");
        if(current == 0){
            frontFile = cacheFile;
            cameraFrontUri = Uri.fromFile(cacheFile);
            Log.d("ca_uri", ""+cameraFrontUri);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFrontUri);
            startActivityForResult(openCameraIntent, TAKE_PICTURE);
        }else {
            backFile = cacheFile;
            cameraBacktUri = Uri.fromFile(cacheFile);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraBacktUri);
            startActivityForResult(openCameraIntent, TAKE_PICTURE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result skips both branches, so the slot keeps its previous image
        // and path.
        if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case REQUESTCODE_PICK:
                        // No Uri means nothing was picked, so the method returns here, before
                        // super.onActivityResult.
                        if (data == null || data.getData() == null) {
                            return;
                        }
                        // A finishing activity gets no view updates or Glide loads.
                        if (isFinishing()) {
                            break;
                        }
                        if(current == 0){
                            // The slot is made visible before the path lookup, so when the lookup
                            // fails the empty preview and the error toast appear together.
                            rl_id_front.setVisibility(View.VISIBLE);
                            cameraFrontUri = data.getData();
                            Log.d("pic_uri", ""+cameraFrontUri);
                            // sure() needs a filesystem path, so the content Uri is resolved
                            // through MediaStore, while the preview loads the Uri itself.
                            frontPath = getFilePathFromContentUri(cameraFrontUri,getContentResolver());
                            if (!TextUtils.isEmpty(frontPath)) {
                                Glide.with(this)
                                        .load(data.getData())
                                        .asBitmap()
                                        .placeholder(R.drawable.ic_launcher)
                                        .into(iv_id_front);
                            } else {
                                Toast.makeText(this, "图片错误", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            rl_id_back.setVisibility(View.VISIBLE);
                            cameraBacktUri = data.getData();
                            backPath = getFilePathFromContentUri(cameraBacktUri,getContentResolver());
                            if (!TextUtils.isEmpty(backPath)) {
                                Glide.with(this)
                                        .load(data.getData())
                                        .asBitmap()
                                        .placeholder(R.drawable.ic_launcher)
                                        .into(iv_id_back);
                            } else {
                                Toast.makeText(this, "图片错误", Toast.LENGTH_SHORT).show();
                            }
                        }

                    break;

                case TAKE_PICTURE:
                    if (isFinishing()) {
                        break;
                    }
                    if(current == 0){
                        frontPath = cameraFrontUri.getPath();
                        rl_id_front.setVisibility(View.VISIBLE);
                        Glide.with(this)
                                .load(cameraFrontUri)
                                .asBitmap()
                                .placeholder(R.drawable.ic_launcher)
                                .into(iv_id_front);

                    }else{
                        backPath = cameraBacktUri.getPath();
                        rl_id_back.setVisibility(View.VISIBLE);
                        Glide.with(this)
                                .load(cameraBacktUri)
                                .asBitmap()
                                .placeholder(R.drawable.ic_launcher)
                                .into(iv_id_back);
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_id_front:
                // This must be set before the popup opens, because both popup actions rely on it
                // later: takePhoto reads it right away, and onActivityResult reads it when the
                // result comes back.
                current = 0;
                new PopupWindows(this,iv_id_front);
                break;
            case R.id.iv_front_del:
                // Clears the preview, Uri, file and path together, so sure() treats this side as
                // missing again.
                rl_id_front.setVisibility(View.GONE);
                iv_id_front.setImageBitmap(null);
                cameraFrontUri = null;
                frontFile = null;
                frontPath = null;
                break;
            case R.id.btn_id_back:
                current = 1;
                new PopupWindows(this,iv_id_back);
                break;
            case R.id.iv_back_del:
                rl_id_back.setVisibility(View.GONE);
                iv_id_back.setImageBitmap(null);
                cameraBacktUri = null;
                backFile = null;
                backPath = null;
                break;
            case R.id.rl_title_bar_left:
                finish();
                break;
            // The title bar's right action confirms; its left action above closes with no result.
            case R.id.rl_title_bar_right:
                sure();
                break;
        }
    }

    private void sure(){
        // The front photo is checked first. With a front path but a null back path, only the
        // back-photo toast shows and the activity stays open.
        if(TextUtils.isEmpty(frontPath)){
            Toast.makeText(this, "请上传身份证正面照", Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(backPath)){
            Toast.makeText(this, "请上传身份证背面照", Toast.LENGTH_LONG).show();
        }else{

            Intent intent = new Intent();
            intent.putExtra("front_path", frontPath);
            intent.putExtra("back_path",backPath);
            // The caller gets both paths in its onActivityResult under the same keys that initData
            // reads.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 从内容提供者中获取资源文件的真实路径
     */
    public static String getFilePathFromContentUri(Uri selectedVideoUri,
                                                   ContentResolver contentResolver) {
        String filePath;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};

        if (!TextUtils.isEmpty(selectedVideoUri.getAuthority())) {
            Cursor cursor = contentResolver.query(selectedVideoUri,
                    filePathColumn, null, null, null);
            if (null == cursor) {
                // A null cursor gives "", which the callers' TextUtils.isEmpty checks treat as a
                // failed lookup.
                return "";
            }
            // No row (the picture is gone) or no data column gives "", as no cursor does.
            int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(filePathColumn[0]) : -1;
            filePath = columnIndex < 0 ? "" : cursor.getString(columnIndex);
            // The cursor is closed on the only path that opened one, after its value has been
            // read.
            cursor.close();
        } else {
            filePath = selectedVideoUri.getPath();
        }

        return filePath;
    }


    /**
     * The class is non-static, so its button handlers can call takePhoto and
     * startActivityForResult on the enclosing activity.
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
            // A background drawable is set so that, together with outside-touchable and focusable,
            // taps outside the content dismiss the popup.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // Constructing the popup also shows it, so onClick only needs to create it and never
            // keeps the reference.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            View rlVideo = view.findViewById(R.id.rl_video);
            // The video row is hidden, leaving camera, gallery and cancel.
            rlVideo.setVisibility(View.GONE);
            Button bt4 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // takePhoto fills the slot chosen by current, which onClick set before opening
                    // this popup.
                    takePhoto();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 从相册选取，即可以自己拍的，也可以是从一些分享平台下载的，不一定是相机拍的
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
