package com.norvero.Carrom3DFull;
import android.view.MotionEvent;

import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.GameServer.GameServerClient;
import com.norvero.Carrom3DFull.Settings.Settings;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

abstract public class GameBoard {
	private static int[] $SWITCH_TABLE$com$kb$Carrom3DFull$GameSelection$GameSelection$BoardType;
	private static int[] $SWITCH_TABLE$com$kb$Carrom3DFull$Settings$Settings$CollisionVector;
	static Mesh cueMesh = GeneralCueGeometry.CreateMesh();
	protected static GameServerClient gsvrClient = null;

	enum GameState { eInitializeBoard, eAssignNextPlayer, eArrangeForOpeningShot, ePositionStriker, eShootStriker, eBeginStroke,
		eStrokeStarted, eStrokeFinished, eContinueBoard, eBoardOver, eNextBoard, eGameOver, eNextGame,
		eReplayMode, ePositionCoin, eMarshalCoin, eAwaitingUserInput, eUpdateScores, eNetworkPlayerActive,
		eAutoPlayQuery, eAutoPlayDisplayPoints, eAutoPlayBegin, eAutoPlayDoneComputing, eAutoPlayDoneMarshaling, eAutoPlayAnimateStroke, eAutoPlayFailed,
		eBoardOverResumed };
	
	protected GL10 gl = null;
	protected GL11 gl11 = null;

	public Carrom3DRenderer renderer;
	public Player[] arrPlayers = new Player[6];
	public Team[] arrTeams = new Team[3];
	protected int nCurPlayer = -1;
	boolean bSMReplay = false;

	public class Player
	{
		String sName;
		boolean bComputer = false;
		int[] nCoinsArray = new int[24];
		int nCoinCnt = 0;
		int nCoinIdx = -1;
		int nTeamIdx = -1;
		Vector2f StrikerPt1 = new Vector2f();
		Vector2f StrikerPt2 = new Vector2f();
		
		Vector2f CoinRackPos = new Vector2f();
		Vector2f CoinRackIncr = new Vector2f();
		
		int nSkillLevel = -1;
		
		public Player()
		{
		}
	};
	
	enum QUEEN_STATUS { NOTPOCKETED, POCKETED, NEEDSCOVER };
	public class Team
	{
		public int nTotalPoints = 0;
		public int nCurPoints = 0;
		public int[] nCoinsArray = new int[24];
		public int nCoinCnt = 0;
		public QUEEN_STATUS eQueenPocketed;
		public boolean bOwnCoinPocketed = false;

		public Vector2f CoinRackPos = new Vector2f();
		public Vector2f CoinRackIncr = new Vector2f();

		public int framesWon = 0;
		public int foulCount = 0;
		public int inGameCash = 0; // accrued cash value
		
		public Team() { Reset(); }
		
		/**
		 * A plain reset keeps nTotalPoints and framesWon; only Reset(true) clears them.
		 */
		public void Reset() { Reset(false); }
		private void Reset(boolean bClearPoints) {
			if (bClearPoints)
				nTotalPoints = framesWon = 0;
			nCurPoints = nCoinCnt = 0;
			eQueenPocketed = QUEEN_STATUS.NOTPOCKETED;
			bOwnCoinPocketed = false;
			foulCount = 0;
			inGameCash = 0;
		}
	};

	public class Wall
	{
		public Vector2f Pt1, Pt2;
		public Vector2f uNormal; // unit vector normal to the wall
		
		public int collisionPattern;
		public int collisionPatternPt1, collisionPatternPt2;
	};
	abstract void RenderBorder(boolean bInteractivePlay);

	public class MarshalInfo
	{
		public Vector2f posDest = new Vector2f();
		public int idx;
		public Coin.Status exitCoinStatus;
	};
		
