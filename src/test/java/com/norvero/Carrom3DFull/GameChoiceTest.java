/*
 * Walks the game-choice activities in Robolectric. Each test builds an activity, clicks a button
 * or list row, takes the next started intent and opens the activity it names with that intent.
 * Choices land in GameSelection statics, which the assertions read after each click. The online
 * path also passes through the chat terms screen and writes the network preferences, and tearDown
 * clears the trial flag one test sets.
 */
package com.norvero.Carrom3DFull;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.norvero.Carrom3DFull.GameSelection.ActivityMain;
import com.norvero.Carrom3DFull.GameSelection.ActivitySubGame;
import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.GameSelection.JoinNetwork;
import com.norvero.Carrom3DFull.GameSelection.OpponentsActivity;
import com.norvero.Carrom3DFull.GameSelection.TableShape;
import com.norvero.Carrom3DFull.Help.ChatTerms;
import com.norvero.Carrom3DFull.Settings.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing a game: home pane, variant, table shape, opponent, and the online path. */
@RunWith(RobolectricTestRunner.class)
public class GameChoiceTest
{
	@After
	public void tearDown()
	{
		Settings.trialExpired = false;
	}

	/**
	 * Returns the next intent the activity started, or null if the click started nothing; the
	 * tests assert null to show a refusal.
	 */
	static Intent next(Activity a)
	{
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Runs the activity through its start lifecycle with the given intent, as if the previous
	 * screen had started it.
	 */
	static <T extends Activity> T open(Class<T> cls, Intent intent)
	{
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static ListView list(Activity a)
	{
		ListView lv = (ListView)a.findViewById(R.id.ListView01);
		// Without a real layout pass the ListView has no row views, so populateItems creates them
		// before any row is clicked.
		shadowOf(lv).populateItems();
		return lv;
	}

	static Intent clickRow(Activity a, int row)
	{
		shadowOf(list(a)).performItemClick(row);
		return next(a);
	}

	@Test
	public void poolEightBallOnRegularTableAgainstYourself()
	{
		ActivityMain home = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// The pool button sets gameType before starting the variant list.
		home.findViewById(R.id.pool).performClick();
		Intent toSub = next(home);
		assertEquals(ActivitySubGame.class.getName(), toSub.getComponent().getClassName());
		assertEquals(GameSelection.GameType.Pool, GameSelection.gameType);

		ActivitySubGame sub = open(ActivitySubGame.class, toSub);
		// Pool offers six variants: row 0 is 8-ball and row 5 is the drill.
		assertEquals(6, list(sub).getAdapter().getCount());
		Intent toShape = clickRow(sub, 0);
		assertEquals(GameSelection.BoardType.Pool8Ball, GameSelection.boardType);
		assertEquals(TableShape.class.getName(), toShape.getComponent().getClassName());

		TableShape shape = open(TableShape.class, toShape);
		// Row 1 of the shape list is the hexagonal table.
		Intent toOpp = clickRow(shape, 1);
		assertEquals(GameSelection.PoolTableShapes.Hexagonal, GameSelection.tableShape);

		OpponentsActivity opp = open(OpponentsActivity.class, toOpp);
		// With no SoloOnly extra, row 1 (the computer) is enabled.
		assertTrue(list(opp).getAdapter().isEnabled(1));
		Intent toGame = clickRow(opp, 0);
		assertEquals(GameSelection.Opponent.Self, GameSelection.opponent);
		assertEquals("com.norvero.Carrom3DFull.Carrom3DActivity", toGame.getComponent().getClassName());
	}

	@Test
	public void snookerListsThreeAndDrillSkipsOpponents()
	{
		// gameType is set directly; the sub-game list reads it to choose its rows.
		GameSelection.gameType = GameSelection.GameType.Snooker;
		ActivitySubGame sub = open(ActivitySubGame.class, new Intent());
		assertEquals(3, list(sub).getAdapter().getCount());
		// Row 2 of the snooker list is Snooker10.
		clickRow(sub, 2);
		assertEquals(GameSelection.BoardType.Snooker10, GameSelection.boardType);

		GameSelection.gameType = GameSelection.GameType.Pool;
		sub = open(ActivitySubGame.class, new Intent());
		// The drill goes to the shape list with the opponent already fixed to Self, and its shape
		// row leads straight to the game activity.
		TableShape shape = open(TableShape.class, clickRow(sub, 5));
		assertEquals(GameSelection.BoardType.PoolDrill, GameSelection.boardType);
		assertEquals(GameSelection.Opponent.Self, GameSelection.opponent);
		assertEquals("com.norvero.Carrom3DFull.Carrom3DActivity", clickRow(shape, 0).getComponent().getClassName());
	}

	@Test
	public void soloOnlyDisablesComputerRow()
	{
		OpponentsActivity opp = open(OpponentsActivity.class, new Intent().putExtra("com.norvero.Carrom3DFull.SoloOnly", true));
		// The SoloOnly extra disables the computer row but leaves row 0 usable.
		assertFalse(list(opp).getAdapter().isEnabled(1));
		assertTrue(list(opp).getAdapter().isEnabled(0));
	}

	@Test
	public void expiredTrialRefusesComputerAndOnline()
	{
		Settings.trialExpired = true;
		GameSelection.boardType = GameSelection.BoardType.Pool8Ball;
		OpponentsActivity opp = open(OpponentsActivity.class, new Intent());
		// With the trial expired, the computer row starts nothing and shows the lite dialog
		// instead; the online row likewise shows a dialog about online play.
		assertNull(clickRow(opp, 1));
		assertEquals("Lite Version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(clickRow(opp, 2));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Online Multiplayer"));
	}

	@Test
	public void onlineGoesThroughChatTermsAndKeepsNames()
	{
		GameSelection.boardType = GameSelection.BoardType.Pool9Ball;
		OpponentsActivity opp = open(OpponentsActivity.class, new Intent());
		Intent toJoin = clickRow(opp, 2);
		assertEquals(JoinNetwork.class.getName(), toJoin.getComponent().getClassName());
		// The hideSpher extra is passed as true for a 9-ball game.
		assertTrue(toJoin.getBooleanExtra("com.norvero.Carrom3DFull.hideSpher", false));

		JoinNetwork join = open(JoinNetwork.class, toJoin);
		// Opening the join screen first starts the chat terms while they are not yet accepted.
		Intent toTerms = next(join);
		assertEquals(ChatTerms.class.getName(), toTerms.getComponent().getClassName());
		ChatTerms terms = open(ChatTerms.class, toTerms);
		((android.widget.RadioButton)terms.findViewById(R.id.RadioButton02)).setChecked(true);
		// Accepting stores the chosen private chat in Settings.eOnlineChat and records the
		// acceptance in the network preferences.
		terms.findViewById(R.id.BtnAccept).performClick();
		assertEquals(Settings.OnlineChat.Private, Settings.eOnlineChat);
		assertTrue(terms.getSharedPreferences("Carrom3DNetworkPrefs", 0).getBoolean("ChatTermsAccepted", false));

		Button pvt = (Button)join.findViewById(R.id.btnJoinPvt);
		pvt.performClick();
		// With the name fields empty, the private button starts nothing.
		assertNull(next(join));
		((EditText)join.findViewById(R.id.txtPlayerName)).setText("you");
		((EditText)join.findViewById(R.id.txtBoardName)).setText("our<board>");
		pvt.performClick();
		assertEquals("com.norvero.Carrom3DFull.Carrom3DActivity", next(join).getComponent().getClassName());
		assertTrue(GameSelection.joinPvt);
		// The name is stored wrapped in underscores, and the saved board id loses its angle
		// brackets ("our<board>" becomes "ourboard").
		assertEquals("_you_", GameSelection.yourName);
		assertEquals("ourboard", RuntimeEnvironment.getApplication().getSharedPreferences("Carrom3DNetworkPrefs", 0).getString("privateBoardId", null));

		// once accepted, the terms are not asked again
		assertNull(next(open(JoinNetwork.class, toJoin)));
	}
}
