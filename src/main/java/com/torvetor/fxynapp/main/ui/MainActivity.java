/*
 * Hosts the five tab pages in one container. Each page is added the first time its tab is chosen
 * and afterwards only hidden and shown, so pages keep their state. Pages are found by the tag
 * "tab" plus the tab index, which is the position in TAB_IDS. The home page can push the feed page
 * ("saying") over the current tab on the back stack, and tab clicks or the back key pop it again.
 * A logout action or a missing session sends the user to the login screen and finishes this
 * activity.
 */
package com.torvetor.fxynapp.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.home.ui.DiscoverFragment;
import com.torvetor.fxynapp.home.ui.MallFragment;
import com.torvetor.fxynapp.home.ui.SayingNativeFragment;
import com.torvetor.fxynapp.im.ui.ConversationListFragment;
import com.torvetor.fxynapp.login.ui.LoginActivity;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.main.utils.MyHelper;
import com.torvetor.fxynapp.server.ui.ServiceFragment;
import com.torvetor.fxynapp.user.ui.ExpertUserFragment;
import com.torvetor.fxynapp.user.ui.UserFragment;

/**
 * 主界面：首页、互动、商城、服务、我的五个页签。没有登录用户，或收到 "logout" 时，回到登录界面。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * This order fixes each tab's index, used by showTab, the fragment tags and newTabFragment.
	 */
	private static final int[] TAB_IDS = {R.id.btn_container_home, R.id.btn_container_conversation,
			R.id.btn_container_mall, R.id.btn_container_service, R.id.btn_container_user};

	private final View[] tabs = new View[TAB_IDS.length];

	/**
	 * -1 until the first showTab, so there is nothing to hide then.
	 */
	private int currentTabIndex = -1;

	private TextView unreadLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All checks come before setContentView; on logout the views are never built, which is why
		// unreadLabel may be null in onResume.
		if ("logout".equals(getIntent().getAction()) || !MyHelper.getInstance().isLoggedIn()
				|| TextUtils.isEmpty(ConfigDao.getInstance().getUserId())) {
			logout();
			return;
		}
		setContentView(R.layout.activity_main);
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		for (int i = 0; i < TAB_IDS.length; i++) {
			tabs[i] = findViewById(TAB_IDS[i]);
			tabs[i].setOnClickListener(this);
		}
		showTab(0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if ("logout".equals(intent.getAction())) {
			logout();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (unreadLabel != null) {
			updateUnreadLabel();
		}
	}

	/** Leaves the chat service, forgets the user's session and opens the login screen. */
	private void logout() {
		if (MyHelper.getInstance().isLoggedIn()) {
			// Passing true unbinds the device token; there is no callback, so the screen changes
			// without waiting for the chat logout to finish.
			MyHelper.getInstance().logout(true, null);
		}
		ConfigDao.getInstance().setToken("");
		ConfigDao.getInstance().setREToken("");
		ConfigDao.getInstance().setUserId("");
		MainManager.getInstance().getLoginManager().setCurrentUser(null);
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		// A tab takes the place of the 农友圈 page, if it is shown.
		getSupportFragmentManager().popBackStack();
		// Clicking the tab already shown changes nothing in showTab; only the pop above acts then,
		// bringing its page back over the feed.
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	/** The page of a tab; an expert's me tab is the expert's own page. */
	private Fragment newTabFragment(int index) {
		if (index == 0) {
			return new DiscoverFragment();
		}
		if (index == 1) {
			return new ConversationListFragment();
		}
		if (index == 2) {
			return new MallFragment();
		}
		if (index == 3) {
			return new ServiceFragment();
		}
		// Chosen when the page is first created; a user type of "2" gets the expert page.
		if ("2".equals(ConfigDao.getInstance().getUserType())) {
			return new ExpertUserFragment();
		}
		return new UserFragment();
	}

	private void showTab(int index) {
		if (index == currentTabIndex) {
			return;
		}
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		if (currentTabIndex >= 0) {
			tabs[currentTabIndex].setSelected(false);
			Fragment current = getSupportFragmentManager().findFragmentByTag("tab" + currentTabIndex);
			if (current != null) {
				trx.hide(current);
			}
		}
		Fragment next = getSupportFragmentManager().findFragmentByTag("tab" + index);
		if (next == null) {
			trx.add(R.id.fragment_container, newTabFragment(index), "tab" + index);
		} else {
			trx.show(next);
		}
		trx.commit();
		tabs[index].setSelected(true);
		currentTabIndex = index;
	}

	/** The home page's 农友圈 tile: the feed takes the place of the current tab's page; back returns. */
	public void jump2Conversition() {
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		Fragment current = getSupportFragmentManager().findFragmentByTag("tab" + currentTabIndex);
		if (current != null) {
			trx.hide(current);
		}
		// On the back stack, so back or popBackStack removes the feed and shows the hidden tab
		// page again.
		trx.add(R.id.fragment_container, new SayingNativeFragment(), "saying").addToBackStack(null).commit();
	}

	/** The feed opens a post's detail through this activity (request 1004): its result goes back to the feed. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment saying = getSupportFragmentManager().findFragmentByTag("saying");
		if (requestCode == 1004 && saying != null) {
			saying.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** Shows the number of unread chat messages on the messages tab. */
	public void updateUnreadLabel() {
		int count = EMClient.getInstance().chatManager().getUnreadMessageCount();
		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the label's space in the tab bar.
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}
}
