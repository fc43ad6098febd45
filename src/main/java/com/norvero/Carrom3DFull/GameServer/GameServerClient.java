/*
 * Keeps one game-server session. Public calls append String[] requests to a locked queue; the
 * single daemon worker in Work takes them one at a time, and Send posts each one and parses the
 * key=value answer. Send adds the type, board and player fields to board commands, and to every
 * request the count of chat messages already held. Parse turns each answer into a fresh
 * VirtualBoard, published through the volatile virtualBoard; a join also records boardId,
 * boardType and myPlayerID. pendingActions and lastActionTime let callers throttle with
 * okToSendRequest, and Close queues leave and ends the worker once the queue drains.
 */
package com.norvero.Carrom3DFull.GameServer;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import com.norvero.Carrom3DFull.Vector2f;
import com.norvero.Carrom3DFull.Settings.Settings;

/**
 * Client of the game server at Settings.gameServerURL, spoken to over HTTP through
 * HttpClientFactory.
 *
 * Callers run on the GL thread, the UI thread and plain threads, so the public methods only queue
 * requests and never wait for the network: one worker thread sends them in order and, while joined
 * and not paused, polls the board's state every threadPollingInterval ms. Every answer builds a new
 * VirtualBoard, so a reader holding virtualBoard always sees one whole answer.
 *
 * Requests are POSTs of form fields to Settings.gameServerURL + a command (join, state, position,
 * arrange, called, completed, next, chatallow, chat, leave, peek); answers are key=value lines with
 * URL-encoded values. Numbers travel as the strings Float.toString and Integer.toString give, so
 * both players parse identical floats.
 */
public class GameServerClient
{
	/** The latest version the server offers: null or "" when it gave none. */
	public static String versionName = null;

