package com.norvero.Carrom3DFull;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.Settings.Settings;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class GameBoard
{
		
	public class Team
	{
		public int nTotalPoints;
		public int nCurPoints;
		public int [] nCoinsArray;
		public int nCoinCnt;
		public boolean bOwnCoinPocketed;
		public QUEEN_STATUS eQueenPocketed;
		public Vector2f CoinRackPos;
		public Vector2f CoinRackIncr;
		public int framesWon;
		public int foulCount;
		public int inGameCash;
		public Team()
		{
			nTotalPoints = 0;
			nCoinsArray = new int [24];
			CoinRackPos = new Vector2f();
			CoinRackIncr = new Vector2f();

			// Reset() keeps nTotalPoints and framesWon; only Reset(true) clears them.
			Reset();
		}
		public void Reset()
		{
			Reset(false);
		}
		private void Reset(boolean bClearPoints)
		{
			if(bClearPoints)
			{
				nTotalPoints = 0;
				framesWon = 0;
			}
			nCurPoints = 0;
			nCoinCnt = 0;
			eQueenPocketed = QUEEN_STATUS.NOTPOCKETED;
			bOwnCoinPocketed = false;
			foulCount = 0;
			inGameCash = 0;
		}
	}
	// Game states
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
	}
	
	enum QUEEN_STATUS
	{
		NOTPOCKETED,
		POCKETED,
		NEEDSCOVER
	}
	public enum QueenStatus
	{
		QUEEN_ACTIVE,
		QUEEN_NEEDSCOVER,
		QUEEN_COVERED,
		QUEEN_TAKEN
	}
	
	public static boolean networkPlay = true;
	public static Handler alertHandler = null;
	
	protected GameState ReplayExitState;
	
	protected GL10 gl = null;
	protected GL11 gl11 = null;
	public Player[] arrPlayers = new Player[6];
	
	public Team[] arrTeams = new Team[3];
	public int nNumTeams  = 0;
	protected int nCurPlayer = -1;
	
	boolean bSMReplay = false;

	protected VBOInfo[] vboInfoArr = new VBOInfo[4];
	


	public int MAXCOINS = 0;

	public Coin[] aCoins = new Coin[24];
	public Coin[] aCoinsCopy = new Coin[24];
	public int [] aReposCoins = new int [24];
	public int nReposCnt = 0;
 

	
	public QueenStatus eQueenStatus = QueenStatus.QUEEN_ACTIVE;
	
	public int nNumBreakShots = 3;

	protected boolean teamsSwapped;
	public boolean bOpeningShot;
	long shotBeginTick;
	boolean shotTimedOut;

	
	///////////////////////////////
	// collision related
	protected int firstCollIdx;
	

	
	void AnalyzeStrokeOutcome()
	{
		if(bSMReplay)
		{
			// leaving replay: restore the saved coin layout
			bSMReplay = false;
			CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
			SetState(ReplayExitState);
		}
		else if(!shotTimedOut)
		{
			// While break shots remain, the opening shot earns another turn even if nothing is
			// pocketed, unless the striker is sunk.
			if(bOpeningShot && nNumBreakShots > 0)
			{
				nNumBreakShots--;
			}
			int cashPoints = 0;
			int n = 9;
			int idx = arrPlayers[nCurPlayer].nTeamIdx;
			boolean bStrikerSunk = (aCoins[0].eActive == Coin.Status.InPocket);
			boolean bPlayAgain = (!bStrikerSunk && bOpeningShot && nNumBreakShots > 0);
			boolean outstandingDuesReturned = false;
			// Team coins follow the striker (0) and queen (1) in blocks of n = 9. Unswapped, team
			// 0 scans 2..10 and team 1 scans 11..19. Swapped, k starts at 11 and steps by -9, so
			// team 0 scans 11..19 and team 1 scans 2..10.
			int coinIdxStart = (teamsSwapped ? n : 0) + 2;
			int coinIdxIncr = teamsSwapped ? -n : n;

			for(int j = 0, k = coinIdxStart; j < nNumTeams; j++, k += coinIdxIncr)
			{
				for(int i = 0; i < n; i++)
				{
					if(aCoins[i + k].eActive == Coin.Status.InPocket)
					{
						if(bStrikerSunk && idx == j)
						{
							aReposCoins[nReposCnt++] = i + k;
							aCoins[i + k].eActive = Coin.Status.PlaceOnBoard;
						}
						else
						{
							// A negative nCoinCnt is a count of outstanding dues. A pocketed coin
							// first raises the count toward zero and goes back on the board; only
							// a count above zero records the coin at slot nCoinCnt - 1.
							if(++arrTeams[j].nCoinCnt > 0)
							{
								arrTeams[j].nCoinsArray[arrTeams[j].nCoinCnt - 1] = i + k;
							}
							else
							{
								// coin settles an outstanding due and goes back on the board
								aReposCoins[nReposCnt++] = i + k;
								aCoins[i + k].eActive = Coin.Status.PlaceOnBoard;
								outstandingDuesReturned = true;
							}
							if(idx == j)
							{
								cashPoints++;
							}
						}
						bPlayAgain = bPlayAgain || idx == j;
						arrTeams[j].bOwnCoinPocketed = true;
					}
				}
			}

			if(bStrikerSunk)
			{
				// A foul overrides any cash earned on this stroke.
				cashPoints = -1;
				// && binds tighter than ||, so a pocketed queen always qualifies, while an
				// Inactive queen qualifies only when this team still needs to cover it.
				if(aCoins[1].eActive == Coin.Status.InPocket || aCoins[1].eActive == Coin.Status.Inactive
						&& arrTeams[idx].eQueenPocketed == QUEEN_STATUS.NEEDSCOVER)
				{
					AddToReposArray(1);
					aCoins[1].eActive = Coin.Status.PlaceOnBoard;
					arrTeams[idx].eQueenPocketed = QUEEN_STATUS.NOTPOCKETED;
					eQueenStatus = QueenStatus.QUEEN_ACTIVE;
				}
				// Striker penalty: the count drops by one. If it stays at or above zero, the last
				// recorded coin returns to the board; otherwise the team owes a due.
				if(--arrTeams[idx].nCoinCnt >= 0)
				{
					aReposCoins[nReposCnt++] = arrTeams[idx].nCoinsArray[arrTeams[idx].nCoinCnt];
					aCoins[arrTeams[idx].nCoinsArray[arrTeams[idx].nCoinCnt]].eActive = Coin.Status.PlaceOnBoard;
				}
				bOpeningShot = false;
				if(arrTeams[idx].nCoinCnt < 0)
				{
				}
				SetStatusMsg("\ubc18\uce59", 1);
			}
			else
			{
				// An Inactive queen with NEEDSCOVER was sunk on an earlier stroke. Without another
				// own coin this stroke it returns at a cost of one cash point; with one it is
				// covered.
				if(aCoins[1].eActive == Coin.Status.Inactive
						&& arrTeams[idx].eQueenPocketed == QUEEN_STATUS.NEEDSCOVER)
				{
					if(!bPlayAgain)
					{
						AddToReposArray(1);
						aCoins[1].eActive = Coin.Status.PlaceOnBoard;
						arrTeams[idx].eQueenPocketed = QUEEN_STATUS.NOTPOCKETED;
						eQueenStatus = QueenStatus.QUEEN_ACTIVE;
						SetStatusMsg("Queen was not covered !!\n\nReturning queen to board", 1);
						cashPoints--;
					}
					else
					{
						arrTeams[idx].eQueenPocketed = QUEEN_STATUS.POCKETED;
						eQueenStatus = QueenStatus.QUEEN_COVERED;
						SetStatusMsg("Queen taken !!", 0);
					}
				}
				if(aCoins[1].eActive == Coin.Status.InPocket)
				{
					// A newly sunk queen counts only after the team has pocketed an own coin and
					// has no dues. Pocketing in the same stroke covers it at once; otherwise it
					// needs cover and the turn continues.
					if(arrTeams[idx].bOwnCoinPocketed && arrTeams[idx].nCoinCnt >= 0)
					{
						arrTeams[idx].eQueenPocketed = bPlayAgain ? QUEEN_STATUS.POCKETED : QUEEN_STATUS.NEEDSCOVER;
						eQueenStatus = bPlayAgain ? QueenStatus.QUEEN_COVERED : QueenStatus.QUEEN_NEEDSCOVER;
						SetStatusMsg(bPlayAgain ? "Queen taken !!" : "Queen needs cover", 0);
						bPlayAgain = true;
						cashPoints++;
					}
					else
					{
						AddToReposArray(1);
						aCoins[1].eActive = Coin.Status.PlaceOnBoard;
						arrTeams[idx].eQueenPocketed = QUEEN_STATUS.NOTPOCKETED;
						eQueenStatus = QueenStatus.QUEEN_ACTIVE;
						SetStatusMsg(arrTeams[idx].nCoinCnt < 0
								? "Queen was sunk during an outstanding due and must return to board"
								: "\ubc18\uce59", 1);
						bPlayAgain = false;
						cashPoints--;
					}
				}
				if(outstandingDuesReturned)
				{
					SetStatusMsg("Returning outstanding due(s) to board", 0);
				}
			}
			ClearPocketedCoins();
			UpdateCashValue(cashPoints);
			if(UpdateScores() == GameState.eContinueBoard)
			{
				AssignNextPlayer(bPlayAgain);
				if(nReposCnt > 0)
				{
					// Set after AssignNextPlayer, so coin placement takes precedence over any
					// state that call sets whenever coins await repositioning.
					SetState(GameState.ePositionCoin);
				}
			}
		}
		else
		{
			StringBuilder msg = new StringBuilder("Failed to execute shot in allotted time.\n");
			String name = GetPlayerName(nCurPlayer);
			// Only a name equal to this literal gets the second-person message.
			if("\uc0ac\ub78c".equals(name))
			{
				msg.append("You have forfeited your turn.");
			}
			else
			{
				msg.append(name + " forfeits turn.");
			}
			SetStatusMsg(msg.toString(), 1);
			// A timed-out shot scores nothing; the striker is repositioned and the turn passes.
			aCoins[0].SetActive(Coin.Status.RePosition);
			AssignNextPlayer(false);
		}
	}

	protected void AppendCashValueToScore(StringBuilder sb, int i)
	{
		// Cash is shown only when the opponent is not Self.
		if(GameSelection.opponent != GameSelection.Opponent.Self)
		{
			sb.append("\n");
			if(i == 1)
			{
				sb.append(arrTeams[i].inGameCash).append("  \uc810\uc218");
			}
			else
			{
				sb.append("\uc810\uc218  ").append(arrTeams[i].inGameCash);
			}
		}
	}

	protected String GetPlayerScore(int i)
	{
		StringBuilder sb = new StringBuilder();
		String name = GetPlayerName(i);
		// Names are cut to 12 characters.
		if(name.length() > 12)
		{
			sb.append(name.substring(0, 12));
		}
		else
		{
			sb.append(name);
		}
		sb.append("\n");
		int cc = arrTeams[i].nCoinCnt;
		// negative coin count means outstanding dues
		if(i == 1)
		{
			// Team 1 shows each number before its label, other teams after it. Dues are shown as a
			// positive count.
			sb.append(cc < 0 ? -cc : cc).append(cc < 0 ? "  Dues" : "  Pkts").append("\n");
			sb.append(arrTeams[i].nTotalPoints).append("  \uc54c\uc218");
		}
		else
		{
			sb.append(cc < 0 ? "Dues  " : "Pkts  ").append(cc < 0 ? -cc : cc).append("\n");
			sb.append("\uc54c\uc218  ").append(arrTeams[i].nTotalPoints);
		}
		AppendCashValueToScore(sb, i);
		return sb.toString();
	}

	protected void UpdateScorePanel()
	{
		// -1 means no image; only the current player gets one, and its colour flips when the teams
		// are swapped.
		int img1 = (nCurPlayer == 0) ? (teamsSwapped ? R.drawable.carr_b : R.drawable.carr_w) : -1;
		int img2 = (nCurPlayer == 1) ? (teamsSwapped ? R.drawable.carr_w : R.drawable.carr_b) : -1;
		SetScorePanelText(GetPlayerScore(0), GetPlayerScore(1), img1, img2);
	}

	protected void SetScorePanelText(String s1, String s2, int img1, int img2)
	{
		Message msg = Message.obtain();
		// Nothing is sent while no handler is registered.
		if(msg != null && alertHandler != null)
		{
			try
			{
				msg.what = 5;
				msg.obj = new String[]{s1, s2};
				msg.arg1 = img1;
				msg.arg2 = img2;
				msg.setTarget(alertHandler);
				msg.sendToTarget();
			}
			catch(Exception e)
			{
			}
		}
	}

	protected float MinRequiredInitVel(Vector2f StartPos, Vector2f EndPos, float VFinal, float Deceleration)
	{
		// v0 = sqrt(vf^2 + 2ad). Example: vf 3, deceleration 2, distance 4 gives sqrt(9 + 16) = 5.
		return Utils.sqrtf(VFinal*VFinal + (2*Deceleration)*((EndPos.sub(StartPos)).Length()));
	}

	protected float PreCollStrikingVel(float VCollStriker, int StrikerIdx, int StruckIdx)
	{
		return (GetRevCollisionCoefArray(StrikerIdx, StruckIdx)[1])*VCollStriker;
	}
	protected float CalcIncidentVelFromProjection(float ProjCompVel, Vector2f ProjDir, Vector2f ContactDir)
	{
		// ContactDir and ProjDir must not be perpendicular; a zero dot product makes the float
		// division return infinity or NaN.
		return ((float)ProjCompVel)/(ContactDir.Dot(ProjDir));
	}

	protected Vector2f StrikingCoinPreCollContactPos(float StrikingCoinRadius, float StruckCoinRadius, Vector2f StrikingCoinPos, Vector2f StruckCoinPos)
	{
		Vector2f VRet;
		float d = StruckCoinPos.sub(StrikingCoinPos).Length();  
		VRet = StrikingCoinPos.add((((StruckCoinPos.sub(StrikingCoinPos)).UnitVector())).mul(d + StrikingCoinRadius + StruckCoinRadius));
		return VRet;
	}
	protected Vector2f GetReflectionAboutLine(Vector2f CoinPos, Vector2f LinePos, Vector2f UnitNormal)
	{
		// Keeps the part of CoinPos - LinePos along UnitNormal and negates the rest. Example:
		// LinePos (0,0), UnitNormal (1,0), CoinPos (2,3) gives (2,-3).
		Vector2f VC_LP = CoinPos.sub(LinePos);
		Vector2f VRet = CoinPos.add((((UnitNormal.mul(VC_LP.Dot(UnitNormal))).sub(VC_LP))).mul(2));
		return VRet;
	}

	// collision methods

	int LinesIntersect(Vector2f P1, Vector2f P2, Vector2f P3, Vector2f P4, Vector2f Outpt)
	{
		Vector2f P1P2 = P2.sub(P1);
		Vector2f P3P4 = P4.sub(P3);
		Vector2f P1P3 = P3.sub(P1);

		float denominator = P3P4.Cross(P1P2);
		if(denominator == 0)
		{
			return -1;     // lines are parellel
		}
		float ta = (P3P4.Cross(P1P3))/denominator;
		float tb = (P1P2.Cross(P1P3))/denominator;

		boolean aInBounds = false, bInBounds = false;
		if((ta >= 0) && (ta <= 1))
			aInBounds = true;
		if((tb >= 0) && (tb <= 1))
			bInBounds = true;
		// Outpt is written even when the point lies outside either segment. Return codes: -1
		// parallel, 0 inside both, 1 only the first, 2 only the second, 3 neither.
		P1.add(P1P2.mul(ta), Outpt);
		if(aInBounds && bInBounds) 
			return 0;
		else
		{
			// check other possibilities
			return (aInBounds) ? 1 : (bInBounds) ? 2 : 3;
		}
	}

	float GetRaySegmentShortestDist(Vector3f RayOrigin, Vector3f RayDirection, Vector3f SegRefPt, Vector3f SegDir, Vector3f	OutVector, Vector3fFactory mgr)
	{
		float	d = 0.0f;
		// create unit vector along segment
		Vector3f UnSegDir    = mgr.Fetch();
		Vector3f VCommonPerp = mgr.Fetch();
		Vector3f d1 = mgr.Fetch();        // vec dist1 from ray origin to line base
		Vector3f d2 = mgr.Fetch();
		SegDir.sub(UnSegDir, SegRefPt).NormalizeInPlace();        // unit segment direction

		UnSegDir.Cross(VCommonPerp, RayDirection);
		SegRefPt.sub(d1, RayOrigin);
		float VCommonPerpMag = VCommonPerp.Length();
		if(VCommonPerpMag == 0)
		{
			// Parallel case: this equals the perpendicular distance only when RayDirection is a
			// unit vector.
			d = d1.Cross(d2, RayDirection).Length();
			OutVector.CopyOf(SegRefPt);
		}
		else
		{
			VCommonPerp.mulInPlace(1/VCommonPerpMag);
			float CommonPerpDist = d1.Dot(VCommonPerp);         // d1 Dot perp_vec = dist from S1 to projection C
			RayOrigin.add(d2, VCommonPerp.mulInPlace(CommonPerpDist));        // get perp vec by multiplying it with cmn perp dist
			// t is solved from the x and y components alone.
			float t_num_part1 = (UnSegDir.y*SegRefPt.x - UnSegDir.x*SegRefPt.y);
			float t_num_part2 = (UnSegDir.y*d2.x - UnSegDir.x*d2.y);
			float t_denominator = UnSegDir.y*RayDirection.x - UnSegDir.x*RayDirection.y;
			float t = (t_num_part1 - t_num_part2)/t_denominator;
			d2.addInPlace(RayDirection.mul(d1, t)); // nearest pt on ray
			// outVector is closest point on ray to line
			OutVector.CopyOf(d2);
			d = (CommonPerpDist < 0) ? -CommonPerpDist : CommonPerpDist;
			d2.sub(d1, SegRefPt); // reuse d1 for vector from SegRefPt to new pt d2
			float vAlongRay = d1.Dot(UnSegDir);
			// A negative projection means the nearest point lies before SegRefPt, so the overhang
			// is added in quadrature.
			if(vAlongRay<0)
			{
				d = Utils.sqrtf(vAlongRay*vAlongRay + d*d);
			}
			else
			{
				SegDir.sub(d1, SegRefPt);   // vec along SegDir
				vAlongRay -= d1.Dot(UnSegDir); // vAlongRay - (vecAlongRay Dot SegDir) is the vector length along SegDir that lies outside the segment
				if(vAlongRay > 0)
				{
					d = Utils.sqrtf(vAlongRay*vAlongRay + d*d);
				}
			}
		}
		// release borrowed Vector3f
		mgr.Release(4);
		return d;
	}



	
	
	void RenderShadows()
	{
		// Shadows neither test nor write depth, so they never hide the coins drawn after them.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDepthMask(false);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Coin.coinShadowQuadMesh.verticesBuf);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, Coin.coinShadowQuadMesh.texCoordsBuf);
		gl.glEnable(GL10.GL_BLEND);
		// DST_COLOR, ZERO multiplies the framebuffer by the shadow texture, which can only darken
		// it.
		gl.glBlendFunc(GL10.GL_DST_COLOR , GL10.GL_ZERO);
		gl.glPushMatrix();

		// 65536 is 1.0 in 16.16 fixed point, matching shadowColF below.
		int shadowCol = 65536;
		if(Mesh.useFixedPointMeshes)
		{
			gl.glColor4x(shadowCol, shadowCol, shadowCol, shadowCol);
			gl.glMultMatrixx(SkyBox.squishMat0.i, 0);

			for(int i = 0; i<MAXCOINS; i++)
			{
				if((aCoins[i].eActive == Coin.Status.Active) || (aCoins[i].eActive == Coin.Status.RePosition))
				{
					gl.glPushMatrix();
					/*
					 * apply shadowOffset here
					 */
					gl.glTranslatex(FixedPointUtils.toFixed(aCoins[i].pos.x), FixedPointUtils.toFixed(aCoins[i].shadowOffset+4), FixedPointUtils.toFixed(aCoins[i].pos.y));

					// The shadow widens with distance from the centre: at x = 200 the scale is 1.5
					// times the radius.
					gl.glScalex(FixedPointUtils.toFixed(aCoins[i].GetRadius()*((Math.abs(aCoins[i].pos.x)/400)+1.0f)),
							0,   // Scaling shadow solely on the x-z axis
							FixedPointUtils.toFixed(aCoins[i].GetRadius()*((Math.abs(aCoins[i].pos.y)/400)+1.0f)));
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					gl.glPopMatrix();
				}
			}
		}
		else
		{
			float shadowColF = 1.0f;

			gl.glColor4f(shadowColF, shadowColF, shadowColF, shadowColF);
			gl.glMultMatrixf(SkyBox.squishMat0.f, 0);

			for(int i = 0; i<MAXCOINS; i++)
			{
				if((aCoins[i].eActive == Coin.Status.Active) || (aCoins[i].eActive == Coin.Status.RePosition))
				{
					gl.glPushMatrix();
					/*
					 * apply shadowOffset here
					 */
					gl.glTranslatef(aCoins[i].pos.x, aCoins[i].shadowOffset+4, aCoins[i].pos.y);

					gl.glScalef(aCoins[i].GetRadius()*((Math.abs(aCoins[i].pos.x)/400)+1.0f),
							0,   // Scaling shadow solely on the x-z axis
							aCoins[i].GetRadius()*((Math.abs(aCoins[i].pos.y)/400)+1.0f));
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					gl.glPopMatrix();
				}
			}
		}
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);
		gl.glDepthMask(true);
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}
	
	void RenderComponent(Mesh mesh, int VBOstartIdx, boolean hasTex, boolean useNormals)
	{
		boolean useVBOs = false;
		VBOInfo vboInfo = null;
		// VBOs are used only when an index is given, the setting is on and that slot is filled;
		// otherwise client-side buffers are used.
		if((VBOstartIdx != -1) && (Settings.useVBOs)
				&& (vboInfo = vboInfoArr[VBOstartIdx]) != null)
		{
			useVBOs = true;
		}

		if(Mesh.useFixedPointMeshes)
		{
			if(useVBOs)
			{
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboInfo.VBOs[0]);
				gl11.glVertexPointer(3, GL10.GL_FIXED, 0, vboInfo.offV());
				if(useNormals)
				{ 
					gl11.glNormalPointer(GL10.GL_FIXED, 0, vboInfo.offN());
				}
				if(hasTex)
				{
					gl11.glTexCoordPointer(2, GL10.GL_FIXED, 0, vboInfo.offT());
				}
			}
			else
			{
				gl.glVertexPointer(3, GL10.GL_FIXED, 0, mesh.verticesBufX);
				if(useNormals)
				{ 
					gl.glNormalPointer(GL10.GL_FIXED, 0, mesh.normalsBufX);
				}
				if(hasTex)
					gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, mesh.texCoordsBufX);
			}
		}
		else
		{   
			if(useVBOs)
			{
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboInfo.VBOs[0]);
				gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, vboInfo.offV());
				if(useNormals)
				{ 
					gl11.glNormalPointer(GL10.GL_FLOAT, 0, vboInfo.offN());
				}
				if(hasTex)
				{
					gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, vboInfo.offT());
				}
			}
			else
			{
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.verticesBuf);
				if(useNormals)
				{ 
					gl.glNormalPointer(GL10.GL_FLOAT, 0, mesh.normalsBuf);
				}
				if(hasTex)
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.texCoordsBuf);
			}
		}

		if (useVBOs)
		{
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, vboInfo.VBOs[0]);
			gl11.glDrawElements(GL10.GL_TRIANGLES, mesh.numFaces * 3, GL10.GL_UNSIGNED_SHORT, vboInfo.offF());
			// Unbinding keeps later client-array draws from reading their pointers as buffer
			// offsets.
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		}
		else
		{
			gl.glDrawElements(GL10.GL_TRIANGLES, mesh.numFaces * 3, GL10.GL_UNSIGNED_SHORT, mesh.facesBuf);
		}
	}
	//
	//	Intersection methods
	//
	// [PlaneNormal * (Origin + RayDirection * lambda) + PlaneNormal.D = 0]
	protected boolean GetRayPlaneIntersection(Vector3f Origin, Vector3f RayDirection, Vector3f PlaneNormal, float PlaneD, Vector3f IntersectPt)
	{
		boolean rval = false;

		float fNdotD = PlaneNormal.Dot(RayDirection);
		// Only rays heading against the normal can hit. Parallel or receding rays, and hits at or
		// behind the origin, return false and leave IntersectPt unchanged.
		if(fNdotD < 0.f)
		{
			float fNdotO = PlaneNormal.Dot(Origin);
			float fLambda = -((fNdotO + PlaneD)/fNdotD);
			if(fLambda > 0.0f)
			{
				IntersectPt.x = Origin.x + RayDirection.x * fLambda;
				IntersectPt.y = Origin.y + RayDirection.y * fLambda;
				IntersectPt.z = Origin.z + RayDirection.z * fLambda;

				rval = true;
			}
		}
		return rval;
	}

	void ResumeNextPlayer()
	{
		shotTimedOut = false;
		// Network play takes priority over the computer-player check.
		if(networkPlay)
		{
			SetState(GameState.eNetworkPlayerActive);
		}
		else if(arrPlayers[nCurPlayer].bComputer)
		{
			SetState(GameState.eAutoPlayBegin);
		}
		else
		{
			SetDefaultNextPlayerState();
		}
		firstCollIdx = -1;
	}
	void SetDefaultNextPlayerState()
	{
		SetState(GameState.ePositionStriker);
		// The shot timer starts when striker positioning begins.
		shotBeginTick = SystemClock.elapsedRealtime();
		shotTimedOut = false;
	}
	
	void DoOnExitStuff()
	{
		if(IsPlayingNetworkOpponent())
		{
			UpdateCashValue(0, true, false);
		}		
	}
}
