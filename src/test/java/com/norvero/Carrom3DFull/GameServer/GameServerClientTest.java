/*
 * Runs real GameServerClient instances against a GameServerStandIn on a free local port, with
 * Settings.gameServerURL pointed at it. The clients talk to the server on their own threads, so
 * every check polls with waitFor for up to 5 s instead of reading results straight after a call.
 * Clients and the server are kept in fields so that tearDown can close them all and restore the
 * static URL, whether a test passed or failed.
 */
package com.norvero.Carrom3DFull.GameServer;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

import com.norvero.Carrom3DFull.GameServer.GameServerClient.BoardStatus;
import com.norvero.Carrom3DFull.GameServer.GameServerClient.SyncState;
import com.norvero.Carrom3DFull.Settings.Settings;
import com.norvero.gameserver.GameServerStandIn;

/** Two clients playing one board through the game server stand-in. */
public class GameServerClientTest
{
	/**
	 * Read once when the class loads, so tearDown always restores the URL from before any test
	 * changed it.
	 */
	private static final String defaultURL = Settings.gameServerURL;
	private GameServerStandIn server;
	private final ArrayList<GameServerClient> clients = new ArrayList<GameServerClient>();

	@After
	public void tearDown()
	{
		// Every client is closed, including ones that failed to join or were already closed by the
		// test.
		for (GameServerClient c : clients)
			c.Close(true);
		if (server != null)
			server.stop();
		Settings.gameServerURL = defaultURL;
	}

	private int startServer(String version) throws Exception
	{
		server = new GameServerStandIn(version);
		// Port 0 lets the server pick a free port. The port is returned so a test can restart a
		// server on the same one without changing the URL.
		int port = server.start(0);
		Settings.gameServerURL = "http://127.0.0.1:" + port + "/";
		return port;
	}

	private GameServerClient join(String boardId, String name, String rack) throws Exception
	{
		final GameServerClient c = new GameServerClient(20);
		clients.add(c);
		c.JoinVirtualBoard(boardId, "Pool8BallV9", name, rack);
		// Joining runs in the background; this waits until syncState leaves Joining, whether it
		// ended in Joined or FailedToJoin.
		waitFor(new Callable<Boolean>() { public Boolean call() { return c.syncState != SyncState.Joining; } });
		return c;
	}

