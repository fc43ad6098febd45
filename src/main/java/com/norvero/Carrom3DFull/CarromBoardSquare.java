/*
 * Builds and runs a carrom board whose outline is a regular polygon, by default a square.
 * InitializeWalls lays out the walls, the corner pockets and the meshes, and InitializePlayers
 * places the baselines. CheckCoinWallCollision finds the earliest wall contact as tc0, o1 and o2,
 * ResolveCoinWallCollision bounces that coin, and UpdateCoinPositions moves the coins on and drops
 * them into pockets. Subclasses change only the sides, distance and angle they pass to the
 * helpers, or replace the wall physics outright. InitVBOs and the render methods draw the meshes
 * that InitializeWalls stored.
 */
package com.norvero.Carrom3DFull;

import com.norvero.Carrom3DFull.Settings.Settings;

import javax.microedition.khronos.opengles.GL10;

/**
 * The default carrom board: a square playing surface with a pocket in each corner. The hexagonal
 * and round boards extend it and use its helpers: they lay out the walls and pockets of a regular
 * polygon, the players' baselines, and the board and border meshes.
 * The walls of a polygon run counter-clockwise, so (Pt2 - Pt1).UnitNormal() points inward.
 */
public class CarromBoardSquare extends CarromBoard {

	// Distance from the centre to each wall
	static final float HALF_SIDE = 125.0f;

	/**
	 * Used for the pocket inset, the fall-in distance and the holes cut in the board mesh, so
	 * changing it moves all three together.
	 */
	static final float POCKET_RADIUS = 7.5f;
	// Each player's baseline lies this far in from the wall in front of the player, and runs this
	// far either side of the middle; its ends are the centres of the base circles.
	static final float BASELINE_INSET = 40.0f;
	static final float BASELINE_HALF_LENGTH = 75.0f;
	// The border is a frame this wide, standing from the playing surface (y = 4) up to BORDER_TOP
	static final float BORDER_WIDTH = 25.0f;
	static final float BORDER_TOP = 10.0f;
	static final float BORDER_BOTTOM = -10.0f;
	/**
	 * Shared by the board mesh, the foot of the border's inner faces and the height of the pocket
	 * nets.
	 */
	static final float SURFACE_Y = 4.0f;

	/**
	 * Both meshes stay null until InitializeWalls runs.
	 */
	Mesh boardMesh = null;
	Mesh borderMesh = null;

	@Override
	String GetGameSvrBoardType () {
		return "CarromSquareV9";
	}

	@Override
	boolean InitializeBoardDetails () {
		SetBoardTextures ();
		return true;
	}

	@Override
	void InitializeWalls () {
		// The corners are at 45, 135, 225 and 315 degrees.
		InitPolygonWalls (4, HALF_SIDE, 45.0f);
		boardMesh = CreateBoardMesh (4, HALF_SIDE, 45.0f);
		borderMesh = CreateBorderMesh (4, HALF_SIDE, 45.0f);
	}

	@Override
	boolean InitializePlayers () {
		// The baselines lie 125 - 40 = 85 from the centre.
		return InitPlayers (HALF_SIDE - BASELINE_INSET);
	}

	@Override
	void initOptimumView (int playerIdx) {
		// The same tilt and distance as ChooseDisplayView. Its camera already looks from the
		// player's side, so no extra turn is needed.
		optimumView.rotX = isLandscape ? 25.0f : 40.0f;
		optimumView.rotY = 0.0f;
		optimumView.eyeZ = isLandscape ? 440.0f : 360.0f;
		optimumViewInitialized = true;
	}

	@Override
	void RotateBoardSkin () {
		// Moves to the next design, then reloads and reapplies the textures for it.
		Settings.eBoardDesign = Settings.eBoardDesign.getNextDesign ();
		UpdateBoardSkin ();
	}

	@Override
	void UpdateBoardSkin () {
		SetBoardTextures ();
		ApplyBoardSkin ();
	}

