// Stands in for the device's GL thread. Under Robolectric a GLSurfaceView never calls its renderer,
// so this does the GL thread's part for the renderer that GLView handed to setRenderer, on a
// StandInGL: onSurfaceCreated, onSurfaceChanged with the view's size, then onDrawFrame frame after
// frame. After each frame it lets FRAME_MS pass on Robolectric's clock (SystemClock, which the
// board's physics reads) and runs what is due on the main looper (handler messages, toasts, dialogs).
package com.norvero.Carrom3DFull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

public class GLDriver
{
	public static final long FRAME_MS = 16;

	public static GL10 gl;
	public static Carrom3DRenderer renderer;

	/** A new surface for the game screen's GLView: creates it and gives it the view's size. */
	public static void start(Activity activity)
	{
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.findViewById(R.id.glview);
		gl = StandInGL.create();
		renderer = GLView.renderer;
		// onSurfaceCreated gets a null EGLConfig, and a view not yet laid out gets 800 by 480,
		// whereas a device's GLSurfaceView passes its chosen config and the surface's real size.
		renderer.onSurfaceCreated(gl, null);
		if (view.getWidth() > 0 && view.getHeight() > 0)
			renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
		else
			renderer.onSurfaceChanged(gl, 800, 480);
	}

	public static void frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			renderer.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		}
	}

	/** Draws frames until condition holds, at most max of them; returns whether it holds. */
	public static boolean framesUntil(BooleanSupplier condition, int max)
	{
		for (int i = 0; i < max && !condition.getAsBoolean(); i++)
			frames(1);
		return condition.getAsBoolean();
	}
}
