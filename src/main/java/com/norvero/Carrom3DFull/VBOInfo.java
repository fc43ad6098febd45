/*
 * Holds one GL buffer name for a mesh, plus the byte sizes of its vertex, normal,
 * texture-coordinate and face sections, packed in that order. CreateVBOInfo returns an object only
 * when VBOs are enabled, the context supports GL11, and a buffer is generated; otherwise it
 * returns null.
 */
package com.norvero.Carrom3DFull;

import com.norvero.Carrom3DFull.Settings.Settings;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

final class VBOInfo
{
	static VBOInfo CreateVBOInfo(GL10 gl, Mesh mesh)
	{
		VBOInfo vbo = new VBOInfo();
		if (!vbo.InitVBOs(gl, mesh)) vbo = null;
		return vbo;
	}

	VBOInfo() { }

	int[] VBOs = new int[1];
	int sizeV, sizeN, sizeT, sizeF;

	boolean InitVBOs(GL10 gl, Mesh mesh)
	{
		GL11 gl11 = null;
		if (gl instanceof GL11)
			gl11 = (GL11) gl;

		boolean ret = false;

		if (Settings.useVBOs && gl11 != null)
		{
			try
			{
				gl11.glGenBuffers(1, VBOs, 0);

				// A name of 0 means no buffer was generated, and the throw sends control to the
				// cleanup below.
				if (VBOs[0] != 0)
					ret = true;
				else
					throw new Exception();

				mesh.MoveMeshToVBO(gl11, this);

				// Binding 0 leaves no buffer bound for later draws.
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			}
			catch(Exception e)
			{
				try { gl11.glDeleteBuffers(1, VBOs, 0); } catch(Exception ex) { }
				VBOs[0] = 0;
				ret = false;
			}
		}

		return ret;
	}

	void UninitVBOs(GL10 gl)
	{
		GL11 gl11 = null;
		if (gl instanceof GL11)
			gl11 = (GL11) gl;

		if (null != gl11)
		{
			if (0 != VBOs[0])
			{
				try
				{
					gl11.glDeleteBuffers(1, VBOs, 0);
				}
				catch (Exception e)
				{
				}

			}
		}

		VBOs[0] = 0;
	}

	/**
	 * Each offset is the running sum of the sizes before it; with sizeV 120, sizeN 120 and sizeT
	 * 80, the offsets are 0, 120, 240 and 320.
	 */
	int offV() { return 0; }
	int offN() { return sizeV; }
	int offT() { return sizeV + sizeN; }
	int offF() { return sizeV + sizeN + sizeT; }
}