	@Override
	void InitVBOs () {
		InitVBOs (boardMesh, borderMesh);
	}

	@Override
	void RenderBoard () {
		// White, so the colour does not tint the board texture.
		gl.glColor4f (1.0f, 1.0f, 1.0f, 1.0f);
		RenderBoard (boardMesh);
		gl.glMatrixMode (GL10.GL_MODELVIEW);
		// The nets take their colour from the corner of the border texture.
		coinNet.Render (gl, NumPockets (), 360.0f / NumPockets (), textureIDs[1]);
	}

	@Override
	void RenderBorder (boolean bInteractivePlay) {
		RenderBorder (borderMesh);
	}

	/**
	 * Same contact test as the pool cushions, for the first NumPockets() walls: the coin touches a
	 * wall when its centre is one radius in front of it.
	 */
	@Override
	void CheckCoinWallCollision (int coinIdx) {
		// One temporary is fetched for the whole scan and released once at the end.
		Vector2f vTmp = vector2fFactory.Fetch ();
		int startIdx = coinIdx < 0 ? 0 : coinIdx;
		int endIdx = coinIdx < 0 ? MAXCOINS : coinIdx + 1;

		for (int a = startIdx; a < endIdx; a++) {
			Coin coin = aCoins[a];
			if (coin.eActive != Coin.Status.Active || !coin.isMoving)
				continue;

			// The wall count is taken from NumPockets(), because a polygon has one pocket per
			// side.
			for (int i = 0; i < NumPockets (); i++) {
				float vnorm = coin.vel.Dot (walls[i].uNormal);

				// only walls the coin moves towards
				if (vnorm >= 0)
					continue;

				walls[i].Pt1.sub (coin.pos, vTmp);
				// vTmp·n is minus the distance from the centre to the wall, so t1 = (distance -
				// radius) / speed towards the wall. Example: a coin of radius 5.4 with its centre
				// 20 from a wall, moving straight at it at 10: (-20 + 5.4) / -10 = 1.46.
				float t1 = (vTmp.Dot (walls[i].uNormal) + coin.GetRadius ()) / vnorm;

				// truncate to 3 decimals, as the coin-coin times are
				t1 = ((int) (1000 * t1)) * 0.001f;

				// A coin already closer than its radius gives a negative time and is skipped. Only
				// a time earlier than tc0 replaces the current earliest event.
				if (t1 >= 0 && t1 < tc0) {
					tc0 = t1;
					o1 = a;
					// Walls are recorded from MAXCOINS up, so they cannot be mistaken for coin
					// indices; ResolveCoinWallCollision takes the offset off again.
					o2 = MAXCOINS + i;
				}
			}
		}

		vector2fFactory.Release (1);
	}

	@Override
	void ResolveCoinWallCollision () {
		// Uses the wall that CheckCoinWallCollision stored in o2.
		ResolveWallCollision (walls[o2 - MAXCOINS].uNormal);
	}

