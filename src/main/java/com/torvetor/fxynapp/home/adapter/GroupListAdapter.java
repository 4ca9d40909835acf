/*
 * Shows groups as rows with a logo, name, description and a join button, and narrows the rows by
 * group name through a Filter. setData keeps the passed list as the live rows and copies it into
 * copylist. The filter searches that copy, then clears and refills the live list in place, so
 * filtering changes the list object that was handed to setData. The join button opens the group
 * verification screen with the group id, and only for groups whose isJoin is "0".
 */
package com.torvetor.fxynapp.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.util.EMLog;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.home.model.GroupEntity;
import com.torvetor.fxynapp.home.ui.GroupVerfyActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Rows currently shown. This is the same object the caller passed to setData, and the one the
     * filter rewrites.
     */
    private List<GroupEntity> list;
    private MyFilter myFilter;
    /**
     * Unfiltered snapshot taken in setData; an empty query restores the rows from it.
     */
    protected List<GroupEntity> copylist;

    public GroupListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replacing the data drops the cached filter, so the next getFilter builds one over the new
     * snapshot.
     */
    public void setData(List<GroupEntity> list) {
        this.list = list;
        copylist = new ArrayList<GroupEntity>();
        copylist.addAll(list);
        myFilter = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the GroupEntity; row data is read from list by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup root) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated only when no recycled row is passed in. The ViewHolder is stored as the tag
            // so later binds skip the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Glide.with(context).load(list.get(position).getgLogo())
                .placeholder(R.drawable.ico_group_avatar).error(R.drawable.ico_group_avatar)
                .into(holder.iv_head);

        holder.tv_name.setText(list.get(position).getgName());

        holder.tv_motto.setText(list.get(position).getgContent());

        // Any isJoin other than "0", null included, renders the grey, disabled "已经加入" state.
        if ("0".equals(list.get(position).getIsJoin())) {
            holder.tv_right.setText("申请加入");
            holder.tv_right.setBackgroundResource(R.drawable.bg_red_kong_red);
            holder.tv_right.setTextColor(context.getResources().getColorStateList(R.color.login_btn_text_color));
            holder.tv_right.setEnabled(true);
        } else {
            holder.tv_right.setText("已经加入");
            holder.tv_right.setBackgroundResource(R.drawable.bg_grgrey);
            holder.tv_right.setTextColor(context.getResources().getColor(
                    android.R.color.white));
            holder.tv_right.setEnabled(false);
        }

        // The position is stored under the tv_right id key so the click handler can find the row
        // that was tapped. Recycled views are rebound to other positions, so the tag is rewritten
        // on every bind.
        holder.tv_right.setTag(R.id.tv_right, position);
        holder.tv_right.setOnClickListener(new Listener());

        return convertView;
    }

    class Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_right:
                    // Re-checks isJoin at click time, reading the row by the stored position.
                    if ("0".equals(list.get((int) v.getTag(R.id.tv_right)).getIsJoin()))
                        context.startActivity(new Intent(context, GroupVerfyActivity.class)
                                .putExtra("groupId", list.get((int) v.getTag(R.id.tv_right)).getGroupId()));
                    break;
            }
        }
    }

    static class ViewHolder {
        ImageView iv_head;
        TextView tv_name;
        TextView tv_right;
        TextView tv_motto;

        public ViewHolder(View view) {
            iv_head = (ImageView) view.findViewById(R.id.iv_head);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_right = (TextView) view.findViewById(R.id.tv_right);
            tv_motto = (TextView) view.findViewById(R.id.tv_motto);
        }
    }


    /**
     * 获取过滤器
     */
    @Override
    public Filter getFilter() {
        // Built again after each setData, so it filters the list loaded last.
        if (myFilter == null) {
            myFilter = new MyFilter(copylist);
        }
        return myFilter;
    }

    /**
     * 过滤器
     */
    protected class MyFilter extends Filter {
        /**
         * Refers to the copylist snapshot handed over by getFilter, so matches are taken from the
         * unfiltered data, not from rows already narrowed.
         */
        List<GroupEntity> mOriginalList = null;

        public MyFilter(List<GroupEntity> myList) {
            this.mOriginalList = myList;
        }

        /**
         * 进行过滤
         */
        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (mOriginalList == null) {
                mOriginalList = new ArrayList<GroupEntity>();
            }
            // A null or empty query returns the whole snapshot rather than an empty result.
            if (prefix == null || prefix.length() == 0) {
                results.values = copylist;
                results.count = copylist.size();
            } else {
                String prefixString = prefix.toString();
                final int count = mOriginalList.size();
                final ArrayList<GroupEntity> newValues = new ArrayList<GroupEntity>();
                for (int i = 0; i < count; i++) {
                    final GroupEntity user = mOriginalList.get(i);
                    // Matching is a case-sensitive substring search. For example, the query "技术"
                    // keeps "前端技术群" through the whole-name check; otherwise each space-separated
                    // word is tried.
                    String username = user.getgName();

                    // First match against the whole ,non-splitted value
                    if (username.contains(prefixString)) {
                        newValues.add(user);
                    } else {
                        final String[] words = username.split(" ");
                        final int wordCount = words.length;

                        // Start at index 0, in case valueText starts with
                        // space(s)
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].contains(prefixString)) {
                                newValues.add(user);
                                break;
                            }
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            EMLog.d("TAG", "contacts filter results size: " + results.count);
            return results;
        }

        /**
         * 刷新数据
         */
        @Override
        protected synchronized void publishResults(CharSequence constraint,
                                                   FilterResults results) {
            // Runs on the UI thread. Clearing and refilling keeps the same list object, so
            // getCount and getView see the new rows right away.
            if (list != null) {
                list.clear();
                list.addAll((List<GroupEntity>) results.values);
                // With zero matches the adapter is invalidated instead of just notified.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

    }
}
