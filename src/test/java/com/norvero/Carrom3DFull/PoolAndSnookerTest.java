/*
 * Plays the pool and snooker modes end to end under Robolectric. Each test opens a game through
 * the menu screens, sets the balls on the table directly, then plays strokes with simulated keys
 * and taps. It then checks score, turn, board state, the score-panel ball pictures and toasts. The
 * helpers share the static GameScreen and GLDriver harness: start builds the board, lay resets the
 * table and runs frames, and shoot and call send input and step frames until the board waits
 * again. tearDown puts back the GameSelection statics that the menus change.
 */
package com.norvero.Carrom3DFull;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvero.Carrom3DFull.GameBoard.GameState;
import com.norvero.Carrom3DFull.GameSelection.GameSelection;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pool and snooker games on the game screen: reached through the menus, played with keys and taps. */
@RunWith(RobolectricTestRunner.class)
public class PoolAndSnookerTest
{
	/**
	 * The menu choices are static GameSelection fields, so without this reset a test that picked
	 * snooker, a hexagonal table or the computer would carry that choice into the next test in the
	 * same class loader.
	 */
	@After
	public void tearDown()
	{
		GameSelection.gameType = GameSelection.GameType.Pool;
		GameSelection.boardType = GameSelection.BoardType.SquareCarrom;
		GameSelection.tableShape = GameSelection.PoolTableShapes.Regular;
		GameSelection.opponent = GameSelection.Opponent.콤퓨터;
	}

	/**
	 * pane is the first-screen button and rows are the list rows picked on the following screens:
	 * game, table shape, opponent. For example, start(R.id.pool, 1, 0, 0) gives PoolRegular9Ball
	 * on the regular table. The cast holds because every pool and snooker board here is a
	 * PoolRegular8Ball.
	 */
	static PoolRegular8Ball start(int pane, int... rows)
	{
		return (PoolRegular8Ball)GameScreen.start(GameScreen.viaMenus(pane, rows));
	}

	/** Sets the table up as after the break: the cue ball at (cx, cy), the balls given as index, x, y; the rest off the table. */
	static void lay(PoolRegular8Ball b, float cx, float cy, float... balls)
	{
		// Index 0 is the cue ball, so the loop from 1 takes every object ball off and only the
		// listed ones come back.
		for (int i = 1; i < b.MAXCOINS; i++)
			b.aCoins[i].SetActive(Coin.Status.Inactive);
		b.aCoins[0].SetPos(cx, cy);
		b.aCoins[0].SetActive(Coin.Status.Active);
		// balls is read in triples of index, x, y. For example, 1, -150, 60, 2, -20, 0 puts ball 1
		// at (-150, 60) and ball 2 at (-20, 0). A length that is not a multiple of 3 indexes past
		// the array end.
		for (int k = 0; k < balls.length; k += 3)
		{
			Coin c = b.aCoins[(int)balls[k]];
			c.SetPos(balls[k + 1], balls[k + 2]);
			c.SetActive(Coin.Status.Active);
		}
		// Clearing both break flags makes the next stroke count as an ordinary shot. ukEightBall
		// sets them again after lay to test a break.
		b.bOpeningShot = b.breakingShot = false;
		b.AssignNextPlayer(true);
		// The 30 frames let the board take in the new layout before any key is sent.
		GLDriver.frames(30);
	}

	/**
	 * These are the states in which the board waits for input or has finished. eAutoPlayBegin is
	 * included so that a turn handed to the computer also counts as settled.
	 */
	static boolean waiting(GameBoard b)
	{
		return b.State == GameState.ePositionStriker || b.State == GameState.eShootStriker || b.State == GameState.eBoardOver
			|| b.State == GameState.eAutoPlayBegin;
	}

