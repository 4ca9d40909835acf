/*
 * Shows experts in rows of item_expert_list, each with name, motto, avatar, a follow/unfollow
 * button and a row of label tags, and filters them by nickname. The adapter does not change follow
 * state itself: taps are passed as positions to the Follow, UnFollow and Detail callbacks given at
 * construction. setData keeps the caller's list as the displayed list and a separate copy as the
 * filter's source. publishResults clears and refills the displayed list in place, so filtering
 * changes the caller's list object. getView tags positions on the tappable views so the shared
 * Listener can look up the expert.
 */
package com.torvetor.fxynapp.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.util.EMLog;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.home.ui.ExpertListFragment;
import com.torvetor.fxynapp.im.domain.Expert;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class ExpertListAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * The list on screen; after filtering it holds only the matches.
     */
    protected List<Expert> list;
    /**
     * A full snapshot from the last setData. It is the filter's source and what an empty query
     * restores.
     */
    protected List<Expert> copylist;
    private ExpertListFragment.Follow mFollow;
    private ExpertListFragment.Detail mDetail;
    private ExpertListFragment.UnFollow mUnFollow;

    public ExpertListAdapter(Context context, ExpertListFragment.Follow mFollow, ExpertListFragment.Detail mDetail,
                             ExpertListFragment.UnFollow mUnFollow) {
        this.context = context;
        this.mFollow = mFollow;
        this.mDetail = mDetail;
        this.mUnFollow = mUnFollow;
    }

    /**
     * list must not be null, because addAll on it throws. Clearing myFilter makes getFilter build
     * a new filter over the new copy.
     */
    public void setData(List<Expert> list) {
        this.list = list;
        copylist = new ArrayList<Expert>();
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
        // Returns the position, not the Expert.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup root) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_expert_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(list.get(position).getUserBean().getNickName());
        holder.tv_motto.setText(list.get(position).getUserBean().getMotto());
        // isFollow "0" means not followed. Any other value, including null, shows the unfollow
        // label, and Listener makes the same test, so the label and the action always agree.
        holder.tv_right.setText("0".equals(list.get(position).getUserBean().getIsFollow()) ? "+关注" : "取消关注");
        Glide.with(context).load(list.get(position).getUserBean().getAvatar()).placeholder(R.drawable.ico_default_avatar).into(holder.iv_head);
        // The row may be recycled, and without this the tags of earlier experts would pile up in
        // it.
        holder.ll_tag.removeAllViews();
        setTag(holder.ll_tag, list.get(position).getUserBean().getLable(), position);
        holder.tv_right.setTag(R.id.tv_right, position);
        holder.tv_right.setOnClickListener(new Listener());
        holder.rl_root.setTag(R.id.rl_root, position);
        holder.rl_root.setOnClickListener(new Listener());
        return convertView;
    }

    /**
     * Splits lable on commas and adds one tag view per piece, e.g. "a,b" gives two tags and "a,"
     * gives one, since split drops trailing empty strings. Tapping any tag opens the expert
     * detail, just as tapping the row does.
     */
    private void setTag(LinearLayout ll_tag, String lable, final int position) {
        if (!TextUtils.isEmpty(lable)) {//设置标签
            String[] lableArray = lable.split(",");
            if (lableArray != null && lableArray.length > 0) {
                for (int i = 0; i < lableArray.length; i++) {
                    View view = LayoutInflater.from(context).inflate(R.layout.item_label_tag, null);
                    TextView tv = (TextView) view.findViewById(R.id.tv_tag);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDetail.detail(position);
                        }
                    });
                    tv.setText(lableArray[i]);
                    ll_tag.addView(view);
                }
            }
        }

    }

    class Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_root:
                    // The position comes from the tag set in getView and goes straight to the
                    // detail callback.
                    mDetail.detail((Integer) v.getTag(R.id.rl_root));
                    break;
                case R.id.tv_right:
                    if ("0".equals(list.get((Integer) v.getTag(R.id.tv_right)).getUserBean().getIsFollow())) {//未关注
                        mFollow.follow((Integer) v.getTag(R.id.tv_right));
                    } else {//关注
                        mUnFollow.unFollow((Integer) v.getTag(R.id.tv_right));
                    }
                    break;
                default:
                    break;
            }
        }

    }

    static class ViewHolder {
        ImageView iv_head;
        TextView tv_name;
        TextView tv_state;
        LinearLayout ll_tag;
        HorizontalScrollView sl_tag;
        TextView tv_right;
        TextView tv_motto;
        RelativeLayout rl_root;

        public ViewHolder(View view) {
            iv_head = (ImageView) view.findViewById(R.id.iv_head);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_state = (TextView) view.findViewById(R.id.tv_state);
            ll_tag = (LinearLayout) view.findViewById(R.id.ll_tag);
            sl_tag = (HorizontalScrollView) view.findViewById(R.id.sl_tag);
            tv_right = (TextView) view.findViewById(R.id.tv_right);
            tv_motto = (TextView) view.findViewById(R.id.tv_motto);
            rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
        }
    }

    private MyFilter myFilter;

    @Override
    public Filter getFilter() {
        if (myFilter == null) {
            // Built again after each setData, so it filters the list loaded last.
            myFilter = new MyFilter(copylist);
        }
        return myFilter;
    }

    protected class MyFilter extends Filter {
        /**
         * Set to copylist when the filter is built.
         */
        List<Expert> mOriginalList = null;

        public MyFilter(List<Expert> myList) {
            this.mOriginalList = myList;
        }

        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalList == null) {
                mOriginalList = new ArrayList<Expert>();
            }
            if (prefix == null || prefix.length() == 0) {
                // This is copylist itself, and publishResults copies all of it back into list.
                results.values = copylist;
                results.count = copylist.size();
            } else {
                String prefixString = prefix.toString();
                final int count = mOriginalList.size();
                final ArrayList<Expert> newValues = new ArrayList<Expert>();

                for (int i = 0; i < count; i++) {
                    Expert user = mOriginalList.get(i);
                    String username = user.getUserBean().getNickName();

                    if (username.contains(prefixString)) {
                        newValues.add(user);
                        continue;
                    } else {
                        String[] words = username.split(" ");
                        final int wordCount = words.length;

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

        @Override
        protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and does nothing if setData was never called. copylist is a
            // separate list from list, so clearing list does not empty the results about to be
            // added. An empty result invalidates the data set instead of only notifying a change.
            if (list != null) {
                list.clear();
                list.addAll((List<Expert>) results.values);
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
