/*
 * Pools MatrixF objects as Float4Factory pools float[4]: Fetch hands them out in index order and
 * adds incr new identity matrices when idx reaches cnt.
 */
package com.norvero.Carrom3DFull;

import java.util.ArrayList;

/// <summary>
/// A factory class to generate and recycle MatrixFs so as to reduce/eliminate memory allocations and reclamations.
/// </summary>
class MatrixFFactory extends ObjectFactory
{
	private ArrayList<MatrixF> al = new ArrayList<MatrixF>();

	public MatrixFFactory() { }

	public MatrixF Fetch()
	{
		// Grows by incr when exhausted and never shrinks. A fetched matrix keeps the values from
		// its last use.
		if (idx >= cnt)
		{
			for (int i = 0; i < incr; i++)
			{
				al.add(new MatrixF());
			}

			cnt = al.size();
		}

		return al.get(idx++);
	}
}
