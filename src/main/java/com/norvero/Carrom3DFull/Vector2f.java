package com.norvero.Carrom3DFull;

public class Vector2f
{
	public float x = 0.0f;
	public float y = 0.0f;

	/// <summary>
/// Initializes with zeros.
/// </summary>
	public Vector2f()
	{
		x = y = 0.0f;
	}

	/// <summary>
/// Initializes from another vector to make a copy.
/// </summary>
	public Vector2f(Vector2f src)
	{
		x = src.x;
		y = src.y;
	}

	public Vector2f(float xx, float yy)
	{
		x = xx;
		y = yy;
	}

	public void Clear()
	{
		x = y = 0.0f;
	}

	/// <summary>
/// Creates a copy of a vector by returning a new vector.
/// </summary>
	public Vector2f Clone()
	{
		return new Vector2f(x, y);
	}

	public void CopyOf(Vector2f src)
	{
		x = src.x;
		y = src.y;
	}

	/// <summary>
/// Dot product.
/// </summary>
	public float Dot(Vector2f src)
	{
		return (x * src.x) + (y * src.y);
	}

	/// <summary>
/// Cross product.
/// </summary>
	public float Cross(Vector2f src)
	{
		// The sign is the opposite of the usual x·b.y − y·b.x: (1,0) crossed with (0,1) gives −1.
		return (y * src.x) - (x * src.y);
	}

	/// <summary>
/// Vector subtraction.
/// </summary>
	public Vector2f sub(Vector2f src)
	{
		// Single-argument sub, add, mul and div allocate a new vector. The outVec overloads write
		// into outVec and return it, which avoids allocation.
		return new Vector2f(x - src.x, y - src.y);
	}

	/// <summary>
/// Vector subtraction.
/// </summary>
	public Vector2f sub(Vector2f src, Vector2f outVec)
	{
		outVec.x = x - src.x;
		outVec.y = y - src.y;

		return outVec;
	}

	/// <summary>
/// Vector addition.
/// </summary>
	public Vector2f add(Vector2f src)
	{
		return new Vector2f(x + src.x, y + src.y);
	}

	/// <summary>
/// Vector addition.
/// </summary>
	public Vector2f add(Vector2f src, Vector2f outVec)
	{
		outVec.x = x + src.x;
		outVec.y = y + src.y;

		return outVec;
	}

	/// <summary>
/// Multiplies vector with a scalar and returns the new vector.
/// </summary>
	public Vector2f mul(float scalar)
	{
		return new Vector2f(x * scalar, y * scalar);
	}

	/// <summary>
/// Multiplies vector with a scalar.
/// </summary>
	public Vector2f mul(float scalar, Vector2f outVec)
	{
		outVec.x = x * scalar;
		outVec.y = y * scalar;

		return outVec;
	}

	/// <summary>
/// Divides vector by a scalar and returns the new vector.
/// </summary>
	public Vector2f div(float scalar)
	{
		return new Vector2f(x / scalar, y / scalar);
	}

	/// <summary>
/// Divides vector by a scalar.
/// </summary>
	public Vector2f div(float scalar, Vector2f outVec)
	{
		outVec.x = x / scalar;
		outVec.y = y / scalar;

		return outVec;
	}

	/// <summary>
/// Vector subtraction by modifying the self object.
/// </summary>
	public void subInPlace(Vector2f src)
	{
		x -= src.x;
		y -= src.y;
	}

	/// <summary>
/// Vector addition by modifying the self object.
/// </summary>
	public void addInPlace(Vector2f src)
	{
		x += src.x;
		y += src.y;
	}

	/// <summary>
/// Scalar multiplication by modifying the self object.
/// </summary>
	public void mulInPlace(float scalar)
	{
		x *= scalar;
		y *= scalar;
	}

	/// <summary>
/// Scalar division by modifying the self object.
/// </summary>
	public void divInPlace(float scalar)
	{
		x /= scalar;
		y /= scalar;
	}

	/**
	 * Exact float comparison, with no tolerance.
	 */
	public boolean Equals(Vector2f src)
	{
		return x == src.x && y == src.y;
	}

	/// <summary>
/// Turns the current vector into a unit vector by modifying the values of the current object.
/// Can also be used to avoid divide by zero errors to simply create zero vectors.
/// </summary>
	public Vector2f Normalize()
	{
		// A zero vector is left unchanged rather than divided by zero.
		float mag = (x * x) + (y * y);

		if (mag > 0.0f)
		{
			mag = 1.0f / Utils.sqrtf(mag);
			x *= mag;
			y *= mag;
		}

		return this;
	}

	public void FastNormalize()
	{
		// Approximate: the result's length is only close to 1. A zero vector stays zero, because
		// the guess for 0 is finite.
		float invSQRLen = InvSqrt((x * x) + (y * y));
		x *= invSQRLen;
		y *= invSQRLen;
	}

