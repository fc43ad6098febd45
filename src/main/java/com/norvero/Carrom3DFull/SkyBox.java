/*
 * CreateTexture picks the colour set for the current scenery and uploads it as a tiny 2D texture,
 * plus a one-colour-per-face cube map when supported. Render then draws a unit cube, built on
 * first use, scaled to 1500 and raised so its floor sits at groundZ, each face sampling one colour
 * row. CreateTexture calls Cleanup first, so a scenery change can simply call it again. The static
 * block derives the shadow matrix once from the default light position.
 */
package com.norvero.Carrom3DFull;

import android.content.Context;

import com.norvero.Carrom3DFull.Settings.Settings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * The scenery: a box 3000 wide around the board, its floor at groundZ, in plain colours chosen
 * by Settings.eScenery. With cube map support the same colours also make the cube map that
 * balls reflect.
 */
public class SkyBox
{
	/**
	 * 0 until CreateTexture makes the cube map, and without cube map support.
	 */
	static int cubeMapTextureID = 0;

	/**
	 * The height of the scenery's floor; boards set it.
	 */
	static float groundZ = -100.0f;

	/**
	 * Flattens what is drawn after it onto the board surface (y = 4) along the light, which
	 * Settings.lightPosDefault places high above the -z side: a point h above the board lands h
	 * farther along +z. The shadow quads are multiplied by it.
	 */
	static MatrixF squishMat0 = new MatrixF();

	static
	{
		final float boardY = 4.0f;
		// Dividing by the light's y gives offsets per unit of height: a point 10 above the board
		// lands 10 * lx lower in x and 10 * lz lower in z.
		float lx = Settings.lightPosDefault[0] / Settings.lightPosDefault[1];
		float lz = Settings.lightPosDefault[2] / Settings.lightPosDefault[1];

		// Column-major: x' = x - (y - boardY) lx, y' = boardY, z' = z - (y - boardY) lz
		squishMat0.f[4] = -lx;
		// A zero y scale makes every y come out as the constant boardY from column 3.
		squishMat0.f[5] = 0.0f;
		squishMat0.f[6] = -lz;
		squishMat0.f[12] = boardY * lx;
		squishMat0.f[13] = boardY;
		squishMat0.f[14] = boardY * lz;
		// Refreshes the i array from the edited f values so both forms hold the same matrix.
		FixedPointUtils.toFixed(squishMat0.f, squishMat0.i, 0, 16);
	}

	private static final float HALF_SIZE = 1500.0f;

	// RGBA of the top, the sides and the floor, per scenery in Settings.Scenery order
	private static final int[][] COLOURS = {
		{ 0x303848FF, 0x485870FF, 0x282828FF },	// Standard
		{ 0x80B8F0FF, 0xB8D8F0FF, 0x406830FF },	// Outdoor
		{ 0x301830FF, 0x603060FF, 0x401010FF },	// Fancy
		{ 0xF0F0E8FF, 0xC8B898FF, 0x606870FF },	// Office
	};

	private static int[] texIDs = new int[1];
	private static Mesh box = null;

	public static void Cleanup(GL10 gl)
	{
		// Id 0 means no texture was made, so deleting is skipped; ids are zeroed afterwards so a
		// second Cleanup does nothing.
		if (texIDs[0] != 0)
			gl.glDeleteTextures(1, texIDs, 0);
		texIDs[0] = 0;

		if (cubeMapTextureID != 0)
		{
			int[] tid = { cubeMapTextureID };
			gl.glDeleteTextures(1, tid, 0);
		}
		cubeMapTextureID = 0;
	}

