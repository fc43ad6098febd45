/*
 * Holds a surface's glMaterial colours and shininess; the constructor keeps the caller's arrays,
 * so later changes to them show through.
 */
package com.norvero.Carrom3DFull;

/**
 * Colours (RGBA) and shininess of a surface, as glMaterial takes them.
 */
public class MaterialProperties
{
	public final float[] ambient;
	public final float[] diffuse;
	public final float[] specular;
	public final float shininess;

	public MaterialProperties(float[] ambient, float[] diffuse, float[] specular, float shininess)
	{
		this.ambient = ambient;
		this.diffuse = diffuse;
		this.specular = specular;
		this.shininess = shininess;
	}
}
