/*
 * Pairs a float matrix with its fixed-point copy. The constructor sets f to the identity and
 * converts it, so i holds 65536 on its diagonal.
 */
package com.norvero.Carrom3DFull;

import android.opengl.Matrix;

/**
 * A 4x4 matrix in column-major order, as android.opengl.Matrix and glMultMatrixf take it, with a
 * 16.16 fixed-point copy for glMultMatrixx. Both start as the identity; code that changes f and
 * then draws with i must refresh i (FixedPointUtils.toFixed).
 */
public class MatrixF
{
	public float[] f = new float[16];
	public int[] i = new int[16];

	public MatrixF()
	{
		Matrix.setIdentityM(f, 0);
		FixedPointUtils.toFixed(f, i, 0, 16);
	}
}
