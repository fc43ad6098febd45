package com.norvero.Carrom3DFull;

import com.norvero.Carrom3DFull.Settings.Settings;

/**
 * Hexagonal carrom board: six walls with a pocket in each corner. The flat sides face the players
 * (player 0 on the -y side). Everything but the shape comes from CarromBoardSquare's helpers.
 */
public class CarromBoardHex extends CarromBoard {

	// Distance from the centre to each wall
	static final float APOTHEM = 135.0f;

	Mesh boardMesh = null;
	Mesh borderMesh = null;

	@Override
	String GetGameSvrBoardType () {
		return "CarromHexV9";
	}

	@Override
	int NumPockets () {
		return 6;
	}

	@Override
	boolean InitializeBoardDetails () {
		CarromBoardSquare.SetBoardTextures (this);
		return true;
	}

	@Override
	void InitializeWalls () {
		// Corners at 0, 60, ... 300 degrees put flat sides at y = -APOTHEM and y = APOTHEM.
		CarromBoardSquare.InitPolygonWalls (this, 6, APOTHEM, 0.0f);
		boardMesh = CarromBoardSquare.CreateBoardMesh (this, 6, APOTHEM, 0.0f);
		borderMesh = CarromBoardSquare.CreateBorderMesh (6, APOTHEM, 0.0f);
	}

	@Override
	boolean InitializePlayers () {
		return CarromBoardSquare.InitPlayers (this, APOTHEM - CarromBoardSquare.BASELINE_INSET);
	}

	@Override
	void initOptimumView (int playerIdx) {
		CarromBoardSquare.InitOptimumView (this);
	}

	@Override
	void RotateBoardSkin () {
		Settings.eBoardDesign = Settings.eBoardDesign.getNextDesign ();
		UpdateBoardSkin ();
	}

	@Override
	void UpdateBoardSkin () {
		CarromBoardSquare.SetBoardTextures (this);
		ApplyBoardSkin ();
	}

	@Override
	void InitVBOs () {
		InitVBOs (boardMesh, borderMesh);
	}

	@Override
	void RenderBoard () {
		CarromBoardSquare.RenderBoardAndNets (this, boardMesh);
	}

	@Override
	void RenderBorder (boolean bInteractivePlay) {
		RenderBorder (borderMesh);
	}

	@Override
	void CheckCoinWallCollision (int coinIdx) {
		CarromBoardSquare.CheckStraightWalls (this, coinIdx);
	}

	@Override
	void ResolveCoinWallCollision () {
		CarromBoardSquare.ResolveWallCollision (this, walls[o2 - MAXCOINS].uNormal);
	}

	@Override
	void UpdateCoinPositions (int coinIdx) {
		CarromBoardSquare.MoveAndPocketCoins (this, coinIdx);
	}
}
