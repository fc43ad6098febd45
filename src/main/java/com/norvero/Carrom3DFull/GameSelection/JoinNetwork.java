/*
 * Lets the player join an online game on a public board or a named private board. On start, if the
 * chat-terms flag in the private "Carrom3DNetworkPrefs" preferences is unset, the terms screen is
 * opened for result 401; cancelling it shows a toast and closes this screen. The saved name and
 * board id are loaded into GameSelection and the text fields, and typing in the board field turns
 * the private button on or off. A join cleans the name and board id, stores them in GameSelection
 * and the preferences, starts the game activity and finishes.
 */
package com.norvero.Carrom3DFull.GameSelection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.norvero.Carrom3DFull.R;
import com.norvero.Carrom3DFull.Settings.Settings;

public class JoinNetwork extends Activity implements OnClickListener
{	private Button btnJoinPub;
	private Button btnJoinPvt;
	private EditText tbPlayerName;
	private EditText tbBoardName;
	private CheckBox cbSpherical;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	super.onCreate(savedInstanceState);
		setContentView(R.layout.networkdlg);
		
		SharedPreferences userSettings = getSharedPreferences("Carrom3DNetworkPrefs", Context.MODE_PRIVATE);
		
		// The flag is only read here. The rest of the screen is still built underneath the terms
		// screen, and its answer comes back through onActivityResult.
		if(!userSettings.getBoolean("ChatTermsAccepted", false)){
			Intent intent = new Intent();
			intent.setClassName("com.norvero.Carrom3DFull",
					"com.norvero.Carrom3DFull.Help.ChatTerms");
			startActivityForResult(intent, 401);
		}

		btnJoinPub = (Button) findViewById(R.id.btnJoinPub);
		btnJoinPvt = (Button) findViewById(R.id.btnJoinPvt);
		tbPlayerName = (EditText) findViewById(R.id.txtPlayerName);
		tbBoardName = (EditText) findViewById(R.id.txtBoardName);
		cbSpherical = (CheckBox) this.findViewById(R.id.cbSpherical);
		
		// The checkbox starts from Settings, not from GameSelection's copy. Its state is saved at
		// join time even when it is hidden.
		cbSpherical.setChecked(Settings.useSphericalCoins);
		GameSelection.yourName=userSettings.getString("yourName", null);
		GameSelection.privateBoardId=userSettings.getString("privateBoardId", null);
		tbPlayerName.setText(GameSelection.yourName);
		tbBoardName.setText(GameSelection.privateBoardId);
		// Only the look is dimmed here, and setEnabled isn't called. A tap still reaches onClick,
		// where an empty board name stops a private join.
		if(GameSelection.privateBoardId==null || GameSelection.privateBoardId.length()==0){
			this.btnJoinPvt.setBackgroundResource(R.drawable.redbtndisabled);
			this.btnJoinPvt.setTextColor(0x66FFFFFF);
		}
		// OpponentsActivity sets hideSpher for pool and snooker boards, which hides the
		// spherical-coins checkbox.
		Bundle b = this.getIntent().getExtras();
		if(b!=null){
			if(b.getBoolean("com.norvero.Carrom3DFull.hideSpher"))
				cbSpherical.setVisibility(View.GONE);
		}

		
		btnJoinPub.setOnClickListener(this);
		btnJoinPvt.setOnClickListener(this);
		