	void UpdateCashValue(int points) {
		UpdateCashValue(points, false, false);
	}
	void UpdateCashValue(int points, boolean bSelfAbandoned, boolean bOpponentAbandoned) {
		// Cash never changes during replay. Outside PoolDrill it also stays unchanged when playing
		// against oneself.
		if (bSMReplay || !(GameSelection.boardType == GameSelection.BoardType.PoolDrill || GameSelection.opponent != GameSelection.Opponent.Self))
			return;

		boolean bUpdate = false; int delta = 0;
		if (bSelfAbandoned) {
			// this player abandoned the game:
			// forfeit his positive in-game cash plus 100
			if (gsvrClient != null && gsvrClient.myPlayerID >= 0) {
				int inGameCash = arrTeams[arrPlayers[gsvrClient.myPlayerID].nTeamIdx].inGameCash;
				// The abandoner loses 100 plus any positive in-game cash. With 40 cash, delta is
				// -140; with negative cash, delta is just -100. The team's inGameCash is left as
				// is.
				delta = inGameCash >= 0 ? -100 - inGameCash : -100;
				bUpdate = true;
			}
		}
		else if (bOpponentAbandoned) {
			if (gsvrClient != null && gsvrClient.myPlayerID >= 0) {
				// 1-myPlayerID picks the opponent, so this path relies on two players with IDs 0
				// and 1.
				int inGameCash = arrTeams[arrPlayers[1-gsvrClient.myPlayerID].nTeamIdx].inGameCash;
				delta = inGameCash >= 0 ? 100 + inGameCash : 100;
				arrTeams[arrPlayers[gsvrClient.myPlayerID].nTeamIdx].inGameCash += delta;
				bUpdate = true;
			}
		}
		else {
			delta = points;
			// Case numbers come from the switch table, not directly from the enum ordinals. For
			// example, 2 points under case 2 give a delta of 30.
			switch ($SWITCH_TABLE$com$kb$Carrom3DFull$Settings$Settings$CollisionVector()[lastShotAimingLine.ordinal()]) {
				case 1: delta *= 45; break;
				case 2: delta *= 15; break;
				case 3: delta *= 3; break;
				default: break;
			}
			// Team cash changes for every shot, but the stored per-board cash changes only when
			// isSelfPlayer() holds.
			arrTeams[arrPlayers[nCurPlayer].nTeamIdx].inGameCash += delta;
			bUpdate = isSelfPlayer();
		}
		if (bUpdate)
			switch ($SWITCH_TABLE$com$kb$Carrom3DFull$GameSelection$GameSelection$BoardType()[GameSelection.boardType.ordinal()]) {
				case 1: GameSelection.cashSquareCarrom += delta; break;
				case 2: GameSelection.cashHexCarrom += delta; break;
				case 3: GameSelection.cashRoundCarrom += delta; break;
				case 4: GameSelection.cashCrokinole += delta; break;
				case 5: GameSelection.cashPoolUS8 += delta; break;
				case 6: GameSelection.cashPoolUS9 += delta; break;
				case 7: GameSelection.cashPoolUK8 += delta; break;
				case 8: GameSelection.cashSnooker += delta; break;
				case 9: GameSelection.cashSnooker6 += delta; break;
				case 10: GameSelection.cashSnooker10 += delta; break;
				case 11: GameSelection.cashPoolDrill += delta; break;
				case 12: GameSelection.cashPoolStraight += delta; break;
				default: break;
			}
	} 

	abstract void InitializeWalls();
		
	public class Quad
	{
		public Mesh mesh = null;
		
		public Quad(float fExtX, float fExtY, float fExtZ) {
			CreateMesh(fExtX, fExtY, fExtZ);
		}
		
