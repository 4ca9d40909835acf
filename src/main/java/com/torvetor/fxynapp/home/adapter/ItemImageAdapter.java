/*
 * Lays out a list of picture entities as square thumbnails, three to a row across the screen
 * width, loading each path with Glide. Tapping a thumbnail opens the full-screen image viewer with
 * the whole list and the tapped position. The constructor casts the context to Activity to read
 * the display size, so a non-Activity context fails there.
 */
package com.torvetor.fxynapp.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.home.model.SayingPicEntity;
import com.torvetor.fxynapp.home.ui.ImageShowerActivity;

import java.io.Serializable;
import java.util.List;

public class ItemImageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must be non-null, since getCount reads its size directly.
     */
    private List<SayingPicEntity> list;
    private LayoutInflater inflater;
    Display display;

    public ItemImageAdapter(Context context, List<SayingPicEntity> list) {
        this.context = context;
        this.list = list;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        display = ((Activity) context).getWindowManager().getDefaultDisplay();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives back the position, or null for a position past the end.
        return position < getCount() ? position : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        list.get(position).toString();
        viewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_image, null);
            holder = new viewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        // Three square thumbnails per row across the screen width
        int screenWidth = display.getWidth();
        ViewGroup.LayoutParams lp = holder.item_img.getLayoutParams();
        // Takes 30dp off the screen width and splits the rest in three. On a 1080px screen at
        // density 3, 30dp is 90px, so each thumbnail is (1080 - 90) / 3 = 330px wide and, by the
        // next line, just as tall.
        lp.width = (screenWidth - dip2px(context, 30)) / 3;
        lp.height = lp.width;
        holder.item_img.setLayoutParams(lp);
        Glide.with(context).load(list.get(position).getPath())
                .asBitmap().placeholder(R.drawable.ic_launcher)
                .into(holder.item_img);
        // The position tag lets the single shared click listener tell which thumbnail was tapped.
        holder.item_img.setTag(R.id.item_img, position);
        holder.item_img.setOnClickListener(onClickListener);
        return convertView;
    }

    private String[] getImagePaths(List<String> list) {
        String[] str = new String[list.size()];
        list.toArray(str);
        return str;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ImageShowerActivity.class);
            Bundle bundle = new Bundle();
            // The cast succeeds only if the list's runtime class implements Serializable. The
            // viewer gets every image, not just the tapped one.
            bundle.putSerializable("imgv_list", (Serializable) list);
            intent.putExtras(bundle);

            intent.putExtra("position", (int) v.getTag(R.id.item_img));
            context.startActivity(intent);
        }
    };

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before the int cast to round to the nearest pixel: 15dp at density 1.5 is 22.5,
        // plus 0.5 gives 23.
        return (int) (dpValue * scale + 0.5f);
    }

    public class viewHolder {
        ImageView item_img;

        public viewHolder(View convertView) {
            item_img = (ImageView) convertView.findViewById(R.id.item_img);
        }
    }
}
