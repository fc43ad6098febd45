package com.norvero.Carrom3DFull;

import android.view.KeyEvent;
import android.view.MotionEvent;
import com.norvero.Carrom3DFull.GameServer.GameServerClient;
import com.norvero.Carrom3DFull.Settings.Settings;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

//**************************************************************************************
public abstract class GameBoard {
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
		eBoardOverResumed;
		
	}
	public GameState State = GameState.eInitializeBoard;
	
	enum DPADState {
		eUnknown,
		ePositionStriker,
		ePositionCoin,
		eShootStriker,
		eBeginStroke
	}
	public DPADState dpadState = DPADState.eUnknown;
	
	public Player[] arrPlayers = new Player[6];
	protected int nCurPlayer=-1;
	
	protected boolean boardExited = false;	
	
	public Coin[] aCoins=new Coin[24];

	// for auto play
	public int autoPlayPointCount = 0;
	public Vector2f strokePt=new Vector2f(-1,-1);
	public boolean bStroke=false;		
	public float initOpeningShotAngle;
	public int nPickedCoin;
	
	//Defining GUI parts
	enum DisplayMode {SHOOTONLY, NORMAL, CUESPIN, CUETILT, NONE};
	DisplayMode displayMode;
	
	boolean birdsEyeView;
	boolean isZooming;
	
	boolean onlineIconDisplayed;
	
	public Carrom3DRenderer renderer;
	
	protected float fCueTilt;
	
	float cueTipOffset;
	boolean ballRepositioned;
	float maxCueTipOffset;
	protected static GameServerClient gsvrClient = null;
	public static boolean networkPlay = true;
	
	int cueTipAB;	//Cue tip offset in A and B
	
	HUDObject chatIcon;
	HUDObject onlineIconBtn;
	HUDObject aimingBar;
	HUDObject zoomInBtn;
	HUDObject zoomInBtnSel;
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
	
	HUDObject touchedHUD;
	HUDObject highlightedHUD;
	
	boolean isHUDHighlighted;
	
	boolean displayShowMotionButton;
	
	HUDObject[] hudArray;
	
	FloatBuffer vertsHUDBuf;
    FloatBuffer texCoordsHUDBuf;
    ShortBuffer facesHUDBuf;
	
	class HUDObject {
		public float width;
		public float height;
		public float xpos;
		public float ypos;
		
		public float[] verts = new float[8];
		public float[] texCoords = new float[8];
		
		// Sets the screen position starting from bottom
		public void SetPosBottomUp(float xpos, float ypos, float width, float height) {
			this.xpos = xpos;
			this.ypos = ypos;
			this.width = width;
			this.height = height;
			
			verts[0] = this.xpos;
			verts[1] = this.ypos;
			
			verts[2] = this.xpos + width;
			verts[3] = this.ypos;
			
			verts[4] = this.xpos;
			verts[5] = this.ypos + height;
			
			verts[6] = this.xpos + width;
			verts[7] = this.ypos + height;
		}
		// texture coords to be top down
		
		public void SetTexCoordsTopDown(float xpos, float ypos, float texWidth, float texHeight) {
			// The v values are flipped so the top of the texture region lands on the top vertices.
			texCoords[0] = xpos; 
			texCoords[1] = ypos + texHeight;
			
			texCoords[2] = xpos + texWidth;
			texCoords[3] = ypos + texHeight;
			
			texCoords[4] = xpos;
			texCoords[5] = ypos;
			
			texCoords[6] = xpos + texWidth;
			texCoords[7] = ypos;
		}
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
			// A shot starts only once a stroke is set up. Otherwise the key is left unhandled.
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
					
					// Each press of DPAD_CENTER moves one step through the cycle: pick the
					// striker, confirm its position (only if Active), then begin the stroke.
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
					// Key-up is reported as handled so it is not passed on, but it triggers
					// nothing.
					keyHandled = true;
				}
				break;
			case	KeyEvent.KEYCODE_BACK:			//Exit game
				if(event.getAction() != KeyEvent.ACTION_DOWN) {
					keyHandled = true;
				} else {
					// When the back key is not consumed, returning false lets the event go on
					// after the board has been marked exited.
					if(!HandleBackKey()) {
						boardExited = true;
						keyHandled = false;	// since we have returned to lobby...
					}
				}
				break;
			case	KeyEvent.KEYCODE_DPAD_UP:			//move up
			case	KeyEvent.KEYCODE_DPAD_DOWN:			//move down	
				
				if(displayMode == DisplayMode.CUETILT) {
					// The step grows with key repeat: 2 on the first press, 10 at repeat count 4.
					// The tilt is then held within 0..80.
					float ggg = 2f * (event.getRepeatCount() + 1);

					float newTilt = fCueTilt + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? ggg : -ggg);
					newTilt = Math.max(0, Math.min(80, newTilt));
					setCueTiltF(newTilt, true); 
					
					renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
				} else if(displayMode == DisplayMode.CUESPIN) {
					int ggg = 8 * (event.getRepeatCount() + 1);

					// cueTipAB packs A in its high byte and B in its low byte. From 0x8080 (A=128,
					// B=128), one UP press gives B = 136. Both values stay within 26..230.
					int newB = (cueTipAB & 0xff) + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? ggg : -ggg);
					newB = Math.max(26, Math.min(230, newB));
					setCueTipImpactOffset(cueTipAB >> 8, newB, false); 
					renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
					
				} else if(dpadState == DPADState.eShootStriker) {
					
					// UP shortens the offset and DOWN lengthens it, by 5 per repeat step, within
					// 0..maxCueTipOffset.
					float ggg = 5 * (event.getRepeatCount() + 1); 
					if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						ggg = -ggg;
					}
					
					bStroke = true;
					
					if(ggg < 0 && (cueTipOffset + ggg) < 0) {
						cueTipOffset = 0;
					} else if(ggg > 0 && (cueTipOffset + ggg) > maxCueTipOffset) {
						cueTipOffset = maxCueTipOffset;
					} else {
						cueTipOffset += ggg;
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
					int ggg = 8 * (event.getRepeatCount() + 1);
					//Increase or decrease A for RIGHT and LEFT arrow keys
					int newA = (cueTipAB >> 8) + (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? ggg : -ggg);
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
				
				// The server is updated only for left/right changes that were handled. The stroke
				// is sent as a vector relative to the striker position.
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
				// Shoot keys act only on key-down while aiming. The spin/tilt display command is
				// queued in every case.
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
		 
		 // v points from Pt2 toward Pt1, so a positive rawX moves toward Pt1 and a negative one
		 // toward Pt2. nCurPlayer must already be assigned, since its initial -1 would throw here.
		 Vector2f v=arrPlayers[nCurPlayer].StrikerPt1.sub(arrPlayers[nCurPlayer].StrikerPt2);
		 v.Normalize();
		 float xabs = Math.abs(rawX);
		 // The speed grows with the square of the input and keeps its sign, with a higher gain
		 // past 0.5: rawX 0.4 gives 0.4*0.4*15 = 2.4, and rawX -1 gives -1*1*25 = -25.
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
		 // A position that fails validation is kept but marked RePosition, and DPAD_CENTER will
		 // not move on to shooting until it is Active again.
		 aCoins[pickedCoin].eActive = IsStrikerPosValid()?Coin.Status.Active:Coin.Status.RePosition;
		 
		 return true;
	}
	
	/**
	 * This is a two-phase test. A press picks the first HUD hit and remembers it, and a release
	 * acts only if it is still inside that same HUD. A release with nothing pressed returns false.
	 * A release outside the HUD returns true without acting, so the touch is still consumed.
	 */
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
				 Settings.eOnlineChat == Settings.OnlineChat.Private)) {
			showChatIcon = true;
		}
		
		int k=0;

		// The order sets hit priority, because the first match wins. hudArray must hold at least
		// 10 entries for when every optional HUD is shown.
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
						// The highlight extends 28 units per side, scaled. At scale 1, a 32-wide
						// button gets an 88-wide highlight.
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
		// While dragging, the highlight stays on only while the touch is over the HUD that was
		// pressed. The aiming bar is never highlighted.
		if(touchedHUD != null && touchedHUD != aimingBar) {
			if(HUDHitTest(touchedHUD, x, y)) {
				isHUDHighlighted = true;
			}
		}
	}
	
	boolean HUDHitTest(HUDObject hud, float x, float y) {
		// HUD positions count up from the bottom while touch y counts down from the top, so y is
		// flipped with clientHeight. With clientHeight 480, ypos 0 and height 32, a hit needs 448
		// < y < 480. The edges themselves never hit.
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
			// Slots are 37 apart, which is a 32-wide button plus a 5-unit gap, all scaled. At sc
			// 1.5 the buttons are 48 wide and 55.5 apart.
			brightnessBtn.SetPosBottomUp(37*sc, 0, defBtnScale, defBtnScale);
			birdsEyeViewBtn.SetPosBottomUp(74*sc, 0, defBtnScale, defBtnScale);
			birdsEyeViewBtnSel.SetPosBottomUp(74*sc, 0, defBtnScale, defBtnScale);
		} else {
			brightnessBtn.SetPosBottomUp(0, 0, defBtnScale, defBtnScale);
			birdsEyeViewBtn.SetPosBottomUp(37*sc, 0, defBtnScale, defBtnScale);
			birdsEyeViewBtnSel.SetPosBottomUp(37*sc, 0, defBtnScale, defBtnScale);
		}
		
		// The shoot button sits at the bottom-right corner. Spin and then tilt are placed to its
		// left, so shootBtn must be positioned first.
		shootBtn.SetPosBottomUp(renderer.clientWidth - 40*sc, 0, 40*sc, 60*sc);

		cueSpinBtn.SetPosBottomUp(shootBtn.xpos - defBtnScale-5*sc, 0, defBtnScale, defBtnScale);
		cueSpinBtnSel.SetPosBottomUp(shootBtn.xpos - defBtnScale-5*sc, 0, defBtnScale, defBtnScale);
		
		cueTiltBtn.SetPosBottomUp(cueSpinBtn.xpos - defBtnScale-5*sc, 0, defBtnScale, defBtnScale);
		cueTiltBtnSel.SetPosBottomUp(cueSpinBtn.xpos - defBtnScale-5*sc, 0, defBtnScale, defBtnScale);
		
		onlineIconBtn.SetPosBottomUp(0, 48*sc, defBtnScale, defBtnScale);

		// The aiming bar is centred horizontally. In portrait it is raised by 64 to clear the
		// bottom row.
		aimingBar.SetPosBottomUp((renderer.clientWidth - 128*sc)/2, renderer.clientWidth>renderer.clientHeight?0:64*sc, 128*sc, 32*sc);

		slowMotionBtn.SetPosBottomUp(renderer.clientWidth - defBtnScale, renderer.clientHeight - defBtnScale, defBtnScale, defBtnScale);
		slowMotionBtnSel.SetPosBottomUp(renderer.clientWidth - defBtnScale, renderer.clientHeight - defBtnScale, defBtnScale, defBtnScale);
		
		zoomInBtn.SetTexCoordsTopDown(0.00f, 0.125f, 0.25f, 0.125f);
		zoomInBtnSel.SetTexCoordsTopDown(0.25f, 0.125f, 0.25f, 0.125f);
		menuBtn.SetTexCoordsTopDown(0.25f, 0.50f, 0.3125f, 0.125f);
		brightnessBtn.SetTexCoordsTopDown(0.50f, 0.75f, 0.25f, 0.125f);
		birdsEyeViewBtn.SetTexCoordsTopDown(0.00f, 0.625f, 0.25f, 0.125f);
		birdsEyeViewBtnSel.SetTexCoordsTopDown(0.25f, 0.625f, 0.25f, 0.125f);
		// These coordinates are counts out of 256, given as fractions of the texture.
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
		
		// This holds 80 vertices of 2 floats at 4 bytes each, which is 640 bytes. Native byte
		// order is required for direct buffers handed to OpenGL.
		ByteBuffer b = ByteBuffer.allocateDirect(4*2*80);
		b.order(ByteOrder.nativeOrder());
		vertsHUDBuf = b.asFloatBuffer();

		b = ByteBuffer.allocateDirect(4*2*80);
		b.order(ByteOrder.nativeOrder());
		texCoordsHUDBuf = b.asFloatBuffer();

		// This holds 160 shorts for the face indices.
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
}