	/**
	 * Moves the moving coins on by tc0. A coin whose centre is within fallOffPocketDist of a
	 * pocket drops into it and is recorded in aPocketedOrder. Sounds only for a real stroke
	 * (coinIdx < 0), not for the trajectory preview.
	 */
	@Override
	void UpdateCoinPositions (int coinIdx) {
		int startIdx = coinIdx < 0 ? 0 : coinIdx;
		int endIdx = coinIdx < 0 ? MAXCOINS : coinIdx + 1;
		// fallOffPocketDist is POCKET_RADIUS, so fall2 = 7.5² = 56.25.
		float fall2 = fallOffPocketDist * fallOffPocketDist;

		for (int a = startIdx; a < endIdx; a++) {
			Coin coin = aCoins[a];
			if (coin.eActive != Coin.Status.Active || !coin.isMoving)
				continue;

			// tc0 is the time to the earliest event, so no coin passes through a wall or another
			// coin in this step.
			coin.pos.x += coin.vel.x * tc0;
			coin.pos.y += coin.vel.y * tc0;

			for (int k = 0; k < NumPockets (); k++) {
				float dx = pockets[k].x - coin.pos.x;
				float dy = pockets[k].y - coin.pos.y;
				if (dx * dx + dy * dy >= fall2)
					continue;

				coin.SetActive (Coin.Status.InPocket);
				// Once aPocketedOrder is full, a coin still goes into the pocket but its order is
				// no longer recorded.
				if (nCoinsPocketed < aPocketedOrder.length)
					aPocketedOrder[nCoinsPocketed++] = a;

				coin.ClearVel ();
				coin.angVel.clear ();
				// The coin is placed at the pocket centre, at rest and with no spin.
				coin.pos.CopyOf (pockets[k]);

				if (coinIdx < 0) {
					PlaySound (IPoolManager.POCKET_SOUND, 100);
					// the striker in a pocket is a foul
					if (a == 0)
						PlaySound (IPoolManager.FOUL_SOUND, 100);
				}
				// A coin can fall into only one pocket per step.
				break;
			}
		}
	}

	void SetBoardTextures () {
		boardTexResID = (Settings.eBoardDesign == Settings.BoardDesign.Fancy) ?
				R.drawable.carromboard_board_fancy : R.drawable.carromboard_board;
		borderTexResID = R.drawable.carromboard_border;
	}

	/**
	 * Walls of a regular polygon with the given number of sides (at most 6) and distance from the
	 * centre to each wall, vertex 0 at vertexAng degrees. A pocket sits in each corner, touching
	 * both walls, so NumPockets() is the number of sides.
	 */
	void InitPolygonWalls (int sides, float apothem, float vertexAng) {
		float halfAng = Utils.PI / sides;
		float vertexDist = apothem / Utils.cosf (halfAng);
		// Example for the square (4 sides, 125): halfAng is 45 degrees, vertexDist = 176.78,
		// pocketDist = 117.5 / 0.7071 = 166.17, so pocket 0 is at (117.5, 117.5), one pocket
		// radius in from both walls. For the hexagon (6, 135) these are 155.88 and 147.22.
		float pocketDist = (apothem - POCKET_RADIUS) / Utils.cosf (halfAng);

		for (int i = 0; i < sides; i++) {
			// Vertex i lies at vertexAng + i * 360 / sides degrees, going counter-clockwise.
			float a1 = Utils.DegToRad (vertexAng) + 2 * halfAng * i;
			float a2 = a1 + 2 * halfAng;
			walls[i].Pt1 = new Vector2f (vertexDist * Utils.cosf (a1), vertexDist * Utils.sinf (a1));
			walls[i].Pt2 = new Vector2f (vertexDist * Utils.cosf (a2), vertexDist * Utils.sinf (a2));
			walls[i].uNormal = walls[i].Pt2.sub (walls[i].Pt1).UnitNormal ();
			// Each pocket lies on the line from the centre to wall i's first corner.
			pockets[i] = new Vector2f (pocketDist * Utils.cosf (a1), pocketDist * Utils.sinf (a1));
		}

		// Runs after the loop because it uses pockets[0].
		PlacePocketNets ();
	}

	/**
	 * A coin drops when its centre is over the pocket. The net (0 to 10 high) is moved to pocket 0
	 * with its rim at the playing surface; CoinNet.Render turns it about the centre to the others.
	 */
	void PlacePocketNets () {
		fallOffPocketDist = POCKET_RADIUS;
		// The net's top at 10 is lowered to SURFACE_Y - 10 + 10 = 4.
		coinNet.Translate (pockets[0].x, SURFACE_Y - 10.0f, pockets[0].y);
	}

