// Stands in for the device that starts the program: under Robolectric it starts the launcher
// GameSelection.ActivityMain as the home screen does, prints what the screen shows (visible texts
// of its views and of any dialog on top, and a screen it starts), and stops.
// Run: mvn -q test -Dtest=Host -Dsurefire.failIfNoSpecifiedTests=false
package com.norvero.Carrom3DFull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvero.Carrom3DFull.GameSelection.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Host
{
	@Test
	public void start() throws Exception
	{
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity a = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
		// the update check runs on a thread of its own; its dialog goes when the check is done
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		show(a);
		// a screen it starts on top, e.g. the EULA on the first run
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next != null)
			show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
	}

	static void show(Activity a)
	{
		System.out.println("== " + a.getClass().getName());
		print(a.getWindow().getDecorView());
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
		{
			System.out.println("-- dialog");
			print(d.getWindow().getDecorView());
		}
	}

	static void print(View v)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
