/*
 * Builds one Cushion per hexagon side, then shifts the vertices by dx and dy through
 * TranslateVertsForScalingHex before making the mesh.
 */
package com.norvero.Carrom3DFull;

/**
 * The six cushions of the hexagonal pool table, on the cushion walls that
 * PoolRegular8Ball.InitializeHexWalls sets (apothem 155.885).
 */
final class PoolHexCushionGeometry extends GeometryBuilder
{
	public static Mesh CreateMesh(float dx, float dy)
	{
		Begin();
		Cushion(-10.595f, 173.883f, -145.29f, 96.117f);
		// Each cushion stops short of the corners, leaving the pocket gaps; this one runs z from
		// 77.766 to -77.766 on x = -155.885.
		Cushion(-155.885f, 77.766f, -155.885f, -77.766f);
		Cushion(-145.29f, -96.117f, -10.595f, -173.883f);
		Cushion(10.595f, -173.883f, 145.29f, -96.117f);
		Cushion(155.885f, -77.766f, 155.885f, 77.766f);
		Cushion(145.29f, 96.117f, 10.595f, 173.883f);
		End();

		TranslateVertsForScalingHex(meshVertices, dx, dy);

		return Geometry.CreateMesh();
	}
}
