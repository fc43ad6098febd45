/*
 * Runs a call-shot pool game in which each shot scores only when the named ball drops in the named
 * pocket, on top of the 8-ball board it extends. A pick ray first goes to PickCoin, which records
 * a candidate ball or pocket in the try fields; DropCoin then turns a tap on that candidate into
 * the called ball and pocket and sends them to the game server. ConfirmBeginStroke and BeginStroke
 * check those calls before a stroke, and AnalyzeStrokeOutcome scores the stroke, respots or
 * re-racks balls, and clears the calls. rackConfig is written by ArrangeForOpeningShot and read by
 * RerackIntraGame. ComputeAutoplayerStroke picks the computer player's cue position, stroke vector
 * and call.
 */
package com.norvero.Carrom3DFull;

import android.opengl.Matrix;
import android.os.Message;

import com.norvero.Carrom3DFull.Settings.Settings;

import java.util.ArrayList;
import java.util.List;

public class PoolStraight extends PoolRegular8Ball
{
	/**
	 * Set while an alert asking the player to call a ball is pending, so ConfirmBeginStroke posts
	 * it once; NominateBall and CallSafety clear it.
	 */
	protected boolean confirming = false;
	/**
	 * One-shot pass set by CallSafety: the next ConfirmBeginStroke without a called ball consumes
	 * it and lets the stroke start.
	 */
	protected boolean safetyCalled = false;
	/**
	 * Candidate pocket and ball hit by the last pick ray, or -1; DropCoin reads them on a tap and
	 * resets both afterwards.
	 */
	private int tryCalledPocket = -1;
	private int tryCalledBall = -1;
	
	PoolStraight()
	{
		super();
	}
 	String GetGameSvrBoardType()
	{
		return GetGameSvrBoardType("PoolStraightV9");
	}
 	
 	public void ArrangeForOpeningShot()
 	{
 		// Balls are laid out in a 5-row triangle whose apex sits on the foot spot; rows advance by
 		// sqrt(3) times the centre spacing in x, and balls in a row are spaced 2 * yincr apart in
 		// y.
 		bOpeningShot = true;
 		breakingShot = true;
 			
 		float xc = footSpot.x;
 		float yincr = PoolBall.radius + coinGap;
 		float xincr = Utils.sqrtf(3) * yincr;

 		List<Integer> ls = new ArrayList<Integer>();
 		// Ball 2-1 and ball 6-1 take the two back corners, and a random ball from 9 to 14 takes
 		// the apex; ls holds every other object ball to fill the remaining slots.
 		int base1 = 2-1, base2 = 6-1, apex = (int) (Math.random() * 6) + 9;
 		for (int  i = 1; i < MAXCOINS; i++)
 			if (i != base1 && i != base2 && i != apex)
 				ls.add(new Integer(i));
 		
 		aCoins[0].pos.x = headSpot.x;
 		aCoins[0].pos.y = 0.0f;

 		aCoins[base1].pos.x = aCoins[base2].pos.x = xincr * 4 + xc;
 		aCoins[base2].pos.y = 4 * yincr;
 		aCoins[base1].pos.y = -aCoins[base2].pos.y;
 		aCoins[apex].pos.x = xc;
 		aCoins[apex].pos.y = 0.0f;
 		// rack[k] records the ball in slot k as 'A' + index, in row order: slot 0 is the apex, and
 		// slots 10 and 14 are the ends of the last row.
 		char[] rack = new char[15];
 		rack[0] = (char)('A' + apex);
 		rack[10] = (char)('A' + base1);
 		rack[14] = (char)('A' + base2);
 		
 		int k = -1;
		for (int i = 0; i < 5; i++)	
		{	
			for (int j = 0; j <= i; j++)
			{
				k++;
				// Skips the apex and back-corner slots, which were filled above, but k still
				// advances so the slot numbering stays aligned with the row layout.
				if ((i == 0 && j == 0) || (i == 4 && (j == 0 || j == 4)))
					continue;
				int idx = (int)(Math.random() * ls.size());
				if (idx == ls.size())
					idx--;
				int a = ls.remove(idx);
				rack[k] = (char)('A' + a);
				aCoins[a].SetPos(xc + i * xincr, (j * 2 - i) * yincr);
			}
		}
		
		rackConfig = String.copyValueOf(rack);

		// Every ball gets the same starting orientation, built from a 135 degree turn about z and
		// then a 90 degree turn about y, stored in both float and fixed-point form.
		MatrixF tmpM1 = matrixFFactory.Fetch();
		Matrix.setIdentityM(tmpM1.f, 0);
		Matrix.rotateM(tmpM1.f, 0, 45 + 90, 0, 0, 1);
		Matrix.rotateM(tmpM1.f, 0, 90, 0, 1, 0);
		
		for (int i = 0; i < MAXCOINS; i++)
		{
			aCoins[i].ClearVel();
			aCoins[i].angVel.clear();
			aCoins[i].SetActive(Coin.Status.Active);
			aCoins[i].curBaseY = aCoins[i].boardBaseY;		
			System.arraycopy(tmpM1.f, 0, aCoins[i].curRotMatrix, 0, 16);	
			FixedPointUtils.toFixed(aCoins[i].curRotMatrix, aCoins[i].curRotMatrixX, 0, 16);	
		}
		matrixFFactory.Release(1);
		
	}