	/**
	 * Frees the textures it made before, so it may be called again when the scenery changes.
	 * supportsVBOs is not needed: the box is a few quads drawn from client arrays.
	 */
	public static void CreateTexture(GL10 gl, Context context, boolean supportsCubeMap, boolean supportsVBOs)
	{
		Cleanup(gl);

		// The modulo keeps the index inside the table: a scenery value of 5 uses row 1.
		int[] colours = COLOURS[Settings.eScenery.getScenery() % COLOURS.length];

		// A 1x4 texture: rows 0, 1 and 2 hold the top, side and floor colours.
		gl.glGenTextures(1, texIDs, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texIDs[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		// Four one-pixel rows, row 3 repeating the floor colour; nearest filtering and edge
		// clamping keep each face on exactly its row's colour. Each row is 4 bytes, a whole
		// multiple of GL's default unpack alignment.
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, 1, 4, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
				Pixels(colours[0], colours[1], colours[2], colours[2]));

		if (supportsCubeMap)
		{
			int[] tid = new int[1];
			gl.glGenTextures(1, tid, 0);
			cubeMapTextureID = tid[0];

			gl.glBindTexture(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, cubeMapTextureID);
			gl.glTexParameterf(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

			// Faces in GL order: +X, -X, +Y (top), -Y (floor), +Z, -Z
			for (int i = 0; i < 6; i++)
			{
				// Face 2 (+Y) takes the top colour, face 3 (-Y) the floor colour, the other four
				// the side colour.
				int colour = i == 2 ? colours[0] : i == 3 ? colours[2] : colours[1];
				gl.glTexImage2D(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP_POSITIVE_X + i, 0, GL10.GL_RGBA, 1, 1, 0,
						GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, Pixels(colour));
			}
		}

		// Leaves no 2D texture bound, so later texture calls cannot alter the sky texture.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	/**
	 * Entered and left with 2D texturing and the vertex and texture coordinate arrays on, normals
	 * and lighting off, in MODELVIEW.
	 */
	public static void Render(GL10 gl)
	{
		if (texIDs[0] == 0)
			return;

		// Built once on first draw and kept across scenery changes, since only the texture depends
		// on the scenery.
		if (box == null)
			box = CreateBox();

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texIDs[0]);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		gl.glPushMatrix();
		// The cube spans -1 to 1, so after the scale its floor is at groundZ: with groundZ -100 it
		// runs from y -100 to 2900.
		gl.glTranslatef(0.0f, groundZ + HALF_SIZE, 0.0f);
		gl.glScalef(HALF_SIZE, HALF_SIZE, HALF_SIZE);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, box.verticesBuf);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, box.texCoordsBuf);
		// 36 indices: six quads drawn as twelve triangles.
		gl.glDrawElements(GL10.GL_TRIANGLES, 36, GL10.GL_UNSIGNED_SHORT, box.facesBuf);

		gl.glPopMatrix();
	}

	/**
	 * The cube from -1 to 1, each face counter-clockwise seen from inside, sampling the middle
	 * of its colour row.
	 */
	private static Mesh CreateBox()
	{
		// The v centres of rows 0, 1 and 2 in a 4-row texture: 0.125, 0.375 and 0.625.
		final float top = 0.5f / 4.0f, side = 1.5f / 4.0f, floor = 2.5f / 4.0f;

		GeometryBuilder.Begin();
		// Equal start and end texture coordinates make every corner of a face sample the same
		// texel.
		GeometryBuilder.Quad(new float[] { -1, 1, -1, 1, 1, -1, 1, 1, 1, -1, 1, 1 }, 0.5f, top, 0.5f, top, 0, -1, 0);	// top, seen from below
		GeometryBuilder.Quad(new float[] { -1, -1, -1, -1, -1, 1, 1, -1, 1, 1, -1, -1 }, 0.5f, floor, 0.5f, floor, 0, 1, 0);	// floor, seen from above
		GeometryBuilder.Quad(new float[] { -1, -1, -1, 1, -1, -1, 1, 1, -1, -1, 1, -1 }, 0.5f, side, 0.5f, side, 0, 0, 1);	// -z
		GeometryBuilder.Quad(new float[] { 1, -1, 1, -1, -1, 1, -1, 1, 1, 1, 1, 1 }, 0.5f, side, 0.5f, side, 0, 0, -1);	// +z
		GeometryBuilder.Quad(new float[] { -1, -1, 1, -1, -1, -1, -1, 1, -1, -1, 1, 1 }, 0.5f, side, 0.5f, side, 1, 0, 0);	// -x
		GeometryBuilder.Quad(new float[] { 1, -1, -1, 1, -1, 1, 1, 1, 1, 1, 1, -1 }, 0.5f, side, 0.5f, side, -1, 0, 0);	// +x
		GeometryBuilder.End();

		return Geometry.CreateMesh();
	}

	/**
	 * The given RGBA colours as bytes, one pixel each, ready for glTexImage2D.
	 */
	static ByteBuffer Pixels(int... rgba)
	{
		// Big-endian order writes 0xRRGGBBAA as the bytes R, G, B, A, the layout GL_RGBA with
		// GL_UNSIGNED_BYTE expects; the position is rewound so GL reads from the start.
		ByteBuffer buf = ByteBuffer.allocateDirect(rgba.length * SizeOf.INT).order(ByteOrder.BIG_ENDIAN);
		for (int c : rgba)
			buf.putInt(c);
		buf.position(0);
		return buf;
	}
}
