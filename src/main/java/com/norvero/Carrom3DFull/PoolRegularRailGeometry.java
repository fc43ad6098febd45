/*
 * One rail band joins the inner rectangle to the outer one, 20 wider on every side; both list
 * their corners in the same order, so each inner corner pairs with its outer match.
 */
package com.norvero.Carrom3DFull;

/**
 * The wooden rail around the regular pool table, from the back of the cushions (|x| = 210,
 * |board y| = 110) out to |x| = 230, |board y| = 130.
 */
final class PoolRegularRailGeometry extends GeometryBuilder
{
	public static Mesh CreateMesh(float dx, float dy)
	{
		Begin();
		Rail(new float[] { -210, -110, 210, -110, 210, 110, -210, 110 },
				new float[] { -230, -130, 230, -130, 230, 130, -230, 130 });
		End();

		TranslateVertsForScalingRegular(meshVertices, dx, dy);

		return Geometry.CreateMesh();
	}
}
