/*
 * Tests the home screen's first-run path: the EULA it asks for by result, the daily update check
 * run against a local GameServerStandIn, and what follows a refusal. The shared preferences
 * survive between activities built in one test, so acceptance and the update timestamp carry from
 * one build to the next. The update test clears them between its runs.
 */
package com.norvero.Carrom3DFull;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvero.Carrom3DFull.GameSelection.ActivityMain;
import com.norvero.Carrom3DFull.Help.Eula;
import com.norvero.Carrom3DFull.Settings.Settings;
import com.norvero.gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen and the EULA that the first run asks for. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest
{
	/** Starts the home screen with the update check already done today. */
	static ActivityMain home()
	{
		// Storing the current time under this key marks the update check as done, so setup goes
		// straight to the EULA request without a progress dialog.
		RuntimeEnvironment.getApplication().getSharedPreferences("Carrom3DPreferences", 0).edit()
			.putLong("updateChkElapsedDays", System.currentTimeMillis()).commit();
		return Robolectric.buildActivity(ActivityMain.class).setup().get();
	}

	@Test
	public void firstRunShowsTitlePanesAndEula()
	{
		ActivityMain a = home();
		assertEquals("POOL BREAK", ((TextView)a.findViewById(R.id.TextView01)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.pool).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.snooker).getVisibility());

		// The EULA is started for a result; the test hands that result back to the home screen by
		// hand.
		ShadowActivity.IntentForResult eulaReq = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Eula.class.getName(), eulaReq.intent.getComponent().getClassName());
		Eula eula = Robolectric.buildActivity(Eula.class, eulaReq.intent).setup().get();
		View accept = eula.findViewById(R.id.BtnAccept);
		assertEquals(View.VISIBLE, accept.getVisibility());
		accept.performClick();
		assertTrue(eula.isFinishing());
		// Accepting finishes the EULA with result code 1, and feeding 1 back keeps the home screen
		// open.
		assertEquals(1, shadowOf(eula).getResultCode());
		shadowOf(a).receiveResult(eulaReq.intent, 1, null);
		assertFalse(a.isFinishing());

		// accepted once, the EULA is not asked again
		assertNull(shadowOf(home()).getNextStartedActivityForResult());
	}

	/** Starts the home screen on a day the update check is due, against a server offering latest. */
	static ActivityMain homeCheckingUpdates(String latest) throws Exception
	{
		GameServerStandIn server = new GameServerStandIn(latest);
		Settings.gameServerURL = "http://127.0.0.1:" + server.start(0) + "/";
		// A null version means no server. One is started only to get a port for the URL and is
		// then stopped, so nothing answers there.
		if (latest == null)
			server.stop();
		try
		{
			// No timestamp is stored here, so setup starts the update check.
			ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
			// the check runs on a thread of its own; its progress dialog goes when it is done
			for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing(); i++)
			{
				// Up to 200 rounds of 20 ms, about 4 s. Idling the main looper runs what the
				// check's thread posts, so its progress dialog can close.
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
			return a;
		}
		finally
		{
			// The server is stopped and the URL set to a fixed local one even when the assertion
			// above fails.
			server.stop();
			Settings.gameServerURL = "http://127.0.0.1:8080/";
		}
	}

	@Test
	public void updateCheckOffersNewerVersionOnly() throws Exception
	{
		// 9.9 is offered as newer, so an alert about the new version shows and the EULA is held
		// back until its negative button is clicked.
		ActivityMain a = homeCheckingUpdates("9.9");
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New Version Available", shadowOf(dlg).getTitle());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Eula.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// the version this build has, or no server at all: straight on to the licence check
		RuntimeEnvironment.getApplication().getSharedPreferences("Carrom3DPreferences", 0).edit().clear().commit();
		a = homeCheckingUpdates("1.0");
		// With 1.0 no alert is left showing, and the licence request follows at once.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(shadowOf(a).getNextStartedActivityForResult());
		RuntimeEnvironment.getApplication().getSharedPreferences("Carrom3DPreferences", 0).edit().clear().commit();
		a = homeCheckingUpdates(null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void refusingEulaClosesTheApp()
	{
		ActivityMain a = home();
		ShadowActivity.IntentForResult eulaReq = shadowOf(a).getNextStartedActivityForResult();
		// RESULT_CANCELED stands for refusal: a toast explains it and the home screen finishes.
		shadowOf(a).receiveResult(eulaReq.intent, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("In order to proceed"));
		assertTrue(a.isFinishing());
	}
}
