package com.norvero.Carrom3DFull;

import java.util.ArrayList;

/// <summary>
/// A factory class to generate and recycle Vector3fs so as to reduce/eliminate memory allocations and reclamations.
/// </summary>
class Vector3fFactory extends ObjectFactory
{
	private ArrayList<Vector3f> al = new ArrayList<Vector3f>();

	public Vector3fFactory() { }

	public Vector3f Fetch()
	{
		// Grows by incr when exhausted and never shrinks. Fetch does not clear the vector, so
		// stale x, y and z remain until set.
		if (idx >= cnt)
		{
			for(int i=0; i<incr; i++)
			{
				al.add(new Vector3f());
			}

			cnt = al.size();
		}

		return al.get(idx++);
	}

	public Vector3f FetchInit(float x, float y, float z)
	{
		Vector3f v = Fetch();

		v.x = x;
		v.y = y;
		v.z = z;

		return v;
	}
}
