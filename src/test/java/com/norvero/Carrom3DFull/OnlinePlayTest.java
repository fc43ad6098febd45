/*
 * Plays online pool through a GameServerStandIn on a free local port, with the app as one device
 * and the test's GameServerClient, remote, as the other. Server replies arrive on real threads in
 * real time, so until() alternates short sleeps with drawn frames for up to 10 s. Game, selection
 * and settings state is static and outlives each activity; setUp and tearDown end any running
 * game, close clients and restore those statics, so tests do not see each other's boards or
 * choices.
 */
package com.norvero.Carrom3DFull;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvero.Carrom3DFull.GameBoard.GameState;
import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.GameSelection.JoinNetwork;
import com.norvero.Carrom3DFull.GameServer.GameServerClient;
import com.norvero.Carrom3DFull.GameServer.GameServerClient.BoardStatus;
import com.norvero.Carrom3DFull.Help.ChatTerms;
import com.norvero.Carrom3DFull.Settings.GameServerSettings;
import com.norvero.Carrom3DFull.Settings.Settings;
import com.norvero.gameserver.GameServerStandIn;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Online play through the game server stand-in. The app is one device; the other device is a
 * GameServerClient that the test drives as that device's game would, or the app plays each side
 * in turn against the same server.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePlayTest
{
	/**
	 * Both defaults are read once when the class loads, so tearDown can restore them after tests
	 * change them.
	 */
	static final String defaultURL = Settings.gameServerURL;
	static final int defaultPoll = Settings.pollInterval;
	/** An 8-ball rack: 'A' + ball in row order, the 8 in the middle. */
	static final String RACK = "BCDEIFGHJKLMNOP";
	GameServerStandIn server;
	GameServerClient remote;

	@Before
	public void setUp() throws Exception
	{
		// Ends anything an earlier test left running before this test's server starts.
		endGame();
		server = new GameServerStandIn(null);
		Settings.gameServerURL = "http://127.0.0.1:" + server.start(0) + "/";
	}

	@After
	public void tearDown()
	{
		// The game and its client are ended before remote and the server are closed. The opponent
		// goes back to 콤퓨터 and the bankroll to 0.
		endGame();
		if (remote != null)
			remote.Close(true);
		server.stop();
		Settings.gameServerURL = defaultURL;
		Settings.pollInterval = defaultPoll;
		Settings.trialExpired = false;
		Settings.eOnlineChat = Settings.OnlineChat.Disable;
		GameSelection.opponent = GameSelection.Opponent.콤퓨터;
		GameSelection.joinPvt = false;
		GameSelection.yourName = GameSelection.privateBoardId = null;
		GameSelection.cashPoolUS8 = 0;
	}

	/** No game screen runs (waits draw no frames of an earlier one) and its server client is closed. */
	static void endGame()
	{
		// With no renderer, until() draws no frames, so a game screen that has ended is not
		// driven.
		GLView.renderer = null;
		if (GameBoard.gsvrClient != null)
			GameBoard.gsvrClient.Close(true);
		GameBoard.gsvrClient = null;
	}

	/** Draws frames (while a game screen runs) until c holds; up to 10 s, as the server answers in real time. */
	static boolean until(BooleanSupplier c) throws Exception
	{
		// Checks every 2 ms and draws one frame per pass while a game runs, since the game handles
		// server replies in its frames. It returns false instead of failing, and callers assert on
		// the result.
		for (long end = System.currentTimeMillis() + 10000; !c.getAsBoolean(); Thread.sleep(2))
		{
			if (System.currentTimeMillis() > end)
				return false;
			if (GLView.renderer != null)
				GLDriver.frames(1);
		}
		return true;
	}

	/** The other device joins board (or opens it) and waits for the server's answer. */
	GameServerClient join(String board, String name, String rack) throws Exception
	{
		final GameServerClient c = new GameServerClient(20);
		c.JoinVirtualBoard(board, "Pool8BallV9", name, rack);
		// Returns once the server's first answer has given the client a board.
		assertTrue(until(() -> c.virtualBoard != null));
		return c;
	}

	/** Pool, 8-ball, regular table, online: accepts the chat terms (chat off), then joins board ("" public). */
	static Intent online(String name, String board)
	{
		// The rows 0, 0, 2 choose pool, 8-ball, the regular table and the third opponent row,
		// which opens JoinNetwork.
		JoinNetwork join = Robolectric.buildActivity(JoinNetwork.class, GameScreen.viaMenus(R.id.pool, 0, 0, 2)).setup().get();
		// JoinNetwork first starts ChatTerms, which must be accepted before its join buttons are
		// used.
		ChatTerms terms = Robolectric.buildActivity(ChatTerms.class, shadowOf(join).getNextStartedActivity()).setup().get();
		terms.findViewById(R.id.BtnAccept).performClick();
		((EditText)join.findViewById(R.id.txtPlayerName)).setText(name);
		((EditText)join.findViewById(R.id.txtBoardName)).setText(board);
		// An empty board name takes the public join; any other name joins or opens that private
		// board.
		join.findViewById(board.isEmpty() ? R.id.btnJoinPub : R.id.btnJoinPvt).performClick();
		return shadowOf(join).getNextStartedActivity();
	}

	/** The app as bob on ann's private board, both present. */
	GameBoard bobJoinsAnn() throws Exception
	{
		// ann opens the private board from the test's client with RACK, so the app, joining second
		// as bob, is player 1.
		remote = join("den", "ann", RACK);
		GameBoard b = GameScreen.start(online("bob", "den"));
		// Both sides must agree: the server shows both present, and the game's wait state shows
		// the opponent joined.
		assertTrue(until(() -> remote.virtualBoard.status == BoardStatus.BothPresent && GameBoard.netWaitState == GameBoard.NetWaitState.OPPONENT_JOINED));
		return b;
	}

	static void tap(GameBoard.HUDObject hud)
	{
		// HUD positions are turned into screen touches: x is the centre from the left, and y is
		// flipped from the HUD's bottom-up ypos. For example, clientHeight 480, ypos 10 and height
		// 40 give y = 480 - 10 - 20 = 450.
		float x = hud.xpos + hud.width / 2, y = GLView.renderer.clientHeight - hud.ypos - hud.height / 2;
		GameScreen.touch(MotionEvent.ACTION_DOWN, x, y);
		GameScreen.touch(MotionEvent.ACTION_UP, x, y);
		GLDriver.frames(2);
	}

	static void click(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the work the click posts before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean toasted(String text)
	{
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
		{
			// Only toasts with a custom view holding TextView01 are searched; plain text toasts
			// never match.
			if (t.getView() != null && ((TextView)t.getView().findViewById(R.id.TextView01)).getText().toString().contains(text))
				return true;
		}
		return false;
	}

	/** Where every ball is, and whether it is in play. */
	static String table(GameBoard b)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.MAXCOINS; i++)
			sb.append(b.aCoins[i].pos.x).append(',').append(b.aCoins[i].pos.y).append(' ').append(b.aCoins[i].eActive).append('\n');
		return sb.toString();
	}

	/** The 8-ball near the head end's corner pocket, for a cue ball in hand at (-150, -50). */
	static void eightByPocket(GameBoard b)
	{
		// Only the 8-ball is moved. A cue ball at (-150, -50) aimed along (-20, -20) passes (-170,
		// -70) on the line to (-190, -90).
		b.aCoins[8].SetPos(-190f, -90f);
	}

	@Test
	public void offlineGameOffersAWaitingBoardAndJoinsIt() throws Exception
	{
		// the game looks for waiting boards every pollInterval ms of its clock
		Settings.pollInterval = 100;
		// ann waits on a public board with RACK before the offline game starts, so the game's
		// polling finds it.
		remote = join("", "ann", RACK);
		GameBoard b = GameScreen.start(GameScreen.viaMenus(R.id.pool, 0, 0, 0));
		// The game starts as self play; network play begins only after the offer is accepted.
		assertFalse(GameBoard.networkPlay);

		assertTrue(until(() -> b.onlineIconDisplayed));
		assertTrue(toasted(GameScreen.activity.getString(R.string.msg_online)));

		tap(b.onlineIconBtn);
		// Tapping the online icon shows the offer, and its positive button joins the waiting
		// board.
		click(DialogInterface.BUTTON_POSITIVE);
		GLDriver.frames(1);
		assertTrue(GameBoard.networkPlay);
		assertEquals(GameSelection.Opponent.Network, GameSelection.opponent);
		assertFalse(b.onlineIconDisplayed);
		// joined ann's board as its second player, with her rack
		assertTrue(until(() -> remote.virtualBoard.status == BoardStatus.BothPresent && RACK.equals(b.rackConfig)));
		// The app joins as player 1 and waits while ann, the network player, is active.
		assertEquals(1, GameBoard.gsvrClient.myPlayerID);
		assertEquals(GameState.eNetworkPlayerActive, b.State);
	}

	@Test
	public void twoDevicesPlayOneBoardToItsEnd() throws Exception
	{
		// Ann's device: she opens a public board and waits.
		GameBoard a = GameScreen.start(online("ann", ""));
		// ann's game opens a public board and waits, showing the waiting text.
		assertTrue(until(() -> toasted("Waiting for an opponent")));
		assertEquals("Waiting for a network opponent...", ((TextView)GameScreen.activity.findViewById(R.id.TextView01)).getText().toString());
		// chat kept to private boards shows no chat icon on this public one
		Settings.eOnlineChat = Settings.OnlineChat.Private;
		// Two frames let the game read the changed chat setting before the tap.
		GLDriver.frames(2);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// Queued activity starts are drained, so the check after the tap sees only what the tap
		// itself started.
		while (shadowOf(GameScreen.activity).getNextStartedActivity() != null)
			;
		tap(a.chatIcon);
		// The tap shows no new alert and starts no chat screen.
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(GameScreen.activity).getNextStartedActivity());
		Settings.eOnlineChat = Settings.OnlineChat.Disable;
		// The table as racked, kept to compare with the second half's table.
		String racked = table(a);

		// Bob's device joins it and gets her rack; she opens.
		remote = join("", "bob", "");
		// bob joins second as player 1 and receives ann's rack.
		assertEquals(1, remote.myPlayerID);
		assertEquals(a.rackConfig, remote.virtualBoard.rackConfig);
		assertTrue(until(() -> a.State == GameState.ePositionStriker));
		assertTrue(toasted("bob has joined"));

		// She places the cue ball and aims: bob's device gets the aim.
		GameScreen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// These keys place the cue ball and aim. The aim sent matches the game's: strokeDir is
		// strokePt minus the cue ball's position.
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_DOWN);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(until(() -> remote.virtualBoard.status == BoardStatus.Positioning && remote.virtualBoard.strikerPos.y == a.aCoins[0].pos.y
			&& remote.virtualBoard.strokeDir.x == a.strokePt.x - a.aCoins[0].pos.x && remote.virtualBoard.strokeDir.y == a.strokePt.y - a.aCoins[0].pos.y));
		// A y of 4 and power 1 are what these key presses produce.
		assertEquals(4f, remote.virtualBoard.strikerPos.y, 0);
		assertEquals(1f, remote.virtualBoard.strokePower, 0);
		assertTrue(remote.virtualBoard.strokeDir.x > 20);

		// A soft break: no ball reaches four cushions, a foul, so the turn passes to bob.
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// The same key now shoots, and bob's client sees the stroke.
		assertTrue(until(() -> remote.virtualBoard.status == BoardStatus.StrokeShot));
		// ann's break as the server stored it, sent again later from remote to the app as bob.
		final GameServerClient.VirtualBoard brk = remote.virtualBoard;
		assertTrue(until(() -> a.State == GameState.eNetworkPlayerActive));
		assertEquals(1, a.nCurPlayer);
		// The table after the break, kept to compare with the replay.
		String broken = table(a);
		// ann's game reports its own completion. Once bob's client reports too, the board goes
		// back to BothPresent with player 1 to shoot and strokeCount 1.
		remote.StrokeCompleted();
		assertTrue(until(() -> remote.virtualBoard.status == BoardStatus.BothPresent));
		assertEquals(1, remote.virtualBoard.curPlayerID);
		assertEquals(1, remote.virtualBoard.strokeCount);

		// Bob, ball in hand, sinks the 8-ball on the open table and so loses: her device replays it.
		eightByPocket(a);
		// The cue goes from (-150, -50) along (-20, -20), toward the 8-ball placed at (-190, -90),
		// with the break's spin.
		remote.PositionAndShootStriker(-150f, -50f, -20f, -20f, 0f, 1f, brk.cueSpin, 0, true);
		assertTrue(until(() -> a.State == GameState.eAwaitingUserInput));
		// The 8 is down, ann's team has one frame won, and the game-over alert is showing.
		assertEquals(Coin.Status.Inactive, a.aCoins[8].eActive);
		assertEquals(1, a.arrTeams[a.arrPlayers[0].nTeamIdx].framesWon);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// ann's final table, kept to compare with bob's replay of the same shot.
		String ended = table(a);
		// ann's device is closed before the app plays bob's side.
		GameScreen.activity.finish();
		GameScreen.controller.pause().stop().destroy();
		remote.Close(true);

		// Bob's device: the app joins ann's private board by name and gets her rack.
		remote = join("den", "ann", a.rackConfig);
		// The app, as bob, joins den, where remote as ann holds the same rack, so the tables must
		// start equal.
		GameBoard b = GameScreen.start(online("bob", "den"));
		assertTrue(until(() -> GameBoard.netWaitState == GameBoard.NetWaitState.OPPONENT_JOINED));
		assertEquals(1, GameBoard.gsvrClient.myPlayerID);
		assertEquals(racked, table(b));

		// Her aim shows on his table, her break replays to the same result and the turn passes to him.
		remote.PositionAndShootStriker(brk.strikerPos.x, brk.strikerPos.y, brk.strokeDir.x, brk.strokeDir.y, brk.openingAngleOffset, 1f, brk.cueSpin, brk.calledObjects, false);
		assertTrue(until(() -> b.bStroke));
		assertEquals(brk.strikerPos.x + brk.strokeDir.x, b.strokePt.x, 0);
		assertEquals(brk.strikerPos.y + brk.strokeDir.y, b.strokePt.y, 0);
		// Sent again with true, the shot is replayed with the same values. It must leave the same
		// table as ann's break and pass the turn to player 1.
		remote.PositionAndShootStriker(brk.strikerPos.x, brk.strikerPos.y, brk.strokeDir.x, brk.strokeDir.y, brk.openingAngleOffset, brk.strokePower, brk.cueSpin, brk.calledObjects, true);
		assertTrue(until(() -> GameBoard.gsvrClient.runningStrokeCount == 0 && b.State == GameState.eNetworkPlayerActive));
		assertEquals(broken, table(b));
		assertEquals(1, b.nCurPlayer);
		remote.StrokeCompleted();
		assertTrue(until(() -> remote.virtualBoard.HasStrokeCompletedForAll()));
		// The turn passes only after remote completes the stroke and asks for player 1, which puts
		// bob's game back to positioning.
		remote.SetNextPlayer(1);
		assertTrue(until(() -> b.State == GameState.ePositionStriker));

		// He plays the same shot: ann's device gets it, and the game ends the same way.
		eightByPocket(b);
		// The cue ball is set in play where bob's shot in the first half started.
		b.aCoins[0].SetPos(-150f, -50f);
		b.aCoins[0].SetActive(Coin.Status.Active);
		// Center moves on to the shooting state. strokePt (-170, -70) then gives a direction of
		// (-20, -20) from (-150, -50), and the period key shoots.
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(GameState.eShootStriker, b.State);
		b.strokePt.x = -170f;
		b.strokePt.y = -70f;
		GameScreen.key(KeyEvent.KEYCODE_PERIOD);
		assertTrue(until(() -> remote.virtualBoard.status == BoardStatus.StrokeShot));
		assertEquals(-20f, remote.virtualBoard.strokeDir.x, 0);
		assertEquals(-50f, remote.virtualBoard.strikerPos.y, 0);
		assertTrue(until(() -> b.State == GameState.eAwaitingUserInput));
		// Bob's game ends with the same table and frame count as ann's.
		assertEquals(ended, table(b));
		assertEquals(1, b.arrTeams[b.arrPlayers[0].nTeamIdx].framesWon);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void chatNeedsBothPlayersToAllowIt() throws Exception
	{
		GameBoard b = bobJoinsAnn();
		// bob allows chat in the Game Server settings during the game
		ActivityController<GameServerSettings> settings = Robolectric.buildActivity(GameServerSettings.class).setup();
		ListView rows = settings.get().getListView();
		shadowOf(rows).populateItems();
		shadowOf(rows).performItemClick(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		settings.pause();
		assertEquals(Settings.OnlineChat.All, Settings.eOnlineChat);
		// Two frames let the game read the new setting.
		GLDriver.frames(2);

		// ann has not allowed it: the game says so
		while (shadowOf(GameScreen.activity).getNextStartedActivity() != null)
			;
		// ann has not allowed chat, so the tap shows an alert and no chat screen starts.
		tap(b.chatIcon);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(GameScreen.activity).getNextStartedActivity());

		// Once ann enables chat, her message reaches bob's game as a toast.
		remote.EnableChat(true);
		assertTrue(until(() -> remote.virtualBoard.allowChat == 1));
		remote.SendChatMsg("hi bob");
		assertTrue(until(() -> toasted("hi bob")));

		// Now the tap starts ChatActivity, which lists ann's one message under her name.
		tap(b.chatIcon);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(GameScreen.activity).getNextStartedActivity()).setup().get();
		ListView lv = (ListView)chat.findViewById(R.id.ListView01);
		shadowOf(lv).populateItems();
		assertEquals(1, lv.getCount());
		assertEquals("ann", ((TextView)lv.getChildAt(0).findViewById(R.id.fromText)).getText().toString());
		assertEquals("hi bob", ((TextView)lv.getChildAt(0).findViewById(R.id.msgText)).getText().toString());

		((EditText)chat.findViewById(R.id.txtChatMsg)).setText("hello ann");
		// A message sent from the app reaches ann's client with fromID 1, bob's player id.
		chat.findViewById(R.id.btnSend).performClick();
		assertTrue(until(() -> remote.chatMsgCount == 1));
		assertEquals("hello ann", remote.GetLastChatMsg().msg);
		assertEquals(1, remote.GetLastChatMsg().fromID);
	}

	@Test
	public void leavingCostsTheBankrollAndAbandonsTheBoard() throws Exception
	{
		GameBoard b = bobJoinsAnn();
		// 40 up in this game: leaving forfeits it and 100 more
		b.arrTeams[b.arrPlayers[1].nTeamIdx].inGameCash = 40;
		// Only the press is dispatched; the confirmation already shows on it.
		GameScreen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(-140, GameSelection.cashPoolUS8);
		assertTrue(GameScreen.activity.isFinishing());

		GameScreen.controller.pause().stop().destroy();
		// remote sees the board abandoned once the game activity is destroyed.
		assertTrue(until(() -> remote.virtualBoard.status == BoardStatus.BoardAbandoned));
	}

	@Test
	public void opponentLeavingIsAnnouncedAndPaysTheOneWhoStays() throws Exception
	{
		GameBoard b = bobJoinsAnn();
		// Although bob's team is 30 down in this game, the bankroll after ann leaves is 100.
		b.arrTeams[b.arrPlayers[0].nTeamIdx].inGameCash = -30;
		remote.Close();
		// The game drops network play, falls back to self play and stays in positioning.
		assertTrue(until(() -> !GameBoard.networkPlay));
		assertEquals(100, GameSelection.cashPoolUS8);
		assertEquals(GameSelection.Opponent.Self, GameSelection.opponent);
		assertEquals(GameState.ePositionStriker, b.State);

		// the board-abandoned alert: its negative button ends the game screen
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The negative button of the abandoned-board alert finishes the game screen.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(GameScreen.activity.isFinishing());
	}

	@Test
	public void liteVersionRefusesOnlinePlay() throws Exception
	{
		Settings.pollInterval = 100;
		remote = join("", "ann", RACK);
		GameBoard b = GameScreen.start(GameScreen.viaMenus(R.id.pool, 0, 0, 0));
		assertTrue(until(() -> b.onlineIconDisplayed));
		tap(b.onlineIconBtn);

		// a Lite build whose trial is over: the offer's join is refused and the polling stops
		Settings.trialExpired = true;
		// trialExpired is set before the offer is accepted. The join is refused: there is no
		// client, the icon is hidden and ann's board is still waiting.
		click(DialogInterface.BUTTON_POSITIVE);
		GLDriver.frames(2);
		assertFalse(GameBoard.networkPlay);
		assertNull(GameBoard.gsvrClient);
		assertFalse(b.onlineIconDisplayed);
		assertEquals(BoardStatus.Waiting, remote.virtualBoard.status);
	}
}
