/*
 * Calls SphereGeometry with 8 slices and 3 stacks: 2 * 8 * 2 = 32.
 */
package com.norvero.Carrom3DFull;

/**
 * The ball of SphereGeometry with 32 faces.
 */
final class SphereLow32Geometry extends SphereGeometry
{
	public static Mesh CreateMesh()
	{
		return CreateMesh(8, 3);
	}
}
