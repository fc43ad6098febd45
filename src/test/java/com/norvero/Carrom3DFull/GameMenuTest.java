/*
 * Tests the game screen's options menu and its Back key. Each test starts a pool game through
 * GameScreen, then clicks menu items by id or presses keys. It answers the confirmation dialogs
 * with the helpers below and draws frames with GLDriver, so the render thread acts on a change
 * before anything is asserted. Settings flags are static and outlive the activity, so tearDown
 * puts them back and runs EightBallTest's own reset after every test.
 */
package com.norvero.Carrom3DFull;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvero.Carrom3DFull.Help.HelpActivity;
import com.norvero.Carrom3DFull.Settings.DisplaySettings;
import com.norvero.Carrom3DFull.Settings.Settings;
import com.norvero.Carrom3DFull.Settings.SettingsActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The game screen's menu (New, Info, Settings, Resume, Help) and its Back key. */
@RunWith(RobolectricTestRunner.class)
public class GameMenuTest
{
	@After
	public void tearDown()
	{
		// Both Settings statics are changed by newInfoAndSettings and would otherwise carry into
		// the next test in the same process.
		Settings.settingsModified = false;
		Settings.showZoomButton = true;
		new EightBallTest().tearDown();
	}

	static ShadowActivity screen()
	{
		// Reads GameScreen.activity, which each GameScreen.start replaces, so the result belongs
		// to the latest game only.
		return shadowOf(GameScreen.activity);
	}

	static AlertDialog dialog()
	{
		// Returns the most recently shown alert, which is the confirmation raised by the last menu
		// click or key.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dlg, int button)
	{
		dlg.getButton(button).performClick();
		// Idling the main looper runs the work the click posts, such as finishing the activity,
		// before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	static ListView list(ListView lv)
	{
		// A ListView has no rows to click until its items are built; performItemClick needs this
		// first.
		shadowOf(lv).populateItems();
		return lv;
	}

	@Test
	public void newInfoAndSettings()
	{
		// The first row is picked on each of the three lists after the pool pane, which gives the
		// PoolRegular8Ball game checked below.
		GameBoard b = GameScreen.start(GameScreen.viaMenus(R.id.pool, 0, 0, 0));
		RoboMenu menu = new RoboMenu(GameScreen.activity);
		GameScreen.activity.onCreateOptionsMenu(menu);
		// Five items, reached below by ids 1 to 5: New, Info, Settings, Resume and Help.
		assertEquals(5, menu.size());

		// New asks first: No keeps the game, Yes racks a new one
		GameScreen.key(KeyEvent.KEYCODE_DPAD_LEFT);
		// New does nothing until its confirmation is answered.
		screen().clickMenuItem(1);
		assertEquals("다시하겠습니까?", shadowOf(dialog()).getMessage());
		// The negative button keeps the game: after two frames the renderer still holds the very
		// same board object.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		GLDriver.frames(2);
		assertSame(b, GameScreen.board());
		screen().clickMenuItem(1);
		// The positive button racks a new board object of the same game, whatever the earlier left
		// key changed. The cue ball is back at (-105, 0) and the state is back to positioning the
		// striker.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		GLDriver.frames(2);
		GameBoard n = GameScreen.board();
		assertNotSame(b, n);
		assertTrue(n instanceof PoolRegular8Ball);
		assertEquals(-105, n.aCoins[0].pos.x, 0);
		assertEquals(0, n.aCoins[0].pos.y, 0);
		assertEquals(GameBoard.GameState.ePositionStriker, n.State);

		// Info: game name, icon, opponent
		screen().clickMenuItem(2);
		// Info is a plain Dialog rather than an AlertDialog, so ShadowDialog is the one that finds
		// it.
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("8-Ball Pool", ((TextView)info.findViewById(R.id.GameType)).getText().toString());
		assertEquals(R.drawable.pool8, shadowOf(((ImageView)info.findViewById(R.id.GameIcon)).getDrawable()).getCreatedFromResId());
		assertEquals("Play by Yourself", ((TextView)info.findViewById(R.id.OpponentName)).getText().toString());
		// With self play the player name view is GONE, and only the opponent line shows.
		assertEquals(View.GONE, info.findViewById(R.id.PlayerName).getVisibility());
		info.dismiss();

		// Settings: turning the zoom button off in Display applies when the game comes back
		screen().clickMenuItem(3);
		// Settings starts SettingsActivity by intent. The test builds that activity itself, after
		// pausing and stopping the game as leaving the screen would.
		Intent toSettings = screen().getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), toSettings.getComponent().getClassName());
		GameScreen.controller.pause().stop();
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
		// Row 2 of the settings list opens DisplaySettings, and row 8 there is the zoom button
		// switch that this test turns off.
		shadowOf(list(s.getListView())).performItemClick(2);
		DisplaySettings d = Robolectric.buildActivity(DisplaySettings.class, shadowOf(s).getNextStartedActivity()).setup().get();
		// The brightness button sits at x 37 before the change and at 0 after it; that move is how
		// the test sees the zoom button gone.
		assertEquals(37, n.brightnessBtn.xpos, 0);
		shadowOf(list(d.getListView())).performItemClick(8);
		assertTrue(Settings.settingsModified);
		// Restart and resume bring the game back. Within two frames the changed settings are
		// applied and settingsModified is cleared, so the change is applied only once.
		GameScreen.controller.restart().resume();
		GLDriver.frames(2);
		assertFalse(Settings.settingsModified);
		assertEquals(0, n.brightnessBtn.xpos, 0);
	}

