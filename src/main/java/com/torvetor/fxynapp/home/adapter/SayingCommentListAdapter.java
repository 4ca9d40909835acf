/*
 * Binds a post's comments to rows showing the commenter's avatar, nickname, relative time, text
 * and a reply icon. Each tappable view carries its row position as a tag keyed by its own id, and
 * the click handlers use that position to look the comment up again. Tapping the avatar or name
 * opens the profile screen: with no extras when the commenter is the logged-in user, and with
 * nickname, avatar and user id otherwise. Replies to another comment get an "@nickname" prefix
 * whose nickname is clickable the same way. Reply taps and long presses on the text are handed to
 * the detail activity's callbacks.
 */
package com.torvetor.fxynapp.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.DateUtil;
import com.torvetor.fxynapp.home.model.SayingCommentEntity;
import com.torvetor.fxynapp.home.ui.SayingNativeDetailActivity;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.user.ui.ModiUserInfoActivity;

import java.util.List;

public class SayingCommentListAdapter extends BaseAdapter {

    private Context context;
    private List<SayingCommentEntity> list;
    /**
     * Callbacks from the detail activity; reply and copy receive a row position, not a comment.
     */
    private SayingNativeDetailActivity.ReplyComment mReplyComment;
    private SayingNativeDetailActivity.DelComment mDelComment;
    private SayingNativeDetailActivity.CopyComment mCopyComment;

    public SayingCommentListAdapter(Context context, SayingNativeDetailActivity.ReplyComment reply,
                                    SayingNativeDetailActivity.DelComment del, SayingNativeDetailActivity.CopyComment copy) {
        this.context = context;
        this.mReplyComment = reply;
        this.mDelComment = del;
        this.mCopyComment = copy;
    }

    /**
     * Keeps the caller's list by reference with no copy, so later changes to it show after the
     * next notify.
     */
    public void setData(List<SayingCommentEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the comment entity.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Glide.with(context).load(list.get(position).getAvatar())
                .asBitmap()
                .placeholder(R.drawable.ico_default_avatar)
                .into(holder.iv_head);
        holder.iv_head.setTag(R.id.iv_head, position);
        holder.iv_head.setOnClickListener(new Listener());

        holder.tv_name.setText(list.get(position).getNickName());
        holder.tv_name.setTag(R.id.tv_name, position);
        holder.tv_name.setOnClickListener(new Listener());

        // createTime must be a numeric string that fits a long; anything else throws
        // NumberFormatException during binding.
        holder.tv_time.setText(DateUtil.getUpDateTime(Long.parseLong(list.get(position).getCreateTime())));

        // LinkMovementMethod routes touches to the ClickableSpan set in setTV. Without it, the
        // nickname in a reply would not respond.
        holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        holder.tv_content.setTag(R.id.tv_content, position);
        holder.tv_content.setOnLongClickListener(new LongClickLstener());

        // A source uid of "0" marks a plain comment; anything else is a reply. With nickname "Ann"
        // and content "hi", the text is "回复评论@Ann:hi" and the span covers "Ann" at indexes 5 to 8.
        if (!"0".equals(list.get(position).getSourceComUid())) {
            String st = "回复评论@" + list.get(position).getSourceComNickName() + ":" +
                    list.get(position).getContent();
            setTV(holder.tv_content, st, list.get(position).getSourceComNickName(), position);
        } else {
            holder.tv_content.setText(
                    list.get(position).getContent());
        }

        holder.iv_reply.setTag(R.id.iv_reply, position);
        holder.iv_reply.setOnClickListener(new Listener());
        return convertView;
    }

    /**
     * Makes the first occurrence of nickName in originalString a clickable, black, un-underlined
     * span. If nickName is absent, start and end stay 0 and the span is empty, so nothing is
     * clickable.
     */
    public void setTV(TextView textView, String originalString,
                      String nickName, final int position) {
        int start = 0;
        int end = 0;
        SpannableStringBuilder builder = new SpannableStringBuilder(
                originalString);
        // indexOf finds the first match, which can fall inside the fixed prefix: a nickname of
        // "评论" matches at index 2, not after the "@".
        if (originalString.contains(nickName)) {
            start = originalString.indexOf(nickName);
            end = start + nickName.length();
        }
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The span captures position, so it reads the list at click time. It opens the
                // replied-to user, not the commenter.
                if (list.get(position).getSourceComUid().equals(
                        MainManager.getInstance().getLoginManager()
                                .getCurrentUser().getUserId()))
                    context.startActivity(new Intent(context, ModiUserInfoActivity.class));
                else
                    context.startActivity(new Intent(context, ModiUserInfoActivity.class)
                            .putExtra("nickName", list.get(position).getSourceComNickName())
                            .putExtra("avatar", list.get(position).getSourceComAvatar())
                            .putExtra("userId", list.get(position).getSourceComUid()));
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the default link styling first; the color and underline are then
                // overridden so the name looks like plain text.
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(
                        android.R.color.black));
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    public class Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_head:
                    // Comparing the commenter's uid with the logged-in user's id chooses between
                    // the user's own profile, opened with no extras, and another user's, opened
                    // with their details.
                    if (list.get((int) v.getTag(R.id.iv_head)).getUid().equals(MainManager.getInstance()
                            .getLoginManager().getCurrentUser().getUserId()))
                        context.startActivity(new Intent(context, ModiUserInfoActivity.class));
                    else
                        context.startActivity(new Intent(context, ModiUserInfoActivity.class)
                                .putExtra("nickName", list.get((int) v.getTag(R.id.iv_head)).getNickName())
                                .putExtra("avatar", list.get((int) v.getTag(R.id.iv_head)).getAvatar())
                                .putExtra("userId", list.get((int) v.getTag(R.id.iv_head)).getUid()));
                    break;
                case R.id.tv_name:
                    if (list.get((int) v.getTag(R.id.tv_name)).getUid().equals(MainManager.getInstance()
                            .getLoginManager().getCurrentUser().getUserId()))
                        context.startActivity(new Intent(context, ModiUserInfoActivity.class));
                    else
                        context.startActivity(new Intent(context, ModiUserInfoActivity.class)
                                .putExtra("nickName", list.get((int) v.getTag(R.id.tv_name)).getNickName())
                                .putExtra("avatar", list.get((int) v.getTag(R.id.tv_name)).getAvatar())
                                .putExtra("userId", list.get((int) v.getTag(R.id.tv_name)).getUid()));
                    break;
                case R.id.iv_reply:
                    // Only the position is passed; the callback decides how to reply.
                    mReplyComment.replyComment((int) v.getTag(R.id.iv_reply));
                    break;
            }
        }
    }

    private class LongClickLstener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.tv_content:
                    mCopyComment.copyComment((int) v.getTag(R.id.tv_content));
                    break;
            }
            // Returning true consumes the long press, so a click does not also fire after it.
            return true;
        }
    }

    /**
     * Holds a row's views, found once at inflation and reused through the convertView tag.
     */
    static class ViewHolder {
        ImageView iv_head;
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;
        ImageView iv_reply;

        public ViewHolder(View view) {
            iv_head = (ImageView) view.findViewById(R.id.iv_head);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            iv_reply = (ImageView) view.findViewById(R.id.iv_reply);
        }
    }
}
