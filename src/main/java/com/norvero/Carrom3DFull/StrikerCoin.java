/*
 * Sets up the striker piece. The constructor picks per-piece drawing offsets and a material for
 * either spherical or cylindrical pieces. Static fields hold the shape, the physics constants and
 * the GL buffer info that all strikers share. InitStatics must run before InitVBOs, because
 * InitVBOs builds its buffer from the mesh that InitStatics selected. UninitVBOs releases that
 * buffer and clears vboInfo.
 */
package com.norvero.Carrom3DFull;

import com.norvero.Carrom3DFull.Settings.Settings;

import javax.microedition.khronos.opengles.GL11;

public class StrikerCoin extends Coin
{
	public StrikerCoin(boolean bUseSphericalCoins)
	{
		this.type = Type.Striker;
		if(bUseSphericalCoins)
		{
			verticalOffset = 5.0f;
			shadowOffset = 5.0f;
			centerOffset = 5.0f;
			this.pMatProp = sphericalCoin;
			this.textureIdx = 0;
			this.meshColor = new float[]{1,1,1,1};
		}
		else
		{
			verticalOffset = 0.0f;
			shadowOffset = 3.0f;
			centerOffset = 1.5f;
			this.textureIdx = 0;
			this.pMatProp = cylindricalCoin;
			this.meshColor = new float[]{1,1,1,1};
		}
	}

	public static Mesh mesh;
	public static VBOInfo vboInfo = null;

	public float GetRadius() { return radius; }
	public float GetDee2() { return dee2; }
	public float GetFriction() { return friction; }

	public static float radius = 5.0f;        // Coin Radius
	/**
	 * This is 360 divided by the rim's circumference, which gives degrees per unit of arc length;
	 * a radius of 5 gives about 11.46.
	 */
	public static float _360byCir = 360.0f / (Utils.PI_2 * radius);
	/**
	 * This is the squared diameter, (2r)^2, which is 100 for a radius of 5.
	 */
	public static float dee2 = (radius * radius * 4);
	public static float mass = 1.8f;
	public static float friction = 0.01f;

	public static void InitStatics(boolean bUseDefaults, boolean bUseSphericalCoins)
	{
		if (bUseSphericalCoins)
		{
			switch (Settings.eMeshComplexity)
			{
				case Low:
					mesh = sphereMeshLow;
					break;
				case Medium:
				// Any complexity value not listed falls through to the medium mesh.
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
					mesh = strikerCylinderMeshLow;
					break;
				case Medium:
				default:
					mesh = strikerCylinderMeshMed;
					break;
				case High:
					mesh = strikerCylinderMeshHigh;
					break;
				case VeryHigh:
					mesh = strikerCylinderMeshVeryHigh;
					break;
			}

			radius = 6.4f;
			friction = bUseDefaults ? 0.08f : Settings.strikerFric;
		}

		// The derived values are recomputed here because the field initializers only match a
		// radius of 5; a radius of 6.4 gives dee2 = 163.84.
		_360byCir = 360.0f / (Utils.PI_2 * radius);
		dee2 = (radius * radius * 4);
		mass = bUseDefaults ? 1.8f : Settings.strikerCoinMassRatio;
	}

	public Mesh getMesh() { return mesh; }

	static void InitVBOs(GL11 gl)
	{
		// The result is null when VBOs are disabled or setup fails, so users of vboInfo must
		// handle null.
		vboInfo = VBOInfo.CreateVBOInfo(gl, mesh);
	}

	static void UninitVBOs(GL11 gl)
	{
		if (null != vboInfo) vboInfo.UninitVBOs(gl);
		vboInfo = null;
	}

	public VBOInfo getVBOInfo() { return vboInfo; }
}
