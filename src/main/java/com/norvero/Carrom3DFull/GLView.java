/*
 * Wraps a single static Carrom3DRenderer in a GLSurfaceView. Each constructor either reuses that
 * renderer, giving it the new context and queuing ActivityResumed, or creates it the first time.
 * Touch, trackball and most key events are passed on to the renderer. The F key and Alt+/ are
 * handled here and write their result into textView1. setAlertHandler hands its handler to the
 * renderer on the GL thread.
 */
package com.norvero.Carrom3DFull;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GLView extends GLSurfaceView {
	/**
	 * Static, so the renderer and its state outlive any one GLView; both constructors test it for
	 * null.
	 */
	public static Carrom3DRenderer renderer = null;

	public LinearLayout leftPnl = null;
	public LinearLayout rightPnl = null;

	public TextView textView1 = null;
	public TextView textView2 = null;
	public ImageView imgPlayer1 = null;
	public ImageView imgPlayer2 = null;

	GLView(Context context){
		super(context);

		if ( renderer != null ){
			// reuse the existing renderer with the new context
			renderer.SetContext(context);
			renderer.AddUserCommand(UserCommandType.ActivityResumed);
		} else {
			// first time initialization
			renderer = new Carrom3DRenderer(context);
		}
		// GLSurfaceView accepts setRenderer only once per view, so it is called last, after the
		// renderer has been chosen.
		setRenderer(renderer);
	}

	public GLView(Context context, AttributeSet attrs){
		super(context, attrs);
		if ( renderer != null ){
			// reuse the existing renderer with the new context
			renderer.SetContext(context);
			renderer.AddUserCommand(UserCommandType.ActivityResumed);
		} else {
			// first time initialization
			renderer = new Carrom3DRenderer(context);
		}
		setRenderer(renderer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// With no renderer the event is reported as not consumed.
		return renderer == null ? false : renderer.onTouchEvent(event);		
	}

	public boolean HandleTrackballEvent(MotionEvent event){
		return renderer == null ? false : renderer.HandleTrackballEvent(event);
	}

	public boolean HandleKeyDown(int keyCode, KeyEvent event){
		if ( renderer == null ){
			return false;
		} else if (event != null && event.getAction() == KeyEvent.ACTION_DOWN){
			if ( keyCode == KeyEvent.KEYCODE_F){
				// Guards the division below: a zero frame time becomes 1 ms, which shows 1000.00
				// fps. This writes back into the renderer field. For example, 16 ms shows 62.50
				// fps.
				if ( renderer.instMSPerFrame == 0 )
					renderer.instMSPerFrame = 1L;
				String text = String.format("%5.2f fps", 1000.0f / renderer.instMSPerFrame);
				// textView1 starts as null and must be assigned before F is pressed.
				textView1.setText(text);
				return true;
			} else if ( keyCode == KeyEvent.KEYCODE_SLASH && event.isAltPressed() ){
				// The first row shows getIdx of the four UI factories and the second row shows the
				// four board factories, in the same order.
				String text = String.format("%d, %d, %d, %d\n%d, %d, %d, %d", 
						renderer.vector2fFactoryUI.getIdx(), renderer.vector3fFactoryUI.getIdx(), renderer.matrixFFactoryUI.getIdx(), renderer.float4FactoryUI.getIdx(),
						renderer.board.vector2fFactory.getIdx(), renderer.board.vector3fFactory.getIdx(), renderer.board.matrixFFactory.getIdx(), renderer.board.float4Factory.getIdx());
				textView1.setText(text);

				return true;
			}
		}

		// Key-up events, a null event and all other keys fall through to the renderer.
		return renderer.HandleKeyDown(keyCode, event);
	}

	public void setAlertHandler(final Handler handler){
		// The handler is set on the rendering thread, not on the caller's thread.
		queueEvent(new Runnable() {
			public void run() {
				renderer.setAlertHandler(handler);

			}
		});
	}

}