	/**
	 * Player 0's baseline runs from (-BASELINE_HALF_LENGTH, -dist) to (BASELINE_HALF_LENGTH,
	 * -dist); the next players' are turned clockwise about the centre in equal steps, so with two
	 * players player 1 sits opposite. Teams are given round-robin.
	 */
	boolean InitPlayers (float dist) {
		int j = 0;
		// Teams go round-robin: with 4 players and 2 teams the teams are 0, 1, 0, 1; with 3
		// players they are 0, 1, 0.
		for (int i = 0; i < nNumPlayers; i++) {
			arrPlayers[i].nTeamIdx = j++;
			if (j >= nNumTeams)
				j = 0;

			// A negative angle turns the baseline clockwise. With 2 players, player 1 turns by -π
			// and gets y = +dist; with 4 players each step is -90 degrees.
			float ang = -Utils.PI_2 * i / nNumPlayers;
			arrPlayers[i].StrikerPt1.CopyOf (new Vector2f (-BASELINE_HALF_LENGTH, -dist).Rotate2D (ang));
			arrPlayers[i].StrikerPt2.CopyOf (new Vector2f (BASELINE_HALF_LENGTH, -dist).Rotate2D (ang));
		}

		// Called only after every baseline is set.
		AssignNextPlayer ();

		return true;
	}

	/**
	 * Bounces coin o1 off a wall with the given inward unit normal: the normal part of its
	 * velocity is reversed and scaled by e, the restitution GetReboundPoints aims with.
	 */
	void ResolveWallCollision (Vector2f normal) {
		Coin coin = aCoins[o1];
		Vector2f tmp = vector2fFactory.Fetch ();

		// Example: with vel (0, -10) and normal (0, 1), tmp = (0, -10 (1 + e)) and vel becomes (0,
		// 10 e). The part along the wall is unchanged.
		normal.mul (coin.vel.Dot (normal) * (1 + e), tmp);
		coin.vel.subInPlace (tmp);
		coin.isSlipping = true;
		coin.impact = true;

		vector2fFactory.Release (1);
	}

	// Distance from the centre to the walls of the polygon along the direction ang (radians)
	static float PolygonRadius (int sides, float apothem, float vertexAng, float ang) {
		// d is the angle from the middle of the nearest wall, folded into half a step either way.
		// For the square, ang = 0 gives d = 0 - 45 - 45 = -90, and after subtracting 90 *
		// round(-1) it is 0, so the radius is 125. For ang = 45, d = -45 and Math.round(-0.5) is
		// 0, so the radius is 125 / cos 45 = 176.78, the corner.
		float step = Utils.PI_2 / sides;
		float d = ang - Utils.DegToRad (vertexAng) - step / 2;
		d -= step * Math.round (d / step);
		return apothem / Utils.cosf (d);
	}

	/**
	 * The playing surface at y = 4: a fan from the centre out to the walls, stopping short at the
	 * near edge of each pocket so the pockets are holes the nets show through. Texture
	 * coordinates map the whole board onto the texture once.
	 */
	Mesh CreateBoardMesh (int sides, float apothem, float vertexAng) {
		int n = 720;
		// extent is the distance to a corner, so the texture reaches the corners. For the square
		// that is 176.78, which puts the wall at x = 125 at u ≈ 0.5 + 125 / 353.55 = 0.854.
		float extent = apothem / Utils.cosf (Utils.PI / sides);
		// Vertex 0 is the centre and vertices 1..n are on the rim, one per ray.
		float[] verts = new float[(n + 1) * 3];
		float[] texCoords = new float[(n + 1) * 2];
		short[] faces = new short[n * 3];

		verts[1] = SURFACE_Y;
		texCoords[0] = texCoords[1] = 0.5f;

		for (int i = 0; i < n; i++) {
			// 720 rays, one every half degree.
			float ang = Utils.PI_2 * i / n;
			float dx = Utils.cosf (ang), dy = Utils.sinf (ang);
			float r = PolygonRadius (sides, apothem, vertexAng, ang);

			for (int k = 0; k < NumPockets (); k++) {
				// nearer crossing of the ray with the pocket circle
				float dc = dx * pockets[k].x + dy * pockets[k].y;
				float disc = dc * dc - pockets[k].Length2 () + POCKET_RADIUS * POCKET_RADIUS;
				// The ray meets the pocket circle at dc ± sqrt(disc). dc > 0 keeps only pockets
				// ahead of the ray. The nearer crossing can only shorten r, so the fan stops at
				// the pocket's near edge.
				if (dc > 0 && disc >= 0 && dc - Utils.sqrtf (disc) < r)
					r = dc - Utils.sqrtf (disc);
			}

			verts[(i + 1) * 3] = r * dx;
			verts[(i + 1) * 3 + 1] = SURFACE_Y;
			verts[(i + 1) * 3 + 2] = r * dy;
			texCoords[(i + 1) * 2] = 0.5f + r * dx / (2 * extent);
			texCoords[(i + 1) * 2 + 1] = 0.5f + r * dy / (2 * extent);

			// Clockwise on the board (x, y) is counter-clockwise seen from above (world y up).
			faces[i * 3] = 0;
			// The modulo closes the fan: for i = 719 this gives (720 % 720) + 1 = 1, joining the
			// last rim vertex to the first.
			faces[i * 3 + 1] = (short) ((i + 1) % n + 1);
			faces[i * 3 + 2] = (short) (i + 1);
		}

		// No normals are given, only positions, texture coordinates and faces.
		return Mesh.Construct (verts, null, texCoords, null, faces);
	}