		private void CreateMesh(float fExtX, float fExtY, float fExtZ)
		{
			// typical vertices of a quad
			float[] verticesBuf = { -1.0f, 0.0f, -1.0f,  	// top left     (V2) 
					-1.0f, 0.0f,  1.0f, 	// bottom left  (V4)
					 1.0f, 0.0f,  1.0f, 	// bottom right (V3)
					 1.0f, 0.0f, -1.0f 	// top right    (V1)
			};

			float[] normalBuf = {   0.0f, 1.0f, 1.0f,
					0.0f, 1.0f, 1.0f,
					0.0f, 1.0f, 1.0f,
					0.0f, 1.0f, 1.0f
			};

			float[] textureBuf = { 0.0f, 1.0f,
					1.0f, 1.0f,
					1.0f, 0.0f,
					0.0f, 0.0f,
			};

			// two triangles: { 0, 1, 2 } and { 3, 0, 2 }
			short[] facesBuf = new short[6];
			facesBuf[1] = 1;
			facesBuf[2] = 2;
			facesBuf[3] = 3;
			facesBuf[5] = 2;
			
			// store the above information in the mesh
			mesh = Mesh.Construct(verticesBuf, normalBuf, textureBuf, null, facesBuf);
			mesh.ScaleMesh(fExtX, fExtY, fExtZ);
		}
		
