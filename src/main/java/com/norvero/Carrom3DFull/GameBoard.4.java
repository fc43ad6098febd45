package com.norvero.Carrom3DFull;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.GameServer.GameServerClient;
import com.norvero.Carrom3DFull.Settings.Settings;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public abstract class GameBoard
{
	protected short fileSaveVer		= 1;
	protected static GameServerClient gsvrClient = null;
	public static boolean networkPlay = true;

	protected Context context = null;

	public static Handler alertHandler = null;

	enum GameState
	{
		eInitializeBoard,
		eAssignNextPlayer,
		eArrangeForOpeningShot,
		ePositionStriker,
		eShootStriker,
		eBeginStroke,
		eStrokeStarted,
		eStrokeFinished,
		eContinueBoard,
		eBoardOver,
		eNextBoard,
		eGameOver,
		eNextGame,
		eReplayMode,
		ePositionCoin,
		eMarshalCoin,
		eAwaitingUserInput,
		eUpdateScores,
		eNetworkPlayerActive,
		eAutoPlayQuery,
		eAutoPlayDisplayPoints,
		eAutoPlayBegin,
		eAutoPlayDoneComputing,
		eAutoPlayDoneMarshaling,
		eAutoPlayAnimateStroke,
		eAutoPlayFailed,
		eBoardOverResumed
	};

	//Game Actors
	public GameState State		= GameState.eInitializeBoard;
	protected GameState ReplayExitState;
	protected int nPrevPlayer;
	enum DPADState
	{
		eUnknown,
		ePositionStriker,
		ePositionCoin,
		eShootStriker,
		eBeginStroke
	};
	public DPADState dpadState 	= DPADState.eUnknown;
	public Player arrPlayers[] 	= new Player[6];
	public Team arrTeams[] 		= new Team[3];
	public int nNumPlayers 		= 0;
	public int nNumTeams 		= 0;
	protected int nCurPlayer 		= -1;
	protected int nOpeningPlayer 	= -1; 	// Player who broke the first mark
	protected boolean selfPlayer = false;

	//Replays and time variables
	long dwLastTick = 0;
	boolean bSMReplay = false; 	// currently doing slow motion replay of striker position
	int dwSlowMotionFPS = 10;
	int dwNormalFPS = 45;
	int dwCurrentFPS = dwNormalFPS;
	
	//Coins Status
	public int MAXCOINS			= 0;
	/**
	 * Capacity is 24, so MAXCOINS must not exceed 24. SaveGame writes 24 entries from the
	 * fixed-size arrays.
	 */
	public Coin aCoins[] 			= new Coin[24];	// This is a copy on the current coin data with striker being first element
	public Coin aCoinsHistorical[] = new Coin[24];
	public Coin aCoinsCopy[] 		= new Coin[24];
	public int aPocketedOrder[] 	= new int[24];
	public int nCoinsPocketed	= 0; // index of pocketed coins
	public int aReposCoins[] 		= new int[24]; // Coins to be re marshaled after foul
	public int nReposCnt		= 0;
	public int nReposIdx		= -1;
	public int autoPlayPointCount = 0;

	public boolean slowMotion	= false;
	public Vector2f strokePt 			= new Vector2f(-1.0f, -1.0f); 	/// local coord - World Position of Striker after tapping position
	public Vector2f strokePtHistorical = new Vector2f(-1.0f, -1.0f);
	public boolean bStroke		= false; 	///have we come to Stroke state during this frame ?
	public QueenStatus eQueenStatus		= QueenStatus.QUEEN_ACTIVE;
	public int nNumBreakShots 		= 3;
	
	protected int boardOverType = 0;
	protected boolean teamsSwapped;
	public boolean bOpeningShot;
	public float initOpeningShotAngle;	///---- used for Starker Position Angle determination
	public float angleStartX;
	public int nPickedCoin;		///---- Default to Striker initially
	public int nPickedCoinHistorical;
	protected int firstCollIdx;
	protected int ballInHand;	///---- set when foul occurs with turn idx of player
	protected int wallCollBits;		///---- collision bits, each bit corresponds to wall 0 - 3
	protected float reposIndRot;	///---- animation rotation

	public MarshalInfo arrMI[];
	public int nMarshalCnt;
	
	public GameState exitState;

	public String sStatusMsg;
	public String sActionMsg;
	public int crStatusMsg;
	
	enum DisplayMode
	{
		SHOOTONLY,
		NORMAL,
		CUESPIN,
		CUETILT,
		NONE
	};

	DisplayMode displayMode;
	boolean birdsEyeView;
	boolean showBirdsEyeViewBtn;
	boolean onlineToastDisplayed;
	boolean onlineIconDisplayed;
	public Carrom3DRenderer renderer;
	public boolean useSphericalCoins;

	boolean HandleKeyPadPositioning(int keyCode, KeyEvent event)
	{
		boolean bRet = false;

		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			bStroke = false;

			///--- Step grows with the key repeat count
			Vector2f offset = arrPlayers[nCurPlayer].StrikerPt1.sub(arrPlayers[nCurPlayer].StrikerPt2);
			offset.Normalize();
			// The step grows linearly while the key is held. Repeat count 0 gives 2 units, and 4
			// gives 14.
			float fMultScaler = 2.0f + event.getRepeatCount() * 3.0f;
			offset.mulInPlace(fMultScaler);

			if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				aCoins[nPickedCoin].pos.subInPlace(offset);

				// If the striker is now farther from Pt1 than the baseline is long, it has
				// overshot Pt2, so snap it to that end.
				if(aCoins[nPickedCoin].pos.sub(arrPlayers[nCurPlayer].StrikerPt1).Length2() > arrPlayers[nCurPlayer].StrikerPt2.sub(arrPlayers[nCurPlayer].StrikerPt1).Length2())
				{
					aCoins[nPickedCoin].pos.CopyOf(arrPlayers[nCurPlayer].StrikerPt2);
				}
			}
			else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				aCoins[nPickedCoin].pos.addInPlace(offset);

				if(aCoins[nPickedCoin].pos.sub(arrPlayers[nCurPlayer].StrikerPt2).Length2() > arrPlayers[nCurPlayer].StrikerPt1.sub(arrPlayers[nCurPlayer].StrikerPt2).Length2())
				{
					aCoins[nPickedCoin].pos.CopyOf(arrPlayers[nCurPlayer].StrikerPt1);
				}
			}

			// Project back onto the baseline, then mark the striker RePosition while its spot is
			// invalid so it cannot be shot.
			aCoins[nPickedCoin].pos = GetBaseLinePosition(aCoins[nPickedCoin].pos);
			aCoins[nPickedCoin].eActive = (IsStrikerPosValid()) ? Coin.Status.Active : Coin.Status.RePosition;

			bRet = true;
		}

		return bRet;
	}

	void RevertCueToReposition()
	{
		bStroke = false;

		// Does nothing when no coin is picked.
		if(nPickedCoin >= 0)
		{
			aCoins[nPickedCoin].eActive = Coin.Status.RePosition;
			nPickedCoin = -1;
			dpadState = DPADState.ePositionStriker;
			SetState(GameState.ePositionStriker);
		}
	}

	boolean HandleBackKey()
	{
		boolean bRet = false;

		if(State == GameState.eShootStriker)
		{
			// The revert is queued to the renderer rather than done here. Returning true only in
			// eShootStriker consumes the key.
			renderer.AddUserCommand(UserCommandType.RevertToReposition);
			bRet = true;
		}

		return bRet;
	}

	boolean HandleCommand(int cmdID)
	{
		boolean bRet = true;

		switch(cmdID)
		{
			case R.id.menuSetPosition:
				SetState(GameState.ePositionStriker);
				//---- Set the Striker position to move again
				aCoins[0].eActive = Coin.Status.RePosition;
				break;

			case R.id.menuSetSMPosition:
				// This guard keeps a second replay request from overwriting aCoinsCopy with replay
				// positions.
				if(!bSMReplay)
				{
					bSMReplay = true;
					ReplayExitState = State;
					// Save the live coins before replacing them with the pre-stroke snapshot.
					// Reversing these two copies would lose the current layout.
					CopyCoinArray(aCoins, aCoinsCopy, MAXCOINS);
					CopyCoinArray(aCoinsHistorical, aCoins, MAXCOINS);
					// This assigns the reference, not a copy, so later in-place changes through
					// strokePt also alter strokePtHistorical.
					strokePt = strokePtHistorical;
					nPickedCoin = nPickedCoinHistorical;
					bStroke = true;
					SetState(GameState.eReplayMode);
					dwLastTick = SystemClock.elapsedRealtime();
				}
				break;

			default:
				bRet = false;
		}

		return bRet;
	}

	void SetState(GameState state)
	{
		State = state;

		switch(State)
		{
			case eReplayMode:
				break;

			case ePositionStriker:
				// Needs nCurPlayer to index a valid player. No prompt is shown during a computer
				// player's turn.
				if(!Settings.hidePrompts && !arrPlayers[nCurPlayer].bComputer)
				{
					SetStatusMsg("Position Striker", 0, true);
				}
				break;

			case eShootStriker:
				if(!Settings.hidePrompts && !arrPlayers[nCurPlayer].bComputer)
				{
					SetStatusMsg("당구채나 건반을 다치거나 끌기하십시오.", 0, true);
				}
				break;

			case ePositionCoin:
				// A lone coin at index 1 gets the queen prompt. Any other set gets the generic
				// prompt.
				if((nReposCnt == 1) && (aReposCoins[0] == 1))
				{
					SetActionMsg("Return queen to board", 0);
				}
				else
				{
					SetActionMsg("Return carrom men to board", 0);
				}
				break;

			// States without their own prompt clear the action text. Every state change ends by
			// refreshing the shoot button.
			default:
				ClearActionMsg();
				break;
		}

		ShowHideShootBtn();
	}

	void SetStatusMsg(String sMsg, int crMsg)
	{
		SetStatusMsg(sMsg, crMsg, false);
	}

	void SetStatusMsg(String sMsg, int crMsg, boolean veryBrief)
	{
		sStatusMsg = sMsg;
		crStatusMsg = crMsg;

		Message msg = Message.obtain();

		if(msg != null)
		{
			try
			{
				// msg.what values are message ids understood by alertHandler
				msg.what = (veryBrief) ? 3 : 2;
				msg.obj = sMsg;
				msg.arg1 = crMsg;
				msg.setTarget(alertHandler);
				msg.sendToTarget();
			}
			catch(Exception e)
			{
			}
		}
	}

	void SetActionMsg(String sMsg, int crMsg)	{sActionMsg = sMsg;}
	void ClearStatusMsg()
	{
		sStatusMsg = "";
	}

	void ClearActionMsg()
	{
		sActionMsg = "";
	}

	//Game Mechanics
	boolean ResetGame(boolean bClearPoints, boolean switchPlayer)
	{
		if(switchPlayer)
		{
			if(bClearPoints)
			{
				nOpeningPlayer = -1;
				teamsSwapped = false;
			}
			else
			{
				// Rotates the opening player and wraps to 0. With 2 players, 0 becomes 1 (teams
				// not swapped) and 1 becomes 0 (teams swapped, since the index is even).
				nOpeningPlayer++;

				if(nOpeningPlayer >= nNumPlayers)
				{
					nOpeningPlayer = 0;
				}

				teamsSwapped = ((nOpeningPlayer & 1) == 0);
			}
		}

		// After a full reset with player switching, this is -1 until a player is assigned.
		nCurPlayer = nOpeningPlayer;

		bOpeningShot	= true;
		bSMReplay	= false; 	// currently doing slow motion replay of striker position
		bStroke		= false; 	///have we come to Stroke state during this frame ?
		nMarshalCnt	= 0;
		nPickedCoin	= -1;
		nPickedCoinHistorical = -1;
		nCoinsPocketed = 0;
		// These override the field initialisers (10 and 45 FPS) on every reset.
		dwSlowMotionFPS = 2;
		dwNormalFPS = 60;
		dwCurrentFPS = dwNormalFPS;
		slowMotion = false;
		autoPlayPointCount = 0;

		setCueTiltF(9.0f, true);
		setCueTipImpactOffset(128, 128, true);
		UpdateShotClock(-1, false);
		ShowBirdsEyeViewBtn(false);

		// Resets all 3 team slots, not just nNumTeams, so every arrTeams entry must be non-null.
		for(int i = 0; i < 3; i++)
		{
			arrTeams[i].Reset(bClearPoints);
		}

		///-- Create the First Board
		boolean ret = InitializePlayers();

		return ret;
	}

	void DisplayPlayingInstructions()
	{
		int msgID = (Settings.elasticShots) ? 7 : 8;
		alertHandler.sendEmptyMessage(msgID);
	}

	void ShowOnlineIcon(int val)
	{
		// Acts only when the displayed state changes. Repeated calls with the same on/off value
		// send nothing.
		if((onlineIconDisplayed && val == 0) || (!onlineIconDisplayed && val > 0))
		{
			onlineIconDisplayed = !onlineIconDisplayed;
			Message msg = Message.obtain();

			if(msg != null)
			{
				try
				{
					// The sound and toast flag (arg1 = 1) happen only on the first time the icon
					// appears.
					if(val > 0 && !onlineToastDisplayed)
					{
						onlineToastDisplayed = true;
						PlaySound(100, 100);
						msg.arg1 = 1;
					}

					msg.what = 9;
					msg.obj = val;
					msg.setTarget(alertHandler);
					msg.sendToTarget();
				}
				catch(Exception e)
				{
				}
			}
		}
	}

	protected String GetCueSpinAndTiltText()
	{
		return null;
	}

	void DisplayCueSpinTilt()
	{
		if(State == GameState.eShootStriker)
		{
			String sMsg = GetCueSpinAndTiltText();

			if(sMsg != null)
			{
				Message msg = Message.obtain();

				if(msg != null)
				{
					try
					{
						msg.what = 14;
						msg.obj = sMsg;
						msg.setTarget(alertHandler);
						msg.sendToTarget();
					}
					catch(Exception e)
					{
					}
				}
			}
		}
	}

	void ShowMenu()
	{
	}

	void ShowJoinNetworkAlert()
	{
		Message msg = Message.obtain();

		if(msg != null)
		{
			try
			{
				msg.what = 20;
				msg.setTarget(alertHandler);
				msg.sendToTarget();
			}
			catch(Exception e)
			{
			}
		}
	}

	void ToggleToolsPnl()
	{
		Message msg = Message.obtain();

		if(msg != null)
		{
			try
			{
				msg.what = 13;
				msg.setTarget(alertHandler);
				msg.sendToTarget();
			}
			catch(Exception e)
			{
			}
		}
	}

	void OpenChatWindow()
	{
		if(gsvrClient != null)
		{
			// Marks every received chat message as seen.
			gsvrClient.chatIconFlashCnt = gsvrClient.chatMsgCount;
		}

		Message msg = Message.obtain();

		if(msg != null)
		{
			try
			{
				msg.what = 17;
				msg.setTarget(alertHandler);
				msg.sendToTarget();
			}
			catch(Exception e)
			{
			}
		}
	}

	void ShowChatMessage(GameServerClient.ChatMsg chatMsg)
	{
		Message msg = Message.obtain();

		if(msg != null)
		{
			try
			{
				msg.what = 18;
				msg.obj = chatMsg;
				msg.setTarget(alertHandler);
				msg.sendToTarget();
			}
			catch(Exception e)
			{
			}
		}
	}

	void ShowBirdsEyeViewBtn(boolean show)
	{
		showBirdsEyeViewBtn = show;

		// Hiding the button also leaves bird's-eye view, so the view cannot stay on with no way to
		// turn it off.
		if(!show)
		{
			birdsEyeView = false;
		}

		Message msg = Message.obtain();

		if(msg != null)
		{
			try
			{
				msg.what = 16;
				msg.arg1 = (show) ? 1 : 0;
				msg.setTarget(alertHandler);
				msg.sendToTarget();
			}
			catch(Exception e)
			{
			}
		}
	}

	void ShowHideShootBtn()
	{
		// The shoot button needs the shoot state, non-elastic shots and a turn belonging to this
		// device's player.
		boolean ok = (State == GameState.eShootStriker && !Settings.elasticShots);

		if(!ok)
		{
			displayMode = DisplayMode.NONE;
		}
		else
		{
			SetNormalDisplayMode();
		}

		boolean show = isSelfPlayer();

		ok = (ok && show);

		Message msg = Message.obtain();

		if(msg != null)
		{
			try
			{
				msg.what = 11;
				msg.arg1 = (ok) ? 1 : 0;
				String sMsg = GetCueSpinAndTiltText();

				if(sMsg != null)
				{
					msg.obj = sMsg;
				}

				msg.setTarget(alertHandler);
				msg.sendToTarget();
			}
			catch(Exception e)
			{
			}
		}

		// The bird's-eye button follows isSelfPlayer in every state, independent of the shoot
		// button.
		ShowBirdsEyeViewBtn(show);
	}

	protected void SaveGameExtra(ByteBuffer bytebuf)
	{
	}

	protected void LoadGameExtra(ByteBuffer bybuf) throws Exception
	{
	}

	void SaveGame()
	{
		// Only local games are saved. Any exception, including a null exitState or arrMI entry,
		// silently skips the save.
		if(!networkPlay)
		{
			try
			{
				// Fixed capacity of 12000 bytes. If a save grows past it, put throws, the catch
				// below drops the exception, and no file is written.
				ByteBuffer bb = ByteBuffer.allocate(12000);

				int i, j;

				// The field order here is the file format, and loading must read it back in
				// exactly this order. Enum values are stored by ordinal, so reordering or
				// inserting constants in GameState, DPADState, QueenStatus or Coin.Status changes
				// the meaning of existing saves.
				bb.putShort(fileSaveVer);
				bb.putInt(GameSelection.opponent.ordinal());
				bb.putInt((useSphericalCoins) ? 1 : 0);

				bb.putInt(State.ordinal());
				bb.putInt((bOpeningShot) ? 1 : 0);
				bb.putInt((teamsSwapped) ? 1 : 0);
				bb.putFloat(initOpeningShotAngle);
				bb.putFloat(angleStartX);
				bb.putInt(nNumBreakShots);
				bb.putInt(boardOverType);
				bb.putInt(eQueenStatus.ordinal());

				bb.putInt(GetStrikerIndex());
				bb.putInt(nCoinsPocketed);
				bb.putInt(nReposCnt);
				bb.putInt(nReposIdx);
				bb.putInt((selfPlayer) ? 1 : 0);
				bb.putInt(nPrevPlayer);
				bb.putInt(nOpeningPlayer);
				bb.putInt(nCurPlayer);
				bb.putInt(nNumTeams);
				bb.putInt(nNumPlayers);
				bb.putInt(dpadState.ordinal());
				bb.putInt(nMarshalCnt);
				bb.putInt(exitState.ordinal());
				bb.putFloat(reposIndRot);
				bb.putInt(ballInHand);
				bb.putInt(wallCollBits);
				bb.putInt(firstCollIdx);
				bb.putInt(nPickedCoin);

				SaveGameExtra(bb);

				// Writes all 24 slots regardless of MAXCOINS or nMarshalCnt, so arrMI must hold 24
				// non-null entries.
				for(i = 0; i < 24; i++)
				{
					bb.putInt(aPocketedOrder[i]);
					bb.putInt(aReposCoins[i]);
					bb.putInt(arrMI[i].idx);
					bb.putFloat(arrMI[i].posDest.x);
					bb.putFloat(arrMI[i].posDest.y);

					// A null status is written as -1, which is never a valid ordinal.
					if(arrMI[i].exitCoinStatus == null)
					{
						bb.putInt(-1);
					}
					else
					{
						bb.putInt(arrMI[i].exitCoinStatus.ordinal());
					}
				}

				for(i = 0; i < nNumPlayers; i++)
				{
					bb.putInt((arrPlayers[i].bComputer) ? 1 : 0);
					bb.putInt(arrPlayers[i].nCoinCnt);
					bb.putInt(arrPlayers[i].nCoinIdx);
					bb.putInt(arrPlayers[i].nTeamIdx);
					bb.putFloat(arrPlayers[i].StrikerPt1.x);
					bb.putFloat(arrPlayers[i].StrikerPt1.y);
					bb.putFloat(arrPlayers[i].StrikerPt2.x);
					bb.putFloat(arrPlayers[i].StrikerPt2.y);
					bb.putFloat(arrPlayers[i].CoinRackIncr.x);
					bb.putFloat(arrPlayers[i].CoinRackIncr.y);
					bb.putFloat(arrPlayers[i].CoinRackPos.x);
					bb.putFloat(arrPlayers[i].CoinRackPos.y);
					bb.putInt(arrPlayers[i].nSkillLevel);

					for(j = 0; j < 24; j++)
					{
						bb.putInt(arrPlayers[i].nCoinsArray[j]);
					}
				}

				for(i = 0; i < nNumTeams; i++)
				{
					bb.putInt(arrTeams[i].nTotalPoints);
					bb.putInt(arrTeams[i].nCurPoints);
					bb.putInt(arrTeams[i].foulCount);
					bb.putInt(arrTeams[i].inGameCash);
					bb.putInt(arrTeams[i].nCoinCnt);

					if(arrTeams[i].eQueenPocketed == null)
					{
						bb.putInt(-1);
					}
					else
					{
						bb.putInt(arrTeams[i].eQueenPocketed.ordinal());
					}

					bb.putInt((arrTeams[i].bOwnCoinPocketed) ? 1 : 0);
					bb.putInt(arrTeams[i].framesWon);
					bb.putFloat(arrTeams[i].CoinRackIncr.x);
					bb.putFloat(arrTeams[i].CoinRackIncr.y);
					bb.putFloat(arrTeams[i].CoinRackPos.x);
					bb.putFloat(arrTeams[i].CoinRackPos.y);

					for(j = 0; j < 24; j++)
					{
						bb.putInt(arrTeams[i].nCoinsArray[j]);
					}
				}

				for(i = 0; i < MAXCOINS; i++)
				{
					bb.putFloat(aCoins[i].pos.x);
					bb.putFloat(aCoins[i].pos.y);
					bb.putFloat(aCoins[i].vel.x);
					bb.putFloat(aCoins[i].vel.y);
					bb.putFloat(aCoins[i].angVel.x);
					bb.putFloat(aCoins[i].angVel.y);
					bb.putFloat(aCoins[i].angVel.z);
					bb.putFloat(aCoins[i].lastContactVel.x);
					bb.putFloat(aCoins[i].lastContactVel.y);
					bb.putFloat(aCoins[i].lastContactVel.z);
					bb.putFloat(aCoins[i].tframeRemain);
					bb.putInt((aCoins[i].isMoving) ? 1 : 0);
					bb.putInt((aCoins[i].isSlipping) ? 1 : 0);
					bb.putInt((aCoins[i].impact) ? 1 : 0);
					bb.putInt(aCoins[i].eActive.ordinal());
					bb.putFloat(aCoins[i].curBaseY);

					// The 16 float and 16 int matrix values are interleaved, one pair per index.
					for(j = 0; j < 16; j++)
					{
						bb.putFloat(aCoins[i].curRotMatrix[j]);
						bb.putInt(aCoins[i].curRotMatrixX[j]);
					}
				}

				// Capture the written length before clear(), which resets the position to 0 so
				// get() below copies bytes from the start of the buffer.
				int nCnt = bb.position();
				bb.clear();

				// One file per board subclass and opponent type, named
				// "<class>_<opponent>_last.sav". Each save overwrites the previous one.
				String sLastSaveFile = String.format("%s_%s_last.sav", this.getClass().getSimpleName(), GameSelection.opponent.name());
				FileOutputStream fop = context.openFileOutput(sLastSaveFile, Context.MODE_PRIVATE);
				byte barr[] = new byte[nCnt];
				bb.get(barr, 0, nCnt);
				fop.write(barr);
				fop.close();
			}
			catch(Exception ex)
			{
			}
		}
	}
}
