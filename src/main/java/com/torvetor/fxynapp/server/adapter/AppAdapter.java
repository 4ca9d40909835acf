/*
 * Backs a grid with a list of AppData: each cell shows the name and loads the logo url through
 * Glide, showing the launcher icon until it arrives. Cells are recycled through a ViewHolder kept
 * in the view's tag.
 */
package com.torvetor.fxynapp.server.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.server.domain.AppData;

import java.util.List;

/**
 * 服务页的应用宫格：图标和名称。
 */
public class AppAdapter extends BaseAdapter {

    private Context mContext;
    private List<AppData> appData;

    public AppAdapter(Context mContext, List<AppData> appData) {
        this.mContext = mContext;
        this.appData = appData;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid asks for no cells.
        return appData == null ? 0 : appData.size();
    }

    @Override
    public Object getItem(int position) {
        return appData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against parent without attaching, so the item layout's own layout params
            // apply.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_img);
            holder.name = (TextView) convertView.findViewById(R.id.item_title);
            convertView.setTag(holder);
        } else {
            // Reused cells already carry their holder, so scrolling does no view lookups.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(appData.get(position).getName());
        // Glide gets the same ImageView on reuse, which replaces any load still pending for the
        // cell's old position.
        Glide.with(mContext).load(appData.get(position).getLogourl()).placeholder(R.drawable.ic_launcher).into(holder.image);
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
    }
}
