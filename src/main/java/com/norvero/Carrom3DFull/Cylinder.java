/*
 * Builds the unit cylinder in one pass over preallocated arrays: first two triangle-fan caps, then
 * a rim of quads. The counters v and f carry over across all three parts. Each cap maps a vertex's
 * x and z from [-1, 1] into the capUV rectangle, and the rim maps angle to u. The arrays then go
 * to Mesh.Construct.
 */
package com.norvero.Carrom3DFull;

/**
 * A closed cylinder of radius 1 about the y axis, from y = 0 to y = 1; callers scale it.
 */
final class Cylinder
{
	/**
	 * capUV and sideUV are {u0, v0, width, height} rectangles of the texture. Both caps show the
	 * circle inscribed in capUV; the rim runs once around sideUV from left to right, top edge up.
	 * Triangles are counter-clockwise seen from outside. Vertices: 2 * (segments + 1) for the
	 * caps, 2 * (segments + 1) for the rim; faces: 4 * segments.
	 */
	static Mesh CreateCylinderMesh(int segments, float[] capUV, float[] sideUV)
	{
		int numVerts = 4 * (segments + 1);
		float[] verts = new float[numVerts * 3];
		float[] norms = new float[numVerts * 3];
		float[] uvs = new float[numVerts * 2];
		// Face indices are shorts, so 4 * (segments + 1) must stay at or below 32767, which means
		// segments can be at most 8190.
		short[] faces = new short[segments * 4 * 3];

		int v = 0;
		int f = 0;

		// Caps: the centre, then the ring. Top (y = 1) faces up, bottom (y = 0) faces down.
		for (int cap = 0; cap < 2; cap++)
		{
			float y = cap == 0 ? 1.0f : 0.0f;
			float ny = cap == 0 ? 1.0f : -1.0f;
			int centre = v;

			// At k = -1 the loop writes the centre vertex at (0, y, 0); with cx = cz = 0 its uv
			// lands in the middle of capUV.
			for (int k = -1; k < segments; k++)
			{
				float cx = 0.0f, cz = 0.0f;
				if (k >= 0)
				{
					float a = Utils.PI_2 * k / segments;
					cx = Utils.cosf(a);
					cz = Utils.sinf(a);
				}

				verts[v * 3] = cx;
				verts[v * 3 + 1] = y;
				verts[v * 3 + 2] = cz;
				norms[v * 3 + 1] = ny;
				uvs[v * 2] = capUV[0] + capUV[2] * 0.5f * (1.0f + cx);
				uvs[v * 2 + 1] = capUV[1] + capUV[3] * 0.5f * (1.0f + cz);
				v++;
			}

			for (int k = 0; k < segments; k++)
			{
				int cur = centre + 1 + k;
				// The modulo joins the last triangle back to the first ring vertex, so the caps
				// need no doubled seam vertex.
				int next = centre + 1 + (k + 1) % segments;

				// With x = cos(a), z = sin(a), rising a turns clockwise seen from above.
				faces[f++] = (short) centre;
				// The top cap swaps the order used by the bottom cap, so both caps end up
				// counter-clockwise seen from outside.
				faces[f++] = (short) (cap == 0 ? next : cur);
				faces[f++] = (short) (cap == 0 ? cur : next);
			}
		}

		// Rim: a bottom and a top vertex per step, the seam doubled for its texture coordinates.
		int rim = v;
		for (int k = 0; k <= segments; k++)
		{
			float a = Utils.PI_2 * k / segments;
			float cx = Utils.cosf(a);
			float cz = Utils.sinf(a);
			// With segments 4 and k 2, u = u0 + width / 2. At k = segments the vertex repeats the
			// position of k = 0 but takes u0 + width.
			float u = sideUV[0] + sideUV[2] * k / segments;

			for (int top = 0; top < 2; top++)
			{
				verts[v * 3] = cx;
				verts[v * 3 + 1] = top;
				verts[v * 3 + 2] = cz;
				norms[v * 3] = cx;
				norms[v * 3 + 2] = cz;
				uvs[v * 2] = u;
				// Top vertices get v0 and bottom vertices get v0 + height, which keeps the
				// texture's top edge up.
				uvs[v * 2 + 1] = sideUV[1] + (top == 1 ? 0.0f : sideUV[3]);
				v++;
			}
		}

		for (int k = 0; k < segments; k++)
		{
			// Bottom and top vertices alternate, so each step moves two indices along, and t0 is
			// always b0 + 1.
			short b0 = (short) (rim + 2 * k), t0 = (short) (b0 + 1);
			short b1 = (short) (b0 + 2), t1 = (short) (b0 + 3);

			faces[f++] = b0;
			faces[f++] = t0;
			faces[f++] = b1;

			faces[f++] = t0;
			faces[f++] = t1;
			faces[f++] = b1;
		}

		return Mesh.Construct(verts, norms, uvs, null, faces);
	}
}
