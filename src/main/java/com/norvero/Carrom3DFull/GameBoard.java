/*
 * Holds the whole state of one carrom match on an OpenGL ES 1.x surface and drives it one frame at
 * a time: Render applies pending settings, draws the board, then either animates queued coin moves
 * (arrMI) or advances the GameState machine through positioning, shooting, the physics steps in
 * UpdateCoins, outcome analysis and scoring. Key, trackball and HUD touch handlers change the same
 * shared fields (nPickedCoin, cueTipOffset, cue spin and tilt, State). Status, score, button and
 * alert updates leave through the static alertHandler as android.os.Message objects with numeric
 * what codes. When networkPlay is set, the static gsvrClient's virtual board is polled each frame
 * and mirrored into local state, while local aiming and shots are sent back. SaveGame and
 * ResumeGame write and read the same fields in one fixed order, and abstract members supply board
 * geometry, walls, cushion collisions, coin drawing, turn assignment and the autoplayer.
 */
package com.norvero.Carrom3DFull;

import android.content.Context;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.GameSelection.GameSelection.Opponent;
import com.norvero.Carrom3DFull.GameServer.GameServerClient;
import com.norvero.Carrom3DFull.Settings.Settings;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Shared game state and rendering setup for a carrom board. Subclasses supply the rules-specific
 * steps.
 */
public abstract class GameBoard {

	/**
	 * Chooses which shot buttons the HUD draws and hit-tests: NONE shows none, SHOOTONLY only the
	 * shoot button, and the other three also show spin and tilt, where CUESPIN or CUETILT
	 * additionally routes D-pad and trackball movement into the cue tip offset or the cue tilt.
	 */
	enum DisplayMode {
		SHOOTONLY,
		NORMAL,
		CUESPIN,
		CUETILT,
		NONE,
	}
	
	enum DPADState {
		eUnknown,
		ePositionStriker,
		ePositionCoin,
		eShootStriker,
		eBeginStroke,
	}
	
	//Leave the order of these enums intact
	enum GameState {
		eInitializeBoard,
		eAssignNextPlayer,
		eArrangeForOpeningShot,
		ePositionStriker,
		eShootStriker,
		eBeginStroke,
		eStrokeStarted,
		eStrokeFinished,
		eContinueBoard,
		eBoardOver,
		eNextBoard,
		
		eGameOver,
		eNextGame,
		
		eReplayMode,
		ePositionCoin,
		eMarshalCoin,
		eAwaitingUserInput,
		eUpdateScores,
		eNetworkPlayerActive,
		eAutoPlayQuery,
		eAutoPlayDisplayPoints,
		eAutoPlayBegin,
		eAutoPlayDoneComputing,
		eAutoPlayDoneMarshaling,
		eAutoPlayAnimateStroke,
		eAutoPlayFailed,
		eBoardOverResumed,
	}
	
	static final int CMD_REPOSSTRIKER = 2000;
	static final int CMD_SMREPLAY = 2001;

	static final String padder = "                                       ";
	
	protected static GameServerClient gsvrClient = null;
	public static boolean networkPlay = true;
	enum NetWaitState { UNKNOWN, WAIT_FOR_OPPONENT, OPPONENT_JOINED };
	protected static NetWaitState netWaitState = NetWaitState.UNKNOWN;
	
	public static Handler alertHandler = null;
	public static boolean useElasticShots = Settings.elasticShots;
	public static boolean isLandscape = false;
	public static SoundManager spMgr = null;
	
    static protected float[] identityM = {1.0f, 0.0f, 0.0f, 0.0f, 
	 									  0.0f, 1.0f, 0.0f, 0.0f, 
	 									  0.0f, 0.0f, 1.0f, 0.0f, 
	 									  0.0f, 0.0f, 0.0f, 1.0f} ;
	
	static Mesh cueMesh = GeneralCueGeometry.CreateMesh();

	static int LeftBtnsHeight = 0;
	static int BottomBtnRowHeight = 0;
	static View ScorePanelLeft = null;
	static View ScorePanelRight = null;
	
	protected GameState ReplayExitState;
	
	public float STRIKERCIRCLERADIUS;

	public class Quad2D {
		public Mesh mesh = null;
		
		public Quad2D() {
			float[] verts = new float[] {
										-1.f, 1.f, 0.f, 
										-1.f,-1.f, 0.f, 
										1.f, 1.f, 0.f, 
										1.f,-1.f, 0.f };
			float[] texCoords = new float[] {
											0.0f, 0.0f, 
											0.0f, 1.0f, 
											1.0f, 0.0f, 
											1.0f, 1.0f };
			
			mesh = Mesh.Construct(verts, null, texCoords, null, null);
		}
		
		public void Render(GL10 gl, int textureID) {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);	
			
