/*
 * Adds UK-style 8-ball rules on top of the regular 8-ball board. ArrangeForOpeningShot racks the
 * fifteen balls in a fixed order. Two draw paths map each ball onto a 16-row texture atlas, and
 * one of them adds a cube-map reflection on a second texture unit. AnalyzeStrokeOutcome judges
 * each finished stroke for fouls, break fairness, group assignment (tableOpen), frame winner and
 * who shoots next. The twoVisits flag carries a pending extra visit across turns and is saved and
 * loaded with the game.
 */
package com.norvero.Carrom3DFull;

import android.opengl.Matrix;

import com.norvero.Carrom3DFull.Settings.Settings;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class PoolUK8Ball extends PoolRegular8Ball
{	
	/**
	 * Set by a timeout, an unfair break or any foul in open play; cleared by ResetGame and when
	 * AnalyzeStrokeOutcome consumes it on a clean stroke that pots nothing.
	 */
	boolean twoVisits = false;
	
	PoolUK8Ball() {
		super();
		// gameName also appears in every player's score line built by GetPlayerScore.
		gameName = "회전";
		showBaulk = true;
	}

	String 
	GetGameSvrBoardType()
	{
		return GetGameSvrBoardType("Pool8BallUKV9");
	}

	boolean 
	ResetGame(boolean bClearPoints, boolean alternateBreaking)
	{
		// Cleared before the base reset so a new frame never inherits a pending extra visit.
		twoVisits = false;
		return super.ResetGame(bClearPoints, alternateBreaking);
	}
	
	/**
	 * Does nothing: the rack order comes from the fixed table in ArrangeForOpeningShot, so any
	 * supplied rack string has no effect.
	 */
	void 
	SyncRackConfig(String ignore)
	{
	}

	public void
	ArrangeForOpeningShot()
	{
		rackConfig = "_NOTUSED_";
		
		// AnalyzeStrokeOutcome applies break rules while breakingShot is set, and clears both
		// flags after the stroke unless it re-racked.
		bOpeningShot = breakingShot = true;
		
		float x0 = footSpot.x;
		float ballGap = PoolBall.radius + coinGap; // 간 사이
		// Touching balls in a triangle sit ballGap*sqrt(3) apart along x between rows, while
		// neighbours within a row are 2*ballGap apart in y; with ballGap 1, rows are 1.732 apart.
		float rowSpacing = ballGap * Utils.sqrtf(3.0f);
		int idx = 0;
		// Ball numbers in rack-slot order, row by row from the apex: 9; 10, 1; 2, 8, 11; and so
		// on.
		int ballPos [] = {9, 10, 1, 2, 8, 11, 12, 3, 13, 4, 5, 14, 6, 7, 15};
		
		// cue ball on the head spot
		this.aCoins[0].pos.x = headSpot.x; 
		this.aCoins[0].pos.y = 0.0f;
	
		// rack the object balls in a triangle starting at the foot spot
		int i, j;
		for (i = 0; i < 5; i++) {
			for (j = 0; j <= i; j++) {
				// y = ballGap*(2j - i) centres row i on y = 0; for i = 2 this gives -2g, 0, 2g, so
				// ball 8 at index 4 lands in the middle of the third row.
				this.aCoins[ballPos[idx++]].SetPos(x0 + i * rowSpacing, ballGap * (j * 2 - i));
			}
		}
		
		// Resets every ball, pocketed ones included: zero linear and angular velocity, active
		// status, board base height.
		for (i = 0; i < MAXCOINS; i++) {
			this.aCoins[i].ClearVel();
			this.aCoins[i].angVel.clear();
			this.aCoins[i].SetActive(Coin.Status.Active);
			this.aCoins[i].curBaseY = this.aCoins[i].boardBaseY;
		}
		
		// initial orientation of the 8 ball
		MatrixF tmpM1 = matrixFFactory.Fetch();
		// The 8 ball is rotated 135 degrees about z, then 90 degrees about y. The result is stored
		// in both float and fixed-point form because the draw code picks one by
		// Mesh.useFixedPointMeshes. Release(1) returns the single fetched matrix.
		Matrix.setIdentityM(tmpM1.f, 0);
		Matrix.rotateM(tmpM1.f, 0, 135, 0, 0, 1);		
		Matrix.rotateM(tmpM1.f, 0, 90, 0, 1, 0);
		System.arraycopy(tmpM1.f, 0, this.aCoins[8].curRotMatrix, 0, 16);
		FixedPointUtils.toFixed(this.aCoins[8].curRotMatrix, this.aCoins[8].curRotMatrixX, 0, 16);
		matrixFFactory.Release(1);
	}
		
	protected void
	DrawBallsCubeMapSimul()
	{
		float	us = 1.0f;
		// vs is one atlas row. Translate-then-scale maps u to 1 - u and v to row + v*vs, so
		// translating v by k*vs selects row k: 0 for the cue ball, 8 for the 8 ball, 1 for solids,
		// 3 for stripes.
		float	vs = 1.0f / 16.0f;
		
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		gl.glEnable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
		gl.glBindTexture(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, SkyBox.cubeMapTextureID);
		// Unit 1's cube-map colour is added (GL_ADD) on top of unit 0's ball texture.
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
		
		gl.glClientActiveTexture(GL10.GL_TEXTURE1);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		// setup client state for environment mapping on unit 1
		if (Settings.useVBOs && PoolBall.vboInfo != null)
		{
			// With VBOs, the last argument is the normals' byte offset within the bound buffer,
			// and the element buffer is bound for indexed drawing. The normals serve as
			// 3-component cube-map coordinates.
			gl11.glTexCoordPointer(3, 
                    Mesh.useFixedPointMeshes? GL10.GL_FIXED: GL10.GL_FLOAT, 0, PoolBall.vboInfo.offN());
			
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
		}	
		else 
		{
			// Without VBOs, the normals come from the mesh's client-side buffer, in the format
			// matching the mesh.
			if (Mesh.useFixedPointMeshes)
			{
		        gl.glTexCoordPointer(3, GL10.GL_FIXED, 0, PoolBall.mesh.normalsBufX);
			}
			else
			{
		        gl.glTexCoordPointer(3, GL10.GL_FLOAT, 0, PoolBall.mesh.normalsBuf);
			}
		}
		
		// The matrix mode stays GL_TEXTURE across unit switches, so each load or transform hits
		// the texture matrix of whichever unit is active.
		gl.glMatrixMode(GL10.GL_TEXTURE);
		
		// cue ball
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		if (Mesh.useFixedPointMeshes)
		{
			// Unit 1's texture matrix is the ball's rotation, which transforms the normals used to
			// look up the cube map.
			gl.glLoadMatrixx(this.aCoins[0].curRotMatrixX, 0);
		}
		else
		{
			gl.glLoadMatrixf(this.aCoins[0].curRotMatrix, 0);
		}
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glLoadIdentity();
		gl.glTranslatef(us, 0 * vs, 0);
		// Outside training mode, the cue ball samples only a quarter of row 0's height.
		gl.glScalef(-us, Settings.trainingCueBall?vs:(vs / 4), 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		this.aCoins[0].Render(gl, false, true);
		
		// 8 ball
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		if (Mesh.useFixedPointMeshes)
		{
			gl.glLoadMatrixx(this.aCoins[8].curRotMatrixX, 0);
		}
		else
		{
			gl.glLoadMatrixf(this.aCoins[8].curRotMatrix, 0);
		}
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glLoadIdentity();
		gl.glTranslatef(us, 8 * vs, 0);
		gl.glScalef(-us, vs, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		this.aCoins[8].Render(gl, false, true);
		
		// solids
		gl.glMatrixMode(GL10.GL_TEXTURE);
		// All solids share one unit-0 transform set once, so inside the loop only unit 1's matrix
		// changes per ball.
		gl.glLoadIdentity();
		gl.glTranslatef(us, vs, 0);
		gl.glScalef(-us / 8, vs, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		for (int i = 1; i < 8; i++)
		{
			gl.glMatrixMode(GL10.GL_TEXTURE);

			if (Mesh.useFixedPointMeshes)
	        {
				gl.glLoadMatrixx(this.aCoins[i].curRotMatrixX, 0);
	        }
	        else
	        {
	        	gl.glLoadMatrixf(this.aCoins[i].curRotMatrix, 0);
	        }

			// Render runs in modelview mode, so each iteration switches to the texture matrix and
			// back.
			gl.glMatrixMode(GL10.GL_MODELVIEW);
            this.aCoins[i].Render(gl, false, true);
        }
		
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		
		gl.glMatrixMode(GL10.GL_TEXTURE); 
		gl.glLoadIdentity();
		gl.glTranslatef(us, 3 * vs, 0);
		// -us/8 maps u to 1 - u/8, squeezing the ball into the last eighth of the row, 7/8..1.
		gl.glScalef(-us / 8, vs, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		gl.glActiveTexture(GL10.GL_TEXTURE1);
        for (int i = 9; i < MAXCOINS; i++)
        {
	        gl.glMatrixMode(GL10.GL_TEXTURE); 

	        if (Mesh.useFixedPointMeshes)
	        {
				gl.glLoadMatrixx(this.aCoins[i].curRotMatrixX, 0);
	        }
	        else
	        {
	        	gl.glLoadMatrixf(this.aCoins[i].curRotMatrix, 0);
	        }

	        gl.glMatrixMode(GL10.GL_MODELVIEW);
            this.aCoins[i].Render(gl, false, true);
        }

		// Teardown runs on unit 1 first, then returns both the active and the client-active unit
		// to 0 so later draws use unit 0 alone.
		gl.glActiveTexture(GL10.GL_TEXTURE1);		
		// disable the array on unit 1
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glDisable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
		
		gl.glActiveTexture(GL10.GL_TEXTURE0);
    	
		gl.glClientActiveTexture(GL10.GL_TEXTURE0);
	}
	
	@Override
	void
	ApplyBallTextureTransform(int i)
	{
		float	us = 1.0f;
		float	vs = 1.0f / 16.0f;
		
		// Acts on whichever matrix is current, so the caller must have selected GL_TEXTURE. Uses
		// the same atlas rows as DrawBalls.
		gl.glLoadIdentity();
		
		if (i == 8)
		{
			gl.glTranslatef(us, 8 * vs, 0);
			gl.glScalef(-us, vs, 1.0f);
		}
		else
		{
			if (i < 8)
			{
				gl.glTranslatef(us, vs, 0);
				gl.glScalef(-us / 8, vs, 1.0f);
			}
			else
			{
				gl.glTranslatef(us, 3 * vs, 0);
				gl.glScalef(-us / 8, vs, 1.0f);
			}
		}
	}
	
	protected void
	DrawBalls()
	{
		float	us = 1.0f;
		float	vs = 1.0f / 16.0f;
		
		// Same atlas mapping as the cube-map path, without the reflection unit; the texture matrix
		// is set once per ball group.
		gl.glMatrixMode(GL10.GL_TEXTURE); 
		gl.glLoadIdentity();
		gl.glTranslatef(us, 0 * vs, 0);
		gl.glScalef(-us, Settings.trainingCueBall?vs:(vs / 4), 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
        this.aCoins[0].Render(gl, false, true);
        
		gl.glMatrixMode(GL10.GL_TEXTURE); 
		gl.glLoadIdentity();
		gl.glTranslatef(us, 8 * vs, 0);
		gl.glScalef(-us, vs, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
        this.aCoins[8].Render(gl, false, true);

		gl.glMatrixMode(GL10.GL_TEXTURE); 
		gl.glLoadIdentity();
		gl.glTranslatef(us, vs, 0);
		gl.glScalef(-us / 8, vs, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

        for (int i = 1; i < 8; i++)
        {
            this.aCoins[i].Render(gl, false, true);
        }

		gl.glMatrixMode(GL10.GL_TEXTURE); 
		gl.glLoadIdentity();
		gl.glTranslatef(us, 3 * vs, 0);
		gl.glScalef(-us / 8, vs, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

        for (int i = 9; i < MAXCOINS; i++)
        {
            this.aCoins[i].Render(gl, false, true);
        }
	}
		
	void
	AnalyzeStrokeOutcome()
	{
		// A replay restores the saved coin array and exits the replay without judging any rules.
		if (bSMReplay)
		{
			bSMReplay = false;
			CopyCoinArray(aCoinsCopy, this.aCoins, MAXCOINS);
			SetState(ReplayExitState);
			return;
		}
		
		// A timeout passes the turn with the cue ball set for repositioning. Ball in hand is given
		// only if the timed-out shot was a break, and twoVisits is set for the opponent.
		if (shotTimedOut)
		{
			StringBuilder sb = new StringBuilder("Failed to execute shot in allotted time.\n");
			String playerName = GetPlayerName(nCurPlayer);
			
			if (playerName == "사람")
			{
				sb.append("You have forfeited your turn.");
			}
			else
			{
				sb.append(playerName + " forfeits turn.");
			}
			SetStatusMsg(sb.toString(), 1);
			
			this.aCoins[0].SetActive(Coin.Status.RePosition);
			ballInHand = breakingShot? 1: 0;
			twoVisits = true;
			
			AssignNextPlayer(false);

			return;
		}
		
		GameBoard.GameState nextState = GameBoard.GameState.eContinueBoard;
		
		if (bOpeningShot && nNumBreakShots > 0)
		{
			nNumBreakShots--;
		}
		
		boolean bCueBallSunk = this.aCoins[0].eActive == Coin.Status.InPocket;
		boolean ball8Pocketed = this.aCoins[8].eActive == Coin.Status.InPocket;

		boolean bPlayAgain = false;
		// A re-rack keeps the break flags for the break that is taken again.
		boolean reracked = false;
		StringBuilder 
		sb = new StringBuilder();
		
		int	lowestActiveBall = -1;
		int lowestPottedBall = -1;
		int	activeBallCount = 0;
		int	activeSolidBallCount = 0;
		int activeStripedBallCount = 0;
		int pottedBallCount = 0;

		boolean foul = false;
		
		int pointsSolid = 0;
		int pointsStriped = 0;

		// Tallies run only when a ball was hit; otherwise all counts stay 0 and both lowest
		// indices stay -1. The loop runs upward, so "lowest" is the smallest ball number. Ball 8
		// counts toward the totals but toward neither group.
		if (firstCollIdx != -1)
		{
			for (int i = 1; i < MAXCOINS; i++)
			{
				if (this.aCoins[i].eActive == Coin.Status.Active)
				{
					if (lowestActiveBall == -1)	
					{
						lowestActiveBall = i;
					}
					activeBallCount++;
					if (i < 8)
					{
						activeSolidBallCount++;
					}
					else if (i > 8)
					{
						activeStripedBallCount++;
					}
				}

				if (this.aCoins[i].eActive == Coin.Status.InPocket)
				{
					if (lowestPottedBall == -1)
					{
						lowestPottedBall = i;
					}
					pottedBallCount++;
					if (i < 8)
					{
						pointsSolid++;
					}
					else if (i > 8)
					{
						pointsStriped++;
					}
				}
			}
		}
		
		boolean eightFirstHitA;
		boolean eightFirstHitB;
		boolean wrongFirstHitA;
		boolean wrongFirstHitB;
		boolean wrongFirstHitC;
		boolean wrongFirstHitD;
		boolean pottedWrongGroupA;		
		boolean pottedWrongGroupB;		
		
		if (bCueBallSunk)
		{
			foul = true;
			sb.append("반칙:요행수\n");
		}
		
		if (firstCollIdx == -1)
		{
			foul = true;
			sb.append("공치기반칙\n");
		}
		
		if (breakingShot)
		{
			if (ball8Pocketed)
			{
				// pocketing the 8-ball on a break is not a foul;
				// the balls are re-racked and the break is taken again.
				
				foul = false;
				// Replacing the builder drops earlier messages, and foul is cleared, so a sunk cue
				// ball on this break is not penalised; the table is re-racked and the same player
				// breaks again with ball in hand.
				sb = new StringBuilder();
				sb.append("8번넣음\n");
				ArrangeForOpeningShot();
				reracked = true;
				this.aCoins[0].SetActive(Coin.Status.RePosition);
				ballInHand = 1;
				bPlayAgain = true;
			}
			else
			{
				boolean fairBreak = true;

				if (lowestPottedBall == -1)
				{	
					int n = 0;
					// Clears bits 0 and 31; with bit 31 clear the value is non-negative, so the
					// arithmetic shift reaches zero. Example: 0b10110110 has bits 1, 2, 4, 5 and 7
					// set, so n reaches 4 at bit 5 and the break is fair.
					wallCollBits &= 0x7FFFFFFE;
					while (wallCollBits != 0)
					{
						if ((wallCollBits & 1) != 0)
						{
							n++;
							if (n >= 4)
							{
								break;
							}
						}
						wallCollBits >>= 1;
					}
					if (n < 4)
					{
						fairBreak = false;
						foul = true;
						sb.append("공치기반칙\n");						
					}
				}
				else
				{
					if (!foul)
					{
						// On a clean potting break, the lowest potted ball assigns groups.
						// tableOpen 1 gives player 0 solids (1-7) and player 1 stripes; tableOpen
						// 2 is the reverse. Example: player 1 pots ball 3 as the lowest, giving
						// tableOpen = 2.
						bPlayAgain = true;
						if (tableOpen == 0)
						{
							if (	(nCurPlayer == 0 && lowestPottedBall <= 7)
								 || (nCurPlayer == 1 && lowestPottedBall >= 9))
							{		
								tableOpen = 1;
							}
							else if (	(nCurPlayer == 1 && lowestPottedBall <= 7)
									 || (nCurPlayer == 0 && lowestPottedBall >= 9))
							{
								tableOpen = 2;
							}
						}
					}
				}
				
				if (!fairBreak)
				{
					// An unfair break re-racks with ball in hand and an extra visit. bPlayAgain
					// stays false, so the opponent takes the new break.
					ArrangeForOpeningShot();
					reracked = true;
					this.aCoins[0].SetActive(Coin.Status.RePosition);
					ballInHand = 1;
					twoVisits = true;
				}
			}
		}
		else
		{
			// A foul when the first ball contacted belongs to the opponent's group; for example, A
			// is player 1 on stripes hitting a solid first.
			wrongFirstHitA = tableOpen == 1 && nCurPlayer == 1 && firstCollIdx <= 7;
			wrongFirstHitB = tableOpen == 1 && nCurPlayer == 0 && firstCollIdx >= 9;
			wrongFirstHitC = tableOpen == 2 && nCurPlayer == 1 && firstCollIdx >= 9;
			wrongFirstHitD = tableOpen == 2 && nCurPlayer == 0 && firstCollIdx <= 7;
			
			// Hitting the 8 first is a foul only while the shooter's own group still has balls on
			// the table.
			eightFirstHitA = tableOpen == 1 && firstCollIdx == 8 && ((nCurPlayer == 0 && activeSolidBallCount > 0) || (nCurPlayer == 1 && activeStripedBallCount > 0));
			eightFirstHitB = tableOpen == 2 && firstCollIdx == 8 && ((nCurPlayer == 1 && activeSolidBallCount > 0) || (nCurPlayer == 0 && activeStripedBallCount > 0));
			
			if (wrongFirstHitA || wrongFirstHitB || wrongFirstHitC || wrongFirstHitD || eightFirstHitA || eightFirstHitB)
			{
				foul = true;
				sb.append("반칙:첫공어김\n");
			}
			
			// Nothing potted and no cushion bit set (bit 31 ignored) is a foul.
			if (lowestPottedBall == -1 && (wallCollBits & 0x7FFFFFFF) == 0)
			{
				foul = true;
				sb.append("");
			}
			
			// Potting any ball of the opponent's group is a foul.
			pottedWrongGroupA = tableOpen == 1 && ((nCurPlayer == 1 && pointsSolid > 0) || (nCurPlayer == 0 && pointsStriped > 0));
			pottedWrongGroupB = tableOpen == 2 && ((nCurPlayer == 0 && pointsSolid > 0) || (nCurPlayer == 1 && pointsStriped > 0));
			
			if (pottedWrongGroupA || pottedWrongGroupB)
			{
				foul = true;
				sb.append("반칙:첫공어김\n");
			}
			
			if (foul)
			{
				twoVisits = true;
			}
			
			int winner = -1;
			
			if (ball8Pocketed)
			{
				// Reused here to mean the shooter's own group still has balls on the table.
				// pottedBallCount includes the 8, so a count above 1 means another ball dropped on
				// the same stroke. Any foul, including a sunk cue ball, hands the frame to the
				// opponent.
				pottedWrongGroupA = tableOpen == 1 && ((nCurPlayer == 0 && activeSolidBallCount > 0) || (nCurPlayer == 1 && activeStripedBallCount > 0));
				pottedWrongGroupB = tableOpen == 2 && ((nCurPlayer == 1 && activeSolidBallCount > 0) || (nCurPlayer == 0 && activeStripedBallCount > 0));
				
				if (tableOpen == 0 || pottedWrongGroupA || pottedWrongGroupB || pottedBallCount > 1)
				{
					foul = true;
					sb.append("반칙:8번넣음\n");
				}
				
				if (foul)
				{
					winner = 1 - nCurPlayer;
				}	
				else
				{
					winner = nCurPlayer;
				}
				
			}
			
			if (winner != -1)
			{
				// The winner's team gains a frame and the board ends instead of continuing.
				Team team = arrTeams[arrPlayers[winner].nTeamIdx];
				team.framesWon = team.framesWon + 1;
				nextState = GameBoard.GameState.eBoardOver;
				String playerName = GetPlayerName(winner);
				
				if (playerName == "사람")
				{
					sb.append("이김 !!\n");
				}
				else
				{
					sb.append(playerName + " 이김\n");
				}
			}	
			else if (lowestPottedBall != -1)
			{
				// Groups are assigned the same way as on a potting break.
				if (!foul)
				{
					bPlayAgain = true;
					if (tableOpen == 0)
					{
						if (	(nCurPlayer == 0 && lowestPottedBall <= 7)
							 || (nCurPlayer == 1 && lowestPottedBall >= 9))
						{		
							tableOpen = 1;
						}
						else if (	(nCurPlayer == 1 && lowestPottedBall <= 7)
								 || (nCurPlayer == 0 && lowestPottedBall >= 9))
						{
							tableOpen = 2;
						}
					}
				}
			}
		}
		
		if (sb.length() > 0)
		{
			// Drops the trailing newline; the second argument is 1 for a foul.
			SetStatusMsg(sb.substring(0, sb.length() - 1), foul ? 1 : 0);
		}
		
		if (nextState == GameBoard.GameState.eContinueBoard)
		{
			// Every foul path leaves bPlayAgain false, so the turn passes; ball in hand follows
			// only a sunk cue ball outside the break.
			if (foul)
			{
				if (!breakingShot)
				{
					if (bCueBallSunk)
					{
						// foul (not breaking shot), so the opposite team gets 'loose' shot
						this.aCoins[0].SetActive(Coin.Status.RePosition);
						ballInHand = 1;
					}
				}
			}
			else
			{
				if (lowestPottedBall != -1)
				{
					bPlayAgain = true;
				}
				else if (twoVisits)
				{
					// A clean miss while an extra visit is pending keeps the turn only if groups
					// are unassigned or the shooter's group still has balls; the flag is consumed
					// either way.
					pottedWrongGroupA = tableOpen == 1 && ((nCurPlayer == 0 && activeSolidBallCount > 0) || (nCurPlayer == 1 && activeStripedBallCount > 0));
					pottedWrongGroupB = tableOpen == 2 && ((nCurPlayer == 1 && activeSolidBallCount > 0) || (nCurPlayer == 0 && activeStripedBallCount > 0));

					if (tableOpen == 0 || pottedWrongGroupA || pottedWrongGroupB)
					{
						String playerName = GetPlayerName(nCurPlayer);
						
						if (playerName == "사람")
						{	
							SetStatusMsg("사람", 0);
						}
						else
						{
							SetStatusMsg(playerName + " ", 0);
						}
						bPlayAgain = true;
					}
					
					twoVisits = false;
				}
			}
		}
		
		// Break flags survive only when this stroke rebuilt the rack.
		bOpeningShot = reracked;
		breakingShot = reracked;
		
		ClearPocketedCoins();

		// A foul scores -1. Otherwise the shooter earns the count of their own group's balls
		// potted; for example, player 0 with tableOpen 1 potting balls 2 and 5 gets 2. With groups
		// unassigned the score is 0.
		int cashPts = foul ? -1 : 0;
		
		if (!foul)
		{
			if ((tableOpen == 1 && nCurPlayer == 0) || (tableOpen == 2 && nCurPlayer == 1))
			{
				cashPts += pointsSolid;
			}
			else if ((tableOpen == 2 && nCurPlayer == 0) || (tableOpen == 1 && nCurPlayer == 1))
			{
				cashPts += pointsStriped;
			}
		}
		
		UpdateCashValue(cashPts);
			
		if (nextState == GameBoard.GameState.eContinueBoard)
		{
			AssignNextPlayer(bPlayAgain);
		}
		else
		{
			SetState(nextState);
		}
	}
						
	protected void
	UpdateScorePanel()
	{
		// Only the current player gets an icon. With groups assigned, the two players get
		// different images, swapped between tableOpen 1 and 2; unassigned, both share the default.
		int img1 = R.drawable.pool_yr,
			img2 = img1;
		
		if (tableOpen == 1)
		{
			img1 = R.drawable.snkr_ylw;
			img2 = R.drawable.snkr_red;
		}
		else if (tableOpen == 2)
		{
			img1 = R.drawable.snkr_red;
			img2 = R.drawable.snkr_ylw;
		}
				
		SetScorePanelText(GetPlayerScore(0), GetPlayerScore(1), nCurPlayer == 0 ? 
		img1 : -1, nCurPlayer == 1 ? img2 : -1);
	}
	
	protected String
	GetPlayerScore(int i)
	{
		StringBuilder sb = new StringBuilder();
		
		String playerNameStr = GetPlayerName(i);
		int l = playerNameStr.length();
		
		// Names longer than 12 characters are cut to their first 12.
		if (l > 12)
		{
			sb.append(playerNameStr.substring(0, 12));
		}
		else
		{
			sb.append(playerNameStr);
		}
		
		sb.append("\n");
		
		// Player 1's line puts frames before gameName, mirroring player 0's layout.
		if (i == 1)
		{
			sb.append(arrTeams[i].framesWon).append("  ").append(gameName);
		}
		else
		{
			sb.append(gameName).append("  ").append(arrTeams[i].framesWon);
		}
		
		AppendCashValueToScore(sb, i);
		
		return sb.toString();
	}

	protected void
	SaveGameExtra(ByteBuffer bb) {
		super.SaveGameExtra(bb);
		// Written after the base data as 1 or 0; LoadGameExtra must read in the same order, and
		// any value other than 1 loads as false.
		bb.putInt(twoVisits? 1: 0);
	}
	
	protected void
	LoadGameExtra(ByteBuffer bb) throws Exception {
		super.LoadGameExtra(bb);
		twoVisits = (1 == bb.getInt());
	}
}
