/*
 * Shows the shortcuts help layout and picks an opaque or translucent background from a boolean
 * extra, so the same screen can serve as a full page or as a see-through overlay.
 */
package com.norvero.Carrom3DFull.Help;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.norvero.Carrom3DFull.R;

public class ShortcutsActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// show relevant help content
		setContentView(R.layout.shortcuts);
		
		// use opaque or translucent background as requested
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			View sv = findViewById(R.id.svShortcuts);
			if (b.getBoolean("com.norvero.Carrom3DFull.ShortcutsOpaque"))
			{
				sv.setBackgroundResource(R.drawable.bkgnd1);
			}
			else
			{
				// This ARGB value is black with alpha 0xc0, about 75% opaque; without extras, the
				// layout's default background stays.
				sv.setBackgroundColor(0xc0000000);
			}
		}
	}
}
