/*
 * Draws the pedestal as one textured mesh. CreateTexture uploads a single-pixel texture, and
 * Render lazily builds a unit column through GeometryBuilder and scales it into place. Render does
 * nothing while no texture exists, so after Cleanup, CreateTexture must run again before the
 * pedestal shows.
 */
package com.norvero.Carrom3DFull;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

/**
 * The stand under the carrom boards: a plain wooden column 120 wide from below the board down to
 * the scenery's floor (SkyBox.groundZ).
 */
public class Pedestal
{
	/**
	 * HALF_WIDTH 60 gives the width of 120; TOP is where the column's top sits.
	 */
	private static final float HALF_WIDTH = 60.0f, TOP = -10.0f;

	private static int[] texIDs = new int[1];
	private static Mesh column = null;

	public static void Cleanup(GL10 gl)
	{
		// ID 0 means no texture, so nothing is deleted twice.
		if (texIDs[0] != 0)
			gl.glDeleteTextures(1, texIDs, 0);
		texIDs[0] = 0;
	}

	/**
	 * A one-pixel wood-coloured texture; context is not needed for it.
	 */
	public static void CreateTexture(GL10 gl, Context context)
	{
		Cleanup(gl);

		gl.glGenTextures(1, texIDs, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texIDs[0]);
		// With a single texel every coordinate samples the same colour, which is why the column's
		// corners all use (0.5, 0.5).
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, 1, 1, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
				SkyBox.Pixels(0x6A4424FF));
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	/**
	 * Entered and left as SkyBox.Render is.
	 */
	public static void Render(GL10 gl)
	{
		if (texIDs[0] == 0)
			return;

		if (column == null)
			column = CreateColumn();

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texIDs[0]);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		// The column is 1 tall from y = -1 to 0, stretched down to the floor.
		gl.glPushMatrix();
		gl.glTranslatef(0.0f, TOP, 0.0f);
		// The y scale is TOP - groundZ: were groundZ -200, it would be 190, taking the bottom from
		// y = -1 to -10 - 190 = -200.
		gl.glScalef(HALF_WIDTH, TOP - SkyBox.groundZ, HALF_WIDTH);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, column.verticesBuf);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, column.texCoordsBuf);
		// 24 indices: four quads, two triangles each, three indices per triangle.
		gl.glDrawElements(GL10.GL_TRIANGLES, 24, GL10.GL_UNSIGNED_SHORT, column.facesBuf);

		gl.glPopMatrix();
	}

	/**
	 * Four sides, each counter-clockwise seen from outside.
	 */
	private static Mesh CreateColumn()
	{
		GeometryBuilder.Begin();
		// Equal u0 and u1 and equal v0 and v1 put every corner at (0.5, 0.5).
		GeometryBuilder.Quad(new float[] { -1, -1, 1, 1, -1, 1, 1, 0, 1, -1, 0, 1 }, 0.5f, 0.5f, 0.5f, 0.5f, 0, 0, 1);	// +z
		GeometryBuilder.Quad(new float[] { 1, -1, -1, -1, -1, -1, -1, 0, -1, 1, 0, -1 }, 0.5f, 0.5f, 0.5f, 0.5f, 0, 0, -1);	// -z
		GeometryBuilder.Quad(new float[] { 1, -1, 1, 1, -1, -1, 1, 0, -1, 1, 0, 1 }, 0.5f, 0.5f, 0.5f, 0.5f, 1, 0, 0);	// +x
		GeometryBuilder.Quad(new float[] { -1, -1, -1, -1, -1, 1, -1, 0, 1, -1, 0, -1 }, 0.5f, 0.5f, 0.5f, 0.5f, -1, 0, 0);	// -x
		GeometryBuilder.End();

		return Geometry.CreateMesh();
	}
}
