/*
 * Lets the user pick a video from the device's media store and hands its path and duration back to
 * the caller. onCreate reads every external video once into the videos list in the media store's
 * default order. A grid adapter shows each video with an image loaded from its file path and its
 * title. Tapping a cell returns RESULT_OK with the extras path and dur and closes; the title bar's
 * left button closes without setting a result.
 */
package com.torvetor.fxynapp.im.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.main.domain.VideoEntity;
import com.torvetor.fxynapp.main.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择视频：列出设备上的视频，点选后返回 path 和 dur（毫秒）
 */
public class ImageGridActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Filled once in onCreate before the adapter is attached; grid positions index straight into
	 * it.
	 */
	private final List<VideoEntity> videos = new ArrayList<VideoEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_image_grid_fragment);
		initTitleBar("视频", null, 1, null, -1, this, this);
		// The projection order fixes the column indexes read below: 0 id, 1 title, 2 file path, 3
		// duration, 4 size.
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE},
				null, null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
		// A null cursor leaves the list empty, and the grid shows nothing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				VideoEntity video = new VideoEntity();
				video.ID = cursor.getInt(0);
				video.title = cursor.getString(1);
				video.filePath = cursor.getString(2);
				// The media store gives duration in milliseconds; this is the value the caller
				// receives as dur.
				video.duration = cursor.getInt(3);
				video.size = cursor.getInt(4);
				videos.add(video);
			}
			cursor.close();
		}
		GridView grid = (GridView) findViewById(R.id.gridView);
		grid.setAdapter(new VideoAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both extras come from the tapped row: tapping position 2 returns the file path
				// and duration of videos.get(2).
				setResult(RESULT_OK, new Intent().putExtra("path", videos.get(position).filePath)
						.putExtra("dur", videos.get(position).duration));
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_title_bar_left) {
			finish();
		}
	}

	private class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated without a parent; recycled cells skip this and are rebound below.
				convertView = View.inflate(ImageGridActivity.this, R.layout.em_choose_griditem, null);
			}
			VideoEntity video = videos.get(position);
			// Glide loads the image from the video's local file path, and default_img shows until
			// it is ready.
			Glide.with(ImageGridActivity.this).load(video.filePath).placeholder(R.drawable.default_img)
					.into((ImageView) convertView.findViewById(R.id.imageView));
			((TextView) convertView.findViewById(R.id.tv_name)).setText(video.title);
			return convertView;
		}
	}
}
