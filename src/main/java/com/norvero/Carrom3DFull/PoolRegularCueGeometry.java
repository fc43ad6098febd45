/*
 * Builds the cue from eight tapered side quads around the x axis plus two eight-cornered caps. The
 * cap corners are collected in the same loop that emits the sides, so both use the same angles.
 */
package com.norvero.Carrom3DFull;

/**
 * The pool cue: an eight-sided shaft with its tip at the origin, running 208 along -x and
 * thickening from radius 0.65 to 1.5. u runs from the tip (0) to the butt (1) along the cue row of
 * the table atlas; v goes once around.
 */
final class PoolRegularCueGeometry extends GeometryBuilder
{
	public static Mesh CreateMesh()
	{
		final int sides = 8;
		final float length = 208.0f, tipR = 0.65f, buttR = 1.5f;
		float[] tip = new float[sides * 3];
		float[] butt = new float[sides * 3];
		float[] tipUV = new float[sides * 2];
		float[] buttUV = new float[sides * 2];

		Begin();
		for (int k = 0; k < sides; k++)
		{
			// Side k runs from angle a0 to a1, which is the next side's a0, so neighbouring quads
			// share their edges.
			float a0 = Utils.PI_2 * k / sides, a1 = Utils.PI_2 * (k + 1) / sides;
			float c0 = Utils.cosf(a0), s0 = Utils.sinf(a0), c1 = Utils.cosf(a1), s1 = Utils.sinf(a1);

			Quad(new float[] { 0, tipR * c0, tipR * s0, -length, buttR * c0, buttR * s0,
					-length, buttR * c1, buttR * s1, 0, tipR * c1, tipR * s1 },
					0, (float) k / sides, 1, (float) (k + 1) / sides,
					0, c0 + c1, s0 + s1);

			// tip's x entries stay 0 as the array starts zeroed, putting the tip cap at the
			// origin.
			tip[k * 3 + 1] = tipR * c0;
			tip[k * 3 + 2] = tipR * s0;
			butt[k * 3] = -length;
			butt[k * 3 + 1] = buttR * c0;
			butt[k * 3 + 2] = buttR * s0;
			// Every cap corner takes the same texture coordinate, near an end of the cue row.
			tipUV[k * 2] = 0.01f;
			tipUV[k * 2 + 1] = 0.5f;
			buttUV[k * 2] = 0.99f;
			buttUV[k * 2 + 1] = 0.5f;
		}
		// The caps face +x at the tip and -x at the butt, away from the cue.
		Polygon(tip, tipUV, 1, 0, 0);
		Polygon(butt, buttUV, -1, 0, 0);
		End();

		return Geometry.CreateMesh();
	}
}
