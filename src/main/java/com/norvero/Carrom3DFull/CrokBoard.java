/*
 * Runs two-player crokinole on the GameBoard framework. AssignNextPlayer takes the next disc from
 * a rack and puts it on the player's quarter of the shooting line. MoveCoin and DropCoin place it
 * and move the game to shooting, and BeginStroke clears the contact bits that
 * GetCollisionCoefArray fills during the stroke. The physics hooks treat the surface edge as a
 * drop into the ditch, the eight pegs as round bumpers, and the centre hole as a trap for one slow
 * disc. After the stroke AnalyzeStrokeOutcome applies fouls and 20s, and UpdateScores ends the
 * round once every rack is empty.
 */
package com.norvero.Carrom3DFull;

import android.view.MotionEvent;

import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.Settings.Settings;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Crokinole for two players on a round board centred on the origin. Discs 0..11 are white and
 * 12..23 black; each player owns the twelve of one colour (they swap with teamsSwapped, as the
 * carrom colours do) and shoots them one at a time from his rack, from his quarter of the outer
 * scoring line. Player i plays for team i: the team's nCurPoints holds the round's points and
 * nCoinCnt its discs taken from the centre hole. The disc being shot is GetStrikerIndex().
 */
public class CrokBoard extends GameBoard
{
	/**
	 * Twelve discs each makes MAXCOINS 24, so each disc's contacts fit in bits 0 to 23 of one int
	 * in discContacts.
	 */
	static final int DISCS = 12;				// discs per player

	// Radii of the board
	static final float R_HOLE = 6.0f;			// the centre hole (20)
	/**
	 * A disc scores 15 when its outer edge is inside this line.
	 */
	static final float R_15 = 35.0f;			// 15 line, with the pegs on it
	static final float R_10 = 69.0f;
	static final float R_5 = 104.0f;			// outer scoring line, also the shooting line
	/**
	 * The circle that CheckCoinWallCollision treats as wall 0: a disc whose centre reaches it
	 * leaves play.
	 */
	static final float R_SURFACE = 112.0f;		// edge of the playing surface; the ditch lies beyond
	static final float R_RIM = 128.0f;
	static final float R_OUTER = 136.0f;
	static final float PEG_R = 2.2f;
	/**
	 * The racks lie at y = -160 and y = 160, beyond R_OUTER, so racked discs sit off the board.
	 */
	static final float RACK_Y = 160.0f;

	// Heights: the surface is at 4 (Coin.boardBaseY); a disc in the hole rests at Coin.wellBaseY,
	// one in the ditch where Coin.Render lets an InPocket coin drop to
	static final float WELL_Y = -1.5f;
	static final float DITCH_Y = -9.0f;
	static final float RIM_Y = 8.0f;

	// A disc drops into the empty hole when its centre passes this close to the centre at this
	// speed or slower
	static final float WELL_CAPTURE = 3.0f;
	/**
	 * Compared squared, against 16, using the disc's speed before the step.
	 */
	static final float WELL_MAX_SPEED = 4.0f;

	// Texels of crok_board: maple, dark lines, rim wood; the coin shadow fills the fourth quarter
	static final float MAPLE_U = 0.25f, DARK_U = 0.75f, TOP_V = 0.25f, RIM_U = 0.25f, RIM_V = 0.75f;

	// A disc in the hole lies below the surface, so discs pass over it
	static final float passThrough[] = {1.0f, 0.0f, 0.0f, 1.0f};

	/**
	 * pegs[k] is recorded in o2 as wall 1 + k.
	 */
	Vector2f pegs[] = new Vector2f[8];
	Mesh boardMesh = null, borderMesh = null;

	/**
	 * -1 until AssignNextPlayer takes a disc from a rack; InitializePlayers resets it at the start
	 * of each round.
	 */
	int nStrikerIdx = -1;						// the disc being shot
	boolean opponentOnBoard = false;			// an opponent's disc was on the board as the stroke began
	/**
	 * Entry n has bit i set when disc n touched disc i during the current stroke. BeginStroke
	 * clears the entries; SaveGameExtra and LoadGameExtra carry them.
	 */
	int discContacts[] = new int[24];			// per disc, bits of the discs it touched in the stroke

	public CrokBoard()
	{
		super();

		// Set after super(), so it replaces any count the base constructor set.
		MAXCOINS = 2*DISCS;
	}

	@Override
	public boolean Initialize(int nPlayers)
	{
		if(!super.Initialize(nPlayers))
		{
			return false;
		}

		// The collision coefficients are set before ResetGame, which sets up the racks and the
		// first turn.
		CalculateCollisionCoefs();

		return ResetGame(true, true);
	}

	@Override
	String GetGameSvrBoardType()
	{
		return "CrokinoleV9";
	}

	@Override
	boolean InitializeBoardDetails()
	{
		// one atlas serves the board and the border
		boardTexResID = R.drawable.crok_board;
		borderTexResID = R.drawable.crok_board;

		return true;
	}

	/**
	 * The pegs are the only obstacles on the surface; beyond its edge a disc falls into the ditch
	 * and is out of play, so it never reaches the rim.
	 */
	@Override
	void InitializeWalls()
	{
		// eight pegs on the 15 line, one either side of each player's line to the centre
		for(int k=0; k<pegs.length; k++)
		{
			// Example: k = 0 gives 22.5 degrees, about (32.3, 13.4). The pegs at 67.5 and 112.5
			// degrees flank player 1's line along +y, and those at 247.5 and 292.5 flank player
			// 0's.
			float a = Utils.DegToRad(22.5f + 45.0f*k);
			pegs[k] = new Vector2f(R_15*Utils.cosf(a), R_15*Utils.sinf(a));
		}

		// The meshes are built once, after the pegs are placed, because BuildMeshes draws posts at
		// their positions.
		if(boardMesh == null)
		{
			BuildMeshes();
		}
	}

	@Override
	void initOptimumView(int nOptimumViewIdx)
	{
		optimumView.rotX = 40.0f;
		// Player 1 sits on +y, so his view is turned round 180 degrees.
		optimumView.rotY = (nOptimumViewIdx == 1) ? 180.0f : 0.0f;
		optimumView.eyeZ = 440.0f;

		optimumViewInitialized = true;
	}

	@Override
	void RotateBoardSkin()
	{
		Settings.eBoardDesign = Settings.eBoardDesign.getNextDesign();
		ApplyBoardSkin();
	}

	@Override
	void UpdateBoardSkin()
	{
		ApplyBoardSkin();
	}

	@Override
	void InitVBOs()
	{
		// Without VBO support, or with the setting off, nothing is built here, and DrawCoins
		// points GL at the mesh's own buffers.
		if(renderer.supportsVBOs && Settings.useVBOs && gl11 != null)
		{
			InitBoardVBOs(boardMesh, borderMesh);
			CrokCoin.InitVBOs(gl11);
		}
	}

	@Override
	void UninitVBOs()
	{
		if(gl11 != null)
		{
			// The coin buffers are released before the base call.
			CrokCoin.UninitVBOs(gl11);
		}

		super.UninitVBOs();
	}

	@Override
	void ReinitCoinVBOs()
	{
		if(gl11 != null)
		{
			// The old buffers are released first, so switching the setting off leaves no coin
			// buffers.
			CrokCoin.UninitVBOs(gl11);

			if(renderer.supportsVBOs && Settings.useVBOs)
			{
				CrokCoin.InitVBOs(gl11);
			}
		}
	}

	@Override
	boolean CreateCoinTextures()
	{
		CleanupCoinTextures();

		// Flat discs use the crokinole quarter of the carrom coin atlas, spherical ones the white
		// and black bands of the carrom balls.
		Texture2D.CreateTexture(gl, context, useSphericalCoins ? R.drawable.crm_ball : R.drawable.carromcoins_flat, Coin.coinTexIDs, 0);
		// A single coin texture, in slot 0.
		Coin.coinTexCount = 1;

		return true;
	}

