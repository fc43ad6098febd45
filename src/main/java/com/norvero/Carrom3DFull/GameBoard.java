package com.norvero.Carrom3DFull;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.GameServer.GameServerClient;
import com.norvero.Carrom3DFull.Settings.Settings;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Shared game state and rendering setup for a carrom board. Subclasses supply the constructor that
 * assigns the final fields.
 */
public abstract class GameBoard {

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
	/**
	 * Copied once when the class is initialized, so later changes to Settings.elasticShots do not
	 * show up here unless it is assigned again.
	 */
	public static boolean useElasticShots = Settings.elasticShots;
	public static boolean isLandscape = false;
	public static SoundManager spMgr = null;
	
    /**
     * A 4x4 identity matrix. Its column-major and row-major layouts are the same, so it can be
     * passed straight to OpenGL.
     */
    static protected float[] identityM = {1.0f, 0.0f, 0.0f, 0.0f, 
	 									  0.0f, 1.0f, 0.0f, 0.0f, 
	 									  0.0f, 0.0f, 1.0f, 0.0f, 
	 									  0.0f, 0.0f, 0.0f, 1.0f} ;
	
	/**
	 * Built once per class load and shared by every board instance.
	 */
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
			// The vertices are in triangle-strip order (top-left, bottom-left, top-right,
			// bottom-right), so drawing these 4 points gives two triangles that cover the square
			// from -1 to 1.
			float[] verts = new float[] {
										-1.f, 1.f, 0.f, 
										-1.f,-1.f, 0.f, 
										1.f, 1.f, 0.f, 
										1.f,-1.f, 0.f };
			// Paired with the vertices in the same order. v runs from 0 at the top vertex to 1 at
			// the bottom one.
			float[] texCoords = new float[] {
											0.0f, 0.0f, 
											0.0f, 1.0f, 
											1.0f, 0.0f, 
											1.0f, 1.0f };
			
