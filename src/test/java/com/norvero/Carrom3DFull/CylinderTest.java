/*
 * Checks the mesh that Cylinder.CreateCylinderMesh builds from 8 segments and two four-value
 * arrays. The test covers the face count, vertices within radius 1 and height 0 to 1, texture u
 * within 0 to 0.6, and outward winding for every triangle.
 */
package com.norvero.Carrom3DFull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CylinderTest
{
	@Test
	public void unitCylinderFacingOutwards()
	{
		final int segments = 8;
		Mesh m = Cylinder.CreateCylinderMesh(segments, new float[] { 0, 0, 0.5f, 0.5f }, new float[] { 0.5f, 0.5f, 0.1f, 0.1f });

		// Four triangles per segment, so 32 here.
		assertEquals(4 * segments, m.numFaces);
		for (int v = 0; v < m.numVertices; v++)
		{
			float x = m.verticesBuf.get(v * 3), y = m.verticesBuf.get(v * 3 + 1), z = m.verticesBuf.get(v * 3 + 2);
			// The 0.0001 margin absorbs rounding for vertices on the rim.
			assertTrue(x * x + z * z <= 1.0001f);
			assertTrue(y >= 0 && y <= 1);
			float u = m.texCoordsBuf.get(v * 2);
			assertTrue(u >= 0 && u <= 0.6f);
		}

		// Counter-clockwise seen from outside: each face's normal points away from the axis
		// centre (0, 0.5, 0).
		for (int f = 0; f < m.numFaces; f++)
		{
			float[][] p = new float[3][];
			for (int k = 0; k < 3; k++)
			{
				int i = m.facesBuf.get(f * 3 + k);
				p[k] = new float[] { m.verticesBuf.get(i * 3), m.verticesBuf.get(i * 3 + 1), m.verticesBuf.get(i * 3 + 2) };
			}
			Vector3f a = new Vector3f(p[1][0] - p[0][0], p[1][1] - p[0][1], p[1][2] - p[0][2]);
			Vector3f b = new Vector3f(p[2][0] - p[0][0], p[2][1] - p[0][1], p[2][2] - p[0][2]);
			Vector3f c = new Vector3f((p[0][0] + p[1][0] + p[2][0]) / 3, (p[0][1] + p[1][1] + p[2][1]) / 3 - 0.5f,
					(p[0][2] + p[1][2] + p[2][2]) / 3);
			// The cross product of two edges follows the winding. A positive dot with the
			// centroid's offset from the axis point means the triangle faces outwards.
			assertTrue("face " + f, a.Cross(b).Dot(c) > 0);
		}
	}
}