	@Override
	void CreateCoins()
	{
		nPickedCoin = -1;

		CrokCoin.InitStatics(networkPlay, useSphericalCoins);

		if(Settings.useVBOs)
		{
			ReinitCoinVBOs();
		}

		for(int i=0; i<MAXCOINS; i++)
		{
			// Discs 0..11 are white and 12..23 black; GetDiscOwner and DrawCoins both depend on
			// this split.
			Coin.Type type = (i < DISCS) ? Coin.Type.CrokWhite : Coin.Type.CrokBlack;

			// aCoins is the live board. AnalyzeStrokeOutcome restores it from aCoinsCopy after a
			// replay, and UndoLastStroke reads aCoinsHistorical.
			aCoins[i] = new CrokCoin(type, useSphericalCoins);
			aCoinsHistorical[i] = new CrokCoin(type, useSphericalCoins);
			aCoinsCopy[i] = new CrokCoin(type, useSphericalCoins);
		}
	}

	@Override
	public void ApplyModifiedSettings()
	{
		if(useSphericalCoins != Settings.useSphericalCoins)
		{
			ToggleSphericalCoins();
		}

		// In a network game the restitution is fixed at 0.9, whatever the local setting is.
		e = networkPlay ? 0.9f : Settings.restitution;

		// Runs after any ToggleSphericalCoins, so the statics match the coin kind now in use.
		CrokCoin.InitStatics(networkPlay, useSphericalCoins);

		super.ApplyModifiedSettings();
	}

	@Override
	protected void setCueTipImpactOffset(int x, int y, boolean aMajor)
	{
		// as on the carrom boards, flat discs are always struck at the centre
		if(useSphericalCoins)
		{
			setCueTipImpactOffset(x, y, aMajor, CrokCoin.radius);
		}
		else
		{
			// A flat disc is struck at its centre height, with no sideways offset.
			cueTipAB = 0;
			cueTipA = cueTipB = 0.0f;
			cueTipC = CrokCoin.radius;
		}
	}

	@Override
	protected int GetStrikerIndex()
	{
		return nStrikerIdx;
	}

	@Override
	protected void SetStrikerIndex(int i)
	{
		nStrikerIdx = i;
	}

	/**
	 * The player (and team) that owns disc i.
	 */
	int GetDiscOwner(int i)
	{
		// Example: disc 3 with teamsSwapped false gives (true != false), so player 0. With
		// teamsSwapped true it belongs to player 1.
		return ((i < DISCS) != teamsSwapped) ? 0 : 1;
	}

	@Override
	boolean InitializePlayers()
	{
		// Neighbouring racked discs have 1 unit between them.
		float spacing = 2*CrokCoin.radius + 1.0f;
		// c = 104 × cos 45 ≈ 73.54.
		float c = R_5*Utils.cosf(Utils.DegToRad(45.0f));

		for(int p=0; p<nNumPlayers; p++)
		{
			Player pl = arrPlayers[p];

			// Player 0 sits on the -y side and player 1 on the +y side. Each shoots from his quarter
			// of the shooting line, Pt1 being its left end as he sees it.
			float side = (p == 0) ? -1.0f : 1.0f;
			pl.nTeamIdx = p;
			// For player 0, Pt1 is (-73.54, -73.54) and Pt2 is (73.54, -73.54), at 225 and 315
			// degrees on the outer line. These are the quarter lines that BuildMeshes draws.
			pl.StrikerPt1.x = side*c;
			pl.StrikerPt1.y = side*c;
			pl.StrikerPt2.x = -side*c;
			pl.StrikerPt2.y = side*c;

			// the rack runs along the player's side of the board, from his left
			pl.CoinRackPos.x = side*spacing*(DISCS - 1)/2;
			pl.CoinRackPos.y = side*RACK_Y;
			pl.CoinRackIncr.x = -side*spacing;
			pl.CoinRackIncr.y = 0.0f;

			// nCoinCnt is the number of discs in the rack and nCoinIdx the next one to shoot. They
			// are equal once the rack is empty, which UpdateScores tests.
			pl.nCoinCnt = DISCS;
			pl.nCoinIdx = 0;

			for(int k=0; k<DISCS; k++)
			{
				// With teamsSwapped, player 0 racks the blacks, 12..23.
				int i = ((p == 0) != teamsSwapped) ? k : DISCS + k;
				Coin coin = aCoins[i];

				pl.nCoinsArray[k] = i;
				coin.ClearVel();
				coin.angVel.clear();
				// Inactive discs are skipped by the physics, by IsPosFree and by the scoring, all
				// of which test for Active.
				coin.SetActive(Coin.Status.Inactive);
				coin.curBaseY = coin.boardBaseY;
				coin.SetPos(pl.CoinRackPos.x + k*pl.CoinRackIncr.x, pl.CoinRackPos.y + k*pl.CoinRackIncr.y);
			}
		}

		// Cleared before AssignNextPlayer takes the first disc.
		nStrikerIdx = -1;
		AssignNextPlayer();

		return true;
	}

	@Override
	void AssignNextPlayer(boolean bContinuePlayer)
	{
		SetState(GameState.eAssignNextPlayer);

		if(!bContinuePlayer)
		{
			// With bContinuePlayer the same player shoots again.
			nCurPlayer = GetNextPlayer();
		}

		selfPlayer = isSelfPlayer();
		// crokinole has no break
		bOpeningShot = false;

		// the next disc from the player's rack goes to the middle of his quarter
		Player pl = arrPlayers[nCurPlayer];
		if(pl.nCoinIdx < pl.nCoinCnt)
		{
			nStrikerIdx = pl.nCoinsArray[pl.nCoinIdx++];
		}

		Coin disc = aCoins[nStrikerIdx];
		// A disc in RePosition is not Active, so the physics and IsPosFree ignore it until
		// DropCoin makes it Active.
		disc.SetActive(Coin.Status.RePosition);
		// The middle of the quarter: for player 0 this is (0, -73.54), which GetBaseLinePosition
		// pushes out to (0, -104).
		disc.pos.x = (pl.StrikerPt1.x + pl.StrikerPt2.x)/2;
		disc.pos.y = (pl.StrikerPt1.y + pl.StrikerPt2.y)/2;
		disc.pos = GetBaseLinePosition(disc.pos);

		// With the target at the centre, ChooseDisplayView frames the centre from behind the disc.
		cueTarget.x = cueTarget.y = 0.0f;
		cueTipOffset = 0.0f;
		cuePicked = false;
		setCueTiltF(9.0f, true);
		setCueTipImpactOffset(128, 128, true);

		// When both players share this device, the view turns to the player about to shoot.
		if(GameSelection.opponent == GameSelection.Opponent.Self)
		{
			initOptimumView(nCurPlayer);
		}

		// The camera and the score panel are updated after the turn has resumed, so the panel
		// shows the new rack count.
		ResumeNextPlayer();

		ChooseDisplayView();

		UpdateScorePanel();
	}

	/**
	 * Puts p on the shooting line, along its direction from the centre.
	 */
	@Override
	Vector2f GetBaseLinePosition(Vector2f p)
	{
		// Changes p in place and returns it. Example: (0, -73.54) is scaled by 104 / 73.54 to (0,
		// -104). A zero vector is returned unchanged.
		float len = p.Length();

		if(len > 0.0f)
		{
			p.mulInPlace(R_5/len);
		}
		return p;
	}