	/// <summary>
/// Returns the magnitude of the vector squared.
/// </summary>
	public float Length2()
	{
		return (x * x) + (y * y);
	}

	/// <summary>
/// Returns the magnitude of the vector.
/// </summary>
	public float Length()
	{
		return Utils.sqrtf(Length2());
	}

	public boolean IsZeroVector()
	{
		// Only an exact zero counts. Tiny vectors return false.
		return Length2() == 0.0f;
	}

	/// <summary>
/// Creates and returns a unit normal to the given vector.
/// </summary>
	public Vector2f UnitNormal()
	{
		float mag = Utils.sqrtf((x * x) + (y * y));

		// Rotates 90° counterclockwise: (1,0) gives (0,1).
		return mag > 0.0f ? (new Vector2f(-y / mag, x / mag)) : (new Vector2f());
	}

	public void UnitNormal(Vector2f outVec)
	{
		float mag = Utils.sqrtf((x * x) + (y * y));

		// Unlike UnitVector(outVec), this leaves outVec untouched for a zero vector.
		if (mag > 0.0f)
		{
			outVec.x = -y / mag;
			outVec.y = x / mag;
		}
	}

	public Vector2f FastUnitNormal()
	{
		float invSQRLen = InvSqrt((x * x) + (y * y));
		return new Vector2f(-y * invSQRLen, x * invSQRLen);
	}

	/// <summary>
/// Creates and returns a unit vector from this vector.
/// </summary>
	public Vector2f UnitVector()
	{
		float mag = Utils.sqrtf((x * x) + (y * y));

		return mag > 0.0f ? (new Vector2f(x / mag, y / mag)) : (new Vector2f());
	}

	public Vector2f UnitVector(Vector2f outVec)
	{
		float mag = Utils.sqrtf((x * x) + (y * y));

		if (mag > 0.0f)
		{
			outVec.x = x / mag;
			outVec.y = y / mag;
		}
		else
			outVec.SetZeroVector();

		return outVec;
	}

	public Vector2f FastUnitVector()
	{
		float invSQRLen = InvSqrt((x * x) + (y * y));
		return new Vector2f(x * invSQRLen, y * invSQRLen);
	}

	/// <summary>
/// Sets this vector to be a zero vector.
/// </summary>
	public void SetZeroVector()
	{
		x = y = 0.0f;
	}

	/// <summary>
/// Rotates the vector in 2D and returns the new vector. Angle is in radians.
/// </summary>
	public Vector2f Rotate2D(float ang)
	{
		float sa = Utils.sinf(ang);
		float ca = Utils.cosf(ang);

		float xrot = x * ca - y * sa;
		float yrot = x * sa + y * ca;

		return new Vector2f(xrot, yrot);
	}

	/// <summary>
/// Rotates the vector in 2D by modifying the values of the current object. Angle is in radians.
/// </summary>
	public Vector2f Rotate2DInPlace(float ang)
	{
		float sa = Utils.sinf(ang);
		float ca = Utils.cosf(ang);

		float xrot = x * ca - y * sa;
		float yrot = x * sa + y * ca;
		x = xrot;
		y = yrot;

		return this;
	}

	/// <summary>
/// Translates the vector in 2D by modifying the values of the current object.
/// </summary>
	public Vector2f Translate2DInPlace(float _x, float _y)
	{
		x += _x;
		y += _y;

		return this;
	}

	/**
	 * Shortens the vector by length and keeps its direction: (3,4) shrunk by 1 uses multiplier
	 * 0.2, giving (2.4,3.2). If length exceeds the magnitude, the direction flips. A zero vector
	 * yields NaN.
	 */
	public void Shrink(float length)
	{
		float multiplier = length / Utils.sqrtf((x * x) + (y * y));

		x -= x * multiplier;
		y -= y * multiplier;
	}

	/**
	 * vecLength must equal the current length. It lets callers skip a square root they have
	 * already computed.
	 */
	public void Shrink(float length, float vecLength)
	{
		float multiplier = length / vecLength;

		x -= x * multiplier;
		y -= y * multiplier;
	}

	public void FastShrink(float length)
	{
		float invSQRLen = InvSqrt((x * x) + (y * y));
		x -= x * length * invSQRLen;
		y -= y * length * invSQRLen;
	}

	/// <summary>
/// Returns the inverse of the square root of the given number. E.g. for a value of 9, it returns 1/3 = 0.33333...
/// </summary>
	private float InvSqrt(float x)
	{
		float xhalf = 0.5f * x;
		int i = Float.floatToIntBits(x);
		// The bit trick plus one Newton step gives roughly 0.2% relative error.
		i = 0x5f3759df - (i >> 1);
		x = Float.intBitsToFloat(i);
		x = x * (1.5f - xhalf * x * x);

		return x;
	}
}
