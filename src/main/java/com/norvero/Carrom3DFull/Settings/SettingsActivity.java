/*
 * Shows a list of settings categories, each row built from two string arrays with an arrow icon,
 * and opens the matching settings screen when a row is tapped. Rows 0 to 3 map by position to four
 * screens started by explicit class name. Row 3 is blocked once Settings.trialExpired is set,
 * showing a dialog whose Purchase button opens Settings.MarketURIFull instead. Taps on any further
 * rows do nothing.
 */
package com.norvero.Carrom3DFull.Settings;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norvero.Carrom3DFull.R;

public class SettingsActivity extends ListActivity {
	IconRow[] icons = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// createRows must run before the adapter is built, since it is what fills icons; until
		// then icons is null.
		createRows();
		
		setListAdapter(new GenericRowAdapter(this, icons, null));
		
		ListView lv = this.getListView();
		if (lv != null) {
		    lv.setBackgroundResource(R.drawable.bkgnd1);
		}
	}
	  
	  @Override
	  protected void onListItemClick(ListView l, View v, int position, long id) 
	  {
		  // Positions follow the order of the R.array.SettingsList entries, so reordering that
		  // array changes which screen each row opens.
		  if (position == 0)
		  {
			  Intent intent = new Intent();
				intent.setClassName("com.norvero.Carrom3DFull", "com.norvero.Carrom3DFull.Settings.PhysicsSettings");
			  this.startActivity(intent);
		  }
		  else if (position == 1)
		  {
			  Intent intent = new Intent();
			  intent.setClassName("com.norvero.Carrom3DFull", "com.norvero.Carrom3DFull.Settings.GeneralSettings");
			  this.startActivity(intent);
		  }
		  else if (position == 2)
		  {
			  Intent intent = new Intent();
			  intent.setClassName("com.norvero.Carrom3DFull", "com.norvero.Carrom3DFull.Settings.DisplaySettings");
			  this.startActivity(intent);
		  }
		  else if (position == 3)
		  {
			  // When the trial has run out the server screen is never started; the dialog takes
			  // its place.
			  if (Settings.trialExpired)
	            {
				  ShowLiteDlg();
	            }
	            else
	            {
					  Intent intent = new Intent();
					  intent.setClassName("com.norvero.Carrom3DFull", "com.norvero.Carrom3DFull.Settings.GameServerSettings");
					  this.startActivity(intent);
		  }
		  }
	  }

  private void ShowLiteDlg() {
    AlertDialog.Builder db = new AlertDialog.Builder(this);
    // Not cancelable, so the dialog closes only through one of its two buttons; the Cancel
    // listener can stay empty because a button click already dismisses the dialog.
    db.setCancelable(false);
    db.setTitle("Lite Version");
    db.setMessage("Gameserver settings are disabled in this Lite version. If you would like to purchase the full version, please tap the \"Purchase\" button below.");
    
    db.setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(Settings.MarketURIFull));
				startActivity(intent);	
			}
		});
	    db.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
			}
		});
	    // Any exception from creating or showing the dialog is dropped, leaving the tap without
	    // visible effect.
	    try
	    {        
	        AlertDialog dlg = db.create();
	        dlg.show();
	    }
	    catch (Exception ex)
	    {
	    }
 }

	  /**
	   * Builds one row per SettingsList entry, pairing it with the description at the same index;
	   * SettingsDescList needs at least as many entries or the loop fails, while extra
	   * descriptions are ignored.
	   */
	  void createRows() {
		  Resources res = getResources();
		  String[] list = res.getStringArray(R.array.SettingsList);
		  String[] listDesc = res.getStringArray(R.array.SettingsDescList);
		  int len = list.length;
		icons = new IconRow[len];
		for (int i=0; i < len; i++) {
			icons[i] = new IconRow(R.drawable.arrowr, list[i], listDesc[i]);
		}
	}	

	
}
