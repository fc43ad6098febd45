package com.norvero.Carrom3DFull.Help;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.norvero.Carrom3DFull.R;

import java.util.Calendar;

public class About extends Activity 
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.about);
        
        // show support email
        TextView tv = (TextView) findViewById(R.id.TextView05);
        tv.setText("support@boardgame-studio.example");

        // customize copyright by adding current year
        tv = (TextView) findViewById(R.id.TextView04);
        // The year is read from the device clock each time the screen opens, so the line never
        // needs editing; the layout's own text follows after a newline.
        int year = Calendar.getInstance().get(Calendar.YEAR);
    	
        tv.setText("Copyright " + year + " Sample Game Studio." + "\n" + tv.getText());

        // add audio credits
        TextView tvCredits = (TextView) findViewById(R.id.credits);
        tvCredits.setText(
        		"Credits and Attributions: Certain pool sound portions were creatively adapted under the Creative Commons License from a sample sound clip authored and posted by user 'sounduser' on the site\n" +
        		"www.freesound.org\n" +
        		"\n"
        		);
    }
}