	@Test
	public void backLeavesWithOrWithoutSavingAndResumeRestores()
	{
		// leave without saving
		GameScreen.start(GameScreen.viaMenus(R.id.pool, 0, 0, 0));
		// Back asks first. The neutral button leaves without saving, so the app's file list stays
		// empty.
		GameScreen.key(KeyEvent.KEYCODE_BACK);
		assertEquals("끝내겠습니까?", shadowOf(dialog()).getMessage());
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(GameScreen.activity.isFinishing());
		assertEquals(0, GameScreen.activity.fileList().length);
		GameScreen.controller.pause().stop().destroy();

		// leave with saving
		GameBoard b = GameScreen.start(GameScreen.viaMenus(R.id.pool, 0, 0, 0));
		GameScreen.key(KeyEvent.KEYCODE_DPAD_LEFT);
		// Ball 5 made inactive and team 0 at two frames won give the save distinct values to
		// compare after Resume.
		b.aCoins[5].SetActive(Coin.Status.Inactive);
		b.arrTeams[0].framesWon = 2;
		GameScreen.key(KeyEvent.KEYCODE_BACK);
		// The positive button leaves and saves. The one file it writes is the one that Resume in a
		// later run reads.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(GameScreen.activity.isFinishing());
		assertEquals(Arrays.asList("PoolRegular8Ball_Self_last.sav"), Arrays.asList(GameScreen.activity.fileList()));
		GameScreen.controller.pause().stop().destroy();

		// a new run racks afresh; Resume brings the saved game back
		GameBoard n = GameScreen.start(GameScreen.viaMenus(R.id.pool, 0, 0, 0));
		// A fresh run does not load the save by itself: ball 5 is back in play.
		assertEquals(Coin.Status.Active, n.aCoins[5].eActive);
		// Resume (id 4) loads the save. All 16 balls match the saved positions, ball 5 is out
		// again and the state is positioning the striker.
		screen().clickMenuItem(4);
		GLDriver.frames(2);
		for (int i = 0; i < 16; i++)
		{
			assertEquals(b.aCoins[i].pos.x, n.aCoins[i].pos.x, 0);
			assertEquals(b.aCoins[i].pos.y, n.aCoins[i].pos.y, 0);
		}
		assertEquals(Coin.Status.Inactive, n.aCoins[5].eActive);
		assertEquals(GameBoard.GameState.ePositionStriker, n.State);
		// The status text carries the restored frames won, 2, from the saved team.
		assertEquals("선수00\n알수  0\n경기  2", ((TextView)GameScreen.activity.findViewById(R.id.TextView01)).getText().toString());

		// Help
		screen().clickMenuItem(5);
		// Help (id 5) only starts HelpActivity; the game screen stays.
		assertEquals(HelpActivity.class.getName(), screen().getNextStartedActivity().getComponent().getClassName());
	}
}
