/*
 * Walks through the expert application. The form starts step screens for name, ID card, motto and
 * tags for result, and step and back hand each step its intent and return its result to the form
 * by hand. Avatar and ID pictures are real PNG files in the cache directory, returned as album
 * results. The tests check the form's refusals in order, what the server stores, the pending state
 * that locks the form, tags saved without a tag list, and the ID card screen's album, camera,
 * recreation and delete paths.
 */
package com.torvetor.fxynapp.user;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvetor.fxynapp.AppTest;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.env.EnvConstants;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.main.widget.TagFlowLayout;
import com.torvetor.fxynapp.user.ui.ApplyExpertActivity;
import com.torvetor.fxynapp.user.ui.ApplyExpertMottoActivity;
import com.torvetor.fxynapp.user.ui.ApplyExpertTagsActivity;
import com.torvetor.fxynapp.user.ui.IDCardActivity;
import com.torvetor.fxynapp.user.ui.UpdateNickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyExpertTest extends AppTest {

	/** A picture on the device, as the album hands it back. */
	private Intent picture(String name) throws Exception {
		// Writes a real 8x8 PNG, so the screen reads a decodable file from a file URI.
		File file = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return new Intent().setData(Uri.fromFile(file));
	}

	/** Picks a picture from the album in the popup that a tap on the view opened. */
	private void pickFromAlbum(Activity screen, int view, String name) throws Exception {
		screen.findViewById(view).performClick();
		// The popup is reached through the application shadow; its album item starts the picker
		// for result, which is answered with the file.
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, picture(name));
	}

	/** Opens the step's screen as the form does and lets it act; hands its result back. */
	private <T extends Activity> T step(Activity form, Class<T> screen) {
		// Takes the form's latest for-result intent, checks its target and builds the step from
		// it, so back can reply to that same request.
		Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void back(Activity form, Activity step) {
		assertTrue(step.isFinishing());
		// Replays the step's result code and data into the form as if the step had returned.
		shadowOf(form).receiveResult(step.getIntent(), shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
	}

	@Test
	public void farmerAppliesAndTheFormLocksAsPending() throws Exception {
		String phone = TestServer.newUser("1", "赵农");
		TestServer.logIn(phone);
		final ApplyExpertActivity form = Robolectric.setupActivity(ApplyExpertActivity.class);
		final TextView bottom = form.findViewById(R.id.tv_bottom);
		// The label changes only after the status query for this new user has answered, so clicks
		// made after this wait act on a loaded form.
		TestServer.waitFor(() -> "申请失败，请重新申请".equals(bottom.getText().toString()));

		form.findViewById(R.id.rl_bottom).performClick();
		// With nothing filled in, the avatar is the first thing the form asks for.
		assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());

		pickFromAlbum(form, R.id.iv_head, "head.png");
		// Picking a picture starts a crop for result; the bitmap in the reply's "data" extra is
		// what gets uploaded.
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// After the upload, ConfigDao holds the avatar value that the server saved on the user.
		TestServer.waitFor(() -> !ConfigDao.getInstance().getUserImage().isEmpty());
		JsonObject user = server.userByMobile(phone);
		assertEquals(user.get("avatar").getAsString(), ConfigDao.getInstance().getUserImage());

		form.findViewById(R.id.rl_bottom).performClick();
		assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.rl_name).performClick();
		UpdateNickActivity name = step(form, UpdateNickActivity.class);
		((EditText) name.findViewById(R.id.et_nick)).setText("赵大田");
		name.findViewById(R.id.rl_title_bar_right).performClick();
		back(form, name);

		form.findViewById(R.id.rl_idcard).performClick();
		IDCardActivity card = step(form, IDCardActivity.class);
		pickFromAlbum(card, R.id.btn_id_front, "front.png");
		pickFromAlbum(card, R.id.btn_id_back, "back.png");
		card.findViewById(R.id.rl_title_bar_right).performClick();
		back(form, card);

		form.findViewById(R.id.rl_motto).performClick();
		ApplyExpertMottoActivity motto = step(form, ApplyExpertMottoActivity.class);
		((EditText) motto.findViewById(R.id.et_motto)).setText("  种地二十年  ");
		motto.findViewById(R.id.rl_title_bar_right).performClick();
		back(form, motto);

		form.findViewById(R.id.rl_tag).performClick();
		final ApplyExpertTagsActivity tags = step(form, ApplyExpertTagsActivity.class);
		final TagFlowLayout flow = tags.findViewById(R.id.flowlayout);
		// Six tags arrive from the server; clicking positions 0 and 4 yields the two labels joined
		// by a comma.
		TestServer.waitFor(() -> flow.getChildCount() == 6);
		flow.getChildAt(0).performClick();
		flow.getChildAt(4).performClick();
		tags.findViewById(R.id.rl_title_bar_right).performClick();
		back(form, tags);

		form.findViewById(R.id.rl_bottom).performClick();
		// After submitting, the label switches to the pending text and the bottom button is
		// disabled.
		TestServer.waitFor(() -> "审核中,请等待".equals(bottom.getText().toString()));
		assertFalse(form.findViewById(R.id.rl_bottom).isEnabled());

		JsonObject stored = server.applications.get(user.get("userId").getAsString());
		assertEquals("赵大田", stored.get("realName").getAsString());
		assertEquals("种地二十年", stored.get("motto").getAsString());
		assertEquals("玉米,植保", stored.get("label").getAsString());
		// Only the last path segment is kept, because that is the key under which server.files
		// holds the upload.
		assertNotNull(server.files.get(stored.get("frontPath").getAsString().replaceAll(".*/", "")));
		assertNotNull(server.files.get(stored.get("backPath").getAsString().replaceAll(".*/", "")));

		// A new form reads the pending state and the real name back from the server.
		ApplyExpertActivity again = Robolectric.setupActivity(ApplyExpertActivity.class);
		final TextView againBottom = again.findViewById(R.id.tv_bottom);
		TestServer.waitFor(() -> "审核中,请等待".equals(againBottom.getText().toString()));
		assertEquals("赵大田", ((TextView) again.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void tagsSavedBeforeTheyArriveAskForATag() {
		// selposi marks positions 0 and 4 as already chosen; because the tag list never loads,
		// saving is still refused.
		Intent earlier = new Intent(app, ApplyExpertTagsActivity.class).putExtra("selposi", new ArrayList<>(Arrays.asList(0, 4)));
		String addr = EnvConstants.DEFAULT_SERVER_ADDR;
		EnvConstants.DEFAULT_SERVER_ADDR = server.getAddress() + "/gone/"; // the tags do not come
		try {
			ApplyExpertTagsActivity tags = Robolectric.buildActivity(ApplyExpertTagsActivity.class, earlier).setup().get();
			tags.findViewById(R.id.rl_title_bar_right).performClick();
			assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
			assertFalse(tags.isFinishing());
		} finally {
			EnvConstants.DEFAULT_SERVER_ADDR = addr;
		}
	}

	/** A picture provider whose pictures are gone: each query answers no row. */
	public static class GonePictures extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Returns a cursor with the requested columns and no rows, so any lookup of a picture
		 * through this provider finds nothing.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return new MatrixCursor(columns); }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	/** Opens the camera from the slot's popup; returns its request. */
	private Intent camera(Activity screen, int slot) {
		screen.findViewById(slot).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	@Test
	public void idCardTakesBothSidesFromAlbumOrCamera() throws Exception {
		ActivityController<IDCardActivity> screen = Robolectric.buildActivity(IDCardActivity.class).setup();
		IDCardActivity card = screen.get();
		card.findViewById(R.id.rl_title_bar_right).performClick();
		assertEquals("请上传身份证正面照", ShadowToast.getTextOfLatestToast());

		Robolectric.buildContentProvider(GonePictures.class).create("gone.pictures");
		card.findViewById(R.id.btn_id_front).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gone.pictures/7")));
		assertEquals("图片错误", ShadowToast.getTextOfLatestToast());

		Intent shot = camera(card, R.id.btn_id_back);
		// The camera request carries an output URI, and the back picture is expected at that path.
		Uri photo = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The screen is destroyed and rebuilt before the camera answers, so the remembered output
		// path must survive recreation.
		card = screen.recreate().get(); // the camera outlived the screen
		// The camera's reply has no data; the picture is taken from the output path set before the
		// camera opened.
		shadowOf(card).receiveResult(shot, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, card.findViewById(R.id.rl_id_back).getVisibility());
		pickFromAlbum(card, R.id.btn_id_front, "front2.png");

		card.findViewById(R.id.iv_front_del).performClick();
		// Deleting the front picture hides its preview and clears it, so saving is refused again.
		assertEquals(View.GONE, card.findViewById(R.id.rl_id_front).getVisibility());
		card.findViewById(R.id.rl_title_bar_right).performClick();
		assertEquals("请上传身份证正面照", ShadowToast.getTextOfLatestToast());
		assertFalse(card.isFinishing());

		pickFromAlbum(card, R.id.btn_id_front, "front3.png");
		// A cancelled camera shot for the front keeps the picture picked just before it.
		shadowOf(card).receiveResult(camera(card, R.id.btn_id_front), Activity.RESULT_CANCELED, null);
		card.findViewById(R.id.rl_title_bar_right).performClick();
		assertTrue(card.isFinishing());
		Intent result = shadowOf(card).getResultIntent();
		// The result carries the album file as front_path and the camera's output path as
		// back_path.
		assertTrue(result.getStringExtra("front_path").endsWith("front3.png"));
		assertEquals(photo.getPath(), result.getStringExtra("back_path"));
	}
}
