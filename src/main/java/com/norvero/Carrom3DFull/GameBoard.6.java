package com.norvero.Carrom3DFull;
import android.os.Handler;
import android.os.Message;

import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.GameServer.GameServerClient;
import com.norvero.Carrom3DFull.Settings.Settings;

import javax.microedition.khronos.opengles.GL10;

/**
 * Abstract base for a board. Render() runs once per frame: it draws the board, runs the per-frame
 * state machine and syncs with the game server. Subclasses supply the rules-specific steps.
 */
public abstract class GameBoard {

	public static SoundManager spMgr = null;

	protected GL10 gl = null;

	enum GameState {
		eInitializeBoard,// 0
		eAssignNextPlayer,// 1
		eArrangeForOpeningShot,// 2
		ePositionStriker,// 3
		eShootStriker,// 4
		eBeginStroke,// 5
		eStrokeStarted,// 6
		eStrokeFinished,// 7
		eContinueBoard,// 8
		eBoardOver,// 9
		eNextBoard,// 10
		eGameOver,// 11
		eNextGame,// 12
		eReplayMode,// 13
		ePositionCoin,// 14
		eMarshalCoin,// 15
		eAwaitingUserInput,// 16
		eUpdateScores,// 17
		eNetworkPlayerActive,// 18
		eAutoPlayQuery,// 19
		eAutoPlayDisplayPoints,// 20
		eAutoPlayBegin,// 21
		eAutoPlayDoneComputing,// 22
		eAutoPlayDoneMarshaling,// 23
		eAutoPlayAnimateStroke,// 24
		eAutoPlayFailed,// 25
		eBoardOverResumed// 26
	};

	enum NetWaitState {
		UNKNOWN, WAIT_FOR_OPPONENT, OPPONENT_JOINED
	};

	public GameState State = GameState.eInitializeBoard;

	public Player arrPlayers[] = new Player[6];
	protected int nCurPlayer = -1;
	public static boolean networkPlay = true;
	protected boolean lastNetworkPlayer = false;

	long dwLastTick = 0;

	int dwSlowMotionFPS = 10;
	int dwNormalFPS = 45;
	int dwCurrentFPS = dwNormalFPS;

	protected int[] textureIDs = new int[6];
	protected static GameServerClient gsvrClient = null;
	protected static NetWaitState netWaitState = NetWaitState.UNKNOWN;
	public static Handler alertHandler = null;

	public int MAXCOINS = 0;

	public Coin[] aCoins = new Coin[24];
	public Coin[] aCoinsHistorical = new Coin[24];

	public Vector2f autoPlayStrikerPos = new Vector2f();
	public Vector2f autoPlayStrokeVec = new Vector2f();
	public int autoPlayPointCount = 0;

	public boolean slowMotion = false;

	public float tc;

	public Vector2f strokePt = new Vector2f(-1, -1);
	public Vector2f strokePtHistorical = new Vector2f(-1, -1);
	public boolean bStroke = false;
	protected int boardOverType = 0;

	float power;

	public int nPickedCoin, nPickedCoinHistorical;
	public boolean bOpeningShot;
	public float initOpeningShotAngle;
	boolean shotTimedOut;
	protected Settings.CollisionVector lastShotAimingLine;
	protected Quad playerIndicator, reposIndicator;
	protected float reposIndRot;

	public int nMarshalCnt;
	public GameState exitState;

	public boolean optimumViewInitialized;
	protected boolean netSyncOpeningShot, netSyncPositionOrShoot;
	public Carrom3DRenderer renderer;
	protected String rackConfig;

	void NotifyChatAvailability() {
		// Only after the server has assigned a player id.
		if (networkPlay && gsvrClient != null && gsvrClient.myPlayerID >= 0) {
			boolean enable = false;
			// Chat is on for All, or for Private only when a private board was joined.
			if (Settings.eOnlineChat == Settings.OnlineChat.All
					|| (GameSelection.joinPvt && Settings.eOnlineChat == Settings.OnlineChat.Private))
				enable = true;

			gsvrClient.EnableChat(enable);
		}
	}

