/*
 * Drives crokinole through Robolectric. crokinole() opens the game screen from the menus and
 * switches the board with key K. shoot() plays one stroke with the keys and draws frames until the
 * next player holds a disc. place() and direct writes to the board's counters stage the end of a
 * round. After each stroke the tests read toasts, the score text and dialogs, and answerYes()
 * accepts the round or game dialog. Game selection and skill level are process-wide statics, so
 * tearDown() restores them after every test.
 */
package com.norvero.Carrom3DFull;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norvero.Carrom3DFull.GameBoard.GameState;
import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.Settings.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Crokinole on the game screen (key K): rounds for two, the rules of a stroke, the game's end, the computer. */
@RunWith(RobolectricTestRunner.class)
public class CrokinoleTest
{
	/**
	 * The assertions treat disc indices below DISCS as the first player's and indices from DISCS
	 * up as the second player's; player 2's first disc is index 12.
	 */
	static final int DISCS = CrokBoard.DISCS;

	/**
	 * The selection and skill statics outlive the activity, so the next test starts from the same
	 * choice whatever this one set.
	 */
	@After
	public void tearDown()
	{
		GameSelection.boardType = GameSelection.BoardType.SquareCarrom;
		GameSelection.opponent = GameSelection.Opponent.콤퓨터;
		Settings.eAPSkillLevel = Settings.APSkill.AP_VETERAN;
	}

	/** The menus for a game (pool, regular table, the opponent row), the game screen, then key K. */
	static CrokBoard crokinole(int opponentRow)
	{
		// viaMenus takes the pool row, the first variant and the first shape, then the opponent
		// row. Row 0 plays against yourself and row 1 against the computer, as roundForTwo and
		// computerOpponent use them.
		GameScreen.start(GameScreen.viaMenus(R.id.pool, 0, 0, opponentRow));
		// Key K puts crokinole on the game screen, so the cast to CrokBoard holds only after this
		// key.
		GameScreen.key(KeyEvent.KEYCODE_K);
		return (CrokBoard)GameScreen.board();
	}

	/**
	 * The disc in hand with the keys: pick it, move it along the line and back to the middle of the
	 * player's quarter, take the cue, pull it back (each press and release 10), and shoot at the
	 * centre; then play on until the next player has the disc or the round is over.
	 */
	static void shoot(CrokBoard b, int pulls)
	{
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Right then left brings the disc back to where it started, so every stroke shoots from
		// the same point.
		GameScreen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_LEFT);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(GameState.eShootStriker, b.State);
		// Each down press adds 10 to the pull. Three presses (30) reach the centre hole in
		// roundForTwo, and two presses (20) stop short of the 15 line in mustHitAndFifteenLine.
		for (int i = 0; i < pulls; i++)
			GameScreen.key(KeyEvent.KEYCODE_DPAD_DOWN);
		GameScreen.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Allows at most 600 frames for either a fresh disc to place or the wait at the end of a
		// round; discs still moving after that fail the assertion.
		assertTrue(GLDriver.framesUntil(() -> b.State == GameState.ePositionStriker || b.State == GameState.eAwaitingUserInput, 600));
		// Runs the main-thread work that judging the stroke posted, so the toast and dialog exist
		// before the caller reads them.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Lays a disc at (x, y) without a stroke. Callers also lower the owner's nCoinIdx or nCoinCnt
	 * so the counters agree with the staged board.
	 */
	static void place(CrokBoard b, int disc, float x, float y)
	{
		b.aCoins[disc].SetActive(Coin.Status.Active);
		b.aCoins[disc].SetPos(x, y);
	}

	/**
	 * Reads the text view inside the latest custom toast; it fails if no toast has been shown.
	 */
	static String toast()
	{
		return ((TextView)ShadowToast.getLatestToast().getView().findViewById(R.id.TextView01)).getText().toString();
	}

