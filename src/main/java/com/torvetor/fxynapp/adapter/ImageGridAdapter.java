/*
 * Binds a list of picker images to grid cells, reusing each recycled cell's views through a holder
 * kept in its tag. Each cell loads the thumbnail path when it is non-empty, and the source path
 * otherwise, with a placeholder while it loads. It then draws the checked or unchecked icon and
 * overlay from the item's isSelected flag. Taps on the check icon go to the SelectTag callback as
 * the cell's list position, and the cell shows a changed flag only after it is bound again.
 */
package com.torvetor.fxynapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.photopicker.model.ImageItem;
import com.torvetor.fxynapp.photopicker.ui.ImageChooseActivity;

import java.util.List;

/**
 * 图片墙的适配器
 */
public class ImageGridAdapter extends BaseAdapter {

	/**
	 * The list is held by reference, so changes the caller makes to it show on the next redraw; a
	 * null list gives zero cells.
	 */
	private List<ImageItem> mDataList;
	private Context mContext;
	private ImageChooseActivity.SelectTag mSelectTag;///判断选择状态的接口

	public ImageGridAdapter(Context context, List<ImageItem> dataList, ImageChooseActivity.SelectTag selectTag) {
		mContext = context;
		mDataList = dataList;
		mSelectTag = selectTag;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.picker_item_image_list, null);
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		ImageItem itemEntity = mDataList.get(position);
		Glide.with(mContext).load(TextUtils.isEmpty(itemEntity.thumbnailPath) ? itemEntity.sourcePath : itemEntity.thumbnailPath)
				.asBitmap().placeholder(R.drawable.default_img).into(mHolder.imageIv);

		if (itemEntity.isSelected) {
			mHolder.selectedIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_on));
			mHolder.selectedBgTv.setBackgroundResource(R.drawable.picker_image_selected);
		} else {
			mHolder.selectedIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_off));
			mHolder.selectedBgTv.setBackgroundResource(R.color.alpha_black);
		}

		// Recycled cells move between positions, so the position tag is rewritten on every bind,
		// and the click handler reads it back instead of keeping the position it first saw.
		mHolder.selectedIv.setTag(position);
		mHolder.selectedIv.setOnClickListener(new Listener());

		return convertView;
	}

	class Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the check icon carries this listener; any other id falls through unhandled.
			switch (v.getId()) {
				case R.id.selected_tag:
					mSelectTag.selectTag((int) v.getTag());
					break;


				default:
					break;
			}
		}
	}

	static class ViewHolder {
		private ImageView imageIv;
		private ImageView selectedIv;
		private TextView  selectedBgTv;

		public ViewHolder(View view) {
			imageIv = (ImageView) view.findViewById(R.id.image);
			selectedIv = (ImageView) view.findViewById(R.id.selected_tag);
			selectedBgTv = (TextView) view.findViewById(R.id.image_selected_bg);
		}
	}

}
