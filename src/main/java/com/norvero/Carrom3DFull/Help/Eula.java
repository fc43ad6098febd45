/*
 * Displays the agreement and, when its accept button is pressed, records acceptance under
 * "EulaAccepted" in the main preference file and finishes with result 1. Callers hide the button
 * by passing a false extra, which makes the screen read-only.
 */
package com.norvero.Carrom3DFull.Help;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.norvero.Carrom3DFull.R;

public class Eula extends Activity 
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.agreement);
        
        final View btn = findViewById(R.id.BtnAccept);
        
        btn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				// store acceptance in shared prefs and return
				SharedPreferences userSettings = getSharedPreferences("Carrom3DPreferences", MODE_PRIVATE);
				SharedPreferences.Editor editor = userSettings.edit();	        			
				editor.putBoolean("EulaAccepted", true);
				editor.commit();
				setResult(1);
				finish();
			}
        });
        
        // check intent extras to see if accept button should be hidden
        Bundle b = getIntent().getExtras();
        // With no extras, the layout's own visibility applies; with extras, a missing flag reads
        // as false and hides the button, which is how the help list opens this screen.
        if (b != null)
        {
        	if (b.getBoolean("com.norvero.Carrom3DFull.EulaButton"))
        	{
        		btn.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		btn.setVisibility(View.GONE);
        	}
        }        
    }
}
