/*
 * Lists help topics from a string array and opens the matching screen when one is tapped.
 * createRows fills the icons field before onCreate hands it to the shared row adapter, adding a
 * final purchase row only in the Lite build. Tap handling maps fixed list positions to explicit
 * activity class names, so reordering the helpItems array requires matching changes in
 * onListItemClick.
 */
package com.norvero.Carrom3DFull.Help;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norvero.Carrom3DFull.R;
import com.norvero.Carrom3DFull.Settings.GenericRowAdapter;
import com.norvero.Carrom3DFull.Settings.IconRow;
import com.norvero.Carrom3DFull.Settings.Settings;

public class HelpActivity extends ListActivity
{
	IconRow[] icons = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// populate listeview and use current row layout
		createRows();
		setListAdapter(new GenericRowAdapter(this, icons, null));

		// customize
		ListView lv = getListView();
		if (lv != null)
		{
			lv.setBackgroundResource(R.drawable.bkgnd1);
		}
	}

	@Override
	// handle item click by navigating to correct activity
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
	    Intent intent = new Intent();
	    
		// Positions follow the helpItems array order, plus the Lite purchase row.
		if (position == 0)
		{
			intent.setClassName("com.norvero.Carrom3DFull", "com.norvero.Carrom3DFull.Help.ShortcutsActivity");
			intent.putExtra("com.norvero.Carrom3DFull.ShortcutsOpaque", true);
		}
		else if (position == 1)
		{
			intent.setClassName("com.norvero.Carrom3DFull", "com.norvero.Carrom3DFull.Help.SettingsHelp");
		}
		else if (position >= 2 && position <= 6)
		{
			intent.setClassName("com.norvero.Carrom3DFull", "com.norvero.Carrom3DFull.Help.CarromHowTo");
			// Positions 2 to 6 pass straight through as the how-to selector; for example, position
			// 4 shows the pool text.
			intent.putExtra("howto", position);
		}
		else if (position == 7)
		{
			intent.setClassName("com.norvero.Carrom3DFull", "com.norvero.Carrom3DFull.Help.About");
		}
		else if (position == 8)
		{
			intent.setClassName("com.norvero.Carrom3DFull", "com.norvero.Carrom3DFull.Help.Eula");
			// False hides the accept button, so the agreement is view-only here.
			intent.putExtra("com.norvero.Carrom3DFull.EulaButton", false);
		}
		else if (position == 9)
		{
			intent.setAction(Intent.ACTION_VIEW);
			// This row opens a store search by URI instead of a local activity class.
			intent.setData(Uri.parse("market://search?q=pname:com.norvero.Carrom3DFull"));
		}		
			
	    startActivity(intent);
	}
	
	// create rows for list
	void createRows()
	{
		// create the icon rows
		final String[] list = getResources().getStringArray(R.array.helpItems);
		final int len = list.length;
		
		// adjust size for Pro version link
		icons = new IconRow[len + (Settings.isLite ? 1 : 0)];

		for (int i=0; i<len; ++i)
		{
			icons[i] = new IconRow(R.drawable.arrowr, list[i]);
		}

		if (Settings.isLite)
		{
			icons[len] = new IconRow(R.drawable.shopping, "Purchase Pool Break Pro", "from the Android Market");
		}
	}
}