			mesh = Mesh.Construct(verts, null, texCoords, null, null);
		}
		
		/**
		 * Vertex and texture-coordinate arrays must already be enabled by the caller, since this
		 * method only sets their pointers. Blending is always disabled on return, whatever its
		 * state was before the call.
		 */
		public void Render(GL10 gl, int textureID) {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);	
			
			// A textureID of 0 skips binding, so whichever texture is already bound gets used.
			if(textureID != 0)
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
			gl.glVertexPointer(3, GL11.GL_FLOAT, 0, mesh.verticesBuf);
			gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, mesh.texCoordsBuf);			
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			
			gl.glDisable(GL10.GL_BLEND);			
		}
	}
	
	public class Player {
		String sName;
		
		boolean bComputer = false;			//TRUE for an auto (insentient) Player
		
		/**
		 * Sized to match the 24-slot coin arrays of the board.
		 */
		int nCoinsArray[] = new int[24];
		int nCoinCnt = 0;
		int nCoinIdx = -1;

		int nTeamIdx = -1;
		
		Vector2f StrikerPt1 = new Vector2f();		//Left half of the line (for this player)
		Vector2f StrikerPt2 = new Vector2f();		//Right half of the line (for this player) 

		Vector2f CoinRackPos = new Vector2f();
		Vector2f CoinRackIncr = new Vector2f();

		int nSkillLevel = -1;			//for an auto player
	}
	
	public enum QueenStatus {
		QUEEN_ACTIVE,
		QUEEN_NEEDSCOVER,
		QUEEN_COVERED,
		QUEEN_TAKEN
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
		
		/**
		 * A new team starts with all per-board counters and total points at their defaults.
		 */
		public Team() {
			Reset();
		}
		
		/**
		 * Starts a new board but keeps nTotalPoints and framesWon across boards.
		 */
		public void Reset() {
			Reset(false);
		}
		
		/**
		 * Passing true also clears nTotalPoints and framesWon. Current points, coin count, queen
		 * state, fouls and cash are always cleared.
		 */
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
	
	protected int nPrevPlayer;
	protected Player gPrevPlayer;
	protected Team gPrevTeam;
	
	protected short fileSaveVer = 1;
	
	protected GL10 gl = null;
	protected GL11 gl11 = null;
	protected Context context = null;

	public GameState State = GameState.eInitializeBoard;
	public DPADState dpadState = DPADState.eUnknown;
	
	/**
	 * Holds up to 6 players and 3 teams. nNumPlayers and nNumTeams give how many leading entries
	 * are in use. Slots stay null until filled.
	 */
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
	/**
	 * Playback starts at the normal rate. dwSlowMotionFPS is the alternative rate for slow-motion
	 * replay.
	 */
	int dwCurrentFPS = dwNormalFPS;

	protected int[] textureIDs = new int[6];
	protected int boardTexResID = 0, borderTexResID = 0;	 
	protected int borderTexResID2 = 0;	
	protected int miscTransTexID = R.drawable.misc_transp;
	
	public boolean texturesInitialized = false;
	
	public GameSelection.PoolTableShapes tableShape = GameSelection.PoolTableShapes.Regular;
	
	
	protected VBOInfo[] vboInfoArr = new VBOInfo[4];
	
	public int MAXCOINS = 0;
	/**
	 * All coin arrays share the fixed capacity of 24. MAXCOINS holds the count actually used and
	 * must not go above 24.
	 */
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

	/**
	 * Blank final fields must be assigned exactly once in every constructor of a subclass chain,
	 * or the code will not compile.
	 */
	final float maxpower;
	public int nNumBreakShots = 3;
	protected int boardOverType = 0;
	float power;
	protected boolean teamsSwapped;

	public boolean bOpeningShot;
	public float initOpeningShotAngle, angleStartX;
	
	public int nPickedCoin, nPickedCoinHistorical;
	public float tc, e, eCush;
	float coinGap;

	long shotBeginTick,
 		 shotLastTick;
	
	int shotWaitMax;
		
	boolean shotTimedOut;
	
	protected Settings.CollisionVector lastShotAimingLine;
	protected float tc0;

	protected int o1, o2, firstCollIdx, ballInHand, wallCollBits;
	protected int trajFrames, maxTrajFrames;
	protected FloatBuffer trajPts1, trajPts2;	//trajectory points
	protected Vector2f trajStartPos;

	protected Quad playerIndicator;
	protected Quad reposIndicator;
	protected float reposIndRot;
	protected Quad2D quad2D;
	
	public class MarshalInfo {
		public Coin.Status exitCoinStatus;
		public Vector2f posDest = new Vector2f();
		public int idx;
	};
	
	public MarshalInfo[] arrMI;
	public int nMarshalCnt;
	public GameState exitState;

	public float[] sccoll;		//strike coin collision table
	public float[] cscoll;
	public float[] cccoll;
	public float[] revsccoll;
	public float[] revcscoll;
	public float[] revcccoll;

	public class OptimumView {
		public float rotX, rotY, eyeZ;
	};
	
	public String sStatusMsg;
	public String sActionMsg;
	public int crStatusMsg;
	public int crActionMsg;
	public OptimumView optimumView;
	public boolean optimumViewInitialized;
	public boolean firstOptimumView;
	public boolean useDefaultPedestal;

	protected Vector2fFactory vector2fFactory;
	protected Vector3fFactory vector3fFactory;
	protected MatrixFFactory matrixFFactory;
	protected Float4Factory float4Factory;

	protected boolean netSyncOpeningShot;			//Sync opening shot variables
	protected boolean netSyncPositionOrShoot;

	public boolean drawCoins;

	DisplayMode displayMode;
	
	boolean birdsEyeView;
	boolean showBirdsEyeViewBtn;
	boolean isZooming;
	int birdsEyeViewBarW, birdsEyeViewBarY;
	float birdsEyeViewRot;
	float camY1, camY2;
	
	int chatBtnW, chatBtnY;
	boolean onlineToastDisplayed, onlineIconDisplayed;
	
	public Carrom3DRenderer renderer;
	
	protected boolean getModelViewMatrixSupported;
	
	protected String rackConfig;
	
	Vector2f cueTarget;
	float cueLength;
	protected int targetCueTilt, cueTilt;
	protected float fCueTilt, cueTiltSin, cueTiltCos;
	
	boolean cueSpinMode;
	Vector3f cueP1, cueP2;
	boolean cuePicked;
	Vector3f cuePickPt;
	float cueTipOffset;
	boolean ballRepositioned;
	float maxCueTipOffset;
	float maxCuePower;

	
	float cueTipA, cueTipB, cueTipC;
	int cueTipAB;
	
	protected final int EnglishLimit;

	HUDObject chatIcon;
	HUDObject onlineIconBtn;
	HUDObject aimingBar;
	
	HUDObject zoomInBtn;
	HUDObject zoomInBtnSel;
	HUDObject zoomOutBtn;
	HUDObject backBtn;
	HUDObject menuBtn;
	HUDObject brightnessBtn;
	HUDObject birdsEyeViewBtn;
	HUDObject birdsEyeViewBtnSel;
	HUDObject cueSpinBtn;
	HUDObject cueSpinBtnSel;
	HUDObject cueTiltBtn;
	HUDObject cueTiltBtnSel;
	
	HUDObject shootBtn;
	HUDObject slowMotionBtn;
	HUDObject slowMotionBtnSel;
	
	HUDObject touchedHUD, highlightedHUD;
	boolean isHUDHighlighted;
	boolean displayShowMotionButton;
	
	final int MAX_HUD_QUADS;
	HUDObject[] hudArray;
	
	float[] vertsHUD;
	float[] texCoordsHUD;
	short[] facesHUD;

	FloatBuffer vertsHUDBuf;
	FloatBuffer texCoordsHUDBuf;
	ShortBuffer facesHUDBuf;

	public boolean enableCoinRotations;
	public boolean useSphericalCoins;
	
	public boolean drawBoard, drawBorder;
	
	final Vector3f upVec;
}
