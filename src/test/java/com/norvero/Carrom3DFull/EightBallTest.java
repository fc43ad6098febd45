/*
 * Plays 8-ball on the regular pool table inside Robolectric, driving the game screen by touch,
 * keys and trackball. GLDriver draws frames until the board leaves its three stroke states.
 * position() stages a table and hands player 0 the shot, and shoot() strokes by key and waits for
 * the result. The tests then read ball status, turn, ball in hand, score panel, toasts, played
 * sounds and the game-over dialog. screen() inverts the renderer's pick ray so touches land on
 * chosen world points.
 */
package com.norvero.Carrom3DFull;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norvero.Carrom3DFull.GameBoard.GameState;
import com.norvero.Carrom3DFull.GameSelection.GameSelection;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** 8-ball on the regular table, reached through the menus: racking, touch/keys/trackball strokes, the rules, the computer. */
@RunWith(RobolectricTestRunner.class)
public class EightBallTest
{
	/** Puts back the statics a game on the pool table leaves behind. */
	@After
	public void tearDown()
	{
		GameSelection.boardType = GameSelection.BoardType.SquareCarrom;
		GameSelection.opponent = GameSelection.Opponent.콤퓨터;
		GameSelection.cashPoolUS8 = 0;
	}

	/**
	 * Menu rows: pool, first variant, first shape, then the opponent; row 0 plays yourself and row
	 * 1 the computer.
	 */
	static PoolRegular8Ball start(int opponentRow)
	{
		return (PoolRegular8Ball)GameScreen.start(GameScreen.viaMenus(R.id.pool, 0, 0, opponentRow));
	}

	static String toast()
	{
		return ((TextView)ShadowToast.getLatestToast().getView().findViewById(R.id.TextView01)).getText().toString();
	}

	/**
	 * The score panel is the activity's own TextView01, not the toast's view with the same id.
	 */
	static String scorePanel()
	{
		return ((TextView)GameScreen.activity.findViewById(R.id.TextView01)).getText().toString();
	}

	/**
	 * SoundManager keeps its SoundPool private, so reflection takes it from the shared
	 * GameBoard.spMgr; the shadow then reports which resources were played.
	 */
	static ShadowSoundPool sounds() throws Exception
	{
		Field f = SoundManager.class.getDeclaredField("soundPool");
		f.setAccessible(true);
		return shadowOf((SoundPool)f.get(GameBoard.spMgr));
	}

	/**
	 * Any state other than these three means the balls have stopped and the shot has been judged.
	 */
	static boolean moving(GameBoard b)
	{
		return b.State == GameState.eBeginStroke || b.State == GameState.eStrokeStarted || b.State == GameState.eStrokeFinished;
	}

	/** Draws frames until the balls have stopped and the stroke is judged. */
	static void settle(GameBoard b)
	{
		// A stroke still rolling after 3000 frames fails the test.
		assertTrue(GLDriver.framesUntil(() -> !moving(b), 3000));
	}

