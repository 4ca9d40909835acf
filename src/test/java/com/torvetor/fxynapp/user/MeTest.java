/*
 * Drives the "me" part of the app end to end in Robolectric against the in-process TestServer.
 * Each test creates its own user, logs in, and then either opens the main screen's user tab
 * through meTab or starts a profile or settings screen directly. It then clicks through the
 * screens and checks three things: the next started Intent, the toasts and dialogs, and the
 * server's users, weibos, files and sessions maps. Network work finishes off the test thread, so
 * results are polled with TestServer.waitFor. Static switches such as IFlytekUpdate's fields and
 * EnvConstants.DEFAULT_SERVER_ADDR are always put back in finally blocks, because the other tests
 * share them.
 */
package com.torvetor.fxynapp.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iflytek.autoupdate.IFlytekUpdate;
import com.torvetor.fxynapp.AppTest;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.env.EnvConstants;
import com.torvetor.fxynapp.home.ui.FavorSayingActivity;
import com.torvetor.fxynapp.home.ui.MapActivity;
import com.torvetor.fxynapp.home.ui.SayingAddActivity;
import com.torvetor.fxynapp.im.ui.ChatActivity;
import com.torvetor.fxynapp.im.ui.ChatContactListActivity;
import com.torvetor.fxynapp.im.ui.MyGroupListActivity;
import com.torvetor.fxynapp.login.ui.ForgetPassTwoActivity;
import com.torvetor.fxynapp.login.ui.LoginActivity;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.main.ui.MainActivity;
import com.torvetor.fxynapp.main.utils.MyHelper;
import com.torvetor.fxynapp.user.ui.AboutUsActivity;
import com.torvetor.fxynapp.user.ui.ApplyExpertActivity;
import com.torvetor.fxynapp.user.ui.ExpertUserFragment;
import com.torvetor.fxynapp.user.ui.ModiUserInfoActivity;
import com.torvetor.fxynapp.user.ui.ProtocolActivity;
import com.torvetor.fxynapp.user.ui.SettingActivity;
import com.torvetor.fxynapp.user.ui.UpdateNickActivity;
import com.torvetor.fxynapp.user.ui.UserFragment;
import com.torvetor.fxynapp.user.ui.UserInfoActivity;
import com.torvetor.fxynapp.zft.BlankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTest extends AppTest {

	/**
	 * Counter shared by every post() call in the class. Each call adds one before it is used, so
	 * the timestamps 900000001, 900000002 and so on never repeat and always grow in creation
	 * order.
	 */
	private static int made;

	/** Logs the user in, starts the main screen and opens the me tab. */
	private static ActivityController<MainActivity> meTab(String phone) throws Exception {
		// The login must come first, because MainActivity picks the tab's fragment for whoever is
		// logged in: UserFragment for the "1" users and ExpertUserFragment for the "2" user below.
		TestServer.logIn(phone);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.btn_container_user).performClick();
		// Running the queued main-looper tasks lets the tab switch finish, so that tab() finds the
		// fragment and its view.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static Fragment tab(ActivityController<MainActivity> main) {
		// The user tab's fragment is looked up by the tag "tab4", so it gives null until the click
		// in meTab has been processed.
		return main.get().getSupportFragmentManager().findFragmentByTag("tab4");
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** A post of the user, older than the feed's others. */
	private static JsonObject post(String uid, String content) {
		// The pre-increment gives the first post 900000001, which is far below current epoch
		// values in either seconds or milliseconds.
		return TestServer.post(uid, content, 900000000L + ++made);
	}

	private static ListAdapter rows(ListView list) {
		// The list carries header and footer views, such as the pull-to-refresh header, so the
		// outer adapter's count includes them. Unwrapping leaves only the post rows, which is what
		// the counts of 10, 12, 9, 0 and 1 below measure.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void farmersMeTabShowsTheUserAndOpensEachEntry() throws Exception {
		ActivityController<MainActivity> main = meTab(TestServer.newUser("1", "钱农"));
		assertTrue(tab(main) instanceof UserFragment);
		View tab = tab(main).getView();
		assertEquals("钱农", text(tab, R.id.user_name));
		// entries[i] must open screens[i], so the two arrays have to keep the same length and
		// order when an entry is added.
		int[] entries = {R.id.userRoundImage, R.id.rl_favorite, R.id.rl_apply_expert, R.id.rl_set, R.id.rl_group,
				R.id.rl_follow, R.id.rl_supply};
		Class<?>[] screens = {ModiUserInfoActivity.class, FavorSayingActivity.class, ApplyExpertActivity.class,
				SettingActivity.class, MyGroupListActivity.class, ChatContactListActivity.class, MapActivity.class};
		for (int i = 0; i < entries.length; i++) {
			tab.findViewById(entries[i]).performClick();
			// The main activity is the one whose started activities are checked, because the tab
			// is a fragment inside it.
			next(main.get(), screens[i]);
		}
		// The hotline only fills in the dialer with the number; it is not an ACTION_CALL.
		tab.findViewById(R.id.rl_tel).performClick();
		Intent call = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:12316", call.getDataString());
		tab.findViewById(R.id.rl_server).performClick();
		// The service entry starts nothing and only shows this toast.
		assertEquals("该功能暂未开放，敬请期待", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expertSeesOwnPageThatReloadsWithoutRepeatsAndDeletesAPost() throws Exception {
		// The type "2" makes the user an expert, which is why this test expects ExpertUserFragment
		// instead of UserFragment.
		String phone = TestServer.newUser("2", "周专家");
		String uid = server.userByMobile(phone).get("userId").getAsString();
		JsonObject newest = null;
		// Twelve posts are two more than the first page of 10, so exactly one load-more is needed
		// to see them all. newest ends up as the twelfth.
		for (int i = 1; i <= 12; i++) {
			newest = post(uid, "周的第" + i + "篇");
		}
		// The expert is taken out again: other tests count the experts.
		try {
			ActivityController<MainActivity> main = meTab(phone);
			assertTrue(tab(main) instanceof ExpertUserFragment);
			View page = tab(main).getView();
			ListView list = page.findViewById(R.id.list_view);
			// The title is checked as well as the rows, so both the profile request and the first
			// page have arrived.
			TestServer.waitFor(() -> rows(list).getCount() == 10 && "周专家".equals(text(page, R.id.tv_title_middle)));
			// The click goes to the main activity's view, not the page. It must turn the
			// expert-edit flag off in ConfigDao.
			main.get().findViewById(R.id.tv_sure).performClick();
			assertFalse(ConfigDao.getInstance().getExpertModiIndex());

			// The header with iv_set, iv_add and rl_fan is the last header view. It is fetched
			// through the outer adapter, because the wrapped adapter has no headers: with 2
			// headers its index is 1.
			View head = list.getAdapter().getView(((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() - 1, null, list);
			head.findViewById(R.id.iv_set).performClick();
			next(main.get(), SettingActivity.class);
			head.findViewById(R.id.iv_add).performClick();
			next(main.get(), SayingAddActivity.class);
			head.findViewById(R.id.rl_fan).performClick();
			// The contact list opened from the fans entry gets "from" = "1".
			assertEquals("1", next(main.get(), ChatContactListActivity.class).getStringExtra("from"));

			// The last position of the outer adapter is the footer after the rows. Clicking it
			// loads the next page and adds the remaining 2 posts, giving 12.
			list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
			TestServer.waitFor(() -> rows(list).getCount() == 12);
			// Resuming reloads from the first page and replaces the rows. A count of 10 shows that
			// the 12 were not kept and then added to.
			main.pause().resume();
			TestServer.waitFor(() -> rows(list).getCount() == 10);

			// The rows come newest first, so row 0 is newest. Its deletion is checked on the
			// server below: long-click, then confirm in the dialog.
			rows(list).getView(0, null, list).findViewById(R.id.ll_item).performLongClick();
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TestServer.waitFor(() -> rows(list).getCount() == 9);
			assertFalse(server.weibos.containsKey(newest.get("id").getAsString()));

			// values().removeIf removes matching entries from the weibos map itself, so the next
			// pull finds no posts for this user.
			server.weibos.values().removeIf(w -> w.get("uid").getAsString().equals(uid));
			TestServer.pull(list);
			// The hint reads "loading" right after the pull and goes back to "pull to refresh"
			// once an empty answer has been shown.
			assertEquals("正在加载...", text(list, R.id.xlistview_header_hint_textview));
			TestServer.waitFor(() -> rows(list).getCount() == 0);
			assertEquals("下拉刷新", text(list, R.id.xlistview_header_hint_textview));
			post(uid, "周的新篇");
			TestServer.pull(list);
			TestServer.waitFor(() -> rows(list).getCount() == 1);
		} finally {
			// Runs even when an assertion fails, so that the expert and their posts never leak
			// into the tests that count experts.
			server.users.remove(uid);
			server.weibos.values().removeIf(w -> w.get("uid").getAsString().equals(uid));
		}
	}

	@Test
	public void profileChangesAvatarAndNicknameAndTheTabShowsThem() throws Exception {
		String phone = TestServer.newUser("1", "郑农");
		ActivityController<MainActivity> main = meTab(phone);
		tab(main).getView().findViewById(R.id.userRoundImage).performClick();
		ModiUserInfoActivity info = open(main.get(), ModiUserInfoActivity.class);
		// On the user's own profile the chat button is hidden.
		assertEquals(View.GONE, info.findViewById(R.id.tv_chat).getVisibility());

		info.findViewById(R.id.iv_camera).performClick();
		// Picks the gallery item of the photo popup, which starts a pick for result.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		// A real 8×8 PNG is written first, so the Uri handed back as the picked image points at
		// readable image data.
		File picked = new File(app.getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The picked Uri must be passed on as the crop request's data.
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(picked), crop.getData());
		// The crop answers with the bitmap in the "data" extra. That starts the upload, which
		// happens off the main thread, hence the waitFor.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		JsonObject user = server.userByMobile(phone);
		TestServer.waitFor(() -> !ConfigDao.getInstance().getUserImage().isEmpty());
		String avatar = user.get("avatar").getAsString();
		assertEquals(avatar, ConfigDao.getInstance().getUserImage());
		assertNotNull(server.files.get(avatar.replaceAll(".*/", "")));

		info.findViewById(R.id.rl_nick).performClick();
		UpdateNickActivity nick = open(info, UpdateNickActivity.class);
		EditText field = nick.findViewById(R.id.et_nick);
		assertEquals("郑农", field.getText().toString());
		// Two spaces count as empty, so the trimmed nickname is rejected with a toast and nothing
		// is sent.
		field.setText("  ");
		nick.findViewById(R.id.rl_title_bar_right).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		field.setText("郑大田");
		nick.findViewById(R.id.rl_title_bar_right).performClick();
		// The screen closes only after the server has accepted the new name, so user already holds
		// it when the assertion runs.
		TestServer.waitFor(nick::isFinishing);
		assertEquals("郑大田", user.get("nickName").getAsString());

		// The tab reads the current user again on resume, which shows both the new nickname and
		// the avatar stored by the upload.
		main.pause().resume();
		assertEquals("郑大田", text(tab(main).getView(), R.id.user_name));
		assertEquals(avatar, MainManager.getInstance().getLoginManager().getCurrentUser().getAvatarUrl());

		// Opening someone else's card: the screen shows the extras it is given and offers chat
		// instead of the save button.
		Intent card = new Intent(app, ModiUserInfoActivity.class).putExtra("userId", "2")
				.putExtra("nickName", "张专家").putExtra("avatar", "");
		ModiUserInfoActivity other = Robolectric.buildActivity(ModiUserInfoActivity.class, card).setup().get();
		assertEquals("张专家", text(other, R.id.tv_nick));
		assertEquals(View.GONE, other.findViewById(R.id.rl_sure).getVisibility());
		other.findViewById(R.id.tv_chat).performClick();
		// Chat is started with the card's userId.
		assertEquals("2", next(other, ChatActivity.class).getStringExtra("userId"));
	}

	/**
	 * Covers the camera path in two cases. In the first, the profile screen is destroyed and
	 * recreated while the camera is open. In the second, the crop result arrives while the screen
	 * is paused.
	 */
	@Test
	public void avatarShotOutlivesTheProfileScreenAndTheNewAvatarShows() throws Exception {
		String phone = TestServer.newUser("1", "卫农");
		TestServer.logIn(phone);
		ActivityController<ModiUserInfoActivity> screen = Robolectric.buildActivity(ModiUserInfoActivity.class).setup();
		screen.get().findViewById(R.id.iv_camera).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		// The camera intent is taken from the first instance. Its EXTRA_OUTPUT is where the shot
		// is to be written.
		Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		// recreate() makes a new activity instance. The result goes to it, so the output Uri must
		// survive through the saved state.
		ModiUserInfoActivity info = screen.recreate().get();
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		// The crop request must use the same Uri the camera was told to write to. A Uri lost in
		// recreation would fail here.
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());

		// Delivering the result while paused checks that the upload and the avatar update still
		// happen after the screen resumes.
		screen.pause();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		screen.resume();
		ImageView avatar = info.findViewById(R.id.userRoundImage);
		// Waits until the server has an avatar and the ImageView holds a bitmap that is not the
		// default avatar resource.
		TestServer.waitFor(() -> !server.userByMobile(phone).get("avatar").getAsString().isEmpty()
				&& avatar.getDrawable() instanceof BitmapDrawable
				&& shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.ico_default_avatar);
	}

	@Test
	public void olderProfileScreenShowsTheUserAndEditsTheFarm() throws Exception {
		String phone = TestServer.newUser("1", "冯农");
		TestServer.logIn(phone);
		UserInfoActivity info = Robolectric.setupActivity(UserInfoActivity.class);
		// The phone field is filled from a load, so the test waits for it before reading the other
		// fields.
		TestServer.waitFor(() -> phone.equals(text(info, R.id.user_number)));
		assertEquals("冯农", text(info, R.id.user_nick));

		info.findViewById(R.id.rl_plant_acreage).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("30亩");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The label updates only after the server saves areaSize, which the next line confirms.
		TestServer.waitFor(() -> "30亩".equals(text(info, R.id.plant_acreage)));
		assertEquals("30亩", server.userByMobile(phone).get("areaSize").getAsString());

		info.findViewById(R.id.rl_user_nick).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("冯");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A one-character nickname is refused locally with this toast, so the server's name stays
		// "冯农".
		assertEquals("昵称字数不够", ShadowToast.getTextOfLatestToast());
		assertEquals("冯农", server.userByMobile(phone).get("nickName").getAsString());
	}

	@Test
	public void settingsCheckUpgradeShowAboutAndProtocolSwitchMessagesAndLogOut() throws Exception {
		String phone = TestServer.newUser("1", "孙农");
		ActivityController<MainActivity> main = meTab(phone);
		tab(main).getView().findViewById(R.id.rl_set).performClick();
		SettingActivity set = open(main.get(), SettingActivity.class);
		set.findViewById(R.id.ll_check_upgrade).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no newer version published, the check only shows a toast.
		assertEquals("已经是最新版本！", ShadowToast.getTextOfLatestToast());
		// These fields are static and shared by every test. Setting a higher code makes the check
		// show a dialog, and finally restores them even if the assertion fails.
		IFlytekUpdate.LATEST_VERSION_CODE = 999999;
		IFlytekUpdate.LATEST_VERSION_NAME = "1.0.0";
		try {
			set.findViewById(R.id.ll_check_upgrade).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("最新版本：1.0.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			IFlytekUpdate.LATEST_VERSION_CODE = 0;
			IFlytekUpdate.LATEST_VERSION_NAME = "";
		}

		set.findViewById(R.id.ll_about_us).performClick();
		// The version text depends on the app's build version.
		assertEquals("当前版本 0.2.011", text(open(set, AboutUsActivity.class), R.id.version_name));
		set.findViewById(R.id.ll_protocol).performClick();
		assertTrue(text(open(set, ProtocolActivity.class), R.id.tv_main_title).equals("用户协议"));

		boolean shown = ConfigDao.getInstance().getIsMsgShow();
		set.findViewById(R.id.switchButton).performClick();
		// Each click flips the stored message setting, so the test compares with the value read
		// before the click and does not assume a starting value.
		assertEquals(!shown, ConfigDao.getInstance().getIsMsgShow());

		String uid = server.userByMobile(phone).get("userId").getAsString();
		// The check that the session is there first gives the assertion after logout its meaning.
		assertTrue(server.sessions.containsValue(uid));
		set.findViewById(R.id.btn_logout).performClick();
		TestServer.waitFor(set::isFinishing);
		assertFalse(server.sessions.containsValue(uid));
		assertFalse(MyHelper.getInstance().isLoggedIn());
		// Logout finishes the settings screen and starts MainActivity with the action "logout".
		// Handling that action sends the user on to LoginActivity and clears the stored userId.
		Intent out = next(set, MainActivity.class);
		assertEquals("logout", out.getAction());
		next(Robolectric.buildActivity(MainActivity.class, out).setup().get(), LoginActivity.class);
		assertEquals("", ConfigDao.getInstance().getUserId());
	}

	@Test
	public void changingThePasswordLogsOutAndTheNewOneLogsIn() throws Exception {
		String phone = TestServer.newUser("1", "吴农");
		ActivityController<MainActivity> main = meTab(phone);
		tab(main).getView().findViewById(R.id.rl_set).performClick();
		SettingActivity set = open(main.get(), SettingActivity.class);
		set.findViewById(R.id.ll_modify_pass).performClick();
		ForgetPassTwoActivity pass = open(set, ForgetPassTwoActivity.class);
		((EditText) pass.findViewById(R.id.et_old_pass)).setText("111111");
		((EditText) pass.findViewById(R.id.et_pass)).setText("654321");
		((EditText) pass.findViewById(R.id.et_confirm_pass)).setText("654321");
		pass.findViewById(R.id.btn_sure).performClick();
		TestServer.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) pass.findViewById(R.id.et_old_pass)).setText("123456");
		pass.findViewById(R.id.btn_sure).performClick();
		TestServer.waitFor(pass::isFinishing);
		// The server now holds the new password, and the screen logs the user out the same way
		// settings does.
		assertEquals("654321", server.userByMobile(phone).get("password").getAsString());
		assertEquals("logout", next(pass, MainActivity.class).getAction());

		// A fresh login with the new password must succeed and return to MainActivity.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.loginNameEdit)).setText(phone);
		((EditText) login.findViewById(R.id.loginPasswordEdit)).setText("654321");
		login.findViewById(R.id.loginLoginButton).performClick();
		TestServer.waitFor(login::isFinishing);
		next(login, MainActivity.class);
	}

	/**
	 * Native graphics mode lets the share code draw and save the real asset image instead of a
	 * stub bitmap.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareSendsTheDownloadPictureAndHelpOpensTheHelpPage() throws Exception {
		ActivityController<MainActivity> main = meTab(TestServer.newUser("1", "陈农"));
		View tab = tab(main).getView();
		tab.findViewById(R.id.rl_share).performClick();
		Intent chooser = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.EMPTY.toString(), String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM))); // no gallery here
		assertEquals("扫码下载和农业app", send.getStringExtra("Kdescription"));
		// The share picture is copied from assets into the files folder. Equal lengths show that
		// the whole file was written.
		assertEquals(app.getAssets().open("app_linkdown.png").available(),
				new File(app.getFilesDir(), "app_linkdown.png").length());

		tab.findViewById(R.id.rl_help).performClick();
		Intent help = next(main.get(), BlankActivity.class);
		assertEquals("帮助中心", help.getStringExtra("defaultTitle"));
		// Help opens the web screen with a title and a page address, checked only by its path
		// ending.
		assertTrue(help.getStringExtra("url").endsWith("/jeecms/bzzx/index.jhtml"));
	}

	@Test
	public void nicknameSaveThatCannotReachTheServerClosesItsDialog() throws Exception {
		TestServer.logIn(TestServer.newUser("1", "褚农"));
		UpdateNickActivity nick = Robolectric.setupActivity(UpdateNickActivity.class);
		((EditText) nick.findViewById(R.id.et_nick)).setText("褚大田");
		// The static address is pointed at a path the server does not serve, so the save request
		// fails. finally restores it for the other tests.
		String addr = EnvConstants.DEFAULT_SERVER_ADDR;
		EnvConstants.DEFAULT_SERVER_ADDR = server.getAddress() + "/gone/";
		try {
			nick.findViewById(R.id.rl_title_bar_right).performClick();
			// A progress dialog is up while the request runs.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			TestServer.waitFor(() -> "昵称修改失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			EnvConstants.DEFAULT_SERVER_ADDR = addr;
		}
		// After the failure toast the dialog is dismissed, and the screen stays open so the user
		// can try again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(nick.isFinishing());
	}
}
