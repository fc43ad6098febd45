/*
 * Offers the opponent choices as a list built from the selectOpponents string array: row 0 is
 * Self, row 1 is 콤퓨터 and row 2 is Network. Self and 콤퓨터 set GameSelection.opponent, start the game
 * activity and close this screen. Network opens JoinNetwork for a result and passes it a flag that
 * hides the spherical-coins option on pool and snooker boards; when JoinNetwork returns, this
 * screen closes. With Settings.trialExpired set, Network and, on some boards, 콤퓨터 show a purchase
 * dialog instead.
 */
package com.norvero.Carrom3DFull.GameSelection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvero.Carrom3DFull.R;
import com.norvero.Carrom3DFull.GameSelection.GameSelection.BoardType;
import com.norvero.Carrom3DFull.GameSelection.GameSelection.Opponent;
import com.norvero.Carrom3DFull.Settings.GenericRowAdapter;
import com.norvero.Carrom3DFull.Settings.IconRow;
import com.norvero.Carrom3DFull.Settings.Settings;

public class OpponentsActivity extends Activity
{	
	protected AdapterView.OnItemClickListener listItemClick = 
		new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
		{	
			//Me alone
			if(pos==0){
				GameSelection.opponent=Opponent.Self;
				StartGameAndClose();
			}
			//콤퓨터
			else if(pos==1){
				// With Settings.trialExpired set, 콤퓨터 is refused only on the pool and snooker
				// boards listed here. Carrom, Crokinole, the drills, OnePocket and CaromBilliards
				// still start.
				if(Settings.trialExpired && (
						GameSelection.boardType == BoardType.Pool8Ball ||
						GameSelection.boardType == BoardType.Pool9Ball ||
						GameSelection.boardType == BoardType.Pool8BallUK ||
						GameSelection.boardType == BoardType.PoolStraight ||
						GameSelection.boardType == BoardType.Snooker ||
						GameSelection.boardType == BoardType.Snooker6 ||
						GameSelection.boardType == BoardType.Snooker10)){
					ShowLiteDlg("The Droid opponent is disabled in this Lite version. If you would like to purchase the full version, please tap the \"Purchase\" button below.");
				}
				else{
					GameSelection.opponent=Opponent.콤퓨터;
					StartGameAndClose();
				}
			}
			//network
			else if(pos==2){
				if(Settings.trialExpired){
					ShowLiteDlg("Online Multiplayer support is disabled in this Lite version. If you would like to purchase the full version, please tap the \"Purchase\" button below.");
				}
				else{	
					// The opponent is set before JoinNetwork opens. If that screen closes without
					// joining, the value stays Network, and this activity closes anyway.
					GameSelection.opponent=Opponent.Network;
					
					Intent intent = new Intent();
					// These eight boards hide the checkbox. PoolDrill2, OnePocket, CaromBilliards
					// and the carrom boards still show it.
					if( GameSelection.boardType == BoardType.Pool8Ball ||
						GameSelection.boardType == BoardType.Pool9Ball ||
						GameSelection.boardType == BoardType.Pool8BallUK ||
						GameSelection.boardType == BoardType.PoolStraight ||
						GameSelection.boardType == BoardType.PoolDrill ||
						GameSelection.boardType == BoardType.Snooker ||
						GameSelection.boardType == BoardType.Snooker6 ||
						GameSelection.boardType == BoardType.Snooker10)
						intent.putExtra("com.norvero.Carrom3DFull.hideSpher", true);
					else
						intent.putExtra("com.norvero.Carrom3DFull.hideSpher", false);
					
					intent.setClassName("com.norvero.Carrom3DFull",
					"com.norvero.Carrom3DFull.GameSelection.JoinNetwork");
					// The request code 201 is never checked; onActivityResult finishes for any
					// returning activity.
					startActivityForResult(intent, 201);
				}
			}
		}
    };
    IconRow[] icons=null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Rows are built before the extras are read so that SoloOnly can mark row 1, the 콤퓨터 row,
		// as not enabled.
		icons=createRows();

		Bundle b = this.getIntent().getExtras();
		if(b!=null){
			if(b.getBoolean("com.norvero.Carrom3DFull.SoloOnly")){
				// This sets the IconRow's enabled flag for the adapter. The click listener itself
				// does not check it.
				icons[1].enabled=false;
				ShowPreviewDlg();
			}
		}

		ListView lv = (ListView)findViewById(R.id.ListView01);
		lv.setAdapter(new GenericRowAdapter(this, icons, null));
		lv.setOnItemClickListener(listItemClick);
	}
	
	private void ShowPreviewDlg(){
	}
	
	/**
	 * The dialog can only be closed with a button. Purchase opens a VIEW intent for a market
	 * search URI, and Cancel just dismisses. Any exception from creating or showing the dialog is
	 * swallowed, so the dialog is skipped instead.
	 */
	private void ShowLiteDlg(String msg){
		AlertDialog.Builder db = new AlertDialog.Builder(this);
		db.setCancelable(false);
		db.setTitle("Lite Version");
		db.setMessage(msg);
        db.setPositiveButton("Purchase", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
		        Intent intent = new Intent();  
		        intent.setAction("android.intent.action.VIEW");    
		        intent.setData(Uri.parse("market://search?q=pname:com.norvero.Carrom3DFull"));  
		        startActivity(intent);         
			}});
        db.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {}});
        try{
        	AlertDialog dlg = db.create();
        	dlg.show();
        }
        catch(Exception ex){}
	}
	
	
	void StartGameAndClose(){
		Intent intent = new Intent();
		intent.setClassName("com.norvero.Carrom3DFull",
				"com.norvero.Carrom3DFull.Carrom3DActivity");
		// The activity finishes after starting the game, so leaving the game does not return here.
		startActivity(intent);
		finish();
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		//Close whenever a launched activity returns
        finish();
    }
	
	/**
	 * Each string in the array becomes one row. Only row 2, the Network row that leads to another
	 * screen, gets the arrow icon; the others get the blank drawable.
	 */
	IconRow[] createRows() 
	{
		String[] list = getResources().getStringArray(R.array.selectOpponents);
		int len = list.length;
		IconRow[] icons = new IconRow[len];
		for (int i = 0; i < len; i++) {
			icons[i] = new IconRow(i == 2 ? R.drawable.arrowr
					: R.drawable.blank, list[i]);
		}
		return icons;
	}	
}
