package com.norvero.Carrom3DFull;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/**
 * The stand under the carrom boards: a plain wooden column 120 wide from below the board down to
 * the scenery's floor (SkyBox.groundZ).
 */
public class Pedestal
{
	private static final float HALF_WIDTH = 60.0f, TOP = -10.0f;

	private static int[] texIDs = new int[1];
	private static FloatBuffer vertsBuf = null, texCoordsBuf = null;
	private static ShortBuffer facesBuf = null;

	public static void Cleanup(GL10 gl)
	{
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

		if (vertsBuf == null)
			CreateColumn();

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texIDs[0]);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		// The column is 1 tall from y = -1 to 0, stretched down to the floor.
		gl.glPushMatrix();
		gl.glTranslatef(0.0f, TOP, 0.0f);
		gl.glScalef(HALF_WIDTH, TOP - SkyBox.groundZ, HALF_WIDTH);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertsBuf);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsBuf);
		gl.glDrawElements(GL10.GL_TRIANGLES, 24, GL10.GL_UNSIGNED_SHORT, facesBuf);

		gl.glPopMatrix();
	}

	/**
	 * Four sides, each counter-clockwise seen from outside.
	 */
	private static void CreateColumn()
	{
		float[] verts = {
			-1, -1, 1, 1, -1, 1, 1, 0, 1, -1, 0, 1,			// +z
			1, -1, -1, -1, -1, -1, -1, 0, -1, 1, 0, -1,		// -z
			1, -1, 1, 1, -1, -1, 1, 0, -1, 1, 0, 1,			// +x
			-1, -1, -1, -1, -1, 1, -1, 0, 1, -1, 0, -1,		// -x
		};
		float[] texCoords = new float[16 * 2];
		short[] faces = new short[24];

		for (int q = 0; q < 4; q++)
		{
			short b = (short) (q * 4);
			short[] quad = { b, (short) (b + 1), (short) (b + 2), b, (short) (b + 2), (short) (b + 3) };
			System.arraycopy(quad, 0, faces, q * 6, 6);
		}
		Arrays.fill(texCoords, 0.5f);

		vertsBuf = ByteBuffer.allocateDirect(verts.length * SizeOf.FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertsBuf.put(verts).position(0);
		texCoordsBuf = ByteBuffer.allocateDirect(texCoords.length * SizeOf.FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texCoordsBuf.put(texCoords).position(0);
		facesBuf = ByteBuffer.allocateDirect(faces.length * SizeOf.SHORT).order(ByteOrder.nativeOrder()).asShortBuffer();
		facesBuf.put(faces).position(0);
	}
}
