/*
 * Implements the carrom variant of the game board: it lays out a 20-coin set (striker 0, queen 1,
 * whites 2..10, blacks 11..19), loads board and coin textures and buffers, points the camera,
 * handles striker placement and cue dragging, draws the coins, board and cue, and computes
 * computer shots. Initialize builds the coin net, runs the base initialization, sets the team
 * racks and collision coefficients, then calls ResetGame, which arms three break shots and
 * arranges the opening layout. Touch input flows through PickCoin, MoveCoin and DropCoin, which
 * move between ePositionStriker and eShootStriker and mirror each change to gsvrClient in network
 * play. ComputeAutoplayerStroke leans on GetReboundPoints and IsCoinPathObstacleFree, which read
 * the pocket and wall geometry and the shared aCoins array.
 */
package com.norvero.Carrom3DFull;

import android.view.MotionEvent;

import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.Settings.Settings;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Abstract, so only a subclass is instantiated. The constructor fills walls with empty Wall
 * objects and pockets stays null here; wall end points, normals and pocket positions must be set
 * before GetReboundPoints or the autoplayer run, since both dereference them directly.
 */
public abstract class CarromBoard extends GameBoard {

	// Material properties for our Carrom board
	static MaterialProperties boardMaterial = new MaterialProperties (
			new float[] {0.227451f, 0.160784f, 0.129412f, 1.0f}, 
			new float[] {0.494118f, 0.345098f, 0.2f, 1.0f}, 
			new float[] {0.941177f, 0.941177f, 0.941177f, 1.0f},
			0.08f 
	);

	// Material properties for our Carrom board border
	static MaterialProperties borderMaterial = new MaterialProperties (
			new float[] {0.3f, 0.2f, 0.1f, 1.0f}, 
			new float[] {0.55f, 0.4f, 0.2f, 1.0f}, 
			new float[] {1.0f, 1.0f, 1.0f, 1.0f}, 
			0.12f 
			);

	// Coin net
	CoinNet coinNet = null;

	// Pocket coordinates
	Vector2f pockets[] = new Vector2f[6];

	// Board edge collision lines
	Wall walls[] = new Wall[6];

	// maximum distance from pocket center to the coin for which a coin 
	// can potentially fall into the pocket
	float fallOffPocketDist = 0.0f;

	public CarromBoard() {
		super();
		// All six slots are filled so that any index below NumPockets() reads a non-null Wall,
		// which GetReboundPoints relies on.
		for (int i = 0; i < 6; i++) 
			walls[i] = new Wall();
		// Set up placeholder textures for first time loading
		textureIDs[0] = textureIDs[1] = textureIDs[2] = 0;
		
		// Matches the layout built by CreateCoins: 1 striker + 1 queen + 9 white + 9 black = 20.
		// Every loop over coins in this class stops at MAXCOINS, and the coinBits bitmask in the
		// autoplayer needs each index to fit in an int (bit 19 at most).
		MAXCOINS = 20;
		// RenderBorder multiplies the cue pull-back by this factor to place strokePt; a pull-back
		// of 20 gives a stroke vector of length 28.
		maxCuePower = 1.4f;
	}

	// Assign base class coefficients after where board and striker size is known
	@Override
	public boolean Initialize (int nPlayers) {	
		// Create the coin net
		coinNet = new CoinNet();

		// If the base initialization fails, false is returned at once and the racks, circle radius
		// and collision coefficients stay unset; the coin net already exists at that point.
		if (!super.Initialize(nPlayers))
			return false;

		// One coin diameter d, so rack slots touch. Team 0's slots start at (5d, -170) and step by
		// -d along x, so slot k sits at x = 5d - k*d; team 1 mirrors this at (-5d, 170) with step
		// +d.
		float spacingIncr = CarromCoin.radius * 2.0f;

		// Intialize coin rack positions and increments for both teams
		arrTeams[0].CoinRackPos = new Vector2f (spacingIncr * 5, -170.0f);
		arrTeams[0].CoinRackIncr = new Vector2f (-spacingIncr, 0);
		arrTeams[1].CoinRackPos = new Vector2f (-spacingIncr * 5, 170.0f);
		arrTeams[1].CoinRackIncr = new Vector2f (spacingIncr, 0);
		
		// The autoplayer uses this radius plus the striker radius as the minimum distance it keeps
		// from a baseline end point when choosing a striker position.
		STRIKERCIRCLERADIUS = 8.0f;

		// Initialize the coefficients used to compute inter coin/striker collisions
		CalculateCollisionCoefs();

		// Both flags are true, so the first game starts with cleared points and the player switch
		// enabled.
		return ResetGame (true, true);
	}

	@Override
	protected void setCueTipImpactOffset (int x, int y, boolean aMajor) {
		// Only spherical coins take spin from the touch point. Flat coins ignore x and y: the A/B
		// offsets are zeroed and the impact height is fixed at the striker radius, so every cue
		// hit lands on the centre line.
		if (useSphericalCoins)
			setCueTipImpactOffset (x, y, aMajor, StrikerCoin.radius);
		else {
			cueTipAB = 0;
			cueTipB = 0.0f;
			cueTipA = 0.0f;
			cueTipC = StrikerCoin.radius;
		}
	}
	
	@Override
	protected boolean CreateBoardTextures() {
		// A zero resource ID skips that texture. The board goes into textureIDs slot 0, the border
		// into slot 1 and the second border into slot 5; the first failure returns false, and
		// later textures are then not created.
		if (boardTexResID != 0)
			if (!Texture2D.CreateTexture (gl, context, boardTexResID, textureIDs, 0, 2)) 
				return false;

		if (borderTexResID != 0)
			if (!Texture2D.CreateTexture (gl, context, borderTexResID, textureIDs, 1)) 
				return false;

		if (borderTexResID2 != 0)
			if (!Texture2D.CreateTexture (gl, context, borderTexResID2, textureIDs, 5)) 
				return false;

		return true;
	}

	@Override
	public boolean CreateCoinTextures() {
		// Earlier coin textures are released first, so switching between flat and spherical coins
		// does not keep the old image bound.
		CleanupCoinTextures();

		// Both modes load one image into slot 0 and set the count to 1. The return value of
		// CreateTexture is not checked, so this method returns true in both branches.
		if (useSphericalCoins) {
			Texture2D.CreateTexture (gl, context, R.drawable.crm_ball, Coin.coinTexIDs, 0);		
			Coin.coinTexCount = 1;
		} else {
			Texture2D.CreateTexture (gl, context, R.drawable.carromcoins_flat, Coin.coinTexIDs, 0);
			Coin.coinTexCount = 1;
		}
		return true;
	}

	void InitVBOs (Mesh meshBoard, Mesh meshBorder) {
		// Buffers are built only when the renderer supports them, the setting allows them and a
		// GL11 context exists; without them the coins keep client-side arrays, and DrawCoins takes
		// its VBO path only when vboInfo is non-null.
		if (renderer.supportsVBOs && Settings.useVBOs && gl11 != null) {
			InitBoardVBOs (meshBoard, meshBorder);
			CarromCoin.InitVBOs (gl11);
			StrikerCoin.InitVBOs (gl11);
		}
	}

	@Override
	void UninitVBOs () {
		// Coin buffers are freed before the base class frees the board buffers; with no GL11
		// context only the base cleanup runs.
		if (gl11 != null) {
			CarromCoin.UninitVBOs (gl11);
			StrikerCoin.UninitVBOs (gl11);
		}
		super.UninitVBOs();
	}

	@Override
	void ReinitCoinVBOs () {
		// The coin buffers are always freed before being rebuilt, and are rebuilt only if VBOs are
		// still supported and enabled, so turning the setting off leaves them freed. Board buffers
		// are not touched.
		if (gl11 != null) {
			CarromCoin.UninitVBOs (gl11);
			StrikerCoin.UninitVBOs (gl11);
			if (renderer.supportsVBOs && Settings.useVBOs) {
				CarromCoin.InitVBOs (gl11);
				StrikerCoin.InitVBOs (gl11);
			}
		}
	}

	protected float GetOpeningShotArrangementAngle () {
		// Starts at 15 degrees and turns by the seat: player 1 adds 180 in a two-player game and
		// 90 otherwise, player 2 adds 180, player 3 adds 270, and player 0 keeps 15. For example,
		// player 1 of four gets 105 degrees.
		float ang = 15f;
		switch (nCurPlayer) {
		case 1:
			ang += (nNumPlayers == 2) ? 180 : 90;
			break;
		case 2:
			ang += 180f;
			break;
		case 3:
			ang += 270f;
			break;
		}
		return ang;
	}

