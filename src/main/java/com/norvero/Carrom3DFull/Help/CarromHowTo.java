/*
 * Shows one rules or scoring text, chosen by the integer "howto" extra, which the help list sets
 * to its row position.
 */
package com.norvero.Carrom3DFull.Help;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.norvero.Carrom3DFull.R;

public class CarromHowTo extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.carromhowto);
        
        TextView tv = (TextView) findViewById(R.id.TextView01);
        // If the layout lacks the text view, the method returns quietly and the screen stays
        // blank.
        if (tv == null) return;
        
        // check intent for what how to to display
        int howto = getIntent().getIntExtra("howto", 2);
        
        // adjust text based on intent
        if (howto == 3)
        {
        	tv.setText(R.string.crokhowto);
        }
        else if (howto == 4)
        {
        	tv.setText(R.string.poolhowto);
        }
        else if (howto == 5)
        {
        	tv.setText(R.string.snookerhowto);
        }
        else if (howto == 6)
        {
        	tv.setText(R.string.scoring);
        }
        else
        {
        	tv.setText(R.string.carromhowto);
        }
    }
}
