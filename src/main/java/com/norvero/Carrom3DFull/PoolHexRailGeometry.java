/*
 * Builds the rail as one Rail call between an inner and an outer hexagon, then shifts the vertices
 * through TranslateVertsForScalingHex.
 */
package com.norvero.Carrom3DFull;

/**
 * The wooden rail around the hexagonal pool table, from the back of the cushions (apothem
 * 165.885) out to apothem 185.885.
 */
final class PoolHexRailGeometry extends GeometryBuilder
{
	public static Mesh CreateMesh(float dx, float dy)
	{
		final float r = 191.55f, ax = 165.885f, az = 95.775f;
		// The inner hexagon scaled by about 1.1206, so each side moves from 165.885 to 185.885
		// from the centre.
		final float R = 214.64f, AX = 185.885f, AZ = 107.32f;

		Begin();
		Rail(new float[] { 0, r, -ax, az, -ax, -az, 0, -r, ax, -az, ax, az },
				new float[] { 0, R, -AX, AZ, -AX, -AZ, 0, -R, AX, -AZ, AX, AZ });
		End();

		TranslateVertsForScalingHex(meshVertices, dx, dy);

		return Geometry.CreateMesh();
	}
}
