package com.norvero.Carrom3DFull;
import com.norvero.Carrom3DFull.GameServer.GameServerClient;
import com.norvero.Carrom3DFull.Settings.Settings;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public abstract class GameBoard {

	enum GameState {
		eInitializeBoard,				// 초기화
		eAssignNextPlayer,
		eArrangeForOpeningShot,			// 초기배치
		ePositionStriker,				// 스트라이커 지점선정
		eShootStriker, 					// 공 치기
		eBeginStroke,
		eStrokeStarted,
		eStrokeFinished,
		eContinueBoard,
		eBoardOver, 					// 한 보드가 완성된경우
		eNextBoard, 					// Next Board 시작을 준비중
		eGameOver,
		eNextGame, 						// Next Game 시작을 준비중
		eReplayMode,
		ePositionCoin,
		eMarshalCoin,
		eAwaitingUserInput,				// 유저의 반응을 기다리는 상태
		eUpdateScores,
		eNetworkPlayerActive,
		eAutoPlayQuery,	
		eAutoPlayDisplayPoints,
		eAutoPlayBegin, 
		eAutoPlayDoneComputing,
		eAutoPlayDoneMarshaling,
		eAutoPlayAnimateStroke,
		eAutoPlayFailed, 
		eBoardOverResumed
	}

	protected static GameServerClient gsvrClient = null;

	public static boolean networkPlay = true;

	protected GL10 gl = null;

	public GameState State = GameState.eInitializeBoard;

	protected VBOInfo[] vboInfoArr = new VBOInfo[4];

	public int MAXCOINS = 0, nCoinsPocketed;

	public Coin[] aCoins = new Coin[24];

	public Vector2f autoPlayPoints[] = new Vector2f[10];
	public int autoPlayPointCount = 0;
	public boolean autoPlayerBlindStroke = false;

	public boolean slowMotion = false;

	public int  nStrokeCollCoin = -1;

	public float initOpeningShotAngle;

	public int nPickedCoin;	

	public float tc;
	float coinGap;

	protected float tc0;

	protected int o1, o2, firstCollIdx, wallCollBits;

	protected int trajFrames,maxTrajFrames;
	protected FloatBuffer trajPts1, trajPts2;
	protected Vector2f trajStartPos;

	protected Vector2fFactory vector2fFactory;

	boolean birdsEyeView;
	float birdsEyeViewRot;
	public Carrom3DRenderer renderer;

	public boolean useSphericalCoins;

	void QueryAutoPlay() {
		autoPlayPointCount = 0;
		// A second query while the points are shown switches them off.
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
			// Network play always runs at normal speed, with tc at 1.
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
			// Adds the rotation made while in bird's-eye view, so the camera turns back to the
			// angle saved on entry.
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
			// Each segment between two points becomes a quad 5 units wide (2·sc) made of 4
			// vertices and 6 indices. Ten points give 9 segments, 36 vertices and 54 indices, and
			// the mesh buffers need room for that.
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
			// Gives back the two vectors fetched above.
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
		// Copies the coin setting first, so that in network play Settings still matches the coins
		// in use.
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
		// Inner ring at 2r: indices 2-4 sit at 0°, 120° and 240°, and indices 11-13 sit 60°
		// further on.
		for (int i=0; i<3; i++) {
			aCoins[i+2].SetPos(xc-t*Utils.cosf(angleoffset+a2), yc+t*(Utils.sinf(angleoffset+a2)));
			aCoins[i+2+n].SetPos(xc-t*Utils.cosf(angleoffset+a2+a/2.0f), yc+t*(Utils.sinf(angleoffset+a2+a/2.0f)));
			a2 += a;
		}

		a = a / 2.0f;
		t = t * 2;
		// Outer offset ring radius, 2r·sin60°/sin30° = 2r·√3, about 3.46r.
		float t1 = 2*r*Utils.sinf(a) / Utils.sinf(a / 2.0f);
		a2 = 0;
		// Outer ring: indices 5-10 at 4r every 60°, and indices 14-19 at t1 offset by 30°.
		for (int i=0; i<6; i++) {
			aCoins[i+5].SetPos(xc-t*Utils.cosf(angleoffset+a2), yc+t*(Utils.sinf(angleoffset+a2)));
			aCoins[i+5+n].SetPos(xc-t1*Utils.cosf(angleoffset+a2+a/2.0f), yc+t1*(Utils.sinf(angleoffset+a2+a/2.0f)));		
			a2 += a;
		}

		// Index 0 is not placed above and is not reset here.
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
					// The prediction always runs with tc at 1.0, and the caller's value is put
					// back afterwards.
					float oldtc = tc;
					tc = 1.0f;
					CalculateTrajectory(a);
					tc = oldtc;
					wallCollBits = 0;
					firstCollIdx = -1;
					Coin coin = aCoins[a];
					Coin coin1 = aCoins[a];
					boolean flag = aCoins[a].impact = false;
					coin1.isSlipping = flag;		//wall and coin collision state reset
					coin.isMoving = flag;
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

			// Each frame's time tframe is used up in steps that end at the earliest collision
			// found, so a collision is resolved at its exact time.
			while ((tframe>0.0f) && (aCoins[a].eActive == Coin.Status.Active)) {
				o1 = o2 = -1;
				tc0 = tframe;

				// There could be multiple coins that we were in contact with. When we resolve collisions we need to be careful
				// not to erroneously detect an active collision with an inactive contacting object. In such case we would apply
				// forces twice, thereby effectively losing the contacting force. So make sure that the collision currently being
				// checked does not match against the previous collision (which caused a contact)
				if (coinCoinColls == 0) {
					for (int b = 0; b < MAXCOINS; b++) {
						if ((b != a) && ((aCoins[b].eActive == Coin.Status.Active) || (aCoins[a].eActive == Coin.Status.ActiveInWell))) {
							if ( (ignoreA != a) || (ignoreB != b) ) {
								aCoins[a].vel.sub(aCoins[b].vel, u);	// relative velocity
								udotu = u.Dot(u);
								// Equal velocities never meet, and skipping them also keeps the
								// 1/udotu below from dividing by zero.
								if (udotu == 0) {
									continue;
								}

								aCoins[a].pos.sub(aCoins[b].pos, d);		// relative position
								ddotu = d.Dot(u);
								if (ddotu > 0.0f) {
									continue;		// coins are moving apart
								}

								ddotd = d.Dot(d);
								// Solves |d + u·t|² = getDee2(a) for the contact time t. With the
								// halved linear term the roots are (-ddotu ± sqrt(ddotu² - (ddotd
								// - dee2)·udotu)) / udotu; a negative discriminant means the coins
								// pass without touching.
								rootterm = ddotu*ddotu-(ddotd-getDee2(a))*udotu;
								if (rootterm < 0.0f) {
									continue;
								}

								rootterm = Utils.sqrtf(rootterm);
								onebyudotu = 1.0f/udotu;
								t1 = (-ddotu-rootterm)*onebyudotu;
								t2 = (-ddotu+rootterm)*onebyudotu;

								// Casting to int cuts toward zero, so 0.12345 becomes 0.123 and
								// -0.0009 becomes 0.0, which then passes the t >= 0 test below.
								t1 = ((int)(t1*1000.0f))*0.001f;		// 소수점 셋째자리까지 자른다.
								t2 = ((int)(t2*1000.0f))*0.001f;

								if ((t1>=0.0f) && (t1<tc0)) {
									// The earlier root is the moment of first contact; the later
									// one is when the coins would separate again.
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

				// The prediction stops after maxTrajFrames points or on the second wall hit.
				if ((frm>=maxTrajFrames) || (coinWallColls>=2)) {
					break trajLoop;
				}
				if ((firstCollIdx==-1) && (o2>=1) && (o2<MAXCOINS)) {
					firstCollIdx = o2;
				}
				if ((tc0<tframe) && (o1>=0)) {

					// An o2 at or past MAXCOINS is handled as a wall hit in the else branch.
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
								// Long gives a 400 unit guideline and Short gives 30; getCollVec
								// turns Long into Short in network play.
								max = 20.0f*20;
		  					} else {
								max = 30.0f;
							}
							// scale the hit coin's direction of motion to the guideline length
							x1 = coll.x*o2cx-coll.y*o2cy;
							y1 = coll.x*o2cy+coll.y*o2cx;
							l1 = Utils.sqrtf(x1*x1+y1*y1);		//impact velocity의 크기를 구한다.
							if (l1 > 0.0f) {
								// Scales the struck coin's velocity to length max, e.g. (3,4) with
								// max 30 becomes (18,24).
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
							// The top bit marks a wall hit before any coin was touched; later hits
							// set bit o1 instead.
							wallCollBits |= 0x80000000;				
						} else {
							wallCollBits |= 1 << o1;
						}
						ResolveCoinWallCollision();
						coinWallColls++;
						// A wall hit after a coin hit ends the prediction.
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
		// The first stored point is the start position, so the picked coin is put back and left at
		// rest. The prediction moves no coin.
		aCoins[a].pos.x = trajPts1.get(0);
		aCoins[a].pos.y = trajPts1.get(2);
		// Rewinds both buffers so GL reads them from the first point.
		trajPts1.position(0);
		trajPts2.position(0);
		aCoins[a].vel.Clear();
		aCoins[a].angVel.clear();
		aCoins[a].eActive = Coin.Status.Active;
		vector2fFactory.Release(3);
	}
}
