/*
 * Runs the nine-ball variant of the pool game on top of the eight-ball class. It racks balls 1–9
 * in a diamond, judges each stroke for fouls and a frame win, shows the current target ball, and
 * plans computer shots. ArrangeForOpeningShot builds a random rack and stores it as a nine-letter
 * string in the same format SyncRackConfig reads back to place the balls. After each stroke,
 * AnalyzeStrokeOutcome reads ball status, firstCollIdx and wallCollBits, then updates nextBall,
 * scores and the turn. nextBall in turn drives UpdateScorePanel and the autoplayer's choice of
 * which ball the cue ball must strike first.
 */
package com.norvero.Carrom3DFull;

import android.opengl.Matrix;

import com.norvero.Carrom3DFull.Settings.Settings;

import java.util.ArrayList;
import java.util.List;

public class PoolRegular9Ball extends PoolRegular8Ball
{
	PoolRegular9Ball()
	{
		// Ten coin slots: index 0 is the cue ball, placed at the head spot on the break, and 1–9
		// are the numbered balls; index 9 scores and ends the frame as the 9 ball.
		MAXCOINS = 10;
		boardOverType = 2;
	}
	
	@Override
	String GetGameSvrBoardType ()
	{
		return GetGameSvrBoardType ("Pool9BallV9");
	}
	
	@Override
	boolean ResetGame (boolean bClearPoints, boolean switchPlayers)
	{
		// Ball 1 is the legal first target of every new frame.
		nextBall = 1;
		return super.ResetGame (bClearPoints, switchPlayers);
	}
	
	@Override
	void SyncRackConfig (String rack)
	{
		// The rack is applied only if it has at least nine characters, all uppercase letters;
		// otherwise the current placement stays. Only the first nine letters are read, one per
		// slot, in the same row order ArrangeForOpeningShot writes them.
		if (rack == null || 
				rack.length () < 9 ||
				!rack.matches ("[A-Z]*"))
			return;
		
		rackConfig = rack;
		
		float xc = footSpot.x;
		float yc = 0;
		float yincr = PoolBall.radius + coinGap;
		// Rows sit sqrt(3)*yincr apart along x and neighbours in a row 2*yincr apart along y.
		// Diagonal neighbours are therefore sqrt(3+1)*yincr = 2*yincr apart, so every adjacent
		// pair sits the same distance apart.
		float xincr = Utils.sqrtf (3) * yincr;
		int n = 0;
		for (int i = 0; i < 5; ++i)
		{
			// Row sizes k+1 run 1, 2, 3, 2, 1 for i = 0..4, giving nine slots. y = (2j - k)*yincr
			// centres each row; for example, row 2 places balls at -2, 0 and +2 times yincr.
			int k = (i < 3) ? i : 4 - i;
			for (int j = 0; j <= k; ++j)
			{
				// The letter minus 'A' is the coin index, so 'B' is ball 1.
				int coinIdx = rackConfig.charAt (n++) - 'A';
				// Ball 1 is always placed just in front of the foot spot on the centre line,
				// whatever slot it is listed in.
				if (coinIdx == 1)
					aCoins [1].SetPos (xc - 0.01f, 0);
				else					
					aCoins [coinIdx].SetPos (xc + i * xincr, yc + (2 * j - k) * yincr);
			}
		}
	}
	
