/*
 * Builds the discover tab from one layout. The layout holds three grids of entries, a banner pager
 * with page dots, a recruit picture, a weather label in the title bar and an embedded WebView that
 * previews the first app entry. onCreateView calls initView, then initWebView, then initData, and
 * that order is needed: initData fills adapters made in initView and loads a URL into the WebView
 * made in initWebView. Server replies for banners, hot kinds and weather come back through
 * ResultHandler callbacks, and each callback checks that the activity is not finishing before it
 * touches views. Most taps open BlankActivity with "url" and "defaultTitle" extras. The handler
 * field keeps the banner pager cycling every five seconds.
 */
package com.torvetor.fxynapp.home.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.home.adapter.DiscoryItemAdapter;
import com.torvetor.fxynapp.home.adapter.DiscoryPubItemAdapter;
import com.torvetor.fxynapp.home.adapter.HotKindAdapter;
import com.torvetor.fxynapp.home.model.BannerEntity;
import com.torvetor.fxynapp.home.model.DiscoryDataBuilder;
import com.torvetor.fxynapp.home.model.DiscoryItemData;
import com.torvetor.fxynapp.home.model.HotKindEntity;
import com.torvetor.fxynapp.home.model.WeatherEntity;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseFragment;
import com.torvetor.fxynapp.main.ui.MainActivity;
import com.torvetor.fxynapp.zft.BlankActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class DiscoverFragment extends BaseFragment {

    /** The portal's address (the 招募令 picture and the news search). */
    public static String PORTAL_ADDR = "http://www.portal.example";

    private TextView tv_main_title, tv_title_bar_left;
    private ImageView iv_title_bar_left,iv_updown;
    private ProgressBar progressBar;
    private RelativeLayout rl_title_bar_right, rl_updown;
    private FrameLayout fl_container;
    private GridView gridview1, gridview2, gridview3;
    private DiscoryItemAdapter adapter1;
    private DiscoryPubItemAdapter adapter2;
    private HotKindAdapter adapter3;
    private List<DiscoryItemData> listData1;
    /**
     * sublistData2 holds copies of the first four references in listData2 and is shown while the
     * public grid is collapsed; listData2 is the full list shown while it is expanded.
     */
    private List<DiscoryItemData> listData2, sublistData2;
    /**
     * Replaced by each inflaterView call; MyPagerAdapter reads whichever list this field holds at
     * the time.
     */
    private List<View> mViewList = new ArrayList<View>();
    private ViewPager banner_pager;
    private MyPagerAdapter myPagerAdapter;
    private ImageView iv_recruit;
    private LayoutInflater mLayoutInflater;
    private LinearLayout imgIndexLayout;
    /**
     * One page dot per banner, indexed the same as the pages in mViewList.
     */
    private ImageView[] tips;
    /**
     * false means the public grid is collapsed, which is its state after initData.
     */
    private boolean isup;
    List<BannerEntity> bannerData = new ArrayList<BannerEntity>();
    /**
     * Only ever appended to. The hot-kind click handler indexes this list by grid position, so it
     * relies on adapter3 being given this same list.
     */
    List<HotKindEntity> hotKindData = new ArrayList<HotKindEntity>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mActivity must be set before initView, because the adapters, listeners and server
        // callbacks all use it.
        mActivity = getActivity();
        View mainView = inflater.inflate(R.layout.fragment_discover, null);

        initView(mainView);
        initWebView();
        initData();

        return mainView;
    }

    private void initView(View mainView) {
        // The dialog is dismissed by the WebViewClient when the preview page finishes or fails.
        initProgressDialog("加载中，请稍后...", true);

        tv_main_title = (TextView) mainView.findViewById(R.id.tv_main_title);
        tv_main_title.setText(R.string.app_name);

        tv_title_bar_left = (TextView) mainView.findViewById(R.id.tv_title_bar_left);
        // The fragment's own onClick handles this view, choosing the action by view id.
        tv_title_bar_left.setOnClickListener(this);

        iv_title_bar_left = (ImageView) mainView.findViewById(R.id.iv_title_bar_left);
        iv_title_bar_left.setOnClickListener(this);
        progressBar = (ProgressBar) mainView.findViewById(R.id.progressBar);

        rl_title_bar_right = (RelativeLayout) mainView.findViewById(R.id.rl_title_bar_right);
        rl_title_bar_right.setOnClickListener(this);

        fl_container = (FrameLayout) mainView.findViewById(R.id.fl_container);

        gridview1 = (GridView) mainView.findViewById(R.id.gridview1);
        // Type 1 opens AddFollowActivity. Any other type opens the item's own url, titled with the
        // item's name.
        adapter1 = new DiscoryItemAdapter(mActivity, new DiscoryItemClick() {

            @Override
            public void discoryItemClick(DiscoryItemData data) {
                if (data != null) {
                    if (data.type == 1) {// 引导建立关注
                        startActivity(new Intent(mActivity, AddFollowActivity.class));
                    } else {
                        Intent i = new Intent();
                        i.setClass(mActivity, BlankActivity.class);
                        i.putExtra("url", data.url);
                        i.putExtra("defaultTitle", data.name);
                        startActivity(i);
                    }
                }
            }
        });
        gridview1.setAdapter(adapter1);

        gridview2 = (GridView) mainView.findViewById(R.id.gridview2);
        // Types 1 to 6 each have a fixed action. Any other type falls back to the item's own url
        // and name, as in the first grid.
        adapter2 = new DiscoryPubItemAdapter(mActivity, new DiscoryItemClick() {

            @Override
            public void discoryItemClick(DiscoryItemData data) {
                if (data != null) {
                    if (data.type == 1) {// 找工作
                        Intent i = new Intent();
                        i.setClass(mActivity, BlankActivity.class);
                        i.putExtra("url", "http://203.0.113.22/jeecms/rczp/index.jhtml");
                        i.putExtra("defaultTitle", "找工作");
                        startActivity(i);
                    } else if (data.type == 2) {// 展会信息
                        Intent i = new Intent();
                        i.setClass(mActivity, BlankActivity.class);
                        i.putExtra("url", "http://203.0.113.22/jeecms/zhxx/index.jhtml");
                        i.putExtra("defaultTitle", "展会信息");
                        startActivity(i);
                    } else if (data.type == 3) {//热门电话
                        // ACTION_CALL places the call directly without showing the dialer, so the
                        // app needs the CALL_PHONE permission, or startActivity throws.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "12316"));
                        startActivity(intent);
                    } else if (data.type == 4) {
                        TelDiaFragment dialogFragment = new TelDiaFragment();
                        dialogFragment.setCancelable(true);
                        dialogFragment.show(mActivity.getFragmentManager(), "");
                    } else if (data.type == 5) {
                        //跳转到聊天界面
                        MainActivity parentActivity = (MainActivity)getActivity();
                        parentActivity.jump2Conversition();
                    } else if (data.type == 6) {//违章查询
                        Intent i = new Intent();
                        i.setClass(mActivity, TrafficTicketActivity.class);
                        startActivity(i);
                    }else {
                        Intent i = new Intent();
                        i.setClass(mActivity, BlankActivity.class);
                        i.putExtra("url", data.url);
                        i.putExtra("defaultTitle", data.name);
                        startActivity(i);
                    }
                }
            }
        });
        gridview2.setAdapter(adapter2);
        iv_updown = (ImageView) mainView.findViewById(R.id.iv_updown);
        rl_updown = (RelativeLayout) mainView.findViewById(R.id.rl_updown);
        rl_updown.setOnClickListener(this);

        mLayoutInflater = mActivity.getLayoutInflater();
        banner_pager = (ViewPager) mainView.findViewById(R.id.game_banner_pager);
        imgIndexLayout = (LinearLayout) mainView.findViewById(R.id.ll_num_index);

        gridview3 = (GridView) mainView.findViewById(R.id.gridview3);
        adapter3 = new HotKindAdapter(mActivity);
        gridview3.setAdapter(adapter3);
        // Each tap opens the tapped hot kind's url under a fixed title.
        gridview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.setClass(mActivity, BlankActivity.class);
                i.putExtra("url", hotKindData.get(position).getUrl());
                i.putExtra("defaultTitle","商城");
                startActivity(i);
            }
        });

        iv_recruit = (ImageView) mainView.findViewById(R.id.iv_recruit);
        // The picture is fetched on a background thread by setImageBitmapUrl; until it arrives,
        // the view shows whatever the layout gives it.
        setImageBitmapUrl(iv_recruit,PORTAL_ADDR + "/jeecms/r/cms/www/bg_zhaomuling.png");
        iv_recruit.setOnClickListener(this);
    }

    /**
     * 用Handler获取网络图片
     */
    private void setImageBitmapUrl(final ImageView imageView,final String imageUrl) {
        //通过Message来将图片传递到Handler
        final Handler handler = new Handler() {

            // what codes: 1 carries the decoded bitmap, 2 means an IOException, 3 means a status
            // other than 200. The Handler is built in the calling thread (the main thread here),
            // so the view and the toasts are updated there.
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Bitmap bitmap = (Bitmap) msg.obj;
                        imageView.setImageBitmap(bitmap);
                        break;
                    case 2:
                        Toast.makeText(getContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(getContext(), "未加载到招募令图片", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        // The network request runs on its own thread, because blocking network calls are not
        // allowed on the main thread.
        new Thread() {
            public void run() {
                try {

                    URL url = new URL(imageUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Only the connect step has a 10-second limit; no read timeout is set.
                    conn.setConnectTimeout(10000);

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        //将InputStream转换成Bitmap
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        Message msg = Message.obtain();

                        //通过message将图片传递到Handler
                        msg.obj = bitmap;
                        msg.what = 1;
                        handler.sendMessage(msg);
                        if (inputStream != null)
                            inputStream.close();
                    }else{
                        //弹出提示
                        handler.sendEmptyMessage(3);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    //提示网络错误
                    handler.sendEmptyMessage(2);
                }
            }

            ;
        }.start();
    }

    /**
     * Banner, hot-kind and weather requests run asynchronously; the two local lists are filled at
     * once.
     */
    private void initData() {
        getBannerData();
        DiscoryDataBuilder builder = new DiscoryDataBuilder();
        listData1 = new ArrayList<DiscoryItemData>();
        listData1.addAll(builder.getAppList());
        adapter1.setData(listData1);

        listData2 = new ArrayList<DiscoryItemData>();
        sublistData2 = new ArrayList<DiscoryItemData>();
        listData2.addAll(builder.getAppPubList());
        // subList(0, 4) throws IndexOutOfBoundsException unless the builder gives at least four
        // public entries.
        sublistData2.addAll(listData2.subList(0, 4));
        adapter2.setData(sublistData2);

        // The preview shows the first app entry, so getAppList must not be empty.
        mWebView.loadUrl(listData1.get(0).url);

        getHotKindData();

        getWeatherData();
    }

    protected WebView mWebView;

    private void initWebView() {
        mWebView = new WebView(mActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        fl_container.addView(mWebView);
        WebSettings webSettings = mWebView.getSettings();
        // LOAD_NO_CACHE makes every load fetch from the network instead of the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        // Page script can call the @JavascriptInterface methods of JsInterface through the name
        // AndroidWebview.
        mWebView.addJavascriptInterface(new JsInterface(mActivity), "AndroidWebview");
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https links itself. Any other
                // scheme is consumed by returning true; only intent: links are then launched, and
                // other schemes are dropped.
                boolean result = false;
                Log.d("TAG", "url==>" + url);
                if (!url.startsWith("http")) {
                    if (url.startsWith("intent:")) {
                        try {
                            Intent intent = Intent.parseUri(url,
                                    Intent.URI_INTENT_SCHEME);
                            // With CATEGORY_BROWSABLE added, only activities that declare the
                            // browsable category can receive the intent.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // 页面传入的intent不得指定目标组件
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    result = true;
                }
                return result;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Dismissing on error as well as on finish keeps the loading dialog from staying
                // on screen after a failed load.
                dismissProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgressDialog();

            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
        // Consuming the long click suppresses the WebView's default long-press behaviour, such as
        // text selection.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Each touch that ends with ACTION_UP opens the full page of the first app entry.
                // Other actions return false, so the WebView still receives down and move events
                // and can scroll.
                if (event.getAction() == MotionEvent.ACTION_UP) {//手指抬起时打开第一项的页面
                    Intent i = new Intent();
                    i.setClass(mActivity, BlankActivity.class);
                    i.putExtra("url", listData1.get(0).url);
                    i.putExtra("defaultTitle", listData1.get(0).name);
                    startActivity(i);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Returns the number of entries in the WebView history.
     */
    private Integer getBackIndex() {
        WebBackForwardList list = mWebView.copyBackForwardList();
        Integer backi = list.getSize();

        for(int i = list.getSize() - 1 ; i >= 0; i--) {
            list.getItemAtIndex(i).getUrl();
        }
        return backi;
    }

    private void goBack() {
        Integer backi = getBackIndex();
        Assert.assertNotNull(backi);
        WebBackForwardList list = mWebView.copyBackForwardList();
        Log.d("web", "going " + String.valueOf(backi.intValue() - list.getCurrentIndex()));
        mWebView.goBackOrForward(backi.intValue() - list.getCurrentIndex());
    }

    public WebView getWebView() {
        return this.mWebView;
    }

    /**
     * Throws away the WebView and builds a new one only when there is history to go back to.
     * initWebView loads no URL, so the new view stays empty until something calls loadUrl.
     */
    public void relodeUrl() {
        if (mWebView.canGoBack()) {
            mWebView = null;
            fl_container.removeAllViews();
            initWebView();
        }
    }

    private void getHotKindData() {
        MainManager.getInstance().getSupplyAndDataManager().getHotKindInfo(mActivity, new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(Result<JsonObject> result) {
                // Replies that arrive after the activity has started finishing are ignored.
                if (!mActivity.isFinishing()) {
                    if (result.isSuccess()) {
                        // Parses the reply into the JsonResultEntity wrapper, and continues only
                        // when its status is the string "200".
                        if (!TextUtils.isEmpty(result.getData().toString())) {
                            JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(),
                                    JsonResultEntity.class);
                            if (res.getStatus().equals("200")) {
                                // An anonymous TypeToken subclass keeps the generic
                                // List<HotKindEntity> type for Gson. res.getData() is turned back
                                // into JSON and then parsed as that list.
                                Type type = new TypeToken<List<HotKindEntity>>() {}.getType();
                                List<HotKindEntity> data = JsonUtil.fromJsonType(JsonUtil.toJson(res.getData()), type);
                                if (data != null && data.size() > 0) {
                                    // Appends without clearing, so a second successful reply would
                                    // add duplicates to the grid.
                                    hotKindData.addAll(data);
                                    adapter3.setData(hotKindData);
                                }
                            }
                        }
                    }
                }
            }

        });
    }

    /**
     * Same parse path as getHotKindData, but on success the stored banners are replaced and the
     * whole pager is rebuilt.
     */
    public void getBannerData() {
        MainManager.getInstance().getSupplyAndDataManager().getTopBanner(mActivity, new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(Result<JsonObject> result) {
                if (!mActivity.isFinishing()) {
                    if (result.isSuccess()) {
                        if (!TextUtils.isEmpty(result.getData().toString())) {
                            JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(),
                                    JsonResultEntity.class);
                            if (res.getStatus().equals("200")) {
                                Type type = new TypeToken<List<BannerEntity>>() {}.getType();
                                List<BannerEntity> data = JsonUtil.fromJsonType(JsonUtil.toJson(res.getData()), type);
                                if (data != null && data.size() > 0) {
                                    // Each successful response replaces the banners held before
                                    // the pager is rebuilt.
                                    bannerData.clear();
                                    bannerData.addAll(data);
                                    // inflaterView receives the field list itself, so banner
                                    // clicks read bannerData at click time.
                                    inflaterView(bannerData);
                                }
                            }
                        }
                    }
                }
            }

        });
    }


    /**
     * Passed to both grid adapters, which call it with the tapped entry.
     */
    public interface DiscoryItemClick {
        public void discoryItemClick(DiscoryItemData data);
    }

    private class JsInterface {
        private Context mContext;

        public JsInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void calltel(String phoneNum) {
            if (!TextUtils.isEmpty(phoneNum)) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNum, null));
                startActivity(intent);
            }
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Log.d("TAG", "url=" + url);
            Log.d("TAG", "userAgent=" + userAgent);
            Log.d("TAG", "contentDisposition=" + contentDisposition);
            Log.d("TAG", "mimetype=" + mimetype);
            Log.d("TAG", "contentLength=" + contentLength);
            // The download is handed to whichever app handles ACTION_VIEW for the URL; nothing is
            // saved by this fragment.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    private void inflaterView(final List<BannerEntity> data) {
        // The dots, the page list and the dot row are all rebuilt, so repeated refreshes do not
        // pile up old dots or pages.
        tips = new ImageView[data.size()];
        mViewList = new ArrayList<>();
        imgIndexLayout.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            View view = mLayoutInflater.inflate(R.layout.layout_banner_page_item, null);

            ImageView imageView = new ImageView(view.getContext());
            tips[i] = imageView;
            // Only the first dot starts checked, which matches the pager showing page 0 after a
            // new adapter is set.
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.e_image_check);
            } else {
                tips[i].setBackgroundResource(R.drawable.e_image_uncheck);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // These margins are raw pixels, not dp.
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            imgIndexLayout.addView(imageView, layoutParams);

            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_title.setText(data.get(i).getTitle());
            ImageView iv_banner = (ImageView) view.findViewById(R.id.iv_banner);

            // Glide loads each banner image asynchronously as a bitmap and shows the launcher icon
            // until it arrives.
            Glide.with(mActivity).load(data.get(i).getImgUrl()).asBitmap()
                    .placeholder(R.drawable.ic_launcher)
                    .into(iv_banner);
            // A final copy of i is captured so that each listener opens the url of its own banner.
            final int index = i;
            iv_banner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(mActivity, BlankActivity.class);
                    i.putExtra("url", data.get(index).getUrl());
                    i.putExtra("defaultTitle", "现代农业");
                    startActivity(i);
                }
            });
            mViewList.add(view);

        }
        myPagerAdapter = new MyPagerAdapter();
        banner_pager.setAdapter(myPagerAdapter);
        // Any scroll, including one started by the auto-advance, drops the pending tick and posts
        // a new one. Calling removeMessages before each send keeps at most one tick pending, and a
        // manual swipe delays the next advance by a full five seconds.
        banner_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 5000);
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page only updates the dots; the following IDLE call to
                // onPageScrollStateChanged posts the next tick.
                handler.removeMessages(0);
                setImageBackground(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 5000);
            }
        });
        // Starts the auto-advance loop for the newly built pager.
        handler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Overrides dispatchMessage, so every message, whatever its what code, advances the pager and
     * then posts the next tick. With four pages, item 3 wraps to 0 and item 1 moves to 2. The loop
     * runs until removeMessages(0) is called.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Relies on an adapter already being set; the only code that posts ticks is
            // inflaterView, its listeners and this loop.
            if (banner_pager.getCurrentItem() == banner_pager.getAdapter().getCount() - 1) {
                banner_pager.setCurrentItem(0, true);
            } else {
                banner_pager.setCurrentItem(banner_pager.getCurrentItem() + 1, true);
            }
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    };

    @Override
    public void onDestroyView() {
        // The banner stops cycling along with its view; the next view's inflaterView starts it
        // again.
        super.onDestroyView();
        // The banner stops cycling with its view; the next view's inflaterView starts it again.
        handler.removeMessages(0);
    }

    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Tracks the current mViewList, so the count changes only when inflaterView replaces
            // the list and sets a new adapter.
            return mViewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(mViewList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViewList.get(position), 0);
            return mViewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page views themselves serve as the item keys.
            return view == object;
        }
    }

    /**
     * Checks the dot at selectItems and unchecks all others; tips must match the page count, which
     * inflaterView ensures.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.e_image_check);
            } else {
                tips[i].setBackgroundResource(R.drawable.e_image_uncheck);
            }
        }
    }

    /**
     * The temperature is shown only when the reply succeeds, is not empty, parses, and has
     * resultcode "200". Each other outcome hides the icon and the progress bar and shows the fixed
     * fallback label.
     */
    private void getWeatherData() {
        MainManager.getInstance().getSupplyAndDataManager().getWeatherInfo(mActivity, new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(Result<JsonObject> result) {
                if (!mActivity.isFinishing()) {
                    if (result.isSuccess()) {
                        if (!TextUtils.isEmpty(result.getData().toString())) {
                            // Unlike the banner and hot-kind replies, the whole JSON object is
                            // mapped straight into WeatherEntity, with no JsonResultEntity
                            // wrapper.
                            WeatherEntity entity = JsonUtil.fromJsonType(JsonUtil.toJson(result.getData()),
                                    WeatherEntity.class);
                            if (entity != null) {
                                if ("200".equals(entity.getResultcode())) {
                                    setWeatherUI(entity);
                                } else {
                                    iv_title_bar_left.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    tv_title_bar_left.setText("阜新天气");
                                }
                            } else {
                                iv_title_bar_left.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                tv_title_bar_left.setText("阜新天气");
                            }
                        } else {
                            iv_title_bar_left.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            tv_title_bar_left.setText("阜新天气");
                        }
                    } else {
                        iv_title_bar_left.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        tv_title_bar_left.setText("阜新天气");
                    }
                }
            }

        });
    }

    /**
     * A null entity gets the same fallback as a failed request. Otherwise getResult().getSk() must
     * both be non-null; a temp of "12" shows as the fixed prefix, then 12℃.
     */
    protected void setWeatherUI(WeatherEntity entity) {
       if(entity == null) {
           iv_title_bar_left.setVisibility(View.GONE);
           progressBar.setVisibility(View.GONE);
           tv_title_bar_left.setText("阜新天气");
       } else {
           iv_title_bar_left.setVisibility(View.VISIBLE);
           progressBar.setVisibility(View.GONE);
           tv_title_bar_left.setText("阜新 "+entity.getResult().getSk().getTemp() + "℃");
       }
    }

    @Override
    public void onClick(View v) {
        // The weather label and its icon share one case by falling through, so both open
        // WeatherActivity.
        switch (v.getId()) {
            case R.id.iv_recruit://招募令
                Intent intent = new Intent();
                intent.setClass(getActivity(), BlankActivity.class);
                intent.putExtra("url","http://203.0.113.22/jeecms/appggwxx/index.jhtml");
                intent.putExtra("defaultTitle", "招募令");
                mActivity.startActivity(intent);
                break;
            case R.id.tv_title_bar_left://阜新天气
            case R.id.iv_title_bar_left:
                startActivity(new Intent(mActivity, WeatherActivity.class));
                break;
            case R.id.rl_title_bar_right:
                Intent i = new Intent();
                i.setClass(mActivity, BlankActivity.class);
                i.putExtra("url", PORTAL_ADDR + "/jeecms/search.jspx");
                i.putExtra("defaultTitle", "新闻查询");
                startActivity(i);
                break;
            case R.id.rl_updown:
                // Each tap switches the grid between the four-item copy with a down arrow and the
                // full list with an up arrow, then flips isup to match.
                if(isup) {//当前布局是展开状态
                    adapter2.setData(sublistData2);
                    iv_updown.setImageResource(R.drawable.down);
                    isup = false;
                }else{//当前布局是收缩状态
                    adapter2.setData(listData2);
                    iv_updown.setImageResource(R.drawable.up);
                    isup = true;
                }
                break;

            default:
                break;
        }
    }
}
