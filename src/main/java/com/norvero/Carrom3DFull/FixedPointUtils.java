/*
 * Scales floats by 65536 into 16.16 fixed point, truncating towards zero.
 */
package com.norvero.Carrom3DFull;

/**
 * Conversions to the 16.16 fixed-point values that the GL fixed-point calls take (65536 = 1.0).
 */
public class FixedPointUtils
{
	public static int toFixed(float f)
	{
		// Truncates, so 1.5 gives 98304. Java's cast saturates values at or beyond ±32768 to the
		// int limits.
		return (int)(f * 65536.0f);
	}

	public static void toFixed(float[] src, int[] dst, int offset, int count)
	{
		// offset indexes both src and dst.
		for (int i = offset; i < offset + count; i++)
		{
			dst[i] = toFixed(src[i]);
		}
	}
}
