package com.norvero.Carrom3DFull;
import com.norvero.Carrom3DFull.GameServer.GameServerClient;
import com.norvero.Carrom3DFull.Settings.Settings;

public abstract class GameBoard {
	
	enum GameState
	{
		eInitializeBoard, eAssignNextPlayer, eArrangeForOpeningShot, ePositionStriker, eShootStriker, eBeginStroke, eStrokeStarted, eStrokeFinished,
		eContinueBoard, eBoardOver, eNextBoard, eGameOver, eNextGame, eReplayMode, ePositionCoin, eMarshalCoin, eAwaitingUserInput, eUpdateScores,
		eNetworkPlayerActive, eAutoPlayQuery, eAutoPlayDisplayPoints, eAutoPlayBegin, eAutoPlayDoneComputing, eAutoPlayDoneMarshaling,
		eAutoPlayAnimateStroke, eAutoPlayFailed, eBoardOverResumed
	};
	
	public GameState State = GameState.eInitializeBoard; 
	protected static GameServerClient gsvrClient = null;
	
	enum DPADState
	{
		eUnknown, ePositionStriker, ePositionCoin, eShootStriker, eBeginStroke
	};
	
	public DPADState dpadState = DPADState.eUnknown;
	
	public Player arrPlayers[] = new Player[6];
	public Team arrTeams[] = new Team[3];
	
	public int nNumPlayers = 0;
	public int nNumTeams = 0;
	protected int nCurPlayer = -1;
	protected boolean selfPlayer = false;
	
	// player state saved at the start of a stroke so it can be undone
	protected Player gPrevPlayer;
	protected Team gPrevTeam;
	protected int nPrevPlayer;
	
	public int MAXCOINS = 0;
	public Coin[] aCoins = new Coin[24];
	public Coin[] aCoinsHistorical = new Coin[24];
	public int nCoinsPocketed = 0;
	
	public int[] aReposCoins = new int[24];
	public int nReposCnt = 0;
	public int nReposIdx = -1;
	
	public int autoPlayPointCount = 0;
	
	public Vector2f strokePt = new Vector2f(-1.0f, -1.0f);
	public int nStrokeCollCoin = -1;
	
	public boolean bStroke = false;
	public boolean bOpeningShot;
	public float STRIKERCIRCLERADIUS;
	public static boolean networkPlay = true;
	
	public float angleStartX;
	public int nPickedCoin;
	
	public float e;
	
	boolean shotTimedOut;
	protected int ballInHand;
	protected int wallCollBits;
	protected Vector2f trajStartPos;
	
    public class MarshalInfo
    {
    	public int idx;
    	
    	public Vector2f posDest = new Vector2f();
    	public Coin.Status exitCoinStatus;
    }
    
	public MarshalInfo[] arrMI;
	public int nMarshalCnt;
	
	public float[]	sccoll, cscoll, cccoll;
	public float[]	revsccoll, revcscoll, revcccoll;
	
	protected Vector2fFactory vector2fFactory;
	
	enum QUEEN_STATUS {NOTPOCKETED, POCKETED, NEEDSCOVER};    
    
	/**
	 * Picks a coin under the pointer ray. Only the striker (index 0) can be picked, except during
	 * the opening shot or when the coin is queued for repositioning. The loop stops at the first
	 * coin the ray passes near, even if that coin cannot be picked.
	 */
	protected boolean TryPickGamePiece(Vector3f vRayOrigin, Vector3f vRayDirection, float distZAim)
	{
		boolean ret = false;
		float cy = aCoins[0].boardBaseY + aCoins[0].centerOffset;
		Vector3f cp = renderer.vector3fFactoryUI.Fetch();
		Vector3f Q = renderer.vector3fFactoryUI.Fetch();
	    int		i;
	    float	dist2;
	    float snapDist;
	    // The pick radius grows with aim distance. At distZAim 300 a coin can be grabbed at twice
	    // its radius.
	    float scale = distZAim / 150.0f;

	    for (i = 0; i < MAXCOINS; ++i)
	    {
	    	Q.x = aCoins[i].pos.x-vRayOrigin.x;
	    	Q.y = cy-vRayOrigin.y;
	    	Q.z = aCoins[i].pos.y-vRayOrigin.z;
	        // |Q x dir|^2 is the squared distance from the coin center to the ray, provided the
	        // direction has unit length. Board y maps to world z.
	        dist2 = Q.Cross(cp, vRayDirection).Length2();
	        snapDist = aCoins[i].GetRadius();
	        snapDist *= scale;
	        if (dist2 < snapDist*snapDist)
	        {
	            if (bOpeningShot || (i == 0 && State != GameState.ePositionCoin) ||
	            		(State == GameState.ePositionCoin && IsCoinBeingRepositioned(i)))
	            {
	                angleStartX = cp.x;
	                nPickedCoin = i;
	                aCoins[i].curBaseY = aCoins[i].boardBaseY;
					ret = true;
	            }
	            break;
	        }
	    }
	    // Gives back the two vectors fetched above; fetch and release counts must stay equal.
	    renderer.vector3fFactoryUI.Release(2);
	    return ret;
	}

