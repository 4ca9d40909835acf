/*
 * Shows a refresh icon that spins while a refresh runs. startRefresh attaches an endless
 * one-second linear rotation, endRefresh removes it, and isRefreshing reports whether an
 * unfinished animation is attached.
 */
package com.torvetor.fxynapp.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvetor.fxynapp.R;

/**
 * 刷新按钮类
 */
public class RefreshActionBtn extends RelativeLayout {

    private ImageView m_icon;


    public RefreshActionBtn(Context context) {
        super(context);
        init(context);
    }

    public RefreshActionBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshActionBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor calls this, so m_icon is set before any public method runs.
     */
    private void init(Context context) {

        LayoutInflater.from(context).inflate(R.layout.xlistview_refresh_action_btn, this);

        m_icon = (ImageView) findViewById(R.id.refreshBtn);

    }

    public void startRefresh() {
        // A rotation still running is left alone, so repeated calls don't restart the spin.
        if (m_icon.getAnimation() == null || m_icon.getAnimation().hasEnded()) {
            // Pivot comes from the current size; before layout both are 0 and the icon turns about
            // its top-left corner.
            float centerX = m_icon.getWidth()/2f;
            float centerY = m_icon.getHeight()/2f;
            RotateAnimation ra = new RotateAnimation(0, 360, centerX, centerY);
            ra.setDuration(1000);
            ra.setRepeatCount(Animation.INFINITE);
            ra.setInterpolator(new LinearInterpolator());
            m_icon.startAnimation(ra);
        }
    }

    public void endRefresh() {
        // After this getAnimation returns null, so isRefreshing reports false.
        m_icon.clearAnimation();
    }

    public boolean isRefreshing() {
        Animation ra = m_icon.getAnimation();
        if (ra != null && !ra.hasEnded()) {
            return true;
        } else {
            return false;
        }
    }
}