	/**
	 * Sends one trackball move of (dx, dy), recycles the event as MotionEvent.obtain expects, and
	 * draws one frame so the board applies the move.
	 */
	static void trackball(float dx, float dy)
	{
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, dx, dy, 0);
		GameScreen.activity.dispatchTrackballEvent(e);
		e.recycle();
		GLDriver.frames(1);
	}

	/** Where the view's pick ray through screen point (x, y) meets the plane at height h: {x, z}. */
	static float[] onPlane(float x, float y, float h)
	{
		Vector3f o = new Vector3f(), d = new Vector3f();
		GLView.renderer.GeneratePickingRay(x, y, o, d);
		// Solves o.y + t·d.y = h. For example, a ray starting at height 100 with d.y = -0.5 meets
		// the plane h = 4 at t = 192.
		float t = (h - o.y) / d.y;
		return new float[] { o.x + t * d.x, o.z + t * d.z };
	}

	/** The screen point showing world point (wx, h, wz), found by Newton steps on onPlane. */
	static float[] screen(float wx, float h, float wz)
	{
		float x = GLView.renderer.clientWidth / 2f, y = GLView.renderer.clientHeight / 2f;
		// Starts at the screen centre and takes eight Newton steps toward the pixel whose ray
		// meets the plane at (wx, wz).
		for (int i = 0; i < 8; i++)
		{
			float[] p = onPlane(x, y, h), px = onPlane(x + 1, y, h), py = onPlane(x, y + 1, h);
			// a, b, c and d are the changes in world x and z for one pixel in screen x and y, and
			// det is the determinant of that 2×2 matrix.
			float a = px[0] - p[0], b = py[0] - p[0], c = px[1] - p[1], d = py[1] - p[1], det = a * d - b * c;
			// Applies the inverse matrix (d, -b; -c, a)/det to the remaining world error, giving
			// the pixel step in x and y.
			x += (d * (wx - p[0]) - b * (wz - p[1])) / det;
			y += (a * (wz - p[1]) - c * (wx - p[0])) / det;
		}
		return new float[] { x, y };
	}

	/**
	 * Down, one move, then up: the board sees the gesture as a single jump from start to end.
	 */
	static void drag(float[] from, float[] to)
	{
		GameScreen.touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
		GameScreen.touch(MotionEvent.ACTION_MOVE, to[0], to[1]);
		GameScreen.touch(MotionEvent.ACTION_UP, to[0], to[1]);
	}

	/** Leaves the cue ball and the given balls (number, x, y, ...) on the table and gives player 0 the next shot. */
	static void position(PoolRegular8Ball b, int tableOpen, float cx, float cy, float... balls)
	{
		// Ball 0 is the cue ball. Balls 1 to 15 are switched off first, so only the listed balls
		// remain.
		for (int i = 1; i < 16; i++)
			b.aCoins[i].SetActive(Coin.Status.Inactive);
		// Balls come in triples of number, x and y. For example, 3, 0, 60, 12, 150, 0 puts ball 3
		// at (0, 60) and ball 12 at (150, 0).
		for (int i = 0; i < balls.length; i += 3)
		{
			b.aCoins[(int)balls[i]].SetPos(balls[i + 1], balls[i + 2]);
			b.aCoins[(int)balls[i]].SetActive(Coin.Status.Active);
		}
		b.aCoins[0].SetPos(cx, cy);
		b.aCoins[0].SetActive(Coin.Status.Active);
		// With 0 no group is claimed yet; 1 is the value after player 0 has taken the solids, as
		// the potting test shows.
		b.tableOpen = tableOpen;
		// Clearing both flags makes an ordinary shot. eightPottedOnTheBreak turns breakingShot
		// back on after this call.
		b.bOpeningShot = b.breakingShot = false;
		// Making player 1 current and then calling AssignNextPlayer(false) gives the turn to
		// player 0.
		b.nCurPlayer = 1;
		b.AssignNextPlayer(false);
		// Five frames let the board reach eShootStriker, which shoot() asserts first.
		GLDriver.frames(5);
	}

	/** Pulls the cue back by keys and shoots along the aim (at the table's centre), then waits for the outcome. */
	static void shoot(GameBoard b, int pulls)
	{
		assertEquals(GameState.eShootStriker, b.State);
		// Each down press adds 10 to cueTipOffset; eight presses give 80 in keysPlaceAimAndShoot.
		for (int i = 0; i < pulls; i++)
			GameScreen.key(KeyEvent.KEYCODE_DPAD_DOWN);
		GameScreen.key(KeyEvent.KEYCODE_PERIOD);
		settle(b);
	}

	@Test
	public void rackedDrawnAndPlayedByTouch() throws Exception
	{
		PoolRegular8Ball b = start(0);
		// the rack: 15 balls in the triangle from the foot spot, the 8 in its middle, the cue ball to place behind the head spot
		for (int i = 1; i < 16; i++)
		{
			assertEquals(Coin.Status.Active, b.aCoins[i].eActive);
			// Every racked ball lies between the foot spot and 40 units beyond it along x.
			assertTrue(b.aCoins[i].pos.x >= b.footSpot.x && b.aCoins[i].pos.x < b.footSpot.x + 40);
		}
		assertEquals(0, b.aCoins[8].pos.y, 0);
		Vector2f[] rack = new Vector2f[16];
		for (int i = 1; i < 16; i++)
			rack[i] = b.aCoins[i].pos.Clone();
		assertEquals(Coin.Status.RePosition, b.aCoins[0].eActive);
		assertEquals(GameState.ePositionStriker, b.State);
		// each frame draws it: the placing marker turns a degree a frame
		float rot = b.reposIndRot;
		GLDriver.frames(30);
		// 30 frames add exactly 30 degrees, so the marker is drawn on every frame while placing.
		assertEquals(rot + 30, b.reposIndRot, 0);

		// place: drag the cue ball sideways
		Coin cue = b.aCoins[0];
		// The height of the ball's centre: picking on this plane puts the touch on the ball.
		float h = cue.boardBaseY + cue.centerOffset;
		// Dragging from the ball to the point above (x, 15) moves it sideways to y = 15, within
		// half a unit.
		drag(screen(cue.pos.x, h, cue.pos.y), screen(cue.pos.x, 4, 15));
		assertEquals(15, cue.pos.y, 0.5f);
		assertEquals(GameState.eShootStriker, b.State);
		assertEquals(Coin.Status.Active, cue.eActive);
		GLDriver.frames(60);

		// aim: a sideways drag off the cue turns the view, and the cue with it
		drag(new float[] { 100, 100 }, new float[] { 106, 100 });
		GLDriver.frames(60);
		assertTrue(GLView.renderer.fCameraRotY > 0.2f);

		// pull the cue stick back along itself (where it lies: the ends the board picks it between)
		b.TryPickCueStick(0, PoolBall.radius, 0, new Vector3f(0, 1000, 0), new Vector3f(0, -1, 0));
		Vector3f d = b.cueP2.sub(b.cueP1).Normalize();
		// q lies 30 units along the stick from cueP1. Dragging it 60 more along the same direction
		// pulls the tip back 60, within 1.
		float[] q = { b.cueP1.x + 30 * d.x, b.cueP1.y + 30 * d.y, b.cueP1.z + 30 * d.z };
		float[] grip = screen(q[0], q[1], q[2]);
		drag(grip, screen(q[0] + 60 * d.x, q[1] + 60 * d.y, q[2] + 60 * d.z));
		assertEquals(60, b.cueTipOffset, 1);
		assertTrue(b.bStroke);

		// shoot: the shoot button
		GameBoard.HUDObject btn = b.shootBtn;
		// The button's ypos counts from the bottom of the screen, so it is flipped against
		// clientHeight to get a touch point.
		float x = btn.xpos + btn.width / 2, y = GLView.renderer.clientHeight - btn.ypos - btn.height / 2;
		GameScreen.touch(MotionEvent.ACTION_DOWN, x, y);
		GameScreen.touch(MotionEvent.ACTION_UP, x, y);
		assertEquals(GameState.eStrokeStarted, b.State);
		assertTrue(cue.isMoving);
		// snd_cue is already recorded when the stroke starts, before any frame runs.
		assertTrue(sounds().wasResourcePlayed(R.raw.snd_cue));
		settle(b);
		// the rack is broken, the balls have come to rest and a turn begins
		assertTrue(sounds().wasResourcePlayed(R.raw.snd_click));
		assertTrue(sounds().wasResourcePlayed(R.raw.snd_wall));
		int moved = 0;
		for (int i = 1; i < 16; i++)
			if (b.aCoins[i].pos.sub(rack[i]).Length() > 1)
				moved++;
		// More than three balls moving over 1 unit shows the rack was broken, not only touched.
		assertTrue(moved > 3);
		assertTrue(b.State == GameState.ePositionStriker || b.State == GameState.eShootStriker);
	}

	@Test
	public void keysPlaceAimAndShoot()
	{
		PoolRegular8Ball b = start(0);
		// Left moves the cue ball off the axis and makes it Active at once, without a separate
		// pick.
		GameScreen.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(b.aCoins[0].pos.y != 0);
		assertEquals(Coin.Status.Active, b.aCoins[0].eActive);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(GameState.eShootStriker, b.State);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		GLDriver.frames(30);
		// One right press turns the camera past 0.5 within 30 frames.
		assertTrue(GLView.renderer.fCameraRotY > 0.5f);
		for (int i = 0; i < 8; i++)
			GameScreen.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(80, b.cueTipOffset, 0);
		GameScreen.key(KeyEvent.KEYCODE_PERIOD);
		assertEquals(GameState.eStrokeStarted, b.State);
		assertTrue(b.aCoins[0].pos.x > -100);
		settle(b);
		assertTrue(b.State == GameState.ePositionStriker || b.State == GameState.eShootStriker);
	}

	@Test
	public void trackballPlacesAimsAndShoots()
	{
		PoolRegular8Ball b = start(0);
		// the trackball's press picks the cue ball, rolling moves it, a second press sets it down
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// A roll of 2 down moves the picked cue ball below x = -105.
		trackball(0, 2);
		assertTrue(b.aCoins[0].pos.x < -105);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(GameState.eShootStriker, b.State);
		// sideways turns the aim, down pulls the cue, a press shoots
		trackball(0.3f, 0);
		GLDriver.frames(30);
		assertTrue(GLView.renderer.fCameraRotY > 1);
		// A roll of 5 down pulls the cue 50, which is 10 per unit, like the keys.
		trackball(0, 5);
		assertEquals(50, b.cueTipOffset, 0);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(GameState.eStrokeStarted, b.State);
		settle(b);
	}

	@Test
	public void pottingOwnGroupScoresAndScratchIsAFoul() throws Exception
	{
		PoolRegular8Ball b = start(0);
		// open table: player 0 pots a solid into the side pocket, takes the solids and shoots again
		position(b, 0, 0, -20, 3, 0, 60, 12, 150, 0);
		shoot(b, 6);
		assertEquals(Coin.Status.Inactive, b.aCoins[3].eActive);
		assertTrue(sounds().wasResourcePlayed(R.raw.snd_pocket));
		assertEquals(1, b.tableOpen);
		assertEquals(0, b.nCurPlayer);
		// One point for the solid potted; the panel shows it together with the frames won.
		assertEquals(1, b.arrTeams[0].nTotalPoints);
		assertEquals("선수00\n알수  1\n경기  0", scorePanel());
		assertEquals(GameState.eShootStriker, b.State);

		// the cue ball into the far side pocket: a foul, the opponent has ball in hand anywhere
		position(b, 1, 0, 60, 12, 150, 0);
		shoot(b, 10);
		assertTrue(toast().contains("반칙:요행수"));
		assertTrue(sounds().wasResourcePlayed(R.raw.snd_foul));
		assertEquals(1, b.nCurPlayer);
		// ballInHand is 2 after a scratch here and after a miss in cueBallRebounds; a miss on the
		// break gives 1 in computerPlaysItsTurns.
		assertEquals(2, b.ballInHand);
		assertEquals(GameState.ePositionStriker, b.State);
		assertEquals(Coin.Status.RePosition, b.aCoins[0].eActive);
	}

	@Test
	public void eightPottedOnTheBreakIsSpottedAgain()
	{
		PoolRegular8Ball b = start(0);
		position(b, 0, 0, -20, 8, 0, 60, 12, 150, 0);
		// Set after position(), which clears it, so this stroke counts as the break.
		b.breakingShot = true;
		shoot(b, 6);
		// The extra 20 frames give the board time to put the 8 back on the table.
		GLDriver.frames(20);
		assertEquals(Coin.Status.Active, b.aCoins[8].eActive);
		assertEquals(0, b.aCoins[8].pos.y, 0);
		// The 8 goes back on the long axis, beyond the foot spot.
		assertTrue(b.aCoins[8].pos.x > b.footSpot.x);
		// a legal break with a pot: the same player goes on, the table stays open
		assertEquals(0, b.nCurPlayer);
		assertEquals(0, b.tableOpen);
		assertEquals(GameState.eShootStriker, b.State);
		assertEquals(0, b.arrTeams[0].framesWon + b.arrTeams[1].framesWon);
	}

	@Test
	public void cueBallReboundsAndHittingNothingIsAFoul() throws Exception
	{
		PoolRegular8Ball b = start(0);
		// Ball 12 at (150, 80) lies off the line from (-150, 0) through the centre, so the cue
		// ball touches nothing.
		position(b, 1, -150, 0, 12, 150, 80);
		for (int i = 0; i < 4; i++)
			GameScreen.key(KeyEvent.KEYCODE_DPAD_DOWN);
		GameScreen.key(KeyEvent.KEYCODE_PERIOD);
		// the cue ball runs to the foot cushion and comes back
		float[] far = { -150 };
		// far records the largest x the cue ball reached. A one-element array is used because a
		// lambda may only capture effectively final locals.
		assertTrue(GLDriver.framesUntil(() -> { far[0] = Math.max(far[0], b.aCoins[0].pos.x); return !moving(b); }, 3000));
		assertTrue(far[0] > 190);
		// Reaching past 190 and then stopping at least 20 short of that shows the ball came back
		// off the foot cushion.
		assertTrue(b.aCoins[0].pos.x < far[0] - 20);
		assertTrue(sounds().wasResourcePlayed(R.raw.snd_wall));
		assertTrue(toast().startsWith("반칙:공넣기"));
		assertEquals(1, b.nCurPlayer);
		assertEquals(2, b.ballInHand);
	}

	@Test
	public void lastEightWinsAndGameOverDialogRestarts()
	{
		PoolRegular8Ball b = start(0);
		position(b, 1, 0, -20, 8, 0, 60, 12, 150, 0);
		// Clearing the shadow's dialog record lets the wait below find only the game-over dialog.
		ShadowAlertDialog.reset();
		shoot(b, 6);
		assertEquals(GameState.eBoardOver, b.State);
		assertEquals(3, b.arrTeams[0].nTotalPoints);
		assertEquals(1, b.arrTeams[0].framesWon);
		assertTrue(toast().contains("이김"));
		// the dialog follows a pause
		assertTrue(GLDriver.framesUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 200));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("유희끝", shadowOf(dlg).getTitle());
		assertEquals("선수00\n알수  3\n경기  1", scorePanel());
		// The positive button racks again in the same activity.
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		GLDriver.frames(2);
		// a new rack, the other player breaks, frames won are kept
		for (int i = 1; i < 16; i++)
			assertEquals(Coin.Status.Active, b.aCoins[i].eActive);
		assertEquals(1, b.nCurPlayer);
		assertEquals(GameState.ePositionStriker, b.State);
		assertEquals(1, b.arrTeams[0].framesWon);
	}

	@Test
	public void eightOnOpenTableLosesAndDialogLeaves()
	{
		PoolRegular8Ball b = start(0);
		// Balls 2 and 12 are still on the table, and no group is claimed, when the 8 drops.
		position(b, 0, 0, -20, 8, 0, 60, 2, -150, 0, 12, 150, 0);
		ShadowAlertDialog.reset();
		shoot(b, 6);
		assertEquals(GameState.eBoardOver, b.State);
		assertTrue(toast().contains("반칙:구멍어김"));
		assertEquals(13, b.arrTeams[1].nTotalPoints);
		assertEquals(1, b.arrTeams[1].framesWon);
		assertTrue(GLDriver.framesUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 200));
		// The negative button closes the game screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(GameScreen.activity.isFinishing());
		// Leaving saves the game to a file named after the board class and the opponent.
		assertTrue(java.util.Arrays.asList(GameScreen.activity.fileList()).contains("PoolRegular8Ball_Self_last.sav"));
	}

	@Test
	public void computerPlaysItsTurns()
	{
		PoolRegular8Ball b = start(1);
		assertTrue(b.arrPlayers[1].bComputer);
		// a break that touches nothing: a foul, and the computer has ball in hand
		GameScreen.key(KeyEvent.KEYCODE_DPAD_LEFT);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// A pull of 10 after placing leaves the break touching nothing, as the foul toast below
		// confirms.
		shoot(b, 1);
		assertTrue(toast().startsWith("반칙:공넣기"));
		assertEquals(1, b.nCurPlayer);
		assertEquals(1, b.ballInHand);
		// it places the cue ball, aims and shoots by itself
		assertTrue(GLDriver.framesUntil(() -> b.State == GameState.eStrokeStarted, 500));
		assertEquals(1, b.nCurPlayer);
		assertTrue(b.aCoins[0].isMoving);
		settle(b);
		// then the turn comes back, it plays on after a pot, or the frame is over
		assertTrue(GLDriver.framesUntil(() -> b.nCurPlayer == 0 || b.State == GameState.eStrokeStarted || b.State == GameState.eBoardOver, 500));

		// its bank shots come off the end cushions as well, at a point between the two balls
		Vector2f[] points = new Vector2f[6], normals = new Vector2f[6];
		// Asks for up to six rebound points between balls at (-100, 40) and (-100, -40); n is how
		// many were filled.
		int n = b.GetReboundPoints(new Vector2f(-100, 40), new Vector2f(-100, -40), points, normals, 1);
		int ends = 0;
		for (int i = 0; i < n; i++)
			if (normals[i].y == 0)
			{
				assertTrue(Math.abs(points[i].y) < 40);
				ends++;
			}
		assertEquals(2, ends);
	}
}
