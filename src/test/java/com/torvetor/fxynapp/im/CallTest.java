/*
 * Tests that an incoming call from the chat SDK opens the voice or video screen for a logged-in
 * user, and nothing for a logged-out one. They also test that answering, hanging up or refusing
 * finishes the screen and clears the SDK's current call session. ring simulates the call from
 * caller "2", lets the main looper run, and reads the next activity the app started.
 */
package com.torvetor.fxynapp.im;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.torvetor.fxynapp.AppTest;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.im.ui.VideoCallActivity;
import com.torvetor.fxynapp.im.ui.VoiceCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.torvetor.fxynapp.im.ChatUsers.login;
import static com.torvetor.fxynapp.im.ChatUsers.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallTest extends AppTest {

	/** The chat service announces a call; returns the screen the app opens, or null. */
	private Intent ring(String type, String ext) {
		// The ext text carries the caller's nickname before a comma.
		EMClient.getInstance().callManager().onIncomingCall(app, "2", type, ext);
		// Work posted to the main thread runs first, so an activity started from there is recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void anIncomingCallIsAnsweredAndHungUp() {
		String me = newUser(server, "小吴");
		login(server, me);
		// The screen is expected to show only the part of the ext before the comma as the
		// nickname.
		Intent call = ring("voice", "张专家,");
		assertEquals(VoiceCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals(me, call.getStringExtra("myuserId"));

		VoiceCallActivity screen = Robolectric.buildActivity(VoiceCallActivity.class, call).setup().get();
		assertEquals("张专家", ((TextView) screen.findViewById(R.id.tv_nick)).getText().toString());
		screen.findViewById(R.id.btn_answer_call).performClick();
		assertEquals("通话中", ((TextView) screen.findViewById(R.id.tv_call_state)).getText().toString());
		screen.findViewById(R.id.btn_hangup_call).performClick();
		assertTrue(screen.isFinishing());
		assertNull(EMClient.getInstance().callManager().getCurrentCallSession());
	}

	@Test
	public void callRules() {
		// Before any login, the incoming call must start no screen, so ring returns null.
		assertNull("logged out: no call screen", ring("voice", "张专家,"));

		login(server, newUser(server, "小郑"));
		Intent video = ring("video", null);
		assertEquals(VideoCallActivity.class.getName(), video.getComponent().getClassName());
		// With a null ext the nickname extra is empty. The screen then falls back to showing the
		// caller id "2".
		assertEquals("", video.getStringExtra("userNick"));

		VideoCallActivity screen = Robolectric.buildActivity(VideoCallActivity.class, video).setup().get();
		assertEquals("2", ((TextView) screen.findViewById(R.id.tv_nick)).getText().toString());
		screen.findViewById(R.id.btn_refuse_call).performClick();
		assertTrue(screen.isFinishing());
		assertNull(EMClient.getInstance().callManager().getCurrentCallSession());
	}
}
