/*
 * Calls SphereGeometry with 20 slices and 9 stacks: 2 * 20 * 8 = 320.
 */
package com.norvero.Carrom3DFull;

/**
 * The ball of SphereGeometry with 320 faces.
 */
final class SphereHigh320Geometry extends SphereGeometry
{
	public static Mesh CreateMesh()
	{
		return CreateMesh(20, 9);
	}
}
