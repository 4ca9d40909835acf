/*
 * Binds a list of store apps to rows that show a logo, a name, an introduction and an on/off
 * switch. Each row's state lives in the caller's list of maps. The adapter reads that state on
 * bind and writes it back when the switch is toggled, then reports the row position to an
 * OnAppClickListener.
 */
package com.torvetor.fxynapp.server.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.main.widget.SwitchButton;
import com.torvetor.fxynapp.server.domain.AppData;

import java.util.HashMap;
import java.util.List;

public class ThirdAppAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Each map holds an AppData under appData and the string "1" or "0" under flag. The
     * constructor stores the caller's list itself, so both sides see the same maps.
     */
    private List<HashMap<String, Object>> appData;//存放数据
    /**
     * The listener should be non-null, because every toggle calls it without a check.
     */
    public ThirdAppAdapter(Context mcontext, List<HashMap<String, Object>> appData,OnAppClickListener onAddAppClickListener) {
        this.onAddAppClickListener = onAddAppClickListener;
        this.mContext=mcontext;
        this.appData = appData;
    }
    @Override
    public int getCount() {
        // A null list yields an empty view rather than an error.
        return appData == null ? 0 : appData.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay with an app when the list changes.
        return position;
    }
    @SuppressLint("DefaultLocale")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and looks up its child views only for a new row; recycled rows reuse
        // the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.app_item, parent, false);
            holder= new ViewHolder();
            holder.image=(ImageView) convertView.findViewById(R.id.appImageView);
            holder.name=(TextView) convertView.findViewById(R.id.appName);
            holder.introduce=(TextView) convertView.findViewById(R.id.appIntroduce);
            holder.add=(SwitchButton) convertView.findViewById(R.id.addButton);
            convertView.setTag(holder);
        } else {
            holder= (ViewHolder) convertView.getTag();
        }
        final int loction=position;
        //logo应用名称
        holder.name.setText(((AppData)appData.get(position).get("appData")).getName());
        // Glide shows the launcher icon until the logo URL loads. Loading into the image view also
        // replaces any load left from the row's earlier use.
        Glide.with(mContext).load(((AppData)appData.get(position).get("appData")).getLogourl()).placeholder(R.drawable.ic_launcher).into(holder.image);
        holder.introduce.setText(((AppData)appData.get(position).get("appData")).getIntroduce());


        // Any flag value other than "1" shows the switch as off. The old listener is dropped
        // first, so setting a recycled row's switch reports nothing.
        holder.add.setOnCheckedChangeListener(null);
        if (appData.get(position).get("flag").equals("1")) {
            holder.add.setChecked(true);
        } else {
            holder.add.setChecked(false);
        }
        // The listener is replaced on every bind, so a recycled row reports its current position.
        // A toggle writes "flag" back into the map, so the row shows it again after recycling.
        holder.add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The flag is written before the listener runs, and this adapter does not change
                // it back whatever the listener does.
                appData.get(loction).put("flag", isChecked ? "1" : "0");
                if (isChecked) {
                    onAddAppClickListener.onAdd(loction);
                } else {
                    onAddAppClickListener.onDel(loction);
                }

            }
        });
        return convertView;
    }

    /**
     * Caches the child views found for a row so rebinding skips findViewById.
     */
    public class ViewHolder {
        ImageView image;
        TextView name;
        TextView versionCode;
        TextView introduce;
        SwitchButton add;


    }

    OnAppClickListener onAddAppClickListener;
    /**
     * onAdd fires when a row's switch turns on and onDel when it turns off, each with the row's
     * position in the list.
     */
    public interface OnAppClickListener{
        void onAdd(int loction);
        void onDel(int loction);
    }
}
