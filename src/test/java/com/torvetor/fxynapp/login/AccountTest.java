/*
 * Drives the account screens under Robolectric against the TestServer that AppTest supplies:
 * registration with an SMS code, a nickname and expert selection, refusal of a taken phone or a
 * wrong code, the two-step password reset, and the custom server address preference. Each test
 * clicks real views, then uses TestServer.waitFor to wait for asynchronous replies such as a toast
 * or a finishing screen before it checks the users and follows the server recorded. Screens are
 * chained by passing the previous activity and the expected next class to open.
 */
package com.torvetor.fxynapp.login;

import android.app.Activity;
import android.preference.EditTextPreference;
import android.preference.SwitchPreference;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.torvetor.fxynapp.AppTest;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.login.ui.ForgetPassOneActivity;
import com.torvetor.fxynapp.login.ui.ForgetPassTwoActivity;
import com.torvetor.fxynapp.login.ui.LoginActivity;
import com.torvetor.fxynapp.login.ui.RegisterActivity;
import com.torvetor.fxynapp.login.ui.SelExpertActivity;
import com.torvetor.fxynapp.login.ui.ServerConfigActivity;
import com.torvetor.fxynapp.login.ui.SubmitPersonInfoActivity;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	/**
	 * Sets the text of the EditText with the given id; the cast fails if the id names another kind
	 * of view.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Follows the activity the screen started, checking which one it is. */
	private static void toast(String text) throws Exception {
		// Waits until the latest toast equals text, so a check never passes on a toast left by an
		// earlier step; calling equals on text means a missing toast gives false instead of
		// throwing.
		TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerSetsNickFollowsExpertsAndLandsOnMain() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.registerButton).performClick();
		final RegisterActivity register = open(login, RegisterActivity.class);
		type(register, R.id.et_tel, "13900000011");
		// The code request must succeed before smsCode can return the code the server issued for
		// this number, so the test waits for the sent toast first.
		register.findViewById(R.id.btn_get_verifi).performClick();
		toast("验证码已下发，请注意查收");
		type(register, R.id.et_verifi, TestServer.smsCode("13900000011"));
		type(register, R.id.et_pass, "secret");
		register.findViewById(R.id.btn_next).performClick();
		// The register screen finishing is the sign that the server accepted the code and
		// password; only then is the next screen followed.
		TestServer.waitFor(() -> register.isFinishing());

		final SubmitPersonInfoActivity info = open(register, SubmitPersonInfoActivity.class);
		type(info, R.id.et_nick, "小李");
		info.findViewById(R.id.btn_next).performClick();
		TestServer.waitFor(() -> info.isFinishing());

		final SelExpertActivity experts = open(info, SelExpertActivity.class);
		// The expert list fills asynchronously; pressing sure only after both rows are present
		// keeps the follows check below repeatable.
		TestServer.waitFor(() -> ((ListView) experts.findViewById(R.id.expert_list)).getCount() == 2);
		experts.findViewById(R.id.btn_sure).performClick();
		TestServer.waitFor(() -> experts.isFinishing());
		open(experts, MainActivity.class);

		JsonObject user = server.userByMobile("13900000011");
		assertEquals("小李", user.get("nickName").getAsString());
		// server.follows maps a user id to the set of followed ids; set equality makes the order
		// of the two ids irrelevant.
		assertEquals(new HashSet<>(Arrays.asList("2", "3")), server.follows.get(user.get("userId").getAsString()));
	}

	@Test
	public void registerRefusesATakenPhoneAndAWrongCode() throws Exception {
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		type(register, R.id.et_tel, "13800000001");
		register.findViewById(R.id.btn_get_verifi).performClick();
		// 13800000001 already belongs to a server user, so the code request is refused with the
		// taken-phone toast.
		toast("该手机号已注册");

		type(register, R.id.et_tel, "13900000012");
		register.findViewById(R.id.btn_get_verifi).performClick();
		toast("验证码已下发，请注意查收");
		type(register, R.id.et_verifi, "wrong");
		type(register, R.id.et_pass, "secret");
		register.findViewById(R.id.btn_next).performClick();
		toast("验证码错误");
		// A wrong code keeps the screen open and creates no user for the number.
		assertFalse(register.isFinishing());
		assertNull(server.userByMobile("13900000012"));
	}

	@Test
	public void forgotPasswordSetsANewOne() throws Exception {
		final ForgetPassOneActivity one = Robolectric.setupActivity(ForgetPassOneActivity.class);
		type(one, R.id.et_tel, "13800000003");
		one.findViewById(R.id.btn_get_verifi).performClick();
		toast("验证码已下发，请注意查收");
		// Prefixing x keeps the real digits but makes the whole value wrong.
		type(one, R.id.et_verifi, "x" + TestServer.smsCode("13800000003"));
		one.findViewById(R.id.btn_next).performClick();
		// The toast is read without waiting and no activity has started, so the mismatch is
		// rejected on the device during the click itself.
		assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(one).getNextStartedActivity());

		type(one, R.id.et_verifi, TestServer.smsCode("13800000003"));
		one.findViewById(R.id.btn_next).performClick();
		final ForgetPassTwoActivity two = open(one, ForgetPassTwoActivity.class);
		type(two, R.id.et_pass, "newpass");
		type(two, R.id.et_confirm_pass, "newpass");
		two.findViewById(R.id.btn_sure).performClick();
		TestServer.waitFor(() -> two.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(two).getResultCode());

		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.loginNameEdit, "13800000003");
		// The old password is now refused with the server's message; only the new one makes the
		// login screen finish.
		type(login, R.id.loginPasswordEdit, "123456");
		login.findViewById(R.id.loginLoginButton).performClick();
		toast("密码错误");
		type(login, R.id.loginPasswordEdit, "newpass");
		login.findViewById(R.id.loginLoginButton).performClick();
		TestServer.waitFor(() -> login.isFinishing());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void serverConfigSetsTheAddressUsedOnTheNextStart() {
		ServerConfigActivity config = Robolectric.setupActivity(ServerConfigActivity.class);
		((SwitchPreference) config.findPreference("server_switch_preference")).setChecked(true);
		((EditTextPreference) config.findPreference("custom_addr_preference")).setText("http://127.0.0.1:9");
		MainManager.getInstance().init(app);
		assertEquals("http://127.0.0.1:9/agro/index.php/app/", MainManager.getInstance().getServerURL());
	}
}
