/*
 * Fills in the image hooks of NineGridLayout with Glide loads and a tap handler. A single image is
 * fetched as a full-size bitmap, so its own width and height choose the cell size before it is
 * shown. displayImage loads straight into the given view. A tap opens ImageShowerActivity with the
 * whole picture list and the tapped index. No load starts while no context is set or the activity
 * is finishing.
 */
package com.torvetor.fxynapp.main.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.home.model.SayingPicEntity;
import com.torvetor.fxynapp.home.ui.ImageShowerActivity;

import java.io.Serializable;
import java.util.List;

public class NineGridChildLayout extends NineGridLayout {
    /**
     * 图片高:宽 > 3 : 1 时，判定其为长图
     */
    protected static final int MAX_W_H_RATIO = 3;
    /**
     * Set together with activity by setContext, which casts the context to Activity, so it must be
     * one.
     */
    private Context context;

    private Activity activity;

    public void setContext(Context context) {
        this.context = context;
        this.activity = (Activity) context;
    }

    public NineGridChildLayout(Context context) {
        super(context);
        setContext(context);
    }

    /**
     * This constructor leaves context null, so setContext must be called before images load or are
     * clicked.
     */
    public NineGridChildLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns false on both paths; the view is sized later, inside the Glide callback.
     */
    @Override
    @SuppressLint("NewApi")
    protected boolean displayOneImage(final RatioImageView imageView, String url, final int parentWidth) {
        if (context != null && !activity.isFinishing()) {
            // SIZE_ORIGINAL asks Glide for the bitmap at its real size, so the true dimensions
            // reach onResourceReady.
            Glide.with(context).load(url).asBitmap().placeholder(R.drawable.default_img).into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (bitmap != null) {
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        int newW;
                        int newH;
                        // With parentWidth 600: a tall image (h > 3w) gets 300x500; a wide one (h
                        // < w) gets 400x266; otherwise a 200x300 image gets width 300 and height
                        // 300*300/200 = 450.
                        if (h > w * MAX_W_H_RATIO) {//h:w = 5:3
                            newW = parentWidth / 2;
                            newH = newW * 5 / 3;
                        } else if (h < w) {//h:w = 2:3
                            newW = parentWidth * 2 / 3;
                            newH = newW * 2 / 3;
                        } else {//newH:h = newW:w
                            newW = parentWidth / 2;
                            newH = newW * h / w;
                        }
                        // Layout params go on before the bitmap so the view takes the computed
                        // size when it draws.
                        setOneImageLayoutParams(imageView, newW, newH);
                        imageView.setImageBitmap(bitmap);
                    } else {
                        // A null bitmap shows the placeholder drawable instead.
                        imageView.setImageResource(R.drawable.default_img);
                    }

                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // Whatever drawable Glide hands to each callback is placed in the view as it
                    // is.
                    imageView.setImageDrawable(errorDrawable);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    imageView.setImageDrawable(placeholder);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    super.onLoadCleared(placeholder);
                    imageView.setImageDrawable(placeholder);
                }
            });
            return false;
        } else {
            return false;
        }
    }

    @Override
    protected void displayImage(RatioImageView imageView, String url) {
        // Same guard as displayOneImage; here Glide sizes the image to the view.
        if (context != null && !activity.isFinishing()) {
            Glide.with(context).load(url).asBitmap().placeholder(R.drawable.default_img).into(imageView);
        }
    }

    @Override
    protected void onClickImage(int i, String url, List<SayingPicEntity> urlList) {
        // urlList is cast to Serializable, so the list passed in must be serializable; the list
        // goes under "imgv_list" and the tapped index under "position".
        Intent intent = new Intent(context, ImageShowerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("imgv_list", (Serializable) urlList);
        intent.putExtras(bundle);
        intent.putExtra("position", i);
        context.startActivity(intent);

    }

}
