/*
 * Drives an 8-ball game through its keyboard handler and checks what each shortcut does to the
 * GameBoard and to the static Settings and Mesh flags. Each test starts a pool game via
 * GameScreen, sends keys with GameScreen.key and reads board fields and status messages directly.
 * aiming() brings the board to shot aiming for two of the tests. Toggles are pressed in pairs so
 * the static flags end where they began. Time moves only through GLDriver frames, so frame counts
 * also bound clock time.
 */
package com.norvero.Carrom3DFull;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.TextView;

import com.norvero.Carrom3DFull.GameBoard.DisplayMode;
import com.norvero.Carrom3DFull.GameBoard.GameState;
import com.norvero.Carrom3DFull.Help.ShortcutsActivity;
import com.norvero.Carrom3DFull.Settings.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game screen's keyboard shortcuts (those that do not switch boards) on an 8-ball game. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutKeysTest
{
	/**
	 * The fixed-point mesh flag is static and outlives the test, so it is reset here even when a
	 * test fails before toggling it back.
	 */
	@After
	public void tearDown()
	{
		Mesh.useFixedPointMeshes = false;
		new EightBallTest().tearDown();
	}

	/**
	 * From placing the cue ball, left then center moves to aiming; the assert stops a test early
	 * instead of sending later keys to the wrong state.
	 */
	static GameBoard aiming()
	{
		GameBoard b = GameScreen.start(GameScreen.viaMenus(R.id.pool, 0, 0, 0));
		GameScreen.key(KeyEvent.KEYCODE_DPAD_LEFT);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(GameState.eShootStriker, b.State);
		return b;
	}

	@Test
	public void spinTiltShootAndUndo()
	{
		GameBoard b = aiming();
		// Back while the ball is in hand returns to placing it
		GameScreen.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameState.ePositionStriker, b.State);
		assertEquals("치는공바꾸기", b.sStatusMsg);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_LEFT);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(GameState.eShootStriker, b.State);

		// I: spin; the arrows move the tip's contact point
		GameScreen.key(KeyEvent.KEYCODE_I);
		assertEquals(DisplayMode.CUESPIN, b.displayMode);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_UP);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(0x9090, b.cueTipAB);
		GameScreen.key(KeyEvent.KEYCODE_I);
		assertEquals(DisplayMode.NORMAL, b.displayMode);
		// L: tilt
		GameScreen.key(KeyEvent.KEYCODE_L);
		assertEquals(DisplayMode.CUETILT, b.displayMode);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(6, b.fCueTilt, 0.01f);
		GameScreen.key(KeyEvent.KEYCODE_L);
		assertEquals(DisplayMode.NORMAL, b.displayMode);

		// period shoots; the spin goes with the ball
		float x0 = b.aCoins[0].pos.x, y0 = b.aCoins[0].pos.y;
		for (int i = 0; i < 5; i++)
			GameScreen.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Only a move toward larger x is checked, so the test does not rest on the exact path of
		// the shot.
		GameScreen.key(KeyEvent.KEYCODE_PERIOD);
		assertEquals(GameState.eStrokeStarted, b.State);
		assertTrue(b.aCoins[0].pos.x > x0);

		// X takes the stroke back while the balls roll
		GameScreen.key(KeyEvent.KEYCODE_X);
		assertEquals(GameState.ePositionStriker, b.State);
		assertEquals(x0, b.aCoins[0].pos.x, 0);
		assertEquals(y0, b.aCoins[0].pos.y, 0);
		assertEquals(Coin.Status.RePosition, b.aCoins[0].eActive);
		// and only then
		GameScreen.key(KeyEvent.KEYCODE_X);
		assertEquals("Last played shot may only be undone while the pieces are still in motion", b.sStatusMsg);

	}

	@Test
	public void viewSoundDisplayAndHelpKeys()
	{
		GameBoard b = aiming();
		GameScreen.key(KeyEvent.KEYCODE_B);
		assertTrue(b.birdsEyeView);
		assertEquals("전부", b.sStatusMsg);
		GameScreen.key(KeyEvent.KEYCODE_B);
		assertFalse(b.birdsEyeView);

		GameScreen.key(KeyEvent.KEYCODE_D);
		assertFalse(Settings.enableSounds);
		assertEquals("Sound Off", b.sStatusMsg);
		GameScreen.key(KeyEvent.KEYCODE_D);
		assertTrue(Settings.enableSounds);

		GameScreen.key(KeyEvent.KEYCODE_E);
		assertTrue(Settings.elasticShots);
		assertEquals("Elastic shots are ON", b.sStatusMsg);
		GameScreen.key(KeyEvent.KEYCODE_E);
		assertEquals("Elastic shots are OFF", b.sStatusMsg);

		// display toggles, each drawn and turned back
		int[] keys = { KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6,
			KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_V };
		// Two presses per key leave each toggle as it started; the assert after the loop checks
		// that all of them are back at their defaults.
		for (int k : keys)
		{
			GameScreen.key(k);
			GameScreen.key(k);
		}
		assertTrue(b.drawCoins && b.drawBoard && b.drawBorder && Settings.showShadows && Settings.useVBOs && !Mesh.useFixedPointMeshes);
		// W, 0 and V are then left switched for five frames so those draw paths run, and are
		// switched back after.
		GameScreen.key(KeyEvent.KEYCODE_W);
		assertFalse(Settings.showShadows);
		GameScreen.key(KeyEvent.KEYCODE_0);
		assertTrue(Mesh.useFixedPointMeshes);
		GameScreen.key(KeyEvent.KEYCODE_V);
		assertEquals("Not using VBOs", b.sStatusMsg);
		GLDriver.frames(5);
		GameScreen.key(KeyEvent.KEYCODE_W);
		GameScreen.key(KeyEvent.KEYCODE_0);
		GameScreen.key(KeyEvent.KEYCODE_V);

		// F shows the frame rate
		GameScreen.key(KeyEvent.KEYCODE_F);
		// GLDriver advances the clock 16 ms per frame, and 1000 / 16 = 62.5.
		assertEquals("62.50 fps", ((TextView)GameScreen.activity.findViewById(R.id.TextView01)).getText().toString());

		// SPACE opens the shortcuts over the game, once for a press and its release
		while (shadowOf(GameScreen.activity).getNextStartedActivity() != null)
			;
		GameScreen.key(KeyEvent.KEYCODE_SPACE);
		assertEquals(ShortcutsActivity.class.getName(), shadowOf(GameScreen.activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(GameScreen.activity).getNextStartedActivity());
		assertFalse(GameScreen.activity.isFinishing());
	}

	@Test
	public void autoPlayKeys()
	{
		// Without aiming(), Q is pressed while the cue ball is being placed, which is the state
		// the second Q returns to.
		GameBoard b = GameScreen.start(GameScreen.viaMenus(R.id.pool, 0, 0, 0));
		// Q shows the computer's choice and hides it again
		GameScreen.key(KeyEvent.KEYCODE_Q);
		assertEquals(GameState.eAutoPlayDisplayPoints, b.State);
		assertTrue(b.autoPlayPointCount > 0);
		GameScreen.key(KeyEvent.KEYCODE_Q);
		assertEquals(GameState.ePositionStriker, b.State);
		// A lets the computer play this shot
		GameScreen.key(KeyEvent.KEYCODE_A);
		// 500 frames of 16 ms give the computer up to 8 s of clock; the turn is still the first
		// player's when the stroke starts.
		assertTrue(GLDriver.framesUntil(() -> b.State == GameState.eStrokeStarted, 500));
		assertEquals(0, b.nCurPlayer);
	}
}