	boolean birdsEyeView;
	float birdsEyeViewRot;
	public Carrom3DRenderer renderer;
	Vector2f cueTarget;
	float cueLength;
	protected float cueTiltCos, cueTiltSin;
	Vector3f cueP1, cueP2;
	boolean cuePicked;
	Vector3f cuePickPt;
	float cueTipOffset;
	float maxCueTipOffset;
	float maxCuePower;

	/**
	 * Rebuilds the cue from the current aim and tests the ray against it. The pick tolerance
	 * scales as 30 * distZAim / fZoomOutLimit.
	 */
	protected boolean TryPickCueStick(int stkrIdx, float distStrkrZ, float distZAim, Vector3f vRayOrigin, Vector3f vRayDirection)
	{		 
		Vector2f v1 = renderer.vector2fFactoryUI.Fetch();
	    
	    Coin striker = aCoins[stkrIdx];
		    
		trajStartPos.sub(cueTarget, v1);
		if (selfPlayer) {
			v1.Rotate2DInPlace(Utils.DegToRad(birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY) );
		}
		v1.Normalize();
	    Vector3f S = renderer.vector3fFactoryUI.FetchInit(-v1.x, 0.0f, -v1.y);
	    Vector3f J = renderer.vector3fFactoryUI.Fetch();
	    GetRelativeCueTipImpactPoint(J, S, trajStartPos,  striker.boardBaseY + striker.centerOffset);
	    CalculateCueEndPoints(-v1.x, -v1.y, J);
	    
	    renderer.vector3fFactoryUI.Release(2);    
	    renderer.vector2fFactoryUI.Release(1);
	    
	    float dist2P1;
	    dist2P1 = GetRaySegmentShortestDist(vRayOrigin, vRayDirection, cueP1, cueP2, cuePickPt, renderer.vector3fFactoryUI);
	    if (dist2P1 < 30.0f * distZAim / renderer.fZoomOutLimit) {
	    	cuePicked = true;
	    	nPickedCoin = stkrIdx;
	    	return true;
	    }
	    
	    return false;
	}
	
	final Vector3f upVec;
	float cueTipA, cueTipB, cueTipC;
	
	/**
	 * cueP1 lies cueTipOffset behind J and cueP2 lies cueTipOffset + cueLength behind it, along
	 * -(x,y). Both are raised by the cue tilt.
	 */
	protected void CalculateCueEndPoints(float x, float y, Vector3f J) {
		float d = cueTipOffset + cueLength;
	    cueP1.x = J.x - cueTipOffset * x * cueTiltCos;
	    cueP1.y = J.y + cueTipOffset * cueTiltSin;
	    cueP1.z = J.z - cueTipOffset * y * cueTiltCos;
	    cueP2.x = J.x - x*d* cueTiltCos;
	    cueP2.y = J.y + cueTiltSin*d;
	    cueP2.z = J.z - y * d * cueTiltCos;
	}
	
	/**
	 * Overwrites S, then turns J into a world point offset from the striker; board y becomes world
	 * z.
	 */
	protected void GetRelativeCueTipImpactPoint(Vector3f J, Vector3f S, Vector2f strikerPos, float centerOffset) {
	    S.Cross(J, upVec);
	    J.mulInPlace(cueTipA).addInPlace(S.mulInPlace(-cueTipC));
	    upVec.mul(S, cueTipB);
	    J.addInPlace(S);
	    J.x += strikerPos.x;
	    J.y += centerOffset;
	    J.z += strikerPos.y;
	}
	