	void Render(long dwCurrentTick)
	{
		// Pending settings are applied before drawing, then the flag is cleared so they are
		// applied once.
		if (Settings.settingsModified) {
			ApplyModifiedSettings();
			InitHUDs();
			Settings.settingsModified = false;
		}

		if (Settings.notifyChatAvailability) {
			NotifyChatAvailability();
			Settings.notifyChatAvailability = false;
		}

		// tc is the time factor: 0.2 in slow motion, 1 otherwise.
		tc = slowMotion ? 0.2f : 1f;

		RenderMainElements();

		// Render striker or coin reposition?
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[2 + 0]);

		int stkrIdx = GetStrikerIndex();
		if (stkrIdx >= 0 && aCoins[stkrIdx].eActive == Coin.Status.RePosition) {
			float sc = aCoins[stkrIdx].GetRadius() * 2;
			gl.glPushMatrix();
			gl.glTranslatef(aCoins[stkrIdx].pos.x, aCoins[stkrIdx].boardBaseY
					+ aCoins[stkrIdx].centerOffset, aCoins[stkrIdx].pos.y);
			gl.glScalef(sc, sc, sc);
			gl.glRotatef(reposIndRot, 0, 1, 0);
			// The reposition indicator turns one degree per frame and wraps at 360.
			++reposIndRot;
			reposIndRot %= 360;

			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			// The texture matrix picks a sub-rectangle of the bound texture: u 0.51 to 0.99, v
			// 0.005 to 0.245.
			gl.glTranslatef(0.51f, 0.005f, 0.f);
			gl.glScalef(0.48f, 0.24f, 1.f);

			reposIndicator.Render(gl, 0, false);

			// Reset the texture matrix before returning to modelview, or later draws would sample
			// the same sub-rectangle.
			gl.glLoadIdentity();
			gl.glTranslatef(0f, 0f, 0.f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPopMatrix();
		}

		if (playerIndicator != null) {
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			// Here u runs 0.25 to 0.5 and v 0.25 to 0.375.
			gl.glTranslatef(0.25f, 0.25f, 0.f);
			gl.glScalef(0.25f, 0.125f, 1.f);

			playerIndicator.Render(gl, 0, false);

			gl.glLoadIdentity();
			gl.glTranslatef(0f, 0f, 0.f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}

		// While coins are being marshalled, trajectory, physics and the state machine all wait for
		// that frame.
		if (nMarshalCnt > 0) {
			MarshalCoins(exitState);
		} else {
			if (Settings.eCollisionVector != Settings.CollisionVector.None)
				RenderTrajectory();

			UpdateCoins(dwCurrentTick);
			// Outside network play the client only polls for open boards to update the online
			// icon. It is closed and dropped when polling is off or Settings.trialExpired is
			// set.
			if (!networkPlay) {
				if (Settings.trialExpired
						|| !Settings.pollOnlinePlayers) {
					if (gsvrClient != null) {
						ShowOnlineIcon(0);
						gsvrClient.Close(true);
						gsvrClient = null;
					}
				} else {
					if (gsvrClient == null)
						gsvrClient = new GameServerClient(0);

					if (gsvrClient.okToPollOnlinePlayers(Settings.pollInterval)) {
						gsvrClient.PeekAvailableBoards(GetGameSvrBoardType());
						ShowOnlineIcon(gsvrClient.boardsAvailable);
					}
				}
			}

			Message msg;

			switch (State) {
			case ePositionStriker:
				if (GameSelection.opponent == GameSelection.Opponent.Network)
					UpdateShotClock(dwCurrentTick, true);
				break;

			case eShootStriker:
				if (GameSelection.opponent == GameSelection.Opponent.Network)
					UpdateShotClock(dwCurrentTick, true);

				CalculateTrajectory();
				break;

			case eBeginStroke:
				if (ConfirmBeginStroke()) {

					netSyncOpeningShot = false;
					netSyncPositionOrShoot = false;

					// In replay the saved snapshot is kept, so every replay starts from the same
					// pre-stroke coins and stroke point.
					if (State == GameState.eReplayMode)
						;
					else {
						// Snapshot the coins, stroke point and picked coin before the stroke moves
						// anything; replay restores from these.
						CopyCoinArray(aCoins, aCoinsHistorical, MAXCOINS);
						strokePtHistorical = strokePt;
						nPickedCoinHistorical = nPickedCoin;
					}

					lastShotAimingLine = getCollVec();

					// send striker position & shoot strike request
					if (networkPlay && gsvrClient != null)
						gsvrClient.PositionAndShootStriker(
								aCoins[nPickedCoin].pos.x,
								aCoins[nPickedCoin].pos.y, strokePt.x
										- aCoins[nPickedCoin].pos.x,
								strokePt.y - aCoins[nPickedCoin].pos.y,
								initOpeningShotAngle,
								shotTimedOut ? -1.f : 1.f, getCueSpinAndTilt(),
								GetCalledObjects(), true);

					BeginStroke();
				}
				break;

			case eStrokeFinished:
				dwCurrentFPS = dwNormalFPS;

				// Measured from dwLastTick, so the outcome is analysed only after more than 1000
				// ticks.
				if (dwCurrentTick - dwLastTick > 1000) // Give it 1 sec. before
														// analyzing stroke
														// outcome
				{
					AnalyzeStrokeOutcome();

					if (networkPlay && gsvrClient != null) {
						gsvrClient.ResumeThread();
						gsvrClient.StrokeCompleted();
					}
				}
				break;

			case eGameOver:
			case eBoardOverResumed:
			case eBoardOver:
				// Update score panel, pause for a moment and post an alert
				// popup...

				UpdateScorePanel();

				boolean gameOver = false;
				if (State == GameState.eGameOver)
					gameOver = true;

				int sleepDuration = 2000;
				if (State == GameState.eBoardOverResumed)
					sleepDuration = 500;

				// The state is left before sleeping so the next frame does not post the alert
				// again. The sleep blocks this thread for 2000 ms, or 500 ms when the board is
				// resumed.
				SetState(GameState.eAwaitingUserInput);

				try {
					Thread.sleep(sleepDuration);
				} catch (InterruptedException e) {
				}

				msg = Message.obtain();
				if (msg != null) {
					// The alert handler gets what=6 for game over and 4 for board over, with
					// boardOverType in arg1 and this board in obj.
					int i = gameOver ? 6 : 4;
					try {
						msg.what = i;
						msg.obj = this;
						msg.arg1 = boardOverType;
						msg.setTarget(alertHandler);
						msg.sendToTarget();
					} catch (Exception e) {
					}
				}

				break;

			case eUpdateScores:
				SetState(UpdateScores());
				break;

			case eReplayMode:
				if (dwCurrentTick - dwLastTick > 1000)// Pause for a bit before
														// slow-mo repeat
				{
					dwCurrentFPS = dwSlowMotionFPS;
					BeginStroke();
				}
				break;

			case ePositionCoin:
				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
				}

				ReturnDuesToBoard();

				break;

			case eNetworkPlayerActive:
				if (networkPlay) {
					if (gsvrClient == null)
						gsvrClient = new GameServerClient(500);

					// A polling interval of 0 means server polling is idle, so restore 500 and
					// wake the queue.
					if (gsvrClient.threadPollingInterval == 0) {
						gsvrClient.threadPollingInterval = 500;
						gsvrClient.NotifyQueue();
					}

					if (gsvrClient.syncState != GameServerClient.SyncState.FailedToJoin
							&& gsvrClient.syncState != GameServerClient.SyncState.NotJoined) {
						if (gsvrClient.virtualBoard != null && gsvrClient.myPlayerID >= 0) {
							if (!optimumViewInitialized) {
								initOptimumView(gsvrClient.myPlayerID);
								ChooseDisplayView();
							}

							// Case labels follow the declaration order of the
							// board status values
							switch (gsvrClient.virtualBoard.status.ordinal()) {
							case 0:
							case 7:
								// Opponent abandoned the board: settle and end
								// network play
								if (netWaitState != NetWaitState.UNKNOWN) {
									UpdateCashValue(0, false, true);
									EndNetworkPlay();
									SetDefaultNextPlayerState();
									alertHandler.sendEmptyMessage(1);
								}
								break;

							case 1:
								if (netWaitState == NetWaitState.UNKNOWN) {
									String s = String.format("Your player id is [%s]\n\nWaiting for an opponent to join...",
											gsvrClient.virtualBoard.players[gsvrClient.myPlayerID].name);
									SetStatusMsg(s, 0);
									netWaitState = NetWaitState.WAIT_FOR_OPPONENT;
									SetScorePanelText("Waiting for a network opponent...", "", -1, -1);
									UpdateShotClock(-1, false);
								}
								break;

							case 2:
								// Only player id 1, the joiner, adopts the board's rack config.
								// Player 0 moves from waiting to joined in the branch below.
								if (netWaitState == NetWaitState.UNKNOWN && gsvrClient.myPlayerID == 1) {
									try {
										String s = String.format("Your player id is [%s]\n\nYour network opponent is player id [%s]",
												gsvrClient.virtualBoard.players[1].name,
												gsvrClient.virtualBoard.players[0].name);
										SetStatusMsg(s, 0);
									} catch (Exception e) {
									}
									SyncRackConfig(gsvrClient.virtualBoard.rackConfig);
									UpdateScorePanel();
									netWaitState = NetWaitState.OPPONENT_JOINED;
									NotifyChatAvailability();
								} else if (netWaitState == NetWaitState.WAIT_FOR_OPPONENT) {
									try {
										netWaitState = NetWaitState.OPPONENT_JOINED;
										String s = String.format("%s has joined the board as your network opponent",
												gsvrClient.virtualBoard.players[1].name);
										SetStatusMsg(s, 0);
										PlaySound(100, 100);
										UpdateScorePanel();
										NotifyChatAvailability();
									} catch (Exception e) {
									}
								}

								// lastNetworkPlayer makes SetDefaultNextPlayerState run once per
								// local turn. It is cleared in case 5 only after every player has
								// completed the stroke and the next player has been sent.
								if (!lastNetworkPlayer) {
									if (gsvrClient.myPlayerID == nCurPlayer) {
										SetDefaultNextPlayerState();
										lastNetworkPlayer = true;
									} else if (bOpeningShot && gsvrClient.virtualBoard.strokeCount == 0
											&& initOpeningShotAngle != gsvrClient.virtualBoard.openingAngleOffset
											&& gsvrClient.virtualBoard.openingAngleOffset != 36000.0f) {
										initOpeningShotAngle = gsvrClient.virtualBoard.openingAngleOffset;
										ArrangeForOpeningShot();
									}
								}
								UpdateCalledObjects(gsvrClient.virtualBoard.calledObjects);
								break;

							case 4:
								// Mirror the opponent's striker position and aim
								if (gsvrClient.virtualBoard.strokeCount == 0 && bOpeningShot
										&& initOpeningShotAngle != gsvrClient.virtualBoard.openingAngleOffset) {
									initOpeningShotAngle = gsvrClient.virtualBoard.openingAngleOffset;
									ArrangeForOpeningShot();
								}
								if (gsvrClient.virtualBoard.curPlayerID == nCurPlayer
										&& gsvrClient.myPlayerID != nCurPlayer) {
									nPickedCoin = GetStrikerIndex();
									aCoins[nPickedCoin].pos.x = gsvrClient.virtualBoard.strikerPos.x;
									aCoins[nPickedCoin].pos.y = gsvrClient.virtualBoard.strikerPos.y;
									setCueSpinAndTilt(gsvrClient.virtualBoard.cueSpin);
									// A positive power shows the opponent's current aim; zero
									// means the striker is only being positioned.
									if (gsvrClient.virtualBoard.strokePower > 0) {
										aCoins[nPickedCoin].eActive = Coin.Status.Active;
										bStroke = true;
										strokePt.x = aCoins[nPickedCoin].pos.x
												+ gsvrClient.virtualBoard.strokeDir.x
												* gsvrClient.virtualBoard.strokePower;
										strokePt.y = aCoins[nPickedCoin].pos.y
												+ gsvrClient.virtualBoard.strokeDir.y
												* gsvrClient.virtualBoard.strokePower;
										CalculateTrajectory();
									} else
										bStroke = false;
								}
								UpdateCalledObjects(gsvrClient.virtualBoard.calledObjects);
								break;

							case 5:
								// Play the opponent's stroke once per new stroke count
								if (gsvrClient.virtualBoard.curPlayerID == nCurPlayer
										&& gsvrClient.myPlayerID != nCurPlayer
										&& gsvrClient.runningStrokeCount < gsvrClient.virtualBoard.strokeCount) {
									gsvrClient.runningStrokeCount = gsvrClient.virtualBoard.strokeCount;
									if (gsvrClient.virtualBoard.strokeCount == 0 && bOpeningShot
											&& initOpeningShotAngle != gsvrClient.virtualBoard.openingAngleOffset) {
										initOpeningShotAngle = gsvrClient.virtualBoard.openingAngleOffset;
										ArrangeForOpeningShot();
									}
									nPickedCoin = GetStrikerIndex();
									aCoins[nPickedCoin].eActive = Coin.Status.Active;
									aCoins[nPickedCoin].pos.x = gsvrClient.virtualBoard.strikerPos.x;
									aCoins[nPickedCoin].pos.y = gsvrClient.virtualBoard.strikerPos.y;
									setCueSpinAndTilt(gsvrClient.virtualBoard.cueSpin);
									UpdateCalledObjects(gsvrClient.virtualBoard.calledObjects);

									// A negative power marks a timed-out shot
									float pow = gsvrClient.virtualBoard.strokePower;
									if (pow < 0) {
										shotTimedOut = true;
										pow = -pow;
									}
									strokePt.x = aCoins[nPickedCoin].pos.x
											+ gsvrClient.virtualBoard.strokeDir.x * pow;
									strokePt.y = aCoins[nPickedCoin].pos.y
											+ gsvrClient.virtualBoard.strokeDir.y * pow;
									CopyCoinArray(aCoins, aCoinsHistorical, MAXCOINS);
									strokePtHistorical.CopyOf(strokePt);
									nPickedCoinHistorical = nPickedCoin;
									BeginStroke();
								}
								if (lastNetworkPlayer && gsvrClient.virtualBoard.HasStrokeCompletedForAll()
										&& gsvrClient.okToSendRequest(1000)) {
									lastNetworkPlayer = false;
									gsvrClient.SetNextPlayer(nCurPlayer);
								}
								break;

							default:
								break;
							}
						}
					} else {
						// Clearing this makes the view be chosen again once a player id is
						// assigned. An empty board id is sent when not joining a private board.
						optimumViewInitialized = false;
						gsvrClient.JoinVirtualBoard(GameSelection.joinPvt ? GameSelection.privateBoardId : "",
								GetGameSvrBoardType(), GameSelection.yourName, rackConfig);
					}
				}
				break;

			case eAutoPlayQuery:
			case eAutoPlayBegin:
				// A point count of 0 triggers a fresh computation. If it is still 0 afterwards,
				// the shot fails.
				if (autoPlayPointCount == 0) {
					Vector2f[] strokeVec = new Vector2f[2];
					boolean bResult = ComputeAutoplayerStroke(strokeVec);
					if (bResult) {
						autoPlayStrikerPos = strokeVec[0];
						autoPlayStrokeVec = strokeVec[1];
					}
				}

				if (autoPlayPointCount != 0) {
					if (State == GameState.eAutoPlayBegin) {
						// Prepare to marshal the striker for firing...
						nPickedCoin = GetStrikerIndex();
						SetState(GameState.eAutoPlayDoneComputing);
						dwLastTick = dwCurrentTick;
					} else
						SetState(GameState.eAutoPlayDisplayPoints);
				} else
					// No computable stroke
					SetState(GameState.eAutoPlayFailed);
				break;

			case eAutoPlayDoneComputing:
				if (dwCurrentTick - dwLastTick > 1000)// Give it 1 sec. before
														// stroke
				{
					AddMarshalCoin(nPickedCoin, autoPlayStrikerPos.x,
							autoPlayStrikerPos.y, Coin.Status.Active);
					SetState(GameState.eAutoPlayAnimateStroke);
				}
				break;

			case eAutoPlayFailed:
				OnAutoPlayFailed();
				break;

			case eAutoPlayAnimateStroke:
				// Power rises 0.4 per frame, so the stroke point slides from the striker toward
				// autoPlayStrikerPos plus autoPlayStrokeVec over about 50 frames. At power 10 it
				// sits at half the vector. Past 20 the stroke fires and power resets to 0.
				strokePt = autoPlayStrikerPos.add(autoPlayStrokeVec
						.mul(power / 20.0f));
				bStroke = true;
				CalculateTrajectory();

				final float speed = 0.4f;
				power += speed;
				if (power > 20.f) {
					power = 0;
					CopyCoinArray(aCoins, aCoinsHistorical, MAXCOINS);
					strokePtHistorical.CopyOf(strokePt);
					nPickedCoinHistorical = nPickedCoin;
					BeginStroke();
					autoPlayPointCount = 0;
				}
				break;

			default:
				break;
			}
		}

		RenderRemainingElements();

		if (networkPlay && gsvrClient != null
				&& gsvrClient.chatMsgCount > gsvrClient.chatToastCnt) {
			gsvrClient.chatToastCnt = gsvrClient.chatMsgCount;
			ShowChatMessage(gsvrClient.GetLastChatMsg());
		}
	}

