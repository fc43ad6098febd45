/*
 * Sets up and plays a snooker frame on top of the 8-ball pool game it extends. The reds are racked
 * as a triangle, and the six colours are placed on fixed spots. Every ball is drawn from one
 * shared texture atlas, with an optional cube-map reflection. After each stroke the code scores
 * the pots and fouls and respots colours. It then hands the turn on through the shared nextBall
 * state: -1 means a red is on, -2 means any colour, a positive value names one colour ball, and -3
 * means the frame is over. The autoplayer searches for a stroke by trying ever looser shot types,
 * from direct pots to cushion shots and finally a blind hit.
 */
package com.norvero.Carrom3DFull;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

import android.opengl.GLES11;

import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.Settings.Settings;

//----------------------------------------------------------------------------------
// Snooker
//----------------------------------------------------------------------------------
public class Snooker extends PoolRegular8Ball {
	
	/**
	 * Ball slots are laid out as index 0 for the cue ball, 1..REDBALLS for the reds, then the six
	 * colours. Scoring gives ball i a value of max(0, i-REDBALLS)+1, so each red scores 1 and the
	 * colours score 2 up to 7. ArrangeForOpeningShot racks 5 rows for 15 reds, 4 rows for 10, and
	 * 3 rows for any other count.
	 */
	int REDBALLS = 15;
	/**
	 * Set by ArrangeForOpeningShot to the last red it places. The autoplayer's opening branch aims
	 * just beyond this point.
	 */
	Vector2f cornerRedPos = new Vector2f();	// right top corner red ball position
	
	//----------------------------------------------------------------------------------
	// Snooker
	//----------------------------------------------------------------------------------
	Snooker() {
		// dMrkrScale serves both as the radius of the D and as the distance of the side colour
		// spots from the centre line. On a hexagonal table it is 122.3*1.4/3 ≈ 57.07; otherwise it
		// is 100*1.56/3 = 52.
		if (GameSelection.tableShape == GameSelection.PoolTableShapes.Hexagonal) {
			tableScale = 1.4f;
			dMrkrScale = 122.3f * tableScale/3;
		}
		else {
			tableScale = 1.56f;
			dMrkrScale = 100 * tableScale/3;
		}
		showDMark = true;
		showBaulk = true;
		// With 15 reds this gives 22 slots: the cue ball, 15 reds and 6 colours.
		MAXCOINS = REDBALLS + 7;
		boardOverType = 3;
		gameName = "회전";		
		maxCueTipOffset = 125.0f;
	}
	
	//----------------------------------------------------------------------------------
	// GetGameSvrBoardType
	//----------------------------------------------------------------------------------
	@Override
	String GetGameSvrBoardType() {
		// Hands the snooker identifier to the base overload, which builds the board type string
		// from it.
		return GetGameSvrBoardType("SnookerV9");
	}
	
	//----------------------------------------------------------------------------------
	// ResetGame
	//----------------------------------------------------------------------------------
	@Override
	boolean ResetGame(boolean bClearPoints, boolean switchPlayers) {
		// Puts a red on before the base reset runs, so a fresh frame always starts on the reds.
		nextBall = -1;
		return super.ResetGame(bClearPoints, switchPlayers);
	}
	
	//----------------------------------------------------------------------------------
	// CreateCoinTextures
	//----------------------------------------------------------------------------------
	@Override
	boolean CreateCoinTextures() {
		// Releases the previous coin textures, then loads the single atlas image into slot 0 of
		// Coin.coinTexIDs.
		CleanupCoinTextures();
		Texture2D.CreateTexture(gl, context, R.drawable.snookerballs, Coin.coinTexIDs, 0);
		
		Coin.coinTexCount = 1;	// 1 because there is only 1 texture for all balls		
		return true;
	}
	
	//----------------------------------------------------------------------------------
	// CreateCoins
	//----------------------------------------------------------------------------------
	@Override
	void CreateCoins() {
		// Fills three parallel arrays with snooker balls. aCoins holds the live balls and
		// aCoinsCopy is what the replay branch of AnalyzeStrokeOutcome copies back from. PoolBall
		// statics are initialised before the VBOs are rebuilt and before any ball is built.
		nPickedCoin = -1;
		PoolBall.InitStatics(networkPlay);
		if (Settings.useVBOs)
			ReinitCoinVBOs();
		for (int i = 0; i < MAXCOINS; i++) {
			aCoins[i] = new PoolBall(Coin.Type.SnookerBall);
			aCoinsHistorical[i] = new PoolBall(Coin.Type.SnookerBall);
			aCoinsCopy[i] = new PoolBall(Coin.Type.SnookerBall);
		}		
	}
	
