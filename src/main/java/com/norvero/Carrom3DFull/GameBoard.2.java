package com.norvero.Carrom3DFull;

import android.content.Context;
import android.view.MotionEvent;

import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.GameSelection.GameSelection.Opponent;
import com.norvero.Carrom3DFull.Settings.Settings;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class GameBoard {

	protected Vector2fFactory vector2fFactory = new Vector2fFactory();
	protected Vector3fFactory vector3fFactory = new Vector3fFactory();
	protected MatrixFFactory matrixFFactory = new MatrixFFactory();
	protected Float4Factory float4Factory = new Float4Factory();

	protected GL10 gl = null;
	protected Context context = null;

	public Player[] arrPlayers = new Player[6];
	public Team[] arrTeams = new Team[3];
	
	protected boolean lastNetworkPlayer = false;
	protected static NetWaitState netWaitState = NetWaitState.UNKNOWN;
	protected boolean getModelViewMatrixSupported = false;

	final float maxpower = 20.0f;
	float power = 0.0f;

	protected boolean teamsSwapped = false;
	
	public boolean bOpeningShot = true;
	public float initOpeningShotAngle = 0.0f;
	public float angleStartX = 0.0f;
	public int nPickedCoin = -1;
	public int nPickedCoinHistorical = -1;

	// For collision timings...
	public float tc = 1.0f;

	// coefficients of restitution...
	public float e = 0.9f;
	public float eCush = 0.7f;

	float coinGap = 0.0f;

	long shotBeginTick = 0L;
	long shotLastTick = 0L;
	int shotWaitMax = 80;
	boolean shotTimedOut = false;

	protected Settings.CollisionVector lastShotAimingLine = Settings.CollisionVector.None;
	protected float tc0 = 0.0f;
	protected int o1 = -1, o2 = -1;
	protected int firstCollIdx = -1;
	protected int ballInHand = 0;
	protected int wallCollBits = 0;

	protected int trajFrames = 0, maxTrajFrames = 50;
	/**
	 * (50 + 2) points * 3 floats * 4 bytes = 624 bytes.
	 */
	protected FloatBuffer trajPts1 = ByteBuffer
			.allocateDirect((maxTrajFrames + 2) * 3 * 4)
			.order(ByteOrder.nativeOrder()).asFloatBuffer();
	/**
	 * 4 points * 3 floats * 4 bytes = 48 bytes.
	 */
	protected FloatBuffer trajPts2 = ByteBuffer.allocateDirect(3 * 4 * 4)
			.order(ByteOrder.nativeOrder()).asFloatBuffer();
	protected Vector2f trajStartPos = new Vector2f();
	protected Quad playerIndicator = null;
	protected Quad reposIndicator = new Quad(1.0f, 1.0f, 1.0f);
	protected float reposIndRot = 0.0f;

	protected Quad2D quad2D = new Quad2D();

	public MarshalInfo arrMI[] = new MarshalInfo[24];
	public int nMarshalCnt = 0;

	public class MarshalInfo {
		public int idx;
		public Coin.Status exitCoinStatus;
		public Vector2f posDest = new Vector2f();
	}

	public GameState exitState = GameState.eAssignNextPlayer;

	// Collision coefficients
	public float[] sccoll = new float[4];
	public float[] cscoll = new float[4];
	public float[] cccoll = new float[4];
	public float[] revsccoll = new float[2];
	public float[] revcscoll = new float[2];
	public float[] revcccoll = new float[2];

	public String sStatusMsg = null, sActionMsg = null;
	public int crStatusMsg = 0, crActionMsg = 0;

	// the optimum view class...
	public OptimumView optimumView = new OptimumView();
	public boolean optimumViewInitialized = false;
	public boolean firstOptimumView = true;
	public boolean useDefaultPedestal = true;

	protected boolean netSyncOpeningShot = false;
	protected boolean netSyncPositionOrShoot = false;

	enum DisplayMode {
		SHOOTONLY, NORMAL, CUESPIN, CUETILT, NONE,  
	}
	
	DisplayMode displayMode = DisplayMode.NORMAL;
	boolean birdsEyeView = false;
	boolean showBirdsEyeViewBtn = false;
	boolean isZooming = false;
	int birdsEyeViewBarW = 0, birdsEyeViewBarY = 0;
	float birdsEyeViewRot = 0.0f, camY1 = 20.0f, camY2 = 8.0f;

	int chatBtnW = 0, chatBtnY = 0;
	boolean onlineToastDisplayed = false, onlineIconDisplayed = false;
	
	public Carrom3DRenderer renderer = null;

	protected String rackConfig = "";
	// where will the cue travel?
	Vector2f cueTarget = new Vector2f(0.0f, 0.0f);
	// the length of the cue
	float cueLength = 146.0f;
	protected int targetCueTilt = 0, cueTilt = 0;
	protected float fCueTilt = 0.0f, cueTiltCos = 0.0f, cueTiltSin = 0.0f;

	boolean cueSpinMode = false;
	Vector3f cueP1 = new Vector3f();
	Vector3f cueP2 = new Vector3f();
	boolean cuePicked = false;
	Vector3f cuePickPt = new Vector3f();

	float cueTipOffset = 0.0f;
	boolean ballRepositioned = false;
	float maxCueTipOffset = 100.0f, maxCuePower = 1.2f;
	float cueTipA = 0.0f, cueTipB = 0.0f, cueTipC = 0.0f;
	int cueTipAB = 0;
	
	protected final int EnglishLimit = 102;
	
	HUDObject chatIcon = new HUDObject();
	HUDObject onlineIconBtn = new HUDObject();
	HUDObject aimingBar = new HUDObject();
	HUDObject zoomInBtn = new HUDObject(), zoomInBtnSel = new HUDObject(),
			zoomOutBtn = new HUDObject(), backBtn = new HUDObject(),
			menuBtn = new HUDObject(), brightnessBtn = new HUDObject(),
			birdsEyeViewBtn = new HUDObject(), birdsEyeViewBtnSel = new HUDObject();
	HUDObject cueSpinBtn = new HUDObject(), cueSpinBtnSel = new HUDObject(),
			cueTiltBtn = new HUDObject(), cueTiltBtnSel = new HUDObject(),
			shootBtn = new HUDObject();
	HUDObject slowMotionBtn = new HUDObject(), slowMotionBtnSel = new HUDObject();
	HUDObject touchedHUD = null, highlightedHUD = new HUDObject();
	boolean isHUDHighlighted = false, displayShowMotionButton = false;

	final int MAX_HUD_QUADS = 20;
	HUDObject []hudArray = new HUDObject[MAX_HUD_QUADS];
	/**
	 * Each HUD quad uses 4 vertices of 2 coordinates and 6 indices for two triangles, so 20 quads
	 * take 160 floats and 120 shorts.
	 */
	float []vertsHUD = new float[4*2*MAX_HUD_QUADS];
	float []texCoordsHUD = new float[4*2*MAX_HUD_QUADS];
	short []facesHUD = new short[6*MAX_HUD_QUADS];
	
	FloatBuffer vertsHUDBuf = null, texCoordsHUDBuf = null;
	ShortBuffer facesHUDBuf = null;

	public boolean enableCoinRotations = true;
	public boolean useSphericalCoins = false;
	
	public boolean drawCoins = true;
	public boolean drawBoard = true, drawBorder = true;

	final Vector3f upVec = new Vector3f(0.0f, 1.0f, 0.0f);

	public GameBoard()
	{		
		ClearStatusMsg();
		ClearActionMsg();

		// Sizes match the array lengths: 6 players, 3 teams, 24 marshal entries.
		for (int i = 0; i < 6; ++i)
		{
			arrPlayers[i] = new Player();
		}
		
		for (int i = 0; i < 3; ++i)
		{
			arrTeams[i] = new Team();
		}
		
		for (int i = 0; i < 24; ++i)
		{
			arrMI[i] = new MarshalInfo();
		}
		
		SkyBox.groundZ = -100.0f;

		lastNetworkPlayer = false;
		// netWaitState is static, so each new board resets the state shared by all boards.
		netWaitState = NetWaitState.UNKNOWN;		
	}

	public void InitGL(GL10 gl, Context ctx)
	{
		getModelViewMatrixSupported = false;
		this.gl = gl;

		if (gl instanceof GL11)
		{
			gl11 = (GL11) gl;
			// probe whether the modelview matrix can be read back...
			float[] matrix = { 2.63f, 2.0f, 2.0f, 2.0f, 3.0f, 3.0f, 3.0f, 3.0f, 4.0f, 4.0f, 4.0f, 4.0f, 5.0f, 5.0f, 5.0f, 5.0f };
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			// Push and pop around the probe so the test matrix never replaces the caller's
			// modelview.
			gl.glPushMatrix();
			{
				gl.glLoadMatrixf(matrix, 0);
				// A query that throws leaves getModelViewMatrixSupported false.
				try
				{
					float[] fPrm = new float[16];
					gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, fPrm, 0);

					// Each glGetError is read right after its own query, so an error is tied to
					// the float or the fixed read. Support is set only when both reads succeed and
					// both return the loaded first element.
					int floaterr = gl.glGetError(), fixederr;
					int[] iPrm = new int[16];
					gl11.glGetFixedv(GL11.GL_MODELVIEW_MATRIX, iPrm, 0);
					fixederr = gl.glGetError();

					// both queries must succeed and return the loaded matrix...

					if (floaterr == GL10.GL_NO_ERROR
							&& fixederr == GL10.GL_NO_ERROR && fPrm[0] == matrix[0]
							&& iPrm[0] == FixedPointUtils.toFixed(matrix[0]))
						getModelViewMatrixSupported = true;
				} catch (Exception exc)
				{
				}
			}
			gl.glPopMatrix();
		}

		this.context = ctx;
		// Old buffers are released before new ones are built, so repeated InitGL calls do not
		// stack them.
		UninitVBOs();
		InitVBOs();
		
		// Set up the default material properties...
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, Settings.defaultAmb, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, Settings.defaultDiff, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, Settings.defaultSpec, 0);
		gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, Settings.defaultShine);
	}

	public void ApplyModifiedSettings()
	{
		ReinitCoinVBOs();
		SkyBox.CreateTexture(gl, context, renderer.supportsCubeMap, renderer.supportsVBOs);
		CalculateCollisionCoefs();
		UpdateBoardSkin();
		ElasticShotsMsg();
	}
	
	public void OnResume()
	{
		try
		{
			int pscore = -1;
			int fonttype = -1;
			
			if (networkPlay && gsvrClient != null && netWaitState == NetWaitState.WAIT_FOR_OPPONENT )
			{
				SetScorePanelText("Waiting for a network opponent...", "", pscore, fonttype);
			}
			else
				UpdateScorePanel();
				
			ShowHideShootBtn();
		} catch (Exception exception)
		{
		}
	}
	
	public void JoinNetworkPlayer()
	{
		if (Settings.trialExpired)
			return;	
		
		if (gsvrClient != null && gsvrClient.boardsAvailable > 0)
		{
			// Zeroed so a repeated call does not join again.
			gsvrClient.boardsAvailable = 0;
			
			ShowOnlineIcon(0);
			
			GameSelection.opponent = Opponent.Network;
			GameSelection.yourName = "";
			GameSelection.useSphericalCoins = useSphericalCoins;
			
			networkPlay = true;
			slowMotion = false;
			tc = 1.0f;
			
			ResetGame(true, true);
			
			// Coin statics are set up after ResetGame, with networkPlay already true.
			StrikerCoin.InitStatics(networkPlay, useSphericalCoins);
			CarromCoin.InitStatics(networkPlay, useSphericalCoins);
			CrokCoin.InitStatics(networkPlay, useSphericalCoins);
			PoolBall.InitStatics(networkPlay);
			
			// Restitution returns to its defaults before the coefficients are recomputed from it.
			e = 0.9f;
	        eCush = 0.7f;
	        CalculateCollisionCoefs();
		}
	}
	
	public void ElasticShotsMsg()
	{		
		// The message appears only when the setting actually changes.
		if (useElasticShots != Settings.elasticShots)
		{
			useElasticShots = Settings.elasticShots;
			SetStatusMsg(Settings.elasticShots ? "Elastic shots are ON" : "Elastic shots are OFF", 0);
		}
	}
	
	// Init player names...
	void InitPlayerNames()
	{
			boolean isDroid = (GameSelection.opponent == Opponent.콤퓨터) ? true : false;

			// Player 0 is always named for a human; only players 1 and up can be computer players.
			arrPlayers[0].sName = GameSelection.opponent == Opponent.Self ? "선수00" : "사람";

				for (int i = 1; i < nNumPlayers; ++i)
				{
					arrPlayers[i].bComputer = isDroid;
					arrPlayers[i].sName = isDroid ? "콤퓨터" : "선수0" + i;
				}
	}

	boolean Initialize(int nPlayers)
	{		
		SetState(GameState.eInitializeBoard);

		if (GameSelection.opponent == Opponent.Network)
			useSphericalCoins = GameSelection.useSphericalCoins;
		else
			useSphericalCoins = Settings.useSphericalCoins;

		
		nMarshalCnt = 0;
		CreateCoins();
		InitializeBoardDetails();
		InitializeWalls();
		
		// Must be set before InitPlayerNames, whose loop runs up to nNumPlayers.
		nNumPlayers = nPlayers;	// Number of players...
		
		initOptimumView(0);
		
		// initialize player names...
		InitPlayerNames();
		
		// Three teams when the player count is a multiple of 3, otherwise two; for example, 6
		// gives 3, while 4 and 2 give 2. arrTeams holds at most 3.
		nNumTeams = (nPlayers % 3) == 0 ? 3 : 2;
		
		return true;
	}

	protected boolean CreateBoardTextures()
	{
		// A zero resource id skips that slot; board textures use slots 0, 1 and 5.
		if (boardTexResID != 0)
		{
			if (!Texture2D.CreateTexture(gl, context, boardTexResID, textureIDs, 0))
				return false;
		}

		if (borderTexResID != 0)
		{
			if (!Texture2D.CreateTexture(gl, context, borderTexResID, textureIDs, 1))
				return false;
		}

		if (borderTexResID2 != 0)
		{
			if (!Texture2D.CreateTexture(gl, context, borderTexResID2, textureIDs, 5))
				return false;
		}

		return true;
	}

	// all textures need to be created...
	public boolean CreateTextures()
	{
		if (!CreateCoinTextures())
			return false;

		if (!CreateBoardTextures())
			return false;

		if (!Texture2D.CreateTexture(gl, context, miscTransTexID, textureIDs, 2))
			return false;

		// Set only after coin, board and misc textures all succeed.
		texturesInitialized = true;
		return true;
	}

	void CleanupCoinTextures()
	{
		for (int i = 0; i < Coin.coinTexCount; ++i)
		{
			gl.glDeleteTextures(1, Coin.coinTexIDs, i);
			Coin.coinTexIDs[i] = 0;
		}

		Coin.coinTexCount = 0;
	}

	void CleanupTextures()
	{
		texturesInitialized = false;
		CleanupCoinTextures();

		// Slot 0 being zero marks the board textures as never created; coin textures are cleaned
		// first regardless.
		if (textureIDs[0] == 0)
			return;

		for (int i = 0; i < textureIDs.length; ++i)
		{
			gl.glDeleteTextures(1, textureIDs, i);
			textureIDs[i] = 0;
		}
	}

	void ApplyBoardSkin()
	{
		for (int i = 0; i < 2; i++)
		{
			gl.glDeleteTextures(1, textureIDs, i);
		}

		// Slot 5 is rebuilt only when a second border texture exists.
		if (borderTexResID2 != 0)
			gl.glDeleteTextures(1, textureIDs, 5);

		CreateBoardTextures();
	}

	void CleanUp()
	{
		// cleanup additional stuff...
		try
		{
			CleanupTextures();
			UninitVBOs();

		} catch (Exception exception)
		{
		}

		if (boardExited)
		{
			if (GameBoard.gsvrClient != null)
				GameBoard.gsvrClient.Close();
			GameBoard.gsvrClient = null;
			networkPlay = false;
			netWaitState = NetWaitState.UNKNOWN;
		}
	}
	
	public void EndNetworkPlay()
	{
		if (netWaitState == NetWaitState.WAIT_FOR_OPPONENT)
		{
			SetScorePanelText("", "", -1, -1);
		}

		networkPlay = false;
		netWaitState = NetWaitState.UNKNOWN;		
		GameSelection.opponent = Opponent.Self;
		
		UpdateScorePanel();
		CloseServerClient();
		// Recomputed after the opponent is reset to Self.
		selfPlayer = isSelfPlayer();
	}
	
	void CloseServerClient()
	{	
		// When polling, the interval is stopped before Close(false); either way the client is
		// dropped.
		if (Settings.pollOnlinePlayers)
		{
			// stop polling before closing the client...
			if (gsvrClient != null)
			{
				gsvrClient.threadPollingInterval = 0;
				gsvrClient.Close(false);
				gsvrClient = null;
			}
		}
		else
		{
			if (gsvrClient != null)
				gsvrClient.Close();
			gsvrClient = null;
		}
	}
	
	public boolean HandleTrackballEvent(MotionEvent event, Vector2fFactory factoryV2F)
	{
		boolean consumed = false;

		if (State == GameState.ePositionStriker
				|| State == GameState.eShootStriker)
		{
			consumed = true;
			boolean netSync = false;
			int pickedCoin = nPickedCoin;

			if (displayMode == DisplayMode.CUETILT) {
				float deltaY = event.getRawY();
				// The drag is scaled by 10 and truncated to whole degrees, then clamped to 0..80;
				// for example, deltaY 0.35 lowers the tilt by 3.
				float fTilt = fCueTilt - (int)(deltaY * 10.0f);
				fTilt = Math.max(0.0f, Math.min(80.0f, fTilt));
				setCueTiltF(fTilt, true);

				renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
			} else if (displayMode == DisplayMode.CUESPIN) {
				// cueTipAB holds the horizontal offset in the high byte
				// and the vertical offset in the low byte...
				float deltaY = event.getRawY();
				int i = (cueTipAB & 0xff) - (int)(deltaY * 30.0f); 
				// Both offsets are clamped to 26..230; for example, a low byte of 128 with deltaY
				// 0.1 gives 128 - 3 = 125.
				i = Math.max(26, Math.min(230, i)); 

				float deltaX = event.getRawX();
				int j = (cueTipAB >> 8) + (int)(deltaX * 30.0f); 
				j = Math.max(26, Math.min(230, j)); 

				// The last argument is true when horizontal motion dominates the event.
				setCueTipImpactOffset(j, i, Math.abs(deltaX) > Math.abs(deltaY));

				renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
			} else {
				if (dpadState == DPADState.ePositionStriker) {
					if (pickedCoin != -1) {
						bStroke = false;

						HandleTrackBallPositioning(event, pickedCoin);
						netSync = true;
					}
				} else if (dpadState == DPADState.eShootStriker) {
					float deltaX = event.getRawX();
					float deltaY = event.getRawY();

					bStroke = true;

					float abs_deltaX = Math.abs(deltaX);
					float abs_deltaY = Math.abs(deltaY);

					if (abs_deltaX > abs_deltaY) {
						// deltaX * |deltaX| keeps the sign but grows with the square, with a
						// larger gain past 0.5; for example, -0.4 gives -0.4 * 0.4 * 15 = -2.4.
						renderer.fCameraRotYIncr += deltaX * abs_deltaX
								* (abs_deltaX <= 0.5f ? 15.0f : 25.0f);
					} else {
						deltaY = deltaY * 10.0f;

						// cueTipOffset stays within 0..maxCueTipOffset.
						if (deltaY < 0.0f && (cueTipOffset + deltaY) < 0.0f)
							cueTipOffset = 0.0f;
						else if (deltaY > 0.0f
								&& (cueTipOffset + deltaY) > maxCueTipOffset)
							cueTipOffset = maxCueTipOffset;
						else
							cueTipOffset += deltaY;
					}

					netSync = true;
				} else
					consumed = false;
			}

			// The striker position and the stroke point relative to it are sent only in network
			// play with a client ready to accept a request.
			if (netSync && networkPlay && gsvrClient != null
					&& gsvrClient.okToSendRequest()) {
				gsvrClient.PositionAndShootStriker(
						aCoins[pickedCoin].pos.x, aCoins[pickedCoin].pos.y,
						strokePt.x - aCoins[pickedCoin].pos.x,
						strokePt.y - aCoins[pickedCoin].pos.y,
						initOpeningShotAngle, bStroke ? 1.0f : 0.0f,
						getCueSpinAndTilt(), GetCalledObjects(),
						false);
			}
		}

		return consumed;
	}

	protected boolean HandleKeyCodeRearrange()
	{
		boolean consumed = false;

		if (!bOpeningShot
				|| (State != GameState.ePositionStriker && State != GameState.eShootStriker))
			return consumed;

		// consume the event now...
		consumed = true;
		initOpeningShotAngle += 10.0f;

		// The angle steps by 10 and wraps once it passes 360; for example, 355 becomes 5, but
		// exactly 360 is kept.
		if (initOpeningShotAngle > 360.0f)
		{
			initOpeningShotAngle -= 360.0f;
		}

		if (initOpeningShotAngle < 0.0f)
		{
			initOpeningShotAngle = 360.0f - initOpeningShotAngle;
		}
		
		// Set before rearranging so the new opening layout is flagged for network sync.
		netSyncOpeningShot = true;
		ArrangeForOpeningShot();
		
		return consumed;

	}
}