	protected boolean PrepareShootStriker(Coin striker, float distStrkrZ, float dragDX, float dragDY,  Vector3f vRayOrigin, Vector3f vRayDirection) {
		Vector2f v1;
		boolean valid = false;

		// Drag direction decides the action. Example: dx=30, dy=30 gives 30 < 40, so the cue is
		// dragged. With dx=50, dy=30 the camera turns instead.
		if (!selfPlayer || birdsEyeView || Math.abs(dragDX) < 4.0f * Math.abs(dragDY) / 3.0f) 
		{
			v1 = renderer.vector2fFactoryUI.Fetch();
		    trajStartPos.sub(cueTarget, v1);
		    if (selfPlayer) {
		    	v1.Rotate2DInPlace(Utils.DegToRad(birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY) );
		    }
		    v1.Normalize();
		    Vector3f S = renderer.vector3fFactoryUI.FetchInit(-v1.x, 0.0f, -v1.y);
		    Vector3f J = renderer.vector3fFactoryUI.Fetch();
		    GetRelativeCueTipImpactPoint(J, S, trajStartPos,  striker.boardBaseY + striker.centerOffset);
		    CalculateCueEndPoints(-v1.x, -v1.y, J);
		    
		    Vector3f cueTipPt = renderer.vector3fFactoryUI.Fetch(); 
		    Vector3f cueDir = renderer.vector3fFactoryUI.Fetch(); 
		    GetRaySegmentShortestDist(vRayOrigin, vRayDirection, cueP1, cueP2, cueTipPt, renderer.vector3fFactoryUI);
		    cueP2.sub(cueDir, cueP1).NormalizeInPlace();
		    
		    cueTipPt.subInPlace(cuePickPt);
		    // Ignores pointer moves under sqrt(3) units. Pulling the cue back is clamped to
		    // 0..maxCueTipOffset.
		    if (cueTipPt.Length2() > 3.0f) { 
		    	cueTipOffset += cueTipPt.Dot(cueDir);
			    if (cueTipOffset < 0.0f) {
			    	cueTipOffset = 0.0f;
			    } else if(cueTipOffset > maxCueTipOffset) {
			    	cueTipOffset = maxCueTipOffset;
			    }
			    cuePickPt.addInPlace(cueTipPt);
			    bStroke = true;
		    }
		    // Releases S, J, cueTipPt and cueDir.
		    renderer.vector3fFactoryUI.Release(4);
	    	
	    	if (!selfPlayer) {
	    		try		{
			    	// The stroke point lies behind the striker in proportion to the pull-back.
			    	// ApplyCueImpulse turns this distance into speed.
			    	strokePt.x = trajStartPos.x - maxCuePower * cueTipOffset * v1.x;
			    	strokePt.y = trajStartPos.y - maxCuePower * cueTipOffset * v1.y;
	    			
					valid = true;
	    		} catch (Exception e) {
	    			nStrokeCollCoin = -1;
	    		}
	    	}
	    	renderer.vector2fFactoryUI.Release(1);
	    }
		else
		{
			// mostly horizontal drag rotates the camera instead
			renderer.fCameraRotYIncr = -dragDX * 0.032f;
		}

	    return valid;
	}
	
