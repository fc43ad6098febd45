/*
 * Shows online options: a checkbox for polling players and a row that opens a single-choice chat
 * mode dialog. rows holds both kinds, so the click and update code casts by position. Choosing an
 * item changes Settings.eOnlineChat at once, and dismissing the dialog copies the new label into
 * the visible row and its model. Leaving the screen sets notifyChatAvailability so chat can be
 * polled again.
 */
package com.norvero.Carrom3DFull.Settings;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norvero.Carrom3DFull.R;

public class GameServerSettings extends ListActivity
{
	Object[] rows = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// populate listeview and use current row layout
		createRows();
		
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
		switch (position)
		{
    	case 0: // poll players
			{
    			GenericRowAdapter.ChkRowViewHolder holder = (GenericRowAdapter.ChkRowViewHolder)v.getTag();
    			if (holder != null)
    			{
    				holder.toggle();
    				((ChkRow)rows[0]).checked = Settings.pollOnlinePlayers = holder.checked;
    			}
			}
			break;

    	case 1: // online chat
    		// Preselects the current mode by its integer, which is also its index in the chat
    		// array.
    		ShowSelectionDialog(getString(R.string.Settings_Gsvr_Chat), R.array.chat, Settings.eOnlineChat.getOnlineChat(), 1);
        	break;
		}
	}

	void ShowSelectionDialog(String title, final int arrayID, int selectedIdx, final int listPos)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		// Picking an item does not close the dialog by itself; each pick updates the setting
		// immediately.
		builder.setSingleChoiceItems(arrayID, selectedIdx, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int item) 
			{
				UpdateSetting(listPos, item);
			}
		});
		AlertDialog alert = builder.create();

		// The label refresh waits for dismissal, so it runs once with the final choice however
		// many picks were made.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				UpdateValue(listPos, arrayID);
			}
		});

		alert.show();
	}

	void UpdateSetting(int position, int item)
	{
		switch (position)
		{
		case 1: Settings.eOnlineChat = Settings.OnlineChat.fromOnlineChat(item); break;
		}
	}

	void UpdateValue(int position, int arrayID)
	{
		// -1 marks a position without a list-valued setting, and it skips the refresh.
		int arrayIdx = -1;

		switch (position)
		{
		case 1: arrayIdx = Settings.eOnlineChat.getOnlineChat();	break;
		}

		if (arrayIdx != -1)
		{
			ListView listView = getListView();
			// getChildAt counts only visible children, so the adapter position is shifted by the
			// first visible one; for example, position 1 with position 0 at the top is child 1.
			GenericRowAdapter.IconRowViewHolder holder = (GenericRowAdapter.IconRowViewHolder)listView.getChildAt(position - listView.getFirstVisiblePosition()).getTag();
			// update the correct screen selected value
			String[] arr = getResources().getStringArray(arrayID);
			holder.text02.setText(((IconRow)rows[position]).text02 = arr[arrayIdx]);
		}
	}


	@Override
	protected void onPause()
	{
		super.onPause();

		// indicate to current screen to re-poll chat, if online
		Settings.notifyChatAvailability = true;
	}

	void createRows()
	{
		final Resources res = getResources();

		rows = new Object[] 
		             {
				new ChkRow(Settings.pollOnlinePlayers, R.string.Settings_Gsvr_Poll, R.string.Settings_GsvrDesc_Poll),
				new IconRow(R.drawable.arrowr, getString(R.string.Settings_Gsvr_Chat), res.getStringArray(R.array.chat)[Settings.eOnlineChat.getOnlineChat()])
             };
	}
}
