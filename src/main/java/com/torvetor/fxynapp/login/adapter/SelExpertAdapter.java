/*
 * Shows a list of experts, each with an avatar, nickname and motto plus a checkbox image, and
 * tracks which rows are checked in a Boolean list kept parallel to the user list by index. setData
 * replaces the data and checks every row. The row click listener flips one flag and then tells the
 * hosting activity, through the AllTrue or AllFalse callback, whether every row is now checked.
 * setAll and cancelAll change all flags at once, and getCheckList joins the user ids of the
 * checked rows with commas.
 */
package com.torvetor.fxynapp.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.ui.SelExpertActivity;

import java.util.ArrayList;
import java.util.List;

public class SelExpertAdapter extends BaseAdapter {

    private List<UserBean> list;
    private Context context;
    private SelExpertActivity.AllTrue mAllTrue;
    private SelExpertActivity.AllFalse mAllFalse;
    /**
     * bools.get(i) is the checked state of list.get(i); the two are sized together only in
     * setData, so any change to the list must go through it.
     */
    private List<Boolean> bools;

    /**
     * The list starts null, so getCount is 0 and no row is drawn until setData is called.
     */
    public SelExpertAdapter(Context context, SelExpertActivity.AllTrue mAllTrue, SelExpertActivity.AllFalse mAllFalse) {
        this.mAllTrue = mAllTrue;
        this.mAllFalse = mAllFalse;
        this.context = context;
    }

    /**
     * 为确保进入页面后全选
     */
    public void setData(List<UserBean> list) {
        bools = new ArrayList<>();
        this.list = list;
        // A null or empty list leaves bools empty, so getCheckList yields no ids and setAll and
        // cancelAll do nothing.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                bools.add(true);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sel_expert_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so every field and the checkbox state are set again on each call;
        // otherwise a reused view would keep the previous row's content.
        Glide.with(context).load(list.get(i).getAvatar()).asBitmap().placeholder(R.drawable.ic_launcher).into(holder.avatar);
        holder.expertName.setText(list.get(i).getNickName());
        holder.expertInfo.setText(list.get(i).getMotto());
        // Stores the position under the R.id.check key, which Listener reads back to know which
        // flag to flip; refreshing it here keeps it right when the view is reused for another row.
        holder.check.setTag(R.id.check, i);
        holder.check.setOnClickListener(new Listener());
        if (bools.get(i)) {
            holder.check.setImageResource(R.drawable.em_dx_checkbox_on);
        } else {
            holder.check.setImageResource(R.drawable.em_dx_checkbox_off);
        }

        return convertView;
    }

    /**
     * 获取当前选中数据的id
     */
    public String getCheckList() {
        String str = "";
        List<UserBean> checklist = new ArrayList<>();
        if (bools != null && bools.size() > 0) {
            for (int i = 0; i < bools.size(); i++) {
                if (bools.get(i)) {
                    checklist.add(list.get(i));
                }
            }

            for (int i = 0; i < checklist.size(); i++) {
                if (i != checklist.size() - 1) {
                    str += checklist.get(i).getUserId() + ",";
                } else {
                    str += checklist.get(i).getUserId();
                }
            }
        } else {
            return "";
        }
        return str;
    }

    /**
     * 全选
     */
    public void setAll() {
        if (bools != null && bools.size() > 0) {
            for (int i = 0; i < bools.size(); i++) {
                bools.set(i, true);
            }
            notifyDataSetChanged();
        } else {
            return;
        }
    }

    /**
     * 取消全选
     */
    public void cancelAll() {
        // Neither this nor setAll calls the AllTrue or AllFalse callbacks, so the activity has to
        // update its own select-all state itself.
        if (bools != null && bools.size() > 0) {
            for (int i = 0; i < bools.size(); i++) {
                bools.set(i, false);
            }
            notifyDataSetChanged();
        } else {
            return;
        }
    }

    class Listener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Only clicks on the checkbox view are handled; its id also serves as the key for the
            // position tag.
            switch (view.getId()) {
                case R.id.check:
                    if (bools.get((int) view.getTag(view.getId()))) {
                        bools.set((int) view.getTag(view.getId()), false);
                    } else {
                        bools.set((int) view.getTag(view.getId()), true);
                    }
                    // After the toggle, allTrue fires only when no flag is false; a single
                    // unchecked row is enough to trigger allFalse.
                    if (!bools.contains(false)) {
                        mAllTrue.allTrue();
                    } else {
                        mAllFalse.allFalse();
                    }
                    notifyDataSetChanged();
                    break;
            }

        }
    }

    /**
     * Caches the row's child views so that findViewById runs once per inflated row rather than on
     * every getView call.
     */
    static class ViewHolder {
        ImageView avatar, check;
        TextView expertName, expertInfo;

        public ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            expertName = (TextView) view.findViewById(R.id.expertName);
            expertInfo = (TextView) view.findViewById(R.id.expertInfo);
            check = (ImageView) view.findViewById(R.id.check);
        }
    }

}
