/*
 * Covers the hexagon with two quads split along the z axis, each mapped to its own part of the
 * atlas, then shifts the vertices through TranslateVertsForScalingHex.
 */
package com.norvero.Carrom3DFull;

/**
 * The cloth of the hexagonal pool table: a hexagon at y = 4 with corners at the pockets, out to
 * the back of the cushions (apothem 165.885), textured from the cloth row of the table atlas.
 */
final class PoolHexTableGeometry extends GeometryBuilder
{
	public static Mesh CreateMesh(float dx, float dy)
	{
		final float r = 191.55f, ax = 165.885f, az = 95.775f;

		Begin();
		// These corners run clockwise seen from above (the first triangle's normal has a negative
		// y), so Polygon flips them to face up.
		Quad(new float[] { 0, 4, r, -ax, 4, az, -ax, 4, -az, 0, 4, -r }, 0.5f, 0.01f, 0.01f, 0.24f, 0, 1, 0);
		Quad(new float[] { 0, 4, -r, ax, 4, -az, ax, 4, az, 0, 4, r }, 0.5f, 0.24f, 0.99f, 0.01f, 0, 1, 0);
		End();

		TranslateVertsForScalingHex(meshVertices, dx, dy);

		return Geometry.CreateMesh();
	}
}