		// The watcher is attached after the saved board id was put into the field, so loading that
		// text does not fire it.
		tbBoardName.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty board text enables the private button. 0x66FFFFFF is the dimmed white used for disabled buttons.
				if(tbBoardName.getText().toString().length()>0){
					btnJoinPvt.setBackgroundResource(R.drawable.redbtn);
					btnJoinPvt.setEnabled(true);
					btnJoinPvt.setTextColor(Color.WHITE);
				}
				else{
					btnJoinPvt.setBackgroundResource(R.drawable.redbtndisabled);
					btnJoinPvt.setEnabled(false);
					btnJoinPvt.setTextColor(0x66FFFFFF);
				}
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}});
	}
	
	protected void dismissSoftKeyboard(){
	}
	@Override
	protected void onResume() {
		super.onResume();
		dismissSoftKeyboard();
	}
	@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	        
	        // Only a cancelled terms screen closes this activity. Any other result code leaves it
	        // open for joining.
	        if(requestCode==401 ){
	            if(resultCode==RESULT_CANCELED ){
	                Toast toast=Toast.makeText(this, "In order to proceed with online play, you must accept the Terms and Conditions related to Online Chat.", Toast.LENGTH_LONG);
	                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	                toast.show();
	                finish();
	            }
	        }
	    }
	
	 /**
	  * Newlines and carriage returns become spaces; '&', '#' and character 0x1A become '-'; and
	  * '<', '>', ':', ';', '/' and '=' are removed. The result is then cut to len characters.
	  * Cutting comes after replacing, so removed characters free up room. For example, "Tom &
	  * Jerry's#1" becomes "Tom - Jerry's-1", and with len 12 the result is "Tom - Jerry'".
	  */
	 protected String Sanitize(String s, int len){
		 String t=s.replace('\n',' ').replace("<", "")
					.replace(">", "").replace('&', '-').replace('#', '-')
					.replace(":", "").replace(";", "").replace("/", "")
					.replace("=", "").replace('\r', ' ')
					.replace((char)0x1A, '-');
		 
		 if(t.length()>len) 
			 return t.substring(0, len);
		 else
			 return t;
	 }
	 
	@Override
	public void onClick(View v) 
	{	int btnID=v.getId();
		String boardName;
		// Clicks from any other view are ignored.
		if(btnID==btnJoinPub.getId() || btnID==btnJoinPvt.getId()){
			boardName=tbBoardName.getText().toString();
			GameSelection.joinPvt=(btnID==btnJoinPvt.getId());
			// A public join always proceeds. A private join needs non-empty raw board text,
			// checked before cleaning, so text made only of removed characters, such as "::",
			// passes and is stored as an empty id.
			if(btnID==btnJoinPub.getId() || boardName.length()>0)
			{
				this.btnJoinPub.setBackgroundResource(R.drawable.yellowbtndisabled);
				this.btnJoinPub.setTextColor(0x66FFFFFF);
				this.btnJoinPvt.setBackgroundResource(R.drawable.redbtndisabled);
				this.btnJoinPvt.setTextColor(0x66FFFFFF);
				// The name is trimmed. A name equal to "you" in any letter case is wrapped with
				// underscores and keeps its case, so "YOU" becomes "_YOU_". This happens before
				// Sanitize, so the two underscores count toward the 12-character limit.
				GameSelection.yourName=tbPlayerName.getText().toString().trim();
				if(GameSelection.yourName.toLowerCase().equals("you"))
					GameSelection.yourName = "_" + GameSelection.yourName + "_";
				GameSelection.yourName=Sanitize(GameSelection.yourName, 12);
				// The board text is cleaned and saved on public joins too, so the field keeps it
				// next time.
				GameSelection.privateBoardId=Sanitize(boardName, 20);
				
				GameSelection.useSphericalCoins=cbSpherical.isChecked();
				SharedPreferences userSettings = getSharedPreferences("Carrom3DNetworkPrefs", Context.MODE_PRIVATE);
				// we get the settings editor
				SharedPreferences.Editor editor = userSettings.edit();
				// The saved values are the cleaned ones, so the next onCreate shows them in the
				// fields. commit writes them before the game activity is started.
				editor.putString("yourName", GameSelection.yourName);
				editor.putString("privateBoardId", GameSelection.privateBoardId);
				editor.commit();
				Intent intent = new Intent();
				intent.setClassName("com.norvero.Carrom3DFull",
						"com.norvero.Carrom3DFull.Carrom3DActivity");
				startActivity(intent);
				finish();
				
				
			}
		}
	}
	
}
