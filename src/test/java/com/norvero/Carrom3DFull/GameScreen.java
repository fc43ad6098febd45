/*
 * Gives tests one way to reach the game activity and act on it. viaMenus builds an intent by
 * walking the real selection screens, and start launches the game activity with it and draws its
 * first frames. The latest controller and activity are kept in static fields that board, key,
 * touch and the test classes read, so only one game screen is driven at a time, and start must
 * come before the other helpers. Every helper draws frames after acting, so the render thread has
 * handled the input before the caller asserts.
 */
package com.norvero.Carrom3DFull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.norvero.Carrom3DFull.GameSelection.ActivityMain;
import com.norvero.Carrom3DFull.GameSelection.ActivitySubGame;
import com.norvero.Carrom3DFull.GameSelection.OpponentsActivity;
import com.norvero.Carrom3DFull.GameSelection.TableShape;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test support: reaches the game screen through the menus as a user does, and plays on it
 * through the stand-in GL thread (GLDriver), touches and keys.
 */
public class GameScreen
{
	/**
	 * Set by start; tests call pause, stop, destroy or restart on it to end or bring back the
	 * game.
	 */
	public static ActivityController<Carrom3DActivity> controller;
	public static Carrom3DActivity activity;

	/** The intent that the menus start the game with: the home pane, then the rows tapped on each list. */
	public static Intent viaMenus(int pane, int... rows)
	{
		// The home screen is built fresh each time, and a click on the chosen pane yields the
		// first list's intent.
		Activity a = Robolectric.buildActivity(ActivityMain.class).setup().get();
		a.findViewById(pane).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		for (int row : rows)
		{
			// The class to build is chosen by the end of the intent's component name. Any name
			// that is neither sub-game nor table shape is built as the opponents list, so the last
			// step's intent is returned without being built.
			Class<? extends Activity> cls = next.getComponent().getClassName().endsWith("ActivitySubGame") ? ActivitySubGame.class
				: next.getComponent().getClassName().endsWith("TableShape") ? TableShape.class : OpponentsActivity.class;
			// Each list screen is built from the intent the previous screen started, so extras set
			// by earlier choices reach it.
			a = Robolectric.buildActivity(cls, next).setup().get();
			ListView lv = (ListView)a.findViewById(R.id.ListView01);
			shadowOf(lv).populateItems();
			shadowOf(lv).performItemClick(row);
			next = shadowOf(a).getNextStartedActivity();
		}
		return next;
	}

	/** Starts the game screen with the intent, as a new run of the program does, and draws its first frames. */
	public static GameBoard start(Intent intent)
	{
		// Clearing the renderer first keeps board() and GLDriver from reaching the previous game's
		// renderer before the new one exists.
		GLView.renderer = null;
		controller = Robolectric.buildActivity(Carrom3DActivity.class, intent).setup();
		activity = controller.get();
		GLDriver.start(activity);
		// Ten frames let the renderer set up its board, which board() then reads.
		GLDriver.frames(10);
		return board();
	}

	public static GameBoard board()
	{
		// Reads through the current renderer, so after New or Resume it returns the replacing
		// board, not the one start returned.
		return GLView.renderer.board;
	}

	/** Presses and releases a key on the game screen. */
	public static void key(int keyCode)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// Down then up, as a real press; the screen may act on either.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		GLDriver.frames(2);
	}

	/** A touch on the game view at screen point (x, y). */
	public static void touch(int action, float x, float y)
	{
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and meta state is 0.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		activity.findViewById(R.id.glview).dispatchTouchEvent(e);
		// The event is recycled only after dispatch has finished with it.
		e.recycle();
		GLDriver.frames(1);
	}
}
