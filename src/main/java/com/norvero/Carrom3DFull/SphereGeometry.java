package com.norvero.Carrom3DFull;

/**
 * A ball of radius 5 at the origin, for the SphereLow/SphereHigh geometries. u runs once around
 * (0 to 1 from +x towards +z), v from the top pole (0) to the bottom pole (1), so a texture row
 * picked by the texture matrix wraps the ball once.
 */
class SphereGeometry extends GeometryBuilder
{
	/**
	 * slices around, stacks from pole to pole: 2 * slices * (stacks - 1) faces, counter-clockwise
	 * seen from outside, with unit outward normals.
	 */
	protected static Mesh CreateMesh(int slices, int stacks)
	{
		final float radius = 5.0f;
		// Fills the GeometryBuilder arrays directly with a (stacks + 1) by (slices + 1) vertex
		// grid on the sphere, then triangles between neighbouring grid rows, and
		// Geometry.CreateMesh builds the mesh from them. With 8 slices each row has 9 vertices;
		// columns 0 and 8 share a position but have u 0 and 1.
		int cols = slices + 1;	// the seam is doubled for its texture coordinates

		// Faces hold short indices, so (stacks + 1) * (slices + 1) must stay below 32768.
		meshVertices = new int[(stacks + 1) * cols * 3];
		meshNormals = new int[(stacks + 1) * cols * 3];
		meshTexCoords = new int[(stacks + 1) * cols * 2];
		meshColors = null;

		for (int i = 0; i <= stacks; i++)
		{
			float phi = Utils.PI * i / stacks;
			for (int j = 0; j <= slices; j++)
			{
				float theta = Utils.PI_2 * j / slices;
				int n = i * cols + j;
				float nx = Utils.sinf(phi) * Utils.cosf(theta);
				float ny = Utils.cosf(phi);
				// sin²phi (cos²theta + sin²theta) + cos²phi = 1, so the normal has unit length and
				// scaling it by the radius gives the surface point.
				float nz = Utils.sinf(phi) * Utils.sinf(theta);

				// The arrays hold raw float bits, not fixed-point values.
				meshNormals[n * 3] = Float.floatToIntBits(nx);
				meshNormals[n * 3 + 1] = Float.floatToIntBits(ny);
				meshNormals[n * 3 + 2] = Float.floatToIntBits(nz);
				meshVertices[n * 3] = Float.floatToIntBits(nx * radius);
				meshVertices[n * 3 + 1] = Float.floatToIntBits(ny * radius);
				meshVertices[n * 3 + 2] = Float.floatToIntBits(nz * radius);
				meshTexCoords[n * 2] = Float.floatToIntBits((float) j / slices);
				meshTexCoords[n * 2 + 1] = Float.floatToIntBits((float) i / stacks);
			}
		}

		// Two triangles per cell, except at the poles where one of them would have no area.
		short[] faces = new short[2 * slices * (stacks - 1) * 3];
		// 8 slices and 3 stacks give 2 * 8 * 2 = 32 triangles, so faces holds 96 indices.
		int f = 0;
		for (int i = 0; i < stacks; i++)
		{
			for (int j = 0; j < slices; j++)
			{
				short a = (short) (i * cols + j), b = (short) (a + 1);
				short c = (short) (a + cols), d = (short) (c + 1);

				// At i = 0, a and b both lie on the top pole; at the last stack, c and d both lie
				// on the bottom pole.
				if (i != 0)
				{
					faces[f++] = a;
					faces[f++] = b;
					faces[f++] = c;
				}
				if (i != stacks - 1)
				{
					faces[f++] = b;
					faces[f++] = d;
					faces[f++] = c;
				}
			}
		}

		meshFaces = PackFaces(faces);

		return Geometry.CreateMesh();
	}
}