	/**
	 * Re-racks 14 balls in rows 1 to 4, leaving the apex empty. Old slot k (0 to 13) moves to slot
	 * k+1, and ball15, the one left on the table, is swapped for the ball that was in slot 14.
	 * With -1, ball15 defaults to that slot-14 ball, so no swap happens. Example: if rackConfig
	 * starts with "JB..." and ball15 is 9 ('J'), the ball in slot 14 goes to slot 1 and B goes to
	 * slot 2. ball15 itself is not moved here unless it conflicts with the rack.
	 */
	protected void RerackIntraGame(int ball15)
	{
		float xc = footSpot.x;
 		float yincr = PoolBall.radius + coinGap;
 		float xincr = Utils.sqrtf(3) * yincr;
 		int k = 0;
 		char[] rack = new char[15];
 		if (ball15 == -1)
 			ball15 = rackConfig.charAt(14) - 'A';
		for (int i = 1; i < 5; i++)	
		{	
			for (int j = 0; j <= i; j++)
			{
				int a = rackConfig.charAt(k) - 'A';
				if (a == ball15)
					a = rackConfig.charAt(14) - 'A';
				k++;
				rack[k] = (char)('A' + a);
				aCoins[a].SetPos(xc + i * xincr, (j * 2 - i) * yincr);
			}
		}

		rack[0] = (char)('A' + ball15);
		Vector2f tmp = vector2fFactory.Fetch();
		// Length2 returns a squared length, so comparing it with dee2 treats it as a squared
		// distance: a ball is "on" a spot or touching another ball when the centres are closer
		// than that.
		boolean ball15HeadSpot = aCoins[ball15].pos.sub(headSpot, tmp).Length2() < PoolBall.dee2;
		boolean cueBallHeadSpot = aCoins[0].pos.sub(headSpot, tmp).Length2() < PoolBall.dee2;
		boolean ball15InRack = false;
		boolean ball15InKitchen = aCoins[ball15].pos.x < headSpot.x;
		boolean cueBallInRack = false;
		boolean bCueBallSunk = aCoins[0].eActive == Coin.Status.InPocket;
		// A pocketed cue ball is put in hand at the head spot first, so the overlap tests below
		// use that position.
		if (bCueBallSunk)
		{
			cueBallHeadSpot = true;
			aCoins[0].pos.CopyOf(headSpot);
			aCoins[0].eActive = Coin.Status.RePosition;
			this.ballInHand = 1;
		}
		// The same pass detects whether ball15 and the cue ball each touch any re-racked ball.
		// Other balls still on the table also count, because every index except ball15 is tested.
		for (int i = 1; i < MAXCOINS; i++)
		{
			if (i == ball15)
				continue;
			if (aCoins[i].pos.sub(aCoins[ball15].pos, tmp).Length2() <= PoolBall.dee2)
				ball15InRack = true;
			if (aCoins[i].pos.sub(aCoins[0].pos, tmp).Length2() <= PoolBall.dee2)
				cueBallInRack = true;			 			
		}
		vector2fFactory.Release(1);
		
		// Resolves conflicts with the new rack. If both the cue ball and ball15 are in the way, or
		// ball15 was pocketed, the cue ball goes in hand at the head spot and ball15 goes to the
		// foot spot. If only the cue ball is in the way, it is moved according to where ball15
		// lies. If only ball15 is in the way, it goes to the origin when the cue ball is on the
		// head spot, otherwise to the head spot.
		if (cueBallInRack)
		{
			if (ball15InRack || aCoins[ball15].eActive == Coin.Status.InPocket)
			{
				aCoins[0].pos.CopyOf(headSpot);
				aCoins[0].SetActive(Coin.Status.RePosition);
				aCoins[ball15].pos.CopyOf(footSpot);
			}
			else
			{
				if (ball15HeadSpot)
					aCoins[0].pos.Clear();
				else if (ball15InKitchen)
					aCoins[0].pos.CopyOf(headSpot);
				else
				{
					aCoins[0].pos.CopyOf(headSpot);
					aCoins[0].SetActive(Coin.Status.RePosition); // move ball to kitchen
				}
			}
		}
		else if (cueBallHeadSpot)
		{
			if (ball15InRack)
				aCoins[ball15].pos.Clear();
		}
		else if (ball15InRack)
			aCoins[ball15].pos.CopyOf(headSpot);
			
		// A pocketed ball15 comes back to the foot spot, which is the empty apex slot.
		if (aCoins[ball15].eActive == Coin.Status.InPocket)
		{
			aCoins[ball15].eActive = Coin.Status.Active;
			aCoins[ball15].pos.CopyOf(footSpot);
		}
		
		rackConfig = String.copyValueOf(rack);

		// Every ball, the cue ball included, ends the rerack at rest, Active and at its board
		// height; a cue ball put in hand above stays in hand.
		for (int i = 0; i < MAXCOINS; i++)
		{
			aCoins[i].ClearVel();
			aCoins[i].angVel.clear();
			if (i > 0 || aCoins[0].eActive != Coin.Status.RePosition)
				aCoins[i].SetActive(Coin.Status.Active);
			aCoins[i].curBaseY = aCoins[i].boardBaseY;		
		}	
		
	}
	protected void BeginStroke() 
	{
		super.BeginStroke();
		// Once the stroke has really started, a half-made call (ball without pocket or the
		// reverse) is dropped entirely, so scoring sees either a full call or none.
		if (State == GameBoard.GameState.eStrokeStarted)
		{
			if (calledBall == -1 || calledPocket == -1)
			{
				calledPocket = -1;
				calledBall = -1;
				SetStatusMsg("안전", 0, true);
			}
		}
	}
	protected boolean ConfirmBeginStroke()
	{
		boolean ret = true;
		// Only the local player's own, non-timed-out strokes need a call. A call needs a ball
		// index above 0 (the cue ball is 0) and a pocket index of 0 or more.
		if (selfPlayer && !shotTimedOut && !(calledBall > 0 && calledPocket >= 0))
		{
				if (safetyCalled)
					safetyCalled = false;
				else
				{
					ret = false;
					if (!confirming)
					{
	// invoke GUI method
						confirming = true;
						// Posts message code 15 to the alert handler with this board as payload,
						// and stops the stroke until the player answers through NominateBall or
						// CallSafety. A failed send is ignored, but confirming stays true, so the
						// alert is not posted again.
						Message msg = Message.obtain();	
	                    if (msg != null)
	                    {
	                    	try 
	                    	{	                    	            
	                    		msg.what = 15;
	                    		msg.obj = this;
	                    		msg.setTarget(GameBoard.alertHandler);
	                    		msg.sendToTarget();
	                    	}
	                        catch (Exception ex) { }
	                    }
					}
				}
		}
		return ret;
	}
	protected void NominateBall()
	{
		confirming = false;
		// Sends the player back to aiming, so they can pick a ball and pocket before stroking
		// again.
		SetState(GameBoard.GameState.eShootStriker);
		dpadState = DPADState.eShootStriker;
	}
	protected void CallSafety()
	{
		safetyCalled = true;
		confirming = false;	
	}
	
