/*
 * Lists the variants of the game type chosen earlier and forwards the pick. onCreate reads
 * GameSelection.gameType, fills icons with the matching rows through one of the CreateRows
 * methods, attaches the listener for that type, and binds icons to the ListView through
 * GenericRowAdapter. Each listener turns the tapped row position into GameSelection.boardType,
 * then calls StartAndClose or StartAndCloseNoOpponent. Both start the next screen and finish this
 * one, so Back skips the list. Row order in each CreateRows method must match the case numbers in
 * its listener.
 */
package com.norvero.Carrom3DFull.GameSelection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.norvero.Carrom3DFull.R;
import com.norvero.Carrom3DFull.Settings.GenericRowAdapter;
import com.norvero.Carrom3DFull.Settings.IconRow;

public class ActivitySubGame extends Activity 
{
	/**
	 * Rows shown in the list; one CreateRows method fills this before onCreate builds the adapter.
	 */
	IconRow[] icons=null;
	/**
	 * Positions 0 to 5 follow the row order in CreateRowsPool. Rows 4 and 5, the two drills, skip
	 * opponent selection.
	 */
	protected OnItemClickListener listItemClickPool = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {

        	boolean soloOnly = false;
        	boolean noOpponent = false;
            // A position with no case leaves boardType as it was before.
            switch(position)
            {
                case 0:
                    GameSelection.boardType=GameSelection.BoardType.Pool8Ball;
                break;
                
                case 1:
                	GameSelection.boardType = GameSelection.BoardType.Pool9Ball;
                break;
                case 2:
                	GameSelection.boardType = GameSelection.BoardType.Pool8BallUK;
                break;
                case 3:
                	GameSelection.boardType = GameSelection.BoardType.PoolStraight;
                break;
                case 4:
                	soloOnly = true;
                	noOpponent = true;
                	GameSelection.boardType = GameSelection.BoardType.PoolDrill2;
                break;
                case 5:
                	soloOnly = true;
                	noOpponent = true;
                	GameSelection.boardType = GameSelection.BoardType.PoolDrill;
                break;
            }

            // Drills go through StartAndCloseNoOpponent(false), which sets the opponent to Self
            // but still shows TableShape.
            if(noOpponent)
            {
            	StartAndCloseNoOpponent(false);
            }
            else
            {
            	StartAndClose(soloOnly,false);
            }

        }
    };
    
    /**
     * Positions follow CreateRowsSnooker, and all three variants continue to TableShape.
     */
    protected OnItemClickListener listItemClickSnooker = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {

        	boolean soloOnly = false;
        	switch(position)
            {
                case 0:
                    GameSelection.boardType=GameSelection.BoardType.Snooker;
                break;
                
                case 1:
                	GameSelection.boardType = GameSelection.BoardType.Snooker6;
                break;
                
                case 2:
                	GameSelection.boardType = GameSelection.BoardType.Snooker10;
                break;
                
                
            }

        	StartAndClose(soloOnly,false);

        }
    };
        
    /**
     * Passing skipPoolShape as true sends carrom boards straight to OpponentsActivity, with no
     * table-shape step.
     */
    protected OnItemClickListener listItemClickCarrom = new OnItemClickListener() 
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {

            switch(position)
            {
                case 0:
                    GameSelection.boardType=GameSelection.BoardType.SquareCarrom;
                break;
                
                case 1:
                	GameSelection.boardType = GameSelection.BoardType.HexCarrom;
                break;
                case 2:
                	GameSelection.boardType = GameSelection.BoardType.RoundCarrom;
                break;
                
                
            }

            StartAndClose(false,true);

        }
    }; 
    
    /**
     * The list has a single row, which fixes the crokinole board and goes on to OpponentsActivity.
     */
    protected OnItemClickListener listItemClickCrokinole = new OnItemClickListener() 
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {

            switch(position)
            {
                case 0:
                    GameSelection.boardType=GameSelection.BoardType.Crokinole;
                break;
            }

            StartAndClose(false,true);

        }
    }; 
    
	void CreateRowsPool()
	{
		 // Both drill rows share one drawable and differ only in their label.
		 icons=new IconRow[]
	                               {
	                                 new IconRow(R.drawable.pool8,getString(R.string.pool8)),
	                                 new IconRow(R.drawable.pool9,getString(R.string.pool9)),
	                                 new IconRow(R.drawable.pool8uk,getString(R.string.pool8uk)),
	                                 new IconRow(R.drawable.pool14_1,getString(R.string.poolStraight)),
	                                 new IconRow(R.drawable.pooldrill,getString(R.string.poolDrill2)),
	                                 new IconRow(R.drawable.pooldrill,getString(R.string.poolDrill)),
	                                
	                               };
	}
	   @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.main);

	        ListView lv = (ListView) findViewById(R.id.ListView01);

	        // Relies on ActivityMain having set GameSelection.gameType before starting this
	        // activity; each case pairs a row builder with its matching listener.
	        switch(GameSelection.gameType)
	        {
	        case Pool:
	        	CreateRowsPool();
	        	 
	        	lv.setOnItemClickListener(listItemClickPool);
	        	break;
	            
	        case Snooker: 
	        	CreateRowsSnooker();
	            
	            lv.setOnItemClickListener(listItemClickSnooker);
	        	break;
	        case Carrom:
	        	CreateRowsCarrom();
	        	
	        	lv.setOnItemClickListener(listItemClickCarrom);
	        	break;
	        	
	        case Crokinole:
	        	CreateRowsCrokinole();
	        	
	        	lv.setOnItemClickListener(listItemClickCrokinole);
	        	break;
	        }
	     
	        GenericRowAdapter adapter = new GenericRowAdapter(this,
	                         icons,null);

	                 // Assign adapter to ListView

	        lv.setAdapter(adapter);

	        

	     }
	  
	   void CreateRowsCarrom()
	   {
	       icons=new IconRow[]
	                             {
	                               new IconRow(R.drawable.scrm,getString(R.string.scrm)),
	                               new IconRow(R.drawable.hcrm,getString(R.string.hcrm)),
	                               new IconRow(R.drawable.rcrm,getString(R.string.rcrm))
	                             };
	   }
	   
	   void CreateRowsCrokinole()
	   {
	       icons=new IconRow[]
	                             {
	                               new IconRow(R.drawable.crok,getString(R.string.crok))
	                                       
	                             };
	   }
	   
	   void CreateRowsSnooker()
	   {
	       icons=new IconRow[]
	                             {
	                               new IconRow(R.drawable.snooker,getString(R.string.snooker15)),
	                               new IconRow(R.drawable.snooker6,getString(R.string.snooker6)),
	                               new IconRow(R.drawable.snooker10,getString(R.string.snooker10))
	                                       
	                             };
	   }

	   
	
	/**
	 * When skipPoolShape is true the next screen is OpponentsActivity; otherwise it is TableShape.
	 * The finish call removes this list from the back stack.
	 */
	void StartAndClose(boolean soloOnly,boolean skipPoolShape)
	{
				
		Intent intent = new Intent();
		intent.putExtra("com.norvero.Carrom3DFull.SoloOnly",soloOnly);
		if(skipPoolShape)
			intent.setClassName("com.norvero.Carrom3DFull","com.norvero.Carrom3DFull.GameSelection.OpponentsActivity");
		else	
			intent.setClassName("com.norvero.Carrom3DFull","com.norvero.Carrom3DFull.GameSelection.TableShape");
		startActivity(intent);
				
		finish();
	}
	
	/**
	 * Fixes the opponent as Self. When skipPoolShape is true it starts the game activity directly;
	 * otherwise it opens TableShape with the NoOpponent extra so that screen knows no opponent
	 * step follows.
	 */
	void StartAndCloseNoOpponent(boolean skipPoolShape)
	{
		{
			GameSelection.opponent = GameSelection.Opponent.Self;
			Intent intent = new Intent();
			if(skipPoolShape)
				intent.setClassName("com.norvero.Carrom3DFull","com.norvero.Carrom3DFull.Carrom3DActivity");
			else
			{
				intent.putExtra("com.norvero.Carrom3DFull.NoOpponent",true);
				intent.setClassName("com.norvero.Carrom3DFull","com.norvero.Carrom3DFull.GameSelection.TableShape");
			}
			startActivity(intent);
					
			finish();
		}	
	}
}