	@Override
	boolean ResetGame (boolean bClearPoints, boolean switchPlayers) {
		// The break counters and queen state are set before the base reset and are not passed to
		// it as arguments.
		nNumBreakShots = 3;
		eQueenStatus = QueenStatus.QUEEN_ACTIVE;
		nReposCnt = 0;
		nReposIdx = -1;

		boolean ret = super.ResetGame (bClearPoints, switchPlayers);

		// Computed after the base reset, so it uses whichever nCurPlayer the reset left in place.
		initOpeningShotAngle = GetOpeningShotArrangementAngle();
		ArrangeForOpeningShot();

		return ret;
	}

	@Override
	void AssignNextPlayer (boolean bContinuePlayer) {
		// The state changes first, so code that runs below already sees eAssignNextPlayer.
		SetState (GameState.eAssignNextPlayer);

		int nPlayerIdx = !bContinuePlayer ? GetNextPlayer () : nCurPlayer;
		nCurPlayer = nPlayerIdx;

		selfPlayer = isSelfPlayer();
		aCoins[0].eActive = Coin.Status.RePosition;

		// The striker goes to the midpoint of the player's baseline segment: ends (-100,-150) and
		// (100,-150) give (0,-150). It is marked RePosition so the player can still drag it.
		aCoins[0].pos.x = arrPlayers[nCurPlayer].StrikerPt1.x + 
		(arrPlayers[nCurPlayer].StrikerPt2.x - arrPlayers[nCurPlayer].StrikerPt1.x) / 2;
		aCoins[0].pos.y = arrPlayers[nCurPlayer].StrikerPt1.y + 
		(arrPlayers[nCurPlayer].StrikerPt2.y - arrPlayers[nCurPlayer].StrikerPt1.y) / 2;

		// On this board GetBaseLinePosition returns its argument unchanged, so the midpoint is
		// used as is.
		aCoins[0].pos = GetBaseLinePosition (aCoins[0].pos);

		// Cue aim, pull-back, pick flag, tilt and impact offset are reset so nothing from the
		// previous turn carries over.
		cueTarget.x = cueTarget.y = 0.0f;
		cueTipOffset = 0.0f;
		cuePicked = false;
		setCueTiltF (9.0f, true);
		setCueTipImpactOffset (128, 128, true);
		
		// The view is tuned per seat only in games against oneself.
		if (GameSelection.opponent == GameSelection.Opponent.Self)
			initOptimumView (nCurPlayer);

		// During the opening phase a status line with the player's name is shown, with an extra
		// suffix when one break shot is left; once nNumBreakShots reaches zero the opening phase
		// ends here and the message is cleared.
		if (bOpeningShot) {
			if (nNumBreakShots > 0) {
				String s = String.format (
					"\uc5f4\ub9b0\uac01",
					GetPlayerName (nCurPlayer), (nNumBreakShots == 1) ? " (Last try)" : "");
				SetStatusMsg (s, 0);
			} else {
				bOpeningShot = false;
				ClearStatusMsg ();
			}
		}
		
		// The turn resumes before the camera is chosen and the score panel is refreshed.
		ResumeNextPlayer();
		
		ChooseDisplayView ();
		
		UpdateScorePanel ();
	}

	@Override
	void ChooseDisplayView () {
		// selfPlayer is refreshed here because this method is also called outside
		// AssignNextPlayer.
		selfPlayer = isSelfPlayer ();
		
		if (birdsEyeView)
			ToBirdsEyeViewCam ();
		else {
			// Landscape uses a flatter, farther camera (25 degrees at 440) than portrait (40
			// degrees at 360).
			float tilt = isLandscape ? 25.0f : 40.0f;

			float dist2Src = isLandscape ? 
					440f : 360f;

			// The local player's camera sits behind the striker at camY1, looking from the cue
			// target toward it. Other players get a board overview from the centre at camY2, 50
			// units farther back, with the z offset flipped to -20 when the local network player's
			// ID is 1.
			if (selfPlayer)
				renderer.AnimateCameraTo (cueTarget.x, camY1, cueTarget.y, 
					aCoins[0].pos.x, camY1, aCoins[0].pos.y, dist2Src, tilt, true);
			else {
				float fMidX = 0.0f;

				renderer.AnimateCameraTo(fMidX, camY2, networkPlay && gsvrClient != null && 
						gsvrClient.virtualBoard != null && gsvrClient.myPlayerID == 1 ? -20.0f : 20.0f,
						fMidX, camY2, 0.0f, dist2Src + 50, tilt, true);
			}
		}
	}

	@Override
	void ToBirdsEyeViewCam () {
		float tilt = isLandscape	? 25.0f : 40.0f;

		float dist2Src = isLandscape ?
			440f : 360f;

		float fMidX = 0.0f;

		// Same framing as the overview used for other players, with a fixed z offset of 25 that
		// does not depend on the network seat.
		renderer.AnimateCameraTo(fMidX, camY2, 25.0f, fMidX, camY2, 0.0f, dist2Src + 50, tilt, true);
	}

	@Override
	void FromBirdsEyeViewCam () {
		float tilt = isLandscape ? 25.0f : 40.0f;

		float dist2Src = isLandscape ?
			440f : 360f;

		// Returns to the striker-following camera from ChooseDisplayView; the last argument here
		// is false, where ChooseDisplayView passes true.
		renderer.AnimateCameraTo (cueTarget.x, camY1, cueTarget.y,
				aCoins[0].pos.x, camY1, aCoins[0].pos.y, dist2Src, tilt, false);
	}

	@Override
	void RevertCueToReposition () {
		super.RevertCueToReposition ();
		// The status message replaces any earlier one in slot 0.
		SetStatusMsg ("\uc120\uc218\ubc14\uafb8\uae30", 0, false);
	}

	@Override
	boolean PickCoin (Vector3f rayOrigin, Vector3f rayDirection, float eyeZ) {
		// Picking is only possible while the striker is being placed or aimed.
		if (State != GameState.ePositionStriker && State != GameState.eShootStriker) 
			return false;

		// Cleared before the attempt so a pick from an earlier touch does not survive a miss.
		cuePicked = false;

		// While aiming, the ray is tested against the cue stick around the striker (coin 0); while
		// placing, against the game pieces.
		return (State == GameState.eShootStriker) ?
				TryPickCueStick (0, StrikerCoin.radius, eyeZ, rayOrigin, rayDirection) :
					TryPickGamePiece (rayOrigin, rayDirection, eyeZ);
	}

	@Override
	void MoveCoin (MotionEvent event, Vector3f rayOrigin, Vector3f rayDirection, 
			float dx, float dy, Vector2fFactory factoryV2F) {
		boolean valid = false;
		
		// Only drag moves count; down and up events are left to PickCoin and DropCoin.
		if ((State == GameState.ePositionStriker || State == GameState.eShootStriker)
				&& event.getAction() == MotionEvent.ACTION_MOVE){

			// Obtain the plane on which we should move the piece
			Vector3f planeNormal = renderer.vector3fFactoryUI.FetchInit (0, 1, 0);
			float D = -4.0f;
			
			// Two vectors are fetched from the UI factory here, and the Release(2) below must
			// return exactly those two.
			Vector3f P = renderer.vector3fFactoryUI.Fetch();

			// During the opening shot, dragging a picked non-striker piece rotates the whole
			// arrangement: each move adds twice the x distance since the last move, so a 3-unit
			// drag turns it by 6 degrees. angleStartX is then moved to the current point so the
			// next move adds only its own delta.
			if (bOpeningShot && nPickedCoin > 0) {
				if (GetRayPlaneIntersection(rayOrigin, rayDirection, planeNormal, D, P)) {
					initOpeningShotAngle += (P.x - angleStartX) * 2;
					
					if (networkPlay && gsvrClient != null)
						gsvrClient.ArrangeForOpeningShot (initOpeningShotAngle);

					ArrangeForOpeningShot ();
					angleStartX = P.x;
					bStroke = false;
				}
			} else if (nPickedCoin == 0 && State == GameState.ePositionStriker) {
				if (GetRayPlaneIntersection (rayOrigin, rayDirection, planeNormal, D, P)) {
					PositionStriker (P);
					valid = true;
				}
			} else if (cuePicked && State == GameState.eShootStriker) {
				valid = PrepareShootStriker(aCoins[0], StrikerCoin.radius, 
						dx, dy, rayOrigin, rayDirection);
			}
			renderer.vector3fFactoryUI.Release(2);
				
			// Only valid placements or cue drags are sent, and only when the client will take a
			// request; opening-layout rotations were already sent through ArrangeForOpeningShot
			// above.
			if (valid && networkPlay && gsvrClient != null && gsvrClient.okToSendRequest())
				gsvrClient.PositionAndShootStriker (aCoins[nPickedCoin].pos.x, 
						aCoins[nPickedCoin].pos.y,
						strokePt.x - aCoins[nPickedCoin].pos.x, 
						strokePt.y - aCoins[nPickedCoin].pos.y,
						initOpeningShotAngle, bStroke ? 1 : 0, getCueSpinAndTilt(), GetCalledObjects (), false);
		}
	}