		public void Render(GL10 gl, int nTextureID, boolean bUseNormals)
		{
			// Blending and the normal array are switched back off before returning, so later draws
			// see neither.
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			// A texture ID of 0 keeps whatever texture is already bound.
			if (nTextureID != 0)
				gl.glBindTexture(GL10.GL_TEXTURE_2D, nTextureID);
			// Resets the colour to opaque white so a tint left by earlier draws does not carry
			// over.
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

			// set the vertex pointers and draw them
			if (bUseNormals)
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			if (Mesh.useFixedPointMeshes) {
				gl.glVertexPointer(3, GL10.GL_FIXED, 0, mesh.verticesBufX);
				if (bUseNormals) gl.glNormalPointer(GL10.GL_FIXED, 0, mesh.normalsBufX);
				gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, mesh.texCoordsBufX);
				gl.glDrawElements(GL10.GL_TRIANGLES, mesh.numFaces * 3,
						GL10.GL_UNSIGNED_SHORT, mesh.facesBuf);
			} else {
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.verticesBuf);
				if (bUseNormals) gl.glNormalPointer(GL10.GL_FLOAT, 0, mesh.normalsBuf);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.texCoordsBuf);
				gl.glDrawElements(GL10.GL_TRIANGLES, mesh.numFaces * 3,
						GL10.GL_UNSIGNED_SHORT, mesh.facesBuf);
			}
			if (bUseNormals)
				gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glDisable(GL10.GL_BLEND);
		}
		
		public void TranslateMesh(float fX, float fY, float fZ) {
			if (mesh != null)
				mesh.TranslateMesh(fX, fY, fZ);
		}

		public void RotateMesh(float fAngle, Vector3f rotAxis) {
			if (mesh != null)
				mesh.RotateMesh(fAngle, rotAxis);
		}
		
	};

	public class Quad2D
	{
		public Mesh mesh = null;
		
		public Quad2D()	{
			// typical vertices of a quad
			float[] verticesBuf = { -1.0f, 1.0f, 0.0f, 
					-1.0f, -1.0f, 0.0f, 
					 1.0f, 1.0f, 0.0f, 
					 1.0f, -1.0f, 0.0f
			};

			float[] textureBuf = { 0.0f, 0.0f,
					0.0f, 1.0f,
					1.0f, 0.0f,
					1.0f, 1.0f,
			};
			
			// store the above information in the mesh
			mesh = Mesh.Construct(verticesBuf, null, textureBuf, null, null);
		}
		
		public void Render(GL10 gl, int nTextureID)
		{
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			if (nTextureID != 0)
				gl.glBindTexture(GL10.GL_TEXTURE_2D, nTextureID);

			// set the vertex pointers and draw them
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.verticesBuf);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.texCoordsBuf);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glDisable(GL10.GL_BLEND);
		}
	};

	class HUDObject
	{
		public float xpos, ypos, width, height;
		public float[] verts = new float[8];
		public float[] texCoords = new float[8];

		public HUDObject()
		{
		}

		// corner with the smallest coordinates
		public void SetPosBottomUp(float x, float y, float w, float h)
		{
			xpos = x; ypos = y;
			width = w; height = h;
			// The vertex order (bottom-left, bottom-right, top-left, top-right) matches a triangle
			// strip.
			verts[0] = xpos; verts[1] = ypos;
			verts[2] = xpos + width; verts[3] = ypos;
			verts[4] = xpos; verts[5] = ypos + height;
			verts[6] = xpos + width; verts[7] = ypos + height;
		}
		/**
		 * Texture y is measured from the top, so the bottom vertices take y + h. For example, x=0,
		 * y=0.25, w=0.5, h=0.25 puts the bottom edge at v=0.5 and the top edge at v=0.25.
		 */
		public void SetTexCoordsTopDown(float x, float y, float w, float h)
		{
			texCoords[0] = x; texCoords[1] = y + h;
			texCoords[2] = x + w; texCoords[3] = y + h;
			texCoords[4] = x; texCoords[5] = y;
			texCoords[6] = x + w; texCoords[7] = y;
		}
	}

	abstract void InitVBOs();
	abstract void UpdateBoardSkin();
	abstract void RotateBoardSkin();
	abstract void DrawCoins(boolean bSelectableCoins);

	protected VBOInfo[] vboInfoArr = new VBOInfo[4];

	void InitBoardVBOs(Mesh meshBoard, Mesh meshBorder) {
		vboInfoArr[0] = VBOInfo.CreateVBOInfo(gl11, meshBoard);
		vboInfoArr[1] = VBOInfo.CreateVBOInfo(gl11, meshBorder);
		// Slot 2 holds the static cueMesh shared by all boards.
		vboInfoArr[2] = VBOInfo.CreateVBOInfo(gl11, cueMesh);
	}

	void UninitVBOs() {
		// Without a GL11 context the array is left untouched.
		if (gl11 != null) {
			for (int i = 0; i < vboInfoArr.length; i++) {
				if (vboInfoArr[i] != null)
					vboInfoArr[i].UninitVBOs(gl11);
				vboInfoArr[i] = null;
			}
		}
	}

	enum DPADState { eUnknown, ePositionStriker, ePositionCoin, eShootStriker, eBeginStroke };
	
	public enum QueenStatus { QUEEN_ACTIVE, QUEEN_NEEDSCOVER, QUEEN_COVERED, QUEEN_TAKEN }
	
	public class OptimumView { public float rotX, rotY, eyeZ; }
	abstract void initOptimumView(int nOptimumViewIdx);
	void ChooseDisplayView() {
		if (renderer != null)
			renderer.DisplayOptimumView();
	}
	boolean isSelfPlayer() {
		return GameSelection.opponent == GameSelection.Opponent.Self || GetPlayerName(nCurPlayer) == "사람";
	}

	abstract void DropCoin(boolean bTouchInput, float fScrPosX, float fScrPosY);
	
	abstract void CreateCoins();
	abstract void CheckCoinWallCollision(int coinIdx);
	abstract void ResolveCoinWallCollision();

	void SyncRackConfig(String sRackConfig) {}
	abstract void UpdateCoinPositions(int nCoinToPlay);
	
	enum DisplayMode { SHOOTONLY, NORMAL, CUESPIN, CUETILT, NONE };
	
	abstract boolean PickCoin(Vector3f camPos, Vector3f pickVector, float fScrPosX);
	abstract void MoveCoin(MotionEvent event, Vector3f camPos, Vector3f pickVector, float fWidth, float fHeight, Vector2fFactory screenOffsetDelta);
	
	abstract void RenderBoard();
	void Dummy() {}

	abstract boolean InitializeBoardDetails();
	abstract boolean InitializePlayers();

	abstract void ReinitCoinVBOs();
	abstract boolean CreateCoinTextures();
	
	abstract void AssignNextPlayer(boolean bDueToFoul);
	abstract String GetGameSvrBoardType();
	
	abstract boolean ComputeAutoplayerStroke(Vector2f[] arrPts);
	abstract Vector2f GetBaseLinePosition(Vector2f dst);
	abstract int GetReboundPoints(Vector2f vBase, Vector2f vStriker, Vector2f[] pPt, Vector2f[] pCoinPt, int nPts);
	
	protected Settings.CollisionVector lastShotAimingLine;
	/**
	 * Only the low three bits of nVec select the aiming line.
	 */
	void UpdateCalledObjects(int nVec) { lastShotAimingLine = Settings.CollisionVector.fromVec(nVec & 0x7); }
	protected int GetCalledObjects() { return lastShotAimingLine.getVec(); }

	/**
	 * Maps degrees onto 0..65535, where 65535 is 90 degrees. For example, 45 degrees gives 32767,
	 * which reads back as about 44.999 degrees.
	 */
	protected void setCueTiltF(float fIncr, boolean bStatic) { setCueTilt((int)(65535 * fIncr / 90), bStatic); }
	void LimitCueSpinForTilt(float fTilt) {}
	protected void setCueTilt(int rCueTilt, boolean bStatic) {
		// Out-of-range input wraps rather than clamps, so -1 becomes 65535, which is 90 degrees.
		rCueTilt &= 65535;
		// A non-static set moves the current tilt but leaves targetCueTilt unchanged.
		if (bStatic)
			targetCueTilt = rCueTilt;
		cueTilt = rCueTilt;
		fCueTilt = 90 * cueTilt / 65535.0f;
		cueTiltCos = Utils.cosf(Utils.DegToRad(fCueTilt));
		cueTiltSin = Utils.sinf(Utils.DegToRad(fCueTilt));
	}
	protected int targetCueTilt;
	protected int cueTilt;
	protected float fCueTilt, cueTiltCos, cueTiltSin;
	// tilt in the high 16 bits, spin offsets in the low 16 bits
	protected int getCueSpinAndTilt() { return (cueTilt<<16) + (cueTipAB&65535); }
	protected void setCueSpinAndTilt(int cueSpinAndTilt) {
		// The unsigned shift keeps a tilt with its top bit set from sign-extending into a negative
		// value.
		int rCueTilt = cueSpinAndTilt>>>16;
		cueTipAB = 65535 & cueSpinAndTilt;
		setCueTilt(rCueTilt, false);
		setCueTipImpactOffset((cueTipAB>>8)&0xff, cueTipAB&0xff, true);
	}

	float cueTipA, cueTipB, cueTipC;
	int cueTipAB;
	abstract void setCueTipImpactOffset(int rA, int rB, boolean bStatic);
	/**
	 * rA and rB arrive as bytes centred on 128, so after this shift they span -128..127. The
	 * offset is then held inside a circle of radius 102 (17*6). When it falls outside, only one
	 * axis is trimmed: B for a static set, A otherwise.
	 */
	protected void setCueTipImpactOffset(int rA, int rB, boolean bStatic, float coinRadius) {
		rA &= 255; rB &= 255;
		rA -= 128; rB -= 128;
		float prod = 17*6, prod_2 = prod*prod;
		// Worked example with raw rA=68 and rB=228, static set: the shifted values are -60 and
		// 100. 3600+10000=13600 exceeds 10404, so rB becomes (int)sqrt(10404-3600) = 82.
		if (rA*rA + rB*rB > prod_2) { // offset lies outside the allowed circle
			if (bStatic)
				rB = (rB<0?-1:1)*(int)(Utils.sqrtf(prod_2 - rA*rA)); // remove excess from the Y dimension
			else
				rA = (rA<0?-1:1)*(int)(Utils.sqrtf(prod_2 - rB*rB)); // remove excess from the X dimension
		}
		
		// Re-packs the clamped offset, with A in the high byte and B in the low byte, matching
		// what setCueSpinAndTilt unpacks.
		cueTipAB = ((rA + 128)<<8) + (rB + 128);
		cueTipA = rA*coinRadius/128; cueTipB = rB*coinRadius/128;
		// Limiting the offset to 102/128 of the radius keeps cueTipC, the depth on a sphere of
		// coinRadius, real and positive whenever the clamp leaves both axes within 102.
		cueTipC = Utils.sqrtf(coinRadius*coinRadius - cueTipA*cueTipA - cueTipB*cueTipB);
	}

	enum NetWaitState { UNKNOWN, WAIT_FOR_OPPONENT, OPPONENT_JOINED };
}
