// Stands in for the device's OpenGL ES 1.1 (GL10, GL11, GL11ExtensionPack): it draws nothing, but
// answers as a device does: ids from glGen*, limits from glGetIntegerv, an extension string that
// offers cube maps and vertex buffer objects, no errors. Everything else does nothing and returns
// 0, false or null. It cannot read matrices back, so InitGL's probe takes the path without.
package com.norvero.Carrom3DFull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class StandInGL implements InvocationHandler
{
	public static final String EXTENSIONS = "GL_OES_texture_cube_map GL_ARB_vertex_buffer_object";

	private int nextId = 1;

	public static GL10 create()
	{
		return (GL10) Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
				new Class<?>[] { GL11.class, GL11ExtensionPack.class }, new StandInGL());
	}

	@Override
	public Object invoke(Object proxy, Method m, Object[] args)
	{
		String name = m.getName();
		if (m.getDeclaringClass() == Object.class)
		{
			if (name.equals("equals"))
				return proxy == args[0];
			if (name.equals("hashCode"))
				return System.identityHashCode(proxy);
			return "StandInGL";
		}
		if (name.startsWith("glGen"))
		{
			// (n, int[] ids, offset) or (n, IntBuffer ids)
			int n = (Integer) args[0];
			for (int i = 0; i < n; i++)
			{
				if (args[1] instanceof int[])
					((int[]) args[1])[(Integer) args[2] + i] = nextId++;
				else
					((IntBuffer) args[1]).put(((IntBuffer) args[1]).position() + i, nextId++);
			}
		}
		else if (name.equals("glGetIntegerv"))
		{
			int value = 0;
			switch ((Integer) args[0])
			{
				case GL10.GL_MAX_TEXTURE_UNITS: value = 2; break;
				case GL10.GL_MAX_TEXTURE_SIZE: value = 2048; break;
				// Any other query leaves the caller's array or buffer untouched, where a device
				// writes the queried value.
				default: return null;
			}
			if (args[1] instanceof int[])
				((int[]) args[1])[(Integer) args[2]] = value;
			else
				((IntBuffer) args[1]).put(((IntBuffer) args[1]).position(), value);
		}
		else if (name.equals("glGetString"))
		{
			switch ((Integer) args[0])
			{
				case GL10.GL_EXTENSIONS: return EXTENSIONS;
				case GL10.GL_VERSION: return "OpenGL ES-CM 1.1";
				case GL10.GL_VENDOR: return "stand-in";
				case GL10.GL_RENDERER: return "stand-in";
				default: return null;
			}
		}
		Class<?> r = m.getReturnType();
		// glIsEnabled, glIsBuffer and glCheckFramebufferStatusOES land here too and answer false
		// or 0 whatever was set up before, unlike a device.
		if (r == int.class)
			return 0;
		if (r == boolean.class)
			return false;
		return null;
	}
}
