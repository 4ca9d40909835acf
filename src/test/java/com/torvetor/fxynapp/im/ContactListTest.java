/*
 * Tests the address book screen. It lists friends from the server with letter headers, opens a
 * chat on a click, and deletes a friend through the long-press menu. A deletion the server refuses
 * leaves the list unchanged and shows a failure toast. The robot row leads to the live helper
 * list. The friendships are set directly in the server's friends map before login, so both sides
 * of each link are controlled by the test.
 */
package com.torvetor.fxynapp.im;

import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.torvetor.fxynapp.AppTest;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.im.ui.ChatActivity;
import com.torvetor.fxynapp.im.ui.LiveHelperActivity;
import com.torvetor.fxynapp.main.db.MyDBManager;
import com.torvetor.fxynapp.user.ui.ContactListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static com.torvetor.fxynapp.im.ChatUsers.login;
import static com.torvetor.fxynapp.im.ChatUsers.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest extends AppTest {

	@Test
	public void addressBookOpensChatsAndDeletesAFriend() throws Exception {
		String me = newUser(server, "小蒋");
		String yang = newUser(server, "杨大哥");
		String huang = newUser(server, "黄大姐");
		// Only the first friend lists this user back. The second does not, which is what makes the
		// later deletion fail.
		server.friends.put(me, new HashSet<>(Arrays.asList(yang, huang)));
		server.friends.put(yang, new HashSet<>(Collections.singleton(me)));
		login(server, me);

		ContactListActivity book = Robolectric.setupActivity(ContactListActivity.class);
		ListView list = book.findViewById(R.id.list);
		// Two friends give three rows. The friends sit at positions 1 and 2, and the friend at
		// position 1 is shown under header H.
		TestServer.waitFor(() -> list.getCount() == 3);
		assertEquals("黄大姐", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name)).getText().toString());
		assertEquals("H", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.header)).getText().toString());
		shadowOf(list).performItemClick(1);
		assertEquals(huang, shadowOf(book).getNextStartedActivity().getStringExtra("userId"));

		ContextMenuBuilder menu = new ContextMenuBuilder(book);
		// Builds the real context menu for position 2, the friend who lists this user back, then
		// picks its delete item.
		book.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list, 2, 2));
		book.onContextItemSelected(menu.findItem(R.id.delete_contact));
		TestServer.waitFor(() -> list.getCount() == 2);
		// A successful delete drops the link on both sides on the server and removes the friend
		// from the local contact table.
		assertFalse(server.friends.get(me).contains(yang));
		assertFalse(server.friends.get(yang).contains(me));
		assertFalse(MyDBManager.getInstance().getContactList().containsKey(yang));

		server.friends.get(me).remove(huang); // dropped meanwhile: the server refuses
		menu = new ContextMenuBuilder(book);
		book.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list, 1, 1));
		book.onContextItemSelected(menu.findItem(R.id.delete_contact));
		// After the refusal the list keeps its two rows.
		TestServer.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, list.getCount());

		book.findViewById(R.id.robot_item).performClick();
		LiveHelperActivity helpers = Robolectric.buildActivity(LiveHelperActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
		// The helper list holds exactly one entry.
		assertEquals(1, ((ListView) helpers.findViewById(R.id.helperListView)).getCount());
	}
}
