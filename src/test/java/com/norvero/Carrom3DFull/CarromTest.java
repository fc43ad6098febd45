/*
 * Drives the game screen under Robolectric with keys, touches and frame steps, then checks board
 * state and status text. The helpers build positions directly: position() parks every coin except
 * the striker off the board and places the ones named, pocketed() stands in for earlier captures,
 * and shoot() places the striker and strokes with key presses until settled() holds. Board choice
 * and settings live in static fields, so tests set them through start() and tearDown() restores
 * them.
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

import com.norvero.Carrom3DFull.GameBoard.GameState;
import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.GameSelection.GameSelection.BoardType;
import com.norvero.Carrom3DFull.GameSelection.GameSelection.Opponent;
import com.norvero.Carrom3DFull.Settings.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Square, hexagonal and round carrom on the game screen: strokes, rules, the computer player, coin and board looks. */
@RunWith(RobolectricTestRunner.class)
public class CarromTest
{
	@After
	public void tearDown()
	{
		// These fields are static, so without this reset the next test would start on the board,
		// opponent, coin style or design this one left.
		GameSelection.boardType = BoardType.SquareCarrom;
		GameSelection.opponent = Opponent.콤퓨터;
		GameSelection.tableShape = GameSelection.PoolTableShapes.Regular;
		GameSelection.cashSquareCarrom = GameSelection.cashHexCarrom = GameSelection.cashRoundCarrom = 0;
		Settings.useSphericalCoins = false;
		Settings.eBoardDesign = Settings.BoardDesign.Standard;
	}

	/** The game screen as the opponent screen starts it: the board chosen, the opponent set. */
	static GameBoard start(BoardType type, Opponent opponent)
	{
		// Set before GameScreen.start, which opens the game on the chosen board and opponent.
		GameSelection.boardType = type;
		GameSelection.opponent = opponent;
		return GameScreen.start(new Intent(RuntimeEnvironment.getApplication(), Carrom3DActivity.class));
	}

	/** A position after the opening: only the coins given stay on the board, at the points given (index, x, y ...). */
	static void position(GameBoard b, float... coins)
	{
		b.bOpeningShot = false;
		// Coins 1 to MAXCOINS - 1 (the striker, 0, is left alone) are parked inactive 12 apart
		// along y = 300, off the board, so only the listed coins take part.
		for (int i = 1; i < b.MAXCOINS; i++)
		{
			b.aCoins[i].SetActive(Coin.Status.Inactive);
			b.aCoins[i].SetPos(300 + 12 * i, 300);
		}
		// Triples of index, x and y: position(b, 2, 50, 1.6f) leaves coin 2 alone at (50, 1.6).
		for (int k = 0; k < coins.length; k += 3)
		{
			b.aCoins[(int)coins[k]].SetActive(Coin.Status.Active);
			b.aCoins[(int)coins[k]].SetPos(coins[k + 1], coins[k + 2]);
		}
	}

	/** Counts coins 2.. as pocketed by team t, as earlier strokes would have left them. */
	static void pocketed(GameBoard b, int t, int... coins)
	{
		// Only the team's list and count change; the coins stay where position() left them, so
		// tests list coins that position() has parked.
		for (int c : coins)
			b.arrTeams[t].nCoinsArray[b.arrTeams[t].nCoinCnt++] = c;
	}