	/**
	 * True when the disc s placed at p overlaps no disc on the board.
	 */
	boolean IsPosFree(Vector2f p, int s)
	{
		for(int i=0; i<MAXCOINS; i++)
		{
			// The disc being placed and any disc that is not Active (racked, in the hole, in the
			// ditch, being placed) is ignored.
			if(i != s && aCoins[i].eActive == Coin.Status.Active)
			{
				float d = aCoins[s].GetRadius() + aCoins[i].GetRadius();

				// The comparison is strict, so discs that only just touch still count as free.
				if(aCoins[i].pos.sub(p).Length2() < d*d)
				{
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected boolean IsStrikerPosValid()
	{
		return IsPosFree(aCoins[nStrikerIdx].pos, nStrikerIdx);
	}

	@Override
	float getDee2(int a)
	{
		return CrokCoin.dee2;
	}

	/**
	 * All discs weigh the same. During a stroke every contact is recorded for the rules.
	 */
	@Override
	protected float[] GetCollisionCoefArray(int n1, int n2)
	{
		// Any pair with a disc in the hole gets passThrough, and that contact is not recorded.
		if(aCoins[n1].eActive == Coin.Status.ActiveInWell || aCoins[n2].eActive == Coin.Status.ActiveInWell)
		{
			return passThrough;
		}

		if(State == GameState.eStrokeStarted)
		{
			// Both directions are set, so discContacts[s] lists everything s touched, and a
			// non-zero entry means that disc touched something.
			discContacts[n1] |= 1 << n2;
			discContacts[n2] |= 1 << n1;
		}
		return cccoll;
	}

	@Override
	protected float[] GetRevCollisionCoefArray(int n1, int n2)
	{
		return revcccoll;
	}

	/**
	 * Wall 0 is the edge of the playing surface: the centre of a disc crossing it drops the disc
	 * into the ditch. Walls 1..8 are the pegs.
	 */
	@Override
	void CheckCoinWallCollision(int coinIdx)
	{
		// With coinIdx < 0 every disc is tested; otherwise only that disc.
		int startIdx = (coinIdx < 0) ? 0 : coinIdx;
		int endIdx = (coinIdx < 0) ? MAXCOINS : coinIdx + 1;

		for(int a=startIdx; a<endIdx; a++)
		{
			Coin coin = aCoins[a];

			if(coin.eActive != Coin.Status.Active || !coin.isMoving)
			{
				continue;
			}

			float vv = coin.vel.Length2();
			if(vv == 0.0f)
			{
				continue;
			}

			// |pos + vel*t| = R_SURFACE; the disc is inside, so the later root is the crossing
			float pv = coin.pos.Dot(coin.vel);
			// With c >= 0 the centre is already on or past the edge, so the time is 0 and the disc
			// drops at once.
			float c = coin.pos.Length2() - R_SURFACE*R_SURFACE;
			// Example: a disc at (100, 0) moving at (4, 0) gives vv = 16, pv = 400 and c = -2544.
			// The root is sqrt(160000 + 40704) = 448, so t = (-400 + 448) / 16 = 3.
			float t = (c >= 0.0f) ? 0.0f : (-pv + Utils.sqrtf(pv*pv - vv*c))/vv;

			// times are cut to whole thousandths, as for the coin collisions
			t = ((int)(t*1000.0f))*0.001f;
			// The edge time is never negative, so only the comparison with tc0 is needed.
			if(t < tc0)
			{
				tc0 = t;
				o1 = a;
				o2 = MAXCOINS;
			}

			// d is the distance between the centres of a disc and a peg when they touch.
			float d = coin.GetRadius() + PEG_R;
			for(int k=0; k<pegs.length; k++)
			{
				float dx = coin.pos.x - pegs[k].x;
				float dy = coin.pos.y - pegs[k].y;
				float dv = dx*coin.vel.x + dy*coin.vel.y;

				// only pegs the disc moves towards and does not pass clear of
				float rootterm = dv*dv - vv*(dx*dx + dy*dy - d*d);
				// Example with d = 8: a disc 10 to the right of a peg, moving at (-2, 0), has dv =
				// -20, vv = 4 and rootterm = 400 - 4 × (100 - 64) = 256. That gives t = (20 - 16)
				// / 4 = 1, when the gap has closed to 8.
				if(dv >= 0.0f || rootterm < 0.0f)
				{
					continue;
				}

				// a negative first root means the disc already touches the peg
				t = Math.max(0.0f, ((int)((-dv - Utils.sqrtf(rootterm))/vv*1000.0f))*0.001f);
				if(t < tc0)
				{
					tc0 = t;
					o1 = a;
					// o2 = MAXCOINS is the ditch edge and MAXCOINS + 1 + k is peg k.
					o2 = MAXCOINS + 1 + k;
				}
			}
		}
	}

	@Override
	void ResolveCoinWallCollision()
	{
		// From here on o2 holds the local number: 0 is the edge, k + 1 is peg k.
		o2 -= MAXCOINS;

		if(o2 == 0)
		{
			RemoveDisc(o1);
		}
		else
		{
			// the peg's rubber ring sends the disc back along the line of centres
			Coin coin = aCoins[o1];
			Vector2f n = vector2fFactory.Fetch();

			// n is the unit vector from the peg's centre to the disc's. Removing (1 + eCush) times
			// the velocity along n reverses that part and scales it by eCush; the part along the
			// peg is kept.
			coin.pos.sub(pegs[o2 - 1], n);
			n.Normalize();

			float vn = coin.vel.Dot(n)*(1 + eCush);
			coin.vel.x -= n.x*vn;
			coin.vel.y -= n.y*vn;

			coin.isSlipping = true;
			coin.impact = true;

			vector2fFactory.Release(1);
		}
	}

	@Override
	void UpdateCoinPositions(int coinIdx)
	{
		int startIdx = (coinIdx < 0) ? 0 : coinIdx;
		int endIdx = (coinIdx < 0) ? MAXCOINS : coinIdx + 1;

		// the hole takes one disc
		boolean wellTaken = false;
		// Every disc is checked, even when only one is being moved, so a one-disc run still sees
		// an occupied hole.
		for(int i=0; i<MAXCOINS; i++)
		{
			if(aCoins[i].eActive == Coin.Status.ActiveInWell)
			{
				wellTaken = true;
			}
		}

		for(int a=startIdx; a<endIdx; a++)
		{
			Coin coin = aCoins[a];

			if(coin.eActive != Coin.Status.Active || !coin.isMoving)
			{
				continue;
			}

			float x0 = coin.pos.x, y0 = coin.pos.y;
			float dx = coin.vel.x*tc0, dy = coin.vel.y*tc0;

			coin.pos.x += dx;
			coin.pos.y += dy;

			// The speed tested is the speed before the step, and it must be at most 4.
			if(!wellTaken && coin.vel.Length2() <= WELL_MAX_SPEED*WELL_MAX_SPEED)
			{
				// nearest approach of the centre of the disc to the hole during this step
				float len2 = dx*dx + dy*dy;
				// f is where the origin projects onto this step's path, clamped to the segment.
				// Example: from (-5, 1) with a step of (10, 0), f = 50 / 100 = 0.5, so the closest
				// point is (0, 1), 1 from the centre, which is under 3, so the disc is caught. A
				// zero step gives f = 0.
				float f = (len2 > 0.0f) ? Math.max(0.0f, Math.min(1.0f, -(x0*dx + y0*dy)/len2)) : 0.0f;
				float cx = x0 + f*dx, cy = y0 + f*dy;

				if(cx*cx + cy*cy < WELL_CAPTURE*WELL_CAPTURE)
				{
					// The caught disc is centred in the hole and stopped. Setting wellTaken keeps
					// a second disc out in the same step.
					coin.SetPos(0.0f, 0.0f);
					coin.ClearVel();
					coin.angVel.clear();
					coin.SetActive(Coin.Status.ActiveInWell);
					wellTaken = true;

					// sound only in a live shot, not in the trajectory preview
					if(coinIdx < 0)
					{
						PlaySound(IPoolManager.POOL_POCKET_SOUND, 100);
					}
				}
			}
		}
	}

	/**
	 * Takes disc i out of play, into the ditch beside where it lies.
	 */
	void RemoveDisc(int i)
	{
		Coin coin = aCoins[i];
		// r = (112 + 128) / 2 = 120, the middle of the ditch. Example: a disc at (30, 40), 50 from
		// the centre, is scaled by 2.4 to (72, 96).
		float len = coin.pos.Length(), r = (R_SURFACE + R_RIM)/2;

		if(len > 0.0f)
		{
			coin.pos.mulInPlace(r/len);
		}
		else
		{
			// A disc exactly at the centre has no direction, so it goes to the shooter's side: for
			// player 0, Pt1.y < 0 and it lands at (0, -120).
			coin.SetPos(0.0f, Math.signum(arrPlayers[nCurPlayer].StrikerPt1.y)*r);
		}

		coin.ClearVel();
		coin.angVel.clear();
		coin.SetActive(Coin.Status.InPocket);
	}

	@Override
	protected void BeginStroke()
	{
		// the rules need to know whether the shot must hit an opponent's disc, and what it touches
		int owner = GetDiscOwner(nStrikerIdx);

		// Worked out before the base call, from the board as the stroke begins. The shot disc is
		// the shooter's own, so it never counts as an opponent's.
		opponentOnBoard = false;
		for(int i=0; i<MAXCOINS; i++)
		{
			discContacts[i] = 0;

			if(GetDiscOwner(i) != owner && aCoins[i].eActive == Coin.Status.Active)
			{
				opponentOnBoard = true;
			}
		}

		super.BeginStroke();
	}

	/**
	 * With an opponent's disc on the board the shot must hit one (directly or through other discs),
	 * or the shot disc and the own discs it hit are removed; with none, the shot disc must come to
	 * rest on or inside the 15 line, or it is removed. A disc in the hole scores 20 at once and is
	 * set aside; discs touching or beyond the outer scoring line are removed.
	 */
	@Override
	void AnalyzeStrokeOutcome()
	{
		// A replay restores the board saved in aCoinsCopy and leaves without scoring or changing
		// turn.
		if(bSMReplay)
		{
			bSMReplay = false;
			CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
			SetState(ReplayExitState);
			return;
		}

		int s = nStrikerIdx;
		int me = GetDiscOwner(s);
		int cashPoints = 0;

		if(shotTimedOut)
		{
			StringBuilder msg = new StringBuilder("Failed to execute shot in allotted time.\n");
			String name = GetPlayerName(nCurPlayer);

			if("\uc0ac\ub78c".equals(name))
			{
				msg.append("You have forfeited your turn.");
			}
			else
			{
				msg.append(name + " forfeits turn.");
			}
			SetStatusMsg(msg.toString(), 1);

			// the disc was not shot and is lost
			RemoveDisc(s);
		}
		else
		{
			// A contact with any disc counts, so an opponent's disc touched only by one of the
			// shooter's other discs still counts as hit.
			boolean opponentHit = false;
			for(int i=0; i<MAXCOINS; i++)
			{
				if(GetDiscOwner(i) != me && discContacts[i] != 0)
				{
					opponentHit = true;
				}
			}

			// With no opponent's disc hit, nothing the shot disc touched can belong to the
			// opponent, so the loop below removes only the shooter's discs.
			if(opponentOnBoard && !opponentHit)
			{
				// all the discs the shot disc touched are its owner's
				for(int i=0; i<MAXCOINS; i++)
				{
					if(i == s || (discContacts[s] & (1 << i)) != 0)
					{
						RemoveDisc(i);
					}
				}
				SetStatusMsg("\ubc18\uce59", 1);
				PlaySound(IPoolManager.FOUL_SOUND, 100);
				// The foul gives UpdateCashValue -1.
				cashPoints = -1;
			}
			else if(!opponentOnBoard && aCoins[s].eActive == Coin.Status.Active
					&& aCoins[s].pos.Length() - aCoins[s].GetRadius() > R_15)
			{
				// The shot disc lay wholly outside the 15 line: its centre distance minus its
				// radius was over 35. A disc that only touches the line stays.
				RemoveDisc(s);
				SetStatusMsg("The disc did not reach the 15 line and is removed", 1);
				cashPoints = -1;
			}
		}

		// This runs after the fouls and covers every disc, the shot one included.
		for(int i=0; i<MAXCOINS; i++)
		{
			Coin coin = aCoins[i];

			if(coin.eActive == Coin.Status.ActiveInWell)
			{
				int t = GetDiscOwner(i);
				Player pl = arrPlayers[t];

				// A 20 counts at once, in the round score.
				arrTeams[t].nCurPoints += 20;

				// set aside in a row behind the owner's rack
				coin.SetActive(Coin.Status.Inactive);
				coin.curBaseY = coin.boardBaseY;
				// Discs set aside step along x by the team's count of 20s, and sit one disc width
				// plus 1 beyond the rack. For player 0 that is y = -160 - (2r + 1).
				coin.SetPos(pl.CoinRackPos.x + arrTeams[t].nCoinCnt*pl.CoinRackIncr.x,
						pl.CoinRackPos.y + Math.signum(pl.CoinRackPos.y)*(2*coin.GetRadius() + 1.0f));
				// The team's nCoinCnt counts its 20s; it is a different counter from the player's
				// rack count of the same name.
				arrTeams[t].nCoinCnt++;

				SetStatusMsg("20 !!", 0);
				if(t == me)
				{
					cashPoints++;
				}
			}
			else if(coin.eActive == Coin.Status.Active && coin.pos.Length() + coin.GetRadius() >= R_5)
			{
				// The outer edge is at or past 104, touching the line included.
				RemoveDisc(i);
			}
		}

		// The sum passed is -1 for a foul plus 1 for each of the shooter's own 20s.
		UpdateCashValue(cashPoints);

		// Otherwise UpdateScores has already set eBoardOver or eGameOver.
		if(UpdateScores() == GameState.eContinueBoard)
		{
			AssignNextPlayer(false);
		}
	}

	/**
	 * The round ends when every rack is empty. Each disc on the board then scores 15, 10 or 5 by the
	 * ring it lies in (a disc touching a line the lower value), added to the 20s; the winner of the
	 * round adds the difference to his total, and 100 wins the game.
	 */
	@Override
	GameState UpdateScores()
	{
		for(int p=0; p<nNumPlayers; p++)
		{
			// Any disc left in any rack keeps the round going.
			if(arrPlayers[p].nCoinIdx < arrPlayers[p].nCoinCnt)
			{
				return GameState.eContinueBoard;
			}
		}

		for(int i=0; i<MAXCOINS; i++)
		{
			if(aCoins[i].eActive == Coin.Status.Active)
			{
				// d is the distance to the disc's outer edge. Example: an edge at 50 is not under
				// 35 but is under 69, so the disc scores 10.
				float d = aCoins[i].pos.Length() + aCoins[i].GetRadius();
				arrTeams[GetDiscOwner(i)].nCurPoints += (d < R_15) ? 15 : (d < R_10) ? 10 : (d < R_5) ? 5 : 0;
			}
		}

		GameState nRet = GameState.eBoardOver;
		String s;
		// Example: 65 against 40 gives diff = 25, added to team 0's total along with one frame
		// won.
		int diff = arrTeams[0].nCurPoints - arrTeams[1].nCurPoints;

		if(diff == 0)
		{
			s = "This Board is a Draw";
		}
		else
		{
			int w = (diff > 0) ? 0 : 1;
			int points = Math.abs(diff);

			arrTeams[w].nTotalPoints += points;
			arrTeams[w].framesWon++;

			// Only the round's winner is checked against 100.
			if(arrTeams[w].nTotalPoints >= 100)
			{
				s = areYouThisPlayer(w) ? "이김 !!" : GetPlayerName(w) + " 이김 !!";
				nRet = GameState.eGameOver;
			}
			else
			{
				s = areYouThisPlayer(w) ? "이김 !!" : String.format("%s %d 점수로 승리 !!", GetPlayerName(w), points);
			}
		}

		SetStatusMsg(s, 0);
		SetState(nRet);

		return nRet;
	}

	@Override
	protected String GetPlayerScore(int i)
	{
		StringBuilder sb = new StringBuilder();
		String name = GetPlayerName(i);
		// The discs still in this player's rack.
		int discs = arrPlayers[i].nCoinCnt - arrPlayers[i].nCoinIdx;

		// Names are cut to 12 characters.
		sb.append(name.length() > 12 ? name.substring(0, 12) : name).append("\n");

		// player 1's panel shows each number before its label
		if(i == 1)
		{
			sb.append(discs).append("  Discs").append("\n");
			sb.append(arrTeams[i].nTotalPoints).append("  \uc54c\uc218");
		}
		else
		{
			sb.append("Discs  ").append(discs).append("\n");
			sb.append("\uc54c\uc218  ").append(arrTeams[i].nTotalPoints);
		}
		AppendCashValueToScore(sb, i);

		return sb.toString();
	}

	@Override
	protected void UndoLastStroke()
	{
		// The condition is read before the base call runs.
		boolean undo = !networkPlay && State == GameState.eStrokeStarted;

		super.UndoLastStroke();

		// the base puts coin 0 back to be positioned; here it is the disc that was shot
		if(undo)
		{
			// Coin 0 gets back its status from before the stroke, and the disc that was shot goes
			// back to RePosition to be placed again.
			aCoins[0].eActive = aCoinsHistorical[0].eActive;
			aCoins[nStrikerIdx].eActive = Coin.Status.RePosition;
		}
	}

	@Override
	protected void SaveGameExtra(ByteBuffer bb)
	{
		// LoadGameExtra must read the same order: the flag, then 24 contact words.
		bb.putInt(opponentOnBoard ? 1 : 0);

		for(int i=0; i<24; i++)
		{
			bb.putInt(discContacts[i]);
		}
	}

	@Override
	protected void LoadGameExtra(ByteBuffer bb) throws Exception
	{
		opponentOnBoard = 1 == bb.getInt();

		for(int i=0; i<24; i++)
		{
			discContacts[i] = bb.getInt();
		}
	}

	/**
	 * Start speed for a disc to slide dist and still move at vEnd, slowing by decel each frame as
	 * UpdateFrameEndVelocities does; it then covers (v0*v0 - vEnd*vEnd)/(2*decel) + (v0 - vEnd)/2.
	 */
	float RequiredSpeed(float dist, float vEnd, float decel)
	{
		// Solves dist = (v0² - vEnd²) / (2 decel) + (v0 - vEnd) / 2 for v0, which is v0² + decel
		// v0 - c = 0. Example: dist 50, vEnd 0, decel 0.2 gives c = 20 and v0 = (-0.2 +
		// sqrt(80.04)) / 2 ≈ 4.37.
		float c = vEnd*vEnd + decel*vEnd + 2*decel*dist;

		return (-decel + Utils.sqrtf(decel*decel + 4*c))/2;
	}

	/**
	 * True when a disc of radius r can slide from P1 to P2 touching no peg and no disc on the board
	 * but skip1 and skip2.
	 */
	boolean IsPathClear(Vector2f P1, Vector2f P2, float r, int skip1, int skip2)
	{
		Vector2f u = P2.sub(P1);
		float len = u.Length();
		u.Normalize();

		// Indices from MAXCOINS upwards stand for the pegs.
		for(int i=0; i<MAXCOINS + pegs.length; i++)
		{
			Vector2f O;
			float d;

			if(i < MAXCOINS)
			{
				if(i == skip1 || i == skip2 || aCoins[i].eActive != Coin.Status.Active)
				{
					continue;
				}
				O = aCoins[i].pos;
				d = r + aCoins[i].GetRadius();
			}
			else
			{
				O = pegs[i - MAXCOINS];
				d = r + PEG_R;
			}

			// the obstacle overlaps either end, or lies within d of the path between them
			Vector2f P1O = O.sub(P1);
			float along = P1O.Dot(u);
			// With u of unit length, |P1O × u| is the obstacle's distance from the line. It counts
			// only where the projection falls strictly between the ends; near the ends the
			// distances to P1 and P2 are tested instead.
			if(P1O.Length2() < d*d || O.sub(P2).Length2() < d*d
					|| (along > 0.0f && along < len && Math.abs(P1O.Cross(u)) < d))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * While the opponent has discs on the board the computer knocks the one worth most that it has
	 * a clear line to into the ditch; otherwise it draws its disc to the centre hole, or to a clear
	 * spot inside the 15 ring. With no clear line it shoots blind.
	 */
	@Override
	boolean ComputeAutoplayerStroke(Vector2f[] positionAndStroke)
	{
		final int nSteps = 12;
		int s = nStrikerIdx, me = GetDiscOwner(s);
		Coin disc = aCoins[s];
		// Deceleration is taken as twice the friction, the same factor used for the target disc.
		float r = disc.GetRadius(), decel = 2*disc.GetFriction();
		Player pl = arrPlayers[nCurPlayer];

		autoPlayPointCount = 0;
		autoPlayerBlindStroke = false;

		// positions on the player's quarter of the shooting line, from its middle outwards
		Vector2f[] bases = new Vector2f[nSteps + 1];
		for(int k=0; k<=nSteps; k++)
		{
			// For k = 0, 1, 2, 3, ... this gives j = 6, 5, 7, 4, 8, ..., ending with 0 and 12, so
			// the middle is tried first.
			int j = ((k & 1) == 0) ? nSteps/2 + k/2 : nSteps/2 - (k + 1)/2;
			// A point on the chord from Pt1 to Pt2, pushed out onto the shooting line.
			bases[k] = GetBaseLinePosition(pl.StrikerPt1.add(pl.StrikerPt2.sub(pl.StrikerPt1).mul((float) j/nSteps)));
		}

		Vector2f target = null, baselinePos = null, aim = null;
		float speed = 0.0f;
		int bestValue = 0, nearest = -1;

		for(int i=0; i<MAXCOINS; i++)
		{
			Coin c = aCoins[i];

			if(GetDiscOwner(i) == me || c.eActive != Coin.Status.Active)
			{
				continue;
			}

			// nearest is the opponent's disc closest to the middle position; a blind shot aims at
			// it.
			if(nearest < 0 || c.pos.sub(bases[0]).Length2() < aCoins[nearest].pos.sub(bases[0]).Length2())
			{
				nearest = i;
			}

			float d = c.pos.Length() + c.GetRadius();
			int value = (d < R_15) ? 15 : (d < R_10) ? 10 : 5;
			// Only a disc worth more than the current choice is tried, so among equal values the
			// lowest index wins.
			if(value <= bestValue)
			{
				continue;
			}

			for(int k=0; k<=nSteps; k++)
			{
				Vector2f B = bases[k];
				Vector2f dir = c.pos.sub(B).UnitVector();
				// where the disc touches the target
				Vector2f C = c.pos.sub(dir.mul(r + c.GetRadius()));

				// The start must be free, and the path to the contact point must be clear of
				// everything except the shot disc and the target.
				if(!IsPosFree(B, s) || !IsPathClear(B, C, r, s, i))
				{
					continue;
				}

				// The target must slide on to the ditch: its speed off the hit gives the disc's
				// speed at the hit, and that the start speed.
				float pd = c.pos.Dot(dir);
				// The far root of the ray from the target's centre along dir: how far the target
				// must slide to reach the surface edge.
				float out = -pd + Utils.sqrtf(pd*pd - c.pos.Length2() + R_SURFACE*R_SURFACE);
				float vt = RequiredSpeed(out, 0.0f, 2*c.GetFriction());

				// The speed at which the target must leave the hit is turned into the shot disc's
				// speed at contact, and then into its speed at the start over the distance from B
				// to C.
				speed = RequiredSpeed(C.sub(B).Length(), PreCollStrikingVel(vt, s, i), decel);
				target = c.pos.Clone();
				baselinePos = B;
				aim = dir;
				bestValue = value;
				break;
			}
		}

		// nothing to take out: the centre first, then eight spots half way to the 15 line
		for(int n=0; nearest < 0 && target == null && n<=8; n++)
		{
			// This runs only when the opponent has no Active disc. n = 0 is the centre; n = 1..8
			// are points at 17.5 from it, every 45 degrees.
			float a = Utils.PI_2*n/8, rr = (n == 0) ? 0.0f : R_15/2;
			Vector2f P = new Vector2f(rr*Utils.cosf(a), rr*Utils.sinf(a));

			for(int k=0; k<=nSteps; k++)
			{
				Vector2f B = bases[k];

				if(IsPosFree(B, s) && IsPathClear(B, P, r, s, -1))
				{
					speed = RequiredSpeed(P.sub(B).Length(), 0.0f, decel);
					target = P;
					baselinePos = B;
					aim = P.sub(B).UnitVector();
					break;
				}
			}
		}

		if(target == null)
		{
			// no clear line: straight at the nearest opponent's disc, or at the centre
			autoPlayerBlindStroke = true;
			baselinePos = bases[0];
			target = (nearest < 0) ? new Vector2f() : aCoins[nearest].pos.Clone();
			aim = target.sub(baselinePos).UnitVector();
			// A blind shot arrives at 6 on the opponent's disc, or at rest on the centre.
			speed = RequiredSpeed(target.sub(baselinePos).Length(), (nearest < 0) ? 0.0f : 6.0f, decel);
		}

		// introduce some stochastics into the aim and the strength
		if(Settings.eAPSkillLevel != Settings.APSkill.AP_FLAWLESS)
		{
			float sk = Settings.eAPSkillLevel.getSkillF();

			// The aim is turned by up to sk degrees either way, and the speed changed by up to
			// 3·sk percent.
			aim.Rotate2DInPlace(Utils.DegToRad(sk*(2*(float) Math.random() - 1)));
			speed *= 1 + 0.03f*sk*(2*(float) Math.random() - 1);
		}

		// ApplyCueImpulse gives a fifth of the stroke as speed; the stroke is limited as on the
		// carrom boards
		Vector2f strokeVector = aim.mul(Math.min(speed/0.2f, 200.0f));

		// These two points are what RenderAutoPlayPoints draws in RenderBoard.
		autoPlayPoints[autoPlayPointCount++] = target;
		autoPlayPoints[autoPlayPointCount++] = baselinePos;

		// The stroke length is 5 × speed, capped at 200. A speed of 20 gives 100, and any speed
		// above 40 is cut to the cap.
		positionAndStroke[0] = baselinePos;
		positionAndStroke[1] = strokeVector;

		return true;
	}

	@Override
	int GetStrikerWallSound()
	{
		// disc 0 is a disc like the others
		return GetCoinWallSound();
	}

	/**
	 * The board has no cushions to bank a disc off: past the edge of the surface it falls into the
	 * ditch.
	 */
	@Override
	int GetReboundPoints(Vector2f P, Vector2f C, Vector2f[] pReboundPoints, Vector2f[] pReboundNormals, int coinIdx)
	{
		// Zero points, so no banked shots are offered.
		return 0;
	}

	@Override
	protected boolean TryPickGamePiece(Vector3f rayOrigin, Vector3f rayDirection, float eyeZ)
	{
		// only the disc in hand can be picked
		Coin disc = aCoins[nStrikerIdx];
		Vector3f P = renderer.vector3fFactoryUI.Fetch();
		Vector3f OB = renderer.vector3fFactoryUI.Fetch();

		OB.x = disc.pos.x - rayOrigin.x;
		// Board (x, y) is world (x, z); the height is the disc's centre.
		OB.y = disc.boardBaseY + disc.centerOffset - rayOrigin.y;
		OB.z = disc.pos.y - rayOrigin.z;

		// distance of the disc from the pick ray, against a snap radius growing with the eye distance
		float snapDist = disc.GetRadius()*eyeZ/150.0f;
		// When rayDirection has unit length, |OB × dir| is the disc's distance from the pick ray.
		// The snap radius grows with eyeZ: at 300 it is two disc radii.
		boolean ret = OB.Cross(P, rayDirection).Length2() < snapDist*snapDist;

		if(ret)
		{
			nPickedCoin = nStrikerIdx;
			disc.curBaseY = disc.boardBaseY;
		}

		// Releases the two vectors fetched above.
		renderer.vector3fFactoryUI.Release(2);
		return ret;
	}

	@Override
	boolean PickCoin(Vector3f rayOrigin, Vector3f rayDirection, float eyeZ)
	{
		if(State != GameState.ePositionStriker && State != GameState.eShootStriker)
		{
			return false;
		}

		cuePicked = false;

		// When shooting, the pick goes to the cue; when placing, to the disc.
		return (State == GameState.eShootStriker) ?
				TryPickCueStick(nStrikerIdx, CrokCoin.radius, eyeZ, rayOrigin, rayDirection) :
				TryPickGamePiece(rayOrigin, rayDirection, eyeZ);
	}

	@Override
	void MoveCoin(MotionEvent event, Vector3f rayOrigin, Vector3f rayDirection, float dx, float dy, Vector2fFactory factoryV2F)
	{
		if((State == GameState.ePositionStriker || State == GameState.eShootStriker)
				&& event.getAction() == MotionEvent.ACTION_MOVE)
		{
			boolean valid = false;
			int s = nStrikerIdx;

			if(nPickedCoin == s && State == GameState.ePositionStriker)
			{
				// slide the disc along the player's quarter of the shooting line
				Vector3f planeNormal = renderer.vector3fFactoryUI.FetchInit(0, 1, 0);
				Vector3f P = renderer.vector3fFactoryUI.Fetch();

				// The pick ray is met with the horizontal plane of the playing surface.
				if(GetRayPlaneIntersection(rayOrigin, rayDirection, planeNormal, -4.0f, P))
				{
					PositionStriker(P);
					valid = true;
				}

				renderer.vector3fFactoryUI.Release(2);
			}
			else if(cuePicked && State == GameState.eShootStriker)
			{
				valid = PrepareShootStriker(aCoins[s], CrokCoin.radius, dx, dy, rayOrigin, rayDirection);
			}

			// While the player drags, the position and stroke go to the server whenever it accepts
			// a request.
			if(valid && networkPlay && gsvrClient != null && gsvrClient.okToSendRequest())
			{
				gsvrClient.PositionAndShootStriker(aCoins[s].pos.x, aCoins[s].pos.y,
						strokePt.x - aCoins[s].pos.x, strokePt.y - aCoins[s].pos.y,
						initOpeningShotAngle, bStroke ? 1 : 0, getCueSpinAndTilt(), GetCalledObjects(), false);
			}
		}
	}

	@Override
	void DropCoin(boolean isTap, float x, float y)
	{
		if(State != GameState.ePositionStriker && State != GameState.eShootStriker)
		{
			return;
		}

		cuePicked = false;
		int s = nStrikerIdx;

		if(nPickedCoin == s)
		{
			// A drop at a free spot makes the disc Active and starts shooting; an overlapping spot
			// leaves it to be placed again.
			if(State == GameState.ePositionStriker && IsStrikerPosValid())
			{
				if(networkPlay && gsvrClient != null)
				{
					gsvrClient.PositionAndShootStriker(aCoins[s].pos.x, aCoins[s].pos.y,
							strokePt.x - aCoins[s].pos.x, strokePt.y - aCoins[s].pos.y,
							initOpeningShotAngle, bStroke ? 1 : 0, getCueSpinAndTilt(), GetCalledObjects(), false);
				}

				SetState(GameState.eShootStriker);
				dpadState = DPADState.eShootStriker;
				aCoins[s].eActive = Coin.Status.Active;

				if(selfPlayer)
				{
					ballRepositioned = true;
				}
			}
			else if(bStroke && Settings.elasticShots)
			{
				// With elastic shots, letting go after drawing a stroke starts it.
				SetState(GameState.eBeginStroke);
			}
		}
		else
		{
			// A drop with nothing picked clears any pick and stroke.
			nStrokeCollCoin = -1;
			nPickedCoin = -1;
			bStroke = false;
		}
	}

	@Override
	void ChooseDisplayView()
	{
		selfPlayer = isSelfPlayer();

		if(birdsEyeView)
		{
			ToBirdsEyeViewCam();
		}
		else
		{
			float tilt = isLandscape ? 25.0f : 40.0f;
			float dist2Src = isLandscape ? 440.0f : 360.0f;

			// Behind the disc, looking towards cueTarget, which AssignNextPlayer set to the
			// centre.
			if(selfPlayer && nStrikerIdx >= 0)
			{
				// behind the disc, looking at the centre
				renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y,
						aCoins[nStrikerIdx].pos.x, camY1, aCoins[nStrikerIdx].pos.y, dist2Src, tilt, true);
			}
			else
			{
				// from player 0's side, or player 1's when he is the network player here
				renderer.AnimateCameraTo(0.0f, camY2, networkPlay && gsvrClient != null
						&& gsvrClient.virtualBoard != null && gsvrClient.myPlayerID == 1 ? -20.0f : 20.0f,
						0.0f, camY2, 0.0f, dist2Src + 50, tilt, true);
			}
		}
	}

	@Override
	void ToBirdsEyeViewCam()
	{
		float tilt = isLandscape ? 25.0f : 40.0f;
		float dist2Src = isLandscape ? 440.0f : 360.0f;

		// The same eye height and distance as the opponent's view, seen from the +z side.
		renderer.AnimateCameraTo(0.0f, camY2, 25.0f, 0.0f, camY2, 0.0f, dist2Src + 50, tilt, true);
	}

	@Override
	void FromBirdsEyeViewCam()
	{
		float tilt = isLandscape ? 25.0f : 40.0f;
		float dist2Src = isLandscape ? 440.0f : 360.0f;

		renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y,
				aCoins[nStrikerIdx].pos.x, camY1, aCoins[nStrikerIdx].pos.y, dist2Src, tilt, false);
	}

	@Override
	void RenderBoard()
	{
		// The texture matrix is reset, so the board's own texture coordinates apply unchanged.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		RenderComponent(boardMesh, 0, true, false);

		RenderAutoPlayPoints(textureIDs[2]);
	}

	@Override
	void RenderBorder(boolean bInteractivePlay)
	{
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[1]);

		if(Settings.showShadows)
		{
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			// Maps the shadow texture coordinates into u and v from 0.505 to 0.995, the quarter of
			// the atlas that holds the coin shadow.
			gl.glTranslatef(0.505f, 0.505f, 0.0f);
			gl.glScalef(0.49f, 0.49f, 1.0f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			RenderShadows();
		}

		int s = nStrikerIdx;

		// The cue is shown only while this device shoots, or while a network or automatic stroke
		// is being drawn.
		if(s >= 0 && aCoins[s].eActive == Coin.Status.Active && (State == GameState.eShootStriker
				|| ((State == GameState.eNetworkPlayerActive || State == GameState.eAutoPlayAnimateStroke) && bStroke)))
		{
			// the cue in rim wood
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			// Maps the cue's coordinates into u 0.02–0.48 and v 0.52–0.98, the quarter holding the
			// rim wood texel (RIM_U, RIM_V).
			gl.glTranslatef(0.02f, 0.52f, 0.0f);
			gl.glScalef(0.46f, 0.46f, 1.0f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);

			gl.glPushMatrix();
			Coin disc = aCoins[s];

			gl.glTranslatef(disc.pos.x, disc.boardBaseY + disc.centerOffset, disc.pos.y);

			Vector2f xAxis = vector2fFactory.FetchInit(1, 0);
			Vector2f strikeDir = vector2fFactory.Fetch();

			// A remote or automatic stroke shows the cue pulled back by half the stroke length.
			if(!selfPlayer)
			{
				// The stroke direction is normalised only when it has length, so a zero stroke
				// leaves it as it is.
				strokePt.sub(disc.pos, strikeDir);
				cueTipOffset = strikeDir.Length();
				if(cueTipOffset > 0)
				{
					strikeDir.mulInPlace(1.0f/cueTipOffset);
				}
				cueTipOffset /= 2;
			}
			else
			{
				cueTarget.sub(disc.pos, strikeDir);
				strikeDir.Normalize();
			}

			// The dot product is clamped to [-1, 1] before acos, and the cross product gives the
			// sign, so the angle runs from -180 to 180.
			float ang = Utils.RadToDeg(Utils.acosf(Math.max(-1, Math.min(1, xAxis.Dot(strikeDir)))));
			if(xAxis.Cross(strikeDir) < 0)
			{
				ang = -ang;
			}
			// the local player's aim is relative to the camera
			if(selfPlayer)
			{
				ang -= (birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY);
			}

			gl.glRotatef(ang, 0, 1, 0);
			gl.glRotatef(-fCueTilt, 0, 0, 1);
			// The cue is pushed back by the radius plus the offset, so at offset 0 its tip touches
			// the disc.
			gl.glTranslatef(-(disc.GetRadius() + cueTipOffset), 0, 0);

			RenderComponent(cueMesh, 2, true, false);

			gl.glPopMatrix();

			if(selfPlayer)
			{
				if(ballRepositioned && !birdsEyeView)
				{
					renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y, disc.pos.x, camY1, disc.pos.y, -1, -1, false);
				}

				if(bStroke)
				{
					// The direction is turned back from camera axes to board axes before the
					// stroke point is computed.
					strikeDir.Rotate2DInPlace(Utils.DegToRad(birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY));

					// The stroke point lies maxCuePower × cueTipOffset from the disc, along the
					// stroke direction.
					strokePt.x = disc.pos.x + maxCuePower*cueTipOffset*strikeDir.x;
					strokePt.y = disc.pos.y + maxCuePower*cueTipOffset*strikeDir.y;

					if(networkPlay && gsvrClient != null && gsvrClient.okToSendRequest())
					{
						gsvrClient.PositionAndShootStriker(disc.pos.x, disc.pos.y,
								strokePt.x - disc.pos.x, strokePt.y - disc.pos.y, initOpeningShotAngle,
								bStroke ? 1 : 0, getCueSpinAndTilt(), GetCalledObjects(), false);
					}
				}
			}

			vector2fFactory.Release(2);

			// the camera follows a repositioned disc only on the first frame after the move
			ballRepositioned = false;
		}

		// Reset so the border mesh uses its own texture coordinates.
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		RenderComponent(borderMesh, 1, true, false);
	}

	@Override
	void DrawCoins(boolean bSelectableCoins)
	{
		boolean useVBOs = (Settings.useVBOs && CrokCoin.vboInfo != null);
		int type = Mesh.useFixedPointMeshes ? GL10.GL_FIXED : GL10.GL_FLOAT;

		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		// spherical discs are lit, flat ones take their colour from meshColor
		if(useSphericalCoins)
		{
			gl.glEnable(GL10.GL_LIGHTING);
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		}

		if(useVBOs)
		{
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, CrokCoin.vboInfo.VBOs[0]);
			gl11.glVertexPointer(3, type, 0, CrokCoin.vboInfo.offV());
			if(useSphericalCoins)
			{
				gl11.glNormalPointer(type, 0, CrokCoin.vboInfo.offN());
			}
			gl11.glTexCoordPointer(2, type, 0, CrokCoin.vboInfo.offT());
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, CrokCoin.vboInfo.VBOs[0]);
		}
		else if(Mesh.useFixedPointMeshes)
		{
			gl.glVertexPointer(3, type, 0, CrokCoin.mesh.verticesBufX);
			if(useSphericalCoins)
			{
				gl.glNormalPointer(type, 0, CrokCoin.mesh.normalsBufX);
			}
			gl.glTexCoordPointer(2, type, 0, CrokCoin.mesh.texCoordsBufX);
		}
		else
		{
			gl.glVertexPointer(3, type, 0, CrokCoin.mesh.verticesBuf);
			if(useSphericalCoins)
			{
				gl.glNormalPointer(type, 0, CrokCoin.mesh.normalsBuf);
			}
			gl.glTexCoordPointer(2, type, 0, CrokCoin.mesh.texCoordsBuf);
		}

		// Without a coin texture, texturing is switched off and switched on again after the coins
		// are drawn.
		if(Coin.coinTexIDs[0] != 0)
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Coin.coinTexIDs[0]);
		}
		else
		{
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}

