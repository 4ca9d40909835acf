/*
 * Covers login and the session it leaves behind: the start redirect to the login screen, a
 * successful login that stores the user id in ConfigDao and logs the chat client in, the server's
 * refusal message, a failed request, token extraction from cookies, input checks made before any
 * request, and logout. typeAndLogin builds a fresh LoginActivity every time, so tests share state
 * only through ConfigDao, EMClient and the server.
 */
package com.torvetor.fxynapp.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;


import com.hyphenate.chat.EMClient;
import com.torvetor.fxynapp.AppTest;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.env.EnvConstants;
import com.torvetor.fxynapp.login.ui.LoginActivity;
import com.torvetor.fxynapp.login.utils.CookieUtil;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.main.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

	/**
	 * Types both fields and clicks login without waiting; callers wait for the outcome they
	 * expect, because the request runs asynchronously unless the input check rejects it first.
	 */
	private LoginActivity typeAndLogin(String phone, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.loginNameEdit)).setText(phone);
		((EditText) login.findViewById(R.id.loginPasswordEdit)).setText(password);
		login.findViewById(R.id.loginLoginButton).performClick();
		return login;
	}

	@Test
	public void startLogsInAndShowsTheTabs() throws Exception {
		MainActivity start = Robolectric.setupActivity(MainActivity.class);
		// With no stored user, MainActivity finishes at once and starts LoginActivity through the
		// application.
		assertTrue(start.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		final LoginActivity login = typeAndLogin("13800000001", "123456");
		TestServer.waitFor(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", ConfigDao.getInstance().getUserId());
		assertEquals("1", EMClient.getInstance().getCurrentUser());

		// The intent that login started is replayed to build the main screen, so it gets exactly
		// the action and extras the app sent.
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertFalse(main.isFinishing());
		// The home tab starts selected, and a click on the user tab moves the selection so only
		// one tab is selected.
		assertTrue(main.findViewById(R.id.btn_container_home).isSelected());
		main.findViewById(R.id.btn_container_user).performClick();
		assertTrue(main.findViewById(R.id.btn_container_user).isSelected());
		assertFalse(main.findViewById(R.id.btn_container_home).isSelected());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = typeAndLogin("13800000001", "wrong");
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A refused login leaves the stored user id empty.
		assertEquals("", ConfigDao.getInstance().getUserId());
	}

	@Test
	public void aFailedRequestEndsTheWaitWithAMessage() throws Exception {
		String addr = EnvConstants.DEFAULT_SERVER_ADDR;
		// Pointing the static default address at an unknown path on a live server makes the login
		// request fail; the finally block restores it because later tests read the same field.
		EnvConstants.DEFAULT_SERVER_ADDR = TestServer.start().getAddress() + "/moved/";
		try {
			LoginActivity login = typeAndLogin("13800000001", "123456");
			TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
			// On failure the progress dialog must be dismissed as well as the toast shown.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(login.isFinishing());
		} finally {
			EnvConstants.DEFAULT_SERVER_ADDR = addr;
		}
	}

	@Test
	public void onlyTheRAndTCookiesGiveTheTokens() {
		// Only the T and R values become the token and re-token; USER and LAST are ignored, and
		// their positions in the array do not matter.
		CookieUtil.saveCookie(new String[] {"T=t1; Path=/", "USER=zhang; Path=/", "R=r1; Path=/", "LAST=1; Path=/"});
		assertEquals("t1", ConfigDao.getInstance().getToken());
		assertEquals("r1", ConfigDao.getInstance().getReToken());
	}

	@Test
	public void badInputIsRefusedBeforeAnyRequest() {
		// Each row is phone, password and expected toast; "1380000" has seven digits and fails the
		// 11-digit check, and the toast is read without waiting because no request is made.
		String[][] cases = {{"", "123456", "用户名不能为空"}, {"1380000", "123456", "请输入11位有效手机号码"},
				{"13800000001", "", "密码不能为空"}};
		for (String[] c : cases) {
			LoginActivity login = typeAndLogin(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}

	@Test
	public void logoutActionForgetsTheUser() throws Exception {
		final LoginActivity login = typeAndLogin("13800000002", "123456");
		TestServer.waitFor(() -> login.isFinishing());
		Intent logout = new Intent(app, MainActivity.class).setAction("logout");
		// A MainActivity intent with the action "logout" must finish the screen, start login,
		// clear the stored user id and log out of the chat client.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logout).setup().get();
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", ConfigDao.getInstance().getUserId());
		assertFalse(EMClient.getInstance().isLoggedInBefore());
	}
}