	private static void waitFor(Callable<Boolean> cond) throws Exception
	{
		// Checks every 5 ms and fails the test once 5 s pass without the condition holding.
		for (long end = System.currentTimeMillis() + 5000; !cond.call(); Thread.sleep(5))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	private static void waitForStatus(final GameServerClient c, final BoardStatus s) throws Exception
	{
		waitFor(new Callable<Boolean>() { public Boolean call() { return c.virtualBoard.status == s; } });
	}

	/** a and b on one public board, a to shoot first. */
	private GameServerClient[] pair() throws Exception
	{
		startServer(null);
		// ann joins first, so she creates the board as player 0 with her rack; bob's empty rack
		// lets him take hers.
		GameServerClient a = join("", "ann", "ABCDEFGHIJKLMNO"), b = join("", "bob", "");
		// bob's join returns once he is in, but ann learns of him only on a later poll, so her
		// view is waited for too.
		waitForStatus(a, BoardStatus.BothPresent);
		return new GameServerClient[] { a, b };
	}

	// Joining

	@Test
	public void creatorWaitsUntilAPublicJoinerArrives() throws Exception
	{
		startServer(null);
		// This client never joins a board and only counts the boards on offer.
		final GameServerClient idle = new GameServerClient(0);
		clients.add(idle);
		GameServerClient a = join("", "ann", "ABCDEFGHIJKLMNO");
		// The creator is player 0 and has no running stroke yet (-1) while she waits alone.
		assertEquals(0, a.myPlayerID);
		assertEquals(-1, a.runningStrokeCount);
		assertEquals(BoardStatus.Waiting, a.virtualBoard.status);
		assertEquals("ann", a.virtualBoard.players[0].name);

		idle.PeekAvailableBoards("Pool8BallV9");
		// With ann waiting alone, exactly one public board is on offer.
		waitFor(new Callable<Boolean>() { public Boolean call() { return idle.boardsAvailable == 1; } });

		GameServerClient b = join("", "bob", "ZZZ");
		assertEquals(SyncState.Joined, b.syncState);
		assertEquals(1, b.myPlayerID);
		assertEquals(BoardStatus.BothPresent, b.virtualBoard.status);
		assertEquals("ann", b.virtualBoard.players[0].name);
		// The joiner sees the creator's name, version and rack exactly as the server holds them,
		// and ann is to shoot first.
		assertEquals("A", b.virtualBoard.players[0].version);
		assertEquals("ABCDEFGHIJKLMNO", b.virtualBoard.rackConfig);
		assertEquals(0, b.virtualBoard.curPlayerID);
		assertEquals(36000.0f, b.virtualBoard.openingAngleOffset, 0);
		waitForStatus(a, BoardStatus.BothPresent);
		assertEquals("bob", a.virtualBoard.players[1].name);

		idle.PeekAvailableBoards("Pool8BallV9");
		// A board with both players is no longer offered, so the count drops to 0.
		waitFor(new Callable<Boolean>() { public Boolean call() { return idle.boardsAvailable == 0; } });
	}

	@Test
	public void privateBoardIsJoinedByNameOnlyAndHoldsTwo() throws Exception
	{
		startServer(null);
		GameServerClient a = join("den", "ann", "");
		// A public join never lands on the private board: pat opens a new public board and waits
		// alone.
		GameServerClient pub = join("", "pat", "");
		assertEquals(BoardStatus.Waiting, pub.virtualBoard.status);
		GameServerClient b = join("den", "bob", "");
		assertEquals(1, b.myPlayerID);
		assertEquals("ann", b.virtualBoard.players[0].name);
		waitForStatus(a, BoardStatus.BothPresent);

		// A third join of the full private board fails and leaves myPlayerID at -1.
		GameServerClient c = join("den", "cid", "");
		assertEquals(SyncState.FailedToJoin, c.syncState);
		assertEquals(-1, c.myPlayerID);
	}

	@Test
	public void joinFailsWithNoServerAndIsRetriedOnALaterCall() throws Exception
	{
		int port = startServer(null);
		// Stopping the server before the join makes it fail, and no board is kept.
		server.stop();
		final GameServerClient a = join("", "ann", "");
		assertEquals(SyncState.FailedToJoin, a.syncState);
		assertNull(a.virtualBoard);

		server = new GameServerStandIn(null);
		// Restarted on the same port, so the unchanged URL reaches it again.
		server.start(port);
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Join is called again on each poll until one succeeds, which shows that a failed
				// client can join later.
				a.JoinVirtualBoard("", "Pool8BallV9", "ann", "");
				return a.syncState == SyncState.Joined;
			}
		});
		assertEquals(BoardStatus.Waiting, a.virtualBoard.status);
	}

	// Strokes

	@Test
	public void aimAndShotReachTheOpponentAsSent() throws Exception
	{
		GameServerClient[] p = pair();
		final GameServerClient a = p[0], b = p[1];
		a.ArrangeForOpeningShot(12.5f);
		// The last argument false sends the aim without shooting, so b sees Positioning. Values
		// such as -3.3333333 and 1e-7 are compared with a delta of 0, so they must arrive bit for
		// bit.
		a.PositionAndShootStriker(0.1f, -3.3333333f, 1e-7f, 2f, 12.5f, 1f, (3 << 16) | 7, 5, false);
		waitForStatus(b, BoardStatus.Positioning);
		assertEquals(0.1f, b.virtualBoard.strikerPos.x, 0);
		assertEquals(-3.3333333f, b.virtualBoard.strikerPos.y, 0);
		assertEquals(1e-7f, b.virtualBoard.strokeDir.x, 0);
		assertEquals(12.5f, b.virtualBoard.openingAngleOffset, 0);
		assertEquals((3 << 16) | 7, b.virtualBoard.cueSpin);
		assertEquals(5, b.virtualBoard.calledObjects);

		a.SetCalledObjects(9);
		// The last argument true shoots, so b sees StrokeShot. Power -1 and the called objects 9
		// arrive unchanged, and strokeCount stays 0 until the turn passes.
		a.PositionAndShootStriker(0.25f, 1f, -1f, 0.5f, 12.5f, -1f, 0, 9, true);
		waitForStatus(b, BoardStatus.StrokeShot);
		assertEquals(-1f, b.virtualBoard.strokePower, 0);
		assertEquals(9, b.virtualBoard.calledObjects);
		assertEquals(0, b.virtualBoard.strokeCount);
	}

	@Test
	public void onlyTheCurrentPlayerMovesTheStriker() throws Exception
	{
		GameServerClient[] p = pair();
		GameServerClient b = p[1];
		// b is not the player to shoot. The request is handled, but the board stays BothPresent.
		b.PositionAndShootStriker(5f, 5f, 0f, 0f, 0f, 1f, 0, 0, true);
		waitFor(okToSend(b));
		assertEquals(BoardStatus.BothPresent, b.virtualBoard.status);
	}

	@Test
	public void nextPlayerFollowsOnceBothCompletedTheStroke() throws Exception
	{
		GameServerClient[] p = pair();
		final GameServerClient a = p[0], b = p[1];
		a.PositionAndShootStriker(0f, 0f, 1f, 0f, 0f, 1f, 0, 0, true);
		waitForStatus(b, BoardStatus.StrokeShot);

		a.StrokeCompleted();
		// Only ann has completed the stroke, so asking for the next player leaves the board in
		// StrokeShot.
		a.SetNextPlayer(1);
		waitFor(okToSend(a));
		assertFalse(a.virtualBoard.HasStrokeCompletedForAll());
		assertEquals(BoardStatus.StrokeShot, a.virtualBoard.status);

		b.StrokeCompleted();
		waitFor(new Callable<Boolean>() { public Boolean call() { return a.virtualBoard.HasStrokeCompletedForAll(); } });
		// Once both have completed, the same request passes the turn: player 1 is to shoot,
		// strokeCount is 1 and ann's completion flag is cleared.
		a.SetNextPlayer(1);
		waitForStatus(b, BoardStatus.BothPresent);
		assertEquals(1, b.virtualBoard.curPlayerID);
		assertEquals(1, b.virtualBoard.strokeCount);
		assertFalse(b.virtualBoard.players[0].strokeCompleted);
	}

	@Test
	public void pausedClientStillSendsActions() throws Exception
	{
		GameServerClient[] p = pair();
		GameServerClient a = p[0], b = p[1];
		// Pausing ann's client thread does not hold back the action she sends next.
		a.PauseThread();
		a.PositionAndShootStriker(1f, 2f, 0f, 0f, 0f, 0f, 0, 0, false);
		waitForStatus(b, BoardStatus.Positioning);
		assertEquals(2f, b.virtualBoard.strikerPos.y, 0);
	}

	private static Callable<Boolean> okToSend(final GameServerClient c)
	{
		// Used to wait until the client can send again, as the sign that its earlier request has
		// been handled.
		return new Callable<Boolean>() { public Boolean call() { return c.okToSendRequest(); } };
	}

	// Chat

	@Test
	public void chatNeedsBothPlayersAndCountsIncomingOnly() throws Exception
	{
		GameServerClient[] p = pair();
		final GameServerClient a = p[0], b = p[1];
		a.EnableChat(true);
		// While only ann has enabled chat, allowChat stays 0.
		a.SendChatMsg("lost");
		waitFor(okToSend(a));
		assertEquals(0, a.virtualBoard.allowChat);

		b.EnableChat(true);
		waitFor(new Callable<Boolean>() { public Boolean call() { return a.virtualBoard.allowChat == 1; } });
		// A comma and a newline in the text reach bob unchanged, from player 0.
		a.SendChatMsg("hi, bob\nready?");
		waitFor(new Callable<Boolean>() { public Boolean call() { return b.chatMsgCount == 1; } });
		assertEquals("hi, bob\nready?", b.GetLastChatMsg().msg);
		assertEquals(0, b.GetLastChatMsg().fromID);

		// The sender's own message joins her list but not her count, so GetLastChatMsg stays null;
		// only incoming messages are counted.
		waitFor(new Callable<Boolean>() { public Boolean call() { return a.GetChatMsgs().length == 1; } });
		assertEquals(0, a.chatMsgCount);
		assertNull(a.GetLastChatMsg());
	}

	// Leaving

	@Test
	public void leavingAbandonsTheBoard() throws Exception
	{
		GameServerClient[] p = pair();
		GameServerClient a = p[0], b = p[1];
		b.Close();
		// A second Close is allowed. ann then sees the board abandoned, the status with ordinal 7.
		b.Close();
		waitForStatus(a, BoardStatus.BoardAbandoned);
		assertEquals(7, a.virtualBoard.status.ordinal());
		// On an abandoned board a shot changes nothing.
		a.PositionAndShootStriker(0f, 0f, 1f, 0f, 0f, 1f, 0, 0, true);
		waitFor(okToSend(a));
		assertEquals(BoardStatus.BoardAbandoned, a.virtualBoard.status);
	}

	// Version check

	@Test
	public void versionIsTheServersLatestEmptyOrNull() throws Exception
	{
		startServer("1.2.0");
		// The version call completes before it returns; the next line reads its result directly.
		GameServerClient.GetLatestVersion();
		assertEquals("1.2.0", GameServerClient.versionName);
		server.stop();

		startServer(null);
		GameServerClient.GetLatestVersion();
		// A server with no version gives an empty string.
		assertEquals("", GameServerClient.versionName);

		// Nothing listens on port 1, so the failed call leaves versionName null.
		Settings.gameServerURL = "http://127.0.0.1:1/";
		GameServerClient.GetLatestVersion();
		assertNull(GameServerClient.versionName);
	}
}
