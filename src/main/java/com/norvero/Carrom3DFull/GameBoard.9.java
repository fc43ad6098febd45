package com.norvero.Carrom3DFull;
import android.opengl.Matrix;

import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.GameServer.GameServerClient;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class
GameBoard {
	protected static GameServerClient gsvrClient = null;
	public static boolean networkPlay = true; //true == online, false == local

	static enum
	GameState {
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
		eBoardOverResumed,
	};

	static enum
	QUEEN_STATUS {
		NOTPOCKETED,
		POCKETED,
		NEEDSCOVER,
	};
	public enum
	QueenStatus {
		QUEEN_ACTIVE,
		QUEEN_NEEDSCOVER,
		QUEEN_COVERED,
		QUEEN_TAKEN
	};
	public QueenStatus eQueenStatus = QueenStatus.QUEEN_ACTIVE;
	public boolean bOpeningShot = false;

	public GameState State = GameState.eInitializeBoard;

	public Player arrPlayers[] = new Player[6];
	public Team arrTeams[] = new Team[3];
	public int nNumPlayers = 0, nNumTeams = 0;
	protected int nCurPlayer = -1;

	protected boolean getModelViewMatrixSupported;

	public float fPosGranularity2 = 0.001f;
	long dwPrevTick = 0, dwLastTick = 0;
	public float tc;//time step per frame
	protected float tc0;//time until the next collision within the frame
	protected int o1, o2;
	protected int firstCollIdx;
	protected int wallCollBits;
	public boolean enableCoinRotations, useSphericalCoins;

	boolean bSMReplay = false;
	int dwCurrentFPS = dwNormalFPS;

	public int MAXCOINS = 0;
	public Coin[] aCoins = new Coin[24];

	/**
	 * The outer loop in UpdateCoins always has a < b, so the striker (index 0) can only arrive as
	 * a. That is why only a decides between the striker radius and the coin radius.
	 */
	float getDee2(int a) { //squared contact distance between coin a and another coin
		float dee2;
		if (a != 0) {
			dee2 = CarromCoin.dee2;
		} else {//striker
			float d = StrikerCoin.radius + CarromCoin.radius;
			dee2 = d * d;
		}
		return dee2;
	}

	protected void UpdateCoins(long curTicks) {
		// The frame is throttled to 1000 / dwCurrentFPS milliseconds, for example 20 ms at 50 fps.
		if (State != GameState.eStrokeStarted ||
				curTicks - dwPrevTick < 1000 / dwCurrentFPS) {//not in a stroke or not enough time passed
			return;
		}
		dwPrevTick = curTicks;
		float t, tframe = tc;//time remaining in current frame

		int ignoreA = -1, ignoreB = -1;
		Vector2f u = vector2fFactory.Fetch();
		Vector2f d = vector2fFactory.Fetch();
		Vector2f coll = vector2fFactory.Fetch();
		Vector3f rotAxis = vector3fFactory.Fetch();
		MatrixF tmpM1 = matrixFFactory.Fetch();
		MatrixF tmpM2 = matrixFFactory.Fetch();
		int
				coinCoinColls = 0,
		coinWallColls = 0,
		strikerWallColls = 0,
		ccVol = 0,
		cwVol = 0;

		while (tframe > 0) {//collision resolution loop
			o2 = o1 = -1;
			// Only events earlier than the rest of the frame can replace this, so tc0 == tframe
			// afterwards means nothing collides.
			tc0 = tframe;

			//Check inter coin collisions
			for (int a = 0; a < MAXCOINS - 1; a++) {
				if (aCoins[a].eActive != Coin.Status.Active &&
						aCoins[a].eActive != Coin.Status.ActiveInWell) {
					continue;
				}
				for (int b = a + 1; b < MAXCOINS; b++) {
					if (aCoins[b].eActive != Coin.Status.Active &&
							aCoins[b].eActive != Coin.Status.ActiveInWell) {
						continue;
					}

					// The pair resolved in the previous pass is still at contact distance. Without
					// this skip it would be found again at t of about 0 and stall the loop. The
					// skip lasts one pass only.
					if (ignoreA == a && ignoreB == b) {
						continue;
					}

					//both active
					aCoins[a].vel.sub(aCoins[b].vel, u);// u = v1 - v2

					float
							udotu = u.Dot(u),
					ddotu = 0,
					ddotd = 0;
					if (udotu == 0.0f) {//no relative motion
						continue;
					}

					aCoins[a].pos.sub(aCoins[b].pos, d);// d = pos1 - pos2
					ddotu = d.Dot(u);
					if (ddotu > 0) {//moving away
						continue;
					}
					ddotd = d.Dot(d);
					// The contact time solves |d + u*t|^2 = dee2, a quadratic in t. This is its
					// discriminant in half-coefficient form, so the roots below need no factor of
					// 2.
					float rootterm = ddotu * ddotu - udotu * (ddotd - getDee2(a));
					if (rootterm < 0.0f) {//miss
						continue;
					}

					rootterm = Utils.sqrtf(rootterm);
					float onebyudotu = 1.0f / udotu;
					// udotu is positive here, so the minus root gives the earlier time.
					t = (-ddotu - rootterm) * onebyudotu;//guarantee t1 =< t2
					float t1 = t, t2 = (-ddotu + rootterm) * onebyudotu;

					// Both times are truncated toward zero to whole milliseconds, for example
					// 0.0127 becomes 0.012. A small negative time such as -0.0004 becomes 0 and so
					// counts as a contact at the start of the frame.
					t1 = (int)(t1 * 1000) * 0.001f;
					t2 = (int)(t2 * 1000) * 0.001f;

					//can the coins collide in this frame?
					if (t1 >= 0.0f && t1 < tc0) {//t1 in this frame
						if (t1 < t2) {
							o1 = a;
							o2 = b;
							tc0 = t1;
						} else if (t2 >= 0.0f) {//can ignore t2 < 0
							o1 = a;
							o2 = b;
							tc0 = t2;//no intermediate collision
						}
					} else if (t2 >= 0.0f && t2 < tc0) {
						o1 = a;
						o2 = b;
						tc0 = t2;
					}
				}
			}
			ignoreA = ignoreB = -1;

			// This may also lower tc0. A wall hit is marked with o2 at or above MAXCOINS, which
			// the resolution step below relies on.
			CheckCoinWallCollision(-1);//-1 means check all coins

			if (tc0 > 0) {
				UpdateCoinPositions(-1);//-1 means update all coins
			}

			//the first coin collision ends the opening shot
			if (bOpeningShot && !bSMReplay &&
					o1 >= 0 && o1 < MAXCOINS &&
					o2 >= 0 && o2 < MAXCOINS) {
				bOpeningShot = false;
				ClearStatusMsg();
			}

			//Write first collision index, if any
			if (firstCollIdx == -1 &&
					o2 >= 1 && o2 < MAXCOINS) {
				firstCollIdx = o2;
			}

			//Resolve the earliest collision
			if (tc0 < tframe && o1 >= 0) {//some collision
				if (o2 >= MAXCOINS) {//wall collision
					if (enableCoinRotations) {
						// The part of the frame before the hit is rotated now. The remainder is
						// stored for the pass after the loop.
						aCoins[o1].tframeRemain = (tframe - tc0);
						if (useSphericalCoins) {
							if (tc0 > 0.0f) {//do rotation now
								if (getModelViewMatrixSupported) {
									gl.glMatrixMode(GL10.GL_MODELVIEW);
									gl.glPushMatrix();
									ApplyCoinRotationGL(o1, rotAxis, tc0);
									gl.glPopMatrix();
								} else {
									ApplyCoinRotation(o1, rotAxis, tmpM1, tmpM2, tc0);
								}
							}
						}
					}

					// The sign bit records a wall hit before any coin contact. Otherwise each coin
					// gets a bit by index, so indices must stay below 31 to keep clear of that
					// flag.
					if (wallCollBits == 0 && firstCollIdx == -1) {//wall hit before any coin contact
						wallCollBits |= 0x80000000;
					} else {
						wallCollBits |= 1 << o1;
					}

					ResolveCoinWallCollision();

					if (o1 == 0) {
						strikerWallColls++;
					} else {
						coinWallColls++;
					}
					// Volume grows with squared speed and is capped at 100.
					cwVol = Math.min(100, (int) aCoins[o1].vel.Length2());
				} else {//coin-coin collision
					if (enableCoinRotations) {
						aCoins[o1].tframeRemain = aCoins[o2].tframeRemain = (tframe - tc0);
						if (useSphericalCoins) {
							if (tc0 > 0.0f) {
								if (getModelViewMatrixSupported) {
									gl.glMatrixMode(GL10.GL_MODELVIEW);
									gl.glPushMatrix();
									ApplyCoinRotationGL(o1, rotAxis, tc0);
									ApplyCoinRotationGL(o2, rotAxis, tc0);
									gl.glPopMatrix();
								} else {
									ApplyCoinRotation(o1, rotAxis, tmpM1, tmpM2, tc0);
									ApplyCoinRotation(o2, rotAxis, tmpM1, tmpM2, tc0);
								}
							}
						}
					}

					// The velocities are split into a part along the centre line and a part across
					// it. Only the along-line parts are exchanged through the coefficients. The
					// cross parts are kept and everything is rotated back.
					aCoins[o1].pos.sub(aCoins[o2].pos, coll);
					coll.Normalize();

					float
					o1cx = aCoins[o1].vel.Dot(coll),
					o1cy = aCoins[o1].vel.Cross(coll),
					o2cx = aCoins[o2].vel.Dot(coll),
					o2cy = aCoins[o2].vel.Cross(coll);

					float aCoef[] = GetCollisionCoefArray(o1, o2), tmp1, tmp2;
					tmp1 = aCoef[0] * o1cx + aCoef[1] * o2cx;
					tmp2 = aCoef[2] * o1cx + aCoef[3] * o2cx;
					o1cx = tmp1; o2cx = tmp2;

					aCoins[o1].vel.x = o1cx * coll.x - o1cy * coll.y;
					aCoins[o1].vel.y = o1cx * coll.y + o1cy * coll.x;
					aCoins[o2].vel.x = o2cx * coll.x - o2cy * coll.y;
					aCoins[o2].vel.y = o2cx * coll.y + o2cy * coll.x;

					aCoins[o1].isMoving = aCoins[o2].isMoving = true;
					aCoins[o1].impact = aCoins[o2].impact = true;
					aCoins[o1].isSlipping = aCoins[o2].isSlipping = true;

					coinCoinColls++;
					ccVol = Math.min(100, (int)((o1cx - o2cx) * (o1cx - o2cx)));
					// Smaller index first, to match the a < b order of the pair loop.
					if (o1 < o2) {
						ignoreA = o1;
						ignoreB = o2;
					} else {
						ignoreA = o2;
						ignoreB = o1;
					}
				}
			}
			tframe -= tc0;
		}

		if (enableCoinRotations) {
			if (useSphericalCoins) {
				if (getModelViewMatrixSupported) {
					gl.glMatrixMode(GL10.GL_MODELVIEW);
					gl.glPushMatrix();
					for (int a = 0; a < MAXCOINS; a++) {
						// A negative value means no collision this frame, so the coin rotates
						// through the whole time step.
						ApplyCoinRotationGL(a, rotAxis, aCoins[a].tframeRemain < 0 ? tc : aCoins[a].tframeRemain);
					}
					gl.glPopMatrix();
				} else {
					for (int a = 0; a < MAXCOINS; a++) {
						ApplyCoinRotation(a, rotAxis, tmpM1, tmpM2, aCoins[a].tframeRemain < 0 ? tc : aCoins[a].tframeRemain);
					}
				}
			}
		}

		boolean bUpdateCoins = UpdateFrameEndVelocities(-1);//-1 means update all coins

		if (coinCoinColls > 0) {
			PlaySound(GetCoinCoinSound(), ccVol);
		}
		if (coinWallColls > 0) {
			PlaySound(GetCoinWallSound(), cwVol);
		}
		if (strikerWallColls > 0) {
			PlaySound(GetStrikerWallSound(), cwVol);
		}

		// These counts must match the Fetch calls above: 3, 1 and 2.
		vector2fFactory.Release(3);
		vector3fFactory.Release(1);
		matrixFFactory.Release(2);

		// The stroke ends only once every active coin is at rest.
		if (!bUpdateCoins) {//everything stopped
			SetState(GameState.eStrokeFinished);
			dwLastTick = curTicks;
		}
	}

	boolean
	UpdateFrameEndVelocities(int coinIdx) {//if (coinIdx == -1) then update all coins
		boolean ret = false;
		//Assign ending frame velocities
		//if speed lower than a threshold then stop
		float granularity = fPosGranularity2;

		for (int a = (coinIdx < 0 ? 0 : coinIdx), new_a = (coinIdx < 0 ? MAXCOINS : (coinIdx + 1)); a < new_a; a++) {
			Coin coin = aCoins[a];
			// This is reset for every coin, pocketed ones included, so the next frame starts with
			// "no collision yet".
			coin.tframeRemain = -1;
			if (coin.eActive != Coin.Status.Active &&
					coin.eActive != Coin.Status.ActiveInWell) {//pocketed or out
				continue;
			}
			float vlen2 = coin.vel.Length2();
			// Cleared first so that a coin that stops also stops spinning.
			coin.angVel.clear();

			if (vlen2 >= granularity) {
				ret = true;
				// A coin is stopped once its speed is no more than twice its friction. For
				// example, friction 0.5 needs speed above 1 to keep moving.
				float fv = 2 * coin.GetFriction();
				if (vlen2 > fv * fv) {
					float vlen = Utils.sqrtf(vlen2);
					coin.vel.Shrink(tc * fv, vlen);
					// Rolling without slipping: the spin axis is perpendicular to the velocity and
					// the rate is speed divided by radius.
					coin.angVel.x = coin.vel.y / coin.GetRadius();
					coin.angVel.z = -coin.vel.x / coin.GetRadius();
				}
				else {
					coin.ClearVel();
				}
			}
			else {
				coin.ClearVel();
			}
		}

		return ret;
	}

	int GetCoinCoinSound() {
		return 4;
	}
	int GetCoinWallSound() {
		return 2;
	}
	int GetStrikerWallSound() {
		return 1;
	}
	int GetCueSound() {
		return 4;
	}

	protected GL10 gl = null;
	protected GL11 gl11 = null;

	void ApplyCoinRotationGL(int a, Vector3f rotAxis, float time) {
		Coin coin = aCoins[a];

		if (coin.eActive != Coin.Status.Active &&
				coin.eActive != Coin.Status.ActiveInWell) {//pocketed or out
			return;
		}
		float rotAng = coin.angVel.Length2();
		if (rotAng == 0.0f) {
			return;
		}
		rotAng = Utils.sqrtf(rotAng);
		// rotAxis becomes the unit axis of angVel.
		coin.angVel.mul(rotAxis, 1 / rotAng);

		// This overwrites the top of the modelview stack. The callers push before and pop after.
		gl.glLoadIdentity();
		// 57.29578 is degrees per radian, because glRotatef takes degrees.
		gl.glRotatef(57.29578f * rotAng * time, rotAxis.x, rotAxis.y, rotAxis.z);
		gl.glMultMatrixf(coin.curRotMatrix, 0);

		// The new orientation is read back from GL. This needs GL11.
		gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, coin.curRotMatrix, 0);
		FixedPointUtils.toFixed(coin.curRotMatrix, coin.curRotMatrixX, 0, 16);
	}

	void ApplyCoinRotation(int a, Vector3f rotAxis, MatrixF tmpM1, MatrixF tmpM2, float time) {
		Coin coin = aCoins[a];

		if (coin.eActive != Coin.Status.Active &&
				coin.eActive != Coin.Status.ActiveInWell) {//pocketed or out
			return;
		}
		float rotAng = coin.angVel.Length2();
		if (rotAng == 0.0f) {
			return;
		}
		rotAng = Utils.sqrtf(rotAng);
		coin.angVel.mul(rotAxis, 1 / rotAng);

		Matrix.setIdentityM(tmpM1.f, 0);
		Matrix.rotateM(tmpM1.f, 0, 57.29578f * rotAng * time, rotAxis.x, rotAxis.y, rotAxis.z);
		// The step rotation is multiplied on the left, so it is applied after the current
		// orientation.
		Matrix.multiplyMM(tmpM2.f, 0, tmpM1.f, 0, coin.curRotMatrix, 0);

		System.arraycopy(tmpM2.f, 0, coin.curRotMatrix, 0, 16);
		FixedPointUtils.toFixed(coin.curRotMatrix, coin.curRotMatrixX, 0, 16);
	}



	String
	GetPlayerName(int playerID) {
		// In network mode the index is checked against the server's player list, and the local
		// player gets a fixed label rather than a server name.
		if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null) {
			if (playerID < 0 || playerID >= gsvrClient.virtualBoard.players.length) {
				return "Unknown";
			}
			if(playerID == gsvrClient.myPlayerID) { //if playerID is mine
				return "사람";
			} //else return opponent's name
			return gsvrClient.virtualBoard.players[playerID].name;
		}
		if (playerID < 0 || playerID >= arrPlayers.length) {
			return "Unknown";
		}
		return arrPlayers[playerID].sName;
	}

	protected Vector2fFactory vector2fFactory;
	protected Vector3fFactory vector3fFactory;
	protected MatrixFFactory matrixFFactory;

	GameState
	UpdateScores() {
		GameState nRet = GameState.eContinueBoard;
		String s;

		final int nRequiredCoins = 9;
		int idx = arrPlayers[nCurPlayer].nTeamIdx;
		int points = 0;

		// With the queen covered, the first team holding all 9 coins wins. It scores the coins
		// each other team still has on the board, plus 3 if it pocketed the queen. For example, an
		// opponent with 4 pocketed coins gives 5 + 3 = 8.
		if (eQueenStatus == QueenStatus.QUEEN_COVERED) {
			// If both teams hold 9 coins, the board is a draw.
			if (arrTeams[0].nCoinCnt < nRequiredCoins || arrTeams[1].nCoinCnt < nRequiredCoins) {
				for (int i = 0; i < nNumTeams; i++) {
					if (arrTeams[i].nCoinCnt < nRequiredCoins) {
						continue;
					}
					points = 0;
					for (int j = 0; j < nNumTeams; j++) {
						if (i == j) {
							continue;
						}
						// Negative counts are treated as 0.
						points += nRequiredCoins - (arrTeams[j].nCoinCnt > 0 ? arrTeams[j].nCoinCnt : 0);
					}

					if (arrTeams[i].eQueenPocketed == QUEEN_STATUS.POCKETED) {
						points += 3;
					}
					arrTeams[i].nTotalPoints += points;

					// 100 points ends the whole game, not just the board.
					if (arrTeams[i].nTotalPoints >= 100) {
						if (nNumPlayers == 2) {
							if (areYouThisPlayer(i)) {
								s = "이김 !!";
							} else {
								s = GetPlayerName(i) + " 이김 !!";
							}
						} else {
							s = String.format(
									" %d 이김 !!", i + 1);
						}
						nRet = GameState.eGameOver;
					} else {
						if (nNumPlayers == 2) {
							if (areYouThisPlayer(i)) {
								s = String.format(" 이김 !!", points);
							} else {
								s = String.format("%s %d 점수로 승리 !!", GetPlayerName(i), points);
							}

						} else {
							s = String.format(
									"  이김 !!", i, points);
						}
						nRet = GameState.eBoardOver;
					}
					SetStatusMsg(s, 0);
					break;
				}
			} else {
				nRet = GameState.eBoardOver;
				SetStatusMsg("This Board is a Draw", 0);
			}
		} else {
			for (int i = 0; i < nNumTeams; i++) {
				if (arrTeams[i].nCoinCnt < nRequiredCoins) {
					continue;
				}
				// With the queen not covered, the first team other than the current player's
				// receives 9 minus the current team's count, plus 3.
				int nLosingTeamsCoinsOnBoard = nRequiredCoins - (arrTeams[idx].nCoinCnt > 0 ? arrTeams[idx].nCoinCnt : 0);

				for (int j = 0; j < nNumTeams; j++) {
					if (idx == j) {
						continue;
					}
					points = nLosingTeamsCoinsOnBoard + 3;
					arrTeams[j].nTotalPoints += points;
					break;
				}
				// This flip assumes exactly two teams.
				if(idx == 0) {
					idx = 1;
				} else {
					idx = 0;
				}

				if (arrTeams[idx].nTotalPoints >= 100) {
					if (nNumPlayers == 2) {
						if (areYouThisPlayer(idx)) {
							s = "이김 !!";
						} else {
							s = GetPlayerName(idx) + " 이김 !!";
						}
					} else {
						s = String.format(
								"  이김 !!", idx + 1);
					}
					nRet = GameState.eGameOver;
				} else {
					if (nNumPlayers == 2) {
						if (areYouThisPlayer(idx)) {
							s = String.format(" 이김 !!", points);
						} else {
							s = String.format("%s %d 점수로 승리 !!", GetPlayerName(idx), points);
						}

					} else {
						s = String.format(
								"  이김 !!", idx, points);
					}
					nRet = GameState.eBoardOver;
				}
				SetStatusMsg(s, 0);
				break;
			}
		}
		// The state changes only when the board or the game ends.
		if (nRet != GameState.eContinueBoard) {
			SetState(nRet);
		}
		return nRet;
	}

	boolean
	areYouThisPlayer(int playerID) { //true if the player is the local user
		// Against the computer, player 0 is always the local user.
		return ((GameSelection.opponent == GameSelection.Opponent.콤퓨터 &&
				playerID == 0) ||
				(networkPlay && gsvrClient != null && playerID == gsvrClient.myPlayerID));
	}
}
