/*
 * Builds and draws a translucent net: one textured mesh, a flat square with four sloping side
 * quads, drawn numNets times around the vertical axis. Render sets blending, the texture and a
 * scaled texture matrix, then draws the copies. Afterwards it resets the texture matrix, the color
 * and the blend state. The caller must have the vertex and texture-coordinate client arrays
 * enabled, since Render only sets their pointers.
 */
package com.norvero.Carrom3DFull;

import com.norvero.Carrom3DFull.Settings.Settings;

import javax.microedition.khronos.opengles.GL10;

public class CoinNet {

	public Mesh mesh;

	public CoinNet()
	{
		CreateMesh();
	}

	/**
	 * Each copy after the first is turned a further net_angle degrees about Y, so 4 nets at 90
	 * land at 0, 90, 180 and 270. The push/pop keeps these rotations from reaching later drawing.
	 */
	public void Render(GL10 gl, int numNets, float net_angle, int netTextureID)
	{
		if (!Settings.showPocketNets || mesh == null)
			return;

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, netTextureID);
		gl.glMatrixMode(GL10.GL_TEXTURE);
	    gl.glLoadIdentity();
	    gl.glTranslatef(0, 0, 0);
		gl.glScalef(0.25f, 0.125f, 1.0f);
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glColor4f(0.8f, 0.75f, 0.7f, 1.0f);

		gl.glPushMatrix();
		if (Mesh.useFixedPointMeshes)
		{
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, mesh.verticesBufX);
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, mesh.texCoordsBufX);

			for (int i = 0; i < numNets; i++)
			{
				if (i != 0)
					gl.glRotatex(FixedPointUtils.toFixed(net_angle), 0, 65536, 0);

				gl.glDrawElements(GL10.GL_TRIANGLES, mesh.numFaces*3, GL10.GL_UNSIGNED_SHORT, mesh.facesBuf);
			}
		}
		else
		{
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.verticesBuf);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.texCoordsBuf);

			for (int i = 0; i < numNets; i++)
			{
				if (i != 0)
					gl.glRotatef(net_angle, 0.0f, 1.0f, 0.0f);

				gl.glDrawElements(GL10.GL_TRIANGLES, mesh.numFaces*3, GL10.GL_UNSIGNED_SHORT, mesh.facesBuf);
			}
		}
		gl.glPopMatrix();

		gl.glMatrixMode(GL10.GL_TEXTURE);
	    gl.glLoadIdentity();
	    gl.glTranslatef(0, 0, 0);
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		gl.glDisable(GL10.GL_BLEND);
	}

	public void CreateMesh()
	{
		// Twenty vertices, four per quad: a flat 2 by 2 square at y=0 and four sides rising to a 4
		// by 4 square at y=1.
		float[] COIN_NET_VERTICES =
		{
				-1, 0, -1,
				-1, 0, 1,
				1, 0, 1,
				1, 0, -1,
				-1, 0, -1,
				-2, 1, -2,
				-2, 1, 2,
				-1, 0, 1,
				1, 0, 1,
				2, 1, 2,
				2, 1, -2,
				1, 0, -1,
				1, 0, -1,
				2, 1, -2,
				-2, 1, -2,
				-1, 0, -1,
				-1, 0, 1,
				-2, 1, 2,
				2, 1, 2,
				1, 0, 1
		};

		float[] COIN_NET_TEX_COORDS =
		{
				0.3f, 0.3f,
				0.3f, 0.7f,
				0.7f, 0.7f,
				0.7f, 0.3f,
				0.3f, 0.3f,
				0.0f, 0.0f,
				0.0f, 1.0f,
				0.3f, 0.7f,
				0.7f, 0.7f,
				1.0f, 1.0f,
				1.0f, 0.0f,
				0.7f, 0.3f,
				0.7f, 0.3f,
				1.0f, 0.0f,
				0.0f, 0.0f,
				0.3f, 0.3f,
				0.3f, 0.7f,
				0.0f, 1.0f,
				1.0f, 1.0f,
				0.7f, 0.7f,
		};

		// Each row is one quad, drawn as two triangles that share the quad's first and third
		// vertices.
		short [] COIN_NET_FACES =
		{
		 0,  1,  2,  3,  0,  2,
		 4,  5,  6,  7,  4,  6,
		 8,  9, 10, 11,  8, 10,
		 12, 13, 14, 15, 12, 14,
		 16, 17, 18, 19, 16, 18,
		};

		mesh = Mesh.Construct(
				COIN_NET_VERTICES,
				null,
				COIN_NET_TEX_COORDS,
				null,
				COIN_NET_FACES
		);
		// With this scale the base spans 8 by 8 and the rim spans 16 by 16 at height 10.
		mesh.ScaleMesh(	4.0f, 10.0f, 4.0f );
	}

	public void Translate(float x, float y, float z)
	{
		mesh.TranslateMesh(x, y, z);
	}
}