	@Override
	void DropCoin (boolean isTap, float x, float y) {
		if (State == GameState.ePositionStriker || State == GameState.eShootStriker) {
			// The final opening angle is sent once more when the finger lifts.
			if (bOpeningShot && networkPlay && gsvrClient != null)
				gsvrClient.ArrangeForOpeningShot (initOpeningShotAngle);

			cuePicked = false;

			if (nPickedCoin == 0) {
				// A striker dropped on a legal spot is sent to the network peer, becomes active
				// and moves the game to the aiming state. For the local player, ballRepositioned
				// makes RenderBorder move the camera once to the new spot.
				if (State == GameState.ePositionStriker &&
				    IsStrikerPosValid ()) {

					if (networkPlay && gsvrClient != null)
						gsvrClient.PositionAndShootStriker (aCoins[nPickedCoin].pos.x, 
								aCoins[nPickedCoin].pos.y,
								strokePt.x - aCoins[nPickedCoin].pos.x,
								strokePt.y - aCoins[nPickedCoin].pos.y,
								initOpeningShotAngle, bStroke ? 1 : 0, 
							getCueSpinAndTilt(), GetCalledObjects (), false);

					SetState (GameState.eShootStriker);
					dpadState = DPADState.eShootStriker;

					aCoins[0].eActive = Coin.Status.Active;

					if (selfPlayer) ballRepositioned = true;
				} else if (bStroke && Settings.elasticShots) {
					SetState (GameState.eBeginStroke);
				}
			} else {
				// Dropping any other piece clears the pick and any stroke in progress.
				nStrokeCollCoin = -1;
				nPickedCoin = -1;
				bStroke = false;
			}
		}
	}

	@Override
	int GetReboundPoints (Vector2f P, Vector2f C, Vector2f pReboundPoints[], 
			Vector2f pReboundNormals[], int coinIdx) {
		Vector2f P1, P2, S;
		float D, E, F, G, K, L;
		int cnt = 0;

		// Walls are indexed by the pocket count: walls 0..3, or 0..5 on the hexagonal board.
		for (int i = 0; i < NumPockets (); i++) {
			// Each wall line is moved inward along its unit normal by the coin radius, giving the
			// line the coin centre touches at impact.
			P1 = walls [i].Pt1.add (walls [i].uNormal.mul (aCoins [coinIdx].GetRadius ()));
			P2 = walls [i].Pt2.add (walls [i].uNormal.mul (aCoins [coinIdx].GetRadius ()));
			S = P2.sub (P1).UnitVector ();

			// D is the component of C-to-P along the wall; E and F are signed distances of P and C
			// from the shifted line, whose signs tell which side each point lies on.
			D = P.sub (C).Dot (S);
			E = P.sub (P1).Cross (S);
			F = P1.sub (C).Cross (S);
			// If P and C are on the same side of the boundary line, there cannot be a rebound point
			if (E * F >= 0)
				continue;
			
			// K combines the two side distances with restitution e, so the computed impact point
			// depends on how much normal speed the wall returns rather than on a pure mirror
			// bounce.
			K = (e * F - E) / (e * D);
			G = P1.y * S.x - P1.x * S.y;

			// New vectors are created only for slots that pass the side test; a slot whose point
			// fails the range test below is reused by the next wall, because cnt is not advanced.
			pReboundPoints [cnt] = new Vector2f();
			pReboundNormals[cnt] = new Vector2f();

			pReboundPoints [cnt].x = (S.x * (G - C.y * S.x + C.x * S.y + (C.x * S.x + C.y * S.y) * K) - K * G * S.y) / K;
			pReboundPoints [cnt].y = (S.y * (G - C.y * S.x + C.x * S.y + (C.x * S.x + C.y * S.y) * K) + K * G * S.x) / K;
			pReboundNormals[cnt].x = walls [i].uNormal.x;
			pReboundNormals[cnt].y = walls [i].uNormal.y;
			
			// L is the impact point's position along the shifted wall from P1; it must lie
			// strictly between the two ends (0 < L and L squared below the squared length), so
			// hits past a corner are dropped. L > 0 is tested first because squaring would hide a
			// negative value.
			L = pReboundPoints [cnt].sub (P1).Dot (S);
			if (L > 0  && L * L < P2.sub (P1).Length2()) 
				cnt++;
		}

		return cnt;
	}

	@Override
	void CreateCoins () {
		// Clears any picked coin, since the coin objects are about to be replaced.
		nPickedCoin = -1;
		
		CarromCoin.InitStatics (networkPlay, useSphericalCoins);
		StrikerCoin.InitStatics (networkPlay, useSphericalCoins);
		
		// Coin buffers are rebuilt here so they match the coin shape that InitStatics has just
		// selected.
		if (Settings.useVBOs)
			ReinitCoinVBOs ();

		// Three parallel arrays share one layout: index 0 striker, 1 queen, 2..10 white, 11..19
		// black. DrawCoins, DrawBalls and the autoplayer's team offsets (2 or 11) all depend on
		// these ranges.
		aCoins[0] = new StrikerCoin (useSphericalCoins);
		aCoinsHistorical[0] = new StrikerCoin (useSphericalCoins);
		aCoinsCopy[0] = new StrikerCoin (useSphericalCoins);
		aCoins[1] = new CarromCoin (Coin.Type.Queen, useSphericalCoins);
		aCoinsHistorical[1] = new CarromCoin (Coin.Type.Queen, useSphericalCoins);
		aCoinsCopy[1] = new CarromCoin (Coin.Type.Queen, useSphericalCoins);

		int j = 2;
		for (int i = 0; i < 9; i++, j++) {
			aCoins[j] = new CarromCoin (Coin.Type.White, useSphericalCoins);
			aCoinsHistorical[j] = new CarromCoin (Coin.Type.White, useSphericalCoins);
			aCoinsCopy[j] = new CarromCoin (Coin.Type.White, useSphericalCoins);
		}

		for (int i = 0; i < 9; i++, j++) {
			aCoins[j] = new CarromCoin (Coin.Type.Black, useSphericalCoins);
			aCoinsHistorical[j] = new CarromCoin (Coin.Type.Black, useSphericalCoins);
			aCoinsCopy[j] = new CarromCoin (Coin.Type.Black, useSphericalCoins);
		}
	}

	@Override
	public void ApplyModifiedSettings () {
		// The coin style is switched only when the setting differs from the current style.
		if (useSphericalCoins != Settings.useSphericalCoins)
			ToggleSphericalCoins ();

		// Network games use a fixed restitution
		e = networkPlay ? 0.9f : Settings.restitution;

		// The coin statics are set again with the current network flag and coin style before the
		// base class applies its own settings.
		CarromCoin.InitStatics (networkPlay, useSphericalCoins);
		StrikerCoin.InitStatics (networkPlay, useSphericalCoins);

		super.ApplyModifiedSettings ();
	}

	@Override
	Vector2f GetBaseLinePosition (Vector2f p) {
		// Here the baseline imposes no snapping; every baseline point in the autoplayer still
		// passes through this method.
		return p;
	}

	// Checks if the path between coins at P1 and P2 is free of any obstacle
	boolean IsCoinPathObstacleFree (Vector2f P1, Vector2f P2, int coinIdx) {
		// Blind strokes skip the test altogether, so every path counts as clear.
		if (autoPlayerBlindStroke)
			return true;

		float rC = aCoins[coinIdx].GetRadius();
		float rO = CarromCoin.radius;

		// Three vectors are fetched here and the Release(3) below returns them; the loop leaves
		// only by break or normal exit, so the release always runs.
		Vector2f u = vector2fFactory.Fetch();
		Vector2f P1O = vector2fFactory.Fetch();
		Vector2f P2O = vector2fFactory.Fetch();
		
		P2.sub (P1, u);
		float lenP1P2 = u.Length();
		u.x /= lenP1P2; u.y /= lenP1P2;

		// A coin blocks the path when its centre is within rC + rO of the segment. The end-point
		// test uses that sum less 0.05 so coins just touching at the ends are allowed: with both
		// radii 10 the limit is 19.95, about 398 squared.
		float rcro = rC + rO;
		float rcro1 = rcro - 0.05f;
		float rcro2 = rcro1 * rcro1;
		float p1odotu;
		boolean ret = true;
		
		// Starts at 1, so the striker at index 0 is never counted as an obstacle; each other coin
		// from index 1 to MAXCOINS-1 except coinIdx is tested.
		for (int i = 1; i < MAXCOINS; i++) {
			if (i == coinIdx) continue; // ignore the moving coin itself
			aCoins[i].pos.sub (P1, P1O); aCoins[i].pos.sub (P2, P2O);
			if (P1O.Length2() < rcro2 || P2O.Length2() < rcro2) {
				ret = false;
				break;
			}
			
			// Coins whose projection falls outside the segment are left to the end-point test; for
			// example, with a segment of length 100, a coin projecting at 50 and 15 units to the
			// side blocks a path whose limit is 20.
			p1odotu = P1O.Dot (u);
			if (p1odotu < 0 || p1odotu > lenP1P2)
				continue;
			if (Math.abs (P1O.Cross (u)) <= rcro) {
				ret = false;
				break;
			}
		}
		
		vector2fFactory.Release(3);
		
		return ret;
	}

