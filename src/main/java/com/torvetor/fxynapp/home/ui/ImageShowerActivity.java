/*
 * Full-screen pager that shows a list of pictures passed in the intent, opening at the given
 * position. initData builds one page view per SayingPicEntity before the pager exists. Items
 * without a large path load their normal path into a TouchImageView; items with one download the
 * large file through Glide and show it in a subsampling view, falling back to an error image on
 * failure. A tap closes the screen and a long press opens a PopupWindows whose save action calls
 * saveImg. saveImg fetches the bitmap on a worker thread, writes it with BitmapUtils and reports
 * the outcome to the main thread through handler.
 */
package com.torvetor.fxynapp.home.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.torvetor.fxynapp.MyApplication;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.BitmapUtils;
import com.torvetor.fxynapp.home.model.SayingPicEntity;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.main.widget.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**图片浏览
 */
public class ImageShowerActivity extends BaseActivity {
    private ViewPager mViewPager;
    /**
     * Read from the imgv_list extra, which must be a Serializable list of SayingPicEntity; its
     * order is the page order.
     */
    private List<SayingPicEntity> mImgURL;
    /**
     * Page shown first, from the position extra, or 0 when it is absent.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sayimage_show);
        Intent intent=getIntent();
        // The cast is unchecked, so a list holding other types fails only later, when getPath is
        // called.
        mImgURL = (List<SayingPicEntity>) intent.getExtras().getSerializable("imgv_list");
        position=intent.getIntExtra("position",0);
        initData();
    }
    public void initData() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        ArrayList<View> views=new ArrayList<>();
        // All page views are built and their image loads started here, up front, not lazily as
        // pages are swiped.
        for (int i = 0; i < mImgURL.size(); i++) {
            final String path = mImgURL.get(i).getPath();
            final String largePath = mImgURL.get(i).getLargePath();
            View convertView = LayoutInflater.from(this).inflate(R.layout.item_page_image,null);
            final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);
            final TouchImageView mImageView = (TouchImageView) convertView.findViewById(R.id.item_img);
            final SubsamplingScaleImageView mLargeImageView = (SubsamplingScaleImageView) convertView.findViewById(R.id.item_large_img);
            // The cast requires item_img's parent in item_page_image to be a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            // setMargins takes pixels, so this is 20 px above and below regardless of density.
            lp.setMargins(0, 20, 0, 20);
            mImageView.setLayoutParams(lp);
            // A third of the screen height, for example 1920 px tall gives a minimum of 640 px.
            mImageView.setMinimumHeight(getScreenDisplayMetrics().heightPixels / 3);
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // A null or empty large path selects the normal image; any other value selects the
            // large image download.
            if(TextUtils.isEmpty(largePath)){//小图则直接显示小图
                mImageView.setVisibility(View.VISIBLE);
                mLargeImageView.setVisibility(View.GONE);
                // Glide is only started while the activity is not finishing.
                if (!ImageShowerActivity.this.isFinishing()) {
                    Glide.with(ImageShowerActivity.this).load(path).asBitmap()
                            .placeholder(android.R.color.transparent)
                            .error(R.drawable.picker_bg_img)
                            .into(mImageView);
                }
            }else{//大图
                mImageView.setVisibility(View.GONE);
                mLargeImageView.setVisibility(View.VISIBLE);
                // downloadOnly gives the cached file itself, which the subsampling view can decode
                // in tiles instead of as one bitmap.
                Glide.with(ImageShowerActivity.this).load(largePath).downloadOnly(new SimpleTarget<File>() {
                    // Once the file is ready, it is shown from its file URI at scale 1, centred on
                    // point 0,0, with no rotation, and the spinner is hidden.
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        //下载到本地文件后再显示大图
                        mLargeImageView.setImage(ImageSource.uri(Uri.fromFile(resource)), new ImageViewState(1,new PointF(0, 0),SubsamplingScaleImageView.ORIENTATION_0));
                        progress.setVisibility(View.GONE);
                    }
                    // On failure the page switches back to the normal view showing the error
                    // drawable, so a tap or long press still works.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        mImageView.setVisibility(View.VISIBLE);
                        mLargeImageView.setVisibility(View.GONE);
                        mImageView.setImageResource(R.drawable.picker_bg_img);
                        progress.setVisibility(View.GONE);
                    }

                    // The spinner is shown for the whole download and hidden by either of the
                    // other two callbacks.
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        progress.setVisibility(View.VISIBLE);
                        super.onLoadStarted(placeholder);
                    }
                });
                mLargeImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The long press saves the item's normal path, not its large path, and anchors the
                // popup on the normal view.
                mLargeImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new PopupWindows(ImageShowerActivity.this,mImageView,path);
                        return true;
                    }
                });
            }
            // The normal view gets these listeners in both branches, so it closes the screen even
            // after a large image fails.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new PopupWindows(ImageShowerActivity.this,mImageView,path);
                    return true;
                }
            });
            views.add(convertView);
        }
        // The adapter holds the prebuilt views; it creates none of its own.
        MYViewPagerAdapter adapter = new MYViewPagerAdapter();
        adapter.setViews(views);
        mViewPager.setAdapter(adapter);
        // Opens on the page the caller asked for instead of the first one.
        mViewPager.setCurrentItem(position);
    }
    /**
     * Uses the application context's WindowManager, so it needs no activity and can be static.
     */
    public static DisplayMetrics getScreenDisplayMetrics() {
        WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
    /**
     * Serves the views built in initData; setViews must be called before the adapter is given to
     * the pager.
     */
    public class MYViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;
        public void setViews(ArrayList<View> views) {
            this.views = views;
        }
        @Override
        public int getCount() {
            return views.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return view == object;
        }
        /**
         * The view is only taken off the pager; it stays in the list so it can be added again when
         * the user swipes back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }
        @Override
        public Object instantiateItem(View container, final int position) {
            ((ViewPager) container).addView(views.get(position));
            // The listener is set again every time the page is added, so a tap on the page outside
            // the image also closes the screen.
            views.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return views.get(position);
        }
    }
    /**
     * A full-screen popup with one save row, shown at the bottom of the window as soon as it is
     * constructed.
     */
    public class PopupWindows extends PopupWindow {
        private String imgPath;
        public PopupWindows(Context mContext, View parent,final String imgPath) {
            this.imgPath=imgPath;
            View view = View.inflate(mContext, R.layout.layout_item_save_img, null);
            RelativeLayout rl_save = (RelativeLayout) view.findViewById(R.id.rl_save);
            setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
            // A background drawable together with outside touch and focus lets a tap outside the
            // row or the back key dismiss the popup.
            setBackgroundDrawable(new BitmapDrawable());
            setOutsideTouchable(true);
            setFocusable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            rl_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is closed before saving starts, since saveImg returns at once and
                    // reports back only through toasts.
                    dismiss();
                    saveImg(imgPath);
                }
            });
        }
    }

    /**
     * Receives saveImg's outcome on the main thread: what 0 carries the saved path in obj, what 1
     * means failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(ImageShowerActivity.this, "保存成功,图片路径为：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(ImageShowerActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                    break;
            }
        };
    };
    private void saveImg(final String imgPath){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                File file = null;
                try {
                    // get() blocks until Glide has loaded the bitmap at its original size, which
                    // is why this runs on a worker thread.
                    bitmap = Glide.with(ImageShowerActivity.this).load(imgPath).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    if (bitmap != null) {
                        file = BitmapUtils.saveBitmap(ImageShowerActivity.this, bitmap, "");
                    } else {
                        Toast.makeText(ImageShowerActivity.this, "图片异常", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    //图片下载完成后才保存，保存成功通知主线程
                    if (bitmap != null && file != null && file.exists()) {
                        Message msg = Message.obtain();
                        msg.obj = file.getPath();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }else{
                        handler.sendEmptyMessage(1); //保存失败，通知主线程
                    }
                    // Whenever a file was returned, a media scan broadcast is sent for it so it
                    // shows up in the gallery.
                    if (file != null) {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath())) ));
                    }
                }
            }
        }).start();
    }
}
