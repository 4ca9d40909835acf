/*
 * Base fragment with title bar helpers, one progress dialog, and static helpers that overlay a
 * view on an activity. It keeps the host activity from onCreate in mActivity, which the dialog
 * methods use as both their context and their guard. A fragment has no findViewById of its own, so
 * each initTitleBar overload takes the root view to search. It implements View.OnClickListener
 * with an empty onClick so subclasses can override it and pass the fragment itself as a listener.
 */
package com.torvetor.fxynapp.main.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetor.fxynapp.R;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreate and null before then; this class never clears it.
     */
    protected Activity mActivity;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is read once here; the dialog helpers later use this stored reference.
        mActivity = getActivity();
    }

    /**
     * 初始化titleBar
     *
     * @param view
     * @param title
     * @param leftTxt
     * @param leftImg
     * @param rightTxt
     * @param rightImg
     * @param leftClick
     * @param rightClick
     */
    protected void initTitleBar(View view, String title, String leftTxt, int leftImg, String rightTxt, int rightImg,
                                View.OnClickListener leftClick, View.OnClickListener rightClick) {
        // All lookups happen inside the given view, so it must be the inflated layout that
        // contains the title bar IDs.
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_main_title);
        tvTitle.setText(title);

        ImageView iv_left = (ImageView) view.findViewById(R.id.iv_title_bar_left);
        TextView tv_left = (TextView) view.findViewById(R.id.tv_title_bar_left);

        ImageView iv_right = (ImageView) view.findViewById(R.id.iv_title_bar_right);
        TextView tv_right = (TextView) view.findViewById(R.id.tv_title_bar_right);
        // Text wins over an image, as in the activity version, but leftImg is always used as a
        // drawable ID with no shortcut value. With empty text, 0 or less hides the side.
        if (TextUtils.isEmpty(leftTxt)) {
            if (leftImg > 0) {
                view.findViewById(R.id.rl_title_bar_left).setVisibility(View.VISIBLE);
                view.findViewById(R.id.rl_title_bar_left).setOnClickListener(leftClick);
                view.findViewById(R.id.iv_title_bar_left).setVisibility(View.VISIBLE);
                iv_left.setImageResource(leftImg);
                view.findViewById(R.id.tv_title_bar_left).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.rl_title_bar_left).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.rl_title_bar_left).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_title_bar_left).setOnClickListener(leftClick);
            view.findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);
            view.findViewById(R.id.tv_title_bar_left).setVisibility(View.VISIBLE);
            tv_left.setText(leftTxt);
        }
        if (TextUtils.isEmpty(rightTxt)) {
            if (rightImg > 0) {
                view.findViewById(R.id.rl_title_bar_right).setVisibility(View.VISIBLE);
                view.findViewById(R.id.rl_title_bar_right).setOnClickListener(rightClick);
                view.findViewById(R.id.iv_title_bar_right).setVisibility(View.VISIBLE);
                iv_right.setImageResource(rightImg);
                view.findViewById(R.id.tv_title_bar_right).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.rl_title_bar_right).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.rl_title_bar_right).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_title_bar_right).setOnClickListener(rightClick);
            view.findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);
            view.findViewById(R.id.tv_title_bar_right).setVisibility(View.VISIBLE);
            tv_right.setText(rightTxt);
        }
    }

    /**
     * 初始化titleBar
     *
     * @param view
     * @param title
     * @param left
     * @param right
     * @param leftClick
     * @param rightClick
     */
    protected void initTitleBar(View view, int title, int left, int right,
                                View.OnClickListener leftClick, View.OnClickListener rightClick) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_main_title);
        // The title is always passed as a string resource ID; unlike the Object overload, there is
        // no check for a negative value.
        tvTitle.setText(title);
        ImageView iv_left = (ImageView) view.findViewById(R.id.iv_title_bar_left);
        ImageView iv_right = (ImageView) view.findViewById(R.id.iv_title_bar_right);
        // Only sides with a non-null listener are set up, and they are shown as icons; a null
        // listener leaves that side as the layout had it.
        if (leftClick != null) {
            view.findViewById(R.id.rl_title_bar_left).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_title_bar_left).setOnClickListener(leftClick);
            view.findViewById(R.id.iv_title_bar_left).setVisibility(View.VISIBLE);
            iv_left.setImageResource(left);
            view.findViewById(R.id.tv_title_bar_left).setVisibility(View.GONE);
        }
        if (rightClick != null) {
            view.findViewById(R.id.rl_title_bar_right).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_title_bar_right).setOnClickListener(rightClick);
            view.findViewById(R.id.iv_title_bar_right).setVisibility(View.VISIBLE);
            iv_right.setImageResource(right);
            view.findViewById(R.id.tv_title_bar_right).setVisibility(View.GONE);
        }
    }

    /**
     * 初始化titleBar
     *
     * @param view
     * @param title     标题
     * @param left      左边按钮背景
     * @param right     右边按钮文本
     * @param leftClick
     * @param rightClick
     */
    protected void initTitleBar(View view, Object title, int left, String right,
                                View.OnClickListener leftClick, View.OnClickListener rightClick) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_main_title);
        // An Integer is a resource ID, with a negative value giving blank text. A String is shown
        // as written. Any other object, or null, leaves the title untouched.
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

        ImageView iv_left = (ImageView) view.findViewById(R.id.iv_title_bar_left);
        TextView tvRight = (TextView) view.findViewById(R.id.tv_title_bar_right);
        if (leftClick != null) {
            view.findViewById(R.id.rl_title_bar_left).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_title_bar_left).setOnClickListener(leftClick);
            view.findViewById(R.id.iv_title_bar_left).setVisibility(View.VISIBLE);
            iv_left.setImageResource(left);
            view.findViewById(R.id.tv_title_bar_left).setVisibility(View.GONE);
        }
        // The right side here is text: its icon is hidden and the right string is shown.
        if (rightClick != null) {
            view.findViewById(R.id.rl_title_bar_right).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_title_bar_right).setOnClickListener(rightClick);
            view.findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);
            view.findViewById(R.id.tv_title_bar_right).setVisibility(View.VISIBLE);
            tvRight.setText(right);
        }
    }

    /**
     * Empty by default; subclasses override it when they pass this fragment as a click listener.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * 初始化对话框
     *
     * @param msg
     * @param cancelable
     */
    protected void initProgressDialog(String msg, boolean cancelable) {
        // Without a host activity no dialog is built, so a later showProgressDialog does nothing.
        if (mActivity != null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage(msg);
            progressDialog.setCanceledOnTouchOutside(cancelable);
        }
    }


    protected void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        // Skips the dismiss while the activity is finishing, and also when the dialog was never
        // built or is not showing.
        if (mActivity != null && progressDialog != null && progressDialog.isShowing() && !mActivity.isFinishing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * 给Activity添加遮罩层
     *
     * @param layerView
     */
    public static void addLayer(Activity mContext, View layerView) {
        // A null activity or view makes this a no-op. The view is added as the last child of the
        // window's content frame, so it draws above the activity's layout. A view that already has
        // a parent makes addView throw.
        if (mContext != null && layerView != null) {
            ViewGroup contentView = (ViewGroup) mContext.getWindow().findViewById(android.R.id.content);
            contentView.addView(layerView);
        }
    }

    /**
     * 移除浮层
     *
     *@param mContext
     * @param layerView
     */
    public static void removeLayer(Activity mContext, View layerView) {
        // Removes the view from the same content frame that addLayer used; a view that is not a
        // child of that frame leaves it unchanged.
        if (mContext != null && layerView != null) {
            ViewGroup contentView = (ViewGroup) mContext.getWindow().findViewById(android.R.id.content);
            contentView.removeView(layerView);
        }
    }
}
