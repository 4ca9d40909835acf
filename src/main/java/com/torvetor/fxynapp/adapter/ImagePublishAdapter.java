/*
 * Feeds the image grid of a compose screen with one cell per chosen image plus a trailing
 * add-picture cell, which is dropped once the list holds MAX_IMAGE_SIZE images. Image cells show a
 * delete icon whose tap passes the cell position to the DelImg callback, and they draw through
 * ImageDisplayer with both the thumbnail and source paths. Each getView call inflates a fresh cell
 * with no reuse.
 */
package com.torvetor.fxynapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.home.ui.SayingAddActivity;
import com.torvetor.fxynapp.photopicker.model.ImageItem;
import com.torvetor.fxynapp.photopicker.util.ImageDisplayer;
import com.torvetor.fxynapp.photopicker.util.PickerConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片墙的适配器
 */
public class ImagePublishAdapter extends BaseAdapter {
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private Context                  mContext;
	private SayingAddActivity.DelImg mDelImg;

	public ImagePublishAdapter(Context context, List<ImageItem> dataList, SayingAddActivity.DelImg delimg) {
		mContext = context;
		mDataList = dataList;
		mDelImg = delimg;
	}

	@Override
	public int getCount() {
		// Example: 3 images give 4 cells, with position 3 as the add cell; a full list gives
		// exactly MAX_IMAGE_SIZE cells and no add cell; a null list gives only the add cell.
		return mDataList == null ? 1 : (mDataList.size() == PickerConstants.MAX_IMAGE_SIZE ? PickerConstants.MAX_IMAGE_SIZE : mDataList.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the add cell.
		return mDataList != null && position < mDataList.size() ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.picker_item_publish, null);
		ImageView imageIv = (ImageView) view.findViewById(R.id.item_grid_image);
		ImageView ivDel = (ImageView) view.findViewById(R.id.item_del_image);
		ivDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDelImg.delImg(position);
			}
		});

		// The delete listener is attached before this check, but on the add cell the icon is
		// hidden, so it cannot be tapped.
		if (isShowAddItem(position)) {

			imageIv.setImageResource(R.drawable.picker_btn_add_pic);
			imageIv.setBackgroundResource(R.color.bg_gray);
			ivDel.setVisibility(View.GONE);
		} else {
			ivDel.setVisibility(View.VISIBLE);
			ImageItem item = mDataList.get(position);
			ImageDisplayer.getInstance(mContext).displayBmp(imageIv,
					item.thumbnailPath, item.sourcePath);
		}

		return view;
	}

	/**
	 * 当前位置是否为末尾的添加图片项
	 *
	 * @param position
	 * @return
	 */
	private boolean isShowAddItem(int position) {
		// The add cell is the slot just past the last image, so when the list is full no position
		// matches.
		int size = mDataList == null ? 0 : mDataList.size();
		return position == size;
	}
}
