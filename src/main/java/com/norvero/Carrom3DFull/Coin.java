/*
 * Base class for the game pieces. Each piece holds its 2D board position, velocity, friction
 * vector and rotation matrices, and all pieces share materials and meshes that are built once when
 * the class loads, at four detail levels. Subclasses choose the mesh, VBO record, radius and
 * friction, while other code writes pos, vel and the rotation matrices that Render reads each
 * frame. Render also moves the sinking animation forward by lowering curBaseY on every call, so
 * the drop speed depends on how often it is called. Both rotation arrays must be kept in step,
 * because Render uses whichever one Mesh.useFixedPointMeshes selects.
 */
package com.norvero.Carrom3DFull;

import android.opengl.Matrix;
import android.os.SystemClock;

import com.norvero.Carrom3DFull.Settings.Settings;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class Coin {

	/**
	 * Also sizes coinTexIDs, so this is the most texture names that table can hold.
	 */
	static final int MAX_COIN_COUNT = 24;
	
	// Coin can have one of these states
	public enum Status
	{
		ActiveInWell,	// Coin is active on the board at the top of the well
		Active,			// Coin is active on the board
		InPocket,		// Coin is in a pocket of the board
		Inactive,		// Coin is not in play
		RePosition,		// Coin was just re-positioned
		PlaceOnBoard,	// Coin is being placed on the board
		PlaceOnBoardValidated,	// Coin is being placed on the board - position validated
		Hidden,			// Coin is hidden
		PositionConflict // Coin position is in conflict with another coin
	};

	// Coin can have one of these types
	public enum Type
	{
		Unknown,
		Black,
		White,
		Queen,
		Striker,
		CrokBlack,
		CrokWhite,
		PoolCue,
		Pool1,
		Pool2,
		Pool3,
		Pool4,
		Pool5,
		Pool6,
		Pool7,
		Pool8,
		Pool9,
		Pool10,
		Pool11,
		Pool12,
		Pool13,
		Pool14,
		Pool15,
		SnookerBall,
	};

	static MaterialProperties blackCoin = new MaterialProperties(
			new float[] { 0.15f, 0.13f, 0.10f, 1.0f },
			new float[] { 0.3f, 0.28f, 0.25f, 1.0f },
			new float[] { 0.3f, 0.28f, 0.25f, 1.0f },
			2.0f
	);

	static MaterialProperties whiteCoin = new MaterialProperties(
			new float[] { 0.50f, 0.45f, 0.30f, 1.0f },
			new float[] { 0.80f, 0.60f, 0.40f, 1.0f },
			new float[] { 0.80f, 0.60f, 0.40f, 1.0f },
			8.0f
	);

	static MaterialProperties redCoin = new MaterialProperties(
			new float[] { 0.2f, 0.0f, 0.1f, 1.0f },
			new float[] { 0.8f, 0.2f, 0.3f, 1.0f },
			new float[] { 0.8f, 0.2f, 0.3f, 1.0f },
			8.0f
	);

	static MaterialProperties sphericalCoin = new MaterialProperties(
			new float[] { 0.4f, 0.4f, 0.4f, 1.0f },
			new float[] { 0.65f, 0.65f, 0.65f, 1.0f },
			new float[] { 0.8f, 0.8f, 0.8f, 1.0f },
			8.0f
	);
	
	static MaterialProperties cylindricalCoin = new MaterialProperties(
			new float[] { 0.4f, 0.4f, 0.4f, 1.0f },
	        new float[] { 0.6f, 0.6f, 0.6f, 1.0f },
	        new float[] { 1.0f, 1.0f, 1.0f, 1.0f },
	        8.0f
	);

	
	static MaterialProperties crokBlackCoin = new MaterialProperties(
			new float[] { 0.15f, 0.13f, 0.10f, 1.0f },
			new float[] { 0.3f, 0.28f, 0.25f, 1.0f },
			new float[] { 0.3f, 0.28f, 0.25f, 1.0f },
			2.0f
	);

	static MaterialProperties crokWhiteCoin = new MaterialProperties(
			new float[] { 0.40f, 0.35f, 0.15f, 1.0f },
			new float[] { 0.80f, 0.70f, 0.40f, 1.0f },
			new float[] { 0.80f, 0.70f, 0.40f, 1.0f },
			8.0f
	);
	
	/**
	 * These meshes are built once when the class loads and shared by every Coin instance. The
	 * Low/Med/High/VeryHigh sets differ in the first CreateCylinderMesh argument, and at each
	 * level strikers get a larger value than coins.
	 */
	static Mesh coinShadowQuadMesh = CoinShadowQuadGeometry.CreateMesh();

	static Mesh sphereMeshLow = SphereLow32Geometry.CreateMesh();
	static Mesh sphereMeshMed = SphereLow80Geometry.CreateMesh();
	static Mesh sphereMeshHigh = SphereHigh180Geometry.CreateMesh();
	static Mesh sphereMeshVeryHigh = SphereHigh320Geometry.CreateMesh();
	
	static Mesh coinCylinderMeshLow = Cylinder.CreateCylinderMesh(
			8,
			new float[] { 0.0f, 0.0f, 0.5f, 0.5f },
			new float[] { 0.46875f, 0.46875f, 15.0f/960.0f, 15.0f/960.0f }
	);

	static Mesh crokCoinCylinderMeshLow = Cylinder.CreateCylinderMesh(
			8,
			new float[] { 0.5f, 0.0f, 0.5f, 0.5f },
			new float[] { 0.96875f, 0.46875f, 15.0f/960.0f, 15.0f/960.0f }
	);
	
	static Mesh strikerCylinderMeshLow = Cylinder.CreateCylinderMesh(
			10,
			new float[] { 0.0f, 0.5f, 0.5f, 0.5f },
			new float[] { 0.46875f, 0.96875f, 15.0f/960.0f, 15.0f/960.0f }
	);

	static Mesh coinCylinderMeshMed = Cylinder.CreateCylinderMesh(
			10,
			new float[] { 0.0f, 0.0f, 0.5f, 0.5f },
			new float[] { 0.46875f, 0.46875f, 15.0f/960.0f, 15.0f/960.0f }
	);

	static Mesh crokCoinCylinderMeshMed = Cylinder.CreateCylinderMesh(
			10,
			new float[] { 0.5f, 0.0f, 0.5f, 0.5f },
			new float[] { 0.96875f, 0.46875f, 15.0f/960.0f, 15.0f/960.0f }
	);
	
	static Mesh strikerCylinderMeshMed = Cylinder.CreateCylinderMesh(
			14,
			new float[] { 0.0f, 0.5f, 0.5f, 0.5f },
			new float[] { 0.46875f, 0.96875f, 15.0f/960.0f, 15.0f/960.0f }
	);

	static Mesh coinCylinderMeshHigh = Cylinder.CreateCylinderMesh(
			16,
			new float[] { 0.0f, 0.0f, 0.5f, 0.5f },
			new float[] { 0.46875f, 0.46875f, 15.0f/960.0f, 15.0f/960.0f }
	);

	static Mesh crokCoinCylinderMeshHigh = Cylinder.CreateCylinderMesh(
			16,
			new float[] { 0.5f, 0.0f, 0.5f, 0.5f },
			new float[] { 0.96875f, 0.46875f, 15.0f/960.0f, 15.0f/960.0f }
	);
	
	static Mesh strikerCylinderMeshHigh = Cylinder.CreateCylinderMesh(
			20,
			new float[] { 0.0f, 0.5f, 0.5f, 0.5f },
			new float[] { 0.46875f, 0.96875f, 15.0f/960.0f, 15.0f/960.0f }
	);

	static Mesh coinCylinderMeshVeryHigh = Cylinder.CreateCylinderMesh(
			20,
			new float[] { 0.0f, 0.0f, 0.5f, 0.5f },
			new float[] { 0.46875f, 0.46875f, 15.0f/960.0f, 15.0f/960.0f }
	);

	static Mesh crokCoinCylinderMeshVeryHigh = Cylinder.CreateCylinderMesh(
			20,
			new float[] { 0.5f, 0.0f, 0.5f, 0.5f },
			new float[] { 0.96875f, 0.46875f, 15.0f/960.0f, 15.0f/960.0f }
	);
	
	static Mesh strikerCylinderMeshVeryHigh = Cylinder.CreateCylinderMesh(
			28,
			new float[] { 0.0f, 0.5f, 0.5f, 0.5f },
			new float[] { 0.46875f, 0.96875f, 15.0f/960.0f, 15.0f/960.0f }
	);
	/**
	 * Runs after the mesh initializers above, because Java runs static initializers in text order.
	 * Strikers end up wider and flatter than coins: 6.4 wide by 2.54 high against 5.4 by 3.0.
	 */
	static
	{
		coinCylinderMeshLow.ScaleMesh(5.4f, 3.0f, 5.4f);
		crokCoinCylinderMeshLow.ScaleMesh(5.4f, 3.0f, 5.4f);
		strikerCylinderMeshLow.ScaleMesh(6.4f, 2.54f, 6.4f);
		
		coinCylinderMeshMed.ScaleMesh(5.4f, 3.0f, 5.4f);
		crokCoinCylinderMeshMed.ScaleMesh(5.4f, 3.0f, 5.4f);
		strikerCylinderMeshMed.ScaleMesh(6.4f, 2.54f, 6.4f);
		
		coinCylinderMeshHigh.ScaleMesh(5.4f, 3.0f, 5.4f);
		crokCoinCylinderMeshHigh.ScaleMesh(5.4f, 3.0f, 5.4f);
		strikerCylinderMeshHigh.ScaleMesh(6.4f, 2.54f, 6.4f);
		
		coinCylinderMeshVeryHigh.ScaleMesh(5.4f, 3.0f, 5.4f);
		crokCoinCylinderMeshVeryHigh.ScaleMesh(5.4f, 3.0f, 5.4f);
		strikerCylinderMeshVeryHigh.ScaleMesh(6.4f, 2.54f, 6.4f);
	}
	
	/**
	 * Shared table of up to MAX_COIN_COUNT texture names, paired with coinTexCount.
	 */
	static int[] coinTexIDs = new int[MAX_COIN_COUNT];
	static int coinTexCount = 0;

	// Coin variables
	public Vector2f pos = new Vector2f();
	/**
	 * Render maps pos.x to GL x and pos.y to GL z, and takes the height from curBaseY plus
	 * verticalOffset instead.
	 */
	public Vector2f vel = new Vector2f();
	public Vector2f fric = new Vector2f();
	public float tframeRemain = -1.0f;
	public boolean isMoving = false;
	
	// Coin rotation matrix
	public float[] curRotMatrix = new float[16];
	// Coin rotation matrix in FixedPoint
	public int[] curRotMatrixX = new int[16];
	// Coin angular velocity
	public Vector3f angVel = new Vector3f();
	// Coin contact velocity
	public Vector3f lastContactVel = new Vector3f();


	// Coin rotation variables
	public boolean isSlipping = false;

	// Coin collision variables
	public boolean impact = false;
	
	// Coin state variables
	public Status eActive = Status.Inactive;
	public Type type = Type.Unknown;

	// Coin properties
	public MaterialProperties pMatProp = null;
	public float[] meshColor = null;
	/**
	 * Starts at 0, but Reset sets it to -1, so check it before using it as an index.
	 */
	public int textureIdx = 0;	// Texture index into coinTexIDs[]
	
	// Coin shadow offset
	public float shadowOffset;

	// Coin vertical offset used for rendering
	public float verticalOffset;

	// Coin base Y positions on the board, in a pocket and in the well
	public float boardBaseY = 4.0f;
	/**
	 * Render moves curBaseY from boardBaseY down toward wellBaseY or pocketBaseY while a coin
	 * sinks.
	 */
	public float pocketBaseY = -8.0f;
	public float wellBaseY = -1.5f;
	/**
	 * Field initializers run in order, so boardBaseY already holds 4.0 here.
	 */
	public float curBaseY = boardBaseY;
	public long lastTick = 0;

	// Coin center offset
	public float centerOffset;
	
	/**
	 * Starts with an identity rotation in both the float copy and the fixed-point copy, since
	 * Render multiplies by one of them depending on Mesh.useFixedPointMeshes.
	 */
	protected Coin()
	{
		Matrix.setIdentityM(curRotMatrix, 0);
		FixedPointUtils.toFixed(curRotMatrix, curRotMatrixX, 0, 16);
		curBaseY = boardBaseY;
	}
	
	/**
	 * Copies position, motion, height, rotation and appearance. The angVel, lastContactVel,
	 * isSlipping, impact, offset and lastTick fields keep their own values.
	 */
	public void CopyOf(Coin source)
	{
		pos.CopyOf(source.pos);
		vel.CopyOf(source.vel);
		isMoving = source.isMoving;
		tframeRemain = source.tframeRemain;
		fric = source.fric;
		curBaseY = source.curBaseY;
		
		for (int i=0; i<16; i++)
		{
			curRotMatrix[i] = source.curRotMatrix[i];
			curRotMatrixX[i] = source.curRotMatrixX[i];
		}
		
		eActive = source.eActive;
		type = source.type;
		pMatProp = source.pMatProp;
		meshColor = source.meshColor;
		textureIdx = source.textureIdx;
	}

	/**
	 * Only issues glDrawElements, so the caller must already have set the vertex arrays and, when
	 * VBOs are used, bound the buffers. Each call is also one step of the height animation for the
	 * current state.
	 */
	public void Render(GL10 gl, boolean renderShadow, boolean enableRotation)
	{
		boolean visible = true;
		// States with no case below (Inactive, PositionConflict, ActiveInWell) keep this value, so
		// this setting hides them.
		if (Settings.hideOffBoardGamePieces)
			visible = false;
		
		switch (eActive)
		{
			case ActiveInWell:
				if (curBaseY > wellBaseY)
				{
					// The step grows as the coin sinks. From 4.0 it goes to 3.0, then 0.0, then
					// -9.0, which is clamped to wellBaseY at -1.5.
					curBaseY -= ((boardBaseY - curBaseY)*2 + 1);
					if (curBaseY < wellBaseY)
						curBaseY = wellBaseY;
				}
				break;
				
			case Active:
				visible = true;
				break;
				
			case InPocket:
				visible = true;
				// Same growing drop with no clamp: 4.0, 3.0, 0.0, -9.0, after which the test fails
				// and the height stays put.
				if (curBaseY > pocketBaseY)
					curBaseY -= ((boardBaseY - curBaseY)*2 + 1);	// Drop faster the lower it gets

				break;
				
			case RePosition:
				visible = true;
				curBaseY = boardBaseY;
				break;

			case PlaceOnBoard:
				visible = true;
				curBaseY = boardBaseY;
				// visible was just set to true, so once more than 200 ms have passed since
				// lastTick the coin is skipped for this one frame and the timer restarts, which
				// makes a short flicker about every 200 ms.
				long cur_tick = SystemClock.elapsedRealtime();
				long tick_diff = cur_tick - lastTick;
				if (tick_diff > 200)
				{
					lastTick = cur_tick;
					if (visible)
						visible = false;
					else
						visible = true;
				}
				break;

			case PlaceOnBoardValidated:
				visible = true;
				break;
				
			case Hidden:
				visible = false;
				break;
		}
		
		if (visible)
		{
			gl.glPushMatrix();

			if (Mesh.useFixedPointMeshes)
			{
				// The fixed-point path needs both the translation and curRotMatrixX in fixed
				// format; curRotMatrix is used only on the float path.
				gl.glTranslatex(FixedPointUtils.toFixed(pos.x), FixedPointUtils.toFixed(curBaseY + verticalOffset), FixedPointUtils.toFixed(pos.y));
				if (enableRotation)
					gl.glMultMatrixx(curRotMatrixX, 0);
			}
			else
			{
				gl.glTranslatef(pos.x, curBaseY + verticalOffset, pos.y);
				if (enableRotation)
					gl.glMultMatrixf(curRotMatrix, 0);
			}

			Mesh pMesh = getMesh();
			VBOInfo v = getVBOInfo();
			// The VBO path is taken only when the subclass returns a VBOInfo; v.offF() then goes
			// where the index pointer would, otherwise facesBuf supplies client-side indices.
			if (Settings.useVBOs && v != null)
			{
				GL11 gl11 = (GL11) gl;
				// Three indices per triangle, hence numFaces*3.
				gl11.glDrawElements(GL10.GL_TRIANGLES, pMesh.numFaces*3, GL10.GL_UNSIGNED_SHORT, v.offF());
			}
			else
				gl.glDrawElements(GL10.GL_TRIANGLES, pMesh.numFaces*3, GL10.GL_UNSIGNED_SHORT, pMesh.facesBuf);
			gl.glPopMatrix();
		}
	}

	/**
	 * Draws at the current matrix with no translation, rotation or animation. Unlike the other
	 * Render, it binds the element buffer itself and unbinds both the array and element buffers
	 * afterwards.
	 */
	public void Render(GL10 gl)
	{
		Mesh pMesh = getMesh();
		VBOInfo v = getVBOInfo();
		if (Settings.useVBOs && v != null)
		{
			GL11 gl11 = (GL11) gl;
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, v.VBOs[0]);
			gl11.glDrawElements(GL10.GL_TRIANGLES, pMesh.numFaces*3, GL10.GL_UNSIGNED_SHORT, v.offF());
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		}
		else
			gl.glDrawElements(GL10.GL_TRIANGLES, pMesh.numFaces*3, GL10.GL_UNSIGNED_SHORT, pMesh.facesBuf);
	}

	/**
	 * Clears identity and state but leaves position, velocity and rotation as they are.
	 */
	public void Reset()
	{
		type = Type.Unknown;
		eActive = Status.Inactive;
		textureIdx = -1;
		pMatProp = null;
	}

	public void SetActive(Status eStatus)
	{
		eActive = eStatus;
	}

	public void SetPos(float x, float y)
	{
		pos.x = x; pos.y = y;
	}

	public void SetVel(float x, float y)
	{
		vel.x = x; vel.y = y;
	}

	public void ClearVel()
	{
		// Also clears isMoving, so the coin counts as stopped.
		vel.x = vel.y = 0.0f;
		isMoving = false;
	}

	public void CalcFric()
	{
		// The friction vector points along the velocity with length GetFriction(). It is derived
		// from vel, so recompute it after vel changes.
		fric = vel.UnitVector().mul(GetFriction());
	}

    public abstract Mesh getMesh();
    public abstract VBOInfo getVBOInfo();

    public abstract float GetRadius();
    public abstract float GetFriction();
    public abstract float GetDee2();
}
