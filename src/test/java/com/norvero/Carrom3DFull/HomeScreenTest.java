package com.norvero.Carrom3DFull;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvero.Carrom3DFull.GameSelection.ActivityMain;
import com.norvero.Carrom3DFull.Help.Eula;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The home screen and the EULA that the first run asks for. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest
{
	/** Starts the home screen with the update check already done today. */
	static ActivityMain home()
	{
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

		ShadowActivity.IntentForResult eulaReq = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Eula.class.getName(), eulaReq.intent.getComponent().getClassName());
		Eula eula = Robolectric.buildActivity(Eula.class, eulaReq.intent).setup().get();
		View accept = eula.findViewById(R.id.BtnAccept);
		assertEquals(View.VISIBLE, accept.getVisibility());
		accept.performClick();
		assertTrue(eula.isFinishing());
		assertEquals(1, shadowOf(eula).getResultCode());
		shadowOf(a).receiveResult(eulaReq.intent, 1, null);
		assertFalse(a.isFinishing());

		// accepted once, the EULA is not asked again
		assertNull(shadowOf(home()).getNextStartedActivityForResult());
	}

	@Test
	public void refusingEulaClosesTheApp()
	{
		ActivityMain a = home();
		ShadowActivity.IntentForResult eulaReq = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(eulaReq.intent, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("In order to proceed"));
		assertTrue(a.isFinishing());
	}
}
