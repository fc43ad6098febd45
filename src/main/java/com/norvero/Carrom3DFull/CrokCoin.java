/*
 * Holds one coin kind whose size, friction, mesh and vertex buffer are shared static fields, while
 * each instance keeps only its own material, tint and offsets. InitStatics chooses a sphere or
 * flat cylinder mesh from the mesh-complexity setting and sets radius, friction and the squared
 * contact distance. InitVBOs then builds one buffer from that mesh for every instance, and
 * UninitVBOs releases it.
 */
package com.norvero.Carrom3DFull;

import com.norvero.Carrom3DFull.Settings.Settings;

import javax.microedition.khronos.opengles.GL11;

public class CrokCoin extends Coin
{
	/**
	 * type is CrokBlack or CrokWhite. Flat coins take the colour of their material, which tints the
	 * shared coin texture; spherical coins are white and take their colour from the texture band.
	 */
	public CrokCoin(Type type, boolean bUseSphericalCoins)
	{
		this.type = type;
		this.textureIdx = 0;
		if(bUseSphericalCoins)
		{
			verticalOffset = 5.0f;
			shadowOffset = 5.0f;
			centerOffset = 5.0f;
			this.pMatProp = sphericalCoin;
			this.meshColor = new float[]{1,1,1,1};
		}
		else
		{
			verticalOffset = 0.0f;
			shadowOffset = 3.0f;
			centerOffset = 1.5f;
			this.pMatProp = type == Type.CrokBlack ? crokBlackCoin : crokWhiteCoin;
			// Cloning gives each coin its own tint array, so changing meshColor leaves the shared
			// material's diffuse values untouched.
			this.meshColor = this.pMatProp.diffuse.clone();
		}
	}

	public static Mesh mesh;
	public static VBOInfo vboInfo = null;

	/**
	 * These instance getters read the statics, so existing coins pick up new values whenever
	 * InitStatics runs again.
	 */
	public float GetRadius() { return radius; }
	public float GetDee2() { return dee2; }
	public float GetFriction() { return friction; }

	public static float radius = 5.4f;        // Coin Radius
	/**
	 * Squared distance between the centres of two touching discs, (2r)².
	 */
	public static float dee2 = (radius * radius * 4);
	public static float friction = 0.12f;

	/**
	 * Like CarromCoin.InitStatics: bUseDefaults (network play) takes the default friction instead
	 * of the user's. Run this before InitVBOs, because the VBO is built from the mesh chosen here.
	 */
	public static void InitStatics(boolean bUseDefaults, boolean bUseSphericalCoins)
	{
		if (bUseSphericalCoins)
		{
			// The same spheres as the striker and the carrom coins.
			switch (Settings.eMeshComplexity)
			{
				case Low:
					mesh = sphereMeshLow;
					break;
				case Medium:
				// Because default shares the Medium branch, any other complexity value gets the
				// medium mesh.
				default:
					mesh = sphereMeshMed;
					break;
				case High:
					mesh = sphereMeshHigh;
					break;
				case VeryHigh:
					mesh = sphereMeshVeryHigh;
					break;
			}

			radius = 5.0f;
			friction = bUseDefaults ? 0.015f : Settings.rollingFric;
		}
		else
		{
			switch (Settings.eMeshComplexity)
			{
				case Low:
					mesh = crokCoinCylinderMeshLow;
					break;
				case Medium:
				default:
					mesh = crokCoinCylinderMeshMed;
					break;
				case High:
					mesh = crokCoinCylinderMeshHigh;
					break;
				case VeryHigh:
					mesh = crokCoinCylinderMeshVeryHigh;
					break;
			}

			radius = 5.4f;
			friction = bUseDefaults ? 0.12f : Settings.crokFric;
		}

		// dee2 is recomputed after radius changes: radius 5.0 gives 100, and radius 5.4 gives
		// 116.64.
		dee2 = (radius * radius * 4);
	}

	public Mesh getMesh() { return mesh; }

	static void InitVBOs(GL11 gl)
	{
		// The buffer is built from whatever mesh InitStatics last stored.
		vboInfo = VBOInfo.CreateVBOInfo(gl, mesh);
	}

	static void UninitVBOs(GL11 gl)
	{
		// With the null check, running this before InitVBOs, or twice in a row, does nothing.
		if (null != vboInfo) vboInfo.UninitVBOs(gl);
		vboInfo = null;
	}

	public VBOInfo getVBOInfo() { return vboInfo; }
}
