/*
 * Builds a single cloth quad facing up (normal 0, 1, 0); its texture coordinates sit 0.01 inside
 * the cloth row, so samples stay off the row's edges.
 */
package com.norvero.Carrom3DFull;

/**
 * The cloth of the regular pool table: a flat rectangle at y = 4 out to the back of the cushions
 * (|x| = 210, |board y| = 110), textured from the cloth row of the table atlas (v 0 to 0.25).
 */
final class PoolRegularTableGeometry extends GeometryBuilder
{
	public static Mesh CreateMesh(float dx, float dy)
	{
		Begin();
		Quad(new float[] { -210, 4, -110, 210, 4, -110, 210, 4, 110, -210, 4, 110 }, 0.01f, 0.01f, 0.99f, 0.24f, 0, 1, 0);
		End();

		TranslateVertsForScalingRegular(meshVertices, dx, dy);

		return Geometry.CreateMesh();
	}
}
