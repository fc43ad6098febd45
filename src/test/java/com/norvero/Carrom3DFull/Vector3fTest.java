/*
 * Pins the Vector3f conventions callers rely on: forms taking an output vector write into it and
 * return it, leaving the operands alone; Cross is right-handed; and normalizing a zero vector
 * gives zeros.
 */
package com.norvero.Carrom3DFull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class Vector3fTest
{
	private static void assertVec(float x, float y, float z, Vector3f v)
	{
		assertEquals(x, v.x, 1e-6f);
		assertEquals(y, v.y, 1e-6f);
		assertEquals(z, v.z, 1e-6f);
	}

	@Test
	public void outputComesFirst()
	{
		Vector3f a = new Vector3f(5, 7, 9), b = new Vector3f(1, 2, 3), out = new Vector3f();

		assertSame(out, a.sub(out, b));
		assertVec(4, 5, 6, out);
		assertVec(5, 7, 9, a);
		assertVec(1, 2, 3, b);

		assertSame(out, b.mul(out, 2));
		assertVec(2, 4, 6, out);
	}

	@Test
	public void crossIsRightHanded()
	{
		Vector3f x = new Vector3f(1, 0, 0), y = new Vector3f(0, 1, 0);

		assertVec(0, 0, 1, x.Cross(y));
		assertVec(0, 0, -1, y.Cross(x));

		// As UpdateLookAt uses it: looking down -z with y up, the side axis is +x.
		Vector3f side = new Vector3f();
		new Vector3f(0, 0, -1).Cross(side, y);
		assertVec(1, 0, 0, side);
	}

	@Test
	public void normalizeLeavesZeroAlone()
	{
		Vector3f v = new Vector3f(0, 3, 4);
		// The length of (0, 3, 4) is 5, giving (0, 0.6, 0.8); Normalize leaves v unchanged, unlike
		// NormalizeInPlace below.
		assertVec(0, 0.6f, 0.8f, v.Normalize());
		assertVec(0, 3, 4, v);

		assertSame(v, v.NormalizeInPlace());
		assertVec(0, 0.6f, 0.8f, v);

		assertVec(0, 0, 0, new Vector3f().NormalizeInPlace());
	}
}
