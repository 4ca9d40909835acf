/*
 * Queries the media store for every image, groups the rows into buckets by folder name in
 * first-seen order, and lists the buckets. A tap sends the bucket's items, its name and the
 * remaining picks to ImageChooseActivity. Its OK result is passed straight back as this activity's
 * result.
 */
package com.torvetor.fxynapp.photopicker.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.photopicker.model.ImageBucket;
import com.torvetor.fxynapp.photopicker.model.ImageItem;
import com.torvetor.fxynapp.photopicker.util.ImageDisplayer;
import com.torvetor.fxynapp.photopicker.util.PickerConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册：设备上的图片按文件夹列出，选一个文件夹再选图片。返回 image_list，只含新选的图片
 */
public class ImageBucketChooseActivity extends BaseActivity implements View.OnClickListener {

	private final List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/**
	 * How many more images may be picked; falls back to MAX_IMAGE_SIZE when the caller sends none.
	 */
	private int availableSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker_activity_image_bucket_choose);
		initTitleBar("相册", null, 1, null, -1, this, this);
		availableSize = getIntent().getIntExtra(PickerConstants.EXTRA_CAN_ADD_IMAGE_SIZE, PickerConstants.MAX_IMAGE_SIZE);
		// Runs before the adapter is set, because the adapter reads buckets directly.
		loadBuckets();
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new BucketAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes buckets directly, since no header views are added to this
				// list.
				ImageBucket bucket = buckets.get(position);
				Intent intent = new Intent(ImageBucketChooseActivity.this, ImageChooseActivity.class);
				// The cast relies on imageList being an ArrayList, which loadBuckets always
				// creates.
				intent.putExtra(PickerConstants.EXTRA_IMAGE_LIST, (Serializable) bucket.imageList);
				intent.putExtra(PickerConstants.EXTRA_BUCKET_NAME, bucket.bucketName);
				intent.putExtra(PickerConstants.EXTRA_CAN_ADD_IMAGE_SIZE, availableSize);
				startActivityForResult(intent, PickerConstants.REQ_IMAGE);
			}
		});
	}

	/** The device's pictures, newest first, grouped by folder. */
	private void loadBuckets() {
		// LinkedHashMap keeps folders in the order their newest image appears, since rows come
		// newest first.
		Map<String, ImageBucket> byName = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED},
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves buckets empty, so the list shows nothing.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// Column indexes follow the projection: 0 id, 1 path, 2 folder name, 3 date added.
			String name = cursor.getString(2);
			ImageBucket bucket = byName.get(name);
			// A null folder name is a valid key too, so such images share one bucket.
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = name;
				bucket.imageList = new ArrayList<ImageItem>();
				byName.put(name, bucket);
			}
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.sourcePath = cursor.getString(1);
			item.date = cursor.getLong(3);
			bucket.imageList.add(item);
			// In this loop count grows with imageList, so it matches the list's size.
			bucket.count++;
		}
		cursor.close();
		buckets.addAll(byName.values());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PickerConstants.REQ_IMAGE && resultCode == RESULT_OK) {
			// Passes the chooser's data through unchanged; a cancel there leaves this list open.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_title_bar_left) {
			finish();
		}
	}

	private class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, but their views are looked up again on every call.
			if (convertView == null) {
				convertView = View.inflate(ImageBucketChooseActivity.this, R.layout.picker_item_bucket_list, null);
			}
			ImageBucket bucket = buckets.get(position);
			// The first image, and so the newest, is the cover; every bucket holds at least one
			// item because a bucket is made only for a row.
			ImageItem cover = bucket.imageList.get(0);
			ImageDisplayer.getInstance(ImageBucketChooseActivity.this).displayBmp(
					(ImageView) convertView.findViewById(R.id.image), cover.thumbnailPath, cover.sourcePath);
			((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.count)).setText(bucket.count + "张");
			return convertView;
		}
	}
}
