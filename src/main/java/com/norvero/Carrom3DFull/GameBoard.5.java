package com.norvero.Carrom3DFull;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norvero.Carrom3DFull.GameSelection.GameSelection;
import com.norvero.Carrom3DFull.GameServer.GameServerClient;
import com.norvero.Carrom3DFull.Settings.Settings;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shared state, save-game loading, HUD overlay drawing and shot clock for a carrom board.
 * Subclasses supply the rules and extra saved data.
 */
abstract public class GameBoard {

  // Saved game file version ID
  protected short fileSaveVer = 1;
  // Opengl context from renderer
  protected GL10                    gl          = null;
  protected Context                 context     = null;
  protected static GameServerClient gsvrClient  = null;
  public static boolean             networkPlay = true;
  public static Handler             alertHandler= null;
  static View ScorePanelRight=null;

  enum DPADState {
    eUnknown, ePositionStriker, ePositionCoin, eShootStriker, eBeginStroke
  };

  /**
   * Saved games store ordinals of this enum, so inserting or reordering constants changes what
   * existing save files mean. The same holds for DPADState, QueenStatus, QUEEN_STATUS and
   * Coin.Status.
   */
  enum GameState {
    eInitializeBoard, eAssignNextPlayer, eArrangeForOpeningShot, ePositionStriker, eShootStriker,
    eBeginStroke, eStrokeStarted, eStrokeFinished, eContinueBoard, eBoardOver, eNextBoard,
    eGameOver, eNextGame, eReplayMode, ePositionCoin, eMarshalCoin, eAwaitingUserInput,
    eUpdateScores, eNetworkPlayerActive, eAutoPlayQuery, eAutoPlayDisplayPoints, eAutoPlayBegin,
    eAutoPlayDoneComputing, eAutoPlayDoneMarshaling, eAutoPlayAnimateStroke, eAutoPlayFailed,
    eBoardOverResumed
  }

  public GameState  State = GameState.eInitializeBoard;
  public DPADState  dpadState = DPADState.eUnknown;

  public Player[] arrPlayers   = new Player[6];
  public Team[]   arrTeams     = new Team[3];
  public int      nNumPlayers  = 0, nNumTeams = 0;
  protected int   nCurPlayer   = -1, nOpeningPlayer = -1, nPrevPlayer;

  // Sometimes we need to know if we are playing with computer or all by ourself
  protected boolean selfPlayer = false;
  // Controls rate of information overlay displays
  long              dwLastOverlayTick = 0;
  protected int[]   textureIDs        = new int[6];

  public static enum QueenStatus {
    QUEEN_ACTIVE, QUEEN_NEEDSCOVER, QUEEN_COVERED, QUEEN_TAKEN
  };

  static enum QUEEN_STATUS {
    NOTPOCKETED, POCKETED, NEEDSCOVER
  }

  // Coins on the board
  public int      MAXCOINS  = 0;
  public Coin[] aCoins    = new Coin[24];

  // Miscellaneous Information
  public int   aPocketedOrder[] = new int[24];
  public int   nCoinsPocketed   = 0;
  public int   aReposCoins[]    = new int[24];
  public int   nReposCnt        = 0,
               nReposIdx        = -1;
  public int   autoPlayPointCount  = 0;
  public boolean slowMotion     = false;

  public int     nStrokeCollCoin      = -1;
  public boolean bStroke              = false;
  public QueenStatus eQueenStatus = QueenStatus.QUEEN_ACTIVE;
  public int     nNumBreakShots       = 3;
  protected int     boardOverType = 0;
  protected boolean teamsSwapped  = false;
  public boolean    bOpeningShot  = false;

