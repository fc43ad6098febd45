/*
 * Lets the player pick a pool table shape from two rows, Regular and Hexagonal. onCreate resets
 * GameSelection.tableShape to Regular and reads the SoloOnly and NoOpponent flags from the
 * starting intent. A tap stores the shape, then StartAndClose goes straight to the game activity
 * when NoOpponent is set. Otherwise it opens OpponentsActivity and passes SoloOnly along. Either
 * way this screen finishes.
 */
package com.norvero.Carrom3DFull.GameSelection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvero.Carrom3DFull.R;
import com.norvero.Carrom3DFull.GameSelection.GameSelection.PoolTableShapes;
import com.norvero.Carrom3DFull.Settings.GenericRowAdapter;
import com.norvero.Carrom3DFull.Settings.IconRow;

public class TableShape extends Activity
{	
	protected AdapterView.OnItemClickListener listItemClick = 
		new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
		{					
			// Positions match the order in createRows. Any other position leaves the shape as
			// Regular and still moves on.
			if(pos==0){
				GameSelection.tableShape=PoolTableShapes.Regular;	
			}
			else if(pos==1){
				GameSelection.tableShape=PoolTableShapes.Hexagonal;
			}
			StartAndClose();
		}
    };
    IconRow[] icons=null;
    boolean soloOnly=false;
    boolean noOpponent=false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		icons=createRows();
		// The reset stops an earlier pick from carrying over into this selection.
		GameSelection.tableShape=PoolTableShapes.Regular;

		Bundle b = this.getIntent().getExtras();
		if(b!=null){
			// Bundle.getBoolean returns false for a missing key, so absent extras mean neither
			// flag is set.
			soloOnly = b.getBoolean("com.norvero.Carrom3DFull.SoloOnly");
			noOpponent = b.getBoolean("com.norvero.Carrom3DFull.NoOpponent");
		}

		ListView lv = (ListView)findViewById(R.id.ListView01);
		lv.setAdapter(new GenericRowAdapter(this, icons, null));
		lv.setOnItemClickListener(listItemClick);
	}
	
	private void ShowLockedDlg(){
		AlertDialog.Builder db = new AlertDialog.Builder(this);
		db.setCancelable(false);
		db.setTitle("Locked");
		db.setMessage("This feature is locked");
        db.setNegativeButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {}});
        try{
        	AlertDialog dlg = db.create();
        	dlg.show();
        }
        catch(Exception ex){}
	}
	
	/**
	 * SoloOnly is passed on only in the OpponentsActivity path, where it disables the 콤퓨터 row.
	 * Finishing keeps this picker off the back stack.
	 */
	void StartAndClose(){
		Intent intent = new Intent();
		if(noOpponent)
			intent.setClassName("com.norvero.Carrom3DFull",
					"com.norvero.Carrom3DFull.Carrom3DActivity");
		else{
			intent.putExtra("com.norvero.Carrom3DFull.SoloOnly", soloOnly);
			intent.setClassName("com.norvero.Carrom3DFull",
					"com.norvero.Carrom3DFull.GameSelection.OpponentsActivity");
		}
		startActivity(intent);
		finish();
	}

	/**
	 * The row order here sets the meaning of click positions 0 and 1 in listItemClick.
	 */
	IconRow[] createRows() {
		Resources res = getResources();
		return new IconRow[] {
			new IconRow(R.drawable.poolrect, res.getString(R.string.poolRect)),
			new IconRow(R.drawable.poolhex, res.getString(R.string.poolHex))
					};
	}
	
}
