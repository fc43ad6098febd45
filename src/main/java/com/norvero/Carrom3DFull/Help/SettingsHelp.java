/*
 * Shows the static settings help layout with no further setup; all of its content comes from the
 * layout resource.
 */
package com.norvero.Carrom3DFull.Help;

import android.app.Activity;
import android.os.Bundle;

import com.norvero.Carrom3DFull.R;

public class SettingsHelp extends Activity 
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.settingshelp);
    }
}