	@Override
	boolean PickCoin(Vector3f rayOrigin, Vector3f rayDirection, float eyeZ) 
	{
		tryCalledBall = -1;
		tryCalledPocket = -1;
		// Ball and pocket picks are tried only when the base pick found nothing and the player is
		// positioning or aiming. Both tests run, so one ray can set a ball and a pocket candidate
		// at once. The return value still reflects only the base pick.
		boolean ret = super.PickCoin(rayOrigin, rayDirection, eyeZ);
		if (!ret)
		{
			if (State == GameBoard.GameState.ePositionStriker || State == GameBoard.GameState.eShootStriker)
			{
				TryPickCalledBall(rayOrigin, rayDirection, eyeZ);
				TryPickCalledPocket(rayOrigin, rayDirection, eyeZ);
			}
		}
		
		return ret;
	}

	void UpdateCalledObjects(int calledObjects)
	{
		// Unpacks the word built by GetCalledObjects. Example: 0x030307 gives ball 7, pocket 3 - 1
		// = 2 and aiming vector 3. A zero byte means no ball or no pocket.
		int ball = calledObjects & 0xFF;
		int pocket = (calledObjects >> 8) & 0xFF;
		lastShotAimingLine = Settings.CollisionVector.fromVec((calledObjects >> 16) & 0x07);
		calledBall = ball > 0 ? ball : -1;
		calledPocket = pocket > 0 ? pocket - 1 : -1;
	}
	
