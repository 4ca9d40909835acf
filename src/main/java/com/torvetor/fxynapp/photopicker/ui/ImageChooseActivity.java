/*
 * Shows one folder's images in a grid and lets the user pick up to a limit, returning the picks as
 * the "image_list" result. Taps routed through SelectTag toggle each image's isSelected flag and
 * its place in selectedImgs, while a grid item click opens ImageZoomActivity with the list and
 * current picks. When the zoom screen returns OK, its list and picks replace the local ones and
 * the count labels are redrawn. The finish button and the title bar's right action both return a
 * copy of selectedImgs.
 */
package com.torvetor.fxynapp.photopicker.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.adapter.ImageGridAdapter;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.photopicker.model.ImageItem;
import com.torvetor.fxynapp.photopicker.util.PickerConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageChooseActivity extends BaseActivity implements View.OnClickListener {

    private GridView mGridView;
    /**
     * Images shown in the grid, taken from the incoming extra and refilled in place after the zoom
     * screen returns.
     */
    private List<ImageItem> mDataList = new ArrayList<>();
    private ImageGridAdapter mAdapter;
    /**
     * Largest number of picks, from the "can_add_image_size" extra or the zoom result; additions
     * are refused once selectedImgs reaches it.
     */
    private int availableSize;
    private Button mFinishBtn;
    private String mBucketName;
    private int alreadyAddSize;
    private List<ImageItem> mAlreadyAddList = new ArrayList<>();
    /**
     * Current picks in tap order; its size is the n in every "完成(n/limit)" label, and a copy of it
     * is the result.
     */
    private List<ImageItem> selectedImgs = new ArrayList<>();

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                initView();
                initListener();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity_image_choose);
        // A missing extra gives null, which is replaced by an empty list so the adapter and clicks
        // can index it.
        mDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        mBucketName = getIntent().getStringExtra("buck_name");
        if (TextUtils.isEmpty(mBucketName)) {
            mBucketName = "请选择";
        }
        availableSize = getIntent().getIntExtra("can_add_image_size", PickerConstants.MAX_IMAGE_SIZE);
        // initView must run first, because initListener sets a listener on mFinishBtn, which
        // initView assigns.
        initView();
        initListener();
    }

    private void initView() {
        initTitleBar(mBucketName, null, 1, null, -1, this, this);
        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); //去掉GridView选中时的背景
        // The callback reads mFinishBtn, which is assigned below, before onCreate returns.
        mAdapter = new ImageGridAdapter(this, mDataList, new SelectTag() {
            @Override
            public void selectTag(int position) {
                ImageItem image = mDataList.get(position);
                if (image.isSelected) {
                    image.isSelected = false;
                    // remove matches by sourcePath through ImageItem.equals, so a pick restored
                    // from the zoom result is found even if it is a different object from this
                    // grid item.
                    selectedImgs.remove(image);
                } else {
                    // Example: with availableSize 9 and nine picks, tapping an unselected image
                    // only shows the toast and leaves flags and labels unchanged.
                    if (selectedImgs.size() >= availableSize) {
                        Toast.makeText(ImageChooseActivity.this, "最多选择" + availableSize + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    image.isSelected = true;
                    selectedImgs.add(image);
                }
                // The count appears on both the title bar and the finish button, so each toggle
                // updates both and then redraws the grid.
                initTitleBar(mBucketName, null, 1, "完成(" + selectedImgs.size() + "/" + availableSize + ")", -1, ImageChooseActivity.this, ImageChooseActivity.this);
                mFinishBtn.setText("完成(" + selectedImgs.size() + "/" + availableSize + ")");
                mAdapter.notifyDataSetChanged();
            }
        });
        mGridView.setAdapter(mAdapter);
        mFinishBtn = (Button) findViewById(R.id.finish_btn);
        mFinishBtn.setText("完成(" + selectedImgs.size() + "/" + availableSize + ")");
        initTitleBar(mBucketName, null, 1, "完成(" + selectedImgs.size() + "/" + availableSize + ")", -1, this, this);
        mAdapter.notifyDataSetChanged();
    }

    private void initListener(){
        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A new ArrayList gives a Serializable snapshot of the picks for the result
                // intent.
                intent.putExtra("image_list", new ArrayList<ImageItem>(selectedImgs));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //打开大图浏览
                Intent intent = new Intent(ImageChooseActivity.this, ImageZoomActivity.class);
                intent.putExtra("image_list", (Serializable) mDataList);
                intent.putExtra("current_img_position", position);
                intent.putExtra("from_flag", 1);

                /******转递已添加大小,凑成最大数************/
                intent.putExtra("can_add_image_size", availableSize);
                // The zoom screen receives the limit, the current count and a copy of the picks.
                intent.putExtra("already_add_size", selectedImgs.size());
                intent.putExtra("already_add_DATA", new ArrayList<ImageItem>(selectedImgs));
                startActivityForResult(intent, PickerConstants.REQ_ZOOM);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PickerConstants.REQ_ZOOM:
                // Refilled in place rather than reassigned, so mDataList stays the same list
                // object that was given to the adapter.
                mDataList.clear();
                mDataList.addAll((List<ImageItem>) data.getSerializableExtra("image_list"));
                mAdapter.notifyDataSetChanged();

                availableSize = data.getIntExtra("can_add_image_size", PickerConstants.MAX_IMAGE_SIZE);
                alreadyAddSize = data.getIntExtra("already_add_size", 0);
                List<ImageItem> addList = new ArrayList();
                addList.addAll((List<ImageItem>) data.getSerializableExtra("already_add_DATA"));
                // The picks are rebuilt from the returned copy, whose entries may be different
                // objects from the grid items and match them only through sourcePath equality.
                selectedImgs.clear();
                for (int i = 0; i < addList.size(); i++) {
                    selectedImgs.add(addList.get(i));
                }
                mFinishBtn.setText("完成(" + selectedImgs.size() + "/" + availableSize + ")");
                initTitleBar(mBucketName, null, 1, "完成(" + selectedImgs.size() + "/" + availableSize + ")", -1, this, this);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The left action cancels with no data; the right one returns the picks the same way as
        // the finish button.
        switch (v.getId()) {
            case R.id.rl_title_bar_left:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.rl_title_bar_right:
                Intent intent = new Intent();
                intent.putExtra("image_list", new ArrayList<ImageItem>(selectedImgs));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * 选择
     */
    public interface SelectTag {
        /**
         * Receives a position into mDataList; the activity's implementation toggles that image's
         * selection.
         */
        void selectTag(int position);
    }

}
