/*
 * Reuses the incoming voice call screen and all its behaviour, swapping in only the video call
 * layout through getLayoutId.
 */
package com.torvetor.fxynapp.im.ui;

import com.torvetor.fxynapp.R;

/**
 * 视频通话（来电）：同语音通话，画面区域在本机没有摄像头时只留位置
 */
public class VideoCallActivity extends VoiceCallActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.em_activity_video_call;
	}
}