	protected int GetCalledObjects()
	{
		// low byte = called ball, second byte = called pocket (+1), third byte lower 3 bits = CollisionVector of aiming axis
		return (lastShotAimingLine.getVec() << 16) | ((calledPocket + 1) << 8) | (calledBall > 0 ? calledBall : 0);
	}
	void DropCoin(boolean isTap, float x, float y)
	{
		super.DropCoin(isTap, x, y);
		// Taps change calls only outside the cue spin and tilt screens. Tapping a new ball calls
		// it, and tapping a new pocket calls it. Tapping the called ball again clears the ball,
		// unless the same tap also hit a different pocket, in which case that pocket is called
		// instead. Tapping the called pocket alone clears the pocket.
		if (displayMode != GameBoard.DisplayMode.CUESPIN && displayMode != GameBoard.DisplayMode.CUETILT)
		{
			if (isTap)
			{
				if (tryCalledBall != -1)
				{
					if (calledBall != tryCalledBall)
						calledBall = tryCalledBall;
					else if (tryCalledPocket != -1)
					{
						if (calledPocket != tryCalledPocket)
							calledPocket = tryCalledPocket;
						else
							calledBall = -1;
					}
					else
						calledBall = -1;
				}
				else if (tryCalledPocket != -1)
				{
					if (calledPocket != tryCalledPocket)
						calledPocket = tryCalledPocket;
					else
						calledPocket = -1;
				}
				// In network play, the packed call is sent after every tap so the opponent's board
				// shows it.
				if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null)
					gsvrClient.SetCalledObjects(GetCalledObjects());
			}
		}				
		// Candidates last for one drop only, so a later drag cannot reuse a stale pick.
		tryCalledBall = -1;
		tryCalledPocket = -1;		
	}

	protected boolean TryPickCalledBall(Vector3f rayOrigin, Vector3f rayDirection, float eyeZ)
	{
		boolean ret = false;
		// Board coordinates (x, y) map to world (x, height, y). D is the height of a ball centre,
		// taken from the cue ball.
		float D =  aCoins[0].boardBaseY + aCoins[0].centerOffset;
		Vector3f P = renderer.vector3fFactoryUI.Fetch();
		Vector3f OB = renderer.vector3fFactoryUI.Fetch();
		float scale = 2.0f * eyeZ / 150.0f;
		float nearestD2 = Float.MAX_VALUE;
		
		for (int i = 1; i < MAXCOINS; i++)	
		{	
			if (aCoins[i].eActive == Coin.Status.Active)
			{
				OB.x = aCoins[i].pos.x - rayOrigin.x;
				OB.y = D - rayOrigin.y;
				OB.z = aCoins[i].pos.y - rayOrigin.z;
			    // The squared length of OB x direction equals the squared distance of the ball
			    // centre from the ray when the direction has unit length. The hit radius grows
			    // with eyeZ (twice the ball radius at eyeZ 150), so picks stay easy when zoomed
			    // out. Among all hits, the nearest to the ray wins.
			    float d = OB.Cross(P, rayDirection).Length2();
			    float radius = scale * aCoins[i].GetRadius();
			    if (d < radius * radius && d < nearestD2)
			    {
			    	nearestD2 = d;
			    	tryCalledBall = i;
			    	ret = true;
			    }
			}
		}
		renderer.vector3fFactoryUI.Release(2);
		return ret;
	}
	protected boolean TryPickCalledPocket(Vector3f rayOrigin, Vector3f rayDirection, float eyeZ)
	{
		boolean ret = false;
		float D =  aCoins[0].boardBaseY + aCoins[0].centerOffset;
		Vector3f P = renderer.vector3fFactoryUI.Fetch();
		Vector3f OB = renderer.vector3fFactoryUI.Fetch();
		// Same ray test as for balls, but every pocket gets a fixed snap radius of 18 * eyeZ /
		// 150, which is 18 at eyeZ 150.
		float scale = eyeZ / 150.0f;
		float radius = 18.0f;
		float nearestD2 = Float.MAX_VALUE;
		
		for (int i = 0; i < pockets.length; i++)
		{
			OB.x = pockets[i].x - rayOrigin.x;
			OB.y = D - rayOrigin.y;
			OB.z = pockets[i].y - rayOrigin.z;
			float d = OB.Cross(P, rayDirection).Length2();
			float snapDist = scale * radius;
			if (d < snapDist * snapDist && d < nearestD2)
			{
				nearestD2 = d;
				tryCalledPocket = i;
				ret = true;
			}
		}
		renderer.vector3fFactoryUI.Release(2);
		return ret;
	}
	
	void AnalyzeStrokeOutcome()
	{
		// A finished replay restores the saved ball array and leaves through the stored exit
		// state, without scoring.
		if (bSMReplay)
		{
			bSMReplay = false;
			CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
			SetState(ReplayExitState);
		}
		else if (shotTimedOut)
		{
			StringBuilder msg = new StringBuilder("Failed to execute shot in allotted time.\n");
			String name = GetPlayerName(nCurPlayer);		
			if (name == "사람")
				msg.append("You have forfeited your turn.");
			else
				msg.append(name).append(" forfeits turn.");
			SetStatusMsg(msg.toString(), 1);
			AssignNextPlayer(false);
		}
		else
		{
			GameBoard.GameState nextState = GameBoard.GameState.eContinueBoard;
			
			// pottedBallCount stays 0 when the cue ball hit nothing (firstCollIdx -1), so balls
			// that drop without contact are not counted.
			if (bOpeningShot && nNumBreakShots > 0)
				nNumBreakShots--;

			boolean bCueBallSunk = aCoins[0].eActive == Coin.Status.InPocket;
			boolean bPlayAgain = false;
			StringBuilder msg = new StringBuilder();
			int lowestActiveBall = -1;
			int activeBallCount = 0;
			int pottedBallCount = 0;
			int points = 0;
			boolean foul = false;
					
			for (int i = 1; i < MAXCOINS; i++)
			{
				if (aCoins[i].eActive == Coin.Status.Active)
				{
					activeBallCount++;
					if (lowestActiveBall == -1)
						lowestActiveBall = i;
				}
			}

			if (firstCollIdx != -1)
			{
				for (int i = 1; i < MAXCOINS; i++)
					if (aCoins[i].eActive == Coin.Status.InPocket)
						pottedBallCount++;
			}

			if (breakingShot)
			{
				if (bCueBallSunk)
				{
					foul = true;
					msg.append("반칙:요행수\n");
					points = -1;
				}
				else if (pottedBallCount == 0)
				{
					// Break rule from the bits: bit 0 is worth 100 and each other set bit below
					// the sign bit is worth 1. cnt < 102 is a foul, so a break that pots nothing
					// is legal only with bit 0 plus at least two other bits set. Without bit 0,
					// cnt is at most 30, which is always a foul.
					int cnt = wallCollBits & 1;
					if (cnt == 1)
						cnt = 100;
					wallCollBits &= 0x7FFFFFFE; // clear bit 0 and the sign bit
					while(wallCollBits != 0)
					{
						if ((wallCollBits & 1) != 0)
							cnt++;
						wallCollBits >>= 1;		
					}
					if (cnt < 102)
					{
						foul = true;
						msg.append("공넣기반칙\n");
						points = -2;
					}
				}
				else if (calledBall > 0 && calledBall < MAXCOINS && calledPocket >= 0)
				{
					// A called ball counts only if it is pocketed and its stored position equals
					// the called pocket's position. It then scores every ball potted on the stroke
					// and keeps the turn.
					if (aCoins[calledBall].eActive == Coin.Status.InPocket && aCoins[calledBall].pos.Equals(pockets[calledPocket]))
					{
						points = pottedBallCount;
						bPlayAgain = true;
					}
				}
			}
			else
			{
				if (bCueBallSunk)
				{
					foul = true;
					msg.append("반칙:요행수\n");
					points = -1;
				}
				else if (pottedBallCount == 0 && (firstCollIdx == -1 || (wallCollBits & 0x7FFFFFFF) == 0))
				{
					foul = true;
					points = -1;
					msg.append("공넣기반칙\n");				
				}
				else if (calledBall > 0 && calledBall < MAXCOINS && calledPocket >= 0)
				{
					if (aCoins[calledBall].eActive == Coin.Status.InPocket && aCoins[calledBall].pos.Equals(pockets[calledPocket]))
					{
						points = pottedBallCount;
						bPlayAgain = true;
					}
				}
			}
			
			if (bCueBallSunk)
			{
				aCoins[0].SetActive(Coin.Status.RePosition);
				this.ballInHand = 1;
			}

			GameBoard.Team curTeam = arrTeams[arrPlayers[nCurPlayer].nTeamIdx];

			// Any legal stroke resets the team's foul streak. The third consecutive foul adds 15
			// more penalty points and restarts the count. Example: a scratch as third foul scores
			// -1 - 15 = -16.
			if (!foul)
				curTeam.foulCount = 0;
			else if (curTeam.foulCount < 3)
				curTeam.foulCount++;
			
			if (curTeam.foulCount >= 3)
			{
				msg.append("15 Point penalty for 3 consecutive fouls\n");
				curTeam.foulCount = 0;
				points -= 15;
			}
			
			curTeam.nTotalPoints += points;
			
			// When the stroke did not score, every object ball pocketed on it (in aPocketedOrder)
			// is respotted along the foot-spot line. Each one starts at the foot spot and steps by
			// one radius in +x until it touches no active ball, then the next starts one diameter
			// further. Past 2 * footSpot.x - radius, x wraps to 0.
			if (points <= 0)
			{			
				float x = footSpot.x;
				float y = footSpot.y;
				for (int j = 0; j < pottedBallCount; j++)
				{
					int idx = aPocketedOrder[j];
					if (idx > 0 && idx < MAXCOINS)
					{
						while (true)
						{
							if (x >= footSpot.x * 2 - PoolBall.radius)
								x = 0.0f;
							boolean clear = true;
							for (int i = 0; i < MAXCOINS; i++)
							{
								if (aCoins[i].eActive == Coin.Status.Active)
								{
									float dx = aCoins[i].pos.x - x;
									float dy = aCoins[i].pos.y - y;
									if (dx * dx + dy * dy < PoolBall.dee2)
									{
										clear = false;
										break;
									}
								}
							}
							if (clear)
								break;
							x += PoolBall.radius;
						}
						aCoins[idx].curBaseY = aCoins[idx].boardBaseY;
						aCoins[idx].eActive = Coin.Status.Active;
						AddMarshalCoin(idx, x, y, Coin.Status.Active);
						x += 2  * PoolBall.radius + 0.01f;
					}
				}
				
				if (pottedBallCount > 0)
				{
					msg.append("");
				}
			}
			else
			{
				// The 100-point win check runs only on scoring strokes, since penalties cannot
				// raise the total.
				if (curTeam.nTotalPoints >= 100)
				{
					curTeam.framesWon++;
					nextState = GameBoard.GameState.eBoardOver;
					String name = GetPlayerName(nCurPlayer);
					if (name == "사람")
						msg.append("이김 !!\n");
					else
						msg.append(name).append(" 이김\n");
				}
			}

			if (msg.length() > 0)
				SetStatusMsg(msg.substring(0, msg.length()-1), foul ? 1 : 0);
			
			bOpeningShot = false;
			breakingShot = false;
			// Re-racks when at most one object ball is left after a legal called shot.
			// lowestActiveBall is that ball, or -1 when none is left, which makes RerackIntraGame
			// use the slot-14 ball. The calls are still set here and are cleared only afterwards.
			if (activeBallCount <= 1 && !foul && calledBall > 0 && calledPocket >= 0)
				RerackIntraGame(lowestActiveBall);

			ClearPocketedCoins();
			
			UpdateCashValue(foul ? -1 : points);

			if (nextState == GameBoard.GameState.eContinueBoard)
				AssignNextPlayer(bPlayAgain);
			else
				SetState(nextState);
		}
		
		// Calls last exactly one stroke, whatever the outcome, and the cleared state is also sent
		// to the server.
		calledPocket = -1;
		calledBall = -1;
		if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null)
			gsvrClient.SetCalledObjects(0);
	}
	
	protected String GetPlayerScore(int i)
	{
		StringBuilder sb = new StringBuilder();
		String name = this.GetPlayerName(i);
		// Names are cut to 12 characters. Player 1's lines put the value before the label, as if
		// mirrored, while other players put the label first.
		int l = name.length();
		if (l > 12)
			sb.append(name.substring(0, 12));
		else
			sb.append(name);

		sb.append("\n");
		if (i == 1)
		    sb.append(arrTeams[i].nTotalPoints).append("  " + "알수");
		else
			sb.append("알수").append("  ").append(arrTeams[i].nTotalPoints);
		
		
		sb.append("\n");
		if (i == 1)
		    sb.append(arrTeams[i].foulCount).append("  ").append("반칙");
		else
			sb.append("반칙").append("  ").append(arrTeams[i].foulCount);
		
		AppendCashValueToScore(sb, i);
		return sb.toString();
	}

	boolean ComputeAutoplayerStroke(Vector2f[] positionAndStroke)
	{
		Vector2f S1 = aCoins[0].pos.Clone();

		// Uses the mean of rolling and sliding friction as the single friction value in every
		// speed estimate below.
		final float friction = (PoolBall.friction + PoolBall.slipFric) / 2.0f;
		int ballStartIdx = 1;
		int n = 15;
		int i, j;
		Vector2f baselinePos = null;
	    Vector2f strokeVector = null;
	    autoPlayPointCount = 0;
		
		autoPlayerBlindStroke = false;
		Vector2f[] reboundPoints = new Vector2f[6];
		Vector2f[] reboundNormals = new Vector2f[6];
		Vector2f[] strikerReboundPoints = new Vector2f[6];
		Vector2f[] strikerReboundNormals = new Vector2f[6];
		Vector2f[] tmpPockets = new Vector2f[6];
		// Aim points sit 2r / sqrt(2) inside each pocket along each nonzero axis. A corner pocket
		// moves diagonally toward the table; a pocket with x == 0 moves only in y.
		float pocketOffset = 2 * PoolBall.radius/1.414f;
		
		for (i = 0; i < 6; i++)
		{
			tmpPockets[i] = new Vector2f();
			if (pockets[i].x < 0)
				tmpPockets[i].x = pockets[i].x + pocketOffset;
			else if (pockets[i].x > 0)
				tmpPockets[i].x = pockets[i].x - pocketOffset;
			if (pockets[i].y < 0)
				tmpPockets[i].y = pockets[i].y + pocketOffset;
			else if (pockets[i].y > 0)
				tmpPockets[i].y = pockets[i].y - pocketOffset;
		}
		
		retry:
		while (true)
		{
			// Break strokes start from a random spot within 40 by 60 of the head spot and aim near
			// the foot spot, with strength 1.2 to 2.2 times the distance. The same branch, without
			// random offsets, is the final fallback when a blind search finds no active ball and
			// jumps back to retry.
			if (bOpeningShot || breakingShot || autoPlayerBlindStroke)
			{
		    	Vector2f tmp1 = headSpot.Clone();
		    	if (bOpeningShot || breakingShot)
		    	{
		    		tmp1.Translate2DInPlace(40 - (float)(Math.random() * 80),  60 - (float)(Math.random() * 120));
		    	}
		    	baselinePos = GetBaseLinePosition(tmp1);
		    	tmp1 = footSpot.Clone();
		    	if (bOpeningShot || breakingShot)
		    	{
		    		tmp1.Translate2DInPlace(0, 2 - (float)(Math.random() * 4));
		    	}
		    	strokeVector = tmp1.sub(baselinePos).mul(1.2f + (float)Math.random());
		    	autoPlayPoints[autoPlayPointCount++] = tmp1;
		    	autoPlayPoints[autoPlayPointCount++] = baselinePos;
				break;
			}
			
			// find a ball with most acute angle with cue ball and a pocket
			// first try a 20 deg angle of incidence, widening it and then trying
			// intermediate balls, cushion rebounds and finally a blind stroke
			float dee2 = PoolBall.radius + PoolBall.radius;
			dee2 *= dee2;
			boolean useIntermediateBall = false;
			boolean useObjectBallWallRebound = false;
			boolean useCueBallWallRebound = false;
			boolean ignorePockets = false;
			float angOfIncidence = 20.0f;
			float angOfIncidenceMin = 20.0f;
			float angOfIncidenceMax = 40.0f;

			retry2:
			while (true)
			{
				// Candidate shots must have an angle of incidence below angOfIncidence, checked
				// through cosines: larger cosines mean straighter cuts.
				float minCosineAng = Utils.cosf(Utils.DegToRad(angOfIncidence));
				j = ballStartIdx;
				for (i = 0; i < n; i++, j++)	
				{	
					if (aCoins[j].eActive == Coin.Status.Active)
					{
						// In blind mode the first active ball in index order is simply aimed at
						// from the current cue position, with no call made.
						if (autoPlayerBlindStroke)
						{
					    	autoPlayPointCount = 0;
							baselinePos = GetBaseLinePosition(S1);
					    	strokeVector = aCoins[j].pos.sub(baselinePos).mul(1.2f + (float)Math.random());
					    	autoPlayPoints[autoPlayPointCount++] = aCoins[j].pos.Clone();
					    	autoPlayPoints[autoPlayPointCount++] = baselinePos;
							break retry2;								
						}

						short pocketBits = 0;
						nextPocket:
						while (true)
						{
							// Pockets are tried nearest first, each at most once per ball, through
							// pocketBits. With ignorePockets every untried pocket passes the test,
							// so the last one in index order is taken, regardless of distance or
							// path.
							autoPlayPointCount = 0;
							int pocketNearest = -1;
							float distNearest2 = 1e20f;
							for (int k = 0; k < NumPockets(); k++)
							{
								if ((pocketBits & (1 << k)) != 0)
									continue;
								float d2 = tmpPockets[k].sub(aCoins[j].pos).Length2();
								if (ignorePockets || (d2 < distNearest2 && 
										(useObjectBallWallRebound || IsCoinPathObstacleFree(aCoins[j].pos, tmpPockets[k], j))))
								{
									distNearest2 = d2;
									pocketNearest = k;
								}
							}
							
							if (pocketNearest == -1)
								break;
							pocketBits |= (1 << pocketNearest);
							
							Vector2f P = tmpPockets[pocketNearest].Clone();
							float finalTargetVel = 4 + 3 * (float)Math.random();
							int targetBall = j;
							int tmpCalledBall = j;
							int nCurPoint = -1;	
							int numPoints;							

							if (Settings.eAPSkillLevel != Settings.APSkill.AP_FLAWLESS)
							{
								// Below flawless skill the aim point moves 1 to 1 + 10 * skill
								// along x or y, chosen by the parity of the offset. The target
								// speed is scaled by 1 + (5 - r) / 5 for r from 0 to 9, a factor
								// from 0.2 to 2.0.
								float sk = Settings.eAPSkillLevel.getSkillF();
								float rndOff = 1 + 10 * sk * (float) Math.random();
								if (((int)(100 * rndOff) & 1) == 0)
									P.x += rndOff;
								else
									P.y += rndOff;
								finalTargetVel = finalTargetVel + (5 - (int)(Math.random() * 10)) * finalTargetVel/5.0f;
							}
							
							autoPlayPoints[autoPlayPointCount] = P;
							
							Vector2f P_R = P;
							float finalTargetVel_R = finalTargetVel;
							
							numPoints = GetReboundPoints(P_R, aCoins[targetBall].pos, reboundPoints, reboundNormals, targetBall);
							
							while (true)
							{
								if (!useCueBallWallRebound && useObjectBallWallRebound)
								{
									autoPlayPointCount = 1;
	
									// for each wall-rebound P to OB
									while (++nCurPoint < numPoints)
									{
										// skip rebound points too close to OB
										if (aCoins[targetBall].pos.sub(reboundPoints[nCurPoint]).Length2() < PoolBall.radius * PoolBall.radius * 64)
											continue;
										// ensure OB to rebound point and rebound point to P are free
										if (!IsCoinPathObstacleFree(aCoins[targetBall].pos, reboundPoints[nCurPoint], targetBall))
											continue;
										if (!IsCoinPathObstacleFree(reboundPoints[nCurPoint], P_R, targetBall))
											continue;
										float vpost = MinRequiredInitVel(P_R, reboundPoints[nCurPoint], finalTargetVel_R, friction);
										Vector2f vpostVec = P_R.sub(reboundPoints[nCurPoint]).UnitVector().mul(vpost);	
										Vector2f vpostVecCollAxis = reboundNormals[nCurPoint].mul(vpostVec.Dot(reboundNormals[nCurPoint]));
										// Works backwards through the cushion: the tangential part
										// is kept and the normal part is divided by -eCush, giving
										// the velocity the ball needs just before it reaches the
										// rebound point.
										Vector2f vpreVec = vpostVec.sub(vpostVecCollAxis).add(vpostVecCollAxis.div(-eCush));
										P = reboundPoints[nCurPoint];
										autoPlayPoints[autoPlayPointCount] = P;
										finalTargetVel = vpreVec.Length();
										break;
									}
	
									if (nCurPoint >= numPoints)
										break;
								}
								
								Vector2f C_I = null, P_I = null;
								float finalTargetVel_I = finalTargetVel;
								int targetBall_I = targetBall;
								long ballBits = 0;
								
								if (!useObjectBallWallRebound && useIntermediateBall)
								{
									C_I = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos);
									P_I = P;
								}
								
								while (true)
								{
									if (!useObjectBallWallRebound && useIntermediateBall)
									{
										autoPlayPointCount = 1;
	
										// for each potential intermediate ball hit before OB
										Vector2f CP = P_I.sub(C_I).UnitVector();
										// Picks the untried active ball whose direction to the
										// contact point C_I best lines up with C_I toward P_I.
										// ballBits stops a blocked candidate from being picked
										// again, and no candidate at all moves on to the next
										// pocket.
										int mostAcuteBall = -1;
										float mostAcuteVal = -1.0f;
										for (int k = ballStartIdx; k < ballStartIdx + n; k++)
										{
											if (k == targetBall_I || ((1 << k) & ballBits) != 0)
												continue;
											if (aCoins[k].eActive == Coin.Status.Active)
											{
												float OCdotCP = C_I.sub(aCoins[k].pos).UnitVector().Dot(CP);	
												if ((OCdotCP >= minCosineAng) && OCdotCP > mostAcuteVal)
												{
													mostAcuteVal = OCdotCP;
													mostAcuteBall = k;
												}
											}
										}
										
										if (mostAcuteBall == -1)
											continue nextPocket;

										// found a ball to hit before OB first
										ballBits |= 1 << mostAcuteBall;
										if (!IsCoinPathObstacleFree(aCoins[mostAcuteBall].pos, C_I, mostAcuteBall))
											continue;
										float minInitVel = MinRequiredInitVel(P_I, aCoins[targetBall_I].pos, finalTargetVel_I, friction);
										float preCollStrikeVelAlongCollAxis = PreCollStrikingVel(minInitVel, mostAcuteBall, targetBall_I);
										float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVelAlongCollAxis, 
												CP, C_I.sub(aCoins[mostAcuteBall].pos).UnitVector());
										float initStrikerVel = MinRequiredInitVel(C_I, aCoins[mostAcuteBall].pos, preCollIncidentVel, friction);
										P = C_I;
										autoPlayPoints[autoPlayPointCount] = P;
										targetBall = mostAcuteBall;
										finalTargetVel = initStrikerVel;
									}
									
									// obj ball collision pos
									Vector2f C = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos);
								
									autoPlayPointCount++;
									autoPlayPoints[autoPlayPointCount] = C; 
	
									if (useCueBallWallRebound)
									{
										autoPlayPointCount++;
										Vector2f B = S1;
										// for each P-R-B
										int nCurPoint1 = -1;	
										// Cue-ball cushion shots: for each rebound point R between
										// the contact point C and the cue ball, the cut angle is
										// checked, both legs must be clear, and the cue is aimed
										// at R with full power. Side spin comes from the cross
										// product of the stroke with the cushion normal, at most
										// 102 either side of 128.
										int numPoints1 = GetReboundPoints(C, B, strikerReboundPoints, strikerReboundNormals, 0);
										while (++nCurPoint1 < numPoints1)
										{
											Vector2f RC = C.sub(strikerReboundPoints[nCurPoint1]).UnitVector();
											Vector2f CP = P.sub(C).UnitVector();
											if (!ignorePockets)
												if (RC.Dot(CP) < minCosineAng)
													continue;
											
											if (IsCoinPathObstacleFree(B, strikerReboundPoints[nCurPoint1], 0) && 
													IsCoinPathObstacleFree(strikerReboundPoints[nCurPoint1], C, 0))
											{
												float minInitVel = MinRequiredInitVel(P, aCoins[targetBall].pos, finalTargetVel, friction);
												float preCollStrikeVelAlongCollAxis = PreCollStrikingVel(minInitVel, 0, targetBall);
												float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVelAlongCollAxis, 
														CP, RC);
												float vpostR = MinRequiredInitVel(C, strikerReboundPoints[nCurPoint1], preCollIncidentVel, friction);
	
												Vector2f vpostRVec = RC.UnitVector().mul(vpostR);	
												Vector2f vpostRVecCollAxis = strikerReboundNormals[nCurPoint1].mul(vpostRVec.Dot(strikerReboundNormals[nCurPoint1]));
												Vector2f vpreRVec = vpostRVec.sub(vpostRVecCollAxis).add(vpostRVecCollAxis.div(-eCush));
												autoPlayPoints[autoPlayPointCount++] = strikerReboundPoints[nCurPoint1];
												minInitVel = MinRequiredInitVel(strikerReboundPoints[nCurPoint1], B, vpreRVec.Length(), friction);
												baselinePos = B;
												strokeVector = strikerReboundPoints[nCurPoint1].sub(B).UnitVector().mul(maxCuePower * maxCueTipOffset);
												autoPlayPoints[autoPlayPointCount++] = B;
												float f1 = strokeVector.UnitVector().Cross(strikerReboundNormals[nCurPoint1]);
			
												int eng = (int)(-102 * f1);
												setCueTipImpactOffset(eng + 128, 128, false);
												calledBall = tmpCalledBall;
												calledPocket = pocketNearest;
												break retry2;											
											}
										}
									}
									else
									{
										Vector2f S2 = S1.Clone();
										Vector2f CP = P.sub(C).UnitVector();
										Vector2f CPNormal = CP.UnitNormal();
			
										// first try behind OB on line P-OB
										int[] offsets = new int[27];
										offsets[0] = 20; offsets[2] = 20; 
										offsets[3] = -10; offsets[4] = 20; offsets[5] = 10;
										offsets[6] = 40; offsets[8] = 40; 
										offsets[9] = -10; offsets[10] = 40; offsets[11] = 10;
										offsets[12] = 10; offsets[13] = 40; 
										offsets[14] = 30; offsets[15] = 60; offsets[17] = 60;
										offsets[18] = -20; offsets[19] = 60;
										offsets[20] = 20; offsets[21] = 60;
										offsets[22] = -40; offsets[23] = 60; 
										offsets[24] = 40; offsets[25] = 12;
										
										int k, pairs = 1;
										// With the cue ball in hand, 13 starts are tried. Each
										// lies offsets[2*pair] behind the contact point, away from
										// the pocket, and offsets[2*pair+1] to the side, then goes through
										// GetBaseLinePosition. Otherwise only the current cue
										// position is tried.
										if (aCoins[0].eActive == Coin.Status.RePosition)
											pairs = offsets.length/2;
										
										for (int curPair = 0; curPair < pairs; curPair++)
										{
											if (aCoins[0].eActive == Coin.Status.RePosition)
											{								
												S2 = C.sub(CP.mul(offsets[curPair * 2]));
												S2.addInPlace(CPNormal.mul(offsets[curPair * 2 + 1]));
												S2 = GetBaseLinePosition(S2);
											}
											Vector2f S2C = C.sub(S2).UnitVector();
											if (!ignorePockets)
												if (!(S2C.Dot(CP) >= minCosineAng))
													continue;
											// ensure cue ball bears directly on OB
											k = 1;
											// The start position must not overlap any active
											// object ball: k reaching MAXCOINS means no overlap
											// was found.
											for (; k < MAXCOINS; k++)
											{
												if (aCoins[k].eActive == Coin.Status.Active)
												{
													if (S2.sub(aCoins[k].pos).Length2() < dee2)
														break;
												}
											}
			
											if (k == MAXCOINS && IsCoinPathObstacleFree(S2, C, 0) == true)
											{
												float minInitVel = MinRequiredInitVel(P, aCoins[targetBall].pos, finalTargetVel, friction);
												float preCollStrikeVelAlongCollAxis = PreCollStrikingVel(minInitVel, 0, targetBall);
												float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVelAlongCollAxis, 
														CP, S2C);
												float initStrikerVel = MinRequiredInitVel(C, S2, preCollIncidentVel, friction);
			
												baselinePos = S2;
												autoPlayPointCount++;
												autoPlayPoints[autoPlayPointCount++] = S2; 
		
												// Count 3 means a plain direct shot (aim point,
												// contact, cue) with no intermediate ball or
												// cushion, which each add one point. That case gets
												// 0.75 power, a ball in hand gets 0.65, and
												// otherwise the speed comes from the friction
												// estimate.
												if (autoPlayPointCount == 3)
												{
													strokeVector = S2C.mul(maxCuePower * maxCueTipOffset * 0.75f);
													setCueTipImpactOffset(128, 32, false);
												}
												else if  (aCoins[0].eActive == Coin.Status.RePosition)
												{
													strokeVector = S2C.mul(maxCuePower * maxCueTipOffset * 0.65f);
													setCueTipImpactOffset(128, 128, false);
												}
												else
												{	
													strokeVector = S2C.mul(initStrikerVel/(autoPlayerBlindStroke ? 0.10f : 0.16f));
													setCueTipImpactOffset(128, 100, false);
												}
		
												calledBall = tmpCalledBall;
												calledPocket = pocketNearest;
												break retry2;
											} // ensure cue ball bears directly on OB
										} // for each potential cueball baseline pos
									} // !useCueBallWallRebound
									
									if (useObjectBallWallRebound)
										break;
									if (useIntermediateBall == false)
										continue nextPocket;
								} // for each intermediate ball
							} // for each object ball rebound point
						} // while there is a viable pocket to test								
					}
				}
				
				// Escalation: each mode runs at angles 20 and 40. Then come the intermediate ball,
				// the object-ball cushion and the cue-ball cushion in turn, then a direct pass at
				// 75, then ignorePockets, then the blind stroke. After the 75 pass and after
				// ignorePockets, the flag checks below also run the later modes again at 75.
				if (angOfIncidence < angOfIncidenceMax)
				{
					angOfIncidence += 20.0f;
					continue;
				}

				if (!useCueBallWallRebound && !useObjectBallWallRebound && !useIntermediateBall && !ignorePockets)
				{
					// find object ball before any pocket, e.g. 1 possibly impeding ball
					useIntermediateBall = true;
					angOfIncidence = angOfIncidenceMin;
					continue;
				}
				if (!useCueBallWallRebound && !useObjectBallWallRebound && !ignorePockets)
				{
					// find object ball to hit from cushion to send to pocket
					useObjectBallWallRebound = true;
					useIntermediateBall = false;
					angOfIncidence = angOfIncidenceMin;
					continue;
				}
				if (!useCueBallWallRebound)
				{
					// rebound cue ball off a cushion onto object ball
					useCueBallWallRebound = true;
					useObjectBallWallRebound = false;
					useIntermediateBall = false;
					angOfIncidence = angOfIncidenceMin;
					continue;
				}
				if (angOfIncidence < 75.0f)
				{
					// retry with a 75 deg angle of incidence
					useCueBallWallRebound = false;
					useObjectBallWallRebound = false;
					useIntermediateBall = false;
					angOfIncidence = 75.0f;
					angOfIncidenceMax = angOfIncidence;
					angOfIncidenceMin = angOfIncidence;
					continue;
				}
				if (!ignorePockets)
				{
					// accept any pocket
					ignorePockets = true;
					useCueBallWallRebound = false;
					useObjectBallWallRebound = false;
					useIntermediateBall = false;
					angOfIncidence = 75.0f;
					angOfIncidenceMax = angOfIncidence;
					angOfIncidenceMin = angOfIncidence;
					continue;
				}
				if (!autoPlayerBlindStroke)
				{
					// fall back to a blind stroke at the first active ball
					autoPlayerBlindStroke = true;
					useCueBallWallRebound = false;
					useObjectBallWallRebound = false;
					useIntermediateBall = false;
					angOfIncidenceMin = 20;
					angOfIncidence = angOfIncidenceMin;
					continue;	
				}
				continue retry;
			}
			break;
		}
				
		// The stroke vector is capped at length 200 while keeping its direction.
		if (strokeVector.Length2() > 200.0f * 200.0f)
		{
			float len2 = 200.0f * 200.0f;
			strokeVector = strokeVector.UnitVector().mul(Utils.sqrtf(len2));
		}
		
		positionAndStroke[0] = baselinePos;
		positionAndStroke[1] = strokeVector;
		return true;
		
	}	
}
