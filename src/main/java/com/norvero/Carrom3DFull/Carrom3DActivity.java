/*
 * Hosts the 3D table game screen: it wires the layout's GL view and score panels into GLView and
 * GameBoard, restores settings and per-game cash totals from shared preferences on create, and
 * writes them back on stop. Game code reaches the UI by posting numbered messages to the handler
 * that onCreate hands to GameBoard. These become toasts, score-panel updates, a shot clock and
 * dialogs whose buttons call back into the board or end the activity. Menu items and keys go to
 * GLView.HandleKeyDown. onResume builds a SoundManager and takes a wake lock, and onPause releases
 * both.
 */
package com.norvero.Carrom3DFull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.GameServer.GameServerClient;
import com.norvero.Carrom3DFull.Settings.Settings;
import com.norvero.common.AdGuoHe;

public class Carrom3DActivity extends Activity
{
	/**
	 * GL view from the layout. onCreate also hangs the score panels, score labels and player
	 * images on it, and UpdateScoreBoard later writes to those fields.
	 */
	private GLView mGLView;
	/**
	 * Shot clock label, visible only while ShowShotClock receives a positive value.
	 */
	private TextView txtClock;
	
	private static final boolean DEBUG_CHECK_GL_ERROR = false;
	/**
	 * Static, so the lock reference outlives one activity instance. AcquireLock releases any held
	 * lock before replacing it, so this field holds at most one lock.
	 */
	private static PowerManager.WakeLock wLock = null;
	/**
	 * Created while the activity is constructed, so it binds to that thread's looper and runs each
	 * message there. onCreate publishes it as GameBoard.alertHandler. msg.what selects the action,
	 * and codes with no case are ignored.
	 */
	private Handler alertHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case 1:
				ShowBoardAbandonedAlert();
				break;
			// Codes 2 and 3 both toast the string in msg.obj. Code 3 picks the short duration, and
			// arg1 of 1 picks the red layout. For example, what=2 with arg1=1 gives a long red
			// toast.
			case 2:
			case 3:
				String s = (String)msg.obj;
				ShowToast(s,msg.what==3,msg.arg1==1);
				break;
			// Code 6 passes gameOver as true and code 4 as false. arg1 is the mode that picks the
			// dialog title when gameOver is false.
			case 4:
			case 6:
				ShowGameOrBoardOverAlert(msg.what==6,(GameBoard)msg.obj,msg.arg1);
				break;
			case 5:
				// Needs exactly two score strings. A null array or any other length leaves the
				// panel unchanged. arg1 and arg2 are the image resource ids for the two players.
				String[] scores = (String[])msg.obj;
				if(scores!=null&&scores.length==2) UpdateScoreBoard(scores[0],scores[1],msg.arg1,msg.arg2);
				break;
			case 10:
				ShowExitAlert();
				break;
			case 15:
				ShowSafetyConfirm((GameBoard)msg.obj);
				break;
			case 20:
				ShowJoinNetworkAlert();
				break;
			case 12:
				// arg1 is the clock value; zero or less hides the label.
				ShowShotClock(msg.arg1);
				break;
			case 9:
				// msg.obj must be an Integer, because it is unboxed for the int parameter; a null
				// obj would fail here. arg1 of 1 also shows a toast.
				ShowOnlineIcon((Integer)(msg.obj),msg.arg1==1);
				break;
			case 17:
				OpenChatWindow(msg.obj);
				break;
			case 18:
				ShowChatMessage((GameServerClient.ChatMsg)msg.obj);
				break;
			default:
				break;
					
			}
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        
    	// Settings are loaded first, so Settings statics hold saved values before the layout, and
    	// with it the GL view, is inflated.
    	RestoreUserSettings();
    	// Window features must be requested before setContentView, which is why these calls come
    	// ahead of the layout.
    	setFullscreen(); setNoTitle();
    	
    	// Published before the layout exists, so board messages posted from now on reach this
    	// activity. A later instance overwrites the static field with its own handler.
    	GameBoard.alertHandler = alertHandler;
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        setContentView(R.layout.board);
        mGLView = (GLView) findViewById(R.id.glview);
        mGLView.leftPnl = (LinearLayout)findViewById(R.id.LeftPnl);
        mGLView.rightPnl = (LinearLayout)findViewById(R.id.RightPnl);
        mGLView.textView1 = (TextView)findViewById(R.id.TextView01);
        mGLView.textView2 = (TextView)findViewById(R.id.TextView02);
        
        mGLView.imgPlayer1 = (ImageView)findViewById(R.id.imgPlayer1);
        mGLView.imgPlayer2 = (ImageView)findViewById(R.id.imgPlayer2);

        // The score widgets are marked non-clickable so they do not consume touches meant for the
        // game.
        mGLView.textView1.setClickable(false);
        mGLView.textView2.setClickable(false);
        mGLView.leftPnl.setClickable(false);
        mGLView.rightPnl.setClickable(false);
        mGLView.imgPlayer1.setClickable(false);
        mGLView.imgPlayer2.setClickable(false);
        
        // GameBoard keeps its own static references to the two panels, separate from GLView's
        // fields.
        GameBoard.ScorePanelLeft = mGLView.leftPnl;
        GameBoard.ScorePanelRight = mGLView.rightPnl;
        
        txtClock = (TextView)findViewById(R.id.txtClock);

    	mGLView.requestFocus();
    	
    	AdGuoHe.add(this); //record this activity
    }
    
    private void ShowOnlineIcon(int whichIcon,boolean showToast)
    {
    	if(showToast)
    		this.ShowToast(this.getString(R.string.msg_online), false, false);
    }

    private void OpenChatWindow(Object oPlayerIDs)
    {
    	// Chat opens only when a server client exists, it has a virtual board, and that board's
    	// allowChat is nonzero. Otherwise a dialog reports that chat is refused.
    	if(GameBoard.gsvrClient==null||GameBoard.gsvrClient.virtualBoard==null||GameBoard.gsvrClient.virtualBoard.allowChat==0)
    	{
    		ShowChatDisallowedDlg();
    		return;
    	}
    	Intent intent = new Intent();
    	// The chat screen is started by explicit package and class name strings, so renaming
    	// ChatActivity or its package means editing this string.
    	intent.setClassName("com.norvero.Carrom3DFull", "com.norvero.Carrom3DFull.ChatActivity");
    	startActivity(intent);
    	
    }
    private void ShowChatDisallowedDlg()
    {
    	// Non-cancelable dialog with a single dismiss-only button. Any exception from create or
    	// show is caught, so a failed dialog is simply not shown.
    	AlertDialog.Builder db=new AlertDialog.Builder(this);
	    db.setCancelable(false);
	    db.setTitle("\u804a\u5929\u88ab\u7981\u6b62");
	    db.setMessage("\u5f53\u524d\u804a\u5929\u88ab\u7981\u6b62!");
	    db.setPositiveButton("\u597d",new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog,int which) {}
	    });
	    try{AlertDialog dlg = db.create(); dlg.show();}catch(Exception err){}
    }
    private void ShowChatMessage(GameServerClient.ChatMsg msg)
    {
    	// Builds a long toast from the toastchat layout with msg.msg as its text. Unlike
    	// ShowToast, there is no colour or duration choice.
    	LayoutInflater inflater = getLayoutInflater();
    	View layout = inflater.inflate(R.layout.toastchat,(ViewGroup) findViewById(R.id.ToastChatRoot));
    	TextView text = (TextView) layout.findViewById(R.id.TextView01);
    	text.setText(msg.msg);
    	 
    	Toast toast = new Toast(this);
    	toast.setDuration(Toast.LENGTH_LONG); 
    	toast.setView(layout); 
    	toast.show();
	}
    
    private void ShowShotClock(int clock)
    {
    	// Zero or a negative value hides the label. A value of 7 shows the text "7".
    	if(clock<=0) txtClock.setVisibility(View.GONE);
    	else 
    	{
    		txtClock.setText(Integer.toString(clock));
    		txtClock.setVisibility(View.VISIBLE);
    	}
    }
   
	/**
	 * The item ids here are the values switched on in onOptionsItemSelected, so changing one means
	 * changing the matching case. All items share group 0 and order 0.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, R.string.Menu_New).setIcon(R.drawable.icon_new);
		menu.add(0, 2, 0, R.string.Menu_Info).setIcon(R.drawable.icon_info);
		menu.add(0, 3, 0, R.string.Menu_Settings).setIcon(R.drawable.icon_settings);
		menu.add(0, 4, 0, R.string.Menu_Resume).setIcon(R.drawable.icon_resume);
		menu.add(0, 5, 0, R.string.Menu_Help).setIcon(R.drawable.icon_help);
		return true;
	}
	
	private void ShowRestartDlg()
	{
		// Confirming sends synthetic key code 10500, a value above the platform's key codes,
		// through the same HandleKeyDown path as real keys. The negative button only dismisses.
		AlertDialog.Builder db=new AlertDialog.Builder(this);
	    db.setCancelable(false);
	    db.setTitle("\ud655\uc778");
	    db.setMessage("\ub2e4\uc2dc\ud558\uaca0\uc2b5\ub2c8\uae4c?");
	    db.setPositiveButton("\uc608",new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog,int which) 
	    	{
	    		mGLView.HandleKeyDown(10500,new KeyEvent(KeyEvent.ACTION_DOWN,10500));
	    	}
	    });
	    db.setNegativeButton("\uc544\ub2c8",new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog,int which) {}
	    });
	    try{AlertDialog dlg = db.create(); dlg.show();}catch(Exception err){}
	}
	
	private void ShowInfoDlg()
	{
		// Builds a title-less, cancelable dialog that shows the selected game's name and icon and
		// the opponent type. GameSelection returns -1 for unknown, which falls back to "Unknown"
		// text or the help icon.
		Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.gameinfo);
		dlg.setCancelable(true);
		dlg.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
		TextView tv = (TextView)dlg.findViewById(R.id.GameType);
		int gt = GameSelection.GameNameResId();
		tv.setText(gt==-1?"Unknown":getResources().getString(gt));
		
		ImageView iv = (ImageView)dlg.findViewById(R.id.GameIcon);
		gt = GameSelection.GameIconResId();
		iv.setImageResource(gt==-1?R.drawable.icon_help:gt);
		
		tv = (TextView)dlg.findViewById(R.id.OpponentName);
		int ot = GameSelection.OpponentType();
		// ot indexes the selectOpponents string array, so the opponent type values must follow
		// that array's order.
		tv.setText(ot==-1?"Unknown":getResources().getStringArray(R.array.selectOpponents)[ot]);
		TextView tvPlayer = (TextView)dlg.findViewById(R.id.PlayerName);
		TextView tvDevice = (TextView)dlg.findViewById(R.id.Device);
		// opponent type 2 is an online player
		if(ot==2)
		{
			try
			{
				// If the renderer, board, server client or virtual board is missing, the player
				// and device rows stay visible with whatever text the layout gives them.
				if(GLView.renderer!=null&&GLView.renderer.board!=null&&GameBoard.gsvrClient!=null&&GameBoard.gsvrClient.virtualBoard!=null)
				{
					// Two-player game: the opponent is index 1 when myPlayerID is 0, and index 0
					// for any other ID. For example, myPlayerID 1 gives opponent 0.
					int nbrOpp=GameBoard.gsvrClient.myPlayerID==0?1:0;
					tvPlayer.setText(GameBoard.gsvrClient.virtualBoard.players[nbrOpp].name);
					String str = GameBoard.gsvrClient.virtualBoard.players[nbrOpp].version;
					// Only a version of "I" or "A" sets the device text; any other value leaves
					// the device row as laid out.
					if(str.compareTo("I")==0) tvDevice.setText("(on IPhone/IPad)");
					else if(str.compareTo("A")==0) tvDevice.setText("(on Android)");
				}
			}
			catch(Exception e)
			{
				// Any failure while reading the opponent, such as a null version string or an
				// index beyond the players array, hides both rows.
				tvPlayer.setVisibility(View.GONE);
				tvDevice.setVisibility(View.GONE);
			}
		}
		else
		{
			tvPlayer.setVisibility(View.GONE);
			tvDevice.setVisibility(View.GONE);
		}
		dlg.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    boolean result=false;
	    Intent intent;
	    // Ids 1–5 come from onCreateOptionsMenu. Most actions are forwarded to GLView as synthetic
	    // key-downs, so they follow the same path as hardware keys.
	    switch (item.getItemId()) 
	    {
	        case 1:
	        	ShowRestartDlg();
		        return true;
	        case 2:
	        	ShowInfoDlg();
	        	return true;
	        case 3:
	            // Settings, help and scores screens are started by explicit class name. If
	            // startActivity throws, the item reports itself as unhandled.
	            intent=new Intent();
	    		intent.setClassName("com.norvero.Carrom3DFull", "com.norvero.Carrom3DFull.Settings.SettingsActivity");
				try{startActivity(intent);return true;}
				catch(Exception err){return false;}
	        case 4:
	        	// Resume is sent as synthetic code 10000 through the key path.
	        	mGLView.HandleKeyDown(10000,new KeyEvent(KeyEvent.ACTION_DOWN,10000));
	        	return true;
	        case 5:
	        	intent=new Intent();
	        	intent.setClassName("com.norvero.Carrom3DFull", "com.norvero.Carrom3DFull.Help.HelpActivity");
				try{startActivity(intent);return true;}
				catch(Exception err){return false;}
	        case 6:
	        	intent=new Intent();
	    		intent.setClassName("com.norvero.Carrom3DFull", "com.norvero.Carrom3DFull.ScoresActivity");
				try{startActivity(intent);return true;}
				catch(Exception err){return false;}

	        // Ids 11 to 19 and 101 to 103 map to letter, digit or symbol key codes, or to the
	        // synthetic codes 10001 and 10002, reusing GLView's keyboard shortcut handling.
	        case 11:
	    		mGLView.HandleKeyDown(KeyEvent.KEYCODE_S,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_S));
	    		return true;
	        case 12:
	    		mGLView.HandleKeyDown(KeyEvent.KEYCODE_U,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_U));
	    		return true;
	        case 13:
	    		mGLView.HandleKeyDown(KeyEvent.KEYCODE_H,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_H));
	    		return true;
	        case 14:
	    		mGLView.HandleKeyDown(KeyEvent.KEYCODE_K,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_K));
	    		return true;
	        case 15:
	    		mGLView.HandleKeyDown(KeyEvent.KEYCODE_8,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_8));
	    		return true;
	        case 16:
	    		mGLView.HandleKeyDown(KeyEvent.KEYCODE_9,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_9));
	    		return true;
	        case 17:
	    		mGLView.HandleKeyDown(KeyEvent.KEYCODE_EQUALS,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_EQUALS));
	    		return true;
	        case 18:
	    		mGLView.HandleKeyDown(KeyEvent.KEYCODE_R,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_R));
	    		return true;
	        case 19:
	    		mGLView.HandleKeyDown(KeyEvent.KEYCODE_POUND,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_POUND));
	    		return true;
	        case 101:
	    		mGLView.HandleKeyDown(10001,new KeyEvent(KeyEvent.ACTION_DOWN,10001));
	    		return true;
	        case 102:
	    		mGLView.HandleKeyDown(10002,new KeyEvent(KeyEvent.ACTION_DOWN,10002));
	    		return true;
	        case 103:
	    		mGLView.HandleKeyDown(KeyEvent.KEYCODE_SLASH,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_SLASH));
	    		return true;
	    }
	    // Unmatched ids return false, so the platform's default handling applies.
	    return result;
	}
    @Override protected void onStop()
    {
       super.onStop();
       // Runs on every stop, so changes made in the settings screen or during play reach disk
       // before the activity is hidden.
       SaveUserSettings();
    };
    private void RestoreUserSettings()
    {
    	// Each Settings static is read from the Carrom3DPreferences file, with the given default
    	// when the key is absent. Keys must match those written by SaveUserSettings exactly.
    	SharedPreferences userSettings = getSharedPreferences("Carrom3DPreferences", Context.MODE_PRIVATE);
    	Settings.showScenery = userSettings.getBoolean("showScenery", true);
    	Settings.showPedestal = userSettings.getBoolean("showPedestal", true);
    	Settings.showPocketNets = userSettings.getBoolean("showPocketNets", true);
    	Settings.showShadows = userSettings.getBoolean("showShadows", true);
    	Settings.hideOffBoardGamePieces = userSettings.getBoolean("hideOffBoardGamePieces", false);
    	Settings.hidePrompts = userSettings.getBoolean("hidePrompts", true);
    	Settings.ballReflections = userSettings.getBoolean("ballReflections", true);
    	Settings.trainingCueBall = userSettings.getBoolean("trainingCueBall", false);
    	Settings.showZoomButton = userSettings.getBoolean("showZoomButton", true);
    	Settings.enableSounds = userSettings.getBoolean("enableSounds", true);
    	// The flag is read from the key useVBOs2, not useVBOs, so a value stored under useVBOs is
    	// not picked up.
    	Settings.useVBOs = userSettings.getBoolean("useVBOs2", true);
    	Settings.preventSleep = userSettings.getBoolean("preventSleep", true);
    	Settings.useGlFinish = userSettings.getBoolean("useGlFinish", true);
    	Settings.useSphericalCoins = userSettings.getBoolean("useSphericalCoins", false);
    	// The ambient light index defaults to 5 and is assigned before SetAmbLight is called.
    	Settings.curLightIdx = userSettings.getInt("ambientLightIdx", 5);
        Settings.SetAmbLight();
       
    	// Enums are stored as int codes and mapped back through their fromX factories. Each
    	// default is the code of a chosen constant, for example Directional for the light source.
    	int n = userSettings.getInt("lightSource",Settings.LightSource.Directional.getSource());
    	Settings.lightSource = Settings.LightSource.fromSource(n);
    	
        Settings.eTexResolution = Settings.TextureResolution.fromResolution(userSettings.getInt("textureResolution", Settings.TextureResolution.Auto.getResolution()));
        Settings.eAPSkillLevel = Settings.APSkill.fromSkill(userSettings.getInt("APSkillLevel",Settings.APSkill.AP_VETERAN.getSkill()));
        Settings.eBoardDesign = Settings.BoardDesign.fromDesign(userSettings.getInt("BoardDesign", Settings.BoardDesign.Standard.getDesign()));
        Settings.eScenery = Settings.Scenery.fromScenery(userSettings.getInt("Scenery", Settings.Scenery.Standard.getScenery()));
        Settings.eMeshComplexity = Settings.MeshComplexity.fromMeshComplexity(userSettings.getInt("MeshComplexity", Settings.MeshComplexity.High.getMeshComplexity()));
        Settings.sceneryRotn = userSettings.getFloat("sceneryRotn", 0f);
	    
		// The collision vector setting is stored under the key ShowTrajectory and defaults to the
		// Long vector.
		Settings.eCollisionVector = Settings.CollisionVector.fromVec(userSettings.getInt("ShowTrajectory", Settings.CollisionVector.Long.getVec()));
        Settings.elasticShots = userSettings.getBoolean("elasticShots", false);
	    
        // Physics defaults: striker friction 0.08, coin and crokinole friction 0.12, rolling
        // friction 0.015, striker-to-coin mass ratio 1.8, restitution 0.9 and pool cushion
        // restitution 0.7.
        Settings.strikerFric = userSettings.getFloat("strikerFric", 0.08f);
        Settings.coinFric = userSettings.getFloat("coinFric", 0.12f);
        Settings.rollingFric = userSettings.getFloat("rollingFric", 0.015f);
        Settings.crokFric = userSettings.getFloat("crokFric", 0.12f);
	    
	    Settings.strikerCoinMassRatio=userSettings.getFloat("strikerCoinMassRatio", 1.8f);
	    
	    Settings.poolCueMassRatio = userSettings.getFloat("poolCueMassRatio", 1.0f);
	    Settings.restitution = userSettings.getFloat("restitution", 0.9f);
	    Settings.poolCushRest = userSettings.getFloat("poolCushRest", 0.7f);
	    Settings.poolSlidingFric = userSettings.getFloat("poolSlidingFric", 0.2f);
	    
	    Settings.pollOnlinePlayers = userSettings.getBoolean("pollOnlinePlayers", true);
	    Settings.eOnlineChat = Settings.OnlineChat.fromOnlineChat(userSettings.getInt("OnlineChat", Settings.OnlineChat.Disable.getOnlineChat()));

    	// Cash totals live in a second preferences file, Carrom3DCashValues, and read as 0 when a
    	// game's key is absent.
    	SharedPreferences cashValues = getSharedPreferences("Carrom3DCashValues", Context.MODE_PRIVATE);
    	GameSelection.cashSquareCarrom = cashValues.getLong("cashSquareCarrom", 0);
    	GameSelection.cashRoundCarrom = cashValues.getLong("cashRoundCarrom", 0);
    	GameSelection.cashHexCarrom = cashValues.getLong("cashHexCarrom", 0);
    	GameSelection.cashCrokinole = cashValues.getLong("cashCrokinole", 0);
    	GameSelection.cashPoolUS8 = cashValues.getLong("cashPoolUS8", 0);
    	GameSelection.cashPoolUK8 = cashValues.getLong("cashPoolUK8", 0);
    	GameSelection.cashPoolUS9 = cashValues.getLong("cashPoolUS9", 0);
    	GameSelection.cashPoolStraight = cashValues.getLong("cashPoolStraight", 0);
    	GameSelection.cashSnooker = cashValues.getLong("cashSnooker", 0);
    	GameSelection.cashSnooker6 = cashValues.getLong("cashSnooker6", 0);
    	GameSelection.cashSnooker10 = cashValues.getLong("cashSnooker10", 0);
    	GameSelection.cashPoolDrill = cashValues.getLong("cashPoolDrill", 0);
  
    }
    private void SaveUserSettings()
    {
	    // Mirrors RestoreUserSettings key for key. Each file gets its own editor, and commit
	    // writes it synchronously before the method moves on.
	    SharedPreferences userSettings = getSharedPreferences("Carrom3DPreferences", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = userSettings.edit();
	    editor.putBoolean("showScenery", Settings.showScenery);
	    editor.putBoolean("showPedestal", Settings.showPedestal);
	    editor.putBoolean("showPocketNets", Settings.showPocketNets);
	    editor.putBoolean("showShadows", Settings.showShadows);
	    editor.putBoolean("hideOffBoardGamePieces", Settings.hideOffBoardGamePieces);
	    editor.putBoolean("hidePrompts", Settings.hidePrompts);
	    editor.putBoolean("ballReflections", Settings.ballReflections);
	    editor.putBoolean("trainingCueBall", Settings.trainingCueBall);
	    editor.putBoolean("showZoomButton", Settings.showZoomButton);
	    editor.putBoolean("enableSounds", Settings.enableSounds);
	    // Written under useVBOs2 to match the key the restore side reads.
	    editor.putBoolean("useVBOs2", Settings.useVBOs);
	    editor.putBoolean("preventSleep", Settings.preventSleep);
	    editor.putBoolean("useGlFinish", Settings.useGlFinish);
	    editor.putBoolean("useSphericalCoins", Settings.useSphericalCoins);
	    
	    // Enums are written as their int codes so the fromX factories in RestoreUserSettings can
	    // map them back.
	    editor.putInt("lightSource", Settings.lightSource.getSource());
	    editor.putInt("textureResolution", Settings.eTexResolution.getResolution());
	    editor.putInt("APSkillLevel", Settings.eAPSkillLevel.getSkill());
	    editor.putInt("BoardDesign", Settings.eBoardDesign.getDesign());
	    editor.putInt("Scenery", Settings.eScenery.getScenery());
	    editor.putInt("MeshComplexity", Settings.eMeshComplexity.getMeshComplexity());
	    editor.putInt("ambientLightIdx", Settings.curLightIdx);
	    editor.putFloat("sceneryRotn", Settings.sceneryRotn);
	    
	    editor.putInt("ShowTrajectory", Settings.eCollisionVector.getVec());
	    editor.putBoolean("elasticShots", Settings.elasticShots);
	    
	    editor.putFloat("strikerFric", Settings.strikerFric);
	    editor.putFloat("coinFric", Settings.coinFric);
	    editor.putFloat("rollingFric", Settings.rollingFric);
	    editor.putFloat("crokFric", Settings.crokFric);
	    
	    editor.putFloat("strikerCoinMassRatio", Settings.strikerCoinMassRatio);
	    
	    editor.putFloat("poolCueMassRatio", Settings.poolCueMassRatio);
	    editor.putFloat("restitution", Settings.restitution);
	    editor.putFloat("poolCushRest", Settings.poolCushRest);
	    editor.putFloat("poolSlidingFric", Settings.poolSlidingFric);
	    
	    editor.putBoolean("pollOnlinePlayers", Settings.pollOnlinePlayers);
	    editor.putInt("OnlineChat", Settings.eOnlineChat.getOnlineChat());
	    editor.commit();
	    
	    // The cash file is committed separately after the settings file, with its own editor.
	    SharedPreferences cashValues = getSharedPreferences("Carrom3DCashValues", Context.MODE_PRIVATE);
	    editor = cashValues.edit();
	    editor.putLong("cashSquareCarrom", GameSelection.cashSquareCarrom);
	    editor.putLong("cashRoundCarrom", GameSelection.cashRoundCarrom);
	    editor.putLong("cashHexCarrom", GameSelection.cashHexCarrom);
	    editor.putLong("cashCrokinole", GameSelection.cashCrokinole);
	    editor.putLong("cashPoolUS8", GameSelection.cashPoolUS8);
	    editor.putLong("cashPoolUK8", GameSelection.cashPoolUK8);
	    editor.putLong("cashPoolUS9", GameSelection.cashPoolUS9);
	    editor.putLong("cashPoolStraight", GameSelection.cashPoolStraight);
	    editor.putLong("cashSnooker", GameSelection.cashSnooker);
	    editor.putLong("cashSnooker6", GameSelection.cashSnooker6);
	    editor.putLong("cashSnooker10", GameSelection.cashSnooker10);
	    editor.putLong("cashPoolDrill", GameSelection.cashPoolDrill);
	    editor.commit();
    }

    @Override protected void onActivityResult(int requestCode,int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
    }
    /**
     * Releases the wake lock first, then releases the sound manager and clears GameBoard.spMgr,
     * and pauses the GL view last.
     */
    @Override protected void onPause() {ReleaseLock();super.onPause();if(GameBoard.spMgr!=null) GameBoard.spMgr.release(); GameBoard.spMgr=null; mGLView.onPause(); }
    /**
     * Any remaining sound manager is released before a new one is created and initialised, so this
     * method never drops one unreleased. The wake lock is taken after the GL view resumes.
     */
    @Override protected void onResume() {super.onResume();if(GameBoard.spMgr!=null) GameBoard.spMgr.release(); GameBoard.spMgr = new SoundManager(this); GameBoard.spMgr.init();
    	mGLView.onResume(); AcquireLock();}
	/**
	 * Sets the fullscreen window flag as well as requesting no title. Both helpers request
	 * FEATURE_NO_TITLE, and onCreate calls them before the content view is set.
	 */
	public void setFullscreen() {requestWindowFeature(Window.FEATURE_NO_TITLE); getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);}
    public void setNoTitle() {requestWindowFeature(Window.FEATURE_NO_TITLE);}
    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) 
    {
    	// GLView gets each trackball event first. Only events it reports as unhandled reach the
    	// default dispatch.
    	boolean done = mGLView.HandleTrackballEvent(ev);
        //pass unhandled trackball events on
        if(!done) return super.dispatchTrackballEvent(ev);
        return true;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) 
    {
    	// The menu key bypasses GLView so the options menu still opens.
    	if(ev.getKeyCode() == KeyEvent.KEYCODE_MENU) return super.dispatchKeyEvent(ev);
    	//the space key opens the shortcuts help
    	else if(ev.getKeyCode()==KeyEvent.KEYCODE_SPACE)
    	{
    		Intent intent = new Intent();
        	intent.setClassName("com.norvero.Carrom3DFull", "com.norvero.Carrom3DFull.Help.ShortcutsActivity");
        	// The shortcuts screen starts only on the down event, but the up event is also
        	// consumed, so the space key never reaches GLView.
        	if(ev.getAction()==KeyEvent.ACTION_DOWN) startActivity(intent);
        	
        	return true;
    	}
       	else
    	{
	        // Every other key, both down and up events, is passed to HandleKeyDown together with
	        // its event.
	        boolean done = mGLView.HandleKeyDown(ev.getKeyCode(), ev);
	        // When GLView leaves an event unhandled, Back opens the exit dialog instead of
	        // finishing, and any other key falls to default dispatch. The else pairs with the
	        // inner Back test, not the outer one.
	        if(!done) if(ev.getKeyCode() == KeyEvent.KEYCODE_BACK) 
	        	{ ShowExitAlert(); done=true;}
	        else done = super.dispatchKeyEvent(ev); 
	        return done;
    	}
    }
    void AcquireLock()
    {
    	try
        {
    		// Drops any lock still held, then creates a new one only when Settings.preventSleep is
    		// on. With the flag off, wLock stays null.
    		if(wLock!=null&&wLock.isHeld()) wLock.release();
    	    wLock = null;
    	    //keep the screen on with a wake lock
    	    if(Settings.preventSleep) { PowerManager pMgr = (PowerManager)getSystemService(Context.POWER_SERVICE); wLock = pMgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE,""); wLock.acquire();}
        }
    	catch(Exception err)
    	{
    		
    	}
    }
    void ReleaseLock()
    {
    	// Does nothing when no lock is held. The field is cleared only after release returns, and
    	// any exception is swallowed.
    	if(wLock!=null&&wLock.isHeld()) 
    	{
    		try
    		{
	    		wLock.release();
	    		wLock = null;
	    		
    		}
    		catch(Exception err)
    		{
    			
    		}
    	}   	
    }
    void EndActivity(boolean save)
    {
    	// With save set, the board saves its game before the lock is released and the activity
    	// finishes. The save is skipped when the renderer or its board is absent.
    	if(save&&GLView.renderer!=null&&GLView.renderer.board!=null) GLView.renderer.board.SaveGame();
        ReleaseLock();
        finish();
    }
    @Override
    protected void onDestroy() 
    {
    	// Clean-up runs only when the activity is finishing, not when it is destroyed for
    	// recreation.
    	if(isFinishing())
 		{
    		try
    		{
    			if(GLView.renderer!=null)
    			{
    				if(GLView.renderer.board!=null) GLView.renderer.board.CloseServerClient();
    				// CleanUp is queued as a user command to the renderer rather than run here.
    				GLView.renderer.AddUserCommand(UserCommandType.CleanUp);
    			}
    		}
    		catch(Exception err)
    		{
    			
    		}
    		finally
    		{
    			// In finally, so the static renderer is null afterwards even when closing the
    			// server client throws.
    			GLView.renderer=null;
    		}
 		}
    	super.onDestroy();
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void ShowJoinNetworkAlert()
    {
    	// Confirming forwards KEYCODE_J to GLView with a null event instead of a KeyEvent. The
    	// other button only dismisses.
    	AlertDialog.Builder db=new AlertDialog.Builder(this);
	    db.setCancelable(false);
	    db.setTitle("\u52a0\u5165\u5728\u7ebf\u5bf9\u6218");
	    db.setMessage("\u4f60\u6b63\u8bd5\u56fe\u52a0\u5165\u5728\u7ebf\u5bf9\u6218.");
	    db.setPositiveButton("\u73b0\u5728\u52a0\u5165",new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog,int which) 
	    	{
	        	mGLView.HandleKeyDown(KeyEvent.KEYCODE_J,null); 
	    	}
 	    });
	    db.setNegativeButton("\ucde8\uc18c",new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog,int which) {}
	    });
	    try{AlertDialog dlg = db.create(); dlg.show();}catch(Exception err){}
    }
    private void ShowBoardAbandonedAlert()
    {
    	// Non-cancelable. The positive button only closes the dialog, and the negative one ends
    	// the activity without saving.
    	AlertDialog.Builder db=new AlertDialog.Builder(this);
	    db.setCancelable(false);
	    db.setTitle("\ucde8\uc18c");
	    db.setMessage("\uba3c\uc800\uce58\uaca0\uc2b5\ub2c8\uae4c?");
	    db.setPositiveButton("\uc608",new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog,int which) 
	    	{
	    		
	    	}
	    });
	    db.setNegativeButton("\uc544\ub2c8",new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog,int which) 
	    	{
	        	EndActivity(false);
	    	}
	    });
	    try{AlertDialog dlg = db.create(); dlg.show();}catch(Exception err){}
    	
    }
   
    private void ShowExitAlert()
    {
    	// In network play, the message depends on whether a network opponent is being played. The
    	// one confirm button then runs DoOnExitStuff on the board before finishing without a save.
    	// Offline, two buttons finish the activity: one saves the game and one does not. Both
    	// variants share a negative button that just dismisses.
    	AlertDialog.Builder db=new AlertDialog.Builder(this);
	    db.setCancelable(false);
	    db.setTitle("\ud655\uc778");
	    if(GameBoard.networkPlay)
	    {
	    	if(GLView.renderer!=null&&GLView.renderer.board!=null&&GLView.renderer.board.IsPlayingNetworkOpponent()) db.setMessage("\u4f60\u6b63\u8bd5\u56fe\u7ed3\u675f\u6b64\u6e38\u620f");
	    	else db.setMessage("\ub05d\ub0b4\uaca0\uc2b5\ub2c8\uae4c?");
		    db.setPositiveButton("\u597d",new DialogInterface.OnClickListener() 
		    {
		    	public void onClick(DialogInterface dialog,int which) 
		    	{
		    		if(GLView.renderer!=null&&GLView.renderer.board!=null) GLView.renderer.board.DoOnExitStuff();
			        EndActivity(false);
		    	}
	 	    });
	    }
	    else
	    {
		    db.setMessage("\ub05d\ub0b4\uaca0\uc2b5\ub2c8\uae4c?");
		    db.setPositiveButton("\ubcf4\uad00",new DialogInterface.OnClickListener() 
		    {
		    	public void onClick(DialogInterface dialog,int which) 
		    	{
		    		EndActivity(true);
		    	}
	 	    });
		    db.setNeutralButton("\ubcf4\uad00\uc548\ud568",new DialogInterface.OnClickListener() 
		    {
		    	public void onClick(DialogInterface dialog,int which) 
		    	{
		        	EndActivity(false);
		    	}
	 	    });
	    }
	    db.setNegativeButton("\ucde8\uc18c",new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog,int which) {}
	    });
	    try{AlertDialog dlg = db.create(); dlg.show();}catch(Exception err){}
    }
    private void ShowSafetyConfirm(final GameBoard board)
    {
    	// Applies one of two outcomes to the board passed in: positive calls NominateBall,
    	// negative calls CallSafety. Because cancel is disabled, the player must pick one.
    	AlertDialog.Builder db=new AlertDialog.Builder(this);
	    db.setCancelable(false);
	    db.setTitle("\uc120\ud0dd\uacf5");
    	db.setMessage("\uacf5\uacfc \uad6c\uba4d\uc744 \uc120\ud0dd\ud558\uc2dc\uc624");
    	db.setPositiveButton("\uc120\ud0dd",new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog,int which) 
	    	{
	        	board.NominateBall();
	    	}
		});
		db.setNegativeButton("\uc120\ud0dd\uc548\ud568",new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog,int which) 
		    {
		    	board.CallSafety();
		    }
		});
	    try{AlertDialog dlg = db.create(); dlg.show();}catch(Exception err){}
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
     super.onConfigurationChanged(newConfig);
    }
    
    private void ShowGameOrBoardOverAlert(final boolean gameOver,final GameBoard board,final int mode)
    {
    	// Title, message and button text depend on gameOver first, then on mode 1, mode 2 or any
    	// other mode. Only the mode 2 branch sets a different title. The positive button calls
    	// ResetGame with gameOver and true, and the negative ends the activity with a save.
    	AlertDialog.Builder db=new AlertDialog.Builder(this);
	    db.setCancelable(false);
	    String text = "";
	    if(gameOver)
	    {
		    db.setTitle("\uc720\ud76c\ub05d");
		    db.setMessage("\ub2e4\uc2dc\ud558\uaca0\uc2b5\ub2c8\uae4c?");
		    text = "\uc608";
	    }
	    else if(mode==1)
	    {
	    	db.setTitle("\uc720\ud76c\ub05d");
		    db.setMessage("\ub2e4\uc2dc\ud558\uaca0\uc2b5\ub2c8\uae4c?");
		    text = "\uc608";
	    }

	    else if(mode==2)
	    {
	    	db.setTitle("\u5bf9\u6218\u5df2\u5173\u95ed");
	    	db.setMessage("\ub2e4\uc2dc\ud558\uaca0\uc2b5\ub2c8\uae4c?");
	    	text = "\uc608";
	    }
	    else
	    {
	    	db.setTitle("\uc720\ud76c\ub05d");
		    db.setMessage("\ub2e4\uc2dc\ud558\uaca0\uc2b5\ub2c8\uae4c?");
		    text = "\uc608";
	    }

	    db.setPositiveButton(text,new DialogInterface.OnClickListener() 
	    {   
	    	 public void onClick(DialogInterface dialog,int which) 
	    	 {
	    		board.ResetGame(gameOver,true);
	    	 }
	    });
	    db.setNegativeButton("\uc544\ub2c8",new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog,int which) 
	    	{
	    		
	    		EndActivity(true);
	    	}
	    });
	    try{AlertDialog dlg = db.create(); dlg.show();}catch(Exception err){}
    }
    /**
     * redLayout selects the red layout instead of the green one, and lenShort selects the short
     * duration.
     */
    private void ShowToast(String msg,boolean lenShort,boolean redLayout)
    {
    	LayoutInflater inflater = getLayoutInflater();
    	// The layout choice follows redLayout, and the view group found as ToastRoot in the
    	// activity is passed as the inflate root.
    	View layout = inflater.inflate(redLayout?R.layout.toastred:R.layout.toastgrn,(ViewGroup) findViewById(R.id.ToastRoot));
    	TextView text = (TextView) layout.findViewById(R.id.TextView01);
    	text.setText(msg);
    	 
    	Toast toast = new Toast(this);
    	toast.setDuration(lenShort?Toast.LENGTH_SHORT:Toast.LENGTH_LONG); 
    	toast.setView(layout); 
    	toast.show();
    }
    private void UpdateScoreBoard(String score1,String score2,int resImg1,int resImg2)
    {
    	// A null or empty score hides its whole side panel, and an image id of zero or less hides
    	// that player's icon. For example, scores "12" and "" with images R and 0 show only the
    	// left panel and the left icon.
    	mGLView.textView1.setText(score1);
    	mGLView.textView2.setText(score2);

    	mGLView.leftPnl.setVisibility((score1==null||score1.length()==0)?View.GONE:View.VISIBLE);
    	mGLView.rightPnl.setVisibility((score2==null||score2.length()==0)?View.GONE:View.VISIBLE);
    	
    	if(resImg1>0) { mGLView.imgPlayer1.setBackgroundResource(resImg1); mGLView.imgPlayer1.setVisibility(View.VISIBLE);}
    	else mGLView.imgPlayer1.setVisibility(View.GONE);
    	if(resImg2>0) { mGLView.imgPlayer2.setBackgroundResource(resImg2); mGLView.imgPlayer2.setVisibility(View.VISIBLE);}
    	else mGLView.imgPlayer2.setVisibility(View.GONE);

    	
    }
    private void ShowGeneralAlert(String text,String title)
    {
    	// Non-cancelable message dialog with one dismiss-only button. Title and text come from the
    	// caller, and any exception from create or show is swallowed.
    	AlertDialog.Builder db=new AlertDialog.Builder(this);
	    db.setCancelable(false);
	    db.setTitle(title);
	    db.setMessage(text);
	    db.setPositiveButton("\u597d",new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog,int which) {}
	    });
	    try{AlertDialog dlg = db.create(); dlg.show();}catch(Exception err){}
    }
}
