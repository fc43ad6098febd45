/*
 * Tests the settings list and its four screens under Robolectric. Clicking a row must start the
 * matching screen, and an edit, choice or toggle there must reach the static Settings fields and
 * show in the row. The helpers click rows through the ListView shadow and read a row's value text.
 * tearDown puts back every Settings static the tests change.
 */
package com.norvero.Carrom3DFull;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvero.Carrom3DFull.Settings.DisplaySettings;
import com.norvero.Carrom3DFull.Settings.GameServerSettings;
import com.norvero.Carrom3DFull.Settings.GeneralSettings;
import com.norvero.Carrom3DFull.Settings.PhysicsSettings;
import com.norvero.Carrom3DFull.Settings.Settings;
import com.norvero.Carrom3DFull.Settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings list and its four screens; each change lands in Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest
{
	/**
	 * Settings fields are static, so each value a test changes is put back to the default the
	 * other tests expect.
	 */
	@After
	public void tearDown()
	{
		Settings.trialExpired = false;
		Settings.strikerFric = Settings.DEF_strikerFric;
		Settings.eAPSkillLevel = Settings.APSkill.AP_VETERAN;
		Settings.showShadows = true;
		Settings.pollOnlinePlayers = true;
		Settings.settingsModified = false;
	}

	/**
	 * populateItems makes the shadow build the row views. This lets performItemClick act on a row
	 * and lets rowValue read getChildAt afterwards.
	 */
	static ListView click(ListActivity a, int row)
	{
		ListView lv = a.getListView();
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(row);
		return lv;
	}

	static String rowValue(ListView lv, int row)
	{
		// Reads a row's value text. It needs the children built by click, otherwise getChildAt
		// returns null.
		return ((TextView)lv.getChildAt(row).findViewById(R.id.rowText02)).getText().toString();
	}

	@Test
	public void settingsListOpensEachScreen()
	{
		SettingsActivity s = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals(4, s.getListAdapter().getCount());
		String[] screens = { PhysicsSettings.class.getName(), GeneralSettings.class.getName(),
			DisplaySettings.class.getName(), GameServerSettings.class.getName() };
		for (int i = 0; i < 4; i++)
		{
			click(s, i);
			assertEquals(screens[i], shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		}
		// With the trial expired, the game server row starts no activity and shows the "Lite
		// Version" dialog instead.
		Settings.trialExpired = true;
		click(s, 3);
		assertNull(shadowOf(s).getNextStartedActivity());
		assertEquals("Lite Version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void physicsValueIsEditedAndKept()
	{
		ActivityController<PhysicsSettings> c = Robolectric.buildActivity(PhysicsSettings.class).setup();
		ListView lv = click(c.get(), 0);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText)shadowOf(dlg).getView();
		assertEquals("0.08", input.getText().toString());
		input.setText("0.25");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted main-thread work so the row shows the new value before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals(0.25f, Settings.strikerFric, 0f);
		assertEquals("0.25", rowValue(lv, 0));

		// text that is no number leaves the value as it was
		click(c.get(), 0);
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText)shadowOf(dlg).getView()).setText("fast");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(0.25f, Settings.strikerFric, 0f);
		// The modified flag is checked only after pause.
		c.pause();
		assertTrue(Settings.settingsModified);
	}

	@Test
	public void generalChoiceDisplayAndServerToggles()
	{
		GeneralSettings g = Robolectric.setupActivity(GeneralSettings.class);
		ListView lv = click(g, 0);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Item 3 of the skill dialog is AP_ROOKIE. Dismissing the dialog and idling the looper
		// refreshes the row.
		shadowOf(dlg).clickOnItem(3);
		dlg.dismiss();
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.APSkill.AP_ROOKIE, Settings.eAPSkillLevel);
		assertEquals("Rookie", rowValue(lv, 0));
		// and so does the row when the list builds it again
		assertEquals("Rookie", ((TextView)g.getListAdapter().getView(0, null, lv).findViewById(R.id.rowText02)).getText().toString());

		DisplaySettings d = Robolectric.setupActivity(DisplaySettings.class);
		// A click on the first row turns shadows off from their true default, with no dialog.
		click(d, 0);
		assertFalse(Settings.showShadows);

		GameServerSettings gs = Robolectric.setupActivity(GameServerSettings.class);
		// The first server row turns online polling off in the same way.
		click(gs, 0);
		assertFalse(Settings.pollOnlinePlayers);
	}
}
