/*
 * Loads raw image resources into OpenGL textures. Each CreateTexture overload ends in the full
 * version, which defaults to clamping and filtering. The full version generates a texture name and
 * stores it in textureIds[texIdx], binds it, and sets the filter and wrap modes. It then decodes
 * the bitmap and uploads it in one of three mipmap layouts. generateCubeMap uploads six images as
 * the faces of a cube map and returns its name. Both leave their texture bound and recycle each
 * bitmap after uploading it.
 */
package com.norvero.Carrom3DFull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class Texture2D
{
	Texture2D() {}

	public static boolean DUMMY(GL10 gl) { return false; }

	public static boolean CreateTexture(GL10 gl, Context context, int resourceId, int[] textureIds, int texIdx)
	{
		return CreateTexture(gl, context, resourceId, textureIds, texIdx, 0, true, true);
	}

	public static boolean CreateTexture(GL10 gl, Context context, int resourceId, int[] textureIds, int texIdx, int mipmap)
	{
		return CreateTexture(gl, context, resourceId, textureIds, texIdx, mipmap, true, true);
	}

	/**
	 * mipmap 0 uploads one level. mipmap 1 builds the smaller levels by scaling the bitmap. Above
	 * 1, the bitmap already holds the levels side by side. The return value is a success flag.
	 */
	public static boolean CreateTexture(GL10 gl, Context context, int resourceId, int[] textureIds, int texIdx, int mipmap, boolean bClamp, boolean bFiltering)
	{
		boolean bSuccess = true;

		int[] textures = new int[1];

		gl.glGenTextures(1, textures, 0);	// TODO: handle failure?
		// The name is stored before loading, so the caller holds the generated name even when
		// loading fails.
		textureIds[texIdx] = textures[0];

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

		// With filtering on, this uses LINEAR_MIPMAP_NEAREST; with filtering off, it uses
		// NEAREST_MIPMAP_LINEAR.
		if (mipmap > 0)	// We are going to actually gen mipmaps
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, bFiltering ? GL10.GL_LINEAR_MIPMAP_NEAREST : GL10.GL_NEAREST_MIPMAP_LINEAR);
		else
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, bFiltering ? GL10.GL_LINEAR : GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, bFiltering ? GL10.GL_LINEAR : GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, bClamp ? GL10.GL_CLAMP_TO_EDGE : GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, bClamp ? GL10.GL_CLAMP_TO_EDGE : GL10.GL_REPEAT);

		InputStream is = context.getResources().openRawResource(resourceId);
		Bitmap bitmap = null;

		try
		{
			bitmap = BitmapFactory.decodeStream(is);
		}
		catch(Exception e)
		{
			bSuccess = false;
		}
		finally
		{
			try
			{
				is.close();
			}
			catch(IOException e)
			{
			}
		}

		if (!bSuccess)
		{
			if (bitmap != null)
			{
				try
				{
					bitmap.recycle();
				}
				catch (Exception e)
				{ }
			}

			bSuccess = false;
		}
		else
		{
			if (mipmap <= 0)
			{
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
				bitmap.recycle();
			}
			else if (mipmap == 1)	// Mipmaps scaled down from the full bitmap
			{
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

				int mipLevel = 1;
				int h = bitmap.getHeight();
				int w = bitmap.getWidth();

				// Halves each side, stopping a side at 1, down to 1x1. Example: 256x64 gives
				// 128x32, 64x16, 32x8, 16x4, 8x2, 4x1, 2x1, then 1x1.
				while (h > 1 || w > 1)
				{
					if (h > 1) h /= 2;
					if (w > 1) w /= 2;

					// The true flag asks for filtered scaling, so the smaller levels are smoothed
					// rather than point-sampled.
					Bitmap b2 = Bitmap.createScaledBitmap(bitmap, w, h, true);
					if (null == b2) break;

					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, mipLevel++, b2, 0);

					b2.recycle();

					if (h == 1 && w == 1) break;
				}

				bitmap.recycle();
			}
			else	// Mipmaps laid out beside the base level inside the bitmap
			{
				int realHeight = bitmap.getHeight();
				int realWidth = bitmap.getWidth();

				// The width must divide by 3, because the base level fills the left two-thirds and
				// the smaller levels are stacked down the right third.
				if (realWidth / 3 * 3 != realWidth)
				{
					bSuccess = false;
				}
				else
				{
					int h = realHeight;
					// Example: a 384x128 bitmap gives a 256x128 base at x 0. The smaller levels
					// start at x 256: 128x64 at y 0, then 64x32 at y 64, then 32x16 at y 96, and
					// so on down.
					int w = realWidth * 2 / 3;

					Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, w, h);

					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b2, 0);
					b2.recycle();

					int xOffset = w;
					int yOffset = 0;
					int mipLevel = 1;

					while (h > 1 || w > 1)
					{
						if (h > 1) h /= 2;
						if (w > 1) w /= 2;

						b2 = Bitmap.createBitmap(bitmap, xOffset, yOffset, w, h);
						// The offset moves down by the height of the level just cut, which puts
						// the next level directly below it.
						if (h > 1) yOffset += h;
						if (null == b2) break;

						GLUtils.texImage2D(GL10.GL_TEXTURE_2D, mipLevel++, b2, 0);

						b2.recycle();
					}

					bitmap.recycle();
				}
			}
		}

		return bSuccess;
	}

	public static int generateCubeMap(GL10 gl, Context context, int[] resourceIds)
	{
		int cubeMapTextureId;

		int[] tid = new int[1];
		gl.glGenTextures(1, tid, 0);
		cubeMapTextureId = tid[0];

		gl.glBindTexture(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, cubeMapTextureId);

		gl.glTexParameterf(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		// resourceIds needs at least six entries, given in the face order +X, -X, +Y, -Y, +Z, -Z.
		for (int i = 0; i < 6; i++)
		{
			InputStream is = context.getResources().openRawResource(resourceIds[i]);
			Bitmap bitmap = null;

			try
			{
				bitmap = BitmapFactory.decodeStream(is);
			}
			finally
			{
				try
				{
					is.close();
				}
				catch(IOException e)
				{
					Log.e("CubeMap", "Could not decode texture for face " + Integer.toString(i));
				}
			}

			// Adding i to POSITIVE_X works because OpenGL defines the six face targets as
			// consecutive values.
			GLUtils.texImage2D(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP_POSITIVE_X + i, 0, bitmap, 0);
			bitmap.recycle();
		}

		return cubeMapTextureId;
	}

}