	// Computes the next autoplayer shot. Returns true on success
	@Override
	boolean ComputeAutoplayerStroke (Vector2f[] positionAndStroke) {
		// Works on copies of the player's baseline end points.
		Vector2f S1 = arrPlayers[nCurPlayer].StrikerPt1.Clone();
		Vector2f S2 = arrPlayers[nCurPlayer].StrikerPt2.Clone();
		
		// Nine coins per team. When the team's nCoinCnt equals 9 the method returns false and no
		// stroke is set.
		int n = 9;
		autoPlayPointCount = 0;
		autoPlayerBlindStroke = false;

		// Nothing to play for this team
		if (n == arrTeams[arrPlayers[nCurPlayer].nTeamIdx].nCoinCnt)
			return false;

		Vector2f P, P_R, P_I, C, C_I, S, B, RC, S1C, S2C, CP, BC;

		Vector2f[] reboundPoints = new Vector2f[6];
		Vector2f[] reboundNormals = new Vector2f[6];
		Vector2f[] strikerReboundPoints = new Vector2f[6];
		Vector2f[] strikerReboundNormals = new Vector2f[6];

		int pocketBits, coinBits;
		int targetCoin, targetCoin_I, nCurStep, nMaxSteps;
		int i, j, k;
		int nearCoinIdx, mostAcuteCoin;
		int nearestPocket, nCurPoint, numPoints, nCurPoint1, numPoints1;
		float mostAcuteVal;
		float distToPocket, distNearest2, finalTargetVel, distToFront, 
		finalTargetVel_R, finalTargetVel_I, dee2;
		float rndOff, sk, curSCDist2, minSCDist, initStrikerVel;
		float preCollIncidentVel, preCollStrikeVelAlongCollAxis, minInitVel;
		float vpost, vpostR, S1CdotCP, S2CdotCP;
		boolean bSecondHalfOfBaseline;

		Vector2f strokeVector = null;
		Vector2f baselinePos = null;

		int coinStartIdx;

		reboundLoop: while (true) {
			coinStartIdx = 2;

			// The first target index is 2 (whites) for team 0 and 11 (blacks) for team 1; when
			// teams are swapped this flips, giving 11 for team 0 and 2 for team 1.
			if (teamsSwapped)
				coinStartIdx += n - arrPlayers[nCurPlayer].nTeamIdx * n;
			else
				coinStartIdx += arrPlayers[nCurPlayer].nTeamIdx * n;

			// Target the queen instead of the team coins
			if ((n - arrTeams[arrPlayers[nCurPlayer].nTeamIdx].nCoinCnt <= 2) && 
					aCoins[1].eActive == Coin.Status.Active) {
				n = 1;
				coinStartIdx = 1;
			}

			// Opening shots and blind strokes skip the search: the striker sits a quarter of the
			// way from S1 to S2, so ends at x = -80 and 80 give x = -40, and it aims at the
			// nearest active coin of the group. If no coin is active, coin 2 is used.
			if (bOpeningShot ||
					autoPlayerBlindStroke) {
				// Move to a position that's one fourth of the striker's base length
				// on the baseline
				baselinePos = GetBaseLinePosition (S1.add (S2.sub (S1).mul (0.25f)));

				// Aim at the nearest active coin
				nearCoinIdx = 2;
				distNearest2 = 1000000.0f;
				j = coinStartIdx;
				for (i = 0; i < n; j++, i++) {
					if (aCoins[j].eActive == Coin.Status.Active) {
						distToFront = aCoins[j].pos.sub (baselinePos).Length2();
						if (distToFront < distNearest2) {
							nearCoinIdx = j;
							distNearest2 = distToFront;
						}
					}
				}

				// Scale the distance by a random factor between 1.2 and 2.2
				strokeVector = (aCoins[nearCoinIdx].pos.sub (baselinePos)).mul (1 + 0.2f + (float) Math.random ());

				// The target and the striker spot are recorded for display, in that order.
				autoPlayPoints[autoPlayPointCount++] = aCoins[nearCoinIdx].pos;
				autoPlayPoints[autoPlayPointCount++] = baselinePos;

				break reboundLoop;
			}			

			// The squared centre distance at which the striker and a coin touch; closer striker
			// spots are rejected.
			dee2 = StrikerCoin.radius + CarromCoin.radius;
			dee2 *= dee2;

			// For a given angle of incidence, we scan through every coin, then every pocket, then
			// the striker positions on the baseline. If nothing is found, intermediate coins,
			// coin wall rebounds and striker wall rebounds are tried in turn

			float angOfIncidence = 20.0f;
			float angOfIncidenceMin = 20.0f;
			float angOfIncidenceMax = 40.0f;

			boolean useIntermediateCoin = false;
			boolean useCoinWallRebound = false;
			boolean useStrikerWallRebound = false;

			// Each pass tries every active target coin against its pockets with the current
			// strategy and angle limit. The cosine limit is about 0.94 at 20 degrees, 0.77 at 40
			// and 0.5 at 60; a larger angle accepts sharper cuts.
			searchLoop: while (true) {
				float minCosineAng = Utils.cosf(Utils.DegToRad(angOfIncidence));

				j = coinStartIdx;
				for (i = 0; i < n; j++, i++) {
					if (aCoins[j].eActive == Coin.Status.Active) {
						// This bitmask records the pockets already tried for this coin.
						// NumPockets() is 4 (6 on the hexagonal board), so only bits 0..5 are used.
						pocketBits = 0;
						pocketLoop: while (true) {
							// Find the nearest pocket not yet tried for this coin
							autoPlayPointCount = 0;
							nearestPocket = -1;
							distNearest2 = 1e20f;

							// Picks the nearest untried pocket. The clear-path test is skipped in
							// coin-wall mode, where the coin reaches the pocket via a wall
							// instead.
							for (k = 0; k < NumPockets (); k++) {
								if ((1 << k & pocketBits) != 0)
									continue;

								distToPocket = pockets [k].sub (aCoins[j].pos).Length2();

								if (distToPocket < distNearest2 &&
										(useCoinWallRebound ||
										IsCoinPathObstacleFree (aCoins [j].pos, pockets[k], j))) {
									nearestPocket = k;
									distNearest2 = distToPocket;
								}
							}
							
							// There are no more pockets available
							if (nearestPocket == -1) 
								break pocketLoop;

							// Mark this pocket so as not to query it any longer
							pocketBits |= (1 << nearestPocket);

							P = pockets [nearestPocket].Clone ();

							// Arrival speed at the pocket, between 4 and 7.
							finalTargetVel = 4 + 3 * (float) Math.random ();
							targetCoin = j;

							// Introduce some stochastics into the aiming process
							if (Settings.eAPSkillLevel != Settings.APSkill.AP_FLAWLESS) {
								sk = Settings.eAPSkillLevel.getSkillF();
								rndOff = 1 + 10 * sk * (float) Math.random ();

								if (((int) (100 * rndOff) & 1) == 0)
									P.x += rndOff;
								else
									P.y += rndOff;
								finalTargetVel += ((5 - (int) (Math.random () * 10))) * finalTargetVel / 5;
							}

							// Slot 0 always holds the pocket point.
							autoPlayPoints[autoPlayPointCount] = P;

							P_R = P;
							finalTargetVel_R = finalTargetVel;

							nCurPoint = -1;
							// The target coin's wall rebound points toward this pocket are
							// computed once; coinLoop walks through them with nCurPoint.
							numPoints = GetReboundPoints (P_R, aCoins[targetCoin].pos, reboundPoints,
									reboundNormals, targetCoin);

							coinLoop: while (true) {
								// Bounce the target coin off a wall into the pocket
								if (!useStrikerWallRebound && useCoinWallRebound) {
									autoPlayPointCount = 1;
									while (true) {
										nCurPoint++;
										if (nCurPoint >= numPoints)
											break;

										if (aCoins[targetCoin].pos.sub (reboundPoints[nCurPoint]).Length2()
												< CarromCoin.radius * CarromCoin.radius * 64.0f
												|| !IsCoinPathObstacleFree (aCoins[targetCoin].pos,
														reboundPoints[nCurPoint], targetCoin)
												|| !IsCoinPathObstacleFree (reboundPoints[nCurPoint], P_R,
														targetCoin))
											continue;

										vpost = MinRequiredInitVel (P_R, reboundPoints[nCurPoint],
												finalTargetVel_R, aCoins[targetCoin].GetFriction());
										Vector2f vpostVec = P_R.sub (reboundPoints[nCurPoint]).UnitVector ()
												.mul (vpost);
										Vector2f vpostVecCollAxis = reboundNormals[nCurPoint]
												.mul (vpostVec.Dot (reboundNormals[nCurPoint]));
										Vector2f vpreVec = vpostVec.sub (vpostVecCollAxis)
												.add (vpostVecCollAxis.div (-e));

										P = reboundPoints[nCurPoint];
										autoPlayPoints[autoPlayPointCount] = P;
										finalTargetVel = vpreVec.Length();
										break;
									}

									// Once the rebound points run out, coinLoop ends and
									// pocketLoop moves to the next pocket.
									if (nCurPoint >= numPoints)
										break coinLoop;
								}

								// The intermediate-coin search state is reset for each rebound
								// point or pocket.
								C_I = null;
								P_I = null;
								finalTargetVel_I = finalTargetVel;
								targetCoin_I = targetCoin;
								coinBits = 0;

								// C_I is where another coin's centre must be when it strikes the
								// target so the target heads for P.
								if (!useCoinWallRebound && useIntermediateCoin) {
									C_I = StrikingCoinPreCollContactPos (CarromCoin.radius, 
											CarromCoin.radius, P, aCoins [targetCoin].pos);
									P_I = P;
								}

								intermediateCoinLoop: while (true) {
									// Look for another coin that can push the target coin towards the pocket
									if (!useCoinWallRebound && useIntermediateCoin) {
										autoPlayPointCount = 1;

										CP = P_I.sub (C_I).UnitVector ();

										mostAcuteCoin = -1;
										mostAcuteVal = -1.0f;

										// Picks the coin at index 1 or above, other than the
										// target and those already tried, whose approach to C_I
										// lines up best with the target's path, within the angle
										// limit.
										for (k = 1; k < MAXCOINS; k++) {
											if (k == targetCoin_I || (coinBits & (1 << k)) != 0)
												continue;

											if (aCoins[k].eActive == Coin.Status.Active) {
												RC = C_I.sub (aCoins [k].pos).UnitVector ();

												float OCdotCP = RC.Dot (CP);

												if (OCdotCP >= minCosineAng && OCdotCP > mostAcuteVal) {
													mostAcuteCoin = k;
													mostAcuteVal = OCdotCP;
												}
											}
										}

										// No coin can hit the target coin at the required angle
										if (mostAcuteCoin == -1) 
											continue pocketLoop;

										// Mark this coin so the next most accessible one is tried next time
										coinBits |= (1 << mostAcuteCoin);

										// If a coin lies in the way, don't go this path
										if (!IsCoinPathObstacleFree (aCoins [mostAcuteCoin].pos, 
												C_I, mostAcuteCoin))
											continue intermediateCoinLoop;

										// Velocity the target coin needs to reach the pocket
										minInitVel = MinRequiredInitVel (P_I, aCoins [targetCoin_I].pos,
												finalTargetVel_I, aCoins [targetCoin_I].GetFriction());

										// Velocity the intermediate coin needs along the collision axis
										preCollStrikeVelAlongCollAxis = 
											PreCollStrikingVel (minInitVel, mostAcuteCoin, targetCoin_I);

										// Velocity the intermediate coin needs along its own path
										preCollIncidentVel = 
											CalcIncidentVelFromProjection (preCollStrikeVelAlongCollAxis, 
													CP, C_I.sub (aCoins [mostAcuteCoin].pos).UnitVector ());

										initStrikerVel = MinRequiredInitVel (C_I, aCoins [mostAcuteCoin].pos,
												preCollIncidentVel, aCoins [mostAcuteCoin].GetFriction());

										// The intermediate coin becomes the striker's target, so
										// the code below plans the striker shot onto it.
										P = C_I;
										autoPlayPoints[autoPlayPointCount] = P;

										targetCoin = mostAcuteCoin;
										finalTargetVel = initStrikerVel;
									}

									// Compute the contact position where the striker
									// collides with the target coin
									C = StrikingCoinPreCollContactPos (CarromCoin.radius,
											StrikerCoin.radius, P, aCoins[targetCoin].pos);

									// Points are recorded in order from pocket back to striker: P,
									// any rebound or intermediate point, then C, then the striker
									// spot.
									autoPlayPointCount++;
									autoPlayPoints[autoPlayPointCount] = C;

									if (useStrikerWallRebound) {
										// Bounce the striker off a wall into the contact point
										autoPlayPointCount++;
										// Striker-wall mode tries 21 baseline spots from S1 to S2
										// (steps 0..20); at each spot it takes the first wall
										// point that keeps the cut angle and has clear legs to C
										// and to the spot.
										B = S1;
										nMaxSteps = 20;
										nCurStep = 0;

										strikerStepLoop: while (nCurStep <= nMaxSteps) {
											nCurPoint1 = -1;
											numPoints1 = GetReboundPoints (C, B, strikerReboundPoints,
													strikerReboundNormals, 0);

											do {
												nCurPoint1++;
												if (nCurPoint1 >= numPoints1) {
													// No usable rebound point, step along the baseline
													nCurStep++;
													B = S1.add (S2.sub (S1).mul ((float) nCurStep / nMaxSteps));
													B = GetBaseLinePosition (B);
													continue strikerStepLoop;
												}

												RC = C.sub (strikerReboundPoints[nCurPoint1]).UnitVector ();
												CP = P.sub (C).UnitVector ();
											} while (RC.Dot (CP) < minCosineAng
													|| !IsCoinPathObstacleFree (B, strikerReboundPoints[nCurPoint1], 0)
													|| !IsCoinPathObstacleFree (strikerReboundPoints[nCurPoint1], C, 0));

											// Same backward speed chain as for coins, with the
											// bounce undone the same way, then converted to a
											// stroke by dividing by 0.16.
											minInitVel = MinRequiredInitVel (P, aCoins [targetCoin].pos,
													finalTargetVel, aCoins [targetCoin].GetFriction());

											preCollStrikeVelAlongCollAxis = 
												PreCollStrikingVel (minInitVel, 0, targetCoin);

											preCollIncidentVel = 
												CalcIncidentVelFromProjection (preCollStrikeVelAlongCollAxis, 
														CP, RC);

											vpostR = MinRequiredInitVel (C, strikerReboundPoints[nCurPoint1],
													preCollIncidentVel, aCoins[0].GetFriction());
											Vector2f vpostRVec = RC.UnitVector ().mul (vpostR);
											Vector2f vpostRVecCollAxis = strikerReboundNormals[nCurPoint1]
													.mul (vpostRVec.Dot (strikerReboundNormals[nCurPoint1]));
											Vector2f vpreRVec = vpostRVec.sub (vpostRVecCollAxis)
													.add (vpostRVecCollAxis.div (-e));

											autoPlayPoints[autoPlayPointCount++] = strikerReboundPoints[nCurPoint1];

											initStrikerVel = MinRequiredInitVel (strikerReboundPoints[nCurPoint1],
													B, vpreRVec.Length(), aCoins[0].GetFriction());

											baselinePos = B;

											strokeVector = strikerReboundPoints[nCurPoint1].sub (B).UnitVector ()
													.mul (initStrikerVel / 0.16f);

											autoPlayPoints[autoPlayPointCount++] = B;

											break reboundLoop;
										}
									} else {
										// Baseline end to striking point vectors, normalized
										S1C = C.sub (S1).UnitVector ();
										S2C = C.sub (S2).UnitVector ();
										// Striking point to target point vector, normalized
										CP = P.sub (C).UnitVector ();

										S1CdotCP = S1C.Dot (CP);
										S2CdotCP = S2C.Dot (CP);

										// A non-negative dot product means that, from that
										// baseline end, the striker would reach C travelling with
										// the target's path rather than against it; if neither end
										// allows that, this target is skipped.
										if (S1CdotCP >= 0.0f || S2CdotCP >= 0.0f) {
											// Traverse the baseline towards whichever end
											// is making a more acute angle with the line joining
											// the striking point and the target point
											S = (S1CdotCP >= S2CdotCP) ? S1 : S2;

											bSecondHalfOfBaseline = false;

											while (true) {
												// Each pass scans 21 spots from the striker's
												// current position toward S; if none works, the
												// second pass heads for the other end.
												B = aCoins[0].pos;
												nMaxSteps = 20;
												nCurStep = 0;

												while (nCurStep <= nMaxSteps) {
													BC = C.sub (B).UnitVector ();

													// The striker's approach to C must stay within the
													// current cut angle of the target's path.
													if (BC.Dot (CP) >= minCosineAng) {
														minSCDist = STRIKERCIRCLERADIUS + aCoins[0].GetRadius ();
														curSCDist2 = S.sub (B).Length2();

														// The striker must not sit partly inside the end circle
														if (curSCDist2 <= 0.05f * 0.05f ||
																curSCDist2 >= minSCDist * minSCDist) {
															// The scan breaks at the first active coin the
															// striker would overlap, so k reaches MAXCOINS only
															// when the spot is free.
															k = 1;
															while (k < MAXCOINS) {
																if (aCoins[k].eActive == Coin.Status.Active) {
																	// Striker would overlap this coin
																	if (B.sub (aCoins[k].pos).Length2() <
																			dee2)
																		break;
																}
																k++;
															}

															if (k == MAXCOINS && 
																	IsCoinPathObstacleFree(B, C, 0)) {
																// Velocity the target coin needs to reach its target
																minInitVel = MinRequiredInitVel (P, aCoins [targetCoin].pos,
																		finalTargetVel, aCoins [targetCoin].GetFriction());

																// Velocity the striker needs along the collision axis
																preCollStrikeVelAlongCollAxis = 
																	PreCollStrikingVel (
																			minInitVel, 0, targetCoin);

																// Velocity the striker needs along its own path
																preCollIncidentVel = 
																	CalcIncidentVelFromProjection (preCollStrikeVelAlongCollAxis, 
																			CP, BC);

																initStrikerVel = MinRequiredInitVel (C, B,
																		preCollIncidentVel, aCoins [0].GetFriction());

																baselinePos = B;

																// Speed becomes stroke length by dividing by 0.16,
																// or 0.1 for blind strokes: a speed of 8 gives 50,
																// or 80 when blind.
																strokeVector = BC.mul (
																		initStrikerVel / 
																		(autoPlayerBlindStroke ? 0.1f : 0.16f));

																autoPlayPointCount++;
																autoPlayPoints[autoPlayPointCount++] = B;

																break reboundLoop;
															}
														}
													} 

													nCurStep++;
													B = aCoins[0].pos.add (S.sub (aCoins[0].pos).
															mul ((float) nCurStep / nMaxSteps));
													B = GetBaseLinePosition (B);
												}

												if (bSecondHalfOfBaseline)
													break;

												// Switch direction and try again
												bSecondHalfOfBaseline = true;
												S = (S1CdotCP < S2CdotCP) ? S1 : S2;
											}
										}
									}

									// Coin-wall mode returns to coinLoop for the next rebound
									// point, direct mode moves to the next pocket, and
									// intermediate mode loops to try the next intermediate coin.
									if (useCoinWallRebound)
										break;

									if (!useIntermediateCoin)
										continue pocketLoop;
								}
							}
						}
					}
				}

				// Strategies escalate: direct at 20 then 40 degrees, then an intermediate coin,
				// then coin-wall rebound, then striker-wall rebound, each at both angles. All four
				// then run once more at 60 degrees. Next, blind strokes rerun them at 20, 40 and
				// 60 degrees, and if even that fails, reboundLoop takes the blind branch at the
				// top, which always ends the loop.
				if (angOfIncidence < angOfIncidenceMax) {
					angOfIncidence += 20.0f;
					continue searchLoop;
				} else if (!useStrikerWallRebound && !useCoinWallRebound && !useIntermediateCoin) {
					useIntermediateCoin = true;
					angOfIncidence = angOfIncidenceMin;
					continue searchLoop;
				} else if (!useStrikerWallRebound && !useCoinWallRebound) {
					// Now let's bounce the coin off the side wall
					useCoinWallRebound = true;
					useIntermediateCoin = false;
					angOfIncidence = angOfIncidenceMin;
					continue searchLoop;
				} else if (!useStrikerWallRebound) {
					// Now let's bounce the striker off the side wall to strike the coin
					useStrikerWallRebound = true;
					useCoinWallRebound = false;
					useIntermediateCoin = false;
					angOfIncidence = angOfIncidenceMin;
					continue searchLoop;
				} else {
					// Loosen the angle of incidence
					if (angOfIncidence < 60.0f) {
						useStrikerWallRebound = useCoinWallRebound = useIntermediateCoin = false;
						angOfIncidenceMin = angOfIncidenceMax = angOfIncidence = 60.0f;
						continue searchLoop;
					} else if (!autoPlayerBlindStroke) {
						autoPlayerBlindStroke = true;
						useStrikerWallRebound = useCoinWallRebound = useIntermediateCoin = false;
						angOfIncidenceMin = angOfIncidence = 20.0f;
						continue searchLoop;
					} else
						continue reboundLoop;
				}
			}
		}
		
		// Limit the stroke strength
		if (strokeVector.Length2() > 200.0f * 200.0f) {
			float len2 = 200.0f * 200.0f;
			strokeVector = strokeVector.UnitVector().mul(Utils.sqrtf(len2));
		}

		// Slot 0 gets the striker spot on the baseline and slot 1 the stroke vector.
		positionAndStroke[0] = baselinePos;
		positionAndStroke[1] = strokeVector;

		return true;
	}

