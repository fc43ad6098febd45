/*
 * Builds the flat D-and-baulk marker mesh as two upward-facing fans staged through
 * GeometryBuilder, then turned into a Mesh by Geometry.CreateMesh. Texture coordinates come from
 * each corner's x and z, not from a separate table.
 */
package com.norvero.Carrom3DFull;

/**
 * The pool table's D and baulk area, flat at y = 0 and counter-clockwise seen from above, in
 * units of the D's radius (the board scales it by dMrkrScale). Vertices 0-5 are a fan: the centre
 * on the baulk line, then the half circle bulging towards -x. Vertices 6-9 are a fan over the
 * baulk area, from the baulk line 2.4 back towards -x and 2.5 to either side.
 */
final class DMarker extends GeometryBuilder
{
	public static Mesh CreateMesh()
	{
		// h * h * 2 = 1, so (-h, 0, -h) and (-h, 0, h) lie on the unit circle between the ends (0,
		// 0, -1) and (0, 0, 1).
		final float h = 0.70710677f;
		float[] d = { 0, 0, 0, 0, 0, -1, -h, 0, -h, -1, 0, 0, -h, 0, h, 0, 0, 1 };
		float[] b = { 0, 0, -2.5f, -2.4f, 0, -2.5f, -2.4f, 0, 2.5f, 0, 0, 2.5f };

		Begin();
		Polygon(d, TexCoords(d), 0, 1, 0);
		Polygon(b, TexCoords(b), 0, 1, 0);
		End();

		return Geometry.CreateMesh();
	}

	private static float[] TexCoords(float[] p)
	{
		float[] uv = new float[p.length / 3 * 2];
		for (int k = 0; k < uv.length / 2; k++)
		{
			// u = 0.5 + 0.2x and v = 0.5 + 0.2z. The D's radius 1 maps to 0.2 of the texture, the
			// baulk corner x = -2.4 gives u 0.02, and z = ±2.5 spans v from 0 to 1.
			uv[k * 2] = 0.5f + 0.2f * p[k * 3];
			uv[k * 2 + 1] = 0.5f + 0.2f * p[k * 3 + 2];
		}
		return uv;
	}
}