	/** A stroke with the keys along the cue's aim (toward the table centre): the cue ball placed if in hand, the cue pulled back, shot. */
	static void shoot(GameBoard b, int pull)
	{
		// A ball in hand must be placed before the cue can be drawn: a left and a right press,
		// then centre to fix the placement.
		if (b.State == GameState.ePositionStriker)
		{
			GameScreen.key(KeyEvent.KEYCODE_DPAD_LEFT);
			GameScreen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
		// Each down press draws the cue back one step. The tests use 1 for a feeble break, 2 for a
		// touch, 4 or 6 for a pot and 10 for a long pot.
		for (int i = 0; i < pull; i++)
			GameScreen.key(KeyEvent.KEYCODE_DPAD_DOWN);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Steps up to 3000 frames until the balls have stopped and the board waits again.
		GLDriver.framesUntil(() -> b.State != GameState.eStrokeStarted && b.State != GameState.eStrokeFinished && waiting(b), 3000);
	}

	/** Calls a ball and a pocket as a player does: the overview (key B), a tap on each, back to the cue. */
	static void call(PoolStraight b, int ball, int pocket)
	{
		// B switches to the overview. The 60 frames let the view settle before the taps, so the
		// picking rays match what is on screen.
		GameScreen.key(KeyEvent.KEYCODE_B);
		GLDriver.frames(60);
		tap(b, b.aCoins[ball].pos.x, b.aCoins[ball].pos.y);
		tap(b, b.pockets[pocket].x, b.pockets[pocket].y);
		GameScreen.key(KeyEvent.KEYCODE_B);
		GLDriver.frames(60);
		// These asserts show the board took both taps as the call.
		assertEquals(ball, b.calledBall);
		assertEquals(pocket, b.calledPocket);
	}

	/** Taps the screen where the table point (x, y) shows, found with the renderer's own picking rays. */
	static void tap(GameBoard b, float x, float y)
	{
		// Finds the screen pixel whose picking ray passes nearest to the table point, scanning
		// every second pixel of the client area.
		Carrom3DRenderer r = GLView.renderer;
		// The table point (x, y) becomes the 3D point (x, ball-centre height, y), so the table's y
		// is the scene's third axis.
		Vector3f o = new Vector3f(), d = new Vector3f(), p = new Vector3f(x, b.aCoins[0].boardBaseY + b.aCoins[0].centerOffset, y);
		float best = Float.MAX_VALUE;
		int sx = 0, sy = 0;
		for (int i = 0; i < r.clientWidth; i += 2)
			for (int j = 0; j < r.clientHeight; j += 2)
			{
				r.GeneratePickingRay(i, j, o, d);
				// The length of (p - o) × d is the distance from p to the ray's line times |d|.
				// Its square is compared, so the minimum picks the ray closest to the point.
				float e = p.sub(o).Cross(d).Length2();
				if (e < best)
				{
					best = e;
					sx = i;
					sy = j;
				}
			}
		// A down and an up at the same pixel form the tap.
		GameScreen.touch(MotionEvent.ACTION_DOWN, sx, sy);
		GameScreen.touch(MotionEvent.ACTION_UP, sx, sy);
	}

	/** The ball picture beside a player's score (the ball or group on), or -1 when none shows. */
	static int indicator(int player)
	{
		ImageView v = (ImageView)GameScreen.activity.findViewById(player == 0 ? R.id.imgPlayer1 : R.id.imgPlayer2);
		// The shadow gives the drawable resource the background was created from, which the tests
		// compare with R.drawable ids.
		return v.getVisibility() == View.VISIBLE ? shadowOf(v.getBackground()).getCreatedFromResId() : -1;
	}

	static String lastToast()
	{
		// Takes the newest toast and reads its custom text view. With no toast shown, get(-1)
		// throws.
		List<Toast> t = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		return ((TextView)t.get(t.size() - 1).getView().findViewById(R.id.TextView01)).getText().toString();
	}

	/** The balls lie inside the cushions and clear of each other. */
	static void assertRacked(PoolRegular8Ball b)
	{
		// For every ball, the offset from each of the six walls, measured along the wall's inward
		// normal, must be at least a ball radius. Every pair of balls must be more than two radii
		// apart, less 0.01 slack.
		for (int i = 0; i < b.MAXCOINS; i++)
		{
			Coin c = b.aCoins[i];
			for (int w = 0; w < 6; w++)
				assertTrue(i + " inside cushion " + w, c.pos.sub(b.walls[w].Pt1).Dot(b.walls[w].uNormal) >= PoolBall.radius);
			for (int j = 0; j < i; j++)
				assertTrue(i + " clear of " + j, c.pos.sub(b.aCoins[j].pos).Length() > 2 * PoolBall.radius - 0.01f);
		}
	}

	@Test
	public void nineBall()
	{
		PoolRegular8Ball b = start(R.id.pool, 1, 0, 0);
		assertEquals(PoolRegular9Ball.class, b.getClass());
		assertEquals("Pool9BallV9", b.GetGameSvrBoardType());
		assertEquals(R.drawable.ball1, indicator(0));

		// the 2 hit before the 1: a foul, the other player takes the cue ball in hand
		lay(b, -60, 0, 1, -150, 60, 2, -20, 0, 9, 150, 60);
		shoot(b, 2);
		assertEquals("반칙:껵번호낮음", lastToast());
		assertEquals(1, b.nCurPlayer);
		assertEquals(GameState.ePositionStriker, b.State);
		assertEquals(R.drawable.ball1, indicator(1));

		// the 1 potted: the same player goes on, now on the 2
		lay(b, 0, -60, 1, 0, -20, 2, -150, 60, 9, 150, 60);
		shoot(b, 4);
		assertEquals(1, b.nCurPlayer);
		assertEquals(1, b.arrTeams[1].nTotalPoints);
		assertEquals(R.drawable.ball2, indicator(1));

		// the 2 knocks in the 9: the frame is won
		lay(b, 0, -60, 2, 0, -20, 9, 0, 30);
		shoot(b, 4);
		assertEquals(GameState.eBoardOver, b.State);
		assertEquals("선수01 이김", lastToast());
		assertEquals(1, b.arrTeams[1].framesWon);
	}

	@Test
	public void ukEightBall()
	{
		PoolRegular8Ball b = start(R.id.pool, 2, 0, 0);
		assertEquals(PoolUK8Ball.class, b.getClass());
		assertEquals("Pool8BallUKV9", b.GetGameSvrBoardType());

		// the 8 potted on the break: the balls are racked again, and the player breaks again
		lay(b, 0, -60, 8, 0, -20, 11, 150, 60);
		// Set after lay, which clears them, so that this stroke counts as the break.
		b.bOpeningShot = b.breakingShot = true;
		shoot(b, 4);
		assertEquals("치기", lastToast());
		assertEquals(Coin.Status.Active, b.aCoins[8].eActive);
		// Still true: the re-rack leaves the player on the break.
		assertTrue(b.breakingShot);

		// the first pot on an open table gives the potter that group: the yellows (1-7)
		lay(b, 0, -60, 3, 0, -20, 11, 150, 60, 8, -150, 60);
		shoot(b, 4);
		// tableOpen reads 1 once a group has been given.
		assertEquals(1, b.tableOpen);
		assertEquals(0, b.nCurPlayer);
		assertEquals(R.drawable.snkr_ylw, indicator(0));

		// hitting the other group first is a foul: the opponent gets two visits
		lay(b, -60, 0, 3, -150, 60, 11, -20, 0, 8, 150, 60);
		shoot(b, 2);
		assertEquals("반칙:첫공어김", lastToast());
		assertEquals(1, b.nCurPlayer);
		// Player 1 shoots the same layout twice. The first miss keeps the turn as the second
		// visit, and the second miss passes it back to player 0.
		lay(b, -60, 0, 3, -150, 60, 11, -20, 0, 8, 150, 60);
		shoot(b, 2);
		assertEquals(1, b.nCurPlayer);
		lay(b, -60, 0, 3, -150, 60, 11, -20, 0, 8, 150, 60);
		shoot(b, 2);
		assertEquals(0, b.nCurPlayer);

		// with the yellows cleared, the 8 wins
		lay(b, 0, -60, 8, 0, -20, 11, 150, 60);
		shoot(b, 4);
		assertEquals(GameState.eBoardOver, b.State);
		assertEquals("선수00 이김", lastToast());
		assertEquals(1, b.arrTeams[0].framesWon);
	}

	@Test
	public void straightPool()
	{
		PoolStraight b = (PoolStraight)start(R.id.pool, 3, 0, 0);
		assertEquals("PoolStraightV9", b.GetGameSvrBoardType());

		// a shot without a call asks for one; the player nominates, calls the 5 in the far side pocket, pots it
		lay(b, 0, -60, 5, 0, -20, 7, -150, 60, 12, 150, 60);
		// Shooting with no call stops in eBeginStroke and shows a dialog. The positive button goes
		// on to nominate and returns the board to eShootStriker.
		shoot(b, 4);
		assertEquals(GameState.eBeginStroke, b.State);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GLDriver.frames(2);
		assertEquals(GameState.eShootStriker, b.State);
		call(b, 5, 0);
		shoot(b, 0);
		assertEquals(1, b.arrTeams[0].nTotalPoints);
		assertEquals(0, b.nCurPlayer);
		// The call is cleared to -1 once the stroke is over.
		assertEquals(-1, b.calledBall);

		// a safety: no call, the dialog's other choice; the shot goes and the turn passes
		lay(b, -60, 0, 7, -20, 0, 12, 150, 60);
		shoot(b, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GLDriver.framesUntil(() -> b.State == GameState.eShootStriker && b.nCurPlayer == 1, 2000);
		assertEquals(1, b.arrTeams[0].nTotalPoints);

		// a rerack over the cue ball puts it in hand at the head spot
		float gap = PoolBall.radius + b.coinGap;
		lay(b, b.footSpot.x + Utils.sqrtf(3) * gap, gap, 5, 0, 60);
		b.RerackIntraGame(5);
		assertEquals(b.headSpot.x, b.aCoins[0].pos.x, 0);
		assertEquals(Coin.Status.RePosition, b.aCoins[0].eActive);

		// a called pot that reaches 100 points wins
		b.arrTeams[1].nTotalPoints = 99;
		lay(b, 0, -60, 12, 0, -20, 7, -150, 60);
		call(b, 12, 0);
		shoot(b, 4);
		assertEquals(GameState.eBoardOver, b.State);
		assertEquals(100, b.arrTeams[1].nTotalPoints);
		assertEquals("선수01 이김", lastToast());
	}

	@Test
	public void snookerWithFifteenSixAndTenReds()
	{
		int[] reds = {15, 6, 10};
		String[] names = {"SnookerV9", "Snooker6V9", "Snooker10V9"};
		for (int row = 0; row < 3; row++)
		{
			Snooker b = (Snooker)start(R.id.snooker, row, 0, 0);
			// The colours follow the reds, so index red + 5 is the pink and red + 6 is the black.
			// With 15 reds that gives pink 20, black 21, and MAXCOINS 22 with the cue ball.
			int red = reds[row], pink = red + 5, black = red + 6;
			assertEquals(red, b.REDBALLS);
			assertEquals(red + 7, b.MAXCOINS);
			assertEquals(names[row], b.GetGameSvrBoardType());
			assertRacked(b);
			assertEquals(R.drawable.snkr_red, indicator(0));

			// a red, then a colour: 1 + 6 points; the pink goes back on its spot and a red is on again
			lay(b, 0, -60, 1, 0, -20, 2, -150, 60);
			shoot(b, 6);
			assertEquals(1, b.arrTeams[0].nTotalPoints);
			assertEquals(R.drawable.snkr_col, indicator(0));
			lay(b, 0, -60, pink, 0, -20, 2, -150, 60);
			shoot(b, 6);
			// Waits for nMarshalCnt to reach 0 before checking where the pink was put back.
			GLDriver.framesUntil(() -> b.nMarshalCnt == 0, 200);
			assertEquals(7, b.arrTeams[0].nTotalPoints);
			assertEquals(Coin.Status.Active, b.aCoins[pink].eActive);
			// The pink spot is two radii in from footSpot.x, on the centre line.
			assertEquals(b.footSpot.x - 2 * PoolBall.radius, b.aCoins[pink].pos.x, 0.01f);
			assertEquals(0, b.aCoins[pink].pos.y, 0.01f);
			assertEquals(R.drawable.snkr_red, indicator(0));

			// the pink hit first with a red on: a foul worth the pink's 6 to the opponent, who plays next
			lay(b, -60, 0, pink, -20, 0, 2, -150, 60);
			shoot(b, 2);
			assertEquals("공치기반칙", lastToast());
			assertEquals(6, b.arrTeams[1].nTotalPoints);
			assertEquals(1, b.nCurPlayer);

			// the last ball, the black: 7 more, the frame goes to the higher score
			lay(b, 0, -60, black, 0, -20);
			// The black is set as the ball on, because the laid table has only the black.
			b.nextBall = black;
			shoot(b, 6);
			assertEquals(GameState.eBoardOver, b.State);
			// Player 1 had 6 from the foul; the black adds 7, giving 13 against player 0's 7.
			assertEquals(13, b.arrTeams[1].nTotalPoints);
			assertEquals(1, b.arrTeams[1].framesWon);
			assertEquals("선수01 이김", lastToast());
		}
	}

	@Test
	public void frameGoesOnAfterFoulNineOrTiedBlack()
	{
		// 9-ball: the 9 potted off a foul goes back on the table
		PoolRegular8Ball b = start(R.id.pool, 1, 0, 0);
		// The cue ball strikes the 9 at (0, -20) while the 1 is still on the table.
		lay(b, 0, -60, 1, -150, 60, 9, 0, -20);
		shoot(b, 4);
		GLDriver.framesUntil(() -> b.nMarshalCnt == 0, 200);
		assertEquals(Coin.Status.Active, b.aCoins[9].eActive);
		assertEquals(1, b.nCurPlayer);
		assertEquals(0, b.arrTeams[0].framesWon);

		// the 1 potted, but the cue ball follows it in: a foul all the same
		lay(b, 0, -56, 1, 0, 89.6f, 2, -150, 60, 9, 150, -60);
		shoot(b, 4);
		assertEquals("반칙:요행수", lastToast());
		assertEquals(0, b.nCurPlayer);
		assertEquals(GameState.ePositionStriker, b.State);

		// snooker: a tie on the last black respots it, and the tie's parity picks who plays it, ball in hand
		Snooker s = (Snooker)start(R.id.snooker, 1, 0, 0);
		// In the 6-red game index 12 is the black. Player 0 pots it from 0 points to draw level
		// with player 1's 7.
		s.arrTeams[1].nTotalPoints = 7;
		lay(s, 0, -60, 12, 0, -20);
		s.nextBall = 12;
		shoot(s, 6);
		GLDriver.framesUntil(() -> s.nMarshalCnt == 0, 200);
		assertTrue(lastToast().startsWith("The Black was respotted"));
		assertEquals(Coin.Status.Active, s.aCoins[12].eActive);
		assertEquals(12, s.nextBall);
		assertEquals(1, s.nCurPlayer);
		assertEquals(GameState.ePositionStriker, s.State);
	}

	@Test
	public void drillsPlayedAlone()
	{
		Class<?>[] boards = {PoolDrill2.class, PoolDrill.class};
		String[] names = {"PoolDrill2V9", "PoolDrillV9"};
		// Drill rows 4 and 5 have only a table-shape screen after the game list, so viaMenus gets
		// two rows.
		for (int row = 4; row <= 5; row++)
		{
			// no opponent screen: the table shape leads straight to the game
			Intent in = GameScreen.viaMenus(R.id.pool, row, 0);
			assertEquals(Carrom3DActivity.class.getName(), in.getComponent().getClassName());
			PoolRegular8Ball b = (PoolRegular8Ball)GameScreen.start(in);
			assertEquals(boards[row - 4], b.getClass());
			assertEquals(names[row - 4], b.GetGameSvrBoardType());
			assertEquals(GameSelection.Opponent.Self, GameSelection.opponent);
			assertFalse(b.arrPlayers[1].bComputer);

			// a pot: the player goes on; only PoolDrill's bankroll counts it
			lay(b, 0, -60, 3, 0, -20, 11, 150, 60);
			shoot(b, 4);
			assertEquals(Coin.Status.Inactive, b.aCoins[3].eActive);
			assertEquals(0, b.nCurPlayer);
			// Across both rows PoolDrill2 never changes its bankroll, while PoolDrill's goes from
			// 0 to 1 after its one pot.
			assertEquals(0, GameSelection.cashPoolDrill2);
			assertEquals(row - 4, GameSelection.cashPoolDrill);
		}
		// Pausing and stopping the activity writes the bankrolls to the "Carrom3DCashValues"
		// preferences.
		GameScreen.controller.pause().stop();
		assertEquals(1, GameScreen.activity.getSharedPreferences("Carrom3DCashValues", 0).getLong("cashPoolDrill", 0));
	}

	@Test
	public void hexagonalTable()
	{
		int[][] games = {{R.id.pool, 1}, {R.id.pool, 2}, {R.id.pool, 3}, {R.id.pool, 4}, {R.id.pool, 5}, {R.id.snooker, 0}, {R.id.snooker, 1}, {R.id.snooker, 2}};
		for (int[] g : games)
		{
			// Drills (rows 4 and up) have no opponent row. In both forms the row after the game
			// row is 1, which picks the hexagonal table.
			PoolRegular8Ball b = g[1] >= 4 ? start(g[0], g[1], 1) : start(g[0], g[1], 1, 0);
			String name = b.GetGameSvrBoardType();
			assertEquals(GameSelection.PoolTableShapes.Hexagonal, b.tableShape);
			assertTrue(name, name.endsWith("V9H"));
			assertRacked(b);

			// a ball sent up the table drops into the top pocket and scores
			lay(b, 0, -60, 1, 0, -20, 2, -150, 60, 3, 150, 60);
			// Straight pool needs a call before the stroke, otherwise the dialog stops it.
			if (b instanceof PoolStraight)
				call((PoolStraight)b, 1, 0);
			shoot(b, 10);
			assertEquals(name, Coin.Status.Inactive, b.aCoins[1].eActive);
			assertEquals(name, 0, b.nCurPlayer);
		}
	}

	@Test
	public void computerOpponent()
	{
		int[][] games = {{R.id.pool, 1}, {R.id.pool, 2}, {R.id.pool, 3}, {R.id.snooker, 0}, {R.id.snooker, 1}, {R.id.snooker, 2}};
		for (int[] g : games)
		{
			// The last row, 1, picks the computer as player 1.
			PoolRegular8Ball b = start(g[0], g[1], 0, 1);
			String name = b.GetGameSvrBoardType();
			assertTrue(b.arrPlayers[1].bComputer);

			// a feeble break (a safety, in straight pool) is a foul: the computer takes over, plays, hands the table back
			shoot(b, 1);
			if (b instanceof PoolStraight)
			{
				// In straight pool the break asks for a call. The negative button plays it as a
				// safety, and then the test waits for the board to settle.
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				GLDriver.framesUntil(() -> waiting(b), 3000);
			}
			assertEquals(name, 1, b.nCurPlayer);
			// A one-element array, because the lambda cannot assign a local variable.
			boolean[] played = {false};
			GLDriver.framesUntil(() -> {
				// Records that the computer began a stroke. The wait then ends only once player 0
				// is waiting again or the frame is over, within 20000 frames.
				played[0] |= b.nCurPlayer == 1 && b.State == GameState.eStrokeStarted;
				return played[0] && (b.nCurPlayer == 0 && waiting(b) || b.State == GameState.eBoardOver);
			}, 20000);
			assertTrue(name, played[0]);
			assertTrue(name, b.nCurPlayer == 0 && waiting(b) || b.State == GameState.eBoardOver);
		}
	}

	@Test
	public void bankrollPerGameSavedAndRestored() throws Exception
	{
		// a foul against the computer costs the 10-red snooker bankroll, shown on the score panel and saved
		PoolRegular8Ball b = start(R.id.snooker, 2, 0, 1);
		shoot(b, 1);
		long lost = GameSelection.cashSnooker10;
		assertTrue(lost < 0);
		assertTrue(((TextView)GameScreen.activity.findViewById(R.id.TextView01)).getText().toString().endsWith("점수  " + lost));
		GameScreen.controller.pause().stop();
		assertEquals(lost, GameScreen.activity.getSharedPreferences("Carrom3DCashValues", 0).getLong("cashSnooker10", 0));

		// every pool and snooker bankroll that play changes comes back on the next start
		String[] cash = {"cashPoolUS9", "cashPoolUK8", "cashPoolStraight", "cashSnooker", "cashSnooker6", "cashSnooker10", "cashPoolDrill"};
		start(R.id.pool, 1, 0, 0);
		for (int i = 0; i < cash.length; i++)
			GameSelection.class.getField(cash[i]).setLong(null, 100 + i);
		GameScreen.controller.pause().stop();
		for (String f : cash)
			GameSelection.class.getField(f).setLong(null, 0);
		start(R.id.pool, 1, 0, 0);
		for (int i = 0; i < cash.length; i++)
			assertEquals(cash[i], 100 + i, GameSelection.class.getField(cash[i]).getLong(null));
	}
}