	int NumPockets () {
		// Four pockets here; the pocket scan, the pocket bitmask and GetReboundPoints all use this
		// count, so only walls 0..3 are read.
		return 4;
	}

	@Override
	void DrawCoins (boolean collTargetOnly) {
		boolean strikerUsesVBOs = (Settings.useVBOs && StrikerCoin.vboInfo != null);
		boolean coinsUseVBOs = (Settings.useVBOs && CarromCoin.vboInfo != null);

		// Flat coins share one coin mesh and texture. Each group is drawn in the colour of a
		// sample coin (1 for the queen, 11 for blacks, 2 for whites), so all coins in a group are
		// drawn in one colour.
		if (!useSphericalCoins) {
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glTranslatef(0, 0, 0);
			gl.glMatrixMode(GL10.GL_MODELVIEW);

			if (coinsUseVBOs) {
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, CarromCoin.vboInfo.VBOs[0]);
				gl11.glVertexPointer(3, 
						Mesh.useFixedPointMeshes ? GL10.GL_FIXED : GL10.GL_FLOAT, 
								0, CarromCoin.vboInfo.offV());
			} else {
				if (Mesh.useFixedPointMeshes)
					gl.glVertexPointer(3, GL10.GL_FIXED, 0, CarromCoin.mesh.verticesBufX);
				else
					gl.glVertexPointer(3, GL10.GL_FLOAT, 0, CarromCoin.mesh.verticesBuf);
			}

			// Without a coin texture, texturing is turned off for the coins and turned back on
			// before returning, so the board and later draws still see it enabled.
			if (Coin.coinTexIDs[0] != 0) {
				gl.glBindTexture (GL10.GL_TEXTURE_2D, Coin.coinTexIDs[0]);
				
				if (coinsUseVBOs) 
					gl11.glTexCoordPointer (2, 
						Mesh.useFixedPointMeshes ? GL10.GL_FIXED : GL10.GL_FLOAT, 
								0, CarromCoin.vboInfo.offT()); 
				else {
					if (Mesh.useFixedPointMeshes)
						gl.glTexCoordPointer (2, GL10.GL_FIXED, 0, CarromCoin.mesh.texCoordsBufX);
					else
						gl.glTexCoordPointer (2, GL10.GL_FLOAT, 0, CarromCoin.mesh.texCoordsBuf);
				}
			} else 
				gl.glDisable(GL10.GL_TEXTURE_2D);

			if (coinsUseVBOs) 
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, CarromCoin.vboInfo.VBOs[0]);

