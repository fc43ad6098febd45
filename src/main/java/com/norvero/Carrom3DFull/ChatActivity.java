/*
 * Shows the network game's chat in a list and sends typed messages through the board's
 * GameServerClient. A Runnable polls the client every 500 ms while the activity is resumed,
 * posting itself again each time. It closes the activity once Client() returns null, and rebuilds
 * the list only when the message count changes.
 */
package com.norvero.Carrom3DFull;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norvero.Carrom3DFull.GameServer.GameServerClient;
import com.norvero.Carrom3DFull.Settings.ChatRow;
import com.norvero.Carrom3DFull.Settings.GenericRowAdapter;

/**
 * The network board's chat, opened from the game screen's chat icon. It closes when the board's
 * client, its virtual board or the chat permission is gone.
 */
public class ChatActivity extends Activity
{
	private ListView lvChat;
	private EditText txtChatMsg;
	/**
	 * Starting at -1 makes the first Refresh build the list even when there are no messages.
	 */
	private int shownMsgs = -1;
	private Handler handler = new Handler();
	// Messages arrive on the client's worker thread; the list is refreshed twice a second.
	private Runnable refresh = new Runnable()
	{
		public void run()
		{
			Refresh();
			handler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		lvChat = (ListView) findViewById(R.id.ListView01);
		txtChatMsg = (EditText) findViewById(R.id.txtChatMsg);

		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String msg = txtChatMsg.getText().toString().trim();
				GameServerClient client = Client();
				// Blank input is neither sent nor cleared. If chat is no longer allowed, the
				// message stays in the box.
				if (client != null && msg.length() > 0)
				{
					client.SendChatMsg(msg);
					txtChatMsg.setText("");
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs at once so the list fills without waiting; after that it posts itself every 500 ms.
		refresh.run();
	}

	@Override
	protected void onPause()
	{
		// Removing the callback stops polling while the activity is not in front; onResume starts
		// it again.
		handler.removeCallbacks(refresh);
		super.onPause();
	}

	/** The client while chat is allowed on its board, else null. */
	private GameServerClient Client()
	{
		GameServerClient client = GameBoard.gsvrClient;
		if (client == null || client.virtualBoard == null || client.virtualBoard.allowChat == 0)
			return null;
		return client;
	}

	private void Refresh()
	{
		GameServerClient client = Client();
		if (client == null)
		{
			finish();
			return;
		}
		// Everything shown here counts as seen, so the chat icon stops flashing.
		client.chatIconFlashCnt = client.chatMsgCount;

		GameServerClient.ChatMsg[] msgs = client.GetChatMsgs();
		// Only the count is compared, so the list is rebuilt only when a message is added or
		// removed.
		if (msgs.length == shownMsgs)
			return;
		shownMsgs = msgs.length;
		Object[] rows = new Object[msgs.length];
		for (int i = 0; i < msgs.length; i++)
		{
			// fromID indexes the board's players to find the sender's name.
			ChatRow row = new ChatRow(client.virtualBoard.players[msgs[i].fromID].name, msgs[i].msg);
			row.fromID = msgs[i].fromID;
			rows[i] = row;
		}
		lvChat.setAdapter(new GenericRowAdapter(this, rows, null));
		// Scrolls to the newest message.
		lvChat.setSelection(rows.length - 1);
	}
}
