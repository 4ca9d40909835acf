/*
 * One process-wide instance wraps Glide with the application context, so the activity passed in
 * first isn't held.
 */
package com.torvetor.fxynapp.photopicker.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torvetor.fxynapp.R;

/**
 * Shows a picked picture: its thumbnail where the device has one, else the picture itself.
 */
public class ImageDisplayer {

	private static ImageDisplayer instance;

	private final Context context;

	private ImageDisplayer(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Synchronized, so two callers can't create two instances; later calls ignore their context.
	 */
	public static synchronized ImageDisplayer getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDisplayer(context);
		}
		return instance;
	}

	public void displayBmp(ImageView imageView, String thumbnailPath, String sourcePath) {
		// An empty or null thumbnail path selects the source path; default_img shows until Glide
		// loads the picture.
		Glide.with(context).load(TextUtils.isEmpty(thumbnailPath) ? sourcePath : thumbnailPath)
				.placeholder(R.drawable.default_img).into(imageView);
	}
}
