/*
 * Form for writing a question with up to MAX_IMAGE_SIZE attached images, taken with the camera,
 * picked from a bucket chooser, or edited in a zoom view. mDataList is the one list shared by the
 * grid adapter, the picker results and the upload. It is saved as JSON in private preferences on
 * pause and on state save, and reloaded in onCreate, so a draft's images survive a restart.
 * Publishing uploads the images first, joins the returned ids with commas, then posts the question
 * through QuestionManager.
 */
package com.torvetor.fxynapp.question.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.adapter.ImagePublishAdapter;
import com.torvetor.fxynapp.home.ui.SayingAddActivity;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.common.utils.UploadUtil;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.photopicker.model.ImageItem;
import com.torvetor.fxynapp.photopicker.ui.ImageBucketChooseActivity;
import com.torvetor.fxynapp.photopicker.ui.ImageZoomActivity;
import com.torvetor.fxynapp.photopicker.util.PickerConstants;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuestionAddActivity extends Activity {
	
	/**
	 * The fully qualified class name serves as the preference file name, which keeps the draft
	 * apart from other preference files.
	 */
	public static final String PREF_PACKAGE_NAME = QuestionAddActivity.class.getName();

	public static final String PREF_TEMP_IMAGES = "pref_temp_images";
	
	/**
	 * Camera request code; it is distinct from the picker codes that onActivityResult also
	 * handles.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	
	/**
	 * The adapter holds this same instance, so every change must mutate it in place and then
	 * notify the adapter.
	 */
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private GridView mGridView;
	private ImagePublishAdapter mAdapter;
	private TextView mTitleText;
	private EditText mContentText;
	private LinearLayout mBackButton;
	private Button mCommitButton;
	
	/**
	 * Set by takePhoto before the camera starts and kept in the saved state; an empty value means
	 * no camera file is expected.
	 */
	private String path = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_questionadd);
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path", "");
		}
		// The restore runs before initView because the adapter takes mDataList by reference.
		// Replacing the list after that point would leave the grid showing the old one.
		getTempFromPref();
		initView();
	}
	
	public void initView(){
		mTitleText = (TextView) findViewById(R.id.titleText);
		mContentText = (EditText) findViewById(R.id.contentText);
		mBackButton = (LinearLayout) findViewById(R.id.backButton);
		mBackButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				QuestionAddActivity.this.finish();
			}
		});
		mCommitButton = (Button) findViewById(R.id.commitButton);
		mCommitButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				QuestionAddActivity.this.publish();
			}
		});
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter's delete callback removes the image at that index and redraws the grid.
		mAdapter = new ImagePublishAdapter(this, mDataList, new SayingAddActivity.DelImg() {
			@Override
			public void delImg(int position) {
				mDataList.remove(position);
				mAdapter.notifyDataSetChanged();
			}
		});
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap at the index equal to the image count lands past the last image, so it
				// opens the add popup. For example, with 3 images, position 3 opens the popup and
				// positions 0 to 2 open the zoom view.
				if (position == getDataSize()) {
					new PopupWindows(QuestionAddActivity.this, mGridView);
				} else {
					startZoomActivity(position);
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The draft is persisted every time the screen leaves the foreground, including when the
		// camera or a picker opens over it.
		saveTempToPref();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// path must survive if the activity is recreated while the camera is open. Otherwise the
		// TAKE_PICTURE result would find it empty and drop the photo.
		outState.putString("path", path);
		saveTempToPref();
	}
	
	private void saveTempToPref() {
		SharedPreferences sp = getSharedPreferences(PREF_PACKAGE_NAME,Context.MODE_PRIVATE);
		// The whole list is serialized to one JSON string; commit writes it synchronously.
		String prefStr = JsonUtil.toJson(mDataList);
		sp.edit().putString(PREF_TEMP_IMAGES, prefStr).commit();
	}
	
	@SuppressWarnings("unchecked")
	private void getTempFromPref() {
		SharedPreferences sp = getSharedPreferences(PREF_PACKAGE_NAME,Context.MODE_PRIVATE);
		String prefStr = sp.getString(PREF_TEMP_IMAGES, null);
		// Null or empty stored text leaves the empty list from the field initializer in place.
		if (!TextUtils.isEmpty(prefStr)) {
			Type clzz = new TypeToken<List<ImageItem>>(){}.getType();
			List<ImageItem> tempImages = JsonUtil.fromJson(prefStr, clzz);
			mDataList = tempImages;
		}
	}
	
	private void removeTempFromPref() {
		SharedPreferences sp = getSharedPreferences(PREF_PACKAGE_NAME,Context.MODE_PRIVATE);
		sp.edit().remove(PREF_TEMP_IMAGES).commit(); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		notifyDataChanged();
	}
	
	private int getDataSize() {
		// Returns 0 for a null list, so the add-cell check in the grid click still works.
		return mDataList == null ? 0 : mDataList.size();
	}
	
	private int getAvailableSize() {
		// Example: with 7 images and a cap of 9 this yields 2. If the list ever exceeds the cap,
		// the result is clamped to 0.
		int availSize = PickerConstants.MAX_IMAGE_SIZE - mDataList.size();
		if (availSize < 0) {
			availSize = 0;
		}
		return availSize;
	}
	
	public String getString(String s) {
		String path = null;
		if (s == null) {
			return "";
		}
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}
	
	/**
	 * Names the file after the current milliseconds under myimage on external storage. If the file
	 * is new, it creates the folder; if a file of that name exists, it deletes it. It then
	 * launches the camera with that file as EXTRA_OUTPUT.
	 */
	public void takePhoto(){
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File vFile = new File(Environment.getExternalStorageDirectory()
				+ "/myimage/", String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		// The file location is recorded here because onActivityResult reads it from this field,
		// not from the returned intent.
		path = vFile.getPath();
		Uri cameraUri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	
	private void startBucketActivity() {
		Intent intent = new Intent(this, ImageBucketChooseActivity.class);
		// The bucket chooser is told how many more images fit, so it can limit the selection.
		intent.putExtra(PickerConstants.EXTRA_CAN_ADD_IMAGE_SIZE, getAvailableSize());
		startActivityForResult(intent, PickerConstants.REQ_BUCKET);
	}
	
	private void startZoomActivity(int position) {
		Intent intent = new Intent(this, ImageZoomActivity.class);
		// The whole list goes to the zoom view; on OK the list it returns replaces mDataList.
		intent.putExtra(PickerConstants.EXTRA_IMAGE_LIST, (Serializable) mDataList);
		intent.putExtra(PickerConstants.EXTRA_CURRENT_IMG_POSITION, position);
		startActivityForResult(intent, PickerConstants.REQ_ZOOM);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// A camera photo is added only while below the cap and when the camera reported OK.
			// There is no notify here; onResume runs after this and refreshes the grid.
			if(mDataList.size() < PickerConstants.MAX_IMAGE_SIZE && resultCode == RESULT_OK){
				if(!TextUtils.isEmpty(path)){
					ImageItem item = new ImageItem();
					item.sourcePath = path;
					mDataList.add(item);
				}
			}
			break;
		case PickerConstants.REQ_BUCKET:
			if (resultCode == RESULT_OK) {
				List<ImageItem> resultDataList = (List<ImageItem>) data.getSerializableExtra(PickerConstants.EXTRA_IMAGE_LIST);
				if (resultDataList != null) {
					// Picked images are appended in the order returned, with no cap check here.
					// The limit relies on the capacity passed in startBucketActivity.
					mDataList.addAll(resultDataList);
					notifyDataChanged();
				}
			}
			break;
		case PickerConstants.REQ_ZOOM:
			if (resultCode == RESULT_OK) {
				List<ImageItem> resultDataList = (List<ImageItem>) data.getSerializableExtra(PickerConstants.EXTRA_IMAGE_LIST);
				// The list is cleared first, so an OK result carrying no list leaves the form with
				// no images.
				mDataList.clear();
				if (resultDataList != null) {
					mDataList.addAll(resultDataList);
				}
				notifyDataChanged();
			}
			break;
		default:
			break;
		}
	}
	
	private void notifyDataChanged() {
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Re-enables the commit button that publish disabled, so the user can retry. A null info falls
	 * back to a generic message.
	 */
	private void error(String info) {
		mCommitButton.setEnabled(true);
		if (info == null) {
			Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void publish() {
		// Text made only of whitespace counts as empty, but the content sent later is the
		// untrimmed text.
		if ("".equals(mContentText.getText().toString().trim())) {
			Toast.makeText(this, "发布前必须写点儿什么！", Toast.LENGTH_SHORT).show();
		} else {
			// With images, the upload runs first and the question is posted as "image" once ids
			// come back; without images it is posted at once as "feed". The button stays off until
			// a failure, so a second tap sends nothing more.
			mCommitButton.setEnabled(false);
			if (mDataList.size() > 0) {
				uploadPictures();
			} else {
				doAddQuestion("feed", "");
			}
		}
	}
	
	 private void uploadPictures() {
			// UploadUtil sends the files, and UploadResultHandler continues the publish once the
			// upload answers.
			Map<String, File> map = prepareSayingParam();
			UploadUtil.uploadPictures(this, map, new UploadResultHandler());
	     }
	 
		private Map<String, File> prepareSayingParam() {
			
			// Keys follow list order; for example, two images give files[0] and files[1].
			Map<String, File> map = new HashMap<String, File>();
			int index = 0;
			for (Iterator<ImageItem> iter = mDataList.iterator(); iter.hasNext();) {
				ImageItem item = iter.next();
				map.put("files["+index+"]", new File(item.sourcePath));
				++index;
			}
			return map;
		}
		
		public class UploadResultHandler implements ResultHandler<JsonObject> {

			@Override
			public void handleResult(Result<JsonObject> result) {
				if (result.isSuccess()) {
					
					JsonObject json = result.getData();
					String attach_ids = null;
					// The reply's data must be an array of objects, each with an id. Ids are
					// joined in order, so 12 and 15 give "12,15"; an empty array leaves attach_ids
					// null.
					JsonArray files = json.get("data").getAsJsonArray();
					for (Iterator<JsonElement> iter = files.iterator();iter.hasNext();) {
						JsonElement ele = iter.next();
						String id = ele.getAsJsonObject().get("id").getAsString();
						if (attach_ids == null) {
							attach_ids = id;
						} else {
							attach_ids = new StringBuilder(attach_ids).append(",")
									.append(id).toString();
						}
					}
					doAddQuestion("image",attach_ids);
				} else {
					error(result.getInfo());
				}
			}
		}
		
		private void doAddQuestion(String type, String attach_ids) {
			// With images, this runs only after the upload completes, so the text is read at that
			// moment, not at the tap.
			String content = mContentText.getText().toString();
			MainManager.getInstance().getQuestiongManager().addQuestion(QuestionAddActivity.this,content,type,attach_ids,new AddQuestionResultHandler());
		}
		
		public class AddQuestionResultHandler implements ResultHandler<JsonObject> {

			@Override
			public void handleResult(Result<JsonObject> result) {
				if (result.isSuccess()) {
					Toast.makeText(QuestionAddActivity.this, "发布成功!", Toast.LENGTH_SHORT).show();
					// Clearing the list before finish means the onPause save writes an empty
					// draft, so the next form opens with no images.
					mDataList.clear();
		            setResult(RESULT_OK);
					finish();
				} else {
					error(result.getInfo());
				}
			}
		}
		
		public class PopupWindows extends PopupWindow {

			/**
			 * The popup shows itself from the constructor, full screen and anchored at the bottom
			 * of parent. Creating one is enough, which is why the grid click discards the
			 * reference.
			 */
			public PopupWindows(Context mContext, View parent) {
				View view = View.inflate(mContext, R.layout.picker_item_popupwindow, null);
				view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.picker_fade_ins));
				LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
				ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.picker_push_bottom_in_2));
				setWidth(LayoutParams.MATCH_PARENT);
				setHeight(LayoutParams.MATCH_PARENT);
				setFocusable(true);
				setOutsideTouchable(true);
				setContentView(view);
				showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				update();
				Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
				Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
				Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
				bt1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each choice starts its screen from the activity and then dismisses the
						// popup, so results arrive in this activity's onActivityResult.
						takePhoto();
						dismiss();
					}
				});
				bt2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startBucketActivity();
						dismiss();
					}
				});
				bt3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		}
}
