/*
 * Opens the help list, clicks each of its nine rows in turn, and builds every screen they start
 * from its intent to check what it shows.
 */
package com.norvero.Carrom3DFull;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvero.Carrom3DFull.Help.About;
import com.norvero.Carrom3DFull.Help.CarromHowTo;
import com.norvero.Carrom3DFull.Help.Eula;
import com.norvero.Carrom3DFull.Help.HelpActivity;
import com.norvero.Carrom3DFull.Help.SettingsHelp;
import com.norvero.Carrom3DFull.Help.ShortcutsActivity;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help list and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest
{
	@Test
	public void helpListOpensEveryItem()
	{
		HelpActivity h = Robolectric.setupActivity(HelpActivity.class);
		ListView lv = h.getListView();
		// Nine rows; they have to be populated before any click can reach them.
		assertEquals(9, lv.getAdapter().getCount());
		shadowOf(lv).populateItems();
		Intent[] opened = new Intent[9];
		for (int i = 0; i < 9; i++)
		{
			shadowOf(lv).performItemClick(i);
			// Taking each started intent off the queue right after its click keeps every intent
			// paired with its row.
			opened[i] = shadowOf(h).getNextStartedActivity();
		}
		assertEquals(ShortcutsActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals(SettingsHelp.class.getName(), opened[1].getComponent().getClassName());
		assertEquals(About.class.getName(), opened[7].getComponent().getClassName());

		// positions 2 to 6 each show their own text
		HashSet<String> texts = new HashSet<String>();
		// Rows 2 to 6 all open CarromHowTo and differ only in the intents they send. Five distinct
		// texts show that each row gets its own.
		for (int i = 2; i <= 6; i++)
		{
			assertEquals(CarromHowTo.class.getName(), opened[i].getComponent().getClassName());
			CarromHowTo howto = Robolectric.buildActivity(CarromHowTo.class, opened[i]).setup().get();
			texts.add(((TextView)howto.findViewById(R.id.TextView01)).getText().toString());
		}
		assertEquals(5, texts.size());

		Eula eula = Robolectric.buildActivity(Eula.class, opened[8]).setup().get();
		// Opened from help, the EULA has no accept button, unlike on the first run in
		// HomeScreenTest.
		assertEquals(View.GONE, eula.findViewById(R.id.BtnAccept).getVisibility());

		ShortcutsActivity sc = Robolectric.buildActivity(ShortcutsActivity.class, opened[0]).setup().get();
		assertNotNull(sc.findViewById(R.id.svShortcuts).getBackground());
		About about = Robolectric.buildActivity(About.class, opened[7]).setup().get();
		// Only the start of the About text is checked.
		assertTrue(((TextView)about.findViewById(R.id.TextView04)).getText().toString().startsWith("Copyright "));
	}
}
