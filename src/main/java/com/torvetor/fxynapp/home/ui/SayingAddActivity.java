/*
 * Lets the user write a text post, attach up to nine pictures and one video, and publish it. The
 * selected pictures live in mDataList, which is the same list object the grid adapter shows; the
 * camera, bucket chooser and zoom screens feed it through onActivityResult. The list is saved as
 * JSON to shared preferences on pause and on state saving, and read back in onCreate so a draft
 * survives. On submit, a background thread turns each picture into an upload file and collects
 * large originals in bigfiles, with their positions in bigNo. It then posts to the main-thread
 * handler, whose doAddSaying call sends text, files and video through the saying manager.
 * AddSayingResultHandler closes the screen on status "200" and otherwise clears the large-file
 * lists so a retry rebuilds them.
 */
package com.torvetor.fxynapp.home.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.fxynapp.ui.EaseShowVideoActivity;
import com.hyphenate.util.PathUtil;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.adapter.ImagePublishAdapter;
import com.torvetor.fxynapp.common.utils.BitmapUtils;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.common.utils.UploadUtil;
import com.torvetor.fxynapp.im.ui.ImageGridActivity;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.photopicker.model.ImageItem;
import com.torvetor.fxynapp.photopicker.ui.ImageBucketChooseActivity;
import com.torvetor.fxynapp.photopicker.ui.ImageZoomActivity;
import com.torvetor.fxynapp.photopicker.util.PickerConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SayingAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the camera; it is also 0, so it must not equal any PickerConstants request
     * code.
     */
    private static final int TAKE_PICTURE = 0;

    private ImagePublishAdapter mAdapter;
    /**
     * The adapter holds this exact object, so after initView it is only changed in place (add,
     * remove, clear) and never reassigned.
     */
    private List<ImageItem> mDataList = new ArrayList<ImageItem>();
    private GridView mGridView;
    private EditText mSayingText;

    private RelativeLayout rl_video;
    private ImageView iv_video;
    private ImageView iv_vedio_del;
    private RelativeLayout rl_submit;
    /**
     * An empty item whose sourcePath stays null means no video is attached; publishSaying relies
     * on that null.
     */
    private ImageItem videoEnty = new ImageItem();
    //大文件处理
    private List<File> bigfiles = new ArrayList<File>();
    /**
     * Parallel to bigfiles: entry i is the position in mDataList of the picture whose original is
     * bigfiles entry i.
     */
    private List<Integer> bigNo = new ArrayList<Integer>();
    /**
     * One entry per picture, in mDataList order, filled by getFileArray; it stays null for a
     * text-only or video-only post.
     */
    private File[] files;
    /**
     * 2 × 1024 × 1024 = 2,097,152, the value handed to BitmapUtils.compressBitmap for pictures
     * that still need shrinking.
     */
    private final int PIC_SIZE = 1024 * 1024 * 2;
    /**
     * Both message codes end in the same doAddSaying("image", "") call in the handler.
     */
    private final int PIC_COMPRESS_FINISH = 1;
    private final int ONLY_VIDEO= 2;
    /**
     * The preference file is named after this class's fully qualified name, so the draft key
     * cannot collide with other screens.
     */
    public static final String PREF_PACKAGE_NAME = SayingAddActivity.class.getName();
    public static final String PREF_TEMP_IMAGES = "pref_temp_images";

    // 临时文件保存绝对路径
    private String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sayingadd);
        // A photo being taken when the system recreated the screen is still added on return.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path", "");
        }
        // 设置最大显示图片数量
        PickerConstants.MAX_IMAGE_SIZE = 9;
        // initData must run before initView, because getTempFromPref replaces mDataList and the
        // adapter must receive the restored list, not the initial empty one.
        initData();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the draft if the user leaves while the camera or a picker is
        // open.
        saveTempToPref();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
        saveTempToPref();
    }

    /**
     * 保存至SharePreference文件中
     */
    private void saveTempToPref() {
        SharedPreferences sp = getSharedPreferences(PREF_PACKAGE_NAME, MODE_PRIVATE);
        String prefStr = JsonUtil.toJson(mDataList);

        // commit writes synchronously, so the draft is stored before the pause or state save
        // returns.
        sp.edit().putString(PREF_TEMP_IMAGES, prefStr).commit();
    }

    /**
     * 从SharePreference文件中取出
     */
    private void getTempFromPref() {
        SharedPreferences sp = getSharedPreferences(PREF_PACKAGE_NAME, MODE_PRIVATE);
        String prefStr = sp.getString(PREF_TEMP_IMAGES, null);
        // A missing or empty entry keeps the initial empty list.
        if (!TextUtils.isEmpty(prefStr)) {
            Type type = new TypeToken<List<ImageItem>>() {
            }.getType();
            List<ImageItem> tempImages = JsonUtil.fromJson(prefStr, type);
            mDataList = tempImages;
        }
    }

    private void removeTempFromPref() {
        SharedPreferences sp = getSharedPreferences(PREF_PACKAGE_NAME, MODE_PRIVATE);
        sp.edit().remove(PREF_TEMP_IMAGES).commit();
    }

    private void initData() {
        getTempFromPref();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the grid after a return from another screen, since the camera result adds to
        // the list without notifying the adapter.
        notifyDataChanged();
    }


    public void initView() {
        initTitleBar("发文章", null, 1, null, -1, this, this);
        rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        iv_video = (ImageView) findViewById(R.id.iv_video);
        iv_video.setOnClickListener(this);
        iv_vedio_del = (ImageView) findViewById(R.id.iv_vedio_del);
        iv_vedio_del.setOnClickListener(this);

        rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);
        rl_submit.setOnClickListener(this);

        mSayingText = (EditText) findViewById(R.id.sayingText);
        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Deleting a thumbnail removes it from the shared list, so the next save or submit no
        // longer sees it.
        mAdapter = new ImagePublishAdapter(this, mDataList, new DelImg() {

            @Override
            public void delImg(int position) {
                mDataList.remove(position);
                mAdapter.notifyDataSetChanged();
            }
        });
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 隐藏掉键盘
                hideSoftKeyboard();
                // The position just past the last picture, for example position 3 with three
                // pictures, opens the add menu; any lower position previews that picture.
                if (position == getDataSize()) {
                    new PopupWindows(SayingAddActivity.this, mGridView);
                } else {
                    // 打开图片预览
                    startZoomActivity(position);
                }
            }
        });
    }

    /**
     * 获取已选择图片的数据大小
     */
    private int getDataSize() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * 获取最大可选图片数
     */
    private int getAvailableSize() {
        // With seven pictures this gives 9 - 7 = 2; it is clamped to 0 if the list ever holds more
        // than the limit.
        int availSize = PickerConstants.MAX_IMAGE_SIZE - mDataList.size();
        if (availSize < 0) {
            availSize = 0;
        }
        return availSize;
    }

    public String getString(String s) {
        String path = null;
        if (s == null) {
            path = "";
        } else {
            for (int i = s.length() - 1; i > 0; i--) {
                s.charAt(i);
            }
        }
        return path;
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        // 跳转拍照
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The path is stored before launching so the result branch can add the photo. It is also
        // saved in onSaveInstanceState in case the screen is recreated meanwhile.
        File vFile = BitmapUtils.createCacheFile(this, "");
        path = vFile.getPath();
        Uri cameraUri = Uri.fromFile(vFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    private void startBucketActivity() {
        Intent intent = new Intent(this, ImageBucketChooseActivity.class);
        // 设置最大选择图片数目
        intent.putExtra("can_add_image_size", getAvailableSize());
        // 传入已选的图片数据
        intent.putExtra("already_add_DATA", (Serializable) mDataList);
        // The request codes REQ_BUCKET, REQ_ZOOM, REQ_VIDEO and TAKE_PICTURE must stay distinct,
        // because onActivityResult dispatches on them.
        startActivityForResult(intent, PickerConstants.REQ_BUCKET);
    }

    private void startZoomActivity(int position) {
        Intent intent = new Intent(this, ImageZoomActivity.class);
        // The zoom screen gets the whole list and the current position, and returns the possibly
        // edited list under the same "image_list" key.
        intent.putExtra("image_list", (Serializable) mDataList);
        intent.putExtra("current_img_position", position);
        startActivityForResult(intent, PickerConstants.REQ_ZOOM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //拍照返回
            case TAKE_PICTURE:
                // A photo is added only while fewer than nine pictures are held and the camera
                // reported success. A cancelled shot adds nothing.
                if (mDataList.size() < PickerConstants.MAX_IMAGE_SIZE && resultCode == RESULT_OK) { // 判断是否超过上限
                    if (!TextUtils.isEmpty(path)) {
                        ImageItem item = new ImageItem();
                        item.sourcePath = path;
                        mDataList.add(item);
                    }
                }
                break;
            //选择返回的图片列表
            case PickerConstants.REQ_BUCKET:
                if (resultCode == RESULT_OK) {
                    @SuppressWarnings("unchecked")
                    // 获取返回的图片列表
                            List<ImageItem> resultDataList = (List<ImageItem>) data.getSerializableExtra("image_list");
                    if (resultDataList != null) {
                        // Chosen pictures are appended after the ones already held, keeping
                        // earlier picks.
                        mDataList.addAll(resultDataList);
                        notifyDataChanged();
                    }
                }
                break;
            //展示图片，如更新
            case PickerConstants.REQ_ZOOM:
                if (resultCode == RESULT_OK) {
                    @SuppressWarnings("unchecked")
                    // 获取返回的图片列表
                            List<ImageItem> resultDataList = (List<ImageItem>) data.getSerializableExtra("image_list");

                    // 不能这样简单点就直接赋值了，因为要保持父子类List同一对象
                    mDataList.clear();
                    if (resultDataList != null) {
                        mDataList.addAll(resultDataList);
                    }
                    notifyDataChanged();
                }
                break;
            case PickerConstants.REQ_VIDEO:
                // The video picker returns its file path in "path"; "dur" is read but not used
                // further here.
                if (resultCode == RESULT_OK && data != null) {
                    int dur = data.getIntExtra("dur", 0);
                    String videoPath = data.getStringExtra("path");
                    try {
                        long size = getFileSize(new File(videoPath));
                        // The limit is 10 × 1024 × 1024 = 10,485,760 bytes. A larger video is
                        // rejected before a thumbnail is made, and any previously attached video
                        // stays. If the size cannot be read, the video is still accepted.
                        if (size > (10 * 1024 * 1024)) {
                            Toast.makeText(SayingAddActivity.this,
                                    "上传视频不能大于10M", Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // A timestamp in the name gives each thumbnail its own file in the image
                    // directory.
                    File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis() + ".jpg");
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
                        // If no thumbnail can be made, this throws and is caught below, so the
                        // video is not attached.
                        ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();

                        // The video fields are set only after the thumbnail has been written, so a
                        // failed thumbnail leaves videoEnty unchanged.
                        videoEnty.sourcePath = videoPath;
                        videoEnty.thumbnailPath = file.getAbsolutePath();

                        rl_video.setVisibility(View.VISIBLE);
                        iv_video.setImageBitmap(ThumbBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 获取指定文件大小
     */
    private long getFileSize(File file) throws Exception {
        // Returns 0 when the file does not exist.
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            size = fis.available();
        } else {
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * 通知数据更新
     */
    private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    private void error(String info) {
        if (info == null)
            Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * 发布文章
     */
    private void publishSaying() {
        // Text made only of spaces counts as empty, and nothing is sent and no progress dialog is
        // shown.
        if ("".equals(mSayingText.getText().toString().trim())) {
            Toast.makeText(this, "发布前必须写点儿什么！", Toast.LENGTH_SHORT)
                    .show();
        } else {
            initProgressDialog("提交中,请等待...", true);
            showProgressDialog();
            // Pictures of an earlier attempt are not sent again; getFileArray makes them anew.
            files = null;

            // With neither pictures nor a video, the post goes straight out as type "feed" with
            // files null, skipping the background thread.
            if (mDataList.size() <= 0 && videoEnty.sourcePath == null) {
                doAddSaying("feed", "");
            } else {
                getFileArray();
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadPictures() {
        // uploadPictures sends the originals of all pictures in one request, and
        // UploadResultHandler continues with the returned ids.
        Map<String, File> map = prepareSayingParam();
        UploadUtil.uploadPictures(this, map, new UploadResultHandler());
    }

    /**
     * 组装上传图片参数
     */
    private Map<String, File> prepareSayingParam() {
        Map<String, File> map = new HashMap<>();
        int index = 0;
        for (Iterator<ImageItem> iter = mDataList.iterator(); iter.hasNext(); ) {
            ImageItem item = iter.next();
            // The post-increment numbers the keys from zero, so three pictures give files[0],
            // files[1] and files[2].
            map.put("files[" + index++ + "]", new File(item.sourcePath));
        }
        return map;
    }

    /**
     * 获取解析图片
     */
    private void getFileArray() {
        // Decoding and compressing bitmaps runs off the main thread. The result goes back through
        // the handler because doAddSaying reads the EditText, which must happen on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //图片解析
                if (mDataList.size() > 0) {
                    files = new File[mDataList.size()];
                    for (int i = 0; i < mDataList.size(); i++) {
                        // Four cases follow. When both checks pass, a 200-pixel centre square is
                        // sent and the original kept as a large file. When only checkBitmapSize
                        // passes, the original is sent. When only checkBitmap passes, the
                        // large-image helper's pieces are used. When neither passes, a compressed
                        // copy is saved.
                        boolean isSizeOk = BitmapUtils.checkBitmapSize(mDataList.get(i).sourcePath);
                        if (isSizeOk) {
                            //如果为大图，生成居中缩略图并保留原图
                            boolean isLargebm = BitmapUtils.checkBitmap(mDataList.get(i).sourcePath);
                            if (isLargebm) {
                                files[i] = BitmapUtils.centerSquareScaleBitmap(SayingAddActivity.this,
                                        mDataList.get(i).sourcePath, 200);
                                bigfiles.add(new File(mDataList.get(i).sourcePath));
                                // For pictures 0, 1 and 2 where only picture 1 takes this branch,
                                // bigNo becomes [1] and files[1] holds the square.
                                bigNo.add(i);
                            } else {
                                files[i] = new File(mDataList.get(i).sourcePath);
                            }
                        } else {
                            //如果为大图，分割小图
                            boolean isLargebm = BitmapUtils.checkBitmap(mDataList.get(i).sourcePath);
                            if (isLargebm) {
                                List<File> list = BitmapUtils.handleLargeImageFromFile(SayingAddActivity.this, mDataList.get(i).sourcePath);
                                // Of the helper's returned list, element 1 is sent in files and
                                // element 0 joins the large-file list.
                                files[i] = list.get(1);
                                bigfiles.add(list.get(0));
                                bigNo.add(i);
                            } else {
                                //压缩图片
                                Bitmap bt = BitmapUtils.compressImageFromFile(mDataList.get(i).sourcePath);
                                // The decoded bitmap is compressed again toward PIC_SIZE only when
                                // checkBitmapSize accepts it; otherwise it is saved as it is.
                                if (BitmapUtils.checkBitmapSize(bt)){
                                    Bitmap compressedBitmap = BitmapUtils.compressBitmap(bt, PIC_SIZE);
                                    files[i] = BitmapUtils.saveCacheBitmap(SayingAddActivity.this, compressedBitmap, "");
                                    // Both bitmaps are recycled after saving to free their pixel
                                    // memory, since a post can hold nine pictures.
                                    compressedBitmap.recycle();
                                    bt.recycle();
                                } else {
                                    files[i] = BitmapUtils.saveCacheBitmap(SayingAddActivity.this, bt, "");
                                    bt.recycle();
                                }
                            }
                        }
                    }
                    Message msg = new Message();
                    msg.what = PIC_COMPRESS_FINISH;
                    handler.sendMessage(msg);
                } else {
                    // When there are no images, a video alone is being sent, and files stays
                    // null.
                    Message msg = new Message();
                    msg.what = ONLY_VIDEO;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 提交文章
     */
    private void doAddSaying(String type, String attachIds) {
        String content = mSayingText.getText().toString();
        File[] arrBigFiles = null;
        String index = "";
        // bigNo is joined with commas and no trailing comma, so bigNo [0, 2] gives "0,2". The loop
        // runs over bigfiles, so the two lists must have the same length.
        if (bigfiles != null && bigfiles.size() > 0) {
            arrBigFiles = new File[bigfiles.size()];
            for (int i = 0; i < bigfiles.size(); i++) {
                arrBigFiles[i] = bigfiles.get(i);
                if (bigNo.size() - 1 == i) {
                    index +=bigNo.get(i);
                }else {
                    index +=bigNo.get(i)+",";
                }
            }
        }
        // The video paths are null when no video is attached, and files is null when no pictures
        // are attached.
        MainManager.getInstance().getSayingManager().sayingRepostAndAdd(this,"", "", content, type, files, arrBigFiles, index, 0,
                videoEnty.sourcePath, videoEnty.thumbnailPath,new AddSayingResultHandler());
    }

    /**
     * Callback the grid adapter uses to report which thumbnail's delete control was tapped.
     */
    public interface DelImg {
        void delImg(int postion);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_submit:
                publishSaying();
                break;
            case R.id.iv_video:
                Intent intent = new Intent(this, EaseShowVideoActivity.class);
                intent.putExtra("localpath", videoEnty.sourcePath);
                startActivity(intent);
                break;
            case R.id.iv_vedio_del:
                // Replacing the item resets sourcePath to null, so a later submit treats the post
                // as having no video.
                rl_video.setVisibility(View.GONE);
                iv_video.setImageBitmap(null);
                videoEnty = new ImageItem();
                break;
            // The left title bar button closes the screen; the onPause that follows still saves
            // the draft.
            case R.id.rl_title_bar_left:
                finish();
                break;
            default:
                break;
        }
    }

    public class AddSayingResultHandler implements ResultHandler<JsonObject> {

        @Override
        public void handleResult(Result<JsonObject> result) {
            // The dialog is closed first so it goes away on every outcome.
            dismissProgressDialog();
            if (result.isSuccess()) {
                if (!TextUtils.isEmpty(result.getData().toString())) {
                    JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                    if (res.getStatus().equals("200")) {
                        Toast.makeText(SayingAddActivity.this, "发布成功!", Toast.LENGTH_SHORT).show();
                        // Clearing before finish makes the following onPause save an empty list,
                        // so the published pictures do not come back as a draft.
                        mDataList.clear();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(SayingAddActivity.this, res.getMsg(), Toast.LENGTH_SHORT).show();
                        // getFileArray appends to these lists without clearing them, so they are
                        // emptied here to stop a retry from sending each large file twice.
                        bigfiles.clear();
                        bigNo.clear();
                    }

                }else {
                    bigfiles.clear();
                    bigNo.clear();
                }
            } else {
                bigfiles.clear();
                bigNo.clear();
                error(result.getInfo());
            }
        }
    }

    /**
     * The window shows itself as soon as it is constructed, and every button dismisses it after
     * acting.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.picker_item_popupwindow, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.picker_fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.picker_push_bottom_in_2));

            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            // A background drawable is set together with outside touchability so that a touch
            // outside the window can dismiss it.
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
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_video);
            Button bt4 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开图片文件夹功能
                    startBucketActivity();
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen video comes back in onActivityResult under REQ_VIDEO.
                    Intent intent = new Intent(SayingAddActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent, PickerConstants.REQ_VIDEO);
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

    /**
     * 自定义上传图片handler
     */
    public class UploadResultHandler implements ResultHandler<JsonObject> {

        @Override
        public void handleResult(Result<JsonObject> result) {
            if (result.isSuccess()) {
                JsonObject json = result.getData();
                String attachIds = null;
                JsonElement temp = json.get("data");
                // Ids from a "data" array such as [{"id":"5"},{"id":"8"}] are joined as "5,8"
                // before the post is sent as type "image".
                if (temp != null && temp.isJsonArray()) {
                    JsonArray files = temp.getAsJsonArray();
                    for (Iterator<JsonElement> iter = files.iterator(); iter.hasNext(); ) {
                        JsonElement ele = iter.next();
                        String id = ele.getAsJsonObject().get("id").getAsString();
                        if (attachIds == null) {
                            attachIds = id;
                        } else {
                            attachIds += ("," + id);
                        }
                    }
                    doAddSaying("image", attachIds);
                } else {
                    dismissProgressDialog();
                    // Without a "data" array, the response's "info" text is shown and nothing is
                    // posted.
                    error(json.get("info").getAsString());
                }
            } else {
                dismissProgressDialog();
                error(result.getInfo());
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage and
     * doAddSaying run there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == PIC_COMPRESS_FINISH || msg.what == ONLY_VIDEO) {
                // Both the picture and the video-only paths submit as type "image" with no
                // attachment ids.
                doAddSaying("image", "");
            }
        }
    };
}