		// whites, then blacks
		for(int k=0; k<2; k++)
		{
			if(useSphericalCoins)
			{
				// the white and the black band of the carrom ball texture
				gl.glMatrixMode(GL10.GL_TEXTURE);
				gl.glLoadIdentity();
				// White discs take v 0.5–0.75 of the ball texture and black discs v 0.75–1.
				gl.glTranslatef(0, (k == 0) ? 0.5f : 0.75f, 0);
				gl.glScalef(1, 0.25f, 1);
				gl.glMatrixMode(GL10.GL_MODELVIEW);
			}

			// Each colour group is drawn with the colour of its first disc, 0 or 12.
			float[] meshColor = aCoins[k*DISCS].meshColor;
			gl.glColor4f(meshColor[0], meshColor[1], meshColor[2], meshColor[3]);

			for(int i=k*DISCS; i<(k + 1)*DISCS; i++)
			{
				aCoins[i].Render(gl, false, useSphericalCoins);
			}
		}

		if(useVBOs)
		{
			// The buffers are unbound, so later draws use client arrays again.
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		}

		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		if(Coin.coinTexIDs[0] == 0)
		{
			gl.glEnable(GL10.GL_TEXTURE_2D);
		}

		if(useSphericalCoins)
		{
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glDisable(GL10.GL_LIGHTING);
		}
	}

	// Placeholder meshes: solid texels of crok_board on rings, walls and quads.
	private void BuildMeshes()
	{
		final int segs = 64;

		// the playing surface with its lines, the quarter lines of the 5 ring and the hole
		GeometryBuilder.Begin();

		// The surface runs from the edge of the hole to the edge of the surface, at height 4.
		AddRing(0, 0, R_HOLE, R_SURFACE, 4.0f, segs, MAPLE_U, TOP_V);
		// The lines are 1 wide and lie 0.05 above the surface so they show on top of it.
		AddRing(0, 0, R_15 - 0.5f, R_15 + 0.5f, 4.05f, segs, DARK_U, TOP_V);
		AddRing(0, 0, R_10 - 0.5f, R_10 + 0.5f, 4.05f, segs, DARK_U, TOP_V);
		AddRing(0, 0, R_5 - 0.5f, R_5 + 0.5f, 4.05f, segs, DARK_U, TOP_V);
		// The quarter lines at 45, 135, 225 and 315 degrees mark the ends of the players' shooting
		// quarters.
		for(int k=0; k<4; k++)
		{
			// a line 1 wide from the 10 line to the outer line
			float a = Utils.DegToRad(45.0f + 90.0f*k), c = Utils.cosf(a), s = Utils.sinf(a), w = 0.5f;
			GeometryBuilder.Quad(new float[] {R_10*c - w*s, 4.05f, R_10*s + w*c,  R_5*c - w*s, 4.05f, R_5*s + w*c,
					R_5*c + w*s, 4.05f, R_5*s - w*c,  R_10*c + w*s, 4.05f, R_10*s - w*c}, DARK_U, TOP_V, DARK_U, TOP_V, 0, 1, 0);
		}
		// The floor of the hole at WELL_Y, and its wall facing inward up to the surface.
		AddRing(0, 0, 0.0f, R_HOLE, WELL_Y, segs, DARK_U, TOP_V);
		AddWall(0, 0, R_HOLE, WELL_Y, 4.0f, false, segs, DARK_U, TOP_V);
		GeometryBuilder.End();
		boardMesh = Geometry.CreateMesh();

		// the ditch, the rim and the pegs
		GeometryBuilder.Begin();

		// The floor of the ditch between the surface and the rim.
		AddRing(0, 0, R_SURFACE, R_RIM, DITCH_Y, segs, DARK_U, TOP_V);
		// The edge of the surface, facing out over the ditch.
		AddWall(0, 0, R_SURFACE, DITCH_Y, 4.0f, true, segs, RIM_U, RIM_V);
		AddWall(0, 0, R_RIM, DITCH_Y, RIM_Y, false, segs, RIM_U, RIM_V);
		AddRing(0, 0, R_RIM, R_OUTER, RIM_Y, segs, RIM_U, RIM_V);
		// The outer wall runs from 8 down to -13, below the ditch floor.
		AddWall(0, 0, R_OUTER, DITCH_Y - 4.0f, RIM_Y, true, segs, RIM_U, RIM_V);
		for(int k=0; k<pegs.length; k++)
		{
			// Each peg is an 8-sided post from the surface up to 9, with a cap.
			AddWall(pegs[k].x, pegs[k].y, PEG_R, 4.0f, 9.0f, true, 8, DARK_U, TOP_V);
			AddRing(pegs[k].x, pegs[k].y, 0.0f, PEG_R, 9.0f, 8, DARK_U, TOP_V);
		}
		GeometryBuilder.End();
		borderMesh = Geometry.CreateMesh();
	}

	/**
	 * A flat ring from radius r0 to r1 about (cx, cz) at height y, facing up.
	 */
	private void AddRing(float cx, float cz, float r0, float r1, float y, int segs, float u, float v)
	{
		for(int i=0; i<segs; i++)
		{
			float a0 = Utils.PI_2*i/segs, a1 = Utils.PI_2*(i + 1)/segs;
			float c0 = Utils.cosf(a0), s0 = Utils.sinf(a0), c1 = Utils.cosf(a1), s1 = Utils.sinf(a1);

			// One quad per segment, with both texture corners on the same texel, so the ring is a
			// single solid colour.
			GeometryBuilder.Quad(new float[] {cx + r0*c0, y, cz + r0*s0,  cx + r1*c0, y, cz + r1*s0,
					cx + r1*c1, y, cz + r1*s1,  cx + r0*c1, y, cz + r0*s1}, u, v, u, v, 0, 1, 0);
		}
	}

	/**
	 * An upright wall of radius r about (cx, cz) from height y0 to y1, facing away from its axis or
	 * towards it.
	 */
	private void AddWall(float cx, float cz, float r, float y0, float y1, boolean outward, int segs, float u, float v)
	{
		for(int i=0; i<segs; i++)
		{
			float a0 = Utils.PI_2*i/segs, a1 = Utils.PI_2*(i + 1)/segs;
			float c0 = Utils.cosf(a0), s0 = Utils.sinf(a0), c1 = Utils.cosf(a1), s1 = Utils.sinf(a1);
			float sign = outward ? 1.0f : -1.0f;

			// The normal is the sum of the two corner directions, pointing out through the middle
			// of the segment, or in when outward is false.
			GeometryBuilder.Quad(new float[] {cx + r*c0, y0, cz + r*s0,  cx + r*c1, y0, cz + r*s1,
					cx + r*c1, y1, cz + r*s1,  cx + r*c0, y1, cz + r*s0}, u, v, u, v, sign*(c0 + c1), 0, sign*(s0 + s1));
		}
	}
}
