package com.norvero.Carrom3DFull;

import java.util.ArrayList;

/// <summary>
/// A factory class to generate and recycle Vector2fs so as to reduce/eliminate memory allocations and reclamations.
/// </summary>
class Vector2fFactory extends ObjectFactory
{
	private ArrayList<Vector2f> al = new ArrayList<Vector2f>();

	public Vector2fFactory() { }

	public Vector2f Fetch()
	{
		// Grows by incr when exhausted and never shrinks. A fetched vector keeps the values from
		// its last use, so set it or use FetchInit.
		if (idx >= cnt)
		{
			for (int i = 0; i < incr; i++)
			{
				al.add(new Vector2f());
			}

			cnt = al.size();
		}

		return al.get(idx++);
	}

	public Vector2f FetchInit(float x, float y)
	{
		Vector2f v = Fetch();

		v.x = x;
		v.y = y;

		return v;
	}
}