	@Override
	public void ArrangeForOpeningShot ()
	{
		// Both flags are read by AnalyzeStrokeOutcome and ComputeAutoplayerStroke to treat the
		// next stroke as the break.
		bOpeningShot = true;
		breakingShot = true;
		float xc = footSpot.x;
		float yc = 0;
		float yincr = PoolBall.radius + coinGap;
		float xincr = Utils.sqrtf (3) * yincr;
		aCoins [0].pos.x = headSpot.x;
		aCoins [0].pos.y = 0;
		aCoins [1].pos.x = xc - 0.01f;
		aCoins [1].pos.y = 0;
		aCoins [9].pos.x = xc + 2 * xincr;
		aCoins [9].pos.y = 0;
		List<Integer> freeCoins = new ArrayList<Integer> ();
		// MAXCOINS - 1 = 9 is exclusive here, so balls 2..8 are the seven that fill the remaining
		// slots at random.
		for (int i = 2; i < (MAXCOINS - 1); ++i)
			freeCoins.add (new Integer (i));
		char []rack = new char [9];
		// Slot 0 is the apex and slot 4 is the middle of row 2 (1 + 2 + 1 slots come before it).
		// The string therefore always records 'B' and 'J' in those two slots.
		rack [0] = (char)(('A') + 1);
		rack [4] = (char)(('A') + 9);
		int n = -1;
		for (int i = 0; i < 5; ++i)
		{
			int k = (i < 3) ? i : 4 - i;
			for (int j = 0; j <= k; ++j)
			{
				++n;
				// The fixed slots are skipped, but n has already advanced so later letters land in
				// the right slots.
				if (i == 0 || (i == 2 && j == 1))
					continue;
				// A random index below the list size is drawn; removing that entry makes each ball
				// fill exactly one slot.
				int idx = (int)(Math.random () * freeCoins.size ());
				if (idx == freeCoins.size ())
					--idx;
				int coinIdx = freeCoins.remove (idx).intValue ();
				rack [n] = (char)(('A') + coinIdx);
				aCoins [coinIdx].SetPos (xc + i * xincr, yc + (2 * j - k) * yincr);
			}
		}
		rackConfig = String.copyValueOf (rack);
		
		// Every ball gets the same orientation: identity rotated 135° about z, then 90° about y.
		// The result is copied into each float matrix and its fixed-point copy, and the temporary
		// matrix is released only after the loop.
		MatrixF tmpM1 = matrixFFactory.Fetch ();
		Matrix.setIdentityM (tmpM1.f, 0);
		Matrix.rotateM (tmpM1.f, 0, 135, 0, 0, 1);
		Matrix.rotateM (tmpM1.f, 0, 90, 0, 1, 0);

		// All ten balls, including the cue ball, lose velocity and spin, become active and return
		// to board height.
		for (int i = 0; i < MAXCOINS; ++i)
		{
			aCoins [i].ClearVel ();
			aCoins [i].angVel.clear ();
			aCoins [i].SetActive (Coin.Status.Active);
			aCoins [i].curBaseY = aCoins [i].boardBaseY;
			System.arraycopy (tmpM1.f, 0, aCoins [i].curRotMatrix, 0, 16);
			FixedPointUtils.toFixed (aCoins [i].curRotMatrix, aCoins[i].curRotMatrixX, 0, 16); 
		}
		
		matrixFFactory.Release (1);
	}
	
