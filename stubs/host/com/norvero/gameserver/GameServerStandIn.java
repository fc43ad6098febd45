/*
 * Stands in for the game server that com.norvero.Carrom3DFull.GameServer.GameServerClient speaks to
 * at Settings.gameServerURL: an HTTP server on 127.0.0.1 that keeps the boards, players, strokes and
 * chat the clients send, so that two clients in one run can play one board, and that answers the
 * latest version it was started with. Tests start it in-process with start(0); by hand:
 *
 *     java -cp target/test-classes com.norvero.gameserver.GameServerStandIn [port [latestVersion]]
 *
 * Requests are POSTs of form fields to /<command>; answers are key=value lines with URL-encoded
 * values. Numbers are kept and echoed as the strings received.
 */
package com.norvero.gameserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class GameServerStandIn
{
	static class Board
	{
		String type;
		/** The private board's name; "" for a public board. */
		String id;
		int players;
		String[] name = { "", "" }, version = { "", "" };
		String status = "Waiting";
		int cur, strokes;
		String x = "0", y = "0", dx = "0", dy = "0", angle = "36000", power = "0", spin = "0", called = "0", rack = "";
		boolean[] done = new boolean[2], chatOk = new boolean[2];
		/** "from,text" */
		ArrayList<String> msgs = new ArrayList<String>();
	}

	private final String latestVersion;
	/** A board's handle on the wire is its index here. */
	private final ArrayList<Board> boards = new ArrayList<Board>();
	private HttpServer server;

	/** latestVersion null: the server offers no version. */
	public GameServerStandIn(String latestVersion)
	{
		this.latestVersion = latestVersion;
	}

	/** Listens on 127.0.0.1 at port (0 takes a free one) and returns the port. */
	public int start(int port) throws IOException
	{
		// Without it each small answer waits ~40 ms for the client's delayed ACK.
		System.setProperty("sun.net.httpserver.nodelay", "true");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws IOException
			{
				Handle(ex);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		GameServerStandIn s = new GameServerStandIn(args.length > 1 ? args[1] : null);
		System.out.println("Game server stand-in at http://127.0.0.1:" + s.start(port) + "/");
	}

	private void Handle(HttpExchange ex) throws IOException
	{
		String command = ex.getRequestURI().getPath().substring(1);
		HashMap<String, String> f = new HashMap<String, String>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}

		int code = 200;
		String answer;
		try
		{
			synchronized (this)
			{
				if (command.equals("version"))
					answer = latestVersion == null ? "" : latestVersion;
				else if (command.equals("peek"))
					answer = "boards=" + Peek(f.get("type")) + "\n";
				else if (command.equals("join"))
				{
					answer = Join(f);
					if (answer == null)
					{
						code = 409;
						answer = "error=full\n";
					}
				}
				else
					answer = BoardCommand(command, f);
			}
		}
		catch (Exception e)
		{
			code = 400;
			answer = "error=" + e + "\n";
		}

		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** Public boards of the type waiting for an opponent. */
	private int Peek(String type)
	{
		int n = 0;
		for (Board b : boards)
		{
			if (b.type.equals(type) && b.id.isEmpty() && b.status.equals("Waiting"))
				n++;
		}
		return n;
	}

	/**
	 * board "" joins a public board of the type waiting for an opponent, else opens a new one; a
	 * private board is joined by name, or opened when there is none. null when it is full.
	 */
	private String Join(HashMap<String, String> f)
	{
		String type = f.get("type"), id = f.get("board");
		Board b = null;
		for (Board o : boards)
		{
			if (o.type.equals(type) && o.id.equals(id) && !o.status.equals("BoardAbandoned") && (o.players < 2 || !id.isEmpty()))
				b = o;
		}
		if (b == null)
		{
			b = new Board();
			b.type = type;
			b.id = id;
			b.rack = f.get("rack");
			boards.add(b);
		}
		else if (b.players == 2)
			return null;

		int you = b.players++;
		String name = f.get("name");
		b.name[you] = name.isEmpty() ? "Player" + (you + 1) : name;
		b.version[you] = f.get("version");
		if (b.players == 2)
			b.status = "BothPresent";
		return "you=" + you + "\n" + State(b, 0);
	}

	private String BoardCommand(String command, HashMap<String, String> f)
	{
		int i = Integer.parseInt(f.get("board"));
		Board b = i >= 0 && i < boards.size() ? boards.get(i) : null;
		if (b == null || !b.type.equals(f.get("type")))
			return "status=Unknown\n";
		int player = Integer.parseInt(f.get("player"));

		if (command.equals("leave"))
			b.status = "BoardAbandoned";
		else if (b.status.equals("BoardAbandoned") || command.equals("state"))
			;
		else if (command.equals("position"))
		{
			// Only the current player's striker moves, and only between strokes.
			if (player == b.cur && (b.status.equals("BothPresent") || b.status.equals("Positioning")))
			{
				b.x = f.get("x");
				b.y = f.get("y");
				b.dx = f.get("dx");
				b.dy = f.get("dy");
				b.angle = f.get("angle");
				b.power = f.get("power");
				b.spin = f.get("spin");
				b.called = f.get("called");
				if (f.get("shoot").equals("1"))
				{
					b.status = "StrokeShot";
					b.done[0] = b.done[1] = false;
				}
				else
					b.status = "Positioning";
			}
		}
		else if (command.equals("arrange"))
			b.angle = f.get("angle");
		else if (command.equals("called"))
			b.called = f.get("called");
		else if (command.equals("completed"))
		{
			if (b.status.equals("StrokeShot"))
				b.done[player] = true;
		}
		else if (command.equals("next"))
		{
			if (b.status.equals("StrokeShot") && b.done[0] && b.done[1])
			{
				b.cur = Integer.parseInt(f.get("next"));
				b.strokes++;
				b.status = "BothPresent";
				b.done[0] = b.done[1] = false;
			}
		}
		else if (command.equals("chatallow"))
			b.chatOk[player] = f.get("allow").equals("1");
		else if (command.equals("chat"))
		{
			if (b.chatOk[0] && b.chatOk[1])
				b.msgs.add(player + "," + f.get("msg"));
		}
		else
			throw new IllegalArgumentException(command);
		return State(b, Integer.parseInt(f.get("msgs")));
	}

	/** The board as key=value lines, with the messages from index msgsFrom on. */
	private String State(Board b, int msgsFrom)
	{
		StringBuilder sb = new StringBuilder();
		Line(sb, "board", Integer.toString(boards.indexOf(b)));
		Line(sb, "status", b.status);
		Line(sb, "cur", Integer.toString(b.cur));
		Line(sb, "strokes", Integer.toString(b.strokes));
		for (int i = 0; i < 2; i++)
		{
			Line(sb, "name" + i, b.name[i]);
			Line(sb, "version" + i, b.version[i]);
			Line(sb, "done" + i, b.done[i] ? "1" : "0");
		}
		Line(sb, "x", b.x);
		Line(sb, "y", b.y);
		Line(sb, "dx", b.dx);
		Line(sb, "dy", b.dy);
		Line(sb, "angle", b.angle);
		Line(sb, "power", b.power);
		Line(sb, "spin", b.spin);
		Line(sb, "called", b.called);
		Line(sb, "rack", b.rack);
		Line(sb, "chat", b.chatOk[0] && b.chatOk[1] ? "1" : "0");
		for (int i = msgsFrom; i < b.msgs.size(); i++)
			Line(sb, "msg", b.msgs.get(i));
		return sb.toString();
	}

	private static void Line(StringBuilder sb, String key, String value)
	{
		sb.append(key).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8)).append('\n');
	}
}
