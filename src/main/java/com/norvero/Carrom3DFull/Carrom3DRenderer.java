/*
 * Renders a 3D table game through OpenGL ES 1.x, holding the current GameBoard and a camera that
 * orbits and zooms around a look-at point. Touch, trackball and key handlers either change pending
 * camera increments directly or queue UserCommand entries under a lock on listCommands.
 * onDrawFrame drains that queue first, so board replacement and board actions run on the drawing
 * thread with the GL context current. Each frame then eases the camera toward its targets in
 * updateViewMatrix, draws scenery, pedestal and board in perspective, and draws 2D overlays
 * between SwitchToOrtho and SwitchToPerspective. Touches on the scene become picking rays built
 * from the same view transform, so coins can be picked, dragged and dropped.
 */
package com.norvero.Carrom3DFull;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.Settings.Settings;

import java.lang.reflect.Method;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class Carrom3DRenderer implements GLSurfaceView.Renderer
{
    /**
     * Time in milliseconds of the last frame or surface change. CheckLiveness compares it with the
     * current time to decide whether drawing has stalled for more than 5000 ms.
     */
    long ticks = SystemClock.elapsedRealtime();
    
    /**
     * Pointer separation from the previous two-finger move; each pinch step is the change from
     * this value.
     */
    float                  lastTouchDistance = 0.0f;
    /**
     * MotionEvent methods looked up by reflection in CheckMultiTouchSupport. They are invoked only
     * while supportsMultiTouch is true, and that flag stays false if any lookup fails.
     */
    Method                 method_getPointerCount     = null;
    Method                 method_getX                = null;
    Method                 method_getY                = null;
    boolean                supportsMultiTouch         = false;
    int                    ACTION_POINTER_DOWN        = -999;
    /**
     * Set by the first two-finger move, so that sample only records a distance. Cleared when the
     * pointer count drops back to one, which also resets the drag anchor points.
     */
    boolean                multiTouchStarted          = false;
    /**
     * Reused zero-length argument array for the reflective getPointerCount call, so no array is
     * allocated per event.
     */
    Object[]               emptyArgs                  = new Object[0];
    
    /**
     * View angle in degrees from the -Z axis, kept only while reflection maps are in use;
     * UpdateCubeMapPitchAxis also gives it the sign of lookAt.x.
     */
    float              lookAtAng         = 0;
    /**
     * Pitch axis rotated by the negated yaw, stored as a homogeneous 4-vector by
     * UpdateCubeMapPitchAxis.
     */
    float[]            cubeMapPitchAxis  = new float[4];
    /**
     * Thread that ran onSurfaceCreated; CheckLiveness interrupts it when drawing appears stuck.
     */
    public Thread      myThread  = null;
    
    /**
     * Capabilities probed in onSurfaceCreated from the context's extension string. They choose the
     * light levels and the sky box texturing, and decide whether buffer bindings are reset after
     * each frame.
     */
    boolean            supportsCubeMap = false;
    boolean            supportsReflectionMapGen = false;
    boolean            supportsVBOs          = false;
    
    /**
     * Texture unit count read from GL_MAX_TEXTURE_UNITS when the surface is created.
     */
    int                maxTexUnits = 0;
    /**
     * Frame timing in milliseconds. instMSPerFrame is the gap between the last two frames, and
     * aveMSPerFrame is a running mean over frameCount frames.
     */
    public long        instMSPerFrame    = 0;
    public long        aveMSPerFrame     = 0;
    private long       frameCount = 0;
    private long       dwPrevTick = 0;
    
    /**
     * Camera pitch and yaw in degrees. Each *Incr field holds motion still to apply, and
     * updateViewMatrix applies one fifth of what remains each frame, so every request eases out
     * over several frames.
     */
    float              fCameraRotX = 0;
    float              fCameraRotXIncr = .01f;
    float              fCameraRotY = 0;
    float              fCameraRotYIncr = 0;
    
    /**
     * Pending zoom distance, consumed entirely by the next updateViewMatrix. A positive value
     * moves targetEye away from targetAt and a negative value moves it closer, within fZoomInLimit
     * and fZoomOutLimit.
     */
    private float      fCameraPosIncr = 0;
    private float      fZoomInLimit   = 100.0f;
    float              fZoomOutLimit  = 850.0f;
    /**
     * Distance from eye to at, refreshed by UpdateLookAt and used for optimum-view zoom and coin
     * picking.
     */
    private float      fEyeDist = 0;
    
    /**
     * Current camera eye and look-at point; while animateCamera is set they move step by step
     * toward targetEye and targetAt.
     */
    private Vector3f   eye = new Vector3f(0.0f, 0.0f, 1000.0f);
    public  Vector3f   at = new Vector3f(0.0f, 0.0f, 0.0f);
    private Vector3f   up = new Vector3f(0.0f, 1.0f, 0.0f);
    
    /**
     * Camera frame derived from eye and at. lookAt is the unit view direction, pitchAxis is lookAt
     * crossed with up (camera right) and yawAxis is pitchAxis crossed with lookAt (camera up). The
     * initial eye (0,0,1000) looking at the origin gives lookAt (0,0,-1), pitchAxis (1,0,0) and
     * yawAxis (0,1,0).
     */
    public  Vector3f   lookAt = at.sub(eye).Normalize();
    public  Vector3f   pitchAxis = lookAt.Cross(up);
    private Vector3f   yawAxis = pitchAxis.Cross(lookAt);
    /**
     * Column-major view matrix rebuilt by UpdateLookAt. lookAtUpdated tells updateViewMatrix to
     * reload the modelview even when no rotation is pending.
     */
    private MatrixF    lookAtMatrix = new MatrixF();
    private boolean    lookAtUpdated = true;
    
    /**
     * Destination of the camera animation. Zooming edits targetEye only, while AnimateCameraTo
     * sets both.
     */
    private Vector3f   targetEye = new Vector3f(0.0f, 0.0f, 1000.0f);
    private Vector3f   targetAt = new Vector3f(0.0f, 0.0f, 0.0f);
    private boolean    animateCamera = false;
    
    /**
     * Raised to 1.8 in onSurfaceChanged when the sides differ and the shorter one exceeds 400
     * pixels; nothing here lowers it again.
     */
    float fContentScaleFactor = 1.0f;
    /**
     * firstMousePt is where the current touch went down, used on release to tell a tap from a
     * drag. lastMousePt is the previous sample, used for move deltas.
     */
    private PointF      firstMousePt = new PointF(0.0f, 0.0f);
    private PointF      lastMousePt = new PointF(0.0f, 0.0f);
    private boolean     chatBtnDn = false;
    
    /**
     * Current game board, replaced only through CreateGameBoard. The constructor always creates
     * one, and onDrawFrame and the touch handler assume it is non-null.
     */
    GameBoard          board = null;
    /**
     * Viewport size in pixels. It starts at 1 so aspect divisions never see zero before the first
     * surface change.
     */
    int                clientWidth = 1;
    int                clientHeight = 1;
    
    /**
     * Half-width of the near plane, set in onSurfaceChanged; both the projection and the picking
     * rays derive from it.
     */
    private float      size = 0;
    private float      ratio = 1.0f;
    /**
     * Near and far clip distances; zNear also sets the depth of the picking-ray direction.
     */
    private float      zNear = 5.0f;
    private float      zFar = 5000.0f;
    private float      fieldOfView = 15.0f;
    /**
     * Set by a touch-down that picked a coin and cleared by a touch-up that the HUD does not take.
     * While it is set, one-finger moves drag the coin instead of turning the camera.
     */
    private boolean    coinPicked = false;
    private Context    mContext;

    /**
     * Queue of deferred commands. Every access synchronizes on the list itself, so other threads
     * can add entries while the draw loop drains it.
     */
    private LinkedList<UserCommand> listCommands = new LinkedList<UserCommand> (); 
    
    /**
     * Pools of scratch vectors, matrices and float arrays; each method pairs every Fetch with a
     * Release of the same count. The UI pools serve picking and input, and the others serve camera
     * math during drawing.
     */
    private Vector2fFactory                vector2fFactory = new Vector2fFactory();
    private Vector3fFactory                vector3fFactory = new Vector3fFactory();
    protected    Vector2fFactory           vector2fFactoryUI = new Vector2fFactory();
    protected    Vector3fFactory           vector3fFactoryUI = new Vector3fFactory();
    protected    MatrixFFactory            matrixFFactoryUI = new MatrixFFactory();
    protected    Float4Factory             float4FactoryUI = new Float4Factory();
    
    /**
     * Probes multi-touch support and builds a board for the selected type. board is null at this
     * point, so CreateGameBoard always creates one, and board is set before any surface callback.
     */
    public Carrom3DRenderer (Context context)
    {
        mContext = context;
        
        CheckMultiTouchSupport ();
        
        if (board == null)
            CreateGameBoard (GameSelection.boardType);
    }
    
    /**
     * Runs every queued command while holding the queue lock, so any thread adding a command waits
     * until the drain finishes. onDrawFrame calls it first, which makes board creation and board
     * calls happen on the drawing thread.
     */
    public void HandleUserCommands ()
    {
        synchronized (listCommands)
        {
            while (!listCommands.isEmpty ())
            {
                // Commands are removed from the head, so they run in the order they were queued.
                UserCommand uc = listCommands.remove ();
                switch (uc.type)
                {
                    // Each NewGame command builds a fresh board of that type; CreateGameBoard
                    // refuses while a network game has a connected client.
                    case NewGameSquareCarrom:
                        CreateGameBoard (GameSelection.BoardType.SquareCarrom);
                        break;
                        
                    case NewGameHexCarrom:
                        CreateGameBoard (GameSelection.BoardType.HexCarrom);
                        break;
                        
                    case NewGameRoundCarrom:
                        CreateGameBoard (GameSelection.BoardType.RoundCarrom);
                        break;
                        
                    case NewGameCrokinole:
                        CreateGameBoard (GameSelection.BoardType.Crokinole);
                        break;
                        
                    case NewGamePool8:
                        CreateGameBoard (GameSelection.BoardType.Pool8Ball);
                        break;
                        
                    case NewGamePool9:
                        CreateGameBoard (GameSelection.BoardType.Pool9Ball);
                        break;
                        
                    case NewGamePool8UK:
                        CreateGameBoard (GameSelection.BoardType.Pool8BallUK);
                        break;
                        
                    case NewGamePoolStraight:
                        CreateGameBoard (GameSelection.BoardType.PoolStraight);
                        break;
                        
                    case NewGamePoolDrill:
                        CreateGameBoard (GameSelection.BoardType.PoolDrill);
                        break;
                        
                    case NewGamePoolDrill2:
                        CreateGameBoard (GameSelection.BoardType.PoolDrill2);
                        break;
                        
                    case NewGameOnePocket:
                        CreateGameBoard (GameSelection.BoardType.OnePocket);
                        break;
                        
                    case NewGameCaromBilliards:
                        CreateGameBoard (GameSelection.BoardType.CaromBilliards);
                        break;
                        
                    case NewGameSnooker:
                        CreateGameBoard (GameSelection.BoardType.Snooker);
                        break;
                        
                    case NewGameSnooker6:
                        CreateGameBoard (GameSelection.BoardType.Snooker6);
                        break;
                        
                    case NewGameSnooker10:
                        CreateGameBoard (GameSelection.BoardType.Snooker10);
                        break;
                        
                    // Board actions from here on are skipped when no board exists.
                    case RotateBoardSkin:
                        if (board != null)
                            board.RotateBoardSkin ();
                        break;
                        
                    case ToggleSphericalCoins:
                        if (board != null)
                            board.ToggleSphericalCoins ();
                        break;
                        
                    case ToggleVBOs:
                        if (board != null)
                            board.ToggleVBOs ();
                        break;
                        
                    // Flipping the fixed-point flag changes which GL light calls InitLightParams
                    // makes, so the light is sent again at once in the new format;
                    // updateViewMatrix also follows this flag from its next matrix reload.
                    case SwitchFixedPointMode:
                        Mesh.useFixedPointMeshes = !Mesh.useFixedPointMeshes;
                        if (board != null)
                            InitLightParams (board.gl);
                        break;
                        
                    case UndoLastStroke:
                        if (board != null)
                            board.UndoLastStroke ();
                        break;
                        
                    case ResumeGame:
                        if (board != null)
                            board.ResumeGame ();
                        break;
                        
                    case ShowHideShootBtn:
                        if (board != null)
                            board.ShowHideShootBtn ();
                        break;
                        
                    case ActivityResumed:
                        if (board != null)
                            board.OnResume ();
                        break;
                        
                    case DisplayCueSpinTilt:
                        if (board != null)
                            board.DisplayCueSpinTilt ();
                        break;
                        
                    case JoinNetworkPlayer:
                        if (board != null)
                            board.JoinNetworkPlayer ();
                        break;
                        
                    case ToggleToolsPnl:
                        if (board != null)
                            board.ToggleToolsPnl ();
                        break;
                        
                    // Reports the current sound setting only. The setting is flipped before the
                    // command is queued, as the D key in HandleKeyDown does.
                    case ToggleSound:
                        if (board != null)
                            board.SetStatusMsg ((Settings.enableSounds ? "Sound On" : "Sound Off"), 0, true);
                        break;
                        
                    // Network play is ended before resources are freed; cleanUp does nothing when
                    // the board has no GL context.
                    case CleanUp:
                        if (board != null)
                            board.EndNetworkPlay ();
                        cleanUp ();
                        break;
                        
                    // Touch events can also arrive through the queue, which runs them on the
                    // drawing thread; param1 must hold a MotionEvent.
                    case HandleTouchEvent:
                        HandleTouchEvent ((MotionEvent) uc.param1);
                        break;
                        
                    case RevertToReposition:
                        if (board != null)
                            board.RevertCueToReposition ();
                        break;
                        
                    case ToggleBirdsEyeView:
                        if (board != null)
                            board.ToggleBirdsEyeView ();
                        break;
                        
                    case OpenChatWindow:
                        if (board != null)
                            board.OpenChatWindow ();
                        break;
                        
                    // Rebuilds a board of the currently selected type from scratch.
                    case RestartGame:
                        CreateGameBoard (GameSelection.boardType);
                        break;
                        
                    case ShowJoinNetworkAlert:
                        if (board != null)
                            board.ShowJoinNetworkAlert ();
                        break;
                        
                    case ToggleSlowMotion:
                        if (board != null)
                            board.ToggleSlowMotion ();
                        break;
                }
            }
        }
    }

    /**
     * Replaces the board with a new one of the given type and returns the camera to its home pose.
     * While network play is on and a server client exists, it only shows a status message and
     * leaves the board, camera and selected type unchanged.
     */
    private void CreateGameBoard (GameSelection.BoardType type)
    {
        if (board != null)
        {
            if (GameBoard.networkPlay && GameBoard.gsvrClient != null)
            {
                board.SetStatusMsg ("Cannot switch boards while network play is in progress. If you would like to end this board, press the back button.", 0);
                return;
            }

            // The old board frees its resources before the reference is dropped.
            board.CleanUp ();
            board = null;
        }

        // The camera returns to eye (0,0,1000) looking at the origin with no pitch or yaw, and
        // UpdateLookAt rebuilds the view matrix to match. Pending increments and animateCamera are
        // left as they are; since eye now equals targetEye, a running animation simply stops.
        eye.set (0.0f, 0.0f, 1000.0f);
        targetEye.set (0.0f, 0.0f, 1000.0f);
        targetAt.set (0.0f, 0.0f, 0.0f);
        at.set (0.0f, 0.0f, 0.0f);
        fCameraRotX = 0.0f;
        fCameraRotY = 0.0f;
        UpdateLookAt ();
        
        // Stored globally before the switch, so a later RestartGame rebuilds the same type.
        GameSelection.boardType = type;
        switch (GameSelection.boardType)
        {
            case HexCarrom:
                board = new CarromBoardHex ();
                break;
                
            case RoundCarrom:
                board = new CarromBoardRound ();
                break;
                
            case Crokinole:
                board = new CrokBoard ();
                break;
                
            case Pool8Ball:
                board = new PoolRegular8Ball ();
                break;
                
            case Pool9Ball:
                board = new PoolRegular9Ball ();
                break;
                
            case Pool8BallUK:
                board = new PoolUK8Ball ();
                break;
                
            case Snooker:
                board = new Snooker ();
                break;
                
            case Snooker6:
                board = new Snooker6 ();
                break;
                
            case Snooker10:
                board = new Snooker10 ();
                break;
                
            case PoolDrill:
                board = new PoolDrill ();
                break;
                
            case PoolStraight:
                board = new PoolStraight ();
                break;
                
            case PoolDrill2:
                board = new PoolDrill2 ();
                break;
                
            case OnePocket:
                board = new PoolDrill ();  // one pocket and carom billiards are played on the drill board
                break;
                
            case CaromBilliards:
                board = new PoolDrill ();
                break;
                
            // Any other type, including SquareCarrom, gets the square carrom board.
            default:
                board = new CarromBoardSquare ();
                break;
        }
        
        // Shape and the back reference to this renderer are set before Initialize runs.
        board.tableShape = GameSelection.tableShape;
        board.renderer = this;
        
        // Network mode is a static flag shared by all boards. It is on only when the opponent is
        // Network and the trial has not expired.
        GameBoard.networkPlay = (!Settings.trialExpired && GameSelection.opponent == GameSelection.Opponent.Network);
        // HUDs are built here, and onSurfaceChanged builds them again once the real viewport size
        // is known.
        board.Initialize (GameSelection.numPlayers);
        board.InitHUDs ();
    }
    
    /**
     * Sets light 0's ambient, diffuse and specular colours, using dimmer ambient and diffuse when
     * cube maps are supported. The values are always converted to fixed point, but that form is
     * sent only when Mesh.useFixedPointMeshes is set; otherwise the float arrays go to GL.
     */
    private void InitLightParams (GL10 gl)
    {
        float[] lightAmbient;
        float[] lightDiffuse;

        if (supportsCubeMap)
        {
            lightAmbient = new float[] { 0.5f, 0.5f, 0.5f, 1.0f };
            lightDiffuse = new float[] { 0.9f, 0.9f, 0.9f, 1.0f };
        }
        else
        {
            lightAmbient = new float[] { 0.6f, 0.6f, 0.6f, 1.0f };
            lightDiffuse = new float[] { 0.94f, 0.94f, 0.94f, 1.0f };
        }
        
        float[] lightSpecular = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
        int[] lightAmbientX = new int[4];
        int[] lightDiffuseX = new int[4];
        int[] lightSpecularX = new int[4];
        
        FixedPointUtils.toFixed(lightAmbient, lightAmbientX, 0, 4);
        FixedPointUtils.toFixed(lightDiffuse, lightDiffuseX, 0, 4);
        FixedPointUtils.toFixed(lightSpecular, lightSpecularX, 0, 4);

        if (Mesh.useFixedPointMeshes)
        {
	        gl.glLightxv (GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbientX, 0);
	        gl.glLightxv (GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuseX, 0);
	        gl.glLightxv (GL10.GL_LIGHT0, GL10.GL_SPECULAR, lightSpecularX, 0);
        }
        else
        {
        	gl.glLightfv (GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbient, 0);
        	gl.glLightfv (GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuse, 0);
        	gl.glLightfv (GL10.GL_LIGHT0, GL10.GL_SPECULAR, lightSpecular, 0);
        }
    }

    /**
     * Stores the new viewport, builds the perspective frustum, reapplies the view, and lets the
     * board rebuild its HUDs and choose a view for the new orientation. Zero or negative sizes are
     * ignored, and the previous values are kept.
     */
    @Override
    public void onSurfaceChanged (GL10 gl, int w, int h)
    {
    	// Counts as activity for CheckLiveness even when the size is rejected below.
    	ticks = SystemClock.elapsedRealtime();
        if (w <= 0 || h <= 0) return;

        clientWidth = w;
        clientHeight = h;
        
        if (w < h && w > 400 || h < w && h > 400)
        	fContentScaleFactor = 1.8f;
        
    	gl.glViewport (0, 0, w, h);
        
        // tan is applied to the whole fieldOfView, so with zNear 5 and 15 degrees the half-width
        // is 5·tan(15°) ≈ 1.34, and the horizontal view spans about 30 degrees.
        size = zNear * Utils.tanf (fieldOfView * Utils.PI / 180f);
        // The vertical half-extent is size/ratio, so the horizontal extent stays fixed and a
        // portrait screen sees more vertically; for example, 480x800 gives ratio 0.6 and a
        // half-height of about 2.23.
        ratio = (float) w / h;

        gl.glMatrixMode (GL10.GL_PROJECTION);
        gl.glLoadIdentity ();
        gl.glFrustumf (-size, size, -size / ratio, size / ratio, zNear, zFar);
        
        // Projection is still the current matrix mode at this point. UpdateLookAt sets
        // lookAtUpdated, which makes updateViewMatrix switch to modelview and reload it.
        UpdateLookAt ();
        updateViewMatrix (gl);

        if (board != null)
        {
            board.InitHUDs ();
            // Landscape means wider than tall; a square surface counts as portrait.
            GameBoard.isLandscape = (ratio > 1.0f);
            board.ChooseDisplayView ();
        }
    }
        
    /**
     * Runs when a GL context is created; onDrawFrame also calls it, with a null config, when the
     * board has no GL handle. It probes capabilities, sets fixed render state and lighting, and
     * creates all GL resources again. Sky box and pedestal resources are cleaned up before being
     * created anew.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    	// Recorded so CheckLiveness can interrupt this thread.
    	myThread = Thread.currentThread();
    	int[] maxTexUnitArray = new int[1];
    	gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_UNITS, maxTexUnitArray, 0);
    	maxTexUnits = maxTexUnitArray[0];
    	
    	// VBO support is a substring test on the extension list, whereas the cube map check
    	// matches a whole space-delimited name.
    	supportsVBOs          = checkVBOSupport (gl);
        supportsCubeMap =  checkIfContextSupportsCubeMap (gl);        
        supportsReflectionMapGen = false;
        // Reflection map generation is tested by issuing glTexGeni through the extension-pack
        // interface. If the cast or the call throws, the flag is cleared.
        if (supportsCubeMap)
        {
        	supportsReflectionMapGen = true;
        	try
        	{
        		GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
        		gl11ep.glTexGeni(GL11ExtensionPack.GL_TEXTURE_GEN_STR, GL11ExtensionPack.GL_TEXTURE_GEN_MODE, GL11ExtensionPack.GL_REFLECTION_MAP);
        	}
        	catch (Exception e)
        	{
        		supportsReflectionMapGen = false;
        	}
        }
    	
    	// Fixed state for the session: dithering off, fastest perspective hint, black clear colour
    	// and smooth shading. The depth test uses LEQUAL, which lets a fragment at the same depth
    	// as the stored one pass, and back faces are culled with counter-clockwise fronts.
    	gl.glDisable (GL10.GL_DITHER);
    	gl.glHint (GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
    	gl.glClearColor (0f, 0f, 0f, 1f);

    	gl.glShadeModel (GL10.GL_SMOOTH);
    	gl.glEnable (GL10.GL_DEPTH_TEST);
    	gl.glDepthFunc (GL10.GL_LEQUAL);
    	
    	gl.glEnable (GL10.GL_CULL_FACE);
    	gl.glFrontFace (GL10.GL_CCW);

    	gl.glEnable (GL10.GL_LIGHTING);
    	gl.glEnable (GL10.GL_LIGHT0);
    	InitLightParams (gl);

        // The board's GL setup runs before its VBOs and textures, and its textures are cleaned up
        // and then recreated against the current context.
        SkyBox.Cleanup (gl);
        Pedestal.Cleanup (gl);
        if (board != null)
        {
            board.InitGL (gl, mContext);
            board.InitVBOs ();
            board.CleanupTextures ();
            board.CreateTextures ();
        }

        SkyBox.CreateTexture (gl, mContext, supportsCubeMap, supportsVBOs);
        Pedestal.CreateTexture (gl, mContext);

        // Texture colour is multiplied by the lit vertex colour.
        gl.glTexEnvx (GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
    }
    
    /**
     * Draws one frame in a fixed order: queued commands, clear, view update, sky box, pedestal, 3D
     * board, 2D overlays in an orthographic projection, and finally 3D overlays back in
     * perspective. It also updates frame timing, and requires a non-null board.
     */
    @Override
    public void onDrawFrame (GL10 gl)
    {
        // Commands run first, so a board they create is drawn in this same frame.
        HandleUserCommands ();
        gl.glClear (GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        
        // A board whose gl is still null, as after CreateGameBoard, which does not call InitGL,
        // gets its GL setup here by rerunning onSurfaceCreated.
        if (board.gl == null)
        	onSurfaceCreated (gl, null);
        
    	updateViewMatrix (gl);
    	
        // Texture unit 0 and the vertex and texcoord arrays are enabled and normals disabled.
        // Lighting is switched off before the sky box and pedestal are drawn.
        gl.glActiveTexture (GL10.GL_TEXTURE0);
        gl.glEnable (GL10.GL_TEXTURE_2D);
        gl.glClientActiveTexture (GL10.GL_TEXTURE0);
        gl.glEnableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState (GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState (GL10.GL_NORMAL_ARRAY);
        // Light position is sent after updateViewMatrix, so GL transforms it by the modelview in
        // effect at this point.
        if (Settings.lightSource != Settings.LightSource.None)
        	gl.glLightfv (GL10.GL_LIGHT0, GL10.GL_POSITION, Settings.lightPosDefault, 0);
        gl.glDisable (GL10.GL_LIGHTING);
        
        if (Settings.showScenery)
            SkyBox.Render (gl);

        if (Settings.showPedestal && board.useDefaultPedestal)
        	Pedestal.Render (gl);

        // One timestamp serves every render call of the frame and the timing below.
        ticks = SystemClock.elapsedRealtime();
        board.Render (ticks);

        // Each matrix push in SwitchToOrtho is matched by a pop in SwitchToPerspective, so the two
        // must stay paired or the stacks grow every frame.
        SwitchToOrtho (gl);
        board.RenderOverlays (ticks);
        SwitchToPerspective (gl);
        board.Render3DOverlays (ticks);

        // Unbinds the array and element buffers, so later client-side array pointers are not read
        // as offsets into a bound buffer.
        if (board.gl11 != null && supportsVBOs)
        {
            board.gl11.glBindBuffer (GL11.GL_ARRAY_BUFFER, 0);
            board.gl11.glBindBuffer (GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        }
        	
        // Running mean with integer division: an average of 20 ms over 3 frames plus a new 40 ms
        // gap gives (20·3+40)/4 = 25 ms.
        instMSPerFrame = ticks - dwPrevTick;
        aveMSPerFrame = (aveMSPerFrame * frameCount + instMSPerFrame) / (frameCount + 1);
        frameCount++;
        dwPrevTick = ticks;

        // glFinish blocks until queued GL work completes when the setting asks for it.
        if (Settings.useGlFinish) gl.glFinish();
    }

    protected void SwitchToPerspective (GL10 gl)
    {
        // restore the projection and modelview matrices saved by SwitchToOrtho
        gl.glEnable (GL10.GL_DEPTH_TEST);
        // The pops leave modelview as the current matrix mode for the 3D overlays; the depth test
        // is enabled again because SwitchToOrtho turned it off.
        gl.glMatrixMode (GL10.GL_PROJECTION);
        
        gl.glPopMatrix ();
        gl.glMatrixMode (GL10.GL_MODELVIEW);
        gl.glPopMatrix ();
    }
    
    protected void SwitchToOrtho (GL10 gl)
    {
        // set our projection matrix to be orthogonal based on the size of the viewport
        gl.glDisable (GL10.GL_DEPTH_TEST);
        // Projection becomes a pixel-space box with its origin at the bottom-left, x from 0 to
        // clientWidth and y from 0 to clientHeight, so overlay coordinates are pixels with y
        // pointing up. With the depth test off, overlays draw over the scene.
        gl.glMatrixMode (GL10.GL_PROJECTION);
        
        gl.glPushMatrix ();
        gl.glLoadIdentity ();
        gl.glOrthof (0f, clientWidth, 0f, clientHeight, -5f, 1f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
    }
    
    /**
     * Any extension name containing "vertex_buffer_object" counts, whatever its prefix.
     */
    private boolean checkVBOSupport (GL10 gl)
    {
    	String strExt = gl.glGetString(GL10.GL_EXTENSIONS);
        return strExt.contains ("vertex_buffer_object");
    }

    /**
     * Returns true if GL context supports texture cube map
     * 
     * @param gl
     *            GL context
     * @return true if GL context supports texture cube map
     */
    private boolean checkIfContextSupportsCubeMap (GL10 gl)
    {
        return checkIfContextSupportsExtension (gl, "GL_OES_texture_cube_map");
    }

    /**
     * Returns true if GL context supports the extension as specified by extension argument. Typical strings passed in would be:
     * <ul>
     * <li>GL_OES_texture_cube_map</li>
     * <li>GL_OES_compressed_paletted_texture</li>
     * </ul>
     * 
     * @param gl
     *            GL context
     * @return true if GL context supports the extension
     */
    private boolean checkIfContextSupportsExtension (GL10 gl, String extension)
    {
        // Padding both the list and the name with spaces means only whole names match, so a name
        // that is a prefix of a longer one is not mistaken for it.
        String extensions = " " + gl.glGetString (GL10.GL_EXTENSIONS) + " ";

        return extensions.indexOf (" " + extension + " ") >= 0;
    }

    /**
     * Watchdog for other threads. It logs the caller (1 means a UI event, any other value the game
     * server thread) and interrupts the drawing thread when ticks has not advanced for more than 5
     * seconds. It does nothing before onSurfaceCreated has run.
     */
    void CheckLiveness (int from)
    {
        long newTicks= SystemClock.elapsedRealtime();
    	if (myThread != null)
    	{
    		if (from == 1)
    			Log.i ("Liveness", "from UI Event");
    		else
    			Log.i ("Liveness", "from Gameserver thread");
    		if (newTicks - ticks > 5000)
    		{
    			Log.e ("Liveness", "Sending GL Thread an interrupt");
    			myThread.interrupt();
    		}
    	}
    }

    /**
     * Handles the event at once on the calling thread rather than through the queue, and always
     * reports it as consumed.
     */
    public boolean onTouchEvent (MotionEvent event)
    {
        HandleTouchEvent (event);
        return true;
    }

    /**
     * Looks up the multi-touch MotionEvent members by reflection, so the code still runs where
     * they are absent; any failure leaves supportsMultiTouch false. The dummy event only serves as
     * the object argument when the static field is read with getInt.
     */
    void CheckMultiTouchSupport ()
    {
        try
        {
            MotionEvent mevt = MotionEvent.obtain (0, 0, 0, 0.0f, 0.0f, 0);
            method_getPointerCount = MotionEvent.class.getMethod ("getPointerCount");
            method_getX = MotionEvent.class.getMethod ("getX", int.class);
            method_getY = MotionEvent.class.getMethod ("getY", int.class);
            ACTION_POINTER_DOWN = MotionEvent.class.getField ("ACTION_POINTER_DOWN").getInt (mevt);
            supportsMultiTouch = (method_getPointerCount != null && method_getX != null && method_getY != null);
        }
        catch (Exception e)
        {
            supportsMultiTouch = false;
        }
    }

    /**
     * A failed reflective call returns 0 and turns multi-touch off for later events instead of
     * throwing.
     */
    int getEventPointerCount (MotionEvent event)
    {
        int x = 0;
        try
        {
            x = ((Integer) method_getPointerCount.invoke (event, emptyArgs)).intValue ();
        }
        catch (Exception e)
        {
            supportsMultiTouch = false;
        }
        return x;
    }

    /**
     * Returns 0 when the reflective call fails; pointerIdx is boxed as the single argument.
     */
    float getEventX (MotionEvent event, int pointerIdx)
    {
        float x = 0.0f;
        try
        {
            x = ((Float) method_getX.invoke (event, pointerIdx)).floatValue ();
        }
        catch (Exception e)
        {
            supportsMultiTouch = false;
        }
        return x;
    }

    float getEventY (MotionEvent event, int pointerIdx)
    {
        float y = 0.0f;
        try
        {
            y = ((Float) method_getY.invoke (event, pointerIdx)).floatValue ();
        }
        catch (Exception e)
        {
            supportsMultiTouch = false;
        }
        return y;
    }
    
    /**
     * Routes one touch event using raw screen coordinates with y pointing down. HUD elements get
     * the first chance on down and up, a down elsewhere may pick a coin, and an up drops it as a
     * tap or as the end of a drag. Moves zoom, spin, tilt, drag a coin or orbit the camera,
     * depending on the pointer count and the board mode.
     */
    private void HandleTouchEvent (MotionEvent event)
    {
        int pointerCount = 1;

        float x = event.getRawX();
        float y = event.getRawY();

        if (supportsMultiTouch)
        {
            // A count of 0 from a failed reflective call matches neither move branch, so such
            // moves are ignored.
            pointerCount = getEventPointerCount (event);
            // When a pinch ends with one finger left, both anchors move to the current point.
            // Otherwise the next delta would be measured from the stale point and the camera would
            // jump.
            if (pointerCount == 1 && multiTouchStarted)
            {
                multiTouchStarted = false;
                firstMousePt.x = lastMousePt.x = x;
                firstMousePt.y = lastMousePt.y = y;
            }
        }

        // getAction carries pointer-index bits for secondary pointers, so their down and up
        // actions match none of these cases.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (!board.HUDHitTest (x, y, false)) /*if any of HUD elements are hit, all other processing should stop*/
                {
                    // Coins are not picked while cue spin or tilt is shown, and coinPicked keeps
                    // its old value in those modes or when a HUD element is hit.
                    if (board.displayMode != GameBoard.DisplayMode.CUESPIN && board.displayMode != GameBoard.DisplayMode.CUETILT)
                        coinPicked = PickCoin (x, y);
                }
                // Anchors are reset on every down, whether or not the HUD took it.
                firstMousePt.x = lastMousePt.x = x;
                firstMousePt.y = lastMousePt.y = y;
                break;
            
            case MotionEvent.ACTION_UP:
                if (!board.HUDHitTest (x, y, true)) /*if any of HUD elements are hit, all other processing should stop*/
                {
                    // A tap is a release within 250 ms that moved less than 12 pixels from the
                    // down point (144 is 12 squared). For example, 100 ms with a move of (5,8)
                    // gives 25+64 = 89, which is under 144, so it counts as a tap.
                    long timeBetweenPress = event.getEventTime() - event.getDownTime();
                    float dx = x - firstMousePt.x;
                    float dy = y - firstMousePt.y;
                    // coinPicked is cleared only when the HUD does not take the release.
                    coinPicked = false;
                    DropCoin (timeBetweenPress < 250 && dx * dx + dy * dy < 144.0f, x, y);
                }
                break;
            
            case MotionEvent.ACTION_MOVE:
                if (pointerCount == 2)
                {
                    // user is pinching in and out
                    float xx = getEventX (event, 0) - getEventX (event, 1);
                    float yy = getEventY (event, 0) - getEventY (event, 1);
                    // length of vector between pinch points
                    float touchDistance = Utils.sqrtf ((xx * xx) + (yy * yy));
                    
                    // The first two-finger sample only stores the distance; later samples compare
                    // against it.
                    if (!multiTouchStarted)
                    {
                        multiTouchStarted = true;
                    }
                    else if (xx == 0 || yy == 0)
                    {
                        // startup
                    }
                    else
                    {
                        // Spreading the fingers gives a positive pinch and a negative zoom step,
                        // which moves the camera in. The step grows faster than linearly: a 10 px
                        // pinch gives -sqrt(6)·10 ≈ -24.5. Changes of 75 px or more are ignored.
                        float pinch = touchDistance - lastTouchDistance;
                        float absPinch = Math.abs (pinch);
                        if (absPinch < 75)
                        {
                            // zooming in or out
                            fCameraPosIncr -= Utils.sqrtf (0.6f * absPinch) * pinch;
                        }
                    }
                    lastTouchDistance = touchDistance;
                }
                else if (pointerCount == 1)
                {
                    // With one finger the HUD highlight follows it, then exactly one of zoom,
                    // bird's-eye rotation, cue tilt, cue spin, coin drag or camera orbit runs.
                    // None of them runs while the shoot button is held.
                    board.TestHUDHighlight (x, y);
                    if (board.isZooming)
                    {
                        // Dragging down 10 px adds sqrt(3)·10 ≈ 17.3 to the pending zoom, which
                        // moves the camera out.
                        float deltaY = y - lastMousePt.y;
                        float yabs = Math.abs (deltaY);
                        fCameraPosIncr += Utils.sqrtf (0.3f * yabs) * deltaY;
                    }
                    else if (board.birdsEyeView && board.AimingBarWasTouched ())
                    {
                        // Rotation grows with the square of the drag. A 10 px drag gives deltaX 3
                        // and a change of sqrt(0.9)·3·sqrt(0.3) ≈ 1.56; it is subtracted, so a
                        // rightward drag lowers birdsEyeViewRot.
                        float deltaX = (x - lastMousePt.x) * 0.3f;
                        float xabs = Math.abs (deltaX);
                        board.birdsEyeViewRot -= Utils.sqrtf (0.3f * xabs) * deltaX * Utils.sqrtf (0.1f * xabs);
                    }
                    else if (!board.ShootButtonWasTouched ())
                    {
                        if (board.displayMode == GameBoard.DisplayMode.CUETILT)
                        {
                            float deltaY = (y - lastMousePt.y) * 0.3f;
                            float yabs = Math.abs (deltaY);
                            // Dragging down lowers the tilt. The result is clamped to 0..80
                            // degrees and passed as a 16-bit fraction of 90 degrees, so 45 degrees
                            // becomes 32767.
                            float newTilt = board.fCueTilt - Utils.sqrtf (0.2f * yabs) * deltaY;
                            newTilt = Math.max (0.0f, Math.min (80.0f, newTilt));
                            board.setCueTilt ((int) ((65535 * newTilt) / 90.0f), true);
                            board.DisplayCueSpinTilt ();
                        }
                        else if (board.displayMode == GameBoard.DisplayMode.CUESPIN)
                        {
                            float deltaY = y - lastMousePt.y;
                            float yabs = Math.abs (deltaY);
                            // cueTipAB holds B in its low byte and A in the bits above it, each
                            // centred on 128. Both are kept within 128±102, that is 26..230;
                            // dragging right raises A and dragging down lowers B. The last
                            // argument tells whether the horizontal motion exceeded the vertical.
                            int newB = (board.cueTipAB & 255) - (int) (Utils.sqrtf (0.4f * yabs) * deltaY);
                            newB = Math.max (128 - 102, Math.min (128 + 102, newB));
                            float deltaX = x - lastMousePt.x;
                            float xabs = Math.abs (deltaX);
                            int newA = (board.cueTipAB >> 8) + (int) (Utils.sqrtf (0.4f * xabs) * deltaX);
                            newA = Math.max (128 - 102, Math.min (128 + 102, newA));
                            board.setCueTipImpactOffset (newA, newB, xabs > yabs);
                            board.DisplayCueSpinTilt ();
                        }
                        else
                        {
                            if (coinPicked)
                            {
                                float dx = x - lastMousePt.x;
                                float dy = y - lastMousePt.y;

                                // The coin follows a ray through the finger position, and the
                                // screen delta is passed along with it.
                                MoveCoin (event, x, y, dx, dy);
                                lastMousePt.x = x;
                                lastMousePt.y = y;
                            }
                            else
                            {
                                // Camera orbit scales horizontal drags by 0.3 and vertical drags
                                // by 0.2, and treats a drag as horizontal only when its scaled x
                                // is at least 1.9 times its scaled y. A scaled deltaX of 3 queues
                                // sqrt(0.9)·3·sqrt(0.3) ≈ 1.56 degrees of yaw; vertical drags
                                // queue sqrt(0.1·|dy|)·dy of pitch.
                                float deltaX = (x - lastMousePt.x) * 0.3f;
                                float deltaY = (y - lastMousePt.y) * 0.2f;
                                float xabs = Math.abs (deltaX);
                                float yabs = Math.abs (deltaY);

                                if (xabs >= 1.9f * yabs)
                                    fCameraRotYIncr += Utils.sqrtf ((0.3f * xabs)) * deltaX * Utils.sqrtf (0.1f * xabs);
                                else
                                    fCameraRotXIncr += Utils.sqrtf (0.1f * yabs) * deltaY;
                            }
                        }
                    }

                    // The previous sample is updated after every one-finger move, whichever branch
                    // ran.
                    lastMousePt.x = x;
                    lastMousePt.y = y;
                }
                
                break;
            default:
                break;
        }
    }
    
    /**
     * Handles only trackball moves. Without Alt the board may consume the event first; otherwise x
     * motion turns the camera, and y motion zooms (with Alt) or tilts. Returns false only for
     * actions other than a move.
     */
    public boolean HandleTrackballEvent(MotionEvent event)
    {
        boolean altON = false;

        if (event.getAction() != MotionEvent.ACTION_MOVE)
            return false;

        int meta = event.getMetaState();
        // Alt counts only when the meta state is exactly Alt, or Alt plus left Alt; any other
        // modifier held with it turns it off.
        altON = (meta == KeyEvent.META_ALT_ON || meta == (KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON));

        if (!altON && board != null)
        {
            if (board.HandleTrackballEvent (event, vector2fFactoryUI))
                return true;
        }

        float rawX = event.getRawX();
        float rawY = event.getRawY();

        // Raw values are scaled by 15 for rotation and by 30 for zoom.
        fCameraRotYIncr += rawX * 15.0f;

        if (altON)
        {
            fCameraPosIncr += rawY * 30.0f;
        }
        else if (rawY > 0 && fCameraRotX < 90.0f)
        {
            fCameraRotXIncr += rawY * 15.0f;
        }
        else if (rawY < 0 && fCameraRotX > 0.0f)
        {
            fCameraRotXIncr += rawY * 15.0f;
        }
        return true;
    }
    
    /**
     * Handles keys for zoom, camera motion, settings toggles and board commands. Bracket keys and
     * a J with a null event are checked first; then, unless Alt is held, the board may consume the
     * key. Arrow and Z keys act on repeats too, scaled by the repeat count, while every later key
     * acts only on ACTION_DOWN.
     */
    public boolean HandleKeyDown (int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_LEFT_BRACKET)
        {
            fCameraPosIncr += 10.0f;
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_RIGHT_BRACKET)
        {
            fCameraPosIncr -= 10.0f;
            return true;
        }
        // J with a null event queues a join request. It is tested before event.isAltPressed, and
        // every other key needs a non-null event.
        if (keyCode == KeyEvent.KEYCODE_J && event == null)
        {
            AddUserCommand (UserCommandType.JoinNetworkPlayer);
            return true;
        }
        
        boolean altON;
        
        altON = event.isAltPressed ();
        if (!altON && board != null)
        {
            // Exceptions from the board's key handling are swallowed, so the camera keys below
            // still run.
            try
            {
                if (board.HandleKeyDown (keyCode, event, vector2fFactoryUI))
                    return true;
            }
            catch (Exception e)
            {
            }
        }

        // The repeat count scales each step: the first press (count 0) moves 5 or 10 units, and
        // the third repeat moves four times that.
        float rc = event.getRepeatCount ();
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // KeyEvent.ACTION_UP = 1 KeyEvent.ACTION_DOWN = 0
                if (altON)
                    fCameraPosIncr += (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? -1 : 1) * (rc + 1.0f) * 5.0f;
                else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fCameraRotX < 90.0f)
                    fCameraRotXIncr += (rc + 1.0f) * 10.0f;
                else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fCameraRotX > -2.0f)
                    fCameraRotXIncr -= (rc + 1.0f) * 10.0f;
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                fCameraRotYIncr += (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1) * (rc + 1.0f) * 5.0f;
                return true;

            case KeyEvent.KEYCODE_Z:
                // Scenery rotation wraps past 360 with a single subtraction; here it only ever
                // grows.
                Settings.sceneryRotn += (rc + 1.0f) * 5.0f;
                if (Settings.sceneryRotn > 360)
                    Settings.sceneryRotn -= 360;
                return true;

            default:
                break;
        }

        // Key-up and other actions stop here, but are still reported as handled.
        if (event.getAction () != KeyEvent.ACTION_DOWN) return true;

        switch (keyCode)
        {
            // Some keys queue commands for the draw loop, while others flip settings or board
            // fields directly on the calling thread.
            case KeyEvent.KEYCODE_0:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.SwitchFixedPointMode));
                }
                return true;
            
            case KeyEvent.KEYCODE_2:
                board.drawCoins = !board.drawCoins;
                return true;
            
            case KeyEvent.KEYCODE_3:
                board.drawBoard = !board.drawBoard;
                return true;
            
            case KeyEvent.KEYCODE_4:
                board.drawBorder = !board.drawBorder;
                return true;
            
            case KeyEvent.KEYCODE_5:
                Settings.showPocketNets = !Settings.showPocketNets;
                return true;
            
            case KeyEvent.KEYCODE_6:
                Settings.showScenery = !Settings.showScenery;
                return true;
            
            case KeyEvent.KEYCODE_7:
                Settings.showPedestal = !Settings.showPedestal;
                return true;
            
            case KeyEvent.KEYCODE_8:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.NewGamePool8));
                }
                return true;
            
            case KeyEvent.KEYCODE_9:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.NewGamePool9));
                }
                return true;
            
            case KeyEvent.KEYCODE_POUND:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.NewGameSnooker6));
                }
                return true;
            
            case KeyEvent.KEYCODE_A:
                board.AutoPlayStroke ();
                return true;
            
            case KeyEvent.KEYCODE_B:
                board.ToggleBirdsEyeView ();
                return true;
            
            case KeyEvent.KEYCODE_C:
                Settings.trainingCueBall = !Settings.trainingCueBall;
                return true;
                
            // The sound setting flips here, and the queued ToggleSound only displays the new
            // state.
            case KeyEvent.KEYCODE_D:
                Settings.enableSounds = !Settings.enableSounds;
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.ToggleSound));
                }
                return true;
            
            case KeyEvent.KEYCODE_E:
                Settings.elasticShots = !Settings.elasticShots;
                board.ElasticShotsMsg ();
                return true;
            
            case KeyEvent.KEYCODE_H:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.NewGameHexCarrom));
                }
                return true;
            
            case KeyEvent.KEYCODE_K:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.NewGameCrokinole));
                }
                return true;

            case KeyEvent.KEYCODE_N:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.RotateBoardSkin));
                }
                return true;
            
            case KeyEvent.KEYCODE_O:
                if (board != null)
                    board.ChooseDisplayView ();
                return true;
            
            case KeyEvent.KEYCODE_P:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.ToggleSphericalCoins));
                }
                return true;
            
            case KeyEvent.KEYCODE_Q:
                board.QueryAutoPlay ();
                return true;
            
            case KeyEvent.KEYCODE_R:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.NewGameSnooker));
                }
                return true;
            
            case KeyEvent.KEYCODE_S:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.NewGameSquareCarrom));
                }
                return true;
            
            case KeyEvent.KEYCODE_T:
                Settings.RotateAmbLight ();
                return true;
            
            case KeyEvent.KEYCODE_U:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.NewGameRoundCarrom));
                }
                return true;
            
            case KeyEvent.KEYCODE_V:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.ToggleVBOs));
                }
                return true;
            
            case KeyEvent.KEYCODE_W:
                Settings.showShadows = !Settings.showShadows;
                return true;

            case KeyEvent.KEYCODE_X:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.UndoLastStroke));
                }
                return true;

            case KeyEvent.KEYCODE_EQUALS:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.NewGamePool8UK));
                }
                return true;

            case KeyEvent.KEYCODE_SLASH:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.NewGameSnooker10));
                }
                return true;

            // Codes from 10000 up queue menu-style commands: resume, straight pool, the drills,
            // one pocket, carom billiards, bird's-eye view and restart.
            case 10000:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.ResumeGame));
                }
                return true;

            case 10001:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.NewGamePoolStraight));
                }
                return true;

            case 10002:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.NewGamePoolDrill));
                }
                return true;

            case 10003:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.ToggleBirdsEyeView));
                }
                return true;

            case 10500:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.RestartGame));
                }
                return true;

            case 10601:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.NewGamePoolDrill2));
                }
                return true;

            case 10602:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.NewGameOnePocket));
                }
                return true;

            case 10603:
                synchronized (listCommands)
                {
                    listCommands.add (new UserCommand (UserCommandType.NewGameCaromBilliards));
                }
                return true;

            default:
                break;
        }
        // False lets the caller handle keys that nothing here claimed.
        return false;
    }

    /**
     * Frees the sky box, pedestal and board GL resources when the board has a GL context, ignoring
     * any exception. The board reference itself is kept.
     */
    private void cleanUp ()
    {
        if (board != null && board.gl != null)
        {
            try
            {
                SkyBox.Cleanup (board.gl);
                Pedestal.Cleanup (board.gl);
                board.CleanUp ();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Per-frame camera update. It applies pending zoom to targetEye within the zoom limits, steps
     * the camera animation, eases pitch and yaw by one fifth of what is pending, and reloads the
     * modelview matrix when anything changed. It must run with the GL context current.
     */
    @SuppressWarnings("static-access")
    private void updateViewMatrix (GL10 gl)
    {
        // A dead zone of ±0.01 keeps tiny requests from starting the animation.
        boolean incr = (fCameraPosIncr > 0.01f);
        boolean decr = (fCameraPosIncr < -0.01f);

        if (incr || decr)
        {
            Vector3f tmp = vector3fFactory.Fetch ();
            // dist is the distance from targetEye to targetAt, and tmp holds the vector from eye
            // to at, so scaling tmp by incr/dist and subtracting it moves the eye along the view
            // line. Example: with dist 500, an increment of 400 would reach 900, past 850, so it
            // is cut to 350 and the eye ends 850 away.
            float dist = targetAt.sub (tmp, targetEye).Length ();
            // Zooming out is ignored at or beyond the outer limit, and zooming in at or within the
            // inner limit.
            if (incr && dist < fZoomOutLimit)
            {
                if (fCameraPosIncr + dist > fZoomOutLimit)
                    fCameraPosIncr = fZoomOutLimit - dist;
                targetEye.subInPlace(tmp.mulInPlace (fCameraPosIncr / dist));
                animateCamera = true;
            }
            else if (decr && dist > fZoomInLimit)
            {
                // Zoom-in example: with dist 150, an increment of -80 would reach 70, so it is
                // raised to -50 and the eye ends 100 away.
                if (fCameraPosIncr + dist < fZoomInLimit)
                    fCameraPosIncr = fZoomInLimit - dist;
                targetEye.subInPlace(tmp.mulInPlace (fCameraPosIncr / dist));
                animateCamera = true;
            }

            // Requests that were clipped or not applied are dropped, not carried over.
            fCameraPosIncr = 0.0f;
            vector3fFactory.Release (1);
        }

        if (animateCamera)
            StepCameraOuter ();

        // A look-at rebuild since the last call forces the modelview reload even without rotation;
        // the flag is consumed here.
        boolean bUpdate = lookAtUpdated;
        this.lookAtUpdated = false;
        
        if (Math.abs (fCameraRotYIncr) > .01f)
        {
            // Yaw eases geometrically: a pending 50 applies 10 now and leaves 40, then applies 8,
            // and so on until under 0.01. The yaw is wrapped, so -10 becomes 350 and 370 becomes
            // 10.
            float fTmp = fCameraRotYIncr / 5.0f;
            fCameraRotY += fTmp;
            if (fCameraRotY < 0)
                fCameraRotY = 360.0f - (-fCameraRotY % 360.0f);
            else if (fCameraRotY >= 360.0f)
                fCameraRotY = fCameraRotY % 360.0f;
            fCameraRotYIncr -= fTmp;
            bUpdate = true;

            if (fCameraRotYIncr * fCameraRotYIncr <= 0.0001f)
            {
            }
        }

        // Pitch eases only while the pending direction still has room: upward below 90, downward
        // above -2. The result is clamped to 0..90, and any remaining push past the bound is
        // dropped; when neither condition holds, the pending pitch is cleared.
        if ((fCameraRotXIncr > .01f && fCameraRotX < 90.0f) || (fCameraRotXIncr < -.01f && fCameraRotX > -2.0f))
        {
            float fTmp = fCameraRotXIncr / 5.0f;
            fCameraRotX += fTmp;
            fCameraRotXIncr -= fTmp;

            if (fCameraRotX < 0.0f)
            {
                fCameraRotX = 0.0f;
                fCameraRotXIncr = Math.max (0.0f, fCameraRotXIncr);
            }
            else if (fCameraRotX > 90.0f)
            {
                fCameraRotX = 90.0f;
                fCameraRotXIncr = Math.min (0.0f, fCameraRotXIncr);
            }
            bUpdate = true;
        }
        else
            fCameraRotXIncr = 0.0f;

        // Modelview = view · T(at) · R(pitch about pitchAxis) · R(yaw about y) · T(-at). Points
        // are yawed about the vertical line through the look-at point, then pitched about the
        // camera's right axis through it.
        if (bUpdate)
        {
            // apply the view/eye transformation
            gl.glMatrixMode (GL10.GL_MODELVIEW);
            gl.glLoadIdentity ();
            gl.glMultMatrixf (lookAtMatrix.f, 0);

            // Fixed-point mode issues the same transform in GL's 16.16 format, where 65536 is 1.0.
            if (Mesh.useFixedPointMeshes)
            {
	            gl.glTranslatex (FixedPointUtils.toFixed (at.x), 
	            				 FixedPointUtils.toFixed (at.y), 
	            				 FixedPointUtils.toFixed (at.z));
	            gl.glRotatex (FixedPointUtils.toFixed (fCameraRotX), 
	            			  FixedPointUtils.toFixed (pitchAxis.x), 
	            			  FixedPointUtils.toFixed (pitchAxis.y), 
	            			  FixedPointUtils.toFixed (pitchAxis.z));
	            gl.glRotatex (FixedPointUtils.toFixed (fCameraRotY), 0, 65536, 0);
	            gl.glTranslatex (FixedPointUtils.toFixed (-at.x), 
	            				 FixedPointUtils.toFixed (-at.y), 
	            				 FixedPointUtils.toFixed (-at.z));
            }
            else
            {
	            gl.glTranslatef (at.x, at.y, at.z);
	            gl.glRotatef (fCameraRotX, pitchAxis.x, pitchAxis.y, pitchAxis.z);
	            gl.glRotatef (fCameraRotY, 0, 1f, 0f);
	            gl.glTranslatef (-at.x, -at.y, -at.z);
            }
            
            // Keeps the reflection axis in step with the new yaw.
            UpdateCubeMapPitchAxis ();
        }
    }

    /**
     * Queues the differences between the board's preferred view and the current pitch, yaw and eye
     * distance, so updateViewMatrix eases into that view. Does nothing when the board has no
     * preferred view.
     */
    void DisplayOptimumView()
    {
    	if (board.optimumView != null)
    	{
    		fCameraRotXIncr = board.optimumView.rotX - fCameraRotX;
    		fCameraRotYIncr = board.optimumView.rotY - fCameraRotY;
    		fCameraPosIncr = board.optimumView.eyeZ - fEyeDist;
    	}
    }
    
    /**
     * Aims the camera from src toward dest. targetAt becomes src, and targetEye sits dist2Src from
     * it on the side away from dest; a negative dist2Src keeps the current target distance, and
     * coincident points fall back to the +x direction. Yaw is renormalized to -180..180 so that a
     * reset turns the short way, and a non-negative tiltAng queues a pitch change.
     */
    void AnimateCameraTo(float destX, float destY, float destZ, float srcX, float srcY, float srcZ, float dist2Src, float tiltAng, boolean resetYaw)
    {
        Vector3f tmp1 = vector3fFactory.Fetch();
        // The distance is measured before targetAt is overwritten below.
        if (dist2Src < 0)
            dist2Src = targetAt.sub(tmp1, targetEye).Length ();

        tmp1.x = destX - srcX;
        tmp1.y = destY - srcY;
        tmp1.z = destZ - srcZ;

        targetAt.x = srcX;
        targetAt.y = srcY;
        targetAt.z = srcZ;

        float len = tmp1.Length ();
        if (len == 0)
        	tmp1.x = 1.0f;
        else
        	tmp1.mulInPlace (1 / len);
        // Example: src (0,0,0), dest (0,0,-10) and dist2Src 500 give direction (0,0,-1) and
        // targetEye (0,0,500).
        targetAt.sub(targetEye, tmp1.mulInPlace (dist2Src));

        // normalize yaw to the range -180 to +180
        if (fCameraRotY >= 0)
            fCameraRotY = fCameraRotY % 360.0f;
        else
            fCameraRotY = 360.0f - (-fCameraRotY % 360.0f);

        // For example, a yaw of 270 becomes -90, so a reset adds 90 instead of subtracting 270.
        if (fCameraRotY > 180)
            fCameraRotY -= 360;

        if (tiltAng >= 0)
            fCameraRotXIncr = tiltAng - fCameraRotX;
        if (resetYaw)
            fCameraRotYIncr = -fCameraRotY;
        vector3fFactory.Release(1);
        animateCamera = true;
    }

    /**
     * One animation step. at moves 5% of the way to targetAt, while the eye moves on an arc around
     * the y axis, covering 5% of the angle and 5% of the radius and height changes. Within half a
     * unit of both targets the camera snaps to them and animation stops; UpdateLookAt then
     * rebuilds the view.
     */
    void StepCameraOuter()
    {
        Vector3f tmp1 = vector3fFactory.Fetch();
        Vector3f tmp2 = vector3fFactory.Fetch();
        
        targetAt.sub(tmp1, at);
        
    	float dist2TargetAt = tmp1.Length ();
        targetEye.sub(tmp2, eye);
        
        if (tmp2.Length () < 0.5f && dist2TargetAt < 0.5f)
        {
            eye.CopyOf (targetEye);
            at.CopyOf (targetAt);
            animateCamera = false;
        }
        else
        {
        	at.addInPlace (tmp1.mulInPlace (0.05f));
        	
        	Vector2f tmp3 = vector2fFactory.Fetch();
        	Vector2f tmp4 = vector2fFactory.Fetch();
        	
            // The eye is treated in the x-z plane as a direction and a radius about the y axis, so
            // it swings around the vertical axis instead of moving in a straight line.
            tmp3.x = eye.x;
            tmp3.y = eye.z;
            float eyeLen = tmp3.Length ();
            
            tmp4.x = targetEye.x;
            tmp4.y = targetEye.z;
            float targetEyeLen = tmp4.Length ();
            
            if (eyeLen != 0 && targetEyeLen != 0)
            {
                tmp3.divInPlace (eyeLen);
            	tmp4.divInPlace (targetEyeLen);
                
            	// Angle between the current and target horizontal directions; the dot product is
            	// clamped to -1..1 so acos gets a valid input despite rounding.
            	float ang = Utils.acosf (Math.max (-1.0f, Math.min (1.0f, tmp3.Dot (tmp4))));
                
            	if (ang != 0)
            		tmp3.Rotate2DInPlace ((tmp3.Cross(tmp4) > 0.0f ? -1 : 1) * (ang >= 0.0035f ? 0.05f * ang : ang));	
            	// The radius eases by 5%: from 1000 toward 500, the next radius is 975.
            	tmp3.mulInPlace (eyeLen + 0.05f * (targetEyeLen - eyeLen));
            	
            	eye.x = tmp3.x;
            	eye.z = tmp3.y;
            	eye.y += 0.05f * (targetEye.y - eye.y);
            }
            else
            {
            	// When either horizontal radius is zero, the eye lies on the y axis and has no
            	// horizontal direction, so it moves straight 5% toward its target.
            	eye.addInPlace (tmp2.mulInPlace (0.05f));
            }
            vector2fFactory.Release(2);
        }
        vector3fFactory.Release(2);
        UpdateLookAt ();
    }
    
    /**
     * Rebuilds the camera frame from eye and at, then writes the view matrix with the right axis,
     * up axis and negated view direction as rows, followed by a translation by -eye. eye and at
     * must differ, since lookAt is divided by their distance.
     */
    void UpdateLookAt()
    {
        at.sub(lookAt, eye);
        fEyeDist = lookAt.Length();
        lookAt.mulInPlace (1.0f / fEyeDist);
        lookAt.Cross(pitchAxis, up);
        pitchAxis.Cross(yawAxis, lookAt);
        
        // Set up the view matrix 
        
        lookAtMatrix.f[0] = pitchAxis.x;
        // Storage is column-major, so f[0], f[4] and f[8] form the first row; each camera axis
        // sits in a row, and the matrix turns world directions into camera space.
        lookAtMatrix.f[1] = yawAxis.x;
        lookAtMatrix.f[2] = -lookAt.x;
        lookAtMatrix.f[3] = 0;

        lookAtMatrix.f[4] = pitchAxis.y;
        lookAtMatrix.f[5] = yawAxis.y;
        lookAtMatrix.f[6] = -lookAt.y;
        lookAtMatrix.f[7] = 0;

        lookAtMatrix.f[8] = pitchAxis.z;
        lookAtMatrix.f[9] = yawAxis.z;
        lookAtMatrix.f[10] = -lookAt.z;
        lookAtMatrix.f[11] = 0;

        lookAtMatrix.f[12] = 0;
        lookAtMatrix.f[13] = 0;
        lookAtMatrix.f[14] = 0;
        lookAtMatrix.f[15] = 1;
         
        // translateM multiplies on the right, so the eye offset is applied to points before the
        // rotation: view = R · T(-eye).
        Matrix.translateM (lookAtMatrix.f, 0, -eye.x, -eye.y, -eye.z);
        
        lookAtUpdated = true;
        
        // Updated only when reflection maps are active; looking straight down -z gives acos(1) = 0
        // degrees.
        if (supportsReflectionMapGen && Settings.ballReflections)
        	lookAtAng = Utils.RadToDeg (Utils.acosf (-lookAt.z));  
    }

    /**
     * With reflections on, recomputes the signed view angle (negative when looking toward -x). It
     * also rotates the pitch axis by the negated yaw into cubeMapPitchAxis, using the board's
     * scratch pools.
     */
    void UpdateCubeMapPitchAxis()
    {
        if (supportsReflectionMapGen && Settings.ballReflections && board != null)
        {
        	lookAtAng = Utils.RadToDeg(Utils.acosf (-lookAt.z)) * ((lookAt.x < 0) ? -1.0f : 1.0f);  
        	MatrixF mvm = board.matrixFFactory.Fetch ();
        	float[] v1 = board.float4Factory.FetchInit (pitchAxis.x, pitchAxis.y, pitchAxis.z, 1.0f);
        	Matrix.setIdentityM (mvm.f, 0);
            Matrix.rotateM (mvm.f, 0, - fCameraRotY, 0.0f, 1.0f, 0.0f);
        	Matrix.multiplyMV (cubeMapPitchAxis, 0, mvm.f, 0, v1, 0);
        	board.float4Factory.Release (1);
        	board.matrixFFactory.Release (1);
        }
    }
 
    
    /**
     * Builds a world-space ray through a screen point. The point is mapped onto the near plane in
     * eye space, then transformed by the inverse of the modelview that updateViewMatrix builds.
     * The origin is the eye and the direction is normalized; when the board has no GL context, the
     * outputs are left unchanged.
     */
    void GeneratePickingRay (float x, float y, Vector3f rayObjOrigin, Vector3f rayObjDirection)
    {
        if (board != null && board.gl != null)
        {
            boolean gl11Available = false;

            // The screen point is normalized to -1..1 with y flipped, then scaled to the near
            // plane. In a 480x800 view, a touch at (360,200) gives norm_x 0.5 and norm_y 0.5; yf
            // divides by the aspect, matching the frustum's vertical extent.
            float aspect = clientWidth * 1.0f / clientHeight;
            float window_y = (clientHeight - y - clientHeight / 2);
            float norm_y = window_y / (clientHeight / 2.0f);
            float window_x = (x - clientWidth / 2);
            float norm_x = window_x / (clientWidth / 2.0f);
            float yf = size * norm_y / aspect;
            float xf = size * norm_x;

            MatrixF mvm = matrixFFactoryUI.Fetch ();
            MatrixF mvmInv = matrixFFactoryUI.Fetch ();

            if (gl11Available)
            {
            	GL11    gl11 = (GL11)board.gl;
            	try
            	{
            		gl11.glGetFloatv (GL11.GL_MODELVIEW_MATRIX, mvm.f, 0);
            	}
            	catch (Exception e)
            	{
            		
            	}
            }
            // Modelview is rebuilt on the CPU in the same order as updateViewMatrix: view matrix,
            // translate to at, pitch, yaw, translate back.
            if (!gl11Available)
            {
            	Matrix.translateM (mvm.f, 0, lookAtMatrix.f, 0, at.x, at.y, at.z);
                Matrix.rotateM (mvm.f, 0, fCameraRotX, pitchAxis.x, pitchAxis.y, pitchAxis.z);
                Matrix.rotateM (mvm.f, 0, fCameraRotY, 0.0f, 1.0f, 0.0f);
                Matrix.translateM (mvm.f, 0, -at.x, -at.y, -at.z);	
             }
            
            // The inverse maps eye space back to world space. The direction has w 0, so only the
            // rotation applies; the origin has w 1, so it maps to the eye position.
            Matrix.invertM (mvmInv.f, 0, mvm.f, 0);
            
            float[] rayOrigin =  float4FactoryUI.FetchInit (0.0f, 0.0f, 0.0f, 1.0f);
            // Points at the near-plane spot at depth -zNear, along the direction eye space looks.
            float[] rayDir = float4FactoryUI.FetchInit (xf, yf, -zNear, 0.0f);
            float[] result = float4FactoryUI.Fetch ();
            
        	Matrix.multiplyMV (result, 0, mvmInv.f, 0, rayOrigin, 0);
            rayObjOrigin.x = result[0]; rayObjOrigin.y = result[1]; rayObjOrigin.z = result[2]; 
            Matrix.multiplyMV (result, 0, mvmInv.f, 0, rayDir, 0);
            rayObjDirection.x = result[0]; rayObjDirection.y = result[1]; rayObjDirection.z = result[2]; 
            rayObjDirection.NormalizeInPlace();
            // These releases match the two matrices and three float arrays fetched above.
            matrixFFactoryUI.Release (2);
            float4FactoryUI.Release (3);
        }
    }
    
    /**
     * Casts a ray through the touch point and lets the board pick a coin with it, passing the eye
     * distance; returns the board's answer.
     */
    boolean PickCoin (float x, float y)
    {
        Vector3f rayObjOrigin = vector3fFactoryUI.Fetch ();
        Vector3f rayObjDirection = vector3fFactoryUI.Fetch ();
        GeneratePickingRay (x, y, rayObjOrigin, rayObjDirection);
        boolean ret = board.PickCoin (rayObjOrigin, rayObjDirection, fEyeDist);
        vector3fFactoryUI.Release (2);
        return ret;
    }
    
    void MoveCoin (MotionEvent event, float x, float y, float dx, float dy)
    {
        Vector3f rayObjOrigin = vector3fFactoryUI.Fetch ();
        Vector3f rayObjDirection = vector3fFactoryUI.Fetch ();
        GeneratePickingRay (x, y, rayObjOrigin, rayObjDirection);
        board.MoveCoin (event, rayObjOrigin, rayObjDirection, dx, dy, vector2fFactoryUI);
        vector3fFactoryUI.Release (2);
    }
    
    /**
     * Passes the raw screen point and whether the release counted as a tap; no ray is built.
     */
    void DropCoin (boolean isTap, float x, float y)
    {
        board.DropCoin (isTap, x, y);
    }

    /**
     * The handler is stored in a static field shared by all boards, so it stays set when the board
     * is replaced.
     */
    public void setAlertHandler (Handler handler)
    {
        GameBoard.alertHandler = handler;
    }

    /**
     * Always asks for a redraw.
     */
    public boolean ShouldRedraw ()
    {
        return true;
    }

    /**
     * Thread-safe enqueue; the command runs at the start of the next onDrawFrame.
     */
    public void AddUserCommand (UserCommandType cmd)
    {
        synchronized (listCommands)
        {
            listCommands.add(new UserCommand(cmd));
        }
    }
    
    /**
     * Variant that carries a parameter, such as the MotionEvent that HandleTouchEvent expects.
     */
    public void AddUserCommand (UserCommandType cmd, Object param)
    {
        synchronized (listCommands)
        {
            listCommands.add(new UserCommand(cmd, param));
        }
    }

    /**
     * Updates the context used by later onSurfaceCreated calls, and the current board's context
     * field.
     */
    public void SetContext (Context context)
    {
        mContext = context;
        if (board != null)
        	board.context = context;
    }
}
