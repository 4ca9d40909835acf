/*
 * Base activity that gives subclasses a clipboard handle, one reusable progress dialog, and
 * helpers that fill a shared title bar layout. The dialog must be built with initProgressDialog
 * before showProgressDialog does anything, and onDestroy dismisses it if it is showing. The three
 * initTitleBar overloads look up the same view IDs (title text, plus the left and right image,
 * text and clickable container) in the activity's content, so the layout must be set first. They
 * differ in how each side picks text or an image and in whether an unused side is hidden.
 */
package com.torvetor.fxynapp.main.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.fxynapp.ui.EaseBaseActivity;
import com.torvetor.fxynapp.R;

public class BaseActivity extends EaseBaseActivity {
    /**
     * Assigned in onCreate, so it is null until onCreate has run.
     */
    protected ClipboardManager clipboard;
    /**
     * Built only by initProgressDialog; null until then.
     */
    private ProgressDialog progressDialog;

    /**
     * Suppresses the deprecation warning for the android.text ClipboardManager cast below.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化对话框
     *@param msg
     * @param cancelable
     */
    protected void initProgressDialog(String msg, boolean cancelable) {
        // Each call builds a new dialog and drops the old reference, so the dismiss and show
        // helpers only reach the newest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        // This flag governs only touches outside the dialog.
        progressDialog.setCanceledOnTouchOutside(cancelable);
    }


    protected void showProgressDialog() {
        // Does nothing until initProgressDialog has run.
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        // Acts only on a dialog that is showing; onDestroy dismisses it, so none outlives the window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * 初始化titleBar
     *
     * @param title
     * @param leftTxt
     * @param leftImg
     * @param rightTxt
     * @param rightImg
     * @param leftClick
     * @param rightClick
     */
    protected void initTitleBar(String title, String leftTxt, int leftImg, String rightTxt, int rightImg,
                                View.OnClickListener leftClick, View.OnClickListener rightClick) {
        // The layout set by the subclass must contain all these IDs, or the lookups return null
        // before they are used.
        TextView tvTitle = (TextView) findViewById(R.id.tv_main_title);
        tvTitle.setText(title);
        ImageView iv_left = (ImageView) findViewById(R.id.iv_title_bar_left);
        TextView tv_left = (TextView) findViewById(R.id.tv_title_bar_left);

        ImageView iv_right = (ImageView) findViewById(R.id.iv_title_bar_right);
        TextView tv_right = (TextView) findViewById(R.id.tv_title_bar_right);
        // Text wins over an image: a non-empty leftTxt shows the text and hides the icon whatever
        // leftImg is. With empty text, leftImg above 0 shows the icon, while 0 or less hides the
        // whole left section without attaching a listener.
        if (TextUtils.isEmpty(leftTxt)) {
            if (leftImg > 0) {
                findViewById(R.id.rl_title_bar_left).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_title_bar_left).setOnClickListener(leftClick);
                findViewById(R.id.iv_title_bar_left).setVisibility(View.VISIBLE);
                // Callers pass 1 for the standard back icon.
                iv_left.setImageResource(leftImg == 1 ? R.drawable.ico_commen_back : leftImg);
                findViewById(R.id.tv_title_bar_left).setVisibility(View.GONE);
            } else {
                findViewById(R.id.rl_title_bar_left).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.rl_title_bar_left).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_title_bar_left).setOnClickListener(leftClick);
            findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);
            findViewById(R.id.tv_title_bar_left).setVisibility(View.VISIBLE);
            tv_left.setText(leftTxt);
        }
        // The right side follows the same rules, except rightImg is used as given, with no value
        // mapped to a default icon.
        if (TextUtils.isEmpty(rightTxt)) {
            if (rightImg > 0) {
                findViewById(R.id.rl_title_bar_right).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_title_bar_right).setOnClickListener(rightClick);
                findViewById(R.id.iv_title_bar_right).setVisibility(View.VISIBLE);
                iv_right.setImageResource(rightImg);
                findViewById(R.id.tv_title_bar_right).setVisibility(View.GONE);
            } else {
                findViewById(R.id.rl_title_bar_right).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.rl_title_bar_right).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_title_bar_right).setOnClickListener(rightClick);
            findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);
            findViewById(R.id.tv_title_bar_right).setVisibility(View.VISIBLE);
            tv_right.setText(rightTxt);
        }
    }

    /**
     * 初始化titleBar
     *
     * @param title
     * @param left
     * @param right
     * @param leftClick
     * @param rightClick
     */
    protected void initTitleBar(int title, int left, int right,
                                View.OnClickListener leftClick, View.OnClickListener rightClick) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_main_title);
        // A negative title means a blank title; any other value is used as a string resource ID.
        if (title < 0) {
            tvTitle.setText("");
        } else {
            tvTitle.setText(title);
        }
        ImageView iv_left = (ImageView) findViewById(R.id.iv_title_bar_left);
        ImageView iv_right = (ImageView) findViewById(R.id.iv_title_bar_right);
        // A side is set up only when its listener is non-null, and is then shown as an icon. With
        // a null listener, its views keep whatever visibility the layout or an earlier call left.
        if (leftClick != null) {
            findViewById(R.id.rl_title_bar_left).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_title_bar_left).setOnClickListener(leftClick);
            findViewById(R.id.iv_title_bar_left).setVisibility(View.VISIBLE);
            iv_left.setImageResource(left);
            findViewById(R.id.tv_title_bar_left).setVisibility(View.GONE);
        }
        if (rightClick != null) {
            findViewById(R.id.rl_title_bar_right).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_title_bar_right).setOnClickListener(rightClick);
            findViewById(R.id.iv_title_bar_right).setVisibility(View.VISIBLE);
            iv_right.setImageResource(right);
            findViewById(R.id.tv_title_bar_right).setVisibility(View.GONE);
        }
    }

    /**
     * 初始化titleBar
     *
     * @param title 标题
     * @param left  左边按钮背景
     * @param right 右边按钮文本
     * @param leftClick
     * @param rightClick
     */
    protected void initTitleBar(Object title, int left, String right,
                                View.OnClickListener leftClick, View.OnClickListener rightClick) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_main_title);
        // An Integer title is a string resource ID, with a negative value meaning blank. A String
        // is shown as written. Any other type, null included, leaves the title text unchanged.
        if (title instanceof Integer) {
            int t = Integer.valueOf(title.toString());
            if (t < 0) {
                tvTitle.setText("");
            } else {
                tvTitle.setText(t);
            }
        } else if (title instanceof String) {
            tvTitle.setText(title.toString());
        }

        ImageView iv_left = (ImageView) findViewById(R.id.iv_title_bar_left);
        TextView tvRight = (TextView) findViewById(R.id.tv_title_bar_right);
        if (leftClick != null) {
            findViewById(R.id.rl_title_bar_left).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_title_bar_left).setOnClickListener(leftClick);
            findViewById(R.id.iv_title_bar_left).setVisibility(View.VISIBLE);
            iv_left.setImageResource(left);
            findViewById(R.id.tv_title_bar_left).setVisibility(View.GONE);
        }
        // Unlike the int overload, the right side here shows the right string as text and hides
        // its icon.
        if (rightClick != null) {
            findViewById(R.id.rl_title_bar_right).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_title_bar_right).setOnClickListener(rightClick);
            findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);
            findViewById(R.id.tv_title_bar_right).setVisibility(View.VISIBLE);
            tvRight.setText(right);
        }
    }

}