	/**
	 * The frame around a regular polygon: for each side a face towards the board, a top and an
	 * outer face, wound counter-clockwise seen from outside so back faces can be culled. All of it
	 * samples the wood at the bottom of the border texture.
	 */
	static Mesh CreateBorderMesh (int sides, float apothem, float vertexAng) {
		float inner = apothem / Utils.cosf (Utils.PI / sides);
		// The corner distances of the inner and outer edges. For the square these are 176.78 and
		// 150 / 0.7071 = 212.13.
		float outer = (apothem + BORDER_WIDTH) / Utils.cosf (Utils.PI / sides);

		GeometryBuilder.Begin ();
		for (int i = 0; i < sides; i++) {
			float a1 = Utils.DegToRad (vertexAng) + Utils.PI_2 * i / sides;
			float a2 = a1 + Utils.PI_2 / sides;
			float c1 = Utils.cosf (a1), s1 = Utils.sinf (a1), c2 = Utils.cosf (a2), s2 = Utils.sinf (a2);
			// (mx, mz) points from the centre to the middle of the side; it is shorter than 1.
			float mx = (c1 + c2) / 2, mz = (s1 + s2) / 2;

			// Inner face, from the playing surface up to the top, facing the centre.
			GeometryBuilder.Quad (new float[] {
					inner * c1, SURFACE_Y, inner * s1, inner * c2, SURFACE_Y, inner * s2,
					inner * c2, BORDER_TOP, inner * s2, inner * c1, BORDER_TOP, inner * s1 },
					0.0f, 0.9f, 1.0f, 0.98f, -mx, 0, -mz);
			GeometryBuilder.Quad (new float[] {
					inner * c1, BORDER_TOP, inner * s1, inner * c2, BORDER_TOP, inner * s2,
					outer * c2, BORDER_TOP, outer * s2, outer * c1, BORDER_TOP, outer * s1 },
					0.0f, 0.9f, 1.0f, 0.98f, 0, 1, 0);
			// The outer face drops below the surface to BORDER_BOTTOM.
			GeometryBuilder.Quad (new float[] {
					outer * c1, BORDER_TOP, outer * s1, outer * c2, BORDER_TOP, outer * s2,
					outer * c2, BORDER_BOTTOM, outer * s2, outer * c1, BORDER_BOTTOM, outer * s1 },
					0.0f, 0.9f, 1.0f, 0.98f, mx, 0, mz);
		}
		// The quads are added between Begin and End, and the mesh is created only after End.
		GeometryBuilder.End ();

		return Geometry.CreateMesh ();
	}
}