  public float  initOpeningShotAngle = 0.0f, angleStartX = 0.0f;
  public int    nPickedCoin      = 0;
  // Shot clock counters
  long shotBeginTick, shotLastTick;
  int              shotWaitMax; // In seconds
  boolean shotTimedOut;
  // For previewing trajectories
  protected int          firstCollIdx, ballInHand;
  // Flags describing collision status
  protected int          wallCollBits;
  // Number of trajectory segments to draw
  protected int          trajFrames;
  // Point arrays and indicators
  protected FloatBuffer  trajPts1, trajPts2;

  protected float        reposIndRot;

  public MarshalInfo[] arrMI;
  public int           nMarshalCnt;
  // State as the process of marshaling is being completed prior to next stroke
  public GameState     exitState;

  // Spherical coin cue display mode
  enum DisplayMode {
    SHOOTONLY, NORMAL, CUESPIN, CUETILT, NONE
  }
  DisplayMode displayMode;
  boolean     birdsEyeView, showBirdsEyeViewBtn, isZooming;

  int         chatBtnW, chatBtnY;
  boolean     onlineIconDisplayed;

  public Carrom3DRenderer renderer;

  static int   LeftBtnsHeight = 0;

  // Heads up display objects
  HUDObject      chatIcon, onlineIconBtn, aimingBar, zoomInBtn, zoomInBtnSel, brightnessBtn, birdsEyeViewBtn, birdsEyeViewBtnSel,
                 cueSpinBtn, cueSpinBtnSel, cueTiltBtn, cueTiltBtnSel, shootBtn, slowMotionBtn, slowMotionBtnSel, highlightedHUD;
  boolean        isHUDHighlighted, displayShowMotionButton;
  float[]        vertsHUD, texCoordsHUD;
  short[]        facesHUD;
  FloatBuffer    vertsHUDBuf, texCoordsHUDBuf;
  ShortBuffer    facesHUDBuf;
  public boolean useSphericalCoins;
  
  public boolean drawCoins, drawBoard, drawBorder;

