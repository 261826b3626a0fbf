package com.dramelix.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelix.bean.TelNode;
import com.dramelix.threadchat.ChatListActivity;
import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The strangers' threads handed to the strangers' screen are listed, and one opens its chat. */
@RunWith(RobolectricTestRunner.class)
public class StrangersTest {

	private static TelNode thread(int id, String address, String body) {
		TelNode node = new TelNode();
		node.threadId = id;
		node.address = address;
		node.number = address;
		node.name = address;
		node.body = body;
		node.date = System.currentTimeMillis();
		node.unreadCount = 1;
		return node;
	}

	private static void texts(View view, ArrayList<String> out) {
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void strangersAreListedAndOneOpensItsChat() {
		ArrayList<TelNode> strangers = new ArrayList<TelNode>();
		strangers.add(thread(4, "10690001", "您的快递已到驿站"));
		strangers.add(thread(5, "10690002", "本月账单已出"));
		MainStrangerActivity screen = Robolectric.buildActivity(MainStrangerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainStrangerActivity.class)
						.putParcelableArrayListExtra("key_selected_data_result", strangers)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.main_stranger_list);
		assertEquals(2, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		ArrayList<String> shown = new ArrayList<String>();
		texts(second, shown);
		assertTrue(shown.toString(), shown.contains("本月账单已出"));

		list.performItemClick(second, 1, 1);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatListActivity.class.getName(), chat.getComponent().getClassName());
		TelNode opened = chat.getParcelableExtra(ChatListActivity.KEY_TEL_NODE);
		assertEquals(5, opened.threadId);
		assertEquals(0, opened.unreadCount);
	}
}
