/*
 * Accumulates corners and fan triangles in growable static arrays, and End copies them into
 * Geometry's mesh arrays as raw float bits, with faces packed two indices per int. Cushion and
 * Rail build on Quad, which builds on Polygon. Polygons share no vertices, so each gets its own
 * texture coordinates.
 */
package com.norvero.Carrom3DFull;

import java.util.Arrays;

/**
 * Helpers for the placeholder geometries: Begin, then Polygon/Quad, then End fills Geometry's
 * staging arrays (vertices and texture coordinates, no normals or colours) for CreateMesh. Like
 * those arrays, the helpers are shared, so two builds must not run at once.
 */
class GeometryBuilder extends Geometry
{
	/**
	 * Room for 64 corners at first; Polygon grows the arrays when needed.
	 */
	private static float[] verts = new float[3 * 64];
	private static float[] uvs = new float[2 * 64];
	private static short[] tris = new short[3 * 64];
	/**
	 * Begin resets these; without it a build would append to the previous one.
	 */
	private static int numVerts = 0, numIdx = 0;

	protected static void Begin()
	{
		numVerts = numIdx = 0;
	}

	/**
	 * A flat convex polygon: p holds x, y, z and uv holds u, v per corner, in order around it.
	 * It is split into a fan from the first corner and wound so that its front faces (nx, ny, nz).
	 */
	protected static void Polygon(float[] p, float[] uv, float nx, float ny, float nz)
	{
		int n = p.length / 3;
		int first = numVerts;

		if (verts.length < (numVerts + n) * 3)
		{
			// Grows to twice the needed size. With 60 corners held and a six-corner polygon, 198
			// floats are needed, so verts grows from 192 to 396.
			verts = Arrays.copyOf(verts, (numVerts + n) * 6);
			uvs = Arrays.copyOf(uvs, (numVerts + n) * 4);
		}
		if (tris.length < numIdx + (n - 2) * 3)
			tris = Arrays.copyOf(tris, (numIdx + (n - 2) * 3) * 2);

		System.arraycopy(p, 0, verts, numVerts * 3, n * 3);
		System.arraycopy(uv, 0, uvs, numVerts * 2, n * 2);
		numVerts += n;

		// Normal of the first triangle, (p1 - p0) x (p2 - p0), against the wanted side
		float ax = p[3] - p[0], ay = p[4] - p[1], az = p[5] - p[2];
		float bx = p[6] - p[0], by = p[7] - p[1], bz = p[8] - p[2];
		// A negative value means the corners run clockwise seen from the wanted side, so each fan
		// triangle swaps its last two indices. For DMarker's first fan, a = (0, 0, -1) and b =
		// (-h, 0, -h) give a y component of h > 0 against (0, 1, 0), so nothing flips.
		boolean flip = (ay * bz - az * by) * nx + (az * bx - ax * bz) * ny + (ax * by - ay * bx) * nz < 0;

		for (int k = 1; k < n - 1; k++)
		{
			// Cast to short; PackFaces masks indices back to 0..65535.
			tris[numIdx++] = (short) first;
			tris[numIdx++] = (short) (first + (flip ? k + 1 : k));
			tris[numIdx++] = (short) (first + (flip ? k : k + 1));
		}
	}

	/**
	 * Four corners a, b, c, d in order around the quad, textured (u0,v0), (u1,v0), (u1,v1), (u0,v1).
	 */
	protected static void Quad(float[] p, float u0, float v0, float u1, float v1, float nx, float ny, float nz)
	{
		Polygon(p, new float[] { u0, v0, u1, v0, u1, v1, u0, v1 }, nx, ny, nz);
	}

