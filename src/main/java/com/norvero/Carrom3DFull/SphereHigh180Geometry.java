/*
 * Calls SphereGeometry with 18 slices and 6 stacks: 2 * 18 * 5 = 180.
 */
package com.norvero.Carrom3DFull;

/**
 * The ball of SphereGeometry with 180 faces.
 */
final class SphereHigh180Geometry extends SphereGeometry
{
	public static Mesh CreateMesh()
	{
		return CreateMesh(18, 6);
	}
}
