/*
 * Stand-in for the EaseUI library's (app fork) conversation list page, which is not served: the
 * logged-in user's conversations that hold messages, newest first, refreshed when the page shows;
 * the error row shows while the device has no network (the chat service is then unreachable).
 * The fork's fl_title_bar holds the app's own title bar.
 */
package com.hyphenate.easeui.fxynapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.fxynapp.widget.EaseConversationList;
import com.hyphenate.util.NetUtils;
import com.torvetor.fxynapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EaseConversationListFragment extends Fragment {

	protected FrameLayout fl_title_bar;

	protected FrameLayout errorItemContainer;

	protected EaseConversationList conversationListView;

	protected final List<EMConversation> conversationList = new ArrayList<EMConversation>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		setUpView();
	}

	protected void initView() {
		fl_title_bar = (FrameLayout) getView().findViewById(R.id.fl_title_bar);
		errorItemContainer = (FrameLayout) getView().findViewById(R.id.fl_error_item);
		conversationListView = (EaseConversationList) getView().findViewById(R.id.list);
	}

	protected void setUpView() {
		conversationListView.init(conversationList);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			refresh();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	/** Reloads the conversations and the connection state. */
	public void refresh() {
		conversationList.clear();
		for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
			if (conversation.getLastMessage() != null) {
				conversationList.add(conversation);
			}
		}
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
			}
		});
		conversationListView.refresh();
		if (NetUtils.hasNetwork(getActivity())) {
			onConnectionConnected();
		} else {
			onConnectionDisconnected();
		}
	}

	protected void onConnectionConnected() {
		errorItemContainer.setVisibility(View.GONE);
	}

	protected void onConnectionDisconnected() {
		errorItemContainer.setVisibility(View.VISIBLE);
	}
}