	/**
	 * A pool cushion along the cushion line from (ax, az) to (bx, bz) (x and board y): a face from
	 * the cloth (y = 4) up to the nose (y = 11) towards the table, a top reaching 10 back from the
	 * line, and both ends. Texture coordinates span 0 to 1 (the cushion part of the atlas).
	 */
	protected static void Cushion(float ax, float az, float bx, float bz)
	{
		float len = Utils.sqrtf((bx - ax) * (bx - ax) + (bz - az) * (bz - az));
		// A perpendicular of length 10. Cushion(-155.885, 77.766, -155.885, -77.766) gives len
		// 155.532 and (ox, oz) = (-10, 0).
		float ox = (bz - az) / len * 10, oz = -(bx - ax) / len * 10;
		// Back from the line means away from the table's centre.
		if (ox * (ax + bx) + oz * (az + bz) < 0)
		{
			ox = -ox;
			oz = -oz;
		}
		float cx = ax + ox, cz = az + oz, dx = bx + ox, dz = bz + oz;

		// The front faces -o, towards the table.
		Quad(new float[] { ax, 4, az, bx, 4, bz, bx, 11, bz, ax, 11, az }, 0, 1, 1, 0.5f, -ox, 0, -oz);
		Quad(new float[] { ax, 11, az, bx, 11, bz, dx, 11, dz, cx, 11, cz }, 0, 0, 1, 0.5f, 0, 1, 0);
		// The end faces point along the line, away from its other end.
		Quad(new float[] { ax, 4, az, cx, 4, cz, cx, 11, cz, ax, 11, az }, 0, 1, 0.2f, 0.5f, ax - bx, 0, az - bz);
		Quad(new float[] { bx, 4, bz, dx, 4, dz, dx, 11, dz, bx, 11, bz }, 0, 1, 0.2f, 0.5f, bx - ax, 0, bz - az);
	}

	/**
	 * A pool table's rail: inner and outer hold the x and board y of matching corners in order
	 * around the table. The top (y = 11) joins them; the outer sides drop to y = -20.
	 */
	protected static void Rail(float[] inner, float[] outer)
	{
		int n = inner.length / 2;
		for (int k = 0; k < n; k++)
		{
			int m = (k + 1) % n;
			float ix0 = inner[2 * k], iz0 = inner[2 * k + 1], ix1 = inner[2 * m], iz1 = inner[2 * m + 1];
			float ox0 = outer[2 * k], oz0 = outer[2 * k + 1], ox1 = outer[2 * m], oz1 = outer[2 * m + 1];

			Quad(new float[] { ix0, 11, iz0, ix1, 11, iz1, ox1, 11, oz1, ox0, 11, oz0 }, 0, 0, 1, 0.5f, 0, 1, 0);
			// ox0 + ox1 points through the outer edge's midpoint, outward for a table centred on
			// the origin.
			Quad(new float[] { ox0, 11, oz0, ox1, 11, oz1, ox1, -20, oz1, ox0, -20, oz0 }, 0, 0.5f, 1, 1,
					ox0 + ox1, 0, oz0 + oz1);
		}
	}

	protected static void End()
	{
		meshVertices = new int[numVerts * 3];
		for (int k = 0; k < meshVertices.length; k++)
			meshVertices[k] = Float.floatToIntBits(verts[k]);

		meshTexCoords = new int[numVerts * 2];
		for (int k = 0; k < meshTexCoords.length; k++)
			meshTexCoords[k] = Float.floatToIntBits(uvs[k]);

		// Nulled so no normals or colours from a previous build remain.
		meshNormals = null;
		meshColors = null;
		meshFaces = PackFaces(Arrays.copyOf(tris, numIdx));
	}

	/**
	 * Two indices per int, the first in the low half, as Mesh.Construct unpacks them. An odd count
	 * is padded with a zero that Construct's face count leaves out.
	 */
	protected static int[] PackFaces(short[] faces)
	{
		int[] packed = new int[(faces.length + 1) / 2];
		for (int k = 0; k < faces.length; k++)
		{
			// faces {1, 2, 3} pack as 1 | 2 << 16 = 0x00020001, then 3.
			packed[k / 2] |= (faces[k] & 0xFFFF) << ((k % 2) * 16);
		}
		return packed;
	}
}