	//----------------------------------------------------------------------------------
	// DrawBallsCubeMapSimul
	//----------------------------------------------------------------------------------
	@Override
	protected void DrawBallsCubeMapSimul()
	{
		// Uses two texture units. Unit 1 carries the sky-box cube map, rotated by each ball's
		// rotation matrix. Unit 0 carries the atlas, offset to the ball's cell. Each ball is
		// rendered once with both units active.
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		gl.glEnable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
		gl.glBindTexture(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, SkyBox.cubeMapTextureID);
		
    	// GL_ADD adds the cube-map reflection onto the atlas colour rather than replacing it.
    	gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);						    	
		gl.glClientActiveTexture(GL10.GL_TEXTURE1);
		gl.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);

		// The texture coordinates for unit 1 are the mesh normals, three components each, so the
		// cube map is sampled by surface direction. With VBOs the pointer is an offset into the
		// bound buffer; otherwise it is a client-side buffer in fixed or float form.
		if (Settings.useVBOs && PoolBall.vboInfo != null) {
			gl11.glTexCoordPointer(3, Mesh.useFixedPointMeshes ? GLES11.GL_FIXED : GLES11.GL_FLOAT, 0, PoolBall.vboInfo.offN());
			gl11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
		}
		else {
			if (Mesh.useFixedPointMeshes)
				gl.glTexCoordPointer(3, GL10.GL_FIXED, 0, PoolBall.mesh.normalsBufX);							
			else
				gl.glTexCoordPointer(3, GL10.GL_FLOAT, 0, PoolBall.mesh.normalsBuf);																		
		}
											
		// draw all balls
		// Cue ball
		float sIncr = 0.5f;
		// The atlas is 2 columns by 4 rows, each cell 0.5 by 0.25. The sampled region is inset by
		// xDelta and yBase and shrunk to 0.34 by 0.21. Row 0 holds the cue ball in column 0 and
		// the red in column 1, and rows 1 to 3 hold the colours.
		float tIncr = 0.25f;
		final float xSize = sIncr - 0.16f;
		final float ySize = tIncr - 0.04f;
		final float xDelta = 0.08f;
		final float yBase = 0.02f;
		// GL_TEXTURE mode edits the texture matrix of whichever unit is active. That is why the
		// active unit is switched between loading the rotation (unit 1) and the atlas offset (unit
		// 0).
		gl.glMatrixMode(GL10.GL_TEXTURE);
		
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		// The cue ball's rotation goes onto unit 1, so its reflection turns with the ball.
		if (Mesh.useFixedPointMeshes) 
			gl.glLoadMatrixx(aCoins[0].curRotMatrixX, 0);
		else
			gl.glLoadMatrixf(aCoins[0].curRotMatrix, 0);
		
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		
		gl.glLoadIdentity();
		gl.glTranslatef(xDelta, yBase, 0.0f);
		// Unless trainingCueBall is set, the cue ball samples only a quarter of its cell's height.
		gl.glScalef(xSize, Settings.trainingCueBall ? ySize : (ySize/4), 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);						
		aCoins[0].Render(gl, false, true);
					
		// Red Ball
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		// Every red uses the cell at column 1, row 0: translate (0.58, 0.02), scale 0.34 by 0.21.
		gl.glTranslatef(xDelta+sIncr, yBase, 0.0f);
		gl.glScalef(xSize, ySize, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		// All balls textures are offset into the same image texture. Update ball object texture matrix holding ball rotation info
		
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		// The reds share one atlas cell, so the unit 0 matrix set above stays in place. Unit 1 is
		// made active before the loop, and each pass only reloads that unit's rotation matrix.
		for (int i = 1 ; i <= REDBALLS; i++) {					
			gl.glMatrixMode(GL10.GL_TEXTURE);
			if (Mesh.useFixedPointMeshes) 
				gl.glLoadMatrixx(aCoins[i].curRotMatrixX, 0);
			else
				gl.glLoadMatrixf(aCoins[i].curRotMatrix, 0);				
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			aCoins[i].Render(gl, false, true);
		}		
									
		// Colored Balls
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		// j counts the colours 0..5 while i walks their slots. Each colour fills one atlas cell,
		// two per row, in rows 1 to 3.
		for (int i = REDBALLS+1, j = 0 ; i < MAXCOINS; i++, j++) {						
			// All balls textures are offset into the same image texture. Update ball object texture matrix holding ball rotation info
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glActiveTexture(GL10.GL_TEXTURE1);
			if (Mesh.useFixedPointMeshes) 
				gl.glLoadMatrixx(aCoins[i].curRotMatrixX, 0);
			else
				gl.glLoadMatrixf(aCoins[i].curRotMatrix, 0);				
				
			gl.glActiveTexture(GL10.GL_TEXTURE0);
			gl.glLoadIdentity();
			// For example, j=5 (slot 21, the last colour) gives column 1, row 3: translate (0.58,
			// 0.77).
			gl.glTranslatef((j%2)*sIncr + xDelta, ((j/2)+1)*tIncr + yBase, 0.0f);	// all balls are offset to use base texture
			gl.glScalef(xSize, ySize, 1.0f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			aCoins[i].Render(gl, false, true);
		}

		// Turns off unit 1's coordinate array and cube map, then leaves unit 0 active on both the
		// server and client side. Drawing after this then sees single-unit texturing again.
		gl.glActiveTexture(GL10.GL_TEXTURE1);			
		gl.glDisableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);							
		gl.glDisable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);										

		// revert back to texture unit 0	
	    gl.glActiveTexture(GL10.GL_TEXTURE0);			
		gl.glClientActiveTexture(GL10.GL_TEXTURE0);				
	}
		
	//----------------------------------------------------------------------------------
	// ApplyBallTextureTransform
	//----------------------------------------------------------------------------------
	@Override
	void ApplyBallTextureTransform(int idx) {
		// All balls textures are offset into the same image texture
		float sIncr = 0.5f;
		// Uses the same atlas layout as the draw methods. The transform is applied to whatever
		// matrix is current, so it only moves the atlas lookup when the texture matrix is
		// selected.
		float tIncr = 0.25f;
		final float xScale = sIncr - 0.16f;
		final float yScale = tIncr - 0.04f;
		final float xDelta = 0.08f;
		float yDelta = 0.02f;		
		gl.glLoadIdentity();
		
		// Any index up to REDBALLS takes the shared red cell at (0.58, 0.02).
		if (idx <= REDBALLS) {
			gl.glTranslatef(xDelta+sIncr, yDelta, 0.0f);
			gl.glScalef(xScale, yScale, 1.0f);
		}
		else {
			// Maps a colour slot to its cell. Slot REDBALLS+1 gives j=0, which is column 0, row 1,
			// translate (0.08, 0.27). Slot REDBALLS+6 gives j=5, which is (0.58, 0.77).
			int j = idx-REDBALLS-1;
			gl.glTranslatef((j%2)*sIncr + xDelta, ((j/2)+1)*tIncr + yDelta, 0.0f);
			gl.glScalef(xScale, yScale, 1.0f);
		}		
	}
	
	//----------------------------------------------------------------------------------
	// DrawBalls
	//----------------------------------------------------------------------------------
	@Override
	protected void DrawBalls()
	{										
		// Cue ball
		float sIncr = 0.5f;
		// Takes the same atlas steps as DrawBallsCubeMapSimul, on a single texture unit with no
		// reflection. The red cell's matrix is set once and reused for all reds.
		float tIncr = 0.25f;
		final float xSize = sIncr - 0.16f;
		final float ySize = tIncr - 0.04f;
		final float xDelta = 0.08f;
		final float yBase = 0.02f;
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glTranslatef(xDelta, yBase, 0.0f);
		gl.glScalef(xSize, Settings.trainingCueBall ? ySize : (ySize/4), 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);						
		aCoins[0].Render(gl, false, true);
					
		// Red Ball
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glTranslatef(xDelta+sIncr, yBase, 0.0f);
		gl.glScalef(xSize, ySize, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		// All balls textures are offset into the same image texture
		for (int i = 1 ; i <= REDBALLS; i++) {					
			aCoins[i].Render(gl, false, true);
		}		
									
		// Colored Balls
		for (int i = REDBALLS+1, j = 0 ; i < MAXCOINS; i++, j++) {						
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glTranslatef((j%2)*sIncr + xDelta, ((j/2)+1)*tIncr + yBase, 0.0f);
			gl.glScalef(xSize, ySize, 1.0f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			aCoins[i].Render(gl, false, true);
		}						
	}
	
	//----------------------------------------------------------------------------------
	// SyncRackConfig
	//----------------------------------------------------------------------------------
	@Override
	void SyncRackConfig(String rack) {
		// not needed for snooker
	}

	
	//----------------------------------------------------------------------------------
	// ArrangeForOpeningShot
	//----------------------------------------------------------------------------------
	@Override
	public void ArrangeForOpeningShot() {
		// Snooker has no random rack, so a marker string replaces the rack configuration.
		// SyncRackConfig also ignores it.
		rackConfig = "_NOTUSED_";
		float xc = footSpot.x;
		// On a regular table the baulk spot is moved to 1.2 times the foot spot's distance on the
		// opposite side.
		if (tableShape == GameSelection.PoolTableShapes.Regular)
			headSpot.x = -1.2f*xc;
		
		// Logic to arrange balls
		// ----------------------
		float yincr = PoolBall.radius+coinGap;
		// yincr is half the spacing between centres within a row. Rows are sqrt(3)*yincr apart, so
		// diagonal neighbours also sit 2*yincr apart and the triangle packs tight.
		float xincr = Utils.sqrtf(3.0f) * yincr;
	    aCoins[0].pos.x = headSpot.x;
	    // The cue ball starts inside the D, halfway between the centre line and the spot of slot
	    // REDBALLS+1.
	    aCoins[0].pos.y = dMrkrScale/2;				        						        						        						        
	    // Colour spots: REDBALLS+1 and +2 sit on the baulk line at ±dMrkrScale and REDBALLS+3 at
	    // its centre. REDBALLS+4 goes at the table centre, REDBALLS+5 two radii in front of the
	    // apex red, and REDBALLS+6 behind the pack. SpotColoredBall reuses these same spots.
	    aCoins[REDBALLS+1].pos.x = headSpot.x;
	    aCoins[REDBALLS+1].pos.y = dMrkrScale;				        						        						        						        
	    aCoins[REDBALLS+2].pos.x = headSpot.x;
	    aCoins[REDBALLS+2].pos.y = -dMrkrScale;				        						        						        
	    aCoins[REDBALLS+3].pos.x = headSpot.x;
	    aCoins[REDBALLS+3].pos.y = 0;				        						        						        
	    aCoins[REDBALLS+4].pos.x = 0;
	    aCoins[REDBALLS+4].pos.y = 0;				        						        
	    aCoins[REDBALLS+5].pos.x = xc - 2*PoolBall.radius;
	    aCoins[REDBALLS+5].pos.y = 0;				        				        
	    // The last row of 15 reds lies at xc+4*xincr, so the black sits four row spacings beyond
	    // it.
	    aCoins[REDBALLS+6].pos.x = xc + 8*xincr;	// black ball
	    aCoins[REDBALLS+6].pos.y = 0;			
						    
	    // number of rows in the red triangle
	    int cnt;
	    // The number of rows is fixed by the red count. Rows of 1..cnt balls hold cnt*(cnt+1)/2
	    // reds: 15 for 5 rows, 10 for 4, 6 for 3.
	    if (REDBALLS == 15)
	    	cnt = 5;
	    else if (REDBALLS == 10)
	    	cnt = 4;
	    else
	    	cnt = 3;
	    for (int i = 0, coinIdx=1; i < cnt; i++)
	    {
	    	for (int j=0;j <= i; j++)
	    	{				        							        	
	    		// Row i sits at xc+i*xincr, and ball j in it at y=(2j-i)*yincr. For row 2 this
	    		// gives y = -2, 0 and +2 times yincr, centred on the table axis.
	    		aCoins[coinIdx++].SetPos(i*xincr + xc, (j*2 - i)*yincr);
	    	}
	    }
	    
	    
	    // The last ball placed is j=i=cnt-1, the top end of the back row.
	    cornerRedPos.x = (cnt-1)*xincr + xc;			// right top corner red ball position
	    cornerRedPos.y = (cnt-1)*yincr;
	    
	    // activate all
	    for (int i = 0 ; i < MAXCOINS; i++) {
	    	// Clears linear and angular velocity, makes the ball active and resets its height to
	    	// the board, so no leftover motion or pocket drop survives into the new frame.
	    	aCoins[i].ClearVel();
	    	aCoins[i].angVel.clear();
		    aCoins[i].SetActive(Coin.Status.Active);
		    aCoins[i].curBaseY = aCoins[i].boardBaseY;	// reset to board height
			}
	}
	
	//----------------------------------------------------------------------------------
	// SpotCueBall
	//----------------------------------------------------------------------------------
	@Override
	void SpotCueBall() {
	    // Puts the cue ball back on the same D position as the opening shot. Other balls on that
	    // spot are not checked.
	    aCoins[0].pos.x = headSpot.x;
	    aCoins[0].pos.y = dMrkrScale/2;
	    aCoins[0].curBaseY = aCoins[0].boardBaseY;
	}

	
	//----------------------------------------------------------------------------------
	// GetBaseLinePosition
	//----------------------------------------------------------------------------------
	@Override
	Vector2f GetBaseLinePosition(Vector2f p) {
		// get player base line limit
		Vector2f S1 = p;
		// S1 is the caller's vector, not a copy, so p itself is changed and returned.
		S1.subInPlace(headSpot);
		final float len = S1.Length();
		S1.mulInPlace(1/len);
		// The point is pulled onto the D's circle only when it lies farther out than dMrkrScale.
		// For example, with headSpot (-100,0), dMrkrScale 52 and p (-100,80), the offset of length
		// 80 is scaled to 52, giving (-100,52).
		S1.mulInPlace(Math.min(len, dMrkrScale));
		S1.addInPlace(headSpot);
		// Clamping x keeps the point on the baulk side of the spot, so the result stays within the
		// half-disc D.
		if (S1.x > headSpot.x)
			S1.x = headSpot.x;
		return S1;
	}
	
	//----------------------------------------------------------------------------------
	// AnalyzeStrokeOutcome
	//----------------------------------------------------------------------------------
	@Override
	void AnalyzeStrokeOutcome() {					    
	    // At the end of a replay, the copied ball state is restored and the game returns to the
	    // state saved for replay exit. Nothing is scored.
	    if (bSMReplay)
	    {
	    	bSMReplay = false;
	    	CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
	    	SetState(ReplayExitState);
	    }
	    else
	    {
	    	// Scoring branch. Points collects what the current team earns; a negative total is
	    	// paid to the other team.
	    	if (!shotTimedOut) {
	    		GameState nextState = GameState.eContinueBoard;	    		
	    		// Only a stroke played as an opening shot counts down the remaining break shots.
	    		// bOpeningShot is cleared below, whatever the outcome.
	    		if (bOpeningShot && nNumBreakShots > 0)
	    			nNumBreakShots--;
	    		boolean bCueBallSunk = (aCoins[0].eActive == Coin.Status.InPocket);	    		
	    		
		    	boolean bPlayAgain = false; 
		    	bOpeningShot = false;
		    	StringBuilder msg = new StringBuilder();
		    	int points = 0;
		    	int lowestActiveBall = -1;
		    	int lowestPottedBall = -1;
		    	boolean foul = false;		    	
		    	// A foul costs at least 4. When a colour is on, it costs that colour's value if
		    	// higher: with the black (slot REDBALLS+6) on, -(1+6) gives -7.
		    	int minFoulPoints = -4;
		    	if (nextBall > 0)
		    		minFoulPoints = Math.min(minFoulPoints, -(1+Math.max(0,nextBall-REDBALLS)));
		    	
		    	// When the cue ball is pocketed, the penalty is recorded, the cue ball is marked
		    	// for repositioning and ball in hand is granted.
		    	if (bCueBallSunk) {			    	
		    		msg.append("반칙:요행수\n");
					points = Math.min(points, minFoulPoints);
					aCoins[0].SetActive(Coin.Status.RePosition);
					ballInHand = 1;					
		    	}						    			   	
		    	
		    	// find lowest ball still on the table
		    	//---------------------------
			    for (int i = 1 ; i < MAXCOINS; i++) {
		    		// lowestActiveBall starts at -1, so the loop stops at the first active slot
		    		// from 1 upward. That is a red while any red remains, otherwise the lowest
		    		// colour.
		    		if (lowestActiveBall == -1 && aCoins[i].eActive == Coin.Status.Active) {
		    			lowestActiveBall = i;
		    			break;
		    		}
		    	}		    	
			    // A firstCollIdx of -1 means the cue ball touched no ball; the else branch below
			    // penalises that case.
			    if (firstCollIdx != -1) {				    	
			    	for (int i = 1 ; i < MAXCOINS; i++) {
			    		if (aCoins[i].eActive == Coin.Status.InPocket) {
			    			if (lowestPottedBall == -1)
			    				lowestPottedBall = i;
				    		// A pot is legal when a red is on and a red dropped, or when any
				    		// colour is on and the potted colour is the ball hit first, or when
				    		// the named colour dropped. && binds tighter than ||, so each line is
				    		// one case.
				    		if (nextBall == -1 && i <= REDBALLS || 
				    				nextBall == -2 && (i > REDBALLS && i == firstCollIdx) || 
				    				nextBall > 0 && i == nextBall) {
					    			
					    			// Legal pots add their value only while no penalty has been
					    			// applied. Once points is negative, later legal pots in the
					    			// same stroke are ignored.
					    			if (points >= 0)
					    				points += Math.max(0, i-REDBALLS)+1;					    				
				    		}
				    		else {
								foul = true;	// rule violation
								// An illegal pot costs the worse of the minimum foul and the
								// potted ball's value. For example, potting the pink, slot
								// REDBALLS+5, costs -(1+5) = -6.
								points = Math.min(points, Math.min(minFoulPoints, -(1+Math.max(0,i-REDBALLS))));
				    		}
			    		}
			    	}
			    	if (foul)
			   			msg.append("반칙:규정어김\n");					    				    	
		    		// Checks the first ball hit: a colour when a red is on, a red when a colour is
		    		// on, or the wrong ball when one colour is named.
		    		if ( nextBall == -1 && firstCollIdx > REDBALLS ||
		    			nextBall == -2 && firstCollIdx <= REDBALLS ||
		    			nextBall > 0 && firstCollIdx != nextBall) {
		    			msg.append("공치기반칙\n");
		    			points = Math.min(points, Math.min(minFoulPoints, -(1+Math.max(0,firstCollIdx-REDBALLS))));		    			
		    		}			    		
			    }
			    else {
			    	// foul if no ball was hit
			    	msg.append("공치기반칙\n");
			    	points = Math.min(points, minFoulPoints);
			    }
			    // Any message means a foul. This also covers the cue-ball pot and the no-hit miss,
			    // which add text without setting foul.
			    foul = msg.length() > 0; 
				   			    	
				// respot color balls if necessary			    	
				if (lowestActiveBall >= 1 && lowestActiveBall <= REDBALLS || foul ||
						nextBall == -2 || nextBall == -1) {
				    // Pocketed colours go back to their spots while reds remain, after a foul, or
				    // whenever a red or an unnamed colour is on. Once the colours are being
				    // cleared in order, a legally potted colour stays down.
				    if (aCoins[REDBALLS+1].eActive == Coin.Status.InPocket) {
				    	SpotColoredBall(REDBALLS+1, headSpot.x, dMrkrScale);
				    }
				    if (aCoins[REDBALLS+2].eActive == Coin.Status.InPocket) {
				    	SpotColoredBall(REDBALLS+2, headSpot.x, -dMrkrScale);
				    }
				    if (aCoins[REDBALLS+3].eActive == Coin.Status.InPocket) {					    	
				    	SpotColoredBall(REDBALLS+3, headSpot.x, 0);
				    }
				    if (aCoins[REDBALLS+4].eActive == Coin.Status.InPocket) {
				    	SpotColoredBall(REDBALLS+4, 0, 0);
				    }					    
				    if (aCoins[REDBALLS+5].eActive == Coin.Status.InPocket) {
				    	SpotColoredBall(REDBALLS+5, footSpot.x - 2*PoolBall.radius, 0);
				    }
				    if (aCoins[REDBALLS+6].eActive == Coin.Status.InPocket) {					    	
				    	SpotColoredBall(REDBALLS+6, footSpot.x + 8*Utils.sqrtf(3.0f)*(PoolBall.radius + coinGap), 0);
				    }
				    // After respotting, the lowest active colour is searched again, because a ball
				    // just respotted may now be lower than the one found before.
				    for (int i = REDBALLS+1 ; i < MAXCOINS; i++) {
			    		if ((lowestActiveBall == -1 || lowestActiveBall > i) && aCoins[i].eActive == Coin.Status.Active) {
			    			lowestActiveBall = i;
			    			break;
			    		}
			    	}
				}

				boolean switchPlayer = false;				
				if (foul) {
					SetStatusMsg(msg.substring(0, msg.length()-1), 1);
					switchPlayer = true;
					// When nothing was potted and only the black remains, the foul ends the frame
					// instead of passing the turn.
					if (lowestPottedBall == -1 && lowestActiveBall == REDBALLS+6) {
						// a foul on the final black ends the frame
						nextBall = -3;
						nextState = GameState.eBoardOver;
					}
				}
				else {
					// Without a foul: an empty table ends the frame. Any pot lets the same player
					// continue. While reds remain, the ball on alternates red, colour, red. After
					// the last red, any colour is on next. After that, the lowest active colour is
					// named.
					if (lowestActiveBall == -1) {
						nextBall = -3;
						nextState = GameState.eBoardOver;
					}
					else if (lowestPottedBall != -1) {
						bPlayAgain = true;
						if (lowestActiveBall <= REDBALLS)
							nextBall = nextBall == -1 ? -2 : -1;
						else if (lowestPottedBall <= REDBALLS)
							nextBall = -2;					    	
						else
							nextBall = lowestActiveBall;
					}
					else
						switchPlayer = true;
				}
					
			    // update points	    					    
			    final int idx = arrPlayers[nCurPlayer].nTeamIdx;
			    // Points is never both earned and lost in one stroke: a positive total goes to the
			    // striker's team and a negative one is added, as its absolute value, to the
			    // opponent's.
			    if (points > 0)
			    	arrTeams[idx].nTotalPoints += points;
			    else if (points < 0)
			    	arrTeams[1-idx].nTotalPoints -= points;
			    						
			    // win board
			    // ---------			   
			    if (nextState == GameState.eBoardOver) {
			    	// A tied frame is not ended. The black is respotted, the game continues on the
			    	// black alone, and the cue ball is put in hand.
			    	if (arrTeams[0].nTotalPoints == arrTeams[1].nTotalPoints) {
			    		// The player who plays the respotted black comes from the parity of the
			    		// tied score: an even score gives player 0 and an odd one player 1.
			    		int luckyPlayer = arrTeams[0].nTotalPoints % 2;
			    		
			    		// respot black ball
						SpotColoredBall(REDBALLS+6, footSpot.x + 8*Utils.sqrtf(3.0f)*(PoolBall.radius + coinGap), 0);
						String ss = String.format("The Black was respotted because this is a tie.\n\n%s has been randomly chosen to break the tie.", GetPlayerName(luckyPlayer));					    		
			    		SetStatusMsg(ss, 0);
			    		nextState = GameState.eContinueBoard;
						nextBall = REDBALLS+6;
						if (luckyPlayer == nCurPlayer)
							bPlayAgain = true;
						else
							bPlayAgain = false;						
						aCoins[0].SetActive(Coin.Status.RePosition);
						ballInHand = 1;						
			    	}
			    	else {
			    		// On equal totals this branch is never reached, so the higher total always
			    		// wins and that team's framesWon goes up.
			    		int winner = arrTeams[0].nTotalPoints > arrTeams[1].nTotalPoints ? 0 : 1;
			    		++arrTeams[winner].framesWon;
			    		String name = GetPlayerName(winner);
			    		if (name == "사람")
			    			SetStatusMsg("이김", 0);
			    		else			    		
			    			SetStatusMsg(name+" 이김", 0);
			    	}
			   	}
			    else if (switchPlayer) {
			    	// On a change of turn, the incoming player is on a red while any remain,
			    	// otherwise on the lowest colour still active.
			    	if (lowestActiveBall >= 1 && lowestActiveBall <= REDBALLS)
			    		nextBall = -1;
			    	else if (lowestActiveBall > REDBALLS)
			    		nextBall = lowestActiveBall;
			    			 
			    }					    			    				    	
			    	    	
			    // Pocketed balls are cleared only after every InPocket check above, so the scoring
			    // and respotting all see this stroke's pots. A continuing board hands the turn on
			    // through AssignNextPlayer; otherwise the game moves to the board-over state.
			    ClearPocketedCoins();
			    UpdateCashValue(points);
			    
			    if (nextState == GameState.eContinueBoard) {
			    	// assign player for next chance
			    	AssignNextPlayer(bPlayAgain);
			    }
			    else
			    	SetState(nextState);
			}
			else {	// stroke timed out
				// When the shot clock runs out, the opponent's team gets 4 points and the turn
				// passes. No ball state is analysed.
				StringBuilder msg = new StringBuilder("Failed to execute shot in allotted time.\n");
				String name = GetPlayerName(nCurPlayer);
				if (name == "사람")
					msg.append("You have forfeited your turn.");
				else			    		
					msg.append(name+" forfeits turn.");
				SetStatusMsg(msg.toString(), 1);
				int idx = arrPlayers[nCurPlayer].nTeamIdx;
				arrTeams[1-idx].nTotalPoints += 4;
				AssignNextPlayer(false);
			}
	    }
	}
	
	//----------------------------------------------------------------------------------
	// UpdateScorePanel
	//----------------------------------------------------------------------------------
	@Override
	protected void UpdateScorePanel() {
		// Picks the icon of the ball on: the red or any-colour icon for -1 and -2, or the named
		// colour's icon for slots REDBALLS+1 to +6. For -3 or any other value n stays -1.
		int n = -1;
		if (nextBall < 0) {
			switch (nextBall) {
			case -1:
				n = R.drawable.snkr_red;
				break;
			case -2:
				n = R.drawable.snkr_col;
				break;
			default:
				break;				
			}
		}
		else {
			switch (nextBall-REDBALLS) {
			case 1:
				n = R.drawable.snkr_ylw;
				break;
			case 2:
				n = R.drawable.snkr_grn;
				break;
			case 3:
				n = R.drawable.snkr_brn;
				break;
			case 4:
				n = R.drawable.snkr_blu;
				break;
			case 5:
				n = R.drawable.snkr_pnk;
				break;
			case 6:
				n = R.drawable.snkr_blk;
				break;
			default:
				break;				
			}
		}		
		// The icon is shown only beside the player whose turn it is; the other side gets -1.
		int img1 = nCurPlayer == 0 ? n : -1;
		int img2 = nCurPlayer == 1 ? n : -1;
		SetScorePanelText(GetPlayerScore(0), GetPlayerScore(1), img1, img2);
	}
	
	//----------------------------------------------------------------------------------
	// SpotColoredBall
	//----------------------------------------------------------------------------------
	void SpotColoredBall(int idx, float x, float y) {
		// Starting from the requested spot, the ball moves toward +x one radius at a time until no
		// active ball lies within PoolBall.dee2 (squared) of it. The ball being spotted is still
		// InPocket, so it never blocks itself.
		for (;;) {
			boolean clear = true;
			for (int i = 0; i < MAXCOINS; i++) {
				if (aCoins[i].eActive == Coin.Status.Active) {
					float dx = aCoins[i].pos.x - x;
					float dy = aCoins[i].pos.y - y;
					if (dx*dx + dy*dy < PoolBall.dee2) {
						clear = false;
						break;
					}
				}
			}
			if (!clear) {
				x += PoolBall.radius;
				// Once x reaches 2*footSpot.x minus a radius, the search wraps back to the table
				// centre line and carries on stepping from there.
				if (x >= 2*footSpot.x - PoolBall.radius)
					x = 0;
				continue;
			}
			break;
		}		
		// The ball is made active at board height, and AddMarshalCoin records its final spot and
		// status.
		aCoins[idx].curBaseY = aCoins[idx].boardBaseY;
		aCoins[idx].eActive = Coin.Status.Active;
		AddMarshalCoin(idx, x, y, Coin.Status.Active);
	}
	
	//----------------------------------------------------------------------------------
	// ComputeAutoplayerStroke
	// Compute smartest stroke to make for autoplayer
	//----------------------------------------------------------------------------------
	@Override
	boolean ComputeAutoplayerStroke(Vector2f[] positionAndStroke) {
		// Fills positionAndStroke with the cue ball start position and the stroke vector, and
		// fills autoPlayPoints with the planned path points. The search is planned backwards, from
		// the pocket to the object ball, optionally through an intermediate ball or a cushion,
		// then to the contact point and the cue ball. Each stage's required speed comes from the
		// speed needed at the next stage.
		Vector2f S1 = aCoins[0].pos.Clone();
		final float friction = (PoolBall.friction + PoolBall.slipFric)/2;
		autoPlayPointCount = 0;
		autoPlayerBlindStroke = false;
		
		// local working variables
		Vector2f[] reboundPoints = new Vector2f[6];
		Vector2f[] reboundNormals = new Vector2f[6];		
		Vector2f[] strikerReboundPoints = new Vector2f[6];
		Vector2f[] strikerReboundNormals = new Vector2f[6];		
		Vector2f[] tmpPockets = new Vector2f[6];
		// Pocket targets are moved toward the table by 2r/1.414 ≈ 1.414 radii on each axis where
		// the pocket coordinate is non-zero; an axis at 0 is left unchanged.
		float pocketOffset = 2*PoolBall.radius/1.414f;
		for (int i = 0; i < 6; i++) {
			tmpPockets[i] = new Vector2f();
			if (pockets[i].x < 0)
				tmpPockets[i].x = pockets[i].x + pocketOffset;
			else if (pockets[i].x > 0)
				tmpPockets[i].x = pockets[i].x - pocketOffset;
			if (pockets[i].y < 0)
				tmpPockets[i].y = pockets[i].y + pocketOffset;
			else if (pockets[i].y > 0)
				tmpPockets[i].y = pockets[i].y - pocketOffset;
		}		
		
		// Search for the best stroke
		// ----------------------------
		final float dee2 = 2*PoolBall.radius * 2*PoolBall.radius;
		Vector2f strokeVector;
		Vector2f baselinePos;
		strokeSearch:
		while (true) {
			// The opening shot, and a blind stroke that reaches this branch again through
			// strokeSearch, both hit the corner red from a free spot in the D.
			if (bOpeningShot || autoPlayerBlindStroke)
			{
				// break off at the corner red ball
				autoPlayPointCount = 0;		
				
				// find player base line limit
				baselinePos = new Vector2f(headSpot.x, dMrkrScale);
				// Walks the D from its top: each step moves down one radius, wraps back to the top
				// one radius further right, and gives up past headSpot.x+8r. A spot counts as free
				// only when every active ball is at least 1.2 diameters away (1.44*dee2).
				for (;;) {
					baselinePos = GetBaseLinePosition(baselinePos);
					
					// check if position is not occupied
					int k = 1;
					for (; k < MAXCOINS; k++) {
						if (aCoins[k].eActive == Coin.Status.Active && baselinePos.sub(aCoins[k].pos).Length2() < 1.44f*dee2)
							break;
					}			
					if (k == MAXCOINS)
						break;
					baselinePos.y -= PoolBall.radius;
					if (baselinePos.y < -dMrkrScale) {
						baselinePos.y = dMrkrScale;
						baselinePos.x += PoolBall.radius;
					}
					if (baselinePos.x > headSpot.x + 8*PoolBall.radius)
						break;
				}
																				
				// break at corner red
				Vector2f C = new Vector2f(cornerRedPos.x, cornerRedPos.y + 1.75f*PoolBall.radius);
				Vector2f S2 = baselinePos;
				
				// target point pre collision config
				Vector2f CD = C.sub(S2).mul(0.1f + 0.2f*(float)Math.random());
				autoPlayPoints[autoPlayPointCount++] = C;							
				autoPlayPoints[autoPlayPointCount++] = S2;				
				strokeVector = CD;
				break;
			}
			
			// Candidates depend on nextBall: all reds from slot 1 upward, all six colours from the
			// black downward, or just the named colour.
			int nBallsToTry = REDBALLS;
			int ballStartIdx = -1;	// first ball to try
			if (nextBall == -1) {
				ballStartIdx = 1;
			}
			else if (nextBall == -2) {
				ballStartIdx = REDBALLS+6;	// colours are tried from black downwards
				nBallsToTry = 6;
			}
			else if (nextBall > 0) {
				nBallsToTry = 1;
				ballStartIdx = nextBall;
			}			
			
			// The allowed cut angle between the cue ball's approach and the object ball's path
			// starts at 45 degrees. After a failed pass it rises by 20, so each shot type is tried
			// at 45 and then 65 degrees before moving on.
			float angOfIncidence = 45.0f;			// range from min to max
			float angOfIncidenceMin = 45.0f;
			float angOfIncidenceMax = 60.0f;
			boolean useIntermediateBall = false;
			boolean useObjectBallWallRebound = false;
			boolean useCueBallWallRebound = false;
			boolean ignorePockets = false;
			ballSearch:
			while (true)
			{
				// minCosineAng is about 0.707 at 45 degrees, 0.423 at 65 and 0.259 at 75. A dot
				// product below it means the cut is too thin.
				float minCosineAng = Utils.cosf(Utils.DegToRad(angOfIncidence));
				for (int i = 0 ; i < nBallsToTry; i++) {
					// Counts down from the black when any colour is on, otherwise up from
					// ballStartIdx.
					int j = ballStartIdx + (nextBall==-2 ? -i : i); 								
					if (aCoins[j].eActive != Coin.Status.Active)
						continue;
					// A blind stroke hits the first active candidate straight from where the cue
					// ball lies, at a random 1.2 to 2.2 times the distance.
					if (autoPlayerBlindStroke) {
						// strike from the current cue ball position
						baselinePos = S1;
						
						// target point pre collision config
						strokeVector = aCoins[j].pos.sub(baselinePos).mul(1.2f + (float)Math.random());
						autoPlayPointCount = 0;
						autoPlayPoints[autoPlayPointCount++] = aCoins[j].pos.Clone();							
						autoPlayPoints[autoPlayPointCount++] = baselinePos;
						break ballSearch;
					}
					
					// One bit per pocket already tried for this ball, so each pass of pocketSearch
					// tries a new pocket and the loop ends once none are left.
					short pocketBits = 0;	// pockets already tried
															
					pocketSearch:
					for (;;)
					{
						autoPlayPointCount = 0;
						
						// get pocket that is closest to the ball
						int pocketNearest = -1;
						float distNearest2 = 1e20f;
						for (int k = 0; k < NumPockets(); k++) {
							if ((pocketBits & 1<<k) != 0)
								continue;
							float d2 = tmpPockets[k].sub(aCoins[j].pos).Length2();
							// is there a free path to the pocket?
							if (ignorePockets || d2 < distNearest2 && (useObjectBallWallRebound || IsCoinPathObstacleFree(aCoins[j].pos, tmpPockets[k], j)))
							{	distNearest2 = d2;
								pocketNearest = k;
							}
						}					
						if (pocketNearest == -1)
							break;
						
						// mark pocket as tried
						pocketBits |= 1<<pocketNearest;
						
						// target point pre collision config
						Vector2f P = tmpPockets[pocketNearest].Clone();
						// The object ball should still be moving at 4 to 7 units when it reaches
						// the pocket target.
						float finalTargetVel = 4.0f + 3.0f*(float)Math.random();
						int targetBall = j;	
						
						// simulate a skill-based random pocket offset
						if (Settings.eAPSkillLevel != Settings.APSkill.AP_FLAWLESS) {
							float sk = Settings.eAPSkillLevel.getSkillF();
							float rndOff = 2.0f + 12.0f*sk*(float)Math.random(); 
							int rnd = (int) (100.0f * rndOff);
							if ((rnd & 1) == 0)
								P.x += rndOff;							
							else
								P.y += rndOff;							
							// n = (int)(random*10) runs from 0 to 9, so the end speed is scaled by
							// 1+(5-n)/5, which ranges from 2.0 down to 0.2 times its value.
							finalTargetVel += (5 - (int) (Math.random() * 10)) * finalTargetVel/5.0f;
						}						
						autoPlayPoints[autoPlayPointCount] = P;
						
						// do we need wall rebound point of object ball to pocket?
						int nCurPoint = -1;
						Vector2f P_R = P;
						float finalTargetVel_R = finalTargetVel;
						// Cushion points from which the object ball could rebound into the pocket,
						// with their normals; they are used only when object-ball cushion shots
						// are enabled.
						int numReboundPoints = GetReboundPoints(P_R, aCoins[targetBall].pos, reboundPoints, reboundNormals, targetBall);
						while (true) {
							// Each pass takes the next usable rebound point. Both legs must be
							// clear and the point must be at least 8 radii from the ball. When the
							// points run out, the loop ends and the next pocket is tried.
							if (!useCueBallWallRebound && useObjectBallWallRebound) {
								autoPlayPointCount = 1;
								while (++nCurPoint < numReboundPoints) 
								{
									if (aCoins[targetBall].pos.sub(reboundPoints[nCurPoint]).Length2() < PoolBall.radius * PoolBall.radius * 64) {
										// there must at least be 4 balls diameter between rebound point and object ball
										continue;
									}						
									if (!IsCoinPathObstacleFree(aCoins[targetBall].pos, reboundPoints[nCurPoint], targetBall)) 
										continue;
									if (!IsCoinPathObstacleFree(reboundPoints[nCurPoint], P_R, targetBall)) 
										continue;
									
									// what initial velocity would make object ball go from rebound point to pocket?
									float vpost = MinRequiredInitVel(P_R, reboundPoints[nCurPoint], finalTargetVel_R, friction);
									
									// vector along which object ball rebounds
									Vector2f vpostVec = ((P_R.sub(reboundPoints[nCurPoint])).UnitVector()).mul(vpost);
									Vector2f vpostVecCollAxis = reboundNormals[nCurPoint].mul(vpostVec.Dot(reboundNormals[nCurPoint]));
									// Undoes the cushion: the tangential part of the outgoing
									// velocity is kept and the normal part is divided by -eCush.
									// The result is the velocity the ball needs just before the
									// rebound point.
									Vector2f vpreVec = vpostVec.sub(vpostVecCollAxis).add(vpostVecCollAxis.div(-eCush));
									
									P = reboundPoints[nCurPoint];
									autoPlayPoints[autoPlayPointCount] = P;
									finalTargetVel = vpreVec.Length();
									break;
								}
								if (nCurPoint >= numReboundPoints)
									break;
							}
							
							// we want a collision point from which object ball can go to pocket
							Vector2f C_I = null;
							Vector2f P_I = null;					
							float finalTargetVel_I = finalTargetVel;						
							int targetBall_I = targetBall;
							long ballBits = 0;
							// For an intermediate-ball shot, C_I is where a striking ball must
							// touch the object ball to send it to P.
							if (!useObjectBallWallRebound && useIntermediateBall) {
								C_I = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos);
								P_I = P;
							}
							while (true) {
								if (!useObjectBallWallRebound && useIntermediateBall) {
									
									// strike the object ball with another ball along the line from collision to target pocket
									autoPlayPointCount = 1;
									
									// what ball is striking the object ball at the collision point?
									Vector2f CP = (P_I.sub(C_I)).UnitVector();
																									
									int mostAcuteBall = -1;
									float mostAcuteVal = -1.0f;
									for (int k = ballStartIdx; k < ballStartIdx + nBallsToTry; k++) 
									{
										if (k != targetBall_I && (ballBits & 1<<k) == 0L && aCoins[k].eActive == Coin.Status.Active)
										{
											// what angle does that ball make with the collision point?
											float OCdotCP = C_I.sub(aCoins[k].pos).UnitVector().Dot(CP);
											// Among the candidates not yet tried, picks the ball
											// whose line to C_I lines up best with the object
											// ball's path to the pocket, as long as the cut stays
											// within minCosineAng.
											if (OCdotCP >= minCosineAng && OCdotCP > mostAcuteVal) {			// most acute angle									
												mostAcuteBall = k;
												mostAcuteVal = OCdotCP;
											}
										}
									}									
									// When no intermediate ball fits, the next pocket is tried;
									// ballBits keeps a rejected ball from being picked twice.
									if (mostAcuteBall == -1)
										continue pocketSearch;
									
									// needed in the next iteration (if any)
									ballBits |= 1<<mostAcuteBall;
									
									if (!IsCoinPathObstacleFree(aCoins[mostAcuteBall].pos, C_I, mostAcuteBall))
										continue;
							
									// what initial velocity does object ball needs to have if it goes from the collision point to pocket?
									float minInitVel = MinRequiredInitVel(P_I, aCoins[targetBall_I].pos, finalTargetVel_I, friction);
									
									// collision axis is along C_I to targetball center line at collision point
									float preCollStrikeVelAlongCollAxis = PreCollStrikingVel(minInitVel, mostAcuteBall, targetBall_I);									
									float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVelAlongCollAxis, CP, C_I.sub(aCoins[mostAcuteBall].pos).UnitVector());
									float initStrikerVel = MinRequiredInitVel(C_I, aCoins[mostAcuteBall].pos, preCollIncidentVel, friction);
									
									// what initial velocity does mostAcuteBall needs to have if it goes from current position to collision point ?
									P = C_I;
									// The intermediate ball becomes the new target, so the code
									// below plans the cue ball's hit on it instead.
									autoPlayPoints[autoPlayPointCount] = P;
									targetBall = mostAcuteBall;
									finalTargetVel = initStrikerVel;								
								}
								
								// we want a striker center such that the striker will go to the collision spot and then cause appropriate outcome
								Vector2f C = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos);
								// C is the cue ball centre at the moment of contact with the
								// target ball.
								autoPlayPointCount++;
								autoPlayPoints[autoPlayPointCount] = C;							
								// Cue-ball cushion shot: the cue ball is played off a cushion into
								// C. For the first usable rebound point the stroke is fixed at
								// full power with side spin, and the search ends.
								if (useCueBallWallRebound) {
									// what collision point do we want with striker ball?
									autoPlayPointCount++;
									Vector2f B = S1;
									int nCurPoint1 = -1;
									int numReboundPoints1 = GetReboundPoints(C, B, strikerReboundPoints, strikerReboundNormals, 0);
									while (++nCurPoint1 < numReboundPoints1) 
									{
										final Vector2f RC = (C.sub(strikerReboundPoints[nCurPoint1])).UnitVector();
										final Vector2f CP = (P.sub(C)).UnitVector();
										// how oblique will the cue ball hit the object ball?										
										if (!ignorePockets && RC.Dot(CP) < minCosineAng)
											continue;	// too shaky for collision
										// Both legs of the cue ball's path, to the cushion and on
										// to the contact point, must be clear. When the cushion
										// approach is too thin, the point is skipped unless pocket
										// paths are being ignored.
										if (!IsCoinPathObstacleFree(B, strikerReboundPoints[nCurPoint1], 0))
											continue;
										if (!IsCoinPathObstacleFree(strikerReboundPoints[nCurPoint1], C, 0))
											continue;
										
										// what initial velocity does object ball needs to have if it goes from current position to collision point ?
										float minInitVel = MinRequiredInitVel(P, aCoins[targetBall].pos, finalTargetVel, friction);
										
										float preCollStrikeVelAlongCollAxis = PreCollStrikingVel(minInitVel, 0, targetBall);									
										float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVelAlongCollAxis, CP, RC);
										
										// what initial velocity does striker needs to have if it goes from the curPos to reboundpoint ?
										float vpostR = MinRequiredInitVel(C, strikerReboundPoints[nCurPoint1], preCollIncidentVel, friction);
										
										// vector along which striker ball rebounds
										Vector2f vpostRVec = ((RC).UnitVector()).mul(vpostR);
										Vector2f vpostRVecCollAxis = strikerReboundNormals[nCurPoint1].mul(vpostRVec.Dot(strikerReboundNormals[nCurPoint1]));
										// Undoes the cushion the same way as the object-ball
										// rebound above.
										Vector2f vpreRVec = vpostRVec.sub(vpostRVecCollAxis).add(vpostRVecCollAxis.div(-eCush));									
										autoPlayPoints[autoPlayPointCount++] = strikerReboundPoints[nCurPoint1];
										
										MinRequiredInitVel(strikerReboundPoints[nCurPoint1], B, vpreRVec.Length(), friction);
										
										// update final decision
										baselinePos = B;
										// The cushion stroke is always played at full power,
										// maxCuePower*maxCueTipOffset, toward the rebound point.
										strokeVector = (strikerReboundPoints[nCurPoint1].sub(B)).UnitVector().mul(maxCuePower*maxCueTipOffset);
										autoPlayPoints[autoPlayPointCount++] = B;
										
										// add side spin
										float sideSpin = (strokeVector.UnitVector()).Cross(strikerReboundNormals[nCurPoint1]);	// -ve is to the left, +ve is to the right
										// The cross product's sign gives the side of the spin. The
										// cue-tip offset is centred on 128, and the spin moves it
										// left or right.
										int eng = (int)(-102 * sideSpin);	// too much side english isn't very good
										
										setCueTipImpactOffset(eng + 128, 128, false);									
										break ballSearch;
									}
							    }
								else {
									// Is there an unobstructed path to collision point ?
									final Vector2f CP = (P.sub(C)).UnitVector();
									Vector2f S2;
									// With ball in hand, the cue ball may start anywhere free in
									// the D, searched from its top; otherwise it plays from where
									// it lies.
									if (aCoins[0].eActive == Coin.Status.RePosition)
										S2 = new Vector2f(headSpot.x, dMrkrScale);	// start at the top of the D
									else
										S2 = S1.Clone();
									boolean bMore = true;
									// The D scan runs only while a repositioned cue ball needs a
									// spot. A free spot, or running past headSpot.x+8r, ends the
									// scan after this pass; a ball not in hand gets exactly one
									// pass.
									while (bMore) {
										if (aCoins[0].eActive == Coin.Status.RePosition) {
											// ball in hand: step along the D until a free spot is found
											for (;;) {
												S2 = GetBaseLinePosition(S2);
												
												// check if position is not occupied
												int k = 1;
												for (; k < MAXCOINS; k++) {
													if (aCoins[k].eActive == Coin.Status.Active && S2.sub(aCoins[k].pos).Length2() < dee2)
														break;
												}			
												if (k == MAXCOINS) {
													bMore = false;
													break;				
												}
												S2.y -= PoolBall.radius;
												if (S2.y < -dMrkrScale) {
													S2.y = dMrkrScale;
													S2.x += PoolBall.radius;
												}
												if (S2.x > headSpot.x + 8*PoolBall.radius) {
													bMore = false;
													break;
												}
											}
										}
										else {
											bMore = false;
										}
										
										final Vector2f S2C = (C.sub(S2)).UnitVector();
										float S2CdotCP = S2C.Dot(CP);
										// The cut test is waived when pockets are ignored. The
										// start spot must also overlap no ball and have a clear
										// line to C.
										if (ignorePockets || S2CdotCP >= minCosineAng) 
										{
											// cue ball position must not overlap another ball
											int k = 1;
											for (; k < MAXCOINS; k++) {
												if (aCoins[k].eActive == Coin.Status.Active && S2.sub(aCoins[k].pos).Length2() < dee2)
													break;
											}			
											if (k == MAXCOINS && IsCoinPathObstacleFree(S2, C, 0)) {
												// What velocity will the striking coin require initially to lead to the collision ?
												float minInitVel = MinRequiredInitVel(P, aCoins[targetBall].pos, finalTargetVel, friction);
												float preCollStrikeVelAlongCollAxis = PreCollStrikingVel(minInitVel, 0, targetBall);									
												float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVelAlongCollAxis, CP, S2C);
																																						
												// What velocity will the striking coin require to reach collision point  ?																			
												float initStrikerVel = MinRequiredInitVel(C, S2, preCollIncidentVel, friction);
												
												// update final decision
												baselinePos = S2;
												autoPlayPointCount++;
												autoPlayPoints[autoPlayPointCount++] = S2;
												// A count of 3 means points pocket, contact and
												// start only, which is a direct pot. It is played at
												// 75% of full power with a vertical tip offset of
												// 32.
												if (autoPlayPointCount == 3) {
													// need to limit power if direct pocketing
													strokeVector = S2C.mul(maxCuePower*maxCueTipOffset*0.75f);
													setCueTipImpactOffset(128, 32, false);
												}
												else if (aCoins[0].eActive == Coin.Status.RePosition) {
													// need to limit power if we are striking from behind baulk
													strokeVector = S2C.mul(maxCuePower*maxCueTipOffset*0.65f);
													setCueTipImpactOffset(128, 128, false);
												}
												else {
													// Other shots turn the computed start speed into
													// stroke length by dividing by 0.16, or by 0.10 on a
													// blind stroke.
													strokeVector = S2C.mul(initStrikerVel / (autoPlayerBlindStroke ? 0.10f : 0.16f));
													setCueTipImpactOffset(128, 100, false);
												}											
												break ballSearch;
											}
										}
									}	// for the player base line
								}
								// After an object-ball cushion attempt, the next rebound point is
								// tried. A plain direct shot moves straight on to the next pocket,
								// and an intermediate shot loops to pick another ball.
								if (useObjectBallWallRebound)
									break;
								if (!useIntermediateBall)
									continue pocketSearch;
							}	// for the intermediate ball choice	
						}	// for the object ball rebound point
					}	// pocket choice						
				}
				// Reached once every candidate and pocket has failed at this angle; the angle is
				// widened once before the shot type changes.
				if (angOfIncidence < angOfIncidenceMax)
				{
					angOfIncidence += 20.0f;
					continue;
				}
				// Each failed pass takes the first branch whose test holds. From direct shots it
				// moves to an intermediate ball (only when a red is on), an object-ball cushion
				// and a cue-ball cushion. It then retries with a fixed 75-degree limit, then with
				// pocket paths ignored, then a blind stroke. A further failure restarts
				// strokeSearch, whose first branch now plays the break-style stroke because
				// autoPlayerBlindStroke is set.
				if (!useCueBallWallRebound && !useObjectBallWallRebound && !useIntermediateBall && nextBall == -1 && !ignorePockets) {
					useIntermediateBall = true;
					angOfIncidence = angOfIncidenceMin;
				}
				else if (!useCueBallWallRebound && !useObjectBallWallRebound && !ignorePockets) {
					useIntermediateBall = false;
					useObjectBallWallRebound = true;
					angOfIncidence = angOfIncidenceMin;
				}
				else if (!useCueBallWallRebound) {
					useIntermediateBall = false;
					useObjectBallWallRebound = false;
					useCueBallWallRebound = true;
					angOfIncidence = angOfIncidenceMin;						
				}
				else if (angOfIncidence < 75) {
					useCueBallWallRebound = false;
					useIntermediateBall = false;
					useObjectBallWallRebound = false;
					angOfIncidence = 75;
					angOfIncidenceMin = angOfIncidenceMax = angOfIncidence;
				}
				else if (!ignorePockets) {
					ignorePockets = true;
					useIntermediateBall = false;
					useObjectBallWallRebound = false;
					useCueBallWallRebound = false;		
					angOfIncidence = 75;
					angOfIncidenceMin = angOfIncidenceMax = angOfIncidence;
				}
				else if (!autoPlayerBlindStroke) {
					autoPlayerBlindStroke = true;
					angOfIncidenceMin = 20;
					useIntermediateBall = false;
					useObjectBallWallRebound = false;
					useCueBallWallRebound = false;		
					angOfIncidence = angOfIncidenceMin;
				}				
				else
					continue strokeSearch;
			}
			// Leaves strokeSearch once ballSearch has produced a stroke.
			break;
		}

		// limit stroke vector.
		if (strokeVector.Length2() > 40000.0f) {
			// A squared length above 40000 is cut back to length 200 along the same direction.
			float len2 = 40000.0f;
			strokeVector = strokeVector.UnitVector().mul(Utils.sqrtf(len2));
		}
		// The cue ball position comes from whichever branch succeeded: a free spot in the D or the
		// cue ball's current position.
		positionAndStroke[0] = baselinePos;
		positionAndStroke[1] = strokeVector;
		return true;
	}
}
