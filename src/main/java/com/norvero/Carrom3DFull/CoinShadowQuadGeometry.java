package com.norvero.Carrom3DFull;

/**
 * A 2x2 quad in the y=0 plane with corners at ±1 on x and z, and texture coordinates from 0 to 1.
 */
final class CoinShadowQuadGeometry extends Geometry
{
	// 0x3F800000 and 0xBF800000 are the bit patterns of 1.0f and -1.0f
	public static Mesh CreateMesh()
	{
		meshVertices = new int[] {
			0xBF800000, 0, 0xBF800000,
			0xBF800000, 0, 0x3F800000,
			0x3F800000, 0, 0xBF800000,
			0x3F800000, 0, 0x3F800000
		};
		
		meshTexCoords = new int[] {
				0, 0x3F800000,
				0, 0,
				0x3F800000, 0x3F800000,
				0x3F800000, 0
		};

		return Geometry.CreateMesh();
	}
}
