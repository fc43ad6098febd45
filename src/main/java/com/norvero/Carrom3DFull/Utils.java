/*
 * Provides float versions of the Math trig and square-root functions, degree/radian conversion
 * factors, precomputed sines and cosines of 30 and 60 degrees, and a fast approximate square root.
 */
package com.norvero.Carrom3DFull;

public class Utils
{
	public final static float PI = (float) (Math.PI);
	public final static float PI_2 = (float) (Math.PI * 2.0f);
	public final static float PIBy180 = ((float) Math.PI / 180.0f);
	public final static float _180ByPI = (180.0f / (float) Math.PI);
	/**
	 * Static fields initialize in order of declaration, so PIBy180 is already set when DegToRad
	 * runs here.
	 */
	public final static float cos30 = cosf(DegToRad(30.0f));
	public final static float sin30 = sinf(DegToRad(30.0f));
	public final static float cos60 = cosf(DegToRad(60.0f));
	public final static float sin60 = sinf(DegToRad(60.0f));

	public static float DegToRad(float d)
	{
		return PIBy180 * d;
	}

	public static float RadToDeg(float r)
	{
		return _180ByPI * r;
	}

	public static float cosf(float d)
	{
		return (float) Math.cos(d);
	}

	public static float acosf(float d)
	{
		return (float) Math.acos(d);
	}

	public static float sinf(float d)
	{
		return (float) Math.sin(d);
	}

	public static float asinf(float d)
	{
		return (float) Math.asin(d);
	}

	public static float tanf(float d)
	{
		return (float) Math.tan(d);
	}

	public static float atanf(float d)
	{
		return (float) Math.atan(d);
	}

	public static boolean useFixedPointSqrt = false;

	// Approximate square root as the reciprocal of the fast inverse square root.
	public static float FastSqrt2(float x)
	{
		float xhalf = 0.5f * x;
		int i = Float.floatToIntBits(x);
		i = 0x5f3759df - (i >> 1);
		x = Float.intBitsToFloat(i);
		// One Newton step refines the first estimate of 1/sqrt(x).
		x = x * (1.5f - xhalf * x * x);

		// Taking the reciprocal turns the inverse root into the root, so an input of 9 gives
		// roughly 3.
		return 1.0f / x;
	}

	public static float sqrtf(float f)
	{
		return (float) Math.sqrt(f);
	}

}