	static void press(int code, int repeat)
	{
		// The repeat count is on the down event only; the up event has 0. Two frames then let the
		// game react.
		GameScreen.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, repeat));
		GameScreen.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0));
		GLDriver.frames(2);
	}

	static boolean settled(GameBoard b)
	{
		// nMarshalCnt at 0 and one of the three states that wait for the next stroke.
		return b.nMarshalCnt == 0 && (b.State == GameState.ePositionStriker || b.State == GameState.eAutoPlayBegin
			|| b.State == GameState.eAwaitingUserInput);
	}

	/** Picks the striker with the keys and sets it on the middle of the baseline (a step right and back). */
	static void place(GameBoard b)
	{
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_LEFT);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Fails here if the placement was refused.
		assertEquals(GameState.eShootStriker, b.State);
	}

	/**
	 * Pulls the cue back pulls times (10 each), turns it left by deg degrees (right if negative)
	 * and shoots; then frames until the stroke is judged.
	 */
	static void stroke(GameBoard b, int pulls, float deg)
	{
		for (int i = 0; i < pulls; i++)
			GameScreen.key(KeyEvent.KEYCODE_DPAD_DOWN);
		if (deg != 0)
			press(deg > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, Math.round(Math.abs(deg) * 2) - 2);
		GLDriver.frames(60);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Fails if the stroke has not settled within 2000 frames.
		assertTrue(GLDriver.framesUntil(() -> settled(b), 2000));
	}

	static void shoot(GameBoard b, int pulls, float deg)
	{
		place(b);
		stroke(b, pulls, deg);
	}

	/** The point on the game view whose picking ray meets the board surface (y = 4) nearest to (x, y). */
	static float[] screenPoint(float x, float y)
	{
		Vector3f o = new Vector3f(), d = new Vector3f();
		int cx = 400, cy = 400;
		// Three rounds of coarse-to-fine search: step 16 over ±400 around the view centre, then
		// step 4 over ±32 and step 1 over ±8 around the best pixel so far. Each window is twice
		// the previous step, so it covers the pixels the coarser grid skipped; the next update
		// makes step 0 and ends the loop.
		for (int step = 16, r = 400; step >= 1; r = 2 * step, step /= 4)
		{
			float best = Float.MAX_VALUE;
			int bx = cx, by = cy;
			for (int sx = cx - r; sx <= cx + r; sx += step)
				for (int sy = cy - r; sy <= cy + r; sy += step)
				{
					GLView.renderer.GeneratePickingRay(sx, sy, o, d);
					// The ray meets the plane y = 4 at parameter t, and its x and z there are
					// compared with the board point, z standing for board y; t > 0 keeps only hits
					// in front of the camera.
					float t = (4 - o.y) / d.y, dx = o.x + t * d.x - x, dz = o.z + t * d.z - y;
					if (t > 0 && dx * dx + dz * dz < best)
					{
						best = dx * dx + dz * dz;
						bx = sx;
						by = sy;
					}
				}
			cx = bx;
			cy = by;
		}
		return new float[] {cx, cy};
	}

	static String score(int player)
	{
		GLView v = (GLView)GameScreen.activity.findViewById(R.id.glview);
		return (player == 0 ? v.textView1 : v.textView2).getText().toString();
	}

	@Test
	public void squareCarromStrokeFromTheBaselinePocketsACoin()
	{
		// Any game through the menus against yourself, then S on the game screen
		Intent toGame = GameScreen.viaMenus(R.id.pool, 0, 0, 0);
		GameScreen.start(toGame);
		GameScreen.key(KeyEvent.KEYCODE_S);
		GameBoard b = GameScreen.board();
		assertTrue(b instanceof CarromBoardSquare);

		// The queen in the middle, nine white and nine black coins around her, the striker waiting
		// on the middle of player 0's baseline
		assertEquals(0, b.aCoins[1].pos.Length(), 0.001f);
		assertEquals(Coin.Type.Queen, b.aCoins[1].type);
		// Coins 2 to 10 are white and 11 to 19 black, all within 25 of the centre.
		for (int i = 2; i < 20; i++)
		{
			assertEquals(Coin.Status.Active, b.aCoins[i].eActive);
			assertEquals(i < 11 ? Coin.Type.White : Coin.Type.Black, b.aCoins[i].type);
			assertTrue(b.aCoins[i].pos.Length() < 25);
		}
		assertEquals(Coin.Status.RePosition, b.aCoins[0].eActive);
		assertEquals(0, b.aCoins[0].pos.x, 0.001f);
		assertEquals(-85, b.aCoins[0].pos.y, 0.001f);
		assertEquals(GameState.ePositionStriker, b.State);

		// Not on the edge of a base circle: only on its centre or clear of it
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// After twenty repeats the striker is at x = -64 and still in RePosition, and the centre
		// key leaves the state at ePositionStriker: that spot is refused.
		press(KeyEvent.KEYCODE_DPAD_RIGHT, 20);
		assertEquals(-64, b.aCoins[0].pos.x, 0.001f);
		assertEquals(Coin.Status.RePosition, b.aCoins[0].eActive);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(GameState.ePositionStriker, b.State);
		// Five more repeats reach -75, where the striker turns Active and may be placed.
		press(KeyEvent.KEYCODE_DPAD_RIGHT, 5);
		assertEquals(-75, b.aCoins[0].pos.x, 0.001f);
		assertEquals(Coin.Status.Active, b.aCoins[0].eActive);

		// Dragged by touch along the baseline and let go there, once the camera has come to rest
		GLDriver.frames(200);
		// screenPoint works from the current view, which is why the frames above run first; the
		// drop point lies 5 off the baseline.
		float[] from = screenPoint(-75, -85), to = screenPoint(-30, -80);
		GameScreen.touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
		GameScreen.touch(MotionEvent.ACTION_MOVE, to[0], to[1]);
		GameScreen.touch(MotionEvent.ACTION_UP, to[0], to[1]);
		assertEquals(GameState.eShootStriker, b.State);
		Vector2f s = b.aCoins[0].pos.Clone();
		assertEquals(-30, s.x, 1);
		// y snaps back to the baseline at -85 while x follows the finger to within 1.
		assertEquals(-85, s.y, 0.001f);

		// A white coin in line with the top right pocket: the cue turned 16.5 degrees left of the
		// middle of the board
		float a = (float)Math.atan2(-s.x, -s.y) + Utils.DegToRad(16.5f);
		position(b, 2, s.x + 100 * Utils.sinf(a), s.y + 100 * Utils.cosf(a));
		stroke(b, 4, 16.5f);
		assertEquals(Coin.Status.Inactive, b.aCoins[2].eActive);
		assertEquals(1, b.arrTeams[0].nCoinCnt);
		// A pocketed coin keeps the turn with player 0, and the score text shows the count.
		assertEquals(0, b.nCurPlayer);
		assertTrue(score(0), score(0).contains("Pkts  1"));
	}

	@Test
	public void queenIsReturnedUnlessCovered()
	{
		GameBoard b = start(BoardType.SquareCarrom, Opponent.Self);
		// Player 0 has no coin yet: pocketing the queen is a foul, she goes back to the middle
		position(b, 1, 50, 1.6f);
		// Three pulls turned 30 degrees left from the middle of the baseline pocket a coin at (50,
		// 1.6); the same stroke recurs below.
		shoot(b, 3, 30);
		// The same status string is set by the striker foul in the next test.
		assertEquals("\ubc18\uce59", b.sStatusMsg);
		assertEquals(Coin.Status.Active, b.aCoins[1].eActive);
		assertEquals(0, b.aCoins[1].pos.Length(), 0.001f);
		assertEquals(1, b.nCurPlayer);

		// Player 1 (black, on the far side) has a coin: the queen needs cover and he plays again
		position(b, 1, -50, -1.6f);
		pocketed(b, 1, 11);
		b.arrTeams[1].bOwnCoinPocketed = true;
		shoot(b, 3, 30);
		assertEquals("Queen needs cover", b.sStatusMsg);
		assertEquals(GameBoard.QueenStatus.QUEEN_NEEDSCOVER, b.eQueenStatus);
		assertEquals(1, b.nCurPlayer);
		// Nothing pocketed next: the queen goes back, the turn passes
		shoot(b, 1, 90);
		assertEquals("Queen was not covered !!\n\nReturning queen to board", b.sStatusMsg);
		assertEquals(GameBoard.QueenStatus.QUEEN_ACTIVE, b.eQueenStatus);
		assertEquals(Coin.Status.Active, b.aCoins[1].eActive);
		assertEquals(0, b.nCurPlayer);

		// Player 0 pockets a white, then the queen, then covers her with another white
		position(b, 2, 50, 1.6f);
		shoot(b, 3, 30);
		// Coin 3 at (-50, 1.6) is the cover, reached by the mirrored turn of 30 degrees right.
		position(b, 1, 50, 1.6f, 3, -50, 1.6f);
		shoot(b, 3, 30);
		assertEquals("Queen needs cover", b.sStatusMsg);
		shoot(b, 3, -30);
		assertEquals("Queen taken !!", b.sStatusMsg);
		assertEquals(GameBoard.QueenStatus.QUEEN_COVERED, b.eQueenStatus);
		assertEquals(GameBoard.QUEEN_STATUS.POCKETED, b.arrTeams[0].eQueenPocketed);
		assertEquals(2, b.arrTeams[0].nCoinCnt);
		assertEquals(0, b.nCurPlayer);
	}

	@Test
	public void strikerInAPocketIsAFoulAndDuesAreRepaid()
	{
		GameBoard b = start(BoardType.SquareCarrom, Opponent.Self);
		// With a coin pocketed, the foul puts it back on the board
		position(b, 2, -100, 20);
		// Coin 3 counts as captured though position() parked it; the foul has to put it back on
		// the board.
		pocketed(b, 0, 3);
		shoot(b, 4, 30);
		assertEquals("\ubc18\uce59", b.sStatusMsg);
		assertEquals(0, b.arrTeams[0].nCoinCnt);
		assertEquals(Coin.Status.Active, b.aCoins[3].eActive);
		assertEquals(1, b.nCurPlayer);
		assertEquals(Coin.Status.RePosition, b.aCoins[0].eActive);
		// The turn has passed, so the striker waits on player 1's baseline at y = 85.
		assertEquals(85, b.aCoins[0].pos.y, 0.001f);

		shoot(b, 1, 90);
		assertEquals(0, b.nCurPlayer);
		// With none, it leaves a due
		position(b, 2, -100, 20);
		// The same foul with nothing captured drives nCoinCnt to -1, shown as one due.
		shoot(b, 4, 30);
		assertEquals(-1, b.arrTeams[0].nCoinCnt);
		assertTrue(score(0), score(0).contains("Dues  1"));

		shoot(b, 1, 90);
		// The next white pocketed pays the due: it goes back on the board
		position(b, 2, 50, 1.6f);
		shoot(b, 3, 30);
		assertEquals("Returning outstanding due(s) to board", b.sStatusMsg);
		assertEquals(0, b.arrTeams[0].nCoinCnt);
		assertEquals(Coin.Status.Active, b.aCoins[2].eActive);
		assertTrue(b.aCoins[2].pos.Length() < 20);
		assertEquals(0, b.nCurPlayer);
	}

	/**
	 * Checks the newest dialog's title, presses the positive button when again is true and the
	 * negative one otherwise, then idles the main looper so any work the click posted runs before
	 * the test goes on.
	 */
	static void closeDialog(String title, boolean again)
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(title, shadowOf(d).getTitle().toString());
		d.getButton(again ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void boardOverScoresAndTheGameEndsAt100()
	{
		GameBoard b = start(BoardType.SquareCarrom, Opponent.Self);
		// Player 0 has eight whites and the queen covered, player 1 four blacks: the last white ends the board
		position(b, 10, 50, 1.6f);
		pocketed(b, 0, 2, 3, 4, 5, 6, 7, 8, 9);
		pocketed(b, 1, 11, 12, 13, 14);
		b.arrTeams[0].eQueenPocketed = GameBoard.QUEEN_STATUS.POCKETED;
		b.eQueenStatus = GameBoard.QueenStatus.QUEEN_COVERED;
		shoot(b, 3, 30);
		// five blacks left on the board and the queen: 8 points
		assertEquals(8, b.arrTeams[0].nTotalPoints);
		assertEquals("\uc120\uc218" + "00 8 \uc810\uc218\ub85c \uc2b9\ub9ac !!", b.sStatusMsg);
		closeDialog("\uc720\ud76c\ub05d", true);

		// The next board: counts cleared, points kept, player 1 opens and the colours swap
		b = GameScreen.board();
		// b now refers to the board opened by the dialog's positive button.
		GLDriver.frames(2);
		assertEquals(0, b.arrTeams[0].nCoinCnt);
		assertEquals(8, b.arrTeams[0].nTotalPoints);
		assertEquals(1, b.nCurPlayer);
		assertTrue(b.teamsSwapped);
		assertTrue(score(0), score(0).contains("8"));

		// Player 1 (now white) needs 5 points for 100 and finishes the board with the queen
		position(b, 10, -50, -1.6f);
		pocketed(b, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		b.arrTeams[1].eQueenPocketed = GameBoard.QUEEN_STATUS.POCKETED;
		b.eQueenStatus = GameBoard.QueenStatus.QUEEN_COVERED;
		// As on the first board (five blacks plus the queen for 8), nine uncaptured blacks plus
		// the queen give 12, and 95 + 12 = 107, past 100.
		b.arrTeams[1].nTotalPoints = 95;
		shoot(b, 3, 30);
		assertEquals(107, b.arrTeams[1].nTotalPoints);
		assertEquals("\uc120\uc218" + "01 \uc774\uae40 !!", b.sStatusMsg);
		closeDialog("\uc720\ud76c\ub05d", true);
		// A new game: all points cleared, player 0 opens
		GLDriver.frames(2);
		assertEquals(0, b.arrTeams[1].nTotalPoints);
		assertEquals(0, b.arrTeams[0].nTotalPoints);
		assertEquals(0, b.nCurPlayer);
	}

	@Test
	public void hexagonalCarromHasSixPockets()
	{
		start(BoardType.SquareCarrom, Opponent.Self);
		GameScreen.key(KeyEvent.KEYCODE_H);
		GameBoard b = GameScreen.board();
		assertTrue(b instanceof CarromBoardHex);
		assertEquals(GameSelection.BoardType.HexCarrom, GameSelection.boardType);
		CarromBoard c = (CarromBoard)b;
		assertEquals(6, c.NumPockets());
		// The hexagonal baseline is at y = -95, against -85 on the square board.
		assertEquals(-95, b.aCoins[0].pos.y, 0.001f);

		// A white coin in line with the pocket in the corner on the x axis, which a square board lacks
		position(b, 2, 83.9f, -40.5f);
		shoot(b, 3, 57);
		assertEquals(Coin.Status.Inactive, b.aCoins[2].eActive);
		assertEquals(1, b.arrTeams[0].nCoinCnt);
		assertEquals(0, b.nCurPlayer);
		assertTrue(score(0), score(0).contains("Pkts  1"));
	}

	@Test
	public void roundCarromAndTheComputersReboundShot()
	{
		start(BoardType.SquareCarrom, Opponent.콤퓨터);
		GameScreen.key(KeyEvent.KEYCODE_U);
		GameBoard b = GameScreen.board();
		assertTrue(b instanceof CarromBoardRound);
		assertEquals(-90, b.aCoins[0].pos.y, 0.001f);

		// A white coin in line with the top right pocket on the rim
		position(b, 2, 43.8f, -0.1f, 11, 40, -105);
		shoot(b, 3, 26);
		assertEquals(Coin.Status.Inactive, b.aCoins[2].eActive);
		assertEquals(0, b.nCurPlayer);

		// The computer's only black lies beyond the far side of its aim: only a shot off the round
		// wall can pocket it
		position(b, 3, -100, 20, 11, 40, -105);
		shoot(b, 1, 0);
		assertEquals(1, b.nCurPlayer);
		assertTrue(GLDriver.framesUntil(() -> b.State == GameState.eAutoPlayDoneComputing, 100));
		boolean onWall = false;
		// A planned point 130 minus a coin's or the striker's radius from the centre is where that
		// piece touches the round wall; 0.1 allows for float error.
		for (int i = 0; i < b.autoPlayPointCount; i++)
		{
			float r = b.autoPlayPoints[i].Length();
			onWall |= Math.abs(r - (130 - CarromCoin.radius)) < 0.1f || Math.abs(r - (130 - StrikerCoin.radius)) < 0.1f;
		}
		assertTrue(onWall);
		// The computer must then shoot within 200 frames, and the stroke must settle within 2000.
		assertTrue(GLDriver.framesUntil(() -> b.State == GameState.eStrokeStarted, 200));
		assertTrue(GLDriver.framesUntil(() -> settled(b), 2000));
	}

	@Test
	public void theComputerPlaysOnEachBoard()
	{
		start(BoardType.SquareCarrom, Opponent.콤퓨터);
		// S, H and U switch to the square, hexagonal and round boards in turn, keeping the
		// computer as opponent.
		for (int key : new int[] {KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_U})
		{
			GameScreen.key(key);
			GameBoard b = GameScreen.board();
			// Player 0 breaks until the turn passes
			for (int i = 0; i < 6 && b.nCurPlayer == 0; i++)
				shoot(b, 4, 0);
			// Up to six breaks are allowed for the turn to pass; if player 0 keeps pocketing, this
			// fails.
			assertEquals(1, b.nCurPlayer);
			assertEquals(GameState.eAutoPlayBegin, b.State);
			assertTrue(GLDriver.framesUntil(() -> b.State == GameState.eAutoPlayDoneComputing, 100));
			// It puts its striker on its own baseline, on the far side, and shoots
			assertEquals(b.arrPlayers[1].StrikerPt1.y, b.autoPlayStrikerPos.y, 0.01f);
			assertTrue(Math.abs(b.autoPlayStrikerPos.x) <= 75);
			assertTrue(GLDriver.framesUntil(() -> b.State == GameState.eStrokeStarted, 200));
			assertTrue(GLDriver.framesUntil(() -> settled(b), 2000));
		}
	}

	@Test
	public void sphericalCoinsAndBoardSkin()
	{
		GameBoard b = start(BoardType.SquareCarrom, Opponent.Self);
		// Texture ids from before the switch, to show that P and N reload textures.
		int flatTex = Coin.coinTexIDs[0];
		int boardTex = b.textureIDs[0];
		GameScreen.key(KeyEvent.KEYCODE_P);
		assertTrue(b.useSphericalCoins);
		assertTrue(Settings.useSphericalCoins);
		// Spheres: the coins share the striker's sphere, a new coin texture
		assertEquals(5.0f, b.aCoins[2].GetRadius(), 0.001f);
		// Sphere coins have the 5.0 radius checked above, against 5.4 for flat coins.
		assertSame(StrikerCoin.mesh, CarromCoin.mesh);
		assertNotEquals(flatTex, Coin.coinTexIDs[0]);
		// The board starts again with the new coins, and they play
		assertEquals(Coin.Status.RePosition, b.aCoins[0].eActive);
		assertEquals(0, b.aCoins[1].pos.Length(), 0.001f);
		shoot(b, 4, 0);
		GameScreen.key(KeyEvent.KEYCODE_P);
		assertFalse(b.useSphericalCoins);
		// Back to flat coins of radius 5.4, with their own mesh again.
		assertEquals(5.4f, b.aCoins[2].GetRadius(), 0.001f);
		assertNotSame(StrikerCoin.mesh, CarromCoin.mesh);
		// flat coins and striker come in one size at every detail level
		assertEquals(width(Coin.coinCylinderMeshMed), width(Coin.coinCylinderMeshLow), 0.01f);
		assertEquals(width(Coin.strikerCylinderMeshMed), width(Coin.strikerCylinderMeshLow), 0.01f);

		// N steps the board design from Standard to Fancy and back, and the board texture is
		// reloaded from the new drawable.
		GameScreen.key(KeyEvent.KEYCODE_N);
		assertEquals(Settings.BoardDesign.Fancy, Settings.eBoardDesign);
		assertEquals(R.drawable.carromboard_board_fancy, b.boardTexResID);
		assertNotEquals(boardTex, b.textureIDs[0]);
		GameScreen.key(KeyEvent.KEYCODE_N);
		assertEquals(Settings.BoardDesign.Standard, Settings.eBoardDesign);
		assertEquals(R.drawable.carromboard_board, b.boardTexResID);
	}

	/**
	 * The largest x among the mesh's vertices, read from every third float; for a mesh centred on
	 * the origin, that is its half-width.
	 */
	static float width(Mesh m)
	{
		float w = 0;
		for (int v = 0; v < m.numVertices; v++)
			w = Math.max(w, m.verticesBuf.get(v * 3));
		return w;
	}
}