			if(textureID != 0)
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
			gl.glVertexPointer(3, GL11.GL_FLOAT, 0, mesh.verticesBuf);
			gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, mesh.texCoordsBuf);			
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			
			gl.glDisable(GL10.GL_BLEND);			
		}
	}
	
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
	
	public enum QueenStatus {
		QUEEN_ACTIVE,
		QUEEN_NEEDSCOVER,
		QUEEN_COVERED,
		QUEEN_TAKEN
	}
	
	enum QUEEN_STATUS
	{
		NOTPOCKETED,
		POCKETED,
		NEEDSCOVER
	}
	
	public class Team {
		public QUEEN_STATUS eQueenPocketed;
		public int nTotalPoints = 0;
		public int nCurPoints = 0;
		public int nCoinsArray[] = new int[24];
		public int nCoinCnt = 0;
		public boolean bOwnCoinPocketed = false;
		public Vector2f CoinRackPos = new Vector2f();
		public Vector2f CoinRackIncr = new Vector2f();
		public int framesWon = 0;
		public int foulCount = 0;
		public int inGameCash = 0;
		
		public Team() {
			Reset();
		}
		
		public void Reset() {
			Reset(false);
		}
		
		private void Reset(boolean bClearPoints) {
			if(bClearPoints) {
				nTotalPoints = 0;
				framesWon = 0;
			}
			nCurPoints = 0;
			nCoinCnt = 0;
			eQueenPocketed = QUEEN_STATUS.NOTPOCKETED;
			bOwnCoinPocketed = false;
			foulCount = 0;
			inGameCash = 0;
		}
	}
	
	// player state saved at the start of a stroke so it can be undone
	protected int nPrevPlayer;
	protected Player gPrevPlayer;
	protected Team gPrevTeam;
	
	protected short fileSaveVer = 1;
	
	protected GL10 gl = null;
	protected GL11 gl11 = null;
	protected Context context = null;

	public GameState State = GameState.eInitializeBoard;
	public DPADState dpadState = DPADState.eUnknown;
	
	public Player[] arrPlayers = new Player[6];
	public Team[] arrTeams = new Team[3];
	public int nNumPlayers = 0;
	public int nNumTeams = 0;
	protected int nCurPlayer = -1;
	protected int nOpeningPlayer = -1;
	protected boolean selfPlayer = false;					
	protected boolean lastNetworkPlayer = false;	//for detection of player change 
	protected boolean boardExited = false;

	long dwPrevTick = 0L;
	long dwLastTick = 0L;
	long dwLastOverlayTick = 0L;
	
	boolean bSMReplay = false;
	int dwSlowMotionFPS = 10;
	int dwNormalFPS = 45;
	int dwCurrentFPS = dwNormalFPS;

	protected int[] textureIDs = new int[6];
	protected int boardTexResID = 0, borderTexResID = 0;	 
	protected int borderTexResID2 = 0;	
	protected int miscTransTexID = R.drawable.misc_transp;
	
	public boolean texturesInitialized = false;
	
	public GameSelection.PoolTableShapes tableShape = GameSelection.PoolTableShapes.Regular;
	
	
	protected VBOInfo[] vboInfoArr = new VBOInfo[4];
	
	public int MAXCOINS = 0;
	public Coin[] aCoins = new Coin[24];

	//Historical is maintained for replay purposes only
	public Coin[] aCoinsHistorical = new Coin[24];
	public Coin[] aCoinsCopy = new Coin[24];

	public int aPocketedOrder[] = new int[24];
	public int nCoinsPocketed = 0;

	public int aReposCoins[] = new int[24];
	public int nReposCnt = 0;
	public int nReposIdx = -1;

	public Vector2f autoPlayStrikerPos = new Vector2f();
	public Vector2f autoPlayStrokeVec = new Vector2f();
	public Vector2f autoPlayPoints[] = new Vector2f[10];
	public int autoPlayPointCount = 0;
	
	public boolean autoPlayerBlindStroke = false;
	public boolean slowMotion = false;
	
	public Vector2f strokePt = new Vector2f(-1.0f, -1.0f);
	public Vector2f strokePtHistorical = new Vector2f(-1.0f, -1.0f);
	public Vector2f collStrokePt = new Vector2f(-1.0f, -1.0f);
	public int nStrokeCollCoin = -1;

	public float fPosGranularity2 = 0.001f;

	public boolean bStroke = false;
	
	public QueenStatus eQueenStatus = QueenStatus.QUEEN_ACTIVE;

	final float maxpower = 20.0f;
	public int nNumBreakShots = 3;
	protected int boardOverType = 0;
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
	protected FloatBuffer trajPts1 = ByteBuffer
			.allocateDirect((maxTrajFrames + 2) * 3 * 4)
			.order(ByteOrder.nativeOrder()).asFloatBuffer();
	protected FloatBuffer trajPts2 = ByteBuffer.allocateDirect(3 * 4 * 4)
			.order(ByteOrder.nativeOrder()).asFloatBuffer();
	protected Vector2f trajStartPos = new Vector2f();

	protected Quad playerIndicator = null;
	protected Quad reposIndicator = new Quad(1.0f, 1.0f, 1.0f);
	protected float reposIndRot = 0.0f;
	protected Quad2D quad2D = new Quad2D();
	
	public class MarshalInfo {
		public Coin.Status exitCoinStatus;
		public Vector2f posDest = new Vector2f();
		public int idx;
	};
	
	public MarshalInfo arrMI[] = new MarshalInfo[24];
	public int nMarshalCnt = 0;
	public GameState exitState = GameState.eAssignNextPlayer;

	// Collision coefficients
	public float[] sccoll = new float[4];
	public float[] cscoll = new float[4];
	public float[] cccoll = new float[4];
	public float[] revsccoll = new float[2];
	public float[] revcscoll = new float[2];
	public float[] revcccoll = new float[2];

	public class OptimumView {
		public float rotX, rotY, eyeZ;
	};
	
	public String sStatusMsg = null, sActionMsg = null;
	public int crStatusMsg = 0, crActionMsg = 0;
	// the optimum view class...
	public OptimumView optimumView = new OptimumView();
	public boolean optimumViewInitialized = false;
	public boolean firstOptimumView = true;
	public boolean useDefaultPedestal = true;

	protected Vector2fFactory vector2fFactory = new Vector2fFactory();
	protected Vector3fFactory vector3fFactory = new Vector3fFactory();
	protected MatrixFFactory matrixFFactory = new MatrixFFactory();
	protected Float4Factory float4Factory = new Float4Factory();

	protected boolean netSyncOpeningShot = false;
	protected boolean netSyncPositionOrShoot = false;

	public boolean drawCoins = true;

	DisplayMode displayMode = DisplayMode.NORMAL;
	
	boolean birdsEyeView = false;
	boolean showBirdsEyeViewBtn = false;
	boolean isZooming = false;
	int birdsEyeViewBarW = 0, birdsEyeViewBarY = 0;
	float birdsEyeViewRot = 0.0f, camY1 = 20.0f, camY2 = 8.0f;
	
	int chatBtnW = 0, chatBtnY = 0;
	boolean onlineToastDisplayed = false, onlineIconDisplayed = false;
	
	public Carrom3DRenderer renderer = null;
	
	protected boolean getModelViewMatrixSupported = false;
	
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
	
	float []vertsHUD = new float[4*2*MAX_HUD_QUADS];
	float []texCoordsHUD = new float[4*2*MAX_HUD_QUADS];
	short []facesHUD = new short[6*MAX_HUD_QUADS];

	FloatBuffer vertsHUDBuf = null, texCoordsHUDBuf = null;
	ShortBuffer facesHUDBuf = null;

	public boolean enableCoinRotations = true;
	public boolean useSphericalCoins = false;
	
	public boolean drawBoard = true, drawBorder = true;
	
	final Vector3f upVec = new Vector3f(0.0f, 1.0f, 0.0f);

	public GameBoard()
	{		
		ClearStatusMsg();
		ClearActionMsg();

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
			gl.glPushMatrix();
			{
				gl.glLoadMatrixf(matrix, 0);
				try
				{
					float[] fPrm = new float[16];
					gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, fPrm, 0);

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
			gsvrClient.boardsAvailable = 0;
			
			ShowOnlineIcon(0);
			
			GameSelection.opponent = Opponent.Network;
			GameSelection.yourName = "";
			GameSelection.useSphericalCoins = useSphericalCoins;
			
			networkPlay = true;
			slowMotion = false;
			tc = 1.0f;
			
			ResetGame(true, true);
			
			StrikerCoin.InitStatics(networkPlay, useSphericalCoins);
			CarromCoin.InitStatics(networkPlay, useSphericalCoins);
			CrokCoin.InitStatics(networkPlay, useSphericalCoins);
			PoolBall.InitStatics(networkPlay);
			
			e = 0.9f;
	        eCush = 0.7f;
	        CalculateCollisionCoefs();
		}
	}
	
	public void ElasticShotsMsg()
	{		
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
		
		nNumPlayers = nPlayers;	// Number of players...
		
		initOptimumView(0);
		
		// initialize player names...
		InitPlayerNames();
		
		nNumTeams = (nPlayers % 3) == 0 ? 3 : 2;
		
		return true;
	}

	protected boolean CreateBoardTextures()
	{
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
		selfPlayer = isSelfPlayer();
	}
	
	void CloseServerClient()
	{	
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
				float fTilt = fCueTilt - (int)(deltaY * 10.0f);
				fTilt = Math.max(0.0f, Math.min(80.0f, fTilt));
				setCueTiltF(fTilt, true);

				renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
			} else if (displayMode == DisplayMode.CUESPIN) {
				// cueTipAB holds the horizontal offset in the high byte
				// and the vertical offset in the low byte...
				float deltaY = event.getRawY();
				int i = (cueTipAB & 0xff) - (int)(deltaY * 30.0f); 
				i = Math.max(26, Math.min(230, i)); 

				float deltaX = event.getRawX();
				int j = (cueTipAB >> 8) + (int)(deltaX * 30.0f); 
				j = Math.max(26, Math.min(230, j)); 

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
						renderer.fCameraRotYIncr += deltaX * abs_deltaX
								* (abs_deltaX <= 0.5f ? 15.0f : 25.0f);
					} else {
						deltaY = deltaY * 10.0f;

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

		if (initOpeningShotAngle > 360.0f)
		{
			initOpeningShotAngle -= 360.0f;
		}

		if (initOpeningShotAngle < 0.0f)
		{
			initOpeningShotAngle = 360.0f - initOpeningShotAngle;
		}
		
		netSyncOpeningShot = true;
		ArrangeForOpeningShot();
		
		return consumed;

	}
	
	protected void SetNormalDisplayMode() {
		displayMode = DisplayMode.SHOOTONLY;
	}
	
	protected boolean HandleShootKeyCode(int keyCode) {
		boolean keyHandled = true;
		
		switch(keyCode) {
		case	KeyEvent.KEYCODE_I:		//Fallthrough
		case	KeyEvent.KEYCODE_L:		
			displayMode = DisplayMode.SHOOTONLY;
			break;
		case	KeyEvent.KEYCODE_PERIOD:
			if(bStroke) {
				displayMode = DisplayMode.SHOOTONLY;
				autoPlayPointCount = 0;
				dpadState = DPADState.eUnknown;
				nPickedCoin = GetStrikerIndex();
				SetState(GameState.eBeginStroke);
			} else {
				keyHandled = false;
			}
			break;
		default:
			break;
		}
		
		return keyHandled;
	}
	
	public boolean HandleKeyDown(int keyCode, KeyEvent event, Vector2fFactory factoryV2F) {
		
		boolean keyHandled = false;
		
		if(State != GameState.ePositionStriker && State != GameState.eShootStriker) {
				keyHandled = false;
		} else {
			keyHandled = true;
			boolean updateServer = false;

			switch(keyCode) {
			case	KeyEvent.KEYCODE_DPAD_CENTER:		//Shoot using Trackball
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					
					switch(dpadState) {
					case eUnknown:
						if(State == GameState.ePositionStriker) {
							
							nPickedCoin = GetStrikerIndex();
							dpadState = DPADState.ePositionStriker;
							
						} else {
							keyHandled = false;
						}
						break;
					case ePositionStriker:
						autoPlayPointCount = 0;
						
						nPickedCoin = GetStrikerIndex(); 
						
						if(aCoins[nPickedCoin].eActive == Coin.Status.Active) {
							bStroke = true;
							
							SetState(GameState.eShootStriker);		// Allow stroking but do not begin stroke....
							dpadState = DPADState.eShootStriker;
	
							ballRepositioned = true;
						} else {
							keyHandled = false;
						}
						break;
					case eShootStriker:
						autoPlayPointCount = 0;
						dpadState = DPADState.eUnknown;
						nPickedCoin = GetStrikerIndex();
						SetState(GameState.eBeginStroke);
						break;
					default:
						keyHandled = false;
					}
				} else {
					keyHandled = true;
				}
				break;
			case	KeyEvent.KEYCODE_BACK:			//Exit game
				if(event.getAction() != KeyEvent.ACTION_DOWN) {
					keyHandled = true;
				} else {
					if(!HandleBackKey()) {
						boardExited = true;
						keyHandled = false;	// since we have returned to lobby...
					}
				}
				break;
			case	KeyEvent.KEYCODE_DPAD_UP:			//move up
			case	KeyEvent.KEYCODE_DPAD_DOWN:			//move down	
				
				if(displayMode == DisplayMode.CUETILT) {
					float step = 2f * (event.getRepeatCount() + 1);

					float newTilt = fCueTilt + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? step : -step);
					newTilt = Math.max(0, Math.min(80, newTilt));
					setCueTiltF(newTilt, true); 
					
					renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
				} else if(displayMode == DisplayMode.CUESPIN) {
					int step = 8 * (event.getRepeatCount() + 1);

					int newB = (cueTipAB & 0xff) + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? step : -step);
					newB = Math.max(26, Math.min(230, newB));
					setCueTipImpactOffset(cueTipAB >> 8, newB, false); 
					renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
					
				} else if(dpadState == DPADState.eShootStriker) {
					
					float step = 5 * (event.getRepeatCount() + 1); 
					if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						step = -step;
					}
					
					bStroke = true;
					
					if(step < 0 && (cueTipOffset + step) < 0) {
						cueTipOffset = 0;
					} else if(step > 0 && (cueTipOffset + step) > maxCueTipOffset) {
						cueTipOffset = maxCueTipOffset;
					} else {
						cueTipOffset += step;
					}
				} else if(dpadState == DPADState.ePositionStriker) {
					keyHandled = HandleKeyPadPositioning(keyCode, event);
				} else {
					keyHandled = false;
				}
				break;
			case	KeyEvent.KEYCODE_DPAD_LEFT:			//move cueTipAngle to the left	
			case	KeyEvent.KEYCODE_DPAD_RIGHT:		//move cueTipAngle to the right
				
				if(displayMode == DisplayMode.CUESPIN) {
					int step = 8 * (event.getRepeatCount() + 1);
					//Increase or decrease A for RIGHT and LEFT arrow keys
					int newA = (cueTipAB >> 8) + (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? step : -step);
					newA = Math.max(26, Math.min(230, newA));
					
					setCueTipImpactOffset(newA, cueTipAB & 0xff, true);
					renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
					
					
				} else if(dpadState == DPADState.ePositionStriker) {
					keyHandled = HandleKeyPadPositioning(keyCode, event);
					if(keyHandled) {
						updateServer = true;
					}
				} else if(dpadState == DPADState.eShootStriker) {
					float ang = 0.5f * (event.getRepeatCount() + 1);
					bStroke = true;
					ang *= keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1;
					renderer.fCameraRotYIncr += ang;
					updateServer = true;
				} else {
					keyHandled = false;
				}
				
				if(updateServer && networkPlay && gsvrClient != null && gsvrClient.okToSendRequest()) {
					gsvrClient.PositionAndShootStriker(aCoins[nPickedCoin].pos.x, 
							aCoins[nPickedCoin].pos.y,
							strokePt.x - aCoins[nPickedCoin].pos.x,
							strokePt.y - aCoins[nPickedCoin].pos.y, 
							initOpeningShotAngle, 
							(bStroke ? 1f : 0f), getCueSpinAndTilt(),
							GetCalledObjects(),
							false);
				}
				break;
			case	KeyEvent.KEYCODE_I:			//i: cue spin
			case	KeyEvent.KEYCODE_L:			//l: cue tilt
			case	KeyEvent.KEYCODE_PERIOD:	//period: shoot
				if(event.getAction() == KeyEvent.ACTION_DOWN && State == GameState.eShootStriker) {
					keyHandled = HandleShootKeyCode(keyCode);
				} else {
					keyHandled = false;
				}
				renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
				break;
			case	KeyEvent.KEYCODE_Y:		//rearrange
				keyHandled = HandleKeyCodeRearrange();
				break;
			case	KeyEvent.KEYCODE_AT:
				keyHandled = false;		break;

			default:	//No matching key handled here...
				keyHandled = false;
			}
		}
		return keyHandled;
	}
	
	boolean HandleTrackBallPositioning(MotionEvent event, int pickedCoin) {

		 //move the striker along the base line
		 float rawX = event.getRawX();
		 
		 Vector2f v=arrPlayers[nCurPlayer].StrikerPt1.sub(arrPlayers[nCurPlayer].StrikerPt2);
		 v.Normalize();
		 float xabs = Math.abs(rawX);
		 rawX = rawX * xabs * (xabs<=0.5f?15:25);
		 v.mulInPlace(rawX);
		 
		 aCoins[pickedCoin].pos.addInPlace(v);

		 if(rawX<0){
			 //Striker position must not exceed Pt2
			 if(aCoins[pickedCoin].pos.sub(arrPlayers[nCurPlayer].StrikerPt1).Length2() > arrPlayers[nCurPlayer].StrikerPt2.sub(arrPlayers[nCurPlayer].StrikerPt1).Length2()){
			    aCoins[pickedCoin].pos.CopyOf(arrPlayers[nCurPlayer].StrikerPt2);
			 }
		 }else{
			//Striker position must not exceed Pt1
			 if(aCoins[pickedCoin].pos.sub(arrPlayers[nCurPlayer].StrikerPt2).Length2() > arrPlayers[nCurPlayer].StrikerPt1.sub(arrPlayers[nCurPlayer].StrikerPt2).Length2()){
				 aCoins[pickedCoin].pos.CopyOf(arrPlayers[nCurPlayer].StrikerPt1);
			 }
		 }
		 
		 aCoins[pickedCoin].pos = GetBaseLinePosition(aCoins[pickedCoin].pos);
		 aCoins[pickedCoin].eActive = IsStrikerPosValid()?Coin.Status.Active:Coin.Status.RePosition;
		 
		 return true;
	}
	
	boolean HUDHitTest(float x, float y, boolean touchReleased) {
		
		if(!touchReleased) {
			touchedHUD = null;
		} else if(touchedHUD == null) {
			return false;
		}
		
		boolean ret = false;
		
		// Collect the HUDs currently displayed, brightness first
		
		boolean showChatIcon = false;
		if(networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null &&
				(Settings.eOnlineChat == Settings.OnlineChat.All || 
				 (GameSelection.joinPvt && Settings.eOnlineChat == Settings.OnlineChat.Private))) {
			showChatIcon = true;
		}
		
		int k=0;

		hudArray[k++] = brightnessBtn;
		hudArray[k++] = birdsEyeViewBtn;
		if(showChatIcon) hudArray[k++] = chatIcon;
		if(onlineIconDisplayed) hudArray[k++] = onlineIconBtn;
		if(birdsEyeView && (State == GameState.eShootStriker)) hudArray[k++] = aimingBar;
		if(Settings.showZoomButton) hudArray[k++] = zoomInBtn;
		if(displayMode != DisplayMode.SHOOTONLY && displayMode != DisplayMode.NONE) hudArray[k++] = cueSpinBtn;
		if(displayMode != DisplayMode.SHOOTONLY && displayMode != DisplayMode.NONE) hudArray[k++] = cueTiltBtn;
		if(displayMode != DisplayMode.NONE) hudArray[k++] = shootBtn;
		
		if(displayShowMotionButton) {
			hudArray[k++] = slowMotionBtn;
		}
		
		isHUDHighlighted = false;

		if(!touchReleased) {
			for(int i=0;i<k;i++) {
				HUDObject hud = hudArray[i];

				if(hud != null && HUDHitTest(hud, x, y)) {
					
					touchedHUD = hud;

					if(touchedHUD != aimingBar) {
						float hw = 28 * renderer.fContentScaleFactor;
						highlightedHUD.SetPosBottomUp(hud.xpos - hw, hud.ypos - hw, hud.width + 2 * hw, hud.height + 2 * hw);
						isHUDHighlighted = true;
					}

					ret = true;
					break;
				}
			}
		} else {
			if(touchedHUD != null) {
				if(HUDHitTest(touchedHUD, x, y)) {
					if(touchedHUD == birdsEyeViewBtn) {
						renderer.AddUserCommand(UserCommandType.ToggleBirdsEyeView);
					} else if(touchedHUD == brightnessBtn) {
						Settings.RotateAmbLight();
					} else if(touchedHUD == cueTiltBtn) {
						HandleShootKeyCode(KeyEvent.KEYCODE_L);
					} else if(touchedHUD == cueSpinBtn) {
						HandleShootKeyCode(KeyEvent.KEYCODE_I);
					} else if(touchedHUD == shootBtn) {
						HandleShootKeyCode(KeyEvent.KEYCODE_PERIOD);
					} else if(touchedHUD == onlineIconBtn) {
						renderer.AddUserCommand(UserCommandType.ShowJoinNetworkAlert);
						
					} else if(touchedHUD == chatIcon) {
						renderer.AddUserCommand(UserCommandType.OpenChatWindow);
						
						
					} else if(touchedHUD == zoomInBtn) {
						isZooming = !isZooming;
					} else if(touchedHUD == slowMotionBtn) {
						renderer.AddUserCommand(UserCommandType.ToggleSlowMotion);
					}
				}
				ret = true;
			}
		}

		return ret;
	}
	
	void TestHUDHighlight(float x, float y) {
		
		isHUDHighlighted = false;
		if(touchedHUD != null && touchedHUD != aimingBar) {
			if(HUDHitTest(touchedHUD, x, y)) {
				isHUDHighlighted = true;
			}
		}
	}
	
	boolean HUDHitTest(HUDObject hud, float x, float y) {
		return (x > hud.xpos && x < (hud.xpos + hud.width) && 
				y < (renderer.clientHeight - hud.ypos) && y > (renderer.clientHeight - hud.ypos - hud.height) );
	}
	
	void InitHUDs() {
		float defBtnScale = 32;
		float sc = renderer.fContentScaleFactor;
		
		defBtnScale *= sc;
		
		// With the zoom button shown, it takes the first slot and the others shift right
		if(Settings.showZoomButton) {
			zoomInBtn.SetPosBottomUp(0, 0, defBtnScale, defBtnScale);
			zoomInBtnSel.SetPosBottomUp(0, 0, defBtnScale, defBtnScale);
			brightnessBtn.SetPosBottomUp(37*sc, 0, defBtnScale, defBtnScale);
			birdsEyeViewBtn.SetPosBottomUp(74*sc, 0, defBtnScale, defBtnScale);
			birdsEyeViewBtnSel.SetPosBottomUp(74*sc, 0, defBtnScale, defBtnScale);
		} else {
			brightnessBtn.SetPosBottomUp(0, 0, defBtnScale, defBtnScale);
			birdsEyeViewBtn.SetPosBottomUp(37*sc, 0, defBtnScale, defBtnScale);
			birdsEyeViewBtnSel.SetPosBottomUp(37*sc, 0, defBtnScale, defBtnScale);
		}
		
		shootBtn.SetPosBottomUp(renderer.clientWidth - 40*sc, 0, 40*sc, 60*sc);

		cueSpinBtn.SetPosBottomUp(shootBtn.xpos - defBtnScale-5*sc, 0, defBtnScale, defBtnScale);
		cueSpinBtnSel.SetPosBottomUp(shootBtn.xpos - defBtnScale-5*sc, 0, defBtnScale, defBtnScale);
		
		cueTiltBtn.SetPosBottomUp(cueSpinBtn.xpos - defBtnScale-5*sc, 0, defBtnScale, defBtnScale);
		cueTiltBtnSel.SetPosBottomUp(cueSpinBtn.xpos - defBtnScale-5*sc, 0, defBtnScale, defBtnScale);
		
		onlineIconBtn.SetPosBottomUp(0, 48*sc, defBtnScale, defBtnScale);

		aimingBar.SetPosBottomUp((renderer.clientWidth - 128*sc)/2, renderer.clientWidth>renderer.clientHeight?0:64*sc, 128*sc, 32*sc);

		slowMotionBtn.SetPosBottomUp(renderer.clientWidth - defBtnScale, renderer.clientHeight - defBtnScale, defBtnScale, defBtnScale);
		slowMotionBtnSel.SetPosBottomUp(renderer.clientWidth - defBtnScale, renderer.clientHeight - defBtnScale, defBtnScale, defBtnScale);
		
		zoomInBtn.SetTexCoordsTopDown(0.00f, 0.125f, 0.25f, 0.125f);
		zoomInBtnSel.SetTexCoordsTopDown(0.25f, 0.125f, 0.25f, 0.125f);
		menuBtn.SetTexCoordsTopDown(0.25f, 0.50f, 0.3125f, 0.125f);
		brightnessBtn.SetTexCoordsTopDown(0.50f, 0.75f, 0.25f, 0.125f);
		birdsEyeViewBtn.SetTexCoordsTopDown(0.00f, 0.625f, 0.25f, 0.125f);
		birdsEyeViewBtnSel.SetTexCoordsTopDown(0.25f, 0.625f, 0.25f, 0.125f);
		shootBtn.SetTexCoordsTopDown(146f/256, 128f/256, 80f/256, 60f/256);
		cueSpinBtn.SetTexCoordsTopDown(0.25f, 0.75f, 0.25f, 0.125f);
		cueSpinBtnSel.SetTexCoordsTopDown(0.25f, 0.875f, 0.25f, 0.125f);
		cueTiltBtn.SetTexCoordsTopDown(0f, 0.75f, 0.25f, 0.125f);
		cueTiltBtnSel.SetTexCoordsTopDown(0f, 0.875f, 0.25f, 0.125f);
		onlineIconBtn.SetTexCoordsTopDown(0.75f, 0.75f, 0.25f, 0.125f);
		aimingBar.SetTexCoordsTopDown(0f, 0.38f, 1f, 0.115f);
		slowMotionBtn.SetTexCoordsTopDown(0.75f, 0.25f, 0.25f, 0.125f);
		slowMotionBtnSel.SetTexCoordsTopDown(0.50f, 0.25f, 0.25f, 0.125f);
		
		highlightedHUD.SetTexCoordsTopDown((float)6 / 256, (float)67/256, (float)52 / 256, (float)26/256);
		
		ByteBuffer b = ByteBuffer.allocateDirect(4*2*80);
		b.order(ByteOrder.nativeOrder());
		vertsHUDBuf = b.asFloatBuffer();

		b = ByteBuffer.allocateDirect(4*2*80);
		b.order(ByteOrder.nativeOrder());
		texCoordsHUDBuf = b.asFloatBuffer();

		b = ByteBuffer.allocateDirect(2*160);
		b.order(ByteOrder.nativeOrder());
		facesHUDBuf = b.asShortBuffer();
	}

	boolean ShootButtonWasTouched() {
		return touchedHUD == shootBtn;
	}
	
	boolean AimingBarWasTouched() {
		return touchedHUD == aimingBar;
	}

	boolean HandleKeyPadPositioning(int keyCode, KeyEvent event)
	{
		boolean bRet = false;

		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			bStroke = false;

			///--- Step grows with the key repeat count
			Vector2f offset = arrPlayers[nCurPlayer].StrikerPt1.sub(arrPlayers[nCurPlayer].StrikerPt2);
			offset.Normalize();
			float fMultScaler = 2.0f + event.getRepeatCount() * 3.0f;
			offset.mulInPlace(fMultScaler);

			if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				aCoins[nPickedCoin].pos.subInPlace(offset);

				if(aCoins[nPickedCoin].pos.sub(arrPlayers[nCurPlayer].StrikerPt1).Length2() > arrPlayers[nCurPlayer].StrikerPt2.sub(arrPlayers[nCurPlayer].StrikerPt1).Length2())
				{
					aCoins[nPickedCoin].pos.CopyOf(arrPlayers[nCurPlayer].StrikerPt2);
				}
			}
			else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				aCoins[nPickedCoin].pos.addInPlace(offset);

				if(aCoins[nPickedCoin].pos.sub(arrPlayers[nCurPlayer].StrikerPt2).Length2() > arrPlayers[nCurPlayer].StrikerPt1.sub(arrPlayers[nCurPlayer].StrikerPt2).Length2())
				{
					aCoins[nPickedCoin].pos.CopyOf(arrPlayers[nCurPlayer].StrikerPt1);
				}
			}

			aCoins[nPickedCoin].pos = GetBaseLinePosition(aCoins[nPickedCoin].pos);
			aCoins[nPickedCoin].eActive = (IsStrikerPosValid()) ? Coin.Status.Active : Coin.Status.RePosition;

			bRet = true;
		}

		return bRet;
	}

	void RevertCueToReposition()
	{
		bStroke = false;

		if(nPickedCoin >= 0)
		{
			aCoins[nPickedCoin].eActive = Coin.Status.RePosition;
			nPickedCoin = -1;
			dpadState = DPADState.ePositionStriker;
			SetState(GameState.ePositionStriker);
		}
	}

	boolean HandleBackKey()
	{
		boolean bRet = false;

		if(State == GameState.eShootStriker)
		{
			renderer.AddUserCommand(UserCommandType.RevertToReposition);
			bRet = true;
		}

		return bRet;
	}

	boolean HandleCommand(int cmdID)
	{
		boolean bRet = true;

		switch(cmdID)
		{
			case R.id.menuSetPosition:
				SetState(GameState.ePositionStriker);
				//---- Set the Striker position to move again
				aCoins[0].eActive = Coin.Status.RePosition;
				break;

			case R.id.menuSetSMPosition:
				if(!bSMReplay)
				{
					bSMReplay = true;
					ReplayExitState = State;
					CopyCoinArray(aCoins, aCoinsCopy, MAXCOINS);
					CopyCoinArray(aCoinsHistorical, aCoins, MAXCOINS);
					strokePt = strokePtHistorical;
					nPickedCoin = nPickedCoinHistorical;
					bStroke = true;
					SetState(GameState.eReplayMode);
					dwLastTick = SystemClock.elapsedRealtime();
				}
				break;

			default:
				bRet = false;
		}

		return bRet;
	}

	void SetState(GameState state)
	{
		State = state;

		switch(State)
		{
			case eReplayMode:
				break;

			case ePositionStriker:
				if(!Settings.hidePrompts && !arrPlayers[nCurPlayer].bComputer)
				{
					SetStatusMsg("Position Striker", 0, true);
				}
				break;

			case eShootStriker:
				if(!Settings.hidePrompts && !arrPlayers[nCurPlayer].bComputer)
				{
					SetStatusMsg("당구채나 건반을 다치거나 끌기하십시오.", 0, true);
				}
				break;

			case ePositionCoin:
				if((nReposCnt == 1) && (aReposCoins[0] == 1))
				{
					SetActionMsg("Return queen to board", 0);
				}
				else
				{
					SetActionMsg("Return carrom men to board", 0);
				}
				break;

			default:
				ClearActionMsg();
				break;
		}

		ShowHideShootBtn();
	}

	void SetStatusMsg(String sMsg, int crMsg)
	{
		SetStatusMsg(sMsg, crMsg, false);
	}

	void SetStatusMsg(String sMsg, int crMsg, boolean veryBrief)
	{
		sStatusMsg = sMsg;
		crStatusMsg = crMsg;

		Message msg = Message.obtain();

		if(msg != null)
		{
			try
			{
				// msg.what values are message ids understood by alertHandler
				msg.what = (veryBrief) ? 3 : 2;
				msg.obj = sMsg;
				msg.arg1 = crMsg;
				msg.setTarget(alertHandler);
				msg.sendToTarget();
			}
			catch(Exception e)
			{
			}
		}
	}

	void SetActionMsg(String sMsg, int crMsg)	{sActionMsg = sMsg;}
	void ClearStatusMsg()
	{
		sStatusMsg = "";
	}

	void ClearActionMsg()
	{
		sActionMsg = "";
	}

	//Game Mechanics
	boolean ResetGame(boolean bClearPoints, boolean switchPlayer)
	{
		if(switchPlayer)
		{
			if(bClearPoints)
			{
				nOpeningPlayer = -1;
				teamsSwapped = false;
			}
			else
			{
				nOpeningPlayer++;

				if(nOpeningPlayer >= nNumPlayers)
				{
					nOpeningPlayer = 0;
				}

				teamsSwapped = ((nOpeningPlayer & 1) == 0);
			}
		}

		nCurPlayer = nOpeningPlayer;

		bOpeningShot	= true;
		bSMReplay	= false; 	// currently doing slow motion replay of striker position
		bStroke		= false; 	///have we come to Stroke state during this frame ?
		nMarshalCnt	= 0;
		nPickedCoin	= -1;
		nPickedCoinHistorical = -1;
		nCoinsPocketed = 0;
		dwSlowMotionFPS = 2;
		dwNormalFPS = 60;
		dwCurrentFPS = dwNormalFPS;
		slowMotion = false;
		autoPlayPointCount = 0;

		setCueTiltF(9.0f, true);
		setCueTipImpactOffset(128, 128, true);
		UpdateShotClock(-1, false);
		ShowBirdsEyeViewBtn(false);

		for(int i = 0; i < 3; i++)
		{
			arrTeams[i].Reset(bClearPoints);
		}

		///-- Create the First Board
		return InitializePlayers();
	}

	void DisplayPlayingInstructions()
	{
		int msgID = (Settings.elasticShots) ? 7 : 8;
		alertHandler.sendEmptyMessage(msgID);
	}

	void ShowOnlineIcon(int val)
	{
		if((onlineIconDisplayed && val == 0) || (!onlineIconDisplayed && val > 0))
		{
			onlineIconDisplayed = !onlineIconDisplayed;
			Message msg = Message.obtain();

			if(msg != null)
			{
				try
				{
					if(val > 0 && !onlineToastDisplayed)
					{
						onlineToastDisplayed = true;
						PlaySound(IPoolManager.ONLINE_SOUND, 100);
						msg.arg1 = 1;
					}

					msg.what = 9;
					msg.obj = val;
					msg.setTarget(alertHandler);
					msg.sendToTarget();
				}
				catch(Exception e)
				{
				}
			}
		}
	}

	protected String GetCueSpinAndTiltText()
	{
		return null;
	}

	void DisplayCueSpinTilt()
	{
		if(State == GameState.eShootStriker)
		{
			String sMsg = GetCueSpinAndTiltText();

			if(sMsg != null)
			{
				Message msg = Message.obtain();

				if(msg != null)
				{
					try
					{
						msg.what = 14;
						msg.obj = sMsg;
						msg.setTarget(alertHandler);
						msg.sendToTarget();
					}
					catch(Exception e)
					{
					}
				}
			}
		}
	}

	void ShowMenu()
	{
	}

	void ShowJoinNetworkAlert()
	{
		Message msg = Message.obtain();

		if(msg != null)
		{
			try
			{
				msg.what = 20;
				msg.setTarget(alertHandler);
				msg.sendToTarget();
			}
			catch(Exception e)
			{
			}
		}
	}

	void ToggleToolsPnl()
	{
		Message msg = Message.obtain();

		if(msg != null)
		{
			try
			{
				msg.what = 13;
				msg.setTarget(alertHandler);
				msg.sendToTarget();
			}
			catch(Exception e)
			{
			}
		}
	}

	void OpenChatWindow()
	{
		if(gsvrClient != null)
		{
			gsvrClient.chatIconFlashCnt = gsvrClient.chatMsgCount;
		}

		Message msg = Message.obtain();

		if(msg != null)
		{
			try
			{
				msg.what = 17;
				msg.setTarget(alertHandler);
				msg.sendToTarget();
			}
			catch(Exception e)
			{
			}
		}
	}

	void ShowChatMessage(GameServerClient.ChatMsg chatMsg)
	{
		Message msg = Message.obtain();

		if(msg != null)
		{
			try
			{
				msg.what = 18;
				msg.obj = chatMsg;
				msg.setTarget(alertHandler);
				msg.sendToTarget();
			}
			catch(Exception e)
			{
			}
		}
	}

	void ShowBirdsEyeViewBtn(boolean show)
	{
		showBirdsEyeViewBtn = show;

		if(!show)
		{
			birdsEyeView = false;
		}

		Message msg = Message.obtain();

		if(msg != null)
		{
			try
			{
				msg.what = 16;
				msg.arg1 = (show) ? 1 : 0;
				msg.setTarget(alertHandler);
				msg.sendToTarget();
			}
			catch(Exception e)
			{
			}
		}
	}

	void ShowHideShootBtn()
	{
		boolean ok = (State == GameState.eShootStriker && !Settings.elasticShots);

		if(!ok)
		{
			displayMode = DisplayMode.NONE;
		}
		else
		{
			SetNormalDisplayMode();
		}

		boolean show = isSelfPlayer();

		ok = (ok && show);

		Message msg = Message.obtain();

		if(msg != null)
		{
			try
			{
				msg.what = 11;
				msg.arg1 = (ok) ? 1 : 0;
				String sMsg = GetCueSpinAndTiltText();

				if(sMsg != null)
				{
					msg.obj = sMsg;
				}

				msg.setTarget(alertHandler);
				msg.sendToTarget();
			}
			catch(Exception e)
			{
			}
		}

		ShowBirdsEyeViewBtn(show);
	}

	protected void SaveGameExtra(ByteBuffer bytebuf)
	{
	}

	protected void LoadGameExtra(ByteBuffer bybuf) throws Exception
	{
	}

	void SaveGame()
	{
		if(!networkPlay)
		{
			try
			{
				ByteBuffer bb = ByteBuffer.allocate(12000);

				int i, j;

				bb.putShort(fileSaveVer);
				bb.putInt(GameSelection.opponent.ordinal());
				bb.putInt((useSphericalCoins) ? 1 : 0);

				bb.putInt(State.ordinal());
				bb.putInt((bOpeningShot) ? 1 : 0);
				bb.putInt((teamsSwapped) ? 1 : 0);
				bb.putFloat(initOpeningShotAngle);
				bb.putFloat(angleStartX);
				bb.putInt(nNumBreakShots);
				bb.putInt(boardOverType);
				bb.putInt(eQueenStatus.ordinal());

				bb.putInt(GetStrikerIndex());
				bb.putInt(nCoinsPocketed);
				bb.putInt(nReposCnt);
				bb.putInt(nReposIdx);
				bb.putInt((selfPlayer) ? 1 : 0);
				bb.putInt(nPrevPlayer);
				bb.putInt(nOpeningPlayer);
				bb.putInt(nCurPlayer);
				bb.putInt(nNumTeams);
				bb.putInt(nNumPlayers);
				bb.putInt(dpadState.ordinal());
				bb.putInt(nMarshalCnt);
				bb.putInt(exitState.ordinal());
				bb.putFloat(reposIndRot);
				bb.putInt(ballInHand);
				bb.putInt(wallCollBits);
				bb.putInt(firstCollIdx);
				bb.putInt(nPickedCoin);

				SaveGameExtra(bb);

				for(i = 0; i < 24; i++)
				{
					bb.putInt(aPocketedOrder[i]);
					bb.putInt(aReposCoins[i]);
					bb.putInt(arrMI[i].idx);
					bb.putFloat(arrMI[i].posDest.x);
					bb.putFloat(arrMI[i].posDest.y);

					if(arrMI[i].exitCoinStatus == null)
					{
						bb.putInt(-1);
					}
					else
					{
						bb.putInt(arrMI[i].exitCoinStatus.ordinal());
					}
				}

				for(i = 0; i < nNumPlayers; i++)
				{
					bb.putInt((arrPlayers[i].bComputer) ? 1 : 0);
					bb.putInt(arrPlayers[i].nCoinCnt);
					bb.putInt(arrPlayers[i].nCoinIdx);
					bb.putInt(arrPlayers[i].nTeamIdx);
					bb.putFloat(arrPlayers[i].StrikerPt1.x);
					bb.putFloat(arrPlayers[i].StrikerPt1.y);
					bb.putFloat(arrPlayers[i].StrikerPt2.x);
					bb.putFloat(arrPlayers[i].StrikerPt2.y);
					bb.putFloat(arrPlayers[i].CoinRackIncr.x);
					bb.putFloat(arrPlayers[i].CoinRackIncr.y);
					bb.putFloat(arrPlayers[i].CoinRackPos.x);
					bb.putFloat(arrPlayers[i].CoinRackPos.y);
					bb.putInt(arrPlayers[i].nSkillLevel);

					for(j = 0; j < 24; j++)
					{
						bb.putInt(arrPlayers[i].nCoinsArray[j]);
					}
				}

				for(i = 0; i < nNumTeams; i++)
				{
					bb.putInt(arrTeams[i].nTotalPoints);
					bb.putInt(arrTeams[i].nCurPoints);
					bb.putInt(arrTeams[i].foulCount);
					bb.putInt(arrTeams[i].inGameCash);
					bb.putInt(arrTeams[i].nCoinCnt);

					if(arrTeams[i].eQueenPocketed == null)
					{
						bb.putInt(-1);
					}
					else
					{
						bb.putInt(arrTeams[i].eQueenPocketed.ordinal());
					}

					bb.putInt((arrTeams[i].bOwnCoinPocketed) ? 1 : 0);
					bb.putInt(arrTeams[i].framesWon);
					bb.putFloat(arrTeams[i].CoinRackIncr.x);
					bb.putFloat(arrTeams[i].CoinRackIncr.y);
					bb.putFloat(arrTeams[i].CoinRackPos.x);
					bb.putFloat(arrTeams[i].CoinRackPos.y);

					for(j = 0; j < 24; j++)
					{
						bb.putInt(arrTeams[i].nCoinsArray[j]);
					}
				}

				for(i = 0; i < MAXCOINS; i++)
				{
					bb.putFloat(aCoins[i].pos.x);
					bb.putFloat(aCoins[i].pos.y);
					bb.putFloat(aCoins[i].vel.x);
					bb.putFloat(aCoins[i].vel.y);
					bb.putFloat(aCoins[i].angVel.x);
					bb.putFloat(aCoins[i].angVel.y);
					bb.putFloat(aCoins[i].angVel.z);
					bb.putFloat(aCoins[i].lastContactVel.x);
					bb.putFloat(aCoins[i].lastContactVel.y);
					bb.putFloat(aCoins[i].lastContactVel.z);
					bb.putFloat(aCoins[i].tframeRemain);
					bb.putInt((aCoins[i].isMoving) ? 1 : 0);
					bb.putInt((aCoins[i].isSlipping) ? 1 : 0);
					bb.putInt((aCoins[i].impact) ? 1 : 0);
					bb.putInt(aCoins[i].eActive.ordinal());
					bb.putFloat(aCoins[i].curBaseY);

					for(j = 0; j < 16; j++)
					{
						bb.putFloat(aCoins[i].curRotMatrix[j]);
						bb.putInt(aCoins[i].curRotMatrixX[j]);
					}
				}

				int nCnt = bb.position();
				bb.clear();

				String sLastSaveFile = String.format("%s_%s_last.sav", this.getClass().getSimpleName(), GameSelection.opponent.name());
				FileOutputStream fop = context.openFileOutput(sLastSaveFile, Context.MODE_PRIVATE);
				byte barr[] = new byte[nCnt];
				bb.get(barr, 0, nCnt);
				fop.write(barr);
				fop.close();
			}
			catch(Exception ex)
			{
			}
		}
	}

  protected boolean ResumeGame() {
    boolean bRet = false;

    try {
      String fname = String.format("%s_%s_last.sav",
            this.getClass().getSimpleName(), GameSelection.opponent.name());

      // Open the file, start extracting information
      FileInputStream fis = context.openFileInput(fname);

      // The file should be pretty small, so read it all in
      byte[] bytes = new byte[12000];
      fis.read(bytes);
      fis.close();
      ByteBuffer bb = ByteBuffer.wrap(bytes);

      // Read the various bits
      if (fileSaveVer == bb.getShort()) {
        GameSelection.opponent = GameSelection.Opponent.values()[bb.getInt()];
        useSphericalCoins = 1 == bb.getInt();
        State = GameState.values()[bb.getInt()];
        bOpeningShot = 1 == bb.getInt();
        teamsSwapped = 1 == bb.getInt();
        initOpeningShotAngle = bb.getFloat();
        angleStartX = bb.getFloat();
        nNumBreakShots = bb.getInt();
        boardOverType = bb.getInt();
        eQueenStatus = QueenStatus.values()[bb.getInt()];
        SetStrikerIndex( bb.getInt() );
        nCoinsPocketed = bb.getInt();
        nReposCnt = bb.getInt();
        nReposIdx = bb.getInt();
        selfPlayer = 1 == bb.getInt();
        nPrevPlayer = bb.getInt();
        nOpeningPlayer = bb.getInt();
        nCurPlayer = bb.getInt();
        nNumTeams = bb.getInt();
        nNumPlayers = bb.getInt();
        dpadState = DPADState.values()[bb.getInt()];
        nMarshalCnt = bb.getInt();
        exitState = GameState.values()[bb.getInt()];
        reposIndRot = bb.getFloat();
        ballInHand = bb.getInt();
        wallCollBits = bb.getInt();
        firstCollIdx = bb.getInt();
        nPickedCoin = bb.getInt();

        // Let the derived game load its own extras
        LoadGameExtra(bb);

        // Load Pocketed coin order, repositioned and marshaled coins
        int nVal;
        for (int i = 0; i < 24; i++) {
          aPocketedOrder[i] = nVal = bb.getInt();
          aReposCoins[i] = nVal = bb.getInt();
          arrMI[i].idx = bb.getInt();
          arrMI[i].posDest.x = bb.getFloat();
          arrMI[i].posDest.y = bb.getFloat();
          nVal = bb.getInt();
          arrMI[i].exitCoinStatus = nVal < 0 ? null : Coin.Status.values()[nVal];
        }

        // Load each player's current statistics
        for (int i = 0; i < nNumPlayers; i++) {
          arrPlayers[i].bComputer = 1 == bb.getInt();
          arrPlayers[i].nCoinCnt = bb.getInt();
          arrPlayers[i].nCoinIdx = bb.getInt();
          arrPlayers[i].nTeamIdx = bb.getInt();
          arrPlayers[i].StrikerPt1.x = bb.getFloat();
          arrPlayers[i].StrikerPt1.y = bb.getFloat();
          arrPlayers[i].StrikerPt2.x = bb.getFloat();
          arrPlayers[i].StrikerPt2.y = bb.getFloat();
          arrPlayers[i].CoinRackIncr.x = bb.getFloat();
          arrPlayers[i].CoinRackIncr.y = bb.getFloat();
          arrPlayers[i].CoinRackPos.x = bb.getFloat();
          arrPlayers[i].CoinRackPos.y = bb.getFloat();
          arrPlayers[i].nSkillLevel = bb.getInt();

          for (int nc = 0; nc < 24; nc++) {
            arrPlayers[i].nCoinsArray[nc] = bb.getInt();
          }
        }

        // Load each team's current statistics
        for (int i = 0; i < nNumTeams; i++) {
          arrTeams[i].nTotalPoints = bb.getInt();
          arrTeams[i].nCurPoints = bb.getInt();
          arrTeams[i].foulCount = bb.getInt();
          arrTeams[i].inGameCash = bb.getInt();
          arrTeams[i].nCoinCnt = bb.getInt();
          nVal = bb.getInt();
          arrTeams[i].eQueenPocketed = nVal < 0 ? null : QUEEN_STATUS.values()[nVal];
          arrTeams[i].bOwnCoinPocketed = 1 == bb.getInt();
          arrTeams[i].framesWon = bb.getInt();
          arrTeams[i].CoinRackIncr.x = bb.getFloat();
          arrTeams[i].CoinRackIncr.y = bb.getFloat();
          arrTeams[i].CoinRackPos.x = bb.getFloat();
          arrTeams[i].CoinRackPos.y = bb.getFloat();
          for (int nc = 0; nc < 24; nc++) {
            arrTeams[i].nCoinsArray[nc] = bb.getInt();
          }
        }

        // Load positions of all the coins
        for (int i = 0; i < MAXCOINS; i++) {
          aCoins[i].pos.x = bb.getFloat();
          aCoins[i].pos.y = bb.getFloat();
          aCoins[i].vel.x = bb.getFloat();
          aCoins[i].vel.y = bb.getFloat();
          aCoins[i].angVel.x = bb.getFloat();
          aCoins[i].angVel.y = bb.getFloat();
          aCoins[i].angVel.z = bb.getFloat();
          aCoins[i].lastContactVel.x = bb.getFloat();
          aCoins[i].lastContactVel.y = bb.getFloat();
          aCoins[i].lastContactVel.z = bb.getFloat();
          aCoins[i].tframeRemain = bb.getFloat();
          aCoins[i].isMoving = 1 == bb.getInt() ? true : false;
          aCoins[i].isSlipping = 1 == bb.getInt() ? true : false;
          aCoins[i].impact = 1 == bb.getInt() ? true : false;
          aCoins[i].eActive = Coin.Status.values()[bb.getInt()];
          aCoins[i].curBaseY = bb.getFloat();

          for (int nc = 0; nc < 16; nc++) {
            aCoins[i].curRotMatrix[nc] = bb.getFloat();
            aCoins[i].curRotMatrixX[nc] = bb.getInt();
          }
        }

        InitPlayerNames();
        UpdateScorePanel();

        // Standardize some of the states to proper states that will be done upon resumption
        if (State == GameState.eAutoPlayDoneComputing
            || State == GameState.eAutoPlayDoneMarshaling
            || State == GameState.eAutoPlayAnimateStroke) {
          State = GameState.eAutoPlayBegin;
          autoPlayPointCount = 0;
        } else if (State == GameState.eAwaitingUserInput) {
          State = GameState.eBoardOverResumed;
        }

        ShowHideShootBtn();
        ChooseDisplayView();
        bRet = true;
      }
    } catch (Exception ex1) {
      bRet = false;
    }

    return (bRet);
  }

  void AssignNextPlayer() {
    AssignNextPlayer(false);
  }

  boolean IsChatIconTapped( float x, float y ) {
    boolean showChatIcon = false;
    if( networkPlay && (Settings.eOnlineChat == Settings.OnlineChat.All || (GameSelection.joinPvt && Settings.eOnlineChat == Settings.OnlineChat.Private)) ) {
      showChatIcon = true;
    }
    
    return( showChatIcon?(x>=renderer.clientWidth-chatBtnW && x<renderer.clientWidth &&
                          y>=chatBtnY && y<(chatBtnY+chatBtnW)):false );
  }

  void RenderMainElements() {
    if (drawBoard)
      RenderBoard();
    if (drawBorder)
      RenderBorder(false);
    if (drawCoins)
      DrawCoins(false);
  }

  void Render3DOverlays(long ticks) {
  }

  void RenderOverlays(long ticks) {
    // Do the various coordinate calculations on the currently selected frame
    float sc = renderer.fContentScaleFactor, defBtnScale = 32 * sc;
    boolean showChatIcon = false;

    if( networkPlay && gsvrClient!=null && gsvrClient.virtualBoard!=null && (Settings.eOnlineChat == Settings.OnlineChat.All || (GameSelection.joinPvt && Settings.eOnlineChat == Settings.OnlineChat.Private)) ) {
      showChatIcon = true;
    }

    // Chatbubble icon
    if( showChatIcon ) {
      float y = (ScorePanelRight!=null?ScorePanelRight.getHeight():0) + 5 * sc;
      chatIcon.SetPosBottomUp(renderer.clientWidth-chatIcon.width, renderer.clientHeight-y-defBtnScale, defBtnScale, defBtnScale);
      float left = gsvrClient.chatMsgCount>gsvrClient.chatIconFlashCnt && ticks-dwLastOverlayTick>500 ? .7525f:.5025f;
      chatIcon.SetTexCoordsTopDown(left, .8775f, .245f, .12f);
    }

    // Various background overlay options in play
    float[] verts     = vertsHUD, texCoords = texCoordsHUD;
    int     idxVert   = 0;

    // Zoom options
    if( Settings.showZoomButton ) {
      for (int i = 0; i < 8; i++) {
        verts[idxVert+i]    = isZooming?zoomInBtnSel.verts[i]:zoomInBtn.verts[i];
        texCoords[idxVert+i]= isZooming?zoomInBtnSel.texCoords[i]:zoomInBtn.texCoords[i];
      }
      idxVert += 8;
    }

    // Brightness options
    for (int i = 0; i < 8; i++) {
      verts[idxVert+i]    = brightnessBtn.verts[i];
      texCoords[idxVert+i]= brightnessBtn.texCoords[i];
    }
    idxVert += 8;
    
    // Birds eye view
    if( showBirdsEyeViewBtn ) {
      for (int i = 0; i < 8; i++) {
        verts[idxVert+i]    = birdsEyeView?birdsEyeViewBtnSel.verts[i]:birdsEyeViewBtn.verts[i];
        texCoords[idxVert+i]= birdsEyeView?birdsEyeViewBtnSel.texCoords[i]:birdsEyeViewBtn.texCoords[i];
      }
      idxVert += 8;
    }

    // Display shoot button
    if( displayMode!=DisplayMode.NONE ) {
      for (int i = 0; i < 8; i++) {
        verts[idxVert+i]    = shootBtn.verts[i];
        texCoords[idxVert+i]= shootBtn.texCoords[i];
      }
      idxVert += 8;
    }

    // Spin and tilt buttons
    if( displayMode!=DisplayMode.NONE && displayMode!=DisplayMode.SHOOTONLY )
    {
      // Spin button
      for (int i = 0; i < 8; i++) {
        verts[idxVert+i]    = displayMode==DisplayMode.CUESPIN?cueSpinBtnSel.verts[i]:cueSpinBtn.verts[i];
        texCoords[idxVert+i]= displayMode==DisplayMode.CUESPIN?cueSpinBtnSel.texCoords[i]:cueSpinBtn.texCoords[i];
      }
      idxVert += 8;
      // Tilt button
      for (int i = 0; i < 8; i++) {
        verts[idxVert+i]    = displayMode==DisplayMode.CUETILT?cueTiltBtnSel.verts[i]:cueTiltBtn.verts[i];
        texCoords[idxVert+i]= displayMode==DisplayMode.CUETILT?cueTiltBtnSel.texCoords[i]:cueTiltBtn.texCoords[i];
      }
      idxVert += 8;
    }

    // Show online indicator
    if( onlineIconDisplayed ) {
      for (int i = 0; i < 8; i++) {
        verts[idxVert+i]    = onlineIconBtn.verts[i];
        texCoords[idxVert+i]= onlineIconBtn.texCoords[i];
      }
      idxVert += 8;
    }    

    // Finally aiming bar if in birdseye view mode
    if (birdsEyeView && State == GameState.eShootStriker) {
      for (int i = 0; i < 8; i++) {
        verts[idxVert+i]    = aimingBar.verts[i];
        texCoords[idxVert+i]= aimingBar.texCoords[i];
      }
      idxVert += 8;
    }    
    
    if( showChatIcon ) {
      for (int i = 0; i < 8; i++) {
        verts[idxVert+i]    = chatIcon.verts[i];
        texCoords[idxVert+i]= chatIcon.texCoords[i];
      }
      idxVert += 8;
    }
   
    // Now play / slowmotion button
    if( displayShowMotionButton ) {
      for (int i = 0; i < 8; i++) {
        verts[idxVert+i]    = slowMotion?slowMotionBtnSel.verts[i]:slowMotionBtn.verts[i];
        texCoords[idxVert+i]= slowMotion?slowMotionBtnSel.texCoords[i]:slowMotionBtn.texCoords[i];
      }
      idxVert += 8;
    }
    
    int nQuads = idxVert>>3;
    
    final int nNumRectPts = 4, nRectCoordSize = 2;

    short[] faces = facesHUD; idxVert = 0;
    for (int i = 0; i < nQuads; i++) {
      int       vi = i * nNumRectPts;

      faces[idxVert] = (short) vi;
      faces[idxVert+nNumRectPts] = faces[idxVert+1] = (short) (vi + 1);
      faces[idxVert+3] = faces[idxVert+2] = (short) (vi + 2);
      faces[idxVert+5] = (short) (3 + vi);
      idxVert += 6;
    }
    
    vertsHUDBuf.rewind();
    vertsHUDBuf.put(vertsHUD, 0, vertsHUD.length);
    vertsHUDBuf.rewind();

    texCoordsHUDBuf.rewind();
    texCoordsHUDBuf.put(texCoordsHUD, 0, texCoordsHUD.length);
    texCoordsHUDBuf.rewind();

    facesHUDBuf.rewind();
    facesHUDBuf.put(faces, 0, faces.length);
    facesHUDBuf.rewind();

    // Alpha blending
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    gl.glVertexPointer(nRectCoordSize, GL10.GL_FLOAT, 0, vertsHUDBuf);
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsHUDBuf);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[2]);
    // Reset model and texture matrices
    gl.glLoadIdentity();
    gl.glMatrixMode(GL10.GL_TEXTURE);
    gl.glLoadIdentity();

    gl.glTranslatef(0, 0, 0);
    gl.glMatrixMode(GL10.GL_MODELVIEW);

    // Draw the HUD quads
    gl.glDrawElements(GL10.GL_TRIANGLES, 6*nQuads, GL10.GL_UNSIGNED_SHORT, facesHUDBuf);

    // Highlight HUD
    if (isHUDHighlighted) {
      final int nNumHighlightPts = 6;
      short[]   index = new short[nNumHighlightPts];
      // Two triangles covering the highlighted quad
      index[1] = index[1 + 3] = 1;
      index[2] = index[0 + 3] = 2;
      index[5] = 3;

      // Vertices
      vertsHUDBuf.rewind();
      vertsHUDBuf.put(highlightedHUD.verts, 0, highlightedHUD.verts.length);
      vertsHUDBuf.rewind();

      // Texture coordinates
      texCoordsHUDBuf.rewind();
      texCoordsHUDBuf.put(highlightedHUD.texCoords, 0, highlightedHUD.texCoords.length);
      texCoordsHUDBuf.rewind();

      // Faces
      facesHUDBuf.rewind();
      facesHUDBuf.put(index, 0, index.length);
      facesHUDBuf.rewind();

      gl.glVertexPointer(nRectCoordSize, GL10.GL_FLOAT, 0, vertsHUDBuf);
      gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsHUDBuf);

      // Blend in the highlight selection
      gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
      gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);

      gl.glDrawElements(GL10.GL_TRIANGLES, nNumHighlightPts, GL10.GL_UNSIGNED_SHORT, facesHUDBuf);
      // Revert back to original texture environment mode
      gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
    }

    gl.glDisable(GL10.GL_BLEND);

    if( ticks-dwLastOverlayTick>1000 ) dwLastOverlayTick = ticks;
    
    LeftBtnsHeight = (int)(40*renderer.fContentScaleFactor);
  }

  void RenderTrajectory() {
    int            pickedCoin = nPickedCoin;

    if (bStroke && pickedCoin != -1 && trajFrames > 0) {
      gl.glLineWidth(2.0f);
      gl.glEnable(GL10.GL_LINE_SMOOTH);
      gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_FASTEST);
      gl.glColor4f(.8f, .8f, .8f, 1.0f);

      // Trajectory towards cushion
      gl.glVertexPointer(3, GL10.GL_FLOAT, 0, trajPts1);
      gl.glDisable(GL10.GL_TEXTURE_2D);
      gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, trajFrames + 1);
      gl.glEnable(GL10.GL_TEXTURE_2D);
      // Trajectory for post collision
      if (Settings.eCollisionVector != Settings.CollisionVector.CueOnly && nStrokeCollCoin != -1) {
        gl.glColor4f(.9f, .8f, .1f, 1.0f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, trajPts2);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 2);
        gl.glEnable(GL10.GL_TEXTURE_2D);
      }

      gl.glColor4f(1f, 1f, 1f, 1f);
      gl.glDisable(GL10.GL_LINE_SMOOTH);
    }
  }

  boolean IsPlayingNetworkOpponent() {
    return( networkPlay && gsvrClient!=null && gsvrClient.virtualBoard!=null && 
       gsvrClient.virtualBoard.status!=GameServerClient.BoardStatus.Waiting && gsvrClient.virtualBoard.status!=GameServerClient.BoardStatus.BoardAbandoned &&
       gsvrClient.virtualBoard.status!=GameServerClient.BoardStatus.Unknown
      );
  }
  
  void UpdateShotClock(long curTick, boolean update) {
    boolean    notify = false;
    int        val    = -1;
    if( update ) {
      if( curTick-shotLastTick>=1000 ) {
        if( shotBeginTick==0 ) shotBeginTick = curTick;
        shotLastTick = curTick;
        // Update GUI with new seconds left message count
        int elapsedSecs = (int)(curTick-shotBeginTick)/1000;
        if( elapsedSecs>=20 ) {
          notify = true;
          val    = (shotWaitMax-elapsedSecs);
          // Timed out
          if( val<=0 ) {
            val = -1;
            shotTimedOut = true; nPickedCoin = GetStrikerIndex();
            SetState( GameState.eBeginStroke );
            PlaySound( IPoolManager.FOUL_SOUND, 100 );
          }
        }
      } else {
        notify = false;
      }
    } else {
      shotBeginTick = 0;
      notify     = true;
    }
    
    if( notify ) {
      Message msg = Message.obtain();
      if( msg!=null ) {
        try {
          msg.what = 12; msg.arg1 = val;
          msg.setTarget(alertHandler); msg.sendToTarget();
        } catch( Exception ex3 ) {
        }
      }   
    }
  }

	void NotifyChatAvailability() {
		if (networkPlay && gsvrClient != null && gsvrClient.myPlayerID >= 0) {
			boolean enable = false;
			if (Settings.eOnlineChat == Settings.OnlineChat.All
					|| (GameSelection.joinPvt && Settings.eOnlineChat == Settings.OnlineChat.Private))
				enable = true;

			gsvrClient.EnableChat(enable);
		}
	}

	void Render(long dwCurrentTick)
	{
		if (Settings.settingsModified) {
			ApplyModifiedSettings();
			InitHUDs();
			Settings.settingsModified = false;
		}

		if (Settings.notifyChatAvailability) {
			NotifyChatAvailability();
			Settings.notifyChatAvailability = false;
		}

		tc = slowMotion ? 0.2f : 1f;

		RenderMainElements();

		// Render striker or coin reposition?
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[2]);

		int stkrIdx = GetStrikerIndex();
		if (stkrIdx >= 0 && aCoins[stkrIdx].eActive == Coin.Status.RePosition) {
			float sc = aCoins[stkrIdx].GetRadius() * 2;
			gl.glPushMatrix();
			gl.glTranslatef(aCoins[stkrIdx].pos.x, aCoins[stkrIdx].boardBaseY
					+ aCoins[stkrIdx].centerOffset, aCoins[stkrIdx].pos.y);
			gl.glScalef(sc, sc, sc);
			gl.glRotatef(reposIndRot, 0, 1, 0);
			++reposIndRot;
			reposIndRot %= 360;

			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glTranslatef(0.51f, 0.005f, 0.f);
			gl.glScalef(0.48f, 0.24f, 1.f);

			reposIndicator.Render(gl, 0, false);

			gl.glLoadIdentity();
			gl.glTranslatef(0f, 0f, 0.f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPopMatrix();
		}

		if (playerIndicator != null) {
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glTranslatef(0.25f, 0.25f, 0.f);
			gl.glScalef(0.25f, 0.125f, 1.f);

			playerIndicator.Render(gl, 0, false);

			gl.glLoadIdentity();
			gl.glTranslatef(0f, 0f, 0.f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}

		if (nMarshalCnt > 0) {
			MarshalCoins(exitState);
		} else {
			if (Settings.eCollisionVector != Settings.CollisionVector.None)
				RenderTrajectory();

			UpdateCoins(dwCurrentTick);
			// Outside network play the client only polls for open boards to update the online
			// icon. It is closed and dropped when polling is off or Settings.trialExpired is
			// set.
			if (!networkPlay) {
				if (Settings.trialExpired
						|| !Settings.pollOnlinePlayers) {
					if (gsvrClient != null) {
						ShowOnlineIcon(0);
						gsvrClient.Close(true);
						gsvrClient = null;
					}
				} else {
					if (gsvrClient == null)
						gsvrClient = new GameServerClient(0);

					if (gsvrClient.okToPollOnlinePlayers(Settings.pollInterval)) {
						gsvrClient.PeekAvailableBoards(GetGameSvrBoardType());
						ShowOnlineIcon(gsvrClient.boardsAvailable);
					}
				}
			}

			Message msg;

			switch (State) {
			case ePositionStriker:
				if (GameSelection.opponent == GameSelection.Opponent.Network)
					UpdateShotClock(dwCurrentTick, true);
				break;

			case eShootStriker:
				if (GameSelection.opponent == GameSelection.Opponent.Network)
					UpdateShotClock(dwCurrentTick, true);

				CalculateTrajectory();
				break;

			case eBeginStroke:
				if (ConfirmBeginStroke()) {

					netSyncOpeningShot = false;
					netSyncPositionOrShoot = false;

					if (State == GameState.eReplayMode)
						;
					else {
						CopyCoinArray(aCoins, aCoinsHistorical, MAXCOINS);
						strokePtHistorical.CopyOf(strokePt);
						nPickedCoinHistorical = nPickedCoin;
					}

					lastShotAimingLine = getCollVec();

					// send striker position & shoot strike request
					if (networkPlay && gsvrClient != null)
						gsvrClient.PositionAndShootStriker(
								aCoins[nPickedCoin].pos.x,
								aCoins[nPickedCoin].pos.y, strokePt.x
										- aCoins[nPickedCoin].pos.x,
								strokePt.y - aCoins[nPickedCoin].pos.y,
								initOpeningShotAngle,
								shotTimedOut ? -1.f : 1.f, getCueSpinAndTilt(),
								GetCalledObjects(), true);

					BeginStroke();
				}
				break;

			case eStrokeFinished:
				dwCurrentFPS = dwNormalFPS;

				if (dwCurrentTick - dwLastTick > 1000) // Give it 1 sec. before
														// analyzing stroke
														// outcome
				{
					AnalyzeStrokeOutcome();

					if (networkPlay && gsvrClient != null) {
						gsvrClient.ResumeThread();
						gsvrClient.StrokeCompleted();
					}
				}
				break;

			case eGameOver:
			case eBoardOverResumed:
			case eBoardOver:
				// Update score panel, pause for a moment and post an alert
				// popup...

				UpdateScorePanel();

				boolean gameOver = false;
				if (State == GameState.eGameOver)
					gameOver = true;

				int sleepDuration = 2000;
				if (State == GameState.eBoardOverResumed)
					sleepDuration = 500;

				SetState(GameState.eAwaitingUserInput);

				try {
					Thread.sleep(sleepDuration);
				} catch (InterruptedException e) {
				}

				msg = Message.obtain();
				if (msg != null) {
					try {
						msg.what = gameOver ? 6 : 4;
						msg.obj = this;
						msg.arg1 = boardOverType;
						msg.setTarget(alertHandler);
						msg.sendToTarget();
					} catch (Exception e) {
					}
				}

				break;

			case eUpdateScores:
				SetState(UpdateScores());
				break;

			case eReplayMode:
				if (dwCurrentTick - dwLastTick > 1000)// Pause for a bit before
														// slow-mo repeat
				{
					dwCurrentFPS = dwSlowMotionFPS;
					BeginStroke();
				}
				break;

			case ePositionCoin:
				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
				}

				ReturnDuesToBoard();

				break;

			case eNetworkPlayerActive:
				if (networkPlay) {
					if (gsvrClient == null)
						gsvrClient = new GameServerClient(500);

					if (gsvrClient.threadPollingInterval == 0) {
						gsvrClient.threadPollingInterval = 500;
						gsvrClient.NotifyQueue();
					}

					if (gsvrClient.syncState != GameServerClient.SyncState.FailedToJoin
							&& gsvrClient.syncState != GameServerClient.SyncState.NotJoined) {
						if (gsvrClient.virtualBoard != null && gsvrClient.myPlayerID >= 0) {
							if (!optimumViewInitialized) {
								initOptimumView(gsvrClient.myPlayerID);
								ChooseDisplayView();
							}

							switch (gsvrClient.virtualBoard.status) {
							case Unknown:
							case BoardAbandoned:
								// Opponent abandoned the board: settle and end
								// network play
								if (netWaitState != NetWaitState.UNKNOWN) {
									UpdateCashValue(0, false, true);
									EndNetworkPlay();
									SetDefaultNextPlayerState();
									alertHandler.sendEmptyMessage(1);
								}
								break;

							case Waiting:
								if (netWaitState == NetWaitState.UNKNOWN) {
									String s = String.format("Your player id is [%s]\n\nWaiting for an opponent to join...",
											gsvrClient.virtualBoard.players[gsvrClient.myPlayerID].name);
									SetStatusMsg(s, 0);
									netWaitState = NetWaitState.WAIT_FOR_OPPONENT;
									SetScorePanelText("Waiting for a network opponent...", "", -1, -1);
									UpdateShotClock(-1, false);
								}
								break;

							case BothPresent:
								if (netWaitState == NetWaitState.UNKNOWN && gsvrClient.myPlayerID == 1) {
									try {
										String s = String.format("Your player id is [%s]\n\nYour network opponent is player id [%s]",
												gsvrClient.virtualBoard.players[1].name,
												gsvrClient.virtualBoard.players[0].name);
										SetStatusMsg(s, 0);
									} catch (Exception e) {
									}
									SyncRackConfig(gsvrClient.virtualBoard.rackConfig);
									UpdateScorePanel();
									netWaitState = NetWaitState.OPPONENT_JOINED;
									NotifyChatAvailability();
								} else if (netWaitState == NetWaitState.WAIT_FOR_OPPONENT) {
									try {
										netWaitState = NetWaitState.OPPONENT_JOINED;
										String s = String.format("%s has joined the board as your network opponent",
												gsvrClient.virtualBoard.players[1].name);
										SetStatusMsg(s, 0);
										PlaySound(IPoolManager.ONLINE_SOUND, 100);
										UpdateScorePanel();
										NotifyChatAvailability();
									} catch (Exception e) {
									}
								}

								// lastNetworkPlayer makes SetDefaultNextPlayerState run once per
								// local turn. It is cleared in case StrokeShot only after every player has
								// completed the stroke and the next player has been sent.
								if (!lastNetworkPlayer) {
									if (gsvrClient.myPlayerID == nCurPlayer) {
										SetDefaultNextPlayerState();
										lastNetworkPlayer = true;
									} else if (bOpeningShot && gsvrClient.virtualBoard.strokeCount == 0
											&& initOpeningShotAngle != gsvrClient.virtualBoard.openingAngleOffset
											&& gsvrClient.virtualBoard.openingAngleOffset != 36000.0f) {
										initOpeningShotAngle = gsvrClient.virtualBoard.openingAngleOffset;
										ArrangeForOpeningShot();
									}
								}
								UpdateCalledObjects(gsvrClient.virtualBoard.calledObjects);
								break;

							case Positioning:
								// Mirror the opponent's striker position and aim
								if (gsvrClient.virtualBoard.strokeCount == 0 && bOpeningShot
										&& initOpeningShotAngle != gsvrClient.virtualBoard.openingAngleOffset) {
									initOpeningShotAngle = gsvrClient.virtualBoard.openingAngleOffset;
									ArrangeForOpeningShot();
								}
								if (gsvrClient.virtualBoard.curPlayerID == nCurPlayer
										&& gsvrClient.myPlayerID != nCurPlayer) {
									nPickedCoin = GetStrikerIndex();
									aCoins[nPickedCoin].pos.x = gsvrClient.virtualBoard.strikerPos.x;
									aCoins[nPickedCoin].pos.y = gsvrClient.virtualBoard.strikerPos.y;
									setCueSpinAndTilt(gsvrClient.virtualBoard.cueSpin);
									if (gsvrClient.virtualBoard.strokePower > 0) {
										aCoins[nPickedCoin].eActive = Coin.Status.Active;
										bStroke = true;
										strokePt.x = aCoins[nPickedCoin].pos.x
												+ gsvrClient.virtualBoard.strokeDir.x
												* gsvrClient.virtualBoard.strokePower;
										strokePt.y = aCoins[nPickedCoin].pos.y
												+ gsvrClient.virtualBoard.strokeDir.y
												* gsvrClient.virtualBoard.strokePower;
										CalculateTrajectory();
									} else
										bStroke = false;
								}
								UpdateCalledObjects(gsvrClient.virtualBoard.calledObjects);
								break;

							case StrokeShot:
								// Play the opponent's stroke once per new stroke count
								if (gsvrClient.virtualBoard.curPlayerID == nCurPlayer
										&& gsvrClient.myPlayerID != nCurPlayer
										&& gsvrClient.runningStrokeCount < gsvrClient.virtualBoard.strokeCount) {
									gsvrClient.runningStrokeCount = gsvrClient.virtualBoard.strokeCount;
									if (gsvrClient.virtualBoard.strokeCount == 0 && bOpeningShot
											&& initOpeningShotAngle != gsvrClient.virtualBoard.openingAngleOffset) {
										initOpeningShotAngle = gsvrClient.virtualBoard.openingAngleOffset;
										ArrangeForOpeningShot();
									}
									nPickedCoin = GetStrikerIndex();
									aCoins[nPickedCoin].eActive = Coin.Status.Active;
									aCoins[nPickedCoin].pos.x = gsvrClient.virtualBoard.strikerPos.x;
									aCoins[nPickedCoin].pos.y = gsvrClient.virtualBoard.strikerPos.y;
									setCueSpinAndTilt(gsvrClient.virtualBoard.cueSpin);
									UpdateCalledObjects(gsvrClient.virtualBoard.calledObjects);

									// A negative power marks a timed-out shot
									float pow = gsvrClient.virtualBoard.strokePower;
									if (pow < 0) {
										shotTimedOut = true;
										pow = -pow;
									}
									strokePt.x = aCoins[nPickedCoin].pos.x
											+ gsvrClient.virtualBoard.strokeDir.x * pow;
									strokePt.y = aCoins[nPickedCoin].pos.y
											+ gsvrClient.virtualBoard.strokeDir.y * pow;
									CopyCoinArray(aCoins, aCoinsHistorical, MAXCOINS);
									strokePtHistorical.CopyOf(strokePt);
									nPickedCoinHistorical = nPickedCoin;
									BeginStroke();
								}
								if (lastNetworkPlayer && gsvrClient.virtualBoard.HasStrokeCompletedForAll()
										&& gsvrClient.okToSendRequest(1000)) {
									lastNetworkPlayer = false;
									gsvrClient.SetNextPlayer(nCurPlayer);
								}
								break;

							default:
								break;
							}
						}
					} else {
						optimumViewInitialized = false;
						gsvrClient.JoinVirtualBoard(GameSelection.joinPvt ? GameSelection.privateBoardId : "",
								GetGameSvrBoardType(), GameSelection.yourName, rackConfig);
					}
				}
				break;

			case eAutoPlayQuery:
			case eAutoPlayBegin:
				if (autoPlayPointCount == 0) {
					Vector2f[] strokeVec = new Vector2f[2];
					if (ComputeAutoplayerStroke(strokeVec)) {
						autoPlayStrikerPos = strokeVec[0];
						autoPlayStrokeVec = strokeVec[1];
					}
				}

				if (autoPlayPointCount != 0) {
					if (State == GameState.eAutoPlayBegin) {
						// Prepare to marshal the striker for firing...
						nPickedCoin = GetStrikerIndex();
						SetState(GameState.eAutoPlayDoneComputing);
						dwLastTick = dwCurrentTick;
					} else
						SetState(GameState.eAutoPlayDisplayPoints);
				} else
					// No computable stroke
					SetState(GameState.eAutoPlayFailed);
				break;

			case eAutoPlayDoneComputing:
				if (dwCurrentTick - dwLastTick > 1000)// Give it 1 sec. before
														// stroke
				{
					AddMarshalCoin(nPickedCoin, autoPlayStrikerPos.x,
							autoPlayStrikerPos.y, Coin.Status.Active);
					SetState(GameState.eAutoPlayAnimateStroke);
				}
				break;

			case eAutoPlayFailed:
				OnAutoPlayFailed();
				break;

			case eAutoPlayAnimateStroke:
				strokePt = autoPlayStrikerPos.add(autoPlayStrokeVec
						.mul(power / maxpower));
				bStroke = true;
				CalculateTrajectory();

				final float speed = 0.4f;
				power += speed;
				if (power > maxpower) {
					power = 0;
					CopyCoinArray(aCoins, aCoinsHistorical, MAXCOINS);
					strokePtHistorical.CopyOf(strokePt);
					nPickedCoinHistorical = nPickedCoin;
					BeginStroke();
					autoPlayPointCount = 0;
				}
				break;

			default:
				break;
			}
		}

		RenderRemainingElements();

		if (networkPlay && gsvrClient != null
				&& gsvrClient.chatMsgCount > gsvrClient.chatToastCnt) {
			gsvrClient.chatToastCnt = gsvrClient.chatMsgCount;
			ShowChatMessage(gsvrClient.GetLastChatMsg());
		}
	}

	protected void RenderRemainingElements() {
		// Perform any remaining operations that dependent/inheriting GameBoard
		// classes may want to run in Render()
	}

	protected boolean ConfirmBeginStroke() {
		return true;
	}

	protected void CallSafety() {
		// No-op by default
	}

	protected void NominateBall() {
		// No-op by default
	}

	void OnAutoPlayFailed() {
		SetState(GameState.ePositionStriker);
	}

	void PlaySound(int sound, int vol) {
		if (Settings.enableSounds && spMgr != null)
			try {
				spMgr.playSound(sound, vol);
			} catch (Exception e) {
			}
	}

	protected void PositionStriker(Vector3f P) {
		bStroke = false;

		Vector2f vA = arrPlayers[nCurPlayer].StrikerPt1;
		final Vector2f vAB, vABUnit, vAS, vS;
		vAB = renderer.vector2fFactoryUI.Fetch();
		vABUnit = renderer.vector2fFactoryUI.Fetch();
		vAS = renderer.vector2fFactoryUI.Fetch();
		vS = renderer.vector2fFactoryUI.Fetch();

		vS.x = P.x;
		vS.y = P.z;
		arrPlayers[nCurPlayer].StrikerPt2.sub(vA, vAB);
		vS.sub(vA, vAS);
		vAB.UnitVector(vABUnit);
		float DotProd = vAS.Dot(vABUnit);
		float sLength = vAB.Length();
		if (DotProd < 0)
			DotProd = 0;
		else if (DotProd > sLength)
			DotProd = sLength;

		vABUnit.mul(DotProd, vS);
		vA.add(vS, aCoins[nPickedCoin].pos);
		aCoins[nPickedCoin].pos = GetBaseLinePosition(aCoins[nPickedCoin].pos);

		renderer.vector2fFactoryUI.Release(4);
	}
    
	protected boolean TryPickGamePiece(Vector3f vRayOrigin, Vector3f vRayDirection, float distZAim)
	{
		boolean ret = false;
		float cy = aCoins[0].boardBaseY + aCoins[0].centerOffset;
		Vector3f cp = renderer.vector3fFactoryUI.Fetch();
		Vector3f Q = renderer.vector3fFactoryUI.Fetch();
	    int		i;
	    float	dist2;
	    float snapDist;
	    float scale = distZAim / 150.0f;

	    for (i = 0; i < MAXCOINS; ++i)
	    {
	    	Q.x = aCoins[i].pos.x-vRayOrigin.x;
	    	Q.y = cy-vRayOrigin.y;
	    	Q.z = aCoins[i].pos.y-vRayOrigin.z;
	        dist2 = Q.Cross(cp, vRayDirection).Length2();
	        snapDist = aCoins[i].GetRadius();
	        snapDist *= scale;
	        if (dist2 < snapDist*snapDist)
	        {
	            if (bOpeningShot || (i == 0 && State != GameState.ePositionCoin) ||
	            		(State == GameState.ePositionCoin && IsCoinBeingRepositioned(i)))
	            {
	                angleStartX = cp.x;
	                nPickedCoin = i;
	                aCoins[i].curBaseY = aCoins[i].boardBaseY;
					ret = true;
	            }
	            break;
	        }
	    }
	    renderer.vector3fFactoryUI.Release(2);
	    return ret;
	}

	protected boolean TryPickCueStick(int stkrIdx, float distStrkrZ, float distZAim, Vector3f vRayOrigin, Vector3f vRayDirection)
	{		 
		Vector2f v1 = renderer.vector2fFactoryUI.Fetch();
	    
	    Coin striker = aCoins[stkrIdx];
		    
		trajStartPos.sub(cueTarget, v1);
		if (selfPlayer) {
			v1.Rotate2DInPlace(Utils.DegToRad(birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY) );
		}
		v1.Normalize();
	    Vector3f S = renderer.vector3fFactoryUI.FetchInit(-v1.x, 0.0f, -v1.y);
	    Vector3f J = renderer.vector3fFactoryUI.Fetch();
	    GetRelativeCueTipImpactPoint(J, S, trajStartPos,  striker.boardBaseY + striker.centerOffset);
	    CalculateCueEndPoints(-v1.x, -v1.y, J);
	    
	    renderer.vector3fFactoryUI.Release(2);    
	    renderer.vector2fFactoryUI.Release(1);
	    
	    float dist2P1;
	    dist2P1 = GetRaySegmentShortestDist(vRayOrigin, vRayDirection, cueP1, cueP2, cuePickPt, renderer.vector3fFactoryUI);
	    if (dist2P1 < 30.0f * distZAim / renderer.fZoomOutLimit) {
	    	cuePicked = true;
	    	nPickedCoin = stkrIdx;
	    	return true;
	    }
	    
	    return false;
	}
	
	protected void CalculateCueEndPoints(float x, float y, Vector3f J) {
		float d = cueTipOffset + cueLength;
	    cueP1.x = J.x - cueTipOffset * x * cueTiltCos;
	    cueP1.y = J.y + cueTipOffset * cueTiltSin;
	    cueP1.z = J.z - cueTipOffset * y * cueTiltCos;
	    cueP2.x = J.x - x*d* cueTiltCos;
	    cueP2.y = J.y + cueTiltSin*d;
	    cueP2.z = J.z - y * d * cueTiltCos;
	}
	
	protected void GetRelativeCueTipImpactPoint(Vector3f J, Vector3f S, Vector2f strikerPos, float centerOffset) {
	    S.Cross(J, upVec);
	    J.mulInPlace(cueTipA).addInPlace(S.mulInPlace(-cueTipC));
	    upVec.mul(S, cueTipB);
	    J.addInPlace(S);
	    J.x += strikerPos.x;
	    J.y += centerOffset;
	    J.z += strikerPos.y;
	}
	
	protected boolean PrepareShootStriker(Coin striker, float distStrkrZ, float dragDX, float dragDY,  Vector3f vRayOrigin, Vector3f vRayDirection) {
		Vector2f v1;
		boolean valid = false;

		if (!selfPlayer || birdsEyeView || Math.abs(dragDX) < 4.0f * Math.abs(dragDY) / 3.0f) 
		{
			v1 = renderer.vector2fFactoryUI.Fetch();
		    trajStartPos.sub(cueTarget, v1);
		    if (selfPlayer) {
		    	v1.Rotate2DInPlace(Utils.DegToRad(birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY) );
		    }
		    v1.Normalize();
		    Vector3f S = renderer.vector3fFactoryUI.FetchInit(-v1.x, 0.0f, -v1.y);
		    Vector3f J = renderer.vector3fFactoryUI.Fetch();
		    GetRelativeCueTipImpactPoint(J, S, trajStartPos,  striker.boardBaseY + striker.centerOffset);
		    CalculateCueEndPoints(-v1.x, -v1.y, J);
		    
		    Vector3f cueTipPt = renderer.vector3fFactoryUI.Fetch(); 
		    Vector3f cueDir = renderer.vector3fFactoryUI.Fetch(); 
		    GetRaySegmentShortestDist(vRayOrigin, vRayDirection, cueP1, cueP2, cueTipPt, renderer.vector3fFactoryUI);
		    cueP2.sub(cueDir, cueP1).NormalizeInPlace();
		    
		    cueTipPt.subInPlace(cuePickPt);
		    if (cueTipPt.Length2() > 3.0f) { 
		    	cueTipOffset += cueTipPt.Dot(cueDir);
			    if (cueTipOffset < 0.0f) {
			    	cueTipOffset = 0.0f;
			    } else if(cueTipOffset > maxCueTipOffset) {
			    	cueTipOffset = maxCueTipOffset;
			    }
			    cuePickPt.addInPlace(cueTipPt);
			    bStroke = true;
		    }
		    renderer.vector3fFactoryUI.Release(4);
	    	
	    	if (!selfPlayer) {
	    		try		{
			    	strokePt.x = trajStartPos.x - maxCuePower * cueTipOffset * v1.x;
			    	strokePt.y = trajStartPos.y - maxCuePower * cueTipOffset * v1.y;
	    			
					valid = true;
	    		} catch (Exception e) {
	    			nStrokeCollCoin = -1;
	    		}
	    	}
	    	renderer.vector2fFactoryUI.Release(1);
	    }
		else
		{
			// mostly horizontal drag rotates the camera instead
			renderer.fCameraRotYIncr = -dragDX * 0.032f;
		}

	    return valid;
	}
	
	protected void ReturnDuesToBoard() {
		if (nReposCnt > 0) {
			int i;
			Vector2f center = vector2fFactory.Fetch();
			center.y = 0.0f;
			center.x = 0.0f;
			
			Vector2f p1 = vector2fFactory.Fetch();
			Vector2f p2 = vector2fFactory.Fetch();
			Vector2f p2u = vector2fFactory.Fetch();
			Vector2f newPos = vector2fFactory.Fetch();
			
			int coinIdx = -1;
			for (i = 0; i < nReposCnt; ++i) {
				if (aReposCoins[i] == 1)
				{
					coinIdx = 1;
					for (i++; i < nReposCnt; ++i)
						aReposCoins[i-1] = aReposCoins[i];
					break;
				}
			}
			if (coinIdx == -1)
			{
				coinIdx = aReposCoins[--nReposCnt];
			}
			else {
				nReposCnt--;
			}
			
			Coin curCoin = aCoins[coinIdx];
			curCoin.eActive = Coin.Status.Active;
			
			float ang = Utils.PI_2;
			float dist = 0.0f;
			float incr = 0.0f;
			boolean bPlacementOK;
			newPos.CopyOf(center);
			
			// search outward from the center in rings until a free spot is found
		    for  (;;) {
		        bPlacementOK = true;
		        
		        for (i = 1; i < MAXCOINS; ++i) {
		            if (i != coinIdx) {
		                newPos.sub(aCoins[i].pos, p1);
		                if (p1.Length2() < CarromCoin.dee2)
		                {
		                    bPlacementOK = false;
		                    break;
		                }
		            }
		        }
		        
		        if (bPlacementOK)
		        {
		            if (!(newPos.Length2() < CarromCoin.dee2))
		            {
		            	newPos.sub(center, p1);
		            	arrPlayers[nCurPlayer].StrikerPt2.sub(arrPlayers[nCurPlayer].StrikerPt1, p2);
		            	
		            	p1.Normalize();
		            	p2.UnitNormal(p2u);
		            	if (p1.Dot(p2u) > 0.707) 
		            		break;
		            }
		            else
		            	break;
		        }
		        
	            ang += incr;
	            if (ang >= Utils.PI_2) {
	            	dist += CarromCoin.radius * 0.5f;
	                ang = 0.0f;
	                incr = CarromCoin.radius / dist;
	            }
	            newPos.x = Utils.cosf(ang)*dist;
	            newPos.y = Utils.sinf(ang)*dist;
		    }
		    
	        AddMarshalCoin(coinIdx, newPos.x, newPos.y, Coin.Status.Active);
	        
	        vector2fFactory.Release(5);
    		if (nReposCnt == 0) {
    			nReposIdx = -1;
    			ResumeNextPlayer();
    			return;
    		}
		}
	}

	void CalculateCollisionCoefs()
	{
		e = networkPlay ? 0.9f : Settings.restitution;
		float s = StrikerCoin.mass;
		float c = CarromCoin.mass;
		sccoll[0] = (s - c * e) / (s + c);
		sccoll[1] = ((1+e)*c) / (s + c);
		sccoll[2] = ((1+e)*s) / (s + c);
		sccoll[3] = (c - s * e) / (s + c);
		revsccoll[0] = (e * s - c) / (s * (1+e));
		revsccoll[1] = (s + c) / (s * (1+e));
		s = CarromCoin.mass;
		c = StrikerCoin.mass;
		cscoll[0] = (s - c * e) / (s + c);
		cscoll[1] = ((1+e)*c) / (s + c);
		cscoll[2] = ((1+e)*s) / (s + c);
		cscoll[3] = (c - s * e) / (s + c);
		revcscoll[0] = (e * s - c) / (s * (1+e));
		revcscoll[1] = (s + c) / (s * (1+e));
		cccoll[0] = cccoll[3] = (1.0f - e) / 2.0f;
		cccoll[1] = cccoll[2] = (1.0f + e) / 2.0f;
		revcccoll[0] = (e - 1.0f ) / (e + 1.0f);
		revcccoll[1] = 2.0f / (e + 1.0f);
	}
	
	protected float[] GetCollisionCoefArray(int n1, int n2) {
		return n1 == 0 ? sccoll : n2 == 0 ? cscoll : cccoll;
	}

	protected float[] GetRevCollisionCoefArray(int n1, int n2) {
		return n1 == 0 ? revsccoll : n2 == 0 ? revcscoll : revcccoll;
	}
	
	protected void UndoLastStroke() {
		if (networkPlay) {
			SetStatusMsg("Last played shot cannot be undone when playing against a network opponent", 0);
	    } else {
    		if (State != GameState.eStrokeStarted) {
    			SetStatusMsg("Last played shot may only be undone while the pieces are still in motion", 0);
    		} else {
    			nCurPlayer = nPrevPlayer;
    			arrPlayers[nCurPlayer] = gPrevPlayer;
    			arrTeams[arrPlayers[nCurPlayer].nTeamIdx] = gPrevTeam;
    			nMarshalCnt = 0;
    			CopyCoinArray(aCoinsHistorical, aCoins, MAXCOINS);
    			aCoins[0].eActive = Coin.Status.RePosition;
    			SetState(GameState.ePositionStriker);
    		}
	    }
	}

	protected void CalcFirstPotentialCollision(Vector2fFactory vector2fFactory) {
	}

	protected void BeginStroke() {
		ballInHand = 0;
		wallCollBits = 0;
		autoPlayPointCount = 0;
		int pickedCoin = nPickedCoin;
		if (pickedCoin != -1) {
			dpadState = DPADState.eUnknown;
			ClearStatusMsg();
			ApplyCueImpulse(pickedCoin);
			// cue sound gets louder with the launch speed
			int vol = (int) (aCoins[pickedCoin].vel.Length2() * 60.0f / 1681.0f) + 40;
			if (vol > 100)
				vol = 100;
			PlaySound(GetCueSound(), vol);
			// remember who shot so the stroke can be undone
			gPrevTeam = arrTeams[arrPlayers[nCurPlayer].nTeamIdx];
			gPrevPlayer = arrPlayers[nCurPlayer];
			nPrevPlayer = nCurPlayer;
			SetState(GameState.eStrokeStarted);
			if (networkPlay && gsvrClient != null)
				gsvrClient.PauseThread();
			nStrokeCollCoin = -1;
			nPickedCoin = -1;
			bStroke = false;
			UpdateShotClock(-1L, false);
		}
	}

	protected int GetStrikerIndex() {
		return 0;
	}

	protected void SetStrikerIndex(int i) {
	}

	protected void ApplyCueImpulse(int ballIdx) {
		Coin coin = aCoins[ballIdx];
		if (shotTimedOut) {
			coin.vel.Clear();
		} else {
			coin.vel.x = (strokePt.x - coin.pos.x) * 0.2f;
			coin.vel.y = (strokePt.y - coin.pos.y) * 0.2f;
			coin.isMoving = true;
		}
		coin.angVel.clear();
	}

	protected void MarshalCoin() {
		if (nMarshalCnt > 0) {
			MarshalInfo mi = arrMI[nMarshalCnt - 1];
			Coin pCoin = aCoins[mi.idx];
			Vector2f pp = vector2fFactory.Fetch();
			Vector2f ppu = vector2fFactory.Fetch();
			mi.posDest.sub(pCoin.pos, pp);
			float delta = 1.0f;
			float pplen = pp.Length();
			if (pplen <= delta) {
				pCoin.pos.CopyOf(mi.posDest);
				pCoin.SetActive(mi.exitCoinStatus);
				nMarshalCnt--;
			} else {
				pp.div(pplen, ppu);
				float incr = 50.0f;
				// close to the target move halfway, otherwise a fixed step
				if (pplen < incr) {
					pCoin.pos.x += pp.x * 0.5f;
					pCoin.pos.y += pp.y * 0.5f;
				} else {
					pCoin.pos.x += ppu.x * incr;
					pCoin.pos.y += ppu.y * incr;
				}
			}
			vector2fFactory.Release(2);
		}
	}

	protected boolean IsStrikerPosValid() {
		boolean bRet = true;
		for (int i = 1; i < MAXCOINS; ++i) {
			if (aCoins[i].eActive == Coin.Status.Active) {
				float d = aCoins[0].GetRadius() + aCoins[i].GetRadius();
				Vector2f p = aCoins[i].pos.sub(aCoins[0].pos);
				if (p.Length2() < d * d) {
					bRet = false;
					break;
				}
			}
		}
		if (bRet) {
			// striker must sit on a base circle's center or clear of it
			float d = STRIKERCIRCLERADIUS + aCoins[0].GetRadius();
			float f = aCoins[0].pos.sub(arrPlayers[nCurPlayer].StrikerPt1).Length2();
			bRet = f <= 0.25f || f >= d * d;
			if (bRet) {
				f = aCoins[0].pos.sub(arrPlayers[nCurPlayer].StrikerPt2).Length2();
				bRet = f <= 0.25f || f >= d * d;
			}
		}
		return bRet;
	}

	protected void ClearPocketedCoins() {
		if (aCoins[0].eActive == Coin.Status.InPocket)
			aCoins[0].SetActive(Coin.Status.RePosition);
		if (nCoinsPocketed > 0) {
			int i;
			for (i = 0; i < nNumTeams; ++i) {
				float xpos = arrTeams[i].CoinRackPos.x;
				float ypos = arrTeams[i].CoinRackPos.y;
				if (arrTeams[i].eQueenPocketed != QUEEN_STATUS.NOTPOCKETED) {
					if (aCoins[1].eActive == Coin.Status.InPocket)
						AddMarshalCoin(1, xpos, ypos, Coin.Status.Inactive);
					else
						aCoins[1].SetPos(xpos, ypos);
					xpos += arrTeams[i].CoinRackIncr.x;
					ypos += arrTeams[i].CoinRackIncr.y;
				}
				for (int j = 0; j < arrTeams[i].nCoinCnt; ++j) {
					int idx = arrTeams[i].nCoinsArray[j];
					if (aCoins[idx].eActive == Coin.Status.InPocket)
						AddMarshalCoin(idx, xpos, ypos, Coin.Status.Inactive);
					else
						aCoins[idx].SetPos(xpos, ypos);
					xpos += arrTeams[i].CoinRackIncr.x;
					ypos += arrTeams[i].CoinRackIncr.y;
				}
			}
			for (i = 1; i < MAXCOINS; ++i) {
				if (aCoins[i].eActive == Coin.Status.InPocket)
					aCoins[i].SetActive(Coin.Status.Inactive);
			}
			nCoinsPocketed = 0;
		}
	}

	protected void CopyCoinArray(Coin[] pSrc, Coin[] pDst, int nCopyCnt) {
		for (int i = 0; i < nCopyCnt; ++i)
			pDst[i].CopyOf(pSrc[i]);
	}

	protected void SwapCoinArray(Coin[] arr1, Coin[] arr2, int nCopyCnt)  {
        for (int i = 0; i < nCopyCnt; ++i)
        {
            Coin p = arr1[i];
            arr1[i] = arr2[i];
            arr2[i] = p;
        }
	}

	protected int GetNextPlayer() {
		return nCurPlayer+1 >= nNumPlayers ? 0 : nCurPlayer+1;
	}

	protected int GetPrevPlayer() {
		return nCurPlayer <= 0 ? nNumPlayers-1 : nCurPlayer-1;
	}

	void PlaceCoinOnBoard(int reposIdx, int reposDir) {
		
	}

	boolean IsCoinBeingRepositioned(int coinIdx) {
		for (int i = 0; i < nReposCnt; ++i)
			if (aReposCoins[i] == coinIdx)
				return true;
		return false;
	}

	void AddToReposArray(int i) {
		aReposCoins[nReposCnt++] = i;
	}
	void ClearReposArray() {
		nReposCnt = 0;
		nReposIdx = -1;
	}

	protected void MarshalCoins(GameState state) {
		if (nMarshalCnt <= 0)
        {
            nMarshalCnt = 0;
        }
        else
            MarshalCoin();
	}

	protected void AddMarshalCoin(int idx, float px, float py, Coin.Status coinStatus) {
        MarshalInfo mi = arrMI[nMarshalCnt++];
        mi.idx = idx;
        mi.posDest.x = px;
        mi.posDest.y = py;
        mi.exitCoinStatus = coinStatus;
	}

	void AutoPlayStroke() {
		if (networkPlay) {
			SetStatusMsg("Automatic shots are disabled when playing against a network opponent", 0);
	    }
		else if (State == GameState.ePositionStriker || State == GameState.eAutoPlayDisplayPoints) {
			SetState(GameState.eAutoPlayBegin);
		}
	}

	void QueryAutoPlay() {
		autoPlayPointCount = 0;
		if (State == GameState.eAutoPlayDisplayPoints) {			//toggle.. 끄자.
			SetState(GameState.ePositionStriker);
		} else if (State == GameState.ePositionStriker){
			SetState(GameState.eAutoPlayQuery);
		}
	}

	void ToggleSlowMotion() {
		if (networkPlay == false) {
			slowMotion = !slowMotion;
			SetStatusMsg(slowMotion == true ? "천천히" : "빠르게" , 0);
		} else {
			slowMotion = false;
			tc = 1;
			SetStatusMsg("Cannot switch to Slow Motion mode during Network play", 1);
		}
	}

	void ToggleBirdsEyeView() {
		birdsEyeView = !birdsEyeView;
		ShowBirdsEyeViewBtn(true);

		if (birdsEyeView == true) {
			birdsEyeViewRot = renderer.fCameraRotY;
			ToBirdsEyeViewCam();
			SetStatusMsg("전부", 0, true);
		} else {
			renderer.fCameraRotYIncr += birdsEyeViewRot - renderer.fCameraRotY;
			FromBirdsEyeViewCam();
			SetStatusMsg("첫선수치기", 0, true);
		}
	}

	//Derived classes should override these 2 functions for their respective camera motion.
	void ToBirdsEyeViewCam() 
	{
	}

	void FromBirdsEyeViewCam() 
	{
	}

	protected void RenderAutoPlayPoints(int textureID) {
		if (autoPlayPointCount > 0) {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			if (textureID != 0) {
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
			}

			Vector2f n = vector2fFactory.Fetch();
			Vector2f vTmp = vector2fFactory.Fetch();
			float sc = 2.5f;
			FloatBuffer fbV = Mesh.meshGPQA.verticesBuf;
			FloatBuffer fbT = Mesh.meshGPQA.texCoordsBuf;
			ShortBuffer sbF = Mesh.meshGPQA.facesBuf;
			int j = 0, k = 0, u = 0;
			float yoff = aCoins[0].curBaseY+aCoins[0].centerOffset;
			for (int i=0; i<autoPlayPointCount-1; i++) {
				autoPlayPoints[i].sub(autoPlayPoints[i+1], vTmp);
				vTmp.UnitNormal(n);
				fbV.put(j++, autoPlayPoints[i+1].x-(n.x*sc)); fbV.put(j++, yoff); fbV.put(j++, autoPlayPoints[i+1].y-(n.y*sc));
				fbT.put(k++, 0.5f); fbT.put(k++, 0.0f);
				fbV.put(j++, autoPlayPoints[i+1].x+(n.x*sc)); fbV.put(j++, yoff); fbV.put(j++, autoPlayPoints[i+1].y+(n.y*sc));
				fbT.put(k++, 0.5f); fbT.put(k++, 0.125f);
				fbV.put(j++, autoPlayPoints[i].x+(n.x*sc)); fbV.put(j++, yoff); fbV.put(j++, autoPlayPoints[i].y+(n.y*sc));
				fbT.put(k++, 1.0f); fbT.put(k++, 0.125f);
				fbV.put(j++, autoPlayPoints[i].x-(n.x*sc)); fbV.put(j++, yoff); fbV.put(j++, autoPlayPoints[i].y-(n.y*sc));
				fbT.put(k++, 1.0f); fbT.put(k++, 0.0f);

				int s = 4*i;
				sbF.put(u++, (short)s); sbF.put(u++, (short)(s+1)); sbF.put(u++, (short)(s+2)); sbF.put(u++, (short)(s+3));
				sbF.put(u++, (short)s); sbF.put(u++, (short)(s+2));
			}
			vector2fFactory.Release(2);

			if (autoPlayerBlindStroke == true) {
				gl.glColor4f(0.3f, 0.7f, 1.0f, 1.0f);
			} else {
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			}
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fbV);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fbT);
			gl.glDrawElements(GL10.GL_TRIANGLES, 6*(autoPlayPointCount-1), GL10.GL_UNSIGNED_SHORT, sbF);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glDisable(GL10.GL_BLEND);
		}
	}

	protected boolean IsCurrentNetworkPlayer() {
		return (networkPlay && gsvrClient!=null && gsvrClient.virtualBoard != null && gsvrClient.virtualBoard.curPlayerID == gsvrClient.myPlayerID);
	}

	protected int getNetworkPlayerID() {
		return (networkPlay && gsvrClient!=null && gsvrClient.virtualBoard != null ? gsvrClient.myPlayerID : 0);
	}

	protected void ToggleSphericalCoins() {
		Settings.useSphericalCoins = useSphericalCoins;
		if (networkPlay && gsvrClient!=null) {		// Network Play
			SetStatusMsg("Cannot switch carrom men geometry during Network play", 1);
		} else {		// Local play: switch the coin geometry on the fly
			Settings.useSphericalCoins = !Settings.useSphericalCoins;
			useSphericalCoins = Settings.useSphericalCoins;
			CreateCoinTextures();
			CreateCoins();
			ResetGame(false, false);
		}
	}

	protected void ToggleVBOs() {
		UninitVBOs();
		Settings.useVBOs = !(Settings.useVBOs);
		InitVBOs();
		SetStatusMsg( vboInfoArr[0] != null ? "Using VBOs" : "Not using VBOs", 0, true);
	}

	public void ArrangeForOpeningShot() {
		//Place the queen at origin and the other coins in rings around it
		float xc = 0.0f, yc = 0.0f, r, t;
		float angleoffset = Utils.DegToRad(initOpeningShotAngle);		//taking the initial angle into consideration		
		aCoins[1].SetPos(xc, yc);								//Queen

		r = CarromCoin.radius+coinGap;
		t = 2*r;
		float a = Utils.DegToRad(120.0f), a2 = 0;

		int n = 9;
		for (int i=0; i<3; i++) {
			aCoins[i+2].SetPos(xc-t*Utils.cosf(angleoffset+a2), yc+t*(Utils.sinf(angleoffset+a2)));
			aCoins[i+2+n].SetPos(xc-t*Utils.cosf(angleoffset+a2+a/2.0f), yc+t*(Utils.sinf(angleoffset+a2+a/2.0f)));
			a2 += a;
		}

		a = a / 2.0f;
		t = t * 2;
		float t1 = 2*r*Utils.sinf(a) / Utils.sinf(a / 2.0f);
		a2 = 0;
		for (int i=0; i<6; i++) {
			aCoins[i+5].SetPos(xc-t*Utils.cosf(angleoffset+a2), yc+t*(Utils.sinf(angleoffset+a2)));
			aCoins[i+5+n].SetPos(xc-t1*Utils.cosf(angleoffset+a2+a/2.0f), yc+t1*(Utils.sinf(angleoffset+a2+a/2.0f)));		
			a2 += a;
		}

		for (int i=1; i<MAXCOINS; i++) {
			aCoins[i].ClearVel();
			aCoins[i].SetActive(Coin.Status.Active);
			aCoins[i].curBaseY = aCoins[i].boardBaseY;
		}
	}

	protected void CalculateTrajectory() {
		int a = nPickedCoin;			// picked coin index

		if (a >= 0) {
			trajStartPos.CopyOf(aCoins[a].pos);

			if (Settings.eCollisionVector != Settings.CollisionVector.None) {	
				// Calculate the trajectories here to plot them out on top of the board surface.

				try {						
					float oldtc = tc;
					tc = 1.0f;
					CalculateTrajectory(a);
					tc = oldtc;
					wallCollBits = 0;
					firstCollIdx = -1;
					aCoins[a].impact = aCoins[a].isSlipping = aCoins[a].isMoving = false;	//wall and coin collision state reset
					nCoinsPocketed = 0;
				} catch (Exception exception) { }
			}
		}
	}

	protected Settings.CollisionVector getCollVec() {
		return (networkPlay==true && Settings.eCollisionVector == Settings.CollisionVector.Long ? Settings.CollisionVector.Short : Settings.eCollisionVector);
	}

	protected void CalculateTrajectory(int a) {
		float tframe, udotu, ddotd, ddotu, rootterm, onebyudotu, t1, t2, x1, y1, l1;

		Vector2f u = vector2fFactory.Fetch();
		Vector2f d = vector2fFactory.Fetch();
		Vector2f coll = vector2fFactory.Fetch();

		trajPts1.clear();
		trajPts2.clear();

		float trajY = aCoins[a].boardBaseY+aCoins[a].centerOffset;		//plot at surface level

		trajPts1.put(aCoins[a].pos.x); trajPts1.put(trajY); trajPts1.put(aCoins[a].pos.y);
		int frm = 0, coinWallColls, coinCoinColls;
		nStrokeCollCoin = -1;

		ApplyCueImpulse(a);
		coinWallColls = coinCoinColls = 0;

		trajLoop:
		while (true)
		{
			tframe = tc;
			int ignoreA = -1;
			int ignoreB = -1;

			while ((tframe>0.0f) && (aCoins[a].eActive == Coin.Status.Active)) {
				o1 = o2 = -1;
				tc0 = tframe;

				// There could be multiple coins that we were in contact with. When we resolve collisions we need to be careful
				// not to erroneously detect an active collision with an inactive contacting object. In such case we would apply
				// forces twice, thereby effectively losing the contacting force. So make sure that the collision currently being
				// checked does not match against the previous collision (which caused a contact)
				if (coinCoinColls == 0) {
					for (int b = 0; b < MAXCOINS; b++) {
						if ((b != a) && ((aCoins[b].eActive == Coin.Status.Active) || (aCoins[b].eActive == Coin.Status.ActiveInWell))) {
							if ( (ignoreA != a) || (ignoreB != b) ) {
								aCoins[a].vel.sub(aCoins[b].vel, u);	// relative velocity
								udotu = u.Dot(u);
								if (udotu == 0) {
									continue;
								}

								aCoins[a].pos.sub(aCoins[b].pos, d);		// relative position
								ddotu = d.Dot(u);
								if (ddotu > 0.0f) {
									continue;		// coins are moving apart
								}

								ddotd = d.Dot(d);
								rootterm = ddotu*ddotu-(ddotd-getDee2(a))*udotu;
								if (rootterm < 0.0f) {
									continue;
								}

								rootterm = Utils.sqrtf(rootterm);
								onebyudotu = 1.0f/udotu;
								t1 = (-ddotu-rootterm)*onebyudotu;
								t2 = (-ddotu+rootterm)*onebyudotu;

								t1 = ((int)(t1*1000.0f))*0.001f;		// 소수점 셋째자리까지 자른다.
								t2 = ((int)(t2*1000.0f))*0.001f;

								if ((t1>=0.0f) && (t1<tc0)) {
									if (t1 < t2) {
										o1 = a;
										o2 = b;
										tc0 = t1;
										continue;
									}
									if (t2>=0.0) {
										o1 = a;				// o1은 a에 b는 o2에!!!
										o2 = b;
										tc0 = t2;
									}
								} else if ((t2>=0.0f) && (t2<tc0)) {
									o1 = a;
									o2 = b;
									tc0 = t2;
								}
							}
						}
					}
				}

				ignoreB = -1;
				ignoreA = -1;
				CheckCoinWallCollision(a);
				if (tc0>0.0f) 
				{
					UpdateCoinPositions(a);
				}

				trajPts1.put(aCoins[a].pos.x); trajPts1.put(trajY); trajPts1.put(aCoins[a].pos.y);
				frm++;

				if ((frm>=maxTrajFrames) || (coinWallColls>=2)) {
					break trajLoop;
				}
				if ((firstCollIdx==-1) && (o2>=1) && (o2<MAXCOINS)) {
					firstCollIdx = o2;
				}
				if ((tc0<tframe) && (o1>=0)) {

					if (o2< MAXCOINS) {
						if (coinCoinColls == 0) {
							aCoins[o1].pos.sub(aCoins[o2].pos, coll);
							coll.Normalize();

							// split the velocities into components along and across the collision axis
							float o1cx, o1cy, o2cx, o2cy;
							o1cx = aCoins[o1].vel.Dot(coll);
							o1cy = aCoins[o1].vel.Cross(coll);
							o2cx = aCoins[o2].vel.Dot(coll);
							o2cy = aCoins[o2].vel.Cross(coll);
							float[] aCoef = GetCollisionCoefArray(o1, o2);
							float tmp1 = (aCoef[0]*o1cx)+(aCoef[1]*o2cx);
							float tmp2 = (aCoef[2]*o1cx)+(aCoef[3]*o2cx);
							o1cx = tmp1;
							o2cx = tmp2;

							aCoins[o1].vel.x = coll.x*o1cx-coll.y*o1cy;
							aCoins[o1].vel.y = coll.x*o1cy+coll.y*o1cx;

							trajPts2.clear();
							trajPts2.put(aCoins[o2].pos.x); trajPts2.put(trajY); trajPts2.put(aCoins[o2].pos.y);
							float max;
							if (getCollVec() == Settings.CollisionVector.Long) {
								max = 20.0f*20;
		  					} else {
								max = 30.0f;
							}
							// scale the hit coin's direction of motion to the guideline length
							x1 = coll.x*o2cx-coll.y*o2cy;
							y1 = coll.x*o2cy+coll.y*o2cx;
							l1 = Utils.sqrtf(x1*x1+y1*y1);		//impact velocity의 크기를 구한다.
							if (l1 > 0.0f) {
								x1 = x1*(max/l1);
								y1 = y1*(max/l1);
							}

							trajPts2.put(aCoins[o2].pos.x+x1); trajPts2.put(trajY); trajPts2.put(aCoins[o2].pos.y+y1);		// end point of the hit coin's line
							nStrokeCollCoin = o2;
							aCoins[o1].isMoving = aCoins[o1].impact = aCoins[o1].isSlipping = true;	
							coinCoinColls++;			

							//Populate the ignoreA and ignoreB optimization hints with a sorted order to prevent repetitive comparison
							if (o1 < o2) {
								ignoreA = o1;
								ignoreB = o2;
							} else {
								ignoreA = o2;
								ignoreB = o1;
							}
						}
					} else {
						if ((wallCollBits==0) && (firstCollIdx==-1)) {
							wallCollBits |= 0x80000000;				
						} else {
							wallCollBits |= 1 << o1;
						}
						ResolveCoinWallCollision();
						coinWallColls++;
						if (coinCoinColls > 0) {
							break trajLoop;
						}
					}
				}
				tframe -= tc0;
			}

			// Keep simulating further frames while the frame end velocities say so
			if (UpdateFrameEndVelocities(a) == false) {
				break;
			}
		}

		trajFrames = frm;
		aCoins[a].pos.x = trajPts1.get(0);
		aCoins[a].pos.y = trajPts1.get(2);
		trajPts1.position(0);
		trajPts2.position(0);
		aCoins[a].vel.Clear();
		aCoins[a].angVel.clear();
		aCoins[a].eActive = Coin.Status.Active;
		vector2fFactory.Release(3);
	}

	float getDee2(int a) { //squared contact distance between coin a and another coin
		float dee2;
		if (a != 0) {
			dee2 = CarromCoin.dee2;
		} else {//striker
			float d = StrikerCoin.radius + CarromCoin.radius;
			dee2 = d * d;
		}
		return dee2;
	}

	protected void UpdateCoins(long curTicks) {
		if (State != GameState.eStrokeStarted ||
				curTicks - dwPrevTick < 1000 / dwCurrentFPS) {//not in a stroke or not enough time passed
			return;
		}
		dwPrevTick = curTicks;
		float tframe = tc;//time remaining in current frame

		int ignoreA = -1, ignoreB = -1;
		Vector2f u = vector2fFactory.Fetch();
		Vector2f d = vector2fFactory.Fetch();
		Vector2f coll = vector2fFactory.Fetch();
		Vector3f rotAxis = vector3fFactory.Fetch();
		MatrixF tmpM1 = matrixFFactory.Fetch();
		MatrixF tmpM2 = matrixFFactory.Fetch();
		int
				coinCoinColls = 0,
		coinWallColls = 0,
		strikerWallColls = 0,
		ccVol = 0,
		cwVol = 0;

		while (tframe > 0) {//collision resolution loop
			o2 = o1 = -1;
			tc0 = tframe;

			//Check inter coin collisions
			for (int a = 0; a < MAXCOINS - 1; a++) {
				if (aCoins[a].eActive != Coin.Status.Active &&
						aCoins[a].eActive != Coin.Status.ActiveInWell) {
					continue;
				}
				for (int b = a + 1; b < MAXCOINS; b++) {
					if (aCoins[b].eActive != Coin.Status.Active &&
							aCoins[b].eActive != Coin.Status.ActiveInWell) {
						continue;
					}

					if (ignoreA == a && ignoreB == b) {
						continue;
					}

					//both active
					aCoins[a].vel.sub(aCoins[b].vel, u);// u = v1 - v2

					float
							udotu = u.Dot(u),
					ddotu = 0,
					ddotd = 0;
					if (udotu == 0.0f) {//no relative motion
						continue;
					}

					aCoins[a].pos.sub(aCoins[b].pos, d);// d = pos1 - pos2
					ddotu = d.Dot(u);
					if (ddotu > 0) {//moving away
						continue;
					}
					ddotd = d.Dot(d);
					float rootterm = ddotu * ddotu - udotu * (ddotd - getDee2(a));
					if (rootterm < 0.0f) {//miss
						continue;
					}

					rootterm = Utils.sqrtf(rootterm);
					float onebyudotu = 1.0f / udotu;
					float t1 = (-ddotu - rootterm) * onebyudotu, t2 = (-ddotu + rootterm) * onebyudotu;//guarantee t1 =< t2

					t1 = (int)(t1 * 1000) * 0.001f;
					t2 = (int)(t2 * 1000) * 0.001f;

					//can the coins collide in this frame?
					if (t1 >= 0.0f && t1 < tc0) {//t1 in this frame
						if (t1 < t2) {
							o1 = a;
							o2 = b;
							tc0 = t1;
						} else if (t2 >= 0.0f) {//can ignore t2 < 0
							o1 = a;
							o2 = b;
							tc0 = t2;//no intermediate collision
						}
					} else if (t2 >= 0.0f && t2 < tc0) {
						o1 = a;
						o2 = b;
						tc0 = t2;
					}
				}
			}
			ignoreA = ignoreB = -1;

			CheckCoinWallCollision(-1);//-1 means check all coins

			if (tc0 > 0) {
				UpdateCoinPositions(-1);//-1 means update all coins
			}

			//the first coin collision ends the opening shot
			if (bOpeningShot && !bSMReplay &&
					o1 >= 0 && o1 < MAXCOINS &&
					o2 >= 0 && o2 < MAXCOINS) {
				bOpeningShot = false;
				ClearStatusMsg();
			}

			//Write first collision index, if any
			if (firstCollIdx == -1 &&
					o2 >= 1 && o2 < MAXCOINS) {
				firstCollIdx = o2;
			}

			//Resolve the earliest collision
			if (tc0 < tframe && o1 >= 0) {//some collision
				if (o2 >= MAXCOINS) {//wall collision
					if (enableCoinRotations) {
						aCoins[o1].tframeRemain = (tframe - tc0);
						if (useSphericalCoins) {
							if (tc0 > 0.0f) {//do rotation now
								if (getModelViewMatrixSupported) {
									gl.glMatrixMode(GL10.GL_MODELVIEW);
									gl.glPushMatrix();
									ApplyCoinRotationGL(o1, rotAxis, tc0);
									gl.glPopMatrix();
								} else {
									ApplyCoinRotation(o1, rotAxis, tmpM1, tmpM2, tc0);
								}
							}
						}
					}

					if (wallCollBits == 0 && firstCollIdx == -1) {//wall hit before any coin contact
						wallCollBits |= 0x80000000;
					} else {
						wallCollBits |= 1 << o1;
					}

					ResolveCoinWallCollision();

					if (o1 == 0) {
						strikerWallColls++;
					} else {
						coinWallColls++;
					}
					cwVol = Math.min(100, (int) aCoins[o1].vel.Length2());
				} else {//coin-coin collision
					if (enableCoinRotations) {
						aCoins[o1].tframeRemain = aCoins[o2].tframeRemain = (tframe - tc0);
						if (useSphericalCoins) {
							if (tc0 > 0.0f) {
								if (getModelViewMatrixSupported) {
									gl.glMatrixMode(GL10.GL_MODELVIEW);
									gl.glPushMatrix();
									ApplyCoinRotationGL(o1, rotAxis, tc0);
									ApplyCoinRotationGL(o2, rotAxis, tc0);
									gl.glPopMatrix();
								} else {
									ApplyCoinRotation(o1, rotAxis, tmpM1, tmpM2, tc0);
									ApplyCoinRotation(o2, rotAxis, tmpM1, tmpM2, tc0);
								}
							}
						}
					}

					aCoins[o1].pos.sub(aCoins[o2].pos, coll);
					coll.Normalize();

					float
					o1cx = aCoins[o1].vel.Dot(coll),
					o1cy = aCoins[o1].vel.Cross(coll),
					o2cx = aCoins[o2].vel.Dot(coll),
					o2cy = aCoins[o2].vel.Cross(coll);

					float aCoef[] = GetCollisionCoefArray(o1, o2), tmp1, tmp2;
					tmp1 = aCoef[0] * o1cx + aCoef[1] * o2cx;
					tmp2 = aCoef[2] * o1cx + aCoef[3] * o2cx;
					o1cx = tmp1; o2cx = tmp2;

					aCoins[o1].vel.x = o1cx * coll.x - o1cy * coll.y;
					aCoins[o1].vel.y = o1cx * coll.y + o1cy * coll.x;
					aCoins[o2].vel.x = o2cx * coll.x - o2cy * coll.y;
					aCoins[o2].vel.y = o2cx * coll.y + o2cy * coll.x;

					aCoins[o1].isMoving = aCoins[o2].isMoving = true;
					aCoins[o1].impact = aCoins[o2].impact = true;
					aCoins[o1].isSlipping = aCoins[o2].isSlipping = true;

					coinCoinColls++;
					ccVol = Math.min(100, (int)((o1cx - o2cx) * (o1cx - o2cx)));
					if (o1 < o2) {
						ignoreA = o1;
						ignoreB = o2;
					} else {
						ignoreA = o2;
						ignoreB = o1;
					}
				}
			}
			tframe -= tc0;
		}

		if (enableCoinRotations) {
			if (useSphericalCoins) {
				if (getModelViewMatrixSupported) {
					gl.glMatrixMode(GL10.GL_MODELVIEW);
					gl.glPushMatrix();
					for (int a = 0; a < MAXCOINS; a++) {
						ApplyCoinRotationGL(a, rotAxis, aCoins[a].tframeRemain < 0 ? tc : aCoins[a].tframeRemain);
					}
					gl.glPopMatrix();
				} else {
					for (int a = 0; a < MAXCOINS; a++) {
						ApplyCoinRotation(a, rotAxis, tmpM1, tmpM2, aCoins[a].tframeRemain < 0 ? tc : aCoins[a].tframeRemain);
					}
				}
			}
		}

		boolean bUpdateCoins = UpdateFrameEndVelocities(-1);//-1 means update all coins

		if (coinCoinColls > 0) {
			PlaySound(GetCoinCoinSound(), ccVol);
		}
		if (coinWallColls > 0) {
			PlaySound(GetCoinWallSound(), cwVol);
		}
		if (strikerWallColls > 0) {
			PlaySound(GetStrikerWallSound(), cwVol);
		}

		vector2fFactory.Release(3);
		vector3fFactory.Release(1);
		matrixFFactory.Release(2);

		if (!bUpdateCoins) {//everything stopped
			SetState(GameState.eStrokeFinished);
			dwLastTick = curTicks;
		}
	}

	boolean
	UpdateFrameEndVelocities(int coinIdx) {//if (coinIdx == -1) then update all coins
		boolean ret = false;
		//Assign ending frame velocities
		//if speed lower than a threshold then stop
		float granularity = fPosGranularity2;

		for (int a = (coinIdx < 0 ? 0 : coinIdx), aEnd = (coinIdx < 0 ? MAXCOINS : (coinIdx + 1)); a < aEnd; a++) {
			Coin coin = aCoins[a];
			coin.tframeRemain = -1;
			if (coin.eActive != Coin.Status.Active &&
					coin.eActive != Coin.Status.ActiveInWell) {//pocketed or out
				continue;
			}
			float vlen2 = coin.vel.Length2();
			coin.angVel.clear();

			if (vlen2 >= granularity) {
				ret = true;
				float fv = 2 * coin.GetFriction();
				if (vlen2 > fv * fv) {
					float vlen = Utils.sqrtf(vlen2);
					coin.vel.Shrink(tc * fv, vlen);
					coin.angVel.x = coin.vel.y / coin.GetRadius();
					coin.angVel.z = -coin.vel.x / coin.GetRadius();
				}
				else {
					coin.ClearVel();
				}
			}
			else {
				coin.ClearVel();
			}
		}

		return ret;
	}

	int GetCoinCoinSound() {
		return IPoolManager.COINCOIN_SOUND;
	}
	int GetCoinWallSound() {
		return IPoolManager.COIN_SOUND;
	}
	int GetStrikerWallSound() {
		return IPoolManager.STRIKER_SOUND;
	}
	int GetCueSound() {
		return 4;
	}

	void ApplyCoinRotationGL(int a, Vector3f rotAxis, float time) {
		Coin coin = aCoins[a];

		if (coin.eActive != Coin.Status.Active &&
				coin.eActive != Coin.Status.ActiveInWell) {//pocketed or out
			return;
		}
		float rotAng = coin.angVel.Length2();
		if (rotAng == 0.0f) {
			return;
		}
		rotAng = Utils.sqrtf(rotAng);
		coin.angVel.mul(rotAxis, 1 / rotAng);

		gl.glLoadIdentity();
		gl.glRotatef(57.29578f * rotAng * time, rotAxis.x, rotAxis.y, rotAxis.z);
		gl.glMultMatrixf(coin.curRotMatrix, 0);

		gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, coin.curRotMatrix, 0);
		FixedPointUtils.toFixed(coin.curRotMatrix, coin.curRotMatrixX, 0, 16);
	}

	void ApplyCoinRotation(int a, Vector3f rotAxis, MatrixF tmpM1, MatrixF tmpM2, float time) {
		Coin coin = aCoins[a];

		if (coin.eActive != Coin.Status.Active &&
				coin.eActive != Coin.Status.ActiveInWell) {//pocketed or out
			return;
		}
		float rotAng = coin.angVel.Length2();
		if (rotAng == 0.0f) {
			return;
		}
		rotAng = Utils.sqrtf(rotAng);
		coin.angVel.mul(rotAxis, 1 / rotAng);

		Matrix.setIdentityM(tmpM1.f, 0);
		Matrix.rotateM(tmpM1.f, 0, 57.29578f * rotAng * time, rotAxis.x, rotAxis.y, rotAxis.z);
		Matrix.multiplyMM(tmpM2.f, 0, tmpM1.f, 0, coin.curRotMatrix, 0);

		System.arraycopy(tmpM2.f, 0, coin.curRotMatrix, 0, 16);
		FixedPointUtils.toFixed(coin.curRotMatrix, coin.curRotMatrixX, 0, 16);
	}



	String
	GetPlayerName(int playerID) {
		if (networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null) {
			if (playerID < 0 || playerID >= gsvrClient.virtualBoard.players.length) {
				return "Unknown";
			}
			if(playerID == gsvrClient.myPlayerID) { //if playerID is mine
				return "사람";
			} //else return opponent's name
			return gsvrClient.virtualBoard.players[playerID].name;
		}
		if (playerID < 0 || playerID >= arrPlayers.length) {
			return "Unknown";
		}
		return arrPlayers[playerID].sName;
	}

	GameState
	UpdateScores() {
		GameState nRet = GameState.eContinueBoard;
		String s;

		final int nRequiredCoins = 9;
		int idx = arrPlayers[nCurPlayer].nTeamIdx;
		int points = 0;

		if (eQueenStatus == QueenStatus.QUEEN_COVERED) {
			if (arrTeams[0].nCoinCnt < nRequiredCoins || arrTeams[1].nCoinCnt < nRequiredCoins) {
				for (int i = 0; i < nNumTeams; i++) {
					if (arrTeams[i].nCoinCnt < nRequiredCoins) {
						continue;
					}
					points = 0;
					for (int j = 0; j < nNumTeams; j++) {
						if (i == j) {
							continue;
						}
						points += nRequiredCoins - (arrTeams[j].nCoinCnt > 0 ? arrTeams[j].nCoinCnt : 0);
					}

					if (arrTeams[i].eQueenPocketed == QUEEN_STATUS.POCKETED) {
						points += 3;
					}
					arrTeams[i].nTotalPoints += points;

					if (arrTeams[i].nTotalPoints >= 100) {
						if (nNumPlayers == 2) {
							if (areYouThisPlayer(i)) {
								s = "이김 !!";
							} else {
								s = GetPlayerName(i) + " 이김 !!";
							}
						} else {
							s = String.format(
									" %d 이김 !!", i + 1);
						}
						nRet = GameState.eGameOver;
					} else {
						if (nNumPlayers == 2) {
							if (areYouThisPlayer(i)) {
								s = String.format(" 이김 !!", points);
							} else {
								s = String.format("%s %d 점수로 승리 !!", GetPlayerName(i), points);
							}

						} else {
							s = String.format(
									"  이김 !!", i, points);
						}
						nRet = GameState.eBoardOver;
					}
					SetStatusMsg(s, 0);
					break;
				}
			} else {
				nRet = GameState.eBoardOver;
				SetStatusMsg("This Board is a Draw", 0);
			}
		} else {
			for (int i = 0; i < nNumTeams; i++) {
				if (arrTeams[i].nCoinCnt < nRequiredCoins) {
					continue;
				}
				int nLosingTeamsCoinsOnBoard = nRequiredCoins - (arrTeams[idx].nCoinCnt > 0 ? arrTeams[idx].nCoinCnt : 0);

				for (int j = 0; j < nNumTeams; j++) {
					if (idx == j) {
						continue;
					}
					points = nLosingTeamsCoinsOnBoard + 3;
					arrTeams[j].nTotalPoints += points;
					break;
				}
				if(idx == 0) {
					idx = 1;
				} else {
					idx = 0;
				}

				if (arrTeams[idx].nTotalPoints >= 100) {
					if (nNumPlayers == 2) {
						if (areYouThisPlayer(idx)) {
							s = "이김 !!";
						} else {
							s = GetPlayerName(idx) + " 이김 !!";
						}
					} else {
						s = String.format(
								"  이김 !!", idx + 1);
					}
					nRet = GameState.eGameOver;
				} else {
					if (nNumPlayers == 2) {
						if (areYouThisPlayer(idx)) {
							s = String.format(" 이김 !!", points);
						} else {
							s = String.format("%s %d 점수로 승리 !!", GetPlayerName(idx), points);
						}

					} else {
						s = String.format(
								"  이김 !!", idx, points);
					}
					nRet = GameState.eBoardOver;
				}
				SetStatusMsg(s, 0);
				break;
			}
		}
		if (nRet != GameState.eContinueBoard) {
			SetState(nRet);
		}
		return nRet;
	}

	boolean
	areYouThisPlayer(int playerID) { //true if the player is the local user
		return ((GameSelection.opponent == GameSelection.Opponent.콤퓨터 &&
				playerID == 0) ||
				(networkPlay && gsvrClient != null && playerID == gsvrClient.myPlayerID));
	}
	

	
	void AnalyzeStrokeOutcome()
	{
		if(bSMReplay)
		{
			// leaving replay: restore the saved coin layout
			bSMReplay = false;
			CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
			SetState(ReplayExitState);
		}
		else if(!shotTimedOut)
		{
			if(bOpeningShot && nNumBreakShots > 0)
			{
				nNumBreakShots--;
			}
			int cashPoints = 0;
			int n = 9;
			int idx = arrPlayers[nCurPlayer].nTeamIdx;
			boolean bStrikerSunk = (aCoins[0].eActive == Coin.Status.InPocket);
			boolean bPlayAgain = (!bStrikerSunk && bOpeningShot && nNumBreakShots > 0);
			boolean outstandingDuesReturned = false;
			int coinIdxStart = (teamsSwapped ? n : 0) + 2;
			int coinIdxIncr = teamsSwapped ? -n : n;

			for(int j = 0, k = coinIdxStart; j < nNumTeams; j++, k += coinIdxIncr)
			{
				for(int i = 0; i < n; i++)
				{
					if(aCoins[i + k].eActive == Coin.Status.InPocket)
					{
						if(bStrikerSunk && idx == j)
						{
							aReposCoins[nReposCnt++] = i + k;
							aCoins[i + k].eActive = Coin.Status.PlaceOnBoard;
						}
						else
						{
							if(++arrTeams[j].nCoinCnt > 0)
							{
								arrTeams[j].nCoinsArray[arrTeams[j].nCoinCnt - 1] = i + k;
							}
							else
							{
								// coin settles an outstanding due and goes back on the board
								aReposCoins[nReposCnt++] = i + k;
								aCoins[i + k].eActive = Coin.Status.PlaceOnBoard;
								outstandingDuesReturned = true;
							}
							if(idx == j)
							{
								cashPoints++;
							}
						}
						bPlayAgain = bPlayAgain || idx == j;
						arrTeams[j].bOwnCoinPocketed = true;
					}
				}
			}

			if(bStrikerSunk)
			{
				cashPoints = -1;
				if(aCoins[1].eActive == Coin.Status.InPocket || aCoins[1].eActive == Coin.Status.Inactive
						&& arrTeams[idx].eQueenPocketed == QUEEN_STATUS.NEEDSCOVER)
				{
					AddToReposArray(1);
					aCoins[1].eActive = Coin.Status.PlaceOnBoard;
					arrTeams[idx].eQueenPocketed = QUEEN_STATUS.NOTPOCKETED;
					eQueenStatus = QueenStatus.QUEEN_ACTIVE;
				}
				if(--arrTeams[idx].nCoinCnt >= 0)
				{
					aReposCoins[nReposCnt++] = arrTeams[idx].nCoinsArray[arrTeams[idx].nCoinCnt];
					aCoins[arrTeams[idx].nCoinsArray[arrTeams[idx].nCoinCnt]].eActive = Coin.Status.PlaceOnBoard;
				}
				bOpeningShot = false;
				if(arrTeams[idx].nCoinCnt < 0)
				{
				}
				SetStatusMsg("\ubc18\uce59", 1);
			}
			else
			{
				if(aCoins[1].eActive == Coin.Status.Inactive
						&& arrTeams[idx].eQueenPocketed == QUEEN_STATUS.NEEDSCOVER)
				{
					if(!bPlayAgain)
					{
						AddToReposArray(1);
						aCoins[1].eActive = Coin.Status.PlaceOnBoard;
						arrTeams[idx].eQueenPocketed = QUEEN_STATUS.NOTPOCKETED;
						eQueenStatus = QueenStatus.QUEEN_ACTIVE;
						SetStatusMsg("Queen was not covered !!\n\nReturning queen to board", 1);
						cashPoints--;
					}
					else
					{
						arrTeams[idx].eQueenPocketed = QUEEN_STATUS.POCKETED;
						eQueenStatus = QueenStatus.QUEEN_COVERED;
						SetStatusMsg("Queen taken !!", 0);
					}
				}
				if(aCoins[1].eActive == Coin.Status.InPocket)
				{
					if(arrTeams[idx].bOwnCoinPocketed && arrTeams[idx].nCoinCnt >= 0)
					{
						arrTeams[idx].eQueenPocketed = bPlayAgain ? QUEEN_STATUS.POCKETED : QUEEN_STATUS.NEEDSCOVER;
						eQueenStatus = bPlayAgain ? QueenStatus.QUEEN_COVERED : QueenStatus.QUEEN_NEEDSCOVER;
						SetStatusMsg(bPlayAgain ? "Queen taken !!" : "Queen needs cover", 0);
						bPlayAgain = true;
						cashPoints++;
					}
					else
					{
						AddToReposArray(1);
						aCoins[1].eActive = Coin.Status.PlaceOnBoard;
						arrTeams[idx].eQueenPocketed = QUEEN_STATUS.NOTPOCKETED;
						eQueenStatus = QueenStatus.QUEEN_ACTIVE;
						SetStatusMsg(arrTeams[idx].nCoinCnt < 0
								? "Queen was sunk during an outstanding due and must return to board"
								: "\ubc18\uce59", 1);
						bPlayAgain = false;
						cashPoints--;
					}
				}
				if(outstandingDuesReturned)
				{
					SetStatusMsg("Returning outstanding due(s) to board", 0);
				}
			}
			ClearPocketedCoins();
			UpdateCashValue(cashPoints);
			if(UpdateScores() == GameState.eContinueBoard)
			{
				AssignNextPlayer(bPlayAgain);
				if(nReposCnt > 0)
				{
					SetState(GameState.ePositionCoin);
				}
			}
		}
		else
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
			aCoins[0].SetActive(Coin.Status.RePosition);
			AssignNextPlayer(false);
		}
	}

	protected void AppendCashValueToScore(StringBuilder sb, int i)
	{
		if(GameSelection.opponent != GameSelection.Opponent.Self)
		{
			sb.append("\n");
			if(i == 1)
			{
				sb.append(arrTeams[i].inGameCash).append("  \uc810\uc218");
			}
			else
			{
				sb.append("\uc810\uc218  ").append(arrTeams[i].inGameCash);
			}
		}
	}

	protected String GetPlayerScore(int i)
	{
		StringBuilder sb = new StringBuilder();
		String name = GetPlayerName(i);
		if(name.length() > 12)
		{
			sb.append(name.substring(0, 12));
		}
		else
		{
			sb.append(name);
		}
		sb.append("\n");
		int cc = arrTeams[i].nCoinCnt;
		// negative coin count means outstanding dues
		if(i == 1)
		{
			sb.append(cc < 0 ? -cc : cc).append(cc < 0 ? "  Dues" : "  Pkts").append("\n");
			sb.append(arrTeams[i].nTotalPoints).append("  \uc54c\uc218");
		}
		else
		{
			sb.append(cc < 0 ? "Dues  " : "Pkts  ").append(cc < 0 ? -cc : cc).append("\n");
			sb.append("\uc54c\uc218  ").append(arrTeams[i].nTotalPoints);
		}
		AppendCashValueToScore(sb, i);
		return sb.toString();
	}

	protected void UpdateScorePanel()
	{
		int img1 = (nCurPlayer == 0) ? (teamsSwapped ? R.drawable.carr_b : R.drawable.carr_w) : -1;
		int img2 = (nCurPlayer == 1) ? (teamsSwapped ? R.drawable.carr_w : R.drawable.carr_b) : -1;
		SetScorePanelText(GetPlayerScore(0), GetPlayerScore(1), img1, img2);
	}

	protected void SetScorePanelText(String s1, String s2, int img1, int img2)
	{
		Message msg = Message.obtain();
		if(msg != null && alertHandler != null)
		{
			try
			{
				msg.what = 5;
				msg.obj = new String[]{s1, s2};
				msg.arg1 = img1;
				msg.arg2 = img2;
				msg.setTarget(alertHandler);
				msg.sendToTarget();
			}
			catch(Exception e)
			{
			}
		}
	}

	protected float MinRequiredInitVel(Vector2f StartPos, Vector2f EndPos, float VFinal, float Deceleration)
	{
		return Utils.sqrtf(VFinal*VFinal + (2*Deceleration)*((EndPos.sub(StartPos)).Length()));
	}

	protected float PreCollStrikingVel(float VCollStriker, int StrikerIdx, int StruckIdx)
	{
		return (GetRevCollisionCoefArray(StrikerIdx, StruckIdx)[1])*VCollStriker;
	}
	protected float CalcIncidentVelFromProjection(float ProjCompVel, Vector2f ProjDir, Vector2f ContactDir)
	{
		return ProjCompVel/(ContactDir.Dot(ProjDir));
	}

	protected Vector2f StrikingCoinPreCollContactPos(float StrikingCoinRadius, float StruckCoinRadius, Vector2f StrikingCoinPos, Vector2f StruckCoinPos)
	{
		float d = StruckCoinPos.sub(StrikingCoinPos).Length();  
		return StrikingCoinPos.add((((StruckCoinPos.sub(StrikingCoinPos)).UnitVector())).mul(d + StrikingCoinRadius + StruckCoinRadius));
	}
	protected Vector2f GetReflectionAboutLine(Vector2f CoinPos, Vector2f LinePos, Vector2f UnitNormal)
	{
		Vector2f VC_LP = CoinPos.sub(LinePos);
		return CoinPos.add((((UnitNormal.mul(VC_LP.Dot(UnitNormal))).sub(VC_LP))).mul(2));
	}

	// collision methods

	int LinesIntersect(Vector2f P1, Vector2f P2, Vector2f P3, Vector2f P4, Vector2f Outpt)
	{
		Vector2f P1P2 = P2.sub(P1);
		Vector2f P3P4 = P4.sub(P3);
		Vector2f P1P3 = P3.sub(P1);

		float denominator = P3P4.Cross(P1P2);
		if(denominator == 0)
		{
			return -1;     // lines are parellel
		}
		float ta = (P3P4.Cross(P1P3))/denominator;
		float tb = (P1P2.Cross(P1P3))/denominator;

		boolean aInBounds = false, bInBounds = false;
		if((ta >= 0) && (ta <= 1))
			aInBounds = true;
		if((tb >= 0) && (tb <= 1))
			bInBounds = true;
		P1.add(P1P2.mul(ta), Outpt);
		if(aInBounds && bInBounds) 
			return 0;
		else
		{
			// check other possibilities
			return (aInBounds) ? 1 : (bInBounds) ? 2 : 3;
		}
	}

	float GetRaySegmentShortestDist(Vector3f RayOrigin, Vector3f RayDirection, Vector3f SegRefPt, Vector3f SegEndPt, Vector3f	OutVector, Vector3fFactory mgr)
	{
		float	d = 0.0f;
		// create unit vector along segment
		Vector3f UnSegDir    = mgr.Fetch();
		Vector3f VCommonPerp = mgr.Fetch();
		Vector3f d1 = mgr.Fetch();        // vec dist1 from ray origin to line base
		Vector3f d2 = mgr.Fetch();
		SegEndPt.sub(UnSegDir, SegRefPt).NormalizeInPlace();        // unit segment direction

		UnSegDir.Cross(VCommonPerp, RayDirection);
		SegRefPt.sub(d1, RayOrigin);
		float VCommonPerpMag = VCommonPerp.Length();
		if(VCommonPerpMag == 0)
		{
			d = d1.Cross(d2, RayDirection).Length();
			OutVector.CopyOf(SegRefPt);
		}
		else
		{
			VCommonPerp.mulInPlace(1/VCommonPerpMag);
			float CommonPerpDist = d1.Dot(VCommonPerp);         // d1 Dot perp_vec = dist from S1 to projection C
			RayOrigin.add(d2, VCommonPerp.mulInPlace(CommonPerpDist));        // get perp vec by multiplying it with cmn perp dist
			float t_num_part1 = (UnSegDir.y*SegRefPt.x - UnSegDir.x*SegRefPt.y);
			float t_num_part2 = (UnSegDir.y*d2.x - UnSegDir.x*d2.y);
			float t_denominator = UnSegDir.y*RayDirection.x - UnSegDir.x*RayDirection.y;
			float t = (t_num_part1 - t_num_part2)/t_denominator;
			d2.addInPlace(RayDirection.mul(d1, t)); // nearest pt on ray
			// outVector is closest point on ray to line
			OutVector.CopyOf(d2);
			d = (CommonPerpDist < 0) ? -CommonPerpDist : CommonPerpDist;
			d2.sub(d1, SegRefPt); // reuse d1 for vector from SegRefPt to new pt d2
			float vAlongRay = d1.Dot(UnSegDir);
			if(vAlongRay<0)
			{
				d = Utils.sqrtf(vAlongRay*vAlongRay + d*d);
			}
			else
			{
				SegEndPt.sub(d1, SegRefPt);   // segment vector
				vAlongRay -= d1.Dot(UnSegDir); // vAlongRay - (vecAlongRay Dot UnSegDir) is the vector length along the segment that lies outside it
				if(vAlongRay > 0)
				{
					d = Utils.sqrtf(vAlongRay*vAlongRay + d*d);
				}
			}
		}
		// release borrowed Vector3f
		mgr.Release(4);
		return d;
	}



	
	
	void RenderShadows()
	{
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDepthMask(false);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Coin.coinShadowQuadMesh.verticesBuf);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, Coin.coinShadowQuadMesh.texCoordsBuf);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_DST_COLOR , GL10.GL_ZERO);
		gl.glPushMatrix();

		int shadowCol = 65536;
		if(Mesh.useFixedPointMeshes)
		{
			gl.glColor4x(shadowCol, shadowCol, shadowCol, shadowCol);
			gl.glMultMatrixx(SkyBox.squishMat0.i, 0);

			for(int i = 0; i<MAXCOINS; i++)
			{
				if((aCoins[i].eActive == Coin.Status.Active) || (aCoins[i].eActive == Coin.Status.RePosition))
				{
					gl.glPushMatrix();
					/*
					 * apply shadowOffset here
					 */
					gl.glTranslatex(FixedPointUtils.toFixed(aCoins[i].pos.x), FixedPointUtils.toFixed(aCoins[i].shadowOffset+4), FixedPointUtils.toFixed(aCoins[i].pos.y));

					gl.glScalex(FixedPointUtils.toFixed(aCoins[i].GetRadius()*((Math.abs(aCoins[i].pos.x)/400)+1.0f)),
							0,   // Scaling shadow solely on the x-z axis
							FixedPointUtils.toFixed(aCoins[i].GetRadius()*((Math.abs(aCoins[i].pos.y)/400)+1.0f)));
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					gl.glPopMatrix();
				}
			}
		}
		else
		{
			float shadowColF = 1.0f;

			gl.glColor4f(shadowColF, shadowColF, shadowColF, shadowColF);
			gl.glMultMatrixf(SkyBox.squishMat0.f, 0);

			for(int i = 0; i<MAXCOINS; i++)
			{
				if((aCoins[i].eActive == Coin.Status.Active) || (aCoins[i].eActive == Coin.Status.RePosition))
				{
					gl.glPushMatrix();
					/*
					 * apply shadowOffset here
					 */
					gl.glTranslatef(aCoins[i].pos.x, aCoins[i].shadowOffset+4, aCoins[i].pos.y);

					gl.glScalef(aCoins[i].GetRadius()*((Math.abs(aCoins[i].pos.x)/400)+1.0f),
							0,   // Scaling shadow solely on the x-z axis
							aCoins[i].GetRadius()*((Math.abs(aCoins[i].pos.y)/400)+1.0f));
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					gl.glPopMatrix();
				}
			}
		}
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);
		gl.glDepthMask(true);
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}
	
	void RenderComponent(Mesh mesh, int VBOstartIdx, boolean hasTex, boolean useNormals)
	{
		boolean useVBOs = false;
		VBOInfo vboInfo = null;
		if((VBOstartIdx != -1) && (Settings.useVBOs)
				&& (vboInfo = vboInfoArr[VBOstartIdx]) != null)
		{
			useVBOs = true;
		}

		if(Mesh.useFixedPointMeshes)
		{
			if(useVBOs)
			{
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboInfo.VBOs[0]);
				gl11.glVertexPointer(3, GL10.GL_FIXED, 0, vboInfo.offV());
				if(useNormals)
				{ 
					gl11.glNormalPointer(GL10.GL_FIXED, 0, vboInfo.offN());
				}
				if(hasTex)
				{
					gl11.glTexCoordPointer(2, GL10.GL_FIXED, 0, vboInfo.offT());
				}
			}
			else
			{
				gl.glVertexPointer(3, GL10.GL_FIXED, 0, mesh.verticesBufX);
				if(useNormals)
				{ 
					gl.glNormalPointer(GL10.GL_FIXED, 0, mesh.normalsBufX);
				}
				if(hasTex)
					gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, mesh.texCoordsBufX);
			}
		}
		else
		{   
			if(useVBOs)
			{
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboInfo.VBOs[0]);
				gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, vboInfo.offV());
				if(useNormals)
				{ 
					gl11.glNormalPointer(GL10.GL_FLOAT, 0, vboInfo.offN());
				}
				if(hasTex)
				{
					gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, vboInfo.offT());
				}
			}
			else
			{
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.verticesBuf);
				if(useNormals)
				{ 
					gl.glNormalPointer(GL10.GL_FLOAT, 0, mesh.normalsBuf);
				}
				if(hasTex)
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.texCoordsBuf);
			}
		}

		if (useVBOs)
		{
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, vboInfo.VBOs[0]);
			gl11.glDrawElements(GL10.GL_TRIANGLES, mesh.numFaces * 3, GL10.GL_UNSIGNED_SHORT, vboInfo.offF());
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		}
		else
		{
			gl.glDrawElements(GL10.GL_TRIANGLES, mesh.numFaces * 3, GL10.GL_UNSIGNED_SHORT, mesh.facesBuf);
		}
	}
	//
	//	Intersection methods
	//
	// [PlaneNormal * (Origin + RayDirection * lambda) + PlaneNormal.D = 0]
	protected boolean GetRayPlaneIntersection(Vector3f Origin, Vector3f RayDirection, Vector3f PlaneNormal, float PlaneD, Vector3f IntersectPt)
	{
		boolean rval = false;

		float fNdotD = PlaneNormal.Dot(RayDirection);
		if(fNdotD < 0.f)
		{
			float fNdotO = PlaneNormal.Dot(Origin);
			float fLambda = -((fNdotO + PlaneD)/fNdotD);
			if(fLambda > 0.0f)
			{
				IntersectPt.x = Origin.x + RayDirection.x * fLambda;
				IntersectPt.y = Origin.y + RayDirection.y * fLambda;
				IntersectPt.z = Origin.z + RayDirection.z * fLambda;

				rval = true;
			}
		}
		return rval;
	}

	void ResumeNextPlayer()
	{
		shotTimedOut = false;
		if(networkPlay)
		{
			SetState(GameState.eNetworkPlayerActive);
		}
		else if(arrPlayers[nCurPlayer].bComputer)
		{
			SetState(GameState.eAutoPlayBegin);
		}
		else
		{
			SetDefaultNextPlayerState();
		}
		firstCollIdx = -1;
	}
	void SetDefaultNextPlayerState()
	{
		SetState(GameState.ePositionStriker);
		shotBeginTick = SystemClock.elapsedRealtime();
		shotTimedOut = false;
	}
	
	void DoOnExitStuff()
	{
		if(IsPlayingNetworkOpponent())
		{
			UpdateCashValue(0, true, false);
		}		
	}

	public class Wall
	{
		public Vector2f Pt1, Pt2;
		public Vector2f uNormal; // unit vector normal to the wall
		
		public int collisionPattern;
		public int collisionPatternPt1, collisionPatternPt2;
	};
	abstract void RenderBorder(boolean bInteractivePlay);
		
	void UpdateCashValue(int points) {
		UpdateCashValue(points, false, false);
	}
	void UpdateCashValue(int points, boolean bSelfAbandoned, boolean bOpponentAbandoned) {
		if (bSMReplay || !(GameSelection.boardType == GameSelection.BoardType.PoolDrill || GameSelection.opponent != GameSelection.Opponent.Self))
			return;

		boolean bUpdate = false; int delta = 0;
		if (bSelfAbandoned) {
			// this player abandoned the game:
			// forfeit his positive in-game cash plus 100
			if (gsvrClient != null && gsvrClient.myPlayerID >= 0) {
				int inGameCash = arrTeams[arrPlayers[gsvrClient.myPlayerID].nTeamIdx].inGameCash;
				delta = inGameCash >= 0 ? -100 - inGameCash : -100;
				bUpdate = true;
			}
		}
		else if (bOpponentAbandoned) {
			if (gsvrClient != null && gsvrClient.myPlayerID >= 0) {
				int inGameCash = arrTeams[arrPlayers[1-gsvrClient.myPlayerID].nTeamIdx].inGameCash;
				delta = inGameCash >= 0 ? 100 + inGameCash : 100;
				arrTeams[arrPlayers[gsvrClient.myPlayerID].nTeamIdx].inGameCash += delta;
				bUpdate = true;
			}
		}
		else {
			delta = points;
			// For example, 2 points with the CueOnly aiming line give a delta of 30.
			switch (lastShotAimingLine) {
				case None: delta *= 45; break;
				case CueOnly: delta *= 15; break;
				case Short: delta *= 3; break;
				default: break;
			}
			arrTeams[arrPlayers[nCurPlayer].nTeamIdx].inGameCash += delta;
			bUpdate = isSelfPlayer();
		}
		if (bUpdate)
			switch (GameSelection.boardType) {
				case SquareCarrom: GameSelection.cashSquareCarrom += delta; break;
				case HexCarrom: GameSelection.cashHexCarrom += delta; break;
				case RoundCarrom: GameSelection.cashRoundCarrom += delta; break;
				case Crokinole: GameSelection.cashCrokinole += delta; break;
				case Pool8Ball: GameSelection.cashPoolUS8 += delta; break;
				case Pool9Ball: GameSelection.cashPoolUS9 += delta; break;
				case Pool8BallUK: GameSelection.cashPoolUK8 += delta; break;
				case Snooker: GameSelection.cashSnooker += delta; break;
				case Snooker6: GameSelection.cashSnooker6 += delta; break;
				case Snooker10: GameSelection.cashSnooker10 += delta; break;
				case PoolDrill: GameSelection.cashPoolDrill += delta; break;
				case PoolStraight: GameSelection.cashPoolStraight += delta; break;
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
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			if (nTextureID != 0)
				gl.glBindTexture(GL10.GL_TEXTURE_2D, nTextureID);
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
			verts[0] = xpos; verts[1] = ypos;
			verts[2] = xpos + width; verts[3] = ypos;
			verts[4] = xpos; verts[5] = ypos + height;
			verts[6] = xpos + width; verts[7] = ypos + height;
		}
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

	void InitBoardVBOs(Mesh meshBoard, Mesh meshBorder) {
		vboInfoArr[0] = VBOInfo.CreateVBOInfo(gl11, meshBoard);
		vboInfoArr[1] = VBOInfo.CreateVBOInfo(gl11, meshBorder);
		vboInfoArr[2] = VBOInfo.CreateVBOInfo(gl11, cueMesh);
	}

	void UninitVBOs() {
		if (gl11 != null) {
			for (int i = 0; i < vboInfoArr.length; i++) {
				if (vboInfoArr[i] != null)
					vboInfoArr[i].UninitVBOs(gl11);
				vboInfoArr[i] = null;
			}
		}
	}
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
	abstract int GetReboundPoints(Vector2f P, Vector2f C, Vector2f[] pReboundPoints, Vector2f[] pReboundNormals, int coinIdx);
	void UpdateCalledObjects(int nVec) { lastShotAimingLine = Settings.CollisionVector.fromVec(nVec & 0x7); }
	protected int GetCalledObjects() { return lastShotAimingLine.getVec(); }

	protected void setCueTiltF(float fIncr, boolean bStatic) { setCueTilt((int)(65535 * fIncr / 90), bStatic); }
	void LimitCueSpinForTilt(float fTilt) {}
	protected void setCueTilt(int rCueTilt, boolean bStatic) {
		rCueTilt &= 65535;
		if (bStatic)
			targetCueTilt = rCueTilt;
		cueTilt = rCueTilt;
		fCueTilt = 90 * cueTilt / 65535.0f;
		cueTiltCos = Utils.cosf(Utils.DegToRad(fCueTilt));
		cueTiltSin = Utils.sinf(Utils.DegToRad(fCueTilt));
	}
	// tilt in the high 16 bits, spin offsets in the low 16 bits
	protected int getCueSpinAndTilt() { return (cueTilt<<16) + (cueTipAB&65535); }
	protected void setCueSpinAndTilt(int cueSpinAndTilt) {
		int rCueTilt = cueSpinAndTilt>>>16;
		cueTipAB = 65535 & cueSpinAndTilt;
		setCueTilt(rCueTilt, false);
		setCueTipImpactOffset((cueTipAB>>8)&0xff, cueTipAB&0xff, true);
	}
	abstract void setCueTipImpactOffset(int rA, int rB, boolean bStatic);
	protected void setCueTipImpactOffset(int rA, int rB, boolean bStatic, float coinRadius) {
		rA &= 255; rB &= 255;
		rA -= 128; rB -= 128;
		float prod = EnglishLimit, prod_2 = prod*prod;
		if (rA*rA + rB*rB > prod_2) { // offset lies outside the allowed circle
			if (bStatic)
				rB = (rB<0?-1:1)*(int)(Utils.sqrtf(prod_2 - rA*rA)); // remove excess from the Y dimension
			else
				rA = (rA<0?-1:1)*(int)(Utils.sqrtf(prod_2 - rB*rB)); // remove excess from the X dimension
		}
		
		cueTipAB = ((rA + 128)<<8) + (rB + 128);
		cueTipA = rA*coinRadius/128; cueTipB = rB*coinRadius/128;
		cueTipC = Utils.sqrtf(coinRadius*coinRadius - cueTipA*cueTipA - cueTipB*cueTipB);
	}
}