	/**
	 * Returns one repositioning coin to the board per call. Coin 1 goes first if queued, and its
	 * entry is removed by shifting the rest down. Otherwise the last entry is popped.
	 */
	protected void ReturnDuesToBoard() {
		if (nReposCnt > 0) {
			int i;
			Vector2f center = vector2fFactory.Fetch();
			center.y = 0.0f;
			center.x = 0.0f;
			
			Vector2f p1 = vector2fFactory.Fetch();
			Vector2f p2 = vector2fFactory.Fetch();
			Vector2f p2u = vector2fFactory.Fetch();
			Vector2f newPos = vector2fFactory.Fetch();
			
			int queenIdx = -1;
			for (i = 0; i < nReposCnt; ++i) {
				if (aReposCoins[i] == 1)
				{
					queenIdx = 1;
					for (i++; i < nReposCnt; ++i)
						aReposCoins[i-1] = aReposCoins[i];
					break;
				}
			}
			if (queenIdx == -1)
			{
				queenIdx = aReposCoins[--nReposCnt];
			}
			else {
				nReposCnt--;
			}
			
			Coin curCoin = aCoins[queenIdx];
			curCoin.eActive = Coin.Status.Active;
			
			// Starting at a full turn makes the first miss open a new ring rather than step along
			// an empty one.
			float ang = 6.2831855f;
			float dist = 0.0f;
			float incr = 0.0f;
			boolean bPlacementOK;
			newPos.CopyOf(center);
			
			// search outward from the center in rings until a free spot is found
		    for  (;;) {
		        bPlacementOK = true;
		        
		        // Index 0 is skipped, so only the striker may overlap the new spot.
		        for (i = 1; i < MAXCOINS; ++i) {
		            if (i != queenIdx) {
		                newPos.sub(aCoins[i].pos, p1);
		                if (p1.Length2() < CarromCoin.dee2)
		                {
		                    bPlacementOK = false;
		                    break;
		                }
		            }
		        }
		        
		        if (bPlacementOK)
		        {
		            if (!(newPos.Length2() < CarromCoin.dee2))
		            {
		            	newPos.sub(center, p1);
		            	arrPlayers[nCurPlayer].StrikerPt2.sub(arrPlayers[nCurPlayer].StrikerPt1, p2);
		            	
		            	p1.Normalize();
		            	p2.UnitNormal(p2u);
		            	// Off-center spots must lie within about 45 degrees of the normal of the
		            	// current player's striker line.
		            	if (p1.Dot(p2u) > 0.707) 
		            		break;
		            }
		            else
		            	break;
		        }
		        
	            ang += incr;
	            if (ang >= 6.2831855f) {
	            	// Rings grow by half a coin radius. Each step along a ring covers roughly one
	            	// radius of arc.
	            	dist += CarromCoin.radius * 0.5f;
	                ang = 0.0f;
	                incr = CarromCoin.radius / dist;
	            }
	            newPos.x = Utils.cosf(ang)*dist;
	            newPos.y = Utils.sinf(ang)*dist;
		    }
		    
	        AddMarshalCoin(queenIdx, newPos.x, newPos.y, Coin.Status.Active);
	        
	        vector2fFactory.Release(5);
    		if (nReposCnt == 0) {
    			nReposIdx = -1;
    			ResumeNextPlayer();
    			return;
    		}
		}
	}

	/**
	 * 1-D collision factors with restitution e: v1' = k0*v1 + k1*v2 and v2' = k2*v1 + k3*v2.
	 * Networked games use a fixed 0.9 in place of the local setting.
	 */
	void CalculateCollisionCoefs()
	{
		e = networkPlay ? 0.9f : Settings.restitution;
		float s = StrikerCoin.mass;
		float c = CarromCoin.mass;
		sccoll[0] = (s - c * e) / (s + c);
		sccoll[1] = ((1+e)*c) / (s + c);
		sccoll[2] = ((1+e)*s) / (s + c);
		sccoll[3] = (c - s * e) / (s + c);
		revsccoll[0] = (e * s - c) / (s * (1+e));
		revsccoll[1] = (s + c) / (s * (1+e));
		s = CarromCoin.mass;
		c = StrikerCoin.mass;
		cscoll[0] = (s - c * e) / (s + c);
		cscoll[1] = ((1+e)*c) / (s + c);
		cscoll[2] = ((1+e)*s) / (s + c);
		cscoll[3] = (c - s * e) / (s + c);
		revcscoll[0] = (e * s - c) / (s * (1+e));
		revcscoll[1] = (s + c) / (s * (1+e));
		// Equal masses. With e=0.9 this gives 0.05/0.95, and the rev factors give about -0.0526
		// and 1.0526.
		cccoll[0] = cccoll[3] = (1.0f - e) / 2.0f;
		cccoll[1] = cccoll[2] = (1.0f + e) / 2.0f;
		revcccoll[0] = (e - 1.0f ) / (e + 1.0f);
		revcccoll[1] = 2.0f / (e + 1.0f);
	}
	
	/**
	 * Index 0 is the striker. Striker first selects sccoll, striker second selects cscoll, and any
	 * other pair selects cccoll.
	 */
	protected float[] GetCollisionCoefArray(int n1, int n2) {
		return n1 == 0 ? sccoll : n2 == 0 ? cscoll : cccoll;
	}

	protected float[] GetRevCollisionCoefArray(int n1, int n2) {
		return n1 == 0 ? revsccoll : n2 == 0 ? revcscoll : revcccoll;
	}
	
	protected void UndoLastStroke() {
		if (networkPlay) {
			SetStatusMsg("Last played shot cannot be undone when playing against a network opponent", 0);
	    } else {
    		// Undo is only allowed mid-stroke. It restores the saved player, team and coin
    		// snapshot, drops pending marshal moves and puts the striker back into positioning.
    		if (State != GameState.eStrokeStarted) {
    			SetStatusMsg("Last played shot may only be undone while the pieces are still in motion", 0);
    		} else {
    			nCurPlayer = nPrevPlayer;
    			arrPlayers[nCurPlayer] = gPrevPlayer;
    			arrTeams[arrPlayers[nCurPlayer].nTeamIdx] = gPrevTeam;
    			nMarshalCnt = 0;
    			CopyCoinArray(aCoinsHistorical, aCoins, MAXCOINS);
    			aCoins[0].eActive = Coin.Status.RePosition;
    			SetState(GameState.ePositionStriker);
    		}
	    }
	}

