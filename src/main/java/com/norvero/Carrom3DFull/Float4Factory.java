/*
 * Hands out pooled float[4] arrays in turn, using idx, cnt and incr from ObjectFactory. An array
 * already handed out is not returned again while idx only grows.
 */
package com.norvero.Carrom3DFull;

import java.util.ArrayList;

/// <summary>
/// A factory class to generate and recycle float[4]s so as to reduce/eliminate memory allocations and reclamations.
/// </summary>
class Float4Factory extends ObjectFactory
{
	private ArrayList<float[]> al = new ArrayList<float[]>();

	public Float4Factory() { }

	public float[] Fetch()
	{
		// Grows by incr when exhausted and never shrinks. A fetched array keeps the values from
		// its last use, so set it or use FetchInit.
		if (idx >= cnt)
		{
			for (int i = 0; i < incr; i++)
			{
				al.add(new float[4]);
			}

			// cnt follows the pool's size so the next exhaustion check compares against it.
			cnt = al.size();
		}

		return al.get(idx++);
	}

	public float[] FetchInit(float a, float b, float c, float d)
	{
		// Fetch may return a used array, so all four elements are overwritten.
		float[] v = Fetch();

		v[0] = a;
		v[1] = b;
		v[2] = c;
		v[3] = d;

		return v;
	}
}
