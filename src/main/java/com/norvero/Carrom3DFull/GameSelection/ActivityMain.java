/*
 * Shows the game-type picker and runs a chain of startup checks when it opens. onCreate wires
 * touch, click and focus listeners to the pool and snooker panes, stores the installed version
 * name in Settings, then calls CheckForUpdates. At most once every three days, that method fetches
 * the latest version on a background thread behind a progress dialog. Dismissing the dialog
 * compares versions and either offers an upgrade or falls through to checkLicense; without a check
 * due, checkLicense runs directly. checkLicense requires EULA acceptance (request 301, answered in
 * onActivityResult) and, for a lite package, tracks a 15-day trial in shared preferences. Tapping
 * a pane stores the game type in GameSelection's static fields and starts the next screen.
 */
package com.norvero.Carrom3DFull.GameSelection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvero.Carrom3DFull.GameServer.GameServerClient;
import com.norvero.Carrom3DFull.R;
import com.norvero.Carrom3DFull.Settings.Settings;

import java.util.Date;

public class ActivityMain extends Activity
{
	
	/**
	 * Swaps a pane between its selected and normal drawables as focus moves, for keyboard or
	 * trackball navigation; views that are not FrameLayouts are ignored.
	 */
	View.OnFocusChangeListener onGameFocus = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) 
        {
            if(v instanceof FrameLayout)
            {
            	v.setBackgroundResource(hasFocus?R.drawable.rndpanesel:R.drawable.rndpane);
            }
        }
    };
	
   	/**
   	 * Resets every pane to the normal drawable before highlighting the touched one, so at most one
   	 * pane looks selected. Returning false leaves the event unconsumed, so the click listener
   	 * still fires.
   	 */
   	View.OnTouchListener onGameTouch=new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event)
		{
			ClearGameFocus();
			v.setBackgroundResource(R.drawable.rndpanesel);
			return false;
		}
	};
	
   	/**
   	 * Maps the tapped pane to a game type in the shared GameSelection state, then opens the
   	 * variant list in ActivitySubGame. The crokinole branch instead fixes the board type here and
   	 * goes straight to OpponentsActivity.
   	 */
   	View.OnClickListener onGameClick=new View.OnClickListener() {
   		
		@Override
		public void onClick(View v)
		{
			// bStart starts out true, so a view matching no branch still opens the variant list
			// with soloOnly false.
			boolean bStart = true;
			boolean soloOnly = false;
			if(v==pool)
			{
				soloOnly = true;
				bStart = true;
				GameSelection.gameType = GameSelection.GameType.Pool;
			}
			else if(v==snooker)
			{
				soloOnly = true;
				bStart = true;
				GameSelection.gameType = GameSelection.GameType.Snooker;
			}
			else if(v==carrom)
			{
				bStart = true;
				GameSelection.gameType = GameSelection.GameType.Carrom;
			}
			else if(v==crokinole)
			{
				bStart = false;
				GameSelection.gameType = GameSelection.GameType.Crokinole;
				GameSelection.boardType = GameSelection.BoardType.Crokinole;
			}
			
			// Explicit component names inside the app package select the target activity; the
			// solo-only flag travels as an extra.
			Intent intent = new Intent();
			intent.putExtra("com.norvero.Carrom3DFull.SoloOnly",soloOnly);
			if(bStart)
				intent.setClassName("com.norvero.Carrom3DFull","com.norvero.Carrom3DFull.GameSelection.ActivitySubGame");
			else
				intent.setClassName("com.norvero.Carrom3DFull","com.norvero.Carrom3DFull.GameSelection.OpponentsActivity");
				
			startActivity(intent);
		}
	};
   	
   	/**
   	 * Kept as a field so onPause can dismiss the update dialog; it is set back to null there.
   	 */
   	private ProgressDialog pdlgUpdate=null;
   	private FrameLayout pool=null;
   	private FrameLayout snooker=null;
   	private FrameLayout carrom=null;
   	private FrameLayout crokinole=null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games);
		
		TextView tvTemp;
		tvTemp = (TextView)this.findViewById(R.id.TextView01);
		tvTemp.setText(getResources().getString(R.string.app_name).toUpperCase());
		
		
		
		pool=(FrameLayout)findViewById(R.id.pool);
		snooker=(FrameLayout)findViewById(R.id.snooker);
		
		pool.setOnTouchListener(onGameTouch);
		snooker.setOnTouchListener(onGameTouch);
		
		
		pool.setOnClickListener(onGameClick);
		snooker.setOnClickListener(onGameClick);
		
		pool.setOnFocusChangeListener(onGameFocus);
		snooker.setOnFocusChangeListener(onGameFocus);
		String pkgName = "com.norvero.Carrom3DFull";
		
		
        // A failed version lookup is swallowed and leaves Settings.versionName unchanged; the
        // update comparison later reads that value.
        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(pkgName,PackageManager.GET_META_DATA);
            Settings.versionName = pInfo.versionName;
        }
        catch(Exception e)
        {
        }

        // Starts the startup chain: the update check first, then the license and EULA check.
        CheckForUpdates(pkgName);
    }
	
	/**
	 * The null checks let this run over panes that onCreate never looked up.
	 */
	void ClearGameFocus()
	{
		if(pool !=null)
			pool.setBackgroundResource(R.drawable.rndpane);
		if(snooker!=null)
			snooker.setBackgroundResource(R.drawable.rndpane);
		if(carrom!=null)
			carrom.setBackgroundResource(R.drawable.rndpane);
		if(crokinole!=null)
			crokinole.setBackgroundResource(R.drawable.rndpane);
	}
	
	private void checkLicense()
    {
        SharedPreferences userSettings = getSharedPreferences("Carrom3DPreferences", 0);
        // Any package name that does not start with the full package name counts as lite.
        Settings.isLite = !this.getPackageName().startsWith("com.norvero.Carrom3DFull");

        // A missing preference counts as not accepted. Eula gets a button extra, and its result
        // returns to onActivityResult under request code 301.
        if((userSettings.getBoolean("EulaAccepted",false))==false)
        {
            Intent intent = new Intent();
            intent.setClassName("com.norvero.Carrom3DFull","com.norvero.Carrom3DFull.Help.Eula");
            intent.putExtra("com.norvero.Carrom3DFull.EulaButton",true);
            startActivityForResult(intent,301);
        }
        else if(Settings.isLite)
        {
            // The stored value is the first-run time in milliseconds. Zero means no trial start is
            // recorded yet, so the first lite launch saves the current time and shows no dialog.
            long til = userSettings.getLong("Ver172TrialPeriodElapsedDays",0);

            if(til==0)
            {
                Date d = new Date();
                til = d.getTime();
                SharedPreferences.Editor edit = userSettings.edit();

                edit.putLong("Ver172TrialPeriodElapsedDays", til);
                edit.commit();
            }
            else
            {
                Date d = new Date();
                long cur = d.getTime();

                long diff = cur-til;

                // Fifteen days is 1,296,000,000 ms, which still fits in an int. Example: a diff of
                // 3.5 days becomes 3 whole days through integer division, giving "expire in 12
                // day(s)".
                if(diff>(15*24*60*60*1000))
                {
                    Settings.trialExpired = true;
                    TrialExpired();
                }
                else
                {
                    TrialMessage(15 - (diff/(24*60*60*1000)));
                }
            }
        }
    }
	private void CheckForUpdates(final String pkgName)
    {
		
        SharedPreferences userSettings = getSharedPreferences("Carrom3DPreferences", 0);
        // Holds the time of the last update check in milliseconds; the default of zero forces a
        // check on first run.
        long til = userSettings.getLong("updateChkElapsedDays",0);

        boolean checkUpdate = false;

        if(til==0)
        {
            checkUpdate = true;
        }
        else
        {
            Date d = new Date();
            long cur = d.getTime();

            // Three days is 259,200,000 ms; any longer gap since the last check triggers a new
            // one.
            if((cur-til)>(3*24*60*60*1000))
                checkUpdate = true;
        }

        // Each path reaches checkLicense once: directly here, or later through the dialog's
        // dismiss listener or the upgrade dialog.
        if(!checkUpdate)
        {
            checkLicense();
        }
        else
        {
            Date d = new Date();
            til = d.getTime();
            // The timestamp is saved before the network call, so a check that fails still waits
            // three days before retrying.
            SharedPreferences.Editor edit = userSettings.edit();

            edit.putLong("updateChkElapsedDays", til);
            edit.commit();
			
            try
            {
                pdlgUpdate = new ProgressDialog(ActivityMain.this);
                pdlgUpdate.setMessage("Checking for updates...");
                pdlgUpdate.setIndeterminate(true);
                pdlgUpdate.show();
				// Runs on every dismissal, including the one in onPause. A server version that
				// compares greater, ignoring case, than the installed name shows the upgrade
				// dialog in place of the license check.
				pdlgUpdate.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) 
					{
						boolean checkT = true;
						if(GameServerClient.versionName != null && GameServerClient.versionName.length()>0)
						{
							if(GameServerClient.versionName.compareToIgnoreCase(Settings.versionName)>0)
							{
	                            checkT = false;
	                            ShowUpgradeDlg(pkgName);
	                        }
						}
						if(checkT)
                            checkLicense();
					}
				});

                // The fetch runs off the UI thread, and dismissing the dialog is what triggers the
                // comparison. If GetLatestVersion throws, dismiss is skipped and the dialog stays
                // until onPause closes it.
                Thread th = new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            GameServerClient.GetLatestVersion();
                            
                            pdlgUpdate.dismiss();
                        }
                        catch(Exception e)
                        {

                        }
                    }
                });
                th.start();
            }
            catch(Exception e)
            {
            }
        }
    }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		ClearGameFocus();
	}
	
	@Override
	protected void onPause() 
	{
		// Dismissing here also fires the dismiss listener, so the version comparison and license
		// check can run as the activity pauses. Nulling the field stops a second dismissal.
		if(pdlgUpdate!=null)
		{
			pdlgUpdate.dismiss();
			pdlgUpdate=null;
		}
		super.onPause();
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must pick. "Update Now" opens a market search
	 * URI for the package; "No Thanks" continues with the license check.
	 */
	private void ShowUpgradeDlg(final String pkgName)
    {
        final AlertDialog.Builder db = new AlertDialog.Builder(this);

        db.setCancelable(false);
        db.setTitle("New Version Available");
        db.setMessage("An updated version for Pool Break is available. It is recommended to upgrade to the most up-to-date version.");
        db.setPositiveButton("Update Now", new OnClickListener(){
           public void onClick(DialogInterface dialog, int which){

               Intent intent = new Intent();
               intent.setAction(Intent.ACTION_VIEW);

               String uri = "market://search?q=pname:" + pkgName ;

               intent.setData(Uri.parse(uri));
               startActivity(intent);
           }
        });
        db.setNegativeButton("No Thanks", new OnClickListener(){
           public void onClick(DialogInterface dialog, int which){
               checkLicense();
           }
        });
        try
        {
            AlertDialog dlg = db.create();
            dlg.show();
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Shared by the reminder and expiry dialogs. The positive button only closes the dialog, while
     * "Purchase" opens the market search for the full package.
     */
    private void ShowTrialDlg(String title,String msg,String okBtn)
    {
        final AlertDialog.Builder db = new AlertDialog.Builder(this);
        db.setCancelable(false);
        db.setTitle(title);
        db.setMessage(msg);
        db.setPositiveButton(okBtn, new OnClickListener(){
           public void onClick(DialogInterface dialog, int which){

           }
        });
        db.setNegativeButton("Purchase", new OnClickListener(){
           public void onClick(DialogInterface dialog, int which){

               Intent intent = new Intent();
               intent.setAction(Intent.ACTION_VIEW);
               intent.setData(Uri.parse(
                       "market://search?q=pname:com.norvero.Carrom3DFull"));
               startActivity(intent);
           }
        });

        // Exceptions from create or show are swallowed, and then no dialog appears.
        try
        {
            AlertDialog dlg = db.create();
            dlg.show();
        }
        catch(Exception e)
        {

        }
    }
    private void TrialMessage(long days)
    {
    	ShowTrialDlg("Trial Version Reminder", "Your trial version will expire in "+days+" day(s). If you would like to purchase the full version, tap the \"Purchase\" button below.","Continue Trial");
    }

    private void TrialExpired()
    {
        ShowTrialDlg("Trial Expired", "Your trial period has expired and Pool Break is now a Lite version. You may continue to use this Lite version for as long as you wish. Please note that the online multiplayer is disabled in this Lite version. If you would like to purchase the full version, please tap the \"Purchase\" button below.","Continue Lite");
    }
    
	
	 protected void onActivityResult(int requestCode, int resultCode,
             Intent data)
     {
		 // resultCode 0 equals Activity.RESULT_CANCELED, so declining the EULA closes the app. Any
		 // other result lets it continue without a trial check on this launch.
		 if(requestCode==301 && resultCode==0)
	    	{
	    		Toast toast = Toast.makeText(this, "In order to proceed, you must accept the End-User License Agreement.\n\nPool Break will now close.", Toast.LENGTH_LONG);
	            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	        	toast.show();
	        	finish();
	    	}
     }
}