	protected void CalcFirstPotentialCollision(Vector2fFactory vector2fFactory) {
	}

	protected void BeginStroke() {
		ballInHand = 0;
		wallCollBits = 0;
		autoPlayPointCount = 0;
		int pickedCoin = nPickedCoin;
		if (pickedCoin != -1) {
			dpadState = DPADState.eUnknown;
			ClearStatusMsg();
			ApplyCueImpulse(pickedCoin);
			// cue sound gets louder with the launch speed
			int vol = (int) (aCoins[pickedCoin].vel.Length2() * 60.0f / 1681.0f) + 40;
			if (vol > 100)
				vol = 100;
			PlaySound(GetCueSound(), vol);
			// remember who shot so the stroke can be undone
			gPrevTeam = arrTeams[arrPlayers[nCurPlayer].nTeamIdx];
			gPrevPlayer = arrPlayers[nCurPlayer];
			nPrevPlayer = nCurPlayer;
			SetState(GameState.eStrokeStarted);
			// The server thread stays paused while pieces are moving.
			if (networkPlay && gsvrClient != null)
				gsvrClient.PauseThread();
			nStrokeCollCoin = -1;
			nPickedCoin = -1;
			bStroke = false;
			UpdateShotClock(-1L, false);
		}
	}

	protected int GetStrikerIndex() {
		return 0;
	}

	protected void SetStrikerIndex(int i) {
	}

	/**
	 * Speed is a fifth of the distance to strokePt, so 100 units gives a speed of 20. A timed-out
	 * shot leaves the coin still and not marked moving.
	 */
	protected void ApplyCueImpulse(int ballIdx) {
		Coin coin = aCoins[ballIdx];
		if (shotTimedOut) {
			coin.vel.Clear();
		} else {
			coin.vel.x = (strokePt.x - coin.pos.x) * 0.2f;
			coin.vel.y = (strokePt.y - coin.pos.y) * 0.2f;
			coin.isMoving = true;
		}
		coin.angVel.clear();
	}

	/**
	 * Moves the most recently queued coin one step toward its target per call. The coin snaps into
	 * place within 1 unit and then takes its exit status. Example: 120 away moves 50, 50, then 10,
	 * 5, 2.5, 1.25, then snaps.
	 */
	protected void MarshalCoin() {
		if (nMarshalCnt > 0) {
			MarshalInfo mi = arrMI[nMarshalCnt - 1];
			Coin pCoin = aCoins[mi.idx];
			Vector2f pp = vector2fFactory.Fetch();
			Vector2f ppu = vector2fFactory.Fetch();
			mi.posDest.sub(pCoin.pos, pp);
			float delta = 1.0f;
			float pplen = pp.Length();
			if (pplen <= delta) {
				pCoin.pos.CopyOf(mi.posDest);
				pCoin.SetActive(mi.exitCoinStatus);
				nMarshalCnt--;
			} else {
				pp.div(pplen, ppu);
				float incr = 50.0f;
				// close to the target move halfway, otherwise a fixed step
				if (pplen < incr) {
					pCoin.pos.x += pp.x * 0.5f;
					pCoin.pos.y += pp.y * 0.5f;
				} else {
					pCoin.pos.x += ppu.x * incr;
					pCoin.pos.y += ppu.y * incr;
				}
			}
			vector2fFactory.Release(2);
		}
	}

	protected boolean IsStrikerPosValid() {
		boolean bRet = true;
		for (int i = 1; i < MAXCOINS; ++i) {
			if (aCoins[i].eActive == Coin.Status.Active) {
				float d = aCoins[0].GetRadius() + aCoins[i].GetRadius();
				Vector2f p = aCoins[i].pos.sub(aCoins[0].pos);
				if (p.Length2() < d * d) {
					bRet = false;
					break;
				}
			}
		}
		if (bRet) {
			// striker must sit on a base circle's center or clear of it
			float d = STRIKERCIRCLERADIUS + aCoins[0].GetRadius();
			float f = aCoins[0].pos.sub(arrPlayers[nCurPlayer].StrikerPt1).Length2();
			// The striker is valid exactly on a base point (within 0.5) or fully clear of that
			// point's circle. Anything in between is rejected.
			bRet = f <= 0.25f || f >= d * d;
			if (bRet) {
				f = aCoins[0].pos.sub(arrPlayers[nCurPlayer].StrikerPt2).Length2();
				bRet = f <= 0.25f || f >= d * d;
			}
		}
		return bRet;
	}

