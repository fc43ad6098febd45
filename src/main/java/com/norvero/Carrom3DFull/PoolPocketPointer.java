/*
 * Builds each arrow from a triangular head and a quad shaft in one plane, twice at right angles.
 */
package com.norvero.Carrom3DFull;

/**
 * The arrow over a called pocket or ball: two flat arrows crossed about the y axis, pointing down
 * with the tip at y = 2 and the shaft up to y = 28. Texture coordinates span 0 to 1.
 */
final class PoolPocketPointer extends GeometryBuilder
{
	public static Mesh CreateMesh()
	{
		Begin();
		for (int k = 0; k < 2; k++)
		{
			// The first arrow lies in the x-y plane, the second in the z-y plane.
			float sx = k == 0 ? 1 : 0, sz = k == 0 ? 0 : 1;

			// The head is 12 wide at y = 12, above a shaft 5 wide. The normal (sz, 0, sx) is
			// perpendicular to the arrow's plane, (0, 0, 1) for the first, so Polygon winds both
			// arrows consistently.
			Polygon(new float[] { 0, 2, 0, 6 * sx, 12, 6 * sz, -6 * sx, 12, -6 * sz },
					new float[] { 0.5f, 1, 1, 0.6f, 0, 0.6f }, sz, 0, sx);
			Quad(new float[] { -2.5f * sx, 12, -2.5f * sz, 2.5f * sx, 12, 2.5f * sz,
					2.5f * sx, 28, 2.5f * sz, -2.5f * sx, 28, -2.5f * sz }, 0.35f, 0.6f, 0.65f, 0, sz, 0, sx);
		}
		// Leaves meshFaces set and meshNormals null, which CoinShadowQuadGeometry, built next on
		// the pool boards, takes over.
		End();

		return Geometry.CreateMesh();
	}
}
