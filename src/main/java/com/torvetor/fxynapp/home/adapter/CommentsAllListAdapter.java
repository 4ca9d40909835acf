/*
 * Binds a list of SupportsEntity comments to rows of item_comments_all. Each row shows the
 * author's avatar, name and time, the comment text, the quoted comment it answers if it is a
 * reply, and a preview of the post it belongs to. getView fills a recycled row through ViewHolder
 * and stores the row position as a tag on each tappable view, keyed by that view's own id. The
 * shared Listener reads that tag back to find the entity and start the matching screen. setTV
 * makes the "@name" part of a text a link to a profile, and a long press on the comment text
 * passes the position to the CopyComment callback.
 */
package com.torvetor.fxynapp.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.DateUtil;
import com.torvetor.fxynapp.home.model.SupportsEntity;
import com.torvetor.fxynapp.home.ui.ReplyCommentActivity;
import com.torvetor.fxynapp.home.ui.SayingNativeDetailActivity;
import com.torvetor.fxynapp.im.ui.ExpertDetailActivity;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.user.ui.ModiUserInfoActivity;

import java.io.Serializable;
import java.util.List;

public class CommentsAllListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until setData is called, and getCount then reports 0 rows; setData stores the caller's
     * list itself rather than a copy.
     */
    private List<SupportsEntity> list;
    /**
     * Receives the list position of a long-pressed comment.
     */
    private SayingNativeDetailActivity.CopyComment mCopyComment;

    public CommentsAllListAdapter(Context context, SayingNativeDetailActivity.CopyComment mCopyComment) {
        this.context = context;
        this.mCopyComment = mCopyComment;
    }

    /**
     * Passing null empties the view, because getCount then returns 0.
     */
    public void setData(List<SupportsEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the entity, so code that needs the entity has to index list
        // itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup root) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comments_all, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Glide.with(context).load(list.get(position).getAvatar()).asBitmap().placeholder(R.drawable.ico_default_avatar).into(holder.iv_head);
        // The view object is reused for other positions, so the position is stored here on every
        // bind and read back with the same key when the avatar is tapped.
        holder.iv_head.setTag(R.id.iv_head, position);
        holder.iv_head.setOnClickListener(new Listener());
        holder.tv_name.setText(list.get(position).getNickName());
        // createTime must be a decimal long string; Long.parseLong throws NumberFormatException on
        // null or non-numeric text and the row fails to bind.
        holder.tv_time.setText(DateUtil.calendarToPostMMDDHHMM(Long.parseLong(list.get(position).getCreateTime())));
        holder.tv_content.setText(list.get(position).getContent());
        holder.tv_content.setTag(R.id.tv_content, position);
        holder.tv_content.setOnLongClickListener(new LongClickLstener());
        // A toCommentId of "0" marks a top-level comment. Otherwise the text becomes a reply. For
        // example, sourceComNickName "Li" and content "ok" give "回复@Li:ok", and setTV finds "@Li"
        // at index 2, so the link covers indexes 2 to 5. The original comment is quoted below with
        // the same link.
        if ("0".equals(list.get(position).getToCommentId())) {
            holder.tv_content.setText(list.get(position).getContent());
            holder.tv_reply_content.setVisibility(View.GONE);//不显示
        } else {
            setTV(holder.tv_content, "回复@" + list.get(position).getSourceComNickName() + ":" + list.get(position).getContent()
                    , "@" + list.get(position).getSourceComNickName(), position, list.get(position).getSourceComId());
            // Without LinkMovementMethod, taps on the ClickableSpan would not reach its onClick.
            holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            setTV(holder.tv_reply_content, "@" + list.get(position).getSourceComNickName() + ":" + list.get(position).getSourceComContent()
                    , "@" + list.get(position).getSourceComNickName(), position, list.get(position).getSourceComId());
            holder.tv_reply_content.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tv_reply_content.setVisibility(View.VISIBLE);
        }
        // A status of "-1" means the parent post was deleted. Glide.clear cancels any load still
        // pending for this recycled ImageView, so an earlier row's image cannot arrive after the
        // default image is set.
        if ("-1".equals(list.get(position).getStatus())) {
            Glide.clear(holder.iv_source);
            holder.iv_source.setImageResource(R.drawable.default_link_img);
            holder.tv_source_author.setText("");
            holder.tv_source_txt.setText("该文章已被删除");
        } else {
            Glide.with(context).load(list.get(position).getWeiboAvatar()).asBitmap().placeholder(R.drawable.default_link_img).into(holder.iv_source);
            holder.tv_source_author.setText("@" + list.get(position).getWeiboNickName());
            holder.tv_source_txt.setText(list.get(position).getWeiboContent());
        }
        // A new Listener is created on each bind, but it depends only on the tag, so any instance
        // handles any position.
        holder.rl_source.setTag(R.id.rl_source, position);
        holder.rl_source.setOnClickListener(new Listener());
        holder.tv_right.setTag(R.id.tv_right, position);
        holder.tv_right.setOnClickListener(new Listener());
        return convertView;
    }

    /**
     * Puts one ClickableSpan over the first occurrence of currentStr in txt and sets the result on
     * view. The span's onClick uses the position captured when the row was bound.
     */
    public void setTV(TextView view, final String txt, final String currentStr, final int position, final String id) {
        int start = 0;
        int end = 0;
        SpannableStringBuilder style = new SpannableStringBuilder(txt);
        // If currentStr does not occur in txt, start and end stay 0 and the span is empty, so
        // nothing in the text is clickable.
        if (txt.contains(currentStr)) {
            start = txt.indexOf(currentStr);
            end = start + currentStr.length();
        }
        style.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // If the linked user is the logged-in user, the profile editor opens with no
                // extras. If the entity's type is "2", the expert detail opens with specId.
                // Otherwise the profile screen opens with userId, avatar and nickName. nickName is
                // currentStr, so it keeps its leading "@".
                if (list.get(position).getSourceComUid()
                        .equals(MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId())) {
                    Intent intent = new Intent(context, ModiUserInfoActivity.class);
                    context.startActivity(intent);
                } else if ("2".equals(list.get(position).getType())) {
                    Intent intent = new Intent(context, ExpertDetailActivity.class);
                    intent.putExtra("specId", list.get(position).getSourceComUid());
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, ModiUserInfoActivity.class);
                    intent.putExtra("userId", list.get(position).getSourceComUid());
                    intent.putExtra("nickName", currentStr);
                    intent.putExtra("avatar", list.get(position).getSourceComAvatar());
                    context.startActivity(intent);
                }
            }

            @Override
            @SuppressLint("ResourceAsColor")
            public void updateDrawState(TextPaint ds) {
                // super applies the default link style first; the two calls after it override the
                // colour and the underline.
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.blue));// 设置高亮文本颜色
                ds.setUnderlineText(false);// 去除超链接的下划线
            }

        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(style);
    }

    /**
     * Holds the views found once per inflated row, so that rebinding a recycled row skips
     * findViewById.
     */
    static class ViewHolder {
        ImageView iv_head;
        TextView tv_name;
        TextView tv_time;
        TextView tv_right;
        TextView tv_content;
        TextView tv_reply_content;
        TextView tv_source_author;
        TextView tv_source_txt;
        ImageView iv_source;
        RelativeLayout rl_source;

        public ViewHolder(View view) {
            iv_head = (ImageView) view.findViewById(R.id.iv_head);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_right = (TextView) view.findViewById(R.id.tv_right);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_reply_content = (TextView) view.findViewById(R.id.tv_reply_content);
            tv_source_author = (TextView) view.findViewById(R.id.tv_source_author);
            tv_source_txt = (TextView) view.findViewById(R.id.tv_source_txt);
            iv_source = (ImageView) view.findViewById(R.id.iv_source);
            rl_source = (RelativeLayout) view.findViewById(R.id.rl_source);
        }
    }

    /**
     * Dispatches on the tapped view's id, and each case reads the position from the tag stored
     * under that same id in getView.
     */
    public class Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_head:
                    // Makes the same three-way choice as the span in setTV, but for the comment's
                    // own author. It uses uid and userType, and nickName is passed without an "@".
                    if (list.get((Integer) v.getTag(R.id.iv_head)).getUid()
                            .equals(MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId())) {
                        Intent i1 = new Intent(context, ModiUserInfoActivity.class);
                        context.startActivity(i1);
                    } else if ("2".equals(list.get((Integer) v.getTag(R.id.iv_head)).getUserType())) {
                        Intent i1 = new Intent(context, ExpertDetailActivity.class);
                        i1.putExtra("specId", list.get((Integer) v.getTag(R.id.iv_head)).getUid());
                        context.startActivity(i1);
                    } else {
                        Intent i1 = new Intent(context, ModiUserInfoActivity.class);
                        i1.putExtra("userId", list.get((Integer) v.getTag(R.id.iv_head)).getUid());
                        i1.putExtra("nickName", list.get((Integer) v.getTag(R.id.iv_head)).getNickName());
                        i1.putExtra("avatar", list.get((Integer) v.getTag(R.id.iv_head)).getAvatar());
                        context.startActivity(i1);
                    }
                    break;
                case R.id.tv_right:
                    // Replying is blocked with a toast when the parent post is deleted. Otherwise
                    // the whole entity is cast to Serializable and passed in the Bundle under
                    // "replyEntity".
                    if ("-1".equals(list.get((Integer) v.getTag(R.id.tv_right)).getStatus())) {
                        Toast.makeText(context, "原文章已被删除", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent i = new Intent(context, ReplyCommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("replyEntity", (Serializable) list.get((Integer) v.getTag(R.id.tv_right)));
                    i.putExtras(bundle);
                    context.startActivity(i);
                    break;
                case R.id.rl_source:
                    // The source card opens the post detail for getSourceComWeiboId, again unless
                    // the post is marked deleted.
                    if ("-1".equals(list.get((Integer) v.getTag(R.id.rl_source)).getStatus())) {
                        Toast.makeText(context, "原文章已被删除", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(context, SayingNativeDetailActivity.class);
                    intent.putExtra("weiboId", list.get((Integer) v.getTag(R.id.rl_source)).getSourceComWeiboId());
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Returns true for every long press, so the event is consumed and no ordinary click follows
     * it.
     */
    private class LongClickLstener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.tv_content:
                    mCopyComment.copyComment((Integer) v.getTag(R.id.tv_content));
                    break;
                default:
                    break;
            }
            return true;
        }
    }

}