			float[] meshColor = aCoins[1].meshColor;
			// Queen
			gl.glColor4f(meshColor[0], meshColor[1], meshColor[2], meshColor[3]);
			aCoins[1].Render(gl, false, false);

			meshColor = aCoins[11].meshColor;

			// Black coins
			gl.glColor4f(meshColor[0], meshColor[1], meshColor[2], meshColor[3]);
			for (int i = 11; i < MAXCOINS; i++) 
				aCoins[i].Render(gl, false, false);

			meshColor = aCoins[2].meshColor;

			// White coins
			gl.glColor4f(meshColor[0], meshColor[1], meshColor[2], meshColor[3]);
			for (int i = 2; i < 11; i++) 
				aCoins[i].Render(gl, false, false);

			// Buffers are unbound so the striker, or the next draw, does not read the coin VBO by
			// mistake.
			if (coinsUseVBOs) {
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			}

			// The striker is drawn with a white vertex colour, not a group colour.
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

			if (strikerUsesVBOs) {
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, StrikerCoin.vboInfo.VBOs[0]);
				gl11.glVertexPointer(3, 
						Mesh.useFixedPointMeshes ? GL10.GL_FIXED : GL10.GL_FLOAT, 
								0, StrikerCoin.vboInfo.offV());

				gl11.glTexCoordPointer(2, 
						Mesh.useFixedPointMeshes ? GL10.GL_FIXED : GL10.GL_FLOAT, 
								0, StrikerCoin.vboInfo.offT());
			} else {
				if (Mesh.useFixedPointMeshes) {
					gl.glVertexPointer(3, GL10.GL_FIXED, 0, StrikerCoin.mesh.verticesBufX);
					gl.glNormalPointer(GL10.GL_FIXED, 0, StrikerCoin.mesh.normalsBufX);
					gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, StrikerCoin.mesh.texCoordsBufX); 
				} else {
					gl.glVertexPointer(3, GL10.GL_FLOAT, 0, StrikerCoin.mesh.verticesBuf);
					gl.glNormalPointer(GL10.GL_FLOAT, 0, StrikerCoin.mesh.normalsBuf);
					gl.glTexCoordPointer (2, GL10.GL_FLOAT, 0, StrikerCoin.mesh.texCoordsBuf); 
				}
			}

			if (strikerUsesVBOs) 
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, StrikerCoin.vboInfo.VBOs[0]);

			// Striker
			aCoins[0].Render(gl, false, false);

			if (strikerUsesVBOs) {
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			}

			if (Coin.coinTexIDs[0] == 0)
				gl.glEnable(GL10.GL_TEXTURE_2D);

			return;
		}
		
		// Spherical coins are lit and every ball, including the carrom coins, uses the striker
		// mesh bound here; the normal array is enabled for lighting and turned off again at the
		// end.
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);  

		if (strikerUsesVBOs) {
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, StrikerCoin.vboInfo.VBOs[0]);
			gl11.glVertexPointer(3, Mesh.useFixedPointMeshes ? GL10.GL_FIXED : GL10.GL_FLOAT, 
					0, StrikerCoin.vboInfo.offV());
			gl11.glNormalPointer(Mesh.useFixedPointMeshes ? GL10.GL_FIXED : GL10.GL_FLOAT, 
					0, StrikerCoin.vboInfo.offN());
		} else {
			if (Mesh.useFixedPointMeshes) {
				gl.glVertexPointer(3, GL10.GL_FIXED, 0, StrikerCoin.mesh.verticesBufX);
				gl.glNormalPointer(GL10.GL_FIXED, 0, StrikerCoin.mesh.normalsBufX);
			} else {
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, StrikerCoin.mesh.verticesBuf);
				gl.glNormalPointer(GL10.GL_FLOAT, 0, StrikerCoin.mesh.normalsBuf);
			}
		}

		if (Coin.coinTexIDs[0] != 0) {
			if (strikerUsesVBOs)
				gl11.glTexCoordPointer(2, Mesh.useFixedPointMeshes ? GL10.GL_FIXED : GL10.GL_FLOAT, 
						0, StrikerCoin.vboInfo.offT());
			else {
				if (Mesh.useFixedPointMeshes)
					gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, StrikerCoin.mesh.texCoordsBufX);
				else
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, StrikerCoin.mesh.texCoordsBuf);
			}

			gl.glBindTexture (GL10.GL_TEXTURE_2D, Coin.coinTexIDs[0]); 
		} else 
			gl.glDisable(GL10.GL_TEXTURE_2D);

		// Reflections need the setting, cube map support and at least two texture units; hardware
		// reflection-map generation is used when available, otherwise the normals are fed in as
		// cube coordinates.
		if (Settings.ballReflections && 
				renderer.supportsCubeMap && renderer.maxTexUnits > 1) {
			if (renderer.supportsReflectionMapGen) 
				DrawBallsCubeMap (); // Single pass cubemap
			else 
				DrawBallsCubeMapSimul (); // Simulated cubemap
		} else {
			if (strikerUsesVBOs)
				gl11.glBindBuffer (GL11.GL_ELEMENT_ARRAY_BUFFER, StrikerCoin.vboInfo.VBOs[0]);

			DrawBalls ();
		}

		if (strikerUsesVBOs) {
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		}


		// The texture matrix is reset so the band offsets used for the balls do not carry over
		// into later drawing.
		gl.glMatrixMode (GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, 0);
		gl.glMatrixMode (GL10.GL_MODELVIEW);

		if (Coin.coinTexIDs[0] == 0)
			gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisable (GL10.GL_LIGHTING);
	}

	protected void DrawBallsCubeMapSimul() {
		// Texture unit 1 adds the sky cube map on top of the ball colour from unit 0.
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		gl.glEnable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
		gl.glBindTexture(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, 
				SkyBox.cubeMapTextureID);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);

		gl.glClientActiveTexture(GL10.GL_TEXTURE1);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// The normals serve as cube map texture coordinates
		if (Settings.useVBOs && StrikerCoin.vboInfo != null) {
			gl11.glTexCoordPointer(3, Mesh.useFixedPointMeshes ? GL10.GL_FIXED : GL10.GL_FLOAT, 
					0, StrikerCoin.vboInfo.offN());
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, StrikerCoin.vboInfo.VBOs[0]);
		} else {
			if (Mesh.useFixedPointMeshes)
				gl.glTexCoordPointer(3, GL10.GL_FIXED, 0, StrikerCoin.mesh.normalsBufX);
			else
				gl.glTexCoordPointer(3, GL10.GL_FLOAT, 0, StrikerCoin.mesh.normalsBuf);
		}

		// Texture matrices apply per active unit: unit 1 gets each ball's rotation so the
		// reflection turns with it, while unit 0 selects that ball's quarter-height band of the
		// shared ball texture.
		gl.glMatrixMode(GL10.GL_TEXTURE);

		// Striker
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		if (Mesh.useFixedPointMeshes) 
			gl.glLoadMatrixx (aCoins[0].curRotMatrixX, 0);
		else 
			gl.glLoadMatrixf (aCoins[0].curRotMatrix, 0);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, 0);
		gl.glScalef(1, 0.25f, 1);
		gl.glMatrixMode (GL10.GL_MODELVIEW);
		aCoins[0].Render(gl, false, true);

		// Queen
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		if (Mesh.useFixedPointMeshes) 
			gl.glLoadMatrixx (aCoins[1].curRotMatrixX, 0);
		else 
			gl.glLoadMatrixf (aCoins[1].curRotMatrix, 0);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0.25f, 0);
		gl.glScalef(1, 0.25f, 1);
		gl.glMatrixMode (GL10.GL_MODELVIEW);
		aCoins[1].Render(gl, false, true);

		// White coins
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0.5f, 0);
		gl.glScalef(1, 0.25f, 1);
		for (int i = 2; i < 11; i++) {
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glActiveTexture(GL10.GL_TEXTURE1);
			if (Mesh.useFixedPointMeshes) 
				gl.glLoadMatrixx (aCoins[i].curRotMatrixX, 0);
			else 
				gl.glLoadMatrixf (aCoins[i].curRotMatrix, 0);
			gl.glActiveTexture(GL10.GL_TEXTURE0);
			gl.glMatrixMode (GL10.GL_MODELVIEW);
			aCoins[i].Render(gl, false, true);
		}

		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0.75f, 0);
		gl.glScalef(1, 0.25f, 1);

		// Black coins
		for (int i = 11; i < MAXCOINS; i++) {
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glActiveTexture(GL10.GL_TEXTURE1);
			if (Mesh.useFixedPointMeshes) 
				gl.glLoadMatrixx (aCoins[i].curRotMatrixX, 0);
			else 
				gl.glLoadMatrixf (aCoins[i].curRotMatrix, 0);
			gl.glActiveTexture(GL10.GL_TEXTURE0);
			gl.glMatrixMode (GL10.GL_MODELVIEW);
			aCoins[i].Render(gl, false, true);
		}

		// Unit 1 client state and cube mapping are turned off and both active units go back to 0,
		// which the rest of the drawing expects.
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glDisable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);

		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glClientActiveTexture(GL10.GL_TEXTURE0);
	}

	protected void DrawBallsCubeMap() {
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		gl.glEnable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
		gl.glBindTexture(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, 
				SkyBox.cubeMapTextureID);

		// Reflection map texture coordinate generation
		((GL11ExtensionPack)gl).glTexGeni(GL11ExtensionPack.GL_TEXTURE_GEN_STR, GL11ExtensionPack.GL_TEXTURE_GEN_MODE, GL11ExtensionPack.GL_REFLECTION_MAP);
		gl.glEnable(GL11ExtensionPack.GL_TEXTURE_GEN_STR);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);

		gl.glMatrixMode(GL10.GL_TEXTURE);

		gl.glLoadIdentity();

		// The unit 1 texture matrix applies the negated camera pitch and the negated yaw (plus
		// lookAtAng), so the reflections rotate against the camera's movement.
		gl.glRotatef(-renderer.fCameraRotX, 
				renderer.cubeMapPitchAxis[0], 
				renderer.cubeMapPitchAxis[1], 
				renderer.cubeMapPitchAxis[2]);
		gl.glRotatef(-renderer.fCameraRotY - renderer.lookAtAng, 0, 1, 0);

		gl.glActiveTexture(GL10.GL_TEXTURE0);

		if (Settings.useVBOs && StrikerCoin.vboInfo != null) {
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, StrikerCoin.vboInfo.VBOs[0]);
		}

		DrawBalls ();

		gl.glActiveTexture(GL10.GL_TEXTURE1);

		gl.glDisable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
		gl.glDisable(GL11ExtensionPack.GL_TEXTURE_GEN_STR);

		gl.glActiveTexture(GL10.GL_TEXTURE0);
	}

	protected void DrawBalls() {
		// Striker
		gl.glMatrixMode (GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, 0);
		gl.glScalef(1, 0.25f, 1);
		gl.glMatrixMode (GL10.GL_MODELVIEW);
		aCoins[0].Render(gl, false, true);

		// Queen
		gl.glMatrixMode (GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0.25f, 0);
		gl.glScalef(1, 0.25f, 1);
		gl.glMatrixMode (GL10.GL_MODELVIEW);
		aCoins[1].Render(gl, false, true);

		// White coins
		gl.glMatrixMode (GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0.5f, 0);
		gl.glScalef(1, 0.25f, 1);
		gl.glMatrixMode (GL10.GL_MODELVIEW);
		for (int i = 2; i < 11; i++) 
			aCoins[i].Render(gl, false, true);

		// Black coins
		gl.glMatrixMode (GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0.75f, 0);
		gl.glScalef(1, 0.25f, 1);
		gl.glMatrixMode (GL10.GL_MODELVIEW);
		for (int i = 11; i < MAXCOINS; i++) 
			aCoins[i].Render(gl, false, true);
	}

	protected void RenderBoard(Mesh mesh) {
		// The board uses texture slot 0 with an identity texture matrix.
		gl.glBindTexture (GL10.GL_TEXTURE_2D, textureIDs[0]);
		gl.glMatrixMode( GL10.GL_TEXTURE );
		gl.glLoadIdentity();
		gl.glTranslatef (0.0f, 0.0f, 0.0f);
		RenderComponent (
				mesh,
				0, true, false);
	}

	protected void RenderBorder(Mesh mesh) {
		gl.glBindTexture (GL10.GL_TEXTURE_2D, 
				textureIDs[1]);

		// Shadows use a corner of the border texture: u from 0.755 to 0.995 and v from 0.005 to
		// 0.245.
		if (Settings.showShadows) {
			gl.glMatrixMode( GL10.GL_TEXTURE );
			gl.glLoadIdentity();
			gl.glTranslatef (0.755f, 0.005f, 0.0f);
			gl.glScalef (0.24f, 0.24f, 1.0f);
			gl.glMatrixMode (GL10.GL_MODELVIEW);
			RenderShadows ();
		}

		// The cue is drawn while the local player aims, or while a network or autoplayer stroke is
		// being shown, and only if the striker is still active.
		if (State == GameState.eShootStriker ||
				((State == GameState.eNetworkPlayerActive ||
				State == GameState.eAutoPlayAnimateStroke) && 
				bStroke)) {
			if (aCoins[0].eActive == Coin.Status.Active) {
				// Render cue stick
				gl.glMatrixMode (GL10.GL_TEXTURE);
				gl.glLoadIdentity();
				// The cue's image is the band u 0..0.745, v 0.45..0.80 of the border texture.
				gl.glTranslatef (0.0f, 0.45f, 0.0f);
				gl.glScalef (0.745f, 0.35f, 1.0f);
				gl.glMatrixMode (GL10.GL_MODELVIEW);

				gl.glPushMatrix();
				Coin stkrCoin = aCoins[0];
				
				gl.glTranslatef(stkrCoin.pos.x, 
						stkrCoin.boardBaseY + stkrCoin.centerOffset, 
						stkrCoin.pos.y); 

				// Two vectors are fetched here and released by the Release(2) below on the same
				// path.
				Vector2f xAxis = vector2fFactory.FetchInit(1, 0);
				Vector2f strikeDir = vector2fFactory.Fetch();
				
				// For other players the direction and pull-back come from strokePt, and the cue is
				// pulled back half the stroke length. For the local player the direction points
				// toward cueTarget and cueTipOffset is kept as set by dragging.
				if (!selfPlayer) {
					strokePt.sub(stkrCoin.pos, strikeDir);
					cueTipOffset = strikeDir.Length();
					if (cueTipOffset > 0)
						strikeDir.mulInPlace(1.0f/cueTipOffset);
					cueTipOffset /= 2;
				} else {
					cueTarget.sub(stkrCoin.pos, strikeDir);
					strikeDir.Normalize();
				}
				
				// The dot product is clamped to [-1, 1] because rounding can push it just outside,
				// where acos is undefined; the sign of the cross product picks the turn direction.
				float ang = Utils.RadToDeg(Utils.acosf (Math.max(-1, Math.min(1, xAxis.Dot(strikeDir)))));
				if (xAxis.Cross(strikeDir) < 0)
					ang = - ang;
				// For the local player, strikeDir is measured relative to the camera, so the
				// camera yaw (or bird's-eye rotation) is removed here and added back before
				// strokePt is computed.
				if (selfPlayer) ang -= (birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY);
					
				gl.glRotatef(ang, 0, 1, 0);
				gl.glRotatef(-fCueTilt, 0, 0, 1);
				// Moves the cue back by the striker radius plus the pull-back, so its tip starts
				// at the striker's edge.
				gl.glTranslatef(-(StrikerCoin.radius + cueTipOffset),0,0);
				
				RenderComponent (cueMesh, 2, true, false);

				gl.glPopMatrix();

				// After a drop, the camera follows the striker's new spot once; ballRepositioned
				// is cleared below.
				if (selfPlayer) {
					if (ballRepositioned && !birdsEyeView)
						renderer.AnimateCameraTo(
								cueTarget.x, 
								camY1,
								cueTarget.y, 
								stkrCoin.pos.x,
								camY1,
								stkrCoin.pos.y, -1, -1, false);

					if (bStroke) {
						strikeDir.Rotate2DInPlace(Utils.DegToRad(birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY));
						
						try {
							// strokePt sits in front of the striker by maxCuePower times the
							// pull-back: striker (0,-150), pull-back 20 and direction (0,1) give
							// (0,-122).
							strokePt.x = stkrCoin.pos.x + maxCuePower * cueTipOffset * strikeDir.x;
							strokePt.y = stkrCoin.pos.y + maxCuePower * cueTipOffset * strikeDir.y;
						} catch (Exception e) {
							nStrokeCollCoin = -1;
						} 
						
						// The aim is sent on each frame in which the client is ready, so the
						// remote player sees the cue move.
						if (networkPlay && gsvrClient != null && gsvrClient.okToSendRequest()) {
							gsvrClient.PositionAndShootStriker (stkrCoin.pos.x, stkrCoin.pos.y, 
									strokePt.x - stkrCoin.pos.x, 
									strokePt.y - stkrCoin.pos.y, initOpeningShotAngle,
									bStroke?1:0, getCueSpinAndTilt(), GetCalledObjects (), false);
						}
					}
				}

				vector2fFactory.Release(2);

				ballRepositioned = false;
			}
		}

		// The border uses the left band of its texture, u from 0 to 0.745 and v from 0 to 1,
		// leaving the rest for shadows and the cue.
		gl.glMatrixMode( GL10.GL_TEXTURE );
		gl.glLoadIdentity();
		gl.glTranslatef (0.0f, 0.0f, 0.0f);
		gl.glScalef (0.745f, 1.0f, 1.0f);

		RenderComponent (
				mesh,
				1, true, false);

		// The texture matrix is reset and modelview is made current again for the drawing that
		// follows.
		gl.glLoadIdentity();
		gl.glMatrixMode (GL10.GL_MODELVIEW);

	}
}