	protected void RenderRemainingElements() {
		// Perform any remaining operations that dependent/inheriting GameBoard
		// classes may want to run in Render()
	}

	/**
	 * Hook that lets a subclass hold back a stroke; by default the stroke begins at once.
	 */
	protected boolean ConfirmBeginStroke() {
		return true;
	}

	protected void CallSafety() {
		// No-op by default
	}

	protected void NominateBall() {
		// No-op by default
	}

	void OnAutoPlayFailed() {
		SetState(GameState.ePositionStriker);
	}

	void PlaySound(int sound, int vol) {
		if (Settings.enableSounds && spMgr != null)
			try {
				spMgr.playSound(sound, vol);
			} catch (Exception e) {
			}
	}

	/**
	 * Projects the touch point onto the current player's baseline segment StrikerPt1 to
	 * StrikerPt2, clamped to its ends. P.z is used as board y. With A=(0,0), B=(10,0) and P.x=12,
	 * P.z=3, the projection 12 clamps to 10, giving (10,0).
	 */
	protected void PositionStriker(Vector3f P) {
		bStroke = false;

		Vector2f vA = arrPlayers[nCurPlayer].StrikerPt1;
		final Vector2f vAB, vABUnit, vAS, vS;
		vAB = renderer.vector2fFactoryUI.Fetch();
		vABUnit = renderer.vector2fFactoryUI.Fetch();
		vAS = renderer.vector2fFactoryUI.Fetch();
		vS = renderer.vector2fFactoryUI.Fetch();

		vS.x = P.x;
		vS.y = P.z;
		arrPlayers[nCurPlayer].StrikerPt2.sub(vA, vAB);
		vS.sub(vA, vAS);
		vAB.UnitVector(vABUnit);
		float DotProd = vAS.Dot(vABUnit);
		float sLength = vAB.Length();
		if (DotProd < 0)
			DotProd = 0;
		else if (DotProd > sLength)
			DotProd = sLength;

		vABUnit.mul(DotProd, vS);
		vA.add(vS, aCoins[nPickedCoin].pos);
		aCoins[nPickedCoin].pos = GetBaseLinePosition(aCoins[nPickedCoin].pos);

		// Must release as many vectors as were fetched above: four.
		renderer.vector2fFactoryUI.Release(4);
	}
}