	/**
	 * Clicks the positive button of the latest dialog, runs its handler on the main looper, then
	 * draws two frames so the board shows the new round or game.
	 */
	static void answerYes()
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		GLDriver.frames(2);
	}

	@Test
	public void roundForTwo()
	{
		CrokBoard b = crokinole(0);
		assertEquals(0, b.nCurPlayer);
		// Player 1's disc starts on the near side at y = -R_5; player 2's later comes in at +R_5.
		assertEquals(-CrokBoard.R_5, b.aCoins[b.GetStrikerIndex()].pos.y, 0.01f);

		// into the centre hole: 20 at once, the disc set aside, the other player's turn
		shoot(b, 3);
		assertEquals(20, b.arrTeams[0].nCurPoints);
		assertEquals(Coin.Status.Inactive, b.aCoins[0].eActive);
		assertEquals("20 !!", toast());
		assertEquals(1, b.nCurPlayer);
		assertEquals(12, b.GetStrikerIndex());
		assertEquals(CrokBoard.R_5, b.aCoins[12].pos.y, 0.01f);

		// the last discs of the round: player 2 has one in the 10 ring and one in the 5 ring
		b.arrPlayers[0].nCoinIdx = b.arrPlayers[1].nCoinIdx = DISCS;
		place(b, 13, 60, 0);
		place(b, 14, -90, 0);
		shoot(b, 3);
		// The 35 is 20 for the hole plus 10 and 5 for the laid discs. The round gives only the
		// leader the difference: 35 - 20 = 15, and player 1 gets 0.
		assertEquals(35, b.arrTeams[1].nCurPoints);
		assertEquals(15, b.arrTeams[1].nTotalPoints);
		assertEquals(0, b.arrTeams[0].nTotalPoints);
		assertTrue(toast().contains("15"));
		assertTrue(((TextView)GameScreen.activity.findViewById(R.id.TextView02)).getText().toString().contains("15"));

		// the next round: the points stay, player 2 opens
		answerYes();
		assertEquals(15, b.arrTeams[1].nTotalPoints);
		assertEquals(0, b.arrTeams[1].nCurPoints);
		assertEquals(GameState.ePositionStriker, b.State);
		assertEquals(1, b.nCurPlayer);
		// nCoinIdx 0 and 1 show the new round with player 2 already holding its first disc.
		assertEquals(0, b.arrPlayers[0].nCoinIdx);
		assertEquals(1, b.arrPlayers[1].nCoinIdx);
	}

	@Test
	public void computerOpponent()
	{
		// Written before crokinole(1), so the game started afterwards can read the flawless skill.
		RuntimeEnvironment.getApplication().getSharedPreferences("Carrom3DPreferences", 0).edit()
			.putInt("APSkillLevel", Settings.APSkill.AP_FLAWLESS.getSkill()).commit();
		CrokBoard b = crokinole(1);
		// one of the player's discs already lies in the 10 ring
		b.arrPlayers[0].nCoinCnt = DISCS - 1;
		place(b, 11, 30, 30);

		shoot(b, 3);
		// the computer played its disc by itself and knocked the player's disc into the ditch
		assertEquals(0, b.nCurPlayer);
		assertEquals(20, b.arrTeams[0].nCurPoints);
		assertEquals(Coin.Status.InPocket, b.aCoins[11].eActive);
		assertEquals(Coin.Status.Active, b.aCoins[12].eActive);
		assertEquals(1, b.arrPlayers[1].nCoinIdx);
		// The status must differ from the text asserted for the own-disc foul in
		// mustHitAndFifteenLine, so the computer's hit counted.
		assertNotEquals("\ubc18\uce59", b.sStatusMsg);
	}

	@Test
	public void mustHitAndFifteenLine()
	{
		CrokBoard b = crokinole(0);

		// no disc of the opponent on the board: short of the 15 line the disc is removed
		shoot(b, 2);
		assertEquals(Coin.Status.InPocket, b.aCoins[0].eActive);
		assertTrue(toast().contains("15 line"));
		assertEquals(1, b.nCurPlayer);

		// an opponent's disc on the board: hitting only an own disc removes both
		b.arrPlayers[0].nCoinCnt = b.arrPlayers[1].nCoinCnt = DISCS - 1;
		place(b, 11, 60, 0);
		place(b, 23, 0, 50);
		shoot(b, 3);
		assertEquals(Coin.Status.InPocket, b.aCoins[12].eActive);
		assertEquals(Coin.Status.InPocket, b.aCoins[23].eActive);
		assertEquals(Coin.Status.Active, b.aCoins[11].eActive);
		// The own-disc foul removes the shooter's disc and the disc it hit, keeps the opponent's
		// disc 11, and hands the turn back to player 1.
		assertEquals("\ubc18\uce59", toast());
		assertEquals(0, b.nCurPlayer);
	}

	@Test
	public void drawnRoundAndGameToHundred()
	{
		CrokBoard b = crokinole(0);

		// each player's last disc into the hole: 20 all, a drawn round
		b.arrPlayers[0].nCoinIdx = DISCS;
		b.arrPlayers[1].nCoinIdx = DISCS - 1;
		shoot(b, 3);
		shoot(b, 3);
		assertEquals("This Board is a Draw", toast());
		// Equal round points give neither player anything.
		assertEquals(0, b.arrTeams[0].nTotalPoints + b.arrTeams[1].nTotalPoints);
		answerYes();

		// player 2 opens the next round with white, and 20 takes him from 85 past 100
		assertEquals(1, b.nCurPlayer);
		// An index below DISCS is the first player's range, so the colours follow the opener of
		// the round.
		assertTrue(b.GetStrikerIndex() < DISCS);
		b.arrTeams[1].nTotalPoints = 85;
		b.arrPlayers[0].nCoinIdx = b.arrPlayers[1].nCoinIdx = DISCS;
		shoot(b, 3);
		// 85 + 20 = 105: the round's 20 against 0 goes to player 2, and passing 100 ends the game,
		// which the toast announces.
		assertEquals(105, b.arrTeams[1].nTotalPoints);
		assertTrue(toast().contains("\uc774\uae40"));

		// a new game
		answerYes();
		// Accepting the dialog again resets the totals and gives the opening stroke back to player
		// 1.
		assertEquals(0, b.arrTeams[1].nTotalPoints);
		assertEquals(0, b.nCurPlayer);
	}
}