	/**
	 * Asks the server for the latest version and keeps it in versionName. Blocks: callers run it
	 * off the UI thread.
	 */
	public static void GetLatestVersion()
	{
		// Cleared first so a failed or non-200 request leaves null. The body is read before the
		// status check, so the response is consumed either way.
		versionName = null;
		try
		{
			HttpResponse response = HttpClientFactory.getThreadSafeClient().execute(new HttpGet(Settings.gameServerURL + "version"));
			String body = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				versionName = body;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * NotJoined until JoinVirtualBoard, Joining while the join is queued or in flight, then Joined
	 * or FailedToJoin as Send sets it.
	 */
	public static enum SyncState
	{
		NotJoined,
		Joining,
		FailedToJoin,
		Joined
	}

	/**
	 * The order is fixed: GameBoard switches on ordinal() (0 and 7 abandoned, 1 waiting, 2 both
	 * present, 4 positioning or aiming, 5 stroke shot). 3 and 6 keep their places; the server does
	 * not answer them.
	 */
	public static enum BoardStatus
	{
		Unknown,
		Waiting,
		BothPresent,
		Reserved3,
		Positioning,
		StrokeShot,
		Reserved6,
		BoardAbandoned
	}

	public static class Player
	{
		public String name = "";
		/** "A" Android, "I" iOS. */
		public String version = "";
		/**
		 * From the answer's done0 or done1 field, "1" meaning true.
		 */
		public boolean strokeCompleted;
	}

	public static class ChatMsg
	{
		/**
		 * 0 or 1; compared with myPlayerID to tell the opponent's messages from this player's.
		 */
		public int fromID;
		public String msg;
	}

	/** One server answer about the joined board. Never changed after the worker publishes it. */
	public static class VirtualBoard
	{
		/**
		 * Indexed by player ID; Parse fills in both entries' fields.
		 */
		public Player[] players = new Player[] { new Player(), new Player() };
		public BoardStatus status = BoardStatus.Unknown;
		public int curPlayerID;
		public int strokeCount;
		/** 36000 until the opener arranges the opening shot. */
		public float openingAngleOffset = 36000.0f;
		public Vector2f strikerPos = new Vector2f();
		public Vector2f strokeDir = new Vector2f();
		/** >0 aiming with the cue shown, 0 positioning; for a shot 1, or -1 when the shot clock ran out. */
		public float strokePower;
		/** tilt << 16 | spin */
		public int cueSpin;
		public int calledObjects;
		public String rackConfig = "";
		/** 0: chat not allowed (both players must enable it). */
		public int allowChat;

		/**
		 * A board that Parse left at Unknown has both flags false, so this returns false for it.
		 */
		public boolean HasStrokeCompletedForAll()
		{
			for (Player p : players)
			{
				if (!p.strokeCompleted)
					return false;
			}
			return true;
		}
	}

	/** -1 until joined; 0 the board's creator, 1 the one who joined. */
	public volatile int myPlayerID = -1;
	/**
	 * Replaced whole, never changed in place. It stays null until a join answer parses, because
	 * board requests return early while myPlayerID < 0.
	 */
	public volatile VirtualBoard virtualBoard = null;
	public volatile SyncState syncState = SyncState.NotJoined;
	/** Public boards waiting for an opponent, as of the last peek. */
	public volatile int boardsAvailable = 0;
	/** 0: no state polling. */
	public volatile int threadPollingInterval;
	/** The caller's count of replayed strokes; set to -1 on join. */
	public volatile int runningStrokeCount = 0;
	/** Messages received from the opponent. */
	public volatile int chatMsgCount = 0;
	public volatile int chatToastCnt = 0;
	public volatile int chatIconFlashCnt = 0;

	/**
	 * Half of Long.MIN_VALUE so that now - NEVER stays positive without overflowing. The first
	 * okToSendRequest and okToPollOnlinePlayers checks therefore pass; with MIN_VALUE itself the
	 * subtraction would wrap negative.
	 */
	private static final long NEVER = Long.MIN_VALUE / 2;

	/** Each entry: the command, then field names and values. */
	private final LinkedList<String[]> queue = new LinkedList<String[]>();
	/**
	 * Grows for the whole session under its own lock; its size goes out with every request.
	 */
	private final ArrayList<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
	private final Thread worker;
	private volatile boolean closing, paused, peekPending;
	// Changed under the queue's lock.
	private volatile int pendingActions;
	private volatile long lastActionTime = NEVER, lastPeekTime = NEVER;
	// Written by the worker only.
	private String boardId, boardType;

	/**
	 * Starts the worker at once; as a daemon thread it does not keep the process alive.
	 */
	public GameServerClient(int pollMs)
	{
		threadPollingInterval = pollMs;
		worker = new Thread(new Runnable()
		{
			public void run()
			{
				Work();
			}
		}, "GameServerClient");
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Queues the join on the first call; later calls do nothing until it failed, then retry once
	 * threadPollingInterval ms have passed. boardId "" joins any public board of boardType.
	 */
	public void JoinVirtualBoard(String boardId, String boardType, String name, String rack)
	{
		// The join counts as an action, so a retry also needs it finished. With an interval of
		// 2000 and a join queued at t that fails at t + 500, a retry can queue from t + 2000,
		// because lastActionTime marks the queueing.
		if (syncState == SyncState.NotJoined || (syncState == SyncState.FailedToJoin && okToSendRequest(threadPollingInterval)))
		{
			syncState = SyncState.Joining;
			// boardType must stay at index 2: Send reads request[2] to remember the type after a
			// successful join.
			QueueAction(new String[] { "join", "type", boardType, "board", boardId, "name", name, "version", "A", "rack", rack });
		}
	}

	public void PositionAndShootStriker(float x, float y, float dx, float dy, float openingAngle, float power, int cueSpinAndTilt, int calledObjects, boolean shoot)
	{
		QueueAction(new String[] { "position", "x", Float.toString(x), "y", Float.toString(y), "dx", Float.toString(dx), "dy", Float.toString(dy),
				"angle", Float.toString(openingAngle), "power", Float.toString(power), "spin", Integer.toString(cueSpinAndTilt),
				"called", Integer.toString(calledObjects), "shoot", shoot ? "1" : "0" });
	}

	public void ArrangeForOpeningShot(float angle)
	{
		QueueAction(new String[] { "arrange", "angle", Float.toString(angle) });
	}

	public void SetCalledObjects(int calledObjects)
	{
		QueueAction(new String[] { "called", "called", Integer.toString(calledObjects) });
	}

	public void StrokeCompleted()
	{
		QueueAction(new String[] { "completed" });
	}

	/** Sent by the shooter's device once every player completed the stroke. */
	public void SetNextPlayer(int playerID)
	{
		QueueAction(new String[] { "next", "next", Integer.toString(playerID) });
	}

	public void EnableChat(boolean enable)
	{
		QueueAction(new String[] { "chatallow", "allow", enable ? "1" : "0" });
	}

	public void SendChatMsg(String msg)
	{
		// Queued as an action, so chat also holds pendingActions until its answer arrives.
		QueueAction(new String[] { "chat", "msg", msg });
	}

	/** The last message from the opponent, or null. */
	public ChatMsg GetLastChatMsg()
	{
		synchronized (chatMsgs)
		{
			// Scans from the newest message back, skipping those whose fromID is this player's.
			for (int i = chatMsgs.size() - 1; i >= 0; i--)
			{
				if (chatMsgs.get(i).fromID != myPlayerID)
					return chatMsgs.get(i);
			}
		}
		return null;
	}

	/** The board's messages from both players, oldest first. */
	public ChatMsg[] GetChatMsgs()
	{
		synchronized (chatMsgs)
		{
			return chatMsgs.toArray(new ChatMsg[chatMsgs.size()]);
		}
	}

	public void PeekAvailableBoards(String boardType)
	{
		// Peeks bypass pendingActions and are throttled by peekPending and lastPeekTime instead.
		// The flag is set before queueing so the worker cannot clear it before it is set.
		peekPending = true;
		lastPeekTime = System.currentTimeMillis();
		Queue(new String[] { "peek", "type", boardType });
	}

	/** True when ms have passed since the last peek and none is in flight. */
	public boolean okToPollOnlinePlayers(int ms)
	{
		return !peekPending && System.currentTimeMillis() - lastPeekTime >= ms;
	}

	public boolean okToSendRequest()
	{
		return okToSendRequest(0);
	}

	/** True when no action is pending and ms have passed since the last one (polling aside). */
	public boolean okToSendRequest(int ms)
	{
		// lastActionTime marks when an action was queued, not when it was answered.
		return pendingActions == 0 && System.currentTimeMillis() - lastActionTime >= ms;
	}

	/** Stops the state polling while pieces move; queued actions still go out. */
	public void PauseThread()
	{
		// With polling off, the worker waits without a timeout until something is queued or
		// notified.
		paused = true;
	}

	public void ResumeThread()
	{
		paused = false;
		// Without this notify, a worker in an untimed wait would not restart polling until the
		// next request.
		NotifyQueue();
	}

	/** Wakes the worker, e.g. after threadPollingInterval changed. */
	public void NotifyQueue()
	{
		synchronized (queue)
		{
			queue.notifyAll();
		}
	}

	public void Close()
	{
		Close(false);
	}

	/**
	 * Leaves the board if joined and ends the worker once the queued requests are out. Safe to
	 * call twice. Returns at once unless wait is set; then it waits up to a second for the worker.
	 */
	public void Close(boolean wait)
	{
		synchronized (queue)
		{
			if (!closing)
			{
				// Added directly, so leave goes out behind earlier requests without counting in
				// pendingActions. Send drops it when the board was never joined.
				queue.add(new String[] { "leave" });
				// Set under the queue lock: QueueAction and Queue then refuse new requests, and
				// the worker returns once the queue is empty.
				closing = true;
				queue.notifyAll();
			}
		}
		// A worker joining itself would only sleep for the full second.
		if (wait && Thread.currentThread() != worker)
		{
			try
			{
				worker.join(1000);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	private void QueueAction(String[] request)
	{
		synchronized (queue)
		{
			if (closing)
				return;
			pendingActions++;
			lastActionTime = System.currentTimeMillis();
			queue.add(request);
			queue.notifyAll();
		}
	}

	private void Queue(String[] request)
	{
		synchronized (queue)
		{
			if (closing)
				return;
			queue.add(request);
			queue.notifyAll();
		}
	}

	private void Work()
	{
		while (true)
		{
			String[] request;
			synchronized (queue)
			{
				// An if, not a while: a timed wait that ends with the queue still empty falls
				// through to a null poll, which means send a state request.
				if (queue.isEmpty() && !closing)
				{
					try
					{
						// The wait is timed only while polling is on, not paused and joined;
						// otherwise the worker sleeps until notified.
						int ms = threadPollingInterval;
						if (ms > 0 && !paused && myPlayerID >= 0)
							queue.wait(ms);
						else
							queue.wait();
					}
					catch (InterruptedException e)
					{
					}
				}
				request = queue.poll();
				// Closing drains every queued request before the worker returns.
				if (request == null && closing)
					return;
			}
			if (request != null)
				Send(request);
			else if (threadPollingInterval > 0 && !paused && myPlayerID >= 0)
				Send(new String[] { "state" });
		}
	}

	private void Send(String[] request)
	{
		String command = request[0];
		boolean join = command.equals("join"), peek = command.equals("peek");
		// Only requests that QueueAction counted decrement pendingActions in finally.
		boolean action = !peek && !command.equals("state") && !command.equals("leave");
		try
		{
			ArrayList<NameValuePair> fields = new ArrayList<NameValuePair>();
			// The pairs after the command; a null value goes as "". An odd trailing element is
			// dropped.
			for (int i = 1; i + 1 < request.length; i += 2)
				fields.add(new BasicNameValuePair(request[i], request[i + 1] == null ? "" : request[i + 1]));
			if (!join && !peek)
			{
				// Board requests need the joined board.
				if (myPlayerID < 0)
					return;
				fields.add(new BasicNameValuePair("type", boardType));
				fields.add(new BasicNameValuePair("board", boardId));
				fields.add(new BasicNameValuePair("player", Integer.toString(myPlayerID)));
			}
			synchronized (chatMsgs)
			{
				fields.add(new BasicNameValuePair("msgs", Integer.toString(chatMsgs.size())));
			}
			HttpPost post = new HttpPost(Settings.gameServerURL + command);
			post.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
			HttpResponse response = HttpClientFactory.getThreadSafeClient().execute(post);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			// A non-200 answer fails a join. For other requests the answer is dropped and
			// virtualBoard keeps its last value.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			{
				if (join)
					syncState = SyncState.FailedToJoin;
				return;
			}

			HashMap<String, String> answer = new HashMap<String, String>();
			ArrayList<ChatMsg> msgs = new ArrayList<ChatMsg>();
			// Lines without '=' are skipped. A later duplicate key overwrites an earlier one,
			// while every msg line is kept in order.
			for (String line : body.split("\n"))
			{
				int eq = line.indexOf('=');
				if (eq < 0)
					continue;
				// Only the value is URL-decoded; the key is used as sent.
				String key = line.substring(0, eq), value = URLDecoder.decode(line.substring(eq + 1), "UTF-8");
				if (key.equals("msg"))
				{
					// from,text
					int comma = value.indexOf(',');
					ChatMsg m = new ChatMsg();
					// A msg value without a comma makes substring throw, and the catch then drops
					// the whole answer.
					m.fromID = Integer.parseInt(value.substring(0, comma));
					m.msg = value.substring(comma + 1);
					msgs.add(m);
				}
				else
					answer.put(key, value);
			}

			if (peek)
			{
				// A peek answer only updates boardsAvailable; any msg lines in it are not stored.
				boardsAvailable = Integer.parseInt(answer.get("boards"));
				return;
			}
			// Parsed before any bookkeeping, so a malformed answer throws before state changes.
			VirtualBoard vb = Parse(answer);
			if (join)
			{
				boardType = request[2];
				boardId = answer.get("board");
				// myPlayerID and virtualBoard are written before syncState becomes Joined. Because
				// these are volatile writes, a reader who sees Joined also sees the board and the
				// ID.
				runningStrokeCount = -1;
				virtualBoard = vb;
				myPlayerID = Integer.parseInt(answer.get("you"));
				syncState = SyncState.Joined;
			}
			else
				virtualBoard = vb;

			// Only the opponent's messages raise chatMsgCount; this player's own are stored but
			// not counted.
			int incoming = 0;
			synchronized (chatMsgs)
			{
				chatMsgs.addAll(msgs);
			}
			for (ChatMsg m : msgs)
			{
				if (m.fromID != myPlayerID)
					incoming++;
			}
			if (incoming > 0)
				chatMsgCount += incoming;
		}
		catch (Exception e)
		{
			// Any exception fails a join; for other requests it leaves all state as it was.
			if (join)
				syncState = SyncState.FailedToJoin;
		}
		finally
		{
			if (action)
			{
				synchronized (queue)
				{
					pendingActions--;
				}
			}
			// Cleared whatever the outcome, so okToPollOnlinePlayers can pass again.
			if (peek)
				peekPending = false;
		}
	}

	private static VirtualBoard Parse(HashMap<String, String> a)
	{
		VirtualBoard vb = new VirtualBoard();
		// valueOf needs the exact constant name. A missing status throws a NullPointerException
		// and an unknown name an IllegalArgumentException; Send catches both.
		vb.status = BoardStatus.valueOf(a.get("status"));
		// Unknown stops here, leaving the defaults, such as openingAngleOffset 36000.
		if (vb.status == BoardStatus.Unknown)
			return vb;
		for (int i = 0; i < 2; i++)
		{
			vb.players[i].name = a.get("name" + i);
			vb.players[i].version = a.get("version" + i);
			// A missing done field throws here and drops the answer.
			vb.players[i].strokeCompleted = a.get("done" + i).equals("1");
		}
		vb.curPlayerID = Integer.parseInt(a.get("cur"));
		vb.strokeCount = Integer.parseInt(a.get("strokes"));
		vb.openingAngleOffset = Float.parseFloat(a.get("angle"));
		vb.strikerPos = new Vector2f(Float.parseFloat(a.get("x")), Float.parseFloat(a.get("y")));
		vb.strokeDir = new Vector2f(Float.parseFloat(a.get("dx")), Float.parseFloat(a.get("dy")));
		vb.strokePower = Float.parseFloat(a.get("power"));
		vb.cueSpin = Integer.parseInt(a.get("spin"));
		vb.calledObjects = Integer.parseInt(a.get("called"));
		vb.rackConfig = a.get("rack");
		vb.allowChat = Integer.parseInt(a.get("chat"));
		return vb;
	}
}
