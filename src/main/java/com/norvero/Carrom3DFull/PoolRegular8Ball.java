/*
 * Plays 8-ball pool on a rectangular or hexagonal table. It builds cushion, jaw and pocket
 * geometry, racks ball 0 (the cue ball) and balls 1 to 15, moves balls under sliding and rolling
 * friction, detects pocketing, scores each shot, searches shots for the computer player and draws
 * everything with OpenGL ES 1.x. The walls, pockets and spots set by InitializeWalls are read by
 * racking, clamping, collision, search and rendering. CheckCoinWallCollision leaves the earliest
 * contact in tc0, o1 and o2, ResolveCoinWallCollision decodes it, and UpdateCoinPositions advances
 * balls by tc0. AnalyzeStrokeOutcome reads firstCollIdx, wallCollBits and ball states, updates
 * tableOpen and scores, and hands over the turn.
 */
package com.norvero.Carrom3DFull;

import android.content.Context;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.Settings.Settings;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class PoolRegular8Ball extends GameBoard
{
	// table cloth colors (index 0 is the default, others are used by the fancy board design)
	static final float tableClothColors[][] = {
		{0.2f, 0.9f, 0.1f, 1.0f},
		{0.4f, 0.65f, 0.7f, 1.0f},
		{0.7f, 0.4f, 0.4f, 1.0f},
		{0.9f, 0.5f, 0.3f, 1.0f},
		{0.4f, 0.65f, 0.7f, 1.0f},
		{0.6f, 0.5f, 0.3f, 1.0f},
		{0.6f, 0.5f, 0.6f, 1.0f},
		{0.5f, 0.5f, 0.5f, 1.0f}
	};

	/**
	 * Lighting material sets given as ambient, diffuse and specular RGBA colours plus a shininess
	 * value. The three greens are for cloth and cushions, and the browns and golds are for the
	 * rails, pockets and pedestal.
	 */
	static MaterialProperties tableMaterial = new MaterialProperties
	(
		new float[]{0.03f, 0.3f, 0.03f, 1.0f},		// ambientColor
		new float[]{0.06f, 0.5f, 0.06f, 1.0f},		// diffuseColor
		new float[]{0.09f, 0.7f, 0.09f, 1.0f},		// specularColor
		0.04f										// shininess
	);

	static MaterialProperties cushionMaterial = new MaterialProperties
	(
	 	new float[]{0.02f, 0.2f, 0.02f, 1.0f},		// ambientColor
	 	new float[]{0.05f, 0.35f, 0.05f, 1.0f},		// diffuseColor
	 	new float[]{0.08f, 0.5f, 0.08f, 1.0f},		// specularColor
	 	0.04f										// shininess
	);

	static MaterialProperties railSideMaterial = new MaterialProperties
	(
		new float[]{0.5f, 0.3f, 0.05f, 1.0f},		// ambientColor
		new float[]{0.6f, 0.4f, 0.1f, 1.0f},		// diffuseColor
		new float[]{0.8f, 0.75f, 0.6f, 1.0f},		// specularColor
		0.5f										// shininess
	);

	static MaterialProperties railPocketMaterial = new MaterialProperties
	(
		new float[]{0.4f, 0.3f, 0.0f, 1.0f},		// ambientColor
		new float[]{0.5f, 0.4f, 0.0f, 1.0f},		// diffuseColor
		new float[]{0.7f, 0.5f, 0.0f, 1.0f},		// specularColor
		0.12f										// shininess
	);
	
    static MaterialProperties pedestalMaterial = new MaterialProperties
    (
		new float[]{0.4f, 0.3f, 0.0f, 1.0f},		// ambientColor
		new float[]{0.5f, 0.4f, 0.0f, 1.0f},		// diffuseColor
		new float[]{0.7f, 0.5f, 0.0f, 1.0f},		// specularColor
		0.12f										// shininess
    );
	
	/**
	 * These meshes are shared by every instance. InitializeWalls or InitializeHexWalls rebuilds
	 * them for the current table shape and scale. InitVBOs uploads them into vboInfoArr slots 0 to
	 * 3, and RenderComponent is called with those same indices, so the slot order must stay table,
	 * cushion, rail, cue.
	 */
	static Mesh tableMesh = null;
	static Mesh cushionMesh = null;
	static Mesh railMesh = null;
	static Mesh cueMesh = null;
	
	/**
	 * The D marker mesh holds two triangle fans: vertices 0 to 5 draw the D mark and vertices 6 to
	 * 9 draw the baulk area. The pocket pointer is drawn over the called pocket and above the
	 * called ball.
	 */
	static Mesh dMarker = DMarker.CreateMesh();
	static Mesh pocketPointer = PoolPocketPointer.CreateMesh();
	
	/**
	 * Float.MIN_VALUE is a sentinel meaning no close-up of the cue ball is active. A tap in spin
	 * view stores the camera pitch here. The next tap, or a shoot-mode key, animates back to that
	 * pitch and resets this field to the sentinel.
	 */
	protected float oldCameraPitch = Float.MIN_VALUE;

	/**
	 * QueryAutoPlay records here whether play was in positioning or shooting when the query
	 * started. The same state is restored when the displayed points are dismissed.
	 */
	GameState autoPlayReturnState = GameState.ePositionStriker;

	/**
	 * Pocket order is 0 top middle, 1 left upper, 2 left lower, 3 bottom middle, 4 right lower, 5
	 * right upper. UpdateCoinPositions picks a pocket from the ball's region using exactly this
	 * order.
	 */
	Vector2f pockets[] = new Vector2f[6]; // actual coordinates

	/**
	 * A wall hit is encoded in o2 as MAXCOINS+i. A hit on a cushion end point is encoded as
	 * MAXCOINS+walls.length+2*i for Pt1, or +2*i+1 for Pt2. Only cushions 0 to 5 have end points
	 * that are tested.
	 */
	Wall walls[] = new Wall[24]; // 6 cushions followed by the pocket jaw walls

    /**
     * For each pocket, holds the unit normal of the vector from the table centre to that pocket.
     * It is filled during wall initialisation.
     */
    Vector2f pointerTiltAxis[] = new Vector2f[6];

	/**
	 * Set to 13 during wall initialisation. A ball falls in once its centre is closer to the
	 * pocket point than fallOffPocketDist minus the ball radius.
	 */
	float fallOffPocketDist = 0;
	/**
	 * CheckWallCornerCollision writes the ball centre at the moment of contact here.
	 * ResolveCoinWallCollision reads it to build the normal that points toward the corner.
	 */
	Vector2f cornerCollPt = new Vector2f();

	/**
	 * Only x is ever assigned, so both spots lie on the long axis. The head spot is where the cue
	 * ball is placed and also the ball-in-hand limit. The foot spot is the apex of the rack.
	 */
	Vector2f headSpot = new Vector2f(0,0);
	Vector2f footSpot = new Vector2f(0,0);

	/**
	 * When this is not 1, the rectangle walls move outward by dx = 200*(scale-1) and dy = dx/2.
	 * For example, a scale of 1.1 moves the long cushions 20 units out and the short ones 10 units
	 * out.
	 */
	float tableScale = 1.0f; // global scale applied to the table
	float dMrkrScale = 40.0f;

	/**
	 * The baulk area is also drawn, without this flag, whenever ballInHand is 1 and the cue ball
	 * is waiting to be placed.
	 */
	boolean showDMark = false;
	boolean showBaulk = false;
	
	int nextBall = -1;
	/**
	 * 0 means the table is open. 1 means player 0 owns solids 1 to 7 and player 1 owns stripes 9
	 * to 15. 2 swaps them. AnalyzeStrokeOutcome sets it after the first legal pot, and the search,
	 * scoring and score panel all read it.
	 */
	int tableOpen = 0;
	/**
	 * Stays true from racking until the first AnalyzeStrokeOutcome, which applies the break rules
	 * and then clears it. It is saved and loaded with the game.
	 */
	boolean breakingShot = true;
	
	protected String gameName = "경기";
	/**
	 * A value of -1 means nothing has been called. A non-negative value makes RenderBoard draw the
	 * pointer over that pocket or above that ball.
	 */
	protected int calledPocket = -1;
	protected int calledBall = -1;
	
	/**
	 * Starts equal to row 0 of tableClothColors and is overwritten by CreateBoardTextures.
	 */
	float curClothColor[] = {0.2f, 0.9f, 0.1f, 1.0f};
	int curClothIdx = 0;

	/**
	 * Sets per-game constants before Initialize runs. walls entries must exist before
	 * InitializeWalls assigns their points. MAXCOINS of 16 makes index 0 the cue ball, 1 to 7
	 * solids, 8 the eight ball and 9 to 15 stripes, which is how scoring classifies them.
	 * ballInHand 1 keeps the cue ball behind the head spot, while 2 lets it go anywhere on the
	 * table.
	 */
	PoolRegular8Ball()
	{
		if(Settings.trialExpired)
		{
			GameSelection.opponent = GameSelection.Opponent.Self;
		}
	
		for(int i=0; i<walls.length; i++)
		{
			walls[i] = new Wall();
		}
		
		textureIDs[0] = textureIDs[1] = textureIDs[2] = 0;
		
		MAXCOINS = 16; // cue ball + 15 object balls
		
		useDefaultPedestal = false;

		SkyBox.groundZ = -128;

		cueLength = 208;
		
		ballInHand = 1;
		boardOverType = 1;
		maxCueTipOffset = 125;
		maxCuePower = 1.25f;		
	}
	
	/**
	 * Tags the server board type with the table shape so that hexagonal games map to a separate
	 * type. For example, with a hexagonal table "Pool8BallV9" becomes "Pool8BallV9H".
	 */
	String GetGameSvrBoardType(String baseType)
	{
		switch(tableShape)
		{
			case Hexagonal:
				return baseType+"H";
		}
		return baseType;		
	}
	
	@Override
	String GetGameSvrBoardType()
	{
		return GetGameSvrBoardType("Pool8BallV9");
	}
	
	/**
	 * The collision coefficients are computed before ResetGame, because ResetGame racks the balls.
	 * If the base initialisation fails, false is returned before anything here changes.
	 */
	@Override
	public boolean Initialize(int nPlayers)
	{
		if(!super.Initialize(nPlayers))
		{
			return false;
		}
		
		CalculateCollisionCoefs();
		
		boolean bRet = ResetGame(true, true);
		
		useSphericalCoins = true;
		
		return bRet;
	}
	
	
	/**
	 * With the ball in hand during shooting, Back queues a return to cue ball placement and
	 * reports the key as consumed. Otherwise it returns false so the default Back handling runs.
	 */
	@Override
	boolean HandleBackKey()
	{
		if(ballInHand != 0 && State == GameState.eShootStriker)
		{
			renderer.AddUserCommand(UserCommandType.RevertToReposition);
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	void RevertCueToReposition()
	{
		super.RevertCueToReposition();
		// append to super
		SetStatusMsg("치는공바꾸기", 0, false);
	}
	

	@Override
	protected void ToggleSphericalCoins()
	{
		// pool balls always spherical
		useSphericalCoins = true;
	}

	/**
	 * The rack string holds one letter per triangle slot, and each letter is 'A' plus a ball
	 * index. Slot k runs row by row: row i has i+1 balls at x = footSpot.x + i*xincr and y =
	 * (2j-i)*yincr. For example, k = 4 is row 2, j = 1, which gives the centre of the rack.
	 * Strings that are null, shorter than 15 or not all capital letters leave the current layout
	 * untouched.
	 */
	@Override
	void SyncRackConfig(String rack)
	{
		if(rack != null && rack.length() >= 15 && rack.matches("[A-Z]*"))
		{
			rackConfig = rack;

			// place the 15 object balls in the triangle as given by the rack letters
			float xc = footSpot.x;
			// Adjacent rows of touching balls are sqrt(3) times the half-spacing apart. yincr is
			// one radius plus the gap, so neighbours in a row sit 2*yincr apart.
			float yincr = PoolBall.radius + coinGap, xincr = Utils.sqrtf(3)*yincr;
			for(int i=0, k=0; i<5; i++)
			{
				for(int j=0; j<=i; j++, k++)
				{
					int a = rackConfig.charAt(k) - 'A';

					aCoins[a].SetPos(i*xincr+xc, (j*2-i)*yincr);
				}
			}
		}
	}

    @Override
    protected boolean HandleKeyCodeRearrange()
	{
	    return true;
	}

    @Override
    protected void SetNormalDisplayMode()
    {
            displayMode = DisplayMode.NORMAL;
    }

    
	@Override
    protected boolean HandleShootKeyCode(int keyCode)
    {
    	boolean ret = true;
    	
    	// 1: spin view was active, 2: spin view has just been turned on
    	int bResetCam = 0;
    	
    	if(displayMode == DisplayMode.CUESPIN)
    	{
    		bResetCam = 1;
    	}
    	
    	switch(keyCode)
    	{
    		case KeyEvent.KEYCODE_I: // toggle spin display 
	    		if(displayMode == DisplayMode.CUESPIN)
				{
					displayMode = DisplayMode.NORMAL;
				}
				else
				{
					displayMode = DisplayMode.CUESPIN;
					bResetCam = 2;
				}
				break;

    		case KeyEvent.KEYCODE_L: // toggle tilt display 
	    		if(displayMode == DisplayMode.CUETILT)
				{
					displayMode = DisplayMode.NORMAL;
				}
				else
				{
					displayMode = DisplayMode.CUETILT;
				}
	    		break;

    		case KeyEvent.KEYCODE_PERIOD: // shoot
				if(bStroke)
				{
					displayMode = DisplayMode.NORMAL;					
					autoPlayPointCount = 0;
					dpadState = DPADState.eUnknown;
					
					nPickedCoin = GetStrikerIndex();
					// The shot goes through eBeginStroke with the cue ball picked, and the cue
					// ball is always the striker in pool.
					SetState(GameState.eBeginStroke);
				}
				else
				{
					ret = false;
				}
				break;
	    		
    		default:
    			break;
    	}
    	
    	// restore the camera zoomed in for the spin view unless the spin view was just turned on
    	if(bResetCam != 2)
    	{
			if(oldCameraPitch != Float.MIN_VALUE)
			{
				renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y, trajStartPos.x, camY1, trajStartPos.y, (isLandscape ? 440.0f : 390.0f)*tableScale, oldCameraPitch, false);
				oldCameraPitch = Float.MIN_VALUE;
			}    		
    	}

    	return ret;
    }
    
    
    /**
     * Racks the balls for a break with a solid in one back corner, a stripe in the other and the
     * 8-ball in the centre. The other twelve balls are drawn at random without repeats. The same
     * layout is written into rackConfig so that it can be sent to, or replaced by, a network peer.
     */
    @Override
    public void ArrangeForOpeningShot()
    {
    	bOpeningShot = true;
    	breakingShot = true;

    	float xc = footSpot.x;
    	float yincr = PoolBall.radius + coinGap, xincr = Utils.sqrtf(3)*yincr;
    	
    	// one solid and one striped ball go to the back corners, the 8-ball to the centre,
    	// the remaining balls are placed at random
    	List<Integer> ls = new ArrayList<Integer>();
    	
    	int base1 = (int)(Math.random()*6)+1; // [1,6]
    	int base2 = (int)(Math.random()*6)+9; // [9,14]

    	for(int i=1; i<MAXCOINS; i++)
    	{
    		if(i != base1 && i != base2 && i != 8)
    		{
    			ls.add(i);
    		}
    	}

    	aCoins[0].pos.x = headSpot.x;
       	aCoins[0].pos.y = 0;

       	// Row 4 is the back row of the triangle. Slot j = 4 gives y = +4*yincr for the solid, and
       	// slot j = 0 gives y = -4*yincr for the stripe.
       	aCoins[base1].pos.x = aCoins[base2].pos.x = 4*xincr+xc;
       	aCoins[base1].pos.y = 4*yincr;
    	aCoins[base2].pos.y = -aCoins[base1].pos.y;
    	
    	aCoins[8].pos.x = 2*xincr+xc;
    	aCoins[8].pos.y = 0;

    	// rack letters: 'A' + ball index
		char rack[] = new char[15];
    	
    	// Slot 4 is row 2, j = 1, the rack centre. Slot 10 is row 4, j = 0, and slot 14 is row 4,
    	// j = 4. These match the coordinates set above and the slots skipped in the loop below.
    	rack[4] = (char)('A'+8);
    	rack[10] = (char)('A'+base2);
    	rack[14] = (char)('A'+base1);
    	
    	int k = -1;
	    for(int i=0; i<5; i++)
	    {
	    	for(int j=0; j<=i; j++)
	    	{
	    		// k is advanced before the skip, so it stays equal to the row-major slot index
	    		// even for the fixed slots.
	    		++k;

	    		if((i==2 && j==1) || (i == 4 && (j == 0 || j == 4))) // fixed positions
	    		{
	    			continue;
	    		}

	    		int idx = (int)(Math.random()*ls.size());
	    		// This guards the index so it cannot equal ls.size().
	    		if(idx == ls.size()) idx--;
	    		int a = ls.remove(idx);

	    		rack[k] = (char)('A'+a);
	    		aCoins[a].SetPos(i*xincr+xc, (j*2-i)*yincr);
	    	}
	    }  
	    
	    rackConfig = String.copyValueOf(rack);
	    
    	// Every ball starts with the same orientation: 135 degrees about z and then 90 degrees
    	// about y. The matrix is copied into both the float and the fixed-point rotation arrays,
    	// because rendering reads one or the other.
    	MatrixF tmpM1 = matrixFFactory.Fetch();

    	Matrix.setIdentityM(tmpM1.f, 0);
    	Matrix.rotateM(tmpM1.f, 0, 135, 0, 0, 1);
    	Matrix.rotateM(tmpM1.f, 0, 90, 0, 1, 0);
    	
    	for(int i=0; i<MAXCOINS; i++)
    	{
    		aCoins[i].ClearVel();
    		aCoins[i].angVel.clear();
    		
    		aCoins[i].SetActive(Coin.Status.Active);
    		aCoins[i].curBaseY = aCoins[i].boardBaseY;
			
    		System.arraycopy(tmpM1.f, 0, aCoins[i].curRotMatrix, 0, 16);
    		FixedPointUtils.toFixed(aCoins[i].curRotMatrix, aCoins[i].curRotMatrixX, 0, 16);    		    		
    	}

		// Returns the single matrix fetched above to the factory.
		matrixFFactory.Release(1);

    }   

    /**
     * Stores the state and then shows the placing or shooting prompt, but only to human players
     * who have not hidden prompts. Replay and ball-placement states keep whatever message is
     * current, and every other state clears the action message. The shoot button visibility is
     * refreshed on every call.
     */
    @Override
    void SetState(GameState state)
    {
    	State = state;
        switch(state)
        {
	        case ePositionStriker:
	        	if(!Settings.hidePrompts && !arrPlayers[nCurPlayer].bComputer)
	        	{
	        		SetStatusMsg("Place cue ball", 0, true);
	    		}
	        	break;
	
	        case eShootStriker:
	        	if(!Settings.hidePrompts && !arrPlayers[nCurPlayer].bComputer)
	        	{
	        		SetStatusMsg("Shoot\n\nFor fine aiming, touch and drag cue stick or use keypad", 0, true);
	        	}
	        	break;
	        	
            case eReplayMode:
            case ePositionCoin:
            	break;

            default:
            	ClearActionMsg();
            	break;
        }
        ShowHideShootBtn();
    }
	

    /**
     * Builds one-dimensional restitution coefficients for the velocities along the collision axis.
     * For ball 1 with speed u1 hitting ball 2 with speed u2: v1 = c[0]*u1 + c[1]*u2 and v2 =
     * c[2]*u1 + c[3]*u2. Separate sets cover cue-on-object, object-on-cue and equal masses.
     * Network play fixes e at 0.9 so that both sides compute identical results.
     */
    @Override
	void CalculateCollisionCoefs()
	{
        e = networkPlay ? 0.9f : Settings.restitution;

		// cue ball striking an object ball
		float m1=PoolBall.cuemass, m2=PoolBall.mass;
		sccoll[0] = (m1 - e*m2)/(m1 + m2);
		sccoll[1] = (e + 1)*m2/(m1 + m2);
		sccoll[2] = (e + 1)*m1/(m1 + m2);
		sccoll[3] = (m2 - e*m1)/(m1 + m2);
		revsccoll[0] = (e*m1 - m2)/((e + 1)*m1);
		// revsccoll[1] inverts sccoll[2] for a struck ball at rest. It gives the speed the striker
		// needs to leave the struck ball at a given speed.
		revsccoll[1] = (m1 + m2)/((e + 1)*m1);
		
		// object ball striking the cue ball
		m1 = PoolBall.mass; m2 = PoolBall.cuemass;
        cscoll[0] = (m1 - e*m2)/(m1 + m2);
        cscoll[1] = (e + 1)*m2/(m1 + m2);
        cscoll[2] = (e + 1)*m1/(m1 + m2);
        cscoll[3] = (m2 - e*m1)/(m1 + m2);
		revcscoll[0] = (e*m1 - m2)/((e + 1)*m1);
		revcscoll[1] = (m1 + m2)/((e + 1)*m1);

		// object balls of equal mass

		cccoll[0] = cccoll[3] = (1.0f-e)/2;
		cccoll[1] = cccoll[2] = (e + 1.0f)/2;

		revcccoll[0] = (e - 1.0f)/(e + 1.0f);
		revcccoll[1] = 2.0f/(e + 1.0f);
    }
    
	/**
	 * The fancy design keeps a cloth colour chosen on an earlier call, because the index is then
	 * non-zero. Otherwise it draws 1 + round(random*6), which is in 1..7, and the clamp keeps the
	 * index within the table. The board texture goes to slot 0, the border to slot 1 and the
	 * marker texture to slot 5. A resource id of 0 skips that texture, and the first failed
	 * creation returns false without attempting the rest.
	 */
	@Override
	protected boolean CreateBoardTextures()
	{
		if(Settings.eBoardDesign == Settings.BoardDesign.Fancy)
		{
			if(curClothIdx == 0)
			{
				curClothIdx = (int)Math.round(Math.random()*(tableClothColors.length-2)) + 1; // any color but the default
			}
			
			if(curClothIdx >= tableClothColors.length)
			{
				curClothIdx = tableClothColors.length-1;
			}
			else if(curClothIdx < 0)
			{
				curClothIdx = 0;
			}
		}
		else
		{
			curClothIdx = 0; // default cloth color
		}
		
		for(int i=0; i<4; i++)
		{
			curClothColor[i] = tableClothColors[curClothIdx][i];
		}
		
		if( boardTexResID == 0 || true == Texture2D.CreateTexture(gl, context, boardTexResID, textureIDs, 0) )
		{
			if( borderTexResID == 0 || true == Texture2D.CreateTexture(gl, context, borderTexResID, textureIDs, 1) )			
			{
				return (borderTexResID2 == 0 || true == Texture2D.CreateTexture(gl, context, borderTexResID2, textureIDs, 5, 2));
			}
		}
		
		return false;
	}
	
	/**
	 * All balls share one texture atlas. DrawBalls and DrawTargetBall select each ball's row
	 * through the texture matrix.
	 */
	@Override
	boolean CreateCoinTextures()
	{
		CleanupCoinTextures();

	    Texture2D.CreateTexture(gl, context, R.drawable.poolballs, Coin.coinTexIDs, 0, 0);
    	Coin.coinTexCount = 1;
		
		return true;
	}
	
	/**
	 * The board and marker textures are fixed, and one of three border textures is chosen at
	 * random with each choice equally likely.
	 */
	@Override
	boolean InitializeBoardDetails()
	{
		boardTexResID = R.drawable.pool_table;
		
		int sel = (int)(Math.random()*100)%3;
		borderTexResID = sel == 0 ? R.drawable.pool_border : sel == 1 ? R.drawable.pool_border2 : R.drawable.pool_border3;
		
		borderTexResID2 = R.drawable.dmarker_mm;
		
		return true;
	}
	
	@Override
	void initOptimumView(int playerID)
	{
		optimumView.rotX = 30.0f;
		optimumView.rotY = 90.0f;
		optimumView.eyeZ = 510.0f;
		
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
	
    /**
     * The slot order 0 to 3 must match the indices passed to RenderComponent by the board, rail
     * and cue drawing code.
     */
    @Override
    void InitVBOs()
    {
    	if(renderer.supportsVBOs && Settings.useVBOs && gl11 != null)
		{
    		vboInfoArr[0] = VBOInfo.CreateVBOInfo(gl11, tableMesh);
    		vboInfoArr[1] = VBOInfo.CreateVBOInfo(gl11, cushionMesh);
    		vboInfoArr[2] = VBOInfo.CreateVBOInfo(gl11, railMesh);
    		vboInfoArr[3] = VBOInfo.CreateVBOInfo(gl11, cueMesh);
    		
    		PoolBall.InitVBOs(gl11);
    	}    	
    }
    
    
    @Override
	void UninitVBOs()
	{
    	if(gl11 != null)
    	{
    		PoolBall.UninitVBOs(gl11);
    	}

    	super.UninitVBOs();
	}
    
    
    /**
     * Ball buffers are always released first, so they are rebuilt only when VBOs are supported and
     * enabled.
     */
    @Override
    void ReinitCoinVBOs()
    {
    	if(gl11 != null)
		{
    		PoolBall.UninitVBOs(gl11);
    		
    		if(renderer.supportsVBOs && Settings.useVBOs)
    		{
				PoolBall.InitVBOs(gl11);    			
    		}
    	}
    }    

    
    @Override
    public void InitGL(GL10 gl, Context ctx)
    {
    	super.InitGL(gl, ctx);
    }    
    
	
	/**
	 * The received rack is saved before ArrangeForOpeningShot overwrites rackConfig with a random
	 * one. In network play SyncRackConfig then moves the balls to the saved layout, so both sides
	 * start identically. Ball in hand behind the head spot and an open table are restored before
	 * the base reset runs.
	 */
	@Override
	boolean ResetGame(boolean bClearPoints, boolean switchPlayers)
	{
		nNumBreakShots = 1;

		nReposCnt = 0;
		nReposIdx = -1;		
		
		ballInHand = 1;
		tableOpen = 0;
		
		// keep the rack received before re-racking
		String tmpRack = rackConfig;
		
		ArrangeForOpeningShot();
		
		// in network play the rack must match the other side
		if(networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null)
		{
			SyncRackConfig(tmpRack);
		}
		
		// reset score
		arrTeams[0].nTotalPoints = arrTeams[1].nTotalPoints = 0;
		
		return super.ResetGame(bClearPoints, switchPlayers);
	}
	

	/**
	 * When bContinuePlayer is true the same shooter keeps the table. During an opening shot the
	 * break prompt is shown while break shots remain, and the opening flag is cleared once none
	 * are left. The cue aim, power, tilt and spin are reset before ResumeNextPlayer chooses the
	 * new state.
	 */
	@Override
	void AssignNextPlayer(boolean bContinuePlayer)
	{
        SetState(GameState.eAssignNextPlayer);

        if(!bContinuePlayer)
		{
            nCurPlayer = GetNextPlayer();
		}        
        
        selfPlayer = isSelfPlayer();
		
		if(bOpeningShot)
		{
			if(nNumBreakShots > 0)
			{
				SetStatusMsg(String.format("치기", GetPlayerName(nCurPlayer)), 0);
			}
			else
			{
				bOpeningShot = false;
				ClearStatusMsg();				
			}
		}
	
		// reset the cue
		{
			cueTarget.y = cueTarget.x = 0;

			cueTipOffset = 0;
			cuePicked = false;
			setCueTiltF(2.0f, true);
			setCueTipImpactOffset(128, 128, true); // centre of the ball
		}

		ResumeNextPlayer();		
		
		ChooseDisplayView();
	
		UpdateScorePanel();
	}	
		
	/**
	 * For the local shooter, the camera goes behind the cue ball toward cueTarget at 440 units in
	 * landscape or 390 in portrait. For any other shooter, the camera views the whole table from
	 * the foot spot side, 200 units farther away, or 250 on a hexagonal table. For example, a
	 * landscape rectangle at scale 1 gives 640 units.
	 */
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
			float tilt = isLandscape ? 15 : 40;
			float dist2Src = isLandscape ? 440.0f : 390.0f;
			
			if(selfPlayer)
			{
				renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y, aCoins[0].pos.x, camY1, aCoins[0].pos.y, tableScale*dist2Src, tilt, true);
			}
			else
			{
				float f = (tableShape == GameSelection.PoolTableShapes.Hexagonal) ? 250.0f : 200.0f;
				renderer.AnimateCameraTo(footSpot.x, camY2, footSpot.y, 0, camY2, 0, tableScale*(dist2Src+f), tilt, true);
			}
		}		
	}
	
	/**
	 * Uses the same overview placement as the other-player branch of ChooseDisplayView.
	 */
	@Override
	void ToBirdsEyeViewCam()
	{
		float tilt = isLandscape ? 15 : 40;
		float dist2Src = isLandscape ? 440.0f : 390.0f;
		
		float f = (tableShape == GameSelection.PoolTableShapes.Hexagonal) ? 250.0f : 200.0f;
		renderer.AnimateCameraTo(footSpot.x, camY2, footSpot.y, 0, camY2, 0, tableScale*(dist2Src+f), tilt, true);		
	}
	
	/**
	 * Animates back behind the cue ball without changing how the camera pitch is handled, as the
	 * false flag indicates.
	 */
	@Override
	void FromBirdsEyeViewCam()
	{
		float tilt = isLandscape ? 15 : 40;
		float f = isLandscape ? 440.0f : 390.0f;		
		renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y, aCoins[0].pos.x, camY1, aCoins[0].pos.y, tableScale*f, tilt, false);		

	}
	
	
	/**
	 * Always applies the default shooter state first, so the cue ball spotting and shot timer
	 * start even for network and computer players. It then replaces the state with network waiting
	 * or computer play where needed. firstCollIdx is reset to -1 so that a stroke which touches no
	 * ball counts as a foul.
	 */
	@Override
	void ResumeNextPlayer()
	{
		shotTimedOut = false;

		SetDefaultNextPlayerState();

		if(true == networkPlay)
		{
			SetState(GameState.eNetworkPlayerActive);
		}
		else if(true == arrPlayers[nCurPlayer].bComputer)
		{
			SetState(GameState.eAutoPlayBegin);
		}
		else
		{
			SetDefaultNextPlayerState();
		}
		
		this.firstCollIdx = -1;
	}
	
	/**
	 * An opening shot starts with placement, and any other shot starts with shooting. A cue ball
	 * marked RePosition is first moved to the head spot and forces placement. Otherwise its status
	 * follows the chosen state, so shooting makes it Active. The cue ball is picked only when
	 * shooting, and the shot clock restarts.
	 */
	@Override
	void SetDefaultNextPlayerState()
	{
		if(bOpeningShot)
		{			
			SetState(GameState.ePositionStriker);
	        dpadState = DPADState.ePositionStriker;
		}
		else
		{
			SetState( GameState.eShootStriker );
			dpadState = DPADState.eShootStriker;
		}
		
		// a cue ball waiting for repositioning goes back to the head spot
		if(aCoins[0].eActive == Coin.Status.RePosition)
		{
			SpotCueBall();

			SetState(GameState.ePositionStriker);
			dpadState = DPADState.ePositionStriker;
		}
		else
		{
			aCoins[0].eActive = (State == GameState.eShootStriker ? Coin.Status.Active : Coin.Status.RePosition);
		}
		nPickedCoin = (State == GameState.eShootStriker ? 0 : -1);

        shotBeginTick = SystemClock.elapsedRealtime(); // start of the shot time limit		
		shotTimedOut = false;
	}
	
	/**
	 * Places the cue ball at the head spot at table height. It does not check for overlap; the
	 * placement state that follows lets the player move it.
	 */
	void SpotCueBall()
	{
		aCoins[0].pos.x = headSpot.x;
		aCoins[0].pos.y = headSpot.y;
		aCoins[0].curBaseY = aCoins[0].boardBaseY;
	}	
	
	/**
	 * Shows the tilt in degrees and the two cue tip offsets as fractions of the ball radius. For
	 * example, an offset of half a radius prints as 0.50.
	 */
	@Override
	protected String GetCueSpinAndTiltText()
	{
		return String.format("%.1f   [%.2f, %.2f]", fCueTilt, cueTipA/PoolBall.radius, cueTipB/PoolBall.radius);
	}	
	

	/**
	 * Builds three lines: the name cut to 12 characters, the points and the frames won. Player 1's
	 * lines put the number first and player 0's put it last, mirroring the two score panels.
	 */
	@Override
	protected String GetPlayerScore(int i)
	{
		StringBuilder sb = new StringBuilder();
		
		String name = GetPlayerName(i);
		int l = name.length();
		if(l > 12)
		{
			sb.append(name.substring(0, 12));
		}
		else
		{
			sb.append(name);
		}
		sb.append("\n");

		if(i==1)
		{
			sb.append(arrTeams[i].nTotalPoints).append("  알수");
		}
		else
		{
			sb.append("알수  ").append(arrTeams[i].nTotalPoints);
		}
		sb.append("\n");

		if(i==1)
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
	
	
	/**
	 * Returns the player to shooting if the cue ball is on the table and active, or to placement
	 * otherwise, so that play can continue by hand.
	 */
	@Override
	void OnAutoPlayFailed()
	{
	    // restore gameplay mode at current activity
	    if(aCoins[0].eActive == Coin.Status.Active)
	    {
	        SetState(GameState.eShootStriker);
	    }
	    else
	    {
	        SetState(GameState.ePositionStriker);
	    }
	}
	

	@Override
	int GetCoinCoinSound()
	{
		return 8;
	}
	
	@Override
	int GetCoinWallSound()
	{
		return 7;
	}
	
	@Override
	int GetStrikerWallSound()
	{
		return 7;
	}
	
	@Override
	int GetCueSound()
	{
		return 6;
	}
		
	
	/**
	 * The raw trackball deltas are scaled by 5. Vertical motion moves the ball along the camera
	 * look direction and horizontal motion moves it along the pitch axis. The sum is turned by the
	 * camera yaw, clamped to the legal area and marked RePosition while it overlaps another ball.
	 */
	@Override
	boolean HandleTrackBallPositioning(MotionEvent event, int pickedCoin)
	{
		float rawX = event.getRawX();
		float rawY = event.getRawY();

		// track-ball for fine adjustment
		Vector2f tmp1 = renderer.vector2fFactoryUI.FetchInit( renderer.lookAt.x, renderer.lookAt.z );
		Vector2f tmp2 = renderer.vector2fFactoryUI.FetchInit( renderer.pitchAxis.x, renderer.pitchAxis.z );
		tmp1.mulInPlace( -rawY*5 );
		tmp2.mulInPlace( rawX*5 );
		tmp1.addInPlace(tmp2);

		// must take camera angle into consideration after all vectors
		tmp1.Rotate2DInPlace( Utils.DegToRad(renderer.fCameraRotY) );
		aCoins[0].pos.addInPlace(tmp1);

		aCoins[0].pos = GetBaseLinePosition(aCoins[0].pos);

		aCoins[0].eActive = IsStrikerPosValid() ? Coin.Status.Active : Coin.Status.RePosition;
		
		renderer.vector2fFactoryUI.Release(2);
		return true;
	}
	
	
	/**
	 * The step grows linearly with key repeat: 2 units on the first press and 2+3n on the nth
	 * repeat, so the third repeat moves 11 units. Any arrow key cancels a prepared stroke. Other
	 * keys return false and are left for the default handling.
	 */
	@Override
	boolean HandleKeyPadPositioning(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
			keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			bStroke = false;
	
			float scale = 2 + event.getRepeatCount()*3; // use linear acceleration
	
			Vector2f tmp;
	
			if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				// sideways movement
				tmp = renderer.vector2fFactoryUI.FetchInit( renderer.pitchAxis.x, renderer.pitchAxis.z );
				tmp.mulInPlace(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -scale : scale);
			}
			else
			{
				// forward/backward movement
				tmp = renderer.vector2fFactoryUI.FetchInit( renderer.lookAt.x, renderer.lookAt.z );
				tmp.mulInPlace(keyCode == KeyEvent.KEYCODE_DPAD_UP ? scale : -scale);
			}
	
			// must take camera angle into consideration after all vectors
			tmp.Rotate2DInPlace( Utils.DegToRad(renderer.fCameraRotY) );
			aCoins[0].pos.addInPlace(tmp);
	
			// keep the cue ball within the allowed area
			aCoins[0].pos = GetBaseLinePosition(aCoins[0].pos);
	
			aCoins[0].eActive = IsStrikerPosValid() ? Coin.Status.Active : Coin.Status.RePosition;
	
			renderer.vector2fFactoryUI.Release(1);
	
			return true;
		}
		
		return false;
	}
	
	/**
	 * |OB x d| is the distance from the ball centre to the picking ray when d has unit length. The
	 * snap radius grows with camera distance: at eyeZ 300 it is two ball radii. A successful pick
	 * also resets the ball to table height.
	 */
	@Override
	protected boolean TryPickGamePiece(Vector3f rayOrigin, Vector3f rayDirection, float eyeZ)
	{
		boolean ret = false;
		
		float D = aCoins[0].boardBaseY + aCoins[0].centerOffset;
		Vector3f P = renderer.vector3fFactoryUI.Fetch();
		Vector3f OB = renderer.vector3fFactoryUI.Fetch();

		float scale = eyeZ/150.0f;
		
		// only the cue ball can be picked
		for(int i=0; i<1; i++)
		{
			OB.x = aCoins[i].pos.x - rayOrigin.x;
			OB.y = D - rayOrigin.y;
			OB.z = aCoins[i].pos.y - rayOrigin.z;

			float len2 = OB.Cross(P, rayDirection).Length2();
			
			float snapDist = scale*aCoins[i].GetRadius();
			if(len2 < snapDist*snapDist)
			{
				nPickedCoin = i;
				
				aCoins[i].curBaseY = aCoins[i].boardBaseY;
				
				ret = true;
				break;
			}
		}
		
		renderer.vector3fFactoryUI.Release(2);
		return ret;
	}
	

	/**
	 * Shooting lets the player grab the cue stick and placement lets them grab the cue ball. In
	 * any other state nothing can be picked and cuePicked stays unchanged.
	 */
	@Override
	boolean PickCoin(Vector3f rayOrigin, Vector3f rayDirection, float eyeZ)
	{
		if(State == GameState.ePositionStriker || State == GameState.eShootStriker)
		{
			cuePicked = false;
			
			if(State == GameState.eShootStriker)
			{
				return TryPickCueStick(0, PoolBall.radius, eyeZ, rayOrigin, rayDirection);
			}
			else
			{
				return TryPickGamePiece(rayOrigin, rayDirection, eyeZ);
			}
		}
		return false;
	}
	
	
	/**
	 * Only drag moves are handled. In placement, the picked cue ball follows the point where the
	 * ray meets the horizontal plane given by planeNormal and D, and is then clamped to the legal
	 * area. In shooting, a grabbed cue updates the aim through PrepareShootStriker. Each valid
	 * change is sent to the network peer when the client allows a request.
	 */
	@Override
	void MoveCoin(MotionEvent event, Vector3f rayOrigin, Vector3f rayDirection, float dx, float dy, Vector2fFactory factoryV2F)
	{		
		if((State == GameState.ePositionStriker || State == GameState.eShootStriker) && event.getAction() == MotionEvent.ACTION_MOVE)
		{
			boolean valid = false;
			
			if(nPickedCoin == 0 && State == GameState.ePositionStriker)
			{
				// move the cue ball along the table plane
				Vector3f planeNormal = renderer.vector3fFactoryUI.FetchInit(0, 1, 0);
				float D = -4;
				Vector3f P = renderer.vector3fFactoryUI.Fetch();

				if(GetRayPlaneIntersection(rayOrigin, rayDirection, planeNormal, D, P))
				{
					bStroke = false;
					
					aCoins[nPickedCoin].pos.x = P.x;
					aCoins[nPickedCoin].pos.y = P.z;
	
					// keep the cue ball within the allowed area
					aCoins[nPickedCoin].pos = GetBaseLinePosition(aCoins[nPickedCoin].pos);

					valid = true;
				}

				renderer.vector3fFactoryUI.Release(2);
			}
			else if(cuePicked && State == GameState.eShootStriker)
			{
				valid = PrepareShootStriker(aCoins[0], PoolBall.radius, dx, dy, rayOrigin, rayDirection);
			}

			// send the updated position to the other side
			if(valid && networkPlay && gsvrClient != null && gsvrClient.okToSendRequest())
			{
				gsvrClient.PositionAndShootStriker(
					aCoins[nPickedCoin].pos.x, aCoins[nPickedCoin].pos.y,
					strokePt.x - aCoins[nPickedCoin].pos.x, strokePt.y - aCoins[nPickedCoin].pos.y,
					initOpeningShotAngle,
					bStroke ? 1.0f : 0.0f, getCueSpinAndTilt(),
					GetCalledObjects(), false);
			}
		}
	}
	
	/**
	 * Releasing after placement commits a cue ball that does not overlap another ball, tells the
	 * peer and switches to shooting. A tap in spin view toggles a close-up of the cue ball at 120
	 * or 90 units and restores the saved pitch on the next tap. With elastic shots, releasing a
	 * prepared stroke starts it. Dropping anything other than the cue ball clears the pick and the
	 * stroke.
	 */
	@Override
	void DropCoin(boolean isTap, float x, float y)
	{
		if(State != GameState.ePositionStriker && State != GameState.eShootStriker)
		{
			return;
		}

		if(bOpeningShot && networkPlay && gsvrClient != null)
		{
			gsvrClient.ArrangeForOpeningShot(initOpeningShotAngle);
		}
		
		cuePicked = false;

		int pickedCoin = nPickedCoin;

		if(pickedCoin == 0)
		{
			if(State == GameState.ePositionStriker && IsStrikerPosValid())
			{
				if(networkPlay && gsvrClient != null)
				{
					gsvrClient.PositionAndShootStriker(
						aCoins[pickedCoin].pos.x, aCoins[pickedCoin].pos.y,
						strokePt.x - aCoins[pickedCoin].pos.x, strokePt.y - aCoins[pickedCoin].pos.y,
						initOpeningShotAngle,
						bStroke ? 1.0f : 0.0f, getCueSpinAndTilt(),
						GetCalledObjects(), false);
				}

				// cue ball placed, go on to shooting
				SetState(GameState.eShootStriker);
				dpadState = DPADState.eShootStriker;
				aCoins[0].eActive = Coin.Status.Active;

				if(true == selfPlayer)
				{
					ballRepositioned = true;
				}
			}
			else if(State == GameState.eShootStriker && displayMode == DisplayMode.CUESPIN && isTap && !birdsEyeView)
			{
				// tap toggles the close-up view of the cue ball
				if(oldCameraPitch == Float.MIN_VALUE)
				{			
					oldCameraPitch = renderer.fCameraRotX;
					renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y, trajStartPos.x, camY1, trajStartPos.y, (isLandscape ? 120.0f : 90.0f)*tableScale, 10, false);
				}
				else
				{
					renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y, trajStartPos.x, camY1, trajStartPos.y, (isLandscape ? 440.0f : 390.0f)*tableScale, oldCameraPitch, false);
					oldCameraPitch = Float.MIN_VALUE;
				}
			}
			else if(bStroke && Settings.elasticShots)
			{
				SetState(GameState.eBeginStroke);
			}
		}
		else
		{
			nStrokeCollCoin = -1;
			nPickedCoin = -1;
			bStroke = false;
		}
	}
	
	
	/**
	 * A position is invalid when the cue ball overlaps any active object ball, which happens when
	 * the centre distance is less than the sum of the radii. Balls in pockets or off the table are
	 * ignored.
	 */
	@Override
	protected boolean IsStrikerPosValid()
	{
		boolean bRet = true;
		
		for(int i=1; i<MAXCOINS; i++)
		{
			if(aCoins[i].eActive == Coin.Status.Active)
			{
				float d = aCoins[0].GetRadius() + aCoins[i].GetRadius();
				Vector2f p = aCoins[i].pos.sub(aCoins[0].pos);
				if(p.Length2() < d*d)
				{
					// intersecting
					bRet = false;
					break;
				}				
			}
		}
		
		return bRet;
	}
	

	/**
	 * Moves each of the six cushion lines inward by one ball radius, so that ball centres meet the
	 * line at a rebound. Between that line, the pocket aim point P and the ball C, it solves for
	 * the cushion point from which a bank with restitution eCush reaches P. Only points strictly
	 * inside the segment are kept, so the return value is between 0 and 6 and entries are filled
	 * from index 0.
	 */
	@Override
	// Get all possible rebound points given P and C (coin to be potted)
	int GetReboundPoints(Vector2f P, Vector2f C, Vector2f pReboundPoints[], Vector2f pReboundNormals[], int coinIdx)
	{
		int cnt = 0;
		
		for(int i=0; i< 6; i++)
		{	
			Vector2f P1 = walls[i].Pt1.add(walls[i].uNormal.mul(PoolBall.radius));
			Vector2f P2 = walls[i].Pt2.add(walls[i].uNormal.mul(PoolBall.radius));
			Vector2f S = P2.sub(P1).UnitVector();

			float D, E, F, G, K, L;
	
			D = P.sub(C).Dot(S);
			E = P.sub(P1).Cross(S);
			F = P1.sub(C).Cross(S);
	
			if(E*F >= 0)
			{
				// points on opposite sides of the cushion line
				continue;
			}

			K = (eCush*F - E)/(eCush*D);
				
			G = P1.y*S.x - P1.x*S.y;
	
			pReboundPoints[cnt] = new Vector2f();
			pReboundNormals[cnt] = new Vector2f();
			
			pReboundPoints[cnt].x = (S.x * (G - C.y * S.x + C.x * S.y + (C.x * S.x + C.y * S.y) * K) - K * G * S.y)/K;
			pReboundPoints[cnt].y = (S.y * (G - C.y * S.x + C.x * S.y + (C.x * S.x + C.y * S.y) * K) + K * G * S.x)/K;
			pReboundNormals[cnt].x = walls[i].uNormal.x;
			pReboundNormals[cnt].y = walls[i].uNormal.y;
	
			// rebound point must lie on the cushion
			L = pReboundPoints[cnt].sub(P1).Dot(S);
	
			if(L > 0 && L*L < P2.sub(P1).Length2())
			{
				cnt++;
			}
		}

		return cnt;
	}
	

    int NumPockets()
    {
	    return 6;
    }
	
	
	/**
	 * Ball types are taken as consecutive enum values starting at PoolCue, so the enum order must
	 * match ball numbers 0 to 15. Three arrays are filled: the live balls, a historical copy and
	 * the copy that AnalyzeStrokeOutcome restores after a replay.
	 */
	@Override
	void CreateCoins()
	{
	    nPickedCoin = -1;

	    PoolBall.InitStatics(networkPlay);
	    
	    if(renderer.supportsVBOs && Settings.useVBOs && gl11 != null)
		{
			ReinitCoinVBOs();
	    }

	    int typeIdx = Coin.Type.PoolCue.ordinal();
	    
	    for (int i = 0; i < MAXCOINS; i++)
	    {
	    	Coin.Type type = Coin.Type.values()[typeIdx+i];

	    	aCoins[i] = new PoolBall(type);
	    	aCoinsHistorical[i] = new PoolBall(type);
	    	aCoinsCopy[i] = new PoolBall(type);
	    }
	}

	
	/**
	 * Network play fixes ball restitution at 0.9 and cushion restitution at 0.7, so both sides
	 * simulate identically. The ball statics are rebuilt before the base class applies its own
	 * settings.
	 */
	@Override
	public void ApplyModifiedSettings()
	{
        e = networkPlay ? 0.9f : Settings.restitution;
        eCush = networkPlay ? 0.7f : Settings.poolCushRest;

        PoolBall.InitStatics(networkPlay);

        super.ApplyModifiedSettings();
	}


    /**
     * Acts as a toggle. From the points display it returns to the saved state, and from placement
     * or shooting it saves that state and asks for a computer shot. Any exception is ignored.
     */
    @Override
    void QueryAutoPlay()
    {
        try
        {
            autoPlayPointCount = 0; // clear the points (if any)

            if(State == GameState.eAutoPlayDisplayPoints)
            {
                SetState(autoPlayReturnState);
            }
            else if(State == GameState.ePositionStriker ||  State == GameState.eShootStriker)
            {
                autoPlayReturnState = State; // return to regular play
                SetState(GameState.eAutoPlayQuery);
            }
        }
        catch(Exception e)
        { }
    }
    
    
    /**
     * Changes p in place and also returns it. On the rectangle, the ratio |x/y| >= 2, which is the
     * diagonal slope of the 400x200 bed, picks whether the long or the short rail is crossed. The
     * point is then pulled toward the centre along its ray. For example, (300, 50) has ratio 6, so
     * x becomes xmax and y becomes 50*xmax/300. The ball-in-hand limit is applied last.
     */
    @Override
    // clamp the cue ball position to the playing area (and behind the head spot when required)
    Vector2f GetBaseLinePosition(Vector2f p)
    {
        float r = PoolBall.radius + 0.2f;
        float dx = 0, dy = 0;
        
        if(tableShape == GameSelection.PoolTableShapes.Hexagonal)
        {
        	if(ballInHand == 1 && p.x > headSpot.x)
        	{
        		p.x = headSpot.x;
        	}
        	// The hexagon's inner surface is treated as a circle-like polygon with six vertices
        	// spaced 60 degrees apart. Its vertex radius is the right cushion x, less one radius
        	// and a small margin, divided by cos 30.
        	dx = 191.5f*(tableScale-1)*Utils.cos30;
        	float surfRadius = (walls[4].Pt1.x + dx - r)/Utils.cos30;
        	Vector2f P1 = new Vector2f(0, surfRadius);
        	Vector2f P2 = new Vector2f();

        	Vector2f C = new Vector2f(0, 0), Q = new Vector2f();

            for(int i=0; i< 6; i++)
            {
            	P2.x = P1.x*Utils.cos60 - P1.y*Utils.sin60;
            	P2.y = P1.x*Utils.sin60 + P1.y*Utils.cos60;

            	// When LinesIntersect returns 0 for the segment from C to p and the current edge,
            	// p is replaced by the crossing point Q. If the ball-in-hand limit then pulls x
            	// back, the edge is tested again from a centre moved to the head spot x.
            	int ret = LinesIntersect(C, p, P1, P2, Q);
            	if(ret == 0)
            	{
            		p.CopyOf(Q);
            		
            		if(ballInHand == 1 && p.x > headSpot.x)
                	{
            			p.x = headSpot.x;

            			C.x = headSpot.x;
            			if(0 == LinesIntersect(C, p, P1, P2, Q))
            			{
                    		p.CopyOf(Q);            				
            			}
                	}
            		
            		return p;
            	}           	

            	P1.CopyOf(P2);
            }
            
            return p;
        }

        if(tableScale != 1)
        {
        	dx = 200*(tableScale-1);
        	dy = dx/2;
        }

    	float xmin = -200-dx+r, ymin = -100-dy+r;
    	float xmax = 200+dx-r, ymax = 100+dy-r;

        if(Math.abs(p.x/p.y) >= 2)
        {
            if(p.x > xmax)
            {
                p.y *= (xmax/p.x);
                p.x = xmax;
            }
            else if(p.x < xmin)
            {
                p.y *= (xmin/p.x);
                p.x = xmin;
            }
        }
        else
        {
            if(p.y > ymax)
            {
                p.x *= (ymax/p.y);
                p.y = ymax;
            }
            else if(p.y < ymin)
            {
                p.x *= (ymin/p.y);
                p.y = ymin;
            }
        }
        
        if(ballInHand == 1 && p.x > headSpot.x)
    	{
    		p.x = headSpot.x;
    	}

        return p;
    }

    /**
     * Returns true when a ball can roll from P1 to P2 without touching an object ball or a
     * middle-pocket jaw point. The cue ball, coinIdx and balls not on the table are not treated
     * as obstacles. The method
     * always returns true during a blind stroke.
     */
    boolean IsCoinPathObstacleFree(Vector2f P1, Vector2f P2, int coinIdx)
    {
    	// Balls are treated as meeting when their centres come within two radii. The end point
    	// test uses a square 0.05 smaller, so a path may start or end exactly touching a ball.
    	if(autoPlayerBlindStroke)
    	{
    		return true;
    	}

        float rC = PoolBall.radius, rO = PoolBall.radius;
        int i;
        boolean ret = true;

        Vector2f u = vector2fFactory.Fetch();
        Vector2f P1O = vector2fFactory.Fetch();
        Vector2f P2O = vector2fFactory.Fetch();

        P2.sub(P1, u);

        float lenP1P2 = u.Length();
        u.x /= lenP1P2; u.y /= lenP1P2;

        // check for balls in the way
        float rcro = rC + rO, rcro2 = rcro-0.05f;
        rcro2 *= rcro2; // squared

        for(i=1; i<MAXCOINS; i++) // skip cue ball in check
        {
            if(i != coinIdx && aCoins[i].eActive == Coin.Status.Active)
            {
                aCoins[i].pos.sub(P1, P1O);
                aCoins[i].pos.sub(P2, P2O);

                // end points inside a ball are not allowed
                if(P1O.Length2() < rcro2 || P2O.Length2() < rcro2)
                {
                    ret = false;
                    break;
                }
                else
                {
                    float p1odotu = P1O.Dot(u);

                    // Balls whose projection falls outside the segment are skipped. This also
                    // skips balls level with an end point but off to the side; those are caught by
                    // the end point test above only when they overlap the end point.
                    if(p1odotu < 0 || p1odotu > lenP1P2)
                    {
                        continue; // completely out of range P1, P2
                    }
                    else if(Math.abs(P1O.Cross(u)) <= rcro)
                    {
                        ret = false;
                        break; // within (rC + rO) distance at right-angle to P1->P2
                    }
                }
            }
        }

        // Only wall end points with |x| < 50 are tested, which on these tables are the jaws of the
        // two middle pockets. A path is blocked when one of them lies within one radius of it.
        if(ret)
        {
            // check for the middle pocket jaws
        	float collDist = PoolBall.radius;
            float p1odotu, chk1, chk2;

            for(i=0; i<6; i++)
            {
                walls[i].Pt1.sub(P1, P1O);
                p1odotu = P1O.Dot(u);
                chk1 = P1O.Cross(u);

                if(p1odotu >= 0 && p1odotu <= lenP1P2)
                {
                	if(walls[i].Pt1.x > -50 && walls[i].Pt1.x < 50 && Math.abs(chk1) <= collDist)
                	{
	                    ret = false;
	                    break; // within `collDist' distance at right-angle to P1->P2
                	}
                }

                walls[i].Pt2.sub(P1, P1O);
                p1odotu = P1O.Dot(u);
                chk2 = P1O.Cross(u);

                if(p1odotu >= 0 && p1odotu <= lenP1P2)
                {
                	if(walls[i].Pt2.x > -50 && walls[i].Pt2.x < 50 && Math.abs(chk2) <= collDist)
                	{
	                    ret = false;
	                    break; // within `collDist' distance at right-angle to P1->P2
                	}
                }
            }
        }

        vector2fFactory.Release(3);
        return ret;
    }

    
    /**
     * Searches for a computer shot and returns the cue ball position in positionAndStroke[0] and
     * the stroke vector in positionAndStroke[1]. It tries direct pots at 20 and then 40 degrees of
     * cut, then combination shots, object ball banks and cue ball banks. After those it tries a
     * direct pot at 75 degrees, then any pocket at 75 degrees, and finally a blind stroke at the
     * first target ball. autoPlayPoints records the path, running from the pocket back to the cue
     * ball.
     */
    @Override
    boolean ComputeAutoplayerStroke(Vector2f positionAndStroke[])
    {
        Vector2f S1 = aCoins[0].pos.Clone();
        // Uses the mean of rolling and sliding friction, so that every speed estimate comes from a
        // single constant deceleration.
        float friction = (PoolBall.friction + PoolBall.slipFric)/2;
        int n = 7;

        autoPlayPointCount = 0;
        autoPlayerBlindStroke = false;

        Vector2f[] reboundPoints = new Vector2f[6];
        Vector2f[] reboundNormals = new Vector2f[6];

        Vector2f[] strikerReboundPoints = new Vector2f[6];
        Vector2f[] strikerReboundNormals = new Vector2f[6];

        Vector2f[] tmpPockets = new Vector2f[6];

        // aim a bit inside the pocket opening
        float pocketOffset = 2*PoolBall.radius/1.414f;

        int i;
        for(i=0; i<6; i++)
        {
        	tmpPockets[i] = new Vector2f();

        	if(pockets[i].x < 0)
        	{
        		tmpPockets[i].x = pockets[i].x + pocketOffset;
        	}
        	else if(pockets[i].x > 0)
        	{	
        		tmpPockets[i].x = pockets[i].x - pocketOffset;
        	}

        	if(pockets[i].y < 0)
        	{
        		tmpPockets[i].y = pockets[i].y + pocketOffset;
        	}
        	else if(pockets[i].y > 0)
        	{	
        		tmpPockets[i].y = pockets[i].y - pocketOffset;
        	}
        }

        Vector2f baselinePos;
        Vector2f strokeVector;

        search:
        while(true)
        {
            // break shot or blind stroke: hit towards the foot spot
            if(bOpeningShot || breakingShot || autoPlayerBlindStroke)
            {
            	// Breaks and blind strokes aim at the foot spot. On a break, the cue ball position
            	// is jittered by up to ±40 in x and ±60 in y, and the target by ±2 in y. The
            	// stroke is 1.2 to 2.2 times the distance, and the 200-unit limit at the end caps
            	// it.
            	Vector2f tmp1 = headSpot.Clone();

            	if(bOpeningShot || breakingShot)
            	{
                	tmp1.Translate2DInPlace(40 - (float)(Math.random()*80), 60 - (float)(Math.random()*120));
            	}

                baselinePos = GetBaseLinePosition(tmp1);

                tmp1 = footSpot.Clone();
            	if(bOpeningShot || breakingShot)
            	{
                	tmp1.Translate2DInPlace(0, 2 - (float)(Math.random()*4));
            	}

                strokeVector = tmp1.sub(baselinePos).mul(1.2f + (float)Math.random());

                autoPlayPoints[autoPlayPointCount++] = tmp1;
                autoPlayPoints[autoPlayPointCount++] = baselinePos;

                break;
            }

            // choose the balls to target based on the table state and the current player
            int ballStartIdx = 1;
            int ballIgnoreIdx = 8;
            if((tableOpen == 1 && nCurPlayer == 0) || (tableOpen == 2 && nCurPlayer == 1))
            {
            	ballStartIdx = 1;
            }
            else if((tableOpen == 1 && nCurPlayer == 1) || (tableOpen == 2 && nCurPlayer == 0))
            {
            	ballStartIdx = 9;
            }
            else if(tableOpen == 0)
            {
            	ballStartIdx = 1;
            	n = 15;
            }

            for(i=0; i<n; i++)
            {
            	if(aCoins[ballStartIdx+i].eActive == Coin.Status.Active)
            	{
            		break;
            	}
            }

            // only the 8-ball is left
            if(i >= n)
            {
            	ballStartIdx = 8;
            	n = 1;
            	ballIgnoreIdx = -1;
            }

            float dee2 = PoolBall.radius + PoolBall.radius;
            dee2 *= dee2;

            float angOfIncidence = 20;
            float angOfIncidenceMin = 20;
            float angOfIncidenceMax = 40;
            boolean useIntermediateBall = false;
            boolean useObjectBallWallRebound = false;
            boolean useCueBallWallRebound = false;
            boolean ignorePockets = false;

            angleSearch:
            while(true)
            {
                // The cue ball must approach within angOfIncidence of the line from the contact
                // point to the pocket. At 20 degrees the cosine limit is about 0.94, and at 40
                // degrees it is about 0.77.
                float minCosineAng = Utils.cosf(Utils.DegToRad(angOfIncidence));

                int j = ballStartIdx;
                i = 0;
                while(i < n)
                {
                	if(j != ballIgnoreIdx && aCoins[j].eActive == Coin.Status.Active)
                	{
                		if(autoPlayerBlindStroke)
                		{
                			autoPlayPointCount = 0;

                			baselinePos = GetBaseLinePosition(S1);
                			strokeVector = aCoins[j].pos.sub(baselinePos).mul(1.2f + (float)Math.random());

                			autoPlayPoints[autoPlayPointCount++] = aCoins[j].pos.Clone();
                			autoPlayPoints[autoPlayPointCount++] = baselinePos;

                			break angleSearch;
                		}

                		// pockets already tried for this ball
                		short pocketBits = 0;

                		pocketSearch:
                		while(true)
                		{
                			autoPlayPointCount = 0;

                			int pocketNearest = -1;
                			float distNearest2 = 1e20f;

                			// nearest pocket not tried yet
                			int k;
                			for(k=0; k<NumPockets(); k++)
                			{
                				if((pocketBits & (1 << k)) == 0)
                				{
                					float d2 = tmpPockets[k].sub(aCoins[j].pos).Length2();

                					// Normally picks the nearest untried pocket with a clear path,
                					// a test that is skipped for bank shots. With ignorePockets
                					// the condition always holds, so the last untried pocket is
                					// chosen, starting with pocket 5.
                					if(ignorePockets || (d2 < distNearest2 && (useObjectBallWallRebound || IsCoinPathObstacleFree(aCoins[j].pos, tmpPockets[k], j))))
                					{
                						distNearest2 = d2;
                						pocketNearest = k;
                					}
                				}
                			}

                			if(pocketNearest == -1)
                			{
                				break;
                			}

                			pocketBits |= (1 << pocketNearest);

                			Vector2f P = tmpPockets[pocketNearest].Clone();

                			float finalTargetVel = 4+3*(float)Math.random(); // target velocity
                			int targetBall = j;

                			// lower skill levels add some error
                			if(Settings.eAPSkillLevel != Settings.APSkill.AP_FLAWLESS)
                			{
                				float sk = Settings.eAPSkillLevel.getSkillF();

                				float rndOff = 1+10*sk*(float)Math.random();
                				if((int)(100*rndOff) % 2 == 0)
                				{
                					P.x += rndOff;
                				}
                				else
                				{
                					P.y += rndOff;
                				}

                				finalTargetVel += (5-(int)(Math.random()*10))*finalTargetVel/5.0f;
                			}

                			autoPlayPoints[autoPlayPointCount] = P;

                			Vector2f P_R = P;
                			float finalTargetVel_R = finalTargetVel;

                			int nCurPoint = -1;
                			int numPoints = GetReboundPoints(P_R, aCoins[targetBall].pos, reboundPoints, reboundNormals, targetBall);

                			while(true)
                			{
                				// object ball banked off a cushion into the pocket
                				if(!useCueBallWallRebound && useObjectBallWallRebound)
                				{
                					autoPlayPointCount = 1;

                					while(true)
                					{
                						nCurPoint++;
                						if(nCurPoint >= numPoints)
                						{
                							break;
                						}

                						// Skips rebound points closer than 8 radii to the ball
                						// (64r² is (8r)²) and points whose path from the ball to
                						// the cushion, or from the cushion to the pocket, is
                						// blocked.
                						if(aCoins[targetBall].pos.sub(reboundPoints[nCurPoint]).Length2() < PoolBall.radius*PoolBall.radius*64 ||
                							!IsCoinPathObstacleFree(aCoins[targetBall].pos, reboundPoints[nCurPoint], targetBall) ||
                							!IsCoinPathObstacleFree(reboundPoints[nCurPoint], P_R, targetBall))
                						{
                							continue;
                						}

                						float vpost = MinRequiredInitVel(P_R, reboundPoints[nCurPoint], finalTargetVel_R, friction);
                						Vector2f vpostVec = P_R.sub(reboundPoints[nCurPoint]).UnitVector().mul(vpost);

                						Vector2f vpostVecCollAxis = reboundNormals[nCurPoint].mul(vpostVec.Dot(reboundNormals[nCurPoint]));
                						// Works the cushion bounce backward. The tangent part of
                						// the velocity is kept and the normal part is divided by
                						// -eCush. For example, with eCush 0.7 an outgoing normal
                						// speed of 3.5 needs an incoming normal speed of -5.
                						Vector2f vpreVec = vpostVec.sub(vpostVecCollAxis).add(vpostVecCollAxis.div(-eCush));

                						P = reboundPoints[nCurPoint];
                						autoPlayPoints[autoPlayPointCount] = P;

                						finalTargetVel = vpreVec.Length();

                						break;
                					}

                					if(nCurPoint >= numPoints)
                					{
                						break;
                					}
                				}

                				Vector2f C_I = null;
                				Vector2f P_I = null;
                				float finalTargetVel_I = finalTargetVel;
                				int targetBall_I = targetBall;
                				long ballBits = 0;

                				if(!useObjectBallWallRebound && useIntermediateBall)
                				{
                					C_I = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos);
                					P_I = P;
                				}

                				while(true)
                				{
                					// combination shot: another ball strikes the target ball
                					if(!useObjectBallWallRebound && useIntermediateBall)
                					{
                						autoPlayPointCount = 1;

                						// In a combination shot, the candidate whose direction to
                						// the contact point lines up best with the path from the
                						// contact point to the pocket becomes the new target. Its
                						// cosine must be at least the cut limit. ballBits stops a
                						// rejected candidate from being tried again, and when no
                						// candidate remains the next pocket is tried.
                						Vector2f CP = P_I.sub(C_I).UnitVector();

                						int mostAcuteBall = -1;
                						float mostAcuteVal = -1;

                						for(k=ballStartIdx; k<ballStartIdx+n; k++)
                						{
                							if(k != ballIgnoreIdx && k != targetBall_I && ((1 << k) & ballBits) == 0 && aCoins[k].eActive == Coin.Status.Active)
                							{
                								float OCdotCP = C_I.sub(aCoins[k].pos).UnitVector().Dot(CP);
                								if(OCdotCP >= minCosineAng && OCdotCP > mostAcuteVal)
                								{
                									mostAcuteBall = k;
                									mostAcuteVal = OCdotCP;
                								}
                							}
                						}

                						if(mostAcuteBall == -1)
                						{
                							continue pocketSearch;
                						}

                						ballBits |= 1 << mostAcuteBall;

                						if(!IsCoinPathObstacleFree(aCoins[mostAcuteBall].pos, C_I, mostAcuteBall))
                						{
                							continue;
                						}

                						// Chains the speeds backward: the target's speed at the
                						// pocket, its speed just after impact, the striker's speed
                						// along the collision axis, the incident speed for this
                						// cut angle, and finally the striker's initial speed over
                						// its own path.
                						float minInitVel = MinRequiredInitVel(P_I, aCoins[targetBall_I].pos, finalTargetVel_I, friction);
                						float preCollStrikeVelAlongCollAxis = PreCollStrikingVel(minInitVel, mostAcuteBall, targetBall_I);
                						float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVelAlongCollAxis, CP, C_I.sub(aCoins[mostAcuteBall].pos).UnitVector());
                						float initStrikerVel = MinRequiredInitVel(C_I, aCoins[mostAcuteBall].pos, preCollIncidentVel, friction);

                						P = C_I;
                						autoPlayPoints[autoPlayPointCount] = P;
                						targetBall = mostAcuteBall;
                						finalTargetVel = initStrikerVel;
                					}

                					// contact position of the cue ball
                					Vector2f C = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos);
                					autoPlayPointCount++;
                					autoPlayPoints[autoPlayPointCount] = C;

                					if(useCueBallWallRebound)
                					{
                						// cue ball banked off a cushion into the target ball
                						autoPlayPointCount++;

                						// The cue ball banks from its current position S1. Rebound
                						// points are accepted only if the banked approach stays
                						// within the cut limit, unless pockets are being ignored,
                						// and if both path legs are clear.
                						Vector2f B = S1;
                						int nCurPoint1 = -1;
                						int numPoints1 = GetReboundPoints(C, B, strikerReboundPoints, strikerReboundNormals, 0);

                						while(true)
                						{
                							nCurPoint1++;
                							if(nCurPoint1 >= numPoints1)
                							{
                								break;
                							}

                							Vector2f RC = C.sub(strikerReboundPoints[nCurPoint1]).UnitVector();
                							Vector2f CP = P.sub(C).UnitVector();

                							if((!ignorePockets && RC.Dot(CP) < minCosineAng) ||
                								!IsCoinPathObstacleFree(B, strikerReboundPoints[nCurPoint1], 0) ||
                								!IsCoinPathObstacleFree(strikerReboundPoints[nCurPoint1], C, 0))
                							{
                								continue;
                							}

                							float minInitVel = MinRequiredInitVel(P, aCoins[targetBall].pos, finalTargetVel, friction);
                							float preCollStrikeVelAlongCollAxis = PreCollStrikingVel(minInitVel, 0, targetBall);
                							float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVelAlongCollAxis, CP, RC);
                							float vpostR = MinRequiredInitVel(C, strikerReboundPoints[nCurPoint1], preCollIncidentVel, friction);

                							Vector2f vpostRVec = RC.UnitVector().mul(vpostR);
                							Vector2f vpostRVecCollAxis = strikerReboundNormals[nCurPoint1].mul(vpostRVec.Dot(strikerReboundNormals[nCurPoint1]));
                							Vector2f vpreRVec = vpostRVec.sub(vpostRVecCollAxis).add(vpostRVecCollAxis.div(-eCush));

                							autoPlayPoints[autoPlayPointCount++] = strikerReboundPoints[nCurPoint1];

                							baselinePos = B;
                							// Bank shots are played at full power, maxCuePower
                							// times maxCueTipOffset. The side offset is -102 times
                							// the cross product of the stroke direction with the
                							// cushion normal, added to the centre value 128.
                							strokeVector = strikerReboundPoints[nCurPoint1].sub(B).UnitVector().mul(maxCuePower*maxCueTipOffset);

                							autoPlayPoints[autoPlayPointCount++] = B;

                							// side spin depending on the cushion angle
                							float f1 = strokeVector.UnitVector().Cross(strikerReboundNormals[nCurPoint1]);
                							int eng = (int)(-102*f1);
                							setCueTipImpactOffset(eng + 128, 128, false);

                							break angleSearch;
                						}
                					}
                					else
                					{
                						// direct shot
                						Vector2f S2 = S1.Clone();
                						Vector2f CP = P.sub(C).UnitVector();
                						Vector2f CPNormal = CP.UnitNormal();

                						// (distance behind contact point, sideways offset) pairs for a ball in hand
                						int[] offsets = {
                							20, 0, 20, -10, 20, 10,
                							40, 0, 40, -10, 40, 10,
                							10, 40, 30, 60, 0, 60,
                							-20, 60, 20, 60, -40, 60,
                							40, 12, 0
                						};

                						int pairs = 1;
                						// When the cue ball is in hand, the offsets list is used
                						// as pairs of distance behind the contact point along CP
                						// and sideways offset along its normal. Each resulting
                						// spot is clamped to the legal area. 27 values give 13
                						// pairs. Otherwise only the current cue ball position is
                						// tried.
                						if(aCoins[0].eActive == Coin.Status.RePosition)
                						{
                							pairs = offsets.length/2;
                						}

                						int curPair = 0;
                						while(curPair < pairs)
                						{
                							if(aCoins[0].eActive == Coin.Status.RePosition)
                							{
                								S2 = C.sub(CP.mul(offsets[curPair*2]));
                								S2.addInPlace(CPNormal.mul(offsets[curPair*2+1]));
                								S2 = GetBaseLinePosition(S2);
                							}
                							curPair++;

                							Vector2f S2C = C.sub(S2).UnitVector();
                							float S2CdotCP = S2C.Dot(CP);

                							if(!ignorePockets && !(S2CdotCP >= minCosineAng))
                							{
                								continue;
                							}

                							// cue ball position must not overlap another ball
                							for(k=1; k<MAXCOINS; k++)
                							{
                								if(aCoins[k].eActive == Coin.Status.Active && S2.sub(aCoins[k].pos).Length2() < dee2)
                								{
                									break;
                								}
                							}

                							if(k == MAXCOINS && IsCoinPathObstacleFree(S2, C, 0))
                							{
                								float minInitVel = MinRequiredInitVel(P, aCoins[targetBall].pos, finalTargetVel, friction);
                								float preCollStrikeVelAlongCollAxis = PreCollStrikingVel(minInitVel, 0, targetBall);
                								float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVelAlongCollAxis, CP, S2C);
                								float initStrikerVel = MinRequiredInitVel(C, S2, preCollIncidentVel, friction);

                								baselinePos = S2;
                								autoPlayPointCount++;
                								autoPlayPoints[autoPlayPointCount++] = S2;

                								// The count is 3 only for a plain direct pot:
                								// pocket, contact point and cue ball. Such pots use
                								// a fixed 0.75 of full power with vertical offset 32
                								// instead of the centre value 128. The branches
                								// below it therefore only apply to combination
                								// shots.
                								if(autoPlayPointCount == 3)
                								{
                									strokeVector = S2C.mul(maxCuePower*maxCueTipOffset*0.75f);
                									setCueTipImpactOffset(128, 32, false);
                									break angleSearch;
                								}

                								if(aCoins[0].eActive == Coin.Status.RePosition)
                								{
                									strokeVector = S2C.mul(maxCuePower*maxCueTipOffset*0.65f);
                									setCueTipImpactOffset(128, 128, false);
                									break angleSearch;
                								}

                								strokeVector = S2C.mul(initStrikerVel/(autoPlayerBlindStroke ? 0.1f : 0.16f));
                								setCueTipImpactOffset(128, 100, false);
                								break angleSearch;
                							}
                						}
                					}

                					if(useObjectBallWallRebound)
                					{
                						break;
                					}

                					if(!useIntermediateBall)
                					{
                						continue pocketSearch;
                					}
                				}
                			}
                		}
                	}

                	i++;
                	j++;
                }

                // nothing found at this angle, widen the search step by step
                if(angOfIncidence >= angOfIncidenceMax)
                {
                	if(!useCueBallWallRebound && !useObjectBallWallRebound && !useIntermediateBall && !ignorePockets)
                	{
                		useIntermediateBall = true;
                		angOfIncidence = angOfIncidenceMin;
                		continue;
                	}

                	if(!useCueBallWallRebound && !useObjectBallWallRebound && !ignorePockets)
                	{
                		useObjectBallWallRebound = true;
                		useIntermediateBall = false;
                		angOfIncidence = angOfIncidenceMin;
                		continue;
                	}

                	if(!useCueBallWallRebound)
                	{
                		useCueBallWallRebound = true;
                		useObjectBallWallRebound = false;
                		useIntermediateBall = false;
                		angOfIncidence = angOfIncidenceMin;
                		continue;
                	}

                	if(angOfIncidence < 75)
                	{
                		useCueBallWallRebound = false;
                		useObjectBallWallRebound = false;
                		useIntermediateBall = false;
                		angOfIncidence = 75;
                		angOfIncidenceMax = angOfIncidence;
                		angOfIncidenceMin = angOfIncidence;
                		continue;
                	}

                	if(!ignorePockets)
                	{
                		ignorePockets = true;
                		useCueBallWallRebound = false;
                		useObjectBallWallRebound = false;
                		useIntermediateBall = false;
                		angOfIncidence = 75;
                		angOfIncidenceMax = angOfIncidence;
                		angOfIncidenceMin = angOfIncidence;
                		continue;
                	}

                	if(!autoPlayerBlindStroke)
                	{
                		autoPlayerBlindStroke = true;
                		useCueBallWallRebound = false;
                		useObjectBallWallRebound = false;
                		useIntermediateBall = false;
                		angOfIncidenceMin = 20;
                		angOfIncidence = angOfIncidenceMin;
                		continue;
                	}

                	continue search;
                }

                angOfIncidence += 20;
            }

            break;
        }

        // limit the stroke length to 200
        if(strokeVector.Length2() > 40000)
        {
        	float len2 = 40000;
        	strokeVector = strokeVector.UnitVector().mul(Utils.sqrtf(len2));
        }

        positionAndStroke[0] = baselinePos;
        positionAndStroke[1] = strokeVector;

        return true;
    }
	
	
	/**
	 * While a stroke is being prepared, draws the first ball the cue ball would hit as an inset.
	 * nStrokeCollCoin > 0 excludes the cue ball itself and -1, which means no target.
	 */
	@Override
	void Render3DOverlays(long ticks)
	{
		if(State == GameState.eShootStriker && bStroke && nStrokeCollCoin > 0)
	    {
	    	DrawCoins(true /*collTargetsOnly*/);
        }
	}
	

	/**
	 * Each ball occupies one atlas row 1/16 high, since 4/64 = 1/16. Row idx starts at idx/16, so
	 * ball 8 starts at 0.5. Translating s by 1 and scaling it by -1 mirrors the texture
	 * horizontally, giving s' = 1 - s.
	 */
	void ApplyBallTextureTransform(int idx)
    {
        float sIncr = 1;
        float tIncr = 4/64.f;
        gl.glLoadIdentity();
        gl.glTranslatef(sIncr, idx*tIncr, 0);
        gl.glScalef(-sIncr, tIncr, 1);
    }
	
	/**
	 * The inset is a square 80/854 of the larger screen side, so 80 pixels on an 854x480 screen.
	 * The viewport is widened to the screen's aspect, giving 142 pixels there, and shifted left by
	 * half the extra width so that the ball stays square in the left corner below the score panel.
	 * On wide viewports the camera is pulled back by the same ratio.
	 */
	void DrawTargetBall(int idx)
	{
	    int minSize = Math.max(renderer.clientHeight,renderer.clientWidth)*80/854;
	    int h = minSize, w = minSize;
	    
	    if( renderer.clientHeight>renderer.clientWidth)
	    {
	        h = renderer.clientHeight*minSize/renderer.clientWidth;
	    }
	    else
	    {
	        w = renderer.clientWidth*minSize/renderer.clientHeight;
	    }
	    
	    // This y is the top of the inset, set 5 scaled pixels below the left score panel when that
	    // panel is visible.
	    int targetY = (int) (renderer.clientHeight - ((GameBoard.ScorePanelLeft != null && GameBoard.ScorePanelLeft.getVisibility()==View.VISIBLE) ? GameBoard.ScorePanelLeft.getHeight() : 0) - 5*renderer.fContentScaleFactor);
	    
	    // small viewport in the top-left corner
	    gl.glViewport(-(w-minSize)/2, targetY-(h+minSize)/2, w, h);
	    
	    gl.glDisable(GL10.GL_DEPTH_TEST);

	    gl.glMatrixMode(GL10.GL_MODELVIEW);
	    gl.glPushMatrix();
	    gl.glLoadIdentity();
	    float eY = 10.f, eZ = 20.f;
	    
	    if(w>h)
	    {
	    	eY = w*eY/h;
	    	eZ = w*eZ/h;
	    }
	    GLU.gluLookAt(gl,0,eY,eZ,0,0,0,0,1,0);
	    
	    float[] lightPos = float4Factory.FetchInit(0,1,-1, 0);
	    gl.glLightfv(GL10.GL_LIGHT0,GL10.GL_POSITION, lightPos, 0);
	    float4Factory.Release(1);

	    gl.glMatrixMode(GL10.GL_TEXTURE);
	    ApplyBallTextureTransform(idx);
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
	    
	    gl.glScalef(1, -1, 1); // upright

	    aCoins[idx].Render(gl);
	    gl.glPopMatrix();

	    // enable depth test and restore viewport
	    gl.glEnable(GL10.GL_DEPTH_TEST);
	    gl.glViewport(0, 0, renderer.clientWidth, renderer.clientHeight);
	}
	
	/**
	 * Sets the vertex, normal and texture pointers from VBOs, fixed-point buffers or float
	 * buffers, using the same choice for all three. It then draws either the single target ball,
	 * the reflection paths or the plain balls. Buffer bindings, the texture matrix, lighting and
	 * the normal array are reset afterwards, because later board drawing expects them off.
	 */
	@Override
	void DrawCoins(boolean collTargetOnly)
	{
        boolean useVBOs = Settings.useVBOs && PoolBall.vboInfo != null;

        gl.glEnable(GL10.GL_LIGHTING);

        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        
        if(useVBOs)
        {
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
            gl11.glVertexPointer(3, Mesh.useFixedPointMeshes ? GL10.GL_FIXED : GL10.GL_FLOAT, 0, PoolBall.vboInfo.offV());
            gl11.glNormalPointer(Mesh.useFixedPointMeshes ? GL10.GL_FIXED : GL10.GL_FLOAT, 0, PoolBall.vboInfo.offN());
        }
        else if(Mesh.useFixedPointMeshes)
        {
        	gl.glVertexPointer(3, GL10.GL_FIXED, 0, PoolBall.mesh.verticesBufX);
        	gl.glNormalPointer(GL10.GL_FIXED, 0, PoolBall.mesh.normalsBufX);
        }
        else
        {
        	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, PoolBall.mesh.verticesBuf);
        	gl.glNormalPointer(GL10.GL_FLOAT, 0, PoolBall.mesh.normalsBuf);
        }
        
        if(Coin.coinTexIDs[0] != 0)
        {
        	if(useVBOs)
        	{
        		gl11.glTexCoordPointer(2, Mesh.useFixedPointMeshes ? GL10.GL_FIXED : GL10.GL_FLOAT, 0, PoolBall.vboInfo.offT());
        	}
        	else if(Mesh.useFixedPointMeshes)
        	{
        		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, PoolBall.mesh.texCoordsBufX);
        	}
        	else
        	{
        		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, PoolBall.mesh.texCoordsBuf);
        	}
        	
        	// Only the atlas texture named by the cue ball's index is bound. Per-ball rows come
        	// from the texture matrix in DrawBalls.
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, Coin.coinTexIDs[aCoins[0].textureIdx]);
        }
        else
        {
        	gl.glDisable(GL10.GL_TEXTURE_2D);
        }
        
        if(collTargetOnly) // only draw first collision coin in complete isolation
        {
        	int collIdx = nStrokeCollCoin;
        	if(collIdx > 0)
        	{
        		DrawTargetBall(collIdx);
        	}
        }
        else if(Settings.ballReflections && renderer.supportsCubeMap && renderer.maxTexUnits > 1)
        {
            if(renderer.supportsReflectionMapGen)
            {
            	DrawBallsCubeMap();
            }
            else
            {
            	DrawBallsCubeMapSimul();
            }
        }
        else
        {
            if(useVBOs)
            {
            	gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
            }
            
            DrawBalls();
        }
        
        if(useVBOs)
        {
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        }
        
        // reset
        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glLoadIdentity(); // reset transform

        gl.glTranslatef(0, 0, 0);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        
        if(Coin.coinTexIDs[0] == 0)
        {
        	gl.glEnable(GL10.GL_TEXTURE_2D);
        }
        
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);

        gl.glDisable(GL10.GL_LIGHTING);
	}

	/**
	 * The cue ball uses a quarter of atlas row 0, or the full row when training cue ball is set.
	 * Object ball i uses row i. The texture matrix has to be set before each Render call, because
	 * Render draws with whatever matrix is current.
	 */
	protected void DrawBalls()
	{
        float sIncr = 1;
	    float tIncr = 4/64.f;

        gl.glMatrixMode(GL10.GL_TEXTURE);

        gl.glLoadIdentity();

        gl.glTranslatef(sIncr, 0, 0);
        
		gl.glScalef(-sIncr, Settings.trainingCueBall ? tIncr : tIncr/4, 1); // training cue ball uses the full texture row
	    
	    gl.glMatrixMode(GL10.GL_MODELVIEW);

	    aCoins[0].Render(gl, false, true);
	
        for(int i=1; i<MAXCOINS; i++)
        {
            // setup the texture to the one that represents ball's number
	        gl.glMatrixMode(GL10.GL_TEXTURE);

	        gl.glLoadIdentity(); // reset transform

	        gl.glTranslatef(sIncr, i*tIncr, 0);
	        gl.glScalef(-sIncr, tIncr, 1);

	        gl.glMatrixMode(GL10.GL_MODELVIEW);
            aCoins[i].Render(gl, false, true);
        }
	}  
	
	
	/**
	 * Texture unit 1 gets the skybox cube map with reflection coordinates generated by GL and
	 * added to the ball colour. Its texture matrix undoes the camera pitch and yaw so that the
	 * reflections stay fixed to the scene while the view turns. Unit 0 is made active again before
	 * the balls are drawn, and unit 1 is switched off afterwards.
	 */
	protected void DrawBallsCubeMap()
    {
        gl.glActiveTexture(GL10.GL_TEXTURE1);
        gl.glEnable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
        gl.glBindTexture(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, SkyBox.cubeMapTextureID);
        
        ((GL11ExtensionPack)gl).glTexGeni(GL11ExtensionPack.GL_TEXTURE_GEN_STR, GL11ExtensionPack.GL_TEXTURE_GEN_MODE, GL11ExtensionPack.GL_REFLECTION_MAP);
        gl.glEnable(GL11ExtensionPack.GL_TEXTURE_GEN_STR);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD); 

        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glRotatef(-renderer.fCameraRotX, renderer.cubeMapPitchAxis[0], renderer.cubeMapPitchAxis[1], renderer.cubeMapPitchAxis[2]);
        gl.glRotatef(-renderer.fCameraRotY-renderer.lookAtAng, 0, 1, 0);
        gl.glActiveTexture(GL10.GL_TEXTURE0);

        boolean useVBOs = (Settings.useVBOs && PoolBall.vboInfo != null); 
        if(useVBOs)
        {
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
        }
        
        DrawBalls();

        gl.glActiveTexture(GL10.GL_TEXTURE1);
        gl.glDisable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
        gl.glDisable(GL11ExtensionPack.GL_TEXTURE_GEN_STR);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
    }
	
	
	/**
	 * Used when GL cannot generate reflection coordinates. The ball normals are fed to unit 1 as
	 * 3D cube map coordinates, and each ball's rotation matrix is loaded into unit 1's texture
	 * matrix so that the reflection turns with the ball. Unit 0's matrix still selects the atlas
	 * row. Both the client and server texture units are restored to 0 at the end.
	 */
	protected void DrawBallsCubeMapSimul()
    {
        gl.glActiveTexture(GL10.GL_TEXTURE1);
        gl.glEnable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
        gl.glBindTexture(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, SkyBox.cubeMapTextureID);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD); 

        gl.glClientActiveTexture(GL10.GL_TEXTURE1);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        boolean useVBOs = (Settings.useVBOs && PoolBall.vboInfo != null); 
        
        // normals are used as cube map texture coordinates
        if(useVBOs)
        {
        	gl11.glTexCoordPointer(3, Mesh.useFixedPointMeshes ? GL10.GL_FIXED : GL10.GL_FLOAT, 0, PoolBall.vboInfo.offN());
        	gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
        }
        else if(Mesh.useFixedPointMeshes)
        {
        	gl.glTexCoordPointer(3, GL10.GL_FIXED, 0, PoolBall.mesh.normalsBufX);
        }
        else
        {
        	gl.glTexCoordPointer(3, GL10.GL_FLOAT, 0, PoolBall.mesh.normalsBuf);
        }

        float sIncr = 1;
        float tIncr = 4/64.f;

        gl.glMatrixMode(GL10.GL_TEXTURE);

        gl.glActiveTexture(GL10.GL_TEXTURE1);
        if(Mesh.useFixedPointMeshes)
        {
        	gl.glLoadMatrixx(aCoins[0].curRotMatrixX, 0);
        }
        else
        {
        	gl.glLoadMatrixf(aCoins[0].curRotMatrix, 0);
        }

        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glLoadIdentity();

        gl.glTranslatef(sIncr, 0, 0);
		gl.glScalef(-sIncr, Settings.trainingCueBall ? tIncr : tIncr/4, 1); // training cue ball uses the full texture row

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        aCoins[0].Render(gl, false, true);

        for(int i=1; i<MAXCOINS; i++)
        {
            // setup the texture to the one that represents ball's number
            gl.glMatrixMode(GL10.GL_TEXTURE);

            gl.glActiveTexture(GL10.GL_TEXTURE1);
            if(Mesh.useFixedPointMeshes)
            {
            	gl.glLoadMatrixx(aCoins[i].curRotMatrixX, 0);
            }
            else
            {
            	gl.glLoadMatrixf(aCoins[i].curRotMatrix, 0);
            }

            gl.glActiveTexture(GL10.GL_TEXTURE0);
            gl.glLoadIdentity(); // reset transform

            gl.glTranslatef(sIncr, i*tIncr, 0);
            gl.glScalef(-sIncr, tIncr, 1);

            gl.glMatrixMode(GL10.GL_MODELVIEW);
            aCoins[i].Render(gl, false, true);
        }

        gl.glActiveTexture(GL10.GL_TEXTURE1);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        
        gl.glClientActiveTexture(GL10.GL_TEXTURE0);
    }
	

	/**
	 * Writes a two-point line into the first six floats of the shared meshGPQA vertex buffer, from
	 * the cue tip origin back along -x by cueTipOffset. It is drawn with the same translate and
	 * rotations as the cue stick, so it shows the stroke length along the cue.
	 */
	protected void RenderCueImpactIndicator(Vector3f J, float ang)
	{
		// line from the cue tip to the impact point
	    gl.glLineWidth(1);
	    
	    gl.glDisable(GL10.GL_TEXTURE_2D);
	    gl.glColor4f(0.8f, 0.5f, 0.1f, 1);
	
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
	    gl.glPushMatrix();
	    
	    FloatBuffer fbV = Mesh.meshGPQA.verticesBuf;
	    
	    fbV.put(0, 0.0f);
	    fbV.put(1, 0.0f);
	    fbV.put(2, 0.0f);
	    fbV.put(3, -cueTipOffset);
	    fbV.put(4, 0.0f);
	    fbV.put(5, 0.0f);

	    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fbV);

	    gl.glTranslatef(J.x, J.y, J.z);
	    gl.glRotatef(ang, 0, 1, 0);
	    gl.glRotatef(-fCueTilt, 0, 0, 1);
	
	    gl.glDrawArrays(GL10.GL_LINES , 0, 2);
	    gl.glPopMatrix();
	
	    gl.glColor4f(1, 1, 1, 1);
	    gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	
	/**
	 * Finds where the cue line from the impact point toward cueP2 crosses a rail at ±200 or ±100
	 * times the scale. The long rail is tried first, and the short rail only if that crossing is
	 * out of range. It then computes the tilt atan(h/d) needed to clear a rail 8 units above the
	 * table. For example, h = 8 at d = 50 needs about 9.1 degrees. The tilt is only ever raised. A
	 * zero x doubles as the no-crossing flag.
	 */
	protected void PositionCueStickAboveRail(Vector3f impactPt, float dirX, float dirY)
	{
		// keep the cue stick above the rails
		float x = 0, z = 0;
		float xLim = 200*tableScale, zLim = 100*tableScale;

		// point where the cue crosses the rail
		if(cueP2.x <= -xLim || cueP2.x >= xLim)
		{
			x = (cueP2.x <= 0 ? -xLim : xLim);
			z = impactPt.z + (cueP2.z-impactPt.z)*(x-impactPt.x)/(cueP2.x-impactPt.x);
		}

		if(cueP2.z <= -zLim || cueP2.z >= zLim)
		{
			if(z == 0 || z < -zLim || z > zLim)
			{
				z = (cueP2.z <= 0 ? -zLim : zLim);
				x = impactPt.x + (cueP2.x-impactPt.x)*(z-impactPt.z)/(cueP2.z-impactPt.z);
			}
		}

		if(x != 0)
		{
			x -= impactPt.x;
			z -= impactPt.z;
			float h = (aCoins[0].boardBaseY + 8) - (impactPt.y);

			float tilt = Utils.RadToDeg(Utils.atanf(h/Utils.sqrtf(x*x + z*z)));

			if(tilt > fCueTilt)
			{
				// tilt up at least to this required level
				setCueTiltF(tilt, false);

				CalculateCueEndPoints(dirX, dirY, impactPt);
			}
		}
	}
	
	
	
	/**
	 * For each active ball other than the striker that lies along the cue within PoolBall.radius+3
	 * of its axis, the tilt is raised using asin of that clearance over the distance, less the
	 * part due to the cue tip height. The end points are recomputed after each raise and the rail
	 * check runs last. Later balls can only override the tilt set by earlier ones.
	 */
	protected void PositionCueStickObstacleFree(int stkrIdx, Vector3f impactPt, float dirX, float dirY)
	{
		Vector3f cue = vector3fFactory.Fetch();
		Vector3f tmp1 = vector3fFactory.Fetch();
		Vector3f tmp2 = vector3fFactory.Fetch();

		float len = cueTipOffset + cueLength;

		// unit vector along the cue
		cueP2.sub(cue, impactPt).NormalizeInPlace();

		// ensure that the cue-stick doesn't come close to other balls
		float clearance2 = (3+PoolBall.radius);
		clearance2 *= clearance2;
		
		tmp1.y = aCoins[0].boardBaseY + aCoins[0].centerOffset - impactPt.y;

		for (int a=0; a<MAXCOINS; a++)
		{
			Coin coin = aCoins[a];

			float r_dash, newTilt;

			// check only active balls
			if((stkrIdx == a) || (coin.eActive != Coin.Status.Active && coin.eActive != Coin.Status.ActiveInWell))
			{
				continue;
			}

			tmp1.x = coin.pos.x - impactPt.x;
			tmp1.z = coin.pos.y - impactPt.z;

			float f = tmp1.Dot(cue);
			// Balls behind the impact point by more than a radius, or beyond the butt end of the
			// cue, cannot touch it.
			if(f <= -PoolBall.radius || f >= len)
			{
				// ball not alongside the cue
				continue;
			}

			cue.mul(tmp2, f).subInPlace(tmp1);
			float g = tmp2.Length2();

			if (g >= clearance2)
			{
				continue;
			}

			r_dash = clearance2 - g + tmp2.y*tmp2.y;
			if(r_dash < 0)
			{
				continue;
			}

			float d = tmp1.Length();
			
			newTilt = Utils.RadToDeg(Utils.asinf(Utils.sqrtf(r_dash)/d) - Utils.asinf(cueTipB/d));

			setCueTiltF(newTilt, false);

			CalculateCueEndPoints(dirX, dirY, impactPt);

			// re-calculated with same vector
			cueP2.sub(cue, impactPt).NormalizeInPlace();
		}

		vector3fFactory.Release(3);
		PositionCueStickAboveRail(impactPt, dirX, dirY);
	}	
	

	/**
	 * Draws in this order: cloth, then the overlay markers, shadows, cushions, called pocket and
	 * ball pointers, and finally the cue. Each step resets the texture matrix it needs, because
	 * the table, shadow and cushion texture regions share one atlas.
	 */
	@Override
	public void RenderBoard()
	{
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);
	    
		gl.glColor4f(curClothColor[0], curClothColor[1], curClothColor[2], curClothColor[3]);
	    
	    // render table surface
	    RenderComponent(tableMesh, 0, true, false);

		boolean baulk = showBaulk || (ballInHand == 1 && aCoins[0].eActive == Coin.Status.RePosition);
		// The markers are drawn with depth test and depth writes off, so they are not lost against
		// the cloth at the same height. They use additive inverse blending, which adds the marker
		// scaled by one minus the cloth colour. Texture 0 and depth state are restored afterwards.
		if(showDMark || baulk)
		{
		    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[5]);
			gl.glColor4f(1, 1, 1, 1);
			
		    gl.glDisable(GL10.GL_DEPTH_TEST);
		    gl.glDepthMask(false);
		    gl.glEnable(GL10.GL_BLEND);
		    gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR,GL10.GL_ONE);

		    gl.glMatrixMode(GL10.GL_TEXTURE);
		    gl.glLoadIdentity();
		    gl.glTranslatef(0, 0, 0);

		    gl.glMatrixMode(GL10.GL_MODELVIEW);
		    gl.glPushMatrix();

		    gl.glTranslatef(headSpot.x, 4, 0);
		    
		    gl.glScalef(dMrkrScale, 1, dMrkrScale);
		    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, dMarker.verticesBuf);
		    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, dMarker.texCoordsBuf);

		    if(showDMark)
			{
				gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 6);

				if(tableShape == GameSelection.PoolTableShapes.Hexagonal)
				{
					gl.glScalef(1, 1, 1.25f);
				}
			}
		    
			if(baulk)
			{
				gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 6, 4);
			}

		    gl.glPopMatrix();
		    gl.glDisable(GL10.GL_BLEND);

		    gl.glDepthMask(true);
		    gl.glEnable(GL10.GL_DEPTH_TEST);

		    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);
		}
		
        if(Settings.showShadows)
        {
            gl.glMatrixMode(GL10.GL_TEXTURE);
            gl.glLoadIdentity();
            gl.glTranslatef(0.01f, 0.255f, 0);
            gl.glScalef(0.48f, 0.24f, 1);
            gl.glMatrixMode(GL10.GL_MODELVIEW);

            RenderShadows();
        }	    
	
		gl.glColor4f(curClothColor[0], curClothColor[1], curClothColor[2], curClothColor[3]);
        
		gl.glMatrixMode(GL10.GL_TEXTURE);
	    gl.glLoadIdentity();
	    gl.glTranslatef(0.55f, 0.255f, 0);
	    gl.glScalef(0.40f, 0.24f, 1);
	    RenderComponent(cushionMesh, 1, true, false);
	    
	    gl.glColor4f(1, 1, 1, 1);
	    
	    // Culling is off so the pointer mesh shows from any side. The pocket and ball pointers
	    // take different regions of the same texture and are drawn at the pocket or 15 units above
	    // the ball, flattened to 0.6 in height.
	    if(calledPocket >= 0 || calledBall >= 0)
	    {
	    	gl.glDisable(GL10.GL_CULL_FACE);
	    	
	    	if(Mesh.useFixedPointMeshes)
	    	{
	    		gl.glVertexPointer(3, GL10.GL_FIXED, 0, pocketPointer.verticesBufX);
	    		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, pocketPointer.texCoordsBufX);
	    	}
	    	else
	    	{
	    		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, pocketPointer.verticesBuf);
	    		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, pocketPointer.texCoordsBuf);
	    	}
	    	
	    	if(calledPocket >= 0)
	    	{
			    gl.glMatrixMode(GL10.GL_TEXTURE);
			    gl.glLoadIdentity();
			    gl.glTranslatef(0.0025f, 0.7525f, 0);
			    gl.glScalef(0.245f, 0.12f, 1);

			    gl.glMatrixMode(GL10.GL_MODELVIEW);

			    gl.glPushMatrix();
			    gl.glTranslatef(pockets[calledPocket].x, 0, pockets[calledPocket].y);
			    
		    	gl.glDrawElements(GL10.GL_TRIANGLES, pocketPointer.numFaces*3, GL10.GL_UNSIGNED_SHORT, pocketPointer.facesBuf);
		    	gl.glPopMatrix();
	    	}
	    	
	    	if(calledBall >= 0)
	    	{
			    gl.glMatrixMode(GL10.GL_TEXTURE);
			    gl.glLoadIdentity();
			    gl.glTranslatef(0.0025f, 0.8775f, 0);
			    gl.glScalef(0.245f, 0.12f, 1);

			    gl.glMatrixMode(GL10.GL_MODELVIEW);

			    gl.glPushMatrix();
			    gl.glTranslatef(aCoins[calledBall].pos.x, 15, aCoins[calledBall].pos.y);
			    gl.glScalef(1, 0.6f, 1);
			    
		    	gl.glDrawElements(GL10.GL_TRIANGLES, pocketPointer.numFaces*3, GL10.GL_UNSIGNED_SHORT, pocketPointer.facesBuf);
		    	gl.glPopMatrix();
	    	}
    	
	    	gl.glEnable(GL10.GL_CULL_FACE); // restore cull facing
	    }
	    
	    RenderCueStick();
	}
	
	
	/**
	 * The cue is drawn during shooting and while a network or computer stroke is being played. For
	 * the local shooter the aim is relative to the camera yaw. For others it is rebuilt from
	 * strokePt, with cueTipOffset = |strokePt - ball| / maxCuePower. That inverts the strokePt
	 * formula used below.
	 */
	protected void RenderCueStick()
	{
		// no cue-stick
		if(State != GameState.eShootStriker && (State != GameState.eNetworkPlayerActive || !bStroke) &&
		   (State != GameState.eAutoPlayAnimateStroke || !bStroke)	)
		{
	    	gl.glMatrixMode(GL10.GL_TEXTURE);
	    	gl.glLoadIdentity();
	    	gl.glTranslatef(0, 0, 0);
	    	gl.glMatrixMode(GL10.GL_MODELVIEW);
			return;
		}

		if(aCoins[0].eActive == Coin.Status.Active)
		{

			Vector2f xAxis = vector2fFactory.FetchInit(1, 0);
			Vector2f strikeDir = vector2fFactory.Fetch();
			Vector2f tmp2 = vector2fFactory.Fetch();

			if(!selfPlayer)
			{
				// other player's stroke is taken from the stroke point
				strokePt.sub(aCoins[0].pos, strikeDir);
				cueTipOffset = strikeDir.Length();
				if(cueTipOffset > 0)
				{
					strikeDir.mulInPlace(1/cueTipOffset);
				}
				cueTipOffset /= maxCuePower;
			}
			else
			{
				cueTarget.sub(aCoins[0].pos, strikeDir);
				strikeDir.Normalize();
			}		
			
			tmp2.CopyOf(strikeDir);

			if(selfPlayer)
			{
				// own aim is relative to the camera
				tmp2.Rotate2DInPlace( Utils.DegToRad(birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY) );
			}

			Vector3f S = vector3fFactory.FetchInit(tmp2.x, 0, tmp2.y);
			Vector3f J = vector3fFactory.Fetch();

			GetRelativeCueTipImpactPoint(J, S, aCoins[0].pos, aCoins[0].boardBaseY + PoolBall.radius);

			// The dot product is clamped to -1..1 so that rounding cannot give acos a value
			// outside its range. The sign of the cross product then picks a clockwise or
			// counter-clockwise angle from the x axis.
			float ang = Utils.RadToDeg(Utils.acosf(Math.max(-1, Math.min(1, xAxis.Dot(strikeDir)))));

			if(xAxis.Cross(strikeDir) < 0)
			{
				ang = -ang;
			}

			if(selfPlayer)
			{
				ang -= (birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY);
			}

			if(cueTipOffset > 0)
			{
				RenderCueImpactIndicator(J, ang);
			}

			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glTranslatef(0, 0.25f*2.02f, 0);
			gl.glScalef(1, 0.24f, 1);
			gl.glMatrixMode(GL10.GL_MODELVIEW);

			gl.glPushMatrix();
			gl.glTranslatef(J.x, J.y, J.z); // cue tip position
			gl.glRotatef(ang, 0, 1, 0);
			gl.glRotatef(-fCueTilt, 0, 0, 1);
			
			gl.glTranslatef(-cueTipOffset, 0, 0);
			
			RenderComponent(cueMesh, 3, true, false);
			gl.glPopMatrix();

			vector3fFactory.Release(2); // S & J
			
			if(selfPlayer)
			{
				if(ballRepositioned && !birdsEyeView)
				{
					renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y, aCoins[0].pos.x, camY1, aCoins[0].pos.y, (isLandscape ? 440.0f : 390.0f), -1 /*dont-change*/, false);
				}
				
				// When a local stroke is ready, strokePt is set to the ball position plus
				// maxCuePower times the pull-back along the world direction. ApplyCueImpulse reads
				// it later, and it is also sent to the network peer.
				if(bStroke)
				{
					strikeDir.Rotate2DInPlace( Utils.DegToRad(birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY) );

					try
					{
						strokePt.x = aCoins[0].pos.x + maxCuePower*cueTipOffset*strikeDir.x;
						strokePt.y = aCoins[0].pos.y + maxCuePower*cueTipOffset*strikeDir.y;					
					}
					catch(Exception e)
					{
						nStrokeCollCoin = -1;
					}
					
					// send stroke to the other side
					if(networkPlay && gsvrClient != null && gsvrClient.okToSendRequest())
					{
						gsvrClient.PositionAndShootStriker(
							aCoins[nPickedCoin].pos.x, aCoins[nPickedCoin].pos.y,
							strokePt.x - aCoins[nPickedCoin].pos.x, strokePt.y - aCoins[nPickedCoin].pos.y,
							 initOpeningShotAngle, bStroke ? 1.0f : 0.0f,
							getCueSpinAndTilt(),
							GetCalledObjects(), false);
					}
				}
			}
			
			ballRepositioned = false;
			vector2fFactory.Release(3);
		}

		// reset the texture matrix
    	gl.glMatrixMode(GL10.GL_TEXTURE);
    	gl.glLoadIdentity();
    	gl.glTranslatef(0, 0, 0);
    	gl.glMatrixMode(GL10.GL_MODELVIEW);
	}
	
	
	@Override
	public void RenderBorder(boolean renderShadow)
	{
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[1]); // borders
        RenderComponent(railMesh, 2, true, false);
	}
	
	
	/**
	 * Assigns teams in turn, so with two players and two teams player 0 joins team 0 and player 1
	 * joins team 1.
	 */
	@Override
	public boolean InitializePlayers()
	{
        int j=0;

        for(int i=0; i<nNumPlayers; i++)
        {
            arrPlayers[i].nTeamIdx = j++;
            if(j >= nNumTeams)
            {
            	j = 0;
            }
        }
        
        AssignNextPlayer();
        
        return true;
	}
	
	
	// checks for collision against the cushions and the pocket jaw corners
	@Override
	public void CheckCoinWallCollision(int coinIdx)
	{
		Vector2f vTmp = vector2fFactory.Fetch();
		Vector2f vTmp2 = vector2fFactory.Fetch();
		Vector2f unitV = vector2fFactory.Fetch();
		
		int startIdx, endIdx;

		if(coinIdx < 0)
		{
			startIdx = 0;
		}
		else
		{
			startIdx = coinIdx;
		}

		if(coinIdx < 0)
		{
			endIdx = MAXCOINS;
		}
		else
		{
			endIdx = coinIdx+1;
		}
		
		for (int a = startIdx; a < endIdx; a++)
		{
			// skip all inactive coins
			if(aCoins[a].eActive != Coin.Status.Active || !aCoins[a].isMoving)
			{
				continue;
			}
			
			// pattern bit from motion direction and table quadrant
			int idx = (aCoins[a].vel.x >= 0 ? 0x01 : 0) | (aCoins[a].vel.y >= 0 ? 0x02 : 0)
				| (aCoins[a].pos.x >= 0 ? 0x04 : 0) | (aCoins[a].pos.y >= 0 ? 0x08 : 0);

			idx = (1 << idx);

			boolean hasUnitV = false;

			int numWalls = walls.length;
			
			for (int i=0; i<numWalls; i++)
			{
				if((walls[i].collisionPattern & idx) != 0)
				{
					float vnorm = aCoins[a].vel.Dot(walls[i].uNormal);

					// only walls the ball is moving towards
					if(vnorm < 0)
					{
						walls[i].Pt1.sub(aCoins[a].pos, vTmp);
						float pnorm = vTmp.Dot(walls[i].uNormal) + PoolBall.radius;

						// time to contact
						float t1 = pnorm/vnorm;
						
						// truncate to 3 decimals to avoid oscillation at corners
						t1 = ((int)(1000*t1))*0.001f;

						if(t1 >= 0 && t1 < tc0)
						{
							// contact point on the wall line
							vTmp.x = aCoins[a].pos.x + aCoins[a].vel.x*t1 - walls[i].uNormal.x*PoolBall.radius;
							vTmp.y = aCoins[a].pos.y + aCoins[a].vel.y*t1 - walls[i].uNormal.y*PoolBall.radius;

							walls[i].Pt2.sub(walls[i].Pt1, vTmp2);
							vTmp.subInPlace(walls[i].Pt1);

							// contact point must lie between Pt1 and Pt2
							if(vTmp2.Dot(vTmp) > 0 && vTmp2.Length2() > vTmp.Length2())
							{
								tc0 = t1;

								// save details to play collision sound and perform resolution
								o1 = a; // coin is always first
								o2 = MAXCOINS+i;
							}
						}
					}
				}

				if(i < 6)
				{
					if((walls[i].collisionPatternPt1 & idx) != 0 )
					{
						if(!hasUnitV)
						{
							aCoins[a].vel.UnitVector(unitV);
							hasUnitV = true;
						}
						CheckWallCornerCollision(a, unitV, walls[i].Pt1, i*2, vTmp, vTmp2);
					}

					if((walls[i].collisionPatternPt2 & idx) != 0)
					{
						if(!hasUnitV)
						{
							aCoins[a].vel.UnitVector(unitV);
							hasUnitV = true;
						}
						CheckWallCornerCollision(a, unitV, walls[i].Pt2, i*2+1, vTmp, vTmp2);
					}
				}
			}
		}
		
		vector2fFactory.Release(3);
	}
	
	
	/**
	 * A ray and circle test: cq is how far the corner is from the ball's path line. If that
	 * exceeds the radius, the corner is missed. Otherwise the ball travels the corner's projection
	 * on the path, less sqrt(r²-cq²), before it touches. That distance divided by the speed along
	 * the path gives t1. A hit that beats tc0 records the contact centre in cornerCollPt.
	 */
	protected void CheckWallCornerCollision(int ballIdx, Vector2f unitV, Vector2f corner, int cornerIdx, Vector2f tmp2, Vector2f tmp)
	{
		// collision of the ball with a corner point
		corner.sub(aCoins[ballIdx].pos, tmp2);
		
		float cq = tmp2.Cross(unitV);
		
		float R2 = PoolBall.radius*PoolBall.radius;
		float rootTerm = R2 - cq*cq;
		if(rootTerm <= 0)
		{
			// corner not on the path of the ball
			return;
		}
		
		unitV.mul(tmp2.Dot(unitV), tmp);
		unitV.mul(Utils.sqrtf(rootTerm), tmp2);
		
		// displacement of the ball until contact
		tmp.subInPlace(tmp2);
		
		float t1 = tmp.Dot(unitV)/aCoins[ballIdx].vel.Dot(unitV);

		// truncate to 3 decimals to avoid oscillation at corners
		t1 = ((int)(1000*t1))*0.001f;

		if(t1 >= 0 && t1 < tc0)
		{
			tc0 = t1;

			o1 = ballIdx;
			o2 = MAXCOINS+walls.length+cornerIdx;
			aCoins[ballIdx].pos.add(tmp, cornerCollPt);
		}
	}

	
	/**
	 * Wall hits reverse the normal velocity, scaling it by eCush. For example, a normal speed of
	 * -10 becomes 7 with eCush 0.7. Cushion friction then acts against the sliding velocity of the
	 * contact point, made up of the tangent velocity and the spin, and is capped so it cannot
	 * reverse that sliding. Corner hits use the normal from the contact centre to the corner and
	 * only reflect. Both cases leave the ball sliding.
	 */
	@Override
	public void ResolveCoinWallCollision()
	{
		Vector2f tmp1 = vector2fFactory.Fetch();
		Vector2f tmp2 = vector2fFactory.Fetch();
		Vector3f tmp3 = vector3fFactory.Fetch();
		Vector3f tmp4 = vector3fFactory.Fetch();
		Vector3f N = vector3fFactory.Fetch();

		o2 -= MAXCOINS;

		if(o2 < walls.length) // wall collision
		{
			float vnorm = aCoins[o1].vel.Dot(walls[o2].uNormal);
			float vrebound = vnorm*(1+eCush);

			walls[o2].uNormal.mul(vrebound, tmp1);

			tmp2.CopyOf(aCoins[o1].vel);

			aCoins[o1].vel.subInPlace(tmp1);

			float mu = 0.8f*PoolBall.slipFric;

			// velocity component along the cushion
			walls[o2].uNormal.mul(vnorm, tmp1);
			tmp2.subInPlace(tmp1);

			N.x = walls[o2].uNormal.x;
			N.y = 0;
			N.z = walls[o2].uNormal.y;

			aCoins[o1].angVel.Cross(tmp3, N).mulInPlace(-PoolBall.radius);

			// sliding velocity at the contact point
			tmp3.x += tmp2.x;
			tmp3.z += tmp2.y;

			float vc_len2 = tmp3.Length2();
			if(vc_len2 > 0)
			{
				vc_len2 = Utils.sqrtf(vc_len2);
				tmp3.mulInPlace(1/vc_len2);

				// cushion friction, limited by the sliding velocity
				float f1 = mu*vrebound;

				if(f1 < -vc_len2)
				{
					f1 = -vc_len2;
				}

				aCoins[o1].vel.x += tmp3.x*f1;
				aCoins[o1].vel.y += tmp3.z*f1;

				// 2.5/r comes from a solid sphere's inertia of 2/5 m r², so a friction impulse f
				// changes the spin by 5f/(2r).
				tmp3.Cross(tmp4, N).mulInPlace(2.5f*f1/PoolBall.radius);

				aCoins[o1].angVel.addInPlace(tmp4);
			}

			aCoins[o1].isSlipping = true;
			aCoins[o1].impact = true;
		}
		else // corner collision
		{
			o2 -= walls.length;
			int wallIdx = o2/2;
			if( (o2 % 2) == 0 )
			{
				walls[wallIdx].Pt1.sub(cornerCollPt, tmp1);
			}
			else
			{
				walls[wallIdx].Pt2.sub(cornerCollPt, tmp1);
			}

			tmp1.Normalize(); // collision normal

			tmp1.mulInPlace((aCoins[o1].vel.Dot(tmp1))*(1+eCush));
			
			aCoins[o1].vel.subInPlace(tmp1);

			aCoins[o1].isSlipping = true;
			aCoins[o1].impact = true;
		}
		
		vector2fFactory.Release(2);
		vector3fFactory.Release(3);
	}
	
	
	/**
	 * Pool offsets are given in ball radii, so the shared conversion is called with the pool ball
	 * radius.
	 */
	@Override
	protected void setCueTipImpactOffset(int a, int b, boolean aMajor)
	{
	    setCueTipImpactOffset(a, b, aMajor, PoolBall.radius);
	}	
	
	
	/**
	 * A zero stroke or a timed-out shot leaves the cue ball still. Otherwise the stroke is tilted
	 * down by tan(tilt) times its length, and J holds the tip offset from the ball centre.
	 * Off-centre hits put part of the stroke into spin, so V = 2L/(4/3 + 2.5x²/r²). When x² is 0
	 * that gives V = 1.5L, then 0.2L after the 0.1333 factor, or about 0.26L on a break.
	 */
	@Override
    protected void ApplyCueImpulse(int pickedCoin)
	{
        Coin coin = aCoins[pickedCoin];

        Vector3f S = vector3fFactory.FetchInit(strokePt.x - coin.pos.x, 0, strokePt.y - coin.pos.y);
        Vector3f S1 = vector3fFactory.Fetch();
		
	    Vector3f J = vector3fFactory.Fetch();
	    
	    float slen = S.Length();

        // no shot if the stroke is zero or timed out
        if(slen == 0 || shotTimedOut)
        {
            coin.vel.Clear();
            coin.angVel.clear();
            coin.isMoving = false;
        }
        else
        {
            float theta = Utils.DegToRad(fCueTilt);

            // stroke direction including the cue tilt
            S1.x = S.x;
            S1.y = (-slen)*Utils.tanf(theta);
            S1.z = S.z;

            S.mulInPlace(1/slen);

            float s1len = S1.Length();
            S1.mulInPlace(1/s1len);

            // impact offset vector
            S.Cross(J, upVec);

            J.mulInPlace(cueTipA);
            J.addInPlace(S.mulInPlace(-cueTipC));
            upVec.mul(S, cueTipB);

            J.addInPlace(S).mulInPlace(-1);

            float V;
            
            float RSQR = PoolBall.radius*PoolBall.radius;
            
            float x2 = cueTipB*Utils.cosf(theta) - cueTipC*Utils.sinf(theta);
            x2 = cueTipA*cueTipA + x2*x2;

            V = 2*s1len/(1.33333f+2.5f*x2/RSQR);
            
            V *= (bOpeningShot ? 0.175f : 0.1333f);

            coin.vel.x = S1.x*V;
            coin.vel.y = S1.z*V;

            // The spin is the tilted stroke direction crossed with the contact offset, scaled by
            // 2.5V/r² from the inertia of a solid sphere.
            S1.Cross(coin.angVel, J).mulInPlace(2.5f*V/RSQR);
            
            coin.isMoving = true;
            coin.isSlipping = true;
            coin.impact = true;
        }

        vector3fFactory.Release(3);
	}
	
	/**
	 * Applies one frame's friction and returns true while any ball is still sliding or moving
	 * above the granularity. A sliding ball's contact point velocity is reduced by sliding
	 * friction. Sliding stops when that velocity reaches zero or, without a new impact, reverses
	 * against the last frame. A rolling ball has its spin set to match its velocity and is slowed
	 * by rolling friction. Spin about the vertical axis decays by 0.035 per unit time in every
	 * case.
	 */
	@Override
	boolean UpdateFrameEndVelocities(int coinIdx /*= -1*/)
	{
		boolean ret = false;
		
		float fv2_2 = PoolBall.friction*PoolBall.friction;
		
		float granularity = fPosGranularity2;

		Vector3f vel = vector3fFactory.Fetch();
    	Vector3f vc = vector3fFactory.Fetch();
    	Vector3f tmp = vector3fFactory.Fetch();
    	
    	int startIdx, endIdx;

		if(coinIdx < 0)
		{
			startIdx = 0;
		}
		else
		{
			startIdx = coinIdx;
		}

		if(coinIdx < 0)
		{
			endIdx = MAXCOINS;
		}
		else
		{
			endIdx = coinIdx+1;
		}

		for(int a = startIdx; a < endIdx; a++)
		{
			Coin coin = aCoins[a];

			coin.tframeRemain = -1;

			if(coin.eActive != Coin.Status.Active && coin.eActive != Coin.Status.ActiveInWell)
			{
				continue;
			}

			if(coin.isSlipping)
			{
				vel.set(coin.vel.x, 0, coin.vel.y);
				
				// velocity of the contact point
				coin.angVel.Cross(vc, upVec).mulInPlace(-PoolBall.radius);
				vc.addInPlace(vel);

				float vlen2 = vc.Length2();

				if(vlen2 == 0 || (!coin.impact && (coin.lastContactVel.Dot(vc) <= 0)))
				{
					coin.isSlipping = false;
					coin.lastContactVel.clear();
				}
				else
				{
					ret = true;

					vlen2 = Utils.sqrtf(vlen2);
					vc.mulInPlace(1/vlen2);
					
					coin.lastContactVel.CopyOf(vc);
					
					float f1 = -PoolBall.slipFric;

					// sliding friction cannot exceed the sliding velocity
					if(f1 < -vlen2)
					{
						f1 = -vlen2;
						coin.isSlipping = false;
					}

					vc.Cross(tmp, upVec).mulInPlace(2.5f*f1/(PoolBall.radius));
					coin.angVel.addInPlace(tmp.mulInPlace(tc));
					
					vc.mul(tmp, f1);
					
					coin.vel.x += (tmp.x)*tc;
					coin.vel.y += (tmp.z)*tc;
				}

				coin.impact = false;
			}

			if(!coin.isSlipping)
			{
				// rolling: spin only around the Y axis besides the rolling spin
				coin.angVel.z = coin.angVel.x = 0;

				float vlen2 = coin.vel.Length2();
				
				if(vlen2 >= granularity)
				{
					ret = true;

					if(vlen2 > fv2_2)
					{
						float vlen = Utils.sqrtf(vlen2);
						
						coin.vel.Shrink(PoolBall.friction*tc, vlen); // slow it down with rolling friction

						coin.angVel.x = coin.vel.y/coin.GetRadius();
						coin.angVel.z = -coin.vel.x/coin.GetRadius();
					}
					else
					{
						coin.ClearVel();
					}
				}
				else
				{
					coin.ClearVel();
				}
			}

			// decay of the spin around the Y axis
			float decr = 0.035f*tc;

			if(coin.angVel.y >= decr) 
			{
				coin.angVel.y -= decr;
			}
			else if(coin.angVel.y <= -decr)
			{
				coin.angVel.y += decr;
			}
			else
			{
				coin.angVel.y = 0;
			}
		}
		
		vector3fFactory.Release(3);
		return ret;
	}
	
	
	@Override
	float getDee2(int a)
	{
		return PoolBall.dee2;
	}
	  
	
	// update coin positions based on their velocities (and deactivating coins if fallen in pockets)
	@Override
	public void UpdateCoinPositions(int coinIdx)
	{
		int a, startIdx, endIdx;

		if(coinIdx < 0)
		{
			startIdx = 0;
		}
		else
		{
			startIdx = coinIdx;
		}

		if(coinIdx < 0)
		{
			endIdx = MAXCOINS;
		}
		else
		{
			endIdx = coinIdx+1;
		}

		for(a=startIdx; a<endIdx; a++)
		{
			if(aCoins[a].eActive == Coin.Status.Active && aCoins[a].isMoving)
			{
				float nx = aCoins[a].pos.x + aCoins[a].vel.x*tc0;
				float ny = aCoins[a].pos.y + aCoins[a].vel.y*tc0;

				aCoins[a].pos.x = nx;
				aCoins[a].pos.y = ny;
				
				// nearest pocket
				int xa = (int)nx, ya = (int)ny;
				
				int k;
				
				if(xa < -50)
				{
					k = ya > 0 ? 1 : 2;
				}
				else if(xa > 50)
				{
					k = ya > 0 ? 5 : 4;
				}
				else
				{
					k = ya > 0 ? 0 : 3;
				}

				float dx = pockets[k].x - aCoins[a].pos.x;
				float dy = pockets[k].y - aCoins[a].pos.y;
				float d2 = fallOffPocketDist-PoolBall.radius;
				
				if(dx*dx+dy*dy < d2*d2)
				{
					aCoins[a].SetActive(Coin.Status.InPocket);

					// record pocketing order
					if(nCoinsPocketed < aPocketedOrder.length)
					{
						aPocketedOrder[nCoinsPocketed++] = a;
					}	
					
					aCoins[a].ClearVel();
					aCoins[a].angVel.clear();
					
					aCoins[a].pos.CopyOf(pockets[k]);
					
					// Sounds play only during a full table update. Single-ball updates, used for
					// other purposes, stay silent.
					if(coinIdx < 0)
					{
						// play sound only in a live shot
						PlaySound(9, 100);
						
						if(a == 0)
						{
							PlaySound(101, 100);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Judges a finished stroke. A replay only restores the saved balls. A timeout gives ball in
	 * hand to the next player. Otherwise it checks break fouls, first contact with the wrong
	 * group, the 8-ball being hit first, and strokes with no pot and no cushion. It then decides a
	 * win or loss on the 8-ball, assigns groups on the first legal pot and credits potted balls to
	 * their owners. Fouls give the opponent the cue ball.
	 */
	@Override
	void AnalyzeStrokeOutcome()
	{
    	if(bSMReplay)
    	{
    		bSMReplay = false;
    		CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
			SetState(ReplayExitState);
			return;
    	}
    	else if(shotTimedOut)
    	{
    		StringBuilder msg = new StringBuilder("Failed to execute shot in allotted time.\n");

            String name = GetPlayerName(nCurPlayer);
            
            if("사람".equals(name))
    		{
    			msg.append("You have forfeited your turn.");
	    	}
			else
		 	{
		 		msg.append(name).append(" forfeits turn.");
		 	}

			SetStatusMsg(msg.toString(), 1);

    		// similar to foul
			aCoins[0].SetActive(Coin.Status.RePosition);
			ballInHand = breakingShot ? 1 : 2;
			AssignNextPlayer(false);
    		return;
    	}

		GameState eNewState = GameState.eContinueBoard;

        if (bOpeningShot && nNumBreakShots > 0)
        {
            nNumBreakShots--;
        }

		boolean bCueBallSunk = (aCoins[0].eActive == Coin.Status.InPocket);
		boolean ball8Pocketed = (aCoins[8].eActive == Coin.Status.InPocket);
		boolean bPlayAgain = false;
        StringBuilder msg = new StringBuilder();
		int lowestActiveBall = -1, lowestPottedBall = -1;
        int activeBallCount = 0, activeSolidBallCount = 0, activeStripedBallCount = 0;
        int pottedBallCount = 0;

		boolean foul = false;
		int pointsSolid = 0, pointsStriped = 0;

        // The counts are gathered only when the cue ball touched something. A stroke with no
        // contact is a foul anyway and gives no points. InPocket here means potted during this
        // stroke, since ClearPocketedCoins demotes those balls after every stroke.
        if(firstCollIdx != -1)
        {
            for(int i=1; i<MAXCOINS; i++)
            {
                if(aCoins[i].eActive == Coin.Status.Active)
                {
                    if(lowestActiveBall == -1)
                    {
                        lowestActiveBall = i;
                    }
                    activeBallCount ++;

                    if(i < 8) activeSolidBallCount ++;
                    else if(i > 8) activeStripedBallCount ++;
                }

                if(aCoins[i].eActive == Coin.Status.InPocket)
                {
                    if(lowestPottedBall == -1)
                    {
                        lowestPottedBall = i;
                    }
                    pottedBallCount ++;

                    if(i < 8) pointsSolid++;
                    else if(i > 8) pointsStriped ++;
                }
            }
		}
		
		if(bCueBallSunk)
		{
            msg.append("반칙:요행수\n ");
			foul = true;
		}

		// no ball hit
		if(firstCollIdx == -1)
		{
            msg.append("반칙:공넣기\n");
			foul = true;
        }

		if(breakingShot)
		{
			// Bit 31 of wallCollBits on its own makes a break a foul.
			if((wallCollBits & 0x80000000) != 0)
			{
				foul = true;
                msg.append("변두리맞기\n");
			}
			else if(lowestPottedBall == -1)
			{
				// without a potted ball at least 4 balls must reach a cushion
				int cnt = 0;
				// Bits 0 and 31 are cleared and the remaining set bits are counted. A break with
				// no pot needs at least four of them.
				wallCollBits &= 0x7FFFFFFE;

				while(wallCollBits != 0)
				{
					if((wallCollBits & 1) != 0)
					{
						cnt++;
						if(cnt >= 4)
						{
							break;
						}
					}
					wallCollBits >>= 1;
				}
				
				if(cnt < 4)
				{
					foul = true;
                    msg.append("반칙:공넣기\n");
				}
			}
			else if(!foul)
			{
				bPlayAgain = true;
			}

			if(ball8Pocketed)
			{
                msg.append("");

				// An 8-ball potted on the break is put back near its rack spot and play goes on.
				ReSpot8Ball();
			}
		}
		else
		{
			// first ball hit belongs to the opponent's group
			boolean wrongFirstHitA = ((tableOpen == 1 && nCurPlayer == 1 && firstCollIdx <= 7));

			boolean wrongFirstHitB = ((tableOpen == 1 && nCurPlayer == 0 && firstCollIdx >= 9));

			boolean wrongFirstHitC = ((tableOpen == 2 && nCurPlayer == 1 && firstCollIdx >= 9));

			boolean wrongFirstHitD = (tableOpen == 2 && nCurPlayer == 0 && firstCollIdx <= 7);

			// 8-ball hit first while own group balls remain
			boolean eightFirstHitA = (tableOpen == 1 && firstCollIdx == 8 &&
                    (nCurPlayer == 0 && activeSolidBallCount > 0 ||
                            nCurPlayer == 1 && activeStripedBallCount > 0));

			boolean eightFirstHitB = (tableOpen == 2 && firstCollIdx == 8 &&
                    (nCurPlayer == 1 && activeSolidBallCount > 0 ||
                            nCurPlayer == 0 && activeStripedBallCount > 0));

			// tableOpen 1 gives player 0 balls 1-7 and player 1 balls 9-15; tableOpen 2 swaps
			// them. wrongFirstHitA-D flag a first contact with the opponent's group. eightFirstHitA/B flag the 8-ball
			// hit first while the shooter's group still has balls. An open table (0) has neither
			// foul.
			if(wrongFirstHitA || wrongFirstHitB || wrongFirstHitC || wrongFirstHitD || eightFirstHitA || eightFirstHitB)
			{
                msg.append("반칙:규정어김\n");
				foul = true; 
			}
			
			// nothing potted and no ball reached a cushion
			if(lowestPottedBall == -1 && (wallCollBits & 0x7FFFFFFF) == 0)
			{
                msg.append("반칙:공넣기\n");
				foul = true;
			}

            int winner = -1;

            // Potting the 8 loses if the table is still open, if the shooter's group still has
            // balls, if another ball was potted with it, or if the shot fouled. Otherwise the
            // shooter wins.
            if(ball8Pocketed)
            {
                boolean ownGroupLeftA = (tableOpen == 1 && (nCurPlayer == 0 && activeSolidBallCount > 0 ||
                        nCurPlayer == 1 && activeStripedBallCount > 0));
                
                boolean ownGroupLeftB = (tableOpen == 2 && (nCurPlayer == 1 && activeSolidBallCount > 0 ||
                        nCurPlayer == 0 && activeStripedBallCount > 0));

                if(tableOpen == 0 || ownGroupLeftA || ownGroupLeftB || pottedBallCount > 1)
                {
                    // lost
                    foul = true;
                    msg.append("반칙:구멍어김\n");
                }

                if(foul)
                {
                    winner = (1-nCurPlayer);
                }
                else
                {
                    winner = nCurPlayer;
                }
            }

            // The winner gets 3 points. A win through the opponent's loss adds 10 on an open
            // table, or otherwise the winner's group count. For example, with tableOpen 1 and
            // player 0 losing, player 1 gains 3 + the remaining stripes + the stripes potted this
            // stroke.
            if(winner != -1)
            {
                arrTeams[arrPlayers[winner].nTeamIdx].nTotalPoints += 3;

                if(winner != nCurPlayer)
                {
                    if(tableOpen == 0)
                    {
                        arrTeams[arrPlayers[winner].nTeamIdx].nTotalPoints += 10;
                    }
                    else if((tableOpen == 1 && winner == 0) || (tableOpen == 2 && winner == 1))
                    {
                        arrTeams[arrPlayers[winner].nTeamIdx].nTotalPoints += activeSolidBallCount + pointsSolid;
                    }
                    else if((tableOpen == 1 && winner == 1) || (tableOpen == 2 && winner == 0))
                    {
                        arrTeams[arrPlayers[winner].nTeamIdx].nTotalPoints += activeStripedBallCount + pointsStriped;
                    }
                }

                arrTeams[arrPlayers[winner].nTeamIdx].framesWon++;
                eNewState = GameState.eBoardOver;

                String name = GetPlayerName(winner);

				if("사람".equals(name))
	        	{
	    			msg.append("이김 !!\n");
		    	}
				else
				{
					msg.append(name).append(" 이김\n");
				}
			}
            else if(lowestPottedBall != -1)
            {
                if(!foul)
                {
                    if(tableOpen == 0)
                    {
                        // first legal pot decides the groups
                        bPlayAgain = true;

                        if((nCurPlayer == 0 && lowestPottedBall <= 7) ||
                                (nCurPlayer == 1 && lowestPottedBall >= 9))
                        {
                            tableOpen = 1; // player 0 solids, player 1 stripes
                        }
                        else if((nCurPlayer == 1 && lowestPottedBall <= 7) ||
                                (nCurPlayer == 0 && lowestPottedBall >= 9))
                        {
                            tableOpen = 2; // player 0 stripes, player 1 solids
                        }
                    }
                    else
                    {
                        // potted a ball of own group
                        boolean pottedOwnGroupA = (tableOpen == 1 && ((nCurPlayer == 0 && pointsSolid > 0) ||
                                nCurPlayer == 1 && pointsStriped > 0));

                        boolean pottedOwnGroupB = (tableOpen == 2 && ((nCurPlayer == 1 && pointsSolid > 0) ||
                                nCurPlayer == 0 && pointsStriped > 0));

                        if(pottedOwnGroupA || pottedOwnGroupB)
                        {
                            bPlayAgain = true;
                        }
                    }
                }

                // Each potted group ball scores for its owner unless the owner was the shooter and
                // fouled. Balls of the opponent's group still count for the opponent.
                if(tableOpen != 0)
                {
                    if(tableOpen == 1)
                    {
                            if(nCurPlayer == 1 || !foul)
                            {
                                arrTeams[arrPlayers[0].nTeamIdx].nTotalPoints += pointsSolid;
                            }
                            
                            if(nCurPlayer == 0 || !foul)
                            {
                                arrTeams[arrPlayers[1].nTeamIdx].nTotalPoints += pointsStriped;
                            }
                    }
                    else if(tableOpen == 2)
                    {
                            if(nCurPlayer == 0 || !foul)
                            {
                                arrTeams[arrPlayers[1].nTeamIdx].nTotalPoints += pointsSolid;
                            }
                            
                            if(nCurPlayer == 1 || !foul)
                            {
                                arrTeams[arrPlayers[0].nTeamIdx].nTotalPoints += pointsStriped;
                            }
                    }
                }
            }
		}
		
 		if(msg.length() > 0)
    	{
  			// The last character, normally the trailing newline, is cut off. Fouls are shown with
  			// message level 1.
  			SetStatusMsg(msg.substring(0, msg.length()-1), foul ? 1 : 0);
    	}

		if(eNewState == GameState.eContinueBoard && foul)
        {
            aCoins[0].SetActive(Coin.Status.RePosition);
            ballInHand = breakingShot ? 1 : 2;
        }
		
		bOpeningShot = false;
		breakingShot = false;

		ClearPocketedCoins();

		// The cash update is -1 for a foul, otherwise the number of the shooter's own group balls
		// potted, or 0 on an open table.
		int cashPoints = foul ? -1 : 0;

		if(!foul)
		{
			if((tableOpen == 1 && nCurPlayer == 0) || (tableOpen == 2 && nCurPlayer == 1))
			{
				cashPoints = pointsSolid;	
			}
			else if ((tableOpen == 2 && nCurPlayer == 0) || (tableOpen == 1 && nCurPlayer == 1))
			{
				cashPoints = pointsStriped;
			}
		}

		UpdateCashValue(cashPoints);
		
    	if(eNewState == GameState.eContinueBoard)
    	{
    		AssignNextPlayer(bPlayAgain);
    	}
    	else
    	{
		    SetState(eNewState);
    	}
	}
	
	
	/**
	 * Tries points along the long axis starting at xStart, one radius apart, until a point is at
	 * least two radii from every active ball. After passing 2*footSpot.x - r it wraps to x = 0.
	 * The loop has no other exit, so it assumes some free point exists.
	 */
	void ReSpotBall(int a, float xStart)
	{
    	float x = xStart;
    	float y = 0;

    	while(true)
    	{
    		boolean clear = true;

    		// search for a free spot on the long axis
    		for(int i=0; i<MAXCOINS; i++)
    		{
    			if(aCoins[i].eActive == Coin.Status.Active)
    			{
    				float dx = aCoins[i].pos.x - x;
    				float dy = aCoins[i].pos.y - y;
    				
    				if(dx*dx + dy*dy < PoolBall.dee2)
    				{
    					clear = false;
    					break;
    				}
    			}
    		}
    		
    		if(clear)
    		{
                aCoins[a].curBaseY = aCoins[a].boardBaseY;
	            aCoins[a].eActive = Coin.Status.Active;
	    		AddMarshalCoin(a, x, y, Coin.Status.Active);
    			break;
    		}
    		
			x += PoolBall.radius;
    		if(x >= (2*footSpot.x - PoolBall.radius))
	   		{
	   			x = 0;
	   		}
    		//else, try next position
    	}
	}
	
	
	/**
	 * footSpot.x + 2*sqrt(3)*(r+gap) is row 2 of the rack, the same spot ArrangeForOpeningShot
	 * gives the 8-ball.
	 */
	void ReSpot8Ball()
	{
        // re-spot the eight ball at its rack position
		float fSqrt3 = Utils.sqrtf(3);
		ReSpotBall(8, footSpot.x + 2*fSqrt3*(PoolBall.radius+coinGap) );
	}	

	/**
	 * Before groups are set both players show the same image. Only the current shooter's panel
	 * gets an image; -1 leaves the other without one.
	 */
	@Override
	protected void UpdateScorePanel()
	{
    	int img1 = R.drawable.snkr_col;
    	int img2 = img1;

    	if(tableOpen == 1)
    	{
			img1 = R.drawable.pool_sol;
			img2 = R.drawable.pool_stp;
    	}
        else if(tableOpen == 2)
        {
            img1 = R.drawable.pool_stp;
            img2 = R.drawable.pool_sol;
        }

    	SetScorePanelText(GetPlayerScore(0), GetPlayerScore(1), nCurPlayer == 0 ? img1 : -1, nCurPlayer == 1 ? img2 : -1);
	}	
	
	/**
	 * A potted cue ball goes back to placement. Object balls potted this stroke become Inactive,
	 * so the next analysis counts only new pots, and the pot counter resets.
	 */
	@Override
	protected void ClearPocketedCoins()
	{
		// a pocketed cue ball has to be placed again
    	if(aCoins[0].eActive == Coin.Status.InPocket)
    	{
    		aCoins[0].SetActive(Coin.Status.RePosition);
    	}

        if(nCoinsPocketed > 0)
   	 	{
   	 		for(int i=1; i<MAXCOINS; i++)
   	 		{
   	 			if(aCoins[i].eActive == Coin.Status.InPocket)
   	 			{
	   	 			aCoins[i].SetActive(Coin.Status.Inactive);
   	 			}
   	 		}
   	 		
   	 		nCoinsPocketed = 0;
   	 	}	
	}	
	
	// walls, pockets, spots and meshes of the hexagonal table
	protected void InitializeHexWalls()
	{
		float dx = 0, dy = 0;
		if(tableScale != 1)
		{
			dx = 191.5f*(tableScale - 1)*Utils.cos30;
			dy = 191.5f*(tableScale - 1)*Utils.sin30;
		}

		// cushions
		walls[0].Pt1 = new Vector2f(-10.595f, 173.883f);
		walls[0].Pt2 = new Vector2f(-145.29f, 96.117f);
		walls[1].Pt1 = new Vector2f(-155.885f, 77.766f);
		walls[1].Pt2 = new Vector2f(-155.885f, -77.766f);
		walls[2].Pt1 = new Vector2f(-145.29f, -96.117f);
		walls[2].Pt2 = new Vector2f(-10.595f, -173.883f);
		walls[3].Pt1 = new Vector2f(10.595f, -173.883f);
		walls[3].Pt2 = new Vector2f(145.29f, -96.117f);
		walls[4].Pt1 = new Vector2f(155.885f, -77.766f);
		walls[4].Pt2 = new Vector2f(155.885f, 77.766f);
		walls[5].Pt1 = new Vector2f(145.29f, 96.117f);
		walls[5].Pt2 = new Vector2f(10.595f, 173.883f);

		float cnr0X = 5.811f, cnr0Y = 200.774f, cnr1X = 170.97f, cnr1Y = 105.419f, cnr2X = 176.781f, cnr2Y = 95.355f;

		// pocket jaws
		walls[6].Pt1 = new Vector2f(-cnr0X, cnr0Y);
		walls[6].Pt2 = new Vector2f(walls[0].Pt1);
		walls[7].Pt1 = new Vector2f(walls[0].Pt2);
		walls[7].Pt2 = new Vector2f(-cnr1X, cnr1Y);
		walls[8].Pt1 = new Vector2f(-cnr2X, cnr2Y);
		walls[8].Pt2 = new Vector2f(walls[1].Pt1);
		walls[9].Pt1 = new Vector2f(walls[1].Pt2);
		walls[9].Pt2 = new Vector2f(-cnr2X, -cnr2Y);
		walls[10].Pt1 = new Vector2f(-cnr1X, -cnr1Y);
		walls[10].Pt2 = new Vector2f(walls[2].Pt1);
		walls[11].Pt1 = new Vector2f(walls[2].Pt2);
		walls[11].Pt2 = new Vector2f(-cnr0X, -cnr0Y);
		walls[12].Pt1 = new Vector2f(cnr0X, -cnr0Y);
		walls[12].Pt2 = new Vector2f(walls[3].Pt1);
		walls[13].Pt1 = new Vector2f(walls[3].Pt2);
		walls[13].Pt2 = new Vector2f(cnr1X, -cnr1Y);
		walls[14].Pt1 = new Vector2f(cnr2X, -cnr2Y);
		walls[14].Pt2 = new Vector2f(walls[4].Pt1);
		walls[15].Pt1 = new Vector2f(walls[4].Pt2);
		walls[15].Pt2 = new Vector2f(cnr2X, cnr2Y);
		walls[16].Pt1 = new Vector2f(cnr1X, cnr1Y);
		walls[16].Pt2 = new Vector2f(walls[5].Pt1);
		walls[17].Pt1 = new Vector2f(walls[5].Pt2);
		walls[17].Pt2 = new Vector2f(cnr0X, cnr0Y);
		walls[18].Pt1 = new Vector2f(cnr0X, cnr0Y);
		walls[18].Pt2 = new Vector2f(-cnr0X, cnr0Y);
		walls[19].Pt1 = new Vector2f(-cnr1X, cnr1Y);
		walls[19].Pt2 = new Vector2f(-cnr2X, cnr2Y);
		walls[20].Pt1 = new Vector2f(-cnr2X, -cnr2Y);
		walls[20].Pt2 = new Vector2f(-cnr1X, -cnr1Y);
		walls[21].Pt1 = new Vector2f(-cnr0X, -cnr0Y);
		walls[21].Pt2 = new Vector2f(cnr0X, -cnr0Y);
		walls[22].Pt1 = new Vector2f(cnr1X, -cnr1Y);
		walls[22].Pt2 = new Vector2f(cnr2X, -cnr2Y);
		walls[23].Pt1 = new Vector2f(cnr2X, cnr2Y);
		walls[23].Pt2 = new Vector2f(cnr1X, cnr1Y);

		// one bit per direction/quadrant combination (see CheckCoinWallCollision)
		walls[0].collisionPattern = 0x5D04;
		walls[1].collisionPattern = 0x0505;
		walls[2].collisionPattern = 0x0157;
		walls[3].collisionPattern = 0x20BA;
		walls[4].collisionPattern = 0xA0A0;
		walls[5].collisionPattern = 0xEA80;
		walls[6].collisionPattern = 0x5F00;
		walls[7].collisionPattern = 0x0E00;
		walls[8].collisionPattern = 0x0700;
		walls[9].collisionPattern = 0x000D;
		walls[10].collisionPattern = 0x000B;
		walls[11].collisionPattern = 0x005F;
		walls[12].collisionPattern = 0x00FA;
		walls[13].collisionPattern = 0x0070;
		walls[14].collisionPattern = 0x00E0;
		walls[15].collisionPattern = 0xB000;
		walls[16].collisionPattern = 0xD000;
		walls[17].collisionPattern = 0xFA00;
		walls[18].collisionPattern = 0xCC00;
		walls[19].collisionPattern = 0x0D00;
		walls[20].collisionPattern = 0x0007;
		walls[21].collisionPattern = 0x0033;
		walls[22].collisionPattern = 0x00B0;
		walls[23].collisionPattern = 0xE000;

		// corner point patterns of the cushions
		walls[0].collisionPatternPt1 = 0x5D00;
		walls[0].collisionPatternPt2 = 0x0F00;
		walls[1].collisionPatternPt1 = 0x0704;
		walls[1].collisionPatternPt2 = 0x010D;
		walls[2].collisionPatternPt1 = 0x000F;
		walls[2].collisionPatternPt2 = 0x0057;
		walls[3].collisionPatternPt1 = 0x00BA;
		walls[3].collisionPatternPt2 = 0x00F0;
		walls[4].collisionPatternPt1 = 0x20E0;
		walls[4].collisionPatternPt2 = 0xB080;
		walls[5].collisionPatternPt1 = 0xF000;
		walls[5].collisionPatternPt2 = 0xEA00;

		for(int i=6; i<walls.length; i++)
		{
			walls[i].collisionPatternPt1 = 0;
			walls[i].collisionPatternPt2 = 0;
		}

        // apply the table scale
        for(int i=0; i<walls.length; i++)
		{
			if(walls[i].Pt1.x > -100 && walls[i].Pt1.x < 100)
			{
				walls[i].Pt1.y += (walls[i].Pt1.y < 0 ? -2 : 2)*dy;
			}
			else
			{
				walls[i].Pt1.x += walls[i].Pt1.x < -100 ? (-dx) : (dx);
				walls[i].Pt1.y += (walls[i].Pt1.y < 0 ? -dy : dy);
			}

			if(walls[i].Pt2.x > -100 && walls[i].Pt2.x < 100)
			{
				walls[i].Pt2.y += (walls[i].Pt2.y < 0 ? -2 : 2)*dy;
			}
			else
			{
				walls[i].Pt2.x += walls[i].Pt2.x < -100 ? (-dx) : (dx);
				walls[i].Pt2.y += (walls[i].Pt2.y < 0 ? -dy : dy);
			}
		}

		pockets[0] = new Vector2f(0, 191.5f);
		pockets[1] = new Vector2f(-165.844f, 95.75f);
		pockets[2] = new Vector2f(-165.844f, -95.75f);
		pockets[3] = new Vector2f(0, -191.5f);
		pockets[4] = new Vector2f(165.844f, -95.75f);
		pockets[5] = new Vector2f(165.844f, 95.75f);

		// apply the table scale
		for (int i=0; i< 6; i++)
		{
			if(pockets[i].x > -100 && pockets[i].x < 100)
			{
				pockets[i].y += (pockets[i].y < 0 ? -2 : 2)*dy;
			} 
			else
			{
				pockets[i].x += pockets[i].x < -100 ? (-dx) : (dx);
				pockets[i].y += (pockets[i].y < 0 ? -dy : dy);
			}

			Vector2f tmp1 = vector2fFactory.FetchInit(pockets[i].x, pockets[i].y);
			pointerTiltAxis[i] = new Vector2f();
			tmp1.UnitNormal(pointerTiltAxis[i]);
			vector2fFactory.Release(1);
		}
		
		fallOffPocketDist = 13;

		for(int i=0; i<walls.length; i++)
		{
			// The wall normals come from the direction Pt1 to Pt2, so the point order given above
			// sets which side of each wall is inward.
			walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
		}

		// At scale 1 the foot spot is at x = 65 and the head spot at -100. Both move out in
		// proportion to the grown right cushion x.
		footSpot.x = 65 + 65*dx/walls[4].Pt1.x;
		headSpot.x = -100 - 100*dx/walls[4].Pt1.x;
		
		tableMesh = PoolHexTableGeometry.CreateMesh(dx, dy);
		cushionMesh = PoolHexCushionGeometry.CreateMesh(dx, dy);
		railMesh = PoolHexRailGeometry.CreateMesh(dx, dy);
		cueMesh = PoolRegularCueGeometry.CreateMesh();
	}
	
	/**
	 * The rectangle bed spans ±200 by ±100 at scale 1. Middle pocket jaws start at x = ±12.3 and
	 * corner jaws at ±184.934. Scaling moves |x| > 100 by dx and every y by dy away from the
	 * centre. Walls 22 and 23 are zero length with pattern 0, so they are never tested.
	 */
	@Override
	public void InitializeWalls()
	{
		if(tableShape != GameSelection.PoolTableShapes.Hexagonal)
		{
			float dx = 0, dy = 0;
			if(tableScale != 1)
			{
				dx = 200*(tableScale - 1);
				dy = dx/2;
			}
	
			// cushions
			walls[0].Pt1 = new Vector2f(-12.3f, 100);
			walls[0].Pt2 = new Vector2f(-184.934f, 100);
			walls[1].Pt1 = new Vector2f(-200, 84.934f);
			walls[1].Pt2 = new Vector2f(-200, -84.934f);
			walls[2].Pt1 = new Vector2f(-184.934f, -100);
			walls[2].Pt2 = new Vector2f(-12.3f, -100);
			walls[3].Pt1 = new Vector2f(12.3f, -100);
			walls[3].Pt2 = new Vector2f(184.934f, -100);
			walls[4].Pt1 = new Vector2f(200, -84.934f);
			walls[4].Pt2 = new Vector2f(200, 84.934f);
			walls[5].Pt1 = new Vector2f(184.934f, 100);
			walls[5].Pt2 = new Vector2f(12.3f, 100);
	
			float cnr0X = 0, cnr0Y = 146.244f;
			float cnr1X = 206.182f, cnr1Y = 117.156f;
			float cnr2X = 217.006f, cnr2Y = 106.245f;
	
			// pocket jaws
			walls[6].Pt1 = new Vector2f(cnr0X, cnr0Y);
			walls[6].Pt2 = new Vector2f(walls[0].Pt1);
			walls[7].Pt1 = new Vector2f(walls[0].Pt2);
			walls[7].Pt2 = new Vector2f(-cnr1X, cnr1Y);
			walls[8].Pt1 = new Vector2f(-cnr2X, cnr2Y);
			walls[8].Pt2 = new Vector2f(walls[1].Pt1);
			walls[9].Pt1 = new Vector2f(walls[1].Pt2);
			walls[9].Pt2 = new Vector2f(-cnr2X, -cnr2Y);
			walls[10].Pt1 = new Vector2f(-cnr1X, -cnr1Y);
			walls[10].Pt2 = new Vector2f(walls[2].Pt1);
			walls[11].Pt1 = new Vector2f(walls[2].Pt2);
			walls[11].Pt2 = new Vector2f(cnr0X, -cnr0Y);
			walls[12].Pt1 = new Vector2f(cnr0X, -cnr0Y);
			walls[12].Pt2 = new Vector2f(walls[3].Pt1);
			walls[13].Pt1 = new Vector2f(walls[3].Pt2);
			walls[13].Pt2 = new Vector2f(cnr1X, -cnr1Y);
			walls[14].Pt1 = new Vector2f(cnr2X, -cnr2Y);
			walls[14].Pt2 = new Vector2f(walls[4].Pt1);
			walls[15].Pt1 = new Vector2f(walls[4].Pt2);
			walls[15].Pt2 = new Vector2f(cnr2X, cnr2Y);
			walls[16].Pt1 = new Vector2f(cnr1X, cnr1Y);
			walls[16].Pt2 = new Vector2f(walls[5].Pt1);
			walls[17].Pt1 = new Vector2f(walls[5].Pt2);
			walls[17].Pt2 = new Vector2f(cnr0X, cnr0Y);
			walls[18].Pt1 = new Vector2f(-cnr1X, cnr1Y);
			walls[18].Pt2 = new Vector2f(-cnr2X, cnr2Y);
			walls[19].Pt1 = new Vector2f(-cnr2X, -cnr2Y);
			walls[19].Pt2 = new Vector2f(-cnr1X, -cnr1Y);
			walls[20].Pt1 = new Vector2f(cnr1X, -cnr1Y);
			walls[20].Pt2 = new Vector2f(cnr2X, -cnr2Y);
			walls[21].Pt1 = new Vector2f(cnr2X, cnr2Y);
			walls[21].Pt2 = new Vector2f(cnr1X, cnr1Y);
	
			// last two entries are unused on this table
			walls[22].Pt1 = new Vector2f();
			walls[22].Pt2 = new Vector2f();
			walls[23].Pt1 = new Vector2f();
			walls[23].Pt2 = new Vector2f();
	
			walls[0].collisionPattern = 0x4C4C;
			walls[1].collisionPattern = 0x0505;
			walls[2].collisionPattern = 0x1313;
			walls[3].collisionPattern = 0x3232;
			walls[4].collisionPattern = 0xA0A0;
			walls[5].collisionPattern = 0xC8C8;
			walls[6].collisionPattern = 0x5F4C;
			walls[7].collisionPattern = 0x0E0C;
			walls[8].collisionPattern = 0x0704;
			walls[9].collisionPattern = 0x010D;
			walls[10].collisionPattern = 0x030B;
			walls[11].collisionPattern = 0x135F;
			walls[12].collisionPattern = 0x32FA;
			walls[13].collisionPattern = 0x3070;
			walls[14].collisionPattern = 0x20E0;
			walls[15].collisionPattern = 0xB080;
			walls[16].collisionPattern = 0xD0C0;
			walls[17].collisionPattern = 0xFAC8;
			walls[18].collisionPattern = 0x0D00;
			walls[19].collisionPattern = 0x0007;
			walls[20].collisionPattern = 0x00B0;
			walls[21].collisionPattern = 0xE000;
			walls[22].collisionPattern = 0x0000;
			walls[23].collisionPattern = 0x0000;
	
			// corner point patterns of the cushions
			walls[0].collisionPatternPt1 = 0x5D5D;
			walls[0].collisionPatternPt2 = 0x0E0C;
			walls[1].collisionPatternPt1 = 0x0704;
			walls[1].collisionPatternPt2 = 0x010D;
			walls[2].collisionPatternPt1 = 0x030B;
			walls[2].collisionPatternPt2 = 0x5757;
			walls[3].collisionPatternPt1 = 0xBABA;
			walls[3].collisionPatternPt2 = 0x3070;
			walls[4].collisionPatternPt1 = 0x20E0;
			walls[4].collisionPatternPt2 = 0xB080;
			walls[5].collisionPatternPt1 = 0xD0C0;
			walls[5].collisionPatternPt2 = 0xEAEA;
	
			for(int i=6; i<walls.length; i++)
			{
				walls[i].collisionPatternPt1 = 0;
				walls[i].collisionPatternPt2 = 0;
			}
	
			// apply the table scale
			for(int i=0; i<walls.length; i++)
			{
				if(walls[i].Pt1.x < -100)
				{
					walls[i].Pt1.x -= dx;
				}
				else if(walls[i].Pt1.x > 100)
				{
					walls[i].Pt1.x += dx;
				}
	
				if(walls[i].Pt1.y < 0)
				{
					walls[i].Pt1.y -= dy;
				}
				else
				{
					walls[i].Pt1.y += dy;
				}
	
				if(walls[i].Pt2.x < -100)
				{
					walls[i].Pt2.x -= dx;
				}
				else if(walls[i].Pt2.x > 100)
				{
					walls[i].Pt2.x += dx;
				}
	
				if(walls[i].Pt2.y < 0)
				{
					walls[i].Pt2.y -= dy;
				}
				else
				{
					walls[i].Pt2.y += dy;
				}
			}
	
			// Middle pocket points sit 12 units beyond the long cushions and corner points 8 units
			// beyond both cushion lines, all moved by the same scale offsets.
			pockets[0] = new Vector2f(0, 112);
			pockets[1] = new Vector2f(-208, 108);
			pockets[2] = new Vector2f(-208, -108);
			pockets[3] = new Vector2f(0, -112);
			pockets[4] = new Vector2f(208, -108);
			pockets[5] = new Vector2f(208, 108);
	
			// apply the table scale
			for (int i=0; i< 6; i++)
			{
				if(pockets[i].x < -100)
				{
					pockets[i].x -= dx;  
				}
				else if(pockets[i].x > 100)
				{
					pockets[i].x += dx;  
				}
	
				if(pockets[i].y < 0)
				{
					pockets[i].y -= dy;  
				}
				else
				{
					pockets[i].y += dy;  
				}
	
				Vector2f tmp1 = vector2fFactory.FetchInit(pockets[i].x, pockets[i].y);
				pointerTiltAxis[i] = new Vector2f();
				tmp1.UnitNormal(pointerTiltAxis[i]);
				vector2fFactory.Release(1);
			}
			
			fallOffPocketDist = 13;
			
			for(int i=0; i<walls.length; i++)
			{
				walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
			}
	
			// At scale 1 the foot spot is at x = 100 and the head spot at -105.
			footSpot.x = 100 + dx/2;
			headSpot.x = -footSpot.x-5;
			
			tableMesh = PoolRegularTableGeometry.CreateMesh(dx, dy);
			cushionMesh = PoolRegularCushionGeometry.CreateMesh(dx, dy);
			railMesh = PoolRegularRailGeometry.CreateMesh(dx, dy);
			cueMesh = PoolRegularCueGeometry.CreateMesh();
		}
		else
		{
			InitializeHexWalls();
		}	
		
	}
	
	
	/**
	 * The layout must match LoadGameExtra: five ints, then the rack length and its bytes. The rack
	 * is capital letters, so each character takes one byte.
	 */
	@Override
	protected void SaveGameExtra(ByteBuffer bb)
	{
		bb.putInt(nextBall);
		bb.putInt(tableOpen);
		bb.putInt(calledBall);
		bb.putInt(calledPocket);
		bb.putInt(breakingShot ? 1 : 0);
		
		byte rack[] = rackConfig.getBytes();
		bb.putInt(rack.length);

		bb.put(rack);
	}

	
	/**
	 * Reads the fields in SaveGameExtra order. A rack length outside 1..29 leaves rackConfig
	 * unchanged but its bytes are not skipped. Any read failure is rethrown as a new plain
	 * Exception.
	 */
	@Override
	protected void LoadGameExtra(ByteBuffer bb) throws Exception
	{
		try
		{
			nextBall = bb.getInt();
			tableOpen = bb.getInt();
			calledBall = bb.getInt();
			calledPocket = bb.getInt();
			breakingShot = 1 == bb.getInt();
			
			int rackLen = bb.getInt();
			
			if(rackLen > 0 && rackLen < 30)
			{
				byte tmp[] = new byte[rackLen];
				char rack[] = new char[rackLen];
				
				bb.get(tmp, 0, rackLen);
				for(int i=0; i<rackLen; i++)
				{
					rack[i] = (char)tmp[i];
				}
				rackConfig = String.copyValueOf(rack);
			}
		}
		catch(Exception e)
		{
			throw new Exception();
		}
	}
}
