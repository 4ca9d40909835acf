/*
 * Extends the EaseUI conversation list with a custom title bar whose right button drops down a
 * menu, a connection-error banner, tap-to-chat and long-press deletion. initView inflates the
 * title bar and error views into containers provided by the superclass and builds the menu popup;
 * setUpView then wires the list's click and context menu. A tap turns the chosen EMConversation
 * into a ChatActivity intent, with chat type, name and avatar taken from attributes of its last
 * message. Deleting removes the conversation from the chat SDK and from the local invite message
 * table, then refreshes the list and the host activity's unread badge.
 */
package com.torvetor.fxynapp.im.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.fxynapp.ui.EaseConversationListFragment;
import com.hyphenate.easeui.fxynapp.widget.EaseTitleBar;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.NetUtils;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.main.db.InviteMessgeDao;
import com.torvetor.fxynapp.main.dialog.MenuDialog;
import com.torvetor.fxynapp.main.ui.BaseFragment;
import com.torvetor.fxynapp.main.ui.MainActivity;
import com.torvetor.fxynapp.main.utils.Utils;

public class ConversationListFragment extends EaseConversationListFragment implements View.OnClickListener {

    private TextView errorText;
    View menuAnchor;
    private EaseTitleBar titleBar;
    private MenuDialog menuDialog;
    private PopupWindow popupWindow;
    private InviteMessgeDao inviteMessgeDao;
    @Override
    protected void initView() {
        super.initView();

        // The custom bar goes into the superclass's fl_title_bar; menuAnchor keeps the right-hand
        // area so the popup can drop down beneath it.
        View titleView = (RelativeLayout) View.inflate(getActivity(), R.layout.layout_main_title_bar, null);
        fl_title_bar.addView(titleView);
        menuAnchor = titleView.findViewById(R.id.rl_title_bar_right);
        // The left side stays hidden; the right side shows the "+" that opens the menu.
        initTitleBar(titleView,"互动", null, -1, null, R.drawable.em_add, this, this);
        // errorText is kept because onConnectionDisconnected rewrites it whenever the connection
        // drops.
        View errorView = (LinearLayout) View.inflate(getActivity(), R.layout.em_chat_neterror_item, null);
        errorItemContainer.addView(errorView);
        errorText = (TextView) errorView.findViewById(R.id.tv_connect_errormsg);
        // getView must already return the fragment's layout here, because the EaseUI title bar is
        // looked up inside it.
        titleBar = (EaseTitleBar) getView().findViewById(R.id.title_bar);
        titleBar.setRightImageResource(R.drawable.em_add);

        menuDialog = new MenuDialog(getActivity());
        if("1".equals(ConfigDao.getInstance().getUserType())){

        }
        // The user type is passed to MenuDialog when the popup is built; after any tap, even on an
        // id not listed, the popup is dismissed.
        popupWindow = menuDialog.getDialog(new View.OnClickListener(){

            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.menuIm:
                        Intent intent = new Intent(getContext(), ChatContactListActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.menuQun:
                        Intent intent2 = new Intent(getContext(), MyGroupListActivity.class);
                        startActivity(intent2);
                        break;
                    case R.id.menuAdd:
                        startActivity(new Intent(getContext(), NewGroupActivity.class));
                        break;
                }
                popupWindow.dismiss();
            }
        }, ConfigDao.getInstance().getUserType());

    }




    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void setUpView() {
        super.setUpView();

        // Registering the list makes a long press call onCreateContextMenu below.
        registerForContextMenu(conversationListView);
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMConversation conversation = conversationListView.getItem(position);
                String username = conversation.conversationId();
                Log.d("TAG", "conversation username==> " + username);
                // The conversation id is the peer's id for single chats, so a match with the
                // current user means a chat with oneself and no screen is opened.
                if (username.equals(EMClient.getInstance().getCurrentUser()))
                    Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
                else {
                    // start chat acitivity
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    // Chat rooms get chatType 3 and other groups chatType 2 plus the group avatar;
                    // if the last message lacks that attribute the exception is printed and no
                    // avatar extra is added. Single chats get no chatType extra.
                    if(conversation.isGroup()){
                        if(conversation.getType() == EMConversation.EMConversationType.ChatRoom){
                            intent.putExtra("chatType", 3);
                        }else{
                            intent.putExtra("chatType", 2);
                            try {
                                intent.putExtra("extra_group_avatar", conversation.getLastMessage().getStringAttribute("attr_group_avatar"));
                            } catch (HyphenateException e) {
                                e.printStackTrace();
                            }

                        }

                    }else{
                        try {
                            // When the last message's "myuserId" matches the logged-in user, the
                            // name and avatar come from "nickName" and "avatar"; otherwise they
                            // come from "attr_nickname" and "attr_avatar". A missing attribute
                            // throws, so whichever extras come after the failing lookup are not
                            // set.
                            if(MainManager.getInstance().getLoginManager().getCurrentUser().getUserId().equals(conversation.getLastMessage().getStringAttribute("myuserId"))){
                                intent.putExtra("nickName", conversation.getLastMessage().getStringAttribute("nickName"));
                                intent.putExtra("avatar", conversation.getLastMessage().getStringAttribute("avatar"));
                            }else{
                                intent.putExtra("nickName", conversation.getLastMessage().getStringAttribute("attr_nickname"));
                                intent.putExtra("avatar", conversation.getLastMessage().getStringAttribute("attr_avatar"));
                            }

                        } catch (HyphenateException e) {

                        }
                    }
                    // userId is always the conversation id, including for groups and chat rooms.
                    intent.putExtra("userId", username);
                    startActivity(intent);
                }
            }
        });



    }

    @Override
    protected void onConnectionDisconnected() {
        super.onConnectionDisconnected();
        // With a network present the message blames the chat server; with none it reports the
        // device's network.
        if (NetUtils.hasNetwork(getActivity())){
            errorText.setText(R.string.can_not_connect_chat_server_connection);
        } else {
            errorText.setText(R.string.the_current_network);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is inflated for every long press, and onContextItemSelected deletes no matter
        // which item was picked.
        getActivity().getMenuInflater().inflate(R.menu.em_delete_message, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Passed to deleteConversation so the conversation's stored messages are removed too.
        boolean deleteMessage = true;
        // The position comes from the list's AdapterContextMenuInfo; a null item ends the handler
        // without deleting.
        EMConversation tobeDeleteCons = conversationListView.getItem(((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position);
        if (tobeDeleteCons == null) {
            return true;
        }
        try {
            // delete conversation
            EMClient.getInstance().chatManager().deleteConversation(tobeDeleteCons.conversationId(), deleteMessage);
            // Invite records stored under the same conversation id are deleted too; a failure in
            // either step is only printed, and the refresh below still runs.
            InviteMessgeDao inviteMessgeDao=new InviteMessgeDao(getActivity());
            inviteMessgeDao.deleteMessage(tobeDeleteCons.conversationId());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list refreshes first, then the unread label; the cast means the host activity must
        // be a MainActivity.
        refresh();

        // update unread count

        ((MainActivity) getActivity()).updateUnreadLabel();

        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    /**
     * Text takes precedence over an image on each side; an image is shown only for a resource id
     * above zero, and with neither the whole side is hidden. For example, rightTxt "Save" with any
     * rightImg shows only the text, and the side's click goes to rightClick.
     */
    protected void initTitleBar(View view, String title, String leftTxt, int leftImg, String rightTxt, int rightImg, View.OnClickListener leftClick, View.OnClickListener rightClick) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_main_title);
        tvTitle.setText(title);

        ImageView iv_left, iv_right;
        TextView tv_left, tv_right;
        iv_left = (ImageView) view.findViewById(R.id.iv_title_bar_left);
        tv_left = (TextView) view.findViewById(R.id.tv_title_bar_left);
        iv_right = (ImageView) view.findViewById(R.id.iv_title_bar_right);
        tv_right = (TextView) view.findViewById(R.id.tv_title_bar_right);

        if (TextUtils.isEmpty(leftTxt)) {
            if (leftImg > 0) {
                view.findViewById(R.id.rl_title_bar_left).setVisibility(View.VISIBLE);
                view.findViewById(R.id.rl_title_bar_left).setOnClickListener(leftClick);
                view.findViewById(R.id.iv_title_bar_left).setVisibility(View.VISIBLE);
                iv_left.setImageResource(leftImg);
                view.findViewById(R.id.tv_title_bar_left).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.rl_title_bar_left).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.rl_title_bar_left).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_title_bar_left).setOnClickListener(leftClick);
            view.findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);
            view.findViewById(R.id.tv_title_bar_left).setVisibility(View.VISIBLE);
            tv_left.setText(leftTxt);
        }

        if (TextUtils.isEmpty(rightTxt)) {
            if (rightImg > 0) {
                view.findViewById(R.id.rl_title_bar_right).setVisibility(View.VISIBLE);
                view.findViewById(R.id.rl_title_bar_right).setOnClickListener(rightClick);
                view.findViewById(R.id.iv_title_bar_right).setVisibility(View.VISIBLE);
                iv_right.setImageResource(rightImg);
                view.findViewById(R.id.tv_title_bar_right).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.rl_title_bar_right).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.rl_title_bar_right).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_title_bar_right).setOnClickListener(rightClick);
            view.findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);
            view.findViewById(R.id.tv_title_bar_right).setVisibility(View.VISIBLE);
            tv_right.setText(rightTxt);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_bar_right:
                // The popup opens below menuAnchor, moved left by 80dp converted to pixels, and is
                // not reopened while already showing.
                if (!popupWindow.isShowing() && popupWindow != null) {
                    popupWindow.showAsDropDown(menuAnchor, Utils.dip2px(getActivity(), 80) * (-1), 0);
                }
                break;
        }

    }
    private void layerChat(){
        if (ConfigDao.getInstance().getChatIndex()) {
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_index, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            RelativeLayout rl_bg = view.findViewById(R.id.rl_bg);
            rl_bg.setBackgroundResource(R.drawable.bg_chat_index);

            TextView tv_sure = view.findViewById(R.id.tv_sure);

            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfigDao.getInstance().setChatIndex(false);
                    BaseFragment.removeLayer(getActivity(), view);
                }
            });
            BaseFragment.addLayer(getActivity(), view);
        }
    }
}
