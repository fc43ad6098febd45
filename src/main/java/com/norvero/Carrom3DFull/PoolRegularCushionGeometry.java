/*
 * Six cushion segments go into one mesh, leaving a 20-wide gap at x = 0 on each long side and
 * stopping 8 short of every corner for the pockets; dx and dy then adjust the vertices before the
 * mesh is made.
 */
package com.norvero.Carrom3DFull;

/**
 * The six cushions of the regular pool table, on the lines |x| = 200 and |board y| = 100, broken
 * at the corner and middle pockets.
 */
final class PoolRegularCushionGeometry extends GeometryBuilder
{
	public static Mesh CreateMesh(float dx, float dy)
	{
		Begin();
		Cushion(-192, 100, -10, 100);
		Cushion(10, 100, 192, 100);
		Cushion(-192, -100, -10, -100);
		Cushion(10, -100, 192, -100);
		Cushion(-200, -92, -200, 92);
		Cushion(200, -92, 200, 92);
		End();

		TranslateVertsForScalingRegular(meshVertices, dx, dy);

		return Geometry.CreateMesh();
	}
}
