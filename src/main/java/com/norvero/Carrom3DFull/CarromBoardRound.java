/*
 * Replaces the square board's straight-wall physics with one circular wall and keeps its pocket
 * drops, baselines and rendering. The pockets go straight onto the rim instead of coming from
 * InitPolygonWalls. The contact time, the bounce normal and the computer player's rebound points
 * are all solved on the circle. ResolveCoinWallCollision works on the coin that
 * CheckCoinWallCollision left in o1.
 */
package com.norvero.Carrom3DFull;

import com.norvero.Carrom3DFull.Settings.Settings;

/**
 * Round carrom board: one circular wall with four pockets on its rim at 45, 135, 225 and 315
 * degrees. The wall is a true circle, so the contact with it and the rebound points for the
 * computer player (CarromBoard.GetReboundPoints works on straight walls) are solved on the
 * circle here; walls[] is not used. Everything else comes from CarromBoardSquare.
 */
public class CarromBoardRound extends CarromBoardSquare {

	static final float RADIUS = 130.0f;
	// The meshes follow the circle with a polygon of this many sides.
	static final int MESH_SIDES = 64;

	@Override
	String GetGameSvrBoardType () {
		return "CarromRoundV9";
	}

	@Override
	void InitializeWalls () {
		// Each pocket centre is 130 - 7.5 = 122.5 from the centre, so the pocket touches the rim
		// from inside; the one at 45 degrees sits near (86.6, 86.6).
		float dist = RADIUS - POCKET_RADIUS;
		for (int i = 0; i < NumPockets (); i++) {
			float ang = Utils.DegToRad (45.0f + 90.0f * i);
			pockets[i] = new Vector2f (dist * Utils.cosf (ang), dist * Utils.sinf (ang));
		}
		// Runs after the loop because it moves the net to pockets[0].
		PlacePocketNets ();

		boardMesh = CreateBoardMesh (MESH_SIDES, RADIUS, 0.0f);
		borderMesh = CreateBorderMesh (MESH_SIDES, RADIUS, 0.0f);
	}

	@Override
	boolean InitializePlayers () {
		return InitPlayers (RADIUS - BASELINE_INSET);
	}

	/**
	 * A coin inside the circle touches the wall when |pos + vel t| = RADIUS - radius; of the two
	 * roots the later one lies ahead of it. The wall is recorded as o2 = MAXCOINS.
	 */
	@Override
	void CheckCoinWallCollision (int coinIdx) {
		int startIdx = coinIdx < 0 ? 0 : coinIdx;
		int endIdx = coinIdx < 0 ? MAXCOINS : coinIdx + 1;

		for (int a = startIdx; a < endIdx; a++) {
			Coin coin = aCoins[a];
			if (coin.eActive != Coin.Status.Active || !coin.isMoving)
				continue;

			// rho is the farthest the coin's centre can get from the centre. Example for a coin of
			// radius 5.4 at the centre moving at (10, 0): rho = 124.6, vv = 100, pv = 0, disc =
			// 100 * 124.6², so t1 = 1246 / 100 = 12.46.
			float rho = RADIUS - coin.GetRadius ();
			float vv = coin.vel.Length2 ();
			float pv = coin.pos.Dot (coin.vel);
			float disc = pv * pv - vv * (coin.pos.Length2 () - rho * rho);
			// A coin at rest has vv = 0. For a coin inside the circle the last term is positive,
			// so disc is never negative there.
			if (vv == 0 || disc < 0)
				continue;

			float t1 = (Utils.sqrtf (disc) - pv) / vv;

			// truncate to 3 decimals, as the coin-coin times are
			t1 = ((int) (1000 * t1)) * 0.001f;

			if (t1 >= 0 && t1 < tc0) {
				tc0 = t1;
				o1 = a;
				o2 = MAXCOINS;
			}
		}
	}

	@Override
	void ResolveCoinWallCollision () {
		// At the contact the inward normal points from the coin to the centre.
		Vector2f normal = vector2fFactory.Fetch ();
		// The coin is touching the wall, so its position over its length is the outward direction
		// at the contact; negating it gives the inward normal.
		aCoins[o1].pos.UnitVector (normal);
		normal.mulInPlace (-1.0f);

		ResolveWallCollision (normal);

		vector2fFactory.Release (1);
	}

	/**
	 * Points on the circle the coin's centre touches the wall on (radius RADIUS - its radius)
	 * where a coin from C bounces off to P, losing the normal speed by e as the wall does. Every
	 * 5 degrees is tried; each change of sign of the miss that leaves towards P is narrowed down
	 * by bisection.
	 */
	@Override
	int GetReboundPoints (Vector2f P, Vector2f C, Vector2f pReboundPoints[],
			Vector2f pReboundNormals[], int coinIdx) {
		float rho = RADIUS - aCoins[coinIdx].GetRadius ();
		int steps = 72, cnt = 0;
		float a0 = 0.0f, m0 = ReboundMiss (P, C, rho, a0, false);

		for (int i = 1; i <= steps && cnt < pReboundPoints.length; i++) {
			// At i = 72, a1 is 2π, the same direction as a0 = 0, so a change of sign across that
			// wrap is also caught.
			float a1 = Utils.PI_2 * i / steps, m1 = ReboundMiss (P, C, rho, a1, false);

			if ((m0 < 0) != (m1 < 0)) {
				float lo = a0, hi = a1, mlo = m0;
				// Sixteen halvings shrink the 5 degree bracket to 5/65536 of a degree.
				for (int k = 0; k < 16; k++) {
					float mid = (lo + hi) / 2, m = ReboundMiss (P, C, rho, mid, false);
					if ((mlo < 0) != (m < 0))
						hi = mid;
					else {
						lo = mid;
						mlo = m;
					}
				}

				float ang = (lo + hi) / 2;
				// The cross product is also 0 when the coin leaves straight away from P. The dot
				// product test keeps only the roots that head towards it.
				if (ReboundMiss (P, C, rho, ang, true) > 0) {
					pReboundPoints[cnt] = new Vector2f (rho * Utils.cosf (ang), rho * Utils.sinf (ang));
					pReboundNormals[cnt] = new Vector2f (-Utils.cosf (ang), -Utils.sinf (ang));
					cnt++;
				}
			}

			a0 = a1;
			m0 = m1;
		}

		return cnt;
	}

	/**
	 * For the bounce at angle ang (radians) on the circle of radius rho: the cross product of the
	 * direction leaving the wall with the direction to P, which is 0 when the coin heads along the
	 * line to P; with along set, their dot product instead, positive when it heads towards P.
	 */
	float ReboundMiss (Vector2f P, Vector2f C, float rho, float ang, boolean along) {
		float nx = -Utils.cosf (ang), ny = -Utils.sinf (ang);
		float bx = -rho * nx, by = -rho * ny;
		float ix = bx - C.x, iy = by - C.y;
		// A coin travelling out to the wall has i·n < 0. Taking (1 + e) times its normal part away
		// leaves an inward normal part e times as large, which is the bounce ResolveWallCollision
		// gives.
		float in = (ix * nx + iy * ny) * (1 + e);
		float ox = ix - in * nx, oy = iy - in * ny;
		float px = P.x - bx, py = P.y - by;

		return along ? ox * px + oy * py : ox * py - oy * px;
	}
}