	@Override
	void AnalyzeStrokeOutcome ()
	{
		// A finished replay restores the saved coin array and leaves for the replay exit state
		// without scoring anything.
		if (bSMReplay)
		{
			bSMReplay = false;
			CopyCoinArray (aCoinsCopy, aCoins, MAXCOINS);
			SetState (ReplayExitState);
			return;
		}
		if (!shotTimedOut)
		{
			GameState nextState = GameState.eContinueBoard;
			
			if (bOpeningShot)
			{
				if (nNumBreakShots > 0)
					--nNumBreakShots;
			}

			boolean bCueBallSunk = (aCoins[0].eActive == Coin.Status.InPocket);
			boolean bPlayAgain = false;
			StringBuilder msg = new StringBuilder();
			int points = 0;
			// lowestActiveBall is the lowest-numbered ball still on the table (-1 if none), and
			// lowestPottedBall is the lowest one pocketed this stroke. The 9 scores 2 points and
			// every other ball 1, so potting 3 and 9 gives 3.
			int lowestActiveBall = -1;
			int ball9Idx = 9;
			int lowestPottedBall = -1;

			// Each foul adds a newline-terminated line; any text in msg makes the stroke a foul
			// below.
			if (bCueBallSunk)
			{
				msg.append("반칙:요행수\n");
			}

			for (int i = 1; i < MAXCOINS; ++i)
			{
				if (lowestActiveBall == -1 && aCoins[i].eActive == Coin.Status.Active)
					lowestActiveBall = i;

				if (aCoins[i].eActive == Coin.Status.InPocket)
				{
					if (lowestPottedBall == -1)
						lowestPottedBall = i;
					points += (i == 9) ? 2 : 1;
				}
			}

			// A missing first contact is a foul, as is hitting any ball other than nextBall first.
			// This compare uses the target from before the stroke, since nextBall is overwritten
			// further down.
			if (firstCollIdx == -1)
				msg.append ("반칙:공넣기\n");
			else if (firstCollIdx != nextBall)
				msg.append ("반칙:껵번호낮음\n");

			if (breakingShot)
			{
				// On the break, a set top bit of wallCollBits adds a line on its own, and that
				// line also counts as a foul.
				if ((wallCollBits & 0x80000000) != 0)
				{
					msg.append ("변두리맞기\n");
				}
				else if (lowestPottedBall == -1)
				{
					// a break with nothing potted needs at least four cushion hits
					int cnt = 0;
					// Bits 0 and 31 are left out of the count. The loop shifts right and stops
					// once four set bits are seen, so 0b10110 counts 3 and is a foul.
					wallCollBits &= 0x7ffffffe;
					while (wallCollBits != 0)
					{
						if ((wallCollBits & 1) != 0)
						{
							++cnt;
							if (cnt >= 4)
								break;
						}
						wallCollBits >>= 1;
					}
					if (cnt < 4)
						msg.append ("반칙:쫙넣기\n");
				}
			}
			else if (lowestPottedBall == -1 && (wallCollBits & 0x7fffffff) == 0)
			{
				msg.append ("반칙:규정어김\n");
			}
			
			boolean foul = (msg.length () > 0);
			boolean ball9Pocketed = (aCoins[ball9Idx].eActive == Coin.Status.InPocket);
			
			// nextBall becomes the lowest ball left. When that is -1 because the table is cleared,
			// the respot branch below can set it back to 9.
			nextBall = lowestActiveBall;
			
			if (foul)
			{
				if (ball9Pocketed)
				{
					// Respotting starts at the rack centre where the 9 was placed. It steps by one
					// radius past each active ball it overlaps, wraps to x = 0 near the far end,
					// and checks every ball again after each step.
					float x = footSpot.x + 2 * Utils.sqrtf (3) * (PoolBall.radius + coinGap);
					float y = 0;
					for (int i = 0; i < MAXCOINS; ++i)
					{
						if (aCoins [i].eActive != Coin.Status.Active)
							continue;
						while (true)
						{
							float dx = aCoins [i].pos.x - x;
							float dy = aCoins [i].pos.y - y;
							float d2 = dx * dx + dy * dy;
							// An overlap restarts the scan from the cue ball (i = -1, then ++), so
							// the final x clears every active ball. PoolBall.dee2 is compared
							// against a squared distance, and the inner while always exits on its
							// first pass.
							if (d2 < PoolBall.dee2)
							{
								x += PoolBall.radius;
								if (x >= 2 * footSpot.x - PoolBall.radius)
									x = 0;
								i = -1;
								break;
							}
							else
								break;
						}
					}
					// The 9 returns to board height and active status, and is passed to
					// AddMarshalCoin at the spot found.
					aCoins[ball9Idx].curBaseY = aCoins[ball9Idx].boardBaseY;
					aCoins[ball9Idx].eActive = Coin.Status.Active;
					AddMarshalCoin(ball9Idx, x, y, Coin.Status.Active);
					
					// the 9 ball was potted on a foul and is respotted; if no other ball
					// is left, it becomes the next target ball
					if (lowestActiveBall == -1)
					{
						lowestActiveBall = ball9Idx;
						nextBall = lowestActiveBall;
					}
				}
				
				// The trailing newline is dropped before display; the cue ball goes to reposition
				// with ballInHand 2.
				SetStatusMsg (msg.substring (0, msg.length () - 1), 1);
				aCoins[0].SetActive(Coin.Status.RePosition);
				ballInHand = 2;
			}
			else if (ball9Pocketed)
			{
				// A legal stroke that drops the 9 wins the frame for the current player's team.
				// The state then becomes board over instead of passing the turn.
				nextBall = -1;
				nextState = GameState.eBoardOver;
				Team team = arrTeams[arrPlayers[nCurPlayer].nTeamIdx];
				++team.framesWon;
				
				String name = GetPlayerName (nCurPlayer);
				// The wording depends on whether the player name matches the fixed string.
				if (name == "사람")
					SetStatusMsg ("이김 !!", 0);
				else
					SetStatusMsg (name + " 이김", 0);
			}
			else if (lowestPottedBall != -1)
			{
				// Any legal pot keeps the turn with the same player.
				bPlayAgain = true;
			}

			int idx = arrPlayers[nCurPlayer].nTeamIdx;

			// Points reach the team total only without a foul, and UpdateCashValue receives -1 on
			// a foul.
			if (!foul)
			{
				Team team = arrTeams[idx];
				team.nTotalPoints += points;
			}

			// Break flags are cleared before pocketed coins are removed and the turn changes, so
			// the next stroke is judged as a normal shot.
			bOpeningShot = false;
			breakingShot = false;

			ClearPocketedCoins ();
			UpdateCashValue ((foul) ? -1 : points);

			if (nextState == GameState.eContinueBoard)
				AssignNextPlayer (bPlayAgain);
			else
				SetState (nextState);

			return;
		}

		// On a timeout nothing is scored and breakingShot stays set. ballInHand is 1 during the
		// break and 2 otherwise, and the turn always passes.
		StringBuilder msg = new StringBuilder ("Failed to execute shot in allotted time.\n");
		String name = GetPlayerName (nCurPlayer);
		if (name == "사람")
			msg.append ("You have forfeited your turn.");
		else
			msg.append (name + " forfeits turn.");
		SetStatusMsg (msg.toString (), 1);

		aCoins[0].SetActive(Coin.Status.RePosition);
		ballInHand = (breakingShot) ? 1 : 2;

		AssignNextPlayer (false);
	}
	
