/*
 * Tests the add-contact screen, which searches for a user by phone and sends a request. find types
 * a phone and presses search, then waits for either one result row or an expected toast. A
 * successful add links both users on the server and stores the friend locally. The added user then
 * sees the request. Searching for oneself, for an unknown phone or for an existing friend is
 * answered with a toast instead.
 */
package com.torvetor.fxynapp.im;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvetor.fxynapp.AppTest;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.im.ui.AddContactActivity;
import com.torvetor.fxynapp.im.ui.NewFriendsMsgActivity;
import com.torvetor.fxynapp.main.db.MyDBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.torvetor.fxynapp.im.ChatUsers.login;
import static com.torvetor.fxynapp.im.ChatUsers.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactTest extends AppTest {

	@Before
	public void setUp() {
		ShadowToast.reset();
	}

	private static void find(AddContactActivity add, String userId, String toast) throws Exception {
		// Clearing the toasts first keeps an earlier toast from satisfying the wait below.
		ShadowToast.reset();
		((EditText) add.findViewById(R.id.edit_note)).setText(server.users.containsKey(userId)
				? server.users.get(userId).get("mobile").getAsString() : userId);
		add.findViewById(R.id.rl_title_bar_right).performClick();
		// A null toast means a single result row is expected. Otherwise the wait ends when the
		// latest toast equals the expected text.
		TestServer.waitFor(() -> toast == null ? ((ListView) add.findViewById(R.id.friend_list)).getCount() == 1
				: toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void findsAUserByPhoneAndAddsThem() throws Exception {
		String me = newUser(server, "小冯");
		String friend = newUser(server, "老陈");
		login(server, me);
		AddContactActivity add = Robolectric.setupActivity(AddContactActivity.class);
		find(add, friend, null);
		ListView list = add.findViewById(R.id.friend_list);
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name);
		assertEquals("老陈", row.getText().toString());
		// The add button is taken from a freshly built row, whose click listener sends the
		// request.
		list.getAdapter().getView(0, null, list).findViewById(R.id.addButton).performClick();
		TestServer.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.friends.get(me).contains(friend));
		assertTrue(server.friends.get(friend).contains(me));
		assertTrue(MyDBManager.getInstance().getContactList().containsKey(friend));

		// Searching for someone who is already a friend shows a toast and leaves the result list
		// empty.
		find(add, friend, "已经是你的好友了");
		assertEquals(0, list.getCount());

		// Logging in as the added user shows one incoming request. The requester's nickname may
		// fill in later, hence the wait.
		login(server, friend);
		ListView requests = Robolectric.setupActivity(NewFriendsMsgActivity.class).findViewById(R.id.list);
		assertEquals(1, requests.getCount());
		TestServer.waitFor(() -> "小冯".equals(((TextView) requests.getAdapter().getView(0, null, requests).findViewById(R.id.name)).getText().toString()));
	}

	@Test
	public void refusesOneselfAndAnUnknownPhone() throws Exception {
		String me = newUser(server, "小韩");
		login(server, me);
		AddContactActivity add = Robolectric.setupActivity(AddContactActivity.class);
		// Searching for one's own phone and for an unregistered number must each be refused with
		// its own toast and leave no result rows.
		find(add, me, "无法添加自己");
		find(add, "13000000000", "查无此人");
		assertEquals(0, ((ListView) add.findViewById(R.id.friend_list)).getCount());
	}
}
