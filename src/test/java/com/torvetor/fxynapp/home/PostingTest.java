/*
 * Tests of posting: a saying with text and album pictures, a camera photo kept across recreation,
 * questions with pictures, a double tap on send, and the upload screen's replies. DeviceMedia
 * answers queries to the MediaStore authority with three generated PNG files in one folder, and
 * setUp registers it before each test. Picker screens are walked through in a fixed pattern:
 * opened() builds the screen the current one started for a result, the test acts in it, and back()
 * returns its result code and data. Outcomes are then checked in the test server's stored posts,
 * questions and files.
 */
package com.torvetor.fxynapp.home;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvetor.fxynapp.AppTest;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.home.ui.SayingAddActivity;
import com.torvetor.fxynapp.home.ui.UploadActivity;
import com.torvetor.fxynapp.photopicker.ui.ImageBucketChooseActivity;
import com.torvetor.fxynapp.photopicker.ui.ImageChooseActivity;
import com.torvetor.fxynapp.photopicker.ui.ImageZoomActivity;
import com.torvetor.fxynapp.question.ui.QuestionAddActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostingTest extends AppTest {

	/** The device's pictures, as MediaStore lists them: three in the folder 相机. */
	public static class DeviceMedia extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Values are placed by position into the caller's projection: id, file path, folder
			// name, then 1000 - i, which gives 999, 998 and 997. MatrixCursor throws if the
			// projection's length is not four.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 1; i <= 3; i++) {
				// Each row writes its PNG again through picture(), so every listed path points at
				// a real file.
				cursor.addRow(new Object[]{String.valueOf(i), picture("p" + i + ".png").getPath(), "相机", 1000L - i});
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// The other operations return null or 0, so no insert, update or delete ever changes
			// the listed rows.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static File picture(String name) {
		// Writes a 40×30 ARGB PNG under the name in the app's cache dir, replacing any earlier
		// file, and returns it.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			// Failures become an unchecked exception, so query, which declares no checked
			// exceptions, can call this.
			throw new IllegalStateException(e);
		}
		return file;
	}

	@Before
	public void setUp() throws Exception {
		// Registers the provider, so MediaStore queries made by the pickers reach DeviceMedia.
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
	}

	/** Opens what the screen started for a result and lets the test act in it. */
	private static <T extends Activity> T opened(Activity screen, Class<T> expected) {
		// Takes the next for-result intent off the queue and checks its target class. If nothing
		// was started, the next line throws NullPointerException.
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The screen is built from the started intent itself, so it sees the same extras.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static void back(Activity screen, Activity opened) {
		assertTrue(opened.isFinishing());
		// Hands the opened screen's result code and data back to screen, with that screen's own
		// start intent naming the request. The opened screen must already have called finish.
		shadowOf(screen).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
	}

	private static void tapCell(GridView grid, int position) {
		// Passes a real cell view to the grid's item listener, with the position also used as the
		// id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void textAloneThenTextWithTwoAlbumPictures() throws Exception {
		String phone = TestServer.newUser("1", "孙农");
		TestServer.logIn(phone);
		String uid = server.userByMobile(phone).get("userId").getAsString();

		final SayingAddActivity first = Robolectric.setupActivity(SayingAddActivity.class);
		first.findViewById(R.id.rl_submit).performClick();
		assertEquals("发布前必须写点儿什么！", ShadowToast.getTextOfLatestToast());
		((EditText) first.findViewById(R.id.sayingText)).setText("今天下雨了");
		first.findViewById(R.id.rl_submit).performClick();
		TestServer.waitFor(() -> first.isFinishing());
		assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());

		final SayingAddActivity second = Robolectric.setupActivity(SayingAddActivity.class);
		((EditText) second.findViewById(R.id.sayingText)).setText("我家的苹果");
		GridView grid = second.findViewById(R.id.gridview);
		// Cell 0 opens a popup. Its album entry starts the folder list for a result.
		tapCell(grid, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		ImageBucketChooseActivity buckets = opened(second, ImageBucketChooseActivity.class);
		ListView folders = buckets.findViewById(R.id.listview);
		// The only folder is the one DeviceMedia reports, and tapping it starts the image grid.
		folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
		ImageChooseActivity choose = opened(buckets, ImageChooseActivity.class);
		GridView images = choose.findViewById(R.id.gridview);
		for (int i = 0; i < 3; i++) {
			// All three pictures are ticked through their select marks.
			images.getAdapter().getView(i, null, images).findViewById(R.id.selected_tag).performClick();
		}
		choose.findViewById(R.id.finish_btn).performClick();
		// Results return innermost first: the image grid to the folder list, then the folder list
		// to the posting screen.
		back(buckets, choose);
		back(second, buckets);
		// 4 cells means three picked pictures plus the add cell.
		assertEquals(4, grid.getAdapter().getCount());

		tapCell(grid, 1);
		// Tapping picture cell 1 opens the zoom screen. Deleting there and exiting leaves two
		// pictures, so 3 cells.
		ImageZoomActivity zoom = opened(second, ImageZoomActivity.class);
		zoom.findViewById(R.id.photo_bt_del).performClick();
		zoom.findViewById(R.id.photo_bt_exit).performClick();
		back(second, zoom);
		assertEquals(3, grid.getAdapter().getCount());

		second.findViewById(R.id.rl_submit).performClick();
		TestServer.waitFor(() -> second.isFinishing());
		JsonObject post = null;
		// The post is found by author and text, because the stored posts also hold those of other
		// tests.
		for (JsonObject w : server.weibos.values()) {
			if (uid.equals(w.get("uid").getAsString()) && "我家的苹果".equals(w.get("content").getAsString())) {
				post = w;
			}
		}
		assertEquals("image", post.get("type").getAsString());
		assertEquals(2, post.getAsJsonArray("pictures").size());
		String picture = post.getAsJsonArray("pictures").get(0).getAsJsonObject().get("path").getAsString();
		// Reading a byte of the first picture's path under /files shows the upload reached the
		// server. read returns -1 only for an empty stream.
		assertTrue(new URL(server.getAddress() + "/files/" + picture).openStream().read() >= 0);
	}

	@Test
	public void aPhotoOutlivesTheScreensRecreationAndARemovedOneIsNotSent() throws Exception {
		String phone = TestServer.newUser("1", "钱农");
		TestServer.logIn(phone);
		String uid = server.userByMobile(phone).get("userId").getAsString();
		ActivityController<SayingAddActivity> add = Robolectric.buildActivity(SayingAddActivity.class).setup();
		// The camera entry starts a capture for a result, with the output Uri in EXTRA_OUTPUT. The
		// test writes the photo to that path itself.
		tapCell(add.get().findViewById(R.id.gridview), 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Uri photo = shadowOf(add.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// recreate replaces the activity before the result arrives. The new instance must still
		// add the photo, giving 2 cells.
		add.recreate();
		shadowOf(add.get()).callOnActivityResult(0, Activity.RESULT_OK, null);
		GridView grid = add.get().findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());

		// The server refuses the first try; the picture is then taken out and the text sent alone.
		JsonObject user = server.users.remove(uid);
		((EditText) add.get().findViewById(R.id.sayingText)).setText("雨后的玉米");
		add.get().findViewById(R.id.rl_submit).performClick();
		TestServer.waitFor(() -> "用户不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// Putting the user record back lets the second send through.
		server.users.put(uid, user);
		// The delete mark on picture cell 0 removes the photo. Every stored post of this user must
		// then hold no pictures.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_del_image).performClick();
		add.get().findViewById(R.id.rl_submit).performClick();
		TestServer.waitFor(() -> add.get().isFinishing());
		for (JsonObject w : server.weibos.values()) {
			if (uid.equals(w.get("uid").getAsString())) {
				assertEquals(0, w.getAsJsonArray("pictures").size());
			}
		}
	}

	@Test
	public void questionWithAPictureAndItsAttachment() throws Exception {
		final QuestionAddActivity ask = Robolectric.setupActivity(QuestionAddActivity.class);
		((EditText) ask.findViewById(R.id.contentText)).setText("玉米叶子发黄怎么办？");
		GridView grid = ask.findViewById(R.id.gridview);
		tapCell(grid, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		// Skips the picker: an image_list holding two picked items is delivered straight to the
		// question screen as its result.
		shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("image_list", new java.util.ArrayList<>(java.util.Arrays.asList(item("q1.png"), item("q2.png")))));
		// a picked picture is removed with its delete mark
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_del_image).performClick();
		// Two pictures were picked and one deleted, leaving one picture plus the add cell.
		assertEquals(2, grid.getAdapter().getCount());

		// The stored questions are read by index, so the new question is expected at the old size.
		int before = server.questions.size();
		ask.findViewById(R.id.commitButton).performClick();
		TestServer.waitFor(() -> ask.isFinishing());
		assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());
		JsonObject question = server.questions.get(before);
		assertEquals("image", question.get("type").getAsString());
		// attach_ids is a key into the server's stored files. A question whose upload is missing
		// gives null here.
		assertNotNull(server.files.get(question.get("attach_ids").getAsString()));
	}

	/** A finger tapping the view, as a user does: a disabled view takes no tap. */
	private static void tap(View view) {
		// Both events share one timestamp and the point (1,1). The looper is idled, so a click
		// posted from ACTION_UP runs before tap returns.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aQuestionTappedTwiceIsSentOnce() throws Exception {
		final QuestionAddActivity ask = Robolectric.setupActivity(QuestionAddActivity.class);
		((EditText) ask.findViewById(R.id.contentText)).setText("小麦什么时候浇返青水？");
		int before = server.questions.size();
		View commit = ask.findViewById(R.id.commitButton);
		tap(commit);
		// Off while the question is on its way, so the second tap sends nothing more.
		assertFalse(commit.isEnabled());
		// The second tap lands on a disabled view and is ignored, so the count rises by exactly
		// one.
		tap(commit);
		TestServer.waitFor(() -> ask.isFinishing());
		assertEquals(before + 1, server.questions.size());
	}

	@Test
	public void aCameraPictureIsKeptWhenTheScreenWasRecreatedMeanwhile() throws Exception {
		ActivityController<QuestionAddActivity> first = Robolectric.buildActivity(QuestionAddActivity.class).setup();
		tapCell(first.get().findViewById(R.id.gridview), 0);
		// The camera is started, then the screen is saved and destroyed before any result arrives.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Bundle saved = new Bundle();
		first.pause().saveInstanceState(saved).stop().destroy();
		QuestionAddActivity again = Robolectric.buildActivity(QuestionAddActivity.class).setup(saved).get();
		// The screen restored from the Bundle must still add the photo, giving 2 cells.
		shadowOf(again).callOnActivityResult(0, Activity.RESULT_OK, null);
		assertEquals(2, ((GridView) again.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	private static com.torvetor.fxynapp.photopicker.model.ImageItem item(String name) {
		com.torvetor.fxynapp.photopicker.model.ImageItem item = new com.torvetor.fxynapp.photopicker.model.ImageItem();
		// The picked item's sourcePath is a freshly written PNG in the cache dir.
		item.sourcePath = picture(name).getPath();
		return item;
	}

	@Test
	public void uploadScreenShowsTheReplies() throws Exception {
		TestServer.logIn(TestServer.newUser("1", "周农"));
		// The files the upload screen sends are written first under /sdcard/agro.
		File dir = new File("/sdcard/agro");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "a1.png"))) {
			out.write(new byte[]{1, 2, 3});
		}
		UploadActivity upload = Robolectric.setupActivity(UploadActivity.class);
		final LinearLayout replies = upload.findViewById(R.id.layout_response);
		upload.findViewById(R.id.fileButton).performClick();
		// Each reply is added as a TextView, with the newest at index 0. That is why the avatar
		// reply is read from child 0 below.
		TestServer.waitFor(() -> replies.getChildCount() == 1);
		assertTrue(((TextView) replies.getChildAt(0)).getText().toString().contains("\"status\":\"200\""));

		upload.findViewById(R.id.avatarButton).performClick();
		TestServer.waitFor(() -> replies.getChildCount() == 2);
		// The regex keeps only the "path" value of the JSON reply. If no path is present the text
		// stays unchanged, and startsWith fails.
		String avatar = ((TextView) replies.getChildAt(0)).getText().toString().replaceAll(".*\"path\":\"([^\"]*)\".*", "$1");
		assertTrue(avatar.startsWith(server.getAddress()));

		try (FileOutputStream out = new FileOutputStream(new File(dir, "f1.jpg"))) {
			out.write(new byte[]{4, 5, 6});
		}
		upload.findViewById(R.id.pictureButton).performClick();
		// After the picture upload the layout again holds exactly two lines, the status line first
		// and the JSON reply second. So the earlier replies are gone.
		TestServer.waitFor(() -> replies.getChildCount() == 2 && ((TextView) replies.getChildAt(0)).getText().toString().startsWith("Return Status Code"));
		assertEquals("Return Status Code: 200", ((TextView) replies.getChildAt(0)).getText().toString());
		assertTrue(((TextView) replies.getChildAt(1)).getText().toString().contains("\"status\":\"200\""));
	}
}
