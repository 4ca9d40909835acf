/*
 * Stand-in for the EaseUI library's (app fork) video screen, which is not served: plays the local
 * video at the extra "localpath".
 */
package com.hyphenate.easeui.fxynapp.ui;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.torvetor.fxynapp.R;

public class EaseShowVideoActivity extends EaseBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ease_showvideo_activity);
		VideoView video = (VideoView) findViewById(R.id.mVideoView);
		video.setMediaController(new MediaController(this));
		// Only a local file plays here; EaseUI's screen first downloads a video that is not stored
		// locally.
		video.setVideoPath(getIntent().getStringExtra("localpath"));
		video.start();
	}
}
