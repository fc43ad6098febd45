package com.norvero.Carrom3DFull;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.norvero.Carrom3DFull.GameSelection.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest
{
	@Test
	public void homeShowsTitleAndPanes()
	{
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain a = c.get();
		assertEquals("POOL BREAK", ((TextView)a.findViewById(R.id.TextView01)).getText().toString());
		assertNotNull(a.findViewById(R.id.pool));
	}
}
