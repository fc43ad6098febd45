/*
 * Shows display options as a checkbox list built from the static Settings flags and writes each
 * tap straight back into those flags. createRows fixes the row order, and the switch in
 * onListItemClick relies on the same order, so adding or moving an option means changing both.
 * Changes take effect in memory only; nothing here saves them to preferences.
 */
package com.norvero.Carrom3DFull.Settings;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norvero.Carrom3DFull.R;

public class DisplaySettings extends ListActivity
{
	ChkRow[] rows = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// populate listeview and use current row layout
		rows = createRows();
		setListAdapter(new GenericRowAdapter(this, rows, null));
        
		// customize
        ListView lv = getListView();
        if (lv != null)
        {
        	lv.setBackgroundResource(R.drawable.bkgnd1);
        }
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// toggle checkbox
        GenericRowAdapter.ChkRowViewHolder holder = (GenericRowAdapter.ChkRowViewHolder) v.getTag();
        if (holder != null)
        {
        	holder.toggle();
        	
        	// Both the row model and the setting get the new state, so the model the adapter was
        	// given stays in step with the setting.
        	final ChkRow curRow = rows[position];
        	
        	// update user settings based on selection
        	switch (position)
        	{
        	case 0: curRow.checked = Settings.showShadows = holder.checked; break;
        	case 1: curRow.checked = Settings.showPocketNets = holder.checked; break;
        	case 2: curRow.checked = Settings.showScenery = holder.checked; break;
        	case 3: curRow.checked = Settings.showPedestal = holder.checked; break;
        	case 4: curRow.checked = Settings.hideOffBoardGamePieces = holder.checked; break;
        	case 5: curRow.checked = Settings.hidePrompts = holder.checked; break;
        	case 6: curRow.checked = Settings.ballReflections = holder.checked; break;
        	case 7: curRow.checked = Settings.trainingCueBall = holder.checked; break;
        	// Only the zoom option also raises settingsModified; toggling shadows, for example,
        	// leaves it unchanged.
        	case 8: curRow.checked = Settings.showZoomButton = holder.checked; Settings.settingsModified = true; break;
        	}
        }
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	ChkRow[] createRows()
	{
		// Each row captures its flag's value at creation, and each entry's index is the position
		// handled in onListItemClick.
		return new ChkRow[] 
		             {
				new ChkRow(Settings.showShadows, R.string.Settings_Disp_Shadows),
				new ChkRow(Settings.showPocketNets, R.string.Settings_Disp_Nets),
				new ChkRow(Settings.showScenery, R.string.Settings_Disp_Scenery),
				new ChkRow(Settings.showPedestal, R.string.Settings_Disp_Pedestal),
				new ChkRow(Settings.hideOffBoardGamePieces, R.string.Settings_Disp_OffBoardPieces),
				new ChkRow(Settings.hidePrompts, R.string.Settings_Disp_Prompts),
				new ChkRow(Settings.ballReflections, R.string.Settings_Disp_BallRefl),
				new ChkRow(Settings.trainingCueBall, R.string.Settings_Disp_Training),
				new ChkRow(Settings.showZoomButton, R.string.Settings_Disp_Zoom)
             };
	}
}
