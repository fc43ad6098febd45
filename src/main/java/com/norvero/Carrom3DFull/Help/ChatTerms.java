/*
 * Presents the chat terms with a three-way chat choice; accepting records the acceptance, stores
 * the chosen chat mode and closes the screen with result 1. Creation resets the shared chat
 * setting to Disable and checks that button, so nothing chosen before this screen carries over.
 * The acceptance flag and the chat mode go to two different preference files.
 */
package com.norvero.Carrom3DFull.Help;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.norvero.Carrom3DFull.R;
import com.norvero.Carrom3DFull.Settings.Settings;

public class ChatTerms extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatterms);
        
        final View btn = findViewById(R.id.BtnAccept);
        
        final RadioButton rbDisable = (RadioButton) findViewById(R.id.RadioButton01);
        final RadioButton rbPrivate = (RadioButton) findViewById(R.id.RadioButton02);
        final RadioButton rbPublic = (RadioButton) findViewById(R.id.RadioButton03);

        // localization
        String[] arr = getResources().getStringArray(R.array.chat);
        rbDisable.setText(arr[0]);
        rbPrivate.setText(arr[1]);
        rbPublic.setText(arr[2]);
        
        // default
        Settings.eOnlineChat = Settings.OnlineChat.Disable;
  		rbDisable.setChecked(true);
  		
        btn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				// update user settings
				SharedPreferences userSettings = getSharedPreferences("Carrom3DNetworkPrefs", MODE_PRIVATE);
				SharedPreferences.Editor editor;
				editor = userSettings.edit();	        			
				editor.putBoolean("ChatTermsAccepted", true);
				editor.commit();
				
				// update online chat settings
				if (rbDisable.isChecked())
				{
					Settings.eOnlineChat = Settings.OnlineChat.Disable;
				}
				else if (rbPrivate.isChecked())
				{
					Settings.eOnlineChat = Settings.OnlineChat.Private;
				}
				else if (rbPublic.isChecked())
				{
					Settings.eOnlineChat = Settings.OnlineChat.All;
				}
		        SharedPreferences prefs;
		        prefs = getSharedPreferences("Carrom3DPreferences", MODE_PRIVATE);
				editor = prefs.edit();
				// The mode is saved as the enum's integer, the same value used elsewhere as an
				// index into the chat array.
				editor.putInt("OnlineChat", Settings.eOnlineChat.getOnlineChat());
				editor.commit();
				
				setResult(1);
				finish();
			}
        });
    }
}
