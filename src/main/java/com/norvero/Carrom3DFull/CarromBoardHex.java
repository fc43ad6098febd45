/*
 * Lays out a six-sided carrom board with CarromBoardSquare's polygon helpers, so its walls,
 * pockets, meshes and baselines all follow from the one APOTHEM.
 */
package com.norvero.Carrom3DFull;

/**
 * Hexagonal carrom board: six walls with a pocket in each corner. The flat sides face the players
 * (player 0 on the -y side). Everything but the shape comes from CarromBoardSquare.
 */
public class CarromBoardHex extends CarromBoardSquare {

	// Distance from the centre to each wall
	static final float APOTHEM = 135.0f;

	@Override
	String GetGameSvrBoardType () {
		return "CarromHexV9";
	}

	@Override
	int NumPockets () {
		return 6;
	}

	@Override
	void InitializeWalls () {
		// Corners at 0, 60, ... 300 degrees put flat sides at y = -APOTHEM and y = APOTHEM.
		InitPolygonWalls (6, APOTHEM, 0.0f);
		boardMesh = CreateBoardMesh (6, APOTHEM, 0.0f);
		borderMesh = CreateBorderMesh (6, APOTHEM, 0.0f);
	}

	@Override
	boolean InitializePlayers () {
		// Each baseline lies 135 - 40 = 95 from the centre, parallel to the wall in front of its
		// player.
		return InitPlayers (APOTHEM - BASELINE_INSET);
	}
}
