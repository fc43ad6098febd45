/*
 * A mutable three-float vector with three call styles: methods that allocate a result (sub(src),
 * Cross(src), Normalize), methods that write into a vector the caller passes, and InPlace methods
 * that change this vector and return it for chaining. The output-vector forms let callers reuse
 * vectors rather than allocate new ones.
 */
package com.norvero.Carrom3DFull;

/**
 * Unlike Vector2f, methods that take an output vector take it FIRST: a.sub(out, b) sets out to
 * a - b and returns out.
 */
public class Vector3f
{
	public float x = 0.0f;
	public float y = 0.0f;
	public float z = 0.0f;

	public Vector3f()
	{
		x = y = z = 0.0f;
	}

	public Vector3f(float xx, float yy, float zz)
	{
		x = xx;
		y = yy;
		z = zz;
	}

	public void set(float xx, float yy, float zz)
	{
		x = xx;
		y = yy;
		z = zz;
	}

	public void clear()
	{
		x = y = z = 0.0f;
	}

	public void CopyOf(Vector3f src)
	{
		x = src.x;
		y = src.y;
		z = src.z;
	}

	public float Dot(Vector3f src)
	{
		return (x * src.x) + (y * src.y) + (z * src.z);
	}

	/**
	 * Right-handed cross product this x src, as a new vector: (1,0,0) x (0,1,0) = (0,0,1).
	 */
	public Vector3f Cross(Vector3f src)
	{
		return Cross(new Vector3f(), src);
	}

	/**
	 * Each output component reads the other two input components, so writing outVec.x straight
	 * away would corrupt y and z when outVec is an input.
	 */
	public Vector3f Cross(Vector3f outVec, Vector3f src)
	{
		// Computed into locals first, so outVec may be this or src.
		float cx = (y * src.z) - (z * src.y);
		float cy = (z * src.x) - (x * src.z);
		float cz = (x * src.y) - (y * src.x);

		outVec.x = cx;
		outVec.y = cy;
		outVec.z = cz;

		return outVec;
	}

	public Vector3f sub(Vector3f src)
	{
		return new Vector3f(x - src.x, y - src.y, z - src.z);
	}

	/**
	 * Each component reads only the same component of this and src, so outVec may be this or src;
	 * add and mul behave the same way.
	 */
	public Vector3f sub(Vector3f outVec, Vector3f src)
	{
		outVec.x = x - src.x;
		outVec.y = y - src.y;
		outVec.z = z - src.z;

		return outVec;
	}

	public Vector3f add(Vector3f outVec, Vector3f src)
	{
		outVec.x = x + src.x;
		outVec.y = y + src.y;
		outVec.z = z + src.z;

		return outVec;
	}

	public Vector3f mul(Vector3f outVec, float scalar)
	{
		outVec.x = x * scalar;
		outVec.y = y * scalar;
		outVec.z = z * scalar;

		return outVec;
	}

	public Vector3f subInPlace(Vector3f src)
	{
		x -= src.x;
		y -= src.y;
		z -= src.z;

		return this;
	}

	public Vector3f addInPlace(Vector3f src)
	{
		x += src.x;
		y += src.y;
		z += src.z;

		return this;
	}

	public Vector3f mulInPlace(float scalar)
	{
		x *= scalar;
		y *= scalar;
		z *= scalar;

		return this;
	}

	/**
	 * NormalizeInPlace uses it to test for zero before taking a root.
	 */
	public float Length2()
	{
		return (x * x) + (y * y) + (z * z);
	}

	public float Length()
	{
		return Utils.sqrtf(Length2());
	}

	/**
	 * Returns a new unit vector and leaves this one as it is. A zero vector gives a zero vector.
	 */
	public Vector3f Normalize()
	{
		Vector3f v = new Vector3f(x, y, z);
		return v.NormalizeInPlace();
	}

	/**
	 * Makes this a unit vector. A zero vector is left unchanged rather than divided by zero.
	 */
	public Vector3f NormalizeInPlace()
	{
		// (3, 0, 4): Length2 is 25 and mag becomes 0.2, giving (0.6, 0, 0.8).
		float mag = Length2();

		if (mag > 0.0f)
		{
			mag = 1.0f / Utils.sqrtf(mag);
			x *= mag;
			y *= mag;
			z *= mag;
		}

		return this;
	}
}
