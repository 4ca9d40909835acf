/*
 * Collects a supply or demand listing (five text fields, a sell/buy choice, pictures and the
 * device location) and uploads it. Pictures come from the camera or the album picker through a
 * popup under the grid, or are edited in a zoom preview. Each of these returns through
 * onActivityResult into mDataList, which the grid adapter shows. Submit validates the fields,
 * shows a progress dialog and starts a worker thread that turns each picture into a file,
 * compressing where the size check fails. When the worker finishes it posts a message to the
 * main-thread handler, which calls submit with the latest coordinates.
 */
package com.torvetor.fxynapp.user.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.JsonObject;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.adapter.ImagePublishAdapter;
import com.torvetor.fxynapp.common.utils.BitmapUtils;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.home.ui.SayingAddActivity;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MySupplyActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_product_name;
    private EditText et_contact;
    private EditText et_tel;
    private EditText et_addr;
    private EditText et_remark;

    private RadioGroup radioGroup;
    private RadioButton radiosell;
    private RadioButton radioBuy;

    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Both stay 0.0 until the first location fix arrives, and are sent as they are if the user
     * submits earlier.
     */
    private double mCurrentLat = 0.0;
    private double mCurrentLon = 0.0;
    private float mCurrentAccracy;
    /**
     * 2 for the sell button and 1 for the buy button; it stays 2 until the radio group reports a
     * change.
     */
    private int type = 2;

    /**
     * Filled by the worker thread in getFileArray with one entry per picture, in the same order as
     * mDataList, and read by submit after the handler message arrives.
     */
    private File[] files;
    private GridView mGridView;
    private ImagePublishAdapter mAdapter;
    private List<ImageItem> mDataList = new ArrayList<ImageItem>();

    /**
     * 1024 × 1024 × 2 = 2,097,152 bytes, the target passed to compressBitmap.
     */
    private final int PIC_SIZE = 1024 * 1024 * 2;//图片文件的最大值
    private final int PIC_COMPRESS_FINISH = 1;//压缩完成
    private static final int TAKE_PICTURE = 0;//拍照
    /**
     * Saved in onSaveInstanceState so the camera result can still be matched to its file if the
     * activity is recreated while the camera is open.
     */
    private String path = "";//拍照后，保存图片的路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_supply);
        initView();
        initLocation();
        // Back from a camera that outlived this activity: the shot's path and the pictures chosen.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path", "");
            // Uses addAll rather than reassigning, so the adapter built in initView keeps pointing
            // at the list that holds the restored pictures.
            mDataList.addAll((List<ImageItem>) savedInstanceState.getSerializable("images"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
        outState.putSerializable("images", (Serializable) mDataList);
    }

    private void initView() {
        initTitleBar("我的供求", null, 1, "提交", -1, this, this);
        et_product_name = (EditText) findViewById(R.id.et_product_name);
        et_contact = (EditText) findViewById(R.id.et_contact);
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_addr = (EditText) findViewById(R.id.et_addr);
        et_remark = (EditText) findViewById(R.id.et_remark);
        radioGroup=(RadioGroup) findViewById(R.id.radioGroup);
        radiosell=(RadioButton) findViewById(R.id.radiosell);
        radioBuy=(RadioButton) findViewById(R.id.radioBuy);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group; any other id leaves type unchanged.
                int id = group.getCheckedRadioButtonId();
                switch (id) {
                    case R.id.radiosell:
                        type =2;
                        break;
                    case R.id.radioBuy:
                        type =1;
                        break;
                }
            }
        });


        // Assigning the shared static caps this screen at three pictures and stays in effect for
        // any code that reads it afterwards.
        PickerConstants.MAX_IMAGE_SIZE = 3;
        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new ImagePublishAdapter(this, mDataList,new SayingAddActivity.DelImg() {
            @Override
            public void delImg(int position) {
                // Removes from the same list the adapter displays, then refreshes the grid.
                mDataList.remove(position);
                mAdapter.notifyDataSetChanged();
            }
        });
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                hideSoftKeyboard();
                // A position equal to the picture count is one past the last picture, which opens
                // the camera/album popup; with two pictures, positions 0 and 1 open the preview
                // and position 2 opens the popup.
                if (position == getDataSize()) {
                    new PopupWindows(MySupplyActivity.this, mGridView);
                } else {
                    startZoomActivity(position);
                }
            }
        });
    }

    private void initLocation() {
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a fix every 600000 ms, that is every ten minutes.
        option.setScanSpan(600000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }


    private int getDataSize() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Remaining room for the album picker: with a limit of 3 and one picture, 3 − 1 = 2. It clamps
     * to 0 because album results are appended without a cap and can push the list past the limit.
     */
    private int getAvailableSize() {
        int availSize = PickerConstants.MAX_IMAGE_SIZE - mDataList.size();
        if (availSize < 0) {
            availSize = 0;
        }
        return availSize;
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The path is stored before launching, so onActivityResult knows where the camera wrote
        // the shot through EXTRA_OUTPUT.
        File vFile = BitmapUtils.createCacheFile(this, "");
        path = vFile.getPath();
        Uri cameraUri = Uri.fromFile(vFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    private void startBucketActivity() {
        Intent intent = new Intent(this, ImageBucketChooseActivity.class);
        intent.putExtra("can_add_image_size", getAvailableSize());//允许选择图片最大数
        // The picker gets the current list along with the remaining room.
        intent.putExtra("already_add_DATA", (Serializable) mDataList);
        startActivityForResult(intent, PickerConstants.REQ_BUCKET);
    }

    private void startZoomActivity(int currentItem) {
        Intent intent = new Intent(this, ImageZoomActivity.class);
        intent.putExtra("image_list", (Serializable) mDataList);
        intent.putExtra("current_img_position", currentItem);
        startActivityForResult(intent, PickerConstants.REQ_ZOOM);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        @SuppressWarnings("unchecked")
        List<ImageItem> resultDataList;
        switch (requestCode) {
            case TAKE_PICTURE:
                //拍照
                if (mDataList.size() < PickerConstants.MAX_IMAGE_SIZE && resultCode == RESULT_OK) {
                    if (!TextUtils.isEmpty(path)) {
                        ImageItem item = new ImageItem();
                        item.sourcePath = path;
                        mDataList.add(item);
                    }
                }
                notifyDataChanged();
                break;
            case PickerConstants.REQ_BUCKET:
                //相册选择
                if (resultCode == RESULT_OK) {
                    // Album results are appended to the existing pictures.
                    resultDataList = (List<ImageItem>) data.getSerializableExtra("image_list");
                    if (resultDataList != null) {
                        mDataList.addAll(resultDataList);
                        notifyDataChanged();
                    }
                }
                break;
            case PickerConstants.REQ_ZOOM:
                //放大预览
                if (resultCode == RESULT_OK) {
                    // The preview result replaces the whole list, so deletions made there carry
                    // over; a null result leaves the list empty.
                    resultDataList = (List<ImageItem>) data.getSerializableExtra("image_list");
                    mDataList.clear();
                    if (resultDataList != null) {
                        mDataList.addAll(resultDataList);
                    }
                    notifyDataChanged();
                }
                break;
        }

    }

    private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Runs on a worker thread. If the size check on a picture's path passes, the original file is
     * used. Otherwise the picture is decoded with compressImageFromFile. If the decoded bitmap
     * then passes the check, it is compressed toward PIC_SIZE before being cached; if not, it is
     * cached as decoded. Bitmaps are recycled only after saving. The finish message is sent only
     * for a non-empty list, which saveSadInfo already requires.
     */
    private void getFileArray() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mDataList.size() > 0) {
                    files = new File[mDataList.size()];
                    for (int i = 0; i < mDataList.size(); i++) {
                        if (BitmapUtils.checkBitmapSize(mDataList.get(i).sourcePath)) {
                            //图片尺寸大小达标
                            files[i] = new File(mDataList.get(i).sourcePath);
                        } else {
                            Bitmap bt = BitmapUtils.compressImageFromFile(mDataList.get(i).sourcePath);
                            if(BitmapUtils.checkBitmapSize(bt)){
                                Bitmap mmbBitmap = BitmapUtils.compressBitmap(bt, PIC_SIZE);
                                files[i] = BitmapUtils.saveCacheBitmap(MySupplyActivity.this, mmbBitmap, "");
                                mmbBitmap.recycle();
                                bt.recycle();
                            }else {
                                files[i] = BitmapUtils.saveCacheBitmap(MySupplyActivity.this, bt, "");
                                bt.recycle();
                            }
                        }
                    }
                    // Hands control back to the main thread, because submit reads the EditTexts
                    // and the dialog callbacks touch views.
                    Message msg=new Message();
                    msg.what=PIC_COMPRESS_FINISH;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * A Handler built with no Looper binds to the constructing thread, which is the main thread,
     * since fields are initialised when the activity is created.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==PIC_COMPRESS_FINISH){
                submit();
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        super.onDestroy();
    }

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null fixes are ignored, which keeps the previous coordinates.
            if (location == null)
                return;
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            mCurrentAccracy = location.getRadius();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_bar_left:
                hideSoftKeyboard();
                finish();
                break;
            case R.id.rl_title_bar_right:
                saveSadInfo();
                break;
        }
    }

    /**
     * Checks the fields in order and reports only the first one missing. When all pass, it shows
     * the dialog and starts file preparation, which ends in submit.
     */
    private void saveSadInfo() {
        if (TextUtils.isEmpty(et_product_name.getText().toString())) {
            Toast.makeText(this, "请输入产品名称", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(et_contact.getText().toString())) {
            Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(et_tel.getText().toString())) {
            Toast.makeText(this, "请输入联系电话", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(et_addr.getText().toString())) {
            Toast.makeText(this, "请输入联系地址", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(et_remark.getText().toString())) {
            Toast.makeText(this, "请输入备注信息", Toast.LENGTH_LONG).show();
        } else if (mDataList == null || mDataList.size() <= 0) {
            Toast.makeText(this, "请至少上传一张图片", Toast.LENGTH_LONG).show();
        } else{
            initProgressDialog("提交中,请等待...", true);
            showProgressDialog();
            getFileArray();
        }
    }

    private void submit() {
        MainManager.getInstance().getSupplyAndDataManager().saveSadInfo(this,
                et_product_name.getText().toString(),
                et_contact.getText().toString(),
                et_tel.getText().toString(),
                et_addr.getText().toString(),
                et_remark.getText().toString(), type,
                mCurrentLat, mCurrentLon, files,
                new ResultHandler<JsonObject>() {
                    @Override
                    public void handleResult(Result<JsonObject> result) {
                        // The dialog is dismissed before the isFinishing check, so it closes in
                        // every outcome.
                        dismissProgressDialog();
                        if (!isFinishing()) {
                            if (result.isSuccess()) {
                                if (!TextUtils.isEmpty(result.getData().toString())) {
                                    JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                                    // The status is compared as the string "200". Success closes
                                    // the screen; any other status shows the server's message.
                                    if (res.getStatus().equals("200")) {
                                        Toast.makeText(MySupplyActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                        hideSoftKeyboard();
                                        finish();
                                    } else {
                                        Toast.makeText(MySupplyActivity.this, res.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(MySupplyActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(MySupplyActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * The constructor both builds and shows the popup, anchored at the bottom of the given parent,
     * so callers need not keep a reference. Each action button dismisses the popup after launching
     * its screen.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.picker_item_popupwindow, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.picker_fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.picker_push_bottom_in_2));

            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
            // A background drawable is set so that outside touches can close the focusable window.
            setBackgroundDrawable(new BitmapDrawable());
            setOutsideTouchable(true);
            setFocusable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_video);
            View rl_video = view.findViewById(R.id.rl_video);
            // The video row is hidden, leaving camera, album and cancel.
            rl_video.setVisibility(View.GONE);
            Button bt4 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    takePhoto();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startBucketActivity();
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