	/**
	 * Pocketed coins animate to the team rack. Coins already out of play jump there directly. A
	 * team's queen takes the first rack slot if its status is anything but NOTPOCKETED.
	 */
	protected void ClearPocketedCoins() {
		if (aCoins[0].eActive == Coin.Status.InPocket)
			aCoins[0].SetActive(Coin.Status.RePosition);
		if (nCoinsPocketed > 0) {
			int i;
			for (i = 0; i < nNumTeams; ++i) {
				float xpos = arrTeams[i].CoinRackPos.x;
				float ypos = arrTeams[i].CoinRackPos.y;
				if (arrTeams[i].eQueenPocketed != QUEEN_STATUS.NOTPOCKETED) {
					if (aCoins[1].eActive == Coin.Status.InPocket)
						AddMarshalCoin(1, xpos, ypos, Coin.Status.Inactive);
					else
						aCoins[1].SetPos(xpos, ypos);
					xpos += arrTeams[i].CoinRackIncr.x;
					ypos += arrTeams[i].CoinRackIncr.y;
				}
				for (int j = 0; j < arrTeams[i].nCoinCnt; ++j) {
					int idx = arrTeams[i].nCoinsArray[j];
					if (aCoins[idx].eActive == Coin.Status.InPocket)
						AddMarshalCoin(idx, xpos, ypos, Coin.Status.Inactive);
					else
						aCoins[idx].SetPos(xpos, ypos);
					xpos += arrTeams[i].CoinRackIncr.x;
					ypos += arrTeams[i].CoinRackIncr.y;
				}
			}
			for (i = 1; i < MAXCOINS; ++i) {
				if (aCoins[i].eActive == Coin.Status.InPocket)
					aCoins[i].SetActive(Coin.Status.Inactive);
			}
			nCoinsPocketed = 0;
		}
	}

	protected void CopyCoinArray(Coin[] pSrc, Coin[] pDst, int nCopyCnt) {
		for (int i = 0; i < nCopyCnt; ++i)
			pDst[i].CopyOf(pSrc[i]);
	}

	/**
	 * Swaps references, unlike CopyCoinArray, which copies contents into the existing objects.
	 */
	protected void SwapCoinArray(Coin[] arr1, Coin[] arr2, int nCopyCnt)  {
        for (int i = 0; i < nCopyCnt; ++i)
        {
            Coin p = arr1[i];
            arr1[i] = arr2[i];
            arr2[i] = p;
        }
	}

	protected int GetNextPlayer() {
		return nCurPlayer+1 >= nNumPlayers ? 0 : nCurPlayer+1;
	}

	protected int GetPrevPlayer() {
		return nCurPlayer <= 0 ? nNumPlayers-1 : nCurPlayer-1;
	}

	void PlaceCoinOnBoard(int reposIdx, int reposDir) {
		
	}

	boolean IsCoinBeingRepositioned(int coinIdx) {
		for (int i = 0; i < nReposCnt; ++i)
			if (aReposCoins[i] == coinIdx)
				return true;
		return false;
	}

	void AddToReposArray(int i) {
		aReposCoins[nReposCnt++] = i;
	}
	void ClearReposArray() {
		nReposCnt = 0;
		nReposIdx = -1;
	}

	protected void MarshalCoins(GameState state) {
		// A negative count is reset to zero.
		if (nMarshalCnt <= 0)
        {
            nMarshalCnt = 0;
        }
        else
            MarshalCoin();
	}

	protected void AddMarshalCoin(int idx, float px, float py, Coin.Status coinStatus) {
        // arrMI must have room for another entry; the count is not checked.
        MarshalInfo mi = arrMI[nMarshalCnt++];
        mi.idx = idx;
        mi.posDest.x = px;
        mi.posDest.y = py;
        mi.exitCoinStatus = coinStatus;
	}

	void AutoPlayStroke() {
		if (networkPlay) {
			SetStatusMsg("Automatic shots are disabled when playing against a network opponent", 0);
	    }
		else if (State == GameState.ePositionStriker || State == GameState.eAutoPlayDisplayPoints) {
			SetState(GameState.eAutoPlayBegin);
		}
	}

}