	@Override
	protected void UpdateScorePanel ()
	{
		// n stays -1 when nextBall is outside 1..9, such as -1 after a win. Only the current
		// player's side of the panel gets the image.
		int n = -1;
		switch (nextBall)
		{
			case 1: n = R.drawable.ball1; break;
			case 2: n = R.drawable.ball2; break;
			case 3: n = R.drawable.ball3; break;
			case 4: n = R.drawable.ball4; break;
			case 5: n = R.drawable.ball5; break;
			case 6: n = R.drawable.ball6; break;
			case 7: n = R.drawable.ball7; break;
			case 8: n = R.drawable.ball8; break;
			case 9: n = R.drawable.ball9; break;
		}
		int img1 = (nCurPlayer == 0) ? n : -1;
		int img2 = (nCurPlayer == 1) ? n : -1;
		SetScorePanelText (GetPlayerScore (0), GetPlayerScore (1), img1, img2);
	}
	
	@Override
	boolean ComputeAutoplayerStroke(Vector2f[] positionAndStroke)
	{
		// Returns the cue ball's start position in positionAndStroke[0] and the stroke vector in
		// [1], and always returns true; autoPlayPoints records the planned path.
		Vector2f S1 = aCoins[0].pos.Clone ();
		float friction = (PoolBall.friction + PoolBall.slipFric) / 2;
		autoPlayPointCount = 0;
		autoPlayerBlindStroke = false;
		Vector2f baselinePos;
		Vector2f strokeVector;
		float cosGamma = Utils.cosf (Utils.DegToRad (20));
		Vector2f []reboundPoints = new Vector2f [6];
		Vector2f []reboundNormals = new Vector2f [6];
		Vector2f []strikerReboundPoints = new Vector2f [6];
		Vector2f []strikerReboundNormals = new Vector2f [6];
		Vector2f [] tmpPockets = new Vector2f [6];
		// Aim points are pulled into the table by 2r/1.414 (about r*sqrt(2)) on each axis whose
		// coordinate is nonzero, so a pocket on x = 0 moves only in y.
		float pocketOffset = 2 * PoolBall.radius / 1.414f;
		for (int i = 0; i < 6; ++i)
		{
			tmpPockets [i] = new Vector2f ();
			if (pockets [i].x < 0)
				tmpPockets [i].x = pockets [i].x + pocketOffset;
			else if (pockets [i].x > 0)
				tmpPockets [i].x = pockets [i].x - pocketOffset;

			if (pockets [i].y < 0)
				tmpPockets [i].y = pockets [i].y + pocketOffset;
			else if (pockets [i].y > 0)
				tmpPockets [i].y = pockets [i].y - pocketOffset;
		}

		search:
		while (true)
		{
			// Only on the break is the head spot moved randomly by up to ±40 in x and ±60 in y
			// before GetBaseLinePosition snaps it. The stroke then aims at the foot spot at 1.2 to
			// 2.2 times that distance.
			if (bOpeningShot || breakingShot || autoPlayerBlindStroke)
			{
				Vector2f tmp1 = headSpot.Clone ();
				
				if (bOpeningShot || breakingShot)
					tmp1.Translate2DInPlace (40 - (float)(Math.random () * 80), 60 - (float)(Math.random () * 120));
				baselinePos = GetBaseLinePosition (tmp1);
				
				tmp1 = footSpot.Clone();
				strokeVector = tmp1.sub(baselinePos).mul (1.2f + (float)Math.random ());
				autoPlayPoints[autoPlayPointCount++] = tmp1;
				autoPlayPoints[autoPlayPointCount++] = baselinePos; 
				
				break;
			}
			
			// Balls are tried in the order 9, 1, 2, ..., 8: i starts at 9 and wraps to 1 on
			// reaching MAXCOINS.
			int n = 9;
			int ballStartIdx = 9;
			// This local dee2 is (2r)^2 and is used to reject cue-ball spots that overlap a ball.
			float dee2 = PoolBall.radius + PoolBall.radius;
			dee2 *= dee2;
			boolean useObjectBallWallRebound = false;
			boolean useCueBallWallRebound = false;
			boolean ignorePockets = false;
			float angOfIncidence = 20;
			float angOfIncidenceMin = 20;
			float angOfIncidenceMax = 40;
			passes:
			while (true)
			{
				// A larger angOfIncidence lowers cosGamma, so wider cut angles pass the
				// dot-product tests: 20° gives about 0.94, 40° about 0.77 and 75° about 0.26.
				cosGamma = Utils.cosf (Utils.DegToRad (angOfIncidence));
				int i = ballStartIdx;
				for (int j = 0; j < n; ++j)
				{
					if (i >= MAXCOINS)
						i = 1;
					// A ball other than nextBall can only be potted by a combination, with
					// nextBall striking it first.
					boolean useIntermediateBall = (i != nextBall);
					if (aCoins [i].eActive != Coin.Status.Active)
					{
						++i;
						continue;
					}
					// A blind stroke aims the cue ball straight at nextBall, or at ball i when
					// nextBall is below 1, at 1.2 to 2.2 times the distance.
					if (autoPlayerBlindStroke)
					{
						if (nextBall >= 1)
							i = nextBall;
						autoPlayPointCount = 0;
						
						baselinePos = GetBaseLinePosition (S1);
						
						strokeVector = aCoins[i].pos.sub(baselinePos).mul (1.2f + (float)Math.random ());
						autoPlayPoints[autoPlayPointCount++] = aCoins [i].pos.Clone ();
						autoPlayPoints[autoPlayPointCount++] = baselinePos;
						
						break passes;
					}
					
					// pocketBits marks the pockets already tried for this ball, so each pocket is
					// tried at most once.
					short pocketBits = 0;
					while (true)
					{
						int pocketToAimFor = -1;
						float distFromPocket = 1.0e20f;
						autoPlayPointCount = 0;
						for (int k = 0; k < NumPockets (); ++k)
						{
							if ((1 << k & pocketBits) != 0)
								continue;
							float d2 = tmpPockets [k].sub(aCoins [i].pos).Length2 ();
							// With pockets ignored, every untried pocket overwrites the choice, so
							// the highest-numbered untried pocket is picked.
							if (!ignorePockets)
							{
								if (d2 >= distFromPocket)
									continue;
								// unless the ball is to be banked off a cushion, the pocket
								// must be in clear line of sight of the ball
								if (!useObjectBallWallRebound && !IsCoinPathObstacleFree(aCoins[i].pos, tmpPockets[k], i))
									continue;
								
							}
							distFromPocket = d2;
							pocketToAimFor = k;
						}

						if (pocketToAimFor == -1)
							break;
						
						pocketBits |= (1 << pocketToAimFor);

						Vector2f P = tmpPockets[pocketToAimFor].Clone();
						// The arrival speed at the pocket is 4 to 7. Below flawless skill, the aim
						// moves by 1 + 10*sk*random on x or y, chosen by the parity of
						// int(rndOff*100). The speed also changes by an integer from -4 to 5 times
						// speed/5; for example, speed 5 with a draw of 9 gives 5 + (5-9)*1 = 1.
						float finalTargetVel = 4 + 3 * (float)Math.random ();
						int targetBall = i;

						if (Settings.eAPSkillLevel != Settings.APSkill.AP_FLAWLESS)
						{
							float sk = Settings.eAPSkillLevel.getSkillF ();
							float rndOff = 1 + 10 * sk * (float)Math.random ();
				
							if (((int)(rndOff * 100) & 1) == 0)
								P.x += rndOff;
							else
								P.y += rndOff;
						
							float vmax = 5;
							finalTargetVel += (5 - (int)(Math.random () * 10)) * finalTargetVel / vmax;
						}
						
						autoPlayPoints[autoPlayPointCount] = P;
						
						// P is the pocket target [offset if skill level < AP_FLAWLESS]
						// see if we can pot by hitting a rebound point
						int nCurPoint = -1;
						Vector2f P_R = P;
						float finalTargetVel_R = finalTargetVel;
						int numPoints = GetReboundPoints(P_R, aCoins[targetBall].pos, reboundPoints, reboundNormals, targetBall);
						do
						{
							// When banking the object ball, each pass of the do-while takes the
							// next usable rebound point.
							if (!useCueBallWallRebound && useObjectBallWallRebound && !useIntermediateBall)
							{
								autoPlayPointCount = 1; // strike point
								while (true)
								{
									++nCurPoint;
									if (nCurPoint >= numPoints)
									{
										// enough rebound points have been tried. Break infinite loop
										break;
									}
									
									// skip rebound points too close to the ball or without a clear
									// path from the ball to the rebound point and on to the pocket
									if (aCoins [targetBall].pos.sub(reboundPoints [nCurPoint]).Length2 () < PoolBall.radius*PoolBall.radius*64)
										continue;
									if (!IsCoinPathObstacleFree (aCoins [targetBall].pos, reboundPoints[nCurPoint], targetBall))
										continue;
									if (!IsCoinPathObstacleFree (reboundPoints[nCurPoint], P_R, targetBall))
										continue;
									// Works backward from the pocket: first the speed needed
									// leaving the cushion, then the cushion bounce is undone. The
									// normal part is divided by -eCush and the tangent part kept,
									// and the resulting incoming speed becomes the target speed at
									// the rebound point.
									float vpost = MinRequiredInitVel (P_R, reboundPoints [nCurPoint], finalTargetVel_R, friction);
									Vector2f vpostVec = P_R.sub (reboundPoints [nCurPoint]).UnitVector ().mul (vpost);
									Vector2f vpostVecCollAxis = reboundNormals [nCurPoint].mul (vpostVec.Dot (reboundNormals [nCurPoint]));
									Vector2f vpreVec = vpostVec.sub (vpostVecCollAxis).add (vpostVecCollAxis.div (-eCush));
									P = reboundPoints [nCurPoint];
									autoPlayPoints [autoPlayPointCount] = P;
									finalTargetVel = vpreVec.Length ();
									break;
								}
								// Running out of rebound points ends the do-while for this pocket.
								if (nCurPoint >= numPoints)
									break;
							}
							
							// P is either rebound point or pocket

							// see if we can pot by hitting an intermediate ball
							Vector2f C;
							Vector2f C_I = null;
							Vector2f P_I = null;
							float finalTargetVel_I = finalTargetVel;
							int targetBall_I = targetBall;
							if (useIntermediateBall && nextBall >= 1)
							{
								C = StrikingCoinPreCollContactPos (PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos);
								C_I = C;
								P_I = P;
							}
							if (useIntermediateBall && nextBall >= 1)
							{
								autoPlayPointCount = 1; // strike point
								
								Vector2f CP = P_I.sub (C_I).UnitVector ();
								float OCdotCP = C_I.sub (aCoins [nextBall].pos).UnitVector ().Dot (CP);
								int mostAcuteBall = -1;
								// nextBall is accepted only if its line to C_I lies within gamma
								// of the C_I-to-P direction and the path is clear; otherwise this
								// pocket is dropped.
								if (OCdotCP >= cosGamma) 
									mostAcuteBall = nextBall;
								// see if the most acuteAngle Ball is free to move to C
								if (mostAcuteBall == -1 || !IsCoinPathObstacleFree (aCoins [mostAcuteBall].pos, C_I, mostAcuteBall))
								{
									break;
								}
								// Chains the speeds: the pot speed gives the striking speed along
								// the contact axis, then the incident speed, then nextBall's start
								// speed. nextBall then becomes the ball the cue ball strikes.
								float minInitVel = MinRequiredInitVel(P_I, aCoins[targetBall_I].pos, finalTargetVel_I, friction);
								float preCollStrikeVelAlongCollAxis = PreCollStrikingVel (minInitVel, mostAcuteBall, targetBall_I);
								float preCollIncidentVel = CalcIncidentVelFromProjection (preCollStrikeVelAlongCollAxis, CP, C_I.sub (aCoins [mostAcuteBall].pos).UnitVector ());
								float initStrikerVel = MinRequiredInitVel (C_I, aCoins[mostAcuteBall].pos, preCollIncidentVel, friction);
								P = C_I;
								autoPlayPoints[autoPlayPointCount] = P;
								targetBall = mostAcuteBall;
								finalTargetVel = initStrikerVel;
							}
							
							// P and targetBall are now the point the cue ball must send targetBall to,
							// and the ball the cue ball has to strike
							C = StrikingCoinPreCollContactPos (PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos);

							// Point layout: [0] is the pocket, [1] the rebound or combination
							// contact when used, then the cue-ball contact C. A direct shot
							// therefore puts C at [1].
							autoPlayPointCount++; // strike point
							autoPlayPoints[autoPlayPointCount] = C;
							
							if (useCueBallWallRebound && !useIntermediateBall)
							{
								autoPlayPointCount++;
								Vector2f B = S1;
								int nCurPoint1 = -1;
								int numPoints1 = GetReboundPoints(C, B, strikerReboundPoints, strikerReboundNormals, 0);
								while (true)
								{
									++nCurPoint1;
									if (nCurPoint1 >= numPoints1)
									{
										// enough rebound points have been tried. Break infinite loop
										break;
									}
									// Only striker rebound points whose outgoing direction RC lies
									// within gamma of CP are kept, unless pockets are ignored.
									Vector2f RC = C.sub (strikerReboundPoints [nCurPoint1]).UnitVector ();
									Vector2f CP = P.sub (C).UnitVector ();
									// RC           CP
									// -----------> ---------> P
									// |             ^
									// |            /
									// V           /
									// srp        /
									//           /
									//         C
									if (!ignorePockets && RC.Dot (CP) < cosGamma)
										continue;
									if (!IsCoinPathObstacleFree (B, strikerReboundPoints [nCurPoint1], 0))
										continue;
									if (!IsCoinPathObstacleFree (strikerReboundPoints [nCurPoint1], C, 0))
										continue;
									float minInitVel = MinRequiredInitVel (P, aCoins[targetBall].pos, finalTargetVel, friction);
									float preCollStrikeVelAlongCollAxis = PreCollStrikingVel (minInitVel, 0, targetBall);
									float preCollIncidentVel = CalcIncidentVelFromProjection (preCollStrikeVelAlongCollAxis, CP, RC);
									float vpostR = MinRequiredInitVel (C, strikerReboundPoints[nCurPoint1], preCollIncidentVel, friction);
									Vector2f vpostRVec = RC.UnitVector ().mul (vpostR);
									Vector2f vpostRVecCollAxis = strikerReboundNormals [nCurPoint1].mul (vpostRVec.Dot (strikerReboundNormals [nCurPoint1]));
									Vector2f vpreRVec = vpostRVec.sub (vpostRVecCollAxis).add (vpostRVecCollAxis.div (-eCush));
									
									// Reflects the cue ball's path at the cushion, as for the object ball above, and
									// turns the side angle into english: the cross product (about
									// -1 to 1) times -102 shifts the tip offset from centre 128 to
									// roughly 26..230.
									autoPlayPoints [autoPlayPointCount++] = strikerReboundPoints [nCurPoint1];
									MinRequiredInitVel (strikerReboundPoints [nCurPoint1], B, vpreRVec.Length (), friction);
									baselinePos = B;
									strokeVector = strikerReboundPoints[nCurPoint1].sub(baselinePos).UnitVector().mul(maxCuePower * maxCueTipOffset);
									autoPlayPoints[autoPlayPointCount++] = B;
									float f1 = strokeVector.UnitVector ().Cross (strikerReboundNormals [nCurPoint1]);
									int eng = (int)(f1 * -102);
									setCueTipImpactOffset (eng + 128, 128, false);
									break passes;
								}
							}
							else
							{
								Vector2f S2 = S1.Clone ();
								Vector2f CP = P.sub(C).UnitVector ();
								Vector2f CPNormal = CP.UnitNormal ();
								// The 27 entries give 13 pairs through integer division; each pair
								// is a set-back along CP followed by a shift along CPNormal.
								int offsets[] =
									{
										20, 0,
										20, -10,
										20, 10,
										40, 0,
										40, -10,
										40, 10,
										10, 40,
										30, 60,
										0, 60,
										-20, 60,
										20, 60,
										-40, 60,
										40, 12,
										0,
									};
									
								// with the cue ball in hand, try several positions set back along CP
								// and shifted along CPNormal; otherwise only its current position
								int pairs = (aCoins [0].eActive == Coin.Status.RePosition) ? offsets.length / 2 : 1;
								for (int curPair = 0; curPair < pairs; ++curPair)
								{
									// With ball in hand, each try sets the cue ball back
									// offsets[curPair * 2] along CP and shifts it sideways by
									// offsets[curPair * 2 + 1]. For example, try 3 uses a set-back
									// of 40 and no shift.
									if (aCoins [0].eActive == Coin.Status.RePosition)
									{
										S2 = C.sub(CP.mul(offsets[curPair * 2]));
										S2.addInPlace(CPNormal.mul(offsets[curPair * 2 + 1]));
										S2 = GetBaseLinePosition(S2);
									}
									Vector2f S2C = C.sub(S2).UnitVector();
									float S2CdotCP = S2C.Dot (CP);
									if (!ignorePockets && !(S2CdotCP >= cosGamma))
										continue;
									int k;
									// The spot is rejected if any active object ball lies within
									// 2r of it or the path to C is blocked.
									for (k = 1; k < MAXCOINS; ++k)
									{
										if (aCoins[k].eActive != Coin.Status.Active)
											continue;
										if (S2.sub(aCoins [k].pos).Length2 () < dee2)
											break;
									}
									if (k != MAXCOINS || !IsCoinPathObstacleFree(S2, C, 0)) 
										continue;
									float minInitVel = MinRequiredInitVel (P, aCoins[targetBall].pos, finalTargetVel, friction);
									float preCollStrikeVelAlongCollAxis = PreCollStrikingVel (minInitVel, 0, targetBall);
									float preCollIncidentVel = CalcIncidentVelFromProjection (preCollStrikeVelAlongCollAxis, CP, S2C);
									float initStrikerVel = MinRequiredInitVel (C, S2, preCollIncidentVel, friction);
									baselinePos = S2;

									autoPlayPointCount++;

									autoPlayPoints[autoPlayPointCount++] = S2;
									// A count of 3 means a direct pot with no bank or combination,
									// played at a fixed 0.75 of full power with tip offset (128,
									// 32). With ball in hand the shot is centred at 0.65;
									// otherwise the computed cue speed is scaled by 1/0.16.
									if (autoPlayPointCount == 3)
									{
										strokeVector = S2C.mul(maxCuePower * maxCueTipOffset * 0.75f);
										setCueTipImpactOffset (128, 32, false);
									}
									else if (aCoins [0].eActive == Coin.Status.RePosition)
									{
										strokeVector = S2C.mul(maxCuePower * maxCueTipOffset * 0.65f);
										setCueTipImpactOffset (128, 128, false);
									}
									else
									{
										strokeVector =  S2C.mul (initStrikerVel / ((autoPlayerBlindStroke) ? 0.10f : 0.16f));
										setCueTipImpactOffset (128, 100, false);
									}
									break passes;
								}
							}
						}
						while (useObjectBallWallRebound && !useIntermediateBall);
					}
					++i;
				}
				// Escalates after each failed pass. Direct shots run at 20° then 40°, followed by
				// banking the object ball and then banking the cue ball. All of this repeats at
				// 75°, then comes a pass with pockets ignored and a blind stroke. If nothing
				// works, search restarts with a blind stroke from the head spot.
				if (angOfIncidence < angOfIncidenceMax)
				{
					angOfIncidence += 20;
				}
				else if (!useCueBallWallRebound && !useObjectBallWallRebound && !ignorePockets)
				{
					useObjectBallWallRebound = true;
					angOfIncidence = angOfIncidenceMin;
				}
				else if (!useCueBallWallRebound)
				{
					useCueBallWallRebound = true;
					useObjectBallWallRebound = false;
					angOfIncidence = angOfIncidenceMin;
				}
				else if (angOfIncidence < 75)
				{
					useCueBallWallRebound = useObjectBallWallRebound = false;
					angOfIncidence = angOfIncidenceMax = angOfIncidenceMin = 75;
				}
				else if (!ignorePockets)
				{
					ignorePockets = true;
					useCueBallWallRebound = useObjectBallWallRebound = false;
					angOfIncidence = angOfIncidenceMax = angOfIncidenceMin = 75;
				}
				else if (!autoPlayerBlindStroke)
				{
					autoPlayerBlindStroke = true;
					useCueBallWallRebound = useObjectBallWallRebound = false;
					angOfIncidence = angOfIncidenceMin = 20;
				}
				else
				{
					continue search;
				}
			}
			break;
		}
		
		// limit the stroke length
		if (strokeVector.Length2 () > 40000)
		{
			float len2 = 40000;
			strokeVector = strokeVector.UnitVector ().mul (Utils.sqrtf (len2));
		}
		positionAndStroke[0] = baselinePos;
		positionAndStroke[1] = strokeVector;
		return true;
	}
}
