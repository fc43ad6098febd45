/*
 * Calls SphereGeometry with 10 slices and 5 stacks: 2 * 10 * 4 = 80.
 */
package com.norvero.Carrom3DFull;

/**
 * The ball of SphereGeometry with 80 faces.
 */
final class SphereLow80Geometry extends SphereGeometry
{
	public static Mesh CreateMesh()
	{
		return CreateMesh(10, 5);
	}
}