  protected boolean ResumeGame() {
    boolean bRet = false;

    try {
      // There is one save file per game class and opponent type, e.g. a subclass named X against
      // opponent Y uses "X_Y_last.sav".
      String fname = String.format("%s_%s_last.sav",
            this.getClass().getSimpleName(), GameSelection.opponent.name());

      // Open the file, start extracting information
      FileInputStream fis = context.openFileInput(fname);

      // The file should be pretty small, so read it all in
      byte[] bytes = new byte[12000];
      fis.read(bytes);
      ByteBuffer bb = ByteBuffer.wrap(bytes);

      // Read the various bits
      if (fileSaveVer == bb.getShort()) {
        // Saved values carry no tags and are read strictly in sequence, so adding, removing or
        // reordering any read shifts every value after it. Enums are stored as ordinals, so an
        // out-of-range value throws and the load returns false.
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
        // All 24 slots are read whatever the counts say, and arrMI must hold at least 24 allocated
        // entries.
        for (int i = 0; i < 24; i++) {
          aPocketedOrder[i] = nVal = bb.getInt();
          aReposCoins[i] = nVal = bb.getInt();
          arrMI[i].idx = bb.getInt();
          arrMI[i].posDest.x = bb.getFloat();
          arrMI[i].posDest.y = bb.getFloat();
          nVal = bb.getInt();
          // A negative stored value stands for null.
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

          // The float and int matrices are interleaved element by element, 16 pairs per coin, not
          // stored as two blocks.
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
    
    // The tap area is the half-open square chatBtnW wide at the right edge, starting at chatBtnY.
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

    if( networkPlay && gsvrClient!=null && gsvrClient.virtualBoard!=null && (Settings.eOnlineChat == Settings.OnlineChat.All || Settings.eOnlineChat == Settings.OnlineChat.Private) ) {
      showChatIcon = true;
    }

    // Chatbubble icon
    if( showChatIcon ) {
      float y = (ScorePanelRight!=null?ScorePanelRight.getHeight():0) + 5 * sc;
      // The icon is placed just below the right score panel, with a 5*sc gap. Its height is
      // converted to a bottom-up y, so with sc=2 it is a 64 px square.
      chatIcon.SetPosBottomUp(renderer.clientWidth-chatIcon.width, renderer.clientHeight-y-defBtnScale, defBtnScale, defBtnScale);
      // dwLastOverlayTick restarts after each gap of more than 1000 ms. With unread messages above
      // the flash count, the icon switches to the alternate image for roughly the second half of
      // each cycle.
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
    
    // Example: zoom, brightness and shoot buttons give 24 floats, so 3 quads and 18 indices.
    int nQuads = idxVert>>3;
    
    final int nNumRectPts = 4, nRectCoordSize = 2;

    short[] faces = facesHUD; idxVert = 0;
    for (int i = 0; i < nQuads; i++) {
      int       vi = i * nNumRectPts;

      // Each quad becomes two triangles sharing the vi+1 to vi+2 edge: (vi, vi+1, vi+2) and (vi+2,
      // vi+1, vi+3).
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
    // All HUD quads sample from this one texture.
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
      // index[0] stays 0 from array creation, giving triangles (0,1,2) and (2,1,3) over the single
      // highlighted quad.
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
      gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, 0x0300);

      gl.glDrawElements(GL10.GL_TRIANGLES, nNumHighlightPts, GL10.GL_UNSIGNED_SHORT, facesHUDBuf);
      // Revert back to original texture environment mode
      gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, 0x2100);
    }

    gl.glDisable(GL10.GL_BLEND);

    if( ticks-dwLastOverlayTick>1000 ) dwLastOverlayTick = ticks;
    
    // 40 px at a scale factor of 1, 80 at 2.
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
      // Texturing is turned off so the line draws in its flat color, then back on for later
      // textured draws.
      gl.glDisable(GL10.GL_TEXTURE_2D);
      // trajFrames segments need trajFrames + 1 points.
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

      // Color is reset to white so later textured geometry is not tinted.
      gl.glColor4f(1f, 1f, 1f, 1f);
      gl.glDisable(GL10.GL_LINE_SMOOTH);
    }
  }

  boolean IsPlayingNetworkOpponent() {
    // True only when a virtual board exists and its status is none of Waiting, BoardAbandoned or
    // Unknown.
    return( networkPlay && gsvrClient!=null && gsvrClient.virtualBoard!=null && 
       gsvrClient.virtualBoard.status!=GameServerClient.BoardStatus.Waiting && gsvrClient.virtualBoard.status!=GameServerClient.BoardStatus.BoardAbandoned &&
       gsvrClient.virtualBoard.status!=GameServerClient.BoardStatus.Unknown
      );
  }
  
  void UpdateShotClock(long curTick, boolean update) {
    boolean    notify = false;
    int        val    = -1;
    if( update ) {
      // This runs at most once per second. The first qualifying call starts the clock, because
      // shotBeginTick is 0 until then and after each reset.
      if( curTick-shotLastTick>=1000 ) {
        if( shotBeginTick==0 ) shotBeginTick = curTick;
        shotLastTick = curTick;
        // Update GUI with new seconds left message count
        int elapsedSecs = (int)(curTick-shotBeginTick)/1000;
        // The countdown only shows after 20 seconds. Example: with shotWaitMax 30, the value sent
        // at 25 s is 5. At 30 s it reaches 0, so the striker is shot automatically and -1 is sent.
        if( elapsedSecs>=20 ) {
          notify = true;
          val    = (shotWaitMax-elapsedSecs);
          // Timed out
          if( val<=0 ) {
            val = -1;
            shotTimedOut = true; nPickedCoin = GetStrikerIndex();
            SetState( GameState.eBeginStroke );
            PlaySound( 101, 100 );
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
          // Exceptions from delivery are swallowed, so a send failure never stops the clock
          // update.
          msg.what = 12; msg.arg1 = val;
          msg.setTarget(alertHandler); msg.sendToTarget();
        } catch( Exception ex3 ) {
        }
      }   
    }
  }
}
